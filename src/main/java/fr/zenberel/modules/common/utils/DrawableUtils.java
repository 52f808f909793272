package fr.zenberel.modules.common.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * A tinted copy: other users of the same drawable keep their colour.
     */
    public static Drawable getTintedDrawable(Drawable drawable, int color) {
        // mutate() gives this drawable its own state before tinting. Without it, the tint would
        // reach every drawable sharing that state.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
