/*
 * Writes a known set of transactions straight through the data providers, then opens each report
 * from the menu bar or the options menu and reads back what it shows. sheet turns the report list
 * and its sum line into strings, while showTab and legend read a chart tab's bitmap and its colour
 * legend. Each UI step is followed by ReportsTestSupport.settle, so the report's loading has
 * finished before anything is read. Beyond the five sheets, the tests cover chart pixels, the
 * filter dialog's date check and narrowing, a month row opening that month's days, and the SQL
 * sums of ReportDataProvider. Native graphics mode makes the charts really draw, so their pixels
 * can be sampled.
 */
package com.galrolix.module.reports;

import static com.galrolix.module.ModuleUi.assertTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.app.DatePickerDialog;
import android.app.Dialog;

import com.galrolix.database.CategoryDataProvider;
import com.galrolix.database.ReportDataProvider;
import com.galrolix.database.TransactionDataProvider;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;
import com.galrolix.widget.DateSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The five reports from the app's start. Known transactions of this year (the reports' default
 * range): transactors Alice and Bob, main categories Home (with sub-category Rent) and Food.
 * <pre>
 *   Y-01-10 withdrawal 30  Alice Home      Y-01-10 deposit 100 Bob Home:Rent
 *   Y-01-20 withdrawal 20  Bob   Home:Rent Y-02-05 deposit 50  Alice Food
 *   Y-02-05 withdrawal 10  Alice Home
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    /**
     * Taken at run time, so the data lies in the reports' default range of this year and expected
     * keys such as y + "-01" follow along.
     */
    private final String y = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    private FinanceManagerActivity main;

    /**
     * Settles after the start so the start-up's pending work has run, then writes through the
     * providers, passing each returned id as a string to the next create.
     */
    private void startWithTransactions() throws Exception {
        main = AppStartTest.startApp();
        ReportsTestSupport.settle();
        TransactorDataProvider transactors = new TransactorDataProvider(main);
        String alice = "" + transactors.create("Alice", "", "", "", "");
        String bob = "" + transactors.create("Bob", "", "", "", "");
        CategoryDataProvider categories = new CategoryDataProvider(main);
        String home = "" + categories.create("Home", CategoryDataProvider.DEFAULT_PARENT_ID, "");
        String rent = "" + categories.create("Rent", home, "");
        String food = "" + categories.create("Food", CategoryDataProvider.DEFAULT_PARENT_ID, "");
        TransactionDataProvider t = new TransactionDataProvider(main);
        String w = TransactionDataProvider.WITHDRAWAL, d = TransactionDataProvider.DEPOSIT;
        // The five rows give January withdrawals 30+20 = 50 and deposit 100, February withdrawal
        // 10 and deposit 50; in all, 60 withdrawn, 150 deposited, net 90.
        t.create(y + "-01-10", "1", "30", "", w, alice, home);
        t.create(y + "-01-10", "1", "100", "", d, bob, rent);
        t.create(y + "-01-20", "1", "20", "", w, bob, rent);
        t.create(y + "-02-05", "1", "50", "", d, alice, food);
        t.create(y + "-02-05", "1", "10", "", w, alice, home);
    }

    /** Menu bar Report, then the report's entry. */
    private void openReport(int entryId) throws Exception {
        main.findViewById(R.id.menu_bar_report).performClick();
        ReportsTestSupport.settle();
        main.findViewById(entryId).performClick();
        ReportsTestSupport.settle();
    }

    /** The sheet's rows as "key|withdrawal|deposit|total", then the sums' line. */
    private List<String> sheet() {
        ListView list = main.findViewById(R.id.report_module_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                s.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(s.toString());
        }
        // The sums are read from the three footer TextViews, not from the list.
        rows.add("sums " + text(R.id.text_sum_withdrawal) + "|" + text(R.id.text_sum_deposit) + "|"
                + text(R.id.text_sum_amuont));
        return rows;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private TabHost tabs() {
        return main.findViewById(R.id.tabcontrol_tabhost);
    }

    /** The tab's chart image and its colour legend. */
    private Bitmap showTab(int index) throws Exception {
        tabs().setCurrentTab(index);
        ReportsTestSupport.settle();
        ImageView image = tabs().getCurrentView().findViewById(R.id.imageView);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private List<String> legend() {
        GridView grid = tabs().getCurrentView().findViewById(R.id.grid_help);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            keys.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        return keys;
    }

    /**
     * Colours of the first and second chart item, compared pixel by pixel with getPixel.
     */
    private static final int FIRST = Color.rgb(255, 128, 255);
    private static final int SECOND = Color.rgb(128, 255, 0);

    @Test
    public void cashFlowByMonthWithItsCharts() throws Exception {
        startWithTransactions();
        main.findViewById(R.id.menu_bar_report).performClick();
        ReportsTestSupport.settle();
        assertTitle(main, R.string.report_module_title);
        // Before a report is chosen, the report module's status shows the transaction count, 5.
        assertEquals(main.getString(R.string.string_total) + " 5 ", text(R.id.text_status));
        for (int id : new int[] {R.id.cashflow, R.id.transaction, R.id.allcategory, R.id.subcategory, R.id.transactor}) {
            assertTrue(main.findViewById(id).isShown());
        }
        main.findViewById(R.id.cashflow).performClick();
        ReportsTestSupport.settle();
        assertTitle(main, R.string.report_module_general_cash_title);
        // January: 50 withdrawn, 100 deposited, net 50. February: 10 and 50, net 40. Sums: -60,
        // 150, 90.
        assertEquals(Arrays.asList(y + "-01|-50.00|100.00|50.00", y + "-02|-10.00|50.00|40.00",
                "sums -60.00|150.00|90.00"), sheet());
        screenshot("target/reports-sheet.png");

        // Detail chart: withdrawal pie 50:10 (centre 175,75), deposit pie 100:50 (centre 315,75),
        // slices from 0 degrees clockwise; with the legend of both months.
        Bitmap detail = showTab(1);
        assertEquals(Arrays.asList(y + "-01", y + "-02"), legend());
        // The corner pixel, outside both pies, has the CYAN colour.
        assertEquals(main.getColor(R.color.CYAN), detail.getPixel(0, 0));
        GridView grid = tabs().getCurrentView().findViewById(R.id.grid_help);
        assertEquals(main.getColor(R.color.COLOR_FONT_LIST_FOOTER),
                ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
        // Straight below each centre (90 degrees) lies in the first slice. (208,57) at about 331
        // degrees falls in the withdrawal pie's second slice, 300 to 360 degrees for 50:10, and
        // (335,42) at about 301 degrees falls in the deposit pie's, 240 to 360 degrees for 100:50.
        assertEquals(FIRST, detail.getPixel(175, 115));
        assertEquals(SECOND, detail.getPixel(208, 57));
        assertEquals(FIRST, detail.getPixel(315, 115));
        assertEquals(SECOND, detail.getPixel(335, 42));
        AppStartTest.screenshot(main, "target/reports-detail-chart.png");

        // Amount chart: bars of 50 and 40 from the zero line at y 114, without legend.
        Bitmap amount = showTab(2);
        assertEquals(View.GONE, tabs().getCurrentView().findViewById(R.id.grid_help).getVisibility());
        // The bars at x 75 and 105 are the two months; y 100 lies just above the zero line at 114
        // and inside both bars, while y 10 is above the top of the shorter second bar.
        assertEquals(FIRST, amount.getPixel(75, 100));
        assertEquals(SECOND, amount.getPixel(105, 100));
        assertTrue(amount.getPixel(105, 10) != SECOND);
        AppStartTest.screenshot(main, "target/reports-amount-chart.png");
    }

    @Test
    public void transactionsByDayFromTheModulesSubmenu() throws Exception {
        startWithTransactions();
        // Goes through the options menu's report item with onMenuItemSelected instead of the menu
        // bar, then picks the by-day report.
        MenuItem reports = shadowOf(main).getOptionsMenu().findItem(ModuleFactory.MODULE_REPORT);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reports);
        ReportsTestSupport.settle();
        main.findViewById(R.id.transaction).performClick();
        ReportsTestSupport.settle();
        assertTitle(main, R.string.report_module_general_transaction_title);
        // The 01-10 row combines Alice's 30 withdrawn with Bob's 100 deposited into net 70; a day
        // without deposits shows ".00".
        assertEquals(Arrays.asList(y + "-01-10|-30.00|100.00|70.00", y + "-01-20|-20.00|.00|-20.00",
                y + "-02-05|-10.00|50.00|40.00", "sums -60.00|150.00|90.00"), sheet());
    }

    @Test
    public void allMainCategoriesGroupTheirSubCategories() throws Exception {
        startWithTransactions();
        openReport(R.id.allcategory);
        assertTitle(main, R.string.report_module_all_category_title);
        // Home gathers its Rent sub-category: 30+20+10 = 60 withdrawn, 100 deposited, net 40. Food
        // has no withdrawals and shows "-.00".
        assertEquals(Arrays.asList("Food|-.00|50.00|50.00", "Home|-60.00|100.00|40.00",
                "sums -60.00|150.00|90.00"), sheet());
        showTab(1);
        assertEquals(Arrays.asList("Food", "Home"), legend());
    }

    @Test
    public void subCategories() throws Exception {
        startWithTransactions();
        openReport(R.id.subcategory);
        assertTitle(main, R.string.report_module_sub_category_title);
        // Home keeps only its own rows, 30+10 = 40 withdrawn, while Home:Rent has 20 withdrawn and
        // 100 deposited, net 80.
        assertEquals(Arrays.asList("Food|-.00|50.00|50.00", "Home|-40.00|.00|-40.00",
                "Home:Rent|-20.00|100.00|80.00", "sums -60.00|150.00|90.00"), sheet());
    }

    @Test
    public void transactors() throws Exception {
        startWithTransactions();
        openReport(R.id.transactor);
        assertTitle(main, R.string.report_module_translator_title);
        // Alice: 30+10 = 40 withdrawn, 50 deposited, net 10. Bob: 20 and 100, net 80.
        assertEquals(Arrays.asList("Alice|-40.00|50.00|10.00", "Bob|-20.00|100.00|80.00",
                "sums -60.00|150.00|90.00"), sheet());
    }

    @Test
    public void filterByDatesTransactorAndCategory() throws Exception {
        startWithTransactions();
        openReport(R.id.cashflow);
        // The detail tab is shown first so its legend can show the effect of each filter.
        showTab(1);
        main.findViewById(R.id.menu_bar_filter).performClick();
        ReportsTestSupport.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof ReportFilterDialog);
        DateSpinner from = filter.findViewById(R.id.edit_from);
        DateSpinner to = filter.findViewById(R.id.edit_to);
        assertEquals(y + "-01-01", from.getText());
        assertEquals(y + "-12-31", to.getText());

        // A date that does not exist shows the message and leaves the report as it was.
        from.setDate(y + "-02-30");
        filter.findViewById(R.id.base_filter_dialog_filter).performClick();
        ReportsTestSupport.settle();
        assertEquals(main.getString(R.string.invalid_date),
                ((TextView) filter.findViewById(R.id.text_status)).getText().toString());
        // The legend still lists both months, so the rejected date left the report unchanged.
        assertEquals(2, legend().size());

        // From the 15th of January through the date picker, Alice, Home.
        from.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is passed zero-based through Calendar.JANUARY, as DatePickerDialog takes it.
        picker.updateDate(Integer.parseInt(y), Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReportsTestSupport.settle();
        assertEquals(y + "-01-15", from.getText());
        ((AutoCompleteTextView) filter.findViewById(R.id.edit_transactor)).setText("Alice", false);
        ((AutoCompleteTextView) filter.findViewById(R.id.edit_category)).setText("Home", false);
        filter.findViewById(R.id.base_filter_dialog_filter).performClick();
        ReportsTestSupport.settle();
        // An empty status means the filter was accepted.
        assertEquals("", ((TextView) filter.findViewById(R.id.text_status)).getText().toString());
        filter.findViewById(R.id.base_filter_dialog_close).performClick();
        ReportsTestSupport.settle();
        assertTrue(!filter.isShowing());

        // From January 15 with Alice and Home, only the February 5 withdrawal of 10 remains,
        // because Alice's January 10 entry lies before the start date; one month is left.
        assertEquals(Arrays.asList(y + "-02"), legend());
        tabs().setCurrentTab(0);
        ReportsTestSupport.settle();
        // The sheet tab shows the same filtered data: 10 withdrawn, no deposit, net -10.
        assertEquals(Arrays.asList(y + "-02|-10.00|.00|-10.00", "sums -10.00|.00|-10.00"), sheet());
    }

    @Test
    public void monthRowOpensTheDaysOfThatMonth() throws Exception {
        startWithTransactions();
        openReport(R.id.cashflow);
        ListView months = main.findViewById(R.id.report_module_list);
        // Clicking the first month row opens the by-day report for January only: 01-10 and 01-20,
        // with sums -50, 100, 50.
        months.performItemClick(months.getChildAt(0), 0, months.getAdapter().getItemId(0));
        ReportsTestSupport.settle();
        assertTitle(main, R.string.report_module_general_transaction_title);
        assertEquals(Arrays.asList(y + "-01-10|-30.00|100.00|70.00", y + "-01-20|-20.00|.00|-20.00",
                "sums -50.00|100.00|50.00"), sheet());
    }

    /**
     * The providers' rules: Withdrawal = (sum(Amount) - sum(RealAmountVal)) / -2 and Deposit =
     * (sum(Amount) + sum(RealAmountVal)) / 2 per row, the sums under the same condition as the rows;
     * the main-category report puts a sub-category under its main category, the sub-category
     * report keeps them apart; a transaction whose category was deleted has a row without name.
     */
    @Test
    public void sumRules() throws Exception {
        startWithTransactions();
        CategoryDataProvider categories = new CategoryDataProvider(main);
        // A deposit of 5 under a category that is then deleted, dated March so January's figures
        // stay as they are.
        long gift = categories.create("Gift", CategoryDataProvider.DEFAULT_PARENT_ID, "");
        new TransactionDataProvider(main).create(y + "-03-01", "1", "5", "", TransactionDataProvider.DEPOSIT,
                "1", "" + gift);
        categories.delete(gift);

        // A raw SQL condition on the Date column, passed to fetch and applied to the sums as well.
        String january = "(Date >= '" + y + "-01-01') AND (Date <= '" + y + "-01-31')";
        // DataProviderFactory picks the provider from the report tab's layout id.
        ReportDataProvider byMain = (ReportDataProvider) DataProviderFactory.create(R.layout.report_module_all_category_tab1, main);
        // For Home in January, sum(Amount) is 30+100+20 = 150 and, with withdrawals counted
        // negative, sum(RealAmountVal) is 50. That gives Withdrawal (150-50)/-2 = -50 and Deposit
        // (150+50)/2 = 100.
        assertEquals(Arrays.asList("Home -50.0 100.0 50.0"), rows(byMain.fetch(january), "CategoryName"));
        assertEquals("-50.0 100.0 50.0", byMain.getSumWithdrawal() + " " + byMain.getSumDeposit() + " " + byMain.getSum());
        ReportDataProvider sub = (ReportDataProvider) DataProviderFactory.create(R.layout.report_module_sub_category_tab1, main);
        assertEquals(Arrays.asList("Home -30.0 0.0 -30.0", "Home:Rent -20.0 100.0 80.0"),
                rows(sub.fetch(january), "CategoryFullName"));

        Cursor all = byMain.fetch(null);
        // With no condition, the deleted Gift category's row comes first with a null name; its
        // withdrawal is (5-5)/-2, which is the negative zero -0.0.
        assertEquals(Arrays.asList("null -0.0 5.0 5.0", "Food -0.0 50.0 50.0", "Home -60.0 100.0 40.0"),
                rows(all, "CategoryName"));
        // The sums now include the 5: deposits 150+5 = 155, net 95.
        assertEquals("-60.0 155.0 95.0", byMain.getSumWithdrawal() + " " + byMain.getSumDeposit() + " " + byMain.getSum());
        all.moveToFirst();
        assertNull(all.getString(all.getColumnIndex("CategoryName")));
    }

    /**
     * Each row becomes "key withdrawal deposit total", with the caller naming the key column; the
     * numbers are read as doubles, so 50 shows as 50.0 and a zero withdrawal can show as -0.0.
     */
    private static List<String> rows(Cursor c, String key) {
        List<String> rows = new ArrayList<>();
        // moveToFirst is false for an empty cursor, so an empty result gives an empty list.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex(key)) + " " + c.getDouble(c.getColumnIndex("Withdrawal")) + " "
                    + c.getDouble(c.getColumnIndex("Deposit")) + " " + c.getDouble(c.getColumnIndex("AmountTotal")));
        }
        return rows;
    }

    /**
     * Screenshot of the sheet. The first drawing starts the list's fade-in, whose clock does not
     * run here; it is ended, as it is on a device after 0.3 s, before the second drawing.
     */
    private void screenshot(String file) throws Exception {
        AppStartTest.screenshot(main, file);
        ListView list = main.findViewById(R.id.report_module_list);
        // Clearing each visible row's animation ends the fade-in, so the second capture shows the
        // rows fully drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).clearAnimation();
        }
        AppStartTest.screenshot(main, file);
    }
}
