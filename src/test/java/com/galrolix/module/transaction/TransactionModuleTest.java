/*
 * Tests the transactions module, whose list is on the main screen after start-up. One test goes
 * through the create, edit, delete and filter dialogs as a user would. Other tests check how bad
 * input is refused, each filter condition, an edit under a decimal-comma locale, and the signed
 * amounts the data provider stores and sums. Some tests seed rows through the providers before
 * start, so the first screen load shows them. Values are read back as text through the ModuleUi
 * helpers.
 */
package com.galrolix.module.transaction;

import static com.galrolix.module.ModuleUi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galrolix.bases.ConfirmDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.database.TransactionDataProvider;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;
import com.galrolix.widget.DateSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionModuleTest {
    /**
     * java.sql.Date prints as yyyy-mm-dd, the form the rows use for their date.
     */
    private static final String TODAY = new java.sql.Date(System.currentTimeMillis()).toString();
    private FinanceManagerActivity a;
    private ListView list;

    /**
     * Starts the app and keeps the transactions list; every test calls this after any seeding.
     */
    private void start() throws Exception {
        a = AppStartTest.startApp();
        list = a.findViewById(R.id.transaction_module_list);
    }

    /**
     * The list's amount column as shown, with its sign, e.g. "-12.50".
     */
    private List<String> amounts() {
        return column(list, R.id.transaction_module_list_field_amount);
    }

    private String total() {
        return text(a, R.id.text_total);
    }

    /**
     * Returns the no-data text only while it is visible, else null, so a test can assert that rows
     * are shown.
     */
    private String noData() {
        View v = a.findViewById(R.id.textViewNoData);
        return v.getVisibility() == View.VISIBLE ? text(a, R.id.textViewNoData) : null;
    }

    /** Create, list and total, modify, delete and filter, as a user does them. */
    @Test
    public void transactionsFromTheMainScreen() throws Exception {
        start();
        assertTrue(noData().startsWith(a.getString(R.string.no_data_for_current_month)));

        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        assertTrue(d instanceof TransactionCreateDialog);
        type(d, R.id.edit_amount, "12.5");
        click(d, R.id.txtTransactor);
        // The transactor and category fields open a picker, and choose picks the entry by its
        // text.
        choose("Jane Doe");
        click(d, R.id.txtCategory);
        choose("Food");
        type(d, R.id.edit_comment, "lunch");
        click(d, R.id.base_create_dialog_add);
        // The success message ends with the saved amount.
        assertEquals(a.getString(R.string.message_text_add_successfully) + ": 12.5", text(d, R.id.text_status));
        // The dialog stays open, so a second transaction is entered, this time a deposit.
        type(d, R.id.edit_amount, "100");
        click(d, R.id.radio_deposit);
        click(d, R.id.txtTransactor);
        choose("SampleUser");
        click(d, R.id.txtCategory);
        choose("Bill");
        type(d, R.id.edit_comment, "salary");
        click(d, R.id.base_create_dialog_add);
        click(d, R.id.base_create_dialog_cancel);
        assertFalse(d.isShowing());
        assertEquals(null, noData());
        assertEquals(2, amounts().size());
        // The lunch was saved as a withdrawal, so its row shows -12.50 with two decimals.
        int lunch = row(list, R.id.transaction_module_list_field_amount, "-12.50");
        assertEquals("Jane Doe", column(list, R.id.transaction_module_list_field_transactor).get(lunch));
        assertEquals("Food", column(list, R.id.transaction_module_list_field_category).get(lunch));
        assertEquals(TODAY, column(list, R.id.transaction_module_list_field_date).get(lunch));
        // 100.00 − 12.50 = 87.50.
        assertEquals("87.50", total());

        // A tap opens the context menu; Edit shows the row, which becomes a withdrawal of 40.
        tap(list, row(list, R.id.transaction_module_list_field_amount, "100.00"));
        choose("Edit");
        d = dialog();
        assertTrue(d instanceof TransactionModifyDialog);
        // The edit field shows the amount as entered, "100", with no decimals added.
        assertEquals("100", text(d, R.id.edit_amount));
        assertEquals("salary", text(d, R.id.edit_comment));
        assertTrue(((RadioButton) d.findViewById(R.id.radio_deposit)).isChecked());
        type(d, R.id.edit_amount, "40");
        click(d, R.id.radio_withdrawal);
        assertFalse(((RadioButton) d.findViewById(R.id.radio_deposit)).isChecked());
        click(d, R.id.base_modify_dialog_update);
        assertEquals(a.getString(R.string.message_text_update_successfully), text(d, R.id.text_status));
        click(d, R.id.base_modify_dialog_close);
        // The edited row is now −40, so −40 − 12.50 = −52.50.
        assertEquals("-52.50", total());
        assertTrue(amounts().contains("-40.00"));

        // Delete from the context menu a tap opens: the confirmation shows the tapped row.
        String gone = column(list, R.id.transaction_module_list_field_comment).get(1);
        String kept = amounts().get(0);
        tap(list, 1);
        choose("Delete");
        d = dialog();
        assertTrue(d instanceof ConfirmDialog);
        // The confirmation text ends with the tapped row's comment.
        assertTrue(text(d, R.id.content).endsWith("Comment: " + gone));
        click(d, R.id.yes);
        assertEquals(asList(kept), amounts());
        // With one row left, the total equals its amount.
        assertEquals(kept, total());

        click(a.findViewById(R.id.menu_bar_filter));
        d = dialog();
        assertTrue(d instanceof TransactionFilterDialog);
        // With only Deposit checked, only deposits are listed; both remaining rows were
        // withdrawals, so none show and the total reads ".00".
        click(d, R.id.check_deposit);
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(0, amounts().size());
        assertEquals(".00", total());
        assertEquals(a.getString(R.string.no_data_for_selected_condition), noData());
        click(d, R.id.check_deposit);
        click(d, R.id.check_withdrawal);
        click(d, R.id.base_filter_dialog_filter);
        // With only Withdrawal checked, the kept withdrawal shows again.
        assertEquals(asList(kept), amounts());
        click(d, R.id.base_filter_dialog_close);
        assertFalse(d.isShowing());
    }

    /** A zero or non-numeric amount, an invalid date: nothing is saved and the dialog says why. */
    @Test
    public void invalidInputIsRefusedWithItsMessage() throws Exception {
        start();
        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        // A zero, a non-number and an empty amount each give the invalid-amount message.
        for (String amount : new String[] {"0", "abc", ""}) {
            type(d, R.id.edit_amount, amount);
            click(d, R.id.base_create_dialog_add);
            assertEquals(a.getString(R.string.invalid_amount), text(d, R.id.text_status));
        }
        type(d, R.id.edit_amount, "5");
        ((DateSpinner) d.findViewById(R.id.edit_date)).setDate("2021-02-30");
        click(d, R.id.base_create_dialog_add);
        // February 30 is refused as a date.
        assertEquals(a.getString(R.string.invalid_date), text(d, R.id.text_status));
        click(d, R.id.base_create_dialog_cancel);
        assertEquals(0, amounts().size());
        // Nothing was written to the database.
        assertEquals(0, new TransactionDataProvider(a).fetchAll().getCount());

        click(a.findViewById(R.id.menu_bar_filter));
        d = dialog();
        ((DateSpinner) d.findViewById(R.id.edit_to)).setDate("2021-13-01");
        click(d, R.id.base_filter_dialog_filter);
        // Month 13 is refused, and the list keeps its current-month no-data text, so no filter was
        // applied.
        assertEquals(a.getString(R.string.invalid_date), text(d, R.id.text_status));
        assertTrue(noData().startsWith(a.getString(R.string.no_data_for_current_month)));
        // A valid date clears the status line, and the filter then finds no rows.
        pickDate(d.findViewById(R.id.edit_to), 2021, 12, 1);
        click(d, R.id.base_filter_dialog_filter);
        assertEquals("", text(d, R.id.text_status));
        assertEquals(a.getString(R.string.no_data_for_selected_condition), noData());
    }

    /** The filter's conditions: dates, types, transactor, category (full name) and comment. */
    @Test
    public void filterConditions() throws Exception {
        // Rows are seeded before start: two dated today and one in January 2020 under a new
        // "Fruit" category.
        TransactionDataProvider tran = new TransactionDataProvider(RuntimeEnvironment.getApplication());
        long fruit = new CategoryDataProvider(RuntimeEnvironment.getApplication()).create("Fruit", "2", "");
        tran.create(TODAY, "1", "30", "Joe's lunch", TransactionDataProvider.WITHDRAWAL, "1", "2");
        tran.create(TODAY, "1", "100", "salary", TransactionDataProvider.DEPOSIT, "2", "1");
        tran.create("2020-01-15", "1", "7", "apples", TransactionDataProvider.WITHDRAWAL, "1", "" + fruit);
        start();
        assertEquals(2, amounts().size());
        // Only today's two rows are listed at first: 100 − 30 = 70.00.
        assertEquals("70.00", total());

        click(a.findViewById(R.id.menu_bar_filter));
        Dialog d = dialog();
        pickDate(d.findViewById(R.id.edit_from), 2020, 1, 1);
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(3, amounts().size());
        // From 2020-01-01 the apples come in too: 70 − 7 = 63.00, with the category shown as
        // "Food:Fruit".
        assertEquals("63.00", total());
        assertTrue(column(list, R.id.transaction_module_list_field_category).contains("Food:Fruit"));

        click(d, R.id.check_withdrawal);
        click(d, R.id.check_deposit);
        click(d, R.id.base_filter_dialog_filter);
        // Withdrawal and deposit both checked list all three rows.
        assertEquals(3, amounts().size());
        click(d, R.id.check_withdrawal);
        click(d, R.id.base_filter_dialog_filter);
        // Unchecking Withdrawal leaves the one deposit; Deposit is then unchecked again, so the
        // next filters cover both types.
        assertEquals(asList("100.00"), amounts());
        click(d, R.id.check_deposit);

        click(d, R.id.txtCategory);
        choose("Food");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(2, amounts().size());
        // Food picks the lunch and the Food:Fruit apples: −30 − 7 = −37.00.
        assertEquals("-37.00", total());
        type(d, R.id.edit_category, "fruit");
        click(d, R.id.base_filter_dialog_filter);
        // Typed category text matches the full name regardless of case: "fruit" finds "Food:Fruit"
        // only.
        assertEquals(asList("-7.00"), amounts());
        type(d, R.id.edit_category, "");

        type(d, R.id.edit_comment, "joe's");
        click(d, R.id.base_filter_dialog_filter);
        // A comment with an apostrophe is matched as text: "joe's" finds "Joe's lunch".
        assertEquals(asList("-30.00"), amounts());
        type(d, R.id.edit_transactor, "Sample");
        click(d, R.id.base_filter_dialog_filter);
        // Adding the transactor "Sample" to the comment condition leaves no row, and the no-data
        // text says so.
        assertEquals(0, amounts().size());
        assertEquals(a.getString(R.string.no_data_for_selected_condition), noData());
        type(d, R.id.edit_transactor, "");
        type(d, R.id.edit_comment, "");

        pickDate(d.findViewById(R.id.edit_to), 2020, 1, 15);
        click(d, R.id.base_filter_dialog_filter);
        // The to date includes its own day, so apples dated 2020-01-15 stay listed.
        assertEquals(asList("-7.00"), amounts());
    }

    /** Under a locale with a decimal comma, Edit shows the amount so that it saves unchanged. */
    @Test
    @Config(qualifiers = "de")
    public void editSavesTheLoadedAmountUnderACommaLocale() throws Exception {
        TransactionDataProvider tran = new TransactionDataProvider(RuntimeEnvironment.getApplication());
        // 12.5 is stored through the provider, so the edit dialog shows a value read from the
        // database.
        long lunch = tran.create(TODAY, "1", "12.5", "lunch", TransactionDataProvider.WITHDRAWAL, "1", "1");
        start();
        tap(list, 0);
        choose("Edit");
        Dialog d = dialog();
        // Update is pressed without touching any field; the stored amount must still read back as
        // 12.5.
        click(d, R.id.base_modify_dialog_update);
        assertEquals(a.getString(R.string.message_text_update_successfully), text(d, R.id.text_status));
        Cursor c = tran.fetch(lunch);
        assertEquals(12.5, c.getDouble(c.getColumnIndex("Amount")), 0);
    }

    /** RealAmountVal carries the type's sign (withdrawal minus, deposit plus); the total sums it. */
    @Test
    public void amountsTakeTheSignOfTheirType() throws Exception {
        TransactionDataProvider tran = new TransactionDataProvider(RuntimeEnvironment.getApplication());
        long out = tran.create(TODAY, "1", "30", "", TransactionDataProvider.WITHDRAWAL, "1", "1");
        tran.create(TODAY, "1", "100.5", "", TransactionDataProvider.DEPOSIT, "1", "1");
        Cursor c = tran.fetch(out);
        // A withdrawal of 30 is stored with the real amount −30.
        assertEquals(-30.0, c.getDouble(c.getColumnIndex("RealAmountVal")), 0);
        // −30 + 100.5 = 70.5, a null clause summing every row.
        assertEquals(70.5, tran.getSum(null), 0);
        assertEquals(100.5, tran.getSum("TranTypeID = 2"), 0);
        // A clause that matches no row sums to 0.0.
        assertEquals(0.0, tran.getSum("Date < '2000-01-01'"), 0);
        assertTrue(tran.update(out, TODAY, "1", "30", "", TransactionDataProvider.DEPOSIT, "1", "1"));
        // As a deposit the 30 counts as +30: 30 + 100.5 = 130.5.
        assertEquals(130.5, tran.getSum(null), 0);
        assertTrue(tran.delete(out));
        // After the delete only the deposit's 100.5 is left.
        assertEquals(100.5, tran.getSum(null), 0);
    }
}
