/*
 * Persists GPS fixes in the location table and reads them back as Location objects. Each row holds
 * latitude, longitude, courier id, device IMEI and an is_committed integer flag. Construction only
 * builds the helper, and open must run before any other method because each uses the database
 * field it sets. insertLocation writes a row and re-queries it by its generated id, and the two
 * list methods walk the whole table. updateIsCommitted changes just the flag of one row, and every
 * cursor row passes through cursorToLocation.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.Location;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class LocationDataSource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * This projection is used only when re-reading an inserted row. cursorToLocation finds columns
     * by name, so their order here does not matter.
     */
    private String[] allColumns = { "location_id", "location_latitude"
    		,"location_longitude"
    		,"courier_id"
    		,"device_imei"
    		,"is_committed" };

    public LocationDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * isCommitted is stored exactly as given, with no range check, and updateIsCommitted can later
     * rewrite it.
     */
    public Location insertLocation(double latitude,double longitude,String imei,int courierId,int isCommitted) {
        ContentValues values = new ContentValues();
        values.put("location_latitude", latitude);
        values.put("location_longitude", longitude);
        values.put("device_imei", imei);
        values.put("courier_id", courierId);
        values.put("is_committed", isCommitted);
        long insertId = database.insert("location", null,values);
        // Only a positive row id prints the saved coordinates to standard output. The re-query
        // below runs either way.
        if(insertId > 0){
        	System.out.println("Save Successfully" + latitude +"," + longitude);
        }
        Cursor cursor = database.query("location",allColumns, "location_id = " + insertId, null,null, null, null);
        cursor.moveToFirst();
        Location newLocation = cursorToLocation(cursor);
        cursor.close();
        return newLocation;
    }
    
    /**
     * Returns rows in table order. On an empty table the cursor is already after its last row, so
     * the loop never runs and the list comes back empty.
     */
    public ArrayList<Location> getAllMarkers(){  
    	ArrayList<Location> locationList = new ArrayList<Location>();
	    Cursor cursor = database.rawQuery("select * from location", null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Location location = cursorToLocation(cursor);
	    	if(location.getId() + "" != ""){
	    		locationList.add(location);
	    	}
	    	cursor.moveToNext();
		}
	    // Make sure to close the cursor
	    cursor.close(); 
	    return locationList;
    }
    
    /**
     * Runs the same unfiltered query as getAllMarkers, so rows come back whatever their
     * is_committed value, and callers read the flag from each Location.
     */
    public ArrayList<Location> getIsCommitted(){  
    	ArrayList<Location> locationList = new ArrayList<Location>();
	    Cursor cursor = database.rawQuery("select * from location", null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Location location = cursorToLocation(cursor);
	    	if(location.getId() + "" != ""){
	    		locationList.add(location);
	    	}
	    	cursor.moveToNext();
		}
	    // Make sure to close the cursor
	    cursor.close(); 
	    return locationList;
    }
    
    /**
     * True when at least one row matched the id. An id with no row leaves the table unchanged and
     * yields false.
     */
    public boolean updateIsCommitted(long id, int isCommitted) {
        ContentValues values = new ContentValues();
        values.put("is_committed", isCommitted);
        return database.update("location", values, "location_id=" + id, null) > 0;
    }

    /**
     * Looks up each column by name, so it works both with the allColumns projection and with
     * SELECT * whatever the table's column order.
     */
    private Location cursorToLocation(Cursor cursor) {
    	Location location = new Location();
    	location.setId(cursor.getInt(cursor.getColumnIndex("location_id")));
    	location.setLatitude(cursor.getDouble(cursor.getColumnIndex("location_latitude")));
    	location.setLongitude(cursor.getDouble(cursor.getColumnIndex("location_longitude")));
    	location.setDeviceImei(cursor.getString(cursor.getColumnIndex("device_imei")));
    	location.setCourierId(cursor.getInt(cursor.getColumnIndex("courier_id")));
    	location.setLocationIsCommitted(cursor.getInt(cursor.getColumnIndex("is_committed")));
        return location;
    }
}
