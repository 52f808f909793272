/*
 * Sort order for friends: people with a known location come first, then names.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.adapter

import fr.zenberel.skiplus.modules.myfriends.core.model.Friend

import java.util.Comparator

internal object FriendsComparator : Comparator<Friend> {
    override fun compare(friend: Friend, other: Friend): Int {
        // Returns 1 when only the first lacks a location, so it sorts last; otherwise it compares
        // full names.
        return if (friend.location == null && other.location != null) 1
        else if (friend.location != null && other.location == null) -1
        else friend.fullName.compareTo(other.fullName)
    }
}
