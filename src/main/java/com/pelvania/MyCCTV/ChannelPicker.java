package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.Display;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.Queue;
import java.util.Timer;

// Activity for the channel picker screen: grid and single-channel views, PTZ
// controls, menus, relay control, touch and zoom state, and hardware video views.
public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {

    private static final String TAG = "WebEye_ActChannelPicker";

    private static final String TEXT_NO_VIDEO = "No Video";

	private int single_channel = 0;
   SurfaceHolder holder;
    	
    int cnt_channel;
    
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

	private LinearLayout gridLayout;
	private LinearLayout single_bottom_special_layer_bottom;
	private LinearLayout single_bottom_special_layer_top;
	private LinearLayout specialPtzlayout;
	private LinearLayout singleBottomBar;
	private LinearLayout singleHeaderBar;
	private LinearLayout singleTailBar;
    
    private ContentObserver rotationObserver;
    
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	
	private static final int DZOOM_MIN_POINT = 50;
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;
	
	private static int DZOOM_MAX = 4;
	
	private static int nVideoout = 0;
	
	private int channel_enable = 0;
	private int channel_picker = 0;
	
	public static ChannelPicker myChannelPicker;
	
	public static int refresh_count;
	
	private MonitorNetCtrl monitorService;
	private MonitorNetCtrl monitorSingle;
	private MonitorNetCtrl_Mic myMic;
	private MonitorNetCtrl_Audio myAudio; 
	private Context context;
	public MonitorNetCtrl[] MonCtrl;
	
	private int audio_check;
	private int mic_check;
	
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

	public int service_channel = 0;
		
	static int column_size = 2;

	ConfigThread config;
	
	private StreamInfo[] streams = null;
	
	private boolean finish_toast = false;
	
	private boolean single_load = false;   
    
    private int[] signalFlag = null;
    
    private int[] cannotUseFlag = null;
    
    private int[] disabledFlag = null;
    
    private int[] channelNumber = null;
  
    private boolean[] sensorStatus = null;
    
    private int[] unAuthRightFlagCount = null;
    
    ArrayList<Switch> switchArray = new ArrayList<>();
    
    private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    
    private int sound_id = -1;
    
    private QuickAction menuAux;
	private QuickAction menuPreset;
	private QuickAction menu1;
	private QuickAction menu4;
    private QuickAction menu9;
    private QuickAction menuDivision;
    private QuickAction menuStream;
    
    private QuickAction.OnActionItemClickListener menuAux_Clicked;
    private QuickAction.OnActionItemClickListener menuPreset_Clicked;
    private QuickAction.OnActionItemClickListener menu1_Clicked;
    private QuickAction.OnActionItemClickListener menu4_Clicked;
    private QuickAction.OnActionItemClickListener menu9_Clicked;
    private QuickAction.OnActionItemClickListener menuStream_Clicked;
    private QuickAction.OnActionItemClickListener menuDivision_Clicked;
    
    String mDivisionText;
    
    public static final int MSG_CLEAR_AND_START = 20;
    public static final int MSG_CLEAR_AND_START_ONE = 21;
    public static final int MSG_DRAW_TIME_OUT = 16;
    
    private Timer[] mTimer;
    
    private MyTimerTask[] mTask;
    
    private boolean bStopped = false;
    
    private boolean bStreamChanged = false;
    
    private boolean bLandscape = false;
    
    Display display;
    
    private float startX;
    private float startY;
    private final int TOUCH_TIME_LIMIT;
    private final int TOUCH_RANGE_LIMIT;
    
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    private android.view.GestureDetector myGestDetector;
    
    final android.view.GestureDetector hwTouchEvent;
    
    private int channel_sequence;
    
    private int service_stop_checker;
    
    private int current_channel_number;
    
	private double x_pos;
	
	private double y_pos;
	
	private double distance;
	
	private long startMSec;
	
	public long refresh_timer;
	public long textview_update_time;
      
    private Point ptTouch;
	
	TableLayout tableRelayControl;
	
	boolean isRelayMenuShow = false;
	
	private int relayCount;
	private long relayFlag;
	private byte relayNumber;
	private byte relayAction;
	private byte relayUINumber;
	private byte relayUIAction;
	private boolean skipSwitchEvent;
    
    SurfaceView imageView ;
    
    Canvas c;
    
    private Toast mToast;
    
    int cur_page = 0;
    
    int cur_div_index = 1;
    
    int cnt_channel_onepage = 0;
    
    int touch_down_channel = 0;
    
    private boolean bDraw = false;
    
    private Bitmap displayimage;
    
    private Bitmap scaled_l2oading;
    
    private Bitmap l2oading;
    
    private Bitmap zoomed_image;
    
    private Bitmap bmpDisabledChannel;
    
    private Bitmap novideo_text;
    
    private Bitmap cannot_use_text;
    
    private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	
	private Button btnDivisionMenu;
	private Button btnstream;
    
    private double img_width;
    private double img_height;
    private double img_x;
    private double img_y;
    private double display_width;
    private double display_height;
    ChannelPicker mypoint = this;
    
    Rect src;
    Rect dst;
    Rect rcVideo;
    
    private int statusBarHeight;
    
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor;
    private float mPrevScaleFactor;
    
    private EventMonitorThread eventMonitorThread;
    
    private boolean dZoom_useable;
	private boolean is_zoomed;
	
    private int dZoom_mode;
    private int dZoom_fling;
    
    private boolean dZoom_Novideo;
    
    GridView myGV;
    TextView myTV;
   
    MyGridItemAdapter gia;
   
    private LinearLayout layout_joystick;
 	
 	private TableLayout ptztable;
	private TableRow ptzrow1;
	private TableRow ptzrow2;
	private TableRow ptzrow3;
	private LinearLayout tableJoystick;
	
	private int ptzAlias;
	
	private int auxselectid;
	
	private int presetselectid;
	
	private Handler PTZStarthandler;
	
	private long ptzAngleInterval_prev;

	private Handler connectionfailhandler;
	
	private Handler handler;
	
	private Handler handlerptz;
	
	private Handler handlerPTZ1;
	
	private Handler streamHandle;

    // PTZ 컨트롤	변수
	
    private TableRow ptzTrow1_pantilt;
    private TableRow ptzTrow2_pantilt;
    private TableRow ptzTrow3_pantilt;
	private TableLayout ptzTlayoutPantilt;

	private ImageButton btnUPLEFT;
	private ImageButton btnUP;
	private ImageButton btnUPRIGHT;

	private ImageButton btnRIGHT;
	private ImageButton btnLEFT;

	private ImageButton btnDOWNLEFT;
	private ImageButton btnDOWN;
	private ImageButton btnDOWNRIGHT;

	private Button btnPtz1;
	private Button btnPtz2;
	private Button btnPtz3;
	private Button btnPtz4;

	private Button btnPtzZF;
	
	private Button btnPtzPopup;
	private Button btnPtzPopup2;	
	private Button btnPtzPopup1;
	
	private Button btnPtzPRESET;
	private Button btnPtzAUX;
	private Button btnPtzCLOSE;
	
	private int ptzButtonClicked;

	int ptz_buffer;
	final int ptz_baseValue;

	private boolean startCmd = false;
	
	private boolean bRotationClick = false;
	
	private boolean bPTZCmdLeft;
	private boolean bPTZCmdUp;
	private boolean bPTZCmdRight;
	private boolean bPTZCmdDown;
	private boolean bPTZCmdUpleft;
	private boolean bPTZCmdUpright;
	private boolean bPTZCmdDownleft;
	private boolean bPTZCmdDownright;
	private boolean bPTZCmdTele;
	private boolean bPTZCmdWide;
	private boolean bPTZCmdNear;
	private boolean bPTZCmdFar;
	
	Context pickerContext;
	
	private TextView specialView1;
	private TextView specialView2;
	private TextView specialView3;
	private TextView specialView4;
	
	private EditText specialedit1;
	private EditText specialedit2;
	private Button btnSpecialSet;
	
	private boolean bResume = false;
	private boolean bResumePtz = false;
	
	private int maxDivIndex;
	private int curDivIndex;
	
	private int layout_mode = SINGLE_LAYOUT_NONE;
	
	private int stream_num;
	
	private String StreamStr;
	private String RelayStr;
	
	private int changeChannelNum;

	Button btnList;
	
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private TextView text9;
	
	private LinearLayout buttonLayout1;
	private LinearLayout buttonLayout2;
	private LinearLayout buttonLayout3;
	private LinearLayout buttonLayout4;
	private LinearLayout buttonLayout5;
	private LinearLayout buttonLayout6;
	private LinearLayout buttonLayout7;
	private LinearLayout buttonLayout8;
	private LinearLayout buttonLayout9;
	
	private Button btnPlayback;
	private Button btnRelay;
	
	private VideoViewManager[] videoView;
	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	
	private LinearLayout videolayout1;
	private LinearLayout videolayout2;
	private LinearLayout videolayout3;
	private LinearLayout videolayout4;
	
	private int hwSelectedChannel;
	
	private LinearLayout hwParent;
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private int hw_columnCount;
	private int hw_rowCount;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;
	
	private  FrameLayout.LayoutParams param;
	
	private boolean[] bvideoDraw;
	
	private ImageView imgview_single;
	
	private boolean bUseFPS = false;
	private int nFrameCount = 0;
	private long lPrevTick = 0;
	
	private boolean bIsFling = false;
	
	private int PTZmode;
	private int PTZ_range;
	
	private PTZNetCtrl PTZCtrl;
	
	private Queue relayCmdQueue;
	
	private boolean bMaximum;

	private int nLiveResolution;
	
	private int[] ratioCX;
	private int[] ratioCY;
	
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	
	private boolean swife_YN;
	
	private boolean bIsFlingChk;
	
	public long bMultitoSingle_timer;

	private boolean bPTZCmd1Start;
	private boolean bPTZCmd2Start;
	private boolean bPTZCmd3Start;
	private boolean bPTZCmd4Start;
	private boolean bPTZCmd5Start;
	private boolean bPTZCmd6Start;
	
	private boolean bOsd;
	
	int saveCount;
	
	VideoViewManager.SurfaceTextureCallback surfaceCB;
}
