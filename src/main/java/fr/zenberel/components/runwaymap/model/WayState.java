/*
 * Enumerates the operating states of a way by their web-service keys "O", "F", "P", "H" and "HP".
 * Each state has a slope icon, a lift-or-link icon and a label string. OUT_OF_WORKING_PERIOD and
 * OUT_OF_PERIOD share both icons and differ only in key and label.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

public enum WayState implements EnumFromWS {

    OPEN("O", R.drawable.lp_runway_slope_opened, R.drawable.lp_runway_lift_opened, R.string.lp_way_state_open),
    CLOSED("F", R.drawable.lp_runway_slope_closed, R.drawable.lp_runway_lift_closed, R.string.lp_way_state_closed),
    OPEN_PREVISION("P", R.drawable.lp_runway_slope_scheduled, R.drawable.lp_runway_lift_scheduled,R.string.lp_way_state_open_prevision),
    OUT_OF_WORKING_PERIOD("H", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period,R.string.lp_way_state_out_of_working_periode),
    OUT_OF_PERIOD("HP", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period,R.string.lp_way_state_out_of_periode),
    /**
     * Has an empty key and label 0 instead of a string resource, and is the fallback that
     * Way.setState(String) passes to EnumUtils.fromKey.
     */
    NONE("", R.drawable.lp_runway_state_none, R.drawable.lp_runway_state_none, 0);

    private final String key;
    private final int iconSlopeRes;
    private final int iconLiftRes;
    private final int stateLabelRes;
    WayState(String key, int iconSlopeRes, int iconLiftRes, int stateLabelRes) {
        this.key = key;
        this.iconSlopeRes = iconSlopeRes;
        this.iconLiftRes = iconLiftRes;
        this.stateLabelRes = stateLabelRes;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the key, so string conversion yields "O" rather than "OPEN".
     */
    @Override
    public String toString() {
        return key;
    }

    public int getIconSlopeRes() {
        return iconSlopeRes;
    }

    /**
     * Serves both lifts and links, as the getter name says, even though the field is called
     * iconLiftRes.
     */
    public int getIconLiftLinkRes() {
        return iconLiftRes;
    }

    public int getStateLabelRes() {
        return stateLabelRes;
    }
}
