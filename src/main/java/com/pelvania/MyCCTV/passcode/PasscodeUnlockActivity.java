/*
 * The passcode screen of the app lock. A correct code closes it; a wrong one clears the field.
 * Back sends the app to the background instead of passing the lock.
 */
package com.pelvania.MyCCTV.passcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;

public class PasscodeUnlockActivity extends Activity {
	private EditText editPasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_unlock);
		editPasscode = (EditText) findViewById(R.id.passcode_edit);
	}

	public void btnPasscodeOK(View view) {
		if (AppLockManager.getInstance().checkPasscode(this, editPasscode.getText().toString())) {
			finish();
		} else {
			editPasscode.setText("");
			Toast.makeText(this, R.string.passcode_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
}
