/*
 * Plays back one channel's recorded video from a remote device: PlaybackNetCtrl does the
 * networking and calls back through PlaybackInterface. use_hw_decoder picks the render path:
 * either decoded Bitmaps drawn on a SurfaceView canvas with pinch zoom and pan, or a TextureView
 * Surface fed by the controller, leaving only overlay text to set here. View work triggered by
 * callbacks is posted to handler, keyed on Message.arg1. img_time, the current frame's time in
 * milliseconds, drives the clock text, the seek bar, the pickers and the resume point copied into
 * MonCtrl.playTime and mplayTime. setLayout in onCreate inflates the views before onResume starts
 * the controller; loginOK then picks the stream and starts play.
 */
package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.os.Build;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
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

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The implemented listeners do separate jobs. PlaybackInterface is how the network controller
 * delivers frames, login results and stream changes. OnDismissListener receives the calendar
 * dialog's result. GestureDetector.OnGestureListener supplies onFling for channel swipes when zoom
 * handling is off. SurfaceHolder.Callback is registered on the software-path SurfaceView, but its
 * methods are empty.
 */
@SuppressLint("HandlerLeak")
public class ActPlayback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, SurfaceHolder.Callback {
	
	
	private static final String TAG = "WebEye_ActPlayback";
	
	private static final String TEXT_NO_VIDEO = "No Video";
	private static final String TEXT_COVERT_CHANNEL = "Covert Channel";
	
	private final static int VIDEO_COUNT = 1;
	private final static int MULTI_LAYOUT = 4;
	private final static int SINGLE_LAYOUT = 3;
	private final static int PTZ_range = 10;
	private final static int STREAM_INFO_MAX = 3;
	/**
	 * Layout codes carry their family in the tens digit. setLayout divides by 10, so 30 to 35 all
	 * map to SINGLE_LAYOUT (3) and 40 maps to MULTI_LAYOUT (4). Only a change of family inflates a
	 * new content view; codes within one family just switch which panels are visible.
	 */
	private final static int MULTI_LAYOUT_NORMAL = 40;
	private final static int SINGLE_LAYOUT_NORMAL = 30;

	/**
	 * These two are values of play_mode, never arguments to setLayout. The button handlers pair
	 * PLAY with MonCtrl.mPlayMode 1 and PAUSE with mPlayMode 0, and setLayout picks the bottom bar
	 * icons from them.
	 */
	private final static int SINGLE_LAYOUT_NORMAL_PLAY = 34;
	private final static int SINGLE_LAYOUT_NORMAL_PAUSE = 35;
	
	
	private final static int SINGLE_LAYOUT_CONTROL_PTZ = 32;
	private final static int SINGLE_LAYOUT_SELECT_STREAM = 31;
	private final static int SINGLE_LAYOUT_MAXIMUM = 33;
	
	
	private final static int MODE_NORMAL = 3;
	private final static int MODE_PTZ = 4;
	
	/**
	 * Codes carried in Message.arg1 for handler, which switches on arg1 rather than what.
	 * connectionfailhandler and Progresshandler read msg.what instead, so a code from this list
	 * must not be sent to them.
	 */
	public static final int MSG_DRAW = 1;
	public static final int MSG_DISCONNECT = 2;
	public static final int MSG_NO_VIDEO = 3;
	public static final int MSG_STREAMINFO = 5;

	public static final int MSG_IS_NET_ERROR = 6;
	public static final int MSG_STREAMCHANGED = 7;
	public static final int MSG_EOF_BEGIN = 8;
	public static final int MSG_EOF_END = 9;
	public static final int MSG_SEEK = 10;
	public static final int MSG_REDRAW = 11;

	/**
	 * Ids for the managed dialogs built in onCreateDialog and refreshed in onPrepareDialog each
	 * time showDialog reuses them.
	 */
	private static final int DIALOG_LIST = 0;
	private static final int DIALOG_DATE = 1;
	private static final int DIALOG_TIME = 2;
	private static final int MSG_FILL_TEXT = 151;
	private static final int MSG_CHANGE_ORIENTATION = 152;
	private static final int MSG_CLEAR_AND_START = 153;

	/**
	 * Touch state for software zoom in onTouchEvent: ACTION_DOWN sets MOVE, a second finger sets
	 * IN_OUT, and lifting sets NONE. While the state is not NONE, MSG_DRAW does not draw incoming
	 * frames, so the gesture's own redraws are not overwritten.
	 */
	private static final int DZOOM_MOVE = 11;
	private static final int DZOOM_IN_OUT = 12;
	private static final int DZOOM_NONE = 10;

	private static final int DZOOM_MAX = 4;
	private static final int DZOOM_MIN_POINT = 50;
	private static final int FLING_LEFT = 21;
	private static final int FLING_RIGHT = 22;
	private static final int FLING_NONE = 20;
	private static final int PROGRESS_TIMEOUT = 10000;
	/**
	 * Thresholds shared by onFling and dZoom_onFling, in pixels and pixels per second. A swipe is
	 * rejected if it drifts more than 250 px vertically. It must travel over 120 px horizontally
	 * and move faster than 200 px/s. Example: 150 px in 0.5 s is 300 px/s and changes channel.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * The pool is static, so all instances share it. onCreate loads the shutter sound on a
	 * background thread, and the snapshot methods play it; sound_id stays -1 until that load
	 * returns.
	 */
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Progress state is static and shared across instances. progressing stops ShowProgress from
	 * showing the dialog twice. progress_show_time is the moment of the last show; Progresshandler
	 * waits one second past it before it clears pending slots.
	 */
	private static long progress_show_time = 0;
	private static boolean progressing = false;
	
	public String str_message;
	private String StreamStr = "2131755621"+"..";
	public String[] strRes;
	public String[] strEnc;
	
	
	private ImageButton btndivision;
	private Button btnstream;
	
	
	private  ImageButton  btnRotation;
	private  Button btnRange;
	
	private QuickAction menuRange;
	
	Dialog tempDialog;
	private StreamInfo[] streams1 = null;
	private int stream_num = -1;
	private Bitmap image = null;
	private JWebEyeParm parm = null;
	private PlaybackNetCtrl MonCtrl;
	private Bitmap zoomed_image;
	private Lock lock = new ReentrantLock();
	private Dialog mDialog = null;
	private int sound_id = -1;
	/**
	 * loginOK reads the saved PLAYBACK_RESOLUTION_SETTING once, defaulting to 1.
	 * MonCtrl.targetStream is always set to the opposite number: 1 when this is 0, and 0 when this
	 * is 1.
	 */
	public int currentStream = 0;	// 현재 스트림설정 0: 고화질 1:저화질
	/**
	 * Makes loginOK read the saved stream preference only on the first login of this activity.
	 * Later reconnects keep whatever the user selected since.
	 */
	private boolean applyStreamSelect = false;
	private LinearLayout stream_btn_layout = null;
	private LinearLayout singleTitleBar = null;
	private LinearLayout stream_cancel_layout = null;
	private LinearLayout singleBottomBar = null;	
	/**
	 * Buttons in the stream panel. Index 0 is the high stream and index 1 the low one; setLayout
	 * hides index 2.
	 */
	private Button[] encTypeBtn = new Button[3];
	private boolean  bRotationClick = false;
	private ImageButton btn1 = null;
	private ImageButton btn2 = null;
	private ImageButton btn3 = null;
	private ImageButton btn4 = null;
	private ImageButton btn5 = null;
	private ImageButton btn6 = null;
	
	/**
	 * Set by the seek bar's onProgressChanged from the thumb position and applied to img_time's
	 * date in onStopTrackingTouch.
	 */
	int targetHour, targetMinute,targetSecond;
	SeekBar mySeekbar = null;
	TextView currentTimeTextView = null;
	/**
	 * Copied from the intent extra use_hw_decoder. The value 1 selects the TextureView path; any
	 * other value draws Bitmaps on imageView1.
	 */
	private int use_hw_decoder = 0;
	private VideoManager videoView = null;
	private FrameLayout videoLayout1 = null;
	ZoomableTextureView textureView1 = null;
	private boolean bLandscape = false;
	/**
	 * Overlay state for FillChannelText: 1 no video, 2 cannot use, 3 disabled, 4 loading, and
	 * anything else shows the frame time. The hardware displayImage sets 4 when save is false and
	 * 0 otherwise.
	 */
	private int nhwState = 0;
	/**
	 * Toggled by btnOsd. When it is false, FillChannelText shows the time without the channel
	 * name, and getChannelName leaves the on-canvas prefix empty.
	 */
	private boolean bOsd = true;
	private String mDivisionText = ""; // single일 때만 쓰인다.
	
	public boolean hasSecondStream = false;
	private ImageView imgview_single = null;
	boolean isAudioOn = false;
	/**
	 * Index into the speed table {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64} used by the bottom
	 * buttons. Index 7 is 1x, the only speed at which btnBottom6 allows audio.
	 */
	int playspeed = 0;
	boolean isCalenderOn = false;
	private ArrayList<String> email_file = new ArrayList<String>();

	/**
	 * Becomes true once a real frame has been drawn. onTouchEvent uses the zoom and pan branch
	 * only while this and dZoom_useable are both true. drawL2oading and setText clear it again.
	 */
	private boolean single_load = false;
	
	//강제로 종료하기 위한 변수
	private boolean finish_toast = false;
	
	Display display = null;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	/**
	 * Resume point from the intent in seconds, plus its millisecond part. loginOK replaces
	 * playTime with img_time/1000 once a frame time is known.
	 */
	private int playTime = 0;
	private short playTime_msec = 0;
	private long playTime_replay = -1;
	/**
	 * Speed text appended as "  <n>x" to the overlay time while playing, for example "  -4x".
	 */
	private String str_speed = "1";
	
	/**
	 * Starts paused. onCreate switches to playing when channel_picker is 100, and loginOK does the
	 * same on the hardware path.
	 */
	int play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
	
	/**
	 * Millisecond time of the current frame. Wherever it seeds a request it is split into seconds
	 * and a remainder: 5,000,250 gives MonCtrl.playTime 5000 and mplayTime 250.
	 */
	private long img_time = 0;
	private long timezone = 0;
	private boolean isDstnow = false;
	/**
	 * Set after a seek while playing. The next displayImage call that checks it blanks the view
	 * and drops that frame, so a stale frame queued before the seek is not shown.
	 */
	boolean bClearView = false;
	/**
	 * Set by a seek on the bar until the recorder's reply to its request: frames from before the
	 * seek are dropped, so they do not move img_time, the bar or the label back.
	 */
	private volatile boolean bSeeking = false;
	
	/**
	 * One-shot guard for the date and time picker listeners. It is reset to 0 before a picker or
	 * the calendar is shown and set to 1 by the first handled set or by a cancel, so later calls
	 * return early.
	 */
	int nCheck = 0;
	boolean configurationChanged = false;
	/**
	 * Set while a rotation reopens the calendar. The calendar's cancel listener then keeps
	 * isCalenderOn true and only clears this flag.
	 */
	boolean autoCalendarRefresh = false;
	
	/**
	 * Shows the l2oading picture in imgview_single in place of live video for modes 1 to 3, which
	 * all give the same picture at its own size. On the hardware path these modes hide the
	 * TextureView and turn zoom off; any other mode brings the TextureView back with zoom on and
	 * gives the ImageView a null bitmap. Every caller shown first checks that Utility.this_pkname
	 * is "WG_KPS", which is also the only onCreate branch that looks up imgview_single.
	 */
	public void singleDrawNovideo(int mode){
		Bitmap scaled_image = null;
		if(use_hw_decoder ==1){
			if(imgview_single.getVisibility() == View.GONE) {
				textureView1.setVisibility(View.INVISIBLE);
				imgview_single.setVisibility(View.VISIBLE);
			}
			if(mode == 1){
				textureView1.mSupportsZoom = false;	
				scaled_image = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}else if(mode == 2){
				textureView1.mSupportsZoom = false;	
				scaled_image = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}else if(mode == 3) {
				textureView1.mSupportsZoom = false;	
				scaled_image = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}else{
				textureView1.mSupportsZoom = true;	
				if(imgview_single.getVisibility() == View.VISIBLE){
					textureView1.setVisibility(View.VISIBLE);
					imgview_single.setVisibility(View.GONE);
				}
			}
			imgview_single.setImageBitmap(scaled_image);	
		}else{
			if(imgview_single.getVisibility() == View.GONE) {
				imgview_single.setVisibility(View.VISIBLE);
			}
			if(mode == 1){
				scaled_image = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}else if(mode == 2){
				scaled_image = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}else if(mode == 3) {
				scaled_image = Bitmap.createScaledBitmap(l2oading, l2oading.getWidth(), l2oading.getHeight(), false);
			}
			imgview_single.setImageBitmap(scaled_image);
			if(!single_load){
				single_load = true;
			}
		}
	}
	

	/**
	 * Called with a Configuration orientation value, where 1 is portrait. Portrait pads the video
	 * to a centered 16:9 band; any other value removes the padding and records that landscape has
	 * been seen, which onConfigurationChanged uses to delay the next portrait resize.
	 */
	private void changeTextureViewSize(FrameLayout view, int orientation)
	{
		TextView videospaceTop = (TextView)findViewById(R.id.videospaceTop);
		TextView videospaceBottom = (TextView)findViewById(R.id.videospaceBottom);
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			// keep a 16:9 video area centered vertically
			TextureView tv = (TextureView)findViewById(R.id.single_video);
	        int w = tv.getWidth();
	        // Integer division truncates before the multiply. A width of 1080 gives 1080/16 = 67,
	        // then 67*9 = 603. With a measured height of 1500, each spacer becomes (1500-603)/2 =
	        // 448.
	        int h = w / 16 * 9;

			int marginTopBottom = (view.getMeasuredHeight() - h)/2;

			videospaceTop.setHeight(marginTopBottom);
			videospaceBottom.setHeight(marginTopBottom);
		} else {
			videospaceTop.setHeight(0);
			videospaceBottom.setHeight(0);
			if(!bLandscape) {
				bLandscape = true;
			}
		}
	}
	
	/**
	 * Creating the VideoManager registers it as the texture listener. Playback starts only when it
	 * reports an available SurfaceTexture through surfaceCB, not here.
	 */
	private void setupTextureView() {
		textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
		videoView = new VideoManager(textureView1, parm.channelNum, surfaceCB);
	}	
	
	
	// 하드웨어 디코더용 채널명 설정함수
	private void FillChannelText(int channelNum, int nhwState)
	{
		// The title comes from Utility.aryChname[channel-1], with "Channel_" plus the number as
		// fallback when that entry is null or empty. "WG_KPS" builds show only the title and the
		// l2oading picture. Other builds add a status word for nhwState 1 to 4, or the formatted
		// frame time for state 0. The lookup and formatting are wrapped in a catch-all that only
		// prints the stack trace.
		try {

			TextView tv = (TextView)findViewById(R.id.singleChannelText);
			String strTitle = "";

			if(tv != null)
			{
				int index = channelNum - 1;
				if(index >= 0)
				{

					if(Utility.aryChname[index] != null && Utility.aryChname.length >= index) {
						strTitle = Utility.aryChname[index].toString();
					} else {
						strTitle = mypoint.getString(R.string.Channel_) + channelNum;
					}
					if(strTitle.equals(""))
					{
						strTitle = mypoint.getString(R.string.Channel_) + channelNum;
					}
				}

				String strResult = "";
				String time = "";
				if(Utility.this_pkname.equals("WG_KPS")) {
					singleDrawNovideo(nhwState);
					tv.setText(""+strTitle);
				} else {
					if(nhwState ==1)
					{
						strResult = ""+strTitle+" / "+getString(R.string.NoVideo);
						tv.setText(strResult);
					}else if(nhwState == 2){
						strResult = ""+strTitle+" / "+getString(R.string.CannotUse);
						tv.setText(strResult);
					}else if(nhwState == 3) {
						strResult = ""+strTitle+" / "+getString(R.string.settings_disabled);
						tv.setText(strResult);
					}else if(nhwState == 4){
						strResult = ""+strTitle+" / "+getString(R.string.Video_Loading);
						tv.setText(strResult);
					}else{
						if(img_time > 0)
						{
							// The pattern uses 24-hour HH, and the speed suffix is added only
							// while playing. Example with a loaded title: "Cam1 / <yyyy-MM-dd
							// HH:mm:ss>  2x".
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							Date d = new Date(img_time);    
							time = format.format(d);
							if(MonCtrl != null){
								// Keeps the controller's resume point in step with the frame
								// shown, so the next request from a button or seek starts from
								// here.
								MonCtrl.playTime = (int) (img_time/1000);
								MonCtrl.mplayTime = (int) (img_time%1000);
							}
							if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
								time += String.format("  %sx",str_speed);
							}
							tv.setText(strTitle + " / "+ time);
						} else {
							tv.setText(strTitle);
						}
					}
				}
				// Replaces everything set above. time is filled only in the state-0 branch with a
				// positive img_time, so in every other case the label becomes empty.
				if(bOsd == false) {
						tv.setText(""+time);
				} 
			}

		} catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}	
	
	/**
	 * VideoManager calls this only for the first texture it sees. Each new SurfaceTexture
	 * therefore starts one fresh PlaybackNetCtrl bound to that Surface.
	 */
	VideoManager.SurfaceTextureCallback surfaceCB = new VideoManager.SurfaceTextureCallback() {

		@Override
		public void onSurfaceAvailable(Surface s, int channel) {
			startService(parm, s);
		}
	};

	/**
	 * Swipe events from ZoomableTextureView on the hardware path. Directions 1 and 2 step the
	 * channel by division with wraparound; with ori_cnt_channel 8, stepping forward from channel 8
	 * gives 1. Direction 3 toggles the maximized layout. After a channel change, audio is stopped
	 * and the title is updated right away.
	 */
	ZoomableTextureView.SwipeCallback swipeCB = new ZoomableTextureView.SwipeCallback() {

		@Override
		public void onSwipe(int direction) {
			switch(direction) {
			case 1:
			{
				parm.channelNum += division;
				if(parm.channelNum > ori_cnt_channel) {
					parm.channelNum = 1;
				}
				stopAudio();
				setAudioIcon(0);
				TextView tv = (TextView)findViewById(R.id.text_montitle);
				tv.setText(getString(R.string.Channel_) + parm.channelNum);
				dZoom_fling = FLING_NONE;
				Message msg_delay = handler.obtainMessage();
				msg_delay.arg1 = MSG_CLEAR_AND_START;
				msg_delay.arg2 = parm.channelNum;
				// The restart itself runs in handler as MSG_CLEAR_AND_START after 200 ms. That
				// case blanks the surface, then restarts the logged-in controller at 1x or builds
				// a new one on the current texture.
				handler.sendMessageDelayed(msg_delay, 200);
				break;
			}
			case 2:
			{
				parm.channelNum -= division;
				if(parm.channelNum <= 0) {
					parm.channelNum = ori_cnt_channel;
				}
				stopAudio();
				setAudioIcon(0);
				TextView tv = (TextView)findViewById(R.id.text_montitle);
				tv.setText(getString(R.string.Channel_) + parm.channelNum);
				dZoom_fling = FLING_NONE;
				Message msg_delay = handler.obtainMessage();
				msg_delay.arg1 = MSG_CLEAR_AND_START;
				msg_delay.arg2 = parm.channelNum;
				handler.sendMessageDelayed(msg_delay, 200);
				break;
			}
			case 3:
				MaximumWindow(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Follows the system auto-rotate setting while the activity lives: full sensor rotation when
	 * it is on, a fixed orientation when it is off. It is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}
	};

	
	/**
	 * Paints a SurfaceTexture black by building a temporary EGL display, config, OpenGL ES 2
	 * context and window surface, clearing, and swapping once. Everything it created is destroyed
	 * and unbound before it returns, so no GL state outlives the call. The hardware path uses it
	 * to blank the picture after a seek or a channel change.
	 */
	private void clearSurface(SurfaceTexture st)
	{
		if (st == null) {
		    return;
		}
		
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, null);

		// RGBA 8888 with EGL_RENDERABLE_TYPE 4, the OpenGL ES 2 bit, which matches the client
		// version 2 requested for the context below.
		int[] attrs = {
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_NONE, 0,
            EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attrs, configs, configs.length, numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[] {
				0x3098, 2,      // EGL_CONTEXT_CLIENT_VERSION
				EGL10.EGL_NONE
		});
		EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, st, 
				new int[] {
					EGL10.EGL_NONE
				});
 
		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
	    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	    egl.eglSwapBuffers(display, eglSurface);
	    egl.eglDestroySurface(display, eglSurface);
	    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	    egl.eglDestroyContext(display, context);
	    egl.eglTerminate(display);	  
	}
	

	/**
	 * Hardware-path start. Any current controller is first dropped with a forced stop. The new
	 * controller gets one page of one channel, the Surface to decode into, and a content-info
	 * request before Login. On login failure the reference is cleared; only channel 1 posts error
	 * 3, which shows a toast and finishes, and finish is called here in either case.
	 */
	public void startService(JWebEyeParm parm, Surface s) {
		
		if(Utility.this_pkname.equals("WG_KPS")) {
			singleDrawNovideo(1);
		}
		if(MonCtrl != null)
			stopService(parm, true);
		Surface[] ss = new Surface[1];
		ss[0] = s;
		MonCtrl = new PlaybackNetCtrl(parm);
		MonCtrl.onepage_ch_count = 1;
		MonCtrl.isChannelPicker = false;
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = parm;
		MonCtrl.callActivity = this;
		MonCtrl.setSurface(ss);
		MonCtrl.requestContentInfo();
		if (MonCtrl.Login() != 0) {
			MonCtrl = null;
			if (parm.channelNum == 1)
			{
				Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, (Object) null);
				connectionfailhandler.sendMessage(msg);		
			}
			finish();
			return;
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before any content view is set, and setLayout sets the
		// content view further down, so the window setup comes first.
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utility.deleteResumeFile(this);
		
		getContentResolver().registerContentObserver(
			Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

		// Indexed by resolution code and encoding type respectively. Empty entries are codes with
		// no label.
		strRes = new String[] { 
					getString(R.string.TINY),
					getString(R.string.QCIF), 
					getString(R.string.CIF), 
					getString(R.string.HALF),
					getString(R.string.D1),
					"",
					"",
					"",
					"",
					getString(R.string._720P),
					"",
					getString(R.string._1080P)
                                        };

		strEnc = new String[] {
		    "",
		    "",
		    getString(R.string.JPG),
		    getString(R.string.MPEG),
		    getString(R.string.MPEG),
		    "",
		    "",
		    "",
		};

		geustureScanner = new GestureDetector(this);
			
		parm = new JWebEyeParm();
		parm.webeyeService = this;
		applyStreamSelect = false;
		Intent it = getIntent();
		
		// cnt_channel and add_port are sent as strings and parsed, so an extra that is missing or
		// not numeric makes Integer.parseInt throw here and onCreate fails.
		ori_cnt_channel = Integer.parseInt(it.getStringExtra("cnt_channel"));
		parm.alias = it.getStringExtra("add_alias");
		parm.username = it.getStringExtra("add_id");
		parm.password = it.getStringExtra("add_pw");
		parm.port = Integer.parseInt(it.getStringExtra("add_port"));
		parm.address = it.getStringExtra("add_ip");
		parm.win_dvr = it.getIntExtra("win_dvr", 0);
		parm.serial = it.getStringExtra("add_serial");
		parm.magicNum = it.getShortArrayExtra("add_magic");
		parm.cnt_channel = ori_cnt_channel;
		parm.bSSL = it.getBooleanExtra("bssluse", false);
		channel_enable = it.getIntExtra("channel_enable", 0);
		channel_picker = it.getIntExtra("channel_picker", 1);
		use_hw_decoder =  it.getIntExtra("use_hw_decoder",0);
		bLandscape =  it.getBooleanExtra("bLandScape", false);
		
		
		// Any entry other than 100 gets both playback streams from the caller. Entry 100 builds
		// two identical placeholder StreamInfo values instead.
		if(channel_picker != 100) {
			parm.playbackstream1 = (StreamInfo)it.getExtras().getParcelable("playbackStream1");
			parm.playbackstream2 = (StreamInfo)it.getExtras().getParcelable("playbackStream2");
		} else {
			parm.playbackstream1 = new StreamInfo((byte)0x01, (byte)parm.getEncType(), 30, (byte)5, (byte)7, (byte)0x1E, 0, (byte)5, (byte)7, (byte)0x00, (byte)0x01, (byte)0x00, (byte)0x00, (byte)0x00,"temp");
			parm.playbackstream2 = new StreamInfo((byte)0x01, (byte)parm.getEncType(), 30, (byte)5, (byte)7, (byte)0x1E, 0, (byte)5, (byte)7, (byte)0x00, (byte)0x01, (byte)0x00, (byte)0x00, (byte)0x00,"temp");
		}
		
		
		// The intent gives the start point in seconds plus milliseconds. loginOK copies it into
		// MonCtrl.
		playTime = it.getIntExtra("playTime", -1);
		playTime_msec = it.getShortExtra("playTime_msec", (short) 0);
		parm.frameRate = 30;
		parm.channelNum = it.getIntExtra("channelNum", 1);
		parm.monNum = 1;
		cnt_channel = 1;
		
		// The range menu and seek range are set up before the views exist. Option 7 sets a
		// whole-day range, and apply=false skips touching mySeekbar, which setLayout has not
		// created yet.
		initializeRangeMenu();
		changeSeekRange(7, false);
		
		// cnt_channel was just set to 1, so this single-channel branch is the one taken. setLayout
		// inflates the playback screen before the title view is looked up. Clearing src1 and dst1
		// makes setRect compute fresh rectangles on the first frame.
		if (cnt_channel == 1 )
		{
			division = 1;
			if( channel_picker == 100) {
				play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
			}
			setLayout(SINGLE_LAYOUT_NORMAL);
			bReconnect = true;
			DisconnectAll();
			src1= null;
			dst1= null;		
			TextView tv = (TextView)findViewById(R.id.text_montitle);
			tv.setText(getString(R.string.Channel_)+parm.channelNum);
		} else {
			WebEye.NSLog.d(TAG, "Playback prevents Multichannel");
			setLayout(MULTI_LAYOUT_NORMAL);
			TextView tv = (TextView)findViewById(R.id.text_montitle);
			tv.setText(getString(R.string.Channel_)+parm.channelNum+"-");
		}
				 
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// "WG_KPS" builds use a no-channel picture and keep imgview_single hidden until
		// singleDrawNovideo shows it. Other builds use the l2oading picture only for the canvas
		// loading frame.
		if(Utility.this_pkname.equals("WG_KPS")) {
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.nochannel);			
			imgview_single = (ImageView) findViewById(R.id.imgviewsingle);
			imgview_single.setVisibility(View.GONE);
		} else {
			l2oading = BitmapFactory.decodeResource(getResources(), R.drawable.l2oading);
		}
		
		// The sound loads off the main thread. A snapshot taken before it finishes plays with
		// sound_id still -1.
		if (sound_id == -1){
			new Thread(new Runnable(){
				@Override
				public void run() {
					sound_id = pool.load(ActPlayback.this, R.raw.sound_camera, 1);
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

	  	// bReconnect true lets handler restart the controller after disconnect messages. The
	  	// software path starts networking at once. The hardware path either reuses the
	  	// SurfaceTexture VideoManager still holds, because no new availability event will come for
	  	// it, or creates the manager and waits for one.
	  	is_sub_view = false;
	  	bReconnect = true;
	  	if(!progressing)
	  		ShowProgress(division);
	  	if(use_hw_decoder != 1) {
		  	startService(parm);
		  	displayImage((Bitmap)null, false, parm.channelNum);
	  	} else	{
			try {
				if (videoView != null && videoView.mSavedSurfaceTexture != null) {
					startService(parm, new Surface(textureView1.getSurfaceTexture()));
				} else {
					setupTextureView();
				}
				
			}catch (NullPointerException e){
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}	
	  	} 
	  	
  }

	@Override
	protected void onUserLeaveHint()
	{
		// Saves the connection parameters when the user leaves with Home. onCreate deletes the
		// same resume file on the next start.
		Utility.saveParamToFile(this, parm);
		Log.d(TAG, "Home Button Touch");
		super.onUserLeaveHint();
	}

    @Override
    protected void onPause() {
    	    	
    	// Order matters here. The layout is forced back to normal, and bReconnect is cleared
    	// before disconnecting so a late MSG_DISCONNECT or MSG_IS_NET_ERROR does not start a new
    	// controller. Setting progress_show_time to 0 lets HideProgress(-1) pass its one-second
    	// check at once.
    	try{
    	MaximumWindow(true);
    	bReconnect = false;
    	DisconnectAll();
		progress_show_time = 0;
		HideProgress(-1);
		
	  		if(image != null)
	    	{
	    		synchronized(image)
	    		{
		    		image.recycle();
		    		image = null;    			
	    		}
	    	}
    	
	  		if(scaled_l2oading != null)
	    	{
	    		synchronized(scaled_l2oading)
	    		{
	    			scaled_l2oading.recycle();
	    			scaled_l2oading = null;    			
	    		}
	    	}	
		
    	if(zoomed_image != null)
    	{
    		synchronized(zoomed_image)
    		{
    			zoomed_image.recycle();
    			zoomed_image = null;    			
    		}
    	}
		
    	} catch(NullPointerException e) {
    		e.printStackTrace();
    	} catch(RuntimeException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	System.gc();
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes snapshot files written for sharing, then stops watching the rotation setting.
        DeleteEmailFile();
        getContentResolver().unregisterContentObserver(rotationObserver);
        super.onDestroy();
    }


	/**
	 * Result of the calendar dialog; a choice of 1 means a day was picked. playback_time becomes
	 * midnight of that day and playback_time_temp keeps the previous hour and minute to prefill
	 * the time picker; mTimeSetListener later adds the chosen hour and minute to the midnight
	 * value. The deprecated Date constructor takes the year minus 1900 and uses the local time
	 * zone.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		gsCalendarDlg cal = (gsCalendarDlg)dialog;

		cal.getTime();
		int choice = cal.getSelect();
		Calendar date = cal.getCalendar();
		if( choice == 1){
			if(nCheck != 0) return;
			nCheck = 1;
			Date d = new Date(date.get(Calendar.YEAR)-1900, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
			Date d1 = new Date(date.get(Calendar.YEAR)-1900, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			playback_time_temp.setTime(d);
			playback_time.setTime(d1);
			Log.e(TAG,"onTime TIME = "+playback_time.getTimeInMillis());
			showDialog(DIALOG_TIME);
			
		}		
		cal.cancel();
		isCalenderOn = false;
		tempDialog =null;
	}
	
	@Override
	public void onBackPressed()
	{		
		// Audio is torn down before leaving so the player does not outlive the screen.
		// channel_picker then decides the exit: entry 3 reports RESULT_CANCELED, and unknown
		// entries simply finish.
		if(isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}
		switch(channel_picker)
		{
			case 1:
				super.onBackPressed();
				break;
			case 2:
				super.onBackPressed();
				break;
			case 3:
				setResult(android.app.Activity.RESULT_CANCELED);
				finish();
				break;
			case 200:
				super.onBackPressed();
				break;
			default:
				finish();
		}
	}

	/**
	 * Works the same way as onDismiss with a day chosen: midnight of the chosen date goes into
	 * playback_time, and the old hour and minute into playback_time_temp, before the time picker
	 * opens.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
        @Override
        @SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {	
        	if(nCheck != 0) return;
        	nCheck = 1;
        	
        	Date d = new Date(year-1900, monthOfYear, dayOfMonth, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE));
        	Date d1 = new Date(year-1900, monthOfYear, dayOfMonth);
        	playback_time_temp.setTime(d);
        	playback_time.setTime(d1);
			Log.e(TAG,"TIME = "+playback_time.getTimeInMillis());
        	showDialog(DIALOG_TIME);
        }
    };	

	/**
	 * Adds the picked hour and minute to the midnight base, so 14:05 adds 50,700,000 ms. The sum
	 * becomes img_time and the controller's resume point, with mPlayMode following play_mode. A
	 * request is sent with audio if audio is on. While playing, the queue is cleared and
	 * bClearView drops the next stale frame; while paused, the picture is blanked at once on
	 * whichever render path is active.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
	        @Override
	        public void onTimeSet(TimePicker view, int hour, int minute)	
	        {
	        	if(nCheck != 0) return;
	        	nCheck =1;
	        	
	        	playback_time.add(Calendar.HOUR_OF_DAY, hour);
	        	playback_time.add(Calendar.MINUTE, minute);
	        	playback_time.add(Calendar.SECOND, 0);
	        	playback_time.add(Calendar.MILLISECOND, 0);
				long time = playback_time.getTimeInMillis();
	        	img_time = time;
				MonCtrl.playTime = (int) (time / 1000);
				MonCtrl.mplayTime = (int) (time % 1000);
	        	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
		        	MonCtrl.mPlayMode = 1;
	        	}else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
		        	MonCtrl.mPlayMode = 0;
				}
	        	
	        	if(!isAudioOn){
	        		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
	        	}else{
	        		MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
		        	MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
	        	}
	        	
	        	mySeekbar.setProgress(setSeekbarTimeValue());
	        	
	        	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
		        	MonCtrl.preserveQueue(false);
					MonCtrl.clearQueue();
					bClearView  = true;
				}else if(play_mode== SINGLE_LAYOUT_NORMAL_PAUSE){
					MonCtrl.clearQueue();
					if(use_hw_decoder !=1) {
						clearImageView();
					}else{				
						clearSurface(textureView1.getSurfaceTexture());
					}
				}
	        	
	        }
	 };
	
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog)
    {
    	// Runs before every show of a reused dialog. It relabels the positive button, resets
    	// nCheck so the set listener fires once, and loads the current values.
    	switch(id) 
    	{
    	case DIALOG_LIST: break;
    	case DIALOG_DATE:
    		DatePickerDialog datePicker = (DatePickerDialog)dialog;
    		
    		if(datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE) != null )
    			datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
    		
    		nCheck = 0;
    		datePicker.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
    		break;
    	case DIALOG_TIME:
    		TimePickerDialog timePicker = (TimePickerDialog)dialog;
    		
    		if(timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE) != null)
    			timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
    		
    		nCheck = 0;
    		timePicker.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
    		break;
    	default:
            break;
    	}
    }  
    
	/**
	 * Cancel, the negative button and Back all set nCheck to 1, so any later set callback is
	 * ignored. Cancel and the negative button also remove the dialog, so the next showDialog
	 * builds a fresh one. The key listeners return false, so Back still gets its default handling.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
		Dialog ret_dialog = null;
    	switch(id)
    	{
    	case DIALOG_DATE :
    		DatePickerDialog pdate = new DatePickerDialog(this, mDateSetListener, playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));

    		pdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
             
    			@Override
    			public void onCancel(DialogInterface arg0) {
    				nCheck = 1;
    				removeDialog(DIALOG_DATE);
    			}
    		});
    		
    		pdate.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				nCheck = 1;
    				removeDialog(DIALOG_DATE);
    			}
    		});
    		
    		pdate.setOnKeyListener(new DialogInterface.OnKeyListener() {
        		@Override
        		public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
        			if(arg1 == KeyEvent.KEYCODE_BACK )
        			{
        				nCheck = 1;
        			}
        			return false;
        		}
        	});   		
    		
    		
    		ret_dialog = pdate;
    		break;
    	case DIALOG_TIME :
    		TimePickerDialog ptime = new TimePickerDialog(this, mTimeSetListener, playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE), false);

    		ptime.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
    			@Override
    			public void onCancel(DialogInterface arg0) {
    				nCheck = 1;
    				removeDialog(DIALOG_TIME);
    			}
    		});
    		
    		ptime.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.time_picker_cancel), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				nCheck = 1;
    				removeDialog(DIALOG_TIME);
    			}
    		});
    		
    		ptime.setOnKeyListener(new DialogInterface.OnKeyListener() {

        		@Override
        		public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {

        			if(arg1 == KeyEvent.KEYCODE_BACK )
        			{
        				nCheck = 1;
        			}
        			return false;
        		}
        	});   		
    		
    		ret_dialog = ptime;
    		break;
		default :
    		// Choosing a log type opens ActPlaybackLog with the connection extras, passing the
    		// chosen R.array.logtype string as add_action. When win_dvr is 2, item 1 is refused,
    		// and item 0 is refused for two specific magicNum pairs.
    		if( id == DIALOG_LIST )
    		{
    			// get Logtype list
    			AlertDialog adialog = new AlertDialog.Builder(mypoint)
    				.setItems(R.array.logtype,
    						new DialogInterface.OnClickListener()
    						{
    							@Override
    							public void onClick(DialogInterface dialog,
    									int which)
    							{
									if(parm.win_dvr == 2 && which ==1){
										Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
										return;
									}else if(parm.win_dvr == 2 && which ==0){
										if(parm.magicNum != null && parm.magicNum[2] == 4157 &&  parm.magicNum[3] == 232){
											Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
											return;
										}else if(parm.magicNum != null && parm.magicNum[2] == 4160 &&  parm.magicNum[3] == 235){
											Toast.makeText(getApplicationContext(), R.string.Not_Supported, Toast.LENGTH_LONG).show();
											return;
										}
									}
    								String[] log_type = getResources()
    										.getStringArray(R.array.logtype);
    								Intent intent_log = 
    										new Intent(mypoint, ActPlaybackLog.class);
    						
    								intent_log.putExtra("bssluse", 
    										parm.bSSL);
    								intent_log.putExtra("add_ip", 
    										parm.address);
    								intent_log.putExtra("add_port", 
    										Integer.toString(parm.port));
    								intent_log.putExtra("add_id", 
										parm.username);
    								intent_log.putExtra("add_pw", 
    										parm.password);
									intent_log.putExtra("win_dvr", 
											parm.win_dvr);
									intent_log.putExtra("serial", 
											parm.serial);
    								intent_log.putExtra("add_action", 
    										  log_type[which]);
    								startActivityForResult(intent_log, DIALOG_LIST);
   								
    							}
    			}).create();
    			
    		ret_dialog = adialog;    			
    		}
    	
    	}
    	
    	return ret_dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A record picked in ActPlaybackLog: onPause has dropped the controller, and the restart
    	// in onResume resumes at img_time, so playback starts again at the record's time.
    	if(requestCode == DIALOG_LIST && resultCode == RESULT_OK) {
    		img_time = data.getIntExtra("playTime", 0) * 1000L;
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
		
    	// Hardware path: going from landscape back to portrait defers the resize by 300 ms through
    	// MSG_CHANGE_ORIENTATION, which reads the orientation again when it runs, and clears
    	// bLandscape. Other changes resize immediately. Software path: an active zoom is reset to
    	// the full frame.
    	if(use_hw_decoder ==1) {
    		if(bLandscape == true && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_CHANGE_ORIENTATION;
				msg.arg2 = 0;
				handler.sendMessageDelayed(msg, 300);
				bLandscape = false;
    		} else {
    			changeTextureViewSize(videoLayout1, newConfig.orientation);
    		}
    	} else {
    		if(is_zoomed == true)
    		{
    			dZoomInit();
    		}
    	}

		// While paused no new frame arrives, so MSG_REDRAW after 500 ms redraws the held image
		// using rectangles recomputed for the new size.
		if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_REDRAW;
			handler.sendMessageDelayed(msg, 500);
		}
    	
    	// If the calendar is open, it is cancelled and reopened through btn5 so it is laid out for
    	// the new screen. autoCalendarRefresh keeps the cancel listener from clearing isCalenderOn
    	// during this swap.
    	if(!isCalenderOn) {
    		
    		super.onConfigurationChanged(newConfig);
        	WebEye.NSLog.d(TAG,"onConfigurationChanged "+ newConfig.orientation);

        } else {
    		if(tempDialog != null){
    			autoCalendarRefresh = true;
    			tempDialog.cancel();
    			btn5.performClick();
    			
        	}	
    		super.onConfigurationChanged(newConfig);
    	}
    }    
    
	/**
	 * Software-path blanking. The held frame is recycled before the lock result is checked, so it
	 * is gone even when lockCanvas returns null and nothing gets painted.
	 */
	private void clearImageView()
	{
		lockedCanvas = holder1.lockCanvas();
		if(image != null) {
			image.recycle();
			image = null;
    	}		
		if(lockedCanvas == null) {
			Log.e(TAG, "lockCanvas fail");
			return;
		}
    	lockedCanvas.drawColor(Color.BLACK);

    	holder1.unlockCanvasAndPost(lockedCanvas);		    	
	}

	
	/**
	 * Action ids 1 to 7 go straight to changeSeekRange, and so must match its cases.
	 */
	private QuickAction.OnActionItemClickListener menuRange_Clicked = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int position, int actionId) {
			Log.i(TAG, "menuRange Item " + actionId + " was clicked");
			
			changeSeekRange(actionId, true);
		}
		
	};
	
	// 기간 메뉴 초기화
	private void initializeRangeMenu()
	{
		// Adds the seven entries on every call, so it is meant to run once, from onCreate. The ids
		// must match changeSeekRange's cases: 1 for 5m through 7 for 24h.
		if(menuRange == null)
			menuRange = new QuickAction(this, 1);
		
		ActionItem item1 = new ActionItem(1, "5m", null);
		menuRange.addActionItem(item1);
		
		ActionItem item2 = new ActionItem(2, "10m", null);
		menuRange.addActionItem(item2);
		
		ActionItem item3 = new ActionItem(3, "30m", null);
		menuRange.addActionItem(item3);
		
		ActionItem item4 = new ActionItem(4, "1h", null);
		menuRange.addActionItem(item4);
		
		ActionItem item5 = new ActionItem(5, "6h", null);
		menuRange.addActionItem(item5);
		
		ActionItem item6 = new ActionItem(6, "12h", null);
		menuRange.addActionItem(item6);
		
		ActionItem item7 = new ActionItem(7, "24h", null);
		menuRange.addActionItem(item7);
		
		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}
	
	// only for time seek
	private long seek_start_time = 0;
	/**
	 * seek_range is the seek bar span in seconds, and seek_start_time is the window start in epoch
	 * milliseconds. A start of 0 means whole-day mode, where the seek bar position is the time of
	 * day itself.
	 */
	private long seek_range = 0;
	/**
	 * Options 1 to 6 center the window on the current frame. For 30m, seek_range is 1800 and the
	 * start is img_time minus 900,000 ms. Option 7 or higher selects whole-day mode with start 0.
	 * With apply set, the seek bar max becomes seek_range seconds and the bar, button text and end
	 * labels are refreshed.
	 */
	private void changeSeekRange(int rangeData, boolean apply)
	{
		String displayText = "";
		
		switch(rangeData)
		{
		case 1:
			seek_range = 300;
			displayText = "5m";
			break;
		case 2:
			seek_range = 600;
			displayText = "10m";
			break;
		case 3:
			seek_range = 1800;
			displayText = "30m";
			break;
		case 4:
			seek_range = 3600;
			displayText = "1h";
			break;
		case 5:
			seek_range = 21600;
			displayText = "6h";
			break;
		case 6:
			seek_range = 43200;
			displayText = "12h";
			break;
		case 7:
			seek_range = 86400;
			displayText = "24h";
			break;
		default:
			seek_range = 0;
			break;
		}
		
		
		if(rangeData < 7)
		{
			seek_start_time = img_time - ((seek_range * 1000) / 2);
		}
		else
		{
			seek_start_time = 0;
		}
		
		if(apply)
		{
			mySeekbar.setMax( (int)seek_range );	
			mySeekbar.setProgress(setSeekbarTimeValue());
			
			btnRange.setText(displayText);

			setSeekRangeText();
		}
	}
	
	private void changeNextTimeRange()
	{
		// Slides the window forward by one whole span when the frame time passes its end. The
		// label update is posted with runOnUiThread; the Thread object passed there is only used
		// as a Runnable, so no thread is started.
		seek_start_time += seek_range * 1000;
		
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	private void changePrevTimeRange()
	{
		seek_start_time -= seek_range * 1000;
		
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				setSeekRangeText();
			}
		}));
	}
	
	/**
	 * In whole-day mode the labels are fixed. Otherwise they show local clock times of the window
	 * ends; a 10m window starting at 13:55:00 reads 13:55:00 to 14:05:00.
	 */
	private void setSeekRangeText()
	{
		if(seek_start_time == 0)
		{
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
		}
		else
		{
			Date startDate = new Date(seek_start_time);
			Date endDate = new Date(seek_start_time + (seek_range * 1000));
			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();
			
			startTime.setTime(startDate);
			endTime.setTime(endDate);
			
			String startTimeText;
			String endTimeText;
			startTimeText = String.format("%02d:%02d:%02d", startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));
			endTimeText = String.format("%02d:%02d:%02d", endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));
			
			textStart.setText(startTimeText);
			textEnd.setText(endTimeText);
		}
	}
	
	public void  streamReset(int mode){	
		if(currentStream ==0){
			streamChange(parm.playbackstream1,mode);
		}else{
			streamChange(parm.playbackstream2, mode);
		}
	}
	
	/**
	 * While playing, this steps the speed index down and clamps it to 0..6, so the result is
	 * always reverse: from 7 (1x) or 9 (4x) it lands on 6 (-1x), and at 0 it stays at -64x. Audio
	 * is stopped because it is offered only at 1x. While paused, it requests the frame one second
	 * before img_time.
	 */
	public void btnBottom1(View v) {
		
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
			int [] play_speed = {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if(playspeed -1 < 0 ){
				playspeed = 0;
			} else {
				playspeed -= 1;
			}
			if(playspeed >= 7) {
				playspeed = 6;
			}
			int speed = play_speed[playspeed];
			str_speed = ""+speed;
			if(speed == -1) {
				MonCtrl.clearQueue();
			}
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, speed);
		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
			MonCtrl.mPlayMode =0;
			MonCtrl.preserveQueue(false);
			MonCtrl.clearQueue();
			MonCtrl.playTime = (int) (img_time/1000)-1;
			MonCtrl.mplayTime = (int) (img_time%1000);
			setLayout(SINGLE_LAYOUT_NORMAL);
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			Log.e(TAG, "req backward one");
		}		
	}
	
	/**
	 * Toggles pause and play. Pausing sends mode 0 with playTime 0. Playing sends 1x (index 7); if
	 * the decoder still holds queued frames it sends playTime 0, otherwise it resumes from
	 * img_time. Audio is stopped either way.
	 */
	public void btnBottom2(View v){
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
			play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
			MonCtrl.mPlayMode = 0;
			MonCtrl.playTime = 0;
			setLayout(SINGLE_LAYOUT_NORMAL);
			MonCtrl.preserveQueue(false);
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
			play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
			MonCtrl.mPlayMode = 1;
			if(MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1] != null && MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1].QueueSize() > 0){
				MonCtrl.playTime = 0;
			} else {
				MonCtrl.playTime = (int) (img_time/1000);
				MonCtrl.mplayTime = (int) (img_time%1000);
			}
			playspeed = 7;
			int [] play_speed = {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			int speed = play_speed[playspeed];
			str_speed = ""+speed;
			setLayout(SINGLE_LAYOUT_NORMAL);
			MonCtrl.preserveQueue(false);
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, speed);
		} 
	}
	
	/**
	 * While playing, this steps the speed index up and clamps it to 7..13, so any reverse speed
	 * jumps straight to 1x: index 3 (-8x) goes to 7. While paused, it requests the frame one
	 * second after img_time, first clearing the decoder queue if it holds frames. setLayout at the
	 * end refreshes the icons for the new state.
	 */
	public void btnBottom3(View v){
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
			int [] play_speed = {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if(playspeed+1 > 13) {
				playspeed = 13;
			} else { 
				playspeed += 1;
			}
			if(playspeed <= 6) {
				playspeed = 7;
			}
			int speed = play_speed[playspeed];
			str_speed = ""+speed;
				
			if(speed == 1){
				MonCtrl.clearQueue();
			}
			if(isAudioOn){
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, speed);
		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
			MonCtrl.preserveQueue(false);
			if(MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1] != null && MonCtrl.image_decoder[MonCtrl.onepage_ch_count-1].QueueSize() > 0){
				MonCtrl.mPlayMode =0;
				MonCtrl.clearQueue();
				MonCtrl.playTime = (int) (img_time/1000)+1;
				MonCtrl.mplayTime = (int) (img_time%1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			} else {
				MonCtrl.mPlayMode =0;
				MonCtrl.playTime = (int) (img_time/1000)+1;
				MonCtrl.mplayTime = (int) (img_time%1000);
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
		}
			setLayout(SINGLE_LAYOUT_NORMAL);
					
	}	
	
	public void btnBottomShot(View v)
	{
		if(use_hw_decoder == 1){
			createExternalStoragePublicPictureHwdecode(true);
		}else{
			createExternalStoragePublicPicture(true);
		}
	}	
	
	/**
	 * Leaves playback for live view. The connection is dropped and audio removed. Entry 2 only
	 * shows a toast, entry 100 opens the live monitor (the P2P one when win_dvr is 3), and entries
	 * 1, 3 and 200 return to ChannelPicker, clearing the activities above it.
	 */
	public void btnBottom4(View v) {
		if(MonCtrl != null)
		{
			MonCtrl.onDisconnect();
		}
		
		
		if(isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}
				
		if(channel_picker == 2){
			Toast.makeText(getApplicationContext(), getString(R.string.unsupporting_returning), Toast.LENGTH_LONG).show();
		}else if (channel_picker == 100) {
			Intent it;
			if (parm.win_dvr == 3) {
				it = new Intent(mypoint, ActMonitorP2P.class);
			} else {
				it = new Intent(mypoint, ActMonitor.class);
			}
			it.putExtra("bssluse", parm.bSSL);
			it.putExtra("add_alias", parm.alias);
			it.putExtra("add_ip", parm.address);
			it.putExtra("add_port", Integer.toString(parm.port));
			it.putExtra("add_id", parm.username);
			it.putExtra("add_pw", parm.password);
			it.putExtra("win_dvr", parm.win_dvr);
			it.putExtra("add_serial", parm.serial);
			it.putExtra("channelNum", parm.channelNum);
			it.putExtra("channel_enable", channel_enable);
			it.putExtra("cnt_channel",
					Integer.toString(parm.cnt_channel));
			it.putExtra("channel_picker", 100);
			it.putExtra("bLandScape", bLandscape);

			if (parm.magicNum != null) {
				it.putExtra("add_magic", parm.magicNum);
			} else {
				WebEye.NSLog.w("Listener", "magic number is null");
			}
			startActivity(it);
			finish();
		} else {
			if (channel_picker == 1 || channel_picker == 3 || channel_picker == 200) {
				Intent it = new Intent(this, ChannelPicker.class);
				it.putExtra("bssluse", parm.bSSL);
				it.putExtra("add_alias", parm.alias);
				it.putExtra("add_ip", parm.address);
				it.putExtra("add_port", Integer.toString(parm.port));
				it.putExtra("add_id", parm.username);
				it.putExtra("add_pw", parm.password);
				it.putExtra("win_dvr", parm.win_dvr);
				it.putExtra("add_serial", parm.serial);
				it.putExtra("cnt_channel", Integer.toString(ori_cnt_channel));
				it.putExtra("channel_enable", channel_enable);
				it.putExtra("channel_picker", 1);
				it.putExtra("playbackStream1", parm.playbackstream1);
				it.putExtra("playbackStream2", parm.playbackstream2);
				it.putExtra("channelNum", parm.channelNum);
				it.putExtra("bLandScape", bLandscape);
				
				if(parm.magicNum != null)
					it.putExtra("add_magic", parm.magicNum);
				else
					WebEye.NSLog.w("Listener", "magic number is null");
	
				it.putExtra("startFlag",1);
						
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		}		
	}
	
	public void btnBottom5(View v){
		
		// This local copy of play_mode is not read again in this method.
		int mPlayMode = this.play_mode;		
		
		if(this.img_time >= 0){
			
			// The calendar needs the controller's playback log; an empty log only shows a toast.
			if(this.MonCtrl.monLog.size() == 0){
				Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();			
			}else{
				
				int display_width = -1;
				int display_height = -1;
				
				
				
				// When the real display differs from the usable area, the size passed to the
				// calendar is shrunk. Usable 1080x1920 with real 1080x2040 gives a height
				// difference of 120, so the calendar gets 1020x1800. Otherwise -1 is passed for
				// both.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

				    // usable display size versus the real display size
				    DisplayMetrics outMetrics = new DisplayMetrics ();
				    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				    int o_height = outMetrics.heightPixels;
				    int o_width = outMetrics.widthPixels;

				    getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
				    int r_height = outMetrics.heightPixels;
				    int r_width = outMetrics.widthPixels;
					
					if(r_height != o_height || r_width != o_width){
						int height_diff = r_height - o_height;
						int width_diff = r_width - o_width;
						
						if(width_diff == 0){
							display_height = o_height - height_diff;
							display_width = o_width - (height_diff/2);
						}else{
							display_height = o_height - width_diff;
							display_width = o_width - (width_diff/2);
						}
					}					
				}
				
				nCheck = 0;
				gsCalendarDlg calendar_dialog = new gsCalendarDlg(this, this.MonCtrl.monLog, display_width, display_height);
				calendar_dialog.setOnDismissListener(this.mypoint);
				calendar_dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(!autoCalendarRefresh) {
							isCalenderOn = false;
						} else {
							autoCalendarRefresh = false;
						}
					}
				});
				calendar_dialog.show();
				tempDialog = calendar_dialog;	
				
				
				
				isCalenderOn = true;
				
				
								
			}
		}else {
			Toast.makeText(getApplicationContext(), R.string.empty_playtime, Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * The request with audio goes out before the player queue is reset and started. stopAudio goes
	 * back to a video-only request, while removeAudio only stops the player and sends nothing,
	 * which suits leaving the screen.
	 */
	public void startAudio(){
		isAudioOn = true;
		MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);		
		MonCtrl.myAudioPlayer.resetQueue();
		MonCtrl.myAudioPlayer.PlayPB();
	}

	public void stopAudio(){
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop_PB();
		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);	
	}
	
	public void removeAudio(){
		isAudioOn = false;
		MonCtrl.myAudioPlayer.Stop();
	}

	
	public void setAudioIcon(int state){
		if(state ==1){
			btn6.setImageResource(R.drawable.btn_sound_on);
		}else{
			btn6.setImageResource(R.drawable.btn_sound_off);
		}
	}
	
	public void btnBottom6(View v){
		
		// Audio can start only while playing at index 7 (1x) and when the controller reports
		// isSoundAble as 1. Pressing again while audio is on stops it.
		if (play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
			// 音声モード
			if(MonCtrl.isSoundAble == 1 && isAudioOn == false){
				if (playspeed == 7){
					Toast.makeText(getApplicationContext(), R.string.audio_start, Toast.LENGTH_SHORT).show();
					startAudio();
					setAudioIcon(1);
				}else{
					Toast.makeText(getApplicationContext(), R.string.default_play_speed, Toast.LENGTH_SHORT).show();
				}
			}else if(isAudioOn){
				Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_SHORT).show();
				stopAudio();
				setAudioIcon(0);
			}
		} else if (play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
			Toast.makeText(getApplicationContext(), R.string.play_mode_only, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Back-style navigation that depends on how the screen was entered. Entry 1 runs
	 * onBackPressed, entry 3 opens the live monitor, and entries 2, 100 and 200 just finish.
	 */
	public void btnDivision(View v)
	{
		if(isAudioOn) {
			removeAudio();
			setAudioIcon(0);
		}
		
		switch(channel_picker)
		{
			case 1:
				onBackPressed();
				break;
			case 2:
				finish();
				break;
			case 100:
				finish();
				break;
			case 3:
				Intent it;
				if(parm.win_dvr == 3) {
					it = new Intent(mypoint, ActMonitorP2P.class);
				} else {
					it = new Intent(mypoint, ActMonitor.class);
				}
				it.putExtra("bssluse", parm.bSSL);
				it.putExtra("add_alias", parm.alias);
				it.putExtra("add_ip", parm.address);
				it.putExtra("add_port", Integer.toString(parm.port));
				it.putExtra("add_id", parm.username);
				it.putExtra("add_pw", parm.password);
				it.putExtra("win_dvr", parm.win_dvr);
				it.putExtra("add_serial", parm.serial);
				it.putExtra("channelNum", parm.channelNum);
				it.putExtra("channel_enable", channel_enable);
				it.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
				it.putExtra("channel_picker", 100);
				
				if(parm.magicNum != null)
					it.putExtra("add_magic", parm.magicNum);
				else
					WebEye.NSLog.w("Listener", "magic number is null");
				
				startActivity(it);
				finish();
				break;
			case 200:
				finish();
				break;
			default:
		}
		
	}	
	
	
	public void btnStream(View v) {
		setLayout(SINGLE_LAYOUT_SELECT_STREAM);
	}	

	/**
	 * Only flips the flag. The text changes at the next FillChannelText or setBitmap call.
	 */
	public void btnOsd(View v) {
		if(bOsd == true){
			bOsd = false;
		} else {
			bOsd = true;
		}
		
	}	
	
	public void btnLog(View v){
		// is_sub_view is set before the log-type list opens. onResume clears it again.
		is_sub_view = true;	
		showDialog(DIALOG_LIST);
	}	
	
	public void btnEncType1(View v) {
		
		if(currentStream != 0){ 

			currentStream = 0;
			streamChange(parm.playbackstream1,MonCtrl.mPlayMode); //현재 스트림과 다르면 바꾸고 아니면 그대로
		}
		btnStreamCancel(null);
	}
	
	public void btnEncType2(View v) {
				
		if(currentStream != 1) {
			 
			currentStream = 1;
			streamChange(parm.playbackstream2,MonCtrl.mPlayMode); //현재 스트림과 다르면 바꾸고 아니면 그대로
			
		}
		btnStreamCancel(null);

	}	
	
	/**
	 * The third stream button is hidden by setLayout. On the hardware path it explains that the
	 * stream is unavailable; otherwise it closes the panel.
	 */
	public void btnEncType3(View v) {
		if(use_hw_decoder ==1){
			AlertDialog.Builder alert_confirm_h264 = new AlertDialog.Builder(mypoint);
	        alert_confirm_h264.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
	            @Override
	           public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        });

			alert_confirm_h264.setMessage(getResources().getString(R.string.msg_stream_not_available_hw));
			alert_confirm_h264.show();	
		}else{
			btnStreamCancel(null);		
		}
	}	
	
	public void btnStreamCancel(View v) {
		setLayout(SINGLE_LAYOUT_NORMAL);
	}
	
	public void  setStreamInfo(int resolution ){	
		if(resolution ==0){
			streamChange(parm.playbackstream1,0);
		}else{
			streamChange(parm.playbackstream2, 0);
		}
	}
		
	/**
	 * With no second stream the button is disabled and always reads high. Otherwise it shows
	 * whichever of the two currentStream selects.
	 */
	private void setStreamBtnTxt() {		
		Button tv = (Button) findViewById(R.id.btnstream);
		encTypeBtn[0].setText(R.string.Stream_high);	
		encTypeBtn[1].setText(R.string.Stream_low);


		if(!hasSecondStream) {
			tv.setText(R.string.Stream_high);
			tv.setEnabled(false);
		} else {
			tv.setEnabled(true);
			if(currentStream ==1) {
				tv.setText(R.string.Stream_low);
			} else {
				tv.setText(R.string.Stream_high);
			}
		}
		
	}
	
	/**
	 * Lets setStreamTransition refresh the stream button text through a Handler instead of
	 * touching views from the callback.
	 */
	private Handler streamHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setStreamBtnTxt();
		}
	};	
	private boolean bPauseDraw = false;
	/**
	 * Seconds since local midnight of img_time (or of the given time), which is the seek bar
	 * position in whole-day mode.
	 * In window mode the window start's seconds-of-day are subtracted: a frame at 14:05:30 (50730)
	 * in a window from 14:00:00 (50400) gives 330.
	 */
	private int setSeekbarTimeValue(){
		return setSeekbarTimeValue(img_time);
	}

	private int setSeekbarTimeValue(long time){
		Date d = new Date(time);
		Calendar tempTime = Calendar.getInstance();
		tempTime.setTime(d);
		
		int seekBar_curTime = tempTime.get(Calendar.HOUR_OF_DAY) * 60*60 + 
								tempTime.get(Calendar.MINUTE) * 60 + 
								tempTime.get(Calendar.SECOND);
		
		if(seek_start_time != 0)
		{
			Date d2 = new Date(seek_start_time);
			Calendar tempTime2 = Calendar.getInstance();
			tempTime2.setTime(d2);
			seekBar_curTime -= (tempTime2.get(Calendar.HOUR_OF_DAY) * 60*60 + 
								tempTime2.get(Calendar.MINUTE) * 60 + 
								tempTime2.get(Calendar.SECOND));
		}
		
		return seekBar_curTime;
	}
	
    /**
     * setLayout disables these right after inflating, and loginOK enables them, so the controls do
     * nothing before a session exists.
     */
    private void enablePlayButtons(boolean enable) {
		if (btn1 != null)
			btn1.setEnabled(enable);
		if (btn2 != null)
			btn2.setEnabled(enable);
		if (btn3 != null)
			btn3.setEnabled(enable);
		if (btn4 != null)
			btn4.setEnabled(enable);
		if (btn5 != null)
			btn5.setEnabled(enable);
		if (btn6 != null)
			btn6.setEnabled(enable);
		
	}
	
	/**
	 * Works in two stages. A change of layout family inflates the view, finds widgets and wires
	 * listeners; layout_mode starts at -1, whose tens digit 0 differs from every code, so the
	 * first call always inflates. Then, for the single layout, the sub-mode sets panel visibility
	 * and icons. layout_mode records the last code applied.
	 */
	private boolean setLayout(int layout)
	{
		boolean retValue = true;
		
		if(layout / 10 != layout_mode / 10) {
			switch(layout / 10)
			{
			case SINGLE_LAYOUT:
				// SINGLE_LAYOUT 전환이면
				setContentView(R.layout.single_monitor_playback);
				stream_btn_layout = (LinearLayout)findViewById(R.id.stream_btn_layout);
				singleTitleBar = (LinearLayout)findViewById(R.id.single_title_layout);
				stream_cancel_layout = (LinearLayout)findViewById(R.id.stream_cancel_layout);
				singleBottomBar = (LinearLayout)findViewById(R.id.single_bottom_layer);
				
				btndivision = (ImageButton) findViewById(R.id.btndivision);
				btnstream = (Button) findViewById(R.id.btnstream);
				btnRange = (Button)findViewById(R.id.btnRange);
				btnRotation = (ImageButton) findViewById(R.id.btnRotation);	
				textStart = (TextView)findViewById(R.id.textView1);
				textEnd =(TextView)findViewById(R.id.textView2);
				btnRotation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						bRotationClick = true;
						requestOrientationChange();
					}
				});
				
				btnRange.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!menuRange.IsShow()) {
							menuRange.show(v);
						} else {
							menuRange.close();
						}
					}
				});
									
				encTypeBtn[0] = (Button)findViewById(R.id.btn_encType1);
				encTypeBtn[1] = (Button)findViewById(R.id.btn_encType2);
				encTypeBtn[2] = (Button)findViewById(R.id.btn_encType3);
				encTypeBtn[2].setVisibility(View.GONE);
				currentTimeTextView = (TextView)findViewById(R.id.textCurrentTime);
				currentTimeTextView.setVisibility(View.GONE);
				mySeekbar = (SeekBar)findViewById(R.id.seekBar1);
				
				mySeekbar.setMax( (int)seek_range );	
				mySeekbar.setProgress(setSeekbarTimeValue());
				
				setSeekRangeText();

				// Dragging updates targetHour, targetMinute and targetSecond. In whole-day mode,
				// progress 45296 is 12:34:56; in window mode the time is window start plus
				// progress seconds. Releasing applies that clock time to img_time's date and
				// requests video there.
				mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()   {  
					int current_speed = 7;
			        @Override  
			        public void onStopTrackingTouch(SeekBar seekBar) {  
			        	currentTimeTextView.setVisibility(View.GONE);
			        	long target_time = img_time;
			        	Calendar time = Calendar.getInstance();
			        	time.setTimeInMillis(target_time);
			        	time.set(Calendar.HOUR_OF_DAY, targetHour);
			        	time.set(Calendar.MINUTE, targetMinute);
			        	time.set(Calendar.SECOND, targetSecond);
			        	
			        	// A target not at least one second in the past is not taken, so the
			        	// request below goes out for the position shown.
			        	if(time.getTimeInMillis() < (System.currentTimeMillis() - 1000)) {
				        	target_time = time.getTimeInMillis();
			        	}
			        	bSeeking = true;
			        	img_time = target_time;
			        	Log.v(TAG,"onTime["+target_time+"]");
			        	
						MonCtrl.playTime = (int) (target_time / 1000);
						MonCtrl.mplayTime = (int) (target_time % 1000);
			        	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
				        	MonCtrl.mPlayMode = 1;
			        	}else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE){
				        	MonCtrl.mPlayMode = 0;
						}
			        	
			        	if(!isAudioOn){
			        		MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			        	}else{
			        		MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				        	MonCtrl.sendVideoRequestBodyAudio(MonCtrl.mPlayMode, false);
			        	}
			        	
			        	mySeekbar.setProgress(setSeekbarTimeValue(target_time));	
			        	// Same queue handling as mTimeSetListener: while playing, bClearView drops
			        	// the next stale frame; while paused, the picture is blanked at once.
			        	if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY){
				        	MonCtrl.preserveQueue(false);
							MonCtrl.clearQueue();
							bClearView  = true;
						}else if(play_mode== SINGLE_LAYOUT_NORMAL_PAUSE){
							MonCtrl.clearQueue();
							if(use_hw_decoder !=1) {
								clearImageView();
							}else{				
								clearSurface(textureView1.getSurfaceTexture());
							}
						}
			        }  
			  
			        @Override  
			        public void onStartTrackingTouch(SeekBar seekBar) {
				        // This uses its own local hour, minute and second, so starting a drag does
				        // not change the fields read on release.
				        currentTimeTextView.setVisibility(View.VISIBLE);
				        String curTimeStr = "";
				        if(seek_start_time == 0) {
				        	int progress = mySeekbar.getProgress();
				        	int targetHour = progress / 3600;
				        	int targetMinute = (progress % 3600)/ 60;
				        	int targetSecond = progress %60;
				        	curTimeStr = String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond);
				        	
				        } else	{
				        	Date tempDate = new Date(seek_start_time + (mySeekbar.getProgress()*1000));
				        	Calendar time = Calendar.getInstance();
				        	time.setTime(tempDate);
				        	
				        	curTimeStr = String.format("%02d:%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
				        }
						currentTimeTextView.setText(curTimeStr); 	        
					}  
			        
			        @Override  
			        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
			        	if(seek_start_time == 0) {
				        	int progress1 = mySeekbar.getProgress();
				        	targetHour = progress1 / 3600;
				        	targetMinute = (progress1 % 3600)/ 60;
				        	targetSecond = progress1 %60;
				        			        		
			        	} else	{
				        	Date tempDate = new Date(seek_start_time + (mySeekbar.getProgress()*1000));
				        	Calendar time = Calendar.getInstance();
				        	time.setTime(tempDate);
				        	
				        	targetHour = time.get(Calendar.HOUR_OF_DAY);
				        	targetMinute = time.get(Calendar.MINUTE);
				        	targetSecond = time.get(Calendar.SECOND);
			        	}
			        	
			        	currentTimeTextView.setText(String.format("%02d:%02d:%02d", targetHour, targetMinute, targetSecond)); 

			        }  
			    });  		
				
				btn1 = (ImageButton)findViewById(R.id.Button01);
				btn2 = (ImageButton)findViewById(R.id.Button02);
				btn3 = (ImageButton)findViewById(R.id.Button03);
				btn4 = (ImageButton)findViewById(R.id.Button04);
				btn5 = (ImageButton)findViewById(R.id.Button05);
				btn6 = (ImageButton)findViewById(R.id.Button06);		
				
				runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						mypoint.enablePlayButtons(false);		
					}
				}));
				
				imageView1 = (SurfaceView) findViewById(R.id.imageView1);
				textureView1 = (ZoomableTextureView) findViewById(R.id.single_video); 
				textureView1.setSwipeCallback(swipeCB);
				
				videoLayout1 = (FrameLayout)findViewById(R.id.single_video_layout);
				videoLayout1.setVisibility(View.GONE);
				videoLayout1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						return textureView1.onTouch(v, ev);
					}
				});				
				
				// Software path: imageView1's holder gets this activity as callback, and
				// rectangles are computed if the view already has a width.
				if(use_hw_decoder != 1){
					holder1 = imageView1.getHolder();
					holder1.addCallback(this);		
	  	
					setRect(parm);
					displayImage((Bitmap)null, false, parm.channelNum);
				}

				// Hardware path: sizing needs the measured layout, so it waits for the first
				// global layout and removes the listener to run once. A landscape request from the
				// intent forces the landscape sizing (orientation 2) and asks for rotation, then
				// the TextureView manager is created.
				if(use_hw_decoder == 1) {
					imageView1.setVisibility(View.GONE);
					videoLayout1.setVisibility(View.VISIBLE);
					videoLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							int orientation = getResources().getConfiguration().orientation;
							if(bLandscape) {
								orientation = Configuration.ORIENTATION_LANDSCAPE;
								requestOrientationChange();
							}
							changeTextureViewSize(videoLayout1, orientation);
							setupTextureView();
						}
					});
				}
				if (channel_picker == 100) {
					btndivision.setImageResource(R.drawable.btn_arrow_left);
				}
				if(channel_picker ==2) {
					btn4.setEnabled(false);
				}
				break;
			case MULTI_LAYOUT:

				break;
			default:
				WebEye.NSLog.e(TAG, "setLayout : wrong argument~!! " + layout);
				return false;
			}			
		}

		// 모드 변경 부분 (SINGLE_LAYOUT, MULTI_LAYOUT 공통)
		if(cnt_channel == 1) {
			// SINGLE_LAYOUT_NORMAL picks icons by play_mode: speed down, pause and speed up while
			// playing; step back, play and step forward while paused. The SELECT_STREAM mode shows
			// only the stream panel, and MAXIMUM hides all bars.
			switch(layout) {
			case SINGLE_LAYOUT_NORMAL:
				if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					btn1.setImageResource(R.drawable.btn_speed_down);
					btn2.setImageResource(R.drawable.btn_pb_pause);
					btn3.setImageResource(R.drawable.btn_speed_up);
					mySeekbar.setVisibility(View.VISIBLE);
					if (channel_picker ==2) {
						btn4.setImageResource(R.drawable.btn_null);
					} else {
						btn4.setImageResource(R.drawable.btn_pb_live);
					}
					btn5.setImageResource(R.drawable.btn_timeselector);
					if(isAudioOn){
						btn6.setImageResource(R.drawable.btn_sound_on);
					}else{
						btn6.setImageResource(R.drawable.btn_sound_off);
					}
					setStreamBtnTxt();
				} else if(play_mode == SINGLE_LAYOUT_NORMAL_PAUSE) {
					stream_btn_layout.setVisibility(View.GONE);
					singleTitleBar.setVisibility(View.VISIBLE);
					stream_cancel_layout.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					btn1.setImageResource(R.drawable.btn_pb_backward);
					btn2.setImageResource(R.drawable.btn_pb_play);
					btn3.setImageResource(R.drawable.btn_pb_forward);
					if (channel_picker ==2) {
						btn4.setImageResource(R.drawable.btn_null);
					} else {
						btn4.setImageResource(R.drawable.btn_pb_live);
					}				
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn5.setImageResource(R.drawable.btn_timeselector);
					if(isAudioOn){
						btn6.setImageResource(R.drawable.btn_sound_on);
					}else{
						btn6.setImageResource(R.drawable.btn_sound_off);
					}
					setStreamBtnTxt();
				}
				break;
			case SINGLE_LAYOUT_SELECT_STREAM:
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			case SINGLE_LAYOUT_MAXIMUM:
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				break;
			}
		}
		layout_mode = layout;
		return retValue;
	}
	
	private void requestOrientationChange() {

		// When auto-rotate is on, manual rotation is refused; the toast appears only when the user
		// pressed the rotate button. Otherwise the requested orientation flips between portrait
		// and landscape.
		if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			// if auto rotation configuration is allowed
			if(bRotationClick) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void streamChange(StreamInfo streaminfo, int mPlayMode)
	{
		// Clearing bRefresh lets setBitmap recompute rectangles once more for a portrait-shaped
		// frame after the switch. The highlighted button is the one for the stream now selected.
		bRefresh = false;		
    	if(currentStream == 0) {
    		
    		encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton_disable);
    		encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton);
    		
    		
    	} else {
    		encTypeBtn[1].setBackgroundResource(R.drawable.gradientbutton_disable);
    		encTypeBtn[0].setBackgroundResource(R.drawable.gradientbutton);
    		
    	}
    	// Restarts the controller on the chosen stream. Its targetStream is set to the opposite
    	// index, as in loginOK. Audio is stopped because the restart sends a new request, then
    	// zoom returns to full frame if rectangles exist, and is disabled if they do not.
    	if(division == 1)
    	{
    		MonCtrl.stopService();
    		
    		this.parm.setStreamInfo(streaminfo);
    		setStreamBtnTxt();
    		
    		if (!bMaximum) {
    			TextView tv = (TextView) findViewById(R.id.text_montitle);
    			tv.setText(getString(R.string.Channel_) + parm.channelNum);
    		}
    		setRect(parm);   		
    		
    		if(currentStream ==1) {
    			MonCtrl.targetStream = 0;
    			parm.setStreamInfo(parm.playbackstream2);
    		} else {
    			MonCtrl.targetStream = 1;
    			parm.setStreamInfo(parm.playbackstream1);
    		}
    
    			if(isAudioOn){
					stopAudio();
					setAudioIcon(0);
				}
    		MonCtrl.startService(parm,mPlayMode);

    		if(src1!= null)
    		dZoomInit();
    		else
    			dZoom_useable = false;	
    	}
	}
	
	private void ServiceStopAll() 
	{

		if(MonCtrl != null)
		{
			MonCtrl.stopService();
		}
		if(!bMaximum)
		{
			TextView tv = (TextView) findViewById(R.id.text_montitle);
			tv.setText(getString(R.string.Channel_)+parm.channelNum);
		}
	}	
	
	private int getDefaultStreamInfo(int resolution)
	{
		int index = 0;
		if(((MonCtrl.AddedFunction>>0)&0x01) == 0 && ((MonCtrl.AddedFunction>>1)&0x01) == 1)
		{
			if(streams1 != null) 
			{
				if(streams1.length > 0) 
				{
					int maxStreamIdx=0;
					int i=0;
					i = streams1.length >= STREAM_INFO_MAX ? streams1.length : STREAM_INFO_MAX;
					for(; i >= 1; i--) 
					{
						if(streams1[i] != null)
						{
							if(streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3)
							{
								maxStreamIdx = i;
							}
						}
					}
					index = maxStreamIdx;
				}
			}
		} else {
			if(streams1 != null) {
				if(streams1.length > 0) {
					int maxStreamIdx=0;
					// Picks the highest index below STREAM_INFO_MAX whose resolution is no larger
					// than stream 0's and whose encoding_type is not 3. If none qualifies the
					// result is 0.
					for(int i=1; i < streams1.length && i < STREAM_INFO_MAX; i++) {
						if(streams1[i] != null)
						{
							if(streams1[0].resolution >= streams1[i].resolution && streams1[i].encoding_type != 3)
							{
								maxStreamIdx = i;
							}
						}
					}
					index = maxStreamIdx;
				}
			}
		}
			
		return index;
	}	
	


	
	/**
	 * Writes the held software frame as a JPEG into Pictures/<app name>. The name is the address
	 * when win_dvr is 0, otherwise the alias, followed by _Ch<n>_ and a yyMMddHHmmss stamp. null
	 * is returned when writing fails.
	 */
	private String createExternalStoragePublicPicture(boolean send) {
		// Create a path where we will place our picture in the user's
		// public pictures directory and save a file there.
		File path = Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_PICTURES);
		
		// Note : Screen Shot File Format
		SimpleDateFormat transFormat = new SimpleDateFormat("yyMMddHHmmss");
		Date to = new Date();
		StringBuffer sb = new StringBuffer();
		transFormat.format(to, sb, new FieldPosition(0)); //현재 시간 해서 그걸로 파일이름 지정.
		String filename;
		
		if (parm.win_dvr == 0)
			filename = parm.address.trim() + "_Ch" + parm.channelNum +"_"+sb.toString()+ ".jpg";
		else
			filename = parm.alias.trim() + "_Ch" + parm.channelNum +"_"+ sb.toString() + ".jpg";
		
		File imgDir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
		path.mkdirs();
		imgDir.mkdir();
		
		File file = new File(imgDir, filename);
		BufferedOutputStream os = null;

		try {
			FileOutputStream fos = new FileOutputStream(file);
			os = new BufferedOutputStream(fos);
			
			try {
				synchronized(image)
				{
					int img_width = 0;
					int img_height = 0;
					boolean rangeOverFlag = false;
					
					img_width = image.getWidth();
					img_height = image.getHeight();
					
					// Aspect correction matches RefreshRect. A frame more than twice as wide as
					// tall has its height doubled, so 704x240 is saved as 704x480. A frame
					// narrower than tall has its width doubled, so 352x576 becomes 704x576.
					if(img_width > (img_height * 2))
					{
						img_height = img_height * 2;
						rangeOverFlag = true;
					}

                    if(img_width < img_height)
                    {
                        img_width = img_width * 2;
						rangeOverFlag = true;
                    }

					if( rangeOverFlag == true )
					{
						Bitmap newBitmap = Bitmap.createScaledBitmap(image, img_width, img_height, true);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					}
					else
					{
						image.compress(Bitmap.CompressFormat.JPEG, 100, os);
					}
					os.flush();
					os.close();

						if (send) {
							pool.play(sound_id, 1,1,0,0,1);
							String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n" + imgDir;
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}

					// Asks the media scanner to index the new file so it shows up in gallery apps;
					// this happens even when send is false.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception : ", e);
				os.close();
				return null;
			}			
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
			return null;
		}
		
		return file.toString();
	}
	
	/**
	 * Same as the software snapshot, but the pixels come from the TextureView's current bitmap,
	 * and the media scan is requested only when send is true.
	 */
	private String createExternalStoragePublicPictureHwdecode(boolean send) {
		// Create a path where we will place our picture in the user's
		// public pictures directory and save a file there.
		File path = Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_PICTURES);
		
		// Note : Screen Shot File Format
		SimpleDateFormat transFormat = new SimpleDateFormat("yyMMddHHmmss");
		Date to = new Date();
		StringBuffer sb = new StringBuffer();
		transFormat.format(to, sb, new FieldPosition(0)); //현재 시간 해서 그걸로 파일이름 지정.
		String filename;
		
		if (parm.win_dvr == 0)
			filename = parm.address.trim() + "_Ch" + parm.channelNum +"_"+sb.toString()+ ".jpg";
		else
			filename = parm.alias.trim() + "_Ch" + parm.channelNum +"_"+ sb.toString() + ".jpg";
		
		File imgDir = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));
		path.mkdirs();
		imgDir.mkdir();
		
		File file = new File(imgDir, filename);
		BufferedOutputStream os = null;

		try {
			FileOutputStream fos = new FileOutputStream(file);
			os = new BufferedOutputStream(fos);
			Bitmap image = Bitmap.createBitmap(textureView1.getBitmap());

			try {
				synchronized(image)
				{
					int img_width = 0;
					int img_height = 0;
					boolean rangeOverFlag = false;
					
					img_width = image.getWidth();
					img_height = image.getHeight();
					
					if(img_width > (img_height * 2))
					{
						img_height = img_height * 2;
						rangeOverFlag = true;
					}
					
                    if(img_width < img_height)
                    {
                        img_width = img_width * 2;
						rangeOverFlag = true;
                    }
                    
					if( rangeOverFlag == true )
					{
						Bitmap newBitmap = Bitmap.createScaledBitmap(image, img_width, img_height, true);
						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					}
					else
					{
						image.compress(Bitmap.CompressFormat.JPEG, 100, os);
					}
					
					os.flush();
					os.close();

						if (send) {
							pool.play(sound_id, 1,1,0,0,1);
							String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n" + imgDir;
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
							MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});						
						}

				}
			} catch (Exception e) {
				WebEye.NSLog.e(TAG, "Exception : ", e);
				os.close();
			}
		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
		}
		
		return file.toString();
	}
	
	/**
	 * Turns a controller stop into MSG_DISCONNECT. handler restarts paused only while bReconnect
	 * is true.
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

		if(MonCtrl != null)
			MonCtrl.startService(parm,true);
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public synchronized void loginOK(JWebEyeParm parm) {

		if(MonCtrl == null) return;
			
		// && binds tighter than ||, so this reads as (bit 0 clear and bit 1 set) or bit 19 set.
		// AddedFunction 0x2 qualifies; 0x3 does not unless bit 19 is also set.
		if (((MonCtrl.AddedFunction >> 0) & 0x01) == 0 && ((MonCtrl.AddedFunction >> 1) & 0x01) == 1 || ((MonCtrl.AddedFunction >> 19) & 0x01) == 1) {

			hasSecondStream = true;
			if(applyStreamSelect == false) {
				applyStreamSelect = true;
				currentStream = SharedPreference.getIntSharedPreference(mypoint,"PLAYBACK_RESOLUTION_SETTING",1);
			}
			if(currentStream ==1) {
				parm.setStreamInfo(parm.playbackstream2);
				MonCtrl.targetStream = 0;
			} else {
				parm.setStreamInfo(parm.playbackstream1);
				MonCtrl.targetStream = 1;
			}
		} else {
			parm.setStreamInfo(parm.playbackstream1);
			MonCtrl.targetStream = 1;
		}
		
		// Rectangle and zoom setup touch views, so they are posted to the UI thread. Only the
		// software path needs rectangles.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(use_hw_decoder != 1){
					setRect(ActPlayback.this.parm);
				}
				if(src1!= null) {
					dZoomInit();
				} else {
					dZoom_useable = false;
				}
			}
		});	
		
		// A known frame time takes priority over the intent's start point, so a re-login resumes
		// where the picture was.
		if(this.img_time > 0){
			playTime = (int) (img_time/1000);
		}
		
		// Entry 2 starts paused. Entry 100 and playing mode start playing; in all three, 1000 is
		// passed to startService when audio is on, after the audio queue is emptied. Otherwise,
		// the hardware path switches to playing at 1x from the intent's seconds and milliseconds,
		// and the software path starts in the controller's current mode.
		if(channel_picker ==2){
			MonCtrl.playTime = playTime;
			MonCtrl.mplayTime = 0;
			MonCtrl.mPlayMode = 0;
			
			 if(!this.isAudioOn){
				 MonCtrl.startService(parm,0);
			 }else{
				 MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				 MonCtrl.startService(parm,1000);
			 }			
		}else if (channel_picker==100) {
			Log.d(TAG,"Login OK from NOTI"+parm.channelNum);
			playspeed = 7;
			MonCtrl.playTime = playTime;
			MonCtrl.mplayTime = 0;
			
			if(!isAudioOn){
				MonCtrl.startService(parm,1);
			} else {
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(parm,1000);
			}
		}else if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
			MonCtrl.playTime = playTime;
			MonCtrl.mplayTime = 0;
			
			if(!isAudioOn){
				 MonCtrl.startService(parm,1);
			}else{
				 MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				 MonCtrl.startService(parm,1000);
			}
 
		} else {
			
			if(use_hw_decoder ==1) {
				MonCtrl.mPlayMode = 1;
				MonCtrl.playTime = playTime;
				MonCtrl.mplayTime = playTime_msec;
				play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
				playspeed = 7;		
				runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						btn1.setImageResource(R.drawable.btn_speed_down);
						btn2.setImageResource(R.drawable.btn_pb_pause);
						btn3.setImageResource(R.drawable.btn_speed_up);
					}
				}));
			}
			MonCtrl.startService(parm, MonCtrl.mPlayMode);
			
		}

	
		runOnUiThread(new Thread(new Runnable() {
			@Override
			public void run() {
				mypoint.enablePlayButtons(true);		
			}
		}));
	}

	@Override
	public void loginOK(int errorNum) {
	}
	
	/**
	 * The recorder's reply to a request: frames from here on are of that request, so a seek's
	 * hold on them ends. Then refreshes the stream button text through streamHandle and logs that
	 * no stream info was found.
	 */
	@Override
	public void setStreamTransition(JWebEyeParm parm) {
		bSeeking = false;
		streamHandle.obtainMessage(0, 0, parm.monNum).sendToTarget();
		WebEye.NSLog.e(TAG, "Error : Stream info not found");
	}	
	
	/**
	 * Position notices from the controller: state 0 is a seek, 1 and 2 are the begin and end
	 * markers. For states 1 and 2, img_time becomes time*1000 + mplayTime, and if playing, it
	 * switches to pause at that point and requests that one frame. Each state posts a message that
	 * draws str_message on the canvas.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void displayImage(int state, long time, int mplayTime) {
		try {			
			if(bClearView) {
				bClearView = false;
			}
			if(image != null){
				clearImageView();
			}
			
			Message handlerMsg = handler.obtainMessage();
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date d = new Date(time * 1000);    
			str_message = format.format(d);
			if(state != 0)
				img_time = time * 1000 + mplayTime;
			
			switch(state) {
				case 0:
					handlerMsg.arg1 = MSG_SEEK;
					handler.sendMessage(handlerMsg);
					break;
				case 1:
					if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
						play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
						MonCtrl.mPlayMode = 0;
						MonCtrl.playTime = (int) time;
						MonCtrl.mplayTime = mplayTime;
						MonCtrl.clearQueue();
						MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
					}
					handlerMsg.arg1 = MSG_EOF_BEGIN;
					handler.sendMessage(handlerMsg);
					break;
				case 2:
					if(play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
						play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
						MonCtrl.mPlayMode = 0;
						MonCtrl.playTime = (int) time;
						MonCtrl.mplayTime = mplayTime;
						MonCtrl.clearQueue();
						MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
					}
					handlerMsg.arg1 = MSG_EOF_END;
					handler.sendMessage(handlerMsg);
					break;
			}	
		} catch(Exception e){
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
	}			
	
	@Override
	public void onPlaybackLog(ArrayList<LogItem> LogList, int time) {
	}
	

	/**
	 * Software frame path. After a seek it drops one frame and blanks the view. Only frames with
	 * save true for the current channel replace image; a frame more than twice as wide as tall is
	 * stretched to double height, so 704x240 becomes 704x480. It then posts MSG_DRAW, or
	 * MSG_NO_VIDEO when bmp is null.
	 */
	@Override
	public void displayImage(Bitmap bmp, boolean save, int channel) {
		if(bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try{
			Message handlerMsg = handler.obtainMessage();
			
			if(save && channel == parm.channelNum)
			{
				if(bmp == null)
				{
					handlerMsg.arg1 = MSG_NO_VIDEO;
				}
				else if(bmp.getWidth() > (bmp.getHeight() * 2))
				{
					if( image == null )
					{
						image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight() * 2, false);
					}
					else
					{
						synchronized(image)
						{
							Bitmap old_image = image;
							image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight() * 2, false);
							old_image.recycle();
						}
					}
					handlerMsg.arg1 = MSG_DRAW;
				}
				else
				{
					if(image != null)
					{
						synchronized(image)
						{
							image.recycle();
							image = null;
							image = bmp.copy(Bitmap.Config.RGB_565, true);
						}
					}
					else
					{
						image = Bitmap.createBitmap(bmp);
					}
					handlerMsg.arg1 = MSG_DRAW;
				}
			}

			// Bitmap.createBitmap(bmp) can return bmp itself, so when image is the caller's object
			// it is replaced by a private RGB_565 copy.
			if(bmp != null && image.equals(bmp) )
			{
				image = bmp.copy(Bitmap.Config.RGB_565, true);
			}
			
			handler.sendMessage(handlerMsg);	
		} catch(Exception e){
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
	}

	/**
	 * Hardware path: no Bitmap work. It records the frame time, slides the seek window when the
	 * time leaves it, and posts MSG_FILL_TEXT with state 4 (loading) when save is false. Example:
	 * with a 10m window starting at S, a frame at S+601,000 ms moves the start to S+600,000. The
	 * software path draws like the three-argument overload, then records time and window.
	 */
	@Override
	public void displayImage(Bitmap bmp, boolean save, int channel, long img_time, long timezone, boolean isDstnow) {
		if(bSeeking) return;
		int state = 0;
		if(use_hw_decoder == 1) {
			if(!save) {
				state = 4;
			}
			this.img_time = img_time;
			if(seek_start_time != 0) {
				if(this.img_time > seek_range * 1000 + seek_start_time) {
					changeNextTimeRange();
				} else if(this.img_time < seek_start_time) {
					changePrevTimeRange();
				}
			}
			this.timezone = timezone;
			this.isDstnow = isDstnow;
			Message handlerMsg = handler.obtainMessage();
			handlerMsg.arg1 = MSG_FILL_TEXT;
			handlerMsg.arg2 = channel;
			nhwState = state;
			handler.sendMessage(handlerMsg);
			return;
		}

		if(bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try{
			Message handlerMsg = handler.obtainMessage();
			
			if(save && channel == parm.channelNum)
			{
				if(bmp == null)
				{
					handlerMsg.arg1 = MSG_NO_VIDEO;
				}
				else if(bmp.getWidth() > (bmp.getHeight() * 2))
				{
					if( image == null )
					{
						image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight() * 2, false);
					}
					else
					{
						synchronized(image)
						{
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight() * 2, false);
						}
					}
					handlerMsg.arg1 = MSG_DRAW;
				}
				else
				{
					if(image != null)
					{
						synchronized(image)
						{
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
						}
					}
					else
					{
						image = Bitmap.createBitmap(bmp);
					}
					handlerMsg.arg1 = MSG_DRAW;
				}
			}

			if(bmp != null && image.equals(bmp) )
			{
				image = bmp.copy(Bitmap.Config.RGB_565, true);
			}
			
			handler.sendMessage(handlerMsg);	
		} catch(Exception e){
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}

		this.img_time = img_time;
		if(seek_start_time != 0) {
			if(this.img_time > seek_range * 1000 + seek_start_time) {
				changeNextTimeRange();
			} else if(this.img_time < seek_start_time) {
				changePrevTimeRange();
			}
		}
		this.timezone = timezone;
		this.isDstnow = isDstnow;
	}

	/**
	 * Same frame handling as the three-argument overload. It records the frame time afterwards but
	 * never moves the seek window.
	 */
	@Override
	public void displayImage(Bitmap bmp, boolean save, int channel, long img_time) {
		if(bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try{
			Message handlerMsg = handler.obtainMessage();
			
			if(save && channel == parm.channelNum)
			{
				if(bmp == null)
				{
					handlerMsg.arg1 = MSG_NO_VIDEO;
				}
				else if(bmp.getWidth() > (bmp.getHeight() * 2))
				{
					if( image == null )
					{
						image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight() * 2, false);
					}
					else
					{
						synchronized(image)
						{
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight() * 2, false);
						}
					}
					handlerMsg.arg1 = MSG_DRAW;
				}
				else
				{
					if(image != null)
					{
						synchronized(image)
						{
							image.recycle();
							image = null;
							image = bmp.copy(Bitmap.Config.RGB_565, true);
						}
					}
					else
					{
						image = Bitmap.createBitmap(bmp);
					}
					handlerMsg.arg1 = MSG_DRAW;
				}
			}

			if(bmp != null && image.equals(bmp) )
			{
				image = bmp.copy(Bitmap.Config.RGB_565, true);
			}
			
			handler.sendMessage(handlerMsg);	
		} catch(Exception e){
			WebEye.NSLog.e(TAG, "Exception : ", e);
		}
		this.img_time = img_time;
	}
    	
	/**
	 * startX and startY stay at -1 until a first ACTION_DOWN. The tap tests check them, so a lift
	 * without a recorded press is never treated as a tap.
	 */
	private float startX = -1;
	private float startY = -1;
	private long startMSec;
	private boolean bMaximum = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)	
	{
		if(this.menuRange != null && this.menuRange.IsShow())
		{
			this.menuRange.close();
		}
		
        // The zoom branch is used only after a real frame has been drawn and rectangles exist.
        // Before that, touches go through the simple tap test and the GestureDetector.
        if(this.single_load && this.dZoom_useable)  {

        	switch(event.getAction())
        	{
        	case MotionEvent.ACTION_UP:
        		// tap on the time text opens the calendar
        		if (event.getEventTime() - event.getDownTime() < TOUCH_TIME_LIMIT && startX != -1 && startY != -1 && Math.abs(event.getX() - startX) < TOUCH_RANGE_LIMIT && Math.abs(event.getY() - startY) < TOUCH_RANGE_LIMIT) {
        			// A tap is shorter than TOUCH_TIME_LIMIT and moves less than TOUCH_RANGE_LIMIT
        			// on both axes. In the band from 50 to 150 px below the title bar, in the left
        			// half of the screen, it opens the calendar at img_time; anywhere else it
        			// toggles the maximized layout.
        			if(event.getX() > 50 && event.getX() < (((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2) && event.getY() > (50 + this.singleTitleBar.getHeight()) && event.getY() < (150 + this.singleTitleBar.getHeight()))
        			{
        				if(this.img_time >= 0)
        				{
				    			playback_time.setTimeInMillis(this.img_time);
	        				if(this.MonCtrl.monLog.size() == 0)
	        				{
	            					Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();						
	        				}
	        				else
	        				{
		        				int display_width = -1;
		        				int display_height = -1;
		        				
		        				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

		        				    DisplayMetrics outMetrics = new DisplayMetrics ();
		        				    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		        				    int o_height = outMetrics.heightPixels;
		        				    int o_width = outMetrics.widthPixels;

		        				    getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
		        				    int r_height = outMetrics.heightPixels;
		        				    int r_width = outMetrics.widthPixels;
		        					
		        					if(r_height != o_height || r_width != o_width){
		        						int height_diff = r_height - o_height;
		        						int width_diff = r_width - o_width;
		        						
		        						if(width_diff == 0){
		        							display_height = o_height - height_diff;
		        							display_width = o_width - (height_diff/2);
		        						}else{
		        							display_height = o_height - width_diff;
		        							display_width = o_width - (width_diff/2);
		        						}
		        					}					
		        				}
		        				
	            					nCheck = 0;
	            					gsCalendarDlg calendar_dialog = new gsCalendarDlg(this,this.MonCtrl.monLog, display_width, display_height);
	            					calendar_dialog.setOnDismissListener(this.mypoint);
	            					
	            					calendar_dialog.show();

	        				}        				
        				}
        			} else {
        				MaximumWindow(false);
        			}
        		}

        		
        		if(this.src1!= null) {
        			// A pan that ends with the crop window at the image's left or right edge is
        			// treated as a possible channel swipe. Otherwise the frame is redrawn with the
        			// final crop.
        			if(this.dZoom_mode == DZOOM_MOVE && (this.img_x <= 0 || this.img_x+this.img_width >= this.src1.width())) {
        				this.dZoom_onFling(event);
        			} else {
	            		this.dZoom_fling = FLING_NONE;
	            		if( image != null)
	            		{
	            			synchronized(image) {
	                            setBitmap(image, holder1, lockedCanvas, parm);
	            			}
	            		}
        			}
        		}
        		this.dZoom_mode = DZOOM_NONE;
        		break;
        		
        	case MotionEvent.ACTION_DOWN:
        		this.dZoom_mode = DZOOM_MOVE;
        		this.startX = (float)(this.x_pos = event.getX());
        		this.startY = (float)(this.y_pos = event.getY());
        		this.startMSec =System.currentTimeMillis();
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		if( this.image != null && this.src1!= null) {
	            		
				synchronized(image)
				{
					// Frame and source rectangle sizes differ, so crop coordinates would not
					// match; the move is consumed without drawing.
					if(image.getWidth() != src1.width() || image.getHeight() != src1.height()) {
	                			return true;
	            		}
					else
					{
						switch(this.dZoom_mode)
						{
						case DZOOM_MOVE:
		        			double end_x = event.getX();
		        			double end_y = event.getY();
		        			
		        			// The crop moves opposite to the finger, scaled from screen pixels to
		        			// source pixels. With a crop 352 wide shown 1080 wide, dragging 108 px
		        			// right moves img_x left by 35.2.
		        			this.img_x = this.img_x - (((end_x - this.x_pos) * this.img_width) / this.dst1.width());
		        			this.img_y = this.img_y - (((end_y - this.y_pos) * this.img_height) / this.dst1.height());
		        			this.x_pos = end_x;
		        			this.y_pos = end_y;
		        			
		        			// Panning redraws only when the crop is under 95% of the frame, which
		        			// in practice means zoomed in.
		        			if( this.img_width < (this.src1.width() * 0.95) || this.img_height < (this.src1.height() * 0.95) )
		        			{
		        				synchronized(this.image)
		        				{
		                			setBitmap(this.image, holder1, lockedCanvas, parm);
		        				}
		        			}
							break;
						case DZOOM_IN_OUT:
		        			if(event.getPointerCount() < 2) break;
		        			double dx = event.getX(0) - event.getX(1);
		        			double dy = event.getY(0) - event.getY(1);
		        			double temp_distance = Math.sqrt((dx*dx) + (dy*dy));
		        			
		        			// Pinches closer than 50 px are ignored. The crop shrinks by the ratio
		        			// of new to old finger distance: 200 to 250 px turns a 400-wide crop
		        			// into 320. A crop that would exceed the frame resets to the full
		        			// frame and ends zoom. Otherwise the origin shifts toward the pinch
		        			// midpoint, and setBitmap clamps it into range.
		        			if(temp_distance > 50) {
		        				double temp_img_width = this.img_width / (temp_distance / this.distance);
								double temp_img_height = this.img_height / (temp_distance / this.distance);
								
		        				if(temp_img_width > this.src1.width() || temp_img_height > this.src1.height())
		        				{
		        					this.img_width = this.src1.width();
									this.img_height = this.src1.height();
									this.is_zoomed = false;
		        				}
		        				else
		        				{
									this.img_x -= ((temp_img_width - img_width) * x_pos) / display_width;
									this.img_y -= ((temp_img_height - img_height) * y_pos) / display_height;
									this.img_width = temp_img_width;
									this.img_height = temp_img_height;
									this.is_zoomed = true;
		        				}
		        				
		        				synchronized(this.image)
		        				{
		        					setBitmap(this.image, holder1, lockedCanvas, parm);
		        				}
		        			}
		        			
		        			this.distance = temp_distance;
		        			
							break;
						}
					}
				}
        		}
        		break;        		
        		
        	// Starts a pinch. It records the finger spacing and the midpoint that the zoom steps
        	// above use as their anchor.
        	case MotionEvent.ACTION_POINTER_2_DOWN:
        		this.dZoom_mode = DZOOM_IN_OUT;
        		double temp_dx = event.getX(0) - event.getX(1);
        		double temp_dy = event.getY(0) - event.getY(1);
        		this.distance = Math.sqrt((temp_dx*temp_dx) + (temp_dy*temp_dy));
        		
				this.x_pos = (event.getX(0) + event.getX(1)) / 2;
				this.y_pos = (event.getY(0) + event.getY(1)) / 2;
        	
        		break;
        		
        		
        	case MotionEvent.ACTION_POINTER_2_UP:
        		this.dZoom_mode = DZOOM_NONE;
        		if(this.image != null)
        		{
        			synchronized(image)
        			{
            			setBitmap(this.image, holder1, lockedCanvas, parm);
        			}
        		}
        		break;
        	default:
        		break;
        	}
        	
        }
        else
        {
    		if(event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			this.startX = event.getX();
    			this.startY = event.getY();
    			this.startMSec =System.currentTimeMillis();
    		}
    		else if(event.getAction() == MotionEvent.ACTION_UP)
    		{	
    			// Same tap test as the zoom branch, but the calendar band spans the full screen
    			// width here. In the four-way division a tap picks a quadrant channel, checking
    			// ChannelEnable first when win_dvr is 2. A tap consumes the event; anything else
    			// goes to the GestureDetector.
    			if (event.getEventTime() - event.getDownTime() < TOUCH_TIME_LIMIT && startX != -1 && startY != -1 && Math.abs(event.getX() - startX) < TOUCH_RANGE_LIMIT && Math.abs(event.getY() - startY) < TOUCH_RANGE_LIMIT)
    			{
    				if(division == 1) {
                		if(event.getX() > 50 && event.getX() < ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() && event.getY() > (50 + singleTitleBar.getHeight()) && event.getY() < (150 + singleTitleBar.getHeight()))
                		{
                			if(this.img_time >= 0)
                			{
	            				playback_time.setTimeInMillis(this.img_time);
	            				
	            				if(this.MonCtrl.monLog.size() == 0)
	            				{
	                				Toast.makeText(getApplicationContext(), R.string.empty_pb_log, Toast.LENGTH_LONG).show();						
	            				}
	            				else
	            				{
	                				int display_width = -1;
	                				int display_height = -1;
	                				
	                				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

	                				    DisplayMetrics outMetrics = new DisplayMetrics ();
	                				    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	                				    int o_height = outMetrics.heightPixels;
	                				    int o_width = outMetrics.widthPixels;

	                				    getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
	                				    int r_height = outMetrics.heightPixels;
	                				    int r_width = outMetrics.widthPixels;
	                					
	                					if(r_height != o_height || r_width != o_width){
	                						int height_diff = r_height - o_height;
	                						int width_diff = r_width - o_width;
	                						
	                						if(width_diff == 0){
	                							display_height = o_height - height_diff;
	                							display_width = o_width - (height_diff/2);
	                						}else{
	                							display_height = o_height - width_diff;
	                							display_width = o_width - (width_diff/2);
	                						}
	                					}					
	                				}
	                				
		                				nCheck = 0;
		                				gsCalendarDlg calendar_dialog = new gsCalendarDlg(this,this.MonCtrl.monLog ,display_width, display_height);
		                				calendar_dialog.setOnDismissListener(this.mypoint);
		                				
		                				calendar_dialog.show();               				
	            				}
                			}
                		} else {
                			MaximumWindow(false);
                		}
        			}
    				if(division == 4)
    				{
    					int div_x = display.getWidth() / 2;
        				int div_y = display.getHeight() / 2;
    					int ch = parm.channelNum;
    					
    					if( div_x < event.getX() )
    						ch += 1;
    					
    					if( div_y < event.getY() )
    						ch += 2;

    					if( parm.win_dvr == 2 )
    					{
							if( ChannelEnable( ch ) == false )
							{
								return true; 
							}
    					}

    					ShowProgress(1);
    				}   				
    				
    				return true;
    			}
    		}
    		
        	return geustureScanner.onTouchEvent(event);
        }		
        return true;
	}

	/**
	 * Resets the crop to the whole source rectangle and records the display size used as the pinch
	 * anchor scale. It reads src1 after setRect, so callers check src1 first.
	 */
	public void dZoomInit()
	{
		this.img_x = 0;
		this.img_y = 0;
		setRect(parm);
		this.img_width = src1.width();
		this.img_height = src1.height();
		
		this.display_width = display.getWidth();
		this.display_height = display.getHeight();
		
		this.dZoom_useable = true;
		this.is_zoomed = false;
		this.zoomed_image = null;
		Log.e(TAG,"dZoomInit ");
	}
	
	public boolean dZoom_onFling(MotionEvent e2)
	{
		Log.e(TAG,"dZoom_onFling "+e2.toString());
		
		if(!this.dZoom_useable) return false;
		if(this.layout_mode == SINGLE_LAYOUT_SELECT_STREAM) return false;
		
		// Only an unzoomed picture can swipe, because panning would otherwise conflict. Velocity
		// is measured from the press: 300 px in 500 ms gives 600 px/s. A paused request is sent
		// before the channel changes. The method returns true even when no swipe matched.
		if(!this.is_zoomed)
		{
			float vX = (e2.getX() - this.startX) * 1000f / (System.currentTimeMillis() - this.startMSec);
			WebEye.NSLog.d(TAG,"zDoom_onFling "+vX);
			
			try  {
				if (Math.abs(this.startY - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				
				// right to left swipe
				if(this.startX - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY) {
					if(isAudioOn){
						this.stopAudio();
						this.setAudioIcon(0);
						Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
					}
					MonCtrl.sendVideoRequestBody(0, false);
					this.MoveChannel(true);
					this.dZoom_fling = FLING_NONE;
				} else {  // left to right swipe
					if(e2.getX() - this.startX > SWIPE_MIN_DISTANCE && Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY)
					{
						if(isAudioOn){
							this.stopAudio();
							setAudioIcon(0);
							Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
						}
						MonCtrl.sendVideoRequestBody(0, false);
						this.MoveChannel(false);
						this.dZoom_fling = FLING_NONE;
					}
				}
			} catch (Exception e) {
				WebEye.NSLog.e(TAG, "dZoom onFling Exception",e);
			}

		}
		
		return true;
	}
	
	/**
	 * Wraps within ori_cnt_channel. With 8 channels, next from 8 gives 9-8 = 1, and previous from
	 * 1 gives 0+8 = 8. The new channel always starts paused: the canvas is blanked with an empty
	 * setText and the controller restarts in mode 0.
	 */
	public void MoveChannel(boolean changeNextChannel)
	{
		if(Utility.this_pkname.equals("WG_KPS")) {
			if(use_hw_decoder ==1){
				TextView tv = (TextView)findViewById(R.id.singleChannelText);
				tv.setText("");
				clearSurface(textureView1.getSurfaceTexture());
			}else{
				clearImageView();
			}
			singleDrawNovideo(1);
		}

		if(changeNextChannel)
		{
			parm.channelNum++;
			if(parm.channelNum > ori_cnt_channel)
			{
				parm.channelNum -= ori_cnt_channel;
			}
		}
		else
		{
			parm.channelNum--;
			if(parm.channelNum <= 0)
			{
				parm.channelNum += ori_cnt_channel;
			}
		}
		
		play_mode = SINGLE_LAYOUT_NORMAL_PAUSE;
		setLayout(SINGLE_LAYOUT_NORMAL);
		
		TextView tv = (TextView)findViewById(R.id.text_montitle);
		tv.setText(getString(R.string.Channel_)+parm.channelNum);
		this.MonCtrl.preserveQueue(false);
		setText("", holder1, lockedCanvas, parm);
		MonCtrl.startService(parm,0);
	}
	
	/**
	 * GestureDetector path, with the same thresholds as dZoom_onFling but the detector's own
	 * velocity. Only audio is stopped before the move here, and any exception is swallowed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		
        WebEye.NSLog.d(TAG,"onFling ");
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(isAudioOn){
					this.stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
                this.MoveChannel(true);
            }  else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
				if(isAudioOn){
					this.stopAudio();
					setAudioIcon(0);
					Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
				}
                this.MoveChannel(false);
            }
        } catch (Exception e) {
            // nothing
        }
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * onDisconnect is sent only to a connected controller, but the reference is cleared either
	 * way. bReconnect decides whether later messages start a new one.
	 */
	private void DisconnectAll() {

		if(MonCtrl != null) {
			if(MonCtrl.isConnected == true)
				MonCtrl.onDisconnect();	
			
			MonCtrl = null;
		}
	}
	
	/**
	 * Removes the snapshot files kept for the share intent in onOptionsItemSelected; the list is
	 * cleared afterwards.
	 */
	private void DeleteEmailFile(){
		
		if(email_file.size() != 0) {
			for(int i =0; i < email_file.size(); i++){
				File tempFile = new File(email_file.get(i));
				tempFile.delete();
			}
			email_file.clear();
		}
		
	}
	
	
    @Override
    public synchronized void loginFail(JWebEyeParm parm, int errno) {
        
    	Log.e(TAG,"Login Fail "+parm.monNum+"("+errno+")");
    	
    	// Category 5 posts a Progresshandler message (what 0), which dismisses the dialog unless a
    	// slot is pending, then posts error 3, which shows a toast and finishes. Any other
    	// category passes errno as msg.what, so connectionfailhandler chooses between a toast and
    	// finish or an error text left on screen.
    	if(parm.category == 5)
    	{
        	Message handlerMsg = null;
        	
        	handlerMsg = Progresshandler.obtainMessage();
        	Progresshandler.sendMessage(handlerMsg);    		
    		
    		handlerMsg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, (Object) null);
    		connectionfailhandler.sendMessage(handlerMsg);    
    	
    	}
    	else
    	{
    		GetMonCtrl(parm.monNum);
   
    		Message msg = connectionfailhandler.obtainMessage(errno, parm.monNum, -1, (Object) null);
    		connectionfailhandler.sendMessage(msg);
    	}
    }    	   

	/**
	 * Draws only during a gesture. A quarter-size copy of the whole frame goes in the top-left of
	 * dst1, inset by 1% of the display width. A red frame marks the crop: with dst1 1080 wide the
	 * map is 270 wide with a 10 px inset, so a crop starting at x 176 of a 704-wide source starts
	 * 67 px into the map.
	 */
	public void drawZoomMap(Canvas canvas)
	{
		if(this.dZoom_mode != DZOOM_NONE) {
			Rect dmap;
			Paint cpaint;
			int width = (int)(display_width/100);
			
            cpaint = new Paint();
            
            cpaint.setAntiAlias(true);
            
            if(canvas == null) return;
	        
	        cpaint.setStyle(Paint.Style.STROKE);
	        cpaint.setAlpha(153);
	        
	        // quarter-size overview of the whole image
	        dmap = new Rect(this.dst1.left + width, this.dst1.top + width, ((this.dst1.width()/4)+this.dst1.left + width), (this.dst1.height()/4)+this.dst1.top + width);
	     
	        canvas.drawBitmap(this.image, this.src1, dmap, cpaint);
	        
	        cpaint.setARGB(255, 255, 0, 0);
	    
	        // red frame marking the zoomed area
	        int left = (int)(dmap.left + this.img_x * dmap.width() / this.src1.width());
	        int top = (int)(dmap.top + this.img_y * dmap.height() / this.src1.height());
	        double frame_width = this.img_width * this.dst1.width() / this.src1.width();
	        double scale = 4;
	        int frame_height = (int)(this.img_height * this.dst1.height() / this.src1.height() / scale);
	        
	        canvas.drawRect(new Rect(left, top, (int)(frame_width / scale) + left, frame_height + top), cpaint);
		}
	}
	
	/**
	 * Shows the scaled loading picture as if it were a frame. It clears single_load, so zoom touch
	 * handling stays off until a real frame is drawn.
	 */
	private void drawL2oading(SurfaceHolder holder, Canvas canvas, JWebEyeParm parm) {
		WebEye.NSLog.d(TAG,"drawL2oading()");
		if(this.scaled_l2oading != null && !this.scaled_l2oading.isRecycled()) {
			synchronized(this.scaled_l2oading) {
				this.setBitmap(this.scaled_l2oading, holder, canvas, parm);
				this.single_load = false;
			}
		}
	}	
	

	/**
	 * Builds the text drawn before the time on the software canvas: the channel name plus " / ",
	 * or "Channel_" plus the number. With bOsd off the prefix is empty. The division argument only
	 * rejects negative values.
	 */
	private void getChannelName(int division, int channel){
		int index = channel - 1;

		if(index < 0) return;
    	if(division < 0) return;
    	
		try{
			if(Utility.aryChname[index] != null && Utility.aryChname.length > index)	{
				if(this.bOsd ==true){
					mDivisionText = Utility.aryChname[index].toString() + " / ";
					if(Utility.aryChname[index].toString().equals("")){
						mDivisionText = mypoint.getString(R.string.Channel_) + channel + " / ";
					}	
				}else{
					mDivisionText = "";
				}
			} else {
				mDivisionText = mypoint.getString(R.string.Channel_) + channel;
			}
		} catch(NullPointerException e) 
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

	/**
	 * Last seek bar position pushed from setBitmap. The bar moves only when the second changes;
	 * the very first frame just records the value. The update is skipped while the drag label is
	 * visible, so it does not fight the user's thumb.
	 */
	private int prevTimeValue = 0;
	/**
	 * Software draw of one frame. If the view size changed, the rectangles are recomputed first. A
	 * frame whose width and height both differ from src1 recomputes them and is skipped. A
	 * portrait-shaped frame triggers one recompute per bRefresh. Then it draws either the zoomed
	 * crop with the minimap or the whole frame, adds the time text, and posts the canvas.
	 */
	public void setBitmap(Bitmap bmp, SurfaceHolder holder, Canvas canvas, JWebEyeParm parm) {
		
		// check whether bitmap image is recycled.
		if(bmp == null || bmp.isRecycled()) return;
		
		if(Utility.this_pkname.equals("WG_KPS")){
			if(imgview_single != null && imgview_single.getVisibility() == View.VISIBLE){
				imgview_single.setVisibility(View.GONE);
			}
		}
		Rect src1 = this.src1;
		Rect dst1 = this.dst1;
		if(src1 == null || dst1 == null) 
		{
			this.setRect(parm);
			return;		
		}
		
		if(imageView1.getWidth() != dst1.width() && imageView1.getHeight() != dst1.height()) 
		{
			setRect(parm);
		}
		else if(bmp.getWidth() != src1.width() && bmp.getHeight() != src1.height())	
		{
			RefreshRect(bmp.getWidth(),bmp.getHeight());
			return;
		}

		if( bRefresh == false && bmp.getWidth() < bmp.getHeight() )
		{
			bRefresh = true;
			RefreshRect(bmp.getWidth(),bmp.getHeight());
			return;
		}

		canvas = holder.lockCanvas();
		if(canvas == null)
		{
			return;
		}

		getChannelName(0, parm.channelNum);

		TextPaint paint =
		new TextPaint(
		Paint.ANTI_ALIAS_FLAG |
		Paint.DEV_KERN_TEXT_FLAG);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int densityDPI = displaymetrics.densityDpi;
		// Text size follows the density bucket, 10 for low up to 35 for xx-high. Any other
		// density, including in-between values, gets 40.
		switch(densityDPI)
		{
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
		case DisplayMetrics.DENSITY_XXHIGH:
			paint.setTextSize(35);
			break;
		default:
			paint.setTextSize(40);
		}
		
		paint.setARGB(255, 255, 255, 255);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);		
		
		if( this.dZoom_useable )
		{
			if( this.is_zoomed && !progressing)
			{
				Rect dmap;
				
				// Zoom is capped at 4x: the crop is never smaller than a quarter of the source, so
				// 704x480 stops at 176x120. The origin is then clamped inside the bitmap; a
				// negative result abandons the zoomed draw.
				if(this.img_width < src1.width()/4 || this.img_height < src1.height()/4)
				{
					this.img_width = src1.width()/4;
					this.img_height = src1.height()/4;
				}
				
				if(this.img_x < 0)
				{
					this.img_x = 0;
				}
				
				if(this.img_y < 0)
				{
					this.img_y = 0;
				}
				
				if(this.img_x + this.img_width > bmp.getWidth())
				{
					this.img_x = bmp.getWidth() - this.img_width;
				}
				
				if(this.img_y + this.img_height > bmp.getHeight())
				{
					this.img_y = bmp.getHeight() - this.img_height;
				}
				
				if(this.img_x < 0 || this.img_y < 0)
				{
					WebEye.NSLog.e(TAG, "Image Zoom In/Out Failed~!!!");
					holder.unlockCanvasAndPost(canvas);
	        		return;
				}
				
				if( this.zoomed_image != null )
				{
					this.zoomed_image.recycle();
					this.zoomed_image = null;
				}
				
				try
				{
					this.zoomed_image = Bitmap.createBitmap(bmp, (int)(this.img_x), (int)(this.img_y), (int)(this.img_width), (int)(this.img_height));
				}
				catch(Exception e)
				{
					WebEye.NSLog.e(TAG, "Exception : ", e);
					this.zoomed_image = null;
				}
				
				if(this.zoomed_image != null)
				{
					dmap = new Rect(0, 0, this.zoomed_image.getWidth(), this.zoomed_image.getHeight());
					canvas.drawColor(Color.BLACK);

					canvas.drawBitmap(this.zoomed_image, dmap, dst1, null);
					
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					Date d = new Date(img_time);    
					String time =  format.format(d);
					this.MonCtrl.playTime = (int) (img_time/1000);
					this.MonCtrl.mplayTime = (int) (img_time%1000);

					if(img_time >0){
						if(this.play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
							time += String.format("  %sx",str_speed);		
						}				
						// The same text is drawn twice, 2 px apart, with the same paint.
						canvas.drawText(mDivisionText+time, 50, 50 + this.singleTitleBar.getHeight() , paint);		
						canvas.drawText(mDivisionText+time, 48, 48 + this.singleTitleBar.getHeight() , paint);
					}
					
					this.drawZoomMap(canvas);
					
					holder.unlockCanvasAndPost(canvas);	
					if( this.zoomed_image != null )
					{
						this.zoomed_image.recycle();
						this.zoomed_image = null;
					}
					return;
				}
				else
				{
					WebEye.NSLog.e(TAG, "Error : Zoomed Image is null");	
				}
			}	
		}
		
		
		if(bmp.isRecycled())
		{
			holder.unlockCanvasAndPost(canvas);
			Log.e(TAG,"bitmap image is recycled!!!");
			return;			
		}
		
		int img_width = bmp.getWidth();
		int img_height =bmp.getHeight();

		canvas.drawColor(Color.BLACK);

		try
		{
				// A frame differing from src1 in only one dimension reaches this point. Stretching
				// src1 to the frame's size makes the whole frame map onto dst1.
				if(src1.width() != img_width || src1.height() != img_height) 
				{
					src1.right = img_width;
					src1.bottom = img_height;			
				}
				canvas.drawBitmap(bmp, src1, dst1, null);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date d = new Date(img_time);    
			String time =  format.format(d);
			this.MonCtrl.playTime = (int) (img_time/1000);
			this.MonCtrl.mplayTime = (int) (img_time%1000);
			
			if(img_time >0){
				if( this.play_mode == SINGLE_LAYOUT_NORMAL_PLAY) {
					
					time += String.format("  %sx",str_speed);
				}
				
				// The time moves down by the stream panel's height while that panel is shown, so
				// it is not hidden behind it.
				if(this.stream_btn_layout.getVisibility() == View.VISIBLE){
					canvas.drawText(mDivisionText+time, 50, 50 +this.stream_btn_layout.getHeight() + singleTitleBar.getHeight() , paint);
				}
				else{
					canvas.drawText(mDivisionText+time, 50, 50 + singleTitleBar.getHeight() , paint);
				}
			}
			
		}
		catch(Exception e)
		{
			Log.e(TAG,"creating bitmap image failed",e);
		}

		holder.unlockCanvasAndPost(canvas);
		
		int curTimeValue = setSeekbarTimeValue();
		if(prevTimeValue != 0 && prevTimeValue != curTimeValue){
			mySeekbar.post(new Runnable() {
				@Override
				public void run() {
					if(!currentTimeTextView.isShown()) {
						mySeekbar.setProgress(curTimeValue);
					}
				}
			});  
			prevTimeValue = curTimeValue;
		} else {
			prevTimeValue = curTimeValue;
		}
		
	}
	
	/**
	 * Blanks the canvas and writes msg in gray below the title bar. An empty msg just clears the
	 * picture. It also clears single_load, which turns zoom touch handling off.
	 */
	public void setText(String msg, SurfaceHolder holder, Canvas canvas, JWebEyeParm parm) {
		Log.d(TAG, "set Text : " + msg);
		
		this.single_load = false;
		if(this.src1 == null || this.dst1 == null) 
		{
			setRect(parm);
			return;
		}
		
		if(imageView1.getWidth() != this.dst1.width()
		&& imageView1.getHeight() != this.dst1.height()) {
			setRect(parm);
		}
		
		canvas = holder.lockCanvas();
		if(canvas == null)
		{
			return;
		}
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(25);
		canvas.drawText(msg, 50, 50 + this.singleTitleBar.getHeight() , paint);
		holder.unlockCanvasAndPost(canvas);		
	}

	/**
	 * Fits the source into imageView1, keeping its aspect ratio, and centers it. It returns before
	 * doing anything while the view has no width. For resolution 3 or 7 named HALF or unnamed, the
	 * height is doubled: 704x240 becomes 704x480, which in a 1080x1600 view gives a 1080x736
	 * target 432 px from the top. The loading picture is rescaled to the source size.
	 */
	public void setRect(JWebEyeParm parm) {
		Log.e(TAG, "set Rect " + parm.monNum);
		
		int width = parm.getSrc_width();
		int height = parm.getSrc_height();
				
		if(imageView1.getWidth() == 0) {
			return;
		}

		int res = parm.getResolution();		
		
		if((res == 3 || res == 7) && (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF"))) {
			height = height *2;
		}
		
		int dst_width = imageView1.getWidth();
		int dst_height = (int) (((double) dst_width / (double) width) * height);
		
		if(dst_height > imageView1.getHeight()) {
			dst_height = imageView1.getHeight();
			dst_width = (int) (((double) dst_height / (double) height) * width);
		}
		
		int x_pos = 0;
		int y_pos = 0;
		
		if(dst_width == imageView1.getWidth()) {
			y_pos = (imageView1.getHeight() - dst_height) / 2;
		} else if(dst_height == imageView1.getHeight()) {
			x_pos = (imageView1.getWidth() - dst_width) / 2;
		}
		
		Rect tmp_src = new Rect(0, 0, width, height);
		Rect tmp_dst = new Rect(x_pos, y_pos, x_pos + dst_width, y_pos + dst_height);
		
		this.src1 = tmp_src;
		this.dst1 = tmp_dst;
		
		try
		{
			if(this.scaled_l2oading != null && !this.scaled_l2oading.isRecycled()) {
				synchronized(this.scaled_l2oading) {
					if(this.scaled_l2oading != null && !this.scaled_l2oading.isRecycled()) {
						if(this.scaled_l2oading.getWidth() != width
						|| this.scaled_l2oading.getHeight() != height) {
							Bitmap new_bmp = Bitmap.createScaledBitmap(l2oading, width, height, false);
							this.scaled_l2oading.recycle();
							this.scaled_l2oading = null;
							this.scaled_l2oading = new_bmp;
						}
					}
				}
			} else {
				this.scaled_l2oading = Bitmap.createScaledBitmap(l2oading, width, height, false);
			}
		}
		catch(Exception e)
		{
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
		
	}	
	
	/**
	 * Like setRect but sized from an actual frame, with the snapshot aspect rule: more than twice
	 * as wide as tall doubles the height, and narrower than tall doubles the width, so 352x576 is
	 * treated as 704x576.
	 */
	public void RefreshRect(int width, int height) {
		if(imageView1.getWidth() == 0) {
			return;
		}

		if( width > (height * 2) )
			height = height * 2;

		if( width < height )
			width = width * 2;

		int dst_width = imageView1.getWidth();
		int dst_height = (int) (((double) dst_width / (double) width) * height);
		
		if(dst_height > imageView1.getHeight()) {
			dst_height = imageView1.getHeight();
			dst_width = (int) (((double) dst_height / (double) height) * width);
		}
		
		int x_pos = 0;
		int y_pos = 0;
		
		if(dst_width == imageView1.getWidth()) {
			y_pos = (imageView1.getHeight() - dst_height) / 2;
		} else if(dst_height == imageView1.getHeight()) {
			x_pos = (imageView1.getWidth() - dst_width) / 2;
		}
		
		Rect tmp_src = new Rect(0, 0, width, height); // inside
		Rect tmp_dst = new Rect(x_pos, y_pos, x_pos + dst_width, y_pos + dst_height);	//outside		
		
		this.src1 = tmp_src;
		this.dst1 = tmp_dst;
		

		try
		{
			if(this.scaled_l2oading != null && !this.scaled_l2oading.isRecycled()) {
				synchronized(this.scaled_l2oading) {
					if(this.scaled_l2oading != null && !this.scaled_l2oading.isRecycled()) {
						if(this.scaled_l2oading.getWidth() != width || this.scaled_l2oading.getHeight() != height) {
							Bitmap new_bmp = Bitmap.createScaledBitmap(l2oading, width, height, false);
							this.scaled_l2oading.recycle();
							this.scaled_l2oading = null;
							this.scaled_l2oading = new_bmp;
						}
					}
				}
			} else {
				this.scaled_l2oading = Bitmap.createScaledBitmap(l2oading, width, height, false);
			}
		}
		catch(Exception e)
		{
			WebEye.NSLog.e(TAG, "loading image create failed", e);
		}
		
	}		
	
	private GestureDetector geustureScanner = null;	
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private Canvas lockedCanvas;
	
	
	
	
	/**
	 * Bit channel-1 of channel_enable. With 5 (binary 101), channels 1 and 3 are enabled and
	 * channel 2 is not.
	 */
	private boolean ChannelEnable(int channel_num) {
		return (((channel_enable >> (channel_num - 1)) & 0x01) == 1);
	}

	@Override
	public void onHDDStatus(int status, int time, int mplayTime) {
		// Puts the resume point 600 seconds before the reported time in paused mode; no request is
		// sent here.
		MonCtrl.playTime = time - 600;
		MonCtrl.mplayTime = mplayTime;
		MonCtrl.mPlayMode = 0;
	}


 ImageSize myImageSize;

   
    /**
     * Zoom state in source pixels: img_x, img_y, img_width and img_height are the crop. x_pos and
     * y_pos hold the last finger position or pinch midpoint in screen pixels, and distance the
     * last finger spacing.
     */
    private double x_pos;
    private double y_pos;
    private double distance;
    private double img_x;
    private double img_y;
    private double img_width;
    private double img_height;
    private double display_width;
    private double display_height;
    
    
	/**
	 * src1 is the frame area in source pixels and dst1 its fitted, centered place in imageView1.
	 * Both stay null until setRect runs with a laid-out view.
	 */
	Rect src1 = null;
	Rect dst1 = null;

	
	SurfaceHolder holder1;
    SurfaceView imageView1;   
    
    private final int TOUCH_TIME_LIMIT = 5000;
    private final int TOUCH_RANGE_LIMIT = 30;

	/**
	 * Working calendar for the date and time pickers; it holds midnight of the chosen day once a
	 * date is set. playback_time_temp carries the hour and minute used to prefill the time picker.
	 */
	public Calendar playback_time = Calendar.getInstance();
	public Calendar playback_time_temp = Calendar.getInstance();

	
	//seekbar related
	private TextView textStart;
	/**
	 * End labels of the seek bar, written by setSeekRangeText.
	 */
	private TextView textEnd;
	
	/**
	 * Creates the dialog on first use and shows it only if none is up, then restarts the
	 * one-second timer and queues a check. Slot 0 becomes pending only when the channel's bit in
	 * channel_enable is set. If nothing is pending, that first check dismisses the dialog
	 * immediately.
	 */
	public synchronized void ShowProgress(int division) {
		
		WebEye.NSLog.d(TAG,"test show "+division);
		if (mDialog == null) {
			mDialog = new Dialog(mypoint, R.style.NewDialog);
			mDialog.setContentView(R.layout.progress);
			mDialog.setCancelable(false);
		}

        if(!progressing)
        {
        	synchronized(mDialog)
        	{
				mDialog.show();
				WebEye.NSLog.d(TAG,">> progress show "+mDialog.isShowing());
	            progressing = true;
        	}
        }

		progress_show_time = System.currentTimeMillis();
        Progresshandler.sendEmptyMessage(-1);
		
		if(ChannelEnable(parm.channelNum) == true)
		{
			MonNums[0] = true; 
			setText("", holder1, lockedCanvas, parm);
			MonNums[3] = MonNums[2] = MonNums[1] = false;		
		}
	}	
	
	/**
	 * A channel number from 1 to 4 clears that slot. -1 runs the timed check, and any other value
	 * only re-tests whether the dialog can close.
	 */
	public void HideProgress(int ch) {
		Progresshandler.obtainMessage(ch).sendToTarget();
	}	


	/**
	 * Software-path start. It works like the Surface overload but sets no surface and sends no
	 * content-info request before Login.
	 */
	public void startService(JWebEyeParm parm) {
		
		if(Utility.this_pkname.equals("WG_KPS")) {
			singleDrawNovideo(1);
		}
		if(MonCtrl != null)
			stopService(parm,true);
		MonCtrl = new PlaybackNetCtrl(parm);
	
		MonCtrl.onepage_ch_count = 1;
		MonCtrl.isChannelPicker = false;
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = parm;
		MonCtrl.callActivity = this;
		
		if (MonCtrl.Login() != 0) {
			MonCtrl = null;
			if (parm.channelNum == 1)
			{
				Message msg = connectionfailhandler.obtainMessage(3, parm.monNum, -1, (Object) null);
				connectionfailhandler.sendMessage(msg);
			}
			finish();
			return;
		}	
	}
	
	/**
	 * A forced stop only drops the reference. It calls stopService on the old controller only when
	 * bForce is false.
	 */
	public void stopService(JWebEyeParm parm, boolean bForce) {
		if(MonCtrl != null && bForce)
			MonCtrl = null;
		if(MonCtrl != null) {
			MonCtrl.stopService();			
			MonCtrl = null;
		}
	}	
	
		
	/**
	 * Ignores monNum, since this screen has a single controller.
	 */
	public PlaybackNetCtrl GetMonCtrl(int monNum) {
		return this.MonCtrl;
	}
	
	public PlaybackNetCtrl SetMonCtrl(JWebEyeParm parm) {
		PlaybackNetCtrl Ctrl = new PlaybackNetCtrl(parm);
		MonCtrl = Ctrl;
		return Ctrl;
	}	
	
	/**
	 * msg.what is the error code. Known codes show one toast, guarded by finish_toast, and then
	 * finish. Code 5 also writes the covert-channel text first. Any other code draws
	 * "ConnectionFailure : <code>" on the canvas and leaves the activity open.
	 */
	final Handler connectionfailhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 5:
				setText(TEXT_COVERT_CHANNEL, holder1, lockedCanvas, parm);
				if(!finish_toast){
					Toast.makeText(getApplicationContext(), getString(R.string.unAuthorized), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 69635:
				if(!finish_toast){
					Toast.makeText(getApplicationContext(), getString(R.string.connection_full), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 1: // Failed to connect
				if(!finish_toast){
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 2: // Failed to login
				if(!finish_toast){
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			case 3: // Failed to connect
				if(!finish_toast){
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
				break;
			default:
				Log.e(TAG, "Received Error : "+msg.arg1);
				setText("ConnectionFailure : " + msg.what, holder1, lockedCanvas, parm);
				return;
			}
			finish();
			
		}
	};	
	
	
	/**
	 * Main-thread message handling keyed on msg.arg1. Cases the outer switch does not list fall to
	 * the inner switch, which holds draw, orientation, text and restart work.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch (msg.arg1) {
			case MSG_EOF_BEGIN:
				setLayout(SINGLE_LAYOUT_NORMAL);	// paused at the notice: views are set here, on the main thread
				setText(str_message, holder1, lockedCanvas, parm);
				break;
			case MSG_EOF_END:
				setLayout(SINGLE_LAYOUT_NORMAL);
				setText(str_message, holder1, lockedCanvas, parm);
				break;			
			case MSG_SEEK:
				setText(str_message, holder1, lockedCanvas, parm);
				break;
			case MSG_REDRAW:
				// The held frame is copied before setRect and RefreshRect because displayImage
				// recycles image when it stores the copy.
				if(image != null) {
					synchronized(image) {
						Bitmap temp = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
						setRect(parm);
						RefreshRect(temp.getWidth(), temp.getHeight());
						displayImage(temp, true, parm.channelNum);
					}
				}
				break;
			case MSG_NO_VIDEO: // no video
				if(Utility.this_pkname.equals("WG_KPS")){ 
					if(use_hw_decoder != 1) { 
						singleDrawNovideo(1);
					}
				}else{ 
					if(use_hw_decoder != 1) { // s/w decoder
						setText(TEXT_NO_VIDEO, holder1, lockedCanvas, parm);
					}
				}
				break;
			case MSG_DISCONNECT: // disconnect
				// Restarts paused only while bReconnect is set, showing the loading picture
				// meanwhile. A non-zero return drops the controller.
				if (bReconnect) {
					int ret = MonCtrl.startService(parm, 0);
					drawL2oading(holder1, lockedCanvas, parm);
					if(ret != 0) {
						MonCtrl = null;
					}
				}
				break;
			case MSG_IS_NET_ERROR:
				if (bReconnect && MonCtrl != null) {
					MonCtrl.onDisconnect();
					MonCtrl = null;
					// The hardware path needs its surface cleared and the controller rebuilt on
					// the current texture, so it goes through MSG_CLEAR_AND_START after 200 ms.
					// The software path starts a new controller at once.
					if( use_hw_decoder == 1 ) {
						Message msg_delay = handler.obtainMessage();
						msg_delay.arg1 = MSG_CLEAR_AND_START;
						msg_delay.arg2 = parm.channelNum;
						handler.sendMessageDelayed(msg_delay,200);						
					} 					
					else {
						startService(parm);
					}
				}
				break;
			case MSG_STREAMCHANGED:
				streamChanged(msg.arg2);
				break;
			default:
				switch(msg.arg1){
					case MSG_DRAW:
						// Frames arriving mid-gesture are not drawn, because the touch code
						// redraws the held image itself.
						if (dZoom_mode == DZOOM_NONE) {
							Bitmap frame = image;
							if ( frame != null ) {
								synchronized(frame) {
									setBitmap(frame, holder1, lockedCanvas, parm);
									single_load = true;
								}
							} else {
							drawL2oading(holder1, lockedCanvas, parm);
							}
						}
						break;
					case MSG_CHANGE_ORIENTATION:
					{
						int orientation = getResources().getConfiguration().orientation;
						changeTextureViewSize(videoLayout1, orientation);
						break;
					}
					case MSG_FILL_TEXT:
					{
						int channelNumber = msg.arg2;
						FillChannelText(channelNumber, nhwState);
						break;
					}
					case MSG_STREAMINFO:
						break;
					case MSG_CLEAR_AND_START:
					{
						TextView tv = (TextView)findViewById(R.id.singleChannelText);
						tv.setText("");
						clearSurface(textureView1.getSurfaceTexture());
						
						if(Utility.this_pkname.equals("WG_KPS")){ 
							singleDrawNovideo(1);
						}
						
						// A controller that is still logged in is restarted at 1x from playTime 0
						// and set to playing. Without one, a new controller is built on the
						// current SurfaceTexture.
						if(MonCtrl != null){
							if(MonCtrl.chkLogin){
								play_mode = SINGLE_LAYOUT_NORMAL_PLAY;
								if(isAudioOn){
									stopAudio();
									setAudioIcon(0);
								}
								MonCtrl.playTime =0;
								MonCtrl.mPlayMode = 1;
								MonCtrl.startService(parm,MonCtrl.mPlayMode);
							}
						}else{
							startService(parm, new Surface(textureView1.getSurfaceTexture()));
						}
						break;
					}
				}
				break;
			}
		}
	};


	/**
	 * Pending flags for up to four channel slots. The progress dialog stays up while any of them
	 * is true.
	 */
	private boolean[] MonNums =  {false, false, false, false};
	/**
	 * Dismisses the dialog once no slot is pending. For -1 messages, once a second has passed
	 * since the dialog was shown, every pending slot is blanked and cleared. Before that, the
	 * check is re-queued each second while the dialog is showing.
	 */
	final Handler Progresshandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
				if (mDialog != null) {
					
					if(msg.what > 0 && msg.what <= 4)
					{
						MonNums[msg.what-1] = false;
					}
					else if(msg.what == -1)
					{
						if( (progress_show_time + 1000) <= System.currentTimeMillis() )
						{
							for(int i = 0; i < MonNums.length; i++ )
							{
								if( MonNums[i] )
								{
									setText("", holder1, lockedCanvas, parm);
									MonNums[i] = false;
								}
							}
						}
						else
						{
							if( progressing )
								Progresshandler.sendEmptyMessageDelayed(-1, 1000);
						}
					}
					
					for(boolean ProgressU : MonNums) if(ProgressU) return;
					
			        if(progressing)
			        {
			        	synchronized(mDialog)
			        	{
			        		mDialog.dismiss();
			        		WebEye.NSLog.d(TAG,"Hide Progress "+mDialog.isShowing());
							mDialog = null;
				            progressing = false;
			        	}
			        }
				}
			}

	};	
	

/**
 * The callbacks are empty. Drawing happens on handler messages, and setRect waits until the view
 * has a width.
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

@Override
public void ptzDisconnect(int monNum) {
}

@Override
public void ptzSensorStatus(boolean[] usedSensor, short[] sensorStatus) {
}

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
	
	private boolean is_sub_view = false;
	
	/**
	 * One-shot permission for setBitmap to recompute rectangles for a portrait-shaped frame.
	 * streamChange clears it so a new stream gets the same chance.
	 */
	boolean bRefresh = false;

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Snap Shot");
		menu.add(0, 3, 0, "Time Search");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) 
		{
			// Item 1 saves a snapshot with sound and toast. Item 2 saves silently, shares the file
			// as an attachment, and keeps its path so onDestroy deletes it. Item 3 opens the date
			// picker at the current frame time.
			case 1:
				createExternalStoragePublicPicture(true);
				break;				
			case 2: // EMail
			{
				String filepath = createExternalStoragePublicPicture(false);
				if (filepath == null) break;
				String new_path = "file://" + filepath;
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(new_path));
				emailIntent.setType("message/rfc822");
				is_sub_view = true;
				startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
				email_file.add(filepath);
			}
				break;
			case 3: // select date
			{
				if(this.img_time >= 0){
					playback_time.setTimeInMillis(this.img_time);
					showDialog(DIALOG_DATE);
				}
			}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The device reported a resolution for the current stream. It is stored in that stream's info
	 * before streamChange restarts the controller in mode 0.
	 */
	public void streamChanged(int resolution) {
		try {
			if(currentStream ==0){
				parm.playbackstream1.resolution = (byte)resolution;
				streamChange(parm.playbackstream1,0);
			}else{
				parm.playbackstream2.resolution = (byte)resolution;
				streamChange(parm.playbackstream2,0);
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * dZoom_useable becomes true only in dZoomInit, after rectangles exist. is_zoomed is true
     * while the crop is smaller than the frame.
     */
    private int dZoom_mode = DZOOM_NONE;
	private int dZoom_fling = FLING_NONE;
    private boolean dZoom_useable = false;
    private boolean is_zoomed = false;
    private int cnt_channel = 0;

	/**
	 * A call without force toggles between maximized and normal. Force always returns to normal,
	 * which onPause relies on. On the hardware path the video area is resized 300 ms later, after
	 * the bars have changed.
	 */
	public void MaximumWindow(boolean bForce)
	{


		if( bForce == false && bMaximum == false)
		{
			bMaximum = true;
			setLayout(SINGLE_LAYOUT_MAXIMUM);
		}
		else
		{
			bMaximum = false;
			setLayout(SINGLE_LAYOUT_NORMAL);

			TextView tv = (TextView) findViewById(R.id.text_montitle);
			tv.setText(getString(R.string.Channel_) + parm.channelNum);
		}

		if(use_hw_decoder == 1) {
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_CHANGE_ORIENTATION;
			msg.arg2 = 0;
			handler.sendMessageDelayed(msg, 300);
		}
	}
	
	/**
	 * Gate for automatic restarts in handler: true from onResume, false from onPause.
	 */
	private boolean bReconnect = true;
	
	// Network Level	
	private int ori_cnt_channel = 0;
	
	/**
	 * channel_enable is a bitmask read by ChannelEnable. channel_picker records how the screen was
	 * entered (1, 2, 3, 100 or 200) and steers the back, live and division buttons.
	 */
	private int channel_enable = 0;
	private int channel_picker = 0;
	
	// Activity Level
	private int layout_mode = -1;
	/**
	 * onCreate sets this to 1. It is the step for texture swipes and selects the single-view tap
	 * handling.
	 */
	private int division = 4;
	/**
	 * Alias of this for anonymous classes that need the activity.
	 */
	private ActPlayback mypoint = this;

	/**
	 * Holds the TextureView's SurfaceTexture across view recreation. It reports availability only
	 * for the first texture it holds and forgets it on destroy or stop; recreateView reattaches a
	 * saved texture to a new view. Returning true from onSurfaceTextureDestroyed lets the
	 * TextureView release the texture.
	 */
	private static class VideoManager implements TextureView.SurfaceTextureListener {
		private SurfaceTexture mSavedSurfaceTexture;
		private TextureView mTextureView;
		private final String LTAG;
		private int mChannel;
		private SurfaceTextureCallback mCallback;

		public VideoManager(TextureView view, int channel, SurfaceTextureCallback callback) {
			LTAG = TAG + channel;
			Log.d(LTAG, "VideoViewManager: view=" + view);
			mChannel = channel;
			mCallback = callback;
			recreateView(view);
		}

		public void setChannel(int channel) {
			mChannel = channel;
		}

		public void recreateView(TextureView view) {
			Log.d(LTAG, "recreateView: " + view);
			mTextureView = view;
			mTextureView.setSurfaceTextureListener(this);
			if(mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				view.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop() {
			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + st);
			// A saved texture means playback is already bound to it, so a repeated availability
			// event does not start a second controller.
			if(mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = st;
				mCallback.onSurfaceAvailable(new Surface(st), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + st);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			Log.d(LTAG, "onSurfaceTextureDestroyed st=" + st);
			mSavedSurfaceTexture = null;
			return mSavedSurfaceTexture == null;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture st) {
		}

		public interface SurfaceTextureCallback {
			void onSurfaceAvailable(Surface surface, int channel);
		}
	}
}
