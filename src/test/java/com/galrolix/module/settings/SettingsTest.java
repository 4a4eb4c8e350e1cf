/*
 * Drives the Settings screen as a user would under Robolectric and checks what each action
 * changes: row labels, alerts, toasts, backup files, and what the Transactions module lists
 * afterwards. openSettings makes AsyncTasks run inline before the app starts, so tasks begun at
 * launch also finish on the next idle(); it then opens Settings, and most tests act on that list
 * through SettingsScreens helpers. Purchases go straight into the InAppBillingHelper singleton
 * through buy(), so the gates on Dropbox rows, ads and PDF export can be tested without a purchase
 * flow. Transactions are written and deleted through TransactionDataProvider and counted by
 * opening the Transactions module, which links a setting to its effect on another screen.
 */
package com.galrolix.module.settings;

import static com.galrolix.module.ModuleUi.idle;
import static com.galrolix.module.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrolix.database.TransactionDataProvider;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.FinanceManagerApp;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.authentication.LoginDialog;
import com.google.inappbilling.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

/** Settings (options menu > Settings): its rows, default display, SD card, Dropbox and purchases. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Both are set afresh before each test; list is replaced whenever a test reopens Settings,
     * because the list held earlier is no longer the one on screen.
     */
    private FinanceManagerActivity main;
    private ListView list;

    @Before
    public void openSettings() throws Exception {
        // Must come before startApp so that tasks started during launch also run their background
        // part on the calling thread.
        runTasksInline();
        main = AppStartTest.startApp();
        list = open(main);
    }

    /**
     * Expected strings come from the app's own resources, so these assertions follow the string
     * files rather than fixed wording.
     */
    private String text(int id) {
        return main.getString(id);
    }

    /** Stands for a finished purchase (state 0, purchased); the billing stand-in never makes one. */
    private static void buy(String orderId, String productId, int state) {
        // The refund test saves a second time with the same order id and state 2 and expects the
        // product to count as not bought, so a later save for an order overrides the earlier one.
        InAppBillingHelper.getInstance().savePurchase(new Purchase(orderId, productId, state, 1L, ""));
    }

    private long addTransaction() {
        // java.sql.Date.toString gives today in yyyy-mm-dd form, so the row falls inside both the
        // "today" and the "current month" display.
        String today = new java.sql.Date(System.currentTimeMillis()).toString();
        // The returned id is what tests pass to delete() to remove this row again before a
        // restore.
        return new TransactionDataProvider(main).create(today, LoginDialog.mAcctID, "12.5", "lunch",
                TransactionDataProvider.WITHDRAWAL, "1", "1");
    }

    /** Opens the Transactions module from the menu bar; returns how many rows it lists. */
    private int listedTransactions() {
        // Opening Transactions leaves Settings; idle() lets the module's loading task deliver
        // before its adapter is counted.
        main.findViewById(R.id.menu_bar_transaction).performClick();
        idle();
        return ((ListView) main.findViewById(R.id.transaction_module_list)).getAdapter().getCount();
    }

    @Test
    public void listsHeadersAndRowsWithTheirLiveLabels() {
        assertTrue(main.getTitle().toString().startsWith(text(R.string.settings)));
        // Fifteen rows in screen order; the count check below fails if a row is added or removed.
        int[] titles = {R.string.authentication, R.string.master_password, R.string.transaction_display,
                R.string.Transaction_of, R.string.link_accounts, R.string.link_dropbox, R.string.backup_and_restore,
                R.string.backup_to_dropbox, R.string.restore_from_dropbox, R.string.backup_to_SDCard,
                R.string.restore_from_SDCard, R.string.market, R.string.product_id_remove_ads,
                R.string.product_id_backup_restore, R.string.product_id_export_full_data_to_pdf};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((RowMenuItem) list.getAdapter().getItem(i)).title);
            // Indices 0, 2, 4, 6 and 11 are the authentication, transaction display, link
            // accounts, backup and market headers, which are disabled; every other row must be
            // clickable.
            boolean header = i == 0 || i == 2 || i == 4 || i == 6 || i == 11;
            assertEquals(!header, list.getAdapter().isEnabled(i));
        }
        assertEquals(text(R.string.master_password), label(list, R.string.master_password));
        assertEquals("Dropbox - Link", label(list, R.string.link_dropbox));
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The backup name carries an 8-digit and a 6-digit timestamp part; \Q...\E quotes the
        // storage path so its characters are not read as regex. Restore instead reads a fixed
        // name.
        assertTrue(label(list, R.string.backup_to_SDCard).matches(
                "Backup to SD card\nTo file: \\Q" + sd + "\\E/Backup_FinanceManager\\d{8}_\\d{6}\\.db"));
        assertEquals("Restore from SD card\nFrom file: " + sd + "/Backup_FinanceManager.db",
                label(list, R.string.restore_from_SDCard));
        assertEquals("Remove ads   [Buy]", label(list, R.string.product_id_remove_ads));
        assertEquals("Backup and restore   [Buy]", label(list, R.string.product_id_backup_restore));
        assertEquals("Export all data to PDF   [Buy]", label(list, R.string.product_id_export_full_data_to_pdf));
    }

    @Test
    public void defaultTransactionDisplayIsSavedAndReadByTransactions() {
        Spinner spinner = displaySpinner(list);
        // The current month is the starting choice; setSelection(0) picks the first entry, which
        // must be stored as TODAY once idle() has run the listener.
        assertEquals(text(R.string.the_current_month), spinner.getSelectedItem());
        spinner.setSelection(0);
        idle();
        assertEquals(SettingsHelper.DefaultDisplayTransactionMethod.TODAY,
                SettingsHelper.getDefaultTransactionDisplay(main));

        assertEquals(0, listedTransactions());
        TextView empty = main.findViewById(R.id.textViewNoData);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 in the expected day/month/year text.
        assertEquals(String.format("%s: %d/%d/%d", text(R.string.no_data_for_current_day),
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Reopening Settings must show the saved choice, not the starting one.
        assertEquals(text(R.string.today), displaySpinner(open(main)).getSelectedItem());
    }

    @Test
    public void sdCardBackupRestoresTheDeletedTransaction() throws Exception {
        long id = addTransaction();
        // split(": ")[1] takes the path after "To file: " or "From file: " in the two-line label.
        String backupFile = label(list, R.string.backup_to_SDCard).split(": ")[1];
        String restoreFile = label(list, R.string.restore_from_SDCard).split(": ")[1];

        // No file exists yet at the restore path, so confirming the restore must end in the error
        // dialog.
        click(list, R.string.restore_from_SDCard);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Can not restore",
                ((TextView) error.findViewById(R.id.error_msg_dialog_content)).getText().toString());

        click(list, R.string.backup_to_SDCard);
        assertEquals("Backup success", ShadowToast.getTextOfLatestToast());
        // Backup writes a timestamped name while restore reads the fixed one, so the file is
        // copied across; the copy has no replace option and relies on the failed restore above
        // showing nothing is at that path.
        Files.copy(Paths.get(backupFile), Paths.get(restoreFile));
        new TransactionDataProvider(main).delete(id);
        // Zero rows here proves that the later count of 1 comes from the restore.
        assertEquals(0, listedTransactions());

        // listedTransactions navigated away, so Settings is opened again and list replaced.
        list = open(main);
        click(list, R.string.restore_from_SDCard);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.do_you_want_to_overwrite_your_old_data),
                ((TextView) confirm.findViewById(R.id.confirm_sentence)).getText().toString());
        confirm.findViewById(R.id.yes).performClick();
        idle();
        assertEquals(text(R.string.restore_database_sucessfully), okAlert());
        assertEquals(1, listedTransactions());
    }

    @Test
    public void dropboxLinksStopsUnpaidAtThePurchaseWarningAndUnlinks() {
        click(list, R.string.link_dropbox);
        // Pausing and resuming imitates the return from the linking screen; the label is refreshed
        // on resume.
        leaveAndReturn(main);
        String linked = label(list, R.string.link_dropbox);
        assertTrue(linked, linked.startsWith("Dropbox - Unlink\n("));
        // A new start keeps the link.
        ((FinanceManagerApp) main.getApplication()).onCreate();
        leaveAndReturn(main);
        assertEquals(linked, label(list, R.string.link_dropbox));

        // Linked but unpaid, each Dropbox row stops at the purchase warning.
        click(list, R.string.backup_to_dropbox);
        assertEquals(text(R.string.warning_message_to_buy_backup_and_restore_product), okAlert());
        click(list, R.string.restore_from_dropbox);
        assertEquals(text(R.string.warning_message_to_buy_backup_and_restore_product), okAlert());

        // Clicking the row while linked asks to unlink; pressing OK on that question unlinks.
        click(list, R.string.link_dropbox);
        assertEquals(text(R.string.are_you_sure_you_want_to_unlink_dropbox), okAlert());
        assertEquals("Dropbox - Link", label(list, R.string.link_dropbox));
    }

    @Test
    public void dropboxBackupAndRestoreOnceTheBackupProductIsBought() throws Exception {
        buy("order-1", InAppBillingHelper.product_id_backup_restore, 0);
        click(list, R.string.link_dropbox);
        leaveAndReturn(main);
        long id = addTransaction();
        click(list, R.string.restore_from_dropbox);
        // The first alert of a restore is its confirmation; only after it does the missing backup
        // show.
        okAlert();
        assertEquals(text(R.string.no_backup_available), okAlert());

        click(list, R.string.backup_to_dropbox);
        assertEquals(text(R.string.are_you_sure_you_want_to_backup_to_dropbox), okAlert());
        assertEquals(text(R.string.backup_completed), okAlert());
        File stored = new File(main.getFilesDir(), "dropbox/AppVendor/financemanager.bkup");
        assertTrue(stored.length() > 0);
        // A second backup adds a replace question between the confirmation and the completion
        // alert, because a file is now stored.
        click(list, R.string.backup_to_dropbox);
        okAlert();
        assertEquals(text(R.string.confirm_replacing_data_file_on_server), okAlert());
        assertEquals(text(R.string.backup_completed), okAlert());

        // Deleting before the restore makes the final count of 1 prove the row came back from the
        // stored backup.
        new TransactionDataProvider(main).delete(id);
        click(list, R.string.restore_from_dropbox);
        assertEquals(text(R.string.are_you_sure_you_want_to_restore_from_dropbox), okAlert());
        assertEquals(text(R.string.restore_database_sucessfully), okAlert());
        assertEquals(1, listedTransactions());
    }

    @Test
    public void buyRowEndsUnpaidAndABoughtProductShowsPurchasedAndDropsAds() {
        View ad = main.findViewById(R.id.ad_network_mediation_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Without billing support the buy row only shows an alert and records no purchase, so the
        // label stays [Buy].
        click(list, R.string.product_id_remove_ads);
        assertEquals(text(R.string.billing_not_supported_message), okAlert());
        assertFalse(InAppBillingHelper.getInstance().haveBoughtProductID(InAppBillingHelper.product_id_remove_ads));
        assertEquals("Remove ads   [Buy]", label(list, R.string.product_id_remove_ads));

        buy("order-1", InAppBillingHelper.product_id_remove_ads, 0);
        // The resume refreshes both the row labels and the ad layout after the purchase is saved.
        leaveAndReturn(main);
        assertEquals("Remove ads   [Purchased]", label(list, R.string.product_id_remove_ads));
        assertEquals("Backup and restore   [Buy]", label(list, R.string.product_id_backup_restore));
        assertEquals(View.GONE, ad.getVisibility());
        // Clearing recorded alerts lets the null check prove that a purchased row opens no alert
        // at all.
        ShadowAlertDialog.reset();
        click(list, R.string.product_id_remove_ads);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dropboxRowsCheckTheLinkThenTheConnectionThenThePurchase() {
        // With no Dropbox link, both rows stop at the sign-in message.
        click(list, R.string.backup_to_dropbox);
        assertEquals(text(R.string.you_must_login_before_you_want_to_backup_data), okAlert());
        click(list, R.string.restore_from_dropbox);
        assertEquals(text(R.string.you_must_login_before_you_want_to_backup_data), okAlert());

        click(list, R.string.link_dropbox);
        leaveAndReturn(main);
        buy("order-1", InAppBillingHelper.product_id_backup_restore, 0);
        // A null active network makes the rows report no connection even though the link and the
        // purchase are both in place.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(list, R.string.backup_to_dropbox);
        assertEquals(text(R.string.no_connection), okAlert());
        click(list, R.string.restore_from_dropbox);
        assertEquals(text(R.string.no_connection), okAlert());
    }

    @Test
    public void eachPurchaseLiftsExactlyItsGatesUntilRefunded() {
        InAppBillingHelper billing = InAppBillingHelper.getInstance();
        String[] products = {InAppBillingHelper.product_id_remove_ads, InAppBillingHelper.product_id_backup_restore,
                InAppBillingHelper.product_id_export_full_data_to_pdf};
        // Gates: ads off (BaseActivity), Dropbox backup and restore (Settings), full PDF export (Transactions).
        boolean[][] lifted = {{true, false, false}, {true, true, false}, {true, false, true}};
        for (int i = 0; i < products.length; i++) {
            buy("order-" + i, products[i], 0);
            assertEquals(products[i], lifted[i][0], billing.haveBoughtRemoveAdsProduct());
            assertEquals(products[i], lifted[i][1],
                    billing.haveBoughtProductID(InAppBillingHelper.product_id_backup_restore));
            assertEquals(products[i], lifted[i][2],
                    billing.haveBoughtProductID(InAppBillingHelper.product_id_export_full_data_to_pdf));
            // The same order id with state 2 withdraws the purchase, so each round starts with
            // nothing bought.
            buy("order-" + i, products[i], 2);
            assertFalse(billing.haveBoughtRemoveAdsProduct());
            assertFalse(billing.haveBoughtProductID(products[i]));
        }
    }
}
