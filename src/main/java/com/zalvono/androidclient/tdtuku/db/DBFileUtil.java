package com.zalvono.androidclient.tdtuku.db;

/**
 * Holds the column name constants shared by the download and cache tables. Both data classes build
 * SQL and read cursors by these names, so each value must match the column names the tables were
 * created with.
 */
public class DBFileUtil {

	public static final String AUTO_ID = "auto_id";
	public static final String OWNER_ID = "owner_id";
	public static final String FILE_ID = "file_id";
	public static final String FILE_TITLE = "file_title";
	public static final String FILE_ICON = "file_icon";
	public static final String CUR_SIZE = "cur_size";
	public static final String TOTAL_SIZE = "total_size";
	public static final String UPLOAD_RESULT = "upload_result"; 	//上传文件结果
	public static final String UPLOAD_STATUS = "upload_status";		//上传文件状态
	public static final String CATEGORY_NAME="category_name";		//类别名称
	public static final String CREATETIME="createtime";
	public static final String RELEASETIME="releasetime";
}
