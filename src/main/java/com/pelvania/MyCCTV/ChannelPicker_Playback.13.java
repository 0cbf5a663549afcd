package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback {
    static int column_size = 2;
    private PlaybackNetCtrl MonCtrl;
    int cnt_channel, cnt_channel_onepage= 0;
    MyGridItemAdapter gia;
    GridView myGV;

    int hw_columnCount, hw_rowCount;

    private QuickAction menuDivision;

    ChannelPicker_Playback mypoint = this;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    private boolean bLandscape = false;
    Display display;
    private float mScaleFactor ;
    private float mPrevScaleFactor ;
    private LinearLayout singleBottomBar;
    private LinearLayout singleTailBar;
    private LinearLayout singleTitleBar;
    private boolean bOsd;
    private Handler handler;
    private VideoViewManager[] videoView; // 각 화면별 Manager
    private TextView[] hwVideoChText;
    private TextView[] hwVideoSpace;
    private TextureView[] hwVideoView;
    private LinearLayout hwParent; // 채널 화면들을 담는 Parent

    private boolean bvideoDraw[] ;

    // for DividedScreen
    private int maxDivIndex;
    private int curDivIndex;
    private int hw_currOnepageCount ;
    private int hw_maxOnepageCount;

    private boolean bReceiveErr;
    private QuickAction.OnActionItemClickListener menuDivision_Clicked;
    VideoViewManager.SurfaceTextureCallback surfaceCB;

    private void Initialize4DivisionMenu() {
        for (int i = 0; i < maxDivIndex; i++) {
            String quickMenuText = String.format("( CH %d ~ CH %d )", (i * cnt_channel_onepage) + 1, (cnt_channel_onepage * i) + cnt_channel_onepage);
            ActionItem actionItem = new ActionItem(i + 1, quickMenuText, null);
            if (menuDivision == null)
                menuDivision  = new QuickAction(this, 1);
            menuDivision.addActionItem(actionItem);
        }
        menuDivision.setOnActionItemClickListener(menuDivision_Clicked);
    }

    private void closeDivisionMenu() {
        if (menuDivision == null)
            return;

        if ( menuDivision.IsShow() ) {
            menuDivision.close();
        }
    }

    private void changeTextureViewSize(int sel) {
        try {
            final Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            final int n_opt = 16;

            // 가로 16, 세로 9 비율
            if ( sel == 1 ) {
                int width = ((TextureView)findViewById(R.id.video1)).getWidth();

                int height = (width / n_opt) * 9;
                for ( int i=0; i<hw_maxOnepageCount; i++) {
                    if ( hwVideoSpace[i] != null )
                        hwVideoSpace[i].setHeight(0);
                }
                hwParent.getLayoutParams().height = height * hw_rowCount;

                singleTailBar.setVisibility(View.VISIBLE);
                singleTitleBar.setVisibility(View.VISIBLE);
                singleBottomBar.setVisibility(View.VISIBLE);
            } else {
                for ( int i=0; i<hw_maxOnepageCount; i++) {
                    if ( hwVideoSpace[i] != null )
                        hwVideoSpace[i].setHeight(0);
                }
                hwParent.getLayoutParams().height = display.getHeight() - frame.top;

                singleTailBar.setVisibility(View.GONE);
                singleTitleBar.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                if ( bLandscape == false ) {
                    bLandscape = true;
                }
            }

            if (Utility.this_pkname.equals("WG_KPS")) {
                for (int i = 0; i < hw_maxOnepageCount; i++) {
                    bvideoDraw[i] = true;
                    if (cannotUseFlag[curDivIndex * hw_maxOnepageCount + (i + 1) - 1] == 1 && disabledFlag[curDivIndex * hw_maxOnepageCount + (i + 1) - 1] == 1) {
                        Message message = Message.obtain(handler, R.id.DRAW_CLEAR, (curDivIndex * hw_maxOnepageCount) + (i + 1), 2);
                        handler.sendMessage(message);
                    } else if (cannotUseFlag[curDivIndex * hw_maxOnepageCount + (i + 1) - 1] == 0 && disabledFlag[curDivIndex * hw_maxOnepageCount + (i + 1) - 1] == 1) {
                        Message message = Message.obtain(handler, R.id.DRAW_CLEAR, (curDivIndex * hw_maxOnepageCount) + (i + 1), 3);
                        handler.sendMessage(message);
                    } else if (cannotUseFlag[curDivIndex * hw_maxOnepageCount + (i + 1) - 1] == 1 && disabledFlag[curDivIndex * hw_maxOnepageCount + (i + 1) - 1] == 0) {
                        Message message = Message.obtain(handler, R.id.DRAW_CLEAR, (curDivIndex * hw_maxOnepageCount) + (i + 1), 2);
                        handler.sendMessage(message);
                    }
                }
            }
            clearChannelText();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDivChangeMsg() {
        if ( MonCtrl != null ) {
            MonCtrl.stopService();
            if (MonCtrl.chkLogin == false) {
                DisconnectAll();
                stopService();
            }
        }
        Message message = Message.obtain(handler, R.id.DIV_CHANGE_REQ, 0, 0);
        handler.sendMessageDelayed(message, 200);
    }

    public void processLeftSwipe() {
        if ( maxDivIndex == 1 )
            return;
        bReceiveErr = false;
        curDivIndex++;
        if ( curDivIndex == maxDivIndex )
            curDivIndex = 0;
        sendDivChangeMsg();
        closeStreamMenu();
        closeDivisionMenu();
    }


    public void processRightSwipe() {
        if ( maxDivIndex == 1)
            return;
        bReceiveErr = false;
        curDivIndex--;
        if ( curDivIndex < 0 )
            curDivIndex = maxDivIndex - 1;
        sendDivChangeMsg();
        closeStreamMenu();
        closeDivisionMenu();
    }

    public void textureViewSelected(int position) {
        startMonitorPage(curDivIndex * hw_currOnepageCount + position);
    }

    private void setupTextureView() {
        try {
            if (cnt_channel <= 0)
                return;

            for (int i = 0; i < hw_maxOnepageCount; i++) {
                videoView[i] = new VideoViewManager(hwVideoView[i], (curDivIndex * hw_maxOnepageCount) + (i + 1), (surfaceCB));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void clearChannelText(){
        try {
            for (int i = 0; i < hw_maxOnepageCount; i++) {
                if ( bLandscape ) {
                    if ( hw_columnCount == 2 ) {
                        hwVideoChText[i].setTextSize(14);
                    } else if ( hw_columnCount == 3 ) {
                        hwVideoChText[i].setTextSize(12);
                    } else {
                        hwVideoChText[i].setTextSize(10);
                    }
                } else {
                    if (hw_columnCount == 2) {
                        hwVideoChText[i].setTextSize(12);
                    } else if (hw_columnCount == 3) {
                        hwVideoChText[i].setTextSize(9);
                    } else {
                        hwVideoChText[i].setTextSize(7);
                    }
                }

                if ( cnt_channel_onepage < hw_maxOnepageCount ) {
                    if ( (i+1) <= cnt_channel_onepage )
                        hwVideoChText[i].setText(getString(R.string.loading));
                    else
                        hwVideoChText[i].setText("");
                }else{
                    if ( (i+1) <= hw_currOnepageCount )
                        hwVideoChText[i].setText(getString(R.string.loading));
                    else
                        hwVideoChText[i].setText("");
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // cur_channel:  전체 채널 번호
    private void FillChannelText(int cur_channel, int chk_vlost) {
        try {
            if ( cur_channel <= 0 )
                return;

            String userchTitle = "";
            int n_ch = cur_channel - 1;

            int n_ch_onepage = cur_channel - (curDivIndex * hw_currOnepageCount);

            // 현재 페이지 내 채널 번호를 채널 텍스트 배열의 위치로 변환
            int n = n_ch_onepage;
            if ( hw_columnCount == 2) {
                if (n_ch_onepage == 1 || n_ch_onepage == 2)
                    n = n_ch_onepage - 1;
                else if (n_ch_onepage == 3 || n_ch_onepage == 4)
                    n = n_ch_onepage + 1;
            } else if ( hw_columnCount == 3 ) {
                if (n_ch_onepage == 1 || n_ch_onepage == 2 || n_ch_onepage == 3)
                    n = n_ch_onepage - 1;
                else if (n_ch_onepage == 4 || n_ch_onepage == 5 || n_ch_onepage == 6)
                    n = n_ch_onepage + 0;
                else if (n_ch_onepage == 7 || n_ch_onepage == 8 || n_ch_onepage == 9)
                    n = n_ch_onepage + 1;
            } else if ( hw_columnCount == 4 ) {
                n = n_ch_onepage - 1;
            }
            if ( n < 0 )
                return;
            if (hwVideoChText == null || n >= hwVideoChText.length)
                return;
            if (hwVideoChText == null || hwVideoChText[n] == null)
                return;
            TextView textMsg = hwVideoChText[n];

            if ( textMsg == null)
                return;

            if ( n_ch >= 0 ) {
                if ( Utility.aryChname[n_ch] != null && Utility.aryChname.length >= n_ch )
                    userchTitle = Utility.aryChname[n_ch].toString();
                else
                    userchTitle = mypoint.getString(R.string.Channel_) + cur_channel;
                if ( userchTitle.equals("") )
                    userchTitle = mypoint.getString(R.string.Channel_) + cur_channel;
            }

            if (Utility.this_pkname.equals("WG_KPS")) {
                hwdecodeNovideo(cur_channel, chk_vlost);
                textMsg.setText(userchTitle);
            } else {
                if (chk_vlost == 1) {
                    textMsg.setText(userchTitle + " / " + getString(R.string.NoVideo));
                } else if (chk_vlost == 2) {
                    textMsg.setText(userchTitle + " / " + getString(R.string.CannotUse));
                } else if (chk_vlost == 3) {
                    textMsg.setText(userchTitle + " / " + getString(R.string.settings_disabled));
                } else {
                    textMsg.setText(userchTitle);
                }
            }

            if ( !this.bOsd ) {
                textMsg.setText("");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginOK(int error) {
    }
    @Override
    public void onCPmode() {
    }

    public void onServiceStop(JWebEyeParm jParm) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPlaybackLog(ArrayList<LogItem> logList, int i) {
    }


    @Override
    public void ptzSensorStatus(boolean[] arrSensor, short[] arrAlarmOut) {
    }

    @Override
    public void ptzDisconnect(int ch) {
    }

    private static class VideoViewManager implements TextureView.SurfaceTextureListener{

        public interface SurfaceTextureCallback {
            void onSurfaceAvailable(Surface surface, int channel);
        }

        private SurfaceTextureCallback mCallback;

        private final String LTAG; // 각 VideoViewManager인스턴스의 TAG을 별도로 작성하여 로그의 구분을 위한 처리
        private TextureView mTextureView;
        private int mChannel;
        private SurfaceTexture mSavedSurfaceTexture;

        public VideoViewManager(TextureView textureView, int channel, SurfaceTextureCallback callback) {
            LTAG = "WebEye_ActChannelPicker_PB" + channel;
            Log.d(LTAG, "VideoViewManager: view=" + textureView);

            mChannel = channel;
            mCallback = callback;

            recreateView(textureView);
        }

        public void setChannel(int channel) {
            mChannel = channel;
        }

        public void recreateView(TextureView textureView) {
            Log.d(LTAG, "recreateView: " + textureView);

            mTextureView = textureView;

            mTextureView.setSurfaceTextureListener(this);

            // 저장된 SurfaceTexture가 있으면 다시 연결
            if (mSavedSurfaceTexture != null) {
                Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
                textureView.setSurfaceTexture(mSavedSurfaceTexture);
            }

        }

        public void stop() {
            Log.d(LTAG, "stopPlayback");

            mSavedSurfaceTexture = null;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + surface);

            // 처음 또는 recreate된 이후에 이 콜백이 호출되었을 때
            if (mSavedSurfaceTexture == null) {
                mSavedSurfaceTexture = surface;
                mCallback.onSurfaceAvailable(new Surface(surface), mChannel);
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
    }

    public class MySurfaceTexture extends SurfaceTexture {

        public MySurfaceTexture(int texName) {
            super(texName);
            init();
        }

        private void init() {
            super.detachFromGLContext();

        }

    }


    private static class MyHandler extends Handler {
        private final WeakReference<ChannelPicker_Playback> mActivity;

        MyHandler(ChannelPicker_Playback activity) {
            mActivity = new WeakReference<ChannelPicker_Playback>(activity);
        }

        @Override
        public void handleMessage(Message msg)  {
            ChannelPicker_Playback activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private int nScaleMethod = 0;private boolean bScaleStart = false;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScaleStart = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if ( !bScaleStart ) return true;
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));
            if ( mPrevScaleFactor > mScaleFactor ) {nScaleMethod = 1;}
            else {nScaleMethod = 2;}
            mPrevScaleFactor = mScaleFactor;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if ( !bScaleStart ) return;
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if(nScaleMethod ==1){
                if ( column_size < 4 )
                    column_size++;
            }else if(nScaleMethod ==2){
                if ( column_size > 1 )
                    column_size--;
            }
            gia.setSize(column_size,display);
            gia.notifyDataSetChanged();
            myGV.setNumColumns(column_size);
            bScaleStart = false;
        }
    }

    private static class StreamHandler extends Handler {
        private final WeakReference<ChannelPicker_Playback> mActivity;

        StreamHandler(ChannelPicker_Playback activity) {
            mActivity = new WeakReference<ChannelPicker_Playback>(activity);
        }

        @Override
        public void handleMessage(Message msg)  {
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
        public void handleMessage(Message msg)  {
            ChannelPicker_Playback activity = mActivity.get();
            if (activity != null) {
                activity.handleFailMessage(msg);
            }
        }
    }

    private void handlePTZMessage(Message msg) {
    }

}
