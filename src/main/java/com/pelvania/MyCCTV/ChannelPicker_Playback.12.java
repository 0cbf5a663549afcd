package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener, SurfaceHolder.Callback {

	int cnt_channel;
	SurfaceView imageView;
	
	//////// Net Configure 
	JWebEyeParm parm;
	public JWebEyeParm[] eachParm;
	private PlaybackNetCtrl MonCtrl;

	Surface[] arySurface; 
	
	int cnt_channel_onepage = 0;
	
	ChannelPicker_Playback mypoint = this;
	
	private int channel_enable = 0;
	private int single_channel = 0;
	private boolean is_sub_view = false;
	
	private boolean bLandscape = false;
	
	private int current_channel_number;
	
	private LinearLayout singleTailBar;
	
	private LinearLayout gridLayout;
	
	private boolean breStart;
	
	boolean isAudioOn;
	int playspeed;
	private int playTime;
	private String str_speed;
	int play_mode;
	private long img_time;
	
	public Calendar playback_time;
	public Calendar playback_time_temp;
	
	///////////////////////////
	private boolean bOsd;
	
	private Handler connectionfailhandler;
	
	private ImageButton btnCol1;
	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;
	
	private Bitmap novideo_text;
	
	///////////////////////////////////////
	//// - Video Layout
	private FrameLayout[] hwVideoParentlayout; 
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	private int hwSelectedChannel; // channel picked by touching a view
	private LinearLayout hwParent;
	private FrameLayout.LayoutParams param;
	
	private boolean[] bvideoDraw;
	private int curDivIndex;
	private int initHwActiveLayout_index;
	int hw_columnCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;
	private LinearLayout videolayout1;
	private LinearLayout videolayout2;
	private LinearLayout videolayout3;
	private LinearLayout videolayout4;
	
	int nCheck;
	
	final GestureDetector hwTouchEvent;

	public void hwdecodeNovideo(int nCh, int result)
	{
		if (nCh <= 0)
			return;
		int channelno = nCh - 1;
		int _header = (int) hwVideoSpace[0].getTextSize();

		TextureView video = hwVideoView[channelno];
		ImageView image = hwVideoimageView[channelno];

		if (bvideoDraw[channelno])
		{
			param.width = video.getWidth();
			param.height = video.getHeight() - (_header + 5);
			param.topMargin = _header + 5;
		}

		if (video != null) {
			switch (result) {
			case 1:
			case 2:
			case 3:
				if (image.getVisibility() == View.INVISIBLE)
					image.setVisibility(View.VISIBLE);

				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(param);
				bvideoDraw[channelno] = false;
				image.setImageBitmap(this.novideo_text);
				break;
			default:
				if (image.getVisibility() == View.VISIBLE)
					image.setVisibility(View.INVISIBLE);

				bvideoDraw[channelno] = false;
				break;
			}
		}
	}

	public void btnLog(View v) {
		is_sub_view = true;
		showDialog(0);
	}

	public void btnOsd(View v) {
		if (bOsd) bOsd = false;
		else bOsd = true;
	}
	
	//Call before dialog is showed
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 1 : {
				DatePickerDialog dialog1 = (DatePickerDialog)dialog;
				if(dialog1.getButton(DatePickerDialog.BUTTON_POSITIVE) != null)
				{
				  dialog1.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
				}
				nCheck = 0;
				dialog1.updateDate(playback_time.get(Calendar.YEAR), playback_time.get(Calendar.MONTH), playback_time.get(Calendar.DAY_OF_MONTH));
				break;
		    }
			case 2: {
		       TimePickerDialog dialog2 = (TimePickerDialog) dialog;
		       if(dialog2.getButton(DatePickerDialog.BUTTON_POSITIVE) != null)
				{
				  dialog2.getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.time_picker_save));
				}
			   nCheck = 0;
		       dialog2.updateTime(playback_time_temp.get(Calendar.HOUR_OF_DAY), playback_time_temp.get(Calendar.MINUTE));
		   }
		}
    }
	
	/////////////////////////////////////////////////////////////////////
	
	private void setupBottomButtonLayout(){
		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
		btnCol4.setImageResource(R.drawable.dis_sixteen);
		btnCol1.setVisibility(View.GONE);
		btnCol2.setVisibility(View.VISIBLE);
		btnCol3.setVisibility(View.VISIBLE);
		btnCol4.setVisibility(View.VISIBLE);
		btnDivisionMenu.setVisibility(View.GONE);
		
		if(Utility.this_pkname.equals("WG_MARTEYE")){
			singleTailBar.setVisibility(View.GONE);
			btnRotationLguplus.setVisibility(View.VISIBLE);
		}else{
			btnRotationLguplus.setVisibility(View.GONE);
		}
		
	///Initializing the 4 division quick action menu
		Initialize4DivisionMenu();
	}
	
	private QuickAction menuDivision;
	private Button btnDivisionMenu;
	public void btnDivision(View v){				
		try{
			if(menuDivision != null){
				if(!menuDivision.IsShow()){
					menuDivision.show(v);
				}else
					menuDivision.close();
			}else{			
				Initialize4DivisionMenu();	
			}
		}catch(Exception e){
			
		}
	}
	
	private ImageButton btnRotationLguplus;

	public void startService(int draw_channel, Surface surface) {

		int draw_channel_idx = 0;
		int image_count_onepge = this.hw_currOnepageCount>this.cnt_channel_onepage?this.cnt_channel_onepage : this.hw_currOnepageCount;

		draw_channel_idx = draw_channel - this.curDivIndex * image_count_onepge;
		
		if (draw_channel_idx < 0 || draw_channel_idx >= image_count_onepge)
			return;
			
		if (single_channel != 1) // not single channel mode
		{
			if (draw_channel_idx + 1 <= image_count_onepge && this.eachParm.length > draw_channel)
			{
				arySurface[draw_channel_idx] = surface;
				// wait until the surfaces of the whole page are set
				if ((draw_channel_idx + 1) != image_count_onepge)
						return;
			}
		}
		else
		{
			this.cnt_channel_onepage = 1;
			MonCtrl.isChannelPicker = false;
			arySurface[draw_channel_idx] = surface;
		}
			
		imageView.setVisibility(View.GONE);
		gridLayout.setVisibility(View.GONE);

		if (!breStart) // initial handling
		{
			if (MonCtrl == null)
			{
				MonCtrl = new PlaybackNetCtrl(parm);
				MonCtrl.isChannelPicker = true;
				MonCtrl.curr_page = this.curDivIndex;					
				MonCtrl.onepage_ch_count = image_count_onepge;

				MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
				MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
				MonCtrl.eachParm = eachParm;
				MonCtrl.callActivity = this;
				MonCtrl.setSurface(arySurface); // to PlaybackNetCtrl.java
				if (MonCtrl.Login() != 0) // failed
				{
					if (parm.channelNum == 1) {
						MonCtrl.image_decoder = null;
						MonCtrl.eachParm = null;
						arySurface = null;
						// 접속에 실패에 대한 팝업 메시지 처리
						Message msg = connectionfailhandler.obtainMessage(3,
								parm.monNum, -1, null);
						connectionfailhandler.sendMessage(msg);
					}
					MonCtrl = null;

					finish();
					return;
				}
			}
			else
			{
				play_mode = 41;
				setLayout(40);
				playspeed = 7;
				str_speed = "1";
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						settimeText(String.valueOf(current_channel_number), img_time);
					}
				}));
				if (isAudioOn)
				{
					stopAudio();
					setAudioIcon(0);
				}
				MonCtrl.stopService();
				MonCtrl.mPlayMode = 1;
				if (img_time > 0)
				{
					MonCtrl.playTime = (int) (img_time / 1000);
					MonCtrl.mplayTime = (int) (img_time % 1000);
				}
				else
				{
					MonCtrl.playTime = 0;
				}
				MonCtrl.isChannelPicker = true;
				MonCtrl.curr_page = this.curDivIndex;
				MonCtrl.image_decoder = new ImageDecoder[image_count_onepge];
				MonCtrl.onepage_ch_count = image_count_onepge;
				MonCtrl.preserveQueue(false);
				MonCtrl.setSurface(arySurface);
				MonCtrl.startService(parm, MonCtrl.mPlayMode, 1);
			}
		}
		else
		{
			if (breStart)
			{    
				if (MonCtrl != null)
					stopService();

				MonCtrl = new PlaybackNetCtrl(parm);
				MonCtrl.isChannelPicker = true;
				MonCtrl.curr_page = this.curDivIndex;		// -> this is for setting surface with channel				
				MonCtrl.onepage_ch_count = image_count_onepge;
				
				MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
				
				MonCtrl.eachParm = new JWebEyeParm[cnt_channel];
				MonCtrl.eachParm = eachParm;
				MonCtrl.callActivity = this;
				MonCtrl.setSurface(arySurface); // -> go to PlaybackNetCtrl.java
				
				if (MonCtrl.Login() != 0) // failed
				{
					if (parm.channelNum == 1) {
						MonCtrl.image_decoder = null;
						MonCtrl.eachParm = null;
						// 접속에 실패에 대한 팝업 메시지 처리
						Message msg = connectionfailhandler.obtainMessage(3,
								parm.monNum, -1, null);
						connectionfailhandler.sendMessage(msg);
					}
					MonCtrl = null;
					finish();
					return;
				}
				breStart = false;
			}
		}
	}
	
	///////////////////////////////////////
	// move to single channel view
	private void openSinalgeChannelActivity(int channel) {
		int draw_channel_idx = 0;

		if (eachParm.length <= channel - 1)
			return;
		playspeed = 7;
		str_speed = "1";
		draw_channel_idx = channel - 1;

		Intent intent = new Intent(mypoint, ActPlayback.class);
		intent.putExtra("bssluse", eachParm[draw_channel_idx].bSSL);
		intent.putExtra("add_alias", eachParm[draw_channel_idx].alias);
		intent.putExtra("add_ip", eachParm[draw_channel_idx].address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", eachParm[draw_channel_idx].username);
		intent.putExtra("add_pw", eachParm[draw_channel_idx].password);

		intent.putExtra("win_dvr", eachParm[draw_channel_idx].win_dvr);
		intent.putExtra("add_serial", eachParm[draw_channel_idx].serial);

		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 200); // single_channel
		intent.putExtra("channelNum", channel);
		intent.putExtra("use_hw_decoder",1);
		intent.putExtra("bLandScape", bLandscape);
		intent.putExtra("playTime", (int) (img_time / 1000));
		int nMSEC = 0;
		intent.putExtra("playTime_msec", nMSEC);

		intent.putExtra("playbackStream1",
				eachParm[draw_channel_idx].playbackstream1);
		intent.putExtra("playbackStream2",
				eachParm[draw_channel_idx].playbackstream2);
		
		if (parm.magicNum != null)
		{
			intent.putExtra("add_magic", eachParm[draw_channel_idx].magicNum);
		}
		else
		{
			WebEye.NSLog.w("Listener", "magic number is null");
		}


		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
    ///////////////////////////////////////
    private void initHwActiveLayout(int i)
    {
    	int finalSelectCh;
    	videolayout1 = (LinearLayout) findViewById(R.id.video_layout1);
    	videolayout2 = (LinearLayout) findViewById(R.id.video_layout2);
    	videolayout3 = (LinearLayout) findViewById(R.id.video_layout3);
    	videolayout4 = (LinearLayout) findViewById(R.id.video_layout4);            	
    	
    	String pID = "frame" + i + "videoParent";			
    	int rID = getResources().getIdentifier(pID,"id",mypoint.getPackageName());
    	hwVideoParentlayout[initHwActiveLayout_index] =  (FrameLayout) findViewById(rID);

    	String pID1 = "ChannelText" + i;
    	int rID1 = getResources().getIdentifier(pID1,"id",mypoint.getPackageName());
    	hwVideoChText[initHwActiveLayout_index] =  (TextView) findViewById(rID1);
    	
    	String pID2 = "video" + i;
    	int rID2 = getResources().getIdentifier(pID2,"id",mypoint.getPackageName());
    	hwVideoView[initHwActiveLayout_index] =  (TextureView) findViewById(rID2);
    	
    	String pID3 = "video"+i+"space";
    	int rID3 = getResources().getIdentifier(pID3,"id",mypoint.getPackageName());
    	hwVideoSpace[initHwActiveLayout_index]=  (TextView) findViewById(rID3);
    	
    	String pID4 = "frame" + i + "video";
    	int rID4 = getResources().getIdentifier(pID4,"id",mypoint.getPackageName());
    	hwVideolayout[initHwActiveLayout_index] =  (FrameLayout) findViewById(rID4);
    		
    	finalSelectCh = initHwActiveLayout_index + 1;
    	hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
    		
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if(hw_columnCount == 2){
    				if(finalSelectCh==5||finalSelectCh==6){
    					hwSelectedChannel=finalSelectCh-2; //4, 5
    				}else{
    					hwSelectedChannel=finalSelectCh;
    				}
    			}else if(hw_columnCount == 3){
    				if(finalSelectCh==5||finalSelectCh==6||finalSelectCh==7){
    					hwSelectedChannel=finalSelectCh-1; //5, 6, 7 -> 4, 5, 6
    				}else if(finalSelectCh==9||finalSelectCh==10||finalSelectCh==11){
    					hwSelectedChannel=finalSelectCh-2; //9, 10, 11 -> 7, 8, 9
    				}else{
    					hwSelectedChannel=finalSelectCh;
    				}
    			}else{
    				hwSelectedChannel=finalSelectCh;
    			}
    			    			
    			return hwTouchEvent.onTouchEvent(event);
    		}
    	});
    					
    	if(Utility.this_pkname.equals("WG_KPS"))
    	{
    		/////////////////////////////////////////////////////
        	//WG_KPS
        	String pID5 = "imgview_video" + i;
        	int rID5 = getResources().getIdentifier(pID5,"id","com.pelvania.MyCCTV");
        	hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(rID5);
        	hwVideoimageView[initHwActiveLayout_index] = new ImageView(this);
        	hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
        	hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);
        	/////////////////////////////////////////////////////
    	}	
    			
    			
    	initHwActiveLayout_index++;
    }
    
    private void initHwLayout()
    {
    	try
        {            	
        	for (int i = 0; i < hw_maxOnepageCount; i++)    	    //Layout 아이디를 찾아서 동적으로 생성
        		initHwActiveLayout(i + 1);
    		hwDivisionLayout();
    		clearChannelText();
        }
    	catch(NullPointerException e){
        	e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
        	e.printStackTrace();
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    private void hwDivisionLayout()
    {
        if (cnt_channel<=0) return;

    	for (int i = 0; i < hw_maxOnepageCount; i++)
        {
            if (hw_columnCount == 2)
            {
            	if(i+1==1||i+1==2||i+1==5||i+1==6){
            		if (hwVideoParentlayout[i].getVisibility() == View.GONE)
	            		hwVideoParentlayout[i].setVisibility(View.VISIBLE);
            	}else{
            		hwVideoParentlayout[i].setVisibility(View.GONE);
            	}
            }
            else if(hw_columnCount == 3)
            {
            	if(i+1==1||i+1==2||i+1==3||
            			i+1==5||i+1==6||i+1==7||
            			i+1==9||i+1==10||i+1==11){
            		if (hwVideoParentlayout[i].getVisibility() == View.GONE)
	            		hwVideoParentlayout[i].setVisibility(View.VISIBLE);
            	}else{
            		hwVideoParentlayout[i].setVisibility(View.GONE);
            	}
            }
            else if(hw_columnCount == 4)
            {
    			if (hwVideoParentlayout[i].getVisibility() == View.GONE)
            		hwVideoParentlayout[i].setVisibility(View.VISIBLE);
            }
        }
    	      	
        if(hw_columnCount==2){
    		if(videolayout1.getVisibility() == View.GONE)
        		videolayout1.setVisibility(View.VISIBLE);
    		if(videolayout2.getVisibility() == View.GONE)
        		videolayout2.setVisibility(View.VISIBLE);
    		videolayout3.setVisibility(View.GONE);
    		videolayout4.setVisibility(View.GONE);
    	}else if(hw_columnCount==3){
    		if(videolayout1.getVisibility() == View.GONE)
        		videolayout1.setVisibility(View.VISIBLE);
    		if(videolayout2.getVisibility() == View.GONE)
        		videolayout2.setVisibility(View.VISIBLE);
    		if(videolayout3.getVisibility() == View.GONE)
        		videolayout3.setVisibility(View.VISIBLE);    		
    		videolayout4.setVisibility(View.GONE);
    	}else if(hw_columnCount==4){
    		if(videolayout1.getVisibility() == View.GONE)
        		videolayout1.setVisibility(View.VISIBLE);
    		if(videolayout2.getVisibility() == View.GONE)
        		videolayout2.setVisibility(View.VISIBLE);
    		if(videolayout3.getVisibility() == View.GONE)
        		videolayout3.setVisibility(View.VISIBLE);
    		if(videolayout4.getVisibility() == View.GONE)
        		videolayout4.setVisibility(View.VISIBLE);
    	}
    	setGridAnimation(hwParent);
    }
    
    private void setGridAnimation(final LinearLayout layout) {
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
					Animation animation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
					animation.setDuration(620);
					layout.setAnimation(animation);
			}
		}));
	}
    
    private int getStatusBarHeight() { 
    	int result = 0;
    	int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    	if (resourceId > 0) {
    		result = getResources().getDimensionPixelSize(resourceId);
    	} 
    	return result;
    }
    
    private void ShowTextureView(boolean state)
    {
    	if (state)
        {
    		hwParent.setVisibility(View.VISIBLE);

        }
        else
        {
        	clearTextureView();
        	hwParent.setVisibility(View.GONE);
        }
    }
    
    private void clearTextureView()
    {
		try
		{
			for (int i = 0; i < hw_maxOnepageCount; i++)
			{
				if (hwVideoView[i].getSurfaceTexture() != null)
					clearSurface(hwVideoView[i].getSurfaceTexture());
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e)
		{
        	e.printStackTrace();
        }
    }
    
    // paints the texture black through a temporary EGL context
    private void clearSurface(SurfaceTexture texture) {
	   if (texture == null) {
	      return;
	   }

	   EGL10 egl = (EGL10) EGLContext.getEGL();
	   EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	   egl.eglInitialize(display, null);

	   int[] attribList = {
	       EGL10.EGL_RED_SIZE, 8,
	       EGL10.EGL_GREEN_SIZE, 8,
	       EGL10.EGL_BLUE_SIZE, 8,
	       EGL10.EGL_ALPHA_SIZE, 8,
	       EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
	       EGL10.EGL_NONE, 0,
	       EGL10.EGL_NONE
	   };

	   EGLConfig[] configs = new EGLConfig[1];
	   int[] numConfigs = new int[1];
	   egl.eglChooseConfig(display, attribList, configs, configs.length,
	       numConfigs);
	   EGLConfig config = configs[0];
	   EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
	       new int[]{
	           EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
	           EGL10.EGL_NONE
	       });
	   EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, texture,
	       new int[]{
	           EGL10.EGL_NONE
	       });

	   egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
	   GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	   GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	   egl.eglSwapBuffers(display, eglSurface);
	   egl.eglDestroySurface(display, eglSurface);
	   egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
	       EGL10.EGL_NO_CONTEXT);
	   egl.eglDestroyContext(display, context);
	   egl.eglTerminate(display);
	}

}
