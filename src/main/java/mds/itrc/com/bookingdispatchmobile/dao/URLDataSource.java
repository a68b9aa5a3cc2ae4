/*
 * Keeps url_path strings in the url table, each with a generated id. Construction only builds the
 * helper, and open must run before any other method because each uses the database field it sets.
 * createSerialTemp inserts a path and reads the row back. The remaining methods delete by id, list
 * every row, fetch one by id or rewrite a path. Rows are mapped by column position, not by name.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.URL;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class URLDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * This order sets the positions cursorToURL and getURLById read: 0 is id and 1 is url_path.
	 */
	private String[] allColumns = { "id", "url_path" };

	public URLDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts the path and returns it with the id SQLite generated, found by re-querying that id.
	 */
	public URL createSerialTemp(String paramPath) {
		ContentValues values = new ContentValues();
		values.put("url_path", paramPath);
		long insertId = database.insert("url", null,values);
		Cursor cursor = database.query("url",allColumns, "id = " + insertId, null,null, null, null);
		cursor.moveToFirst();
		URL url = cursorToURL(cursor);
		cursor.close();
		return url;
	}
	
	public void deleteURL(URL url) {
		long id = url.getId();
		// Only the URL's id is used. An id with no row deletes nothing, and nothing is reported
		// back.
		database.delete("url", "id = " + id,
				null);
	}
	
	/**
	 * Returns rows in table order, or an empty list for an empty table.
	 */
	public ArrayList<URL> getAllURL() {
		ArrayList<URL> urlList = new ArrayList<URL>();
		Cursor cursor = database.rawQuery("SELECT * FROM url", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			URL url = cursorToURL(cursor);
			if(url.getId() + "" != ""){
				urlList.add(url);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return urlList;
	}
	
	public URL getURLById(int id){
		Cursor cursor = database.rawQuery("SELECT * FROM url WHERE id =" + id, null);
	    cursor.moveToFirst();
	    URL url = new URL();
	    // On a miss the blank URL created above is returned rather than null.
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	url.setId(Long.parseLong(cursor.getString(0)));
	    	url.setUrl(cursor.getString(1));
	    }
	    cursor.close();
	    return url;
	}
	
	public boolean updateURL(long id, String paramPath) {
        ContentValues values = new ContentValues();
        values.put("url_path", paramPath);
        // True only when a row with that id existed and was rewritten.
        return database.update("url", values, "id=" + id, null) > 0;
    }

	/**
	 * Position-based reads assume id then url_path, as in allColumns or the table's SELECT *
	 * order.
	 */
	private URL cursorToURL(Cursor cursor) {
		URL url = new URL();
		url.setId(Long.parseLong(cursor.getString(0)));
		url.setUrl(cursor.getString(1));
		return url;
	}
}
