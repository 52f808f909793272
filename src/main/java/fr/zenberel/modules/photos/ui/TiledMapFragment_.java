/*
 * Extends TiledMapFragment to read its arguments and a marker dimension, bind the map view and
 * inflate the options menu. It also sends setupMarkers to a background thread and its UI methods
 * to the main thread. onCreate installs this fragment's notifier, registers it, reads resources
 * and arguments and turns the options menu on. onViewCreated then fires onViewChanged, which binds
 * map and calls afterViews. The UI wrappers, showBitmapToImageView among them, run the parent only
 * while viewDestroyed_ is false. FragmentBuilder_ builds the fragment with an arguments Bundle
 * that can carry mapData.
 */
package fr.zenberel.modules.photos.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.model.Photo;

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

public final class TiledMapFragment_
    extends TiledMapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String ANALYTICS_ARG = "analytics";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Key under which the builder stores mapData and injectFragmentArguments_ reads it back.
     */
    public final static String MAP_DATA_ARG = "mapData";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Starts true so wrapped UI calls made before onCreateView are dropped; lowered in
     * onCreateView and raised again in onDestroyView.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ and the parent's onCreate run, so the
        // registration in init_ lands on it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.lp_photo_tiled_map_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // map is the only view field here; clearing it drops the reference to the old map view.
        map = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreate runs only after the fragment is
        // attached.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before super.onCreate and long before afterViews, so the rounded-marker border size
        // is set by the time setupMarkers uses it.
        mapMarkerBorderSize = resources_.getDimensionPixelSize(R.dimen.map_marker_border_size);
        injectFragmentArguments_();
        // Without this, the framework does not call onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TiledMapFragment_.FragmentBuilder_ builder() {
        return new TiledMapFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        map = ((RunwayMapView) hasViews.internalFindViewById(R.id.map));
        // afterViews runs only after map is bound; if the layout lacks the id, map is null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each field changes only when its key is present. With no Bundle, every field stays as it
        // was, so mapData stays null and afterViews returns early.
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
            if (args_.containsKey(MAP_DATA_ARG)) {
                // The builder stores MapData as Serializable, so it is cast back on reading.
                mapData = ((MapData) args_.getSerializable(MAP_DATA_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is inflated before the parent's handler runs, so the parent sees its
        // items.
        inflater.inflate(R.menu.menu_tiled_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void setLoadingState(final boolean isLoading) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(isLoading);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TiledMapFragment_.super.setLoadingState(isLoading);
                    }
                }

            }
            , 0);
        }
    }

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
                        TiledMapFragment_.super.showToast(message, duration);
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
                        TiledMapFragment_.super.redirectDataModel(item, index, defaultAction);
                    }
                }

            }
            , 0);
        }
    }

    /**
     * Called from the background marker loop, so it normally takes the posting branch. The
     * viewDestroyed_ check runs on the main thread just before the parent, adding a second guard
     * to the parent's own isAdded check.
     */
    protected void showBitmapToImageView(final ImageView imageView, final Bitmap bitmap, final Photo photo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showBitmapToImageView(imageView, bitmap, photo);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        TiledMapFragment_.super.showBitmapToImageView(imageView, bitmap, photo);
                    }
                }

            }
            , 0);
        }
    }

    void setupMarkers(final List<Photo> photos) {
        // Queues the parent's setupMarkers on the BackgroundExecutor and returns at once, so
        // afterViews does not wait for the thumbnails; the photos list is final so the task can
        // carry it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TiledMapFragment_.super.setupMarkers(photos);
                } catch (Throwable e) {
                    // A Throwable from the task goes to the thread's default uncaught-exception
                    // handler instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Each setter writes one key into args and returns this, and build() attaches args to a new
     * TiledMapFragment_. Example: builder().mapData(d).build() gives a fragment whose onCreate
     * sets mapData to d, so afterViews goes on to set up the map.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TiledMapFragment_.FragmentBuilder_, TiledMapFragment>
    {


        @Override
        public TiledMapFragment build() {
            TiledMapFragment_ fragment_ = new TiledMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TiledMapFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public TiledMapFragment_.FragmentBuilder_ mapData(MapData mapData) {
            args.putSerializable(MAP_DATA_ARG, mapData);
            return this;
        }

    }

}
