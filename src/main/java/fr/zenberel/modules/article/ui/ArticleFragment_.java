/*
 * Gives ArticleFragment its arguments, its view and UI calls confined to the main thread. onCreate
 * copies each Bundle key present into its field, onCreateView keeps the base class's view or
 * inflates lp_article_fragment, and onViewCreated notifies the fragment's own notifier, which
 * calls afterViews. Outside the span from onCreateView to onDestroyView, setLoadingState,
 * showToast and redirectDataModel drop their call, whether it is made on the main thread or posted
 * to it. FragmentBuilder_ stores the arguments under the keys injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the arguments into ArticleFragment, inflates and binds its view and
 * runs the UI calls on the main thread while a view exists.
 */
public final class ArticleFragment_ extends ArticleFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * This instance's own notifier; it is what links onViewCreated to onViewChanged and so to
     * afterViews.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private View contentView_;
    /**
     * True until onCreateView and again after onDestroyView; the UI wrappers below do nothing
     * while it is true.
     */
    private volatile boolean viewDestroyed_ = true;
    /**
     * Bundle keys written by the builder and read by injectFragmentArguments_; both sides must use
     * the same string.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    /**
     * The article itself travels as a Serializable under this key.
     */
    public static final String ARTICLE_ARG = "article";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the static current one while init_ registers the
        // listener. The previous notifier is restored afterwards, so registration does not leak to
        // other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the fields already hold the arguments when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view is held, that is before onCreateView and after
        // onDestroyView.
        return ((contentView_ == null) ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is used when it is non-null. Otherwise the layout is inflated
        // here, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_article_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and setting the flag turns later UI calls into no-ops, including
        // posted calls that have not yet run.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged and so afterViews each time a view is created, which redraws the
        // header after every view recreation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class with no stored bean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing Bundle leaves every field at its default. Otherwise each field is overwritten
        // only when its key is present.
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
            if (args.containsKey(ARTICLE_ARG)) {
                // The Serializable is cast back to Article; a value of another type under this key
                // fails on the cast.
                article = ((Article) args.getSerializable(ARTICLE_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs directly while the view exists. From another thread it
        // is posted with no delay, and the view check is repeated when the task runs, since the
        // view may be destroyed in the meantime.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Applies the same thread switch and view check as setLoadingState, so no toast is shown
        // once the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int layoutPosition, final Action action) {
        // Like setLoadingState, it drops the redirect if no view exists when it would run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, layoutPosition, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.redirectDataModel(item, layoutPosition, action);
                    }
                }
            }, 0L);
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ArticleFragment> {

        @Override
        public ArticleFragment build() {
            // Always creates this subclass, so the injection and threading above apply. The
            // builder's args Bundle filled by the setters below becomes the fragment's arguments.
            ArticleFragment_ fragment_ = new ArticleFragment_();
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

        public FragmentBuilder_ article(Article article) {
            args.putSerializable(ARTICLE_ARG, article);
            return this;
        }
    }
}
