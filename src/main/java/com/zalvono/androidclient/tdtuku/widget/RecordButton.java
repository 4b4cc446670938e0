/*
 * Press-and-hold voice recorder. On ACTION_DOWN it opens a full-screen dialog and starts a
 * MediaRecorder writing an AMR file named by the current time in milliseconds in mAudioDir.
 * Sliding up by mCancelDistance moves between RECORDING and MOVE_TO_CANCEL, and on ACTION_UP the
 * state picks finish or cancel; ACTION_CANCEL always cancels. During recording a background thread
 * polls amplitude every 200 ms to fill the microphone bar, and a CountDownTimer caps the take at
 * 90 s, sending per-second messages to handleMessage in the last 10 s. Every ending path runs
 * stopRecording, and the outcome reaches OnRecordFinishedListener as a RESULT_ code and a length
 * in whole seconds.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.ReflectionUtils;
import com.zalvono.androidclient.tdtuku.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class RecordButton extends Button implements Handler.Callback {

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_SHORTNESS = 3;
	public static final int RESULT_CANCEL = 4;

	public static interface OnRecordFinishedListener {
		/**
		 * 录音完成后的回调
		 * 
		 * @param audioPath
		 * @param resultCode
		 * @param audioLength
		 */
		public void onRecordFinished(File audioPath, int resultCode,
				long audioLength);
	}

	/**
	 * 最大录音时间（毫秒）
	 */
	private static final int MAX_RECORD_TIME = 90000;

	/**
	 * Length of the final stretch, in milliseconds, during which the remaining seconds are shown.
	 */
	private static final int COUNT_TIME = 10000;
	/**
	 * 最短录音时间（毫秒）
	 */
	private static final int MIN_INTERVAL_TIME = 1200;

	private static final int WHAT_COUNT_DOWN_TIME = 153;

	/**
	 * IDLE before start and after any stop; only RECORDING and MOVE_TO_CANCEL switch into each
	 * other.
	 */
	private enum RecordState {
		IDLE, RECORDING, MOVE_TO_CANCEL
	}

	private RecordState mCurrentRecordState = RecordState.IDLE;
	/**
	 * Closing the dialog, for example with the back key, also stops recording. stopRecording
	 * dismisses the dialog itself, which leads back here; the repeat pass finds every field
	 * already null.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};
	/**
	 * 音量获取线程
	 */
	private ObtainDecibelThread mDecibelThread;
	private Dialog mRecordingDialog;
	private View mBaseLayout;
	private TextView mTextReminder;
	private ProgressBar mIconMicrophone;
	private MyCountDownTimer mCountDownTimer;
	/**
	 * Built on the thread that creates the view, so countdown messages from the timer update the
	 * reminder text there.
	 */
	private Handler mInnerHandler = new Handler(this);
	/**
	 * Set by the first countdown message; after that, state changes stop overwriting the countdown
	 * text.
	 */
	private boolean lessThan10000;

	private final File DEFAULT_DIR;
	/**
	 * 文件存放的目录
	 */
	private File mAudioDir;

	private OnRecordFinishedListener mOnRecordFinishedListener;

	private MediaRecorder mRecorder;

	/**
	 * 录音文件的路径
	 */
	private File mAudioFilePath;

	/**
	 * 取消录音的距离
	 */
	public final int mCancelDistance;

	/**
	 * 设置录音文件的存放路径
	 * 
	 * @param dir
	 */
	public void setAudioDireetory(File dir) {
		// Creates the directory if needed; throws IllegalArgumentException for null or for a
		// directory that cannot be created.
		checkDir(dir);
		mAudioDir = dir;
	}

	/**
	 * 录音机控件
	 * 
	 * @param context
	 */
	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the path is built here; checkDir creates the folder when the first file name is
		// generated.
		DEFAULT_DIR = new File(StorageUtils.getCacheDirectory(context),
				"record");
		mAudioDir = DEFAULT_DIR;
		mCancelDistance = Math.round((context.getResources()
				.getDisplayMetrics().density) * 60);
	}

	public void setOnFinishedRecordListener(
			OnRecordFinishedListener mOnRecordFinishedListener) {
		this.mOnRecordFinishedListener = mOnRecordFinishedListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the button keeps receiving the MOVE and UP events of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SoundPlayer.getInstance().stop();
			initDialogAndStartRecord();
			setSelected(true);
			break;
		case MotionEvent.ACTION_UP:
			setSelected(false);
			// In IDLE, for example after prepare failed, releasing does nothing because the
			// failure was already reported.
			if (mCurrentRecordState == RecordState.RECORDING) {
				finishRecord(0);
			} else if (mCurrentRecordState == RecordState.MOVE_TO_CANCEL) {
				cancelRecord();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			moveEvent(event);
			break;
		}
		return true;
	}

	/**
	 * A new dialog and layout are built for every press; the dialog is shown before recording
	 * starts.
	 */
	private void initDialogAndStartRecord() {
		mRecordingDialog = new Dialog(getContext(), R.style.like_toast_dialog_style);
		mBaseLayout = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.record_layout, null, false);
		mTextReminder = (TextView) mBaseLayout.findViewById(R.id.text_reminder);
		mIconMicrophone = (ProgressBar) mBaseLayout
				.findViewById(R.id.icon_microphone);
		mRecordingDialog.setContentView(mBaseLayout,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		mRecordingDialog.setOnDismissListener(onDismiss);
		mRecordingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mRecordingDialog.show();
		mRecordingDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		startRecording();
	}

	/**
	 * @param type
	 *            0 表示手动结束录音，其他值表示录音达到最大时长
	 */
	private synchronized void finishRecord(int type) {
		stopRecording();
		int intervalTime;
		if (type == 0) {
			// Measured after stopRecording, since the recorder finalises the file on stop.
			intervalTime = getDuration(mAudioFilePath.getAbsolutePath());
		} else {
			intervalTime = 90000;
		}
		File resultFile = null;
		int resultCode;
		if (intervalTime < 0) {
			resultCode = RESULT_FAILED;
			deleteAudioFile(mAudioFilePath);
		} else if (intervalTime < MIN_INTERVAL_TIME) {
			resultCode = RESULT_SHORTNESS;
			deleteAudioFile(mAudioFilePath);
			ToastUtils.show(getContext(), R.string.record_too_short);
		} else {
			resultCode = RESULT_SUCCESS;
			resultFile = mAudioFilePath;
		}
		invokeOnRecordFinishedListener(resultFile, resultCode,
				Math.min(intervalTime, MAX_RECORD_TIME) / 1000);
	}

	/**
	 * Reports RESULT_CANCEL with no file and length 0 once the partial file is deleted.
	 */
	private void cancelRecord() {
		stopRecording();
		deleteAudioFile(mAudioFilePath);
		invokeOnRecordFinishedListener(null, RESULT_CANCEL, 0);
	}

	/**
	 * MediaRecorder requires this order: source, output format, encoder, output file, then prepare
	 * and start.
	 */
	private void startRecording() {
		lessThan10000 = false;
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		if (Build.VERSION.SDK_INT >= 10) {
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		} else {
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		}
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mAudioFilePath = generateAudioFileName();
		mRecorder.setOutputFile(mAudioFilePath.getAbsolutePath());

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			// Closes the dialog and reports RESULT_FAILED; the state stays IDLE, so the coming
			// ACTION_UP is ignored.
			stopRecording();
			invokeOnRecordFinishedListener(null, RESULT_FAILED, 0);
			return;
		}

		mRecorder.start();
		mCurrentRecordState = RecordState.RECORDING;

		mDecibelThread = new ObtainDecibelThread();
		mDecibelThread.start();
		// Ticks every 200 ms for the full 90000 ms; onFinish ends the take automatically.
		mCountDownTimer = new MyCountDownTimer(MAX_RECORD_TIME, 200);
		mCountDownTimer.start();
		// The 50 ms delay lets the vibration follow the start of recording.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				vibrate();
			}
		}, 50);
	}

	/**
	 * Safe to repeat: each part is nulled after release, so a second call only dismisses the
	 * dialog and resets the state.
	 */
	private void stopRecording() {
		mRecordingDialog.dismiss();
		if (mDecibelThread != null) {
			mDecibelThread.exit();
			mDecibelThread = null;
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		if (mRecorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, such as a
				// release right after the press; release still runs.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		mCurrentRecordState = RecordState.IDLE;
	}

	private void checkDir(File dir) {
		if (dir == null) {
			throw new IllegalArgumentException(
					"you have to specified a direetory to save audio file");
		} else if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new IllegalArgumentException(
						"the specified direetory can't be create:"
								+ dir.getAbsolutePath());
			}
		}
	}

	/**
	 * 生成录音文件
	 */
	private File generateAudioFileName() {
		checkDir(mAudioDir);
		String name = String.valueOf(System.currentTimeMillis());
		return new File(mAudioDir, name + ".amr");
	}

	private void deleteAudioFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Compares the button's top in window coordinates with the raw Y of the finger. Example with
	 * mCancelDistance 120: top at 800 and finger at 700 gives 100, so recording continues; finger
	 * at 650 gives 150, switching to MOVE_TO_CANCEL.
	 */
	private void moveEvent(MotionEvent event) {
		int[] location = new int[2];
		getLocationInWindow(location);
		RecordState state = mCurrentRecordState;
		if (location[1] - event.getRawY() >= mCancelDistance) {
			if (state == RecordState.RECORDING) {
				state = RecordState.MOVE_TO_CANCEL;
			}
		} else {
			if (state == RecordState.MOVE_TO_CANCEL) {
				state = RecordState.RECORDING;
			}
		}
		if (state != mCurrentRecordState) {
			onStateChanged(state);
		}
	}

	/**
	 * 获取音量值并随之显示的线程
	 */
	private class ObtainDecibelThread extends Thread {

		/**
		 * Volatile because exit is called on the UI thread while run reads the flag on this
		 * thread.
		 */
		private volatile boolean running = true;
		private final float SCALE = 2.1f;

		public void exit() {
			running = false;
		}
		
		/**
		 * Converts amplitude to decibels and divides by 10. Example: 1000 gives 20 × 3 = 60 dB, so
		 * 6; an amplitude of 1 or less gives 0; 32767 gives about 90.3 dB, so 9.
		 */
		private double calcDB(int amplitude) {
			double ratio = (double) amplitude / 1.0;
			double db = 0;// 分贝
			if (ratio > 1)
				db = 20 * Math.log10(ratio);
			return db / 10;
		}

		@Override
		public void run() {
			while (running) {
				try {
					// An interrupt only ends the sleep early; the loop continues until exit or a
					// released recorder.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Local copy because the UI thread can null mRecorder between the check and the
				// call.
				MediaRecorder recorder = mRecorder;
				if (recorder == null || !running) {
					break;
				}
				int amplitude;
				try {
					// Throws once the recorder is stopped or released, which ends the thread.
					amplitude = recorder.getMaxAmplitude();
				} catch (RuntimeException e) {
					break;
				}
				int db = (int) calcDB(amplitude);
				// Clamps the level to the bar's range.
				int maxDb = mIconMicrophone.getMax();
				if (db > maxDb) {
					db = maxDb;
				}
				// In cancel state the level goes to secondary progress, matching the swap done in
				// onStateChanged.
				if (mCurrentRecordState == RecordState.MOVE_TO_CANCEL) {
					if (mIconMicrophone.getProgress() > 0) {
						mIconMicrophone.setProgress(0);
					}
					mIconMicrophone.setSecondaryProgress(db);
				} else {
					if (mIconMicrophone.getSecondaryProgress() > 0) {
						mIconMicrophone.setSecondaryProgress(0);
					}
					mIconMicrophone.setProgress(db);
				}
			}

		}
	}

	private void invokeOnRecordFinishedListener(File audioPath,
			int resultCode, long audioLength) {
		// Results are dropped when no listener is set.
		if (mOnRecordFinishedListener != null) {
			mOnRecordFinishedListener.onRecordFinished(audioPath,
					resultCode, audioLength);
		}
	}

	/**
	 * Moves the current level between primary and secondary progress so the bar keeps its reading
	 * while its look changes with the state.
	 */
	private void onStateChanged(RecordState state) {
		mCurrentRecordState = state;
		switch (state) {
		case MOVE_TO_CANCEL:
			if (!lessThan10000) {
				mTextReminder.setText(R.string.record_release_to_cancle);
			}
			mBaseLayout
					.setBackgroundResource(R.drawable.record_red_bg);
			mIconMicrophone.setSelected(true);
			mIconMicrophone.setSecondaryProgress(mIconMicrophone.getProgress());
			mIconMicrophone.setProgress(0);
			break;
		case RECORDING:
			if (!lessThan10000) {
				mTextReminder.setText(R.string.record_move_up_to_cancle);
			}
			mBaseLayout
					.setBackgroundResource(R.drawable.record_black_bg);
			mIconMicrophone.setSelected(false);
			mIconMicrophone.setProgress(mIconMicrophone.getSecondaryProgress());
			mIconMicrophone.setSecondaryProgress(0);
			break;
		}
		
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		vibrator.vibrate(40);
	}

	/**
	 * Starting at 10000 ms left, each tick at or below countTime sends the remaining seconds and
	 * lowers countTime by 1000: the first sends 10, the next 9, and so on. Since ticks come every
	 * 200 ms, each second is sent once.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		private static final int UNIT = 1000;

		private int countTime = COUNT_TIME;

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Reaching the time limit finishes the take as a full 90 s recording.
			finishRecord(1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (millisUntilFinished <= countTime) {
				Message msg = null;
				msg = mInnerHandler.obtainMessage(WHAT_COUNT_DOWN_TIME,
						countTime / 1000, 0);
				mInnerHandler.sendMessage(msg);
				countTime -= UNIT;
			}
		}
	};

	/**
	 * Returns the plain left padding, so a left compound drawable does not widen it.
	 */
	@Override
	public int getCompoundPaddingLeft() {
		return getPaddingLeft();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_COUNT_DOWN_TIME:
			// Only the first countdown message vibrates and locks the reminder text to the
			// countdown.
			if (!lessThan10000) {
				lessThan10000 = true;
				vibrate();
			}
			mTextReminder.setText(getResources().getString(
					R.string.record_finish_time, msg.arg1));
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Calls ProgressBar's non-public tileify by reflection and returns null when that call fails.
	 */
	private Drawable tileify(ProgressBar progressBar, int drawableId) {
		Drawable drawable = null;
		try {
			Drawable drawable1 = getResources().getDrawable(drawableId);
			drawable = (Drawable) ReflectionUtils.invokeMethod(progressBar,
					"tileify", new Class[] { Drawable.class, boolean.class },
					new Object[] { drawable1, false });
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * 获取音频时间长度
	 * 
	 * @param path
	 * @return int 音频时间长度（毫秒），失败时返回 -1
	 */
	private int getDuration(String path) {
		// prepare reads the file synchronously; the finally releases the player even after a
		// successful return, and every caught exception ends in -1.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			player.release();
		}
		return -1;
	}
}
