package fr.zenberel.skiplus.modules.myfriends.core.model

import java.io.Serializable

/**
 * A SkiPlus friend. location is their last shared position, null unless they share it with the
 * user; sharing tells whether the user shares their own position with them.
 */
data class Friend(
    val id: Int = 0,
    val firstname: String = "",
    val lastname: String = "",
    val sharing: Boolean = false,
    val location: UserLocation? = null
) : Serializable {

    /**
     * Trimmed, so a missing first or last name leaves no stray space.
     */
    val fullName: String
        get() = "$firstname $lastname".trim()

    /**
     * An empty name adds no letter, so this holds zero to two characters.
     */
    val initials: String
        get() = "${firstname.take(1)}${lastname.take(1)}".uppercase()

    /**
     * The first name and the last name's initial, as in "Lea D.".
     */
    val mediumName: String
        get() = if (lastname.isEmpty()) firstname else "$firstname ${lastname.take(1)}."
}
