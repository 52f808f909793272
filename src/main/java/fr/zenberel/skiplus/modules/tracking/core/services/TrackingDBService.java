package fr.zenberel.skiplus.modules.tracking.core.services;

import android.content.Context;

import fr.zenberel.skiplus.modules.tracking.core.model.media.Media;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.rest.dto.StationDTO;
import fr.zenberel.skiplus.modules.tracking.core.rest.dto.StatisticDTO;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Brings the SkiPlus database up to date from the server.
 */
public class TrackingDBService {

    private final Context context;
    private final TrackingRestService restService;

    public TrackingDBService(Context context) {
        this.context = context.getApplicationContext();
        restService = new TrackingRestService(context);
    }

    /**
     * Syncs the user (the current one when null): the stations, challenges and badges changed
     * since the last sync, then the user's days and ski-pass media. A day recorded here and not
     * uploaded yet keeps its numbers. Waits for the server: call it off the main thread.
     */
    public void updateDatabase(User user) throws IOException, CGUNotAcceptedException {
        // With no user given and no current user, there is nothing to sync, so this returns
        // without error.
        if (user == null) {
            user = UserHelper.getCurrentUser(context);
            if (user == null) {
                return;
            }
        }
        TrackingDBHelper db = TrackingDBHelper.getInstance(context);
        ConfigHelper config = ConfigHelper.getInstance(context);
        // In seconds, like the timestamps sent to the server. It is taken before the calls, so
        // anything changed during this sync is fetched again next time.
        long now = System.currentTimeMillis() / 1000;
        // the user's data first: the server refuses it while the terms are not accepted
        List<StatisticDTO> days = restService.getStatistics(user.getId());
        Map<Integer, Integer> badges = restService.getBadges(user.getId(), config.getTimestampForBadge());
        List<Media> media = restService.getMedia(user.getId());

        // Each timestamp moves on only after its items are saved. If a call fails, the next sync
        // fetches the same changes again.
        for (StationDTO station : restService.getStations(config.getTimestampForStation())) {
            db.saveStation(station.toStation(), station.getShape());
        }
        config.setTimestampForStation(now);
        for (Challenge challenge : restService.getChallenges(config.getTimestampForChallenge())) {
            db.saveChallenge(challenge);
        }
        config.setTimestampForChallenge(now);
        // The badges were fetched before the stations. Their timestamp still moves to now, once
        // they are saved.
        for (Map.Entry<Integer, Integer> badge : badges.entrySet()) {
            db.setBadgesWon(badge.getKey(), badge.getValue());
        }
        config.setTimestampForBadge(now);

        // A day the database lacks is added. A day already sent takes the server's numbers. A day
        // not yet sent is left as it is, keeping its local numbers.
        for (StatisticDTO day : days) {
            Statistic statistic = db.searchStatisticWithIdUserAndDate(user.getId(), day.getDay(), day.getMonth(), day.getYear());
            if (statistic == null) {
                statistic = new Statistic();
                statistic.setUser(user);
                day.copyTo(statistic, db.getStationWithId(day.getStation()));
                db.addStatistic(statistic);
            } else if (statistic.isSent()) {
                day.copyTo(statistic, db.getStationWithId(day.getStation()));
                db.updateStatistic(statistic);
            }
        }
        // Replaces all stored media with the server's list, so media the server no longer returns
        // is forgotten.
        SkiPassManager.getInstance(context).setMedia(media);
    }
}
