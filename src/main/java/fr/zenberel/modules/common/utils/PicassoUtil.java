/*
 * Supplies a Picasso Transformation that crops a bitmap to a circle and, when a width is given,
 * strokes a border around it. Picasso calls transform on each loaded image and uses key to tell
 * transformed results apart in its cache.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class PicassoUtil {

    /**
     * Crops the image to its centred circle, ringed with a border of the given width (pixels) and
     * colour.
     */
    public static Transformation roundTransformation(final int borderWidth, final int borderColor) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The circle fits the shorter side: a 200x100 image gives a 100x100 output.
                int size = Math.min(source.getWidth(), source.getHeight());
                Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix centre = new Matrix();
                // Moves the source so its centre lands on the output's centre: for 200x100 the
                // translation is (-50, 0), cutting 50px from each side.
                centre.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
                shader.setLocalMatrix(centre);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(shader);
                float radius = size / 2f;
                canvas.drawCircle(radius, radius, radius, paint);

                if (borderWidth > 0) {
                    Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                    border.setStyle(Paint.Style.STROKE);
                    border.setStrokeWidth(borderWidth);
                    border.setColor(borderColor);
                    // A stroke is centred on its path, so pulling the radius in by half the width
                    // keeps the whole border inside the bitmap: width 4 on radius 50 strokes at
                    // 48.
                    canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
                }
                // Picasso requires a transformation that returns a new bitmap to recycle the
                // source.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                // Both parameters go into the key, so versions of one image with different borders
                // are cached apart.
                return "round(" + borderWidth + "," + borderColor + ")";
            }
        };
    }
}
