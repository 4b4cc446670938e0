/*
 * Counts down with a CountDownTimer and rewrites its own text on every tick, in one of three
 * styles: a plain count of intervals, an hh:mm:ss clock (or whole days), or a rough amount of time
 * left in one unit with the number shown in red. An optional format resource (temple) wraps the
 * value, and optional finish text replaces it at the end. Callers set the type, template and
 * finish text, then call initTime and start; a TickListener is told of each tick and of the
 * finish.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvono.androidclient.tdtuku.R;

public class CountDownView extends TextView {

	public static final int TYPE_NUM = 0;
	public static final int TYPE_TIME = 1;
	public static final int TYPE_LIVING = 2;
	
	/**
	 * -1 means unset for both temple and resid.
	 */
	private int temple = -1;
	private int resid = -1;
	private String text;
	private int type = TYPE_NUM; // 0:seconds  1:format time  2:living time
	private TickListener lister;
	
	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context) {
		super(context);
	}
	
	public interface TickListener{
		void onTick(long seconds);
		void onFinish();
	}
	public void setTemple(int temple){
		this.temple = temple;
	}

	public void setFinishText(int resid){
		this.resid = resid;
	}
	
	public void setFinishText(String text){
		this.text = text;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	long interval;
	TimeCount time;
	
	/**
	 * 
	 * @param startTime 开始时间，毫秒为单位
	 */
	public CountDownView initTime(long startTime ,long interval){
		// interval is also the divisor for displayed values, e.g. initTime(60000, 1000) shows 60,
		// 59, and so on in TYPE_NUM.
		this.interval = interval;
		// Cancelling the old timer keeps a single timer writing to this view.
		if(time != null){
			time.cancel();
		}
		time  = new TimeCount(startTime, interval);
		return this;
	}
	
	public void start(){
		if(time == null){
			return;
		}
		time.start();
		// Called once right away so the full starting value shows before the first scheduled tick.
		time.onTick(time.millisInFuture);
	}
	
	public void cancel(){
		if(time == null){
			return;
		}
		time.cancel();
	}
	
	/**
	 * Takes whole seconds when interval is 1000 ms; 3725 gives 1 h, (3725-3600)/60 = 2 min, 125 %
	 * 60 = 5 s, shown as "01:02:05", while 90000 or more shows only the day count.
	 */
	private String formatTime(long time){
		String dateString = null;
		int day = (int) (time/3600/24);
		if(day>0){
			dateString = day+getResources().getString(R.string.day);
		}else{
			int hour = (int)(time/3600);  
			int minute = (int) ((time -hour*3600)/60);  
			int second = (int) ((time-hour*3600)%60);  
			dateString = String.format("%02d:%02d:%02d", hour, minute,second);
		}
		return dateString;
	}

	/**
	 * Keeps millisInFuture so start() can show the starting value at once.
	 */
	class TimeCount extends CountDownTimer {
		public long millisInFuture;
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
		}

		@Override
		public void onFinish() {
			// A resource id wins over a string; with neither set, the last tick's text stays on
			// screen.
			if(resid != -1){
				setText(resid);
			}else if(text != null){
				setText(text);
			}
			if(lister != null){
				lister.onFinish();
			}
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// With a template the value is formatted into it; without one, TYPE_LIVING updates no
			// text and only the listener is called.
			if(temple != -1){
				switch (type) {
				case 0:
					setText(getContext().getString(temple, millisUntilFinished/interval));
					break;
				case 1:
					setText(getContext().getString(temple, formatTime(millisUntilFinished/interval)));
					break;
				case TYPE_LIVING:
					setText(generatePreTime(millisUntilFinished, temple));;
				default:
					break;
				}
			}else{
				
				switch (type) {
				case 0:
					setText(millisUntilFinished/interval+"");
					break;
				case 1:
					setText(formatTime(millisUntilFinished/interval));
					break;
				default:
					break;
				}
				
			}
			if(lister != null){
				lister.onTick(millisUntilFinished);
			}
		}
	}
	
	/**
	 * Static, so the unit names are loaded once, from whichever view first needs them, and reused
	 * by every instance.
	 */
	private static String[] mUnitArys;
	private CharSequence generatePreTime(long temp,int resId){
		if(mUnitArys == null){
			mUnitArys = getResources().getStringArray(R.array.live_time_unit);
		}
		// Index i selects mUnitArys[i], so the unit array needs at least four names in minute,
		// hour, day, year order.
		long[] timeLevel = {
			1000L*60,	// 1minute
			1000L*60*60,// 1hour
			1000L*60*60*24,// 1day
			1000L*60*60*24*365// 1year
		}; // milliseconds
	    long timeNum = 0;
	    int index = 0;
	    // Picks the largest unit that fits: under a minute shows 1 minute, 5,400,000 ms (90 min)
	    // shows 1 hour, 300 days shows 300 days, and anything a year or more is counted in years.
	    for(int i=0;i<timeLevel.length;i++){
	    	if(i==(timeLevel.length-1)){
	    		index = i;
	    		timeNum = temp/timeLevel[i];
	    		break;
	    	}
	    	if(i == 0){
	    		if(temp/timeLevel[i] <= 0){
					timeNum = 1;
					index = i;
					break;
				}
	    	}
	    	if(temp/timeLevel[i] > 0 && temp/timeLevel[i+1] <= 0){
	    		index = i;
	    		timeNum = temp/timeLevel[i];
	    		break;
	    	}
	    }

		String num = String.valueOf(timeNum);
		String txt = getResources().getString(resId,num+mUnitArys[index]);
		SpannableString span = new SpannableString(txt);
		// Colours the first place the number appears in the formatted text.
		span.setSpan(new ForegroundColorSpan(0xffec433e), txt.indexOf(num), txt.indexOf(num)+num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		return span;
	}
	public void setOnTickListener(TickListener l) {
		this.lister = l;
	}
}
