package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Queue;
import java.util.Timer;

public class ChannelPicker extends Activity implements MonitorInterface,SurfaceHolder.Callback {
	
	JWebEyeParm parm;

	int cnt_channel;
    static int column_size = 2;
    int cnt_channel_onepage = 0;
	public MonitorNetCtrl[] MonCtrl;
	public JWebEyeParm[] eachParm;
	public int service_channel = 0;
	private int single_channel = 0;
	public static int  refresh_count = 0;
	private MyTimerTask mTask[];
	private Timer mTimer[];
	private MonitorNetCtrl monitorService;
	boolean bReconnect = true;

	MyGridItemAdapter gia;

	private StreamInfo[] streams = null;
	private int signalFlag[] = null;
	private int cannotUseFlag[] = null;
	private int disabledFlag[] = null;
	private int channelNumber[] = null;
	private boolean sensorStatus[] = null;
	private int unAuthRightFlagCount[] = null;
	
	private Bitmap scaled_l2oading = null;
	private Bitmap l2oading = null;
	private Bitmap novideo_text = null;
	private Bitmap cannot_use_text = null;
	private Bitmap bmpDisabledChannel = null;

	JWespWebEyeConfigControl configControl = null;

	private boolean bLandscape = false;
	private Bitmap displayimage = null;
	private Bitmap zoomed_image = null;
	private boolean is_zoomed;

	private EventMonitorThread eventMonitorThread;
	
	private LinearLayout tableJoystick;

	private Button btnPtzCLOSE;
	
	private LinearLayout singleHeaderBar;
	
	private boolean bResume;
	private boolean bResumePtz;
	
	private int curDivIndex;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	
	private LinearLayout buttonLayout1;
	private LinearLayout buttonLayout2;
	private LinearLayout buttonLayout3;
	private LinearLayout buttonLayout4;
	private LinearLayout buttonLayout5;
	private LinearLayout buttonLayout6;
	
	private int changeChannelNum = 0;
	
	// Textureview 사용 여부
	private boolean bUseTextureView;
	private VideoViewManager[] videoView;
	
	// Button Text View Define
	TextView myTV;
	// Button Layout Define
	Button btnList;
	private FrameLayout[] hwVideoParentlayout;
	// Text View Define. hwVideoChText는 화면에 보여지는 Text View.
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	// TextureView Define.
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	// 초기 시작할 화면에 보이는 layout Num.
	private int initHwActiveLayout_index;
	// 초기 매핑 Num.
	private int initHwVisibleLayout_index;
	// 채널 화면 선택에서 열수.
	private int hw_columnCount;
	// 한 화면에 최대 몇개의 채널 화면이 나오는지.
	private int hw_maxOnepageCount;
	// 한화면에 몇개의 채널이 보여지는지.
	private int hw_currOnepageCount;

	private int PTZmode;
	
	private PTZNetCtrl PTZCtrl;
	
	private Queue relayCmdQueue;
	
	private Handler handler;
	
	private boolean bMaximum;
	
	private ContentObserver rotationObserver;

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

	
}
