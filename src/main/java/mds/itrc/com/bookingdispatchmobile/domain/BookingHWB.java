package mds.itrc.com.bookingdispatchmobile.domain;

/**
 * Plain holder for one row of the booking_hwb table, which links a booking to an HWB.
 */
public class BookingHWB {
    private int id;
    /**
     * bookingId holds a booking row's id, and hwbId holds an HWB row's id.
     */
    private int bookingId;
    private int hwbId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public int getHwbId() {
        return hwbId;
    }

    public void setHwbId(int hwbId) {
        this.hwbId = hwbId;
    }
}
