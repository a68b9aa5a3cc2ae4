/*
 * Defines the on-device SQLite schema as string constants and builds it the first time the
 * database file is opened. Data-access code shares the column-name constants. Several constants
 * hold the same string ("id", "courier_id", "code") and so name columns in different tables.
 * onCreate runs every create statement and seeds one url row. It must stay in step with
 * DATABASE_VERSION, because SQLiteOpenHelper calls onCreate only for a file that does not exist
 * yet and calls onUpgrade for later version changes.
 */
package mds.itrc.com.bookingdispatchmobile.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * File name inside the app's private database directory. Changing it opens a new, empty
	 * database and leaves the old file where it is.
	 */
	private static final String DATABASE_NAME = "delivery_manifest.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A higher value triggers
	 * onUpgrade on existing installs and onCreate does not run again, so edits to the create
	 * statements reach only fresh installs unless onUpgrade applies them.
	 */
	private static final int DATABASE_VERSION = 1;

	// Booking information table.
	public static final String TABLE_BOOKING = "booking";
	/**
	 * Declared integer primary key autoincrement, so SQLite assigns it and never reuses the value
	 * of a deleted row. The same name "id" also becomes the booking column inside booking_hwb.
	 */
	public static final String COLUMN_BOOKING_ID = "id";
	public static final String COLUMN_BOOKING_NO = "booking_no";
	public static final String COLUMN_BOOKING_STATUS = "status";
	public static final String COLUMN_BOOKING_ACCOUNT_NO = "account_no";
    public static final String COLUMN_BOOKING_ACCOUNT_NAME = "account_name";
    public static final String COLUMN_BOOKING_DESTINATION_NAME = "destination_name";
    public static final String COLUMN_BOOKING_DESTINATION_CODE = "destination_code";
    public static final String COLUMN_BOOKING_ADDRESS = "address";
    public static final String COLUMN_BOOKING_CONTACT_PERSON = "contact_person";
    public static final String COLUMN_BOOKING_CONTACT_NO = "contact_no";
    public static final String COLUMN_BOOKING_INSTRUCTION = "instruction";
    public static final String COLUMN_BOOKING_DESCRIPTION = "description";
    public static final String COLUMN_BOOKING_PICKUP_DATE = "pickup_date";
    /**
     * Declared tinyint(1) not null DEFAULT 0. SQLite gives this integer affinity and ignores the
     * size, so nothing limits the value to 0 or 1, and new rows start at 0. The same holds for
     * is_updated, is_acknowledge and is_clear.
     */
    public static final String COLUMN_BOOKING_ALREADY_DISPATCH = "already_dispatch";
    public static final String COLUMN_BOOKING_REMARKS = "remarks";
    public static final String COLUMN_BOOKING_TIME = "time";
    public static final String COLUMN_BOOKING_NEW_STATUS = "new_status";
    /**
     * Declared int not null with no default, so every insert into booking must supply a courier id
     * or SQLite rejects the row.
     */
    public static final String COLUMN_BOOKING_COURIER_ID = "courier_id";
    public static final String COLUMN_BOOKING_ROUTE = "booking_route";
    public static final String COLUMN_IS_UPDATED = "is_updated";
    public static final String COLUMN_IS_ACKNOWLEDGE = "is_acknowledge";
    /**
     * Same string as COLUMN_BOOKING_COURIER_ID and COLUMN_COURIERID, so all three name the
     * courier_id column used in booking, user_route and location.
     */
    public static final String COLUMN_COURIER_ID = "courier_id";
    /**
     * Latitude and longitude are declared text, so the values are stored and read back as strings,
     * not numbers.
     */
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_IS_CLEAR = "is_clear";

    //HWB Information Table
    public static final String TABLE_HWB = "hwb";
    public static final String COLUMN_HWB_ID = "hwb_id";
    public static final String COLUMN_HWB_TIME = "hwb_time";
    /**
     * varchar(20) gets text affinity in SQLite and the length is not enforced; only not null is
     * checked.
     */
    public static final String COLUMN_HWB_NO = "hwb_no";
    public static final String COLUMN_DESTINATION_STATION = "destination_station";
    public static final String COLUMN_ITEM_PRODUCT = "item_product";
    public static final String COLUMN_HWB_IS_ENCODE = "is_encode";

    // Booking HWB table.
    public static final String TABLE_BOOKING_HWB = "booking_hwb";
    /**
     * Key of the booking_hwb link table. Its other two columns take their names from
     * COLUMN_BOOKING_ID ("id") and COLUMN_HWB_ID ("hwb_id"). Both are int not null and no foreign
     * key is declared, so SQLite does not check that the referenced rows exist.
     */
    public static final String COLUMN_BOOKING_HWB_ID = "booking_hwb_id";

    //Last Update Table
    public static final String TABLE_LAST_UPDATE = "last_update";
    public static final String COLUMN_LAST_UPDATE_ID = "id";
    /**
     * Declared text not null with no default, so each insert into last_update must carry a date
     * string.
     */
    public static final String COLUMN_LAST_UPDATE_DATE = "update_date";

    //Dispatch Status Table
    public static final String TABLE_DISPATCH_STATUS = "dispatch_status";
    public static final String COLUMN_DISPATCH_STATUS_ID = "id";
    public static final String COLUMN_DISPATCH_STATUS_CODE = "code";
    public static final String COLUMN_DISPATCH_STATUS_CATEGORY = "category";
    /**
     * Defaults to an empty string when an insert omits it, while code and category must always be
     * given.
     */
    public static final String COLUMN_DISPATCH_STATUS_OPERATION = "operation";

    //Station Table
    public static final String TABLE_STATION = "station";
    public static final String COLUMN_STATION_ID = "station_id";
    public static final String COLUMN_STATION_NAME = "station_name";
    public static final String COLUMN_STATION_CODE = "station_code";

    //User Route Table
    public static final String TABLE_USER_ROUTE = " user_route";
    public static final String COLUMN_USER_ROUTE_ID = "user_route_id";
    public static final String COLUMN_USER_ROUTE_USER_ID = "user_id";
    /**
     * Also serves as the username column of the user table, so both tables use the column name
     * "username".
     */
    public static final String COLUMN_USER_USERNAME = "username";
    public static final String COLUMN_COURIERID = "courier_id";
    /**
     * The string "code" is the route code column in both the route and user_route tables.
     */
    public static final String COLUMN_ROUTE_CODE = "code";

    //Product Table
    public static final String TABLE_PRODUCT = "product";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_PRODUCT_NAME = "product_name";

    // User table.
    public static final String TABLE_USER = "user";
    public static final String COLUMN_USER_ID = "id";
    public static final String COLUMN_USER_PASSWORD = "password";
    public static final String COLUMN_USER_NAME = "name";
    /**
     * name and pin default to an empty string, while username and password are not null and have
     * no default.
     */
    public static final String COLUMN_USER_PIN = "pin";

    // URL table.
    public static final String TABLE_URL = "url";
    public static final String COLUMN_URL_ID = "id";
    public static final String COLUMN_URL_URL = "url_path";
    /**
     * Seeds the url table with its starting row. As the first row of a freshly created
     * autoincrement table it receives id 1, the id the push service passes to getURLById.
     */
    private static final String Insert_url = "insert into "
            + TABLE_URL + " (" + COLUMN_URL_URL + ") values ('http://203.0.113.10:8080/mds/') ;";

    // Route table.
    public static final String TABLE_ROUTE = "route";
    public static final String COLUMN_ROUTE_ID = "id";

    // Location Information
    public static final String TABLE_LOCATION = "location";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_LOCATION_LATITUDE = "location_latitude";
    public static final String COLUMN_LOCATION_LONGITUDE = "location_longitude";
    /**
     * Declared int(1) with neither not null nor a default, so rows inserted without it hold NULL
     * rather than 0.
     */
    public static final String COLUMN_LOCATION_ISCOMMITTED = "is_committed";
    /**
     * varchar(40) not null; SQLite ignores the length, so longer strings are stored whole.
     */
    public static final String COLUMN_DEVICEIMEI = "device_imei";


    // Database creation sql statement.
    private static final String DATABASE_CREATE_BOOKING = "create table "
            + TABLE_BOOKING + "(" + COLUMN_BOOKING_ID
            + " integer primary key autoincrement, " + COLUMN_BOOKING_NO + " text, "
            + COLUMN_BOOKING_STATUS + " text, "
            + COLUMN_BOOKING_ACCOUNT_NO + " text, "
            + COLUMN_BOOKING_ACCOUNT_NAME + " text, "
            + COLUMN_BOOKING_DESTINATION_NAME + " text, "
            + COLUMN_BOOKING_DESTINATION_CODE + " text, "
            + COLUMN_BOOKING_ADDRESS + " text, "
            + COLUMN_BOOKING_CONTACT_PERSON + " text, "
            + COLUMN_BOOKING_CONTACT_NO + " text, "
            + COLUMN_BOOKING_INSTRUCTION + " text, "
            + COLUMN_BOOKING_DESCRIPTION + " text, "
            + COLUMN_BOOKING_PICKUP_DATE + " text, "
            + COLUMN_BOOKING_ALREADY_DISPATCH + " tinyint(1) not null DEFAULT 0, "
            + COLUMN_BOOKING_REMARKS + " text, "
            + COLUMN_BOOKING_TIME + " text, "
            + COLUMN_BOOKING_NEW_STATUS + " text,"
            + COLUMN_IS_UPDATED + " tinyint(1) not null DEFAULT 0, "
            + COLUMN_IS_ACKNOWLEDGE + " tinyint(1) not null DEFAULT 0, "
            + COLUMN_BOOKING_COURIER_ID + " int not null, "
            + COLUMN_BOOKING_ROUTE + " text, "
            + COLUMN_LATITUDE + " text, "
            + COLUMN_LONGITUDE + " text, "
            + COLUMN_IS_CLEAR + " tinyint(1) not null DEFAULT 0); ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_LAST_UPDATE = "create table "
            + TABLE_LAST_UPDATE + "(" + COLUMN_LAST_UPDATE_ID
            + " integer primary key autoincrement, "
            + COLUMN_LAST_UPDATE_DATE + " text not null); ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_USER = "create table "
            + TABLE_USER + "(" + COLUMN_USER_ID
            + " integer primary key autoincrement, "
            + COLUMN_USER_USERNAME + " text not null, "
            + COLUMN_USER_PASSWORD + " text not null, "
            + COLUMN_USER_NAME + " text DEFAULT '', "
            + COLUMN_USER_PIN + " text DEFAULT ''); ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_DISPATCH_STATUS = "create table "
            + TABLE_DISPATCH_STATUS + "(" + COLUMN_DISPATCH_STATUS_ID
            + " integer primary key autoincrement, "
            + COLUMN_DISPATCH_STATUS_CODE + " text not null,"
            + COLUMN_DISPATCH_STATUS_CATEGORY + " text not null,"
            + COLUMN_DISPATCH_STATUS_OPERATION + " text not null DEFAULT ''); ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_ROUTE = "create table "
            + TABLE_ROUTE + "(" + COLUMN_ROUTE_ID
            + " integer primary key autoincrement, "
            + COLUMN_ROUTE_CODE + " text not null);";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_HWB = "create table "
            + TABLE_HWB + "(" + COLUMN_HWB_ID
            + " integer primary key autoincrement, "
            + COLUMN_HWB_TIME + " text, "
            + COLUMN_HWB_NO + " varchar(20) not null, "
            + COLUMN_DESTINATION_STATION + " text, "
            + COLUMN_ITEM_PRODUCT + " text, "
            + COLUMN_HWB_IS_ENCODE + " tinyint(1) not null DEFAULT 0); ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_BOOKING_HWB = "create table "
            + TABLE_BOOKING_HWB + "("
            + COLUMN_BOOKING_HWB_ID
            + " integer primary key autoincrement, "
            + COLUMN_BOOKING_ID + " int not null, "
            + COLUMN_HWB_ID + " int not null) ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_PRODUCT = "create table "
            + TABLE_PRODUCT + "(" + COLUMN_PRODUCT_ID
            + " integer primary key autoincrement, "
            + COLUMN_PRODUCT_NAME + " text not null);";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_STATION = "create table "
            + TABLE_STATION + "(" + COLUMN_STATION_ID
            + " integer primary key autoincrement, "
            + COLUMN_STATION_NAME + " text not null, "
            + COLUMN_STATION_CODE + " text not null);";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_USER_ROUTE = "create table "
            + TABLE_USER_ROUTE + "(" + COLUMN_USER_ROUTE_ID
            + " integer primary key autoincrement, "
            + COLUMN_USER_USERNAME + " text not null, "
            + COLUMN_ROUTE_CODE + " text not null, "
            + COLUMN_COURIERID + " int not null,"
            + COLUMN_USER_ROUTE_USER_ID + " int not null);";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_URL = "create table "
            + TABLE_URL + "(" + COLUMN_URL_ID
            + " integer primary key autoincrement, "
            + COLUMN_URL_URL + " text not null); ";

    // Database creation sql statement.
    private static final String DATABASE_CREATE_LOCATION = "create table "
            + TABLE_LOCATION + "("
            + COLUMN_LOCATION_ID + " integer primary key autoincrement, "
            + COLUMN_LOCATION_LATITUDE + " text, "
            + COLUMN_LOCATION_LONGITUDE + " text, "
            + COLUMN_COURIERID + " int not null, "
            + COLUMN_DEVICEIMEI + " varchar(40) not null, "
            + COLUMN_LOCATION_ISCOMMITTED + " int(1));";


	/**
	 * Passing null as the cursor factory selects the default cursor. No file is opened here; that
	 * waits until a readable or writable database is first requested.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction on first open. If any statement throws, the
	 * whole schema rolls back and the next open tries again from scratch.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_URL);
        database.execSQL(DATABASE_CREATE_BOOKING);
        database.execSQL(DATABASE_CREATE_DISPATCH_STATUS);
        database.execSQL(DATABASE_CREATE_LAST_UPDATE);
        database.execSQL(DATABASE_CREATE_USER);
        database.execSQL(DATABASE_CREATE_ROUTE);
        database.execSQL(DATABASE_CREATE_HWB);
        database.execSQL(DATABASE_CREATE_BOOKING_HWB);
        database.execSQL(DATABASE_CREATE_PRODUCT);
        database.execSQL(DATABASE_CREATE_STATION);
        database.execSQL(DATABASE_CREATE_USER_ROUTE);
        // Must follow the url table's creation above. It means a freshly created database already
        // holds one url row when callers first receive it.
        database.execSQL(Insert_url);
        database.execSQL(DATABASE_CREATE_LOCATION);
	}

	/**
	 * Called instead of onCreate when the stored version is below DATABASE_VERSION. This body only
	 * writes a warning to the log and runs no statements, so existing tables and rows stay as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
	}
}
