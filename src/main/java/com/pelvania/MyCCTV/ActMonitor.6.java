package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActMonitor extends Activity implements MonitorInterface, OnGestureListener, SurfaceHolder.Callback  {

	Rect src1 =null;
	Rect src2 =null;
	Rect src3 =null;
	Rect src4 =null;
	Rect dst1 =null;
	Rect dst2 =null;
	Rect dst3 =null;
	Rect dst4 =null;

	private MonitorNetCtrl[] MonCtrls;
	private PTZNetCtrl PTZCtrl = null;

    private ImageView imgview_single;
	
	private JWebEyeParm[] parms = null;
	private int division;
	private ActMonitor mypoint;
	private int PTZmode;
	private boolean bReconnect;
	private StreamInfo[] streams1;
	private StreamInfo[] streams2;
	private StreamInfo[] streams3;
	private StreamInfo[] streams4;
	private int stream_num;
    private Bitmap novideo_text;
    private Bitmap cannot_use_text;
    private Bitmap bmpDisabledChannel;


	private int use_hw_decoder;


	private LinearLayout specialPtzlayout;
	private LinearLayout single_bottom_special_layer_bottom;



	private Button[] encTypeBtn;



	ZoomableTextureView textureView1;

	private boolean bLandscape;
	private boolean bOsd;

	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	private boolean bRotationClick;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private TextView text9;

    private EditText specialedit1;
    private EditText specialedit2;

	private boolean dZoom_useable;



    TextView myTV;

    private boolean bMaximum;

    private boolean single_load;
    private int nLiveResolution;

	private void streamChange(int nBtnIndex, int nChannel, boolean bOnPlaying){
		Log.d("WebEye_ActMonitor","streamChange ["+nChannel +"][" +nBtnIndex + "]");

		if(division == 4){

			MonCtrls[nChannel -1].stopService();
			parms[nChannel-1].setStreamInfo(streams2[nBtnIndex]);
    		MonCtrls[nChannel -1].setDivision(division);
    		
    		setRect(parms[nChannel -1]);
    		if(bOnPlaying) 
        		MonCtrls[nChannel -1].startService(parms[nChannel -1]);
    		else
				MonCtrls[nChannel -1].changeService(parms[nChannel -1]);
		}else{
			
			if(nChannel == 1){
				try {
					MonCtrls[0].setDivision(division);
	        		if( nBtnIndex < 0 ||  nBtnIndex >= encTypeBtn.length)
	        			return;
	        		if(use_hw_decoder == 1){
	        			if(nLiveResolution == 2){
	        				if(encTypeBtn.length >= 2 && nBtnIndex > 0 )
	        					stream_num = 1;
	        				else stream_num = nBtnIndex;
	        			}else
	        				stream_num = nBtnIndex;
	        		}else
	        			stream_num = nBtnIndex;
	
	                for(int i=0;i < encTypeBtn.length; i++){
	                    if(i == stream_num) encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton_disable);
	                    else encTypeBtn[i].setBackgroundResource(R.drawable.gradientbutton);
	                }
	
	                if (stream_num==-1) return;
	
	                if (stream_num >= streams1.length) stream_num=streams1.length-1;
		            if (division==1 && PTZmode == 3 && streams1 != null && streams1.length > 0 && streams1[0] != null){
                        synchronized(MonCtrls[0]) {	MonCtrls[0].stopService(); }

						parms[0].setStreamInfo(streams1[stream_num]);

						 setStreamBtnTxt();

						if(!bMaximum){
						
							String strTemp = (getString(R.string.Channel_) + parms[0].channelNum);
							myTV.setText(strTemp);
						}

						setRect(parms[0]);
						Log.d("WebEye_ActMonitor","stream_change : startService");
						MonCtrls[0].startService(parms[0]);

						if(src1 != null) 
							dZoomInit();
						else dZoom_useable = false;
			        }
	
				} catch(Exception e) {
					Log.e("WebEye_ActMonitor", "empty monitor : \uc774\uac74 \uc544\ub9c8\ub3c4 actMonitor\uac00 \uc5c6\uc5b4\uc84c\ub294\ub370, \uc774\ucabd\uc73c\ub85c \ucf5c\ubc31\uc774 \ub4e4\uc5b4\uc624\ub294 \uacbd\uc6b0 \uac19\uc74c");
				}
			}
		}
	}

	private void FillChannelText(int nChannel,int is_novideo){
		try{
			TextView tv=(TextView)findViewById(R.id.singleChannelText);
	
			if (tv != null) {
				String szChTitle;
				int nIndex = nChannel - 1;
				if(nIndex >= 0){
					if(nIndex < Utility.aryChname.length && Utility.aryChname[nIndex] != null)
						szChTitle = Utility.aryChname[nIndex].toString();
					else szChTitle = mypoint.getString(R.string.Channel_) + nChannel;
					if ( szChTitle.equals("")) szChTitle = mypoint.getString(R.string.Channel_) + nChannel;
				}else szChTitle = mypoint.getString(R.string.Channel_) + nChannel;
	
				if (Utility.this_pkname.equals("WG_KPS")){
					singleDrawNovideo(is_novideo);
					tv.setText(szChTitle);
				}else{
					if(is_novideo == 1) tv.setText(szChTitle + " / "+getString(R.string.NoVideo));
					else if(is_novideo == 2) tv.setText(szChTitle + " / "+getString(R.string.CannotUse));
					else if(is_novideo == 3) tv.setText(szChTitle + " / " + getString(R.string.settings_disabled));
					else tv.setText(szChTitle);
				}
	
				if(!bOsd) tv.setText("");
			}	
	
		}catch (NullPointerException e) {
			e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void singleDrawNovideo(int is_novideo){
	    Bitmap bmp = null;
	    if(use_hw_decoder == 1){

	        if(imgview_single.getVisibility() == View.GONE) {
	            textureView1.setVisibility(View.INVISIBLE);
	            imgview_single.setVisibility(View.VISIBLE);
	        }

	        if(is_novideo == 1) {
	            textureView1.mSupportsZoom = false;
	            bmp = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(),novideo_text.getHeight(), false);
	        }
	        else if(is_novideo == 2) {
	            textureView1.mSupportsZoom = false;
	            bmp = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(),cannot_use_text.getHeight(), false);
	        }
	        else if(is_novideo == 3) {
	            textureView1.mSupportsZoom = false;
	            bmp = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(),bmpDisabledChannel.getHeight(), false);
	        }
	        else {
	            textureView1.mSupportsZoom = true;
	            if(imgview_single.getVisibility() == View.VISIBLE) {
	                textureView1.setVisibility(View.VISIBLE);
	                imgview_single.setVisibility(View.GONE);
	            }
	        }
	        imgview_single.setImageBitmap(bmp);
	    }else{
	        if(imgview_single.getVisibility() == View.GONE)
	            imgview_single.setVisibility(View.VISIBLE);

	        if(is_novideo == 1)
	            bmp = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth(),novideo_text.getHeight(), false);
	        else if(is_novideo == 2)
	            bmp = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth(),cannot_use_text.getHeight(), false);
	        else if(is_novideo == 3)
	            bmp = Bitmap.createScaledBitmap(bmpDisabledChannel, bmpDisabledChannel.getWidth(),bmpDisabledChannel.getHeight(), false);

	        imgview_single.setImageBitmap(bmp);
	        if(single_load==false){
	            single_load=true;
	        }
	    }
	}
	
	private void ServiceStopAll(){
		int nMaxChannel = 1;
		for (int i = 0; i < nMaxChannel; i++) {
			if(MonCtrls[i] != null){
				MonCtrls[i].stopService();
			}
		}

		if(division == 4){
			String strTemp = getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[0].channelNum;
			myTV.setText(strTemp);
		}else{
			if(!bMaximum){
				String strTemp = getString(R.string.Channel_) + parms[0].channelNum;
				myTV.setText(strTemp);
			}
		}
	}

	void ChangeOneDivision(int nChannel) {
		
		Log.d("WebEye_ActMonitor","ChangeOnDivision from "+ division);

		if(division == 4) {

			division = 1;
			bReconnect = true;

			DisconnectAll();
			setLayout(30);

		 	src4 = src3 = src2 = src1 = null;
			dst4 = dst3 = dst2 = dst1 = null;

			if(nChannel != 0) parms[0].channelNum = nChannel;


			String strTemp = getString(R.string.Channel_) + parms[0].channelNum;
			myTV.setText(strTemp);
			ImageButton streamBtn = (ImageButton) findViewById(R.id.Button01);
			streamBtn.setEnabled(false);
			streamBtn.setImageResource(R.drawable.btn_ptz_disable);


		} else if(division == 1) {

			division = 4;
			dZoom_useable = false;
			
			if(MonCtrls[0] != null) {

				parms[0].channelNum = parms[0].channelNum - (parms[0].channelNum - 1)%4;
				
				if(MonCtrls[0].isNetError == true) {
					WebEye.NSLog.w("WebEye_ActMonitor", "isNetError : Reconnect~!!");
					MonCtrls[0].onDisconnect();
					MonCtrls[0] = null;
					startService(parms[0]);

				} else if(MonCtrls[0].webeyeParm != null) {
					MonCtrls[0].onDisconnect();
					MonCtrls[0].isTerminate = true; // 종료 플래그
					MonCtrls[0] = null;
					startService(parms[0]);
				}else{
					if(MonCtrls[0] != null) MonCtrls[0].requestStreamsInfo();
				}
			} else {
				WebEye.NSLog.w("WebEye_ActMonitor", "isNetError(null) : Reconnect~!!");
				startService(parms[0]);
			}
			
			setLayout(40);
			src4 = src3 = src2 = src1 = null;
			dst4 = dst3 = dst2 = dst1 = null;
			displayImage(null, true, parms[0].channelNum, false);
			String strTemp = getString(R.string.Channel_) + parms[0].channelNum + "-" + parms[3].channelNum;
			myTV.setText(strTemp);
			stream_num = -1;
		}
	}

	private int getDefaultStreamInfo(int channel){
		switch (channel) {
		case 2:
			if(streams2 != null && streams2.length > 0){
				int max_stream_num = 0;

				for(int i = 1; i < streams2.length; i++){
					if(i >= 3) break;
					if((streams2[i] != null)){
						if(streams2[0].resolution >= streams2[i].resolution) max_stream_num = i;
					}
				}

				return max_stream_num;
			}else MonCtrls[channel-1].requestStreamsInfo();
			break;
		case 3:
			if(streams3 !=null && streams3.length > 0){
				int max_stream_num = 0;

				for(int i = 1; i < streams3.length; i++){
					if(i >= 3) break;
					if(streams3[i] != null){
						if(streams3[0].resolution >= streams3[i].resolution) max_stream_num = i;
					}
				}

				return max_stream_num;
			}else MonCtrls[channel-1].requestStreamsInfo();
			break;
		case 4:
			if(streams4 !=null && streams4.length > 0){
				int max_stream_num = 0;

				for(int i = 1; i < streams4.length; i++){
					if(i >= 3) break;
					if(streams4[i] != null){
						if(streams4[0].resolution >= streams4[i].resolution) max_stream_num = i;
					}
				}
				return max_stream_num;
			}else MonCtrls[channel-1].requestStreamsInfo();
			break;

		default:
			if(streams1 != null && streams1.length > 0){
		          nLiveResolution = SharedPreference.getIntSharedPreference(mypoint, "LIVE_RESOLUTION_SETTING", 0);

		          return nLiveResolution;
			}else if(streams1==null || streams1.length < 1) {
			    MonCtrls[channel-1].requestStreamsInfo();
			}
			break;
		}

		return 0;
	}

	private void PTZStop(){
		PTZmode = 3;
		if(PTZCtrl != null) {
			PTZCtrl.onDisconnect();
			PTZCtrl = null;
		}

		if(specialPtzlayout != null) {
			specialPtzlayout.setVisibility(View.GONE);
		}
		setLayout(30);
		String strTemp = getString(R.string.Channel_) + parms[0].channelNum;
		myTV.setText(strTemp);
	}

    private void changeTextureViewSize(FrameLayout frame, int orientation){

        TextView text_top = (TextView)findViewById(R.id.videospaceTop);
        TextView text_bottom = (TextView)findViewById(R.id.videospaceBottom);

        // Checks the orientation of the screen
        if (orientation == 1){
            TextureView v = (TextureView)findViewById(R.id.single_video);

            int height = v.getWidth()/16*9;
            int blank = (frame.getMeasuredHeight()-height) /2;

            text_top.setHeight(blank);
            text_bottom.setHeight(blank);



        } else {
            text_top.setHeight(0);
            text_bottom.setHeight(0);

            if(bLandscape==false){
            	bLandscape=true;
            }


        }
    }

	@SuppressLint("SourceLockedOrientationActivity")
	private void requestOrientationChange(){

		int iAutorotationOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if(iAutorotationOn == 1) {
			if(bRotationClick == true) {
				bRotationClick = false;
				Toast.makeText(getApplicationContext(), getString(R.string.manual_rotation_not_available), Toast.LENGTH_LONG).show();
			}
			return;
		}

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void showPTZTextControl(boolean visibility, String btn_display_string, int org_btn){
		try{
			if(org_btn == 2){
				btn1.setAdjustViewBounds(false);
				btn2.setAdjustViewBounds(false);
				btn3.setAdjustViewBounds(false);
				btn4.setAdjustViewBounds(false);
				btn5.setAdjustViewBounds(false);
				btn6.setAdjustViewBounds(false);
				btn7.setAdjustViewBounds(false);
				btn8.setAdjustViewBounds(false);
				btn9.setAdjustViewBounds(false);

			}else{
				btn1.setAdjustViewBounds(true);
				btn2.setAdjustViewBounds(true);
				btn3.setAdjustViewBounds(true);
				btn4.setAdjustViewBounds(true);
				btn5.setAdjustViewBounds(true);
				btn6.setAdjustViewBounds(true);
				btn7.setAdjustViewBounds(true);
				btn8.setAdjustViewBounds(true);
				btn9.setAdjustViewBounds(true);

			}


			if(visibility){
				text1.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
				text4.setVisibility(View.VISIBLE);
				text5.setVisibility(View.VISIBLE);
				text6.setVisibility(View.VISIBLE);
				if(btn_display_string == null) return;

				if(btn_display_string.compareToIgnoreCase("INOS-V900") == 0){
					text7.setVisibility(View.VISIBLE);
					text8.setVisibility(View.VISIBLE);
					text9.setVisibility(View.VISIBLE);

				}
			}else{
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);
				text6.setVisibility(View.GONE);
				if(btn_display_string == null) return;

				if(btn_display_string.compareToIgnoreCase("INOS-V900") == 0){
					text7.setVisibility(View.GONE);
					text8.setVisibility(View.GONE);
					text9.setVisibility(View.GONE);

				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    private void specialPTZUiset(boolean orientation){
        if(specialPtzlayout.getVisibility() == View.VISIBLE){
            if(orientation){
                single_bottom_special_layer_bottom.setVisibility(View.GONE);
                specialPtzlayout.setOrientation(LinearLayout.HORIZONTAL);
            }else{
                single_bottom_special_layer_bottom.setVisibility(View.VISIBLE);
                specialPtzlayout.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    public void btnSpecialPtzSet(View v){
        if(PTZCtrl != null && PTZCtrl.isConnected == true && PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0){
            float fParm1 = 0;
            String str_edit = specialedit1.getText().toString();

            if(str_edit.equals("") || str_edit.equals(".") || str_edit.equals(".0") || str_edit.equals("0.0")){
                Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
                return;
            }else{
                fParm1 = Float.valueOf(str_edit);
                fParm1 = fParm1 * 10;
            }


            float fParm2 = 0;

            String str_edit2 = specialedit2.getText().toString();

            if(str_edit2.equals("") || str_edit2.equals(".") || str_edit2.equals(".0") || str_edit2.equals("0.0")){
                Toast.makeText(getApplicationContext(), getString(R.string.ptzCtrl_invalid), Toast.LENGTH_SHORT).show();
                return;
            }else{
                fParm2 = Float.valueOf(str_edit2);
                fParm2 = fParm2 * 10;
            }

            int result = PTZCtrl.requestSetPos((int)fParm1, (int)fParm2);
            if(result != 0) ptzReset();
        }
    }

}
