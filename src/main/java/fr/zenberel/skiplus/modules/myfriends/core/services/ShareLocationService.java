/*
 * A started foreground service that posts each position fix to the server through
 * MyFriendsRepository until an end date. onStartCommand shows the notification, reschedules the
 * stop runnable on the main handler for the end date, and asks LocationManagerInstance for updates
 * on the first start only. onLocationChanged turns each fix into a UserLocation and sends it. The
 * stop runnable, a failed location connection or an outside stop ends the service, and onDestroy
 * cancels the pending stop and the updates.
 */
package fr.zenberel.skiplus.modules.myfriends.core.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.skiplus.modules.myfriends.R;
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation;
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsRepository;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Posts the user's position for their friends until the end date it is started with
 * (EXTRA_END_DATE, a DateTime), then stops. Bound without creating it, it tells whether it runs.
 */
public class ShareLocationService extends Service implements LocationListener, LocationManagerInstance.OnConnectionListener {

    public static final String EXTRA_END_DATE = "EXTRA_END_DATE";
    /**
     * TrackingService's notification is 1.
     */
    private static final int ID_NOTIFICATION = 2;

    LocationManagerInstance locationManager;
    private MyFriendsRepository repository;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = this::stopSelf;
    private final IBinder binder = new Binder();
    /**
     * Set on the first start so later starts, which only move the end date, do not register a
     * second location request.
     */
    private boolean requested;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = new LocationManagerInstance(this);
        repository = new MyFriendsRepository(this);
    }

    /**
     * A new start only moves the end date.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callers must put EXTRA_END_DATE in the intent; the date feeds both the notification text
        // and the stop delay.
        DateTime endDate = (DateTime) intent.getSerializableExtra(EXTRA_END_DATE);
        // The title names the end time in the device's time format; reusing the same notification
        // id on each start replaces the previous text.
        startForeground(ID_NOTIFICATION, new NotificationCompat.Builder(this, "FOREGROUND_CHANNEL_ID")
                .setContentTitle(getString(R.string.lp_sp_myfriends_sharing_notification,
                        DateFormat.getTimeFormat(this).format(endDate.toDate())))
                .setSmallIcon(R.drawable.notification_ski_plus)
                .build());
        handler.removeCallbacks(stop);
        // Removing first leaves a single pending stop. The delay is the time left: an end date one
        // hour ahead gives 3,600,000 ms, while an end date already past gives a negative delay,
        // which the handler runs as soon as it can.
        handler.postDelayed(stop, endDate.getMillis() - System.currentTimeMillis());
        if (!requested) {
            requested = true;
            // Asks for high-accuracy fixes about every 30 seconds (30,000 ms), skipping those less
            // than 10 metres from the last one.
            LocationRequest request = LocationRequest.create()
                    .setInterval(TimeUnit.SECONDS.toMillis(30))
                    .setSmallestDisplacement(10)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationManager.requestLocationUpdates(request, this, this);
        }
        // The system does not recreate the service if it is killed, since a recreated service
        // would get no end date.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location.getTime is in epoch milliseconds, so the date sent is when the fix was taken,
        // not when it is posted.
        repository.sendLocation(new UserLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                new DateTime(location.getTime())));
    }

    @Override
    public void onConnected() {
    }

    /**
     * Without positions there is nothing to share.
     */
    @Override
    public void onConnectionFailed() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removing the pending stop keeps the handler from holding this destroyed service until
        // the end date.
        handler.removeCallbacks(stop);
        locationManager.removeLocationUpdates(this);
        super.onDestroy();
    }
}
