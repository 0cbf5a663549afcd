/*
 * Feeds FCM data messages straight into MyFirebaseMessagingService under Robolectric and checks
 * what follows: a stored event row, a posted notification, and the main screen that the
 * notification's tap opens. push clears the service's static context fields before it builds a
 * fresh service, so each delivery starts as in a new process. posted reads the notification back
 * from the shadow NotificationManager by its fixed id.
 */
package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// A push (an FCM data message "price" = ip:port:?:serial:channel:time:code:type) through the app's service.
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Port 9000 and serial SR04000000001 are the values the test passes when it stores the unit
	 * named Front, so this push belongs to a stored unit.
	 */
	static final String FRONT = "127.0.0.1:9000:0:SR04000000001:2:1700000000:18:0";

	// Delivers the message to the service as Firebase does.
	static void push(String price) {
		// The service keeps the first context it saw in statics; here each test is a new process.
		ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "notiContext", null);
		ReflectionHelpers.setStaticField(MyFirebaseMessagingService.class, "aController", null);
		MyFirebaseMessagingService fms = Robolectric.setupService(MyFirebaseMessagingService.class);
		// The whole payload travels under the single data key price.
		fms.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("price", price).build());
	}

	static Notification posted(Context app) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Lookup is by id, so only the latest notification posted under R.id.app_notification_id
		// is seen, since a later post with the same id replaces the earlier one.
		return shadowOf(nm).getNotification(R.id.app_notification_id);
	}

	@Test
	public void knownUnitIsStoredNotifiedAndListedUnknownDropped() {
		Context app = RuntimeEnvironment.getApplication();
		NotiListTest.addUnit(app, "Front", 9000, "SR04000000001", "0");
		push(FRONT);
		// Port 9001 and this serial match no stored unit, and the count of 1 below shows that this
		// push leaves no row.
		push("127.0.0.1:9001:0:SR04000000999:1:1700000000:16:0");
		NotiDbAdapter noti = new NotiDbAdapter(app).open();
		assertEquals(1, NotiListTest.count(noti.fetchAllNotes()));
		noti.close();

		Notification n = posted(app);
		assertEquals(app.getString(R.string.app_name) + " : Front", n.extras.getString(Notification.EXTRA_TITLE));
		// The tap intent must be immutable. It opens StartTabView with NOTI set, which makes the
		// main screen start on page 1, the event list.
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartTabView.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("NOTI", false));

		StartTabView main = ShellTest.open(tap).get();
		assertEquals(1, main.mViewPager.getCurrentItem());
		ActNotiList tab = (ActNotiList) ShellTest.hosted(main.noti_activity);
		assertEquals("Front", NotiListTest.text(tab, 0, R.id.maintext).getText().toString());
		// The unit tab gets the tapped event too.
		assertEquals("SR04000000001", ((WebEye) ShellTest.hosted(main.webeye_activity)).getIntent().getStringExtra("SERIAL"));
	}
}
