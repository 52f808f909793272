/*
 * Enumerates grooming states by their web-service codes "0", "1", "4" and "5", each paired with a
 * drawable id. NO_ENTRETIEN and GROOMED_SCHEDULED carry 0 instead of an icon.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

public enum WayMaintenance implements EnumFromWS {

    NO_ENTRETIEN("0", 0),
    GROOMED("1", R.drawable.lp_runway_snow_groomer),
    GROOMED_PARTIALLY("4", R.drawable.lp_runway_snow_groomed_partially),
    GROOMED_SCHEDULED("5", 0);

    private final String key;
    private final int iconRes;
    WayMaintenance(String key, int iconRes) {
        this.key = key;
        this.iconRes = iconRes;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the code rather than the constant name, so concatenation gives "1" and not
     * "GROOMED".
     */
    @Override
    public String toString() {
        return key;
    }

    public int getIconRes() {
        return iconRes;
    }
}
