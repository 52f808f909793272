package fr.zenberel.modules.common.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Makes a layout's Toolbar the activity's action bar, with an up button that acts as back.
 */
public class ToolbarDelegate {

    private final Toolbar toolbar;

    public ToolbarDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void init(AppCompatActivity activity) {
        // After this call the toolbar is the action bar, and getSupportActionBar returns it.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The up button calls onBackPressed, so it behaves exactly like back.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }
}
