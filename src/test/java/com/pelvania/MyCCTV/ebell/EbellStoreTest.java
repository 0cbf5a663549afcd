package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvania.MyCCTV.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EbellStoreTest extends EbellRun {

    /** Job 5: an installer searches the stores by text and edits the one found. */
    @Test
    public void searchAndEditStore() throws Exception {
        login("admin", "admin1234!").findViewById(R.id.layoutSearch).performClick();
        EbellSuperList stores = next(EbellSuperList.class);
        ListView list = stores.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 2);
        type(stores, R.id.txtSearch, "i");              // in no store's fields (only in the row's key names)
        assertEquals(0, list.getAdapter().getCount());
        type(stores, R.id.txtSearch, "two");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        EbellSuperListDetail detail = next(EbellSuperListDetail.class);
        EditText name = detail.findViewById(R.id.edtSuperName);
        until(() -> name.getText().toString().equals("Store Two"));
        name.setText("Store Two Annex");
        detail.findViewById(R.id.btnSave).performClick();
        until(() -> server.stores.get("S0002").get("conv_name").equals("Store Two Annex"));
    }

    /** Job 5: an installer opens a new store; the recorder codes come from scanning the recorders' QR codes. */
    @Test
    public void openStoreWithScannedRecorders() throws Exception {
        login("admin", "admin1234!").findViewById(R.id.layoutOpenServer).performClick();
        EbellSuperListDetail detail = next(EbellSuperListDetail.class);
        type(detail, R.id.edtSuperCode, "S0003");
        type(detail, R.id.edtSuperName, "Store Three");
        type(detail, R.id.edtSuperAddr, "3 Harbour Rd");
        type(detail, R.id.edtSuperOwnerName, "Lee");
        type(detail, R.id.edtSuperOwnerPhone, "010-3333-4444");
        type(detail, R.id.edtPolicePhoneNumber, "010-1120-1120");
        detail.findViewById(R.id.edtDvr2).performClick();    // before the first code: one warning, no scanner
        assertEquals(1, ShadowToast.shownToastCount());
        scan(detail, R.id.edtDvr1, "D0003,SR04000000003");
        scan(detail, R.id.edtDvr2, "D0004,SR04000000004");
        detail.findViewById(R.id.btnSave).performClick();

        until(() -> server.stores.containsKey("S0003"));
        Map<String, String> store = server.stores.get("S0003");
        assertEquals("Store Three", store.get("conv_name"));
        assertEquals("D0003", store.get("dvr_code1"));
        assertEquals("D0004", store.get("dvr_code2"));
        until(() -> !detail.findViewById(R.id.edtSuperCode).isEnabled());   // shown again as a saved store
        assertEquals(detail.getColor(R.color.gray), ((EditText) detail.findViewById(R.id.edtSuperCode)).getCurrentTextColor());
    }

    /** Taps a recorder-code field and answers the QR scanner it opens with the text of a recorder's code. */
    private static void scan(Activity screen, int field, String qr) {
        screen.findViewById(field).performClick();
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        assertEquals(qr.split(",")[0], ((EditText) screen.findViewById(field)).getText().toString());
    }
}
