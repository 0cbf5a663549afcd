/*
 * Runs a sign-up screen that walks a new user through an ID duplicate check, an SMS code request
 * and confirmation, and a final registration call, all sent as Retrofit calls through the static
 * KpsUtilCheck.RestAPI client. Two flags carry progress between the button handlers: bAuth records
 * a passed ID check, and sendChecker records that an SMS code was requested and has not since
 * failed. Each handler refuses to run until the earlier steps have set these flags. The SMS
 * request starts a two-minute countdown shown on the request button. A successful sign-up shows a
 * dialog that opens KpsLogin with the new ID and phone.
 */
package com.pelvania.MyCCTV.kpsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_Api;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck.Res_OneBody;
import com.pelvania.MyCCTV.onMyClickListener;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KpsNewAccount extends Activity {

    private static final String TAG = "KPS_NEW";
    ImageButton btn_close = null;

    EditText txtid = null;
    EditText txtpw = null;
    EditText txtpw2 = null;
    EditText txtname = null;
    EditText txtemail = null;
    EditText txtnum = null;
    Button btnidconfirm = null;
    Button btnok = null;
    /**
     * Set true only when the duplicate check answers 200 with resultDetail "false". The SMS
     * request, SMS confirm and sign-up buttons all refuse to proceed while it is false.
     */
    private boolean bAuth = false;

    /**
     * Alias for this Activity, so the anonymous listeners and callbacks below can reach it where a
     * bare this would mean the listener object.
     */
    protected KpsNewAccount mypoint = this;

    /**
     * The running countdown, or null when none runs. start_authTimer replaces it and
     * stop_authTimer cancels it and clears it.
     */
    CountDownTimer authtimer = null;
    Button btnsmsidconfirm = null;
    Button btnsmsok = null;
    EditText txtsmsvalidnum = null;

    /**
     * Set true when an SMS code is requested, and cleared by any non-200 answer or failure from
     * the request or confirm calls. The confirm and sign-up buttons require it.
     */
    private boolean sendChecker = false;

    /**
     * 1000 * 120 = 120000 ms, so the countdown lasts two minutes and ticks once per second.
     */
    private static final int MILLISINFUTURE = 1000 * 120;
    private static final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * Tracks whether the passwords are shown in plain text. It is flipped on each tap of the eye
     * icon.
     */
    private boolean bEye = false;

    /**
     * Binds the views, installs the eye-icon toggle and the byte-length input filters, and then
     * attaches one click handler per step of the sign-up flow. Nothing is sent to the server here.
     * Every request starts from a button click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView. Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kpsaccount);

        txtid = (EditText) findViewById(R.id.txtid);
        txtpw = (EditText) findViewById(R.id.txtpw);
        txtpw2 = (EditText) findViewById(R.id.txtpw2);

        // 아이콘 설정.
        final Drawable pwHideIcon = getResources().getDrawable(R.drawable.eye_slash);
        final Drawable pwShowIcon = getResources().getDrawable(R.drawable.eye);

        // Both icons get a 25dp square in pixels through setBounds. setCompoundDrawables draws a
        // drawable at its own bounds, so without this the icons would have zero size.
        int iconWidth = KpsUtilCheck.dpToPx(mypoint,25);
        int iconHeight = KpsUtilCheck.dpToPx(mypoint,25);
        pwHideIcon.setBounds(0, 0, iconWidth, iconHeight);
        pwShowIcon.setBounds(0, 0, iconWidth, iconHeight);
        // Only the confirm-password field shows the icon, but tapping it toggles visibility of
        // both password fields together.
        txtpw2.setCompoundDrawables(null, null, pwHideIcon, null);

        // Handles the eye icon by hand, because EditText has no click event for a compound
        // drawable.
        txtpw2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bResut = false;
                // Reacts only on the release of a touch. Down and move events fall through with
                // false, so the field still gets normal focus and cursor handling.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // A release at or to the right of the field's right edge minus its total right
                    // padding counts as a tap on the right-hand drawable. Any touch further left
                    // is a plain text touch.
                    if (event.getRawX() >= (txtpw2.getRight() - txtpw2.getTotalPaddingRight()))
                    {
                        if( !bEye ){
                            bEye = true;
                            txtpw2.setCompoundDrawables(null, null, pwShowIcon, null);
                            // Both fields switch to the visible-password input type and show the
                            // open-eye icon. The else branch restores the hidden type and the
                            // slashed-eye icon.
                            txtpw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            txtpw2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        else {
                            bEye = false;
                            txtpw2.setCompoundDrawables(null, null, pwHideIcon, null);
                            txtpw.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            txtpw2.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        //커서를 비밀번호끝으로 이동
                        txtpw.setSelection(txtpw.getText().length());
                        // Changing the input type moves the cursor, so both fields put it back at
                        // the end of their text.
                        txtpw2.setSelection(txtpw2.getText().length());


                        // Returning true consumes the icon tap, so it does not also move the
                        // cursor or open the keyboard like a normal touch.
                        bResut = true;
                    }
                }
                // Is false for every event that was not a release over the icon.
                return bResut;
            }
        });

        txtname = (EditText) findViewById(R.id.txtname);
        txtemail = (EditText) findViewById(R.id.txtemail);
        txtnum = (EditText) findViewById(R.id.txtnum);
        btnidconfirm = (Button) findViewById(R.id.btnidconfirm);
        btnok = (Button) findViewById(R.id.btnok);
        btn_close = (ImageButton) findViewById(R.id.btn_close);
        txtsmsvalidnum = (EditText)findViewById(R.id.txtsmsvalidnum);
        btnsmsidconfirm = (Button)findViewById(R.id.btnsmsidconfirm);
        btnsmsok = (Button)findViewById(R.id.btnsmsok);

        // Starts each new screen with no SMS request on record.
        sendChecker = false;

        // Each field gets a single ByteLengthFilter built from a numeric limit, the "KSC5601"
        // charset name and a label string. The ID uses 24, the passwords 20, and the email and
        // name 50.
        InputFilter[] filtersid = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(24, "KSC5601", "id")};
        txtid.setFilters(filtersid);
        InputFilter[] filterspw = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(20, "KSC5601", "pw")};
        txtpw.setFilters(filterspw);
        InputFilter[] filterspw2 = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(20, "KSC5601", "pw")};
        txtpw2.setFilters(filterspw2);
        // The phone field is given 11, and the request and sign-up checks below require at least
        // 10 characters. Only 10- or 11-character numbers get through.
        InputFilter[] filtersphone = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(11, "KSC5601", "")};
        txtnum.setFilters(filtersphone);
        InputFilter[] filtersemail = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(50, "KSC5601", "email")};
        txtemail.setFilters(filtersemail);
        InputFilter[] filtersusername = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(50, "KSC5601", "")};
        txtname.setFilters(filtersusername);
        // The SMS code field is given 6, and the confirm handler rejects anything shorter than 6.
        // In practice exactly six characters are needed.
        InputFilter[] filterssmsauthkey = new InputFilter[]{ new KpsUtilCheck.ByteLengthFilter(6, "KSC5601", "")};
        txtsmsvalidnum.setFilters(filterssmsauthkey);

        // The duplicate check rejects IDs whose trimmed length is under 4 and focuses the field.
        // Otherwise it asks the server whether the ID already exists.
        btnidconfirm.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {
                // 사용자 아이디 중복 확인
                if (txtid.getText().toString().trim().length() < 4) {
                    txtid.setFocusableInTouchMode(true);
                    txtid.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_check), Toast.LENGTH_SHORT).show();
                } else {
                    //REST API 호출
                    try {
                        KpsUtilCheck.RestAPI.getInstance();
                        // Builds the Retrofit client only if none exists yet. onResume recreates
                        // it, and onDestroy clears it.
                        if (KpsUtilCheck.RestAPI.restApitClient == null) {
                            KpsUtilCheck.RestAPI.getInstance();
                            KpsUtilCheck.RestAPI.createRetrofit();
                        }

                        KpsUtilCheck.RestAPI.getInstance();
                        // The ID is sent as typed, without the trim used for the length check
                        // above.
                        KpsUtilCheck.RestAPI.retrofitExService.getduplicationUser(txtid.getText().toString()).enqueue(new Callback<Res_OneBody>() {
                            @Override
                            public void onResponse(Call<Res_OneBody> call, Response<Res_OneBody> response) {
                                Res_OneBody result = response.body();
                                // The HTTP status is read from the raw response, so every code is
                                // handled here in onResponse. Only transport errors reach
                                // onFailure.
                                int statusCode = response.raw().code();

                                if (statusCode == 200) {
                                    // A resultDetail of "false" means the ID is not taken, so the
                                    // check passes. "true" means it is taken. Any other value
                                    // leaves bAuth as it was.
                                    if (result.getResultDetail().equals("false")) {
                                        bAuth = true;
                                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_ok), Toast.LENGTH_SHORT).show();
                                    } else if (result.getResultDetail().equals("true")) {
                                        bAuth = false;
                                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_fail), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (statusCode == 400) {
                                    bAuth = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                                } else if (statusCode == 500) {
                                    bAuth = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                                } else {
                                    bAuth = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                }
                                call.cancel();
                            }

                            @Override
                            public void onFailure(Call<Res_OneBody> call, Throwable t) {
                                // A failed request withdraws any earlier approval, so the user
                                // must check again before requesting an SMS code.
                                bAuth = false;
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();

                                call.cancel();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void OnRelease() {

            }
        });

        // Requests an SMS code. It needs a passed ID check and a phone number of at least 10
        // characters. It starts the countdown and marks the code as requested before the server
        // answers.
        btnsmsidconfirm.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View view) {

                // Without a passed duplicate check the user is sent back to the ID field and
                // nothing is sent.
                if( !bAuth ){
                    txtid.setFocusableInTouchMode(true);
                    txtid.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_dup), Toast.LENGTH_SHORT).show();
                    return;
                }

                // SMS 인증 요청
                if( txtnum.getText().toString().equals("") || txtnum.getText().length() < 10 ){
                    // Reached for an empty phone or one shorter than 10 characters. The timer is
                    // not started and sendChecker is left unchanged.
                    txtnum.setFocusableInTouchMode(true);
                    txtnum.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_phone), Toast.LENGTH_SHORT).show();
                }
                else {
                    // 타이머 시작
                    sendChecker = true;
                    // The timer starts immediately, which disables the request button until it
                    // ends or stop_authTimer runs. A failed answer below undoes both the flag and
                    // the timer.
                    start_authTimer();

                    try {
                        // REST API 호출.
                        KpsUtilCheck.RestAPI.getInstance();
                        if( KpsUtilCheck.RestAPI.restApitClient == null ){
                            KpsUtilCheck.RestAPI.getInstance();
                            KpsUtilCheck.RestAPI.createRetrofit();
                        }

                        JsonObject params = new JsonObject();
                        params.addProperty("userid", txtid.getText().toString() );
                        params.addProperty("phone", txtnum.getText().toString() );
                        // The device key is the concatenation of KpsUtilCheck.nonceGbn and
                        // KpsUtilCheck.did. The confirm call sends the same value.
                        params.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

                        KpsUtilCheck.RestAPI.getInstance();
                        KpsUtilCheck.RestAPI.retrofitExService.smsNewAuth(params).enqueue(new Callback<Res_Api>() {
                            @Override
                            public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
                                Res_Api result = response.body();
                                int statusCode = response.raw().code();
                                // On 200 the timer keeps running and focus moves to the code
                                // field, so the user can type the received code.
                                if( statusCode == 200 )
                                {
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_msg), Toast.LENGTH_SHORT).show();
                                    txtsmsvalidnum.setFocusableInTouchMode(true);
                                    txtsmsvalidnum.requestFocus();
                                }
                                else if (statusCode == 400)
                                {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                                }
                                else if (statusCode == 500)
                                {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                }
                                // Any non-200 answer clears the request flag and stops the timer.
                                // This re-enables the request button and restores its label, so
                                // the user can ask again.
                                if( statusCode !=200 )
                                {
                                    sendChecker = false;
                                    stop_authTimer();
                                }
                                call.cancel();
                            }

                            @Override
                            public void onFailure(Call<Res_Api> call, Throwable t) {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();

                                call.cancel();
                                sendChecker = false;
                                stop_authTimer();
                            }
                        });

                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        // Confirms the SMS code. It checks in order: a passed ID check, a code requested and not
        // failed, and a code of at least 6 characters. Only then does it send the ID, phone, code
        // and device key.
        btnsmsok.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View view) {


                if( !bAuth ){
                    txtid.setFocusableInTouchMode(true);
                    txtid.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_dup), Toast.LENGTH_SHORT).show();
                }
                else if( !sendChecker ) {
                    // Points the user at the request button, because no code has been requested,
                    // or the last request or confirm failed.
                    btnsmsidconfirm.setFocusableInTouchMode(true);
                    btnsmsidconfirm.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_authbofore), Toast.LENGTH_SHORT).show();
                }
                else if( txtsmsvalidnum.length() < 6 ){
                    // Here fewer than six characters were entered.
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_length), Toast.LENGTH_SHORT).show();
                }
                else {
                    // SMS 인증 확인 요청
                    sendChecker = true;

                    try {
                        // REST API 호출.
                        KpsUtilCheck.RestAPI.getInstance();
                        if (KpsUtilCheck.RestAPI.restApitClient == null) {
                            KpsUtilCheck.RestAPI.getInstance();
                            KpsUtilCheck.RestAPI.createRetrofit();
                        }

                        JsonObject params = new JsonObject();
                        params.addProperty("userid", txtid.getText().toString());
                        params.addProperty("phone", txtnum.getText().toString());
                        params.addProperty("authcode", txtsmsvalidnum.getText().toString());
                        params.addProperty("devicekey", KpsUtilCheck.nonceGbn + KpsUtilCheck.did);

                        KpsUtilCheck.RestAPI.getInstance();
                        KpsUtilCheck.RestAPI.retrofitExService.smsNewAuthConfirm(params).enqueue(new Callback<Res_Api>() {
                            @Override
                            public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
                                Res_Api result = response.body();
                                int statusCode = response.raw().code();
                                // 인증 확인 요청
                                if (statusCode == 200)
                                {
                                    // On success the timer is stopped, which restores the request
                                    // button's label and enables it again. sendChecker stays true,
                                    // so sign-up is allowed.
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_ok), Toast.LENGTH_SHORT).show();
                                    stop_authTimer();
                                } else if (statusCode == 400) {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_400), Toast.LENGTH_SHORT).show();
                                }
                                else if (statusCode == 401) {
                                    // 401 is reported as a wrong code. As with every non-200
                                    // answer, the request flag is cleared and the user has to
                                    // request a new code.
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_fail), Toast.LENGTH_SHORT).show();
                                }
                                else if (statusCode == 500) {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                                } else {
                                    sendChecker = false;
                                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                }
                                // Any non-200 answer ends the current code attempt: the flag is
                                // cleared and the countdown is stopped.
                                if (statusCode != 200) {
                                    sendChecker = false;
                                    stop_authTimer();
                                }
                                call.cancel();
                            }

                            @Override
                            public void onFailure(Call<Res_Api> call, Throwable t) {
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                call.cancel();
                                sendChecker = false;
                                stop_authTimer();
                            }
                        });

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        // Submits the sign-up. It checks the ID-check and SMS flags first, then the form fields in
        // screen order, and stops at the first failure with a toast and focus on that field.
        btnok.setOnClickListener(new onMyClickListener() {
            @Override
            public void onClick(View v) {

                if( !bAuth ){
                    txtid.setFocusableInTouchMode(true);
                    txtid.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_check_dup), Toast.LENGTH_SHORT).show();
                }
                else if( !sendChecker ) {
                    // Sign-up needs sendChecker, so an SMS code must have been requested and its
                    // latest request or confirm must not have failed.
                    btnsmsidconfirm.setFocusableInTouchMode(true);
                    btnsmsidconfirm.requestFocus();
                    Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_authbofore), Toast.LENGTH_SHORT).show();
                }
                else {

                    // 입력값 체크
                    int iId = txtid.getText().toString().trim().length();
                    // The ID and password lengths are measured after trimming, but the exact
                    // untrimmed text is what gets compared and sent.
                    int iPass = txtpw.getText().toString().trim().length();

                    // 사용자 아이디 체크
                    if (iId < 4) {
                        // This re-checks the four-character ID minimum in case the field was
                        // edited after the duplicate check.
                        txtid.setFocusableInTouchMode(true);
                        txtid.requestFocus();
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_userid_check), Toast.LENGTH_SHORT).show();
                    } else if (iPass < 8) {  // 패스워드 길이 체크
                        // Reached when the trimmed password is shorter than 8 characters.
                        txtpw.setFocusableInTouchMode(true);
                        txtpw.requestFocus();
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass_check), Toast.LENGTH_SHORT).show();
                    } else if (!txtpw.getText().toString().equals(txtpw2.getText().toString())) { // 패스워드 확인 일치 체크
                        // Reached when the password and its confirmation are not identical
                        // character for character.
                        txtpw2.setFocusableInTouchMode(true);
                        txtpw2.requestFocus();
                        Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_pass_dup), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {

                        // 패스워드 규칙 체크
                        String ret = KpsUtilCheck.passwordValidator(txtpw.getText().toString());
                        // passwordValidator returns the string "success" when the password passes.
                        // Any other return value is shown to the user as the error message.
                        if( ret.equals( "success") == false )
                        {
                            Toast.makeText(getApplicationContext(), ret, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                        {

                            // 사용자 정보 체크
                            if (txtname.getText().toString().equals("") || txtname.getText().length() == 0) {
                                // Both tests mean an empty name. A name made only of spaces
                                // passes.
                                txtname.setFocusableInTouchMode(true);
                                txtname.requestFocus();
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_username_check), Toast.LENGTH_SHORT).show();
                            } else if (!KpsUtilCheck.isValidEmail(txtemail.getText().toString())) {
                                // The email format is judged entirely by
                                // KpsUtilCheck.isValidEmail.
                                txtemail.setFocusableInTouchMode(true);
                                txtemail.requestFocus();
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_usermail_check), Toast.LENGTH_SHORT).show();
                            } else if (txtnum.getText().toString().equals("") || txtnum.getText().length() < 10){
                                // Same 10-character phone minimum as the SMS request, checked
                                // again because the field may have changed since then.
                                txtnum.setFocusableInTouchMode(true);
                                txtnum.requestFocus();
                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_phone), Toast.LENGTH_SHORT).show();
                            }

                            else{

                                // 회원등록 REST API 호출.
                                try {
                                    KpsUtilCheck.RestAPI.getInstance();
                                    if (KpsUtilCheck.RestAPI.restApitClient == null) {
                                        KpsUtilCheck.RestAPI.getInstance();
                                        KpsUtilCheck.RestAPI.createRetrofit();
                                    }

                                    JsonObject params = new JsonObject();
                                    params.addProperty("userid", txtid.getText().toString());
                                    // Only the password goes through KpsUtilCheck.sendPassEncrypt.
                                    // The ID, name, email and phone are sent as typed.
                                    params.addProperty("password", KpsUtilCheck.sendPassEncrypt(txtpw.getText().toString()));
                                    params.addProperty("username", txtname.getText().toString());
                                    params.addProperty("email", txtemail.getText().toString());
                                    params.addProperty("phone", txtnum.getText().toString());

                                    KpsUtilCheck.RestAPI.getInstance();
                                    KpsUtilCheck.RestAPI.retrofitExService.signup(params).enqueue(new Callback<Res_Api>() {
                                        @Override
                                        public void onResponse(Call<Res_Api> call, Response<Res_Api> response) {
                                            Res_Api result = response.body();
                                            int statusCode = response.raw().code();

                                            if (statusCode == 200) {
                                                // Only a 200 completes the sign-up. Every other code
                                                // leaves the form and flags as they are, so the user
                                                // can retry.
                                                moveMessage();
                                            } else if (statusCode == 400) {
                                                // A 400 from sign-up is shown with an SMS-related
                                                // message, not the generic 400 text.
                                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_auth_re), Toast.LENGTH_SHORT).show();
                                            } else if (statusCode == 401) {
                                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_input_user_msg), Toast.LENGTH_SHORT).show();
                                            } else if (statusCode == 500) {
                                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error_500), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                            }
                                            call.cancel();
                                        }

                                        @Override
                                        public void onFailure(Call<Res_Api> call, Throwable t) {
                                            Toast.makeText(getApplicationContext(), mypoint.getString(R.string.kps_error), Toast.LENGTH_SHORT).show();
                                            call.cancel();
                                        }
                                    });

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void OnRelease() {

            }
        });

        // The close button behaves like the system back key.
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

    /**
     * Drops any existing client and builds a fresh one on every resume, before the super call.
     * Each return to this screen uses a new client.
     */
    @Override
    protected void onResume() {

        KpsUtilCheck.RestAPI.getInstance();
        if( KpsUtilCheck.RestAPI.restApitClient != null ){
            KpsUtilCheck.RestAPI.getInstance();
            KpsUtilCheck.RestAPI.restApitClient = null;
        }

        KpsUtilCheck.RestAPI.getInstance();
        KpsUtilCheck.RestAPI.createRetrofit();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Adds nothing beyond the default pause handling.
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Adds nothing beyond the default stop handling.
        super.onStop();
    }

    /**
     * Stops the countdown so it stops ticking against this screen after it is gone. Then it clears
     * the shared client, which the null checks above would rebuild on next use.
     */
    @Override
    protected void onDestroy() {
        stop_authTimer();

        KpsUtilCheck.RestAPI.getInstance();
        if( KpsUtilCheck.RestAPI.restApitClient != null ){
            KpsUtilCheck.RestAPI.getInstance();
            KpsUtilCheck.RestAPI.restApitClient = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Uses the default back handling.
        super.onBackPressed();
    }

    // 타이머 관련 함수 시작.
    private void start_authTimer(){
        // Starts a new two-minute countdown that updates the SMS request button once per second
        // and keeps it disabled.
        authtimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Formats the remaining time as minutes and leftover seconds. For example, 95000
                // ms gives 1 minute and 95 − 60 = 35 seconds, shown as "01 : 35".
                String hms = String.format("%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                btnsmsidconfirm.setText(hms);
                // The button is disabled again on every tick, so it cannot start a second request
                // while the code is still valid.
                btnsmsidconfirm.setEnabled( false );
            }

            @Override
            public void onFinish() {
                // When the two minutes run out, the label returns to the request text and the
                // button becomes usable again. sendChecker is not touched here.
                btnsmsidconfirm.setText(String.valueOf(mypoint.getString(R.string.kps_auth_text_recv)));
                btnsmsidconfirm.setEnabled( true );
            }
        }.start();
    }

    /**
     * Cancels and forgets the countdown if one runs. It always resets the request button's label
     * and enables it, so it can be called whether or not a timer is active.
     */
    private void stop_authTimer(){
        try {
            if( authtimer != null ) {
                authtimer.cancel();
                authtimer = null;
            }
            // This reset runs even when no timer existed, which is why the error paths can call it
            // unconditionally.
            btnsmsidconfirm.setText( String.valueOf( mypoint.getString(R.string.kps_auth_text_recv) ) );
            btnsmsidconfirm.setEnabled( true );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 타이머 관련 함수 끝.

    private void moveMessage() {
        // Stops the countdown and shows a dialog that cannot be cancelled, so the only way out is
        // its OK button.
        stop_authTimer();
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon_kps)
                .setTitle(mypoint.getString(R.string.kps_input_user_new_ok))
                .setMessage(mypoint.getString(R.string.kps_input_user_new_ok_msg) + "\n" + mypoint.getString(R.string.kps_input_back_login))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Passes the new ID and phone to KpsLogin under the keys "k_userid" and
                        // "k_mobile".
                        Intent intent = new Intent( mypoint, KpsLogin.class);
                        intent.putExtra("k_userid",  txtid.getText().toString());
                        intent.putExtra("k_mobile", txtnum.getText().toString());
                        startActivity(intent);
                        // Finishing this screen removes it from the back stack, so back from the
                        // login screen does not return to the completed form.
                        finish();
                    }}
                ).setCancelable(false)
                .create()
                .show();
    }
}
