/*
 * Holds settings shared by the best-way module and maps slope difficulty levels to display
 * colours. ModuleBestwayFactory writes rootUrl and enableRideItinerary from its source, and
 * BestWayManager reads rootUrl for each route request.
 */
package fr.zenberel.modules.bestway;

import android.graphics.Color;

import fr.zenberel.modules.common.config.ClientConfig;

public class BestWayData {
    static public String rootUrl;
    public static boolean enableRideItinerary;
    public static final int BLACK_SLOPE = Color.BLACK;
    public static final int BLUE_SLOPE = 0xff0099ff;
    public static final int RED_SLOPE = 0xffe53935;
    public static final int GREEN_SLOPE = 0xff7cb342;

    public static final int LIFT_COLOR_EU = Color.BLACK;
    public static final int LIFT_COLOR_US = Color.RED;

    public static final int[] SLOPE_COLORS_EU = {BestWayData.GREEN_SLOPE, BestWayData.BLUE_SLOPE, BestWayData.RED_SLOPE, BestWayData.BLACK_SLOPE};
    public static final int[] SLOPE_COLORS_US = {BestWayData.GREEN_SLOPE, BestWayData.BLUE_SLOPE, BestWayData.BLUE_SLOPE, BestWayData.BLACK_SLOPE};

    public static int getColor(int slopeLevel) {
        // Levels 0 to 3 index the region's slope palette, and the US palette shows both 1 and 2 in
        // blue; any other value, such as 5, gets the region's lift colour.
        if (slopeLevel == 0 || slopeLevel == 1 || slopeLevel == 2 || slopeLevel == 3) {
            return ClientConfig.getInstance().isAppEU() ? SLOPE_COLORS_EU[slopeLevel] : SLOPE_COLORS_US[slopeLevel];
        } else {
            return ClientConfig.getInstance().isAppEU() ? LIFT_COLOR_EU : LIFT_COLOR_US;
        }
    }

    public static boolean isLift(int way) {
        return way > 3;
	}
}
