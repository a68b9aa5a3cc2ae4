package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the user table, the signed-in courier.
 */
public class User {
    private long id;
    private String username;
    private String password;
    /**
     * The pin is text, so leading zeros are kept.
     */
    private String pin;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
