package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvania.MyCCTV.ActivityHostFragment;
import com.pelvania.MyCCTV.Host;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SplashActivity;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.WebEye;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.EbellServer;
import stubs.Recorder;

/**
 * What every ebell test shares: the stand-in ebell server (sample data) and recorder, the app's start from its
 * launcher activity, the login, and the wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EbellRun {
    protected Application app;
    protected EbellServer server;
    protected Recorder recorder;

    @Before
    public void standIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.prepare();
        recorder = new Recorder(0, "admin", "1234");
        recorder.start();
        server = new EbellServer();
        server.sample(recorder.port());
        server.start(0);
        System.setProperty("ebell.url", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("notice.url", "http://127.0.0.1:" + server.port() + "/check_noti.php");   // no notice (404)
        EbellUtilCheck.RestAPI.retrofitExService = null; // the app makes it once per process, for the first address
    }

    @After
    public void stopStandIns() {
        server.stop();
        recorder.stop();
    }

    /** Runs the main looper until the condition holds: the stand-ins answer on other threads. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) return;
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The next activity the app starts, created and shown with the intent the app sent. */
    protected <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Starts the app as the launcher does, up to its login screen. */
    protected EbellLogin start() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        return next(EbellLogin.class);
    }

    protected EbellMain login(String id, String password) throws InterruptedException {
        EbellLogin login = start();
        type(login, R.id.txtid, id);
        type(login, R.id.txtpw, password);
        login.findViewById(R.id.btnlogin).performClick();
        return next(EbellMain.class);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the icon at the right end of a text field. */
    protected static void tapIcon(EditText field) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight(), 0, 0));
    }

    /** The name of the one recorder the units tab of the main screen lists, or null while it lists none (or more). */
    protected static String unit(StartTabView tabs) {
        ListView units = unitList(tabs);
        if (units == null || units.getAdapter() == null || units.getAdapter().getCount() != 1) return null;
        return ((TextView) units.getAdapter().getView(0, null, units).findViewById(R.id.text)).getText().toString();
    }

    /** The list of the units tab: WebEye, the activity the main screen's first tab hosts. */
    protected static ListView unitList(StartTabView tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityHostFragment && ((ActivityHostFragment) f).getHostedActivity() instanceof WebEye) {
                return ((ActivityHostFragment) f).getHostedActivity().findViewById(R.id.list);
            }
        }
        return null;
    }

    /** Presses OK on the dialog the app shows last. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
