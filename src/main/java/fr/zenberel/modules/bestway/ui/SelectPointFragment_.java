/*
 * Subclass that carries out what SelectPointFragment's annotations declare. During onCreate it
 * copies the arguments into fields and gets the parser bean, before the base onCreate runs. After
 * the view is created it binds the map view and calls afterViews. It runs loadPoints on a
 * background executor. Methods that must run on the UI thread are moved to the main thread and
 * dropped once the view is destroyed. Its builder creates instances that carry their arguments
 * bundle.
 */
package fr.zenberel.modules.bestway.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.StartEndPoint;
import fr.zenberel.modules.bestway.core.parser.BestWayPointsParser_;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.util.ArrayList;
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

public final class SelectPointFragment_
    extends SelectPointFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Argument keys; the builder writes them and injectFragmentArguments_ reads them, so both must
     * use the same names. The source key matches the base class's, so startFragment sees a source
     * that was already set.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    public final static String PASS_ID_ARG = "passId";
    public final static String SELECT_MODE_ARG = "selectMode";
    public final static String MAP_DATA_ARG = "mapData";
    /**
     * The root view from onCreateView until onDestroyView; internalFindViewById returns null
     * outside that span.
     */
    private View contentView_;
    /**
     * Receives the view-changed listener that init_ registers, and fires onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true, so UI-thread calls that arrive before a view exists are dropped. It is volatile
     * because its value is read from tasks posted from other threads.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the listener, then
        // restores the previous one so other fragments are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the argument fields are already set when the base onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // Unchecked cast: a view of another type fails with a ClassCastException at the caller.
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class returns null, so the point-selection layout is inflated here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_bestway_fragment_select_point, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the map reference with the view. Setting the flag makes any UI tasks still queued
        // do nothing.
        map = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Gets the parser with this fragment as the bean holder.
        pointsParser = BestWayPointsParser_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the base onViewCreated means onViewChanged binds the map and then calls
        // afterViews on a view that already exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectPointFragment_.FragmentBuilder_ builder() {
        return new SelectPointFragment_.FragmentBuilder_();
    }

    @Override
    public<T extends Object > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no view with this id.
        map = ((RunwayMapView) hasViews.internalFindViewById(R.id.map));
        afterViews();
    }

    /**
     * Only keys that are present overwrite fields, so a missing passId or selectMode leaves it at
     * 0.
     */
    private void injectFragmentArguments_() {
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
            if (args.containsKey(PASS_ID_ARG)) {
                passId = args.getInt(PASS_ID_ARG);
            }
            if (args.containsKey(SELECT_MODE_ARG)) {
                selectMode = args.getInt(SELECT_MODE_ARG);
            }
            if (args.containsKey(MAP_DATA_ARG)) {
                mapData = ((MapData) args.getSerializable(MAP_DATA_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the method runs at once. From another thread it is posted to the main
        // thread with no delay. In both cases it is skipped once the view is gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SelectPointFragment_.super.setLoadingState(active);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String text, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(text, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SelectPointFragment_.super.showToast(text, duration);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int layoutPosition, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, layoutPosition, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SelectPointFragment_.super.redirectDataModel(item, layoutPosition, action);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    void fireOnMapLoaded() {
        // Same main-thread wrapper, so the map-loaded callback never reaches a destroyed view.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.fireOnMapLoaded();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SelectPointFragment_.super.fireOnMapLoaded();
                    }
                }
            }
            , 0);
        }
    }

    @Override
    void onPointsLoaded(final List<StartEndPoint> points, final ArrayList<PPParser.Partie> parties) {
        // Called from loadPoints' background thread, so it normally takes the posting branch. If
        // the user has left by the time it runs, nothing is stored or drawn.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onPointsLoaded(points, parties);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SelectPointFragment_.super.onPointsLoaded(points, parties);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    void loadPoints() {
        // Returns at once; the parsing runs later on the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SelectPointFragment_.super.loadPoints();
                } catch (Throwable e) {
                    // Any failure in parsing goes to the default uncaught exception handler
                    // instead of ending inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a bundle with chained setters, then builds a new fragment from it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SelectPointFragment_.FragmentBuilder_, SelectPointFragment>
    {

        @Override
        public SelectPointFragment build() {
            SelectPointFragment_ fragment_ = new SelectPointFragment_();
            // The arguments are attached before any lifecycle call, so injectFragmentArguments_
            // finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored as a long; when this is not set, the base startFragment adds the opening screen's
         * own source.
         */
        public SelectPointFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ passId(int passId) {
            args.putInt(PASS_ID_ARG, passId);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ selectMode(int selectMode) {
            args.putInt(SELECT_MODE_ARG, selectMode);
            return this;
        }

        public SelectPointFragment_.FragmentBuilder_ mapData(MapData mapData) {
            // Stored as Serializable and read back with a cast to MapData.
            args.putSerializable(MAP_DATA_ARG, mapData);
            return this;
        }
    }
}
