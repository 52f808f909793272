/*
 * Maps numeric snow quality ids 100 to 111 to constants that each carry a label string id,
 * resolved by a linear search in get.
 */
package fr.zenberel.components.runwaymap.model;

import fr.zenberel.modules.common.R;

public enum SnowQuality
{
    /**
     * NOT_DEFINED has text 0, so there is no label string to show for it.
     */
    NOT_DEFINED(100,0),
    SOFT(101,R.string.lp_common_snow_quality_soft),
    HARD(102,R.string.lp_common_snow_quality_hard),
    LOW_SNOW(103,R.string.lp_common_snow_quality_low),
    CRUSTY(104,R.string.lp_common_snow_quality_crusty),
    BLOWN(105,R.string.lp_common_snow_quality_blown),
    SPRING(106,R.string.lp_common_snow_quality_spring),
    HUMID(107,R.string.lp_common_snow_quality_humid),
    DEGRADED(108,R.string.lp_common_snow_quality_degraded),
    BUMPY(109,R.string.lp_common_snow_quality_bumpy),
    POWDER(110,R.string.lp_common_snow_quality_powder),
    ARTIFICIAL(111,R.string.lp_common_snow_quality_artificial);

    private final int id;
    public final int text;
    private SnowQuality(int id, int text)
    {
        this.id = id;
        this.text = text;
    }

    /**
     * Scans values() in declaration order and returns the first id match. Any id outside 100–111,
     * such as 0 or 112, yields NOT_DEFINED, never null.
     */
    public static SnowQuality get(int snowQualityId)
    {
        for (SnowQuality snowQuality : SnowQuality.values())
        {
            if( snowQuality.id == snowQualityId )
                return snowQuality;
        }
        return NOT_DEFINED;
    }
}
