/*
 * Drives the friends screen from MyFriendsViewModel's live data: observeViewModel binds each state
 * to the views, and user actions are passed back to the view model. The view model is made only
 * once the location permission has been answered, so no observer runs before then. Maps open as
 * child fragments on a back stack; showContent hides the main content while any map is stacked,
 * and back pops maps before the host handles it.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Map
import fr.zenberel.skiplus.modules.myfriends.ui.adapter.FriendsAdapter

/**
 * The user's SkiPlus friends: the share code others add them with, adding a friend by code, the
 * friends with their sharing switch, sharing the user's position for some hours, and the maps
 * that show where everyone is (opened over the list, closed with back).
 */
open class MyFriendsFragment : AbstractModuleFragment() {

    /**
     * Made in observeViewModel; isInitialized tells onRequestLocationPermissionResult whether this
     * is the first permission answer.
     */
    private lateinit var viewModel: MyFriendsViewModel
    private lateinit var stateDelegate: UIStateDelegate
    private lateinit var content: View
    private lateinit var shareCode: TextView
    private lateinit var shareButton: Button
    private lateinit var maps: ViewGroup
    /**
     * Built with the fragment but calls viewModel only when a row is used, and rows exist only
     * after friendsState, which comes from the view model, has filled the list.
     */
    private val adapter = FriendsAdapter(
        { friend, sharing -> viewModel.updateShare(friend, sharing) },
        { friend -> viewModel.removeFriend(friend) }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateViewWithTheme(inflater, container, R.layout.lp_sp_myfriends_fragment)
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.lp_sp_myfriends_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content = view.findViewById(R.id.lp_sp_myfriends_content)
        shareCode = view.findViewById(R.id.lp_sp_myfriends_share_code)
        shareButton = view.findViewById(R.id.lp_sp_myfriends_share)
        maps = view.findViewById(R.id.lp_sp_myfriends_maps)
        val list = view.findViewById<RecyclerView>(R.id.lp_sp_myfriends_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        stateDelegate = UIStateDelegate(view, R.id.lp_sp_myfriends_list)
        view.findViewById<View>(R.id.lp_sp_myfriends_refresh_code).setOnClickListener { viewModel.refreshShareCode() }
        view.findViewById<View>(R.id.lp_sp_myfriends_add).setOnClickListener { askCode() }
        view.findViewById<View>(R.id.lp_sp_myfriends_world_map).setOnClickListener { openMap(MapFragment_.builder().build()) }
        shareButton.setOnClickListener {
            // A null value before the first update counts as not sharing. Starting needs the
            // permission; if it has to be asked for now, the hours dialog opens from the
            // permission result instead.
            if (viewModel.locationSharingState.value == true) {
                viewModel.stopSharingLocation()
            } else if (requestLocationPermission()) {
                askSharingHours()
            }
        }
        // Hides the content when the restored child back stack already holds a map, and shows it
        // otherwise.
        showContent()
        // the view model follows the user's position from the start: it is made once the
        // permission is answered
        if (requestLocationPermission()) {
            observeViewModel()
        }
    }

    override fun onRequestLocationPermissionResult(granted: Boolean) {
        // The first answer, granted or not, creates the view model; later answers come from the
        // share button, and only a grant opens the hours choice.
        if (!::viewModel.isInitialized) {
            observeViewModel()
        } else if (granted) {
            askSharingHours()
        }
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(MyFriendsViewModel::class.java)
        // state and friendsState both feed showState, because what is shown depends on the load
        // state and on whether the list is empty.
        viewModel.state.observe(viewLifecycleOwner) { showState() }
        viewModel.friendsState.observe(viewLifecycleOwner) { friends ->
            adapter.setFriends(friends)
            showState()
        }
        viewModel.shareCodeState.observe(viewLifecycleOwner) { state ->
            shareCode.text = if (state is MyFriendsViewModel.ShareCodeState.Data) {
                getString(R.string.lp_sp_myfriends_share_code, state.shareCode)
            } else {
                getString(R.string.lp_sp_myfriends_share_code_refreshing)
            }
        }
        viewModel.locationSharingState.observe(viewLifecycleOwner) { sharing ->
            shareButton.setText(if (sharing) R.string.lp_sp_myfriends_share_stop else R.string.lp_sp_myfriends_share_start)
        }
        viewModel.mapsState.observe(viewLifecycleOwner) { showMaps(it) }
        viewModel.status.observe(viewLifecycleOwner) { status ->
            if (status != null) {
                // getValue throws for a status that has no entry in STATUS_MESSAGES, so any status
                // the view model can set needs a message.
                showToast(getString(STATUS_MESSAGES.getValue(status)), Toast.LENGTH_LONG)
                // shown once, not again when the view comes back
                viewModel.status.value = null
            }
        }
    }

    private fun showState() {
        when {
            // Loading and Error take precedence over the list; the item count is checked only once
            // neither applies, so an empty list still shows loading while a load runs.
            viewModel.state.value == MyFriendsViewModel.State.Loading -> stateDelegate.setState(UIStateDelegate.UIState.LOADING)
            viewModel.state.value == MyFriendsViewModel.State.Error -> stateDelegate.error()
            adapter.itemCount == 0 -> stateDelegate.setState(UIStateDelegate.UIState.EMPTY)
            else -> stateDelegate.setState(UIStateDelegate.UIState.DATA)
        }
    }

    /**
     * One button a resort map, telling whether the user and how many friends are on it.
     */
    private fun showMaps(mapList: List<Map>) {
        // Rebuilt from scratch on each update, so maps that are gone lose their buttons.
        maps.removeAllViews()
        for (map in mapList) {
            val button = layoutInflater.inflate(R.layout.lp_sp_myfriends_view_map_button, maps, false) as Button
            // The string is filled with the map name and the friend count, so a map with 3 friends
            // shows 3; a different string is used when the user is on that map.
            button.text = getString(
                if (map.containsUser) R.string.lp_sp_myfriends_map_with_user else R.string.lp_sp_myfriends_map,
                map.name, map.friends.size
            )
            button.setOnClickListener {
                // The map is selected in the view model before its fragment is opened.
                viewModel.selectMap(map)
                openMap(RunwayMapFragment())
            }
            maps.addView(button)
        }
    }

    private fun askCode() {
        val code = EditText(requireContext())
        code.setHint(R.string.lp_sp_myfriends_add_hint)
        // The code is trimmed before it is sent; an entry that is empty after trimming is still
        // sent.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.lp_sp_myfriends_add)
            .setView(code)
            .setPositiveButton(R.string.lp_sp_myfriends_add_button) { _, _ -> viewModel.addFriend(code.text.toString().trim()) }
            .setNegativeButton(R.string.lp_sp_myfriends_cancel, null)
            .show()
    }

    private fun askSharingHours() {
        // One label per entry of SHARING_HOURS, chosen by count (1 picks the singular form, 4 the
        // plural), and the tapped index reads the hours back from the same list.
        val labels = SHARING_HOURS.map { resources.getQuantityString(R.plurals.lp_sp_myfriends_share_hours, it, it) }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.lp_sp_myfriends_share_start)
            .setItems(labels.toTypedArray()) { _, which -> viewModel.startSharingLocation(SHARING_HOURS[which]) }
            .show()
    }

    private fun openMap(map: Fragment) {
        // Each map becomes a new back stack entry, so back steps through the opened maps one at a
        // time.
        childFragmentManager.beginTransaction()
            .replace(R.id.lp_sp_myfriends_map_container, map)
            .addToBackStack(null)
            .commit()
        // Runs the commit now so that backStackEntryCount already includes it when showContent
        // hides the list.
        childFragmentManager.executePendingTransactions()
        showContent()
    }

    /**
     * Back closes the map shown over the list first.
     */
    override fun onBackPressed(): Boolean {
        // popBackStackImmediate returns false when no map is stacked, and back is then left to the
        // host.
        if (!childFragmentManager.popBackStackImmediate()) {
            return false
        }
        showContent()
        return true
    }

    private fun showContent() {
        content.visibility = if (childFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
    }

    private companion object {
        /**
         * The hours offered for sharing, in dialog order.
         */
        val SHARING_HOURS = listOf(1, 2, 4, 8)
        val STATUS_MESSAGES = mapOf(
            MyFriendsViewModel.Status.FRIEND_ADDED to R.string.lp_sp_myfriends_friend_added,
            MyFriendsViewModel.Status.ALREADY_FRIENDS_ERROR to R.string.lp_sp_myfriends_already_friends,
            MyFriendsViewModel.Status.UNKNOWN_CODE_ERROR to R.string.lp_sp_myfriends_unknown_code,
            MyFriendsViewModel.Status.OWN_CODE_ERROR to R.string.lp_sp_myfriends_own_code,
            MyFriendsViewModel.Status.UNKNOWN_ERROR to R.string.lp_sp_myfriends_error
        )
    }
}
