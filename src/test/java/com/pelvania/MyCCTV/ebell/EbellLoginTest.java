/*
 * Checks the login screen started from the launcher. A wrong password gives the kps_input_ap
 * toast, while the right one, with save and auto-login checked, opens the main screen, and a
 * second start goes there without typing. Logging out after the confirm dialog clears the
 * auto-login flag and the token and signs out at the server. With the server stopped, only the
 * password of the last login opens the main screen.
 */
package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EbellLoginTest extends EbellRun {

    /** Job 1: login with "save ID/PW" and auto-login; a wrong password; the next start logs in alone; logout. */
    @Test
    public void loginSavedAutoLoginAndLogout() throws Exception {
        EbellLogin login = start();
        login.findViewById(R.id.chksave).performClick();
        login.findViewById(R.id.chklogin).performClick();
        type(login, R.id.txtid, "store1");
        type(login, R.id.txtpw, "wrong1234!");
        login.findViewById(R.id.btnlogin).performClick();
        // The toast is the only sign of the failed login, so the test waits for it before typing
        // the right password.
        until(() -> login.getString(R.string.kps_input_ap).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.txtpw, "store1234!");
        login.findViewById(R.id.btnlogin).performClick();
        next(EbellMain.class);

        // Auto-login was checked, so this start must reach EbellMain with no input.
        start();
        EbellMain main = next(EbellMain.class);
        main.findViewById(R.id.btn_logout).performClick();
        confirm();
        next(EbellLogin.class);
        until(() -> server.received.contains("POST users/signout"));
        // The default of true makes the assertion fail if the key is missing, so it proves the
        // flag was written as false.
        assertFalse(SharedPreference.getBooleanSharedPreference(app, "EBELL_AUTO_LOGIN", true));
        assertTrue(EbellUtilCheck.RestAPI.token.isEmpty());
    }

    /** Job 1 with the server unreachable: the admin who logged in before gets the main screen only with his password. */
    @Test
    public void unreachableServerOpensTheMainScreenOnlyWithTheLastPassword() throws Exception {
        login("store1", "store1234!");
        server.stop();
        EbellLogin login = start();
        type(login, R.id.txtid, "store1");
        type(login, R.id.txtpw, "wrong1234!");
        login.findViewById(R.id.btnlogin).performClick();
        until(() -> login.getString(R.string.kps_error_server).equals(ShadowToast.getTextOfLatestToast()));
        // No activity may start after the wrong password while the server is down.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(login, R.id.txtpw, "store1234!");
        login.findViewById(R.id.btnlogin).performClick();
        next(EbellMain.class);
    }
}
