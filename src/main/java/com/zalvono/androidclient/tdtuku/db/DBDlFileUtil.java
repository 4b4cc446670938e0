package com.zalvono.androidclient.tdtuku.db;

/**
 * Holds table names and download-table column names. Extending DBFileUtil also exposes the shared
 * column names, such as FILE_ID, through this class.
 */
public class DBDlFileUtil extends DBFileUtil {
	public static final String TABLE_NAME = "download_file_info";
	public static final String CACHE_NAME = "file_cache_info";        //缓存文件表
	public static final String BANNER_TABLE = "banner_info";
	public static final String CATEGORY_TABLE = "catogery_info";	

	public static final String SAVE_LOCATION = "save_location";
	public static final String SAVE_PATH = "save_path";

}
