package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvania.MyCCTV.R;
import com.pelvania.MyCCTV.SplashActivity;
import com.pelvania.MyCCTV.StartTabView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class EbellUnitsTest extends EbellRun {

    /** Job 8: the units tab lists the store's recorder; renaming it there renames it on the server and in the list. */
    @Test
    public void renameUnitFromUnitsTab() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutVideo).performClick();
        StartTabView tabs = next(StartTabView.class);
        until(() -> "DVR D0001".equals(unit(tabs)));
        ListView units = unitList(tabs);
        units.getAdapter().getView(0, null, units).findViewById(R.id.Btn_EditUnit).performClick();
        ((EditText) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0)).setText("Front door");
        confirm();
        until(() -> "Front door".equals(unit(tabs)));
        assertEquals("Front door", server.devices.get("D0001").get("device_name"));
    }

    /** Job 8: once the app was closed (its task removed), the main screen goes back to the start, and so to the login. */
    @Test
    public void closedAppReturnsToLogin() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutVideo).performClick();
        ActivityController<StartTabView> tabs = Robolectric.buildActivity(StartTabView.class, shadowOf(app).getNextStartedActivity()).setup();
        Robolectric.buildService(EbellCloseService.class).create().get().onTaskRemoved(null);
        tabs.pause().resume();
        next(SplashActivity.class);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        next(EbellLogin.class);
    }
}
