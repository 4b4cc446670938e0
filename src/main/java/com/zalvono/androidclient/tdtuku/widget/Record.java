/*
 * Records microphone audio into an AMR file while the supplied button is held, and reports the
 * file and its length in seconds through OnCompleteListener. A touch listener on the button drives
 * each cycle. On press, initRecorder clears old files and configures a MediaRecorder,
 * startRecorder shows the recording views and starts it along with a one-second Timer, and a
 * MicrophoneThread polls the amplitude. On release or cancel, stopRecorder hides the views, stops
 * and releases the recorder and looks up the file. MHandler receives timer ticks and amplitude
 * samples and stops the recording at 90 seconds. The recorder field and the volatile istrue flag
 * are shared with the polling thread.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.androidclient.tdtuku.R;
import com.zalvono.androidclient.tdtuku.utils.DensityUtil;
import com.zalvono.androidclient.tdtuku.utils.PhoneInfoUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Record
{
    Activity                      aty;
    ImageView                     picSound;
    MediaRecorder                 recorder;
    /**
     * Volatile because the polling thread reads it while the main thread clears it on release or
     * at the time limit.
     */
    private volatile boolean      istrue  = true;
    /** 录制界面 */
    View                          recordlayer;
    /** 按住说话进度条 */
    ProgressBar                   progressBar;
    /**
     * Whole seconds recorded, incremented on the timer thread; this is the length passed to
     * OnCompleteListener.
     */
    int                           second;
    View                          recordBtn;
    Timer                         timer;
    float                         btnX    = 0;
    float                         btnY    = 0;
    float                         btnW    = 0;
    float                         btnH    = 0;

    TextView                      recoreResultBtn;
    TextView                      mrecordLength;
    private MicrophoneThread      microphone;
    /** 按住说话布局 是否是 转动态布局 */
    private boolean               mIsRecord;
    /** 声音文件名称 */
    String                        recordFileName;
    /** 声音文件目录 */
    File                          SDPathDir;
    private OnCompleteListener    mOnCompleteListener;

    private MHandler              mHandler;

    @SuppressLint("HandlerLeak")
    class MHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 tells the senders apart: 1 comes from MicrophoneThread with a level from 1 to
            // 4, and 2 comes from the timer with the elapsed seconds.
            switch (msg.arg1)
            {
                case 1:
                    Integer angle = msg.arg2;
                    break;
                case 2:
                    Integer time = msg.arg2;
                    // At 90 seconds the recording ends as if it were released on the button, so
                    // the listener is called. The later ACTION_UP then finds recorder null and
                    // reports nothing a second time.
                    if (time >= 90)
                    {
                        istrue = false;
                        stopRecorder(true);
                    }
                    break;
            }
        }
    }

    /**
     * @param aty
     * @param picSound
     *            麦克风
     * @param recordlayer
     *            动画显示的布局
     * @param progressBar
     *            进度条布局
     * @param recordBtn
     *            按住说话按钮
     * @param recoreResultBtn
     *            录制中文字提示
     * @param mrecordLength
     *            录音时间 布局
     * @param recordFileName
     *             录音文件名称
     * @param recordFileDir 
     *            录音文件保存目录
     * 
     */
    public Record(Activity aty, ImageView picSound, View recordlayer, ProgressBar progressBar, View recordBtn,
        View recoreResultBtn, TextView mrecordLength,String recordFileName,File recordFileDir)
    {
        this.aty = aty;
        this.picSound = picSound;
        this.recordlayer = recordlayer;
        this.progressBar = progressBar;
        this.recordBtn = recordBtn;
        // The view passed as recoreResultBtn must be a TextView, otherwise this cast throws
        // ClassCastException.
        this.recoreResultBtn = (TextView) recoreResultBtn;
        this.mrecordLength = mrecordLength;
        this.recordFileName = recordFileName;
        this.SDPathDir = recordFileDir;
        // The handler binds to the Looper of the thread running this constructor, and timer and
        // polling messages are handled there.
        mHandler = new MHandler();
        // From here on, every touch on recordBtn goes to onTouchListener.
        recordBtn.setOnTouchListener(onTouchListener);
    }

    // *****如果需要在 onDestory 方法里面 调用下destory();

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try
            {

                // The SDK version string is parsed as an integer; a non-numeric value throws, the
                // catch below takes it, and the event is still consumed.
                if (Integer.valueOf(PhoneInfoUtils.getOsSdkVer()) >= 14)
                {
                    btnX = recordBtn.getX();
                    btnY = recordBtn.getY();
                }
                else
                {
                    btnX = recordBtn.getLeft();
                    btnY = recordBtn.getBottom();
                }

                btnW = recordBtn.getWidth();
                btnH = recordBtn.getHeight();
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Order matters here. The output file and encoder must be set before
                    // startRecorder calls prepare, and istrue must be true before the thread
                    // starts or its loop exits at once. Resetting second after the timer is
                    // scheduled is harmless because the first tick comes a second later.
                    initRecorder();
                    startRecorder();
                    second = 0;
                    istrue = true;
                    microphone = new MicrophoneThread();
                    microphone.start();

                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    istrue = false;

                    // Only an ACTION_UP inside the enlarged button area counts as a finished
                    // recording; a cancel, or a release elsewhere, discards it without calling the
                    // listener.
                    boolean flag = event.getAction() == MotionEvent.ACTION_UP && contains(event.getRawX(), event.getRawY(), v);

                    stopRecorder(flag);

                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returning true keeps the rest of the gesture coming to this listener; exceptions are
            // only printed.
            return true;
        }
    };

    public interface OnCompleteListener
    {
        public void onRecordComplete(int second, File sound);
    }

    class MicrophoneThread extends Thread
    {
        final float minAngle = 1.1423974f;

        float       angle;

        int         value    = 0;

        public void run()
        {
            int temp;
            while (istrue)
            {

                // The recorder is read once into a local because the main thread may set the field
                // to null between the check and the call. A null recorder, or an
                // IllegalStateException from a stopped one, ends the thread.
                MediaRecorder current = recorder;
                if (current == null)
                {
                    break;
                }
                try
                {
                    temp = current.getMaxAmplitude();
                }
                catch (IllegalStateException e)
                {
                    break;
                }

                angle = 114.23974f * temp / 32768;

                // value cycles 1, 2, 3, 4, 1 and so on, one step per sample, and is sent as arg2
                // with arg1 set to 1.
                value++;
                if (value > 4)
                {
                    value = 1;
                }

                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = value;
                mHandler.sendMessage(message);
            }

        }
    }

    /**
     * Builds a new MediaRecorder for 8000 Hz AMR-NB from the microphone and points it at a fresh
     * file in SDPathDir, which must be an existing directory.
     */
    private void initRecorder()
    {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);// 采样率
        File file =null;
        try
        {
        	// Every file whose name starts with recordFileName is deleted, which leaves the new
        	// temp file as the only match. stopRecorder relies on this when it searches by the
        	// same prefix.
        	File[] files=SDPathDir.listFiles();
        	for (File file2 : files)
			{
        		if(file2.getName().startsWith(recordFileName))
        		{
        			file2.delete();
        		}
			}
            // createTempFile inserts a generated part between the prefix and ".amr" and needs a
            // prefix of at least three characters. The exact name is therefore only found later
            // through the prefix search.
            file = File.createTempFile(recordFileName, ".amr", SDPathDir);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        recorder.setOutputFile(file.getAbsolutePath());
    }

    /**
     * Sets which width rule startRecorder uses for recordlayer; it must be called before the press
     * to take effect.
     */
    public void isRecord(boolean flag)
    {
        mIsRecord = flag;
    }

    private void startRecorder()
    {
        try
        {
        	String state=Environment.getExternalStorageState();
        	// Without mounted external storage, only a toast is shown and the recorder and timer
        	// never start. second then stays 0, so stopRecorder later skips the listener.
        	if(!state.equals(Environment.MEDIA_MOUNTED))
        	{
				 Toast.makeText(aty, aty.getResources().getString(R.string.insert_sd), Toast.LENGTH_LONG).show();
        	}else
        	{
        		 recordlayer.setVisibility(View.VISIBLE);
                 PhoneInfoUtils.parseScreenInfo(aty);
                 // **************判断是否是转动态了*******
                 int widht = 0;
                 // The layer's width is the screen width less an offset converted with px2dip,
                 // 1000 in record mode and 600 otherwise; only the second case also gets a top
                 // margin of 10.
                 if (mIsRecord)// 转动态界面
                 {
                     widht = PhoneInfoUtils.getWidth() - DensityUtil.px2dip(aty, 1000);

                 }
                 else
                 {
                     widht = PhoneInfoUtils.getWidth() - DensityUtil.px2dip(aty, 600);
                 }
                 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widht, RelativeLayout.LayoutParams.WRAP_CONTENT);
                 // ***********距离上面的距离********
                 if (!mIsRecord)
                 {
                     lp.topMargin = 10;
                 }
                 recordlayer.setLayoutParams(lp);

                 picSound.setVisibility(View.GONE);
                 recoreResultBtn.setVisibility(View.VISIBLE);
                 recoreResultBtn.setText(aty.getResources().getString(R.string.recording));
                 progressBar.setVisibility(View.VISIBLE);
                 mrecordLength.setVisibility(View.GONE);

                 // prepare must come after all the setters in initRecorder and before start.
                 recorder.prepare();
                 recorder.start();

                 TimerTask timerTask = new TimerTask() {

                     @Override
                     public void run()
                     {
                         second++;
                         Message message = new Message();
                         message.arg1 = 2;
                         message.arg2 = second;
                         mHandler.sendMessage(message);
                     }
                 };
                 timer = new Timer();
                 // Ticks once a second, starting one second after the start, so a recording
                 // shorter than a second leaves second at 0.
                 timer.schedule(timerTask, 1000, 1000);
        	}
        }
        catch (IllegalStateException e)
        {

            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    private void stopRecorder(boolean legal)
    {
        recordlayer.setVisibility(View.GONE);
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        recoreResultBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The code below runs once per recording because recorder is then set to null. A repeat
        // call, such as the ACTION_UP after the 90-second stop, only hides the views.
        if (recorder != null)
        {
            try
            {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example on a very short press; it is caught so that release still runs.
                recorder.stop();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            // second > 0 means at least one timer tick, which is roughly one second of recording.
            if (mOnCompleteListener != null && legal && second > 0)
            {
            	File[] files=SDPathDir.listFiles();
            	for (File file : files)
				{
            		if(file.getName().startsWith(recordFileName))
            		{
            			mOnCompleteListener.onRecordComplete(second,file);
            			return;
            		}
				}
            	
               // Reached only when no file with the prefix is left. The exception goes to the
               // caller, which for touch events is the catch in onTouch.
               throw new IllegalArgumentException("没有找到录制的音频文件:"+SDPathDir.getAbsolutePath()+File.separator+recordFileName);
            }

        }

    }

    /**
     * Releases the recorder and drops held references so the owner can call it when it is
     * destroyed. With recorder null, the polling loop also ends.
     */
    public void destory()
    {
        aty = null;
       
        recordBtn = null;
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        SDPathDir = null;
        mHandler = null;
        microphone = null;
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        mOnCompleteListener = null;
    }

    public void setOnCompleteListener(OnCompleteListener listener)
    {
        this.mOnCompleteListener = listener;
    }

    /**
     * Hit test in screen coordinates, with tolerance made by scaling the edges. A view at x
     * 100..300 and y 1000..1100 becomes 90..330 and 900..1210, so the margin grows with the view's
     * distance from the screen's top-left corner.
     */
    private boolean contains(float posX, float posY, View srcView)
    {
        int[] location = new int[2];
        srcView.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + srcView.getWidth(), location[1] + srcView.getHeight());
        rect.left = Math.round(rect.left * 0.9f);
        rect.top = Math.round(rect.top * 0.9f);
        rect.right = Math.round(rect.right * 1.1f);
        rect.bottom = Math.round(rect.bottom * 1.1f);

        return rect.contains((int) posX, (int) posY);
    }
}
