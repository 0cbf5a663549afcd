/*
 * Shows one admin's id, name, phone and restricted-access flag, all taken from intent extras, and
 * lets the user change that flag on the server. A checkbox click opens a confirmation dialog, and
 * OK calls setAdminOK, which posts the checkbox state. A 401 from that call goes through
 * updateAccessToken, which retries setAdminOK after it gets a new token. An empty access token
 * instead runs reqNonce, then reqLogin with the saved credentials, then setAdminOK. bCurrFlag
 * holds the last server-confirmed value, and every error path resets the checkbox to it. Tokens
 * and the Retrofit client are static fields of KpsUtilCheck.RestAPI, shared with other screens.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KpsAdminInfo extends Activity {
    private static final String TAG = "KpsAdminInfo";
    private ImageButton btn_close;
    /**
     * Reference to this activity, used as the Context inside anonymous callbacks where a bare this
     * would mean the callback.
     */
    protected KpsAdminInfo mypoint;
    private TextView adminid;
    private TextView adminnm;
    private TextView adminphone;
    private CheckBox adminAccess;
    /**
     * Last restricted-access value known to match the server. It is set from the extra in onCreate
     * and changes only after adminConnect returns 200.
     */
    private boolean bCurrFlag;

    /**
     * Authorization value built as tokenType, a space, then token; for example, type T and token X
     * give "T X".
     */
    private String kps_atoken = "";
    /**
     * Same format as kps_atoken but uses tokenRefresh. Only updateToken sends it.
     */
    private String kps_rtoken = "";

    private ProgressDialog mdig;
    private String dlgMsg;
    /**
     * Progress dialog helper shown while reconnecting through reqNonce and reqLogin; it is closed
     * in onDestroy.
     */
    private KpsUtilCheck.statusProgress kpsProgress;

    public KpsAdminInfo() {
        this.mdig = null;
        this.dlgMsg = "";
        this.bCurrFlag = false;
        this.mypoint = this;
        this.kps_atoken = "";
        this.kps_rtoken = "";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.kpsadmininfo);
        this.adminid = (TextView) this.findViewById(R.id.txtrtnadminid);
        this.adminnm = (TextView) this.findViewById(R.id.txtrtnadminnm);
        this.adminphone = (TextView) this.findViewById(R.id.txtrtnadminphone);
        this.adminAccess = (CheckBox) this.findViewById(R.id.chkflag);
        this.btn_close = (ImageButton) this.findViewById(R.id.btn_close);
        final Intent intent = this.getIntent();
        this.adminid.setText(intent.getStringExtra("adminid"));
        this.adminnm.setText(intent.getStringExtra("adminname"));
        this.adminphone.setText(intent.getStringExtra("adminphone"));
        // The box starts checked only when the extra equals exactly "true"; any other string
        // leaves it unchecked, and bCurrFlag mirrors the box.
        if (intent.getStringExtra("restricted_access").equals("true")) {
            this.adminAccess.setChecked(true);
            this.bCurrFlag = true;
        }
        else {
            this.adminAccess.setChecked(false);
            this.bCurrFlag = false;
        }
        this.kpsProgress = new KpsUtilCheck.statusProgress(this.mypoint);
        // A CheckBox toggles itself before its click listener runs, so the dialog confirms the new
        // state. Cancel or any failure later puts back bCurrFlag.
        this.adminAccess.setOnClickListener(new onMyClickListener() {
            public void onClick(final View view) {
            	getPopupMsg();
            }

            public void OnRelease() {
            }
        });
        this.btn_close.setOnClickListener(new onMyClickListener() {
            public void onClick(final View view) {
                KpsAdminInfo.this.onBackPressed();
            }

            public void OnRelease() {
            }
        });
        // Header strings come from the static token state at creation; onResume, updateAccessToken
        // and reqLogin rebuild them after tokens change.
        this.kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
        this.kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;
    }

    @Override
    protected void onResume() {
        // Drops the shared client and builds a fresh one, then reloads both header strings so
        // tokens changed by another screen are used here.
        if (KpsUtilCheck.RestAPI.getInstance().restApitClient != null) {
            KpsUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        KpsUtilCheck.RestAPI.getInstance().createRetrofit();
        this.kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
        this.kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;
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
        // Clears the shared client; each request method here calls createRetrofit when it finds
        // the client null.
        if (KpsUtilCheck.RestAPI.getInstance().restApitClient != null) {
            KpsUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        if (this.kpsProgress != null) {
            this.kpsProgress.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts userid and device key with the refresh header. On 200 it stores the new access token,
     * type and expiry in preferences and in RestAPI's static fields, then rebuilds kps_atoken but
     * not kps_rtoken. A callidx of 5 then retries setAdminOK; other values only store the token.
     * Other codes and failures show a toast and restore the checkbox.
     */
    private void updateAccessToken(final int callidx) {
        try {
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", KpsUtilCheck.RestAPI.loginOkId);
            // The device key is nonceGbn followed by did, built the same way in reqNonce and
            // reqLogin.
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
            KpsUtilCheck.RestAPI.getInstance().retrofitExService.updateToken(this.kps_rtoken, jsonObject).enqueue(new Callback<KpsUtilCheck.Res_TokenUpdate>() {
                public void onResponse(final Call<KpsUtilCheck.Res_TokenUpdate> call, final Response<KpsUtilCheck.Res_TokenUpdate> response) {
                    final KpsUtilCheck.Res_TokenUpdate res_TokenUpdate = response.body();
                    final int code = response.raw().code();
                    if (code == 200) {
                        // Preferences keep the token for later launches, while the static fields
                        // below serve requests made during this run.
                        SharedPreference.putSharedPreference(KpsAdminInfo.this.mypoint, "KPS_ACCESS_TOKEN", res_TokenUpdate.getResultAccessToken());
                        SharedPreference.putSharedPreference(KpsAdminInfo.this.mypoint, "KPS_ACCESS_TOKEN_TYPE", res_TokenUpdate.getResultTokenType());
                        SharedPreference.putSharedPreference(KpsAdminInfo.this.mypoint, "KPS_ACCESS_TOKEN_TIME", res_TokenUpdate.getResultExpires());
                        KpsUtilCheck.RestAPI.token = res_TokenUpdate.getResultAccessToken();
                        KpsUtilCheck.RestAPI.tokenType = res_TokenUpdate.getResultTokenType();
                        KpsUtilCheck.RestAPI.tokenTime = res_TokenUpdate.getResultExpires();
                        KpsAdminInfo.this.kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
                        call.cancel();
                        if (callidx == 5) {
                            KpsAdminInfo.this.setAdminOK();
                        }
                    }
                    else if (code == 400) {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                        KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                    }
                    else if (code == 500) {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                        KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                    }
                    else {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                        KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                    }
                }

                public void onFailure(final Call<KpsUtilCheck.Res_TokenUpdate> call, final Throwable t) {
                    call.cancel();
                    Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                }
            });
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Sends the checkbox state to adminConnect. If no access token exists, it starts reqNonce(5),
     * whose login calls this method again. If loginOkId is missing, it first loads it through
     * setLoginInfo. The body is {"userid": id, "adminconn": "true" or "false"}.
     */
    private void setAdminOK() {
        try {
            // Requires token to be non-null; an empty string means no login has produced a token
            // yet.
            if (KpsUtilCheck.RestAPI.token.equals("")) {
                this.reqNonce(5);
                return;
            }
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            if (KpsUtilCheck.RestAPI.loginOkId == null || KpsUtilCheck.RestAPI.loginOkId.equals("")) {
                KpsUtilCheck.setLoginInfo(this.mypoint);
            }
            final JsonObject jsonObject = new JsonObject();
            String s;
            // Reads the box after the click, so a click that checks it sends "true".
            if (this.adminAccess.isChecked()) {
                s = "true";
            }
            else {
                s = "false";
            }
            jsonObject.addProperty("userid", KpsUtilCheck.RestAPI.loginOkId);
            jsonObject.addProperty("adminconn", s);
            KpsUtilCheck.RestAPI.getInstance().retrofitExService.adminConnect(this.kps_atoken, jsonObject).enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                public void onResponse(final Call<KpsUtilCheck.Res_Api> call, final Response<KpsUtilCheck.Res_Api> response) {
                    final KpsUtilCheck.Res_Api res_Api = response.body();
                    final int code = response.raw().code();
                    if (code == 200) {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_req_ok), Toast.LENGTH_LONG).show();
                        call.cancel();
                        // After success the box's value becomes the confirmed one, so the next
                        // dialog picks its message from this new state.
                        KpsAdminInfo.this.bCurrFlag = KpsAdminInfo.this.adminAccess.isChecked();
                    }
                    else if (code == 400) {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                        KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                    }
                    else if (code == 401) {
                        call.cancel();
                        // On 401 the access token is refreshed, and updateAccessToken(5) repeats
                        // this request with the new header.
                        KpsAdminInfo.this.updateAccessToken(5);
                    }
                    else if (code == 500) {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                        KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                    }
                    else {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                        KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                    }
                }

                public void onFailure(final Call<KpsUtilCheck.Res_Api> call, final Throwable t) {
                    call.cancel();
                    Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    KpsAdminInfo.this.adminAccess.setChecked(KpsAdminInfo.this.bCurrFlag);
                }
            });
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Shows the reconnect progress, clears resNonce, and posts the device key to get a nonce. On
     * 200 it stores the nonce and passes callidx to reqLogin, leaving the progress dialog open for
     * the login. Non-200 responses, failures and thrown exceptions hide the dialog and show a
     * toast.
     */
    public void reqNonce(final int callidx) {
        try {
            this.dlgMsg = this.mypoint.getString(R.string.kps_reconnect_msg);
            this.kpsProgress.isProgress(true, this.dlgMsg);
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            // Cleared first, so after a failed request resNonce is empty rather than an earlier
            // nonce.
            KpsUtilCheck.resNonce = "";
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
            KpsUtilCheck.RestAPI.getInstance().retrofitExService.nonce(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_OneBody>() {
                public void onResponse(final Call<KpsUtilCheck.Res_OneBody> call, final Response<KpsUtilCheck.Res_OneBody> response) {
                    final KpsUtilCheck.Res_OneBody res_OneBody = response.body();
                    if (response.raw().code() == 200) {
                        KpsUtilCheck.resNonce = res_OneBody.getResultDetail();
                        call.cancel();
                        KpsAdminInfo.this.reqLogin(callidx);
                    }
                    else {
                        KpsAdminInfo.this.kpsProgress.isProgress(false, KpsAdminInfo.this.dlgMsg);
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                public void onFailure(final Call<KpsUtilCheck.Res_OneBody> call, final Throwable t) {
                    KpsAdminInfo.this.kpsProgress.isProgress(false, KpsAdminInfo.this.dlgMsg);
                    Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }
        catch (IllegalArgumentException ex) {
            this.kpsProgress.isProgress(false, this.dlgMsg);
            Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex2) {
            this.kpsProgress.isProgress(false, this.dlgMsg);
            Toast.makeText(this.getApplicationContext(), ex2.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs in again with the id and password last saved in preferences; both default to "" when
     * absent.
     */
    public void reqLogin(final int callidx) {
        final String sharedPreference = SharedPreference.getSharedPreference(this.mypoint, "KPS_LAST_LOGIN_ID", "");
        final String sharedPreference2 = SharedPreference.getSharedPreference(this.mypoint, "KPS_LAST_LOGIN_PW", "");
        try {
            if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", sharedPreference);
            // The saved password goes through sendPassEncrypt, the nonce from reqNonce is put in
            // front, and the result goes through sendPassEncrypt again. The sent value therefore
            // changes with every nonce.
            jsonObject.addProperty("password", KpsUtilCheck.sendPassEncrypt(KpsUtilCheck.resNonce + KpsUtilCheck.sendPassEncrypt(sharedPreference2)));
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);
            KpsUtilCheck.RestAPI.getInstance().retrofitExService.login(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_Login>() {
                public void onResponse(final Call<KpsUtilCheck.Res_Login> call, final Response<KpsUtilCheck.Res_Login> response) {
                    final KpsUtilCheck.Res_Login res_Login = response.body();
                    final int code = response.raw().code();
                    // On 200 it saves the credentials and tokens through the KpsUtilCheck helpers.
                    // It then rebuilds both header strings from RestAPI's static fields and, for
                    // callidx 5, retries setAdminOK.
                    if (code == 200) {
                        KpsUtilCheck.setSaveLoginInfo(KpsAdminInfo.this.mypoint, sharedPreference, sharedPreference2);
                        KpsUtilCheck.setToken(KpsAdminInfo.this.mypoint, res_Login.getResultAccessToken(), res_Login.getResultTokenType(), res_Login.getResultExpires(), res_Login.getResultRefreshToken());
                        KpsAdminInfo.this.kps_atoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
                        KpsAdminInfo.this.kps_rtoken = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;
                        call.cancel();
                        if (callidx == 5) {
                            KpsAdminInfo.this.setAdminOK();
                        }
                    }
                    else if (code == 400) {
                        KpsAdminInfo.this.kpsProgress.isProgress(false, KpsAdminInfo.this.dlgMsg);
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
                        call.cancel();
                        // Both 400 and 401 open the KpsLogin screen; this activity is not
                        // finished, so it stays below it in the back stack.
                        final Intent intent = new Intent(KpsAdminInfo.this, KpsLogin.class);
                        KpsAdminInfo.this.startActivity(intent);
                    }
                    else if (code == 401) {
                        KpsAdminInfo.this.kpsProgress.isProgress(false, KpsAdminInfo.this.dlgMsg);
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_login_rewind_error), Toast.LENGTH_LONG).show();
                        call.cancel();
                        final Intent intent2 = new Intent(KpsAdminInfo.this, KpsLogin.class);
                        KpsAdminInfo.this.startActivity(intent2);
                    }
                    else {
                        Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    // Runs after every response code, including 200, so the dialog closes once any
                    // setAdminOK request has been enqueued.
                    KpsAdminInfo.this.kpsProgress.isProgress(false, KpsAdminInfo.this.dlgMsg);
                }

                public void onFailure(final Call<KpsUtilCheck.Res_Login> call, final Throwable t) {
                    KpsAdminInfo.this.kpsProgress.isProgress(false, KpsAdminInfo.this.dlgMsg);
                    Toast.makeText(KpsAdminInfo.this.getApplicationContext(), KpsAdminInfo.this.mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        }
        catch (IllegalArgumentException ex) {
            this.kpsProgress.isProgress(false, this.dlgMsg);
            Toast.makeText(this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex2) {
            this.kpsProgress.isProgress(false, this.dlgMsg);
            Toast.makeText(this.getApplicationContext(), ex2.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Opens this screen with the admin registration of the logged-in user (users/check-admin-registration).
    public static void adminCheck(final Activity from) {
        // Static, so any activity can call it; it sends the current static token as-is, and any
        // non-200 reply only shows an error toast.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", KpsUtilCheck.RestAPI.loginOkId);
        KpsUtilCheck.RestAPI.getInstance().retrofitExService.adminCheck(KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token, jsonObject).enqueue(new Callback<KpsUtilCheck.Res_AdminCheck>() {
            public void onResponse(final Call<KpsUtilCheck.Res_AdminCheck> call, final Response<KpsUtilCheck.Res_AdminCheck> response) {
                if (response.raw().code() == 200) {
                    final Intent intent = new Intent(from, KpsAdminInfo.class);
                    intent.putExtra("adminid", response.body().getResultAdminid());
                    intent.putExtra("adminname", response.body().getResultAdminname());
                    intent.putExtra("adminphone", response.body().getResultAdminphone());
                    // onCreate compares this value with "true" to set the initial checkbox state.
                    intent.putExtra("restricted_access", response.body().getResultRestricted_access());
                    from.startActivity(intent);
                } else {
                    Toast.makeText(from.getApplicationContext(), from.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                }
                call.cancel();
            }

            public void onFailure(final Call<KpsUtilCheck.Res_AdminCheck> call, final Throwable t) {
                Toast.makeText(from.getApplicationContext(), from.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                call.cancel();
            }
        });
    }

    /**
     * Chooses the message from bCurrFlag, the state before the click: false gives the confirm
     * text, true gives the fail text. OK calls setAdminOK and Cancel restores the box. Because the
     * dialog is not cancelable, back and outside touches cannot close it without a choice.
     */
    private void getPopupMsg() {
    	String sPopMsg = "";
    	if(bCurrFlag == false) {
    		sPopMsg = this.mypoint.getString(R.string.kps_admin_user_confirm);
    	} else {
    		sPopMsg = this.mypoint.getString(R.string.kps_admin_user_fail);
    	}
        AlertDialog.Builder builder = new AlertDialog.Builder(mypoint)
        	    .setTitle(mypoint.getString(R.string.kps_noti))
        	    .setMessage(sPopMsg)
        	    .setCancelable(false)
        	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// setAdminOK reads the checkbox, which already holds the state the user
						// just clicked to.
						KpsAdminInfo.this.setAdminOK();
						dialog.cancel();
					}
		        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						KpsAdminInfo.this.adminAccess.setChecked(bCurrFlag);
					}
				}).setCancelable(false);
        builder.create().show();
    
    }
}
