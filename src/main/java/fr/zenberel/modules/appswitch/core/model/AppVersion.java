package fr.zenberel.modules.appswitch.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

/**
 * An app of the directory: where it is, the Android package that opens it, and whether it is
 * listed only when searched for.
 */
public class AppVersion implements CollectionUtils.Place {

    private int id;
    private String name;
    private double latitude;
    private double longitude;
    private String androidPackageName;
    private boolean onlyVisibleInSearch;
    /**
     * Not serialized, and null until generateStandardName runs.
     */
    private transient String standardName;

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public boolean isOnlyVisibleInSearch() {
        return onlyVisibleInSearch;
    }

    /**
     * Keeps the name in the form searches compare (see StringUtils.standardize).
     */
    public void generateStandardName() {
        standardName = StringUtils.standardize(name);
    }

    /**
     * The apps whose standard name holds the standardized query.
     */
    public static Predicate<AppVersion> getSearchPredicate(final String standardizedQuery) {
        // Apps not yet standardized never match. The query must be standardized the same way, and
        // an empty query matches every standardized app.
        return app -> app != null && app.standardName != null && app.standardName.contains(standardizedQuery);
    }
}
