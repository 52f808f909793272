package fr.zenberel.skiplus.modules.myfriends.core.model

/**
 * What the server answers on the friends: the user's friends and the code others add them with.
 */
class MyFriends(
    val friends: List<Friend> = emptyList(),
    val shareCode: String = ""
)
