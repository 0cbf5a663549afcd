/*
 * Plays back recorded video of one camera channel from a recorder reached through the P2PConnector
 * singleton. onCreate copies connection details and stream settings from the launching Intent into
 * parm and builds the single-channel layout. onResume connects; loginOK then picks a stream and
 * starts the playback service. Decoded frames arrive through the displayImage callbacks on another
 * thread, are copied into the shared image bitmap under lock, and a message to handler draws them
 * with a timestamp overlay. The bottom buttons, seek bar, range menu and calendar and time dialogs
 * set mPlayMode, playTime and mplayTime on the connector before each request, and touch handling
 * adds pinch zoom and swipe channel changes.
 */
package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The handlers are anonymous inner classes that hold the activity, which is what the lint
 * suppression covers. The activity is also the playback callback target (parm.webeyeService), the
 * calendar dismiss listener, the gesture listener and the surface callback.
 */
@SuppressLint("HandlerLeak")
public class ActPlaybackP2P extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback {

	private static final String TAG = "WebEye_ActPlayback P2P";
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	private static final String TEXT_NO_VIDEO = "No Video";
	/**
	 * These codes travel in Message.arg1, not in what, when sent to handler. MSG_STREAMCHANGED
	 * also carries a resolution code in arg2, and a message left with arg1 0 falls into handler's
	 * default case and is ignored.
	 */
	public static final int MSG_DRAW =1;
	public static final int MSG_DISCONNECT =2;
	public static final int MSG_NO_VIDEO =3;
	public static final int MSG_STREAMINFO =5;
	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_STREAMCHANGED = 7;
	public static final int MSG_EOF_BEGIN = 8;
	public static final int MSG_EOF_END = 9;
	public static final int MSG_SEEK = 10;
	
	/**
	 * A layout code's tens digit picks the content view (3 single, 4 multi) and its ones digit
	 * picks a sub-state. setLayout only inflates when the tens digit changes, so going from
	 * SINGLE_LAYOUT_NORMAL (30) to SINGLE_LAYOUT_SELECT_STREAM (31) only toggles visibility. The
	 * PLAY (34) and PAUSE (35) values are stored in play_mode and are never passed to setLayout.
	 */
	private static final int MULTI_LAYOUT =4;
	private static final int SINGLE_LAYOUT =3;
	private static final int MULTI_LAYOUT_NORMAL =MULTI_LAYOUT*10;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ =SINGLE_LAYOUT*10+2;
	private static final int SINGLE_LAYOUT_MAXIMUM =SINGLE_LAYOUT*10+3;
	private static final int SINGLE_LAYOUT_SELECT_STREAM =SINGLE_LAYOUT*10+1;
	private static final int SINGLE_LAYOUT_NORMAL =SINGLE_LAYOUT*10;
	private static final int STREAM_INFO_MAX=3;
	private static final int SINGLE_LAYOUT_NORMAL_PLAY=SINGLE_LAYOUT*10+4;
	private static final int SINGLE_LAYOUT_NORMAL_PAUSE=SINGLE_LAYOUT*10+5;
	private Button btnRange;
	
	
	private static final int MODE_NORMAL=3;
	private static final int MODE_PTZ=4;
	private static final int PROGRESS_TIMEOUT=10000;
	
	private QuickAction menuRange;
	private Button btndivision;
	private Button btnstream;
	private ImageButton btnRotation;
	private LinearLayout singleTitleBar = null;
	/**
	 * The sound pool is static, so all instances share it, and it allows one stream. It plays the
	 * shutter sound after a snapshot. sound_id stays -1 until the background load in onCreate
	 * finishes.
	 */
	private static SoundPool pool = new SoundPool( 1, AudioManager.STREAM_MUSIC, 0 );
	SurfaceHolder holder1;
	SurfaceView imageView1;
	/**
	 * l2oading is decoded once in onCreate. scaled_l2oading is that image resized to the source
	 * frame size by setRect or RefreshRect and drawn while no frame is available; onPause recycles
	 * it.
	 */
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	Canvas drawCanvas;
	private ProgressDialog mProgressDialog;
	ImageSize myImageSize;
	Dialog tempDialog;
	/**
	 * Any message dismisses the loading dialog, but only once readyToGo is true. The handler never
	 * reschedules itself, so a message that arrives early is dropped, and the dismissal then
	 * relies on the message loginOK sends after it sets readyToGo.
	 */
	private Handler waitingHandler = new Handler() {
		public void handleMessage(Message msg){
			if(mProgressDialog != null && mProgressDialog.isShowing() && readyToGo){
				mProgressDialog.dismiss();
			}

		};
	};

	/**
	 * loginOK sets this to true and onPause resets it, so each resume waits for a fresh login
	 * before the loading dialog can close.
	 */
	private boolean readyToGo = false;
	private Bitmap zoomed_image;

	/**
	 * src1 is the area of the frame in source pixels and dst1 is the letterboxed area on the
	 * SurfaceView it is drawn into. Both stay null until setRect runs after the view has a
	 * non-zero width, and the draw methods call setRect again while they are null.
	 */
	Rect src1 = null;
	Rect dst1 = null;
    private JWebEyeParm parm = null;
    /**
     * Holds the latest decoded frame, owned by this activity. The displayImage callbacks replace
     * it under lock, while the UI thread draws it inside synchronized(image).
     */
    private Bitmap image = null;
	/**
	 * Serialises the displayImage overloads, which the connector calls from its own thread.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Makes the default stream choice in loginOK happen only on the first login, so a reconnect
	 * keeps whatever stream the user picked since.
	 */
	private boolean applyStreamSelect=false;
    /**
     * cnt_channel is forced to 1 in onCreate, so the single-channel branches always run.
     * ori_cnt_channel is the recorder's channel count from the Intent, used to wrap channel
     * numbers in dZoom_onFling. division is 1 for the single view.
     */
    private int cnt_channel = 0;
    private int ori_cnt_channel=0;
    private int division = 4;
    private ActPlaybackP2P mypoint=this;
    /**
     * True while the activity is in the foreground. onPause clears it first, so a late disconnect
     * or network-error message does not restart the playback service.
     */
    private boolean bReconnect = true;
    private GestureDetector geustureScanner = null;

    private DisplayMetrics displayMetrics=new DisplayMetrics();
    private Dialog mDialog = null;
    private int sound_id = -1;

    private String StreamStr = "loading..";
    private StreamInfo streams1[] = null;
    private int stream_num = -1;

    /**
     * dZoom_useable becomes true in dZoomInit once src1 exists. is_zoomed is true while the
     * visible crop is smaller than the whole frame, and it selects the cropped drawing path in
     * setBitmap.
     */
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private boolean is_sub_view = false;

    /**
     * DZOOM_MAX 4 lets the crop shrink to a quarter of the frame's width and height.
     * DZOOM_MIN_POINT is the smallest two-finger distance in pixels that still changes the zoom.
     * The other three values are the states of dZoom_mode.
     */
    private static final int DZOOM_MAX = 4;
    private static final int DZOOM_MIN_POINT = 50;
    private static final int DZOOM_NONE = 10;
    private static final int DZOOM_MOVE = 11;
    private static final int DZOOM_IN_OUT = 12;
    
    /**
     * DZOOM_NONE lets handler draw incoming frames. During a drag or pinch, onTouchEvent redraws
     * the frame itself and handler skips MSG_DRAW.
     */
    private int dZoom_mode = DZOOM_NONE;
    
    private static final int FLING_NONE = 20;
    private static final int FLING_LEFT = 21;
    private static final int FLING_RIGHT = 22;
    
    private int dZoom_fling = FLING_NONE;
    /**
     * img_x, img_y, img_width and img_height give the crop in source-frame pixels. display_width
     * and display_height are the screen size taken in dZoomInit. distance is the last two-finger
     * spacing, and x_pos, y_pos are the last touch point or the pinch centre.
     */
    private double img_width;
    private double img_height;
    private double img_x;
    private double img_y;
    private double display_width;
    private double display_height;
    private double distance;
    private double x_pos;
    private double y_pos;

    /**
     * SWIPE_MIN_DISTANCE and SWIPE_MAX_OFF_PATH are in pixels, and SWIPE_THRESHOLD_VELOCITY is in
     * pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250; 
    private static final int PTZ_range =  10;
	/**
	 * In channel_enable, bit n-1 set means channel n is enabled (see ChannelEnable).
	 * channel_picker is the launch mode: 100 uses built-in stream settings, 2 disables returning
	 * to live, 3 reports a result on exit, and 1 behaves like Back.
	 */
	private int channel_enable =0,channel_picker=0;
	public boolean hasSecondStream = false;
	/**
	 * currentStream 0 selects parm.playbackstream1 and 1 selects parm.playbackstream2. Both the
	 * stream buttons and streamChange rely on this mapping.
	 */
	public int currentStream =  0;

	private Button[] encTypeBtn = new Button[3];
	private TextView textStart;
	private TextView textEnd;

	/**
	 * Time of the frame on screen, in epoch milliseconds. It drives the seek bar, the overlay
	 * text, the resume position and the calendar's starting date.
	 */
	private long img_time = 0;
	private long timezone=0;
	private boolean isDstnow=false;
    /**
     * playback_time holds the date picked in the dialogs at midnight, and the time picker then
     * adds hours and minutes to it. playback_time_temp holds that date with the previous hour and
     * minute, used only as the picker's initial value.
     */
    public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp =Calendar.getInstance();
	private long startMSec;
	/**
	 * Starting at -1 makes the first setLayout inflate the view, because -1/10 is 0 and never
	 * equals a layout group.
	 */
	private int layout_mode=-1;
	
	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleBottomBar = null;
	private LinearLayout stream_cancel_layout = null;
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	SeekBar mySeekbar = null;
	TextView currentTimeTextView = null;
	/**
	 * Set in onProgressChanged to the wall-clock time under the seek thumb. onStopTrackingTouch
	 * reads them to build the seek target.
	 */
	int targetHour;
	int targetMinute;
	int targetSecond;

    public String [] strRes = null;
    public String [] strEnc = null;
    
    public String str_message;
    
    boolean isAudioOn = false;
	/**
	 * Index into the speed table {-64..64}. Index 7 is 1x forward and index 6 is 1x backward.
	 */
	int playspeed = 0;
	
	boolean isCalenderOn = false;
	/**
	 * Paths of snapshots handed to an email client. They stay on disk until onDestroy deletes
	 * them.
	 */
	private ArrayList<String> email_file =new ArrayList<String>();
    /**
     * True only after a real frame has been drawn. The placeholder and setText clear it, and it
     * gates the zoom branch of onTouchEvent.
     */
    private boolean single_load = false;
    /**
     * Makes sure only the first connection failure shows a toast before the activity finishes.
     */
    private boolean finish_toast = false;

    Display display=null;

    /**
     * Start position in seconds from the Intent, -1 when absent. playTime_msec is read but the
     * start request uses 0 milliseconds.
     */
    private int playTime = 0;
    private short playTime_msec = 0;
    private long playTime_replay = -1;
	
    private String str_speed = "1";
	int play_mode = SINGLE_LAYOUT_NORMAL_PLAY;

	/**
	 * seek_range is the span of the seek bar in seconds. seek_start_time is the epoch millisecond
	 * of its left end, and 0 means the bar covers a whole day starting at midnight. prevTimeValue
	 * is the last bar value setBitmap computed.
	 */
	private long seek_range = 0;
	private long seek_start_time = 0;
	private int prevTimeValue = 0;
	/**
	 * One-shot guard for the date and time dialogs. It is set to 0 before a dialog is shown and to
	 * 1 once a choice is handled or the dialog is cancelled, so a duplicate set callback does
	 * nothing.
	 */
	int nCheck = 0;
	boolean configurationChanged = false;
	/**
	 * Lets setBitmap recompute the rectangles for a portrait frame only once. streamChange clears
	 * it so a new stream is measured again.
	 */
	boolean bRefresh = false;
	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;
	private QuickAction.OnActionItemClickListener mItemClickListener;
	/**
	 * Action ids 1 to 7 from initializeRangeMenu map directly to the range codes of
	 * changeSeekRange.
	 */
	private QuickAction.OnActionItemClickListener menuRange_Clicked =
			new QuickAction.OnActionItemClickListener() {

		public void onItemClick(QuickAction source, int pos, int actionId) {
			Log.i(TAG,"menuRange Item " + actionId + " was clicked");
			changeSeekRange(actionId, true);

		}
	};

	/**
	 * Runs on the UI thread and turns the codes posted by the connector callbacks into drawing and
	 * reconnect actions.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_DRAW:
				if (dZoom_mode == DZOOM_NONE) {
					Bitmap frame = image;
					if (frame != null) {
						// displayImage recycles and replaces image inside a block on the same
						// object, so holding its monitor keeps the bitmap from being recycled in
						// mid-draw.
						synchronized (frame) {
							setBitmap(frame, holder1, drawCanvas, parm);
							single_load = true;
						}
					} else {
						drawL2oading(holder1, drawCanvas, parm);
					}
				}
				break;
			// Restarts playback in mode 0 and shows the placeholder until frames come back. This
			// does nothing once onPause has cleared bReconnect.
			case MSG_DISCONNECT:
				if (bReconnect) {
					P2PConnector.getInstance().startPlaybackService(parm, false, 0);
					drawL2oading(holder1, drawCanvas, parm);
				}
				break;
			case MSG_NO_VIDEO:
				setText(TEXT_NO_VIDEO, holder1, drawCanvas, parm);
				break;
			// startService closes the decoder again and finishes the activity if the service
			// cannot be restarted.
			case MSG_IS_NET_ERROR:
				if (bReconnect) {
					Log.e(TAG, "MSG_IS_NET_ERROR -------");
					P2PConnector.getInstance().closeImageDecoder();
					startService(parm);
				}
				break;
			case MSG_STREAMCHANGED:
				streamChanged(msg.arg2);
				break;
			// All three show str_message, the frame time formatted by displayImage(int, long,
			// int).
			case MSG_EOF_BEGIN:
			case MSG_EOF_END:
			case MSG_SEEK:
				setText(str_message, holder1, drawCanvas, parm);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * setStreamTransition is called off the UI thread, so it posts here to update the stream
	 * button text on the UI thread.
	 */
	private Handler streamHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};

	/**
	 * Builds the seek-range popup once, on the first call. The action ids 1 to 7 are the range
	 * codes changeSeekRange understands.
	 */
	private void initializeRangeMenu()
	{
		if(menuRange == null){
			menuRange = new QuickAction(this, 1);
		}

		ActionItem range_5m = new ActionItem(1, "5m", null);
		menuRange.addActionItem(range_5m);

		ActionItem range_10m = new ActionItem(2, "10m", null);
		menuRange.addActionItem(range_10m);

		ActionItem range_30m = new ActionItem(3, "30m", null);
		menuRange.addActionItem(range_30m);

		ActionItem range_1h = new ActionItem(4, "1h", null);
		menuRange.addActionItem(range_1h);

		ActionItem range_6h = new ActionItem(5, "6h", null);
		menuRange.addActionItem(range_6h);

		ActionItem range_12h = new ActionItem(6, "12h", null);
		menuRange.addActionItem(range_12h);

		ActionItem range_24h = new ActionItem(7, "24h", null);
		menuRange.addActionItem(range_24h);

		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	public void setOnActionItemClickListener (QuickAction.OnActionItemClickListener listener)
	{
		mItemClickListener = listener;
	}

	/**
	 * Maps a range code to a span in seconds and centres the window on the current frame. For code
	 * 4 (1h), if img_time is 12:00:00 the window starts at 11:30:00 and the thumb sits at 1800.
	 * Code 7 (24h) sets the start to 0, which switches to whole-day mode; unknown codes give a
	 * range of 0.
	 */
	private void changeSeekRange(int range, boolean perform_ui)
	{
		String text = "";
		switch(range){
			case 1: seek_range = 60 * 5;
				text = "5m";
				break;
			case 2: seek_range = 60 * 10;
				text = "10m";
				break;
			case 3: seek_range = 60 * 30;
				text = "30m";
				break;
			case 4: seek_range = 60 * 60;
				text = "1h";
				break;
			case 5: seek_range = 60 * 60 * 6;
				text = "6h";
				break;
			case 6: seek_range = 60 * 60 * 12;
				text = "12h";
				break;
			case 7: seek_range = 60 * 60 * 24;
				text = "24h";
				break;
			default: seek_range = 0;
				break;
		}

		// Every code below 7, including the default, centres the window on img_time. Only 24h uses
		// the midnight-based mode.
		if(range < 7)
			seek_start_time = img_time - (seek_range * 1000 / 2);
		else
			seek_start_time = 0;


		// onCreate passes false because the seek bar, range button and labels have not been
		// inflated at that point.
		if(perform_ui) {
			mySeekbar.setMax((int)seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(text);
			setSeekRangeText();
		}
	}

	/**
	 * Moves the window forward by one full span; it is called from displayImage on the decoder
	 * thread. runOnUiThread only calls run() on the Thread object, so no separate thread starts
	 * and the label update runs on the UI thread.
	 */
	private void changeNextTimeRange()
	{
		seek_start_time +=  ( seek_range * 1000);
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	private void changePrevTimeRange()
	{
		seek_start_time -=  ( seek_range * 1000);
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	/**
	 * In whole-day mode the labels are fixed to midnight and 23:59:59. Otherwise they show the
	 * local time at both ends of the window.
	 */
	private void setSeekRangeText()
	{
		if(seek_start_time == 0) {
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
		}
		else {
			java.util.Date start = new Date(seek_start_time);
			java.util.Date end = new Date(seek_start_time + (seek_range * 1000));
			Calendar c_start = Calendar.getInstance();
			Calendar c_end = Calendar.getInstance();

			c_start.setTime(start);
			c_end.setTime(end);

			textStart.setText(String.format("%02d:%02d:%02d",
					c_start.get(Calendar.HOUR_OF_DAY),
					c_start.get(Calendar.MINUTE),
					c_start.get(Calendar.SECOND)));

			textEnd.setText(String.format("%02d:%02d:%02d",
					c_end.get(Calendar.HOUR_OF_DAY),
					c_end.get(Calendar.MINUTE),
					c_end.get(Calendar.SECOND)));


		}

	}

	/**
	 * When system auto-rotation is on, the request is refused with a toast. Otherwise it flips
	 * between portrait and landscape.
	 */
	private void requestOrientationChange()
	{
		if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			return;
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}




	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to come before setContentView, which only happens later, inside
        // setLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Empty strings fill the slots for codes that have no label, so each array index equals
        // the resolution or encoding code it names.
        strRes =  new String[] {getString(R.string.TINY),getString(R.string.QCIF),getString(R.string.CIF),
        		getString(R.string.HALF),getString(R.string.D1),"","","","",getString(R.string._720P),"",getString(R.string._1080P)};
    	strEnc = new String[] {"","",getString(R.string.JPG),getString(R.string.MPEG),getString(R.string.MPEG),"","",""};
    	email_file.clear();
    	l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
    	
    	// The activity is the gesture listener. The detector only receives the touches that
    	// onTouchEvent does not handle in its zoom branch.
    	geustureScanner = new GestureDetector(this);

        parm = new JWebEyeParm();
        parm.webeyeService = this;
        applyStreamSelect=false;

		Intent intent = getIntent();
		// cnt_channel and add_port arrive as strings and are parsed, so a missing or non-numeric
		// extra throws NumberFormatException during creation.
		ori_cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		parm.alias=intent.getStringExtra("add_alias");
		parm.username=intent.getStringExtra("add_id");
		parm.password=intent.getStringExtra("add_pw");
		parm.port=Integer.parseInt(intent.getStringExtra("add_port"));
		parm.address=intent.getStringExtra("add_ip");
		parm.win_dvr=intent.getIntExtra("win_dvr", 0);
		parm.serial=intent.getStringExtra("add_serial");
		parm.magicNum=intent.getShortArrayExtra("add_magic");
		channel_enable=intent.getIntExtra("channel_enable", 0);
		channel_picker = intent.getIntExtra("channel_picker", 1);
		if(channel_picker==2)
			play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
		// Mode 100 gets no stream parcels, so both streams use the same fixed settings.
		if(channel_picker != 100){
			parm.playbackstream1 = (StreamInfo)intent.getExtras().getParcelable("playbackStream1");
			parm.playbackstream2 = (StreamInfo)intent.getExtras().getParcelable("playbackStream2");
		}
		else{
			parm.playbackstream1 = new StreamInfo((byte)1, (byte)6, 30, (byte)5, (byte)7, (byte)30, 0, (byte)5, (byte)07, (byte)0, (byte)1, (byte)0, (byte)0, (byte)0, "temp");
			parm.playbackstream2 = new StreamInfo((byte)1, (byte)6, 30, (byte)5, (byte)7, (byte)30, 0, (byte)5, (byte)07, (byte)0, (byte)1, (byte)0, (byte)0, (byte)0, "temp");
		}
		// When playTime is -1 and no frame time exists yet, loginOK computes its start position
		// from this value.
		playTime=intent.getIntExtra("playTime",-1);
		playTime_msec=intent.getShortExtra("playTime_msec",(short) 0);
		// monNum and cnt_channel are fixed at 1, so every later branch that tests cnt_channel
		// takes the single-channel path.
		parm.frameRate = 2;
		parm.channelNum = intent.getIntExtra("channelNum",1);
		parm.monNum = 1;
		cnt_channel = 1;
		
		// Starts in 24h mode without touching the UI, because parm must be filled and the layout
		// inflated before the seek bar exists.
		initializeRangeMenu();
		changeSeekRange(7, false);
		
		// Always true here because cnt_channel was just set to 1. setLayout needs parm to be
		// ready, since it calls setRect and displayImage with it.
		if (cnt_channel==1) {
			division =1;
    		setLayout(SINGLE_LAYOUT_NORMAL);
		
			bReconnect = true;
			src1 = null;
			dst1 = null;
			TextView t = (TextView)findViewById(R.id.text_montitle);
			t.setText(getString(R.string.Channel_)+parm.channelNum);
		}
		
        
		
        display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        
        // Loads the shutter sound off the UI thread. A snapshot taken before loading finishes
        // plays sound_id -1.
        if( sound_id == -1 )
		{
			Thread th = new Thread( new Runnable() {
				@Override
				public void run() {
					sound_id = pool.load( ActPlaybackP2P.this, R.raw.sound_camera, 1 );
				}
			});
			th.start();
		}
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	/**
	 * Shows a loading dialog, then starts the connection. The result comes back through loginOK or
	 * loginFail, and after 2 s a check dismisses the dialog if login has already succeeded.
	 */
	@Override
    protected void onResume() {
		super.onResume();

		Log.e(TAG, "onResume 1");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(ActPlaybackP2P.this, "", "loading ... ", true);
				mProgressDialog.setCancelable(true);

				waitingHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							if(mProgressDialog != null
									&& mProgressDialog.isShowing()){
								if(readyToGo) {
									mProgressDialog.dismiss();
								} else {
									waitingHandler.sendEmptyMessageDelayed(0, 1000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2000L);

			}
		});
		is_sub_view = false;
		bReconnect = true;
		// Connects asynchronously. Frames and login results arrive later through this activity's
		// PlaybackInterface methods.
		P2PConnector.getInstance().ConnectPlayback(parm, true);
		// progressing is static, so an overlay still marked as showing from another instance
		// prevents showing a second one.
		if(!progressing) {
			ShowProgress(division);
		}
	}

	/**
	 * Tears down in a fixed order: restore the normal layout, clear bReconnect so queued
	 * disconnect messages do nothing, close the decoder and disconnect, then recycle the bitmaps.
	 * The draw methods check for null and recycled bitmaps, so late messages become no-ops.
	 */
	@Override
	protected void onPause() {
		// force_res true always leaves maximised mode, so the bars are visible when the activity
		// comes back.
		MaximumWindow(true);
		bReconnect = false;
		Log.e(TAG, "---- release ntil--1");
		P2PConnector.getInstance().closeImageDecoder();
		P2PConnector.getInstance().DisconnectPlayback(true);
		Log.e(TAG, "---- release ntil--2");
		readyToGo = false;
		progress_show_time = 0;
		HideProgress(-1);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		// Each bitmap field is set to null after recycling, so the checks in displayImage and
		// drawL2oading create or skip rather than draw a recycled bitmap.
		if (image != null) {
			image.recycle();
			image = null;
		}
		if (scaled_l2oading != null){
			scaled_l2oading.recycle();
			scaled_l2oading = null;
		}
		if (zoomed_image != null){
			zoomed_image.recycle();
			zoomed_image = null;
		}

		super.onPause();
	}

    

    @Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * Snapshots sent by email are deleted here, after the email client has had the whole session
     * to read them.
     */
    @Override
	protected void onDestroy() {
    	DeleteEmailFile();
		super.onDestroy();
	}

	/**
	 * Restarts the current stream with the given value as the play mode passed to
	 * startPlaybackService.
	 */
	public void streamReset(int camera) {
		if(currentStream == 0)
			streamChange(parm.playbackstream1, camera);
		else
			streamChange(parm.playbackstream2, camera);
	}

    /**
     * While playing, this steps the speed index down and clamps it so the result is always a
     * backward speed. For example, from index 9 (4x) it goes to 8, then is clamped to 6 (-1x);
     * index 0 (-64x) stays at 0. Entering -1x first clears the decoder queue. While paused, the
     * same button asks for a single backward step.
     */
    public void btnBottom1(View v) {
    	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)	{
    		int[] speed = new int[] {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if((playspeed-1) < 0)	playspeed = 0;
			else	playspeed--;
			// only backward speeds while slowing down
			if(playspeed >= 7)
				playspeed = 6;
			
    		int current_speed = speed[playspeed];
    		str_speed = current_speed+"";
    		// Frames already queued by the decoder are dropped at the point where the direction
    		// reverses to -1x.
    		if(current_speed == -1)
    			P2PConnector.getInstance().clearDecoderQueue();
    		Log.d(TAG,"playmode : "+P2PConnector.getInstance().mPlayMode+" current_speed : "+current_speed);
    		P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, current_speed);
    	}
    	else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
    		// Mode 2 with both time fields at 0 requests one step backward from the server's
    		// current position, after the queued frames are cleared.
    		P2PConnector.getInstance().mPlayMode = 2;
    		P2PConnector.getInstance().preserveQueue(false);
			P2PConnector.getInstance().clearDecoderQueue();
			P2PConnector.getInstance().playTime = 0;
			P2PConnector.getInstance().mplayTime = 0;
			setLayout(SINGLE_LAYOUT_NORMAL);
    		P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
    		Log.e(TAG,"req backward one");
    	}
    }
	  
	/**
	 * Toggles between pause (mode 0) and play (mode 1). Resuming always restarts at 1x, and the
	 * button icons follow play_mode through setLayout.
	 */
	public void btnBottom2(View v) {
		if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)	{
			play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
			P2PConnector.getInstance().mPlayMode = 0;
			P2PConnector.getInstance().playTime = 0;
			setLayout(SINGLE_LAYOUT_NORMAL);
			P2PConnector.getInstance().preserveQueue(false);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
		} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
			play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
			P2PConnector.getInstance().mPlayMode = 1;
			
			// With frames still queued, playTime 0 continues from the server's position. Otherwise
			// playback resumes from the frame on screen: img_time 5,000,250 gives playTime 5000
			// and mplayTime 250.
			if(P2PConnector.getInstance().image_decoder.QueueSize() > 0)
				P2PConnector.getInstance().playTime = 0;	
			else {
				P2PConnector.getInstance().playTime = (int)(img_time / 1000);
				P2PConnector.getInstance().mplayTime = (int)(img_time % 1000);
			}
				
			// Index 7 in the speed table is 1x forward.
			playspeed= 7;
    		int[] speedArray = new int[] {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
    		int current_speed = speedArray[playspeed];
    		str_speed = current_speed+"";
			setLayout(SINGLE_LAYOUT_NORMAL);
			P2PConnector.getInstance().preserveQueue(false);
			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, current_speed);
		}
    }
  
    /**
     * While playing, this steps the speed index up and clamps it so the result is always a forward
     * speed. For example, from 6 (-1x) it goes to 7 (1x), and 13 (64x) stays at 13; reaching 1x
     * clears the queue. While paused it requests one forward step with mode 3.
     */
    public void btnBottom3(View v) {
		if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)	{
			int[] speed = new int[] {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if((playspeed+1) > 13)	playspeed = 13;
			else	playspeed++;
			// only forward speeds while speeding up
			if(playspeed <= 6)
				playspeed = 7;
    		int current_speed = speed[playspeed];
    		str_speed = current_speed+"";
    		if(current_speed == 1)
    			P2PConnector.getInstance().clearDecoderQueue();
    		Log.d(TAG,"playmode : "+P2PConnector.getInstance().mPlayMode+" current_speed : "+current_speed);
    		P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, current_speed);

    	}
    	else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
    		P2PConnector.getInstance().preserveQueue(false);
    		// With frames queued, the queue is cleared and the step starts 100 ms after the shown
    		// frame, so the frame already on screen is not returned again.
    		if(P2PConnector.getInstance().image_decoder.QueueSize() > 0){
    			P2PConnector.getInstance().mPlayMode = 3;
    			P2PConnector.getInstance().clearDecoderQueue();
    			P2PConnector.getInstance().playTime = (int)(img_time / 1000);
    			P2PConnector.getInstance().mplayTime = (int)(img_time % 1000);
    			P2PConnector.getInstance().mplayTime += 100;
        		P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
    		}
    		else{
    			P2PConnector.getInstance().mPlayMode = 3;
    			P2PConnector.getInstance().playTime = 0;
    			P2PConnector.getInstance().mplayTime = 0;
    			P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
    		}
    	}
		setLayout(SINGLE_LAYOUT_NORMAL);
    }
    
	/**
	 * Mode 2 has no live view to return to, so the button only shows a toast.
	 */
	public void btnBottom4(View v) {
		if(channel_picker==2)
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		else
			finish();
		return;
	}
	
	/**
	 * Opens the calendar of recorded days, starting from the shown frame's date. The calendar is
	 * only opened when the connector holds a non-empty playback log.
	 */
	public void btnBottom5(View v) {
		if (img_time >= 0) {
			playback_time.setTimeInMillis(img_time);
			if(P2PConnector.getInstance().monLog.size()==0) {
				Toast.makeText(getApplicationContext(), "PB Log is empty", Toast.LENGTH_LONG).show();
				return;
			}	
			else {
				int padding_h = -1, padding_w = -1;
				// When the real screen is larger than the usable area, for example because of a
				// navigation bar, the calendar gets an explicit size. For a real 1080x1920 screen
				// with 1080x1794 usable, diff_h is 126 and diff_w is 0, giving a width of 1017 and
				// a height of 1668. Otherwise both stay -1.
				if (Build.VERSION.SDK_INT >= 17){
					DisplayMetrics sDisplayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);
					int displayHeight = sDisplayMetrics.heightPixels;
					int displayWidth = sDisplayMetrics.widthPixels;

					getWindowManager().getDefaultDisplay().getRealMetrics(sDisplayMetrics);
					int realHeight = sDisplayMetrics.heightPixels;
					int realWidth = sDisplayMetrics.widthPixels;
					if( realHeight != displayHeight || realWidth != displayWidth)
					{
						int diff_h = realHeight - displayHeight;
						int diff_w = realWidth - displayWidth;

						if(diff_w == 0){
							padding_w = displayWidth - diff_h/2;
							padding_h = displayHeight - diff_h;
						} else {
							padding_w = displayWidth - diff_w/2;
							padding_h = displayHeight - diff_w;
						}
					}
				}
				int cutsom_width = padding_w;
				int cutsom_height = padding_h;
				nCheck = 0;
				// nCheck is reset so the date and time choices made from this calendar are handled
				// exactly once.
				gsCalendarDlg mydlg = new gsCalendarDlg(this, P2PConnector.getInstance().monLog, cutsom_width, cutsom_height);

				mydlg.setOnDismissListener(mypoint);
				mydlg.show();
				// tempDialog and isCalenderOn let onConfigurationChanged close this calendar and
				// reopen it at the new size.
				tempDialog  = mydlg;
				isCalenderOn = true;
			}
		}
		else {
			Toast.makeText(getApplicationContext(), "PlayTime is Not Set", Toast.LENGTH_LONG).show();
			return;
		}
	}
	
    /**
     * When the calendar closes with select 1, the chosen day is carried on to the time picker. Any
     * other select value only closes the calendar.
     */
    @Override
	public void onDismiss(DialogInterface dialog) {
		gsCalendarDlg dlg = (gsCalendarDlg)dialog;
		Date dat = new Date(dlg.getTime());
		int select = dlg.getSelect();
		Calendar cld = dlg.getCalendar();
		if(select == 1){
			if(nCheck != 0){
				return;
			}else
				nCheck=1;
			
			// The deprecated Date constructors take the year minus 1900 and use local time.
			// dateInt keeps the previous hour and minute as the picker's initial value, and
			// dateCurrent is midnight of the chosen day, which onTimeSet adds to.
			Date dateInt = new Date(cld.get(Calendar.YEAR)-1900, cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH),playback_time.get(Calendar.HOUR_OF_DAY),playback_time.get(Calendar.MINUTE));
			Date dateCurrent = new Date(cld.get(Calendar.YEAR)-1900, cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH));
			playback_time_temp.setTime(dateInt);
			playback_time.setTime(dateCurrent);
			showDialog(DIALOG_TIME);
		}
		// Cancelling from inside the dismiss listener does not reach this branch twice, because
		// nCheck is already 1.
		dlg.cancel();
		isCalenderOn = false;
	}
	
    /**
     * Mode 1 behaves like Back, and mode 3 returns result 1 where the Back key returns 0.
     */
    public void btnDivision(View v) {
			switch(channel_picker){
			case 1:
				onBackPressed();
				return;
			case 2:
				finish();
				break;
			case 3:
				setResult(1);
				finish();
				break;
			case 100:
				finish();
				break;
			}
	}
    
   
    /**
     * Modes 1 and 2 use the default Back behaviour. Mode 3 finishes with result 0, and every other
     * mode, including 100, just finishes.
     */
    @Override
    public void onBackPressed() {
		switch(channel_picker){
			case 1:
			case 2:
				super.onBackPressed();
				break;
			case 3:
				setResult(0);
				finish();
				break;
			default:
				finish();
				break;
		}
    }
    
    public void btnStream(View v) {
    	setLayout(SINGLE_LAYOUT_SELECT_STREAM);
    }
    
    public  void btnLog(View v) {
        is_sub_view = true;
        showDialog(DIALOG_LIST);
    }
    
    /*****************************************************************************
     * encoder type
     ****************************************************************************/
    public void btnEncType1(View v) {
    	// The stream is restarted only when the selection actually changes. In both cases the
    	// stream buttons are closed.
    	if(currentStream != 0){
    		currentStream = 0;
    		streamChange(parm.playbackstream1, P2PConnector.getInstance().mPlayMode);
    	}
    	btnStreamCancel(null);
		
    }
    
    public void btnEncType2(View v) {
    	if(currentStream != 1)
    	{
    		currentStream = 1;
    		streamChange(parm.playbackstream2, P2PConnector.getInstance().mPlayMode);
    	}
    	btnStreamCancel(null);

    }
    
    public void btnEncType3(View v) {
    	btnStreamCancel(null);
    }
    
    public void btnStreamCancel(View v) {
    	setLayout(SINGLE_LAYOUT_NORMAL);
    }
    
	/**
	 * Ids passed to showDialog. They are handled by onCreateDialog and, on every showing, by
	 * onPrepareDialog.
	 */
	private static final int DIALOG_DATE= 1;
	private static final int DIALOG_TIME = 2;
	private static final int DIALOG_LIST = 0;
	
    /**
     * Called with the picked date from the DIALOG_DATE picker. It builds the same two dates as
     * onDismiss and then opens the time picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	// Ignores a second call for the same dialog showing.
            	if(nCheck != 0){
            		return;
            	}else
            		nCheck=1;
            	
				Date dateInt = new Date(year-1900,monthOfYear,dayOfMonth,playback_time.get(Calendar.HOUR_OF_DAY),	playback_time.get(Calendar.MINUTE));
				Date dateCurrent = new Date(year-1900,monthOfYear,dayOfMonth);
				playback_time_temp.setTime(dateInt);
				playback_time.setTime(dateCurrent);
				Log.e(TAG, "TIME = "+playback_time.getTimeInMillis());
            	showDialog(DIALOG_TIME);
            	
            }
        };
        
    /**
     * Applies the picked time to midnight of the chosen day and restarts playback from there. For
     * example, midnight plus 14 hours and 30 minutes gives 14:30:00.000. Adding zero seconds and
     * milliseconds changes nothing.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =  new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	if(nCheck != 0){
        		return;
        	}else
        		nCheck=1;
        	playback_time.add(Calendar.HOUR_OF_DAY, hourOfDay);
		    playback_time.add(Calendar.MINUTE, minute);
		    playback_time.add(Calendar.SECOND, 0);
		    playback_time.add(Calendar.MILLISECOND, 0);
			long time = playback_time.getTimeInMillis();
			img_time = time;
		    Log.e(TAG, "onTimeSet = "+playback_time.getTimeInMillis());
			
        	P2PConnector.getInstance().playTime = (int)(time / 1000);
			P2PConnector.getInstance().mplayTime = (int)(time % 1000);
			// The decoder queue is cleared in both states so frames from the old position are not
			// shown. The mode (1 playing, 0 paused) keeps the current play state.
			if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
				P2PConnector.getInstance().mPlayMode = 1;
				P2PConnector.getInstance().clearDecoderQueue();
			}
			else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
    			P2PConnector.getInstance().mPlayMode = 0;
    			P2PConnector.getInstance().clearDecoderQueue();
    			
			}
			// The seek thumb moves straight away, because img_time was already set to the new
			// time.
			P2PConnector.getInstance().startPlaybackService(parm,false,P2PConnector.getInstance().mPlayMode);
			mySeekbar.setProgress(setSeekbarTimeValue());

        }
    };

    /**
     * Runs before every showing of a cached dialog. It resets nCheck, renames the positive button
     * and loads the current values, since onCreateDialog only runs once per id until removeDialog.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	    case DIALOG_DATE:
	    	DatePickerDialog datepick = (DatePickerDialog)dialog;
	    	// The positive button may not exist before the dialog's first showing, hence the null
	    	// check.
	    	if(datepick.getButton(DatePickerDialog.BUTTON1) != null){
	    		datepick.getButton(DatePickerDialog.BUTTON1).setText(getString(R.string.time_picker_save));
	    	}
	    	nCheck=0;
	        datepick.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
	        break;
	    case DIALOG_TIME:
	    	TimePickerDialog timepick = (TimePickerDialog)dialog;
	    	if(timepick.getButton(DatePickerDialog.BUTTON1) != null){
	    		timepick.getButton(TimePickerDialog.BUTTON1).setText(getString(R.string.time_picker_save));
	    	}
	    	nCheck = 0;
	    	timepick.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY),playback_time_temp.get(Calendar.MINUTE));
	    	break;
	    }
	}

    /**
     * Builds the date picker, the time picker and the log-type list. For both pickers, cancelling,
     * the negative button and Back set nCheck to 1, so a late set callback is ignored.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	
    	
        switch (id) {
        case DIALOG_DATE:
        	DatePickerDialog datepick = new DatePickerDialog(this, mDateSetListener, playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
        	datepick.setOnCancelListener(new OnCancelListener() {			
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				// removeDialog discards the cached dialog, so the next showDialog builds a new
    				// one.
    				nCheck=1;
    				 removeDialog(DIALOG_DATE);
    			}
    		});
        	datepick.setButton(DialogInterface.BUTTON2,getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					nCheck=1;
					removeDialog(DIALOG_DATE);
				}
			});
        	datepick.setOnKeyListener(new OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK){
						nCheck=1;
					}
					return false;
				}
			});
            return datepick;
        case DIALOG_TIME:       
        	TimePickerDialog timepick = new TimePickerDialog(this, mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE), false);
        	timepick.setOnCancelListener(new OnCancelListener() {			
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				nCheck=1;
    				 removeDialog(DIALOG_TIME);
    			}
    		});
        	timepick.setButton(DialogInterface.BUTTON2,getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					nCheck=1;
					removeDialog(DIALOG_TIME);
				}
			});
        	timepick.setOnKeyListener(new OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK){
						nCheck=1;
					}
					return false;
				}
			});
            return timepick;
       // The item position indexes R.array.logtype, and its text is passed to ActLogP2P as
       // add_action.
       case DIALOG_LIST:
        	Dialog dialog = new AlertDialog.Builder(mypoint)
            .setItems(R.array.logtype,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
             
            		// Some items are refused for win_dvr 2, and for particular magicNum values;
            		// magicNum is checked for null first.
            		if (parm.win_dvr==2 && which==1){
            			Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
            			return;
            		} else if (parm.win_dvr==2 && which==0){
                    		if (parm.magicNum!=null && parm.magicNum[2]==4157 && parm.magicNum[3]==232){
                    			Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
                    			return;
                    		} else if (parm.magicNum!=null && parm.magicNum[2]==4160 && parm.magicNum[3]==235){
                    			Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
                    			return;
                    		}
            			
            		}
        			
                        final Resources res = getResources();
                        String[] action_names = res.getStringArray(R.array.logtype);
                        
                        // The port is passed as a string because the receiving activity reads
                        // add_port the same way onCreate does here.
                        Intent intent=new Intent (mypoint, ActLogP2P.class);
                        intent.putExtra("add_ip", parm.address);
            			intent.putExtra("add_port", Integer.toString(parm.port));
            			intent.putExtra("add_id", parm.username);
            			intent.putExtra("add_pw", parm.password);
            			intent.putExtra("win_dvr", parm.win_dvr);
            			intent.putExtra("add_serial", parm.serial);
            			intent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
            			intent.putExtra("add_action",action_names[which]);
            			startActivity(intent);
                      
                   }
                })
            .create();
            	return dialog;
        default:
            break;
        }
        return null;
	}
    
   /**
    * When the calendar is open, it is cancelled and reopened through btn5, so its size is computed
    * again for the new screen.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
		if ( !isCalenderOn ){
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d(TAG, "onConfigurationChanged "+newConfig.orientation);
		}else{
			if (tempDialog!=null){
				tempDialog.cancel();
				btn5.performClick();
			}
			
			super.onConfigurationChanged(newConfig);
		}
	}

    public  void setStreamInfo(int stream) {
    	if(stream == 0)	streamChange(parm.playbackstream1, 0);
    	else	streamChange(parm.playbackstream2, 0);
    }

    /**
     * ShowProgress sets index 0 and clears indexes 1 to 3.
     */
    private boolean[] MonNums = {false,false,false,false,};

    /**
     * Looks the stream button up again instead of using the field. Without a second stream the
     * button shows the high label and is disabled.
     */
    private void setStreamBtnTxt()
	{
		Button btnstream = (Button)findViewById(R.id.btnstream);

		encTypeBtn[0].setText(R.string.Stream_high);
		encTypeBtn[1].setText(R.string.Stream_low);

		if(!hasSecondStream)
		{
			btnstream.setText(R.string.Stream_high);
			btnstream.setEnabled(false);
		}
		else
		{
			if(currentStream == 1)
			{
				btnstream.setText(R.string.Stream_low);
			}
			else
			{
				btnstream.setText(R.string.Stream_high);
			}
		}
	}

	/**
	 * Converts img_time to a bar value in seconds. It takes seconds since midnight and subtracts
	 * the window start's seconds since midnight when a window is set. For example, a frame at
	 * 12:00:00 (43200) in a window starting at 11:30:00 (41400) gives 1800.
	 */
	private int setSeekbarTimeValue()
	{
    	Date date1 = new Date(img_time);
    	Calendar c1 = Calendar.getInstance();
    	c1.setTime(date1);
        int sec = 60*60*c1.get(Calendar.HOUR_OF_DAY) + 60*c1.get(Calendar.MINUTE) + c1.get(Calendar.SECOND);
    	if(seek_start_time != 0)
		{
			Date start_date = new Date(seek_start_time);
			Calendar start_time = Calendar.getInstance();
			start_time.setTime(start_date);
			int start_time_sec = 60*60*start_time.get(Calendar.HOUR_OF_DAY) + 60*start_time.get(Calendar.MINUTE) + start_time.get(Calendar.SECOND);

			sec -= start_time_sec;
		}
    	return sec;
	}
    
    /**
     * Inflates and binds the single-channel view only when the layout group changes. It then sets
     * bar and button visibility for the sub-state and play_mode. Returns false for an unknown
     * group without recording it.
     */
    private boolean setLayout(int flag)
	{
    	int flag_ = 0;
        flag_ = flag / 10;

		boolean ret_val = true;
        // Every view field is bound again here. Code that runs before the first call (as in
        // onCreate) must not touch them.
        if (layout_mode/10 != flag_) {
            switch (flag_) {
                case SINGLE_LAYOUT:
				{
               		setContentView(R.layout.single_monitor_playback2);
               		
               		
					stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout);
					singleTitleBar = (LinearLayout)findViewById(R.id.single_title_layout);
					
					stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout);
					singleBottomBar = (LinearLayout)findViewById(R.id.single_bottom_layer);
					
					btndivision=(Button)findViewById(R.id.btndivision);
					btnstream=(Button)findViewById(R.id.btnstream);
					btnRange=(Button)findViewById(R.id.btnRange);
					btnRotation=(ImageButton) findViewById(R.id.btnRotation);
					textStart = (TextView)findViewById(R.id.textView1);
					textEnd = (TextView)findViewById(R.id.textView2);

					btnRotation.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "btnRotation Clicked!!!");
							requestOrientationChange();
						}
					});

					btnRange.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Log.d(TAG, "btnRange Clicked!!!");
							if(!menuRange.IsShow())
								menuRange.show(v);
							else
								menuRange.close();
						}
					});

					encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
					encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
					encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
					// Only two stream choices exist, so the third button is hidden.
					encTypeBtn[2].setVisibility(View.GONE);

					currentTimeTextView = (TextView)findViewById(R.id.textCurrentTime);
					currentTimeTextView.setVisibility(View.GONE);
					// In whole-day mode the bar runs from 0 to 86400 seconds, so its progress is
					// seconds since midnight.
					mySeekbar = (SeekBar)findViewById(R.id.seekBar1);
					mySeekbar.setMax((int) seek_range);
					mySeekbar.setProgress(setSeekbarTimeValue());
					setSeekRangeText();

					mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						int current_speed =7;
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							currentTimeTextView.setVisibility(View.GONE);
							Date date1 = new Date(img_time);
							Calendar c1 = Calendar.getInstance();
							c1.setTime(date1);
							c1.set(Calendar.HOUR_OF_DAY, targetHour);
							c1.set(Calendar.MINUTE, targetMinute);
							c1.set(Calendar.SECOND, targetSecond);
							// A target in the future is not used, and img_time keeps the frame's
							// own time.
							if(c1.getTimeInMillis() < System.currentTimeMillis()-1000)
								img_time = c1.getTimeInMillis();
							P2PConnector.getInstance().playTime = (int)(img_time / 1000);
							P2PConnector.getInstance().mplayTime = (int)(img_time % 1000);
							P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
							mySeekbar.setProgress(setSeekbarTimeValue());

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							currentTimeTextView.setVisibility(View.VISIBLE);
							String text;

							if(seek_start_time == 0) {
								int SeekBarSec= mySeekbar.getProgress();
								int SeekbarHour=SeekBarSec/3600;
								int SeekbarMin=(SeekBarSec%3600)/60;
								int SeekbarSec=SeekBarSec%60;

								text = String.format("%02d:%02d:%02d", SeekbarHour, SeekbarMin, SeekbarSec);
							} else {
								Date date1 = new Date(seek_start_time + mySeekbar.getProgress()*1000);
								Calendar c1 = Calendar.getInstance();
								c1.setTime(date1);
								text = String.format("%02d:%02d:%02d",
										c1.get(Calendar.HOUR_OF_DAY),
										c1.get(Calendar.MINUTE),
										c1.get(Calendar.SECOND));
							}

							currentTimeTextView.setText(text);

						}


						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							if(seek_start_time == 0) {
								int SeekBarSec = mySeekbar.getProgress();

								targetHour = SeekBarSec / 3600;
								targetMinute = (SeekBarSec % 3600) / 60;
								targetSecond = SeekBarSec % 60;
							} else {
								Date date1 = new Date(seek_start_time + mySeekbar.getProgress()*1000);
								Calendar c1 = Calendar.getInstance();
								c1.setTime(date1);

								targetHour = c1.get(Calendar.HOUR_OF_DAY);
								targetMinute = c1.get(Calendar.MINUTE);
								targetSecond = c1.get(Calendar.SECOND);
							}

							String text = String.format("%02d:%02d:%02d",
									targetHour,
									targetMinute,
									targetSecond);

							currentTimeTextView.setText(text);

						}

					});
	
					btn1 = (ImageButton)findViewById(R.id.Button01);
					btn2 = (ImageButton)findViewById(R.id.Button02);
					btn3 = (ImageButton)findViewById(R.id.Button03);
					btn4 = (ImageButton)findViewById(R.id.Button04);
					btn5 = (ImageButton)findViewById(R.id.Button05);
					btn6 = (ImageButton)findViewById(R.id.Button06);

					// Play buttons stay disabled until loginOK enables them, so no request is sent
					// before the connection is up.
					runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							mypoint.enablePlayButtons(false);
						}
					}));
					imageView1 = (SurfaceView) findViewById(R.id.imageView1);
					
					holder1 = imageView1.getHolder();
					
					holder1.addCallback(this);
					// setRect returns early while the view has no width yet, so src1 can stay null
					// here. setBitmap and setText call setRect again later.
					setRect(parm);
	    					
	   				// With ImgShow false this only posts a message with arg1 0, which handler
	   				// ignores.
	   				displayImage(null, false, parm.channelNum);
					btndivision.setText("<<");
					// btn4 is both disabled and given a blank icon in mode 2, where there is no
					// live view.
					if(channel_picker==2)
						btn4.setEnabled(false);
					
					break;
               
                }
                case MULTI_LAYOUT:
                	break;
                default:
                	WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! " + flag);
                	return false;
            }
        }
        // Always entered, since cnt_channel is 1. Pause mode swaps the speed icons for frame-step
        // icons and leaves the seek bar visibility as it was.
        if (cnt_channel==1) {
		switch (flag) {
		case MULTI_LAYOUT_NORMAL:
			break;
		case SINGLE_LAYOUT_NORMAL:
			{
				if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);
					if(channel_picker==2)
						btn4.setImageResource(R.drawable.btn_null);
					else
						btn4.setImageResource(R.drawable.btn_pb_live);
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);
					btn6.setVisibility(View.GONE);
				setStreamBtnTxt();
				}	
				else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					if(channel_picker==2)
						btn4.setImageResource(R.drawable.btn_null);
					else
						btn4.setImageResource(R.drawable.btn_pb_live);
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);
					btn6.setVisibility(View.GONE);
					
				setStreamBtnTxt();
				}
				
				break;
			}
		case SINGLE_LAYOUT_MAXIMUM:
			{
				stream_btn_layout.setVisibility(View.GONE);
     			singleTitleBar.setVisibility(View.GONE);
     			stream_cancel_layout.setVisibility(View.GONE);
     			singleBottomBar.setVisibility(View.GONE);
				break;
     		
			}
		case SINGLE_LAYOUT_SELECT_STREAM:
			stream_btn_layout.setVisibility(View.VISIBLE);

     		singleTitleBar.setVisibility(View.GONE);
     		stream_cancel_layout.setVisibility(View.VISIBLE);
     		singleBottomBar.setVisibility(View.GONE);
			setStreamBtnTxt();
     		
			break;
			}
		}
		// The code is recorded even when the switch had no case for it, and later calls compare
		// only its tens digit.
		this.layout_mode = flag;		
		return ret_val;
	}

	
	/**
	 * Shows the chosen stream button in the disabled style, closes the decoder, applies the
	 * stream's settings and restarts the service. The camera argument becomes the play mode. The
	 * stream actually applied is picked again from currentStream, so it matches the button state;
	 * targetStream is the other index.
	 */
	private void streamChange(StreamInfo stream_info,int camera) {
		bRefresh=false;
		if(currentStream == 0){
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
		}
		else{
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
		}
        // division is always 1 in this activity, so this always runs.
        if (division==1) { 
			P2PConnector.getInstance().closeImageDecoder();	
        	parm.setStreamInfo(stream_info);
        	setStreamBtnTxt();
			if (!bMaximum) {
				TextView t1 = (TextView)findViewById(R.id.text_montitle);
				t1.setText(getString(R.string.Channel_)+parm.channelNum);
			}
			setRect(parm);
			if(currentStream == 1){
				P2PConnector.getInstance().targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			}
			else{
				P2PConnector.getInstance().targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}
			// The zoom is reset because the new stream may have a different frame size. Without
			// src1 it stays off until loginOK or a later call sets it up.
			P2PConnector.getInstance().startPlaybackService(parm,false,camera);
			if (src1!=null) {
				dZoomInit();
			} else {
				dZoom_useable = false;
			}
        } 
	}
	
	private void ServiceStopAll() {
			P2PConnector.getInstance().closeImageDecoder();	
        	if (!bMaximum) {
				TextView t1 = (TextView)findViewById(R.id.text_montitle);
				t1.setText(getString(R.string.Channel_)+parm.channelNum);
			}
	}

				
	/**
	 * Returns the index of a stream whose resolution code is not above stream 0's and whose
	 * encoding is not 0x03, or 0 when none qualifies. The two AddedFunction bits choose between a
	 * downward loop, which ends on the lowest such index, and an upward one capped below
	 * STREAM_INFO_MAX, which ends on the highest.
	 */
	private int getDefaultStreamInfo(int ch) {
		
		int num_stream=0;
		if ( (( P2PConnector.getInstance().AddedFunction >> 0 ) & 1) == 0 && ((P2PConnector.getInstance().AddedFunction >> 1) & 1) ==1 )
		{
			if (streams1!=null && streams1.length>0) {
				int count;
				if (streams1.length>=STREAM_INFO_MAX) count=streams1.length;
				else count=STREAM_INFO_MAX;
				
				for (int i=count;i>=1;i--) {
					if (streams1[i]!=null && streams1[0].resolution>=streams1[i].resolution && streams1[i].encoding_type!=(byte)0x03) {
						num_stream=i;
					}
				}
			}
		} else {
			if (streams1!=null && streams1.length>0) {
					for (int i=1;i<streams1.length && i<STREAM_INFO_MAX;i++) {
						if (streams1[i]!=null && streams1[0].resolution>=streams1[i].resolution && streams1[i].encoding_type!=(byte)0x03) num_stream=i;
					}
			}
		}
		return num_stream;
	}

	/**
	 * Saves the current frame as a full-quality JPEG in the public Pictures folder and returns its
	 * path. The name is the address or alias, the channel and the time, for example
	 * X_Ch1_yyMMddHHmmss.jpg. null is returned when writing fails.
	 */
	private String createExternalStoragePublicPicture(boolean playSound) {
		// Save the current frame as a JPEG in the public pictures directory
		File file = null;
		File path = Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_PICTURES);

			String file_name = "";
			DateFormat fm = new SimpleDateFormat("yyMMddHHmmss");
			java.util.Date date = new java.util.Date();
		    StringBuffer sb = new StringBuffer();
		    FieldPosition hp = new FieldPosition(0);
		    fm.format(date, sb, hp);
		    // Only win_dvr 0 names the file after the address; every other recorder type uses the
		    // alias.
		    if(parm.win_dvr == 0)
		    	file_name = parm.address+"_"+"Ch"+parm.channelNum+"_"+sb.toString()+".jpg";
		    else
		    	file_name = parm.alias+"_"+"Ch"+parm.channelNum+"_"+sb.toString()+".jpg";
		
		    file = new File(path, file_name);
		    try {
		        path.mkdirs();
		        FileOutputStream os = new FileOutputStream(file);
		        BufferedOutputStream bos = new BufferedOutputStream(os);
				try {
					synchronized (image) {
						int save_width = image.getWidth();
						int save_height = image.getHeight();
						boolean enlarge = false;
						// Restores the frame's proportions the same way RefreshRect does. A
						// 704x240 frame is saved as 704x480, and a frame taller than it is wide
						// has its width doubled.
						if(save_width > save_height * 2) {
							save_height *= 2;
							enlarge = true;
						}
						if(save_width < save_height) {
							save_width *= 2;
							enlarge = true;
						}
						if(enlarge == true)
						{
							Bitmap.createScaledBitmap(image, save_width, save_height, true)
									.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						}
						else {
							image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						}
						bos.flush();
						bos.close();
						if(playSound) {
							pool.play(sound_id, 1, 1, 0, 0, 1);
							String msg = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + path;
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

						}
						// Both the broadcast and scanFile make the media scanner index the file,
						// so it shows up in gallery apps.
						sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                  		Uri.fromFile(file)));
						MediaScannerConnection.scanFile(this,new String[] { file.getAbsolutePath() },
						null, new OnScanCompletedListener() {
						public void onScanCompleted(String pathfile, Uri uri)
						{
						}

						});	
						
						
					}	
				} catch ( Exception e ) {
					Log.e(TAG, "Exception : ",e);
					bos.close();
					return null;
				}
	       
		    } catch (IOException e) {
		        WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		        return null;
		    }

	    return file.toString();
	}
	
		
	/**
	 * Called off the UI thread. arg1 carries the code and handler restarts the service there.
	 */
	public void onServiceStop() {
		Message send = handler.obtainMessage();
		send.arg1 =MSG_DISCONNECT;
		send.arg2 = 1;
		handler.sendMessage(send);	
	}
		

	@Override
	public void onCPmode() {
		WebEye.NSLog.d(TAG, "CP mode");
		P2PConnector.getInstance().startPlaybackService(parm,true, 1);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * Decides whether a second stream exists: AddedFunction bit 0 clear with bit 1 set, or bit 19
	 * set. It applies the stream, sets up the rectangles and zoom, releases the loading dialog and
	 * starts playback. Synchronized because login results come from the connector thread.
	 */
	@Override
	synchronized public void loginOK(JWebEyeParm parm) {
		WebEye.NSLog.d(TAG, "Login OK "+parm.monNum);
		
		if (((P2PConnector.getInstance().AddedFunction >> 0 ) & 1) == 0 && ((P2PConnector.getInstance().AddedFunction >> 1) & 1) ==1 || (( P2PConnector.getInstance().AddedFunction >> 19) & 1) == 1){
			hasSecondStream = true;
			// On the first login currentStream becomes 1, so playbackstream2 is used until the
			// user picks another.
			if(!applyStreamSelect){
				applyStreamSelect=true;
				SharedPreference.getIntSharedPreference(mypoint, "PLAYBACK_RESOLUTION_SETTING", 1);
				currentStream = 1;
			}
			if(currentStream == 1){
				parm.setStreamInfo(parm.playbackstream2);
			}
			else
				parm.setStreamInfo(parm.playbackstream1);
		}
		else{
			parm.setStreamInfo(parm.playbackstream1);
		}
		setRect(this.parm);
		if (src1!=null) {
			dZoomInit();
        	} else {
        		dZoom_useable = false;
        	}
		// readyToGo must be set before the message is sent, otherwise waitingHandler ignores it.
		if(!readyToGo)
		{
			readyToGo = true;
			waitingHandler.sendEmptyMessage(0);
		}

		// After a pause and resume, the last shown frame's time takes over from the Intent value.
		if(img_time > 0) {
			playTime = (int)(img_time / 1000);
		}

		// Outside mode 2, playback starts at 1x from 600 s before the target; playTime 10000
		// requests 9400. Mode 2 starts paused exactly at the target.
		if(channel_picker != 2) {
			playspeed = 7;
			P2PConnector.getInstance().playTime = (playTime - 600);
			P2PConnector.getInstance().mplayTime = 0;
			P2PConnector.getInstance().mPlayMode = 1;
			P2PConnector.getInstance().startPlaybackService(parm,false,1);
		}
		else{
			P2PConnector.getInstance().playTime = (playTime);
			P2PConnector.getInstance().mplayTime = 0;
			P2PConnector.getInstance().mPlayMode = 0;
			P2PConnector.getInstance().startPlaybackService(parm,false,0);
		}
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				mypoint.enablePlayButtons(true);
			}
		}));
	}
	
		
	public void btnBottomShot(View v) {
		createExternalStoragePublicPicture(true);
	}

	private void enablePlayButtons(boolean state) {
		ImageButton btnRight = (ImageButton)findViewById(R.id.ButtonShot);
		btnRight.setEnabled(state);

		if(btn1 != null) btn1.setEnabled(state);
		if(btn2 != null) btn2.setEnabled(state);
		if(btn3 != null) btn3.setEnabled(state);
		if(btn4 != null) btn4.setEnabled(state);
		if(btn5 != null) btn5.setEnabled(state);
		if(btn6 != null) btn6.setEnabled(state);
	}

	/**
	 * Only refreshes the stream button text on the UI thread; the log line is written on every
	 * call.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm parm) {
		streamHandle.obtainMessage(0, 0, parm.monNum).sendToTarget();
		WebEye.NSLog.e(TAG, "Error : Stream info not found");
	}
	
	/**
	 * Handles position events rather than frames. time is in whole seconds and cnt in
	 * milliseconds. Type 0 is a seek notice. Types 1 and 2 come at the beginning and end of
	 * recorded data, and while playing they switch to pause at that exact position.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void displayImage(int type,long time,int cnt) {
		lock.lock();

		try {
			Message send = handler.obtainMessage();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// time is in seconds
			java.util.Date date1 = new Date(time * 1000);
			str_message = fmt.format(date1);
			// A position of 1000 s and 250 ms gives img_time 1,000,250.
			img_time = time*1000+cnt;
			switch(type)
			{
				case 0:
					send.arg1 = MSG_SEEK;
					break;
				// Pausing here means playback stops at the edge of the recording instead of
				// repeating requests past it.
				case 1:
					if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
						play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
						P2PConnector.getInstance().mPlayMode = 0;
						P2PConnector.getInstance().playTime = (int)time;
						P2PConnector.getInstance().mplayTime = cnt;
						P2PConnector.getInstance().clearDecoderQueue();
						runOnUiThread(new Runnable() {
							public void run() {
								setLayout(SINGLE_LAYOUT_NORMAL);
							}
						});
						P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
					}
					send.arg1 = MSG_EOF_BEGIN;
					break;
				case 2:
					if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
						play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
						P2PConnector.getInstance().mPlayMode = 0;
						P2PConnector.getInstance().playTime = (int)time;
						P2PConnector.getInstance().mplayTime = cnt;
						P2PConnector.getInstance().clearDecoderQueue();
						runOnUiThread(new Runnable() {
							public void run() {
								setLayout(SINGLE_LAYOUT_NORMAL);
							}
						});
						P2PConnector.getInstance().sendPlaybackVideoRequestBody(P2PConnector.getInstance().mPlayMode, false, 0);
					}
					send.arg1 = MSG_EOF_END;
					break;
				default:
					break;
			}
			handler.sendMessage(send);
		}
		catch(Exception e)
		{
			WebEye.NSLog.e(TAG, "Exception : ",e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Keeps a private copy of a frame for the current channel and asks handler to draw it. Frames
	 * for other channels are not stored. A null frame posts MSG_NO_VIDEO.
	 */
	@Override
	public void displayImage(Bitmap im, boolean ImgShow, int cnt) {
		lock.lock();
		try
		{
			Message send = handler.obtainMessage();
			// The message is still sent when this branch is skipped; its arg1 stays 0 and handler
			// ignores it.
			if(ImgShow && cnt == parm.channelNum)
			{
				if(im == null) {
					send.arg1 = MSG_NO_VIDEO;
				}
				else if(im.getWidth() > im.getHeight() * 2) {
					if(image == null)
					{
						// A frame more than twice as wide as tall is stretched to double height,
						// so 704x240 becomes 704x480 and keeps its proportions.
						image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight()*2, false);
					}
					else{
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight()*2, false);
						}
					}
					send.arg1 =MSG_DRAW;
				}
				else {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
							image = im.copy(Bitmap.Config.RGB_565, true);
						}
					} else 
						image = Bitmap.createBitmap(im);
					send.arg1 =MSG_DRAW;
				}
			
			}
			
			// Bitmap.createBitmap may return the source object itself. In that case image is
			// replaced by a copy, so the caller reusing its bitmap cannot change what is drawn.
			if (im!=null && image.equals(im)) {
				image = im.copy(Bitmap.Config.RGB_565,true);
			}
			
			handler.sendMessage(send);
		}catch(Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ",e);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Same frame handling as the three-argument overload, plus the frame's epoch-millisecond time.
	 * This time updates img_time, slides the seek window and records the timezone and DST values.
	 */
	@Override
	public void displayImage(Bitmap im, boolean ImgShow, int cnt, long m_time, long t_zone, boolean isDstOn) {
		lock.lock();
		try
		{
			Message send = handler.obtainMessage();
			if(ImgShow && cnt == parm.channelNum)
			{
				if(im == null) {
					send.arg1 = MSG_NO_VIDEO;
				}
				else if(im.getWidth() > im.getHeight() * 2) {
					if(image == null)
					{
						image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight()*2, false);
					}
					else{
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight()*2, false);
						}
					}
					send.arg1 =MSG_DRAW;
				}
				else {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight(), false);
						}
					} else 
						image = Bitmap.createBitmap(im);
					send.arg1 =MSG_DRAW;
				}
			
			}
			
			if (im!=null && image.equals(im)) {
				image = im.copy(Bitmap.Config.RGB_565,true);
			}
			
			handler.sendMessage(send);
		}catch(Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ",e);
		} finally {
			img_time = m_time;
			// Moves the window by one span when the frame leaves it. With a 1h window starting at
			// 11:30:00, a frame at 12:30:01 shifts the window to 12:30 to 13:30. Whole-day mode never
			// shifts.
			if(seek_start_time != 0)
			{
				if(img_time > seek_start_time + (seek_range*1000))
				{
					changeNextTimeRange();
				}else if(img_time < seek_start_time)
				{
					changePrevTimeRange();
				}
			}

			timezone = t_zone;
			isDstnow = isDstOn;
			lock.unlock();
		}
	}


	/**
	 * Same frame handling, with d_time stored as img_time after the draw message has been posted.
	 */
	@Override
	public void displayImage(Bitmap im, boolean ImgShow, int cnt, long d_time) {
		lock.lock();
		try
		{
			Message send = handler.obtainMessage();
			if(ImgShow && cnt == parm.channelNum)
			{
				if(im == null) {
					send.arg1 = MSG_NO_VIDEO;
				}
				else if(im.getWidth() > im.getHeight() * 2) {
					if(image == null)
					{
						image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight()*2, false);
					}
					else{
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(im, im.getWidth(), im.getHeight()*2, false);
						}
					}
					send.arg1 =MSG_DRAW;
				}
				else {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
							image = im.copy(Bitmap.Config.RGB_565,true);
						}
					} else 
						image = Bitmap.createBitmap(im);
					send.arg1 =MSG_DRAW;
				}
			
			}
			
			if (im!=null && image.equals(im)) {
				image = im.copy(Bitmap.Config.RGB_565,true);
			}
			
			handler.sendMessage(send);
		}catch(Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ",e);
		} finally {
			img_time = d_time;
			lock.unlock();
		}
	}
	
	
	/*****************************************************************************
	 * for showProgressDialog
	 ****************************************************************************/
	final Handler Progresshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the progress overlay if one is showing, and clears the static
			// progressing flag so ShowProgress can show it again.
			if (mDialog != null && progressing) {
				synchronized (mDialog) {
					mDialog.dismiss();
					WebEye.NSLog.d(TAG, "Hide Progress "+mDialog.isShowing());
					mDialog = null;
					progressing = false;
				}
			}
		}
	};
	
	/**
	 * Static fields outlive the instance, so onPause resets progress_show_time and hides the
	 * overlay.
	 */
	private static long progress_show_time =0;
	private static boolean progressing = false;
	/**
	 * Shows the non-cancelable overlay and then posts its dismissal at once, so it closes on the
	 * next pass of the UI loop. If the channel is enabled, the surface is also cleared to black.
	 */
	public synchronized void ShowProgress (int divNum) {
		WebEye.NSLog.d(TAG, "test show "+divNum);
		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}
				  
		if (!progressing) {
			synchronized (mDialog) {
				mDialog.show();
				WebEye.NSLog.d(TAG, ">> progress show "+mDialog.isShowing());
				progressing = true;
			}
		}
		progress_show_time = System.currentTimeMillis();
		Progresshandler.sendEmptyMessage(-1);
		// setText with an empty string paints the surface black and marks single_load false until
		// a frame arrives.
		if (ChannelEnable(parm.channelNum)) { 
					MonNums[0] = true;
					setText("", holder1, drawCanvas, parm);
					MonNums[3]=false;
					MonNums[2]=false;
					MonNums[1]=false;
		}
	}

	/**
	 * The argument only becomes the message's what; Progresshandler dismisses for any value.
	 */
	public void HideProgress (int monnum) {
		Progresshandler.obtainMessage(monnum).sendToTarget();
		  
	}

	/**
	 * Restarts playback in mode 0. A non-zero result finishes the activity, and for channel 1 it
	 * first posts code 3 so a connection-failed toast appears.
	 */
	public void startService(JWebEyeParm parm) {
		stopService(parm, true);
		if (P2PConnector.getInstance().startPlaybackService(parm, false, 0) != 0) {
			if (parm.channelNum == 1) {
				Message send = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
				connectionfailhandler.sendMessage(send);
			}
			finish();
		}
	}
	
	public void stopService(JWebEyeParm parm, boolean connectNextChannel){

		P2PConnector.getInstance().closeImageDecoder();	
	}
	    
    private boolean bMaximum = false;
    /**
     * force_res true always returns to the normal layout with the channel title. false toggles
     * between normal and the bar-less maximised layout.
     */
    public void MaximumWindow(boolean force_res) {
    	if (force_res || (!force_res && bMaximum)) {
    		bMaximum = false;
    		setLayout(SINGLE_LAYOUT_NORMAL);

    		TextView t1 = (TextView)findViewById(R.id.text_montitle);
			t1.setText(getString(R.string.Channel_)+parm.channelNum);
    	} else if (!bMaximum) {
    		bMaximum = true;
    		setLayout(SINGLE_LAYOUT_MAXIMUM);
    		
    	}
    	
    }
	
	/**
	 * -1 means no touch-down has been recorded yet, and the tap checks require a recorded point.
	 */
	private float startX=-1, startY=-1;
	
	/**
	 * Two paths. Once a real frame is shown and zoom is ready, every event goes through drag,
	 * pinch and tap handling here. Otherwise only taps are handled, and the rest goes to the
	 * gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(single_load && dZoom_useable)
		{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					dZoom_mode = DZOOM_MOVE;
                    x_pos = event.getX();
                    startX = (float)x_pos;
					y_pos = event.getY();
					startY = (float)y_pos;
					Calendar mytime=Calendar.getInstance();
					startMSec = mytime.getTimeInMillis();
					
					break;
				case MotionEvent.ACTION_UP:
					
					// A tap is under 5 s and moves less than 30 px on both axes. A tap in the band
					// from 50 px to 150 px below the title bar, where the time overlay is drawn,
					// opens the calendar; any other tap toggles maximised mode.
					long gap = event.getEventTime()-event.getDownTime();
					if (gap<5000 && startX!=-1 && startY!=-1 && Math.abs(event.getX()-startX)<30 && Math.abs(event.getY()-startY)<30) {
						if (event.getX()>50 && event.getX()<((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() && event.getY()>singleTitleBar.getHeight()+50 && event.getY()<singleTitleBar.getHeight()+150) { //go to calendar
							if(img_time >= 0) {
								playback_time.setTimeInMillis(img_time);
									
								playback_time.setTimeInMillis(img_time);
								if(P2PConnector.getInstance().monLog.size()==0) {
									Toast.makeText(getApplicationContext(), "PB Log is empty", Toast.LENGTH_LONG).show();
								}	
								else {
									
									int padding_h = -1, padding_w = -1;
									if (Build.VERSION.SDK_INT >= 17){
										DisplayMetrics sDisplayMetrics = new DisplayMetrics();
										getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);
										int displayHeight = sDisplayMetrics.heightPixels;
										int displayWidth = sDisplayMetrics.widthPixels;

										getWindowManager().getDefaultDisplay().getRealMetrics(sDisplayMetrics);
										int realHeight = sDisplayMetrics.heightPixels;
										int realWidth = sDisplayMetrics.widthPixels;
										if( realHeight != displayHeight || realWidth != displayWidth)
										{
											int diff_h = realHeight - displayHeight;
											int diff_w = realWidth - displayWidth;

											if(diff_w == 0){
												padding_w = displayWidth - diff_h/2;
												padding_h = displayHeight - diff_h;
											} else {
												padding_w = displayWidth - diff_w/2;
												padding_h = displayHeight - diff_w;
											}
										}
									}
									int cutsom_width = padding_w;
									int cutsom_height = padding_h;
									nCheck = 0;
									gsCalendarDlg mydlg = new gsCalendarDlg(this, P2PConnector.getInstance().monLog, cutsom_width, cutsom_height);

									mydlg.setOnDismissListener(mypoint);
									mydlg.show();
								}
							}
						} else	MaximumWindow(false);
					} 
				
				
				// A drag that ends with the crop touching the left or right edge of the frame is
				// treated as a swipe to another channel. Otherwise the frame is redrawn at the
				// final crop.
				if (src1!=null) {
					boolean fling_operate=false;
					// a drag at the image edge switches the channel
					if (dZoom_mode==DZOOM_MOVE && (img_x<=0 || img_x+img_width>=src1.width()) ) {
						fling_operate=true;
					}
				
					if (fling_operate) {
						dZoom_onFling(event);
					} else {
						dZoom_fling = FLING_NONE;
						if(image != null)
						{
							synchronized (image) {
								setBitmap(image, holder1, drawCanvas, parm);
							}
						}
					}
				}
					dZoom_mode = DZOOM_NONE;
					
					break;
				case MotionEvent.ACTION_MOVE:
					
					// Moves are ignored while the frame size differs from src1, because the crop
					// coordinates would refer to stale rectangles.
					if((image == null) || (src1==null) || (image.getWidth()!=src1.width() || image.getHeight()!=src1.height())) return true;
					synchronized (image) {
					switch(dZoom_mode)
					{
					case DZOOM_MOVE:
						double move_x = event.getX();
                        double move_y = event.getY();
                        // Converts the finger delta from screen pixels to source pixels. With a
                        // 352 px crop shown across 1080 px, a 108 px drag moves the crop 35.2 px
                        // the other way, so the content follows the finger.
                        img_x -= (move_x - x_pos)*img_width/dst1.width();
                        img_y -= (move_y - y_pos)*img_height/dst1.height();
                        x_pos = move_x;
                        y_pos = move_y;
                        is_zoomed = true;
                        
                        // Redraws only when zoomed in past 95%; at full size there is nothing to
                        // pan.
                        if(img_width < src1.width()*0.95 || img_height < src1.height()*0.95)
                        {
                            synchronized (image) {
                                setBitmap(image, holder1, drawCanvas, parm);
                            }
                        }
						break;
					case DZOOM_IN_OUT:
						// Moving fingers apart gives a ratio above 1 and shrinks the crop: a 704
						// px crop with ratio 2 becomes 352. A crop larger than the frame resets to
						// full view, and one below a quarter of dst1 is not applied.
						if(event.getPointerCount() < 2) break;
						double dx = event.getX(0) - event.getX(1);
	                    double dy = event.getY(0) - event.getY(1);
	                    double new_distance = Math.sqrt(dx * dx + dy * dy);
	                    
	                    if(new_distance > DZOOM_MIN_POINT)
	                    {   
	                        double zoom_ratio = (new_distance / distance);
	                        double temp_img_width = img_width / zoom_ratio;
	                        double temp_img_height = img_height / zoom_ratio;
	                        
	                        if(temp_img_width > src1.width() || temp_img_height > src1.height())
	                        {
	                            img_width = src1.width();
	                            img_height = src1.height();
	                            
	                            is_zoomed = false;
	                        }
	                        else
	                        {
	                       	 	// Shifting the origin by the size change, weighted by the pinch
	                       	 	// centre's share of the screen, keeps the point under the fingers
	                       	 	// roughly fixed.
	                       	 	if(temp_img_width >= dst1.width()/DZOOM_MAX && temp_img_height >= dst1.height()/DZOOM_MAX) {
		                            img_x -= (temp_img_width - img_width) * x_pos / display_width;
		                            img_y -= (temp_img_height - img_height) * y_pos / display_height;
		                            img_width = temp_img_width;
		                            img_height = temp_img_height;
	                       	 	}
	                            is_zoomed = true;
							}
							synchronized (image) {
								setBitmap(image, holder1, drawCanvas, parm);
							}
	                    }
	                    distance = new_distance;
						break;
					default:
						break;
					}
				}
				break;
				// Records the starting spacing and centre of the two fingers; later moves compare
				// against these.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				{
					dZoom_mode = DZOOM_IN_OUT;
					double dx = event.getX(0) - event.getX(1);
	                double dy = event.getY(0) - event.getY(1);
					distance = Math.sqrt(dx * dx + dy * dy);
                    x_pos = (event.getX(0) + event.getX(1))/2;
                    y_pos = (event.getY(0) + event.getY(1))/2;
					break;
				}
				// Lifting the second finger ends the gesture and redraws the frame at the final
				// crop.
				case MotionEvent.ACTION_POINTER_2_UP:
					dZoom_mode = DZOOM_NONE;
					if(image != null)
					{
						synchronized (image) {
							setBitmap(image, holder1, drawCanvas, parm);
						}					
					}
					break;
				default:
                    break;	
				}
				return true;
		}

			// Non-zoom path: remembers where a touch starts and then applies the same tap rules as
			// the zoom path.
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				startX = event.getX();
				startY = event.getY();
			} else if ( 	event.getAction() == MotionEvent.ACTION_UP && 
							(event.getEventTime()-event.getDownTime())<5000 && startX!=-1 && 
							startY!=-1 && Math.abs(event.getX()-startX)<30 && 
							Math.abs(event.getY()-startY)<30) {
					if (division==1) {
						if (event.getX()>50 && event.getX()<((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() && event.getY()>singleTitleBar.getHeight()+50 && event.getY()<singleTitleBar.getHeight()+150) { //go to calendar
							if(img_time < 0) return true;
							else{
								playback_time.setTimeInMillis(img_time);
									
								playback_time.setTimeInMillis(img_time);
								if(P2PConnector.getInstance().monLog.size()==0) {
									Toast.makeText(getApplicationContext(), "PB Log is empty", Toast.LENGTH_LONG).show();
								}	
								else {
									int padding_h = -1, padding_w = -1;
									if (Build.VERSION.SDK_INT >= 17){
										DisplayMetrics sDisplayMetrics = new DisplayMetrics();
										getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);
										int displayHeight = sDisplayMetrics.heightPixels;
										int displayWidth = sDisplayMetrics.widthPixels;

										getWindowManager().getDefaultDisplay().getRealMetrics(sDisplayMetrics);
										int realHeight = sDisplayMetrics.heightPixels;
										int realWidth = sDisplayMetrics.widthPixels;
										if( realHeight != displayHeight || realWidth != displayWidth)
										{
											int diff_h = realHeight - displayHeight;
											int diff_w = realWidth - displayWidth;

											if(diff_w == 0){
												padding_w = displayWidth - diff_h/2;
												padding_h = displayHeight - diff_h;
											} else {
												padding_w = displayWidth - diff_w/2;
												padding_h = displayHeight - diff_w;
											}
										}
									}
									int cutsom_width = padding_w;
									int cutsom_height = padding_h;
									nCheck = 0;
									gsCalendarDlg mydlg = new gsCalendarDlg(this, P2PConnector.getInstance().monLog, cutsom_width, cutsom_height);		
									
									mydlg.setOnDismissListener(mypoint);
									mydlg.show();
								}
							}
						} else	MaximumWindow(false);
					}
					// Picks a quadrant: the right half adds 1 and the bottom half adds 2, so a
					// bottom-right tap from channel 1 gives 4. Disabled channels on win_dvr 2 are
					// ignored.
					if (division==4) {
					
						int cx = display.getWidth();
						int cy = display.getHeight();
						int ch = parm.channelNum;
						if (cx/2<event.getX())
							ch++;
						if (cy/2<event.getY())
							ch=ch+2;
						if (parm.win_dvr==2 && !ChannelEnable(ch))
							return true;
						ShowProgress(1);
					}
					
					return true;
			} 
		
			// Gestures that are not taps reach onFling through the detector.
			return geustureScanner.onTouchEvent(event);
	}
   
	/**
	 * Resets the crop to the whole frame and records the screen size. It reads src1, so callers
	 * only call it when src1 is not null.
	 */
	public void dZoomInit() {

		img_x = 0;
		img_y = 0;
		setRect(parm);
    	img_width = src1.width();
        img_height = src1.height();
    	display_width = display.getWidth();
        display_height = display.getHeight();
        dZoom_useable = true;
        is_zoomed = false;
        zoomed_image = null;
	}
	
	/**
	 * Switches channel after a horizontal swipe of more than 120 px at more than 200 px/s. The new
	 * channel starts paused in mode 0. Speed is measured from the ACTION_DOWN time, so 240 px in
	 * 400 ms is 600 px/s.
	 */
	public boolean dZoom_onFling(MotionEvent event) {
		if(!dZoom_useable || layout_mode == SINGLE_LAYOUT_SELECT_STREAM) return false;
		
		Calendar mytime=Calendar.getInstance();
		float speed=(event.getX()-startX)*1000/(mytime.getTimeInMillis()-startMSec);
		WebEye.NSLog.d(TAG, "zDoom_onFling "+speed);
		
		try {
	        // A path drifting more than 250 px vertically is not a swipe.
	        if (Math.abs(startY - event.getY()) > SWIPE_MAX_OFF_PATH) return false; // Swipe has wrong route return false
	        
	
	       
	        if(startX - event.getX() > SWIPE_MIN_DISTANCE && 
	        		Math.abs(speed) > SWIPE_THRESHOLD_VELOCITY) { // Left swipe     	
	        	// Channels wrap around ori_cnt_channel: with 4 channels, a left swipe from 4 goes
	        	// to 1, and a right swipe from 1 goes to 4.
	        	parm.channelNum++;
	        	if (parm.channelNum>ori_cnt_channel) parm.channelNum -= ori_cnt_channel;
	        	P2PConnector.getInstance().sendPlaybackVideoRequestBody(0, false, 0);
	        	TextView t1 = (TextView)findViewById(R.id.text_montitle);
				t1.setText(getString(R.string.Channel_)+parm.channelNum);
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
	    		setLayout(SINGLE_LAYOUT_NORMAL);
	        	P2PConnector.getInstance().preserveQueue(false);	
			    P2PConnector.getInstance().startPlaybackService(parm,false,0);
				dZoom_fling = FLING_NONE;
	        }  else if (event.getX()-startX > SWIPE_MIN_DISTANCE &&
	                Math.abs(speed) > SWIPE_THRESHOLD_VELOCITY) {
	            //right
	            
	        	parm.channelNum--;
	        	if (parm.channelNum<=0) parm.channelNum += ori_cnt_channel;
	        	if(isAudioOn) {
	        		P2PConnector.getInstance().sendPlaybackVideoRequestBody(0, false, 0);
	        	}
	        	TextView t1 = (TextView)findViewById(R.id.text_montitle);
				t1.setText(getString(R.string.Channel_)+parm.channelNum);
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
				setLayout(SINGLE_LAYOUT_NORMAL);
				P2PConnector.getInstance().preserveQueue(false);	
			    P2PConnector.getInstance().startPlaybackService(parm,false,0);
				dZoom_fling = FLING_NONE;
	          }
	    } catch (Exception e) {
	    	WebEye.NSLog.e(TAG, "dZoom onFling Exception",e);
	    }
		return true;
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		
		return true;
	}

	/**
	 * Detector fling used outside zoom mode. It wraps with cnt_channel, which is 1 here, so a left
	 * swipe takes channel 1 to 2 and back to 1, and the channel is restarted paused.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		WebEye.NSLog.d(TAG, "onFling ");
		try {
			
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false; // Swipe has wrong route
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && 
	        		Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // Left swipe
	        	if (isAudioOn) {
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
	        	parm.channelNum++;
	        	if (parm.channelNum>=cnt_channel) parm.channelNum -= cnt_channel;
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
	    		setLayout(SINGLE_LAYOUT_NORMAL);
	        	P2PConnector.getInstance().preserveQueue(false);	        		
			    P2PConnector.getInstance().startPlaybackService(parm,false,0);
	        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
	                Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            //right
	        	if (isAudioOn) {
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
	        	parm.channelNum--;
	        	if (parm.channelNum<=0) parm.channelNum += cnt_channel;
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
				setLayout(SINGLE_LAYOUT_NORMAL);
				P2PConnector.getInstance().preserveQueue(false);	
			    P2PConnector.getInstance().startPlaybackService(parm,false,0);
	        }
	    } catch (Exception e) {
	    }
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	private void DisconnectAll() {
		P2PConnector.getInstance().closeImageDecoder();
	}
	/**
	 * Deletes every emailed snapshot and empties the list, so a second call does nothing.
	 */
	private void DeleteEmailFile(){
		if(email_file.size() != 0){
			for(int i = 0 ; i < email_file.size(); i++){
				new File(email_file.get(i)).delete();
			}
			email_file.clear();
		}
	}
	
	/**
	 * msgtype -100 closes the loading dialog, reports code 3 (connection failed) and finishes.
	 * Category 5 closes the progress overlay and also reports code 3. Any other code is passed on
	 * as it is.
	 */
	@Override
	public synchronized void loginFail(JWebEyeParm parm, int msgtype) {
		Log.e(TAG, "Login Fail "+parm.monNum + "("+msgtype+")");
		if (msgtype == -100) {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			Message send = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, parm.monNum, -1, null);
			connectionfailhandler.sendMessage(send);
			finish();
		}
		else if (parm.category==5) {
			Message send = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(send);
			
			send = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, parm.monNum, -1, null);
			connectionfailhandler.sendMessage(send);
			
		} else {
			
			
			// Codes with no case in connectionfailhandler only draw an error text on the surface
			// and keep the activity open.
			Message send = connectionfailhandler.obtainMessage(msgtype, parm.monNum, -1, null);
			connectionfailhandler.sendMessage(send);
		}
	}
	/**
	 * Dispatches on what, unlike handler, which uses arg1. Each known failure shows at most one
	 * toast and then finishes the activity. Code 5 also paints the channel as covert first.
	 */
	final Handler connectionfailhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //Failed connection
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast =true;
				}
				break;
			case 2: //Failed login
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 3: //Failed connection
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 5: //unauthorized
				setText(TEXT_COVERT_CHANNEL, holder1, drawCanvas, parm);
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
				
			case 0x00010003:
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), "Connection is full", Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
				
			// The return skips the finish at the end, so an unknown failure code leaves the
			// activity running.
			default:
				Log.e(TAG, "Received Error : "+msg.arg1);
				setText("ConnectionFailure : "+msg.what, holder1, drawCanvas, parm);
				return;
			}
			finish();
		};
	};
	
	@Override
	public void ptzSensorStatus(boolean[] stats, short[] presets) {
		
	} 
	
	@Override
	public void ptzDisconnect(int monnum) {
		
	}
	   
    /**
     * Draws a thumbnail of the whole frame at a quarter of dst1's size in its top-left corner,
     * with a red rectangle marking the crop; this only happens during an active gesture. For dst1
     * at 1080x608 the thumbnail is 270x152, inset by 1% of the screen width.
     */
    public void drawZoomMap(Canvas canvas) {

    	if (dZoom_mode==DZOOM_NONE) {
        	return;
        }
        
        int margin = (int)(display_width / 100);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (canvas==null) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(153);
        
        // Draw image
        Rect zoomdst = new Rect(dst1.left+margin, dst1.top+margin, (dst1.width()/4) + dst1.left + margin, (dst1.height()/4) + dst1.top + margin);
        canvas.drawBitmap(image, src1, zoomdst, paint);
        
        // Draw area
        paint.setARGB(255, 255, 0, 0);
        // Scales the crop from source pixels to thumbnail pixels. Its size uses dst1 divided by
        // DZOOM_MAX, matching the thumbnail's own scale.
        int norm_x = (int)(zoomdst.left + ((img_x * zoomdst.width()) / src1.width()));
        int norm_y = (int)(zoomdst.top + ((img_y * zoomdst.height()) / src1.height()));
        int norm_w = (int)((img_width * dst1.width() / src1.width()) / DZOOM_MAX);
        int norm_h = (int)((img_height * dst1.height() / src1.height()) / DZOOM_MAX);
        
        Rect r = new Rect(norm_x, norm_y, norm_x + norm_w, norm_y + norm_h);
        canvas.drawRect(r, paint);
    }

	
	/**
	 * Draws the resized placeholder while no frame is available and clears single_load, which
	 * keeps zoom gestures off until a real frame is shown.
	 */
	private void drawL2oading(SurfaceHolder holder, Canvas canvas,
			JWebEyeParm parm) {
		WebEye.NSLog.d(TAG, "drawL2oading()");
		if(scaled_l2oading == null || scaled_l2oading.isRecycled())
			return;
		synchronized (scaled_l2oading) {
			setBitmap(scaled_l2oading,holder,canvas,parm);
			single_load = false;
		}
	}

	/**
	 * Draws one bitmap to the surface inside a lockCanvas and unlockCanvasAndPost pair; every
	 * early return after the lock posts the canvas first. When zoomed it draws the crop; otherwise
	 * it draws the whole frame. A size change makes it recompute the rectangles and skip that
	 * frame. It then overlays the frame time and speed and updates the seek bar.
	 */
	public void setBitmap(Bitmap bitmap,SurfaceHolder holder,Canvas canvas,JWebEyeParm parm) {
		if(bitmap == null || bitmap.isRecycled())	return;
		// The first draw after the rectangles are cleared only computes them, and the next frame
		// is drawn.
		if (src1==null || dst1==null) {setRect(parm); 	return;}
		
		// The rectangles are recomputed only when both the view's width and height differ from
		// dst1.
		if (imageView1.getWidth() != dst1.width() && imageView1.getHeight() != dst1.height()) setRect(parm); 
		Canvas c = holder.lockCanvas();
		if (c==null) return;
		
       
		// Zoomed drawing is skipped while the progress overlay is showing.
		if (dZoom_useable && is_zoomed && (!progressing)) {
			int w_limit = src1.width()/DZOOM_MAX;
        	int h_liniit = src1.height()/DZOOM_MAX;
        	
        	// Clamps the crop to at least a quarter of the frame and to lie inside the bitmap,
        	// pulling it back from the right or bottom edge before checking the left and top.
        	if (img_width < w_limit || img_height < h_liniit) {
        		img_width = src1.width()/DZOOM_MAX;
        		img_height = src1.height()/DZOOM_MAX;
        	}
        	
        	if( img_x < 0 ) {
        		img_x = 0;
        	}
        		
        	if(img_y < 0 ) {
        		img_y = 0;
        	}
        	if((img_x + img_width) > bitmap.getWidth()) {
        		img_x =bitmap.getWidth()  - img_width;
        	}
        	
        	if((img_y + img_height) > bitmap.getHeight()) {
        		img_y = bitmap.getHeight() - img_height;
        	}
        	// Only happens when the crop is larger than this bitmap, for example a smaller frame
        	// after a stream change; that frame is then not drawn.
        	if(img_x < 0 || img_y < 0) {
        		WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
        		holder.unlockCanvasAndPost(c);
        		return;
        	}		

        	if(zoomed_image!= null) {
            	zoomed_image.recycle();
            	zoomed_image = null;
            }
        	
            try {
            	// The cropped copy is recycled right after drawing, so only one exists at a time.
            	zoomed_image = Bitmap.createBitmap(bitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
			} catch (Exception e) {
				WebEye.NSLog.e(TAG, "Exception : ", e);
				zoomed_image = null;
			}
    		if (zoomed_image!=null) {
    			Rect crop = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
       		    
    			c.drawColor(0xff000000);
       		    c.drawBitmap(zoomed_image, crop, dst1, null);   
                Paint paint = new Paint();
           		paint.setColor(0xff000000);
           		paint.setStyle(Style.FILL_AND_STROKE);
           		
           		DisplayMetrics metrics = new DisplayMetrics();
                
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The text size scales with screen width: 50 px at 1080 px wide and 33 px at 720
                // px.
                paint.setTextSize((int)(metrics.widthPixels * 50.0f/1080.0f));
			
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = new Date(img_time);
                String str_message = fmt.format(date1);
				// Every draw stores the shown frame's time on the connector, so the next request
				// starts where the picture is.
				P2PConnector.getInstance().playTime = (int)(img_time / 1000);
				P2PConnector.getInstance().mplayTime = (int)(img_time % 1000);
                long current_time = System.currentTimeMillis();

				if(img_time > 0) {
                    // Black text drawn 2 px below and right of the white text gives the white a
                    // shadow. The speed line appears only while playing.
                    c.drawText(str_message, 50, singleTitleBar.getHeight() + 50, paint);
                    if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)
                        c.drawText(" "+str_speed+"x", 50, singleTitleBar.getHeight() + 100, paint);
                    paint.setColor(Color.WHITE);
                    c.drawText(str_message, 48, singleTitleBar.getHeight() + 48, paint);
                    if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)
                        c.drawText(" "+str_speed+"x", 48, singleTitleBar.getHeight() + 98, paint);
                }

           		drawZoomMap(c);
           			
           		holder.unlockCanvasAndPost(c);
        
        		zoomed_image.recycle();
        		zoomed_image = null;
        		return;
    		}
    		WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");
        } else if(bitmap.getWidth() != src1.width() && bitmap.getHeight() != src1.height()) {
			// Both dimensions differ from src1, so this frame is dropped and the rectangles are
			// rebuilt for the next one.
			holder.unlockCanvasAndPost(c);
			RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			return;
		}

        // A portrait frame triggers one RefreshRect, which doubles its width, until streamChange
        // clears bRefresh.
        if(bRefresh == false  && bitmap.getWidth() < bitmap.getHeight()){
        	holder.unlockCanvasAndPost(c);
        	bRefresh = true;
            RefreshRect(bitmap.getWidth(),bitmap.getHeight());
            return;
        }

        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        c.drawColor(0xff000000);
        try {       
        	// When only one dimension differs, src1 takes the bitmap's size in place.
        	if(src1.width()!=bitmap.getWidth() || src1.height() != bitmap.getHeight()) {
        		src1.right = bmWidth;
        		src1.bottom = bmHeight;
        	}            
            
            Paint paint = new Paint();
    		paint.setColor(0xff000000);
    		paint.setStyle(Style.FILL_AND_STROKE);
    		
    		DisplayMetrics metrics = new DisplayMetrics();
    		
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            paint.setTextSize((int)(metrics.widthPixels * 50.0f/1080.0f));
        	c.drawBitmap(bitmap, src1, dst1,null);		
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = new Date(img_time);
            String str_message = fmt.format(date1);
			P2PConnector.getInstance().playTime = (int)(img_time / 1000);
			P2PConnector.getInstance().mplayTime = (int)(img_time % 1000);
            long current_time = System.currentTimeMillis();

			if(img_time > 0) {
				c.drawText(str_message, 50, singleTitleBar.getHeight() + 50, paint);
                if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)
                    c.drawText(" "+str_speed+"x", 50, singleTitleBar.getHeight() + 100, paint);
                paint.setColor(Color.WHITE);
                c.drawText(str_message, 48, singleTitleBar.getHeight() + 48, paint);
                if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY)
                    c.drawText(" "+str_speed+"x", 48, singleTitleBar.getHeight() + 98, paint);
            }
        } catch (Exception e) {
        	Log.e(TAG, "creating bitmap image failed", e);
        }
		// The thumb moves only when the value changes, and not while the user is dragging (the
		// time label is shown). The first value after prevTimeValue is 0 is only stored.
		final int value = setSeekbarTimeValue();
        if (prevTimeValue != 0 && prevTimeValue != value) {
        	mySeekbar.post(new Runnable() {

        		@Override
        		public void run() {
					if (currentTimeTextView.isShown() != true) {
						mySeekbar.setProgress(value);
					}
        		}
        	});
			prevTimeValue = value;
		}
        else
		{
			prevTimeValue = value;
		}

		holder.unlockCanvasAndPost(c);
		
	}

	/**
	 * Paints the surface black with a grey message in the overlay band, and clears single_load so
	 * zoom gestures stop until a real frame arrives.
	 */
	public void setText(String _sementname, SurfaceHolder holder,Canvas canvas,JWebEyeParm parm) {
		WebEye.NSLog.d(TAG, "set Text : "+_sementname);
		single_load = false;
		if (src1==null || dst1==null) {
			setRect(parm);
			return;
		}
		
			if (imageView1.getWidth() != dst1.width() && imageView1.getHeight() != dst1.height()) setRect(parm); 
			
			Canvas c = holder.lockCanvas();
			if (c==null) return;
			c.drawColor(0xff000000);
    		Paint paint = new Paint();
    		paint.setColor(Color.GRAY);
    		paint.setStyle(Style.FILL_AND_STROKE);
    		paint.setTextSize(25);
    		c.drawText(_sementname,50,singleTitleBar.getHeight() + 50,paint);
    		holder.unlockCanvasAndPost(c);
	}
	
	/**
	 * Fits the source frame into the view while keeping its proportions and centres it. A 704x480
	 * frame in a 1080x1920 view gets height 736 at y 592. In a 1920x1080 view, the height 1309 is
	 * too tall, so it becomes 1584x1080 at x 168.
	 */
	public void setRect(JWebEyeParm parm) {
		WebEye.NSLog.w(TAG, "set Rect "+ parm.monNum);
		int w = parm.getSrc_width();
		int h = parm.getSrc_height();
		if (imageView1.getWidth() == 0) return;
		
		int resolution = parm.getResolution();
		// Resolution codes 3 and 7 with an empty or HALF name are half-height frames, so the
		// height is doubled before fitting.
		if((resolution == 3 || resolution == 7) && (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")))
			h = 2 * h;
		int resize_w = imageView1.getWidth();
		int resize_h = (int) (resize_w/(double)w * (double)h);

		if(resize_h > imageView1.getHeight())
		{
			resize_h = imageView1.getHeight();
			resize_w = (int) (resize_h/(double)h * (double)w);
		}
		int startX = 0, startY = 0;
		if(resize_w == imageView1.getWidth()){
			startY = (imageView1.getHeight()-resize_h)/2;
		} else if(resize_h == imageView1.getHeight()){
			startX = (imageView1.getWidth()-resize_w)/2;
		}

		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(startX,startY,startX+resize_w,startY+resize_h);
		src1 = src;
		dst1 = dst;

		try {
			// Rebuilds the placeholder only when its size no longer matches the source size, and
			// recycles the old one after the new one exists.
			if(scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
				synchronized (scaled_l2oading) {
                    if(scaled_l2oading != null && !scaled_l2oading.isRecycled()
                            && (scaled_l2oading.getWidth() != w || scaled_l2oading.getHeight() != h)) {
                        Bitmap tmp = Bitmap.createScaledBitmap(l2oading, w, h, false);
                        scaled_l2oading.recycle();
                        scaled_l2oading = null;
                        scaled_l2oading = tmp;
                    }
                }
			}
			else
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, w, h, false);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	
	/**
	 * Same fitting as setRect, but based on the size of the frame actually received. It applies
	 * the same doubling as snapshots: 704x240 is treated as 704x480, and a portrait frame has its
	 * width doubled.
	 */
	public void RefreshRect(int w, int h) {

		if (imageView1.getWidth() == 0) return;

		if(w > h * 2)
			h = h * 2;

		if(w < h)
			w = w * 2;

		int resize_w = imageView1.getWidth();
		int resize_h = (int) (resize_w/(double)w * (double)h);

		if(resize_h > imageView1.getHeight())
		{
			resize_h = imageView1.getHeight();
			resize_w = (int) (resize_h/(double)h * (double)w);
		}
		int startX = 0, startY = 0;
		if(resize_w == imageView1.getWidth()){
			startY = (imageView1.getHeight()-resize_h)/2;
		} else if(resize_h == imageView1.getHeight()){
			startX = (imageView1.getWidth()-resize_w)/2;
		}

		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(startX,startY,startX+resize_w,startY+resize_h);
		src1 = src;
		dst1 = dst;

		try {
			if(scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
				synchronized (scaled_l2oading) {
					if(scaled_l2oading != null && !scaled_l2oading.isRecycled()
							&& (scaled_l2oading.getWidth() != w || scaled_l2oading.getHeight() != h)) {
						Bitmap tmp = Bitmap.createScaledBitmap(l2oading, w, h, false);
						scaled_l2oading.recycle();
						scaled_l2oading = null;
						scaled_l2oading = tmp;
					}
				}
			}
			else
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, w, h, false);
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * Tests bit channum-1 of channel_enable; with 0b0101, channels 1 and 3 are enabled.
	 */
	private boolean ChannelEnable (int channum) {

		if ( (channel_enable >> (channum-1)&1) == 1) {
			return true;
		} else 
			return false;
	}


   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Snap Shot");
		menu.add(0, 2, 0, "Email");
		menu.add(0, 3, 0, "Time Search");
		return true;
	}

	/**
	 * Option ids match those added in onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String imagePath;
		Intent intent;
		switch (item.getItemId()) {
		case 1 : 
			createExternalStoragePublicPicture(true);
			break;
		// Saves a snapshot without the shutter sound and shares it as a file URI. The path is kept
		// so onDestroy can delete it.
		case 2 :
			imagePath = createExternalStoragePublicPicture(false);
			if (imagePath == null) break;
			String fileUri = "file://" + imagePath;

			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUri));
			intent.setType("message/rfc822");
            is_sub_view = true;
			Intent chooser = Intent.createChooser(intent, "Choose Email Client");
			startActivity(chooser);
			email_file.add(imagePath);
			break;
		case 3:
			if(img_time >= 0) {
				playback_time.setTimeInMillis(img_time);
				showDialog(DIALOG_DATE);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores the reported resolution code on the active stream and restarts it with mode 0.
	 */
	public void streamChanged(int resolution) {
        if(currentStream == 0){
        	parm.playbackstream1.resolution = (byte)resolution;
        	streamChange(parm.playbackstream1, 0);
        }
        else {
        	parm.playbackstream2.resolution = (byte)resolution;
            streamChange(parm.playbackstream2, 0);
        }
	}

	@Override
	public void loginOK(int monNum) {
	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> log, int index) {
	}

	@Override
	public void onHDDStatus(int hdd_num, int total_size, int free_size) {
		
	}

	/**
	 * Drawing locks the holder's canvas on demand, and the draw methods return when lockCanvas
	 * gives null, so the surface lifecycle callbacks have no work.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	
}
