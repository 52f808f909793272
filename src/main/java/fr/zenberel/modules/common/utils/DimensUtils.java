/*
 * Converts density-independent pixels to whole pixels for the context's display, rounding to the
 * nearest: 16dp at density 2.0 gives 32px.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensUtils {

    public static int dipToPx(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }
}
