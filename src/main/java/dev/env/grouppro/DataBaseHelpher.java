/*
 * Stores groups and message history in an SQLite file at FBGroup/grouppro on external storage.
 * createDB makes the folder and tables when the file is absent, and openDB then opens that file
 * read-write into myDataBase. Every insert, query and delete method goes through myDataBase, so
 * openDB must come before them and close releases it. Several groups rows can share one name, and
 * histroy rows are found by name as well.
 */
package dev.env.grouppro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class DataBaseHelpher extends SQLiteOpenHelper {
	/**
	 * Null until openDB runs, so calling any query or insert method first fails.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * The same list is returned by every getHistroy call and cleared first, so an earlier result
	 * is replaced in place.
	 */
	ArrayList<String> arr_result = new ArrayList<String>();

	public DataBaseHelpher(Context context) {
		// With a null name, SQLiteOpenHelper's own database is in memory; the file on external
		// storage is reached only through openDB.
		super(context, null, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase openDB() throws SQLException {
		File dbFile = new File(Environment.getExternalStorageDirectory(),
				"/FBGroup/grouppro");
		// Opened without the create flag, so the file must already exist, which createDB ensures.
		myDataBase = SQLiteDatabase.openDatabase(dbFile.toString(), null,
				SQLiteDatabase.OPEN_READWRITE);
		return myDataBase;
	}

	/**
	 * Makes the FBGroup folder and, when the database file is missing, creates it with the tables
	 * that the queries below use. Runs before the first openDB.
	 */
	public void createDB() {
		File dir = new File(Environment.getExternalStorageDirectory(), "/FBGroup");
		dir.mkdirs();
		File dbFile = new File(dir, "grouppro");
		// The tables are created only alongside a new file; an existing file is left as it is.
		if (!dbFile.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			db.execSQL("create table groups (fb_groups text, fb_ids text, name text)");
			db.execSQL("create table histroy (name text, message text, msg_result text)");
			db.close();
		}
	}

	@Override
	public synchronized void close() {
		// Guards the case where openDB was never called.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	public void insertGroups(String fb_groups, String fb_ids, String name) {
		ContentValues cv = new ContentValues();
		cv.put("fb_groups", fb_groups);
		cv.put("fb_ids", fb_ids);
		cv.put("name", name);
		myDataBase.insert("groups", null, cv);
	}

	public Cursor retriveGroups() {
		// DISTINCT gives one row per name even when that name has several group rows.
		String query = "select DISTINCT name from groups";
		return myDataBase.rawQuery(query, null);
	}

	public void insertHistroy(String name, String message,
			String msg_result) {
		ContentValues cv = new ContentValues();
		cv.put("message", message);
		cv.put("msg_result", msg_result);
		cv.put("name", name);
		myDataBase.insert("histroy", null, cv);
	}

	public Cursor getGroups(String gf_name) {
		String query = "select * from groups where name=?";
		return myDataBase.rawQuery(query,
				new String[] { String.valueOf(gf_name) });
	}

	public ArrayList<String> getHistroy(String gf_name) {
		// Emptied before each query, so results from the previous name do not carry over.
		arr_result.clear();
		String query = "select * from histroy where name=?";
		Cursor c = myDataBase.rawQuery(query,
				new String[] { String.valueOf(gf_name) });
		if (c.moveToFirst()) {
			do {
				String result = c.getString((c
						.getColumnIndex("msg_result")));
				arr_result.add(result);
			} while (c.moveToNext());
		}
		c.close();

		return arr_result;

	}

	public Cursor getMessageHistroy(String gf_name) {
		String query = "select * from histroy where name=?";
		return myDataBase.rawQuery(query,
				new String[] { String.valueOf(gf_name) });
	}

	public void deleteHistroy(String id) {
		// Matches on the msg_result column, not on name, so every history row with that result
		// text is removed.
		myDataBase.delete("histroy", "msg_result=?",
				new String[] { String.valueOf(id) });
	}

	public void deleteGroup(String fb_name,String name) {
		// Both values must match, so only that group's row under that name is removed.
		myDataBase.delete("groups", "fb_groups=? and name=?",
				new String[] { String.valueOf(fb_name), String.valueOf(name) });
	}
	
	/**
	 * Removes every row under the name, whatever its fb_groups value.
	 */
	public void deleteCreateGroup(String name) {
		myDataBase.delete("groups", "name=?",
				new String[] { String.valueOf(name) });
	}

}
