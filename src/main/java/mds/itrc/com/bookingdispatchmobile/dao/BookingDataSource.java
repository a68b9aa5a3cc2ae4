/*
 * Reads and writes three tables in the MySQLiteHelper database: booking, hwb, and booking_hwb,
 * whose rows link a booking id to an hwb id. open must be called before any other method, since
 * database is set only there. Each create method inserts a row, queries it back by the returned
 * row id and maps it with a cursorTo helper. The booking list queries filter on new_status,
 * is_updated, is_acknowledge, is_clear, booking_route and courier_id, and sort by booking_no
 * descending, then id ascending. Most update methods also stamp a time column with the current
 * HH:mm.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mds.itrc.com.bookingdispatchmobile.domain.Booking;
import mds.itrc.com.bookingdispatchmobile.domain.BookingHWB;
import mds.itrc.com.bookingdispatchmobile.domain.HWB;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class BookingDataSource {

  // Database fields
  private SQLiteDatabase database;
  /**
   * Owns the connection; database stays null until open runs.
   */
  private MySQLiteHelper dbHelper;

  // table Booking
  private String[] allColumns = { "id",
          "booking_no",
          "status",
          "account_no",
          "account_name",
          "destination_name",
          "destination_code",
          "address",
          "contact_person",
          "contact_no",
          "description",
          "instruction",
          "pickup_date",
          "already_dispatch",
          "remarks",
          "time",
          "new_status",
          "is_updated",
          "is_acknowledge",
          "booking_route",
          "is_clear",
          "latitude",
          "longitude",
          "courier_id"
  };

  // table booking_hwb
  private String[] bookingHWBallColumns = { "booking_hwb_id",
          "id",
          "hwb_id"
  };

  // table HWB
  private String[] hwbAllColumns = { "hwb_id",
          "hwb_no",
          "hwb_time",
          "destination_station",
          "item_product",
          "is_encode"
  };

  /**
   * Only builds the helper; nothing touches the database until open.
   */
  public BookingDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    // The helper may create or upgrade the database file here, and a failure is thrown as
    // SQLException.
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    // Closing the helper closes the handle held in database, so calls made after this need open
    // again.
    dbHelper.close();
  }

  /**
   * Returns the row as stored, read back through cursorToBooking. If insert fails it returns -1,
   * the follow-up query finds no row, and reading the empty cursor throws instead of returning
   * null.
   */
  public Booking createBooking(String bookingNo,
                               String bookingStatus,
                               String accountNo,
                               String accountName,
                               String destinationCode,
                               String destinationName,
                               String address,
                               String contactPerson,
                               String contactNo,
                               String description,
                               String instruction,
                               String pickupDate,
                               String bookingRouteCode,
                               int isAcknowledge,
                               int courierId) {
    ContentValues values = new ContentValues();

    values.put("booking_no", bookingNo);
    values.put("status", bookingStatus);
    values.put("account_no", accountNo);
    values.put("account_name", accountName);
    values.put("destination_code", destinationCode);
    values.put("destination_name", destinationName);
    values.put("address", address);
    values.put("contact_person", contactPerson);
    values.put("contact_no", contactNo);
    values.put("description", description);
    values.put("instruction", instruction);
    values.put("pickup_date", pickupDate);
    values.put("remarks", "");
    values.put("time", "");
    // An empty new_status is what the "without status" query selects, and a non-empty one is what
    // the "with status" queries select, so a new booking starts in the first group until
    // updateBooking sets a status.
    values.put("new_status", "");
    values.put("booking_route", bookingRouteCode);
    values.put("is_acknowledge", isAcknowledge);
    values.put("courier_id", courierId);

    // insert Booking
    long insertId = database.insert("booking", null, values);

    // select Booking
    Cursor cursor = database.query("booking", allColumns, "id = " + insertId, null, null, null, null);
    cursor.moveToFirst();
    Booking newBooking = cursorToBooking(cursor);
    cursor.close();

    return newBooking;
  }

//  update is_updated for all booking with new status
  public boolean updateIsUpdatedOfBookingsWithStatus(int isUpdatedStatus) {
    ContentValues dataToInsert = new ContentValues();
    dataToInsert.put("is_updated", isUpdatedStatus);

    String where = "new_status!=''";

    return database.update("booking", dataToInsert, where, null) > 0;
  }

  /**
   * The route code is bound as a parameter, while courierId is an int written into the SQL text.
   * Example: route "R1" and courier 7 give bookings with a status on R1 for courier 7, highest
   * booking_no first.
   */
  public List<Booking> getAllBookingWithStatus(String routeCode, int courierId) {
    List<Booking> bookings = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking where " +
            "new_status != '' and " +
            "booking_route == ? and " +
            "courier_id == " + courierId + " " +
            "order by " +
            "booking_no DESC, " +
            "id ASC", new String[]{String.valueOf(routeCode)});

    // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is skipped
    // and an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Booking booking = cursorToBooking(cursor);
      if(""+booking.getId()!=""){
        bookings.add(booking);
      }
      cursor.moveToNext();
    }

    cursor.close();

    return bookings;
  }

  /**
   * Covers all routes and couriers: rows that have a status but still have is_updated 0, the same
   * rows the update above would flag.
   */
  public List<Booking> getAllBookingWithStatusAndNotUpdated() {
    List<Booking> bookings = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking where " +
            "new_status != '' and " +
            "is_updated = "+0
            +" order by " +
            "booking_no DESC, " +
            "id ASC", null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Booking booking = cursorToBooking(cursor);
      if(""+booking.getId()!=""){
        bookings.add(booking);
      }
      cursor.moveToNext();
    }

    cursor.close();

    return bookings;
  }

  /**
   * Rows that have a status and already have is_updated 1, for one route and courier.
   */
  public List<Booking> getBookingsByRouteAndCourierIdWithStatusUpdated(String routeCode, int courierId) {
    List<Booking> bookings = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking where new_status != '' and is_updated = 1 and " +
            "booking_route == ? and " +
            "courier_id == " + courierId + " " +
            "order by " +
            "booking_no DESC, " +
            "id ASC", new String[]{String.valueOf(routeCode)});

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Booking booking = cursorToBooking(cursor);
      if(""+booking.getId()!=""){
        bookings.add(booking);
      }
      cursor.moveToNext();
    }

    cursor.close();

    return bookings;
  }

  /**
   * Acknowledged bookings (is_acknowledge 1) on this route and courier that have no new_status
   * yet.
   */
  public List<Booking> getAllBookingWithoutStatusAndRouteCodeAndCourierId(String routeCode, int courierId) {
    List<Booking> bookings = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking where " +
            "new_status == '' and " +
            "is_acknowledge = 1 and " +
            "booking_route == ? and " +
            "courier_id == " + courierId + " " +
            "order by " +
            "booking_no DESC, " +
            "id ASC", new String[]{String.valueOf(routeCode)});

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Booking booking = cursorToBooking(cursor);
      if(""+booking.getId()!=""){
        bookings.add(booking);
      }
      cursor.moveToNext();
    }

    cursor.close();

    return bookings;
  }

  /**
   * Every acknowledged booking, with no route or courier filter.
   */
  public List<Booking> getAllBookingWithAcknowledge() {
    List<Booking> bookings = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking " +
            "where " +
            "is_acknowledge = 1 " +
            "order by " +
            "booking_no DESC, id ASC", null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Booking booking = cursorToBooking(cursor);
      if(""+booking.getId()!=""){
        bookings.add(booking);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return bookings;
  }

  /**
   * Bookings still at is_acknowledge 0 for this route and courier; updateBookingAcknowledge with 1
   * moves a row out of this list.
   */
  public List<Booking> getAllBookingNotAcknowledge(String routeCode, int courierId) {
    List<Booking> bookings = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking " +
            "where " +
            "is_acknowledge = 0 " +
            " and booking_route == ? " +
            "and courier_id == " + courierId + " " +
            "order by " +
            "booking_no DESC, id ASC", new String[]{String.valueOf(routeCode)});
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Booking booking = cursorToBooking(cursor);
      if(""+booking.getId()!=""){
        bookings.add(booking);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return bookings;
  }

  // search booking with get(id)
  public Booking getBookingById(int server_booking_id) {
    // When no row matches, the caller gets this blank Booking, not null, unlike the booking-number
    // lookups below.
    Booking booking = new Booking();

    Cursor cursor = database.rawQuery("SELECT * FROM booking WHERE id =" + server_booking_id, null);
    cursor.moveToFirst();
    // The first moveToFirst has already placed the cursor, and this condition holds exactly when
    // the result has a row.
    if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
      booking = cursorToBooking(cursor);
    }
    cursor.close();
    return booking;
  }

  //  searching for booking with bookingNo
  public Booking getBookingByBookingNo(String bookingNo) {
    // Returns null when the number is unknown; if several rows share the number, the first row the
    // query yields is used.
    Booking booking = null;

    Cursor cursor = database.rawQuery("SELECT * FROM booking WHERE booking_no =?", new String[]{String.valueOf(bookingNo)});
    cursor.moveToFirst();
    if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
      booking = cursorToBooking(cursor);
    }
    cursor.close();

    return booking;
  }

  //  searching for booking with bookingNo and is_updated is 0
  public Booking getBookingByBookingNoAndNotUpdated(String bookingNo) {
    // Like the lookup above, but only rows still at is_updated 0 are returned, so a booking
    // already flagged by updateIsUpdatedOfBookingsWithStatus gives null.
    Booking booking = null;

    Cursor cursor = database.rawQuery("SELECT * FROM booking" +
            " WHERE booking_no =? and " +
            "is_updated = 0", new String[]{String.valueOf(bookingNo)});
    cursor.moveToFirst();
    if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
      booking = cursorToBooking(cursor);
    }
    cursor.close();

    return booking;
  }

  // get booking with route and courier
  public List<Booking> getBookingsByRouteAndCourierId(String routeCode, int courierId) {
      // Returns bookings with is_clear 0 on this route and courier, whatever their status or
      // acknowledgement; updateClearBooking with a non-zero value takes a row out.
      List<Booking> bookings = new ArrayList<>();

      Cursor cursor = database.rawQuery("SELECT * FROM booking " +
              "where " +
              "is_clear == 0 and " +
              "booking_route == ? and " +
              "courier_id == " + courierId + " " +
              "order by " +
              "booking_no DESC, " +
              "id ASC", new String[]{String.valueOf(routeCode)});

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
          Booking booking = cursorToBooking(cursor);
          if(""+booking.getId()!=""){
              bookings.add(booking);
          }
          cursor.moveToNext();
      }

      cursor.close();

      return bookings;
  }

  // update booking based on ID
  public long updateBooking(long server_booking_id, String remarks, String newStatus, String latitude, String longitude) {
    // Sets status, remarks and coordinates, and stamps time with the current clock. is_updated is
    // not changed here. Returns the number of rows changed: 0 for an unknown id, and 1 when id is
    // unique.
    java.util.Date date = new java.util.Date();
    // HH gives the 24-hour clock in the default time zone, so 2:05 PM is stored as "14:05".
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    ContentValues values = new ContentValues();
    values.put("new_status", newStatus);
    values.put("time", sdf.format(date));
    values.put("remarks", remarks);
    values.put("latitude", latitude);
    values.put("longitude", longitude);
    long updateRows = database.update("booking", values, "id=" + server_booking_id, null);
    if(updateRows>0) {
        System.out.println("Save Successfully : " + latitude + "," + longitude);
    }
    return updateRows;
  }

  // update is_acknowledge based on server booking ID
  public boolean updateBookingAcknowledge(long id, int acknowledge) {
    // Acknowledging with 1 moves the booking from getAllBookingNotAcknowledge into the
    // acknowledged queries. Also restamps time, and returns true only if a row with this id
    // existed.
    java.util.Date date = new java.util.Date();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    ContentValues values = new ContentValues();
    values.put("time", sdf.format(date));
    values.put("is_acknowledge", acknowledge);
    return database.update("booking", values, "id=" + id, null) > 0;
  }

  // update is_clear based on server booking ID
  public boolean updateClearBooking(long id, int clear) {
    // A non-zero clear value drops the booking from getBookingsByRouteAndCourierId, which selects
    // is_clear 0. Also restamps time.
    java.util.Date date = new java.util.Date();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    ContentValues values = new ContentValues();
    values.put("time", sdf.format(date));
    values.put("is_clear", clear);
    return database.update("booking", values, "id=" + id, null) > 0;
  }

  public void deleteBooking(Booking booking) {
    // Only the booking row is removed; linked booking_hwb and hwb rows remain until
    // deleteBookingHWB and deleteHWB are called.
    long id = booking.getId();
    System.out.println("BOOKING ID:: " + booking.getId());
    database.delete("booking", "id = " + id, null);
    System.out.println("SUCCESS DELETE BOOKING");
  }



  // table Booking_HWB
// insert data
  public BookingHWB createBookingHWB(int bookingID, int hwbID) {
    // Nothing here checks for an existing link, so calling twice with the same pair adds two link
    // rows.
    ContentValues values = new ContentValues();
    values.put("id", bookingID);
    values.put("hwb_id", hwbID);

    // insert BookingHWB
    long insertId = database.insert("booking_hwb", null, values);

    // select BookingHWB
    Cursor cursor = database.query("booking_hwb", bookingHWBallColumns, "booking_hwb_id = " + insertId, null, null, null, null);
    cursor.moveToFirst();
    BookingHWB newBookingHWB = cursorToBookingHWB(cursor);
    cursor.close();
    return newBookingHWB;
  }

  public void deleteBookingHWB(BookingHWB bookingHWB) {
    // Deletes by the link's own booking_hwb_id, not by booking or hwb id.
    long id = bookingHWB.getId();
    System.out.println("BOOKING HWB ID:: " + bookingHWB.getId());
    database.delete("booking_hwb", "booking_hwb_id = " + id, null);
    System.out.println("SUCCESS DELETE BOOKING HWB");
  }

  // search booking with a bookingID
  public List<BookingHWB> getBookingHWBByBookingId(Integer server_booking_id) {
    // Returns the same rows as getAllBookingHWBByBookingId. A null argument is written into the
    // SQL as null, which matches no row, so the list comes back empty.
    List<BookingHWB> arr = new ArrayList<>();


    Cursor cursor = database.rawQuery("SELECT * FROM booking_hwb" +
            " where " +
            "id = " + server_booking_id, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      BookingHWB bookingHWB = cursorToBookingHWB(cursor);
      if(""+bookingHWB.getId()!=""){
        arr.add(bookingHWB);
      }
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return arr;
  }

  // search booking with a hwbID
  public BookingHWB getBookingHWBByHwbId(int server_hwb_id) {
    // Returns the first link holding this hwb id, or null when the hwb is not linked.
    BookingHWB bookingHWB = null;

    Cursor cursor = database.rawQuery("SELECT * FROM booking_hwb WHERE hwb_id =" + server_hwb_id, null);
    cursor.moveToFirst();
    if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
      bookingHWB = cursorToBookingHWB(cursor);
    }

    cursor.close();
    return bookingHWB;
  }

  // get all booking_hwb with bookingID
  public List<BookingHWB> getAllBookingHWBByBookingId(int server_booking_id) {
    List<BookingHWB> arr = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM booking_hwb WHERE id =" + server_booking_id, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      BookingHWB bookingHWB = cursorToBookingHWB(cursor);
      if(""+bookingHWB.getId()!=""){
        arr.add(bookingHWB);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return arr;
  }



  // table HWB
  public HWB createHWB(String hwb_no) {
    // The text fields start blank and is_encode is left to the table default; the returned HWB is
    // read back from the inserted row.
    ContentValues values = new ContentValues();
    values.put("hwb_no", hwb_no);
    values.put("hwb_time", "");
    values.put("destination_station", "");
    values.put("item_product", "");

    // insert HWB
    long insertId = database.insert("hwb", null, values);

    // select HWB
    Cursor cursor = database.query("hwb", hwbAllColumns, "hwb_id = " + insertId, null, null, null, null);
    cursor.moveToFirst();
    HWB newHWB = cursorToHWB(cursor);
    cursor.close();
    return newHWB;
  }

  /**
   * A non-zero isEncode stops getHWBByHWBNo from finding this hwb, which matches is_encode 0 only.
   * Also stamps hwb_time with the current HH:mm.
   */
  public boolean updateHWB(long id, String destination_station, String item_product, int isEncode) {
    java.util.Date date = new java.util.Date();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    ContentValues values = new ContentValues();
    values.put("hwb_time", sdf.format(date));
    values.put("destination_station", destination_station);
    values.put("item_product", item_product);
    values.put("is_encode", isEncode);
    return database.update("hwb", values, "hwb_id=" + id, null) > 0;
  }

  public void deleteHWB(HWB hwb) {
    // Only the hwb row is removed; booking_hwb rows that point at it are left.
    long id = hwb.getId();
    System.out.println("DELETE:: " + id);
    database.delete("hwb", "hwb_id = " + id, null);
    System.out.println("SUCCESS DELETE HWB");
  }

  //  searching for hwb with HwbNo and is_encode is 0
  public HWB getHWBByHWBNo(String hwbNo) {
    // Matches only rows whose is_encode is 0, so an hwb number that updateHWB has marked encoded
    // returns null here.
    HWB hwb = null;

    Cursor cursor = database.rawQuery("SELECT * FROM hwb" +
            " WHERE hwb_no =? and " +
            "is_encode == 0", new String[]{String.valueOf(hwbNo)});
    cursor.moveToFirst();
    if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
      hwb = cursorToHWB(cursor);
    }
    cursor.close();

    return hwb;
  }

  //  searching for hwb with HwbNo
  public HWB getHWBByHWBNoNotEncode(String hwbNo) {
    // Matches the number whatever the is_encode value, returning the first such row or null.
    HWB hwb = null;

    Cursor cursor = database.rawQuery("SELECT * FROM hwb " +
            "WHERE hwb_no =?", new String[]{String.valueOf(hwbNo)});
    cursor.moveToFirst();
    if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
      hwb = cursorToHWB(cursor);
    }
    cursor.close();

    return hwb;
  }

  public List<HWB> getHwbById(Integer server_hwb_id) {
    // Returns a list of the rows whose hwb_id matches; it is empty when none match or when the
    // argument is null.
    List<HWB> arr = new ArrayList<>();

    Cursor cursor = database.rawQuery("SELECT * FROM hwb " +
            "where " +
            "hwb_id = " + server_hwb_id, null);
    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {
      HWB hwb = cursorToHWB(cursor);
      if(""+hwb.getId()!=""){
        arr.add(hwb);
      }
      cursor.moveToNext();
    }
    cursor.close();
    return arr;
  }


//  functions

  private Booking cursorToBooking(Cursor cursor) {
    // Reads the cursor's current row by column name, so it serves both SELECT * results and the
    // allColumns projection, which names all 24 columns read here. The cursor must sit on a row.
    Booking booking = new Booking();

    booking.setId(cursor.getInt(cursor.getColumnIndex("id")));
    booking.setBookingNo(cursor.getString(cursor.getColumnIndex("booking_no")));
    booking.setStatus(cursor.getString(cursor.getColumnIndex("status")));
    booking.setAccountNo(cursor.getString(cursor.getColumnIndex("account_no")));
    booking.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
    booking.setDestinationName(cursor.getString(cursor.getColumnIndex("destination_name")));
    booking.setDestinationCode(cursor.getString(cursor.getColumnIndex("destination_code")));
    booking.setAddress(cursor.getString(cursor.getColumnIndex("address")));
    booking.setContactPerson(cursor.getString(cursor.getColumnIndex("contact_person")));
    booking.setContactNo(cursor.getString(cursor.getColumnIndex("contact_no")));
    booking.setDescription(cursor.getString(cursor.getColumnIndex("description")));
    booking.setInstruction(cursor.getString(cursor.getColumnIndex("instruction")));
    booking.setPickupDate(cursor.getString(cursor.getColumnIndex("pickup_date")));
    booking.setAlreadyDispatch(cursor.getInt(cursor.getColumnIndex("already_dispatch")));
    booking.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
    booking.setTime(cursor.getString(cursor.getColumnIndex("time")));
    booking.setNewStatus(cursor.getString(cursor.getColumnIndex("new_status")));
    booking.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
    booking.setIsAcknowledge(cursor.getInt(cursor.getColumnIndex("is_acknowledge")));
    booking.setBookingRoute(cursor.getString(cursor.getColumnIndex("booking_route")));
    booking.setIsClear(cursor.getInt(cursor.getColumnIndex("is_clear")));
    booking.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
    booking.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
    booking.setCourierId(cursor.getInt(cursor.getColumnIndex("courier_id")));
    return booking;
  }

  private BookingHWB cursorToBookingHWB(Cursor cursor) {
    BookingHWB bh = new BookingHWB();
    // The link table's "id" column holds the booking id, so it fills bookingId while
    // booking_hwb_id becomes the link's own id.
    bh.setId(cursor.getInt(cursor.getColumnIndex("booking_hwb_id")));
    bh.setBookingId(cursor.getInt(cursor.getColumnIndex("id")));
    bh.setHwbId(cursor.getInt(cursor.getColumnIndex("hwb_id")));
    return bh;
  }

  private HWB cursorToHWB(Cursor cursor) {
    // Maps the current hwb row, looking up each column by name.
    HWB h = new HWB();
    h.setId(cursor.getInt(cursor.getColumnIndex("hwb_id")));
    h.setHwbNo(cursor.getString(cursor.getColumnIndex("hwb_no")));
    h.setHwbTime(cursor.getString(cursor.getColumnIndex("hwb_time")));
    h.setDestinationStation(cursor.getString(cursor.getColumnIndex("destination_station")));
    h.setItemProduct(cursor.getString(cursor.getColumnIndex("item_product")));
    h.setIsEncode(cursor.getInt(cursor.getColumnIndex("is_encode")));
    return h;
  }
}
