/*
 * Wind directions keyed by short codes; each angle is the compass bearing plus 180, modulo 360, so
 * SOUTH_WEST gives 225+180-360 = 45.
 */
package fr.zenberel.modules.mountainweather.core.model

import fr.zenberel.modules.common.utils.EnumFromWS

enum class WindDirection( override val key : String, val angle: Int) : EnumFromWS {
    NORTH ("N", 180),
    SOUTH ("S", 0),
    EST ("E", 270),
    WEST ("O", 90),
    NORTH_EST("NE", 225),
    NORTH_WEST("NO", 135),
    SOUTH_EST("SE", 315),
    SOUTH_WEST("SO", 45);

    override fun toString(): String {
        return key
    }
}
