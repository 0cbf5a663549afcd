package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
        ListView units = next(StartTabView.class).findViewById(R.id.list);
        until(() -> units.getAdapter() != null && units.getAdapter().getCount() == 1);
        assertEquals("DVR D0001", ((TextView) units.getAdapter().getView(0, null, units).findViewById(R.id.text)).getText().toString());
        units.getAdapter().getView(0, null, units).findViewById(R.id.Btn_EditUnit).performClick();
        ((EditText) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0)).setText("Front door");
        confirm();
        until(() -> server.devices.get("D0001").get("device_name").equals("Front door"));
        until(() -> ((TextView) units.getAdapter().getView(0, null, units).findViewById(R.id.text)).getText().toString().equals("Front door"));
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
