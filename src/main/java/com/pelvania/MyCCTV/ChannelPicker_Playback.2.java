package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class ChannelPicker_Playback extends Activity implements
        PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback {
    JWebEyeParm parm;
    int cnt_channel;

    private QuickAction menuDivision;
    private QuickAction menuRange;
    private QuickAction menuStream;
    int cnt_channel_onepage = 0;
    private int channel_enable = 0;
    private int channel_picker = 0;

    public static ChannelPicker_Playback myChannelPicker;
    boolean bReconnect = true;
    private int[] signalFlag = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    private int[] channelNumber = null;

    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC,
            0);
    private int sound_id = -1;

    private boolean bLandscape = false;

    private int channel_sequence;
    private static int nVideoout = 0;
    public long refresh_timer;
    public long textview_update_time;
    private int ori_cnt_channel;
    private int division;
    Rect src;
    Rect dst;

    private int[] ratioCX;
    private int[] ratioCY;
    private int[] prevImagewidth;
    private int[] prevImageheight;

    private int audio_check;

    private int mic_check;

    private String StreamStr;

    private int playTime;
    private short playTime_msec;
    int play_mode;
    private boolean applyStreamSelect;

    private long[] seek_compare_ch_lasttime;
    private PlaybackNetCtrl MonCtrl;
    private ContentObserver rotationObserver;

    private static class MyHandler extends Handler {
        private final WeakReference<ChannelPicker_Playback> mActivity;

        MyHandler(ChannelPicker_Playback activity) {
            mActivity = new WeakReference<ChannelPicker_Playback>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker_Playback activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private static class StreamHandler extends Handler {
        private final WeakReference<ChannelPicker_Playback> mActivity;

        StreamHandler(ChannelPicker_Playback activity) {
            mActivity = new WeakReference<ChannelPicker_Playback>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker_Playback activity = mActivity.get();
            if (activity != null) {
                activity.handleStreamMessage(msg);
            }
        }
    }

    private static class FailHandler extends Handler {
        private final WeakReference<ChannelPicker_Playback> mActivity;

        FailHandler(ChannelPicker_Playback activity) {
            mActivity = new WeakReference<ChannelPicker_Playback>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker_Playback activity = mActivity.get();
            if (activity != null) {
                activity.handleFailMessage(msg);
            }
        }
    }

    private Handler connectionfailhandler;
    private Handler streamHandle;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionfailhandler = new FailHandler(this);
        streamHandle = new StreamHandler(this);
        handler = new MyHandler(this);
        audio_check = 0;
        mic_check = 0;
        StreamStr = getString(R.string.loading);
        parm = new JWebEyeParm();
        parm.webeyeService = this;
        parm.monNum = 1;
        applyStreamSelect = false;
        parm.channelNum = 1;
        channel_sequence = 1;

        refresh_timer = System.currentTimeMillis();
        textview_update_time = System.currentTimeMillis();
        getContentResolver()
                .registerContentObserver(
                        android.provider.Settings.System
                                .getUriFor("accelerometer_rotation"), true,
                        rotationObserver);

        Intent intent = getIntent();

        ori_cnt_channel = Integer.parseInt(intent
                .getStringExtra("cnt_channel"));
        parm.alias = intent.getStringExtra("add_alias");
        parm.username = intent.getStringExtra("add_id");
        parm.password = intent.getStringExtra("add_pw");
        parm.port = Integer.parseInt(intent.getStringExtra("add_port"));

        parm.address = intent.getStringExtra("add_ip");
        parm.win_dvr = intent.getIntExtra("win_dvr", 0);
        parm.serial = intent.getStringExtra("add_serial");
        parm.magicNum = intent.getShortArrayExtra("add_magic");
        parm.cnt_channel = ori_cnt_channel;
        parm.bSSL = intent.getBooleanExtra("bssluse", false);

        channel_enable = intent.getIntExtra("channel_enable", 0);
        channel_picker = intent.getIntExtra("channel_picker", 1);

        bLandscape = intent.getBooleanExtra("bLandScape", false);

        if (channel_picker != 100) {
            parm.playbackstream1 = intent.getExtras().getParcelable(
                    "playbackStream1");
            parm.playbackstream2 = intent.getExtras().getParcelable(
                    "playbackStream2");
        } else {
            parm.playbackstream1 = new StreamInfo((byte) 1,
                    (byte) parm.getEncType(), 30,
                    (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7,
                    (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
            parm.playbackstream2 = new StreamInfo((byte) 1,
                    (byte) parm.getEncType(), 30,
                    (byte) 5, (byte) 7, (byte) 30, 0, (byte) 5, (byte) 7,
                    (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, "temp");
        }

        playTime = intent.getIntExtra("playTime", -1);
        playTime_msec = intent.getShortExtra("playTime_msec", (short) 0);

        parm.frameRate = 30;
        parm.channelNum = intent.getIntExtra("channelNum", 1);

        signalFlag = new int[128];
        cannotUseFlag = new int[128];
        disabledFlag = new int[128];
        for (int i = 0; i < 128; i++) {
            signalFlag[i] = 1;
            cannotUseFlag[i] = 0;
            disabledFlag[i] = 0;
        }
        channelNumber = new int[128];
        if (0 == Controller.current_channel_count) {
            Controller.current_channel_count = cnt_channel;
            SetChannelNumbers(1, Controller.current_channel_count);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myChannelPicker = this;
        setContentView(R.layout.channel_picker_playback);
        initializeRangeMenu();
        InitializeStreamMenu();

        changeSeekRange(7, false);

        cnt_channel = ori_cnt_channel;
        setLayout(3);

        if (cnt_channel == 1) {
            division = 1;
            if (channel_picker == 100) {
                play_mode = 34;
            }
            setLayout(30);

            bReconnect = true;
            if (MonCtrl != null)
                DisconnectAll();
            src = null;
            dst = null;
        } else {

            if (channel_picker == 100) {
                play_mode = 41;
            } else {
                play_mode = 42;
            }
            setLayout(40);

        }

        if (sound_id == -1) {
            Thread thread_sound = (new Thread(new Runnable() {
                @Override
                public void run() {
                    sound_id = pool.load(ChannelPicker_Playback.this,
                            R.raw.sound_camera, 1);

                }
            }));
            thread_sound.start();
        }

        if (nVideoout == 1) {
            ratioCX = new int[cnt_channel_onepage];
            ratioCY = new int[cnt_channel_onepage];
            prevImagewidth = new int[cnt_channel_onepage];
            prevImageheight = new int[cnt_channel_onepage];

            for (int i = 0; i < cnt_channel_onepage; i++) {
                ratioCX[i] = 16;
                ratioCY[i] = 9;
                prevImagewidth[i] = 0;
                prevImageheight[i] = 0;
            }

        }
        seek_compare_ch_lasttime = new long[cnt_channel_onepage];

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        if (menuDivision != null) {
            if (menuDivision.IsShow())
                menuDivision.close();
        }

        if (menuRange != null) {
            if (menuRange.IsShow())
                menuRange.close();
        }

        if (menuStream != null) {
            if (menuStream.IsShow())
                menuStream.close();
        }

        return true;
    }

}
