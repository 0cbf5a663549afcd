package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Queue;

public class ChannelPicker extends Activity implements
		MonitorInterface, SurfaceHolder.Callback
{
	static int column_size = 2;

	int cur_page = 0; // 현재 보는 페이지 번호(0 base)
	int cnt_channel_onepage = 0; // 한 화면에 띄우는 채널 수.

	private ImageButton btnCol2;
	private ImageButton btnCol3;
	private ImageButton btnCol4;

	private QuickAction menu1;
	private QuickAction menu4;
	private QuickAction menu9;
	private QuickAction menuStream;

	private MonitorNetCtrl monitorService;

	public MonitorNetCtrl[] MonCtrl; // 옵저버 리스트
	int cnt_channel; // 채널 개수

	MyGridItemAdapter gia; // 어답타
	GridView myGV; // 그리드뷰 위젯 개체 변수

	JWebEyeParm parm;
	ChannelPicker mypoint = this;

  public int service_channel = 0;
  private int single_channel = 0;
  private boolean finish_toast = false;

  ArrayList<Switch> switchArray = new ArrayList<>();
	private int current_channel_number;
  TableLayout tableRelayControl;
  boolean isRelayMenuShow;
  private int  relayCount;		// relay 개수
  private long relayFlag;			// relay 상태 flag 값. 0이면 연결되어 있지 않음. 1이면 연결되어 있음
	private byte relayNumber;
	private byte relayAction;
	private boolean skipSwitchEvent;

	private boolean bRotationClick ;
	private boolean bResume;

	private int 	maxDivIndex;
	private int 	curDivIndex;

	private int ptzButtonClicked;

	private int 	initHwActiveLayout_index;	// 클릭 누른 인덱스 (이미지 표시 인덱스)
	private int 	initHwVisibleLayout_index;
	private int     hw_columnCount;
	private int 	hw_rowCount;
	private int     hw_currOnepageCount;		// onePage에 출력할 카메라 개수

	public class PTZCmdParm
	{
		public PTZCmdParm(byte relayNumber, byte relayAction)
		{
			this.relayNumber = relayNumber;
			this.relayAction = relayAction;
		}

		public byte relayNumber;
		public byte relayAction;
	}
	private int PTZmode;		// ptz 1이면 4
	private Queue relayCmdQueue;

	private boolean bUseTextureView;
	private boolean bUseHWDecode;

	private boolean bIsFlingChk;
	private boolean bOsd;

	private Handler PTZStarthandler;
	private Handler connectionfailhandler;
	private Handler handler;

	public void btnCol2(View v)
	{
		if (bUseHWDecode)
		{

			if ( hw_columnCount != 2 ) {

				curDivIndex 		= 0;
				single_channel 		= 0;
				hw_columnCount 		= 2;
				hw_rowCount 		= 2;
				initHwActiveLayout_index		= 0;
				initHwVisibleLayout_index		= 0;

				hw_currOnepageCount = hw_columnCount * hw_rowCount;
				if ( cnt_channel <= hw_currOnepageCount ) maxDivIndex = 1;
				else
				{
					if ( (cnt_channel % hw_currOnepageCount) > 0 ) maxDivIndex = (cnt_channel/hw_currOnepageCount)+1;
					else maxDivIndex = cnt_channel/hw_currOnepageCount;
				}

				sendDivChangeMsg();
			}

			return;
		}

		if ( this.PTZmode == 4 )
		{
			this.ptzButtonClicked = 0;
			this.PTZStop();
			setPtzLayout( false );
		}
		bIsFlingChk = false;
		if (service_channel == 0) // 전체 채널 보기인 경우만
		{
			if (single_channel == 1)
			{
				single_channel = 0;
				audioOnCheck( false );
				micOnCheck( false );
				startMultiChannel();
			}
			//  현재 디바이스 정보를 읽어 온다.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			ChannelPicker.column_size = 2;
			gia.setSize( ChannelPicker.column_size , display ); // 폭 설정
			gia.notifyDataSetChanged();
			myGV.setNumColumns( ChannelPicker.column_size );

			setLayout(0); // 원래 모양으로
		}
		else
		{
			if (menu1.IsShow()) menu1.close();
			if (menu9.IsShow()) menu9.close();
			if ((null != menuStream) && menuStream.IsShow()) menuStream.close();

			if (menu4.IsShow() == false)
				menu4.show(v);
			else
				menu4.close();
		}
	}

	public void btnCol3(View v)
	{
		if (bUseHWDecode)
		{
			if ( hw_columnCount != 3)
			{

				curDivIndex 		= 0;
				single_channel 		= 0;
				hw_columnCount 		= 3;
				hw_rowCount 		= 3;
				initHwActiveLayout_index		= 0;
				initHwVisibleLayout_index		= 0;

				hw_currOnepageCount = hw_columnCount * hw_rowCount;

				if ( cnt_channel <= hw_currOnepageCount ) maxDivIndex = 1;
				else
				{
					if ( (cnt_channel % hw_currOnepageCount) > 0 ) maxDivIndex = (cnt_channel/hw_currOnepageCount)+1;
					else maxDivIndex = cnt_channel/hw_currOnepageCount;
				}

				sendDivChangeMsg();
			}

			return;
		}

		if ( this.PTZmode == 4 )
		{
			this.ptzButtonClicked = 0;
			this.PTZStop();
			setPtzLayout( false );
		}
		bIsFlingChk = false;
		if (service_channel == 0)
		{
			if (single_channel == 1)
			{
				single_channel = 0;
				audioOnCheck( false );
				micOnCheck( false );
				startMultiChannel();
			}
			//  현재 디바이스 정보를 읽어 온다.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			ChannelPicker.column_size = 3;
			gia.setSize( ChannelPicker.column_size , display ); // 폭 설정
			gia.notifyDataSetChanged();
			myGV.setNumColumns( ChannelPicker.column_size );

			setLayout(0); // 원래 모양으로
		}
		else
		{
			if (menu1.IsShow()) menu1.close();
			if (menu4.IsShow()) menu4.close();
			if ((null != menuStream) && menuStream.IsShow()) menuStream.close();

			if (menu9.IsShow() == false)
				menu9.show(v);
			else
				menu9.close();
		}
	}

	public void btnCol4(View v)
	{

		if (bUseHWDecode)
		{
			if ( hw_columnCount != 4)
			{
				curDivIndex 		= 0;
				single_channel 		= 0;
				hw_columnCount 		= 4;
				hw_rowCount 		= 4;
				initHwActiveLayout_index		= 0;
				initHwVisibleLayout_index		= 0;

				hw_currOnepageCount = hw_columnCount * hw_rowCount;

				if ( cnt_channel <= hw_currOnepageCount ) maxDivIndex = 1;
				else
				{
					if ( (cnt_channel % hw_currOnepageCount) > 0 ) maxDivIndex = (cnt_channel/hw_currOnepageCount)+1;
					else maxDivIndex = cnt_channel/hw_currOnepageCount;
				}
				sendDivChangeMsg();
			}

			return;
		}

		if ( this.PTZmode == 4 )
		{
			this.ptzButtonClicked = 0;
			this.PTZStop();
			setPtzLayout( false );
		}
		bIsFlingChk = false;
		if (service_channel == 0)
		{
			if (single_channel == 1)
			{
				single_channel = 0;
				audioOnCheck( false );
				micOnCheck( false );
				startMultiChannel();
			}
			//  현재 디바이스 정보를 읽어 온다.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			ChannelPicker.column_size = 4;
			gia.setSize( ChannelPicker.column_size , display ); // 폭 설정
			gia.notifyDataSetChanged();
			myGV.setNumColumns( ChannelPicker.column_size );

			setLayout(0); // 원래 모양으로
		}
		else
		{
			if (cnt_channel < 16) // 16채널 이상 분할이 허용되어있어도, 실제 해당 Device 채널이 16보다 적을경우에 대한 처리!!
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Exceed_Division_Channel), Toast.LENGTH_LONG).show();
				return;
			}
			if (menu1.IsShow()) menu1.close();
			if (menu4.IsShow()) menu4.close();
			if (menu9.IsShow()) menu9.close();
			if ((null != menuStream) && menuStream.IsShow()) menuStream.close();

			if (this.monitorService != null)
			{
				ChangeDivision( 1, 16 );
			}
		}
	}

	public void btnCol5(View v)
	{
		showRelayMenu();
	}

	public void btnRotation(View v)
	{
		bRotationClick =  true;
		requestOrientationChange();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	private void requestOrientationChange()
	{
		if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
		{
			if (bRotationClick)
			{
				bRotationClick = false;
				Toast.makeText(getApplicationContext(),  getString(R.string.manual_rotation_not_available),Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)		//  현재 Portrait 일때
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private boolean isRelayOn(int nBit)
	{
		long mask = (long)(0x1 << nBit);

		return (this.relayFlag & mask) == mask;
	}

	private void showRelayMenu()
	{
		if (this.relayCount == 0)
		{
			String message = (Utility.this_pkname.equals("WG_KPS"))?getResources().getString(R.string.kps_msg_cant_relay_control):getResources().getString(R.string.msg_cant_relay_control);

			Log.e("WebEye_ActChannelPicker", "configControl relayCount is 0 !!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
			builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// User clicked OK button
					dialog.dismiss();
				}
			});
			builder.setMessage(message);
			builder.show();

			return;
		}
		if (isRelayMenuShow)
		{
			isRelayMenuShow = false;
			tableRelayControl.setVisibility(View.GONE);

			if (bUseTextureView) handler.sendMessageDelayed( handler.obtainMessage( 18 ) , 300L);
			return;
		}

		if (tableRelayControl == null)
		{
			CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked)
				{
					if (skipSwitchEvent)
					{
						skipSwitchEvent = false;
						return;
					}

					int nIndex = (int)v.getId();
					Log.v("WebEye_ActChannelPicker", "nIndex = "+nIndex);

					relayNumber = (byte)nIndex;
					if (isChecked)
						relayAction = 1;
					else
						relayAction = 0;

					PTZCmdParm parm = new PTZCmdParm(relayNumber, relayAction);
					if (relayCmdQueue != null)
					{
						if (relayCmdQueue.offer(parm) == false)
						{
							Log.d("WebEye_ActChannelPicker", "relayCmdQueue.offer Fail");
						}
					}
				}};

			switchArray.clear();

			tableRelayControl = (TableLayout) findViewById(R.id.relayTableLayout);
			tableRelayControl.setStretchAllColumns(true);
			tableRelayControl.setShrinkAllColumns(true);
			tableRelayControl.setBackgroundColor(Color.WHITE);

			// 한 줄에 relay 2개씩, 홀수이면 마지막 줄은 1개
			int size;
			int mod = 1;

			if (relayCount < 2)
				size = relayCount;
			else {
				if ((relayCount % 2) == 1) {
					size = (relayCount / 2) + 1;
					mod = 1;
				} else {
					size = relayCount / 2;
					mod = 0;
				}
			}

			for (int all = 0; all < size; all++) {
				TableRow tBtnRow = new TableRow(this);
				tBtnRow.setGravity(Gravity.CENTER);

				TableLayout.LayoutParams btnrowParam = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);

				btnrowParam.setMargins(0, 10, 0, 10);
				tBtnRow.setLayoutParams(btnrowParam);
				tBtnRow.setBackgroundColor(Color.WHITE);

				int tremain = 2;
				if ((all == (size - 1)) && (mod == 1)) tremain = 1;

				for (int remain = 0; remain < tremain; remain++) {
					TextView tv = new TextView(this);
					int relayNo;
					if (remain == 1) {
						relayNo = (all + 1) * (remain + 1);
					} else {
						relayNo = (all + 1) * 2 - 1;
					}
					tv.setText(getString(R.string.Relay) + " " + relayNo);

					tv.setLayoutParams(new TableRow.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT));
					tv.setTextColor(Color.BLACK);
					tv.setPadding(Utility.dpToPx(20), 0, 0, 0);
					tBtnRow.addView(tv);

					boolean isOn = isRelayOn(relayNo - 1);
					Switch toggle = new Switch(this);
					toggle.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					toggle.setChecked(isOn);
					toggle.setId(relayNo);
					toggle.setPadding(0,0,Utility.dpToPx(20),0);
					toggle.setOnCheckedChangeListener(switchListener);
					tBtnRow.addView(toggle);
					switchArray.add(toggle);
				}

				tableRelayControl.addView(tBtnRow);
			}
		}

		tableRelayControl.setVisibility(View.VISIBLE);
		isRelayMenuShow = true;

		if (bUseTextureView) handler.sendMessageDelayed( handler.obtainMessage( 18 ) , 300L);
	}

	public void btnLog(View v)
	{
		int i;
		for (i = 0; i < cnt_channel_onepage; i++)
		{
			stopService(i); // 중지
		}
		// 로그 보자.
		showDialog(0);
	}

	public void btnOsd(View v)
	{
		if (bOsd)
		{
			bOsd = false;
		}
		else
		{
			bOsd = true;
		}
	}

	public void btnToOriginalView(View v) // 홈 버튼
	{
		if ( bUseHWDecode) {startActivity(new Intent(mypoint, StartTabView.class));}
		finish(); // 액티비티 종료.
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handlePTZStartMessage(Message msg) {

		// 레이아웃을 바꿔야 합니다.
		setLayout(0x20);
		PTZmode = 4;

	}

	@Override
	public void loginOK(JWebEyeParm parm)
	{
		int index;

		if ( parm.category == 5)
		{
			Message myToast = PTZStarthandler.obtainMessage();
			PTZStarthandler.sendMessage(myToast);

			return;
		}

		if (service_channel == 0) // 다채널 보기
		{
			if (single_channel == 0)
			{
				if (bUseHWDecode)
				{
					index	= (parm.channelNum - 1) % cnt_channel_onepage;;
				}
				else
				{
					index = parm.channelNum - this.cur_page * cnt_channel_onepage - 1;
				}

				if ((index < 0) || (index >= cnt_channel_onepage))
				{
					return;
				}

				if (MonCtrl[index] == null)
				{
					System.err.println("ctrlWebEye : is null");
					return;
				}

				if (MonCtrl[index].isResolutionMap == 1)
					MonCtrl[index].requestResolutionMap();

				MonCtrl[index].requestStreamsInfo();
				if (bResume)
				{
					bResume = false;
					MonCtrl[index].requestContentInfo();
				}
			}
			else // 단채널 보기인 경우
			{
				if (cur_page > 0)
				{
					index = current_channel_number - (cur_page *cnt_channel_onepage);

				}
				else
				{
					index = current_channel_number;
				}
				if (index >= cnt_channel_onepage)
				{
					index = cnt_channel_onepage;
				}

				if ( index < 0 ) {
					index = 1;
				}

				if (MonCtrl[index - 1] == null) {
					return;
				}

				if (MonCtrl[index - 1].isResolutionMap == 1)
					MonCtrl[index -1].requestResolutionMap();

				MonCtrl[index -1].requestStreamsInfo();
				if (bResume)
				{
					bResume = false;
					MonCtrl[index - 1].requestContentInfo();
				}
			}
		}
		else
		{
			if (monitorService == null)
			{
				return;
			}

			if (monitorService.isResolutionMap == 1)
				monitorService.requestResolutionMap();
			monitorService.requestStreamsInfo();
		}
	}

	@Override
	public void loginFail(JWebEyeParm parm, int nError) // 모니터콜의 쓰레드에서 메시지로 결과 출력
	{
		if (service_channel == 0)
		{
			Log.d("WebEye_ActChannelPicker", "loginFail error "+nError+" channelNum "+parm.channelNum);

			if ( !bUseHWDecode)
			{
				Message myToast = connectionfailhandler.obtainMessage( nError, parm.channelNum , nError , null);
				connectionfailhandler.sendMessage(myToast);
			}
			else
			{
				displayError( parm.channelNum , nError);
			}

		}
	}

	private void handleFailMessage(Message msg)
	{
		int index = msg.arg1 - this.cur_page * cnt_channel_onepage - 1;

		if ((index < 0) || (index >= cnt_channel_onepage))
		{
			return;
		}

		if (bUseHWDecode == false)
		{
			if (gia == null) {return;}
			if (gia.myChannelName[index] == null)
			{
				return;
			}
		}


		// msg.what: 오류 코드, msg.arg1: 채널 번호
		switch (msg.what)
		{

			case 1:
				gia.myChannelName[index] = msg.arg1 + " Blocked_IP";
				break;

			case 2:
				if (msg.arg1 == 1)
				{
					if (finish_toast == false)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login),
								Toast.LENGTH_LONG).show();
						finish_toast = true;
					}
					gia.myChannelName[index] = msg.arg1 + " No_USER";
					finish();
				}
				else
				{
					gia.myChannelName[index] = msg.arg1 + " No_USER";
				}
				break;

			case 3:
				gia.myChannelName[index] = "Invalid";
				break;

			case 5:
				if (single_channel == 1)
				{
					this.ptzButtonClicked = 0;
					this.PTZStop();
				}
				displayError( msg.arg1 , 5);
				break;

			default :
				displayError( msg.arg1 , msg.what);
				break;
		}
	}

}
