/*
 * Subclass that turns FramesFragment into a working screen: it copies its arguments from the
 * fragment Bundle into the inherited fields, inflates the frames layout, binds the pager, tutorial
 * text, photo view, progress bar and ok button, then calls afterViews. Several methods are
 * overridden to choose their thread: save runs as a background task, onDataRetrieved is always
 * posted to the main thread, and the UI methods run directly on the main thread or are posted
 * there from other threads. Every UI-thread path is skipped once the view is destroyed, as tracked
 * by viewDestroyed_. FragmentBuilder_ fills the argument Bundle that onCreate reads back.
 */
package fr.zenberel.modules.photos.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.model.PhotoFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class FramesFragment_
        extends FramesFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; a key written by one
     * side must match the key read by the other.
     */
    public static final String IMAGE_URI_ARG = "imageUri";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Root view from onCreateView, null before it and after onDestroyView; internalFindViewById
     * searches inside it.
     */
    private View contentView_;
    /**
     * Notifier owned by this fragment: onCreate makes it current so init_ registers this fragment
     * with it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Instances keyed by class for getBean and putBean; a lookup for a class never put returns
     * null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true so UI work requested before the view exists is dropped; onCreateView sets it to
     * false and onDestroyView sets it back to true. Volatile makes each write visible to whichever
     * thread reads the flag next.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so the swap covers
        // only this fragment's own registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, so any binding done at that point leaves the fields
        // null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins; the layout is inflated only when that returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_photo_frames_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed views be collected, and the flag makes
        // tasks already posted find the view gone and do nothing.
        super.onDestroyView();
        contentView_ = null;
        pager = null;
        tuto = null;
        photoTaken = null;
        progress = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs inside onCreate before super.onCreate, so the inherited fields already hold the
        // argument values when the base class creates.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notifyViewChanged calls onViewChanged, which binds the views and then runs afterViews;
        // it has to follow onCreateView so that contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FramesFragment_.FragmentBuilder_ builder() {
        return new FramesFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        tuto = (TextView) hasViews.internalFindViewById(R.id.tuto);
        photoTaken = (ImageView) hasViews.internalFindViewById(R.id.photoTaken);
        progress = (ProgressBar) hasViews.internalFindViewById(R.id.progress);
        // The ok button is looked up only to attach its listener; if the layout lacks it,
        // okClicked is never reached from here.
        View view_ok = hasViews.internalFindViewById(R.id.ok);
        if (view_ok != null) {
            view_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FramesFragment_.this.okClicked();
                }
            });
        }

        // afterViews runs last because it draws into photoTaken and starts the request whose
        // result fills pager.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Each key is copied only when it is present, so an absent key leaves the field's current
        // value, and a missing Bundle skips them all.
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
            if (args.containsKey(IMAGE_URI_ARG)) {
                imageUri = args.getParcelable(IMAGE_URI_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {

        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread with no delay. In both cases it is skipped once the view is destroyed, so a late
        // call never touches cleared views.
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
                        FramesFragment_.super.setLoadingState(active);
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
                        FramesFragment_.super.showToast(message, length);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem data, final int position, final Action action) {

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
                        FramesFragment_.super.redirectDataModel(data, position, action);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void next() {

        Thread t = Thread.currentThread();
        if (t == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.next();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FramesFragment_.super.next();
                    }
                }
            }, 0L);
        }
    }

    @Override
    void updateLoading(final boolean visible) {

        Thread t = Thread.currentThread();
        if (t == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.updateLoading(visible);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FramesFragment_.super.updateLoading(visible);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void onDataRetrieved(final List<PhotoFrame> frames, final DateTime expirationDate, final boolean wasInCache, final Exception exception) {

        // Posted even when already on the main thread, so the result is handled in a later
        // message; if the view is destroyed before then, the pages are never built.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FramesFragment_.super.onDataRetrieved(frames, expirationDate, wasInCache, exception);
                }
            }
        }, 0L);
    }

    @Override
    void save(final Bitmap bitmap) {

        // The frame download and the file write run as a background task so the main thread is
        // never blocked; the bitmap passed in is the one shown when okClicked ran.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FramesFragment_.super.save(bitmap);
                } catch (Throwable e) {
                    // Any exception from the save is handed to the default uncaught-exception
                    // handler, together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a Bundle; build creates the subclass and attaches them, and onCreate
     * reads them back through injectFragmentArguments_.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FramesFragment_.FragmentBuilder_, FramesFragment> {

        @Override
        public FramesFragment build() {
            // Returns the subclass typed as FramesFragment, so the view binding and thread routing
            // above apply to it.
            FramesFragment_ fragment_ = new FramesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FramesFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FramesFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FramesFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FramesFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FramesFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FramesFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FramesFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * Stored as a Parcelable under IMAGE_URI_ARG and read back with getParcelable.
         */
        public FramesFragment_.FragmentBuilder_ imageUri(Uri imageUri) {
            args.putParcelable(IMAGE_URI_ARG, imageUri);
            return this;
        }
    }
}
