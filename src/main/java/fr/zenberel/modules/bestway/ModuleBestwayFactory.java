/*
 * Builds the best-way module's entry fragment from a configuration source and opens a route to a
 * chosen way. buildFragmentBuilder copies source settings into BestWayData statics, then picks the
 * home screen or a go-to configuration screen. startModule finds the configured map that holds the
 * way and prepares a go-to screen aimed at it.
 */
package fr.zenberel.modules.bestway;

import android.content.Context;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.model.SlopePath;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.modules.bestway.ui.ConfigurationFragment;
import fr.zenberel.modules.bestway.ui.ConfigurationFragment_;
import fr.zenberel.modules.bestway.ui.HomeFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;

import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class ModuleBestwayFactory extends BaseModuleFactory {
	@Override
	public ModuleType getType() {
		return ModuleType.BEST_WAY;
	}

	@Override
	public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source)
	{
		// BestWay specific parsing
		BestWayData.rootUrl = source.getString("rootUrl");
		// A missing key defaults to true, which opens the home screen.
		BestWayData.enableRideItinerary = source.getBoolean("enableRideItinerary", true);

		if (BestWayData.enableRideItinerary) {
			return HomeFragment_.builder()
					.mapData(MapData.parse(source));
		} else {
			return ConfigurationFragment_.builder()
					.mode(ConfigurationFragment.MODE_GO_TO)
					.mapData(MapData.parse(source));
		}
	}

	@Override
	public Object startModule(Context context, BaseItem item, Action action) {
		// Only Way items with no action or GOTO are handled; every other case returns null.
		if (item instanceof Way && (action == null || action == Action.GOTO)) {
			Way location = (Way) item;
			for(Source bestway : Config.getInstance().getSources(getType())) {
				MapData mapData = MapData.parse(bestway);
				// The first source whose parsed map has the way's map id wins; sources that parse
				// to null are skipped.
				if (mapData != null && mapData.getId() == location.getMapId()) {
					// The route ends at a route point, the end of the way's last sub-path, not at the
					// way's id.
					List<SlopePath> subPaths = location.getWayRepresentation().getSubPath();
					// Taking the last sub-path assumes the way has at least one; an empty list
					// makes get(-1) throw.
					ConfigurationFragment_.FragmentBuilder_ fragmentBuilder_ = ConfigurationFragment_.builder()
							.mode(ConfigurationFragment.MODE_GO_TO)
							.mapData(mapData)
							.endSlopeId(subPaths.get(subPaths.size() - 1).getEnd())
							.endSlopeName(item.getName());
					// then, pass the remaining source arguments
					passArgs(fragmentBuilder_, bestway);
					return fragmentBuilder_;
				}
			}
		}
		return null;
	}
}
