package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		SurfaceHolder.Callback {
	public static ChannelPicker_Playback myChannelPicker;

	int cnt_channel;
	private Bitmap l2oading;
	String mDivisionText;
	GridView myGV;
	MyGridItemAdapter gia;
	JWebEyeParm parm;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector myGestDetector;

	int cur_page = 0;
	int cnt_channel_onepage = 0;

	private int channel_enable = 0;
	private int single_channel = 0;
	private int channel_picker = 0;

	public int image_width  = 16;
    public int image_height = 9;

	Display display;

	private int current_channel_number ;

	static int column_size = 2  ;
	private int PTZmode;
	private boolean bIsFling;

	private boolean bMaximum;
	private boolean swife_YN;

	boolean isAudioOn;

	private int select_gv_item_idx;

	private VideoViewManager[] videoView;
	private FrameLayout[] hwVideoParentlayout;
	private TextView[] hwVideoChText;
	private TextView[] hwVideoSpace;
	private TextureView[] hwVideoView;
	private FrameLayout[] hwVideolayout;
	private ImageView[] hwVideoimageView;
	private LinearLayout gridLayout;
	private Button btnToOriginalView;
	private TextView titletext;

	private int maxDivIndex;
	private int curDivIndex;
	private int initHwActiveLayout_index, initHwVisibleLayout_index;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int dZoom_fling;
	int hw_columnCount;
	int hw_rowCount;
	private int hw_currOnepageCount;
	private int hw_maxOnepageCount;

	private boolean bUseHWDecode;

	public JWebEyeParm[] eachParm;

	private void setupGridView()  {

		if (bUseHWDecode) {
			if( (cnt_channel > 16) && (cnt_channel <= 36) ){
				cnt_channel_onepage = 16;
			} 
			else if (cnt_channel > 36) {
				cnt_channel_onepage = 16;
			} 
			else {
				cnt_channel_onepage = cnt_channel;
			}

			hw_columnCount = 4;
			hw_rowCount = 4;

			hw_currOnepageCount = hw_columnCount*hw_rowCount;

			if(cnt_channel <= cnt_channel_onepage){
				maxDivIndex = 1;
			}else{
				maxDivIndex = cnt_channel/cnt_channel_onepage;
			}

            initHwActiveLayout_index  = 0;
            initHwVisibleLayout_index = 0;

			hwVideoParentlayout = new FrameLayout[hw_maxOnepageCount];
			hwVideoChText       = new TextView[hw_maxOnepageCount];
			hwVideoView         = new TextureView[hw_maxOnepageCount];
			hwVideoSpace        = new TextView[hw_maxOnepageCount];
			hwVideolayout       = new FrameLayout[hw_maxOnepageCount];
			hwVideoimageView    = new ImageView[hw_maxOnepageCount];
			videoView           = new VideoViewManager[hw_maxOnepageCount];

			curDivIndex = 0;
		} 
		else {
			if (cnt_channel == 36) {
				cnt_channel_onepage = 12;
			} else if ((cnt_channel > 16) && (cnt_channel <= 32)) {
				cnt_channel_onepage = 16;
			} else if (cnt_channel > 36) {
				cnt_channel_onepage = 16;
			} else {
				cnt_channel_onepage = cnt_channel;
			}

			gia = new MyGridItemAdapter(this.getApplicationContext(),
					parm, cnt_channel_onepage, image_width, image_height, channel_enable);
			
			gia.setSize(column_size, display);

			myGV.setNumColumns(column_size);
			myGV.setAdapter(gia);

			myGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					if(bIsFling){
						bIsFling = false ;
						return ;
					}

					if(cur_page ==0) {
						select_gv_item_idx = position + 1;
					}else{
						select_gv_item_idx = position + 1 + (cur_page*cnt_channel_onepage);
					}

					Log.d("WebEye_ActChannelPicker_PB"," select_gv_item_idx " + select_gv_item_idx);
				}
			});

			mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
			myGestDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				private static final int SWIPE_MIN_DISTANCE = 120;
				private static final int SWIPE_MAX_OFF_PATH = 250;
				private static final int SWIPE_THRESHOLD_VELOCITY = 200;

				@Override
				@SuppressLint("LongLogTag")
				public boolean onFling(MotionEvent e1, MotionEvent e2,
									   float velocityX, float velocityY) {
					Log.d("WebEye_ActChannelPicker_PB", "onFling");
					try {
						int iStartIdxInOnepage;
						int iEndIdxInOnepage;

						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;

						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  //swipe to the left

							if(isAudioOn) {
								stopAudio();
								setAudioIcon(0);
								Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
							}

							if (single_channel == 1 && !is_zoomed && dZoom_useable ) {
								//next channel
								parm.channelNum = parm.channelNum + 1;

								if(parm.channelNum  > cnt_channel){
									parm.channelNum = 1;
								}

								if (parm.win_dvr == 2) {
									int cnum1 = parm.channelNum;
									while(true){
										if(ChannelEnable(cnum1)) {
											break;
										}
										else{
											cnum1++;
											if(cnum1 <= cnt_channel) {
											} 
											else{
												parm.channelNum = parm.channelNum - 1;
												dZoom_fling = 20;
												return false;
											}
										}
									}

									parm.channelNum = cnum1;
								} 

								if(cur_page > 0 && parm.channelNum == 1){
									parm.channelNum = ((cur_page)*cnt_channel_onepage) + (parm.channelNum);
									iStartIdxInOnepage = 1;
								}else if((cur_page+1)*cnt_channel_onepage < parm.channelNum){

									iStartIdxInOnepage = parm.channelNum - ((cur_page+1)*cnt_channel_onepage);
									parm.channelNum = ((cur_page)*cnt_channel_onepage) + 1;
								}else{
									iStartIdxInOnepage = (cur_page+1)*cnt_channel_onepage - parm.channelNum;
									iStartIdxInOnepage = cnt_channel_onepage - iStartIdxInOnepage;
								}

								current_channel_number = parm.channelNum;

								mDivisionText = String.format("CH %d", parm.channelNum);

								swife_YN = true;

								clearImageView();

								if(Utility.this_pkname.equals("WG_KPS")) {
									displayServiceChannel(null, true, current_channel_number, 0, 0, false);
								}else{
									displayServiceChannel(gia.myImage[iStartIdxInOnepage-1], true, current_channel_number, 0, 0, false);
								}
								startSingleChannel(parm.channelNum);

								closeStreamMenu();

								dZoom_fling = 20;
							} 
							else {
								
								if (single_channel == 1) { //dZoom
									return false;
								}

								if(cnt_channel <= 16){
									return false;
								}

								bIsFling = true;
								cur_page++;

								if (cur_page >= (cnt_channel/cnt_channel_onepage)) {
									cur_page = 0;
								}

								for (int loopCount = 0; loopCount < cnt_channel_onepage; loopCount++) {
									gia.myImage[loopCount] = l2oading;
								}

								gia.notifyDataSetChanged();

								startService();

								String ChannelName = parm.alias
										+ " "
										+ getString(R.string.Channel_)
										+ " ("
										+ (cur_page * cnt_channel_onepage + 1)
										+ "-"
										+ (cur_page * cnt_channel_onepage + cnt_channel_onepage) + ")";

								titletext.setText(ChannelName);
							}
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  //swipe to the right

							if(isAudioOn) {
								stopAudio();
								setAudioIcon(0);
								Toast.makeText(getApplicationContext(), R.string.audio_stop, Toast.LENGTH_LONG).show();
							}

							if (single_channel == 1 && !is_zoomed && dZoom_useable ) {
								//previous channel
								if (PTZmode == 3) {
									parm.channelNum = parm.channelNum - 1;

									if(parm.channelNum  <= 0){
										parm.channelNum = cnt_channel;
									}

									if (parm.win_dvr == 2) {
										int cnum1 = parm.channelNum;
										while(true){
											if(ChannelEnable(cnum1)) {
												break;
											}
											else{
												cnum1 = cnum1 - 1;
												if(0 < cnum1) {
												} else {

													parm.channelNum = parm.channelNum + 1;

													dZoom_fling = 20;
													return false;
												}
											}
										}

										parm.channelNum = cnum1;
									} 

									if(cur_page == 0 && cnt_channel == parm.channelNum) {
										iStartIdxInOnepage = cnt_channel_onepage;

										parm.channelNum = cnt_channel_onepage;
									}else{
										if(((cur_page)* cnt_channel_onepage + 1) > parm.channelNum ) {
											iStartIdxInOnepage = cnt_channel_onepage;

											parm.channelNum = ((cur_page) * cnt_channel_onepage) + cnt_channel_onepage;
										}else{
											iEndIdxInOnepage = (cur_page + 1)*cnt_channel_onepage - parm.channelNum;
											iStartIdxInOnepage = cnt_channel_onepage - iEndIdxInOnepage;
										}
									}

									current_channel_number = parm.channelNum;

									mDivisionText = String.format("CH %d", parm.channelNum);

									swife_YN = true;

									clearImageView();

									if(Utility.this_pkname.equals("WG_KPS")) {
										displayServiceChannel(null, true, current_channel_number, 0, 0, false);
									}else{
										displayServiceChannel(gia.myImage[iStartIdxInOnepage-1], true, current_channel_number, 0, 0, false);
									}
									startSingleChannel(parm.channelNum);

									closeStreamMenu();

									dZoom_fling = 20;
								}
							} 
							else {
								
								if (single_channel == 1) { //dZoom
									return false;
								}

								if(cnt_channel <= 16){
									return false;
								}

								bIsFling = true;

								cur_page--;

								if (0 > cur_page) {
									cur_page = (cnt_channel/cnt_channel_onepage) - 1;
								}

								for (int loopCount = 0; loopCount < cnt_channel_onepage; loopCount++) {
									gia.myImage[loopCount] = l2oading;
								}

								gia.notifyDataSetChanged();

								startService();

								String ChannelName = parm.alias
										+ " "
										+ getString(R.string.Channel_)
										+ " ("
										+ (cur_page * cnt_channel_onepage + 1)
										+ "-"
										+ (cur_page * cnt_channel_onepage + cnt_channel_onepage) + ")";

								titletext.setText(ChannelName);
							}
						}
					} catch (Exception e) {
						Log.e("WebEye_ActChannelPicker_PB", e.toString());
					}

					return false;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						if (gridLayout.getVisibility() == View.VISIBLE ) {
							if (bMaximum == true) {
								MaximumWindow(true);
							} else {
								MaximumWindow(false);
							}
						}
						return true;
					}

					return false;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						if( single_channel != 1) {
							if (select_gv_item_idx > 0) {
								startMonitorPage(select_gv_item_idx);
							}
						}
					}

					return true;
				}
			});

			myGV.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mScaleDetector.onTouchEvent(event);
					myGestDetector.onTouchEvent(event);

					return false;
				}
			});
		}


		eachParm = new JWebEyeParm[cnt_channel];

		for (int i = 0; i < cnt_channel; i++) {
			eachParm[i] = new JWebEyeParm();
			eachParm[i].monNum = this.parm.monNum;
			eachParm[i].channelNum = i + 1;
			eachParm[i].alias = this.parm.alias;
			eachParm[i].username = this.parm.username;
			eachParm[i].password = this.parm.password;
			eachParm[i].port = this.parm.port;
			eachParm[i].address = this.parm.address;
			eachParm[i].win_dvr = this.parm.win_dvr;
			eachParm[i].serial = this.parm.serial;
			eachParm[i].magicNum = this.parm.magicNum;
			eachParm[i].bSSL = this.parm.bSSL;
			eachParm[i].alarmFrameRate = this.parm.alarmFrameRate;
			eachParm[i].setEncType(this.parm.getEncType());
			eachParm[i].webeyeService = this;
		}

		single_channel = 0;
		column_size = SharedPreference.getIntSharedPreference(myChannelPicker, "PICKER_DIVISION_SETTING", 1) + 1;

		if (cnt_channel < 2) {
			column_size = 1;
		}
	}

	public void btnToOriginalView(View view) {
		try {
			DisconnectAll();

			if(channel_picker == 100) {
				onBackPressed();
			}else{
				ChannelPicker.myChannelPicker.btnToOriginalView(view);
			}
			finish();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
