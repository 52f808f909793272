/*
 * Reads, creates and removes JPEG images in the device's shared image store, and fetches frame
 * configuration through a repository. retrievePhotos scans the primary external image collection
 * and keeps only images whose file name carries this app's package and a latitude and longitude.
 * getPhotoUri inserts a new image row for a picture to be written into, and deletePhoto removes
 * one by its content URI. The scan and the insert pick their collection by the same platform-level
 * test.
 */
package fr.zenberel.modules.photos.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.photos.core.model.Photo;
import fr.zenberel.modules.photos.core.model.PhotoFrame;
import fr.zenberel.modules.photos.core.rest.PhotosRepository;

import java.util.ArrayList;
import java.util.List;

public class PhotosManager extends AbstractManager {

    private final PhotosRepository repository;

    public PhotosManager() {
        this.repository = new PhotosRepository();
    }

    /**
     * The source id comes from AbstractManager; the result is delivered only through the callback.
     */
    public void getConfiguration(int api, final ApiCache.Callback<List<PhotoFrame>> callback) {
        this.repository.getConfiguration(getSourceId(), api, callback);
    }

    public ArrayList<Photo> retrievePhotos(Context context) {
        ArrayList<Photo> photos = new ArrayList<>();

        final Uri collection;

        // From Android 10 (Q) the primary external volume is named explicitly; older releases use
        // the legacy external content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        final String[] projection = new String[]{
                BaseColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
        };

        String selection = null;
        String[] selectionArgs = null;

        // With no selection and no sort order every image in the collection is returned, and the
        // filtering is done on the names below.
        Cursor cursor = context.getContentResolver().query(
                collection,
                projection,
                selection,
                selectionArgs,
                null
        );

        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: 0 is _ID and 1 is DISPLAY_NAME.
            long id = cursor.getLong(0);
            String displayName = cursor.getString(1);

            Uri photoUri = ContentUris.withAppendedId(collection, id);

            // Expected name: <package>_<tag>_<lat>_<lng>.jpg
            String[] matches = displayName.replace(".jpg", "").split("_");
            // For example "com.example.app_peak_45.92_6.58.jpg" splits into four parts, giving lat
            // 45.92 and lng 6.58; a name from another package, or with more or fewer parts, is
            // skipped.
            if (matches.length == 4 && matches[0].equals(context.getPackageName())) {
                // A name with four parts and the right package but a non-numeric coordinate, such
                // as a copy named "..._6.58 (1).jpg", is skipped and the scan goes on.
                try {
                    double lat = Double.parseDouble(matches[2]);
                    double lng = Double.parseDouble(matches[3]);
                    photos.add(new Photo(id, displayName, lat, lng, photoUri));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        cursor.close();

        return photos;
    }

    /**
     * Inserts a new JPEG row named displayName and returns the URI the resolver gives back, which
     * the caller writes the image into.
     */
    public Uri getPhotoUri(Context context, String displayName) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        return resolver.insert(collection, contentValues);
    }

    public boolean deletePhoto(Context context, Photo p) {
        ContentResolver resolver = context.getContentResolver();
        // True only when the resolver reports at least one row removed.
        return resolver.delete(p.getUri(), null, null) > 0;
    }
}
