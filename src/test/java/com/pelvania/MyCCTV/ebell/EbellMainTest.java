package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.StartTabView;

import org.junit.Test;

public class EbellMainTest extends EbellRun {

    /** Job 2: a store's own user has the store menu; Video opens the main screen with the own store's recorder. */
    @Test
    public void storeUserVideoShowsOwnStore() throws Exception {
        EbellMain main = login("store1", "store1234!");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutGuard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutOpenServer).getVisibility());
        main.findViewById(R.id.layoutVideo).performClick();
        StartTabView tabs = next(StartTabView.class);
        until(() -> "DVR D0001".equals(unit(tabs)));
    }

    /** Job 2: an installer has the installer menu; Video lists the stores, and the main screen shows the picked one's recorder. */
    @Test
    public void adminVideoAfterPickingStore() throws Exception {
        EbellMain main = login("admin", "admin1234!");
        assertEquals(View.GONE, main.findViewById(R.id.layoutGuard).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOpenServer).getVisibility());
        main.findViewById(R.id.layoutVideo).performClick();
        EbellSuperList stores = next(EbellSuperList.class);
        ListView list = stores.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StartTabView tabs = next(StartTabView.class);
        until(() -> "DVR D0001".equals(unit(tabs)));
    }

    /** Job 4: the emergency call dials 112. */
    @Test
    public void emergencyCallDials() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutEmergency).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }
}
