/*
 * Manages two related tables, user for credentials and user_route for a user's assigned route code
 * and courier. Construction only builds the helper, and open must run before any other method
 * because each uses the shared database field that open sets. Creates insert a row and re-read it
 * by its generated id. Lookups return a blank object instead of null when nothing matches, so
 * callers inspect the result rather than test for null. cursorToUser and cursorToUserRoute map
 * rows by column name for both tables.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.User;
import mds.itrc.com.bookingdispatchmobile.domain.UserRoute;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class UserDataSource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Projection for re-reading an inserted user. cursorToUser looks columns up by name, so this
     * order is not relied on.
     */
    private String[] allColumns = { "id","username", "password"
    		, "pin", "name" };
    /**
     * Same role for user_route rows, which are mapped by cursorToUserRoute.
     */
    private String[] allUserRouteColumns = {"user_route_id", "username"
    		, "code", "courier_id"
    		, "user_id"};
    
    public UserDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Stores the four strings as given, then fetches the new row by its generated id so the
     * returned User carries that id.
     */
    public User createUser(String paramUsername,String paramPassword,String paramPin,String paramName) {
        ContentValues values = new ContentValues();
        values.put("username", paramUsername);
        values.put("password", paramPassword);
        values.put("pin", paramPin);
        values.put("name", paramName);
        long insertId = database.insert("user", null,values);
        Cursor cursor = database.query("user",allColumns, "id = " + insertId, null,null, null, null);
        cursor.moveToFirst();
        User newUser = cursorToUser(cursor);
        cursor.close();
        return newUser;
    }
    
    /**
     * There is no WHERE or ORDER BY, so with several users this returns whichever row SQLite
     * yields first. An empty table gives a blank User.
     */
    public User getUser(){
    	Cursor cursor = database.rawQuery("SELECT * FROM user", null);
		cursor.moveToFirst();
		User user = new User();
		if(cursor.moveToFirst() || cursor.getCount()>0){
			user = cursorToUser(cursor);
		}
		cursor.close();
		return user;
    }

    /**
     * Removes the user row with the given User's id and ignores its other fields. A missing id
     * deletes nothing, and no result is returned.
     */
    public void deleteURL(User user) {
		long id = user.getId();
		database.delete("user", "id = " + id,
				null);
	}
    
    /**
     * Lists every user in table order, or returns an empty list when the table is empty.
     */
    public ArrayList<User> getAllUser() {
		ArrayList<User> itemList = new ArrayList<User>();
		Cursor cursor = database.rawQuery("SELECT * FROM user", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			User item = cursorToUser(cursor);
			if(item.getId() + "" != ""){
				itemList.add(item);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return itemList;
	}
    
    /**
     * Returns a blank User when the id has no row.
     */
    public User getUserById(int id){
    	Cursor cursor = database.rawQuery("SELECT * FROM user WHERE id =" + id, null);
    	cursor.moveToFirst();
    	User user = new User();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	user = cursorToUser(cursor);
	    }
	    cursor.close();
	    return user;
    }
    
    /**
     * Username and password are bound as parameters and both must match. A failed match returns a
     * blank User, so callers tell success from failure by the returned fields.
     */
    public User getUserByUsernamePassword(String paramUsername, String paramPassword){
    	Cursor cursor = database.rawQuery("SELECT * FROM user"
    			+ " WHERE username =?"
    			+ " and password=?",
    			new String[] { String.valueOf(paramUsername), String.valueOf(paramPassword) });
    	cursor.moveToFirst();
    	User user = new User();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	user = cursorToUser(cursor);
	    }
	    cursor.close();
	    return user;
    }
    
    /**
     * Same check as the two-argument overload, plus a pin that must also match. All three values
     * are bound as parameters.
     */
    public User getUserByUsernamePassword(String paramUsername, String paramPassword, String paramPin){
    	Cursor cursor = database.rawQuery("SELECT * FROM user"
    			+ " WHERE username =?"
    			+ " and password=?"
    			+ " and pin=?",
    			new String[] { String.valueOf(paramUsername), String.valueOf(paramPassword), String.valueOf(paramPin) });
    	cursor.moveToFirst();
    	User user = new User();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	user = cursorToUser(cursor);
	    }
	    cursor.close();
	    return user;
    }
    
    /**
     * Overwrites all four columns at once, so callers must pass current values for any field meant
     * to stay the same. Returns false when no row has the id.
     */
    public boolean updateUser(long id, String paramUsername, String paramPassword, String paramPIN, String paramName) {
        ContentValues values = new ContentValues();
        values.put("username", paramUsername);
        values.put("password", paramPassword);
        values.put("pin", paramPIN);
        values.put("name", paramName);
        return database.update("user", values, "id=" + id, null) > 0;
    }
    
    /**
     * The signature takes the user id before the courier id. Each value goes to its own column,
     * and the row is re-read by its generated id.
     */
    public UserRoute createUserRoute(String paramusername, String paramCode, int paramUserId, int paramCourierId) {
        ContentValues values = new ContentValues();
        values.put("username", paramusername);
        values.put("code", paramCode);
        values.put("courier_id", paramCourierId);
        values.put("user_id", paramUserId);
        long insertId = database.insert(" user_route", null,values);
        Cursor cursor = database.query(" user_route",allUserRouteColumns, "user_route_id = " + insertId, null,null, null, null);
        cursor.moveToFirst();
        UserRoute newUserRoute = cursorToUserRoute(cursor);
        cursor.close();
        return newUserRoute;
    }
    
    public boolean updateUserRoute(long id, String username, String code, int paramUserId, int paramCourierId) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("code", code);
        values.put("courier_id", paramCourierId);
        values.put("user_id", paramUserId);
        // Rewrites all four columns of the matching user_route row and reports whether any row
        // changed.
        return database.update(" user_route", values,"user_route_id=" + id, null) > 0;
    }
    
    /**
     * Returns every user_route row in table order, or an empty list when there are none.
     */
    public ArrayList<UserRoute> getAllUserRoute() {
		ArrayList<UserRoute> urlList = new ArrayList<UserRoute>();
		Cursor cursor = database.rawQuery("SELECT * FROM  user_route", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserRoute userRoute = cursorToUserRoute(cursor);
			if(userRoute.getId() + "" != ""){
				urlList.add(userRoute);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return urlList;
	}
    
    /**
     * A missing id yields a blank UserRoute.
     */
    public UserRoute getUserRouteById(int id){
    	Cursor cursor = database.rawQuery("SELECT * FROM  user_route where user_route_id = " + id, null);
    	cursor.moveToFirst();
    	UserRoute userRoute = new UserRoute();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	userRoute = cursorToUserRoute(cursor);
	    }
	    cursor.close();
	    return userRoute;
    }
    
    public UserRoute getUserRoute(){
    	// LIMIT 1 keeps only the first row SQLite yields. With no rows a blank UserRoute is
    	// returned.
    	Cursor cursor = database.rawQuery("SELECT * FROM  user_route limit 1 ", null);
    	cursor.moveToFirst();
    	UserRoute userRoute = new UserRoute();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	userRoute = cursorToUserRoute(cursor);
	    }
	    cursor.close();
	    return userRoute;
    }
    
    /**
     * Reads id as text and parses it to long, and maps the other columns by name.
     */
    private User cursorToUser(Cursor cursor) {
    	User user = new User();
    	user.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))));
    	user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
    	user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
    	user.setPin(cursor.getString(cursor.getColumnIndex("pin")));
    	user.setName(cursor.getString(cursor.getColumnIndex("name")));
        return user;
    }
    
    /**
     * courier_id and user_id are read as ints, and user_route_id is parsed from text to long.
     */
    private UserRoute cursorToUserRoute(Cursor cursor) {
    	UserRoute userRoute = new UserRoute();
    	userRoute.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("user_route_id"))));
    	userRoute.setUsername(cursor.getString(cursor.getColumnIndex("username")));
    	userRoute.setRouteCode(cursor.getString(cursor.getColumnIndex("code")));
    	userRoute.setCourierId(cursor.getInt(cursor.getColumnIndex("courier_id")));
    	userRoute.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        return userRoute;
    }
}
