/*
 * Lists slope difficulty levels in two families: six European colour levels with isUs false, and
 * North American symbol levels with isUs true. Each constant links a short key to a colour and a
 * label, and most American ones also link icon, line and border drawables. Where a drawable is
 * absent the field holds 0, which Android treats as no resource, so code that draws a level must
 * treat 0 from getIconRes, getLineRes or getBorderRes as nothing to draw. Slope.setLevel(String)
 * picks a constant by passing its key to EnumUtils.fromKey.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

public enum SlopeLevel implements EnumFromWS
{
    /**
     * Arguments in order: key, isUs, icon drawable, colour, line drawable, border drawable, label.
     * The European levels pass 0 for all three drawables and carry only a colour and a label.
     */
    GREEN("V",
          false,
          0,
          R.color.lp_runway_slope_green,
          0,
          0,
          R.string.lp_runway_slope_level_green),

    BLUE("B",
          false,
          0,
          R.color.lp_runway_slope_blue,
          0,
          0,
          R.string.lp_runway_slope_level_blue),

    RED("R",
         false,
         0,
         R.color.lp_runway_slope_red,
         0,
         0,
         R.string.lp_runway_slope_level_red),

    BLACK("N",
          false,
          0,
          R.color.lp_runway_slope_dark,
          0,
          0,
          R.string.lp_runway_slope_level_black),

    YELLOW("J",
           false,
           0,
           R.color.lp_runway_slope_yellow,
           0,
           0,
           R.string.lp_runway_slope_level_yellow),

    /**
     * EMPTY has the same European shape as the five levels above, with its own colour and label
     * and no drawables.
     */
    EMPTY("",
           false,
           0,
           R.color.lp_runway_slope_empty,
           0,
           0,
           R.string.lp_runway_slope_level_empty),

    /**
     * From here on isUs is true. Colours are shared by symbol family, not one per constant: both
     * green circle levels, for example, use lp_runway_slope_us_green.
     */
    US_GREEN_CIRCLE("GC",
                    true,
                    R.drawable.lp_runway_level_icon_green_circle,
                    R.color.lp_runway_slope_us_green,
                    R.drawable.lp_runway_level_line_green_circle,
                    R.drawable.lp_runway_level_border_green_circle,
                    R.string.lp_runway_slope_level_green_circle),

    US_DOUBLE_GREEN_CIRCLE("DGC",
                           true,
                           R.drawable.lp_runway_level_icon_double_green_circle,
                           R.color.lp_runway_slope_us_green,
                           R.drawable.lp_runway_level_line_double_green_circle,
                           R.drawable.lp_runway_level_border_double_green_circle,
                           R.string.lp_runway_slope_level_double_green_circle),

    /**
     * Combined symbols take the colour of the last symbol in the name. GREEN_CIRCLE_BLACK_DIAMOND
     * gets the US black colour while BLACK_DIAMOND_GREEN_CIRCLE gets the US green one. The same
     * holds for the blue square and black diamond pairs below, so swapping the order of a pair
     * changes its colour.
     */
    US_GREEN_CIRCLE_BLACK_DIAMOND("GCBD",
                                  true,
                                  R.drawable.lp_runway_level_icon_green_circle_black_diamond,
                                  R.color.lp_runway_slope_us_black,
                                  R.drawable.lp_runway_level_line_green_circle_black_diamond,
                                  R.drawable.lp_runway_level_border_green_circle_black_diamond,
                                  R.string.lp_runway_slope_level_green_circle_black_diamond),

    US_BLACK_DIAMOND_GREEN_CIRCLE("BDGC",
                                  true,
                                  R.drawable.lp_runway_level_icon_black_diamond_green_circle,
                                  R.color.lp_runway_slope_us_green,
                                  R.drawable.lp_runway_level_line_black_diamond_green_circle,
                                  R.drawable.lp_runway_level_border_black_diamond_green_circle,
                                  R.string.lp_runway_slope_level_black_diamond_green_circle),

    /**
     * Here the last symbol is the black square, so the colour is the US black one, as for the
     * black diamond combinations.
     */
    US_GREEN_CIRCLE_BLACK_SQUARE("GCBS",
                                 true,
                                 R.drawable.lp_runway_level_icon_green_circle_black_square,
                                 R.color.lp_runway_slope_us_black,
                                 R.drawable.lp_runway_level_line_green_circle_black_square,
                                 R.drawable.lp_runway_level_border_green_circle_black_square,
                                 R.string.lp_runway_slope_level_green_circle_black_square),

    US_BLUE_SQUARE("BS",
                   true,
                   R.drawable.lp_runway_level_icon_blue_square,
                   R.color.lp_runway_slope_us_blue,
                   R.drawable.lp_runway_level_line_blue_square,
                   R.drawable.lp_runway_level_border_blue_square,
                   R.string.lp_runway_slope_level_blue_square),

    US_DOUBLE_BLUE_SQUARE("DBS",
                          true,
                          R.drawable.lp_runway_level_icon_double_blue_square,
                          R.color.lp_runway_slope_us_blue,
                          R.drawable.lp_runway_level_line_double_blue_square,
                          R.drawable.lp_runway_level_border_double_blue_square,
                          R.string.lp_runway_slope_level_double_blue_square),

    US_BLACK_DIAMOND_BLUE_SQUARE("BDBS",
                                 true,
                                 R.drawable.lp_runway_level_icon_black_diamond_blue_square,
                                 R.color.lp_runway_slope_us_blue,
                                 R.drawable.lp_runway_level_line_black_diamond_blue_square,
                                 R.drawable.lp_runway_level_border_black_diamond_blue_square,
                                 R.string.lp_runway_slope_level_black_diamond_blue_square),

    US_BLUE_SQUARE_BLACK_DIAMOND("BSBD",
                                 true,
                                 R.drawable.lp_runway_level_icon_blue_square_black_diamond,
                                 R.color.lp_runway_slope_us_black,
                                 R.drawable.lp_runway_level_line_blue_square_black_diamond,
                                 R.drawable.lp_runway_level_border_blue_square_black_diamond,
                                 R.string.lp_runway_slope_level_blue_square_black_diamond),

    US_BLACK_DIAMOND("BD",
                     true,
                     R.drawable.lp_runway_level_icon_black_diamond,
                     R.color.lp_runway_slope_us_black,
                     R.drawable.lp_runway_level_line_black_diamond,
                     R.drawable.lp_runway_level_border_black_diamond,
                     R.string.lp_runway_slope_level_black_diamond),

    US_DOUBLE_BLACK_DIAMOND("DBD",
                            true,
                            R.drawable.lp_runway_level_icon_double_black_diamond,
                            R.color.lp_runway_slope_us_black,
                            R.drawable.lp_runway_level_line_double_black_diamond,
                            R.drawable.lp_runway_level_border_double_black_diamond,
                            R.string.lp_runway_slope_level_double_black_diamond),

    US_DOUBLE_BLACK_DIAMOND_EXTREM("DBDE",
                                   true,
                                   R.drawable.lp_runway_level_icon_double_black_diamond_extrem,
                                   R.color.lp_runway_slope_us_black,
                                   R.drawable.lp_runway_level_line_icon_double_black_diamond_extrem,
                                   R.drawable.lp_runway_level_border_double_black_diamond_extrem,
                                   R.string.lp_runway_slope_level_double_black_diamond_extrem),

    /**
     * This one uses a separate US red colour rather than any of the green, blue or black family
     * colours.
     */
    US_RED_SQUARE("RS",
                  true,
                  R.drawable.lp_runway_level_icon_red_square,
                  R.color.lp_runway_slope_us_red,
                  R.drawable.lp_runway_level_line_red_square,
                  R.drawable.lp_runway_level_border_red_square,
                  R.string.lp_runway_slope_level_red_square),

    /**
     * The terrain park has a colour of its own instead of a symbol family colour.
     */
    US_TERRAIN_PARK("TP",
                    true,
                    R.drawable.lp_runway_level_icon_terrain_park,
                    R.color.lp_runway_slope_us_terrain_park,
                    R.drawable.lp_runway_level_line_terrain_park,
                    R.drawable.lp_runway_level_border_terrain_park,
                    R.string.lp_runway_slope_level_terrain_park),

    /**
     * This is the one American level with 0 for both line and border drawables, so isUs being true
     * does not guarantee those drawables exist.
     */
    US_ADVENTURE_ZONE("AZ",
                    true,
                    R.drawable.lp_runway_level_icon_adventure_zone,
                    R.color.lp_runway_slope_us_adventure_zone,
                    0,
                    0,
                    R.string.lp_runway_slope_level_adventure_zone);

    /**
     * No two keys are the same, but many share prefixes (B with BS, BD, BDGC, BDBS, BSBD; BD with
     * BDGC, BDBS), so a key must be matched whole to reach the right level.
     */
    private final String key;
    private final boolean isUs;
    private final int iconRes;
    private final int colorRes;
    private final int lineRes;
    private final int borderRes;
    private final int labelRes;

    /**
     * The parameter us is stored as isUs and color as colorRes; the other values keep their names.
     */
    SlopeLevel(String key, boolean us, int iconRes, int color, int lineRes, int borderRes, int labelRes)
    {
        this.key = key;
        this.isUs = us;
        this.iconRes = iconRes;
        this.colorRes = color;
        this.lineRes = lineRes;
        this.borderRes = borderRes;
        this.labelRes = labelRes;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    /**
     * False for the six European levels and true for every constant from US_GREEN_CIRCLE onward.
     */
    public boolean isUs()
    {
        return isUs;
    }

    /**
     * Returns 0 for the six European levels and a drawable id for all American ones.
     */
    public int getIconRes()
    {
        return iconRes;
    }

    public int getColorRes()
    {
        return colorRes;
    }

    /**
     * Returns 0 for the six European levels and for US_ADVENTURE_ZONE.
     */
    public int getLineRes()
    {
        return lineRes;
    }

    /**
     * Returns 0 for the same seven levels as getLineRes.
     */
    public int getBorderRes()
    {
        return borderRes;
    }

    public int getLabelRes()
    {
        return labelRes;
    }
}
