package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Calendar;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback{
	public JWebEyeParm[] eachParm;
	JWebEyeParm  parm;
	MyGridItemAdapter gia;
	String mDivisionText;
	int	cnt_channel;

	int cur_page = 0;
	int cnt_channel_onepage = 0;

	private int single_channel = 0;

	// zoom
	private float startX, startY;
	private double img_x, img_y, img_width, img_height, display_width;
	private int	current_channel_number;
	private	int[] speed;

	private	boolean bDraw;
	private Bitmap image;
	Rect src, dst;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private int PTZmode;
	private boolean swife_YN;
	
	// for playback
	private long g_ui_current_time;
	private int current_speed;
	SeekBar mySeekbar;
	boolean isAudioOn;
	int playspeed;
	private String str_speed;
	int play_mode;
	private long img_time;
	private long seek_start_time, seek_range;
	private TextView textStart, textEnd;
	private QuickAction menuRange;
	private Button btnRange;
	private long startMSec;
	private int curDivIndex;

	int hw_columnCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;
	private boolean bUseHWDecode;
	private PlaybackNetCtrl MonCtrl;

	/* --------------------
	 Swipe left or right to switch channels while not zoomed
	 -------------------- */	 
	public void dZoom_onFling(MotionEvent e)	{
		float speedPx;
		int	i;

		if (dZoom_useable == false)
			return;
		
		if( is_zoomed == false)	{
			speedPx = ((e.getX() - startX) * 1000) / (System.currentTimeMillis() - startMSec);
			
			try {
				if(Math.abs(startY - e.getY()) > 250)
					return;

				if (startX - e.getX() > 120 && Math.abs(speedPx) > 200) {
					if (PTZmode == 3) {
						parm.channelNum++;
						if (parm.channelNum > cnt_channel){	parm.channelNum = 1;}
						if (isAudioOn == true){
							stopAudio();
							setAudioIcon(0);	// change audio icon
							Toast.makeText(getApplicationContext(),	R.string.audio_stop,	Toast.LENGTH_LONG).show();
						}
						if (parm.win_dvr == 2) {
							i = parm.channelNum;
							while (! ChannelEnable(i))	{
								if (++i <= cnt_channel)	{
									continue;
								}else{
									parm.channelNum--;
									dZoom_fling = 20;
									return;
								}
							}
							parm.channelNum = i;
						}
					
						if (single_channel == 1){
							int 	div_index = 0;
							// Reset the display position for the next movement
								
							if (cur_page > 0 && parm.channelNum == 1){
								div_index = cur_page * cnt_channel_onepage + 1;
								parm.channelNum = div_index;
								div_index = 1; 
							}
		 					else if (((cur_page + 1) * cnt_channel_onepage) < parm.channelNum)	{
								div_index = parm.channelNum - ((cur_page + 1) * cnt_channel_onepage);
								parm.channelNum = (cur_page * cnt_channel_onepage	 + 1);
							}
							else{
								div_index = cnt_channel_onepage - (((cur_page + 1) *
											cnt_channel_onepage) - parm.channelNum);
							}

							current_channel_number = parm.channelNum;
							mDivisionText = String.format("CH %d", parm.channelNum);
							swife_YN = true;
							if (Utility.this_pkname.equals("WG_KPS")) {
								displayServiceChannel(null, true, current_channel_number, 0, 0, false);
							}
							else {
								displayServiceChannel(gia.myImage[div_index - 1], true, current_channel_number, 0, 0, false);
							}
							startSingleChannel(parm.channelNum);
							Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling");
						}
						closeStreamMenu();
						dZoom_fling = 20;
					}
				} 
				else if (e.getX() - startX > 120 && Math.abs(speedPx) > 200 && PTZmode == 3) {
					parm.channelNum--;
					if (parm.channelNum <= 0){parm.channelNum = cnt_channel;}

					if (isAudioOn == true){
						stopAudio();
						setAudioIcon(0);	// change audio icon
						Toast.makeText(getApplicationContext(),	R.string.audio_stop,	Toast.LENGTH_LONG).show();
					}
					if (parm.win_dvr == 2) {
						i = parm.channelNum;
						while (! ChannelEnable(i))	{
							if (--i <= 0)
							{
								parm.channelNum++;
								dZoom_fling = 20;
								return;
							}
							continue;
						}
						parm.channelNum = i;
					}
					if (single_channel == 1){
						int 	div_index = 0;
						// Reset the display position for the next movement
						if ((cur_page == 0) && (cnt_channel == parm.channelNum)){
							div_index = cnt_channel_onepage;
							parm.channelNum = cnt_channel_onepage;
						}
						else if (((cur_page * cnt_channel_onepage) + 1) > parm.channelNum)	{
							div_index = cnt_channel_onepage;
							parm.channelNum = (cur_page * cnt_channel_onepage) + cnt_channel_onepage;
						}else{
							div_index = cnt_channel_onepage - (((cur_page + 1) *
										cnt_channel_onepage) - parm.channelNum);
						}
						current_channel_number = parm.channelNum;
						mDivisionText = String.format("CH %d", parm.channelNum);
						swife_YN = true;	
						if (Utility.this_pkname.equals("WG_KPS")) {
							displayServiceChannel(null, true, current_channel_number, 0, 0, false);
						}
						else {
							displayServiceChannel(gia.myImage[div_index - 1], true, current_channel_number, 0, 0, false);
						}

						startSingleChannel(parm.channelNum);

						Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : dZoom_onFling 2");
					}

					closeStreamMenu();
					dZoom_fling = 20;
				}

				if (dZoom_fling == 21 || dZoom_fling == 22)	{
					startAudio();
				}

			} catch (Exception exptn) {
				WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "dZoom onFling Exception", exptn);
			}
		}
		
	}
	

	/* -------------------
	 Draws a thumbnail of the frame with a frame marking the zoomed area.
	 -------------------- */
	public void	drawZoomMap(Canvas c)	{
		int draw_margin = 0;
		try {
			if(dZoom_mode == 10)
				return;
			draw_margin = (int) (display_width / 100);
			
			int r_width  = 0;
			int r_height = 0;
			
			int draw_pos_x = 0;
			int draw_pos_y = 0;
			
			int rec_left = 0;
			int rec_top = 0;
			int rec_right = 0;
			int rec_bottom = 0;
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			
			if(c == null)
				return;
			
			p.setStyle(Paint.Style.STROKE);	
			p.setAlpha(153);
			
			Rect mDst =  new Rect(dst.left + draw_margin, dst.top + draw_margin,
											dst.width() / 4 + dst.left + draw_margin,
											dst.height() / 4 + dst.top + draw_margin);
		
			c.drawBitmap(image, src, mDst, p);
			p.setARGB(255, 255, 0, 0);
			
			draw_pos_x = (int) (mDst.left + (img_x * mDst.width() / 	src.width()));
			draw_pos_y = (int) (mDst.top + (img_y * mDst.height() / 	src.height()));
			r_width  = (int) (img_width * dst.width() / src.width() / 4);
			r_height = (int) (img_height * dst.height() / src.height() / 4);
			
			rec_top = draw_pos_y;
			rec_left = draw_pos_x;
			rec_right = rec_left + r_width;
			rec_bottom = rec_top + r_height;
			 
			Rect draw_pos = new Rect(rec_left, rec_top, rec_right, rec_bottom);
			c.drawRect(draw_pos, p);
		}
		catch(NullPointerException ex)	{
			ex.printStackTrace(); 
		}
		catch(Exception ex)	{
			ex.printStackTrace(); 
		}	
	}
	
	public void onFrameStart() {
		if (bDraw == false)
			bDraw = true;

		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				setStreamBtnTxt();
			}
		}));

		if (single_channel == 1) {
			mDivisionText = String.format("CH %d", parm.channelNum);
		}
	}
	
	private void initializeRangeMenu() {

		if (menuRange == null)
			menuRange = new QuickAction(this, 1);

		ActionItem actItem = new ActionItem(1, "5m", null); 
		menuRange.addActionItem(actItem);
		actItem = new ActionItem(2, "10m", null);
		menuRange.addActionItem(actItem);
		actItem = new ActionItem(3, "30m", null);
		menuRange.addActionItem(actItem);
		actItem = new ActionItem(4, "1h", null);
		menuRange.addActionItem(actItem);
		actItem = new ActionItem(5, "6h", null);
		menuRange.addActionItem(actItem);
		actItem = new ActionItem(6, "12h", null);
		menuRange.addActionItem(actItem);
		actItem = new ActionItem(7, "24h", null);
		menuRange.addActionItem(actItem);
		
		menuRange.setOnActionItemClickListener(menuRange_Clicked);
	}

	private QuickAction.OnActionItemClickListener menuRange_Clicked;

	private void changeSeekRange(int actionId, boolean bUserClick) {
		String buttonTextTime="";
		switch (actionId) {
		case 1: 	seek_range = 300;
					buttonTextTime = "5m";
					break;
		case 2: 	seek_range = 600;
					buttonTextTime = "10m";
					break;
		case 3: 	seek_range = 1800;
					buttonTextTime = "30m";
					break;
		case 4: 	seek_range = 3600;
					buttonTextTime = "1h";
					break;
		case 5: 	seek_range = 21600;
					buttonTextTime = "6h";
					break;
		case 6: 	seek_range = 43200;
					buttonTextTime = "12h";
					break;
		case 7: 	seek_range = 86400;
					buttonTextTime = "24h";
					break;

		default : 	seek_range = 0;
					break;
		}

		if (actionId < 7) {
			seek_start_time = g_ui_current_time - (seek_range * 1000 / 2);
		}
		else {
			seek_start_time = 0;
		}

		if (bUserClick) {
			mySeekbar.setMax((int)seek_range);
			mySeekbar.setProgress(setSeekbarTimeValue());
			btnRange.setText(buttonTextTime);
			setSeekRangeText();
		}
	}

	private void changeNextTimeRange() {
		seek_start_time += (seek_range * 1000);
		runOnUiThread(new Thread(new Runnable() { 
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	private void changePrevTimeRange() {
		seek_start_time -= (seek_range * 1000);
		runOnUiThread(new Thread(new Runnable() { 
			public void run() {
				setSeekRangeText();
			}
		}));
	}

	private void setSeekRangeText() {
		if (seek_start_time == 0) {
			textStart.setText("00:00:00");
			textEnd.setText("23:59:59");
		}
		else {
			Date date = new Date(seek_start_time);
			Date date2 = new Date(seek_start_time + (seek_range * 1000));
			Calendar cal = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal.setTime(date);
			cal2.setTime(date2);

			textStart.setText(String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
			textEnd.setText(String.format("%02d:%02d:%02d", cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE), cal2.get(Calendar.SECOND)));
		}
	}

	private int setSeekbarTimeValue() {
		Date date = new Date(g_ui_current_time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int	timeValue = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);

		if (seek_start_time != 0) {
			date = new Date(seek_start_time);
			cal = Calendar.getInstance();
			cal.setTime(date);

			timeValue -= (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
		}

		if (play_mode == 35 || play_mode == 42)	{
			runOnUiThread(new Thread(new Runnable() {
				public void run()	{
					settimeText(String.valueOf(current_channel_number), img_time);
				}
			}));
		}
		return timeValue;
	}

	public void btnBottom1(View view) {
		MonCtrl.binit = false;
		if (play_mode == 34 || play_mode == 41)	{
			if(playspeed -1 < 0)	playspeed = 0;
			else	playspeed--;
			if(playspeed >= 7) playspeed = 6;
				current_speed = speed[playspeed];

			str_speed = "" + current_speed;

			if( current_speed == -1) {
				MonCtrl.clearQueue();
			}

			if(isAudioOn == true)	{
				stopAudio();
				setAudioIcon(0);
			}
			if(MonCtrl.isChannelPicker) 	{
				MonCtrl.playTime = (int) (img_time / 1000);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);
		}
		else if (play_mode == 35 || play_mode == 42){
			MonCtrl.mPlayMode = 2;
			MonCtrl.preserveQueue(false);
			MonCtrl.clearQueue();
			
			MonCtrl.playTime = (int) (img_time / 1000);
			MonCtrl.playTime--;
			MonCtrl.mplayTime = 900;

			if (single_channel == 1)	{
					setLayout(30);
			}
			else {
					setLayout(40);
			}

			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			Log.e("WebEye_ActChannelPicker_PB", "req backward one");
		}
	}

	public void btnBottom2(View view) {
		if (play_mode == 34 || play_mode == 41)	{
			MonCtrl.binit = false;
			MonCtrl.mPlayMode = 0;
			MonCtrl.playTime = 0;

			if (single_channel == 1){
				play_mode = 35;
				setLayout(30);
			}
			else 	{
				play_mode = 42;
				setLayout(40);
			}

			MonCtrl.preserveQueue(false);

			if (isAudioOn == true )	{
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
		}
		else if (play_mode == 35 || play_mode == 42)	{
			MonCtrl.mPlayMode = 1;
			MonCtrl.binit = true;
			if (MonCtrl.image_decoder[0] != null && MonCtrl.image_decoder[0].QueueSize() > 0) {
				MonCtrl.playTime = 0;
			}
			else {
				MonCtrl.playTime = (int) (img_time / 1000);
				MonCtrl.mplayTime = (int) (img_time % 1000);
			}
			playspeed = 7;
			current_speed = speed[playspeed];
			str_speed = "" + current_speed;

			if (single_channel == 1)	{
				play_mode = 34;
				setLayout(30);
			}else {
				play_mode = 41;
				setLayout(40);
			}

			MonCtrl.preserveQueue(false);
			if (isAudioOn == true )	{
				stopAudio();
				setAudioIcon(0);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);
		}
	}

	public void btnBottom3(View view) {
		MonCtrl.binit = false;
		if (play_mode == 34 || play_mode == 41)	{

			int[] speed1 = {-64,-32,-16,-8,-4,-2,-1,1,2,4,8,16,32,64};
			if((playspeed + 1) > 13) playspeed = 13;
				else	playspeed++;

			if(playspeed <= 6) playspeed = 7;
				current_speed = speed1[playspeed];
			str_speed = "" + current_speed;

			if( current_speed == 1)	{
				MonCtrl.clearQueue();
			}

			if (isAudioOn == true )	{
				stopAudio();
				setAudioIcon(0);
			}
			if (MonCtrl.isChannelPicker) 	{
				MonCtrl.playTime = (int) (img_time / 1000);
			}
			MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false, current_speed);
		}
		else if (play_mode == 35 || play_mode == 42){
			MonCtrl.preserveQueue(false);
			if (MonCtrl.image_decoder[0] != null && MonCtrl.image_decoder[0].QueueSize() > 0){
				MonCtrl.mPlayMode = 3;
				MonCtrl.clearQueue();
				MonCtrl.playTime = (int)(img_time / 1000);
				MonCtrl.playTime++;
				MonCtrl.mplayTime = 0;
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}else{
				MonCtrl.mPlayMode = 3;
				MonCtrl.playTime = (int) (img_time / 1000);
				MonCtrl.playTime++;
				MonCtrl.mplayTime = 0;
				MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
			}
		}
		if (single_channel == 1){
			setLayout(30);
		}
		else {
			setLayout(40);
		}
	}

	public void btnBottomShot(View view) {
		if (single_channel == 1) {
			createExternalStoragePublicPicture(true);
		}
		else if(bUseHWDecode){
			int local_channelNum = curDivIndex * hw_currOnepageCount;
			int onepageCount = hw_currOnepageCount;
			if(onepageCount > cnt_channel_onepage)
				onepageCount = cnt_channel_onepage;
			for(int i=0; i<hw_maxOnepageCount; i++) {
				int gridIndex = (local_channelNum+i)%onepageCount;
				int channelNumber_Index = i+1;
				if(eachParm.length > (local_channelNum+i) && (gridIndex >= 0 && gridIndex < onepageCount) ) {
					if(this.hw_columnCount == 2) {
						// The texture grid skips the unused cells of each row
						if(channelNumber_Index == 1 || channelNumber_Index == 2) {
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[local_channelNum+i], i);
						}
						if(channelNumber_Index == 5 || channelNumber_Index == 6) {
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[local_channelNum+i-2], i);
						}
					}
					else if(hw_columnCount == 3) {
						if(channelNumber_Index == 1 || channelNumber_Index == 2 || channelNumber_Index == 3) {
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[local_channelNum+i], i);
						}
						if(channelNumber_Index == 5 || channelNumber_Index == 6 || channelNumber_Index == 7) {
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[local_channelNum+i-1], i);
						}
						if(channelNumber_Index == 9 || channelNumber_Index == 10 || channelNumber_Index == 11) {
							createExternalStoragePublicPicture_Multi_Texture(true, eachParm[local_channelNum+i-2], i);
						}
					}
					else if(hw_columnCount == 4) {
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[local_channelNum+i], i);
					}
				}
				else
					return;
			}
		}
		else {
			for (int i = 0; i < cnt_channel_onepage; i++)
				createExternalStoragePublicPicture_Multi(true, eachParm[i], i);
		}
	}


}
