package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the user_route table, the signed-in courier's route.
 */
public class UserRoute {
    private long id;
    private String username;
    private String routeCode;
    /**
     * courierId and userId are separate ids. The tests' courier is 21, the number sent with each
     * position.
     */
    private int courierId;
    private int userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public int getCourierId() {
        return courierId;
    }

    public void setCourierId(int courierId) {
        this.courierId = courierId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
