package fr.zenberel.skiplus.modules.core;

import android.content.Context;

import fr.zenberel.skiplus.modules.trackingcore.core.SkiPlusConfig;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;

/**
 * SkiPlus run as a module of the app, for the zone its entry names.
 */
public class SkiPlusManager {

    /**
     * Call once SkiPlusConfig.zoneId is set: the data synced for another zone is fetched again in
     * full.
     */
    public static void initModuleMode(Context context) {
        ConfigHelper config = ConfigHelper.getInstance(context);
        // A change of zone resets the timestamps so the next sync fetches everything again;
        // calling this again for the same zone keeps what was already synced.
        if (config.getZoneId() != SkiPlusConfig.zoneId) {
            config.setZoneId(SkiPlusConfig.zoneId);
            config.resetTimestamps();
        }
    }
}
