/*
 * Shows a title in the top bar and a text body, both passed in as fragment arguments; the title is
 * applied when the top bar is set up, and the text once the views exist.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * A scrolling text under a title in the top bar.
 */
@EFragment(R.layout.lp_common_simple_text)
public class SimpleTextFragment extends AbstractModuleFragment {

    @FragmentArg
    String title;

    @FragmentArg
    String content;

    @ViewById
    TextView text;

    /**
     * Runs after the base setup, so this title is the last one set on topBarConfig.
     */
    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(title);
    }

    @AfterViews
    void afterViews() {
        text.setText(content);
    }
}
