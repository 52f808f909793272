package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ResourceUtil {

    /**
     * The color a theme attribute holds, read from the context's theme or, for a context without
     * one (a service), from the app's theme.
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Returns false when the context's theme lacks the attribute.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            Resources.Theme theme = context.getResources().newTheme();
            theme.applyStyle(context.getApplicationInfo().theme, true);
            theme.resolveAttribute(attr, value, true);
        }
        // A reference to a colour resource is resolved through its id; a literal colour sits in
        // data. Unresolved in both themes, data stays 0, which is transparent.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
