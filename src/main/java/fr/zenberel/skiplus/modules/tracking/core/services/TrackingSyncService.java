/*
 * Runs each start's upload on a background queue: onStartCommand hands its startId to upload and
 * returns at once. The upload first sends every unsent statistic of the current user, then every
 * unsent file of each day, and after each send it stores the sent flag through TrackingDBHelper.
 * An exception ends the whole pass and is logged, and items not yet flagged wait for a later
 * start. Temporary files are then erased, and the service stops itself for that start.
 */
package fr.zenberel.skiplus.modules.tracking.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the current user's days and track files the server does not have yet, then stops. An
 * upload under way goes on when the service is stopped.
 */
@EService
public class TrackingSyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        upload(startId);
        // After the process is killed, the system does not restart the service, so pending items
        // go out on the next explicit start.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the "skiplus_sync" serial queue, so a second start waits for the running upload
     * instead of sending the same items at the same time.
     */
    @Background(serial = "skiplus_sync")
    void upload(int startId) {
        User user = UserHelper.getCurrentUser(this);
        // With no current user, nothing is sent, but the service still reaches stopSelf.
        if (user != null) {
            TrackingRestService restService = new TrackingRestService(this);
            TrackingDBHelper db = TrackingDBHelper.getInstance(this);
            try {
                List<Statistic> days = db.getStatistics(user);
                for (Statistic statistic : days) {
                    if (!statistic.isSent()) {
                        restService.sendStatistic(user.getId(), statistic);
                        // The flag is set only once the send returns, so a statistic whose send
                        // throws stays unsent and is sent again on the next run.
                        statistic.setSent(true);
                        db.updateStatistic(statistic);
                    }
                }
                // Runs only after every statistic has been sent.
                for (Statistic statistic : days) {
                    // a copy: the lazy collection's cursor is closed before the uploads
                    for (TrackingFile file : new ArrayList<>(statistic.getTrackings())) {
                        if (!file.isSent()) {
                            restService.sendTrackingFile(user.getId(), file);
                            file.setSent(true);
                            db.updateTrackingFile(file);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warn("SkiPlus upload", e);
            }
            // Runs after a failed pass too, since the catch above swallows the exception.
            restService.eraseTmpFiles();
        }
        // stopSelf(startId) stops the service only when no later start has arrived, so a newer
        // request keeps it alive.
        stopSelf(startId);
    }
}
