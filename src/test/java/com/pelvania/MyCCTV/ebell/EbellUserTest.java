/*
 * Walks a store user through one new user's life on the user list, which starts with one row. The
 * detail screen adds clerk1, and the server then holds it with the store code S0001 and a hashed
 * password. Further steps change its name and SMS switch, change its password through the field's
 * icon and a confirm dialog, and delete it, which returns to the list.
 */
package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.pelvania.MyCCTV.R;

import org.junit.Test;

import stubs.EbellServer;

public class EbellUserTest extends EbellRun {

    /** Job 6: a store's user adds a user to the store, updates it, changes its password and deletes it. */
    @Test
    public void addUpdateChangePasswordDelete() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutUser).performClick();
        EbellUserCareList users = next(EbellUserCareList.class);
        ListView list = users.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 1);
        users.findViewById(R.id.btnAddUser).performClick();

        EbellUserCareListDetail detail = next(EbellUserCareListDetail.class);
        type(detail, R.id.edtUserid, "clerk1");
        type(detail, R.id.edtUserPw, "clerk1234!");
        type(detail, R.id.edtUserName, "Clerk");
        type(detail, R.id.edtUserPhone, "010-5555-6666");
        detail.findViewById(R.id.btnSave).performClick();
        // Waits for both the server's record and the disabled id field, the sign that the screen
        // now shows the saved user.
        until(() -> server.users.containsKey("clerk1") && !detail.findViewById(R.id.edtUserid).isEnabled());
        assertEquals(EbellServer.hash("clerk1234!"), server.users.get("clerk1").get("password"));
        assertEquals("S0001", server.users.get("clerk1").get("conv_code"));

        type(detail, R.id.edtUserName, "Clerk Kim");
        // One tap on the switch is expected to store sms_check as the string false.
        detail.findViewById(R.id.switchSmsYN).performClick();
        detail.findViewById(R.id.btnSave).performClick();
        until(() -> server.users.get("clerk1").get("username").equals("Clerk Kim"));
        assertEquals("false", server.users.get("clerk1").get("sms_check"));

        type(detail, R.id.edtUserPw, "clerk5678!");
        // The icon, not the save button, sends the new password, and only after the confirm
        // dialog.
        tapIcon(detail.findViewById(R.id.edtUserPw));
        confirm();
        until(() -> server.users.get("clerk1").get("password").equals(EbellServer.hash("clerk5678!")));

        detail.findViewById(R.id.btnDelete).performClick();
        confirm();
        next(EbellUserCareList.class);
        assertEquals(false, server.users.containsKey("clerk1"));
    }
}
