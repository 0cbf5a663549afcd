/*
 * Plays back recorded camera video inside an Activity and drives it from playback controls.
 * onCreate reads the connection parameters and the launch mode from the Intent into a JWebEyeParm
 * and builds the views. onResume then starts a PlaybackNetCtrl session, whose callbacks (loginOK,
 * loginFail and the displayImage overloads) store each frame in the shared `image` bitmap or a
 * grid slot and post a message so `handler` draws it on its own thread. play_mode records play or
 * pause for the single and grid layouts, and every control turns it into MonCtrl.mPlayMode,
 * playTime and mplayTime plus a sendVideoRequestBody call. img_time, the epoch milliseconds of the
 * last frame, drives the seek bar window (seek_start_time, seek_range), the timestamp overlay and
 * the date and time dialogs. onPause drops the session and recycles the bitmaps.
 */
package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.media.AudioManager;
import android.media.MediaScannerConnection;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements PlaybackInterface so PlaybackNetCtrl can report logins, frames and status here;
 * OnDismissListener for the calendar dialogs; OnGestureListener for geustureScanner, which gets
 * touches outside the zoom path; and SurfaceHolder.Callback, registered on holder1 with empty
 * callbacks.
 */
@SuppressLint("HandlerLeak")
public class ChannelPicker_Playback_pbTest extends Activity implements
		PlaybackInterface, DialogInterface.OnDismissListener,
		android.view.GestureDetector.OnGestureListener,
		SurfaceHolder.Callback {

	/**
	 * Drawn on the surface by setText when handler receives MSG_NO_VIDEO, which every displayImage
	 * overload posts for a null frame.
	 */
	final static private String TEXT_NO_VIDEO = "No Video";
	/**
	 * Drawn when connectionfailhandler gets error code 5, just before the unauthorized toast and
	 * finish().
	 */
	final static private String TEXT_COVERT_CHANNEL = "Covert Channel";

	/**
	 * Message codes for `handler`. They travel in msg.arg1, not msg.what, because handleMessage
	 * switches on arg1; MSG_REDRAW is posted locally by onConfigurationChanged.
	 */
	public final static int MSG_DRAW = 1;
	public final static int MSG_DISCONNECT = 2;
	public final static int MSG_NO_VIDEO = 3;
	public final static int MSG_STREAMINFO = 5;
	public final static int MSG_IS_NET_ERROR = 6;
	public final static int MSG_STREAMCHANGED = 7;
	public final static int MSG_EOF_BEGIN = 8;
	public final static int MSG_EOF_END = 9;
	public final static int MSG_SEEK = 10;
	public final static int MSG_REDRAW = 11;

	/**
	 * Arguments for setLayout. SINGLE_LAYOUT inflates the content view and binds every widget
	 * field, while the 3x and 4x values only toggle visibility. The *_PLAY and *_PAUSE values are
	 * stored in play_mode and never passed to setLayout, whose default case would reject them.
	 */
	private final static int SINGLE_LAYOUT = 3;
	private final static int MULTI_LAYOUT = 4;
	private final static int SINGLE_LAYOUT_NORMAL = 30;
	private final static int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private final static int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private final static int SINGLE_LAYOUT_MAXIMUM = 33;
	private final static int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	private final static int SINGLE_LAYOUT_NORMAL_PAUSE = 35;
	private final static int MULTI_LAYOUT_NORMAL = 40;
	private final static int MULTI_LAYOUT_NORMAL_PLAY = 41;
	private final static int MULTI_LAYOUT_NORMAL_PAUSE = 42;
	/**
	 * dZoom_mode values: NONE with no finger down, MOVE for a one-finger pan after ACTION_DOWN,
	 * IN_OUT for a pinch after the second pointer goes down. setBitmap draws the zoom map only
	 * when the mode is not NONE.
	 */
	final private static int DZOOM_NONE = 10;
	final private static int DZOOM_MOVE = 11;
	final private static int DZOOM_IN_OUT = 12;
	final private static int FLING_NONE = 20;
	final private static int FLING_LEFT = 21;
	final private static int FLING_RIGHT = 22;

	private static final int DIALOG_LIST = 0;

	/**
	 * Swipe thresholds shared by onFling, dZoom_onFling and the grid fling: horizontal travel over
	 * 120 px, vertical drift of at most 250 px, and speed over 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;
	private static final int PTZ_range = 10;

	private static final int DZOOM_MAX = 4;
	private static final int DZOOM_MIN_POINT = 50;

	private static final int STREAM_INFO_MAX = 3;
	private static final int PROGRESS_TIMEOUT = 10000;

	static final private String TAG = "picker_Playback";

	/**
	 * Static, so every instance of this screen shares it. It holds the grid column count, 1 to 4,
	 * taken from the PICKER_DIVISION_SETTING preference plus one and then changed by the btnCol
	 * handlers and by pinching the grid.
	 */
	static int column_size = 2;

	Canvas canvas;
	GridView myGV;
	MyGridItemAdapter gridItemAdapter;
	SurfaceHolder holder1;
	SurfaceView imageView1;
	private Bitmap zoomed_image;

	/**
	 * Placeholder decoded once in onCreate. scaled_l2oading is a copy resized to the source size
	 * by setRect, setRect_Multi and RefreshRect, drawn by drawL2oading and recycled in onPause.
	 */
	private Bitmap l2oading;

	private Bitmap scaled_l2oading;

	private TextView titletext;

	/**
	 * Set after a time jump while playing. The next displayImage call consumes it, blanks the
	 * surface and drops that frame, so no stale frame from before the jump is shown.
	 */
	boolean bClearView = false;

	/**
	 * src1 is the source rectangle in image pixels and dst1 the aspect-fitted destination on the
	 * surface view. Both stay null until a setRect variant succeeds, and setBitmap and setText
	 * recompute them and skip drawing while they are null.
	 */
	Rect src1 = null;
	Rect dst1 = null;

	/**
	 * Static timestamp of the last ShowProgress call. Progresshandler waits until 1000 ms have
	 * passed since it before clearing pending slots. progressing mirrors whether mDialog is
	 * showing.
	 */
	private static long progress_show_time = 0;
	private static boolean progressing = false;

	private boolean bIsFling = false;

	public String str_message;

	/**
	 * A static single-stream SoundPool for the shutter sound. onCreate loads the sound on a worker
	 * thread, so sound_id stays -1 until that load returns.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	private PlaybackNetCtrl MonCtrl;
	public JWebEyeParm[] eachParm;

	private ScaleGestureDetector mScaleDetector;

	private JWebEyeParm parm = null;

	/**
	 * Clamped to 0.1 to 100 by ScaleListener.onScale; only whether it grew or shrank against
	 * mPrevScaleFactor is used.
	 */
	private float mScaleFactor = 50.f;
	private float mPrevScaleFactor = 50.f;

	/**
	 * Value of the VIDEO_OUTPUT_SELECT preference, read in setLayout; 1 makes grid slots use
	 * scalebitmap.
	 */
	private static int nVideoout = 0;
	/**
	 * Latest single-channel frame. The displayImage overloads replace it from the controller
	 * callbacks and the UI thread draws it; both sides synchronize on whichever bitmap object is
	 * current at the time.
	 */
	private Bitmap image = null;
	private Lock lock = new ReentrantLock();
	/**
	 * Both come from the "cnt_channel" extra. ori_cnt_channel is the wrap limit in MoveChannel and
	 * is passed back to ChannelPicker.
	 */
	private int cnt_channel = 0;
	private int ori_cnt_channel = 0;
	/**
	 * Set to 1 when the screen opens on one channel and left at 4 otherwise. streamChange only
	 * acts at 1, and onTouchEvent picks the single-channel tap or the quadrant logic from it.
	 */
	private int division = 4;
	private ChannelPicker_Playback_pbTest mypoint = this;

	/**
	 * True while resumed. MSG_DISCONNECT and MSG_IS_NET_ERROR restart the session only when it is
	 * set, and onPause clears it before DisconnectAll so teardown does not trigger a reconnect.
	 */
	private boolean bReconnect = true;

	private android.view.GestureDetector myGestDetector;
	private android.view.GestureDetector geustureScanner = null;

	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private Dialog mDialog = null; 

	private int sound_id = -1;

	private String StreamStr = "2131755621..";

	private StreamInfo streams1[] = null;

	private int stream_num = -1;

	/**
	 * dZoom_useable is set by dZoomInit once src1 exists. is_zoomed is true while the crop is
	 * smaller than the full frame and blocks swipe channel changes. is_sub_view is set when a
	 * sub-screen is opened and cleared in onResume.
	 */
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE; 

	/**
	 * Crop window in image pixels. It starts as the whole of src1, and setBitmap clamps it to at
	 * least a quarter of each dimension and to the bitmap bounds.
	 */
	private double img_x, img_y;
	private double img_width, img_height;

	/**
	 * Last touch point, or pinch midpoint, in screen pixels; distance is the last pinch span,
	 * updated on every move so each step scales relative to the one before.
	 */
	private double x_pos, y_pos;
	private double distance;

	/**
	 * Display size captured by dZoomInit. A pinch uses it to weight how far the crop shifts toward
	 * the finger midpoint.
	 */
	private double display_width;
	private double display_height;

	/**
	 * channel_enable is a bitmask with bit n-1 set when channel n is enabled (see ChannelEnable).
	 * channel_picker selects behaviour: 1 and 3 return to ChannelPicker (3 through setResult), 2
	 * has no live view, and 100 builds placeholder streams, starts playing and returns to a live
	 * monitor.
	 */
	private int channel_enable = 0;
	private int channel_picker = 0;

	/**
	 * hasSecondStream is decided in loginOK from MonCtrl.AddedFunction. currentStream 0 means
	 * playbackstream1 and 1 means playbackstream2. applyStreamSelect makes loginOK read the
	 * PLAYBACK_RESOLUTION_SETTING preference only on the first login.
	 */
	public boolean hasSecondStream = false;
	public int currentStream = 0;
	private boolean applyStreamSelect = false;

	/**
	 * Last seek bar value computed by setBitmap. The bar is updated only when the new value
	 * differs and the previous one was not 0.
	 */
	private int prevTimeValue = 0;
	/**
	 * img_time is the epoch ms of the frame on screen. seek_start_time is the epoch ms where the
	 * seek window starts, with 0 meaning whole-day mode, and seek_range is the window length in
	 * seconds.
	 */
	private long img_time = 0;
	private long seek_start_time = 0;
	private long seek_range = 0;

	private long timezone = 0;
	private boolean isDstnow = false;

	/**
	 * playback_time holds the picked day at midnight, and mTimeSetListener adds the picked hour
	 * and minute to it. playback_time_temp keeps the same day with the previous hour and minute so
	 * the time dialog opens on them.
	 */
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();

	/**
	 * Last layout accepted by setLayout; dZoom_onFling ignores swipes while it is
	 * SINGLE_LAYOUT_SELECT_STREAM.
	 */
	private int layout_mode = -1;

	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;
	private LinearLayout singleTailBar = null;
	private LinearLayout gridLayout = null;

	/**
	 * True while MaximumWindow(false) has hidden every bar; streamChange and ServiceStopAll then
	 * leave the title untouched.
	 */
	private boolean bMaximum = false;

	/**
	 * Both flags are set in setLayout(SINGLE_LAYOUT) when HW_DECODING_SETTING is 0 and there is
	 * more than one channel. The btnCol handlers then only change curDivIndex, and setupGridView
	 * uses 4 slots per page.
	 */
	private boolean bUseTextureView = false;
	private boolean bUseHWDecode = false;
	private boolean swife_YN = false;
	private int current_channel_number = 1;
	private int maxDivIndex = 0;
	private int curDivIndex = 0;

	private Button btnDivisionMenu;
	private ImageButton btnRotation;
	private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;

	private Button btndivision, btnstream;
	private TextView textStart, textEnd;
	private Button btnRange;

	/**
	 * A 16:9 reference box, not pixels. setRect_Multi fits each source aspect ratio into it.
	 */
	public int image_width = 16;
	public int image_height = 9;
	/**
	 * Grid page index. A channel N on page p lives in slot N - p * cnt_channel_onepage - 1.
	 */
	int cur_page = 0;
	int cur_div_index = 1;
	int cnt_channel_onepage = 0;
	int touch_down_channel = 0;

	private int service_channel = 0;

	private int single_channel = 0;

	/**
	 * Stream selection buttons for the high and low streams; setLayout hides the third one.
	 */
	private Button[] encTypeBtn = new Button[3];

	/**
	 * Bottom bar buttons: 1 reverse speed or one-second step back, 2 play or pause, 3 forward
	 * speed or one-second step forward, 4 live, 5 time selector, 6 sound. setLayout sets their
	 * icons from play_mode, and they stay disabled until loginOK.
	 */
	private ImageButton btn1 = null, btn2 = null, btn3 = null, btn4 = null,
			btn5 = null, btn6 = null;

	SeekBar mySeekbar = null;
	TextView currentTimeTextView = null;

	/**
	 * playspeed indexes the speed table {-64 .. -1, 1 .. 64}, where 7 means 1x forward. Audio may
	 * only start at index 7.
	 */
	boolean isAudioOn = false;
	int playspeed = 0;
	boolean isCalenderOn = false;

	/**
	 * Paths of snapshots handed to a share intent; onDestroy deletes them.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();
	/**
	 * False until the first frame after a load or text draw. drawImage then sets it and runs
	 * dZoomInit, and onTouchEvent takes the zoom path only when it and dZoom_useable are both
	 * true.
	 */
	private boolean single_load = false;

	/**
	 * Makes sure only one failure toast is shown before the activity finishes.
	 */
	private boolean finish_toast = false;

	Display display = null;

	/**
	 * Start position in epoch seconds from the "playTime" extra, -1 when absent. loginOK replaces
	 * it with img_time / 1000 once frames have been shown, so a reconnect resumes where playback
	 * was.
	 */
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;
	/**
	 * Speed label appended to the timestamp overlay as "  <n>x" while playing.
	 */
	private String str_speed = "1";
	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens in setLayout below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		Utility.deleteResumeFile(this);

		// Keeps the requested orientation in step with the system auto-rotate setting; onDestroy
		// unregisters the observer.
		getContentResolver().registerContentObserver(
				android.provider.Settings.System
						.getUriFor("accelerometer_rotation"), true,
				rotationObserver);

		// Labels indexed by resolution code; empty strings fill the codes that have no label.
		strRes = new String[] { getString(R.string.TINY),
				getString(R.string.QCIF), getString(R.string.CIF),
				getString(R.string.HALF), getString(R.string.D1), "",
				"", "", "", getString(R.string._720P), "",
				getString(R.string._1080P) };

		strEnc = new String[] { "", "", getString(R.string.JPG),
				getString(R.string.MPEG), getString(R.string.MPEG),
				"", "", "", };

		l2oading = BitmapFactory.decodeResource(getResources(),
				R.drawable.l2oading);

		// The activity is its own listener here, so flings handed over from onTouchEvent reach
		// onFling below.
		geustureScanner = new android.view.GestureDetector(this);
		parm = new JWebEyeParm();
		this.parm.channelNum = 1;
		this.parm.webeyeService = this;
		applyStreamSelect = false;

		Intent intent = getIntent();
		// parseInt throws if the extra is missing or not numeric. Launchers pass cnt_channel and
		// add_port as strings, as btnBottom4 does with Integer.toString.
		ori_cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		parm.alias = intent.getStringExtra("add_alias");
		parm.username = intent.getStringExtra("add_id");
		parm.password = intent.getStringExtra("add_pw");
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.address = intent.getStringExtra("add_ip");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.serial = intent.getStringExtra("add_serial");
		parm.magicNum = intent.getShortArrayExtra("add_magic");

		parm.cnt_channel = ori_cnt_channel;

		channel_enable = intent.getIntExtra("channel_enable", 0);
		channel_picker = intent.getIntExtra("channel_picker", 1); 

		// Every mode except 100 gets both playback streams as Parcelables; mode 100 builds the
		// same placeholder StreamInfo for both.
		if (channel_picker != 100) {   
			parm.playbackstream1 =  (StreamInfo)intent.getExtras().getParcelable("playbackStream1");
			parm.playbackstream2 =  (StreamInfo) intent.getExtras()
					.getParcelable("playbackStream2");
		} else {
			parm.playbackstream1 = new StreamInfo((byte) 1,  
					(byte) 6, 30, (byte) 5, (byte) 7, (byte) 30, 0,
					(byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0,
					(byte) 0, (byte) 0, "temp");
			parm.playbackstream2 = new StreamInfo((byte) 1, 
					(byte) 6, 30, (byte) 5, (byte) 7, (byte) 30, 0,
					(byte) 5, (byte) 7, (byte) 0, (byte) 1, (byte) 0,
					(byte) 0, (byte) 0, "temp");
		}

		// Seconds part of the start position; playTime_msec carries the millisecond part.
		playTime = intent.getIntExtra("playTime", -1);
		playTime_msec = intent.getShortExtra("playTime_msec", (short) 0);

		this.parm.frameRate = 30;
		this.parm.channelNum = intent.getIntExtra("channelNum", 1);

		this.parm.monNum = 1; 

		cnt_channel = ori_cnt_channel;

		// The range menu is built before changeSeekRange(7, false) picks 24h, which gives
		// seek_range 86400 and seek_start_time 0. The seek bar is not touched yet because
		// setLayout has not created it.
		initializeRangeMenu();
		changeSeekRange(7, false); 

		// Must precede any other setLayout call, since those dereference the widget fields this
		// one binds.
		setLayout(SINGLE_LAYOUT);

		// Single-channel start: division 1 and the single view. DisconnectAll only drops a
		// controller if one exists, and the title shows the channel number.
		if (cnt_channel == 1) {
			division = 1;
			if (channel_picker == 100)
				play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
			setLayout(SINGLE_LAYOUT_NORMAL);
			bReconnect = true;
			DisconnectAll();
			src1 = null;
			dst1 = null;
			final String channelTitle = getString(R.string.Channel_) + parm.channelNum;
			titletext.setText(channelTitle);
		} else {
			if (channel_picker == 100)
				play_mode = MULTI_LAYOUT_NORMAL_PLAY;
			play_mode = MULTI_LAYOUT_NORMAL_PAUSE;
			// Grid start: the title shows the alias instead of a channel number.
			setLayout(MULTI_LAYOUT_NORMAL);
			String title = parm.alias;
			titletext.setText(title);
		}

		// Cached for the quadrant math in onTouchEvent and the size capture in dZoomInit.
		display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();

		// Loads the shutter sound off the UI thread; snapshots play it through sound_id.
		if (sound_id == -1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					sound_id = pool.load(ChannelPicker_Playback_pbTest.this,
							R.raw.sound_camera, 1);
				}
			}).start();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Log.d(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// bReconnect is re-armed so failures reconnect again. The progress dialog is shown unless
		// it is already up, and startService opens a fresh session whose loginOK resumes playback.
		is_sub_view = false;
		bReconnect = true;
		if (!progressing) {
			ShowProgress(division);
		}
		startService(parm);

	}

	@Override
	protected void onUserLeaveHint() {
		// Saves the connection parameters when the user leaves through Home; onCreate deletes that
		// file again.
		Utility.saveParamToFile(this, parm);
		Log.d(TAG, "Home Button Touch");

		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {

		// Restores the bars when maximized, then clears bReconnect before disconnecting so a
		// disconnect reported during teardown is not turned into a restart. Resetting
		// progress_show_time lets HideProgress(-1) clear pending slots at once.
		if (bMaximum)
			MaximumWindow(true);
		bReconnect = false;
		DisconnectAll();
		progress_show_time = 0;
		HideProgress(-1);

		// Bitmaps are recycled here, and the displayImage overloads and setRect variants recreate
		// them once frames arrive after onResume.
		if (image != null) {
			image.recycle();
			image = null;
		}

		if (scaled_l2oading != null) {
			scaled_l2oading.recycle();
			scaled_l2oading = null;
		}


		if (zoomed_image != null) {
			zoomed_image.recycle();
			zoomed_image = null;
		}

		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the snapshot files created for sharing.
		DeleteEmailFile();

		getContentResolver().unregisterContentObserver(rotationObserver);

		super.onDestroy();
	}

	/**
	 * Switches between sensor-driven and fixed orientation whenever the system auto-rotate setting
	 * changes.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				Log.d(TAG, "Auto Change Rotation");
			} else {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				Log.d(TAG, "Manual Change Rotation");
			}
		}
	};

	/**
	 * The frame bitmap is recycled even when lockCanvas fails, so the next displayImage always
	 * starts from a fresh copy. On success the surface is painted black.
	 */
	private void clearImageView() {

		if (image != null) {
			synchronized (image) {
				image.recycle();
				image = null;
			}
		}

		canvas = holder1.lockCanvas();

		if (canvas == null) {
			Log.e(TAG, "lockCanvas fail");
			return;
		}
		canvas.drawColor(Color.BLACK);
		holder1.unlockCanvasAndPost(canvas);
	}
	private QuickAction menuRange;

	/**
	 * Action ids 1 to 7 match the cases in changeSeekRange. menuRange is reused, so calling this a
	 * second time would append duplicate items.
	 */
	private void initializeRangeMenu() {
		if (menuRange == null) {
			menuRange = new QuickAction(this, 1);
		}
		String action_title = "5m"; 
		ActionItem nextItem = new ActionItem(1, action_title, null);
		menuRange.addActionItem(nextItem); 
		action_title = "10m";
		nextItem = new ActionItem(2, action_title, null);
		menuRange.addActionItem(nextItem);

		action_title = "30m";
		nextItem = new ActionItem(3, action_title, null);
		menuRange.addActionItem(nextItem);

		action_title = "1h";
		nextItem = new ActionItem(4, action_title, null);
		menuRange.addActionItem(nextItem);

		action_title = "6h";
		nextItem = new ActionItem(5, action_title, null);
		menuRange.addActionItem(nextItem);

		action_title = "12h";
		nextItem = new ActionItem(6, action_title, null);
		menuRange.addActionItem(nextItem);

		action_title = "24h";
		nextItem = new ActionItem(7, action_title, null);
		menuRange.addActionItem(nextItem);

		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {

			Log.i(TAG, "menuRange Item " + actionId + " was clicked");
			changeSeekRange(actionId, true);
		}
	};

	/**
	 * Sets the window length in seconds. For ids 1 to 6 the window is centered on img_time; for
	 * example id 3 gives 1800 s and a start of img_time - 900000 ms. Id 7 uses start 0, which
	 * setSeekRangeText and setSeekbarTimeValue treat as the whole day. An unknown id gives range 0
	 * and a start of img_time.
	 */
	private void changeSeekRange(int actionId, boolean set_seekbar) {
		String text = "";

		switch (actionId) {
		case 1:
			seek_range = 60 * 5;
			text = "5m";
			break;
		case 2:
			seek_range = 60 * 10;
			text = "10m";
			break;
		case 3:
			seek_range = 60 * 30;
			text = "30m";
			break;
		case 4:
			seek_range = 60 * 60;
			text = "1h";
			break;
		case 5:
			seek_range = 60 * 60 * 6;
			text = "6h";
			break;
		case 6:
			seek_range = 60 * 60 * 12;
			text = "12h";
			break;
		case 7:
			seek_range = 60 * 60 * 24;
			text = "24h";
			break;
		default:
			seek_range = 0;
			break;
		}

		if (actionId < 7) {
			seek_start_time = img_time - seek_range * 1000 / 2; // start
			// 기준점은
			// 이미지
			// 기준으로
		} else {
			seek_start_time = 0;
		}

		// onCreate passes false because the seek bar and the range button are not bound yet.
		if (set_seekbar) {
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(text);
			setSeekRangeText();
		}
	}
 
	/**
	 * Moves the window forward by its own length. It is called from displayImage, so the label
	 * update is posted to the UI thread; only the Runnable's run() is used, and the Thread wrapper
	 * is never started.
	 */
	private void changeNextTimeRange() {
		seek_start_time = seek_start_time + seek_range * 1000;

		runOnUiThread(new Thread(new Runnable() {

			@Override
			public void run() {
				setSeekRangeText();
			}
		}));

	}

	/**
	 * Moves the window back by its own length, as changeNextTimeRange does forward.
	 */
	private void changePrevTimeRange() {
		seek_start_time = seek_start_time - seek_range * 1000;

		runOnUiThread(new Thread(new Runnable() {

			@Override
			public void run() {
				setSeekRangeText();
			}
		}));

	}

	/**
	 * In whole-day mode the labels are fixed. Otherwise it formats the start and start + range in
	 * local time; for example a 10:00:00 start with 1h shows 10:00:00 to 11:00:00.
	 */
	private void setSeekRangeText() {
		if (seek_start_time == 0) {

			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
		} else {
			Date start = new Date(seek_start_time);
			Date end = new Date(seek_start_time + seek_range * 1000);
			Calendar s_cal = Calendar.getInstance();
			Calendar e_cal = Calendar.getInstance();
			s_cal.setTime(start);
			e_cal.setTime(end);

			textStart.setText(String.format("%02d:%02d:%02d",
					s_cal.get(Calendar.HOUR_OF_DAY),
					s_cal.get(Calendar.MINUTE), s_cal.get(Calendar.SECOND)));
			textEnd.setText(String.format("%02d:%02d:%02d",
					e_cal.get(Calendar.HOUR_OF_DAY),
					e_cal.get(Calendar.MINUTE), e_cal.get(Calendar.SECOND)));
		}
	}

	/**
	 * Restarts whichever stream is current with the given play/pause mode.
	 */
	public void streamReset(int mode) {
		if (currentStream == 0)
			streamChange(parm.playbackstream1, mode);
		else
			streamChange(parm.playbackstream2, mode);
	}

	
	/**
	 * While playing, it steps the speed index down and clamps it to 0..6, so any forward speed
	 * falls straight to -1x and later presses go -2x, -4x and so on to -64x. Reaching -1 can only
	 * come from a forward speed, so queued forward frames are cleared. Audio is stopped because it
	 * only runs at 1x.
	 */
	public void btnBottom1(View view) {
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
				|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
			
			int speed[] = { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32,
					64 };
			if (playspeed - 1 < 0) {
				playspeed = 0;
			} else
				playspeed--;

			if (playspeed >= 7) {
				playspeed = 6;
			}
			int a = speed[playspeed];
			str_speed = a + "";
			if (a == -1) {
				MonCtrl.clearQueue();
			}
			if (isAudioOn) {
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, a);

		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
				|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {

			// While paused it asks for a single frame one second back. For example img_time
			// 1700000000500 gives playTime 1699999999 and mplayTime 500.
			MonCtrl.mPlayMode = 0;
			
			MonCtrl.preserveQueue(false);
			MonCtrl.clearQueue();
			MonCtrl.playTime = (int) (img_time / 1000) - 1;
			MonCtrl.mplayTime = (int) (img_time % 1000);
			if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				setLayout(SINGLE_LAYOUT_NORMAL);

			} else {

				setLayout(MULTI_LAYOUT_NORMAL);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			Log.e(TAG, "req backward one");
		}
	}

	/**
	 * Toggles the state. Playing becomes paused with mPlayMode 0. Paused becomes playing at 1x
	 * (index 7) with mPlayMode 1. In both cases the queue is not preserved, audio is stopped and
	 * the icons are refreshed before the request goes out.
	 */
	public void btnBottom2(View view) {
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
				|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
			MonCtrl.mPlayMode = 0;
		
			MonCtrl.playTime = 0;

			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
				play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
				setLayout(SINGLE_LAYOUT_NORMAL);
			}

			else {
				play_mode = MULTI_LAYOUT_NORMAL_PAUSE;

				setLayout(MULTI_LAYOUT_NORMAL);
			}
			MonCtrl.preserveQueue(false);
			if (isAudioOn) {
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);

		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
				|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {
			
			MonCtrl.mPlayMode = 1;

			playspeed = 7;
			int speed[] = { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32,
					64 };
			int a = speed[playspeed];
			str_speed = a + "";
			if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
				play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
				setLayout(SINGLE_LAYOUT_NORMAL); 
			}

			else {
				play_mode = MULTI_LAYOUT_NORMAL_PLAY;

				setLayout(MULTI_LAYOUT_NORMAL); 
			}

			MonCtrl.preserveQueue(false);
			if (isAudioOn) {
				stopAudio();
				setAudioIcon(0);
			}

			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, a);

		}
	}

	/**
	 * Mirrors btnBottom1. While playing, the index steps up and is clamped to 7..13, so any
	 * reverse speed jumps to 1x and clears the queue. While paused it asks for one second forward.
	 */
	public void btnBottom3(View view) {

		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
				|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
			
			int speed[] = { -64, -32, -16, -8, -4, -2, -1, 1, 2, 4, 8, 16, 32,
					64 };
			if (playspeed + 1 > 13) {
				playspeed = 13;
			} else
				playspeed++;

			if (playspeed <= 6) {
				playspeed = 7;
			}
			int a = speed[playspeed];
			str_speed = a + "";

			if (a == 1) {
				MonCtrl.clearQueue();
			}
			if (isAudioOn) {
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, a);

		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
				|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {

			MonCtrl.preserveQueue(false);
			
			
			// Both branches ask for img_time plus one second; the first also clears the decoder
			// queue when frames are still waiting in it.
			if (MonCtrl.image_decoder[current_channel_number] != null
					&& MonCtrl.image_decoder[current_channel_number]
							.QueueSize() > 0) {
				MonCtrl.mPlayMode = 0;
				MonCtrl.clearQueue();
				MonCtrl.playTime = (int) (img_time / 1000) + 1;
				MonCtrl.mplayTime = (int) (img_time % 1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode,
						false);
			} else {

				MonCtrl.mPlayMode = 0;
				MonCtrl.playTime = (int) (img_time / 1000) + 1;
				MonCtrl.mplayTime = (int) (img_time % 1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
		}

		// Refreshes the icons so they match play_mode in both branches.
		if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
				|| play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {

			setLayout(SINGLE_LAYOUT_NORMAL);

		} else if (play_mode == MULTI_LAYOUT_NORMAL_PAUSE
				|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {

			setLayout(MULTI_LAYOUT_NORMAL);

		}
	}

	public void btnBottomShot(View view) {

		createExternalStoragePublicPicture(true);
	}

	/**
	 * Live button. Mode 2 only shows a toast. Mode 100 opens the live monitor (the P2P variant
	 * when win_dvr is 3) with the same credentials and finishes. Modes 1 and 3 return to
	 * ChannelPicker with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance on the back stack is
	 * brought forward.
	 */
	public void btnBottom4(View view) {

		if (channel_picker == 2) {
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		} else if (channel_picker == 100) {
			Intent intent;
			if (parm.win_dvr == 3) {
				intent = new Intent(mypoint, ActMonitorP2P.class);   
			} else {
				intent = new Intent(mypoint, ActMonitor.class);    
			}

			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("channelNum", parm.channelNum);
			intent.putExtra("channel_enable", channel_enable);	
			// Passed as a string because the receiving screens parse it with parseInt, as onCreate
			// here does.
			intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
			intent.putExtra("channel_picker", 100); 

			if(parm.magicNum != null)
				intent.putExtra("add_magic", parm.magicNum);
			else
				WebEye.NSLog.w("Listener", "magic number is null");

			
			startActivity(intent);
			finish();

		} else if (channel_picker == 1 || channel_picker == 3) {
			Intent intent = new Intent(this, ChannelPicker.class);
			intent.putExtra("add_alias", parm.alias);
			intent.putExtra("add_ip", parm.address);
			intent.putExtra("add_port", Integer.toString(parm.port));
			intent.putExtra("add_id", parm.username);
			intent.putExtra("add_pw", parm.password);
			intent.putExtra("win_dvr", parm.win_dvr);
			intent.putExtra("add_serial", parm.serial);
			intent.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
			intent.putExtra("channel_enable", channel_enable);
			intent.putExtra("channel_picker", 1);
			intent.putExtra("playbackStream1", parm.playbackstream1);
			intent.putExtra("playbackStream2", parm.playbackstream2);
			
			intent.putExtra("channelNum", parm.channelNum);
			
			if(parm.magicNum != null)
			intent.putExtra("add_magic", parm.magicNum);
			else
				WebEye.NSLog.w("Listener", "magic number is null");
				
			intent.putExtra("startFlag", 1); 

			if (isAudioOn) {
				removeAudio();
				setAudioIcon(0);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Opens the calendar built from MonCtrl.monLog, which requires a playback time and a non-empty
	 * log. When the real display is larger than the usable one, the offset is derived from the
	 * difference: usable 1080x2160 and real 1080x2280 give diffheight 120, so left 1020 and top
	 * 2040; otherwise -1 is passed for both.
	 */
	public void btnBottom5(View view) {

		if (img_time >= 0) {

			if (MonCtrl.monLog.size() == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.empty_pb_log, Toast.LENGTH_LONG).show();
				return;
			}

			int left = -1;
			int top = -1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int usableHeight = metrics.heightPixels;
				int usableWidth = metrics.widthPixels;
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
				int realHeight = metrics.heightPixels;
				int realWidth = metrics.widthPixels;
				if (realHeight != usableHeight || realWidth != usableWidth) {
					int diffheight = realHeight - usableHeight;
					int diffwidth = realWidth - usableWidth;
					if (diffwidth == 0) {
						left = usableWidth - diffheight / 2;
						top = usableHeight - diffheight;
					} else {
						left = usableWidth - diffwidth / 2;
						top = usableHeight - diffwidth;
					}
				}
			}

			// nCheck 0 lets the first confirmed selection through in onDismiss; it is then set to
			// 1 so later callbacks do nothing.
			nCheck = 0;
			gsCalendarDlg dlg = new gsCalendarDlg(this, MonCtrl.monLog, left,
					top);
			dlg.setOnDismissListener(mypoint);
			// A cancel caused by onConfigurationChanged consumes autoCalendarRefresh and keeps
			// isCalenderOn true, because the dialog is reopened at once. Any other cancel marks
			// the calendar as closed.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (!autoCalendarRefresh) {
						isCalenderOn = false;
					}else
					{
						autoCalendarRefresh = false;
					}
					
				}
			});
			dlg.show();
			tempDialog = dlg;
			isCalenderOn = true;
			

		} else {

			Toast.makeText(getApplicationContext(), R.string.empty_playtime,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs for the calendar dialogs only, since it casts to gsCalendarDlg. Selection 1 keeps the
	 * picked day with the current hour and minute in playback_time_temp, moves playback_time to
	 * that day's midnight (the deprecated Date constructor takes the year minus 1900) and opens
	 * DIALOG_TIME.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {

		gsCalendarDlg tmp_dlg = (gsCalendarDlg) arg0;
		tmp_dlg.getTime();
		int select = tmp_dlg.getSelect();
		Calendar tmp_cal = tmp_dlg.getCalendar();

		if (select == 1) { 

			if (nCheck != 0)
				return;
			nCheck = 1;
			Date date = new Date(tmp_cal.get(Calendar.YEAR) - 1900,
					tmp_cal.get(Calendar.MONTH), tmp_cal.get(Calendar.DATE),
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE));
			Date date2 = new Date(tmp_cal.get(Calendar.YEAR) - 1900,
					tmp_cal.get(Calendar.MONTH), tmp_cal.get(Calendar.DATE));

			playback_time_temp.setTime(date);
			playback_time.setTime(date2);
			Log.e(TAG, "onTime TIME = " + playback_time.getTimeInMillis());
			showDialog(2);

		} 

		// Whatever was selected, the calendar is closed and forgotten so onConfigurationChanged
		// will not reopen it.
		tmp_dlg.cancel();
		isCalenderOn = false;
		tempDialog = null;

	}
	
	/**
	 * Asks the controller for video plus audio, empties the audio queue and then starts the
	 * player.
	 */
	public void startAudio() {

		isAudioOn = true;
		MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode,
				false);

		MonCtrl.myAudioPlayer.resetQueue();
		MonCtrl.myAudioPlayer
				.PlayPB();

	}

	/**
	 * Stops the player and asks for video only again, in the current play mode.
	 */
	public void stopAudio() {
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop_PB();
		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode,
				false);

	}

	/**
	 * Only stops the player, with no new request; used when leaving the screen.
	 */
	public void removeAudio() {
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop();
	}

	/**
	 * 1 shows the sound-on icon, any other value the sound-off icon.
	 */
	public void setAudioIcon(int a) {
		if (a == 1)
			btn6.setImageResource(R.drawable.btn_sound_on);
		else
			btn6.setImageResource(R.drawable.btn_sound_off);
	}

	/**
	 * Column buttons always leave single-channel mode. On hardware decoding they only set
	 * curDivIndex, and one column is refused when maxDivIndex is 1. Otherwise they resize the
	 * adapter items, set the grid columns and show the grid layout.
	 */
	public void btnCol1(View view) {

		if (bUseHWDecode) {
			if (maxDivIndex == 1 && bUseHWDecode)
				return;

			curDivIndex = 0;
			if (single_channel == 1) {
				single_channel = 0;
			}
		} else {

			if (single_channel == 1) {
				single_channel = 0;
			}

			final Display display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			column_size = 1;
			gridItemAdapter.setSize(column_size, display);
			gridItemAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Same as btnCol1 with two columns, or index 1 on hardware decoding.
	 */
	public void btnCol2(View view) {
		if (bUseHWDecode) {
			curDivIndex = 1;
			if (single_channel == 1) {
				single_channel = 0;
			}

		
		} else {
			if (single_channel == 1) {
				single_channel = 0;
			}
			final Display display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			column_size = 2;
			gridItemAdapter.setSize(column_size, display);
			gridItemAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Same as btnCol1 with three columns, or index 2 on hardware decoding.
	 */
	public void btnCol3(View view) {

		if (bUseHWDecode) {
			curDivIndex = 2;
			if (single_channel == 1) {
				single_channel = 0;
			}

		
		} else {
			if (single_channel == 1) {
				single_channel = 0;
			}
			final Display display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			column_size = 3;
			gridItemAdapter.setSize(column_size, display);
			gridItemAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Same as btnCol1 with four columns, or index 3 on hardware decoding.
	 */
	public void btnCol4(View view) {
		if (bUseHWDecode) {
			curDivIndex = 3;
			if (single_channel == 1) {
				single_channel = 0;
			}

	
		} else {
			if (single_channel == 1) {
				single_channel = 0;
			}
			final Display display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			column_size = 4;
			gridItemAdapter.setSize(column_size, display);
			gridItemAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			setLayout(MULTI_LAYOUT_NORMAL);
		}
	}

	/**
	 * Sound toggles only in single-channel play mode. Starting needs MonCtrl.isSoundAble == 1 and
	 * 1x speed (index 7), otherwise a toast explains why. In pause a toast says play mode is
	 * required, and grid modes do nothing.
	 */
	public void btnBottom6(View view) {
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {

			if (MonCtrl.isSoundAble == 1 && !isAudioOn) {
				if (playspeed != 7) {
					Toast.makeText(getApplicationContext(),
							R.string.default_play_speed, Toast.LENGTH_LONG)
							.show();
					return;
				}
				
				Toast.makeText(getApplicationContext(), R.string.audio_start,
						Toast.LENGTH_LONG).show();
				startAudio();
				setAudioIcon(1);
			} else if (isAudioOn) {
				Toast.makeText(getApplicationContext(), R.string.audio_stop,
						Toast.LENGTH_LONG).show();
				stopAudio();
				setAudioIcon(0);
			}
		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
			Toast.makeText(getApplicationContext(), R.string.play_mode_only,
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Leaves the screen according to channel_picker. Mode 3 reports result 1 here, while
	 * onBackPressed reports 0, so the caller can tell the two exits apart.
	 */
	public void btnDivision(View view) {

		if (isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}
		switch (channel_picker) {

		case 1:
			onBackPressed();
			break;

		case 2:
			finish();
			break;
		case 3:
			setResult(1);
			finish();
			break;

		case 100:
			finish();
		}

	}

	/**
	 * Audio is always torn down first. Modes 1 and 2 use normal back handling, mode 3 returns
	 * result 0, and all other modes just finish.
	 */
	@Override
	public void onBackPressed() {
		if (isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}
		switch (channel_picker) {
		case 1:
			super.onBackPressed();
			break;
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

	/**
	 * Shows the stream selection bar in place of the title and bottom bars.
	 */
	public void btnStream(View view) {
		setLayout(SINGLE_LAYOUT_SELECT_STREAM);

	}

	
	/**
	 * Opens the log type list built in onCreateDialog.
	 */
	public void btnLog(View view) {

		is_sub_view = true;
		showDialog(DIALOG_LIST);

	}

	/**
	 * Restarts only when the stream actually changes, and always closes the selection bar.
	 */
	public void btnEncType1(View view) {
		if (currentStream != 0) {
			currentStream = 0;
			streamChange(parm.playbackstream1, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}

	/**
	 * Switches to the second stream, mirroring btnEncType1.
	 */
	public void btnEncType2(View view) {
		if (currentStream != 1) {
			currentStream = 1;
			streamChange(parm.playbackstream2, MonCtrl.mPlayMode);
		}
		btnStreamCancel(null);
	}

	public void btnEncType3(View view) {
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View view) {
		setLayout(SINGLE_LAYOUT_NORMAL);
	}

	/**
	 * tempDialog is the calendar currently shown by btnBottom5, kept so onConfigurationChanged can
	 * reopen it. The target fields hold the time under the seek thumb, written in
	 * onProgressChanged and applied in onStopTrackingTouch.
	 */
	Dialog tempDialog;
	int targetHour, targetMinute, targetSecond;

	private static final int DIALOG_DATE = 1;
	/**
	 * Equal to the literal 2 that onDismiss passes to showDialog.
	 */
	private static final int DIALOG_TIME = 2;

	/**
	 * Runs before each display of a cached dialog. It relabels the positive button, re-arms nCheck
	 * and loads the pickers with the day from playback_time and the hour and minute from
	 * playback_time_temp.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Button btn;

		switch (id) {

		case DIALOG_DATE:
			DatePickerDialog tmp_dlg = 
					(DatePickerDialog) dialog;

			btn = tmp_dlg.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btn != null)
				btn.setText(getString(R.string.time_picker_save));

			nCheck = 0;
			tmp_dlg.updateDate(playback_time.get(Calendar.YEAR),
					playback_time.get(Calendar.MONTH),
					playback_time.get(Calendar.DATE));
			break;
		case DIALOG_TIME:
			TimePickerDialog tmp_dlg1 = 
					(TimePickerDialog) dialog;
			btn = tmp_dlg1.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btn != null)
				btn.setText(getString(R.string.time_picker_save));
			nCheck = 0;
			tmp_dlg1.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY),
					playback_time_temp.get(Calendar.MINUTE));
			break;

		}

	}


	/**
	 * Builds each dialog once until removeDialog drops it. Every cancel route sets nCheck to 1, so
	 * a set callback that arrives afterwards returns early, and removeDialog forces a fresh build
	 * on the next showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		
		case DIALOG_DATE:
			int y = playback_time.get(Calendar.YEAR);
			int m = playback_time.get(Calendar.MONTH);
			int d = playback_time.get(Calendar.DATE);
			DatePickerDialog dialog = new DatePickerDialog(this,
					mDateSetListener, y, m, d);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					nCheck = 1;
					removeDialog(DIALOG_DATE);
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							nCheck = 1;
							removeDialog(DIALOG_DATE);
						}
					});
			// Back sets nCheck before the default handling cancels the dialog; returning false
			// lets that handling go ahead.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					return false;
				}
			});
			return dialog;
		case DIALOG_TIME:
			TimePickerDialog time_dialog = new TimePickerDialog(this,
					mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE), false);
			time_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					nCheck = 1;
					removeDialog(DIALOG_TIME);
				}
			});
			time_dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.time_picker_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							nCheck = 1;
							removeDialog(DIALOG_TIME);
						}
					});
			time_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						nCheck = 1;
					}
					return false;
				}
			});
			return time_dialog;
		// Log type list. For win_dvr 2, choice 1 is refused, as is choice 0 for two magicNum
		// combinations. Any other choice opens ActPlaybackLog with the credentials and the chosen
		// label.
		case DIALOG_LIST:
			AlertDialog.Builder alert_list = new AlertDialog.Builder(mypoint)
					.setItems(R.array.logtype,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int chosen) {

									if (parm.win_dvr == 2 && chosen == 1) {
										Toast.makeText(
												getApplicationContext(),
												R.string.Not_Supported,
												Toast.LENGTH_LONG).show();
										return;
									}
									if (parm.win_dvr == 2 && chosen == 0){
										
										if( parm.magicNum != null && (parm.magicNum[2] == 0x103D && parm.magicNum[3] == 0x00E8)) {
											
											Toast.makeText(getApplicationContext(),R.string.Not_Supported,Toast.LENGTH_LONG).show();
											return;
										}
										else if(parm.magicNum!=null && (parm.magicNum[2] == 0x1040 && parm.magicNum[3] == 0x00EB)) {
											Toast.makeText(getApplicationContext(), R.string.Not_Supported,Toast.LENGTH_LONG).show();
											return;
										}
									}
									Resources res = getResources();
									String sel_actions[] = res
											.getStringArray(R.array.logtype);

									Intent intent = new Intent(
											mypoint,
											com.pelvania.MyCCTV.ActPlaybackLog.class); 

									intent.putExtra("add_ip", parm.address);
									intent.putExtra("add_port",
											Integer.toString(parm.port));
									intent.putExtra("add_id", parm.username);
									intent.putExtra("add_pw", parm.password);
									intent.putExtra("win_dvr", parm.win_dvr);
									intent.putExtra("serial", parm.serial);

									intent.putExtra("add_action",
											sel_actions[chosen]);
									startActivity(intent);

								}
							});

			return alert_list.create();
		}

		return null;
	}

	/**
	 * While paused no new frame arrives after a rotation, so MSG_REDRAW re-fits the last frame 500
	 * ms later. If the calendar is open it is cancelled and reopened through btn5, and
	 * autoCalendarRefresh tells its cancel listener not to clear isCalenderOn.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
				|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_REDRAW; 
			handler.sendMessageDelayed(msg, 500);
		}

		if (!isCalenderOn) {
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d(TAG, "onConfigurationChanged " + newConfig.orientation);
		} else {
			// reopen the calendar so it is laid out for the new orientation
			if(tempDialog != null)
			{
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}
				
			super.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Same path as onDismiss for the date dialog: the picked day with the previous hour and minute
	 * goes to playback_time_temp, the day's midnight to playback_time, and the time dialog
	 * follows.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			if (nCheck != 0)
				return;
			nCheck = 1;
			Date date = new Date(year - 1900, month, dayOfMonth,
					playback_time.get(Calendar.HOUR_OF_DAY),
					playback_time.get(Calendar.MINUTE));
			Date date2 = new Date(year - 1900, month, dayOfMonth);
			playback_time_temp.setTime(date);
			playback_time.setTime(date2);
			Log.e(TAG, "TIME = " + playback_time.getTimeInMillis());
			showDialog(DIALOG_TIME);

		}
	};

	/**
	 * Adds the picked hour and minute to the midnight in playback_time, so 14:30 becomes midnight
	 * plus 14 h 30 min. The result becomes img_time and is split into seconds and milliseconds for
	 * MonCtrl. The request uses the mode that matches play_mode and includes audio, after emptying
	 * its queue, when audio is on.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onTimeSet(TimePicker arg0, int arg1, int arg2) {
			if (nCheck != 0)
				return;
			nCheck = 1;
			playback_time.add(Calendar.HOUR_OF_DAY, arg1);
			playback_time.add(Calendar.MINUTE, arg2);
			playback_time.add(Calendar.SECOND, 0);
			playback_time.add(Calendar.MILLISECOND, 0);
			long new_time = playback_time.getTimeInMillis();

			img_time = new_time; 

			MonCtrl.playTime = (int) (new_time / 1000);
			MonCtrl.mplayTime = (int) (new_time % 1000);

			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
					|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
				MonCtrl.mPlayMode = 1;
			} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
					|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {
				MonCtrl.mPlayMode = 0;
			}
			if (!isAudioOn) {
				MonCtrl.sendVideoRequestBody(
						MonCtrl.mPlayMode, false);
			} else {
				
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.sendVideoRequestBodyAudio(
						MonCtrl.mPlayMode, false); 					
			}
			mySeekbar.setProgress(setSeekbarTimeValue());

			// Old frames must not show after the jump. While playing, bClearView makes the next
			// displayImage blank the screen; while paused the view is cleared right away.
			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
					|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
				MonCtrl.preserveQueue(false);

				MonCtrl.clearQueue();
				bClearView = true;
			} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
					|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {
				MonCtrl.clearQueue();
				clearImageView();
			}

		}
	};

	/**
	 * 0 means a date or time choice is still pending; 1 means it was handled or cancelled.
	 */
	int nCheck = 0;
	boolean configurationChanged = false;

	boolean autoCalendarRefresh = false;
	
	/**
	 * Created with the activity and handed to the controller through getHandler, so drawing and
	 * status text always run on this handler's thread. It dispatches on msg.arg1.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MSG_DRAW:
				drawImage();
				break;

			case MSG_NO_VIDEO:
				setText(TEXT_NO_VIDEO, holder1, canvas, parm);
				break;

			// Replaces the whole session with a new login, but only while bReconnect is set.
			case MSG_IS_NET_ERROR:
				if (bReconnect && MonCtrl != null) {
					MonCtrl.onDisconnect();
					MonCtrl = null;
					startService(parm);
				}
				break;

			case MSG_STREAMCHANGED:
				streamChanged(msg.arg2);
				break;

			// Posted by onServiceStop. It restarts the stream on the existing controller in mode 0
			// and shows the placeholder, and a non-zero result drops the controller.
			case MSG_DISCONNECT:

				if (bReconnect) {
					int result = MonCtrl.startService(parm, 0);
					drawL2oading(holder1, canvas, parm);
					if (result != 0)
						MonCtrl = null;
				}
				break;

			case MSG_EOF_BEGIN:
				setText(str_message, holder1, canvas, parm);
				break;
			case MSG_EOF_END:
				setText(str_message, holder1, canvas, parm);
				break;
			case MSG_SEEK:
				setText(str_message, holder1, canvas, parm);
				break;

			// Re-fits the last frame after a rotation. A same-size copy goes back through
			// displayImage, which replaces `image` and posts MSG_DRAW.
			case MSG_REDRAW:
				if (image != null) {
					Log.d(TAG, "MSG_REDRAW");
					synchronized (image) {
						Bitmap scaled_image = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);

						if (single_channel == 1) {
							setRect(parm);
							RefreshRect(scaled_image.getWidth(), scaled_image.getHeight());
							displayImage(scaled_image, true,
									parm.channelNum);
						} else {
							for (int i = 0; i < cnt_channel_onepage; i++) {
								setRect_Multi(eachParm[i]);
								RefreshRect(scaled_image.getWidth(), scaled_image.getHeight());
								displayImage(scaled_image, true,
										eachParm[i].channelNum);
							}
						}
					}
				}

				break;
			default:
				break;
			}
		}
	}; 

	/**
	 * Moves the stream button label update from setStreamTransition onto this handler's thread.
	 */
	private Handler streamHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};

	private boolean bPauseDraw = false;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Pending flags for up to four views. The progress dialog stays up while any flag is true.
	 */
	private boolean[] MonNums = new boolean[] { false, false, false, false };

	/**
	 * what 1 to 4 clears that slot. what -1 is a periodic check: after 1000 ms have passed since
	 * ShowProgress it clears the remaining slots with a blank text draw, otherwise it re-posts
	 * itself every second while progressing. Every message ends by dismissing the dialog once no
	 * slot is pending.
	 */
	final Handler Progresshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mDialog == null)
				return;
			if (msg.what > 0 && msg.what <= 4) {
				MonNums[msg.what - 1] = false;
			} else if (msg.what == -1) {
				if (progress_show_time + 1000 <= System.currentTimeMillis()) {
					for (int i = 0; i < MonNums.length; i++) {
						if (MonNums[i]) {
							setText("", holder1, canvas, parm);
							MonNums[i] = false;
						}
					}
				} else {
					if (progressing)
						Progresshandler.sendEmptyMessageDelayed(-1, 1000);
				}
			}

			for (boolean MonNum : MonNums) {
				if (MonNum)
					return;
			}

			if (progressing) {
				synchronized (mDialog) {
					mDialog.dismiss(); 

					WebEye.NSLog.d(TAG, "Hide Progress " + mDialog.isShowing());

					mDialog = null; 
					progressing = false;
				}
			}
		}
	}; 

	/**
	 * -1 means no ACTION_DOWN was recorded, and the tap tests require both values to be set. A tap
	 * is shorter than 5000 ms and stays within 30 px on each axis.
	 */
	private float startX = -1, startY = -1;

	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;
	private long startMSec;

	/**
	 * Creates the non-cancelable dialog lazily and shows it only once. It then stamps the time and
	 * starts the -1 check. The count is only logged; an enabled channel marks slot 0 pending and
	 * blanks the surface.
	 */
	public synchronized void ShowProgress(int count) {
		WebEye.NSLog.d(TAG, "test show " + count);

		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}

		if (!progressing) {
			synchronized (mDialog) {
				mDialog.show();
				WebEye.NSLog.d(TAG, ">> progress show " + mDialog.isShowing());
				progressing = true;
			}
		}

		progress_show_time = System.currentTimeMillis();
		Progresshandler.sendEmptyMessage(-1);

		if (ChannelEnable(parm.channelNum)) {
			MonNums[0] = true;
			setText("", holder1, canvas, parm);
			MonNums[1] = false;
			MonNums[2] = false;
			MonNums[3] = false;
		}
	}

	/**
	 * Posts the slot number, or -1, to Progresshandler.
	 */
	public void HideProgress(int what) {
		Progresshandler.obtainMessage(what).sendToTarget();
	}

	/**
	 * Replaces any previous controller and posts a no-video placeholder for every slot on the
	 * page. If Login fails, channel 1 shows the connection failure toast through
	 * connectionfailhandler, and the activity finishes in any case.
	 */
	public void startService(JWebEyeParm target) {
		if (MonCtrl != null) {
			stopService(target, true);
		}

		MonCtrl = new PlaybackNetCtrl(target);
		MonCtrl.onepage_ch_count = cnt_channel_onepage;

		for (int i = 0; i < cnt_channel_onepage; i++) {
			displayImage(null, false, eachParm[i].channelNum);
		}

		if (MonCtrl.Login() != 0) {
			if (target.channelNum == 1) {
				MonCtrl.image_decoder = null;
				MonCtrl.eachParm = null;
				Message msg = connectionfailhandler.obtainMessage(3,
						target.monNum, -1, null);
				connectionfailhandler.sendMessage(msg);
			}
			MonCtrl = null;
			finish();
			return;
		}
	}

	/**
	 * With force set, the controller is disconnected and dropped without calling stopService on
	 * it; otherwise the controller is stopped first.
	 */
	public void stopService(JWebEyeParm target, boolean force) {
		if (MonCtrl != null && force) {
			MonCtrl.onDisconnect();
			MonCtrl = null;
		}

		if (MonCtrl != null) {
			MonCtrl.stopService();
			MonCtrl = null;
		}
	}

	/**
	 * Hides every bar unless restoring or already maximized; any other call restores the normal
	 * single layout and its title.
	 */
	public void MaximumWindow(boolean restore) {
		if (!restore && !bMaximum) {
			bMaximum = true;
			setLayout(SINGLE_LAYOUT_MAXIMUM);
		} else {
			bMaximum = false;
			setLayout(SINGLE_LAYOUT_NORMAL);
			((TextView) findViewById(R.id.text_montitle))
					.setText(getString(R.string.Channel_) + parm.channelNum);
		}
	}

	/**
	 * Any touch closes the range popup. After the first frame, with zoom ready, touches pan, pinch
	 * or swipe the single view; otherwise they are taps or go to geustureScanner.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuRange != null) {
			if (menuRange.IsShow())
				menuRange.close();
		}
		if (this.single_load && this.dZoom_useable) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.dZoom_mode = DZOOM_MOVE;

				this.x_pos = ev.getX();
				this.y_pos = ev.getY();

				startX = (float) x_pos;
				startY = (float) y_pos;
				startMSec = System.currentTimeMillis();
				break;
			// On a tap, a band 50 to 150 px below the title bar on the left half opens the
			// calendar for the current time, and a tap anywhere else maximizes the view.
			case MotionEvent.ACTION_UP:
				if (ev.getEventTime() - ev.getDownTime() < TOUCH_TIME_LIMIT
						&& (Math.abs(ev.getX() - startX) < TOUCH_RANGE_LIMIT)
						&& (Math.abs(ev.getY() - startY) < TOUCH_RANGE_LIMIT)
						&& startX != -1 && startY != -1) {
					if (ev.getX() > 50
							&& ev.getX() < ((WindowManager) getSystemService("window"))
									.getDefaultDisplay().getWidth() / 2
							&& ev.getY() > (singleTitleBar.getHeight() + 50)
							&& ev.getY() < (singleTitleBar.getHeight() + 150)) {

						if (img_time >= 0) {
							playback_time.setTimeInMillis(img_time);

							if (MonCtrl.monLog.size() == 0) {
								Toast.makeText(getApplicationContext(),
										R.string.empty_pb_log,
										Toast.LENGTH_LONG).show();
							} else {
								int left = -1;
								int top = -1;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									DisplayMetrics metrics = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(
											metrics);
									int usableHeight = metrics.heightPixels;
									int usableWidth = metrics.widthPixels;
									getWindowManager().getDefaultDisplay()
											.getRealMetrics(metrics);
									int realHeight = metrics.heightPixels;
									int realWidth = metrics.widthPixels;
									if (realHeight != usableHeight
											|| realWidth != usableWidth) {
										int diffheight = realHeight - usableHeight;
										int diffwidth = realWidth - usableWidth;
										if (diffwidth == 0) {
											left = usableWidth - diffheight / 2;
											top = usableHeight - diffheight;
										} else {
											left = usableWidth - diffwidth / 2;
											top = usableHeight - diffwidth;
										}
									}
								}

								nCheck = 0;
								gsCalendarDlg dlg = new gsCalendarDlg(this,
										MonCtrl.monLog, left, top);
								dlg.setOnDismissListener(mypoint);
								dlg.show();
							}
						}

					} else {
						MaximumWindow(false);
					}
				}
				if (this.src1 != null) {
					// a drag that hits the image edge is taken as a swipe to another channel
					if (dZoom_mode == DZOOM_MOVE
							&& (img_x <= 0 || img_x + img_width >= src1.width())) {
						dZoom_onFling(ev);
					} else {
						dZoom_fling = FLING_NONE;
						if (image != null) {
							synchronized (image) {
								setBitmap(image, holder1, canvas, parm);
							}
						}
					}
				}
				// The gesture is over, so setBitmap stops drawing the zoom map.
				dZoom_mode = DZOOM_NONE;
				break;
			// Lifting the second finger ends the pinch and redraws without the map.
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = DZOOM_NONE;
				if (image != null) {
					synchronized (image) {
						setBitmap(image, holder1, canvas, parm);
					}
				}
				break;
			// Starts a pinch by recording the finger span and midpoint that the move steps compare
			// against.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = DZOOM_IN_OUT;
				double fx = ev.getX(0) - ev.getX(1);
				double fy = ev.getY(0) - ev.getY(1);

				distance = Math.sqrt((fx * fx) + (fy * fy));
				this.x_pos = (ev.getX(0) + ev.getX(1)) / 2;
				this.y_pos = (ev.getY(0) + ev.getY(1)) / 2;
				break;
			// Skips moves while the frame size no longer matches src1, until setBitmap refreshes
			// the rectangles.
			case MotionEvent.ACTION_MOVE:
				if (image != null && this.src1 != null) {
					synchronized (image) {
						if (image.getWidth() != this.src1.width()
								|| image.getHeight() != this.src1.height())
							break;

						switch (this.dZoom_mode) {
						case DZOOM_MOVE: {
							double t_x = ev.getX();
							double t_y = ev.getY();

							// Converts the finger motion into image pixels through the
							// crop-to-screen ratio and subtracts it, so the image follows the
							// finger. A 320 px crop on a 1080 px destination moved 108 px right
							// lowers img_x by 32. The redraw happens only when the crop is under
							// 95% of the full frame.
							img_x = img_x
									- ((t_x - x_pos) * img_width / dst1.width());
							img_y = img_y
									- ((t_y - y_pos) * img_height / dst1
											.height());

							x_pos = t_x;
							y_pos = t_y;
							
							if (img_width < src1.width() * 0.95
									|| img_height < src1.height() * 0.95) {
								synchronized (image) {
									setBitmap(image, holder1, canvas, parm);
								}
							}
							break;
						}
						// Pinches under 50 px are ignored. The crop is divided by the span ratio,
						// so a span from 200 to 250 px (ratio 1.25) shrinks a 1920 crop to 1536,
						// and the anchor shift keeps the midpoint region in place. A crop larger
						// than the frame snaps back to the full frame and ends the zoom.
						case DZOOM_IN_OUT: {
							if (ev.getPointerCount() < 2)
								break;
							double k_x = ev.getX(0) - ev.getX(1);
							double k_y = ev.getY(0) - ev.getY(1);
							double sub_distance = Math.sqrt((k_x * k_x)
									+ (k_y * k_y));

							if (sub_distance > 50) {
								double magnification = sub_distance / distance;
								double m_w = img_width / magnification;
								double m_h = img_height / magnification;

								if (m_w <= src1.width()
										&& m_h <= src1.height()) {
									img_x = img_x - ((m_w - img_width) * x_pos / display_width);
									img_y = img_y - ((m_h - img_height) * y_pos / display_height);
									img_width = m_w;
									img_height = m_h;
									is_zoomed = true;
								} else {
									img_width = src1.width();
									img_height = src1.height();
									is_zoomed = false;
								}

								synchronized (image) {
									setBitmap(image, holder1, canvas,
											parm);
								}
							}
							distance = sub_distance;
							break;
						}
						}
					}
				}
			}
		} else {


			if (ev.getAction() == MotionEvent.ACTION_DOWN) {

				startX = ev.getX();
				startY = ev.getY();
				startMSec = System.currentTimeMillis();
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {

				if (ev.getEventTime() - ev.getDownTime() < TOUCH_TIME_LIMIT) {
					if ((Math.abs(ev.getX() - startX) < TOUCH_RANGE_LIMIT)
							&& (Math.abs(ev.getY() - startY) < TOUCH_RANGE_LIMIT)
							&& startX != -1 && startY != -1) {
						// Single view without zoom: the same tap band as the zoom path, but across
						// the full width, opens the calendar; an empty log shows a toast and
						// consumes the event.
						if (division == 1) {

							if (ev.getX() > 50
									&& ev.getX() < ((WindowManager) getSystemService("window"))
											.getDefaultDisplay().getWidth()
									&& ev.getY() > (singleTitleBar.getHeight() + 50)
									&& ev.getY() < (singleTitleBar.getHeight() + 150)) {

								if (img_time >= 0) {
									playback_time.setTimeInMillis(img_time);

									if (MonCtrl.monLog.size() == 0) {
										Toast.makeText(getApplicationContext(),
												R.string.empty_pb_log,
												Toast.LENGTH_LONG).show();
										return true;
									}

									int left = -1;
									int top = -1;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
										DisplayMetrics metrics = new DisplayMetrics();
										getWindowManager().getDefaultDisplay()
												.getMetrics(metrics);
										int usableHeight = metrics.heightPixels;
										int usableWidth = metrics.widthPixels;
										getWindowManager().getDefaultDisplay()
												.getRealMetrics(metrics);
										int realHeight = metrics.heightPixels;
										int realWidth = metrics.widthPixels;
										if (realHeight != usableHeight
												|| realWidth != usableWidth) {
											int diffheight = realHeight
													- usableHeight;
											int diffwidth = realWidth
													- usableWidth;
											if (diffwidth == 0) {
												left = usableWidth
														- diffheight / 2;
												top = usableHeight
														- diffheight;
											} else {
												left = usableWidth - diffwidth
														/ 2;
												top = usableHeight - diffwidth;
											}
										}
									}

									nCheck = 0;
									gsCalendarDlg dlg = new gsCalendarDlg(this,
											MonCtrl.monLog, left, top);
									dlg.setOnDismissListener(mypoint);
									dlg.show();
								}

							} else {
								MaximumWindow(false);
							}

						}

						// Four-way split: a tap in the right half adds 1 and in the bottom half
						// adds 2, so lower-right from channel 1 gives 4. ySize holds the width and
						// xSize the height. Disabled channels on win_dvr 2 are ignored, and any
						// other tap shows the progress dialog.
						if (division == 4) {
							final int ySize = display.getWidth();
							final int xSize = display.getHeight();
							int channelIndex = parm.channelNum;
							if (ySize / 2 < ev.getX())
								channelIndex += 1;
							if (xSize / 2 < ev.getY())
								channelIndex += 2;

							if (parm.win_dvr == 2
									&& ChannelEnable(channelIndex) == false) 
								return true;

							ShowProgress(1);
						}

						return true;
					}
				}
			}
			// Everything else goes to geustureScanner, whose onFling changes channel.
			return geustureScanner.onTouchEvent(ev);
		}
		return true;
	}

	/**
	 * Resets the crop to the full frame and records the display size. Callers check that src1 is
	 * set first, because setRect returns early when the view has no width yet.
	 */
	public void dZoomInit() {
		this.img_x = 0;
		this.img_y = 0;

		setRect(parm);

		img_width = (double) this.src1.width();
		img_height = (double) this.src1.height();
		display_width = (double) display.getWidth();
		display_height = (double) display.getHeight();

		this.dZoom_useable = true;
		this.is_zoomed = false;
		this.zoomed_image = null;  
		Log.e(TAG, "dZoomInit ");
	}

	/**
	 * Speed is the horizontal travel since ACTION_DOWN over the elapsed time, so 300 px in 500 ms
	 * is 600 px/s. While zoomed it returns true without switching channel. A left swipe goes to
	 * the next channel and a right swipe to the previous one, each after a mode 0 request.
	 */
	public boolean dZoom_onFling(MotionEvent e) {
		Log.e(TAG, "dZoom_onFling " + e.toString());
		if (!this.dZoom_useable || layout_mode == SINGLE_LAYOUT_SELECT_STREAM)
			return false;

		if (this.is_zoomed)
			return true;

		float velocityX = ((e.getX() - startX) * 1000)
				/ (System.currentTimeMillis() - startMSec);

		WebEye.NSLog.d(TAG, "zDoom_onFling " + velocityX);
		try {

			if (Math.abs(startY - e.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			if ((startX - e.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (isAudioOn) {
					stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(),R.string.audio_stop,Toast.LENGTH_LONG).show();
				}
				MonCtrl.sendVideoRequestBody(0, false);  

				MoveChannel(true);
				dZoom_fling = FLING_NONE;
			} else if ((e.getX() - startX) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (isAudioOn) {
					stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop,Toast.LENGTH_LONG).show();
				}
				MonCtrl.sendVideoRequestBody(0, false);  
				MoveChannel(false);
				dZoom_fling = FLING_NONE;
			}
		} catch (Exception ex) {
			WebEye.NSLog.e(TAG, "dZoom onFling Exception", ex);
		}
		return true;

	}

	/**
	 * Runs for MSG_DRAW. The single view is drawn only while no gesture is active, and the first
	 * frame after loading sets up zoom; the grid just refreshes its adapter.
	 */
	private void drawImage() {
		if (single_channel == 1) {
			Bitmap frame = image;
			if (frame != null) {
				synchronized (frame) {

					if (this.dZoom_mode == DZOOM_NONE) {
						setBitmap(frame, holder1, canvas, parm);
					}
					if (!this.single_load) {
						this.single_load = true;
						if (this.src1 != null) {
							dZoomInit();
						} else {
							this.dZoom_useable = false;
						}
					}

				}
			}

		} else {
			gridItemAdapter.notifyDataSetChanged(); 
		}
	}

	/**
	 * Wraps within 1..ori_cnt_channel, so with 8 channels next from 8 gives 1 and previous from 1
	 * gives 8. It then switches to pause, relabels the title and restarts the same controller in
	 * mode 0.
	 */
	public void MoveChannel(boolean isLeft) {
		if (isLeft) {
			parm.channelNum++;
			if (parm.channelNum > ori_cnt_channel)
				parm.channelNum -= ori_cnt_channel;
		} else {
			parm.channelNum--;
			if (parm.channelNum <= 0)
				parm.channelNum += ori_cnt_channel;
		}
		play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;

		setLayout(SINGLE_LAYOUT_NORMAL);

		((TextView) findViewById(R.id.text_montitle))
				.setText(getString(R.string.Channel_) + parm.channelNum);

		MonCtrl.preserveQueue(false);

		setText("", holder1, canvas, parm);
		MonCtrl.startService(parm, 0);
	}

	/**
	 * Fling from geustureScanner, using the same thresholds as dZoom_onFling but without the mode
	 * 0 request; exceptions are swallowed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		WebEye.NSLog.d(TAG, "onFling ");
		try {

			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (isAudioOn) {
					stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop,Toast.LENGTH_LONG).show();
				}
				MoveChannel(true);
			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (isAudioOn) {
					stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop,Toast.LENGTH_LONG).show();
				}
				MoveChannel(false);
			}
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Returning true keeps the detector tracking the gesture so onFling can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Grid pinch. Fingers moving together set method 1, which adds a column (up to 4) when the
	 * gesture ends; spreading sets method 2, which removes one (down to 1).
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		private int nScaleMethod = 0;
		private boolean bScaleStart = false;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			bScaleStart = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			if (!bScaleStart) {
				return true;
			}

			mScaleFactor *= detector.getScaleFactor();

			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 100.0f));

			if (mPrevScaleFactor > mScaleFactor) {
				nScaleMethod = 1;
			} else {
				nScaleMethod = 2;
			}

			mPrevScaleFactor = mScaleFactor;

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (!bScaleStart) {
				return;
			}

			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();

			switch (nScaleMethod) {
			case 1:
				if (column_size < 4)
					column_size++;
				break;
			case 2:
				if (column_size > 1)
					column_size--;
				break;
			}

			gridItemAdapter.setSize(column_size, display);
			gridItemAdapter.notifyDataSetChanged();
			myGV.setNumColumns(column_size);

			bScaleStart = false;
		}

	}

	/**
	 * Starts the chosen stream paused (mode 0).
	 */
	public void setStreamInfo(int n) {
		if (n == 0)
			streamChange(parm.playbackstream1, 0);
		else
			streamChange(parm.playbackstream2, 0);
	}

	/**
	 * Without a second stream the button is grey, disabled and shows the high stream label;
	 * otherwise it is enabled and names the current stream.
	 */
	private void setStreamBtnTxt() {
		Button streambtn = (Button) findViewById(R.id.btnstream);

		encTypeBtn[0].setText(R.string.Stream_high);
		encTypeBtn[1].setText(R.string.Stream_low);

		if (!hasSecondStream) {
			streambtn.setText(R.string.Stream_high);
			streambtn.setTextColor(Color.parseColor("#828282"));
			streambtn.setEnabled(false);
		} else {
			streambtn.setTextColor(Color.parseColor("#FFFFFF"));
			streambtn.setEnabled(true);

			if (currentStream == 1)
				streambtn.setText(R.string.Stream_low);
			else
				streambtn.setText(R.string.Stream_high);
		}
	}

	/**
	 * Returns seconds since local midnight of img_time, minus the window start's own seconds of
	 * day when a window is set. For example 10:15:30 with a 10:00:00 start gives 36930 - 36000 =
	 * 930, and in whole-day mode 36930.
	 */
	private int setSeekbarTimeValue() {

		Date temp_date = new Date(img_time);
		Calendar temp_cal = Calendar.getInstance();
		temp_cal.setTime(temp_date);

		int seek_time = 0;

		seek_time = (temp_cal.get(Calendar.HOUR_OF_DAY) * 60 * 60)
				+ (temp_cal.get(Calendar.MINUTE) * 60)
				+ (temp_cal.get(Calendar.SECOND));

		if (seek_start_time != 0) {
			Date start_date = new Date(seek_start_time);
			Calendar start_calendar = Calendar.getInstance();
			start_calendar.setTime(start_date);

			seek_time = seek_time
					- ((start_calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60)
							+ (start_calendar.get(Calendar.MINUTE) * 60) + (start_calendar
							.get(Calendar.SECOND)));
		}

		return seek_time;
	}

	/**
	 * Null checks cover calls made before setLayout has bound the buttons.
	 */
	private void enablePlayButtons(boolean val) {
		if (btn1 != null)
			btn1.setEnabled(val);
		if (btn2 != null)
			btn2.setEnabled(val);
		if (btn3 != null)
			btn3.setEnabled(val);
		if (btn4 != null)
			btn4.setEnabled(val);
		if (btn5 != null)
			btn5.setEnabled(val);
		if (btn6 != null)
			btn6.setEnabled(val);
	}

	/**
	 * Slots per page: 4 on hardware decoding, 12 for exactly 36 channels, 16 for 17 to 32 or more
	 * than 36, otherwise every channel. One parameter object per channel copies the connection and
	 * gets its number; columns come from the preference plus one, forced to 1 for a single
	 * channel.
	 */
	private void setupGridView() {
		if (bUseHWDecode) {
			this.cnt_channel_onepage = 4;
		} else {
			if (this.cnt_channel == 36)
				this.cnt_channel_onepage = 12;
			else if (this.cnt_channel > 16 && this.cnt_channel <= 32)
				this.cnt_channel_onepage = 16;
			else if (this.cnt_channel > 36) {
				this.cnt_channel_onepage = 16; 
			} else
				this.cnt_channel_onepage = this.cnt_channel;
		}

		this.gridItemAdapter = new MyGridItemAdapter(getApplicationContext(),
				parm, cnt_channel_onepage, image_width, image_height, channel_enable);

		eachParm = new JWebEyeParm[cnt_channel];
		single_channel = 0;
		for (int i = 0; i < cnt_channel; i++) {
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = this.parm.monNum;
			eachParm[i].channelNum = i + 1;
			eachParm[i].alias = this.parm.alias;
			eachParm[i].username = this.parm.username;
			eachParm[i].password = this.parm.password;
			eachParm[i].port = this.parm.port;
			eachParm[i].address = this.parm.address;
			eachParm[i].win_dvr = this.parm.win_dvr;
			eachParm[i].serial = this.parm.serial;
			eachParm[i].magicNum = this.parm.magicNum;
			eachParm[i].frameRate = 1;
			eachParm[i].setEncType(6);

			eachParm[i].webeyeService = this;
		}
		column_size = SharedPreference.getIntSharedPreference(mypoint,
				"PICKER_DIVISION_SETTING", 1) + 1; 
		if (cnt_channel < 2)
			column_size = 1;

		gridItemAdapter.setSize(column_size, display);
		myGV.setNumColumns(column_size);
		myGV.setAdapter(gridItemAdapter);
		// A fling sets bIsFling, and the next item click consumes it, so a swipe that ends on an
		// item is not taken as a tap.
		myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (bIsFling) {
					bIsFling = false;
					return;
				}

				return;
			}
		});

		this.mScaleDetector = new ScaleGestureDetector(this,
				new ScaleListener());

		// Pages turn only in the grid with more than 16 channels. The page count is cnt_channel /
		// cnt_channel_onepage rounded up, so 32 channels give 2 pages and wrap from page 1 to 0. Every slot
		// gets the placeholder, and the title shows the range, for example "alias 17-32" on page
		// 1.
		myGestDetector = new android.view.GestureDetector(this,
				new android.view.GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.d(TAG, "gridview onFling");
						try {
							
							if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
								return false;

							if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								// pages only turn in the grid view
								if (single_channel != 1 || is_zoomed
										|| !dZoom_useable) {
									if (single_channel == 1)
										return false;
									if (cnt_channel <= 16)
										return false;
									bIsFling = true;
									cur_page++;
									if (cur_page >= (cnt_channel + cnt_channel_onepage - 1) / cnt_channel_onepage)
										cur_page = 0;

									for (int i = 0; i < cnt_channel_onepage; i++) {
										gridItemAdapter.myImage[i] = Bitmap
												.createBitmap(l2oading);

									}

									gridItemAdapter.notifyDataSetChanged();

									TextView title = (TextView) findViewById(R.id.text_montitle);
									String str1 = parm.alias + " "
											+ (cur_page
													* cnt_channel_onepage + 1)
											+ "-"
											+ (cur_page
													* cnt_channel_onepage + cnt_channel_onepage);
									title.setText(str1);
								}

							} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
									&& (single_channel != 1 || is_zoomed
											|| !dZoom_useable)) {

								if (single_channel == 1)
									return false;
								if (cnt_channel <= 16)
									return false;
								bIsFling = true;
								cur_page--;
								if (cur_page < 0)
									cur_page = (cnt_channel + cnt_channel_onepage - 1) / cnt_channel_onepage - 1;

								for (int i = 0; i < cnt_channel_onepage; i++) {
									gridItemAdapter.myImage[i] = Bitmap
											.createBitmap(l2oading);
								}

								gridItemAdapter.notifyDataSetChanged();
								startService(eachParm[cur_page * cnt_channel_onepage]);

								TextView title = (TextView) findViewById(R.id.text_montitle);
								String str1 = parm.alias + " "
										+ (cur_page
												* cnt_channel_onepage + 1)
										+ "-"
										+ (cur_page
												* cnt_channel_onepage + cnt_channel_onepage);
								title.setText(str1);
							}
						} catch (Exception e) {

							Log.e(TAG, e.toString());
						}
						return false;
					}
				});

		// Feeds both detectors and returns false so the grid still handles its own scrolling and
		// clicks.
		myGV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				mScaleDetector.onTouchEvent(event);
				myGestDetector.onTouchEvent(event);

				return false;

			}
		});
	}

	/**
	 * Returns false for an unknown layout, leaving layout_mode unchanged.
	 */
	private boolean setLayout(int layout) {
		switch (layout) {
		case SINGLE_LAYOUT: 
			setContentView(R.layout.channel_picker_playback);
			stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
			singleTitleBar = (LinearLayout) findViewById(R.id.ChannelPickerHeader);
			stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
			singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
			singleTailBar = (LinearLayout) findViewById(R.id.ChannelPickerTail);
			btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
			btnCol1 = (ImageButton) findViewById(R.id.btnCol1);
			btnCol2 = (ImageButton) findViewById(R.id.btnCol2);
			btnCol3 = (ImageButton) findViewById(R.id.btnCol3);
			btnCol4 = (ImageButton) findViewById(R.id.btnCol4);
			btnDivisionMenu = (Button) findViewById(R.id.btnDivision);
			gridLayout = (LinearLayout) findViewById(R.id.grid_layout);

			btndivision = (Button) findViewById(R.id.btnToOriginalView);

			titletext = (TextView) findViewById(R.id.text_montitle);

			btnstream = (Button) findViewById(R.id.btnstream);
			btnRange = (Button) findViewById(R.id.btnRange);
			btnRotation = (ImageButton) findViewById(R.id.btnRotation);
			textStart = (TextView) findViewById(R.id.textView1);
			textEnd = (TextView) findViewById(R.id.textView2);

			btnRotation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "btnRotation Clicked!!!");
					requestOrientationChange();
				}
			});

			btnRange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.d(TAG, "btnRange Clicked!!!"); 
					if (!menuRange.IsShow()) {
						menuRange.show(v);
					} else {
						menuRange.close();
					}
				}
			});

			encTypeBtn[0] = (Button) this.findViewById(R.id.btn_encType1);
			encTypeBtn[1] = (Button) this.findViewById(R.id.btn_encType2);
			encTypeBtn[2] = (Button) this.findViewById(R.id.btn_encType3);

			encTypeBtn[2].setVisibility(View.GONE);

			currentTimeTextView = (TextView) this
					.findViewById(R.id.textCurrentTime);
			currentTimeTextView.setVisibility(View.GONE);

			mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
			// The seek bar runs in seconds across the window, so its progress is seconds since the
			// window start.
			mySeekbar.setMax((int) seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());

			setSeekRangeText();
			// onProgressChanged turns the progress into a clock time. In whole-day mode it is
			// seconds since midnight, so 45296 gives 12:34:56; otherwise it is added to the window
			// start in ms, and at most 86400 × 1000 still fits an int.
			mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int current_speed = 7;

				// Puts the target hour, minute and second on img_time's day. The new time is
				// accepted only if it is more than one second in the past, then sent in the mode
				// that matches play_mode.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					currentTimeTextView.setVisibility(View.GONE);

					Date temp_date = new Date(img_time);
					Calendar temp_cal = Calendar.getInstance();
					temp_cal.setTime(temp_date);

					temp_cal.set(Calendar.HOUR_OF_DAY, targetHour);
					temp_cal.set(Calendar.MINUTE, targetMinute);
					temp_cal.set(Calendar.SECOND, targetSecond);

					long a = temp_cal.getTimeInMillis();

					if (a < System.currentTimeMillis() - 1000) {
						img_time = a;
					}

					Log.v(TAG, "onTime[" + img_time + "]");

					MonCtrl.playTime = (int) (img_time / 1000);
					MonCtrl.mplayTime = (int) (img_time % 1000);

					if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
							|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
						MonCtrl.mPlayMode = 1;
					} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
							|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {
						MonCtrl.mPlayMode = 0;
					}

					if (!isAudioOn) {
						MonCtrl.sendVideoRequestBody(
								MonCtrl.mPlayMode, false);
					} else {
						
						MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
						MonCtrl.sendVideoRequestBodyAudio(
								MonCtrl.mPlayMode, false); 					
					}
					mySeekbar.setProgress(setSeekbarTimeValue());

					if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
							|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
						MonCtrl.preserveQueue(false);

						MonCtrl.clearQueue();
						bClearView = true;
					} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE
							|| play_mode == MULTI_LAYOUT_NORMAL_PAUSE) {
						MonCtrl.clearQueue();
						clearImageView();
						gridItemAdapter.notifyDataSetChanged();
					}
				}

				// Shows the time label during the drag; setBitmap leaves the bar alone while it is
				// visible.
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					currentTimeTextView.setVisibility(View.VISIBLE);
					String timetext = "";

					if (seek_start_time == 0) {
						int a = mySeekbar.getProgress();
						timetext = String.format("%02d:%02d:%02d", (a / (60 * 60)),
								(a % (60 * 60)) / 60, (a % (60 * 60)) % 60);
					} else {
						Date temp_date = new Date(seek_start_time
								+ mySeekbar.getProgress() * 1000);
						Calendar temp_cal = Calendar.getInstance();
						temp_cal.setTime(temp_date);

						timetext = String.format("%02d:%02d:%02d", temp_cal
								.get(Calendar.HOUR_OF_DAY), temp_cal
								.get(Calendar.MINUTE), temp_cal
								.get(Calendar.SECOND));
					}
					currentTimeTextView.setText(timetext);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					if (seek_start_time == 0) {
						int a = mySeekbar.getProgress();
						targetHour = a / (60 * 60);
						targetMinute = (a % (60 * 60)) / 60;
						targetSecond = (a % (60 * 60)) % 60;
					} else {
						Date temp_date = new Date(seek_start_time
								+ mySeekbar.getProgress() * 1000);
						Calendar temp_cal = Calendar.getInstance();
						temp_cal.setTime(temp_date);
						targetHour = temp_cal.get(Calendar.HOUR_OF_DAY);
						targetMinute = temp_cal.get(Calendar.MINUTE);
						targetSecond = temp_cal.get(Calendar.SECOND);
					}

					currentTimeTextView.setText(String.format("%02d:%02d:%02d",
							targetHour, targetMinute, targetSecond));

				}

			});

			btn1 = (ImageButton) findViewById(R.id.Button01);
			btn2 = (ImageButton) findViewById(R.id.Button02);
			btn3 = (ImageButton) findViewById(R.id.Button03);
			btn4 = (ImageButton) findViewById(R.id.Button04);
			btn5 = (ImageButton) findViewById(R.id.Button05);
			btn6 = (ImageButton) findViewById(R.id.Button06);

			// Controls stay disabled until loginOK enables them.
			runOnUiThread(new Thread(new Runnable() {

				@Override
				public void run() {

					mypoint.enablePlayButtons(false);

				}
			}));

			myGV = (GridView) findViewById(R.id.channel_picker);

			display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();

			imageView1 = (SurfaceView) findViewById(R.id.imageView);
			holder1 = imageView1.getHolder();
			holder1.addCallback(this);

			nVideoout = SharedPreference.getIntSharedPreference(mypoint,
					"VIDEO_OUTPUT_SELECT", 0);

			// Hardware decoding is used only when the preference is 0 and there is more than one
			// channel.
			if (SharedPreference.getIntSharedPreference(mypoint,
					"HW_DECODING_SETTING", 1) == 0) {
				if (cnt_channel != 1) {
					bUseTextureView = true;
					bUseHWDecode = true;
					maxDivIndex = cnt_channel;
					curDivIndex = 0;
				}
			}

			setupGridView();

			// Fits the initial rectangles and posts no-video placeholders until frames arrive.
			if (single_channel == 1) {
				setRect(parm);
				displayImage(null, false, parm.channelNum);
			} else {
				for (int i = 0; i < cnt_channel_onepage; i++) {
					setRect_Multi(eachParm[i]);
					displayImage(null, false, eachParm[i].channelNum);
				}
			}

			if (channel_picker == 2) {
				btn4.setEnabled(false);
			}

			break;
		case MULTI_LAYOUT: 

			break;
		// Single view. While playing, btn1 to btn3 show speed down, pause and speed up; while
		// paused, step back, play and step forward. With a grid play_mode only single_channel
		// changes.
		case SINGLE_LAYOUT_NORMAL: 
			single_channel = 1;

			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) { 
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);

				imageView1.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);

				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);

				mySeekbar.setVisibility(View.VISIBLE);

				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				} else {
					btn4.setImageResource(R.drawable.btn_pb_live);
				}

				btn5.setImageResource(R.drawable.btn_timeselector);
				if (isAudioOn)
					btn6.setImageResource(R.drawable.btn_sound_on);
				else
					btn6.setImageResource(R.drawable.btn_sound_off);

				setStreamBtnTxt();
			} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) { 
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);

				imageView1.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);

				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				} else {
					btn4.setImageResource(R.drawable.btn_pb_live);
				}

				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn5.setImageResource(R.drawable.btn_timeselector);

				if (isAudioOn)
					btn6.setImageResource(R.drawable.btn_sound_on);
				else
					btn6.setImageResource(R.drawable.btn_sound_off);

				setStreamBtnTxt();
			}
			break;

		// Only the stream selection bar is shown over the video.
		case SINGLE_LAYOUT_SELECT_STREAM: 
			single_channel = 1;
			stream_btn_layout.setVisibility(View.VISIBLE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.VISIBLE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);

			imageView1.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);
			setStreamBtnTxt();
			break;

		case SINGLE_LAYOUT_MAXIMUM: 
			single_channel = 1;
			stream_btn_layout.setVisibility(View.GONE);
			singleTitleBar.setVisibility(View.GONE);
			stream_cancel_layout.setVisibility(View.GONE);
			singleBottomBar.setVisibility(View.GONE);
			singleTailBar.setVisibility(View.GONE);

			imageView1.setVisibility(View.VISIBLE);
			gridLayout.setVisibility(View.GONE);

			break;

		// Grid view, with the same button icons per play_mode as the single view.
		case MULTI_LAYOUT_NORMAL: 

			single_channel = 0;

			if (play_mode == MULTI_LAYOUT_NORMAL_PLAY) { 
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);

				imageView1.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);

				btn1.setImageResource(R.drawable.btn_speed_down);
				btn2.setImageResource(R.drawable.btn_pb_pause);
				btn3.setImageResource(R.drawable.btn_speed_up);

				mySeekbar.setVisibility(View.VISIBLE);

				if (channel_picker == 2) {
					btn4.setImageResource(R.drawable.btn_null);
				} else {
					btn4.setImageResource(R.drawable.btn_pb_live);
				}
				btn5.setImageResource(R.drawable.btn_timeselector);
				if (isAudioOn)
					btn6.setImageResource(R.drawable.btn_sound_on);
				else
					btn6.setImageResource(R.drawable.btn_sound_off);

				setStreamBtnTxt();
			} else if (play_mode == MULTI_LAYOUT_NORMAL_PAUSE) { 
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				singleTailBar.setVisibility(View.VISIBLE);

				imageView1.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);

				btn1.setImageResource(R.drawable.btn_pb_backward);
				btn2.setImageResource(R.drawable.btn_pb_play);
				btn3.setImageResource(R.drawable.btn_pb_forward);
				if (channel_picker == 2) {

					btn4.setImageResource(R.drawable.btn_null);
				} else {
					btn4.setImageResource(R.drawable.btn_pb_live);
				}
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn5.setImageResource(R.drawable.btn_timeselector);
				if (isAudioOn)
					btn6.setImageResource(R.drawable.btn_sound_on);
				else
					btn6.setImageResource(R.drawable.btn_sound_off);

				setStreamBtnTxt();
			}

			break;

		default:
			WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! " + layout);
			return false;
		}

		this.layout_mode = layout;
		return true;
	}

	/**
	 * Manual rotation works only when auto-rotate is off; it flips between portrait and landscape.
	 */
	private void requestOrientationChange() { 

		int auto = android.provider.Settings.System.getInt(getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);

		if (auto == 1) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.manual_rotation_not_available),
					Toast.LENGTH_LONG).show();

			return;
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Highlights the active stream button. Only in the single view does it stop the session, apply
	 * the stream, re-fit the rectangles and restart with the given mode. targetStream is 0 for the
	 * second stream and 1 for the first. Clearing bRefresh lets setBitmap re-fit a portrait frame
	 * once.
	 */
	private void streamChange(StreamInfo stream, int mode_playpause) {

		bRefresh = false;
		if (currentStream == 0) {
			encTypeBtn[0]
					.setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
		} else {
			encTypeBtn[1]
					.setBackgroundResource(R.drawable.gradientbutton_disable);
			encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
		}

		if (division == 1) {
			MonCtrl.stopService();

			parm.setStreamInfo(stream);

			setStreamBtnTxt();
			if (!bMaximum)
				((TextView) findViewById(R.id.text_montitle))
						.setText(getString(R.string.Channel_) + parm.channelNum);

			setRect(parm);

			if (currentStream == 1) {
				MonCtrl.targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			} else {
				MonCtrl.targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}

			if (isAudioOn) {
				stopAudio();
				setAudioIcon(0);
			}

			MonCtrl.startService(parm, mode_playpause);

			if (src1 != null)
				dZoomInit();
			else
				dZoom_useable = false;
		}
	}

	/**
	 * Stops the controller and, unless maximized, resets the title.
	 */
	private void ServiceStopAll() { 
		if (MonCtrl != null)
			MonCtrl.stopService();
		if (!bMaximum)
			((TextView) findViewById(R.id.text_montitle)).setText(getString(R.string.Channel_) + parm.channelNum);
	}

	private int getDefaultStreamInfo(int total_frame) {

		int index = 0;

		if (((MonCtrl.AddedFunction >> 0) & 1) == 0
				&& ((MonCtrl.AddedFunction >> 1) & 1) == 1) {
			if (streams1 != null && streams1.length > 0) {
				int start = 1;
				int end = 3;

				if (streams1.length >= 3) {
					end = streams1.length;
				}

				for (int a = end; a >= start; a--) {
					if (streams1[a] != null) {
						if (streams1[0].resolution >= streams1[a].resolution) {
							if (streams1[a].encoding_type != 3) { 
								index = a;
							}
						}
					}
				}
			}
		} else {

			if (streams1 != null && streams1.length > 0) {
				for (int a = 1; a < streams1.length; a++) {
					if (a >= 3)
						break;
					if (streams1[a] != null) {
						if (streams1[0].resolution >= streams1[a].resolution) {
							if (streams1[a].encoding_type != 3) {
								index = a;
							}
						}
					}
				}
			}
		}

		return index;
	}

	/**
	 * Saves the current frame as JPEG quality 100, named from the address (win_dvr 0) or the
	 * alias, the channel and yyMMddHHmmss. Frames wider than twice their height get double height
	 * (704x240 becomes 704x480), and portrait frames get double width. null is returned when
	 * writing fails.
	 */
	private String createExternalStoragePublicPicture(boolean isShot) {

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		final String dateFormat = "yyMMddHHmmss";
		SimpleDateFormat timeStamp = new SimpleDateFormat(dateFormat);
		Date d1 = new Date();
		StringBuffer sb1 = new StringBuffer();
		FieldPosition fp1 = new FieldPosition(0);
		sb1 = timeStamp.format(d1, sb1, fp1);

		String name = "";
		if (parm.win_dvr == 0)
			name = parm.address.trim() + "_Ch" + parm.channelNum + "_" + sb1.toString()
					+ ".jpg";
		else
			name = parm.alias.trim() + "_Ch" + parm.channelNum + "_" + sb1.toString()
					+ ".jpg";
		File file = new File(path, name);
		FileOutputStream foStream = null;
		try {

			path.mkdirs();

			foStream = new FileOutputStream(file);
			BufferedOutputStream boStream = new BufferedOutputStream(foStream);
			try {
				synchronized (image) {
					int width = image.getWidth();
					int height = image.getHeight();
					boolean doScale = false;
					if (width > height * 2) {
						height = height * 2;
						doScale = true;
					}

					if (width < height) {
						width = width * 2;
						doScale = true;
					}

					if (doScale) {
						Bitmap temp_image = Bitmap.createScaledBitmap(image,
								width, height, true);
						temp_image.compress(Bitmap.CompressFormat.JPEG, 100,
								boStream);
					} else
						image.compress(Bitmap.CompressFormat.JPEG, 100, boStream);

					boStream.flush();
					boStream.close();

					if (isShot) {
						pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);

						String test_format = getString(R.string.The_screen_is_saved_in_the_photo_album)
								+ "\n" + path;

						Toast.makeText(getApplicationContext(), test_format,
								Toast.LENGTH_LONG).show();
					}

					// Asks the media scanner to index the file so it appears in the gallery.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file)));

					MediaScannerConnection.scanFile(this,
							new String[] { file.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								public void onScanCompleted(String path, Uri uri) {

								}
							});

				}
			} catch (Exception e) {
				Log.e("picker_Playback", "Exception : ", e);
				boStream.close();
				return null;
			}
		} catch (IOException e) {

			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
			return null;
		}
		return file.toString(); 
	}

	/**
	 * Called by the controller; the restart is posted to handler as MSG_DISCONNECT.
	 */
	public void onServiceStop() { 

		Message msg = handler.obtainMessage();
		msg.arg1 = MSG_DISCONNECT;
		msg.arg2 = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onCPmode() {
		WebEye.NSLog.d(TAG, "CP mode");
		if (MonCtrl != null) {
			MonCtrl.startService(parm, true);
		}
	}

	@Override
	public Handler getHandler() {

		return handler;
	}

	/**
	 * Synchronized with loginFail. A second stream exists when AddedFunction has bit 0 clear and
	 * bit 1 set, or bit 19 set. Playback resumes at img_time in seconds if frames were shown. Mode
	 * 2 starts paused, mode 100 plays at 1x, and the others follow play_mode; with audio on, mode
	 * 1000 is used after emptying the audio queue.
	 */
	@Override
	public synchronized void loginOK(JWebEyeParm target) {
		Log.d(TAG, "Login OK " + target.channelNum);

		if (MonCtrl == null) {
			System.err.println("ctrlWebEye : is null");
			return;
		}

		if (((MonCtrl.AddedFunction >> 0) & 1) == 0
				&& ((MonCtrl.AddedFunction >> 1) & 1) == 1
				|| ((MonCtrl.AddedFunction >> 19) & 1) == 1) {

			hasSecondStream = true;

			if (!applyStreamSelect) {
				applyStreamSelect = true;
				currentStream = SharedPreference.getIntSharedPreference(mypoint,
						"PLAYBACK_RESOLUTION_SETTING", 1);
			}

			if (currentStream == 1) {
				target.setStreamInfo(target.playbackstream2);
			} else
				target.setStreamInfo(target.playbackstream1);
		} else 
		{
			target.setStreamInfo(target.playbackstream1); 
		}



		if (single_channel == 1)
			setRect(parm);
		else {
			for (int i = 0; i < cnt_channel_onepage; i++) {
				setRect_Multi(eachParm[i]);
			}
		}

		if (src1 != null)
			dZoomInit();
		else
			dZoom_useable = false;

		if (img_time > 0) {
			this.playTime = (int) (img_time / 1000);
		}

		if (channel_picker == 2) {
			MonCtrl.playTime = this.playTime;
			MonCtrl.mplayTime = 0;
			MonCtrl.mPlayMode = 0;
			if (!isAudioOn) {
				MonCtrl.startService(target, 0);
			} else {
				
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(target, 1000);
			}
		} else if (channel_picker == 100) {
			Log.d(TAG, "Login OK from NOTI" + target.channelNum);
			playspeed = 7;
			MonCtrl.playTime = this.playTime;
			MonCtrl.mplayTime = 0;
			if (!isAudioOn) {
				MonCtrl.startService(target, 1);
			} else {
				
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(target, 1000);
			}
		} else {
			if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
				MonCtrl.playTime = this.playTime;
				MonCtrl.mplayTime = 0;

				if (!isAudioOn) {
					MonCtrl.startService(target, 1);
				} else {
					
					MonCtrl.myAudioPlayer.myAudioQueue
							.clearQueue();
					MonCtrl.startService(target, 1000);
				}
			} else {
				MonCtrl.startService(target, 0);
			}
		}

		runOnUiThread(new Thread(new Runnable() {

			@Override
			public void run() {
				mypoint.enablePlayButtons(true);
			}
		}));
	}

	/**
	 * Posts the button label refresh and logs that the stream info was not found.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm target) {
		Message msg = streamHandle.obtainMessage(0, 0, target.monNum);
		msg.sendToTarget();

		WebEye.NSLog.e("picker_Playback", "Error : Stream info not found");
	}

	/**
	 * Status callback, with arg1 in seconds and arg2 in milliseconds. 0 reports a seek. 1 and 2
	 * report the start or end of the data; in single-view play they switch to pause at that
	 * position and send the pause request. The formatted time is drawn as text via handler.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void displayImage(int msg, long arg1, int arg2) {
		try {
			if (bClearView) {
				bClearView = false;
			}

			if (image != null) {
				clearImageView();
			}

			Message message = handler.obtainMessage();

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			str_message = sdf.format(new Date(arg1 * 1000 + arg2));

			if (msg != 0)
				img_time = arg1 * 1000 + arg2;

			switch (msg) {
			case 0:
				
				message.arg1 = MSG_SEEK;
				break;

			case 1:
				if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = (int) arg1;
					MonCtrl.mplayTime = arg2;					

					MonCtrl.clearQueue();
					runOnUiThread(new Runnable() {
						public void run() {
							setLayout(SINGLE_LAYOUT_NORMAL);
						}
					});
					MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
				}

				message.arg1 = MSG_EOF_BEGIN;
				break;

			case 2:
				if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = (int) arg1;
					MonCtrl.mplayTime = arg2;
					
					MonCtrl.clearQueue();
					runOnUiThread(new Runnable() {
						public void run() {
							setLayout(SINGLE_LAYOUT_NORMAL);
						}
					});
					MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
					
				}
				message.arg1 = MSG_EOF_END;
				break;
			default:
				break;
			}
			handler.sendMessage(message);
		} catch (Exception ex) {
			WebEye.NSLog.e("picker_Playback", "Exception : ", ex);
		}
	}

	/**
	 * Stores a frame for the single view. Frames wider than twice their height are stretched to
	 * double height; others are copied as RGB_565. Since createBitmap can hand back the source
	 * object, the equals check makes sure `image` never aliases the caller's bitmap.
	 */
	@Override
	public void displayImage(Bitmap Image, boolean is_active, int channelNum) {
		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try {
			Message message = handler.obtainMessage();
			if (Image == null) {
				message.arg1 = MSG_NO_VIDEO;
			} else {
				if (Image.getWidth() > Image.getHeight() * 2) {
					if (image == null) { 
						image = Bitmap.createScaledBitmap(Image, Image.getWidth(), Image.getHeight() * 2, false);
					} else {
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(Image, Image.getWidth(), Image.getHeight() * 2, false);
						}
					}
					message.arg1 = MSG_DRAW;
				} else {
					if (image != null) {
						synchronized (image) {

							image.recycle();
							image = null;
							image = Image.copy(Bitmap.Config.RGB_565, true);
						}
					} else { 
						image = Bitmap.createBitmap(Image);
					}
					message.arg1 = MSG_DRAW;
				}
			} 

			if (Image != null) {
				if (image.equals(Image)) {
					image = Image.copy(Bitmap.Config.RGB_565, true);
				}
			}
			handler.sendMessage(message);
		} catch (Exception e) {
			WebEye.NSLog.e("picker_Playback", "Exception : ", e);
		}
	}

	/**
	 * Single view: only frames for the current channel with draw set replace `image`. Grid: the
	 * channel maps to a slot on the current page, so channel 20 on page 1 of 16 is slot 3, and
	 * channels off the page are dropped. Afterwards img_time follows the frame, and a frame past
	 * either window edge shifts the window by one range.
	 */
	@Override
	public void displayImage(Bitmap bm, boolean draw, int monNum, long time,
			long timezone, boolean dstnow) {
		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gridItemAdapter.notifyDataSetChanged();
			}
		});

		try {
			if (single_channel == 1) {
				Message message = handler.obtainMessage();
				if (draw && monNum == parm.channelNum) {
					if (bm == null) {
						message.arg1 = MSG_NO_VIDEO;
					} else {
						if (bm.getWidth() > bm.getHeight() * 2) {
							if (image == null) {
								image = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight() * 2,false);
							} else {
								synchronized (image) {
									image.recycle();
									image = null;
									image = Bitmap.createScaledBitmap(bm,bm.getWidth(),bm.getHeight() * 2, false);
								}
							}
							message.arg1 = MSG_DRAW;
						} else {
							if (image != null) {
								synchronized (image) {
									image.recycle();
									image = null;
									image = Bitmap.createScaledBitmap(bm, bm
											.getWidth(), bm.getHeight(), false);
								}
							} else {
								image = Bitmap.createBitmap(bm);
							}
							message.arg1 = MSG_DRAW;
						}
					}
				}

				if (bm != null) {
					if (image.equals(bm)) {
						image = bm.copy(Bitmap.Config.RGB_565, true);
					}
				}
				handler.sendMessage(message);
			}

			else
			{
				
				int idx = monNum - (cur_page * cnt_channel_onepage) - 1;
				if (0 <= idx && idx < cnt_channel_onepage) {
					; 
				} else {
					Log.e(TAG,
							"!!!!!!!!!!Display Image PB : Channel Picker"
									+ monNum + " error =====");
					return;
				}

				Message message = handler.obtainMessage();
				if (bm == null) {
					Log.e(TAG, "!!!!!!!!!!Display Image PB null");
				} else {
					if (bm.getWidth() > bm.getHeight() * 2) {
						if (gridItemAdapter.myImage[idx] == null) { 
							gridItemAdapter.myImage[idx] = Bitmap
									.createScaledBitmap(bm, bm.getWidth(), bm
											.getHeight() * 2, false);
						} else {
							synchronized (gridItemAdapter.myImage[idx]) {

								gridItemAdapter.myImage[idx] = Bitmap
										.createScaledBitmap(bm, bm.getWidth(), bm
												.getHeight() * 2, false);
							}
						}

					} else {
						if (gridItemAdapter.myImage[idx] != null) {
							synchronized (gridItemAdapter.myImage[idx]) {
								float realratio = (float) bm.getWidth()
										/ (bm.getHeight());

								// Slot bitmap: nVideoout 1 uses scalebitmap. Ratios under 1.7 in a
								// multi-channel grid are stretched to the slot view, or kept at
								// the source size before layout. Anything else is copied as
								// RGB_565.
								if (nVideoout == 1) {

									Bitmap temp_im = scalebitmap(bm,
											gridItemAdapter.myViewItem[idx]);
									gridItemAdapter.myImage[idx] = temp_im
											.copy(Bitmap.Config.RGB_565, true);
								} else if (realratio < 1.7f && cnt_channel > 1) {

									int viewWidth = gridItemAdapter.myViewItem[idx]
											.getWidth();
									int viewHeight = gridItemAdapter.myViewItem[idx]
											.getHeight();

									if (viewWidth > 0 && viewHeight > 0) {

									} else {
										viewWidth = bm.getWidth();
										viewHeight = bm.getHeight();
									}

									Bitmap temp_im = Bitmap.createScaledBitmap(bm,
											viewWidth, viewHeight, false);
									gridItemAdapter.myImage[idx] = temp_im.copy(
											Bitmap.Config.RGB_565, true);

									temp_im.recycle();
									temp_im = null;
								} else {
									gridItemAdapter.myImage[idx] = bm.copy(Bitmap.Config.RGB_565, true);
								}
							}
						} else {
						
							gridItemAdapter.myImage[idx] = Bitmap.createBitmap(bm);
						}
					}
				}

				message.arg1 = MSG_DRAW;
				handler.sendMessage(message);

			}
		} catch (Exception e) {

			WebEye.NSLog.e("picker_Playback", "Exception : ", e);
		}

		this.img_time = time;

		if (seek_start_time != 0) {  
			if (img_time > seek_start_time + seek_range * 1000) {
				changeNextTimeRange();

			} else if (img_time < seek_start_time) {
				changePrevTimeRange();

			}
		}

		this.timezone = timezone;

		this.isDstnow = dstnow;

	}

	/**
	 * Fits a frame into an ImageView and trims the view width divided by a margin, 5 for one
	 * column and 8 otherwise. A 352x240 frame in an 800x450 view scales by 1.875 to 660x450, then
	 * loses 100 px width, giving 560x450.
	 */
	public Bitmap scalebitmap(Bitmap bm, ImageView imageview) {
		Bitmap scaledBitmap = null;
		if (imageview.getHeight() > 0 && imageview.getWidth() > 0
				&& bm != null) {
			int origin_image_width = bm.getWidth();
			int origin_image_height = bm.getHeight();
			int new_image_width;
			int new_image_height;
			int image_view_width = imageview.getRight() - imageview.getLeft();
			int image_view_height = imageview.getBottom() - imageview.getTop();

			double width_scale = (double) image_view_width
					/ (double) origin_image_width;
			double height_scale = (double) image_view_height
					/ (double) origin_image_height;
			int margin = 5;
			if (column_size == 1)
				margin = 5;
			else
				margin = 8;

			if (origin_image_width < image_view_width
					&& origin_image_height < image_view_height) {
				new_image_width = (int) (origin_image_width * height_scale)
						- image_view_width / margin;
				new_image_height = (int) (origin_image_height * height_scale);

			} else if (origin_image_width < image_view_width
					&& origin_image_height > image_view_height) {
				new_image_width = (int) (origin_image_width * height_scale)
						- image_view_width / margin;

				new_image_height = (int) (origin_image_height * width_scale);

			} else if (origin_image_width > image_view_width
					&& origin_image_height < image_view_height) {

				new_image_width = (int) (origin_image_width * width_scale);
				new_image_height = (int) (origin_image_height * width_scale);

			} else {

				new_image_width = (int) (origin_image_width * height_scale)
						- image_view_width / margin;
				new_image_height = (int) (origin_image_height * width_scale);

			}

			scaledBitmap = Bitmap.createScaledBitmap(bm, new_image_width,
					new_image_height, true);
		} else {
			scaledBitmap = Bitmap.createScaledBitmap(bm, 0, 0, true);
		}
		return scaledBitmap;
	}

	/**
	 * Like the three-argument overload but with no channel filter, and it always records the frame
	 * time as img_time.
	 */
	@Override
	public void displayImage(Bitmap bm, boolean draw, int monNum, long time) {
		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try {
			Message message = handler.obtainMessage();

			if (bm == null) {
				message.arg1 = MSG_NO_VIDEO;
			} else {
				if (bm.getWidth() > bm.getHeight() * 2) {
					if (image == null) {
						image = Bitmap.createScaledBitmap(bm, bm.getWidth(),
								bm.getHeight() * 2, false);
					} else {

						synchronized (image) {

							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(bm, bm.getWidth(),
									bm.getHeight() * 2, false);
						}
					}

					message.arg1 = MSG_DRAW;

				} else {

					if (image != null) {

						synchronized (image) {

							image.recycle();
							image = null;
							image = bm.copy(Bitmap.Config.RGB_565, true);
						}
					} else {

						image = Bitmap.createBitmap(bm);
					}

					message.arg1 = MSG_DRAW;
				}
			}

			if (bm != null) {
				if (image.equals(bm)) {
					image = bm.copy(Bitmap.Config.RGB_565, true);
				}
			}
			handler.sendMessage(message);

		} catch (Exception e) {

			WebEye.NSLog.e("picker_Playback", "Exception : ", e);
		}

		this.img_time = time;
	}

	/**
	 * msg.what carries the error code. 1 and 3 mean failed to connect, 2 failed login, 5 covert
	 * channel plus unauthorized, and 0x10003 connection full; these toast once and finish. Unknown
	 * codes draw "ConnectionFailure : <code>" and keep the screen open.
	 */
	final Handler connectionfailhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.Failed_to_connect), Toast.LENGTH_LONG)
							.show();
					finish_toast = true;
				}

				break;
			case 2:
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.Failed_to_login), Toast.LENGTH_LONG)
							.show();
					finish_toast = true;
				}
				break;
			case 3:
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.Failed_to_connect), Toast.LENGTH_LONG)
							.show();
					finish_toast = true;
				}
				break;
			case 5:
				setText(TEXT_COVERT_CHANNEL, holder1, canvas, parm);
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.unAuthorized), Toast.LENGTH_LONG)
							.show();
					finish_toast = true;
				}
				break;
			case 0x10003:
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.connection_full), Toast.LENGTH_LONG)
							.show();
					finish_toast = true;
				}
				break;
			default:
				Log.e(TAG, "Received Error : " + msg.arg1);
				setText("ConnectionFailure : " + msg.what, holder1, canvas,
						parm);
				return;
			}

			finish();
		}
	}; 

	/**
	 * The argument is ignored; there is a single controller.
	 */
	public PlaybackNetCtrl GetMonCtrl(int a) {
		return MonCtrl;
	}

	/**
	 * Replaces the reference without stopping any earlier controller.
	 */
	public PlaybackNetCtrl SetMonCtrl(JWebEyeParm target) {
		MonCtrl = new PlaybackNetCtrl(target);
		return MonCtrl;
	}

	@Override
	public void ptzDisconnect(int i) {

	}

	/**
	 * Disconnects only a connected controller, but always drops the reference.
	 */
	private void DisconnectAll() {
		if (MonCtrl != null) {
			if (MonCtrl.isConnected) {
				MonCtrl.onDisconnect();
			}
			MonCtrl = null;
		}
	}

	/**
	 * Deletes every remembered share file and empties the list.
	 */
	private void DeleteEmailFile() {
		if (email_file.size() != 0) {
			for (int i = 0; i < email_file.size(); i++) {
				File temp = new File(email_file.get(i));
				temp.delete();
			}
			email_file.clear();
		}

	}

	/**
	 * Category 5 first sends Progresshandler an empty message, which re-checks the slots, then
	 * reports code 3; other categories forward errCode unchanged.
	 */
	@Override
	public synchronized void loginFail(JWebEyeParm target, int errCode) {
		Log.e(TAG, "Login Fail " + target.monNum + "(" + errCode + ")");

		if (target.category == 5) {
			Message msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(msg);
			Message conn_msg = connectionfailhandler.obtainMessage(3,
					target.monNum, -1, null);
			connectionfailhandler.sendMessage(conn_msg);
		} else {
			GetMonCtrl(target.monNum);
			Message conn_msg = connectionfailhandler.obtainMessage(errCode,
					target.monNum, -1, null);
			connectionfailhandler.sendMessage(conn_msg);
		}

	}

	/**
	 * Draws a quarter-size copy of the whole frame near the top-left of dst1, offset by
	 * display_width / 100, with a red box for the crop. On a 1080x608 destination with a 1920 wide
	 * frame, a crop at x 480 and 960 wide starts 67 px in and is 135 px wide.
	 */
	public void drawZoomMap(Canvas canvas) {
		if (this.dZoom_mode == DZOOM_NONE)
			return;
		int tx = (int) (display_width / 100);
		int ty = (int) (display_width / 100);

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		if (canvas == null)
			return;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAlpha(153);

		Rect src2 = dst1;
		Rect dst2 = new Rect(src2.left + tx, src2.top + ty, src2.left
				+ (src2.width() / 4) + tx, src2.top + (src2.height() / 4) + ty);
		canvas.drawBitmap(image, src1, dst2, mPaint);

		mPaint.setARGB(255, 255, 0, 0);

		int rx1 = (int) (dst2.left + (img_x * dst2.width() / src1.width()));
		int ry1 = (int) (dst2.top + (img_y * dst2.height() / src1.height()));

		int rx2 = (int) (((img_width * dst1.width()) / src1.width()) / 4);
		int ry2 = (int) (((img_height * dst1.height()) / src1.height()) / 4);

		Rect to = new Rect(rx1, ry1, rx1 + rx2, ry1 + ry2);

		canvas.drawRect(to, mPaint);
	}

	/**
	 * Draws the resized placeholder and resets single_load so the next real frame sets up zoom
	 * again.
	 */
	private void drawL2oading(SurfaceHolder holder, Canvas canvas, JWebEyeParm target) {
		WebEye.NSLog.d(TAG, "drawL2oading()");
		if (scaled_l2oading == null || scaled_l2oading.isRecycled())
			return;
		synchronized (scaled_l2oading) {
			setBitmap(scaled_l2oading, holder, canvas, target);
			single_load = false;
		}
	}

	/**
	 * Draws a frame. Stale rectangles are recomputed first and that call draws nothing, leaving
	 * the next frame to draw. The first portrait frame per stream re-fits once through bRefresh.
	 * Zoomed frames draw the crop plus the zoom map, and all frames get a timestamp whose font
	 * scales as 50 px per 1080 px of width.
	 */
	public void setBitmap(Bitmap image, SurfaceHolder holder, Canvas canvas,
			JWebEyeParm target) {
		if (image == null || image.isRecycled()) {
			return;
		}
		Rect src = this.src1;
		Rect dst = this.dst1;

		if (src == null || dst == null) {

			setRect(target);
			return;
		}

		if (imageView1.getWidth() != dst.width()
				&& imageView1.getHeight() != dst.height()) {
			setRect(target);
		} else if (image.getWidth() != src.width()
				&& image.getHeight() != src.height()) {
			RefreshRect(image.getWidth(), image.getHeight());
			return;
		}

		if (!bRefresh && image.getWidth() < image.getHeight()) {
			
			bRefresh = true;
			RefreshRect(image.getWidth(), image.getHeight());
			return;
		}

		Canvas c2 = holder.lockCanvas();
		if (c2 == null)
			return;

		if (this.dZoom_useable && this.is_zoomed && !progressing) {
			if (img_width < src.width() / 4 || img_height < src.height() / 4) {
				img_width = src.width() / 4;
				img_height = src.height() / 4;
			}

			if (img_x < 0)
				img_x = 0;
			if (img_y < 0)
				img_y = 0;

			if (img_x + img_width > image.getWidth())
				img_x = image.getWidth() - img_width;
			if (img_y + img_height > image.getHeight())
				img_y = image.getHeight() - img_height;

			if (img_x < 0 || img_y < 0) {
				WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(c2);
				return;
			}
			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}

			try {
				zoomed_image = Bitmap.createBitmap(image, (int) img_x, (int) img_y,
						(int) img_width, (int) img_height);
			} catch (Exception e1) {
				WebEye.NSLog.e(TAG, "Exception : ", e1);
				zoomed_image = null;
			}

			if (zoomed_image != null) {
				Rect src1 = new Rect(0, 0, zoomed_image.getWidth(),
						zoomed_image.getHeight());
				c2.drawColor(Color.BLACK);

				c2.drawBitmap(zoomed_image, src1, dst, null);

				Paint mPaint = new Paint();

				mPaint.setColor(Color.WHITE);
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int fontSize = (int) (dm.widthPixels * 50.0f / 1080f);
				mPaint.setTextSize(fontSize);

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				String date = sdf.format(new Date(img_time));

				// Keeps the controller's position on the displayed time, so later requests resume
				// from it.
				MonCtrl.playTime = (int) (img_time / 1000);
				MonCtrl.mplayTime = (int) (img_time % 1000);
				long now = System.currentTimeMillis();

				if (img_time > 0) {
					if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
						date = date + String.format("  %sx", str_speed);
					}
					// The text is drawn twice with a 2 px offset for a heavier look.
					c2.drawText(date, 50, singleTitleBar.getHeight() + 50,mPaint);
					c2.drawText(date, 48, singleTitleBar.getHeight() + 48,mPaint);
				}

				drawZoomMap(c2);

				holder.unlockCanvasAndPost(c2);

				if (zoomed_image != null) {
					zoomed_image.recycle();
					zoomed_image = null;
				}

				return;
			} else {
				WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");
			}
		}

		if (image.isRecycled()) {
			holder.unlockCanvasAndPost(c2);
			Log.e(TAG, "bitmap image is recycled!!!");
			return;
		}

		int width = image.getWidth();
		int height = image.getHeight();

		c2.drawColor(Color.BLACK);
		try {
			if (src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}

			Paint mPaint = new Paint();

			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int fontSize = (int) (dm.widthPixels * 50.0f / 1080f);
			mPaint.setTextSize(fontSize);
			c2.drawBitmap(image, src, dst, null);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			String date = sdf.format(new Date(img_time));

			MonCtrl.playTime = (int) (img_time / 1000);
			MonCtrl.mplayTime = (int) (img_time % 1000);
			long now = System.currentTimeMillis();

			if (img_time > 0) {
				if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY
						|| play_mode == MULTI_LAYOUT_NORMAL_PLAY) {
					date = date + String.format("  %sx", str_speed);
				}
				c2.drawText(date, 50, singleTitleBar.getHeight() + 50,mPaint);
				c2.drawText(date, 48, singleTitleBar.getHeight() + 48,mPaint);
			}
		} catch (Exception e) {
			Log.e(TAG, "creating bitmap image failed", e);
		}

		holder.unlockCanvasAndPost(c2);

		// Updates the seek bar only when the value changes and the user is not dragging, since the
		// drag label is then visible.
		final int current = setSeekbarTimeValue();
		if (prevTimeValue != 0 && prevTimeValue != current) {
			mySeekbar.post(new Runnable() {

				@Override
				public void run() {
					if (!currentTimeTextView.isShown())
						mySeekbar.setProgress(current);
				}
			});

			this.prevTimeValue = current;
		} else {
			this.prevTimeValue = current;
		}

	}

	/**
	 * Draws grey 25 px text on black below the title bar, fitting the rectangles first as the
	 * single or grid view needs; single_load is reset so the next frame sets up zoom again.
	 */
	public void setText(String text, SurfaceHolder holder, Canvas canvas,
			JWebEyeParm target) {
		WebEye.NSLog.d(TAG, "set Text : " + text);

		Rect src = this.src1;
		Rect dst = this.dst1;
		this.single_load = false;
		if (single_channel == 1) {
			if (src == null || dst == null) {
				setRect(target);
				return;
			}
			if (imageView1.getWidth() != dst.width()
					&& imageView1.getHeight() != dst.height())
				setRect(target);
		} else {
			if (src == null || dst == null) {
				setRect_Multi(target);
				return;
			}
			if (imageView1.getWidth() != dst.width()
					&& imageView1.getHeight() != dst.height())
				setRect_Multi(target);
		}
		Canvas c2 = holder.lockCanvas();
		if (c2 == null)
			return;

		c2.drawColor(Color.BLACK);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.GRAY);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextSize((float) 25.0);

		c2.drawText(text, 50, singleTitleBar.getHeight() + 50, mPaint);

		holder.unlockCanvasAndPost(c2);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	/**
	 * Set once per stream after the first portrait frame re-fits the rectangles; streamChange
	 * clears it.
	 */
	boolean bRefresh = false;

	/**
	 * Fits the source into the surface view keeping its aspect ratio. Resolution 3 or 7 with an
	 * empty or "HALF" name doubles the height. A 1920x1080 source in a 1080x1920 portrait view
	 * becomes 1080x607 centered at y 656. The placeholder is resized to the source size.
	 */
	public void setRect(JWebEyeParm target) {
		Log.e(TAG, "set Rect " + target.monNum);

		int width = target.getSrc_width();
		int height = target.getSrc_height();

		if (imageView1.getWidth() == 0)
			return;
		Rect src, dst;
		int imageWidth = 0,imageHeight = 0;
	    
		int resolution = target.getResolution();

		if((resolution == 3 || resolution == 7) && (target.resolution_name.length() == 0 || target.resolution_name.equals("HALF"))) 
		{
			height = height * 2; 
		}
		imageWidth = imageView1.getWidth();
		imageHeight = (int) (((double)imageWidth / (double) width) * height);

		if (imageHeight > imageView1.getHeight()) {
			imageHeight = imageView1.getHeight();
			imageWidth = (int) (((double)imageHeight / (double)height) * width);
		}

		int start_x = 0, start_y = 0;

		if (imageWidth == imageView1.getWidth()) {
			start_y = (imageView1.getHeight() - imageHeight) / 2;
		} else if (imageHeight == imageView1.getHeight()) {
			start_x = (imageView1.getWidth() - imageWidth) / 2;
		}

		src = new Rect(0, 0, width, height);
		dst = new Rect(start_x, start_y, start_x + imageWidth, start_y + imageHeight);

		this.src1 = src;
		this.dst1 = dst;

		try {
			if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null
							&& !scaled_l2oading.isRecycled()
							&& (scaled_l2oading.getWidth() != width || scaled_l2oading
									.getHeight() != height)) {
						Bitmap temp = Bitmap.createScaledBitmap(l2oading, width, height,false);
						scaled_l2oading.recycle();
						scaled_l2oading = null;
						scaled_l2oading = temp;
					}
				}
			} else {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, width, height, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * Same fit against the 16:9 box instead of the view: 704x480 gives height 10, clamped to 9,
	 * then width 13 and start_x 1.
	 */
	public void setRect_Multi(JWebEyeParm target) {

		int width = target.getSrc_width();
		int height = target.getSrc_height();
		int resolution = target.getResolution();
		
		if((resolution == 3 || resolution == 7) && (target.resolution_name.length() == 0 || target.resolution_name.equals("HALF"))) 
		{
		 	height = height * 2; 
		}
		
		int imageWidth = this.image_width;
		int imageHeight = (int) ((imageWidth / (double) width) * height);

		if (imageHeight > this.image_height) {
			imageHeight = this.image_height;
			imageWidth = (int) ((imageHeight / (double) height) * width);
		}

		int start_x = 0, start_y = 0;

		if (imageWidth == this.image_width) {
			start_y = (this.image_height - imageHeight) / 2;
		} else if (imageHeight == this.image_height) {
			start_x = (this.image_width - imageWidth) / 2;
		}


		Rect src = new Rect(0, 0, width, height);
		Rect dst = new Rect(start_x, start_y, start_x + imageWidth, start_y
				+ imageHeight);

		this.src1 = src;
		this.dst1 = dst;

		Log.d(TAG, "_width = " + width + ", _height = " + height);

		try {
			if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null
							&& !scaled_l2oading.isRecycled()
							&& (scaled_l2oading.getWidth() != width || scaled_l2oading
									.getHeight() != height)) {
						Bitmap temp = Bitmap.createScaledBitmap(l2oading, width,
								height, false);
						scaled_l2oading.recycle();
						scaled_l2oading = null;
						scaled_l2oading = temp;
					}
				}
			} else {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, width,
						height, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * Fits from the real frame size, using the same corrections as displayImage, so 704x240
	 * becomes 704x480 and 480x640 becomes 960x640.
	 */
	public void RefreshRect(int width, int height) {

		if (imageView1.getWidth() == 0)
			return;

		int imageWidth = 0,imageHeight = 0;
	    
		if (width > height * 2)
			height = height * 2;
		if (width < height)
			width = width * 2;
		
		imageWidth = imageView1.getWidth();
		imageHeight = (int) (((double)imageWidth / (double)width) * height);

		if (imageHeight > imageView1.getHeight()) {
			imageHeight = imageView1.getHeight();
			imageWidth = (int) (((double)imageHeight / (double)height) * width);
		}

		int start_x = 0, start_y = 0;

		if (imageWidth == imageView1.getWidth()) {
			start_y = (imageView1.getHeight() - imageHeight) / 2;
		} else if (imageHeight == imageView1.getHeight()) {
			start_x = (imageView1.getWidth() - imageWidth) / 2;
		}

		Rect src = new Rect(0, 0, width, height);
		Rect dst = new Rect(start_x, start_y, start_x + imageWidth, start_y
				+ imageHeight);

		this.src1 = src;
		this.dst1 = dst;

		try {
			if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
				synchronized (scaled_l2oading) {
					if (scaled_l2oading != null
							&& !scaled_l2oading.isRecycled()
							&& (scaled_l2oading.getWidth() != width || scaled_l2oading
									.getHeight() != height)) {
						Bitmap temp = Bitmap.createScaledBitmap(l2oading, width,
								height, false);
						scaled_l2oading.recycle();
						scaled_l2oading = null;
						scaled_l2oading = temp;
					}
				}
			} else {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, width,
						height, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * Channel 3 tests bit 2, so a mask of 0b101 enables channels 1 and 3.
	 */
	private boolean ChannelEnable(int channel) {
		if (((channel_enable >> (channel - 1)) & 0x1) == 1)
			return true;

		return false;
	}

	@Override
	public void ptzSensorStatus(boolean[] statuses, short[] ports) {

	}

	/**
	 * Moves the position 600 seconds before the reported second and sets paused mode.
	 */
	@Override
	public void onHDDStatus(int status, int second, int msec) {
		MonCtrl.playTime = second - (60 * 10);
		MonCtrl.mplayTime = msec;

		MonCtrl.mPlayMode = 0;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Snap Shot");  
		menu.add(0, 3, 0, "Time Search");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			createExternalStoragePublicPicture(true);
			break;
		// Saves a silent snapshot, shares it through a chooser and remembers the path so onDestroy
		// can delete it.
		case 2:
			String temp = createExternalStoragePublicPicture(false);
			if (temp == null) break;
			String fileUri = "file://" + temp;
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			emailIntent
					.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(fileUri));
			emailIntent.setType("message/rfc822");

			is_sub_view = true;
			startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
			email_file.add(temp);

			break;

		// Loads the current frame time so the date and then the time dialog open on it.
		case 3:
			if (img_time >= 0) {
				playback_time.setTimeInMillis(img_time);

				showDialog(DIALOG_DATE);
			}
			break;

		}

		return super.onOptionsItemSelected(item);
	}
	public String[] strRes;

	public String[] strEnc;


	/**
	 * Handles MSG_STREAMCHANGED with arg2 as the new resolution code for the current stream, then
	 * restarts it paused.
	 */
	public void streamChanged(int index) {
		if (currentStream == 0) {
			parm.playbackstream1.resolution = (byte) index;
			streamChange(parm.playbackstream1, 0);
		} else {
			parm.playbackstream2.resolution = (byte) index;
			streamChange(parm.playbackstream2, 0);
		}
	}

	@Override
	public void loginOK(int streamChannelNum) {

	}

	@Override
	public void onPlaybackLog(ArrayList<LogItem> logItem, int cnt_log_total) {

	}
}
