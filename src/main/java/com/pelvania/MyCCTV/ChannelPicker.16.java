package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker extends Activity  implements MonitorInterface, SurfaceHolder.Callback{
	
	private static SoundPool pool = new SoundPool(1, 3, 0);
	private int sound_id = -1;
	private int audio_check;
	private int mic_check;
	private MonitorNetCtrl_Audio myAudio;
	private MonitorNetCtrl_Mic myMic;
	JWebEyeParm parm;
	int cnt_channel;
	int cur_page = 0;
	int cur_div_index = 1;
	int cnt_channel_onepage=0;
	
	MyGridItemAdapter gia;
	private Toast mToast;
	
	ChannelPicker mypoint = this;		
	
	public int service_channel = 0;	// 1 while in live mode
	private int single_channel = 0;	// 1 while showing a single channel

	private boolean[] sensorStatus = null;
	
	private int current_channel_number;
	private boolean bResume;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	String mDivisionText;
	private int hw_columnCount;
	private int hw_currOnepageCount;
	private TextView[] hwVideoChText;
	private TextureView[] hwVideoView;
	private int curDivIndex;

	private PTZNetCtrl PTZCtrl;
	private int PTZmode;
	private boolean swife_YN;
	private boolean bOsd;

	private double display_height;
	private double display_width;
	private Bitmap displayimage;
	private double img_height;
	private double img_width;
	private double img_x;
	private double img_y;
	private Bitmap zoomed_image;
	Display display;
	private boolean bDraw;
	Rect src;
	Rect dst;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;

	private TextView specialView1;
	private TextView specialView2;
	private TextView specialView3;
	private TextView specialView4;
	private EditText specialedit1;
	private EditText specialedit2;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("LongLogTag")
	private String createExternalStoragePublicPicture_Multi_Texture(boolean sound_flag, JWebEyeParm sparm, int i) {

		// Get the directory for the user's public pictures directory.
		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	    java.util.Date nd = new Date();
	    StringBuffer sb = new StringBuffer();
	    FieldPosition fp = new FieldPosition(0);
	    sdf.format(nd, sb, fp );
	    
	    String fileName = "";
	    if( sparm.win_dvr == 0 )
	    	fileName = sparm.address.trim() + "_Ch" + sparm.channelNum + "_" + sb.toString() + ".jpg";
	    else
	    	fileName =  sparm.alias.trim() + "_Ch" + sparm.channelNum + "_" + sb.toString() + ".jpg";
	    
	    File dir = new File(path.getAbsolutePath()+"/"+mypoint.getString(R.string.app_name)); 

		
	    path.mkdirs();
	    dir.mkdir();
	    
	    // Create the file.
		File file = new File(dir, fileName);
		
		Bitmap snapshotBitmap = Bitmap.createBitmap(hwVideoView[i].getBitmap());
		
    		try{
    			
    			FileOutputStream out;
    			out = new FileOutputStream(file);
    			
    			BufferedOutputStream bfos = new BufferedOutputStream(out);
	    		try{
	    			
	    			synchronized(snapshotBitmap){
		    			int snapshotWidth = snapshotBitmap.getWidth();
		    			int snapshotHeight = snapshotBitmap.getHeight();
		    			int nSizeType = 0;
		    			
		    			if( snapshotWidth > snapshotHeight*2 ) {
		    				snapshotHeight = snapshotHeight*2;
		    				nSizeType = 1;
		    			}
		    			
		    			if( snapshotWidth < snapshotHeight ) {
		    				snapshotWidth = snapshotWidth*2;
		    				nSizeType = 1;
		    			}

		    			
		    			if( nSizeType == 1 )
		    				Bitmap.createScaledBitmap(snapshotBitmap, snapshotWidth, snapshotHeight, true)
														.compress(Bitmap.CompressFormat.JPEG, 100, bfos);
		    			else
		    				snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bfos);
		    			
						
		    			bfos.flush();
		    			bfos.close();
		    			
		    			if(sound_flag == true)
		    			{
		    				pool.play(sound_id, 1f, 1f, 0, 0, 1);
		    				
		    				String MsgT = "";

		    				String s1;
		    				int chstart = (curDivIndex * hw_currOnepageCount);
		    				
		    				s1 = getString(R.string.The_screen_is_saved_in_the_photo_album)+"\n"+dir;
		    					
		    				MsgT = s1;
		    				
		    				if( this.mToast == null ) {
		    					this.mToast = Toast.makeText(this.getApplicationContext(), MsgT + "0", Toast.LENGTH_LONG);
		    				}

		    				this.mToast.setText(MsgT + " " + getString(R.string.Channel_) + " " + (chstart+1) + "~" + (chstart+hw_currOnepageCount));
		    				// only the last channel of the page shows the toast
	    					if( sparm.channelNum == chstart + hw_currOnepageCount ) {
	    						this.mToast.show();
	    					}
			    			
		    			}
	    			    				
			            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			            final Uri uri = Uri.fromFile(file);
			            intent.setData(uri);
			            sendBroadcast(intent);
		
			            // Tell the media scanner about the new file so that it is immediately available to the user.
			            MediaScannerConnection.scanFile(
			                this,
			            	new String[] { file.getAbsolutePath() },
			                null,
			                new MediaScannerConnection.OnScanCompletedListener() {
			                    @Override
			                    public void onScanCompleted(String path, Uri uri) {
			                    }
			                });
	    			}
	    		}catch(Exception ee){
	    			Log.e("WebEye_ActChannelPicker", "Exception : ", ee);
	    			bfos.close();
	    		}
			} catch (IOException e) {
				// Unable to create file, likely because external storage is
				// not currently mounted.
				WebEye.NSLog.w("ExternalStorage", "Error writing " + file, e);
			}
		
		return file.toString();
	}	
		
	public void dZoomInit()	{
		

		Log.d("WebEye_ActChannelPicker", "dZoomInit()");
		img_x = 0;
		img_y = 0;
		
		setRectServiceChannel(parm);
		img_width = src.width();
		img_height = src.height();

		display_width = display.getWidth();
		display_height = display.getHeight();

    	dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	
	}
	
    private float startX, startY;
    private long startMSec;
    
	public void dZoom_onFling(MotionEvent event)	{
	
    	if (dZoom_useable == false) {
    		return;
    	}
    	
    	if (is_zoomed == false) {
    		
            float velocity = (event.getX() - startX) * 1000 / (System.currentTimeMillis() - startMSec);

            //아래,위로 움직임이 있으면 실행하지 않는다.
            try {
                if (Math.abs(startY - event.getY()) > 250) {
                	return;
                }
                
                //오른쪽에서 왼쪽으로 Fling했을 때
                if (startX - event.getX() > 120 && Math.abs(velocity) > 200) {	//  다음 Channel 로 이동
            		
    	    		if( PTZmode == 3 ) {
    	    			
    	    			parm.channelNum++;
    	    			if( parm.channelNum > cnt_channel )
    	    				parm.channelNum = 1;
    	    			
    	    			// 카메라 모드가 변경될 때
    	    			audioOnCheck(true);
    	    			micOnCheck(true);
    	    			
    	    			if( parm.win_dvr == 2 ) {
            				int ccc = parm.channelNum;
            				
            				while( !ChannelEnable(ccc) ) {
            					ccc++;
            					if( ccc > cnt_channel ) {
            						parm.channelNum--;
            						dZoom_fling = 20;
            						return;
            					}
            					
            				}
            				
            				parm.channelNum = ccc;
            			}
    	    			
    	    			if( service_channel == 1 ) {
    					 	cur_div_index = parm.channelNum;
    						ChangeDivision(cur_div_index, Controller.current_channel_count);
    	    			}
    	    			else if( single_channel == 1 ) {
    	    				
    	    				int midx=0;
    	    				
    	    				if( cur_page > 0 && parm.channelNum == 1 ) {
    	    					parm.channelNum = cur_page * cnt_channel_onepage + 1;
    	    					midx = 1;
    	    				}
    	    				else if( (cur_page+1) * cnt_channel_onepage < parm.channelNum ) {
    	    					midx = parm.channelNum - ((cur_page+1) * cnt_channel_onepage);
    	    					parm.channelNum = cur_page * cnt_channel_onepage + 1;
    	    				}
    	    				else
    	    					midx = cnt_channel_onepage - ((cur_page+1) * cnt_channel_onepage - parm.channelNum);
    	    				
							current_channel_number = parm.channelNum;
    		            	mDivisionText = String.format("CH %d", parm.channelNum);
    		            	
    		            	swife_YN = true;
    		            	displayServiceChannel( gia.myImage[midx-1], true, current_channel_number );
    		            	
    		            	startSingleChannel(parm.channelNum);
    		            	
    	    			}
    	    			
    	    			
    	    			closeStreamMenu();
    	    			dZoom_fling = 20;
    	    		}
            		
                }
                //왼쪽에서 오른쪽으로 Fling 했을 때
                else if (event.getX() - startX > 120 && Math.abs(velocity) > 200) {	//  이전 Channel 로 이동
            		
            		if( PTZmode == 3 ) {
                		
            			parm.channelNum--;
        				if( parm.channelNum <= 0 )
        					parm.channelNum = cnt_channel;
        				
        				// 카메라 모드가 변경될 때
        				audioOnCheck(true);
    	    			micOnCheck(true);
        				
        				if( parm.win_dvr == 2 ) {
            				int ccc = parm.channelNum;
            				
            				while( !ChannelEnable(ccc) ) {
            					ccc--;
            					if( ccc <= 0 ) {
            						parm.channelNum++;
            						dZoom_fling = 20;
            						return;
            					}
            					
            				}
            				
            				parm.channelNum = ccc;
            			}
        				
        				if( service_channel == 1 ) {
        					cur_div_index = parm.channelNum;
        					ChangeDivision(cur_div_index, Controller.current_channel_count);
        				}
        				else if( single_channel == 1 ) {
        					int midx = 0;
        					
        					if( cur_page == 0 && cnt_channel == parm.channelNum ) {
        						midx = cnt_channel_onepage;
        						parm.channelNum = cnt_channel_onepage;
        					}
        					else if( (cur_page * cnt_channel_onepage)+1 > parm.channelNum ) {
        						midx = cnt_channel_onepage;
        						parm.channelNum = (cur_page * cnt_channel_onepage + cnt_channel_onepage);
        					}
        					else
        						midx = cnt_channel_onepage - ((cur_page+1) * cnt_channel_onepage - parm.channelNum);
        				
        					Log.d("WebEye_ActChannelPicker", " midx - "+midx );
        					
							current_channel_number = parm.channelNum;
    		            	mDivisionText = String.format("CH %d", parm.channelNum);
    		            	
    		            	swife_YN = true;
    		            	displayServiceChannel( gia.myImage[midx-1], true, current_channel_number );
    		            	
        					startSingleChannel(parm.channelNum);
        					Log.e("WebEye_ActChannelPicker", "PCW_V44 : dZoom_onFling 2" );
        				}
        				
        				closeStreamMenu();
        				dZoom_fling = 20;
            		}
                	
                }
     
                // 카메라 모드가 변경될 때, 2개 이상의 카메라 사용용
                if( ((dZoom_fling == 21)||(dZoom_fling == 22)) ){
                	
                	audioOnCheck(true);
                	micOnCheck(true);
                }
                
                
            }catch(Exception e) {
    	    	WebEye.NSLog.e("WebEye_ActChannelPicker", "dZoom onFling Exception", e);
    	    }
		
    	}
	
	}
		
	public void drawZoomMap(Canvas c) {
		
		try {
				
		if (dZoom_mode == 10) {
			return;
		}
	
		int myMargin = (int) (display_width/100);
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		
		if( null == c ) {
			return;
		}
		
		if( null == displayimage ) {
			return;
		}
		
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAlpha(153);
		// DRAW ENTIRE IMAGE AT TOP LEFT
		Rect rect1 = 
			new Rect(
					dst.left   + myMargin, 
					dst.top    + myMargin, 
					dst.left   + dst.width()/4  + myMargin, 
					dst.top    + dst.height()/4 + myMargin);
		
		if( null != displayimage ) {
			synchronized(displayimage) {
				if (displayimage != null) {
					c.drawBitmap(displayimage, src, rect1, myPaint);
				}
			}//end of synchronized(displayimage)
		}
		
		
		
		// red frame marking the visible part of the image
		myPaint.setARGB(255,255,0,0);
		int frameLeft = (int) (rect1.left + ((img_x * rect1.width())/src.width()));
		int frameTop = (int) (rect1.top + ((img_y * rect1.height())/src.height()));
		Rect rect2 = 
			new Rect(
					frameLeft, 
					frameTop, 
					(int) (((img_width * dst.width())/src.width())/4) + frameLeft, 
					(int) (((img_height * dst.height())/src.height())/4) + frameTop);
					c.drawRect(rect2, myPaint);
		
		}catch( NullPointerException npe )
		{
			npe.printStackTrace();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
			
	}
	
	
	
	
	
	@Override
	public void onFrameStart() {
		
		if (bDraw == false)
			bDraw = true;
		
		
		runOnUiThread(new Thread(new Runnable() {
	        public void run() {
	        	setStreamBtnTxt();
	        	}
	        	
	        }));
		
		if( service_channel == 1 ) {
			if( Controller.current_channel_count == 1 )
				mDivisionText = String.format("CH %d", current_channel_number);
		}
		else if( single_channel == 1 ) {
			mDivisionText = String.format("CH %d", parm.channelNum );
		}

	}
	
	
	private void audioOnCheck(boolean isShow){
		if( audio_check == 1 ) {
	    	if( myAudio != null ) {
	    		myAudio.stopService();
	    		audio_check = 0;
	    	}
	    	else
	    		Log.e( "WebEye_ActChannelPicker", "audio is null" );
	    	
	    	
	    	myAudio.myAudioPlayer.Stop();
	    	myAudio.onDisconnect();
	    	myAudio = null;
	    	btn5.setImageResource(R.drawable.btn_sound_off);
	    	
	    	if(isShow)
	    	Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
		}
	}

	private void micOnCheck(boolean isShow){
		if( mic_check == 1 ) {
	    	if( myMic != null ) {
	    		myMic.stopService();
	    		mic_check = 0;
	    	}
	    	
	    	myMic.onDisconnect();
	    	myMic = null;
	    	btn3.setImageResource(R.drawable.btn_mic_off);
	    	if(isShow)
	    	Toast.makeText(getApplicationContext(), R.string.mic_stop, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void ptzSensorStatus(final boolean[] status, final short[] jsonvalue) {
		
		if( PTZCtrl == null )
			return;
		
		if( status == null )
			return;
		
		if( PTZmode == 4 ) {
			if( PTZCtrl.specialPTZ  ) {
				
				if( sensorStatus == null ) {
					if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 ) {
						sensorStatus = new boolean[9];
						System.arraycopy(status, 0, sensorStatus, 0, 9);
					}
					else {
						sensorStatus = new boolean[6];
						System.arraycopy(status, 0, sensorStatus, 0, 6);
					}
				}
				else {
					if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 )
						System.arraycopy(status, 0, sensorStatus, 0, 9);
					else
						System.arraycopy(status, 0, sensorStatus, 0, 6);
				}
				
				
				
				runOnUiThread(new Thread(new Runnable() {
			        public void run() {

			        	if( sensorStatus[0] ) {
				        	btn1.setImageResource(R.drawable.r_1);
				        	btn1.setAdjustViewBounds(true);
				        	btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
				        	
			        	}
			        	else {
				        	btn1.setImageResource(R.drawable.w_1);
				        	btn1.setAdjustViewBounds(true);
				        	btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);

			        	}
			        	
			        	if( sensorStatus[1] )
				        	btn2.setImageResource(R.drawable.r_2);
			        	else
			        		btn2.setImageResource(R.drawable.w_2);
			        	
			        	if( sensorStatus[2] )
				        	btn3.setImageResource(R.drawable.r_3);
			        	else
			        		btn3.setImageResource(R.drawable.w_3);
			        	
			        	if( sensorStatus[3] )
				        	btn4.setImageResource(R.drawable.r_4);
			        	else
			        		btn4.setImageResource(R.drawable.w_4);
			        	
			        	if( sensorStatus[4] )
				        	btn5.setImageResource(R.drawable.r_5);
			        	else
			        		btn5.setImageResource(R.drawable.w_5);
			        	
			        	if( sensorStatus[5] )
				        	btn6.setImageResource(R.drawable.r_6);
			        	else
			        		btn6.setImageResource(R.drawable.w_6);
			        	
			        	if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 ) {
				        	if( sensorStatus[6] )
					        	btn7.setImageResource(R.drawable.r_7);
				        	else
				        		btn7.setImageResource(R.drawable.w_7);
				        	
				        	if( sensorStatus[7] )
					        	btn8.setImageResource(R.drawable.r_8);
				        	else
				        		btn8.setImageResource(R.drawable.w_8);
				        	
				        	if( sensorStatus[8] )
					        	btn9.setImageResource(R.drawable.r_9);
				        	else
				        		btn9.setImageResource(R.drawable.w_9);
				        	
				        	if( jsonvalue != null ) {
				        		
				        		float temperature = 0;
				        		float humidity = 0;
				        		
				        		if( jsonvalue[0] > 0 )
				        			temperature = jsonvalue[0]/(float)10;
				        		
				        		if( jsonvalue[1] > 0 )
				        			humidity = jsonvalue[1]/(float)10;
				        		
				        		specialView1.setText( temperature+"\u2103" );
				        		specialView2.setText( humidity+"%" );
				        		
								specialView3.setText( jsonvalue[2]+"" );
								specialView4.setText( jsonvalue[3]+"" );
								
								if( bResume == true ) {
									bResume = false;
									specialedit1.setText( temperature+"" );
									specialedit2.setText( humidity+"" );
								}
								
				        	}
			        	}
			        }
		        }));		
				
			}
			
		}
		
	}



	private void FillChannelText(final int chno, final int nMode) {
		if ( chno <= 0 ) return;
		
		try {
			TextView tv;
			String strTmp = "";
			int chIdx = chno - 1;
			// label slots are laid out in rows of four
			int nWidthIdx = chno - (curDivIndex * hw_currOnepageCount);
			
			
			if( hw_columnCount == 2 ) {
				if (nWidthIdx == 1)
					nWidthIdx = 0;
				else if (nWidthIdx == 2)
					nWidthIdx = 1;
				else if (nWidthIdx == 3)
					nWidthIdx = 0 + 4;
				else if (nWidthIdx == 4)
					nWidthIdx = 1 + 4;
			}
			else if( hw_columnCount == 3 ) {
				if (nWidthIdx == 1)
					nWidthIdx = 0;
				else if (nWidthIdx == 2)
					nWidthIdx = 1;
				else if (nWidthIdx == 3)
					nWidthIdx = 2;
				else if (nWidthIdx == 4)
					nWidthIdx = 0+4;
				else if (nWidthIdx == 5)
					nWidthIdx = 1+4;
				else if (nWidthIdx == 6)
					nWidthIdx = 2+4;
				else if (nWidthIdx == 7)
					nWidthIdx = 0+8;
				else if (nWidthIdx == 8)
					nWidthIdx = 1+8;
				else if (nWidthIdx == 9)
					nWidthIdx = 2+8;
			}
			else if( hw_columnCount == 4 ) {
				nWidthIdx--;
			}
			
			if ( nWidthIdx < 0 ) return;
			
			if (hwVideoChText == null) return;
			if (nWidthIdx >= hwVideoChText.length) return;
			
			if (hwVideoChText == null) return;
			if (hwVideoChText[nWidthIdx] == null) return;
			tv = hwVideoChText[nWidthIdx];
	
			if( tv != null ) {
				
				if (chIdx >= 0) {
					if (Utility.aryChname[chIdx] != null && Utility.aryChname.length >= chIdx)
						strTmp = Utility.aryChname[chIdx].toString();
					else
						strTmp = mypoint.getString(R.string.Channel_) + chno;
					
					if (strTmp.equals("") == true)
						strTmp = mypoint.getString(R.string.Channel_) + chno;
				}
				
				if( Utility.this_pkname.equals("WG_KPS") ) {
					hwdecodeNovideo(chno, nMode);
					tv.setText(strTmp);
				}
				else {
					if( nMode == 1 )
						strTmp += " / "+getString( R.string.NoVideo );
					else if( nMode == 2 )
						strTmp += " / "+getString( R.string.CannotUse );
					else if( nMode == 3 )
						strTmp += " / "+getString( R.string.settings_disabled );
					tv.setText(strTmp);
				}
				
				if( bOsd == false ) {
					tv.setText("");
				}
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	}
