package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the route table.
 */
public class Route {
    private long id;
    /**
     * Route code such as "R01".
     */
    private String code;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
