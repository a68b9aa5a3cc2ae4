package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the station table.
 */
public class Station {
    private long id;
    private String name;
    /**
     * Name and code are plain text; nothing here keeps either unique.
     */
    private String code;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
