package fr.zenberel.skiplus.modules.myfriends.core.model

import org.joda.time.DateTime

import java.io.Serializable

/**
 * A position someone shared, and when. The defaults let the server's JSON be read into it.
 */
data class UserLocation(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val altitude: Double = 0.0,
    val date: DateTime? = null
) : Serializable
