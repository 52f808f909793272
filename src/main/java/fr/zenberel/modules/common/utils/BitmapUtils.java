package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.exifinterface.media.ExifInterface;

public class BitmapUtils {

    /**
     * The bitmap turned upright as its EXIF orientation says; a turned copy replaces (and recycles)
     * the given one.
     */
    public static Bitmap fixOrientation(Bitmap bitmap, ExifInterface exif) {
        int degrees = exif.getRotationDegrees();
        // Zero means no turn is needed. The same bitmap is returned and nothing is recycled.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, which must then stay usable. When a copy was
        // made, the caller must no longer use the bitmap it passed in.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * A new bitmap: the photo with the frame stretched over it. Neither input is changed.
     */
    public static Bitmap overlay(Bitmap photo, Bitmap frame) {
        // The result has the photo's size, and the frame is scaled to it whatever its own size.
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawBitmap(frame, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()), null);
        return result;
    }

    public static void recycleQuietly(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice does no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
