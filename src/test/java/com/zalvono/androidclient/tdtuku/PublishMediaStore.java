package com.zalvono.androidclient.tdtuku;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in for Android's media provider (Robolectric has none): an image table in SQLite queried as MediaStore
 * is (the selection wrapped in parentheses, so the app's ") group by (bucket_id" works), and the "scan_file" call
 * the camera intent makes for its file:// output.
 */
public class PublishMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	static void install() {
		Robolectric.setupContentProvider(PublishMediaStore.class, "media");
	}

	/** A photo's row, as the system's scanner makes it; returns its uri. */
	static Uri add(File file, String bucket) {
		ContentValues v = new ContentValues();
		v.put(Media.DATA, file.getAbsolutePath());
		v.put(Media.SIZE, file.length());
		v.put(Media.MIME_TYPE, "image/jpeg");
		v.put(Media.BUCKET_ID, bucket);
		v.put(Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		return PublishFlow.app().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
	}

	/** The file of a row (the camera's output uri after scanFile). */
	static File fileOf(Uri uri) {
		try (Cursor c = PublishFlow.app().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media.DATA }, "_id = ?", new String[] { uri.getLastPathSegment() }, null)) {
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data, _size integer, mime_type, bucket_id,"
				+ " bucket_display_name, _display_name, date_added integer, date_modified integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		return !uri.getPath().endsWith("/images/media") ? null // no thumbnails are made
				: db.rawQuery("select " + TextUtils.join(",", columns) + " from images"
						+ (TextUtils.isEmpty(selection) ? "" : " where (" + selection + ")")
						+ (TextUtils.isEmpty(order) ? "" : " order by " + order), args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(path), "SINOIMAGE"));
		return out;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
