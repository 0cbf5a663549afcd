/*
 * Shows the e-bell main menu, hides menu tiles according to the login authority values held in
 * RestAPI's static fields, and sends each tile tap to another screen. onCreate binds the views
 * first, reloads the login info when the auth code is empty, and then sets tile visibility. Taps
 * are handled by one shared listener. That listener reads the same static RestAPI fields at tap
 * time. onResume drops and rebuilds the shared Retrofit client, and onDestroy clears it.
 */
package com.pelvania.MyCCTV.ebell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvania.MyCCTV.BackPressCloseHandler;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.onMyClickListener;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.RestAPI;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck.statusProgress;

import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.eBellLogout;
import static com.pelvania.MyCCTV.ebell.EbellUtilCheck.setLoginInfo;

public class EbellMain extends Activity {

    private static final String TAG = "EbellMain";
    /**
     * Self-reference used as the Context in the anonymous listeners and in the EbellUtilCheck
     * helper calls.
     */
    protected EbellMain mypoint = this;
    /**
     * A progress dialog shown just before some screens are started; it is closed in onStop and
     * onDestroy so it does not outlive this screen's visibility.
     */
    private statusProgress ebellProgress;

    /**
     * Each menu tile has a companion View (the fields below) that is usually hidden with it; a few
     * companions are also hidden on their own.
     */
    private LinearLayout layoutVideo = null;
    private LinearLayout layoutList = null;
    private LinearLayout layoutEmergency = null;
    private LinearLayout layoutSearch = null;
    private LinearLayout layoutUser = null;
    private LinearLayout layoutOpenServer = null;
    private LinearLayout layoutGuard = null;

    private View layoutVideoView = null;
    private View layoutListView = null;
    private View layoutGuardView = null;
    private View layoutEmergencyView = null;
    private View layoutSearchView = null;
    private View layoutUserView = null;
    private View layoutOpenServerView = null;

    private ImageButton btn_logout = null;

    private String dlgMsg = "";
    private boolean bCurrFlag = false;

    /**
     * Copied from the "NOTI" intent extra, defaulting to false; it is only forwarded to
     * StartTabView.
     */
    private boolean ebell_notiflag = false;

    BackPressCloseHandler backPressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ebell_main);
        ebellProgress = new statusProgress(mypoint);
        backPressHandler = new BackPressCloseHandler(this);
        // Must run before the visibility block below, because it fills every layout field that
        // block dereferences.
        initInflate();
        ebell_notiflag = getIntent().getBooleanExtra("NOTI", false);
        //정보 자장된거 기져오기
        if(RestAPI.loginOkIdAuth == null || RestAPI.loginOkIdAuth.equals("")) setLoginInfo(mypoint);

        // With auth code "3004", the open-server tile and the user companion view are hidden, and
        // the video and admin flags can hide more. For example, video "false" with admin "true"
        // leaves list, emergency, search, user and guard visible.
        if (RestAPI.loginOkIdAuth != null && RestAPI.loginOkIdAuth.equals("3004")) {
            layoutOpenServer.setVisibility(View.GONE); layoutOpenServerView.setVisibility(View.GONE);
            layoutUserView.setVisibility(View.GONE);
            // The flags are compared to the literal string "false", so a null or any other value
            // keeps the tile visible.
            if(RestAPI.loginOkIdVideoAuth != null && RestAPI.loginOkIdVideoAuth.equals("false")) {
                layoutVideo.setVisibility(View.GONE);
                layoutVideoView.setVisibility(View.GONE);
            }
            //관리자 권한 제어
            if(RestAPI.loginOkIdAdminAuth != null && RestAPI.loginOkIdAdminAuth.equals("false")) {
                layoutSearch.setVisibility(View.GONE); layoutSearchView.setVisibility(View.GONE);
                layoutUser.setVisibility(View.GONE); layoutUserView.setVisibility(View.GONE);
                layoutEmergencyView.setVisibility(View.GONE);
            }
        } else {
            // A null auth code or any code other than "3004" leaves only the video, search and
            // open-server tiles; only the open-server companion view is hidden, not its tile.
            layoutGuard.setVisibility(View.GONE); layoutGuardView.setVisibility(View.GONE);
            layoutList.setVisibility(View.GONE); layoutListView.setVisibility(View.GONE);
            layoutEmergency.setVisibility(View.GONE); layoutEmergencyView.setVisibility(View.GONE);
            layoutUser.setVisibility(View.GONE); layoutUserView.setVisibility(View.GONE);
            layoutOpenServerView.setVisibility(View.GONE);
        }
        // Logout is delegated entirely to eBellLogout; OnRelease is required by onMyClickListener
        // and does nothing here.
        btn_logout.setOnClickListener(new onMyClickListener(){
            public void onClick(View v) {
                eBellLogout(mypoint);
            }

            @Override
            public void OnRelease() {

            }
        });
    }



    @Override
    protected void onResume() {
        // If a shared client exists it is nulled, and createRetrofit is then called on every
        // resume, so each return to this screen gets a newly created client.
        RestAPI.getInstance();
        if(RestAPI.restApitClient != null) {
            RestAPI.getInstance();
            RestAPI.restApitClient = null;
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
        // Dismisses the progress dialog that a tile tap showed before the next screen covered this
        // one.
        if(ebellProgress != null) ebellProgress.close();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared client reference; the next onResume in this activity or EbellSuperList
        // calls createRetrofit again.
        RestAPI.getInstance();
        if (RestAPI.restApitClient != null) {
            RestAPI.getInstance();
            RestAPI.restApitClient = null;
        }
        if(ebellProgress != null) ebellProgress.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to BackPressCloseHandler instead of the default finish.
        backPressHandler.onBackPressed();
    }

    /**
     * Binds views and attaches the shared layoutClickListener to all seven tiles; the companion
     * views get no listener.
     */
    private void initInflate(){
        btn_logout = (ImageButton)findViewById(R.id.btn_logout);

        layoutVideo = (LinearLayout) findViewById(R.id.layoutVideo);
        layoutList = (LinearLayout) findViewById(R.id.layoutList);
        layoutEmergency = (LinearLayout) findViewById(R.id.layoutEmergency);
        layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
        layoutUser = (LinearLayout) findViewById(R.id.layoutUser);
        layoutOpenServer = (LinearLayout) findViewById(R.id.layoutOpenServer);
        layoutGuard = (LinearLayout) findViewById(R.id.layoutGuard);

        layoutVideo.setOnClickListener(layoutClickListener);
        layoutList.setOnClickListener(layoutClickListener);
        layoutEmergency.setOnClickListener(layoutClickListener);
        layoutSearch.setOnClickListener(layoutClickListener);
        layoutUser.setOnClickListener(layoutClickListener);
        layoutOpenServer.setOnClickListener(layoutClickListener);
        layoutGuard.setOnClickListener(layoutClickListener);


        layoutVideoView = findViewById(R.id.layoutVideoView);
        layoutListView = findViewById(R.id.layoutListView);
        layoutGuardView = findViewById(R.id.layoutGuardView);
        layoutEmergencyView = findViewById(R.id.layoutEmergencyView);
        layoutSearchView = findViewById(R.id.layoutSearchView);
        layoutUserView = findViewById(R.id.layoutUserView);
        layoutOpenServerView = findViewById(R.id.layoutOpenServerView);

    }

    /**
     * One listener for every tile, switching on the view id. RestAPI fields are read when the tap
     * happens, not cached from onCreate.
     */
    View.OnClickListener layoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.layoutVideo:
                    // "3004" users go straight to StartTabView with their own super code; everyone
                    // else first picks an entry in EbellSuperList, started with activitymode 23.
                    if("3004".equals(RestAPI.loginOkIdAuth)) {
                        ebellProgress.isProgress(true, mypoint.getString(R.string.ebell_super_detail_video_info_move));
                        Intent intent = new Intent(mypoint, StartTabView.class);
                        intent.putExtra("supercode", RestAPI.loginOkIdSuperCode);
                        intent.putExtra("NOTI", ebell_notiflag);
                        startActivityForResult(intent,911);
                    } else {
                        Intent intent = new Intent(mypoint,EbellSuperList.class);
                        intent.putExtra("activitymode",23);
                        startActivity(intent);
                    }
                    break;

                case R.id.layoutList:
                    Intent intent1 = new Intent(mypoint,EbellEventList.class);
                    intent1.putExtra("supercode",RestAPI.loginOkIdSuperCode);
                    startActivity(intent1);
                    break;

                case R.id.layoutEmergency:
                    // ACTION_VIEW with a tel: URI opens the dialer prefilled with the number
                    // without placing the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + "112"));
                    startActivity(callIntent);
                    break;

                case R.id.layoutSearch:
                    // Same split as the video tile: "3004" opens the detail for its own super
                    // code, others choose from the list, both in activitymode 22.
                    if("3004".equals(RestAPI.loginOkIdAuth)) {
                        Intent intent3 = new Intent(mypoint,EbellSuperListDetail.class);
                        intent3.putExtra("activitymode",22);
                        intent3.putExtra("supercode",RestAPI.loginOkIdSuperCode);
                        startActivity(intent3);
                    } else {
                        Intent intent3 = new Intent(mypoint,EbellSuperList.class);
                        intent3.putExtra("activitymode",22);
                        startActivity(intent3);
                    }
                    break;

                case R.id.layoutUser:
                    Intent intent4 = new Intent(mypoint,EbellUserCareList.class);
                    intent4.putExtra("activitymode",22);
                    intent4.putExtra("supercode",RestAPI.loginOkIdSuperCode);
                    startActivity(intent4);
                    break;

                case R.id.layoutGuard:
                    Intent intent6 = new Intent(mypoint,EbellGuard.class);
                    intent6.putExtra("supercode",RestAPI.loginOkIdSuperCode);
                    startActivity(intent6);
                    break;


                case R.id.layoutOpenServer:
                    dlgMsg = mypoint.getString(R.string.ebell_super_open_input_move);
                    ebellProgress.isProgress(true, dlgMsg);
                    Intent intent5 = new Intent(mypoint,EbellSuperListDetail.class);
                    // The placeholder code "unselected" is sent with activitymode 21;
                    // EbellSuperList likewise ignores rows showing "unselected".
                    intent5.putExtra("supercode","unselected");
                    intent5.putExtra("activitymode",21);
                    startActivity(intent5);
                    break;
                default:
                    break;
            }
        }

    };
}
