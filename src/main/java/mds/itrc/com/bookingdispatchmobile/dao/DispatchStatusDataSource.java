/*
 * Manages the dispatch_status table of code, category and operation rows through the shared
 * MySQLiteHelper; open must run before any other call. The class can also create and drop the
 * table itself using its own CREATE statement. Rows are inserted one at a time and read back by
 * id, by code, all sorted by code, or as a count. The single-row lookups return a blank
 * DispatchStatus rather than null when nothing matches.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.DispatchStatus;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class DispatchStatusDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;


    // table for Dispatch Status
    private static final String DATABASE_CREATE_DISPATCH_STATUS = "create table dispatch_status"
            + "(id integer primary key autoincrement, code text not null, category text not null, operation text not null DEFAULT ''); ";

    private String[] allColumns = { "id","code","category","operation"};



    public DispatchStatusDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }


    // table Dispatch Status
    // insert data

    public DispatchStatus createDispatchStatus(String code,String operation, String category) {

        // The parameters come in the order code, operation, category. A null code or category
        // breaks the NOT NULL rule, insert returns -1, and reading the empty follow-up cursor
        // throws.
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("category", category);
        values.put("operation", operation);

        long insertId = database.insert("dispatch_status", null,
                values);
        Cursor cursor = database.query("dispatch_status",
                allColumns, "id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();

        DispatchStatus newDispatchStatus = cursorToDispatchStatus(cursor);
        cursor.close();
        return newDispatchStatus;
    }

    public ArrayList<DispatchStatus> getAllDispatchStatus() {
        // Sorted by code, so the list order follows the codes and not insertion order.
        ArrayList<DispatchStatus> arr = new ArrayList<DispatchStatus>();

        Cursor cursor = database.rawQuery("SELECT * FROM dispatch_status order by code", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DispatchStatus d = cursorToDispatchStatus(cursor);
            if(""+d.getId()!="") {
                arr.add(d);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return arr;
    }


    // search dispatch status
    public DispatchStatus getDispatchStatusById(long id) {

        Cursor cursor = database.rawQuery("SELECT * FROM dispatch_status WHERE id =" + id, null);
        cursor.moveToFirst();
        // Returned as it is, with no fields set, when the id is absent.
        DispatchStatus dispatchStatus = new DispatchStatus();
        if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
            dispatchStatus = cursorToDispatchStatus(cursor);
        }
        cursor.close();
        return dispatchStatus;
    }

    // get dispatchStatus with code
    public DispatchStatus getDispatchStatusByCode(String code) {

        // If several rows share a code, the first row the query yields is returned; a blank object
        // is returned if none match.
        Cursor cursor = database.rawQuery("SELECT * FROM dispatch_status WHERE code =?", new String[]{String.valueOf(code)});
        cursor.moveToFirst();
        DispatchStatus dispatchStatus = new DispatchStatus();
        if (cursor.moveToFirst() || (cursor.getCount() > 0)) {
            dispatchStatus = cursorToDispatchStatus(cursor);
        }
        cursor.close();
        return dispatchStatus;
    }

    // create table dispatch status
    public void createDispatchStatusDatabase(){
        // Throws if dispatch_status already exists; pair with dropDispatchStatusDatabase to
        // rebuild it.
        database.execSQL(DATABASE_CREATE_DISPATCH_STATUS);
    }

    public void dropDispatchStatusDatabase(){
        database.execSQL("DROP TABLE IF EXISTS dispatch_status");
    }


    public int getDispatchStatusCount(){

        Cursor cursor = database.rawQuery("SELECT * FROM dispatch_status", null);
        // Counts by loading the whole table into a cursor and reading its row count; 0 for an
        // empty table.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    private DispatchStatus cursorToDispatchStatus(Cursor cursor) {
        DispatchStatus d = new DispatchStatus();

        // id is read as text and parsed to long, and each text column has toString called on it,
        // so a null in any column would throw here; the create statement's constraints keep its
        // rows free of such nulls.
        d.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("id")).toString()));
        d.setCode(cursor.getString(cursor.getColumnIndex("code")).toString());
        d.setCategory(cursor.getString(cursor.getColumnIndex("category")).toString());
        d.setOperation(cursor.getString(cursor.getColumnIndex("operation")).toString());
        return d;
    }

}
