package com.pelvania.MyCCTV;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {

    int cur_page = 0;
    int cnt_channel_onepage = 0;
    MyGridItemAdapter gia ;
    private Bitmap cannot_use_text;

    public int service_channel = 0;
    private int single_channel = 0;
    String mDivisionText ;

    private int[] signalFlag = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    private boolean bUseFPS = false;
    // Channel Picker에서만 사용 멀티-->싱글로 전환 한 후 반드시 사용 Error Image 리프레쉬 하기 위한 타이머 
    public long bMultitoSingle_timer= 0;

    private boolean is_zoomed=false;

    private LinearLayout singleHeaderBar;
    SurfaceView imageView;
    private boolean bUseTextureView = false; 

    private int[] channelNumber = null;
    private int[] unAuthRightFlagCount = null;
    private int current_channel_number;

    private double img_x;
    private double img_y;
    private double img_width;			// image zoom 가로
    private double img_height;		// image zoom 세로

    private static int DZOOM_MAX = 4;

    private Bitmap zoomed_image=null;
    private boolean dZoom_useable;

    Rect src ;
    Rect dst ; 
	private boolean bDraw;

    private Handler handler;

    /*
     * Internal Video out 큰 화면 출력
     */
    private static int nVideoout = 0;

    static int column_size = 2;     
  
	private Bitmap bmpDisabledChannel;
	
	/***
	 * 채널 상태값에 따른 Error Message Display
	 */

    @Override
    public void displayError(int channelNum, int arg) {

        int channel = channelNum - cur_page *  cnt_channel_onepage -1;

        try {

            switch (arg) {
				case 5: /** UNAUTHORIZED RIGHT **/
					if(Utility.this_pkname.equals("WG_KPS")||Utility.this_pkname.equals("WG_MARTEYE")||Utility.this_pkname.equals("WG_EBELL")){
						cannotUseFlag[channelNum - 1] = 1;
					}
		
			   
		            if (service_channel == 1 || single_channel == 1) {
		            	
		                Message message = handler.obtainMessage();
		                message.what = 3;
		                if (message.arg1 != 0) {
		                    message.arg1 = 0;
		                }                 
		                handler.sendMessage(message);	
		                return;
		            }
		            
		            if(bUseTextureView){
	
			            /**
			             * ERR_UNAUTH_RIGHT 에러는 채널마다 한 번만 처리
			             */
			            try {
			                if(unAuthRightFlagCount != null) {
			                    if(unAuthRightFlagCount[channelNum - 1] == 1) {
			                        return;
			                    }else {
			                        unAuthRightFlagCount[channelNum - 1] = 1;
			                        Log.d("WebEye_ActChannelPicker", "ERR_UNAUTH_RIGHT"+" CH : "+unAuthRightFlagCount[channelNum - 1]+" CH Num "+channelNum );
			                    }
			                }
			            } catch(IndexOutOfBoundsException ie) {
			            	
			            }
		
	                    Message msg = null ;
	                    Message msg2 = null ;
						int nRequestCh = (channelNum-1) != 0 ? (channelNum -1) % cnt_channel_onepage : 0;
	                    msg = Message.obtain(handler, 21, channelNum-1, nRequestCh);
	                    handler.sendMessageDelayed(msg, 200);
	                    msg2 = Message.obtain(handler, 19, channelNum, 2);
	                    handler.sendMessage(msg2);
	                    return;
		            }
		            
	                Message message = handler.obtainMessage();
	                message.what = 1;                
	                if(nVideoout == 1){
	                	Bitmap scaled = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth()/column_size, cannot_use_text.getHeight()/column_size, false);
			    		Bitmap resultedScaled= scaled.copy(Bitmap.Config.RGB_565, true);  			
			    		gia.myImage[channel] =  resultedScaled;
	                }else gia.myImage[channel] = cannot_use_text;

                    handler.sendMessage(message);
					return;
	            
				case 69634: /** CHANNEL DISABLED */
				case 65537:
					disabledFlag[channelNum - 1] = 1;

					if (service_channel == 1 || single_channel == 1) {
						
		                Message message = handler.obtainMessage();
		                message.what = 3;	
	                     if(single_channel == 1 || (service_channel == 1 && Controller.current_channel_count  == 1)){
	                        if(current_channel_number == channelNum)	message.arg1 = 1;
	                    }
	                    else {	if(message.arg1 != 0) message.arg1 = 0; }
	                	handler.sendMessage(message);	
		                return;
					}
		            if(bUseTextureView){
						Message msg = Message.obtain(handler, 19, channelNum, 3);
						handler.sendMessage(msg);
						return;
	                 }

    		    	Message message = handler.obtainMessage();
    		    	message.what = 1;
	                if(nVideoout == 1){
	                	Bitmap scaled = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth()/column_size, bmpDisabledChannel.getHeight()/column_size, false);
	                	Bitmap resultedScaled= scaled.copy(Bitmap.Config.RGB_565, true);  			
	                	gia.myImage[channel] =  resultedScaled;
	                }else gia.myImage[channel] = bmpDisabledChannel;
					
    		    	handler.sendMessage(message);
                return;
	        }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    } 
    
	/*
	 *  Bitmap 출력 처리하기..
	 */

    public void setBitmap(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm webEyeParm) {
        if ((bitmap == null) || (bitmap.isRecycled())) {
            Log.e("WebEye_ActChannelPicker", "Bitmap image not valid");
			return;
		}
		
		if (src == null || dst == null) {
			setRectServiceChannel(webEyeParm);
            Log.e("WebEye_ActChannelPicker", "setRect");
			return;
		} else if ((imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) ) {
			setRectServiceChannel(webEyeParm);
		} else if ((bitmap.getWidth() != src.width() && bitmap.getHeight() != src.height()) ) {
			RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			return;
		}		

		
		Canvas canvas2 = holder.lockCanvas();
		if (canvas2 == null) {
			Log.e("WebEye_ActChannelPicker", "lockCanvas fail");
			return;
		}

		getChannelName(0,current_channel_number);
		if(dZoom_useable && is_zoomed==true){
			if(img_width < src.width()/DZOOM_MAX || img_height < src.height()/DZOOM_MAX){
				img_width = src.width()/DZOOM_MAX;
				img_height = src.height()/DZOOM_MAX;
			}
			if(img_x < 0)img_x = 0;
			if(img_y < 0)img_y = 0;
			if(img_x + img_width > bitmap.getWidth())img_x = bitmap.getWidth() - img_width;
			if(img_y + img_height > bitmap.getHeight())img_y = bitmap.getHeight() - img_height;
			
			if (img_x < 0 || img_y < 0) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(canvas2);
				return;
			}
			
			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}
			
			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Exception : ", e);
				zoomed_image = null;
			}

			if (zoomed_image != null) {
				canvas2.drawColor(Color.BLACK);
				Rect src2 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());
				canvas2.drawBitmap(zoomed_image, src2, dst, null);
				drawZoomMap(canvas2);
				holder.unlockCanvasAndPost(canvas2);
				zoomed_image.recycle();
				zoomed_image = null;
				return;
			} else {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Error : Zoomed Image is null");
			}
		}
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		canvas2.drawColor(Color.BLACK);

		try {
			
			/**
			 * src를 Bitmap의 실제 해상도에 맞춤
			 */
			if(src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}
	
			synchronized (bitmap) {				
				if(Controller.current_channel_count == 1){
					if(signalFlag[current_channel_number-1] == 1){
						canvas2.drawBitmap(bitmap, src, dst, null);
					}
				}else{
					canvas2.drawBitmap(bitmap, src, dst, null);
				}
			}

			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			switch(metrics.densityDpi) {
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
				case 480:
					paint.setTextSize(35);					
					break;
				default:
					paint.setTextSize(40);
					break;
	
			}
			
			paint.setARGB(255, 255, 255, 255);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStyle(Paint.Style.FILL);	


			if(bUseFPS) {
				if(lPrevTick == 0) {
					lPrevTick = System.currentTimeMillis();
				}
				++nFrameCount;
				if(System.currentTimeMillis() -lPrevTick >= 1000) {
					Log.i("WebEye_ActChannelPicker", String.format("%dfps", nFrameCount));
					nFrameCount = 0;
					lPrevTick = System.currentTimeMillis();
				}
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
			} else {
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
			}

			/**
			 * << Signal Status에 따른 Text Draw>>
			 * 각 Index에 해당하는 채널의 Rect를 잡아서 거기에 Draw
			 */
			for (int i = 0; i < Controller.current_channel_count; ++i) {

				int channelNumber = this.channelNumber[i];
				if(bDraw){
					if(signalFlag[channelNumber-1] ==0 || cannotUseFlag[channelNumber-1] == 1 || disabledFlag[channelNumber-1] == 1){
					    Rect channelRect = getChannelRect(i);				
					    TextPaint paint4 = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
						
						switch(metrics.densityDpi) {
							case DisplayMetrics.DENSITY_LOW:
								paint4.setTextSize(10);
								break;
							case DisplayMetrics.DENSITY_MEDIUM:
								paint4.setTextSize(15);
								break;
							case DisplayMetrics.DENSITY_HIGH:
								paint4.setTextSize(20);
								break;
							case DisplayMetrics.DENSITY_XHIGH:
								paint4.setTextSize(25);
								break;
							case 480:
								paint4.setTextSize(35);					
								break;
							default:
								paint4.setTextSize(40);
								break;
					
						}
						paint4.setARGB(255, 255, 255, 255);
						paint4.setTypeface(Typeface.DEFAULT);
						paint4.setStyle(Paint.Style.FILL);
						
						String titleTxt;
						if( disabledFlag[channelNumber-1] == 1) {
							titleTxt = getString(R. string. settings_disabled);
						}
						else if( cannotUseFlag[channelNumber-1] == 1) {
							titleTxt = getString(R. string.CannotUse);
						}
						else{
							titleTxt = getString(R. string.NoVideo);
						}
						
					    int h = (int)Math.ceil(paint4.getTextSize());
					    int w = (int)Math.ceil(paint4.measureText(titleTxt));
						
						canvas2.drawText(titleTxt, channelRect.left + (channelRect.width()-w)/2, channelRect.top + h + (channelRect.height()-h)/2, paint4);					    

    				}
    			}
			}
			
		} catch (NullPointerException e) {
			Log.e("WebEye_ActChannelPicker", "NullPointerException draw bitmap failed", e);

		} catch (RuntimeException e) {
			Log.e("WebEye_ActChannelPicker", "RuntimeException draw bitmap failed", e);

		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker", "creating bitmap image failed", e);

		}

		holder.unlockCanvasAndPost(canvas2);
	}
	private int nFrameCount = 0;
    private long lPrevTick = 0;

    public void setBitmapSingle(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm webEyeParm) {
        if ((bitmap == null) || (bitmap.isRecycled())) {
			Log.e("WebEye_ActChannelPicker", "Bitmap image not valid");
			return;
		}
		
		if (src == null || dst == null) {
			setRectServiceChannel(webEyeParm);
			return;
		} else if ((imageView.getWidth() != dst.width() && imageView.getHeight() != dst.height()) ) {
			setRectServiceChannel(webEyeParm);
		} else if ((bitmap.getWidth() != src.width() && bitmap.getHeight() != src.height()) ) {	
			long currentTime = System.currentTimeMillis();
			if(currentTime-bMultitoSingle_timer> 1500){
		      Log.d("WebEye_ActChannelPicker","bMultitoSingle_timer : " + (currentTime - bMultitoSingle_timer));
			  RefreshRect(bitmap.getWidth(),bitmap.getHeight());
			  return;
					
			}
		}
		
		Canvas canvas2 = holder.lockCanvas();
		if (canvas2 == null) {
			Log.e("WebEye_ActChannelPicker", "lockCanvas fail");
			return;
		}		

		getChannelName(0,current_channel_number);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch(metrics.densityDpi) {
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
			case 480:
				paint.setTextSize(35);					
				break;
			default:
				paint.setTextSize(40);
				break;
	
		}
		
		paint.setARGB(255, 255, 255, 255);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStyle(Paint.Style.FILL);	

		
		if(dZoom_useable && is_zoomed==true){

			if(img_width < src.width()/DZOOM_MAX || img_height < src.height()/DZOOM_MAX){
				img_width = src.width()/DZOOM_MAX;
				img_height = src.height()/DZOOM_MAX;
			}
			if(img_x < 0)img_x = 0;
			if(img_y < 0)img_y = 0;
			if(img_x + img_width > bitmap.getWidth())img_x = bitmap.getWidth() - img_width;
			if(img_y + img_height > bitmap.getHeight())img_y = bitmap.getHeight() - img_height;
			
			if (img_x < 0 || img_y < 0) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Image Zoom In/Out Failed~!!!");
				holder.unlockCanvasAndPost(canvas2);
				return;
			}
			
			if (zoomed_image != null) {
				zoomed_image.recycle();
				zoomed_image = null;
			}
			
			try {
				zoomed_image = Bitmap.createBitmap(bitmap, (int) img_x, (int) img_y, (int) img_width, (int) img_height);
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Exception : ", e);
				zoomed_image = null;
			}

			if (zoomed_image != null) {
				canvas2.drawColor(Color.BLACK);
				
				Rect src2 = new Rect(0, 0, zoomed_image.getWidth(), zoomed_image.getHeight());

				canvas2.drawBitmap(zoomed_image, src2, dst, null);
	
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
				drawZoomMap(canvas2);
				holder.unlockCanvasAndPost(canvas2);

				zoomed_image.recycle();
				zoomed_image = null;

				return;
			} else {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Error : Zoomed Image is null");
			}
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		canvas2.drawColor(Color.BLACK);

		try {

			/**
			 * src를 Bitmap의 실제 해상도에 맞춤
			 */
			if(src.width() != width || src.height() != height) {
				src.right = width;
				src.bottom = height;
			}

			if(Controller.current_channel_count == 1){
				if(signalFlag[current_channel_number-1] ==1){
					if(nVideoout == 1){
						src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
						canvas2.drawBitmap(bitmap, src, scalebitmapSingle(), null);					
					}else canvas2.drawBitmap(bitmap, src, dst, null);
				}
			}else{
				  if(nVideoout == 1){
					src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() );
		            canvas2.drawBitmap(bitmap, src, scalebitmapSingle(), null);
					}else canvas2.drawBitmap(bitmap, src, dst, null);
			}

			if(bUseFPS) {
				if(lPrevTick == 0) {
					lPrevTick = System.currentTimeMillis();
				}
				++nFrameCount;
				if(System.currentTimeMillis() -lPrevTick >= 1000) {
					Log.i("WebEye_ActChannelPicker", String.format("%dDisplay Single fps", nFrameCount));
					nFrameCount = 0;
					lPrevTick = System.currentTimeMillis();
				}
				
				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);
								
			} else {

				canvas2.drawText(mDivisionText, Utility.dpToPx(5), singleHeaderBar.getHeight() + 50, paint);

			}
		} catch (Exception e) {

			Log.e("WebEye_ActChannelPicker", "creating bitmap image failed", e);

		}
		holder.unlockCanvasAndPost(canvas2);

	}
	
	
    
    
}
