/*
 * Lists the activities or features a slope can represent. Each constant ties a short key to a way
 * icon, a round circle icon and a label string. Slope.setType(String) resolves a key to one of
 * these through EnumUtils.fromKey over values(), and the getters expose the three resource ids for
 * display.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

public enum SlopeType implements EnumFromWS
{
    /**
     * Arguments in order: key, way icon, circle icon (returned by getRoundIconRes), label. Every
     * constant passes a drawable for both icons, so neither getter returns 0.
     */
    SKI_ALPIN("A",
              R.drawable.lp_runway_way_alpine_skiing,
              R.drawable.lp_runway_circle_alpin_skiing,
              R.string.lp_runway_slope_type_alpine_skiing),

    SKI_DE_FOND("F",
                R.drawable.lp_runway_way_cross_country_skiing,
                R.drawable.lp_runway_circle_cross_country_skiing,
                R.string.lp_runway_slope_type_cross_country_skiing),

    SNOW_PARK("S",
              R.drawable.lp_runway_way_snowpark,
              R.drawable.lp_runway_circle_snowpark,
              R.string.lp_runway_slope_type_snowpark),

    /**
     * LUGE, CAISSES, RESTAURANT, TOILETTE and SKI_RANDONNEE have no circle of their own; all five
     * reuse lp_runway_circle_unknown.
     */
    LUGE("L",
         R.drawable.lp_runway_way_luge,
         R.drawable.lp_runway_circle_unknown,
         R.string.lp_runway_slope_type_luge),

    RAQUETTES("SN",
              R.drawable.lp_runway_way_snowshoeing,
              R.drawable.lp_runway_circle_snowshoeing,
              R.string.lp_runway_slope_type_snowshoeing),

    PIETON("PE",
           R.drawable.lp_runway_way_pedestrian,
           R.drawable.lp_runway_circle_pedestrian,
           R.string.lp_runway_slope_type_pedestrian),

    /**
     * Circle icons are shared by family. VTT_DESCENT, VTT_CROSS_COUNTRY, BIKE_PARK, VTT_ENDURO and
     * TRAIL use the VTT circle, while SNOW_PARK, SNOWPARK_LINE, BOARDER_CROSS and ZONE_LUDIQUE use
     * the snowpark circle.
     */
    VTT_DESCENT("DH",
                R.drawable.lp_runway_way_vtt_descent,
                R.drawable.lp_runway_circle_vtt,
                R.string.lp_runway_slope_type_vtt_descent),

    VTT_CROSS_COUNTRY("XC",
                      R.drawable.lp_runway_way_vtt_cross_country,
                      R.drawable.lp_runway_circle_vtt,
                      R.string.lp_runway_slope_type_vtt_cross_country),

    SNOWPARK_LINE("LS",
                  R.drawable.lp_runway_way_snowpark_line,
                  R.drawable.lp_runway_circle_snowpark,
                  R.string.lp_runway_slope_type_snowpark_line),

    BOARDER_CROSS("BC",
                  R.drawable.lp_runway_way_boardercross,
                  R.drawable.lp_runway_circle_snowpark,
                  R.string.lp_runway_slope_type_boardercross),

    ZONE_LUDIQUE("ZL",
                 R.drawable.lp_runway_way_zone_ludique,
                 R.drawable.lp_runway_circle_snowpark,
                 R.string.lp_runway_slope_type_zone_ludique),

    BIKE_PARK("BP",
              R.drawable.lp_runway_way_bike_park,
              R.drawable.lp_runway_circle_vtt,
              R.string.lp_runway_slope_type_bike_park),

    CAISSES("CD",
            R.drawable.lp_runway_way_caisses,
            R.drawable.lp_runway_circle_unknown,
            R.string.lp_runway_slope_type_caisses),

    RESTAURANT("RA",
               R.drawable.lp_runway_way_restaurant,
               R.drawable.lp_runway_circle_unknown,
               R.string.lp_runway_slope_type_restaurant),

    /**
     * No two keys are the same, but T is a prefix of TRA, and S is a prefix of SN, SR and SF. Keys
     * therefore have to be compared whole, or TOILETTE and SNOW_PARK would capture other types.
     */
    TOILETTE("T",
             R.drawable.lp_runway_way_toilette,
             R.drawable.lp_runway_circle_unknown,
             R.string.lp_runway_slope_type_toilette),

    SKI_RANDONNEE("SR",
                  R.drawable.lp_runway_way_ski_randonnee,
                  R.drawable.lp_runway_circle_unknown,
                  R.string.lp_runway_slope_type_ski_randonnee),

    /**
     * FREERIDE_AREA and SKI_FREERIDE share both the way icon and the circle icon, so they differ
     * only in key and label.
     */
    FREERIDE_AREA("HP",
                  R.drawable.lp_runway_way_freeride,
                  R.drawable.lp_runway_circle_freeride,
                  R.string.lp_runway_slope_type_freeride_area),

    VTT_ENDURO("VE",
                R.drawable.lp_runway_slope_vtt_enduro,
                R.drawable.lp_runway_circle_vtt,
                R.string.lp_runway_slope_type_vtt_enduro),

    TRAIL("TRA",
            R.drawable.lp_runway_way_trail,
            R.drawable.lp_runway_circle_vtt,
            R.string.lp_runway_slope_type_trail),

    SKI_FREERIDE("SF",
               R.drawable.lp_runway_way_freeride,
               R.drawable.lp_runway_circle_freeride,
               R.string.lp_runway_slope_type_freeride);

    private final String key;
    private final int iconRes;
    /**
     * Exposed through getRoundIconRes rather than a getter named after the field.
     */
    private final int circleDrawable;
    private final int labelRes;

    SlopeType(String key, int iconRes, int circleDrawable, int labelRes)
    {
        this.key = key;
        this.iconRes = iconRes;
        this.circleDrawable = circleDrawable;
        this.labelRes = labelRes;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    /**
     * For the five types using the unknown circle, this returns that shared icon rather than a
     * type-specific one.
     */
    public int getRoundIconRes()
    {
        return circleDrawable;
    }

    public int getLabelRes()
    {
        return labelRes;
    }
}
