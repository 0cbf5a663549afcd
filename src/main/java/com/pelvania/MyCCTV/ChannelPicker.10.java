package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

// This file is an excerpt of ChannelPicker. It covers drawing of the
// screen states (loading, no video, disabled) and the handling of channel
// division changes and single, multi and PTZ layouts.
// Members used here but declared elsewhere in the class:
//   private void setPtzLayout(boolean z)
//   private void setLayout(int layout_mode)
//   private void SetChannelNumbers(int i, int i1)
//   private Rect getChannelRect(int i)
//   private Rect getSingleChannelRect()
//   public void startService()
//   private void singleChannelTaskTimer(int i, int i1, boolean z)
//   private void streamChange(int stream_num, boolean z)
//   public void setBitmap(Bitmap bitmap, SurfaceHolder holder, Canvas canvas, JWebEyeParm parm)
//   private void PTZStop()
//   public void dZoomInit()
//   private void audioOnCheck(boolean z)
//   private void micOnCheck(boolean z)
//   private void sendDivChangeMsg()
//   private void ShowTextureView(boolean z)
public class ChannelPicker extends Activity implements MonitorInterface,
        SurfaceHolder.Callback {

    /********************************************************************************
     * Local Variable
     ********************************************************************************/
    /*
     * related NetCtrl Monitor Service
     */
    private MonitorNetCtrl monitorService;

    SurfaceView imageView;
     private Bitmap displayimage;
    private Bitmap cannot_use_text;
    private Bitmap novideo_text;
    private Bitmap bmpDisabledChannel;
    public int service_channel = 0;
     private int single_channel = 0;

    boolean bReconnect = true;

    public MonitorNetCtrl[] MonCtrl;

    /*
     * GridView
     */
    static int column_size = 2;
    int cur_page = 0;
    GridView myGV;
    MyGridItemAdapter gia;
    private LinearLayout gridLayout;
    int cur_div_index = 1;
    int cnt_channel;
    int cnt_channel_onepage = 0;
    /*
     * Channel infomation
     */
    String mDivisionText;

    /*
     * Button
     */
    private ImageButton btnCol1;
    private QuickAction menu1;
    private QuickAction menu4;
    private QuickAction menu9;
    private QuickAction menuStream;
    private QuickAction menuDivision;
    ChannelPicker mypoint = this;

    // Stream Information
    private StreamInfo[] streams = null;

    private boolean single_load = false;
    /*
     * signal information
     */
    private int[] signalFlag = null;
    private int[] cannotUseFlag = null;
    private int[] disabledFlag = null;
    private int[] channelNumber = null;

    private int current_channel_number;
    private boolean bDraw;
    private boolean is_zoomed;

    SurfaceHolder holder;
    Canvas c;
    private LinearLayout singleBottomBar;
    private LinearLayout singleHeaderBar;
    private LinearLayout specialPtzlayout;

    private int maxDivIndex;
    private int curDivIndex;
    private int stream_num;
    private int ptzButtonClicked;

    /*
     * HW-CODEC control param
     */
    private int initHwActiveLayout_index;
    private int initHwVisibleLayout_index;
    private int hw_columnCount;
    private int hw_rowCount;
    private int hw_currOnepageCount; //화면분할값

    private ImageView imgview_single;

    JWebEyeParm parm;
    private int PTZmode;
    private boolean bUseTextureView;
    private boolean bUseHWDecode;
    private boolean bIsFlingChk;
    private int nLiveResolution;
    /********************************************************************************
     * Local Method
     ********************************************************************************/
    
    private void drawLoading() {
		c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
		c.drawColor(Color.BLACK);
		
		// Division 출력하기
				
		// Caption 출력하기
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		 //Get dpi information 
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi){
        case 240:
        	textPaint.setTextSize(20);
        	break;

        case 120:
        	textPaint.setTextSize(10);
        	break;

        case 160:
        	textPaint.setTextSize(15);
        	break;

        case 320:
        	textPaint.setTextSize(25);
        	break;
        	
        case 480:
        	textPaint.setTextSize(35);
        	break;

        default:
        	textPaint.setTextSize(40);
        }
        
		textPaint.setARGB(0xff, 255, 255, 255);
		textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setStyle(Paint.Style.FILL);
        c.drawText(mDivisionText, Utility.dpToPx(5), 50 + singleHeaderBar.getHeight(), textPaint);
        
		// Loading 출력하기
        Rect rct;
		rct = getSingleChannelRect();
		if(rct == null) {
			holder.unlockCanvasAndPost(c);
			return; 
		}
		
        // 글씨 옵션 설정
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG); 

		 //Get dpi information 
        switch(metrics.densityDpi){
        case 240:
        	textPaint.setTextSize(25);
        	break;

        case 120:
        	textPaint.setTextSize(15);
        	break;

        case 160:
        	textPaint.setTextSize(20);
        	break;

        case 320:
        	textPaint.setTextSize(30);
        	break;
        	
        case 480:
        	textPaint.setTextSize(40);
        	break;

        default:
        	textPaint.setTextSize(45);
        }
        
		textPaint.setARGB(0xff, 255, 255, 255);
		textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setStyle(Paint.Style.FILL);
				
		String text;
		text = getString(R.string.Video_Loading);
        
		int height = (int) Math.ceil(textPaint.getTextSize());
		int width = (int) Math.ceil(textPaint.measureText(text));
		
        c.drawText(text,rct.left+(rct.width()-width)/2,rct.top+height+(rct.height()-height)/2, textPaint);

        holder.unlockCanvasAndPost(c);
	}

    private void clearSurfaceView(boolean drawText, boolean drawDisabled) {
        c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
		c.drawColor(Color.BLACK);
		
		// Division 출력하기
				
		// Caption 출력하기
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		 //Get dpi information 
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch(metrics.densityDpi){
        case 240:
        	textPaint.setTextSize(20);
        	break;

        case 120:
        	textPaint.setTextSize(10);
        	break;

        case 160:
        	textPaint.setTextSize(15);
        	break;

        case 320:
        	textPaint.setTextSize(25);
        	break;
        	
        case 480:
        	textPaint.setTextSize(35);
        	break;

        default:
        	textPaint.setTextSize(40);
        }
        

		textPaint.setARGB(0xff, 255, 255, 255);
		textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setStyle(Paint.Style.FILL);
        c.drawText(mDivisionText, Utility.dpToPx(5), 50 + singleHeaderBar.getHeight(), textPaint);
        
		// NoVideo와 DISABLED 출력하기
        Rect rct;
        if(drawText) {
			if(Controller.current_channel_count == 1 || single_channel == 1) {
				if(signalFlag[current_channel_number-1] == 0 || cannotUseFlag[current_channel_number-1] == 1 || disabledFlag[current_channel_number-1] == 1) {
					if(single_channel == 1)
		            	rct = getSingleChannelRect();
		            else
		            	rct = getChannelRect(0);
					if(rct == null) {
						holder.unlockCanvasAndPost(c);
						return; 
					}
					
			        // 글씨 옵션 설정
					textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG); 

					 //Get dpi information 
			        switch(metrics.densityDpi){
			        case 240:
			        	textPaint.setTextSize(20);
			        	break;

			        case 120:
			        	textPaint.setTextSize(10);
			        	break;

			        case 160:
			        	textPaint.setTextSize(15);
			        	break;

			        case 320:
			        	textPaint.setTextSize(25);
			        	break;
			        	
			        case 480:
			        	textPaint.setTextSize(35);
			        	break;

			        default:
			        	textPaint.setTextSize(40);
			        }
			        
					textPaint.setARGB(0xff, 255, 255, 255);
					textPaint.setTypeface(Typeface.DEFAULT);

			        textPaint.setStyle(Paint.Style.FILL);
					
					String text;
		            if (cannotUseFlag[current_channel_number-1] == 1 && drawDisabled) {
		            	text = getString(R.string.settings_disabled);
		            } else if (cannotUseFlag[current_channel_number-1] == 1) {
		            	text = getString(R.string.CannotUse);
		            } else if (drawDisabled ) {
		            	text = getString(R.string.settings_disabled);
		            } else {
		                text = getString(R.string.NoVideo);
		            }
		            
					int height = (int) Math.ceil(textPaint.getTextSize());
					int width = (int) Math.ceil(textPaint.measureText(text));
					
			        c.drawText(text,rct.left+(rct.width()-width)/2,rct.top+height+(rct.height()-height)/2, textPaint);
		            
			        if (single_load) {
			        } else {
			            single_load = true;
			        }
			        dZoomInit();
				}
			}
        }

        holder.unlockCanvasAndPost(c);  //해당 부분을 타지 않고 return이 되는 분기가 있어 여기서 수행
	}

    // No Video & Disabled text output method using Image file
    public void singleDrawNovideo(boolean drawText, boolean drawDisabled) {
        c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
		c.drawColor(Color.BLACK);
		
		// Division 출력하기 
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		
		 //Get dpi information 
       DisplayMetrics metrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(metrics);
       switch(metrics.densityDpi){
       case 240:
       	textPaint.setTextSize(20);
       	break;

       case 120:
       	textPaint.setTextSize(10);
       	break;

       case 160:
       	textPaint.setTextSize(15);
       	break;

       case 320:
       	textPaint.setTextSize(25);
       	break;
       	
       case 480:
       	textPaint.setTextSize(35);
       	break;

       default:
       	textPaint.setTextSize(40);
       }

	   textPaint.setARGB(0xff, 255, 255, 255);
	   textPaint.setTypeface(Typeface.DEFAULT);
	   textPaint.setStyle(Paint.Style.FILL);
	   c.drawText(mDivisionText, Utility.dpToPx(5), 50 + singleHeaderBar.getHeight(), textPaint);

		Rect rct;
        if(drawText) {
			if(Controller.current_channel_count == 1 || single_channel == 1) {
				 if((signalFlag[current_channel_number-1] == 0 || cannotUseFlag[current_channel_number-1] == 1)) {
                     if(single_channel == 1)
                          rct = getSingleChannelRect();
                    else
                    	  rct = getChannelRect(0);
					 if(rct == null) {
						 holder.unlockCanvasAndPost(c);
						 return;
					}
					
					Bitmap tmp_btm;
					
		            if (cannotUseFlag[current_channel_number-1] == 1 && drawDisabled) {
		            	tmp_btm = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
		            } else if (cannotUseFlag[current_channel_number-1] == 1) {
	                	tmp_btm = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(), cannot_use_text.getHeight(), false);
		            } else if (drawDisabled) {
		            	tmp_btm = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(), bmpDisabledChannel.getHeight(), false);
		            } else {
		            	tmp_btm = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(), novideo_text.getHeight(), false);
		            }

		            if(imgview_single.getVisibility() == View.GONE) {
		            	imgview_single.setVisibility(View.VISIBLE);
		            }
		    		imgview_single.setImageBitmap(tmp_btm);
			        
		    		if (single_load) {
			        } else {
			            single_load = true;
			        }
		    		
			        dZoomInit();
				}
			}
        }
        holder.unlockCanvasAndPost(c);  //해당 부분을 타지 않고 return이 되는 분기가 있어 여기서 수행
	}

	private void ChangeDivision(final int target_channel, int channel_count) {
		if (is_zoomed) {
			dZoomInit();
		}		
		if (Controller.current_channel_count == 1
				&& (current_channel_number != target_channel || channel_count != 1)) {
			audioOnCheck(false);
			micOnCheck(false);
		}
		
		Controller.current_channel_count = channel_count;
		// If the input channel count is larger than the maximum channels, it sets the channel as the maximum value of that system.  
		if (Controller.current_channel_count > cnt_channel) {
			Controller.current_channel_count = cnt_channel;
		}

		if(monitorService != null)
		{
			monitorService.stopService();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				bDraw = false;

				try {
					if (displayimage != null) {
						synchronized (displayimage) {
							if (displayimage != null) {
								displayimage.recycle();
								
								setBitmap(displayimage, holder, c, parm);
								
								drawLoading();
							}
						}
					}
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
			}
		}).start();
	
		cur_div_index = target_channel;

		if (channel_count == 1) { 
				SetChannelNumbers(cur_div_index, channel_count);
				parm.channelNum = cur_div_index;
				current_channel_number = cur_div_index;
		} else if(channel_count == 4 ) {
			SetChannelNumbers((cur_div_index-1)*channel_count+1, channel_count);
		} else if(channel_count == 9 ) {
			if(cur_div_index == 1) {	//1 Page
				SetChannelNumbers(cur_div_index, channel_count);
			}
			else if(cur_div_index == (cnt_channel/9)+1) {	// Last Page
				SetChannelNumbers(cnt_channel-channel_count+1, channel_count);
			} else {
				SetChannelNumbers(cnt_channel-channel_count+1, channel_count);
			}
		} else {
			SetChannelNumbers(1, channel_count);
		}
		if (channel_count != 1) {
			clearSurfaceView(true, false);
		} else {
			clearSurfaceView(false, false);
		}
		
		if (channel_count == 1) {
			if (target_channel != current_channel_number) {
				audioOnCheck(true);
				micOnCheck(true);
			}
			mDivisionText = String.format("CH %d", target_channel);
			setLayout(30);
        } else {
        	singleBottomBar.setVisibility(View.GONE);
        	specialPtzlayout.setVisibility(View.GONE);
        	mDivisionText = String.format("%d %s", channel_count, Character.toString((char)(target_channel+'A'-1)));
            setLayout(0);
        }

		// call start service
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				if(monitorService != null)
				{
					if(streams!= null){
					if(streams.length <= 2 &&
					((nLiveResolution == 2) || 
					(streams.length <= nLiveResolution))
							){
				        parm.setStreamInfo(streams[streams.length-1]);	
					    streamChange(streams.length-1, true);			
					    stream_num = streams.length-1;
					    runOnUiThread(new Thread(new Runnable(){
							public void run() {
							Toast.makeText(mypoint, 
							getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
							}
							}));
					    
					}else{
						parm.setStreamInfo(streams[stream_num]);
					}
				        
					}
					monitorService.startServiceChannel(parm,
							channelNumber, Controller.current_channel_count);
				}
			}
		});
		
		t.setPriority(8);
        t.start();
        
		singleChannelTaskTimer(0, 0, false);
	}

	private void clearImageView() {
        c = holder.lockCanvas();
        if(c == null) {
			Log.e("WebEye_ActChannelPicker","lockCanvas fail");
        	return; 
		}
        c.drawColor(Color.BLACK);
        holder.unlockCanvasAndPost(c);
	}
	
	private void startMultiChannel() {
		if(is_zoomed == true)
			dZoomInit();
		
		clearImageView();

        imageView.setVisibility(View.GONE);
        
        if(bUseTextureView == true) {
			ShowTextureView(true);
        	bUseHWDecode = true;
        } else {
            gridLayout.setVisibility(View.VISIBLE);
            bUseHWDecode = false;
        }
        
        singleBottomBar.setVisibility(View.GONE);
        specialPtzlayout.setVisibility(View.GONE);
		
        int m_idx = 0;
		if(cur_page > 0)
			m_idx = current_channel_number - cur_page*cnt_channel_onepage; 
		else
			m_idx = current_channel_number;
		if(m_idx > cnt_channel_onepage)
			m_idx = cnt_channel_onepage;
		
		if (m_idx < 0)
			m_idx = 1;
		Log.d("WebEye_ActChannelPicker", "multi ch midx" + m_idx);
		if (MonCtrl[m_idx - 1] != null) {
			MonCtrl[m_idx - 1].stopService();
		}

		bReconnect = true;
        startService();
        
	}

	public void btnDivision(View v) {
		if (!menuDivision.IsShow()) {
			menuDivision.show(v);
		} else {
			menuDivision.close();
		}
	}

	public void btnCol1(View v) {
		
		if(bUseHWDecode) {
			if(hw_columnCount != 1) {   // 현재 해당 1채널 모드가 아닐 경우에는 진입
				curDivIndex = 0;    // 가상 분할 번호는 모두 '0'번
				single_channel = 1;
				hw_columnCount = 1;
				hw_rowCount = 1;
	 
				initHwActiveLayout_index = 0;
				initHwVisibleLayout_index = 0;
				
				hw_currOnepageCount = hw_columnCount*hw_rowCount;
				if(cnt_channel <= hw_currOnepageCount) {
	                maxDivIndex = 1;
	            } else {
	                maxDivIndex = (cnt_channel/hw_currOnepageCount);
	            }
				
				sendDivChangeMsg();
			}
		} else {
			if(PTZmode == 4) { 
				ptzButtonClicked = 0;
				//PTZ중 1 클릭시 Stop 전송
				PTZStop();
				setPtzLayout(false);
			}

			bIsFlingChk = false;
			
			if (service_channel == 0) {
				if (single_channel == 1) {
					single_channel = 0;
					audioOnCheck(false);
					micOnCheck(false);
					startMultiChannel();
				}
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				column_size = 1;
				gia.setSize(column_size, display);
				gia.notifyDataSetChanged();

				myGV.setNumColumns(column_size);	// Code for refresh GridView with changed channel's number
				setLayout(0);
			} else {
				if (menu9.IsShow())
					menu9.close();
				if (menu4.IsShow())
					menu4.close();
				if (menuStream != null && menuStream.IsShow())
					menuStream.close();
				if (!menu1.IsShow()) {
					menu1.show(v);
				} else {
					menu1.close();
				}
			}
		}
	}

}
