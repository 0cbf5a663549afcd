package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActMonitor extends Activity  implements MonitorInterface,
									GestureDetector.OnGestureListener, 
									SurfaceHolder.Callback {
	
	private static final String TAG = "WebEye_ActMonitor";
	private MonitorNetCtrl[] MonCtrls;	
	private ImageButton btndivision ;
	private Button btnstream;
	private LinearLayout total_bottom_layer = null;
	private LinearLayout singleBottomBar = null;	
	private  LinearLayout singleTitleBar = null;
	private  LinearLayout stream_btn_layout = null;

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

	ZoomableTextureView textureView1 = null;
	private int statusBarHeight = 0;
	private boolean bLandscape=false;
	private String mDivisionText = "CH";
	private QuickAction menuPreset,menuAux;	
	private JWebEyeParm[] parms = null;
	private int PTZ_range = 20;
	Rect src1 = null, 
		 src2 = null, 
		 src3 = null, 
		 src4 = null,
		 dst1 = null,
		 dst2 = null,
		 dst3 = null,
		 dst4 = null;
	
	Canvas c1, c2, c3, c4;
	SurfaceHolder holder1, holder2, holder3, holder4;
	SurfaceView imageView1, imageView2, imageView3, imageView4;
	
	ConfigThread config;
	RelayThread relay;
	
	public String[] strEnc;
	public String[] strRes;
	
	private LinearLayout buttonLayout1 = null;
	public boolean first_login = false;
	private boolean single_load = false;
	private boolean finish_toast = false;
	private ArrayList<String> email_file = new ArrayList<String>();
	private long startMSec;
		
	private Button btnPlayback = null ;
	private int relayCount = 0;
	private long relayFlag=0;
	private byte relayNumber=0;
	private byte relayAction=0;
	private boolean skipSwitchEvent = false;
	
	private final static int DIALOG_LIST = 0;
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private static long progress_show_time = 0;
	private static boolean progressing = false;
	private int sound_id = -1;	
	private String StreamStr = "loading..";	
	private StreamInfo[] streams1,streams2,streams3,streams4 =  null;		
	private int stream_num = -1;

	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	private static final int DZOOM_MAX = 4;
	private static final int DZOOM_MIN_POINT = 50;

	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private static final int VIDEO_COUNT = 1;
	private static final int mon_count = 1;
	
	private int use_hw_decoder = 0;
	
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;

	private static final int MSG_CLEAR_AND_START = 25;
	
	private static final int PROGRESS_TIMEOUT = 10000;
	private static final int STREAM_INFO_MAX = 3;
	
	private static final int SINGLE_LAYOUT = 3;
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;
	private static final int MULTI_LAYOUT = 4;
	
	private LinearLayout stream_cancel_layout = null;
	private Button[] encTypeBtn = new Button[3];

	
	private boolean[] sensorStatus = null;
	
	public static final int MSG_DRAW = 1;
	public static final int MSG_NO_VIDEO = 3;   
	public static final int MSG_STREAMINFO = 5;
	public static final int MSG_IS_NET_ERROR = 6;
	private static final int MSG_FILL_TEXT = 7; 
	private static final int MSG_CHANGE_ORIENTATION = 8; 
	
	private static final String TEXT_NO_VIDEO = "No Video";
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	
	private FrameLayout videoLayout1 = null; 
	
	private VideoManager videoView = null;
		
	private static final int MULTI_LAYOUT_NORMAL = 40;
	
	private boolean bOsd = true;
	TextView myTV;

	private boolean bRotationClick = false;

	private ImageButton btn1, btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
	private Button btnRelay=null;
	private ImageButton btnRotation=null;
	private SeekBar mySeekbar = null;
	
	private TextView text1,text2,text3,text4,text5,text6,text7,text8,text9;
	private LinearLayout buttonLayout2,buttonLayout3,buttonLayout4,buttonLayout5,buttonLayout6,buttonLayout7,buttonLayout8,buttonLayout9,buttonLayout10,buttonLayout11,buttonLayout12;
	
	private boolean bPTZCmd1Start = false;
	private boolean bPTZCmd2Start = false;
	private boolean bPTZCmd3Start = false;
	private boolean bPTZCmd4Start = false;
	private boolean bPTZCmd5Start = false;
	private boolean bPTZCmd6Start = false;
	private int ptzButtonClicked = 0;

	public static final int MSG_DISCONNECT = 2; 
	
	private PTZNetCtrl PTZCtrl = null;
	private LinearLayout tableJoystick = null;
	private RelativeLayout layout_joystick = null;
	private TableRow ptzrow1 = null;
	private TableRow ptzrow2 = null;
	private TableRow ptzrow3 = null;
	private TableLayout ptztable = null;
	private TableRow ptzTrow1_pantilt = null;
	private TableRow ptzTrow2_pantilt = null;
	private TableRow ptzTrow3_pantilt = null;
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
	int ptz_buffer = 10;
	final int ptz_baseValue = 64;
	private int auxselectid = 0;
	private int presetselectid = 0;
	private boolean startCmd = false;
	private long ptzAngleInterval_prev = 0;
	private boolean bPTZCmdLeft = false;
	private boolean bPTZCmdUp = false;
	private boolean bPTZCmdRight = false;
	private boolean bPTZCmdDown = false;
	private boolean bPTZCmdUpleft = false;
	private boolean bPTZCmdUpright = false;
	private boolean bPTZCmdDownleft = false;
	private boolean bPTZCmdDownright = false;
	private boolean bPTZCmdTele = false;
	private boolean bPTZCmdWide = false;
	private boolean bPTZCmdNear = false;
	private boolean bPTZCmdFar = false;
	
	Context pickerContext = this;
	private int nLiveResolution = 0;
	
	private Bitmap bmpDisabledChannel;
	private Bitmap cannot_use_text;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap novideo_text;
	private Bitmap zoomed_image;
	private Bitmap image = null;
	private Bitmap image2 = null;
	private Bitmap image3 = null;
	private Bitmap image4 = null;
	private ImageView imgview_single = null;
	
	private Lock lock = new ReentrantLock();
	private Lock lock2 = new ReentrantLock();
	private Lock lock3 = new ReentrantLock();
	private Lock lock4 = new ReentrantLock();
	
	private int cnt_channel = 0;
	private int division = 4;
	private ActMonitor mypoint = this;
	private int PTZmode = MODE_NORMAL;
	private boolean bReconnect = true;
	private GestureDetector geustureScanner = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog mDialog = null;
	
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
	private int channel_enable = 0;
	private int channel_picker = 0;
	private int layout_mode = -1;
	
	Display display = null;

	JWespWebEyeConfigControl configControl = null;
	ArrayList<Switch> switchArray = new ArrayList<Switch>();

	TableLayout tableRelayControl = null;

	boolean isRelayMenuShow = false;
		
	private Handler handler =null;
	private Handler PTZStarthandler = null;
	private Handler Progresshandler = null;
	
	private Handler handlerptz = null;
	private Handler handlerPTZ1 = null;
	private Handler connectionfailhandler = null;
	private Handler streamHandle = null;

    // Follow the system auto-rotate setting.
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int mode = android.provider.Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if(mode == 1)
        	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); 
            else
        	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 
        }
    };
    
    VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {
        	public void onSurfaceAvailable(Surface surface,int texture) {        		
        		startService(parms[0],surface);
        	};
    };
    
    ZoomableTextureView.SwipeCallback swipeCB = new ZoomableTextureView.SwipeCallback() {
    	public void onSwipe(int direction) {
    		
    		switch (direction) {
				case 1:
					// move on to the next group of channels
					if( PTZmode != MODE_NORMAL )
						break;
					
					parms[0].channelNum += division;
					
					if(parms[0].channelNum > cnt_channel )
						parms[0].channelNum = 1;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					if(division==1){
						MonCtrls[0].stopService();
						
						if(parms[0].win_dvr == 2){
							int chk = parms[0].channelNum;
							
							// skip disabled channels
							while(ChannelEnable(chk)==false){
								chk++;
								if(chk>cnt_channel){
									parms[0].channelNum -= division;
									dZoom_fling = FLING_NONE;
									HideProgress(-1);
									return;
								}
							}
							parms[0].channelNum = chk;
							String str = getString(R.string.Channel_);
							myTV.setText(str +parms[0].channelNum);
						}
					}
					
					dZoom_fling = FLING_NONE;
					
					Message msg3 = Message.obtain(handler, MSG_CLEAR_AND_START, 0, 0);
					handler.sendMessageDelayed(msg3,200);
					break;
					
				case 2:
					// move back to the previous group of channels
					if( PTZmode != MODE_NORMAL )
						break;
					
					parms[0].channelNum-=division;
					
					if(parms[0].channelNum<=0 )
						parms[0].channelNum = cnt_channel;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					if(division==1){
						MonCtrls[0].stopService();
						
						if(parms[0].win_dvr == 2){
							int chk = parms[0].channelNum;
							
							// skip disabled channels
							while(ChannelEnable(chk)==false){
								chk--;
								if(chk<=0){
									parms[0].channelNum += division;
									dZoom_fling = FLING_NONE;
									return;
								}
							}
							parms[0].channelNum = chk;	
							String str = getString(R.string.Channel_);
							myTV.setText(str +parms[0].channelNum);
						}
					}
					
					dZoom_fling = FLING_NONE;
										
					Message msg2 = Message.obtain(handler, MSG_CLEAR_AND_START, 0, 0);
					handler.sendMessageDelayed(msg2,200);
					break;
					
				case 3:
					
					MaximumWindow(false);
					break;
				
				default:
					break;
    		}    		
    	}
    };
    
    private QuickAction.OnActionItemClickListener menuAux_Clicked = new QuickAction.OnActionItemClickListener() {
    	@Override
    	public void onItemClick(QuickAction source, int pos, int actionId) {
    		Log.i(TAG, "menuAux Item " + actionId + " was clicked");
    		auxselectid = PTZCtrl.auxList[actionId - 1].number;
    		String title = source.getActionItem(actionId - 1).getTitle();
    		// keep the button label short
    		String label = title.length() > 10 ? title.substring(0, 10) + ".." : title;
    		btnPtzPopup.setText(label);
    		menuAux.close();
    	}
    };
    
    private QuickAction.OnActionItemClickListener menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {
    	@Override
    	public void onItemClick(QuickAction source, int pos, int actionId) {
    		Log.i(TAG, "menuPreset Item " + actionId + " was clicked");
    		presetselectid = actionId;
    		String title = source.getActionItem(actionId - 1).getTitle();
    		// keep the button label short
    		String label = title.length() > 10 ? title.substring(0, 10) + ".." : title;
    		btnPtzPopup.setText(label);
    		menuPreset.close();
    	}
    };
    
    boolean configurationChanged = false;
    private boolean[] MonNums = new boolean[]{false, false, false, false};
    private float startX = -1.0f;
    private float startY = -1.0f;
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;

	private boolean bMaximum = false;
	
	private MonitorNetCtrl_Audio myAudio;
	private int audio_check;
	
	private MonitorNetCtrl_Mic myMic;
	private int mic_check;
	
	private double x_pos;
	private double y_pos;
	private double img_x;
	private double img_y;	
	private double distance;
	private double img_width;
	private double img_height;
	private double display_width;
	private double display_height;	
	
	private TextView txtfocus;
	private TextView txtzoom;
	private boolean bResumePtz = false;
	
	private boolean bResume = false;
}
