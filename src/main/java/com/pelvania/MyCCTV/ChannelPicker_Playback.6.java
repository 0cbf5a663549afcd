package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener , SurfaceHolder.Callback{
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	
	int cnt_channel; 		//Total number of channels.
	GridView myGV;
	public JWebEyeParm[] eachParm;
	JWebEyeParm parm;
	static int column_size = 2; 	//Number of grid columns. Dynamic value.
	ChannelPicker_Playback mypoint = this;
	private int channel_enable = 0;		//Bit mask of enabled channels, one bit per channel
	private int single_channel = 0;		//Flag for displaying a single channel. 1:Display a single channel 0:Display all channels 
	private int channel_picker = 0;		//Where the picker was opened from. 100:From NOTI
	boolean bReconnect = true;
	private int current_channel_number;
	public static int refresh_count;
	
	int play_mode;
	int playspeed;
	private int playTime;
	private String str_speed;
	private long img_time;
	
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;

	private TextView titletext;
	private LinearLayout gridLayout;
	SurfaceView imageView;	
	private Bitmap image;
	SurfaceHolder holder;
	Canvas c;
	Rect src;
	Surface[] arySurface;

	MyGridItemAdapter gia;

	private PlaybackNetCtrl MonCtrl;
	private Handler connectionfailhandler;
	private int current_speed;
	boolean isAudioOn;
	private boolean bRotationClick;
	private boolean breStart;				//Whether we need to retry or redo
	private boolean is_zoomed;				//Portion of screen is being zoomed.
	private boolean dZoom_useable;
	public int currentStream;				//Current value of stream that is being played.
	public boolean hasSecondStream;			//Whether the second stream is available
	private boolean applyStreamSelect;		//Args for supporting dual stream or not.

	//texture_view 
	private int maxDivIndex;
	private int curDivIndex;
	private boolean bUseHWDecode;
	private boolean bReceiveErr;
	private boolean bUseTextureView;		 /* Whether divided screens are shown with texture views. */
	private VideoViewManager videoView[];
	int hw_columnCount;                  	 /* Valid numbers are 1 or 2 or 3 or 4. Invalid = 0, default value.*/
	int hw_rowCount;					     /* Valid numbers are 1 or 2 or 3 or 4. Invalid = 0, default value.*/
	private int hw_currOnepageCount;		 /* Current on page count: hw_columnCount * hw_rowCount. */
	private int hw_maxOnepageCount;		     /* Maximum one page count. */
	private int initHwActiveLayout_index;
	private int initHwVisibleLayout_index;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void loginOK(JWebEyeParm parm) {
		if(MonCtrl == null) { System.err.println("ctrlWebEye : is null"); return; }
		final int idx = ((current_channel_number>0)?(current_channel_number-1):0);
		if ( ((MonCtrl.AddedFunction >> 0) & 1) == 0 && ((MonCtrl.AddedFunction >> 1) & 1) == 1 || ((MonCtrl.AddedFunction >> 19) & 1) == 1) {
			this.hasSecondStream = true;

			if(this.applyStreamSelect)
				;
			else
				this.applyStreamSelect = true;

			if(this.currentStream == 1)
				eachParm[idx].setStreamInfo(parm.playbackstream2);
			else
				eachParm[idx].setStreamInfo(parm.playbackstream1);
		}
		else {
			eachParm[idx].setStreamInfo(parm.playbackstream1);
		}

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(single_channel == 1) 
					setRectServiceChannel(ChannelPicker_Playback.this.parm);
				else{		
					for(int ch=0; ch<cnt_channel_onepage; ch++) 
						setRect(eachParm[ch]);
				}	

				if(src != null)
					dZoomInit();
				else
					dZoom_useable = false;
			}
		});

		if(this.img_time > 0) 
			playTime = (int) (this.img_time / 1000);

		if(channel_picker == 2){
			MonCtrl.playTime  = playTime;
			MonCtrl.mplayTime = 0;
			MonCtrl.mPlayMode = 0;

			if(!isAudioOn)
				MonCtrl.startService(eachParm[idx], 0);
			else{
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(eachParm[idx], 1000);
			}
		}
		else if(channel_picker == 100){		
			Log.d("WebEye_ActChannelPicker_PB", "Login OK from NOTI" + eachParm[idx].channelNum);

			playspeed = 7;
			MonCtrl.playTime  = playTime;
			MonCtrl.mplayTime = 0;
			if(!isAudioOn)
				MonCtrl.startService(eachParm[idx], 1);
			else{
				MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
				MonCtrl.startService(eachParm[idx], 1000);
			}
		}
		else{
			if(play_mode != 34 && play_mode != 41){
				playspeed = 7;
				MonCtrl.mPlayMode = 1;
				play_mode = 41;
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						btn1.setImageResource(R.drawable.btn_speed_down);
						btn2.setImageResource(R.drawable.btn_pb_pause);
						btn3.setImageResource(R.drawable.btn_speed_up);
					}
				});

				MonCtrl.startService(eachParm[idx], MonCtrl.mPlayMode);
			}
			else {
				MonCtrl.playTime  = playTime;
				MonCtrl.mplayTime = 0;
				if(!isAudioOn)
					MonCtrl.startService(eachParm[idx], 1);
				else{
					MonCtrl.myAudioPlayer.myAudioQueue.clearQueue();
					MonCtrl.startService(eachParm[idx], 1000);
				}
			}
		}

		runOnUiThread(new Thread(new Runnable(){
			public void run(){	
				mypoint.enablePlayButtons(true);
			}
		}));	
	}

	@Override
	public void loginFail(JWebEyeParm parm, int err) {
		Message msg_update = connectionfailhandler.obtainMessage(err, parm.channelNum, err, null);
		connectionfailhandler.sendMessage(msg_update);
	}

	@Override
	public void onBackPressed() {
		if(isAudioOn){
			removeAudio();
			setAudioIcon(0);
		}

		switch(this.channel_picker){
		case 1: 
		case 2:
			super.onBackPressed();
			break;
		case 100: 
			super.onBackPressed();
			break;
		default: 
			if(MonCtrl != null)		
				MonCtrl.onDisconnect();
			finish();			
		}
	}

	private void DisconnectAll(){
		if(MonCtrl != null)	
			MonCtrl.onDisconnect();
	}

	private boolean ChannelEnable(int channel){
		return ((this.channel_enable >> (channel-1)) & 1) == 1 ? true : false;
	}

	private void clearImageView(){

		this.c = holder.lockCanvas();
		if(image != null){
			image.recycle();
			image = null;
		}

		if(this.c == null){
			Log.e("WebEye_ActChannelPicker_PB", "lockCanvas fail");
			return;
		}

		this.c.drawColor(Color.BLACK);		
		holder.unlockCanvasAndPost(c);

		if(Utility.this_pkname.equals("WG_KPS"))
			singleDrawNovideo();
	}

	public void startService(){
		if(bUseHWDecode == true){        //hw-decode
			try{
				if(videoView[0].mSavedSurfaceTexture != null){
					int index = curDivIndex * hw_currOnepageCount;
					String title = parm.alias;

					if( cnt_channel >= hw_currOnepageCount ) 
						title += " " + getString(R.string.Channel_) + " (" + (index + 1) + "-" + (index + (hw_currOnepageCount)) + ")" ;		
					titletext.setText(title);

					if(arySurface != null) {
						arySurface = null;
						arySurface = new Surface[hw_currOnepageCount];
					}

					int curr_index = 0;
					for(int i=0; i<hw_maxOnepageCount; i++ ) {
						curr_index = index + i;

						if(hw_columnCount == 2) {
							if(i+1 == 1 || i+1 == 2){
								startService(curr_index, new Surface(videoView[i].mSavedSurfaceTexture));						
							}
							if(i+1 == 5 || i+1 == 6){
								curr_index = index + i - 2;
								startService(curr_index, new Surface(videoView[i].mSavedSurfaceTexture));			
							}		
						}
						else if(hw_columnCount == 3) {
							if(i+1 == 1 || i+1 == 2 || i+1 == 3){
								startService(curr_index, new Surface(videoView[i].mSavedSurfaceTexture));						
							}

							if(i+1 == 5 || i+1 == 6 || i+1 == 7  ){
								curr_index = index + i - 1;
								startService(curr_index, new Surface(videoView[i].mSavedSurfaceTexture));	
							}	

							if(i+1 == 9 || i+1 == 10 || i+1 == 11  ){
								curr_index = index + i - 2;
								startService(curr_index, new Surface(videoView[i].mSavedSurfaceTexture));	
							}
						}
						else if(hw_columnCount == 4) {  
							startService(curr_index, new Surface(videoView[i].mSavedSurfaceTexture));	
						}
					}
				}
				else{
					setupTextureView();	
				}
			}
			catch(Exception e) {
				;
			}
		}
		else                                 //software image decode
		{
			refresh_count = 0;
			startService_multi();
		}
	}

	public void startService_multi(){
		imageView.setVisibility(View.GONE);
		gridLayout.setVisibility(View.VISIBLE);

		if(!breStart){
			if(MonCtrl == null){	
				MonCtrl = new PlaybackNetCtrl(parm);				
				MonCtrl.isChannelPicker = true;
				MonCtrl.curr_page = this.cur_page;
				MonCtrl.onepage_ch_count = cnt_channel_onepage;				
				MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];

				MonCtrl.eachParm    = new JWebEyeParm[cnt_channel];
				MonCtrl.eachParm    = this.eachParm;

				MonCtrl.callActivity = (PlaybackInterface) this;
				if(MonCtrl.Login() != 0){
					if(parm.channelNum == 1){
						MonCtrl.image_decoder = null;
						MonCtrl.eachParm    = null;		
						Message msg_update = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
						connectionfailhandler.sendMessage(msg_update);
					}
					MonCtrl = null;
					finish();
					return;
				}				
			}
			else{
				if(isAudioOn){
					stopAudio();
					setAudioIcon(0);				
				}

				MonCtrl.stopService();
				MonCtrl.isChannelPicker = true;
				MonCtrl.curr_page = this.cur_page;
				MonCtrl.onepage_ch_count = cnt_channel_onepage;
				MonCtrl.preserveQueue(false);

				if(play_mode != 34 && play_mode != 41){
					play_mode = 42;

					setLayout(40);
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime  = 0;

					MonCtrl.startService(parm, MonCtrl.mPlayMode);
				}
				else {
					play_mode = 41;
					MonCtrl.mPlayMode = 1;
					if( this.img_time > 0 )
					{
						MonCtrl.playTime  = (int) (this.img_time / 1000);
						MonCtrl.mplayTime = (int) (this.img_time % 1000);
					}
					else 
						MonCtrl.playTime = 0;

					if(cnt_channel_onepage < cnt_channel){
						playspeed = 7; 
						str_speed = "1";
						MonCtrl.startService(parm, MonCtrl.mPlayMode, 1);
					}
					else if(cnt_channel_onepage >= cnt_channel)
						MonCtrl.startService(parm, MonCtrl.mPlayMode, current_speed);
				}

				runOnUiThread(new Thread(new Runnable(){
					public void run(){	
						settimeText(String.valueOf(current_channel_number), img_time);					
					}
				}));	
			}
		}
		else if(breStart)  //Restart the service with a new connection
		{
			if(MonCtrl != null){
				this.stopService();
			}
			MonCtrl = new PlaybackNetCtrl(parm);		
			MonCtrl.isChannelPicker = true;
			MonCtrl.curr_page = this.cur_page;
			MonCtrl.onepage_ch_count = cnt_channel_onepage;								
			MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];

			MonCtrl.eachParm    = new JWebEyeParm[cnt_channel];
			MonCtrl.eachParm    = this.eachParm;

			MonCtrl.callActivity = (PlaybackInterface) this;

			if(MonCtrl.Login() != 0){
				if(parm.channelNum == 1){
					MonCtrl.image_decoder = null;
					MonCtrl.eachParm    = null;				
					Message msg_update = connectionfailhandler.obtainMessage(3, parm.monNum, -1, null);
					connectionfailhandler.sendMessage(msg_update);
				}
				MonCtrl = null;
				finish();
				return;
			}
			this.breStart = false;
		}
	}

	public void stopService(){
		if(MonCtrl != null){
			MonCtrl.stopService();
			MonCtrl = null;
		}
	}

	private void startMultiChannel(){
		if(is_zoomed == true) dZoomInit();
		
		clearImageView();
		imageView.setVisibility(View.GONE);
		if(bUseTextureView){
			ShowTextureView(true);
			bUseHWDecode = true;
		}
		else{
			gridLayout.setVisibility(View.VISIBLE);
			bUseHWDecode = false;
		}

		MonCtrl.stopService();
		setLayout(40);		

		bReconnect = true;
		startService();
	}

	public void btnCol1(View v){		 //Button: Screen layout has grid of 1 by 1 state. 

		if(bUseHWDecode) {				
			if(hw_columnCount != 1){
				curDivIndex = 0;   
				single_channel = 1;   		//Full screen channel display 

				hw_columnCount = 1;
				hw_rowCount = 1;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount*hw_rowCount;						       
				if( cnt_channel <= hw_currOnepageCount ) 
					maxDivIndex = 1;
				else
					maxDivIndex = cnt_channel / hw_currOnepageCount;


				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}
		else {
			if(single_channel == 1) {
				single_channel = 0;
				if(this.isAudioOn)
					stopAudio();

				startMultiChannel();
			}

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mypoint.column_size = 1;

			gia.setSize(mypoint.column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(mypoint.column_size);
		}	

	}

	public void btnCol2(View v){		//Screen layout has grid of 2 by 2 state.

		if(bUseHWDecode) {	
			if(hw_columnCount != 2){
				curDivIndex = 0;   
				single_channel = 0;   		//Full screen channel display non 

				hw_columnCount = 2;
				hw_rowCount = 2;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount*hw_rowCount;	  					       
				if( cnt_channel <= hw_currOnepageCount ) 
					maxDivIndex = 1;
				else { 
					if( cnt_channel % hw_currOnepageCount > 0 )
						maxDivIndex = cnt_channel / hw_currOnepageCount + 1;           //(x + y - 1)/y = Ceil (x / y)
					else
						maxDivIndex = cnt_channel / hw_currOnepageCount;
				}


				bReceiveErr = false;			
				sendDivChangeMsg();
			}
		}
		else {
			if(single_channel == 1){
				single_channel = 0;
				if(this.isAudioOn)
					stopAudio();

				startMultiChannel();
			}

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mypoint.column_size = 2;

			gia.setSize(mypoint.column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(mypoint.column_size);
		}	
	}

	public void btnCol3(View v){		//Screen layout has grid of 3 by 3 state.

		if(bUseHWDecode) {
			if(hw_columnCount != 3){
				curDivIndex = 0;   
				single_channel = 0;   		//non full screen channel display

				hw_columnCount = 3;
				hw_rowCount = 3;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount*hw_rowCount;	  					       
				if( cnt_channel <= hw_currOnepageCount ) 
					maxDivIndex = 1;
				else { 
					if( cnt_channel % hw_currOnepageCount > 0 )
						maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
					else
						maxDivIndex = cnt_channel / hw_currOnepageCount;
				}


				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}
		else {			
			if(single_channel == 1){
				single_channel = 0;
				if(this.isAudioOn)
					stopAudio();

				startMultiChannel();
			}

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mypoint.column_size = 3;

			gia.setSize(mypoint.column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(mypoint.column_size);
		}	
	}

	public void btnCol4(View v){		//Screen layout has grid of 4 by 4 state.

		if(bUseHWDecode) {
			if(hw_columnCount != 4){
				curDivIndex = 0;   
				single_channel = 0;   		//non full screen channel display

				hw_columnCount = 4;
				hw_rowCount = 4;
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				hw_currOnepageCount = hw_columnCount*hw_rowCount;
				if( cnt_channel <= hw_currOnepageCount ) 
					maxDivIndex = 1;
				else { 
					if( cnt_channel % hw_currOnepageCount > 0 )
						maxDivIndex = cnt_channel / hw_currOnepageCount + 1;
					else
						maxDivIndex = cnt_channel / hw_currOnepageCount;
				}

				bReceiveErr = false;
				sendDivChangeMsg();
			}
		}
		else {
			if(single_channel == 1){
				single_channel = 0;
				if(this.isAudioOn)
					stopAudio();

				startMultiChannel();
			}

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mypoint.column_size = 4;

			gia.setSize(mypoint.column_size, display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(mypoint.column_size);
		}	
	}		

	@SuppressLint("SourceLockedOrientationActivity")
	private void requestOrientationChange(){
		int screenRotationSet = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0);

		if( screenRotationSet == 1 ){
			if( bRotationClick ){
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		}
	}

	private void enablePlayButtons(boolean bEnable){
		if(this.btn1 != null) btn1.setEnabled(bEnable);
		if(this.btn2 != null) btn2.setEnabled(bEnable);
		if(this.btn3 != null) btn3.setEnabled(bEnable);
		if(this.btn4 != null) btn4.setEnabled(bEnable);
		if(this.btn5 != null) btn5.setEnabled(bEnable);
		if(this.btn6 != null) btn6.setEnabled(bEnable);
	}

	
	
}
