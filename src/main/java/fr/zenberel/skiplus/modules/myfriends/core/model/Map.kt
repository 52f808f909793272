/*
 * Holds one named map, its map data, an optional station slope, the friends shown on it and
 * whether the user appears on it.
 */
package fr.zenberel.skiplus.modules.myfriends.core.model

import fr.zenberel.components.runwaymap.MapData
import fr.zenberel.components.runwaymap.model.StationSlope

import java.io.Serializable
import java.util.ArrayList

class Map(
    var name: String = "",
    var data: MapData,
    var stationSlope: StationSlope? = null,
    var friends: ArrayList<Friend> = arrayListOf(),
    var containsUser: Boolean = false
) : Serializable
