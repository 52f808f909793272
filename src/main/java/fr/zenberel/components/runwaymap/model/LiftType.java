/*
 * Lists the kinds a lift can have. Each constant ties a short text key to a drawable icon and a
 * string label from Android resources. getKey implements EnumFromWS, and Lift.setType passes
 * LiftType.values() with a key to EnumUtils.fromKey to pick a constant.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

public enum LiftType implements EnumFromWS
{
    /**
     * Each constant takes its key, icon drawable and label string, in that order. No two keys are
     * the same, so a key matches at most one constant.
     */
    ASCENSOR("ASC",
             R.drawable.lp_runway_lift_ascensor,
             R.string.lp_runway_lift_type_ascensor),

    FUNICULAIRE("FUNI",
                R.drawable.lp_runway_lift_funiculaire,
                R.string.lp_runway_lift_type_funiculaire),

    FUNITEL("FNT",
            R.drawable.lp_runway_lift_funitel,
            R.string.lp_runway_lift_type_funitel),

    ROLLING_CARPET("TR",
                   R.drawable.lp_runway_lift_rolling_carpet,
                   R.string.lp_runway_lift_type_rolling_carpet),

    TELEBENNE("TB",
              R.drawable.lp_runway_lift_telebenne,
              R.string.lp_runway_lift_type_telebenne),

    TELECABINE("TC",
               R.drawable.lp_runway_lift_telecabine,
               R.string.lp_runway_lift_type_telecabine),

    TELECORDE("TLC",
              R.drawable.lp_runway_lift_telecorde,
              R.string.lp_runway_lift_type_telecorde),

    TELEMIX("TMX",
            R.drawable.lp_runway_lift_telemix,
            R.string.lp_runway_lift_type_telemix),

    TELEPHERIQUE("TPH",
                 R.drawable.lp_runway_lift_telepherique,
                 R.string.lp_runway_lift_type_telepherique),

    TRAIN("TRAIN",
          R.drawable.lp_runway_lift_train,
          R.string.lp_runway_lift_type_train),

    /**
     * The keys TS, TSD and TSDB are prefixes of one another, so a lookup has to compare whole keys
     * to tell these three chair-lift constants apart.
     */
    TELESIEGE("TS",
              R.drawable.lp_runway_lift_telesiege,
              R.string.lp_runway_lift_type_telesiege),

    TELESIEGE_DEBRAYABLE("TSD",
                         R.drawable.lp_runway_lift_telesiege_debrayable,
                         R.string.lp_runway_lift_type_telesiege_debrayable),

    TELESIEGE_DEBRAYABLE_BULLE("TSDB",
                               R.drawable.lp_runway_lift_telesiege_debrayable_bulle,
                               R.string.lp_runway_lift_type_telesiege_debrayable_bulle),

    TELE_SKI("TK",
             R.drawable.lp_runway_lift_teleski,
             R.string.lp_runway_lift_type_teleski);

    /**
     * Fixed at construction. The two int fields are ids from the generated R class and only mean
     * something to Android resource lookups.
     */
    private final String key;
    private final int iconRes;
    private final int labelRes;

    LiftType(String key, int iconRes, int labelRes)
    {
        this.key = key;
        this.iconRes = iconRes;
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

    public int getLabelRes()
    {
        return labelRes;
    }
}
