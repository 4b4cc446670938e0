/*
 * Gives the app one access point to the local database. It is a lazily created singleton that
 * opens the shared DBHelper and passes it to four helpers, for download, upload, user and cache
 * records. Most public methods check their arguments, log problems through MLog and forward to one
 * helper. initDB must store a Context before the first getInstance, because the constructor passes
 * that static field to DBHelper.getInstance. closeDB closes the helper and clears the singleton,
 * so the next getInstance builds a new DBMgr and reopens the database.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.Context;

import com.zalvono.androidclient.tdtuku.entity.BannerDatas;
import com.zalvono.androidclient.tdtuku.entity.CategoryDatas;
import com.zalvono.androidclient.tdtuku.entity.DarenDatas;
import com.zalvono.androidclient.tdtuku.entity.LastLoginEntity;
import com.zalvono.androidclient.tdtuku.entity.LivePreviewDatas;
import com.zalvono.androidclient.tdtuku.entity.LivingDatas;
import com.zalvono.androidclient.tdtuku.entity.RecommendData;
import com.zalvono.androidclient.tdtuku.task.download.FileBean;
import com.zalvono.androidclient.tdtuku.task.upload.UploadFile;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DBMgr {
	private static DBMgr instance = null;
	private DBHelper dbHelper;

	private DBUlFileImpl ulFileImpl;
	/**
	 * Set by initDB and read only by the constructor. A null here at first getInstance reaches
	 * DBHelper.getInstance unchanged.
	 */
	private static Context context;

	private DBDlFileImpl dlFileImpl;
	private DBUserImpl userImpl;

	private DBCacheFileImpl cacheImpl;

	/**
	 * All four record helpers share the one DBHelper, and so one database connection.
	 */
	private DBMgr() {
		dbHelper = DBHelper.getInstance(context);

		dlFileImpl = new DBDlFileImpl(dbHelper);
		ulFileImpl = new DBUlFileImpl(dbHelper);
		userImpl = new DBUserImpl(dbHelper);
		cacheImpl = new DBCacheFileImpl(dbHelper);
	}

	public static void initDB(Context ctx) {
		context = ctx;
	}

	/**
	 * Also clears instance and every helper field. A reference kept from before this call must be
	 * replaced through getInstance before it is used again.
	 */
	public void closeDB() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		dbHelper = null;
		dlFileImpl = null;
		ulFileImpl = null;
		userImpl = null;
		instance = null;
		cacheImpl = null;
	}

	public void addDlRecord(String ownerID, String fileID, String fileTitle,
							String fileIconUrl, long curSize, long totalSize, int saveLocation,
							String savePath) {
		dlFileImpl.addRecord(ownerID, fileID, fileTitle, fileIconUrl, curSize,
				totalSize, saveLocation, savePath);
	}

	public void updateDlProgress(String ownerID, String fileID, long curSize,
								 int saveLocation) {
		dlFileImpl.updateDlProgress(ownerID, fileID, curSize, saveLocation);
	}

	public boolean isHasDlDatas(String ownerID, String fileID, int saveType) {
		return dlFileImpl.isHasDatas(ownerID, fileID, saveType);
	}

	/**
	 * Returns null, not an empty list, when ownerID is empty.
	 */
	public ArrayList<FileBean> getDlRecord(String ownerID, Context context) {
		if (StringUtils.isEmpty(ownerID)) {
			return null;
		}
		return dlFileImpl.getDlRecord(ownerID, context);
	}

	public void deleteDlRecord(String ownerID, String fileID, int saveLocation) {
		dlFileImpl.deleteRecord(ownerID, fileID, saveLocation);
	}

	/**
	 * Logs and returns null when either id is empty, without querying.
	 */
	public List<FileBean> getDlRecord(String ownerID, String fileID) {
		if (StringUtils.isEmpty(ownerID) || StringUtils.isEmpty(fileID)) {
			String errorMsg = "根据文件ID获取文件记录时 参数错误: ownerID=" + ownerID
					+ " ,fileID=" + fileID;
			MLog.e(errorMsg);
			return null;
		}
		return dlFileImpl.getRecordByFileId(ownerID, fileID);
	}

	/**
	 * The parameter message is logged in both branches. The update is skipped when any string is
	 * empty or fileSize is not positive. For example, fileSize 0 is logged and nothing is written.
	 */
	public void updateDlSuccess(String ownerID, String fileID, String savePath,
								long fileSize) {
		String msg = "修改文件后缀时，传递参数: ownerID=" + ownerID + " ,fileID="
				+ fileID + " ,savePath=" + savePath + " ,fileSize:" + fileSize;
		if (StringUtils.isEmpty(ownerID) || StringUtils.isEmpty(fileID)
				|| StringUtils.isEmpty(savePath) || fileSize <= 0) {
			MLog.d(msg);
			return;
		}
		MLog.d(msg);
		dlFileImpl.updateDlSuccess(ownerID, fileID, savePath, fileSize);
	}

	public void updateUlProgress(String ownerID, String fileID, long curSize,
								 int status, int result) {
		if (StringUtils.isEmpty(ownerID) || StringUtils.isEmpty(fileID)) {
			String errorMsg = "更新上传进度到数据库时，参数非法：ownerID=" + ownerID
					+ " ,fileID=" + fileID + " ,curSize=" + curSize;
			MLog.e(errorMsg);
		}
		ulFileImpl.updateUpProgress(ownerID, fileID, curSize, status, result);
	}

	/**
	 * Returns false for empty ids without touching the database.
	 */
	public boolean isHasUlDatas(String ownerID, String fileID) {
		if (StringUtils.isEmpty(ownerID) || StringUtils.isEmpty(fileID)) {
			String errorMsg = "检测数据库中是否有上传数据时，参数不合法 ownerID=" + ownerID
					+ " ,fileID=" + fileID;
			MLog.e(errorMsg);
			return false;
		}

		MLog.d("检测某上传记录是否已在数据库中时，传递的参数：ownerID=" + ownerID
				+ " ,fileID=" + fileID);
		return ulFileImpl.isHasData(ownerID, fileID);
	}

	/**
	 * The record is written only when ownerID, fileID, fileName, localFilePath and remotePath are
	 * non-empty and totalSize is above 0. fileType, uploadTime, uploadedSize, status and result
	 * are passed on unchecked.
	 */
	public void addUlRecord(String ownerID, String fileID, String fileName,
							int fileType, String uploadTime, long uploadedSize, long totalSize,
							String remotePath, String localFilePath, int status, int result) {
		if (StringUtils.isEmpty(ownerID) || StringUtils.isEmpty(fileID)
				|| StringUtils.isEmpty(fileName)
				|| StringUtils.isEmpty(localFilePath) || totalSize <= 0
				|| StringUtils.isEmpty(remotePath)) {
			String errorMsg = "添加上传记录时，参数不合法 ownerID=" + ownerID + " ,fileID="
					+ fileID + " ,fileName=" + fileName + " ,localFilePath="
					+ localFilePath + " ,totalSize=" + totalSize
					+ " ,remotePath=" + remotePath;
			MLog.e(errorMsg);
			return;
		}
		MLog.d("添加上传记录时，传递的参数：ownerID=" + ownerID + " ,fileID=" + fileID
				+ " ,fileName=" + fileName + " ,type=" + fileType
				+ " ,uploadTime=" + uploadTime + " ,localFilePath="
				+ localFilePath + " ,uploadedSize=" + uploadedSize
				+ " ,totalSize=" + totalSize + " ,remotePath=" + remotePath
				+ ",status=" + status + ",result=" + result);
		ulFileImpl.addRecord(ownerID, fileID, fileName, fileType, uploadTime,
				uploadedSize, totalSize, remotePath, localFilePath, status,
				result);
	}

	public void delUlRecord(String ownerID, String fileID) {
		if (StringUtils.isEmpty(ownerID) || StringUtils.isEmpty(fileID)) {
			String errorMsg = "删除某上传记录时，参数不合法 ownerID=" + ownerID + " ,fileID="
					+ fileID;
			MLog.e(errorMsg);
			return;
		}

		MLog.d("删除某上传记录时，传递的参数：ownerID=" + ownerID + " ,fileID=" + fileID);
		ulFileImpl.delRecord(ownerID, fileID);
	}

	/**
	 * Returns null for an empty ownerID.
	 */
	public List<UploadFile> getUlRecord(String ownerID) {
		if (StringUtils.isEmpty(ownerID)) {
			String errorMsg = "获取上传记录列表时，参数不合法 ownerID=" + ownerID;
			MLog.e(errorMsg);
			return null;
		}

		return ulFileImpl.getUlRecord(ownerID);
	}

	/**
	 * Returns 0 for an empty ownerID, the same as an owner with no records.
	 */
	public int getUlRecordCount(String ownerID) {
		if (StringUtils.isEmpty(ownerID)) {
			String errorMsg = "获取上传记录列表时，参数不合法 ownerID=" + ownerID;
			MLog.e(errorMsg);
			return 0;
		}

		return ulFileImpl.getUlRecordCount(ownerID);
	}

	/**
	 * Only userID and loginPwd are required. The helper receives two empty strings in its third
	 * and fourth positions, with loginPwd placed after them.
	 */
	public void addUserRecord(String userID, String phoneNumber, String loginPwd, String nickname, String userName, String headIconUrl) {
		if (StringUtils.isEmpty(userID) || StringUtils.isEmpty(loginPwd)) {
			String errorMsg = "添加用户记录时， 传递参数错误: userID=" + userID;
			MLog.e(errorMsg);
			return;
		}
		userImpl.addRecord(userID, phoneNumber, "", "", loginPwd, nickname, userName, headIconUrl);
	}

	/**
	 * An empty userID is only logged and nothing is deleted.
	 */
	public void delUserRecord(String userID) {
		if (StringUtils.isEmpty(userID)) {
			String errorMsg = "删除用户记录， 传递参数错误: userID=" + userID;
			MLog.e(errorMsg);
		} else {
			userImpl.delRecord(userID);
		}
	}

	/**
	 * An empty userID is only logged. The other values are passed on without checks.
	 */
	public void updateUserRecord(String userID, String loginPwd,
								 String nickname, String userName, String headIconUrl) {
		if (StringUtils.isEmpty(userID)) {
			String errorMsg = "修改用户记录时， 传递参数错误: userID=" + userID;
			MLog.e(errorMsg);
		} else {
			userImpl.updateRecord(userID, loginPwd, nickname, userName, headIconUrl);
		}
	}

	/**
	 * The call is rejected only when platformUserId is empty and any of userID, pwd or phoneNumber
	 * is empty. A call with a non-empty platformUserId and an empty pwd passes. A call without
	 * platformUserId needs all three values.
	 */
	public void uploadLastLoginNum(String userID, String phoneNumber, String platform, String platformUserId,
								   String pwd, String nickname, String userName, String headIconUrl) {
		if (StringUtils.isEmpty(platformUserId)
				&& (StringUtils.isEmpty(userID) || StringUtils.isEmpty(pwd) ||
				StringUtils.isEmpty(phoneNumber))) {
			String errorMsg = "更新登录后的最近登录数时，参数非法 userID=" + userID
					+ " ,nickName=" + nickname + " phoneNumber="
					+ phoneNumber + " userName=" + userName;
			MLog.e(errorMsg);
			return;
		}
		userImpl.uploadLastLoginNum(userID, phoneNumber, platform, platformUserId, pwd, nickname, userName, headIconUrl);
	}


	/**
	 * Forwarded without any argument checks. uploadedSize is a float here, unlike the long used
	 * for upload records.
	 */
	public void addCacheData(String ownerID, String fileID, String fileName,
							 int fileType, long createTime, long releaseTime,
							 float uploadedSize, long totalSize, String remotePath,
							 String localFilePath, String userDescinfo, int userArticle,
							 String userPosition) {

		cacheImpl.addRecord(ownerID, fileID, fileName, fileType,
				createTime, releaseTime, uploadedSize, totalSize, remotePath,
				localFilePath, userDescinfo, userArticle, userPosition);
	}

	/**
	 * Passes json in the ownerID position and categoryId in the fileID position, with empty
	 * strings and zeros for every other column.
	 */
	public void addCacheData(String json, String categoryId) {
		cacheImpl.addRecord(json, categoryId, "", 0, 0, 0,
				0, 0, "",
				"", "", 0, "");
	}


	public void delCache(String categoryId) {
		cacheImpl.delRecord(categoryId);
	}

	public void addCategory(String categoryname, String categoryid) {
		cacheImpl.addCategoryName(categoryname, categoryid);
	}
	/**
	 * This and the following cache readers forward the argument unchecked and return whatever
	 * DBCacheFileImpl returns.
	 */
	public ArrayList<LivePreviewDatas> getLivePreData(String name) {
		return cacheImpl.getLivePreData(name);
	}
	public ArrayList<DarenDatas> getDarenData(String categoryId) {
		return cacheImpl.getDarenData(categoryId);
	}
	public ArrayList<CategoryDatas> getCategoryDatas() {
		return cacheImpl.getCategoryData();
	}
	public String getRecommendData(String categoryId) {
		return cacheImpl.getRecommentData(categoryId);
	}
	public ArrayList<RecommendData> getCategoryData(String categoryId) {
		return cacheImpl.getCategoryData(categoryId);
	}

	public ArrayList<BannerDatas> getBanner(String categoryId) {
		return cacheImpl.getBannerData(categoryId);
	}
	public String getTopic(String categoryId) {
		return cacheImpl.getTopic(categoryId);
	}
	public ArrayList<LivingDatas> getLiveHistoryData(String categoryId) {
		return cacheImpl.getLiveHistoryData(categoryId);
	}
	public ArrayList<LivingDatas> getLivingData(String categoryId) {
		return cacheImpl.getLivingData(categoryId);
	}

	public void deleteCategory() {
		cacheImpl.delCategory();
	}
	
	public LastLoginEntity getLastLoginNum() {
		return userImpl.getLastLoginNum();
	}

	public String getLastLoginName(String userDes){
		return userImpl.getLastLoginName(userDes);
	}

    public String getLastLoginUserCode(){
        return userImpl.getLastLoginUserCode();
    }

	/**
	 * Builds the instance on the first call and again after closeDB has cleared it. initDB must
	 * have run before the first call.
	 */
	public static DBMgr getInstance() {
		if (instance == null) {
			instance = new DBMgr();
		}
		return instance;
	}
}
