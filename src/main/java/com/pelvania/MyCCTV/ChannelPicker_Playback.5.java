package com.pelvania.MyCCTV;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Calendar;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface , DialogInterface.OnDismissListener, SurfaceHolder.Callback {
	
	private PlaybackNetCtrl MonCtrl;
	private QuickAction menuStream;
	
	ChannelPicker_Playback mypoint = this;

    private static final int MENU_1_COLUMN = 1;
    private static final int MENU_2_COLUMN = 2;
    private static final int MENU_3_COLUMN = 3;
    private static final int MENU_4_COLUMN = 4;
    private static final int MENU_RETRY = 5;
    
	GridView myGV;
	static int column_size = 2;
	
	MyGridItemAdapter gia;
	
	int cnt_channel;
	
	private int single_channel=0;
	
	boolean bReconnect = true;
	
	private StreamInfo streams[] = null;
	private boolean single_load = false;
	private int[] signalFlag = null;
	private int[] cannotUseFlag=null;
	private int[] disabledFlag=null;
	private int[] channelNumber=null;
	private boolean[] sensorStatus=null;
	
	private boolean bLandscape = false;
	
	private double img_x;
	private double img_y;
	private double img_width;
	private double img_height;
	private double x_pos;
	private double y_pos;
	private double display_width;
	private double display_height;
	private double distance;
	Rect src, dst;
	private Bitmap image;
	private Bitmap zoomed_image;
	private Bitmap l2oading;
	private Bitmap scaled_l2oading;
	private Bitmap novideo_text;
	SurfaceHolder holder;
	Canvas c;
	private float startX;
	private float startY;
	private long startMSec ;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private boolean dZoom_Novideo;
	private ImageButton btn5;
	JWebEyeParm parm;
	Dialog tempDialog;
	private GestureDetector myGestDetector;
	
	private int changeChannelNum;
	private int PTZmode;
	private boolean bMaximum;
	private boolean breStart;
	
	boolean isCalenderOn;
	
	int play_mode;
	public Calendar playback_time;
	boolean autoCalendarRefresh;
	
	private Handler handler ;
	private VideoViewManager videoView[];
	private FrameLayout hwVideoParentlayout[];
	private TextView hwVideoChText[];
	private TextView hwVideoSpace[];
	private TextureView hwVideoView[];
	private FrameLayout hwVideolayout[];
	private ImageView hwVideoimageView[];
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	private ContentObserver rotationObserver;
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener;
	
	private void closeStreamMenu() {
		if(menuStream!=null && menuStream.IsShow() == true ) {
			menuStream.close();
		}
	}
	
	private void SetChannelNumbers(int starting_channel, int size){
		int index=0;
		for(int i=0; i < size; i++){
			channelNumber[index]   = starting_channel++;
			index++;
		}
	}
	
	private void InitializeStreamMenu()
	{  				
		if(menuStream != null)
		{
			menuStream = null;
		}
		
		for(int i=0;i < 2; i++){
			String label;
			switch(i){
			case 0:
				label = getString(R.string.Stream_high);
				break;
			case 1:
				label = getString(R.string.Stream_low);
				break;
			default:
				label = "UNKNOWN";
				break;
			}
			ActionItem item = new ActionItem(i+1, label, null);
			if(menuStream == null) 
				menuStream = new QuickAction(mypoint, 1);
			
			menuStream.addActionItem(item);
		}
		
		if(menuStream != null)
		{
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
		}
	}
	
	public void MaximumWindow(boolean real_Maximum){
		if(PTZmode == 4) return;
		
		if(real_Maximum == true || bMaximum == true){
			bMaximum = false;
			if(bUseHWDecode==false && single_channel == 1)
				setLayout(30);
			else
				setLayout(40);
		}else{
			bMaximum = true;
			if(bUseHWDecode==false && single_channel == 1)
				setLayout(33);
			else
				setLayout(34);
		}
	}

	public boolean onSingleChannelTouchEvent(MotionEvent event) 
	{
		double x2, y2, tempDis;
		if(single_load == true && dZoom_useable==true )
		{
			switch(event.getAction()){
			
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 11; // drag
				x_pos = event.getX(); y_pos = event.getY();
				startX = (float) x_pos;
				startY = (float) y_pos;	
				startMSec = System.currentTimeMillis(); 
				
				break;
				
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 12; // pinch zoom
				double dtemp_x, dtemp_y;
				dtemp_x = event.getX(0) - event.getX(1);
				dtemp_y = event.getY(0) - event.getY(1);
				distance = Math.sqrt( dtemp_x * dtemp_x + dtemp_y * dtemp_y );
				x_pos = (event.getX(0) + event.getX(1))/2.0f;
				y_pos = (event.getY(0) + event.getY(1))/2.0f;
				break;
				
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10; // idle
				if(image != null){
					synchronized(image){
						if(single_channel == 1){
							setBitmapSingle(image, holder, c, parm);
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if((event.getEventTime() - event.getDownTime()) < 5000 &&
						startX != -1 && startY != -1 ){
					double mvX, mvY;
					mvX = (double) Math.abs(event.getX() - startX);
					mvY = (double) Math.abs(event.getY() - startY);
					if(mvX < 30 &&  mvY < 30){
						MaximumWindow(false);
					}
				}
				//flinging 
				if(src != null  && dZoom_mode == 11 &&
						(img_x <= 0 || img_x+ img_width >= src.width())){
					// dragged to an edge: no fling redraw
				}else if(src != null){
					dZoom_fling = 20;
					if(image != null){
						synchronized(image){
							if(single_channel == 1){
								setBitmapSingle(image, holder, c, parm);
							}
						}	
					}	
				}
				
				dZoom_mode = 10; // idle
				break;
			case MotionEvent.ACTION_MOVE:
				if(image != null && src != null){
					synchronized(image){
						
						if(image.getWidth() != src.width() || image.getHeight() != src.height()){
							break;
						}
						switch(dZoom_mode){
						case 11: // drag
							x2 = event.getX();
							y2 = event.getY();
							img_x -= (x2 - x_pos)*img_width/dst.width();
							img_y -= (y2 - y_pos)*img_height/dst.height();
							x_pos=x2; y_pos=y2;
							
							if(img_width < src.width() * 0.95 || img_height < src.height() * 0.95){
								synchronized(image){
									if(single_channel == 1){
										setBitmapSingle(image, holder, c, parm);
									}
								}	
							}
							break;

						case 12: // pinch zoom
							if(event.getPointerCount() < 2) break;
							double temp_x, temp_y;
							temp_x = event.getX(0) - event.getX(1);
							temp_y = event.getY(0) - event.getY(1);
							tempDis = Math.sqrt(temp_x*temp_x + temp_y*temp_y);
							if(tempDis > 50) {
								double zoom = tempDis / distance;
								double old_width = img_width;
								double old_height = img_height;
								img_width = old_width / zoom;
								img_height = old_height / zoom;
								if( (src.width() < img_width || src.height() < img_height )) {
									img_width = src.width();
									img_height = src.height();
									is_zoomed = false;
								}else{
									img_x -= (img_width - old_width)*x_pos/display_width;
									img_y -= (img_height - old_height)*y_pos/display_height;
									is_zoomed = true;
								}
								synchronized(image){
									if(single_channel == 1){
										setBitmapSingle(image, holder, c, parm);
									}
								}	
							}
							distance = tempDis;
							break;
						}
					}
				}
				break;
			}
			return true;
		}else{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            startX = (float)event.getX();
	            startY = (float)event.getY();	
	        }else if (event.getAction() == MotionEvent.ACTION_UP){
	        	if((event.getEventTime() - event.getDownTime()) < 5000 &&
	        			startX != -1 && startY != -1 ){
	        		
	        		double mvX, mvY;
	        		mvX = (double) Math.abs(event.getX() - startX);
					mvY = (double) Math.abs(event.getY() - startY);
					if(mvX < 30 &&  mvY < 30){
						MaximumWindow(false);
						return true;
					}
	        	}
	        }
		}
		return false;
	}
	
	private void destroyArray(){
		if(streams != null) streams=null;
		if(signalFlag != null) signalFlag = null;
		if(cannotUseFlag != null) cannotUseFlag=null;
		if(disabledFlag != null) disabledFlag=null;
		if(channelNumber != null) channelNumber=null;
		if(sensorStatus != null) sensorStatus=null;
		if(videoView != null) videoView=null;
		if(hwVideoParentlayout != null) hwVideoParentlayout=null;
		if(hwVideoChText != null) hwVideoChText=null;
		if(hwVideoSpace != null) hwVideoSpace=null;
		if(hwVideoView != null) hwVideoView=null;
		if(hwVideolayout != null) hwVideolayout=null;
		if(hwVideoimageView != null) hwVideoimageView=null;
	}
	
	private void destroyBitmap(){
		try
		{
			if(scaled_l2oading != null)
			{
				synchronized(scaled_l2oading){
					if(scaled_l2oading != null)
					{
						synchronized(scaled_l2oading){
							scaled_l2oading.recycle();
							scaled_l2oading = null;
						}
					}
				}
			}
			if(l2oading != null)
			{
				synchronized(l2oading){
					if(l2oading != null)
					{
						synchronized(l2oading){
							l2oading.recycle();
							l2oading = null;
						}
					}
				}	
			}
			if(novideo_text != null)
			{
				synchronized(novideo_text){
					if(novideo_text != null)
					{
						synchronized(novideo_text){
							novideo_text.recycle();
							novideo_text = null;
						}
					}
				}
			}
			if(image != null)
			{		
				synchronized(image){
					if(image != null)
					{		
						synchronized(image){
							image.recycle();
							image = null;
						}
					}
				}
			}
			if(zoomed_image != null){
				synchronized(zoomed_image){
					if(zoomed_image != null){
						synchronized(zoomed_image){
							zoomed_image.recycle();
							zoomed_image = null;
						}
					}
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_1_COLUMN, 0, "1 column");
		menu.add(0, MENU_2_COLUMN, 0, "2 columns");
		menu.add(0, MENU_3_COLUMN, 0, "3 columns");
		menu.add(0, MENU_4_COLUMN, 0, "4 columns");
		menu.add(0, MENU_RETRY, 0, "refresh");
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(rotationObserver);
		stopAudio();
		if(MonCtrl != null)
		{
			MonCtrl.onDisconnect();
		}
		if(gia != null) {
			gia.destroyImages();
			gia = null;
		}
		destroyBitmap();
		destroyArray();
		
		super.onDestroy();
	}

	protected void onResume(){
		super.onResume();
		
		if(bUseTextureView){
			if( cnt_channel == 1 )
				single_channel = 1;
			else
				single_channel = 0;
			
			initHwActiveLayout_index = 0;
			initHwVisibleLayout_index = 0;
			
			startService();
		}else{
			if( cnt_channel == 1 ){
				if(changeChannelNum == 0){
					startMonitorPage(1);
				}else{
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume1");
				}
			}else{
				if(single_channel == 0){
					bReconnect = true;
					startService();
					if(bUseTextureView == false){
						Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						gia.setSize(column_size, display);
					}
				}else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : onResume2");
				}
			}	
			//for orientation
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}
	
	protected void onUserLeaveHint() {
	   //parm save
       Utility.saveParamToFile(this, parm);
       Log.d("WebEye_ActChannelPicker_PB", "Home Button Touch");
	   super.onUserLeaveHint();
	}
	
	
	
	protected void onPause() {
		try
		{
			bReconnect = false;
			stopAudio();
			DisconnectAll();
	
			synchronized(image)
			{
				if(image != null)
				{
					synchronized(image)
					{
						image.recycle();
						image = null;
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
	
	protected void onStop(){
		super.onStop();
	}
	
	protected void onRestart(){
		super.onRestart();
		breStart = true;
		Log.d("WebEye_ActChannelPicker_PB", "onRestart");
		
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		if(bUseHWDecode){
			return false;
		}
		if(single_channel == 1)
		{
			Log.d("WebEye_ActChannelPicker_PB", "==str=="+dZoom_Novideo);
			if(dZoom_Novideo == false)
				onSingleChannelTouchEvent(e);
			myGestDetector.onTouchEvent(e);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if( play_mode==35 || play_mode==42 ){
			handler.obtainMessage().what = 11;
			handler.sendMessageDelayed(handler.obtainMessage(11), 500);
		}
		if(isCalenderOn == false)
		{
			super.onConfigurationChanged(newConfig);
			WebEye.NSLog.d("WebEye_ActChannelPicker_PB", "onConfigurationChanged "+newConfig.orientation);
			
			if(bUseTextureView ){
				if(bLandscape && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)){
					handler.sendMessageDelayed(handler.obtainMessage(18), 300);
					bLandscape = false;
				}else{
					changeTextureViewSize(newConfig.orientation);
				}
			}else{
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				gia.setSize(column_size, display);
				
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
					bLandscape = true;
					gia.HeightFirst(true);
					gia.notifyDataSetChanged();
				}else{
					bLandscape = false;
					gia.HeightFirst(false);
					gia.notifyDataSetChanged();
				}
			}
		}
		else
		{
			if(tempDialog != null)
			{
				autoCalendarRefresh = true;
				tempDialog.cancel();
				btn5.performClick();
			}

			super.onConfigurationChanged(newConfig);
			
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int test = item.getItemId();
		if (test <= MENU_4_COLUMN) {
			column_size = test;
			gia.setSize(column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(column_size);
		}
		else{
			stopService();
			bReconnect = true;
			startService();
		}
		return super.onOptionsItemSelected(item);
	}
	
	int nCheck;
	protected Dialog onCreateDialog(int id) {
    	switch (id) {
    		case 1:
    		{
    			DatePickerDialog tempDate= new DatePickerDialog(this, mDateSetListener, 
    					playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH),
    					playback_time.get(Calendar.DAY_OF_MONTH));
    			
    			tempDate.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					nCheck = 1;
    					removeDialog(1);
    					
    				}
    			});

    			
    			tempDate.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.time_picker_cancel),new DialogInterface.OnClickListener() 
    			{ 
    				public void onClick(DialogInterface dialog, int which) 
    				{ 
    					nCheck = 1;
    					removeDialog(1);
    				}
    			});
    			
    			tempDate.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						switch(keyCode)
						{
						case KeyEvent.KEYCODE_BACK:
							nCheck = 1;
							break;
						}
						return false;
					}
				});  
    	    					
    			return tempDate;
    		}
	    	case 2:
	    	{
	    		TimePickerDialog tempTime = new TimePickerDialog(this, mTimeSetListener,
	    				playback_time.get(Calendar.HOUR_OF_DAY), playback_time.get(Calendar.MINUTE),
	    				false);
				
				tempTime.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						nCheck = 1;
						removeDialog(2);
						
					}
				});
				
				tempTime.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.time_picker_cancel),new DialogInterface.OnClickListener() 
    			{ 
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					nCheck = 1;
    					removeDialog(2);
    				}
    			});
    			
    			tempTime.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						switch(keyCode)
						{
						case KeyEvent.KEYCODE_BACK:
							nCheck = 1;
							break;
						}
						return false;
					}
				});  

				
				return tempTime;
			}
	        case 0:
	        	AlertDialog menuDialog = new AlertDialog.Builder(mypoint)
		    	.setItems(R.array.logtype,   new DialogInterface.OnClickListener() 
	            {			               					            	
	                public void onClick(DialogInterface dialog, int which) 
	                {	
	                	if(parm.win_dvr == 2 && which == 1)
	                	{								
							Toast.makeText(getApplicationContext(),R.string.Not_Supported,Toast.LENGTH_LONG).show();
							return;
	                	}

	                	if(parm.win_dvr == 2 && which == 0)
	                	{
	                		if(parm.magicNum != null)
	                		{
		                		if(parm.magicNum[2] == 4157 && parm.magicNum[3] == 232)
		                		{
									Toast.makeText(getApplicationContext(),R.string.Not_Supported,Toast.LENGTH_LONG).show();
									return;
		                		}
		                		else if(parm.magicNum[2] == 4160 && parm.magicNum[3] == 235)
		                		{
									Toast.makeText(getApplicationContext(),R.string.Not_Supported,Toast.LENGTH_LONG).show();
									return;
		                		}
	                		}
	                	}    	
	                	
		   				String[] arLog = getResources().getStringArray(R.array.logtype);
		   				
		   				Intent intentplaylog = new Intent(mypoint, ActPlaybackLog.class);
			   				   				
		   				intentplaylog.putExtra("add_ip", parm.address);
						intentplaylog.putExtra("add_port", Integer.toString(parm.port));
		 				intentplaylog.putExtra("add_id", parm.username);
		 				intentplaylog.putExtra("add_pw", parm.password);
		 				intentplaylog.putExtra("win_dvr", parm.win_dvr);
		 				intentplaylog.putExtra("serial", parm.serial);
		 				intentplaylog.putExtra("add_action", arLog[which]);
		 				intentplaylog.putExtra("bssluse", parm.bSSL);
						
						startActivity(intentplaylog);
	                }
		        })
		        .create();
	        	return menuDialog;
    	}
    	return null;
    }
	 
	private QuickAction.OnActionItemClickListener menuStream_Clicked;
	

}
