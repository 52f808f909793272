/*
 * Registers the runway-map module type and builds its fragment. buildFragmentBuilder builds
 * straight from a given source. startModule looks for the map that holds a Way or MapLink by
 * parsing every configured source of this module type and comparing each map id with the item's
 * map id. The first match wins: its builder gets the map data, the item id as the way to focus and
 * the source's extra arguments through passArgs. Null means the item type or action didn't apply,
 * or no source matched.
 */
package fr.zenberel.modules.runwaymap;

import android.content.Context;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.runwaymap.ui.RunwayMapFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleRunwayMapFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.RUNWAY_MAP;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return RunwayMapFragment_.builder().mapData(MapData.parse(source));
    }

    @Override
    public Object startModule(Context context, BaseItem item, Action action) {
        // A Way is handled only with no action or SHOW_ON_MAP; any other action skips this search.
        if (item instanceof Way && (action == null || action == Action.SHOW_ON_MAP)) {
            Way way = (Way) item;
            // Sources are parsed again on each call, and any source whose parse returns null is
            // skipped.
            for (Source source : Config.getInstance().getSources(getType())) {
                MapData mapData = MapData.parse(source);
                if (mapData != null && mapData.getId() == way.getMapId()) {
                    RunwayMapFragment_.FragmentBuilder_ fragmentBuilder = RunwayMapFragment_.builder().mapData(mapData).wayId(way.getId());
                    passArgs(fragmentBuilder, source);
                    return fragmentBuilder;
                }
            }
        }
        // A MapLink is matched whatever the action, and its own id becomes the way to focus: a
        // link with map id 3 and id 17 opens the map whose parsed id is 3, with way 17 selected.
        if (item instanceof MapLink) {
            MapLink mapLink = (MapLink) item;
            for (Source source : Config.getInstance().getSources(getType())) {
                MapData mapData = MapData.parse(source);
                if (mapData != null && mapData.getId() == mapLink.getMapId()) {
                    RunwayMapFragment_.FragmentBuilder_ fragmentBuilder = RunwayMapFragment_.builder().mapData(mapData).wayId(mapLink.getId());
                    passArgs(fragmentBuilder, source);
                    return fragmentBuilder;
                }
            }
        }
        return null;
    }

}
