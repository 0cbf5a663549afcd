/*
 * Shows and changes a guard setting on a DVR. On resume it asks a REST service for the current
 * guard state and the DVR's connection details. Tapping the switch then sends the new state to the
 * DVR on a worker thread. Retrofit callbacks update fields and views directly, while the worker
 * thread reports back through a Handler that holds only a weak reference. Its GUARD_SUCCESS or
 * GUARD_FAIL message either keeps the new switch position or rolls it back to bPrevSwitchValue. A
 * 401 on the status request refreshes the token and, given RETRY_GUARD_STATUS, repeats the status
 * request. The dvr_* fields that setWespGruad logs in with are filled only by a successful status
 * response, so a toggle before that uses their initial values.
 */
package com.pelvania.MyCCTV.ebell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.JWespWebEyeConfigControl;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.onMyClickListener;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.RestAPI;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_GuardStatus;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_TokenUpdate;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbellGuard extends Activity {
	private static final String TAG = "EbellGuard";
	/**
	 * Alias for this, used as the Context inside anonymous listener and callback classes, where a
	 * bare this would mean the inner object.
	 */
	protected EbellGuard mypoint = this;
	
	/**
	 * Message codes posted by the setWespGruad worker thread and dispatched in handleMessage.
	 */
	private static final int GUARD_FAIL = 0;
	private static final int GUARD_SUCCESS = 1;
	
	// re-request the guard status after the token has been refreshed
	private static final int RETRY_GUARD_STATUS = 10;
	
	private ImageButton btn_logout = null;
	private ImageButton btn_back = null;
	
	private ImageView imgList = null;
	private TextView txtGuard = null;
	private TextView txtGuardDescription = null;
	private Switch switch_gurad = null;
	
	/**
	 * Progress dialog shown while a request runs; every response, failure and catch path hides it
	 * again.
	 */
	private EbellUtilCheck.statusProgress ebellProgress;

	/**
	 * Text of the progress dialog currently shown, passed back in when hiding it.
	 */
	private String dlgMsg = "";
	/**
	 * Checked state last reported by the change listener, read by the click listener to know what
	 * value to send.
	 */
	private boolean bChangeSwitchValue;
	/**
	 * Last guard state confirmed by the server or the DVR; GUARD_FAIL restores the switch to this
	 * value.
	 */
	private boolean bPrevSwitchValue;
	private int activityMode = -1;	
	
	/**
	 * Code taken from the "supercode" intent extra and sent with every guard status request.
	 */
	private String superCode="";	
	
	/**
	 * DVR connection details, filled from a 200 status response; until then the port stays 80 and
	 * TLS stays off.
	 */
	private String dvr_id = "";
	private String dvr_ip = "";
	private String dvr_pw = "";
	private String dvr_serial = "";
	private int dvr_port = 80;
	private boolean dvr_istls = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ebell_guard);
		ebellProgress = new EbellUtilCheck.statusProgress(mypoint);
		
		// Views are looked up before the listeners below are attached to them.
		initInflate();
		
		Intent it = getIntent();
		superCode = it.getStringExtra("supercode");
		// Created on the main thread, so the Handler is bound to the main Looper and its messages
		// may update views.
		handler = new MyHandler(this);
	    
	    btn_logout.setOnClickListener(new onMyClickListener() {
			
			@Override
			public void onClick(View v) {
				EbellUtilCheck.eBellLogout(mypoint);
			}
			
			@Override
			public void OnRelease() {
			}
		});
	    
	    btn_back.setOnClickListener(new onMyClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
			@Override
			public void OnRelease() {
			}
		});
	    
	    // Only records the new value. For a tap, CompoundButton toggles the state first, which
	    // fires this listener, and then calls the click listener. Calls to setChecked from code
	    // fire only this listener, so restoring or loading a value never triggers a write to the
	    // DVR.
	    switch_gurad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bChangeSwitchValue = isChecked;
			}
		});
	    
	    // Fires only on a user tap, after bChangeSwitchValue already holds the new position.
	    switch_gurad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgMsg = mypoint.getString(R.string.ebell_guard_set);
				ebellProgress.isProgress(true, dlgMsg);
				setWespGruad(bChangeSwitchValue);								
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		// Drops and rebuilds the shared REST client on every resume, so requests use a client
		// created from the current RestAPI state.
		if(RestAPI.getInstance().restApitClient != null){
			RestAPI.getInstance().restApitClient = null;
		}
		RestAPI.getInstance().createRetrofit();
		
		// Records the switch as it stands before the status request, so a later failure has a
		// value to roll back to.
		bPrevSwitchValue = switch_gurad.isChecked();
		
		getGuardStatus();
		
		super.onResume();
	}
		
	@Override
	protected void onPause() {		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// progress stop 
		if(ebellProgress != null) ebellProgress.close();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared client so no later screen reuses it; onResume builds a new one.
		if(RestAPI.getInstance().restApitClient != null){
			RestAPI.getInstance().restApitClient = null;
		}
		// progress stop 
		if(ebellProgress != null) ebellProgress.close();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	// Class
	private static class MyHandler extends Handler {
        private final WeakReference<EbellGuard> mActivity;

        MyHandler(EbellGuard poAct){
            mActivity = new WeakReference<EbellGuard>(poAct);
        }

        public void handleMessage(Message msg) {
            EbellGuard oAct = mActivity.get();

            if (oAct != null ) {
            	oAct.handleMessage(msg);
            }
            else{
                 return;
            }
        }
    };
    
    // 무한 참조로 종료되지 않는 핸들러 문제 해결을 위한 것
    private Handler handler = null;
	
	// -------------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------------
	private void initInflate(){
		btn_logout = (ImageButton)findViewById(R.id.btn_logout);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		
		imgList = (ImageView) findViewById(R.id.imgList);
		txtGuard = (TextView)findViewById(R.id.txtGuard);
		txtGuardDescription = (TextView)findViewById(R.id.txtGuardDescription);
		switch_gurad = (Switch)findViewById(R.id.switch_gurad);
	}
	
	/**
	 * Reads the switch itself, so callers set the switch first and call this afterwards.
	 */
	@SuppressLint("ResourceAsColor")
	private void setUiChange(){
		if(switch_gurad.isChecked()){ // turn on the switch
			imgList.setImageResource(R.drawable.ebell_guard_on);
			txtGuard.setText(mypoint.getString(R.string.ebell_guard_on));
			txtGuard.setTextColor(getColor(R.color.red));
			txtGuardDescription.setText(mypoint.getString(R.string.ebell_guard_descript_2));
		}		
		else{ // turn off the switch
			imgList.setImageResource(R.drawable.ebell_guard_off);
			txtGuard.setText(mypoint.getString(R.string.ebell_guard_off));
			txtGuard.setTextColor(getColor(R.color.blue));
			txtGuardDescription.setText(mypoint.getString(R.string.ebell_guard_descript_1));
		}
	}
	
	/**
	 * Runs on the main thread. On failure, setChecked(bPrevSwitchValue) also fires the change
	 * listener, so bChangeSwitchValue is reset to the old value too. On success, the current
	 * position becomes the new rollback value.
	 */
	@SuppressLint("ResourceAsColor")
	private void handleMessage(Message msg) {
		
		switch (msg.what) {
		case GUARD_FAIL:
			ebellProgress.isProgress(false, dlgMsg);
			
			Toast.makeText(getApplicationContext(),mypoint.getString(R.string.ebell_guard_error), Toast.LENGTH_LONG).show();
			
			// 전 값을 셋팅
			switch_gurad.setChecked(bPrevSwitchValue);
			
			break;
		
		case GUARD_SUCCESS:
			bPrevSwitchValue = switch_gurad.isChecked();
			setUiChange();
			ebellProgress.isProgress(false, dlgMsg);
			break;			
		}
	}
	
	/**
	 * Shows progress and fetches the guard state with an authorization header made of the token
	 * type and the access token joined by a space. Only a 200 updates the DVR fields and the
	 * switch. A 401 hands off to updateAccessToken, and every other status shows a toast and hides
	 * progress.
	 */
	public void getGuardStatus(){
		try{
			dlgMsg = mypoint.getString(R.string.ebell_guard_set);
			ebellProgress.isProgress(true, dlgMsg);			
										
			// RestApi Client 가 널일경우 객체 생성!
			if(RestAPI.getInstance().restApitClient == null)
				RestAPI.getInstance().createRetrofit();				
			
			String getCancelHeader = RestAPI.tokenType + " " + RestAPI.token;
			
			// callback to discern retryMode!
			Call<Res_GuardStatus> restUserCall = RestAPI.getInstance().retrofitExService.getGuardStatus(getCancelHeader, superCode);
			restUserCall.enqueue(new Callback<Res_GuardStatus>(){
				@Override
				public void onResponse(Call<Res_GuardStatus> call, retrofit2.Response<Res_GuardStatus> response) {
					// The callback runs after getGuardStatus has returned, so the try/catch around
					// the enqueue does not cover exceptions thrown here.
					Res_GuardStatus rtnData = response.body();
					
					final int statusCode = response.raw().code();
					if(statusCode == 200){
						// data 전달
						dvr_serial = rtnData.mData.getResultSerial();
						dvr_id = rtnData.mData.getResultDvrId();
						dvr_ip = rtnData.mData.getResultDvrIp();
						dvr_pw = rtnData.mData.getResultDvrPw();
						// Integer.parseInt throws NumberFormatException if the port text is not a
						// plain decimal number.
						dvr_port = Integer.parseInt(rtnData.mData.getResultDvrPort());
						// Only the exact lowercase string "true" turns TLS on; any other value
						// turns it off.
						dvr_istls = rtnData.mData.getResultDvrtls().equals("true")?true:false;
						
						// 현재 guard 상태를 저장하고 UI에 반영
						bPrevSwitchValue = rtnData.mData.getResultConv().equals("true")?true:false;
						switch_gurad.setChecked(bPrevSwitchValue);
						
						setUiChange();
						ebellProgress.isProgress(false, dlgMsg);
						
						call.cancel();
					}
					else if(statusCode == 400){
						// 데이터가 잘못된경우. 
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
						call.cancel();	

					}
					else if(statusCode == 401){
						// 재발급 요청한다.
						call.cancel();				
						
						// Progress is hidden below for this status; the retried getGuardStatus
						// shows it again.
						updateAccessToken(RETRY_GUARD_STATUS);
					}
					else{
						// 서버 에러 가 발생됨.
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
						call.cancel();	
					}
					
					// 200 제외 모든 경우 progress() kill
					if(statusCode != 200){
						ebellProgress.isProgress(false, dlgMsg);								
					}
				}

				@Override
				public void onFailure(Call<Res_GuardStatus> call, Throwable t) {
					// 네트워크 오류 발생시 cancel 하고!
					ebellProgress.isProgress(false, dlgMsg);	
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();					
					
				}
			});				
			
		} catch(IllegalArgumentException e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
		
	}
	/**
	 * Requests new tokens using the refresh token in the header, with the login id and a device
	 * key in the body. The device key is nonceGbn followed directly by did. On 200 it stores the
	 * four returned token values. When reCallIdx is RETRY_GUARD_STATUS, it reruns getGuardStatus
	 * and returns before hiding progress, because the rerun manages the dialog itself. Any other
	 * reCallIdx falls through and hides progress.
	 */
	public void updateAccessToken(final int reCallIdx) {		
		try {
			
		    // RestApi Client 가 널일경우 객체 생성!
			if(RestAPI.getInstance().restApitClient == null)
				RestAPI.getInstance().createRetrofit();
			
			// 엑세스 토큰을 정보를 가져온다. 그리고, retrofit 객체의 토큰 정보에 셋팅
			JsonObject paramObject = new JsonObject();
			paramObject.addProperty("userid", RestAPI.loginOkId);
			paramObject.addProperty("devicekey", EbellUtilCheck.nonceGbn + EbellUtilCheck.did);
			
			String getCancelHeader = RestAPI.tokenType + " " + RestAPI.tokenRefresh;		
			
			// callback to discern retryMode!
			Call<Res_TokenUpdate> restUserCall = RestAPI.getInstance().retrofitExService.updateToken(getCancelHeader, paramObject);
			restUserCall.enqueue(new Callback<Res_TokenUpdate>(){

				@Override
				public void onResponse(Call<Res_TokenUpdate> call, retrofit2.Response<Res_TokenUpdate> response) {
					Res_TokenUpdate rtnData = response.body();
					
					final int statusCode = response.raw().code();
					if(statusCode == 200){
						
						// 발급된 토큰을 저장한다.
						EbellUtilCheck.setToken(mypoint, rtnData.getResultAccessToken(), rtnData.getResultTokenType(), 
								            rtnData.getResultExpires(), rtnData.getResultRefreshToken());
						
						call.cancel();
						
						if(reCallIdx == RETRY_GUARD_STATUS){							
							EbellGuard.this.getGuardStatus();
							return;
														
						}																
											
					}else if(statusCode == 400){
						// 데이터가 잘못된경우. 
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
						call.cancel();	
	
					}else{
						// 서버 에러 가 발생됨.
						Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
						call.cancel();	
					}
					
					// 프로그레스 종료
					ebellProgress.isProgress(false, dlgMsg);		
				}

				@Override
				public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
					// 네트워크 오류 발생시 cancel 하고!
					ebellProgress.isProgress(false, dlgMsg);	
					Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
					call.cancel();
				}
				
			});				
			
		} catch(IllegalArgumentException e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
			ebellProgress.isProgress(false, dlgMsg);
		}
	}
	
	/**
	 * Runs the DVR exchange off the main thread: log in with event 0 and the serial, change the
	 * guard registration, disconnect, then post the result. A failed login posts GUARD_FAIL and
	 * returns straight away.
	 */
	public void setWespGruad(final boolean ischeck){
		try{
			Thread thread = new Thread(new Runnable() {
		        public void run() {	        	
		        	try {
		        		JWespWebEyeConfigControl mWPWebEyeConfigControl = new JWespWebEyeConfigControl(dvr_id, dvr_pw, dvr_ip, dvr_port, dvr_istls);
						
						boolean bRet = mWPWebEyeConfigControl.loginevent(0, dvr_serial);
						
						if(!bRet){
							Message msg = Message.obtain(handler, GUARD_FAIL);
					        handler.sendMessage(msg);	
					        return;
						}
												
						// 응급지킴이 설정 변경.
						boolean bMod = false;
						// An exception here leaves bMod false, so the change is reported as a
						// failure but the disconnect below still runs.
						try {
							bMod = mWPWebEyeConfigControl.setGuardRegistration(ischeck);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// 끝나면 handler 넣어 준다.					
						mWPWebEyeConfigControl.disconnect();
						
						// Message.obtain sets handler as the target; for example, bMod false posts
						// GUARD_FAIL and the switch reverts.
						Message msg = Message.obtain(handler, bMod?GUARD_SUCCESS:GUARD_FAIL);
				        handler.sendMessage(msg);									
						
		        	} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(Message.obtain(handler, GUARD_FAIL));
					}
		        }
		    });	
		    
		    thread.start();  				
		    
		 } catch(IndexOutOfBoundsException e){
	         e.printStackTrace();
	     }catch (NullPointerException e) {
	         e.printStackTrace();
	     }catch (Exception e) {
	          e.printStackTrace();
	     }			
	}	
}
