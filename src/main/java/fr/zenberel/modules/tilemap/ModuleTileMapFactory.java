/*
 * Registers the tile map module: it reports its type as TILE_MAP and, for a given Source, returns
 * a TileMapFragment_ builder whose map data argument is parsed from that source with
 * MapData.parse.
 */
package fr.zenberel.modules.tilemap;

import android.content.Context;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.tilemap.ui.TileMapFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleTileMapFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.TILE_MAP;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return TileMapFragment_.builder()
                .mapData(MapData.parse(source));
    }


}
