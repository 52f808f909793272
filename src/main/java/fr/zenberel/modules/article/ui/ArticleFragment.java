/*
 * Shows the header of the Article argument, which HeaderDelegate draws into the fragment's root
 * view.
 */
package fr.zenberel.modules.article.ui;

import android.view.ViewGroup;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.blocks.HeaderDelegate;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.model.item.Article;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * One article: its header (title, rating, pictures or map, call and navigate buttons).
 */
@EFragment(R.layout.lp_article_fragment)
public class ArticleFragment extends AbstractModuleFragment {

    @FragmentArg
    Article article;

    @AfterViews
    void afterViews() {
        // requireView does not fail here, because afterViews is called from onViewCreated once the
        // view exists. The header is drawn again whenever the view is recreated.
        new HeaderDelegate().init(this, (ViewGroup) requireView(), article, null);
    }
}
