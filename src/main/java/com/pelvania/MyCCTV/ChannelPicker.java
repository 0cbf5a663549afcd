package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

// Activity for the channel picker screen: grid and single-channel views, PTZ
// controls, menus, relay control, touch and zoom state, and hardware video views.
public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {

    private static final String TAG = "WebEye_ActChannelPicker";

    private static final String TEXT_NO_VIDEO = "No Video";

	private int single_channel = 0; // 1:싱글채널, 0: 멀티채널
   SurfaceHolder holder;
    	
	int cnt_channel;				// 채널 수
    
    public int image_width = 16;
	public int image_height = 9;
    
	boolean bReconnect = true;
	
	public JWebEyeParm[] eachParm;
	
	JWebEyeParm parm;
	
	JWespWebEyeConfigControl configControl = null;
	
	private static final int DIALOG_LIST = 0;
	
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	
	private static final int SINGLE_LAYOUT_NONE = 0;
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;

    private LinearLayout gridLayout = null;
    private LinearLayout single_bottom_special_layer_bottom = null;
    private LinearLayout single_bottom_special_layer_top = null;
    // special PTZ controls
    private LinearLayout specialPtzlayout = null;
    private LinearLayout singleBottomBar = null;
    private LinearLayout singleHeaderBar = null;
    private LinearLayout singleTailBar = null;
    
    private ContentObserver rotationObserver;
    
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	
	private static final int DZOOM_MIN_POINT = 50;
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;
	
	private static int DZOOM_MAX = 4;
	
    /*
     * Internal Video out 큰 화면 출력
     */
	private static int nVideoout = 0;
	
	private int channel_enable = 0;
	private int channel_picker = 0;
	
	public static ChannelPicker myChannelPicker;
	
	public static int  refresh_count = 0;
	
    /********************************************************************************
     * Local Variable
     ********************************************************************************/
    /*
     * related NetCtrl Monitor Service
     */
    private MonitorNetCtrl monitorService = null;
	private MonitorNetCtrl monitorSingle;
	private MonitorNetCtrl_Mic myMic;
	private MonitorNetCtrl_Audio myAudio; 
	private Context context;
	public MonitorNetCtrl[] MonCtrl; // 옵저버 리스트
	
	private int audio_check = 0;
	private int mic_check = 0;
	
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_CHANGE_SINGLE = 7;
	public static final int MSG_START_SERVICE = 8;
	public static final int MSG_CHANGE_ORIENTATION = 18;
	
	public static final int MSG_IMAGE_REFRESH = 17;
	public static final int MSG_FILL_TEXT = 19;
	public static final int MSG_NET_RECONNECT = 22;

	public int service_channel = 0; // 1:서비스채널, 0:모니터링채널
		
    /*
     * GridView
     */
	static int column_size = 2;

	ConfigThread config;
	
    // Stream Information
	private StreamInfo[] streams = null;
	
	private boolean finish_toast = false;
	
	private boolean single_load = false;   
    
    /*
     * signal information
     */
    private int[] signalFlag = null;        // 0:no signal 1:video detected
    
    private int[] cannotUseFlag = null;     // 0:usable 1:unusable
    
    private int[] disabledFlag = null;
    
	// 분할시 실제 연결되어 있는 채널번호를 보관 (현재 열려있는 채널번호 보관하기 위함)
    private int[] channelNumber = null;
  
    private boolean[] sensorStatus = null;
    
    private int[] unAuthRightFlagCount = null;
    
    ArrayList<Switch> switchArray = new ArrayList<>();
    
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    
    private int sound_id = -1;
    
    private QuickAction menuAux;
	private QuickAction menuPreset;
	private QuickAction menuStream = null, menu9 = null, menu4 = null,
			menu1 = null;
    private QuickAction menuDivision;
    
    private QuickAction.OnActionItemClickListener menuAux_Clicked;
    private QuickAction.OnActionItemClickListener menuPreset_Clicked;
    private QuickAction.OnActionItemClickListener menu1_Clicked;
    private QuickAction.OnActionItemClickListener menu4_Clicked;
    private QuickAction.OnActionItemClickListener menu9_Clicked;
    private QuickAction.OnActionItemClickListener menuStream_Clicked;
    private QuickAction.OnActionItemClickListener menuDivision_Clicked;
    
    /*
     * Channel infomation
     */
    String mDivisionText;
    
    public static final int MSG_CLEAR_AND_START = 20;
    public static final int MSG_CLEAR_AND_START_ONE = 21;
    public static final int MSG_DRAW_TIME_OUT = 16;
    
    private Timer[] mTimer;
    
    private MyTimerTask[] mTask;
    
    private boolean bStopped = false;
    
    private boolean bStreamChanged = false;
    
    //#####################################
    // variable
    //#####################################
    /** landscape mode **/
    private boolean bLandscape = false;
    
    Display display;
    
    private float startX = -1.0f;
    private float startY = -1.0f;
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;
    
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    private android.view.GestureDetector myGestDetector;
    
    final android.view.GestureDetector hwTouchEvent;
    
    private int channel_sequence=0;
    
    private int service_stop_checker = -1;
    
	// ------------------------------------------------------------------------------------
	// 1채널보기 관련 startService() method and its relatives.
	// ------------------------------------------------------------------------------------
    private int current_channel_number = 1;
    
	//zoom시 좌 상단 위치 및 손가락 위치
	private double x_pos;
	
	private double y_pos;
	
	//pinch시작시 손가락거리 및 현재 거리
	private double distance;
	
	//시작시간 및 이벤트유지시간
	private long startMSec;
	
    public long refresh_timer = 0;
    public long textview_update_time = 0;
      
    private Point ptTouch = null;
	
    /** relay control **/
    TableLayout tableRelayControl=null;
	
	boolean isRelayMenuShow = false;
	
    /** relay state **/
  private int  relayCount;		// relay 개수
  private long relayFlag;			// relay 상태 flag 값. 0이면 연결되어 있지 않음. 1이면 연결되어 있음
    private byte relayNumber = 0,relayAction = 0, relayUINumber = 0,relayUIAction = 0;
    private boolean skipSwitchEvent = false;
    
    SurfaceView imageView; // 단채널 구현을 위한 View
    
    Canvas c;
    
    private Toast mToast;
    
	/*-----------------------------------------------------------------------------
	 * Member Variables
	 *---------------------------------------------------------------------------*/
	int cur_page = 0; // 현재 보는 페이지 번호(0 base)
    
    int cur_div_index = 1;
    
	int cnt_channel_onepage = 0;	// 1페이지당 채널 수
    
    int touch_down_channel = 0;
    
    private boolean bDraw = true;
    
	/*-----------------------------------------------------------------------------
	 * Display
	 *---------------------------------------------------------------------------*/
	private Bitmap displayimage = null;
    
	private Bitmap scaled_l2oading = null;
    
	private Bitmap l2oading = null;
    
	private Bitmap zoomed_image = null;
    
	private Bitmap bmpDisabledChannel = null;
    
    private Bitmap novideo_text; // 영상 없음 표시 이미지
    
    private Bitmap cannot_use_text; // 사용 불가 표시 이미지
    
    /*
     * Button
     */
    private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	
	private Button btnDivisionMenu;
	/*-----------------------------------------------------------------------------
	 * Stream, Playback Button
	 *---------------------------------------------------------------------------*/
	private Button btnstream;
    
    private double img_width;			// image zoom 가로
    private double img_height;		// image zoom 세로
    private double img_x;
    private double img_y;
    private double display_width;
    private double display_height;
    ChannelPicker mypoint = this;
    
    Rect src;
    Rect dst;
    Rect rcVideo;
    
    private int statusBarHeight = 0;
    
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 50.0f;
    private float mPrevScaleFactor = 50.0f;
    
    private EventMonitorThread eventMonitorThread = null;
    
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
	
    private int dZoom_mode = 10;
    private int dZoom_fling = 20;
    
    private boolean dZoom_Novideo = false;
    
	GridView myGV; // 그리드뷰 위젯 개체 변수
	// Button Text View Define
    TextView myTV;
   
	MyGridItemAdapter gia; // 어답타
   
    private RelativeLayout layout_joystick = null;
 	
    private TableLayout ptztable = null;
    private TableRow ptzrow1 = null,ptzrow2 = null, ptzrow3 = null;
	//하단 PTZ관련
    private LinearLayout tableJoystick = null;
	
    private int ptzAlias = 0;
	
    private int auxselectid=0,presetselectid=0;
	
	private Handler PTZStarthandler;
	
    private long ptzAngleInterval_prev = 0;

	private Handler connectionfailhandler;
	
	private Handler handler;
	
	private Handler handlerptz;
	
	private Handler handlerPTZ1;
	
	private Handler streamHandle;

    // PTZ 컨트롤	변수
	
    private TableRow ptzTrow1_pantilt = null,ptzTrow2_pantilt = null, ptzTrow3_pantilt = null;
    private TableLayout ptzTlayoutPantilt = null;

    private ImageButton btnUPLEFT = null;
    private ImageButton btnUP = null;
    private ImageButton btnUPRIGHT = null;

    private ImageButton btnRIGHT = null;
    private ImageButton btnLEFT = null;

    private ImageButton btnDOWNLEFT = null;
    private ImageButton btnDOWN = null;
    private ImageButton btnDOWNRIGHT = null;

	private Button btnPtz1;		// tele
	private Button btnPtz2;		// wide
	private Button btnPtz3;		// near
	private Button btnPtz4;		// far

    private Button btnPtzZF = null;
	
    private Button btnPtzPopup = null;
    private Button btnPtzPopup2 = null;
    private Button btnPtzPopup1 = null;
	
    private Button btnPtzPRESET = null;
    private Button btnPtzAUX = null;
    private Button btnPtzCLOSE = null;
	
    private int ptzButtonClicked = 0;

    int ptz_buffer=10;
    final int ptz_baseValue = 64;

	private boolean startCmd = false;
	
	private boolean bRotationClick = false;
	
    private boolean bPTZCmdLeft = false, bPTZCmdUp = false,bPTZCmdRight = false,bPTZCmdDown = false;
    private boolean bPTZCmdUpleft = false, bPTZCmdUpright = false,bPTZCmdDownleft = false,bPTZCmdDownright = false;
    private boolean bPTZCmdTele = false,bPTZCmdWide = false,bPTZCmdNear = false,bPTZCmdFar = false;
	
    Context pickerContext = this;
	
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
	
	private int layout_mode = SINGLE_LAYOUT_NONE;
	
    private int stream_num = -1;
	
    private String StreamStr="";
    private String RelayStr="";
	
    private int changeChannelNum=0;

	// Button Layout Define
	Button btnList;
	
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
	
    //######################
    // hardware decoding
    //######################
    private VideoViewManager[] videoView = null;
	private FrameLayout[] hwVideoParentlayout;// 비디오가 출력될 Layout
	// Text View Define. hwVideoChText는 화면에 보여지는 Text View.
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	// TextureView Define.
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	
	private LinearLayout videolayout1;
	private LinearLayout videolayout2;
	private LinearLayout videolayout3;
	private LinearLayout videolayout4;
	
    private int hwSelectedChannel = 0;
	
	private LinearLayout hwParent;// 비디오가 출력될 Layout
	// 초기 시작할 화면에 보이는 layout Num.
    /*
     * HW-CODEC control param
     */
	private int 	initHwActiveLayout_index;	// 클릭 누른 인덱스 (이미지 표시 인덱스)
	// 초기 매핑 Num.
	private int initHwVisibleLayout_index;
	// 채널 화면 선택에서 열수.
	private int hw_columnCount;
	private int hw_rowCount;
	// 한 화면에 최대 몇개의 채널 화면이 나오는지.
	private int hw_maxOnepageCount;
	// 한화면에 몇개의 채널이 보여지는지.
    private int hw_currOnepageCount; //화면분할값
	
	private  FrameLayout.LayoutParams param;
	
	private boolean[] bvideoDraw;
	
	private ImageView imgview_single;
	
	private boolean bUseFPS = false;
	private int nFrameCount = 0;
	private long lPrevTick = 0;
	
	private boolean bIsFling = false;
	
	private int PTZmode;		// ptz 1이면 4
    private int PTZ_range = 0;
	
	/*-----------------------------------------------------------------------------
	 * PTZ
	 *---------------------------------------------------------------------------*/
	private PTZNetCtrl PTZCtrl;
	
	private Queue relayCmdQueue;
	
	private boolean bMaximum;

	private int nLiveResolution;
	
	private int[] ratioCX;
	private int[] ratioCY;
	
	// Textureview 사용 여부
    private boolean bUseTextureView = false; 
    private boolean bUseHWDecode = false;
	
	private boolean swife_YN;
	
	private boolean bIsFlingChk;
	
    // Channel Picker에서만 사용 멀티-->싱글로 전환 한 후 반드시 사용 Error Image 리프레쉬 하기 위한 타이머 
    public long bMultitoSingle_timer= 0;

	private boolean bPTZCmd1Start;
	private boolean bPTZCmd2Start;
	private boolean bPTZCmd3Start;
	private boolean bPTZCmd4Start;
	private boolean bPTZCmd5Start;
	private boolean bPTZCmd6Start;
	
    private boolean bOsd = false;
	
	int saveCount;
	
	VideoViewManager.SurfaceTextureCallback surfaceCB;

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
                presetselectid = PTZCtrl.presetList[actionId - 1].number;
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

	private TextView txtzoom;
	private TextView txtfocus;
	
	@Override
	@SuppressLint("CutPasteId")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PTZStarthandler = new PTZStartHandler(this);
        connectionfailhandler = new FailHandler(this);
        handlerptz = new PTZHandler(this);
        streamHandle = new StreamHandler(this);
        handler = new MyHandler(this);
        handlerPTZ1 = new PTZStopHandler(this);
        
        audio_check = 0;
		mic_check = 0;
		stream_num = -1;
		StreamStr = getString(R.string.loading);
		RelayStr = getString(R.string.loading);
		
        parm = new JWebEyeParm();
        parm.webeyeService = this;
        parm.monNum = 1;
        
        if (relayCmdQueue == null)
		{
        	relayCmdQueue = new LinkedList<Byte>(); 
		}
        
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        
        Intent startpoint = getIntent();
        int startFlag = startpoint.getIntExtra("startFlag", 0);
        
        if (startFlag == 1)
        {
	        if (startpoint.getIntExtra("resume_unit", 0) == 1)
			{
				parm =  Utility.readFromFile2(this);
				
				if(parm == null)
				{
					parm =  Utility.readFromFile(this);
				}
								
				//파일에 저장된 전체 채널 대수를 다시 넣어준다.
				cnt_channel = parm.cnt_channel;	
							
				channel_enable = startpoint.getIntExtra("channel_enable", 0);
				service_channel = startpoint.getIntExtra("service_channel", 0);	
				
				parm.bSSL = startpoint.getBooleanExtra("bssluse", false);	
							
			}
			else
			{
				cnt_channel = Integer.parseInt(startpoint.getStringExtra("cnt_channel"));
				parm.cnt_channel = cnt_channel;	
				
	    		parm.alias = startpoint.getStringExtra("add_alias");
				parm.username = startpoint.getStringExtra("add_id");
				parm.password = startpoint.getStringExtra("add_pw");
				parm.port = Integer.parseInt(startpoint.getStringExtra("add_port"));
				parm.address = startpoint.getStringExtra("add_ip");
				parm.win_dvr = startpoint.getIntExtra("win_dvr", 0);
				parm.serial = startpoint.getStringExtra("add_serial");
				parm.magicNum = startpoint.getShortArrayExtra("add_magic");
				
				channel_enable = startpoint.getIntExtra("channel_enable", 0);
				service_channel = startpoint.getIntExtra("service_channel", 0);	
				parm.service_channel = service_channel;
				
				parm.bSSL = startpoint.getBooleanExtra("bssluse", false);	
				channel_picker = startpoint.getIntExtra("channel_picker", 1);			
			}
        }
        
        
        signalFlag = new int[128];
		cannotUseFlag = new int[128];
		disabledFlag = new int[128];
		
		unAuthRightFlagCount  = new int[128];
  		for (int i = 0; i < 128; i++)
		{
			signalFlag[i] = 1;
			cannotUseFlag[i] = 0;
			disabledFlag[i] = 0;		
			unAuthRightFlagCount[i] = 0;
		}
    	
		channelNumber = new int[128];
		if (Controller.current_channel_count == 0)
		{
			Controller.current_channel_count = cnt_channel;
		}
		SetChannelNumbers(1, Controller.current_channel_count);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		myChannelPicker = this;
		
        setContentView(R.layout.channel_picker);
        
        statusBarHeight = getStatusBarHeight();
        
        singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);   
        singleBottomBar.setVisibility(View.GONE);
        
        specialPtzlayout = (LinearLayout) findViewById(R.id.single_bottom_special_layer);  
        specialPtzlayout.setVisibility(View.GONE);
        
        single_bottom_special_layer_top = (LinearLayout) findViewById(R.id.single_bottom_special_layer_top);  
        single_bottom_special_layer_bottom = (LinearLayout) findViewById(R.id.single_bottom_special_layer_bottom); 
        specialView1 = (TextView) findViewById(R.id.specialView1);  
        specialView2 = (TextView) findViewById(R.id.specialView2); 
        specialView3 = (TextView) findViewById(R.id.specialView3);  
        specialView4 = (TextView) findViewById(R.id.specialView4);  
        specialedit1 = (EditText) findViewById(R.id.specialedit1); 
        specialedit2 = (EditText) findViewById(R.id.specialedit2); 
        btnSpecialSet = (Button)  findViewById(R.id.btnSpecialSet);    
		
		singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
		singleTailBar.setVisibility(View.VISIBLE);
        
        singleHeaderBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
        singleHeaderBar.setVisibility(View.VISIBLE);
        
        hwParent = (LinearLayout) findViewById(R.id.parent_video);
        hwParent.setVisibility(View.GONE);
        
        gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
        gridLayout.setVisibility(View.GONE);
        
        buttonLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
        buttonLayout2 = (LinearLayout) findViewById(R.id.button_layout2);
        buttonLayout3 = (LinearLayout) findViewById(R.id.button_layout3);
        buttonLayout4 = (LinearLayout) findViewById(R.id.button_layout4);
        buttonLayout5 = (LinearLayout) findViewById(R.id.button_layout5);
        buttonLayout6 = (LinearLayout) findViewById(R.id.button_layout6);
        buttonLayout7 = (LinearLayout) findViewById(R.id.button_layout7);
        buttonLayout8 = (LinearLayout) findViewById(R.id.button_layout8);
        buttonLayout9 = (LinearLayout) findViewById(R.id.button_layout9);
        
		btn1 = (ImageButton) findViewById(R.id.Button01);
        btn2 = (ImageButton) findViewById(R.id.Button02);
        btn3 = (ImageButton) findViewById(R.id.Button03);
        btn4 = (ImageButton) findViewById(R.id.Button04);
        btn5 = (ImageButton) findViewById(R.id.Button05);
        btn6 = (ImageButton) findViewById(R.id.Button06);
        btn7 = (ImageButton) findViewById(R.id.Button07);
        btn8 = (ImageButton) findViewById(R.id.Button08);
        btn9 = (ImageButton) findViewById(R.id.Button09);
        
		text1 = (TextView) findViewById(R.id.textView01);
		text2 = (TextView) findViewById(R.id.textView02);
		text3 = (TextView) findViewById(R.id.textView03);
		text4 = (TextView) findViewById(R.id.textView04);
		text5 = (TextView) findViewById(R.id.textView05);
		text6 = (TextView) findViewById(R.id.textView06);
		text7 = (TextView) findViewById(R.id.textView07);
		text8 = (TextView) findViewById(R.id.textView08);
		text9 = (TextView) findViewById(R.id.textView09);
		
		btnPlayback = (Button) findViewById(R.id.btnPlayback);
		btnstream = (Button) findViewById(R.id.btnstream);
		btnRelay = (Button) findViewById(R.id.btnCol5);
		btnRelay.setText(RelayStr);
		btnRelay.setEnabled(false);
		
		btnCol1 = (ImageButton) findViewById(R.id.btnCol1);
		btnCol2 = (ImageButton) findViewById(R.id.btnCol2);
		btnCol3 = (ImageButton) findViewById(R.id.btnCol3);
		btnCol4 = (ImageButton) findViewById(R.id.btnCol4);
		btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
		
		if(service_channel == 1) {
			btnDivisionMenu.setVisibility(View.GONE);
			btnCol1.setImageResource(R.drawable.dis_one);
			btnCol2.setImageResource(R.drawable.dis_four);
			btnCol3.setImageResource(R.drawable.dis_nine);
			btnCol4.setImageResource(R.drawable.dis_sixteen);
			
			btnCol1.setVisibility(View.VISIBLE);
			btnCol2.setVisibility(View.VISIBLE);
			btnCol3.setVisibility(View.VISIBLE);
			btnCol4.setVisibility(View.VISIBLE);
			
			InitializeDivisionMenu();
		}
		
        if (config != null)
        {
        	config = null;
		}
        
        if (startFlag == 1)
        {
        	config = new ConfigThread();
			config.start();
        }
		
		myGV = (GridView)findViewById(R.id.channel_picker);
		imageView = (SurfaceView) findViewById(R.id.imageServiceChannel);
		holder = imageView.getHolder();
		holder.addCallback(this);
		
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	
	    nVideoout = SharedPreference.getIntSharedPreference(mypoint, "VIDEO_OUTPUT_SELECT", 0);
		
	    
		if(service_channel == 1) {
	    	gridLayout.setVisibility(View.GONE);
	    	imageView.setVisibility(View.VISIBLE);
			monitorService = new MonitorNetCtrl(parm, this);			
			mTimer = new Timer[cnt_channel];
	    	mTask = new MyTimerTask[cnt_channel];
	    	
	    	mDivisionText = String.format("%d %s", Controller.current_channel_count, Character.toString((char)('A'+0)));			
			cur_div_index = 1;
			
			
			
			myGestDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener()
	   		{
	   			private static final int SWIPE_MIN_DISTANCE = 120;
	   			private static final int SWIPE_MAX_OFF_PATH = 250;
	   			private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	   			
	   			@Override
	   			public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
	   			{
	   				Log.d("WebEye_ActChannelPicker", "onFling");
	   				try
	   				{
	   					if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH)	return false;
	   					// right to left swipe
	   					if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	   					{
	   						if (PTZmode == 3 && !is_zoomed)
	   						{	
	   							++cur_div_index;
	   							int divIndex = 0;
	   							if (cnt_channel % Controller.current_channel_count == 0)
	   							{
	   								divIndex = cnt_channel / Controller.current_channel_count;
	   							}
	   							else
	   							{
	   								divIndex = (cnt_channel / Controller.current_channel_count) + 1;
	   							}
	   							
	   							if (cur_div_index > divIndex)		cur_div_index = 1;
	   							
	   							Log.i("WebEye_ActChannelPicker", "cur_div_index = " + cur_div_index);
	   							
	   							if (Controller.current_channel_count != cnt_channel)	ChangeDivision(cur_div_index, Controller.current_channel_count);
	   							
	   							closeStreamMenu();
	   						}
	   					}
	   					else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
	   					{
	   						if (PTZmode == 3 && !is_zoomed)
	   						{
	   							--cur_div_index;
	   							if (cur_div_index < 1)
	   							{
	   								int divIndex = 0;
	   								if (cnt_channel % Controller.current_channel_count == 0)
	   								{
	   									divIndex = cnt_channel / Controller.current_channel_count;
	   								}
	   								else
	   								{
	   									divIndex = (cnt_channel / Controller.current_channel_count) + 1;
	   								}
	   								cur_div_index = divIndex;
	   							}
	   							
	   							Log.i("WebEye_ActChannelPicker", "cur_div_index = " + cur_div_index);
	   							
	   							if (Controller.current_channel_count != cnt_channel)	ChangeDivision(cur_div_index, Controller.current_channel_count);
	   							
	   							closeStreamMenu();
	   						}
	   					}
	   				}
	   				catch (Exception e)
	   				{
	   					
	   				}	
	   				return false;
	   			}
	   		});
	    }		
		else
		{
			if (SharedPreference.getIntSharedPreference(mypoint, "HW_DECODING_SETTING", 1) == 0 && cnt_channel != 1)	// 1장 화면은 HW 디코딩이어도 TextureView 대신 기존 ImageView로 처리한다.
			{
				bUseTextureView = true;
				bUseHWDecode = true;
			}
			
			imageView.setVisibility(View.GONE);
			setupGridView();
			
			if (bUseTextureView)
			{
				gridLayout.setVisibility(View.GONE);
				hwParent.setVisibility(View.VISIBLE);
				initHwLayout();
				
				ViewTreeObserver vto1 = hwVideolayout[0].getViewTreeObserver();
				vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
				{ 
					@SuppressWarnings("deprecation")
					@Override 
					public void onGlobalLayout()
					{
						hwVideolayout[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
						
						int currentOrientation = getResources().getConfiguration().orientation;	
	                    if (bLandscape)
	                    {
	                    	currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
	                    	requestOrientationChange();
	                    }
	                    
						changeTextureViewSize(currentOrientation);
					}
				});			
				
				setupTextureView();
				
				setupBottomButtonLayout();
			}
			else
			{
				hwParent.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				btnDivisionMenu.setVisibility(View.GONE);
				
				btnCol1.setVisibility(View.VISIBLE);
				btnCol2.setVisibility(View.VISIBLE);
				btnCol3.setVisibility(View.VISIBLE);
				btnCol4.setVisibility(View.VISIBLE);
			}
		}
	
		myTV = (TextView)findViewById(R.id.text_dvrtitle);
		String tv_temp=parm.alias;
		if(cnt_channel > cnt_channel_onepage && service_channel==0)
		{
			tv_temp=parm.alias+" "+getString(R.string.Channel_)+" (1-"+cnt_channel_onepage+")";
		}
		myTV.setText(tv_temp);		
		
		String lang = getResources().getConfiguration().locale.getLanguage();
	    if (Utility.this_pkname.equals("WG_KPS"))
	    {
	    	l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
	    	
	    	novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
    		cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
    		bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
	    	
	    	if (bUseHWDecode)	initHwLayout();
	    	else
			{
				imgview_single = (ImageView)findViewById(R.id.imgviewsingle);
				imgview_single.setVisibility(View.GONE);
			}
	    }
	    else
	    {
	    	l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
	    	if (lang.compareToIgnoreCase("ko") == 0)
			{
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kor);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kor);
	    		bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kor);
			}
			else if(lang.compareToIgnoreCase("ja") == 0)
			{
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_jp);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_jp);
	    		bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_jp);
			}
			else
			{
				novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_eng);
				cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_eng);
				bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_eng);
			}
	    }
		
		channel_sequence = 1;
		parm.channelNum = 1;
	
		if (startFlag == 1)
        {
	    	if (parm.magicNum != null)
			{
		    	if (parm.magicNum[1] == 16)
				{
					Button btnlogBtn = (Button)findViewById(R.id.btnlog);
					btnlogBtn.setText(R.string.LOG);
					btnlogBtn.setTextColor(getResources().getColor(R.color.light_gray));
					btnlogBtn.setClickable(false);
				}
			}
	    	
	    	// WG_MARTEYE는 LOG 버튼을 숨긴다.
	    	if(Utility.this_pkname.equals("WG_MARTEYE"))
	    	{
		    	 Button btnlogBtn = (Button)findViewById(R.id.btnlog);
		    	 btnlogBtn.setVisibility(View.GONE);
	    	}
		} 
		
		btnList = (Button)findViewById(R.id.btnToOriginalView);
		if (channel_picker == 100)	btnList.setText("<<");
		
		refresh_timer = System.currentTimeMillis();
		
		textview_update_time = System.currentTimeMillis();
		
		if(sound_id == -1)
		{
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					sound_id = pool.load(ChannelPicker.this, R.raw.sound_camera, 1);
				}
			}).start();
		}
		
		tableJoystick = (LinearLayout) findViewById(R.id.single_ptz_layer);
		
		ptzrow1 = (TableRow)findViewById(R.id.ptzTrow1);
		ptzrow2 = (TableRow)findViewById(R.id.ptzTrow2);
		ptzrow3 = (TableRow)findViewById(R.id.ptzTrow3);
		ptztable = (TableLayout)findViewById(R.id.ptzTlayout); 
		
		ptzTrow1_pantilt = (TableRow)findViewById(R.id.ptzTrow1_pantilt);
		ptzTrow2_pantilt = (TableRow)findViewById(R.id.ptzTrow2_pantilt);
		ptzTrow3_pantilt = (TableRow)findViewById(R.id.ptzTrow3_pantilt);
		ptzTlayoutPantilt = (TableLayout)findViewById(R.id.ptzTlayoutPantilt); 
		
		btnLEFT = (ImageButton)findViewById(R.id.btnLEFT);
		btnUP = (ImageButton)findViewById(R.id.btnUP);
		btnRIGHT = (ImageButton)findViewById(R.id.btnRIGHT);
		btnDOWN = (ImageButton) findViewById(R.id.btnDOWN);
		btnUPLEFT = (ImageButton)findViewById(R.id.btnUPLEFT);
		btnUPRIGHT = (ImageButton) findViewById(R.id.btnUPRIGHT);
		btnDOWNLEFT = (ImageButton)findViewById(R.id.btnDOWNLEFT);
		btnDOWNRIGHT = (ImageButton) findViewById(R.id.btnDOWNRIGHT);
		
		btnPtz1 = (Button)findViewById(R.id.btnPtz1);
		btnPtz2 = (Button)findViewById(R.id.btnPtz2);
		btnPtz3 = (Button) findViewById(R.id.btnPtz3);
		btnPtz4 = (Button)findViewById(R.id.btnPtz4);
		
		btnPtzPopup = (Button)findViewById(R.id.btnPtzpopup);
		btnPtzPopup1 = (Button)findViewById(R.id.btnPtzCotl1);
		btnPtzPopup2 = (Button) findViewById(R.id.btnPtzCotl2);
		
		btnPtzZF = (Button)findViewById(R.id.btnPtz_ZF);
		btnPtzPRESET = (Button)findViewById(R.id.btnPtz_Preset);
		btnPtzAUX = (Button) findViewById(R.id.btnPtz_Aux);
		btnPtzCLOSE = (Button) findViewById(R.id.btnPtz_Close);
		
		txtzoom = (TextView)findViewById(R.id.btnPtz_text1);
		txtfocus = (TextView)findViewById(R.id.btnPtz_text2);
		
		
		ptzrow2.setVisibility(View.GONE);
		
		setPtzLayout(false);
		
		if(lang.compareToIgnoreCase("ko") == 0)
		{	
			btnPtzZF.setText(getString(R.string.ptzCtrl_zoom)+getString(R.string.ptzCtrl_focus));
			
		}
		else
		{
			btnPtzZF.setText("Z/F");
		}
		btnPtzPRESET.setText(getString(R.string.ptzCtrl_preset));
		btnPtzAUX.setText(getString(R.string.ptzCtrl_aux));
		btnPtzCLOSE.setText(getString(R.string.Close));
		
		btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
		btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
		btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));
		btnPtz1.setText(getString(R.string.ptzCtrl_tele));
		btnPtz2.setText(getString(R.string.ptzCtrl_wide));
		btnPtz3.setText(getString(R.string.ptzCtrl_near));
		btnPtz4.setText(getString(R.string.ptzCtrl_far));
		
		txtzoom.setText(getString(R.string.ptzCtrl_zoom));
		txtfocus.setText(getString(R.string.ptzCtrl_focus));
		
		if(startFlag == 0)
		{
			setResult(RESULT_OK);
			btnList.callOnClick();
		}
		
		if (startFlag == 1)
        {
			scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
        }
		
		nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
		stream_num = nLiveResolution;
		
        ptzAngleInterval_prev = System.currentTimeMillis();
	}


    
    private void setPtzLayout(boolean visible) {
     	if (visible) {        	
            tableJoystick.setVisibility(View.VISIBLE);
          
            btnPtz1.setVisibility(View.INVISIBLE);
            btnPtz2.setVisibility(View.INVISIBLE);
            btnPtz3.setVisibility(View.INVISIBLE);
            btnPtz4.setVisibility(View.INVISIBLE);
            
            txtzoom.setVisibility(View.INVISIBLE);
            txtfocus.setVisibility(View.INVISIBLE);
            
            btnPtzZF.setVisibility(View.VISIBLE);
            btnPtzPRESET.setVisibility(View.VISIBLE);
            btnPtzAUX.setVisibility(View.VISIBLE);
            btnPtzCLOSE.setVisibility(View.VISIBLE); 
     	 	}
     	 else{
     		tableJoystick.setVisibility(View.GONE);
     	 	}
     }
    
  
    public void btnPtzpopup(View view) {

    	switch(this.ptzAlias){
        case 2:
            if (menuPreset == null) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.NoPreest),Toast.LENGTH_SHORT).show();
                return;
            }

       	 if (!menuPreset.IsShow()) {
       		menuPreset.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
       		int by = menuPreset.maxHeight;
       		int h = btnPtz1.getHeight();
       		 menuPreset.show(view);
       		 menuPreset.close();
		     menuPreset.mWindow.showAsDropDown(btnPtzPopup);
        }
       	else
       		 menuPreset.mWindow.dismiss();
        
        break;
    case 3:
        if (menuAux == null) {
        	Toast.makeText(getApplicationContext(),
					getString(R.string.NoAux),Toast.LENGTH_SHORT).show();
            return;
        }
        if (!menuAux.IsShow()) {
    		menuAux.maxHeight = tableJoystick.getHeight()+singleBottomBar.getHeight();
    		int by = menuAux.maxHeight;
    		int h = btnPtz1.getHeight();
    		menuAux.show(view);
    		menuAux.close();
            menuAux.mWindow.showAsDropDown(btnPtzPopup);
        }
        else{
    		menuAux.mWindow.dismiss();
    		}
    }
    }

    public void btnPtzCotl1(View view) {
        
    	switch(this.ptzAlias){
        case 2:
            if (this.presetselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectPreest),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.gotosavePreset((byte) this.presetselectid,0);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;
        case 3:
            if (this.auxselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectAux),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.auxonoffPreset((byte) this.auxselectid,1);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;

    	}
    }

    public void btnPtzCotl2(View view) {
        
    	switch(this.ptzAlias){
        case 2:
            if (this.presetselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectPreest),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.gotosavePreset((byte) this.presetselectid,1);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;
        case 3:
            if (this.auxselectid == 0) {
            	Toast.makeText(getApplicationContext(),
    					getString(R.string.SelectAux),Toast.LENGTH_SHORT).show();
                return;
            }
            if (PTZCtrl != null && PTZCtrl.isConnected) {
                int ret = PTZCtrl.auxonoffPreset((byte) this.auxselectid,0);
                if ( ret != 0) {
                    ptzReset();
                    return;
                }
            }
            break;
    	}
    }
    public void btnPtzZF(View view) {
        this.ptzAlias = 1;

        ptzrow1.setVisibility(View.VISIBLE);
        ptzrow2.setVisibility(View.GONE);

        if (!btnPtz1.equals(getString(R.string.ptzCtrl_tele))) {
            btnPtz1.setText(getString(R.string.ptzCtrl_tele));
            btnPtz2.setText(getString(R.string.ptzCtrl_wide));
            btnPtz3.setText(getString(R.string.ptzCtrl_near));
            btnPtz4.setText(getString(R.string.ptzCtrl_far));
            btnPtz1.setVisibility(View.VISIBLE);
            btnPtz2.setVisibility(View.VISIBLE);
            btnPtz3.setVisibility(View.VISIBLE);
            btnPtz4.setVisibility(View.VISIBLE);
            txtzoom.setVisibility(View.VISIBLE);
            txtfocus.setVisibility(View.VISIBLE);
            txtzoom.setText(getText(R.string.ptzCtrl_zoom));
            txtfocus.setText(getText(R.string.ptzCtrl_focus));
            btnPtzZF.setTextColor(Color.BLUE);
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    public void btnPtzPRESET(View view) {

        this.ptzAlias = 2;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if (!btnPtz3.equals(getString(R.string.ptzCtrl_goto))) {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));
            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_preset));
            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.BLUE);
            btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
        }
    }

    public void btnPtzAUX(View view) {

        this.ptzAlias = 3;

        ptzrow1.setVisibility(View.GONE);
        ptzrow2.setVisibility(View.VISIBLE);

        if (!btnPtz3.equals(getString(R.string.ptzCtrl_auxon))) {
            btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
            btnPtzPopup1.setText(getString(R.string.ptzCtrl_auxon));
            btnPtzPopup2.setText(getString(R.string.ptzCtrl_auxoff));
            txtfocus.setVisibility(View.GONE);
            txtzoom.setText(getText(R.string.ptzCtrl_aux));
            btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
            btnPtzAUX.setTextColor(Color.BLUE);
        }
    }

    public void btnPtzCLOSE(View view) {

        setPtzLayout(false);

        ptzButtonClicked = 0;
        bMaximum = false;
        PTZStop();
    }

    private void InitPtzAux(int max_value){
    	String title;
    	
    	for (int i = 0; i < max_value; i++) {
            int id = (i + 1);
            title = PTZCtrl.auxList[i].name;
            ActionItem auxItem = new ActionItem(id, title, null);
            if (menuAux == null)
                menuAux = new QuickAction(this, 1);

            menuAux.addActionItem(auxItem);
        }
        menuAux.setOnActionItemClickListener(menuAux_Clicked);
    }
    
    private void InitPtzPreset(int max_value){
    	String title;
    	
    	for (int i = 0; i < max_value; i++) {
            int id = (i + 1);
            title = PTZCtrl.presetList[i].name;
            ActionItem presetItem = new ActionItem(id, title, null);
            if (menuPreset == null)
                menuPreset = new QuickAction(this, 1);
            menuPreset.addActionItem(presetItem);
        }
    	menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
    }

        private void Joystick_PenTilt(boolean bStop, int X, int Y) {
        if (PTZCtrl == null)
            return;

        if (!PTZCtrl.isConnected) {
            PTZCtrl.onDisconnect();
            PTZCtrl.Login();
        }

        if (bStop) {
            int ret = PTZCtrl.doAction(1, 1, X, Y);
            if (ret != 0) {
                ptzReset();
                return;
            }
        } else {
            int ret = PTZCtrl.doAction(1, 0, X, Y);
            if (ret != 0) {
                ptzReset();
                return;
            }

            ret = PTZCtrl.doAction(1, 1, X, Y);
            if (ret != 0) {
                ptzReset();
                return;
            }
        }
    }
    private void switchPTZ_control(int ptzButtonID ,int X,int Y){//控制上下左右的
        if (PTZCtrl == null || PTZCtrl.isConnected == false)
            return;
        if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
	        	if(sensorStatus[ptzButtonID-1]){
	        		int ret = PTZCtrl.gotosavePreset((byte)ptzButtonID, 1);
	                if (ret!=0)
	                    ptzReset();
	        	}
	        	else{
	        		int ret = PTZCtrl.gotosavePreset((byte)ptzButtonID, 0);
	                if (ret!=0)
	                    ptzReset();
	        	}
        }else{
	        if(ptzButtonID<5){
	    		int ret = PTZCtrl.doAction(1, 0, X, Y);
	    		if (ret != 0) {
	    			ptzReset();
	    			return;
	    		}
		                ret = PTZCtrl.doAction(1, 1, X, Y);
		                if (ret != 0) {
		                    ptzReset();
		                    return;
		                }
	        }
	        else if(ptzButtonID>=5){
	        	   int ret = PTZCtrl.doAction(2, 0, X);
	                if (ret != 0) {
	                    ptzReset();
	                    return;
	                }
	
	                ret = PTZCtrl.doAction(2, 1, X);
	                if (ret != 0) {
	                    ptzReset();
	                    return;
	                }
	            }
        }
	}
    private void showPTZTextControl(boolean show,String modelName,int mode) {
    	if(mode==2){
            btn1.setAdjustViewBounds(false);
            btn2.setAdjustViewBounds(false);
            btn3.setAdjustViewBounds(false);
            btn4.setAdjustViewBounds(false);
            btn5.setAdjustViewBounds(false);
            btn6.setAdjustViewBounds(false);
            btn7.setAdjustViewBounds(false);
            btn8.setAdjustViewBounds(false);
            btn9.setAdjustViewBounds(false);   		
    	}
    	else{

            if(Utility.this_pkname.equals("WG_SMART")){
                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn1.setAdjustViewBounds(false);
            }else
                btn1.setAdjustViewBounds(true);
            
            btn2.setAdjustViewBounds(true);
            btn3.setAdjustViewBounds(true);
            btn4.setAdjustViewBounds(true);
            btn5.setAdjustViewBounds(true);
            btn6.setAdjustViewBounds(true);
            btn7.setAdjustViewBounds(true);
            btn8.setAdjustViewBounds(true);
            btn9.setAdjustViewBounds(true);   		
    	}
    	if(show){
            text1.setVisibility(View.VISIBLE); 
            text2.setVisibility(View.VISIBLE); 
            text3.setVisibility(View.VISIBLE); 
            text4.setVisibility(View.VISIBLE); 
            text5.setVisibility(View.VISIBLE); 
            text6.setVisibility(View.VISIBLE); 
            if(modelName == null){
            	return;
            }
            if(modelName.compareToIgnoreCase("INOS-V900") == 0){
                text7.setVisibility(View.VISIBLE); 
                text8.setVisibility(View.VISIBLE); 
                text9.setVisibility(View.VISIBLE); 
            }
    	}else{
            text1.setVisibility(View.GONE); 
            text2.setVisibility(View.GONE); 
            text3.setVisibility(View.GONE); 
            text4.setVisibility(View.GONE); 
            text5.setVisibility(View.GONE); 
            text6.setVisibility(View.GONE);
            if(modelName == null){
            	return;
            }
            if(modelName.compareToIgnoreCase("INOS-V900") == 0){
                text7.setVisibility(View.GONE); 
                text8.setVisibility(View.GONE); 
                text9.setVisibility(View.GONE); 
            }	
    	}
    }
    
    private void specialPTZUiset(boolean portrait){
		if(specialPtzlayout.getVisibility()==View.VISIBLE){
			if(portrait){
				single_bottom_special_layer_bottom.setVisibility(View.GONE);
				specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			else{
				single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
				specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
			}		
		}
    }
	public void btnSpecialPtzSet(View view) {
		if (PTZCtrl!=null && PTZCtrl.isConnected) {
			if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
				String a=specialedit1.getText().toString();
				if(!a.equals("")&&!a.equals(".")&!a.equals(".0")&!a.equals("0.0")){
					int _a=(int) (Float.valueOf(a)*10);
					String b=specialedit2.getText().toString();
					if(!b.equals("")&&!b.equals(".")&!b.equals(".0")&!b.equals("0.0")){
						int _b=(int) (Float.valueOf(b)*10);
						int ret = PTZCtrl.requestSetPos(_a,_b);
						if (ret!=0)
						    ptzReset();
					}
					else{
						Toast.makeText(getApplicationContext(),
								getString(R.string.ptzCtrl_invalid),Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(getApplicationContext(),
							getString(R.string.ptzCtrl_invalid),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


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
                maxDivIndex = (cnt_channel + cnt_channel_onepage - 1) / cnt_channel_onepage;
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
                            if (cur_page >= (cnt_channel + cnt_channel_onepage - 1) / cnt_channel_onepage)
                                cur_page = 0;
                            for (int i = 0; i < cnt_channel_onepage; ++i) {
                                gia.myImage[i] = Bitmap.createBitmap(l2oading);
                            }
                            gia.notifyDataSetChanged();
                            startService();
                            String curMonserviceAlias = parm.alias + " " + getString(R.string.Channel_);
                            String curPageStr = " (" + (cur_page * cnt_channel_onepage + 1) + "-"
                                    + Math.min(cur_page * cnt_channel_onepage + cnt_channel_onepage, cnt_channel) + ")";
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
                                cur_page = (cnt_channel + cnt_channel_onepage - 1) / cnt_channel_onepage - 1;
                            for (int i = 0; i < cnt_channel_onepage; ++i) {
                                gia.myImage[i] = Bitmap.createBitmap(l2oading);
                            }
                            gia.notifyDataSetChanged();
                            startService();
                            String curMonserviceAlias = parm.alias + " " + getString(R.string.Channel_);
                            String curPageStr = " (" + (cur_page * cnt_channel_onepage + 1) + "-"
                                    + Math.min(cur_page * cnt_channel_onepage + cnt_channel_onepage, cnt_channel) + ")";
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

    private void setLayout(int layout)
    {
        if (layout_mode == layout) return;

        int orientation = this.getResources().getConfiguration().orientation;
        switch (layout)
        {

            // single channel view
            case 30:
                singleBottomBar.setVisibility(View.VISIBLE);
                singleHeaderBar.setVisibility(View.VISIBLE);
                singleTailBar.setVisibility(View.VISIBLE);
                specialPtzlayout.setVisibility(View.GONE);
                btnstream.setVisibility(View.VISIBLE);
                btnPlayback.setVisibility(View.VISIBLE);
                
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
                text8.setVisibility(View.GONE);
                text9.setVisibility(View.GONE);
                if(single_channel == 1){
                    int sel_ch = 0;
                    int res = 0;if(cur_page > 0) res = current_channel_number - (cur_page * cnt_channel_onepage);
                    else res = current_channel_number;
                    sel_ch = res < cnt_channel_onepage ? res : cnt_channel_onepage;
                    if(sel_ch < 0)sel_ch = 1;
                    if(MonCtrl[sel_ch - 1] != null){
                        btn1.setEnabled(MonCtrl[sel_ch - 1].bSupportPTZ);
                        if (MonCtrl[sel_ch - 1].bSupportPTZ)
                            if(Utility.this_pkname.equals("WG_SMART")) {
                                btn1.setImageResource(R.drawable.switch_on);
                                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                btn1.setAdjustViewBounds(false);
                            } else {
                                btn1.setImageResource(R.drawable.btn_ptz);
                                btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                btn1.setAdjustViewBounds(true);
                            }
                        else 
                            if(Utility.this_pkname.equals("WG_SMART")) {
                                btn1.setImageResource(R.drawable.switch_off);
                                btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                btn1.setAdjustViewBounds(false);
                            } else {
                                btn1.setImageResource(R.drawable.btn_ptz_disable);
                                btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                btn1.setAdjustViewBounds(true);
                            }
                    }
                }else{
                    if(service_channel == 1){
                        if(monitorService != null){
                            btn1.setEnabled(monitorService.bSupportPTZ);
                            if (monitorService.bSupportPTZ)
                                if(Utility.this_pkname.equals("WG_SMART")) {
                                    btn1.setImageResource(R.drawable.switch_on);
                                    btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    btn1.setAdjustViewBounds(false);
                                } else {
                                    btn1.setImageResource(R.drawable.btn_ptz);
                                    btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    btn1.setAdjustViewBounds(true);
                                }
                            else
                                if(Utility.this_pkname.equals("WG_SMART")) {
                                    btn1.setImageResource(R.drawable.switch_off);
                                    btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    btn1.setAdjustViewBounds(false);
                                } else {
                                    btn1.setImageResource(R.drawable.btn_ptz_disable);
                                    btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    btn1.setAdjustViewBounds(true);
                                }
                        }
                    }else{
                        btn1.setEnabled(false);
                        if(Utility.this_pkname.equals("WG_SMART")) {
                            btn1.setImageResource(R.drawable.switch_off);
                            btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            btn1.setAdjustViewBounds(false);
                        } else {
                            btn1.setImageResource(R.drawable.btn_ptz_disable);
                            btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            btn1.setAdjustViewBounds(true);
                        }
                    }
                }
                btn2.setImageResource(R.drawable.btn_snapshot);
                if(mic_check == 1)
                    btn3.setImageResource(R.drawable.btn_mic_on);
                else
                    btn3.setImageResource(R.drawable.btn_mic_off);
                btn4.setImageResource(R.drawable.btn_live_pb);
                buttonLayout4.setVisibility(View.GONE);
                if(audio_check == 1)
                    btn5.setImageResource(R.drawable.btn_sound_on);
                else
                    btn5.setImageResource(R.drawable.btn_sound_off);
                btn5.setVisibility(View.VISIBLE);
                buttonLayout6.setVisibility(View.GONE);
                buttonLayout7.setVisibility(View.GONE);
                buttonLayout8.setVisibility(View.GONE);
                buttonLayout9.setVisibility(View.GONE);
                buttonLayout1.setEnabled(true);
                setStreamBtnTxt();

                break;
            // PTZ control
            case 32:
                if(PTZCtrl.specialPTZ != true){
                    setPtzLayout(true);
                    btnPtzZF.callOnClick();
                    if(ptzAlias == 1){
                        btnPtzZF.callOnClick();}
                    else if(ptzAlias == 2)
                        btnPtzPRESET.callOnClick();
                    else if(ptzAlias == 3)
                        btnPtzAUX.callOnClick();

                    singleBottomBar.setVisibility(View.GONE);
                    singleTailBar.setVisibility(View.GONE);
                    if(PTZCtrl != null && PTZCtrl.isConnected){
                        if (PTZCtrl.presetList != null && PTZCtrl.presetList.length > 0) {
                            menuPreset = null;
                            InitPtzPreset(PTZCtrl.presetList.length);
                        }else
                            menuPreset = null;
                        if (PTZCtrl.auxList != null && PTZCtrl.auxList.length > 0) {
                            menuAux = null;
                            InitPtzAux(PTZCtrl.auxList.length);
                        }else
                            menuAux = null;
                    }
                    btnLEFT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v) {
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdLeft, (64 - PTZ_range), 64);
                                bPTZCmdLeft = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("←");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }
                            PTZ_range = 20;
                            bPTZCmdLeft = false;
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                     }));

                    btnUP.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdUp, 64, (64 + PTZ_range));
                                bPTZCmdUp = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↑");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;
                            bPTZCmdUp = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnRIGHT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdRight, (64 + PTZ_range), 64);
                                bPTZCmdRight = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("→");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                           }
                           PTZ_range = 20;

                            bPTZCmdRight = false;
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnDOWN.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdDown, 64, (64 - PTZ_range));
                                bPTZCmdDown = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↓");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                               
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;
                            bPTZCmdDown = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnUPLEFT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdUpleft, (64 - PTZ_range), (64 + PTZ_range));
                                bPTZCmdUpleft = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↖");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdUpleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnUPRIGHT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdUpright, (64 + PTZ_range), (64 + PTZ_range));
                                bPTZCmdUpright = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↗");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdUpright = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnDOWNLEFT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdDownleft, (64 - PTZ_range), (64 - PTZ_range));
                                bPTZCmdDownleft = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↙");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdDownleft = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));
                    btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                if (PTZ_range >= 64)
                                    PTZ_range = 64;
                                else 
                                    PTZ_range += 4;
                                Joystick_PenTilt(bPTZCmdDownright, (64 + PTZ_range), (64 - PTZ_range));
                                bPTZCmdDownright = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText("↘");
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if ( PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(1, 2, 64, (64 + PTZ_range));
                            }

                            PTZ_range = 20;

                            bPTZCmdDownright = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    if(ptzAlias == 1){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                        txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                    }else if(ptzAlias == 2){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_preset));
                                        txtfocus.setVisibility(View.GONE);
                                    }else if(ptzAlias == 3){
                                        txtzoom.setTextColor(Color.WHITE);
                                        txtzoom.setText(getText(R.string.ptzCtrl_aux));
                                        txtfocus.setVisibility(View.GONE);
                                    }
                                }
                            }));
                        }
                    }));

                    btnPtz1.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 8;
                               
                                if( !bPTZCmdTele )
                                    if( PTZCtrl.doAction(2, 0, 64 + ptz_buffer) != 0 )
                                    { ptzReset(); return; }
                               
                                if( PTZCtrl.doAction(2, 1, 64 + ptz_buffer) != 0 )
                                { ptzReset(); return; }
                                bPTZCmdTele = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz1.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                        PTZCtrl.doAction_stop(2, 2, 64, (64 + ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdTele = false;
                            runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));
                        }
                    }));
                    btnPtz2.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 8;
                                    
                                if (!bPTZCmdWide)
                                    if( PTZCtrl.doAction(2, 0, 64 - ptz_buffer) != 0 )
                                    { ptzReset(); return; }
                                if( PTZCtrl.doAction(2, 1, 64 - ptz_buffer) != 0 )
                                { ptzReset(); return; }
                                bPTZCmdWide = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz2.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if(PTZCtrl != null && PTZCtrl.isConnected){
                                        PTZCtrl.doAction_stop(2, 2, 64, (64 - ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdWide = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));

                        }
                    }));
                    btnPtz3.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 2;
                                if(!bPTZCmdNear)
                                    if (PTZCtrl.doAction(3, 0, 64 + ptz_buffer) != 0)
                                    { ptzReset(); return; }
                                if (PTZCtrl.doAction(3, 1, 64 + ptz_buffer) != 0)
                                { ptzReset(); return; }
                                bPTZCmdNear = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz3.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if(PTZCtrl != null && PTZCtrl.isConnected){
                                        PTZCtrl.doAction_stop(3, 2, 64, (64 + ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdNear = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));
                        }
                    }));
                    btnPtz4.setOnTouchListener(new RepeatListener(500,500,new onMyClickListener() {
                        public void onClick(View v){
                            if (PTZCtrl != null && PTZCtrl.isConnected) {
                                if (ptz_buffer >= 64)
                                    ptz_buffer = 64;
                                else
                                    ptz_buffer += 2;
                                if (!bPTZCmdFar)
                                    if (PTZCtrl.doAction(3, 0, 64 - ptz_buffer) != 0)
                                    { ptzReset(); return; }
                                if (PTZCtrl.doAction(3, 1, 64 - ptz_buffer) != 0)
                                { ptzReset(); return; }
                                bPTZCmdFar = true;
                                runOnUiThread(new Thread(new Runnable() {
                                    public void run() {
                                        txtzoom.setText(btnPtz4.getText());
                                        txtzoom.setTextColor(Color.BLUE);
                                        txtfocus.setVisibility(View.VISIBLE);
                                        txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
                                    }
                                }));
                            }
                        }
                        public void OnRelease(){
                            if(PTZCtrl != null && PTZCtrl.isConnected){
                                        PTZCtrl.doAction_stop(3, 2, 64, (64 - ptz_buffer));
                            }
                            ptz_buffer = 10;
                            bPTZCmdFar = false;
                            runOnUiThread(new Thread(new Runnable() {
                               public void run() {
                                    txtzoom.setTextColor(Color.WHITE);
                                    txtzoom.setText(getText(R.string.ptzCtrl_zoom));
                                    txtfocus.setText(getText(R.string.ptzCtrl_focus));
                                }
                            }));
                        }
                    }));

                    break;
                }else{
                    singleTailBar.setVisibility(View.GONE);
                    singleBottomBar.setVisibility(View.VISIBLE);
                    specialPtzlayout.setVisibility(View.VISIBLE);
                    if(orientation == Configuration.ORIENTATION_PORTRAIT)
                        specialPTZUiset(false);
                    else
                        specialPTZUiset(true);
                    buttonLayout4.setVisibility(View.VISIBLE);
                    buttonLayout6.setVisibility(View.VISIBLE);
                    btn1.setEnabled(true);
                    text1.setText(PTZCtrl.presetList[0].name);
                    text2.setText(PTZCtrl.presetList[1].name);
                    text3.setText(PTZCtrl.presetList[2].name);
                    text4.setText(PTZCtrl.presetList[3].name);
                    text5.setText(PTZCtrl.presetList[4].name);
                    text6.setText(PTZCtrl.presetList[5].name);
                    btn1.setImageResource(R.drawable.w_1);
                    btn2.setImageResource(R.drawable.w_2);
                    btn3.setImageResource(R.drawable.w_3);
                    btn4.setImageResource(R.drawable.w_4);
                    btn5.setImageResource(R.drawable.w_5);
                    btn6.setImageResource(R.drawable.w_6);
                    
                    btn1.setVisibility(View.VISIBLE);
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.VISIBLE);
                    btn4.setVisibility(View.VISIBLE);
                    btn5.setVisibility(View.VISIBLE);
                    btn6.setVisibility(View.VISIBLE);

                    if(PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
                        buttonLayout7.setVisibility(View.VISIBLE);
                        buttonLayout8.setVisibility(View.VISIBLE);
                        buttonLayout9.setVisibility(View.VISIBLE);
                        text7.setText(PTZCtrl.presetList[6].name);
                        text8.setText(PTZCtrl.presetList[7].name);
                        text9.setText(PTZCtrl.presetList[8].name);

                        btn7.setImageResource(R.drawable.w_7);
                        btn8.setImageResource(R.drawable.w_8);
                        btn9.setImageResource(R.drawable.w_9);
                    }
                    if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                        if(PTZCtrl.specialPTZ == true)
                            showPTZTextControl(true, PTZCtrl.modelName, orientation);
                    }else{
                        showPTZTextControl(false, PTZCtrl.modelName, orientation);
                    }
                    btnstream.setText(R.string.Close);
                }
                break;
            // hide all bars
            case 33:
                                
                specialPtzlayout.setVisibility(View.GONE);
                singleBottomBar.setVisibility(View.GONE);
                singleHeaderBar.setVisibility(View.GONE);
                singleTailBar.setVisibility(View.GONE);
                closeStreamMenu();
                break;
            default:
                break;
        }

        layout_mode = layout;
    }

	private void closeStreamMenu()
    {
    	if ( menuStream!=null && menuStream.IsShow() )
    		menuStream.close();
    }
    
    private void closeDivisionMenu()
    {
    	if ( menuDivision!=null && menuDivision.IsShow() )
    		menuDivision.close();
    }
    
  /*channelNumber : 보고자 하는 채널 번호
    count : 분할 개수
 */
    private void SetChannelNumbers(int channelNumber, int count)
	{
		int index = 0;

		int max = channelNumber + count;

		for (int i = channelNumber; i < max; i++)
		{
			this.channelNumber[index] = i;
			index++;
		}
	}
    
    private void InitializeDivisionMenu()
	{
    	int deviceCount;
    	int div4, div9;
    	
		deviceCount = cnt_channel; 
		div4 = (deviceCount%4==0) ? deviceCount/4 : deviceCount/4+1;
		div9 = (deviceCount%9==0) ? deviceCount/9 : deviceCount/9+1;

		for( int i=0; i<deviceCount; i++ )
		{
			String st = String.format("CH %d", i+1);
			ActionItem addItem1	= new ActionItem(i + 1, st, null);
			
			if ( menu1==null )
				menu1	= new QuickAction(this, 1);
			
			menu1.addActionItem(addItem1);
		}
		menu1.setOnActionItemClickListener(menu1_Clicked);

		for( int i=0; i<div4; i++ )
		{
			String st = String.format("4 %s", Character.toString( (char)(0x41+i) ));
			ActionItem addItem4	= new ActionItem(i+1, st, null);
			if ( menu4==null )
				menu4	= new QuickAction(this, 1);
			
			menu4.addActionItem(addItem4);
		}
		menu4.setOnActionItemClickListener(menu4_Clicked);

		for( int i=0; i<div9; i++ )
		{
			String st = String.format("9 %s", Character.toString( (char)(0x41+i) ));
			ActionItem addItem9	= new ActionItem(i+1, st, null);
			if ( menu9==null )
				menu9	= new QuickAction(this, 1);
			
			menu9.addActionItem(addItem9);
		}
		menu9.setOnActionItemClickListener(menu9_Clicked);
	}
    
    private void InitializeStreamMenu()
	{
		String str = "";
		
    	if ( menuStream!=null )
    		menuStream	= null;

    	int count = streams.length > 3 ? 3 : streams.length;

		for ( int i=0; i<count; i++ )
		{
			switch(i)
			{
			case 0:
				str = getString(R.string.Stream_high);
				break;
			case 1:
				str = getString(R.string.Stream_low);
				break;
			case 2:
				str = "JPEG";
				break;
			default:
				str = "UNKNOWN";
			}
			
			ActionItem addItem	= new ActionItem(i+1, str, null);
			
			if ( menuStream==null )
				menuStream	= new QuickAction(this, 1);
			
			menuStream.addActionItem(addItem);
		}
		
		if ( menuStream!=null )
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
	}
    
    public void MaximumWindow(boolean bForce)
	{
    	if ( PTZmode == 4)
		{
    		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			if ( bForce==false && !bMaximum )
    			{
    				bMaximum = true;
    				singleHeaderBar.setVisibility(View.VISIBLE);
    				tableJoystick.setVisibility(View.VISIBLE);
    			}
    			else 
    			{
    				bMaximum = false;
    				singleHeaderBar.setVisibility(View.GONE);
    				tableJoystick.setVisibility(View.GONE);
    			}
    		}
    		else
    		{
    			bMaximum = false;
    			singleHeaderBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
    		}
		}
		else
		{
			if ( bForce==false && !bMaximum )
			{
				bMaximum = true;
				setLayout(33);
			}
			else
			{
				bMaximum = false;
				setLayout(30);
			}
		}
	}
    
  	@Override
  	public boolean onTouchEvent(MotionEvent event)
  	{
  		if ( bUseHWDecode )
  			return false;

		if (service_channel == 1)
		{
			if ( Controller.current_channel_count == 1 )
			{
				onSingleChannelTouchEvent(event);
				
				myGestDetector.onTouchEvent(event); //터치이벤트 감지
				return true;
			}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if ( dst != null )
				{
					rcVideo = new Rect( dst.left, 
							dst.top  + imageView.getTop() + statusBarHeight,
							dst.right,
							dst.bottom + imageView.getTop() + statusBarHeight);
					
					if ( rcVideo.contains( (int)event.getX(), (int)event.getY() ) )
					{
						int channelNumber = getTouchedChannelNumber( (int)event.getX(), (int)event.getY() );
						if ( channelNumber > 0 )
						{
							touch_down_channel = channelNumber;
							if ( ptTouch==null )
							{
								ptTouch = new Point();
								ptTouch.x = (int)event.getX();
								ptTouch.y = (int)event.getY();
							}
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if ( dst != null )
				{
					rcVideo = new Rect( dst.left, 
							dst.top  + imageView.getTop() + statusBarHeight,
							dst.right,
							dst.bottom + imageView.getTop() + statusBarHeight);
					
					if ( rcVideo.contains( (int)event.getX(), (int)event.getY() ) )
					{
						int channelNumber = getTouchedChannelNumber( (int)event.getX(), (int)event.getY() );
						if ( channelNumber > 0 && touch_down_channel == channelNumber)
						{
							startMonitorPage(channelNumber);
							
							touch_down_channel = 0;
						}
					}
				}

				if ( ptTouch!=null )
					ptTouch = null;
				
				break;
			
			case MotionEvent.ACTION_MOVE:
				if ( ptTouch!=null )
				{
					if ( Math.abs( event.getY()-ptTouch.y )>50 || Math.abs( event.getX()-ptTouch.x )>50 )
						touch_down_channel = 0;
				}
				break;

			default:
				break;
			}

			myGestDetector.onTouchEvent(event); //터치이벤트 감지
			return true;
		}
		else if (single_channel == 1)
		{
			Log.d("WebEye_ActChannelPicker", "==str=="+dZoom_Novideo);
		
			if (!dZoom_Novideo)
			{
				onSingleChannelTouchEvent(event);
			}
			myGestDetector.onTouchEvent(event); //터치이벤트 감지
			return true;
		}
		
		return false;
	}
  	
   public boolean onSingleChannelTouchEvent( MotionEvent event )
   {
		//** 디지털줌 동작중이면 터치이벤트는 큰 화면에서만 동작 **
		if ( single_load && dZoom_useable )
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 0x0B;
				//손가락 좌 상단 위치 저장
				startX = (float)(x_pos = event.getX());
				startY = (float)(y_pos = event.getY());
				startMSec = System.currentTimeMillis();
				break;
				
			case MotionEvent.ACTION_MOVE:
				if ( displayimage != null && src!=null)
				{
					synchronized (displayimage)
					{
						if ( displayimage.getWidth() == src.width() && displayimage.getHeight() == src.height())
						{
							switch (dZoom_mode)
							{
							case 0x0B:
								//lock resource displayimage class instance
							//newX = x pos, newY = y pos
								double newX = event.getX();
								double newY = event.getY();

								//이전위치고정 기준으로 이동
								img_x -= ( newX- x_pos) * img_width / dst.width();
								img_y -= ( newY - y_pos) * img_height / dst.height();
				
								x_pos = newX;
								y_pos = newY;

								// 확대되지 않은 상태에서는 다시 그리지 않음
								if ( img_width >= (double)src.width()*0.95 && img_height >= (double)src.height()*0.95 )
									break;
				
								synchronized (displayimage)
								{
									if ( service_channel == 1 )
										setBitmap( displayimage, holder, c, parm );
									else if ( single_channel == 1 )
										setBitmapSingle( displayimage, holder, c, parm );
								}
								break;

							case 0x0C:
								if ( event.getPointerCount() < 2 )
									break;
								//newDistane = 현재 두 손가락 이동거리, newwidth = 현재 너비, newHeight = 현재높이
								double dx = event.getX(0) - event.getX(1);
								double dy = event.getY(0) - event.getY(1);
								double newDistance = Math.sqrt( dx * dx + dy * dy );
								
								if ( newDistance > 50 )
								{
									double newWidth, newHeight;
									
									//현재너비= 이전너비*비율, 현재높이 = 이전높이*비율
									newWidth = img_width / (newDistance/distance);
									newHeight = img_height / (newDistance / distance);
									//줌한 크기가 원본크기보다 크지 않을경우
									if ( newWidth <= (double)src.width() && newHeight <= (double)src.height() )
									{
										//이미지의 좌측상단 위치 = 이전 이미지의 좌측위치+ 변화된 높이너비*손가락이 화면에서 차지하는 비율 
										img_x -= (newWidth - img_width) * x_pos / display_width;
										img_y -= (newHeight - img_height) * y_pos / display_height;
										img_width = newWidth;
										img_height = newHeight;
										is_zoomed = true;
									}
									else	//원본보다 클 경우
									{
										img_width = (double)src.width();
										img_height = (double)src.height();
										is_zoomed = false;
									}
									
									synchronized (displayimage)
									{
										if ( service_channel == 1 )
											setBitmap( displayimage, holder, c, parm );
										else if ( single_channel == 1 )
											setBitmapSingle( displayimage, holder, c, parm );
									}
								}
								distance = newDistance;
								break;
							}
						}
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if ( event.getEventTime() - event.getDownTime() < 5000 )	//손가락을 움직이지 않고 끊수 있는계 5초이내인경우
				{
					if ( startX != -1 && startY != -1 )
					{
						if ( Math.abs( event.getX() - startX ) < 30 &&
								Math.abs( event.getY() - startY ) < 30 )		//30픽셀내에 어느 한점에서 움직이지 않고 지정
						{
							MaximumWindow(false);
						}
					}
				}
				if ( src != null && 
						(dZoom_mode != 0x0B || (img_x > 0 && img_x + img_width < (double)src.width())) )
				{
					dZoom_fling = 20;
					
					if ( displayimage != null )
					{
						synchronized(displayimage)
						{
							if ( service_channel == 1 )
								setBitmap( displayimage, holder, c, parm );
							else if ( single_channel == 1 )
								setBitmapSingle( displayimage, holder, c, parm );
						}
					}
				}
				Log.d("WebEye_ActChannelPicker", "Fling State : "+dZoom_fling);
				dZoom_mode = 0x0A;
				break;
				
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 0x0C;
				
				double downDx = event.getX(0) - event.getX(1);
				double downDy = event.getY(0) - event.getY(1);
				distance = Math.sqrt( downDx * downDx + downDy * downDy );

				x_pos = (event.getX(0) + event.getX(1)) / 2;
				y_pos = (event.getY(0) + event.getY(1)) / 2;
				break;
				
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 0x0A;
				if ( displayimage != null )
				{
					synchronized(displayimage)
					{
						if ( service_channel == 1 )
							setBitmap( displayimage, holder, c, parm );
						else if ( single_channel == 1 )
							setBitmapSingle( displayimage, holder, c, parm );
					}
				}
				break;
			}

			return true;
		}
		else
		{
			//** 이벤트 발생 좌표값을 가져와서 동작포인트를 설정한다. **
			if ( event.getAction()  == MotionEvent.ACTION_DOWN )		//손가락으로 찍었을경우
			{				//좌표지정
				startX = event.getX();
				startY = event.getY();
			}
			else if ( event.getAction() == MotionEvent.ACTION_UP )	// 시작점으로 끊엇을경우
			{
				if ( event.getEventTime() - event.getDownTime() < 5000	) //터치후 5초이내에 있었을경우
				{
					if ( startX != -1 && startY != -1 )	//x , y 좌표가 아닌점일경우
					{
						if ( Math.abs( event.getX() - startX ) < 30 &&
								Math.abs( event.getY() - startY ) < 30 )		//터치후 30 픽셀이내에 있는경우
						{
							MaximumWindow(false);	//최대 윈도창 생성
							return true;
						}
					}
				}
			}

			return false;
		}
	}
   
	private int getTouchedChannelNumber(int x, int y)
	{
		if ( Controller.current_channel_count == 1 )
			return current_channel_number;
		
		int division = ( Controller.current_channel_count == 8 ? 9 : Controller.current_channel_count == 0 ? 1 : Controller.current_channel_count );
		int divisionSqrt = (int)Math.sqrt( (double)division );
		
		int wx = rcVideo.width() / divisionSqrt;
		int hy = rcVideo.height() / divisionSqrt;

		for ( int row=0; row<divisionSqrt; row++ )
		{
			int ry = rcVideo.top + hy * row;
			int ry1 = rcVideo.top + hy * (row + 1);

			for ( int column=0; column<divisionSqrt; column++ )
			{
				int rx = rcVideo.left + column * wx;
				int rx1 = rcVideo.left + wx * (column + 1);
				Rect rc = new Rect(rx, ry, rx1, ry1);
				
				if ( rc.contains(x, y) )
					return channelNumber[ row * divisionSqrt + column + 1 - 1 ];
			}
		}
		
		return -1;
	}
	
	private Rect getChannelRect(int channelNumber)
	{
		int division = ( Controller.current_channel_count == 8 ? 9 : Controller.current_channel_count );
		int divisionSqrt = (int)Math.sqrt( (double)division );
		
		Rect rc = new Rect(dst.left, dst.top, dst.right, dst.bottom );
		
		int wx = rc.width() / divisionSqrt;
		int hy = rc.height() / divisionSqrt;
		
		int i, j, y, y1, x, x1;
		
		i = channelNumber / divisionSqrt;
		j = channelNumber % divisionSqrt;
		
		y = rc.top + hy * i;
		y1 = rc.top + hy * (i + 1);
		x = rc.left + j * wx;
		x1 = rc.left + wx * (j + 1);
		
		return new Rect(x, y, x1, y1);
	}
	
	private Rect getSingleChannelRect()
	{
		int w = parm.getSrc_width();
		int h = parm.getSrc_height();
		
		int viewWidth = imageView.getWidth();
		int viewHeight = (int)(viewWidth / (double)w * (double)h);

		if ( viewHeight > imageView.getHeight() )
		{
			viewHeight = imageView.getHeight();
			viewWidth = (int)( (double)viewHeight / (double)h * (double)w );
		}
		
		int x = 0;
		int y = 0;
		
		if ( viewWidth == imageView.getWidth() )
		{
			y = (imageView.getHeight() - viewHeight ) / 2;
		}
		else if ( viewHeight == imageView.getHeight() )
		{
			x = (imageView.getWidth() - viewWidth ) / 2;
		}
			
		return new Rect(x, y, x + viewWidth, y + viewHeight);
	}
	
	private int getStatusBarHeight()
	{
	    int result = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	    {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    return result;
	}
   
  //SurfaceCreatedListener
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.v("WebEye_ActChannelPicker", "surfaceChanged  ");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker", "surfaceCreated  ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker", "surfaceDestroyed  ");
	}
   
	private void startMonitorPage(int channelNumber)
	{
		try
		{
			if (service_channel == 0)
			{
				audioOnCheck(false);
				micOnCheck(false);

				current_channel_number = channelNumber;

				for(int i = 0; i < cnt_channel_onepage ; i++)
				{
					if ( MonCtrl[i] != null )
					{
						if (MonCtrl[i].chkLogin)
						{
							MonCtrl[i].isChannelPicker = false;
							MonCtrl[i].serviceFlag = false;

							stopService(i);
						}
						else
						{
							MonCtrl[i] = new MonitorNetCtrl(parm, this);

							MonCtrl[i].serviceFlag = true;
							MonCtrl[i].isChannelPicker = false;
							if ( MonCtrl[i].Login() != 0 )
							{
								MonCtrl[i] = null;
								
								Toast.makeText(getApplicationContext(), 
										"Channel "+i+getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
							}
						}
					}
					else
					{
						MonCtrl[i] = new MonitorNetCtrl(parm, this);
						
						MonCtrl[i].serviceFlag = true;
						MonCtrl[i].isChannelPicker = false;
						if ( MonCtrl[i].Login() != 0 )
						{
							MonCtrl[i] = null;
							
							Toast.makeText(getApplicationContext(), 
									"Channel "+i+getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
						}
					}
				}
				
				swife_YN = false;
				Message msg	= handler.obtainMessage(7, current_channel_number, 0);
				handler.sendMessage(msg);
			}
			else
				ChangeDivision(channelNumber, 1);
		}
		catch ( Exception e )
		{
			Log.e("WebEye_ActChannelPicker", e.getLocalizedMessage());
		}
	}
   
	private void setButtonLayoutMargin(int l, int t, int r, int b)
	{
		LinearLayout.LayoutParams lp	= (LinearLayout.LayoutParams)buttonLayout1.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout1.setLayoutParams(lp);
		
		lp	= (LinearLayout.LayoutParams)buttonLayout2.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout2.setLayoutParams(lp);
		lp	= (LinearLayout.LayoutParams)buttonLayout3.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout3.setLayoutParams(lp);
		
		lp	= (LinearLayout.LayoutParams)buttonLayout4.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout4.setLayoutParams(lp);
		lp	= (LinearLayout.LayoutParams)buttonLayout5.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout5.setLayoutParams(lp);
		lp	= (LinearLayout.LayoutParams)buttonLayout6.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout6.setLayoutParams(lp);
	}

	
	/* 가로모드일때 좌측버튼 너비 지정 */
	private void setButtonLayoutWidth(int nWidth) {
		/* 버턴1번의 레아아웃에서 레이아웃파라미터 구하고 너비 수정후 다시 지정 */
		LinearLayout.LayoutParams TempParam = (LinearLayout.LayoutParams)buttonLayout1.getLayoutParams();
		TempParam.width = nWidth;
		buttonLayout1.setLayoutParams(TempParam);
		
		TempParam = (LinearLayout.LayoutParams)buttonLayout2.getLayoutParams();
		TempParam.width = nWidth;
		buttonLayout2.setLayoutParams(TempParam);
		
		TempParam = (LinearLayout.LayoutParams)buttonLayout3.getLayoutParams();
		TempParam.width = nWidth;
		buttonLayout3.setLayoutParams(TempParam);
		
		TempParam = (LinearLayout.LayoutParams)buttonLayout4.getLayoutParams();
		TempParam.width = nWidth;
		buttonLayout4.setLayoutParams(TempParam);
		
		TempParam = (LinearLayout.LayoutParams)buttonLayout5.getLayoutParams();
		TempParam.width = nWidth;
		buttonLayout5.setLayoutParams(TempParam);
		
		TempParam = (LinearLayout.LayoutParams)buttonLayout6.getLayoutParams();
		TempParam.width = nWidth;
		buttonLayout6.setLayoutParams(TempParam);
	}

	/* Configuration이 바뀔때 수행되는 메소드 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	btn1.setAdjustViewBounds(false);
	    	btn2.setAdjustViewBounds(false);
	    	btn3.setAdjustViewBounds(false);
	    	btn4.setAdjustViewBounds(false);
	    	btn5.setAdjustViewBounds(false);
	    	btn6.setAdjustViewBounds(false);
	    	btn7.setAdjustViewBounds(false);
	    	btn8.setAdjustViewBounds(false);
	    	btn9.setAdjustViewBounds(false);
	    }
	    else
	    {
	    	if(Utility.this_pkname.equals("WG_SMART"))
	    	{
	    		btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    		btn1.setAdjustViewBounds(false);
	    	}
	    	else
	    	{
		    	btn1.setAdjustViewBounds(true);
	    	}
	    	
	    	btn2.setAdjustViewBounds(true);
	    	btn3.setAdjustViewBounds(true);
	    	btn4.setAdjustViewBounds(true);
	    	btn5.setAdjustViewBounds(true);
	    	btn6.setAdjustViewBounds(true);
	    	btn7.setAdjustViewBounds(true);
	    	btn8.setAdjustViewBounds(true);
	    	btn9.setAdjustViewBounds(true);
	    }

	    if(PTZmode == 4 && PTZCtrl != null)
		{
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if(PTZCtrl.specialPTZ)
				{
					showPTZTextControl(true, PTZCtrl.modelName,newConfig.orientation);
					specialPTZUiset(true);
				}
				else
				{
					showPTZTextControl(false, PTZCtrl.modelName,newConfig.orientation); /* PTZ모델이름 표시 안함 */
				}
				
				bMaximum = true;
			}
			else
			{
				showPTZTextControl(false, PTZCtrl.modelName,newConfig.orientation); /* PTZ모델이름 표시안함 */
				bMaximum = false;
				
				singleHeaderBar.setVisibility(View.VISIBLE);
				
				if(!PTZCtrl.specialPTZ)
				{
					/* Table형태의 좌우좌우스틱 */
					tableJoystick.setVisibility(View.VISIBLE);
					
				}
				else
				{
					if(Utility.this_pkname.equals("WG_SMART"))
			    	{
						btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			    		btn1.setAdjustViewBounds(false);
			    	}
					specialPTZUiset(false);
				}
			}
		}

	    if (service_channel == 0)
	    {
	    	if ( bUseTextureView )
	    	{
		    	if ( bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
		    	{
		    		handler.sendMessageDelayed(handler.obtainMessage(18), 300L);
		    		bLandscape = false;
		    	}
		    	else changeTextureViewSize(newConfig.orientation);
	    	}
	    	else
	    	{
				Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		        gia.setSize(column_size, display);
		        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		        {
		        	gia.HeightFirst(true);
		        	gia.notifyDataSetChanged();
		        }
		        else
		        {
		        	gia.HeightFirst(false);
		        	gia.notifyDataSetChanged();
		        }
	    	}
			if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && !bMaximum)
				singleHeaderBar.setVisibility(View.VISIBLE);
		}
	    else if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && !bMaximum)
	    	singleHeaderBar.setVisibility(View.VISIBLE);
	    if (is_zoomed) dZoomInit();
	    super.onConfigurationChanged(newConfig);
	}
	
	private void destroyArray()
    {
		if(streams != null) streams = null;
		if(signalFlag != null) signalFlag = null;
		if(cannotUseFlag != null) cannotUseFlag = null;
		if(unAuthRightFlagCount != null) unAuthRightFlagCount = null;
		if(disabledFlag != null) disabledFlag = null;
		if(channelNumber != null) channelNumber = null;
		if(sensorStatus != null) sensorStatus = null;
		if(videoView != null) videoView = null;
		if(hwVideoParentlayout != null) hwVideoParentlayout = null;
		if(hwVideoChText != null) hwVideoChText = null;
		if(hwVideoSpace != null) hwVideoSpace = null;
		if(hwVideoView != null) hwVideoView = null;
		if(hwVideolayout != null) hwVideolayout = null;
		if(hwVideoimageView != null) hwVideoimageView = null;
    }

	private void destroyBitmap()
	{
		try {
			if(scaled_l2oading != null)
			{
				synchronized (scaled_l2oading)
				{
					if(scaled_l2oading != null)
					{
						synchronized (scaled_l2oading)
						{
							scaled_l2oading.recycle();
							scaled_l2oading = null;	
						}	
					}
				}
			}
			if(l2oading != null)
			{
				synchronized (l2oading)
				{
					if(l2oading != null)
					{
						synchronized (l2oading)
						{
							l2oading.recycle();
							l2oading = null;	
						}
					}
				}
			}
			if(novideo_text != null)
			{
				synchronized (novideo_text)
				{
					if(novideo_text != null)
					{
						synchronized (novideo_text)
						{
							novideo_text.recycle();
							novideo_text = null;
						}
					}
				}
			}
			if(cannot_use_text != null)
			{
				synchronized (cannot_use_text)
				{
					if(cannot_use_text != null)
					{
						synchronized (cannot_use_text)
						{
							cannot_use_text.recycle();
							cannot_use_text = null;
						}
					}
				}
			}
			if(bmpDisabledChannel != null)
			{
				synchronized (bmpDisabledChannel)
				{
					if(bmpDisabledChannel != null)
					{
						synchronized (bmpDisabledChannel)
						{
							bmpDisabledChannel.recycle();
							bmpDisabledChannel = null;
						}
					}
				}
			}
			if(displayimage != null)
			{
				synchronized (displayimage)
				{
					if(displayimage != null)
					{
						synchronized (displayimage)
						{
							displayimage.recycle();
							displayimage = null;
						}
					}
				}
			}
			if(zoomed_image != null)
			{
				synchronized (zoomed_image)
				{
					if(zoomed_image != null)
					{
						synchronized (zoomed_image)
						{
							zoomed_image.recycle();
							zoomed_image = null;
						}
					}
				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

/* Android Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (service_channel == 1) return false;

		menu.add(0, 1, 0, "1 column");
		menu.add(0, 2, 0, "2 columns");
		menu.add(0, 3, 0, "3 columns");
		menu.add(0, 4, 0, "4 columns");
		menu.add(0, 5, 0, "refresh");

		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		try
		{
			/* Observer Unregister*/
			getContentResolver().unregisterContentObserver(rotationObserver);
			
			if(gia != null)
			{
				gia.destroyImages();
				gia = null;
			}
			if(configControl != null)
			{
				configControl.disconnect();
				configControl = null;
			}
			if(eventMonitorThread != null)
			{
				eventMonitorThread.StopThread();
				eventMonitorThread = null;
			}
			if(relayCmdQueue!=null)
				relayCmdQueue = null;
			
			if( videoView != null) videoView = null;
			
			destroyBitmap();
			destroyArray();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		bResume = true;
		bResumePtz = true;
		
		/* PTZ일때 체널프리커로 돌아온 후 board에 Login하기 위해 */
		if(PTZmode == 4)
		{
			if(PTZCtrl == null)
			{
				PTZCtrl = new PTZNetCtrl(parm);
			}
			
			PTZCtrl.Login();
		}
		
		if (service_channel == 0)
		{
			if (bUseTextureView)
			{
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				startService();
			}
		    else if (cnt_channel == 1)
			{
		    	if(changeChannelNum == 0)
		    	{
		    		startMonitorPage(1);
		    	}
		    	else /* 역순검색, 정순검색 되돌아왔을때 singlechannel start */
		    	{
		    		startSingleChannel_Conn();
		    		Log.e("WebEye_ActChannelPicker","PCW_V44 : onResume1");
		    	}
			}
		    else if (single_channel == 0)
			{
				bReconnect = true;
				startService();
				/* Texture view로 할때는 필요 없음 */
				if ( bUseTextureView == false )
				{
					Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
					gia.setSize(column_size, display);
				}
			}
			else
			{
			    startSingleChannel_Conn();
			    Log.e("WebEye_ActChannelPicker","PCW_V44 : onResume2");
			}
		}
		else startServiceChannel();

		onConfigurationChanged(Resources.getSystem().getConfiguration());
		
		/* PTZ조작창이 열린상태로 되돌아왔을때 열렸던 창 닫고 처음 기본화면 표시 */
		if(PTZmode == 4 && tableJoystick.getVisibility() == View.VISIBLE)
		{
			btnPtzCLOSE.callOnClick();
			btn1.callOnClick();
		}
	}
	@Override
	public void onBackPressed()
	{
		Log.d("WebEye_ActChannelPicker", "Channel Picker - onBackPressed()");
		
        btnList.callOnClick();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		Utility.saveParamToFile(this, parm);
		
		Log.d("WebEye_ActChannelPicker", "Home Button Touch");
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onPause()
	{
		try
		{	
			bResume = false;
			bResumePtz = false;
			bReconnect = false;
			
			/* 채널 프리커 나갈때 음성청취나 음성송출을 중단 */
			audioOnCheck(true);
			micOnCheck(true);
			if(PTZmode == 4 && PTZCtrl != null)
			{
				/* PTZ 연결 종료 */
				synchronized (PTZCtrl) {
					PTZCtrl.onDisconnect();
					PTZCtrl = null;
				}
			}
			
			if (service_channel == 0)
			{
				if ( bUseTextureView ) DisconnectAll();
				else if (single_channel == 0)
					DisconnectAll();
				else
					DisconnectAll();
			}
			else
			{
				stopServiceChannel();
				singleChannelTaskTimer(0, 0, true);
				if (monitorService != null)
				{
					synchronized (monitorService)
					{
						monitorService.onDisconnect();
						monitorService = null;
					}
				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(RuntimeException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	private void DisconnectAll()
	{
		for (int i = 0; i < cnt_channel_onepage; i++)
		{
			if (MonCtrl[i] != null)
			{
				synchronized (MonCtrl[i])
				{
					MonCtrl[i].onDisconnect();
					MonCtrl[i] = null;
				}
			}
		}
		stopAllTimer();
	}

	public void startService()
	{
		// Use TextureView
		if ( bUseTextureView )
		{
			try
			{
			 	stopAllTimer();
				if ( videoView[0].mSavedSurfaceTexture != null )
				{
					int disNum = 0, currNum = 0;
					disNum = curDivIndex * hw_currOnepageCount;
					String ChNum = parm.alias;
					if ( cnt_channel >= hw_currOnepageCount && service_channel == 0 )
						ChNum = ChNum + " " + getString(R.string.Channel_) + " (" + (disNum + 1) + "-" + (disNum + hw_currOnepageCount) + ")";
					myTV.setText(ChNum);
			                			
					for ( currNum = 0 ; currNum < hw_maxOnepageCount ; currNum++ )
					{
						if ( hw_columnCount == 2 )
						{
							if ( (currNum+1) == 1 || (currNum+1) == 2 )
							{
								startService(disNum + currNum, new Surface(videoView[currNum].mSavedSurfaceTexture));
							}
							if ( (currNum+1) == 5 || (currNum+1) == 6 )
							{
								startService(disNum + currNum - 2, new Surface(videoView[currNum].mSavedSurfaceTexture));
							}
						}
						else if ( hw_columnCount == 3 )
						{
							if ( (currNum+1) == 1 || (currNum+1) == 2 || (currNum+1) == 3 )
							{
								startService(disNum + currNum, new Surface(videoView[currNum].mSavedSurfaceTexture));
							}
							if ( (currNum+1) == 5 || (currNum+1) == 6 || (currNum+1) == 7 )
							{
								startService(disNum + currNum - 1, new Surface(videoView[currNum].mSavedSurfaceTexture));
							}
							if ( (currNum+1) == 9 || (currNum+1) == 10 || (currNum+1) == 11 )
							{
								startService(disNum + currNum - 2, new Surface(videoView[currNum].mSavedSurfaceTexture));
							}
						}
						else if ( hw_columnCount == 4 )
						{
							startService(disNum + currNum, new Surface(videoView[currNum].mSavedSurfaceTexture));
						}
					}
				}
				else setupTextureView();
			}
			catch(IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			stopAllTimer();
			
			refresh_count = 0; /* 항상 채널프리커로 진입시 이 변수는 초기화 해줌 */
			
			for (int i = 0; i < cnt_channel_onepage; i++)
			{
				startService(i);
			}
		}
	}
	
	public void startServiceChannel()
	{
		try
		{
			if (monitorService != null)
			{
				stopServiceChannel();
			}
			else
			{
				monitorService = new MonitorNetCtrl(parm, this);
				monitorService.isChannelPicker = false;
			}
			if (monitorService.Login() != 0)
			{
				monitorService = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Service Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					}
				});
			}
			else
			{
				monitorService.startServiceChannel(parm,channelNumber,Controller.current_channel_count);
				singleChannelTaskTimer(0,0,false);
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void singleChannelTaskTimer(int channel, int cameraID, boolean disconnect)
	{
		if (channel < 0)	return;
		if (cameraID < 0)	return;
		try
		{
			if(disconnect)
			{
				if(mTask[channel] != null)
				{
					mTimer[channel].cancel();
					mTimer[channel] = null;
					mTask[channel].cancel();
					mTask[channel] = null;
				}
			}
			else
			{
				if(mTimer[channel] != null)
				{
					if(mTask[channel] != null)
					{
						mTask[channel].cancel();
						mTask[channel] = null;
					}
					mTimer[channel].cancel();
					mTimer[channel] = null;
				}

				mTimer[channel] = new Timer();
				if(service_channel == 1)
					mTask[channel] = new MyTimerTask(monitorService,parm,this);
				else if(service_channel == 0 && single_channel == 1)
					mTask[channel] = new MyTimerTask(MonCtrl[channel],parm,this);
				else if(service_channel == 0 && single_channel == 0)
					mTask[channel] = new MyTimerTask(MonCtrl[channel],eachParm[cameraID],this);
				
				mTimer[channel].schedule(mTask[channel], 5000, 7000); // 5초 후부터 7초마다 실시간 뷰 체크
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopServiceChannel()
	{
		if (monitorService != null)		monitorService.stopService();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int itemCnt = item.getItemId();
	   	if(itemCnt <= 4)
	   	{
	   		if (gia != null) {	// the hardware grid has no adapter
	   			this.column_size = itemCnt;
				gia.setSize(column_size,display);
				gia.notifyDataSetChanged();
				myGV.setNumColumns(this.column_size);
	   		}
	   	}
	   	else
	   	{	   		   		   		
	   		for(int i=0;i<cnt_channel_onepage;i++)
	   		{
	   			stopService(i);
	   		}
	   		
	   		for(int i=0;i<cnt_channel_onepage;i++)
			{
				mTimer[i] = new Timer();
			}
	   		bReconnect = true;
			startService();
	   	}
	   	
		return super.onOptionsItemSelected(item);
	}
	
	public void auto_refresh()
	{
		Log.e("WebEye_ActChannelPicker","~~~~~~~~~~~~auto refresh activated"); 
		for(int i=0;i<cnt_channel_onepage;i++)
    	{
			if (MonCtrl[i] != null) {
				stopService(i);				
				// 연결된 경우에만 disconnect
				if(MonCtrl[i].isConnected)
					MonCtrl[i].onDisconnect();	
				MonCtrl[i] = null;
			}
		}
		for(int i=0;i<cnt_channel_onepage;i++)
		{
			mTimer[i] = new Timer();
		}
		bReconnect = true;
		startService();
	}
	
    // ------------------------------------------------------------------------------------
	// Prepare a dialog box for Log type selection for valid channels.
	// ------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
		case 0:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);					
			builder.setItems(R.array.logtype, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) { 
					String action_arr[] = getResources().getStringArray(R.array.logtype);

					Intent intent = new Intent(mypoint, ActLog.class);

					intent.putExtra("bssluse", parm.bSSL);
					intent.putExtra("add_alias", parm.alias);
					intent.putExtra("add_ip", parm.address);
					intent.putExtra("add_port", Integer.toString(parm.port));
					intent.putExtra("add_id", parm.username);
					intent.putExtra("add_pw", parm.password);					
					intent.putExtra("win_dvr", parm.win_dvr);
					intent.putExtra("add_serial", parm.serial);
					intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
					intent.putExtra("channel_enable", channel_enable);
					
					intent.putExtra("channel_picker", 1);
					intent.putExtra("playbackStream1", parm.playbackstream1);
					intent.putExtra("playbackStream2", parm.playbackstream2);
					
				    if (parm.magicNum != null) 					
				    	intent.putExtra("add_magic", parm.magicNum);					
					else 
						WebEye.NSLog.w("Listener","magic number is null");					
					
					intent.putExtra("add_action", action_arr[which]);
					
					startActivityForResult(intent, 1);
						
				} 			
			});			
			dialog = builder.create();
			
			break;
			
		default:
		}
		return dialog;
	}
	
	private void startSingleChannel(int midx)
	{
		this.current_channel_number = midx;
		
		if(cur_page > 0) {
			midx = midx - (cur_page * cnt_channel_onepage);
		}
			
		if(midx >= cnt_channel_onepage) {
			midx = cnt_channel_onepage;
		}	
		if(midx < 0) {
			midx = 1;
		}
		
		if (streams != null && parm != null) {
			// 스트림이 2개 이하이고 1채널화면 Resolution이 높거나 서버가 지원하지 않으면 low stream
			if (streams.length <= 2 &&
				(nLiveResolution == 2 || streams.length <= nLiveResolution)) {
				
				parm.setStreamInfo(streams[streams.length - 1]);
				streamChange(streams.length - 1, true);
				stream_num = streams.length - 1;

				Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
				
			} else {
				
				parm.setStreamInfo(streams[stream_num]);
				
			}
		}
		
		if(swife_YN == true)
		{
			for(int i=0; i<cnt_channel_onepage; i++)
			{
				if ( MonCtrl[i] == null ) {
					startSingleChannel_Conn();
				}
				// Live화면에서 1채널보기 => 2채널보기 => 1채널보기 								
				else {	
					// 1채널모드 flag설정
					MonCtrl[i].isChannelPicker = false;	

					// 다른채널이면 현재 서비스하고 있는 채널 서비스 중단
					if( i+1 != midx ) {
						MonCtrl[i].serviceFlag = false;
						stopService(i);
					}
					else {		
						// 서비스가 안되었을 경우
						if( MonCtrl[i].serviceFlag == false ) {
							
							if(Utility.this_pkname.equals("WG_KPS")) {
				    			if( cannotUseFlag[this.current_channel_number - 1] == 1 ) {
				    				startSingleChannel_Conn();
				    			}
				    			else {
				    				MonCtrl[i].serviceFlag = true;
				    				MonCtrl[i].startService(parm);
				    			}
				    		}
				    		else {
				    			MonCtrl[i].serviceFlag = true;
				    			MonCtrl[i].startService(parm);
				    		}
						}
					}
				}
			}
		}
		else
		{
			if( MonCtrl[midx-1] == null ) {
				startSingleChannel_Conn();
			}
			else {		
				if( MonCtrl[midx-1].chkLogin == false ) {
					startSingleChannel_Conn();
				}
				else {	
					if(Utility.this_pkname.equals("WG_KPS")) {
		    			if( cannotUseFlag[this.current_channel_number - 1] == 1 ) {
		    				startSingleChannel_Conn();
		    			}
		    			else {
		    				MonCtrl[midx-1].serviceFlag = true;
		    				MonCtrl[midx-1].startService(parm);
		    			}
		    		}
		    		else {
		    			MonCtrl[midx-1].serviceFlag = true;
		    			MonCtrl[midx-1].startService(parm);
		    		}
				}
			}
		}
		
		singleChannelTaskTimer(midx-1, 0, false);
	}
	
	// 1채널모드인데 connect를 다시 해야하는 경우에 대한 method
	private void startSingleChannel_Conn() {
		
		int midx;
		if(cur_page > 0) {
			midx = (current_channel_number - (cur_page * cnt_channel_onepage));
		}
		else {
			midx = current_channel_number;
		}
		
		if(midx >= cnt_channel_onepage) {
			midx = cnt_channel_onepage;
		}	
		if(midx < 0) {
			midx = 1;
		}
		
		Log.d("WebEye_ActChannelPicker","midx" + midx);
		if( MonCtrl[midx-1] != null ) {
    		MonCtrl[midx-1].stopService();
    		MonCtrl[midx-1] = null;
    		bStopped = true;
    	}
    	MonCtrl[midx-1] = new MonitorNetCtrl(parm, this);
    	MonCtrl[midx-1].isChannelPicker = false;
    	
    	int ret = MonCtrl[midx-1].Login();
		if(ret != 0) {
			MonCtrl[midx-1] = null;
			runOnUiThread(new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	Toast.makeText(getApplicationContext(), "Single Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
		        }
		    }));
		}
		else {
			if( bStopped ) {
				bStopped = false;
				MonCtrl[midx-1].requestStreamsInfo();			
			}
			else {
				MonCtrl[midx-1].startService(parm);
			}
			MonCtrl[midx-1].serviceFlag = true;
		}
	}
	
	// ------------------------------------------------------------------------------------
	// startService() method and its relatives.
	// ------------------------------------------------------------------------------------

	public void startService(int channelno, Surface sur)
	{
		int midx, realChannelNumber;

		if(bUseHWDecode) {
			realChannelNumber = channelno;
			midx = channelno % cnt_channel_onepage;
		} else {
			realChannelNumber = channelno + (cur_page*cnt_channel_onepage);
			midx = (channelno % cnt_channel_onepage);
		}

		if(eachParm.length <= realChannelNumber) return;

		if(midx < 0 || midx >= cnt_channel_onepage) return;

		// 기존 채널 중지하고,
		if( MonCtrl[midx] != null ) {
			stopService(midx);
			MonCtrl[midx].onDisconnect();
			MonCtrl[midx] = null;
		}

		// 채널별로 데이터 주어야 하는 부분
		MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);		
		MonCtrl[midx].isChannelPicker = true;
		MonCtrl[midx].setSurface(sur);
		
		int ret = MonCtrl[midx].Login();
		if( ret != 0 ) {
			MonCtrl[midx] = null;
			Toast.makeText(getApplicationContext(), "Channel " + (channelno+1) + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
		}	
		else{
			singleChannelTaskTimer(midx, realChannelNumber, false);
		}
	}
		
	public void startService(int channelno)
	{		
		int midx, realChannelNumber;

		if(bUseHWDecode) {
			realChannelNumber = channelno;
			midx = channelno % cnt_channel_onepage;
		} else {
			realChannelNumber = channelno + (cur_page * cnt_channel_onepage);
			midx = (channelno % cnt_channel_onepage);
		}

		if(midx < 0 || midx >= cnt_channel_onepage) return;

		if(eachParm.length <= realChannelNumber) {
			stopService(midx);
			gia.myChannelName[midx] = "";
			if( MonCtrl[midx] != null ) MonCtrl[midx].onDisconnect();
			MonCtrl[midx] = null;
			return;
		}

		if( bIsFlingChk ) {
			// 기존 채널 중지하고,
			if( MonCtrl[midx] != null ) {
				stopService(midx);
				MonCtrl[midx].chkLogin = false;
				MonCtrl[midx].onDisconnect();
				MonCtrl[midx] = null; 			
				MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);
			}
			else {
				MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);
			}
		}
		else {
			// 기존 채널 중지하고,
			if( MonCtrl[midx] != null ) {
				stopService(midx);
			}
			else {
				MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);
			}
		}

		if(MonCtrl[midx].chkLogin) {
			MonCtrl[midx].startService(eachParm[realChannelNumber]);
		}
		else {
			int ret = MonCtrl[midx].Login();
			if( ret != 0 ) {
				MonCtrl[midx] = null;
				Toast.makeText(getApplicationContext(), "Channel "+(channelno+1)+getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
			}	
		}

		// 로그인 실패로 제거된 경우는 건너뜀
		if (MonCtrl[midx] != null) {
			MonCtrl[midx].serviceFlag = true;
			// 채널별로 데이터 주어야 하는 부분
			MonCtrl[midx].isChannelPicker = true;
		}

	    singleChannelTaskTimer(midx, realChannelNumber, false);
	    
	}

	private void stopAllTimer() {
		for(int i=0;i<cnt_channel_onepage;i++) {
			singleChannelTaskTimer(i, 0, true);
		}
	}
	
	public void stopService(int midx)
	{			
		if(midx>=cnt_channel_onepage) return ;
		if (MonCtrl[midx] != null) {		
			service_stop_checker = MonCtrl[midx].stopService();
		}
		singleChannelTaskTimer(midx, 0, true);
		
	}
	
	

	private void streamChange(int stream, int channel, boolean bSingle) {		
		WebEye.NSLog.d("WebEye_ActChannelPicker", "streamChange " + channel);
		
		int midx = bUseHWDecode ? channel % cnt_channel_onepage : channel - (cur_page * cnt_channel_onepage);
		if (midx < 0 || midx >= cnt_channel_onepage) return;
		MonCtrl[midx].setDivision(1);		
		synchronized (MonCtrl) {
			MonCtrl[midx].stopService();
		}
		
		eachParm[channel].setStreamInfo(streams[stream]);
		setRect(eachParm[channel]);
		MonCtrl[midx].startService(eachParm[channel]);
	}

    public void setRectServiceChannel(JWebEyeParm p){
    	int _width = p.getSrc_width();
		int _height = p.getSrc_height();
		
		if(imageView.getWidth() == 0) return;
				
		int nres = p.getResolution();

		if((nres == 3 || nres == 7)&&(p.resolution_name.length()==0||p.resolution_name.equals("HALF")))
		{
			_height = 2 * _height;// 2배로!
		}
		
		int image_height_local;
		int image_width_local;
		int left;
		int top;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			image_width_local = imageView.getWidth();
			image_height_local = imageView.getHeight();

			left = 0;
			top = 0;

		} else {
			image_width_local = imageView.getWidth();
			image_height_local = (int) (image_width_local / (double) _width * _height);
			if (image_height_local > imageView.getHeight()) {
				image_height_local = imageView.getHeight();
				image_width_local = (int) (image_height_local / (double) _height * _width);
			}

			if (image_width_local == imageView.getWidth()) {
				left = 0;
				top = (imageView.getHeight() - image_height_local) / 2;
			} else if (image_height_local == imageView.getHeight()) {
				left = (imageView.getWidth() - image_width_local) / 2;
				top = 0;
			} else {
				left = 0;
				top = 0;
			}
		}
		
		src = new Rect(0, 0, _width, _height);
		dst = new Rect(left, 
					   top, 
					   left + image_width_local, 
					   top + image_height_local);
			
	    try {
	      if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
	        Log.e("WebEye_ActChannelPicker","when the memory allocaion fails width=" + _width + ", height = " + _height);
	        scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
	      }
	    } catch (Exception e) {
	      WebEye.NSLog.e("WebEye_ActChannelPicker","loading image create failed", e);
	    }
    }
    
    public void RefreshRect(int width, int height){
    	int _width = width;
		int _height = height;
		
		if(imageView.getWidth() == 0)
			return;
				
		if(_width > _height * 2) {_height = _height * 2;}
		if(_width < _height) {_width*=2;}
		int left = 0, top = 0;
		int image_width_local = 0;
		int image_height_local = 0;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			image_width_local = imageView.getWidth();
			image_height_local = imageView.getHeight();
			left = 0;
			top = 0;

		} else {
			image_width_local = imageView.getWidth();
			image_height_local = (int) (image_width_local / (double) _width * _height);
			if (image_height_local > imageView.getHeight()) {
				image_height_local = imageView.getHeight();
				image_width_local = (int) (image_height_local / (double) _height * _width);
			}
			if (image_width_local == imageView.getWidth()) {
				left = 0;
				top = (imageView.getHeight() - image_height_local) / 2;
			} else if (image_height_local == imageView.getHeight()) {
				left = (imageView.getWidth() - image_width_local) / 2;
				top = 0;
			} else {
				left = 0;
				top = 0;
			}
		}
		
		src = new Rect(0, 0, _width, _height);
		dst = new Rect(left, 
					   top, 
					   left + image_width_local, 
					   top + image_height_local);		
	
		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
	
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker","loading image create failed", e);
		}
    }
    
    public void setRect(JWebEyeParm p){
		int _width = p.getSrc_width();
		int _height = p.getSrc_height();
		int nres = p.getResolution();
		
		if((nres == 3 || nres == 7)&&(p.resolution_name.length()==0||p.resolution_name.equals("HALF")))
		{
			_height = 2 * _height;// 2배로!
		}
		
		int image_width_local = image_width;
		int image_height_local = image_height;
		int left = 0, top = 0;

	    image_height_local = (int) (image_width_local / (double) _width * _height);
		if (image_height_local > image_height) {
			image_height_local = image_height;
			image_width_local = (int) (image_height_local / (double) _height * _width);
		}
		
		if (image_width_local == image_width) {
			left = 0;
			top = (image_height - image_height_local) / 2;
		} else if (image_height_local == image_height) {
			left = (image_width - image_width_local) / 2;
			top = 0;
		} else {
			left = 0;
			top = 0;
		}
		
		src = new Rect(0, 0, _width, _height);
		dst = new Rect(left, 
					   top, 
					   left + image_width_local, 
					   top + image_height_local);
			
		Log.d("WebEye_ActChannelPicker","_width = " + _width + ", _height = " + _height);

	    try {
	      if ((scaled_l2oading != null) && !scaled_l2oading.isRecycled()) {
	        synchronized (scaled_l2oading) {
	          if ((scaled_l2oading != null) && !scaled_l2oading.isRecycled()) {
	            if ((scaled_l2oading.getWidth() != _width) || (scaled_l2oading.getHeight() != _height)) {
	              Bitmap tmp = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
	              scaled_l2oading.recycle();
	              scaled_l2oading = null;
	              scaled_l2oading = tmp;
	            }
	          }
	        }
	      } else {
	        scaled_l2oading = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
	      }
	    } catch (Exception e) {
	      WebEye.NSLog.e("WebEye_ActChannelPicker","loading image create failed", e);
	    }
	  }    

	private boolean ChannelEnable(int channel)
	{
		// channel : 1-based
		return ((channel_enable >> (channel -1)) & 1) == 1;
	}


    /********************************************************************************
     * Local Method
     ********************************************************************************/
    
    private void drawLoading() {
		c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
		c.drawColor(Color.BLACK);
		
		// Division 출력하기
				
		// Caption 출력하기
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		 //Get dpi information 
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi){
        case 240:
        	textPaint.setTextSize(20);
        	break;

        case 120:
        	textPaint.setTextSize(10);
        	break;

        case 160:
        	textPaint.setTextSize(15);
        	break;

        case 320:
        	textPaint.setTextSize(25);
        	break;
        	
        case 480:
        	textPaint.setTextSize(35);
        	break;

        default:
        	textPaint.setTextSize(40);
        }
        
		textPaint.setARGB(0xff, 255, 255, 255);
		textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setStyle(Paint.Style.FILL);
        c.drawText(mDivisionText, Utility.dpToPx(5), 50 + singleHeaderBar.getHeight(), textPaint);
        
		// Loading 출력하기
        Rect rct;
		rct = getSingleChannelRect();
		if(rct == null) {
			holder.unlockCanvasAndPost(c);
			return; 
		}
		
        // 글씨 옵션 설정
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG); 

		 //Get dpi information 
        switch(metrics.densityDpi){
        case 240:
        	textPaint.setTextSize(25);
        	break;

        case 120:
        	textPaint.setTextSize(15);
        	break;

        case 160:
        	textPaint.setTextSize(20);
        	break;

        case 320:
        	textPaint.setTextSize(30);
        	break;
        	
        case 480:
        	textPaint.setTextSize(40);
        	break;

        default:
        	textPaint.setTextSize(45);
        }
        
		textPaint.setARGB(0xff, 255, 255, 255);
		textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setStyle(Paint.Style.FILL);
				
		String text;
		text = getString(R.string.Video_Loading);
        
		int height = (int) Math.ceil(textPaint.getTextSize());
		int width = (int) Math.ceil(textPaint.measureText(text));
		
        c.drawText(text,rct.left+(rct.width()-width)/2,rct.top+height+(rct.height()-height)/2, textPaint);

        holder.unlockCanvasAndPost(c);
	}

    private void clearSurfaceView(boolean drawText, boolean drawDisabled) {
        c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
		c.drawColor(Color.BLACK);
		
		// Division 출력하기
				
		// Caption 출력하기
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		 //Get dpi information 
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi){
        case 240:
        	textPaint.setTextSize(20);
        	break;

        case 120:
        	textPaint.setTextSize(10);
        	break;

        case 160:
        	textPaint.setTextSize(15);
        	break;

        case 320:
        	textPaint.setTextSize(25);
        	break;
        	
        case 480:
        	textPaint.setTextSize(35);
        	break;

        default:
        	textPaint.setTextSize(40);
        }
        

		textPaint.setARGB(0xff, 255, 255, 255);
		textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setStyle(Paint.Style.FILL);
        c.drawText(mDivisionText, Utility.dpToPx(5), 50 + singleHeaderBar.getHeight(), textPaint);
        
		// NoVideo와 DISABLED 출력하기
        Rect rct;
        if(drawText) {
			if(Controller.current_channel_count == 1 || single_channel == 1) {
				if(signalFlag[current_channel_number-1] == 0 || cannotUseFlag[current_channel_number-1] == 1 || disabledFlag[current_channel_number-1] == 1) {
					if(single_channel == 1)
		            	rct = getSingleChannelRect();
		            else
		            	rct = getChannelRect(0);
					if(rct == null) {
						holder.unlockCanvasAndPost(c);
						return; 
					}
					
			        // 글씨 옵션 설정
					textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG); 

					 //Get dpi information 
			        switch(metrics.densityDpi){
			        case 240:
			        	textPaint.setTextSize(20);
			        	break;

			        case 120:
			        	textPaint.setTextSize(10);
			        	break;

			        case 160:
			        	textPaint.setTextSize(15);
			        	break;

			        case 320:
			        	textPaint.setTextSize(25);
			        	break;
			        	
			        case 480:
			        	textPaint.setTextSize(35);
			        	break;

			        default:
			        	textPaint.setTextSize(40);
			        }
			        
					textPaint.setARGB(0xff, 255, 255, 255);
					textPaint.setTypeface(Typeface.DEFAULT);

			        textPaint.setStyle(Paint.Style.FILL);
					
					String text;
		            if (cannotUseFlag[current_channel_number-1] == 1 && drawDisabled) {
		            	text = getString(R.string.settings_disabled);
		            } else if (cannotUseFlag[current_channel_number-1] == 1) {
		            	text = getString(R.string.CannotUse);
		            } else if (drawDisabled ) {
		            	text = getString(R.string.settings_disabled);
		            } else {
		                text = getString(R.string.NoVideo);
		            }
		            
					int height = (int) Math.ceil(textPaint.getTextSize());
					int width = (int) Math.ceil(textPaint.measureText(text));
					
			        c.drawText(text,rct.left+(rct.width()-width)/2,rct.top+height+(rct.height()-height)/2, textPaint);
		            
			        if (single_load) {
			        } else {
			            single_load = true;
			        }
			        dZoomInit();
				}
			}
        }

        holder.unlockCanvasAndPost(c);  //해당 부분을 타지 않고 return이 되는 분기가 있어 여기서 수행
	}

    // No Video & Disabled text output method using Image file
    public void singleDrawNovideo(boolean drawText, boolean drawDisabled) {
        c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
		c.drawColor(Color.BLACK);
		
		// Division 출력하기 
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		 //Get dpi information 
       DisplayMetrics metrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(metrics);
       switch(metrics.densityDpi){
       case 240:
       	textPaint.setTextSize(20);
       	break;

       case 120:
       	textPaint.setTextSize(10);
       	break;

       case 160:
       	textPaint.setTextSize(15);
       	break;

       case 320:
       	textPaint.setTextSize(25);
       	break;
       	
       case 480:
       	textPaint.setTextSize(35);
       	break;

       default:
       	textPaint.setTextSize(40);
       }

	   textPaint.setARGB(0xff, 255, 255, 255);
	   textPaint.setTypeface(Typeface.DEFAULT);
	   textPaint.setStyle(Paint.Style.FILL);
	   c.drawText(mDivisionText, Utility.dpToPx(5), 50 + singleHeaderBar.getHeight(), textPaint);

		Rect rct;
        if(drawText) {
			if(Controller.current_channel_count == 1 || single_channel == 1) {
				 if((signalFlag[current_channel_number-1] == 0 || cannotUseFlag[current_channel_number-1] == 1)) {
                     if(single_channel == 1)
                          rct = getSingleChannelRect();
                    else
                    	  rct = getChannelRect(0);
					 if(rct == null) {
						 holder.unlockCanvasAndPost(c);
						 return;
					}
					
					Bitmap tmp_btm;
					
		            if (cannotUseFlag[current_channel_number-1] == 1 && drawDisabled) {
		            	tmp_btm = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
		            } else if (cannotUseFlag[current_channel_number-1] == 1) {
	                	tmp_btm = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
		            } else if (drawDisabled) {
		            	tmp_btm = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
		            } else {
		            	tmp_btm = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
		            }

		            if(imgview_single.getVisibility() == View.GONE) {
		            	imgview_single.setVisibility(View.VISIBLE);
		            }
		    		imgview_single.setImageBitmap(tmp_btm);
			        
		    		if (single_load) {
			        } else {
			            single_load = true;
			        }
		    		
			        dZoomInit();
				}
			}
        }
        holder.unlockCanvasAndPost(c);  //해당 부분을 타지 않고 return이 되는 분기가 있어 여기서 수행
	}

	private void ChangeDivision(final int target_channel, int channel_count) {
		if (is_zoomed) {
			dZoomInit();
		}		
		if (Controller.current_channel_count == 1
				&& (current_channel_number != target_channel || channel_count != 1)) {
			audioOnCheck(false);
			micOnCheck(false);
		}
		
		Controller.current_channel_count = channel_count;
		// If the input channel count is larger than the maximum channels, it sets the channel as the maximum value of that system.  
		if (Controller.current_channel_count > cnt_channel) {
			Controller.current_channel_count = cnt_channel;
		}

		if(monitorService != null)
		{
			monitorService.stopService();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				bDraw = false;

				try {
					if (displayimage != null) {
						synchronized (displayimage) {
							if (displayimage != null) {
								displayimage.recycle();
								
								setBitmap(displayimage, holder, c, parm);
								
								drawLoading();
							}
						}
					}
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
			}
		}).start();
	
		cur_div_index = target_channel;

		if (channel_count == 1) { 
				SetChannelNumbers(cur_div_index, channel_count);
				parm.channelNum = cur_div_index;
				current_channel_number = cur_div_index;
		} else if(channel_count == 4 ) {
			SetChannelNumbers((cur_div_index-1)*channel_count+1, channel_count);
		} else if(channel_count == 9 ) {
			if(cur_div_index == 1) {	//1 Page
				SetChannelNumbers(cur_div_index, channel_count);
			}
			else if(cur_div_index == (cnt_channel/9)+1) {	// Last Page
				SetChannelNumbers(cnt_channel-channel_count+1, channel_count);
			} else {
				SetChannelNumbers((cur_div_index-1)*channel_count+1, channel_count);
			}
		} else {
			SetChannelNumbers(1, channel_count);
		}
		if (channel_count != 1) {
			clearSurfaceView(true, false);
		} else {
			clearSurfaceView(false, false);
		}
		
		if (channel_count == 1) {
			if (target_channel != current_channel_number) {
				audioOnCheck(true);
				micOnCheck(true);
			}
			mDivisionText = String.format("CH %d", target_channel);
			setLayout(30);
        } else {
        	singleBottomBar.setVisibility(View.GONE);
        	specialPtzlayout.setVisibility(View.GONE);
        	mDivisionText = String.format("%d %s", channel_count, Character.toString((char)(target_channel+'A'-1)));
            setLayout(0);
        }

		// call start service
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				if(monitorService != null)
				{
					if(streams!= null){
					if(streams.length <= 2 &&
					((nLiveResolution == 2) || 
					(streams.length <= nLiveResolution))
							){
				        parm.setStreamInfo(streams[streams.length-1]);	
					    streamChange(streams.length-1, true);			
					    stream_num = streams.length-1;
					    runOnUiThread(new Thread(new Runnable(){
							public void run() {
							Toast.makeText(mypoint, 
							getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
							}
							}));
					    
					}else{
						parm.setStreamInfo(streams[stream_num]);
					}
				        
					}
					monitorService.startServiceChannel(parm,
							channelNumber, Controller.current_channel_count);
				}
			}
		});
		
		t.setPriority(8);
        t.start();
        
		singleChannelTaskTimer(0, 0, false);
	}

	private void clearImageView() {
        c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
        c.drawColor(Color.BLACK);
        holder.unlockCanvasAndPost(c);
	}
	
	private void startMultiChannel() {
		if(is_zoomed == true)
			dZoomInit();
		
		clearImageView();

        imageView.setVisibility(View.GONE);
        
        if(bUseTextureView == true) {
			ShowTextureView(true);
        	bUseHWDecode = true;
        } else {
            gridLayout.setVisibility(View.VISIBLE);
            bUseHWDecode = false;
        }
        
        singleBottomBar.setVisibility(View.GONE);
        specialPtzlayout.setVisibility(View.GONE);
		
        int m_idx = 0;
		if(cur_page > 0)
			m_idx = current_channel_number - cur_page*cnt_channel_onepage; 
		else
			m_idx = current_channel_number;
		if(m_idx > cnt_channel_onepage)
			m_idx = cnt_channel_onepage;
		
		if (m_idx < 0)
			m_idx = 1;
		Log.d("WebEye_ActChannelPicker", "multi ch midx" + m_idx);
		if (MonCtrl[m_idx - 1] != null) {
			MonCtrl[m_idx - 1].stopService();
		}

		bReconnect = true;
        startService();
        
	}

	public void btnDivision(View v) {
		if (!menuDivision.IsShow()) {
			menuDivision.show(v);
		} else {
			menuDivision.close();
		}
	}

	public void btnCol1(View v) {
		
		if(bUseHWDecode) {
			if(hw_columnCount != 1) {   // 현재 해당 1채널 모드가 아닐 경우에는 진입
				curDivIndex = 0;    // 가상 분할 번호는 모두 '0'번
				single_channel = 1;
				hw_columnCount = 1;
				hw_rowCount = 1;
	 
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				
				hw_currOnepageCount = hw_columnCount*hw_rowCount;
				if(cnt_channel <= hw_currOnepageCount) {
	                maxDivIndex = 1;
	            } else {
	                maxDivIndex = (cnt_channel/hw_currOnepageCount);
	            }
				
				sendDivChangeMsg();
			}
		} else {
			if(PTZmode == 4) { 
				ptzButtonClicked = 0;
				//PTZ중 1 클릭시 Stop 전송
				PTZStop();
				setPtzLayout(false);
			}

			bIsFlingChk = false;
			
			if (service_channel == 0) {
				if (single_channel == 1) {
					single_channel = 0;
					audioOnCheck(false);
					micOnCheck(false);
					startMultiChannel();
				}
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				column_size = 1;
				gia.setSize(column_size, display);
				gia.notifyDataSetChanged();

				myGV.setNumColumns(column_size);	// Code for refresh GridView with changed channel's number
				setLayout(0);
			} else {
				if (menu9.IsShow())
					menu9.close();
				if (menu4.IsShow())
					menu4.close();
				if (menuStream != null && menuStream.IsShow())
					menuStream.close();
				if (!menu1.IsShow()) {
					menu1.show(v);
				} else {
					menu1.close();
				}
			}
		}
	}

	public class PTZCmdParm
	{
		public PTZCmdParm(byte relayNumber, byte relayAction)
		{
			this.relayNumber = relayNumber;
			this.relayAction = relayAction;
		}

		public byte relayNumber;
		public byte relayAction;
	}

	public void btnCol2(View v)
	{
		if (bUseHWDecode)
		{

			if ( hw_columnCount != 2 ) {

				curDivIndex 		= 0;
				single_channel 		= 0;
				hw_columnCount 		= 2;
				hw_rowCount 		= 2;
				initHwActiveLayout_index		= 0;
				initHwVisibleLayout_index		= 0;

				hw_currOnepageCount = hw_columnCount * hw_rowCount;
				if ( cnt_channel <= hw_currOnepageCount ) maxDivIndex = 1;
				else
				{
					if ( (cnt_channel % hw_currOnepageCount) > 0 ) maxDivIndex = (cnt_channel/hw_currOnepageCount)+1;
					else maxDivIndex = cnt_channel/hw_currOnepageCount;
				}

				sendDivChangeMsg();
			}

			return;
		}

		if ( this.PTZmode == 4 )
		{
			this.ptzButtonClicked = 0;
			this.PTZStop();
			setPtzLayout( false );
		}
		bIsFlingChk = false;
		if (service_channel == 0) // 전체 채널 보기인 경우만
		{
			if (single_channel == 1)
			{
				single_channel = 0;
				audioOnCheck( false );
				micOnCheck( false );
				startMultiChannel();
			}
			//  현재 디바이스 정보를 읽어 온다.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			ChannelPicker.column_size = 2;
			gia.setSize( ChannelPicker.column_size , display ); // 폭 설정
			gia.notifyDataSetChanged();
			myGV.setNumColumns( ChannelPicker.column_size );

			setLayout(0); // 원래 모양으로
		}
		else
		{
			if (menu1.IsShow()) menu1.close();
			if (menu9.IsShow()) menu9.close();
			if ((null != menuStream) && menuStream.IsShow()) menuStream.close();

			if (menu4.IsShow() == false)
				menu4.show(v);
			else
				menu4.close();
		}
	}

	public void btnCol3(View v)
	{
		if (bUseHWDecode)
		{
			if ( hw_columnCount != 3)
			{

				curDivIndex 		= 0;
				single_channel 		= 0;
				hw_columnCount 		= 3;
				hw_rowCount 		= 3;
				initHwActiveLayout_index		= 0;
				initHwVisibleLayout_index		= 0;

				hw_currOnepageCount = hw_columnCount * hw_rowCount;

				if ( cnt_channel <= hw_currOnepageCount ) maxDivIndex = 1;
				else
				{
					if ( (cnt_channel % hw_currOnepageCount) > 0 ) maxDivIndex = (cnt_channel/hw_currOnepageCount)+1;
					else maxDivIndex = cnt_channel/hw_currOnepageCount;
				}

				sendDivChangeMsg();
			}

			return;
		}

		if ( this.PTZmode == 4 )
		{
			this.ptzButtonClicked = 0;
			this.PTZStop();
			setPtzLayout( false );
		}
		bIsFlingChk = false;
		if (service_channel == 0)
		{
			if (single_channel == 1)
			{
				single_channel = 0;
				audioOnCheck( false );
				micOnCheck( false );
				startMultiChannel();
			}
			//  현재 디바이스 정보를 읽어 온다.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			ChannelPicker.column_size = 3;
			gia.setSize( ChannelPicker.column_size , display ); // 폭 설정
			gia.notifyDataSetChanged();
			myGV.setNumColumns( ChannelPicker.column_size );

			setLayout(0); // 원래 모양으로
		}
		else
		{
			if (menu1.IsShow()) menu1.close();
			if (menu4.IsShow()) menu4.close();
			if ((null != menuStream) && menuStream.IsShow()) menuStream.close();

			if (menu9.IsShow() == false)
				menu9.show(v);
			else
				menu9.close();
		}
	}

	public void btnCol4(View v)
	{

		if (bUseHWDecode)
		{
			if ( hw_columnCount != 4)
			{
				curDivIndex 		= 0;
				single_channel 		= 0;
				hw_columnCount 		= 4;
				hw_rowCount 		= 4;
				initHwActiveLayout_index		= 0;
				initHwVisibleLayout_index		= 0;

				hw_currOnepageCount = hw_columnCount * hw_rowCount;

				if ( cnt_channel <= hw_currOnepageCount ) maxDivIndex = 1;
				else
				{
					if ( (cnt_channel % hw_currOnepageCount) > 0 ) maxDivIndex = (cnt_channel/hw_currOnepageCount)+1;
					else maxDivIndex = cnt_channel/hw_currOnepageCount;
				}
				sendDivChangeMsg();
			}

			return;
		}

		if ( this.PTZmode == 4 )
		{
			this.ptzButtonClicked = 0;
			this.PTZStop();
			setPtzLayout( false );
		}
		bIsFlingChk = false;
		if (service_channel == 0)
		{
			if (single_channel == 1)
			{
				single_channel = 0;
				audioOnCheck( false );
				micOnCheck( false );
				startMultiChannel();
			}
			//  현재 디바이스 정보를 읽어 온다.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			ChannelPicker.column_size = 4;
			gia.setSize( ChannelPicker.column_size , display ); // 폭 설정
			gia.notifyDataSetChanged();
			myGV.setNumColumns( ChannelPicker.column_size );

			setLayout(0); // 원래 모양으로
		}
		else
		{
			if (cnt_channel < 16) // 16채널 이상 분할이 허용되어있어도, 실제 해당 Device 채널이 16보다 적을경우에 대한 처리!!
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Exceed_Division_Channel), Toast.LENGTH_LONG).show();
				return;
			}
			if (menu1.IsShow()) menu1.close();
			if (menu4.IsShow()) menu4.close();
			if (menu9.IsShow()) menu9.close();
			if ((null != menuStream) && menuStream.IsShow()) menuStream.close();

			if (this.monitorService != null)
			{
				ChangeDivision( 1, 16 );
			}
		}
	}

	public void btnCol5(View v)
	{
		showRelayMenu();
	}

	public void btnRotation(View v)
	{
		bRotationClick =  true;
		requestOrientationChange();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	private void requestOrientationChange()
	{
		if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
		{
			if (bRotationClick)
			{
				bRotationClick = false;
				Toast.makeText(getApplicationContext(),  getString(R.string.manual_rotation_not_available),Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)		//  현재 Portrait 일때
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private boolean isRelayOn(int nBit)
	{
		long mask = (long)(0x1 << nBit);

		return (this.relayFlag & mask) == mask;
	}

	private void showRelayMenu()
	{
		if (this.relayCount == 0)
		{
			String message = (Utility.this_pkname.equals("WG_KPS"))?getResources().getString(R.string.kps_msg_cant_relay_control):getResources().getString(R.string.msg_cant_relay_control);

			Log.e("WebEye_ActChannelPicker", "configControl relayCount is 0 !!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
			builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// User clicked OK button
					dialog.dismiss();
				}
			});
			builder.setMessage(message);
			builder.show();

			return;
		}
		if (isRelayMenuShow)
		{
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);

			if (bUseTextureView) handler.sendMessageDelayed( handler.obtainMessage( 18 ) , 300L);
			return;
		}

		if (tableRelayControl == null)
		{
			CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked)
				{
					if (skipSwitchEvent)
					{
						skipSwitchEvent = false;
						return;
					}

					int nIndex = v.getId();
					Log.v("WebEye_ActChannelPicker", "nIndex = "+nIndex);

					relayNumber = (byte)nIndex;
					if (isChecked)
						relayAction = 1;
					else
						relayAction = 0;

					PTZCmdParm parm = new PTZCmdParm(relayNumber, relayAction);
					if (relayCmdQueue != null)
					{
						if (relayCmdQueue.offer(parm) == false)
						{
							Log.d("WebEye_ActChannelPicker", "relayCmdQueue.offer Fail");
						}
					}
				}};

			switchArray.clear();

			tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);

			// 한 줄에 relay 2개씩, 홀수이면 마지막 줄은 1개
			int size;
			int mod = 1;

			if (relayCount < 2)
				size = relayCount;
			else {
				if ((relayCount % 2) == 1) {
					size = (relayCount / 2) + 1;
					mod = 1;
				} else {
					size = relayCount / 2;
					mod = 0;
				}
			}

			for (int all = 0; all < size; all++) {
				TableRow tBtnRow = new TableRow(this);
				tBtnRow.setGravity(Gravity.CENTER);

				TableLayout.LayoutParams btnrowParam = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);

				btnrowParam.setMargins(0, 10, 0, 10);
				tBtnRow.setLayoutParams(btnrowParam);
				tBtnRow.setBackgroundColor(Color.WHITE);

				int tremain = 2;
				if ((all == (size - 1)) && (mod == 1)) tremain = 1;

				for (int remain = 0; remain < tremain; remain++) {
					TextView tv = new TextView(this);
					int relayNo;
					if (remain == 1) {
						relayNo = (all + 1) * (remain + 1);
					} else {
						relayNo = (all + 1) * 2 - 1;
					}
					tv.setText(getString(R.string.Relay) + " " + relayNo);

					tv.setLayoutParams(new TableRow.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT));
					tv.setTextColor(Color.BLACK);
					tv.setPadding(Utility.dpToPx(20), 0, 0, 0);
					tBtnRow.addView(tv);

					boolean isOn = isRelayOn(relayNo - 1);
					Switch toggle = new Switch(this);
					toggle.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					toggle.setChecked(isOn);
					toggle.setId(relayNo);
					toggle.setPadding(0,0,Utility.dpToPx(20),0);
					toggle.setOnCheckedChangeListener(switchListener);
					tBtnRow.addView(toggle);
					switchArray.add(toggle);
				}

				tableRelayControl.addView(tBtnRow);
			}
		}

		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;

		if (bUseTextureView) handler.sendMessageDelayed( handler.obtainMessage( 18 ) , 300L);
	}

	public void btnLog(View v)
	{
		int i;
		for (i = 0; i < cnt_channel_onepage; i++)
		{
			stopService(i); // 중지
		}
		// 로그 보자.
		showDialog(0);
	}

	public void btnOsd(View v)
	{
		if (bOsd)
		{
			bOsd = false;
		}
		else
		{
			bOsd = true;
		}
	}

	public void btnToOriginalView(View v) // 홈 버튼
	{
		if ( bUseHWDecode) {startActivity(new Intent(mypoint, StartTabView.class));}
		finish(); // 액티비티 종료.
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handlePTZStartMessage(Message msg) {

		// 레이아웃을 바꿔야 합니다.
		setLayout(0x20);
		PTZmode = 4;

	}

	@Override
	public void loginOK(JWebEyeParm parm)
	{
		int index;

		if ( parm.category == 5)
		{
			Message myToast = PTZStarthandler.obtainMessage();
			PTZStarthandler.sendMessage(myToast);

			return;
		}

		if (service_channel == 0) // 다채널 보기
		{
			if (single_channel == 0)
			{
				if (bUseHWDecode)
				{
					index	= (parm.channelNum - 1) % cnt_channel_onepage;;
				}
				else
				{
					index = parm.channelNum - this.cur_page * cnt_channel_onepage - 1;
				}

				if ((index < 0) || (index >= cnt_channel_onepage))
				{
					return;
				}

				if (MonCtrl[index] == null)
				{
					System.err.println("ctrlWebEye : is null");
					return;
				}

				if (MonCtrl[index].isResolutionMap == 1)
					MonCtrl[index].requestResolutionMap();

				MonCtrl[index].requestStreamsInfo();
				if (bResume)
				{
					bResume = false;
					MonCtrl[index].requestContentInfo();
				}
			}
			else // 단채널 보기인 경우
			{
				if (cur_page > 0)
				{
					index = current_channel_number - (cur_page *cnt_channel_onepage);

				}
				else
				{
					index = current_channel_number;
				}
				if (index >= cnt_channel_onepage)
				{
					index = cnt_channel_onepage;
				}

				if ( index < 0 ) {
					index = 1;
				}

				if (MonCtrl[index - 1] == null) {
					return;
				}

				if (MonCtrl[index - 1].isResolutionMap == 1)
					MonCtrl[index -1].requestResolutionMap();

				MonCtrl[index -1].requestStreamsInfo();
				if (bResume)
				{
					bResume = false;
					MonCtrl[index - 1].requestContentInfo();
				}
			}
		}
		else
		{
			if (monitorService == null)
			{
				return;
			}

			if (monitorService.isResolutionMap == 1)
				monitorService.requestResolutionMap();
			monitorService.requestStreamsInfo();
		}
	}

	@Override
	public void loginFail(JWebEyeParm parm, int nError) // 모니터콜의 쓰레드에서 메시지로 결과 출력
	{
		if (service_channel == 0)
		{
			Log.d("WebEye_ActChannelPicker", "loginFail error "+nError+" channelNum "+parm.channelNum);

			if ( !bUseHWDecode)
			{
				Message myToast = connectionfailhandler.obtainMessage( nError, parm.channelNum , nError , null);
				connectionfailhandler.sendMessage(myToast);
			}
			else
			{
				displayError( parm.channelNum , nError);
			}

		}
	}

	private void handleFailMessage(Message msg)
	{
		int index = msg.arg1 - this.cur_page * cnt_channel_onepage - 1;

		if ((index < 0) || (index >= cnt_channel_onepage))
		{
			return;
		}

		if (bUseHWDecode == false)
		{
			if (gia == null) {return;}
			if (gia.myChannelName[index] == null)
			{
				return;
			}
		}


		// msg.what: 오류 코드, msg.arg1: 채널 번호
		switch (msg.what)
		{

			case 1:
				gia.myChannelName[index] = msg.arg1 + " Blocked_IP";
				break;

			case 2:
				if (msg.arg1 == 1)
				{
					if (finish_toast == false)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login),
								Toast.LENGTH_LONG).show();
						finish_toast = true;
					}
					gia.myChannelName[index] = msg.arg1 + " No_USER";
					finish();
				}
				else
				{
					gia.myChannelName[index] = msg.arg1 + " No_USER";
				}
				break;

			case 3:
				gia.myChannelName[index] = "Invalid";
				break;

			case 5:
				if (single_channel == 1)
				{
					this.ptzButtonClicked = 0;
					this.PTZStop();
				}
				displayError( msg.arg1 , 5);
				break;

			default :
				displayError( msg.arg1 , msg.what);
				break;
		}
	}


	/***
	 * 채널 상태값에 따른 Error Message Display
	 */

    @Override
    public void displayError(int channelNum, int arg) {

        int channel = channelNum - cur_page *  cnt_channel_onepage -1;

        try {

            switch (arg) {
				case 5: /** UNAUTHORIZED RIGHT **/
					if(Utility.this_pkname.equals("WG_KPS")||Utility.this_pkname.equals("WG_MARTEYE")||Utility.this_pkname.equals("WG_EBELL")){
						cannotUseFlag[channelNum - 1] = 1;
					}
		
			   
		            if (service_channel == 1 || single_channel == 1) {
		            	
		                Message message = handler.obtainMessage();
		                message.what = 3;
		                if (message.arg1 != 0) {
		                    message.arg1 = 0;
		                }                 
		                handler.sendMessage(message);	
		                return;
		            }
		            
		            if(bUseTextureView){
	
			            /**
			             * ERR_UNAUTH_RIGHT 에러는 채널마다 한 번만 처리
			             */
			            try {
			                if(unAuthRightFlagCount != null) {
			                    if(unAuthRightFlagCount[channelNum - 1] == 1) {
			                        return;
			                    }else {
			                        unAuthRightFlagCount[channelNum - 1] = 1;
			                        Log.d("WebEye_ActChannelPicker", "ERR_UNAUTH_RIGHT"+" CH : "+unAuthRightFlagCount[channelNum - 1]+" CH Num "+channelNum );
			                    }
			                }
			            } catch(IndexOutOfBoundsException ie) {
			            	
			            }
		
	                    Message msg = null ;
	                    Message msg2 = null ;
						int nRequestCh = (channelNum-1) != 0 ? (channelNum -1) % cnt_channel_onepage : 0;
	                    msg = Message.obtain(handler, 21, channelNum-1, nRequestCh);
	                    handler.sendMessageDelayed(msg, 200);
	                    msg2 = Message.obtain(handler, 19, channelNum, 2);
	                    handler.sendMessage(msg2);
	                    return;
		            }
		            
	                Message message = handler.obtainMessage();
	                message.what = 1;                
	                if(nVideoout == 1){
	                	Bitmap scaled = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth()/column_size, cannot_use_text.getHeight()/column_size, false);
			    		Bitmap resultedScaled= scaled.copy(Bitmap.Config.RGB_565, true);  			
			    		gia.myImage[channel] =  resultedScaled;
	                }else gia.myImage[channel] = cannot_use_text;

                    handler.sendMessage(message);
					return;
	            
				case 69634: /** CHANNEL DISABLED */
				case 65537:
					disabledFlag[channelNum - 1] = 1;

					if (service_channel == 1 || single_channel == 1) {
						
		                message = handler.obtainMessage();
		                message.what = 3;	
	                     if(single_channel == 1 || (service_channel == 1 && Controller.current_channel_count  == 1)){
	                        if(current_channel_number == channelNum)	message.arg1 = 1;
	                    }
	                    else {	if(message.arg1 != 0) message.arg1 = 0; }
	                	handler.sendMessage(message);	
		                return;
					}
		            if(bUseTextureView){
						Message msg = Message.obtain(handler, 19, channelNum, 3);
						handler.sendMessage(msg);
						return;
	                 }

    		    	message = handler.obtainMessage();
    		    	message.what = 1;
	                if(nVideoout == 1){
	                	Bitmap scaled = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth()/column_size, bmpDisabledChannel.getHeight()/column_size, false);
	                	Bitmap resultedScaled= scaled.copy(Bitmap.Config.RGB_565, true);  			
	                	gia.myImage[channel] =  resultedScaled;
	                }else gia.myImage[channel] = bmpDisabledChannel;
					
    		    	handler.sendMessage(message);
                return;
	        }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    } 
    
	/*
	 *  Bitmap 출력 처리하기..
	 */

    public void setBitmap(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm webEyeParm) {
        if ((bitmap == null) || (bitmap.isRecycled())) {
            Log.e("WebEye_ActChannelPicker", "Bitmap image not valid");
			return;
		}
		
		if (src == null || dst == null) {
			setRectServiceChannel(webEyeParm);
            Log.e("WebEye_ActChannelPicker", "setRect");
			return;
		} else if ((imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) ) {
			setRectServiceChannel(webEyeParm);
		} else if ((bitmap.getWidth() != src.width() && bitmap.getHeight() != src.height()) ) {
			RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			return;
		}		

		
		Canvas canvas2 = holder.lockCanvas();
		if (canvas2 == null) {
			Log.e("WebEye_ActChannelPicker", "lockCanvas fail");
			return;
		}

		getChannelName(0,current_channel_number);
		if(dZoom_useable && is_zoomed==true){
			if(img_width < src.width()/DZOOM_MAX || img_height < src.height()/DZOOM_MAX){
				img_width = src.width()/DZOOM_MAX;
				img_height = src.height()/DZOOM_MAX;
			}
			if(img_x < 0)img_x = 0;
			if(img_y < 0)img_y = 0;
			if(img_x + img_width > bitmap.getWidth())img_x = bitmap.getWidth() - img_width;
			if(img_y + img_height > bitmap.getHeight())img_y = bitmap.getHeight() - img_height;
			
			if (img_x < 0 || img_y < 0) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(canvas2);
				return;
			}
			
			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}
			
			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Exception : ", e);
				zoomed_image = null;
			}

			if (zoomed_image != null) {
				canvas2.drawColor(Color.BLACK);
				Rect src2 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
				canvas2.drawBitmap(zoomed_image, src2, dst, null);
				drawZoomMap(canvas2);
				holder.unlockCanvasAndPost(canvas2);
				zoomed_image.recycle();
				zoomed_image = null;
				return;
			} else {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Error : Zoomed Image is null");
			}
		}
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		canvas2.drawColor(Color.BLACK);

		try {
			
			/**
			 * src를 Bitmap의 실제 해상도에 맞춤
			 */
			if(src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}
	
			synchronized (bitmap) {				
				if(Controller.current_channel_count == 1){
					if(signalFlag[current_channel_number-1] == 1){
						canvas2.drawBitmap(bitmap, src, dst, null);
					}
				}else{
					canvas2.drawBitmap(bitmap, src, dst, null);
				}
			}

			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			switch(metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					paint.setTextSize(10);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					paint.setTextSize(15);
					break;
				case DisplayMetrics.DENSITY_HIGH:
					paint.setTextSize(20);
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					paint.setTextSize(25);
					break;
				case 480:
					paint.setTextSize(35);					
					break;
				default:
					paint.setTextSize(40);
					break;
	
			}
			
			paint.setARGB(255, 255, 255, 255);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStyle(Paint.Style.FILL);	


			if(bUseFPS) {
				if(lPrevTick == 0) {
					lPrevTick = System.currentTimeMillis();
				}
				++nFrameCount;
				if(System.currentTimeMillis() -lPrevTick >= 1000) {
					Log.i("WebEye_ActChannelPicker", String.format("%dfps", nFrameCount));
					nFrameCount = 0;
					lPrevTick = System.currentTimeMillis();
				}
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
			} else {
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
			}

			/**
			 * << Signal Status에 따른 Text Draw>>
			 * 각 Index에 해당하는 채널의 Rect를 잡아서 거기에 Draw
			 */
			for (int i = 0; i < Controller.current_channel_count; ++i) {

				int channelNumber = this.channelNumber[i];
				if(bDraw){
					if(signalFlag[channelNumber-1] ==0 || cannotUseFlag[channelNumber-1] == 1 || disabledFlag[channelNumber-1] == 1){
					    Rect channelRect = getChannelRect(i);				
					    TextPaint paint4 = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
						
						switch(metrics.densityDpi) {
							case DisplayMetrics.DENSITY_LOW:
								paint4.setTextSize(10);
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								paint4.setTextSize(15);
								break;
							case DisplayMetrics.DENSITY_HIGH:
								paint4.setTextSize(20);
								break;
							case DisplayMetrics.DENSITY_XHIGH:
								paint4.setTextSize(25);
								break;
							case 480:
								paint4.setTextSize(35);					
								break;
							default:
								paint4.setTextSize(40);
								break;
					
						}
						paint4.setARGB(255, 255, 255, 255);
						paint4.setTypeface(Typeface.DEFAULT);
						paint4.setStyle(Paint.Style.FILL);
						
						String titleTxt;
						if( disabledFlag[channelNumber-1] == 1) {
							titleTxt = getString(R. string. settings_disabled);
						}
						else if( cannotUseFlag[channelNumber-1] == 1) {
							titleTxt = getString(R. string.CannotUse);
						}
						else{
							titleTxt = getString(R. string.NoVideo);
						}
						
					    int h = (int)Math.ceil(paint4.getTextSize());
					    int w = (int)Math.ceil(paint4.measureText(titleTxt));
						
						canvas2.drawText(titleTxt, channelRect.left + (channelRect.width()-w)/2, channelRect.top + h + (channelRect.height()-h)/2, paint4);					    

    				}
    			}
			}
			
		} catch (NullPointerException e) {
			Log.e("WebEye_ActChannelPicker", "NullPointerException draw bitmap failed", e);

		} catch (RuntimeException e) {
			Log.e("WebEye_ActChannelPicker", "RuntimeException draw bitmap failed", e);

		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker", "creating bitmap image failed", e);

		}

		holder.unlockCanvasAndPost(canvas2);
	}

    public void setBitmapSingle(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm webEyeParm) {
        if ((bitmap == null) || (bitmap.isRecycled())) {
			Log.e("WebEye_ActChannelPicker", "Bitmap image not valid");
			return;
		}
		
		if (src == null || dst == null) {
			setRectServiceChannel(webEyeParm);
			return;
		} else if ((imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) ) {
			setRectServiceChannel(webEyeParm);
		} else if ((bitmap.getWidth() != src.width() && bitmap.getHeight() != src.height()) ) {	
			long currentTime = System.currentTimeMillis();
			if(currentTime-bMultitoSingle_timer> 1500){
		      Log.d("WebEye_ActChannelPicker","bMultitoSingle_timer : " + (currentTime - bMultitoSingle_timer));
			  RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			  return;
					
			}
		}
		
		Canvas canvas2 = holder.lockCanvas();
		if (canvas2 == null) {
			Log.e("WebEye_ActChannelPicker", "lockCanvas fail");
			return;
		}		

		getChannelName(0,current_channel_number);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				paint.setTextSize(10);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				paint.setTextSize(15);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				paint.setTextSize(20);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				paint.setTextSize(25);
				break;
			case 480:
				paint.setTextSize(35);					
				break;
			default:
				paint.setTextSize(40);
				break;
	
		}
		
		paint.setARGB(255, 255, 255, 255);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStyle(Paint.Style.FILL);	

		
		if(dZoom_useable && is_zoomed==true){

			if(img_width < src.width()/DZOOM_MAX || img_height < src.height()/DZOOM_MAX){
				img_width = src.width()/DZOOM_MAX;
				img_height = src.height()/DZOOM_MAX;
			}
			if(img_x < 0)img_x = 0;
			if(img_y < 0)img_y = 0;
			if(img_x + img_width > bitmap.getWidth())img_x = bitmap.getWidth() - img_width;
			if(img_y + img_height > bitmap.getHeight())img_y = bitmap.getHeight() - img_height;
			
			if (img_x < 0 || img_y < 0) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(canvas2);
				return;
			}
			
			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}
			
			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Exception : ", e);
				zoomed_image = null;
			}

			if (zoomed_image != null) {
				canvas2.drawColor(Color.BLACK);
				
				Rect src2 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

				canvas2.drawBitmap(zoomed_image, src2, dst, null);
	
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
				drawZoomMap(canvas2);
				holder.unlockCanvasAndPost(canvas2);

				zoomed_image.recycle();
				zoomed_image = null;

				return;
			} else {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Error : Zoomed Image is null");
			}
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		canvas2.drawColor(Color.BLACK);

		try {

			/**
			 * src를 Bitmap의 실제 해상도에 맞춤
			 */
			if(src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}

			if(Controller.current_channel_count == 1){
				if(signalFlag[current_channel_number-1] ==1){
					if(nVideoout == 1){
						src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
						canvas2.drawBitmap(bitmap, src, scalebitmapSingle(), null);					
					}else canvas2.drawBitmap(bitmap, src, dst, null);
				}
			}else{
				  if(nVideoout == 1){
					src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() );
		            canvas2.drawBitmap(bitmap, src, scalebitmapSingle(), null);
					}else canvas2.drawBitmap(bitmap, src, dst, null);
			}

			if(bUseFPS) {
				if(lPrevTick == 0) {
					lPrevTick = System.currentTimeMillis();
				}
				++nFrameCount;
				if(System.currentTimeMillis() -lPrevTick >= 1000) {
					Log.i("WebEye_ActChannelPicker", String.format("%dDisplay Single fps", nFrameCount));
					nFrameCount = 0;
					lPrevTick = System.currentTimeMillis();
				}
				
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
								
			} else {

				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);

			}
		} catch (Exception e) {

			Log.e("WebEye_ActChannelPicker", "creating bitmap image failed", e);

		}
		holder.unlockCanvasAndPost(canvas2);

	}
	
	
    
    
    /**
     * Display a service channel
     *
     * @param bitmap  image of the channel
     * @param noVideo true if the channel has no video
     * @param nChNo   channel number, starting at 1
     */
    private void displayServiceChannel(Bitmap bitmap, boolean noVideo, int nChNo) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            if (service_channel == 1) {
                nChNo = current_channel_number;
                singleChannelTaskTimer(0, 0, true);
            } else {
                int nChoff = (bUseHWDecode) ? (nChNo - 1) % cnt_channel_onepage : nChNo - (cur_page * cnt_channel_onepage) - 1;
                singleChannelTaskTimer(nChoff, 0, true);
            }

            if (nChNo == current_channel_number) {
                Message handlerMassage = handler.obtainMessage();

                if (bitmap == null) {
                    handlerMassage.what = 3;

                    if (!noVideo && (single_channel == 1 || (service_channel == 1 && Controller.current_channel_count == 1))) {
                        cannotUseFlag[nChNo - 1] = 1;
                    }
                } else {
                    if (bitmap.getWidth() > (bitmap.getHeight() * 2)) {
                        if (displayimage == null) { // 첫 실행이면,
                            displayimage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                        } else { // 재실행이면, 기존 이미지를 버리고 새로 만든다
                            synchronized (displayimage) {
                                displayimage.recycle();
                                displayimage = null;
                                displayimage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                            }
                        }
                        handlerMassage.what = 1;
                    } else { // displayimage카피!!
                        if (displayimage != null) {
                            synchronized (displayimage) {
                                displayimage.recycle();
                                displayimage = null;
                                displayimage = bitmap.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            displayimage = Bitmap.createBitmap(bitmap);
                        }
                        handlerMassage.what = 1;
                    }
                }
                if (bitmap != null) {
                    if (displayimage.equals(bitmap)) {
                        displayimage = bitmap.copy(Bitmap.Config.RGB_565, true);
                    }
                }
                handler.sendMessage(handlerMassage);
            }
        } catch (NullPointerException e) {
            Log.e("WebEye_ActChannelPicker", "NullPointerException : ", e);
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker", "Exception : ", e);
        }
    }

    /**
     * Display the image of a channel
     *
     * @param bitmap  image of the channel
     * @param noVideo true if the channel has no video
     * @param nChNo   channel number, starting at 1
     * @param isLive  true if the video is live
     */
    @Override
    public void displayImage(Bitmap bitmap, boolean noVideo, int nChNo,
                             boolean isLive) {

        if (bIsFling == true) {
            bIsFling = false;
        }

        if (bStreamChanged == true) {
            bStreamChanged = false;
        }

        if (service_channel == 1 || single_channel == 1) {
            displayServiceChannel(bitmap, noVideo, nChNo);
        } else {
            int nChoff = (bUseHWDecode) ? (nChNo - 1) % cnt_channel_onepage : nChNo - (cur_page * cnt_channel_onepage) - 1;

            if (refresh_count >= 5) {
                refresh_count = 0;
            }

            if ((nChoff >= 0) && (nChoff < cnt_channel_onepage)) {
                singleChannelTaskTimer(nChoff, 0, true);

                if (bUseTextureView) {
                    int mode = 0;

                    if (!noVideo)
                        mode = 2;
                    else if (noVideo && isLive)
                        mode = 1;

                    Message msg = Message.obtain(handler, 19, nChNo, mode);
                    handler.sendMessage(msg);
                } else {
                    try {
                        Message handlerMassage = handler.obtainMessage();

                        if (bitmap == null) {
                            if (gia.myImage[nChoff] != null) {
                                synchronized (gia.myImage[nChoff]) {
                                    gia.myImage[nChoff] = null;

                                    if (noVideo) {
                                        if (nVideoout == 1) {
                                            Bitmap resize = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                            gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                        } else {
                                            gia.myImage[nChoff] = novideo_text;
                                        }
                                    } else {
                                        if (nVideoout == 1) {
                                            Bitmap resize = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                            gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                        } else {
                                            gia.myImage[nChoff] = cannot_use_text;
                                        }
                                    }
                                }
                            } else {
                                if (noVideo) {
                                    if (nVideoout == 1) {
                                        Bitmap resize = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                        gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                    } else {
                                        gia.myImage[nChoff] = novideo_text;
                                    }
                                } else {
                                    if (nVideoout == 1) {
                                        Bitmap resize = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                        gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                    } else {
                                        gia.myImage[nChoff] = cannot_use_text;
                                    }
                                }
                            }
                        } else {
                            if (bitmap.getWidth() > bitmap.getHeight() * 2) {
                                if (gia.myImage[nChoff] == null) { // 첫 실행이면,
                                    gia.myImage[nChoff] = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                                } else { // 재실행이면, 새로 만든 이미지로 바꾼다
                                    synchronized (gia.myImage[nChoff]) {
                                        gia.myImage[nChoff] = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                                    }
                                }
                            } else {
                                if (gia.myImage[nChoff] != null) {
                                    synchronized (gia.myImage[nChoff]) {
                                        if (nVideoout == 1) {
                                            Bitmap resize = scalebitmap(bitmap, gia.myViewItem[nChoff], nChoff);
                                            gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                        } else {
                                            if (((float) bitmap.getWidth() / (float) bitmap.getHeight() < 1.7F) && (cnt_channel > 1)) {
                                                int pWidth = gia.myViewItem[nChoff].getWidth();
                                                int pHeight = gia.myViewItem[nChoff].getHeight();

                                                if (pWidth <= 0 || pHeight <= 0) {
                                                    pWidth = bitmap.getWidth();
                                                    pHeight = bitmap.getHeight();
                                                }

                                                Bitmap resize = Bitmap.createScaledBitmap(bitmap, pWidth, pHeight, false);
                                                gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                                resize.recycle();
                                            } else { // width to height ratio of at least 1.7, or only one channel
                                                gia.myImage[nChoff] = bitmap.copy(Bitmap.Config.RGB_565, true);
                                            }
                                        }
                                    }
                                } else { //최초 접속
                                    gia.myImage[nChoff] = Bitmap.createBitmap(bitmap);
                                }
                            }
                        }

                        getChannelName(nChoff, nChNo);
                        handlerMassage.what = 1;
                        handler.sendMessage(handlerMassage);
                    } catch (NullPointerException e) {
                        Log.e("WebEye_ActChannelPicker", "NullPointerException : ", e);
                    } catch (Exception e) {
                        Log.e("WebEye_ActChannelPicker", "Exception : ", e);
                    }
                }
            } else {
                Log.e("WebEye_ActChannelPicker", "!!!!!!!!!!Display Image : Channel Picker" + nChNo + " error =====");
            }
        }
    }


    /**
     * 이미지 해상도 탐색
     *
     * @param nChIndex 채널 인덱스
     */
    private void bitmapResolution(int nChIndex) {
        try {
            if (nChIndex >= this.cnt_channel_onepage)
                nChIndex = this.cnt_channel_onepage - 1;

            if (nChIndex < 0)
                nChIndex = 0;

            int nRes = 0;

            if (nChIndex >= 0 && MonCtrl != null && MonCtrl[nChIndex] != null && MonCtrl[nChIndex].resolutionlist_ratio != null) {
                if (MonCtrl[nChIndex].ch_streamlist != null && MonCtrl[nChIndex].ch_streamlist.size() > 0) {
                    nRes = Integer.parseInt(MonCtrl[nChIndex].ch_streamlist.get(stream_num).first);
                } else {
                    if (streams[stream_num] != null) {
                        nRes = (int) streams[stream_num].resolution;
                    }
                }

                if (MonCtrl[nChIndex].resolutionlist != null && MonCtrl[nChIndex].resolutionlist.size() > 0) {
                    for (int nSrch = 0; nSrch < MonCtrl[nChIndex].resolutionlist_ratio.size(); ++nSrch) {
                        if (nRes == Integer.parseInt(MonCtrl[nChIndex].resolutionlist.get(nSrch).second)) {
                            ratioCX[nChIndex] = Integer.parseInt(MonCtrl[nChIndex].resolutionlist_ratio.get(nSrch).first);
                            ratioCY[nChIndex] = Integer.parseInt(MonCtrl[nChIndex].resolutionlist_ratio.get(nSrch).second);
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 뷰의 크기와 미리 정한 ratio를 비교하여 이미지 크기를 조정함.
    public Bitmap scalebitmap(Bitmap bitm, ImageView pImg, int ndx) {
        int dwidth = 0;
        int dheight = 0;
        Bitmap rdbm = null;

        if (pImg.getHeight() > 0 && pImg.getWidth() > 0 && bitm != null) {
            if (ndx < 0)
                ndx = 0;

            dwidth = pImg.getRight() - pImg.getLeft();
            dheight = pImg.getBottom() - pImg.getTop();

            double ratio1 = (double) dwidth / (double) ratioCX[ndx];
            double ratio2 = (double) dheight / (double) ratioCY[ndx];

            int subIdx = (column_size == 1) ? 5 : 8;

            if (ratioCX[ndx] < dwidth && ratioCY[ndx] < dheight) {
                dheight = (int) (ratioCY[ndx] * ratio2);
                dwidth = (int) (ratioCX[ndx] * ratio2) - dwidth / subIdx;
            } else {
                if (ratioCX[ndx] < dwidth && ratioCY[ndx] > dheight) {

                    dheight = (int) (ratioCY[ndx] * ratio1);
                    dwidth = (int) (ratioCX[ndx] * ratio2) - dwidth / subIdx;

                } else {
                    if (ratioCX[ndx] > dwidth && ratioCY[ndx] < dheight) {
                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio1);


                    } else {

                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio2) - dwidth / subIdx;


                    }
                }
            }

            rdbm = Bitmap.createScaledBitmap(bitm, dwidth, dheight, true);
        } else {
            rdbm = Bitmap.createScaledBitmap(bitm, 1, 1, true);
        }
        return rdbm;
    }

    public Rect scalebitmapSingle() {
        Rect rdbm = null;

        int selNum = 0;

        if (cur_page > 0)
            selNum = current_channel_number - (cur_page * cnt_channel_onepage);
        else
            selNum = current_channel_number;

        int ndx = selNum - 1;

        if (ndx < 0)
            ndx = 0;

        int dwidth = 0;
        int dheight = 0;
        int rwidth = 0;
        int rheight = 0;

        if (imageView.getHeight() > 0 && imageView.getWidth() > 0) {
            rwidth = dst.right - dst.left;
            rheight = dst.bottom - dst.top;

            double ratio1 = (double) rwidth / (double) ratioCX[ndx];
            double ratio2 = (double) rheight / (double) ratioCY[ndx];

            int subIdx = (column_size == 1) ? 5 : 8;

            if (ratioCX[ndx] < rwidth && ratioCY[ndx] < rheight) {
                dheight = (int) (ratioCY[ndx] * ratio2);
                dwidth = (int) (ratioCX[ndx] * ratio2) - rwidth / subIdx;

            } else {
                if (ratioCX[ndx] < rwidth && ratioCY[ndx] > rheight) {
                    dheight = (int) (ratioCY[ndx] * ratio1);
                    dwidth = (int) (ratioCX[ndx] * ratio2) - rwidth / subIdx;

                } else {
                    if (ratioCX[ndx] > rwidth && ratioCY[ndx] < rheight) {
                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio1);

                    } else {
                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio2) - rwidth / subIdx;

                    }
                }
            }

            // fit to the centre
            int startWidth = (rwidth - dwidth) / 2;
            int startHeight = (rheight - dheight) / 2;

            rdbm = dst;
            if (rdbm == null) {
                rdbm = new Rect();
            }

            rdbm.set(dst.left + startWidth, dst.top + startHeight, dst.left + startWidth + dwidth, dst.top + startHeight + dheight);
        }
        return rdbm;
    }


    private void getChannelName(int ch_no, int nChNo) {
        if (nChNo < 1) {
            return;
        }

        if (ch_no < 0) {
            return;
        }

        try {
            if (service_channel == 1) {
                if (Controller.current_channel_count == 1)
                    if (Utility.aryChname[nChNo - 1] != null) {
                        if ((Utility.aryChname.length >= nChNo)) {
                            if (bOsd) {
                                mDivisionText = Utility.aryChname[nChNo - 1]
                                        .toString();
                                if (mDivisionText.equals(""))
                                    mDivisionText = mypoint
                                            .getString(R.string.Channel_) + nChNo;
                            } else
                                mDivisionText = "";
                        }
                    }
            } else {
                if (Utility.aryChname[nChNo - 1] != null
                        && (Utility.aryChname.length >= nChNo)) {
                    if (single_channel == 1) {
                        if (bOsd) {
                            mDivisionText = Utility.aryChname[nChNo - 1].toString();
                            if (mDivisionText.equals("")) // 채널 이름이 설정되지 않은 경우는 채널로 출력한다.
                                mDivisionText = mypoint .getString(R.string.Channel_) + nChNo;
                        } else {
                            mDivisionText = "";
                        }
                    } else if (gia.myChannelName[ch_no] != null) {
                        if (bOsd) {
                            gia.myChannelName[ch_no] = Utility.aryChname[nChNo - 1].toString();
                            if (gia.myChannelName[ch_no].equals("")) // 채널 이름이 설정되지 않은 경우는 채널로 출력한다.
                                gia.myChannelName[ch_no] = mypoint .getString(R.string.Channel_) + nChNo;
                        } else {
                            gia.myChannelName[ch_no] = "";
                        }
                    }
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

    /**
     * PTZ 버튼의 활성 상태를 바꾼다.
     *
     * @param msg arg1이 1이면 PTZ 사용 가능
     */
    private void handlePTZMessage(Message msg) {
        boolean bPTZ_ON = msg.arg1 == 1 ? true : false;

        if (btn1 != null) {
            if (btn1.isShown() && PTZmode == 3) {
                if (btn1.isEnabled()) {
                    if (!bPTZ_ON) {
                        btn1.setEnabled(false);

                        if (Utility.this_pkname.equals("WG_SMART")) {
                            btn1.setImageResource(R.drawable.switch_off);
                            btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            btn1.setAdjustViewBounds(false);
                        } else {
                            btn1.setImageResource(R.drawable.btn_ptz_disable);
                            btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            btn1.setAdjustViewBounds(true);
                        }
                    }
                } else {
                    if (bPTZ_ON) {
                        btn1.setEnabled(true);

                        if (Utility.this_pkname.equals("WG_SMART")) {
                            btn1.setImageResource(R.drawable.switch_on);
                            btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            btn1.setAdjustViewBounds(false);
                        } else {
                            btn1.setImageResource(R.drawable.btn_ptz);
                            btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            btn1.setAdjustViewBounds(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param bEnable true:enable PTZ, false:disable PTZ
     */
    @Override
    public void onPTZEnable(int nChNo, boolean bEnable) {
        if (PTZmode == 3) {
            Message handlerMessage = handlerptz.obtainMessage();

            handlerMessage.arg1 = (bEnable) ? 1 : 0;
            handlerptz.sendMessage(handlerMessage);
        }
    }

    @Override
    public void setStreamTransition(JWebEyeParm myParam) {
        int i = 0;

        while (i < streams.length) {
            if (streams[i].encoding_type == myParam.getEncType() && streams[i].resolution == myParam.getResolution()) {
                Message msg = streamHandle.obtainMessage(-1, i, myParam.channelNum);
                msg.sendToTarget();
                break;
            }

            ++i;
        }

        if (i >= streams.length)
            Log.e("WebEye_ActChannelPicker", "Error : Stream info not found");
    }

    private void handleStreamMessage(Message msg) {
        streamChange(msg.arg1, msg.arg2 - 1, false);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

	private void handleMessage(Message msg) {
		dZoom_Novideo = false;
		switch (msg.what) {

		case 1: {
			if (Utility.this_pkname.equals("WG_KPS")) {
				if (imgview_single.getVisibility() == View.VISIBLE)
					imgview_single.setVisibility(View.GONE);
			}
			drawImage();
			break;
		}
		case 2: {
			if (service_channel == 0) {
				if (single_channel == 0) {
					int channel = msg.arg2 - 1;
					int midx = (msg.arg2 - 1) % cnt_channel_onepage;
					if (midx >= 0 && midx < cnt_channel_onepage && MonCtrl[midx] != null) {
						if (bReconnect && MonCtrl[midx].startService(eachParm[channel]) != 0)
							MonCtrl[midx] = null;
						gia.notifyDataSetChanged();
					}
				} else if (bReconnect) {
					int sg_channel = 0;
					if (cur_page > 0)
						sg_channel = current_channel_number - (cur_page * cnt_channel_onepage);
					else
						sg_channel = current_channel_number;

					if (sg_channel >= cnt_channel_onepage)
						sg_channel = cnt_channel_onepage;
					if (sg_channel < 0)
						sg_channel = 1;

					if (MonCtrl[sg_channel - 1].startService(parm) != 0)
						MonCtrl[sg_channel - 1] = null;
				}
			} else if (bReconnect && monitorService.startService(parm) != 0) {
				monitorService = null;
			}
			break;
		}
		case 3: {
			if (single_channel == 1 || service_channel == 1) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					dZoom_Novideo = true;
					if (src == null || dst == null) {
						singleDrawNovideo(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					} else {
						singleDrawNovideo(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					}
				} else {
					dZoom_Novideo = true;
					if (src == null || dst == null) {
						clearSurfaceView(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					} else {
						clearSurfaceView(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					}
				}
			}
			break;
		}
		case 5: {
			StreamInfo[] info = (StreamInfo[]) msg.obj;
			setStreamInfoHandle(info, msg.arg2, msg.arg1);
			if (nVideoout == 1 && service_channel == 0) {
				if (cur_page == 0)
					bitmapResolution(msg.arg1 - 1);
				else
					bitmapResolution(msg.arg1 - (cur_page * cnt_channel_onepage) - 1);
			}
			break;
		}
		case 6: {
			if (bReconnect) {
			} else {
				break;
			}

			if (service_channel == 0) {
				if (single_channel == 0) {
					int channel = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
					int midx = (msg.arg2 - 1) % cnt_channel_onepage;

					if (midx < 0 || midx >= cnt_channel_onepage)
						break;

					if (MonCtrl[midx] != null) {
						MonCtrl[midx].onDisconnect();
						MonCtrl[midx] = null;
						if ( bUseTextureView ) {
							int pos = msg.arg2 - 1;
							int num;
							if (pos != 0)
								num = pos % cnt_channel_onepage;
							else
								num = 0;

							Message msg1 = Message.obtain(handler, 21, pos, num);
							handler.sendMessageDelayed(msg1, 200L);
						} else {
							startService(channel);
							gia.notifyDataSetChanged();
						}

					}
				} else if (single_channel == 1) {
					startSingleChannel_Conn();
				}
			} else {
				if (monitorService != null) {
					monitorService.stopService();
					monitorService = null;
				}

				monitorService = new MonitorNetCtrl(parm, this);
				monitorService.isChannelPicker = false;
				startServiceChannel();
			}
			break;
		}
		case 7:
			changeSingleChannel(msg.arg1);
			break;
		case 8:
			processStartMsg();
			break;
		case 16:
			gia.notifyDataSetChanged();
			break;
		case 17:
			if (displayimage != null)
				RefreshRect(displayimage.getWidth(), displayimage.getHeight());
			if (msg.arg1 == 1)
				dZoomInit();
			break;
		case 18: {
			Configuration conf = getResources().getConfiguration();
			changeTextureViewSize(conf.orientation);
			break;
		}
		case 19:
			FillChannelText(msg.arg1, msg.arg2);
			break;
		case 20:
			clearChannelText();
			clearTextureView();
			startService();
			hwDivisionLayout();
			break;

		case 21: {
			int idx = msg.arg1;
			int num = msg.arg2;

			if (hwVideoView != null && hwVideoView[num] != null) {
				clearSurface(hwVideoView[num].getSurfaceTexture());
				startService(idx, new Surface(videoView[num].mSavedSurfaceTexture));
			}
			break;
		}
		case 22: {
			if (service_channel == 0) {
				if (single_channel == 0) {
					int channel = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
					int midx = (msg.arg2 - 1) % cnt_channel_onepage;
					if (midx < 0 || midx >= cnt_channel_onepage) {
						break;
					}

					if (MonCtrl[midx] != null) {
						synchronized (MonCtrl[midx]) {
							stopService(midx);
							MonCtrl[midx].onDisconnect();
						}
						MonCtrl[midx] = null;
						if ( bUseTextureView ) {
							int pos = msg.arg2 - 1;
							int num;
							if (pos != 0)
								num = pos % cnt_channel_onepage;
							else
								num = 0;

							Message msg1 = Message.obtain(handler, 21, pos, num);
							handler.sendMessageDelayed(msg1, 200L);

						} else {
							startService(channel);
							gia.notifyDataSetChanged();
						}

					}
				} else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker", "PCW_V44 : MSG_NET_RECONNECT");
				}
			}
			break;
		}
		default:
			break;
		}
	}


	private void changeSingleChannel(int idx) {
		// grid slot (1-based) of the current channel on the current page
		int midx = 0;
		if (cur_page > 0)
			midx = current_channel_number - (cur_page * cnt_channel_onepage);
		else
			midx = current_channel_number;

		if (midx >= cnt_channel_onepage)
			midx = cnt_channel_onepage;
		if (midx < 0)
			midx = 1;

		Log.d("WebEye_ActChannelPicker", "midx" + midx);
		if (bUseTextureView) {
			closeDivisionMenu();
			openSinalgeChannelActivity(idx);
		} else {
			gridLayout.setVisibility(View.GONE);
			single_channel = 1;
			imageView.setVisibility(View.VISIBLE);
			if (gia != null) {
				if (gia.myImage[midx - 1] != null) {
					displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
				}
			}
			bMultitoSingle_timer = System.currentTimeMillis();

			clearImageView();

			parm.channelNum = idx;
			current_channel_number = idx;
			mDivisionText = String.format("CH %d", idx);
			setLayout(30);
			startSingleChannel(current_channel_number);
		}
	}

	private void processStartMsg() {
		// grid slot (1-based) of the current channel on the current page
		int midx = 0;
		if (cur_page > 0)
			midx = current_channel_number - (cur_page * cnt_channel_onepage);
		else
			midx = current_channel_number;

		if (midx >= cnt_channel_onepage)
			midx = cnt_channel_onepage;
		if (midx < 0)
			midx = 1;

		if (nVideoout == 1 && service_channel == 0) {
			bitmapResolution(midx - 1);
		}

		if (single_channel == 1) {
			MonCtrl[midx - 1].setDivision(1);
			parm.setStreamInfo(streams[stream_num]);
			setStreamBtnTxt();
			setRectServiceChannel(parm);
			MonCtrl[midx - 1].startService(parm);
		} else if (service_channel == 1) {
			monitorService.setDivision(1);
			parm.setStreamInfo(streams[stream_num]);
			setRectServiceChannel(parm);
			monitorService.startService(parm);
		}
	}

	private void drawImage() {
		long nowTime = 0;
		if (service_channel == 0) {
			if (single_channel == 1) {
				if (displayimage != null) {
					synchronized (displayimage) {
						if (displayimage != null) {
							if (dZoom_mode == 10) {
								setBitmapSingle(displayimage, holder, c, parm);
							}

							if (!single_load) {
								single_load = true;
								if (this.src != null)
									dZoomInit();
								else
									dZoom_useable = false;
							}

						}
					}
				}

			} else {
				nowTime = System.currentTimeMillis();
				if (nowTime - refresh_timer > 1000L) {
					refresh_timer = nowTime;
					if (gia != null) {
						gia.notifyDataSetChanged();
					}
				}
			}
		} else {
			if (displayimage != null) {
				synchronized (displayimage) {
					if (dZoom_mode == 10 && bDraw)
						setBitmap(displayimage, holder, c, parm);

					if (Controller.current_channel_count == 1) {
						if (!single_load) {
							single_load = true;
							if (this.src != null)
								dZoomInit();
							else
								dZoom_useable = false;
						}
					}
				}
			}
		}
	}

	public void setStreamInfoHandle(StreamInfo[] streams, int ch_total, int ch_num) {
		try {
			if (this.streams != null && bStreamChanged) {
				if (service_channel == 0 && single_channel == 1)
					processStartMsg();   // a reconnected single view starts its chosen stream again
				return;
			}

			this.streams = streams;
			byte resolution = -1;
			byte resolution2 = -1;
			int idx;

			InitializeStreamMenu();
			single_load = false;

			setStreamBtnTxt();
			if (service_channel == 1) {
				if (monitorService == null) {
					return;
				}

				for (idx = 0; idx < this.streams.length; idx++) {
					if (this.streams[idx] == null)
						continue;
					if (this.streams[idx].encoding_type != 6)
						continue;

					if (this.streams[idx].resolution > resolution) {
						parm.playbackstream1 = this.streams[idx];
						resolution = this.streams[idx].resolution;
					}

					if (this.streams[idx].resolution <= resolution) {
						parm.playbackstream2 = this.streams[idx];
						resolution2 = this.streams[idx].resolution;
					}
				}

				if (monitorService.isResolutionMap == 1) {
					String bigger_stream = "" + resolution;
					String smaller_stream = "" + resolution2;
					for (int i = 0; i < monitorService.resolutionlist.size(); i++) {
						if (monitorService.resolutionlist.get(i).second.equalsIgnoreCase(bigger_stream))
							parm.playbackstream1.stream_name = monitorService.resolutionlist.get(i).first;
						if (monitorService.resolutionlist.get(i).second.equalsIgnoreCase(smaller_stream))
							parm.playbackstream2.stream_name = monitorService.resolutionlist.get(i).first;
					}
				}

				if (Controller.current_channel_count == 1)
					parm.setStreamInfo(this.streams[Math.min(nLiveResolution, this.streams.length - 1)]);
				else
					parm.setStreamInfo(this.streams[0]);

				monitorService.startServiceChannel(parm, channelNumber, Controller.current_channel_count);

			} else if (single_channel == 1) {
				int midx = 0;
				if (cur_page > 0)
					midx = current_channel_number - (cur_page * cnt_channel_onepage);
				else
					midx = current_channel_number;

				if (midx >= cnt_channel_onepage)
					midx = cnt_channel_onepage;
				if (midx < 0)
					midx = 1;

				if (MonCtrl[midx - 1] == null)
					return;
				for (idx = 0; idx < this.streams.length; idx++) {
					if (this.streams[idx] == null)
						continue;
					if (this.streams[idx].encoding_type != 6)
						continue;

					if (this.streams[idx].resolution > resolution) {
						parm.playbackstream1 = this.streams[idx];
						resolution = this.streams[idx].resolution;
					}

					if (this.streams[idx].resolution <= resolution) {
						parm.playbackstream2 = this.streams[idx];
						resolution2 = this.streams[idx].resolution;
					}

				}

				if (MonCtrl[midx - 1].isResolutionMap == 1) {
					String bigger_stream = "" + resolution;
					String smaller_stream = "" + resolution2;
					for (int i = 0; i < MonCtrl[midx - 1].resolutionlist.size(); i++) {
						if (MonCtrl[midx - 1].resolutionlist.get(i).second.equalsIgnoreCase(bigger_stream))
							parm.playbackstream1.stream_name = MonCtrl[midx - 1].resolutionlist.get(i).first;
						if (MonCtrl[midx - 1].resolutionlist.get(i).second.equalsIgnoreCase(smaller_stream))
							parm.playbackstream2.stream_name = MonCtrl[midx - 1].resolutionlist.get(i).first;
					}
				}

				if (this.streams.length <= 2 && (nLiveResolution == 2 || this.streams.length <= nLiveResolution)) {
					stream_num = this.streams.length - 1;
					parm.setStreamInfo(this.streams[this.streams.length - 1]);
					Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
				} else {
					stream_num = nLiveResolution;
					parm.setStreamInfo(this.streams[nLiveResolution]);
				}

				MonCtrl[midx - 1].startService(parm);
			} else {
				int midx = 0;

				if (bUseHWDecode) {
					midx = ch_num - 1;
					midx = midx % cnt_channel_onepage;
				} else {
					midx = ch_num - 1;
					midx -= cur_page * cnt_channel_onepage;
				}

				if (midx >= cnt_channel_onepage)
					midx = cnt_channel_onepage - 1;

				if (midx < 0)
					midx = 0;

				if (MonCtrl[midx] == null)
					return;

				if (this.streams != null) {
					for (idx = 0; idx < this.streams.length; idx++) {
						if (this.streams[idx] == null)
							continue;

						if (this.streams[idx].encoding_type != 6) {
							continue;
						}

						if (this.streams[idx].resolution > resolution) {
							parm.playbackstream1 = this.streams[idx];
							resolution = this.streams[idx].resolution;
						}

						if (this.streams[idx].resolution <= resolution) {
							parm.playbackstream2 = this.streams[idx];
							resolution2 = this.streams[idx].resolution;
						}
					}

					if (MonCtrl[midx].isResolutionMap == 1) {
						String bigger_stream = "" + resolution;
						String smaller_stream = "" + resolution2;
						for (int i = 0; i < MonCtrl[midx].resolutionlist.size(); i++) {
							if (MonCtrl[midx].resolutionlist.get(i).second.equalsIgnoreCase(bigger_stream))
								parm.playbackstream1.stream_name = MonCtrl[midx].resolutionlist.get(i).first;
							if (MonCtrl[midx].resolutionlist.get(i).second.equalsIgnoreCase(smaller_stream))
								parm.playbackstream2.stream_name = MonCtrl[midx].resolutionlist.get(i).first;
						}
					}

					// first JPEG stream (encoding type 3), or -1
					int jpeg_idx = -1;
					for (idx = 0; idx < this.streams.length; idx++) {
						if (this.streams[idx] == null)
							continue;
						if (this.streams[idx].encoding_type != 3)
							continue;
						jpeg_idx = idx;
						break;
					}

					if (bUseTextureView) {
						if (jpeg_idx == -1) {
							eachParm[ch_num - 1].setStreamInfo(this.streams[this.streams.length - 1]);
							MonCtrl[midx].startService(eachParm[ch_num - 1]);
						} else {
							eachParm[ch_num - 1].setStreamInfo(this.streams[1]);
							MonCtrl[midx].startService(eachParm[ch_num - 1]);
						}
					} else {
						if (jpeg_idx == -1) {
							Log.d("WebEye_ActChannelPicker", "JPEG Stream Not Found : " + ch_num + "," + this.streams.length);
							eachParm[ch_num - 1].setStreamInfo(this.streams[this.streams.length - 1]);
							MonCtrl[midx].startService(eachParm[ch_num - 1]);
						} else {
							eachParm[ch_num - 1].setStreamInfo(this.streams[jpeg_idx]);
							MonCtrl[midx].startService(eachParm[ch_num - 1], true);
						}
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void ptzDisconnect(int channel) {
		if (ptzButtonClicked != 0) {
			Thread thrdPtz = new Thread() {
				@Override
				public void run() {
					Message msg = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(msg);
				}
			};
			thrdPtz.start();
		}
		ptzButtonClicked = 0;
	}

	/*========================================================================================
	 * Functions
	 *========================================================================================*/

	public void btnBottom1(View v) {
		if (PTZmode == 3) {

			if (bResumePtz) {
				bResumePtz = false;
				if (PTZCtrl != null) {
					PTZCtrl = null;
				}
				PTZCtrl = new PTZNetCtrl(parm);
			} 
			
			if(PTZCtrl == null)
			{
				PTZCtrl = new PTZNetCtrl(parm);
			}
			
			if (PTZCtrl.Login() != 0) {
				// 접속이 안되면...
				PTZCtrl = null;					
				Toast.makeText(getApplicationContext(),
						R.string.Failed_to_connect, Toast.LENGTH_LONG)
						.show();
				return;
			}

			ptzButtonClicked = 1;
			bMaximum = true;
			Log.d("WebEye_ActChannelPicker", "ptzButtonClicked");
		} else {
			if (PTZCtrl != null && PTZCtrl.specialPTZ) {				
				if (specialPtzlayout.getVisibility()==View.GONE) {
					specialPtzlayout.setVisibility(View.VISIBLE);
				}
				switchPTZ_control(1, 64, 64+PTZ_range);
			}
		}
	}

	public void btnBottom2(View v) {
		if (PTZmode == 3) {
			if (bUseHWDecode) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_function_not_available_hw,
						Toast.LENGTH_LONG).show();
			} else {
				createExternalStoragePublicPicture(true);
			}
		} else {
			switchPTZ_control(2, 64,
					64-PTZ_range);
		}
	}

	public void btnBottomShot(View v) {
		if (bUseHWDecode) {
			int cntHWChannelPerPage = hw_currOnepageCount;
			int page = curDivIndex;

			int factor = page * cntHWChannelPerPage;
			int tmpChCnt = cntHWChannelPerPage;
			if (cntHWChannelPerPage > cnt_channel_onepage)
				tmpChCnt = cnt_channel_onepage;

			for (int i = 0; i < hw_maxOnepageCount; i++) {
				int currHWChannel = (factor + i) % tmpChCnt;
				// channel index shown in tile i (tiles are laid out in rows of four)
				int tileCh = factor + i - (i / 4) * (4 - hw_columnCount);
				if (eachParm.length <= tileCh || currHWChannel < 0
						|| currHWChannel >= tmpChCnt) {
					continue;
				}

				int decChannel = i + 1;
				if (hw_columnCount == 2) {
					if (decChannel == 1 || decChannel == 2)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[factor + i], i); // 0,1
					if (decChannel == 5 || decChannel == 6)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[(factor + i) - 2], i); // 4,5
				} else if (hw_columnCount == 3) {
					if (decChannel == 1 || decChannel == 2 || decChannel == 3)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[factor + i], i); // 0,1,2
					if (decChannel == 5 || decChannel == 6 || decChannel == 7)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[(factor + i) - 1], i);
					if (decChannel == 9 || decChannel == 10 || decChannel == 11)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[(factor + i) - 2], i);
				} else if (hw_columnCount == 4)
					createExternalStoragePublicPicture_Multi_Texture(true, eachParm[factor + i], i);
			}
		} else {

			for (int i = 0; i < cnt_channel_onepage && cur_page * cnt_channel_onepage + i < cnt_channel; i++)
				createExternalStoragePublicPicture_Multi(true, eachParm[cur_page * cnt_channel_onepage + i], i);
		}
	}

	public void btnBottom3(View v) {
		if (PTZmode != 4) {
			if (mic_check == 0) {
				if (myMic == null) {
					myMic = new MonitorNetCtrl_Mic(parm, this, "wesp.monitor");
					if (myMic.Login() != 0) {
						myMic = null;
						Toast.makeText(getApplicationContext(),
								R.string.mic_connection_fail, Toast.LENGTH_LONG)
								.show();
						return;
					}

				}
				mic_check = 1;
				Toast.makeText(getApplicationContext(), R.string.mic_start,
						Toast.LENGTH_SHORT).show();
				btn3.setImageResource(R.drawable.btn_mic_on);
			} else {
				micOnCheck(true);
			}
		} else {
			switchPTZ_control(3, 64-PTZ_range, 64);
		}
	}

	public void btnBottom4(View v) {
		if (PTZmode != 3) {
			switchPTZ_control(4, 64+PTZ_range, 64);
		}
	}

	public void btnBottom5(View v) {
		if (PTZmode != 4) {
			if (parm.magicNum != null && parm.magicNum[1] == 16) {
				Toast.makeText(getApplicationContext(), R.string.ipcam_audio,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (audio_check == 0) {
				if (myAudio == null) {
					myAudio = new MonitorNetCtrl_Audio(parm, this, "wesp.monitor");
					if (myAudio.Login() != 0) {
						myAudio = null;
						Toast.makeText(getApplicationContext(),
								R.string.audio_connection_fail, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				audio_check = 1;
				Toast.makeText(getApplicationContext(), R.string.audio_start,
						Toast.LENGTH_SHORT).show();
				btn5.setImageResource(R.drawable.btn_sound_on);
			} else {
				audioOnCheck(true);
			}
		} else {
			switchPTZ_control(5, ptz_buffer*2+ 64, 0);
		}
	}

	public void btnBottom6(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(6, 64-ptz_buffer*2, 0);
		}
	}

	public void btnBottom7(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(7, 0, 0);
		}
	}

	public void btnBottom8(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(8, 0, 0);
		}
	}

	public void btnBottom9(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(9, 0, 0);
		}
	}

	public void btnPlayback(View v) {
		if (parm.magicNum != null) {
			if (parm.magicNum[1] == 16) // IP CAM 접속시에만 빠져나가도록
			{
				Toast.makeText(getApplicationContext(), R.string.ipcam_pb,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		if (PTZmode == 4) {
    		setPtzLayout(false);    		
    		PTZmode = 3;
    		
    		if(specialPtzlayout != null) 
    		{       			     			
    			setLayout(30);   			
    			specialPtzlayout.setVisibility(View.GONE);  
    		}    		
		}

		audioOnCheck(true);
		micOnCheck(true);

		Intent intent = new Intent(this, ChannelPicker_Playback.class);

		intent.putExtra("bssluse", parm.bSSL);
		intent.putExtra("add_alias", parm.alias);
		intent.putExtra("add_ip", parm.address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", parm.username);
		intent.putExtra("add_pw", parm.password);
		intent.putExtra("win_dvr", parm.win_dvr);
		intent.putExtra("add_serial", parm.serial);

		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", channel_picker);
		intent.putExtra("bLandScape", bLandscape);
		intent.putExtra("channelNum", parm.channelNum);

		intent.putExtra("playbackStream1", parm.playbackstream1);
		intent.putExtra("playbackStream2", parm.playbackstream2);

		if (parm.magicNum != null) {
			intent.putExtra("add_magic", parm.magicNum);
		} else {
			Log.w("Listener", "magic number is null");
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 9999);
	}

	/**
	 * Stream 버튼: 스트림 메뉴를 열고 닫거나, PTZ 모드에서는 PTZ를 종료
	 * @param v
	 */
	public void btnStream(View v) {
        if (PTZmode == 3) {
            if (menuStream == null || streams == null) {
                return;
            }

            if (menu9 != null && menu9.IsShow()) {
                menu9.close();
            }
            if (menu4 != null && menu4.IsShow()) {
                menu4.close();
            }
            if (menu1 != null && menu1.IsShow()) {
                menu1.close();
            }

            if (menuStream.IsShow() == false)
                menuStream.show(v);
            else
                menuStream.close();
        } else if (PTZmode == 4) {
            ptzButtonClicked = 0;
            PTZStop();
        }
	}

	private void handlePTZStopMessage(Message msg) {
		String message;
		message = getString(R.string.Ptz_disconnection);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
		PTZStop();
	}

	public void ptzReset() {
		ptzDisconnect(0);
	}

	private void PTZStop() {
		PTZmode = 3;

		if (PTZCtrl != null) {
			PTZCtrl.onDisconnect();
			PTZCtrl = null;
		}
		setPtzLayout(false);
		
		if(specialPtzlayout != null)
		{
			specialPtzlayout.setVisibility(View.GONE);
		}
		setLayout(30);		
	}

	private void setStreamBtnTxt() {
		if (PTZmode == 4) {
			return;
		}

		Button btn = null;
		btn = (Button) findViewById(R.id.btnstream);

		if (btn != null) {
			if (stream_num >= 0) {
				switch (stream_num) {
				case 0:
					btn.setText(R.string.Stream_high);
					break;
				case 1:
					btn.setText(R.string.Stream_low);
					break;
				case 2:
					btn.setText("JPEG");
					break;
				default:
					btn.setText("UNKNOWN");
					break;
				}
				btn.setEnabled(true);
			} else {
				btn.setText(StreamStr);
				btn.setEnabled(false);
			}
		}
	}

	private void streamChange(int streamNum, boolean bOnet2p) {
		Log.d("WebEye_ActChannelPicker", "streamChange [" + streamNum + "]");
		bStreamChanged = true;
		try {
			if (streamNum < 0 || streamNum >= streams.length) {
				return;
			}

			stream_num = streamNum;

			if (stream_num == -1) {
				return;
			}
			if (PTZmode == 3 && streams != null && streams.length > 0 && streams[0] != null) {
				// 스트림 변경시 기존 서버와 연결을 끊는다.
				int channel = 0;
				if (cur_page > 0) {
					channel = current_channel_number
							- (cur_page * cnt_channel_onepage);
				} else {
					channel = current_channel_number;
				}
				if (channel >= cnt_channel_onepage)
					channel = cnt_channel_onepage;
				if (channel < 0)
					channel = 1;
				if (single_channel == 1) {
					MonCtrl[channel - 1].stopService();
				} else {
					if (service_channel == 1) {
						monitorService.stopService();
					}
				}
				btnstream.setText(R.string.loading);
				btnstream.setEnabled(false);

				if (src != null) {
					dZoomInit();
				} else {
					dZoom_useable = false;
					single_load = false;
				}
				Message msg = handler.obtainMessage(
							8, // type
							0, // arg1
							0);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker",
					"empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
		}
	}

	private String createExternalStoragePublicPicture(boolean isSound) {
		File path = Environment //이미지 경로 반환(저장될 디렉토리 지점 잡기)
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		/* 파일명 설정하기 */
		SimpleDateFormat myCalandar = new SimpleDateFormat("yyMMddHHmmss");
		Date nowTime = new Date();
		StringBuffer strStringBuffer = new StringBuffer();
		myCalandar.format(nowTime, strStringBuffer, new FieldPosition(0));

		String strChFileName;
		if (parm.win_dvr != 0) 
		{
			strChFileName = parm.alias.trim() + "_Ch"+parm.channelNum + "_" +strStringBuffer.toString()+".jpg";
		}
		else
		{
			strChFileName = parm.address.trim() + "_Ch"+parm.channelNum+ "_" +strStringBuffer.toString()+".jpg";
		}
		
		File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

		/* 디렉토리가 없을경우 만듬 */
	    path.mkdirs();
	    file.mkdir();
		
		File f = new File(file, strChFileName);

		try {
			FileOutputStream fos = new FileOutputStream(f);

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				Bitmap dstImage = null;
				synchronized (displayimage) {
					
					boolean bCallOnlyOnce = false;
					dstImage = displayimage;
					int width = dstImage.getWidth();
					int height = dstImage.getHeight();
					if (width > height * 2) {
						height = height * 2;
						bCallOnlyOnce = true;
					}
					if (width < height) {
						width = width * 2;
						bCallOnlyOnce = true;
					}
					if (bCallOnlyOnce) {
						Bitmap resizeImage = Bitmap.createScaledBitmap(
								dstImage, width, height, true);
						resizeImage.compress(CompressFormat.JPEG, 100, bos);
					} else {
						dstImage.compress(CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if (isSound) {
                        pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);//음 플레이 시킴
						String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+ "\n" + file;
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}

					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(f)));
					MediaScannerConnection.scanFile(this, new String[] { f
							.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(final String path,
										final Uri uri) {
								}
							});
				}
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			}

		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + f, e);
		}

		// 절대 경로 addr 반환
		return f.toString();
	}

	private String createExternalStoragePublicPicture_Multi(boolean isSound,
			JWebEyeParm eachParm, int eachMonitor) {
		File path = Environment //이미지 경로 반환(저장될 디렉토리 지점 잡기)
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		SimpleDateFormat myCalandar = new SimpleDateFormat("yyMMddHHmmss");

		// 이미지 파일 이름 생성
		Date nowTime = new Date();
		StringBuffer strStringBuffer = new StringBuffer();
		myCalandar.format(nowTime, strStringBuffer, new FieldPosition(0));

		String strChFileName;
		if (eachParm.win_dvr != 0) {
			strChFileName = eachParm.alias.trim() + "_Ch"
					+ eachParm.channelNum + "_"
					+ strStringBuffer.toString() + ".jpg";
		} else {
			strChFileName = eachParm.address.trim() + "_Ch"
					+ eachParm.channelNum + "_"
					+ strStringBuffer.toString() + ".jpg";
		}

		File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

		/* 디렉토리가 없을경우 만듬 */
		path.mkdirs();
		file.mkdir();

		File f = new File(file, strChFileName);
		
		try {

			FileOutputStream fos = new FileOutputStream(f);

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				Bitmap dstImage = null;
				synchronized (gia.myImage[eachMonitor]) {
					boolean bCallOnlyOnce = false;
					dstImage = gia.myImage[eachMonitor];
					int width = dstImage.getWidth();
					int height = dstImage.getHeight();
					if (width > height * 2) {
						height = height * 2;
						bCallOnlyOnce = true;
					}
					if (width < height) {
						width = width * 2;
						bCallOnlyOnce = true;
					}
					if (bCallOnlyOnce) {
						Bitmap resizeImage = Bitmap.createScaledBitmap(
								dstImage, width, height, true);
						resizeImage.compress(CompressFormat.JPEG, 100, bos);
					} else {
						dstImage.compress(CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if (isSound) {
						pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);
						String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+ "\n" + file;
						if (mToast == null) {
							mToast = Toast.makeText(getApplicationContext(), msg + 0,
									Toast.LENGTH_LONG);
						}
						mToast.setText(msg + " " + eachParm.channelNum + " / "
								+ cnt_channel_onepage);
						if (eachParm.channelNum == Math.min((cur_page + 1) * cnt_channel_onepage, cnt_channel)) {
							mToast.show();
						}
					}

					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(f)));
					MediaScannerConnection.scanFile(this, new String[] { f
							.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(final String path,
										final Uri uri) {
								}
							});
				}
			} catch (Exception e) {
				Log.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			}

		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + f, e);
		}
		return f.toString();
	}

	
	@SuppressWarnings("deprecation")
	@SuppressLint("LongLogTag")
	private String createExternalStoragePublicPicture_Multi_Texture(boolean sound_flag, JWebEyeParm sparm, int i) {

		// Get the directory for the user's public pictures directory.
		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	    java.util.Date nd = new Date();
	    StringBuffer sb = new StringBuffer();
	    FieldPosition fp = new FieldPosition(0);
	    sdf.format(nd, sb, fp );
	    
	    String fileName = "";
	    if( sparm.win_dvr == 0 )
	    	fileName = sparm.address.trim() + "_Ch" + sparm.channelNum + "_" + sb.toString() + ".jpg";
	    else
	    	fileName =  sparm.alias.trim() + "_Ch" + sparm.channelNum + "_" + sb.toString() + ".jpg";
	    
	    File dir = new File(path.getAbsolutePath()+"/"+mypoint.getString(R.string.app_name)); 

		
	    path.mkdirs();
	    dir.mkdir();
	    
	    // Create the file.
		File file = new File(dir, fileName);
		
		Bitmap snapshotBitmap = Bitmap.createBitmap(hwVideoView[i].getBitmap());
		
    		try{
    			
    			FileOutputStream out;
    			out = new FileOutputStream(file);
    			
    			BufferedOutputStream bfos = new BufferedOutputStream(out);
	    		try{
	    			
	    			synchronized(snapshotBitmap){
		    			int snapshotWidth = snapshotBitmap.getWidth();
		    			int snapshotHeight = snapshotBitmap.getHeight();
		    			int nSizeType = 0;
		    			
		    			if( snapshotWidth > snapshotHeight*2 ) {
		    				snapshotHeight = snapshotHeight*2;
		    				nSizeType = 1;
		    			}
		    			
		    			if( snapshotWidth < snapshotHeight ) {
		    				snapshotWidth = snapshotWidth*2;
		    				nSizeType = 1;
		    			}

		    			
		    			if( nSizeType == 1 )
		    				Bitmap.createScaledBitmap(snapshotBitmap, snapshotWidth, snapshotHeight, true)
														.compress(Bitmap.CompressFormat.JPEG, 100, bfos);
		    			else
		    				snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bfos);
		    			
						
		    			bfos.flush();
		    			bfos.close();
		    			
		    			if(sound_flag == true)
		    			{
		    				pool.play(sound_id, 1f, 1f, 0, 0, 1);
		    				
		    				String MsgT = "";

		    				String s1;
		    				int chstart = (curDivIndex * hw_currOnepageCount);
		    				
		    				s1 = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+dir;
		    					
		    				MsgT = s1;
		    				
		    				if( this.mToast == null ) {
		    					this.mToast = Toast.makeText(this.getApplicationContext(), MsgT + "0", Toast.LENGTH_LONG);
		    				}

		    				this.mToast.setText(MsgT + " " + getString(R.string.Channel_) + " " + (chstart+1) + "~" + (chstart+hw_currOnepageCount));
		    				// only the last channel of the page shows the toast
	    					if( sparm.channelNum == chstart + hw_currOnepageCount ) {
	    						this.mToast.show();
	    					}
			    			
		    			}
	    			    				
			            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			            final Uri uri = Uri.fromFile(file);
			            intent.setData(uri);
			            sendBroadcast(intent);
		
			            // Tell the media scanner about the new file so that it is immediately available to the user.
			            MediaScannerConnection.scanFile(
			                this,
			            	new String[] { file.getAbsolutePath() },
			                null,
			                new MediaScannerConnection.OnScanCompletedListener() {
			                    @Override
			                    public void onScanCompleted(String path, Uri uri) {
			                    }
			                });
	    			}
	    		}catch(Exception ee){
	    			Log.e("WebEye_ActChannelPicker", "Exception : ", ee);
	    			bfos.close();
	    		}
			} catch (IOException e) {
				// Unable to create file, likely because external storage is
				// not currently mounted.
				WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
			}
		
		return file.toString();
	}	
		
	public void dZoomInit()	{
		

		Log.d("WebEye_ActChannelPicker", "dZoomInit()");
		img_x = 0;
		img_y = 0;
		
		setRectServiceChannel(parm);
		img_width = src.width();
		img_height = src.height();

		display_width = display.getWidth();
		display_height = display.getHeight();

    	dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	
	}
	
	public void dZoom_onFling(MotionEvent event)	{
	
    	if (dZoom_useable == false) {
    		return;
    	}
    	
    	if (is_zoomed == false) {
    		
            float velocity = (event.getX() - startX) * 1000 / (System.currentTimeMillis() - startMSec);

            //아래,위로 움직임이 있으면 실행하지 않는다.
            try {
                if (Math.abs(startY - event.getY()) > 250) {
                	return;
                }
                
                //오른쪽에서 왼쪽으로 Fling했을 때
                if (startX - event.getX() > 120 && Math.abs(velocity) > 200) {	//  다음 Channel 로 이동
            		
    	    		if( PTZmode == 3 ) {
    	    			
    	    			parm.channelNum++;
    	    			if( parm.channelNum > cnt_channel )
    	    				parm.channelNum = 1;
    	    			
    	    			// 카메라 모드가 변경될 때
    	    			audioOnCheck(true);
    	    			micOnCheck(true);
    	    			
    	    			if( parm.win_dvr == 2 ) {
            				int ccc = parm.channelNum;
            				
            				while( !ChannelEnable(ccc) ) {
            					ccc++;
            					if( ccc > cnt_channel ) {
            						parm.channelNum--;
            						dZoom_fling = 20;
            						return;
            					}
            					
            				}
            				
            				parm.channelNum = ccc;
            			}
    	    			
    	    			if( service_channel == 1 ) {
    					 	cur_div_index = parm.channelNum;
    						ChangeDivision(cur_div_index, Controller.current_channel_count);
    	    			}
    	    			else if( single_channel == 1 ) {
    	    				
    	    				int midx=0;
    	    				
    	    				if( cur_page > 0 && parm.channelNum == 1 ) {
    	    					parm.channelNum = cur_page * cnt_channel_onepage + 1;
    	    					midx = 1;
    	    				}
    	    				else if( (cur_page+1) * cnt_channel_onepage < parm.channelNum ) {
    	    					midx = parm.channelNum - ((cur_page+1) * cnt_channel_onepage);
    	    					parm.channelNum = cur_page * cnt_channel_onepage + 1;
    	    				}
    	    				else
    	    					midx = cnt_channel_onepage - ((cur_page+1) * cnt_channel_onepage - parm.channelNum);
    	    				
							current_channel_number = parm.channelNum;
    		            	mDivisionText = String.format("CH %d", parm.channelNum);
    		            	
    		            	swife_YN = true;
    		            	displayServiceChannel( gia.myImage[midx-1], true, current_channel_number );
    		            	
    		            	startSingleChannel(parm.channelNum);
    		            	
    	    			}
    	    			
    	    			
    	    			closeStreamMenu();
    	    			dZoom_fling = 20;
    	    		}
            		
                }
                //왼쪽에서 오른쪽으로 Fling 했을 때
                else if (event.getX() - startX > 120 && Math.abs(velocity) > 200) {	//  이전 Channel 로 이동
            		
            		if( PTZmode == 3 ) {
                		
            			parm.channelNum--;
        				if( parm.channelNum <= 0 )
        					parm.channelNum = cnt_channel;
        				
        				// 카메라 모드가 변경될 때
        				audioOnCheck(true);
    	    			micOnCheck(true);
        				
        				if( parm.win_dvr == 2 ) {
            				int ccc = parm.channelNum;
            				
            				while( !ChannelEnable(ccc) ) {
            					ccc--;
            					if( ccc <= 0 ) {
            						parm.channelNum++;
            						dZoom_fling = 20;
            						return;
            					}
            					
            				}
            				
            				parm.channelNum = ccc;
            			}
        				
        				if( service_channel == 1 ) {
        					cur_div_index = parm.channelNum;
        					ChangeDivision(cur_div_index, Controller.current_channel_count);
        				}
        				else if( single_channel == 1 ) {
        					int midx = 0;
        					
        					if( cur_page == 0 && cnt_channel == parm.channelNum ) {
        						midx = cnt_channel_onepage;
        						parm.channelNum = cnt_channel_onepage;
        					}
        					else if( (cur_page * cnt_channel_onepage)+1 > parm.channelNum ) {
        						midx = cnt_channel_onepage;
        						parm.channelNum = (cur_page * cnt_channel_onepage + cnt_channel_onepage);
        					}
        					else
        						midx = cnt_channel_onepage - ((cur_page+1) * cnt_channel_onepage - parm.channelNum);
        				
        					Log.d("WebEye_ActChannelPicker", " midx - "+midx );
        					
							current_channel_number = parm.channelNum;
    		            	mDivisionText = String.format("CH %d", parm.channelNum);
    		            	
    		            	swife_YN = true;
    		            	displayServiceChannel( gia.myImage[midx-1], true, current_channel_number );
    		            	
        					startSingleChannel(parm.channelNum);
        					Log.e("WebEye_ActChannelPicker", "PCW_V44 : dZoom_onFling 2" );
        				}
        				
        				closeStreamMenu();
        				dZoom_fling = 20;
            		}
                	
                }
     
                // 카메라 모드가 변경될 때, 2개 이상의 카메라 사용용
                if( ((dZoom_fling == 21)||(dZoom_fling == 22)) ){
                	
                	audioOnCheck(true);
                	micOnCheck(true);
                }
                
                
            }catch(Exception e) {
    	    	WebEye.NSLog.e("WebEye_ActChannelPicker", "dZoom onFling Exception", e);
    	    }
		
    	}
	
	}
		
	public void drawZoomMap(Canvas c) {
		
		try {
				
		if (dZoom_mode == 10) {
			return;
		}
	
		int myMargin = (int) (display_width/100);
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		
		if( null == c ) {
			return;
		}
		
		if( null == displayimage ) {
			return;
		}
		
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAlpha(153);
		// DRAW ENTIRE IMAGE AT TOP LEFT
		Rect rect1 = 
			new Rect(
					dst.left   + myMargin, 
					dst.top    + myMargin, 
					dst.left   + dst.width()/4  + myMargin, 
					dst.top    + dst.height()/4 + myMargin);
		
		if( null != displayimage ) {
			synchronized(displayimage) {
				if (displayimage != null) {
					c.drawBitmap(displayimage, src, rect1, myPaint);
				}
			}//end of synchronized(displayimage)
		}
		
		
		
		// red frame marking the visible part of the image
		myPaint.setARGB(255,255,0,0);
		int frameLeft = (int) (rect1.left + ((img_x * rect1.width())/src.width()));
		int frameTop = (int) (rect1.top + ((img_y * rect1.height())/src.height()));
		Rect rect2 = 
			new Rect(
					frameLeft, 
					frameTop, 
					(int) (((img_width * dst.width())/src.width())/4) + frameLeft, 
					(int) (((img_height * dst.height())/src.height())/4) + frameTop);
					c.drawRect(rect2, myPaint);
		
		}catch( NullPointerException npe )
		{
			npe.printStackTrace();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
			
	}
	
	
	
	
	
	@Override
	public void onFrameStart() {
		
		if (bDraw == false)
			bDraw = true;
		
		
		runOnUiThread(new Thread(new Runnable() {
	        public void run() {
	        	setStreamBtnTxt();
	        	}
	        	
	        }));
		
		if( service_channel == 1 ) {
			if( Controller.current_channel_count == 1 )
				mDivisionText = String.format("CH %d", current_channel_number);
		}
		else if( single_channel == 1 ) {
			mDivisionText = String.format("CH %d", parm.channelNum );
		}

	}
	
	
	private void audioOnCheck(boolean isShow){
		if( audio_check == 1 ) {
	    	if( myAudio != null ) {
	    		myAudio.stopService();
	    		audio_check = 0;
	    	}
	    	else
	    		Log.e( "WebEye_ActChannelPicker", "audio is null" );
	    	
	    	
	    	myAudio.myAudioPlayer.Stop();
	    	myAudio.onDisconnect();
	    	myAudio = null;
	    	btn5.setImageResource(R.drawable.btn_sound_off);
	    	
	    	if(isShow)
	    	Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
		}
	}

	private void micOnCheck(boolean isShow){
		if( mic_check == 1 ) {
	    	if( myMic != null ) {
	    		myMic.stopService();
	    		mic_check = 0;
	    	}
	    	
	    	myMic.onDisconnect();
	    	myMic = null;
	    	btn3.setImageResource(R.drawable.btn_mic_off);
	    	if(isShow)
	    	Toast.makeText(getApplicationContext(), R.string.mic_stop, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void ptzSensorStatus(final boolean[] status, final short[] jsonvalue) {
		
		if( PTZCtrl == null )
			return;
		
		if( status == null )
			return;
		
		if( PTZmode == 4 ) {
			if( PTZCtrl.specialPTZ  ) {
				
				if( sensorStatus == null ) {
					if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 ) {
						sensorStatus = new boolean[9];
						System.arraycopy(status, 0, sensorStatus, 0, 9);
					}
					else {
						sensorStatus = new boolean[6];
						System.arraycopy(status, 0, sensorStatus, 0, 6);
					}
				}
				else {
					if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 )
						System.arraycopy(status, 0, sensorStatus, 0, 9);
					else
						System.arraycopy(status, 0, sensorStatus, 0, 6);
				}
				
				
				
				runOnUiThread(new Thread(new Runnable() {
			        public void run() {

			        	if( sensorStatus[0] ) {
				        	btn1.setImageResource(R.drawable.r_1);
				        	btn1.setAdjustViewBounds(true);
				        	btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
				        	
			        	}
			        	else {
				        	btn1.setImageResource(R.drawable.w_1);
				        	btn1.setAdjustViewBounds(true);
				        	btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);

			        	}
			        	
			        	if( sensorStatus[1] )
				        	btn2.setImageResource(R.drawable.r_2);
			        	else
			        		btn2.setImageResource(R.drawable.w_2);
			        	
			        	if( sensorStatus[2] )
				        	btn3.setImageResource(R.drawable.r_3);
			        	else
			        		btn3.setImageResource(R.drawable.w_3);
			        	
			        	if( sensorStatus[3] )
				        	btn4.setImageResource(R.drawable.r_4);
			        	else
			        		btn4.setImageResource(R.drawable.w_4);
			        	
			        	if( sensorStatus[4] )
				        	btn5.setImageResource(R.drawable.r_5);
			        	else
			        		btn5.setImageResource(R.drawable.w_5);
			        	
			        	if( sensorStatus[5] )
				        	btn6.setImageResource(R.drawable.r_6);
			        	else
			        		btn6.setImageResource(R.drawable.w_6);
			        	
			        	if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 ) {
				        	if( sensorStatus[6] )
					        	btn7.setImageResource(R.drawable.r_7);
				        	else
				        		btn7.setImageResource(R.drawable.w_7);
				        	
				        	if( sensorStatus[7] )
					        	btn8.setImageResource(R.drawable.r_8);
				        	else
				        		btn8.setImageResource(R.drawable.w_8);
				        	
				        	if( sensorStatus[8] )
					        	btn9.setImageResource(R.drawable.r_9);
				        	else
				        		btn9.setImageResource(R.drawable.w_9);
				        	
				        	if( jsonvalue != null ) {
				        		
				        		float temperature = 0;
				        		float humidity = 0;
				        		
				        		if( jsonvalue[0] > 0 )
				        			temperature = jsonvalue[0]/(float)10;
				        		
				        		if( jsonvalue[1] > 0 )
				        			humidity = jsonvalue[1]/(float)10;
				        		
				        		specialView1.setText( temperature+"\u2103" );
				        		specialView2.setText( humidity+"%" );
				        		
								specialView3.setText( jsonvalue[2]+"" );
								specialView4.setText( jsonvalue[3]+"" );
								
								if( bResume == true ) {
									bResume = false;
									specialedit1.setText( temperature+"" );
									specialedit2.setText( humidity+"" );
								}
								
				        	}
			        	}
			        }
		        }));		
				
			}
			
		}
		
	}



	private void FillChannelText(final int chno, final int nMode) {
		if ( chno <= 0 ) return;
		
		try {
			TextView tv;
			String strTmp = "";
			int chIdx = chno - 1;
			// label slots are laid out in rows of four
			int nWidthIdx = chno - (curDivIndex * hw_currOnepageCount);
			
			
			if( hw_columnCount == 2 ) {
				if (nWidthIdx == 1)
					nWidthIdx = 0;
				else if (nWidthIdx == 2)
					nWidthIdx = 1;
				else if (nWidthIdx == 3)
					nWidthIdx = 0 + 4;
				else if (nWidthIdx == 4)
					nWidthIdx = 1 + 4;
			}
			else if( hw_columnCount == 3 ) {
				if (nWidthIdx == 1)
					nWidthIdx = 0;
				else if (nWidthIdx == 2)
					nWidthIdx = 1;
				else if (nWidthIdx == 3)
					nWidthIdx = 2;
				else if (nWidthIdx == 4)
					nWidthIdx = 0+4;
				else if (nWidthIdx == 5)
					nWidthIdx = 1+4;
				else if (nWidthIdx == 6)
					nWidthIdx = 2+4;
				else if (nWidthIdx == 7)
					nWidthIdx = 0+8;
				else if (nWidthIdx == 8)
					nWidthIdx = 1+8;
				else if (nWidthIdx == 9)
					nWidthIdx = 2+8;
			}
			else if( hw_columnCount == 4 ) {
				nWidthIdx--;
			}
			
			if ( nWidthIdx < 0 ) return;
			
			if (hwVideoChText == null) return;
			if (nWidthIdx >= hwVideoChText.length) return;
			
			if (hwVideoChText == null) return;
			if (hwVideoChText[nWidthIdx] == null) return;
			tv = hwVideoChText[nWidthIdx];
	
			if( tv != null ) {
				
				if (chIdx >= 0) {
					if (Utility.aryChname[chIdx] != null && Utility.aryChname.length >= chIdx)
						strTmp = Utility.aryChname[chIdx].toString();
					else
						strTmp = mypoint.getString(R.string.Channel_) + chno;
					
					if (strTmp.equals("") == true)
						strTmp = mypoint.getString(R.string.Channel_) + chno;
				}
				
				if( Utility.this_pkname.equals("WG_KPS") ) {
					hwdecodeNovideo(chno, nMode);
					tv.setText(strTmp);
				}
				else {
					if( nMode == 1 )
						strTmp += " / "+getString( R.string.NoVideo );
					else if( nMode == 2 )
						strTmp += " / "+getString( R.string.CannotUse );
					else if( nMode == 3 )
						strTmp += " / "+getString( R.string.settings_disabled );
					tv.setText(strTmp);
				}
				
				if( bOsd == false ) {
					tv.setText("");
				}
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	private void clearChannelText() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {

				if (bLandscape) {
					switch (hw_columnCount) {
					case 2:
						hwVideoChText[i].setTextSize(14);
						break;
					case 3:
						hwVideoChText[i].setTextSize(12);
						break;
					default:
						hwVideoChText[i].setTextSize(10);
					}
				} else {
					switch (hw_columnCount) {
					case 2:
						hwVideoChText[i].setTextSize(12);
						break;
					case 3:
						hwVideoChText[i].setTextSize(9);
						break;
					default:
						hwVideoChText[i].setTextSize(7);
					}
				}
				if (cnt_channel_onepage < hw_maxOnepageCount) {
					if ((i + 1) <= cnt_channel_onepage)// 채널이 존재할 경우
					{
						hwVideoChText[i].setText(getString(R.string.loading));
					} else {
						hwVideoChText[i].setText("");
					}
				} else {
					if ((i + 1) <= hw_currOnepageCount)// 채널이 존재할 경우
					{
						hwVideoChText[i].setText(getString(R.string.loading));
					} else {
						hwVideoChText[i].setText("");
					}
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openSinalgeChannelActivity(int position) {
		if (eachParm.length <= (position - 1))
			return;

		Intent intent = new Intent(mypoint, ActMonitor.class);
		
		intent.putExtra("bssluse", eachParm[position-1].bSSL);
		intent.putExtra("add_alias", eachParm[position-1].alias);
		intent.putExtra("add_ip", eachParm[position-1].address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", eachParm[position-1].username);
		intent.putExtra("add_pw", eachParm[position-1].password);
		intent.putExtra("win_dvr", eachParm[position-1].win_dvr);
		intent.putExtra("add_serial", eachParm[position-1].serial);
		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		intent.putExtra("channelNum", position);
		intent.putExtra("use_hw_decoder", 1);
		intent.putExtra("bLandScape", bLandscape);
		if (eachParm[position-1].magicNum != null)
			intent.putExtra("add_magic", eachParm[position-1].magicNum);
		else
			WebEye.NSLog.w("WebEye_ActChannelPicker", "magic number is null");
		startActivity(intent);
	}

	public void processLeftSwipe() {
		if (maxDivIndex == 1) { // 1-way division => swipe gesture
			// disabled
			return;
		}

		curDivIndex++;
		if (curDivIndex == maxDivIndex)
			curDivIndex = 0;

		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();

	}

	public void processRightSwipe() {
		if (maxDivIndex == 1) { // 1-way division => swipe gesture
			// disabled
			return;
		}

		curDivIndex--;
		if (curDivIndex < 0)
			curDivIndex = maxDivIndex - 1;

		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();

	}

	public void textureViewSelected(int index) {
		startMonitorPage(curDivIndex * hw_currOnepageCount + index);
	}

	private void sendDivChangeMsg() {
		DisconnectAll();
		Message msg = Message.obtain(handler, 20, 0, 0);
		handler.sendMessageDelayed(msg, 200);
	}

	private void setupBottomButtonLayout() {
		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
		btnCol4.setImageResource(R.drawable.dis_sixteen);

		btnCol1.setVisibility(View.GONE);
		btnCol2.setVisibility(View.VISIBLE);
		btnCol3.setVisibility(View.VISIBLE);
		btnCol4.setVisibility(View.VISIBLE);

		btnDivisionMenu.setVisibility(View.GONE);

		Initialize4DivisionMenu();
	}

	// mode 1: no video, 2: cannot use, 3: disabled, otherwise remove the overlay image
	public void hwdecodeNovideo(int channel, int mode) {
		if (channel <= 0) {
			return;
		}
		int index = channel - 1;

		int text_height = (int) hwVideoSpace[0].getTextSize();

		final TextureView view = hwVideoView[index];
		ImageView novideo = hwVideoimageView[index];

		if (bvideoDraw[index] == true) {// videoDraw true : full contents
			param.width = view.getWidth();
			param.height = view.getHeight() - text_height - 5;
			param.topMargin = text_height + 5;
		}
		if (view != null) {
			if (mode == 1 || mode == 2|| mode == 3) { // not connected or cannot use this channel
				if (novideo.getVisibility() == View.INVISIBLE)
					novideo.setVisibility(View.VISIBLE);
				novideo.setScaleType(ImageView.ScaleType.FIT_XY);
				novideo.setLayoutParams(param);
				bvideoDraw[index] = false;
			}
			
			if (mode == 1 ){
				novideo.setImageBitmap(novideo_text);
				
	
			}else if(mode == 2) {
				novideo.setImageBitmap(cannot_use_text);
			
			}else if(mode == 3) {
				novideo.setImageBitmap(bmpDisabledChannel);
			
			}else {
				if (novideo.getVisibility() == View.VISIBLE)
					novideo.setVisibility(View.INVISIBLE);
				if (channel > 0) {
					if (cannotUseFlag != null && disabledFlag != null) {
						cannotUseFlag[index] = 0;
						disabledFlag[index] = 0;
					}
				}
				bvideoDraw[index] = false;
			} 
		}
	}

	private void ShowTextureView(boolean show) {
		if (show) {
			hwParent.setVisibility(View.VISIBLE);
		} else {
			clearTextureView();
			hwParent.setVisibility(View.GONE);
		}
	}

	private void clearTextureView() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				if (hwVideoView[i].getSurfaceTexture() != null) {
					SurfaceTexture t = hwVideoView[i].getSurfaceTexture();

					clearSurface(t);
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}

	private void clearSurface(SurfaceTexture t) {
		if (t == null)
			return;

		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, null);

		int[] attribList = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE, 0, EGL10.EGL_NONE };

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attribList, configs, configs.length,
				numConfigs);
		EGLConfig config = configs[0];

		EGLContext context = egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION,
						2, EGL10.EGL_NONE });
		EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, t,
				new int[] { EGL10.EGL_NONE });

		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		egl.eglSwapBuffers(display, eglSurface);

		egl.eglDestroySurface(display, eglSurface);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}

	private void changeTextureViewSize(int channelIndex) {
		try {
        
			Rect rect = new Rect();
       
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			if (channelIndex == 1) // 1: portrait with header and tail bars, otherwise full-screen landscape
			{

				TextureView tv = (TextureView) findViewById(R.id.video1);
				int width = tv.getWidth();
				int textureViewHeight = width / 16 * 9;

				for (int i = 0; i < hw_maxOnepageCount; i++) {
					if (hwVideoSpace[i] != null) {
						hwVideoSpace[i].setHeight(0);
					}
				}

				hwParent.getLayoutParams().height = textureViewHeight
						* hw_rowCount;

				singleTailBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < hw_maxOnepageCount; i++) {
					if (hwVideoSpace[i] != null) {
						hwVideoSpace[i].setHeight(0);
					}
				}

				hwParent.getLayoutParams().height = display.getHeight()
						- rect.top;
				singleTailBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				if(!bLandscape)
					bLandscape = true;
		
			}

			if (Utility.this_pkname.equals("WG_KPS")) {
				for (int index = 0; index < hw_maxOnepageCount; index++) {
					bvideoDraw[index] = true;
					int channel = curDivIndex * hw_maxOnepageCount + (index + 1);
					if (cannotUseFlag[channel - 1] == 1
							&& disabledFlag[channel - 1] == 1) {
						Message msg = Message.obtain(handler, 19,
								channel, 2);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[channel - 1] == 0
							&& disabledFlag[channel - 1] == 1) {
						Message msg = Message.obtain(handler, 19,
								channel, 3);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[channel - 1] == 1
							&& disabledFlag[channel - 1] == 0) {
						Message msg = Message.obtain(handler, 19,
								channel, 2);
						handler.sendMessage(msg);
					}
				}
			}
		  clearChannelText();
        }
        catch (NullPointerException ex) {
        	ex.printStackTrace();
         }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
	}

	/* initialize Active layout and textureview */
	private void initHwActiveLayout(int init_index) {
		/* subLayout Structure */
		videolayout1 = (LinearLayout) findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout) findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout) findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout) findViewById(R.id.video_layout4);		
		/* subLayouts Structure */
		String streamLayoutName = "frame" + init_index + "videoParent";
		int streamLayoutID = getResources().getIdentifier(streamLayoutName, "id", (mypoint.getPackageName()));
		hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout) findViewById(streamLayoutID);
		
		/* TextView Structure */
		String closeMenuName = "ChannelText" + init_index;
		int clsMBTID = getResources().getIdentifier(closeMenuName, "id", (mypoint.getPackageName()));
		hwVideoChText[initHwActiveLayout_index] = (TextView) findViewById(clsMBTID);
		
		/* TextureView Structure */
		String textureViewName = "video" + init_index;
		int textureviewID = getResources().getIdentifier(textureViewName, "id", (mypoint.getPackageName()));
		hwVideoView[initHwActiveLayout_index] = (TextureView) findViewById(textureviewID);
		/* TextureView Structure */
		String textspaceviewName = "video" + init_index + "space";
		int textspace_textureviewID = getResources().getIdentifier(textspaceviewName, "id", (mypoint.getPackageName()));
		hwVideoSpace[initHwActiveLayout_index] = (TextView) findViewById(textspace_textureviewID);
		
		String videoLayoutName = "frame" + init_index +"video";
		int videoLayoutID = getResources().getIdentifier(videoLayoutName, "id", (mypoint.getPackageName()));
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout) findViewById(videoLayoutID);

		final int finalSelectCh = initHwActiveLayout_index+1;
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(hw_columnCount==2) {
					if(finalSelectCh == 5 || finalSelectCh == 6) {
						hwSelectedChannel = finalSelectCh-1-1;
					}
					else {
						hwSelectedChannel = finalSelectCh;
					}
				}
				else if(hw_columnCount==3) {
					if(finalSelectCh == 5 || finalSelectCh == 6 || finalSelectCh == 7) {
						hwSelectedChannel = finalSelectCh-1;
					}
					else if(finalSelectCh == 9 || finalSelectCh == 10 || finalSelectCh == 11) {
						hwSelectedChannel = finalSelectCh-1-1;
					}
					else {
						hwSelectedChannel = finalSelectCh;
					}
				}
				else {
					hwSelectedChannel = finalSelectCh;
				}
				
				return hwTouchEvent.onTouchEvent(event);

			}
		});
			
		

		if (Utility.this_pkname.equals("WG_KPS")) {
			String imageViewName = "imgview_video" + init_index;
			int imageviewID = getResources().getIdentifier(imageViewName, "id", "com.pelvania.MyCCTV");
			hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(imageviewID);
			hwVideoimageView[initHwActiveLayout_index] = new ImageView(this);

			hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
			hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);

		}
		initHwActiveLayout_index++;// play activate decoder  position index
	}

	private void initHwLayout() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				initHwActiveLayout((i + 1));
			}
			/* set layout */
			hwDivisionLayout();
			clearChannelText();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hwDivisionLayout() {
		if (cnt_channel <= 0)
			return;

		int status = 0;
		for (int i = 0; i < hw_maxOnepageCount; i++) {
			status = (i + 1);

			if (hw_columnCount == 2) {
				if (status == 1 || status == 2 || status == 5 || status == 6) {
					if (hwVideoParentlayout[i].getVisibility() == View.GONE)
						hwVideoParentlayout[i].setVisibility(View.VISIBLE);

				} else {
					hwVideoParentlayout[i].setVisibility(View.GONE);
				}

			} else if (hw_columnCount == 3) {
				if (status == 1 || status == 2 || status == 3 || status == 5
						|| status == 6 || status == 7 || status == 9
						|| status == 10 || status == 11) {
					if (hwVideoParentlayout[i].getVisibility() == View.GONE)
						hwVideoParentlayout[i].setVisibility(View.VISIBLE);

				} else {
					hwVideoParentlayout[i].setVisibility(View.GONE);
				}

			} else if (hw_columnCount == 4) {
				if (hwVideoParentlayout[i].getVisibility() == View.GONE)
					hwVideoParentlayout[i].setVisibility(View.VISIBLE);
			}
		}
		if (hw_columnCount == 2) {
			if (videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			if (videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);

			videolayout3.setVisibility(View.GONE);
			videolayout4.setVisibility(View.GONE);
		} else if (hw_columnCount == 3) {
			
			if (videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			if (videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
			if (videolayout3.getVisibility() == View.GONE)
				videolayout3.setVisibility(View.VISIBLE);
			videolayout4.setVisibility(View.GONE);
		} else if (hw_columnCount == 4) {
			if (videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			if (videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
			if (videolayout3.getVisibility() == View.GONE)
				videolayout3.setVisibility(View.VISIBLE);
			if (videolayout4.getVisibility() == View.GONE)
				videolayout4.setVisibility(View.VISIBLE);
		}
		setGridAnimation(hwParent);
	}

	private void setGridAnimation(final LinearLayout layout) {
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
				anim.setDuration(500);

				layout.setAnimation(anim);
			}
		}));
	}

	private void setupTextureView()// layout setting이 끝난 후에 setup
	{
		try {
			if (cnt_channel <= 0)
				return;

			for (int index = 0; index < hw_maxOnepageCount; index++)
				videoView[index] = new VideoViewManager(hwVideoView[index], (curDivIndex * hw_maxOnepageCount)
						+ (index + 1), surfaceCB);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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

                final JWespWebEyeConfigControl control = configControl;
                if (control != null) {
                    JWespWebEyeConfigControl.StatusInfo status = null;

                    synchronized (control) {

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
