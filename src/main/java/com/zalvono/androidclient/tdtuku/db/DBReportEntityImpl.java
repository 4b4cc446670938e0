/*
 * Wraps the report_draft table, where each draft keeps a serializedEntity column along with the
 * persistentId, status, contentId, md5 and usercode columns used for filtering. Writes pass the
 * caller's ContentValues straight through, and insert adds the current user's code. Queries return
 * open cursors holding only serializedEntity, newest updateTime first, so the caller must read and
 * close them. query, queryByStatus and queryByMd5 filter by the current user, while the
 * persistentId and contentId lookups, the deletes and the updates do not.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.MyApplication;

public class DBReportEntityImpl {
    private DBHelper dbHelper;

    public DBReportEntityImpl(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Puts usercode into the caller's ContentValues, changing that object, then inserts; returns
     * the new rowid or -1 on failure.
     */
    public long insert(ContentValues values) {
        values.put("usercode", getUserCode());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long result = db.insert("report_draft", null, values);
        return result;
    }

    public int delete(long persistentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.delete("report_draft", "persistentId=?", new String[]{String.valueOf(persistentId)});
        return result;
    }

    /**
     * Deletes every draft with this status across all users. Overload choice follows the argument
     * type: delete(5) targets status 5, while delete(5L) targets persistentId 5.
     */
    public int delete(int status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.delete("report_draft", "status=?", new String[]{String.valueOf(status)});
        return result;
    }

    public int update(ContentValues values, long persistentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.update("report_draft", values, "persistentId=?", new String[]{String.valueOf(persistentId)});
        return result;
    }

    /**
     * Changes the draft only while it is still in the given status; otherwise it returns 0 and
     * leaves the row untouched.
     */
    public int update(ContentValues values, long persistentId, int status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.update("report_draft", values, "persistentId=? and status=?", new String[]{String.valueOf(persistentId), String.valueOf(status)});
        return result;
    }

    public Cursor query() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // String.valueOf turns a null user code into the text "null" rather than a null bind
        // argument.
        Cursor cursor = db.query("report_draft", new String[]{"serializedEntity"}, "usercode=?", new String[]{String.valueOf(getUserCode())}, null, null, "updateTime desc");
        return cursor;
    }

    public Cursor queryById(long persistentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("report_draft", new String[]{"serializedEntity"}, "persistentId=?", new String[]{String.valueOf(persistentId)}, null, null, "updateTime desc");
        return cursor;
    }

    public Cursor queryByStatus(int status) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("report_draft", new String[]{"serializedEntity"}, "status=? and usercode=?", new String[]{String.valueOf(status), String.valueOf(getUserCode())}, null, null, "updateTime desc");
        return cursor;
    }

    public Cursor queryByIdStatus(long persistentId, int status) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("report_draft", new String[]{"serializedEntity"}, "persistentId=? and status=?", new String[]{String.valueOf(persistentId), String.valueOf(status)}, null, null, "updateTime desc");
        return cursor;
    }

    public Cursor queryByIdStatusContentId(int status, String contentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("report_draft", new String[]{"serializedEntity"}, "contentId=? and status=?", new String[]{contentId, String.valueOf(status)}, null, null, "updateTime desc");
        return cursor;
    }


    public Cursor queryByMd5(String md5) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("report_draft", new String[]{"serializedEntity"}, "md5=? and usercode=?", new String[]{md5, String.valueOf(getUserCode())}, null, null, "updateTime desc");
        return cursor;
    }



    private String getUserCode() {
        String usercode = MyApplication.getInstance().getUserCode();
        return usercode;
    }

}
