/*
 * Checks the guard screen of a store user. The label starts as the off text in blue, and each tap
 * on the switch changes both the recorder's guard flag and the label, to on in red or back to off
 * in blue. When the recorder is stopped, a tap shows the error toast and leaves the switch
 * checked.
 */
package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.pelvania.MyCCTV.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EbellGuardTest extends EbellRun {

    /** Job 7: the guard state comes from the server; the switch turns the guard on at the store's recorder, and off. */
    @Test
    public void guardOnAndOff() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutGuard).performClick();
        EbellGuard guard = next(EbellGuard.class);
        Switch sw = guard.findViewById(R.id.switch_gurad);
        TextView state = guard.findViewById(R.id.txtGuard);
        // The first state comes from the server, so the test waits for the label instead of
        // reading it at once.
        until(() -> state.getText().toString().equals(guard.getString(R.string.ebell_guard_off)));
        assertEquals(guard.getColor(R.color.blue), state.getCurrentTextColor());

        sw.performClick();
        // Both the recorder's flag and the label must change, so the wait covers the whole round
        // trip to the recorder.
        until(() -> recorder.guard && state.getText().toString().equals(guard.getString(R.string.ebell_guard_on)));
        assertEquals(guard.getColor(R.color.red), state.getCurrentTextColor());
        sw.performClick();
        until(() -> !recorder.guard && state.getText().toString().equals(guard.getString(R.string.ebell_guard_off)));
        assertTrue(!sw.isChecked());
    }

    /** A switch the recorder can't take leaves the guard as it last was, and says so. */
    @Test
    public void failedSwitchKeepsLastState() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutGuard).performClick();
        EbellGuard guard = next(EbellGuard.class);
        Switch sw = guard.findViewById(R.id.switch_gurad);
        TextView state = guard.findViewById(R.id.txtGuard);
        until(() -> state.getText().toString().equals(guard.getString(R.string.ebell_guard_off)));
        sw.performClick();
        until(() -> state.getText().toString().equals(guard.getString(R.string.ebell_guard_on)));
        // With the recorder stopped, the next switch can't reach it.
        recorder.stop();
        sw.performClick();
        until(() -> guard.getString(R.string.ebell_guard_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sw.isChecked());
    }
}
