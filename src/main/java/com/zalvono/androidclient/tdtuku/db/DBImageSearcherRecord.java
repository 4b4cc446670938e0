/*
 * Counts how often each directory path is chosen, in image_searcher_record, and returns the paths
 * ordered by that count. addSearcherRecord reads the stored count through contains, then adds to
 * it with update or creates a row with insert. Both writes stamp dir_last_time with the current
 * time.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBImageSearcherRecord {

	private DBHelper mDBHelper;
	public static final String TABLE_NAME = "image_searcher_record";
	public static final String FIELD_ID = "m_id";
	public static final String FIELD_DIR = "dir_name";
	public static final String FIELD_SELECTED_TIME = "dir_selected_time";
	public static final String FIELD_LAST_TIME = "dir_last_time";

	public DBImageSearcherRecord(DBHelper helper) {
		mDBHelper = helper;
	}

	/**
	 * Adds to the count rather than replacing it. For example, a path stored with 3 that is then
	 * added with 2 becomes 5. A path with no row starts at times.
	 */
	public void addSearcherRecord(String path, int times) {
		long oldtimes = contains(path);
		if (oldtimes > 0) {
			update(path, times + oldtimes);
		} else {
			insert(path, times);
		}
	}

	/**
	 * Returns dir_selected_time of the first row for this path. It returns 0 when no row matches
	 * or when the query throws, since the exception is only printed.
	 */
	private long contains(String path) {
		long times = 0;
		try {
			SQLiteDatabase sld = mDBHelper.getReadableDatabase();
			Cursor cursor = sld.query(TABLE_NAME,
					new String[] { FIELD_SELECTED_TIME }, FIELD_DIR + "=?",
					new String[] { path }, null, null, null);
			if (cursor.getCount() <= 0)
				times = 0;
			else {
				cursor.moveToFirst();
				times = cursor.getLong(0);
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;

	}

	private void insert(String path, int times) {
		SQLiteDatabase sld = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_DIR, path);
		values.put(FIELD_SELECTED_TIME, times);
		values.put(FIELD_LAST_TIME, System.currentTimeMillis());
		sld.insert(TABLE_NAME, "", values);

	}

	/**
	 * Rewrites dir_name with the same path and sets the new total and the current time on every
	 * row whose dir_name equals path.
	 */
	private void update(String path, long times) {
		SQLiteDatabase sld = mDBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_DIR, path);
		values.put(FIELD_SELECTED_TIME, times);
		values.put(FIELD_LAST_TIME, System.currentTimeMillis());
		sld.update(TABLE_NAME, values, FIELD_DIR + "=?",
				new String[] { path });
	}

	/**
	 * Most-chosen directories come first. Each row becomes a File without checking that it exists.
	 * An empty table or a failed query gives an empty list.
	 */
	public List<File> getOrderedFiles() {
		List<File> result = new ArrayList<File>();
		try {
			SQLiteDatabase sld = mDBHelper.getReadableDatabase();
			Cursor cursor = sld.query(TABLE_NAME, new String[]{FIELD_DIR},
					null, null, null, null, FIELD_SELECTED_TIME + " desc");
			while(cursor.moveToNext()){
				result.add(new File(cursor.getString(0)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
