package com.pelvania.MyCCTV;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChannelPicker extends Activity implements MonitorInterface,
		SurfaceHolder.Callback {
	/*-----------------------------------------------------------------------------
	 * Member Variables
	 *---------------------------------------------------------------------------*/
	int cur_page = 0, cnt_channel_onepage = 0;
	ChannelPicker mypoint = this;
	private int single_channel = 0;
	private int stream_num;
	private ImageButton btn3, btn5;

	private static SoundPool pool = new SoundPool(
            1, AudioManager.STREAM_MUSIC, 0);
	private int sound_id = -1;
	private MonitorNetCtrl monitorService;
	private MonitorNetCtrl_Audio myAudio;
	private MonitorNetCtrl_Mic myMic;

	private boolean dZoom_useable;
	Rect src;
	private boolean single_load = false;
	private int channel_enable = 0, channel_picker = 0;
	private int audio_check;
	private int mic_check;
	JWebEyeParm parm;
	public int service_channel = 0;

	public JWebEyeParm eachParm[];
	public MonitorNetCtrl MonCtrl[];

	/*-----------------------------------------------------------------------------
	 * Stream, Playback Button
	 *---------------------------------------------------------------------------*/
	private Button btnstream, btnPlayback;
	private boolean bLandscape = false;

	private QuickAction menuStream = null, menu9 = null, menu4 = null,
			menu1 = null;
	private StreamInfo[] streams = null;
	private boolean bStreamChanged = false;
	int cnt_channel;

	/*-----------------------------------------------------------------------------
	 * PTZ
	 *---------------------------------------------------------------------------*/
	private PTZNetCtrl PTZCtrl;
	int ptz_buffer;
	private boolean bResumePtz;
	private int ptzButtonClicked;
	private int PTZmode;
	private int PTZ_range;

	private LinearLayout specialPtzlayout;

	/*-----------------------------------------------------------------------------
	 * Display
	 *---------------------------------------------------------------------------*/
	private Bitmap displayimage;
	private boolean bMaximum;
	private boolean bUseHWDecode;
	private Toast mToast;
    MyGridItemAdapter gia;
	private int current_channel_number;
	private String StreamStr;
	private Handler handler;
	private int curDivIndex;
	private int hw_columnCount;
	private int hw_maxOnepageCount;
	private int hw_currOnepageCount;

	/*========================================================================================
	 * Functions
	 *========================================================================================*/

	public void btnBottom1(View v) {
		if (PTZmode == 3) {

			if (bResumePtz) {
				bResumePtz = false;
				if (PTZCtrl != null) {
					PTZCtrl = null;
				}
				PTZCtrl = new PTZNetCtrl(parm);
			} 
			
			if(PTZCtrl == null)
			{
				PTZCtrl = new PTZNetCtrl(parm);
			}
			
			if (PTZCtrl.Login() != 0) {
				// 접속이 안되면...
				PTZCtrl = null;					
				Toast.makeText(getApplicationContext(),
						R.string.Failed_to_connect, Toast.LENGTH_LONG)
						.show();
				return;
			}

			ptzButtonClicked = 1;
			bMaximum = true;
			Log.d("WebEye_ActChannelPicker", "ptzButtonClicked");
		} else {
			if (PTZCtrl != null && PTZCtrl.specialPTZ) {				
				if (specialPtzlayout.getVisibility()==View.GONE) {
					specialPtzlayout.setVisibility(View.VISIBLE);
				}
				switchPTZ_control(1, 64, 64+PTZ_range);
			}
		}
	}

	public void btnBottom2(View v) {
		if (PTZmode == 3) {
			if (bUseHWDecode) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_function_not_available_hw,
						Toast.LENGTH_LONG).show();
			} else {
				createExternalStoragePublicPicture(true);
			}
		} else {
			switchPTZ_control(2, 64,
					64-PTZ_range);
		}
	}

	public void btnBottomShot(View v) {
		if (bUseHWDecode) {
			int cntHWChannelPerPage = hw_currOnepageCount;
			int page = curDivIndex;

			int factor = page * cntHWChannelPerPage;
			int tmpChCnt = cntHWChannelPerPage;
			if (cntHWChannelPerPage > cnt_channel_onepage)
				tmpChCnt = cnt_channel_onepage;

			for (int i = 0; i < hw_maxOnepageCount; i++) {
				int currHWChannel = (factor + i) % tmpChCnt;
				if (eachParm.length <= factor + i || currHWChannel < 0
						|| currHWChannel >= tmpChCnt) {
					return;
				}

				int decChannel = i + 1;
				if (hw_columnCount == 2) {
					if (decChannel == 1 || decChannel == 2)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[factor + i], i); // 0,1
					if (decChannel == 5 || decChannel == 6)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[(factor + i) - 2], i); // 4,5
				} else if (hw_columnCount == 3) {
					if (decChannel == 1 || decChannel == 2 || decChannel == 3)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[factor + i], i); // 0,1,2
					if (decChannel == 5 || decChannel == 6 || decChannel == 7)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[(factor + i) - 1], i);
					if (decChannel == 9 || decChannel == 10 || decChannel == 11)
						createExternalStoragePublicPicture_Multi_Texture(true, eachParm[(factor + i) - 2], i);
				} else if (hw_columnCount == 4)
					createExternalStoragePublicPicture_Multi_Texture(true, eachParm[factor + i], i);
			}
		} else {

			for (int i = 0; i < cnt_channel_onepage; i++)
				createExternalStoragePublicPicture_Multi(true, eachParm[i], i);
		}
	}

	public void btnBottom3(View v) {
		if (PTZmode != 4) {
			if (mic_check == 0) {
				if (myMic == null) {
					myMic = new MonitorNetCtrl_Mic(parm, this, "wesp.monitor");
					if (myMic.Login() != 0) {
						myMic = null;
						Toast.makeText(getApplicationContext(),
								R.string.mic_connection_fail, Toast.LENGTH_LONG)
								.show();
					}

				}
				mic_check = 1;
				Toast.makeText(getApplicationContext(), R.string.mic_start,
						Toast.LENGTH_SHORT).show();
				btn3.setImageResource(R.drawable.btn_mic_on);
			} else {
				micOnCheck(true);
			}
		} else {
			switchPTZ_control(3, 64-PTZ_range, 64);
		}
	}

	public void btnBottom4(View v) {
		if (PTZmode != 3) {
			switchPTZ_control(4, 64+PTZ_range, 64);
		}
	}

	public void btnBottom5(View v) {
		if (PTZmode != 4) {
			if (parm.magicNum != null && parm.magicNum[1] == 16) {
				Toast.makeText(getApplicationContext(), R.string.ipcam_audio,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (audio_check == 0) {
				if (myAudio == null) {
					myAudio = new MonitorNetCtrl_Audio(parm, this, "wesp.monitor");
					if (myAudio.Login() != 0) {
						myAudio = null;
						Toast.makeText(getApplicationContext(),
								R.string.audio_connection_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
				audio_check = 1;
				Toast.makeText(getApplicationContext(), R.string.audio_start,
						Toast.LENGTH_SHORT).show();
				btn5.setImageResource(R.drawable.btn_sound_on);
			} else {
				audioOnCheck(true);
			}
		} else {
			switchPTZ_control(5, ptz_buffer*2+ 64, 0);
		}
	}

	public void btnBottom6(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(6, 64-ptz_buffer*2, 0);
		}
	}

	public void btnBottom7(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(7, 0, 0);
		}
	}

	public void btnBottom8(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(8, 0, 0);
		}
	}

	public void btnBottom9(View v) {
		if (PTZmode == 4) {
			switchPTZ_control(9, 0, 0);
		}
	}

	public void btnPlayback(View v) {
		if (parm.magicNum != null) {
			if (parm.magicNum[1] == 16) // IP CAM 접속시에만 빠져나가도록
			{
				Toast.makeText(getApplicationContext(), R.string.ipcam_pb,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		if (PTZmode == 4) {
    		setPtzLayout(false);    		
    		PTZmode = 3;
    		
    		if(specialPtzlayout != null) 
    		{       			     			
    			setLayout(30);   			
    			specialPtzlayout.setVisibility(View.GONE);  
    		}    		
		}

		audioOnCheck(true);
		micOnCheck(true);

		Intent intent = new Intent(this, ChannelPicker_Playback.class);

		intent.putExtra("bssluse", parm.bSSL);
		intent.putExtra("add_alias", parm.alias);
		intent.putExtra("add_ip", parm.address);
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", parm.username);
		intent.putExtra("add_pw", parm.password);
		intent.putExtra("win_dvr", parm.win_dvr);
		intent.putExtra("add_serial", parm.serial);

		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", channel_picker);
		intent.putExtra("bLandScape", bLandscape);
		intent.putExtra("channelNum", parm.channelNum);

		intent.putExtra("playbackStream1", parm.playbackstream1);
		intent.putExtra("playbackStream2", parm.playbackstream2);

		if (parm.magicNum != null) {
			intent.putExtra("add_magic", parm.magicNum);
		} else {
			Log.w("Listener", "magic number is null");
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 9999);
	}

	/**
	 * Stream 버튼: 스트림 메뉴를 열고 닫거나, PTZ 모드에서는 PTZ를 종료
	 * @param v
	 */
	public void btnStream(View v) {
        if (PTZmode == 3) {
            if (menuStream == null || streams == null) {
                return;
            }

            if (menu9 != null && menu9.IsShow()) {
                menu9.close();
            }
            if (menu4 != null && menu4.IsShow()) {
                menu4.close();
            }
            if (menu1 != null && menu1.IsShow()) {
                menu1.close();
            }

            if (menuStream.IsShow() == false)
                menuStream.show(v);
            else
                menuStream.close();
        } else if (PTZmode == 4) {
            ptzButtonClicked = 0;
            PTZStop();
        }
	}

	private void handlePTZStopMessage(Message msg) {
		String message;
		message = getString(R.string.Ptz_disconnection);
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
		PTZStop();
	}

	public void ptzReset() {
		ptzDisconnect(0);
	}

	private void PTZStop() {
		PTZmode = 3;

		if (PTZCtrl != null) {
			PTZCtrl.onDisconnect();
			PTZCtrl = null;
		}
		setPtzLayout(false);
		
		if(specialPtzlayout != null)
		{
			specialPtzlayout.setVisibility(View.GONE);
		}
		setLayout(30);		
	}

	private void setStreamBtnTxt() {
		if (PTZmode == 4) {
			return;
		}

		Button btn = null;
		btn = (Button) findViewById(R.id.btnstream);

		if (btn != null) {
			if (stream_num >= 0) {
				switch (stream_num) {
				case 0:
					btn.setText(R.string.Stream_high);
					break;
				case 1:
					btn.setText(R.string.Stream_low);
					break;
				case 2:
					btn.setText("JPEG");
					break;
				default:
					btn.setText("UNKNOWN");
					break;
				}
				btn.setEnabled(true);
			} else {
				btn.setText(StreamStr);
				btn.setEnabled(false);
			}
		}
	}

	private void streamChange(int streamNum, boolean bOnet2p) {
		Log.d("WebEye_ActChannelPicker", "streamChange [" + streamNum + "]");
		bStreamChanged = true;
		try {
			if (streamNum < 0 || streamNum >= streams.length) {
				return;
			}

			stream_num = streamNum;

			if (stream_num == -1) {
				return;
			}
			if (PTZmode == 3 && streams != null && streams.length > 0 && streams[0] != null) {
				// 스트림 변경시 기존 서버와 연결을 끊는다.
				int channel = 0;
				if (cur_page > 0) {
					channel = current_channel_number
							- (cur_page * cnt_channel_onepage);
				} else {
					channel = current_channel_number;
				}
				if (channel >= cnt_channel_onepage)
					channel = cnt_channel_onepage;
				if (channel < 0)
					channel = 1;
				if (single_channel == 1) {
					MonCtrl[channel - 1].stopService();
				} else {
					if (service_channel == 1) {
						monitorService.stopService();
					}
				}
				btnstream.setText(R.string.loading);
				btnstream.setEnabled(false);

				if (src != null) {
					dZoomInit();
				} else {
					dZoom_useable = false;
					single_load = false;
				}
				Message msg = handler.obtainMessage(
							8, // type
							0, // arg1
							0);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("WebEye_ActChannelPicker",
					"empty monitor : 이건 아마도 actMonitor가 없어졌는데, 이쪽으로 콜백이 들어오는 경우 같음");
		}
	}

	private String createExternalStoragePublicPicture(boolean isSound) {
		File path = Environment //이미지 경로 반환(저장될 디렉토리 지점 잡기)
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		/* 파일명 설정하기 */
		SimpleDateFormat myCalandar = new SimpleDateFormat("yyMMddHHmmss");
		Date nowTime = new Date();
		StringBuffer strStringBuffer = new StringBuffer();
		myCalandar.format(nowTime, strStringBuffer, new FieldPosition(0));

		String strChFileName;
		if (parm.win_dvr != 0) 
		{
			strChFileName = parm.alias.trim() + "_Ch"+parm.channelNum + "_" +strStringBuffer.toString()+".jpg";
		}
		else
		{
			strChFileName = parm.address.trim() + "_Ch"+parm.channelNum+ "_" +strStringBuffer.toString()+".jpg";
		}
		
		File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

		/* 디렉토리가 없을경우 만듬 */
	    path.mkdirs();
	    file.mkdir();
		
		File f = new File(file, strChFileName);

		try {
			FileOutputStream fos = new FileOutputStream(f);

			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				Bitmap dstImage = null;
				synchronized (displayimage) {
					
					boolean bCallOnlyOnce = false;
					dstImage = displayimage;
					int width = dstImage.getWidth();
					int height = dstImage.getHeight();
					if (width > height * 2) {
						height = height * 2;
						bCallOnlyOnce = true;
					}
					if (width < height) {
						width = width * 2;
						bCallOnlyOnce = true;
					}
					if (bCallOnlyOnce) {
						Bitmap resizeImage = Bitmap.createScaledBitmap(
								dstImage, width, height, true);
						resizeImage.compress(CompressFormat.JPEG, 100, bos);
					} else {
						dstImage.compress(CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if (isSound) {
                        pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);//음 플레이 시킴
						String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+ "\n" + file;
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}

					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(f)));
					MediaScannerConnection.scanFile(this, new String[] { f
							.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(final String path,
										final Uri uri) {
								}
							});
				}
			} catch (Exception e) {
				WebEye.NSLog.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			}

		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + f, e);
		}

		// 절대 경로 addr 반환
		return f.toString();
	}

	private String createExternalStoragePublicPicture_Multi(boolean isSound,
			JWebEyeParm eachParm, int eachMonitor) {
		File path = Environment //이미지 경로 반환(저장될 디렉토리 지점 잡기)
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		SimpleDateFormat myCalandar = new SimpleDateFormat("yyMMddHHmmss");

		// 이미지 파일 이름 생성
		Date nowTime = new Date();
		StringBuffer strStringBuffer = new StringBuffer();
		myCalandar.format(nowTime, strStringBuffer, new FieldPosition(0));

		String strChFileName;
		if (eachParm.win_dvr != 0) {
			strChFileName = eachParm.alias.trim() + "_Ch"
					+ eachParm.channelNum + "_"
					+ strStringBuffer.toString() + ".jpg";
		} else {
			strChFileName = eachParm.address.trim() + "_Ch"
					+ eachParm.channelNum + "_"
					+ strStringBuffer.toString() + ".jpg";
		}

		File file = new File(path.getAbsolutePath() + "/" + mypoint.getString(R.string.app_name));

		/* 디렉토리가 없을경우 만듬 */
		path.mkdirs();
		file.mkdir();

		File f = new File(file, strChFileName);
		
		try {

			FileOutputStream fos = new FileOutputStream(f);

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				Bitmap dstImage = null;
				synchronized (gia.myImage[eachMonitor]) {
					boolean bCallOnlyOnce = false;
					dstImage = gia.myImage[eachMonitor];
					int width = dstImage.getWidth();
					int height = dstImage.getHeight();
					if (width > height * 2) {
						height = height * 2;
						bCallOnlyOnce = true;
					}
					if (width < height) {
						width = width * 2;
						bCallOnlyOnce = true;
					}
					if (bCallOnlyOnce) {
						Bitmap resizeImage = Bitmap.createScaledBitmap(
								dstImage, width, height, true);
						resizeImage.compress(CompressFormat.JPEG, 100, bos);
					} else {
						dstImage.compress(CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
					bos.close();

					if (isSound) {
						pool.play(sound_id, 1.0f, 1.0f, 0, 0, 1.0f);
						String msg = getString(R.string.The_screen_is_saved_in_the_photo_album)+ "\n" + file;
						if (mToast == null) {
							mToast = Toast.makeText(getApplicationContext(), msg + 0,
									Toast.LENGTH_LONG);
						}
						mToast.setText(msg + " " + eachParm.channelNum + " / "
								+ cnt_channel_onepage);
						if (eachParm.channelNum == cnt_channel_onepage) {
							mToast.show();
						}
					}

					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(f)));
					MediaScannerConnection.scanFile(this, new String[] { f
							.getAbsolutePath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(final String path,
										final Uri uri) {
								}
							});
				}
			} catch (Exception e) {
				Log.e("WebEye_ActChannelPicker", "Exception : ", e);
				bos.close();
			}

		} catch (IOException e) {
			WebEye.NSLog.w("ExternalStorage", "Error writing " + f, e);
		}
		return f.toString();
	}
}
