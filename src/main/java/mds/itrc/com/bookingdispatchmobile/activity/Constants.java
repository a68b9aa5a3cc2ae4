/*
 * Holds process-wide shared state in public static fields that any class can read or overwrite:
 * the current booking and HWB records, related identifiers, and session details for the user and
 * device.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import mds.itrc.com.bookingdispatchmobile.domain.BookingHWB;
import mds.itrc.com.bookingdispatchmobile.domain.HWB;

/**
 * Being abstract, the class cannot be instantiated directly; it only groups the static fields.
 */
public abstract class Constants {
    public static BookingHWB BOOKING_HWB;
    public static HWB HWB;
    /**
     * Text fields start as empty strings, not null, so code can compare or concatenate them before
     * they are first assigned.
     */
    public static String PIN = "";
    public static String ITEM_PRODUCT = "";
    public static String ROUTE = "";
    public static String DESTINATION_STATION = "";
    public static String COURIER = "";
    public static String HWB_NO = "";
    public static String BOOKING_NO = "";
    /**
     * Until assigned, BOOKING_ID reads as 0 and the object fields read as null.
     */
    public static int BOOKING_ID;
    public static Booking BOOKING;
    public static String VERSION = "";
    public static String URLPATH = "";
    public static String USERNAME = "";
    public static String NAME = "";
    public static String USER_ID = "";
    public static String IMEI = "";

    /**
     * Unlike the text fields above, the coordinates start as null until a location is stored.
     */
    public static String LONGITUDE;
    public static String LATITUDE;
}
