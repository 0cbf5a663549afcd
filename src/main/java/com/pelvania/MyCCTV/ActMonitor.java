/*
 * Shows live video from one camera channel of a networked recorder, and lets the user switch
 * channels, steer a pan/tilt/zoom head, take snapshots, listen, talk and toggle relay outputs.
 * Frames reach the screen in one of two ways. Either they arrive as bitmaps through displayImage
 * and setBitmap scales them into a SurfaceView, or, with hardware decoding, the network controller
 * draws straight into a TextureView surface handed over through VideoManager. MonitorInterface
 * callbacks mostly just post Messages to weakly referenced Handlers, whose handle methods then
 * change the views on the main thread. Most state is shared through parms[0], MonCtrls[0] and the
 * src1/dst1 rectangles. onCreate builds the parameters and the first layout, onResume connects,
 * and onPause disconnects, frees bitmaps and finishes the activity unless a sub-screen such as the
 * log dialog was opened.
 */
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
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
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.jetbrains.annotations.NotNull;

/**
 * Implements MonitorInterface so the network controllers can report login results, stream lists,
 * frames and errors back to this screen. The gesture and SurfaceHolder callbacks are also
 * implemented here, but the surface callbacks have empty bodies, because drawing locks the holder
 * directly for each frame.
 */
public class ActMonitor extends Activity  implements MonitorInterface,
									GestureDetector.OnGestureListener, 
									SurfaceHolder.Callback {
	
	private static final String TAG = "WebEye_ActMonitor";
	/**
	 * Controllers indexed by monitor number minus one. onCreate sizes the array to one, so only
	 * index 0 is ever filled. SetMonCtrl fills entries, and they are set back to null whenever a
	 * controller is disconnected, so every use checks for null first.
	 */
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
	/**
	 * Connection settings per monitor, filled from the launching Intent in onCreate.
	 * parms[0].channelNum is the channel currently shown; swipes, taps and the title text all
	 * change or read it.
	 */
	private JWebEyeParm[] parms = null;
	/**
	 * Pan/tilt speed offset, added to or taken from the neutral value 64. The joystick buttons
	 * raise it by 4 per repeat up to 64, and their release handlers set it back to 20.
	 */
	private int PTZ_range = 20;
	/**
	 * Source rectangle (frame pixels) and destination rectangle (view pixels) for each monitor,
	 * written by setRect or RefreshRect. If a pair is null, setBitmap and setText compute the
	 * rectangles and skip that draw.
	 */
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
	/**
	 * One-stream sound pool shared by every instance, used for the shutter sound. sound_id stays
	 * -1 until the background load started in onCreate returns.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private static long progress_show_time = 0;
	private static boolean progressing = false;
	private int sound_id = -1;	
	private String StreamStr = "loading..";	
	/**
	 * Stream descriptions received per connection number through setStreamInfo. Each stays null
	 * until the controller has answered a stream request.
	 */
	private StreamInfo[] streams1,streams2,streams3,streams4 =  null;		
	/**
	 * Selected stream button: 0 high, 1 low, 2 JPEG, matching the labels setStreamBtnTxt writes.
	 * -1 means nothing is chosen yet, which keeps the stream button disabled and showing the
	 * loading text.
	 */
	private int stream_num = -1;

	/**
	 * dZoom_mode values: 10 idle, 11 one-finger drag, 12 two-finger pinch. The gesture code
	 * compares against the literal numbers, so these constants and those literals must change
	 * together.
	 */
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	private static final int DZOOM_MAX = 4;
	private static final int DZOOM_MIN_POINT = 50;

	/**
	 * dZoom_fling values. 20 is written after a swipe has been handled, and 21 or 22 make
	 * dZoom_onFling stop audio and microphone again.
	 */
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	
	/**
	 * Swipe thresholds in pixels and pixels per second. dZoom_onFling and onFling use the same
	 * numbers, written there as literals.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private static final int VIDEO_COUNT = 1;
	private static final int mon_count = 1;
	
	private int use_hw_decoder = 0;
	
	/**
	 * PTZmode values. The rest of the class tests PTZmode against the literals 3 and 4.
	 */
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;

	/**
	 * Handler message that blanks the video and reconnects after a channel change; see case 25 of
	 * handleMessage.
	 */
	private static final int MSG_CLEAR_AND_START = 25;
	
	private static final int PROGRESS_TIMEOUT = 10000;
	private static final int STREAM_INFO_MAX = 3;
	
	/**
	 * setLayout values. The tens digit picks the view tree (3 single, 4 multi), and the whole
	 * value picks which bars are visible.
	 */
	private static final int SINGLE_LAYOUT = 3;
	private static final int SINGLE_LAYOUT_NORMAL = 30;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private static final int SINGLE_LAYOUT_MAXIMUM = 33;
	private static final int MULTI_LAYOUT = 4;
	
	private LinearLayout stream_cancel_layout = null;
	private Button[] encTypeBtn = new Button[3];

	
	private boolean[] sensorStatus = null;
	
	/**
	 * Message codes for handler. The switch in handleMessage uses the same numbers written as
	 * literals.
	 */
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
	/**
	 * Active part of the joystick panel: 1 zoom/focus, 2 presets, 3 aux outputs. It decides what
	 * the popup and the two command buttons act on.
	 */
	private int ptzAlias = 0;
	/**
	 * Zoom/focus speed offset around 64. Tele and wide raise it by 8 per repeat, near and far by
	 * 2, and releasing a button sets it back to 10.
	 */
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
	/**
	 * 1 for the single-channel view, 4 for the four-way grid. Swipes move parms[0].channelNum by
	 * this many channels.
	 */
	private int division = 4;
	private ActMonitor mypoint = this;
	private int PTZmode = MODE_NORMAL;
	/**
	 * Lets the handler reconnect after a network error or disconnect message. onPause clears it
	 * before stopping the services, so late messages do not reopen a connection.
	 */
	private boolean bReconnect = true;
	private GestureDetector geustureScanner = null;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Dialog mDialog = null;
	
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
	/**
	 * Bit mask of enabled channels, taken from the Intent. Bit n-1 stands for channel n and is
	 * read through ChannelEnable.
	 */
	private int channel_enable = 0;
	private int channel_picker = 0;
	/**
	 * Starts at -1 so that the first setLayout call always inflates a view tree.
	 */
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
            // A value of 1 means auto-rotate is on, so the screen follows the sensor in every
            // direction; any other value makes the activity ignore the sensor.
            int mode = android.provider.Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if(mode == 1)
        	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); 
            else
        	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 
        }
    };
    
    /**
     * Called once VideoManager has a usable texture; the decoder connection for parms[0] starts on
     * a Surface built from it.
     */
    VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {
        	public void onSurfaceAvailable(Surface surface,int texture) {        		
        		startService(parms[0],surface);
        	};
    };
    
    /**
     * Swipe reports from the zoomable TextureView used with hardware decoding: 1 moves to the next
     * channel group, 2 to the previous one, and 3 toggles maximised mode. Channel moves are
     * ignored in PTZ mode.
     */
    ZoomableTextureView.SwipeCallback swipeCB = new ZoomableTextureView.SwipeCallback() {
    	public void onSwipe(int direction) {
    		
    		switch (direction) {
				case 1:
					// move on to the next group of channels
					if( PTZmode != MODE_NORMAL )
						break;
					
					// Moving past the last channel wraps to 1; with 16 channels in single view,
					// channel 16 goes to 1.
					parms[0].channelNum += division;
					
					if(parms[0].channelNum > cnt_channel )
						parms[0].channelNum = 1;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					// In single view the stream is stopped before switching. On win_dvr 2,
					// disabled channels are skipped upward, and if no enabled channel is left the
					// step is undone and nothing restarts.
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
					
					// The reconnect waits 200 ms and runs as message 25, which blanks the texture
					// before starting the new channel.
					Message msg3 = Message.obtain(handler, MSG_CLEAR_AND_START, 0, 0);
					handler.sendMessageDelayed(msg3,200);
					break;
					
				case 2:
					// move back to the previous group of channels
					if( PTZmode != MODE_NORMAL )
						break;
					
					parms[0].channelNum-=division;
					
					// Going below channel 1 wraps to the last channel.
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
    
    /**
     * Action ids are 1-based because InitPtzAux creates item i with id i + 1. So auxList[actionId
     * - 1] is the chosen entry, and its number becomes the target of the on/off buttons.
     */
    private QuickAction.OnActionItemClickListener menuAux_Clicked = new QuickAction.OnActionItemClickListener() {
    	@Override
    	public void onItemClick(QuickAction source, int pos, int actionId) {
    		Log.i(TAG, "menuAux Item " + actionId + " was clicked");
    		auxselectid = PTZCtrl.auxList[actionId - 1].number;
    		String title = source.getActionItem(actionId - 1).getTitle();
    		// keep the button label short
    		String label = title.length() > 10 ? title.substring(0, 10) + ".." : title;
    		// A 14-character title shows as its first 10 characters plus two dots; titles of 10
    		// characters or fewer are shown whole.
    		btnPtzPopup.setText(label);
    		menuAux.close();
    	}
    };
    
    private QuickAction.OnActionItemClickListener menuPreset_Clicked = new QuickAction.OnActionItemClickListener() {
    	@Override
    	public void onItemClick(QuickAction source, int pos, int actionId) {
    		Log.i(TAG, "menuPreset Item " + actionId + " was clicked");
    		// Same 1-based mapping, here into presetList; the chosen number becomes the target of
    		// go-to and save.
    		presetselectid = PTZCtrl.presetList[actionId - 1].number;
    		String title = source.getActionItem(actionId - 1).getTitle();
    		// keep the button label short
    		String label = title.length() > 10 ? title.substring(0, 10) + ".." : title;
    		btnPtzPopup.setText(label);
    		menuPreset.close();
    	}
    };
    
    boolean configurationChanged = false;
    /**
     * Per-monitor flags used by handleProgressMessage; the progress dialog is dismissed only when
     * every flag is false.
     */
    private boolean[] MonNums = new boolean[]{false, false, false, false};
    private float startX = -1.0f;
    private float startY = -1.0f;
    /**
     * Tap limits used in onTouchEvent, where they appear as the literals 5000 and 30. A touch
     * shorter than 5 s that moved less than 30 px on both axes counts as a tap.
     */
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;

	/**
	 * In normal mode, true while the bars are hidden (layout 33). In landscape PTZ mode it records
	 * that the title bar and joystick are showing. MaximumWindow toggles it.
	 */
	private boolean bMaximum = false;
	
	private MonitorNetCtrl_Audio myAudio;
	private int audio_check;
	
	private MonitorNetCtrl_Mic myMic;
	private int mic_check;
	
	/**
	 * Digital zoom state. img_x, img_y, img_width and img_height are the visible crop in
	 * source-bitmap pixels; x_pos/y_pos hold the last touch point or pinch centre; distance is the
	 * last pinch spread; display_width/height is the screen size used to scale the pinch centre.
	 */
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
	/**
	 * Both are set in onResume. bResumePtz makes the next PTZ button press build a fresh
	 * controller. bResume lets the first sensor report after resuming copy its readings into the
	 * two edit fields.
	 */
	private boolean bResumePtz = false;
	
	private boolean bResume = false;

	/**
	 * Holds the activity through a weak reference, so a queued message does not keep a destroyed
	 * screen alive; if the activity has been collected, the message is dropped. The other Handler
	 * subclasses below follow the same pattern.
	 */
	private static class FailHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		FailHandler(ActMonitor monitor)
		{
			mActivity = new WeakReference<ActMonitor>(monitor);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ActMonitor monitor = mActivity.get();
			if (monitor != null)
			{
				monitor.handleFailMessage(msg);
			}
		}
	}

	private static class PTZStopHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		PTZStopHandler(ActMonitor monitor)
		{
			mActivity = new WeakReference<ActMonitor>(monitor);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ActMonitor monitor = mActivity.get();
			if (monitor != null)
			{
				monitor.handlePTZStopMessage(msg);
			}
		}
	}

	private static class PTZHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		PTZHandler(ActMonitor monitor)
		{
			mActivity = new WeakReference<ActMonitor>(monitor);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ActMonitor monitor = mActivity.get();
			if (monitor != null)
			{
				monitor.handlePTZMessage(msg);
			}
		}
	}

	private static class ProgressHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		ProgressHandler(ActMonitor monitor)
		{
			mActivity = new WeakReference<ActMonitor>(monitor);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ActMonitor monitor = mActivity.get();
			if (monitor != null)
			{
				monitor.handleProgressMessage(msg);
			}
		}
	}

	// Any touch closes open preset/aux popups and keeps only one PTZ panel visible
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The event goes to the views first; afterwards the method always reports it as consumed,
		// whatever the views returned.
		super.dispatchTouchEvent(ev);
		if (menuAux != null && menuAux.mWindow.isShowing())
			menuAux.mWindow.dismiss();
		if (menuPreset != null && menuPreset.mWindow.isShowing())
			menuPreset.mWindow.dismiss();
		
		// The special layout is checked first and hides the joystick. So when both were visible,
		// the special layout wins and the second check finds the joystick already gone.
		if(PTZmode == 4)
		{
			if(specialPtzlayout != null && specialPtzlayout.getVisibility() == View.VISIBLE)
			{
				tableJoystick.setVisibility(View.GONE);
			}
			if(tableJoystick != null && tableJoystick.getVisibility() == View.VISIBLE)
			{
				specialPtzlayout.setVisibility(View.GONE);
			}
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The Handlers must exist before setLayout runs below, because setLayout can call
		// displayImage, which posts to handler.
		handler = new MyHandler(this);
		PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
		streamHandle = new StreamHandler(this);
		
		Utility.deleteResumeFile(ActMonitor.this);
		
		audio_check = 0;
		mic_check = 0;
		// Window features must be requested before the first setContentView, which happens inside
		// setLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Watches the system auto-rotate setting through rotationObserver; onDestroy unregisters
		// it.
		getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
		// Indexed by StreamInfo.resolution when labelling stream buttons; the empty strings fill
		// index values that have no label.
		strRes = new String[]{getString(R.string.TINY), getString(R.string.QCIF), getString(R.string.CIF), getString(R.string.HALF), 
				getString(R.string.D1), "", "", "", "", getString(R.string._720P), "", getString(R.string._1080P)};	
		// Indexed by encoding type; entries 3 and 4 share one label.
		strEnc = new String[]{"", "", getString(R.string.JPG), getString(R.string.MPEG), getString(R.string.MPEG), "", "", ""};
		email_file.clear();
		geustureScanner = new GestureDetector(this);
		
		Intent intent = getIntent();
		
		channel_enable = intent.getIntExtra("channel_enable", 0);
		channel_picker = intent.getIntExtra("channel_picker", 0);
		// The channel count arrives as a string, so a missing or non-numeric extra makes
		// Integer.parseInt throw NumberFormatException here.
		cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		
		use_hw_decoder = intent.getIntExtra("use_hw_decoder", 0);
		bLandscape = intent.getBooleanExtra("bLandScape", false);

		// Only one monitor slot is built, so every array sized from this has a single element and
		// monNum is always 1.
		int maxChannels = 1;
        
		MonCtrls = new MonitorNetCtrl[maxChannels]; 
		parms = new JWebEyeParm[maxChannels];
		for (int loop = 0; loop < maxChannels; loop++) 
		{
			parms[loop] = new JWebEyeParm();
			parms[loop].webeyeService = this;
			
			parms[loop].bSSL = intent.getBooleanExtra("bssluse", false);
			parms[loop].alias = intent.getStringExtra("add_alias");
			parms[loop].username = intent.getStringExtra("add_id");
			parms[loop].password = intent.getStringExtra("add_pw");
			parms[loop].port = Integer.parseInt(intent.getStringExtra("add_port"));
			parms[loop].address = intent.getStringExtra("add_ip");	
			parms[loop].win_dvr = intent.getIntExtra("win_dvr", 0);
			parms[loop].serial = intent.getStringExtra("add_serial");
			parms[loop].magicNum = intent.getShortArrayExtra("add_magic");
			
			// Picker mode 100 does not carry playback stream extras, so they are read only in the
			// other modes.
			if(channel_picker != 100){
				parms[loop].playbackstream1 = intent.getExtras().getParcelable("playbackStream1");
				parms[loop].playbackstream2 = intent.getExtras().getParcelable("playbackStream2");
			}

			parms[loop].frameRate = 2; //{default} 2
			parms[loop].channelNum = loop + 1;
			parms[loop].monNum = loop + 1;
			
			parms[loop].requestMode = 0; //{default} 0
			parms[loop].cnt_channel = cnt_channel;
		}
		
		// The requested channel replaces the loop's default of 1; if the extra is missing, 1 is
		// used.
		parms[0].channelNum = intent.getIntExtra("channelNum", 1);
        
		if (null != config)
		{
			config = null;
		}
		// Logs into the event configuration service in the background and fills relayCount and
		// relayFlag, which showRelayMenu reads later.
		config = new ConfigThread();
		config.start();
		
		division = 1;
		
		// Inflates the single-monitor layout. Every findViewById call below depends on this having
		// run.
		setLayout(30);
		myTV = (TextView)findViewById(R.id.text_montitle);

		statusBarHeight = getStatusBarHeight();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
	
		// The TextureView needs its laid-out size before it can be resized, so its setup waits for
		// the first global layout pass.
		if(use_hw_decoder == 1)
		{
			// Hide SurfaceView and Show VideoLayout, TextureView will be initialized after layout is ready
			imageView1.setVisibility(View.GONE);
			videoLayout1.setVisibility(View.VISIBLE);

			videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				@SuppressLint("SourceLockedOrientationActivity")
				public void onGlobalLayout() {
					// Removing the listener first makes the block run only once, even though later
					// layout passes fire the same event.
					videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int screenMode = ActMonitor.this.getResources().getConfiguration().orientation;
					// A landscape request from the Intent replaces the current orientation value
					// and asks the system to rotate.
					if(bLandscape){
						screenMode = Configuration.ORIENTATION_LANDSCAPE;
						requestOrientationChange();
					}

					// Change the size of TextureView based on Orientation
					changeTextureViewSize(videoLayout1, screenMode);

					// Now initialize TextureView
					setupTextureView();
				}
			});
		}

		if(Utility.this_pkname.equals("WG_KPS")){
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);
			novideo_text = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_kps_kor);
			cannot_use_text = BitmapFactory.decodeResource(getResources(), R.drawable.cannot_use_kps_kor);
			bmpDisabledChannel = BitmapFactory.decodeResource(getResources(), R.drawable.disabled_kps_kor);
			
			imgview_single = (ImageView)findViewById(R.id.imgviewsingle);
			imgview_single.setVisibility(View.GONE);
		}else{
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		}
			
		total_bottom_layer = (LinearLayout)findViewById(R.id.total_bottom_layer);
		tableJoystick = (LinearLayout)findViewById(R.id.single_ptz_layer);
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
		btnDOWN = (ImageButton)findViewById(R.id.btnDOWN);
		btnUPLEFT = (ImageButton)findViewById(R.id.btnUPLEFT);
		btnUPRIGHT = (ImageButton)findViewById(R.id.btnUPRIGHT);
		btnDOWNLEFT = (ImageButton)findViewById(R.id.btnDOWNLEFT);
		btnDOWNRIGHT = (ImageButton)findViewById(R.id.btnDOWNRIGHT);
		btnPtz1 = (Button)findViewById(R.id.btnPtz1); 
		btnPtz2 = (Button)findViewById(R.id.btnPtz2); 
		btnPtz3 = (Button)findViewById(R.id.btnPtz3); 
		btnPtz4 = (Button)findViewById(R.id.btnPtz4); 
		btnPtzPopup = (Button)findViewById(R.id.btnPtzpopup);
		btnPtzPopup1 = (Button)findViewById(R.id.btnPtzCotl1);
		btnPtzPopup2 = (Button)findViewById(R.id.btnPtzCotl2);
		
		btnPtzZF = (Button)findViewById(R.id.btnPtz_ZF);
		btnPtzPRESET = (Button)findViewById(R.id.btnPtz_Preset);
		btnPtzAUX = (Button)findViewById(R.id.btnPtz_Aux);
		btnPtzCLOSE = (Button)findViewById(R.id.btnPtz_Close);
		
		txtzoom = (TextView)findViewById(R.id.btnPtz_text1);
		txtfocus = (TextView)findViewById(R.id.btnPtz_text2);
		
		ptzrow2.setVisibility(View.GONE);
		setPtzLayout(false);
		
		specialPtzlayout = (LinearLayout)findViewById(R.id.single_bottom_special_layer);
		specialPtzlayout.setVisibility(View.GONE);
		
		single_bottom_special_layer_top = (LinearLayout)findViewById(R.id.single_bottom_special_layer_top);
		single_bottom_special_layer_bottom = (LinearLayout)findViewById(R.id.single_bottom_special_layer_bottom);
		
		specialView1 = (TextView)findViewById(R.id.specialView1);
		specialView2 = (TextView)findViewById(R.id.specialView2);
		specialView3 = (TextView)findViewById(R.id.specialView3);
		specialView4 = (TextView)findViewById(R.id.specialView4);
		
		specialedit1 = (EditText)findViewById(R.id.specialedit1);
		specialedit2 = (EditText)findViewById(R.id.specialedit2);
		
		btnSpecialSet = (Button)findViewById(R.id.btnSpecialSet);
		
		// Korean locales label the zoom/focus button with the two localised words; other languages
		// use the short form Z/F.
		String language = getResources().getConfiguration().locale.getLanguage();
		if (language.compareToIgnoreCase("ko") == 0) {  
			btnPtzZF.setText(getString(R.string.ptzCtrl_zoom) + getString(R.string.ptzCtrl_focus));
		} else {
			btnPtzZF.setText("Z/F");
		}
		btnPtzPRESET.setText(getString(R.string.ptzCtrl_preset));
		btnPtzAUX.setText(getString(R.string.ptzCtrl_aux));
		btnPtzCLOSE.setText(getString(R.string.Close));
		btnPtzPopup.setText(getString(R.string.ptzCtrl_select));
		btnPtzPopup1.setText(getString(R.string.ptzCtrl_goto));
		btnPtzPopup2.setText(getString(R.string.ptzCtrl_save));
		btnPtz1.setText(getString(R.string.ptzCtrl_tele)); 
		btnPtz2.setText(getString(R.string.ptzCtrl_wide));;
		btnPtz3.setText(getString(R.string.ptzCtrl_near));
		btnPtz4.setText(getString(R.string.ptzCtrl_far));
		txtzoom.setText(getString(R.string.ptzCtrl_zoom));
		txtfocus.setText(getString(R.string.ptzCtrl_focus));
		
		// The shutter sound is loaded off the main thread; sound_id stays -1 until the load
		// returns.
		if (sound_id == -1)
		{
			Thread t1 = new Thread(new Runnable() 
			{ 
				public void run() 
				{ 
					sound_id = pool.load(ActMonitor.this,  R.raw.sound_camera, 1);
				}
			}); 
			t1.start();
		}
		
		// For picker modes 1 and 100, division is set to 4 only so that ChangeOneDivision takes
		// its four-to-one branch. That branch disconnects, keeps the single layout and greys out
		// the PTZ button.
		if(channel_picker == 1 || channel_picker == 100)
		{
			division = 4;
			ChangeOneDivision(parms[0].channelNum);
		}
		// Starting timestamp for ptzAngleInterval_prev, which Joystick_PenTilt refreshes after
		// each successful command.
		ptzAngleInterval_prev = System.currentTimeMillis();		
	}
	
	/**
	 * true shows the joystick panel with the zoom/focus buttons hidden until a panel tab is
	 * chosen; false only hides the panel.
	 */
	private void setPtzLayout(boolean bLayout) 
	{
		if(bLayout)
		{			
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
		else
		{
			tableJoystick.setVisibility(View.GONE);
		}
	}

	public void btnPtzpopup(View v)
	{
		// Toggles the preset (alias 2) or aux (alias 3) selection popup
		if(ptzAlias ==2)
		{
			if(menuPreset == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.NoPreest), Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(!menuPreset.IsShow()) 
				{			
					// The popup height is capped at the joystick panel plus the bottom bar, so the
					// list fits the control area.
					menuPreset.maxHeight =  tableJoystick.getHeight() + singleBottomBar.getHeight();
					menuPreset.show(v);
					menuPreset.close();
					menuPreset.mWindow.showAsDropDown(btnPtzPopup);
				}
				else
				{
					menuPreset.mWindow.dismiss();
				}
			}
		}
		else if(ptzAlias ==3)
		{
			if(menuAux == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.NoAux), Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(!menuAux.IsShow()) 
				{
					menuAux.maxHeight = tableJoystick.getHeight() + singleBottomBar.getHeight();
					menuAux.show(v);
					menuAux.close();
					menuAux.mWindow.showAsDropDown(btnPtzPopup);
				}
				else 
				{ 
					menuAux.mWindow.dismiss();
				}
			}
		}
	}

	public void btnPtzCotl1(View v) 
	{
		// Preset: go to the selected preset; Aux: switch the selected aux on
		if(ptzAlias ==2)
		{
			// 0 means no item has been picked from the popup yet.
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}

			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				// The second argument 0 selects the go-to action. A non-zero result goes through
				// ptzReset to ptzDisconnect, which posts the PTZ stop message if PTZ was opened
				// from the button.
				if( PTZCtrl.gotosavePreset((byte)presetselectid, 0) != 0 )
				{
					ptzReset();
				}
			}
		}
		else if(ptzAlias == 3)
		{
			if(auxselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
				return;
			}

			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				if( PTZCtrl.auxonoffPreset((byte)auxselectid, 1) != 0 )
				{
					ptzReset();
				}
			}
		}
	}
	
	public void btnPtzCotl2(View v)
	{
		// Preset: save the selected preset; Aux: switch the selected aux off
		if(ptzAlias ==2)
		{
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}

			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				// The second argument 1 selects save, mirroring the 0 that btnPtzCotl1 uses for
				// go-to.
				if( PTZCtrl.gotosavePreset((byte)presetselectid, 1) !=0)
				{
					ptzReset();
				}
			}
		}
		else if(ptzAlias == 3)
		{
			if(auxselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectAux), Toast.LENGTH_SHORT).show();
				return;
			}

			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
				// Aux commands use 1 for on and 0 for off.
				if( PTZCtrl.auxonoffPreset((byte)auxselectid, 0) !=0 )
				{
					ptzReset();
				}
			}
		}	
	}

	/**
	 * Switches the panel to zoom/focus (ptzAlias 1): shows the tele/wide/near/far row, hides the
	 * preset/aux row and colours this tab blue.
	 */
	public void btnPtzZF(View v)
	{
		ptzAlias=1;
		ptzrow1.setVisibility(View.VISIBLE);
		ptzrow2.setVisibility(View.GONE);
		if( !btnPtz1.equals(getString(R.string.ptzCtrl_tele)) )
		{
			btnPtz1.setText( getString(R.string.ptzCtrl_tele));
			btnPtz2.setText( getString(R.string.ptzCtrl_wide));
			btnPtz3.setText( getString(R.string.ptzCtrl_near));
			btnPtz4.setText( getString(R.string.ptzCtrl_far) );

			btnPtz1.setVisibility(View.VISIBLE);
			btnPtz2.setVisibility(View.VISIBLE);
			btnPtz3.setVisibility(View.VISIBLE);
			btnPtz4.setVisibility(View.VISIBLE);

			txtzoom.setVisibility(View.VISIBLE);
			txtfocus.setVisibility(View.VISIBLE);
			txtzoom.setText( getText(R.string.ptzCtrl_zoom));
			txtfocus.setText( getText(R.string.ptzCtrl_focus));

			btnPtzZF.setTextColor(Color.BLUE);
			btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
		}
	}

	/**
	 * Switches the panel to presets (ptzAlias 2), showing the select/go-to/save row and hiding the
	 * focus label.
	 */
	public void btnPtzPRESET(View v)
	{
		ptzAlias=2;
		ptzrow1.setVisibility(View.GONE);
		ptzrow2.setVisibility(View.VISIBLE);
		if( !(btnPtz3.equals(getString(R.string.ptzCtrl_goto))) )
		{
			btnPtzPopup.setText( getString(R.string.ptzCtrl_select));
			btnPtzPopup1.setText( getString(R.string.ptzCtrl_goto));
			btnPtzPopup2.setText( getString(R.string.ptzCtrl_save));

			txtfocus.setVisibility(View.GONE);
			txtzoom.setText( getText(R.string.ptzCtrl_preset));

			btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzPRESET.setTextColor(Color.BLUE);
			btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
		}
	}
	/**
	 * Switches the panel to aux outputs (ptzAlias 3); the same row of buttons now reads
	 * select/on/off.
	 */
	public void btnPtzAUX(View v)
	{
		ptzAlias=3;
		ptzrow1.setVisibility(View.GONE);
		ptzrow2.setVisibility(View.VISIBLE);
		if( !( btnPtz3.equals(getString(R.string.ptzCtrl_auxon)) ) )
		{
			btnPtzPopup.setText( getString(R.string.ptzCtrl_select));
			btnPtzPopup1.setText( getString(R.string.ptzCtrl_auxon));
			btnPtzPopup2.setText( getString(R.string.ptzCtrl_auxoff));

			txtfocus.setVisibility(View.GONE);
			txtzoom.setText( getText(R.string.ptzCtrl_aux));

			btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzAUX.setTextColor(Color.BLUE);
		}
	}
	/**
	 * Hides the joystick panel and clears the button-opened flag, so ptzDisconnect will not post a
	 * second stop. It then returns to normal mode through PTZStop.
	 */
	public void btnPtzCLOSE(View v)
	{
		setPtzLayout(false);
		ptzButtonClicked=0;
		bMaximum=false;
		PTZStop();

	}

	/**
	 * Builds the aux popup with action ids 1..n, so menuAux_Clicked maps id k back to auxList[k -
	 * 1]. The menu is created with the first item and reused afterwards, so callers set menuAux to
	 * null first to avoid duplicate items.
	 */
	private void InitPtzAux(int n)
	{
		for(int i=0;i<n;i++)
		{
			String tmp_title=PTZCtrl.auxList[i].name;			
			ActionItem tmp_item=new ActionItem(i+1,tmp_title,null);

			if( menuAux == null)
			{
				menuAux = new QuickAction(this, 1);
			}            
			menuAux.addActionItem(tmp_item);
		}
		menuAux.setOnActionItemClickListener(menuAux_Clicked);
	}
	/**
	 * Works like InitPtzAux, but for presets: ids 1..n map to presetList[id - 1] in
	 * menuPreset_Clicked.
	 */
	private void InitPtzPreset(int n)
	{
		for(int i=0;i<n;i++)
		{
			String tmp_title=PTZCtrl.presetList[i].name;			
			ActionItem tmp_item=new ActionItem(i+1,tmp_title,null);

			if( menuPreset == null)
			{
				menuPreset = new QuickAction(this, 1);
			}            
			menuPreset.addActionItem(tmp_item);
		}
		menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
	}

	/**
	 * Sends one pan/tilt step; _pen and _tilt are offsets around the neutral 64. With sendnostop
	 * false, the start command (second argument 0) is sent first, then the continue command (1);
	 * later repeats pass true and send only the continue command. For example, the left button's
	 * first repeat sends start and continue with pan 40 (64 - 24), and the following repeats send
	 * only continue with 36, 32 and so on.
	 */
	private void Joystick_PenTilt(boolean sendnostop,int _pen,int _tilt)
	{
		if( PTZCtrl== null)
		{
			return;
		}
		// A dropped controller is disconnected and logged in again before the command is sent.
		if( PTZCtrl.isConnected==false )
		{
			PTZCtrl.onDisconnect();
			PTZCtrl.Login();
		}
		if( sendnostop==false )
		{
			if( PTZCtrl.doAction(1, 0, _pen, _tilt) != 0 )
			{
				this.ptzReset();
				return;
			}
		}
		// The continue command is sent on every call. If it fails, PTZ is reset and the timestamp
		// is not updated.
		if( PTZCtrl.doAction(1, 1, _pen, _tilt) != 0 )
		{						
			this.ptzReset();
			return;
		}
		ptzAngleInterval_prev = System.currentTimeMillis();	
	}

	/**
	 * Handles the numbered bottom buttons in PTZ mode. For the one model name tested here, the
	 * button number is a preset slot, and that slot's sensor flag chooses the second argument of
	 * gotosavePreset. For other models, buttons below 5 send a pan/tilt start-plus-continue pair,
	 * and buttons 5 and up send a zoom pair with _pen as the speed.
	 */
	private void switchPTZ_control(int ptz_number,int _pen,int _tilt)
	{
		if( PTZCtrl==null )
		{
			return;
		} 
		if( PTZCtrl.isConnected==false ) {
			return;
		}
		if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 ) // still backwards compatibility for INOS camera
		{
			if( this.sensorStatus[ptz_number-1] )	// preset ON
			{
				if( PTZCtrl.gotosavePreset((byte)ptz_number,1)!=0 ) {
					this.ptzReset();
					return;
				}
			}
			else				// preset OFF
			{
				if(  PTZCtrl.gotosavePreset((byte)ptz_number,0)!=0 ) {
					this.ptzReset();
					return;
				}
			}
		}
		else
		{
			if( ptz_number < 5 ) // pan/tilt control; key down and key up are sent at the same time
			{
				if( PTZCtrl.doAction(1, 0, _pen, _tilt) != 0 ) {
					this.ptzReset();
					return;
				}
				if( PTZCtrl.doAction(1, 1, _pen, _tilt) != 0 ) {
					this.ptzReset();
					return;
				}
			}
			else if( ptz_number >= 5 ) // zoom/focus control
			{
				// Zoom buttons send a single value: at the default speed, 84 for button 5 and 44
				// for button 6.
				if( PTZCtrl.doAction(2, 0, _pen) != 0 ) {
					this.ptzReset();
					return;
				}
				if( PTZCtrl.doAction(2, 1, _pen) != 0 ) {
					this.ptzReset();
					return;
				}
			}	
		}
	} 

	@Override
	protected void onRestart() 
	{
		super.onRestart();

		WebEye.NSLog.d( "WebEye_ActMonitor","onRestart");

	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Marks the screen as resumed, so the next PTZ press builds a new controller and the next
		// sensor report refreshes the edit fields. is_sub_view is cleared so that a later onPause
		// finishes the activity again.
		bResume = true;
		bResumePtz = true;
		is_sub_view=false;

		// Re-enables the automatic reconnects that onPause turned off.
		bReconnect=true;
		if(!progressing) ShowProgress(division); 			
		// enforce login to be performed also at onResume function
		if ( division==1 && PTZmode==4) 
		{	 
			// The PTZ controller is rebuilt only when onPause dropped it.
			if (PTZCtrl == null) {
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			PTZCtrl.Login();
		}
		
		// Software decoding connects at once and posts a first-image call with no bitmap, which
		// draws the no-video text until frames arrive. Hardware decoding either reuses the surface
		// texture that VideoManager kept, or builds the TextureView so that its callback connects
		// later.
		if ( use_hw_decoder!=1 ) {
			startService(parms[0]);
			displayImage(null,true,parms[0].channelNum,false);
		} else {
			try {
				if ( ( videoView != null) && ( videoView.mSavedSurfaceTexture!=null ) ) {
					startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
				} else {
					setupTextureView();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	// For save param when onUserLeaveHint
	protected void onUserLeaveHint() 
	{
		Utility.saveParamToFile(ActMonitor.this, parms[0]);
		Log.d("WebEye_ActMonitor", "Home Button Touch");
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		try {
			// Leaves maximised mode first; outside PTZ mode and four-way view, MaximumWindow(true)
			// always returns to layout 30. Audio and microphone are then stopped without a toast.
			MaximumWindow(true);
			bResume=false;
			bResumePtz=false;
			audioOnCheck(false);
			micOnCheck(false);

			// A PTZ session exists only in single view with PTZmode 4. It is closed and dropped,
			// so onResume or the PTZ button starts a new one.
			if( division==1 && PTZmode==4 && PTZCtrl!=null)
			{
				PTZCtrl.onDisconnect();
				PTZCtrl=null;
			}
			// Reconnects are disabled before the services are stopped, so handleMessage ignores
			// any disconnect or error messages that arrive afterwards.
			bReconnect=false;
			ServiceStopAll();
			DisconnectAll();
			progress_show_time=0;
			HideProgress(-1);
			
			// Each bitmap is checked, locked on its own monitor and checked again, so a drawing
			// path holding the same lock finishes before the bitmap is recycled. The field is then
			// cleared so later code sees null.
			if(image!=null) synchronized(image){
				if(image!=null){
					synchronized(image){
						image.recycle();
						image=null;
					}					
				}
			}
			if(scaled_l2oading!=null) synchronized(scaled_l2oading){
				if(scaled_l2oading!=null){
					synchronized(scaled_l2oading){
						scaled_l2oading.recycle();
						scaled_l2oading=null;
					}
				}
			}

			if(zoomed_image!=null) synchronized(zoomed_image){
				if(zoomed_image!=null){
					synchronized(zoomed_image){
						zoomed_image.recycle();
						zoomed_image=null;
					}
				}
			}	

			// Only the package variant checked here decodes these three overlay bitmaps in
			// onCreate, so only that variant recycles them.
			if ( Utility.this_pkname.equals("WG_KPS") ) {
				synchronized(novideo_text){
					if(novideo_text!=null){
						synchronized(novideo_text){
							novideo_text.recycle();
							novideo_text=null;
						}
					}
				}	
				synchronized(cannot_use_text){
					if(cannot_use_text!=null){
						synchronized(cannot_use_text){
							cannot_use_text.recycle();
							cannot_use_text=null;
						}
					}
				}	
				synchronized(bmpDisabledChannel){
					if(bmpDisabledChannel!=null){
						synchronized(bmpDisabledChannel){
							bmpDisabledChannel.recycle();
							bmpDisabledChannel=null;
						}
					}
				}	
			}
			// Opening the log screen sets is_sub_view, so the activity survives that pause; any
			// other pause closes it.
			if( !is_sub_view )
			{
				finish();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the bitmaps have been released. Exceptions above are only logged, so
		// super.onPause is still reached.
		System.gc();
		super.onPause();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Stops watching the rotation setting, closes the event configuration connection that
		// ConfigThread opened, then deletes the temporary files listed in email_file.
		this.getContentResolver().unregisterContentObserver(this.rotationObserver);
		if ( configControl!=null) {
			synchronized(configControl) {
				configControl.disconnect();
				configControl=null;
			}
		}
		
		DeleteEmailFile();
		
		super.onDestroy();
	}

	/**
	 * Status bar height in pixels from the framework dimension, or 0 when the resource is missing.
	 * LayoutTouchListener subtracts it when mapping screen positions to view positions.
	 */
	private int getStatusBarHeight() {
		         int result = 0;
		         int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		         if (resourceId > 0) {
		                 result = getResources().getDimensionPixelSize(resourceId);
		         }
		         return result;
	}

	/**
	 * VideoManager registers itself as the TextureView's listener. When the surface becomes
	 * available, surfaceCB calls startService with a Surface built on it, so the connection starts
	 * only after the surface exists.
	 */
	private void setupTextureView(){
		textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
		videoView = new VideoManager( textureView1, parms[0].channelNum, surfaceCB);
	}

	/**
	 * Hides the bottom bar, stops audio and microphone with their toasts, and closes the screen.
	 */
	public void btnDivision(View view) 
	{
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				if(total_bottom_layer!=null){
					total_bottom_layer.setVisibility(View.GONE);
				}
			}
		}));
		
		audioOnCheck(true);
		micOnCheck(true);
		
		finish();

	}

	/**
	 * 9999 is the request code btnPlayback uses. Result code 1 from the playback screen closes
	 * this screen too, through onBackPressed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);  
		if (requestCode == 9999 && resultCode == 1)
		{
			this.onBackPressed();
		}
	}  

	/**
	 * Blanks the TextureView. It binds a throw-away EGL context and window surface to the texture,
	 * clears to black, presents once and tears everything down again. Case 25 of handleMessage
	 * calls it so the old channel's last frame does not stay on screen while the new one connects.
	 * A null texture does nothing.
	 */
	private void clearSurface(SurfaceTexture surface) {
		if (surface == null) {
			return;
		}

		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

		egl.eglInitialize(display, null);

		// Asks for an 8-bit RGBA configuration that can render OpenGL ES 2; only the first
		// matching configuration is used.
		int[] attribList = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE,
				0x0004 /* EGL_OPENGL_ES2_BIT */,
				EGL10.EGL_NONE, 0, /* placeholder for recordable [@-3] */
				EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attribList, configs, configs.length,
				numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT,
				new int[] {
				0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
				EGL10.EGL_NONE }
		);

		EGLSurface eglSurface = egl.eglCreateWindowSurface(
				display, config, surface, new int[] { EGL10.EGL_NONE });

		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

		// 先把背景整成黑色
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		egl.eglSwapBuffers(display, eglSurface); // 清掉前 buffer
		// The EGL surface and context are destroyed before eglTerminate, leaving no EGL connection
		// on the texture, so a decoder Surface can attach to it afterwards.
		egl.eglDestroySurface(display, eglSurface);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}

	@Override
	public void onBackPressed(){
		// Runs the division button's click handler before the default back handling.
		btndivision.callOnClick();
		super.onBackPressed();
	}


	/**
	 * Bottom button 1. In normal mode it opens a PTZ session: the controller is rebuilt after a
	 * resume and logged in, and on success the flags are set. The PTZ layout itself appears later,
	 * when loginOK reports the PTZ login and posts to PTZStarthandler. In PTZ mode it acts only
	 * for special PTZ heads, showing their panel and sending button 1's command.
	 */
	public void btnBottom1(View view)
	{ 
		if (  PTZmode == 3 ) {				
			ShowProgress(division);

			if( bResumePtz==true )
			{
				bResumePtz=false;
				if(PTZCtrl!=null)
				{
					PTZCtrl=null;
				}
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			if( PTZCtrl == null ) 
			{
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			
			// A failed login drops the controller and shows a toast; the screen stays in normal
			// mode.
			if( PTZCtrl.Login() !=0)
			{
				PTZCtrl=null;
				Toast.makeText(getApplicationContext(), R.string.Failed_to_connect,Toast.LENGTH_LONG).show();
				return;
			}

			// ptzButtonClicked lets ptzDisconnect post the stop message later. bMaximum makes the
			// next landscape tap hide the title bar and joystick.
			ptzButtonClicked=1;
			bMaximum=true;
		}
		else if( PTZmode == 4 ) 
		{
			if( PTZCtrl!=null && PTZCtrl.specialPTZ )
			{
				if( specialPtzlayout.getVisibility()==View.GONE )
					specialPtzlayout.setVisibility(View.VISIBLE);
				// With PTZ_range at its default of 20, the values passed are 64 and 84.
				switchPTZ_control(1, 64, 64+PTZ_range);				
			}
		}
	}

	/**
	 * In normal mode, takes a snapshot from the TextureView or from the last decoded bitmap. In
	 * PTZ mode it is button 2, with values 64 and 64 - PTZ_range.
	 */
	public void btnBottom2(View view)
	{
		if (  PTZmode == 3 ) {
			if ( use_hw_decoder==1 )
				createExternalStoragePublicPictureHwdecode(true);
			else
				createExternalStoragePublicPicture(true);
		} else if( PTZmode == 4 ) {		
			switchPTZ_control(2, 64, 64-PTZ_range);
		}
	}

	/**
	 * In PTZ mode, button 3 passes 64 - PTZ_range as the pan value. Otherwise it toggles the
	 * microphone: the microphone connection is created and logged in on first use, and dropped
	 * again if the login fails.
	 */
	public void btnBottom3(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(3, 64-PTZ_range, 64);				
		} else {
			if ( mic_check==0 ) {
				if (myMic == null) 
				{
					myMic = new MonitorNetCtrl_Mic(parms[0],this,"wesp.monitor");
					if ( myMic.Login() != 0 ) {
						myMic=null;
						Toast.makeText(getApplicationContext(), R.string.mic_connection_fail, Toast.LENGTH_LONG).show();
						return;
					}

				}
				mic_check=1;
				Toast.makeText(getApplicationContext(), R.string.mic_start, Toast.LENGTH_SHORT).show();
				btn3.setImageResource(R.drawable.btn_mic_on);
			} else {
				micOnCheck(true);
			}
		}
	}

	/**
	 * In PTZ mode, button 4 passes 64 + PTZ_range as the pan value; otherwise it does nothing.
	 */
	public void btnBottom4(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(4, 64+PTZ_range, 64);				
		}
	}

	/**
	 * In PTZ mode, button 5 zooms with 64 + 2 × ptz_buffer, which is 84 at the default of 10.
	 * Otherwise it toggles live audio the same way btnBottom3 toggles the microphone.
	 */
	public void btnBottom5(View view)
	{
		if( PTZmode==4 ) {
			switchPTZ_control(5, 64+ptz_buffer*2, 0);
		} else {

			// Devices whose second magic-number entry is 16 get a message instead of audio;
			// btnPlayback applies the same test.
			if ( parms[0].magicNum != null && parms[0].magicNum[1]==16 ) {
				Toast.makeText(getApplicationContext(), R.string.ipcam_audio,Toast.LENGTH_LONG).show();
				return;
			}


			if( audio_check == 0 ) {
				// sound on
				if (myAudio == null) 
				{
					myAudio = new MonitorNetCtrl_Audio(parms[0],this,"wesp.monitor");

					if ( myAudio.Login() != 0 ) 
					{
						myAudio = null;
						Toast.makeText(getApplicationContext(), R.string.audio_connection_fail, Toast.LENGTH_LONG).show();
						return;
					}

				}
				audio_check=1;
				Toast.makeText(getApplicationContext(), R.string.audio_start,Toast.LENGTH_SHORT).show();
				btn5.setImageResource(R.drawable.btn_sound_on);
			}
			else
			{
				// sound off
				audioOnCheck(true);
			}
		}
	}

	/**
	 * Button 6 uses 64 - 2 × ptz_buffer, 44 at the default. Buttons 7 to 9 pass zero speeds and
	 * only matter for the preset-slot model in switchPTZ_control.
	 */
	public void btnBottom6(View view)
	{
		if( PTZmode == 4 ) {		
			switchPTZ_control(6, 64-ptz_buffer*2, 0);				
		}
	}

	public void btnBottom7(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(7, 0, 0);				
		}
	}

	public void btnBottom8(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(8, 0, 0);				
		}
	}

	public void btnBottom9(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(9, 0, 0);
		}
	}

	/**
	 * Opens playback for the current channel. PTZ mode is left first and audio and microphone are
	 * stopped. The connection details, channel mask and current playback streams are forwarded,
	 * and request code 9999 lets onActivityResult close this screen when playback asks for it.
	 */
	public void btnPlayback(View view)
	{
		if ( parms[0].magicNum != null && parms[0].magicNum[1]==16 ) {
			Toast.makeText(getApplicationContext(), R.string.ipcam_pb,Toast.LENGTH_LONG).show();
			return;
		}
		if( PTZmode == 4 )
		{
			setPtzLayout(false);
			PTZmode = 3;

			if( specialPtzlayout!=null )
			{
				setLayout(30);
				specialPtzlayout.setVisibility(View.GONE);
			}
		}

		audioOnCheck(true);
		micOnCheck(true);

		Intent i=null;
		// With hardware decoding the playback channel picker opens; with software decoding the
		// playback screen opens directly.
		if ( use_hw_decoder==1 )
			i = new Intent(this, ChannelPicker_Playback.class);
		else
			i = new Intent(this, ActPlayback.class);

		i.putExtra("bssluse",parms[0].bSSL);
		i.putExtra("add_alias", parms[0].alias);
		i.putExtra("add_ip", parms[0].address);
		i.putExtra("add_port", Integer.toString(parms[0].port));
		i.putExtra("add_id", parms[0].username);
		i.putExtra("add_pw", parms[0].password);
		i.putExtra("win_dvr", parms[0].win_dvr);
		i.putExtra("add_serial", parms[0].serial);
		i.putExtra("cnt_channel", Integer.toString(cnt_channel));
		i.putExtra("channel_enable", channel_enable);
		// Picker mode 100 is passed on unchanged; every other mode becomes 3.
		if( channel_picker==100 )
			i.putExtra("channel_picker", 100);
		else
			i.putExtra("channel_picker", 3);
		i.putExtra("bLandScape", bLandscape);
		i.putExtra("channelNum", parms[0].channelNum);
		i.putExtra("playbackStream1", parms[0].playbackstream1);
		i.putExtra("playbackStream2", parms[0].playbackstream2);
		if ( parms[0].magicNum!=null )
			i.putExtra("add_magic", parms[0].magicNum);
		else
			WebEye.NSLog.w("Listener", "magic number is null");

		startActivityForResult(i,9999);
	}

	/**
	 * Flips the channel-name overlay; while it is off, FillChannelText and getChannelName blank
	 * the name.
	 */
	public void btnOsd(View view) 
	{
		if( bOsd )
		{
			bOsd = false;
		}
		else
		{
			bOsd = true;
		}
	}

	/**
	 * is_sub_view stops onPause from finishing this activity while the log screen is open.
	 */
	public void btnLog(View view) 
	{
		is_sub_view=true;
		showDialog(0);
	}

	/**
	 * In normal mode, shows the stream picker (layout 31). In PTZ mode it ends the PTZ session;
	 * the special PTZ layout labels this button Close.
	 */
	public void btnStream(View view) {
		if( PTZmode==3 )
		{
			setLayout(31);
		}
		else if( PTZmode==4 )
		{
			ptzButtonClicked=0;
			PTZStop();
		}
	}

	/**
	 * Receives stream lists through MSG_STREAMINFO and stores them by connection number; unknown
	 * numbers go to streams1. In single normal view the stream buttons are labelled, and then a
	 * stream is started. The first list after a login starts the default from
	 * getDefaultStreamInfo; later lists restart the current stream_num.
	 */
	public void setStreamInfo(StreamInfo[] streams, int count, int conn) {
		if (streams != null) {
			switch (conn) {
			case 1:
			default:
				streams1 = streams;
				break;
			case 2:
				streams2 = streams;
				break;
			case 3:
				streams3 = streams;
				break;
			case 4:
				streams4 = streams;
				break;
			}
		} else
			streams = null;
		if (streams != null) synchronized (streams) {
			if ((division == 1) && (PTZmode == 3)) {
				// At most three streams are shown, one per button.
				for (int i = 0; (i < streams.length) && (i < 3); i++) {
					if (streams[i] != null) {
						String res;
						// With a resolution map, the device's own stream name is used; otherwise
						// strRes is looked up by resolution index. For example, index 2 at 15 fps
						// reads strRes[2] followed by 15fps.
						if ((MonCtrls[0] != null)
								&& (MonCtrls[0].isResolutionMap == 1))
							res = streams[i].stream_name;
						else {
							res = strRes[streams[i].resolution];
						}
						String btnStr;
						// Encoding type 3 gets a JPEG prefix in front of the resolution and rate.
						if (streams[i].encoding_type == 3) {
							btnStr = "JPEG " + res + " " + streams[i].frame_rate
									+ "fps";
						} else {
							btnStr = res + " " + streams[i].frame_rate + "fps";
						}
						encTypeBtn[i].setText(btnStr);
						encTypeBtn[i].refreshDrawableState();

						// Streams 1 and 2 are also stored as the playback streams that btnPlayback
						// passes on.
						if (streams[i].stream_no == 1)
							parms[0].playbackstream1 = streams[i];
						else if (streams[i].stream_no == 2)
							parms[0].playbackstream2 = streams[i];
					} else {
						WebEye.NSLog.e("WebEye_ActMonitor","Button init fail : NullPoint");
					}
				}
				// These fixed labels replace the per-stream texts written in the loop.
				encTypeBtn[0].setText(R.string.Stream_high);
				encTypeBtn[1].setText(R.string.Stream_low);
				encTypeBtn[2].setText("JPEG");
		}
			
		}

		// first_login is set by loginOK, so only the first list after each login switches to the
		// default stream.
		if (division == 1) {
			if (first_login) {
				int defStream = getDefaultStreamInfo(conn);
				stream_num = defStream;
				streamChange(defStream, conn, true);

				first_login = false;
			} else {
				streamChange(stream_num, conn, true);
			}
		} else
			streamChange(getDefaultStreamInfo(conn), conn, true);
	}
	

	/**
	 * Labels the stream button from stream_num. A negative value shows the loading text and
	 * disables the button until a stream is chosen.
	 */
	private void setStreamBtnTxt() {
		Button btn = (Button) findViewById(R.id.btnstream);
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

	@SuppressWarnings("deprecation")
	public void btnEncType1(View v) {
		// Acts only in single normal view, when stream 0 exists and is not already playing;
		// otherwise a not-available dialog is shown. The picker closes in both cases.
		if((division == 1) && (PTZmode == 3) && (streams1 !=null) &&(streams1.length > 0)&&(streams1[0] != null) &&(stream_num != 0)) {
			ShowProgress(division);
			streamChange(0, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor","bad event~!!");
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_stream_not_available));
			ad.show();
		}
		btnStreamCancel(null);
	}
	@SuppressWarnings("deprecation")
	public void btnEncType2(View v) {
		if ((division == 1) && (PTZmode == 3) && (streams1 !=null) &&(streams1.length > 1) && (streams1[1] != null) &&(stream_num != 1)) {
			ShowProgress(division);
			streamChange(1, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor","bad event~!!");
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_stream_not_available));
			ad.show();
		}
		btnStreamCancel(null);
	}
	@SuppressWarnings("deprecation")
	public void btnEncType3(View v) {
		// Under hardware decoding the JPEG stream is refused before any other check.
		if (use_hw_decoder == 1) {
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(
					R.string.msg_stream_not_available_hw));
			ad.show();
			return;
		}
		if ((division == 1) && (PTZmode == 3) && (streams1 !=null) &&(streams1.length > 2) && (streams1[2] != null) &&(stream_num != 2)) {
			ShowProgress(division);
			streamChange(2, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor","bad event~!!");
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_stream_not_available));
			ad.show();
		}
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v) {
		setLayout(30);
	}

	/**
	 * Only dialog id 0 (from btnLog) is built. The chosen log type's text is passed to the log
	 * screen as add_action, together with the connection details.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ad = null;
		switch (id) {
		case 0:
			ad = new AlertDialog.Builder(mypoint).setItems(R.array.logtype, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String [] items = getResources().getStringArray(R.array.logtype);

					Intent intent = new Intent(mypoint, ActLog.class);

					intent.putExtra("add_ip", parms[0].address);
					intent.putExtra("add_port", Integer.toString(parms[0].port));
					intent.putExtra("add_id", parms[0].username);
					intent.putExtra("add_pw", parms[0].password);
					intent.putExtra("win_dvr", parms[0].win_dvr);

					intent.putExtra("add_serial", parms[0].serial);
					intent.putExtra("cnt_channel", Integer.toString(cnt_channel));

					intent.putExtra("add_action", items[which]);
					startActivity(intent);
				}
			}).create();
		}
		return ad;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// With hardware decoding, a return to portrait after a forced landscape start clears
			// bLandscape and defers the resize by 300 ms through message 8, so the new layout has
			// been measured. Other changes resize the video area at once.
			if(use_hw_decoder == 1){
				if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
					handler.sendMessageDelayed(
						handler.obtainMessage(8),
						300);
					bLandscape = false;
				}else
					changeTextureViewSize(videoLayout1, newConfig.orientation);
			}
			else if (is_zoomed) {
				// The software view rebuilds its zoom state, because setRect recomputes the
				// rectangles for the new view size.
				dZoomInit();
			}
			// In PTZ mode, preset labels are shown only in landscape with a special PTZ head.
			// Portrait restores the title bar, plus either the joystick or the stacked special
			// panel.
			if (PTZmode == 4) {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (PTZCtrl.specialPTZ) {
						showPTZTextControl(true, PTZCtrl.modelName, newConfig.orientation);
						specialPTZUiset(true);
					} else
						showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
				} else {
					showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
					singleTitleBar.setVisibility(View.VISIBLE);
					if (!PTZCtrl.specialPTZ) {
						tableJoystick.setVisibility(View.VISIBLE);
					} else {
						specialPTZUiset(false);
					}
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * relaycount is zero-based, so relay t is bit t - 1. For relayFlag 5 (binary 101), relays 1
	 * and 3 test as on.
	 */
	private boolean isRelayOn(int relaycount) {
		long testFlag = 1 << relaycount;

		return (relayFlag & testFlag) == testFlag;
	}

	/**
	 * Toggles the relay panel; with no relays a message is shown instead. The table of switches is
	 * built only on the first call and kept, so later calls just show or hide it. With hardware
	 * decoding, the video area is resized 300 ms later.
	 */
	private void showRelayMenu() {
		if (relayCount == 0) {
			String strNoSupport = Utility.this_pkname.equals("WG_KPS") ? getResources().getString(R.string.kps_msg_cant_relay_control) : getResources().getString(R.string.msg_cant_relay_control);
			Log.e("WebEye_ActMonitor", "configControl relayCount is 0 !!!");

			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			ad.setMessage(strNoSupport);
			ad.show();
			return;
		}

		if (isRelayMenuShow) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);

			if(use_hw_decoder == 1){
				handler.sendMessageDelayed(
					handler.obtainMessage(8),
					300);
			}
			return;
		}
		Log.i("WebEye_ActMonitor", "showRelayMenu()");
		if (tableRelayControl == null) {

			switchArray.clear();

			tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(0xffffffff);

			// two relays per row; an odd count leaves one relay in the last row
			int relayRow;
			// Example: 5 relays give 3 rows with oddRow set, so the last row holds only relay 5. 4
			// relays give 2 full rows, and 1 relay gives one single-column row.
			boolean oddRow = false;
			if (relayCount < 2) {
				relayRow = relayCount;
				oddRow = true;
			} else if (relayCount % 2 == 1) {
				relayRow = relayCount / 2 + 1;
				oddRow = true;
			} else {
				relayRow = relayCount / 2;
			}

			int layoutwidth = LayoutParams.FILL_PARENT;
			int layoutheight = LayoutParams.WRAP_CONTENT;
			for (int i = 0; i < relayRow; i++) {

				TableRow tblRow = new TableRow(this);
				tblRow.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

				TableLayout.LayoutParams layoutDesc = new TableLayout.LayoutParams(
						layoutwidth, layoutheight);
				layoutDesc.setMargins(0, 10, 0, 10);
				tblRow.setLayoutParams(layoutDesc);
				tblRow.setBackgroundColor(0xffffffff);

				final boolean odd = oddRow
						&& (i == relayRow - 1);
				for (int nCol = 0; nCol < (odd ? 1 : 2); nCol++) {
					TextView tblText = new TextView(this);
					// Relay number: column 0 gets 2(i + 1) - 1 and column 1 gets 2(i + 1). So row
					// 0 holds relays 1 and 2, and row 1 holds relays 3 and 4.
					int t = nCol == 1 ? ((i + 1) * (nCol + 1)) : ((i + 1) * 2 - 1);
					tblText.setText(getString(R.string.Relay) + " " + t);
					tblText.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tblText.setTextColor(Color.BLACK);
					tblText.setPadding(Utility.dpToPx(20), 0, 0, 0);
					tblRow.addView(tblText);

					
					boolean testState = isRelayOn(t - 1);

					Switch swit = new Switch(this);
					swit.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					swit.setChecked(testState);
					// The switch id is the relay number, which the listener and RelayThread use to
					// find the switch again.
					swit.setId(t);
					swit.setPadding(0, 0, Utility.dpToPx(20), 0);
					swit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton comswit,
								boolean isChecked) {
							// RelayThread sets this just before it reverts a switch whose command
							// failed, so that programmatic change does not send another command.
							if (skipSwitchEvent) {
								skipSwitchEvent = false;
								return;
							}
							int nIndex = comswit.getId();
							Log.v("WebEye_ActMonitor", "nIndex = " + nIndex);
							relayNumber = (byte) nIndex;
							if (isChecked)
								relayAction = 1;
							else {
								relayAction = 0;
							}
							// A new thread is started for every toggle; it reads relayNumber and
							// relayAction from the fields set just above.
							if (relay != null)
							{
								relay = null;
							}
							relay = new RelayThread();
							relay.start();
						}
					});


					tblRow.addView(swit);
					switchArray.add(swit);
				}
				tableRelayControl.addView(tblRow);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;

		if(use_hw_decoder == 1){
			handler.sendMessageDelayed(
				handler.obtainMessage(8),
				300);
		}
	}

	// The tens digit of a layout mode selects the window type (3: single, 4: multi),
	// the full value selects the variant (30: normal, 31: stream buttons, 32: PTZ, 33: all bars hidden).
	private boolean setLayout(int layout) {
		// Repeating the current layout does nothing, so the many setLayout(30) calls cost little
		// once the single view is up.
		if (this.layout_mode == layout) {
			WebEye.NSLog.d("WebEye_ActMonitor", "setLayout : same layout");
			return true;
		}

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		int orientation = config.orientation;

		// For example, 32 / 10 = 3, the single-monitor tree.
		int monitor_window = layout / 10;   //single or multi
		if ((this.layout_mode / 10) != monitor_window) {// rebuild the views only when the window type changes
			switch (monitor_window) {
				case 3:
					// setContentView replaces every view, so all view fields are looked up again
					// and the listeners registered again.
					setContentView(R.layout.single_monitor);
					stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
					singleTitleBar = (LinearLayout) findViewById(R.id.single_title_layout);
					stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
					singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
					btndivision = (ImageButton) findViewById(R.id.btndivision);
					btnstream = (Button) findViewById(R.id.btnstream);
					encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
					encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
					encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
					buttonLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
					buttonLayout2 = (LinearLayout) findViewById(R.id.button_layout2);
					buttonLayout3 = (LinearLayout) findViewById(R.id.button_layout3);
					buttonLayout4 = (LinearLayout) findViewById(R.id.button_layout4);
					buttonLayout5 = (LinearLayout) findViewById(R.id.button_layout5);
					buttonLayout6 = (LinearLayout) findViewById(R.id.button_layout6);
					buttonLayout7 = (LinearLayout) findViewById(R.id.button_layout7);
					buttonLayout8 = (LinearLayout) findViewById(R.id.button_layout8);
					buttonLayout9 = (LinearLayout) findViewById(R.id.button_layout9);
					buttonLayout10 = (LinearLayout) findViewById(R.id.button_layout10);
					buttonLayout11 = (LinearLayout) findViewById(R.id.button_layout11);
					buttonLayout12 = (LinearLayout) findViewById(R.id.button_layout12);
					text1 = (TextView) findViewById(R.id.textView01);
					text2 = (TextView) findViewById(R.id.textView02);
					text3 = (TextView) findViewById(R.id.textView03);
					text4 = (TextView) findViewById(R.id.textView04);
					text5 = (TextView) findViewById(R.id.textView05);
					text6 = (TextView) findViewById(R.id.textView06);
					text7 = (TextView) findViewById(R.id.textView07);
					text8 = (TextView) findViewById(R.id.textView08);
					text9 = (TextView) findViewById(R.id.textView09);
					btn1 = (ImageButton) findViewById(R.id.Button01);
					btn2 = (ImageButton) findViewById(R.id.Button02);
					btn3 = (ImageButton) findViewById(R.id.Button03);
					btn4 = (ImageButton) findViewById(R.id.Button04);
					btn5 = (ImageButton) findViewById(R.id.Button05);
					btn6 = (ImageButton) findViewById(R.id.Button06);
					btn7 = (ImageButton) findViewById(R.id.Button07);
					btn8 = (ImageButton) findViewById(R.id.Button08);
					btn9 = (ImageButton) findViewById(R.id.Button09);
					btnRelay = (Button) findViewById(R.id.btnRelay);
					btnRotation = (ImageButton) findViewById(R.id.btnRotation);
					btnPlayback = (Button) findViewById(R.id.btnPlayback);
					text1.setVisibility(View.GONE);
					text2.setVisibility(View.GONE);
					text3.setVisibility(View.GONE);
					text5.setVisibility(View.GONE);

					btnRelay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showRelayMenu();
						}
					});
					btnRotation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							bRotationClick = true;
							requestOrientationChange();
						}
					});

					buttonLayout11.setVisibility(View.VISIBLE);
					buttonLayout12.setVisibility(View.VISIBLE);
					btnPlayback.setVisibility(View.VISIBLE);

					mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
					imageView1 = (SurfaceView) findViewById(R.id.imageView1);

					textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
					textureView1.setSwipeCallback(swipeCB);
					videoLayout1 = (FrameLayout) findViewById(R.id.single_video_layout);
					videoLayout1.setVisibility(View.GONE);
					videoLayout1.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return textureView1.onTouch(v, event);
						}
					});
					// The SurfaceView is used only with software decoding. Its holder callback is
					// registered and the rectangles computed before the first no-video draw.
					if(use_hw_decoder != 1){
						imageView1.setVisibility(View.VISIBLE);
						holder1 = imageView1.getHolder();
						holder1.addCallback(this);
						setRect(parms[0]);
						displayImage(null, true, parms[0].channelNum, false);
					}

					if (channel_picker == 100) {
						btndivision.setImageResource(R.drawable.btn_arrow_left);

					}
					break;
				case 4:
					// The multi view has no title, stream or bottom bars, so those fields are
					// cleared. Only the first monitor's rectangles are computed, because only one
					// monitor slot exists.
					setContentView(R.layout.multi_monitor);
					stream_btn_layout = null;
					singleTitleBar = null;
					stream_cancel_layout = null;
					singleBottomBar = null;
					btndivision = (ImageButton) findViewById(R.id.btndivision);
					btnstream = null;
					imageView1 = (SurfaceView) findViewById(R.id.imageView1);
					imageView2 = (SurfaceView) findViewById(R.id.imageView2);
					imageView3 = (SurfaceView) findViewById(R.id.imageView3);
					imageView4 = (SurfaceView) findViewById(R.id.imageView4);

					holder1 = imageView1.getHolder();
					holder2 = imageView2.getHolder();
					holder3 = imageView3.getHolder();
					holder4 = imageView4.getHolder();

					holder1.addCallback(this);
					holder2.addCallback(this);
					holder3.addCallback(this);
					holder4.addCallback(this);

					for (int i = 0; i < 1; i++) {
						setRect(parms[i]);
					}

					displayImage(null, true, parms[0].channelNum,false);
					break;
				default:
					WebEye.NSLog.e("WebEye_ActMonitor", "setLayout : wrong argument~!! " + layout);
					return false;
			}
		}

		if (cnt_channel == 1) {
			btndivision.setVisibility(View.VISIBLE);
		}

		// Sets the bars' visibility for the chosen variant; 40 and any other value change nothing
		// here.
		switch (layout) {
			case 30: {
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(LinearLayout.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				buttonLayout11.setVisibility(View.VISIBLE);
				buttonLayout12.setVisibility(View.VISIBLE);
				btnPlayback.setVisibility(View.VISIBLE);
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);

				// The PTZ button is usable only when the connected controller reports PTZ support.
				if (MonCtrls[0] != null) {
					btn1.setEnabled(MonCtrls[0].bSupportPTZ);
					if (MonCtrls[0].bSupportPTZ)
						btn1.setImageResource(R.drawable.btn_ptz);
					else
						btn1.setImageResource(R.drawable.btn_ptz_disable);
				} else {
					btn1.setEnabled(false);
					btn1.setImageResource(R.drawable.btn_ptz_disable);
				}

				btn2.setImageResource(R.drawable.btn_snapshot);
				if (mic_check == 1)
					btn3.setImageResource(R.drawable.btn_mic_on);
				else
					btn3.setImageResource(R.drawable.btn_mic_off);
				btn4.setImageResource(R.drawable.btn_live_pb);
				buttonLayout4.setVisibility(View.GONE);
				btn4.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
				if (audio_check == 1)
					btn5.setImageResource(R.drawable.btn_sound_on);
				else
					btn5.setImageResource(R.drawable.btn_sound_off);
				btn5.setVisibility(View.VISIBLE);
				buttonLayout6.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);
				text6.setVisibility(View.GONE);
				buttonLayout7.setVisibility(View.GONE);
				buttonLayout8.setVisibility(View.GONE);
				buttonLayout9.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			}
			case 31: {
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(LinearLayout.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				specialPtzlayout.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			}
			// PTZ layout. A special PTZ head gets numbered preset/sensor buttons 1 to 6 (1 to 9
			// for the model tested below), labelled from presetList; any other head gets the
			// joystick panel.
			case 32: {
				if (PTZCtrl.specialPTZ == true) {
					buttonLayout11.setVisibility(View.GONE);
					buttonLayout12.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					specialPtzlayout.setVisibility(View.VISIBLE);
					if (orientation == Configuration.ORIENTATION_PORTRAIT)
						specialPTZUiset(false);
					else
						specialPTZUiset(true);

					buttonLayout4.setVisibility(View.VISIBLE);
					buttonLayout6.setVisibility(View.VISIBLE);
					btn1.setEnabled(true);
					// Preset names fill labels 1 to 6, so presetList needs six entries here, and
					// nine for the model tested below.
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
					if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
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
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (PTZCtrl.specialPTZ == true)
							showPTZTextControl(true, PTZCtrl.modelName, orientation);
					} else
						showPTZTextControl(false, PTZCtrl.modelName, orientation);
					// In the special layout the stream button reads Close, and btnStream handles a
					// press of it by leaving PTZ mode.
					btnstream.setText(R.string.Close);
				} else {
					// The zoom/focus tab is selected first as the default panel.
					setPtzLayout(true);
					btnPtzZF.callOnClick();//default layout
					if (ptzAlias == 1) {
						btnPtzZF.callOnClick();
					}
					else if (ptzAlias == 2) {
						btnPtzPRESET.callOnClick();
					}
					else if (ptzAlias == 3) {
						btnPtzAUX.callOnClick();
					}
					singleBottomBar.setVisibility(View.GONE);
					// Both menus are rebuilt from the controller's current lists each time, after
					// being set to null so InitPtzPreset and InitPtzAux start fresh.
					if (PTZCtrl != null && PTZCtrl.isConnected == true) {
						if (PTZCtrl.presetList != null && PTZCtrl.presetList.length > 0) {
							menuPreset = null;
							InitPtzPreset(PTZCtrl.presetList.length);
						} else {
							menuPreset = null;
						}
						if (PTZCtrl.auxList != null && PTZCtrl.auxList.length > 0) {
							menuAux = null;
							InitPtzAux(PTZCtrl.auxList.length);
						} else {
							menuAux = null;
						}
					}

					// Each repeat raises PTZ_range by 4 (24, 28 … 64) and sends a pan of 64 -
					// PTZ_range. The first repeat also sends the start command, because
					// bPTZCmdLeft is still false. The speed label then reads, for example, 24/64.
					btnLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdLeft, 64 - PTZ_range, 64);
								bPTZCmdLeft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("←");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								// Release sends the stop command, resets the speed to 20 and
								// clears the direction flag, so the next press sends a start
								// command again. It then restores the label of the active tab.
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdLeft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					// Same scheme as left, with tilt 64 + PTZ_range.
					btnUP.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUp, 64, PTZ_range + 64);
								bPTZCmdUp = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↑");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdUp = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					// Right: pan 64 + PTZ_range.
					btnRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdRight, PTZ_range + 64, 64);

								bPTZCmdRight = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("→");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdRight = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					// Down: tilt 64 - PTZ_range.
					btnDOWN.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDown, 64, 64 - PTZ_range);
								bPTZCmdDown = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↓");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdDown = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					// Up-left: pan 64 - PTZ_range with tilt 64 + PTZ_range; the other diagonals
					// combine the signs the same way.
					btnUPLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpleft, 64 - PTZ_range, PTZ_range + 64);
								bPTZCmdUpleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↖");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdUpleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnUPRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpright, PTZ_range + 64, PTZ_range + 64);
								bPTZCmdUpright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↗");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdUpright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));
					btnDOWNLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownleft, 64 - PTZ_range, 64 - PTZ_range);
								bPTZCmdDownleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↙");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdDownleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownright, PTZ_range + 64, 64 - PTZ_range);
								bPTZCmdDownright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↘");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdDownright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					// Tele: ptz_buffer rises by 8 per repeat from 10 and is set to 64 once it has
					// reached 64 or more. The zoom command (first argument 2) gets 64 +
					// ptz_buffer, with the start command only on the first repeat.
					btnPtz1.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 8;
								if (bPTZCmdTele != true && PTZCtrl.doAction(2, 0, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdTele = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz1.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(2, 2, 64, 64 + ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdTele = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
					// Wide sends the same zoom command with 64 - ptz_buffer.
					btnPtz2.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 8;
								if (bPTZCmdWide != true && PTZCtrl.doAction(2, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdWide = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz2.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(2, 2, 64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdWide = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
					// Near sends the focus command (first argument 3) with 64 + ptz_buffer; the
					// speed grows by 2 per repeat.
					btnPtz3.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 2;
								if (bPTZCmdNear != true && PTZCtrl.doAction(3, 0, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdNear = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz3.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(3, 2, 64, 64 + ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdNear = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
					// Far sends the focus command with 64 - ptz_buffer.
					btnPtz4.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 2;
								if (bPTZCmdFar != true && PTZCtrl.doAction(3, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdFar = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz4.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(3, 2, 64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdFar = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
				}
				break;
			}
			// Maximised: every bar is hidden, leaving only the video.
			case 33: {
				specialPtzlayout.setVisibility(View.GONE);
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}

		// The new mode is recorded only after a successful switch; the default branch above
		// returns false and leaves the old mode in place.
		this.layout_mode = layout;
		return true;
	}

	/**
	 * Restarts a connection on stream nBtnIndex. In single view the index is checked against the
	 * three buttons and the matching button is greyed out. For the first monitor the service is
	 * then stopped, given the new stream description and started again. bOnPlaying matters only in
	 * the four-way branch.
	 */
	private void streamChange(int nBtnIndex, int nChannel, boolean bOnPlaying){
		Log.d("WebEye_ActMonitor","streamChange ["+nChannel +"][" +nBtnIndex + "]");

		if(division == 4){

			MonCtrls[nChannel -1].stopService();
			parms[nChannel-1].setStreamInfo(streams2[nBtnIndex]);
    		MonCtrls[nChannel -1].setDivision(division);
    		
    		setRect(parms[nChannel -1]);
    		if(bOnPlaying) 
        		MonCtrls[nChannel -1].startService(parms[nChannel -1]);
    		else
				MonCtrls[nChannel -1].changeService(parms[nChannel -1]);
		}else{
			
			if(nChannel == 1){
				try {
					MonCtrls[0].setDivision(division);
	        		if( nBtnIndex < 0 ||  nBtnIndex >= encTypeBtn.length)
	        			return;
	        		// With hardware decoding and a live-resolution setting of 2, any button above
	        		// 0 maps to stream 1; for example, index 2 becomes 1.
	        		if(use_hw_decoder == 1){
	        			if(nLiveResolution == 2){
	        				if(encTypeBtn.length >= 2 && nBtnIndex > 0 )
	        					stream_num = 1;
	        				else stream_num = nBtnIndex;
	        			}else
	        				stream_num = nBtnIndex;
	        		}else
	        			stream_num = nBtnIndex;
	
	                for(int i=0;i < encTypeBtn.length; i++){
	                    if(i == stream_num) encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton_disable);
	                    else encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton);
	                }
	
	                // -1 means no stream was chosen, so nothing is started.
	                if (stream_num==-1) return;
	
	                // Keeps the index inside the received list: with two streams, index 2 becomes
	                // 1.
	                if (stream_num >= streams1.length) stream_num=streams1.length-1;
		            if (division==1 && PTZmode == 3 && streams1 != null && streams1.length > 0 && streams1[0] != null){
                        synchronized(MonCtrls[0]) {	MonCtrls[0].stopService(); }

						parms[0].setStreamInfo(streams1[stream_num]);

						 setStreamBtnTxt();

						if(!bMaximum){
						
							String strTemp = (getString(R.string.Channel_) + parms[0].channelNum);
							myTV.setText(strTemp);
						}

						setRect(parms[0]);
						Log.d("WebEye_ActMonitor","stream_change : startService");
						MonCtrls[0].startService(parms[0]);

						// Zoom is reset for the new stream only when the rectangles exist;
						// otherwise zoom stays off until they do.
						if(src1 != null) 
							dZoomInit();
						else dZoom_useable = false;
			        }
	
				} catch(Exception e) {
					Log.e("WebEye_ActMonitor", "empty monitor : \uc774\uac74 \uc544\ub9c8\ub3c4 actMonitor\uac00 \uc5c6\uc5b4\uc84c\ub294\ub370, \uc774\ucabd\uc73c\ub85c \ucf5c\ubc31\uc774 \ub4e4\uc5b4\uc624\ub294 \uacbd\uc6b0 \uac19\uc74c");
				}
			}
		}
	}

	/**
	 * Sets the channel title shown over hardware-decoded video. The name comes from
	 * Utility.aryChname; when it is missing or empty, Channel plus the number is used, so channel
	 * 3 with an empty name shows Channel 3. is_novideo 1, 2 and 3 append the no-video, cannot-use
	 * and disabled-setting texts. The package variant shows an overlay image instead.
	 */
	private void FillChannelText(int nChannel,int is_novideo){
		try{
			TextView tv=(TextView)findViewById(R.id.singleChannelText);
	
			if (tv != null) {
				String szChTitle;
				int nIndex = nChannel - 1;
				if(nIndex >= 0){
					if(nIndex < Utility.aryChname.length && Utility.aryChname[nIndex] != null)
						szChTitle = Utility.aryChname[nIndex].toString();
					else szChTitle = mypoint.getString(R.string.Channel_) + nChannel;
					if ( szChTitle.equals("")) szChTitle = mypoint.getString(R.string.Channel_) + nChannel;
				}else szChTitle = mypoint.getString(R.string.Channel_) + nChannel;
	
				if (Utility.this_pkname.equals("WG_KPS")){
					singleDrawNovideo(is_novideo);
					tv.setText(szChTitle);
				}else{
					if(is_novideo == 1) tv.setText(szChTitle + " / "+getString(R.string.NoVideo));
					else if(is_novideo == 2) tv.setText(szChTitle + " / "+getString(R.string.CannotUse));
					else if(is_novideo == 3) tv.setText(szChTitle + " / " + getString(R.string.settings_disabled));
					else tv.setText(szChTitle);
				}
	
				// With the overlay turned off, the title is blanked whatever was set above.
				if(!bOsd) tv.setText("");
			}	
	
		}catch (NullPointerException e) {
			e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an overlay image for is_novideo 1 (no video), 2 (cannot use) or 3 (disabled). With
	 * hardware decoding, the TextureView is hidden and zoom is turned off while the overlay is up,
	 * and code 0 swaps them back. createScaledBitmap at the original size gives the ImageView its
	 * own copy.
	 */
	public void singleDrawNovideo(int is_novideo){
	    Bitmap bmp = null;
	    if(use_hw_decoder == 1){

	        if(imgview_single.getVisibility() == View.GONE) {
	            textureView1.setVisibility(View.INVISIBLE);
	            imgview_single.setVisibility(View.VISIBLE);
	        }

	        if(is_novideo == 1) {
	            textureView1.mSupportsZoom = false;
	            bmp = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(),novideo_text.getHeight(), false);
	        }
	        else if(is_novideo == 2) {
	            textureView1.mSupportsZoom = false;
	            bmp = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(),cannot_use_text.getHeight(), false);
	        }
	        else if(is_novideo == 3) {
	            textureView1.mSupportsZoom = false;
	            bmp = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(),bmpDisabledChannel.getHeight(), false);
	        }
	        else {
	            textureView1.mSupportsZoom = true;
	            if(imgview_single.getVisibility() == View.VISIBLE) {
	                textureView1.setVisibility(View.VISIBLE);
	                imgview_single.setVisibility(View.GONE);
	            }
	        }
	        imgview_single.setImageBitmap(bmp);
	    }else{
	        if(imgview_single.getVisibility() == View.GONE)
	            imgview_single.setVisibility(View.VISIBLE);

	        if(is_novideo == 1)
	            bmp = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(),novideo_text.getHeight(), false);
	        else if(is_novideo == 2)
	            bmp = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(),cannot_use_text.getHeight(), false);
	        else if(is_novideo == 3)
	            bmp = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(),bmpDisabledChannel.getHeight(), false);

	        imgview_single.setImageBitmap(bmp);
	        if(single_load==false){
	            single_load=true;
	        }
	    }
	}
	
	/**
	 * Stops streaming on the single controller without disconnecting it, then refreshes the title
	 * unless the view is maximised.
	 */
	private void ServiceStopAll(){
		int nMaxChannel = 1;
		for (int i = 0; i < nMaxChannel; i++) {
			if(MonCtrls[i] != null){
				MonCtrls[i].stopService();
			}
		}

		if(division == 4){
			String strTemp = getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[0].channelNum;
			myTV.setText(strTemp);
		}else{
			if(!bMaximum){
				String strTemp = getString(R.string.Channel_) + parms[0].channelNum;
				myTV.setText(strTemp);
			}
		}
	}

	/**
	 * Switches between the four-way and single views. Four to one disconnects, shows the single
	 * layout, opens channel nChannel when it is non-zero, and disables the PTZ button until the
	 * new connection reports support. One to four rounds the channel down to the first of its
	 * group of four and reconnects.
	 */
	void ChangeOneDivision(int nChannel) {
		
		Log.d("WebEye_ActMonitor","ChangeOnDivision from "+ division);

		if(division == 4) {

			division = 1;
			bReconnect = true;

			DisconnectAll();
			setLayout(30);

		 	src4 = src3 = src2 = src1 = null;
			dst4 = dst3 = dst2 = dst1 = null;

			if(nChannel != 0) parms[0].channelNum = nChannel;


			String strTemp = getString(R.string.Channel_) + parms[0].channelNum;
			myTV.setText(strTemp);
			ImageButton streamBtn = (ImageButton) findViewById(R.id.Button01);
			// The PTZ button stays disabled until onPTZEnable reports support for the new
			// connection.
			streamBtn.setEnabled(false);
			streamBtn.setImageResource(R.drawable.btn_ptz_disable);


		} else if(division == 1) {

			division = 4;
			dZoom_useable = false;
			
			if(MonCtrls[0] != null) {

				// Rounds down to the start of the group: channel 7 gives 7 - (6 % 4) = 5, and
				// channel 4 gives 4 - 3 = 1.
				parms[0].channelNum = parms[0].channelNum - (parms[0].channelNum - 1)%4;
				
				// A controller that saw a network error, or that still holds parameters, is
				// disconnected and replaced through startService; isTerminate marks the old one as
				// ending.
				if(MonCtrls[0].isNetError == true) {
					WebEye.NSLog.w("WebEye_ActMonitor", "isNetError : Reconnect~!!");
					MonCtrls[0].onDisconnect();
					MonCtrls[0] = null;
					startService(parms[0]);

				} else if(MonCtrls[0].webeyeParm != null) {
					MonCtrls[0].onDisconnect();
					MonCtrls[0].isTerminate = true; // 종료 플래그
					MonCtrls[0] = null;
					startService(parms[0]);
				}else{
					if(MonCtrls[0] != null) MonCtrls[0].requestStreamsInfo();
				}
			} else {
				WebEye.NSLog.w("WebEye_ActMonitor", "isNetError(null) : Reconnect~!!");
				startService(parms[0]);
			}
			
			setLayout(40);
			src4 = src3 = src2 = src1 = null;
			dst4 = dst3 = dst2 = dst1 = null;
			displayImage(null, true, parms[0].channelNum, false);
			String strTemp = getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[3].channelNum;
			myTV.setText(strTemp);
			// Forces the next single view to choose its stream again.
			stream_num = -1;
		}
	}

	/**
	 * Picks the stream to start for a connection. For connections 2 to 4 it returns the last of
	 * indices 1 and 2 whose resolution is not above stream 0's, or 0 if neither is; for example,
	 * resolutions 4, 2, 4 give 2. Connection 1 returns the saved live-resolution setting (0 when
	 * unset) and remembers it in nLiveResolution. Without a list it asks the controller for one
	 * and returns 0.
	 */
	private int getDefaultStreamInfo(int channel){
		switch (channel) {
		case 2:
			if(streams2 != null && streams2.length > 0){
				int max_stream_num = 0;

				for(int i = 1; i < streams2.length; i++){
					if(i >= 3) break;
					if((streams2[i] != null)){
						if(streams2[0].resolution >= streams2[i].resolution) max_stream_num = i;
					}
				}

				return max_stream_num;
			}else MonCtrls[channel-1].requestStreamsInfo();
			break;
		case 3:
			if(streams3 !=null && streams3.length > 0){
				int max_stream_num = 0;

				for(int i = 1; i < streams3.length; i++){
					if(i >= 3) break;
					if(streams3[i] != null){
						if(streams3[0].resolution >= streams3[i].resolution) max_stream_num = i;
					}
				}

				return max_stream_num;
			}else MonCtrls[channel-1].requestStreamsInfo();
			break;
		case 4:
			if(streams4 !=null && streams4.length > 0){
				int max_stream_num = 0;

				for(int i = 1; i < streams4.length; i++){
					if(i >= 3) break;
					if(streams4[i] != null){
						if(streams4[0].resolution >= streams4[i].resolution) max_stream_num = i;
					}
				}
				return max_stream_num;
			}else MonCtrls[channel-1].requestStreamsInfo();
			break;

		default:
			if(streams1 != null && streams1.length > 0){
		          nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);

		          return nLiveResolution;
			}else if(streams1==null || streams1.length < 1) {
			    MonCtrls[channel-1].requestStreamsInfo();
			}
			break;
		}

		return 0;
	}

	/**
	 * Leaves PTZ mode: the PTZ controller is disconnected and dropped, the special panel hidden,
	 * the normal layout restored and the title reset.
	 */
	private void PTZStop(){
		PTZmode = 3;
		if(PTZCtrl != null) {
			PTZCtrl.onDisconnect();
			PTZCtrl = null;
		}

		if(specialPtzlayout != null) {
			specialPtzlayout.setVisibility(View.GONE);
		}
		setLayout(30);
		String strTemp = getString(R.string.Channel_) + parms[0].channelNum;
		myTV.setText(strTemp);
	}

    /**
     * Letterboxes the TextureView in portrait: the video height is width / 16 × 9, and the rest is
     * split between two spacer views. For width 1080, integer division gives 1080 / 16 = 67, so
     * the height is 603, and in a 1700 px frame each spacer gets 548. Landscape removes the
     * spacers and records bLandscape.
     */
    private void changeTextureViewSize(FrameLayout frame, int orientation){

        TextView text_top = (TextView)findViewById(R.id.videospaceTop);
        TextView text_bottom = (TextView)findViewById(R.id.videospaceBottom);

        // Checks the orientation of the screen
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            TextureView v = (TextureView)findViewById(R.id.single_video);

            int height = v.getWidth()/16*9;
            int blank = (frame.getMeasuredHeight()-height) /2;

            text_top.setHeight(blank);
            text_bottom.setHeight(blank);



        } else {
            text_top.setHeight(0);
            text_bottom.setHeight(0);

            if(bLandscape==false){
            	bLandscape=true;
            }


        }
    }

	@SuppressLint("SourceLockedOrientationActivity")
	private void requestOrientationChange(){

		// With auto-rotate on, rotation follows the sensor, and a press of the rotation button
		// only shows a toast.
		int iAutorotationOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if(iAutorotationOn == 1) {
			if(bRotationClick == true) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Otherwise flips between forced landscape and forced portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * org_btn is an orientation value; 2 is Configuration.ORIENTATION_LANDSCAPE, where the buttons
	 * do not adjust their bounds. visibility shows or hides labels 1 to 6, plus 7 to 9 for the one
	 * model name checked. A null model name stops after the first six.
	 */
	private void showPTZTextControl(boolean visibility, String btn_display_string, int org_btn){
		try{
			if(org_btn == 2){
				btn1.setAdjustViewBounds(false);
				btn2.setAdjustViewBounds(false);
				btn3.setAdjustViewBounds(false);
				btn4.setAdjustViewBounds(false);
				btn5.setAdjustViewBounds(false);
				btn6.setAdjustViewBounds(false);
				btn7.setAdjustViewBounds(false);
				btn8.setAdjustViewBounds(false);
				btn9.setAdjustViewBounds(false);

			}else{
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


			if(visibility){
				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
				text4.setVisibility(View.VISIBLE);
				text5.setVisibility(View.VISIBLE);
				text6.setVisibility(View.VISIBLE);
				if(btn_display_string == null) return;

				if(btn_display_string.compareToIgnoreCase("INOS-V900") == 0){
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
				if(btn_display_string == null) return;

				if(btn_display_string.compareToIgnoreCase("INOS-V900") == 0){
					text7.setVisibility(View.GONE);
					text8.setVisibility(View.GONE);
					text9.setVisibility(View.GONE);

				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * true lays the special panel out in one row and hides its lower half (landscape); false
     * stacks it (portrait). Nothing happens while the panel is hidden.
     */
    private void specialPTZUiset(boolean orientation){
        if(specialPtzlayout.getVisibility() == View.VISIBLE){
            if(orientation){
                single_bottom_special_layer_bottom.setVisibility(View.GONE);
                specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
            }else{
                single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
                specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    /**
     * Sends a position for the special model. Both fields must hold something other than empty, a
     * dot, .0 or 0.0. Each value is multiplied by 10 and truncated, so 12.5 is sent as 125. Text
     * that is not a number makes Float.valueOf throw NumberFormatException.
     */
    public void btnSpecialPtzSet(View v){
        if(PTZCtrl != null && PTZCtrl.isConnected == true && PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
            float fParm1 = 0;
            String str_edit = specialedit1.getText().toString();

            if(str_edit.equals("") || str_edit.equals(".") || str_edit.equals(".0") || str_edit.equals("0.0")){
                Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
                return;
            }else{
                fParm1 = Float.valueOf(str_edit);
                fParm1 = fParm1 * 10;
            }


            float fParm2 = 0;

            String str_edit2 = specialedit2.getText().toString();

            if(str_edit2.equals("") || str_edit2.equals(".") || str_edit2.equals(".0") || str_edit2.equals("0.0")){
                Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
                return;
            }else{
                fParm2 = Float.valueOf(str_edit2);
                fParm2 = fParm2 * 10;
            }

            int result = PTZCtrl.requestSetPos((int)fParm1, (int)fParm2);
            if(result != 0) ptzReset();
        }
    }

    /**
     * Saves the last decoded bitmap as a JPEG in a folder named after the app under Pictures. The
     * file name is the address (win_dvr 0) or otherwise the alias, then _Ch, the channel, an
     * underscore and a 12-digit yyMMddHHmmss stamp, e.g. Front_Ch3_ followed by the stamp and
     * .jpg. With bArchive it also plays the shutter sound, shows where the file went and asks the
     * media scanner to index it.
     */
    private String createExternalStoragePublicPicture(boolean bArchive)
    {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringbuffer = new StringBuffer();
        simpledateformat.format(date, stringbuffer, new FieldPosition(0));
        String fileName;
        if (parms[0].win_dvr == 0)
            fileName = (new StringBuilder(String.valueOf(parms[0].address.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        else
            fileName = (new StringBuilder(String.valueOf(parms[0].alias.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        // The folder is created if needed; mkdir on an existing folder just returns false, and
        // that result is not checked.
        File appDir = new File((new StringBuilder(String.valueOf(picturesDir.getAbsolutePath()))).append("/").append(mypoint.getString(R.string.app_name)).toString());
        picturesDir.mkdirs();
        appDir.mkdir();
        File pictureFile = new File(appDir, fileName);
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(pictureFile);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
            try
            {
                // Holding the bitmap's monitor stops displayImage and the pause clean-up from
                // recycling it during compression.
                synchronized(image)
                {
                    int picWidth = image.getWidth();
                    int picHeight = image.getHeight();
                    // stretch very wide frames vertically and tall frames horizontally before saving
                    boolean bStretch = false;
                    // For example, 704×240 is wider than twice its height and becomes 704×480,
                    // while 352×576 is taller than wide and becomes 704×576.
                    if(picWidth > picHeight * 2) { picHeight *= 2; bStretch=true; }
                    if(picWidth < picHeight) { picWidth *= 2; bStretch=true; }
                    if(bStretch)
                    {
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(image, picWidth, picHeight, true);
                        bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    } else
                    {
                        image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    }
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                    if(bArchive)
                    {
                        pool.play(sound_id, 1.0F, 1.0F, 0, 0, 1.0F);
                        String msg = (new StringBuilder(String.valueOf(getString(R.string.The_screen_is_saved_in_the_photo_album)))).append("\n").append(appDir).toString();
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        // The broadcast and the scanner connection both ask the system to index
                        // the new file so it appears in the gallery.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(pictureFile));
                        sendBroadcast(intent);
                        String paths[] = new String[1];
                        paths[0] = pictureFile.getAbsolutePath();
                        MediaScannerConnection.scanFile(this, paths, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri)
                            {
                            }

                        });
                    }
                }
            }
            catch(Exception exception)
            {
                WebEye.NSLog.e("WebEye_ActMonitor","Exception : ", exception);
                bufferedoutputstream.close();
                // After a failure, an empty file is removed and null returned; a partly written
                // file is kept and its path returned.
                if(pictureFile.length() == 0)
                {
                    pictureFile.delete();
                    return null;
                }
            }
        }
        catch(IOException ioexception)
        {
            WebEye.NSLog.w("ExternalStorage", (new StringBuilder("Error writing ")).append(pictureFile).toString(), ioexception);
        }
        // This line is also reached after an IOException, so a returned path does not prove the
        // file was written.
        return pictureFile.toString();
    }

    /**
     * Same as createExternalStoragePublicPicture, but the picture is a copy of what the
     * TextureView currently shows, and a failed write keeps the file.
     */
    private String createExternalStoragePublicPictureHwdecode(boolean bArchive)
    {
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = new Date();
        StringBuffer stringbuffer = new StringBuffer();
        simpledateformat.format(date, stringbuffer, new FieldPosition(0));
        String fileName = null;
        if (parms[0].win_dvr == 0)
            fileName = (new StringBuilder(String.valueOf(parms[0].address.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        else
            fileName = (new StringBuilder(String.valueOf(parms[0].alias.trim()))).append("_Ch").append(parms[0].channelNum).append("_").append(stringbuffer.toString()).append(".jpg").toString();
        File appDir = new File((new StringBuilder(String.valueOf(picturesDir.getAbsolutePath()))).append("/").append(mypoint.getString(R.string.app_name)).toString());
        picturesDir.mkdirs();
        appDir.mkdir();
        File pictureFile = new File(appDir, fileName);
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(pictureFile);
            BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
            // getBitmap captures the TextureView's current content, and createBitmap makes a
            // separate copy to compress.
            Bitmap bitmap = Bitmap.createBitmap(textureView1.getBitmap());
            try {
                synchronized (bitmap) {
                    int picWidth = bitmap.getWidth();
                    int picHeight = bitmap.getHeight();
                    // stretch very wide frames vertically and tall frames horizontally before saving
                    boolean bStretch = false;
                    if(picWidth > picHeight * 2) { picHeight *= 2; bStretch = true; }
                    if(picWidth < picHeight) { picWidth *= 2;  bStretch = true;}
                    if(bStretch)
                    {Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, picWidth, picHeight, true);
                    bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    } else
                    {bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bufferedoutputstream);
                    }
                    bufferedoutputstream.flush();
                    bufferedoutputstream.close();
                    if(bArchive)
                    {pool.play(sound_id, 1.0F, 1.0F, 0, 0, 1.0F);
                    String msg = (new StringBuilder(String.valueOf(getString(R.string.The_screen_is_saved_in_the_photo_album)))).append("\n").append(appDir).toString();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(pictureFile));
                    sendBroadcast(intent);
                    String paths[] = new String[1];
                    paths[0] = pictureFile.getAbsolutePath();
                    MediaScannerConnection.scanFile(this, paths, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri)
                        {
                        }

                    });
                    }
                }
            }catch(Exception exception) {
                WebEye.NSLog.e("WebEye_ActMonitor","Exception : ", exception);
                bufferedoutputstream.close();
            }
        }
        catch(IOException ioexception)
        {
            WebEye.NSLog.w("ExternalStorage", (new StringBuilder("Error writing ")).append(pictureFile).toString(), ioexception);
        }
        return pictureFile.toString();
    }

    /**
     * Starts the existing first controller again with its extra flag set; if no controller exists,
     * nothing happens.
     */
    @Override
    public void onCPmode()
    {
    	Log.d("WebEye_ActMonitor", "CP mode - startService");
        if(MonCtrls[0] != null) MonCtrls[0].startService(parms[0], true);
    }

    /**
     * Runs on the main thread for every message posted to handler.
     */
    private void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        // New frame: it is drawn only when no zoom gesture is in progress (dZoom_mode 10). While
        // no bitmap is held, the placeholder is drawn instead.
        case 1: // '\001'
            if(Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE)
                imgview_single.setVisibility(View.GONE);
            if(dZoom_mode == 10)
            {
                Bitmap img = image;
                if(img != null)
                {
                    synchronized(img)
                    {
                        setBitmap(img, holder1, canvas1, parms[msg.arg1 - 1]);
                        single_load = true;
                    }
                } else
                {
                    drawL2oading(holder1, canvas1, parms[msg.arg1 - 1]);
                }
            }
            break;

        // No video: arg2 1 means cannot use. The package variant shows an overlay image instead,
        // passing code 2 for that case.
        case 3: // '\003'
            if(Utility.this_pkname.equals("WG_KPS"))
                singleDrawNovideo(msg.arg2 != 1 ? msg.arg2 : 2);
            else
            if(msg.arg2 == 1)
                setText(getString(R.string.CannotUse), holder1, canvas1, parms[msg.arg1 - 1]);
            else
                setText(getString(R.string.NoVideo), holder1, canvas1, parms[msg.arg1 - 1]);
            break;

        // Only stream lists for connection 1 are used.
        case 5: // '\005'
            if(msg.arg1 == 1)
                setStreamInfo((StreamInfo[])msg.obj, msg.arg2, msg.arg1);
            break;

        // Network error: while reconnects are allowed, the failed controller is dropped and
        // rebuilt. With software decoding this happens immediately; with hardware decoding it goes
        // through a clear-and-start message 200 ms later.
        case 6: // '\006'
            try{
            if(bReconnect && msg.arg1 - 1 >= 0)
                if(MonCtrls[msg.arg1 - 1] != null)
                {
                    MonCtrls[msg.arg1 - 1].onDisconnect();
                    MonCtrls[msg.arg1 - 1] = null;
                    if(use_hw_decoder != 1){
                    	startService(parms[msg.arg1 - 1]);
                    }else
                    {
                        Message msg2 = handler.obtainMessage();
                        msg2.what = MSG_CLEAR_AND_START;
                        msg2.arg2 = parms[msg.arg1 - 1].channelNum;
                           handler.sendMessageDelayed(msg2, 200L);
                    }
                }
            }catch(ArrayIndexOutOfBoundsException ex) {ex.printStackTrace();}

            break;

        // Disconnect: the same controller is restarted and the placeholder drawn; if starting
        // fails, the slot is cleared.
        case 2: // '\002'
            if(bReconnect)
            {
            	Log.d("WebEye_ActMonitor", "disconnected restart - startService");
                int result = MonCtrls[msg.arg1 - 1].startService(parms[msg.arg1 - 1]);
                drawL2oading(holder1, canvas1, parms[msg.arg1 - 1]);
                if(result != 0)
                    MonCtrls[msg.arg1 - 1] = null;
            }
            break;

        // Hardware-decoding status from displayImage, displayError and handleFailMessage. arg2 2
        // first restarts the service on the TextureView surface, and arg2 is then shown as the
        // overlay or title code.
        case 7: // '\007'
            if(msg.arg2 == 2)
                try {
                startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
            } catch (IllegalArgumentException ex) {
            }
            FillChannelText(msg.arg1, msg.arg2);
            break;

        // Resize after a rotation or a change of bars; it is posted with a delay so the new layout
        // has been measured.
        case 8: // '\b'
            int orient = getResources().getConfiguration().orientation;
            // resize the TextureView for the new orientation
            changeTextureViewSize(videoLayout1, orient);
            break;
        // Clear and start: blanks the title and the picture. It then asks the existing controller
        // for its stream list, which setStreamInfo restarts from, or connects anew when no
        // controller exists.
        case 25:
            ((TextView) findViewById(R.id.singleChannelText)).setText("");
            clearSurface(textureView1.getSurfaceTexture());
            if (MonCtrls[0] != null)
                MonCtrls[0].requestStreamsInfo();
            else
                startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
            break;

        default:
            break;
        }
    }

    @Override
    public Handler getHandler()
    {
        return handler;
    }
    
    

    /**
     * Runs once the PTZ login has succeeded: switches to the PTZ layout, adds PTZ to the title and
     * enters mode 4.
     */
    private void handlePTZStartMessage(Message Message)
    {
        setLayout(32);
        String s = (new StringBuilder(String.valueOf(getString(R.string.Channel_)))).append(parms[0].channelNum).append(" - ").append(getString(R.string.PTZ)).toString();
        myTV.setText(s);
        PTZmode = 4;
    }

    /**
     * Category 5 is the PTZ connection (loginFail tests the same value); for it, the PTZ start and
     * progress messages are posted. For a video connection, the resolution map is requested when
     * flagged, and first_login is set so the next stream list picks the default stream. Stream
     * information is then requested, plus content information in picker mode 100.
     */
    @Override
    public synchronized void loginOK(JWebEyeParm parm)
    {
        if(parm.category == 5)
        {
            Message msg = PTZStarthandler.obtainMessage();
            PTZStarthandler.sendMessage(msg);
            Message msg2 = Progresshandler.obtainMessage();
            Progresshandler.sendMessage(msg2);
            return;
        }
        MonitorNetCtrl ctrlWebEye = GetMonCtrl(parm.monNum);
        if(ctrlWebEye == null)
        {
            System.err.println("ctrlWebEye : is null");
            return;
        }
        if(ctrlWebEye.isResolutionMap == 1)
            ctrlWebEye.requestResolutionMap();
        first_login = true;
        ctrlWebEye.requestStreamsInfo();
        if(ctrlWebEye!=null)
        {
		if (ctrlWebEye.isPTZSupported==0)
			Log.v("WebEye_ActMonitor", "isPTZSupported == 0");
		else
			Log.v("WebEye_ActMonitor", "isPTZSupported == 1");
        }
        if(channel_picker == 100 && parm.channelNum >=1)
            ctrlWebEye.requestContentInfo();
    }

    /**
     * Finds the stream whose encoding and resolution match the parameters and posts its index
     * (arg1) and monitor number (arg2) to streamHandle, which calls streamChange without a full
     * restart. If nothing matches, the failure is only logged.
     */
    @Override
    public void setStreamTransition(JWebEyeParm parm)
    {
        StreamInfo Streams[];
        switch(parm.monNum)
        {
        default:
            WebEye.NSLog.e("WebEye_ActMonitor", "Error : Monitor number found");
            return;

        case 1: // '\001'
            Streams = streams1;
            break;

        case 2: // '\002'
            Streams = streams2;
            break;

        case 3: // '\003'
            Streams = streams3;
            break;

        case 4: // '\004'
            Streams = streams4;
            break;
        }
        for(int i = 0; i < Streams.length; i++)
        {
            if(Streams[i].encoding_type != parm.getEncType() || Streams[i].resolution != parm.getResolution())
                continue;
            streamHandle.obtainMessage(-1, i, parm.monNum).sendToTarget();
            return;
        }

        WebEye.NSLog.e("WebEye_ActMonitor", "Error : Stream info not found");
    }

    private void handleStreamMessage(Message Message)
    {
        int nStreamNum = Message.arg1;
        int nResolution = Message.arg2;
        streamChange(nStreamNum, nResolution, false);
    }

    /**
     * Matters only with hardware decoding. The two codes in the first test show the
     * disabled-setting text or overlay (code 3), and 0x05 goes out as code 2 (cannot use), both
     * through message 7.
     */
    @Override
    public void displayError(int nMonNum, int nError)
    {
        if (nError == 0x11002 || nError == 0x10001) {

            if (use_hw_decoder == 1) {
                Message msg = Message.obtain(handler, 7, nMonNum, 3);
                handler.sendMessage(msg);
            }
        } else if (nError == 0x05) {
            if (use_hw_decoder == 1) {
                Message msg = Message.obtain(handler, 7, nMonNum, 2);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void displayImage(Bitmap bitmap, boolean bFirstImage, int nMonNum,
                             boolean bKeyFrame)
    {
         // Hardware decoding draws frames itself, so only a status code goes to message 7: 1 for a
         // first key frame, 0 for a first non-key frame, and 2 otherwise.
         if(use_hw_decoder == 1){
             int arg2 = 2;
             if (bFirstImage) {
                 if (bKeyFrame)
                    arg2 = 1;
                 else
                     arg2 = 0;
             }
             Message msg = Message.obtain(handler, 7, nMonNum, arg2);
             handler.sendMessage(msg);
             return;
         }
        try
        {
            Message msg = handler.obtainMessage();

            // Software decoding: the first image for the shown channel is copied into image. A
            // null bitmap posts no video. A frame wider than twice its height is copied at double
            // height (704×240 becomes 704×480) to match setRect, and other frames are copied as
            // they are.
            if(bFirstImage && nMonNum == parms[0].channelNum)
            {
                Bitmap _image = bitmap;
                if(bitmap == null)
                  {
                    msg.what = 3;
                  }
                else if(bitmap.getWidth() > bitmap.getHeight() * 2){
                    if(image == null)
                        image = Bitmap.createScaledBitmap(_image, _image.getWidth(), _image.getHeight() * 2, false);
                    else{
                        synchronized(image){
                            image.recycle();
                            image = null;
                            image = Bitmap.createScaledBitmap(_image, _image.getWidth(), _image.getHeight() * 2, false);
                        }
                    }
                    msg.what = 1;
                }
                else
                {
                    // The old copy is recycled under its own lock, so setBitmap is not drawing it
                    // at the same time.
                    if(image != null)
                        synchronized(image)
                        {
                            image.recycle();
                            image = null;
                            image = _image.copy(android.graphics.Bitmap.Config.RGB_565, true);
                        }

                    else
                    {
                        image = Bitmap.createBitmap(_image);
                    }
                    msg.what = 1;
                }
            }
            if(bitmap != null && image.equals(bitmap))
                image = bitmap.copy(android.graphics.Bitmap.Config.RGB_565, true);

            // arg1 is always monitor 1; arg2 is 1 for later frames.
            msg.arg1 = 1;
            msg.arg2 = 0;
            if(!bFirstImage)
                msg.arg2 = 1;
            handler.sendMessage(msg);
        }catch(Exception ex){WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", ex);}
    }

    /**
     * Looks up by monitor number minus one; with one slot, only 1 is valid.
     */
    public MonitorNetCtrl GetMonCtrl(int channelNum)
    {
    	
        return MonCtrls[channelNum - 1];
    }

    /**
     * Replaces the slot without disconnecting the old controller, so startService stops the old
     * one first.
     */
    public MonitorNetCtrl SetMonCtrl(JWebEyeParm parm)
    {
        MonCtrls[parm.monNum - 1] = new MonitorNetCtrl(parm, this);
        return MonCtrls[parm.monNum - 1];
    }

    public synchronized void ShowProgress(int MonNum)
    {
    }

    /**
     * Progress bookkeeping. what 1 to 4 clears that monitor's flag. what -1 blanks every
     * still-flagged monitor once one second has passed since the progress was shown; before that
     * it asks again in a second while progress is showing. The dialog closes once no flag is left.
     */
    private void handleProgressMessage(Message msg)
    {
        if(mDialog == null) return;
        else
        {
            if(msg.what > 0 && msg.what <= 4)
                MonNums[msg.what - 1] = false;
            else
            if(msg.what == -1)
                if(progress_show_time + 1000L <= System.currentTimeMillis())
                {
                    for(int i = 0; i < MonNums.length; i++)
                    {
                        if(!MonNums[i])
                            continue;
                        switch(i)
                        {
                        case 0: // '\0'
                            setText("", holder1, canvas1, parms[i]);
                            break;

                        case 1: // '\001'
                            setText("", holder2, canvas2, parms[i]);
                            break;

                        case 2: // '\002'
                            setText("", holder3, canvas3, parms[i]);
                            break;

                        case 3: // '\003'
                            setText("", holder4, canvas4, parms[i]);
                            break;
                        }
                        MonNums[i] = false;
                    }

                } else
                if(progressing)
                {
                    Progresshandler.sendEmptyMessageDelayed(-1, 1000L);
                }
        }
        for(int i = 0; i < MonNums.length; i++)
            if(MonNums[i])
            {
                return;
            }

        if(progressing)
            synchronized(mDialog)
            {
                mDialog.dismiss();
                WebEye.NSLog.d("WebEye_ActMonitor", (new StringBuilder("Hide Progress ")).append(mDialog.isShowing()).toString());
                mDialog = null;
                progressing = false;
            }
        return;
    }

    /**
     * Replaces the controller for parm.monNum and logs in. A failed login finishes the screen; for
     * channel 1 a failure message is also posted, which shows a toast.
     */
    public void startService(JWebEyeParm parm)
    {
    	Log.e("WebEye_ActMonitor", "START SERVICE - MONITOR : "+System.currentTimeMillis());
        if(GetMonCtrl(parm.monNum) != null)
            stopService(parm, true);
        if(SetMonCtrl(parm).Login() != 0)
        {
            if(parm.channelNum == 1)
            {
                Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                connectionfailhandler.sendMessage(msg);
            }
            finish();
        }
    }

    /**
     * Like startService, but the controller draws into the given Surface. A null Surface builds
     * the TextureView instead, and its callback calls back here once the surface exists.
     */
    public void startService(JWebEyeParm parm, Surface surface)
    {
        if(surface != null)
        {
            if(GetMonCtrl(parm.monNum) != null)
                stopService(parm, true);
            MonitorNetCtrl ctrl = SetMonCtrl(parm);
            ctrl.setSurface(surface);
            if(ctrl.Login() != 0)
            {
                if(parm.channelNum == 1)
                {
                    Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
                    connectionfailhandler.sendMessage(msg);
                }
                finish();
            }
        } else {
            setupTextureView();
        }
    }

    /**
     * all disconnects the controller; otherwise it only stops streaming. The MonCtrls slot keeps
     * its reference either way.
     */
    public void stopService(JWebEyeParm parm, boolean all)
    {
        MonitorNetCtrl ctrl;
        ctrl = GetMonCtrl(parm.monNum);
        if(ctrl != null && all)
        {
            ctrl.onDisconnect();
            ctrl = null;
        }
        if(ctrl != null)
            ctrl.stopService();
    }

    /**
     * Toggles between the normal bars and full-screen video; single true always restores the bars.
     * The four-way view ignores the call. In PTZ mode only landscape hides the title bar and
     * joystick; portrait keeps them visible.
     */
    public void MaximumWindow(boolean single)
    {
        if(division == 4)
            return;   // 4분할이면 최대화/원래대로 기능 불가
        if(PTZmode == 4){

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (single || bMaximum) {
                    bMaximum = false;
                    singleTitleBar.setVisibility(View.GONE);
                    tableJoystick.
                            setVisibility(View.GONE);
                } else {
                    bMaximum = true;
                    singleTitleBar.setVisibility(View.VISIBLE);
                    tableJoystick.setVisibility(View.VISIBLE);
                }
            } else {
                bMaximum = false;
                singleTitleBar.setVisibility(View.VISIBLE);
                tableJoystick.setVisibility(View.VISIBLE);
            }
        } else
        if(single || bMaximum)
        {
            bMaximum = false;
            setLayout(30);
            String s = (new StringBuilder(String.valueOf(getString(R.string.Channel_)))).append(parms[0].channelNum).toString();
            myTV.setText(s);
        } else
        {
            bMaximum = true;
            setLayout(33);
        }
        // With hardware decoding, the video area is resized 300 ms after the bars change.
        if(use_hw_decoder == 1)
            handler.sendMessageDelayed(handler.obtainMessage(8), 300L);
    }

    /**
     * Canvas fields passed to the draw helpers; setBitmap and setText lock their own canvas from
     * the holder.
     */
    Canvas canvas1;
    Canvas canvas2;
    Canvas canvas3;
    Canvas canvas4;

	/**
	 * Handles touch on the SurfaceView area. While a frame is shown and zoom is usable, it drives
	 * tap-to-maximise, one-finger panning, two-finger pinch zoom and channel swipes at the crop's
	 * edge. Otherwise a tap toggles maximised mode (single view) or opens the tapped quadrant
	 * (four-way view), and other touches go to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (single_load && dZoom_useable == true) {
			int action = event.getAction();

			switch (action) {
			// Starts a drag and records where and when it began, for the tap and fling tests on
			// release.
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 11;
				x_pos = event.getX();
				y_pos = event.getY();

				startX = event.getX();
				startY = event.getY();
				startMSec = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_UP:
				// A tap ends within 5 s and within 30 px of where it started, and it toggles
				// maximised mode.
				if ((event.getEventTime() - event.getDownTime()) < 5000) {
					if ((startX != -1)
							&& (startY != -1)
							&& (Math.abs(event.getX() - startX) < 30)
							&& (Math.abs(event.getY() - startY) < 30)) {
						MaximumWindow(false);
					}
				}

				// A drag whose crop touches the left or right edge of the source counts as a
				// swipe; otherwise the frame is redrawn and the fling state reset.
				if (src1 != null) {
					// A drag that has reached a side of the source image is handled as a fling.
					if (dZoom_mode == 11
							&& (img_x <= 0 || img_x + img_width >= src1.width())) {
						dZoom_onFling(event);
					}
					else {
						dZoom_fling = 20;
						if (image != null) {
							synchronized (image) {
								setBitmap(image, holder1, c1, parms[0]);
							}
						}
					}
				}
				dZoom_mode = 10;
				break;
			// Starts a pinch: distance is the finger spread, and x_pos/y_pos is its centre.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 12;

				// get initial touch distance and its center point.
				double dis_x = event.getX(0) - event.getX(1);
				double dis_y = event.getY(0) - event.getY(1);
				distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
				x_pos = (event.getX(0) + event.getX(1)) / 2;
				y_pos = (event.getY(0) + event.getY(1)) / 2;

				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10;
				if (image != null) {
					synchronized (image) {
						setBitmap(image, holder1, c1, parms[0]);
					}
				}
				break;
			// Move events act only when both a frame and its rectangles exist; the frame is locked
			// so it is not recycled while the crop is redrawn.
			case MotionEvent.ACTION_MOVE:
				if (image != null && src1 != null) {
					synchronized (image) {
						// only while the frame has the size of the source rect.
						if (image.getWidth() == src1.width()
								&& image.getHeight() == src1.height()) {
							switch (dZoom_mode) {
							/*
							 * On Drag, change img_x & img_y.
							 * (img_width and img_height stay the same.)
							 */
							case 11:
								// Get event x & y position
								double xx = event.getX();
								double yy = event.getY();

								// Finger movement on screen becomes crop movement in source
								// pixels, scaled by crop width over view width. With a 352 px crop
								// in a 1056 px view, a 30 px drag moves the crop 10 px, opposite
								// to the finger.
								img_x -= (xx - x_pos) * img_width
										/ dst1.width();
								img_y -= (yy - y_pos) * img_height
										/ dst1.height();
								x_pos = xx;
								y_pos = yy;

								// Redraws only while the crop is below 95 % of the source in
								// either direction, so drags at full size do not redraw on every
								// move.
								if (img_width < src1.width() * 0.95
										|| img_height < src1.height() * 0.95) {
									synchronized (image) {
										setBitmap(image, holder1, c1, parms[0]);
									}
								}
								break;
							/*
							 * On Zoom, change img_x, img_y, img_width,
							 * img_height.
							 */
							case 12:
								if (event.getPointerCount() < 2) // fewer than two pointers
									break;

								dis_x = event.getX(0) - event.getX(1);
								dis_y = event.getY(0) - event.getY(1);
								double len = Math
										.sqrt(dis_x * dis_x + dis_y * dis_y);

								// Spreads of 50 px or less are ignored. The new crop is the old
								// one divided by len / distance: a 704 px crop with distance 100
								// and len 200 becomes 352 px, a 2× zoom.
								if (len > 50) {
									double re_width = img_width
											/ (len / distance);
									double re_height = img_height
											/ (len / distance);

									if (re_width <= src1.width()
											&& re_height <= src1.height()) {
										// Shifts the crop so the point under the pinch centre
										// stays in place: shrinking by 352 px with the centre at
										// half the screen width moves img_x right by 176.
										img_x -= (re_width - img_width) * x_pos
												/ display_width;
										img_y -= (re_height - img_height)
												* y_pos / display_height;
										img_width = re_width;
										img_height = re_height;
										is_zoomed = true;
									} else {
										// Zooming out past the whole frame resets the crop to the
										// full source and ends zoom.
										img_width = src1.width();
										img_height = src1.height();
										is_zoomed = false;
									}

									synchronized (image) {
										setBitmap(image, holder1, c1, parms[0]);
									}
								}
								// The spread is stored even when it was too small to act on, so
								// the next move compares with it.
								distance = len;
								break;
							}
						}
					}
				}
				break;

			}
			return true;
		} else {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if ((event.getEventTime() - event.getDownTime()) < 5000) {
					if ((startX != -1)
							&& (startY != -1)
							&& (Math.abs(event.getX() - startX) < 30)
							&& (Math.abs(event.getY() - startY) < 30)) {
						if (division == 1)
							MaximumWindow(false);

						// Four-way tap: the right half adds 1 and the lower half adds 2 to the
						// group's first channel, so a bottom-right tap in the group starting at 5
						// opens channel 8. On win_dvr 2, taps on disabled channels are ignored.
						if (division == 4) {
							int displayWidth = display.getWidth();
							int displayHeight = display.getHeight();
							int tempcount = parms[0].channelNum;

							if ((displayWidth / 2) < event.getX()) {
								tempcount += 1;
							}
							if ((displayHeight / 2) < event.getY()) {
								tempcount += 2;
							} 
							
							if (parms[0].win_dvr == 2) {
								// This channel is disabled. Do not connect ch.
								if (!ChannelEnable(tempcount))
									return true;
							}
							ShowProgress(1);
							ChangeOneDivision((tempcount));
						}
						return true;
					}
				}
			}
			// Other touches go to the gesture detector, which calls onFling.
			return geustureScanner.onTouchEvent(event);
		}
	}

	/**
	 * Resets zoom to the whole frame. It reads src1 right after setRect, so the SurfaceView must
	 * already be laid out.
	 */
	public void dZoomInit() {
		img_x = 0;
		img_y = 0;
		setRect(parms[0]);
		img_width = src1.width();
		img_height = src1.height();

		display_width = display.getWidth();
		display_height = display.getHeight();

		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}

	/**
	 * Channel swipe from the drag path. It does nothing in the stream picker layout and is
	 * swallowed while zoomed in. Velocity is in pixels per second: 300 px in 500 ms gives 600.
	 * More than 250 px of vertical drift cancels the swipe. A move of more than 120 px left or
	 * right at over 200 px/s steps forward or back by division channels, wrapping at either end.
	 */
	public boolean dZoom_onFling(MotionEvent event) {

		if (dZoom_useable == false || layout_mode == 31) {
			return false;
		} else if (is_zoomed)
			return true;

		float velocity = ((event.getX() - startX) * 1000) / (System.currentTimeMillis() - startMSec);
		WebEye.NSLog.d("WebEye_ActMonitor", "zDoom_onFling "+ velocity);

		try {
			if (Math.abs(startY - event.getY()) > 250)
				return false;

			if ((startX - event.getX()) > 120 && Math.abs(velocity) > 200) { // Swiped left
				if (PTZmode == 3) {
					parms[0].channelNum += division;
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					}

					audioOnCheck(true);
					micOnCheck(true);

					ShowProgress(division);

					// On win_dvr 2, disabled channels are skipped. If none is left in that
					// direction, the step is undone and nothing else happens.
					if (division == 1) {
						if (parms[0].win_dvr == 2) {
							// Check next alive Channel.
							int next_ch = parms[0].channelNum;
							while (!ChannelEnable(next_ch)) {
								next_ch += 1;
								if (next_ch > cnt_channel) {
									// There is no more channel
									parms[0].channelNum -= division;	// Back to old channel
									dZoom_fling = 20;
									HideProgress(-1);
									return true;
								}
							}
							parms[0].channelNum = next_ch;
							String tempStr = getString(R.string.Channel_)
									+ parms[0].channelNum;
							myTV.setText(tempStr);
						}
						// In single view this only asks the controller for the new channel's
						// stream list; starting the stream is left to setStreamInfo.
						MonCtrls[0].requestStreamsInfo();
					} else
						ServiceStopAll();

					dZoom_fling = 20;
				}
			} else if (((event.getX() - startX) > 120) && Math.abs(velocity) > 200) { // Swiped right
				if (PTZmode == 3) {
					parms[0].channelNum -= division;
					if (parms[0].channelNum <= 0)
						parms[0].channelNum = cnt_channel;

					audioOnCheck(true);
					micOnCheck(true);

					ShowProgress(division);

					if (division == 1) {
						if (parms[0].win_dvr == 2) {
							// Check next alive Channel.
							int next_ch = parms[0].channelNum;
							while (!ChannelEnable(next_ch)) {
								next_ch -= 1;
								if (next_ch <= 0) {
									// There is no more channel
									parms[0].channelNum += division;	// Back to old channel
									dZoom_fling = 20;
									HideProgress(-1);
									return true;
								}
							}
							parms[0].channelNum = next_ch;
							String tempStr = getString(R.string.Channel_)
									+ parms[0].channelNum;
							myTV.setText(tempStr);
						}
						
						MonCtrls[0].requestStreamsInfo();
					} else
						ServiceStopAll();

					dZoom_fling = 20;
				}
			}

			if (dZoom_fling == 21
					|| dZoom_fling == 22) {
				audioOnCheck(true);
				micOnCheck(true);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "dZoom onFling Exception", e);
		}

		return true;

	}


	/**
	 * Gesture-detector swipe outside zoom mode. It uses the same thresholds, steps by division
	 * channels in normal mode and asks the controller for streams. Going back past channel 1 adds
	 * cnt_channel, so with 16 channels and division 4, channel 1 becomes 13.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		WebEye.NSLog.d("WebEye_ActMonitor", "onFling ");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 250)
				return false;

			if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
				if (PTZmode == 3) {
					int tempcount = division;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					parms[0].channelNum += tempcount;				
					
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					} 
						
					ShowProgress(tempcount);
					MonCtrls[0].requestStreamsInfo();
				}
			} else if ((e2.getX() - e1.getX()) > 120
					&& Math.abs(velocityX) > 200) {
				if (PTZmode == 3) {
					int tempcount = division;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					parms[0].channelNum -= tempcount;
					if (parms[0].channelNum <= 0) {
						parms[0].channelNum += cnt_channel;
					}
					
					ShowProgress(tempcount);
					MonCtrls[0].requestStreamsInfo();
				}
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Disconnects and clears the single monitor slot.
	 */
	private void DisconnectAll() {
		for (int i = 0; i < 1; i++) {
			if (MonCtrls[i] != null) {
				MonCtrls[i].onDisconnect();
				MonCtrls[i] = null;
			}
		}
	}

	/**
	 * Deletes every temporary file path collected in email_file, then empties the list.
	 */
	private void DeleteEmailFile() {
		if (email_file.size() == 0)
			return;
		for (int i = 0; i < email_file.size(); i++) {
			File tempFile = new File(email_file.get(i));
			tempFile.delete();
		}
		email_file.clear();
	}

	private void handlePTZMessage(Message msg) {
		boolean ptzOnOff = false;
		if (msg.arg1 == 1)
			ptzOnOff = true;
		ImageButton ptzbtn = (ImageButton) findViewById(R.id.Button01);
		if (ptzbtn != null) {
			// enable / disable PTZ button
			if (PTZmode == 3) {
				// In normal mode, arg1 1 enables the PTZ button and any other value greys it out.
				ptzbtn.setEnabled(ptzOnOff);
				if (ptzOnOff)
					ptzbtn.setImageResource(R.drawable.btn_ptz);
				else
					ptzbtn.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}

	/**
	 * Reports only for the first monitor in single, non-maximised normal view; the button change
	 * is posted to the main thread through handlerptz.
	 */
	@Override
	public void onPTZEnable(int count, boolean enable) {
		if (division == 1 && count == 1) {
			if (!bMaximum)
				if (PTZmode == 3) {
					Message external_msg = handlerptz.obtainMessage();
					if (enable == true)
						external_msg.arg1 = 1;
					else
						external_msg.arg1 = 0;
					handlerptz.sendMessage(external_msg);
				}
		}
	}

	/**
	 * A PTZ login failure (category 5) drops PTZCtrl, updates progress and posts code 3, which
	 * closes the screen. Other failures post the error code as what, with the monitor in arg1 and
	 * the channel in arg2.
	 */
	@Override
	public synchronized void loginFail(JWebEyeParm parms, int errorcode) {
		if (parms.category == 5) {
			PTZCtrl = null;
			Message status_msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(status_msg);
			Message msg = connectionfailhandler.obtainMessage(
					3, parms.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		} else {
			GetMonCtrl(parms.monNum);

			Message status_msg = connectionfailhandler.obtainMessage(errorcode,
					parms.monNum, parms.channelNum, null);
			connectionfailhandler.sendMessage(status_msg);
		}
	}

	@Override
	public synchronized void ptzDisconnect(int monNum) {
		// Posts the PTZ stop message only for sessions opened from the PTZ button, then resets the
		// flag, so repeated disconnect reports post it only once.
		if (ptzButtonClicked != 0) {
			Thread ptzDisconnect = new Thread() {
				public void run() {
					Message external_msg1 = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(external_msg1);
				}
			};
			ptzDisconnect.start();
		}
		ptzButtonClicked = 0;
	}

	private void handlePTZStopMessage(Message msg) {
		Toast.makeText(getApplicationContext(),
				getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG)
				.show();
		PTZStop();
	}

	/**
	 * Maps failure codes to a toast and finish; finish_toast lets only the first failure show a
	 * toast. Two codes show the disabled overlay for the channel in arg2, and code 5 shows cannot
	 * use, both without closing. Other codes show an overlay (package variant) or draw text on the
	 * monitor given in arg1.
	 */
	private void handleFailMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Failed_to_connect), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 1000:
			if (!finish_toast) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.kps_socket_timeout),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.socket_timeout),
							Toast.LENGTH_LONG).show();
				}
				finish_toast = true;
			}
			finish();
			break;
		case 2:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Failed_to_login), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 3:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Failed_to_connect), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 69635:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.connection_full), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 65537:
		case 69634: {
			Message mLogin = Message.obtain(handler,
					7, msg.arg2, 3);
			handler.sendMessage(mLogin);
			break;
		}
		case 5:
			Message m = Message
					.obtain(handler, 7,
							msg.arg2, 2);
			handler.sendMessage(m);
			break;

		default:
			Log.e("WebEye_ActMonitor", "Received Error : " + msg.arg1);
			if (Utility.this_pkname.equals("WG_KPS") == true) {
				Message mLogin = Message.obtain(handler,
						7, msg.arg2, 1);
				handler.sendMessage(mLogin);
			} else {
				setText("default", holder1, c1, parms[msg.arg1 - 1]);
			}
			break;
		}
	}
	
	/**
	 * While a gesture is active, draws a quarter-size copy of the frame in the top-left corner of
	 * the video, inset by 1 % of the screen width, and outlines the visible crop in red. For a
	 * 1080×608 destination the map is 270×152.
	 */
	public void drawZoomMap(Canvas c) {
		if (dZoom_mode != 10) {
			int margin = (int)(display_width/100);
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			if (c == null) return;

			/*********************************************
			 * Draw Recent Zoom Map to left-top
			 *********************************************/
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(153);		// Alpha level is 60%

			Rect recent_map = new Rect(dst1.left+margin, dst1.top+margin, dst1.width()/4+dst1.left+margin, dst1.height()/4+dst1.top+margin);
			c.drawBitmap(image, src1, recent_map, paint);

			paint.setARGB(255, 255, 0, 0);

			// The crop's position and size are scaled from source pixels into the map; the size
			// uses dst1 / 4, the same scale as the map.
			int left = (int)(recent_map.left + img_x * recent_map.width()/src1.width());
			int top = (int)(recent_map.top + img_y * recent_map.height()/src1.height());
			int right = (int)(img_width * dst1.width()/src1.width()/4);
			int bottom = (int)(img_height * dst1.height()/src1.height()/4);

			Rect focused_rec = new Rect(left, top, left+right, top+bottom);
			c.drawRect(focused_rec, paint);
		}
	}

	/**
	 * Draws the 320×240 placeholder if it exists. single_load false turns zoom gestures off until
	 * a real frame is drawn.
	 */
	private void drawL2oading (SurfaceHolder holder, Canvas c, JWebEyeParm parms) {
		WebEye.NSLog.d("WebEye_ActMonitor", "drawL2oading()");

		if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
			synchronized (scaled_l2oading) {
				setBitmap(scaled_l2oading, holder, c, parms);
				single_load = false;
			}
		}
	}

	/**
	 * Draws one frame into the holder. If the rectangles are missing, they are computed and the
	 * frame skipped; if both view sides differ from the destination, the rectangles are recomputed
	 * first. When zoom is active, the zoomed crop is drawn. A frame whose sides both differ from
	 * the source triggers RefreshRect and is skipped. Otherwise the whole frame is drawn, with src
	 * stretched to its size, and the channel name on top.
	 */
	public void setBitmap(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm parm) 
	{
		if (bitmap == null) return;
		if (bitmap.isRecycled()) return;
		
		if (Utility.this_pkname.equals("WG_KPS")) {
			if (imgview_single != null) {
				if (imgview_single.getVisibility() == View.VISIBLE) {
					imgview_single.setVisibility(View.GONE);
				}
			}
		}
		Rect src, dst; 
		switch (parm.monNum) {
		case 1 :
			src = src1;
			dst = dst1;
			break;
		case 2 :
			src = src2;
			dst = dst2;
			break;
		case 3 :
			src = src3;
			dst = dst3;
			break;
		case 4 :
			src = src4;
			dst = dst4;
			break;
		default :
			src = null;
			dst = null;
			break;
		}
		if (src == null || dst == null) {
			setRect(parm);
			return;
		}
		Canvas c;
		if (imageView1.getWidth() != dst.width() && imageView1.getHeight() != dst.height()) {
			setRect(parm);
		}
		c = holder.lockCanvas();
		if(c == null) return;
		
		// Refreshes mDivisionText, which is drawn over the frame below.
		getChannelName(0, parm.channelNum);
		TextPaint text_paint;
		text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Text size by screen density: low 10, medium 15, high 20, xhigh 25, xxhigh 35, anything
		// else 40.
		switch(metrics.densityDpi){
		    case DisplayMetrics.DENSITY_LOW:
		    	text_paint.setTextSize(10);
		    	break;
		    case DisplayMetrics.DENSITY_HIGH:
		    	text_paint.setTextSize(20);
		    	break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		    	text_paint.setTextSize(15);
		    	break;
		    case DisplayMetrics.DENSITY_XHIGH:
		    	text_paint.setTextSize(25);
		    	break;
		    case DisplayMetrics.DENSITY_XXHIGH:
		    	text_paint.setTextSize(35);
		    	break;
		    default:
		    	text_paint.setTextSize(40);
		    	break;
		    
		}
		text_paint.setARGB(255, 255, 255, 255);
		text_paint.setTypeface(Typeface.DEFAULT);
		text_paint.setStyle(Paint.Style.FILL);
		
		// Zoomed drawing is skipped while progress is showing.
		if(dZoom_useable && is_zoomed && progressing == false)
			
		{
			//------------------Digital Zoom/Out------------
			if(img_width < (src.width()/4) || img_height < (src.height()/4))
			{

			img_width = src.width()/4;  //--- Minimum Zoom Size ----//
			img_height = src.height()/4;
			}

			// The crop is kept to at least a quarter of the source (704×480 gives 176×120) and
			// pushed back inside the bitmap.
			if(img_x < 0) img_x = 0;
			if(img_y < 0) img_y = 0;
			if(img_x + img_width > bitmap.getWidth())
				img_x = bitmap.getWidth() - img_width;
			if(img_y + img_height > bitmap.getHeight())
				img_y = bitmap.getHeight() - img_height;
			
			// When the crop is larger than the bitmap, the clamping leaves a negative origin, and
			// the canvas is posted without drawing.
			if(img_x < 0 || img_y < 0) {
				WebEye.NSLog.e("WebEye_ActMonitor", "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(c);
				return;
			}
				// Image Zoom/Out~~
			if(zoomed_image != null)
			{
				zoomed_image.recycle();
				zoomed_image = null;

			}
			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
				
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
				zoomed_image = null;
			}
			
			if(zoomed_image != null)
			{
				Rect zoomed_rect = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
				
				c.drawColor(Color.BLACK);
				c.drawBitmap(zoomed_image, zoomed_rect, dst, null);
				c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, text_paint);
				drawZoomMap(c);
				holder.unlockCanvasAndPost(c);
				// The crop copy is freed at once, because a new one is made for every frame.
				zoomed_image.recycle();
				zoomed_image = null;
				return;
			}
			else
			{
				WebEye.NSLog.e("WebEye_ActMonitor", "Error : Zoomed Image is null");
			}
		}
		else if(bitmap.getWidth() != src.width() && bitmap.getHeight() != src.height())
		{						
			// The canvas must be posted even when nothing is drawn; otherwise the holder stays
			// locked.
			holder.unlockCanvasAndPost(c);
			RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			return;
		}				
		
		// Without a zoomed image the whole frame is drawn
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		c.drawColor(Color.BLACK);
		try {
			// The source rectangle follows the frame size, so a frame whose size has changed is
			// still drawn whole.
			if (src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}
			c.drawBitmap(bitmap, src, dst, null);
			c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, text_paint);
		}
		catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "creating bitmap image failed", e);
		}	  		
		holder.unlockCanvasAndPost(c);
   }
   
   /**
    * Draws white text over a black frame for the monitor: centred in single view, and at (30, 30)
    * in four-way view. For a 1080×608 view and text 200 px wide at size 40, it lands at x 440 with
    * baseline 324, plus the view's offset.
    */
   public void setText(String text, SurfaceHolder holder, Canvas canvas, @NotNull JWebEyeParm parm) {
		Rect src = null, dst = null;
			
        // Drawing text on monitor 1 also turns zoom gestures off, through single_load.
        switch (parm.monNum) {
            case 1 :
                src = src1;
                dst = dst1;
                single_load = false;
                break;
            case 2 :
                src = src2;
                dst = dst2;
                break;
            case 3 :
                src = src3;
                dst = dst3;
                break;
            case 4 :
                src = src4;
                dst = dst4;
                break;
        }
        /* use "if" to handle null pointer exception */
        if (src != null && dst != null) {
			if (imageView1.getWidth() != dst.width() && imageView1.getHeight() != dst.height()) {
				setRect(parm);
			}
	    } else {
            this.setRect(parm);
            return;
	    }
	    
		Canvas c;
		c = holder.lockCanvas();
		if (c == null) 
			return;
		
		c.drawColor(Color.BLACK);
		Paint p=new Paint(); 
		p.setColor(Color.WHITE); 
		p.setStyle(Paint.Style.FILL_AND_STROKE); 
		p.setTextSize(40F); 
		
		// The tens digit of the layout mode picks the placement; other values draw only the black
		// fill.
		switch (layout_mode / 10) {
			case 3 :
				int textHeight =   (int)Math.ceil(p.getTextSize());
				int textWidth =  (int)Math.ceil(p.measureText(text));
				int x = (imageView1.getWidth() - textWidth) / 2;
				int y = textHeight + (imageView1.getHeight() -   textHeight) / 2;
				x += imageView1.getLeft();
				y += imageView1.getTop();
				c.drawText(text, x, y, p); 
				
				break;
			
			case 4 :
				c.drawText(text, 30, 30, p); 
				break;
			
			default:
				break;
		}
		
				
		holder.unlockCanvasAndPost(c);
   }
   
   /**
    * Sets mDivisionText for channel mPos. A stored non-empty name is used as is, and a stored
    * empty name becomes Channel plus the number; with the overlay off, any stored name gives an
    * empty text. A missing name gives Channel plus the number. interval only has to be
    * non-negative.
    */
   private void getChannelName(int interval, int mPos) {
	   //---------------------Channel Get Name-------------------//
	   if( (mPos - 1) < 0) return;

	   if (interval < 0) return;

	   try {
		   if (Utility.aryChname.length > (mPos - 1) && Utility.aryChname[mPos - 1] != null) {
			   if (bOsd) {
				   mDivisionText = Utility.aryChname[mPos - 1].toString();
				   if (Utility.aryChname[mPos - 1].toString().equals(""))
					   mDivisionText = mypoint.getString(R.string.Channel_)+ mPos;
			   } else {
				   mDivisionText = "";
			   }
		   } else {
			   mDivisionText = mypoint.getString(R.string.Channel_)+ mPos;
		   }
	   }
	   catch (NullPointerException e) 
	   {	
		   e.printStackTrace();
	   } 
	   catch (IndexOutOfBoundsException e) 
	   {	
		   e.printStackTrace();
	   }
	   catch (Exception e)
	   {
		   	e.printStackTrace();
	   }
  }
   
   /**
    * Recomputes monitor 1's rectangles from an actual frame size, using the same stretch rules as
    * the snapshot code. Landscape fills the whole view; portrait keeps the aspect ratio and
    * centres the frame. Example: a 1080×1700 portrait view and a 704×480 frame give height 736 and
    * the destination (0, 482, 1080, 1218). The 320×240 placeholder is created if missing.
    */
   public void RefreshRect(int width, int height) {
	   
	   Rect tsrc = null, tdst = null;
		
	   // Before layout the view has no size, so nothing is computed.
	   if(imageView1.getWidth() == 0) return;
		
	   if (width > height*2) {
		   height *= 2;
	   }
	   
	   if (width < height) {
		   width *= 2;
	   }
	   
	   int diffx = 0;
	   int diffy = 0;
	   int w1=0, w2=0;
	   if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		   w1 = imageView1.getWidth();
		   w2 = imageView1.getHeight();
	   } else {
		   w1 = imageView1.getWidth();
		   w2 = (int)(w1 / (double)width * height);
		   
		   if (w2 > imageView1.getHeight()) {
			   w2 = imageView1.getHeight();
			   w1 = (int)(w2 / (double)height * width);

		   }
	   }
		
	   
	   // A frame that fills the full width is letterboxed top and bottom; one that fills the full
	   // height is pillarboxed left and right.
	   if (w1 == imageView1.getWidth()) { // top, bottom
		   diffy = (imageView1.getHeight() - w2)/2;
		   diffx = 0;
	   } else if (w2 == imageView1.getHeight()) {
		   diffx = (imageView1.getWidth() - w1)/2;
		   diffy = 0;
	   }
	   
	   tsrc = new Rect(0, 0, width , height);
	   tdst = new Rect(diffx, diffy, w1 + diffx, w2 + diffy );

	   // only for the first monitor: src, dest for source/destination
		src1 = tsrc; 
		dst1 = tdst;
	   
		try {
			if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
			synchronized (scaled_l2oading) {
				if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
					if (scaled_l2oading.getWidth() != width ||
						scaled_l2oading.getHeight() != height) {
					}
				}
			}
			} else {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
   }
   
   
   /**
    * Computes the rectangles for one monitor from the stream size in parm, fitted to imageView1 as
    * in RefreshRect. Resolution 3 or 7 with no name, or named HALF, has its height doubled, so
    * 704×240 maps as 704×480, matching the doubled copy displayImage makes.
    */
   public void setRect(JWebEyeParm parm) {

		WebEye.NSLog.w("WebEye_ActMonitor", "set Rect "+parm.monNum);
		Rect tsrc = null, tdst = null;
		int width = parm.getSrc_width();
		int height = parm.getSrc_height();
		if(imageView1.getWidth() == 0) return;
		
		int resolution = parm.getResolution();
		if (resolution == 3 || resolution == 7) {
			if (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")) {
				height *=2;	
			}
	   }
	   int diffx = 0;
	   int diffy = 0;
 
	   int w1=0, w2=0;
	   if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		   w1 = imageView1.getWidth();
		   w2 = imageView1.getHeight();
	   } else {
		   w1 = imageView1.getWidth();
		   w2 = (int)(w1 / (double)width * height);
		   
		   if (w2 > imageView1.getHeight()) {
			   w2 = imageView1.getHeight();
			   w1 = (int)(w2 / (double)height * width);
		   }
	   }
		

	   if (w1 == imageView1.getWidth()) { // top, bottom
		   diffy = (imageView1.getHeight() - w2)/2;
		   diffx = 0;
	   } else if (w2 == imageView1.getHeight()) {
		   diffx = (imageView1.getWidth() - w1)/2;
		   diffy = 0;
	   }

	   tsrc = new Rect(0, 0, width , height);
	   tdst = new Rect(diffx, diffy, w1 + diffx, w2 + diffy );
	   	   
		switch (parm.monNum) {
		
			case 1 :
	
				src1 = tsrc; 
				dst1 = tdst;
				
				break;
			case 2 :
				
				src2 = tsrc; 
				dst2 = tdst;
				
				break;
			
			case 3 :
				
				src3 = tsrc; 
				dst3 = tdst;
				
				break;
			case 4 :
				
				src4 = tsrc; 
				dst4 = tdst;
				
				break;
			default:
			
				break;
		}
		
		try {
			// The placeholder is rebuilt at 320×240 whenever it is missing or has been recycled by
			// onPause.
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				Log.e("WebEye_ActMonitor", "when the memory allocaion fails width=" + width + ", height = " + height);
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
		
		
   }
   
   /**
    * Tests bit mPos - 1: with channel_enable 11 (binary 1011), channels 1, 2 and 4 are enabled and
    * channel 3 is not.
    */
   private boolean ChannelEnable(int mPos) { 
	   return ((channel_enable >> (mPos-1)) & 0x01) == 1;
   }
   
   /**
    * Every failed PTZ command ends up here and is handled as a PTZ disconnect.
    */
   public void ptzReset() {
	   ptzDisconnect(0);
   }


   
   	public void HideProgress(int msgID)
	{
		
	}
	
   	@Override
   	public void loginOK(int width) {
   		
   		
   	}
   	

   	
   	/**
   	 * If live audio is on, it is stopped: the service is stopped, the player halted, the
   	 * connection dropped and the icon reset, with an optional toast. Channel changes, playback and
   	 * pause call it so sound does not carry over.
   	 */
   	private void audioOnCheck(boolean isShowDisabledMessage) {
   		if(audio_check == 1){
   			if(myAudio != null){
   				myAudio.stopService();
   				audio_check = 0;
   			} else {
   				Log.e("WebEye_ActMonitor","audio is null");
   			}
   			myAudio.myAudioPlayer.Stop();
   			myAudio.onDisconnect();
   			myAudio =null;
   			btn5.setImageResource(R.drawable.btn_sound_off);

   			if (isShowDisabledMessage == true)
   				Toast.makeText(getApplicationContext(),R.string.audio_stop ,Toast.LENGTH_LONG).show();
   		}	
   	}
   	
   	/**
   	 * Same as audioOnCheck, for the microphone connection.
   	 */
   	private void micOnCheck(boolean isShowDisabledMessage) {
   		if (mic_check == 1) {
			if (myMic != null) {
				myMic.stopService();
				mic_check = 0;
			}
			myMic.onDisconnect();
			myMic = null;
	   		btn3.setImageResource(R.drawable.btn_mic_off);
			if (isShowDisabledMessage == true)
				Toast.makeText(getApplicationContext(), R.string.mic_stop ,Toast.LENGTH_SHORT).show();
   		}
   	}
		// Sensor
	@Override
	public void ptzSensorStatus(boolean[] status, short[] temp) {
		// Sensor report for a special PTZ head in PTZ mode. It copies 9 flags for the model
		// tested, or 6 otherwise, into sensorStatus, which is allocated on the first report, and
		// then recolours the numbered buttons on the main thread. status must hold at least that
		// many entries, or System.arraycopy throws.
		if (status == null) return;
		if (PTZmode == 4 && PTZCtrl.specialPTZ == true) { 
			if (sensorStatus == null) {
				if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
					sensorStatus = new boolean[9];
					System.arraycopy(status, 0, sensorStatus, 0, 9);
				} else { 
					sensorStatus = new boolean[6];
					System.arraycopy(status, 0, sensorStatus, 0, 6);
				}
		    } else {
		    	if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
		    		System.arraycopy(status, 0, sensorStatus, 0, 9);
		    	} else { 
		    		System.arraycopy(status, 0, sensorStatus, 0, 6);
		    	}
		    }

				runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					if (sensorStatus[0] == true)
						btn1.setImageResource(R.drawable.r_1);
					else
						btn1.setImageResource(R.drawable.w_1);
					
					if (sensorStatus[1] == true)
						btn2.setImageResource(R.drawable.r_2);
					else
						btn2.setImageResource(R.drawable.w_2);
					
					if (sensorStatus[2] == true)
						btn3.setImageResource(R.drawable.r_3);
					else
						btn3.setImageResource(R.drawable.w_3);
					
					if (sensorStatus[3] == true)
						btn4.setImageResource(R.drawable.r_4);
					else
						btn4.setImageResource(R.drawable.w_4);
					
					if (sensorStatus[4] == true)
						btn5.setImageResource(R.drawable.r_5);
					else
						btn5.setImageResource(R.drawable.w_5);
					
					if (sensorStatus[5] == true)
						btn6.setImageResource(R.drawable.r_6);
					else
						btn6.setImageResource(R.drawable.w_6);
					
					if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
						if (sensorStatus[6] == true)
							btn7.setImageResource(R.drawable.r_7);
						else
							btn7.setImageResource(R.drawable.w_7); 
						 
						if (sensorStatus[7] == true)
							btn8.setImageResource(R.drawable.r_8);
						else
							btn8.setImageResource(R.drawable.w_8);
						
						if (sensorStatus[8] == true)
							btn9.setImageResource(R.drawable.r_9);
						else
							btn9.setImageResource(R.drawable.w_9);
						
						float t1 = 0, t2 = 0;
						if (temp != null) {
							// Readings arrive in tenths, and values of 0 or below show as 0; for
							// example, 235 shows as 23.5.
							t1 = (temp[0] > 0 ) ? temp[0]/(float)10 : 0; 
							t2 = (temp[1] > 0 ) ? temp[1]/(float)10 : 0;
							specialView1.setText(String.valueOf(t1) + "\u2103" );
							specialView2.setText(String.valueOf(t2) + "%" );
							specialView3.setText(String.valueOf(temp[2]));
							specialView4.setText(String.valueOf(temp[3]));
							
                            // Only the first report after onResume fills the edit fields, so later
                            // reports do not overwrite what the user types.
                            if (bResume) {
                                bResume = false;
                                specialedit1.setText(String.valueOf(t1));
							    specialedit2.setText(String.valueOf(t2));
                            }
						}
					}
				}
		}));
	  }
	}
	
	@Override
	public void onServiceStop(JWebEyeParm parm) {

	}
	
	@Override
	public void onFrameStart() {
	}
	
	/**
	 * Returning true for the down event lets the gesture detector, and so onTouchEvent, receive
	 * the rest of the gesture.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	    
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		    float distanceY) {
	    return true;
	}

	public void onShowPress(MotionEvent e) {
	    
	}

	public boolean onSingleTapUp(MotionEvent e) {
	    return true;
	}

	/**
	 * The holder callbacks are unused; drawing locks the holder for each frame in setBitmap and
	 * setText.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
	                int arg3) {
	    
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	    
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	    
	}

	/**
	 * Connects a TextureView to the decoder. It keeps the SurfaceTexture so a recreated view can
	 * reuse it, and calls the callback only for the first available texture until that texture is
	 * cleared.
	 */
	private static class VideoManager implements TextureView.SurfaceTextureListener{
		private final String LTAG;

		public interface SurfaceTextureCallback{
			public void onSurfaceAvailable(Surface surface, int channel);
		}

		private SurfaceTexture mSavedSurfaceTexture;
		private TextureView mTextureView;
		private int mChannel;

		private SurfaceTextureCallback mCallback;

		public VideoManager(TextureView textureView, int channel, SurfaceTextureCallback callback){
			LTAG = "WebEye_ActMonitor"+channel;
			Log.d(LTAG, "VideoViewManager: view=" + textureView);
			mChannel = channel;
			mCallback = callback;
			recreateView(textureView);
		}
		public void setChannel(int channel){
			mChannel = channel;
		}

		public void recreateView(TextureView textureView) {
			Log.d(LTAG, "recreateView: " + textureView);
			mTextureView = textureView;
			mTextureView.setSurfaceTextureListener(this);

			// Reattaching the kept texture lets the new view continue without a new surface
			// callback.
			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop(){
			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + surface);
			// A second availability report while a texture is kept is ignored, so the connection
			// is not started twice.
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = surface;
				mCallback.onSurfaceAvailable(new Surface(surface), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + surface);
		}

		/**
		 * Forgets the texture and returns true, which lets the TextureView release it.
		 */
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.d(LTAG, "onSurfaceTextureDestroyed st=" + surface);
			mSavedSurfaceTexture = null;
			return mSavedSurfaceTexture == null;
		}
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface){}
	}

	/**
	 * Touch helper for the single video layout. It records whether a press starts on the
	 * TextureView; on release it reports either a horizontal swipe of more than 100 px or a tap on
	 * that same view. The swipe and select handlers only log.
	 */
	private class LayoutTouchListener implements View.OnTouchListener
	{
	    private float downX, downY, upX, upY;
	    static final int MIN_DISTANCE = 100;
	    static final String logTag = "ActivitySwipeDetector";
	    private ActMonitor activity;

	    private int touchDownIndex = -1;

	    TextureView texture1 = null;

	    public LayoutTouchListener(ActMonitor activity)
	    {
	        this.activity = activity;
	        texture1 = (TextureView)findViewById(R.id.single_video);
	    }

	    public void onRightToLeftSwipe()
	    {
	        Log.i(logTag, "RightToLeftSwipe!");
	    }

	    public void onLeftToRightSwipe()
	    {
	        Log.i(logTag, "LeftToRightSwipe!");
	    }

	    public void onTopToBottomSwipe()
	    {
	        Log.i(logTag, "onTopToBottomSwipe!");
	    }

	    public void onBottomToTopSwipe()
	    {
	        Log.i(logTag, "onBottomToTopSwipe!");
	    }
	    
	    public void onViewSelected(int view_index)
	    {
	        Log.i(logTag, "[LayoutTouchListener]onViewSelected = " + view_index);

	    }
	    
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        switch (event.getAction())
	        {
		        case MotionEvent.ACTION_DOWN:
		        {
		            downX = event.getX();
		            downY = event.getY();
		            
		            Rect _rect_1 = new Rect();
		            int[] _loc_1 = new int[2];
		            texture1.getLocationOnScreen(_loc_1);
		            _rect_1.left = _loc_1[0];
		            // Screen coordinates are shifted by the status bar and the layout's top, so
		            // they can be compared with the event's view coordinates.
		            _rect_1.top = _loc_1[1] - statusBarHeight - videoLayout1.getTop();
		            _rect_1.right = _rect_1.left + texture1.getWidth();
		            _rect_1.bottom = _rect_1.top + texture1.getHeight();
		            if (_rect_1.contains((int)downX, (int)downY))
		            {
		            	touchDownIndex = 0;
		            }
		            else
		            {
		            	touchDownIndex = -1;
		            }
		            
		            Log.i(logTag, "[LayoutTouchListener]1_touchDownIndex = " + touchDownIndex);
		            
		            return true;
		            
		        }
		        case MotionEvent.ACTION_UP:
		        {
					upX = event.getX();
					upY = event.getY();

		            float deltaX = downX - upX;
		            float deltaY = downY - upY;

		            // swipe horizontal?
		            if(Math.abs(deltaX) > MIN_DISTANCE)
		            {
		                // left or right
		                if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
		                if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
		            }

		            else
		            {
		            	
			            Rect rect_1 = new Rect();
			    		int[] loc_1 = new int[2];
			    		texture1.getLocationOnScreen(loc_1);
			    		rect_1.left = loc_1[0];
			    		rect_1.top = loc_1[1] - statusBarHeight - videoLayout1.getTop();
			    		rect_1.right = rect_1.left + texture1.getWidth();
			    		rect_1.bottom = rect_1.top + texture1.getHeight();
			    		if (rect_1.contains((int) upX, (int) upY))
			    		{
			    			if (touchDownIndex == 0)
			    			{
				    			this.onViewSelected(0); 
				    			return true;
			    			}
			    		}
		            }
		        }
	        }
	        return false;
    	}
	}

	/**
	 * Carries the PTZ start message posted by loginOK to handlePTZStartMessage on the main thread.
	 */
	private static class PTZStartHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		PTZStartHandler(ActMonitor activityInstance)
		{
			mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null)
			{
		        activity.handlePTZStartMessage(msg);
			}
		}
	}
    
	/**
	 * Delivers stream transitions from setStreamTransition to streamChange on the main thread.
	 */
	private static class StreamHandler extends Handler
	{
        private final WeakReference<ActMonitor> mActivity;

        StreamHandler(ActMonitor activityInstance)
        {
            mActivity = new WeakReference<ActMonitor>(activityInstance);
        }

        public void handleMessage(Message msg)
        {
			ActMonitor activity = mActivity.get();
			if (activity != null) {
		        activity.handleStreamMessage(msg);
			}
        }
    }

	/**
	 * The main message handler; handleMessage does the work.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		MyHandler(ActMonitor activityInstance) {
            mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Sends one relay command off the main thread, using the shared relayNumber and relayAction.
	 * If the device rejects it, the matching switch is flipped back on the main thread.
	 */
	class RelayThread extends Thread
	{
		public RelayThread()
		{

		}

		public void run()
		{
			super.run();
			if (configControl != null)
			{
				Log.e("WebEye_ActMonitor", "setEventRelayOutput [" + relayNumber + "," + relayAction + "]");

				if (configControl.setEventRelayOutput(relayNumber, relayAction) == false)
				{
					// revert the switch state when the relay command failed
					runOnUiThread(new Thread(new Runnable(){
						public void run() {
							for (int _i=0; _i<switchArray.size(); _i++)
							{
								Switch sw = switchArray.get(_i);
								if (sw != null)
								{
									if (sw.getId() == relayNumber)
									{
										// Stops the switch listener from treating the revert as a
										// new user change.
										skipSwitchEvent = true;
										if (relayAction == 0) sw.setChecked(true);
										else sw.setChecked(false);
									}
								}
							}
						}}));
				}
			}
		}
	}

	/**
	 * Logs into the event configuration service once per activity and reads the relay count and
	 * current relay states. Failures are logged or ignored, so the screen keeps working without
	 * relays.
	 */
	class ConfigThread extends Thread
	{
		public ConfigThread()
		{
			this.setPriority(7);
		}

		/**
		 * Length of a zero-terminated byte string within maxLen: {'A','B',0} gives 2. With no zero
		 * byte in range it returns 0.
		 */
		private int getStringLength(byte str[], int maxLen)
		{
			int len = 0;

			for (int _i=0; _i<maxLen; _i++)
			{
				if (str[_i] == 0x00)
				{
					len = _i;
					break;
				}
			}

			return len;
		}

		/**
		 * Category 4 events carry relay states. A high byte of 0x14 sets the relay whose 1-based
		 * number is the low byte, so code 0x1403 sets bit 2, for relay 3.
		 */
		private void getRelayStatus()
		{
			try
			{
				JWespWebEyeConfigControl.StatusInfo statusInfo = configControl.getEventCurrentStatus();

				if (statusInfo != null)
				{
					for (int _i=0; _i<statusInfo.eventCount; _i++)
					{
						JWespWebEyeConfigControl.EventInfo eventInfo = statusInfo.eventInfo.get(_i);
						if (eventInfo.category == 4)
						{
							int _index = (int)(eventInfo.code & 0x00FF);
							// 0x1400: relay on, 0x1500: relay off
							if ((eventInfo.code & 0xFF00) == 0x1400)
							{
								relayFlag |= (1 << (_index - 1));
								Log.v("WebEye_ActMonitor", "configControl RELAY ON[" + (eventInfo.code & 0x00FF) + "]");
							}
							else if ((eventInfo.code & 0xFF00) == 0x1500)
							{
								relayFlag |= (0 << (_index - 1));
								Log.v("WebEye_ActMonitor", "configControl RELAY OFF[" + (eventInfo.code & 0x00FF) + "]");
							}
						}
					}
				}
				else
				{
					Log.e("WebEye_ActMonitor", "configControl getEventCurrentStatus fail!!!");
				}
			}
			catch (NullPointerException ex)
			{
				ex.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		public void run()
		{
			super.run();

			try
			{
				JWespWebEyeConfigControl.EventSystemInfo eventSysInfo = null;

				// Runs only while no configuration connection exists; onDestroy closes and clears
				// it.
				if (configControl == null)
				{
					configControl = new JWespWebEyeConfigControl(parms[0].username, parms[0].password, parms[0].address, parms[0].port, parms[0].bSSL);
					if (configControl.loginevent(parms[0].win_dvr, parms[0].serial))
					{
						eventSysInfo = configControl.getEventSystemInfo();
						if (eventSysInfo != null)
						{
							relayCount = eventSysInfo.relayCount;

							getRelayStatus();

							Log.v("WebEye_ActMonitor", "configControl eventsysinfo["+relayCount+","+relayFlag+"]");
						}
						else
						{
							Log.e("WebEye_ActMonitor", "configControl getEventSystemInfo fail RETRY!!!");

							// A failed system-info request is retried once, after 500 ms.
							Utility.try2SleepMilliSec(500L);

							if (configControl != null) eventSysInfo = configControl.getEventSystemInfo();
							if (eventSysInfo != null)
							{
								relayCount = eventSysInfo.relayCount;
								getRelayStatus();
								Log.v("WebEye_ActMonitor", "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
							}
							else
							{
								Log.e("WebEye_ActMonitor", "configControl getEventSystemInfo fail again!!");
							}
						}
					}
					else
					{
						Log.e("WebEye_ActMonitor", "configControl login fail!!");
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
}
