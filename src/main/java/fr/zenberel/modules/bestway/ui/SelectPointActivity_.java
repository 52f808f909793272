/*
 * Subclass of SelectPointActivity that reads its intent extras into the base fields, sets the
 * layout and drives afterViews through a view-change notifier. onCreate injects extras and
 * registers the activity before the base onCreate runs. setContentView then fires the notifier,
 * whose onViewChanged calls afterViews. Two UI operations are forced onto the main thread.
 * IntentBuilder_ assembles the launching Intent with the same extra keys and starts it from a
 * fragment or a context.
 */
package fr.zenberel.modules.bestway.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectPointActivity_
    extends SelectPointActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys written by IntentBuilder_ and read by injectExtras_. The title and source-id
     * strings equal the fragment's OVERRIDE_TITLE_ARG and SOURCE_ID_ARG keys.
     */
    public final static String PASS_ID_EXTRA = "passId";
    public final static String SELECT_MODE_EXTRA = "selectMode";
    public final static String MAP_DATA_EXTRA = "mapData";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, init_ registers the activity with it; the previous
        // notifier is restored before setContentView runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so afterViews runs here
        // with extras already injected. Any later setContentView call would run afterViews again.
        setContentView(R.layout.lp_bestway_activity_select_point);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Delegates to the activity's own lookup, so results depend on the current content view.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectExtras_() {
        // Missing keys keep the current field values, and a null extras Bundle changes nothing.
        // mapData is read as Serializable and cast, so the caller has to put a MapData under that
        // key.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = extras_.getLong(SOURCE_ID_EXTRA);
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(PASS_ID_EXTRA)) {
                passId = extras_.getInt(PASS_ID_EXTRA);
            }
            if (extras_.containsKey(MAP_DATA_EXTRA)) {
                mapData = ((MapData) extras_.getSerializable(MAP_DATA_EXTRA));
            }
            if (extras_.containsKey(SELECT_MODE_EXTRA)) {
                selectMode = extras_.getInt(SELECT_MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A new Intent's extras overwrite the fields, but afterViews is not rerun, so the fragment
        // and title already built keep the old values.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // Unlike the fragment wrappers, there is no destroyed check here. Off the main thread, the
        // call is posted with zero delay and runs whenever the task executes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SelectPointActivity_.super.setLoadingState(active);
                }
            }
            , 0);
        }
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean addToBackstack, final boolean replace) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startFragmentWithTag(tag, fragment, addToBackstack, replace);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SelectPointActivity_.super.startFragmentWithTag(tag, fragment, addToBackstack, replace);
                }
            }
            , 0);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectPointActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SelectPointActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SelectPointActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, then platform fragment,
            // then an Activity context. A plain Context can only start the activity, so
            // requestCode is ignored and no result comes back.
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
         * Each setter adds one extra under the key that injectExtras_ reads and returns the
         * builder for chaining.
         */
        public IntentBuilder_ sourceId(long sourceId) {
            return ((IntentBuilder_) super.extra(SOURCE_ID_EXTRA, sourceId));
        }

        public IntentBuilder_ overidedTitle(String overidedTitle) {
            return ((IntentBuilder_) super.extra(OVERIDED_TITLE_EXTRA, overidedTitle));
        }

        public IntentBuilder_ passId(int passId) {
            return ((IntentBuilder_) super.extra(PASS_ID_EXTRA, passId));
        }

        public IntentBuilder_ mapData(MapData mapData) {
            return ((IntentBuilder_) super.extra(MAP_DATA_EXTRA, mapData));
        }

        public IntentBuilder_ selectMode(int selectMode) {
            return ((IntentBuilder_) super.extra(SELECT_MODE_EXTRA, selectMode));
        }

    }

}
