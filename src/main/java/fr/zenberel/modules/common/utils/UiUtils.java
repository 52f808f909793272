/*
 * View helpers: a divider for vertical RecyclerView lists, and showing or hiding the soft keyboard
 * through the system InputMethodManager.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class UiUtils {

    /**
     * A 1dp light grey line between the rows of a vertical list.
     */
    public static void addGrayDivider(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        GradientDrawable line = new GradientDrawable();
        line.setColor(Color.LTGRAY);
        // The shape's height sets the divider's thickness; width 0 does no harm, since the
        // decoration stretches the line across the row.
        line.setSize(0, DimensUtils.dipToPx(context, 1));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(line);
        recyclerView.addItemDecoration(divider);
    }

    public static void hideKeyboard(View view) {
        // Hides the keyboard for the window the view is attached to, whichever view in it has
        // focus.
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // SHOW_IMPLICIT only asks for the keyboard, and the view should hold focus for it to
        // appear.
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
