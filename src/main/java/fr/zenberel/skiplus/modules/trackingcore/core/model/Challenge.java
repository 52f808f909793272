package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A challenge of the zone: badges to win, and how many of them the user has won.
 */
@DatabaseTable
public class Challenge {

    /**
     * The id comes from the server and is not generated, so saving a challenge with the same id
     * replaces it.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField
    private int nbBadge;

    /**
     * Kept on the device: saveChallenge keeps it when the server's version of the challenge is
     * stored.
     */
    @DatabaseField
    private int nbBadgeWon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNbBadge() {
        return nbBadge;
    }

    public int getNbBadgeWon() {
        return nbBadgeWon;
    }

    public void setNbBadgeWon(int nbBadgeWon) {
        this.nbBadgeWon = nbBadgeWon;
    }
}
