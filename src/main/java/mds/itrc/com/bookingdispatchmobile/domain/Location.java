package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the location table.
 */
public class Location {
    private int id;
    /**
     * Doubles, unlike Booking's text coordinates; the test's 14.5995 comes back equal with no
     * rounding.
     */
    private double latitude;
    private double longitude;
    private String deviceImei;
    private int courierId;
    /**
     * 1 once the server has taken the position. A row left at 0 stays pending and is sent with the
     * next upload.
     */
    private int locationIsCommitted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setCourierId(int courierId) {
        this.courierId = courierId;
    }

    public int getLocationIsCommitted() {
        return locationIsCommitted;
    }

    public void setLocationIsCommitted(int locationIsCommitted) {
        this.locationIsCommitted = locationIsCommitted;
    }
}
