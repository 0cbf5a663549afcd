/*
 * Shows an editable form for one record, identified by the "supercode" launch extra, and saves it
 * to the server as JSON through the shared RestAPI Retrofit service. The "activitymode" extra
 * picks the flow. In mode 21 the date and installer fields are prefilled and Save posts a new
 * record. In mode 22 the record is fetched by getSearchSuper, shown by setSuperRecvValue with
 * fields locked, and Save posts an update. Any 401 reply calls updateAccessToken, which refreshes
 * the tokens and replays the save (index 5) or the fetch (index 4). DVR fields are filled by a
 * ZXing QR scan whose result comes back in onActivityResult, and date fields are filled from a
 * DatePickerDialog.
 */
package com.pelvania.MyCCTV.ebell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.onMyClickListener;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.RestAPI;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_Api;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_SuperSearch;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.Res_TokenUpdate;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.statusProgress;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every Retrofit callback below touches views and shows toasts directly, which works because
 * Retrofit on Android delivers enqueue callbacks on the main thread.
 */
public class EbellSuperListDetail extends Activity {

    private static final String TAG = "EbellSuperListDetail";

    /**
     * The activity itself, used as the Context for strings, dialogs and helpers, and as the outer
     * reference inside the anonymous listeners.
     */
    protected EbellSuperListDetail mypoint = this;

    /**
     * Replaced with a fresh instance each time setPopupCarender opens, so the picker always starts
     * on today; cleared in onDestroy.
     */
    Calendar calender =null;

    /**
     * Progress dialog shown only while a save runs; every save outcome hides it, except a
     * successful token refresh for a save retry, because setSuperOpen shows it again.
     */
    private statusProgress ebellProgress;

    /**
     * Focus target after an update save, so focus moves off the edit boxes.
     */
    private LinearLayout layoutMain =null; // main initial
    private Switch switchPoliceYN =null; //main
    private ImageButton btn_logout =null; //main
    private ImageButton btn_back =null; //main
    private Button btnSave =null; //main
    private EditText edtSuperCode =null; //main
    private EditText edtSuperName =null; //main
    private EditText edtSuperPhone =null; //main
    private EditText edtSuperAddr =null; //main
    private EditText edtSuperOwnerName =null; //main
    private EditText edtSuperOwnerPhone =null; //main
    private EditText edtSuperOwnerNickName =null; //main
    private EditText edtDvr1 =null; //main
    private EditText edtDvr2 =null; //main
    private EditText edtDvr3 =null; //main
    private EditText edtPolicePhoneNumber =null; //main
    private EditText edtSuperOpenUser =null; //main
    private EditText edtSuperOpenUserComp =null; //main
    private EditText edtSuperOpenUserPhone =null; //main
    private EditText edtSuperOpenDateStart = null;
    private EditText edtSuperOpenDate =null; //main
    private Button btnSuperInfo =null; //main
    private Button btnUserInfo =null; //main
    private Button btnEventInfo =null; //main
    private LinearLayout layoutBottomBar =null; //main initial

    // qrcode
    private IntentIntegrator qrcodeObj;

    // etc
    private String dlgMsg = "";
    /**
     * True only while a mode-22 update save is pending; setSuperRecvValue then shows the update
     * toast. It is reset in onResume and by a mode-21 save, so the first registration reloads
     * without that toast.
     */
    private boolean bLoadFlag = false;
    /**
     * 0, 1 or 2 for edtDvr1..edtDvr3; set just before the scanner starts and read when its result
     * arrives in onActivityResult, because the scan runs in another activity.
     */
    private int currDvrSelectIdx = 0; //edit 중복선택문제로인한 index click edit

    /**
     * Starts as the launch extra, is overwritten with the code field on every save so the reload
     * fetches what was typed, and is passed on to the user and event screens.
     */
    private String superCode="";
    /**
     * Stays -1 when the extra is missing; only 21 and 22 trigger prefill, loading or a save
     * endpoint.
     */
    private int activityMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_super_list_detail);
        ebellProgress = new statusProgress(mypoint);

        calender = Calendar.getInstance();
        // Binds every view field, so it must precede all the listener and text setup below.
        initInflate();

        Intent intent = getIntent();
        superCode = intent.getStringExtra("supercode");
        activityMode = intent.getIntExtra("activitymode",-1);

        // police ok
        switchPoliceYN.setChecked(true);

        // class textview icon add
        if(!"3004".equals(RestAPI.loginOkIdAuth)){
            // The QR and calendar icons are added only when the login auth value is not "3004";
            // the touch listener in editTextEventAdd reacts to taps in this right-hand icon area.
            EbellUtilCheck.editWithIcon(mypoint,edtDvr1,R.drawable.qrcode,20);
            EbellUtilCheck.editWithIcon(mypoint,edtDvr2,R.drawable.qrcode,20);
            EbellUtilCheck.editWithIcon(mypoint,edtDvr3,R.drawable.qrcode,20);
            EbellUtilCheck.editWithIcon(mypoint,edtSuperOpenDate,R.drawable.timeselector,23);
            EbellUtilCheck.editWithIcon(mypoint,edtSuperOpenDateStart,R.drawable.timeselector,23);
        }

        // The tag strings must match the ones compared inside editTextEventAdd, or the field gets
        // no scanner or picker action.
        editTextEventAdd(edtDvr1,"edtDvr1");
        editTextEventAdd(edtDvr2,"edtDvr2");
        editTextEventAdd(edtDvr3,"edtDvr3");
        editTextEventAdd(edtSuperOpenDate,"edtSuperOpenDate");
        editTextEventAdd(edtSuperOpenDateStart,"edtSuperOpenDateStart");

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
        btnSave.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // All validation, request building and reply handling live in setSuperOpen.
                setSuperOpen();
            }

            @Override
            public void OnRelease() {

            }
        });
        btnSuperInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {

            }

            @Override
            public void OnRelease() {

            }
        });
        btnUserInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The record code and mode go along so the next screen works on the same record;
                // finish() drops this screen from the back stack.
                intent = new Intent(mypoint,EbellUserCareList.class);
                intent.putExtra("supercode",superCode);
                intent.putExtra("activitymode",activityMode);
                startActivity(intent);
                finish();
            }

            @Override
            public void OnRelease() {

            }
        });
        btnEventInfo.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only the record code is passed here, unlike the user screen, which also gets the
                // mode.
                intent = new Intent(mypoint,EbellEventList.class);
                intent.putExtra("supercode",superCode);
                startActivity(intent);
                finish();
            }

            @Override
            public void OnRelease() {

            }
        });

        // edit phone numberformat
        edtSuperPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // The watcher inserts separators as the user types, and the length checks in checkVaild
        // count those characters too.
        edtSuperOwnerPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtPolicePhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        edtSuperOpenUserPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        //qrcode setting
        setQRcode();

        // Mode 21: new registration. The install date is set to today as yyyy-MM-dd, and the
        // service start to the next day.
        if(activityMode == 21){
            final Calendar c = Calendar.getInstance();
            final Date currentDate = c.getTime();
            @SuppressLint("SimpleDateFormat") String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(currentDate);
            @SuppressLint("SimpleDateFormat") String month = new SimpleDateFormat("MM", Locale.getDefault()).format(currentDate);
            @SuppressLint("SimpleDateFormat") String day = new SimpleDateFormat("dd", Locale.getDefault()).format(currentDate);

            if(month.length() ==1){
                month= "0"+month;
            }
            if(day.length() ==1){
                day= "0"+day;
            }

            //설치일 당일 기본세팅
            edtSuperOpenDate.setText(year+"-"+month+"-"+day);

            //서비스 시작일 자동입력 D+1일
            try {
                // Today is passed as yyyyMMdd; nextDate adds one day through Calendar, so the last
                // day of a month becomes the first of the next month, and year ends roll the same
                // way.
                String nextDate = nextDate(year+month+day);
                // The 8-character check guards the substring slicing into yyyy-MM-dd.
                if(nextDate.length() ==8){
                    edtSuperOpenDateStart.setText(nextDate.substring(0,4)+"-"+nextDate.substring(4,6)+"-"+nextDate.substring(6,8));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //설치자 로그인 DB셋팅
            edtSuperOpenUser.setText(RestAPI.loginOkId);
        }
        else if(activityMode ==22){
            // Mode 22 with auth "3004": the DVR hints change, and setSuperRecvValue later disables
            // these fields.
            if("3004".equals(RestAPI.loginOkIdAuth)){
                edtDvr1.setHint(mypoint.getString(R.string.ebell_dvr_insert_hint_notdvr));
                edtDvr2.setHint(mypoint.getString(R.string.ebell_dvr_insert_hint_notdvr));
                edtDvr3.setHint(mypoint.getString(R.string.ebell_dvr_insert_hint_notdvr));
            }

            // The fetch runs only in mode 22; its reply fills and locks the form.
            getSearchSuper();
        }
    }

    @Override
    protected void onResume() {
        // The client is cleared and rebuilt so every resume, including the first, starts with a
        // newly created Retrofit client.
        RestAPI.getInstance();
        if(RestAPI.restApitClient !=null){
            RestAPI.getInstance().restApitClient = null;
        }
        RestAPI.getInstance().createRetrofit();

        // Resets the flag so the update toast only follows a save made during this visible
        // session.
        bLoadFlag = false;

        // The bottom bar with the user and event buttons stays hidden for "3004" logins and for
        // new registrations in mode 21.
        if("3004".equals(RestAPI.loginOkIdAuth) || activityMode == 21){
            if(layoutBottomBar!=null){
                layoutBottomBar.setVisibility(View.GONE);
            }
        }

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

        RestAPI.getInstance();
        // Releases the shared client reference; the next screen's onResume or the null checks
        // before each request build a new one.
        if(RestAPI.restApitClient !=null){
            RestAPI.getInstance().restApitClient = null;
        }

        if(ebellProgress !=null){
            // Closes the progress dialog so it isn't left attached to a destroyed activity.
            ebellProgress.close();
        }

        if(calender !=null){
            calender = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /*_______________________________________ override function _______________________________________*/

    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data) {
        // Only successful returns are handled; a cancelled scan returns a non-OK code and leaves
        // every field unchanged.
        super.onActivityResult(requestCode, returnCode , data);

        if(returnCode == RESULT_OK){

            if(requestCode == IntentIntegrator.REQUEST_CODE) {

                // The integrator returns the scanned text, or null contents when there is nothing
                // to read.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(returnCode, data);

                if(scanResult.getContents() != null) {
                    String strQR = scanResult.getContents();
                    try{

                        // The QR text must split into exactly two comma-separated parts, and only
                        // the first goes into the DVR field. Example: "AB12,xyz" fills "AB12".
                        // "AB12,x,y" is rejected, and so is "AB12," because split drops trailing
                        // empty parts.
                        String[] strTemp = strQR.split(",");

                        if(strTemp== null || strTemp.length !=2){
                            Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_400), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Writes into the field that set currDvrSelectIdx before the scan started.
                        if(currDvrSelectIdx ==0){
                            edtDvr1.setText(strTemp[0]);
                        }
                        else if(currDvrSelectIdx ==1){
                            edtDvr2.setText(strTemp[0]);
                        }
                        else if(currDvrSelectIdx ==2){
                            edtDvr3.setText(strTemp[0]);
                        }
                    }catch (NullPointerException ex) {
                        Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }catch (IndexOutOfBoundsException ex){
                        Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // Logs the request code for every successful result, scans included.
            Log.e(TAG,"requestCode = " + requestCode);
        }
    }

    /*_______________________________________ override function _______________________________________*/
    //0. 점주설치등록
    public void setSuperOpen(){

        try{
            // checkVaild focuses the failing field and shows its toast itself, so a failed check
            // returns before any progress or network work.
            if(checkVaild() ==false){
                return;
            }

            dlgMsg = mypoint.getString(R.string.ebell_super_open_save_msg);
            ebellProgress.isProgress(true, dlgMsg);

            RestAPI.getInstance();
            // Builds the client if onDestroy or another screen cleared it.
            if(RestAPI.restApitClient ==null){

                RestAPI.getInstance().createRetrofit();
            }

            // The Authorization value is the token type, a space and the access token, as stored
            // by EbellUtilCheck.setToken.
            String toeknInfo = RestAPI.tokenType+" "+ RestAPI.token;

            //param send, JsonObject is a google thing for json, can be found as a library)
            JsonObject paramObject = new JsonObject();

            // Copied back into superCode so the reload after a successful save fetches the code
            // that was just sent.
            superCode = edtSuperCode.getText().toString();
            paramObject.addProperty("conv_code", superCode);
            paramObject.addProperty("dvr_code1", edtDvr1.getText().toString());
            paramObject.addProperty("dvr_code2", edtDvr2.getText().toString());
            paramObject.addProperty("dvr_code3", edtDvr3.getText().toString());

            paramObject.addProperty("conv_name", edtSuperName.getText().toString());
            paramObject.addProperty("conv_phone", edtSuperPhone.getText().toString());
            paramObject.addProperty("conv_address", edtSuperAddr.getText().toString());
            paramObject.addProperty("master_name", edtSuperOwnerName.getText().toString());
            paramObject.addProperty("master_phone", edtSuperOwnerPhone.getText().toString());
            paramObject.addProperty("conv_nickname", edtSuperOwnerNickName.getText().toString());
            paramObject.addProperty("policy_sms_phone", edtPolicePhoneNumber.getText().toString());
            // Sent as a JSON boolean; on load the same flag comes back as a string compared with
            // "true" in setSuperRecvValue.
            paramObject.addProperty("policy_sms_check", switchPoliceYN.isChecked());
            paramObject.addProperty("admin_name", edtSuperOpenUser.getText().toString());
            paramObject.addProperty("admin_company_name", edtSuperOpenUserComp.getText().toString());
            paramObject.addProperty("admin_phone", edtSuperOpenUserPhone.getText().toString());
            paramObject.addProperty("setup_time", edtSuperOpenDate.getText().toString());
            paramObject.addProperty("service_start_time", edtSuperOpenDateStart.getText().toString());

            Call<Res_Api> calllSend = null;

            // Mode 21 posts a new record; mode 22 posts an update and sets bLoadFlag so the reload
            // shows the update toast.
            if(activityMode == 21){
                bLoadFlag = false;
                calllSend = RestAPI.getInstance().retrofitExService.superopen(toeknInfo,paramObject);
            }
            else if (activityMode == 22){
                bLoadFlag = true;
                calllSend = RestAPI.getInstance().retrofitExService.superopenUpdate(toeknInfo,paramObject);
            }

            // The reply is read by HTTP status, not by body content: 200 reloads, 400 shows the
            // save-failed toast, 401 refreshes tokens and replays, and any other status shows the
            // server-error toast.
            calllSend.enqueue(new Callback<Res_Api>() {

                @Override
                public void onResponse(Call<Res_Api> callSend, Response<Res_Api> response) {

                    Res_Api res = response.body();
                    int resultCodeCheck = response.raw().code();

                    if(resultCodeCheck == 200){
                        ebellProgress.isProgress(false, dlgMsg);
                        // From here on the screen behaves as an edit of an existing record, and
                        // the reload's setSuperRecvValue locks the identifying fields.
                        activityMode = 22;
                        callSend.cancel();
                        getSearchSuper();
                    }
                    else if(resultCodeCheck == 400){
                        //200 정상, 401 - 인증실패, 500내부서버에러
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.ebell_super_open_save_fail_msg), Toast.LENGTH_SHORT).show();
                        callSend.cancel();
                    }
                    else if(resultCodeCheck == 401){
                        callSend.cancel();
                        // Index 5 makes updateAccessToken rerun setSuperOpen in full, so
                        // validation and field reading happen again with the new token.
                        updateAccessToken(5);
                    }
                    else{

                        //200 정상, 401 - 인증실패, 500내부서버에러
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        callSend.cancel();
                    }

                    // Every non-200 path hides the progress here, 401 included; a replayed save
                    // shows it again.
                    if(resultCodeCheck != 200){
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }
                @Override
                public void onFailure(Call<Res_Api> callSend, Throwable t) {

                    // Network or parsing failure: progress is hidden and nothing is retried.
                    ebellProgress.isProgress(false, dlgMsg);
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    callSend.cancel();
                }
            });

        }
        catch (IllegalArgumentException ex){
            Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
        catch (Exception ex) {
            Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    // 1. 점주 정보 불러오기
    public void getSearchSuper() {
        try{

            RestAPI.getInstance();
            if(RestAPI.restApitClient ==null){
                RestAPI.getInstance().createRetrofit();
            }

            String toeknInfo = RestAPI.tokenType+" "+RestAPI.token;
            // The code is captured before the async call, so later changes to superCode don't
            // affect this request.
            String tmpSuper = superCode;

            RestAPI.getInstance().retrofitExService.getSuperSearch(toeknInfo, tmpSuper)
                    .enqueue(new Callback<Res_SuperSearch>() {
                @Override
                public void onResponse(Call<Res_SuperSearch> call, Response<Res_SuperSearch> response) {

                    Res_SuperSearch res = response.body();
                    int resultCodeCheck = response.raw().code();

                    if(resultCodeCheck == 200){
                        // setSuperRecvValue handles a null body itself, skipping the fill but
                        // still applying the mode-22 locking.
                        setSuperRecvValue(res); //ok
                        call.cancel();
                    }
                    else if(resultCodeCheck == 400){
                        //200 정상, 401 - 인증실패, 500내부서버에러
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.ebell_super_open_save_fail_msg), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    else if(resultCodeCheck == 401){
                        call.cancel();
                        updateAccessToken(4);
                    }
                    else{

                        //200 정상, 401 - 인증실패, 500내부서버에러
                        Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<Res_SuperSearch> call, Throwable t) {
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });

        }
        catch (IllegalArgumentException ex){
            Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
            Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the access token with the refresh token in the header and the user id and a device
     * key in the body. On 200 it stores the new tokens, then replays the request chosen by
     * reCallIdx.
     */
    public void updateAccessToken(final int reCallIdx) {
        try{

            RestAPI.getInstance();
            if(RestAPI.restApitClient ==null){

                RestAPI.getInstance().createRetrofit();
            }

            //param send, JsonObject is a google thing for json, can be found as a library)
            JsonObject paramObject = new JsonObject();

            paramObject.addProperty("userid", RestAPI.loginOkId);
            // The device key is the concatenation of two EbellUtilCheck values, and it is sent
            // alongside the user id.
            paramObject.addProperty("devicekey", EbellUtilCheck.nonceGbn+EbellUtilCheck.did);

            // Authorizes with the refresh token rather than the access token that was rejected.
            String toeknInfo = RestAPI.tokenType+" "+RestAPI.tokenRefresh;

            RestAPI.getInstance().retrofitExService.updateToken(toeknInfo,paramObject).enqueue(new Callback<Res_TokenUpdate>() {

                @Override
                public void onResponse(Call<Res_TokenUpdate> call, Response<Res_TokenUpdate> response) {

                    Res_TokenUpdate res = response.body();
                    int resultCodeCheck = response.raw().code();

                    if(resultCodeCheck == 200){
                        // Stores all four token values through EbellUtilCheck, so the replayed
                        // request builds its header from the refreshed static fields.
                        EbellUtilCheck.setToken(mypoint,
                                res.getResultAccessToken(),
                                res.getResultTokenType(),
                                res.getResultExpires(),
                                res.getResultRefreshToken());

                        call.cancel();

                        // 5 replays the save and 4 the fetch; any other index only stores the
                        // tokens.
                        if(reCallIdx == 5){
                            setSuperOpen();
                        }
                        else if(reCallIdx == 4){
                            // modify possible
                            getSearchSuper();
                        }
                    }
                    else if(resultCodeCheck == 400){
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                        call.cancel();
                    }

                    // Keeps the progress up only after a successful refresh for a save (index 5),
                    // since setSuperOpen shows it again. In every other case, including a fetch
                    // replay that never showed it, the progress is hidden.
                    if(resultCodeCheck != 200 || reCallIdx != 5){
                        ebellProgress.isProgress(false, dlgMsg);
                    }
                }

                @Override
                public void onFailure(Call<Res_TokenUpdate> call, Throwable t) {
                    // A failed refresh replays nothing; the user has to act again.
                    ebellProgress.isProgress(false, dlgMsg);
                    Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.kps_error_server), Toast.LENGTH_LONG).show();
                    call.cancel();
                }
            });

        }
        catch (IllegalArgumentException ex){
            Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
        catch (Exception ex) {
            Toast.makeText(getApplicationContext(),  ex.toString(), Toast.LENGTH_SHORT).show();
            ebellProgress.isProgress(false, dlgMsg);
        }
    }

    /*_______________________________________ fuction D5 _______________________________________*/
    private void initInflate() {

        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        switchPoliceYN = (Switch) findViewById(R.id.switchPoliceYN);
        btn_logout = (ImageButton) findViewById(R.id.btn_logout);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btnSave = (Button) findViewById(R.id.btnSave);
        edtSuperCode = (EditText) findViewById(R.id.edtSuperCode);
        edtSuperName = (EditText) findViewById(R.id.edtSuperName);
        edtSuperPhone = (EditText) findViewById(R.id.edtSuperPhone);
        edtSuperAddr = (EditText) findViewById(R.id.edtSuperAddr);
        edtSuperOwnerName = (EditText) findViewById(R.id.edtSuperOwnerName);
        edtSuperOwnerPhone = (EditText) findViewById(R.id.edtSuperOwnerPhone);
        edtSuperOwnerNickName = (EditText) findViewById(R.id.edtSuperOwnerNickName);
        edtDvr1 = (EditText) findViewById(R.id.edtDvr1);
        edtDvr2 = (EditText) findViewById(R.id.edtDvr2);
        edtDvr3 = (EditText) findViewById(R.id.edtDvr3);
        edtPolicePhoneNumber = (EditText) findViewById(R.id.edtPolicePhoneNumber);
        edtSuperOpenUser = (EditText) findViewById(R.id.edtSuperOpenUser);
        edtSuperOpenUserComp = (EditText) findViewById(R.id.edtSuperOpenUserComp);
        edtSuperOpenUserPhone = (EditText) findViewById(R.id.edtSuperOpenUserPhone);
        edtSuperOpenDate = (EditText) findViewById(R.id.edtSuperOpenDate);
        edtSuperOpenDateStart = (EditText) findViewById(R.id.edtSuperOpenDateStart);

        layoutBottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
        btnSuperInfo = (Button) findViewById(R.id.btnSuperInfo);
        btnUserInfo = (Button) findViewById(R.id.btnUserInfo);
        btnEventInfo = (Button) findViewById(R.id.btnEventInfo);

    }
    //설치일 증가 시킴 c=yyyyMMdd 날짜
    private String nextDate(String c) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(c));

        cal.add(Calendar.DATE, 1);

        return sdf.format(cal.getTime());
    }

    /**
     * Gives a field two ways in: a plain click, and a tap on its right-hand icon area. Both route
     * by tag to the QR scanner for DVR fields or to the date picker for date fields.
     */
    private void editTextEventAdd(final EditText obj, final String tag){

        obj.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // DVR1 opens the scanner at once; DVR2 and DVR3 first pass checkQRadd, so codes
                // are entered in order.
                if(tag.equals("edtDvr1")){

                    currDvrSelectIdx = 0;
                    scanQRcode();
                }
                else if(tag.equals("edtDvr2")){

                    currDvrSelectIdx = 1;
                    if(checkQRadd()){
                        scanQRcode();
                    }
                }
                else if(tag.equals("edtDvr3")){

                    currDvrSelectIdx = 2;
                    if(checkQRadd()){
                        scanQRcode();
                    }
                }
                else if(tag.equals("edtSuperOpenDate")){
                    // DATE_CURR writes the picked date; DATE_NEXT for the service start writes the
                    // day after the picked one.
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_date_select),"DATE_CURR");
                }
                else if(tag.equals("edtSuperOpenDateStart")){
                    setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_service_date_select),"DATE_NEXT");
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        // Handles taps on the right-hand icon. Returning true on ACTION_UP consumes the tap, so
        // the click listener above doesn't also fire. Other taps return false and get normal
        // handling.
        obj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP) {

                    // touch on the right drawable icon
                    if (event.getRawX() >= (obj.getRight() - obj.getTotalPaddingRight())) {

                        if(tag.equals("edtDvr1")){

                            currDvrSelectIdx = 0;
                            scanQRcode();
                        }
                        else if(tag.equals("edtDvr2")){

                            currDvrSelectIdx = 1;
                            if(checkQRadd()){
                                scanQRcode();
                            }
                        }
                        else if(tag.equals("edtDvr3")){

                            currDvrSelectIdx = 2;
                            if(checkQRadd()){
                                scanQRcode();
                            }
                        }
                        else if(tag.equals("edtSuperOpenDate")){
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_date_select),"DATE_CURR");
                        }
                        else if(tag.equals("edtSuperOpenDateStart")){
                            setPopupCarender(obj, mypoint.getString(R.string.ebell_super_open_service_date_select),"DATE_NEXT");
                        }

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Lets DVR2 be scanned only after DVR1 has text, and DVR3 only after DVR2. Otherwise it
     * focuses the missing field, toasts and returns false. DVR1 (index 0) always passes.
     */
    private boolean checkQRadd(){

        if(currDvrSelectIdx ==1){
            if(edtDvr1.getText().toString().equals("")){

                edtDvr1.setFocusableInTouchMode(true);
                edtDvr1.requestFocus();
                Toast.makeText(getApplicationContext(),  mypoint.getString(R.string.ebell_super_open_dvr2_qr_check_msg), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else if (currDvrSelectIdx ==2){
            if(edtDvr2.getText().toString().equals("")){

                edtDvr2.setFocusableInTouchMode(true);
                edtDvr2.requestFocus();
                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_dvr3_qr_check_msg), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }
    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing it with its own
     * toast. The code needs at least 5 characters, the owner phone at least 11 including
     * formatting characters, and DVR1 must not be empty.
     */
    private boolean checkVaild(){

        if(edtSuperCode.getText().toString().equals("") || edtSuperCode.getText().toString().length() < 5){

            ebellProgress.isProgress(false, dlgMsg);
            edtSuperCode.setFocusableInTouchMode(true);
            edtSuperCode.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_code_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(edtSuperName.getText().toString().equals("")){

            ebellProgress.isProgress(false, dlgMsg);
            edtSuperName.setFocusableInTouchMode(true);
            edtSuperName.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_name_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(edtSuperAddr.getText().toString().equals("")){

            ebellProgress.isProgress(false, dlgMsg);
            edtSuperAddr.setFocusableInTouchMode(true);
            edtSuperAddr.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_addr_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(edtSuperOwnerName.getText().toString().equals("")){

            ebellProgress.isProgress(false, dlgMsg);
            edtSuperOwnerName.setFocusableInTouchMode(true);
            edtSuperOwnerName.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_oname_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(edtSuperOwnerPhone.getText().toString().equals("") || edtSuperOwnerPhone.getText().toString().length() < 11){

            ebellProgress.isProgress(false, dlgMsg);
            edtSuperOwnerPhone.setFocusableInTouchMode(true);
            edtSuperOwnerPhone.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_phone_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        else if(edtDvr1.getText().toString().equals("")){

            ebellProgress.isProgress(false, dlgMsg);
            edtDvr1.setFocusableInTouchMode(true);
            edtDvr1.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_dvr1_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!edtPolicePhoneNumber.getText().toString().equals("") && edtPolicePhoneNumber.getText().toString().length() < 11 && switchPoliceYN.isChecked()){

            ebellProgress.isProgress(false, dlgMsg);
            edtPolicePhoneNumber.setFocusableInTouchMode(true);
            edtPolicePhoneNumber.requestFocus();
            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_police_fail_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Sets up ZXing to use the app's capture activity with orientation unlocked and a prompt
     * string, ready for scanQRcode.
     */
    private void setQRcode(){

        qrcodeObj = new IntentIntegrator(this);
        qrcodeObj.setOrientationLocked(false);
        qrcodeObj.setCaptureActivity(com.pelvania.MyCCTV.AnyOrientationCaptureActivity.class);
        qrcodeObj.setPrompt((String) mypoint.getText(R.string.kps_qr_text));
    }

    //qrcode scan
    private void scanQRcode(){

        // The result returns to onActivityResult under IntentIntegrator.REQUEST_CODE, which is the
        // code that method checks.
        startActivityForResult(qrcodeObj.createScanIntent(), IntentIntegrator.REQUEST_CODE);
    }

    @SuppressLint("ResourceAsColor")
    private void setSuperRecvValue(Res_SuperSearch res){

        try{

            if(res !=null){

                edtSuperCode.setText(res.getResultSuperCode());
                edtSuperName.setText(res.getResultSuperName());
                edtSuperPhone.setText(res.getResultSuperPhone());
                edtSuperAddr.setText(res.getResultSuperAddr());
                edtSuperOwnerName.setText(res.getResultOwnerName());
                edtSuperOwnerPhone.setText(res.getResultOwnerPhone());
                edtSuperOwnerNickName.setText(res.getResultSuperNick());

                edtDvr1.setText(res.getResultDvrCode1());
                edtDvr2.setText(res.getResultDvrCode2());
                edtDvr3.setText(res.getResultDvrCode3());

                edtPolicePhoneNumber.setText(res.getResultPolicePhone());
                edtSuperOpenUser.setText(res.getResultOpenUser());
                edtSuperOpenUserComp.setText(res.getResultOpenUserComp());
                edtSuperOpenUserPhone.setText(res.getResultOpenUserPhone());
                edtSuperOpenDate.setText(res.getResultCurrTime());
                edtSuperOpenDateStart.setText(res.getResultCurrTimeStart());

                if(res.getResultPolicePhoneChk() !=null && !res.getResultPolicePhoneChk().equals("")){
                    if(res.getResultPolicePhoneChk().equals("true")){
                        switchPoliceYN.setChecked(true);
                    }
                    else{
                        switchPoliceYN.setChecked(false);
                    }
                }
            }

            // Locking for mode 22. The code, installer and date fields are always disabled and
            // grayed; for auth "3004" the name, phone, address, police number, DVR fields and
            // switch are too. Disabled views skip their click and touch listeners, so locked DVR
            // and date fields no longer open the scanner or picker.
            if(activityMode == 22){

                if("3004".equals(RestAPI.loginOkIdAuth)){

                    edtSuperName.setEnabled(false);
                    edtSuperPhone.setEnabled(false);
                    edtSuperAddr.setEnabled(false);
                    edtPolicePhoneNumber.setEnabled(false);

                    edtDvr1.setEnabled(false);
                    edtDvr2.setEnabled(false);
                    edtDvr3.setEnabled(false);
                    switchPoliceYN.setEnabled(false);


                    edtSuperName.setTextColor(getColor(R.color.gray));
                    edtSuperPhone.setTextColor(getColor(R.color.gray));
                    edtSuperAddr.setTextColor(getColor(R.color.gray));
                    edtPolicePhoneNumber.setTextColor(getColor(R.color.gray));

                    edtDvr1.setTextColor(getColor(R.color.gray));
                    edtDvr2.setTextColor(getColor(R.color.gray));
                    edtDvr3.setTextColor(getColor(R.color.gray));
                }

                //기설치 class 수정 class
                edtSuperCode.setEnabled(false); //main
                edtSuperOpenUser.setEnabled(false); //main
                edtSuperOpenUserComp.setEnabled(false); //main
                edtSuperOpenUserPhone.setEnabled(false); //main
                edtSuperOpenDate.setEnabled(false);//main
                edtSuperOpenDateStart.setEnabled(false);//main

                edtSuperCode.setTextColor(getColor(R.color.gray));
                edtSuperOpenUser.setTextColor(getColor(R.color.gray));
                edtSuperOpenUserComp.setTextColor(getColor(R.color.gray));
                edtSuperOpenUserPhone.setTextColor(getColor(R.color.gray));
                edtSuperOpenDate.setTextColor(getColor(R.color.gray));
                edtSuperOpenDateStart.setTextColor(getColor(R.color.gray));

                // Only after an update save: a centred confirmation toast, and focus moved to the
                // outer layout.
                if(bLoadFlag ==true){
                    Toast toast = Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_update_msg), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0); //this is optional if you want to position it in the center of the screen
                    toast.show();

                    //focus
                    layoutMain.setFocusableInTouchMode(true);
                    layoutMain.requestFocus();
                }
            }

        }catch(NullPointerException e){
           e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a spinner-style date picker starting at today. The chosen date is zero-padded to
     * yyyy-MM-dd and written to obj, either as picked (DATE_CURR) or one day later (DATE_NEXT)
     * through nextDate.
     */
    private void setPopupCarender(final EditText obj, String titlemsg, final String type){

        int mYear, mMonth, mDay;

        calender = Calendar.getInstance();

        mYear = calender.get(Calendar.YEAR);
        mMonth = calender.get(Calendar.MONTH);
        mDay = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(mypoint,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                try {

                    String yearstart = String.valueOf(year);
                    // DatePicker months start at 0, so one is added; January gives 1, padded to
                    // "01".
                    String monthstart = String.valueOf(monthOfYear + 1);
                    String daystart = String.valueOf(dayOfMonth);


                    if (monthstart.length() == 1)
                        monthstart = "0" + monthstart;
                    if (daystart.length() == 1)
                        daystart = "0" + daystart;

                    if(type.equals("DATE_CURR")){
                        obj.setText(yearstart + "-" + monthstart + "-" + daystart);
                    }
                    else if(type.equals("DATE_NEXT")){

                        // Example: picking the last day of a month writes the first day of the
                        // next month into the service start field.
                        String nextDate = nextDate(yearstart+monthstart+daystart);
                        if(nextDate.length() ==8){
                            obj.setText(nextDate.substring(0,4)+"-"+nextDate.substring(4,6)+"-"+nextDate.substring(6,8));
                        }
                        else{
                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.ebell_super_open_service_date_check), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);

        // A dialog built just above is not showing yet, so this setup always runs.
        if (!dialog.isShowing()) {
            // Back presses and outside taps don't dismiss it; the dialog's own buttons still close
            // it.
            dialog.setCancelable(false);
            dialog.setTitle(titlemsg);
            // Hides the calendar grid so only the spinners show, and the transparent window
            // background lets the Holo dialog theme draw its own frame.
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }
    /*_______________________________________ fuction D5 _______________________________________*/
}
