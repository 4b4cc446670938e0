/*
 * Decodes the intent's image once in onCreate and keeps it in bitmap for both display and
 * cropping. The confirm button in the title bar calls onClick, which cuts the largest centered
 * square, writes it to the file path of the EXTRA_OUTPUT uri and finishes.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zalvono.androidclient.tdtuku.utils.MLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪头像（ActivityUtils.cropImageUri 打开）：显示 data 的图片，确定把 1:1 的中间部分按 JPEG 写到
 * MediaStore.EXTRA_OUTPUT，以 RESULT_OK 和 "crop_image_uri" 返回；返回键为 RESULT_CANCELED。
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		setTitle(R.string.crop_image_title);
		setBackButton();
		getRightButton(null, R.drawable.top_comfirm).setOnClickListener(this);
		// try-with-resources closes the stream. A failed open is logged, and an image that cannot
		// be decoded also leaves bitmap null; either way, the confirm click then finishes with no
		// result.
		try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			MLog.e(TAG, "crop: " + e);
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		if (bitmap == null) {
			finish();
			return;
		}
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The square's side is the shorter edge. For example, 800x600 gives size 600, an x offset
		// of (800-600)/2 = 100 and a y offset of 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", output));
		} catch (IOException e) {
			MLog.e(TAG, "crop: " + e);
		}
		// Runs after either outcome. After an IOException no setResult was made, so the caller
		// gets the default RESULT_CANCELED.
		finish();
	}
}
