/*
 * Turns a press on this button into a voice-recording gesture that is reported through
 * RecoderListener: a press starts it, a release finishes it, and dragging above or below the
 * button marks it as cancelled. onTouchEvent times the press with SystemClock.elapsedRealtime and
 * picks one of three results: finished, too short or cancelled. While a maximum duration is set, a
 * Timer ticks once per second on its own thread and posts the count to mHandler, which ends the
 * recording itself when the limit is hit. maxReached and the static canceled flag carry state
 * across the down, move and up events of one press.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class RecoderImageButton extends Button
{
    /** 录音最短时间 */
    private long                     minTime              = 500;

    /** 按下音柄时记录的起始时间 */
    private long                     mStartTime;

    private RecoderListener          mListener;

    /** 是否滑动到取消录音 */
    private boolean                  isCancelRecorder     = false;

    /** 是否取消录音 */
    private static boolean           canceled             = false;

    /** 录音计时 */
    private int                      second               = 0;

    /** 录音允许的最大时长 */
    private int                      maxDuration          = 0;

    /** 是否已因达到最大时长而完成录音 */
    private boolean                  maxReached           = false;

    private Timer                    timer;

    private Context                  mContext;

    /**
     * Receives the tick count as msg.what from the timer thread. The no-argument Handler binds to
     * the Looper of the thread that builds the view, so the listener is called on that thread.
     */
    private Handler                  mHandler             = new Handler()
                                                          {
                                                              public void handleMessage(Message msg)
                                                              {
                                                                  // Fires only on the tick whose count equals
                                                                  // maxDuration. For example, maxDuration 30 completes
                                                                  // after the 30th tick, about 30 s after the press,
                                                                  // and reports 30. Setting maxReached makes the later
                                                                  // ACTION_UP skip its own result, so onRecodered is
                                                                  // not sent twice.
                                                                  if (maxDuration == msg.what)
                                                                  {
                                                                      if (mListener != null)
                                                                      {
                                                                          mListener.onRecodered(RecoderImageButton.this, msg.what);
                                                                      }
                                                                      maxReached = true;
                                                                      cancelTimer();
                                                                  }
                                                              }
                                                          };

    public RecoderImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        mContext = context;
        setFocusable(true);
    }

    public RecoderImageButton(Context context)
    {
        this(context, null);
        mContext = context;
    }

    public RecoderImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
        mContext = context;
    }

    /**
     * Resets the tick counter and sets the minimum press length in milliseconds to whatever the
     * caller passes, replacing the 500 default.
     */
    public void setRecoderListener(RecoderListener l, long minTime)
    {
        this.second = 0;
        this.mListener = l;
        this.minTime = minTime;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // canceled is static, so every instance shares it; clearing it here, together with
                // maxReached, starts each press from a clean state.
                canceled = false;
                maxReached = false;
                mStartTime = SystemClock.elapsedRealtime();

                if (mListener != null)
                {
                    mListener.onStartRecoder(RecoderImageButton.this);

                    // The timer is created only when a listener is set and maxDuration is not 0;
                    // otherwise the press length alone decides the result.
                    if (maxDuration != 0)
                    {
                        second = 0;
                        TimerTask timerTask = new TimerTask()
                        {

                            @Override
                            public void run()
                            {
                                second++;
                                mHandler.sendEmptyMessage(second);
                            }
                        };
                        timer = new Timer();
                        // The first tick comes after 1000 ms and then every 1000 ms; second is
                        // incremented on the Timer's thread and passed to the handler as the
                        // message's what.
                        timer.schedule(timerTask, 1000, 1000);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The timer is stopped and queued ticks are cleared first, so a late tick cannot
                // complete the recording after the release.
                cancelTimer();
                if (maxReached)
                {
                    break;
                }
                // With minTime 500, a release after 1700 ms gives onRecodered with 1 (whole
                // seconds, truncated) and a release after 300 ms gives onShortRecoder. When
                // cancelled, a release after 2400 ms gives onCancelRecorder(2).
                long pressTime = SystemClock.elapsedRealtime() - mStartTime;
                if (!canceled)
                {
                    if (pressTime >= minTime)
                    {
                        doRecoder(true);
                        mStartTime = 0;
                    }
                    else
                    {
                        mStartTime = 0;
                        doShortRecoder();
                    }
                }

                // 取消录音
                else
                {
                    doCancelRecorder((int) (pressTime / 1000));
                }
                break;
            // A gesture cancelled by the system always reports a cancel with the elapsed whole
            // seconds, whatever canceled or maxReached hold.
            case MotionEvent.ACTION_CANCEL:
                cancelTimer();
                long time = SystemClock.elapsedRealtime() - mStartTime;
                doCancelRecorder((int) (time / 1000));
                break;

            case MotionEvent.ACTION_MOVE:

                // A y outside 0..height means the finger has left the button vertically;
                // horizontal movement does not change the cancel state.
                if (event.getY() < 0 || event.getY() > getHeight())
                {
                    isCancelRecorder = true;
                }
                else
                {
                    isCancelRecorder = false;
                }
                checkIsCancel();
                break;
        }
        // Passing the event on keeps Button's own pressed-state and click handling.
        return super.onTouchEvent(event);
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        // A null token removes every pending message and callback of this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The duration is measured from mStartTime, so this must run before mStartTime is reset to 0.
     */
    private void doRecoder(boolean last)
    {
        long elapsed = SystemClock.elapsedRealtime();
        if (mListener != null)
        {
            mListener.onRecodered(this, (int) ((elapsed - mStartTime) / 1000));
        }
    }

    private synchronized void doShortRecoder()
    {
        if (mListener != null)
        {
            mListener.onShortRecoder(this);
        }
    }

    /** 检查是否取消 */
    private void checkIsCancel()
    {
        // onCheckShowView is sent only when the cancel state flips, not on every move event, so
        // the listener sees one call per change.
        if (isCancelRecorder)
        {

            if (!canceled)
            {
                this.canceled = true;
                if (mListener != null)
                {
                    mListener.onCheckShowView(canceled);
                }
            }

        }

        else
        {
            if (this.canceled)
            {
                this.canceled = false;
                if (mListener != null)
                {
                    mListener.onCheckShowView(canceled);
                }
            }
        }

    }

    private void doCancelRecorder(int duration)
    {
        if (mListener != null)
        {
            mListener.onCancelRecorder(duration);
        }
    }

    /**
     * Measured in seconds because it is compared with the one-per-second tick count; 0 turns the
     * limit off. The new value applies from the next press.
     */
    public void setMaxDuration(int maxDuration)
    {
        this.maxDuration = maxDuration;
    }

    /**
     * onRecodered gets whole seconds, taken either from the press length or from the maxDuration
     * limit.
     */
    public interface RecoderListener
    {
        /** 开始录制 */
        void onStartRecoder(View v);

        /** 取消录制 */
        void onCancelRecorder(int duration);

        /** 录制完成 */
        void onRecodered(View v, int duration);

        /** 录制时间太短，提示用户 */
        void onShortRecoder(View v);

        void onCheckShowView(boolean isCanceled);
    }
}
