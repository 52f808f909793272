package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * Anything a module shows and can hand on to another module: a way, an article, a contact...
 */
public class BaseItem implements Serializable {

    /**
     * The content server's mapper reads fields directly, so each field's name is its JSON key.
     */
    protected long id;
    protected String name;
    protected String description;
    protected double latitude;
    protected double longitude;
    protected Address address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A zero coordinate is taken as unset.
     */
    public boolean hasPosition() {
        // Both must be non-zero, so a point on the equator or the prime meridian counts as having
        // no position.
        return latitude != 0 && longitude != 0;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * True when the name or the description holds the pattern, ignoring case and accents.
     */
    public boolean stringSearch(String pattern) {
        return StringUtils.containsIgnoreCaseAndAccents(name, pattern)
                || StringUtils.containsIgnoreCaseAndAccents(description, pattern);
    }

    public static class Address implements Serializable {
        private String street;
        private String zipCode;
        private String city;

        public boolean isFilled() {
            // A zip code alone does not count as filled.
            return StringUtils.hasLength(street) || StringUtils.hasLength(city);
        }

        /**
         * One line, such as "1 place du Village, 73000 Town", for a maps search.
         */
        public String toFormattedString() {
            StringBuilder builder = new StringBuilder();
            if (StringUtils.hasLength(street)) {
                builder.append(street);
            }
            // Missing parts become empty and trim drops the spare space: zip 73000 with no city
            // gives "73000".
            String town = ((zipCode == null ? "" : zipCode) + " " + (city == null ? "" : city)).trim();
            if (!town.isEmpty()) {
                // The comma appears only when both a street and a town are present.
                builder.append(builder.length() > 0 ? ", " : "").append(town);
            }
            return builder.toString();
        }
    }
}
