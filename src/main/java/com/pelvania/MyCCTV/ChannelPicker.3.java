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
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback
{	
	private static SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	private static int nVideoout = 0;
	
	SurfaceHolder holder;		
	SurfaceView imageView;
	int cur_div_index = 1;
	int cnt_channel, cnt_channel_onepage = 0;
	private MonitorNetCtrl monitorService;
	ChannelPicker mypoint = this;
	public static ChannelPicker myChannelPicker;
	private android.view.GestureDetector myGestDetector;

	GridView myGV;
	
	ConfigThread config;
	
	private Timer[] mTimer;
	private MyTimerTask[] mTask;
	
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;
	
	JWebEyeParm parm;
	
	private int channel_enable = 0;
	private int channel_picker = 0;
	public int service_channel = 0;	
	
	private int[] signalFlag = null;
	private int[] cannotUseFlag = null;
	private int[] disabledFlag = null;
	private int[] channelNumber = null;
	private int[] unAuthRightFlagCount = null;
	
	private int channel_sequence;
	
	private int sound_id = -1;
	
	TextView myTV;
	
	public long refresh_timer;
	
	public long textview_update_time;
	
	private int PTZmode;
	
	private int statusBarHeight;
	
	private boolean bLandscape  = false;
	
	Display display;
	
	//하단 PTZ관련
	private LinearLayout tableJoystick;
	private TableRow ptzrow1;
	private TableRow ptzrow2;
	private TableRow ptzrow3;
	private TableLayout ptztable;
	private TableRow ptzTrow1_pantilt;
	private TableRow ptzTrow2_pantilt;
	private TableRow ptzTrow3_pantilt;
	private TableLayout ptzTlayoutPantilt;
	
	private ImageButton btnLEFT;
	private ImageButton btnUP;
	private ImageButton btnRIGHT;
	private ImageButton btnDOWN;
	private ImageButton btnUPLEFT;
	private ImageButton btnUPRIGHT;
	private ImageButton btnDOWNLEFT;
	private ImageButton btnDOWNRIGHT;

	private Button btnPtz1;		// tele
	private Button btnPtz2;		// wide
	private Button btnPtz3;		// near
	private Button btnPtz4;		// far
	private Button btnPtzZF;
	private Button btnPtzPopup;
	private Button btnPtzPopup1;
	private Button btnPtzPopup2;

	private Button btnPtzPRESET;
	private Button btnPtzAUX;
	private Button btnPtzCLOSE;

	
	private TextView txtzoom;
	private TextView txtfocus;
	
	private long ptzAngleInterval_prev;
	
	private LinearLayout singleBottomBar;
	private LinearLayout singleHeaderBar;
	private LinearLayout singleTailBar;
	
	private LinearLayout gridLayout;
	
	private LinearLayout specialPtzlayout ;
	private LinearLayout single_bottom_special_layer_top;
	private LinearLayout single_bottom_special_layer_bottom;
	private TextView specialView1 ;
	private TextView specialView2 ;
	private TextView specialView3 ;
	private TextView specialView4 ;
	
	private EditText specialedit1 ;
	private EditText specialedit2 ;
	
	private Button btnSpecialSet ;
	
	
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
	
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	private Button btnRelay;
	private Button btnDivisionMenu;
	private Button btnPlayback;
	private Button btnstream;
	private int stream_num;
	private String StreamStr;
	private String RelayStr;
	
	
	String mDivisionText;
	
	private int audio_check = 0;
	private int mic_check = 0;
	
	Button btnList ; 
	
	private boolean is_zoomed;
	
	private FrameLayout[] hwVideolayout;
	private LinearLayout hwParent;
	private ImageView imgview_single;
	
	private Queue relayCmdQueue;
	
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	
	private Handler PTZStarthandler;
	private Handler connectionfailhandler;
	private Handler handlerptz;
	private Handler streamHandle;
	private Handler handler;
	private Handler handlerPTZ1;
	
	private int nLiveResolution;
	
	private ContentObserver rotationObserver;

        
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
			SetChannelNumbers(1, Controller.current_channel_count);
		}
		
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


    
}
