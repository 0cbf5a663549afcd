/*
 * Builds a JWebEyeParm from the intent extras, hands it to a new ControlNetCtrl with this activity
 * as the callback, and starts the login at once. The result comes back through the
 * JWebEyeInterface methods. loginOK raises the connected flag that gates touch forwarding, and
 * loginFail closes the screen with a message. onDestroy disconnects the control session whether or
 * not the login succeeded.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

// Remote DVR screen opened by WebEye.showRemoteDVRActivity with the unit's connection extras:
// a ControlNetCtrl session to the unit; once logged in, the user's touches go to it as mouse events.
public class SessionActivity extends Activity implements JWebEyeInterface {

	ControlNetCtrl ctrl;
	/**
	 * Set only by loginOK and read in onTouchEvent; it is volatile so that a write from whichever
	 * thread runs the callback is seen by the touch handler.
	 */
	volatile boolean connected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setTitle(intent.getStringExtra("add_alias"));

		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("add_ip") + ":" + intent.getStringExtra("add_port"));
		setContentView(text);

		JWebEyeParm parm = new JWebEyeParm();
		parm.webeyeService = this;
		parm.bSSL = intent.getBooleanExtra("bssluse", false);
		parm.alias = intent.getStringExtra("add_alias");
		parm.username = intent.getStringExtra("add_id");
		parm.password = intent.getStringExtra("add_pw");
		// A missing or non-numeric add_port makes parseInt throw, so the screen fails before any
		// login starts.
		parm.port = Integer.parseInt(intent.getStringExtra("add_port"));
		parm.address = intent.getStringExtra("add_ip");
		parm.win_dvr = intent.getIntExtra("win_dvr", 0);
		parm.serial = intent.getStringExtra("add_serial");
		parm.magicNum = intent.getShortArrayExtra("add_magic");

		ctrl = new ControlNetCtrl(parm, this);
		ctrl.Login();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN 0, ACTION_UP 1, ACTION_MOVE 2
		if (connected && event.getActionMasked() <= MotionEvent.ACTION_MOVE) {
			// Coordinates are truncated to short, so x = 123.7 is sent as 123; the masked action
			// fits the byte cast.
			ctrl.SendMouseEvent((byte) event.getActionMasked(), (short) event.getX(), (short) event.getY());
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		ctrl.onDisconnect();
		super.onDestroy();
	}

	@Override
	public void loginOK(JWebEyeParm webeyeParm) {
		connected = true;
	}

	@Override
	public void loginFail(JWebEyeParm webeyeParm, int errorcode) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					Toast.makeText(getApplicationContext(), getString(R.string.Failed_to_login), Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	@Override
	public void loginOK(int index) {
	}

	@Override
	public void ptzSensorStatus(boolean[] sensor, short[] sensorDetect) {
	}

	@Override
	public void ptzDisconnect(int device) {
	}
}
