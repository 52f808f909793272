/*
 * Robolectric test that toggles one article into the favourites and back out, checking membership
 * and the action icon after each toggle. Every lookup builds a new item object, so a match has to
 * come from the item's kind and id rather than from the instance that was toggled.
 */
package fr.zenberel.modules.common.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    @Test
    public void toggledItemIsFoundAgainByKindAndId() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteManager.toggle(context, item(new Article(), 7));

        // a copy loaded afresh is the same favourite; another kind with that id is not
        assertTrue(FavoriteManager.contains(context, item(new Article(), 7)));
        assertFalse(FavoriteManager.contains(context, item(new Contact(), 7)));
        assertEquals(R.drawable.lp_common_favorite_selected, FavoriteManager.getActionIconDrawable(context, item(new Article(), 7), true));

        // A second toggle on the same kind and id removes the favourite, so toggle flips
        // membership rather than only adding.
        FavoriteManager.toggle(context, item(new Article(), 7));
        assertFalse(FavoriteManager.contains(context, item(new Article(), 7)));
        assertEquals(R.drawable.lp_common_favorite_none, FavoriteManager.getActionIconDrawable(context, item(new Article(), 7), true));
    }

    /**
     * Sets the id on the instance given and hands back that same instance, so one call names both
     * the kind and the id.
     */
    private static BaseItem item(BaseItem item, long id) {
        item.setId(id);
        return item;
    }
}
