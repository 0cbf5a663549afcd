package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ChannelPicker extends Activity implements SurfaceHolder.Callback, MonitorInterface
{
	SurfaceHolder holder;
	SurfaceView imageView;
	Canvas c;
	JWebEyeParm parm;
	public MonitorNetCtrl[] MonCtrl;

	int cnt_channel;				// 채널 수
	int cnt_channel_onepage = 0;	// 1페이지당 채널 수

	int touch_down_channel = 0;
	public int service_channel = 0; // 1:서비스채널, 0:모니터링채널
	private int single_channel = 0; // 1:싱글채널, 0: 멀티채널
	private StreamInfo[] streams = null;

	private boolean single_load = false;

	// 분할시 실제 연결되어 있는 채널번호를 보관 (현재 열려있는 채널번호 보관하기 위함)
	private int[] channelNumber = null;

	private float startX;
	private float startY;

	private int current_channel_number;

	Rect src;
	Rect dst;
	Rect rcVideo;

	private int statusBarHeight;

	private Point ptTouch;

	private Bitmap displayimage;

	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_mode;
	private int dZoom_fling;
	private boolean dZoom_Novideo;
	
	private LinearLayout tableJoystick;
	private LinearLayout singleHeaderBar;
	
	private LinearLayout buttonLayout1, buttonLayout2, buttonLayout3;
	private LinearLayout buttonLayout4, buttonLayout5, buttonLayout6;
	
	private QuickAction menu1;
	private QuickAction menu4;
	private QuickAction menu9;
	private QuickAction menuDivision;
	private QuickAction menuStream;
	
	private int PTZmode;
	private boolean bMaximum;
	private boolean bUseHWDecode, swife_YN;
	private Handler handler;
	
	private android.view.GestureDetector myGestDetector;
	//시작시간 및 이벤트유지시간
	private long startMSec;
	
	//pinch시작시 손가락거리 및 현재 거리
	private double distance;
	//zoom시 좌 상단 위치 및 손가락 위치
	private double x_pos, y_pos;
	private double display_width, display_height;
	private double img_width, img_height, img_x, img_y;
	
	private void closeStreamMenu()
    {
    	if ( menuStream!=null && menuStream.IsShow() )
    		menuStream.close();
    }
    
    private void closeDivisionMenu()
    {
    	if ( menuDivision!=null && menuDivision.IsShow() )
    		menuDivision.close();
    }
    
  /*channelNumber : 보고자 하는 채널 번호
    count : 분할 개수
 */
    private void SetChannelNumbers(int channelNumber, int count)
	{
		int index = 0;

		int max = channelNumber + count;

		for (int i = channelNumber; i < max; i++)
		{
			this.channelNumber[index] = i;
			index++;
		}
	}
    
    private void InitializeDivisionMenu()
	{
    	int deviceCount;
    	int div4, div9;
    	
		deviceCount = cnt_channel; 
		div4 = (deviceCount%4==0) ? deviceCount/4 : deviceCount/4+1;
		div9 = (deviceCount%9==0) ? deviceCount/9 : deviceCount/9+1;

		for( int i=0; i<deviceCount; i++ )
		{
			String st = String.format("CH %d", i+1);
			ActionItem addItem1	= new ActionItem(i + 1, st, null);
			
			if ( menu1==null )
				menu1	= new QuickAction(this, 1);
			
			menu1.addActionItem(addItem1);
		}
		menu1.setOnActionItemClickListener(menu1_Clicked);

		for( int i=0; i<div4; i++ )
		{
			String st = String.format("4 %s", Character.toString( (char)(0x41+i) ));
			ActionItem addItem4	= new ActionItem(i+1, st, null);
			if ( menu4==null )
				menu4	= new QuickAction(this, 1);
			
			menu4.addActionItem(addItem4);
		}
		menu4.setOnActionItemClickListener(menu4_Clicked);

		for( int i=0; i<div9; i++ )
		{
			String st = String.format("9 %s", Character.toString( (char)(0x41+i) ));
			ActionItem addItem9	= new ActionItem(i+1, st, null);
			if ( menu9==null )
				menu9	= new QuickAction(this, 1);
			
			menu9.addActionItem(addItem9);
		}
		menu9.setOnActionItemClickListener(menu9_Clicked);
	}
    
    private void InitializeStreamMenu()
	{
		String str = "";
		
    	if ( menuStream!=null )
    		menuStream	= null;

    	int count = streams.length > 3 ? 3 : streams.length;

		for ( int i=0; i<count; i++ )
		{
			switch(i)
			{
			case 0:
				str = getString(R.string.Stream_high);
				break;
			case 1:
				str = getString(R.string.Stream_low);
				break;
			case 2:
				str = "JPEG";
				break;
			default:
				str = "UNKNOWN";
			}
			
			ActionItem addItem	= new ActionItem(i+1, str, null);
			
			if ( menuStream==null )
				menuStream	= new QuickAction(this, 1);
			
			menuStream.addActionItem(addItem);
		}
		
		if ( menuStream!=null )
			menuStream.setOnActionItemClickListener(menuStream_Clicked);
	}
    
    public void MaximumWindow(boolean bForce)
	{
    	if ( PTZmode == 4)
		{
    		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			if ( bForce==false && !bMaximum )
    			{
    				bMaximum = true;
    				singleHeaderBar.setVisibility(View.VISIBLE);
    				tableJoystick.setVisibility(View.VISIBLE);
    			}
    			else 
    			{
    				bMaximum = false;
    				singleHeaderBar.setVisibility(View.GONE);
    				tableJoystick.setVisibility(View.GONE);
    			}
    		}
    		else
    		{
    			bMaximum = false;
    			singleHeaderBar.setVisibility(View.VISIBLE);
				tableJoystick.setVisibility(View.VISIBLE);
    		}
		}
		else
		{
			if ( bForce==false && !bMaximum )
			{
				bMaximum = true;
				setLayout(33);
			}
			else
			{
				bMaximum = false;
				setLayout(30);
			}
		}
	}
    
  	@Override
  	public boolean onTouchEvent(MotionEvent event)
  	{
  		if ( bUseHWDecode )
  			return false;

		if (service_channel == 1)
		{
			if ( Controller.current_channel_count == 1 )
			{
				onSingleChannelTouchEvent(event);
				
				myGestDetector.onTouchEvent(event); //터치이벤트 감지
				return true;
			}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if ( dst != null )
				{
					rcVideo = new Rect( dst.left, 
							dst.top  + imageView.getTop() + statusBarHeight,
							dst.right,
							dst.bottom + imageView.getTop() + statusBarHeight);
					
					if ( rcVideo.contains( (int)event.getX(), (int)event.getY() ) )
					{
						int channelNumber = getTouchedChannelNumber( (int)event.getX(), (int)event.getY() );
						if ( channelNumber > 0 )
						{
							touch_down_channel = channelNumber;
							if ( ptTouch==null )
							{
								ptTouch = new Point();
								ptTouch.x = (int)event.getX();
								ptTouch.y = (int)event.getY();
							}
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if ( dst != null )
				{
					rcVideo = new Rect( dst.left, 
							dst.top  + imageView.getTop() + statusBarHeight,
							dst.right,
							dst.bottom + imageView.getTop() + statusBarHeight);
					
					if ( rcVideo.contains( (int)event.getX(), (int)event.getY() ) )
					{
						int channelNumber = getTouchedChannelNumber( (int)event.getX(), (int)event.getY() );
						if ( channelNumber > 0 && touch_down_channel == channelNumber)
						{
							startMonitorPage(channelNumber);
							
							touch_down_channel = 0;
						}
					}
				}

				if ( ptTouch!=null )
					ptTouch = null;
				
				break;
			
			case MotionEvent.ACTION_MOVE:
				if ( ptTouch!=null )
				{
					if ( Math.abs( event.getY()-ptTouch.y )>50 || Math.abs( event.getX()-ptTouch.x )>50 )
						touch_down_channel = 0;
				}
				break;

			default:
				break;
			}

			myGestDetector.onTouchEvent(event); //터치이벤트 감지
			return true;
		}
		else if (single_channel == 1)
		{
			Log.d("WebEye_ActChannelPicker", "==str=="+dZoom_Novideo);
		
			if (!dZoom_Novideo)
			{
				onSingleChannelTouchEvent(event);
			}
			myGestDetector.onTouchEvent(event); //터치이벤트 감지
			return true;
		}
		
		return false;
	}
  	
   public boolean onSingleChannelTouchEvent( MotionEvent event )
   {
		//** 디지털줌 동작중이면 터치이벤트는 큰 화면에서만 동작 **
		if ( single_load && dZoom_useable )
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 0x0B;
				//손가락 좌 상단 위치 저장
				startX = (float)(x_pos = event.getX());
				startY = (float)(y_pos = event.getY());
				startMSec = System.currentTimeMillis();
				break;
				
			case MotionEvent.ACTION_MOVE:
				if ( displayimage != null && src!=null)
				{
					synchronized (displayimage)
					{
						if ( displayimage.getWidth() == src.width() && displayimage.getHeight() == src.height())
						{
							switch (dZoom_mode)
							{
							case 0x0B:
								//lock resource displayimage class instance
							//newX = x pos, newY = y pos
								double newX = event.getX();
								double newY = event.getY();

								//이전위치고정 기준으로 이동
								img_x -= ( newX- x_pos) * img_width / dst.width();
								img_y -= ( newY - y_pos) * img_height / dst.height();
				
								x_pos = newX;
								y_pos = newY;

								// 확대되지 않은 상태에서는 다시 그리지 않음
								if ( img_width >= (double)src.width()*0.95 && img_height >= (double)src.height()*0.95 )
									break;
				
								synchronized (displayimage)
								{
									if ( service_channel == 1 )
										setBitmap( displayimage, holder, c, parm );
									else if ( single_channel == 1 )
										setBitmapSingle( displayimage, holder, c, parm );
								}
								break;

							case 0x0C:
								if ( event.getPointerCount() < 2 )
									break;
								//newDistane = 현재 두 손가락 이동거리, newwidth = 현재 너비, newHeight = 현재높이
								double dx = event.getX(0) - event.getX(1);
								double dy = event.getY(0) - event.getY(1);
								double newDistance = Math.sqrt( dx * dx + dy * dy );
								
								if ( newDistance > 50 )
								{
									double newWidth, newHeight;
									
									//현재너비= 이전너비*비율, 현재높이 = 이전높이*비율
									newWidth = img_width / (newDistance/distance);
									newHeight = img_height / (newDistance / distance);
									//줌한 크기가 원본크기보다 크지 않을경우
									if ( newWidth <= (double)src.width() && newHeight <= (double)src.height() )
									{
										//이미지의 좌측상단 위치 = 이전 이미지의 좌측위치+ 변화된 높이너비*손가락이 화면에서 차지하는 비율 
										img_x -= (newWidth - img_width) * x_pos / display_width;
										img_y -= (newHeight - img_height) * y_pos / display_height;
										img_width = newWidth;
										img_height = newHeight;
										is_zoomed = true;
									}
									else	//원본보다 클 경우
									{
										img_width = (double)src.width();
										img_height = (double)src.height();
										is_zoomed = false;
									}
									
									synchronized (displayimage)
									{
										if ( service_channel == 1 )
											setBitmap( displayimage, holder, c, parm );
										else if ( single_channel == 1 )
											setBitmapSingle( displayimage, holder, c, parm );
									}
								}
								distance = newDistance;
								break;
							}
						}
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if ( event.getEventTime() - event.getDownTime() < 5000 )	//손가락을 움직이지 않고 끊수 있는계 5초이내인경우
				{
					if ( startX != -1 && startY != -1 )
					{
						if ( Math.abs( event.getX() - startX ) < 30 &&
								Math.abs( event.getY() - startY ) < 30 )		//30픽셀내에 어느 한점에서 움직이지 않고 지정
						{
							MaximumWindow(false);
						}
					}
				}
				if ( src != null && 
						(dZoom_mode != 0x0B || (img_x > 0 && img_x + img_width < (double)src.width())) )
				{
					dZoom_fling = 20;
					
					if ( displayimage != null )
					{
						synchronized(displayimage)
						{
							if ( service_channel == 1 )
								setBitmap( displayimage, holder, c, parm );
							else if ( single_channel == 1 )
								setBitmapSingle( displayimage, holder, c, parm );
						}
					}
				}
				Log.d("WebEye_ActChannelPicker", "Fling State : "+dZoom_fling);
				dZoom_mode = 0x0A;
				break;
				
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 0x0C;
				
				double downDx = event.getX(0) - event.getX(1);
				double downDy = event.getY(0) - event.getY(1);
				distance = Math.sqrt( downDx * downDx + downDy * downDy );

				x_pos = (event.getX(0) + event.getX(1)) / 2;
				y_pos = (event.getY(0) + event.getY(1)) / 2;
				break;
				
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 0x0A;
				if ( displayimage != null )
				{
					synchronized(displayimage)
					{
						if ( service_channel == 1 )
							setBitmap( displayimage, holder, c, parm );
						else if ( single_channel == 1 )
							setBitmapSingle( displayimage, holder, c, parm );
					}
				}
				break;
			}

			return true;
		}
		else
		{
			//** 이벤트 발생 좌표값을 가져와서 동작포인트를 설정한다. **
			if ( event.getAction()  == MotionEvent.ACTION_DOWN )		//손가락으로 찍었을경우
			{				//좌표지정
				startX = event.getX();
				startY = event.getY();
			}
			else if ( event.getAction() == MotionEvent.ACTION_UP )	// 시작점으로 끊엇을경우
			{
				if ( event.getEventTime() - event.getDownTime() < 5000	) //터치후 5초이내에 있었을경우
				{
					if ( startX != -1 && startY != -1 )	//x , y 좌표가 아닌점일경우
					{
						if ( Math.abs( event.getX() - startX ) < 30 &&
								Math.abs( event.getY() - startY ) < 30 )		//터치후 30 픽셀이내에 있는경우
						{
							MaximumWindow(false);	//최대 윈도창 생성
							return true;
						}
					}
				}
			}

			return false;
		}
	}
   
	private int getTouchedChannelNumber(int x, int y)
	{
		if ( Controller.current_channel_count == 1 )
			return current_channel_number;
		
		int division = ( Controller.current_channel_count == 8 ? 9 : Controller.current_channel_count == 0 ? 1 : Controller.current_channel_count );
		int divisionSqrt = (int)Math.sqrt( (double)division );
		
		int wx = rcVideo.width() / divisionSqrt;
		int hy = rcVideo.height() / divisionSqrt;

		for ( int row=0; row<divisionSqrt; row++ )
		{
			int ry = rcVideo.top + hy * row;
			int ry1 = rcVideo.top + hy * (row + 1);

			for ( int column=0; column<divisionSqrt; column++ )
			{
				int rx = rcVideo.left + column * wx;
				int rx1 = rcVideo.left + wx * (column + 1);
				Rect rc = new Rect(rx, ry, rx1, ry1);
				
				if ( rc.contains(x, y) )
					return channelNumber[ row * divisionSqrt + column + 1 - 1 ];
			}
		}
		
		return -1;
	}
	
	private Rect getChannelRect(int channelNumber)
	{
		int division = ( Controller.current_channel_count == 8 ? 9 : Controller.current_channel_count );
		int divisionSqrt = (int)Math.sqrt( (double)division );
		
		Rect rc = new Rect(dst.left, dst.top, dst.right, dst.bottom );
		
		int wx = rc.width() / divisionSqrt;
		int hy = rc.height() / divisionSqrt;
		
		int i, j, y, y1, x, x1;
		
		i = channelNumber / divisionSqrt;
		j = channelNumber % divisionSqrt;
		
		y = rc.top + hy * i;
		y1 = rc.top + hy * (i + 1);
		x = rc.left + j * wx;
		x1 = rc.left + wx * (j + 1);
		
		return new Rect(x, y, x1, y1);
	}
	
	private Rect getSingleChannelRect()
	{
		int w = parm.getSrc_width();
		int h = parm.getSrc_height();
		
		int viewWidth = imageView.getWidth();
		int viewHeight = (int)(viewWidth / (double)w * (double)h);

		if ( viewHeight > imageView.getHeight() )
		{
			viewHeight = imageView.getHeight();
			viewWidth = (int)( (double)viewHeight / (double)h * (double)w );
		}
		
		int x = 0;
		int y = 0;
		
		if ( viewWidth == imageView.getWidth() )
		{
			y = (imageView.getHeight() - viewHeight ) / 2;
		}
		else if ( viewHeight == imageView.getHeight() )
		{
			x = (imageView.getWidth() - viewWidth ) / 2;
		}
			
		return new Rect(x, y, x + viewWidth, y + viewHeight);
	}
	
	private int getStatusBarHeight()
	{
	    int result = 0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	    {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    return result;
	}
   
  //SurfaceCreatedListener
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.v("WebEye_ActChannelPicker", "surfaceChanged  ");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker", "surfaceCreated  ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("WebEye_ActChannelPicker", "surfaceDestroyed  ");
	}
   
	private void startMonitorPage(int channelNumber)
	{
		try
		{
			if (service_channel == 0)
			{
				audioOnCheck(false);
				micOnCheck(false);

				current_channel_number = channelNumber;

				for(int i = 0; i < cnt_channel_onepage ; i++)
				{
					if ( MonCtrl[i] != null )
					{
						if (MonCtrl[i].chkLogin)
						{
							MonCtrl[i].isChannelPicker = false;
							MonCtrl[i].serviceFlag = false;

							stopService(i);
						}
						else
						{
							MonCtrl[i] = new MonitorNetCtrl(parm, this);

							MonCtrl[i].serviceFlag = true;
							MonCtrl[i].isChannelPicker = false;
							if ( MonCtrl[i].Login() != 0 )
							{
								MonCtrl[i] = null;
								
								Toast.makeText(getApplicationContext(), 
										"Channel "+i+getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
							}
						}
					}
					else
					{
						MonCtrl[i] = new MonitorNetCtrl(parm, this);
						
						MonCtrl[i].serviceFlag = true;
						MonCtrl[i].isChannelPicker = false;
						if ( MonCtrl[i].Login() != 0 )
						{
							MonCtrl[i] = null;
							
							Toast.makeText(getApplicationContext(), 
									"Channel "+i+getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
						}
					}
				}
				
				swife_YN = false;
				Message msg	= handler.obtainMessage(7, current_channel_number, 0);
				handler.sendMessage(msg);
			}
			else
				ChangeDivision(channelNumber, 1);
		}
		catch ( Exception e )
		{
			Log.e("WebEye_ActChannelPicker", e.getLocalizedMessage());
		}
	}
   
	private QuickAction.OnActionItemClickListener menuStream_Clicked;

	private QuickAction.OnActionItemClickListener menu1_Clicked;
	
	private QuickAction.OnActionItemClickListener menu4_Clicked;
   
	private QuickAction.OnActionItemClickListener menu9_Clicked;

	private void setButtonLayoutMargin(int l, int t, int r, int b)
	{
		LinearLayout.LayoutParams lp	= (LinearLayout.LayoutParams)buttonLayout1.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout1.setLayoutParams(lp);
		
		lp	= (LinearLayout.LayoutParams)buttonLayout2.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout2.setLayoutParams(lp);
		lp	= (LinearLayout.LayoutParams)buttonLayout3.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout3.setLayoutParams(lp);
		
		lp	= (LinearLayout.LayoutParams)buttonLayout4.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout4.setLayoutParams(lp);
		lp	= (LinearLayout.LayoutParams)buttonLayout5.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout5.setLayoutParams(lp);
		lp	= (LinearLayout.LayoutParams)buttonLayout6.getLayoutParams();
		lp.setMargins(l, t, r, b);
		buttonLayout6.setLayoutParams(lp);
	}
}
