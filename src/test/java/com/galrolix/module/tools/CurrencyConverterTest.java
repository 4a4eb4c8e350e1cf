/*
 * Drives the currency converter dialog, reached from the options menu's Tools list, through its
 * visible fields. The setup opens the dialog and switches background tasks to run inline. The
 * helper convert then types the three fields, presses Convert and reads back the result line. One
 * test holds the background request back to show that the answer arrives after the tap. The other
 * checks the "Error!" result for bad input and the no-connection alert when the network is gone.
 */
package com.galrolix.module.tools;

import static com.galrolix.module.ModuleUi.assertTitle;
import static com.galrolix.module.ModuleUi.click;
import static com.galrolix.module.ModuleUi.dialog;
import static com.galrolix.module.ModuleUi.idle;
import static com.galrolix.module.ModuleUi.optionsMenu;
import static com.galrolix.module.ModuleUi.tap;
import static com.galrolix.module.ModuleUi.text;
import static com.galrolix.module.ModuleUi.type;
import static com.galrolix.module.settings.SettingsScreens.runTasksInline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Options menu > Tools > Currency converter, answered by the calculator replacement. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

    FinanceManagerActivity main;
    /**
     * The open converter dialog, set by the setup and used by convert and the assertions.
     */
    Dialog converter;

    @Before
    public void openConverter() throws Exception {
        main = AppStartTest.startApp();
        optionsMenu(main, ModuleFactory.MODULE_TOOLS);
        assertTitle(main, R.string.tools);
        // Item 1 of the Tools list is the entry that opens the converter; the next line asserts
        // the dialog type to confirm it.
        tap((ListView) main.findViewById(R.id.listView), 1);
        converter = dialog();
        assertTrue(converter instanceof CurrencyConverterDialog);
        // With tasks inline, a conversion's answer is already on screen when convert reads the
        // result line, which unknownCurrencyAndNoNetworkAreReported relies on.
        runTasksInline();
    }

    /**
     * Returns whatever the result line shows right after Convert; when the request has not run
     * yet, that is the previous text, which starts as "".
     */
    private String convert(String value, String from, String to) {
        type(converter, R.id.editTextValue, value);
        type(converter, R.id.editTextFrom, from);
        type(converter, R.id.editTextTo, to);
        click(converter, R.id.buttonConvert);
        return text(converter, R.id.textViewResult);
    }

    @Test
    public void tenDollarsConvertAtTheCalculatorsRate() {
        // The calculator is asked off the UI thread: the tap returns before its answer.
        List<Runnable> requests = new ArrayList<>();
        // Each background request is stored in the list instead of being run, so the conversion
        // stays pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        assertEquals("", convert("10", "USD", "EUR"));
        // Running the one queued request and then idling delivers its answer to the result line;
        // 10 USD giving 9.2 EUR is a rate of 0.92.
        requests.get(0).run();
        idle();
        assertEquals("10 USD = 9.2 EUR", text(converter, R.id.textViewResult));
        // Inline execution comes back for the next conversion, so convert returns its answer
        // directly.
        runTasksInline();
        // Lower-case codes are accepted, and the reverse pair matches the rate above: 2.5 / 0.92 =
        // 2.71739…, shown to four places as 2.7174.
        assertEquals("2.5 EUR = 2.7174 USD", convert("2.5", "eur", "usd"));
    }

    @Test
    public void unknownCurrencyAndNoNetworkAreReported() {
        // An unknown code and an empty value both give "Error!" on the result line, not an alert.
        assertEquals("Error!", convert("10", "USD", "XYZ"));
        assertEquals("Error!", convert("", "USD", "EUR"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device looks offline to the converter.
        shadowOf(cm).setActiveNetworkInfo(null);
        convert("10", "USD", "EUR");
        // The no-connection message arrives as an AlertDialog, found as the latest one shown.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(main.getString(R.string.no_connection), shadowOf(alert).getMessage().toString());
        // The result line keeps the last answer: nothing was asked.
        assertEquals("Error!", text(converter, R.id.textViewResult));
    }
}
