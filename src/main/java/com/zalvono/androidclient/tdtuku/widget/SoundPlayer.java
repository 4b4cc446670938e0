/*
 * Keeps one lazily created player that plays sounds by URL through the MediaPlayer obtained from
 * the Player base class. playerSound acts as a toggle: if the same URL is already playing, the
 * sound is stopped; otherwise the URL is started.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.media.MediaPlayer;

public class SoundPlayer extends Player {

	private static SoundPlayer instance = null;
	private MediaPlayer mMediaPlayer;

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	private SoundPlayer() {
		// The MediaPlayer reference is taken once here, and the later isPlaying checks use this
		// reference.
		mMediaPlayer = getmMediaPlayer();
	}

	/***
	 * 停止播放
	 */
	public void stop() {
		stopPlayer();
	}

	/**
	 * 停止播放-----修改按钮背景
	 */
	@Override
	public void stoped() {

	}

	/**
	 * 播放url
	 * 
	 * @param url
	 */
	public void playerSound(String url) {

		if (mMediaPlayer != null && mMediaPlayer.isPlaying()
				&& isPlayingThisFile(url)) {
			stopPlayer();
			stoped();
		} else {
			startPlayer(url);
		}
	}

	/**
	 * 是否正在播放
	 * 
	 * @param url
	 */
	public boolean isPalying(String url) {
		return (mMediaPlayer != null && mMediaPlayer.isPlaying() && isPlayingThisFile(url));
	}

}
