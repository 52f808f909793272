/*
 * Maps numeric snow-quality ids to entries, each with a string resource for its label, except
 * NOT_DEFINED, whose text is 0.
 */
package fr.zenberel.modules.mountainweather.core.model

import fr.zenberel.modules.common.R

enum class SnowQuality(private val id : Int, val text: Int) {
    NOT_DEFINED(100, 0),
    FRESH(101, R.string.lp_common_snow_quality_fresh),
    SOFT(102, R.string.lp_common_snow_quality_soft),
    HARD(103, R.string.lp_common_snow_quality_hard),
    HUMID(104, R.string.lp_common_snow_quality_humid),
    SPRING(105, R.string.lp_common_snow_quality_spring);

    companion object {

        /**
         * Scans every entry in turn, so any unknown id, including 0, gives NOT_DEFINED instead of
         * throwing.
         */
        fun get(id : Int) : SnowQuality {
            for(item in SnowQuality.values()){
                if(item.id == id){
                    return item
                }
            }
            return SnowQuality.NOT_DEFINED
        }
    }
}
