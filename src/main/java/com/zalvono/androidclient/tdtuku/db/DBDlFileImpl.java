/*
 * Persists download progress in a SQLite table, keyed by owner, file and save location. addRecord
 * creates a row, and updateDlProgress and updateDlSuccess change sizes and path as a download
 * advances. getDlRecord and getRecordByFileId rebuild FileBean objects from rows, while isHasDatas
 * and deleteRecord look rows up by the three keys. Readers select named columns but read them by
 * position, so each select list and its getter indexes must change together.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.task.download.FileBean;
import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class DBDlFileImpl 
{
	private DBHelper dbHelper;
	public DBDlFileImpl(DBHelper dbHelper)
	{
		this.dbHelper=dbHelper;
	}
	/**
	 * Inserts a new download row without checking isHasDatas, so a caller wanting one row per
	 * owner, file and location must check first. Example: a curSize of 0 and a totalSize of 1000
	 * store a row that getDlRecord reports as 0 of 1000 bytes.
	 */
	public void addRecord(String ownerID,String fileID,String fileTitle,String fileIconUrl,long curSize,long totalSize,int saveLocation,String savePath)
	{
		MLog.d("向数据库中添加记录 fileID=" + fileID + " ,ownerID:" + ownerID + " ,fileIconUrl:" + fileIconUrl + " ,curSize=" + curSize + " ,totalSize=" + totalSize
				+ " ,saveLocation=" + saveLocation + " ,savePath=" + savePath);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into " + DBDlFileUtil.TABLE_NAME + " ( " + DBFileUtil.OWNER_ID + " ," +
									 DBFileUtil.FILE_ID + " ," +
									 DBFileUtil.FILE_TITLE + " ," +
									 DBFileUtil.FILE_ICON + " ," +
									 DBFileUtil.CUR_SIZE + " ," +
									 DBFileUtil.TOTAL_SIZE + " ," +
									 DBDlFileUtil.SAVE_LOCATION + " ," +
									 DBDlFileUtil.SAVE_PATH + " ) " +
									 "values (?,?,?,?,?,?,?,?)";
		Object[] args={ownerID,fileID,fileTitle,fileIconUrl,curSize,totalSize,saveLocation,savePath};	
		db.execSQL(sql, args);
	}

	/**
	 * 更新下载的进度
	 */
	public void updateDlProgress(String ownerID, String fileID, long curSize, int saveLocation)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only cur_size changes, and only in the row matching all three keys; if no row matches,
		// nothing is updated and no error is raised. Continuing the example, a curSize of 400
		// makes getDlRecord report 400 of 1000.
		String sql = "update " + DBDlFileUtil.TABLE_NAME + " set " +
				DBFileUtil.CUR_SIZE + " =? where " + DBFileUtil.OWNER_ID + " =? and " + DBFileUtil.FILE_ID + " =? and " + DBDlFileUtil.SAVE_LOCATION + "=?"; 
		Object[] args = { curSize, ownerID, fileID, saveLocation };
		db.execSQL(sql, args);
		MLog.d("保存应用[" + fileID + "]当前下载进度:" + curSize);
	}
	
	/**
	 * 判断数据库中是否存在该条记录
	 * @param ownerID
	 * @param fileID 文件ID
	 * @param saveLocation
	 * @return
	 */
	public boolean isHasDatas(String ownerID,String fileID,int saveLocation)
	{
		MLog.d("查看数据库中是否有下载数据 ownerID=" + ownerID + " ,fileID=" + fileID + " ,saveLocation=" + saveLocation);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select " + DBFileUtil.AUTO_ID + " from " +
									DBDlFileUtil.TABLE_NAME + " where " +
									DBFileUtil.OWNER_ID + " =? and " +
									DBFileUtil.FILE_ID + "=? and " +
									DBDlFileUtil.SAVE_LOCATION + "=?";
		// rawQuery takes only string arguments, so the save location is passed as its decimal
		// text.
		Cursor cursor = database.rawQuery(sql, new String[]{ownerID,fileID,Integer.toString(saveLocation)});
		boolean flag = false;
		// One row is enough to return true, and the cursor is closed in both cases.
		if(cursor.moveToNext())
		{
			flag = true;
		}
		cursor.close();
		return flag;
	}
	
	/**
	 * 读取数据库中的记录
	 * @return
	 */
	public ArrayList<FileBean> getDlRecord(String ownerID,Context context)
	{
		FileBean downApp = null;
		ArrayList<FileBean> arrs = new ArrayList<FileBean>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select " + DBFileUtil.FILE_ID + " ," + 
								 DBFileUtil.FILE_TITLE + " ," +
								 DBFileUtil.FILE_ICON + " ," +
								 DBFileUtil.CUR_SIZE + " ," +
								 DBFileUtil.TOTAL_SIZE + " ," +
								 DBDlFileUtil.SAVE_LOCATION + " ," +
								 DBDlFileUtil.SAVE_PATH +
								 " from " + DBDlFileUtil.TABLE_NAME + " where " +
								 DBFileUtil.OWNER_ID + " =?";
		Cursor cursor = database.rawQuery(sql, new String[]{ownerID });
		if((cursor!=null)&&(cursor.getColumnCount()>0))
		{
			while(cursor.moveToNext())
			{
				// Indexes follow the select list above: 0 file_id, 1 title, 2 icon, 3 cur_size, 4
				// total_size, 5 save_location, 6 save_path.
				String fileID = cursor.getString(0);
				downApp = new FileBean();
				downApp.setOwnerID(ownerID);
				downApp.setFileID(fileID);
				downApp.setApkTitle(cursor.getString(1));
				downApp.setApkIconUrl(cursor.getString(2));
				downApp.setDownloadedBytes(cursor.getLong(3));
				downApp.setApkBytes(cursor.getLong(4));
				downApp.setSaveLocation(cursor.getInt(5));
				downApp.setSavePath(cursor.getString(6));
				// Every loaded bean gets status FINISHED and result PAUSE whatever its byte
				// counts, so only the byte counts show how far the file got.
				downApp.setStatus(FileBean.Status.FINISHED);
				downApp.setResult(FileBean.Result.PAUSE);
				arrs.add(downApp);
				MLog.d("在库中读取到得记录信息 fileID=" + fileID + " ,curSize=" + downApp.getDownloadedBytes() + " ,totalSize=" + downApp.getApkBytes() + " ,saveLocation=" + downApp.getSaveLocation() + " ,savePath=" + downApp.getSavePath());
			}
			cursor.close();
		}
		MLog.d("数据库中的数量:" + arrs.size());
		return arrs;
	}
	
	/**
	 * 删除记录表中的某条记录
	 * @param ownerID
	 * @param fileID
	 * @param saveLocation
	 */
	public void deleteRecord(String ownerID,String fileID,int saveLocation)
	{
		MLog.d("删除库中的记录 fileID=" + fileID + " ,ownerID=" + ownerID);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// All three keys must match, so a row for the same file in another save location is kept.
		String wStr = DBFileUtil.OWNER_ID + "=? and " + DBFileUtil.FILE_ID + "=? and " + DBDlFileUtil.SAVE_LOCATION + "=?";
		database.delete(DBDlFileUtil.TABLE_NAME, wStr, new String[]{ownerID,fileID,Integer.toString(saveLocation)});
	}
	/**
	 * 根据文件id返回数据中记录信息
	 * @param ownerID
	 * @param fileId
	 * @return
	 */
	public List<FileBean> getRecordByFileId(String ownerID,String fileId)
	{
		FileBean app = null;
		List<FileBean> arrs = new ArrayList<FileBean>();
		// A writable handle is used for this read, but the query changes no row.
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String sql = "select " +
										 DBFileUtil.FILE_TITLE + " ," +
										 DBFileUtil.FILE_ICON + " ," +
										 DBFileUtil.CUR_SIZE + " ," +
										 DBFileUtil.TOTAL_SIZE + " ," +
										 DBDlFileUtil.SAVE_LOCATION + " ," +
										 DBDlFileUtil.SAVE_PATH +
										 " from " + DBDlFileUtil.TABLE_NAME +
										 " where " + DBFileUtil.FILE_ID + " =? and " + DBFileUtil.OWNER_ID + " =?";
		Cursor cursor = database.rawQuery(sql, new String[]{fileId,ownerID});
		if((cursor!=null)&&(cursor.getColumnCount()>0))
		{
			while(cursor.moveToNext())
			{
				app = new FileBean();
				app.setFileID(fileId);
				app.setApkTitle(cursor.getString(0));
				app.setApkIconUrl(cursor.getString(1));
				app.setDownloadedBytes(cursor.getLong(2));
				app.setApkBytes(cursor.getLong(3));
				app.setSaveLocation(cursor.getInt(4));
				app.setSavePath(cursor.getString(5));
				app.setStatus(FileBean.Status.FINISHED);
				app.setResult(FileBean.Result.PAUSE);
				app.setOwnerID(ownerID);
				arrs.add(app);
				MLog.d("在库中读取到得记录信息 fileID=" + fileId + " ,curSize=" + app.getDownloadedBytes() + " ,totalSize=" + app.getApkBytes() + " ,saveLocation=" + app.getSaveLocation());
			}
			cursor.close();
		}
		MLog.d("数据库中的数量:" + arrs.size());
		return arrs;
	}
	/**
	 * Sets save_path and total_size once a download completes. The WHERE clause omits
	 * save_location, so rows for this owner and file in every save location are updated.
	 */
	public void updateDlSuccess(String ownerID,String fileID,String savePath,long fileSize)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update " + DBDlFileUtil.TABLE_NAME + " set " +
										DBDlFileUtil.SAVE_PATH + " =?, " +
										DBFileUtil.TOTAL_SIZE + " =? where " + 
										DBFileUtil.OWNER_ID + " =? and " +
										DBFileUtil.FILE_ID + " =?"; 
		Object[] args = { savePath,fileSize, ownerID, fileID };
		db.execSQL(sql, args);	
	}
}
