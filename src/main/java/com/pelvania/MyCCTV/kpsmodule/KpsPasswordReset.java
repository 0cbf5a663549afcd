/*
 * Final password-reset screen, reached after SMS verification. It takes the new password twice and
 * requires at least 8 characters after trimming and an exact match. The password is encrypted with
 * KpsUtilCheck.sendPassEncrypt and sent with the user id from the intent to the pwChange endpoint.
 * On a 200 reply it opens KpsLogin with the id and mobile and finishes itself. An eye icon in the
 * confirm field switches both fields between hidden and visible text.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KpsPasswordReset extends Activity{
	private static final String TAG = "KPS_PW_RESET";

	ImageButton btn_close = null;
	EditText txtpw = null;
	EditText txtpw2 = null;
	Button btnok = null;
	/**
	 * Tracks which icon is showing and whether both fields currently show plain text. It starts
	 * false, matching the eye_slash icon set in onCreate.
	 */
	private boolean bEye = false;
	/**
	 * Both strings are replaced in onCreate by the extras from the intent. getStringExtra returns
	 * null when an extra is absent.
	 */
	private String k_userid = "";
	private String k_mobile = "";
	protected KpsPasswordReset mypoint = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kpspasswordreset);

		txtpw = findViewById(R.id.txtpw);
		txtpw2 = findViewById(R.id.txtpw2);
		btnok = findViewById(R.id.btnok);
		btn_close = findViewById(R.id.btn_close);

		final Drawable ic_pw = getResources().getDrawable(R.drawable.eye_slash);
		final Drawable ic_pw_on = getResources().getDrawable(R.drawable.eye);
		int width = KpsUtilCheck.dpToPx(mypoint, 25);
		int height = KpsUtilCheck.dpToPx(mypoint, 25);
		// setCompoundDrawables draws nothing for a drawable without bounds, so both icons get a
		// fixed 25dp square before use.
		ic_pw.setBounds(0, 0, width, height);
		ic_pw_on.setBounds(0, 0, width, height);
		txtpw2.setCompoundDrawables(null, null, ic_pw, null);
		txtpw2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on finger release, and only when the touch lies in the right edge area
				// (right minus total right padding), where the icon is drawn.
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(event.getRawX() >= (txtpw2.getRight() - txtpw2.getTotalPaddingRight())){
						if(!bEye){
							bEye = true;
							txtpw2.setCompoundDrawables(null, null, ic_pw_on, null);
							// show password
							txtpw.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							txtpw2.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}else{
							bEye = false;
							txtpw2.setCompoundDrawables(null, null, ic_pw, null);
							// password hidden
							txtpw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // password setting
							txtpw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						// Changing the input type can move the caret, so both carets are put back
						// at the end of the text.
						txtpw.setSelection(txtpw.getText().length());
						txtpw2.setSelection(txtpw2.getText().length());
						// Returning true consumes icon taps so they do not also move the caret.
						// Touches elsewhere return false and get normal editing.
						return true;
					}
				}
				return false;
			}
		});
		// get intent value
		Intent i = getIntent();
		k_userid = i.getStringExtra("k_userid");
		k_mobile = i.getStringExtra("k_mobile");

		btn_close.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

			@Override
			public void OnRelease() {

			}
		});
		btnok.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View v) {
				// The minimum length is checked on trimmed text, but the untrimmed text is what
				// gets compared and encrypted.
				if(txtpw.getText().toString().trim().length()<8){
					txtpw.setFocusableInTouchMode(true);
					txtpw.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_pass_check),Toast.LENGTH_SHORT).show();
				}else if(!txtpw.getText().toString().equals(txtpw2.getText().toString())){
					txtpw2.setFocusableInTouchMode(true);
					txtpw2.requestFocus();
					Toast.makeText(getApplicationContext(),
							mypoint.getString(R.string.kps_input_pass_dup),Toast.LENGTH_SHORT).show();
				}else{
					// 비밀번호 업데이트
					try{
						if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null){
							KpsUtilCheck.RestAPI.getInstance().createRetrofit();
						}

						JsonObject json = new JsonObject();
						json.addProperty("userid", k_userid);
						// Only the encrypted form of the password leaves the device. k_mobile is
						// not part of this request.
						json.addProperty("new_password", KpsUtilCheck.sendPassEncrypt(txtpw.getText().toString()));
						Call<KpsUtilCheck.Res_Api> call = KpsUtilCheck.RestAPI.getInstance().retrofitExService.pwChange(json);
						call.enqueue(new Callback<KpsUtilCheck.Res_Api>() {
							@Override
							public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
								KpsUtilCheck.Res_Api result = response.body();
								int code = response.raw().code();
								if (code == 200) {
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_update_pass_login), Toast.LENGTH_SHORT).show();
									//안내창을 띄운 뒤 다시 로그인 화면으로 이동
									Intent intent = new Intent(mypoint, KpsLogin.class);
									intent.putExtra("k_userid", k_userid);
									intent.putExtra("k_mobile", k_mobile);
									startActivity(intent);
									// Finishing removes this screen, so back from the login screen
									// does not return to the reset form.
									finish();
								}else if(code == 400){
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error_400),Toast.LENGTH_SHORT).show();
								}else if(code == 500){
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error_500),Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getApplicationContext(),
											mypoint.getString(R.string.kps_error),Toast.LENGTH_SHORT).show();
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
	}
	@Override
	protected void onResume() {
		// As on the recovery screen, the shared client is dropped and rebuilt on every resume.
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
