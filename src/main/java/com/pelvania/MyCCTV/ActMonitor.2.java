package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActMonitor extends Activity implements MonitorInterface, OnGestureListener, SurfaceHolder.Callback
{
	SurfaceView imageView1;
	TextView myTV;
	Display display;
	private JWebEyeParm[] parms = null;
	private MonitorNetCtrl MonCtrls[];
	private PTZNetCtrl PTZCtrl = null;
	
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private int sound_id;
	
	ConfigThread config;

	private int channel_enable;
	private int channel_picker;

	private int cnt_channel;

	private int use_hw_decoder;

	private boolean bLandscape;
	
	public String[] strRes;
	public String[] strEnc;
	
	private FrameLayout videoLayout1;
	private LinearLayout singleBottomBar;
	
	private LinearLayout total_bottom_layer = null;
	// new ptz layout
	private LinearLayout tableJoystick = null;
	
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
	private Button btnPtz1 = null; // Zoom in
	private Button btnPtz2 = null; // Zoom out
	private Button btnPtz3 = null; // Focus near
	private Button btnPtz4 = null; // Focus far
	private Button btnPtzZF = null;
	private Button btnPtzPopup = null;
	private Button btnPtzPopup1 = null;
	private Button btnPtzPopup2 = null;
	
	private Button btnPtzPRESET = null;
	private Button btnPtzAUX = null;
	private Button btnPtzCLOSE = null;	

	private int ptzAlias = 0;
	
	private int division;

	private int audio_check;
	private int mic_check;
	private QuickAction menuAux;
	private QuickAction menuPreset;
	private int auxselectid;
	private int presetselectid;
	private long ptzAngleInterval_prev;

	private ImageView imgview_single;

	private int PTZmode;
	private GestureDetector geustureScanner;
	
	private ArrayList<String> email_file;
	
	private TextView txtzoom = null;
	private TextView txtfocus = null;
	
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
	
	private int statusBarHeight;

	/* Thread 관련 */
	private Handler handler;
	private Handler PTZStarthandler;
	private Handler Progresshandler;
	private Handler handlerptz; // PTZ START
	private Handler handlerPTZ1; // PTZ STOP
	private Handler connectionfailhandler; // CONNECTION FAIL
	private Handler streamHandle; // Stream MSg

	private ContentObserver rotationObserver;

	private Bitmap l2oading;
	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;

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
		super.dispatchTouchEvent(ev);
		if (menuAux != null && menuAux.mWindow.isShowing())
			menuAux.mWindow.dismiss();
		if (menuPreset != null && menuPreset.mWindow.isShowing())
			menuPreset.mWindow.dismiss();
		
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
		strRes = new String[]{getString(R.string.TINY), getString(R.string.QCIF), getString(R.string.CIF), getString(R.string.HALF), 
				getString(R.string.D1), "", "", "", "", getString(R.string._720P), "", getString(R.string._1080P)};	
		strEnc = new String[]{"", "", getString(R.string.JPG), getString(R.string.MPEG), getString(R.string.MPEG), "", "", ""};
		email_file.clear();
		geustureScanner = new GestureDetector(this);
		
		Intent intent = getIntent();
		
		channel_enable = intent.getIntExtra("channel_enable", 0);
		channel_picker = intent.getIntExtra("channel_picker", 0);
		cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		
		use_hw_decoder = intent.getIntExtra("use_hw_decoder", 0);
		bLandscape = intent.getBooleanExtra("bLandScape", false);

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
		
		parms[0].channelNum = intent.getIntExtra("channelNum", 1);
        
		if (null != config)
		{
			config = null;
		}
		config = new ConfigThread();
		config.start();
		
		division = 1;
		
		setLayout(30);
		myTV = (TextView)findViewById(R.id.text_montitle);

		statusBarHeight = getStatusBarHeight();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
	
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
					videoLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int screenMode = ActMonitor.this.getResources().getConfiguration().orientation;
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
		
		if(channel_picker == 1 || channel_picker == 100)
		{
			division = 4;
			ChangeOneDivision(parms[0].channelNum);
		}
		ptzAngleInterval_prev = System.currentTimeMillis();		
	}
	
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
			if(presetselectid == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.SelectPreest), Toast.LENGTH_SHORT).show();
				return;
			}

			if(PTZCtrl != null && PTZCtrl.isConnected)
			{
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
				if( PTZCtrl.auxonoffPreset((byte)auxselectid, 0) !=0 )
				{
					ptzReset();
				}
			}
		}	
	}
}
