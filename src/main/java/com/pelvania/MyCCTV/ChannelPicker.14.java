package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {
	private static int nVideoout = 0;

	public int service_channel = 0;
	private int single_channel = 0;
	boolean bReconnect = true;
	private StreamInfo[] streams = null;

	private boolean single_load = false;

	public MonitorNetCtrl[] MonCtrl;
	private MonitorNetCtrl monitorService;

	public JWebEyeParm[] eachParm;
	JWebEyeParm parm;

	int cur_page = 0;
	int cnt_channel_onepage = 0;
	String mDivisionText;

	ChannelPicker mypoint = this;
	private int[] channelNumber = null;
	MyGridItemAdapter gia;
	private boolean bStreamChanged = false;

	private int current_channel_number;

	public long refresh_timer;

	private Handler handler;

	private void handleMessage(Message msg) {
		dZoom_Novideo = false;
		switch (msg.what) {

		case 1: {
			if (Utility.this_pkname.equals("WG_KPS")) {
				if (imgview_single.getVisibility() == View.VISIBLE)
					imgview_single.setVisibility(View.GONE);
			}
			drawImage();
			break;
		}
		case 2: {
			if (service_channel == 0) {
				if (single_channel == 0) {
					int channel = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
					int midx = msg.arg2 % cnt_channel_onepage;
					if (midx >= 0 && midx < cnt_channel_onepage) {
						if (bReconnect && MonCtrl[midx].startService(eachParm[channel]) != 0)
							MonCtrl[midx] = null;
						gia.notifyDataSetChanged();
					}
				} else if (bReconnect) {
					int sg_channel = 0;
					if (cur_page > 0)
						sg_channel = current_channel_number - (cur_page * cnt_channel_onepage);
					else
						sg_channel = current_channel_number;

					if (sg_channel >= cnt_channel_onepage)
						sg_channel = cnt_channel_onepage;
					if (sg_channel < 0)
						sg_channel = 1;

					if (MonCtrl[sg_channel - 1].startService(parm) != 0)
						MonCtrl[sg_channel - 1] = null;
				}
			} else if (bReconnect && monitorService.startService(parm) != 0) {
				monitorService = null;
			}
			break;
		}
		case 3: {
			if (single_channel == 1 || service_channel == 1) {
				if (Utility.this_pkname.equals("WG_KPS")) {
					dZoom_Novideo = true;
					if (src == null || dst == null) {
						singleDrawNovideo(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					} else {
						singleDrawNovideo(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					}
				} else {
					dZoom_Novideo = true;
					if (src == null || dst == null) {
						clearSurfaceView(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					} else {
						clearSurfaceView(true, (msg.arg1 == 1) ? true : false);
						onFrameStart();
					}
				}
			}
			break;
		}
		case 5: {
			StreamInfo[] info = (StreamInfo[]) msg.obj;
			setStreamInfoHandle(info, msg.arg2, msg.arg1);
			if (nVideoout == 1 && service_channel == 0) {
				if (cur_page == 0)
					bitmapResolution(msg.arg1 - 1);
				else
					bitmapResolution(msg.arg1 - (cur_page * cnt_channel_onepage) - 1);
			}
			break;
		}
		case 6: {
			if (bReconnect) {
			} else {
				break;
			}

			if (service_channel == 0) {
				if (single_channel == 0) {
					int channel = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
					int midx = (msg.arg2 - 1) % cnt_channel_onepage;

					if (midx < 0 || midx >= cnt_channel_onepage)
						break;

					if (MonCtrl[midx] != null) {
						MonCtrl[midx].onDisconnect();
						MonCtrl[midx] = null;
						if ( bUseTextureView ) {
							int pos = msg.arg2 - 1;
							int num;
							if (pos != 0)
								num = pos % cnt_channel_onepage;
							else
								num = 0;

							Message msg1 = Message.obtain(handler, 21, pos, num);
							handler.sendMessageDelayed(msg1, 200L);
						} else {
							startService(channel);
							gia.notifyDataSetChanged();
						}

					}
				} else if (single_channel == 1) {
					startSingleChannel_Conn();
				}
			} else {
				if (monitorService != null) {
					monitorService.stopService();
					monitorService = null;
				}

				monitorService = new MonitorNetCtrl(parm, this);
				monitorService.isChannelPicker = false;
				startServiceChannel();
			}
			break;
		}
		case 7:
			changeSingleChannel(msg.arg1);
			break;
		case 8:
			processStartMsg();
			break;
		case 16:
			gia.notifyDataSetChanged();
			break;
		case 17:
			if (displayimage != null)
				RefreshRect(displayimage.getWidth(), displayimage.getHeight());
			if (msg.arg1 == 1)
				dZoomInit();
			break;
		case 18: {
			Configuration conf = getResources().getConfiguration();
			changeTextureViewSize(conf.orientation);
			break;
		}
		case 19:
			FillChannelText(msg.arg1, msg.arg2);
			break;
		case 20:
			clearChannelText();
			clearTextureView();
			startService();
			hwDivisionLayout();
			break;

		case 21: {
			int idx = msg.arg1;
			int num = msg.arg2;

			if (hwVideoView != null && hwVideoView[num] != null) {
				clearSurface(hwVideoView[num].getSurfaceTexture());
				startService(idx, new Surface(videoView[num].mSavedSurfaceTexture));
			}
			break;
		}
		case 22: {
			if (service_channel == 0) {
				if (single_channel == 0) {
					int channel = msg.arg2 - (cur_page * cnt_channel_onepage) - 1;
					int midx = (msg.arg2 - 1) % cnt_channel_onepage;
					if (midx < 0 || midx >= cnt_channel_onepage) {
						break;
					}

					if (MonCtrl[midx] != null) {
						synchronized (MonCtrl[midx]) {
							stopService(midx);
							MonCtrl[midx].onDisconnect();
						}
						MonCtrl[midx] = null;
						if ( bUseTextureView ) {
							int pos = msg.arg2 - 1;
							int num;
							if (pos != 0)
								num = pos % cnt_channel_onepage;
							else
								num = 0;

							Message msg1 = Message.obtain(handler, 21, pos, num);
							handler.sendMessageDelayed(msg1, 200L);

						} else {
							startService(channel);
							gia.notifyDataSetChanged();
						}

					}
				} else {
					startSingleChannel_Conn();
					Log.e("WebEye_ActChannelPicker", "PCW_V44 : MSG_NET_RECONNECT");
				}
			}
			break;
		}
		default:
			break;
		}
	}


	private void changeSingleChannel(int idx) {
		// grid slot (1-based) of the current channel on the current page
		int midx = 0;
		if (cur_page > 0)
			midx = current_channel_number - (cur_page * cnt_channel_onepage);
		else
			midx = current_channel_number;

		if (midx >= cnt_channel_onepage)
			midx = cnt_channel_onepage;
		if (midx < 0)
			midx = 1;

		Log.d("WebEye_ActChannelPicker", "midx" + midx);
		if (bUseTextureView) {
			closeDivisionMenu();
			openSinalgeChannelActivity(idx);
		} else {
			gridLayout.setVisibility(View.GONE);
			single_channel = 1;
			imageView.setVisibility(View.VISIBLE);
			if (gia != null) {
				if (gia.myImage[midx - 1] != null) {
					displayServiceChannel(gia.myImage[midx - 1], true, current_channel_number);
				}
			}
			bMultitoSingle_timer = System.currentTimeMillis();

			clearImageView();

			parm.channelNum = idx;
			current_channel_number = idx;
			mDivisionText = String.format("CH %d", idx);
			setLayout(30);
			startSingleChannel(current_channel_number);
		}
	}

	private void processStartMsg() {
		// grid slot (1-based) of the current channel on the current page
		int midx = 0;
		if (cur_page > 0)
			midx = current_channel_number - (cur_page * cnt_channel_onepage);
		else
			midx = current_channel_number;

		if (midx >= cnt_channel_onepage)
			midx = cnt_channel_onepage;
		if (midx < 0)
			midx = 1;

		if (nVideoout == 1 && service_channel == 0) {
			bitmapResolution(midx - 1);
		}

		if (single_channel == 1) {
			MonCtrl[midx - 1].setDivision(1);
			parm.setStreamInfo(streams[stream_num]);
			setStreamBtnTxt();
			setRectServiceChannel(parm);
			MonCtrl[midx - 1].startService(parm);
		} else if (service_channel == 1) {
			monitorService.setDivision(1);
			parm.setStreamInfo(streams[stream_num]);
			setRectServiceChannel(parm);
			monitorService.startService(parm);
		}
	}

	private void drawImage() {
		long nowTime = 0;
		if (service_channel == 0) {
			if (single_channel == 1) {
				if (displayimage != null) {
					synchronized (displayimage) {
						if (displayimage != null) {
							if (dZoom_mode == 10) {
								setBitmapSingle(displayimage, holder, c, parm);
							}

							if (!single_load) {
								single_load = true;
								if (this.src != null)
									dZoomInit();
								else
									dZoom_useable = false;
							}

						}
					}
				}

			} else {
				nowTime = System.currentTimeMillis();
				if (nowTime - refresh_timer > 1000L) {
					refresh_timer = nowTime;
					if (gia != null) {
						gia.notifyDataSetChanged();
					}
				}
			}
		} else {
			if (displayimage != null) {
				synchronized (displayimage) {
					if (dZoom_mode == 10 && bDraw)
						setBitmap(displayimage, holder, c, parm);

					if (Controller.current_channel_count == 1) {
						if (!single_load) {
							single_load = true;
							if (this.src != null)
								dZoomInit();
							else
								dZoom_useable = false;
						}
					}
				}
			}
		}
	}

	public void setStreamInfoHandle(StreamInfo[] streams, int ch_total, int ch_num) {
		try {
			if (this.streams != null && bStreamChanged) {
				return;
			}

			this.streams = streams;
			byte resolution = -1;
			byte resolution2 = -1;
			int idx;

			InitializeStreamMenu();
			single_load = false;

			setStreamBtnTxt();
			if (service_channel == 1) {
				if (monitorService == null) {
					return;
				}

				for (idx = 0; idx < this.streams.length; idx++) {
					if (this.streams[idx] == null)
						continue;
					if (this.streams[idx].encoding_type != 6)
						continue;

					if (this.streams[idx].resolution > resolution) {
						parm.playbackstream1 = this.streams[idx];
						resolution = this.streams[idx].resolution;
					}

					if (this.streams[idx].resolution <= resolution) {
						parm.playbackstream2 = this.streams[idx];
						resolution2 = this.streams[idx].resolution;
					}
				}

				if (monitorService.isResolutionMap == 1) {
					String bigger_stream = "" + resolution;
					String smaller_stream = "" + resolution2;
					for (int i = 0; i < monitorService.resolutionlist.size(); i++) {
						if (monitorService.resolutionlist.get(i).second.equalsIgnoreCase(bigger_stream))
							parm.playbackstream1.stream_name = monitorService.resolutionlist.get(i).first;
						if (monitorService.resolutionlist.get(i).second.equalsIgnoreCase(smaller_stream))
							parm.playbackstream2.stream_name = monitorService.resolutionlist.get(i).first;
					}
				}

				if (Controller.current_channel_count == 1)
					parm.setStreamInfo(this.streams[nLiveResolution]);
				else
					parm.setStreamInfo(this.streams[0]);

				monitorService.startServiceChannel(parm, channelNumber, Controller.current_channel_count);

			} else if (single_channel == 1) {
				int midx = 0;
				if (cur_page > 0)
					midx = current_channel_number - (cur_page * cnt_channel_onepage);
				else
					midx = current_channel_number;

				if (midx >= cnt_channel_onepage)
					midx = cnt_channel_onepage;
				if (midx < 0)
					midx = 1;

				if (MonCtrl[midx - 1] == null)
					return;
				for (idx = 0; idx < this.streams.length; idx++) {
					if (this.streams[idx] == null)
						continue;
					if (this.streams[idx].encoding_type != 6)
						continue;

					if (this.streams[idx].resolution > resolution) {
						parm.playbackstream1 = this.streams[idx];
						resolution = this.streams[idx].resolution;
					}

					if (this.streams[idx].resolution <= resolution) {
						parm.playbackstream2 = this.streams[idx];
						resolution2 = this.streams[idx].resolution;
					}

				}

				if (MonCtrl[midx - 1].isResolutionMap == 1) {
					String bigger_stream = "" + resolution;
					String smaller_stream = "" + resolution2;
					for (int i = 0; i < MonCtrl[midx - 1].resolutionlist.size(); i++) {
						if (MonCtrl[midx - 1].resolutionlist.get(i).second.equalsIgnoreCase(bigger_stream))
							parm.playbackstream1.stream_name = MonCtrl[midx - 1].resolutionlist.get(i).first;
						if (MonCtrl[midx - 1].resolutionlist.get(i).second.equalsIgnoreCase(smaller_stream))
							parm.playbackstream2.stream_name = MonCtrl[midx - 1].resolutionlist.get(i).first;
					}
				}

				if (this.streams.length <= 2 && (nLiveResolution == 2 || this.streams.length <= nLiveResolution)) {
					stream_num = this.streams.length - 1;
					parm.setStreamInfo(this.streams[this.streams.length - 1]);
					Toast.makeText(mypoint, getResources().getString(R.string.MsgNoJpeg), Toast.LENGTH_SHORT).show();
				} else {
					stream_num = nLiveResolution;
					parm.setStreamInfo(this.streams[nLiveResolution]);
				}

				MonCtrl[midx - 1].startService(parm);
			} else {
				int midx = 0;

				if (bUseHWDecode) {
					midx = ch_num - 1;
					midx = midx % cnt_channel_onepage;
				} else {
					midx = ch_num - 1;
					midx -= cur_page * cnt_channel_onepage;
				}

				if (midx >= cnt_channel_onepage)
					midx = cnt_channel_onepage - 1;

				if (midx < 0)
					midx = 0;

				if (MonCtrl[midx] == null)
					return;

				if (this.streams != null) {
					for (idx = 0; idx < this.streams.length; idx++) {
						if (this.streams[idx] == null)
							continue;

						if (this.streams[idx].encoding_type != 6) {
							continue;
						}

						if (this.streams[idx].resolution > resolution) {
							parm.playbackstream1 = this.streams[idx];
							resolution = this.streams[idx].resolution;
						}

						if (this.streams[idx].resolution <= resolution) {
							parm.playbackstream2 = this.streams[idx];
							resolution2 = this.streams[idx].resolution;
						}
					}

					if (MonCtrl[midx].isResolutionMap == 1) {
						String bigger_stream = "" + resolution;
						String smaller_stream = "" + resolution2;
						for (int i = 0; i < MonCtrl[midx].resolutionlist.size(); i++) {
							if (MonCtrl[midx].resolutionlist.get(i).second.equalsIgnoreCase(bigger_stream))
								parm.playbackstream1.stream_name = MonCtrl[midx].resolutionlist.get(i).first;
							if (MonCtrl[midx].resolutionlist.get(i).second.equalsIgnoreCase(smaller_stream))
								parm.playbackstream2.stream_name = MonCtrl[midx].resolutionlist.get(i).first;
						}
					}

					// first JPEG stream (encoding type 3), or -1
					int jpeg_idx = -1;
					for (idx = 0; idx < this.streams.length; idx++) {
						if (this.streams[idx] == null)
							continue;
						if (this.streams[idx].encoding_type != 3)
							continue;
						jpeg_idx = idx;
						break;
					}

					if (bUseTextureView) {
						if (jpeg_idx == -1) {
							eachParm[ch_num - 1].setStreamInfo(this.streams[this.streams.length - 1]);
							MonCtrl[midx].startService(eachParm[ch_num - 1]);
						} else {
							eachParm[ch_num - 1].setStreamInfo(this.streams[1]);
							MonCtrl[midx].startService(eachParm[ch_num - 1]);
						}
					} else {
						if (jpeg_idx == -1) {
							Log.d("WebEye_ActChannelPicker", "JPEG Stream Not Found : " + ch_num + "," + this.streams.length);
							eachParm[ch_num - 1].setStreamInfo(this.streams[this.streams.length - 1]);
							MonCtrl[midx].startService(eachParm[ch_num - 1]);
						} else {
							eachParm[ch_num - 1].setStreamInfo(this.streams[jpeg_idx]);
							MonCtrl[midx].startService(eachParm[ch_num - 1], true);
						}
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void ptzDisconnect(int channel) {
		if (ptzButtonClicked != 0) {
			Thread thrdPtz = new Thread() {
				@Override
				public void run() {
					Message msg = handlerPTZ1.obtainMessage();
					handlerPTZ1.sendMessage(msg);
				}
			};
			thrdPtz.start();
		}
		ptzButtonClicked = 0;
	}

	Canvas c;
	private Bitmap displayimage;
	private boolean bDraw;
	SurfaceHolder holder;
	SurfaceView imageView;

	Rect src;
	Rect dst;
	private boolean dZoom_useable;
	private int dZoom_mode;

	private boolean dZoom_Novideo;
	private LinearLayout gridLayout;

	private int stream_num;
	private int nLiveResolution;

	private int ptzButtonClicked;
	private VideoViewManager[] videoView;
	private TextureView[] hwVideoView;
	private ImageView imgview_single;
	private boolean bUseTextureView;
	private boolean bUseHWDecode;

	private Handler handlerPTZ1;
	public long bMultitoSingle_timer;
}
