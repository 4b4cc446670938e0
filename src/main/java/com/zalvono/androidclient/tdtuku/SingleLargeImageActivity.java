/*
 * Shows a swipeable full-screen gallery of pictures whose ids arrive in the "picIds" intent extra,
 * fetching each picture's details from the server when its page is created and then loading its
 * image. When the pager creates a page, the adapter either loads the image from a stored
 * PictureListEntity or calls requestData, whose callback stores the entity and its exif data by
 * page position, updates the bottom bar and starts setLargeImage. Page views are found again
 * through their string tag in childExist, so asynchronous callbacks can switch each page between
 * progress, image and retry states. Selecting a page stops sound playback and refreshes the title
 * counter, description, audio player, buy, info and share buttons. The share button becomes
 * visible only once the current picture's image has loaded or is found in the image loader's disk
 * cache.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.zalvono.androidclient.tdtuku.common.RefreshListener;
import com.zalvono.androidclient.tdtuku.entity.LargeImgEntity;
import com.zalvono.androidclient.tdtuku.entity.PictureExifEntity;
import com.zalvono.androidclient.tdtuku.entity.PictureListEntity;
import com.zalvono.androidclient.tdtuku.login.LoginMgr;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.photoview.MSharePopupwindow;
import com.zalvono.androidclient.tdtuku.photoview.PhotoView;
import com.zalvono.androidclient.tdtuku.photoview.PhotoViewAttacher;
import com.zalvono.androidclient.tdtuku.photoview.SharePopupwindow;
import com.zalvono.androidclient.tdtuku.task.ConfigMgr;
import com.zalvono.androidclient.tdtuku.utils.Const;
import com.zalvono.androidclient.tdtuku.utils.DisplayImageOptionsUtils;
import com.zalvono.androidclient.tdtuku.utils.ImageUtils;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;
import com.zalvono.androidclient.tdtuku.utils.ProgressDialogUtil;
import com.zalvono.androidclient.tdtuku.utils.SmileyParser;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;
import com.zalvono.androidclient.tdtuku.widget.RecordPlayerLayout;
import com.zalvono.androidclient.tdtuku.widget.SoundPlayer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;

public final class SingleLargeImageActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private ImageViewPagerAdapter sAdapter;
	/**
	 * Picture ids from the intent; its size is the pager's page count, and a page position indexes
	 * this list and keys both maps below.
	 */
	private ArrayList<CharSequence> mPictureIds;

	private DisplayImageOptions mImageOptions;
	/**
	 * Picture details keyed by page position, filled only by a successful requestData; an entry
	 * here lets instantiateItem and retries skip the network request.
	 */
	private Hashtable<Integer, PictureListEntity> mPictureEntityLists;
	/**
	 * Exif data keyed by page position; a null entry is stored when the response has none, which
	 * keeps the info button hidden for that page.
	 */
	private SparseArray<PictureExifEntity> mPictureExifLists;
	private SharePopupwindow mSharePopupWindow;
	private View mShareButton;
	/**
	 * Static path of the current page's share image, set when that page's image finishes loading;
	 * showShareWindow falls back to it when the picture has no remote URL.
	 */
	public static String TEST_IMAGE;

	private RelativeLayout mRootLayout;
	private View bottomView;
	private RecordPlayerLayout playerLayer;
	private TextView picDescription;
	private ImageView picInfo;
	private ImageView picBuy;
	private TextView errorData;

	/**
	 * Tapping a photo fades the title bar and bottom bar out or in together over 200 ms, keyed on
	 * the bottom bar's visibility so both stay in step.
	 */
	PhotoViewAttacher.OnPhotoTapListener tapListener = new PhotoViewAttacher.OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			if (bottomView.getVisibility() == View.VISIBLE) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(200);
				mTitleBar.setAnimation(alphaAnimation);
				bottomView.setAnimation(alphaAnimation);
				bottomView.setVisibility(View.INVISIBLE);
				mTitleBar.setVisibility(View.INVISIBLE);
			} else {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(200);
				mTitleBar.setAnimation(alphaAnimation);
				bottomView.setAnimation(alphaAnimation);
				bottomView.setVisibility(View.VISIBLE);
				mTitleBar.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);

		mPictureIds = getIntent().getCharSequenceArrayListExtra("picIds");

		mShareButton = mTitleBar.getRightButton();
		// Share stays hidden until the current picture's image is loaded or found in the disk
		// cache.
		mShareButton.setVisibility(View.INVISIBLE);

		mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		bottomView = findViewById(R.id.large_bottom);
		playerLayer = (RecordPlayerLayout) findViewById(R.id.leftRadioButton);
		playerLayer.setStyle(0);
		picDescription = (TextView) findViewById(R.id.pic_description);

		picInfo = (ImageView) findViewById(R.id.pic_info);
		picInfo.setOnClickListener(this);
		picBuy = (ImageView) findViewById(R.id.pic_buy);
		picBuy.setOnClickListener(this);

		errorData = (TextView) findViewById(R.id.single_no_data);

		mImageOptions = DisplayImageOptionsUtils.getDisplayImageOptions(0, 0);

		autoLogin();
		initDataView();
	}

	@Override
	protected void onStop() {
		SoundPlayer.getInstance().stop();
		super.onStop();
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {
		// Only runs when the caller sets "login" to true; both outcomes just close the progress
		// dialog, with no retry.
		boolean login = getIntent().getBooleanExtra("login", false);
		if (login) {
			ProgressDialogUtil.showDialog(this);
			LoginMgr.getInst().autoLogin(this, new LoginMgr.LoginCallBack() {

				@Override
				public void onSuccess(String name, String password, long costTime) {
					ProgressDialogUtil.closeDialog();
				}

				@Override
				public void onFail(long time) {
					ProgressDialogUtil.closeDialog();
				}
			});
		}
	}

	private void initDataView() {
		// Capacities match the number of ids, one entry at most per page.
		mPictureEntityLists = new Hashtable<Integer, PictureListEntity>(mPictureIds.size());
		mPictureExifLists = new SparseArray<PictureExifEntity>(mPictureIds.size());

		viewPager = (ViewPager) findViewById(R.id.largeImage);

		viewPager.setOnPageChangeListener(new OnPageChangeListenerImpl());

		sAdapter = new ImageViewPagerAdapter();

		// Starting page comes from "picIndex", defaulting to the first page.
		int selectedIndex = getIntent().getIntExtra("picIndex", 0);
		// A bitmap handed over from the previous screen, if any, is shown on the starting page as
		// a placeholder until the full image loads.
		Bitmap temp = getBitmap4Cache(getIntent());
		if (temp != null) {
			// Set before setAdapter so the placeholder is already in the adapter when the pager
			// creates the starting page.
			sAdapter.setDefaultCache(temp, selectedIndex);
		}

		viewPager.setAdapter(sAdapter);
		viewPager.setCurrentItem(selectedIndex);

		// Title shows the one-based page counter, e.g. "3/10".
		setTitleIndex(selectedIndex);
	}

	/**
	 * Results of screens started from here, including the login screen opened from the buy button,
	 * are not handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			showShareWindow();
			break;
		// Same toggle as tapListener but without the fade animation.
		case R.id.largeImage:
			if (bottomView.getVisibility() == View.VISIBLE) {
				bottomView.setVisibility(View.INVISIBLE);
				mTitleBar.setVisibility(View.INVISIBLE);
			} else {
				bottomView.setVisibility(View.VISIBLE);
				mTitleBar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pic_info:
			Intent intent = new Intent();
			// Looks up exif by the current page; the info button is visible only when this entry
			// is non-null (see checkShowingPictureInfoButton).
			PictureExifEntity exifEntity = mPictureExifLists.get(viewPager.getCurrentItem());
			intent.putExtra("fileName", exifEntity);
			intent.setClass(this, PicInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.pic_buy:
			// A signed-in user goes to the buy screen with the picture id and seller code;
			// otherwise the login screen slides in.
			if (UserConfig.getInstanse(MyApplication.getInstance()).getUserInfo() != null) {
				// Null while the current page's details are still loading, in which case the tap
				// does nothing.
				PictureListEntity pictrueEntity = mPictureEntityLists.get(viewPager.getCurrentItem());
				if (pictrueEntity != null) {
					Intent i = new Intent();
					i.putExtra("picId", pictrueEntity.getId());
					i.putExtra("saleUserCode", pictrueEntity.getUserCode());
					i.setClass(this, BuyPhotoActivity.class);
					startActivity(i);
				}
			} else {
				Intent i = new Intent(this, LoginAndRegisterActivity.class);
				startActivityForResult(i, 0);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.null_anim);
			}
			break;
		default:
			break;
		}
	}

	private void showShareWindow() {
		// The popup is created once and reused for later shares.
		if (mSharePopupWindow == null) {
			mSharePopupWindow = new MSharePopupwindow(getApplicationContext(),
					((MyApplication) getApplicationContext()).getShareVos(), this);
		}
		if (!isFinishing()) {
			// Sharing needs the current page's details; without them only an error is logged.
			PictureListEntity data = mPictureEntityLists.get(viewPager.getCurrentItem());
			if (data == null) {
				MLog.e("viewPager current item is null");
			} else {
				String pkgname = PhoneInfoUtils.getPackName(getApplicationContext());
				String snum = Utils.getChannel(getApplicationContext());
				String os = PhoneInfoUtils.getOsType();
				CharSequence picId = mPictureIds.get(viewPager.getCurrentItem());

				// Builds the share link as base URL +
				// "tdApi/web/share-pic.vhtml?pkg=<package>&snum=<channel>&os=<os>&id=<picId>".
				StringBuilder urlBuilder = new StringBuilder(String.valueOf(ConfigMgr.getBaseUrl()));
				urlBuilder.append("tdApi/web/share-pic.vhtml").append("?pkg=")
						.append(pkgname).append("&snum=").append(snum).append("&os=")
						.append(os).append("&id=").append(picId);
				
				// An empty remote URL makes the share use the local TEST_IMAGE path instead, and
				// isPicNetUrl tells the popup which kind of path it received.
				String imgurl = data.getPicUrlD();
				Bundle bundle = new Bundle();
				// 添加图片路径
				if (StringUtils.isEmpty(imgurl)) {
					bundle.putString("imagePath", TEST_IMAGE);
					bundle.putBoolean("isPicNetUrl", false);
				} else {
					bundle.putString("imagePath", imgurl);
					bundle.putBoolean("isPicNetUrl", true);
				}
				bundle.putString("linkurl", urlBuilder.toString());
				bundle.putString("type", "3");
				bundle.putBoolean("isSinglePic", true);

				mSharePopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 0, bundle);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundPlayer.getInstance().stop();
		// Plays the slide-out transition as the screen closes.
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
	}

	/**
	 * Shows the page's spinner and hides its retry view; the photo view is left as it is, so a
	 * placeholder bitmap stays visible while loading.
	 */
	private void setRequestInit(int position) {
		View child = childExist(position);
		if (child != null) {
			child.findViewById(R.id.progressing).setVisibility(View.VISIBLE);
			child.findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
		}
	}

	private void setRequestSuccess(int position) {
		View child = childExist(position);
		if (child != null) {
			child.findViewById(R.id.photoview).setVisibility(View.VISIBLE);
			child.findViewById(R.id.progressing).setVisibility(View.INVISIBLE);
			child.findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the photo and spinner and shows the retry view; each failure replaces the retry click
	 * handler with the given listener.
	 */
	private void setRequestFailure(int position, final RefreshListener l) {
		View child = childExist(position);
		if (child != null) {
			child.findViewById(R.id.photoview).setVisibility(View.INVISIBLE);
			child.findViewById(R.id.progressing).setVisibility(View.INVISIBLE);
			View failure = child.findViewById(R.id.refresh);
			failure.setVisibility(View.VISIBLE);
			failure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (l != null) {
						l.onRefresh();
					}
				}
			});
		}
	}

	/**
	 * Fetches one picture's details for the given page position and, on success, stores them and
	 * starts loading the image; both a retry tap and instantiateItem come back here.
	 */
	private void requestData(final int position) {
		setRequestInit(position);
		String userCode = UserConfig.getInstanse(getApplicationContext()).getUserCode();
		CharSequence picId = mPictureIds.get(position);
		ProtocolService.getLargeImgInfo(userCode, String.valueOf(picId),
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> arg0) {
						// Called as soon as the HTTP request succeeds, before parsing, so the
						// spinner is hidden even when the response reports an error.
						setRequestSuccess(position);
						Gson gson = new Gson();
						Type type = new TypeToken<LargeImgEntity>() {
						}.getType();
						LargeImgEntity entity;
						try {
							// Unparseable JSON is treated like an empty response and ends in the
							// none_network_info toast.
							entity = gson.fromJson(arg0.result, type);
						} catch (JsonParseException e) {
							entity = null;
						}
						if (entity != null) {
							// Non-success responses branch on the error code: 9 shows the server
							// message in the full-screen error text, 16 shows the del_content
							// string without touching the share button, 2 only hides share, and
							// any other code hides share and toasts the message.
							if (entity.isSuccess()) {
								if (entity.getData() != null) {
									PictureListEntity picEty = entity.getData();

									// Stored by position so later page changes and recreated pages
									// reuse these details without another request.
									mPictureEntityLists.put(position, picEty);
									PictureExifEntity exifEntity = entity.getExifData();
									if (exifEntity != null) {
										exifEntity.extractValues(picEty);
									}
									mPictureExifLists.put(position, exifEntity);

									// Only updates the bars if this position is still the current
									// page.
									changeTitleAndBottomView(picEty, position);
									// The page may no longer be attached by the time the response
									// arrives; then no image load starts now, and instantiateItem
									// loads it from the stored entity when the page is created
									// again.
									View v = childExist(position);
									if (v != null) {
										PhotoView photoView = (PhotoView) v
												.findViewById(R.id.photoview);
										setLargeImage(picEty.getPicUrlD(), photoView, position);
									}
								} else {
									mShareButton.setVisibility(View.INVISIBLE);
									ToastUtils.show(SingleLargeImageActivity.this,
											R.string.no_data);
								}

							} else if (entity.getError() == 9) {
								mShareButton.setVisibility(View.INVISIBLE);
								errorData.setVisibility(View.VISIBLE);
								errorData.setText(entity.getMessage());
							} else if (entity.getError() == 16) {
								errorData.setVisibility(View.VISIBLE);
								errorData.setText(
										getResources().getString(R.string.del_content));
							} else {
								mShareButton.setVisibility(View.INVISIBLE);
								if (entity.getError() != 2) {
									ToastUtils.show(SingleLargeImageActivity.this,
											entity.getMessage());
								}
							}
						} else {
							mShareButton.setVisibility(View.INVISIBLE);
							ToastUtils.show(SingleLargeImageActivity.this,
									R.string.none_network_info);
						}
					}

					public void onFailure(HttpException arg0, String arg1) {
						// On HTTP failure the page's retry view re-runs requestData for the same
						// position.
						mShareButton.setVisibility(View.INVISIBLE);
						setRequestFailure(position, new RefreshListener() {
							@Override
							public void onRefresh() {
								requestData(position);
							}
						});
					}
				});
	}

	/**
	 * Checks the position against the current page so that a neighbouring page finishing its load
	 * does not overwrite the bars of the visible page.
	 */
	private void changeTitleAndBottomView(PictureListEntity pictureListEntity, int position) {
		if (viewPager.getCurrentItem() == position) {
			if (!StringUtils.isEmpty(pictureListEntity.getDescription())) {
				picDescription.setVisibility(View.VISIBLE);
				CharSequence text = SmileyParser.getInstance().addSmileySpansSameSize(
						pictureListEntity.getDescription(), (int) picDescription.getTextSize());
				picDescription.setText(text);
			} else {
				picDescription.setVisibility(View.INVISIBLE);
			}

			if (!StringUtils.isEmpty(pictureListEntity.getRadioUrl())) {
				// The recording is kept as "<picId>.amr", e.g. id "123" gives "123.amr"; the
				// current item equals position here because of the check above.
				CharSequence fileName = mPictureIds.get(viewPager.getCurrentItem());
				File f = Utils.getFile(this, fileName + ".amr");
				playerLayer.setSoundFile(f);
				playerLayer.setSoundLength(pictureListEntity.getRadioTime());
				playerLayer.setVisibility(View.VISIBLE);
				playerLayer.setRadioId(pictureListEntity.getId());
				playerLayer.setRadioUrl(pictureListEntity.getRadioUrl());
				playerLayer.downloadRadioFile();
			} else {
				playerLayer.setVisibility(View.GONE);
			}
			// The buy button is shown only for pictures whose entity reports isBuy.
			if (pictureListEntity.isBuy()) {
				picBuy.setVisibility(View.VISIBLE);
			} else {
				picBuy.setVisibility(View.GONE);
			}
			checkShowingPictureInfoButton();
		}
	}

	/**
	 * Returns the attached page view for a position, or null; only the current page and its direct
	 * neighbours are searched, e.g. with page 5 current, position 7 returns null without scanning.
	 */
	private View childExist(int position) {
		if (position < 0 || position >= sAdapter.getCount()) {
			return null;
		}
		if (Math.abs(position - viewPager.getCurrentItem()) <= 1) {
			for (int i = 0; i < viewPager.getChildCount(); i++) {
				View v = viewPager.getChildAt(i);
				// Matches the string tag set in instantiateItem.
				if (String.valueOf(position).equals(v.getTag().toString()))
					return v;
			}
		}
		return null;
	}

	/**
	 * Loads a picture's image into its photo view, switching that page's loading state in the
	 * loader callbacks.
	 */
	private void setLargeImage(final String url, final ImageView v, final int position) {
		ImageLoader.getInstance().displayImage(url, v, mImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				setRequestInit(position);
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				setRequestSuccess(position);
				// 判断信息按钮和分享按钮是否显示
				checkShowingPictureInfoButton();
				// Only the current page updates TEST_IMAGE and shows share, so a neighbouring page
				// finishing does not change the share target.
				if (position == viewPager.getCurrentItem()) {
					TEST_IMAGE = ImageUtils.getShareImagePath(url);
					mShareButton.setVisibility(View.VISIBLE);
				}
				mShareButton.setOnClickListener(SingleLargeImageActivity.this);

			}

			/**
			 * 若失败,点击重试
			 */
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A retry reloads only the image when the details are already stored, and requests
				// the details again otherwise.
				setRequestFailure(position, new RefreshListener() {
					@Override
					public void onRefresh() {
						PictureListEntity picEty = mPictureEntityLists.get(position);
						if (picEty != null) {
							setLargeImage(url, v, position);
						} else {
							requestData(position);
						}
					}
				});
				// The failure toast appears only for the visible page.
				if (position == viewPager.getCurrentItem()) {
					ToastUtils.show(getApplicationContext(), R.string.download_photo_failed);
				}
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}

	/**
	 * Sets the info button from the current page's exif entry and the share button from the disk
	 * cache, returning the cached file path or null; callers ignore the return value.
	 */
	private String checkShowingPictureInfoButton() {

		if (mPictureExifLists.get(viewPager.getCurrentItem()) != null) {
			picInfo.setVisibility(View.VISIBLE);
		} else {
			picInfo.setVisibility(View.GONE);
		}

		File f;
		String path = null;
		try {
			// A current page with no stored entity throws here, and DiskCacheUtils.findInCache
			// returns null when the image is not cached, so f.exists() throws; both cases land in
			// the catch and hide share.
			String url = mPictureEntityLists.get(viewPager.getCurrentItem()).getPicUrlD();

			DiskCache discCache = ImageLoader.getInstance().getDiskCache();
			f = DiskCacheUtils.findInCache(url, discCache);
			if (f.exists()) {
				mShareButton.setVisibility(View.VISIBLE);
			} else {
				mShareButton.setVisibility(View.INVISIBLE);
			}
			path = f.getAbsolutePath();
		} catch (NullPointerException e) {
			mShareButton.setVisibility(View.INVISIBLE);
		}

		return path;
	}

	class ImageViewPagerAdapter extends PagerAdapter {

		/**
		 * A value of -1 means no placeholder is waiting to be shown.
		 */
		private int mDefaultIndex = -1;

		private Bitmap mCacheBitmap;

		public int getCount() {
			return mPictureIds.size();
		}

		public View instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(SingleLargeImageActivity.this).inflate(
					R.layout.activity_large_image_item, container, false);

			PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
			photoView.setOnPhotoTapListener(tapListener);
			container.addView(view);
			// The tag is the position as a string, which childExist compares against.
			view.setTag(String.valueOf(position));

			// The placeholder is used once and then cleared, so a later recreation of that page
			// does not show it again.
			if (mDefaultIndex >= 0 && mDefaultIndex == position) {
				photoView.setVisibility(View.VISIBLE);
				photoView.setImageBitmap(mCacheBitmap);
				mDefaultIndex = -1;
			}
			// Stored details let the image load straight away; otherwise the details are fetched
			// first.
			if (mPictureEntityLists.get(position) != null) {
				PictureListEntity picEty = mPictureEntityLists.get(position);
				setLargeImage(picEty.getPicUrlD(), photoView, position);
			} else {
				requestData(position);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void setDefaultCache(Bitmap bitmap, int index) {
			mCacheBitmap = bitmap;
			mDefaultIndex = index;
		}
	}

	/**
	 * Takes the bitmap from the static Const.mQuickCache only when the "image_detail_bundle_key"
	 * bundle holds a non-null "bitmap" string, and clears the static field so the bitmap is handed
	 * over once.
	 */
	private Bitmap getBitmap4Cache(Intent intent) {
		Bitmap mQuickCache = null;
		if (intent == null || intent.getBundleExtra("image_detail_bundle_key") == null)
			return null;
		if (intent.getBundleExtra("image_detail_bundle_key").getString("bitmap") != null) {
			mQuickCache = Const.mQuickCache;
			Const.mQuickCache = null;
		}
		return mQuickCache;
	}

	private void setTitleIndex(int position) {
		StringBuilder titleBuilder = new StringBuilder();
		// Position is zero-based, so position 0 of 12 pages gives "1/12".
		titleBuilder.append(position + 1).append("/").append(sAdapter.getCount());
		mTitleBar.setTitle(titleBuilder.toString());
	}

	private class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Stops audio from the previous page before switching.
			SoundPlayer.getInstance().stop();
			// When the details are not loaded yet, the requestData callback updates the bars later
			// through changeTitleAndBottomView.
			if (mPictureEntityLists.get(position) != null) {
				changeTitleAndBottomView(mPictureEntityLists.get(position), position);
			}
			// Runs even without details, hiding the info and share buttons until the page is
			// ready.
			checkShowingPictureInfoButton();
			setTitleIndex(position);
		}

	}

}
