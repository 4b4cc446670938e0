/*
 * Wraps one reused MediaPlayer that plays one source at a time and drives an optional frame
 * animation. startPlayer first stops and resets the player; on success it records the path and
 * starts the animation. Completion, errors and a failed prepare all reset the player and the
 * animation, then call stoped(). mPlayingFile is non-null only while a started source is active,
 * which isPlayingThisFile and setAnimationDrawable rely on.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

/**
 * 播放本地音频文件的 MediaPlayer 封装：同一时间只播一个文件，播放时让声音图标的帧动画转动，
 * 停止或播完时动画回到第一帧。MediaPlayer 对象一直复用（reset），所以子类可以保存它的引用。
 */
public abstract class Player implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private final MediaPlayer mMediaPlayer;
	private String mPlayingFile;
	private AnimationDrawable mAnimation;

	protected Player() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	/**
	 * 播放结束（播完、出错）时回调
	 */
	public abstract void stoped();

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * 播放声音的图标：背景或图片是 AnimationDrawable 时播放中转动；null 表示不显示动画
	 */
	public void setSoundImage(ImageView image) {
		AnimationDrawable anim = null;
		if (image != null) {
			Drawable d = image.getBackground();
			if (!(d instanceof AnimationDrawable)) {
				d = image.getDrawable();
			}
			if (d instanceof AnimationDrawable) {
				anim = (AnimationDrawable) d;
			}
		}
		setAnimationDrawable(anim);
	}

	public void setAnimationDrawable(AnimationDrawable anim) {
		// An animation being replaced is stopped on its first frame so it does not keep running.
		if (mAnimation != null && mAnimation != anim) {
			resetAnimation();
		}
		mAnimation = anim;
		if (mAnimation != null && mPlayingFile != null) {
			mAnimation.start();
		}
	}

	/**
	 * 播放文件（路径或 url），先停掉正在播的
	 */
	public void startPlayer(String path) {
		stopPlayer();
		try {
			mMediaPlayer.setDataSource(path);
			// prepare() is synchronous, so for a url it blocks the calling thread until the stream
			// is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mPlayingFile = path;
			if (mAnimation != null) {
				mAnimation.start();
			}
		} catch (Exception e) {
			mMediaPlayer.reset();
			resetAnimation();
			stoped();
		}
	}

	public void stopPlayer() {
		if (mPlayingFile != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		// reset() also runs when nothing is playing, putting the player back in the idle state so
		// that setDataSource can be called again.
		mMediaPlayer.reset();
		mPlayingFile = null;
		resetAnimation();
	}

	public boolean isPlayingThisFile(String path) {
		return path != null && path.equals(mPlayingFile);
	}

	private void resetAnimation() {
		if (mAnimation != null) {
			mAnimation.stop();
			mAnimation.selectDrawable(0);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayer();
		stoped();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayer();
		stoped();
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}
}
