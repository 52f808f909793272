/*
 * Wraps SkiPlusFragment so that its fields are filled from fragment arguments, its retry button is
 * bound once the view exists, and a set of its methods run on the main thread or on a background
 * executor. A caller fills a Bundle through FragmentBuilder_. onCreate copies those arguments into
 * the parent's fields, onCreateView keeps the root view, and onViewCreated fires the notifier,
 * which calls onViewChanged to look up retry_button and run afterViews. The viewDestroyed_ flag
 * follows the view's lifetime, and several of the thread-switching wrappers check it before they
 * touch the UI.
 */
package fr.zenberel.modules.skiplus.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.skiplus.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter;
import fr.zenberel.skiplus.modules.core.core.model.Mode;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SkiPlusFragment_
        extends SkiPlusFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder and injectFragmentArguments_. If a key changes on only one side,
     * the argument is still stored but containsKey never finds it, so the field keeps its default.
     */
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String MODE_ARG = "mode";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String VISIBLE_CATEGORIES_ARG = "visibleCategories";
    public final static String THEME_ID_ARG = "themeId";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Holds the listeners registered in init_ and is fired once per view creation in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class: getBean returns null for a class never put, and putBean replaces
     * any earlier bean of the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;
    /**
     * Starts true, so guarded UI tasks before the first onCreateView do nothing. It is volatile
     * because it is written on the main thread and the guarded wrappers can be entered from other
     * threads.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static current notifier makes the registration in init_ land on this
        // fragment's own notifier. The previous one is restored after super.onCreate so that later
        // registrations elsewhere are not captured. init_ runs before super.onCreate so the parent
        // sees its argument fields already filled.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView. The cast is unchecked, so a view
        // of the wrong type fails only where the caller assigns it.
        return ((contentView_) == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after super.onDestroyView so the parent's teardown can still use
        // them.
        super.onDestroyView();
        contentView_ = null;
        this.retryButton = null;
        // From here on, tasks guarded by this flag are dropped until a new view is created.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated so the parent's own setup is done before retryButton is
        // bound and afterViews runs. A recreated view fires it again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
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
        // Gets null if the inflated layout has no view with this id.
        retryButton = hasViews.internalFindViewById(R.id.retry_button);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments every field keeps its default. Otherwise each key is applied only if
        // present: building with only sourceId(5) sets sourceId to 5 and leaves themeId and the
        // rest untouched.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                // The casts here and on the Serializable reads throw ClassCastException if the
                // stored value has another type.
                moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
            if (args.containsKey(MODE_ARG)) {
                mode = ((Mode) args.getSerializable(MODE_ARG));
            }
            if (args.containsKey(VISIBLE_CATEGORIES_ARG)) {
                visibleCategories = ((ActivityRecyclerAdapter.Category[]) args.getSerializable(VISIBLE_CATEGORIES_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // The view check happens when the task runs, not when the call is made: a call from a
        // worker thread whose view is destroyed before the posted task runs is dropped.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SkiPlusFragment_.super.setLoadingState(active);
                }
            }

        }
        ;
        // On the main thread the work runs inline, so its effect is visible when the call returns.
        // From any other thread it is queued with no delay, and the caller returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SkiPlusFragment_.super.showToast(message, duration);
                }
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int modeParent, final Action action) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SkiPlusFragment_.super.redirectDataModel(item, modeParent, action);
                }
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void authenticateUser() {
        // This wrapper, and the ones for startSkiPlus, askEmail, askCGUAcceptation and addUser,
        // only switch threads. They run the parent method even when viewDestroyed_ is true.
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SkiPlusFragment_.super.authenticateUser();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void startSkiPlus() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SkiPlusFragment_.super.startSkiPlus();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void askEmail() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SkiPlusFragment_.super.askEmail();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void askCGUAcceptation() {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SkiPlusFragment_.super.askCGUAcceptation();
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void addUser(final User user) {
        Runnable runnable = new Runnable() {


            @Override
            public void run() {
                SkiPlusFragment_.super.addUser(user);
            }

        }
        ;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void updateData(final boolean isRefreshing) {
        // The parent's updateData runs on a background executor thread, and this method returns at
        // once without waiting for it.
        BackgroundExecutor.Task backgroundTask = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SkiPlusFragment_.super.updateData(isRefreshing);
                } catch (Throwable e) {
                    // A failure inside the task is passed to the process's default
                    // uncaught-exception handler instead of ending silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(backgroundTask);
    }

    /**
     * Fill the arguments first, then call build. build always creates SkiPlusFragment_, so the
     * argument copying and thread switching above apply to every fragment it returns.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<SkiPlusFragment_.FragmentBuilder_, SkiPlusFragment>
    {


        @Override
        public SkiPlusFragment build() {
            SkiPlusFragment_ fragment_ = new SkiPlusFragment_();
            // The arguments are attached before the fragment is handed out and are only read back
            // in onCreate, so setters called on the builder after build do not reach this
            // fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SkiPlusFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public SkiPlusFragment_.FragmentBuilder_ mode(Mode mode) {
            args.putSerializable(MODE_ARG, mode);
            return this;
        }

        /**
         * The array is stored as a Serializable and read back in injectFragmentArguments_ with a
         * cast to Category[].
         */
        public SkiPlusFragment_.FragmentBuilder_ visibleCategories(ActivityRecyclerAdapter.Category[] visibleCategories) {
            args.putSerializable(VISIBLE_CATEGORIES_ARG, visibleCategories);
            return this;
        }

    }

}
