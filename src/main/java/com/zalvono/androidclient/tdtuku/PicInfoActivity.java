/*
 * Shows the EXIF details of a PictureExifEntity passed in through the Intent. Most fields are
 * shown as stored, while aperture, exposure time, focal length and flash are formatted first. A
 * missing entity, or any exception while the views are filled, shows a failure toast.
 */
package com.zalvono.androidclient.tdtuku;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.entity.PictureExifEntity;
import com.zalvono.androidclient.tdtuku.utils.CompatibleUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.text.DecimalFormat;

/**
 * 查看图片Exif信息
 */
public class PicInfoActivity extends BaseActivity {

	/**
	 * Shown when the aperture or exposure time is null; other null fields are set as null text.
	 */
	private static final String UNKNOWN = "未知";

	private TextView mExifMake;// 品牌
	private TextView mExifModel;// 相机
	private TextView mExifAperture;// 光圈
	private TextView mExifIso;// ISO
	private TextView mExifExposureTime;// 曝光时间
	private TextView mExifFocalLength;// 焦距
	private TextView mExifMetering;// 测光模式
	private TextView mExifFlash;// 闪光灯
	private TextView mExifGuideMumber;// 闪光强度
	private TextView mExifSize;// 大小
	private TextView mExifResolution;// 分辨率

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_info);
		initViews();

		Intent intent = getIntent();
		// The "fileName" extra holds the serialized entity itself, not a path.
		PictureExifEntity mPictureExifEntity = (PictureExifEntity) intent
				.getSerializableExtra("fileName");
		readExif(mPictureExifEntity);
	}

	@Override
	public void initViews() {
		mExifMake = (TextView) findViewById(R.id.exif_make);
		mExifModel = (TextView) findViewById(R.id.exif_model);
		mExifAperture = (TextView) findViewById(R.id.exif_aperture);
		mExifIso = (TextView) findViewById(R.id.exif_iso);
		mExifExposureTime = (TextView) findViewById(R.id.exif_exposure_time);
		mExifFocalLength = (TextView) findViewById(R.id.exif_focal_length);
		mExifMetering = (TextView) findViewById(R.id.exif_metering);
		mExifFlash = (TextView) findViewById(R.id.exif_flash);
		mExifGuideMumber = (TextView) findViewById(R.id.exif_guide_mumber);
		mExifResolution = (TextView) findViewById(R.id.exif_resolution);
		mExifSize = (TextView) findViewById(R.id.exif_size);
	}

	@SuppressLint("InlinedApi")
	private void readExif(PictureExifEntity mPictureExifEntity) {
		// With no entity, only the toast appears and every view keeps its layout text.
		if(mPictureExifEntity == null){
			ToastUtils.show(this, R.string.failfile);
		}else{
			// An exception stops the filling at that field, so later views keep their layout text.
			try{
				String str = null;
				str = mPictureExifEntity.getMaker(); // 品牌
				mExifMake.setText(str);
				str = mPictureExifEntity.getModel(); // 相机
				mExifModel.setText(str);
				str = mPictureExifEntity.getAperture();// 光圈
				if (str == null) {
					str = UNKNOWN;
				} else {
					// A stored "2.8" is shown as "f/2.8".
					str = "f/" + str;
				}
				mExifAperture.setText(str);
				str = mPictureExifEntity.getIso();
				mExifIso.setText(str);// ISO
				str = mPictureExifEntity.getExposureTime();// 曝光时间
				if (str == null) {
					str = UNKNOWN;
				} else {
					str = getResources().getString(R.string.exif_exposure_time_value, str);
				}
				mExifExposureTime.setText(str);
				str = mPictureExifEntity.getFocalLength();// 焦距
				// "35/1" gives 35 / 1 = 35.00, which is then formatted with the focal-length
				// resource. A null value, a value without "/", or non-integer parts fall into the
				// empty catch, and the raw value is shown.
				try {
					String[] arys = str.split("/");
					float numerator = Integer.valueOf(arys[0]);
					float denominator = Integer.valueOf(arys[1]);
					DecimalFormat format = new DecimalFormat("0.00");
					str = format.format(numerator / denominator);
					str = getResources().getString(R.string.exif_focal_length_value, str);
				} catch (Exception e) {
				}
				mExifFocalLength.setText(str);
				str = mPictureExifEntity.getMetering();
				mExifMetering.setText(str);
				str = mPictureExifEntity.getFlash();
				// The numeric flash code is replaced by a label.
				str = map2Flash(str);
				mExifFlash.setText(str);
				str = mPictureExifEntity.getFlashEnergy();
				mExifGuideMumber.setText(str);
				str = CompatibleUtils.formatFileSize(mPictureExifEntity.getSize());
				mExifSize.setText(str);
				str = mPictureExifEntity.getResolution();
				mExifResolution.setText(str);
			}catch(Exception e){
				e.printStackTrace();
				ToastUtils.show(this, R.string.failfile);
			}
		}
	}
	/**
	 * Parses the code as a decimal integer and maps seven listed values to labels. Other numbers,
	 * or text that does not parse, are returned unchanged.
	 */
	private String map2Flash(String flash){
		String result = flash;
		try{
			int value = Integer.valueOf(flash);
			switch(value){
				case 0x00:
					result = "无闪光";
					break;
				case 0x01:
					result = "闪光";
					break;
				case 0x05:
					result = "闪光,无选通返回";
					break;
				case 0x10:
					result = "无闪光,强制";
					break;
				case 0x18:
					result = "无闪光,自动";
					break;
				case 0x19:
					result = "闪光,自动";
					break;
				case 0x20:
					result = "无闪光功能";
					break;
			}
		}catch(Exception e){
		}
		return result;
	}
}
