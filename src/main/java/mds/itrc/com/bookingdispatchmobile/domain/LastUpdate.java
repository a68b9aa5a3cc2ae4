package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the last_update table; id 0 means no row was found.
 */
public class LastUpdate {
    private long id;
    /**
     * The stored text, unparsed, so its format is whatever the table holds.
     */
    private String dateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
