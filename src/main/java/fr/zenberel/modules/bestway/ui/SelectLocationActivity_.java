/*
 * Extends SelectLocationActivity to fill in its location manager, intent extras and views, and to
 * run certain methods on the right thread. onCreate installs its own view notifier, injects the
 * location manager and extras, runs the parent onCreate, restores the notifier, then sets the
 * layout. Setting the layout triggers onViewChanged, which binds the ViewPager and ProgressBar and
 * calls afterViews. setLoadingState, startFragmentWithTag, onSlopesParsed and listenLocationUpdate
 * always run on the main thread, while parseSlopes and computeNearestLocation run on a background
 * executor. The nested IntentBuilder_ writes the same extra keys that injectExtras_ reads back.
 */
package fr.zenberel.modules.bestway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.common.location.LocationManager_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectLocationActivity_
        extends SelectLocationActivity
        implements BeanHolder , HasViews , OnViewChangedListener {

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_; if a key changes on only
     * one side, the value is silently dropped and the field keeps its default.
     */
    public static final String SOURCE_ID_EXTRA = "sourceIdArg";
    public static final String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public static final String PASS_ID_EXTRA = "passId";
    public static final String SELECT_MODE_EXTRA = "selectMode";
    public static final String MAP_DATA_EXTRA = "mapData";
    /**
     * Collects the listeners registered during init_; notified on every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry behind getBean/putBean; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current static one while init_ runs, so
        // registerOnViewChangedListener attaches this activity to it rather than to another
        // component's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Dependencies and extras are injected before super.onCreate, so the parent's onCreate
        // already sees locationManager, sourceId, selectMode and the other fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier once registration is done, leaving later components
        // unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the overridden setContentView notifies this
        // activity's listeners, which binds the views and calls afterViews.
        setContentView(R.layout.lp_bestway_activity_select_location);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T only fails as a ClassCastException where the caller assigns
        // the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = LocationManager_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so every call rebinds viewPager and progressBar
        // and runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectLocationActivity_.IntentBuilder_ intent(Context context) {
        return new SelectLocationActivity_.IntentBuilder_(context);
    }

    public static SelectLocationActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SelectLocationActivity_.IntentBuilder_(fragment);
    }

    public static SelectLocationActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SelectLocationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks these ids, findViewById returns null and the fields stay null when
        // afterViews runs.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.view_pager));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras every field keeps its current value; each key is checked on its own, so
        // only the keys present overwrite fields.
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = ((long) extras_.getLong(SOURCE_ID_EXTRA));
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = ((String) extras_.getString(OVERIDED_TITLE_EXTRA));
            }
            if (extras_.containsKey(PASS_ID_EXTRA)) {
                passId = ((int) extras_.getInt(PASS_ID_EXTRA));
            }
            if (extras_.containsKey(SELECT_MODE_EXTRA)) {
                selectMode = ((int) extras_.getInt(SELECT_MODE_EXTRA));
            }
            if (extras_.containsKey(MAP_DATA_EXTRA)) {
                mapData = ((MapData) extras_.getSerializable(MAP_DATA_EXTRA));
            }
        }
    }

    /**
     * A new intent overwrites the fields for the keys it carries; fields for keys it lacks keep
     * their earlier values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // On the main thread the parent runs synchronously; from any other thread the call is
        // posted with zero delay and returns before the work happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SelectLocationActivity_.super.setLoadingState(active);
                }
            }, 0);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean refresh, final boolean addToBackStack) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, refresh, addToBackStack);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SelectLocationActivity_.super.startFragmentWithTag(tag, fragment, refresh, addToBackStack);
                }
            }, 0);
        }
    }

    @Override
    void onSlopesParsed(final ArrayList<PPParser.Partie> parties) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onSlopesParsed(parties);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SelectLocationActivity_.super.onSlopesParsed(parties);
                }
            }, 0);
        }
    }

    @Override
    protected void listenLocationUpdate() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.listenLocationUpdate();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SelectLocationActivity_.super.listenLocationUpdate();
                }
            }, 0);
        }
    }

    @Override
    void parseSlopes() {
        // Returns immediately; the parent's parsing runs on a background thread, so any UI work it
        // causes must go through main-thread wrappers such as onSlopesParsed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectLocationActivity_.super.parseSlopes();
                } catch (Throwable exception) {
                    // Any Throwable is handed to the default uncaught-exception handler so that
                    // the executor does not swallow the failure.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);                }
            }
        });
    }

    @Override
    protected void computeNearestLocation(final Location location) {
        // The location is captured by the task, so the nearest-location search runs off the main
        // thread and the caller does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectLocationActivity_.super.computeNearestLocation(location);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);                }
            }
        });
    }

    /**
     * Chainable intent builder; the constructor chosen decides how startForResult launches the
     * activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<SelectLocationActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectLocationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as context, so the fragment must be attached when the
            // builder is created.
            super(fragment.getActivity(), SelectLocationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SelectLocationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment, then platform fragment, then an Activity context;
            // e.g. a builder made from an application Context reaches the plain startActivity
            // branch, where requestCode is not used and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its extra under the key injectExtras_ reads and returns the builder,
         * so calls can be chained before start or startForResult.
         */
        public SelectLocationActivity_.IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public SelectLocationActivity_.IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public SelectLocationActivity_.IntentBuilder_ passId(int passId) {
            return super.extra(PASS_ID_EXTRA, passId);
        }

        public SelectLocationActivity_.IntentBuilder_ selectMode(int selectMode) {
            return super.extra(SELECT_MODE_EXTRA, selectMode);
        }

        public SelectLocationActivity_.IntentBuilder_ mapData(MapData mapData) {
            return super.extra(MAP_DATA_EXTRA, mapData);
        }

    }

}
