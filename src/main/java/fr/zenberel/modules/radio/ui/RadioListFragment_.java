/*
 * Connects `RadioListFragment` to the fragment lifecycle and to its arguments. Before
 * `super.onCreate`, `onCreate` copies the argument `Bundle` into the inherited fields. Once the
 * view exists, it binds `recyclerView` and `swipe` through an `OnViewChangedNotifier`.
 * `FragmentBuilder_` writes values under the same key constants that `injectFragmentArguments_`
 * reads back, so the two must agree. `setLoadingState`, `showToast` and `redirectDataModel` always
 * run on the main thread, and only while the view exists.
 */
package fr.zenberel.modules.radio.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.radio.R;
import fr.zenberel.modules.radio.core.model.Radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RadioListFragment_ extends RadioListFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds this fragment's view listeners: registered from `init_` and fired from
     * `onViewCreated`.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;
    /**
     * Starts true, so UI calls arriving before `onCreateView` are dropped. It is false between
     * `onCreateView` and `onDestroyView`, and volatile so every thread sees the latest value.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Keys shared by `FragmentBuilder_` and `injectFragmentArguments_`; a value is only read back
     * if both use the same string.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String RADIOS_ARG = "radios";
    public static final String HEADER_TEXT_ARG = "headerText";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so the listener registered in
        // `init_` lands here, then restores the previous notifier. `init_` runs before
        // `super.onCreate`, so the argument fields are already set when the base class's
        // `onCreate` runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed, since it searches
        // only the stored root view.
        return ((contentView_ == null) ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the root view so `internalFindViewById` can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference, so the fragment holds nothing from the destroyed view until
        // the next `onCreateView`.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires `onViewChanged` on the registered listener, which binds the views from the new
        // root.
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
        // Each lookup yields null if the layout lacks that id.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // A field is assigned only when its key is present, so absent keys, or a null `Bundle`,
        // leave the field's existing value.
        Bundle args = getArguments();
        if (args != null) {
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
                moduleMessage = args.getParcelable(MODULE_MESSAGE_ARG);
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
            if (args.containsKey(RADIOS_ARG)) {
                // Unchecked cast of the list stored by `FragmentBuilder_.radios` through
                // `putSerializable`.
                radios = ((ArrayList<Radio>) args.getSerializable(RADIOS_ARG));
            }
            if (args.containsKey(HEADER_TEXT_ARG)) {
                headerText = args.getString(HEADER_TEXT_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread it runs at once if the view is alive. From other threads it is posted
        // with zero delay, and `viewDestroyed_` is checked again when the task runs, because the
        // view may be destroyed meanwhile.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RadioListFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same main-thread and live-view handling as `setLoadingState`.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RadioListFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int layoutPosition, final Action action) {
        // Same main-thread and live-view handling as `setLoadingState`, with all three arguments
        // captured for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, layoutPosition, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        RadioListFragment_.super.redirectDataModel(item, layoutPosition, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments into the inherited `args` `Bundle`. `build` creates a
     * `RadioListFragment_`, so the injection above runs, and returns it as the base type.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RadioListFragment> {

        @Override
        public RadioListFragment build() {
            RadioListFragment_ fragment_ = new RadioListFragment_();
            // Attaches the collected `Bundle`; it is read back in `onCreate` through
            // `injectFragmentArguments_`.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * Stored as `Serializable`; `injectFragmentArguments_` casts it back to
         * `ArrayList<Radio>`.
         */
        public FragmentBuilder_ radios(ArrayList<Radio> radios) {
            args.putSerializable(RADIOS_ARG, radios);
            return this;
        }

        /**
         * An empty or absent value means `afterViews` adds no header row.
         */
        public FragmentBuilder_ headerText(String headerText) {
            args.putString(HEADER_TEXT_ARG, headerText);
            return this;
        }

    }

}
