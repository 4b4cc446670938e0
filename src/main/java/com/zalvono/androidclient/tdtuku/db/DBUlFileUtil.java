/*
 * Holds the upload table name and four of its column names, which DBUlFileImpl splices into its
 * raw SQL.
 */
package com.zalvono.androidclient.tdtuku.db;

/**
 * 用于保存文件上传相关数据<br/>
 */
public class DBUlFileUtil extends DBFileUtil {
    public static final String TABLE_NAME = "upload_file_info";
    public static final String TYPE = "file_type";
    public static final String UPLOAD_TIME = "upload_time";
    public static final String REMOTE_FILE_PATH = "remote_path";
    public static final String LOCAL_FILE_PATH = "local_path";
}
