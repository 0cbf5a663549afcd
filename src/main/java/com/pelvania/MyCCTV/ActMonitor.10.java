package com.pelvania.MyCCTV;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActMonitor extends Activity implements MonitorInterface, android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback
{
	JWespWebEyeConfigControl configControl;

	private FrameLayout videoLayout1;
	private int statusBarHeight;

	private JWebEyeParm[] parms = null;

	// relay
	private long relayFlag = 0;
	private int relayCount = 0;
	private byte relayNumber = 0;
	private byte relayAction = 0;
	private boolean skipSwitchEvent = false;

	ArrayList<Switch> switchArray;

	private static class VideoManager implements TextureView.SurfaceTextureListener{
		private final String LTAG;

		public interface SurfaceTextureCallback{
			public void onSurfaceAvailable(Surface surface, int channel);
		}

		private SurfaceTexture mSavedSurfaceTexture;
		private TextureView mTextureView;
		private int mChannel;

		private SurfaceTextureCallback mCallback;

		public VideoManager(TextureView textureView, int channel, SurfaceTextureCallback callback){
			LTAG = "WebEye_ActMonitor"+channel;
			Log.d(LTAG, "VideoViewManager: view=" + textureView);
			mChannel = channel;
			mCallback = callback;
			recreateView(textureView);
		}
		public void setChannel(int channel){
			mChannel = channel;
		}

		public void recreateView(TextureView textureView) {
			Log.d(LTAG, "recreateView: " + textureView);
			mTextureView = textureView;
			mTextureView.setSurfaceTextureListener(this);

			if (mSavedSurfaceTexture != null) {
				Log.d(LTAG, "using saved st=" + mSavedSurfaceTexture);
				mTextureView.setSurfaceTexture(mSavedSurfaceTexture);
			}
		}

		public void stop(){
			Log.d(LTAG, "stopPlayback");
			mSavedSurfaceTexture = null;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureAvailable size=" + width + "x" + height + ", st=" + surface);
			if (mSavedSurfaceTexture == null) {
				mSavedSurfaceTexture = surface;
				mCallback.onSurfaceAvailable(new Surface(surface), mChannel);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Log.d(LTAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height + ", st=" + surface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Log.d(LTAG, "onSurfaceTextureDestroyed st=" + surface);
			mSavedSurfaceTexture = null;
			return mSavedSurfaceTexture == null;
		}
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface){}
	}

    private static class FailHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		FailHandler(ActMonitor activityInstance) {
			mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null) {
		        activity.handleFailMessage(msg);
			}
		}
	}

	private class LayoutTouchListener implements View.OnTouchListener
	{
	    private float downX, downY, upX, upY;
	    static final int MIN_DISTANCE = 100;
	    static final String logTag = "ActivitySwipeDetector";
	    private ActMonitor activity;

	    private int touchDownIndex = -1;

	    TextureView texture1 = null;

	    public LayoutTouchListener(ActMonitor activity)
	    {
	        this.activity = activity;
	        texture1 = (TextureView)findViewById(R.id.single_video);
	    }

	    public void onRightToLeftSwipe()
	    {
	        Log.i(logTag, "RightToLeftSwipe!");
	    }

	    public void onLeftToRightSwipe()
	    {
	        Log.i(logTag, "LeftToRightSwipe!");
	    }

	    public void onTopToBottomSwipe()
	    {
	        Log.i(logTag, "onTopToBottomSwipe!");
	    }

	    public void onBottomToTopSwipe()
	    {
	        Log.i(logTag, "onBottomToTopSwipe!");
	    }
	    
	    public void onViewSelected(int view_index)
	    {
	        Log.i(logTag, "[LayoutTouchListener]onViewSelected = " + view_index);

	    }
	    
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        switch (event.getAction())
	        {
		        case MotionEvent.ACTION_DOWN:
		        {
		            downX = event.getX();
		            downY = event.getY();
		            
		            Rect _rect_1 = new Rect();
		            int[] _loc_1 = new int[2];
		            texture1.getLocationOnScreen(_loc_1);
		            _rect_1.left = _loc_1[0];
		            _rect_1.top = _loc_1[1] - statusBarHeight - videoLayout1.getTop();
		            _rect_1.right = _rect_1.left + texture1.getWidth();
		            _rect_1.bottom = _rect_1.top + texture1.getHeight();
		            if (_rect_1.contains((int)downX, (int)downY))
		            {
		            	touchDownIndex = 0;
		            }
		            else
		            {
		            	touchDownIndex = -1;
		            }
		            
		            Log.i(logTag, "[LayoutTouchListener]1_touchDownIndex = " + touchDownIndex);
		            
		            return true;
		            
		        }
		        case MotionEvent.ACTION_UP:
		        {
					upX = event.getX();
					upY = event.getY();

		            float deltaX = downX - upX;
		            float deltaY = downY - upY;

		            // swipe horizontal?
		            if(Math.abs(deltaX) > MIN_DISTANCE)
		            {
		                // left or right
		                if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
		                if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
		            }

		            else
		            {
		            	
			            Rect rect_1 = new Rect();
			    		int[] loc_1 = new int[2];
			    		texture1.getLocationOnScreen(loc_1);
			    		rect_1.left = loc_1[0];
			    		rect_1.top = loc_1[1] - statusBarHeight - videoLayout1.getTop();
			    		rect_1.right = rect_1.left + texture1.getWidth();
			    		rect_1.bottom = rect_1.top + texture1.getHeight();
			    		if (rect_1.contains((int) upX, (int) upY))
			    		{
			    			if (touchDownIndex == 0)
			    			{
				    			this.onViewSelected(0); 
				    			return true;
			    			}
			    		}
		            }
		        }
	        }
	        return false;
    	}
	}

	private static class PTZHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		PTZHandler(ActMonitor activityInstance)
		{
			mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null) {
		        activity.handlePTZMessage(msg);
			}
		}
	}

	private static class PTZStartHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		PTZStartHandler(ActMonitor activityInstance)
		{
			mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null)
			{
		        activity.handlePTZStartMessage(msg);
			}
		}
	}

	private static class PTZStopHandler extends Handler
	{
        private final WeakReference<ActMonitor> mActivity;

        PTZStopHandler(ActMonitor activityInstance)
        {
            mActivity = new WeakReference<ActMonitor>(activityInstance);
        }

        public void handleMessage(Message msg)
        {
			ActMonitor activity = mActivity.get();
			if (activity != null) {
		        activity.handlePTZStopMessage(msg);
			}
        }
    }

	private static class ProgressHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		ProgressHandler(ActMonitor activityInstance)
		{
            mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null) {
                activity.handleProgressMessage(msg);
            }
		}
	}
    
	private static class StreamHandler extends Handler
	{
        private final WeakReference<ActMonitor> mActivity;

        StreamHandler(ActMonitor activityInstance)
        {
            mActivity = new WeakReference<ActMonitor>(activityInstance);
        }

        public void handleMessage(Message msg)
        {
			ActMonitor activity = mActivity.get();
			if (activity != null) {
		        activity.handleStreamMessage(msg);
			}
        }
    }

	private static class MyHandler extends Handler
	{
		private final WeakReference<ActMonitor> mActivity;

		MyHandler(ActMonitor activityInstance) {
            mActivity = new WeakReference<ActMonitor>(activityInstance);
		}

		public void handleMessage(Message msg)
		{
			ActMonitor activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	class RelayThread extends Thread
	{
		public RelayThread()
		{

		}

		public void run()
		{
			super.run();
			if (configControl != null)
			{
				Log.e("WebEye_ActMonitor", "setEventRelayOutput [" + relayNumber + "," + relayAction + "]");

				if (configControl.setEventRelayOutput(relayNumber, relayAction) == false)
				{
					// revert the switch state when the relay command failed
					runOnUiThread(new Thread(new Runnable(){
						public void run() {
							for (int _i=0; _i<switchArray.size(); _i++)
							{
								Switch sw = switchArray.get(_i);
								if (sw != null)
								{
									if (sw.getId() == relayNumber)
									{
										skipSwitchEvent = true;
										if (relayAction == 0) sw.setChecked(true);
										else sw.setChecked(false);
									}
								}
							}
						}}));
				}
			}
		}
	}

	class ConfigThread extends Thread
	{
		public ConfigThread()
		{
			this.setPriority(7);
		}

		private int getStringLength(byte str[], int maxLen)
		{
			int len = 0;

			for (int _i=0; _i<maxLen; _i++)
			{
				if (str[_i] == 0x00)
				{
					len = _i;
					break;
				}
			}

			return len;
		}

		private void getRelayStatus()
		{
			try
			{
				JWespWebEyeConfigControl.StatusInfo statusInfo = configControl.getEventCurrentStatus();

				if (statusInfo != null)
				{
					for (int _i=0; _i<statusInfo.eventCount; _i++)
					{
						JWespWebEyeConfigControl.EventInfo eventInfo = statusInfo.eventInfo.get(_i);
						if (eventInfo.category == 4)
						{
							int _index = (int)(eventInfo.code & 0x00FF);
							// 0x1400: relay on, 0x1500: relay off
							if ((eventInfo.code & 0xFF00) == 0x1400)
							{
								relayFlag |= (1 << (_index - 1));
								Log.v("WebEye_ActMonitor", "configControl RELAY ON[" + (eventInfo.code & 0x00FF) + "]");
							}
							else if ((eventInfo.code & 0xFF00) == 0x1500)
							{
								relayFlag |= (0 << (_index - 1));
								Log.v("WebEye_ActMonitor", "configControl RELAY OFF[" + (eventInfo.code & 0x00FF) + "]");
							}
						}
					}
				}
				else
				{
					Log.e("WebEye_ActMonitor", "configControl getEventCurrentStatus fail!!!");
				}
			}
			catch (NullPointerException ex)
			{
				ex.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		public void run()
		{
			super.run();

			try
			{
				JWespWebEyeConfigControl.EventSystemInfo eventSysInfo = null;

				if (configControl == null)
				{
					configControl = new JWespWebEyeConfigControl(parms[0].username, parms[0].password, parms[0].address, parms[0].port, parms[0].bSSL);
					if (configControl.loginevent(parms[0].win_dvr, parms[0].serial))
					{
						eventSysInfo = configControl.getEventSystemInfo();
						if (eventSysInfo != null)
						{
							relayCount = eventSysInfo.relayCount;

							getRelayStatus();

							Log.v("WebEye_ActMonitor", "configControl eventsysinfo["+relayCount+","+relayFlag+"]");
						}
						else
						{
							Log.e("WebEye_ActMonitor", "configControl getEventSystemInfo fail RETRY!!!");

							Utility.try2SleepMilliSec(500L);

							if (configControl != null) eventSysInfo = configControl.getEventSystemInfo();
							if (eventSysInfo != null)
							{
								relayCount = eventSysInfo.relayCount;
								getRelayStatus();
								Log.v("WebEye_ActMonitor", "configControl eventsysinfo[" + relayCount + "," + relayFlag + "]");
							}
							else
							{
								Log.e("WebEye_ActMonitor", "configControl getEventSystemInfo fail again!!");
							}
						}
					}
					else
					{
						Log.e("WebEye_ActMonitor", "configControl login fail!!");
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}
}
