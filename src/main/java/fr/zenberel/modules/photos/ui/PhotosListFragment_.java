/*
 * Subclass that wires PhotosListFragment: it copies fragment arguments into fields, gets the
 * LocationManager, inflates lp_photo_list, binds view fields and listeners, adds the tiled-map
 * menu item and creates instances through FragmentBuilder_. onCreate runs init_ before
 * super.onCreate with this fragment's notifier installed, so after the view exists onViewCreated
 * triggers onViewChanged, which binds the views and then calls afterViews. viewDestroyed_ tracks
 * whether a view exists, and three UI methods are forwarded to the main thread and dropped when it
 * does not.
 */
package fr.zenberel.modules.photos.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.model.Photo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotosListFragment_
    extends PhotosListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder and injectFragmentArguments_ use the same literal strings rather
     * than these constants, so changing a key means changing all three places.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MAP_DATA_ARG = "mapData";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Null outside the view's lifetime, which makes internalFindViewById return null then.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    /**
     * Starts true so UI calls made before onCreateView are dropped; volatile so a write on one
     * thread is seen by reads on any other.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs so registerOnViewChangedListener
        // attaches to onViewChangedNotifier_; the previous one is put back so the swap lasts only
        // for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view; it is not attached
        // here, the container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_photo_list, container, false);
        }
        // From here the forwarding methods below stop dropping calls.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing every bound view after super lets the old view hierarchy be released between
        // onDestroyView and the next onCreateView.
        super.onDestroyView();
        contentView_ = null;
        newPhotoButton = null;
        bottomBar = null;
        progress = null;
        error = null;
        permissionsLayout = null;
        emptyLayout = null;
        authorizeButton = null;
        photosGridView = null;
        viewDestroyed_ = true;
    }

    /**
     * Arguments are read before afterInject because it hands sourceId to PhotosManager;
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        locationManager = LocationManager_.getInstance_(getActivity());
        afterInject();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as HasViews, so lookups go through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The tiled-map menu is inflated first and the superclass then adds its own items.
        inflater.inflate(R.menu.menu_tiled_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at each item; the tiled-map action is handled only
        // when it declines.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_tiled_map) {
            tiledMapSelected();
            return true;
        }
        return false;
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T_OR_Object_ extends Object> T_OR_Object_ getBean(Class<T_OR_Object_> beanClass) {
        // Returns null for any class never stored with putBean.
        return ((T_OR_Object_) beans_.get(beanClass));
    }

    @Override
    public <T_OR_Object_ extends Object> void putBean(Class<T_OR_Object_> beanClass, T_OR_Object_ bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is missing from the layout; listeners are attached
        // only to views that were found, and afterViews runs last because it uses these fields.
        newPhotoButton = hasViews.internalFindViewById(R.id.new_photo_button);
        bottomBar = hasViews.internalFindViewById(R.id.bottom_bar);
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        error = hasViews.internalFindViewById(R.id.error);
        permissionsLayout = hasViews.internalFindViewById(R.id.permissions);
        emptyLayout = hasViews.internalFindViewById(R.id.empty_layout);
        authorizeButton = ((Button) hasViews.internalFindViewById(R.id.authorize_button));
        photosGridView = ((GridView) hasViews.internalFindViewById(R.id.photosGridView));
        View view_ivDelete = hasViews.internalFindViewById(R.id.ivDelete);
        View view_ivShare = hasViews.internalFindViewById(R.id.ivShare);
        if (view_ivDelete!= null) {
            view_ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivDelete();
                }
            }
            );
        }
        if (view_ivShare!= null) {
            view_ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivShareClicked();
                }
            }
            );
        }
        if (photosGridView!= null) {
            photosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the adapter, so position 0 is the capture tile and later
                    // positions are one ahead of their index in photos.
                    photosGridViewItemClicked(((Photo) parent.getAdapter().getItem(position)));
                }
            }
            );
            photosGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    photosGridViewItemLongClicked(((Photo) parent.getAdapter().getItem(position)));
                    // Returning true consumes the long press so no click is delivered for it as
                    // well.
                    return true;
                }
            }
            );
        }
        afterViews();
    }

    /**
     * A field is set only when its key is present, so missing keys leave the field's current
     * value; mapData is read back as Serializable and cast.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("sourceIdArg")) {
                sourceId = args.getLong("sourceIdArg");
            }
            if (args.containsKey("moduleTitleArg")) {
                overrideTitle = args.getString("moduleTitleArg");
            }
            if (args.containsKey("moduleTopImage")) {
                topImage = args.getString("moduleTopImage");
            }
            if (args.containsKey("moduleFragmentArg")) {
                moduleMessage = args.getParcelable("moduleFragmentArg");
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
            if (args.containsKey("mapData")) {
                mapData = ((MapData) args.getSerializable("mapData"));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the UI
        // thread with no delay, and the view check is repeated inside the task because the view
        // can be destroyed between posting and running.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PhotosListFragment_.super.setLoadingState(active);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same main-thread forwarding and destroyed-view check as setLoadingState.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PhotosListFragment_.super.showToast(message, duration);
                    }
                }
            }
            , 0);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int index, final Action previous) {
        // Same forwarding as setLoadingState; item, index and previous are captured as given and
        // passed on unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, index, previous);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        PhotosListFragment_.super.redirectDataModel(item, index, previous);
                    }
                }
            }
            , 0);
        }
    }

    /**
     * Each setter stores one value in the args bundle under the key injectFragmentArguments_
     * reads; the values reach the fields only when the built fragment goes through onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PhotosListFragment_.FragmentBuilder_, PhotosListFragment>
    {


        @Override
        public PhotosListFragment build() {
            PhotosListFragment_ fragment_ = new PhotosListFragment_();
            // Arguments are attached before the fragment is returned, so they are in place before
            // it is added.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PhotosListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public PhotosListFragment_.FragmentBuilder_ mapData(MapData mapData) {
            // putSerializable takes a Serializable, so MapData has to stay Serializable for this
            // call to compile.
            args.putSerializable("mapData", mapData);
            return this;
        }
    }
}
