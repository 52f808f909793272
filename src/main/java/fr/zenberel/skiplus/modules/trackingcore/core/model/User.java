package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A SkiPlus user stored in the database, with the statistics of their days.
 */
@DatabaseTable
public class User {

    /**
     * The id comes from the server and is not generated: set it before addUser, and creating a
     * second user with the same id fails.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String email;

    @DatabaseField
    private String providerUserId;

    @DatabaseField
    private String firstname;

    @DatabaseField
    private String lastname;

    @DatabaseField
    private String language;

    /**
     * Filled by the ORM on a user read from the database; adding to it stores the statistic.
     */
    @ForeignCollectionField
    private ForeignCollection<Statistic> statistics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProviderUserId(String providerUserId) {
        this.providerUserId = providerUserId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public ForeignCollection<Statistic> getStatistics() {
        return statistics;
    }
}
