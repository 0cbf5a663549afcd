package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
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

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback
{
	int cnt_channel;

	int cnt_channel_onepage = 0;
	
	ChannelPicker mypoint = this;	
	private int channel_enable = 0;
	
	private int cannotUseFlag[] = null;
	private int disabledFlag[] = null;
	private boolean bLandscape = false;
	 
	private ImageButton btnCol1, btnCol2, btnCol3, btnCol4;
	private Button btnDivisionMenu;
	Display display;
	
	
	private int maxDivIndex;
	private int curDivIndex;
	private VideoViewManager[] videoView;

	private FrameLayout[] hwVideoParentlayout;// 비디오가 출력될 Layout
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private FrameLayout [] hwVideolayout;
	private ImageView [] hwVideoimageView;
	private  LinearLayout videolayout1, videolayout2,videolayout3, videolayout4;
	private int hwSelectedChannel;

	private LinearLayout hwParent;// 비디오가 출력될 Layout

	private int initHwActiveLayout_index;
	private int hw_columnCount;
	private int hw_rowCount;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;

	private Bitmap novideo_text;
	private Bitmap cannot_use_text;
	private Bitmap bmpDisabledChannel;
	private FrameLayout.LayoutParams param;


	private boolean[] bvideoDraw;
	private LinearLayout singleHeaderBar, singleTailBar;
	private Handler handler;
	VideoViewManager.SurfaceTextureCallback surfaceCB;
	JWebEyeParm parm;

	public JWebEyeParm[] eachParm;

	private void clearChannelText() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {

				if (bLandscape) {
					switch (hw_columnCount) {
					case 2:
						hwVideoChText[i].setTextSize(14);
						break;
					case 3:
						hwVideoChText[i].setTextSize(12);
						break;
					default:
						hwVideoChText[i].setTextSize(10);
					}
				} else {
					switch (hw_columnCount) {
					case 2:
						hwVideoChText[i].setTextSize(12);
						break;
					case 3:
						hwVideoChText[i].setTextSize(9);
						break;
					default:
						hwVideoChText[i].setTextSize(7);
					}
				}
				if (cnt_channel_onepage < hw_maxOnepageCount) {
					if ((i + 1) <= cnt_channel_onepage)// 채널이 존재할 경우
					{
						hwVideoChText[i].setText(getString(R.string.loading));
					} else {
						hwVideoChText[i].setText("");
					}
				} else {
					if ((i + 1) <= hw_currOnepageCount)// 채널이 존재할 경우
					{
						hwVideoChText[i].setText(getString(R.string.loading));
					} else {
						hwVideoChText[i].setText("");
					}
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openSinalgeChannelActivity(int position) {
		if (eachParm.length <= (position - 1))
			return;

		Intent intent = new Intent(mypoint, ActMonitor.class);
		
		intent.putExtra("bssluse", eachParm[position-1].bSSL);
		intent.putExtra("add_alias", eachParm[position-1].alias);
		intent.putExtra("add_ip", eachParm[position-1].address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", eachParm[position-1].username);
		intent.putExtra("add_pw", eachParm[position-1].password);
		intent.putExtra("win_dvr", eachParm[position-1].win_dvr);
		intent.putExtra("add_serial", eachParm[position-1].serial);
		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		intent.putExtra("channelNum", position);
		intent.putExtra("use_hw_decoder", 1);
		intent.putExtra("bLandScape", bLandscape);
		if (eachParm[position-1].magicNum != null)
			intent.putExtra("add_magic", eachParm[position-1].magicNum);
		else
			WebEye.NSLog.w("WebEye_ActChannelPicker", "magic number is null");
		startActivity(intent);
	}

	public void processLeftSwipe() {
		if (maxDivIndex == 1) { // 1-way division => swipe gesture
			// disabled
			return;
		}

		curDivIndex++;
		if (curDivIndex == maxDivIndex)
			curDivIndex = 0;

		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();

	}

	public void processRightSwipe() {
		if (maxDivIndex == 1) { // 1-way division => swipe gesture
			// disabled
			return;
		}

		curDivIndex--;
		if (curDivIndex < 0)
			curDivIndex = maxDivIndex - 1;

		sendDivChangeMsg();

		closeStreamMenu();
		closeDivisionMenu();

	}

	public void textureViewSelected(int index) {
		startMonitorPage(curDivIndex * hw_currOnepageCount + index);
	}

	private void sendDivChangeMsg() {
		DisconnectAll();
		Message msg = Message.obtain(handler, 20, 0, 0);
		handler.sendMessageDelayed(msg, 200);
	}

	private void setupBottomButtonLayout() {
		btnCol1.setImageResource(R.drawable.dis_one);
		btnCol2.setImageResource(R.drawable.dis_four);
		btnCol3.setImageResource(R.drawable.dis_nine);
		btnCol4.setImageResource(R.drawable.dis_sixteen);

		btnCol1.setVisibility(View.GONE);
		btnCol2.setVisibility(View.VISIBLE);
		btnCol3.setVisibility(View.VISIBLE);
		btnCol4.setVisibility(View.VISIBLE);

		btnDivisionMenu.setVisibility(View.GONE);

		Initialize4DivisionMenu();
	}

	// mode 1: no video, 2: cannot use, 3: disabled, otherwise remove the overlay image
	public void hwdecodeNovideo(int channel, int mode) {
		if (channel <= 0) {
			return;
		}
		int index = channel - 1;

		int text_height = (int) hwVideoSpace[0].getTextSize();

		final TextureView view = hwVideoView[index];
		ImageView novideo = hwVideoimageView[index];

		if (bvideoDraw[index] == true) {// videoDraw true : full contents
			param.width = view.getWidth();
			param.height = view.getHeight() - text_height - 5;
			param.topMargin = text_height + 5;
		}
		if (view != null) {
			if (mode == 1 || mode == 2|| mode == 3) { // not connected or cannot use this channel
				if (novideo.getVisibility() == View.INVISIBLE)
					novideo.setVisibility(View.VISIBLE);
				novideo.setScaleType(ImageView.ScaleType.FIT_XY);
				novideo.setLayoutParams(param);
				bvideoDraw[index] = false;
			}
			
			if (mode == 1 ){
				novideo.setImageBitmap(novideo_text);
				
	
			}else if(mode == 2) {
				novideo.setImageBitmap(cannot_use_text);
			
			}else if(mode == 3) {
				novideo.setImageBitmap(bmpDisabledChannel);
			
			}else {
				if (novideo.getVisibility() == View.VISIBLE)
					novideo.setVisibility(View.INVISIBLE);
				if (channel > 0) {
					if (cannotUseFlag != null && disabledFlag != null) {
						cannotUseFlag[index] = 0;
						disabledFlag[index] = 0;
					}
				}
				bvideoDraw[index] = false;
			} 
		}
	}

	private void ShowTextureView(boolean show) {
		if (show) {
			hwParent.setVisibility(View.VISIBLE);
		} else {
			clearTextureView();
			hwParent.setVisibility(View.GONE);
		}
	}

	private void clearTextureView() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				if (hwVideoView[i].getSurfaceTexture() != null) {
					SurfaceTexture t = hwVideoView[i].getSurfaceTexture();

					clearSurface(t);
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
	}

	private void clearSurface(SurfaceTexture t) {
		if (t == null)
			return;

		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, null);

		int[] attribList = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE, 0, EGL10.EGL_NONE };

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, attribList, configs, configs.length,
				numConfigs);
		EGLConfig config = configs[0];

		EGLContext context = egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION,
						2, EGL10.EGL_NONE });
		EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, t,
				new int[] { EGL10.EGL_NONE });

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

	private void changeTextureViewSize(int channelIndex) {
		try {
        
			Rect rect = new Rect();
       
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			if (channelIndex == 1) // 1: portrait with header and tail bars, otherwise full-screen landscape
			{

				TextureView tv = (TextureView) findViewById(R.id.video1);
				int width = tv.getWidth();
				int textureViewHeight = width / 16 * 9;

				for (int i = 0; i < hw_maxOnepageCount; i++) {
					if (hwVideoSpace[i] != null) {
						hwVideoSpace[i].setHeight(0);
					}
				}

				hwParent.getLayoutParams().height = textureViewHeight
						* hw_rowCount;

				singleTailBar.setVisibility(View.VISIBLE);
				singleHeaderBar.setVisibility(View.VISIBLE);
			} else {
				for (int i = 0; i < hw_maxOnepageCount; i++) {
					if (hwVideoSpace[i] != null) {
						hwVideoSpace[i].setHeight(0);
					}
				}

				hwParent.getLayoutParams().height = display.getHeight()
						- rect.top;
				singleTailBar.setVisibility(View.GONE);
				singleHeaderBar.setVisibility(View.GONE);
				if(!bLandscape)
					bLandscape = true;
		
			}

			if (Utility.this_pkname.equals("WG_KPS")) {
				for (int index = 0; index < hw_maxOnepageCount; index++) {
					bvideoDraw[index] = true;
					int channel = curDivIndex * hw_maxOnepageCount + (index + 1);
					if (cannotUseFlag[channel - 1] == 1
							&& disabledFlag[channel - 1] == 1) {
						Message msg = Message.obtain(handler, 19,
								channel, 2);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[channel - 1] == 0
							&& disabledFlag[channel - 1] == 1) {
						Message msg = Message.obtain(handler, 19,
								channel, 3);
						handler.sendMessage(msg);
					} else if (cannotUseFlag[channel - 1] == 1
							&& disabledFlag[channel - 1] == 0) {
						Message msg = Message.obtain(handler, 19,
								channel, 2);
						handler.sendMessage(msg);
					}
				}
			}
		  clearChannelText();
        }
        catch (NullPointerException ex) {
        	ex.printStackTrace();
         }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
	}

	/* initialize Active layout and textureview */
	private void initHwActiveLayout(int init_index) {
		/* subLayout Structure */
		videolayout1 = (LinearLayout) findViewById(R.id.video_layout1);
		videolayout2 = (LinearLayout) findViewById(R.id.video_layout2);
		videolayout3 = (LinearLayout) findViewById(R.id.video_layout3);
		videolayout4 = (LinearLayout) findViewById(R.id.video_layout4);		
		/* subLayouts Structure */
		String streamLayoutName = "frame" + init_index + "videoParent";
		int streamLayoutID = getResources().getIdentifier(streamLayoutName, "id", (mypoint.getPackageName()));
		hwVideoParentlayout[initHwActiveLayout_index] = (FrameLayout) findViewById(streamLayoutID);
		
		/* TextView Structure */
		String closeMenuName = "ChannelText" + init_index;
		int clsMBTID = getResources().getIdentifier(closeMenuName, "id", (mypoint.getPackageName()));
		hwVideoChText[initHwActiveLayout_index] = (TextView) findViewById(clsMBTID);
		
		/* TextureView Structure */
		String textureViewName = "video" + init_index;
		int textureviewID = getResources().getIdentifier(textureViewName, "id", (mypoint.getPackageName()));
		hwVideoView[initHwActiveLayout_index] = (TextureView) findViewById(textureviewID);
		/* TextureView Structure */
		String textspaceviewName = "video" + init_index + "space";
		int textspace_textureviewID = getResources().getIdentifier(textspaceviewName, "id", (mypoint.getPackageName()));
		hwVideoSpace[initHwActiveLayout_index] = (TextView) findViewById(textspace_textureviewID);
		
		String videoLayoutName = "frame" + init_index +"video";
		int videoLayoutID = getResources().getIdentifier(videoLayoutName, "id", (mypoint.getPackageName()));
		hwVideolayout[initHwActiveLayout_index] = (FrameLayout) findViewById(videoLayoutID);

		final int finalSelectCh = initHwActiveLayout_index+1;
		hwVideolayout[initHwActiveLayout_index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(hw_columnCount==2) {
					if(finalSelectCh == 5 || finalSelectCh == 6) {
						hwSelectedChannel = finalSelectCh-1-1;
					}
					else {
						hwSelectedChannel = finalSelectCh;
					}
				}
				else if(hw_columnCount==3) {
					if(finalSelectCh == 5 || finalSelectCh == 6 || finalSelectCh == 7) {
						hwSelectedChannel = finalSelectCh-1;
					}
					else if(finalSelectCh == 9 || finalSelectCh == 10 || finalSelectCh == 11) {
						hwSelectedChannel = finalSelectCh-1-1;
					}
					else {
						hwSelectedChannel = finalSelectCh;
					}
				}
				else {
					hwSelectedChannel = finalSelectCh;
				}
				
				return hwTouchEvent.onTouchEvent(event);

			}
		});
			
		

		if (Utility.this_pkname.equals("WG_KPS")) {
			String imageViewName = "imgview_video" + init_index;
			int imageviewID = getResources().getIdentifier(imageViewName, "id", "com.pelvania.MyCCTV");
			hwVideoimageView[initHwActiveLayout_index] = (ImageView) findViewById(imageviewID);
			hwVideoimageView[initHwActiveLayout_index] = new ImageView(this);

			hwVideolayout[initHwActiveLayout_index].addView(hwVideoimageView[initHwActiveLayout_index]);
			hwVideoimageView[initHwActiveLayout_index].setVisibility(View.INVISIBLE);

		}
		initHwActiveLayout_index++;// play activate decoder  position index
	}

	private void initHwLayout() {
		try {
			for (int i = 0; i < hw_maxOnepageCount; i++) {
				initHwActiveLayout((i + 1));
			}
			/* set layout */
			hwDivisionLayout();
			clearChannelText();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hwDivisionLayout() {
		if (cnt_channel <= 0)
			return;

		int status = 0;
		for (int i = 0; i < hw_maxOnepageCount; i++) {
			status = (i + 1);

			if (hw_columnCount == 2) {
				if (status == 1 || status == 2 || status == 5 || status == 6) {
					if (hwVideoParentlayout[i].getVisibility() == View.GONE)
						hwVideoParentlayout[i].setVisibility(View.VISIBLE);

				} else {
					hwVideoParentlayout[i].setVisibility(View.GONE);
				}

			} else if (hw_columnCount == 3) {
				if (status == 1 || status == 2 || status == 3 || status == 5
						|| status == 6 || status == 7 || status == 9
						|| status == 10 || status == 11) {
					if (hwVideoParentlayout[i].getVisibility() == View.GONE)
						hwVideoParentlayout[i].setVisibility(View.VISIBLE);

				} else {
					hwVideoParentlayout[i].setVisibility(View.GONE);
				}

			} else if (hw_columnCount == 4) {
				if (hwVideoParentlayout[i].getVisibility() == View.GONE)
					hwVideoParentlayout[i].setVisibility(View.VISIBLE);
			}
		}
		if (hw_columnCount == 2) {
			if (videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			if (videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);

			videolayout3.setVisibility(View.GONE);
			videolayout4.setVisibility(View.GONE);
		} else if (hw_columnCount == 3) {
			
			if (videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			if (videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
			if (videolayout3.getVisibility() == View.GONE)
				videolayout3.setVisibility(View.VISIBLE);
			videolayout4.setVisibility(View.GONE);
		} else if (hw_columnCount == 4) {
			if (videolayout1.getVisibility() == View.GONE)
				videolayout1.setVisibility(View.VISIBLE);
			if (videolayout2.getVisibility() == View.GONE)
				videolayout2.setVisibility(View.VISIBLE);
			if (videolayout3.getVisibility() == View.GONE)
				videolayout3.setVisibility(View.VISIBLE);
			if (videolayout4.getVisibility() == View.GONE)
				videolayout4.setVisibility(View.VISIBLE);
		}
		setGridAnimation(hwParent);
	}

	private void setGridAnimation(final LinearLayout layout) {
		runOnUiThread(new Thread(new Runnable() {
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
				anim.setDuration(500);

				layout.setAnimation(anim);
			}
		}));
	}

	private void setupTextureView()// layout setting이 끝난 후에 setup
	{
		try {
			if (cnt_channel <= 0)
				return;

			for (int index = 0; index < hw_maxOnepageCount; index++)
				videoView[index] = new VideoViewManager(hwVideoView[index], (curDivIndex * hw_maxOnepageCount)
						+ (index + 1), surfaceCB);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final android.view.GestureDetector hwTouchEvent;

}
