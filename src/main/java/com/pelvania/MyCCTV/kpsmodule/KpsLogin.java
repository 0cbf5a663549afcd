/*
 * Runs the sign-in screen as a chain of asynchronous REST calls, each started from the success
 * branch of the one before. AppReInstall decides whether a reinstall request comes first; reqNonce
 * then fetches a nonce, reqLogin sends the ID with a nonce-bound password, and getUnitList
 * downloads the unit list before StartTabView opens. A 400 from login opens an SMS verification
 * dialog that calls reqLogin again once the code checks out, and a 401 from the unit list
 * refreshes the access token and retries. Failures of the nonce or login calls are counted in
 * loginErrorCount, and reConnectApi decides between another attempt and giving up. The flow is
 * shared through static KpsUtilCheck fields and the msg/title fields that the progress dialog
 * displays.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvania.MyCCTV.ArchiveDbAdapter;
import com.pelvania.MyCCTV.BackPressCloseHandler;
import com.pelvania.MyCCTV.NotiDbAdapter;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.UnitDbAdapter;
import com.pelvania.MyCCTV.Utility;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KpsLogin extends Activity {
    private static final String TAG = "KPS_LOGIN";
    /**
     * Static handle to the current instance, used as the Context by every callback and helper
     * below; it is reassigned each time onCreate runs.
     */
    public static Context mypoint = null;
    BackPressCloseHandler backPressHandler;
    private UnitDbAdapter dbAdapter;
    InputMethodManager inputMethodManager;

    EditText edtId = null;
    EditText edtPw = null;

    CheckBox chkLogin = null;
    Button btnLogin = null;
    Button btnNew = null;
    Button btnCustom = null;
    Button btnFind = null;

    /**
     * Set from the "k_autoflag" extra; when true the saved password is filled in and login starts
     * straight from onCreate without a button press.
     */
    private boolean k_autochk = false;
    /**
     * Value of the "NOTI" extra, forwarded unchanged to StartTabView after a successful login;
     * onNewIntent keeps it current when this instance is reused.
     */
    private boolean k_notiflag = false;
    /**
     * Countdown shown on the SMS request button while a verification code is pending; null
     * whenever no countdown is running.
     */
    CountDownTimer authtimer = null;

    Button btnpop_idconfirm = null;
    Button btnpop_ok = null;
    Button btnpop_cancel = null;
    EditText txtpop_num = null;
    EditText txtpop_validnum = null;
    AlertDialog dialog = null;

    /**
     * True once an SMS code request has been sent and has not failed; the dialog's OK button
     * refuses to verify a code until this is set.
     */
    private boolean sendChecker = false;

    /**
     * Counts consecutive nonce or login failures; reConnectApi resets it to zero when it reaches
     * 3, so at most three attempts run per round.
     */
    private int loginErrorCount = 0;
    private ProgressDialog mdig = null;
    /**
     * Message and title that statusProgress puts on the progress dialog; failure paths overwrite
     * them before the next attempt shows the dialog again.
     */
    private String msg = "환경 구성중 입니다.";
    private String title = "서버 접속중..";

    /**
     * Length of the SMS code countdown: 120 seconds, ticking once per second through
     * COUNT_DOWN_INTERVAL.
     */
    private static final int MILLISINFUTURE = 120 * 1000;
    private static final int COUNT_DOWN_INTERVAL = 1000;    // 화면에 보여주는 시간(주기)

    private NotiDbAdapter notidbAdapter = null;
    private ArchiveDbAdapter notiArchdbAdapter = null;

    /**
     * Tracks whether the password is currently shown as plain text by the eye icon toggle.
     */
    private boolean bEye = false;
    private SharedPreferences appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal must be requested before setContentView, so it runs right after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kpslogin);
        mypoint = this;

        edtId = (EditText) findViewById(R.id.txtid);
        edtPw = (EditText) findViewById(R.id.txtpw);
        chkLogin = (CheckBox) findViewById(R.id.chklogin);
        btnLogin = (Button) findViewById(R.id.btnlogin);
        btnNew = (Button) findViewById(R.id.btnnew);
        btnCustom = (Button) findViewById(R.id.btncustom);
        btnFind = (Button) findViewById(R.id.btnfind);

        // 비밀번호 숨김/보기 기능
        Drawable ic_pw = getResources().getDrawable(R.drawable.eye_slash);
        Drawable ic_pw_on = getResources().getDrawable(R.drawable.eye);
        // Both eye icons are sized to 25 dp, converted to pixels, because setCompoundDrawables
        // draws a drawable only within the bounds set on it.
        int dpWidth = KpsUtilCheck.dpToPx(mypoint, 25);
        int dpHeight = KpsUtilCheck.dpToPx(mypoint, 25);
        ic_pw.setBounds(0, 0, dpWidth, dpHeight);
        ic_pw_on.setBounds(0, 0, dpWidth, dpHeight);
        edtPw.setCompoundDrawables(null, null, ic_pw, null);
        edtPw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is handled, and only when its raw X lies at or right of the
                // field's right edge minus its total right padding, which is where the icon is
                // drawn; touches elsewhere return false so normal text editing goes on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= edtPw.getRight() - edtPw.getTotalPaddingRight()) {
                        if (!bEye) {
                            bEye = true;
                            edtPw.setCompoundDrawables(null, null, ic_pw_on, null);
                            edtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            bEye = false;
                            edtPw.setCompoundDrawables(null, null, ic_pw, null);
                            edtPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        // Changing the input type moves the cursor, so it is put back at the end
                        // of the text; returning true consumes the tap so the field does not also
                        // handle it.
                        edtPw.setSelection(edtPw.getText().length());
                        return true;
                    }
                }
                return false;
            }
        });

        // 로그인 체크
        SharedPreference.putSharedPreference(mypoint, "NOTI_LOGIN_FLAG", false);
        Intent dataIntent = getIntent();
        k_autochk = dataIntent.getBooleanExtra("k_autoflag",false);
        k_notiflag = dataIntent.getBooleanExtra("NOTI", false);

        // 아이디 입력 길이 체크
        InputFilter[] filterArrId = new InputFilter[1];
        // Caps the ID at 30 and the password at 20 through KpsUtilCheck.ByteLengthFilter with the
        // KSC5601 charset; each array holds exactly one filter, so these replace any filters set
        // in the layout.
        filterArrId[0] = new KpsUtilCheck.ByteLengthFilter(30, "KSC5601", "id");
        edtId.setFilters(filterArrId);

        // 비밀번호 입력 길이 체크
        InputFilter[] filterArrPw = new InputFilter[1];
        filterArrPw[0] = new KpsUtilCheck.ByteLengthFilter(20, "KSC5601", "pw");
        edtPw.setFilters(filterArrPw);

        // Pre-fills the ID from the last successful login kept in KpsUtilCheck.RestAPI; the
        // password is pre-filled only for auto-login.
        if(KpsUtilCheck.RestAPI.loginOkId != null && !KpsUtilCheck.RestAPI.loginOkId.equals("")) {
            edtId.setText(KpsUtilCheck.RestAPI.loginOkId);
        }

        if(k_autochk) {
            if(KpsUtilCheck.RestAPI.loginOkPw != null && !KpsUtilCheck.RestAPI.loginOkPw.equals("")) {
                edtPw.setText(KpsUtilCheck.RestAPI.loginOkPw);
            }
        }

        chkLogin.setChecked(k_autochk);

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        dbAdapter = new UnitDbAdapter(this);

        // With auto-login, a toast is shown when the stored ID and password are both empty
        // strings; otherwise the progress dialog opens and the login chain starts at once.
        if(k_autochk){
            if(KpsUtilCheck.RestAPI.loginOkId != null && KpsUtilCheck.RestAPI.loginOkId.equals("")
                    && KpsUtilCheck.RestAPI.loginOkPw != null && KpsUtilCheck.RestAPI.loginOkPw.equals("")) {
                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_msg1), Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown here because AppReInstall only shows it itself when
                // k_autochk is false.
                statusProgress(false);
                AppReInstall();
            }
        }

        backPressHandler = new BackPressCloseHandler(this);

        // Saves the checkbox state to the KPS_AUTO_LOGIN preference on every click, separately
        // from the k_autochk value this screen received.
        chkLogin.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View view) {
                if(chkLogin.isChecked()){
                    SharedPreference.putSharedPreference(mypoint, "KPS_AUTO_LOGIN", true);
                }else{
                    SharedPreference.putSharedPreference(mypoint, "KPS_AUTO_LOGIN", false);
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        // Manual login enters the same chain as auto-login, through AppReInstall.
        btnLogin.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                AppReInstall();
            }

            @Override
            public void OnRelease() {

            }
        });

        btnNew.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mypoint, KpsNewAccount.class);
                startActivity(intent);
            }

            @Override
            public void OnRelease() {

            }
        });

        btnCustom.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mypoint.getString(R.string.kps_login_url)));
                startActivity(intent);
            }

            @Override
            public void OnRelease() {

            }
        });

        btnFind.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mypoint, KpsPasswordFind.class);
                //중복 액티비티를 방지하기 위해 사용
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);
            }

            @Override
            public void OnRelease() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        k_notiflag = intent.getBooleanExtra("NOTI", false);
    }

    @Override
    public void onBackPressed() {
        backPressHandler.onBackPressed();
    }

    @Override
    protected void onResume() {
        if(KpsUtilCheck.RestAPI.getInstance().restApitClient != null) {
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
        if(KpsUtilCheck.RestAPI.getInstance().restApitClient != null) {
            KpsUtilCheck.RestAPI.getInstance().restApitClient = null;
        }
        if(dbAdapter != null) {
            dbAdapter.close();
        }

        if(notidbAdapter != null) {
            notidbAdapter.close();
        }

        if(notiArchdbAdapter !=  null) {
            notiArchdbAdapter.close();
        }

        if(mdig != null) {
            mdig.dismiss();
            mdig = null;
        }
        super.onDestroy();
    }

    /**
     * Sends the device key, KpsUtilCheck.nonceGbn followed by KpsUtilCheck.did, to the reinstall
     * endpoint. Only a 200 clears the KPS_RE_INSTALL preference and goes on to reqNonce, so later
     * logins skip this step; every other result hides the progress dialog and stops the chain with
     * a toast.
     */
    public void reqReinstall(){
        try{
            if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

            KpsUtilCheck.RestAPI.getInstance().retrofitExService.reInstall(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
                    KpsUtilCheck.Res_Api apidata = response.body();
                    int responseCode = response.raw().code();
                    // The status code is read from the raw response, so 400 and 500 can each get
                    // their own message; the body is not used in any branch.
                    if(responseCode == 200) {
                        SharedPreference.putSharedPreference(mypoint, "KPS_RE_INSTALL", false);
                        call.cancel();
                        reqNonce();

                    }else if(responseCode == 400){
                        statusProgress(true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }else if(responseCode == 500){
                        statusProgress(true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }else{
                        statusProgress(true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
                    statusProgress(true);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        }
    }

    /**
     * First networked step of every login attempt, including each retry from reConnectApi. After
     * checking the inputs it saves the typed ID and password as the last login, clears the stored
     * token through setToken, and empties resNonce so a failed request leaves no old nonce behind.
     * A 200 stores the nonce and calls reqLogin; any other outcome counts a failure and hands over
     * to reConnectApi.
     */
    public void reqNonce(){
        try {
            // An empty ID or password stops here; CheckVaild has already hidden the dialog and
            // shown a toast.
            if(CheckVaild() == false) {
                return;
            }

            SharedPreference.putSharedPreference(mypoint, "KPS_LAST_LOGIN_ID", edtId.getText().toString());
            SharedPreference.putSharedPreference(mypoint, "KPS_LAST_LOGIN_PW", edtPw.getText().toString());

            KpsUtilCheck.setToken(mypoint, "", "", "", "");

            if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }

            KpsUtilCheck.resNonce = "";

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

            KpsUtilCheck.RestAPI.getInstance().retrofitExService.nonce(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_OneBody>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_OneBody> call, Response<KpsUtilCheck.Res_OneBody> response) {
                    KpsUtilCheck.Res_OneBody nonceResult = response.body();
                    int responseCode = response.raw().code();
                    if(responseCode == 200){
                        // The nonce is taken from the body only on a 200, and reqLogin depends on
                        // it being set here.
                        KpsUtilCheck.resNonce = nonceResult.getResultDetail();
                        call.cancel();
                        reqLogin();
                    }else{
                        call.cancel();
                        loginErrorCount++;
                        msg = "";
                        title = "Fail Message";

                        // On the third failure the message is replaced by a fixed string instead
                        // of showing the attempt number; for example a second failure shows the
                        // server-error text, the retry text and the number 2.
                        if(loginErrorCount == 3){
                            msg = mypoint.getString(R.string.kps_serverGetUnit);
                        }else{
                            msg = mypoint.getString(R.string.kps_error_500) + mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                        }
                        reConnectApi(loginErrorCount);
                    }
                }
                @Override
                public void onFailure(Call<KpsUtilCheck.Res_OneBody> call, Throwable t) {
                    call.cancel();

                    loginErrorCount++;
                    msg = "";
                    title = "Fail Message";

                    if(loginErrorCount == 3){
                        msg = mypoint.getString(R.string.kps_serverGetUnit);
                    }else{
                        // A transport failure shows only the retry text and count, without the
                        // server-error prefix used for non-200 replies.
                        msg = mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                    }
                    reConnectApi(loginErrorCount);
                }
            });
        } catch (IllegalArgumentException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        }
    }

    /**
     * Sends the ID, the device key and a password bound to the current nonce. A 200 means success;
     * 400 is treated as a request for SMS verification; 401 gets an invalid-input toast; other
     * codes and transport failures count toward loginErrorCount like nonce failures do. It is also
     * called again after SMS verification, then reusing the nonce already in
     * KpsUtilCheck.resNonce.
     */
    public void reqLogin() {
        try {
            if (CheckVaild() == false) {
                return;
            }

            try {
                if (KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                    KpsUtilCheck.RestAPI.getInstance().createRetrofit();
                }

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userid", edtId.getText().toString());
                // The password goes through sendPassEncrypt, the nonce is put in front of the
                // result, and the joined string goes through sendPassEncrypt again, so the value
                // sent changes with each nonce.
                jsonObject.addProperty("password", KpsUtilCheck.sendPassEncrypt(KpsUtilCheck.resNonce + KpsUtilCheck.sendPassEncrypt(edtPw.getText().toString())));
                jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

                KpsUtilCheck.RestAPI.getInstance().retrofitExService.login(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_Login>() {
                    @Override
                    public void onResponse(Call<KpsUtilCheck.Res_Login> call, Response<KpsUtilCheck.Res_Login> response) {
                        KpsUtilCheck.Res_Login loginResult = response.body();
                        int responseCode = response.raw().code();
                        if(responseCode == 200){
                            // 다른유저 모두 삭제
                            deleteNotiData();

                            KpsUtilCheck.setSaveLoginInfo(mypoint, edtId.getText().toString(), edtPw.getText().toString());
                            // Saves the credentials and the token fields from the body;
                            // getUnitList then builds its authorization header from
                            // KpsUtilCheck.RestAPI.
                            KpsUtilCheck.setToken(mypoint, loginResult.getResultAccessToken(), loginResult.getResultTokenType(), loginResult.getResultExpires(), loginResult.getResultRefreshToken());
                            call.cancel();
                            getUnitList();
                        } else {
                            if (responseCode == 400) {
                                statusProgress(true);
                                call.cancel();
                                // The progress dialog is hidden before the SMS dialog opens so the
                                // user can type into it.
                                popSmsAuth();
                            } else if (responseCode == 401) {
                                statusProgress(true);
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_ap), Toast.LENGTH_SHORT).show();
                                call.cancel();
                            } else {
                                call.cancel();
                                loginErrorCount++;
                                msg = "";
                                title = "Fail Message";

                                if (loginErrorCount == 3) {
                                    msg = mypoint.getString(R.string.kps_serverGetUnit);
                                } else {
                                    msg = mypoint.getString(R.string.kps_error_500) + mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                                }
                                reConnectApi(loginErrorCount);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<KpsUtilCheck.Res_Login> call, Throwable t) {
                        call.cancel();

                        loginErrorCount++;
                        msg = "";
                        title = "Fail Message";

                        if (loginErrorCount == 3) {
                            msg = mypoint.getString(R.string.kps_serverGetUnit);
                        } else {
                            msg = mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                        }
                        reConnectApi(loginErrorCount);
                    }
                });
            } catch (IllegalArgumentException ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                statusProgress(true);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                statusProgress(true);
            }
        }catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // 다른 로그인 사용자 모두 삭제
    private void deleteNotiData() {
        try {
            if(!KpsUtilCheck.RestAPI.loginOkId.equals(edtId.getText().toString())) {
                notidbAdapter = new NotiDbAdapter(mypoint);
                notidbAdapter.open();
                notidbAdapter.clearTable();
                notidbAdapter.close();

                Utility.try2SleepMilliSec(100);

                notiArchdbAdapter = new ArchiveDbAdapter(mypoint);
                notiArchdbAdapter.open();
                notiArchdbAdapter.clearTable();
                notiArchdbAdapter.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            if(notidbAdapter != null) {
                notidbAdapter.close();
            }
            if(notiArchdbAdapter != null) {
                notiArchdbAdapter.close();
            }
        }
    }

    /**
     * Fetches the units for the logged-in account using the "tokenType token" authorization
     * string. On a 200 the local unit table is rebuilt from the list, or wiped when the list is
     * empty, and StartTabView opens with the NOTI flag while this screen finishes. A 401 starts a
     * token refresh that calls this method again; other codes hide the dialog with a toast.
     */
    public void getUnitList() {
        try {
            if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            String bearer = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.token;
            KpsUtilCheck.RestAPI.getInstance().retrofitExService.getUnitList(bearer, KpsUtilCheck.RestAPI.loginOkId).enqueue(new Callback<KpsUtilCheck.Res_UnitList>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_UnitList> call, Response<KpsUtilCheck.Res_UnitList> response) {
                    KpsUtilCheck.Res_UnitList resultUnitList = response.body();
                    int responseCode = response.raw().code();
                    if(responseCode == 200) {
                        // The body is only read on the 200 branch; an empty list goes to DeleteDb
                        // so units from an earlier account do not stay.
                        if(resultUnitList.mDatalist.size() > 0) {
                            KpsUtilCheck.UnitRestore(resultUnitList, dbAdapter, mypoint);
                        }else {
                            KpsUtilCheck.DeleteDb(dbAdapter, mypoint);
                        }
                        call.cancel();
                        Intent naviIntent = new Intent(mypoint, StartTabView.class);
                        naviIntent.putExtra("NOTI", k_notiflag);
                        startActivity(naviIntent);
                        finish();
                    }else if(responseCode == 400) {
                        statusProgress(true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }else if(responseCode == 401) {
                        statusProgress(true);
                        call.cancel();
                        updateAccessToken(0);
                    }else {
                        statusProgress(true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_UnitList> call, Throwable t) {
                    // A transport failure only hides the dialog, with no toast, leaving the user
                    // on the login screen.
                    statusProgress(true);
                    call.cancel();
                }
            });
        }catch (IllegalArgumentException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        }
    }

    /**
     * Asks for a new access token, sending the refresh token in the authorization header and the
     * ID and device key in the body. On a 200 the token, type and expiry are written both to
     * preferences and to the RestAPI statics, so later calls in this process use them. reCallIdx 0
     * means getUnitList is retried afterwards; any other value only refreshes.
     */
    public void updateAccessToken(final int reCallIdx) {
        try {
            if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userid", KpsUtilCheck.RestAPI.loginOkId);
            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

            String bearer = KpsUtilCheck.RestAPI.tokenType + " " + KpsUtilCheck.RestAPI.tokenRefresh;
            KpsUtilCheck.RestAPI.getInstance().retrofitExService.updateToken(bearer, jsonObject).enqueue(new Callback<KpsUtilCheck.Res_TokenUpdate>() {
                @Override
                public void onResponse(Call<KpsUtilCheck.Res_TokenUpdate> call, Response<KpsUtilCheck.Res_TokenUpdate> response) {
                    KpsUtilCheck.Res_TokenUpdate tokenResult = response.body();
                    int responseCode = response.raw().code();
                    if(responseCode == 200){
                        SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN", tokenResult.getResultAccessToken());
                        SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TYPE", tokenResult.getResultTokenType());
                        SharedPreference.putSharedPreference(mypoint, "KPS_ACCESS_TOKEN_TIME", tokenResult.getResultExpires());

                        KpsUtilCheck.RestAPI.token = tokenResult.getResultAccessToken();
                        KpsUtilCheck.RestAPI.tokenType = tokenResult.getResultTokenType();
                        KpsUtilCheck.RestAPI.tokenTime = tokenResult.getResultExpires();

                        call.cancel();
                        // Only index 0 leads to a follow-up call; getUnitList is the only caller
                        // here and always passes 0.
                        if(reCallIdx == 0) {
                            getUnitList();
                        }
                    }else if(responseCode == 400){
                        statusProgress(true);
                        call.cancel();
                    }else{
                        statusProgress(true);
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<KpsUtilCheck.Res_TokenUpdate> call, Throwable t) {
                    statusProgress(true);
                    call.cancel();
                }
            });
        } catch (IllegalArgumentException ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        }
    }

    /**
     * Builds a modal dialog for SMS verification: the user enters a phone number, requests a code,
     * which starts a 120-second countdown on the request button, then enters the 6-character code.
     * A successful check closes the dialog through the cancel button's handler and runs reqLogin
     * again. The dialog cannot be dismissed by back or outside taps, so the cancel button is the
     * only way out apart from success.
     */
    private void popSmsAuth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mypoint);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.kpsrecvsms, null);
        builder.setView(dialoglayout);
        txtpop_num = (EditText)dialoglayout.findViewById(R.id.txtpop_num);
        // The phone field starts with the "010" prefix; the request button accepts the number only
        // once it has at least 10 characters.
        txtpop_num.setText("010");
        txtpop_validnum = (EditText) dialoglayout.findViewById(R.id.txtpop_validnum);

        // ByteLengthFilter 적용
        InputFilter[] filterValidnum = new InputFilter[1];
        // The code field is capped at 6 through the same byte-length filter; the OK button also
        // requires at least 6, so exactly 6 are needed.
        filterValidnum[0] = new KpsUtilCheck.ByteLengthFilter(6, "KSC5601", "");
        txtpop_validnum.setFilters(filterValidnum);

        btnpop_idconfirm = (Button)dialoglayout.findViewById(R.id.btnpop_idconfirm);
        btnpop_ok = (Button)dialoglayout.findViewById(R.id.btnpop_ok);
        btnpop_cancel = (Button)dialoglayout.findViewById(R.id.btnpop_cancel);
        dialog = builder.create();
        txtpop_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Showing the keyboard is posted to the field's queue so it runs after the focus
                // change has been handled.
                txtpop_num.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(txtpop_num, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        txtpop_num.requestFocus();

        btnpop_idconfirm.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                if(txtpop_num.getText().toString().equals("") || txtpop_num.getText().length() < 10){
                    txtpop_num.setFocusableInTouchMode(true);
                    txtpop_num.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_phone), Toast.LENGTH_SHORT).show();
                }else {
                    // The flag is set and the countdown started before the reply arrives; any
                    // non-200 reply or failure clears the flag and stops the countdown, so the
                    // button can be used again.
                    sendChecker = true;
                    start_authTimer();

                    try{
                        if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                            KpsUtilCheck.RestAPI.getInstance().createRetrofit();
                        }
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("userid", edtId.getText().toString());
                        jsonObject.addProperty("phone", txtpop_num.getText().toString());

                        KpsUtilCheck.RestAPI.getInstance().retrofitExService.smsLoginAuth(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                            @Override
                            public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
                                KpsUtilCheck.Res_Api authResult = response.body();
                                int responseCode = response.raw().code();
                                if(responseCode == 200) {
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_msg), Toast.LENGTH_SHORT).show();
                                    // On success focus moves to the code field for entry.
                                    txtpop_validnum.setFocusableInTouchMode(true);
                                    txtpop_validnum.requestFocus();
                                }else if(responseCode == 400) {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_sms_phone_invalid), Toast.LENGTH_SHORT).show();
                                }else if(responseCode == 500) {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                                }else {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                }
                                if(responseCode != 200) {
                                    sendChecker = false;
                                    stop_authTimer();
                                }
                                call.cancel();
                            }

                            @Override
                            public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                call.cancel();
                                sendChecker = false;
                                stop_authTimer();
                            }
                        });
                    }catch(IllegalArgumentException ex){
                        ex.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        btnpop_ok.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                if(sendChecker == false){
                    btnpop_idconfirm.setFocusableInTouchMode(true);
                    btnpop_idconfirm.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_authbofore), Toast.LENGTH_SHORT).show();
                }else{
                    // The length is checked only after a code request is recorded, so the order of
                    // the toasts tells the user which step is missing.
                    if(txtpop_validnum.length() < 6){
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_length), Toast.LENGTH_SHORT).show();
                    }else{
                        sendChecker = true;

                        try{
                            if(KpsUtilCheck.RestAPI.getInstance().restApitClient == null) {
                                KpsUtilCheck.RestAPI.getInstance().createRetrofit();
                            }
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("userid", edtId.getText().toString());
                            jsonObject.addProperty("phone", txtpop_num.getText().toString());
                            jsonObject.addProperty("authcode", txtpop_validnum.getText().toString());
                            jsonObject.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

                            KpsUtilCheck.RestAPI.getInstance().retrofitExService.smsLoginChk(jsonObject).enqueue(new Callback<KpsUtilCheck.Res_Api>() {
                                @Override
                                public void onResponse(Call<KpsUtilCheck.Res_Api> call, Response<KpsUtilCheck.Res_Api> response) {
                                    KpsUtilCheck.Res_Api authChkResult = response.body();
                                    int responseCode = response.raw().code();
                                    if(responseCode == 200) {
                                        // The progress dialog is shown before the SMS dialog is
                                        // closed, so it stays up while reqLogin runs.
                                        statusProgress(false);
                                        call.cancel();
                                        // Uses the cancel handler to stop the timer, hide every
                                        // keyboard and dismiss the dialog in one step before
                                        // logging in again.
                                        btnpop_cancel.callOnClick();

                                        reqLogin();
                                    }else if(responseCode == 400){
                                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                                    }else if(responseCode == 401) {
                                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_fail), Toast.LENGTH_SHORT).show();
                                    }else if(responseCode == 500){
                                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                    }

                                    // Every non-200 result drops the pending code: the flag is
                                    // cleared and the countdown stopped, so a new code must be
                                    // requested.
                                    if(responseCode != 200) {
                                        statusProgress(true);
                                        sendChecker = false;
                                        stop_authTimer();
                                        call.cancel();
                                    }
                                }

                                @Override
                                public void onFailure(Call<KpsUtilCheck.Res_Api> call, Throwable t) {
                                    statusProgress(true);
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                    call.cancel();
                                    sendChecker = false;
                                    stop_authTimer();
                                }
                            });
                        }catch(IllegalArgumentException ex){
                            ex.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        btnpop_cancel.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                stop_authTimer();
                inputMethodManager.hideSoftInputFromWindow(txtpop_num.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(edtPw.getWindowToken(),0);
                inputMethodManager.hideSoftInputFromWindow(edtId.getWindowToken(),0);
                dialog.dismiss();
            }

            @Override
            public void OnRelease() {

            }
        });
        dialog.setTitle(mypoint.getString(R.string.kps_phone_auth_text));
        dialog.setIcon(R.drawable.icon_kps);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Creates a new countdown on each call; the ticks disable the request button and show the time
     * left, and the finish handler puts back the request label and enables it.
     */
    private void start_authTimer() {
        authtimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                // Seconds are the total seconds minus whole minutes in seconds; for example 95000
                // ms gives 1 minute and 95 − 60 = 35 seconds, shown as "01 : 35".
                long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                String outputString = String.format("%02d : %02d", min, sec);

                btnpop_idconfirm.setText(outputString);
                btnpop_idconfirm.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnpop_idconfirm.setText(String.valueOf(mypoint.getString(R.string.kps_auth_text_recv)));
                btnpop_idconfirm.setEnabled(true);
            }
        };
        authtimer.start();
    }

    /**
     * Cancels any running countdown and puts the request button back right away; errors are caught
     * so that closing the dialog still goes on.
     */
    private void stop_authTimer() {
        try{
            if(authtimer != null) {
                authtimer.cancel();
                authtimer = null;
            }
            btnpop_idconfirm.setText(String.valueOf(mypoint.getString(R.string.kps_auth_text_recv)));
            btnpop_idconfirm.setEnabled(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decides after each counted failure: below 3 the whole nonce and login sequence runs again
     * through reqNonce with the progress dialog showing the retry message. At 3 the count resets
     * to 0; if the typed ID and password equal the last successful login, StartTabView opens
     * without the server's unit list, otherwise a server-error toast is shown and the user stays
     * here.
     */
    private void reConnectApi(int mCount) {
        // Shows the dialog with the msg and title the caller just set, so the retry count is
        // visible during the next attempt.
        statusProgress(false);
        if(mCount == 3){
            loginErrorCount = 0;
            msg = mypoint.getString(R.string.ebell_set_server);
            title = mypoint.getString(R.string.ebell_connect_server);
            if(KpsUtilCheck.RestAPI.loginOkId.equals(edtId.getText().toString()) && edtPw.getText().toString().equals(KpsUtilCheck.RestAPI.loginOkPw)) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                statusProgress(true);
                Intent intent = new Intent(mypoint, StartTabView.class);
                startActivity(intent);
                finish();
            }else {
                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                statusProgress(true);
            }
        }else{
            reqNonce();
        }
    }

    /**
     * Shows or hides the shared progress dialog on the UI thread, so it can be called from any
     * callback. Hiding only dismisses and keeps the instance for reuse; showing creates it on
     * first use, hides both keyboards, and always applies the current title and msg before showing
     * it if it is not already visible.
     */
    private void statusProgress(final boolean hide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(hide){
                    if(mdig != null && mdig.isShowing()) {
                        mdig.dismiss();
                    }
                }else{
                    inputMethodManager.hideSoftInputFromWindow(edtPw.getWindowToken(),0);
                    inputMethodManager.hideSoftInputFromWindow(edtId.getWindowToken(),0);
                    if(mdig == null) {
                        mdig = KpsUtilCheck.setupProgressDialog(mypoint);
                        mdig.setTitle(title);
                        mdig.setMessage(msg);
                        if(!mdig.isShowing()) {
                            mdig.show();
                        }
                    }else if(mdig != null){
                        mdig.setTitle(title);
                        mdig.setMessage(msg);
                        if(!mdig.isShowing()) {
                            mdig.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks the ID first, then the password; the first empty one hides the progress dialog, takes
     * focus and gets a toast, and false makes the caller stop before any network call.
     */
    private boolean CheckVaild() {
        if(edtId.getText().toString().equals("")){
            statusProgress(true);
            edtId.setFocusableInTouchMode(true);
            edtId.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_admin), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(edtPw.getText().toString().equals("")){
            statusProgress(true);
            edtPw.setFocusableInTouchMode(true);
            edtPw.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Entry point for both manual and auto login. KPS_RE_INSTALL defaults to true, so with no
     * saved value the reinstall request runs first; once it has been cleared, login starts
     * directly at reqNonce.
     */
    private void AppReInstall() {
        if (SharedPreference.getBooleanSharedPreference(mypoint, "KPS_RE_INSTALL", true)) {
            reqReinstall();
        }else{
            // Auto-login already showed the progress dialog in onCreate, so it is only shown here
            // for a manual login.
            if(!k_autochk) {
                statusProgress(false);
            }
            reqNonce();
        }
    }
}
