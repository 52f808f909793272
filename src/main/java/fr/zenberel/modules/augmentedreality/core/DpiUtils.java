/*
 * Converts density-independent sizes to pixels using the screen's display metrics.
 */
package fr.zenberel.modules.augmentedreality.core;

import android.content.Context;
import android.util.TypedValue;

public class DpiUtils {

    public static float getPxFromDpi(Context context, int dpi) {
        // For example, 16 dp at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics());
    }
}
