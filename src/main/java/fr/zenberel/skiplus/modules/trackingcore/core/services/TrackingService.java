/*
 * Runs a foreground Android service that records a ski session from location fixes and keeps
 * running totals for the day: distance, vertical drop, descents, top speed and top altitude. It
 * broadcasts those totals to the app under actions prefixed with the package name. onStartCommand
 * seeds the totals from today's stored Statistic and calls restartTracking, which shows the
 * notification and requests updates. Each accepted fix in onLocationChanged updates the totals,
 * appends a TrackingPosition and, at most every ten minutes, writes the track file and the day's
 * Statistic. pauseTracking stops updates and banks elapsed time, while stopTracking and onDestroy
 * write a final record and clear the totals; the static inProgress flag and instance are shared
 * with callers, and battery and power-save receivers force a record or end the session.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.trackingcore.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingPosition;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.sql.SQLException;

import org.joda.time.DateTime;

/**
 * a service that creates a tracking in the background
 */
public class TrackingService extends Service implements LocationListener, LocationManagerInstance.OnConnectionListener {

    /**
     * Extra on the start intent holding an Intent for a sync service, which is started after each
     * record and stopped when a session ends with data.
     */
    public static final String SYNC_SERVICE_EXTRA = "SYNC_SERVICE_EXTRA";

    private static final int ID_NOTIFICATION = 1;
    /**
     * The broadcast actions below are sent with the package name prepended and no separator, so
     * receivers must build the same concatenated string.
     */
    public static final String INTENT_TRACKING_STATUS_CHANGE = "INTENT_TRACKING_STATUS_CHANGE";
    public static final String INTENT_TRACKING_STATUS_RUNNING_EXTRA = "INTENT_TRACKING_STATUS_RUNNING_EXTRA";

    public static final String INTENT_TRACKING_DATA_CHANGE = "INTENT_TRACKING_DATA_CHANGE";
    public static final String INTENT_TRACKING_DATA_DOWN_EXTRA = "INTENT_TRACKING_DATA_DOWN_EXTRA";
    public static final String INTENT_TRACKING_DATA_SPEED_EXTRA = "INTENT_TRACKING_DATA_SPEED_EXTRA";
    public static final String INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA = "INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA";
    public static final String INTENT_TRACKING_DATA_ALTITUDE_EXTRA = "INTENT_TRACKING_DATA_ALTITUDE_EXTRA";
    public static final String INTENT_TRACKING_DATA_DISTANCE_EXTRA = "INTENT_TRACKING_DATA_DISTANCE_EXTRA";
    public static final String INTENT_TRACKING_DATA_MAX_SPEED_EXTRA = "INTENT_TRACKING_DATA_MAX_SPEED_EXTRA";
    public static final String INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA = "INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA";

    public static final String UPDATE_ALERT_INTENT = "UPDATE_ALERT_INTENT";
    public static final String UPDATE_ALERT_DESCRIPTION_EXTRA = "UPDATE_ALERT_DESCRIPTION_EXTRA";
    public static final String UPDATE_ALERT_TITLE_EXTRA = "UPDATE_ALERT_TITLE_EXTRA";
    public static final String UPDATE_ALERT_TYPE_EXTRA = "UPDATE_ALERT_TYPE_EXTRA";

    /**
     * Values for UPDATE_ALERT_TYPE_EXTRA; the battery path sends type 2.
     */
    public static final int UPDATE_ALERT_TYPE_EXTRA_GPS = 1;
    public static final int UPDATE_ALERT_TYPE_EXTRA_BATTERY = 2;

    /**
     * A fix is kept only if its altitude lies strictly between MIN_ALTITUDE and this value, and
     * its speed is below MAX_SPEED, about 41.67 m/s (150000 / 3600).
     */
    public static final float MAX_ALTITUDE = 4809f; // meters
    public static final float MAX_SPEED = 150 * 1000 / 3600f; // 150km/h to mt/s
    /**
     * About 13.89 m/s; a climbing fix faster than this is dropped after prevAlt has already been
     * raised.
     */
    public static final float MAX_UP_SPEED = 50 * 1000 / 3600f; // 50km/h to mt/s
    private static final double MIN_ALTITUDE = 0.0;
    /**
     * A fix needs a reported accuracy under 25 m, and fixes that report no accuracy are ignored.
     */
    private static final float DISTANCE_MAX_ACCURACY = 25.0f;
    /**
     * A descent opens or closes once altitude moves more than 60 m from the last peak or trough,
     * and during a descent drops are credited to heightDifference only in steps larger than 15 m.
     */
    private static final double MIN_METER_FOR_DOWN = 60.0;
    private static final double MIN_HEIGHT_DIFFERENCE = 15.0;

    /**
     * These values go into the location request: an update needs at least 10 m of movement, is
     * aimed at every 10 s, and comes no faster than every 1 s.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    public static final long FASTEST_INTERVAL = 1000; // ms
    public static final long UPDATE_INTERVAL = 10000; // ms
    /**
     * Compared with the raw level extra of the battery broadcast.
     */
    private static final int BATTERY_ALERT_PERCENTAGE = 10;
    /**
     * 600000 ms is the minimum gap between the periodic records made from onLocationChanged.
     */
    private static final long MIN_TIME_BW_RECORDING = 10 * DateUtils.MINUTE_IN_MILLIS;
    public static final String ACTION_STOP = "fr.zenberel.skiplus.modules.tracking.action.ACTION_STOP";
    public static final String ACTION_TOGGLE = "fr.zenberel.skiplus.modules.tracking.action.ACTION_TOGGLE";
    /**
     * Static, so it outlives a service instance within the process; setState is its only writer
     * here and broadcasts each change.
     */
    public static boolean inProgress = false;
    /**
     * Holds the most recently created service; it is set in onCreate and cleared only by
     * deleteInstance.
     */
    private static TrackingService instance;
    private Tracking tracking;
    private Location lastLocation;
    private LocationRequest locationRequest;


    LocationManagerInstance locationManager;
    private BatteryChangeReceiver batteryChangeReceiver;
    private LowEnergyReceiver lowEnergyReceiver;

    /**
     * Set by onConnected. Pause and stop remove location updates only when it is true; otherwise
     * they just disconnect the client.
     */
    private Boolean servicesAvailable = false;
    /**
     * Milliseconds of tracking banked for today. It is reloaded from the stored Statistic duration
     * and increased only by pauseTracking.
     */
    private long elapsedTimeToday;
    /**
     * Wall-clock ms of the last record. startDate marks the start of the current session and, in
     * seconds, also keys its TrackingFile.
     */
    private long lastRecordDate;
    private long startDate;

    // Extras
    private float distance = 0.f;
    private double heightDifference = 0.0;
    private float maxSpeed = 0.f;
    private int nbDown = 0;
    private double maxAltitude = 0.f;

    IBinder binder = new LocalBinder();

    private Intent dataChangeIntent;
    private Intent stateChangeIntent;

    /**
     * Descent detector state used by onLocationChanged: goDown is true while a descent is open,
     * minAlt is its lowest point, maxAlt is the peak since the last descent, and prevAlt is the
     * reference for the next height-difference step.
     */
    private boolean goDown = false;
    private double minAlt;
    private double prevAlt;
    private double maxAlt;
    /**
     * Station of the session, set by setStation or by the lookup in onLocationChanged, and saved
     * with a newly created Statistic.
     */
    private Station station = null;
    private User user = null;

    private Notification notification;

    /**
     * Both are read from the start intent's extras; activityToOpenIntent becomes the content
     * intent of the notifications.
     */
    private Intent activityToOpenIntent;
    private Intent syncServiceIntent;

    public static final String ACTIVITY_TO_OPEN_EXTRA = "ACTIVITY_TO_OPEN_EXTRA";

    public static TrackingService getInstance() {
        return instance;
    }

    public static void deleteInstance() {
        instance = null;
    }

    /**
     * Scans the system's running services for one whose class name equals the canonical name of
     * TrackingService_, not of this class.
     */
    public static boolean isTrackingServiceRunning(Context context) {
        Logger.debug("isTrackingServiceRunning()");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (TrackingService_.class.getCanonicalName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public long getElapsedTimeToday() {
        return elapsedTimeToday;
    }


    public long getStartDate() {
        return startDate;
    }

    /**
     * Rebroadcasts the current totals; before any fix, altitude and speed are sent as zero.
     */
    public void resendInfo() {
        sendGPSIntent(distance,
                lastLocation != null ? lastLocation.getAltitude() : 0.0f,
                lastLocation != null ? lastLocation.getSpeed() : 0.0f,
                nbDown,
                heightDifference, maxSpeed, maxAltitude);
    }

    public static boolean isTrackingInProgress() {
        return inProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate()");
        instance = this;
        // This runs before stateChangeIntent is built, so a stale static inProgress value is
        // cleared without any broadcast.
        setState(false);

        // One request object is built here and reused by every startTracking call.
        locationRequest = LocationRequest.create();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES);
        final String BROADCAST_ACTION = getPackageName();
        Logger.debug("TrackingService " + BROADCAST_ACTION);
        // The data and state intents are created once and reused, and sendGPSIntent and setState
        // overwrite their extras on each send.
        dataChangeIntent = new Intent(BROADCAST_ACTION + INTENT_TRACKING_DATA_CHANGE);
        stateChangeIntent = new Intent(BROADCAST_ACTION + INTENT_TRACKING_STATUS_CHANGE);

        // Receivers are registered once per service object and unregistered in onDestroy.
        if (batteryChangeReceiver == null) {
            batteryChangeReceiver = new BatteryChangeReceiver();
            registerReceiver(batteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        if (lowEnergyReceiver == null) {
            lowEnergyReceiver = new LowEnergyReceiver();
            registerReceiver(lowEnergyReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand()");
        super.onStartCommand(intent, flags, startId);

        // A sticky restart can deliver a null intent, in which case the stored intents are left as
        // they were.
        if (intent != null) {
            activityToOpenIntent = intent.getParcelableExtra(ACTIVITY_TO_OPEN_EXTRA);
            syncServiceIntent = intent.getParcelableExtra(SYNC_SERVICE_EXTRA);
        }

        // Totals are cleared and then reloaded from today's stored statistic, so a restart on the
        // same day keeps adding to the figures already saved for that day. A start while tracking
        // keeps the running totals.
        if (inProgress) {
            return Service.START_STICKY;
        }
        reset();
        User user = UserHelper.getCurrentUser(this);
        if (null != user) {
            DateTime d = new DateTime();

            // Today's Statistic is matched by user id and the local day, month and year.
            Statistic searchStat = TrackingDBHelper.getInstance(this).searchStatisticWithIdUserAndDate(user.getId(), d.getDayOfMonth(), d.getMonthOfYear(), d.getYear());
            if (null != searchStat) {
                heightDifference = searchStat.getDenivele();
                distance = searchStat.getDistance();
                maxSpeed = searchStat.getMaxSpeed();
                nbDown = searchStat.getNbDown();
                maxAltitude = searchStat.getMaxAltitude();
                heightDifference = searchStat.getDenivele();
                // The stored duration is in seconds and is converted to ms here.
                elapsedTimeToday = searchStat.getDuration() * 1000L;

                resendInfo();
            }
        }
        restartTracking();

        return Service.START_STICKY;
    }

    private Notification createNotificationForTrackingService() {
        // Use a remote views for more customization
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.sp_trackingcore_notification);
        // The chronometer counts from now, so it shows the time of this session rather than the
        // day's banked time.
        remoteViews.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime(), null, true);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "FOREGROUND_CHANNEL_ID");
        notificationBuilder.setContentTitle(
                getString(R.string.sp_trackingcore_in_progress))
                .setSmallIcon(R.drawable.notification_ski_plus)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews);

        if (activityToOpenIntent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the
            // extras of the same pending intent.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, activityToOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }


        return notificationBuilder.build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix that fails any of these bounds is ignored entirely and leaves every total
        // unchanged.
        if (location.hasAccuracy() && location.getAccuracy() < DISTANCE_MAX_ACCURACY &&
                location.getAltitude() > MIN_ALTITUDE && location.getAltitude() < MAX_ALTITUDE &&
                location.getSpeed() < MAX_SPEED) {
            // With no session object no tracking was started, so the fix is ignored.
            if (null == tracking) {
                return;
            }
            // In resort mode the configured station is reloaded from the database on every fix;
            // otherwise the station is looked up from coordinates only until one is found.
            if (!ClientConfig.getInstance().isNotResort()) {
                station = TrackingDBHelper.getInstance(this).getStationWithId(ClientConfig.getInstance().skiPlusResortId);
                if (null != station) {
                    tracking.setIdStation(station.getId());
                }
            } else {
                if (null == station) {
                    station = StationHelper.getCurrentStation(this, location.getLatitude(), location.getLongitude());
                    if (null != station) {
                        tracking.setIdStation(station.getId());
                    }
                }
            }
            // The first fix of a session only seeds lastLocation, because both descent detection
            // and distance need a previous fix.
            if (null != lastLocation) {
                // Calcul du dénivelé
                if (goDown) {
                    // Within a descent, drop is credited only in steps of more than 15 m below
                    // prevAlt. For example, prevAlt 1930 and a fix at 1910 adds 20 and moves
                    // prevAlt to 1910.
                    if (prevAlt > location.getAltitude()) {
                        if (prevAlt - location.getAltitude() > MIN_HEIGHT_DIFFERENCE) {
                            heightDifference += prevAlt - location.getAltitude();
                            prevAlt = location.getAltitude();
                        }
                    }
                    // Climbing more than 60 m above the trough closes the descent and makes this
                    // fix the new peak; otherwise a lower fix lowers the trough.
                    if (minAlt < location.getAltitude()) {
                        if ((location.getAltitude() - minAlt) > MIN_METER_FOR_DOWN) {
                            maxAlt = location.getAltitude();
                            prevAlt = location.getAltitude();
                            goDown = false;
                        }
                    } else
                        minAlt = location.getAltitude();
                } else {
                    // Outside a descent, prevAlt only follows rises. A rise faster than
                    // MAX_UP_SPEED returns early: prevAlt is already raised, but the fix adds no
                    // distance, no track point and no broadcast, and does not replace
                    // lastLocation.
                    if (location.getAltitude() > prevAlt) {
                        prevAlt = location.getAltitude();
                        if (location.getSpeed() > MAX_UP_SPEED)
                            return;
                    }
                    // A fall of more than 60 m below the peak opens a descent. With peak and
                    // prevAlt at 2000 and a fix at 1930, the drop is 70 > 60, so nbDown becomes 1,
                    // heightDifference grows by 70, and minAlt and prevAlt become 1930.
                    if (maxAlt > location.getAltitude()) {
                        if ((maxAlt - location.getAltitude()) > MIN_METER_FOR_DOWN) {
                            nbDown++;
                            minAlt = location.getAltitude();
                            heightDifference += prevAlt - location.getAltitude();
                            prevAlt = location.getAltitude();
                            goDown = true;
                        }
                    } else {
                        // maxAlt starts at Double.MIN_VALUE, the smallest positive double, so the
                        // first fix above zero becomes the peak.
                        maxAlt = location.getAltitude();
                    }
                }
            }

            // Calcul de la distance
            if (null != lastLocation) {
                // Distance is the sum, in metres, of the geodesic hops that
                // Location.distanceBetween computes between consecutive accepted fixes.
                float[] results = new float[1];

                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude(), results);
                distance += results[0];
            }

            // Calcul de l'altitude max
            if (location.getAltitude() > maxAltitude) {
                maxAltitude = location.getAltitude();
            }

            // Calcul de la vitesse
            if (location.getSpeed() > maxSpeed) {
                maxSpeed = location.getSpeed();
            }

            lastLocation = location;
            // lastLocation now equals location, so every field comes from this fix, and the time
            // is converted from ms to seconds.
            TrackingPosition position = new TrackingPosition(location.getLatitude(), lastLocation.getLongitude(),
                    lastLocation.getAltitude(), lastLocation.getSpeed(), lastLocation.getTime() / 1000);
            tracking.getTrack().add(position);

            sendGPSIntent(distance, location.getAltitude(), location.getSpeed(), nbDown, heightDifference, maxSpeed, maxAltitude);
            // lastRecordDate is set before recording, so a failing record still waits another ten
            // minutes; errors are only logged.
            if (System.currentTimeMillis() - lastRecordDate > MIN_TIME_BW_RECORDING) {
                try {
                    lastRecordDate = System.currentTimeMillis();
                    recordTracking();
                } catch (Throwable t) {
                    Logger.error("", t);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // stopTracking writes a final record if any totals exist, before the broadcast intents are
        // cleared.
        stopTracking();
        stopForeground(true);
        // With these intents null, later sendGPSIntent and setState calls send nothing.
        dataChangeIntent = null;
        stateChangeIntent = null;

        if (batteryChangeReceiver != null) {
            unregisterReceiver(batteryChangeReceiver);
            batteryChangeReceiver = null;
        }

        if (lowEnergyReceiver != null) {
            unregisterReceiver(lowEnergyReceiver);
            lowEnergyReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Sending alert
     *
     * @param title
     * @param description
     */
    private void sendAlertIntent(String title, String description, int type) {
        Logger.debug("sendAlertIntent()");
        final String BROADCAST_ACTION = getPackageName();
        // The action is the package name followed by UPDATE_ALERT_INTENT.
        final Intent alertIntent = new Intent(BROADCAST_ACTION + UPDATE_ALERT_INTENT);
        alertIntent.putExtra(UPDATE_ALERT_TITLE_EXTRA, title);
        alertIntent.putExtra(UPDATE_ALERT_DESCRIPTION_EXTRA, description);
        alertIntent.putExtra(UPDATE_ALERT_TYPE_EXTRA, type);

        sendBroadcast(alertIntent);
    }

    /**
     * Sending value updates
     *
     * @param distance
     * @param altitude
     * @param speed
     * @param nbDown
     * @param heightDifference
     * @param maxSpeed
     * @param maxAltitude
     */
    private void sendGPSIntent(float distance, double altitude, float speed, int nbDown, double heightDifference, float maxSpeed, double maxAltitude) {
        Logger.debug("sendGPSIntent()");
        // Nothing is sent before onCreate builds the intent or after onDestroy clears it.
        if (null != dataChangeIntent) {
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_DISTANCE_EXTRA, distance);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA, heightDifference);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_ALTITUDE_EXTRA, altitude);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_SPEED_EXTRA, speed);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_MAX_SPEED_EXTRA, maxSpeed);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_DOWN_EXTRA, nbDown);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA, maxAltitude);
            sendBroadcast(dataChangeIntent);
        }
    }

    /**
     * Each session gets a fresh Tracking and start time. Totals are not touched here, so a resumed
     * session keeps adding to them.
     */
    @SuppressLint("MissingPermission")
    private void startTracking() {
        Logger.debug("startTracking()");
        startDate = System.currentTimeMillis();
        lastRecordDate = startDate;
        // Clearing lastLocation keeps the distance from being bridged across a pause.
        lastLocation = null;
        tracking = new Tracking();
        Station station = StationHelper.getDefaultStation(this);
        // The station id is 0 when no default station exists; onLocationChanged may replace it.
        tracking.setIdStation(null != station ? station.getId() : 0);
        tracking.setTimestamp(startDate / 1000);
        setState(true);

        // locationManager must be set before a session starts, and this service passes itself as
        // both location listener and connection listener.
        locationManager.requestLocationUpdates(locationRequest, this, this);

        if (null != lastLocation) {
            sendGPSIntent(distance, lastLocation.getAltitude(), lastLocation.getSpeed(), nbDown, heightDifference, maxSpeed, maxAltitude);
            TrackingPosition position = new TrackingPosition(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    lastLocation.getAltitude(), lastLocation.getSpeed(), startDate / 1000);
            tracking.getTrack().add(position);
        } else {
            sendGPSIntent(distance, 0.0, 0.f, nbDown, heightDifference, maxSpeed, maxAltitude);
        }
    }

    /**
     * Banks this session's wall-clock time into elapsedTimeToday and leaves the foreground. It
     * keeps the totals and the Tracking object, so restartTracking can resume; nothing is recorded
     * here, so the totals stay only in memory until the next record.
     */
    public void pauseTracking() {
        setState(false);
        elapsedTimeToday += (System.currentTimeMillis() - startDate);
        if (servicesAvailable && locationManager != null) {
            locationManager.removeLocationUpdates(this);
            locationManager.disconnectLocationClient();
        } else if (locationManager != null) {
            locationManager.disconnectLocationClient();
        }

        notification = null;
        stopForeground(true);
    }


    /**
     * Public entry to stopTracking; it returns false when nothing was recorded.
     */
    public boolean endTracking() {
        return stopTracking();
    }

    /**
     * Acts only when no session is running, and puts the service in the foreground before updates
     * are requested.
     */
    public void restartTracking() {
        if (!inProgress) {
            notification = createNotificationForTrackingService();
            startForeground(ID_NOTIFICATION, notification);
            startTracking();
        }
    }

    /**
     * True once a pause has banked time or a stored Statistic with a duration has been loaded.
     */
    public boolean trackerAlreadyStartedToday() {
        return elapsedTimeToday > 0;
    }


    protected boolean stopTracking() {
        // Turn off the request flag
        setState(false);

        // Destroy the current location client
        if (servicesAvailable && locationManager != null) {
            locationManager.removeLocationUpdates(this);
            locationManager.disconnectLocationClient();
        } else if (locationManager != null) {
            locationManager.disconnectLocationClient();
        }

        // A session with no fix and all totals at zero is discarded without writing anything; the
        // return value tells the caller whether a record was made.
        if (heightDifference == 0 && distance == 0 && lastLocation == null && maxSpeed == 0 && nbDown == 0 && maxAltitude == 0) {
            reset();
            return false;
        }

        try {
            // recordTracking starts the sync service intent, which is then stopped here.
            // Exceptions are printed, and the totals are reset either way.
            recordTracking();
            if (syncServiceIntent != null) {
                stopService(syncServiceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        reset();
        return true;
    }

    /**
     * Clears every total and the descent detector, then broadcasts the zeros. minAlt starts at the
     * largest double, so any first descent reading is lower.
     */
    private void reset() {
        heightDifference = 0.f;
        distance = 0.f;
        lastLocation = null;
        maxSpeed = 0.f;
        nbDown = 0;
        maxAltitude = 0.f;
        elapsedTimeToday = 0;
        startDate = 0;
        lastRecordDate = 0;
        goDown = false;
        minAlt = Double.MAX_VALUE;
        maxAlt = Double.MIN_VALUE;
        prevAlt = 0.0;

        resendInfo();
    }



    /**
     * Writes the track file and the day's Statistic only when some total is non-zero or a fix
     * exists, then starts the sync service; failures propagate to the caller.
     */
    private void recordTracking() throws Exception {
        Logger.debug("recordTracking()");
        if (heightDifference != 0 || distance != 0 || lastLocation != null || maxSpeed != 0 || nbDown != 0 || maxAltitude != 0) {

            TrackingFileHelper.writeTrackingFile(this, tracking);
            saveStatistics();
            if (syncServiceIntent != null) {
                startService(syncServiceIntent);
            }
        }
    }

    /**
     * Stored totals are overwritten rather than added to, because onStartCommand seeded the
     * in-memory totals from this same Statistic.
     */
    public void saveStatistics() {
        Logger.debug("saveStatistics()");
        User user = UserHelper.getCurrentUser(this);
        if (null == user) {
            return;
        }
        DateTime d = new DateTime();
        Logger.debug("User :" + user.getFirstname() + " " + user.getLastname());
        Logger.debug("Statistics :" + user.getStatistics().toString());

        Statistic searchStat = TrackingDBHelper.getInstance(this).searchStatisticWithIdUserAndDate(user.getId(), d.getDayOfMonth(), d.getMonthOfYear(), d.getYear());

        // With no Statistic for today, a new one is filled in and added to the user's statistics
        // collection.
        if (null == searchStat) {
            Logger.debug("Create a new statistic for date:" + d.getDayOfMonth() + "/" + d.getMonthOfYear() + "/" + d.getYear());
            searchStat = new Statistic();
            searchStat.setUser(user);
            searchStat.setYear(d.getYear());
            searchStat.setMonth(d.getMonthOfYear());
            searchStat.setDay(d.getDayOfMonth());
            searchStat.setDenivele(heightDifference);
            searchStat.setDistance(distance);
            searchStat.setMaxAltitude(maxAltitude);
            searchStat.setSent(false);
            searchStat.setMaxSpeed(maxSpeed);
            searchStat.setNbDown(nbDown);
            searchStat.setDuration((int) (elapsedTimeToday / 1000));
            // Height points are whole hundreds of metres, so 1250.7 m gives 12, as in the update
            // branch below.
            searchStat.setPointsDenivele((int) (heightDifference / 100));
            if (null != station) {
                searchStat.setStation(station);
            } else {
                searchStat.setStation(StationHelper.getDefaultStation(this));
            }

            user.getStatistics().add(searchStat);
        } else {
            searchStat.setSent(false);
            searchStat.setDenivele(heightDifference);
            searchStat.setDistance(distance);
            searchStat.setPointsDenivele(((int) heightDifference) / 100);
            searchStat.setMaxAltitude(maxAltitude);
            searchStat.setMaxSpeed(maxSpeed);
            searchStat.setNbDown(nbDown);
            // The duration holds only the time summed by pauseTracking.
            searchStat.setDuration((int) (elapsedTimeToday / 1000));
            TrackingDBHelper.getInstance(this).updateStatistic(searchStat);
        }
        // The TrackingFile is keyed by the session start in seconds, so every record of the same
        // session refers to one entry.
        TrackingFile tf = new TrackingFile();
        tf.setDate(startDate / 1000);
        tf.setSent(false);
        tf.setAnalyzed(false);
        tf.setStatistic(searchStat);

        searchStat = TrackingDBHelper.getInstance(this).searchStatisticWithIdUserAndDate(user.getId(), d.getDayOfMonth(), d.getMonthOfYear(), d.getYear());

        if (null != searchStat) {
            // An entry with the same start time is marked unsent rather than added again;
            // otherwise the new entry is added.
            boolean updated = false;
            for (TrackingFile existingFile : searchStat.getTrackings()) {
                if (tf.getDate() == existingFile.getDate()) {
                    updated = true;
                    try {
                        existingFile.setSent(false);
                        searchStat.getTrackings().update(existingFile);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!updated) {
                searchStat.getTrackings().add(tf);
            }
            TrackingDBHelper.getInstance(this).updateStatistic(searchStat);
        }
    }

    /**
     * Records the current data, then broadcasts a battery alert; errors are printed.
     */
    @SuppressLint("NewApi")
    private void receiveBatteryAlert() {
        Logger.debug("receiveBatteryAlert()");
        try {
            recordTracking();
            sendAlertIntent(getString(R.string.sp_trackingcore_error_notification_title), getString(R.string.sp_trackingcore_error_notification_message), TrackingService.UPDATE_ALERT_TYPE_EXTRA_BATTERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class BatteryChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level extra is compared without the scale extra, and a missing level reads as
            // -1, which also triggers the alert. The battery broadcast repeats on each change, so
            // every one at or below 10 records again.
            int currentLevel = intent.getIntExtra("level", -1);
            if (currentLevel <= BATTERY_ALERT_PERCENTAGE) {
                receiveBatteryAlert();
            }
        }
    }

    public class LowEnergyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = powerManager != null && powerManager.isPowerSaveMode();
            // Only entering power-save mode during a session ends it. pauseTracking runs first so
            // this session's time is banked into the duration that endTracking saves.
            if (isPowerSaveMode && isTrackingInProgress()) {

                pauseTracking();
                endTracking();

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "FOREGROUND_CHANNEL_ID");
                notificationBuilder.setContentTitle(getString(R.string.sp_trackingcore_low_energy_notification_title))
                        .setContentText(getString(R.string.sp_trackingcore_low_energy_notification_message))
                        .setSmallIcon(R.drawable.notification_ski_plus)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.sp_trackingcore_low_energy_notification_message)))
                        .build();

                if (activityToOpenIntent != null) {
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(TrackingService.this, 0, activityToOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.notify(android.R.attr.id, notification);
            }
        }

    }

    /*
     * Create a binder that returns a service instance
     */
    public class LocalBinder extends Binder {
        /**
         * Bound clients in the same process get this service object directly.
         */
        public TrackingService getInstance() {
            return TrackingService.this;
        }
    }

    /**
     * Google Play Services
     */
    @Override
    public void onConnected() {
        Logger.debug("onConnected()");
        // Enables removeLocationUpdates in pauseTracking and stopTracking.
        servicesAvailable = true;
    }

    @Override
    public void onConnectionFailed() {
        // Only the state flag is cleared; the notification and the session object stay.
        setState(false);
        Logger.debug("onConnectionFailed");
    }

    private void setState(boolean value) {
        // Broadcasts only on an actual change, and only once stateChangeIntent exists.
        if (inProgress != value) {
            inProgress = value;
            if (null != stateChangeIntent) {
                stateChangeIntent.putExtra(INTENT_TRACKING_STATUS_RUNNING_EXTRA, value);
                sendBroadcast(stateChangeIntent);
            }
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * A station set here stops the per-fix coordinate lookup in non-resort mode and is saved with
     * a new Statistic.
     */
    public void setStation(Station station) {
        this.station = station;
    }
}
