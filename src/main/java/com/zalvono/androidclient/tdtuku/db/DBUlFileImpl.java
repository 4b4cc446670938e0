/*
 * Reads and writes per-file upload records in the upload_file_info table with raw SQL, opening a
 * database from the DBHelper on each call. Rows are addressed by the pair owner_id and file_id:
 * addRecord inserts one, updateUpProgress rewrites its progress, status and result, and delRecord
 * removes it. getUlRecord turns an owner's rows into UploadFile objects. It asks UploadTaskMgr
 * which files are queued, reports those as running and places them first. Status and result are
 * stored as ordinals of UploadFile.Status and UploadFile.Result.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.task.upload.UploadTaskMgr;
import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.util.ArrayList;

public class DBUlFileImpl {
    private DBHelper dbHelper;

    public DBUlFileImpl(DBHelper ctx) {
        this.dbHelper = ctx;
    }

    /**
     * 更新文件上传进度<br/>
     *
     * @param ownerId       拥有者id
     * @param fileId        文件id
     * @param progress      上传进度
     * @param uploadStatus  上传状态
     * @param uploadResult  上传结果
     */
    public void updateUpProgress(String ownerId, String fileId, long progress, int uploadStatus,
                                 int uploadResult) {
        MLog.d("保存文件[" + fileId + "]当前上传进度:" + progress);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the row where both file_id and owner_id match is changed; if none matches, nothing
        // changes and no error is raised.
        String query = "update "+DBUlFileUtil.TABLE_NAME+
                " set cur_size =? ,upload_status =? ,upload_result =? where file_id =? and owner_id =?";
        Object[] args = {progress, uploadStatus, uploadResult, fileId, ownerId};
        db.execSQL(query, args);
    }

    /**
     * 某记录是否存在<br/>
     *
     * @param ownerId 拥有者id
     * @param fileId  文件id
     * @return 已经存在则返回true，否则返回false
     */
    public boolean isHasData(String ownerId, String fileId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selSql = "select auto_id from "+DBUlFileUtil.TABLE_NAME+
                " where owner_id = ? and file_id =?";
        Cursor cursor = db.rawQuery(selSql, new String[]{ownerId, fileId});
        boolean result = false;
        // Any row for the pair makes the answer true; duplicate rows are not counted.
        if (cursor.moveToNext()) {
            result = true;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * 获取上传文件列表记录<br/>
     *
     * @param ownerId 拥有者id
     * @return UploadFile的集合
     */
    public ArrayList<UploadFile> getUlRecord(String ownerId) {
        ArrayList<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "select file_id ,file_title ,cur_size ,total_size ,"+DBUlFileUtil.TYPE +" ,"+DBUlFileUtil
                .UPLOAD_TIME +" ,"+DBUlFileUtil.REMOTE_FILE_PATH +" ,"+ DBUlFileUtil
                .LOCAL_FILE_PATH +" ,upload_status ,upload_result" +
                " from "+DBUlFileUtil.TABLE_NAME +
                " where owner_id =?";
        Cursor cursor = db.rawQuery(query, new String[]{ownerId});
        while (cursor.moveToNext()) {
            UploadFile uploadFile = new UploadFile();
            String fileID = cursor.getString(0);
            uploadFile.setOwnerID(ownerId);
            uploadFile.setFileID(fileID);
            uploadFile.setFileName(cursor.getString(1));
            uploadFile.setUploadedSize(cursor.getLong(2));
            uploadFile.setTotalSize(cursor.getLong(3));
            uploadFile.setType(cursor.getInt(4));
            uploadFile.setUploadTime(cursor.getString(5));
            uploadFile.setRemoteFilePath(cursor.getString(6));
            uploadFile.setLocalFilePath(cursor.getString(7));

            // 正在上传的任务置顶显示
            if(UploadTaskMgr.getInstance().isInQueue(fileID)){
                uploadFile.setResult(UploadFile.Result.UPLOAD);
                uploadFile.setStatus(UploadFile.Status.RUNNING);
                uploadFiles.add(0,uploadFile);
                continue; // 跳过不需要显示其他结果
            }

            // Status and result are stored ordinals. A value outside the enum's range throws
            // ArrayIndexOutOfBoundsException, and reordering the enum constants changes what
            // existing rows mean.
            int ulStatus = cursor.getInt(cursor.getColumnIndex("upload_status"));
            int ulResult = cursor.getInt(cursor.getColumnIndex("upload_result"));

            uploadFile.setStatus(UploadFile.Status.values()[cursor.getInt(8)]);
            // A negative result such as -1 leaves the result unset on the UploadFile.
            if(ulResult>-1){
                uploadFile.setResult(UploadFile.Result.values()[ulResult]);
            }
            // Column 8 and upload_status are the same column, so the final status is that column's
            // value.
            uploadFile.setStatus(UploadFile.Status.values()[ulStatus]);

            uploadFiles.add(uploadFile);

        }
        cursor.close();
        MLog.d("上传文件表中的数量:" + uploadFiles.size());
        return uploadFiles;
    }

    /**
     * 获取上传文件列表记录数量<br/>
     *
     * @param ownerId 拥有者id
     * @return 记录数量
     */
    public int getUlRecordCount(String ownerId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "select count(*) as count from "+DBUlFileUtil.TABLE_NAME +
                " where owner_id =?";
        Cursor cursor = db.rawQuery(query, new String[]{ownerId});
        int resultCount = 0;
        // count(*) without grouping always yields one row; the guard only covers a cursor that is
        // somehow empty, and 0 is returned then.
        if(cursor.getCount()==1 && cursor.moveToNext()){
            resultCount = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return resultCount;
    }

    /**
     * 添加一条上传文件列表记录<br/>
     *
     * @param ownerId       拥有者id
     * @param fileId        文件id
     * @param fileName      上传文件的名称
     * @param type          文件的类型
     * @param upTime        上传的时间
     * @param upSize        已上传的大小
     * @param totalSize     总文件大小
     * @param remotePath    远程文件路径
     * @param localPath     本地文件路径
     * @param uploadStatus  上传状态
     * @param uploadResult  上传结果
     */
    public void addRecord(String ownerId, String fileId, String fileName, int type, String upTime,
            long upSize, long totalSize, String remotePath,String localPath,
            int uploadStatus, int uploadResult) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The column list and the args array must stay in the same order, because the eleven
        // placeholders are filled by position.
        String query = "insert into "+DBUlFileUtil.TABLE_NAME +
                " ( owner_id ,file_id ,file_title ,"+DBUlFileUtil
                .TYPE +" ,"+DBUlFileUtil.UPLOAD_TIME +" ,cur_size ,total_size" +
                " ,"+DBUlFileUtil.REMOTE_FILE_PATH +" ,"+DBUlFileUtil.LOCAL_FILE_PATH +
                ",upload_status,upload_result ) values (?,?,?,?,?,?,?,?,?,?,?)";
        Object[] args = {ownerId, fileId, fileName, type, upTime, upSize, totalSize, remotePath,
                localPath, uploadStatus, uploadResult};
        db.execSQL(query, args);
    }

    /**
     * 删除一条记录<br/>
     *
     * @param ownerId 拥有者id
     * @param fileId  文件id
     */
    public void delRecord(String ownerId, String fileId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "owner_id =? and file_id =? ";
        // Deleting a pair that has no row is not an error.
        db.delete(DBUlFileUtil.TABLE_NAME, whereClause, new String[]{ownerId, fileId});
    }
}
