package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Process;
import android.widget.CheckBox;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

// The start: splash, then the main screen with its three hosted tabs; back twice leaves the app.
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	// Opens the main screen with the intent its caller sends, on a host set up as a device would be.
	static ActivityController<StartTabView> open(Intent intent) {
		Host.prepare();
		// The user has granted what WebEye asks for, so it goes on to load the lists.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		ActivityController<StartTabView> main = Robolectric.buildActivity(StartTabView.class, intent).setup();
		ShadowLooper.idleMainLooper();
		// WebEye asks through TedPermission's screen, which answers at once when all is granted.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (started.getComponent().getClassName().equals(TedPermissionActivity.class.getName()))
				Robolectric.buildActivity(TedPermissionActivity.class, started).setup();
		}
		ShadowLooper.idleMainLooper();
		return main;
	}

	static ActivityController<StartTabView> startMain() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartTabView.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	static Object hosted(Object fragment) {
		return ((ActivityHostFragment) fragment).getHostedActivity();
	}

	@Test
	public void splashOpensTabsAndBackTwiceExits() {
		ActivityController<StartTabView> controller = startMain();
		StartTabView main = controller.get();
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertTrue(hosted(main.webeye_activity) instanceof WebEye);
		assertTrue(hosted(main.noti_activity) instanceof ActNotiList);

		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, main.mViewPager.getCurrentItem());
		ActSettings settings = (ActSettings) hosted(main.settings_activity);
		assertTrue(((CheckBox) settings.findViewById(R.id.chkAlarmNoti)).isChecked());
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, main.mViewPager.getCurrentItem());

		// Recreated (rotation, restore), the pages come back from the FragmentManager: still reachable.
		main = controller.recreate().get();
		ShadowLooper.idleMainLooper();
		bar = main.getActionBar();
		bar.selectTab(bar.getTabAt(2));
		assertTrue(hosted(main.settings_activity) instanceof ActSettings);

		main.onBackPressed();
		assertEquals(main.getString(R.string.msg_back_press_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// A live view left open when the app was closed (resumeParam.dat) is reopened at the next start.
	@Test
	public void reopensTheUnitLeftInLiveView() {
		NotiListTest.addUnit(RuntimeEnvironment.getApplication(), "Front", 9000, "SR04000000001", "0");
		JWebEyeParm left = new JWebEyeParm();
		left.alias = left.username = left.password = left.resolution_name = "";
		left.address = "127.0.0.1";
		left.port = 9000;
		left.magicNum = new short[] { 255, 255, 255, 255 };
		Utility.saveParamToFile(RuntimeEnvironment.getApplication(), left);
		startMain();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent resumed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChannelPicker.class.getName(), resumed.getComponent().getClassName());
		assertEquals(1, resumed.getIntExtra("resume_unit", 0));
	}
}
