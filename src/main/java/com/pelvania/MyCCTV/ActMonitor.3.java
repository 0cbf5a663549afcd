package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ActMonitor extends Activity implements MonitorInterface, GestureDetector.OnGestureListener , SurfaceHolder.Callback
{
	private TextView txtzoom,txtfocus;
	private ImageButton btndivision;
	private Bitmap image,scaled_l2oading,zoomed_image,novideo_text,cannot_use_text,bmpDisabledChannel;
	private int cnt_channel,division,audio_check,mic_check;
	private MonitorNetCtrl_Audio myAudio;
	private MonitorNetCtrl_Mic myMic;
	private static long progress_show_time=0;
	private static boolean progressing=false;
	private int PTZmode,PTZ_range=20;
	private boolean bReconnect,is_sub_view;
	private PTZNetCtrl PTZCtrl=null;
	private JWebEyeParm[] parms = null;
	private LinearLayout total_bottom_layer =null;
	private int channel_enable,channel_picker,use_hw_decoder;
	private TableRow ptzrow1=null,ptzrow2=null;
	private Button btnPtz1=null,btnPtz2=null,btnPtz3=null,btnPtz4=null,btnPtzZF=null,btnPtzPopup=null,btnPtzPopup1=null,btnPtzPopup2=null,btnPtzPRESET=null,btnPtzAUX=null,btnPtzCLOSE=null;
	private QuickAction menuPreset,menuAux;
	private int ptzAlias=0; // zoom-focus:1, preset:2, aux:3, none:others
	private LinearLayout specialPtzlayout;
	int ptz_buffer=10;
	private boolean bResume,bResumePtz;
	private boolean[] sensorStatus;
	private long ptzAngleInterval_prev;
	private boolean bLandscape,bOsd;
	private ImageButton btn3,btn5;
	private Button btnPlayback;
	private int ptzButtonClicked;
	private VideoManager videoView;
	ZoomableTextureView textureView1;
	JWespWebEyeConfigControl configControl;
	private ContentObserver rotationObserver;
	VideoManager.SurfaceTextureCallback surfaceCB;
	private QuickAction.OnActionItemClickListener menuAux_Clicked,menuPreset_Clicked ;
	private boolean bMaximum;

	public void btnPtzZF(View v)
	{
		ptzAlias=1;
		ptzrow1.setVisibility(View.VISIBLE);
		ptzrow2.setVisibility(View.GONE);
		if( !btnPtz1.equals(getString(R.string.ptzCtrl_tele)) )
		{
			btnPtz1.setText( getString(R.string.ptzCtrl_tele));
			btnPtz2.setText( getString(R.string.ptzCtrl_wide));
			btnPtz3.setText( getString(R.string.ptzCtrl_near));
			btnPtz4.setText( getString(R.string.ptzCtrl_far) );

			btnPtz1.setVisibility(View.VISIBLE);
			btnPtz2.setVisibility(View.VISIBLE);
			btnPtz3.setVisibility(View.VISIBLE);
			btnPtz4.setVisibility(View.VISIBLE);

			txtzoom.setVisibility(View.VISIBLE);
			txtfocus.setVisibility(View.VISIBLE);
			txtzoom.setText( getText(R.string.ptzCtrl_zoom));
			txtfocus.setText( getText(R.string.ptzCtrl_focus));

			btnPtzZF.setTextColor(Color.BLUE);
			btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
		}
	}

	public void btnPtzPRESET(View v)
	{
		ptzAlias=2;
		ptzrow1.setVisibility(View.GONE);
		ptzrow2.setVisibility(View.VISIBLE);
		if( !(btnPtz3.equals(getString(R.string.ptzCtrl_goto))) )
		{
			btnPtzPopup.setText( getString(R.string.ptzCtrl_select));
			btnPtzPopup1.setText( getString(R.string.ptzCtrl_goto));
			btnPtzPopup2.setText( getString(R.string.ptzCtrl_save));

			txtfocus.setVisibility(View.GONE);
			txtzoom.setText( getText(R.string.ptzCtrl_preset));

			btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzPRESET.setTextColor(Color.BLUE);
			btnPtzAUX.setTextColor(Color.parseColor("#eeeeee"));
		}
	}
	public void btnPtzAUX(View v)
	{
		ptzAlias=3;
		ptzrow1.setVisibility(View.GONE);
		ptzrow2.setVisibility(View.VISIBLE);
		if( !( btnPtz3.equals(getString(R.string.ptzCtrl_auxon)) ) )
		{
			btnPtzPopup.setText( getString(R.string.ptzCtrl_select));
			btnPtzPopup1.setText( getString(R.string.ptzCtrl_auxon));
			btnPtzPopup2.setText( getString(R.string.ptzCtrl_auxoff));

			txtfocus.setVisibility(View.GONE);
			txtzoom.setText( getText(R.string.ptzCtrl_aux));

			btnPtzZF.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzPRESET.setTextColor(Color.parseColor("#eeeeee"));
			btnPtzAUX.setTextColor(Color.BLUE);
		}
	}
	public void btnPtzCLOSE(View v)
	{
		setPtzLayout(false);
		ptzButtonClicked=0;
		bMaximum=false;
		PTZStop();

	}

	private void InitPtzAux(int n)
	{
		for(int i=0;i<n;i++)
		{
			String tmp_title=PTZCtrl.auxList[i].name;			
			ActionItem tmp_item=new ActionItem(i+1,tmp_title,null);

			if( menuAux == null)
			{
				menuAux = new QuickAction(this, 1);
			}            
			menuAux.addActionItem(tmp_item);
		}
		menuAux.setOnActionItemClickListener(menuAux_Clicked);
	}
	private void InitPtzPreset(int n)
	{
		for(int i=0;i<n;i++)
		{
			String tmp_title=PTZCtrl.presetList[i].name;			
			ActionItem tmp_item=new ActionItem(i+1,tmp_title,null);

			if( menuPreset == null)
			{
				menuPreset = new QuickAction(this, 1);
			}            
			menuPreset.addActionItem(tmp_item);
		}
		menuPreset.setOnActionItemClickListener(menuPreset_Clicked);
	}

	private void Joystick_PenTilt(boolean sendnostop,int _pen,int _tilt)
	{
		if( PTZCtrl== null)
		{
			return;
		}
		if( PTZCtrl.isConnected==false )
		{
			PTZCtrl.onDisconnect();
			PTZCtrl.Login();
		}
		if( sendnostop==false )
		{
			if( PTZCtrl.doAction(1, 0, _pen, _tilt) != 0 )
			{
				this.ptzReset();
				return;
			}
		}
		if( PTZCtrl.doAction(1, 1, _pen, _tilt) != 0 )
		{						
			this.ptzReset();
			return;
		}
		ptzAngleInterval_prev = System.currentTimeMillis();	
	}

	private void switchPTZ_control(int ptz_number,int _pen,int _tilt)
	{
		if( PTZCtrl==null )
		{
			return;
		} 
		if( PTZCtrl.isConnected==false ) {
			return;
		}
		if( PTZCtrl.modelName.compareToIgnoreCase("INOS-V900")==0 ) // still backwards compatibility for INOS camera
		{
			if( this.sensorStatus[ptz_number-1] )	// preset ON
			{
				if( PTZCtrl.gotosavePreset((byte)ptz_number,1)!=0 ) {
					this.ptzReset();
					return;
				}
			}
			else				// preset OFF
			{
				if(  PTZCtrl.gotosavePreset((byte)ptz_number,0)!=0 ) {
					this.ptzReset();
					return;
				}
			}
		}
		else
		{
			if( ptz_number < 5 ) // pan/tilt control; key down and key up are sent at the same time
			{
				if( PTZCtrl.doAction(1, 0, _pen, _tilt) != 0 ) {
					this.ptzReset();
					return;
				}
				if( PTZCtrl.doAction(1, 1, _pen, _tilt) != 0 ) {
					this.ptzReset();
					return;
				}
			}
			else if( ptz_number >= 5 ) // zoom/focus control
			{
				if( PTZCtrl.doAction(2, 0, _pen) != 0 ) {
					this.ptzReset();
					return;
				}
				if( PTZCtrl.doAction(2, 1, _pen) != 0 ) {
					this.ptzReset();
					return;
				}
			}	
		}
	} 

	@Override
	protected void onRestart() 
	{
		super.onRestart();

		WebEye.NSLog.d( "WebEye_ActMonitor","onRestart");

	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		bResume = true;
		bResumePtz = true;
		is_sub_view=false;

		bReconnect=true;
		if(!progressing) ShowProgress(division); 			
		// enforce login to be performed also at onResume function
		if ( division==1 && PTZmode==4) 
		{	 
			if (PTZCtrl == null) {
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			PTZCtrl.Login();
		}
		
		if ( use_hw_decoder!=1 ) {
			startService(parms[0]);
			displayImage(null,true,parms[0].channelNum,false);
		} else {
			try {
				if ( ( videoView != null) && ( videoView.mSavedSurfaceTexture!=null ) ) {
					startService(parms[0], new Surface(textureView1.getSurfaceTexture()));
				} else {
					setupTextureView();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	// For save param when onUserLeaveHint
	protected void onUserLeaveHint() 
	{
		Utility.saveParamToFile(ActMonitor.this, parms[0]);
		Log.d("WebEye_ActMonitor", "Home Button Touch");
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		try {
			MaximumWindow(true);
			bResume=false;
			bResumePtz=false;
			audioOnCheck(false);
			micOnCheck(false);

			if( division==1 && PTZmode==4 && PTZCtrl!=null)
			{
				PTZCtrl.onDisconnect();
				PTZCtrl=null;
			}
			bReconnect=false;
			ServiceStopAll();
			DisconnectAll();
			progress_show_time=0;
			HideProgress(-1);
			
			synchronized(image){
				if(image!=null){
					synchronized(image){
						image.recycle();
						image=null;
					}					
				}
			}
			synchronized(scaled_l2oading){
				if(scaled_l2oading!=null){
					synchronized(scaled_l2oading){
						scaled_l2oading.recycle();
						scaled_l2oading=null;
					}
				}
			}

			synchronized(zoomed_image){
				if(zoomed_image!=null){
					synchronized(zoomed_image){
						zoomed_image.recycle();
						zoomed_image=null;
					}
				}
			}	

			if ( Utility.this_pkname.equals("WG_KPS") ) {
				synchronized(novideo_text){
					if(novideo_text!=null){
						synchronized(novideo_text){
							novideo_text.recycle();
							novideo_text=null;
						}
					}
				}	
				synchronized(cannot_use_text){
					if(cannot_use_text!=null){
						synchronized(cannot_use_text){
							cannot_use_text.recycle();
							cannot_use_text=null;
						}
					}
				}	
				synchronized(bmpDisabledChannel){
					if(bmpDisabledChannel!=null){
						synchronized(bmpDisabledChannel){
							bmpDisabledChannel.recycle();
							bmpDisabledChannel=null;
						}
					}
				}	
			}
			if( !is_sub_view )
			{
				finish();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onPause();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		this.getContentResolver().unregisterContentObserver(this.rotationObserver);
		if ( configControl!=null) {
			synchronized(configControl) {
				configControl.disconnect();
				configControl=null;
			}
		}
		
		DeleteEmailFile();
		
		super.onDestroy();
	}

	private int getStatusBarHeight() {
		         int result = 0;
		         int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		         if (resourceId > 0) {
		                 result = getResources().getDimensionPixelSize(resourceId);
		         }
		         return result;
	}

	private void setupTextureView(){
		textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
		videoView = new VideoManager( textureView1, parms[0].channelNum, surfaceCB);
	}

	public void btnDivision(View view) 
	{
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				if(total_bottom_layer!=null){
					total_bottom_layer.setVisibility(View.GONE);
				}
			}
		}));
		
		audioOnCheck(true);
		micOnCheck(true);
		
		finish();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);  
		if (requestCode == 9999 && resultCode == 1)
		{
			this.onBackPressed();
		}
	}  

	private void clearSurface(SurfaceTexture surface) {
		if (surface == null) {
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
				EGL10.EGL_RENDERABLE_TYPE,
				0x0004 /* EGL_OPENGL_ES2_BIT */,
				EGL10.EGL_NONE, 0, /* placeholder for recordable [@-3] */
				EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attribList, configs, configs.length,
				numConfigs);
		EGLConfig config = configs[0];
		EGLContext context = egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT,
				new int[] {
				0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
				EGL10.EGL_NONE }
		);

		EGLSurface eglSurface = egl.eglCreateWindowSurface(
				display, config, surface, new int[] { EGL10.EGL_NONE });

		egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

		// 先把背景整成黑色
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		egl.eglSwapBuffers(display, eglSurface); // 清掉前 buffer
		egl.eglDestroySurface(display, eglSurface);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}

	@Override
	public void onBackPressed(){
		btndivision.callOnClick();
		super.onBackPressed();
	}


	public void btnBottom1(View view)
	{ 
		if (  PTZmode == 3 ) {				
			ShowProgress(division);

			if( bResumePtz==true )
			{
				bResumePtz=false;
				if(PTZCtrl!=null)
				{
					PTZCtrl=null;
				}
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			if( PTZCtrl == null ) 
			{
				PTZCtrl = new PTZNetCtrl(parms[0]);
			}
			
			if( PTZCtrl.Login() !=0)
			{
				PTZCtrl=null;
				Toast.makeText(getApplicationContext(), R.string.Failed_to_connect,Toast.LENGTH_LONG).show();
				return;
			}

			ptzButtonClicked=1;
			bMaximum=true;
		}
		else if( PTZmode == 4 ) 
		{
			if( PTZCtrl!=null && PTZCtrl.specialPTZ )
			{
				if( specialPtzlayout.getVisibility()==View.GONE )
					specialPtzlayout.setVisibility(View.VISIBLE);
				switchPTZ_control(1, 64, 64+PTZ_range);				
			}
		}
	}

	public void btnBottom2(View view)
	{
		if (  PTZmode == 3 ) {
			if ( use_hw_decoder==1 )
				createExternalStoragePublicPictureHwdecode(true);
			else
				createExternalStoragePublicPicture(true);
		} else if( PTZmode == 4 ) {		
			switchPTZ_control(2, 64, 64-PTZ_range);
		}
	}

	public void btnBottom3(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(3, 64-PTZ_range, 64);				
		} else {
			if ( mic_check==0 ) {
				if (myMic == null) 
				{
					myMic = new MonitorNetCtrl_Mic(parms[0],this,"wesp.monitor");
					if ( myMic.Login() != 0 ) {
						myMic=null;
						Toast.makeText(getApplicationContext(), R.string.mic_connection_fail, Toast.LENGTH_LONG).show();
					}

				}
				mic_check=1;
				Toast.makeText(getApplicationContext(), R.string.mic_start, Toast.LENGTH_SHORT).show();
				btn3.setImageResource(R.drawable.btn_mic_on);
			} else {
				micOnCheck(true);
			}
		}
	}

	public void btnBottom4(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(4, 64+PTZ_range, 64);				
		}
	}

	public void btnBottom5(View view)
	{
		if( PTZmode==4 ) {
			switchPTZ_control(5, 64+ptz_buffer*2, 0);
		} else {

			if ( parms[0].magicNum != null && parms[0].magicNum[1]==16 ) {
				Toast.makeText(getApplicationContext(), R.string.ipcam_audio,Toast.LENGTH_LONG).show();
				return;
			}


			if( audio_check == 0 ) {
				// sound on
				if (myAudio == null) 
				{
					myAudio = new MonitorNetCtrl_Audio(parms[0],this,"wesp.monitor");

					if ( myAudio.Login() != 0 ) 
					{
						myAudio = null;
						Toast.makeText(getApplicationContext(), R.string.audio_connection_fail, Toast.LENGTH_LONG).show();
					}

				}
				audio_check=1;
				Toast.makeText(getApplicationContext(), R.string.audio_start,Toast.LENGTH_SHORT).show();
				btn5.setImageResource(R.drawable.btn_sound_on);
			}
			else
			{
				// sound off
				audioOnCheck(true);
			}
		}
	}

	public void btnBottom6(View view)
	{
		if( PTZmode == 4 ) {		
			switchPTZ_control(6, 64-ptz_buffer*2, 0);				
		}
	}

	public void btnBottom7(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(7, 0, 0);				
		}
	}

	public void btnBottom8(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(8, 0, 0);				
		}
	}

	public void btnBottom9(View view)
	{
		if( PTZmode == 4 ) {
			switchPTZ_control(9, 0, 0);
		}
	}

	public void btnPlayback(View view)
	{
		if ( parms[0].magicNum != null && parms[0].magicNum[1]==16 ) {
			Toast.makeText(getApplicationContext(), R.string.ipcam_pb,Toast.LENGTH_LONG).show();
			return;
		}
		if( PTZmode == 4 )
		{
			setPtzLayout(false);
			PTZmode = 3;

			if( specialPtzlayout!=null )
			{
				setLayout(30);
				specialPtzlayout.setVisibility(View.GONE);
			}
		}

		audioOnCheck(true);
		micOnCheck(true);

		Intent i=null;
		if ( use_hw_decoder==1 )
			i = new Intent(this, ChannelPicker_Playback.class);
		else
			i = new Intent(this, ActPlayback.class);

		i.putExtra("bssluse",parms[0].bSSL);
		i.putExtra("add_alias", parms[0].alias);
		i.putExtra("add_ip", parms[0].address);
		i.putExtra("add_port", Integer.toString(parms[0].port));
		i.putExtra("add_id", parms[0].username);
		i.putExtra("add_pw", parms[0].password);
		i.putExtra("win_dvr", parms[0].win_dvr);
		i.putExtra("add_serial", parms[0].serial);
		i.putExtra("cnt_channel", Integer.toString(cnt_channel));
		i.putExtra("channel_enable", channel_enable);
		if( channel_picker==100 )
			i.putExtra("channel_picker", 100);
		else
			i.putExtra("channel_picker", 3);
		i.putExtra("bLandScape", bLandscape);
		i.putExtra("channelNum", parms[0].channelNum);
		i.putExtra("playbackStream1", parms[0].playbackstream1);
		i.putExtra("playbackStream2", parms[0].playbackstream2);
		if ( parms[0].magicNum!=null )
			i.putExtra("add_magic", parms[0].magicNum);
		else
			WebEye.NSLog.w("Listener", "magic number is null");

		startActivityForResult(i,9999);
	}

	public void btnOsd(View view) 
	{
		if( bOsd )
		{
			bOsd = false;
		}
		else
		{
			bOsd = true;
		}
	}

	public void btnLog(View view) 
	{
		is_sub_view=true;
		showDialog(0);
	}

	public void btnStream(View view) {
		if( PTZmode==3 )
		{
			setLayout(31);
		}
		else if( PTZmode==4 )
		{
			ptzButtonClicked=0;
			PTZStop();
		}
	}
}
