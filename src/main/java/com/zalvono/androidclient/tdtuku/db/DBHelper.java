/*
 * Creates and versions the app's local SQLite database through one shared SQLiteOpenHelper.
 * onCreate builds the download, upload, user, image-searcher, file-cache, category, report-draft
 * and publishing tables, then the two chat tables through initChatData. getInstance also runs
 * initChatData on each call, so the chat tables are checked every time the helper is handed out.
 * onUpgrade adds chat and upload columns when the target version is 16. DBImageSearcherRecord and
 * DBMgr hold this helper and read or write these tables by name.
 */
package com.zalvono.androidclient.tdtuku.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "worldGallery.db";

	/**
	 * Used by onUpgrade's ALTER statements, so it must match the table name written into
	 * initChatData's SQL.
	 */
	public static final String CHAT_ROOM_LIST = "chat_room_list";

	public static final String CHAT_ROOM_MSG_LIST = "chat_room_msg_list";

	/**
	 * These must match the table names in the publishing create statements in onCreate.
	 */
	public static final String TABLE_PUBLISHING = "publishing";
	public static final String TABLE_PUBLISHING_LIST = "publishing_list";

	/**
	 * Passed to SQLiteOpenHelper as the schema version. When a stored database has a lower
	 * version, onUpgrade runs with this value as newVersion. A version that has no case in
	 * onUpgrade's switch leaves the schema unchanged.
	 */
	private static final int curVersion = 16;

	/**
	 * Shared helper, assigned only inside the synchronized getInstance.
	 */
	private static DBHelper dbHelper = null;

	/**
	 * Synchronized, so concurrent first calls build a single helper. Only the Context from the
	 * first call is kept; later contexts are ignored.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		// getWritableDatabase opens the file and runs onCreate or onUpgrade first if needed. The
		// create-if-not-exists statements then leave existing chat tables and their rows
		// untouched.
		initChatData(dbHelper.getWritableDatabase());
		return dbHelper;
	}

	/**
	 * Private, so helpers only come from getInstance.
	 */
	private DBHelper(Context context) {
		super(context, DB_NAME, null, curVersion);
	}

	/**
	 * Runs only when the database file does not exist yet. Every statement uses "if not exists",
	 * so a repeated run does not fail on tables that are already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists download_file_info(" +
				"auto_id integer PRIMARY KEY AUTOINCREMENT, " +
				"file_id char, owner_id char, file_title char, file_icon image," +
				" cur_size long, total_size long, save_path char, " +
				"save_location tinyint)");

		db.execSQL("create table if not exists upload_file_info(" +
				"auto_id integer PRIMARY KEY AUTOINCREMENT, " +
				"file_id char, file_type tinyint, upload_time char, owner_id char," +
				" file_title char, remote_path char, local_path char, " +
				"cur_size long, total_size long, upload_status integer, " +
				"upload_result integer)");


		db.execSQL("create table if not exists user_info(" +
				"auto_id integer PRIMARY KEY AUTOINCREMENT, " +
				"user_id char, login_pwd char, phone_number char, platform char, platform_user_id char, nickname char, user_name char," +
				" last_login_num long, head_icon_url char)");

		db.execSQL("create table if not exists image_searcher_record("
				+ "m_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "dir_name char,"
				+ "dir_selected_time long,"
				+ "dir_last_time long)");

		db.execSQL("create table if not exists file_cache_info("
				+ "auto_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "file_id char, file_type tinyint, createtime long,"
				+ " releasetime long, owner_id char,"
				+ " file_title char, remote_path char, local_path char, "
				+ "cur_size long, user_desc_info char, user_article long, "
				+ "user_position char, total_size long)");

		db.execSQL("create table if not exists catogery_info("
				+ "auto_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "category_name char," + "file_id char) ");

		db.execSQL("create table if not exists report_draft (persistentId INTEGER"
				+ ",serializedEntity BLOB"
				+ ",md5 TEXT"
				+ ",status INTEGER"
				+ ",usercode TEXT"
				+ ",contentId TEXT"
				+ ",createTime INTEGER"
				+ ",updateTime INTEGER)"
		);

        // The key column here and in the chat tables is spelled aoto_id, not auto_id as in the
        // earlier tables, and queries must use that spelling.
        db.execSQL("create table if not exists publishing (aoto_id integer PRIMARY KEY AUTOINCREMENT, " +
                "_id VARCHAR(10)," +
                "contentId VARCHAR(10)," +
                "mappingId VARCHAR(10)," +
                "userCode VARCHAR(10)," +
                "maxCount INTEGER," +
                "progress INTEGER," +
                "imagePath TEXT," +
                "title VARCHAR(30)," +
                "report_type INTEGER," +
                "tag VARCHAR(30)," +
                "area VARCHAR(30)," +
                "categoryId INTEGER," +
                "coverIndex INTEGER," +
                "price DOUBLE," +
                "description TEXT," +
                "date long," +
                "sina CHAR," +
                "qq CHAR," +
                "persistentId long," +
                "_data VARCHAR(30)," +
                "_data1 VARCHAR(30)," +
                "updateTime long," +
                "isFailed INTEGER)");

        db.execSQL("create table if not exists publishing_list (aoto_id integer PRIMARY KEY AUTOINCREMENT, " +
                "imgId TEXT," +
                "contentId VARCHAR(10), " +
                "usercode VARCHAR(10)," +
                "useType INTEGER," +
                "type INTEGER," +
                "imgType INTEGER," +
                "radioTime INTEGER," +
                "picPrice DOUBLE," +
                "picWeight long," +
                "soundFile TEXT," +
                "imgFile TEXT," +
                "sourceImageFile TEXT," +
                "picResolution VARCHAR(20)," +
                "tempFile TEXT," +
                "isCover INTEGER," +
                "description TEXT," +
                "picHashCode TEXT," +
                "isChecked INTEGER," +
                "index_ INTEGER," +
                "updateTime long," +
                "checkboolean INTEGER)");
		
		// Creates the chat tables in the same onCreate pass, so a new database has every table
		// before getInstance's own initChatData call.
		initChatData(db);
	}
	
	/**
	 * Static so getInstance can call it on the helper's database without an instance method. These
	 * column lists already include v, sex and the sender and receiver vip and sex columns that
	 * onUpgrade adds.
	 */
	private static void initChatData(SQLiteDatabase db) {
		db.execSQL("create table if not exists chat_room_list ("
				+ "aoto_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "type VARCHAR(1),"
				+ "ownerId VARCHAR(10),"
				+ "chatId VARCHAR(20),"
				+ "id VARCHAR(20),"
				+ "userId VARCHAR(10),"
				+ "nickName TEXT,"
				+ "iconUrl TEXT,"
				+ "v INTEGER,"
				+ "sex INTEGER,"
				+ "unread INTEGER,"
				+  "lasttype VARCHAR(1),"
				+ "lastmessageId TEXT,"
				+ "lastchatId VARCHAR(20),"
				+ "lastsenderId VARCHAR(10),"
				+ "lastsenderNick TEXT,"
				+ "lastsenderIcon TEXT,"
				+ "lastreceiverId VARCHAR(10),"
				+ "lastreceiverNick TEXT,"
				+ "lastreceiverIcon TEXT,"
				+ "lastsendTime long,"
				+ "lastcreateTime long,"
				+ "lastcontent TEXT,"
				+ "lastisMyMsg INTEGER,"
				+ "lastsendState INTEGER)");

		db.execSQL("create table if not exists chat_room_msg_list ("
				+ "aoto_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "type VARCHAR(1),"
				+ "ownerId VARCHAR(10),"
				+ "messageId TEXT,"
				+ "chatId VARCHAR(20),"
				+ "senderId VARCHAR(10),"
				+ "senderNick TEXT,"
				+ "senderIcon TEXT,"
				+ "senderVip INTEGER,"
				+ "senderSex INTEGER,"
				+ "receiverId VARCHAR(10),"
				+ "receiverNick TEXT,"
				+ "receiverIcon TEXT,"
				+ "receiverVip INTEGER,"
				+ "receiverSex INTEGER,"
				+ "sendTime long,"
				+ "createTime long,"
				+ "content TEXT,"
				+ "isMyMsg INTEGER,"
				+ "sendState INTEGER)");
	}

	/**
	 * The switch is on newVersion, not oldVersion, so the case 16 statements run on any upgrade to
	 * 16, whatever the starting version. For example, a version 14 database opened with curVersion
	 * 16 gets all eight ALTER statements. A database already at 16 never reaches this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			switch (newVersion) {
				case 16:
					db.execSQL("ALTER TABLE " + CHAT_ROOM_LIST +" ADD COLUMN sex INTEGER");
					db.execSQL("ALTER TABLE " + CHAT_ROOM_LIST +" ADD COLUMN v INTEGER");

					db.execSQL("ALTER TABLE " + CHAT_ROOM_MSG_LIST +" ADD COLUMN senderVip INTEGER");
					db.execSQL("ALTER TABLE " + CHAT_ROOM_MSG_LIST +" ADD COLUMN senderSex INTEGER");

					db.execSQL("ALTER TABLE " + CHAT_ROOM_MSG_LIST +" ADD COLUMN receiverVip INTEGER");
					db.execSQL("ALTER TABLE " + CHAT_ROOM_MSG_LIST +" ADD COLUMN receiverSex INTEGER");
					
					// upload_status and upload_result are already in onCreate's upload_file_info
					// statement, so only databases created at a lower version get them here.
					db.execSQL("ALTER TABLE upload_file_info " 
							+ "ADD COLUMN upload_status INTEGER");
					db.execSQL("ALTER TABLE upload_file_info " 
							+ "ADD COLUMN upload_result INTEGER");
					break;
				default:
					break;
			}
		}
	}
}
