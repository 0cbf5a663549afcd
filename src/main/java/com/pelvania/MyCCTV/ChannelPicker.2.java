package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Live view activity.
 */
public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback{
    private Context context;

    //#####################################
    // variable
    //#####################################
    /** landscape mode **/
    private boolean bLandscape = false;

    public JWebEyeParm[] eachParm;

    private QuickAction menuAux,menuPreset;
    private MonitorNetCtrl monitorService = null;
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;
    private float startX = -1.0f;
    private float startY = -1.0f;

    Display display;

    private int channel_sequence=0;
    private int service_stop_checker = -1;

    private int current_channel_number = 1;

    public long refresh_timer = 0;
    public long textview_update_time = 0;


    /** relay control **/
    TableLayout tableRelayControl=null;
    boolean isRelayMenuShow = false;


    private boolean bDraw = true;

    Rect src,dst,rcVideo;

    /** relay state **/
    private int relayCount = 0;
    private long relayFlag=0;
    private byte relayNumber = 0,relayAction = 0, relayUINumber = 0,relayUIAction = 0;
    private boolean skipSwitchEvent = false;

    private int statusBarHeight = 0;

    private float mScaleFactor = 50.0f;
    private float mPrevScaleFactor = 50.0f;

    private EventMonitorThread eventMonitorThread = null;

    private Point ptTouch = null;
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private int dZoom_mode = 10;
    private int dZoom_fling = 20;
    private boolean dZoom_Novideo = false;

    private LinearLayout tableJoystick = null;
    private RelativeLayout layout_joystick = null;
    private TableRow ptzrow1 = null,ptzrow2 = null, ptzrow3 = null;
    private TableLayout ptztable = null;

    private TableRow ptzTrow1_pantilt = null,ptzTrow2_pantilt = null, ptzTrow3_pantilt = null;
    private TableLayout ptzTlayoutPantilt = null;


    private ImageButton btnLEFT = null;
    private ImageButton btnUP = null;
    private ImageButton btnRIGHT = null;
    private ImageButton btnDOWN = null;
    private ImageButton btnUPLEFT = null;
    private ImageButton btnUPRIGHT = null;
    private ImageButton btnDOWNLEFT = null;
    private ImageButton btnDOWNRIGHT = null;
    private Button btnPtz1 = null;
    private Button btnPtz2 = null;
    private Button btnPtz3 = null;
    private Button btnPtz4 = null;
    private Button btnPtzZF = null;
    private Button btnPtzPopup = null;
    private Button btnPtzPopup1 = null;
    private Button btnPtzPopup2 = null;
    private Button btnPtzPRESET = null;
    private Button btnPtzAUX = null;
    private Button btnPtzCLOSE = null;

    private int ptzAlias = 0;

    int ptz_buffer=10;
    final int ptz_baseValue = 64;

    private int auxselectid=0,presetselectid=0;
    private boolean startCmd=false;

    private long ptzAngleInterval_prev = 0;
    private boolean bRotationClick = false;

    private boolean bPTZCmdLeft = false, bPTZCmdUp = false,bPTZCmdRight = false,bPTZCmdDown = false;
    private boolean bPTZCmdUpleft = false, bPTZCmdUpright = false,bPTZCmdDownleft = false,bPTZCmdDownright = false;
    private boolean bPTZCmdTele = false,bPTZCmdWide = false,bPTZCmdNear = false,bPTZCmdFar = false;


    Context pickerContext = this;

    private LinearLayout singleBottomBar = null;
    private LinearLayout singleHeaderBar = null;
    private LinearLayout singleTailBar = null;
    private LinearLayout gridLayout = null;


    // special PTZ controls
    private LinearLayout specialPtzlayout = null;
    private LinearLayout single_bottom_special_layer_top = null;
    private LinearLayout single_bottom_special_layer_bottom = null;

    private TextView specialView1 = null;
    private TextView specialView2 = null;
    private TextView specialView3 = null;
    private TextView specialView4 = null;
    private EditText specialedit1 = null;
    private EditText specialedit2 = null;
    private Button btnSpecialSet = null;

    private boolean bResume = false;
    private boolean bResumePtz = false;
    private int maxDivIndex = 0;
    private int curDivIndex = 0;
    private ImageButton btn1 = null;
    private ImageButton btn2 = null;
    private ImageButton btn3 = null;
    private ImageButton btn4 = null;
    private ImageButton btn5 = null;
    private ImageButton btn6 = null;
    private ImageButton btn7 = null;
    private ImageButton btn8 = null;
    private ImageButton btn9 = null;
    private TextView text1 = null;
    private TextView text2 = null;
    private TextView text3 = null;
    private TextView text4 = null;
    private TextView text5 = null;
    private TextView text6 = null;
    private TextView text7 = null;
    private TextView text8 = null;
    private TextView text9 = null;
    private LinearLayout buttonLayout1 = null;
    private LinearLayout buttonLayout2 = null;
    private LinearLayout buttonLayout3 = null;
    private LinearLayout buttonLayout4 = null;
    private LinearLayout buttonLayout5 = null;
    private LinearLayout buttonLayout6 = null;
    private LinearLayout buttonLayout7 = null;
    private LinearLayout buttonLayout8 = null;
    private LinearLayout buttonLayout9 = null;
    private Button btnPlayback = null;
    private Button btnRelay = null;
    private int layout_mode = -1;
    private int stream_num = -1;
    private int ptzButtonClicked = 0;

    private String StreamStr="";
    private String RelayStr="";

    private int changeChannelNum=0;
    Button btnList;


    //######################
    // hardware decoding
    //######################
    private VideoViewManager[] videoView = null;
    private FrameLayout[] hwVideoParentlayout = null;
    private int hwSelectedChannel = 0;


    public ChannelPicker() {
        hwVideoChText = null;
        hwVideoSpace = null;
        hwVideoView = null;
        hwVideolayout = null;
        hwVideoimageView = null;
        videolayout1 = null;
        videolayout2 = null;
        videolayout3 = null;
        videolayout4 = null;
        hwParent = null;
        initHwActiveLayout_index = 0;
        initHwVisibleLayout_index = 0;
        hw_columnCount = 4;
        hw_rowCount = 4;
        hw_maxOnepageCount = 16;
        hw_currOnepageCount = 4;
        param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bvideoDraw = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                true, true};
        imgview_single = null;
        bUseFPS = false;
        nFrameCount = 0;
        lPrevTick = 0;
        bIsFling = false;
        PTZmode = 3;
        PTZ_range = 20;
        PTZCtrl = null;
        relayCmdQueue = null;
        bMaximum = false;
        bUseTextureView = false;
        bUseHWDecode = false;
        swife_YN = false;
        bIsFlingChk = false;
        bMultitoSingle_timer = 0;
        bPTZCmd1Start = false;
        bPTZCmd2Start = false;
        bPTZCmd3Start = false;
        bPTZCmd4Start = false;
        bPTZCmd5Start = false;
        bPTZCmd6Start = false;
        bOsd = true;
        PTZStarthandler = null;
        connectionfailhandler = null;
        handlerptz = null;
        streamHandle = null;
        handler = null;
        handlerPTZ1 = null;
        nLiveResolution = 0;
        ratioCX = null;
        ratioCY = null;

        // follow the system auto-rotate setting
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }
            }
        };

        menuAux_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "menuAux Item " + actionId + " was clicked");
                int index = actionId - 1;
                auxselectid = PTZCtrl.auxList[index].number;
                String title = source.getActionItem(index).getTitle();
                String label = title.length() > 10 ? title.substring(0, 10) + ".." : title;
                btnPtzPopup.setText(label);
                menuAux.close();
            }
        };

        menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "menuPreset Item " + actionId + " was clicked");
                presetselectid = actionId;
                String title = source.getActionItem(actionId - 1).getTitle();
                String label = title.length() > 10 ? title.substring(0, 10) + ".." : title;
                btnPtzPopup.setText(label);
                menuPreset.close();
            }
        };

        menu1_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "Menu1 Item " + actionId + " was clicked");
                if (monitorService != null) {
                    ChangeDivision(actionId, 1);
                }
            }
        };

        menu4_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "Menu4 Item " + actionId + " was clicked");
                if (monitorService != null) {
                    ChangeDivision(actionId, 4);
                }
            }
        };

        menu9_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "Menu9 Item " + actionId + " was clicked");
                if (monitorService != null) {
                    ChangeDivision(actionId, 9);
                }
            }
        };

        menuStream_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "MenuStream Item " + actionId + " was clicked");
                streamChange(actionId - 1, true);
            }
        };

        menuDivision_Clicked = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Log.i("WebEye_ActChannelPicker", "MenuDivision Item " + actionId + " was clicked");
                curDivIndex = actionId - 1;
                sendDivChangeMsg();
                closeStreamMenu();
            }
        };

        saveCount = 0;

        hwTouchEvent = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (bLandscape) {
                        if(singleHeaderBar.getVisibility() == View.VISIBLE) {
                            singleTailBar.setVisibility(View.GONE);
                            singleHeaderBar.setVisibility(View.GONE);
                        }
                        else {
                            singleTailBar.setVisibility(View.VISIBLE);
                            singleHeaderBar.setVisibility(View.VISIBLE);
                        }
                    }
                     return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_DOWN ) {
                    if(eachParm.length<=  hwSelectedChannel-1) {
                       return false;
                    }
                    Log.d("WebEye_ActChannelPicker", "onDoubleTap select ch : " + hwSelectedChannel);
                    textureViewSelected(hwSelectedChannel);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }


            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { // 스크롤을 처리하게 된다. e2 에서 e1의 빼서 처리한다.
                boolean result = false;

                if (Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV") || Utility.this_pkname.equals("WG_SMART")) {
                    try {
                        float diffY = e2.getY() - e1.getY();
                        float diffX = e2.getX() - e1.getX();

                        if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 120) { // 스크린 크기에 따라서 또는 감도에 따라서 120
                            if (diffX > 0) { // 우측으로 스와이프
                                processRightSwipe();
                            } else { // 좌측으로 스와이프
                                processLeftSwipe();
                            }
                            result = true;
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                return result;
            }


            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });

        surfaceCB = new VideoViewManager.SurfaceTextureCallback() {
            @Override
            public void onSurfaceAvailable(Surface s, int channel){
                Log.d("WebEye_ActChannelPicker", "onSurfaceAvailable() = " + channel );

                int position = channel - 1;
                clearSurface(hwVideoView[position].getSurfaceTexture());
                startService(position, s);
            }
        };
    }

    // any touch closes the popup menus that are showing
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        if (menuDivision != null && menuDivision.IsShow()) {
            menuDivision.close();
        }
        if (menuStream != null && menuStream.IsShow()) {
            menuStream.close();
        }
        if (menu1 != null && menu1.IsShow()) {
            menu1.close();
        }
        if (menu4 != null && menu4.IsShow()) {
            menu4.close();
        }
        if (menu9 != null && menu9.IsShow()) {
            menu9.close();
        }
        if (menuAux != null && menuAux.mWindow.isShowing()) {
            menuAux.mWindow.dismiss();
        }
        if (menuPreset != null && menuPreset.mWindow.isShowing()) {
            menuPreset.mWindow.dismiss();
        }
        if (PTZmode == 4) {
            if (specialPtzlayout != null && specialPtzlayout.getVisibility() == View.VISIBLE) {
                tableJoystick.setVisibility(View.GONE);
            }
            if (tableJoystick != null && tableJoystick.getVisibility() == View.VISIBLE) {
                specialPtzlayout.setVisibility(View.GONE);
            }
        }
        return true;
    }

}
