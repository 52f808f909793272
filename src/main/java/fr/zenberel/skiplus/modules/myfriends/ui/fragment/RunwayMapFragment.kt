/*
 * Shows the slope map chosen in a view model shared with the parent fragment, and places the
 * user's and friends' markers on it. onViewCreated watches the selected map and loads it into the
 * map view, passing this fragment as its state listener. When the map reports DATA, onStateChange
 * redraws the slope ways, centres the view and starts observing the user location and the friend
 * list. Each marker is snapped to the nearest point of the slope network. The chosen friend is
 * held in selectedFriend and shown through MarkerWrapper, so the highlight survives each rebuild
 * of the friend markers.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import fr.zenberel.components.runwaymap.RunwayMapView_
import fr.zenberel.components.runwaymap.TileView
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend

class RunwayMapFragment : AbstractModuleFragment(), UIStateDelegate.OnStateChangeListener {

    /**
     * Assigned in onViewCreated; any use before that throws because it is lateinit.
     */
    private lateinit var mapView: RunwayMapView_
    private lateinit var viewModel: MyFriendsViewModel

    /**
     * Holds one wrapper per friend marker now on the map, so the next friends update can remove
     * exactly those views.
     */
    private val friendsMarkerWrappers = mutableListOf<MarkerWrapper>()
    private var userMarker: View? = null
    /**
     * Survives marker rebuilds and is matched with ==, so restoring the highlight depends on
     * Friend equality.
     */
    private var selectedFriend: Friend? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_sp_myfriends_fragment_runwaymap)
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        // Uses an empty map name until selectedMapState delivers a map.
        topBarConfig.title = getString(R.string.lp_sp_myfriends_runwaymap_title, "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById(R.id.map)

        // Scoped to the parent fragment, so every fragment that asks the same parent gets this
        // same instance and its state.
        viewModel = ViewModelProvider(requireParentFragment()).get(MyFriendsViewModel::class.java)

        viewModel.selectedMapState.observe(viewLifecycleOwner, Observer { map ->
            if (map != null) {
                topBarConfig.title = getString(R.string.lp_sp_myfriends_runwaymap_title, map.name)
                requestNavigationBarsUpdate()

                // Passing this fragment as the OnStateChangeListener lets onStateChange react as
                // the map loads.
                mapView.init(map.data, this)
            }
        })
    }

    override fun onStateChange(state: UIStateDelegate.UIState) {
        // State changes can arrive after the view is destroyed, when viewLifecycleOwner would
        // throw.
        if (view == null) return

        if (state == UIStateDelegate.UIState.DATA) {
            val slope = mapView.stationSlope
            // Ways are redrawn only when the slope has a positive wayWidth; otherwise the current
            // drawing is kept.
            if (slope != null && slope.wayWidth > 0) {
                mapView.tileView.clearWays()
                mapView.stationSlope?.wayRepresentations?.let { wayRepresentations ->
                    for (wayRepresentation in wayRepresentations) {
                        // A representation with no way for this map's id is skipped.
                        val way = wayRepresentation.getWay(mapView.mapData.id)
                        way?.let { mapView.tileView.addWay(it, true, false) }
                    }
                }

                mapView.tileView.setDrawWayLabel(true)
                mapView.tileView.sortSlopes()
            }

            mapView.animateToCenter()

            // Observers start only once the map holds data, so markers can be snapped to a loaded
            // slope network.
            viewModel.userLocationState.observe(viewLifecycleOwner, Observer { userLocation ->
                showUserMarker(userLocation.latitude, userLocation.longitude)
            })

            viewModel.friendsState.observe(viewLifecycleOwner, Observer { friends ->
                showFriendsMarkers(friends)
            })
        }
    }

    fun showUserMarker(latitude: Double, longitude: Double) {
        // Calls made before the map holds data are ignored.
        if (mapView.state != UIStateDelegate.UIState.DATA) return

        // Only one user marker exists at a time, so the old one is removed first.
        if (userMarker != null) {
            mapView.removeMarker(userMarker!!)
            userMarker = null
        }

        // The marker is snapped to the nearest point of the slope network
        val point = mapView.getClosestPointFromLocation(latitude, longitude)
        if (point != null && point.position != null) {
            userMarker = LayoutInflater.from(requireContext())
                .inflate(R.layout.lp_sp_myfriends_view_user_marker, mapView, false)
            mapView.tileView.addMarker(userMarker!!, point.position.x, point.position.y, -0.5f, -1f, TileView.MarkerType.OTHER)
        }

        // If no nearby point is found, the old marker is still gone, so the user marker
        // disappears.
        mapView.invalidate()
    }

    fun showFriendsMarkers(friends: List<Friend>) {
        // Each update rebuilds every friend marker rather than moving existing ones.
        for (friendMarkerWrapper in friendsMarkerWrappers) {
            mapView.removeMarker(friendMarkerWrapper.view)
        }
        friendsMarkerWrappers.clear()

        for (friend in friends) {
            // Friends without a location get no marker.
            val location = friend.location ?: continue

            val point = mapView.getClosestPointFromLocation(location.latitude, location.longitude)
            if (point != null && point.position != null) {
                val view = LayoutInflater.from(requireContext())
                    .inflate(R.layout.lp_sp_myfriends_view_friend_marker, mapView, false)

                // Restores the highlight for the friend chosen before this rebuild.
                val wrapper = MarkerWrapper(friend, view, friend == selectedFriend)
                view.setOnClickListener { onMarkerClicked(wrapper) }

                mapView.tileView.addMarker(view, point.position.x, point.position.y, -0.5f, -1f, TileView.MarkerType.OTHER)

                friendsMarkerWrappers.add(wrapper)
            }
        }

        mapView.tileView.invalidate()
    }

    fun onMarkerClicked(clickedMarkerWrapper: MarkerWrapper) {
        // Clicking the selected marker clears the selection; clicking another selects it. With A
        // selected, clicking B gives B; clicking B again gives null.
        selectedFriend = if (clickedMarkerWrapper.isSelected) null else clickedMarkerWrapper.friend

        for (markerWrapper in friendsMarkerWrappers) {
            markerWrapper.isSelected = markerWrapper.friend == selectedFriend
        }

        mapView.tileView.invalidate()
    }

    class MarkerWrapper(
        var friend: Friend,
        var view: View, isSelected: Boolean
    ) {
        /**
         * Each friend marker layout must contain all five ids, or findViewById returns null and
         * construction fails.
         */
        private val pointer: AppCompatImageView = view.findViewById(R.id.pointer)
        private val initialsView: AppCompatTextView = view.findViewById(R.id.initials)
        private val selectedView: View = view.findViewById(R.id.selected)
        private val nameView: AppCompatTextView = view.findViewById(R.id.name)
        private val visibilityView: AppCompatTextView = view.findViewById(R.id.visibility)

        /**
         * Selection lives only in the visibility of selectedView; there is no separate flag.
         */
        var isSelected: Boolean
            get() = selectedView.visibility == View.VISIBLE
            set(selected) {
                // INVISIBLE keeps the view's space, so selecting does not resize the marker.
                selectedView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            }

        init {
            // The filter multiplies by white, leaving colours unchanged, then adds the primary
            // colour with clamping; a black pointer becomes exactly the primary colour.
            pointer.setColorFilter(
                LightingColorFilter(
                    Color.WHITE,
                    ColorUtils.getColorFromAttr(view.context, R.attr.zenberel_color_primary)
                )
            )
            initialsView.text = friend.initials
            nameView.text = friend.mediumName
            val location = friend.location
            if (location != null) {
                // Without a location, the visibility text stays as the layout defines it.
                visibilityView.text =
                    view.context.getString(R.string.lp_sp_myfriends_visibility_info, DateUtils.formatTimeAgo(view.context, location.date))
            }
            // Runs after the views are found, since the setter writes to selectedView.
            this.isSelected = isSelected
        }
    }
}
