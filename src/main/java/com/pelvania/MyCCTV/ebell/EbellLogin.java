/*
 * Runs the ebell login screen: it restores saved credentials from shared preferences and logs in
 * through a two-step REST exchange. reqNonce fetches a nonce into the shared
 * EbellUtilCheck.resNonce. Only on a 200 response does reqLogin send the id together with a
 * password encrypted over that nonce. Non-success results from both requests go to reConnectApi,
 * which calls reqNonce again until loginErrorCount reaches 3, then resets it and either opens
 * EbellMain for a cached admin account or stops. statusProgress shows or hides one shared
 * ProgressDialog using the title and msg fields the callbacks set just before calling it.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvania.MyCCTV.BackPressCloseHandler;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.onMyClickListener;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.ByteLengthFilter;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.RestAPI;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_Login;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_OneBody;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.did;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.nonceGbn;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.resNonce;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setLoginInfo;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setSaveLoginInfo;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setToken;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setupProgressDialog;

/**
 * Activity holding the login form; its static mypoint context and the static RestAPI client are
 * read across all its methods and callbacks.
 */
public class EbellLogin extends Activity{
    private static final String TAG = "EBELL_LOGIN";

    /**
     * Reassigned on every onCreate and used as the Context for preferences, string lookups, dpToPx
     * and the intents this class starts.
     */
    public static Context mypoint; // 현재 자신의 컨텍스트를 저장해 놓는다.

    BackPressCloseHandler backPressHandler; // 뒤로가기 처리 클래스 instance
    InputMethodManager inputMethodManager; // 키패드 내리기 위해 선언(hide)

    // object
    EditText edtId=null;
    EditText edtPw=null;
    CheckBox chkLogin=null;
    CheckBox chkSave = null;
    Button btnLogin=null;
    TextView txtVersion=null;

    /**
     * Copied from the launching intent in onCreate; ebell_notiflag is also refreshed by
     * onNewIntent.
     */
    private boolean ebell_autochk = false;
    private boolean ebell_saveInputIdPw = false;
    private boolean ebell_notiflag = false;

    AlertDialog dialog = null;
    private boolean sendChecker = false; // 중복 명령 체크 변수.
    /**
     * Shared by both requests, so nonce failures and login failures add to the same count. A 400
     * login response does not increase it.
     */
    private int loginErrorCount = 0; // 에러 호출 카운트. 3번 실패 시 재시도 중단
    private ProgressDialog mdig = null; // 환경 구성중 dialog
    /**
     * msg and title are written by the callbacks and read later by statusProgress's Runnable, so
     * the dialog shows whatever values they hold when that Runnable runs.
     */
    private String msg = "환경 구성중 입니다."; // progress msg
    private String title = "서버 접속중.."; //progress title

    /**
     * True while the password is shown in plain text and the open-eye icon is displayed.
     */
    private boolean bEye= false; //eye on off checked

    /**
     * Filled only when the intent enables saved id/password; otherwise both stay empty.
     */
    private String lastid="";
    private String lastpw="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // activity title disable

        setContentView(R.layout.ebell_login); // login layout

        // Set before initInflate and before the dpToPx calls below, which read EbellLogin.mypoint.
        mypoint = this; // 선언한 context에 자신의 정보를 초기화

        backPressHandler = new BackPressCloseHandler(this);
        initInflate(); // 뷰 찾기

        Drawable ic_pw = getResources().getDrawable(R.drawable.eye_slash);
        Drawable ic_pw_on = getResources().getDrawable(R.drawable.eye);
        // Both eye icons are sized to a 25dp square. setCompoundDrawables draws a drawable only
        // within the bounds set on it, so setBounds must run first. The field starts with the
        // slashed icon, matching the hidden-password state.
        int nWidth=EbellUtilCheck.dpToPx(EbellLogin.mypoint,25);
        int nHeight=EbellUtilCheck.dpToPx(EbellLogin.mypoint,25);
        ic_pw.setBounds(0, 0, nWidth, nHeight);
        ic_pw_on.setBounds(0, 0, nWidth, nHeight);
        edtPw.setCompoundDrawables(null, null, ic_pw, null);


        // Resets the stored notification-login flag to false each time the screen is created.
        SharedPreference.putSharedPreference(mypoint, "EBELL_NOTI_LOGIN_FLAG", false);
        Intent intent = getIntent();
        ebell_autochk = intent.getBooleanExtra("ebell_autoflag",false); // Intent 에서 자동 로그인 여부를 읽어옵니다.
        ebell_saveInputIdPw = intent.getBooleanExtra("ebell_autoflagidpw",false); // Intent 에서 아이디/비밀번호 저장 여부를 읽어옵니다.
        // Chooses the screen opened after a successful login: StartTabView when true, EbellMain
        // otherwise.
        ebell_notiflag = intent.getBooleanExtra("NOTI", false);

        try {
            // If the package lookup fails, the stack trace is printed and the version label keeps
            // its layout text.
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtVersion.setText("Ver " + i.versionName); // 버전 정보 표시
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each field gets one ByteLengthFilter from EbellUtilCheck. It is built with 30 for the id
        // and 20 for the password, plus the charset name KSC5601 and a field tag.
        InputFilter[] filters1 = new InputFilter[] { new ByteLengthFilter(30, "KSC5601", "id") };
        edtId.setFilters(filters1);
        InputFilter[] filters2 = new InputFilter[] { new ByteLengthFilter(20, "KSC5601", "pw") };
        edtPw.setFilters(filters2);

        // The checkboxes reflect the intent extras, not the stored preference values.
        chkLogin.setChecked(ebell_autochk);
        chkSave.setChecked(ebell_saveInputIdPw);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The text watchers are attached further down, so these setText calls do not write back to
        // preferences. Auto login runs only when both the save flag and the auto flag are set.
        if(ebell_saveInputIdPw){
            lastid=SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", "");
            lastpw=SharedPreference.getSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", "");
            edtId.setText(lastid);
            edtPw.setText(lastpw);
            if (ebell_autochk) {
                // The toast appears only when both values are empty. If just one is empty,
                // reqNonce still runs, and CheckVaild hides the dialog and focuses the empty
                // field.
                if (lastid.equals("") && lastpw.equals("")) {
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_login_msg1), Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is shown before the request so the user sees the
                    // connection in progress.
                    statusProgress(false);
                    reqNonce();
                }
            }
        }

        edtPw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release of a touch is handled, so one tap toggles the icon once.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // 오른쪽 아이콘 영역 터치 시 비밀번호 표시 전환
                    if(event.getRawX() >= (edtPw.getRight() - edtPw.getTotalPaddingRight())) {
                        // getTotalPaddingRight includes the compound drawable, so an x at or
                        // beyond that right strip counts as a tap on the icon. Changing the input
                        // type resets the cursor, so setSelection moves it back to the end of the
                        // text.
                        if(!bEye) {
                            bEye = true;
                            edtPw.setCompoundDrawables(null, null, ic_pw_on, null);
                            edtPw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        }
                        else  {
                            bEye = false;
                            edtPw.setCompoundDrawables(null, null, ic_pw, null);
                            edtPw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
                        }
                        //커서 위치 지정
                        edtPw.setSelection(edtPw.getText().length());
                        // Consuming the event keeps an icon tap from also acting as a normal tap
                        // in the field; touches elsewhere return false and behave as usual.
                        return true;
                    }
                }
                return false;
            }
        });


        edtId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The id is stored on every edit, whether or not the save checkbox is checked.
                SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_ID", s.toString());
            }
        });

        edtPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The password is stored only while the save box is checked, so typing while
                // unchecked leaves the stored value as it is.
                if (chkSave.isChecked()) SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", s.toString());
            }
        });

        chkSave.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // Checking stores the current password at once; unchecking clears the stored
                // password to an empty string. Either way, EBELL_AUTO_SAVEID records the choice.
                if (chkSave.isChecked()) {
                    SharedPreference.putSharedPreference(mypoint, "EBELL_AUTO_SAVEID", true);
                    SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", edtPw.getText().toString());
                } else {
                    SharedPreference.putSharedPreference(mypoint,"EBELL_AUTO_SAVEID",false);
                    SharedPreference.putSharedPreference(mypoint, "EBELL_LAST_LOGIN_PW", "");
                }
            }
            @Override
            public void OnRelease() {

            }
        });

        chkLogin.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the auto-login choice for later launches; it has no effect on the current
                // screen.
                if (chkLogin.isChecked()) SharedPreference.putSharedPreference(mypoint,"EBELL_AUTO_LOGIN",true);
                else SharedPreference.putSharedPreference(mypoint,"EBELL_AUTO_LOGIN",false);
            }
            @Override
            public void OnRelease() {

            }
        });


        btnLogin.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as auto login: show the dialog, then start the nonce request,
                // which validates the fields first.
                statusProgress(false);
                reqNonce();
            }

            @Override
            public void OnRelease() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the NOTI flag is refreshed; getIntent still returns the original intent, and the
        // other extras are not read again.
        ebell_notiflag = intent.getBooleanExtra("NOTI",false);
    }

    @Override
    public void onBackPressed() {
        backPressHandler.onBackPressed(); // 뒤로가기 처리를 핸들러에 위임합니다.
    }

    @Override
    protected void onResume() {
        // Each return to the screen discards the static client and builds a new one via
        // createRetrofit. reqNonce and reqLogin build one only when it is null.
        RestAPI.getInstance();
        if(RestAPI.restApitClient!=null){
            RestAPI.getInstance();
            RestAPI.restApitClient = null; //기존 서버 정보 삭제 후 다시 생성
        }
        RestAPI.getInstance();
        RestAPI.createRetrofit();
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

    @Override protected void onDestroy() {
        // Clears the static client and dismisses the dialog, so the dialog is not left attached to
        // the destroyed activity's window.
        RestAPI.getInstance();
        if(RestAPI.restApitClient!=null){
            RestAPI.getInstance();
            RestAPI.restApitClient = null; //disconnectEvent
        }
        if(mdig!=null) {
            mdig.dismiss();
            mdig = null;
        }
        super.onDestroy();
    }

    //key api
    public void reqNonce(){
        // Empty fields stop the request here, and CheckVaild hides the dialog.
        try {
            if(!CheckVaild())return; //valid check
            // Empty tokens are stored before a new login starts.
            setToken(mypoint, "", "", "", "");
            RestAPI.getInstance();
            if (RestAPI.restApitClient == null) {
                RestAPI.getInstance();
                RestAPI.createRetrofit();
            }
            // The nonce is cleared so reqLogin reads the value from this response rather than an
            // earlier one.
            resNonce="";// nonce 요청 전 초기화
            JsonObject jobj = new JsonObject();
            // The device key is nonceGbn and did joined as strings; reqLogin sends the same key.
            jobj.addProperty("devicekey", nonceGbn+did);
            RestAPI.getInstance();
            RestAPI.retrofitExService.nonce(jobj).enqueue(new Callback<Res_OneBody>() {
                @Override
                public void onResponse(Call<Res_OneBody> call, Response<Res_OneBody> response) {
                    Res_OneBody body = response.body();
                    // The status code comes from the raw OkHttp response, and the body is read
                    // only for a 200.
                    int code=response.raw().code();
                    if(code==200){
                        resNonce = body.getResultDetail();
                        call.cancel();
                        // The login request starts only after the nonce has been stored.
                        reqLogin();
                    }else {
                        call.cancel();
                        // For example, after a first failure the count is 1, msg becomes the 500
                        // text, the try text and "1", and reConnectApi(1) retries. On the third
                        // failure, msg becomes the serverGetUnit text and reConnectApi(3) ends the
                        // retries.
                        loginErrorCount=loginErrorCount+1;
                        msg="";
                        title="Fail Message";
                        //msg to popup
                        if(loginErrorCount==3){
                            msg = mypoint.getString(R.string.kps_serverGetUnit);
                        }else{
                            msg = mypoint.getString(R.string.kps_error_500) + mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                        }
                        reConnectApi(loginErrorCount);
                    }
                }
                @Override
                public void onFailure(Call<Res_OneBody> call, Throwable t) {
                    call.cancel();
                    loginErrorCount=loginErrorCount+1;
                    msg="";
                    title="Fail Message";
                    //msg to popup
                    if(loginErrorCount==3){
                        msg = mypoint.getString(R.string.kps_serverGetUnit);
                    }else{
                        // Transport failures without an HTTP status leave out the kps_error_500
                        // prefix.
                        msg = mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                    }
                    reConnectApi(loginErrorCount);
                }
            });
        }catch (IllegalArgumentException e){
            // These catches cover errors thrown while building or enqueuing the request; they show
            // the exception text and hide the dialog.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            statusProgress(true);
        }
    }

    //token api
    public void reqLogin(){
        try {
            // Checked again because reqLogin runs asynchronously after the nonce reply, and the
            // fields may have changed.
            if(!CheckVaild())return; //valid check
            try {
                RestAPI.getInstance();
                if (RestAPI.restApitClient == null) {
                    RestAPI.getInstance();
                    RestAPI.createRetrofit();
                }
                // password = 암호화(nonce + 암호화(입력 비밀번호))
                JsonObject jobj = new JsonObject();

                jobj.addProperty("userid", edtId.getText().toString());
                // Reads EbellUtilCheck.resNonce set by reqNonce, so this call depends on a nonce
                // having been received first.
                jobj.addProperty("password", EbellUtilCheck.sendPassEncrypt(EbellUtilCheck.resNonce + EbellUtilCheck.sendPassEncrypt(edtPw.getText().toString())));

                jobj.addProperty("devicekey", nonceGbn+did);
                RestAPI.getInstance();
                RestAPI.retrofitExService.login(jobj).enqueue(new Callback<Res_Login>() {
                    @Override
                    public void onResponse(Call<Res_Login> call, Response<Res_Login> response) {
                        Res_Login body = response.body();
                        int code = response.raw().code();
                        if(code==200){
                            // Stores the typed id and password with the admin company, auth, conv
                            // code, video check and admin check fields from the response, then
                            // stores the access and refresh token data.
                            setSaveLoginInfo(mypoint, edtId.getText().toString(), edtPw.getText().toString(), body.getResultAdminCompany(), body.getResultAdminAuth(), body.getResultConvCode(), body.getResultVideoCheck(),body.getResultAdminCheck());
                            setToken(mypoint, body.getResultAccessToken(), body.getResultTokenType(), body.getResultExpires(), body.getResultRefreshToken());
                            call.cancel();
                            Intent i;
                            // Finishing the login activity removes it from the back stack, so Back
                            // from the next screen does not return here.
                            if(ebell_notiflag) i = new Intent(mypoint, StartTabView.class);
                            else i = new Intent(mypoint, EbellMain.class);
                            i.putExtra("NOTI",ebell_notiflag);
                            startActivity(i);
                            finish();
                        }else if(code==400){
                            statusProgress(true);
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_ap), Toast.LENGTH_SHORT).show();
                            call.cancel();
                        }else {
                            call.cancel();
                            loginErrorCount=loginErrorCount+1;
                            msg="";
                            title="Fail Message";
                            //msg to popup
                            if(loginErrorCount==3){
                                msg = mypoint.getString(R.string.kps_serverGetUnit);
                            }else{
                                msg = mypoint.getString(R.string.kps_error_500) + mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                            }
                            reConnectApi(loginErrorCount);
                        }
                    }
                    @Override
                    public void onFailure(Call<Res_Login> call, Throwable t) {
                        call.cancel();
                        loginErrorCount=loginErrorCount+1;
                        msg="";
                        title="Fail Message";
                        //msg to popup
                        if(loginErrorCount==3){
                            msg = mypoint.getString(R.string.kps_serverGetUnit);
                        }else{
                            msg = mypoint.getString(R.string.kps_trytext) + loginErrorCount;
                        }
                        reConnectApi(loginErrorCount);
                    }
                });
            }catch (IllegalArgumentException e){
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                statusProgress(true);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                statusProgress(true);
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field, so the reset below uses this.loginErrorCount. Below 3, the
     * dialog stays up and reqNonce runs again at once, so one failed login makes at most three
     * attempts.
     */
    private void reConnectApi(int loginErrorCount) {
        statusProgress(false);
        if(loginErrorCount==3){
            // setLoginInfo(mypoint) runs when no cached login id is present, before the loginOk
            // fields are compared below.
            if(RestAPI.loginOkId==null || RestAPI.loginOkId.equals("")){
                setLoginInfo(mypoint);
            }
            this.loginErrorCount=0;
            // Both branches below hide the dialog, so this title and message appear only the next
            // time statusProgress shows it.
            String strReturn=mypoint.getString(R.string.ebell_set_server);
            msg=strReturn;
            title=mypoint.getString(R.string.ebell_connect_server);
            // Opens EbellMain without a server login only when the typed id and password equal the
            // cached ones, the cached auth is "3004" and the video auth is "true". A different
            // password or any other auth value only shows the error toast.
            if(RestAPI.loginOkId!=null && RestAPI.loginOkId.equals(edtId.getText().toString()) && edtPw.getText().toString().equals(RestAPI.loginOkPw) && RestAPI.loginOkIdAuth!=null && RestAPI.loginOkIdAuth.equals("3004")
                    && RestAPI.loginOkIdVideoAuth!=null && RestAPI.loginOkIdVideoAuth.equals("true")){
                // 이전에 로그인한 관리자 계정이면 기존 Main으로 이동
                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                statusProgress(true);
                Intent i = new Intent(mypoint, EbellMain.class);
                startActivity(i);
                finish();
            }else {
                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                statusProgress(true);
            }
        }else {
            reqNonce();
        }
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread, otherwise it posts it.
     * Hiding only dismisses a showing dialog. Showing hides the keyboard, creates the dialog the
     * first time, then updates its title and message and shows it if hidden.
     */
    private void statusProgress(final boolean bhide){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bhide) {
                    if (mdig != null) {
                        if (mdig.isShowing()) {
                            mdig.dismiss();
                        }
                    }
                } else {
                    inputMethodManager.hideSoftInputFromWindow(edtPw.getWindowToken(), 0); // 키패드 내림.
                    inputMethodManager.hideSoftInputFromWindow(edtId.getWindowToken(), 0); // 키패드 내림.
                    if(mdig == null){
                        mdig = setupProgressDialog(mypoint);
                        mdig.setTitle(title);
                        mdig.setMessage(msg);
                        if(!mdig.isShowing()) mdig.show();
                    }else{
                        if(mdig != null){
                            mdig.setTitle(title);
                            mdig.setMessage(msg);
                            if(!mdig.isShowing()) mdig.show();
                        }
                    }
                }
            }
        });
    }//Thread Call status loading

    /**
     * The id is checked before the password, so only one toast appears per call. Only an exactly
     * empty string fails; spaces pass.
     */
    private boolean CheckVaild() {
        if(edtId.getText().toString().equals("")){
            statusProgress(true); //dialog check
            edtId.setFocusableInTouchMode(true);
            edtId.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_admin), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(edtPw.getText().toString().equals("")){
            statusProgress(true); //dialog check
            edtPw.setFocusableInTouchMode(true);
            edtPw.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Must run after setContentView, because findViewById searches the layout set there.
     */
    private void initInflate(){
        edtId = (EditText) findViewById(R.id.txtid);
        edtPw = (EditText) findViewById(R.id.txtpw);
        chkLogin = (CheckBox) findViewById(R.id.chklogin);
        chkSave = (CheckBox) findViewById(R.id.chksave);
        btnLogin = (Button) findViewById(R.id.btnlogin);
        txtVersion = (TextView) findViewById(R.id.txtversion);
    }
}
