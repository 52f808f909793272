/*
 * A RecyclerView adapter over a sorted copy of the friends list: setFriends sorts with
 * FriendsComparator and replaces all items at once. Each row shows the initials, the full name and
 * how long ago the friend's position was shared, or that it is not visible. Switch and remove
 * actions go to the two lambdas given by the owner, each with the friend the row was last bound
 * to.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend

/**
 * The friends in FriendsComparator's order: who they are, when they were last seen, whether the
 * user shares their position with them, and removing them.
 */
internal class FriendsAdapter(
    private val onSharingChanged: (Friend, Boolean) -> Unit,
    private val onRemove: (Friend) -> Unit
) : ArrayListRecyclerAdapter<Friend, FriendsAdapter.ViewHolder>() {

    fun setFriends(friends: List<Friend>) {
        // sortedWith returns a new list, leaving the caller's list untouched.
        replaceAll(friends.sortedWith(FriendsComparator))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lp_sp_myfriends_item_friend, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val initials: TextView = view.findViewById(R.id.initials)
        private val name: TextView = view.findViewById(R.id.name)
        private val visibility: TextView = view.findViewById(R.id.visibility)
        private val sharing: CompoundButton = view.findViewById(R.id.lp_sp_myfriends_sharing)
        private val remove: View = view.findViewById(R.id.lp_sp_myfriends_remove)

        fun bind(friend: Friend) {
            val context = itemView.context
            initials.text = friend.initials
            name.text = friend.fullName
            // location is null for a friend who does not share with the user; its date may itself
            // be null and is passed to formatTimeAgo as is.
            visibility.text = friend.location?.let {
                context.getString(R.string.lp_sp_myfriends_visibility_info, DateUtils.formatTimeAgo(context, it.date))
            } ?: context.getString(R.string.lp_sp_myfriends_not_visible)
            // the listener is set after the state, so binding does not report a change
            sharing.setOnCheckedChangeListener(null)
            sharing.isChecked = friend.sharing
            sharing.setOnCheckedChangeListener { _, checked -> onSharingChanged(friend, checked) }
            // Setting the listeners again on each bind makes a recycled row act on the friend it
            // now shows, not the one it showed before.
            remove.setOnClickListener { onRemove(friend) }
        }
    }
}
