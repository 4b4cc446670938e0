/*
 * Runs a 60-second countdown on a java.util.Timer thread, sending DOWN_PROGRESS_MSG with the
 * remaining seconds in arg1 each second, and DOWN_OVER_MSG at the end or on cancel.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerDown {

	private Timer timer;// 计时器
	public static final int DOWN_PROGRESS_MSG = 1;
	public static final int DOWN_OVER_MSG = 2;
	private int timerNum;
	private Handler handler;

	final TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// The first tick runs at once, so messages carry 59 down to 1; the next tick, at 1,
			// stops the timer and sends DOWN_OVER_MSG.
			if (timerNum <= 1) {
				timer.cancel();
				handler.sendEmptyMessage(DOWN_OVER_MSG);
			} else {
				timerNum--;
				Message msg = handler.obtainMessage();
				msg.what = DOWN_PROGRESS_MSG;
				msg.arg1 = timerNum;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * 倒数计时器，最大60s
	 * 
	 */
	public TimerDown(Handler handler) {
		this.handler = handler;
		initData();
	}

	private void initData() {
		timer = new Timer();
	}
	
	public void start(){
		timerNum = 60;
		// A cancelled Timer cannot be rescheduled and a task can be scheduled only once, so start
		// works once per instance.
		timer.schedule(task, 0, 1000);
	}
	
	public void cancel(){
		timer.cancel();
		task.cancel();
		handler.sendEmptyMessage(DOWN_OVER_MSG);
	}

}
