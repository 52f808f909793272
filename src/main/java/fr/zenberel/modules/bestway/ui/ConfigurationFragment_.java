/*
 * Supplies the wiring for ConfigurationFragment. At creation it registers itself with its own
 * OnViewChangedNotifier, copies fragment arguments into inherited fields and obtains the passes
 * parser. When the view is created, the notifier calls back onViewChanged, which looks up the
 * inherited view fields, attaches click listeners and then calls afterViews. The viewDestroyed_
 * flag is cleared in onCreateView and set in onDestroyView. It gates the UI-updating overrides,
 * which run on the main thread through UiThreadExecutor and drop the call if the view is gone.
 * FragmentBuilder_ packs arguments into a Bundle under the same keys that injectFragmentArguments_
 * reads back.
 */
package fr.zenberel.modules.bestway.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.parser.BestWayPassesParser_;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfigurationFragment_ extends ConfigurationFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Bundle keys used both by FragmentBuilder_ when writing and by injectFragmentArguments_ when
     * reading, so each argument is read back under the key it was stored with.
     */
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String THEME_ID_ARG = "themeId";
    public static final String MAP_DATA_ARG = "mapData";
    public static final String MODE_ARG = "mode";
    public static final String END_SLOPE_ID_ARG = "endSlopeId";
    public static final String END_SLOPE_NAME_ARG = "endSlopeName";
    /**
     * Root view of this fragment. It is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null during those periods.
     */
    private View contentView_;
    /**
     * Notifier owned by this fragment: init_ registers this fragment on it while it is the current
     * notifier, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class. putBean replaces any earlier bean of the same class, and getBean
     * returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true, so the main-thread overrides below do nothing when called before onCreateView
     * or after onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so the listener
        // registration in init_ lands on it. The notifier that was current before is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the argument fields and passesParser are already set when
        // the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Without a content view there is nothing to search, so every lookup yields null and the
        // listener wiring in onViewChanged attaches nothing.
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept. The layout is inflated only when the parent
        // returns null, with attachToRoot false because the returned view is attached to the
        // container by the fragment framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_bestway_fragment_configuration, container, false);
        }
        // From here on, queued UI tasks are allowed to run their bodies.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the root and every looked-up view so the fragment does not keep the destroyed view
        // tree. The flag is set last, and from then on any pending UI task skips its work.
        super.onDestroyView();
        contentView_ = null;
        skiPassButton = null;
        skiLevelTextView = null;
        skiPassTextView = null;
        startLocationTextView = null;
        startTimeTextView = null;
        endLocationButton = null;
        endLocationLabelTextView = null;
        endLocationTextView = null;
        endTimeTextView = null;
        groomedImageView = null;
        landscapeImageView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        this.passesParser = BestWayPassesParser_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the parent's onViewCreated. Lookups then
        // search contentView_, which onCreateView has just assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use: builder().sourceId(5L).mode(m).build() returns a fragment whose arguments hold
     * just those two keys.
     */
    public static ConfigurationFragment_.FragmentBuilder_ builder() {
        return new ConfigurationFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T_ extends Object> T_ getBean(Class<T_> clazz) {
        // Unchecked cast; a stored bean of another type would only fail where the caller uses the
        // result.
        return (T_) beans_.get(clazz);
    }

    public <T_ extends Object> void putBean(Class<T_> clazz, T_ bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches within contentView_. An id absent from the layout gives null, and
        // the null checks below then skip that listener. A view of another class than the cast
        // type throws ClassCastException here.
        skiPassButton = ((ViewGroup) hasViews.internalFindViewById(R.id.ski_pass_button));
        skiLevelTextView = ((TextView) hasViews.internalFindViewById(R.id.ski_level_textview));
        skiPassTextView = ((TextView) hasViews.internalFindViewById(R.id.ski_pass_textview));
        startLocationTextView = ((TextView) hasViews.internalFindViewById(R.id.start_location_textview));
        startTimeTextView = ((TextView) hasViews.internalFindViewById(R.id.start_time_textview));
        endLocationButton = ((ViewGroup) hasViews.internalFindViewById(R.id.end_location_button));
        endLocationLabelTextView = ((TextView) hasViews.internalFindViewById(R.id.end_location_label_textview));
        endLocationTextView = ((TextView) hasViews.internalFindViewById(R.id.end_location_textview));
        endTimeTextView = ((TextView) hasViews.internalFindViewById(R.id.end_time_textview));
        groomedImageView = ((ImageView) hasViews.internalFindViewById(R.id.groomed_check));
        landscapeImageView = ((ImageView) hasViews.internalFindViewById(R.id.landscape_check));
        // Views needed only to attach listeners are kept as locals rather than fields.
        View view = hasViews.internalFindViewById(R.id.ski_level_button);
        View view1 = hasViews.internalFindViewById(R.id.start_location_button);
        View view2 = hasViews.internalFindViewById(R.id.start_time_button);
        View view3 = hasViews.internalFindViewById(R.id.end_time_button);
        View view4 = hasViews.internalFindViewById(R.id.groomed_button);
        View view5 = hasViews.internalFindViewById(R.id.landscape_button);
        View view6 = hasViews.internalFindViewById(R.id.lets_go_button);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSkiLevelClick();
                }
            }
            );
        }
        if (skiPassButton != null) {
            skiPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSkiPassClick();
                }
            }
            );
        }
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStartLocationClick();
                }
            }
            );
        }
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStartTimeClick();
                }
            }
            );
        }
        if (endLocationButton != null) {
            endLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEndLocationClick();
                }
            }
            );
        }
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEndTimeClick();
                }
            }
            );
        }
        if (view4 != null) {
            view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGroomedButtonClick();
                }
            }
            );
        }
        if (view5 != null) {
            view5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLandscapeButtonClick();
                }
            }
            );
        }
        if (view6 != null) {
            view6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Qualified because inside the anonymous listener an unqualified onClick()
                    // would resolve to the listener's own onClick(View) and fail to compile.
                    ConfigurationFragment_.this.onClick();
                }
            }
            );
        }
        // Called last, once every view field and listener is in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments bundle, every field keeps its initial value.
        Bundle args = getArguments();
        if (args != null) {
            // Each field is copied only when its key is present, so a missing key leaves the
            // inherited default untouched. For example, a fragment built with only sourceId and
            // mode keeps endSlopeId and endSlopeName as declared. A key stored with a null value
            // is present, so it overwrites the field with null.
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
                // Read with getParcelable and cast, matching putParcelable in the builder; mapData
                // likewise pairs getSerializable with putSerializable.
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
            if (args.containsKey(MAP_DATA_ARG)) {
                mapData = ((MapData) args.getSerializable(MAP_DATA_ARG));
            }
            if (args.containsKey(MODE_ARG)) {
                mode = args.getInt(MODE_ARG);
            }
            if (args.containsKey(END_SLOPE_ID_ARG)) {
                endSlopeId = args.getLong(END_SLOPE_ID_ARG);
            }
            if (args.containsKey(END_SLOPE_NAME_ARG)) {
                endSlopeName = args.getString(END_SLOPE_NAME_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the parent method runs at once if the view is alive. From any other
        // thread the call is posted to the main thread with no delay, and the flag is checked
        // again when the task runs, because the view may be destroyed between posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // Parameters are final so the posted runnable can capture them.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int toastLength) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, toastLength);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.showToast(message, toastLength);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same main-thread guard as setLoadingState: a redirect requested after the view is destroyed
     * is dropped, not run.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int type, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, type, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.redirectDataModel(item, type, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Each setter below follows the same guard, so background work can report results from any
     * thread without touching a destroyed view.
     */
    void setSkiLevel(final int skiLevel) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setSkiLevel(skiLevel);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setSkiLevel(skiLevel);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Both arguments are captured together, so the parent receives the pair exactly as passed,
     * even when the call is deferred.
     */
    void setSkiPass(final int skiPass, final String salesWebsite) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setSkiPass(skiPass, salesWebsite);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setSkiPass(skiPass, salesWebsite);
                    }
                }
            }, 0L);
        }
    }

    void setStartPoint(final long id, final String name) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setStartPoint(id, name);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setStartPoint(id, name);
                    }
                }
            }, 0L);
        }
    }

    void setStartTime(final int time) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setStartTime(time);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setStartTime(time);
                    }
                }
            }, 0L);
        }
    }

    void setEndPoint(final long id, final String name) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setEndPoint(id, name);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setEndPoint(id, name);
                    }
                }
            }, 0L);
        }
    }

    void setEndTime(final int time) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setEndTime(time);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ConfigurationFragment_.super.setEndTime(time);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void preParseDomain() {
        // Returns immediately: the parent's work runs on BackgroundExecutor, not on the calling
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ConfigurationFragment_.super.preParseDomain();
                } catch (Throwable e) {
                    // Any Throwable from the task is passed to the default uncaught exception
                    // handler with the worker thread, not rethrown to the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle. Each setter returns this for chaining, and
     * build creates a new ConfigurationFragment_ carrying those arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ConfigurationFragment_.FragmentBuilder_, ConfigurationFragment> {
        @Override
        public ConfigurationFragment build() {
            // Creates the subclass, not ConfigurationFragment itself, so the wiring above runs for
            // the built fragment.
            ConfigurationFragment_ fragment_ = new ConfigurationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ConfigurationFragment_.FragmentBuilder_ sourceId(long value) {
            args.putLong(SOURCE_ID_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ overrideTitle(String value) {
            args.putString(OVERRIDE_TITLE_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ topImage(String value) {
            args.putString(TOP_IMAGE_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ moduleMessage(LocalizedString value) {
            args.putParcelable(MODULE_MESSAGE_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ isCustomizable(boolean value) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ analytics(String value) {
            args.putString(ANALYTICS_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ themeId(int value) {
            args.putInt(THEME_ID_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ mapData(MapData value) {
            // Stored as Serializable to match the getSerializable read in
            // injectFragmentArguments_.
            args.putSerializable(MAP_DATA_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ mode(int value) {
            args.putInt(MODE_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ endSlopeId(long value) {
            args.putLong(END_SLOPE_ID_ARG, value);
            return this;
        }

        public ConfigurationFragment_.FragmentBuilder_ endSlopeName(String value) {
            args.putString(END_SLOPE_NAME_ARG, value);
            return this;
        }
    }
}
