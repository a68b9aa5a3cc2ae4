/*
 * Stores and reads rows of the last_update table, each an id plus an update_date string. The
 * constructor only builds the helper, and open must run before any other method because every
 * query uses the database field it sets. createLastUpdate inserts a row and reads it back by its
 * generated id, so the returned object carries that id.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import mds.itrc.com.bookingdispatchmobile.domain.LastUpdate;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class LastUpdateDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * This order fixes the positions read in cursorToLastUpdate: 0 is id and 1 is update_date.
	 */
	private String[] allColumns = { "id", "update_date" };

	public LastUpdateDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public LastUpdate createLastUpdate(String paramDateTime) {
		ContentValues values = new ContentValues();
		values.put("update_date", paramDateTime);
		long insertId = database.insert("last_update", null,
				values);
		Cursor cursor = database.query("last_update",
				allColumns, "id = "
						+ insertId, null, null, null, null);
		cursor.moveToFirst();
		LastUpdate lastUpdate = cursorToLastUpdate(cursor);
		cursor.close();
		return lastUpdate;
	}

	public boolean updateLastUpdate(long id, String paramDate) {
		ContentValues values = new ContentValues();
		values.put("update_date", paramDate);
		return database.update("last_update", values, "id=" + id,
				null) > 0;
	}

	public LastUpdate getLastUpdateById(int id) {
		Cursor cursor = database.rawQuery("SELECT * FROM last_update"
				+ " WHERE id =" + id,null);
		cursor.moveToFirst();
		LastUpdate lastUpdate = new LastUpdate();
		// When no row has the id, the blank LastUpdate built above is returned rather than null.
		if (cursor.moveToFirst()|| cursor.getCount() > 0) {
			lastUpdate.setId(Long.parseLong(cursor.getString(0)));
			lastUpdate.setDateTime(cursor.getString(1));
		}
		cursor.close();
		return lastUpdate;
	}

	public void deleteLastUpdate(LastUpdate lastUpdate) {
		long id = lastUpdate.getId();
		database.delete("last_update", "id = " + id,
				null);
	}

	/**
	 * Reads by position, so the cursor's first two columns must be id and then update_date.
	 */
	private LastUpdate cursorToLastUpdate(Cursor cursor) {
		LastUpdate lastUpdate = new LastUpdate();
		lastUpdate.setId(Long.parseLong(cursor.getString(0)));
		lastUpdate.setDateTime(cursor.getString(1));
		return lastUpdate;
	}
}
