/*
 * Checks the signal list screen of a store user. Each case logs in through EbellRun, opens the
 * list from the main menu, and waits until the server's first answer fills four rows. It then
 * widens the range with the date picker, or narrows it to days without signals by typing dates.
 * The last case expires the server's tokens first and checks that the list still loads after a
 * refresh call.
 */
package com.pelvania.MyCCTV.ebell;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvania.MyCCTV.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EbellEventListTest extends EbellRun {

    /** Job 3: the store's signals from yesterday to today, then from a start date picked two days back. */
    @Test
    public void signalsForDateRange() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutList).performClick();
        EbellEventList events = next(EbellEventList.class);
        ListView list = events.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 4);

        events.findViewById(R.id.edtSuperOpenDateFrom).performClick();
        // Clicking the date field opens a DatePickerDialog, which is then the latest dialog the
        // shadow records.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -2);
        // Calendar.MONTH counts from zero, as updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        EditText fromField = events.findViewById(R.id.edtSuperOpenDateFrom);
        // The search reads this field, so it must show the picked day in yyyy-MM-dd before the
        // icon is tapped; for example, two days before the 10th gives the 8th of that month.
        until(() -> fromField.getText().toString().equals(new SimpleDateFormat("yyyy-MM-dd").format(from.getTime())));
        tapIcon(events.findViewById(R.id.txtSearch));
        // Starting two days back lists six rows, two more than the default range.
        until(() -> list.getAdapter().getCount() == 6);
    }

    /** A later search over days without signals empties the list that an earlier search filled. */
    @Test
    public void rangeWithoutSignalsEmptiesTheList() throws Exception {
        login("store1", "store1234!").findViewById(R.id.layoutList).performClick();
        EbellEventList events = next(EbellEventList.class);
        ListView list = events.findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 4);

        // Typed dates replace both ends of the range without the picker dialog.
        type(events, R.id.edtSuperOpenDateFrom, "2020-01-01");
        type(events, R.id.edtSuperOpenDateTo, "2020-01-02");
        tapIcon(events.findViewById(R.id.txtSearch));
        until(() -> list.getAdapter().getCount() == 0);
    }

    /** An expired access token is refreshed and the call made again. */
    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        EbellMain main = login("store1", "store1234!");
        // Expiring the tokens before the click makes the list's first call meet an expired token.
        server.expireTokens();
        main.findViewById(R.id.layoutList).performClick();
        ListView list = next(EbellEventList.class).findViewById(R.id.listview);
        until(() -> list.getAdapter().getCount() == 4);
        assertTrue(server.received.contains("POST tokens/refresh"));
    }
}
