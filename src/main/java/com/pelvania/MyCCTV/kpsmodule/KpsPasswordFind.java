/*
 * Password recovery in two steps, run from this one screen. First, a user id and phone number are
 * checked on the device and sent to the smsAuth endpoint, which asks for an SMS code; a two-minute
 * countdown then runs on the request button. Second, the typed code is sent to smsAuthChk, and if
 * it is accepted the screen opens KpsPasswordReset with the id and phone. The sendChecker and
 * bAuthTimeFinish flags are shared by both click handlers and the timer callbacks, and they
 * enforce the order: request first, then verify before the timer runs out. The shared REST client
 * in KpsUtilCheck.RestAPI is rebuilt on every resume and cleared on destroy.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KpsPasswordFind extends Activity{
	private static final String TAG = "KPS_PASS";

	ImageButton btn_close = null;
	EditText txtid = null;
	EditText txtnum = null;
	EditText txtvalidnum = null;
	Button btnidconfirm = null;
	Button btnok = null;
	/**
	 * Set true as soon as a code request passes local validation, before the server answers. The
	 * request callbacks set it back to false on any non-200 reply or network failure. A verify
	 * reply other than 200 also clears it, so a fresh code must be requested.
	 */
	private boolean sendChecker = false;
	protected KpsPasswordFind mypoint = this;
	//-------------------- auth timer --------------------
	private static final int MILLISINFUTURE = 1000 * 120;
	private static final int COUNT_DOWN_INTERVAL = 1000;

	CountDownTimer authtimer = null;
	/**
	 * Set true only by the timer's onFinish and false again on each tick. btnok rejects
	 * verification while it is true.
	 */
	private boolean bAuthTimeFinish = false;

	/**
	 * Builds and starts a new timer for every call. During the countdown the request button is
	 * disabled and shows the remaining time, so the user cannot send another request until it ends
	 * or stop_authTimer runs.
	 */
	private void start_authTimer() {
		authtimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				// show the remaining time as "mm : ss" on the button
				long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
				// Seconds left after whole minutes are taken out. For example, 95000 ms gives min
				// 1 and sec 95 - 60 = 35, shown as "01 : 35".
				long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
				String disp_time = String.format("%02d : %02d", min, sec);
				btnidconfirm.setText(disp_time);
				btnidconfirm.setEnabled(false);
				bAuthTimeFinish = false;
			}

			@Override
			public void onFinish() {
				// From this point btnok refuses the code already entered until a new one is
				// requested.
				bAuthTimeFinish = true;
				// Button 변화
				btnidconfirm.setText(mypoint.getString(R.string.kps_auth_text_recv));
				btnidconfirm.setEnabled(true);
			}
		}.start();
	}

	/**
	 * Used after failed requests and in onDestroy. It cancels any running countdown and puts the
	 * request button back to its enabled "receive" label. It does not change bAuthTimeFinish.
	 */
	private void stop_authTimer() {
		try {
			if(authtimer != null) {
				authtimer.cancel();
				authtimer = null;
			}
			btnidconfirm.setText(mypoint.getString(R.string.kps_auth_text_recv));
			btnidconfirm.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kpspasswordfind);

		txtid = findViewById(R.id.txtid);
		txtnum = findViewById(R.id.txtnum);
		txtvalidnum = findViewById(R.id.txtvalidnum);
		btnidconfirm = findViewById(R.id.btnidconfirm);
		btnok = findViewById(R.id.btnok);
		btn_close = findViewById(R.id.btn_close);

		sendChecker = false;

		// Each field gets one KpsUtilCheck.ByteLengthFilter, with limits 24, 11 and 6. The id
		// filter is the only one given the "id" argument.
		InputFilter[] idfilter = new InputFilter[1];
		idfilter[0] = new KpsUtilCheck.ByteLengthFilter(24, "KSC5601", "id");
		txtid.setFilters(idfilter);

		InputFilter[] numfilter = new InputFilter[1];
		numfilter[0] = new KpsUtilCheck.ByteLengthFilter(11, "KSC5601", "");
		txtnum.setFilters(numfilter);

		InputFilter[] validnumfilter = new InputFilter[1];
		validnumfilter[0] = new KpsUtilCheck.ByteLengthFilter(6, "KSC5601", "");
		txtvalidnum.setFilters(validnumfilter);

		btnidconfirm.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so a click that fails validation leaves verification blocked until
				// a request actually goes out.
				sendChecker = false;
				// The id must be at least 4 characters after trimming, but the untrimmed text is
				// what gets sent.
				if(txtid.getText().toString().trim().length()<4){
					txtid.setFocusableInTouchMode(true);
					txtid.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_userid_check),Toast.LENGTH_SHORT).show();
				}else if(txtnum.getText().toString().equals("") || txtnum.getText().length() < 10){
					txtnum.setFocusableInTouchMode(true);
					txtnum.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_phone),Toast.LENGTH_SHORT).show();
				}else{
					sendChecker = true;
					// The countdown starts before the request is enqueued, so the button is locked
					// right away. Every non-200 or failure path below calls stop_authTimer to
					// unlock it.
					start_authTimer();
					// request an SMS auth code
					try{
						// The client can be null if onDestroy of this or another screen cleared
						// the shared singleton, so it is rebuilt on demand here.
						if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null){
							KpsUtilCheck.RestAPI.getInstance().createRetrofit();
						}
						JsonObject json = new JsonObject();
						json.addProperty("userid", txtid.getText().toString());
						json.addProperty("phone", txtnum.getText().toString());
						// The device key is the concatenation of two static KpsUtilCheck values,
						// and the verify request sends the same form.
						json.addProperty("devicekey", KpsUtilCheck.nonceGbn+ KpsUtilCheck.did);
						Call<KpsUtilCheck.Res_Api> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.smsAuth(json);
						call.enqueue(new Callback<KpsUtilCheck.Res_Api>() {
							@Override
							public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
								KpsUtilCheck.Res_Api result = response.body();
								int code = response.raw().code();
								// On success the countdown keeps running and focus moves to the
								// code field, because the code must be entered before the timer
								// ends.
								if (code == 200) {
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_input_auth_msg), Toast.LENGTH_SHORT).show();
									txtvalidnum.setFocusableInTouchMode(true);
									txtvalidnum.requestFocus();
								}else if(code == 400){
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error_400),Toast.LENGTH_SHORT).show();
								}else if(code == 500){
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error_500),Toast.LENGTH_SHORT).show();
								}else{
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
								}
								if(code != 200){
									sendChecker = false;
									stop_authTimer();
								}
								call.cancel();
							}
							@Override
							public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
								Toast.makeText(getApplicationContext(),
										mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
								call.cancel();
								sendChecker = false;
								stop_authTimer();
							}
						});
					}catch (IllegalArgumentException ie) {
						ie.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void OnRelease() {
			}
		});

		// Checks run in a fixed order: a request must have been accepted, then the id and phone
		// must still be valid, then the timer must not have expired, then the code must be at
		// least 6 characters. Only after all of that is smsAuthChk called.
		btnok.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				if(!sendChecker){
					btnidconfirm.setFocusableInTouchMode(true);
					btnidconfirm.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_authbofore),Toast.LENGTH_SHORT).show();
				}else if(txtid.getText().toString().trim().length()<4){
					txtid.setFocusableInTouchMode(true);
					txtid.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_userid_check),Toast.LENGTH_SHORT).show();
				}else if(txtnum.getText().toString().equals("") || txtnum.getText().length() < 10){
					txtnum.setFocusableInTouchMode(true);
					txtnum.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_phone),Toast.LENGTH_SHORT).show();
				}else{
					if(bAuthTimeFinish){
						Toast.makeText(getApplicationContext(),
								mypoint.getString(R.string.kps_auth_time),Toast.LENGTH_SHORT).show();
						return;
					}
					// The code field's filter caps it at 6, so in practice only a code of exactly
					// 6 characters gets past this check.
					if(txtvalidnum.length() < 6){
						Toast.makeText(getApplicationContext(),
								mypoint.getString(R.string.kps_input_auth_length),Toast.LENGTH_SHORT).show();
						return;
					}
					// verify the SMS auth code
					try{
						if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null){
							KpsUtilCheck.RestAPI.getInstance().createRetrofit();
						}

						JsonObject json = new JsonObject();
						json.addProperty("userid", txtid.getText().toString());
						json.addProperty("phone", txtnum.getText().toString());
						json.addProperty("authcode", txtvalidnum.getText().toString());
						json.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
						Call<KpsUtilCheck.Res_Api> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.smsAuthChk(json);
						call.enqueue(new Callback<KpsUtilCheck.Res_Api>() {
							@Override
							public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
								KpsUtilCheck.Res_Api result = response.body();
								int code = response.raw().code();
								if (code == 200) {
									Toast.makeText(getApplicationContext(),
											"인증이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
									// move on to the password reset screen
									Intent intent = new Intent(mypoint, KpsPasswordReset.class);
									// The flags bring an existing KpsPasswordReset to the top
									// instead of stacking a second one. This activity is not
									// finished, so backing out of the reset screen returns here.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// KpsPasswordReset.onCreate reads these extra names.
									intent.putExtra("k_userid", txtid.getText().toString());
									intent.putExtra("k_mobile", txtnum.getText().toString());
									startActivity(intent);
								}else if(code == 400){
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error_400),Toast.LENGTH_SHORT).show();
								}else if(code == 401){
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_input_auth_fail),Toast.LENGTH_SHORT).show();
								}else if(code == 500){
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error_500),Toast.LENGTH_SHORT).show();
								}else{
									sendChecker = false;
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
								}
								// Any rejection re-enables the request button so a new code can be
								// asked for. A network failure leaves the countdown and
								// sendChecker as they are.
								if(code != 200){
									stop_authTimer();
								}
								call.cancel();
							}
							@Override
							public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
								Toast.makeText(getApplicationContext(),
										mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
								call.cancel();
							}
						});
					}catch (IllegalArgumentException ie) {
						ie.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void OnRelease() {
			}
		});

		btn_close.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

			@Override
			public void OnRelease() {

			}
		});

	}

	@Override
	protected void onResume() {
		// The shared client is thrown away and recreated on every resume, so this screen never
		// reuses a client left over from earlier.
		if(KpsUtilCheck.RestAPI.getInstance().restApitClient != null){
			KpsUtilCheck.RestAPI.getInstance().restApitClient = null;
		}
		KpsUtilCheck.RestAPI.getInstance().createRetrofit();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks no longer update the button once the activity is
		// gone.
		stop_authTimer();
		if(KpsUtilCheck.RestAPI.getInstance().restApitClient != null){
			KpsUtilCheck.RestAPI.getInstance().restApitClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
