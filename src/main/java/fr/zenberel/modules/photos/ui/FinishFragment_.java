/*
 * Wires FinishFragment to its layout and arguments. onCreate reads the arguments into fields,
 * onCreateView inflates the layout, and onViewCreated binds the views and click listeners before
 * calling afterViews. Methods meant for the UI thread run at once on the main thread or are posted
 * to it, and are dropped while no view exists. Background methods are queued on
 * BackgroundExecutor. The nested builder packs arguments into a Bundle under the same keys that
 * are read back at creation.
 */
package fr.zenberel.modules.photos.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.photos.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FinishFragment_ extends FinishFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; each must match the literal used both by the builder and by
     * injectFragmentArguments_.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IMAGE_URI_ARG = "imageUri";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object > beans_ = new HashMap < Class<?> , Object >();

    /**
     * Starts true so UI-thread calls are skipped until onCreateView provides a view, and goes back
     * to true in onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ registers the listener, then the
        // previous one is put back, so the registration reaches this instance only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public < T extends View > T internalFindViewById(int id) {
        View view = contentView_;
        // Null before onCreateView and after onDestroyView, so view lookups then return null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply a view; the layout is inflated here only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_photo_finish_fragment, container, false);
        }
        // Cleared only once a view exists, from which point UI-thread calls may run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // View fields are cleared so the fragment holds no views after they are gone;
        // viewDestroyed_ then blocks pending UI-thread tasks.
        finalImage = null;
        deletePic = null;
        sharePic = null;
        progress = null;
        ok = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the current notifier, which onCreate has set to this fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs afterViews; this relies on
        // contentView_, which onCreateView has set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FinishFragment_.FragmentBuilder_ builder() {
        return new FinishFragment_.FragmentBuilder_();
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public < T > T getBean(Class<T> beanType) {
        // Returns null for a type that was never put.
        return ((T) beans_.get(beanType));
    }

    @Override
    public < T > void putBean(Class<T> beanType, T bean) {
        // Replaces any bean already held for the same type.
        beans_ .put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks that id, so listeners are set only on
        // the views found.
        finalImage = hasViews.internalFindViewById(R.id.finalImage);
        deletePic = hasViews.internalFindViewById(R.id.deletePic);
        sharePic = hasViews.internalFindViewById(R.id.sharePic);
        progress = hasViews.internalFindViewById(R.id.progress);
        ok = hasViews.internalFindViewById(R.id.ok);
        if (sharePic != null) {
            sharePic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FinishFragment_.this.sharePicClicked();
                }
            });
        }
        if (deletePic != null) {
            deletePic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FinishFragment_.this.deletePicClicked();
                }
            });
        }
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FinishFragment_.this.okClicked();
                }
            });
        }
        // afterViews runs last, after every view field is bound, since it draws into finalImage.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A key absent from the arguments leaves its field at its current value; a missing Bundle
        // leaves all of them unchanged.
        if (args_!= null) {
            if (args_.containsKey("sourceIdArg")) {
                sourceId = args_.getLong("sourceIdArg");
            }
            if (args_.containsKey("moduleTitleArg")) {
                overrideTitle = args_.getString("moduleTitleArg");
            }
            if (args_.containsKey("moduleTopImage")) {
                topImage = args_.getString("moduleTopImage");
            }
            if (args_.containsKey("moduleFragmentArg")) {
                moduleMessage = args_.getParcelable("moduleFragmentArg");
            }
            if (args_.containsKey("customizable")) {
                isCustomizable = args_.getBoolean("customizable");
            }
            if (args_.containsKey("analytics")) {
                analytics = args_.getString("analytics");
            }
            if (args_.containsKey("themeId")) {
                themeId = args_.getInt("themeId");
            }
            if (args_.containsKey("imageUri")) {
                imageUri = args_.getParcelable("imageUri");
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted with no
        // delay. In both cases it is skipped once the view is destroyed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // Checked again when the task runs, because the view may be destroyed between
                    // posting and running.
                    if (!viewDestroyed_) {
                        FinishFragment_.super.setLoadingState(active);
                    }
                }
            }, 0);
        }
    }

    @Override
    protected void showToast(final String message, final int length) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, length);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FinishFragment_.super.showToast(message, length);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int sourceId, final Action action) {
        // Redirects are routed like the other UI calls and are dropped if the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, sourceId, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FinishFragment_.super.redirectDataModel(item, sourceId, action);
                    }
                }
            }, 0);
        }
    }

    @Override
    void updateLoading(final boolean loading) {
        // A call coming from the background save lands in the else branch and is posted to the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.updateLoading(loading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FinishFragment_.super.updateLoading(loading);
                    }
                }
            }, 0);
        }
    }

    @Override
    void finish() {
        // Posted in the same way, so removeFragment runs on the main thread and does not run at
        // all after the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.finish();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FinishFragment_.super.finish();
                    }
                }
            }, 0);
        }
    }

    @Override
    void save() {
        // Queues the body on BackgroundExecutor with no delay, so this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FinishFragment_.super.save();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler instead of
                    // escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void saveAndSharePicture() {
        // Sharing runs off the main thread in the same way; its finish call is then posted back to
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FinishFragment_.super.saveAndSharePicture();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments into the inherited args Bundle; build creates a FinishFragment_ that
     * carries them, and each setter returns this for chaining.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FinishFragment_.FragmentBuilder_, FinishFragment> {


        @Override
        public FinishFragment build() {
            FinishFragment_ fragment_ = new FinishFragment_();
            // Arguments are set before the fragment is attached, and onCreate reads them back.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FinishFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public FinishFragment_.FragmentBuilder_ imageUri(Uri imageUri) {
            // afterViews opens this URI, so the photo flow needs it set.
            args.putParcelable("imageUri", imageUri);
            return this;
        }

    }

}
