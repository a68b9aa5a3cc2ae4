package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the booking table; the int flags mirror its tinyint(1) columns.
 */
public class Booking {
    /**
     * Row id in the booking table.
     */
    private int id;
    private String bookingNo;
    private String status;
    private String accountNo;
    private String accountName;
    private String destinationName;
    private String destinationCode;
    private String address;
    private String contactPerson;
    private String contactNo;
    private String description;
    private String instruction;
    /**
     * Pickup date and time stay the table's text; nothing here parses or checks them.
     */
    private String pickupDate;
    /**
     * This and the isUpdated, isAcknowledge and isClear flags hold 0 or 1, as a tinyint(1) column
     * does, rather than a boolean.
     */
    private int alreadyDispatch;
    private String remarks;
    private String time;
    private String newStatus;
    private int isUpdated;
    /**
     * A downloaded booking is stored with 1 here, as the Dashboard test checks.
     */
    private int isAcknowledge;
    /**
     * Route code such as "R01". Together with courierId, it selects the rows a courier downloaded
     * for a route.
     */
    private String bookingRoute;
    private int isClear;
    /**
     * Text, unlike Location, which holds its coordinates as doubles.
     */
    private String latitude;
    private String longitude;
    /**
     * Courier the row belongs to, for example 21 in the tests.
     */
    private int courierId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookingNo() {
        return bookingNo;
    }

    public void setBookingNo(String bookingNo) {
        this.bookingNo = bookingNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public void setAlreadyDispatch(int alreadyDispatch) {
        this.alreadyDispatch = alreadyDispatch;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(int isUpdated) {
        this.isUpdated = isUpdated;
    }

    public int getIsAcknowledge() {
        return isAcknowledge;
    }

    public void setIsAcknowledge(int isAcknowledge) {
        this.isAcknowledge = isAcknowledge;
    }

    public String getBookingRoute() {
        return bookingRoute;
    }

    public void setBookingRoute(String bookingRoute) {
        this.bookingRoute = bookingRoute;
    }

    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCourierId(int courierId) {
        this.courierId = courierId;
    }
}
