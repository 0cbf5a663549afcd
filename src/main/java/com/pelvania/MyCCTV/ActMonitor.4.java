package com.pelvania.MyCCTV;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;

public class ActMonitor  extends Activity implements MonitorInterface,  android.view.GestureDetector.OnGestureListener,  SurfaceHolder.Callback{
	public boolean first_login = false;
	private LinearLayout tableJoystick = null;
	private Button[] encTypeBtn;
	private Handler handler;
	private boolean bLandscape;

	private ActMonitor mypoint;

	private String StreamStr;
	private int stream_num;
	private int division;
	private LinearLayout singleTitleBar;
	private int PTZmode;
	public String [] strRes;

	ArrayList<Switch> switchArray;
	private long relayFlag ;
	private int relayCount;
	TableLayout tableRelayControl;
	private byte relayNumber;
	private byte relayAction;
	boolean isRelayMenuShow;
	private boolean skipSwitchEvent;

	RelayThread relay;
	

	private FrameLayout videoLayout1;
	private int use_hw_decoder;
	private boolean is_zoomed;
	private StreamInfo[] streams1;
	private StreamInfo[] streams2;
	private StreamInfo[] streams3;
	private StreamInfo[] streams4;
	private PTZNetCtrl PTZCtrl = null;
	private MonitorNetCtrl[] MonCtrls;
	private JWebEyeParm [] parms = null;

	public void setStreamInfo(StreamInfo[] streams, int count, int conn) {
		if (streams != null) {
			switch (conn) {
			case 1:
			default:
				streams1 = streams;
				break;
			case 2:
				streams2 = streams;
				break;
			case 3:
				streams3 = streams;
				break;
			case 4:
				streams4 = streams;
				break;
			}
		} else
			streams = null;
		synchronized (streams) {
			if ((division == 1) && (PTZmode == 3) && (streams != null)) {
				for (int i = 0; (i < streams.length) && (i < 3); i++) {
					if (streams[i] != null) {
						String res;
						if ((MonCtrls[0] != null)
								&& (MonCtrls[0].isResolutionMap == 1))
							res = streams[i].stream_name;
						else {
							res = strRes[streams[i].resolution];
						}
						String btnStr;
						if (streams[i].encoding_type == 3) {
							btnStr = "JPEG " + res + " " + streams[i].frame_rate
									+ "fps";
						} else {
							btnStr = res + " " + streams[i].frame_rate + "fps";
						}
						encTypeBtn[i].setText(btnStr);
						encTypeBtn[i].refreshDrawableState();

						if (streams[i].stream_no == 1)
							parms[0].playbackstream1 = streams[i];
						else if (streams[i].stream_no == 2)
							parms[0].playbackstream2 = streams[i];
					} else {
						WebEye.NSLog.e("WebEye_ActMonitor","Button init fail : NullPoint");
					}
				}
				encTypeBtn[0].setText(R.string.Stream_high);
				encTypeBtn[1].setText(R.string.Stream_low);
				encTypeBtn[2].setText("JPEG");
		}
			
		}

		if (division == 1) {
			if (first_login) {
				int defStream = getDefaultStreamInfo(conn);
				stream_num = defStream;
				streamChange(defStream, conn, true);

				first_login = false;
			} else {
				streamChange(stream_num, conn, true);
			}
		} else
			streamChange(getDefaultStreamInfo(conn), conn, true);
	}
	

	private void setStreamBtnTxt() {
		Button btn = (Button) findViewById(R.id.btnstream);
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

	@SuppressWarnings("deprecation")
	public void btnEncType1(View v) {
		if((division == 1) && (PTZmode == 3) && (streams1 !=null) &&(streams1.length > 0)&&(streams1[0] != null) &&(stream_num != 0)) {
			ShowProgress(division);
			streamChange(0, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor","bad event~!!");
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_stream_not_available));
			ad.show();
		}
		btnStreamCancel(null);
	}
	@SuppressWarnings("deprecation")
	public void btnEncType2(View v) {
		if ((division == 1) && (PTZmode == 3) && (streams1 !=null) &&(streams1.length > 1) && (streams1[1] != null) &&(stream_num != 1)) {
			ShowProgress(division);
			streamChange(1, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor","bad event~!!");
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_stream_not_available));
			ad.show();
		}
		btnStreamCancel(null);
	}
	@SuppressWarnings("deprecation")
	public void btnEncType3(View v) {
		if (use_hw_decoder == 1) {
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(
					R.string.msg_stream_not_available_hw));
			ad.show();
			return;
		}
		if ((division == 1) && (PTZmode == 3) && (streams1 !=null) &&(streams1.length > 2) && (streams1[2] != null) &&(stream_num != 2)) {
			ShowProgress(division);
			streamChange(2, 1, true);
		} else {
			WebEye.NSLog.e("WebEye_ActMonitor","bad event~!!");
			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.setMessage(getResources().getString(R.string.msg_stream_not_available));
			ad.show();
		}
		btnStreamCancel(null);
	}

	public void btnStreamCancel(View v) {
		setLayout(30);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ad = null;
		switch (id) {
		case 0:
			ad = new AlertDialog.Builder(mypoint).setItems(R.array.logtype, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String [] items = getResources().getStringArray(R.array.logtype);

					Intent intent = new Intent(mypoint, ActLog.class);

					intent.putExtra("add_ip", parms[0].address);
					intent.putExtra("add_port", Integer.toString(parms[0].port));
					intent.putExtra("add_id", parms[0].username);
					intent.putExtra("add_pw", parms[0].password);
					intent.putExtra("win_dvr", parms[0].win_dvr);

					intent.putExtra("serial", parms[0].serial);

					intent.putExtra("add_action", items[which]);
					startActivity(intent);
				}
			}).create();
		}
		return ad;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			if(use_hw_decoder == 1){
				if(bLandscape && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
					handler.sendMessageDelayed(
						handler.obtainMessage(8),
						300);
					bLandscape = false;
				}else
					changeTextureViewSize(videoLayout1, newConfig.orientation);
			}
			else if (is_zoomed) {
				dZoomInit();
			}
			if (PTZmode == 4) {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (PTZCtrl.specialPTZ) {
						showPTZTextControl(true, PTZCtrl.modelName, newConfig.orientation);
						specialPTZUiset(true);
					} else
						showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
				} else {
					showPTZTextControl(false, PTZCtrl.modelName, newConfig.orientation);
					singleTitleBar.setVisibility(View.VISIBLE);
					if (!PTZCtrl.specialPTZ) {
						tableJoystick.setVisibility(View.VISIBLE);
					} else {
						specialPTZUiset(false);
					}
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	private boolean isRelayOn(int relaycount) {
		long testFlag = 1 << relaycount;

		return (relayFlag & testFlag) == testFlag;
	}

	private void showRelayMenu() {
		if (relayCount == 0) {
			String strNoSupport = Utility.this_pkname.equals("WG_KPS") ? getResources().getString(R.string.kps_msg_cant_relay_control) : getResources().getString(R.string.msg_cant_relay_control);
			Log.e("WebEye_ActMonitor", "configControl relayCount is 0 !!!");

			AlertDialog.Builder ad = new AlertDialog.Builder(mypoint);
			ad.setPositiveButton(R.string.Confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			ad.setMessage(strNoSupport);
			ad.show();
			return;
		}

		if (isRelayMenuShow) {
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);

			if(use_hw_decoder == 1){
				handler.sendMessageDelayed(
					handler.obtainMessage(8),
					300);
			}
			return;
		}
		Log.i("WebEye_ActMonitor", "showRelayMenu()");
		if (tableRelayControl == null) {

			switchArray.clear();

			tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(0xffffffff);

			// two relays per row; an odd count leaves one relay in the last row
			int relayRow;
			boolean oddRow = false;
			if (relayCount < 2) {
				relayRow = relayCount;
				oddRow = true;
			} else if (relayCount % 2 == 1) {
				relayRow = relayCount / 2 + 1;
				oddRow = true;
			} else {
				relayRow = relayCount / 2;
			}

			int layoutwidth = LayoutParams.FILL_PARENT;
			int layoutheight = LayoutParams.WRAP_CONTENT;
			for (int i = 0; i < relayRow; i++) {

				TableRow tblRow = new TableRow(this);
				tblRow.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

				TableLayout.LayoutParams layoutDesc = new TableLayout.LayoutParams(
						layoutwidth, layoutheight);
				layoutDesc.setMargins(0, 10, 0, 10);
				tblRow.setLayoutParams(layoutDesc);
				tblRow.setBackgroundColor(0xffffffff);

				final boolean odd = oddRow
						&& (i == relayRow - 1);
				for (int nCol = 0; nCol < (odd ? 1 : 2); nCol++) {
					TextView tblText = new TextView(this);
					int t = nCol == 1 ? ((i + 1) * (nCol + 1)) : ((i + 1) * 2 - 1);
					tblText.setText(getString(R.string.Relay) + " " + t);
					tblText.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tblText.setTextColor(Color.BLACK);
					tblText.setPadding(Utility.dpToPx(20), 0, 0, 0);
					tblRow.addView(tblText);

					
					boolean testState = isRelayOn(t - 1);

					Switch swit = new Switch(this);
					swit.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					swit.setChecked(testState);
					swit.setId(t);
					swit.setPadding(0, 0, Utility.dpToPx(20), 0);
					swit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton comswit,
								boolean isChecked) {
							if (skipSwitchEvent) {
								skipSwitchEvent = false;
								return;
							}
							int nIndex = comswit.getId();
							Log.v("WebEye_ActMonitor", "nIndex = " + nIndex);
							relayNumber = (byte) nIndex;
							if (isChecked)
								relayAction = 1;
							else {
								relayAction = 0;
							}
							if (relay != null)
							{
								relay = null;
							}
							relay = new RelayThread();
							relay.start();
						}
					});


					tblRow.addView(swit);
					switchArray.add(swit);
				}
				tableRelayControl.addView(tblRow);
			}
		}
		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;

		if(use_hw_decoder == 1){
			handler.sendMessageDelayed(
				handler.obtainMessage(8),
				300);
		}
	}
}
