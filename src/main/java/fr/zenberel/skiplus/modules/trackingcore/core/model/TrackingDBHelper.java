/*
 * Opens one SQLite database through ORMLite for the six entity classes in TABLES, with one DAO for
 * each, built when the helper is created. getInstance hands out a single helper per application
 * object. A change of version drops every table and creates it again. A station's shape is stored
 * as Location rows in insertion order, read back ordered by id, and tested with ray casting.
 * saveChallenge keeps the stored won count when a challenge is saved again.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SkiPlus database: users and the statistics and track files of their days, and the zone's
 * stations and challenges.
 */
public class TrackingDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "skiplus.db";
    /**
     * Raising this runs onUpgrade, which deletes every table along with its data.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * onCreate, onUpgrade and cleanTrackingData all work through this list, so a new entity class
     * must be added here to get a table.
     */
    private static final Class<?>[] TABLES = {User.class, Statistic.class, TrackingFile.class, Challenge.class,
            Station.class, Location.class};

    private static TrackingDBHelper instance;

    private final Context context;
    private final RuntimeExceptionDao<User, Integer> users;
    private final RuntimeExceptionDao<Statistic, Integer> statistics;
    private final RuntimeExceptionDao<TrackingFile, Integer> trackingFiles;
    private final RuntimeExceptionDao<Challenge, Integer> challenges;
    private final RuntimeExceptionDao<Station, Integer> stations;
    private final RuntimeExceptionDao<Location, Integer> locations;

    private TrackingDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // RuntimeExceptionDao rethrows the ORM's SQLException unchecked, which is why the query
        // methods below declare no exceptions.
        users = getRuntimeExceptionDao(User.class);
        statistics = getRuntimeExceptionDao(Statistic.class);
        trackingFiles = getRuntimeExceptionDao(TrackingFile.class);
        challenges = getRuntimeExceptionDao(Challenge.class);
        stations = getRuntimeExceptionDao(Station.class);
        locations = getRuntimeExceptionDao(Location.class);
    }

    /**
     * One helper per application (a new application, as in tests, gets its own).
     */
    public static synchronized TrackingDBHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Identity comparison, so a different application object gets a fresh helper.
        if (instance == null || instance.context != application) {
            instance = new TrackingDBHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown unchecked because the overridden method cannot declare SQLException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors set to true, a table that does not exist yet does not stop the
                // loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public User searchUserWithId(int id) {
        return users.queryForId(id);
    }

    public void addUser(User user) {
        users.create(user);
    }

    public Station getStationWithId(int id) {
        return searchStationWithId(id);
    }

    public Station searchStationWithId(int id) {
        return stations.queryForId(id);
    }

    public List<Station> getStations() {
        return stations.queryForAll();
    }

    /**
     * Stores the station and replaces its shape (corners as latitude, longitude pairs).
     */
    public void saveStation(Station station, List<double[]> shape) {
        // The station's row is written first, then its corners are replaced.
        stations.createOrUpdate(station);
        try {
            DeleteBuilder<Location, Integer> delete = locations.deleteBuilder();
            // Deletes every old corner of this station, so the new shape replaces the old one
            // instead of adding to it.
            delete.where().eq(Location.STATION, new SelectArg(station.getId()));
            delete.delete();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        for (double[] corner : shape) {
            // Reads corner[0] as latitude and corner[1] as longitude. The corners are inserted in
            // list order, which the read back by id relies on.
            locations.create(new Location(station, corner[0], corner[1]));
        }
    }

    /**
     * The station whose shape holds the point, or null.
     */
    public Station searchStationByLocation(double latitude, double longitude) {
        // Runs one corner query per station. When shapes overlap, the first station in queryForAll
        // order wins.
        for (Station station : stations.queryForAll()) {
            List<Location> shape;
            try {
                shape = locations.queryBuilder().orderBy("id", true)
                        .where().eq(Location.STATION, new SelectArg(station.getId())).query();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            // An empty shape never contains the point, because contains runs no loop and returns
            // false.
            if (contains(shape, latitude, longitude)) {
                return station;
            }
        }
        return null;
    }

    /**
     * Ray casting: the point is inside when a ray from it crosses the outline an odd number of times.
     */
    private static boolean contains(List<Location> shape, double latitude, double longitude) {
        boolean inside = false;
        // j starts at the last corner, so the first edge joins the last corner to the first and
        // closes the outline. j = i++ then makes j trail i by one.
        for (int i = 0, j = shape.size() - 1; i < shape.size(); j = i++) {
            Location a = shape.get(i);
            Location b = shape.get(j);
            // An edge counts when one end lies strictly above the point's latitude and the other
            // does not, so the division never sees equal latitudes. The point must also lie west
            // of where the edge crosses that latitude. For corners (0,0), (0,10), (10,10), (10,0)
            // as (latitude, longitude), point (5,5) is crossed only by the edge (10,10)-(0,10) at
            // longitude 10, so it is inside. Point (5,15) has no edge to its east, so it is
            // outside.
            if ((a.getLatitude() > latitude) != (b.getLatitude() > latitude)
                    && longitude < (b.getLongitude() - a.getLongitude()) * (latitude - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The arguments come in the order day, month, year. When several rows match, the first one is
     * returned.
     */
    public Statistic searchStatisticWithIdUserAndDate(int userId, int day, int month, int year) {
        Map<String, Object> values = new HashMap<>();
        values.put(Statistic.USER, userId);
        values.put(Statistic.DAY, day);
        values.put(Statistic.MONTH, month);
        values.put(Statistic.YEAR, year);
        List<Statistic> found = statistics.queryForFieldValuesArgs(values);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The user's days, the latest first; none for no user.
     */
    public List<Statistic> getStatistics(User user) {
        if (user == null) {
            return new ArrayList<>();
        }
        List<Statistic> days = statistics.queryForFieldValuesArgs(Collections.singletonMap(Statistic.USER, user.getId()));
        // Sorted in memory by LocalDate, newest day first.
        Collections.sort(days, (a, b) -> b.getDate().compareTo(a.getDate()));
        return days;
    }

    public void addStatistic(Statistic statistic) {
        statistics.create(statistic);
    }

    public void updateStatistic(Statistic statistic) {
        statistics.update(statistic);
    }

    public void updateTrackingFile(TrackingFile file) {
        trackingFiles.update(file);
    }

    public List<Challenge> getChallenges() {
        return challenges.queryForAll();
    }

    /**
     * Stores the challenge, keeping the badges the user has won in it.
     */
    public void saveChallenge(Challenge challenge) {
        // A saved challenge keeps the stored won count in place of its own. A challenge not yet
        // stored keeps the value it came with.
        Challenge stored = challenges.queryForId(challenge.getId());
        if (stored != null) {
            challenge.setNbBadgeWon(stored.getNbBadgeWon());
        }
        challenges.createOrUpdate(challenge);
    }

    public void setBadgesWon(int challengeId, int won) {
        Challenge challenge = challenges.queryForId(challengeId);
        // An unknown challenge id changes nothing.
        if (challenge != null) {
            challenge.setNbBadgeWon(won);
            challenges.update(challenge);
        }
    }

    /**
     * Empties every table: users, their days and files, and the synced stations and challenges.
     */
    public void cleanTrackingData() {
        try {
            for (Class<?> table : TABLES) {
                // Deletes rows and keeps the tables.
                TableUtils.clearTable(getConnectionSource(), table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
