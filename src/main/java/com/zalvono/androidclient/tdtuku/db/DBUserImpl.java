/*
 * Records successful logins in the user_info SQLite table and orders accounts by a last_login_num
 * counter, so the latest login can be found. addRecord inserts a row numbered one above the
 * current maximum. uploadLastLoginNum either raises an existing row's number or replaces the row.
 * getLastLoginNum and getLastLoginUserCode read the row holding the maximum. The raw SQL spells
 * table and column names literally instead of using DBUserUtil, so renaming a constant there does
 * not change those queries.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvono.androidclient.tdtuku.entity.LastLoginEntity;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

public class DBUserImpl {
	private DBHelper dbHelper;
	public DBUserImpl(DBHelper helper) {
		this.dbHelper = helper;
	}
	
	/**
	 * 记录用户登录成功的相关信息
	 * @param userID		用户ID
	 * @param userName		真实用户名
	 */
	public long addRecord(String userID,String phoneNumber,String platform,String platformUserId,String pwd,String nickName,String userName,String headIconUrl){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBUserUtil.USER_ID, userID);
		cv.put(DBUserUtil.PLATFORM, platform);
		cv.put(DBUserUtil.PLATFORM_USER_ID, platformUserId);
		cv.put(DBUserUtil.LOGIN_PWD, pwd);
		cv.put(DBUserUtil.PHONE_NUMBER,phoneNumber);
		cv.put(DBUserUtil.NICKNAME, nickName);
		cv.put(DBUserUtil.USER_NAME, userName);
		cv.put(DBUserUtil.HEAD_ICON_URL, headIconUrl);
		
		//每次记录登录成功的信息都将 最后登录的数字 自动+1
		LastLoginEntity lastLoginEty = getLastLoginNum();
		if (lastLoginEty != null) {
			cv.put(DBUserUtil.LAST_LOGIN_NUM, lastLoginEty.getLastLoginNum()+1);
		} else {
			cv.put(DBUserUtil.LAST_LOGIN_NUM, 1);
		}
		// SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
		long row = db.insert(DBUserUtil.TABLE_NAME, null, cv);
		return row;
	}
	
	/**
	 * 删除指定用户信息
	 * @param userID
	 */
	public int delRecord(String userID){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args ={userID};
		// Returns how many rows were removed; 0 means no row had this user_id.
		int result = db.delete(DBUserUtil.TABLE_NAME, DBUserUtil.USER_ID +"=?", args);
		return result;
	}
	
	/**
	 * 更新用户信息
	 */
	public int updateRecord(String userID,String pwd,String nickName,String userName,String headIconUrl){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBUserUtil.LOGIN_PWD,pwd);
		cv.put(DBUserUtil.NICKNAME, nickName);
		cv.put(DBUserUtil.USER_NAME, userName);
		cv.put(DBUserUtil.HEAD_ICON_URL, headIconUrl);
		String[] args ={userID};
		// Only the password and profile columns are rewritten, with null arguments stored as NULL;
		// last_login_num, platform and phone number keep their values.
		int result = db.update(DBUserUtil.TABLE_NAME, cv, DBUserUtil.USER_ID +"=?", args);
		return result;
	}
	
	/**
	 * 更新用户登录的期数，这样生成目前登录用户的先后顺序
	 * @param userID
	 * @param pwd
	 */
	public void uploadLastLoginNum(String userID,String phoneNumber,String platform,String platformUserId,String pwd,String nickName,String userName,String headIconUrl){
		// Both user_id and login_pwd must match, so a known user whose password changed takes the
		// else branch and gets a fresh row.
		boolean isExist = isUserExist(userID,pwd);
		if (isExist) {
			//同一手机上注册的用户 且 登录密码未被修改时执行该逻辑
			LastLoginEntity lastLoginEty = getLastLoginNum();
			// With rows A=3 and B=4, B logging in again changes nothing because it already holds
			// the maximum, while A logging in is rewritten to 5.
			if (lastLoginEty != null && !userID.equals(lastLoginEty.getUserID())) {
				//当前登录的用户和上一次登录的用户不一致，执行更新登录条数操作
				MLog.d("更新当前用户登录数");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				long lastLoginNum = lastLoginEty.getLastLoginNum()+ 1;
				cv.put(DBUserUtil.PHONE_NUMBER, phoneNumber);
				cv.put(DBUserUtil.PLATFORM, platform);
				cv.put(DBUserUtil.PLATFORM_USER_ID, platformUserId);
				cv.put(DBUserUtil.LOGIN_PWD, pwd);
				cv.put(DBUserUtil.LAST_LOGIN_NUM, lastLoginNum);
				// Unlike updateRecord, empty nickname, user name or avatar URL values leave the
				// stored ones in place.
				if (!StringUtils.isEmpty(nickName)) {
					cv.put(DBUserUtil.NICKNAME, nickName);
				}
				if (!StringUtils.isEmpty(userName)) {
					cv.put(DBUserUtil.USER_NAME, userName);
				}
				if (!StringUtils.isEmpty(headIconUrl)) {
					cv.put(DBUserUtil.HEAD_ICON_URL, headIconUrl);
				}
				String[] args ={userID};
				db.update(DBUserUtil.TABLE_NAME, cv, DBUserUtil.USER_ID +"=?", args);
				db.close();
			} else {
				MLog.d("更新登录数时，当前用户和上次登录用户一致，不执行更新登录数操作");
			}
			
		} else {
			MLog.d("当前登录用户是从其他手机上注册的，固新插入该登录记录");
			// The old row is deleted first so the user keeps a single row, and addRecord then
			// numbers it from the remaining rows: if A held the maximum 5 and B holds 4, A is
			// reinserted as 5.
			delRecord(userID);
			addRecord(userID,phoneNumber, platform, platformUserId, pwd, nickName, userName, headIconUrl);
		}
	}
	
	/**
	 * 判断指定用户ID和密码的记录是否已经存在
	 * @param userID
	 * @param pwd
	 */
	private boolean isUserExist(String userID,String pwd){
		boolean isExist=false;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select user_id from user_info where user_id=? and login_pwd =?";
		Cursor cursor = database.rawQuery(sql, new String[]{userID,pwd});
		if (cursor.moveToFirst()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}
	
	/**
	 * 取最后登录 用户的登录顺序值、用户ID
	 */
	public LastLoginEntity getLastLoginNum(){
		LastLoginEntity lastLoginEntity =null;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// On an empty table the subquery yields NULL, which matches no row, so null is returned;
		// if several rows tie for the maximum, moveToFirst takes whichever one SQLite returns
		// first.
		String sql = "select user_id,login_pwd,platform,platform_user_id,phone_number,last_login_num,head_icon_url from user_info where last_login_num=(select max(last_login_num) from user_info)";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			lastLoginEntity = new LastLoginEntity();
			lastLoginEntity.setUserID(cursor.getString(0));
			lastLoginEntity.setPassword(cursor.getString(1));
			lastLoginEntity.setPlatForm(cursor.getString(2));
			lastLoginEntity.setPlatFormUserId(cursor.getString(3));
			lastLoginEntity.setPhoneNumber(cursor.getString(4));
			lastLoginEntity.setLastLoginNum(cursor.getLong(5));
			lastLoginEntity.setHeadUrl(cursor.getString(6));
		}
		cursor.close();
		return lastLoginEntity;
	}
	
	/**
	 * 通过用户ID取用户的昵称
	 * @param id
	 */
	public String getLastLoginName(String id){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "select nickname from user_info where user_id=?";
		// String.valueOf turns a null id into the text null, so the query then looks for that
		// literal user_id.
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
		String nickname =null;
		if (cursor.moveToFirst()) {
			nickname = cursor.getString(0);
		}
		cursor.close();
		return nickname;
	}
	
	/**
	 * 取最后登录的用户ID
	 */
	public String getLastLoginUserCode(){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// Same selection as getLastLoginNum but reading only user_id; returns null on an empty
		// table.
		String sql = "select user_id from user_info where last_login_num=(select max(last_login_num) from user_info)";
		Cursor cursor = database.rawQuery(sql, null);
		String userCode =null;
		if (cursor.moveToFirst()) {
			userCode = cursor.getString(0);
		}
		cursor.close();
		return userCode;
	}
}
