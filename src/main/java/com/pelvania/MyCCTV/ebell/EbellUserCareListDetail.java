/*
 * Shows a form for adding or editing one user under a super code, and uses a Retrofit REST client
 * for lookup, save, delete and password change. The intent's activitymode chooses the behaviour.
 * Mode 24 starts with an empty form and sends the password with the create call. Mode 25 loads the
 * user named by select_userid and locks the ID field. Every request reads the static client and
 * tokens held in EbellUtilCheck.RestAPI, runs asynchronously and reports its result with toasts,
 * and a 401 goes to updateAccessToken, which refreshes the tokens and reruns the failed call
 * chosen by a small index.
 */
package com.pelvania.MyCCTV.ebell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one user entry. Its network methods are public, and they call back into each other
 * through updateAccessToken.
 */
public class EbellUserCareListDetail extends Activity {

	private static final String TAG = "EbellUserCareListDetail";
	
	/**
	 * Reference to the activity itself, so that anonymous listeners and Retrofit callbacks can use
	 * it as a Context where this would mean the inner object.
	 */
	protected EbellUserCareListDetail mypoint = this;
	
	private LinearLayout layoutMain = null;
	private ImageButton btn_logout = null;
	private ImageButton btn_back= null;

	private EditText edtUserid= null;
	private EditText edtUserPw= null;
	private EditText edtUserName= null;
	private EditText edtUserPhone= null;
	private EditText edtUserLvl= null;
	private Switch switchVideoYN= null;
	private Switch switchSmsYN= null;
	private Switch switchAdminYN= null;
	
	private Button btnSave = null;
	private Button btnDelete = null;
	
	/**
	 * Progress dialog used by save and delete. It is shown before the request and hidden in each
	 * failure branch, or left open when the screen moves on or a retry takes over.
	 */
	private EbellUtilCheck.statusProgress ebellProgress;
	/**
	 * Text of the last progress message. Every hide call passes it back, so it is set before each
	 * isProgress(true).
	 */
	private String dlgMsg			= "";
	/**
	 * True only between a save in edit mode and the reload that save triggers. setUserRecvValue
	 * shows the update toast only while it is true, and onResume resets it.
	 */
	private boolean bLoadFlag		= 		false;
	
	private String superCode				= ""; //슈퍼번호
	private String selectUserid			= ""; //선택사용자 ID
	/**
	 * Mode 24 adds a user and 25 edits one. If the intent has no activitymode it stays -1, and
	 * onCreate then loads nothing.
	 */
	private int activityMode				= -1; //현재화면 mod
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ebell_user_care_list_detail);
		
//Progress 생성
		ebellProgress 	= 		new EbellUtilCheck.statusProgress(mypoint);

		initInflate();

		// Extras are read after initInflate. superCode is sent as conv_code with every request,
		// and selectUserid is the key used by getSearchUser.
		Intent intent 		= 		getIntent();
		superCode 			= 		intent.getStringExtra("supercode");
		activityMode 		= 		intent.getIntExtra("activitymode", -1);
		selectUserid 		= 		intent.getStringExtra("select_userid");

//수신 설정 스위치 기본값
		switchVideoYN.setChecked(true);
		switchSmsYN.setChecked(true);
		switchAdminYN.setChecked(true);

//비밀번호 입력창 변경 아이콘
		EbellUtilCheck.editWithIcon(mypoint, edtUserPw, R.drawable.password_cgange, 26);
		
//입력 글자 byte수 체크
//		ID : 24 byte, Password : 20 byte
		
//ID입력 Max 제한
		InputFilter[] filtersIdName = {
				new KpsUtilCheck.ByteLengthFilter(24, "KSC5601", "id")
		}; 
		// setFilters replaces the field's whole filter array, so any filter declared in the layout
		// no longer applies to the ID field.
		edtUserid.setFilters(filtersIdName);
 
//Pass입력 제한
		InputFilter[] filtersPassName = {
				new KpsUtilCheck.ByteLengthFilter(20, "KSC5601", "pw")
		};
		edtUserPw.setFilters(filtersPassName);

		btn_logout.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View vw) {
				EbellUtilCheck.eBellLogout(mypoint);
			}
			@Override
			public void OnRelease() {}
		});

		btn_back.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View vw) {
				onBackPressed();
			}
			@Override
			public void OnRelease() {}
		});

		// Save validates the form, then creates or updates the user depending on activityMode.
		btnSave.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View vw) {
				setUser();
			}
			@Override
			public void OnRelease() {}
		});

		// Delete only opens a confirmation dialog; the request runs from the dialog's OK button.
		btnDelete.setOnClickListener(new onMyClickListener() {
			@Override
			public void onClick(View vw) {
				seDeletetUserConfirm();
			}
			@Override
			public void OnRelease() {}
		});

//핸드폰자리수 통해 입력('-' 넣어서)
		edtUserPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

//비밀번호변경
		edtUserPw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					// A tap counts as the change-password icon when it lands inside the right
					// padding area. For example, with width 600 and total right padding 80, a
					// release at x 530 is at least 520, so the confirm dialog opens and the touch
					// is consumed; a release at x 300 falls through to normal editing.
					if (ev.getX() >= (edtUserPw.getWidth() - edtUserPw.getTotalPaddingRight())) {
//패스워드 변경처리 연결 부분
						seDPasswordChangeConfirm();
						return true;
					}
				}
				return false;
			}
		});

		// Mode 24 keeps the blank form. Mode 25 fills it from the server straight away.
		if (activityMode == 24) {
			;
		} else if (activityMode == 25) {
			getSearchUser();
		}
	}

	@Override
	protected void onResume() 					{
		// Drops any existing static client and builds a new one each time the screen resumes.
		// bLoadFlag is reset so that a later reload does not show the update toast.
		EbellUtilCheck.RestAPI.getInstance();
		if(EbellUtilCheck.RestAPI.restApitClient != null) {
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}
		EbellUtilCheck.RestAPI.getInstance();
		EbellUtilCheck.RestAPI.createRetrofit();
		bLoadFlag = false;
		super.onResume();
	}

	@Override
	protected void onPause() 					{super.onPause(); }

	@Override
	protected void onStop() 					{super.onStop(); }

	@Override
	protected void onDestroy() 					{
		// Clears the shared client and closes the progress dialog. The delete success path
		// finishes the activity without hiding progress and depends on this close.
		EbellUtilCheck.RestAPI.getInstance();
		if(EbellUtilCheck.RestAPI.restApitClient != null) {
			EbellUtilCheck.RestAPI.getInstance();
			EbellUtilCheck.RestAPI.restApitClient = null;
		}
		if (ebellProgress != null) {
			ebellProgress.close();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

//	====================== API =====================
//	사용자 설정(추가/변경)
	public void setUser() {
		try {
//입력값 필수검사...
			if(!checkVaild())	{ return; } 
			// Validation runs before the progress dialog opens, so a rejected form never shows the
			// dialog.
			dlgMsg	= mypoint.getString(R.string.ebell_super_open_save_msg);
//Progress ON
			ebellProgress.isProgress(true, dlgMsg);

			// Builds the client on demand when it has been cleared, for example by another
			// screen's onDestroy.
			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			// The header value is the stored token type and access token joined by a single space.
			String bearerToken =   EbellUtilCheck.RestAPI.tokenType + " " +  EbellUtilCheck.RestAPI.token;
			JsonObject objJson = new JsonObject();
			objJson.addProperty("conv_code", superCode);
			objJson.addProperty("userid", edtUserid.getText().toString());
			objJson.addProperty("username", edtUserName.getText().toString());
			objJson.addProperty("phone_number", edtUserPhone.getText().toString());
			objJson.addProperty("position", edtUserLvl.getText().toString());

			// The switches are sent as JSON booleans, but the lookup returns them as strings that
			// setUserRecvValue parses.
			objJson.addProperty("admin_check", switchAdminYN.isChecked());
			objJson.addProperty("sms_check", switchSmsYN.isChecked());
			objJson.addProperty("video_check", switchVideoYN.isChecked());

			Call<EbellUtilCheck.Res_Api> callStating = null;
			// Only the create call carries a password, passed through sendPassEncrypt. Edits
			// change the password through seDPasswordChange instead. Update mode sets bLoadFlag so
			// the reload after saving shows a confirmation toast.
			if(activityMode == 24) {
				bLoadFlag = false;
				objJson.addProperty("password", EbellUtilCheck.sendPassEncrypt(edtUserPw.getText().toString()));
				EbellUtilCheck.RestAPI.getInstance();
				callStating = EbellUtilCheck.RestAPI.retrofitExService.setuser(bearerToken, objJson);
			} else if(activityMode == 25) {
				bLoadFlag = true;
				EbellUtilCheck.RestAPI.getInstance();
				callStating = EbellUtilCheck.RestAPI.retrofitExService.setuserUpdate(bearerToken, objJson);
			}

			callStating.enqueue(new Callback<EbellUtilCheck.Res_Api>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
					EbellUtilCheck.Res_Api resRslt  = response.body();
					int resultCode =		response.raw().code();
					if (resultCode == 200) {
//Progress OFF
						ebellProgress.isProgress(false, dlgMsg);
						// After a successful create, the screen switches to edit mode for the
						// typed ID and reloads it, which locks the ID field. bLoadFlag is still
						// false from the create path, so no update toast appears.
						activityMode = 25;
						selectUserid = edtUserid.getText().toString();
						call.cancel();
						getSearchUser();
					} else {
						if (resultCode == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_save_fail_msg1), Toast.LENGTH_SHORT).show();
							call.cancel();
						} else if (resultCode == 401) {
							call.cancel();
							// Index 8 makes updateAccessToken rerun setUser after refreshing. The
							// progress dialog stays open across the refresh.
							updateAccessToken(8);
						} else if (resultCode == 417) {
							Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.ebell_user_admin_add_fail_msg), Toast.LENGTH_SHORT).show();
							call.cancel();
						} else {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
						}
						if(resultCode != 200) {
							ebellProgress.isProgress(false, dlgMsg);
						}
					}
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
			});//End of Retrofit get response...

		} catch (IllegalArgumentException e)
		{
			// Catches errors raised while the request is being built, such as a missing client or
			// service. The error text is shown and progress is hidden so the dialog does not stay
			// open.
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		} //try end
	}
	
//	사용자 조회
	public void getSearchUser() {
		// Lookup runs without a progress dialog. On 200 the form is filled, even if the body is
		// null, in which case only the edit-mode ID lock is applied.
		try {
			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}
			String bearerToken  = EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.token;
			EbellUtilCheck.RestAPI.getInstance();
			Call<EbellUtilCheck.Res_UserSearch> callStating = EbellUtilCheck.RestAPI.retrofitExService.getUserSearch(
					bearerToken,
					superCode,
					selectUserid);
			callStating.enqueue(new Callback<EbellUtilCheck.Res_UserSearch>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_UserSearch> call, Response<EbellUtilCheck.Res_UserSearch> response) {
					EbellUtilCheck.Res_UserSearch  resRslt  = response.body();
					int resultCode =		response.raw().code();
					if (resultCode == 200) {
						setUserRecvValue(resRslt);
						call.cancel();
					} else {
						if (resultCode == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_admin_fail_msg), Toast.LENGTH_SHORT).show();
							call.cancel();
						} else if (resultCode == 401) {
							call.cancel();
							// Index 3 makes updateAccessToken rerun this lookup after the tokens
							// are refreshed.
							updateAccessToken(3);
						} else {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
						}
					}
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_UserSearch> call, Throwable t) {
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();}
			});//End of Retrofit get response...

		} catch (IllegalArgumentException e)
		{
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} //try end
	}
	
//	사용자 삭제 API
	public void seDeletetUser() {
		try {
			dlgMsg	= mypoint.getString(R.string.ebell_super_open_delete_msg);
//Progress ON
			ebellProgress.isProgress(true, dlgMsg);

			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			String bearerToken =   EbellUtilCheck.RestAPI.tokenType + " " +  EbellUtilCheck.RestAPI.token;
			JsonObject objJson = new JsonObject();
			objJson.addProperty("conv_code", superCode);
			// The user to delete is taken from the ID field, not from selectUserid. In edit mode
			// the two match because the field is locked after loading.
			objJson.addProperty("userid", edtUserid.getText().toString());

			EbellUtilCheck.RestAPI.getInstance();
			Call<EbellUtilCheck.Res_Api> callStating = EbellUtilCheck.RestAPI.retrofitExService.setDeleteUser(
					bearerToken,
					objJson);
			callStating.enqueue(new Callback<EbellUtilCheck.Res_Api>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
					EbellUtilCheck.Res_Api  resRslt  = response.body();
					int resultCode =		response.raw().code();
					// On success the user list opens with the same super code and mode 25, and
					// this screen finishes. Progress is not hidden here; onDestroy closes it.
					if (resultCode == 200) {
						call.cancel();
						Intent intent = new Intent(mypoint, EbellUserCareList.class);
						intent.putExtra("supercode", superCode);
						intent.putExtra("activitymode", 25);
						startActivity(intent);
						finish();
					} else {
						if (resultCode == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
						} else if (resultCode == 401) {
							call.cancel();
							// Index 6 reruns the delete after the refresh. Progress stays open for
							// it because of the condition in updateAccessToken.
							updateAccessToken(6);
						} else {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
						}
					}
					if(resultCode != 200) {
						ebellProgress.isProgress(false, dlgMsg);
					}
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
			});//End of Retrofit get response...

		} catch (IllegalArgumentException e)
		{
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		} //try end
	}
	
//	사용자 비밀번호 변경 API
	public void seDPasswordChange() {
		try {
//비밀번호 자리수 검사...
			if (edtUserPw.getText().toString().length() < 8) {
				edtUserPw.setFocusableInTouchMode(true);
				edtUserPw.requestFocus();
				Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass_check), Toast.LENGTH_SHORT).show();
				return;
			}

			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			String bearerToken =   EbellUtilCheck.RestAPI.tokenType + " " +  EbellUtilCheck.RestAPI.token;
			JsonObject objJson = new JsonObject();
			objJson.addProperty("conv_code", superCode);
			objJson.addProperty("userid", edtUserid.getText().toString());
			objJson.addProperty("password", EbellUtilCheck.sendPassEncrypt(edtUserPw.getText().toString()));

			EbellUtilCheck.RestAPI.getInstance();
			Call<EbellUtilCheck.Res_Api> callStating = EbellUtilCheck.RestAPI.retrofitExService.setuserPwUpdate(
					bearerToken,
					objJson);

			callStating.enqueue(new Callback<EbellUtilCheck.Res_Api>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_Api> call, Response<EbellUtilCheck.Res_Api> response) {
					EbellUtilCheck.Res_Api  resRslt  = response.body();
					int resultCode =		response.raw().code();
					if (resultCode == 200) {
						Toast  toast = Toast.makeText(getApplicationContext(),
								mypoint.getString(R.string.ebell_user_password_change_ok_msg),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0,0 );
						toast.show();
						call.cancel();
					} else {
						if (resultCode == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
						} else if (resultCode == 401) {
							call.cancel();
							// Index 9 reruns the password change after the tokens are refreshed.
							updateAccessToken(9);
						} else {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
						}
					}
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_Api> call, Throwable t) {
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
			});//End of Retrofit get response...

		} catch (IllegalArgumentException e)
		{
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		} //try end
	}

//Accsstoken update(refresh Token으로)
	public void updateAccessToken(final int reCallIdx) {
		// Authorises with the refresh token instead of the access token. The body names the
		// logged-in account and a device key made by joining nonceGbn and did.
		try {
			EbellUtilCheck.RestAPI.getInstance();
			if(EbellUtilCheck.RestAPI.restApitClient == null) {
				EbellUtilCheck.RestAPI.getInstance();
				EbellUtilCheck.RestAPI.createRetrofit();
			}

			JsonObject objJson = new JsonObject();
			objJson.addProperty("userid", EbellUtilCheck.RestAPI.loginOkId);
			objJson.addProperty("devicekey", EbellUtilCheck.nonceGbn+EbellUtilCheck.did);

			String bearerToken =   EbellUtilCheck.RestAPI.tokenType + " " + EbellUtilCheck.RestAPI.tokenRefresh;
			EbellUtilCheck.RestAPI.getInstance();
			Call<EbellUtilCheck.Res_TokenUpdate> callStating = EbellUtilCheck.RestAPI.retrofitExService.updateToken(
					bearerToken,
					objJson);
			callStating.enqueue(new Callback<EbellUtilCheck.Res_TokenUpdate>() {
				@Override
				public void onResponse(Call<EbellUtilCheck.Res_TokenUpdate> call, Response<EbellUtilCheck.Res_TokenUpdate> response) {
					EbellUtilCheck.Res_TokenUpdate  resRslt  = response.body();
					int resultCode =		response.raw().code();
					if (resultCode == 200) {
						// The new access token, type, expiry and refresh token go to
						// EbellUtilCheck.setToken before the failed request is retried.
						EbellUtilCheck.setToken(mypoint,
								resRslt.getResultAccessToken(),
								resRslt.getResultTokenType(),
								resRslt.getResultExpires(),
								resRslt.getResultRefreshToken());
						call.cancel();

						// Maps each index to a retry: 6 deletes, 3 looks up, 8 saves and 9 changes
						// the password. Any other index refreshes the tokens without retrying
						// anything.
						if(reCallIdx == 6) {
							seDeletetUser();
						} else if(reCallIdx == 3) {
							getSearchUser();
						} else if(reCallIdx == 8) {
							setUser();
						} else if(reCallIdx == 9) {
							seDPasswordChange();
						}
					} else {
						if (resultCode == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
						} else {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							call.cancel();
						}
					}
					// Keeps progress open only for a successful refresh with index 6 or 8, because
					// those retries show progress again and close it themselves. For example, 200
					// with index 8 leaves the dialog up, while 200 with index 3 or any failure
					// hides it.
					if (resultCode != 200 || (reCallIdx != 6 && reCallIdx != 8)) {
						ebellProgress.isProgress(false, dlgMsg);
					}
				}
				@Override
				public void onFailure(Call<EbellUtilCheck.Res_TokenUpdate> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
			});//retrofitExService..

		} catch (IllegalArgumentException e)
		{
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		} //try end
	}

	// =========== onCreate Function ===================
	private void initInflate() {
		layoutMain 	= 			(LinearLayout)		findViewById(R.id.layoutMain);
		btn_logout 	= 			(ImageButton)	   	findViewById(R.id.btn_logout);
		btn_back 	= 			(ImageButton)	   	findViewById(R.id.btn_back);
		btnSave 		= 		(Button)			   	findViewById(R.id.btnSave);
		btnDelete 		= 		(Button)			   	findViewById(R.id.btnDelete);

		switchVideoYN 		= 		(Switch)		   	findViewById(R.id.switchVideoYN);
		switchSmsYN 	= 			(Switch)		   	findViewById(R.id.switchSmsYN);
		switchAdminYN 		= 		(Switch)		   	findViewById(R.id.switchAdminYN);

		edtUserid 		= 		(EditText)		   		findViewById(R.id.edtUserid);
		edtUserPw 		= 		(EditText)		   		findViewById(R.id.edtUserPw);
		edtUserName 		= 		(EditText)		   		findViewById(R.id.edtUserName);
		edtUserPhone 	= 			(EditText)		   	findViewById(R.id.edtUserPhone);
		edtUserLvl 		= 		(EditText)		   		findViewById(R.id.edtUserLvl);
	}

	@SuppressLint("ResourceAsColor")
	private void setUserRecvValue (EbellUtilCheck.Res_UserSearch resValue) {
		if(resValue != null) {
			edtUserid.setText(resValue.getResultUserId());
			edtUserName.setText(resValue.getResultUserName());
			edtUserPhone.setText(resValue.getResultUserPhone());
			edtUserLvl.setText(resValue.getResultUserPosition());

			// A null or empty flag leaves the switch at its current state. Only the exact string
			// "true" turns it on, so "TRUE" or "1" turns it off.
			if(resValue.getResultUserChk() == null || resValue.getResultUserChk().equals("")) {
			} else {    if(resValue.getResultUserChk().equals("true")) {
					switchAdminYN.setChecked(true);
				} else {
					switchAdminYN.setChecked(false);
				}
			}
			if(resValue.getResultUserSmsChk() == null || resValue.getResultUserSmsChk().equals("")) {
			} else {    	if(resValue.getResultUserSmsChk().equals("true")) {
					switchSmsYN.setChecked(true);
				} else {
					switchSmsYN.setChecked(false);
				}
			}
			if(resValue.getResultUserVideoChk() == null || resValue.getResultUserVideoChk().equals("")) {
			} else {    	if(resValue.getResultUserVideoChk().equals("true")) {
					switchVideoYN.setChecked(true);
				} else {
					switchVideoYN.setChecked(false);
				}
			}
		}
//업데이트 모드 일경우 사용자 아이디값 수정불가
		if (activityMode == 25) {
			edtUserid.setEnabled(false);
			edtUserid.setTextColor(getColor(R.color.gray));

			if (bLoadFlag) {
				Toast  toast = Toast.makeText(getApplicationContext(),
						mypoint.getString(R.string.ebell_super_open_update_msg),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0,0 );
				toast.show();
				// Moves focus to the root layout, taking it off the edit fields after a successful
				// update.
				layoutMain.setFocusableInTouchMode(true);
				layoutMain.requestFocus();
			}
		}
	}

// ======== Param Check =================
	private boolean checkVaild() {
		if (activityMode == 24) {
//ID 4자리 이상
			if (edtUserid.getText().toString().length() < 4) {
				edtUserid.setFocusableInTouchMode(true);
				edtUserid.requestFocus();
				Toast.makeText(getApplicationContext(),mypoint.getString(R.string.kps_input_userid_check),Toast.LENGTH_SHORT).show();
				return false;
			}
//비밀번호
			if (edtUserPw.getText().toString().length() < 8) {
				edtUserPw.setFocusableInTouchMode(true);
				edtUserPw.requestFocus();
				Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass_check), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
//사용자 이름 체크
		if (edtUserName.getText().toString().equals("")) {
			ebellProgress.isProgress(false, dlgMsg);
			edtUserName.setFocusableInTouchMode(true);
			edtUserName.requestFocus();
			Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_admin_add_name_chk_msg), Toast.LENGTH_SHORT).show();
			return false;
		}
//전화번호 올바르지 않은경우 문자를 수신을 설정 못함
		if ( (edtUserPhone.getText().equals("")) || (edtUserPhone.getText().length() < 11) ) {
			if (switchSmsYN.isChecked()) {
				ebellProgress.isProgress(false, dlgMsg);
				edtUserPhone.setFocusableInTouchMode(true);
				edtUserPhone.requestFocus();
				Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_user_admin_add_sms_chk_msg), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

//=================다이얼로그 확인 =================
	private void confirmMsg (final int category, String msg ) {
		new AlertDialog.Builder(mypoint)
				.setTitle(mypoint.getString(R.string.Warning))
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
								if(category == 6) {
//사용자 삭제
									seDeletetUser();
								} else if(category == 9) {
//패스워드 변경
									seDPasswordChange();
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						}).setCancelable(false)
				.create()
				.show();
	}

	private void seDeletetUserConfirm( ) {
		// Category 6 runs seDeletetUser only after OK is pressed.
		confirmMsg(6, mypoint.getString(R.string.ebell_user_admin_delete_chk_msg));
	}

	private void seDPasswordChangeConfirm( ) {
		// The password can be changed separately only in edit mode. In add mode the password is
		// sent with the create call, so a toast is shown instead of the dialog.
		if (activityMode == 25) {
			confirmMsg(9, mypoint.getString(R.string.ebell_user_admin_change_pw_msg));
		} else {
			Toast  toast = Toast.makeText(getApplicationContext(),
					mypoint.getString(R.string.ebell_user_password_change_msg),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0,0 );
			toast.show();
		}
	}




}
