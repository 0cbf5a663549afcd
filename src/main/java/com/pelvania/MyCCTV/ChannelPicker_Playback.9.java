package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChannelPicker_Playback extends Activity implements PlaybackInterface, DialogInterface.OnDismissListener,
		SurfaceHolder.Callback {

	private static int nVideoout = 0;

	int cur_page = 0;
	int cnt_channel_onepage = 0;
	private int single_channel = 0;

	boolean bReconnect = true;
	public JWebEyeParm eachParm[];
	JWebEyeParm parm;

	private Button btnstream;

	private boolean single_load = false;
	private boolean bStreamChanged = false;

	MyGridItemAdapter gia;
	String mDivisionText;
	private Bitmap novideo_text;

	SurfaceHolder holder;
	Canvas c;
	SurfaceView imageView;
	private Bitmap image;
	Display display;
	TextView txtTimestr;
	private int current_channel_number;
	private int[] speed;
	public long refresh_timer;

	Rect src; // source rect
	private double img_x;
	private double img_y;

	private double img_width;
	private double img_height;

	private double display_height;
	private double display_width;

	public boolean hasSecondStream;
	public int currentStream;

	private boolean dZoom_useable;
	private boolean is_zoomed;
	private Bitmap zoomed_image;
	private int dZoom_mode;

	private boolean dZoom_Novideo;
	private LinearLayout gridLayout;
	boolean bClearView;

	// 스크린 전환 지연 시간 관련 변수
	private boolean swife_YN;
	public long bMultitoSingle_timer;
	private long g_ui_current_time;

	private int current_speed;
	private PlaybackNetCtrl MonCtrl;
	boolean isAudioOn;
	int playspeed;
	private int playTime;

	private String str_speed;
	int play_mode;
	private long img_time;

	private Handler connectionfailhandler;
	private Handler streamHandle;
	private Handler handler;

	private VideoViewManager[] videoView;
	private TextureView[] hwVideoView;
	private ImageView imgview_single;
	private int bLoadtext;
	private boolean bReceiveErr;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;

	@Override
	public void displayImage(Bitmap bitmap, boolean forceDraw, int channelNum) {
		int index = Utility.this_pkname.equals("WG_KPS")
				? bUseHWDecode ? (channelNum - 1) % cnt_channel_onepage
						: channelNum - cur_page * cnt_channel_onepage - 1
				: 0;
		if (single_channel == 1) {
			if (bClearView) {
				bClearView = false;
				clearImageView();
				return;
			}
			try {
				Message message = handler.obtainMessage();
				if (bitmap == null) {
					message.arg1 = 3;
				} else if (bitmap.getWidth() > bitmap.getHeight() * 2) {
					// very wide frame: stretch it vertically
					if (image == null) {
						image = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
					} else {
						synchronized (image) {
							image.recycle();
							image = null;
							image = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
						}
					}
					message.arg1 = 1;
				} else {
					if (image != null) {
						synchronized (image) {
							image.recycle();
							image = null;
							image = bitmap.copy(Bitmap.Config.RGB_565, true);
						}
					} else {
						image = Bitmap.createBitmap(bitmap);
					}
					message.arg1 = 1;
				}
				// keep an own copy, never the caller's bitmap
				if (bitmap != null && image.equals(bitmap)) {
					image = bitmap.copy(Bitmap.Config.RGB_565, true);
				}
				handler.sendMessage(message);
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker_PB", "Exception : ", e);
			}
			return;
		}
		bClearView = false;
		if (Utility.this_pkname.equals("WG_KPS")) {
			gia.myImage[index] = novideo_text;
		}
		gia.notifyDataSetChanged();
	}

	private void drawImage() {
		try {
			if (single_channel == 1) {
				if (image != null) {
					synchronized (image) {
						if (dZoom_mode == 10) {
							setBitmapSingle(image, holder, c, parm);
							single_load = true;
						}
						if (!single_load) {
							single_load = true;
							if (src != null) {
								dZoomInit();
							} else {
								dZoom_useable = false;
							}
						}
					}
				} else {
					drawL2oading(holder, c, parm);
				}
			} else {
				// refresh the grid at most every 200 ms
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis - refresh_timer > 200L) {
					refresh_timer = currentTimeMillis;
					gia.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	@SuppressLint("LongLogTag")
	public void setStreamTransition(JWebEyeParm parm) {
		streamHandle.obtainMessage(0, 0, parm.monNum).sendToTarget();
		Log.e("WebEye_ActChannelPicker_PB", "Error : Stream info not found");
	}

	private void handleStreamMessage(Message msg) {
		setStreamBtnTxt();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@SuppressLint("LongLogTag")
	private void handleMessage(Message msg)
	{
		dZoom_Novideo = false;
		switch (msg.what) {
			case -1: // 네트워크 오류
				playspeed = 7;
				str_speed = "1";

				if (bUseHWDecode) {
					bReceiveErr = true;
					sendDivChangeMsg();

					closeStreamMenu();
				} else if (single_channel == 0) {
					int index = (msg.arg2 - 1) % cnt_channel_onepage;
					if (index >= 0 && index < cnt_channel_onepage) {
						if (MonCtrl != null) {
							MonCtrl.onDisconnect();
							MonCtrl = null;
							startService();
							if (gia != null) {
								gia.notifyDataSetChanged();
							}
						}
					} else {
						return;
					}
				} else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "MULTIPB : readHeader fail");
				}
				break;
			case 1:
				if (Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE)
					imgview_single.setVisibility(View.GONE);
				drawImage();
				return;
			case 2:
				if (bReconnect && MonCtrl.startService(parm, 0) != 0) {
					MonCtrl = null;
				}
				return;
			case 3:
				if (single_channel == 1) {
					int cnt = msg.arg1;
					if (Utility.this_pkname.equals("WG_KPS")) {
						singleDrawNovideo();
						if (bLoadtext == 0) {
							txtTimestr.setText("Ch " + cnt + " " + getString(R.string.Video_Loading));
							bLoadtext++;
						} else {
							bLoadtext = 0;
							txtTimestr.setText("Ch " + cnt + " No Video");
						}
					} else {
						txtTimestr.setText("Ch " + cnt + " No Video");
					}
				}
				return;
			case 6: // MSG_IS_NET_ERROR
				if (!bReconnect) {
					return;
				}
				if (single_channel == 0) {
					int index = (msg.arg2 - 1) % cnt_channel_onepage;
					if (index < 0 || index >= cnt_channel_onepage) {
						return;
					}
					if (MonCtrl != null) {
						MonCtrl.onDisconnect();
						MonCtrl = null;

						if (bUseTextureView) {
							int channelIndex = msg.arg2 - 1;
							int viewIndex = channelIndex == 0 ? 0 : channelIndex % cnt_channel_onepage;

							Message delayMessage = Message.obtain(handler, 21, channelIndex, viewIndex);
							handler.sendMessageDelayed(delayMessage, 200);
						} else {
							startService();
							gia.notifyDataSetChanged();
						}
					}
				} else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : MSG_IS_NET_ERROR");
				}
				// falls through
			case 22: // reconnect
				if (single_channel == 0) {
					int arg2 = msg.arg2;
					int start = ((arg2 - 1) % cnt_channel_onepage);

					if (start >= 0 && start < cnt_channel_onepage) {
						if (MonCtrl != null) {
							synchronized (MonCtrl) {
								stopService();
								MonCtrl.onDisconnect();
							}
							MonCtrl = null;

							if (bUseTextureView) {
								int index = (arg2 - 1) != 0 ? (arg2 - 1) % cnt_channel_onepage : 0;

								Message delayMessage = Message.obtain(handler, 21, (arg2 - 1), index);
								handler.sendMessageDelayed(delayMessage, 200);
							} else {
								startService();
								gia.notifyDataSetChanged();
							}
						}
					}
				} else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker_PB", "PCW_V44 : MSG_NET_RECONNECT");
				}
				return;
			case 7:
				changeSingleChannel(msg.arg1);
				return;
			case 8:
				settimeText(String.valueOf(current_channel_number), img_time);
				return;
			case 9:
				settimeText(String.valueOf(current_channel_number), img_time);
				return;
			case 10:
				settimeText(String.valueOf(current_channel_number), img_time);
				return;
			case 11: // redraw
				if (image != null) {
					Log.d("WebEye_ActChannelPicker_PB", "MSG_REDRAW");

					if (Utility.this_pkname.equals("WG_KPS") && imgview_single.getVisibility() == View.VISIBLE)
						imgview_single.setVisibility(View.GONE);

					synchronized (image) {
						Bitmap bitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);

						if (single_channel == 1) {
							setRectServiceChannel(parm);
							RefreshRect(bitmap.getWidth(), bitmap.getHeight());
							displayImage(bitmap, false, parm.channelNum, g_ui_current_time, 0L, true);
						} else {
							for (int i = 0; i < cnt_channel_onepage; i++) {
								setRect(eachParm[i]);
								RefreshRect(bitmap.getWidth(), bitmap.getHeight());

								displayImage(bitmap, false, eachParm[i].channelNum, g_ui_current_time, 0L, true);
							}
						}
					}
				}
				return;
			case 16:
				break;
			case 17:
				if (image != null) {
					RefreshRect(image.getWidth(), image.getHeight());
				}
				if (msg.arg1 == 1)
					dZoomInit();
				return;
			case 18:
				changeTextureViewSize(getResources().getConfiguration().orientation);
				return;
			case 19:
				FillChannelText(msg.arg1, msg.arg2);
				return;
			case 20:
				clearChannelText();
				clearTextureView();
				if (Utility.this_pkname.equals("WG_KPS")) {
					changeTextureViewSize(getResources().getConfiguration().orientation);
				}

				startService();
				if (!bReceiveErr)
					hwDivisionLayout();
				return;
			case 21: // restart one texture view after a disconnection
				{
					int channelIndex = msg.arg1;
					int viewIndex = msg.arg2;
					clearSurface(hwVideoView[viewIndex].getSurfaceTexture());
					startService(channelIndex, new Surface(videoView[viewIndex].mSavedSurfaceTexture));
				}
				return;
			case 24:
				processStartMsg();
				return;
			default:
				return;
		}
		if (gia != null) {
			gia.notifyDataSetChanged();
		}
	}

	private void startMonitorPage(int current_channel_number) {
		if (isAudioOn) {
			stopAudio();
		}
		if (MonCtrl != null) {
			MonCtrl.stopService();
		}
		this.current_channel_number = current_channel_number;
		if (MonCtrl == null) {
			startSingleChannel_Conn();
		}
		MonCtrl.isChannelPicker = false;
		swife_YN = false;
		Message message = handler.obtainMessage(7, this.current_channel_number, 0);
		handler.sendMessage(message);
	}

	private void changeSingleChannel(int channelNum) {
		single_channel = 1;
		int channelOnPage;
		if (cur_page > 0) {
			channelOnPage = current_channel_number - cur_page * cnt_channel_onepage;
		} else {
			channelOnPage = current_channel_number;
		}
		int position = cnt_channel_onepage;
		if (channelOnPage < position) {
			position = channelOnPage;
		}
		if (position < 0) {
			position = 1;
		}
		bMultitoSingle_timer = System.currentTimeMillis();
		if (bUseTextureView) {
			closeDivisionMenu();
			openSinalgeChannelActivity(channelNum);
			return;
		}
		gridLayout.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		clearImageView();
		parm.channelNum = channelNum;
		current_channel_number = channelNum;
		mDivisionText = String.format("CH %d", Integer.valueOf(channelNum));
		if (Utility.this_pkname.equals("WG_KPS")) {
			displayServiceChannel(null, true, current_channel_number, 0L, 0L, false);
		} else {
			displayServiceChannel(gia.myImage[position - 1], true, current_channel_number, 0L, 0L, false);
		}
		startSingleChannel(current_channel_number);
	}

	private void startSingleChannel(int current_channel_number) {
		this.current_channel_number = current_channel_number;
		if (MonCtrl == null) {
			startSingleChannel_Conn();
		} else {
			if (!MonCtrl.chkLogin) {
				startSingleChannel_Conn();
			} else {
				if (currentStream == 1) {
					MonCtrl.targetStream = 0;
				} else {
					MonCtrl.targetStream = 1;
				}
				if (nVideoout == 1) {
					processStartMsg();
				}
				MonCtrl.isChannelPicker = false;
				MonCtrl.curr_page = cur_page;
				MonCtrl.onepage_ch_count = 1;
				MonCtrl.preserveQueue(false);

				// 재생, 녹화 분기하는 루틴
				if (play_mode != 34 && play_mode != 41) {
					play_mode = 35;
					MonCtrl.mPlayMode = 0;
					MonCtrl.playTime = 0;
					MonCtrl.startService(eachParm[this.current_channel_number - 1], MonCtrl.mPlayMode);
				} else {
					play_mode = 34;
					MonCtrl.mPlayMode = 1;
					if (img_time > 0L) {
						MonCtrl.playTime = (int) (img_time / 1000L);
						MonCtrl.mplayTime = (int) (img_time % 1000L);
					} else {
						MonCtrl.playTime = 0;
					}
					current_speed = speed[playspeed];
					MonCtrl.startService(eachParm[this.current_channel_number - 1], MonCtrl.mPlayMode, current_speed);
				}
				setLayout(30);
			}
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					settimeText(String.valueOf(ChannelPicker_Playback.this.current_channel_number),
							ChannelPicker_Playback.this.img_time);
				}
			}));
		}
	}

	private void startSingleChannel_Conn() {
		if (MonCtrl != null) {
			stopService();
		}
		MonCtrl = new PlaybackNetCtrl(parm);
		MonCtrl.onepage_ch_count = 1;
		MonCtrl.curr_page = cur_page;
		MonCtrl.image_decoder = new ImageDecoder[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm = new JWebEyeParm[MonCtrl.onepage_ch_count];
		MonCtrl.eachParm[0] = parm;
		MonCtrl.callActivity = this;
		if (MonCtrl.Login() != 0) {
			MonCtrl = null;
			if (eachParm[current_channel_number].channelNum == 1) {
				Message message = connectionfailhandler.obtainMessage(3, eachParm[current_channel_number].channelNum,
						-1, null);
				connectionfailhandler.sendMessage(message);
			}
			finish();
		}
	}

	private void processStartMsg() {
		if (single_channel == 1) {
			if (currentStream == 1) {
				MonCtrl.targetStream = 0;
				parm.setStreamInfo(parm.playbackstream2);
			} else {
				MonCtrl.targetStream = 1;
				parm.setStreamInfo(parm.playbackstream1);
			}
			setStreamBtnTxt();
			setRectServiceChannel(parm);
		}
	}

	public void setStreamInfo(int stream) {
		if (stream == 0) {
			streamChange(0, false);
		} else {
			streamChange(1, false);
		}
	}

	private void setStreamBtnTxt() {
		btnstream = (Button) findViewById(R.id.btnstream);
		if (single_channel == 1) {
			if (!hasSecondStream) {
				btnstream.setText(R.string.Stream_high);
				btnstream.setEnabled(false);
				btnstream.setTextColor(Color.parseColor("#828282"));
			} else {
				btnstream.setEnabled(true);
				btnstream.setTextColor(Color.parseColor("#FFFFFF"));
				if (currentStream == 1) {
					btnstream.setText(R.string.Stream_low);
				} else {
					btnstream.setText(R.string.Stream_high);
				}
			}
		} else {
			btnstream.setVisibility(View.GONE);
		}
	}

	private void streamChange(int currentStream, boolean bUserRequest) {
		Log.d("WebEye_ActChannelPicker_PB", "streamChange [" + currentStream + "]");
		bStreamChanged = true;
		if (currentStream >= 0) {
			try {
				this.currentStream = currentStream;
				if (this.currentStream == -1) {
					return;
				}
				// only a single channel may use the other stream
				if (single_channel != 1) {
					this.currentStream = 1;
					currentStream = 1;
				}
				this.currentStream = currentStream;
				MonCtrl.stopService();
				setStreamBtnTxt();
				if (single_channel == 1) {
					setRectServiceChannel(parm);
				} else {
					for (int i = 0; i < cnt_channel_onepage; i++) {
						setRect(eachParm[i]);
					}
				}
				if (this.currentStream == 1) {
					MonCtrl.targetStream = 0;
					parm.setStreamInfo(parm.playbackstream2);
				} else {
					MonCtrl.targetStream = 1;
					parm.setStreamInfo(parm.playbackstream1);
				}
				if (isAudioOn) {
					stopAudio();
					setAudioIcon(0);
				}
				MonCtrl.startService(parm, MonCtrl.mPlayMode);
				if (src != null) {
					dZoomInit();
				} else {
					dZoom_useable = false;
				}
			} catch (Exception e) {
				Log.e("WebEye_ActChannelPicker_PB",
						"empty monitor : \uc774\uac74 \uc544\ub9c8\ub3c4 actMonitor\uac00 \uc5c6\uc5b4\uc84c\ub294\ub370, \uc774\ucabd\uc73c\ub85c \ucf5c\ubc31\uc774 \ub4e4\uc5b4\uc624\ub294 \uacbd\uc6b0 \uac19\uc74c");
			}
		}
	}

	public void dZoomInit() {
		Log.d("WebEye_ActChannelPicker_PB", "dZoomInit()");
		img_x = 0.0;
		img_y = 0.0;
		setRectServiceChannel(parm);
		img_width = src.width();
		img_height = src.height();
		display_width = display.getWidth();
		display_height = display.getHeight();
		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}

}
