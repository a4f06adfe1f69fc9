/*
 * Stores one text payload per day in an SQLite table whose primary key is the day number. The
 * constructor opens the database through the inner helper, which creates the table on first use.
 * When the table is empty, the constructor also seeds rows for days 1 to 4, so update and query
 * can then address those days. Writes go through add and update, each wrapped in a transaction,
 * while query, dump and toString all scan every row. The one writable handle is shared by every
 * method until close releases it.
 */
package com.garledor.ticket.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ShowesDBManager {
	private final String TAG = "TTPW-ShowesDB";
	private static final String DATABASE_NAME = "tickets.db";
	private static final String TABLE_NAME = "ticket_items";
	private static final String ITEM_ID = "_id";
	private static final String ITEM_DATA = "data";
	
	private static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS ticket_items (_id INTEGER PRIMARY KEY,data TEXT)";
	private static final String INSERT_ITEM = "INSERT INTO ticket_items VALUES(?, ?)";
	private static final String UPGRADE_TABLE = "ALTER TABLE ticket_items ADD COLUMN other STRING";
	private static final String QUERY_ALL = "SELECT * FROM ticket_items";
	
	private ShowesDBHelper helper;
	private SQLiteDatabase db;

	public ShowesDBManager(Context context) {
		helper = new ShowesDBHelper(context);
		db = helper.getWritableDatabase();

		String sql = QUERY_ALL;
		Cursor c = db.rawQuery(sql, null);
		// On an empty table, seed one empty row for each of the four days
		if (c.getCount() == 0) {
			for (int i = 0; i < 4; i++)
				add(i+1, 0, "");
		}
		c.close();
	}

	public class ShowesDBHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		public ShowesDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(UPGRADE_TABLE);
		}

	}

	public void add(int day, int slot, String data_json) {
		db.beginTransaction();
		try {
			// The day becomes the _id, so inserting a day that already exists breaks the primary
			// key; the exception is printed and, with the transaction left unmarked,
			// endTransaction rolls it back.
			db.execSQL(INSERT_ITEM, new Object[] { day, data_json });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void update(int day, int slot, String data_json) {
		db.beginTransaction();
		try {
			ContentValues cvData = new ContentValues();
			cvData.put(ITEM_DATA, data_json);
			// Matches the row by _id alone; if no row has this day, nothing is changed and nothing
			// is inserted.
			db.update(TABLE_NAME, cvData, ITEM_ID + " = ?", new String[] { String.valueOf(day) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public String query(int day, int slot) {
		String result = null;
		String sql = QUERY_ALL;
		Cursor c = db.rawQuery(sql, null);

		// Scans rows in cursor order and stops at the first matching _id; result stays null when
		// no row matches the day.
		while (c.moveToNext()) {
			if (c.getInt(c.getColumnIndex(ITEM_ID)) == day) {
				result = new String(c.getString(c.getColumnIndex(ITEM_DATA)));
				break;
			}
		}
		c.close();
		return result;
	}

	public void close() {
		db.close();
	}
	
	public void dump() {
		Cursor c = db.rawQuery(QUERY_ALL, null);
		
		while (c.moveToNext()) {
			Log.v(TAG, "|" + c.getInt(c.getColumnIndex(ITEM_ID)) + "|"
					+ c.getString(c.getColumnIndex(ITEM_DATA)) + "|");
		}
		c.close();
	}

	@Override
	public String toString() {
		String output = new String("");

		output += db.toString() + "\n";
		
		Cursor c = db.rawQuery(QUERY_ALL, null);
		
		while (c.moveToNext()) {
			output += "|" + c.getInt(c.getColumnIndex(ITEM_ID)) + "|"
					+ c.getString(c.getColumnIndex(ITEM_DATA)) + "|" + "\n";
		}
		c.close();
		return output;
	}

}
