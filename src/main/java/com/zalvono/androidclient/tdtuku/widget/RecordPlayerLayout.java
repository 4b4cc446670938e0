/*
 * Shows a voice clip as a tappable widget in one of four styles, plays it through the SoundPlayer
 * singleton, and animates the speaker icon while it plays. setStyle picks which inflated sub-views
 * are visible and which one gets the click listener. getIcon, setSoundLength, getTimeView and the
 * animation handler all branch on the same mCurrentStyle, so setStyle should be called before
 * them. When no local file exists, a tap asks CacheFileMgr to download the clip from the radio id
 * and URL, and a successful download stores the path in mSoundFile for the next tap. During
 * playback a background thread posts frame indices 0–2 to a Handler every 500 ms, then 3 when
 * playback ends.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.task.download.CacheFileMgr;
import com.zalvono.androidclient.tdtuku.utils.MLog;
import com.zalvono.androidclient.tdtuku.utils.StorageUtil;
import com.zalvono.androidclient.tdtuku.utils.StringUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.File;

/**
 * The style constants are the values setStyle accepts; any other value leaves the inflated
 * visibility untouched, and getIcon falls back to mPlayerIcon.
 */
public class RecordPlayerLayout extends LinearLayout {
    public static final int RECORD_PLAYER_STYLE_NORMAL = 0;
    public static final int RECORD_PLAYER_STYLE_DELETE = 1;
    public static final int RECORD_PLAYER_STYLE_LEFT = 2;
    public static final int RECORD_PLAYER_STYLE_RIGHT = 3;
    private Context mContext;
    /**
     * Starts at RECORD_PLAYER_STYLE_NORMAL (0), but no visibility or click listener is set up
     * until setStyle runs.
     */
    private int mCurrentStyle = 0;
    private View mPlayerArea;
    private ImageView mPlayerIcon;
    private TextView mSoundLength;
    private ImageView mDeleteIcon;
    /**
     * The local audio file played on tap, set by setSoundFile or by a successful download in
     * downloadRadioFile.
     */
    private File mSoundFile;
    private View mCommentSoundLeft;

    private View mCommentBgLeft;
    private ImageView mCommentIconLeft;
    private TextView mCommentTimeLeft;
    private View mCommentSoundRight;

    private View mCommentBgRight;
    private ImageView mCommentIconRight;
    private TextView mCommentTimeRight;
    /**
     * downloadRadioFile needs both mRadioId and mRadioUrl to be non-empty, and the id also chooses
     * the local save path.
     */
    private String mRadioId;
    private String mRadioUrl;

    public RecordPlayerLayout(Context context) {
        this(context, null);
    }

    public RecordPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below find them inside this view.
        inflate(getContext(), R.layout.layout_record_player, this);
        mPlayerArea = findViewById(R.id.player_area);
        mPlayerIcon = (ImageView) findViewById(R.id.sound_icon);
        mSoundLength = (TextView) findViewById(R.id.sound_length);
        mDeleteIcon = (ImageView) findViewById(R.id.sound_delete);

        mCommentSoundLeft = findViewById(R.id.comment_sound_left);
        mCommentBgLeft = findViewById(R.id.comment_sound_bg_left);
        mCommentIconLeft = (ImageView) findViewById(R.id.comment_sound_icon_left);
        mCommentTimeLeft = (TextView) findViewById(R.id.comment_sound_time_left);

        mCommentSoundRight = findViewById(R.id.comment_sound_right);
        mCommentBgRight = findViewById(R.id.comment_sound_bg_right);
        mCommentIconRight = (ImageView) findViewById(R.id.comment_sound_icon_right);
        mCommentTimeRight = (TextView) findViewById(R.id.comment_sound_time_right);
    }

    /**
     * With an existing file this plays it and starts the icon animation. Otherwise it requests a
     * download and shows a toast, so the user must tap again once the download has set mSoundFile.
     */
    private void play() {
    	if(mSoundFile != null && mSoundFile.exists()){
    		SoundPlayer player = SoundPlayer.getInstance();
    		player.playerSound(mSoundFile.getAbsolutePath());
    		playAudioAnimation();
    	}else{
    		downloadRadioFile();
    		ToastUtils.show(mContext,R.string.no_file);
    	}
    }
    /**
     * If the file exists, this only brings the animation in line with the player: it calls
     * playAudioAnimation when the player reports this path as playing, and otherwise clears
     * isPlaying. If the file is missing and both the id and URL are non-empty, it downloads to the
     * StorageUtil path. If either is empty, it does nothing.
     */
    public void downloadRadioFile(){
    	if (mSoundFile != null && mSoundFile.exists()) {
			SoundPlayer player = SoundPlayer.getInstance();
			if(player.isPalying(mSoundFile.getAbsolutePath())){
				playAudioAnimation();
			}else{
				if(isPlaying){
					isPlaying = false;
				}
			}
   	} else if(!StringUtils.isEmpty(mRadioId) && !StringUtils.isEmpty(mRadioUrl)){
   			final String filePath = StorageUtil.getMp3SavePath(mContext, mRadioId);
			CacheFileMgr.getInstance().downLoad(mRadioId, mRadioUrl, filePath, mContext, new CacheFileMgr.FileCallBack() {
				@Override
				public void success(String fileID) {
					// Only mSoundFile is updated here; nothing starts playing after the download.
					mSoundFile = new File(filePath);
				}
			});
		}
    }
    /**
     * One listener shared by every style; setStyle attaches it to that style's tappable area.
     */
    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            play();
        }
    };

    /**
     * Holds the last frame index sent. The loop advances it before sending, so starting from 2 the
     * frames run 0 (2+1 mod 3), 1, 2, 0 and so on.
     */
    private int index = 2;
    /**
     * Prevents a second animation thread from starting. The thread sets it after its first sleep
     * and clears it when its loop ends, and downloadRadioFile clears it when the player is idle.
     */
    private boolean isPlaying = false;
    /**
     * The thread waits 500 ms before its first check, which gives the player time to report the
     * file as playing. If the file is still not playing by then, the loop body never runs and only
     * the reset message is sent.
     */
    public void playAudioAnimation() {
        if (!isPlaying) {
            new Thread() {
                public void run() {
                    sleepTime();
                    isPlaying = true;
                    SoundPlayer player = SoundPlayer.getInstance();
                    // The loop stops when the player no longer reports this path as playing, when
                    // mSoundFile is null, or when isPlaying is cleared elsewhere.
                    while (isPlaying && mSoundFile != null && player.isPalying(mSoundFile.getAbsolutePath())) {
                        index = (index + 1) % 3;
                        // Icon changes go through the Handler because this runs on a background
                        // thread, and views may only be changed on the main thread.
                        mAudioAnimationHandler.sendEmptyMessage(index);
                        sleepTime();
                    }
                    // A what of 3 falls into each style's default case, which shows the third
                    // frame as the resting icon.
                    mAudioAnimationHandler.sendEmptyMessage(3);
                    isPlaying = false;
                };
            }.start();
        }
    }

    /**
     * An interruption is logged and just ends the pause early; the caller's loop keeps going.
     */
    private void sleepTime() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            MLog.w("playAudioAnimation", e.toString());
        }
    }

    /**
     * Created without a Looper argument, so it delivers messages on the thread that constructs
     * this view. msg.what 0–2 selects a frame, and any other value selects the last frame.
     */
    Handler mAudioAnimationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageView image = getIcon();
            if (image != null) {
                // The style is read when each message arrives, so changing style mid-animation
                // switches both the icon and the drawable set.
                switch (mCurrentStyle) {
                    case RECORD_PLAYER_STYLE_NORMAL:
                    case RECORD_PLAYER_STYLE_DELETE: {
                        switch (msg.what) {
                            case 0:
                                image.setImageResource(R.drawable.chatfrom_voice_playing_f1);
                                break;
                            case 1:
                                image.setImageResource(R.drawable.chatfrom_voice_playing_f2);
                                break;
                            case 2:
                                image.setImageResource(R.drawable.chatfrom_voice_playing_f3);
                                break;
                            default:
                                image.setImageResource(R.drawable.chatfrom_voice_playing_f3);
                                break;
                        }
                    }
                        break;
                    case RECORD_PLAYER_STYLE_LEFT: {
                        switch (msg.what) {
                            case 0:
                                image.setImageResource(R.drawable.sound_left_1);
                                break;
                            case 1:
                                image.setImageResource(R.drawable.sound_left_2);
                                break;
                            case 2:
                                image.setImageResource(R.drawable.sound_left_3);
                                break;
                            default:
                                image.setImageResource(R.drawable.sound_left_3);
                                break;
                        }
                    }
                        break;
                    case RECORD_PLAYER_STYLE_RIGHT: {
                        switch (msg.what) {
                            case 0:
                                image.setImageResource(R.drawable.sound_right_1);
                                break;
                            case 1:
                                image.setImageResource(R.drawable.sound_right_2);
                                break;
                            case 2:
                                image.setImageResource(R.drawable.sound_right_3);
                                break;
                            default:
                                image.setImageResource(R.drawable.sound_right_3);
                                break;
                        }
                    }
                        break;
                }
            }
        };
    };

    /**
     * Returns the icon for the current style; an unknown style keeps the default mPlayerIcon.
     */
    private ImageView getIcon() {
        ImageView image = mPlayerIcon;
        switch (mCurrentStyle) {
            case RECORD_PLAYER_STYLE_NORMAL:
            case RECORD_PLAYER_STYLE_DELETE:
                image = mPlayerIcon;
                break;
            case RECORD_PLAYER_STYLE_LEFT:
                image = mCommentIconLeft;
                break;
            case RECORD_PLAYER_STYLE_RIGHT:
                image = mCommentIconRight;
                break;
        }
        return image;
    }

    /**
     * The normal and delete styles share the player area and differ only in its background and in
     * whether the delete icon shows. The left and right styles hide that area, show their own
     * bubble, and attach the listener to that bubble's background.
     */
    public void setStyle(int style) {
        mCurrentStyle = style;
        switch (mCurrentStyle) {
            case RECORD_PLAYER_STYLE_NORMAL:
                mPlayerArea.setVisibility(View.VISIBLE);
                mPlayerArea.setBackgroundResource(R.drawable.selector_sound_area);
                mPlayerArea.setOnClickListener(mListener);
                mDeleteIcon.setVisibility(View.GONE);
                
                mCommentSoundLeft.setVisibility(View.GONE);
                mCommentSoundRight.setVisibility(View.GONE);
                break;
            case RECORD_PLAYER_STYLE_DELETE:
                mPlayerArea.setVisibility(View.VISIBLE);
                mPlayerArea.setBackgroundResource(R.drawable.selector_sound_play);
                mPlayerArea.setOnClickListener(mListener);
                mDeleteIcon.setVisibility(View.VISIBLE);
                mCommentSoundLeft.setVisibility(View.GONE);
                mCommentSoundRight.setVisibility(View.GONE);
                break;
            case RECORD_PLAYER_STYLE_LEFT:
                mPlayerArea.setVisibility(View.GONE);
                mDeleteIcon.setVisibility(View.GONE);
                mCommentSoundLeft.setVisibility(View.VISIBLE);
                mCommentSoundRight.setVisibility(View.GONE);
                mCommentBgLeft.setOnClickListener(mListener);
                break;
            case RECORD_PLAYER_STYLE_RIGHT:
                mPlayerArea.setVisibility(View.GONE);
                mDeleteIcon.setVisibility(View.GONE);
                mCommentSoundLeft.setVisibility(View.GONE);
                mCommentSoundRight.setVisibility(View.VISIBLE);
                mCommentBgRight.setOnClickListener(mListener);
                break;
        }
    }

    /**
     * sound length
     * 
     * @param time length in seconds
     */
    public void setSoundLength(String time) {
        // Appends two apostrophes as the seconds mark, so "12" shows as 12''. A null or literal
        // "null" shows 0'' in the normal, delete and left styles, while the right style leaves its
        // text unchanged.
        switch (mCurrentStyle) {
            case RECORD_PLAYER_STYLE_NORMAL:
            case RECORD_PLAYER_STYLE_DELETE:
                if (time == null || "null".equals(time)) {
                    mSoundLength.setText("0''");
                } else {
                    mSoundLength.setText(time + "''");
                }
                break;
            case RECORD_PLAYER_STYLE_LEFT:
            	if (time == null || "null".equals(time)) {
            		mCommentTimeLeft.setText("0''");
                } else {
                	mCommentTimeLeft.setText(time + "''");
                }
                break;
            case RECORD_PLAYER_STYLE_RIGHT:
            	if (time != null && !"null".equals(time)) {
                	mCommentTimeRight.setText(time + "''");
                }
                break;
        }
    }

    /**
     * Returns the duration label for the current style, or null for an unknown style.
     */
    public TextView getTimeView() {
        switch (mCurrentStyle) {
            case RECORD_PLAYER_STYLE_NORMAL:
            case RECORD_PLAYER_STYLE_DELETE:
                return mSoundLength;
            case RECORD_PLAYER_STYLE_LEFT:
                return mCommentTimeLeft;
            case RECORD_PLAYER_STYLE_RIGHT:
                return mCommentTimeRight;
        }
        return null;
    }

    /**
     * The delete icon is visible only in RECORD_PLAYER_STYLE_DELETE; callers attach their own
     * click handling to it.
     */
    public View getDeleteView() {
        return mDeleteIcon;
    }
    
    /**
     * Only the left and right styles have a bubble background; every other style gets null.
     */
    public View getCommentBg() {
        switch (mCurrentStyle) {
            case RECORD_PLAYER_STYLE_LEFT:
            	return mCommentBgLeft;
            case RECORD_PLAYER_STYLE_RIGHT:
                return mCommentBgRight;
        }
        return null;
    }

    /**
     * Returns the left bubble's icon whatever the current style is.
     */
    public View getCommentIcon() {
    	return mCommentIconLeft;
    }
    public File getSoundFile() {
        return mSoundFile;
    }

    /**
     * Setting a file that exists makes the next tap play it instead of downloading.
     */
    public void setSoundFile(File soundFile) {
        this.mSoundFile = soundFile;
    }
    
    public String getRadioId() {
		return mRadioId;
	}

	public void setRadioId(String mRadioId) {
		this.mRadioId = mRadioId;
	}
	
	public String getRadioUrl() {
		return mRadioUrl;
	}

	public void setRadioUrl(String mRadioUrl) {
		this.mRadioUrl = mRadioUrl;
	}
}
