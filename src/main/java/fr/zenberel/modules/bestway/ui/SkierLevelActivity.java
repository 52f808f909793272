/*
 * Shows five level rows named from the ski_levels array and marks the row of the level passed in
 * as selected. A tap finishes with RESULT_OK and the tapped row's level in "extraSelectedLevel".
 */
package fr.zenberel.modules.bestway.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.ui.ToolbarDelegate;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the skier pick a level from 1 to 5 and hands it back as "extraSelectedLevel".
 */
public class SkierLevelActivity extends AbstractActivity {

    ViewGroup level1;
    ViewGroup level2;
    ViewGroup level3;
    ViewGroup level4;
    ViewGroup level5;

    int extraSelectedLevel;

    void afterViews() {
        new ToolbarDelegate(findViewById(R.id.toolbar)).init(this);
        setTitle(R.string.ski_level_title);
        String[] names = getResources().getStringArray(R.array.ski_levels);
        List<ViewGroup> levels = levels();
        // ski_levels must have at least five entries, because names[i] is read for each row.
        for (int i = 0; i < levels.size(); i++) {
            ((TextView) levels.get(i).getChildAt(0)).setText(names[i]);
            // Levels count from 1, so row i is level i + 1; a value of 0 selects no row.
            levels.get(i).setSelected(i + 1 == extraSelectedLevel);
        }
    }

    void onItemClick(View view) {
        // A view that is not one of the rows gives an index of -1, so the level returned is 0.
        extraSelectedLevel = levels().indexOf(view) + 1;
        validate();
    }

    void validate() {
        setResult(RESULT_OK, new Intent().putExtra("extraSelectedLevel", extraSelectedLevel));
        finish();
    }

    private List<ViewGroup> levels() {
        // The order of this list fixes the numbering: the first row is level 1, the fifth is level
        // 5.
        return Arrays.asList(level1, level2, level3, level4, level5);
    }
}
