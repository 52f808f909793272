package fr.zenberel.modules.login.core.model;

/**
 * The signed-in person: the sign-in provider's id for them, their name and e-mail.
 */
public class Profile {

    private String id;
    private String firstname;
    private String lastname;
    private String email;

    public Profile() {
    }

    /**
     * Only the id is set here. Names and e-mail stay null, and e-mail is the only field with a
     * setter.
     */
    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
