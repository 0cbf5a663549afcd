package com.pelvania.MyCCTV;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;

public class ActMonitor extends Activity implements MonitorInterface,
		android.view.GestureDetector.OnGestureListener, SurfaceHolder.Callback {

	private android.view.GestureDetector geustureScanner;

	Canvas c1;
	SurfaceHolder holder1;
	Rect src1 = null, dst1 = null;

	private MonitorNetCtrl[] MonCtrls;
	private PTZNetCtrl PTZCtrl = null;
	private JWebEyeParm[] parms = null;
	TextView myTV;
	Display display;

	private int cnt_channel;
	private int division;
	private int PTZmode;
	private int layout_mode;
	// 10: idle, 11: one-finger drag, 12: two-finger pinch
	private int dZoom_mode;
	private Bitmap image;
	private double display_width;
	private double display_height;
	private double img_width;
	private double img_height;
	private double img_x;
	private double img_y;
	private double x_pos;
	private double y_pos;
	private int dZoom_fling;
	private double distance;
	private boolean dZoom_useable;
	private boolean is_zoomed;
	private int ptzButtonClicked = 0;
	private boolean bMaximum;

	private Handler handler;
	private Handler Progresshandler;
	private Handler handlerptz;
	private Handler handlerPTZ1;
	private Handler connectionfailhandler;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (single_load && dZoom_useable == true) {
			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				dZoom_mode = 11;
				x_pos = event.getX();
				y_pos = event.getY();

				startX = event.getX();
				startY = event.getY();
				startMSec = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_UP:
				if ((event.getEventTime() - event.getDownTime()) < 5000) {
					if ((startX != -1)
							&& (startY != -1)
							&& (Math.abs(event.getX() - startX) < 30)
							&& (Math.abs(event.getY() - startY) < 30)) {
						MaximumWindow(false);
					}
				}

				if (src1 != null) {
					// A drag that has reached a side of the source image is handled as a fling.
					if (dZoom_mode == 11
							&& (img_x <= 0 || img_x + img_width >= src1.width())) {
						dZoom_onFling(event);
					}
					else {
						dZoom_fling = 20;
						if (image != null) {
							synchronized (image) {
								setBitmap(image, holder1, c1, parms[0]);
							}
						}
					}
				}
				dZoom_mode = 10;
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dZoom_mode = 12;

				// get initial touch distance and its center point.
				double dis_x = event.getX(0) - event.getX(1);
				double dis_y = event.getY(0) - event.getY(1);
				distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
				x_pos = (event.getX(0) + event.getX(1)) / 2;
				y_pos = (event.getY(0) + event.getY(1)) / 2;

				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				dZoom_mode = 10;
				if (image != null) {
					synchronized (image) {
						setBitmap(image, holder1, c1, parms[0]);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (image != null && src1 != null) {
					synchronized (image) {
						// only while the frame has the size of the source rect.
						if (image.getWidth() == src1.width()
								&& image.getHeight() == src1.height()) {
							switch (dZoom_mode) {
							/*
							 * On Drag, change img_x & img_y.
							 * (img_width and img_height stay the same.)
							 */
							case 11:
								// Get event x & y position
								double xx = event.getX();
								double yy = event.getY();

								img_x -= (xx - x_pos) * img_width
										/ dst1.width();
								img_y -= (yy - y_pos) * img_height
										/ dst1.height();
								x_pos = xx;
								y_pos = yy;

								if (img_width < src1.width() * 0.95
										|| img_height < src1.height() * 0.95) {
									synchronized (image) {
										setBitmap(image, holder1, c1, parms[0]);
									}
								}
								break;
							/*
							 * On Zoom, change img_x, img_y, img_width,
							 * img_height.
							 */
							case 12:
								if (event.getPointerCount() < 2) // fewer than two pointers
									break;

								dis_x = event.getX(0) - event.getX(1);
								dis_y = event.getY(0) - event.getY(1);
								double len = Math
										.sqrt(dis_x * dis_x + dis_y * dis_y);

								if (len > 50) {
									double re_width = (double) img_width
											/ (len / distance);
									double re_height = (double) img_height
											/ (len / distance);

									if (re_width <= src1.width()
											&& re_height <= src1.height()) {
										img_x -= (re_width - img_width) * x_pos
												/ display_width;
										img_y -= (re_height - img_height)
												* y_pos / display_height;
										img_width = re_width;
										img_height = re_height;
										is_zoomed = true;
									} else {
										img_width = src1.width();
										img_height = src1.height();
										is_zoomed = false;
									}

									synchronized (image) {
										setBitmap(image, holder1, c1, parms[0]);
									}
								}
								distance = len;
								break;
							}
						}
					}
				}
				break;

			}
			return true;
		} else {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if ((event.getEventTime() - event.getDownTime()) < 5000) {
					if ((startX != -1)
							&& (startY != -1)
							&& (Math.abs(event.getX() - startX) < 30)
							&& (Math.abs(event.getY() - startY) < 30)) {
						if (division == 1)
							MaximumWindow(false);

						if (division == 4) {
							int displayWidth = display.getWidth();
							int displayHeight = display.getHeight();
							int tempcount = parms[0].channelNum;

							if ((displayWidth / 2) < event.getX()) {
								tempcount += 1;
							}
							if ((displayHeight / 2) < event.getY()) {
								tempcount += 2;
							} 
							
							if (parms[0].win_dvr == 2) {
								// This channel is disabled. Do not connect ch.
								if (!ChannelEnable(tempcount))
									return true;
							}
							ShowProgress(1);
							ChangeOneDivision((tempcount));
						}
						return true;
					}
				}
			}
			return geustureScanner.onTouchEvent(event);
		}
	}

	public void dZoomInit() {
		img_x = 0;
		img_y = 0;
		setRect(parms[0]);
		img_width = src1.width();
		img_height = src1.height();

		display_width = display.getWidth();
		display_height = display.getHeight();

		dZoom_useable = true;
		is_zoomed = false;
		zoomed_image = null;
	}

	private long startMSec;
	private float startX;
	private float startY;

	public boolean dZoom_onFling(MotionEvent event) {

		if (dZoom_useable == false || layout_mode == 31) {
			return false;
		} else if (is_zoomed)
			return true;

		float velocity = ((event.getX() - startX) * 1000) / (System.currentTimeMillis() - startMSec);
		WebEye.NSLog.d("WebEye_ActMonitor", "zDoom_onFling "+ velocity);

		try {
			if (Math.abs(startY - event.getY()) > 250)
				return false;

			if ((startX - event.getX()) > 120 && Math.abs(velocity) > 200) { // Swiped left
				if (PTZmode == 3) {
					parms[0].channelNum += division;
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					}

					audioOnCheck(true);
					micOnCheck(true);

					ShowProgress(division);

					if (division == 1) {
						if (parms[0].win_dvr == 2) {
							// Check next alive Channel.
							int next_ch = parms[0].channelNum;
							while (!ChannelEnable(next_ch)) {
								next_ch += 1;
								if (next_ch > cnt_channel) {
									// There is no more channel
									parms[0].channelNum -= division;	// Back to old channel
									dZoom_fling = 20;
									HideProgress(-1);
									return true;
								}
							}
							parms[0].channelNum = next_ch;
							String tempStr = getString(R.string.Channel_)
									+ parms[0].channelNum;
							myTV.setText(tempStr);
						}
						MonCtrls[0].requestStreamsInfo();
					} else
						ServiceStopAll();

					dZoom_fling = 20;
				}
			} else if (((event.getX() - startX) > 120) && Math.abs(velocity) > 200) { // Swiped right
				if (PTZmode == 3) {
					parms[0].channelNum -= division;
					if (parms[0].channelNum <= 0)
						parms[0].channelNum = cnt_channel;

					audioOnCheck(true);
					micOnCheck(true);

					ShowProgress(division);

					if (division == 1) {
						if (parms[0].win_dvr == 2) {
							// Check next alive Channel.
							int next_ch = parms[0].channelNum;
							while (!ChannelEnable(next_ch)) {
								next_ch -= 1;
								if (next_ch <= 0) {
									// There is no more channel
									parms[0].channelNum += division;	// Back to old channel
									dZoom_fling = 20;
									HideProgress(-1);
									return true;
								}
							}
							parms[0].channelNum = next_ch;
							String tempStr = getString(R.string.Channel_)
									+ parms[0].channelNum;
							myTV.setText(tempStr);
						}
						
						MonCtrls[0].requestStreamsInfo();
					} else
						ServiceStopAll();

					dZoom_fling = 20;
				}
			}

			if (dZoom_fling == 21
					|| dZoom_fling == 22) {
				audioOnCheck(true);
				micOnCheck(true);
			}
		} catch (Exception e) {
			WebEye.NSLog.e("WebEye_ActMonitor", "dZoom onFling Exception", e);
		}

		return true;

	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		WebEye.NSLog.d("WebEye_ActMonitor", "onFling ");
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 250)
				return false;

			if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
				if (PTZmode == 3) {
					int tempcount = division;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					parms[0].channelNum += tempcount;				
					
					if (parms[0].channelNum > cnt_channel) {
						parms[0].channelNum = 1;
					} 
						
					ShowProgress(tempcount);
					MonCtrls[0].requestStreamsInfo();
				}
			} else if ((e2.getX() - e1.getX()) > 120
					&& Math.abs(velocityX) > 200) {
				if (PTZmode == 3) {
					int tempcount = division;
					
					audioOnCheck(true);
					micOnCheck(true);
					
					parms[0].channelNum -= tempcount;
					if (parms[0].channelNum <= 0) {
						parms[0].channelNum += cnt_channel;
					}
					
					ShowProgress(tempcount);
					MonCtrls[0].requestStreamsInfo();
				}
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void DisconnectAll() {
		for (int i = 0; i < 1; i++) {
			if (MonCtrls[i] != null) {
				MonCtrls[i].onDisconnect();
				MonCtrls[i] = null;
			}
		}
	}

	private ArrayList<String> email_file;

	private void DeleteEmailFile() {
		if (email_file.size() == 0)
			return;
		for (int i = 0; i < email_file.size(); i++) {
			File tempFile = new File(email_file.get(i));
			tempFile.delete();
		}
		email_file.clear();
	}

	private Bitmap zoomed_image;
	private Bitmap scaled_l2oading;
	private boolean single_load;
	private boolean finish_toast = false;

	private void handlePTZMessage(Message msg) {
		boolean ptzOnOff = false;
		if (msg.arg1 == 1)
			ptzOnOff = true;
		ImageButton ptzbtn = (ImageButton) findViewById(R.id.Button01);
		if (ptzbtn != null) {
			// enable / disable PTZ button
			if (PTZmode == 3) {
				ptzbtn.setEnabled(ptzOnOff);
				if (ptzOnOff)
					ptzbtn.setImageResource(R.drawable.btn_ptz);
				else
					ptzbtn.setImageResource(R.drawable.btn_ptz_disable);
			}
		}
	}

	@Override
	public void onPTZEnable(int count, boolean enable) {
		if (division == 1 && count == 1) {
			if (!bMaximum)
				if (PTZmode == 3) {
					Message external_msg = handlerptz.obtainMessage();
					if (enable == true)
						external_msg.arg1 = 1;
					else
						external_msg.arg1 = 0;
					handlerptz.sendMessage(external_msg);
				}
		}
	}

	@Override
	public synchronized void loginFail(JWebEyeParm parms, int errorcode) {
		if (parms.category == 5) {
			PTZCtrl = null;
			Message status_msg = Progresshandler.obtainMessage();
			Progresshandler.sendMessage(status_msg);
			Message msg = connectionfailhandler.obtainMessage(
					3, parms.monNum, -1, null);
			connectionfailhandler.sendMessage(msg);
		} else {
			GetMonCtrl(parms.monNum);

			Message status_msg = connectionfailhandler.obtainMessage(errorcode,
					parms.monNum, parms.channelNum, null);
			connectionfailhandler.sendMessage(status_msg);
		}
	}

	@Override
	public synchronized void ptzDisconnect(int monNum) {
		if (ptzButtonClicked != 0) {
			Thread ptzDisconnect = new Thread() {
				public void run() {
					Message external_msg1 = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(external_msg1);
				}
			};
			ptzDisconnect.start();
		}
		ptzButtonClicked = 0;
	}

	private void handlePTZStopMessage(Message msg) {
		Toast.makeText(getApplicationContext(),
				getString(R.string.Ptz_disconnection), Toast.LENGTH_LONG)
				.show();
		PTZStop();
	}

	private void handleFailMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Failed_to_connect), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 1000:
			if (!finish_toast) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.kps_socket_timeout),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.socket_timeout),
							Toast.LENGTH_LONG).show();
				}
				finish_toast = true;
			}
			finish();
			break;
		case 2:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Failed_to_login), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 3:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Failed_to_connect), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 69635:
			if (!finish_toast) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.connection_full), Toast.LENGTH_LONG)
						.show();
				finish_toast = true;
			}
			finish();
			break;
		case 65537:
		case 69634: {
			Message mLogin = Message.obtain(handler,
					7, msg.arg2, 3);
			handler.sendMessage(mLogin);
			break;
		}
		case 5:
			Message m = Message
					.obtain(handler, 7,
							msg.arg2, 2);
			handler.sendMessage(m);
			break;

		default:
			Log.e("WebEye_ActMonitor", "Received Error : " + msg.arg1);
			if (Utility.this_pkname.equals("WG_KPS") == true) {
				Message mLogin = Message.obtain(handler,
						7, msg.arg2, 1);
				handler.sendMessage(mLogin);
			} else {
				setText("default", holder1, c1, parms[msg.arg1 - 1]);
			}
			break;
		}
	}
	
	public void drawZoomMap(Canvas c) {
		if (dZoom_mode != 10) {
			int margin = (int)(display_width/100);
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			if (c == null) return;

			/*********************************************
			 * Draw Recent Zoom Map to left-top
			 *********************************************/
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(153);		// Alpha level is 60%

			Rect recent_map = new Rect(dst1.left+margin, dst1.top+margin, dst1.width()/4+dst1.left+margin, dst1.height()/4+dst1.top+margin);
			c.drawBitmap(image, src1, recent_map, paint);

			paint.setARGB(255, 255, 0, 0);

			int left = (int)(recent_map.left + img_x * recent_map.width()/src1.width());
			int top = (int)(recent_map.top + img_y * recent_map.height()/src1.height());
			int right = (int)(img_width * dst1.width()/src1.width()/4);
			int bottom = (int)(img_height * dst1.height()/src1.height()/4);

			Rect focused_rec = new Rect(left, top, left+right, top+bottom);
			c.drawRect(focused_rec, paint);
		}
	}

	private void drawL2oading (SurfaceHolder holder, Canvas c, JWebEyeParm parms) {
		WebEye.NSLog.d("WebEye_ActMonitor", "drawL2oading()");

		if (scaled_l2oading != null && !scaled_l2oading.isRecycled()) {
			synchronized (scaled_l2oading) {
				setBitmap(scaled_l2oading, holder, c, parms);
				single_load = false;
			}
		}
	}
}
