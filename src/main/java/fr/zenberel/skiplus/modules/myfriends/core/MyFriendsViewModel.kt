/*
 * Loads the friend list and share code from the repository, tracks the user's own position through
 * the fused location client, and follows a location-sharing service through a binding. Repository
 * answers go into friendsState, and each new friend list is re-sorted onto the parsed runway maps
 * through the mapsState mediator. Each location fix goes into userLocationState and marks which
 * map contains the user. The init block starts tracking, loads data, builds the maps and binds the
 * service. onCleared cancels the scheduled reload, stops tracking and unbinds, so every request
 * made in init is released.
 */
package fr.zenberel.skiplus.modules.myfriends.core

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import fr.zenberel.components.runwaymap.MapData
import fr.zenberel.components.runwaymap.SlopeParser
import fr.zenberel.components.runwaymap.model.StationSlope
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.utils.LocationUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend
import fr.zenberel.skiplus.modules.myfriends.core.model.Map
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsRepository
import fr.zenberel.skiplus.modules.myfriends.core.services.ShareLocationService
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

internal class MyFriendsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MyFriendsRepository(application.applicationContext)
    private var locationCallback: LocationCallback? = null
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
    /**
     * Bound with flags 0, so the binding does not create the service; onServiceConnected only
     * fires while the service is running. That makes the connection a live signal for whether
     * sharing is active.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            locationSharingState.value = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            locationSharingState.value = false
            // Binding again after a disconnect lets a later start of the service be reported as
            // connected once more.
            bindShareLocationService()
        }
    }
    /**
     * A single list whose Map objects are mutated in place by both mediator sources and emitted
     * again as the same instance.
     */
    private var maps = arrayListOf<Map>()
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted by postponeReload so the friend list is fetched again when the server's validity
     * window ends.
     */
    private val reloadRunnable = Runnable {
        loadMyFriendData()
    }
    /**
     * Set in onCleared and checked in the success callback of loadMyFriendData, because an answer
     * can arrive after the ViewModel is cleared.
     */
    private var cleared = false

    sealed class State {
        object Loading : State()
        object Error : State()
        object Data : State()
    }

    sealed class ShareCodeState {
        object Refreshing : ShareCodeState()
        class Data(val shareCode: String) : ShareCodeState()
    }

    enum class Status {
        FRIEND_ADDED,
        ALREADY_FRIENDS_ERROR,
        UNKNOWN_CODE_ERROR,
        OWN_CODE_ERROR,
        UNKNOWN_ERROR,
    }

    val state = MutableLiveData<State>()
    val userLocationState = MutableLiveData<UserLocation>()
    val shareCodeState = MutableLiveData<ShareCodeState>()
    val friendsState = MutableLiveData<List<Friend>>()
    val locationSharingState = MutableLiveData<Boolean>()
    val mapsState = MediatorLiveData<List<Map>>()
    val selectedMapState = MutableLiveData<Map>()
    /**
     * Result of the last addFriend, removeFriend or updateShare call, for the UI to react to.
     */
    val status = MutableLiveData<Status>()

    init {
        Logger.info("init")
        state.value = State.Loading
        shareCodeState.value = ShareCodeState.Refreshing
        // friendsState starts as an empty list, so the mediator source added in loadMaps never
        // receives null from it.
        friendsState.value = emptyList()
        locationSharingState.value = false
        // Null means no map is selected yet.
        selectedMapState.value = null

        startUserTracking()
        loadMyFriendData()
        loadMaps(application)
        bindShareLocationService()
    }

    override fun onCleared() {
        Logger.info("onCleared")
        super.onCleared()
        // Cancels the pending reload, and an answer still on its way schedules none, so no reload
        // fires after the ViewModel is gone.
        cleared = true
        handler.removeCallbacks(reloadRunnable)
        stopUserTracking()
        unbindShareLocationService()
    }

    /**
     * On success the reload is scheduled at the validity end date. For example, if validity ends 5
     * minutes from now, the delay is 300000 ms. State moves to Data only once. Any failure sets
     * Error, even after data has been shown.
     */
    fun loadMyFriendData() {
        repository.getFriendsList({ myFriends, validityEndDate ->
            friendsState.value = myFriends.friends
            shareCodeState.value = ShareCodeState.Data(myFriends.shareCode)
            if (state.value !is State.Data) {
                state.value = State.Data
            }
            if (!cleared) postponeReload(validityEndDate.millis - DateTime.now().millis)
        }, {
            state.value = State.Error
        })
    }

    /**
     * Removing the pending runnable first keeps at most one reload queued.
     */
    private fun postponeReload(delay: Long) {
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, delay)
    }

    fun refreshShareCode() {
        // The code is captured before switching to Refreshing, since afterwards shareCodeState no
        // longer holds it.
        val currentCode = (shareCodeState.value as? ShareCodeState.Data)?.shareCode
            ?: "" // We had no code, store it for later
        shareCodeState.value = ShareCodeState.Refreshing

        // On success both the new code and the friend list returned with it are published.
        repository.refreshShareCode({ myFriends ->
            shareCodeState.value = ShareCodeState.Data(myFriends.shareCode)
            friendsState.value = myFriends.friends
        }, {
            // Not updated so we provide the original code again.
            shareCodeState.value = ShareCodeState.Data(currentCode)
        })
    }

    /**
     * Each outcome gets its own callback. Only the success callback updates the list; every other
     * callback only sets status.
     */
    fun addFriend(code: String) {
        repository.addFriend(code, {
            friendsState.value = it.friends
            status.value = Status.FRIEND_ADDED
        }, {
            // Friend already exists
            status.value = Status.ALREADY_FRIENDS_ERROR
        }, {
            // Code not associated to any user
            status.value = Status.UNKNOWN_CODE_ERROR
        }, {
            // The code entered is the user's own share code.
            status.value = Status.OWN_CODE_ERROR
        }, {
            status.value = Status.UNKNOWN_ERROR
        })
    }

    fun removeFriend(friend: Friend) {
        repository.removeFriend(friend.id, {
            friendsState.value = it.friends

        }, {// Cannot remove this friend
            status.value = Status.UNKNOWN_ERROR
        })
    }

    /**
     * On failure the unchanged list is emitted again, so observers redraw the toggle back to its
     * stored value.
     */
    fun updateShare(friend: Friend, shareWith: Boolean) {
        repository.updateShare(friend.id, shareWith, {
            friendsState.value = it.friends
        }, {
            //  Re-emit the current list
            friendsState.value = friendsState.value
            status.value = Status.UNKNOWN_ERROR
        })
    }

    fun bindShareLocationService() {
        val intent = Intent(getApplication(), ShareLocationService::class.java)
        getApplication<Application>().bindService(intent, connection, 0)
    }

    private fun unbindShareLocationService() {
        getApplication<Application>().unbindService(connection)
    }

    /**
     * Sets sharing state to true before the service confirms it. The end date is now plus the
     * given hours; for example, 3 hours from now when hours is 3.
     */
    fun startSharingLocation(hours: Int) {
        locationSharingState.value = true
        val intent = Intent(getApplication(), ShareLocationService::class.java)
        intent.putExtra(
            ShareLocationService.EXTRA_END_DATE,
            DateTime.now().plusHours(hours)
        )
        getApplication<Application>().startService(intent)
    }

    /**
     * Clears sharing state right away instead of waiting for onServiceDisconnected.
     */
    fun stopSharingLocation() {
        locationSharingState.value = false
        val intent = Intent(getApplication(), ShareLocationService::class.java)
        getApplication<Application>().stopService(intent)
    }

    private fun startUserTracking() {
        // Requests high-accuracy updates at most every 30 seconds, delivered only after a move of
        // at least 10 meters.
        val locationRequest = LocationRequest.create()
        locationRequest.interval = TimeUnit.SECONDS.toMillis(30)
        locationRequest.smallestDisplacement =
            10f // 30s and 10 meters
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // lastLocation can be null, in which case no update is emitted.
                locationResult.lastLocation?.let {
                    userLocationState.value =
                        UserLocation(it.latitude, it.longitude, it.altitude, DateTime(it.time))
                }
            }
        }
        // Callbacks run on the main looper, which is where LiveData.value may be set.
        fusedLocationClient.requestLocationUpdates(
            locationRequest, locationCallback!!,
            Looper.getMainLooper()
        )
    }

    private fun stopUserTracking() {
        // The null check and the reset make repeated stop calls harmless.
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            locationCallback = null
        }
    }

    fun selectMap(map: Map) {
        selectedMapState.value = map
    }

    private fun loadMaps(context: Context) {
        // A source becomes a map only if its data parses, it has a name and its slope data yields
        // a station with a location. Otherwise it is skipped.
        val mapSources = Config.getInstance().getSources(ModuleType.RUNWAY_MAP)
        for (source in mapSources) {
            val mapData = MapData.parse(source)
            val mapName = source.name

            mapData?.let {
                mapName?.let { name ->
                    // Add the map if slope can be parsed
                    val slopeParser = SlopeParser(mapData)
                    val station: StationSlope? = slopeParser.getStation(context)
                    if ((station?.hasLocation()) == true) {
                        maps.add(Map(name, mapData, station))
                    }
                }
            }
        }

        // Remove duplicates
        maps = ArrayList(
            maps
                .groupBy { it.data.id }
                .map { it.value.first() }
                .sortedBy { it.name }
        )

        // Fill friends for maps
        mapsState.value = maps
        // Every friend list clears the friends of all maps, then puts each friend with a location
        // on the closest map. Friends with no location, or not close enough to any map, appear on
        // none.
        mapsState.addSource(friendsState) { friends ->
            for (map in maps) {
                map.friends.clear()
            }

            for (friend in friends) {
                friend.location?.let {
                    val friendMap = findClosestMap(maps, it.latitude, it.longitude)
                    friendMap?.friends?.add(friend)
                }
            }

            mapsState.value = maps
        }

        // Fill user presence on maps
        mapsState.addSource(userLocationState) { location ->
            for (map in maps) {
                map.containsUser = false
            }

            val userMap = findClosestMap(maps, location.latitude, location.longitude)
            userMap?.containsUser = true
            mapsState.value = maps
        }
    }

    /**
     * Picks the map whose nearest slope point is closest, and only if it is below 300 as measured
     * by LocationUtils.distance. For example, with distances 120 and 80 the second map wins. With
     * 350 and 400 the result is null. The strict comparison keeps the earlier map on a tie.
     */
    private fun findClosestMap(maps: List<Map>, latitude: Double, longitude: Double): Map? {
        var bestMap: Map? = null
        var minDistance = 300f

        for (map in maps) {
            val closestPoint = map.stationSlope
                ?.getClosestPointFromLocation(latitude, longitude)
                ?.location

            if (closestPoint != null) {
                val distance = LocationUtils.distance(
                    latitude,
                    longitude,
                    closestPoint.lat,
                    closestPoint.lng
                )

                if (distance < minDistance) {
                    minDistance = distance
                    bestMap = map
                }
            }
        }
        return bestMap
    }
}
