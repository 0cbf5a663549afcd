package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Timer;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {

    static int column_size = 2;
    public MonitorNetCtrl[] MonCtrl;
    public JWebEyeParm[] eachParm;
    int cnt_channel;
    JWebEyeParm parm;
    MyGridItemAdapter gia;
    GridView myGV;
    int cur_page = 0, cnt_channel_onepage = 0;
    public static ChannelPicker myChannelPicker;
    TextView myTV;
    String mDivisionText;

    private int channel_enable = 0;

    private Timer[ ] mTimer;
    private MyTimerTask[] mTask;

    private int single_channel = 0;
    public int image_width = 16, image_height = 9;

    private ScaleGestureDetector mScaleDetector;
    private android.view.GestureDetector myGestDetector;
    Display display;

    private int current_channel_number;
    private Bitmap l2oading;

    private boolean dZoom_useable;
    private boolean is_zoomed;
    private int dZoom_fling;

    private int maxDivIndex;
    private int curDivIndex;
    private VideoViewManager[] videoView;
    private FrameLayout[] hwVideoParentlayout;
    private TextView[] hwVideoChText;
    private TextView[] hwVideoSpace;
    private TextureView[] hwVideoView;
    private FrameLayout[] hwVideolayout;
    private ImageView[] hwVideoimageView;
    private int initHwActiveLayout_index;
    private int initHwVisibleLayout_index;
    private int hw_columnCount;
    private int hw_rowCount;
    private int hw_maxOnepageCount;
    private int hw_currOnepageCount;

    private boolean bIsFling;
    private int PTZmode;
    private boolean bUseHWDecode;
    private boolean swife_YN;
    private boolean bIsFlingChk;
    private int[] ratioCX;
    private int[] ratioCY;


    @SuppressLint("ClickableViewAccessibility")
    private void setupGridView() {
        if (bUseHWDecode) {
            if (cnt_channel > 16 && cnt_channel <= 36)
                cnt_channel_onepage = 16;
            else if (cnt_channel > 36)
                cnt_channel_onepage = 16;
            else
                cnt_channel_onepage = cnt_channel;
            hw_columnCount = 4;
            hw_rowCount = 4;
            hw_currOnepageCount = hw_columnCount * hw_rowCount;
            if (cnt_channel <= cnt_channel_onepage)
                maxDivIndex = 1;
            else
                maxDivIndex = cnt_channel / cnt_channel_onepage;
            initHwActiveLayout_index = 0;
            initHwVisibleLayout_index = 0;
            hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
            hwVideoChText = new TextView[hw_maxOnepageCount];
            hwVideoView = new TextureView[hw_maxOnepageCount];
            hwVideoSpace = new TextView[hw_maxOnepageCount];
            hwVideolayout = new FrameLayout[hw_maxOnepageCount];
            hwVideoimageView = new ImageView[hw_maxOnepageCount];
            videoView = new VideoViewManager[hw_maxOnepageCount];
            curDivIndex = 0;
        } else {
            if (cnt_channel == 36)
                cnt_channel_onepage = 12;
            else if (cnt_channel > 16 && cnt_channel <= 32)
                cnt_channel_onepage = 16;
            else if (cnt_channel > 36)
                cnt_channel_onepage = 16;
            else
                cnt_channel_onepage = cnt_channel;
            gia = new MyGridItemAdapter(getApplicationContext(), parm, cnt_channel_onepage, image_width, image_height, channel_enable);

            ratioCX = new int[cnt_channel_onepage];
            ratioCY = new int[cnt_channel_onepage];
            for (int i = 0; i < cnt_channel_onepage; i++) {
                ratioCX[i] = 16;
                ratioCY[i] = 9;
            }

            column_size = SharedPreference.getIntSharedPreference(myChannelPicker, "PICKER_DIVISION_SETTING", 1) + 1;
            if (cnt_channel < 2)
                column_size = 1;
            gia.setSize(column_size, display);
            myGV.setNumColumns(column_size);
            myGV.setAdapter(gia);

            myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (bIsFling) {
                        bIsFling = false;
                        return;
                    }
                    int ch = position + (cur_page) * cnt_channel_onepage;
                    int chnNum = ch + 1;
                    if (MonCtrl[position] != null) {
                        if (!MonCtrl[position].chkLogin && !MonCtrl[position].isConnected) {
                            Toast.makeText(getApplicationContext(), "CH " + String.valueOf(chnNum) + "  " + getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (MonCtrl[position] == null) {
                        Log.d("WebEye_ActChannelPicker", "MonCtrl null == single video " + "idx = " + position + " current_channel_number = " + current_channel_number);
                        startSingleChannel_Conn();
                        return;
                    }

                    startMonitorPage(chnNum);
                }
            });

            mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
            myGestDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {
                private static final int SWIPE_MIN_DISTANCE = 120;
                private static final int SWIPE_MAX_OFF_PATH = 250;
                private static final int SWIPE_THRESHOLD_VELOCITY = 200;

                @SuppressWarnings("deprecation")
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    Log.d("WebEye_ActChannelPicker", "onFling");
                    try {
                        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                            return false;
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // single channel view: move to the next enabled channel
                            if (single_channel == 1 && !is_zoomed && dZoom_useable) {
                                if (PTZmode == 3) {
                                    parm.channelNum++;
                                    if (parm.channelNum > cnt_channel) {
                                        parm.channelNum = 1;
                                    }
                                    audioOnCheck(true);
                                    micOnCheck(true);
                                    if (parm.win_dvr == 2) {
                                        int chSrch = parm.channelNum;
                                        while (true) {
                                            if (!ChannelEnable(chSrch)) {
                                                chSrch++;
                                                if (chSrch > cnt_channel) {
                                                    parm.channelNum--;
                                                    dZoom_fling = 20;
                                                    return false;
                                                }
                                                continue;
                                            }
                                            parm.channelNum = chSrch;
                                            break;
                                        }
                                    }
                                    int midx;
                                    if (cur_page > 0 && parm.channelNum == 1) {
                                        midx = 1;
                                        parm.channelNum = (cur_page) * cnt_channel_onepage + 1;
                                    } else if ((cur_page + 1) * cnt_channel_onepage < parm.channelNum) {
                                        midx = parm.channelNum - ((cur_page + 1) * cnt_channel_onepage);
                                        parm.channelNum = (cur_page) * cnt_channel_onepage + 1;
                                    } else
                                        midx = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);
                                    Log.d("WebEye_ActChannelPicker", " midx - " + midx);
                                    current_channel_number = parm.channelNum;
                                    mDivisionText = String.format("CH" + " %d", parm.channelNum);
                                    swife_YN = true;
                                    bIsFlingChk = false;
                                    displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                                    startSingleChannel(parm.channelNum);
                                    closeStreamMenu();
                                    dZoom_fling = 20;
                                }
                                return false;
                            }

                            // grid view: move to the next page of channels
                            if (single_channel == 1 || cnt_channel <= 16) {
                                return false;
                            }
                            bIsFling = true;
                            bIsFlingChk = true;
                            cur_page++;
                            if (cur_page >= cnt_channel / cnt_channel_onepage)
                                cur_page = 0;
                            for (int i = 0; i < cnt_channel_onepage; ++i) {
                                gia.myImage[i] = Bitmap.createBitmap(l2oading);
                            }
                            gia.notifyDataSetChanged();
                            startService();
                            String curMonserviceAlias = parm.alias + " " + getString(R.string.Channel_);
                            String curPageStr = " (" + (cur_page * cnt_channel_onepage + 1) + "-"
                                    + (cur_page * cnt_channel_onepage + cnt_channel_onepage) + ")";
                            myTV.setText(curMonserviceAlias + curPageStr);
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // single channel view: move to the previous enabled channel
                            if (single_channel == 1 && !is_zoomed && dZoom_useable) {
                                if (PTZmode == 3) {
                                    parm.channelNum--;
                                    if (parm.channelNum <= 0) {
                                        parm.channelNum = cnt_channel;
                                    }
                                    audioOnCheck(true);
                                    micOnCheck(true);
                                    if (parm.win_dvr == 2) {
                                        int chSrch = parm.channelNum;
                                        while (true) {
                                            if (!ChannelEnable(chSrch)) {
                                                chSrch--;
                                                if (chSrch <= 0) {
                                                    parm.channelNum++;
                                                    dZoom_fling = 20;
                                                    return false;
                                                }
                                                continue;
                                            }
                                            parm.channelNum = chSrch;
                                            break;
                                        }
                                    }

                                    int midx;

                                    if (cur_page == 0 && cnt_channel == parm.channelNum) {
                                        midx = cnt_channel_onepage;
                                        parm.channelNum = cnt_channel_onepage;
                                    } else if ((cur_page * cnt_channel_onepage + 1) > parm.channelNum) {
                                        midx = cnt_channel_onepage;
                                        parm.channelNum = cur_page * cnt_channel_onepage + cnt_channel_onepage;
                                    } else
                                        midx = cnt_channel_onepage - ((cur_page + 1) * cnt_channel_onepage - parm.channelNum);

                                    Log.d("WebEye_ActChannelPicker", " midx - " + midx);

                                    current_channel_number = parm.channelNum;
                                    mDivisionText = String.format("CH" + " %d", parm.channelNum);
                                    swife_YN = true;
                                    bIsFlingChk = false;
                                    displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
                                    startSingleChannel(parm.channelNum);
                                    Log.e("WebEye_ActChannelPicker", "PCW_V44 : onFling Left");
                                    closeStreamMenu();
                                    dZoom_fling = 20;
                                }
                                return false;
                            }

                            // grid view: move to the previous page of channels
                            if (single_channel == 1 || cnt_channel <= 16) {
                                return false;
                            }
                            bIsFling = true;
                            bIsFlingChk = true;
                            cur_page--;
                            if (cur_page < 0)
                                cur_page = cnt_channel / cnt_channel_onepage - 1;
                            for (int i = 0; i < cnt_channel_onepage; ++i) {
                                gia.myImage[i] = Bitmap.createBitmap(l2oading);
                            }
                            gia.notifyDataSetChanged();
                            startService();
                            String curMonserviceAlias = parm.alias + " " + getString(R.string.Channel_);
                            String curPageStr = " (" + (cur_page * cnt_channel_onepage + 1) + "-"
                                    + (cur_page * cnt_channel_onepage + cnt_channel_onepage) + ")";
                            myTV.setText(curMonserviceAlias + curPageStr);
                        }
                    } catch (Exception e) {
                        Log.e("WebEye_ActChannelPicker", e.toString());
                    }
                    return false;
                }
            });

            myGV.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mScaleDetector.onTouchEvent(event);
                    myGestDetector.onTouchEvent(event);
                    return false;
                }

            });

        }


        MonCtrl = new MonitorNetCtrl[cnt_channel_onepage];
        eachParm = new JWebEyeParm[cnt_channel];
        single_channel = 0;

        mTimer = new Timer[cnt_channel_onepage];
        mTask = new MyTimerTask[cnt_channel_onepage];

        for (int i = 0; i < cnt_channel; ++i) {
            eachParm[i] = new JWebEyeParm();
            eachParm[i].monNum = parm.monNum;
            eachParm[i].channelNum = i + 1;
            eachParm[i].alias = parm.alias;
            eachParm[i].username = parm.username;
            eachParm[i].password = parm.password;
            eachParm[i].port = parm.port;
            eachParm[i].address = parm.address;
            eachParm[i].win_dvr = parm.win_dvr;
            eachParm[i].serial = parm.serial;
            eachParm[i].magicNum = parm.magicNum;
            eachParm[i].frameRate = 1;
            eachParm[i].setEncType(3);
            eachParm[i].webeyeService = this;
            eachParm[i].bSSL = parm.bSSL;
            if (i < cnt_channel_onepage) {
                MonCtrl[i] = new MonitorNetCtrl(eachParm[i], this);
                MonCtrl[i].isChannelPicker = true;
                mTimer[i] = null;
                mTask[i] = null;
            }
        }
    }

}
