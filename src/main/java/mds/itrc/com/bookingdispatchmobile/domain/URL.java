package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the url table, the server's base URL.
 */
public class URL {
    private long id;
    /**
     * Full base URL ending in "/mds/", as the tests store it in row 1.
     */
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
