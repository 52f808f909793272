/*
 * A subclass of MyFriendsFragment that fills its module fields from the fragment Bundle and builds
 * instances with those arguments. The builder writes each value under a key constant, and
 * injectFragmentArguments_ reads back only the keys present during onCreate. The view is tracked
 * from onCreateView to onDestroyView, and three UI methods are moved to the main thread and
 * skipped once the view is gone, so a late call from background work does not touch a destroyed
 * view. beans_ is a per-fragment map of objects keyed by class.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFriendsFragment_
    extends MyFriendsFragment
    implements BeanHolder, HasViews
{

    /**
     * Bundle keys shared by the builder and injectFragmentArguments_; a value must be read under
     * the same key it was written with.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    /**
     * Made the current notifier during onCreate, so anything that registers with the current
     * notifier then is told of the view from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so the guarded UI calls do nothing before the first view and after
     * onDestroyView; volatile so a write on one thread is seen by the others.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back afterwards so the swap does not affect objects created
        // later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView; the cast is unchecked, so asking
     * for the wrong view type fails only where the result is used.
     */
    public<T extends View> T internalFindViewById(int id) {
        View view = this.contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the view made by MyFriendsFragment so lookups by id and the guarded calls know
        // whether a view exists.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the base fragment's onCreate already sees the argument
        // fields.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are told only after MyFriendsFragment.onViewCreated has looked up its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyFriendsFragment_.FragmentBuilder_ builder() {
        return new MyFriendsFragment_.FragmentBuilder_();
    }

    /**
     * Returns null for a class that was never put; the stored object is returned as T without a
     * check.
     */
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present are read, so a field keeps its default for any value the
        // builder did not set, and a fragment with no arguments leaves every field unchanged.
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean loadingState) {
        // On the main thread the call runs at once if a view exists; from another thread it is
        // posted to the main thread with no delay, and the view is checked again when it runs,
        // because it may be gone by then.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(loadingState);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // Inside the anonymous Runnable, super needs the outer class qualifier to
                        // reach MyFriendsFragment's method instead of this override.
                        MyFriendsFragment_.super.setLoadingState(loadingState);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        // Same routing as setLoadingState, so a toast asked for after the view is destroyed is
        // dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, length);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        MyFriendsFragment_.super.showToast(message, length);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem model, final int analytics, final Action action) {
        // Same routing, so a redirect asked for after the view is gone is dropped instead of
        // running on a fragment with no view.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(model, analytics, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        MyFriendsFragment_.super.redirectDataModel(model, analytics, action);
                    }
                }
            }
            , 0);
        }
    }

    /**
     * Collects values in the inherited args Bundle; build creates this subclass so the arguments
     * are read back when the fragment is created.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyFriendsFragment_.FragmentBuilder_, MyFriendsFragment>
    {


        @Override
        public MyFriendsFragment build() {
            MyFriendsFragment_ fragment_ = new MyFriendsFragment_();
            // The fragment gets the builder's own Bundle, so changing the builder after build also
            // changes that fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyFriendsFragment_.FragmentBuilder_ sourceId(long sourceId) {
            // Each setter returns the builder for chaining, and calling it again overwrites the
            // earlier value under the same key.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public MyFriendsFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public MyFriendsFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public MyFriendsFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public MyFriendsFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public MyFriendsFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public MyFriendsFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
