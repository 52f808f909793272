package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * A link from content to an item of a piste map: the map's id and the item's id.
 */
public class MapLink extends BaseItem {

    /**
     * Set only when read from the server; there is no setter.
     */
    private long mapId;

    public long getMapId() {
        return mapId;
    }
}
