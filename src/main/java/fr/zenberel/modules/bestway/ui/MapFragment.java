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
		// Any state other than DATA is ignored, so onMapLoaded runs only once data is shown.
		if (state == UIStateDelegate.UIState.DATA)
		{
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
