/*
 * Tests the PDF export reached from the transaction list's row menu, from the click to the shared
 * file. Helpers add withdrawals through the data provider, open the export item, then wait for the
 * chooser whose send intent carries the PDF, which PDFBox reads back as text. The tests cover a
 * plain export, the row cap for users who have not bought the full export, and the missing plug-in
 * path through the market page and a retry on resume. The app is started anew before each test,
 * and the plug-in is installed only where a test needs it.
 */
package com.galrolix.pdftool;

import static com.galrolix.financemanager.StandInsTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.database.TransactionDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.GalrolixConfiguration;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.StandInsTestHelper;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.settings.SettingsMobule;
import com.google.inappbilling.util.Purchase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The transaction list's context menu exports the listed rows to PDF and shares it. */
@RunWith(RobolectricTestRunner.class)
public class ExportPdfTest {
    /**
     * The capped report carries this text when rows were left out, so its presence marks a cut
     * export.
     */
    private static final String NOTE = "More rows are not included in this report.";
    private FinanceManagerActivity main;

    @Before
    public void start() throws Exception {
        main = AppStartTest.startApp();
    }

    @Test
    public void exportsTheListedTransactionsAndSharesThePdf() throws Exception {
        // Without the plug-in the export asks to install it instead, as the third test shows.
        StandInsTestHelper.installPdfPlugin();
        addTransactions(3);

        chooseExport();
        // Keeps a copy under target for looking at the PDF by hand.
        String text = sharedPdfText("target/export.pdf");

        for (int i = 1; i <= 3; i++) {
            assertTrue(text, text.contains("Item " + i));
        }
        String total = ((TextView) main.findViewById(R.id.text_total)).getText().toString();
        // Rows of 10, 20 and 30 added as withdrawals give -60.00.
        assertEquals("-60.00", total);
        // Runs of spaces in the extracted text are collapsed and the label trimmed, so "Total"
        // followed by "-60.00" is found however the PDF spaced them.
        assertTrue(text, text.replaceAll(" +", " ").contains(main.getString(R.string.string_total).trim() + " " + total));
        assertFalse(text.contains(NOTE));
    }

    @Test
    public void moreRowsThanTheFreeLimitAreCappedAfterAskingUnlessBought() throws Exception {
        // Rows allowed without the purchase.
        int max = SettingsMobule.MAX_PDF_ROWS_EXPORTED_IF_HAVE_NOT_PURCHASED_PRODUCT;
        StandInsTestHelper.installPdfPlugin();
        addTransactions(max);
        // Up to the limit, the export goes out without asking.
        chooseExport();
        String text = sharedPdfText(null);
        // Exactly max rows, counted by occurrences of "Item ".
        assertEquals(max, rows(text));
        assertFalse(text.contains(NOTE));

        // One row over the limit: the export now asks before going on.
        addTransactions(1);
        chooseExport();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.warning_message_to_buy_export_full_data_product),
                shadowOf(ask).getMessage().toString());
        assertEquals(main.getString(R.string.yes), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining shares nothing; within 2000 ms no activity is started.
        assertNull(idleUntil(2000, () -> shadowOf(main).getNextStartedActivity()));

        chooseExport();
        // Accepting exports only the first max rows and adds the note.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        text = sharedPdfText(null);
        assertEquals(max, rows(text));
        assertTrue(text, text.contains(NOTE));

        // With the export bought, every row goes out at once and no note is added.
        InAppBillingHelper.getInstance().savePurchase(new Purchase("order-export",
                InAppBillingHelper.product_id_export_full_data_to_pdf, 0, System.currentTimeMillis(), ""));
        // The saved purchase of the full-export product lifts the cap.
        chooseExport();
        text = sharedPdfText(null);
        assertEquals(max + 1, rows(text));
        assertFalse(text.contains(NOTE));
    }

    @Test
    public void withoutThePluginItsMarketPageIsOfferedThenExportIsTriedAgain() throws Exception {
        // No plug-in installed in this test.
        addTransactions(1);

        // Without a market app the user is told so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true) Robolectric fails a start that no activity resolves, so
        // opening the market fails and the no-market message shows; it is turned off again so the
        // market intent is recorded.
        chooseExport();
        clickYes();
        assertEquals(main.getString(R.string.dont_have_market_app_on_your_device),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        chooseExport();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.this_app_requires_galrolix_pdf_plugin_apk),
                shadowOf(ask).getMessage().toString());
        assertEquals(main.getString(R.string.no_thanks), ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        clickYes();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse(GalrolixConfiguration.PDF_PLUGIN_MARKET), market.getData());

        // Back from the market with the plug-in installed: the app offers to try again.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing and resuming plays a return from the market; the plug-in is installed in between
        // so the resume finds it.
        instrumentation.callActivityOnPause(main);
        StandInsTestHelper.installPdfPlugin();
        instrumentation.callActivityOnResume(main);
        // Runs the work posted on resume so the retry dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.try_to_export_pdf_again),
                ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickYes();
        assertTrue(sharedPdfText(null).contains("Item 1"));
    }

    private static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the caller checks dialogs or intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds count withdrawals of today through the data provider and reloads the list by clicks. */
    private void addTransactions(int count) {
        TransactionDataProvider provider =
                (TransactionDataProvider) DataProviderFactory.create(R.layout.transaction_module, main);
        // java.sql.Date prints as yyyy-mm-dd.
        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        for (int i = 1; i <= count; i++) {
            // Row i gets amount 10 * i and description "Item i".
            provider.create(today, "1", String.valueOf(10 * i), "Item " + i, TransactionDataProvider.WITHDRAWAL, "1", "2");
        }
        // Switching to the category module and back reloads the list so the rows added straight to
        // the database appear.
        main.findViewById(R.id.menu_bar_category).performClick();
        main.findViewById(R.id.menu_bar_transaction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first row, then the context menu's export item. */
    private void chooseExport() {
        ListView list = main.findViewById(R.id.transaction_module_list);
        // A row click opens a dialog whose list items are MenuItems.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String export = main.getString(R.string.export_to_pdf_and_share);
        // The export item is found by title, not position, and every match is clicked.
        for (int i = 0; i < items.getCount(); i++) {
            if (export.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the email share of the PDF and returns the PDF's text; keeps a copy at copyTo. */
    private String sharedPdfText(String copyTo) throws Exception {
        // Waits up to 30000 ms for a started activity, the share chooser.
        Intent chooser = idleUntil(30000, () -> shadowOf(main).getNextStartedActivity());
        assertNotNull("the PDF is shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_transaction_in_pdf), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream URI's path is read as a local file.
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        if (copyTo != null) {
            Files.copy(pdf.toPath(), new File(copyTo).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // try-with-resources closes the document once its text is read.
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    private static int rows(String text) {
        // A limit of -1 keeps trailing empty pieces, so n matches give n + 1 pieces: "Item 1 Item
        // 2" splits into 3, giving 2.
        return text.split("Item ", -1).length - 1;
    }
}
