package com.zalvono.androidclient.tdtuku;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in for Android's media provider (authority "media"), which Robolectric lacks: an image table in
 * SQLite that the gallery screens query like MediaStore (the selection is wrapped in parentheses, as the real
 * provider does, so the app's ") group by (bucket_id" works), and the "scan_file" call the camera intent makes.
 */
public class PublishMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	static void install() {
		Robolectric.setupContentProvider(PublishMediaStore.class, MediaStore.AUTHORITY);
	}

	/** A photo row as the system's scanner would make it; returns its uri. */
	static Uri add(File file, String bucketId, String bucketName) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Images.Media.SIZE, file.length());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
		v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		return PublishFlow.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text, _size integer,"
				+ " mime_type text, bucket_id text, bucket_display_name text, _display_name text,"
				+ " date_added integer, date_modified integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (!uri.getPath().endsWith("/images/media")) {
			return null; // no thumbnails are made
		}
		String sql = "select " + TextUtils.join(",", projection) + " from images"
				+ (TextUtils.isEmpty(selection) ? "" : " where (" + selection + ")")
				+ (TextUtils.isEmpty(sortOrder) ? "" : " order by " + sortOrder);
		return db.rawQuery(sql, args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
	}

	/** MediaStore.scanFile (the camera intent's file:// output): a row for the file; EXTRA_STREAM is its uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		File file = new File(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(file, String.valueOf(file.getParentFile().hashCode()),
				file.getParentFile().getName()));
		return out;
	}

	/** The file of a row (the camera's output uri after scanFile). */
	static File fileOf(Uri uri) {
		try (Cursor c = PublishFlow.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, "_id = ?", new String[] { uri.getLastPathSegment() }, null)) {
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, "_id = ?", new String[] { uri.getLastPathSegment() });
	}
}
