package fr.zenberel.modules.mountainweather.core.model

/**
 * One titled text of the bulletin.
 */
data class RoadInfo(val label: String, val description: String)
