/*
 * Manages the product lookup table of ids and names, including creating and dropping the table
 * through its own DDL. Construction only builds the helper, and open must run before any other
 * method since each uses the database field it sets. createProduct inserts a row and re-reads it
 * by its generated id, and getAllProducts lists rows sorted by name. The two getProductById
 * overloads fetch one row by id or by exact name. Every read is turned into a Product by
 * cursorToProduct.
 */
package mds.itrc.com.bookingdispatchmobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mds.itrc.com.bookingdispatchmobile.domain.Product;
import mds.itrc.com.bookingdispatchmobile.helper.MySQLiteHelper;

public class ProductDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { "product_id", "product_name" };
	
	/**
	 * AUTOINCREMENT lets SQLite assign ids that are not reused after deletion. NOT NULL on
	 * product_name rejects rows without a name.
	 */
	private static final String DATABASE_CREATE_PRODUCT = "create table product(product_id integer primary key autoincrement, product_name text not null); ";

	public ProductDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Product createProduct(String productName) {
		ContentValues values = new ContentValues();
		values.put("product_name", productName);
		long insertId = database.insert("product", null,values);
		Cursor cursor = database.query("product",allColumns, "product_id = " + insertId, null,null, null, null);
		cursor.moveToFirst();
		Product newProduct = cursorToProduct(cursor);
		cursor.close();
		return newProduct;
	}

	public ArrayList<Product> getAllProducts() {
		ArrayList<Product> productList = new ArrayList<Product>();
		// Ordering by product_name gives callers names in SQLite's default binary collation, so
		// uppercase letters sort before lowercase.
		Cursor cursor = database.rawQuery("SELECT * FROM product order by product_name", null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Product product = cursorToProduct(cursor);
			if(product.getId() + "" != ""){
				productList.add(product);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return productList;
	}
	
	public Product getProductById(long paramProductId){
		Cursor cursor = database.rawQuery("SELECT * FROM product WHERE product_id =" + paramProductId, null);
	    cursor.moveToFirst();
	    Product product = new Product();
	    // With no matching id, the blank Product created above is returned rather than null.
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	product = cursorToProduct(cursor);
	    }
	    cursor.close();
	    return product;
	}
	
	/**
	 * This overload matches on product_name through a bound parameter. String.valueOf turns a null
	 * name into the text "null", which is then searched for.
	 */
	public Product getProductById(String productName){
		Cursor cursor = database.rawQuery("SELECT * FROM product WHERE product_name =?", new String[] { String.valueOf(productName) });
	    cursor.moveToFirst();
	    Product product = new Product();
	    if(cursor.moveToFirst() || cursor.getCount()>0){
	    	product = cursorToProduct(cursor);
	    }
	    cursor.close();
	    return product;
	}
	
	/**
	 * The DDL has no IF NOT EXISTS, so it fails when the table is present. Call
	 * dropProductDatabase first to rebuild it.
	 */
	public void createProductDatabase(){
		database.execSQL(DATABASE_CREATE_PRODUCT);
	}
	
	public void dropProductDatabase(){
		database.execSQL("DROP TABLE IF EXISTS product");
	}
	
	public int getProductCount(){
		// Loads every row into a cursor and returns its size, so an empty table gives 0.
		Cursor cursor = database.rawQuery("SELECT * FROM product", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Reads product_id as text and parses it to long, looking each column up by name.
	 */
	private Product cursorToProduct(Cursor cursor) {
		Product product = new Product();
		product.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("product_id")).toString()));
		product.setName(cursor.getString(cursor.getColumnIndex("product_name")).toString());
		return product;
	}
}
