package com.pelvania.MyCCTV;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;
import java.util.Timer;

/**
 * <br>설명         : 선택된 서버의 채널피커 화면및 동작을 지원한다.
 */
public class ChannelPicker extends Activity implements MonitorInterface,SurfaceHolder.Callback 
{		
	static int column_size = 2;
	
	private int stream_num;
	
	private boolean bUseHWDecode;

	private int nLiveResolution;

	MyGridItemAdapter gia;
	GridView myGV;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int itemCnt = item.getItemId();
	   	if(itemCnt <= 4)
	   	{
	   		this.column_size = itemCnt;
			gia.setSize(column_size,display);
			gia.notifyDataSetChanged();
			myGV.setNumColumns(this.column_size);
	   	}
	   	else
	   	{	   		   		   		
	   		for(int i=0;i<cnt_channel_onepage;i++)
	   		{
	   			stopService(i);
	   		}
	   		
	   		for(int i=0;i<cnt_channel_onepage;i++)
			{
				mTimer[i] = new Timer();
			}
	   		bReconnect = true;
			startService();
	   	}
	   	
		return super.onOptionsItemSelected(item);
	}
	
	public void auto_refresh()
	{
		Log.e("WebEye_ActChannelPicker","~~~~~~~~~~~~auto refresh activated"); 
		for(int i=0;i<cnt_channel_onepage;i++)
    	{
			if (MonCtrl[i] != null) {
				stopService(i);				
				// 연결된 경우에만 disconnect
				if(MonCtrl[i].isConnected)
					MonCtrl[i].onDisconnect();	
				MonCtrl[i] = null;
			}
		}
		for(int i=0;i<cnt_channel_onepage;i++)
		{
			mTimer[i] = new Timer();
		}
		bReconnect = true;
		startService();
	}
	
    // ------------------------------------------------------------------------------------
	// Prepare a dialog box for Log type selection for valid channels.
	// ------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
		case 0:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);					
			builder.setItems(R.array.logtype, new DialogInterface.OnClickListener() { 			
				public void onClick(DialogInterface dialog, int which) { 
					String action_arr[] = getResources().getStringArray(R.array.logtype);

					Intent intent = new Intent(mypoint, ActLog.class);

					intent.putExtra("bssluse", parm.bSSL);
					intent.putExtra("add_alias", parm.alias);
					intent.putExtra("add_ip", parm.address);
					intent.putExtra("add_port", Integer.toString(parm.port));
					intent.putExtra("add_id", parm.username);
					intent.putExtra("add_pw", parm.password);					
					intent.putExtra("win_dvr", parm.win_dvr);
					intent.putExtra("add_serial", parm.serial);
					intent.putExtra("cnt_channel", Integer.toString(parm.cnt_channel));
					intent.putExtra("channel_enable", channel_enable);
					
					intent.putExtra("channel_picker", 1);
					intent.putExtra("playbackStream1", parm.playbackstream1);
					intent.putExtra("playbackStream2", parm.playbackstream2);
					
				    if (parm.magicNum != null) 					
				    	intent.putExtra("add_magic", parm.magicNum);					
					else 
						WebEye.NSLog.w("Listener","magic number is null");					
					
					intent.putExtra("add_action", action_arr[which]);
					
					startActivityForResult(intent, 1);
						
				} 			
			});			
			dialog = builder.create();
			
			break;
			
		default:
		}
		return dialog;
	}
	
	// ------------------------------------------------------------------------------------
	// 1채널보기 관련 startService() method and its relatives.
	// ------------------------------------------------------------------------------------
	private int current_channel_number;
	
	private void startSingleChannel(int midx)
	{
		this.current_channel_number = midx;
		
		if(cur_page > 0) {
			midx = midx - (cur_page * cnt_channel_onepage);
		}
			
		if(midx >= cnt_channel_onepage) {
			midx = cnt_channel_onepage;
		}	
		if(midx < 0) {
			midx = 1;
		}
		
		if (streams != null && parm != null) {
			// 스트림이 2개 이하이고 1채널화면 Resolution이 높거나 서버가 지원하지 않으면 low stream
			if (streams.length <= 2 &&
				(nLiveResolution == 2 || streams.length <= nLiveResolution)) {
				
				parm.setStreamInfo(streams[streams.length - 1]);
				streamChange(streams.length - 1, true);
				stream_num = streams.length - 1;

				Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
				
			} else {
				
				parm.setStreamInfo(streams[stream_num]);
				
			}
		}
		
		if(swife_YN == true)
		{
			for(int i=0; i<cnt_channel_onepage; i++)
			{
				if ( MonCtrl[i] == null ) {
					startSingleChannel_Conn();
				}
				// Live화면에서 1채널보기 => 2채널보기 => 1채널보기 								
				else {	
					// 1채널모드 flag설정
					MonCtrl[i].isChannelPicker = false;	

					// 다른채널이면 현재 서비스하고 있는 채널 서비스 중단
					if( i+1 != midx ) {
						MonCtrl[i].serviceFlag = false;
						stopService(i);
					}
					else {		
						// 서비스가 안되었을 경우
						if( MonCtrl[i].serviceFlag == false ) {
							
							if(Utility.this_pkname.equals("WG_KPS")) {
				    			if( cannotUseFlag[this.current_channel_number - 1] == 1 ) {
				    				startSingleChannel_Conn();
				    			}
				    			else {
				    				MonCtrl[i].serviceFlag = true;
				    				MonCtrl[i].startService(parm);
				    			}
				    		}
				    		else {
				    			MonCtrl[i].serviceFlag = true;
				    			MonCtrl[i].startService(parm);
				    		}
						}
					}
				}
			}
		}
		else
		{
			if( MonCtrl[midx-1] == null ) {
				startSingleChannel_Conn();
			}
			else {		
				if( MonCtrl[midx-1].chkLogin == false ) {
					startSingleChannel_Conn();
				}
				else {	
					if(Utility.this_pkname.equals("WG_KPS")) {
		    			if( cannotUseFlag[this.current_channel_number - 1] == 1 ) {
		    				startSingleChannel_Conn();
		    			}
		    			else {
		    				MonCtrl[midx-1].serviceFlag = true;
		    				MonCtrl[midx-1].startService(parm);
		    			}
		    		}
		    		else {
		    			MonCtrl[midx-1].serviceFlag = true;
		    			MonCtrl[midx-1].startService(parm);
		    		}
				}
			}
		}
		
		singleChannelTaskTimer(midx-1, 0, false);
	}
	
	// 1채널모드인데 connect를 다시 해야하는 경우에 대한 method
	private void startSingleChannel_Conn() {
		
		int midx;
		if(cur_page > 0) {
			midx = (current_channel_number - (cur_page * cnt_channel_onepage));
		}
		else {
			midx = current_channel_number;
		}
		
		if(midx >= cnt_channel_onepage) {
			midx = cnt_channel_onepage;
		}	
		if(midx < 0) {
			midx = 1;
		}
		
		Log.d("WebEye_ActChannelPicker","midx" + midx);
		if( MonCtrl[midx-1] != null ) {
    		MonCtrl[midx-1].stopService();
    		MonCtrl[midx-1] = null;
    		bStopped = true;
    	}
    	MonCtrl[midx-1] = new MonitorNetCtrl(parm, this);
    	MonCtrl[midx-1].isChannelPicker = false;
    	
    	int ret = MonCtrl[midx-1].Login();
		if(ret != 0) {
			MonCtrl[midx-1] = null;
			runOnUiThread(new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	Toast.makeText(getApplicationContext(), "Single Channel " + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
		        }
		    }));
		}
		else {
			if( bStopped ) {
				bStopped = false;
				MonCtrl[midx-1].requestStreamsInfo();			
			}
			else {
				MonCtrl[midx-1].startService(parm);
			}
			MonCtrl[midx-1].serviceFlag = true;
		}
	}
	
	// ------------------------------------------------------------------------------------
	// startService() method and its relatives.
	// ------------------------------------------------------------------------------------

	public void startService(int channelno, Surface sur)
	{
		int midx, realChannelNumber;

		if(bUseHWDecode) {
			realChannelNumber = channelno;
			midx = channelno % cnt_channel_onepage;
		} else {
			realChannelNumber = channelno + (cur_page*cnt_channel_onepage);
			midx = (channelno % cnt_channel_onepage);
		}

		if(eachParm.length <= realChannelNumber) return;

		if(midx < 0 || midx >= cnt_channel_onepage) return;

		// 기존 채널 중지하고,
		if( MonCtrl[midx] != null ) {
			stopService(midx);
			MonCtrl[midx].onDisconnect();
			MonCtrl[midx] = null;
		}

		// 채널별로 데이터 주어야 하는 부분
		MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);		
		MonCtrl[midx].isChannelPicker = true;
		MonCtrl[midx].setSurface(sur);
		
		int ret = MonCtrl[midx].Login();
		if( ret != 0 ) {
			MonCtrl[midx] = null;
			Toast.makeText(getApplicationContext(), "Channel " + (channelno+1) + getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
		}	
		else{
			MonCtrl[midx].startService(eachParm[realChannelNumber]);
			singleChannelTaskTimer(midx, realChannelNumber, false);
		}
	}
		
	boolean bReconnect = true;
	private StreamInfo[] streams = null;
	private int[] cannotUseFlag = null; 
	
	private boolean bStopped = false;
	
	public void startService(int channelno)
	{		
		int midx, realChannelNumber;

		if(bUseHWDecode) {
			realChannelNumber = channelno;
			midx = channelno % cnt_channel_onepage;
		} else {
			realChannelNumber = channelno + (cur_page * cnt_channel_onepage);
			midx = (channelno % cnt_channel_onepage);
		}

		if(midx < 0 || midx >= cnt_channel_onepage) return;

		if( bIsFlingChk ) {
			// 기존 채널 중지하고,
			if( MonCtrl[midx] != null ) {
				stopService(midx);
				MonCtrl[midx].chkLogin = false;
				MonCtrl[midx].onDisconnect();
				MonCtrl[midx] = null; 			
				MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);
			}
			else {
				MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);
			}
		}
		else {
			// 기존 채널 중지하고,
			if( MonCtrl[midx] != null ) {
				stopService(midx);
			}
			else {
				MonCtrl[midx] = new MonitorNetCtrl(eachParm[realChannelNumber], this);
			}
		}

		if(MonCtrl[midx].chkLogin) {
			MonCtrl[midx].startService(eachParm[realChannelNumber]);
		}
		else {
			int ret = MonCtrl[midx].Login();
			if( ret != 0 ) {
				MonCtrl[midx] = null;
				Toast.makeText(getApplicationContext(), "Channel "+(channelno+1)+getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
			}	
			else {
				MonCtrl[midx].startService(eachParm[realChannelNumber]);
			}	
		}

		// 로그인 실패로 제거된 경우는 건너뜀
		if (MonCtrl[midx] != null) {
			MonCtrl[midx].serviceFlag = true;
			// 채널별로 데이터 주어야 하는 부분
			MonCtrl[midx].isChannelPicker = true;
		}

	    singleChannelTaskTimer(midx, realChannelNumber, false);
	    
	}

	int cnt_channel;
	int cur_page = 0;
	int cnt_channel_onepage = 0;
	public MonitorNetCtrl[] MonCtrl;
	public JWebEyeParm[] eachParm;
	private int channel_enable = 0;
	ChannelPicker mypoint = this;

		
		
	private void stopAllTimer() {
		for(int i=0;i<cnt_channel_onepage;i++) {
			singleChannelTaskTimer(i, 0, true);
		}
	}
	
	private int service_stop_checker;
	
	
	public void stopService(int midx)
	{			
		if(midx>=cnt_channel_onepage) return ;
		if (MonCtrl[midx] != null) {		
			service_stop_checker = MonCtrl[midx].stopService();
		}
		singleChannelTaskTimer(midx, 0, true);
		
	}
	
	

	private void streamChange(int stream, int channel, boolean bSingle) {		
		WebEye.NSLog.d("WebEye_ActChannelPicker", "streamChange " + channel);
		
		MonCtrl[channel].setDivision(1);		
		synchronized (MonCtrl) {
			MonCtrl[channel].stopService();
		}
		
		eachParm[channel].setStreamInfo(streams[stream]);
		setRect(eachParm[channel]);
		MonCtrl[channel].startService(eachParm[channel]);
	}

	private Bitmap l2oading;
	
    public int image_width = 16;
    public int image_height = 9;
    Rect src ;
    Rect dst ;
    SurfaceView imageView;
    
    JWebEyeParm parm;
    
    private Bitmap scaled_l2oading;
    
    public void setRectServiceChannel(JWebEyeParm p){
    	int _width = p.getSrc_width();
		int _height = p.getSrc_height();
		
		if(imageView.getWidth() == 0) return;
				
		int nres = p.getResolution();

		if((nres == 3 || nres == 7)&&(p.resolution_name.length()==0||p.resolution_name.equals("HALF")))
		{
			_height = 2 * _height;// 2배로!
		}
		
		int image_height_local;
		int image_width_local;
		int left;
		int top;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			image_width_local = imageView.getWidth();
			image_height_local = imageView.getHeight();

			left = 0;
			top = 0;

		} else {
			image_width_local = imageView.getWidth();
			image_height_local = (int) (image_width_local / (double) _width * _height);
			if (image_height_local > imageView.getHeight()) {
				image_height_local = imageView.getHeight();
				image_width_local = (int) (image_height_local / (double) _height * _width);
			}

			if (image_width_local == imageView.getWidth()) {
				left = 0;
				top = (imageView.getHeight() - image_height_local) / 2;
			} else if (image_height_local == imageView.getHeight()) {
				left = (imageView.getWidth() - image_width_local) / 2;
				top = 0;
			} else {
				left = 0;
				top = 0;
			}
		}
		
		src = new Rect(0, 0, _width, _height);
		dst = new Rect(left, 
					   top, 
					   left + image_width_local, 
					   top + image_height_local);
			
	    try {
	      if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
	        Log.e("WebEye_ActChannelPicker","when the memory allocaion fails width=" + _width + ", height = " + _height);
	        scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
	      }
	    } catch (Exception e) {
	      WebEye.NSLog.e("WebEye_ActChannelPicker","loading image create failed", e);
	    }
    }
    
    public void RefreshRect(int width, int height){
    	int _width = width;
		int _height = height;
		
		if(imageView.getWidth() == 0)
			return;
				
		if(_width > _height * 2) {_height = _height * 2;}
		if(_width < _height) {_width*=2;}
		int left = 0, top = 0;
		int image_width_local = 0;
		int image_height_local = 0;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			image_width_local = imageView.getWidth();
			image_height_local = imageView.getHeight();
			left = 0;
			top = 0;

		} else {
			image_width_local = imageView.getWidth();
			image_height_local = (int) (image_width_local / (double) _width * _height);
			if (image_height_local > imageView.getHeight()) {
				image_height_local = imageView.getHeight();
				image_width_local = (int) (image_height_local / (double) _height * _width);
			}
			if (image_width_local == imageView.getWidth()) {
				left = 0;
				top = (imageView.getHeight() - image_height_local) / 2;
			} else if (image_height_local == imageView.getHeight()) {
				left = (imageView.getWidth() - image_width_local) / 2;
				top = 0;
			} else {
				left = 0;
				top = 0;
			}
		}
		
		src = new Rect(0, 0, _width, _height);
		dst = new Rect(left, 
					   top, 
					   left + image_width_local, 
					   top + image_height_local);		
	
		try {
			if (scaled_l2oading == null || scaled_l2oading.isRecycled()) {
	
				scaled_l2oading = Bitmap.createScaledBitmap(l2oading, 320, 240, false);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActChannelPicker","loading image create failed", e);
		}
    }
    
    public void setRect(JWebEyeParm p){
		int _width = p.getSrc_width();
		int _height = p.getSrc_height();
		int nres = p.getResolution();
		
		if((nres == 3 || nres == 7)&&(p.resolution_name.length()==0||p.resolution_name.equals("HALF")))
		{
			_height = 2 * _height;// 2배로!
		}
		
		int image_width_local = image_width;
		int image_height_local = image_height;
		int left = 0, top = 0;

	    image_height_local = (int) (image_width_local / (double) _width * _height);
		if (image_height_local > image_height) {
			image_height_local = image_height;
			image_width_local = (int) (image_height_local / (double) _height * _width);
		}
		
		if (image_width_local == image_width) {
			left = 0;
			top = (image_height - image_height_local) / 2;
		} else if (image_height_local == image_height) {
			left = (image_width - image_width_local) / 2;
			top = 0;
		} else {
			left = 0;
			top = 0;
		}
		
		src = new Rect(0, 0, _width, _height);
		dst = new Rect(left, 
					   top, 
					   left + image_width_local, 
					   top + image_height_local);
			
		Log.d("WebEye_ActChannelPicker","_width = " + _width + ", _height = " + _height);

	    try {
	      if ((scaled_l2oading != null) && !scaled_l2oading.isRecycled()) {
	        synchronized (scaled_l2oading) {
	          if ((scaled_l2oading != null) && !scaled_l2oading.isRecycled()) {
	            if ((scaled_l2oading.getWidth() != _width) || (scaled_l2oading.getHeight() != _height)) {
	              Bitmap tmp = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
	              scaled_l2oading.recycle();
	              scaled_l2oading = null;
	              scaled_l2oading = tmp;
	            }
	          }
	        }
	      } else {
	        scaled_l2oading = Bitmap.createScaledBitmap(l2oading, _width, _height, false);
	      }
	    } catch (Exception e) {
	      WebEye.NSLog.e("WebEye_ActChannelPicker","loading image create failed", e);
	    }
	  }    

	private boolean swife_YN;
	private boolean bIsFlingChk;
	private Timer[] mTimer;
	
	private boolean ChannelEnable(int channel)
	{
		// channel : 1-based
		return ((channel_enable >> (channel -1)) & 1) == 1;
	}

}
