/*
 * Common contract for avalanche risk scales, so a forecast can hold either the European or the USA
 * enum.
 */
package fr.zenberel.modules.mountainweather.core.model

import fr.zenberel.modules.common.utils.EnumFromWS

interface AvalancheRiskInterface : EnumFromWS {
    val level: Int
    val iconRes: Int
    val titleRes: Int
    val descriptionRes: Int
    val isLevelLimitReached: Boolean
}
