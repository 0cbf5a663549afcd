/*
 * Channel grid of a P2P unit, opened from the unit list (WebEye) for a unit whose discovery_type is
 * "p2p". One tile per channel through MyGridItemAdapterP2P, fed with JPEG frames of all channels
 * over the P2PConnector live line (frames arrive through displayImage like in ActMonitorP2P, each
 * with its own channel). A tap opens ActMonitorP2P on that channel; << goes back to the list.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Receives the P2PConnector callbacks through MonitorInterface; only getHandler,
 * loginOK(JWebEyeParm), loginFail and displayImage do work here, and the other callbacks are left
 * empty.
 */
public class ChannelPickerP2P extends Activity implements MonitorInterface {

	private JWebEyeParm parm = null;
	private MyGridItemAdapterP2P gia = null;
	private int cnt_channel = 0;
	private int channel_enable = 0;
	private boolean bReconnect = false;
	private boolean finish_toast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_picker_p2p);

		Intent intent = getIntent();
		// The channel count and port arrive as strings and are parsed, so a missing or non-numeric
		// extra throws here.
		cnt_channel = Integer.parseInt(intent.getStringExtra("cnt_channel"));
		channel_enable = intent.getIntExtra("channel_enable", 0);

		parm = new JWebEyeParm();
		parm.webeyeService = this;
		parm.alias = intent.getStringExtra("add_alias");
		parm.address = intent.getStringExtra("add_ip");
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.username = intent.getStringExtra("add_id");
		parm.password = intent.getStringExtra("add_pw");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.magicNum = intent.getShortArrayExtra("add_magic");
		// The tiles are requested as JPEG with frameRate 1.
		parm.frameRate = 1;
		parm.setEncType(IEncType.ENC_JPEG);

		((TextView) findViewById(R.id.text_dvrtitle)).setText(parm.alias);

		// The columns make a near-square grid: 4 channels give 2 columns, 9 give 3 and 10 give 4.
		int columns = (int) Math.ceil(Math.sqrt(cnt_channel));
		gia = new MyGridItemAdapterP2P(this, parm, cnt_channel, 352, 240, channel_enable, true);
		gia.setSize(columns, getWindowManager().getDefaultDisplay());

		GridView grid = (GridView) findViewById(R.id.channel_picker);
		grid.setNumColumns(columns);
		grid.setAdapter(gia);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions start at 0 and channels at 1, so position 0 opens channel 1.
				openChannel(position + 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// bReconnect is true only between onResume and onPause, so network errors trigger a
		// reconnect only while the screen is shown; finish_toast is cleared so a new failure can
		// show a toast again.
		bReconnect = true;
		finish_toast = false;
		P2PConnector.getInstance().ConnectSingle(parm);
	}

	@Override
	protected void onPause() {
		bReconnect = false;
		// The live line is dropped while another screen, such as ActMonitorP2P, is in front, and
		// onResume opens it again.
		P2PConnector.getInstance().DisconnectSingle();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		gia.destroyImages();
		super.onDestroy();
	}

	/**
	 * Ends this screen; onPause then drops the live line.
	 */
	public void btnToOriginalView(View v) {
		finish();
	}

	private void openChannel(int channel) {
		Intent intent = new Intent(this, ActMonitorP2P.class);
		intent.putExtra("add_alias", parm.alias);
		intent.putExtra("add_ip", parm.address);
		// The port and channel count go back out as strings, the same form this screen parses from
		// its own intent.
		intent.putExtra("add_port", Integer.toString(parm.port));
		intent.putExtra("add_id", parm.username);
		intent.putExtra("add_pw", parm.password);
		intent.putExtra("win_dvr", parm.win_dvr);
		intent.putExtra("cnt_channel", Integer.toString(cnt_channel));
		intent.putExtra("channel_enable", channel_enable);
		intent.putExtra("channel_picker", 1);
		intent.putExtra("channelNum", channel);
		intent.putExtra("add_magic", parm.magicNum);
		startActivity(intent);
	}

	/**
	 * Bound to the main looper so that tiles are only touched on the UI thread, whichever thread
	 * posts.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyGridItemAdapterP2P.MSG_DRAW:
				// arg1 is the 1-based channel, so channel 1 fills tile 0.
				gia.myImage[msg.arg1 - 1] = (Bitmap) msg.obj;
				gia.myViewItem[msg.arg1 - 1].setImageBitmap((Bitmap) msg.obj);
				break;
			case MyGridItemAdapterP2P.MSG_IS_NET_ERROR:
				if (bReconnect)
					P2PConnector.getInstance().ConnectSingle(parm);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void loginOK(JWebEyeParm p) {
		// Asks for every channel once login succeeds: with 4 channels, chNum is {1, 2, 3, 4}.
		int[] chNum = new int[cnt_channel];
		for (int i = 0; i < cnt_channel; i++)
			chNum[i] = i + 1;
		P2PConnector.getInstance().startChannelPickerService(parm, chNum, cnt_channel);
	}

	@Override
	public void loginFail(JWebEyeParm p, int reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows one toast per visible period, however often login fails.
				if (!finish_toast) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_connect), Toast.LENGTH_LONG).show();
					finish_toast = true;
				}
			}
		});
	}

	@Override
	public void displayImage(Bitmap image, boolean flag, int channel, boolean live) {
		// Frames for channels outside 1..cnt_channel are dropped, since they have no tile.
		if (image == null || channel < 1 || channel > cnt_channel)
			return;
		// The frame is posted as a new RGB_565 copy, so the tile keeps its own bitmap whatever the
		// sender does with the original.
		handler.obtainMessage(MyGridItemAdapterP2P.MSG_DRAW, channel, 0, image.copy(Bitmap.Config.RGB_565, false)).sendToTarget();
	}

	@Override
	public void loginOK(int index) {
	}

	@Override
	public void onCPmode() {
	}

	@Override
	public void setStreamTransition(JWebEyeParm param) {
	}

	@Override
	public void displayError(int channel, int error) {
	}

	@Override
	public void onPTZEnable(int index, boolean enable) {
	}

	@Override
	public void onServiceStop(JWebEyeParm param) {
	}

	@Override
	public void onFrameStart() {
	}

	@Override
	public void ptzSensorStatus(boolean[] sensor, short[] sensorDetect) {
	}

	@Override
	public void ptzDisconnect(int device) {
	}
}
