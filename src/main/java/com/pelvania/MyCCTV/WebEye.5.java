package com.pelvania.MyCCTV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelvania.MyCCTV.ebell.EbellUtilCheck.RestAPI;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_Api;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_Login;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_OneBody;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_TokenUpdate;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_UnitList;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.statusProgress;
import com.pelvania.MyCCTV.kpsmodule.KpsLogin;
import com.google.gson.JsonObject;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.DeleteDb;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.UnitRestore;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.did;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.nonceGbn;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.resNonce;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.sendPassEncrypt;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setLoginInfo;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setSaveLoginInfo;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setToken;

public class WebEye extends Activity implements DiscoveryInterface, DragAndDropListView.DragListener, DragAndDropListView.DropListener
{
	public static ArrayList<unitData> arrUnitData;

	public WebEye mypoint = this;
	private int Status = 0;
	private UnitDbAdapter dbAdapter;

	public boolean isRefresh = false;

	InputMethodManager inputMethodManager;

	///////////////////////// EBELL /////////////////////////
	private String dlgMsg = "";
	private statusProgress ebellProgress;

	private String selected_superCode = "";
	private String ebell_serial = "";
	private String ebell_name = "";
	private int ebell_selectUnitIdx = -1;
	private String ebell_atoken = "", ebell_rtoken = "";

	static {
		arrUnitData = new ArrayList<unitData>();
	}

	public void reqNonce_ebell(final int callidx) {
		try
		{
			dlgMsg = mypoint.getString(R.string.kps_reconnect_msg);
			ebellProgress.isProgress(true, dlgMsg);

			// RestAPI 객체가 생성 안된 경우
			if(RestAPI.getInstance().restApitClient == null) {
				// RestAPI 초기화
				RestAPI.getInstance().createRetrofit();
			}

			resNonce = "";

			JsonObject gsonObject = new JsonObject();
			gsonObject.addProperty("devicekey", nonceGbn + did);
			RestAPI.getInstance().retrofitExService.nonce(gsonObject).enqueue(new Callback<Res_OneBody>() {
				@Override
				public void onResponse(Call<Res_OneBody> call, Response<Res_OneBody> response) {
					//기본적으로 해더, 에러코드, 바디가 존재함
					Res_OneBody res = response.body();
					int response_code = response.raw().code(); //Response Code=200 신호 정상

					if(response_code == 200) {
						//resNonce
						resNonce = res.getResultDetail();
						call.cancel();
						reqLogin_ebell(callidx);
					}
					else { // 응답 코드 오류
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_OneBody> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					if(callidx == 0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
		}
		catch (IllegalArgumentException e) {
			ebellProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			ebellProgress.isProgress(false, dlgMsg);
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	public void reqLogin_ebell(final int callidx) {
		final String reLoginId = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", "");
		final String reLoginPw = SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", "");
		Exception error;
		try
		{
			// RestAPI 객체가 생성 안된 경우
			if(RestAPI.getInstance().restApitClient == null) {
				// RestAPI 초기화
				RestAPI.getInstance().createRetrofit();
			}

			JsonObject gsonObject = new JsonObject();
			gsonObject.addProperty("userid", reLoginId);
			gsonObject.addProperty("password", sendPassEncrypt(resNonce + sendPassEncrypt(reLoginPw)));
			gsonObject.addProperty("devicekey", nonceGbn + did);
			RestAPI.getInstance().retrofitExService.login(gsonObject).enqueue(new Callback<Res_Login>() {
				@Override
				public void onResponse(Call<Res_Login> call, Response<Res_Login> response) {
					//기본적으로 해더, 에러코드, 바디가 존재함
					Res_Login res = response.body();
					int response_code = response.raw().code(); //Response Code=200 신호 정상

					if(response_code == 200) {
						setSaveLoginInfo(mypoint, reLoginId, reLoginPw, res.getResultAdminCompany(), res.getResultAdminAuth(), res.getResultConvCode(), res.getResultVideoCheck(), res.getResultAdminCheck());
						setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(), res.getResultExpires(), res.getResultRefreshToken());
						ebell_atoken = RestAPI.tokenType + " " + RestAPI.token;
						ebell_rtoken = RestAPI.tokenType + " " + RestAPI.tokenRefresh;

						call.cancel();
						if(callidx == 0)
							getUnitList_ebell();
						else if(callidx == 1)
							setDvrName_ebell();
					}
					else if(response_code == 400) {	// 코드 오류
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();
						Intent intent = new Intent(WebEye.this, KpsLogin.class);
						startActivity(intent);
					}
					else if(response_code == 401) {
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
						call.cancel();
						Intent intent = new Intent(WebEye.this, KpsLogin.class);
						startActivity(intent);
					}
					else { // 응답 코드 오류
						ebellProgress.isProgress(false, dlgMsg);
						if(callidx == 0) refreshList(false, true);
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				}

				@Override
				public void onFailure(Call<Res_Login> call, Throwable t) {
					ebellProgress.isProgress(false, dlgMsg);
					if(callidx == 0) refreshList(false, true);
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
					call.cancel();
				}
			});
			return;
		}
		catch (IllegalArgumentException e) {
			try {
				ebellProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			catch (Exception e2) {
				error = e2;
			}
		}
		catch (Exception e) {
			try {
				ebellProgress.isProgress(false, dlgMsg);
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			catch (Exception e2) {
				error = e2;
			}
		}
		// 오류 표시 중 예외가 나면 그 예외로 다시 표시
		ebellProgress.isProgress(false, dlgMsg);
		Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
	}

	private void getUnitList_ebell()
	{
		try
		{
			if(RestAPI.token.equals(""))
				reqNonce_ebell(0);
			else {
				// RestAPI 객체가 생성 안된 경우
				if(RestAPI.getInstance().restApitClient == null) {
					// RestAPI 초기화
					RestAPI.getInstance().createRetrofit();
				}

				RestAPI.getInstance().retrofitExService.getUnitList(ebell_atoken, selected_superCode).enqueue(new Callback<Res_UnitList>() {
					@Override
					public void onResponse(Call<Res_UnitList> call, Response<Res_UnitList> response) {
						//기본적으로 해더, 에러코드, 바디가 존재함
						Res_UnitList res = response.body();
						int response_code = response.raw().code(); //Response Code=200 신호 정상

						if(response_code == 200) {
							Log.d("MyCCTV(UnitList)", "mDatalist.size() " + res.mDatalist.size());

							if(res.mDatalist.size() > 0)
								UnitRestore(res, dbAdapter, mypoint);
							else {
								Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_empty_list), Toast.LENGTH_SHORT).show();
								DeleteDb(dbAdapter, mypoint);
								refreshList(true, false);
							}

							ebellProgress.isProgress(false, dlgMsg);
							call.cancel();
						}
						else if(response_code == 400) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else if(response_code == 401) {
							call.cancel();
							//token refresh 요청
							updateAccessToken_ebell(0);
						}
						else if(response_code == 500) {
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
						else {
							// 응답 코드 오류
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							call.cancel();
							refreshList(false, true);
						}
					}

					@Override
					public void onFailure(Call<Res_UnitList> call, Throwable t) {
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						refreshList(false, true);
					}
				});
			}
		}
		catch (IllegalArgumentException e) {
			refreshList(false, true);
			e.printStackTrace();
		}
		catch (Exception e) {
			refreshList(false, true);
			e.printStackTrace();
		}
	}

	public void setDvrName_ebell()
	{
		try
		{
			if(RestAPI.token.equals(""))
				reqNonce_ebell(1);
			else {
				// RestAPI 객체가 생성 안된 경우
				if(RestAPI.getInstance().restApitClient == null) {
					// RestAPI 초기화
					RestAPI.getInstance().createRetrofit();
				}

				if(RestAPI.loginOkId == null || RestAPI.loginOkId.equals("")) setLoginInfo(mypoint);

				JsonObject gsonObject = new JsonObject();
				gsonObject.addProperty("serial", ebell_serial);
				gsonObject.addProperty("unit_name", ebell_name);
				RestAPI.getInstance().retrofitExService.changeName(ebell_atoken, gsonObject).enqueue(new Callback<Res_Api>() {
					@Override
					public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {

						//기본적으로 해더, 에러코드, 바디가 존재함
						Res_Api res = response.body();
						int response_code = response.raw().code(); //Response Code=200 신호 정상

						if(response_code == 200) {
							//NickName 정상정으로 변경 되었을때
							setServerNameUpdate_ebell();
						}
						else if(response_code == 400) { // 코드 오류
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
						}
						else if(response_code == 401) { // 토큰 오류
							//token refresh 요청
							updateAccessToken_ebell(1);
						}
						else if(response_code == 500) {	// 서버 오류
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
						}
						else { // 그외
							//ServerNickName 변경실패
							Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
							//작업된 내용이 없음
						}
						call.cancel();
					}

					@Override
					public void onFailure(Call<Res_Api> call, Throwable t) {
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
					}
				});
			}
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void editDvrName_ebell() {
		final EditText dvrName = new EditText(mypoint);
		dvrName.setText(ebell_name);
		dvrName.setInputType(android.text.InputType.TYPE_CLASS_TEXT); // 일반 텍스트
		dvrName.setSingleLine(true); // 한행으로
		
		FrameLayout container = new FrameLayout(mypoint);
		FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		params.leftMargin = marginSize;
		params.rightMargin = marginSize;
		params.topMargin = marginSize;
		params.bottomMargin = marginSize;
		dvrName.setLayoutParams(params);
		container.addView(dvrName);
		
		// edit auto focus
		dvrName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				dvrName.post(new Runnable() {
					@Override
					public void run() {
						inputMethodManager.showSoftInput(dvrName, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		dvrName.requestFocus();
		
		AlertDialog openDialog = new AlertDialog.Builder(WebEye.this)
		.setIcon(R.drawable.icon_ebell)
		.setTitle(mypoint.getString(R.string.kps_update_unit_name))
		.setView(container)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dvrName.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_add_unit_name), Toast.LENGTH_SHORT).show();
					return;
				}
				
				ebell_name = dvrName.getText().toString();
				setDvrName_ebell();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setCancelable(false).create();
		
		openDialog.show();
	}

	private void setServerNameUpdate_ebell()
	{
		try {
			unitData tmpUnitData = arrUnitData.get(ebell_selectUnitIdx);
			Cursor tmpCursor = dbAdapter.fetchNote(Long.parseLong(tmpUnitData.dbId));
			if(tmpUnitData.dbId != null && tmpCursor != null)
			{
				dbAdapter.updateNote(Long.parseLong(tmpUnitData.dbId), tmpCursor.getString(1), ebell_name, tmpCursor.getString(3), tmpCursor.getString(4), tmpCursor.getString(5),
						tmpCursor.getString(6), tmpCursor.getString(7), tmpCursor.getString(8), tmpCursor.getString(9), tmpCursor.getString(10), tmpCursor.getString(11),
						tmpCursor.getString(12), tmpCursor.getString(13), tmpCursor.getString(14), tmpCursor.getString(15));
			}
			Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_update_ok), Toast.LENGTH_SHORT).show();

			isRefresh = true;
			refreshList(true, true);
		}
		catch (IndexOutOfBoundsException e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)  {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	public void updateAccessToken_ebell(final int reCallIdx)
	{
		try {
			// RestAPI 객체가 생성 안된 경우
			if(RestAPI.getInstance().restApitClient == null) {
				// RestAPI 초기화
				RestAPI.getInstance().createRetrofit();
			}

			if(RestAPI.loginOkId == null || RestAPI.loginOkId.equals("")) setLoginInfo(mypoint);

			JsonObject gsonObject = new JsonObject();
			gsonObject.addProperty("userid", RestAPI.loginOkId);
			gsonObject.addProperty("devicekey", nonceGbn + did);
			RestAPI.getInstance().retrofitExService.updateToken(ebell_rtoken, gsonObject).enqueue(new Callback<Res_TokenUpdate>() {
				@Override
				public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {

					//기본적으로 해더, 에러코드, 바디가 존재함
					Res_TokenUpdate res = response.body();
					int response_code = response.raw().code(); //Response Code=200 신호 정상

					if(response_code == 200) {

						setToken(mypoint, res.getResultAccessToken(), res.getResultTokenType(), res.getResultExpires(), res.getResultRefreshToken());
						call.cancel();

						if(reCallIdx == 0)
							getUnitList_ebell();
						else if(reCallIdx == 1)
							setDvrName_ebell();
					}
					else if(response_code == 400) {	// 코드 오류
						call.cancel();
						if(reCallIdx == 0) refreshList(false, true);
					}
					else if(response_code == 500) {	// 서버 오류
						call.cancel();
						if(reCallIdx == 0) refreshList(false, true);
					}
					else { // 그외
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();
						if(reCallIdx == 0) refreshList(false, true);
					}
				}

				@Override
				public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
					call.cancel();
					if(reCallIdx == 0) refreshList(false, true);
				}
			});
		}
		catch (IllegalArgumentException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
	}

    public void editUnit(long id)
    {
    	try {
	    	if(Status == 0) {
	    		int selectId = (int)id;
	        	
				unitData tmpUnitData = arrUnitData.get(selectId);
				Cursor Note = dbAdapter.fetchNote(Long.parseLong(tmpUnitData.dbId));
				
	    		Intent i = new Intent(mypoint, AddUnit.class);
				i.putExtra("add_edit_num", Note.getString(0));
				i.putExtra("add_ip",Note.getString(1));
				i.putExtra("add_alias", Note.getString(2));
				i.putExtra("add_port",Note.getString(3));
				i.putExtra("add_id",Note.getString(4));
				i.putExtra("add_pw",Note.getString(5));
				i.putExtra("add_model",Note.getString(6));
				i.putExtra("add_name", Note.getString(7));
				i.putExtra("add_serial", Note.getString(8));
				i.putExtra("cnt_channel", Note.getString(9));
				i.putExtra("wrs_server", Note.getString(10));
				i.putExtra("wrs_group", Note.getString(11));
				i.putExtra("discovery_type", Note.getString(12));
				i.putExtra("win_dvr", Note.getString(13));
				i.putExtra("expand", Note.getString(14));
				i.putExtra("noti_flag", Note.getString(15));
				i.putExtra("connect_status", tmpUnitData.connectStatus);
				i.putExtra("edit_flag", 1);
				getParent().startActivityForResult(i, 1);
	    	}    	
    	} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
    }

}
