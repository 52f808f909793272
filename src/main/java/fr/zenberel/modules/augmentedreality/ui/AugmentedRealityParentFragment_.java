/*
 * Extends AugmentedRealityParentFragment with argument copying, layout inflation and the call to
 * afterViews once the view is created. It binds no views, so onViewChanged only calls afterViews
 * and onDestroyView only drops the content view. During onCreate its own OnViewChangedNotifier is
 * made current, so that registering itself lands there, and onViewCreated fires it. The UI calls
 * for loading state, toasts and redirects are run on the main thread and skipped while
 * viewDestroyed_ says no view exists. FragmentBuilder_ collects arguments in a bundle and builds
 * instances of this class.
 */
package fr.zenberel.modules.augmentedreality.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.augmentedreality.R;
import fr.zenberel.modules.common.LocalizedString;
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

public final class AugmentedRealityParentFragment_
    extends AugmentedRealityParentFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder and injectFragmentArguments_ repeat these strings as literals, so
     * they must be kept in step.
     */
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Current notifier during onCreate; it keeps this fragment as listener and triggers
     * onViewChanged from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;
    /**
     * True until onCreateView returns a view and again after onDestroyView; the wrappers below
     * check it before doing any UI work.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that init_ registers the fragment with it; the previous
        // one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Copying arguments here, before super.onCreate, gives afterViews a sourceId already read
        // from the bundle.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null whenever no view exists; the cast is unchecked, so a mismatched type fails where
        // the result is used.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent class may supply the view; the layout is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_augmented_reality_parent_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No view fields exist here, so only the content view is dropped before marking the view
        // as gone.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read before registering; both only set state, so neither step depends on
        // the other.
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and with it afterViews, on every view creation.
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
        // Returns null for any class that was never put.
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Only keys present in the bundle overwrite their field; the others keep the inherited
        // values.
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
        // Runs at once on the main thread when a view exists; from another thread the call is
        // posted to the UI thread with no delay and the view is checked only when the task runs,
        // so a view destroyed meanwhile drops the call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        AugmentedRealityParentFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0);
        }
    }

    protected void showToast(final String message, final int duration) {
        // Same dispatch as setLoadingState, with the view check made just before showing the
        // toast.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AugmentedRealityParentFragment_.super.showToast(message, duration);
                    }
                }
            }


            , 0);
        }
    }

    public void redirectDataModel(final BaseItem item, final int section, final Action action) {
        // Same dispatch again; the final parameters are captured by the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, section, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {



                public void run() {
                    if (!viewDestroyed_) {
                        AugmentedRealityParentFragment_.super.redirectDataModel(item, section, action);
                    }
                }
            }



            , 0);
        }
    }

    public void onViewChanged(HasViews hasViews) {
        // afterViews builds and adds a new child fragment and starts a new retrieval, so each
        // recreated view repeats both.
        afterViews();
    }

    /**
     * Each setter stores one argument under the key that injectFragmentArguments_ reads and
     * returns the builder for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AugmentedRealityParentFragment_.FragmentBuilder_, AugmentedRealityParentFragment>
    {


        public AugmentedRealityParentFragment build() {
            // Building this subclass is what makes the argument copying and the afterViews call
            // above take effect.
            AugmentedRealityParentFragment_ fragment_ = new AugmentedRealityParentFragment_();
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
