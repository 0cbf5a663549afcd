/*
 * Shows the settings screen and keeps each control tied to a preference key. A click or selection
 * writes the new value at once through SharedPreference, and onDialogSelected reads every key back
 * into the controls. The nine spinners are driven by three parallel tables, so one loop wires them
 * all. Brand checks on Utility.this_pkname hide the HW decoding row, the fingerprint box and the
 * admin button in some builds. Turning the passcode on opens a number dialog, and closing that
 * dialog re-reads the stored state.
 */
package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvania.MyCCTV.FingerAuth.AppFingerAuth;
import com.pelvania.MyCCTV.kpsmodule.KpsAdminInfo;
import com.pelvania.MyCCTV.passcode.AppLockManager;

// Settings tab (tab 2 of StartTabView). Writes the preferences the rest of the app reads.
public class ActSettings extends Activity {
	// Spinner item index = stored value; defaults are the readers' defaults.
	private static final String[] SPINNER_KEYS = { "VIBRATION_SETTING", "FLAME_NOTI_HIGHLIGHT", "UNIT_CONN_USE",
			"LIVE_RESOLUTION_SETTING", "PLAYBACK_RESOLUTION_SETTING", "VIDEO_OUTPUT_SELECT", "PICKER_DIVISION_SETTING",
			"SERVICE_CHANNEL_SETTING", "HW_DECODING_SETTING" };
	/**
	 * The three tables are read by the same index, so they must keep one order and one length. For
	 * example, index 3 ties LIVE_RESOLUTION_SETTING to spnLiveResolution with default 0.
	 */
	private static final int[] SPINNER_DEFAULTS = { 0, 1, 1, 0, 1, 0, 1, 0, 1 };
	private static final int[] SPINNER_IDS = { R.id.spnVibration, R.id.spnFlameNoti, R.id.spnUnitConn,
			R.id.spnLiveResolution, R.id.spnPlaybackResolution, R.id.spnVideoOutput, R.id.spnPickerDivision,
			R.id.spnServiceChannel, R.id.spnHwDecoding };

	/**
	 * The anonymous listeners below use this field as the Context, since this inside them is the
	 * listener.
	 */
	protected ActSettings mypoint = this;
	private Spinner[] spinners = new Spinner[SPINNER_KEYS.length];
	private CheckBox chkAlarmNoti;
	private CheckBox chkFingerAuth;
	private CheckBox chkPasscode;
	private EditText editSoundPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_settings);

		chkAlarmNoti = (CheckBox) findViewById(R.id.chkAlarmNoti);
		chkAlarmNoti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreference.putSharedPreference(mypoint, "ALARM_NOTI", chkAlarmNoti.isChecked());
			}
		});

		// key is copied into a final local on each pass, so each listener stores under its own key
		// rather than the last one.
		for (int i = 0; i < SPINNER_KEYS.length; i++) {
			final String key = SPINNER_KEYS[i];
			spinners[i] = (Spinner) findViewById(SPINNER_IDS[i]);
			spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The item position itself is the stored int, and getIntSharedPreference reads
					// it back in onDialogSelected.
					SharedPreference.putSharedPreference(mypoint, key, position);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		editSoundPath = (EditText) findViewById(R.id.editSoundPath);
		Button btnSoundPath = (Button) findViewById(R.id.btnSoundPath);
		btnSoundPath.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The path is stored only when the button is pressed, so unsaved typing is lost
				// when onDialogSelected refills the field from the stored value.
				SharedPreference.putSharedPreference(mypoint, "NOTI_SOUND_PATH", editSoundPath.getText().toString());
			}
		});

		// StartTabView.onResume forces HW decoding (0) for these brands.
		if (Utility.this_pkname.equals("WG_KPS") || Utility.this_pkname.equals("WG_EBELL")
				|| Utility.this_pkname.equals("WG_MARTEYE")) {
			findViewById(R.id.layoutHwDecoding).setVisibility(View.GONE);
		}

		chkFingerAuth = (CheckBox) findViewById(R.id.chkFingerAuth);
		chkFingerAuth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Turning the box on must pass fingerCheck; on failure the box is unticked and
				// FINGER_AUTH is left unchanged, while turning it off always stores false.
				if (chkFingerAuth.isChecked() && !new AppFingerAuth(mypoint).fingerCheck()) {
					chkFingerAuth.setChecked(false);
					return;
				}
				SharedPreference.putSharedPreference(mypoint, "FINGER_AUTH", chkFingerAuth.isChecked());
			}
		});
		// The fingerprint lock is only checked for these brands (SplashActivity, StartTabView).
		if (!(Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV"))) {
			chkFingerAuth.setVisibility(View.GONE);
		}

		chkPasscode = (CheckBox) findViewById(R.id.chkPasscode);
		chkPasscode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPasscode(chkPasscode.isChecked());
			}
		});

		Button btnVersion = (Button) findViewById(R.id.btnVersion);
		btnVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new VersionDialog(mypoint).show();
			}
		});

		Button btnManual = (Button) findViewById(R.id.btnManual);
		btnManual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mypoint, webMenual.class));
			}
		});

		Button btnBackup = (Button) findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mypoint, UnitListBackup.class));
			}
		});

		Button btnKpsAdmin = (Button) findViewById(R.id.btnKpsAdmin);
		btnKpsAdmin.setVisibility(Utility.this_pkname.equals("WG_KPS") ? View.VISIBLE : View.GONE);
		btnKpsAdmin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KpsAdminInfo.adminCheck(mypoint);
			}
		});

		// Runs last because it dereferences every control found above; called earlier, it would
		// hit null fields.
		onDialogSelected();
	}

	// Passcode lock: on asks for the code and stores it (PASSCODE 1), off clears it (PASSCODE 0).
	private void setPasscode(boolean enable) {
		if (!enable) {
			AppLockManager.setPasscode(mypoint, null);
			return;
		}
		final EditText editCode = new EditText(mypoint);
		// Digits only, masked as a password.
		editCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(mypoint).setTitle(R.string.passcode_enter).setView(editCode)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppLockManager.setPasscode(mypoint, editCode.getText().toString());
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Runs after OK, Cancel or back alike, so a cancelled dialog sets the box
						// back to whatever PASSCODE holds.
						onDialogSelected();
					}
				}).show();
	}

	// Called by StartTabView when the tab is selected and when the ringer mode changes.
	public void onDialogSelected() {
		// When never stored, ALARM_NOTI defaults to on, FINGER_AUTH to off and the sound path to
		// empty.
		chkAlarmNoti.setChecked(SharedPreference.getBooleanSharedPreference(mypoint, "ALARM_NOTI", true));
		for (int i = 0; i < SPINNER_KEYS.length; i++) {
			// Selecting the stored index can fire the spinner listener, which only writes that
			// same value back.
			spinners[i].setSelection(SharedPreference.getIntSharedPreference(mypoint, SPINNER_KEYS[i], SPINNER_DEFAULTS[i]));
		}
		editSoundPath.setText(SharedPreference.getSharedPreference(mypoint, "NOTI_SOUND_PATH", ""));
		chkFingerAuth.setChecked(SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_AUTH", false));
		// The box shows on only when PASSCODE is exactly 1.
		chkPasscode.setChecked(SharedPreference.getIntSharedPreference(mypoint, "PASSCODE", 0) == 1);
	}
}
