package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback {

	public String str_message;
	private PlaybackNetCtrl MonCtrl;

	int cur_page = 0;
	int cnt_channel, cnt_channel_onepage = 0;
	private static int nVideoout = 0;
	private Bitmap image;
    private Bitmap l2oading;
    private Bitmap novideo_text;
	ChannelPicker_Playback mypoint = this;
	static int column_size=2;
	private long[] seek_compare_ch_lasttime;
	private int single_channel = 0;

	SurfaceView imageView;
	private int[] cannotUseFlag = null;
	private boolean bStreamChanged = false;
	
    private int current_channel_number;
	private int[] speed;
	Rect dst;

	private int[] ratioCX, ratioCY;
	private boolean bIsFling = false;
	boolean bClearView;

	private long g_ui_current_time;

	public static int refresh_count = 0;

	private boolean bCarendarChange;
	private long gCarendarChangeTime;

	MyGridItemAdapter gia;
	JWebEyeParm parm;

	SeekBar mySeekbar;
	TextView currentTimeTextView;

	private long img_time;

	private long seek_start_time;

	private long seek_range;
	private long timezone;
	private boolean isDstnow;
	private int prevTimeValue;

	private boolean bOsd;
	private Handler handler;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;
	int playspeed, play_mode;

	@Override
	public void displayImage(Bitmap b_bmp, boolean has, int channel, long time) {

		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}

		try {
			Message msg = handler.obtainMessage();
			if (has && parm.channelNum == channel) {
				if (b_bmp == null) {
					msg.arg1 = 3;
				} else {
					 if (b_bmp.getWidth() > b_bmp.getHeight() * 2)
			            {
			                if (image == null)
			                {	                	
								image = Bitmap.createScaledBitmap(b_bmp, b_bmp.getWidth(), b_bmp.getHeight() * 2, false);
			                }
			                else
			                {
			                    synchronized (image)
			                    {
			                        image.recycle();
			                        image = null;
									image = b_bmp.copy(Bitmap.Config.RGB_565, true);			         
			                    }
			                }

							msg.arg1 = 1;
			            }
						else
			            {
					    	if(image != null)
					    	{
					    		
					    		 synchronized (image)
								 {
									image.recycle();
			                        image = null;
			                        image = b_bmp.copy(Bitmap.Config.RGB_565, true);
								 }
					    	}
					    	else
					    	{
					    		image = Bitmap.createBitmap(b_bmp); 
					    	}
					    
					    	msg.arg1 = 1;
			            }
				}
			}
			
			 if(b_bmp != null)
			 {
				 if(image.equals(b_bmp))
				 {
					image = b_bmp.copy(Bitmap.Config.RGB_565, true); 
				 }
				 
			 }
			
			handler.sendMessage(msg);
		} catch (Exception e) {

			WebEye.NSLog.e("WebEye_ActChannelPicker_PB",	"Exception : ", e);
		}
		this.img_time = time;
	}


	@SuppressLint("LongLogTag")
	@Override
	public void displayImage(Bitmap b_bmp, boolean has, int channel,
			long currentTime, long timezone, boolean isDstnow) {
		if (bIsFling) {
			bIsFling = false;
		}

		if (bStreamChanged) {
			bStreamChanged = false;
		}

		if (single_channel == 1) {
			timeLineWithTextUpdate(currentTime, timezone, isDstnow);
			displayServiceChannel(b_bmp, has, channel, this.g_ui_current_time,timezone, isDstnow);
			return;
		} else {
				
			int listChannel;
			if (bUseHWDecode) {
				listChannel = (channel - 1) % cnt_channel_onepage;
			} else {
				listChannel = channel - (cur_page * cnt_channel_onepage) - 1;
			}
			if (bUseTextureView) {
				int arg3 = has ? 0 : 4;
				this.timeLineWithTextUpdate(currentTime, timezone, isDstnow);
				 Message msg = Message.obtain(this.handler, 19, channel, arg3);    
				 this.handler.sendMessage(msg);
			}else{
				
					if(ChannelPicker_Playback.refresh_count >= 5){	
					ChannelPicker_Playback.refresh_count = 0;
				}
				
				if (listChannel >= 0 && listChannel < cnt_channel_onepage) {

					seekTimeClearCheck(this.g_ui_current_time);
				
					try {
						Bitmap bitmap = null;
						Message msg = handler.obtainMessage();
						if (b_bmp == null) {
							if (gia.myImage[listChannel] != null) {
								synchronized (gia.myImage[listChannel]) 
								{
									gia.myImage[listChannel] = null;
								
									if(has == true){
										if(nVideoout == 1)
										{
											bitmap = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth()/column_size, novideo_text.getHeight()/column_size, false);
											gia.myImage[listChannel] = bitmap.copy(Bitmap.Config.RGB_565, true);
										}
										else
										{
											gia.myImage[listChannel] = novideo_text;
										}
									}
								}
							}
							else{
								if(has == true)
								{
									if(nVideoout == 1)
									{
										bitmap = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth()/column_size, novideo_text.getHeight()/column_size, false);
										gia.myImage[listChannel] = bitmap.copy(Bitmap.Config.RGB_565, true);

									}
									else
									{
										gia.myImage[listChannel] = novideo_text;
									}
									
								}
							}
			
						} else {
							
							 if (b_bmp.getWidth() > b_bmp.getHeight() * 2)
				            {
				                if (gia.myImage[listChannel] == null)
				                {
				                	gia.myImage[listChannel] = Bitmap.createScaledBitmap(b_bmp, b_bmp.getWidth(), b_bmp.getHeight() * 2, false);
				                }
				                else
				                {
				                    synchronized (gia.myImage[listChannel])
				                    {
				                    	gia.myImage[listChannel] = Bitmap.createScaledBitmap(b_bmp, b_bmp.getWidth(), b_bmp.getHeight() * 2, false);
				                    }
				                }	                
				            }
				            else
				            {
				            	if (gia.myImage[listChannel] != null) 
								{
									synchronized (gia.myImage[listChannel])
									{
										if(nVideoout == 1)
										{
											bitmap = scalebitmap(b_bmp, gia.myViewItem[listChannel], listChannel);
											
											gia.myImage[listChannel] = bitmap.copy(Bitmap.Config.RGB_565, true);
										}
										else
										{
											if((float)b_bmp.getWidth() / (float)b_bmp.getHeight() < 1.7f && cnt_channel > 1 )
											{
												int w = 0;
												int h = 0;
												w = (int) gia.myViewItem[listChannel].getWidth();
												h = (int) gia.myViewItem[listChannel].getHeight();
								
												if(w <= 0 || h <= 0) {
													w = b_bmp.getWidth();
													h = b_bmp.getHeight();
												}
												bitmap = Bitmap.createScaledBitmap(b_bmp, w, h, false); 	
												gia.myImage[listChannel] = bitmap.copy(Bitmap.Config.RGB_565, true);
												bitmap.recycle();
											}
											else{
												
												gia.myImage[listChannel] = b_bmp.copy(Bitmap.Config.RGB_565, true);
											}
										}
										
									}
								} else {

									gia.myImage[listChannel] = Bitmap.createBitmap(b_bmp); 
								}
				            }
						}

						seek_compare_ch_lasttime[listChannel] = currentTime; 

						if (listChannel>=0&&Utility.aryChname[listChannel] != null&& Utility.aryChname.length >= listChannel) {
							if (gia.myChannelName[listChannel] == null) {
								return;
							}
							if (this.bOsd) {
								gia.myChannelName[listChannel] = Utility.aryChname[listChannel].toString();
								if (gia.myChannelName[listChannel].equals("")) {
									gia.myChannelName[listChannel] = mypoint.getString(R.string.Channel_) + channel;
								}
							} else {
								gia.myChannelName[listChannel] = "";
							}
						}

						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					timeLineWithTextUpdate(currentTime, timezone, isDstnow);
				}else {
					Log.e("WebEye_ActChannelPicker_PB", "!!!!!!!!!!Display Image : Channel Picker PB"	+ channel + " error =====");
				}
			
			}
		}
	}

	public Rect scalebitmapSingle(){
		int idx = 0;

		Rect rc = null;			
		if(cur_page > 0)
		{
			idx = this.current_channel_number - cur_page * cnt_channel_onepage;
		}
		else
		{
			idx = this.current_channel_number;
		}
		
		idx -= 1;

		if(idx < 0)
			idx = 0;
			
		int sw = 0;
		int sh = 0;
		int width = 0; 
		int height = 0; 
		double fx = 0;
		double fy = 0;

		if(imageView.getHeight() > 0 && imageView.getWidth() > 0){
			sw = dst.right - dst.left;
			sh = dst.bottom - dst.top;
						
		    fx = ((double)sw)/((double)ratioCX[idx]);
		    fy = ((double)sh)/((double)ratioCY[idx]);
			
			int cr = 8;
			if(column_size == 1)
				cr = 5;
					
			if (ratioCX[idx] < sw && ratioCY[idx] < sh){
				width = (int)(fy*((double)ratioCX[idx]))-(sw/cr);
				height = (int)(fy*((double)ratioCY[idx]));
			} else if (ratioCX[idx] < sw && ratioCY[idx] > sh){
				width = (int)(fy*((double)ratioCX[idx]))-(sw/cr);
				height = (int)(fx*((double)ratioCY[idx]));
			} else if (ratioCX[idx] > sw && ratioCY[idx] < sh){
				width = (int)(fx*((double)ratioCX[idx]));
				height = (int)(fx*((double)ratioCY[idx]));
			} else{
				width = (int)(fy*((double)ratioCX[idx]))-(sw/cr);
				height = (int)(fx*((double)ratioCY[idx]));
			}

			int left = (sw - width) / 2;
			int top = (sh - height) / 2;
						
			// The display rectangle itself is reused and updated in place
			rc = dst;
			if(rc == null){
				rc = new Rect();
			}
			rc.set(dst.left+left, dst.top+top, dst.left+left+width, dst.top+top+height);		
		}			
		return rc;
	}
	
	private void seekTimeClearCheck(long mytime)
	{
		try {
			if (play_mode == 34 || play_mode == 41) {

				if (single_channel != 1) { 				

					for (int i = 0; i < cnt_channel_onepage; i++) {						
						if (seek_compare_ch_lasttime[i] != 0 && Math.abs(mytime  - seek_compare_ch_lasttime[i]) >= Math.abs(speed[playspeed]) * 3000) {			
							gia.myImage[i] = l2oading;
						}

					}

				} else {
					if (Math.abs(mytime- img_time) >= Math.abs(speed[playspeed]) * 3000 && image != null) {
		    			clearImageView();
	    				displayServiceChannel(l2oading, false, parm.channelNum, g_ui_current_time, 0, true);
			
					}
				}
			}

		} catch (IndexOutOfBoundsException e) {   
			e.printStackTrace();      
	    }catch (RuntimeException e) {   
			e.printStackTrace();      
	    }catch (Exception e) {   
			e.printStackTrace();      
	    }
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void displayImage(int a_nType, long a_uiTime, int a_nMTime) {
		try {
			if (bClearView) {
				bClearView = false;
			}
			long point_time = (long) ((a_uiTime) * 1000 + a_nMTime);
			seekTimeClearCheck(point_time);
			
			Message msg = handler.obtainMessage();
			Date etData = new Date(a_uiTime);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			str_message = formatter.format(etData);
			if (a_nType != 0) {
				img_time = point_time;
			}
			switch (a_nType) {
			case 1:
				if (play_mode == 34) {
					play_mode = 35;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = (int) a_uiTime;
					MonCtrl.mplayTime = a_nMTime;
					MonCtrl.clearQueue();
					setLayout(30);
					MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
				} else if (play_mode == 41) {
					play_mode = 42;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = (int) a_uiTime;
					MonCtrl.mplayTime = a_nMTime;
					MonCtrl.clearQueue();
					setLayout(40);
					MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
				}
				msg.arg1 = 8;
				break;
			case 2:
				if (play_mode == 34) {
					play_mode = 35;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = (int) a_uiTime;
					MonCtrl.mplayTime = a_nMTime;
					MonCtrl.clearQueue();
					setLayout(30);
					MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
				} else if (play_mode == 41) {
					play_mode = 42;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = (int) a_uiTime;
					MonCtrl.mplayTime = a_nMTime;
					MonCtrl.clearQueue();
					setLayout(40);
					MonCtrl.sendVideoRequestBody(MonCtrl.mPlayMode, false);
				}
				msg.arg1 = 9;
				break;
			case 0:
				msg.arg1 = 10;
				break;
			default:
				break;
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
		}
	}
	

	@Override
	public void onHDDStatus(int total, int interval, int recordingMode) {
		MonCtrl.playTime = interval-600;
		MonCtrl.mplayTime = recordingMode;
		MonCtrl.mPlayMode = 0;
	}


	private void timeLineWithTextUpdate(long currentTime, long timezone, boolean isDstnow) {
						
		long curtime = currentTime / 1000;
		long im_time = img_time / 1000;

		if(this.g_ui_current_time <= 0) {
			this.g_ui_current_time = currentTime;
		}

		if(playspeed == 0 && im_time < curtime) {
			runOnUiThread(new Thread(new Runnable() {
				public void run() {
						settimeText(String.valueOf(current_channel_number), g_ui_current_time);
				}
			}));
			
			img_time = currentTime;
		}

		if(play_mode == 35 || play_mode == 42) {
			if (MonCtrl.mPlayMode == 2) {
				if (im_time > curtime) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
								settimeText(String.valueOf(current_channel_number), g_ui_current_time);
						}
					}));
					img_time = currentTime;
				}
			} else if (MonCtrl.mPlayMode == 3) {
				if(im_time < curtime) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
								settimeText(String.valueOf(current_channel_number), g_ui_current_time);
							}
						}));
						img_time = currentTime;
				}
			}
		} else {
			if(Math.abs(currentTime - g_ui_current_time) > Math.abs(speed[playspeed]) * 3000) {					
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
							settimeText(String.valueOf(current_channel_number), g_ui_current_time);
					}
				}));
				this.g_ui_current_time = currentTime;
				img_time = currentTime;
			}
			
			if (playspeed < 7) {
				if (this.g_ui_current_time / 1000 > curtime) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
								settimeText(String.valueOf(current_channel_number), g_ui_current_time);
						}
					}));
					this.g_ui_current_time = currentTime;
					img_time = currentTime;
				}
			} else {
				if (this.g_ui_current_time / 1000 < curtime) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
								settimeText(String.valueOf(current_channel_number), g_ui_current_time);
						}
					}));
					this.g_ui_current_time = currentTime;
					img_time = currentTime;
				}
			}//if (playspeed < 7)
		}
		img_time = g_ui_current_time;
		if (seek_start_time != 0) {
			if (bCarendarChange) { 
				if (Math.abs((gCarendarChangeTime - g_ui_current_time)) <= 1000)
				{ 
					bCarendarChange = false;
					seek_start_time = gCarendarChangeTime;

					if (g_ui_current_time > seek_start_time + (seek_range * 1000))
					{
						changeNextTimeRange();
					} else if (g_ui_current_time < seek_start_time) {
						changePrevTimeRange();
					} 
				}
			} else {
				if (g_ui_current_time > seek_start_time + (seek_range * 1000)) {
						changeNextTimeRange();
				} else if (g_ui_current_time < seek_start_time) {
						changePrevTimeRange();
				}
			}
		}

		final int currentTimeValue;
		{
			this.timezone = timezone;
			this.isDstnow = isDstnow;
			currentTimeValue = setSeekbarTimeValue();
		}

		if(prevTimeValue != 0){
			if (prevTimeValue != currentTimeValue) {
				mySeekbar.post(	new Runnable() {
					public void run() {
						if (!currentTimeTextView.isShown()) {
							mySeekbar.setProgress(currentTimeValue);
						}
					}
				});
				prevTimeValue = currentTimeValue;
			}
		}else{
			prevTimeValue = currentTimeValue;
		}
	}


	private void displayServiceChannel(Bitmap b_bmp, boolean has, int channel, long currentTime, long timezone, boolean isDstnow) {
		if (bClearView) {
			bClearView = false;
			clearImageView();
			return;
		}
		
		try {
			Message msg = handler.obtainMessage();

			if (channel == this.current_channel_number) {
				if (b_bmp == null) {
					msg.what = 3;
					msg.arg1 = channel;
					if (!has) {
						if (single_channel == 1 || Controller.current_channel_count == 1) { 
							this.cannotUseFlag[channel - 1] = 1;
						}
					}
				} else {

					 if (b_bmp.getWidth() > b_bmp.getHeight() * 2)
			            {
			                if (image == null)
			                {
			                	image = Bitmap.createScaledBitmap(b_bmp, b_bmp.getWidth(), b_bmp.getHeight() * 2, false);
			                }
			                else
			                {
			                    synchronized (image)
			                    {
			                        image.recycle();
			                        image = null;
			                      
			                        image = Bitmap.createScaledBitmap(b_bmp, b_bmp.getWidth(), b_bmp.getHeight() * 2, false);
			                    }
			                }

							msg.what = 1;
			            }
						else
			            {
					    	if(image != null)
					    	{
					    		
					    		 synchronized (image)
								 {
									image.recycle();
			                        image = null;
			                        
			                        image = b_bmp.copy(Bitmap.Config.RGB_565, true);
			                      
								 }
					    	}
					    	else
					    	{
					    		image = Bitmap.createBitmap(b_bmp); 
					    	}
					    
					    	msg.what = 1;
			            }
				}
			}

            if(b_bmp != null)
			 {
				 if(image.equals(b_bmp))
				 {
					image = b_bmp.copy(Bitmap.Config.RGB_565, true); 
				 }
				 
			 }
			handler.sendMessage(msg);
			
		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker_PB",	"Exception : ", e);
		}

		this.img_time = currentTime;
		if (seek_start_time != 0) 
		{
			if (img_time > seek_start_time + (seek_range * 1000))
			{
				changeNextTimeRange();
				
			} else if (img_time < seek_start_time)
			{
				changePrevTimeRange();
			}
		}
			this.timezone = timezone;
			this.isDstnow = isDstnow;
	}

}
