package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

/**
 * Class to manage The station selected in the application.
 */
public class StationHelper {

    /** Default id station for undefined case. */
    private static final int ID_STATION_FICTIVE = 131;

    /** The saved station. */
    private static Station mSavedStation;

    /** The station chosen by the user. */
    private static Station mChosenStation;

    /** Accessible globally - to allow other classes to know whether the user is selecting a station manually. */
    private static Boolean mIsChoosingStation = false;

    /**
     * Returns the default station.
     *
     * @param pContext app context
     * @return the default station
     */
    public static Station getDefaultStation(Context pContext) {
        // Can return null if the table has no row with this id, for example before the stations
        // have been loaded into the database.
        return TrackingDBHelper.getInstance(pContext).searchStationWithId(ID_STATION_FICTIVE);
    }

    /**
     * Returns the station at the given position.
     *
     * @param pContext context of the application
     * @param pLatitude position from latitude
     * @param pLongitude position from longitude
     * @return station object corresponding to the position
     */
    public static Station getCurrentStation(Context pContext, double pLatitude, double pLongitude) {
        // The location lookup returns null when no stored station matches the point, and only then
        // is the fallback used.
        Station station = TrackingDBHelper.getInstance(pContext).searchStationByLocation(pLatitude, pLongitude);
        if (station == null) {
            // if no station is found, return the default station
            return TrackingDBHelper.getInstance(pContext).searchStationWithId(ID_STATION_FICTIVE);
        }

        return station;
    }

    /**
     * Get the currently saved station, ie the one set by {@link #setSavedStation(Station)}.
     * @return the saved station
     */
    public static Station getSavedStation() {
        // Held in a static field only, so it is lost when the process restarts and is null until a
        // setter runs. Nothing here saves it to the database.
        return mSavedStation;
    }

    /**
     * Configures the currently saved station, ie the one returned by {@link #getSavedStation()}.
     * @param pSavedStation the station to set as saved
     */
    public static void setSavedStation(final Station pSavedStation) {
        mSavedStation = pSavedStation;
    }

    /**
     * Get the chosen station, ie the one given by the user manually.
     * @return the chosen station
     */
    public static Station getChosenStation() {
        return mChosenStation;
    }

    /**
     * Configures the chosen station, ie the one returned by {@link #getChosenStation()}.
     * @param pChosenStation the chosen station
     */
    public static void setChosenStation(final Station pChosenStation) {
        mChosenStation = pChosenStation;
    }

    /**
     * Gets whether the user is choosing a station.
     * @return true, if the user is choosing a station, false otherwise
     */
    public static Boolean getIsChoosingStation() {
        // Boxed Boolean: passing null to the setter makes this return null, and unboxing it in a
        // condition would throw.
        return mIsChoosingStation;
    }

    /**
     * Configures whether the user is choosing a station.
     * @param pIsChoosingStation true, if the user is choosing a station, false otherwise
     */
    public static void setIsChoosingStation(final Boolean pIsChoosingStation) {
        mIsChoosingStation = pIsChoosingStation;
    }

    /**
     * Set timeStamp of the saved station.
     * 
     * @param pLastDate
     *            Date to save
     */
    public static void setTimestamp(final long pLastDate, Context pContext) {

        // Only the timestamp goes to persistent config; the saved station itself is kept in memory
        // only, so the two can diverge after a restart.
        ConfigHelper.getInstance(pContext).setTimestampForStation(pLastDate);
    }

    /**
     * Get timeStamp of the saved station.
     *
     * @return Date return saved date which correspond to the station
     */
    public static long getTimestamp(final Context pContext) {

        return ConfigHelper.getInstance(pContext).getTimestampForStation();
    }


}
