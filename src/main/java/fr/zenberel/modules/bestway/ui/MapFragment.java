package fr.zenberel.modules.bestway.ui;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;

/**
 * Base for map screens: sets up the runway map from mapData and reports when the UI reaches the
 * DATA state.
 */
public abstract class MapFragment extends AbstractModuleFragment implements UIStateDelegate.OnStateChangeListener
{

	RunwayMapView map;

	MapData mapData;

	private RunwayMapView loadedMap;

	void afterViews()
	{
		// Without map data the map is left uninitialised and is not centred.
		if(mapData == null) {
			return;
		}
		map.init(mapData, this);
		// 0.5, 0.5 puts the view at the middle of the map.
		map.slideToAndCenter(0.5f, 0.5f);
	}

	@Override
	public void onStateChange(final UIStateDelegate.UIState state)
	{
		// Any state other than DATA is ignored, so onMapLoaded runs only once data is shown. The map
		// reports DATA when its image is ready and again once it is loaded: the first one counts.
		if (state == UIStateDelegate.UIState.DATA && loadedMap != map)
		{
			loadedMap = map;
			fireOnMapLoaded();
		}
	}

	void fireOnMapLoaded()
	{
		onMapLoaded();
	}

	/**
	 * Overriding this is up to daughter classes - it's not mandatory
	 */
	protected void onMapLoaded()
	{
	}


}
