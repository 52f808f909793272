/*
 * Extends SkierLevelActivity so that the level screen reads its launch extras into fields, binds
 * five level views and their click handlers, and runs three methods on the main thread. In
 * onCreate, this instance's notifier is made current while init_ registers the activity as its
 * view listener and reads the extras. Then super.onCreate runs, the previous notifier is restored,
 * and the layout is set. Setting the layout fires onViewChanged, which finds the views, attaches
 * listeners and finally calls afterViews. The nested builder writes extras under the same keys
 * that injectExtras_ reads.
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

public final class SkierLevelActivity_
    extends SkierLevelActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_ and injectExtras_, so a value the builder puts
     * reaches the matching field only while both use the same string.
     */
    public final static String SOURCE_ID_EXTRA = "sourceIdArg";
    public final static String OVERIDED_TITLE_EXTRA = "moduleTitleArg";
    public final static String EXTRA_SELECTED_LEVEL_EXTRA = "selectedLevel";
    /**
     * This notifier is owned by this instance; every setContentView variant notifies it so that
     * the views are looked up again after the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds at most one bean per class key; a second putBean with the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the old one, so the
        // registration inside init_ lands on this instance rather than on a notifier shared with
        // others.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The old notifier is restored before setContentView, which is safe because setContentView
        // notifies onViewChangedNotifier_ directly and not through the current one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so views are bound and afterViews runs only once
        // the base setup and extra injection are done.
        setContentView(R.layout.lp_bestway_activity_skier_level);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged through HasViews; it yields null when the id is not in the current
        // content view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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
    public<T> T getBean(Class<T> clazz) {
        // The cast is unchecked; a class with no stored bean gives null.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each level view is looked up by id and may be null if the layout lacks it, hence the
        // null check before each listener is set.
        level1 = ((ViewGroup) hasViews.internalFindViewById(R.id.ski_level_1));
        level2 = ((ViewGroup) hasViews.internalFindViewById(R.id.ski_level_2));
        level3 = ((ViewGroup) hasViews.internalFindViewById(R.id.ski_level_3));
        level4 = ((ViewGroup) hasViews.internalFindViewById(R.id.ski_level_4));
        level5 = ((ViewGroup) hasViews.internalFindViewById(R.id.ski_level_5));
        if (level1 != null) {
            // All five handlers forward the clicked view to onItemClick, so the base class tells
            // the levels apart by that view.
            level1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SkierLevelActivity_.this.onItemClick(view);
                }

            }
            );
        }
        if (level2 != null) {
            level2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SkierLevelActivity_.this.onItemClick(view);
                }

            }
            );
        }
        if (level3 != null) {
            level3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SkierLevelActivity_.this.onItemClick(view);
                }

            }
            );
        }
        if (level4 != null) {
            level4 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SkierLevelActivity_.this.onItemClick(view);
                }

            }
            );
        }
        if (level5 != null) {
            level5 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SkierLevelActivity_.this.onItemClick(view);
                }

            }
            );
        }
        // afterViews runs last, once the fields are assigned and the listeners attached, and it
        // runs again on each content change.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras gives null for an intent without extras, in which case every field keeps its
        // current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // A key that is absent leaves its field untouched rather than resetting it to a
            // default.
            if (extras_.containsKey(SOURCE_ID_EXTRA)) {
                sourceId = ((long) extras_.getLong(SOURCE_ID_EXTRA));
            }
            if (extras_.containsKey(OVERIDED_TITLE_EXTRA)) {
                overidedTitle = extras_.getString(OVERIDED_TITLE_EXTRA);
            }
            if (extras_.containsKey(EXTRA_SELECTED_LEVEL_EXTRA)) {
                extraSelectedLevel = extras_.getInt(EXTRA_SELECTED_LEVEL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras after a new intent updates only the keys that intent carries; any
        // other field keeps the value from the earlier intent.
        injectExtras_();
    }

    @Override
    public void setLoadingState(final boolean active) {
        // On the main thread the base method runs at once; from any other thread it is posted with
        // an empty id and no delay, so the caller returns before the work is done.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingState(active);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the base class version, so the posted task does
                // not re-enter this override and post again.
                SkierLevelActivity_ .super.setLoadingState(active);
            }

        }

        , 0L);
    }

    @Override
    protected void startFragmentWithTag(final String tag, final androidx.fragment.app.Fragment fragment, final boolean animated, final boolean replace) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same thread check as setLoadingState, so fragment transactions always run on the
            // main thread.
            super.startFragmentWithTag(tag, fragment, animated, replace);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SkierLevelActivity_ .super.startFragmentWithTag(tag, fragment, animated, replace);
            }

        }

        , 0L);
    }

    @Override
    void validate() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same dispatch rule for validate: it runs now on the main thread, or later when
            // posted from elsewhere.
            super.validate();
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SkierLevelActivity_ .super.validate();
            }

        }

        , 0L);
    }

    /**
     * Builds the launch intent for this activity and remembers which kind of caller made it, so a
     * result comes back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, chosen by the constructor; both stay null when
         * the builder is built from a Context.
         */
        private androidx.fragment.app.Fragment fragmentSupport;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, SkierLevelActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), SkierLevelActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SkierLevelActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then activity, so the
            // result is delivered to the object that built the intent.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key injectExtras_ reads and returns the builder
         * for chaining, e.g. intent(ctx).sourceId(3).extraSelectedLevel(2).
         */
        public IntentBuilder_ sourceId(long sourceId) {
            return super.extra(SOURCE_ID_EXTRA, sourceId);
        }

        public IntentBuilder_ overidedTitle(String overidedTitle) {
            return super.extra(OVERIDED_TITLE_EXTRA, overidedTitle);
        }

        public IntentBuilder_ extraSelectedLevel(int extraSelectedLevel) {
            return super.extra(EXTRA_SELECTED_LEVEL_EXTRA, extraSelectedLevel);
        }

    }

}
