/*
 * Places the user's photos as clickable thumbnail markers on a runway map. When views are ready,
 * afterViews initialises the map from mapData, reads the photo list and hands it to setupMarkers.
 * setupMarkers loads each thumbnail synchronously off the main thread and passes it to
 * showBitmapToImageView on the main thread. There each ImageView gets its bitmap, its size and a
 * click that opens the photo pager at that photo's index, and displayPhoto pins it to the map
 * point closest to the photo's coordinates.
 */
package fr.zenberel.modules.photos.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LongSparseArray;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.components.runwaymap.model.SlopePathPoint;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.PicassoUtil;
import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.PhotosManager;
import fr.zenberel.modules.photos.core.model.Photo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EFragment(R.layout.lp_photo_tiled_map_fragment)
@OptionsMenu(R.menu.menu_tiled_map)
public class TiledMapFragment
    extends AbstractModuleFragment
{

    SlopePathPoint tiledMapPoint;
    @ViewById(R.id.map)
    RunwayMapView map;
    @FragmentArg
    MapData mapData;
    private PhotosManager photosManager = new PhotosManager();
    @DimensionPixelSizeRes(R.dimen.map_marker_border_size)
    int mapMarkerBorderSize;

    /**
     * Photos keyed by id and refilled on each setupMarkers call; a repeated id keeps the later
     * photo.
     */
    private LongSparseArray<Photo> pictures = new LongSparseArray<>();
    ArrayList<Photo> photos = new ArrayList<>();

    @AfterViews
    void afterViews() {
        // Without map data, neither the map nor the markers are set up.
        if (mapData == null) {
            return;
        }
        map.init(mapData,null);
        photos = photosManager.retrievePhotos(getActivity());
        setupMarkers(photos);
    }

    @Background
    void setupMarkers(List<Photo> photos) {
        pictures.clear();
        for (final Photo photo : photos) {
            pictures.put(photo.getId(), photo);
            // Rechecked for each photo, so no more markers are built once the fragment is
            // detached, though pictures keeps filling.
            if (isAdded()) {

                final ImageView imageView = new ImageView(getActivity());
                try {
                    // get() blocks until the image is decoded, which is why this runs in the
                    // background; a failure for one photo is logged and the loop moves on.
                    Bitmap markerBitmap = Picasso.get().load(photo.getUri())
                            .resizeDimen(R.dimen.map_marker_size, R.dimen.map_marker_size)
                            .transform(PicassoUtil.roundTransformation(mapMarkerBorderSize, -1))
                            .get();
                    showBitmapToImageView(imageView, markerBitmap,photo);
                } catch (Exception e) {
                    Logger.warn("Couldn't load marker image '%s'", e, photo.getUri());
                }
            }
        }

    }
    @UiThread
    protected void showBitmapToImageView(ImageView imageView, Bitmap bitmap, final Photo photo) {
        // The fragment may have been detached while the bitmap loaded.
        if (isAdded()) {
            imageView.setImageBitmap(bitmap);
            // The map sizes its markers by their layout params.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf finds the photo in the current photos list, so the pager opens on
                    // it.
                    startFragment(PagerPhotosFragment_.builder().position(photos.indexOf(photo)).photosList(photos));
                }
            });
            // A zero latitude or longitude counts as no location: the marker is built but never
            // placed.
            if (photo.getLatitude() != 0 && photo.getLongitude() != 0) {
                displayPhoto(imageView, photo);
            }
        }

    }

    private void displayPhoto(ImageView pictureMarker, Photo photo) {
        // No marker is added without a station slope or a closest point.
        if (map.getStationSlope() != null) {
            tiledMapPoint = map.getClosestPointFromLocation(photo.getLatitude(), photo.getLongitude());
            if (tiledMapPoint != null) {
                map.addMarker(pictureMarker, tiledMapPoint.getPosition().x, tiledMapPoint.getPosition().y, TileView.MarkerType.OTHER);
            }
        }
    }

}
