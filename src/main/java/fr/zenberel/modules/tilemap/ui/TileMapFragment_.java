/*
 * Subclass of TileMapFragment wired through the AndroidAnnotations API. onCreate copies the Bundle
 * arguments into the parent's fields. onCreateView inflates the tile_map_fragment layout when the
 * parent supplies no view. onViewCreated then fires the notifier, which binds the map view and
 * calls afterViews. Some UI methods are wrapped so they run only on the main thread and only while
 * the view exists. FragmentBuilder_ writes the same argument keys that the injection step reads
 * back.
 */
package fr.zenberel.modules.tilemap.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.MapPathNodeItem;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.tilemap.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TileMapFragment_
    extends TileMapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by injectFragmentArguments_ and FragmentBuilder_; the builder's setters
     * repeat these literal strings, so renaming a key means changing it in both places.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MAP_DATA_ARG = "mapData";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String NODE_ITEMS_ARG = "nodeItems";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    /**
     * Collects listeners during init_ and calls them from onViewCreated once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Holds beans by class for getBean and putBean; an unknown class returns null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that the registration in init_ lands in it;
        // the previous notifier is restored afterwards, so nested creations do not mix their
        // listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, because view lookups only search
     * contentView_.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            contentView_ = inflater.inflate(R.layout.tile_map_fragment, container, false);
        }
        // Cleared here so that wrapped UI calls are allowed from now on.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so that the destroyed view hierarchy is not kept reachable;
        // the true flag makes queued UI tasks skip their work.
        contentView_ = null;
        map = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for each registered listener, which binds map and runs
        // afterViews, so the path is drawn again every time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TileMapFragment_.FragmentBuilder_ builder() {
        return new TileMapFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T)beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // map must be assigned before afterViews, because afterViews calls map.init and
        // map.getTileView.
        map = ((RunwayMapView) hasViews.internalFindViewById(R.id.map));
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Only keys present in the Bundle overwrite fields, so absent keys and a null Bundle leave
        // the field defaults unchanged, for example nodeItems stays null.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TileMapFragment_.SOURCE_ID_ARG)) {
                sourceId = args_.getLong(TileMapFragment_.SOURCE_ID_ARG);
            }
            if (args_.containsKey(TileMapFragment_.OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(TileMapFragment_.OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TileMapFragment_.TOP_IMAGE_ARG)) {
                topImage = args_.getString(TileMapFragment_.TOP_IMAGE_ARG);
            }
            if (args_.containsKey(TileMapFragment_.MODULE_MESSAGE_ARG)) {
                moduleMessage = ((LocalizedString) args_.getParcelable(TileMapFragment_.MODULE_MESSAGE_ARG));
            }
            if (args_.containsKey(TileMapFragment_.IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(TileMapFragment_.IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(TileMapFragment_.ANALYTICS_ARG)) {
                analytics = args_.getString(TileMapFragment_.ANALYTICS_ARG);
            }
            if (args_.containsKey(TileMapFragment_.THEME_ID_ARG)) {
                themeId = args_.getInt(TileMapFragment_.THEME_ID_ARG);
            }
            if (args_.containsKey(TileMapFragment_.NODE_ITEMS_ARG)) {
                nodeItems = ((ArrayList<MapPathNodeItem>) args_.getSerializable(TileMapFragment_.NODE_ITEMS_ARG));
            }
            if (args_.containsKey(TileMapFragment_.MAP_DATA_ARG)) {
                mapData = ((MapData) args_.getSerializable(TileMapFragment_.MAP_DATA_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Off the main thread, the call is posted to the UI thread with no delay and returns at
        // once. The flag is checked again when the task runs, because the view may be destroyed in
        // between.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TileMapFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0L);
            return ;
        }
        // On the main thread the call runs directly, unless the view is already gone.
        if (viewDestroyed_) {
            return ;
        }
        super.setLoadingState(active);
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same main-thread and view-alive rule as setLoadingState: the toast is shown only while
        // the view exists.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TileMapFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0L);
            return ;
        }
        if (viewDestroyed_) {
            return ;
        }
        super.showToast(message, duration);
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int itemPosition, final Action action) {
        // Same rule again, so redirection never touches a destroyed view; the final parameters are
        // captured by the posted Runnable.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TileMapFragment_.super.redirectDataModel(item, itemPosition, action);
                    }
                }

            }
            , 0L);
            return ;
        }
        if (viewDestroyed_) {
            return ;
        }
        super.redirectDataModel(item, itemPosition, action);
    }

    /**
     * Starts true, so wrapped UI calls are ignored until onCreateView runs. It is volatile because
     * background threads read it.
     */
    private volatile boolean viewDestroyed_ = true;

    /**
     * Accumulates arguments in the inherited args Bundle through chained setters; each setter
     * returns this.
     */
    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<TileMapFragment_.FragmentBuilder_, TileMapFragment>
    {


        @Override
        public TileMapFragment build() {
            // Only the Bundle is handed over; its values reach the fields later, in onCreate
            // through injectFragmentArguments_.
            TileMapFragment_ fragment_ = new TileMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TileMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ nodeItems(ArrayList<MapPathNodeItem> nodeItems) {
            // The list is stored as Serializable, so MapPathNodeItem instances must be
            // serializable for the Bundle to be saved.
            args.putSerializable("nodeItems", nodeItems);
            return this;
        }

        public TileMapFragment_.FragmentBuilder_ mapData(MapData mapData) {
            // The factory calls this setter with the result of MapData.parse; a null value is
            // stored as well, and afterViews then returns without drawing.
            args.putSerializable("mapData", mapData);
            return this;
        }

    }

}
