/*
 * Runs the KPS flows end to end under Robolectric against one KpsServer shared by the class. The
 * flows cover login and auto-login, an unreachable server, the SMS check for a new device, sign-up
 * and a forgotten password, the units tab's delete, rename and QR add, and the admin switch with a
 * token refresh followed by closing the app. Each case seeds users and units on the server, starts
 * the app from SplashActivity, and steps through screens with next, which waits until the app
 * starts the expected activity. startServer publishes the server's port through the kps.url system
 * property.
 */
package com.pelvania.MyCCTV.kpsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.pelvania.MyCCTV.ActivityHostFragment;
import com.pelvania.MyCCTV.Host;
import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SettingsTest;
import com.pelvania.MyCCTV.SplashActivity;
import com.pelvania.MyCCTV.StartTabView;
import com.pelvania.MyCCTV.UnitDbAdapter;
import com.pelvania.MyCCTV.WebEye;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.KpsServer;

/** The KPS jobs from the start (brand WG_KPS) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KpsTest {
    /**
     * Shared by every case in the class and replaced only in the unreachable-server case, so data
     * one case adds may still be there in a later one.
     */
    static KpsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, which port() then reports for kps.url.
        server = new KpsServer(0);
        server.start();
        System.setProperty("kps.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @Before
    public void host() {
        Host.prepare();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until cond holds: the server's answers arrive from other threads. */
    static void waitFor(BooleanSupplier cond) {
        // Each of up to 1000 rounds advances the main looper by 10 ms, checks, then sleeps 5 ms of
        // real time so the server's threads can answer. The check follows the idle, so even a
        // condition that already holds costs one idle.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The latest toast text goes into the message as a clue to where the flow stopped.
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the app starts an activity of class c, and brings it up. */
    static <T extends Activity> ActivityController<T> launched(Class<T> c) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so activities of other
            // classes started in the meantime are dropped while waiting.
            if (i != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
            return found[0] != null;
        });
        // setup creates, starts and resumes the activity with the intent the app itself sent.
        return Robolectric.buildActivity(c, found[0]).setup();
    }

    static <T extends Activity> T next(Class<T> c) {
        return launched(c).get();
    }

    static void toast(int res) {
        String text = RuntimeEnvironment.getApplication().getString(res);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Unlike EbellRun.start, this does not idle through the splash delay itself; waitFor's 10 ms
     * idles advance the clock until KpsLogin starts.
     */
    static KpsLogin startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(KpsLogin.class);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only types and clicks; callers follow with toast or next to wait for the outcome.
     */
    static void signIn(KpsLogin login, String id, String pw) {
        type(login, R.id.txtid, id);
        type(login, R.id.txtpw, pw);
        click(login, R.id.btnlogin);
    }

    static WebEye unitsTab(StartTabView tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityHostFragment && ((ActivityHostFragment) f).getHostedActivity() instanceof WebEye) {
                WebEye units = (WebEye) ((ActivityHostFragment) f).getHostedActivity();
                shadowOf(units).setParent(tabs);    // Robolectric's getParent() ignores the LocalActivityManager's parent
                return units;
            }
        }
        // Thrown when no tab fragment hosts a WebEye.
        throw new AssertionError("no units tab");
    }

    /** The unit list's row that shows name, or null. */
    static View row(WebEye units, String name) {
        // Only rows laid out as child views are searched, so a row that is not laid out reads as
        // absent.
        ListView list = units.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loginShowsServerUnitsAndLogsInAgainByItself() {
        server.addUser("kim01", "Kps!pass92", "Kim", "01011112222");
        // addUnit returns the server's unit record, whose model is set here so the login carries
        // it to the app.
        server.addUnit("kim01", "SN100", "00:11:22:33:44:55", "Shop front").model = "N1080-04";
        KpsLogin login = startApp();
        signIn(login, "kim01", "Wrong!pass92");
        toast(R.string.kps_input_ap);
        // Auto-login is turned on only for the second attempt; the later startApp relies on it.
        click(login, R.id.chklogin);
        signIn(login, "kim01", "Kps!pass92");
        WebEye units = unitsTab(next(StartTabView.class));
        waitFor(() -> row(units, "Shop front") != null);
        // Opens the app's unit database with the units activity as context to read what the login
        // stored.
        UnitDbAdapter db = new UnitDbAdapter(units).open();
        Cursor unit = db.fetchAllNotes();
        // kim01 owns a single unit, so the first row is the one for Shop front.
        unit.moveToFirst();
        assertEquals("N1080-04", unit.getString(6));    // str_model, which ActNotiList checks for N1080
        db.close();

        // With auto-login on, a fresh start skips the login screen.
        startApp();
        next(StartTabView.class);
    }

    /** With the server unreachable, the user who logged in last gets the main screen only with his password. */
    @Test
    public void unreachableServerOpensTheMainScreenOnlyWithTheLastPassword() throws Exception {
        server.addUser("park03", "Kps!pass93", "Park", "01077778888");
        signIn(startApp(), "park03", "Kps!pass93");
        next(StartTabView.class);
        server.stop();
        try {
            KpsLogin login = startApp();
            // With the server down, a wrong password gives kps_error_server rather than the
            // wrong-password toast.
            signIn(login, "park03", "Wrong!pass93");
            toast(R.string.kps_error_server);
            signIn(login, "park03", "Kps!pass93");
            next(StartTabView.class);
        } finally {
            startServer();      // a new one, for the other cases
            // startServer gave kps.url a new port, and restApitClient is cleared along with it.
            KpsUtilCheck.RestAPI.restApitClient = null;
        }
    }

    @Test
    public void signInFromNewDeviceAsksForSmsCode() {
        // The extra argument gives the account a device entry; the dialog awaited next asks for
        // the SMS code.
        server.addUser("lee02", "Kps!pass92", "Lee", "01033334444", "Mob other-phone");
        signIn(startApp(), "lee02", "Kps!pass92");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.txtpop_num)).setText("01033334444");
        sms.findViewById(R.id.btnpop_idconfirm).performClick();
        toast(R.string.kps_input_auth_msg);
        ((EditText) sms.findViewById(R.id.txtpop_validnum)).setText(server.lastSmsCode());
        sms.findViewById(R.id.btnpop_ok).performClick();
        next(StartTabView.class);
        // The check ends with two device keys stored for the user.
        assertEquals(2, server.user("lee02").devicekeys.size());
    }

    @Test
    public void signUpThenLogIn() {
        startApp().findViewById(R.id.btnnew).performClick();
        KpsNewAccount account = next(KpsNewAccount.class);
        type(account, R.id.txtid, "park03");
        // The id is checked for being free before the SMS step, and each step waits for its toast
        // before the next.
        click(account, R.id.btnidconfirm);
        toast(R.string.kps_input_userid_ok);
        type(account, R.id.txtnum, "01055556666");
        click(account, R.id.btnsmsidconfirm);
        toast(R.string.kps_input_auth_msg);
        type(account, R.id.txtsmsvalidnum, server.lastSmsCode());
        click(account, R.id.btnsmsok);
        toast(R.string.kps_input_auth_ok);
        type(account, R.id.txtpw, "Kps!pass92");
        type(account, R.id.txtpw2, "Kps!pass92");
        type(account, R.id.txtname, "Park");
        type(account, R.id.txtemail, "park03@example.com");
        click(account, R.id.btnok);
        // A dialog confirms the new account; OK on it leads back to the login screen, where the
        // new id and password are tried.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ok(ShadowDialog.getLatestDialog());
        signIn(next(KpsLogin.class), "park03", "Kps!pass92");
        next(StartTabView.class);
    }

    @Test
    public void forgottenPasswordIsReplacedAfterSmsCheck() {
        server.addUser("choi04", "Old!pass92", "Choi", "01077778888");
        startApp().findViewById(R.id.btnfind).performClick();
        KpsPasswordFind find = next(KpsPasswordFind.class);
        type(find, R.id.txtid, "choi04");
        type(find, R.id.txtnum, "01077778888");
        click(find, R.id.btnidconfirm);
        toast(R.string.kps_input_auth_msg);
        type(find, R.id.txtvalidnum, server.lastSmsCode());
        click(find, R.id.btnok);
        KpsPasswordReset reset = next(KpsPasswordReset.class);
        type(reset, R.id.txtpw, "New!pass92");
        type(reset, R.id.txtpw2, "New!pass92");
        click(reset, R.id.btnok);
        signIn(next(KpsLogin.class), "choi04", "New!pass92");
        next(StartTabView.class);
    }

    @Test
    public void mistypedSmsCodeLetsTheUserAskForANewOne() {
        server.addUser("yoon07", "Old!pass92", "Yoon", "01024246868");
        startApp().findViewById(R.id.btnfind).performClick();
        KpsPasswordFind find = next(KpsPasswordFind.class);
        type(find, R.id.txtid, "yoon07");
        type(find, R.id.txtnum, "01024246868");
        click(find, R.id.btnidconfirm);
        toast(R.string.kps_input_auth_msg);
        // Picks whichever of the two six-digit strings differs from the code sent, so the entry is
        // sure to be wrong.
        type(find, R.id.txtvalidnum, server.lastSmsCode().equals("000000") ? "111111" : "000000");
        click(find, R.id.btnok);
        toast(R.string.kps_input_auth_fail);
        // After the failure the request button is enabled again, so the user can ask for another
        // code.
        waitFor(() -> find.findViewById(R.id.btnidconfirm).isEnabled());
    }

    @Test
    public void unitsTabDeletesRenamesAndAddsByQrCode() {
        server.addUser("jung05", "Kps!pass92", "Jung", "01099990000");
        server.addUnit("jung05", "SN500", "00:11:22:33:44:50", "Gate");
        server.addUnit("jung05", "SN501", "00:11:22:33:44:51", "Yard");
        // Unlike addUnit, stockUnit takes no user id; its serial and MAC form the QR text scanned
        // below.
        server.stockUnit("SN502", "AA:BB:CC:DD:EE:02", "Garage");
        signIn(startApp(), "jung05", "Kps!pass92");
        StartTabView tabs = next(StartTabView.class);
        WebEye units = unitsTab(tabs);
        waitFor(() -> row(units, "Gate") != null);

        click(units, R.id.ccbtn_texts2);
        // Rows are looked up again after ccbtn_texts2, since the list may redraw them.
        waitFor(() -> row(units, "Gate") != null);
        row(units, "Gate").findViewById(R.id.item_delete).performClick();
        ok(ShadowDialog.getLatestDialog());
        // The delete is done once Gate is gone and Yard still shows.
        waitFor(() -> row(units, "Yard") != null && row(units, "Gate") == null);
        click(units, R.id.btn_close);

        waitFor(() -> row(units, "Yard") != null);
        row(units, "Yard").findViewById(R.id.Btn_EditUnit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.getCurrentFocus()).setText("Back yard");
        ok(rename);
        waitFor(() -> row(units, "Back yard") != null);

        click(units, R.id.Button01);
        // The scanner is started for a result from the tab activity, not from WebEye, so the
        // result is delivered to tabs.
        Intent scan = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // The QR text is the stocked unit's serial and MAC joined by a comma.
        shadowOf(tabs).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN502,AA:BB:CC:DD:EE:02"));
        waitFor(() -> row(units, "Garage") != null);
        // The server keeps the units in order: the renamed Yard, then the unit added by scan, with
        // Gate gone.
        assertEquals("[Back yard, Garage]", server.user("jung05").units.stream().map(u -> u.device_name).collect(Collectors.toList()).toString());
    }

    @Test
    public void adminSwitchRefreshesTokenAndClosingTheAppLeadsToLogin() {
        server.addUser("han06", "Kps!pass92", "Han", "01012123434");
        signIn(startApp(), "han06", "Kps!pass92");
        // Signing in starts a service; its intent is kept here to build KpsCloseService with it
        // later.
        Intent closeService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ActivityController<StartTabView> tabs = launched(StartTabView.class);

        click(SettingsTest.settingsTab(tabs.get()), R.id.btnKpsAdmin);
        KpsAdminInfo admin = next(KpsAdminInfo.class);
        assertEquals("Installer", ((TextView) admin.findViewById(R.id.txtrtnadminnm)).getText().toString());
        // Tokens expire only once the admin screen is open, so the switch's call is the one that
        // must refresh them.
        server.expireTokens();
        click(admin, R.id.chkflag);
        ok(ShadowDialog.getLatestDialog());
        toast(R.string.kps_req_ok);
        // restrictedAccess is stored as the string true.
        assertEquals("true", server.user("han06").restrictedAccess);

        Robolectric.buildService(KpsCloseService.class, closeService).create().get().onTaskRemoved(closeService);
        // Pausing and resuming the main screen after the task was removed sends the app back to
        // SplashActivity and then to login.
        tabs.pause().resume();
        next(SplashActivity.class);
        // The login screen comes back with the last id already filled in.
        assertEquals("han06", ((EditText) next(KpsLogin.class).findViewById(R.id.txtid)).getText().toString());
    }
}
