/*
 * Extends AugmentedRealityFragment with the steps its fields rely on: copying fragment arguments
 * into inherited fields, inflating the layout, binding views by id and calling afterViews. During
 * onCreate it makes its own OnViewChangedNotifier current, so that registering itself lands in
 * that notifier; onViewCreated then fires the notifier, which calls onViewChanged to bind the
 * views. viewDestroyed_ tracks whether a view exists, and the UI calls for loading state, toasts
 * and redirects are run on the main thread and dropped while no view exists. FragmentBuilder_
 * collects arguments in a bundle and builds instances of this class.
 */
package fr.zenberel.modules.augmentedreality.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.augmentedreality.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.camera.CameraSurfaceView;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AugmentedRealityFragment_
    extends AugmentedRealityFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder and injectFragmentArguments_ use the same strings as literals, so
     * a change here must be made there too.
     */
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Notifier made current during onCreate; it holds this fragment as its listener and drives
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, turns false when onCreateView returns a view and true again in onDestroyView;
     * the UI wrappers skip their work while it is true.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current first is what sends the registration in init_ to it; the
        // previous notifier is restored afterwards so that other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are copied before super.onCreate, so fields such as sourceId already hold
        // their values when the parent class runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists; the unchecked cast means that a view of another type
        // fails at the caller's cast, not here.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins; the layout is inflated only when that call
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_augmented_reality_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the bound views cleared, setItems buffers its points and the sensor and location
        // callbacks skip drawing until a new view is bound.
        contentView_ = null;
        data = null;
        permission = null;
        accept_permission = null;
        mDrawView = null;
        cameraSurfaceView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for each new view, so the views are bound again and afterViews runs
        // again every time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Get FragmentBuilder_ class for building fragment
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null when the id is missing from the view; afterViews dereferences all
        // five, so the layout needs every one of these ids.
        data = ((View) hasViews.internalFindViewById(R.id.data));
        permission = ((View) hasViews.internalFindViewById(R.id.permission));
        accept_permission = ((View) hasViews.internalFindViewById(R.id.accept_permission));
        mDrawView = ((DrawSurfaceView) hasViews.internalFindViewById(R.id.drawSurfaceView));
        cameraSurfaceView = ((CameraSurfaceView) hasViews.internalFindViewById(R.id.cameraSurfaceView));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A field is overwritten only when its key is present, so missing arguments leave the
        // inherited fields as they were.
        if (args!= null) {
            if (args.containsKey("sourceIdArg")) {
                sourceId = ((long) args.getLong("sourceIdArg"));
            }
            if (args.containsKey("moduleTitleArg")) {
                overrideTitle = args.getString("moduleTitleArg");
            }
            if (args.containsKey("moduleTopImage")) {
                topImage = args.getString("moduleTopImage");
            }
            if (args.containsKey("moduleFragmentArg")) {
                moduleMessage = ((LocalizedString) args.getParcelable("moduleFragmentArg"));
            }
            if (args.containsKey("customizable")) {
                isCustomizable = args.getBoolean("customizable");
            }
            if (args.containsKey("analytics")) {
                analytics = args.getString("analytics");
            }
            if (args.containsKey("themeId")) {
                themeId = args.getInt("themeId");
            }
        }
    }

    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once if a view exists; from any other thread it is
        // posted to the UI thread with no delay, and the view check is made only when the task
        // runs, so a view destroyed in between drops the call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        AugmentedRealityFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    protected void showToast(final String message, final int duration) {
        // Same dispatch as setLoadingState: run directly on the main thread, otherwise posted,
        // with the view checked just before running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AugmentedRealityFragment_.super.showToast(message, duration);
                    }
                }
            }


            , 0);
        }
    }

    public void redirectDataModel(final BaseItem item, final int section, final Action action) {
        // Same dispatch again; the arguments are final so that the posted task can use them.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, section, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {



                public void run() {
                    if (!viewDestroyed_) {
                        AugmentedRealityFragment_.super.redirectDataModel(item, section, action);
                    }
                }
            }



            , 0);
        }
    }

    /**
     * Each setter stores one argument under the key that injectFragmentArguments_ reads and
     * returns the builder, so calls can be chained before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AugmentedRealityFragment_.FragmentBuilder_, AugmentedRealityFragment>
    {


        public AugmentedRealityFragment build() {
            // The instance is this subclass, so the argument copying and view binding above apply
            // to every fragment built here.
            AugmentedRealityFragment_ fragment_ = new AugmentedRealityFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }



        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }


        public FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }


        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }



        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

    }

}
