/*
 * Registers the ARTICLE module type. It opens an article fragment only for an Article item with no
 * action or with the VIEW action. For every other item, and for a start from a Source, it returns
 * null.
 */
package fr.zenberel.modules.article;

import android.content.Context;

import fr.zenberel.modules.article.ui.ArticleFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Articles have no screen of their own: they open when another module hands one on.
 */
public class ModuleArticleFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.ARTICLE;
    }

    @Override
    protected FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // No fragment is built from a source configuration.
        return null;
    }

    @Override
    public Object startModule(Context context, BaseItem item, Action action) {
        if (item instanceof Article && (action == null || action == Action.VIEW)) {
            // The builder is returned unbuilt, carrying the article and using its name as the
            // title override.
            return ArticleFragment_.builder()
                    .article((Article) item)
                    .overrideTitle(item.getName());
        }
        return null;
    }
}
