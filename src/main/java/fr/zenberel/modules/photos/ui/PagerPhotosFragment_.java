/*
 * Subclass that makes PagerPhotosFragment usable. In onCreate it copies the argument Bundle,
 * including a position and a list of Photo objects, into the inherited fields; it then inflates
 * the photo pager layout, binds the ViewPager and calls afterViews. setLoadingState, showToast and
 * redirectDataModel run at once on the main thread or are posted there from other threads, and are
 * skipped once the view is destroyed. FragmentBuilder_ writes the arguments that this class reads
 * back, so both sides must use the same keys.
 */
package fr.zenberel.modules.photos.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PagerPhotosFragment_
        extends PagerPhotosFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys used by both the builder setters and injectFragmentArguments_; the keys common
     * to both screens use the same strings as in FramesFragment_.
     */
    public static final String POSITION_ARG = "position";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String PHOTOS_LIST_ARG = "photosList";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * True until onCreateView runs and again after onDestroyView, so UI calls that arrive while
     * there is no view are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only for init_ and super.onCreate, and then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null whenever no view exists, so any lookup at that point yields null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view, with attachToRoot
        // false because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_photo_pager, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing viewPager and raising the flag keeps tasks already posted from reaching views
        // that are gone.
        viewPager = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds viewPager and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PagerPhotosFragment_.FragmentBuilder_ builder() {
        return new PagerPhotosFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for any class that putBean never stored.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.viewPager);
        // afterViews follows the binding so it can use viewPager; a layout without R.id.viewPager
        // leaves the field null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A field is copied only when its key is present: an absent key leaves the field as it
        // was, and a missing Bundle leaves every field unchanged.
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
            if (args.containsKey(POSITION_ARG)) {
                position = args.getInt(POSITION_ARG);
            }
            if (args.containsKey(PHOTOS_LIST_ARG)) {
                // The builder's putParcelableArrayList compiles only if Photo is Parcelable, which
                // is what allows the list to pass through the Bundle.
                photosList = args.getParcelableArrayList(PHOTOS_LIST_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {

        // On the main thread the call runs at once, and from any other thread it is posted there
        // with no delay; in both cases it is skipped once the view is destroyed.
        Thread t = Thread.currentThread();
        if (t == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PagerPhotosFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {

        Thread t = Thread.currentThread();
        if (t == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, length);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PagerPhotosFragment_.super.showToast(message, length);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem data, final int position, final Action action) {

        // Follows the same thread rule, so a caller on any thread can redirect without touching
        // views off the main thread.
        Thread t = Thread.currentThread();
        if (t == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(data, position, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PagerPhotosFragment_.super.redirectDataModel(data, position, action);
                    }
                }
            }, 0L);
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<PagerPhotosFragment_.FragmentBuilder_, PagerPhotosFragment> {

        /**
         * Creates the subclass, typed as PagerPhotosFragment, and attaches the collected
         * arguments.
         */
        @Override
        public PagerPhotosFragment build() {
            PagerPhotosFragment_ fragment_ = new PagerPhotosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PagerPhotosFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public PagerPhotosFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public PagerPhotosFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public PagerPhotosFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public PagerPhotosFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public PagerPhotosFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public PagerPhotosFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * Stored as an int under POSITION_ARG and restored into position during onCreate.
         */
        public PagerPhotosFragment_.FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

        /**
         * Writes the list under PHOTOS_LIST_ARG; injectFragmentArguments_ reads it back with
         * getParcelableArrayList.
         */
        public PagerPhotosFragment_.FragmentBuilder_ photosList(ArrayList<Photo> photosList) {
            args.putParcelableArrayList(PHOTOS_LIST_ARG, photosList);
            return this;
        }
    }
}
