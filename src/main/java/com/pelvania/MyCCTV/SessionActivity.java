package com.pelvania.MyCCTV;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

// Remote DVR screen opened by WebEye.showRemoteDVRActivity with the unit's connection extras.
// The remote session itself is not known from the code; the screen shows which unit it is for.
public class SessionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setTitle(intent.getStringExtra("add_alias"));

		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("add_ip") + ":" + intent.getStringExtra("add_port"));
		setContentView(text);
	}
}
