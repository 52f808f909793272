/*
 * Extends TakePictureFragment to fill its fields from fragment arguments, bind its views and
 * clicks, and run four of its UI methods on the main thread. A caller builds the fragment through
 * builder(), whose setters write a Bundle. onCreate copies that Bundle into fields, and
 * onCreateView inflates the layout. onViewCreated then fires the notifier, which calls
 * onViewChanged to look up views, attach click handlers and call afterViews. onDestroyView clears
 * the view fields and raises viewDestroyed_, the flag every UI wrapper checks, so calls arriving
 * while no view exists are dropped.
 */
package fr.zenberel.modules.photos.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.camera.CameraSurfaceView;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.photos.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TakePictureFragment_
    extends TakePictureFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys written by the builder setters and read back by injectFragmentArguments_; both
     * sides use these constants, so each argument is stored and read under one name.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String THEME_ID_ARG = "themeId";
    public final static String IMAGE_FILE_ARG = "imageFile";
    public final static String IMAGE_URI_ARG = "imageUri";
    /**
     * Root view of the fragment, set in onCreateView and cleared in onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class, so a second putBean with the same class replaces the first, and
     * getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so a UI wrapper called before onCreateView does nothing; onCreateView lowers it
     * and onDestroyView raises it again.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made the current one while init_ and the parent's onCreate
        // run, so the registration in init_ attaches this fragment to its own notifier; the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the argument fields are already filled when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView or after onDestroyView there is no content view, so every lookup
        // yields null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's own view wins; the layout is inflated only when the parent returns null,
        // with attachToRoot false because the fragment framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_photo_take_picture, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references after the parent's teardown keeps the old view tree from
        // being held. viewDestroyed_ is raised last, so runnables the wrappers already posted skip
        // their call when they run.
        contentView_ = null;
        titleText = null;
        takePictureButton = null;
        loadingProgress = null;
        cameraPreview = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so onViewChanged binds views only once the
        // content view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TakePictureFragment_.FragmentBuilder_ builder() {
        return new TakePictureFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks the id; the field is then null and no
        // click handler is attached for it.
        titleText = ((TextView) hasViews.internalFindViewById(R.id.titleText));
        takePictureButton = ((Button) hasViews.internalFindViewById(R.id.takePictureButton));
        loadingProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.loadingProgress));
        cameraPreview = ((CameraSurfaceView) hasViews.internalFindViewById(R.id.cameraPreview));
        View view_llSwitchCamera = hasViews.internalFindViewById(R.id.llSwitchCamera);
        View view_llFlash = hasViews.internalFindViewById(R.id.llFlash);
        if (view_llSwitchCamera!= null) {
            view_llSwitchCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TakePictureFragment_.this.llSwitchCameraClicked();
                }

            }
            );
        }
        if (view_llFlash!= null) {
            view_llFlash.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TakePictureFragment_.this.llFlashClicked();
                }

            }
            );
        }
        if (takePictureButton!= null) {
            takePictureButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TakePictureFragment_.this.takePictureButtonClicked();
                }

            }
            );
        }
        // Called last, after every view field and click handler is set, and again each time a new
        // view is created.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments Bundle, every field keeps its current value. With a Bundle, a field is
        // overwritten only when its key is present, so a key the builder never set leaves that
        // field alone.
        Bundle args_ = getArguments();
        if (args_!= null) {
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
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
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
            if (args_.containsKey(IMAGE_FILE_ARG)) {
                imageFile = ((File) args_.getSerializable(IMAGE_FILE_ARG));
            }
            if (args_.containsKey(IMAGE_URI_ARG)) {
                imageUri = args_.getParcelable(IMAGE_URI_ARG);
            }
        }
    }

    protected void setLoadingState(final boolean isLoading) {
        // On the main thread the parent runs at once; from any other thread the call is posted to
        // the main thread with zero delay. In both paths viewDestroyed_ is checked on the main
        // thread just before the parent runs, so a posted call that lands after onDestroyView is
        // dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(isLoading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TakePictureFragment_.super.setLoadingState(isLoading);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Same main-thread routing as setLoadingState: the toast is shown only if a view exists when
     * the call reaches the main thread.
     */
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TakePictureFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0);
        }
    }

    public void redirectDataModel(final BaseItem item, final int index, final Action defaultAction) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, index, defaultAction);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TakePictureFragment_.super.redirectDataModel(item, index, defaultAction);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Routed like setLoadingState; both flags reach the parent only while the view exists.
     */
    void updateLoadingAndConfirm(final boolean enableLoading, final boolean enableConfirm) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.updateLoadingAndConfirm(enableLoading, enableConfirm);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TakePictureFragment_.super.updateLoadingAndConfirm(enableLoading, enableConfirm);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Each chained setter puts one key into the inherited args Bundle and returns this; build()
     * then creates a TakePictureFragment_ that holds that Bundle as its arguments. Example:
     * builder().sourceId(7).themeId(2).build() yields a fragment whose onCreate sets sourceId to 7
     * and themeId to 2 and leaves the other fields untouched.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TakePictureFragment_.FragmentBuilder_, TakePictureFragment>
    {


        @Override
        public TakePictureFragment build() {
            TakePictureFragment_ fragment_ = new TakePictureFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TakePictureFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ imageFile(File imageFile) {
            args.putSerializable(IMAGE_FILE_ARG, imageFile);
            return this;
        }

        public TakePictureFragment_.FragmentBuilder_ imageUri(Uri imageUri) {
            args.putParcelable(IMAGE_URI_ARG, imageUri);
            return this;
        }

    }

}
