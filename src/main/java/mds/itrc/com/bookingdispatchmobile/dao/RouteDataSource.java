/*
 * Holds route codes in the route table and lets the app recreate that table from its own DDL.
 * Construction only builds the helper, and open must run before any other method because each
 * depends on the database field it sets. createRoute inserts a code and reads the row back by its
 * generated id. Lookups fetch all routes sorted by code, or a single route by id or by code. All
 * of them map rows through cursorToRoute.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.Route;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class RouteDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { "id", "code" };
	
	/**
	 * The id column autoincrements, and code is NOT NULL, so every stored route has a code.
	 */
	private static final String DATABASE_CREATE_ROUTE = "create table route(id integer primary key autoincrement, code text not null); ";

	public RouteDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Route createRoute(String routeCode) {
		ContentValues values = new ContentValues();
		values.put("code", routeCode);
		long insertId = database.insert("route", null,values);
		Cursor cursor = database.query("route",allColumns, "id = " + insertId, null,null, null, null);
		cursor.moveToFirst();
		Route newRoute = cursorToRoute(cursor);
		cursor.close();
		return newRoute;
	}

	public ArrayList<Route> getAllRoutes() {
		ArrayList<Route> routeList = new ArrayList<Route>();
		// Routes come back sorted by code in SQLite's default binary order.
		Cursor cursor = database.rawQuery("SELECT * FROM route order by code", null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Route route = cursorToRoute(cursor);
			if(route.getId() + "" != ""){
				routeList.add(route);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return routeList;
	}
	
	public Route getRouteById(long paramRouteId){
		Cursor cursor = database.rawQuery("SELECT * FROM route WHERE id =" + paramRouteId, null);
	    cursor.moveToFirst();
	    Route route = new Route();
	    // With no row for the id, a blank Route is returned instead of null.
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	route = cursorToRoute(cursor);
	    }
	    cursor.close();
	    return route;
	}
	
	public Route getRouteById(String routeCode){
		// Matches on code through a bound parameter. With duplicate codes only the first row the
		// cursor yields is mapped.
		Cursor cursor = database.rawQuery("SELECT * FROM route WHERE code =?", new String[] { String.valueOf(routeCode) });
	    cursor.moveToFirst();
	    Route route = new Route();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	route = cursorToRoute(cursor);
	    }
	    cursor.close();
	    return route;
	}
	
	/**
	 * Without IF NOT EXISTS this throws when route already exists, so it is paired with
	 * dropRouteDatabase.
	 */
	public void createRouteDatabase(){
		database.execSQL(DATABASE_CREATE_ROUTE);
	}
	
	public void dropRouteDatabase(){
		database.execSQL("DROP TABLE IF EXISTS route");
	}
	
	public int getRouteCount(){
		// Counts by loading all rows and reading the cursor size.
		Cursor cursor = database.rawQuery("SELECT * FROM route", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Parses the id text to long and looks each column up by name, so the projection and SELECT *
	 * both work.
	 */
	private Route cursorToRoute(Cursor cursor) {
		Route route = new Route();
		route.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("id")).toString()));
		route.setCode(cursor.getString(cursor.getColumnIndex("code")).toString());
		return route;
	}
}
