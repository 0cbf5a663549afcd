package com.pelvania.MyCCTV;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.jetbrains.annotations.NotNull;

public class ActMonitor extends Activity
		implements
			MonitorInterface,
			GestureDetector.OnGestureListener, SurfaceHolder.Callback {
		private static boolean progressing = false;
		
		private MonitorNetCtrl_Audio myAudio;
		private MonitorNetCtrl_Mic myMic;
			
		private Bitmap scaled_l2oading;
		private Bitmap l2oading;
		private Bitmap zoomed_image;

		Rect src1 = null;
		Rect src2 = null;
		Rect src3 = null;
		Rect src4 = null;
		Rect dst1 = null;
		Rect dst2 = null;
		Rect dst3 = null;
		Rect dst4 = null;

		private PTZNetCtrl PTZCtrl = null;
		private ImageView imgview_single;
	    private ActMonitor mypoint;
	    private int PTZmode = 0;
	    private boolean dZoom_useable;
	    private boolean is_zoomed;
	    private int channel_enable;
	    SurfaceView imageView1;

		private double img_width;
		private double img_height;
		private double img_x;
		private double img_y;
		private int layout_mode;
		private TextView specialView1;
		private TextView specialView2;
		private TextView specialView3;
		private TextView specialView4;
	    private EditText specialedit1;
	    private EditText specialedit2;
	    private boolean bResume = false;
	    private LinearLayout singleTitleBar;
	    private boolean[] sensorStatus;
	    
		private String mDivisionText;
		private boolean bOsd;
		private int audio_check;
		private int mic_check; 
		private ImageButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9; // PTZ SENSOR ON/OFF
		private boolean single_load;

	public void setBitmap(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm parm) 
	{
		if (bitmap == null) return;
		if (bitmap.isRecycled()) return;
		
		if (Utility.this_pkname.equals("WG_KPS")) {
			if (imgview_single != null) {
				if (imgview_single.getVisibility() == View.VISIBLE) {
					imgview_single.setVisibility(View.GONE);
				}
			}
		}
		Rect src, dst; 
		switch (parm.monNum) {
		case 1 :
			src = src1;
			dst = dst1;
			break;
		case 2 :
			src = src2;
			dst = dst2;
			break;
		case 3 :
			src = src3;
			dst = dst3;
			break;
		case 4 :
			src = src4;
			dst = dst4;
			break;
		default :
			src = null;
			dst = null;
			break;
		}
		if (src == null || dst == null) {
			setRect(parm);
			return;
		}
		Canvas c;
		if (imageView1.getWidth() != dst.width() && imageView1.getHeight() != dst.height()) {
			setRect(parm);
		}
		c = holder.lockCanvas();
		if(c == null) return;
		
		getChannelName(0, parm.channelNum);
		TextPaint text_paint;
		text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch(metrics.densityDpi){
		    case DisplayMetrics.DENSITY_LOW:
		    	text_paint.setTextSize(10);
		    	break;
		    case DisplayMetrics.DENSITY_HIGH:
		    	text_paint.setTextSize(20);
		    	break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		    	text_paint.setTextSize(15);
		    	break;
		    case DisplayMetrics.DENSITY_XHIGH:
		    	text_paint.setTextSize(25);
		    	break;
		    case DisplayMetrics.DENSITY_XXHIGH:
		    	text_paint.setTextSize(35);
		    	break;
		    default:
		    	text_paint.setTextSize(40);
		    	break;
		    
		}
		text_paint.setARGB(255, 255, 255, 255);
		text_paint.setTypeface(Typeface.DEFAULT);
		text_paint.setStyle(Paint.Style.FILL);
		
		if(dZoom_useable && is_zoomed && progressing == false)
			
		{
			//------------------Digital Zoom/Out------------
			if(img_width < (src.width()/4) || img_height < (src.height()/4))
			{

			img_width = src.width()/4;  //--- Minimum Zoom Size ----//
			img_height = src.height()/4;
			}

			if(img_x < 0) img_x = 0;
			if(img_y < 0) img_y = 0;
			if(img_x + img_width > bitmap.getWidth())
				img_x = bitmap.getWidth() - img_width;
			if(img_y + img_height > bitmap.getHeight())
				img_y = bitmap.getHeight() - img_height;
			
			if(img_x < 0 || img_y < 0) {
				WebEye.NSLog.e("WebEye_ActMonitor", "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(c);
				return;
			}
				// Image Zoom/Out~~
			if(zoomed_image != null)
			{
				zoomed_image.recycle();
				zoomed_image = null;

			}
			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int)img_x, (int)img_y, (int)img_width, (int)img_height);
				
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActMonitor", "Exception : ", e);
				zoomed_image = null;
			}
			
			if(zoomed_image != null)
			{
				Rect zoomed_rect = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
				
				c.drawColor(Color.BLACK);
				c.drawBitmap(zoomed_image, zoomed_rect, dst, null);
				c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, text_paint);
				drawZoomMap(c);
				holder.unlockCanvasAndPost(c);
				zoomed_image.recycle();
				zoomed_image = null;
				return;
			}
			else
			{
				WebEye.NSLog.e("WebEye_ActMonitor", "Error : Zoomed Image is null");
			}
		}
		else if(bitmap.getWidth() != src.width() && bitmap.getHeight() != src.height())
		{						
			holder.unlockCanvasAndPost(c);
			RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			return;
		}				
		
		// Without a zoomed image the whole frame is drawn
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		c.drawColor(Color.BLACK);
		try {
			if (src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}
			c.drawBitmap(bitmap, src, dst, null);
			c.drawText(mDivisionText, Utility.dpToPx(5), singleTitleBar.getHeight()+50, text_paint);
		}
		catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "creating bitmap image failed", e);
		}	  		
		holder.unlockCanvasAndPost(c);
   }
   
   public void setText(String text, SurfaceHolder holder, Canvas canvas, @NotNull JWebEyeParm parm) {
		Rect src = null, dst = null;
			
        switch (parm.monNum) {
            case 1 :
                src = src1;
                dst = dst1;
                single_load = false;
                break;
            case 2 :
                src = src2;
                dst = dst2;
                break;
            case 3 :
                src = src3;
                dst = dst3;
                break;
            case 4 :
                src = src4;
                dst = dst4;
                break;
        }
        /* use "if" to handle null pointer exception */
        if (src != null && dst != null) {
			if (imageView1.getWidth() != dst.width() && imageView1.getHeight() != dst.height()) {
				setRect(parm);
			}
	    } else {
            this.setRect(parm);
            return;
	    }
	    
		Canvas c;
		c = holder.lockCanvas();
		if (c == null) 
			return;
		
		c.drawColor(Color.BLACK);
		Paint p=new Paint(); 
		p.setColor(Color.WHITE); 
		p.setStyle(Paint.Style.FILL_AND_STROKE); 
		p.setTextSize(40F); 
		
		switch (layout_mode / 10) {
			case 3 :
				int textHeight =   (int)Math.ceil(p.getTextSize());
				int textWidth =  (int)Math.ceil(p.measureText(text));
				int x = (imageView1.getWidth() - textWidth) / 2;
				int y = textHeight + (imageView1.getHeight() -   textHeight) / 2;
				x += imageView1.getLeft();
				y += imageView1.getTop();
				c.drawText(text, x, y, p); 
				
				break;
			
			case 4 :
				c.drawText(text, 30, 30, p); 
				break;
			
			default:
				break;
		}
		
				
		holder.unlockCanvasAndPost(c);
   }
   
   private void getChannelName(int interval, int mPos) {
	   //---------------------Channel Get Name-------------------//
	   if( (mPos - 1) < 0) return;

	   if (interval < 0) return;

	   try {
		   if (Utility.aryChname.length > (mPos - 1) && Utility.aryChname[mPos - 1] != null) {
			   if (bOsd) {
				   mDivisionText = Utility.aryChname[mPos - 1].toString();
				   if (Utility.aryChname[mPos - 1].toString().equals(""))
					   mDivisionText = mypoint.getString(R.string.Channel_)+ mPos;
			   } else {
				   mDivisionText = "";
			   }
		   } else {
			   mDivisionText = mypoint.getString(R.string.Channel_)+ mPos;
		   }
	   }
	   catch (NullPointerException e) 
	   {	
		   e.printStackTrace();
	   } 
	   catch (IndexOutOfBoundsException e) 
	   {	
		   e.printStackTrace();
	   }
	   catch (Exception e)
	   {
		   	e.printStackTrace();
	   }
  }
   
   public void RefreshRect(int width, int height) {
	   
	   Rect tsrc = null, tdst = null;
		
	   if(imageView1.getWidth() == 0) return;
		
	   if (width > height*2) {
		   height *= 2;
	   }
	   
	   if (width < height) {
		   width *= 2;
	   }
	   
	   int diffx = 0;
	   int diffy = 0;
	   int w1=0, w2=0;
	   if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		   w1 = imageView1.getWidth();
		   w2 = imageView1.getHeight();
	   } else {
		   w1 = imageView1.getWidth();
		   w2 = (int)(w1 / (double)width * height);
		   
		   if (w2 > imageView1.getHeight()) {
			   w2 = imageView1.getHeight();
			   w1 = (int)(w2 / (double)height * width);

		   }
	   }
		
	   
	   if (w1 == imageView1.getWidth()) { // top, bottom
		   diffy = (imageView1.getHeight() - w2)/2;
		   diffx = 0;
	   } else if (w2 == imageView1.getHeight()) {
		   diffx = (imageView1.getWidth() - w1)/2;
		   diffy = 0;
	   }
	   
	   tsrc = new Rect(0, 0, width , height);
	   tdst = new Rect(diffx, diffy, w1 + diffx, w2 + diffy );

	   // only for the first monitor: src, dest for source/destination
		src1 = tsrc; 
		dst1 = tdst;
	   
		try {
			if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
			synchronized (scaled_l2oading) {
				if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
					if (scaled_l2oading.getWidth() != width ||
						scaled_l2oading.getHeight() != height) {
					}
				}
			}
			} else {
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
   }
   
   
   public void setRect(JWebEyeParm parm) {

		WebEye.NSLog.w("WebEye_ActMonitor", "set Rect "+parm.monNum);
		Rect tsrc = null, tdst = null;
		int width = parm.getSrc_width();
		int height = parm.getSrc_height();
		if(imageView1.getWidth() == 0) return;
		
		int resolution = parm.getResolution();
		if (resolution == 3 || resolution == 7) {
			if (parm.resolution_name.length() == 0 || parm.resolution_name.equals("HALF")) {
				height *=2;	
			}
	   }
	   int diffx = 0;
	   int diffy = 0;
 
	   int w1=0, w2=0;
	   if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		   w1 = imageView1.getWidth();
		   w2 = imageView1.getHeight();
	   } else {
		   w1 = imageView1.getWidth();
		   w2 = (int)(w1 / (double)width * height);
		   
		   if (w2 > imageView1.getHeight()) {
			   w2 = imageView1.getHeight();
			   w1 = (int)(w2 / (double)height * width);
		   }
	   }
		

	   if (w1 == imageView1.getWidth()) { // top, bottom
		   diffy = (imageView1.getHeight() - w2)/2;
		   diffx = 0;
	   } else if (w2 == imageView1.getHeight()) {
		   diffx = (imageView1.getWidth() - w1)/2;
		   diffy = 0;
	   }

	   tsrc = new Rect(0, 0, width , height);
	   tdst = new Rect(diffx, diffy, w1 + diffx, w2 + diffy );
	   	   
		switch (parm.monNum) {
		
			case 1 :
	
				src1 = tsrc; 
				dst1 = tdst;
				
				break;
			case 2 :
				
				src2 = tsrc; 
				dst2 = tdst;
				
				break;
			
			case 3 :
				
				src3 = tsrc; 
				dst3 = tdst;
				
				break;
			case 4 :
				
				src4 = tsrc; 
				dst4 = tdst;
				
				break;
			default:
			
				break;
		}
		
		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
				Log.e("WebEye_ActMonitor", "when the memory allocaion fails width=" + width + ", height = " + height);
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "loading image create failed", e);
		}
		
		
   }
   
   private boolean ChannelEnable(int mPos) { 
	   return ((channel_enable >> (mPos-1)) & 0x01) == 1;
   }
   
   public void ptzReset() {
	   ptzDisconnect(0);
   }


   
   	public void HideProgress(int msgID)
	{
		
	}
	
   	@Override
   	public void loginOK(int width) {
   		
   		
   	}
   	

   	
   	private void audioOnCheck(boolean isShowDisabledMessage) {
   		if(audio_check == 1){
   			if(myAudio != null){
   				myAudio.stopService();
   				audio_check = 0;
   			} else {
   				Log.e("WebEye_ActMonitor","audio is null");
   			}
   			myAudio.myAudioPlayer.Stop();
   			myAudio.onDisconnect();
   			myAudio =null;
   			btn5.setImageResource(R.drawable.btn_sound_off);

   			if (isShowDisabledMessage == true)
   				Toast.makeText(getApplicationContext(),R.string.audio_stop ,Toast.LENGTH_LONG).show();
   		}	
   	}
   	
   	private void micOnCheck(boolean isShowDisabledMessage) {
   		if (mic_check == 1) {
			if (myMic != null) {
				myMic.stopService();
				mic_check = 0;
			}
			myMic.onDisconnect();
			myMic = null;
	   		btn3.setImageResource(R.drawable.btn_mic_off);
			if (isShowDisabledMessage == true)
				Toast.makeText(getApplicationContext(), R.string.mic_stop ,Toast.LENGTH_SHORT).show();
   		}
   	}
		// Sensor
	@Override
	public void ptzSensorStatus(boolean[] status, short[] temp) {
		if (status == null) return;
		if (PTZmode == 4 && PTZCtrl.specialPTZ == true) { 
			if (sensorStatus == null) {
				if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
					sensorStatus = new boolean[9];
					System.arraycopy(status, 0, sensorStatus, 0, 9);
				} else { 
					sensorStatus = new boolean[6];
					System.arraycopy(status, 0, sensorStatus, 0, 6);
				}
		    } else {
		    	if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
		    		System.arraycopy(status, 0, sensorStatus, 0, 9);
		    	} else { 
		    		System.arraycopy(status, 0, sensorStatus, 0, 6);
		    	}
		    }

				runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					if (sensorStatus[0] == true)
						btn1.setImageResource(R.drawable.r_1);
					else
						btn1.setImageResource(R.drawable.w_1);
					
					if (sensorStatus[1] == true)
						btn2.setImageResource(R.drawable.r_2);
					else
						btn2.setImageResource(R.drawable.w_2);
					
					if (sensorStatus[2] == true)
						btn3.setImageResource(R.drawable.r_3);
					else
						btn3.setImageResource(R.drawable.w_3);
					
					if (sensorStatus[3] == true)
						btn4.setImageResource(R.drawable.r_4);
					else
						btn4.setImageResource(R.drawable.w_4);
					
					if (sensorStatus[4] == true)
						btn5.setImageResource(R.drawable.r_5);
					else
						btn5.setImageResource(R.drawable.w_5);
					
					if (sensorStatus[5] == true)
						btn6.setImageResource(R.drawable.r_6);
					else
						btn6.setImageResource(R.drawable.w_6);
					
					if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
						if (sensorStatus[6] == true)
							btn7.setImageResource(R.drawable.r_7);
						else
							btn7.setImageResource(R.drawable.w_7); 
						 
						if (sensorStatus[7] == true)
							btn8.setImageResource(R.drawable.r_8);
						else
							btn8.setImageResource(R.drawable.w_8);
						
						if (sensorStatus[8] == true)
							btn9.setImageResource(R.drawable.r_9);
						else
							btn9.setImageResource(R.drawable.w_9);
						
						float t1 = 0, t2 = 0;
						if (temp != null) {
							t1 = (temp[0] > 0 ) ? temp[0]/(float)10 : 0; 
							t2 = (temp[1] > 0 ) ? temp[1]/(float)10 : 0;
							specialView1.setText(String.valueOf(t1) + "\u2103" );
							specialView2.setText(String.valueOf(t2) + "%" );
							specialView3.setText(String.valueOf(temp[2]));
							specialView4.setText(String.valueOf(temp[3]));
							
                            if (bResume) {
                                bResume = false;
                                specialedit1.setText(String.valueOf(t1));
							    specialedit2.setText(String.valueOf(t2));
                            }
						}
					}
				}
		}));
	  }
	}
	
	@Override
	public void onServiceStop(JWebEyeParm parm) {

	}
	
	@Override
	public void onFrameStart() {
	}
	
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	    
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		    float distanceY) {
	    return true;
	}

	public void onShowPress(MotionEvent e) {
	    
	}

	public boolean onSingleTapUp(MotionEvent e) {
	    return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
	                int arg3) {
	    
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	    
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	    
	}

}
