/*
 * Shows three swipeable pages in a ViewPager: a unit view, a notification list and settings, each
 * an ActivityHostFragment wrapping a hosted activity. Action-bar tabs are kept in step with the
 * pager. The adapter stores each page object in webeye_activity, noti_activity or
 * settings_activity. Tab selection, the ringer-mode receiver and activity results reach the hosted
 * activities through those fields, and do nothing while a field is still null. Three weakly
 * referenced Handlers defer work: the app lock after every resume, a 500 ms poll that resumes a
 * saved unit once page 0 exists, and a fingerprint prompt 200 ms after a resume. Launching with
 * the "NOTI" extra opens on the notification page and clears the notification badge.
 */
package com.pelvania.MyCCTV;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvania.MyCCTV.FingerAuth.FingerAuthActivity;
import com.pelvania.MyCCTV.ebell.EbellUtilCheck;
import com.pelvania.MyCCTV.kpsmodule.KpsUtilCheck;

import java.lang.ref.WeakReference;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class StartTabView extends FragmentActivity implements ActionBar.TabListener {
	private static final String TAG = "Webeye_StartTabView";
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;							// The {@link ViewPager} that will host the section contents.
	/**
	 * Set in onCreate when Utility.readFromFile returns saved parameters. It is cleared only by
	 * handleCheckMessage after resumeUnit runs, so while it stays true each onResume starts
	 * another poll.
	 */
	private boolean bNeedProcessResume = false;
	Controller aController;
	/**
	 * Static and reassigned in every onCreate, so it points at the most recently created instance.
	 */
	public static StartTabView startTabView;
	BackPressCloseHandler backPressHandler;
	/**
	 * Filled by the adapter's getItem and instantiateItem, and null until the pager creates that
	 * page. Every use casts it to ActivityHostFragment and then to the hosted activity's class.
	 */
	Object webeye_activity;
	Object noti_activity;
	Object settings_activity;
	BroadcastReceiver receiver;
	public StartTabView mypoint = this;
	/**
	 * Static. It is set from the "NOTI" extra in onCreate and onNewIntent, and onResume consumes
	 * it by showing page 1 and resetting it to false.
	 */
	public static boolean chkNoti = false;

	private Handler resumehandler = null;
	private Handler checkhandler = null;
	private Handler fingerhandler = null;

	private boolean bFinger = false;
	/**
	 * Counts resumes that come within 2500 ms of the last fingerprint launch; the second such
	 * resume resets it and Utility.FingerAuthTime.
	 */
	private int fingerShowCount = 0;

	/**
	 * The weak reference lets a queued message be dropped once the activity has been collected,
	 * instead of keeping the activity reachable.
	 */
	private static class ResumeHandler extends Handler {
		private final WeakReference<StartTabView> mActivity;

		ResumeHandler(StartTabView activity) {
			mActivity = new WeakReference<StartTabView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StartTabView activity = mActivity.get();
			if (activity != null) {
				activity.handleResumeMessage(msg);
			}
		}
	}

	private static class CheckHandler extends Handler {
		private final WeakReference<StartTabView> mActivity;

		CheckHandler(StartTabView activity) {
			mActivity = new WeakReference<StartTabView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StartTabView activity = mActivity.get();
			if (activity != null) activity.handleCheckMessage(msg);
		}
	}

	private static class FingerHandler extends Handler {
		private final WeakReference<StartTabView> mActivity;

		FingerHandler(StartTabView activity) {
			mActivity = new WeakReference<StartTabView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StartTabView activity = mActivity.get();
			if (activity != null) {
				activity.handleFingerMessage(msg);
			}
		}
	}

	/**
	 * Posted on every onResume, so the application's Controller is asked to show its app lock each
	 * time the screen comes back.
	 */
	private void handleResumeMessage(Message resumeMsg) {
		aController.showAppLock();
	}

	/**
	 * Re-posts itself every 500 ms until page 0 exists, then passes the saved parameters to the
	 * hosted WebEye's resumeUnit. If readFromFile returns null, the flag stays set and nothing is
	 * re-posted, so the next onResume tries again.
	 */
	private void handleCheckMessage(Message checkMsg) {
		if (webeye_activity == null) {
			checkhandler.sendMessageDelayed(checkhandler.obtainMessage(), 500);
		} else {
			if (bNeedProcessResume) {
				JWebEyeParm gParm = Utility.readFromFile(mypoint);
				if(gParm!=null){
					((WebEye) ((ActivityHostFragment) webeye_activity).getHostedActivity())
							.resumeUnit(gParm);
					bNeedProcessResume = false;
				}
			}
		}
	}

	public void handleFingerMessage(Message fingerMsg){
		// The launch time is what onResume compares against 2500 ms to tell a return from this
		// prompt from a fresh resume.
		Utility.FingerAuthTime = System.currentTimeMillis();
		Intent fingerauth = new Intent(mypoint, FingerAuthActivity.class);
		fingerauth.putExtra("ActivityFingerFlag", "StartTabView");
		fingerauth.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(fingerauth);
	}

	// 요청 코드에 따라 결과를 WebEye 로 넘기거나 ChannelPicker 를 연다.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored entirely, and are not logged either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 50: {		// ChannelPicker 를 다시 연다
					Intent i = new Intent(mypoint, ChannelPicker.class);
					i.putExtra("startFlag", 0);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					break;
				}
				case 1: {
					// Request code 1 is forwarded to WebEye.onActivityResult2. It is dropped if
					// page 0 or its hosted activity does not exist yet.
					if (webeye_activity != null && ((ActivityHostFragment) webeye_activity).getHostedActivity() != null) {
						((WebEye) ((ActivityHostFragment) webeye_activity).getHostedActivity()).onActivityResult2(requestCode, resultCode, data);
					}
					break;
				}
				case 49374: {
					if (webeye_activity != null && ((ActivityHostFragment) webeye_activity).getHostedActivity() != null) {
						((WebEye) ((ActivityHostFragment) webeye_activity).getHostedActivity()).onActivityResult(requestCode, resultCode,
								data);
					}
					// falls through: the request code is logged as well
				}
				default:
					Log.e(TAG, "requestCode = " + requestCode);
					break;

			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filled from the app_staticname resource only when empty. The later comparisons with
		// "WG_WEB", "WG_KPS", "WG_EBELL" and so on select behaviour per build.
		if (Utility.this_pkname.isEmpty()) {
			Utility.this_pkname = mypoint.getString(R.string.app_staticname);
		}

		// The application object must be a Controller, or this cast throws ClassCastException.
		aController = (Controller) getApplicationContext();
		// Created before any lifecycle callback can post to them, because onResume sends to all
		// three.
		resumehandler = new ResumeHandler(this);
		checkhandler = new CheckHandler(this);
		fingerhandler = new FingerHandler(this);

		setContentView(R.layout.activity_main);
		startTabView = this;

		// When readFromFile2 returns null, ChannelPicker is started with request code 50. A
		// RESULT_OK for that code reopens ChannelPicker through onActivityResult.
		if (Utility.readFromFile2(mypoint) == null) {
			Intent i = new Intent(mypoint, ChannelPicker.class);

			i.putExtra("startFlag", 0);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(i, 50);
		}
		// 리시버 등록후 무음,진동시 취소버튼이 눌러질수 있도록 수정
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// Acts only on silent or vibrate, and only while the settings page (index 2) is
				// showing.
				switch (am.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
					case AudioManager.RINGER_MODE_VIBRATE:
						if (mViewPager.getCurrentItem() == 2) {
							if (settings_activity != null && ((ActivityHostFragment) settings_activity).getHostedActivity() != null) {
								((ActSettings) ((ActivityHostFragment) settings_activity).getHostedActivity()).onDialogSelected();
							}
						}
						break;
				}
			}
		};
		IntentFilter filter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);

		// Set up the action bar to show tabs.
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Create the adapter that will return a fragment for each of the three primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getApplicationContext(), getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Besides syncing the tab, tells the hosted WebEye which page is current through
		// activityIdx.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// When swiping between different sections, select the corresponding tab.
				actionBar.setSelectedNavigationItem(position);
				if (webeye_activity != null && ((ActivityHostFragment) webeye_activity).getHostedActivity() != null) {
					((WebEye) ((ActivityHostFragment) webeye_activity).getHostedActivity()).activityIdx = position;
				}

			}
		});

		Intent intent = getIntent();

		if (Utility.readFromFile(mypoint) != null) {
			bNeedProcessResume = true;
		}

		backPressHandler = new BackPressCloseHandler(mypoint);

		// Both branches reset the notification count and remove the launcher badge. Only the
		// notification branch also cancels app_notification_id and starts on page 1.
		chkNoti = intent.getBooleanExtra("NOTI", false);
		if (!chkNoti) {
			aController.set_noti_count();
			try {
				ShortcutBadger.removeCount(getApplicationContext());
			} catch (Exception e) {
				Log.e("StartTabViwe", "ShortCut Badger Error : " + e.getMessage());
			}
			// Tabs are added in page order, so a tab's position equals its pager index. flag is
			// true only for i == 0, so tab 0 gets the enabled icon and is selected. For example, i
			// = 2 gives flag false and action_setting_disable.
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				boolean flag = (i == 0) ? true : false;

				if (i == 0) {
					if (flag) {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_unit_enable)
								.setTabListener(this), flag);
					} else {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_unit_disable)
								.setTabListener(this), flag);
					}
				}
				if (i == 1) {
					if (flag) {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_noti_enable)
								.setTabListener(this), flag);
					} else {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_noti_disable)
								.setTabListener(this), flag);
					}
				} else if (i == 2) {
					if (flag) {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_setting_enable)
								.setTabListener(this), flag);
					} else {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_setting_disable)
								.setTabListener(this), flag);
					}
				}
			}
		} else {
			aController.set_noti_count();
			try {
				NotificationManager nm = (NotificationManager) mypoint.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(R.id.app_notification_id);
				ShortcutBadger.removeCount(getApplicationContext());
			} catch (Exception e) {
				Log.e("StartTabViwe", "ShortCut Badger Error : " + e.getMessage());

			}

			// Same loop, but flag is true only for i == 1, so the notifications tab starts
			// selected with the enabled icon.
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				boolean flag = (i == 1) ? true : false;

				if (i == 0) {
					if (flag) {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_unit_enable)
								.setTabListener(this), flag);
					} else {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_unit_disable)
								.setTabListener(this), flag);
					}
				}
				if (i == 1) {
					if (flag) {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_noti_enable)
								.setTabListener(this), flag);
					} else {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_noti_disable)
								.setTabListener(this), flag);
					}
				} else if (i == 2) {
					if (flag) {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_setting_enable)
								.setTabListener(this), flag);
					} else {
						actionBar.addTab(actionBar.newTab().setIcon(R.drawable.action_setting_disable)
								.setTabListener(this), flag);
					}
				}
			}

			if (mViewPager != null) {
				mViewPager.setCurrentItem(1);
				// If the pager has not created the notification page yet, noti_activity is null
				// and onDialogSelected is skipped here.
				if (noti_activity != null && ((ActivityHostFragment) noti_activity).getHostedActivity() != null) {

					((ActNotiList) ((ActivityHostFragment) noti_activity).getHostedActivity()).onDialogSelected();
				}
			}
		}

	}	// onCreate 끝


	/**
	 * When APP_CLOSE_FLAG is set or no login id is stored, clears the flag and restarts at
	 * SplashActivity with NOTI=true, finishing this activity. onResume calls it only for "WG_KPS".
	 */
	private void checkLoginPageMove() {
		if (SharedPreference.getBooleanSharedPreference(mypoint, "APP_CLOSE_FLAG", false) == true
				|| KpsUtilCheck.RestAPI.loginOkId.equals("")) {
			SharedPreference.putSharedPreference(this, "APP_CLOSE_FLAG", false);
			Intent i = new Intent(mypoint, SplashActivity.class);
			i.putExtra("NOTI", true);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Same as checkLoginPageMove, but with the ebell close flag and login id; onResume calls it
	 * only for "WG_EBELL".
	 */
	private void checkLoginPageMoveEbell() {
		if (SharedPreference.getBooleanSharedPreference(mypoint, "APP_EBELL_CLOSE_FLAG", false) == true
				|| EbellUtilCheck.RestAPI.loginOkId.equals("")) {
			SharedPreference.putSharedPreference(this, "APP_EBELL_CLOSE_FLAG", false);
			Intent i = new Intent(mypoint, SplashActivity.class);
			i.putExtra("NOTI", true);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only records the flag; the page switch happens in the onResume that follows.
		chkNoti = intent.getBooleanExtra("NOTI", false);
	}

	@Override
	public void onBackPressed() {
		// The "WG_EBELL" build uses the default back behaviour; the others go through
		// BackPressCloseHandler.
		if (Utility.this_pkname.equals("WG_EBELL")) {
			super.onBackPressed();
		} else
			backPressHandler.onBackPressed();
	}


	@Override
	protected void onResume() {
		super.onResume();

		if(Utility.this_pkname.equals("WG_WEB") || Utility.this_pkname.equals("WG_CCTV")){
			// 지문인식 관련

			bFinger = SharedPreference.getBooleanSharedPreference(mypoint, "FINGER_AUTH", false);
			if(bFinger){
				// A zero time means no prompt is pending. The prompt is scheduled only if onPause
				// saw the app go to the background.
				if(Utility.FingerAuthTime == 0) {
					if(Utility.bFingerState)
						fingerhandler.sendMessageDelayed(fingerhandler.obtainMessage(), 200);
				}
				else{
					// Within 2500 ms of a launch, the resume is treated as the return from
					// FingerAuthActivity. On the second such resume the count and time are reset.
					// For example, a launch at t and resumes at t+300 and t+900 reset both.
					if(System.currentTimeMillis() - Utility.FingerAuthTime < 2500){
						fingerShowCount++;
						if(fingerShowCount >= 2){
							fingerShowCount = 0;
							Utility.FingerAuthTime = 0L;
						}
					}
					else{
						// Later than 2500 ms after a launch, the user is prompted again and the
						// state is reset.
						if(System.currentTimeMillis() - Utility.FingerAuthTime > 2500){
							fingerhandler.sendMessageDelayed(fingerhandler.obtainMessage(), 200);
							Utility.FingerAuthTime = 0L;
							Utility.bFingerState = false;
						}
					}
				}
				// Cleared on every resume with fingerprint auth enabled, so only a fresh trip to
				// the background re-arms the prompt.
				Utility.bFingerState = false;
			}
		}


		if (Utility.this_pkname.equals("WG_KPS")) {
			checkLoginPageMove();
			// These builds force HW_DECODING_SETTING back to 0 on every resume.
			SharedPreference.putSharedPreference(mypoint, "HW_DECODING_SETTING", 0);
		}
		if (Utility.this_pkname.equals("WG_EBELL")) {
			checkLoginPageMoveEbell();
			SharedPreference.putSharedPreference(mypoint, "HW_DECODING_SETTING", 0);
		}


		if (Utility.this_pkname.equals("WG_MARTEYE")) {
			SharedPreference.putSharedPreference(mypoint, "HW_DECODING_SETTING", 0);
		}

		// Consumes a notification launch: shows page 1, resets the flag, and refreshes the list by
		// clicking its refresh button.
		if (chkNoti) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(1);
				chkNoti = false;
				if (noti_activity != null && ((ActivityHostFragment) noti_activity).getHostedActivity() != null) {

					((ActNotiList) ((ActivityHostFragment) noti_activity).getHostedActivity()).btn_refresh.callOnClick();

				}

			}
		}

		// Sent through the handler rather than called directly, so the app lock runs after
		// onResume has returned.
		Message resumemsg = resumehandler.obtainMessage();
		resumehandler.sendMessage(resumemsg);

		if (bNeedProcessResume) {
			checkhandler.sendMessageDelayed(checkhandler.obtainMessage(), 500);
		}

	}

	//지문인식 백그라운드 실행시.
	@Override
	protected void onPause() {
		if(Utility.isApplicationSentToBackground(mypoint)){
			// Marks a real trip to the background, which makes the next onResume schedule the
			// fingerprint prompt.
			Utility.bFingerState = true;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in the ViewPager since the tab has almost the same position as the view
		// pager item
		final int position = tab.getPosition();
		// During onCreate, addTab with selected=true calls this method before all three tabs
		// exist. The count check keeps getTabAt(1) and getTabAt(2) from being reached then: adding
		// tab 0 gives a count of 1, so the icon loop is skipped.
		if (this.getActionBar().getTabCount() == 3) {
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				if (i == 0 && i == position) {
					this.getActionBar().getTabAt(i).setIcon(R.drawable.action_unit_enable);
					this.getActionBar().getTabAt(1).setIcon(R.drawable.action_noti_disable);
					this.getActionBar().getTabAt(2).setIcon(R.drawable.action_setting_disable);
				}
				if (i == 1 && i == position) {
					this.getActionBar().getTabAt(i).setIcon(R.drawable.action_noti_enable);
					this.getActionBar().getTabAt(0).setIcon(R.drawable.action_unit_disable);
					this.getActionBar().getTabAt(2).setIcon(R.drawable.action_setting_disable);
				} else if (i == 2 && i == position) {
					this.getActionBar().getTabAt(i).setIcon(R.drawable.action_setting_enable);
					this.getActionBar().getTabAt(0).setIcon(R.drawable.action_unit_disable);
					this.getActionBar().getTabAt(1).setIcon(R.drawable.action_noti_disable);
				}
			}
		}
		if (mViewPager != null) {
			mViewPager.setCurrentItem(position);

			// Page 1 and page 2 each tell their hosted activity through onDialogSelected; page 0
			// gets no call.
			if (position == 1) {
				if (noti_activity != null) {
					if (((ActivityHostFragment) noti_activity).getHostedActivity() != null) {
						((ActNotiList) ((ActivityHostFragment) noti_activity).getHostedActivity()).onDialogSelected();
					}
				}
			} else if (position == 2) {
				if (settings_activity != null && ((ActivityHostFragment) settings_activity).getHostedActivity() != null) {
					((ActSettings) ((ActivityHostFragment) settings_activity).getHostedActivity()).onDialogSelected();
				}

			}
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		Context mContext;

		public SectionsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			switch (position) {
				case 0:
					webeye_activity = new WebEyeFragment();
					return ((Fragment) webeye_activity);
				case 1:
					noti_activity = new ActNotiListFragment();
					return ((Fragment) noti_activity);
				case 2:
					settings_activity = new ActSettingsFragment();
					return ((Fragment) settings_activity);
			}
			return null;
		}

		// FragmentManager restores the pages without getItem after a recreation: keep their references either way.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			// Any position other than 0 or 1 is stored as the settings page.
			if (position == 0) webeye_activity = item;
			else if (position == 1) noti_activity = item;
			else settings_activity = item;
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					if (Utility.this_pkname.equals("WG_KPS"))
						return getString(R.string.kps_title_section1).toUpperCase(l);
					return getString(R.string.title_section1).toUpperCase(l);
				case 1:
					if (Utility.this_pkname.equals("WG_KPS"))
						return getString(R.string.kps_title_section2).toUpperCase(l);
					return getString(R.string.title_section2).toUpperCase(l);
				case 2:
					return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

	}



}
