/*
 * Plugs the photos module into the shared module factory. It reports the PHOTOS type and builds
 * the photo list fragment, passing it map data parsed from the given source; the context argument
 * is not used.
 */
package fr.zenberel.modules.photos;

import android.content.Context;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.photos.ui.PhotosListFragment_;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModulePhotosFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.PHOTOS;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        return PhotosListFragment_.builder()
                .mapData(MapData.parse(source));
    }
}
