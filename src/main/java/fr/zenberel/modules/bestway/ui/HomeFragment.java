/*
 * Module home screen whose buttons open the configuration screen in go-to or ride mode, passing
 * the inherited sourceId and this fragment's mapData, and whose top bar shows the module title.
 */
package fr.zenberel.modules.bestway.ui;

import android.content.Context;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.common.AbstractModuleFragment;

public class HomeFragment extends AbstractModuleFragment {

    /**
     * Passed as-is to the configuration screen; a null here is stored under the key, so the
     * receiving fragment's mapData becomes null.
     */
    MapData mapData;

    void onGoToButtonClick() {
        startFragment(ConfigurationFragment_.builder()
                .sourceId(sourceId)
                .mapData(mapData)
                .mode(ConfigurationFragment.MODE_GO_TO));
    }

    void onRideButtonClick() {
        startFragment(ConfigurationFragment_.builder()
                .sourceId(sourceId)
                .mapData(mapData)
                .mode(ConfigurationFragment.MODE_GO_FOR_A_RIDE));
    }

    void onInProgressButtonClick() {

    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // Applied after the parent setup so this title replaces any title the parent set.
        topBarConfig.setTitle(getString(R.string.module_bestway_title));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
