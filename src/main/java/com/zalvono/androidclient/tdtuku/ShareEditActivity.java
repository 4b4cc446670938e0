/*
 * Shows an editable share screen for a post whose platform code, title, description, image and
 * link arrive as intent extras, and sends the edited text through ShareContorl. onCreate reads the
 * extras, binds the views, installs a remaining-length counter and then fills in default text, the
 * preview image and a blurred background built on a worker thread. A click checks the counter and
 * either shares at once, when isSinglePic is set, or first asks the server through ProtocolService
 * whether the content still exists. Activity results are passed on to ShareContorl so that its
 * platform authorization flows can finish.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvono.androidclient.tdtuku.entity.LiveDetailEntity;
import com.zalvono.androidclient.tdtuku.network.ProtocolService;
import com.zalvono.androidclient.tdtuku.share.ShareContorl;
import com.zalvono.androidclient.tdtuku.utils.Blur;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;
import com.zalvono.androidclient.tdtuku.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * 分享编辑窗体
 */
public class ShareEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the authorization screen; when a result with this code carries isSuccess
	 * true, onActivityResult shows a success toast.
	 */
	public static final int NETOAUTH_REQUEST = 111;

	// 分享标题
	private TextView mShareEntityTitle;

	// 分享内容的描述
	private TextView mShareEntitydes;

	// 剩余字数显示
	private TextView mShareTextNum;

	// 需要发送的文本
	private EditText mEditText;

	// 分享的图片
	private ImageView shareImage;

	// 背景图片
	private ImageView glassImage;

	// 分享的平台
	private int mPlatform;

	// 图片的pathc
	private String mImagePath;

	// 分享的链接
	private String mLinkUrl;

	// 标题
	private String mTitle;

	// 内容
	private String mDescreption;

	// 用户编码
	private String mUserCode;

	// 图片是否是url
	private boolean isPicUrl;
	// 类型
	private String mType;
	// id
	private String id;

	// 生成好的毛玻璃图片
	private Bitmap glassBitmapSoucse;

	/**
	 * True while the detail recheck is running, so repeated clicks are ignored; both network
	 * callbacks reset it.
	 */
	private boolean isSend;

	/**
	 * When true, onClick shares directly and skips the server recheck.
	 */
	private boolean isSinglePic;

	/**
	 * Encoded image bytes from the "icon" extra, used only to build the blurred background; null
	 * means no background is made.
	 */
	private byte[] bmpBytes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws.
		// The calls below also depend on order: initView reads the extras for titles, and the
		// listener is added before initData so that setting the default text already fills the
		// counter.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_edit);
		// 得到参数
		setRequstData(getIntent());
		// 初始化view
		initView();
		// 初始化监听
		initListener();
		// 初始化数据
		initData();
	}

	private void setRequstData(Intent data) {
		// Missing extras give 0, null or false; platform 0 matches no case, so no title is set and
		// share() does nothing.
		mPlatform = data.getIntExtra("platform", 0);
		mImagePath = data.getStringExtra("imagePath");
		isPicUrl = data.getBooleanExtra("isPicNetUrl", false);
		mLinkUrl = data.getStringExtra("linkurl");
		mType = data.getStringExtra("type");
		mTitle = data.getStringExtra("title");
		mDescreption = data.getStringExtra("des");
		bmpBytes = getIntent().getByteArrayExtra("icon");
		id = data.getStringExtra("id");
		// The stored user code is sent with the detail request in getAgainData.
		mUserCode = UserConfig.getInstanse(
				ShareEditActivity.this.getApplicationContext()).getUserCode();
		isSinglePic = data.getBooleanExtra("isSinglePic", false);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mShareEntityTitle = (TextView) findViewById(R.id.share_entity_title);
		mShareEntityTitle.setText(mTitle);
		mShareEntitydes = (TextView) findViewById(R.id.share_entity_discreption);
		mShareEntitydes.setText(mDescreption);
		doSetTitle();
		mEditText = (EditText) findViewById(R.id.share_edit);
		mShareTextNum = (TextView) findViewById(R.id.share_text_num);
		shareImage = (ImageView) findViewById(R.id.share_image);
		glassImage = (ImageView) findViewById(R.id.glass_image);
	}

	private void doSetTitle() {
		// Codes -1 to -5 pick a title string; any other code keeps the default window title.
		switch (mPlatform) {
		case -1:
			setTitle(R.string.share_to_sina);
			break;

		case -2:
			setTitle(R.string.share_to_tencent);
			break;

		case -3:
			setTitle(R.string.share_to_weixin);
			break;

		case -4:
			setTitle(R.string.share_to_weixinpy);
			break;

		case -5:
			setTitle(R.string.share_to_neteasy);
			break;
		}
	}

	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// GBK uses one byte per ASCII character and two per Chinese character, so two
					// ASCII characters count as one unit; for example "abc" gives 3 / 2 = 1 and
					// leaves 119, and ten Chinese characters leave 110.
					int numnber = 120 - s.toString().getBytes("gbk").length / 2;
					// A negative value is shown in the highlight colour, and onClick refuses to
					// share while it stays below zero.
					if (numnber < 0) {
						mShareTextNum.setTextColor(getResources().getColor(
								R.color.share_title_color));
					} else {
						mShareTextNum.setTextColor(getResources().getColor(
								R.color.dark_gray));
					}
					mShareTextNum.setText(new StringBuilder(String.valueOf(
							numnber)).toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		final String content = getString(R.string.share_defult_text);
		String title = "";
		// Type "1" fills the template with the live wording, "3" and "4" use fixed texts, and any
		// other type, null included, uses the report wording.
		if ("1".equals(mType)) {
			title = getString(R.string.live);
			mEditText.setText(String.format(content, title));
		} else if ("3".equals(mType)) {
			mEditText.setText(getString(R.string.share_image_defult_text));
		} else if ("4".equals(mType)) {
			mEditText.setText(getString(R.string.share_activities_default_text));
		} else {
			title = getString(R.string.report);
			mEditText.setText(String.format(content, title));
		}
		mEditText.requestFocus();
		// Puts the cursor after the prefilled text so the user types at the end.
		mEditText.setSelection(mEditText.getText().length());
		ImageLoader.getInstance().displayImage(
				isPicUrl ? mImagePath : "file://" + mImagePath, shareImage);
		if (bmpBytes != null) {
			setProgressBarIndeterminateVisibility(true);
			// Decoding and blurring run off the UI thread; inSampleSize 2 halves each side, so an
			// 800x600 icon becomes 400x300 before the radius-10 blur.
			new Thread(new Runnable() {
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap image = BitmapFactory.decodeByteArray(bmpBytes, 0,
							bmpBytes.length, options);
					glassBitmapSoucse = Blur.apply(ShareEditActivity.this,
							image, 10);
					// The ImageView and the progress indicator may only be changed on the UI
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							glassImage.setImageBitmap(glassBitmapSoucse);
							setProgressBarIndeterminateVisibility(false);
						}
					});
				};
			}).start();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The toast needs both the matching code and result data, but every result is still
		// forwarded to ShareContorl below.
		if (NETOAUTH_REQUEST == requestCode && data != null) {
			if (data.getBooleanExtra("isSuccess", false)) {
				ToastUtils.show(ShareEditActivity.this.getApplicationContext(),
						R.string.author_success);
			}
		}
		ShareContorl.getInstance(this.getApplicationContext()).onActivityResult(requestCode,
				resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Reads the remaining count back from the counter view; if it cannot be parsed, the
		// exception is only logged and sharing goes ahead.
		if (!isSend) {
			try {
				String number = mShareTextNum.getText().toString();
				if (Integer.parseInt(number) < 0) {
					ToastUtils.show(ShareEditActivity.this,
							R.string.input_str);
					return;
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			if (isSinglePic) {
				share();
			} else {
				// The flag is set before the request, so a second tap does nothing until a
				// callback clears it.
				isSend = true;
				getAgainData();
			}
		}
	}

	private void share() {
		// Each platform case sends the current edited text; for -1 and -5 the activity closes only
		// when the authorization check passes, so otherwise the user stays on this screen.
		final String content = mEditText.getText().toString();
		switch (mPlatform) {
		case -1:
			if (ShareContorl.getInstance(ShareEditActivity.this.getApplicationContext())
					.checkSinaIsOauthed(ShareEditActivity.this)) {
				ShareContorl.getInstance(ShareEditActivity.this.getApplicationContext())
						.sharePicAndText(ShareEditActivity.this, mPlatform,
								content, mLinkUrl, mImagePath, mImagePath,
								null, null, isPicUrl);
				finish();
			}
			break;

		case -2:
			shareToQQ(content);
			break;

		case -3:
			// This platform is called without an authorization check and the screen always closes
			// afterwards.
			ShareContorl.getInstance(ShareEditActivity.this.getApplicationContext())
					.sendPicAndTextToWeiXin(ShareEditActivity.this, content,
							mTitle, mLinkUrl, mImagePath, mImagePath, null,
							null, isPicUrl, false);
			finish();
			break;

		case -4:
			break;

		case -5:
			if (ShareContorl.getInstance(ShareEditActivity.this.getApplicationContext()).checkEnteasyIsOauthed(ShareEditActivity.this)) {
				ShareContorl.getInstance(ShareEditActivity.this.getApplicationContext()).shareText(ShareEditActivity.this, mPlatform,
						content, mLinkUrl, null, null);
				finish();
			}
			break;
		}
	}

	private void shareToQQ(String content) {
		// The link is URL-encoded as UTF-8 before it is handed on; if encoding fails, an empty
		// link is passed instead.
		if (ShareContorl.getInstance(this.getApplicationContext()).checkQQIsAuthed(
				ShareEditActivity.this)) {
			String url = "";
			try {
				url = URLEncoder.encode(mLinkUrl, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ShareContorl.getInstance(ShareEditActivity.this.getApplicationContext())
					.sharePicAndText(ShareEditActivity.this, mPlatform,
							content, url, mImagePath, mImagePath, null, null,
							isPicUrl);
			finish();
		}
	}

	/**
	 * 再次去网络获取内容，检查是否删除
	 */
	private void getAgainData() {
		// Asks for the post detail by type, id and user code; the response only decides whether
		// sharing may go on.
		ProtocolService.getLiveDetail(mType, id, mUserCode, 10, 0, null, null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isSend = false;
						// The response is parsed only when Utils.invalidate accepts it.
						if (Utils.invalidate(ShareEditActivity.this,
								responseInfo.result)) {
							setRequestSuccess();
							Gson gson = new Gson();
							Type type = new TypeToken<LiveDetailEntity>() {
							}.getType();
							LiveDetailEntity entity = gson.fromJson(
									responseInfo.result, type);
							// A successful entity leads to sharing; error 16 shows the
							// deleted-content message, and any other error shows the server's
							// message.
							if (entity != null && entity.isSuccess()) {
								share();
							} else if (entity != null) {
								if(entity.getError() == 16){
									ToastUtils.show(
											ShareEditActivity.this,
											R.string.del_content);
								}else{
									ToastUtils.show(
											ShareEditActivity.this,
											entity.getMessage());
								}
								 
							}
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the flag is cleared so the user can tap again, and
						// a no-network toast is shown.
						isSend = false;
						ToastUtils
								.show(ShareEditActivity.this,
										R.string.none_network_info);
					}
				});
	}
}
