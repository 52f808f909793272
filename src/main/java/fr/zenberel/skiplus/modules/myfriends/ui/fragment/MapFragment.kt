/*
 * Shows the user and their friends as markers on a Google map, driven by the shared view model.
 * Once the view exists, the map is requested asynchronously. When it is ready, observers on the
 * user location and the friends list are attached. Location updates create or move a single user
 * marker, and each friends update rebuilds every friend marker. A click on a friend's marker
 * toggles the selected friend and redraws all friend icons. Each icon is made by inflating a
 * layout and drawing it into a bitmap.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.common.utils.MapUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend

open class MapFragment : AbstractModuleFragment(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener {

    /**
     * Taken from the parent fragment's scope, so this screen shares state with whatever else uses
     * that owner.
     */
    private lateinit var viewModel: MyFriendsViewModel

    /**
     * Assigned in onMapReady. The marker methods are only reached through observers registered
     * there.
     */
    private lateinit var map: GoogleMap
    /**
     * Null until the first location places the marker. Later locations only move it.
     */
    private var userMarker: Marker? = null

    /**
     * Pairs each drawn friend marker with its friend, so a click can be mapped back to the friend.
     * It is emptied and refilled on every friends update.
     */
    private val friendsMarkerWrapper = arrayListOf<MarkerWrapper>()
    /**
     * Kept across friends updates, so a rebuilt marker keeps its selected look. Friends are
     * matched with equals.
     */
    private var selectedFriend: Friend? = null

    class MarkerWrapper(val friend: Friend, val marker: Marker)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflateViewWithTheme(inflater, container, R.layout.lp_sp_myfriends_fragment_map)
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.lp_sp_myfriends_map_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // requireParentFragment throws if this fragment is not hosted inside another fragment.
        viewModel = ViewModelProvider(requireParentFragment()).get(MyFriendsViewModel::class.java)
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        // A new map (the view made again) gets its own user marker.
        userMarker = null
        map.uiSettings.isMapToolbarEnabled = false

        map.setOnMarkerClickListener(this)

        // Observing with the view lifecycle drops these observers when the view is destroyed, so a
        // recreated view does not get duplicate callbacks.
        viewModel.userLocationState.observe(viewLifecycleOwner) { userLocation ->
            showUserMarker(userLocation.latitude, userLocation.longitude)
        }
        viewModel.friendsState.observe(viewLifecycleOwner) { friends ->
            showFriendsMarkers(friends)
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // The user marker is never in this list. For it the method returns false, which leaves the
        // map's default click handling in place.
        val friendMarkerWrapper = friendsMarkerWrapper.find { it.marker == marker }
        friendMarkerWrapper?.let { wrapper ->
            // Clicking the selected friend again clears the selection
            selectedFriend = if (wrapper.friend != selectedFriend) wrapper.friend else null
            // Every icon is redrawn, because the old and the new selection both change. For
            // example, with A selected, a click on B redraws A as unselected and B as selected.
            friendsMarkerWrapper.forEach { markerWrapper ->
                markerWrapper.marker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        createFriendMarkerIcon(
                            markerWrapper.friend,
                            markerWrapper.friend == selectedFriend
                        )
                    )
                )
            }
            return true
        }
        return false
    }

    @SuppressLint("PotentialBehaviorOverride")
    open fun showUserMarker(latitude: Double, longitude: Double) {
        // Only the first fix adds the marker and zooms the camera to it. If addMarker returns
        // null, userMarker stays null and the next location tries again.
        if (userMarker == null) {
            LatLng(latitude, longitude).let { userPosition ->
                map.addMarker(
                    MarkerOptions().apply {
                        position(userPosition)
                        icon(BitmapDescriptorFactory.fromBitmap(createUserMarkerIcon()))
                    }
                )?.let {
                    userMarker = it
                    map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            userPosition,
                            MapUtils.DEFAULT_ZOOM_LEVEL
                        )
                    )
                }

            }
        } else {
            userMarker?.position = LatLng(latitude, longitude)
        }
    }

    open fun showFriendsMarkers(friends: List<Friend>) {
        // All old friend markers are removed before the new list is drawn, so friends who left the
        // list disappear from the map.
        friendsMarkerWrapper.forEach { it.marker.remove() }
        friendsMarkerWrapper.clear()

        // Friends without a location get no marker, so they cannot be clicked.
        friends.forEach { friend ->
            friend.location?.let { location ->
                map.addMarker(
                    MarkerOptions().apply {
                        position(
                            LatLng(
                                location.latitude,
                                location.longitude
                            )
                        )
                        icon(
                            BitmapDescriptorFactory.fromBitmap(
                                createFriendMarkerIcon(
                                    friend,
                                    selectedFriend == friend
                                )
                            )
                        )
                    }
                )?.let { marker ->
                    friendsMarkerWrapper.add(MarkerWrapper(friend, marker))
                }
            }
        }
    }

    open fun createUserMarkerIcon(): Bitmap {
        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With no parent the view is drawn off-screen, only to produce the bitmap.
        val markerView = inflater.inflate(R.layout.lp_sp_myfriends_view_user_marker, null)

        markerView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ARGB_8888 keeps an alpha channel, so transparent parts of the layout stay transparent on
        // the map.
        val markerBitmap = Bitmap.createBitmap(
            markerView.measuredWidth,
            markerView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(markerBitmap)
        // The view has to be laid out at its measured size before draw, or it would render with
        // zero bounds.
        markerView.layout(
            0,
            0,
            markerView.measuredWidth,
            markerView.measuredHeight
        )
        markerView.draw(canvas)

        return markerBitmap
    }

    open fun createFriendMarkerIcon(friend: Friend, isSelected: Boolean): Bitmap {
        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val markerView = inflater.inflate(R.layout.lp_sp_myfriends_view_friend_marker, null)

        val pointer = markerView.findViewById<AppCompatImageView>(R.id.pointer)
        val initials = markerView.findViewById<AppCompatTextView>(R.id.initials)
        val selectedView = markerView.findViewById<View>(R.id.selected)
        val nameTextView = markerView.findViewById<AppCompatTextView>(R.id.name)
        val visibilityTextView = markerView.findViewById<AppCompatTextView>(R.id.visibility)

        // The filter multiplies by white, which keeps the source, and then adds the theme's
        // primary color with clamping. A black pixel becomes exactly the primary color, and a
        // white pixel stays white.
        pointer.colorFilter = LightingColorFilter(
            Color.WHITE,
            ColorUtils.getColorFromAttr(markerView.context, R.attr.zenberel_color_primary)
        )
        initials.text = friend.initials
        nameTextView.text = friend.mediumName
        // Without a location, the visibility text keeps whatever the layout defines.
        friend.location?.let {
            visibilityTextView.text = markerView.context.getString(
                R.string.lp_sp_myfriends_visibility_info,
                DateUtils.formatTimeAgo(markerView.context, it.date)
            )
        }

        // INVISIBLE still reserves the view's space, so selected and unselected icons have the
        // same size and anchor.
        selectedView.visibility = if (!isSelected) View.INVISIBLE else View.VISIBLE

        // A spec of 0 means UNSPECIFIED, so the view measures at its natural content size.
        markerView.measure(0, 0);
        val markerBitmap = Bitmap.createBitmap(
            markerView.measuredWidth,
            markerView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(markerBitmap)
        markerView.layout(
            0,
            0,
            markerView.measuredWidth,
            markerView.measuredHeight
        )
        markerView.draw(canvas)

        return markerBitmap
    }
}
