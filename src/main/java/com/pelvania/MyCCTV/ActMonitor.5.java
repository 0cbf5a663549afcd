package com.pelvania.MyCCTV;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ActMonitor extends Activity implements MonitorInterface,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback {
	private int PTZ_range = 20;
	private MonitorNetCtrl[] MonCtrls;
	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;
	SurfaceView imageView1;
	SurfaceHolder holder1;
	SurfaceView imageView2;
	SurfaceHolder holder2;
	SurfaceView imageView3;
	SurfaceHolder holder3;
	SurfaceView imageView4;
	SurfaceHolder holder4;
	private ImageButton btndivision;
	private ImageButton btnLEFT = null;
	private ImageButton btnUP = null;
	private ImageButton btnRIGHT = null;
	private ImageButton btnDOWN = null;
	private ImageButton btnUPLEFT = null;
	private ImageButton btnUPRIGHT = null;
	private ImageButton btnDOWNLEFT = null;
	private ImageButton btnDOWNRIGHT = null;
	private Button btnPtz1 = null;
	private Button btnPtz2 = null;
	private Button btnPtz3 = null;
	private Button btnPtz4 = null;
	private Button btnPtzZF = null;
	private Button btnPtzPRESET = null;
	private Button btnPtzAUX = null;
	private TextView txtzoom;
	private TextView txtfocus;
	private QuickAction menuPreset;
	private QuickAction menuAux;
	private int ptzAlias = 0; //1:zoom/focus, 2:preset 3:aux

	int ptz_buffer = 10;
	private boolean bPTZCmdLeft;
	private boolean bPTZCmdUp;
	private boolean bPTZCmdRight;
	private boolean bPTZCmdDown;
	private boolean bPTZCmdUpleft;
	private boolean bPTZCmdUpright;
	private boolean bPTZCmdDownleft;
	private boolean bPTZCmdDownright;
	private boolean bPTZCmdTele;
	private boolean bPTZCmdWide;
	private boolean bPTZCmdNear;
	private boolean bPTZCmdFar;

	//stream button
	private Button btnstream;
    private int cnt_channel, channel_picker;
	private int use_hw_decoder;
	private int layout_mode;
	private int mic_check, audio_check;

	private Button[] encTypeBtn;
	// single monitor widgets
	private LinearLayout specialPtzlayout;
	private LinearLayout stream_btn_layout;
	private LinearLayout singleTitleBar;
	private LinearLayout stream_cancel_layout;
	private LinearLayout singleBottomBar;
	private FrameLayout videoLayout1;
	ZoomableTextureView textureView1;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	private ImageButton btn5;
	private ImageButton btn6;
	private ImageButton btn7;
	private ImageButton btn8;
	private ImageButton btn9;
	private Button btnRelay;
	private ImageButton btnRotation;
	private Button btnPlayback;
	private boolean bRotationClick;
	private SeekBar mySeekbar;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private TextView text9;
	private LinearLayout buttonLayout1;
	private LinearLayout buttonLayout2;
	private LinearLayout buttonLayout3;
	private LinearLayout buttonLayout4;
	private LinearLayout buttonLayout5;
	private LinearLayout buttonLayout6;
	private LinearLayout buttonLayout7;
	private LinearLayout buttonLayout8;
	private LinearLayout buttonLayout9;
	private LinearLayout buttonLayout10;
	private LinearLayout buttonLayout11;
	private LinearLayout buttonLayout12;

	ZoomableTextureView.SwipeCallback swipeCB;

	// The tens digit of a layout mode selects the window type (3: single, 4: multi),
	// the full value selects the variant (30: normal, 31: stream buttons, 32: PTZ, 33: all bars hidden).
	private boolean setLayout(int layout) {
		if (this.layout_mode == layout) {
			WebEye.NSLog.d("WebEye_ActMonitor", "setLayout : same layout");
			return true;
		}

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		int orientation = config.orientation;

		int monitor_window = layout / 10;   //single or multi
		if ((this.layout_mode / 10) != monitor_window) {// rebuild the views only when the window type changes
			switch (monitor_window) {
				case 3:
					setContentView(R.layout.single_monitor);
					stream_btn_layout = (LinearLayout) findViewById(R.id.stream_btn_layout);
					singleTitleBar = (LinearLayout) findViewById(R.id.single_title_layout);
					stream_cancel_layout = (LinearLayout) findViewById(R.id.stream_cancel_layout);
					singleBottomBar = (LinearLayout) findViewById(R.id.single_bottom_layer);
					btndivision = (ImageButton) findViewById(R.id.btndivision);
					btnstream = (Button) findViewById(R.id.btnstream);
					encTypeBtn[0] = (Button) findViewById(R.id.btn_encType1);
					encTypeBtn[1] = (Button) findViewById(R.id.btn_encType2);
					encTypeBtn[2] = (Button) findViewById(R.id.btn_encType3);
					buttonLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
					buttonLayout2 = (LinearLayout) findViewById(R.id.button_layout2);
					buttonLayout3 = (LinearLayout) findViewById(R.id.button_layout3);
					buttonLayout4 = (LinearLayout) findViewById(R.id.button_layout4);
					buttonLayout5 = (LinearLayout) findViewById(R.id.button_layout5);
					buttonLayout6 = (LinearLayout) findViewById(R.id.button_layout6);
					buttonLayout7 = (LinearLayout) findViewById(R.id.button_layout7);
					buttonLayout8 = (LinearLayout) findViewById(R.id.button_layout8);
					buttonLayout9 = (LinearLayout) findViewById(R.id.button_layout9);
					buttonLayout10 = (LinearLayout) findViewById(R.id.button_layout10);
					buttonLayout11 = (LinearLayout) findViewById(R.id.button_layout11);
					buttonLayout12 = (LinearLayout) findViewById(R.id.button_layout12);
					text1 = (TextView) findViewById(R.id.textView01);
					text2 = (TextView) findViewById(R.id.textView02);
					text3 = (TextView) findViewById(R.id.textView03);
					text4 = (TextView) findViewById(R.id.textView04);
					text5 = (TextView) findViewById(R.id.textView05);
					text6 = (TextView) findViewById(R.id.textView06);
					text7 = (TextView) findViewById(R.id.textView07);
					text8 = (TextView) findViewById(R.id.textView08);
					text9 = (TextView) findViewById(R.id.textView09);
					btn1 = (ImageButton) findViewById(R.id.Button01);
					btn2 = (ImageButton) findViewById(R.id.Button02);
					btn3 = (ImageButton) findViewById(R.id.Button03);
					btn4 = (ImageButton) findViewById(R.id.Button04);
					btn5 = (ImageButton) findViewById(R.id.Button05);
					btn6 = (ImageButton) findViewById(R.id.Button06);
					btn7 = (ImageButton) findViewById(R.id.Button07);
					btn8 = (ImageButton) findViewById(R.id.Button08);
					btn9 = (ImageButton) findViewById(R.id.Button09);
					btnRelay = (Button) findViewById(R.id.btnRelay);
					btnRotation = (ImageButton) findViewById(R.id.btnRotation);
					btnPlayback = (Button) findViewById(R.id.btnPlayback);
					text1.setVisibility(View.GONE);
					text2.setVisibility(View.GONE);
					text3.setVisibility(View.GONE);
					text5.setVisibility(View.GONE);

					btnRelay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showRelayMenu();
						}
					});
					btnRotation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							bRotationClick = true;
							requestOrientationChange();
						}
					});

					buttonLayout11.setVisibility(View.VISIBLE);
					buttonLayout12.setVisibility(View.VISIBLE);
					btnPlayback.setVisibility(View.VISIBLE);

					mySeekbar = (SeekBar) findViewById(R.id.seekBar1);
					imageView1 = (SurfaceView) findViewById(R.id.imageView1);

					textureView1 = (ZoomableTextureView) findViewById(R.id.single_video);
					textureView1.setSwipeCallback(swipeCB);
					videoLayout1 = (FrameLayout) findViewById(R.id.single_video_layout);
					videoLayout1.setVisibility(View.GONE);
					videoLayout1.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return textureView1.onTouch(v, event);
						}
					});
					if(use_hw_decoder != 1){
						imageView1.setVisibility(View.VISIBLE);
						holder1 = imageView1.getHolder();
						holder1.addCallback(this);
						setRect(parms[0]);
						displayImage(null, true, parms[0].channelNum, false);
					}

					if (channel_picker == 100) {
						btndivision.setImageResource(R.drawable.btn_arrow_left);

					}
					break;
				case 4:
					setContentView(R.layout.multi_monitor);
					stream_btn_layout = null;
					singleTitleBar = null;
					stream_cancel_layout = null;
					singleBottomBar = null;
					btndivision = (ImageButton) findViewById(R.id.btndivision);
					btnstream = null;
					imageView1 = (SurfaceView) findViewById(R.id.imageView1);
					imageView2 = (SurfaceView) findViewById(R.id.imageView2);
					imageView3 = (SurfaceView) findViewById(R.id.imageView3);
					imageView4 = (SurfaceView) findViewById(R.id.imageView4);

					holder1 = imageView1.getHolder();
					holder2 = imageView2.getHolder();
					holder3 = imageView3.getHolder();
					holder4 = imageView4.getHolder();

					holder1.addCallback(this);
					holder2.addCallback(this);
					holder3.addCallback(this);
					holder4.addCallback(this);

					for (int i = 0; i < 1; i++) {
						setRect(parms[i]);
					}

					displayImage(null, true, parms[0].channelNum,false);
					break;
				default:
					WebEye.NSLog.e("WebEye_ActMonitor", "setLayout : wrong argument~!! " + layout);
					return false;
			}
		}

		if (cnt_channel == 1) {
			btndivision.setVisibility(View.VISIBLE);
		}

		switch (layout) {
			case 30: {
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.VISIBLE);
				stream_cancel_layout.setVisibility(LinearLayout.GONE);
				singleBottomBar.setVisibility(View.VISIBLE);
				buttonLayout11.setVisibility(View.VISIBLE);
				buttonLayout12.setVisibility(View.VISIBLE);
				btnPlayback.setVisibility(View.VISIBLE);
				text1.setVisibility(View.GONE);
				text2.setVisibility(View.GONE);
				text3.setVisibility(View.GONE);
				text5.setVisibility(View.GONE);

				if (MonCtrls[0] != null) {
					btn1.setEnabled(MonCtrls[0].bSupportPTZ);
					if (MonCtrls[0].bSupportPTZ)
						btn1.setImageResource(R.drawable.btn_ptz);
					else
						btn1.setImageResource(R.drawable.btn_ptz_disable);
				} else {
					btn1.setEnabled(false);
					btn1.setImageResource(R.drawable.btn_ptz_disable);
				}

				btn2.setImageResource(R.drawable.btn_snapshot);
				if (mic_check == 1)
					btn3.setImageResource(R.drawable.btn_mic_on);
				else
					btn3.setImageResource(R.drawable.btn_mic_off);
				btn4.setImageResource(R.drawable.btn_live_pb);
				buttonLayout4.setVisibility(View.GONE);
				btn4.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
				if (audio_check == 1)
					btn5.setImageResource(R.drawable.btn_sound_on);
				else
					btn5.setImageResource(R.drawable.btn_sound_off);
				btn5.setVisibility(View.VISIBLE);
				buttonLayout6.setVisibility(View.GONE);
				btn6.setVisibility(View.GONE);
				text6.setVisibility(View.GONE);
				buttonLayout7.setVisibility(View.GONE);
				buttonLayout8.setVisibility(View.GONE);
				buttonLayout9.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			}
			case 31: {
				stream_btn_layout.setVisibility(View.VISIBLE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(LinearLayout.VISIBLE);
				singleBottomBar.setVisibility(View.GONE);
				specialPtzlayout.setVisibility(View.GONE);
				setStreamBtnTxt();
				break;
			}
			case 32: {
				if (PTZCtrl.specialPTZ == true) {
					buttonLayout11.setVisibility(View.GONE);
					buttonLayout12.setVisibility(View.GONE);
					singleBottomBar.setVisibility(View.VISIBLE);
					specialPtzlayout.setVisibility(View.VISIBLE);
					if (orientation == Configuration.ORIENTATION_PORTRAIT)
						specialPTZUiset(false);
					else
						specialPTZUiset(true);

					buttonLayout4.setVisibility(View.VISIBLE);
					buttonLayout6.setVisibility(View.VISIBLE);
					btn1.setEnabled(true);
					text1.setText(PTZCtrl.presetList[0].name);
					text2.setText(PTZCtrl.presetList[1].name);
					text3.setText(PTZCtrl.presetList[2].name);
					text4.setText(PTZCtrl.presetList[3].name);
					text5.setText(PTZCtrl.presetList[4].name);
					text6.setText(PTZCtrl.presetList[5].name);
					btn1.setImageResource(R.drawable.w_1);
					btn2.setImageResource(R.drawable.w_2);
					btn3.setImageResource(R.drawable.w_3);
					btn4.setImageResource(R.drawable.w_4);
					btn5.setImageResource(R.drawable.w_5);
					btn6.setImageResource(R.drawable.w_6);
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.VISIBLE);
					btn3.setVisibility(View.VISIBLE);
					btn4.setVisibility(View.VISIBLE);
					btn5.setVisibility(View.VISIBLE);
					btn6.setVisibility(View.VISIBLE);
					if (PTZCtrl.modelName.compareToIgnoreCase("INOS-V900") == 0) {
						buttonLayout7.setVisibility(View.VISIBLE);
						buttonLayout8.setVisibility(View.VISIBLE);
						buttonLayout9.setVisibility(View.VISIBLE);
						text7.setText(PTZCtrl.presetList[6].name);
						text8.setText(PTZCtrl.presetList[7].name);
						text9.setText(PTZCtrl.presetList[8].name);
						btn7.setImageResource(R.drawable.w_7);
						btn8.setImageResource(R.drawable.w_8);
						btn9.setImageResource(R.drawable.w_9);
					}
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (PTZCtrl.specialPTZ == true)
							showPTZTextControl(true, PTZCtrl.modelName, orientation);
					} else
						showPTZTextControl(false, PTZCtrl.modelName, orientation);
					btnstream.setText(R.string.Close);
				} else {
					setPtzLayout(true);
					btnPtzZF.callOnClick();//default layout
					if (ptzAlias == 1) {
						btnPtzZF.callOnClick();
					}
					else if (ptzAlias == 2) {
						btnPtzPRESET.callOnClick();
					}
					else if (ptzAlias == 3) {
						btnPtzAUX.callOnClick();
					}
					singleBottomBar.setVisibility(View.GONE);
					if (PTZCtrl != null && PTZCtrl.isConnected == true) {
						if (PTZCtrl.presetList != null && PTZCtrl.presetList.length > 0) {
							menuPreset = null;
							InitPtzPreset(PTZCtrl.presetList.length);
						} else {
							menuPreset = null;
						}
						if (PTZCtrl.auxList != null && PTZCtrl.auxList.length > 0) {
							menuAux = null;
							InitPtzAux(PTZCtrl.auxList.length);
						} else {
							menuAux = null;
						}
					}

					btnLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdLeft, 64 - PTZ_range, 64);
								bPTZCmdLeft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("←");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdLeft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnUP.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUp, 64, PTZ_range + 64);
								bPTZCmdUp = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↑");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdUp = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdRight, PTZ_range + 64, 64);

								bPTZCmdRight = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("→");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdRight = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnDOWN.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDown, 64, 64 - PTZ_range);
								bPTZCmdDown = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↓");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdDown = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnUPLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpleft, 64 - PTZ_range, PTZ_range + 64);
								bPTZCmdUpleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↖");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdUpleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnUPRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdUpright, PTZ_range + 64, PTZ_range + 64);
								bPTZCmdUpright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↗");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdUpright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));
					btnDOWNLEFT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownleft, 64 - PTZ_range, 64 - PTZ_range);
								bPTZCmdDownleft = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↙");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdDownleft = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnDOWNRIGHT.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (PTZ_range >= 64)
									PTZ_range = 64;
								else
									PTZ_range += 4;
								Joystick_PenTilt(bPTZCmdDownright, PTZ_range + 64, 64 - PTZ_range);
								bPTZCmdDownright = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText("↘");
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + PTZ_range + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(1, 2, 64, PTZ_range + 64);
							}
							PTZ_range = 20;
							bPTZCmdDownright = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									if (ptzAlias == 1) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_zoom));
										txtfocus.setText(getText(R.string.ptzCtrl_focus));
									}
									else if (ptzAlias == 2) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_preset));
										txtfocus.setVisibility(View.GONE);
									}
									else if (ptzAlias == 3) {
										txtzoom.setTextColor(Color.WHITE);
										txtzoom.setText(getText(R.string.ptzCtrl_aux));
										txtfocus.setVisibility(View.GONE);
									}
								}
							}));
						}
					}));

					btnPtz1.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 8;
								if (bPTZCmdTele != true && PTZCtrl.doAction(2, 0, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdTele = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz1.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(2, 2, 64, 64 + ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdTele = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
					btnPtz2.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 8;
								if (bPTZCmdWide != true && PTZCtrl.doAction(2, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(2, 1, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdWide = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz2.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(2, 2, 64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdWide = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
					btnPtz3.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 2;
								if (bPTZCmdNear != true && PTZCtrl.doAction(3, 0, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, ptz_buffer + 64) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdNear = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz3.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(3, 2, 64, 64 + ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdNear = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
					btnPtz4.setOnTouchListener(new RepeatListener(500, 700, new onMyClickListener() {
						@Override
						public void onClick(View v) {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								if (ptz_buffer >= 64)
									ptz_buffer = 64;
								else
									ptz_buffer += 2;
								if (bPTZCmdFar != true && PTZCtrl.doAction(3, 0, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								if (PTZCtrl.doAction(3, 1, 64 - ptz_buffer) != 0) {
									ptzReset();
									return;
								}
								bPTZCmdFar = true;
								runOnUiThread(new Thread(new Runnable() {
									@Override
									public void run() {
										txtzoom.setText(btnPtz4.getText());
										txtzoom.setTextColor(Color.BLUE);
										txtfocus.setVisibility(View.VISIBLE);
										txtfocus.setText(getText(R.string.ptzCtrl_speed) + " : " + ptz_buffer + "/64");
									}
								}));
							}
						}

						@Override
						public void OnRelease() {
							if (PTZCtrl != null && PTZCtrl.isConnected == true) {
								PTZCtrl.doAction_stop(3, 2, 64, 64 - ptz_buffer);
							}
							ptz_buffer = 10;
							bPTZCmdFar = false;
							runOnUiThread(new Thread(new Runnable() {
								@Override
								public void run() {
									txtzoom.setTextColor(Color.WHITE);
									txtzoom.setText(getText(R.string.ptzCtrl_zoom));
									txtfocus.setText(getText(R.string.ptzCtrl_focus));
								}
							}));
						}
					}));
				}
				break;
			}
			case 33: {
				specialPtzlayout.setVisibility(View.GONE);
				stream_btn_layout.setVisibility(View.GONE);
				singleTitleBar.setVisibility(View.GONE);
				stream_cancel_layout.setVisibility(View.GONE);
				singleBottomBar.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}

		this.layout_mode = layout;
		return true;
	}

}
