/*
 * Shows one live camera channel from a P2P-connected recorder on a SurfaceView, with stream
 * choice, digital zoom, PTZ buttons, snapshots, email sharing, playback, log lists and relay
 * switches. onCreate copies connection settings from the Intent into myParm and inflates the
 * single-channel layout. onResume asks the shared P2PConnector singleton to connect, and results
 * come back through the MonitorInterface methods (loginOK, loginFail, displayImage) and the main
 * handler's MSG_STREAMINFO case, which feeds setStreamInfo and then streamChange. Frames are
 * stored in image under a lock and drawn on the main looper, either letterboxed from src1 into
 * dst1 or cropped to the zoom window. Small static Handler classes hold the activity weakly and
 * forward to handle* methods, and onPause tears the connection down and finishes unless a child
 * screen was opened.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ActMonitorP2P extends Activity implements OnGestureListener,SurfaceHolder.Callback,MonitorInterface
{
	private static final String TAG = "WebEye_ActMonitor";
	/**
	 * Texts painted on the surface by setText: the covert-channel text for fail-handler code 5,
	 * the no-video text for MSG_NO_VIDEO on the main handler.
	 */
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	private static final String TEXT_NO_VIDEO = "No Video";

	/**
	 * Id passed to showDialog by btnLog; onCreateDialog builds the log-type list only for this id
	 * and returns null for any other.
	 */
	private static final int DIALOG_LIST = 0;

	/**
	 * Static, so the shutter sound loaded in onCreate is shared by every instance; it plays at
	 * most one stream at a time on the music stream.
	 */
	private static SoundPool pool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
	/**
	 * progress_show_time and progressing are static, so the progress state set by ShowProgress and
	 * cleared by handleProgressMessage is shared across instances; onPause resets the time to 0.
	 */
	private static long progress_show_time = 0;
	private static boolean progressing = false;

	/**
	 * Becomes true on the first streamChange call; the loading dialog from onResume and
	 * handleWaitMessage dismiss only once it is set, and onPause clears it again.
	 */
	private boolean readyToGo = false;

	/**
	 * Settings for the shown channel, filled from the Intent and passed to the P2PConnector calls;
	 * monNum is set to 1, which the monNum == 1 checks in setBitmap, setText and setRect rely on
	 * to use the src1 and dst1 fields.
	 */
	private JWebEyeParm myParm = null;

	/**
	 * Placeholder argument only: setBitmap and setText overwrite their Canvas parameter with
	 * lockCanvas before drawing.
	 */
	Canvas c1;
	SurfaceHolder holder1;
	/**
	 * Set by loginOK for a video login so the next setStreamInfo picks the default stream;
	 * setStreamInfo clears it again.
	 */
	public boolean first_login = false;
	/**
	 * src1 is the frame rectangle in source pixels and dst1 the letterboxed target in SurfaceView
	 * pixels; setRect or RefreshRect rebuilds them, and setting them to null makes the next draw
	 * rebuild them.
	 */
	Rect src1 = null;
	Rect dst1 = null;

	SurfaceView imageView1;

	ConfigThread config;
	RelayThread relay;

	private ProgressDialog mProgressDialog;

	/**
	 * Latest frame, replaced by displayImage under lock and drawn by the main handler; readers and
	 * the recycle step synchronize on the Bitmap object itself.
	 */
	private Bitmap image = null;
	private Bitmap l2oading;
	/**
	 * Loading picture scaled by setRect to the source size, or to 320x240 by RefreshRect, and
	 * drawn by drawL2oading while no frame exists.
	 */
	private Bitmap scaled_l2oading;
	/**
	 * Temporary crop of the zoom window; setBitmap creates it and recycles it on each zoomed draw.
	 */
	private Bitmap zoomed_image;
	/**
	 * Serializes displayImage calls so two frames cannot replace image at the same time.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Channel count of the device, parsed from the cnt_channel extra; the swipe handlers use it as
	 * the upper bound when stepping channelNum.
	 */
	private int cnt_channel = 0;
	/**
	 * Screen division; onCreate and ChangeOneDivision set it to 1, other code branches on 1 versus
	 * 4, and channel swipes step channelNum by this amount.
	 */
	private int division = 4;

	private ActMonitorP2P mypoint = this;

	/**
	 * MODE_NORMAL or MODE_PTZ; handlePTZStartMessage switches to PTZ, PTZStop switches back, and
	 * most bottom-bar handlers act only in MODE_NORMAL.
	 */
	private int PTZmode = MODE_NORMAL;

	/**
	 * Gates the restart on MSG_IS_NET_ERROR: true while resumed, false from onPause so a late
	 * network error does not reconnect.
	 */
	private boolean bReconnect = true;

	/* PTZ */
	private static final int PTZ_range = 20;

	private android.view.GestureDetector geustureScanner = null;

	/**
	 * Each of these wraps the activity in a WeakReference and forwards to one handle* method; they
	 * are built in onCreate on the main thread, so their messages run on its looper.
	 */
	private Handler PTZStarthandler = null;
	private Handler Progresshandler = null;
	private Handler handlerptz = null;
	private Handler handlerPTZ1 = null;
	private Handler connectionfailhandler = null;
	private Handler waitingHandler = null;
	private Handler streamHandle = null;

	/**
	 * Message codes of the main handler: MSG_DRAW paints image, MSG_NO_VIDEO paints the no-video
	 * text, MSG_STREAMINFO delivers a StreamInfo array, MSG_IS_NET_ERROR restarts the stream;
	 * MSG_DISCONNECT triggers no action there.
	 */
	public static final int MSG_IS_NET_ERROR 	= 6;

	public static final int MSG_DRAW 	= 1;
	public static final int MSG_DISCONNECT 	= 2;
	public static final int MSG_NO_VIDEO 	= 3;
	public static final int MSG_STREAMINFO 	= 5;

	private static final int PROGRESS_TIMEOUT = 10000;
	/**
	 * Swipe limits shared by onFling and dZoom_onFling: more than 120 px of horizontal travel, at
	 * most 250 px of vertical drift and a speed above 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;


	/**
	 * Layout codes keep the family in the tens digit: 30 to 33 are single-channel variants and 40
	 * the multi family; setLayout reinflates only when code/10 changes, so 30 to 31 just toggles
	 * visibilities.
	 */
	private static final int SINGLE_LAYOUT = 3;
	private static final int SINGLE_LAYOUT_NORMAL = SINGLE_LAYOUT*10;
	private static final int SINGLE_LAYOUT_SELECT_STREAM = SINGLE_LAYOUT_NORMAL+1;
	private static final int SINGLE_LAYOUT_CONTROL_PTZ = SINGLE_LAYOUT_NORMAL+2;
	private static final int SINGLE_LAYOUT_MAXIMUM = SINGLE_LAYOUT_NORMAL+3;
	private static final int MULTI_LAYOUT = 4;
	private static final int MULTI_LAYOUT_NORMAL = MULTI_LAYOUT*10;

	/**
	 * Zoom touch states: DZOOM_MOVE pans with one finger, DZOOM_IN_OUT pinches, and only
	 * DZOOM_NONE lets MSG_DRAW redraw; DZOOM_MIN_POINT is the smallest finger spread, in pixels,
	 * that rescales.
	 */
	private static final int DZOOM_NONE = 10;
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	private static final int DZOOM_MIN_POINT = 50;
	private static final int FLING_NONE = 20;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;

	/**
	 * Limits the zoom window to a quarter of the frame in each axis and also sets the zoom-map
	 * thumbnail scale.
	 */
	private static final int DZOOM_MAX = 4;
	private static final int MODE_NORMAL = 3;
	private static final int MODE_PTZ = 4;

	/**
	 * Number of stream buttons; setStreamInfo skips list entries past index 2.
	 */
	private static final int STREAM_INFO_MAX = 3;

	private Button				btndivision;
	private Button				btnstream;
//about stream--------------------------------------------------------------------------
	public String[] strRes;
	/**
	 * strRes and strEnc are lookup tables built in onCreate, indexed by a StreamInfo resolution or
	 * encoding code.
	 */
	public String[] strEnc;
	/**
	 * Label shown, disabled, on the stream button while stream_num is negative.
	 */
	private String StreamStr = "loading..";
	/**
	 * Last stream list received; setStreamInfo keeps the old one when given null, and stream_num
	 * indexes it, with -1 meaning none chosen.
	 */
	private StreamInfo[] streams1 = null;
	private int stream_num = -1;
	/**
	 * Id returned by SoundPool.load; holds -1 until the background load in onCreate finishes.
	 */
	private int sound_id = -1;
	/**
	 * Zoom window in source-bitmap pixels; dZoomInit resets it to the whole frame and setBitmap
	 * clamps it before cropping.
	 */
	private double img_x,img_y;
	private double img_width	, img_height;
	/**
	 * Screen size read in dZoomInit; the pinch step divides by it to keep the pinch center in
	 * place.
	 */
	private double display_width, display_height;
	/**
	 * Finger spread at the previous pinch step; each ACTION_MOVE compares the new spread with it.
	 */
	private double distance;
	/**
	 * Last touch point or pinch center in screen pixels.
	 */
	private double x_pos		, y_pos;
	/**
	 * Time of ACTION_DOWN, used by dZoom_onFling to compute swipe speed.
	 */
	private long startMSec;
	/**
	 * dZoom_useable is set by dZoomInit once src1 exists; is_zoomed decides whether setBitmap
	 * crops; is_sub_view stops onPause from finishing when a child activity or dialog is opened.
	 */
	private boolean dZoom_useable = false;
	private boolean is_zoomed = false;
	private boolean is_sub_view = false;
	private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
//------------------------------------------------------------------------------------------

	private DisplayMetrics			displayMetrics = new DisplayMetrics();

	/**
	 * Bitmask of enabled channels in which bit n-1 stands for channel n, read by ChannelEnable.
	 */
	private int channel_enable = 0;
	/**
	 * Marker from the Intent; 100 skips reading playback streams in onCreate and is passed on
	 * unchanged by btnBottom4, any other value becomes 3 there.
	 */
	private int channel_picker = 0;
	/**
	 * Current layout code; -1 makes the first setLayout inflate the content view because -1/10 is
	 * 0.
	 */
	private int layout_mode = -1;

	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;
	/**
	 * Buttons for streams 0 to 2, looked up when the single layout is inflated.
	 */
	private Button []encTypeBtn = new Button[STREAM_INFO_MAX];;

	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	private Button btnRelay = null;
	private Button btnPlayback = null;

	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	private TextView text5 = null;
	private TextView text6 = null;

	private SeekBar mySeekbar = null;

	/**
	 * Non-zero after the PTZ button starts a PTZ link; ptzDisconnect posts the PTZ stop only while
	 * it is set, then clears it.
	 */
	private int ptzButtonClicked = 0;

	/**
	 * Paths of snapshots handed to a mail app; DeleteEmailFile removes them in onDestroy.
	 */
	private ArrayList<String> email_file = new ArrayList<String>();

	/**
	 * single_load turns true after a frame is drawn and false when text or the loading image is
	 * drawn, and zoom gestures need it; finish_toast keeps the fail handler to one toast.
	 */
	private boolean single_load = false;
	private boolean finish_toast = false;

	Display display = null;

	/**
	 * Config session for relay control; ConfigThread logs it in and reads relayCount and
	 * relayFlag, and RelayThread sends switch changes through it.
	 */
	JWespWebEyeConfigControl configControl = null;
	/**
	 * Relay switches in creation order; RelayThread searches them by id to revert one after a
	 * failed command.
	 */
	ArrayList<Switch> switchArray = new ArrayList<Switch>();
	TableLayout tableRelayControl = null;
	boolean isRelayMenuShow = false;
	private int relayCount = 0;
	/**
	 * Bit n set means relay n+1 is on.
	 */
	private long relayFlag = 0;
	/**
	 * Relay id and action (0x01 on, 0x00 off) written by a switch listener and read by the
	 * RelayThread it starts.
	 */
	private byte relayNumber = 0;
	private byte relayAction = 0;
	/**
	 * Set before a programmatic setChecked so the listener swallows that single change instead of
	 * sending it to the device.
	 */
	private boolean skipSwitchEvent = false;

	boolean configurationChanged = false;

	/**
	 * Down point of the current touch; -1 until the first ACTION_DOWN, which the tap tests check.
	 */
	private float startX = -1.0F;
	private float startY = -1.0F;
	/**
	 * True while MaximumWindow has hidden the bars.
	 */
	private boolean bMaximum = false;
	private final int TOUCH_TIME_LIMIT = 5000;
	private final int TOUCH_RANGE_LIMIT = 30;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Handlers are built first because loginOK, onPTZEnable and the other callbacks post to
		// them.
		PTZStarthandler = new PTZStartHandler(this);
		Progresshandler = new ProgressHandler(this);
		handlerptz = new PTZHandler(this);
		handlerPTZ1 = new PTZStopHandler(this);
		connectionfailhandler = new FailHandler(this);
		waitingHandler = new WaitHandler(this);
		streamHandle = new StreamHandler(this);

		// Must run before setContentView, which setLayout below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Indexed by resolution code; codes 5 to 8 and 10 have no label and give an empty string.
		strRes = new String[]{getString(R.string.TINY),		/* 0 */
				getString(R.string.QCIF),		/* 1 */
				getString(R.string.CIF),		/* 2 */
				getString(R.string.HALF),		/* 3 */
				getString(R.string.D1),		/* 4 */
				"",		/* 5 */
				"",		/* 6 */
				"",		/* 7 */
				"",		/* 8 */
				getString(R.string._720P),		/* 9 */
				"",		/* 10 */
				getString(R.string._1080P),	/* 11 */};
		strEnc = new String[]{"",	/* 0 */
				"",			/* 1 */
				getString(R.string.JPG),			/* 2 */
				getString(R.string.MPEG),			/* 3 */
				getString(R.string.MPEG),			/* 4 */
				"",		/* 5 */
				"",		/* 6 */
				"",		/* 7 */};

		email_file.clear();


		// Unscaled source for scaled_l2oading, kept for the life of the activity.
		l2oading = BitmapFactory.decodeResource(getResources(),R.drawable.l2oading);

		geustureScanner = new android.view.GestureDetector(this);

		Intent intent = getIntent();

		// cnt_channel and add_port arrive as decimal strings; Integer.parseInt throws if either is
		// missing or not numeric.
		this.channel_enable = intent.getIntExtra("channel_enable", 0);
		this.channel_picker = intent.getIntExtra("channel_picker",0);
		this.cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));

		this.myParm = new JWebEyeParm();
		this.myParm.webeyeService = this;
		myParm.alias= intent.getStringExtra("add_alias");
		myParm.username = intent.getStringExtra("add_id");
		myParm.password = intent.getStringExtra("add_pw");
		myParm.port = Integer.parseInt(intent.getStringExtra("add_port"));

		myParm.address = intent.getStringExtra("add_ip");

		myParm.win_dvr = intent.getIntExtra("win_dvr",0);

		myParm.serial = intent.getStringExtra("add_serial");

		myParm.magicNum = intent.getShortArrayExtra("add_magic");

		// Playback stream descriptors are read only when channel_picker is not 100.
		if (channel_picker != 100) {
			myParm.playbackstream1 = intent.getExtras().getParcelable("playbackStream1");
			myParm.playbackstream2 = intent.getExtras().getParcelable("playbackStream2");
		}


		myParm.frameRate = 2;

		myParm.monNum = 1;

		myParm.channelNum = intent.getIntExtra("channelNum", 1);

		// Fixed to one before setLayout so its branches and the later swipe steps use a single
		// channel.
		division = 1;

		// Inflates the single layout and posts an empty draw; myParm must be filled first because
		// setRect reads its source size.
		setLayout(SINGLE_LAYOUT_NORMAL);

		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Loads the shutter sound off the UI thread; until it finishes sound_id keeps -1.
		if (sound_id == -1) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					sound_id = pool.load(ActMonitorP2P.this,R.raw.sound_camera,1);
				}

			}).start();
		}

		// Rects are rebuilt by the first setRect after the SurfaceView has a size.
		src1 = null;
		dst1 = null;



		TextView channelTv = (TextView)findViewById(R.id.text_montitle);
		channelTv.setText(getString(R.string.Channel_) + myParm.channelNum);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WebEye.NSLog.d(TAG, "onRestart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume");

		// Reset here so returning from email, playback or the log list lets the next pause finish
		// normally.
		is_sub_view = false;
		bReconnect = true;
		// The outcome arrives later through loginOK or loginFail.
		P2PConnector.getInstance().ConnectSingle(myParm);

		// Shows the loading dialog; after 2 s it is dismissed if a stream has started, otherwise
		// one more check runs through waitingHandler 1 s later.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				mProgressDialog = ProgressDialog.show(ActMonitorP2P.this, "", "loading ... " , true);
				mProgressDialog.setCancelable(true);
				waitingHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (mProgressDialog != null) {
								if (mProgressDialog.isShowing()) {
									if (readyToGo) {
										mProgressDialog.dismiss();
									} else {
										waitingHandler.sendEmptyMessageDelayed(0, 1000);
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2000);
			}

		});

		// Reopens the PTZ link when resuming in PTZ mode.
		if (division == 1 && PTZmode == MODE_PTZ ) {
			P2PConnector.getInstance().ConnectPTZ();
		}

	}

	@Override
	protected void onPause()
	{
		// bFinish true puts the normal layout back so a maximized view is not kept.
		MaximumWindow(true);
		// Keeps MSG_IS_NET_ERROR from restarting the stream during teardown.
		bReconnect = false;
		Log.d(TAG, "---- release ntil--1");

		// Streaming stops before the decoder and both links are closed.
		P2PConnector.getInstance().stopSingleChannelService();
		P2PConnector.getInstance().closeImageDecoder();
		P2PConnector.getInstance().DisconnectSingle();
		P2PConnector.getInstance().DisconnectPTZ();
		Log.d(TAG, "---- release ntil--2");

		readyToGo = false;

		progress_show_time = 0;
		HideProgress(-1);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		// A pause without a child screen ends the activity; email, playback and the log list set
		// is_sub_view to keep it alive.
		if(is_sub_view == false){
			finish();
		}

		//여기서 Bitmap에 대해서 초기화를 해줌
		if(image != null){
			image.recycle();
			image = null;
		}
		if(scaled_l2oading != null){
			scaled_l2oading.recycle();
			scaled_l2oading = null;
		}
		if(zoomed_image != null){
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
		DeleteEmailFile();

		super.onDestroy();
	}

	/**
	 * Last check for the loading dialog: it is dismissed only if readyToGo, and nothing
	 * reschedules a further check.
	 */
	private void handleWaitMessage(Message msg) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if (readyToGo) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Back-arrow button of the title bar; closes the single-channel view.
	 */
	public void btnDivision(View v)
	{
		finish();

	}

	/**
	 * PTZ button: shows progress and opens a PTZ link when none exists (myPTZLine below 0); a
	 * category 5 loginOK then moves to the PTZ layout, and ptzButtonClicked lets ptzDisconnect
	 * report a later drop.
	 */
	public void btnBottom1(View v)
	{
		if (PTZmode == MODE_NORMAL) {
			ShowProgress(division);
			if(P2PConnector.getInstance().myPTZLine < 0)
				P2PConnector.getInstance().ConnectPTZ();
			ptzButtonClicked = 1;
		}

	}

	/**
	 * Snapshot button: saves the frame with sound and a toast.
	 */
	public void btnBottom2(View v)
	{
		if (PTZmode == MODE_NORMAL) {
			createExternalStoragePublicPicture(true);
		}
	}

	/**
	 * Email button: saves silently, then offers the JPEG to a mail app through ACTION_SEND with a
	 * file URI; the path is kept so onDestroy deletes it.
	 */
	public void btnBottom3(View v)
	{
		if (PTZmode == MODE_NORMAL) {
			String path = createExternalStoragePublicPicture(false);
			if (path == null)
				return;

			String uri = "file://" + path;


			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
			intent.setType("message/rfc822");

			is_sub_view = true;
			startActivity(Intent.createChooser(intent, "Choose Email Client"));

			email_file.add(path);
		}
	}

	/**
	 * Opens playback with the same connection extras; a result code of 1 for request 9999 closes
	 * this screen as well.
	 */
	public void btnBottom4(View v)
	{
		if (PTZmode == MODE_NORMAL) {
			Intent intent = new Intent(this, ActPlaybackP2P.class);

			intent.putExtra("add_alias", myParm.alias);
			intent.putExtra("add_ip", myParm.address);
			intent.putExtra("add_port", Integer.toString(myParm.port));
			intent.putExtra("add_id", myParm.username);
			intent.putExtra("add_pw", myParm.password);
			intent.putExtra("win_dvr",myParm.win_dvr);
			intent.putExtra("add_serial",myParm.serial);
			intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
			intent.putExtra("channel_enable", channel_enable);

			if(channel_picker == 100)
				intent.putExtra("channel_picker", 100);
			else
				intent.putExtra("channel_picker", 3);

			intent.putExtra("channelNum", myParm.channelNum);
			intent.putExtra("playbackStream1", myParm.playbackstream1);
			intent.putExtra("playbackStream2", myParm.playbackstream2);

			if (myParm.magicNum != null)
				intent.putExtra("add_magic",myParm.magicNum);
			else
				WebEye.NSLog.w("Listener", "magic number is null");

			is_sub_view = true;
			startActivityForResult(intent, 9999);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 9999) {
			if (resultCode == 1) {
				onBackPressed();
			}
		}
	}

	/**
	 * Back while the loading dialog is still up counts as a failed connection and shows the
	 * connect-failure toast before leaving.
	 */
	@Override
	public void onBackPressed() {
		Log.e(TAG, "~~~~~~~~~~~~~ onBackPressed~~~~~~~~~~~~~");

		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();

			Toast.makeText(getApplicationContext(), R.string.Library_Failed_to_connect, Toast.LENGTH_LONG).show();
			finish();
		}

		super.onBackPressed();
	}

	public void btnBottom5(View v) {
	}

	public void btnBottom6(View v) {
	}

	/**
	 * Opens the log-type list; is_sub_view keeps onPause from finishing while it is shown.
	 */
	public void btnLog(View v)
	{
		is_sub_view = true;
		showDialog(0);

	}

	/**
	 * In normal mode opens the stream picker; in PTZ mode the same button reads Close and stops
	 * PTZ.
	 */
	public void btnStream(View v)
	{
		if (PTZmode == MODE_NORMAL) {
			setLayout(SINGLE_LAYOUT_SELECT_STREAM);
		} else if (PTZmode == MODE_PTZ){
			ptzButtonClicked = 0;
			PTZStop();
		}
	}

	/**
	 * Switches to stream 0 only in single normal view when that stream exists and is not already
	 * playing; the picker closes either way.
	 */
	public void btnEncType1(View v)
	{
		if (division == 1 && PTZmode == MODE_NORMAL
				&& streams1 != null && streams1.length > 0 && streams1[0] != null && stream_num != 0) {
			ShowProgress(division);
			streamChange(0,1,true);
		} else {
			WebEye.NSLog.e(TAG, "bad event~!!");
		}

		btnStreamCancel(null);
	}

	/**
	 * Same checks as btnEncType1, for stream index 1.
	 */
	public void btnEncType2(View v)
	{
		if (division == 1 && PTZmode == MODE_NORMAL
				&& streams1 != null && streams1.length > 1 && streams1[1] != null && stream_num != 1) {
			ShowProgress(division);
			streamChange(1,1,true);
		} else {
			WebEye.NSLog.e(TAG, "bad event~!!");
		}

		btnStreamCancel(null);
	}

	/**
	 * Same checks as btnEncType1, for stream index 2.
	 */
	public void btnEncType3(View v)
	{
		if (division == 1 && PTZmode == MODE_NORMAL
				&& streams1 != null && streams1.length > 2 && streams1[2] != null && stream_num != 2) {
			ShowProgress(division);
			streamChange(2,1,true);
		} else {
			WebEye.NSLog.e(TAG, "bad event~!!");
		}

		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v)
	{
		setLayout(SINGLE_LAYOUT_NORMAL);
	}

	/**
	 * The chosen item's text goes to ActLogP2P as add_action together with the connection extras.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_LIST:
				return new AlertDialog.Builder(mypoint).setItems(R.array.logtype,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								String[] menu = getResources().getStringArray(R.array.logtype);

								Intent intent = new  Intent(mypoint,ActLogP2P.class);
								intent.putExtra("add_ip", myParm.address);
								intent.putExtra("add_port", Integer.toString(myParm.port));
								intent.putExtra("add_id", myParm.username);
								intent.putExtra("add_pw", myParm.password);
								intent.putExtra("win_dvr",myParm.win_dvr);
								intent.putExtra("add_serial",myParm.serial);
								intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
								intent.putExtra("add_action", menu[which]);
								startActivity(intent);
							}
						}).create();
		}
		return null;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		WebEye.NSLog.d(TAG, "onConfigurationChanged "+newConfig.orientation);


	}


	/**
	 * Labels the stream buttons from the list and stores streams numbered 1 and 2 for playback,
	 * then restarts streaming: the default index after a fresh login, the current stream_num
	 * otherwise.
	 */
	public void setStreamInfo(StreamInfo[] streams,int resolution_name,int monNum)
	{
		Log.e(TAG, "SET STREAMINFO - MONITOR : " + System.currentTimeMillis());

		if (streams != null) {
			streams1 = streams;
		}

		synchronized (streams) {
			//Enable the ENCTYPE button
			String encvr = "JPEG";
			if (division == 1 && PTZmode == MODE_NORMAL && streams != null) {
				for (int i = 0; i < streams.length && i < STREAM_INFO_MAX; i++) {
					if (streams[i] == null) {
						WebEye.NSLog.e(TAG, "Button init fail : NullPoint");
						continue;
					}

					String resolution = "";
					// Resolution text comes from the device map when isResolutionMap returns 1,
					// otherwise from strRes by code.
					if (P2PConnector.getInstance().isResolutionMap() == 1) {
						resolution = streams[i].stream_name;
					} else {
					 resolution = strRes[(int)streams[i].resolution];
					}

					if (streams[i].encoding_type == 3)
						encvr = "JPEG "+resolution+" "+streams[i].frame_rate+"fps";
					else
						encvr = resolution+" "+streams[i].frame_rate+"fps";

					switch (i)
					{
						case 0:
							encTypeBtn[i].setText(R.string.Stream_high);
							break;
						case 1:
							encTypeBtn[i].setText(R.string.Stream_low);
							break;
						case 2:
							encTypeBtn[i].setText("JPEG");
							break;
						default:
							encTypeBtn[i].setText("UNKNOWN");
							break;
					}

					encTypeBtn[i].refreshDrawableState();
					// Stored in myParm so btnBottom4 can hand them to the playback screen.
					if(streams[i].stream_no == 1)
						this.myParm.playbackstream1 = streams[i];
					else if(streams[i].stream_no == 2)
						this.myParm.playbackstream2 = streams[i];
				}
			}
		}

		// first_login picks the default index; otherwise stream_num is reused, and streamChange
		// returns at once if it is still -1.
		if (division == 1) {
			if(first_login)
			{

				stream_num = getDefaultStreamInfo(monNum);
				streamChange(stream_num,monNum,true);
				first_login = false;
			}else
				streamChange(stream_num,monNum,true);

		}
		else {
			streamChange(getDefaultStreamInfo(monNum),monNum,true);
		}
	}

	/**
	 * Shows the chosen stream's label on the stream button, or StreamStr on a disabled button
	 * while stream_num is negative.
	 */
	private void setStreamBtnTxt()
	{
		Button button = (Button)findViewById(R.id.btnstream);
		if (button != null) {
			if (stream_num >= 0) {
				switch(stream_num) {
					case 0:
						button.setText(R.string.Stream_high);
						break;
					case 1:
						button.setText(R.string.Stream_low);
						break;
					case 2:
						button.setText("JPEG");
						break;
					default:
						button.setText("UNKNOWN");
						break;
				}
				button.setEnabled(true);
			}
			else {
				button.setText(StreamStr);
				button.setEnabled(false);
			}
		}
	}

	//////////////// Releay Control ////////////////
	private boolean isRelayOn(int nIndex)
	{
		// Example: relayFlag 0b101 gives true for indexes 0 and 2, that is relays 1 and 3.
		long lMask = 1<<nIndex;
		if((relayFlag & lMask) == lMask) return true;
		return false;
	}

	/**
	 * Toggles the relay table: shows a dialog when the device reports no relays, hides the table
	 * if it is shown, otherwise builds it on first use and shows it.
	 */
	private void showRelayMenu()
	{
		if(relayCount == 0) {
			Log.e(TAG, "configControl relayCount is 0 !!!");
			AlertDialog.Builder ad;
			ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_cant_relay_control));
			ad.show();
			return;
		}

		if(isRelayMenuShow) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);
			return;
		}

		Log.i(TAG, "showRelayMenu()");

		if(tableRelayControl == null) {
			switchArray.clear();

			tableRelayControl = findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);

			// Two switches per row, with one in the last row for an odd count: relayCount 5 gives
			// nXtimes 3 with rows of 2, 2 and 1, and relayCount 1 gives one row of 1.
			int nXtimes = 0;
			boolean bOddNum = false;
			if (relayCount < 2) {
				nXtimes = relayCount;
				bOddNum = true;
			}
			else {
				int nRemain = relayCount % 2;
				if (nRemain == 1) {
					nXtimes = relayCount/2 + 1;
					bOddNum = true;
				}
				else {
					nXtimes = relayCount/2;
					bOddNum = false;
				}
			}
			TableRow.LayoutParams tableRowParams = null;
			for (int row = 0; row < nXtimes; row++) {
				TableRow newRow = new TableRow(this);
				newRow.setGravity(Gravity.CENTER);

				TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

				tableParams.setMargins(0, 10, 0, 10);
				newRow.setLayoutParams(tableParams);
				newRow.setBackgroundColor(Color.WHITE);
				int nOneTimes = 0;
				if ((row == nXtimes-1) && bOddNum)
					nOneTimes = 1;
				else nOneTimes = 2;

				for (int i = 0; i < nOneTimes; ++i) {
					TextView view = new TextView(this);
					int nVal = 0;

					// Numbers relays from 1, left to right: i 0 gives 2*(row+1)-1 and i 1 gives
					// 2*(row+1), so row 0 holds 1 and 2 and row 2 holds 5.
					if (i == 1) //nOneTimes -> 2
						nVal = (row+1)*(i+1);
					else	nVal = (row+1)*2 - 1;

					view.setText(getString(R.string.Relay) + " " + nVal);
					TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(textViewParams);
					view.setTextColor(Color.BLACK);
					newRow.addView(view);

					boolean bOn = isRelayOn(nVal - 1);

					Switch relaySwitch = new Switch(this);
					tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					relaySwitch.setLayoutParams(tableRowParams);

					relaySwitch.setChecked(bOn);
					// The id is the relay number, which the listener sends and RelayThread uses to
					// find the switch again.
					relaySwitch.setId(nVal);
					relaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
							// Swallows the change made when RelayThread reverts a switch.
							if(skipSwitchEvent) {
								skipSwitchEvent = false;
								return;
							}
							int nIndex = arg0.getId();
							Log.v(TAG, "nIndex = " + nIndex);

							relayNumber = (byte)nIndex;
							if(arg1)relayAction = 0x01;
							else relayAction = 0x00;

							// Each toggle starts its own RelayThread with the relay id and action
							// just stored in the fields.
							if(relay != null)relay = null;
							relay = new RelayThread();
							relay.start();
						}
					});
					newRow.addView(relaySwitch);

					switchArray.add(relaySwitch);
				}
				tableRelayControl.addView(newRow);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;
	}
	///////////////////////////////////////////////

	private boolean setLayout(int setLayout)
	{
		// Reapplying the current code changes nothing and reports success.
		if (layout_mode == setLayout) {
			WebEye.NSLog.d(TAG, "setLayout : same layout");
			return true;
		}

		boolean bInit = false;
		// Example: 30 to 32 keeps family 3 and only changes visibilities, while the first call
		// from -1 has old family 0 and inflates.
		int newLayout = setLayout/10;
		int oldLayout = layout_mode/10;

		if (oldLayout != newLayout) {
			bInit = true;
		}

		if (bInit) {
			switch(newLayout) {
				case SINGLE_LAYOUT:
					// Inflating replaces every view, so each view field is looked up again from
					// the new layout.
					setContentView(R.layout.single_monitor_p2p);

					stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout);
					singleTitleBar = (LinearLayout)findViewById(R.id.single_title_layout);
					stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout);
					singleBottomBar = (LinearLayout)findViewById(R.id.single_bottom_layer);
					btndivision = (Button)findViewById(R.id.btndivision);
					btnstream = (Button)findViewById(R.id.btnstream);
					encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
					encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
					encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
					btn1 = (ImageButton)findViewById(R.id.Button01);
					btn2 = (ImageButton)findViewById(R.id.Button02);
					btn3 = (ImageButton)findViewById(R.id.Button03);
					btn4 = (ImageButton)findViewById(R.id.Button04);
					btn5 = (ImageButton)findViewById(R.id.Button05);
					btn6 = (ImageButton)findViewById(R.id.Button06);
					btnRelay = (Button)findViewById(R.id.btnRelay);
					btnPlayback = (Button)findViewById(R.id.btnPlayback);
					btnRelay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "btnRelay Clicked!!!");
							showRelayMenu();
						}
					});
					text1 = (TextView)findViewById(R.id.textView01);
					text2 = (TextView)findViewById(R.id.textView02);
					text3 = (TextView)findViewById(R.id.textView03);
					text4 = (TextView)findViewById(R.id.textView04);
					text5 = (TextView)findViewById(R.id.textView05);
					text6 = (TextView)findViewById(R.id.textView06);

					text1.setVisibility(View.GONE);
					text2.setVisibility(View.GONE);
					text3.setVisibility(View.GONE);
					text4.setVisibility(View.GONE);
					text5.setVisibility(View.GONE);
					text6.setVisibility(View.GONE);
					btnRelay.setVisibility(View.GONE);
					btnPlayback.setVisibility(View.VISIBLE);
					mySeekbar = (SeekBar)findViewById(R.id.seekBar1);

					// MY SURFACE VIEW ===>
					imageView1 = (SurfaceView)findViewById(R.id.imageView1);
					// The activity registers as the surface callback, whose methods take no
					// action; drawing depends on lockCanvas, and setBitmap and setText return when
					// it gives null.
					holder1 = imageView1.getHolder();
					holder1.addCallback(this);
					/////////////////////

					setRect(myParm);
					// isSuccess is false, so this posts a message whose what stays 0 and the
					// handler ignores it.
					displayImage(null, false, myParm.channelNum,false);

					btndivision.setText("<<");

					break;

				// Any other family, the multi family included, is rejected before layout_mode
				// changes.
				default:
					WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! "+setLayout);
					return false;

			}
		}

		if (cnt_channel == 1) {
			btndivision.setVisibility(View.VISIBLE);
		}

		switch(setLayout) {
			case SINGLE_LAYOUT_NORMAL:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				btnRelay.setVisibility(View.GONE);
				btnPlayback.setVisibility(View.VISIBLE);
				// Enabled from the connector's bSupportPTZ flag; onPTZEnable can change it later.
				btn1.setEnabled(P2PConnector.getInstance().bSupportPTZ);

				if (P2PConnector.getInstance().bSupportPTZ)
					btn1.setImageResource(R.drawable.btn_ptz);
				else
					btn1.setImageResource(R.drawable.btn_ptz_disable);

				btn2.setImageResource(R.drawable.btn_snapshot);
				btn3.setImageResource(R.drawable.btn_email);
				btn3.setVisibility(View.GONE);
				btn4.setImageResource(R.drawable.btn_live_pb);
				btn4.setVisibility(View.GONE);
				mySeekbar.setVisibility(View.GONE);
				btn5.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);

				setStreamBtnTxt();
				break;
			case SINGLE_LAYOUT_SELECT_STREAM:
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);

				setStreamBtnTxt();
				break;
			case SINGLE_LAYOUT_CONTROL_PTZ:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				btnRelay.setVisibility(View.GONE);
				btnPlayback.setVisibility(View.GONE);

				// In PTZ mode the six bottom buttons become arrows and zoom; each RepeatListener
				// repeats onClick while held and OnRelease sends doAction_stop.
				btn1.setEnabled(true);
				btn1.setImageResource(R.drawable.btn_arrow_left);
				btn2.setImageResource(R.drawable.btn_arrow_right);
				btn3.setImageResource(R.drawable.btn_arrow_bottom);
				btn4.setImageResource(R.drawable.btn_arrow_top);

				btn5.setImageResource(R.drawable.btn_zoom_in);
				btn1.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				btn4.setVisibility(View.VISIBLE);
				btn5.setVisibility(View.VISIBLE);
				btn6.setVisibility(View.VISIBLE);

				btn1.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
					@Override
					public void onClick(View view) {
						if(P2PConnector.getInstance().PTZConnection == true){
							// Each press sends doAction with second argument 0 and then 1; a
							// non-zero result drops the PTZ link through ptzReset and stops
							// sending.
							int nResult = P2PConnector.getInstance().doAction(1, 0, 44, 64);
							if(nResult != 0){
								ptzReset();
								return;
							}

							nResult = P2PConnector.getInstance().doAction(1, 1, 44, 64);
							if(nResult != 0){
								ptzReset();
								return;
							}

						}
					}
					@Override
					public void OnRelease() {
						if(P2PConnector.getInstance().PTZConnection == true){
							P2PConnector.getInstance().doAction_stop(1, 2, 64, 84);
						}
					}
				}));

				btn2.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
					@Override
					public void onClick(View view) {
						if(P2PConnector.getInstance().PTZConnection == true){
							int nResult = P2PConnector.getInstance().doAction(1, 0, 84, 64);
							if(nResult != 0){
								ptzReset();
								return;
							}

							nResult = P2PConnector.getInstance().doAction(1, 1, 84, 64);
							if(nResult != 0){
								ptzReset();
								return;
							}
						}
					}
					@Override
					public void OnRelease() {
						if(P2PConnector.getInstance().PTZConnection == true){
							P2PConnector.getInstance().doAction_stop(1, 2, 64, 84);
						}
					}
				}));

				btn3.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
					@Override
					public void onClick(View view) {
						if(P2PConnector.getInstance().PTZConnection == true) {
							int nResult = P2PConnector.getInstance().doAction(1, 0, 64, 44);
							if(nResult != 0){
								ptzReset();
								return;
							}

							nResult = P2PConnector.getInstance().doAction(1, 1, 64, 44);
							if(nResult != 0){
								ptzReset();
								return;
							}
						}
					}
					@Override
					public void OnRelease() {
						if(P2PConnector.getInstance().PTZConnection == true){
							P2PConnector.getInstance().doAction_stop(1, 2, 64, 84);
						}
					}
				}));

				btn4.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
					@Override
					public void onClick(View view) {
						if(P2PConnector.getInstance().PTZConnection == true) {
							int nResult = P2PConnector.getInstance().doAction(1, 0, 64, 84);
							if(nResult != 0){
								ptzReset();
								return;
							}

							nResult = P2PConnector.getInstance().doAction(1, 1, 64, 84);
							if(nResult != 0){
								ptzReset();
								return;
							}
						}
					}
					@Override
					public void OnRelease() {
						if(P2PConnector.getInstance().PTZConnection == true){
							P2PConnector.getInstance().doAction_stop(1, 2, 64, 84);
						}
					}
				}));


				// The two zoom buttons use the three-argument doAction with first argument 2,
				// where the arrows use 1.
				btn5.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
					@Override
					public void onClick(View view) {
						if (P2PConnector.getInstance().PTZConnection == true) {
							int nResult = P2PConnector.getInstance().doAction(2, 0, 104);
							if(nResult != 0){
								ptzReset();
								return;
							}

							nResult = P2PConnector.getInstance().doAction(2, 1, 104);
							if(nResult != 0){
								ptzReset();
								return;
							}
						}
					}

					@Override
					public void OnRelease() {
						if (P2PConnector.getInstance().PTZConnection == true) {
							P2PConnector.getInstance().doAction_stop(2, 2, 64, 84);
						}
					}
				}));

				btn6.setOnTouchListener(new RepeatListener(400, 100, new onMyClickListener() {
					@Override
					public void onClick(View view) {
						if (P2PConnector.getInstance().PTZConnection == true) {
							int nResult = P2PConnector.getInstance().doAction(2, 0, 24);
							if(nResult != 0){
								ptzReset();
								return;
							}

							nResult = P2PConnector.getInstance().doAction(2, 1, 24);
							if(nResult != 0){
								ptzReset();
								return;
							}
						}
					}

					@Override
					public void OnRelease() {
						if (P2PConnector.getInstance().PTZConnection == true) {
							P2PConnector.getInstance().doAction_stop(2, 2, 64, 84);
						}
					}
				}));


				mySeekbar.setVisibility(View.GONE);
				btnstream.setText(R.string.Close);
				btnstream.setEnabled(true);
				break;
			// Hides every bar so only the video remains.
			case SINGLE_LAYOUT_MAXIMUM:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				break;
		}

		// Stored last so a rejected inflate above leaves the old code in place.
		layout_mode = setLayout;
		return true;
	}

	/**
	 * Selects stream index streamType, highlights its button, and in single normal view restarts
	 * the connector with that stream's settings.
	 */
	private void streamChange(int streamType,int monNum,boolean bChange)
	{
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + monNum);
		Log.e(TAG, "~~~~~~~~~~~~~~streamChange " + monNum);
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + monNum);

		// The first selection marks the view ready so the loading dialog can be dismissed.
		if (!readyToGo) {
			readyToGo = true;
			waitingHandler.sendEmptyMessage(0);
		}

		// stream button color change
		if (streamType >= 0 && streamType < encTypeBtn.length) {
			stream_num = streamType;

			for (int i = 0; i < encTypeBtn.length; ++i) {
				if (i == streamType) {
					encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton_disable);
				} else {
					encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton);
				}
			}
		} else {
			// An index outside 0 to 2, such as -1 before any list arrives, restarts nothing.
			return;
		}
		// --------------------------

		if (stream_num == -1)
			return;

		if (division == 1 && PTZmode == MODE_NORMAL) {
			if (streams1 != null && stream_num < streams1.length && streams1[stream_num] != null) {
				// The running stream and decoder stop before the new settings apply, and setRect
				// recomputes the rects for the new source size before the restart.
				P2PConnector.getInstance().stopSingleChannelService();
				P2PConnector.getInstance().closeImageDecoder();
				myParm.setStreamInfo(streams1[stream_num]);
				setStreamBtnTxt();

				if (bMaximum == false) {
					TextView monTitle = (TextView)findViewById(R.id.text_montitle);
					monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);
				}

				setRect(myParm);
				int result = P2PConnector.getInstance().startSingleChannelService(myParm, false);

				// Zoom resets to the full frame when rects exist; otherwise it stays off until a
				// later streamChange.
				if (src1 != null) {
					dZoomInit();
				} else {
					dZoom_useable = false;
				}

				// A negative result posts MSG_NO_VIDEO, code 3, to the fail handler, which toasts
				// Failed_to_connect once, and closes the screen.
				if (result < 0) {
					Log.e(TAG, "startService result = " + result);
					Message m = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, myParm.monNum, -1, null);
					connectionfailhandler.sendMessage(m);

					finish();
				}
			}
		}
	}

	/**
	 * Switches to one channel (what, when non-zero), clears the rects and the PTZ button, then
	 * reconnects by calling onResume directly.
	 */
	void ChangeOneDivision(int what)
	{
		WebEye.NSLog.d(TAG, "ChangeOnDivision from " + division);

		division = 1;

		bReconnect = true;
		if(P2PConnector.getInstance().myMonitorLine >= 0)
			P2PConnector.getInstance().stopSingleChannelService();

		setLayout(SINGLE_LAYOUT_NORMAL);

		src1 = null;
		dst1 = null;

		if (what != 0) {
			myParm.channelNum  = what;
		}

		TextView monTitle = (TextView)findViewById(R.id.text_montitle);
		monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);

		ImageButton button = (ImageButton)findViewById(R.id.Button01);
		button.setEnabled(false);
		button.setImageResource(R.drawable.btn_ptz_disable);

		onResume();
	}



	/**
	 * Stops the stream when a monitor line is open and restores the title unless maximized.
	 */
	private void ServiceStopAll()
	{
		if(P2PConnector.getInstance().myMonitorLine >= 0)
			P2PConnector.getInstance().stopSingleChannelService();

		if (bMaximum == false) {
			TextView monTitle = (TextView)findViewById(R.id.text_montitle);
			monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);
		}
	}

	/**
	 * Returns index 1 when two or more streams exist and 0 for one, since every preference value
	 * takes the default branch; example: three streams give min(1, 2) = 1. With no list it
	 * requests one and returns 0.
	 */
	private int getDefaultStreamInfo(int monNum)
	{
		int stream_num = 0;
		if (streams1 != null && streams1.length > 0) {
			int default_resolution= SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);
			switch (default_resolution) {
				default:
					stream_num = Math.min(1, streams1.length - 1);
					break;
			}
		} else {
			P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);
		}


		return stream_num;
	}

	/**
	 * Leaves PTZ mode, closes the PTZ link if open and restores the normal bar and title.
	 */
	private void PTZStop() {
		PTZmode = MODE_NORMAL;

		if(P2PConnector.getInstance().myPTZLine >= 0)
			P2PConnector.getInstance().DisconnectPTZ();

		setLayout(SINGLE_LAYOUT_NORMAL);
		TextView monTitle = (TextView)findViewById(R.id.text_montitle);
		monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);
	}

	private String createExternalStoragePublicPicture(boolean sound) {
	    // Save the current frame as a JPEG into the public pictures directory.
	    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);


		// Name is the address (win_dvr 0) or alias, then _Ch, the channel and a yyMMddHHmmss
		// stamp, e.g. ending _Ch2_ followed by the stamp and .jpg for channel 2.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date();
		StringBuffer result = new StringBuffer();
		String name = "";

		format.format(date, result, new FieldPosition(0));

		if (myParm.win_dvr == 0)
			name = myParm.address + "_Ch" + myParm.channelNum + "_" + result.toString() + ".jpg";
		else
			name = myParm.alias + "_Ch" + myParm.channelNum + "_" + result.toString() + ".jpg";

	    File file = new File(path, name);

	    try {
	        // Make sure the Pictures directory exists.
	        path.mkdirs();

	        OutputStream os = new FileOutputStream(file);
	        BufferedOutputStream bos = new BufferedOutputStream(os);

	        try {
				Bitmap zoomed = null;
				// Locked on the frame so displayImage cannot recycle it mid-compress; a null image
				// throws here and, when nothing was written, the empty file is deleted and null
				// returned.
				synchronized (image) {
					int oW = image.getWidth();
					int oH = image.getHeight();

					// Half-height and half-width frames are stretched back as in displayImage:
					// 704x240 is saved as 704x480.
					if (oW > oH * 2) {
						zoomed = Bitmap.createScaledBitmap(image, oW, 2 * oH, true);
						zoomed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else if (oW < oH) {
						zoomed = Bitmap.createScaledBitmap(image, 2 * oW, oH, true);
						zoomed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} else {
						image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}

					bos.flush();
					bos.close();

					if (sound) {
						pool.play(sound_id, 1, 1, 0, 0, 1);
						String msg = getString(R.string.The_screen_is_saved_in_the_photo_album) + "\n" + path;
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					}
				}

			} catch(Exception e) {
				WebEye.NSLog.e(TAG, "Exception : ", e);
				bos.close();
				if (file.length() == 0) {
					file.delete();
					return null;
				}
			}
	    } catch (IOException e) {
	        // Unable to create or write the file.
	        WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
	    }

	    // Returns the path even after an IOException; only the empty-file case above returns null.
	    return file.toString();
	}

	/**
	 * Stops reported for other monitors are ignored in single view; the main handler's
	 * MSG_DISCONNECT case adds nothing further.
	 */
	@Override
	public void onServiceStop(JWebEyeParm jParm) {
		if (jParm.monNum > 1 && division == 1)
			return;

		Message m = handler.obtainMessage();
		m.what = MSG_DISCONNECT;
		m.arg1 = jParm.monNum;
		m.arg2 = jParm.channelNum;
		handler.sendMessage(m);
	}

	@Override
	public void onCPmode() {
		P2PConnector.getInstance().startSingleChannelService(myParm, true);
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	/**
	 * Main-looper handler handed out by getHandler; frames are drawn only while no zoom gesture is
	 * active, because the touch code redraws by itself during one.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_DRAW :
					if(dZoom_mode == DZOOM_NONE)
					{
						// A local reference so a concurrent swap of image cannot change which
						// bitmap is locked and drawn.
						Bitmap img = image;
						if (img != null) {
							synchronized (img) {
								setBitmap(img, holder1, c1, myParm);
								single_load = true;
							}
						} else {
							drawL2oading(holder1,c1,myParm);
						}
					}
					break;
				case MSG_DISCONNECT :
					break;

				case MSG_NO_VIDEO :
					setText(TEXT_NO_VIDEO,holder1, c1, myParm);

					break;

				case MSG_STREAMINFO:
					// Only lists for monitor 1 are applied.
					if (msg.arg1 == 1)
						setStreamInfo((StreamInfo[]) msg.obj, msg.arg2, msg.arg1);

					break;
				case MSG_IS_NET_ERROR:
					// Once onPause clears bReconnect, network errors no longer restart the stream.
					if(bReconnect) {
						P2PConnector.getInstance().closeImageDecoder();
						startService(myParm);
					}
				default:
					break;
			}
		}
	};

	/**
	 * ShowProgress sets slot 0 when the shown channel is enabled.
	 */
	private boolean[] MonNums = { false, false, false, false };

	/**
	 * Runs on the main thread after a PTZ login: shows the arrow layout and appends PTZ to the
	 * title.
	 */
	private void handlePTZStartMessage(Message msg) {
		setLayout(SINGLE_LAYOUT_CONTROL_PTZ);
		TextView monTitle = (TextView)findViewById(R.id.text_montitle);
		monTitle.setText(getString(R.string.Channel_) + myParm.channelNum + " - " + getString(R.string.PTZ));

		PTZmode = MODE_PTZ;
	}

	/**
	 * Category 5 goes to the PTZ start handler and hides progress; any other login requests the
	 * stream list, and the resolution map when used, with first_login telling setStreamInfo to
	 * pick the default.
	 */
	@Override
	public synchronized void loginOK(JWebEyeParm jParm) {
		Log.e(TAG,"Login OK "+jParm.monNum+"Monitor : " + System.currentTimeMillis());

		if (jParm.category == 5) {
			Message m = PTZStarthandler.obtainMessage();
			PTZStarthandler.sendMessage(m);

			m = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(m);

		} else {
			if(P2PConnector.getInstance().isResolutionMap() == 1) {
				P2PConnector.getInstance().requestResolutionMap(P2PConnector.getInstance().myMonitorLine);
			}
			first_login = true;

 			Log.e(TAG,"REQUEST STREAM - MONITOR : " + System.currentTimeMillis());
			P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);
		}
	}

	/**
	 * Finds the index in streams1 whose encoding and resolution match the device's current stream
	 * and switches to it on the main thread through streamHandle.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm jParm) {

		if (jParm.monNum == 1) {

			StreamInfo[] locals = streams1;

			for (int i = 0; i < locals.length; i++) {
				if (locals[i].encoding_type == jParm.getEncType()
						&& locals[i].resolution == (jParm.getResolution())) {
					streamHandle.obtainMessage(-1, i, jParm.monNum).sendToTarget();
					return;
				}
			}
		}

		WebEye.NSLog.e(TAG, "Error : "+(jParm.monNum!=1?"Monitor number found":"Stream info not found"));

	}

	private void handleStreamMessage(Message msg) {
		streamChange(msg.arg1,msg.arg2,false);
	}

	/**
	 * Copies each frame into image under lock and posts MSG_DRAW, or MSG_NO_VIDEO for a successful
	 * call without a bitmap; failed calls or other channels post a message with what 0, which the
	 * handler ignores.
	 */
	@Override
	public void displayImage(Bitmap image, boolean isSuccess, int monNum, boolean direction) {
		lock.lock();
		try {
			Message m = handler.obtainMessage();

			if (isSuccess && monNum == myParm.channelNum) {
				if (image == null) {
					m.what = MSG_NO_VIDEO;
				} else {
					// Sources wider than twice their height are stored at double height: a 704x240
					// frame becomes 704x480.
					if (this.myParm.getSrc_width() > this.myParm.getSrc_height() * 2) {
						if (this.image == null) {
							this.image = Bitmap.createScaledBitmap(image,
									image.getWidth(), image.getHeight() * 2, false);
						} else {
							// Recycling under the bitmap's monitor waits for any draw that holds
							// the same bitmap.
							synchronized (this.image) {
								this.image.recycle();
								this.image = null;
								this.image = Bitmap.createScaledBitmap(image,
										image.getWidth(), image.getHeight() * 2, false);
							}
						}
						m.what = MSG_DRAW;
					} else {
						if (this.image != null) {

							synchronized (this.image) {
								this.image.recycle();
								this.image = null;
								this.image = image.copy(Bitmap.Config.RGB_565, true);
							}
						} else {
							this.image = Bitmap.createBitmap(image);
						}

						m.what = MSG_DRAW;

					}
				}
			}
			if (image != null) {
				if (this.image.equals(image)) {
					this.image = image.copy(Bitmap.Config.RGB_565, true);
				}
			}

			m.arg1 = MSG_DRAW;
			m.arg2 = monNum;

			handler.sendMessage(m);

		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "Exception : ", e);
		} finally {
			lock.unlock();
		}

	}

	private Dialog mDialog = null;

	/**
	 * Shows the shared dialog once (progressing guards a second show), stamps progress_show_time
	 * and queues -1 to Progresshandler, whose handler dismisses the dialog when the main loop
	 * reaches it; for what 1 on an enabled channel it also blanks the surface.
	 */
	public synchronized void ShowProgress(int what)
	{
		WebEye.NSLog.d(TAG, "test show " + what);

		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}

		if (progressing == false) {
			synchronized (mDialog) {
				mDialog.show();
				WebEye.NSLog.d(TAG, ">> progress show " + mDialog.isShowing());
				progressing = true;
			}
		}

		progress_show_time = System.currentTimeMillis();

		Progresshandler.sendEmptyMessage(-1);

		if (what == 1 && ChannelEnable(myParm.channelNum)) {
			MonNums[0] = true;
			setText("",holder1, c1, myParm);
		}
	}

	/**
	 * Posts to Progresshandler so the dismissal runs on the main thread whatever thread calls.
	 */
	public void HideProgress(int what)
	{
		Message m = Progresshandler.obtainMessage(what);
		m.sendToTarget();
	}

	/**
	 * Clears mDialog so the next ShowProgress builds a fresh dialog.
	 */
	private void handleProgressMessage(Message msg) {
		if(mDialog != null && progressing == true) {
			synchronized(mDialog) {
				mDialog.dismiss();
				WebEye.NSLog.d(TAG, "Hide Progress " + mDialog.isShowing());
				mDialog = null;

				progressing = false;
			}
		}
	}


	/**
	 * Restart used on network errors: stops the stream, starts it again, and on failure reports
	 * MSG_NO_VIDEO and closes.
	 */
	public void startService(JWebEyeParm param)
	{
		Log.e(TAG,"START SERVICE - MONITOR : " + System.currentTimeMillis());
		stopService(param, true);

		int reconnectResult = P2PConnector.getInstance().startSingleChannelService(param,false);
		if(reconnectResult < 0){
			Message m = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, param.monNum, -1, null);
			connectionfailhandler.sendMessage(m);
			finish();
			return;
		}
	}

	public void stopService(JWebEyeParm param, boolean bDiscon)
	{
		P2PConnector.getInstance().stopSingleChannelService();
	}

	/**
	 * Toggles the bar-less view in single normal mode, and bFinish true restores the bars; it does
	 * nothing in PTZ mode or four-way division.
	 */
	public void MaximumWindow(boolean bFinish)
	{

		if (division == 4 || PTZmode == MODE_PTZ)	return;

		if (!bFinish && !bMaximum)
		{
			bMaximum = true;
			setLayout(SINGLE_LAYOUT_MAXIMUM);
		}
		else
		{
			bMaximum = false;
			setLayout(SINGLE_LAYOUT_NORMAL);

			TextView monTitle = (TextView)findViewById(R.id.text_montitle);
			monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);
		}

	}

	/**
	 * With a frame loaded and zoom usable, consumes every event for pan, pinch and tap; otherwise
	 * handles taps itself and passes other events to the GestureDetector for onFling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if(single_load && dZoom_useable) {
			switch(e.getAction()){
				case MotionEvent.ACTION_DOWN:
					x_pos = e.getX();
					y_pos = e.getY();
					dZoom_mode = DZOOM_MOVE;
					startX = e.getX();
					startY = e.getY();
					startMSec = System.currentTimeMillis();
					break;

				case MotionEvent.ACTION_POINTER_2_DOWN:

					// A second finger switches to pinch, storing the finger spread and the
					// midpoint as zoom center.
					double dx = e.getX(0) - e.getX(1);
					double dy = e.getY(0) - e.getY(1);

					distance = Math.sqrt(dx*dx + dy*dy);
					dZoom_mode = DZOOM_IN_OUT;
					x_pos = (e.getX(0)+e.getX(1))/2;
					y_pos = (e.getY(0)+e.getY(1))/2;

					break;
				case MotionEvent.ACTION_MOVE:
					if(image == null || src1 == null) break;

					synchronized (image) {

						// Gestures are ignored while the bitmap size differs from src1, for
						// example after a resolution change and before RefreshRect runs.
						if (!(image.getWidth() == src1.width() &&
								image.getHeight() == src1.height())) {
							break;
						}

						switch (dZoom_mode) {
							case DZOOM_MOVE:
								double x1 = e.getX();
								double y1 = e.getY();

								// Converts finger travel to source pixels: with img_width 352 and
								// dst1 1080 wide, a 108 px drag moves the window 35.2 px the other
								// way.
								img_x -= ((x1 - x_pos) * img_width / dst1.width());
								img_y -= ((y1 - y_pos) * img_height / dst1.height());

								x_pos = x1;
								y_pos = y1;
								is_zoomed = true;
								// Redraws only when zoomed in by more than 5%, since panning the
								// full frame shows nothing new.
								if(img_width < src1.width()*0.95 || img_height < src1.height()*0.95)
								{
									setBitmap(image,holder1, c1, myParm);
								}
								break;

							case DZOOM_IN_OUT:
								if(e.getPointerCount() < 2) break;

								double x2 = e.getX(0) - e.getX(1);
								double y2 = e.getY(0) - e.getY(1);

								double a = Math.sqrt(x2 * x2 + y2 * y2);

								if (a > DZOOM_MIN_POINT) {
									// Scales by the spread ratio: img_width 704 with the spread
									// growing from 200 to 400 gives 352, a 2x zoom; larger than
									// the source resets to the full frame, smaller than a quarter
									// of dst1 keeps the old size.
									double d_width = (img_width / (a / distance));
									double d_height = (img_height / (a / distance));

									if (d_width > src1.width() || d_height > src1.height()) {
										img_width = src1.width();
										img_height = src1.height();
										is_zoomed = false;
									} else {
										if (d_width < (dst1.width() / DZOOM_MAX) ||
												d_height < (dst1.height() / DZOOM_MAX)) {

										} else {
											// Shifts the window so the pinch center stays put:
											// shrinking 704 to 352 with the center mid-screen
											// moves img_x by +176.
											img_x -= ((d_width - img_width) * x_pos / display_width);
											img_y -= ((d_height - img_height) * y_pos / display_height);
											img_width = d_width;
											img_height = d_height;
										}
										is_zoomed = true;
									}
									setBitmap(image, holder1, c1, myParm);
								}
								distance = a;
								break;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					// A tap is under 5000 ms and within 30 px of the down point; it toggles the
					// bars.
					if(e.getEventTime() - e.getDownTime() < 5000) {
						if (startX != -1	&& startY != -1) {
							if (Math.abs(e.getX() - startX) < 30 && Math.abs(e.getY() - startY) < 30) {
								MaximumWindow(false);
							}
						}
					}

					if (src1 != null) {
						// A drag that ended against the left or right frame edge is treated as a
						// channel swipe.
						if (dZoom_mode == DZOOM_MOVE && (img_x <= 0 || img_x + img_width >= src1.width() )) {
							dZoom_onFling(e);
						} else {

							dZoom_fling = FLING_NONE;
							if (image != null) {
								synchronized (image) {
									setBitmap(image, holder1, c1, myParm);
								}
							}
						}
					}
					dZoom_mode = DZOOM_NONE;
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					dZoom_mode = DZOOM_NONE;

					if (image != null) {
						synchronized (image) {
							setBitmap(image, holder1, c1, myParm);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:

					break;
			}
			return true;

		}

		// Without zoom, a tap maximizes in single view or picks the tapped quadrant's channel in
		// four-way view.
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			startX = e.getX();
			startY = e.getY();
		} else if(e.getAction() == MotionEvent.ACTION_UP
				&& e.getEventTime() - e.getDownTime() < 5000
				&& startX != -1 && startY != -1
				&& Math.abs(e.getX() - startX) < 30 && Math.abs(e.getY() - startY) < 30) {
			if (division == 1) {
				MaximumWindow(false);
			}
			if (division == 4) {
				int displayWidth = display.getWidth();
				int displayHeight = display.getHeight();

				// Right half adds 1 and bottom half adds 2, so with channelNum 1 a bottom-right
				// tap gives 4; with win_dvr 2 a disabled channel is ignored.
				int x_pos = 0;
				x_pos = myParm.channelNum;
				if(displayWidth/2 < e.getX()) {
					x_pos ++;
				}

				if(displayHeight/2 < e.getY()) {
					x_pos += 2;
				}
				if(myParm.win_dvr == 2)
				{
					if(ChannelEnable(x_pos) == false)
						return true;
				}
				ShowProgress(1);
				ChangeOneDivision(x_pos);
			}

			return true;
		}

		return geustureScanner.onTouchEvent(e);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}


	/**
	 * Resets the zoom window to the whole source frame; it is called only when src1 exists.
	 */
	public void dZoomInit()
	{
		img_x = 0;
		img_y = 0;
		setRect(myParm);
		img_width = src1.width();
		img_height = src1.height();

		display_width = display.getWidth();
		display_height = display.getHeight();

		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}


	/**
	 * Swipe test for the zoom path using the ACTION_DOWN point and time: left goes to channelNum +
	 * division, wrapping past cnt_channel to 1, right goes back, wrapping to cnt_channel; then the
	 * stream list is requested again.
	 */
	public boolean dZoom_onFling(MotionEvent e2)
	{
		if (!dZoom_useable || layout_mode == SINGLE_LAYOUT_SELECT_STREAM) return false;

		// Example: 300 px in 500 ms gives 600 px/s, above SWIPE_THRESHOLD_VELOCITY.
		float velocity  = ((e2.getX() - startX)*1000)/(System.currentTimeMillis()-startMSec);
		WebEye.NSLog.d(TAG, "zDoom_onFling "+velocity);

		try {
			if (Math.abs(startY - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			if (startX - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY ) {
				if (PTZmode == MODE_NORMAL) {
					myParm.channelNum = myParm.channelNum + division;
					if (myParm.channelNum > cnt_channel) {
						myParm.channelNum = 1;
					}
					ShowProgress(division);

					if (division == 1) {
						// With win_dvr 2, scans forward to the next enabled channel; passing
						// cnt_channel restores the previous channel and cancels the swipe.
						if(myParm.win_dvr == 2)
						{
							int channelCursor = myParm.channelNum;
							for(; ;)
							{
								if(ChannelEnable(channelCursor))
									break;
								else
								{
									channelCursor++;
									if(channelCursor > cnt_channel)
									{
										myParm.channelNum = myParm.channelNum - division;
										dZoom_fling = FLING_NONE;
										HideProgress(-1);
										return true;
									}
								}
							}
							myParm.channelNum = channelCursor;

							TextView monTitle = (TextView)findViewById(R.id.text_montitle);
							monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);
						}
						P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);
					} else
						ServiceStopAll();

					dZoom_fling = FLING_NONE;
				} /* PTZmode == MODE_NORMAL */
			} else if (e2.getX() - startX > SWIPE_MIN_DISTANCE && Math.abs(velocity) > SWIPE_THRESHOLD_VELOCITY ) {
				if (PTZmode == MODE_NORMAL) {
					myParm.channelNum = myParm.channelNum - division;
					// Wrapping below 1 goes to the last channel.
					if (myParm.channelNum <= 0) {
						myParm.channelNum = cnt_channel;
						//여기서 0이나 음수일 경우 제대로 실행을 못함(DVR, NVR, ENC 모두)
						if(myParm.channelNum <= 0)
						{
							myParm.channelNum = 1;
						}
					}

					ShowProgress(division);

					if (division == 1) {
						if(myParm.win_dvr == 2)
						{
							// Same scan going backward; reaching 0 restores the previous channel.
							int channelCursor = myParm.channelNum;
							for(; ;)
							{
								if(ChannelEnable(channelCursor))
									break;
								else
								{
									channelCursor--;
									if(channelCursor <= 0)
									{
										myParm.channelNum = myParm.channelNum+division;
										dZoom_fling = FLING_NONE;
										HideProgress(-1);
										return true;
									}
								}
							}
							myParm.channelNum = channelCursor;

							TextView monTitle = (TextView)findViewById(R.id.text_montitle);
							monTitle.setText(getString(R.string.Channel_) + myParm.channelNum);
						}

						P2PConnector.getInstance().requestStreamsInfo(P2PConnector.getInstance().myMonitorLine);
					} else
						ServiceStopAll();

					dZoom_fling = FLING_NONE;
				}
			}
		}catch (Exception e) {
			WebEye.NSLog.e(TAG, "dZoom onFling Exception", e);
		}
		return true;
	}

	/**
	 * Swipe through the GestureDetector: stays within 1 to cnt_channel instead of wrapping and
	 * reconnects through ChangeOneDivision; channel 3 of 4 swiped left becomes 4, while channel 4
	 * swiped left stays.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		Log.e(TAG, "onFling ");

		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
				if (PTZmode == MODE_NORMAL) {
					if (myParm.channelNum + division <= cnt_channel) {
						myParm.channelNum = myParm.channelNum + division;
						if (myParm.channelNum > cnt_channel) {
							myParm.channelNum = myParm.channelNum % cnt_channel;
						}

						ShowProgress(division);
						ChangeOneDivision(myParm.channelNum);
					}
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY ) {
				if (PTZmode == MODE_NORMAL) {
					if (myParm.channelNum > division) {
						myParm.channelNum = myParm.channelNum - division;
						if (myParm.channelNum <= 0) {
							myParm.channelNum = myParm.channelNum + cnt_channel;
						}

						ShowProgress(division);
						ChangeOneDivision(myParm.channelNum);
					}
				}

			}
		}  catch (Exception e) {
			// ignored
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Removes the snapshots that were shared by email and empties the list.
	 */
	private void DeleteEmailFile() {
		if (email_file.size() != 0) {
			for (int i = 0; i < email_file.size(); i++) {
				File delete_file = new File(email_file.get(i));
				delete_file.delete();
			}
			email_file.clear();
		}
	}

	/**
	 * Sets Button01 from arg1 (1 enables) only in normal mode, so the PTZ layout's arrow is left
	 * alone.
	 */
	private void handlePTZMessage(Message msg) {
		boolean activate = (msg.arg1 == 1)?true:false;

		ImageButton button = (ImageButton)findViewById(R.id.Button01);

		if (button != null && PTZmode == MODE_NORMAL) {
			button.setEnabled(activate);

			if (activate) {
				button.setImageResource(R.drawable.btn_ptz);
			} else {
				button.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}


	/**
	 * Forwards PTZ availability to the main thread only for service 1 in single, non-maximized
	 * normal view.
	 */
	@Override
	public void onPTZEnable(int servId, boolean enable) {
		if (division == 1 && servId == 1 && bMaximum == false && PTZmode == MODE_NORMAL) {
			Message m = handlerptz.obtainMessage();
			m.arg1 = enable?1:0;
			handlerptz.sendMessage(m);
		}
	}

	/**
	 * A category 5 failure drops the PTZ link and reports no video; other failures dismiss loading
	 * and pass reason as the fail-handler code, so 2 toasts Failed_to_login and closes.
	 */
	@Override
	public synchronized void loginFail(JWebEyeParm jParm, int reason) {
		Log.e(TAG,"Login Fail "+jParm.monNum+"("+reason+") category = "+jParm.category);

		if (jParm.category == 5) {
			P2PConnector.getInstance().DisconnectPTZ();

			Message m = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(m);

			m = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, jParm.monNum, -1, null);
			connectionfailhandler.sendMessage(m);
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			if (reason == -100) {
				// unrecoverable login failure: report and close
				Message m = connectionfailhandler.obtainMessage(MSG_NO_VIDEO, jParm.monNum, -1, null);
				connectionfailhandler.sendMessage(m);
				finish();
				return;
			}

			Message m = connectionfailhandler.obtainMessage(reason, jParm.monNum, -1, null);
			connectionfailhandler.sendMessage(m);
		}
	}

	/**
	 * Reached on PTZ drops and from ptzReset; posts PTZStop through handlerPTZ1 only when the PTZ
	 * button was used.
	 */
	@Override
	public synchronized void ptzDisconnect(int reason) {
		if(ptzButtonClicked != 0) {
			Thread t1 = new Thread() {
				public void run() {
					Message m = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(m);
				}
			};
			t1.start();
		}
		ptzButtonClicked = 0;
	}

	private void handlePTZStopMessage(Message msg) {
		Toast.makeText(getApplicationContext(), getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG).show();
		PTZStop();
	}

	public void ptzReset() {
		ptzDisconnect(0);
	}

	@Override
	public void displayError(int error, int monNum) {

	}

	@Override
	public void loginOK(int monNum) {

	}

	@Override
	public void onFrameStart() {

	}

	@Override
	public void ptzSensorStatus(boolean[] sensors, short[] values) {

	}

	/**
	 * Codes 1 to 3 toast once and close the screen, 5 paints the covert-channel text, and any
	 * other code paints "default".
	 */
	private void handleFailMessage(Message msg) {
		switch (msg.what) {
			case 5 :
				setText(TEXT_COVERT_CHANNEL, holder1, c1, myParm);
				break;

			case 1:
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				finish();
				break;
			case 2:
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				finish();
				break;
			case 3:
				if(!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				finish();
				break;
			default:
				Log.e(TAG, "Received Error : "+msg.arg1);
				setText("default", holder1, c1, myParm);
				break;
		}
	}

	/**
	 * Draws a quarter-size copy of the whole frame at the top-left of dst1 and a red box for the
	 * zoom window; with src1 704 and dst1 1080 wide, img_x 176 and img_width 352 give a 270 px
	 * thumbnail and a box 67 px in and 135 px wide.
	 */
	public void drawZoomMap(Canvas c1)
	{
		if (dZoom_mode == DZOOM_NONE)	return ;

		// Inset of one hundredth of the display width, 10 px on a 1080 px screen.
		int offset = (int)(display_width/100);

		Paint p = new Paint();

		p.setAntiAlias(true);

		if (c1 == null)	return;

		p.setStyle(Paint.Style.STROKE);
		p.setAlpha(153);

		Rect dst1 = new Rect (this.dst1.left+offset, this.dst1.top+offset,
				this.dst1.left+this.dst1.width()/4+offset,
				this.dst1.top+this.dst1.height()/4+offset);

		c1.drawBitmap(image, src1, dst1, p);
		p.setARGB(255, 255, 0, 0);

		int x1 = (int)(dst1.left+img_x*dst1.width()/src1.width());
		int y1 = (int)(dst1.top+img_y*dst1.height()/src1.height());
		int x2 = x1+(int)(img_width*this.dst1.width()/src1.width()/DZOOM_MAX);
		int y2 = y1+(int)(img_height*this.dst1.height()/src1.height()/DZOOM_MAX);
		c1.drawRect(new Rect(x1, y1, x2, y2), p);
	}

	/**
	 * Shows the loading image while no frame exists and clears single_load.
	 */
	private void drawL2oading(SurfaceHolder h1, Canvas c1, JWebEyeParm param)
	{
		WebEye.NSLog.d(TAG, "drawL2oading()");
		if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
			synchronized (scaled_l2oading) {
				setBitmap(scaled_l2oading,h1,c1, param);
				single_load = false;
			}
		}
	}

	/**
	 * Draws bitmap into dst1, letterboxed, or as the cropped zoom window when zoom is on and no
	 * progress dialog is up; when rects are missing or the frame size disagrees with src1 it
	 * recomputes them and skips this frame.
	 */
	public void setBitmap(Bitmap bitmap,SurfaceHolder h1, Canvas c1, JWebEyeParm param)
	{
		if (bitmap == null || bitmap.isRecycled()) {
			Log.e(TAG, "Bitmap image not valid");
			return;
		}

		Rect src1 = null;
		Rect dst1 = null;

		if (param.monNum == 1) {
			src1 = this.src1;
			dst1 = this.dst1;
		}

		if (src1 == null || dst1 == null) {
			setRect(param);
			Log.e(TAG, "Rect is not valid");
			return;
		}

		// The rects are recomputed only when both view dimensions differ from dst1.
		if (imageView1.getWidth() != dst1.width() && imageView1.getHeight() != dst1.height())
			setRect(param);

		c1 = h1.lockCanvas();
		if (c1 == null) {
			Log.e(TAG, "mHolder.lockCanvas() failed");
			return;
		}

		if (dZoom_useable == false || is_zoomed == false || progressing) {
			// A frame whose width and height both differ from src1 triggers RefreshRect and is
			// dropped; the next frame uses the new rects.
			if (bitmap.getWidth() != src1.width() && bitmap.getHeight() != src1.height()) {
				h1.unlockCanvasAndPost(c1);
				RefreshRect(bitmap.getWidth(), bitmap.getHeight());
				return;
			}
		} else {
			// Clamps the window to at least a quarter of the frame and inside the bitmap: img_x
			// 500 with width 352 on a 704 bitmap becomes 352.
			if (img_width < src1.width() / DZOOM_MAX
					|| img_height < src1.height() / DZOOM_MAX) {
				img_width = src1.width() / DZOOM_MAX;
				img_height = src1.height() / DZOOM_MAX;
			}

			if (img_x < 0) img_x = 0;
			if (img_y < 0) img_y = 0;

			if (img_x + img_width > bitmap.getWidth())
				img_x = bitmap.getWidth() - img_width;
			if (img_y + img_height > bitmap.getHeight())
				img_y = bitmap.getHeight() - img_height;

			if (img_x < 0 || img_y < 0) {
				Log.e(TAG, "Image Zoom In/Out Failed~!!!");
				h1.unlockCanvasAndPost(c1);
				return;
			}

			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}

			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
			} catch (Exception e) {
				WebEye.NSLog.e(TAG, "Exception : ", e);
				zoomed_image = null;
			}
			if(zoomed_image != null) {
				Rect src2 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
				c1.drawColor(Color.BLACK);
				c1.drawBitmap(zoomed_image, src2, dst1, null);
				drawZoomMap(c1);

				h1.unlockCanvasAndPost(c1);
				zoomed_image.recycle();
				zoomed_image = null;
				return;
			}
		}

		int nWidth = 0;
		int nHeight = 0;
		nWidth = bitmap.getWidth();
		nHeight = bitmap.getHeight();
		c1.drawColor(Color.BLACK);

		try {
			// If only one dimension changed, src1 is stretched in place to the bitmap's size.
			if(src1.width() != nWidth || src1.height() != nHeight)
			{
				src1.right = nWidth;
				src1.bottom = nHeight;
			}

			c1.drawBitmap(bitmap, src1, dst1, null);
		} catch (Exception e) {
			Log.e(TAG, "creating bitmap image failed", e);
		}

		h1.unlockCanvasAndPost(c1);
	}

	/**
	 * Paints a gray message on black, below the title bar in the single layout, and clears
	 * single_load so zoom gestures wait for a new frame.
	 */
	public void setText(String type,SurfaceHolder h1, Canvas c1, JWebEyeParm param)
	{
		WebEye.NSLog.d(TAG, "set Text : "+type);

		Rect src1 = null;
		Rect dst1 = null;

		if (param.monNum == 1) {
			src1 = this.src1;
			dst1 = this.dst1;

			single_load = false;
		}


		if (src1 == null || dst1 == null) {
			setRect(param);
			return;
		}

		if (imageView1.getWidth() != dst1.width() && imageView1.getHeight() != dst1.height())
			setRect(param);

		c1 = h1.lockCanvas();
		if (c1 == null) return;

		c1.drawColor(Color.BLACK);

		Paint p = new Paint();
		p.setColor(Color.GRAY);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setTextSize(25);

		switch (layout_mode/10) {
			case SINGLE_LAYOUT:
				c1.drawText(type, 50, 50 + singleTitleBar.getHeight(), p);
				h1.unlockCanvasAndPost(c1);
				break;

			case MULTI_LAYOUT:
				c1.drawText(type, 30, 30, p);
				h1.unlockCanvasAndPost(c1);
				break;
			default:
				h1.unlockCanvasAndPost(c1);
				break;
		}

	}

	/**
	 * Rebuilds src1 and dst1 from a real frame size: landscape fills the whole view, portrait fits
	 * by width, falls back to height if too tall, and centers the slack.
	 */
	public void RefreshRect(int width, int height) {

		if (this.imageView1.getWidth() == 0)	return ;

		Rect dst1 = null;
		Rect src1 = null;
		int w2, h2;

		int x = 0;
		int y = 0;

		// Same stretch as displayImage: 1280x360 becomes 1280x720, and a taller-than-wide 352x480
		// becomes 704x480.
		if (width > height * 2) {
			height = height * 2;
		}

		if (width < height) {
			width = width * 2;
		}

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			w2 = imageView1.getWidth();
			h2 = imageView1.getHeight();
		}
		else
		{
			w2 = imageView1.getWidth();
			h2 = (int)(w2/(double)width*height);
			if (h2 > imageView1.getHeight()) {
				h2 = imageView1.getHeight();
				w2 = (int)(h2/(double)height*width);
			}
		}
		if (w2 == imageView1.getWidth()) {
			x = 0;
			y = (imageView1.getHeight()- h2)/2;
		} else if (h2 == imageView1.getHeight()) {
			x = (imageView1.getWidth() - w2)/2;
			y = 0;
		}

		dst1 = new Rect(x, y, x+w2, y+h2);
		src1 = new Rect(0, 0, width, height);

		this.src1 = src1;
		this.dst1 = dst1;

		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * Same fit as RefreshRect but from the stream size in param; resolution codes 3 or 7 with an
	 * empty or HALF name get double height, the rects are stored only for monitor 1, and nothing
	 * happens while the view has zero width.
	 */
	public void setRect(JWebEyeParm param) {
		WebEye.NSLog.w(TAG, "set Rect "+param.monNum);


		View v1 = this.imageView1;
		Rect dst1 = null;
		Rect src1 = null;

		int width = param.getSrc_width();
		int height = param.getSrc_height();
		int w2, h2;

		int display_width = v1.getWidth();

		int x = 0;
		int y = 0;

		if (display_width == 0)	return ;

		int resolution = param.getResolution();

		if((resolution == 3 || resolution == 7) && (param.resolution_name.length() == 0 || param.resolution_name.equals("HALF")))
		{
				height = height * 2;
		}

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			w2 = v1.getWidth();
			h2 = v1.getHeight();
		}
		else
		{
			w2 = v1.getWidth();
			// Example: view 1080x1920, source 704x480 gives h2 = 1080/704*480 = 736, then y =
			// (1920-736)/2 = 592.
			h2 = (int)(w2/(double)width*height);
			if (h2 > v1.getHeight()) {
				h2 = v1.getHeight();
				w2 = (int)(h2/(double)height*width);
			}
		}
		if (w2 == v1.getWidth()) {
			x = 0;
			y = (v1.getHeight()-h2)/2;
		} else if (h2 == v1.getHeight()) {
			x = (v1.getWidth()-w2)/2;
			y = 0;
		}

		dst1 = new Rect(x, y, x+w2, y+h2);
		src1 = new Rect(0, 0, width, height);

		if (param.monNum == 1) {
			this.src1 = src1;
			this.dst1 = dst1;
		}

		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				// The loading image is scaled only while none exists; later calls keep it until
				// onPause recycles it.
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, width, height, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
	}

	/**
	 * Tests bit x-1 of channel_enable: 0b0101 enables channels 1 and 3.
	 */
	private boolean ChannelEnable(int x) {
		int value = 1;
		if ((channel_enable >> (x-1)&0x1) == value) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed activity alive; a message
	 * arriving after it is collected is dropped.
	 */
	private static class PTZStartHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		PTZStartHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStartMessage(msg);

			}
		}
	}

	private static class WaitHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		WaitHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handleWaitMessage(msg);

			}
		}
	}

	private static class StreamHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		StreamHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handleStreamMessage(msg);

			}
		}
	}

	private static class ProgressHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		ProgressHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handleProgressMessage(msg);

			}
		}
	}

	private static class PTZHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		PTZHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZMessage(msg);

			}
		}
	}

	private static class FailHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		FailHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handleFailMessage(msg);

			}
		}
	}

	private static class PTZStopHandler extends Handler {
		private final WeakReference<ActMonitorP2P> mActivity;

		PTZStopHandler(ActMonitorP2P activity) {
			mActivity = new WeakReference<ActMonitorP2P>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMonitorP2P activity = mActivity.get();
			if (activity != null) {
				activity.handlePTZStopMessage(msg);

			}
		}
	}

	/**
	 * Sends one relay command off the UI thread; on failure it flips the matching switch back on
	 * the UI thread with skipSwitchEvent set, so the revert is not sent as a new command.
	 */
	class RelayThread extends Thread {
		public RelayThread() {}
		@Override
		public void run() {
			super.run();
			if (configControl != null) {
				Log.e(TAG, "setEventRelayOutput [" + relayNumber + "," + relayAction + "]");
				if (!configControl.setEventRelayOutput(relayNumber, relayAction)) {
					runOnUiThread(new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < switchArray.size(); i++) {
								Switch aSwitch = switchArray.get(i);
								if (aSwitch != null) {
									if (aSwitch.getId() == relayNumber) {
										skipSwitchEvent = true;
										if (relayAction == 0x00)
											aSwitch.setChecked(true);
										else
											aSwitch.setChecked(false);
									}
								}
							}
						}
					}));
				}
			}
		}
	}

	/**
	 * Opens the config session once and loads relayCount and relayFlag, retrying the system info
	 * once after 500 ms.
	 */
	class ConfigThread extends Thread {
		public ConfigThread() {
			this.setPriority(7);
		}
		/**
		 * Returns the index of the first zero byte within nLength, or 0 when there is none.
		 */
		private int getStringLength(byte[] szStr, int nLength) {
			int i = 0;
			while (i < nLength) {
				if (szStr[i] == 0) {
					return i;
				}
				i++;
			}
			return 0;
		}

		/**
		 * Sets relayFlag bits from category 4 events: code 0x1403 has high byte 0x14 and low byte
		 * 3, so bit 2 (relay 3) is set; codes with high byte 0x15 leave the bits as they are.
		 */
		private void getRelayStatus() {
			JWespWebEyeConfigControl.StatusInfo statusInfo = configControl.getEventCurrentStatus();
			if (statusInfo != null) {
				JWespWebEyeConfigControl.EventInfo eventInfo;
				for (int i = 0; i < statusInfo.eventCount; ++i) {
					eventInfo = statusInfo.eventInfo.get(i);
					if (eventInfo.category == 4) {
						int nTemp = (int) (eventInfo.code & 0xff);
						if ((eventInfo.code & 0xff00) == 0x1400) {
							relayFlag = relayFlag | (1 << (nTemp - 1));
							Log.v(TAG, "configControl RELAY ON[" + (eventInfo.code & 0x00ff) + "]");
						} else if ((eventInfo.code & 0xff00) == 0x1500) {
							relayFlag = relayFlag | (0 << (nTemp - 1));
							Log.v(TAG, "configControl RELAY OFF[" + (eventInfo.code & 0x00ff) + "]");
						}
					}
				}
			} else {
				Log.e(TAG, "configControl getEventCurrentStatus fail!!!");
			}
		}
		@Override
		public void run() {
			super.run();
			if (configControl == null) {
				configControl = new JWespWebEyeConfigControl(myParm.username, myParm.password, myParm.address, myParm.port, false);
				if (configControl.loginevent(myParm.win_dvr, myParm.serial)) {
					JWespWebEyeConfigControl.EventSystemInfo sysInfo = configControl.getEventSystemInfo();
					if (sysInfo != null) {
						relayCount = sysInfo.relayCount;
						getRelayStatus();
						Log.v(TAG, "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
					} else {
						Log.e(TAG, "configControl getEventSystemInfo fail RETRY!!!");
						Utility.try2SleepMilliSec(500);
						sysInfo = configControl.getEventSystemInfo();
						if(sysInfo != null) {
							relayCount = sysInfo.relayCount;
							getRelayStatus();
							Log.v(TAG, "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
						} else {
							Log.e(TAG, "configControl getEventSystemInfo fail again!!");
						}
					}
				} else {
					Log.e(TAG, "configControl login fail!!");
				}
			}

		}
	}
}
