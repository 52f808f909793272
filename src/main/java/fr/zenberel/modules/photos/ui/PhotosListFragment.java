/*
 * Shows a source's photos in a grid whose first tile starts a new capture, and lets the user check
 * photos to share or delete them. loadPhotos asks for storage permission on API 28 and below,
 * fetches the list through PhotosManager, and onDataLoaded fills the adapter and picks the data or
 * empty state through UIStateDelegate. Taps and long presses toggle each Photo's checked flag, and
 * checkWhatViewIsShowable then slides between the new-photo button and the bottom action bar.
 * takePhoto needs the camera permission, puts the last known location into the file name and opens
 * the capture screen on a URI from PhotosManager. Permission answers arrive in
 * onRequestPermissionsResult, which retries the action that asked.
 */
package fr.zenberel.modules.photos.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.photos.core.PhotosManager;
import fr.zenberel.modules.photos.core.model.Photo;
import fr.zenberel.modules.photos.ui.adapter.PhotosListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotosListFragment extends AbstractModuleFragment {

    /**
     * The two request codes let onRequestPermissionsResult tell the storage flow from the camera
     * flow.
     */
    private static final int REQUEST_PERMISSION_STORAGE_CODE = 4259;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 5963;
    private static final String PERMISSION_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String PERMISSION_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Each fragment owns its manager; its source id is set in afterInject, before any photo is
     * retrieved.
     */
    private final PhotosManager photosManager = new PhotosManager();
    private UIStateDelegate stateDelegate;

    private static final int ANIMATION_DURATION = 200;
    /**
     * View fields are filled from the layout by the subclass's onViewChanged and set back to null
     * in onDestroyView, so they are null whenever the fragment has no view.
     */
    View newPhotoButton;
    View bottomBar;
    ProgressBar progress;
    View error;
    View permissionsLayout;
    View emptyLayout;
    Button authorizeButton;
    GridView photosGridView;
    /**
     * Only real photos, never the capture tile; null until the first load, and walked by every
     * check, delete and share loop.
     */
    ArrayList<Photo> photos;
    private PhotosListAdapter adapter;
    LocationManager locationManager;
    Location location;
    MapData mapData;

    /**
     * Runs from init_ during onCreate after the arguments were read, so sourceId already holds the
     * passed value; the adapter exists before the views so afterViews can attach it.
     */
    void afterInject() {
        adapter = new PhotosListAdapter(getContext());
        photosManager.setSourceId(sourceId);
    }

    /**
     * While photos is still null, nothing has been loaded yet, so there is no selection to clear.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Checks are cleared on return so that a selection made before leaving does not linger,
        // and the bottom bar gives way to the new-photo button again.
        if(photos != null) {
            for (Photo photo : photos) {
                photo.setChecked(false);
            }
            adapter.notifyDataSetChanged();
            checkWhatViewIsShowable();
        }
    }

    /**
     * Runs at the end of onViewChanged once every view field is bound; the delegate switches among
     * progress, grid, empty, error and permissions views.
     */
    void afterViews() {
        stateDelegate = new UIStateDelegate(progress,
                photosGridView, emptyLayout, error, permissionsLayout);

        photosGridView.setAdapter(adapter);

        emptyLayout.setOnClickListener(view -> takePhoto());

        newPhotoButton.setOnClickListener(view -> takePhoto());
        // The authorize button on the permissions layout runs the whole load again, which asks for
        // storage permission once more.
        authorizeButton.setOnClickListener(view -> loadPhotos());

        loadPhotos();
    }

    private void loadPhotos() {
        Logger.debug("loadPhotos");
        // Above API 28 storage permission is not asked for; otherwise requestPermissions returns
        // false and fires the request when not granted, and loading resumes from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || requestPermissions(PERMISSION_STORAGE)) {
            stateDelegate.setState(UIStateDelegate.UIState.LOADING);
            photos = photosManager.retrievePhotos(getActivity());

            onDataLoaded();
        }
    }

    /**
     * The adapter gets a copy with a blank Photo at index 0 as the capture tile, so photos stays
     * free of it and photos.indexOf gives pager positions; for photos [a, b, c] the adapter holds
     * [blank, a, b, c].
     */
    private void onDataLoaded() {
        Logger.debug("onDataLoaded");
        if (photos.size() > 0) {
            Logger.debug("onDataLoaded 1");
            List<Photo> photoToDisplay = new ArrayList<>(photos);
            photoToDisplay.add(0, new Photo());
            adapter.clear();
            adapter.addAll(photoToDisplay);
            stateDelegate.setState(UIStateDelegate.UIState.DATA);
            checkWhatViewIsShowable();
        } else {
            Logger.debug("onDataLoaded 2");
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
        }
    }

    /**
     * While any photo is checked, taps on real photos toggle selection instead of opening them; a
     * tap on a photo whose isSet is false, such as the capture tile, always starts takePhoto, even
     * during a selection.
     */
    protected void photosGridViewItemClicked(Photo photo) {
        if(isAtLeastOnePhotoChecked() && photo.isSet()) {
            photo.setChecked(!photo.isChecked());
            checkWhatViewIsShowable();
            adapter.notifyDataSetChanged();
        }
        else if (photo.isSet()) {
            // The position comes from photos, not from the grid, because the grid is shifted by
            // the capture tile: tapping b at grid position 2 opens the pager at 1.
            startFragment(PagerPhotosFragment_.builder().position(photos.indexOf(photo)).photosList(photos));
        } else {
            takePhoto();
        }
    }

    /**
     * A long press is the way a selection starts, since a plain tap only toggles once something is
     * already checked.
     */
    protected void photosGridViewItemLongClicked(Photo photo) {
        if (photo.isSet()) {
            photo.setChecked(!photo.isChecked());
            checkWhatViewIsShowable();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The new-photo button's visibility marks the mode, GONE meaning the bottom bar is up; each
     * branch fires only when the selection state disagrees with that mode, so repeated calls with
     * the same selection do nothing.
     */
    private void checkWhatViewIsShowable() {
        boolean checked = isAtLeastOnePhotoChecked();
        if(newPhotoButton.getVisibility() == View.GONE && !checked){
            setAnimationOut(bottomBar);
            setAnimationIn(newPhotoButton);
        } else if (newPhotoButton.getVisibility() != View.GONE && checked) {
            setAnimationOut(newPhotoButton);
            setAnimationIn(bottomBar);
        }
    }

    /**
     * Stops at the first checked photo; an empty list gives false. photos must be non-null here.
     */
    private boolean isAtLeastOnePhotoChecked() {
        for(Photo photo: photos){
            if(photo.isChecked()){
                return true;
            }
        }
        return false;
    }

    /**
     * Slides the view up from ANIMATION_DURATION pixels below its place over ANIMATION_DURATION
     * milliseconds, making it visible as the slide begins.
     */
    private void setAnimationIn(View view) {
        TranslateAnimation translate = new TranslateAnimation(0, 0, ANIMATION_DURATION, 0);
        translate.setDuration(ANIMATION_DURATION);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.setAnimation(translate);
    }

    /**
     * Slides the view down by ANIMATION_DURATION pixels and hides it only when the slide ends, so
     * it stays on screen while moving.
     */
    private void setAnimationOut(View view) {
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, ANIMATION_DURATION);
        translate.setDuration(ANIMATION_DURATION);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.setAnimation(translate);
    }

    /**
     * Only photos whose deletion succeeded leave the list; a failed one stays checked, so the
     * bottom bar remains for a retry. Removal happens after the loop so the list is not changed
     * while it is iterated.
     */
    void ivDelete() {
        List<Photo> photosToDelete = new ArrayList<>();
        for(Photo photo: photos){
            if(photo.isChecked()){
                if(photosManager.deletePhoto(requireContext(), photo)){
                    photosToDelete.add(photo);
                } else {
                    Logger.warn("File '%s' not deleted", photo.getUri());
                }
            }
        }
        photos.removeAll(photosToDelete);
        // Rebuilds the adapter, or shows the empty state when every photo was deleted.
        onDataLoaded();
        checkWhatViewIsShowable();
    }

    void ivShareClicked() {
        try {
            List<Uri> imageFiles = new ArrayList<>();
            for(Photo photo: photos) {
                if (photo.isChecked()) {
                    imageFiles.add(photo.getUri());
                }
            }

            ShareUtils.shareFiles(getContext(), null, null, imageFiles, "image/*");
            for(Photo photo: photos){
                photo.setChecked(false);
            }
            checkWhatViewIsShowable();
        }
        catch (Exception e) {
            Logger.warn("Picture not found", e);
        }
    }

    void tiledMapSelected() {
        // mapData comes from the fragment arguments and is null when none was passed.
        startFragment(TiledMapFragment_.builder().mapData(mapData));
    }

    public void takePhoto() {
        if(requestPermissions(PERMISSION_CAMERA)) {
            // The location is read just before getPicName so the file name carries it; a null
            // result leads to zero coordinates.
            location = locationManager.getLastKnownLocation();
            Uri uri = photosManager.getPhotoUri(requireContext(), getPicName());

            startFragment(TakePictureFragment_.builder().overrideTitle(topBarConfig.getTitle()).imageUri(uri));
        }
    }

    /**
     * Builds "<package>_<yyyyMMdd-HHmmss>_<lat>_<lon>.jpg". Locale.US keeps the timestamp in ASCII
     * digits whatever the device locale, and the doubles are appended with a dot as separator, for
     * example "_45.5_4.25".
     */
    private String getPicName() {
        StringBuilder builder = new StringBuilder();
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        builder.append(getActivity().getPackageName()).append("_").append(timeStamp);
        if(location != null) {
            builder.append("_").append(location.getLatitude()).append("_").append(location.getLongitude());
        } else {
            builder.append("_").append("0").append("_").append("0");
        }
        builder.append(".jpg");

        return builder.toString();
    }

    /**
     * Returns true only when the permission is already held; otherwise it fires the system request
     * and returns false, so callers stop and continue from onRequestPermissionsResult. Storage is
     * asked alone, while any other permission asks for camera plus both location permissions under
     * the camera code.
     */
    private boolean requestPermissions(String permission) {
        if (checkPermissions(permission)) {
            Logger.debug("permissions granted");
            return true;
        } else {
            if(permission.equals(PERMISSION_STORAGE)) {
                // This two-argument call is the platform Fragment method, not this one-argument
                // overload.
                requestPermissions(new String[]{permission}, REQUEST_PERMISSION_STORAGE_CODE);
            } else {
                requestPermissions(new String[]{PERMISSION_CAMERA, PERMISSION_COARSE_LOCATION,
                        PERMISSION_FINE_LOCATION}, REQUEST_PERMISSION_CAMERA_CODE);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked: storage for the storage code and camera for the camera
        // code, so a denied location still allows a photo named with zero coordinates. A storage
        // refusal shows the permissions layout; a camera refusal does nothing.
        if (requestCode == REQUEST_PERMISSION_STORAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                stateDelegate.setState(UIStateDelegate.UIState.PERMISSIONS);
            }
        } else if(requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }
}
