package com.galrolix.module.tools.shopping;

import static com.galrolix.module.tools.ToolsTestHelper.click;
import static com.galrolix.module.tools.ToolsTestHelper.clickRow;
import static com.galrolix.module.tools.ToolsTestHelper.dialog;
import static com.galrolix.module.tools.ToolsTestHelper.idle;
import static com.galrolix.module.tools.ToolsTestHelper.menu;
import static com.galrolix.module.tools.ToolsTestHelper.row;
import static com.galrolix.module.tools.ToolsTestHelper.text;
import static com.galrolix.module.tools.ToolsTestHelper.type;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Modules > Shopping lists > a list: its items, pending and done, with their totals. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingItemsTest {

    FinanceManagerActivity main;

    @Before
    public void openList() throws Exception {
        main = AppStartTest.startApp();
        menu(main, ModuleFactory.MODULE_SHOPPING_LISTS);
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        type(create, R.id.edit_name, "Groceries");
        click(create, R.id.base_create_dialog_add);
        click(create, R.id.base_create_dialog_cancel);
        clickRow((ListView) main.findViewById(R.id.category_module_list), 0);
        assertEquals(main.getString(R.string.shopping_list), main.getTitle().toString());
        assertEquals("Groceries", ((TextView) main.findViewById(R.id.textViewShoppingItemName)).getText().toString());
    }

    ListView pending() {
        return (ListView) main.findViewById(R.id.listViewShoppingItems);
    }

    ListView done() {
        return (ListView) main.findViewById(R.id.listViewDoneItems);
    }

    String totals() {
        return ((TextView) main.findViewById(R.id.textViewTotal1)).getText() + " / "
                + ((TextView) main.findViewById(R.id.textViewTotal2)).getText();
    }

    /** Touches the units box and picks the unit shown as title. */
    static void chooseUnit(Dialog dialog, String title) {
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(R.id.spinnerUnits).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = units.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the item dialog's fields; a null unit leaves the box as it is. */
    static void fill(Dialog dialog, String name, String quantity, String unit, String price) {
        type(dialog, R.id.edit_name, name);
        type(dialog, R.id.edit_quantity, quantity);
        if (unit != null) {
            chooseUnit(dialog, unit);
        }
        type(dialog, R.id.edit_price, price);
    }

    void clickButton(ListView list, int position, int buttonId) {
        clickRow(list, position);
        row(list, position).findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void threeItemsOneDoneKeepTheirTotals() {
        assertEquals("0.00 / 0.00", totals());
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        fill(create, "Milk", "2", "litre", "1.5");
        type(create, R.id.edit_comment, "skimmed");
        click(create, R.id.base_create_dialog_add);
        fill(create, "Bread", "", null, "2.25");
        click(create, R.id.base_create_dialog_add);
        fill(create, "Apples", "3", "kg", "4");
        click(create, R.id.base_create_dialog_add);
        click(create, R.id.base_create_dialog_cancel);
        assertEquals(3, pending().getAdapter().getCount());
        assertEquals("17.25 / 0.00", totals());
        assertEquals("1. Milk", text(row(pending(), 0), R.id.textViewName));
        assertEquals("litre", text(row(pending(), 0), R.id.textViewUnit));
        assertEquals("3.00", text(row(pending(), 0), R.id.textViewAmount));
        assertEquals("skimmed", text(row(pending(), 0), R.id.textViewComment));
        assertEquals("1", text(row(pending(), 1), R.id.textViewQuantity));
        assertEquals("", text(row(pending(), 1), R.id.textViewUnit));

        // Apples done: they move to the done list and its total.
        clickButton(pending(), 2, R.id.buttonDone);
        assertEquals(2, pending().getAdapter().getCount());
        assertEquals("1. Apples", text(row(done(), 0), R.id.textViewName));
        assertEquals("kg", text(row(done(), 0), R.id.textViewUnit));
        assertEquals("5.25 / 12.00", totals());

        // Milk: 4 litres instead of 2.
        clickButton(pending(), 0, R.id.buttonEdit);
        Dialog modify = dialog();
        assertEquals("2", text(modify, R.id.edit_quantity));
        type(modify, R.id.edit_quantity, "4");
        click(modify, R.id.base_modify_dialog_update);
        click(modify, R.id.base_modify_dialog_close);
        assertEquals("6.00", text(row(pending(), 0), R.id.textViewAmount));
        assertEquals("litre", text(row(pending(), 0), R.id.textViewUnit));
        assertEquals("8.25 / 12.00", totals());

        // Bread deleted after the confirmation.
        clickButton(pending(), 1, R.id.buttonDelete);
        click(dialog(), R.id.yes);
        assertEquals(1, pending().getAdapter().getCount());
        assertEquals("6.00 / 12.00", totals());

        // The done item edited, then moved back.
        clickButton(done(), 0, R.id.buttonEdit);
        modify = dialog();
        type(modify, R.id.edit_price, "5");
        click(modify, R.id.base_modify_dialog_update);
        click(modify, R.id.base_modify_dialog_close);
        assertEquals("6.00 / 15.00", totals());
        clickButton(done(), 0, R.id.buttonCancel);
        assertEquals(0, done().getAdapter().getCount());
        assertEquals("1. Apples", text(row(pending(), 0), R.id.textViewName));
        assertEquals("21.00 / 0.00", totals());
    }
}
