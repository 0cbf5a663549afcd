/*
 * Shows a splash image chosen by the app_staticname string resource, then after a 700 ms delay
 * opens the first real screen for that app variant. onCreate stores the variant name in the shared
 * static Utility.this_pkname and picks the image. For the KPS and EBELL variants it also clears a
 * close flag, starts a close service and records the NOTI extra. A weakly held StartHandler later
 * calls handleStartMessage, which loads saved tokens and login settings into static state for
 * those two variants and opens their login screen, or opens StartTabView for the others.
 */
package com.pelvania.MyCCTV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.pelvania.MyCCTV.ebell.EbellCloseService;
import com.pelvania.MyCCTV.ebell.EbellLogin;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck;
import com.pelvania.MyCCTV.kpsmodule.KpsCloseService;
import com.pelvania.MyCCTV.kpsmodule.KpsLogin;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

	Context mParentContext;

	/**
	 * Set only for the KPS and EBELL variants, from the launching intent's NOTI extra, and passed
	 * on to their login screens.
	 */
	private boolean notiflag = false;
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Must be set before the branches below and before handleStartMessage runs, since both
		// compare against it.
		Utility.this_pkname = getString(R.string.app_staticname);

		ImageView splash = (ImageView)findViewById(R.id.imageView1);
		if(Utility.this_pkname.equals("WG_WEB")) {
			splash.setBackgroundResource(R.drawable.splash_webeye);
		} else if(Utility.this_pkname.equals("WG_CCTV")) {
			splash.setBackgroundResource(R.drawable.splash_mycctv);
		} else if(Utility.this_pkname.equals("WG_SMART")) {
			splash.setBackgroundResource(R.drawable.splash_smartcop);
		} else if(Utility.this_pkname.equals("WG_KPS")) {
			splash.setBackgroundResource(R.drawable.splash_kps);
			// Reset to false on every launch, before the close service is started.
			SharedPreference.putSharedPreference(this, "APP_CLOSE_FLAG", false);
			Intent kpsintent = new Intent(this, KpsCloseService.class);
			startService(kpsintent);
			notiflag = this.getIntent().getBooleanExtra("NOTI", false);
		} else if(Utility.this_pkname.equals("WG_EBELL")) {
			splash.setBackgroundResource(R.drawable.splash_ebell2);
			SharedPreference.putSharedPreference(this, "APP_EBELL_CLOSE_FLAG", false);
			Intent kpsintent = new Intent(this, EbellCloseService.class);
			startService(kpsintent);
			notiflag = this.getIntent().getBooleanExtra("NOTI", false);
		} else if(Utility.this_pkname.equals("WG_MARTEYE")) {
			splash.setBackgroundResource(R.drawable.splash_marteye);
		}

		// The message's what value of 0 is never read; the message only marks that the 700 ms
		// delay has passed.
		handler = new StartHandler(SplashActivity.this);
		handler.sendEmptyMessageDelayed(0, 700);
	}

	/**
	 * Static and holding the activity weakly, so a pending message does not keep a destroyed
	 * splash alive; if the activity is already gone, the message is dropped and no navigation
	 * happens.
	 */
	private static class StartHandler extends Handler {
		private final WeakReference<SplashActivity> mActivity;

		StartHandler(SplashActivity activity) {
			mActivity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleStartMessage(msg);
			}
		}
	}

	private void handleStartMessage(Message msg) {

		if(Utility.this_pkname.equals("WG_KPS")) {

			// The client is set up before the saved tokens are copied into its static fields; a
			// missing preference becomes an empty string.
			KpsUtilCheck.RestAPI.getInstance();
			KpsUtilCheck.RestAPI.createRetrofit();

			//엑세스 토큰 값 불러오기
			KpsUtilCheck.RestAPI.token = SharedPreference.getSharedPreference(this, "KPS_ACCESS_TOKEN", "");
			KpsUtilCheck.RestAPI.tokenType = SharedPreference.getSharedPreference(this, "KPS_ACCESS_TOKEN_TYPE", "");
			KpsUtilCheck.RestAPI.tokenTime = SharedPreference.getSharedPreference(this, "KPS_ACCESS_TOKEN_TIME", "");
			KpsUtilCheck.RestAPI.tokenRefresh = SharedPreference.getSharedPreference(this, "KPS_REFRESH_TOKEN", "");

			try {
				@SuppressLint("HardwareIds") String did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				KpsUtilCheck.did = did;

				// A missing auto-login preference defaults to false, so the login screen gets
				// false.
				boolean flag = SharedPreference.getBooleanSharedPreference(this, "KPS_AUTO_LOGIN", false);
				KpsUtilCheck.setLoginInfo(this);

				Intent i = new Intent(this, KpsLogin.class);
				i.putExtra("k_autoflag", flag);
				i.putExtra("NOTI", notiflag);
				startActivity(i);
				finish();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else if(Utility.this_pkname.equals("WG_EBELL")) {

            EbellUtilCheck.RestAPI.getInstance();
            EbellUtilCheck.RestAPI.createRetrofit();

            //엑세스 토큰 값 불러오기
            EbellUtilCheck.RestAPI.token = SharedPreference.getSharedPreference(this, "EBELL_ACCESS_TOKEN", "");
            EbellUtilCheck.RestAPI.tokenType = SharedPreference.getSharedPreference(this, "EBELL_ACCESS_TOKEN_TYPE", "");
            EbellUtilCheck.RestAPI.tokenTime = SharedPreference.getSharedPreference(this, "EBELL_ACCESS_TOKEN_TIME", "");
            EbellUtilCheck.RestAPI.tokenRefresh = SharedPreference.getSharedPreference(this, "EBELL_REFRESH_TOKEN", "");

            try {
				@SuppressLint("HardwareIds") String did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				EbellUtilCheck.did = did;

                boolean flag = SharedPreference.getBooleanSharedPreference(this, "EBELL_AUTO_LOGIN", false);
                // The second flag is the saved-ID setting, passed as ebell_autoflagidpw next to
                // the auto-login flag.
                boolean flag2 = SharedPreference.getBooleanSharedPreference(this, "EBELL_AUTO_SAVEID", false);
                EbellUtilCheck.setLoginInfo(this);

                Intent i = new Intent(this, EbellLogin.class);
                i.putExtra("ebell_autoflag", flag);
                i.putExtra("ebell_autoflagidpw", flag2);
                i.putExtra("NOTI", notiflag);
                startActivity(i);
                finish();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else if(Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV")) {
			// Only sets the static finger flag to true; a false preference leaves any earlier
			// value unchanged.
			if(SharedPreference.getBooleanSharedPreference(this, "FINGER_AUTH", false)) {
				Utility.bFingerState = true;
			}
			startActivity(new Intent(SplashActivity.this, StartTabView.class));
			finish();
		} else {
			startActivity(new Intent(SplashActivity.this, StartTabView.class));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			// Returns false without calling super, so the back key does not get the default
			// handling while the splash shows.
			case KeyEvent.KEYCODE_BACK:
				return false;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
