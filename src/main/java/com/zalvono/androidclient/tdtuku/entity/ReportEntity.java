/*
 * Holds the state of one submission: its title, tag, area, category, cover index, description and
 * price, the ids that tie it to stored records, progress and failure counters, and the files to
 * upload. The public string constants repeat field names as text, and the price-type ints give
 * three fixed codes. getFileInfo2JSON is the one method with logic: it walks uploadFiles in order
 * and builds a JSON array string with one object per file. It takes the user code from
 * MyApplication rather than from this object's userCode field.
 */
package com.zalvono.androidclient.tdtuku.entity;

import com.zalvono.androidclient.tdtuku.MyApplication;
import com.zalvono.androidclient.tdtuku.service.UploadFileEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportEntity extends BaseEntity {

	private static final long serialVersionUID = -1632981833207875117L;

	public static final String REPORT_TYPE = "report_type";
	public static final String TITLE = "title";
	public static final String TAG = "tag";
	public static final String AREA = "area";
	public static final String CATEGORY_ID = "categoryId";
	public static final String COVER_INDEX = "coverIndex";
	public static final String USERCODE = "userCode";
	public static final String DESCRIPTION = "description";

	public static final String PRICE = "price";
	public static final String PERSISTENT_ID = "persistentId";
	public static final String _ID = "_id";
	public static final String CONTENT_ID = "contentId";
	public static final String UPDATEtIME = "updateTime";
	public static final String MAPPING_ID = "mappingId";

	public static final String _DATA = "_data";
	public static final String _DATA1 = "_data1";
	/**
	 * The numbering does not follow the declaration order: special is 1, all is 2 and free is 3.
	 * Compare against the constants, not against positions or literal numbers.
	 */
	public static final int PRICE_TYPE_ALL = 2;
	public static final int PRICE_TYPE_SPECIAL = 1;
	public static final int PRICE_TYPE_FREE = 3;
	public static final String DATE = "date";
	public static final String SINA = "sina";
	public static final String QQ = "qq";
	public static final String MAXCOUNT = "maxCount";
	public static final String PROGRESS = "progress";
	public static final String IMAGEPATH = "imagePath";
	public static final String ISFAILED = "isFailed";

	private int report_type;
	private String title;
	private String tag;
	private String area;
	private int categoryId;
	private int coverIndex;
	private String description;
	private String contentId;

	private double price;
	private long persistentId;
	private String _id;
	private String userCode;
	private long date;
	private int maxCount;
	private int progress;
	private int failCount;
	private String imagePath;
	private boolean isFailed;
	private long updateTime;
	private String mappingId;
	private String sina;
	private String qq;

	/**
	 * The setter stores the caller's list itself and the getter hands it back. Changes made on
	 * either side show up in the next getFileInfo2JSON call.
	 */
	private ArrayList<UploadFileEntity> uploadFiles;

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Returns null when uploadFiles is null and "[]" when it is empty; otherwise it returns one
	 * JSON object per file, in list order.
	 */
	public String getFileInfo2JSON() {

		if (uploadFiles != null) {
			JSONArray jsonArr = new JSONArray();
			JSONObject json;
			UploadFileEntity ulFile;
			// The size is read once before the loop, so the list must not shrink while this runs,
			// or get(i) will go past its end.
			int size = uploadFiles.size();
			for (int i = 0; i < size; i++) {
				ulFile = uploadFiles.get(i);
				json = new JSONObject();
				// A JSONException on one file is printed, that file is left out, and the loop goes
				// on. Later entries keep their index-based sort, so if the second of three files
				// fails the array holds sorts "1" and "3".
				try {
					// The value is read from the application instance at call time, not from this
					// object's userCode field, so the two can differ.
					json.put("userCode", MyApplication.getInstance().getUserCode());
					json.put("imgId", ulFile.getImgId());
					json.put("picType", ulFile.getImgType());
					json.put("contentId", ulFile.getContentId());
					json.put("radioTime", ulFile.getRadioTime());
					json.put("picPrice", ulFile.getPicPrice());
					json.put("picWeigth", ulFile.getPicWeight());
					// Every entry gets the same fixed tkId string.
					json.put("tkId", "4");
					json.put("picResolution", ulFile.getPicResolution());
					// The 1-based list position as a string: the first file (i = 0) gets "1" and
					// the third gets "3".
					json.put("sort", String.valueOf(i + 1));
					jsonArr.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonArr.toString();
		}
		return null;
	}

	public int getReport_type() {
		return report_type;
	}

	public void setReport_type(int report_type) {
		this.report_type = report_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCoverIndex() {
		return coverIndex;
	}

	public void setCoverIndex(int coverIndex) {
		this.coverIndex = coverIndex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<UploadFileEntity> getUploadFiles() {
		return uploadFiles;
	}

	public void setUploadFiles(ArrayList<UploadFileEntity> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getPersistentId() {
		return persistentId;
	}

	public void setPersistentId(long persistentId) {
		this.persistentId = persistentId;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public void setFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getMappingId() {
		return mappingId;
	}

	public void setMappingId(String mappingId) {
		this.mappingId = mappingId;
	}

	public void setSina(String sina) {
		this.sina = sina;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
