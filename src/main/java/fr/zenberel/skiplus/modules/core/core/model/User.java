/*
 * A read-only account record from the server's login answer: the fields are private and have
 * getters but no setters, so nothing in this class's code changes them after an instance exists.
 */
package fr.zenberel.skiplus.modules.core.core.model;

/**
 * The SkiPlus account the server signs the profile in to.
 */
public class User {

    private int id;
    private String email;
    private String providerUserId;
    private String firstname;
    private String name;
    private String lang;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getProviderUserId() {
        return providerUserId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getName() {
        return name;
    }

    public String getLang() {
        return lang;
    }
}
