package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Switch;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Queue;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {
    JWebEyeParm parm;
    int cnt_channel;
    static int column_size = 2;
    MyGridItemAdapter gia;
    private QuickAction menuDivision;
    GridView myGV;
    int cnt_channel_onepage = 0;


    private int maxDivIndex;

    private int[] signalFlag = null;        // 0:no signal 1:video detected
    private int[] cannotUseFlag = null;     // 0:usable 1:unusable
    private int[] disabledFlag = null;

    JWespWebEyeConfigControl configControl = null;
    ArrayList<Switch> switchArray = new ArrayList<Switch>();

    private int relayCount;
    private long relayFlag;
    private byte relayNumber;
    private byte relayAction;
    private byte relayUINumber;
    private byte relayUIAction;
    private boolean skipSwitchEvent;

    private float mScaleFactor;
    private float mPrevScaleFactor;

    private EventMonitorThread eventMonitorThread;
    private Button btnRelay;
    private Queue relayCmdQueue;
    private QuickAction.OnActionItemClickListener menuDivision_Clicked;

    @Override
    public void onCPmode() {
    }

    @Override
    public void loginOK(int ret) {
    }

    @Override
    public void onServiceStop(JWebEyeParm parm) {
    }

    private void Initialize4DivisionMenu() {
        for (int i = 0; i < maxDivIndex; i++) {
            ActionItem nextItem;

            String divText = String.format("( CH %d ~ CH %d )", (cnt_channel_onepage * i) + 1,
                    (cnt_channel_onepage * i) + cnt_channel_onepage);
            nextItem = new ActionItem(i + 1, divText, null);

            if (menuDivision == null) {
                menuDivision = new QuickAction(this, 1);
            }

            menuDivision.addActionItem(nextItem);
        }

        //setup the action item click listener
        menuDivision.setOnActionItemClickListener(menuDivision_Clicked);
    }

    private boolean isChannelInRange(int ch) {
        return ch >= 1
                && (signalFlag == null || ch <= signalFlag.length)
                && (cannotUseFlag == null || ch <= cannotUseFlag.length);
    }

    private static class VideoViewManager implements TextureView.SurfaceTextureListener {
        private final String LTAG;
        private int mChannel;
        private TextureView mTextureView;
        private SurfaceTextureCallback mCallback;
        private SurfaceTexture mSavedSurfaceTexture;

        public VideoViewManager(TextureView tex, int channel, SurfaceTextureCallback callback) {
            LTAG = "WebEye_ActChannelPicker" + channel;
            Log.d(LTAG, "VideoViewManager: view=" + tex);
            mChannel = channel;
            mCallback = callback;
            recreateView(tex);
        }

        public void setChannel(int channel) {
            mChannel = channel;
        }

        public void recreateView(TextureView tex) {
            Log.d(LTAG, "recreateView: " + tex);
            mTextureView = tex;
            mTextureView.setSurfaceTextureListener(this);
            if (mSavedSurfaceTexture != null) {
                Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
                tex.setSurfaceTexture(mSavedSurfaceTexture);
            }
        }

        public void stop() {
            Log.d(LTAG, "stopPlayback");
            mSavedSurfaceTexture = null;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
            if (mSavedSurfaceTexture == null) {
                mSavedSurfaceTexture = st;
                mCallback.onSurfaceAvailable(new Surface(st), mChannel);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + surface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(LTAG, "onSurfaceTextureDestroyed st=" + surface);
            mSavedSurfaceTexture = null;
            return mSavedSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        public interface SurfaceTextureCallback {
            public void onSurfaceAvailable(Surface surface, int channel);
        }
    }



    private static class FailHandler extends Handler {
        private final WeakReference<ChannelPicker> mActivity;

        FailHandler(ChannelPicker activity) {
            mActivity = new WeakReference<ChannelPicker>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker activity = mActivity.get();
            if (activity != null) {
                activity.handleFailMessage(msg);
            }
        }
    }

    private static class PTZHandler extends Handler {
        private final WeakReference<ChannelPicker> mActivity;

        PTZHandler(ChannelPicker activity) {
            mActivity = new WeakReference<ChannelPicker>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZMessage(msg);
            }
        }
    }

    private static class PTZStartHandler extends Handler {
        private final WeakReference<ChannelPicker> mActivity;

        PTZStartHandler(ChannelPicker activity) {
            mActivity = new WeakReference<ChannelPicker>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZStartMessage(msg);
            }
        }
    }

    private static class PTZStopHandler extends Handler {
        private final WeakReference<ChannelPicker> mActivity;

        PTZStopHandler(ChannelPicker activity) {
            mActivity = new WeakReference<ChannelPicker>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker activity = mActivity.get();
            if (activity != null) {
                activity.handlePTZStopMessage(msg);
            }
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ChannelPicker> mActivity;

        MyHandler(ChannelPicker activity) {
            mActivity = new WeakReference<ChannelPicker>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private static class StreamHandler extends Handler {
        private final WeakReference<ChannelPicker> mActivity;

        StreamHandler(ChannelPicker activity) {
            mActivity = new WeakReference<ChannelPicker>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelPicker activity = mActivity.get();
            if (activity != null) {
                activity.handleStreamMessage(msg);
            }
        }
    }

    public class PTZCmdParm {
        public byte relayNumber;
        public byte relayAction;

        public PTZCmdParm(byte relayNumber, byte relayAction) {
            this.relayNumber = relayNumber;
            this.relayAction = relayAction;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private int nScaleMethod = 0;
        private boolean bScaleStart = false;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScaleStart = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!bScaleStart) return true;

            mScaleFactor *= detector.getScaleFactor();
            // don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

            // Check Scaling Method to Increase or Deacrease Cloumn size
            if (mPrevScaleFactor > mScaleFactor) {
                nScaleMethod = 1;           // Increase Column
            } else {
                nScaleMethod = 2;           // Decrease Column
            }

            mPrevScaleFactor = mScaleFactor;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (bScaleStart == false) return;


            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


            if (nScaleMethod == 1) {
                if (column_size < 4) {
                    column_size++;
                }
            } else if (nScaleMethod == 2) {
                if (column_size > 1) {
                    column_size--;
                }
            }

            gia.setSize(column_size, display);
            gia.notifyDataSetChanged();
            myGV.setNumColumns(column_size);

            bScaleStart = false;
        }
    }

    class EventMonitorThread extends Thread {
        private boolean bTerminate = false;

        public EventMonitorThread() {
        }

        public void StopThread() {
            this.bTerminate = true;
        }

        @Override
        public void run() {

            super.run();

            int i = 0;

            long tt = 0;

            while (!this.bTerminate) {

                if (configControl != null) {
                    JWespWebEyeConfigControl.StatusInfo status = null;

                    synchronized (configControl) {

                        try {

                            // QUEUE CHECK ++
                            if (relayCmdQueue != null && relayCmdQueue.peek() != null) {
                                PTZCmdParm p = (PTZCmdParm) relayCmdQueue.poll();
                                Log.e("WebEye_ActChannelPicker", "setEventRelayOutput [" + p.relayNumber + "," + p.relayAction + "]");
                                if (!configControl.setEventRelayOutput(p.relayNumber, p.relayAction)) {

                                    relayUINumber = p.relayNumber;
                                    relayUIAction = p.relayAction;

                                    runOnUiThread(new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < switchArray.size(); i++) {
                                                Switch sw = switchArray.get(i);
                                                if (sw != null && sw.getId() == relayUINumber) {
                                                    skipSwitchEvent = true;
                                                    if (relayUIAction == 0) {       //OFF
                                                        sw.setChecked(true);
                                                    } else {                        //ON
                                                        sw.setChecked(false);
                                                    }
                                                }
                                            }
                                        }
                                    }));
                                }
                            }
                            // QUEUE CHECK --

                            if (tt == 0) {
                                tt = System.currentTimeMillis();
                            }

                            if ((System.currentTimeMillis() - tt) >= 1000) {
                                status = configControl.getEventInfo();
                                tt = System.currentTimeMillis();
                            }

                            if (status == null) {
                                Utility.try2SleepMilliSec(10);
                                continue;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        for (i = 0; i < status.eventCount; i++) {
                            JWespWebEyeConfigControl.EventInfo e = status.eventInfo.get(i);

                            if (0x01 == e.category) {
                                int ch = (int) (e.code & 0xff);
                                if (!isChannelInRange(ch)) {
                                    continue;
                                }
                                // video loss
                                if (0x3000 == (e.code & 0xff00)) {
                                    signalFlag[ch - 1] = 0;
                                    Log.v("WebEye_ActChannelPicker", "[EVENT]NO SIGNAL " + ch);
                                } else if (0x3200 == (e.code & 0xff00)) {
                                    signalFlag[ch - 1] = 1;
                                    Log.v("WebEye_ActChannelPicker", "[EVENT]VIDEO DETECTED " + ch);
                                } else if (0x6400 == (e.code & 0xff00)) {
                                    signalFlag[ch - 1] = 0;
                                    Log.v("WebEye_ActChannelPicker", "[EVENT]NO SIGNAL CONTINUE " + ch);
                                } else if (0x3400 == (e.code & 0xff00)) {
                                    cannotUseFlag[ch - 1] = 1;
                                    Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]UNUSABLE " + ch);
                                } else if (0x3500 == (e.code & 0xff00)) {
                                    cannotUseFlag[ch - 1] = 0;
                                    Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]USABLE " + ch);
                                } else if (0x7300 == (e.code & 0xff00)) {
                                    Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED ON " + ch);
                                } else if (0x7400 == (e.code & 0xff00)) {
                                    Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED OFF " + ch);
                                }
                            }
                        }

                        Utility.try2SleepMilliSec(10);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }    // while
        }
    }

    class ConfigThread extends Thread {


        public ConfigThread() {
        }

        private int getStringLength(byte[] str, int strlen) {
            int n = 0;

            for (n = 0; n < strlen; n++) {
                if (str[n] == 0) return n;
            }

            return 0;
        }


        private void getChannelEnableStatus(long[] channelEnable) {
            int chBuffer;

            for (int ch = 0; ch < cnt_channel; ch++) {
                if (ch < 32)
                    chBuffer = (int) (channelEnable[0] & (1 << ch));
                else if (ch >= 32 && ch < 64)
                    chBuffer = (int) (channelEnable[1] & (1 << (ch - 32)));
                else if (ch >= 64 && ch < 96)
                    chBuffer = (int) (channelEnable[2] & (1 << (ch - 64)));
                else
                    chBuffer = (int) (channelEnable[3] & (1 << (ch - 96)));

                if (chBuffer != 0) {                       // 1:use
                    disabledFlag[ch] = 0;
                } else {                                    // 0:not use
                    disabledFlag[ch] = 1;
                }
            }
        }

        private void getRelayStatus() {

            JWespWebEyeConfigControl.StatusInfo status;
            JWespWebEyeConfigControl.EventInfo e;

            status = configControl.getEventCurrentStatus();

            if (status != null) {

                for (int i = 0; i < status.eventCount; i++) {
                    e = status.eventInfo.get(i);


                    if (0x04 == e.category) {
                        int rn = (int) (e.code & 0xff);
                        // relay output on
                        if (0x1400 == (e.code & 0xff00)) {
                            relayFlag |= (1 << (rn - 1));
                            Log.v("WebEye_ActChannelPicker", "configControl RELAY ON[" + (e.code & 0xff) + "]");
                        }
                        // relay output off
                        else if (0x1500 == (e.code & 0xff00)) {
                            relayFlag |= ((0) << (rn - 1));
                            Log.v("WebEye_ActChannelPicker", "configControl RELAY OFF[" + (e.code & 0xff) + "]");
                        }
                    } else if (0x01 == e.category) {
                        int ch = (int) (e.code & 0xff);
                        if (!isChannelInRange(ch)) {
                            continue;
                        }
                        // video loss
                        if (0x3000 == (e.code & 0xff00)) {
                            signalFlag[ch - 1] = 0;
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]NO SIGNAL " + ch);
                        } else if (0x3200 == (e.code & 0xff00)) {
                            signalFlag[ch - 1] = 1;
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]VIDEO DETECTED " + ch);
                        } else if (0x6400 == (e.code & 0xff00)) {
                            signalFlag[ch - 1] = 0;
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]NO SIGNAL CONTINUE " + ch);
                        } else if (0x3400 == (e.code & 0xff00)) {
                            cannotUseFlag[ch - 1] = 1;
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]UNUSABLE " + ch);
                        } else if (0x3500 == (e.code & 0xff00)) {
                            cannotUseFlag[ch - 1] = 0;
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]USABLE " + ch);
                        } else if (0x7300 == (e.code & 0xff00)) {
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED ON " + ch);
                        } else if (0x7400 == (e.code & 0xff00)) {
                            Log.v("WebEye_ActChannelPicker", "[EVENT STATUS]FLAME DETECTED OFF " + ch);
                        }
                    }
                }

                if (eventMonitorThread == null) {
                    eventMonitorThread = new EventMonitorThread();
                    eventMonitorThread.start();
                }
            } else {
                Log.e("WebEye_ActChannelPicker", "configControl getEventCurrentStatus fail!!!");
            }
        }

        @Override
        public void run() {

            super.run();

            try {
                // login[S]
                if (configControl == null) {
                    configControl = new JWespWebEyeConfigControl(parm.username, parm.password, parm.address, parm.port, parm.bSSL);

                    if (configControl.loginevent(parm.win_dvr, parm.serial)) {
                        // get event relay count[S]
                        JWespWebEyeConfigControl.EventSystemInfo eventsysinfo = null;

                        if (configControl == null && configControl.getEventSystemInfo() == null) {
                            eventsysinfo = null;
                        } else {
                            eventsysinfo = configControl.getEventSystemInfo();
                        }

                        if (eventsysinfo != null) {
                            relayCount = eventsysinfo.relayCount;
                            getChannelEnableStatus(eventsysinfo.channelEnable);
                            getRelayStatus();
                            Log.v("WebEye_ActChannelPicker", "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
                        } else {
                            Log.e("WebEye_ActChannelPicker", "configControl getEventSystemInfo fail RETRY!!!");
                            Utility.try2SleepMilliSec(500);

                            JWespWebEyeConfigControl.EventSystemInfo eventsysinfo2 = null;

                            if (configControl != null) {
                                eventsysinfo2 = configControl.getEventSystemInfo();
                            }

                            if (eventsysinfo2 != null) {
                                relayCount = eventsysinfo2.relayCount;
                                getChannelEnableStatus(eventsysinfo2.channelEnable);
                                getRelayStatus();
                                Log.v("WebEye_ActChannelPicker", "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
                            } else {
                                Log.e("WebEye_ActChannelPicker", "configControl getEventSystemInfo fail again!!");
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnRelay.setText(getString(R.string.Relay));
                                btnRelay.setEnabled(true);
                            }
                        });
                    } else {
                        Log.e("WebEye_ActChannelPicker", "configControl login fail!!");
                    }
                }
                // login[E]
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("WebEye_ActChannelPicker", "configControl null!!");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
