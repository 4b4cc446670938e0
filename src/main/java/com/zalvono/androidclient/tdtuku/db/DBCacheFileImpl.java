/*
 * Stores and reads cached feed content in SQLite through a shared DBHelper: one generic cache
 * table holds rows of many kinds keyed by file_id, and a separate category table holds name and id
 * pairs. addRecord writes a cache row with thirteen fixed columns. Each get method selects the
 * rows for one file_id and maps those same columns onto a different entity type, so a column such
 * as cur_size or user_article means whatever the reading method assumes. addCategoryName only
 * appends, while delCategory empties the whole category table.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.entity.BannerDatas;
import com.zalvono.androidclient.tdtuku.entity.CategoryDatas;
import com.zalvono.androidclient.tdtuku.entity.DarenDatas;
import com.zalvono.androidclient.tdtuku.entity.LivePreviewDatas;
import com.zalvono.androidclient.tdtuku.entity.LivingDatas;
import com.zalvono.androidclient.tdtuku.entity.Picture;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.util.ArrayList;

public class DBCacheFileImpl 
{
	/**
	 * Supplies the database; each method asks it for a readable or writable handle, and no method
	 * here closes the database itself.
	 */
	private DBHelper dbHelper;
	public DBCacheFileImpl(DBHelper dbHelper)
	{
		this.dbHelper=dbHelper;
	}

	/**
	 * Inserts one cache row, with values bound in the same order as the column list, so the
	 * thirteenth argument (position) lands in user_position. Example: an uploadedSize of 1.5f goes
	 * into cur_size and is read back by getLivingData as a picture ratio of 1.5.
	 */
	public void addRecord(String ownerID,String fileID,String fileName,int type,long createtime,long releaseTime,float uploadedSize,long totalSize,String remotePath,String localFilePath,String userDesc,int article,String position)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into " + DBDlFileUtil.CACHE_NAME + " ( " + DBFileUtil.OWNER_ID + " ," + DBFileUtil.FILE_ID + " ," +
		DBFileUtil.FILE_TITLE + " ," +
		"file_type ," +
		DBFileUtil.CREATETIME + " ," +
		DBFileUtil.RELEASETIME + " ," +
		DBFileUtil.CUR_SIZE + " ," +
		DBFileUtil.TOTAL_SIZE + " ," +
		"remote_path ," +
		"local_path," +
		"user_desc_info," +
		"user_article," +
		"user_position ) " +
		"values (?,?,?,?,?,?,?,?,?,?,?,?,?)";  
		// The values are bound as arguments rather than concatenated, so quotes in titles or
		// descriptions are stored literally; only table and column names come from the constants.
		Object[] args={ownerID,fileID,fileName,type,createtime,releaseTime,uploadedSize,totalSize,remotePath,localFilePath,userDesc,article,position};	
		db.execSQL(sql, args);
	}
	/**
	 * Appends one category row with the given name and id; it does not check for an existing row
	 * with the same values.
	 */
	public void addCategoryName(String name,String id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into " + DBDlFileUtil.CATEGORY_TABLE + " ( " + DBFileUtil.CATEGORY_NAME + "," +
					 DBFileUtil.FILE_ID+" ) "+
					 "values (?,?)";
		Object[] args={name,id};	
		db.execSQL(sql, args);
	}
	/**
	 * Reads every row of the category table into CategoryDatas; an unopened database or an empty
	 * table gives an empty list, never null.
	 */
	public ArrayList<CategoryDatas> getCategoryData()
	{
		String sql="";
		CategoryDatas fb=null;
		ArrayList<CategoryDatas> data = new ArrayList<CategoryDatas>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CATEGORY_TABLE;						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, null);
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new CategoryDatas();
					// Positional indexes depend on the table's column order: index 1 is taken as
					// the name and index 2 as the id, and index 0 is skipped.
					fb.setName(cursor.getString(1));
					fb.setId(cursor.getString(2));
					data.add(fb);
				}
				cursor.close();
			}
		}
		return data;
		
	}
	/**
	 * Returns column 5 of the cache row for fileId as text. If several rows match, the loop keeps
	 * the last one; if none match, the result stays the empty string.
	 */
	public String getRecommentData(String fileId)
	{
		String sql="";
		String data = "";
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileId});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					data = cursor.getString(5);
				}
				cursor.close();
			}
		}
		MLog.d("数据库中的数量:" + data);
		return data;
	}
	/**
	 * Returns the owner_id value of the last matching cache row, or null when no row matches,
	 * unlike the empty-string default of getRecommentData.
	 */
	public String getTopic(String fileID)
	{
		String sql="";
		String data = null;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					// The column is looked up by name, so this read does not depend on column
					// order, unlike the numeric indexes used elsewhere in this class.
					data = cursor.getString(cursor.getColumnIndex(DBFileUtil.OWNER_ID));
				}
				cursor.close();
			}
		}
		return data; 
	}
	/**
	 * Maps each matching cache row to a LivePreviewDatas. The nickname comes from owner_id, the
	 * title from file_title and the description from user_desc_info. The icon URL and both times
	 * come from positional columns 8, 3 and 4.
	 */
	public ArrayList<LivePreviewDatas> getLivePreData(String fileID)
	{
		String sql="";
		LivePreviewDatas fb=null;
		ArrayList<LivePreviewDatas> data = new ArrayList<LivePreviewDatas>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new LivePreviewDatas();
					fb.setIconUrl(cursor.getString(8));
					fb.setNickName(cursor.getString(cursor.getColumnIndex(DBFileUtil.OWNER_ID)));
					fb.setTitle(cursor.getString(cursor.getColumnIndex(DBFileUtil.FILE_TITLE)));
					fb.setDescription(cursor.getString(cursor.getColumnIndex("user_desc_info")));
					fb.setStartTime(cursor.getLong(3));
					fb.setCreateTime(cursor.getLong(4));
					data.add(fb);
				}
				cursor.close();
			}
		}
		MLog.d("数据库中的数量:" + data.size());
		return data;
	}
	/**
	 * Maps each matching row to a LivingDatas with a nested Picture. cur_size becomes the picture
	 * ratio, and remote_path and local_path become the two picture URLs.
	 */
	public ArrayList<LivingDatas> getLivingData(String fileID)
	{
		String sql="";
		LivingDatas fb=null;
		ArrayList<LivingDatas> data = new ArrayList<LivingDatas>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new LivingDatas();
					Picture pic=new Picture();
					pic.setPicRatio(cursor.getFloat(cursor.getColumnIndex(DBFileUtil.CUR_SIZE)));
					pic.setPicUrlB(cursor.getString(cursor.getColumnIndex("remote_path")));
					pic.setRadioUrl(cursor.getString(cursor.getColumnIndex("local_path")));
					fb.setNickName(cursor.getString(cursor.getColumnIndex(DBFileUtil.OWNER_ID)));
					fb.setTitle(cursor.getString(cursor.getColumnIndex(DBFileUtil.FILE_TITLE)));
					fb.setDescription(cursor.getString(cursor.getColumnIndex("user_desc_info")));
					// The time fields are taken crosswise: the end time comes from createtime, the
					// create time from releasetime, and the start time from total_size. A writer
					// must put the values in those columns for them to round-trip.
					fb.setEndTime(cursor.getLong(cursor.getColumnIndex(DBFileUtil.CREATETIME)));
					fb.setCreateTime(cursor.getLong(cursor.getColumnIndex(DBFileUtil.RELEASETIME)));
					fb.setStartTime(cursor.getLong(cursor.getColumnIndex(DBFileUtil.TOTAL_SIZE)));
					fb.setPicture(pic);
					data.add(fb);
				}
				cursor.close();
			}
		}
		MLog.d("数据库中的数量:" + data.size());
		return data;
	}
	/**
	 * The body is identical to getLivingData, including the crosswise time fields, so a change to
	 * one mapping should be copied to the other.
	 */
	public ArrayList<LivingDatas> getLiveHistoryData(String fileID)
	{
		String sql="";
		LivingDatas fb=null;
		ArrayList<LivingDatas> data = new ArrayList<LivingDatas>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new LivingDatas();
					Picture pic=new Picture();
					pic.setPicRatio(cursor.getFloat(cursor.getColumnIndex(DBFileUtil.CUR_SIZE)));
					pic.setPicUrlB(cursor.getString(cursor.getColumnIndex("remote_path")));
					pic.setRadioUrl(cursor.getString(cursor.getColumnIndex("local_path")));
					fb.setNickName(cursor.getString(cursor.getColumnIndex(DBFileUtil.OWNER_ID)));
					fb.setTitle(cursor.getString(cursor.getColumnIndex(DBFileUtil.FILE_TITLE)));
					fb.setDescription(cursor.getString(cursor.getColumnIndex("user_desc_info")));
					fb.setEndTime(cursor.getLong(cursor.getColumnIndex(DBFileUtil.CREATETIME)));
					fb.setCreateTime(cursor.getLong(cursor.getColumnIndex(DBFileUtil.RELEASETIME)));
					fb.setStartTime(cursor.getLong(cursor.getColumnIndex(DBFileUtil.TOTAL_SIZE)));
					fb.setPicture(pic);
					data.add(fb);
				}
				cursor.close();
			}
		}
		MLog.d("数据库中的数量:" + data.size());
		return data;
	}
	/**
	 * Maps matching rows to DarenDatas. user_position becomes the role name, user_article the
	 * release count, user_desc_info the signature and file_type the recommended flag. These are
	 * the values stored by the position, article, userDesc and type arguments of addRecord.
	 */
	public ArrayList<DarenDatas>	getDarenData(String fileID)
	{
		String sql="";
		DarenDatas fb=null;
		ArrayList<DarenDatas> data = new ArrayList<DarenDatas>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new DarenDatas();
					fb.setIconUrl(cursor.getString(8));
					fb.setNickName(cursor.getString(cursor.getColumnIndex(DBFileUtil.OWNER_ID)));
					fb.setRoleName(cursor.getString(cursor.getColumnIndex("user_position")));
					fb.setReleaseNum(cursor.getInt(cursor.getColumnIndex("user_article")));
					fb.setSignature(cursor.getString(cursor.getColumnIndex("user_desc_info")));
					fb.setIsRecommended(cursor.getInt(cursor.getColumnIndex("file_type")));
					data.add(fb);
				}
				cursor.close();
			}
		}
		MLog.d("数据库中的数量:" + data.size());
		return data;
	}
	/**
	 * Builds BannerDatas purely from positional columns 8, 6, 5 and 2, so any change to the cache
	 * table's column order changes what each banner field holds.
	 */
	public ArrayList<BannerDatas> getBannerData(String fileID)
	{
		String sql="";
		BannerDatas fb=null;
		ArrayList<BannerDatas> data = new ArrayList<BannerDatas>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new BannerDatas();
					fb.setBannerUrl(cursor.getString(8));
					fb.setTitle(cursor.getString(6));
					fb.setTopicName(cursor.getString(5));
					// Column 2 is read with getInt, and SQLite converts the stored value, so
					// non-numeric text yields 0.
					fb.setType(cursor.getInt(2));
					data.add(fb);
				}
				cursor.close();
			}
		}
		return data;
	}
	
	/**
	 * This overload reads cache rows, not the category table, and maps them to RecommendData; the
	 * type comes from file_type and the report type from user_article.
	 */
	public ArrayList<RecommendData> getCategoryData(String fileID)
	{
		String sql="";
		RecommendData fb=null;
		ArrayList<RecommendData> data = new ArrayList<RecommendData>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		sql="select * from " + DBDlFileUtil.CACHE_NAME + " where " + DBFileUtil.FILE_ID+" =? ";						
		if(database.isOpen())
		{
			Cursor cursor = database.rawQuery(sql, new String[]{fileID});
			if(cursor!=null&&cursor.getColumnCount()>0)
			{
				while(cursor.moveToNext())
				{
					fb=new RecommendData();
					fb.setPicUrl(cursor.getString(8));
					fb.setRadioUrl(cursor.getString(cursor.getColumnIndex("local_path")));
					fb.setNickName(cursor.getString(cursor.getColumnIndex(DBFileUtil.OWNER_ID)));
					fb.setTitle(cursor.getString(cursor.getColumnIndex(DBFileUtil.FILE_TITLE)));
					fb.setDescription(cursor.getString(cursor.getColumnIndex("user_desc_info")));
					fb.setPicRatio(cursor.getFloat(cursor.getColumnIndex(DBFileUtil.CUR_SIZE)));
					// The create and release times use positions 3 and 4, the same positions that
					// getLivePreData reads as the start and create times.
					fb.setCreateTime(cursor.getLong(3));
					fb.setReleaseTime(cursor.getLong(4));
					fb.setType(cursor.getInt(cursor.getColumnIndex("file_type")));
					fb.setReportType(cursor.getInt(cursor.getColumnIndex("user_article")));
					data.add(fb);
				}
				cursor.close();
			}
		}
		MLog.d("数据库中的数量:" + data.size());
		return data;
	}
	/**
	 * 删除缓存表中的某条记录
	 * @param fileID
	 */
	public void delRecord(String fileID)
	{
		// Deletes every cache row with this file_id. FILE_ID is inherited from DBFileUtil, so it
		// is the same column the readers filter on.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String wStr = DBDlFileUtil.FILE_ID + " =? ";
		db.delete(DBDlFileUtil.CACHE_NAME, wStr, new String[]{fileID});
		
	}
	/**
	 * Empties the whole category table in one statement with no WHERE clause.
	 */
	public void delCategory()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from " + DBDlFileUtil.CATEGORY_TABLE; 
		
		db.execSQL(sql);
	}
}
