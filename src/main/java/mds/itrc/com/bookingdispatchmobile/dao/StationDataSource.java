/*
 * Keeps named, coded stations in the station table and can create or drop that table from its own
 * DDL. Construction only builds the helper, and open must run before any other method since each
 * uses the database field it sets. Rows are inserted without returning anything, listed in code
 * order, or fetched by code. All reads go through cursorToStation.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.Station;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class StationDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { "station_id", "station_name" 
			, "station_code" };
	
	/**
	 * Neither name nor code is NOT NULL or unique, so several stations may share a code.
	 */
	private static final String DATABASE_CREATE_STATION = "create table station(station_id integer primary key autoincrement, station_name text,station_code text); ";

	public StationDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Unlike the other create methods, this one ignores the returned row id and gives back
	 * nothing. Callers that need the stored row look it up by code.
	 */
	public void createStation(String paramName,String paramCode) {
		ContentValues values = new ContentValues();
		values.put("station_name", paramName);
		values.put("station_code", paramCode);
		database.insert("station", null,values);
	}
	
	public ArrayList<Station> getAllStations() {
		ArrayList<Station> stationList = new ArrayList<Station>();
		// Ordering is by station_code, not by name.
		Cursor cursor = database.rawQuery("SELECT * FROM station order by station_code", null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Station station = cursorToStation(cursor);
			if(station.getId() + "" != ""){
				stationList.add(station);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return stationList;
	}
	
	public Station getStationByCode(String code){
		Cursor cursor = database.rawQuery("SELECT * FROM station WHERE station_code =?", new String[] { String.valueOf(code) });
	    cursor.moveToFirst();
	    Station station = new Station();
	    // When the code matches several rows, only the first one the cursor yields is returned.
	    // When it matches none, a blank Station is returned.
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	station = cursorToStation(cursor);
	    }
	    cursor.close();
	    return station;
	}
	
	/**
	 * Throws if the station table already exists, because the DDL has no IF NOT EXISTS.
	 */
	public void createStationDatabase(){
		database.execSQL(DATABASE_CREATE_STATION);
	}
	
	public void dropStationDatabase(){
		database.execSQL("DROP TABLE IF EXISTS station");
	}

	/**
	 * Parses station_id from text to long and reads name and code by column name.
	 */
	private Station cursorToStation(Cursor cursor) {
		Station station = new Station();
		station.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("station_id")).toString()));
		station.setName(cursor.getString(cursor.getColumnIndex("station_name")).toString());
		station.setCode(cursor.getString(cursor.getColumnIndex("station_code")).toString());
		return station;
	}
}
