/*
 * Stores publishing records in the "publishing" table and their per-file upload records in
 * "publishing_list", both reached through the helper returned by DBHelper.getInstance. Reads map
 * each cursor row, column by column, into a ReportEntity or UploadFileEntity. Loading a
 * ReportEntity also runs a second query that attaches every upload file sharing its contentId.
 * Writes build ContentValues from the entities and stamp updateTime with the current clock, so
 * list queries return the most recently written rows first. The save methods insert only when no
 * row with the same key exists, so existing rows are changed through the update methods; deleting
 * a publishing removes its upload files first.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.entity.ReportEntity;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBPublishingDao {
    /**
     * Kept from the constructor; each method asks it for a readable or writable database on every
     * call instead of holding one open.
     */
    private DBHelper dbHelper;

    public DBPublishingDao(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }


    /**
     * Returns every upload-file row, whatever its user or contentId, newest updateTime first; an
     * empty table gives an empty list, not null.
     */
    public List<UploadFileEntity> queryUploadFileAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "publishing_list",
                null,
                null, null, null, null, "updateTime desc");

        // The list is presized to the row count; the cursor starts before the first row, so
        // moveToNext visits each row exactly once.
        List<UploadFileEntity> list = new ArrayList<UploadFileEntity>(cursor.getCount());

        while (cursor.moveToNext()) {
            UploadFileEntity uploadFileEntity = getUploadFileEntity(cursor);
            list.add(uploadFileEntity);
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the upload files of one publishing, newest first; getPublishingEntity calls this to
     * fill each ReportEntity's upload list.
     */
    public List<UploadFileEntity> queryUploadFileByContentId(String contentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "publishing_list",
                null,
                "contentId=?",
                new String[]{contentId},
                null, null, "updateTime desc");

        List<UploadFileEntity> list = new ArrayList<UploadFileEntity>(cursor.getCount());

        while (cursor.moveToNext()) {
            UploadFileEntity uploadFileEntity = getUploadFileEntity(cursor);
            list.add(uploadFileEntity);
        }
        cursor.close();

        return list;
    }

    /**
     * Lists one user's publishings, newest first. Each row triggers a further query on
     * publishing_list, so 10 publishings cost 11 queries.
     */
    public List<ReportEntity> queryPublishingAll(String userCode) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "publishing",
                null,
                "userCode=?",
                new String[]{userCode},
                null, null, "updateTime desc");

        List<ReportEntity> list = new ArrayList<ReportEntity>(cursor.getCount());

        while (cursor.moveToNext()) {
            ReportEntity publishingEntity = getPublishingEntity(cursor);
            list.add(publishingEntity);
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the first matching row, or null when no publishing has this contentId; with no ORDER
     * BY, which row comes first among duplicates is left to SQLite.
     */
    public ReportEntity queryPublishingByContentId(String contentId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "publishing",
                null,
                "contentId=?",
                new String[]{contentId}, null, null, null);
        ReportEntity reportEntity = null;
        if (cursor.moveToFirst()) {
            reportEntity = getPublishingEntity(cursor);
        }
        cursor.close();
        return reportEntity;
    }

    /**
     * Maps the row the cursor is positioned on; the caller must already have moved it onto a row.
     */
    private UploadFileEntity getUploadFileEntity(Cursor cursor) {
        UploadFileEntity uploadFileEntity = new UploadFileEntity();

        uploadFileEntity.setImgId(cursor.getString(cursor.getColumnIndex("imgId")));
        uploadFileEntity.setUseType(cursor.getInt(cursor.getColumnIndex("useType")));
        uploadFileEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
        uploadFileEntity.setImgType(cursor.getInt(cursor.getColumnIndex("imgType")));
        uploadFileEntity.setContentId(cursor.getString(cursor.getColumnIndex("contentId")));
        uploadFileEntity.setRadioTime(cursor.getInt(cursor.getColumnIndex("radioTime")));
        uploadFileEntity.setPicPrice(cursor.getDouble(cursor.getColumnIndex("picPrice")));
        // Absent files are written as empty strings by setUploadContentValues, so an empty path
        // leaves the File field unset instead of creating a File for "".
        String soundFile = cursor.getString(cursor.getColumnIndex("soundFile"));
        if (!StringUtils.isEmpty(soundFile)) {
            uploadFileEntity.setSoundFile(new File(soundFile));
        }
        String imgFile = cursor.getString(cursor.getColumnIndex("imgFile"));
        if (!StringUtils.isEmpty(imgFile)) {
            uploadFileEntity.setImgFile(new File(imgFile));
        }
        String sourceImageFile = cursor.getString(cursor.getColumnIndex("sourceImageFile"));
        if (!StringUtils.isEmpty(sourceImageFile)) {
            uploadFileEntity.setSourceImageFile(new File(sourceImageFile));
        }
        uploadFileEntity.setPicWeight(cursor.getLong(cursor.getColumnIndex("picWeight")));
        uploadFileEntity.setPicResolution(cursor.getString(cursor.getColumnIndex("picResolution")));
        String tempFile = cursor.getString(cursor.getColumnIndex("tempFile"));
        if (!StringUtils.isEmpty(tempFile)) {
            uploadFileEntity.setTempFile(new File(tempFile));
        }
        uploadFileEntity.setIsCover(cursor.getInt(cursor.getColumnIndex("isCover")));
        uploadFileEntity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        uploadFileEntity.setPicHashCode(cursor.getString(cursor.getColumnIndex("picHashCode")));
        // isChecked is stored as 0 or 1; only exactly 1 reads back as true.
        uploadFileEntity.setChecked(cursor.getInt(cursor.getColumnIndex("isChecked")) == 1);
        // Read from index_, since a column named index would need quoting as an SQL keyword.
        uploadFileEntity.setIndex(cursor.getLong(cursor.getColumnIndex("index_")));

        return uploadFileEntity;
    }

    /**
     * Builds the ReportEntity from the current row, then loads its upload files by contentId with
     * a separate query.
     */
    private ReportEntity getPublishingEntity(Cursor cursor) {
        ReportEntity reportEntity = new ReportEntity();
        reportEntity.setContentId(cursor.getString(cursor.getColumnIndex("contentId")));
        reportEntity.setMappingId(cursor.getString(cursor.getColumnIndex("mappingId")));
        reportEntity.setUserCode(cursor.getString(cursor.getColumnIndex("userCode")));
        reportEntity.setMaxCount(cursor.getInt(cursor.getColumnIndex("maxCount")));
        reportEntity.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
        reportEntity.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
        reportEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        reportEntity.setFailed(cursor.getInt(cursor.getColumnIndex("isFailed")) == 1);
        reportEntity.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        reportEntity.set_id(cursor.getString(cursor.getColumnIndex("_id")));

        reportEntity.setReport_type(cursor.getInt(cursor.getColumnIndex("report_type")));
        reportEntity.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        reportEntity.setArea(cursor.getString(cursor.getColumnIndex("area")));
        reportEntity.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
        reportEntity.setCoverIndex(cursor.getInt(cursor.getColumnIndex("coverIndex")));
        reportEntity.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
        reportEntity.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        reportEntity.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        reportEntity.setPersistentId(cursor.getLong(cursor.getColumnIndex("persistentId")));
        // The cast holds because queryUploadFileByContentId builds and returns an ArrayList.
        reportEntity.setUploadFiles((ArrayList<UploadFileEntity>) queryUploadFileByContentId(reportEntity.getContentId()));
        return reportEntity;
    }

    /**
     * Inserts only if no row has this contentId and returns the new rowid; -1 means either that
     * the row already existed or that the insert failed. synchronized serialises the
     * check-then-insert only against other calls on this same instance.
     */
    public synchronized long savePublishingEntity(ReportEntity reportEntity) {
        //初始化id
        long id = -1;
        String selection = "contentId=?";
        String[] selectionArgs = new String[]{reportEntity.getContentId()};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "publishing",
                null,
                selection,
                selectionArgs,
                null, null, "updateTime desc");
        // Only the count is needed, so the cursor is closed before any write.
        int count = cursor.getCount();
        cursor.close();
        if (count <= 0) {
            ContentValues values = new ContentValues();
            setContentValues(reportEntity, values);
            db = dbHelper.getWritableDatabase();
            id = db.insert("publishing", null, values);
        }
        return id;
    }

    /**
     * _id is never written here, and updateTime is the time of this call rather than the entity's
     * own value, so every save or update moves the row to the top of list queries.
     */
    private void setContentValues(ReportEntity reportEntity, ContentValues values) {
        values.put("contentId", reportEntity.getContentId());

        values.put("mappingId", reportEntity.getMappingId());
        values.put("userCode", reportEntity.getUserCode());
        values.put("maxCount", reportEntity.getMaxCount());
        values.put("progress", reportEntity.getProgress());
        values.put("imagePath", reportEntity.getImagePath());
        values.put("title", reportEntity.getTitle());
        values.put("isFailed", reportEntity.isFailed() ? 1 : 0);
        values.put("updateTime", System.currentTimeMillis());

        values.put("report_type", reportEntity.getReport_type());
        values.put("tag", reportEntity.getTag());
        values.put("area", reportEntity.getArea());
        values.put("categoryId", reportEntity.getCategoryId());
        values.put("coverIndex", reportEntity.getCoverIndex());
        values.put("price", reportEntity.getPrice());
        values.put("description", reportEntity.getDescription());
        values.put("date", reportEntity.getDate());
        values.put("persistentId", reportEntity.getPersistentId());
    }

    /**
     * Overwrites all mapped columns of rows with this contentId and returns how many changed; 0
     * means no such publishing, and nothing is inserted in that case.
     */
    public synchronized int updataPublishing(ReportEntity reportEntity) {
        ContentValues values = new ContentValues();
        setContentValues(reportEntity, values);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("publishing", values, "contentId=?", new String[]{reportEntity.getContentId()});
    }

    /**
     * Saves files in list order; files whose imgId already exists are skipped, and the per-file
     * row ids are discarded.
     */
    public synchronized void saveUploadFileAll(List<UploadFileEntity> uploadFileEntities) {
        for (UploadFileEntity uploadFileEntity : uploadFileEntities) {
            saveUploadFile(uploadFileEntity);
        }
    }

    /**
     * Same insert-if-absent rule as savePublishingEntity, keyed on imgId: returns the new rowid,
     * or -1 if the imgId already exists or the insert fails.
     */
    public synchronized long saveUploadFile(UploadFileEntity uploadFileEntity) {
        //初始化id
        long id = -1;
        String selection = "imgId=?";
        String[] selectionArgs = new String[]{uploadFileEntity.getImgId()};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "publishing_list",
                null,
                selection,
                selectionArgs,
                null, null, "updateTime desc");
        int count = cursor.getCount();
        cursor.close();
        if (count <= 0) {
            ContentValues values = new ContentValues();
            setUploadContentValues(uploadFileEntity, values);
            db = dbHelper.getWritableDatabase();
            id = db.insert("publishing_list", null, values);
        }
        return id;
    }

    /**
     * Updates each file by imgId; a file with no matching row is not inserted.
     */
    public synchronized void updataUploadFileAll(List<UploadFileEntity> uploadFileEntities) {
        for (UploadFileEntity uploadFileEntity : uploadFileEntities) {
            updataUploadFile(uploadFileEntity);
        }
    }

    /**
     * Returns the int row count from update, widened to long.
     */
    public synchronized long updataUploadFile(UploadFileEntity uploadFileEntity) {
        ContentValues values = new ContentValues();
        setUploadContentValues(uploadFileEntity, values);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("publishing_list", values, "imgId=?", new String[]{uploadFileEntity.getImgId()});
    }

    /**
     * A null File is stored as an empty string, which getUploadFileEntity turns back into an unset
     * field.
     */
    private void setUploadContentValues(UploadFileEntity uploadFileEntity, ContentValues values) {
        values.put("imgId", uploadFileEntity.getImgId());
        values.put("useType", uploadFileEntity.getUseType());
        values.put("type", uploadFileEntity.getType());
        values.put("imgType", uploadFileEntity.getImgType());
        values.put("contentId", uploadFileEntity.getContentId());
        values.put("radioTime", uploadFileEntity.getRadioTime());
        values.put("picPrice", uploadFileEntity.getPicPrice());
        values.put("picWeight", uploadFileEntity.getPicWeight());
        values.put("soundFile", uploadFileEntity.getSoundFile() == null ? "" : uploadFileEntity.getSoundFile().getAbsolutePath());
        values.put("imgFile", uploadFileEntity.getImgFile() == null ? "" : uploadFileEntity.getImgFile().getAbsolutePath());
        values.put("sourceImageFile", uploadFileEntity.getSourceImageFile() == null ? "" : uploadFileEntity.getSourceImageFile().getAbsolutePath());
        values.put("picResolution", uploadFileEntity.getPicResolution());
        values.put("tempFile", uploadFileEntity.getTempFile() == null ? "" : uploadFileEntity.getTempFile().getAbsolutePath());
        values.put("isCover", uploadFileEntity.getIsCover());
        values.put("description", uploadFileEntity.getDescription());
        values.put("picHashCode", uploadFileEntity.getPicHashCode());
        values.put("isChecked", uploadFileEntity.isChecked() ? 1 : 0);
        values.put("index_", uploadFileEntity.getIndex());

        values.put("updateTime", System.currentTimeMillis());
        // userCode comes from the application's current user at write time, not from the entity,
        // so an update also reassigns the row to the user who is logged in at that moment.
        values.put("userCode", MyApplication.getInstance().getUserCode());
    }

    /**
     * Removes the upload files first, then the publishing; the result counts only publishing rows,
     * not file rows.
     */
    public synchronized int deletePublishing(String contentId) {
        deleteUploadFileBycontentId(contentId);
        return deletePublishingBycontentId(contentId);
    }

    public synchronized int deleteUploadFileByImgId(String imgId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("publishing_list", "imgId=?", new String[]{imgId});
    }

    public synchronized int deleteUploadFileBycontentId(String contentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("publishing_list", "contentId=?", new String[]{contentId});
    }

    public synchronized int deletePublishingBycontentId(String contentId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("publishing", "contentId=?", new String[]{contentId});
    }

    /**
     * Delegates to deleteUploadFileByImgId; the nested synchronized call re-enters the lock this
     * thread already holds.
     */
    public synchronized int deleteUploadFile(String imgId) {
        return deleteUploadFileByImgId(imgId);
    }

    public synchronized int deleteUploadFileByContentId(String contentId) {
        return deleteUploadFileBycontentId(contentId);
    }
}
