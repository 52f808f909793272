/*
 * Turns colours given as theme attributes or as hex text into ARGB ints; getColorFromAttr defers
 * to ResourceUtil, and parseColor returns transparent where Color.parseColor would throw.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;

public class ColorUtils {

    public static int getColorFromAttr(Context context, int attr) {
        return ResourceUtil.getColor(context, attr);
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or the same without '#'; 0 (transparent) when missing or unreadable.
     */
    public static int parseColor(String color) {
        if (StringUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        try {
            // Color.parseColor needs the leading '#', so "FF0000" is read as "#FF0000".
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            Logger.warn("Invalid color %s", color);
            return Color.TRANSPARENT;
        }
    }
}
