/*
 * Base class for the shopping item tests: before each test it starts the app, creates a list named
 * "Groceries" and opens it. The helpers then work on that open screen. They read the pending and
 * done item lists and the two totals, fill the item dialog, pick a unit from the units picker and
 * press a row's buttons. The subclasses share the activity field and call these helpers in the
 * order a user would: create a list, open it, then add and change items.
 */
package com.galrolix.module.tools.shopping;

import static com.galrolix.module.ModuleUi.assertTitle;
import static com.galrolix.module.ModuleUi.click;
import static com.galrolix.module.ModuleUi.dialog;
import static com.galrolix.module.ModuleUi.idle;
import static com.galrolix.module.ModuleUi.modulesMenu;
import static com.galrolix.module.ModuleUi.row;
import static com.galrolix.module.ModuleUi.tap;
import static com.galrolix.module.ModuleUi.text;
import static com.galrolix.module.ModuleUi.type;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Modules > Shopping lists > a new list "Groceries": the screen of its items and the steps on it. */
public abstract class ShoppingItemsScreen {

    /**
     * The running activity, set in the setup and read by every helper and by the subclasses.
     */
    FinanceManagerActivity main;

    @Before
    public void startWithAList() throws Exception {
        main = AppStartTest.startApp();
        openNewList("Groceries");
    }

    /** Modules > Shopping lists, creates a list and opens it. */
    void openNewList(String name) {
        modulesMenu(main, ModuleFactory.MODULE_SHOPPING_LISTS);
        // The create dialog stays open after Add, so Cancel is pressed to close it before the new
        // list is opened.
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        type(create, R.id.edit_name, name);
        click(create, R.id.base_create_dialog_add);
        click(create, R.id.base_create_dialog_cancel);
        openList(name);
    }

    /** Modules > Shopping lists, opens the list of that name. */
    void openList(String name) {
        modulesMenu(main, ModuleFactory.MODULE_SHOPPING_LISTS);
        ListView lists = (ListView) main.findViewById(R.id.category_module_list);
        // Rows show a numbered name such as "1. Groceries", so a row is matched by the ". " + name
        // ending, and each matching row is tapped.
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            if (text(row(lists, i), R.id.textViewName).endsWith(". " + name)) {
                tap(lists, i);
            }
        }
        // Confirms that the tap led to the shopping list screen with the chosen name as its
        // header.
        assertTitle(main, R.string.shopping_list);
        assertEquals(name, ((TextView) main.findViewById(R.id.textViewShoppingItemName)).getText().toString());
    }

    ListView pending() {
        return (ListView) main.findViewById(R.id.listViewShoppingItems);
    }

    ListView done() {
        return (ListView) main.findViewById(R.id.listViewDoneItems);
    }

    /**
     * Reads as "pending / done", e.g. "5.25 / 12.00" once a 12.00 item is marked done out of
     * 17.25.
     */
    String totals() {
        return ((TextView) main.findViewById(R.id.textViewTotal1)).getText() + " / "
                + ((TextView) main.findViewById(R.id.textViewTotal2)).getText();
    }

    /** Touches the units box and picks the unit shown as title. */
    static void chooseUnit(Dialog dialog, String title) {
        // Presses OK, so the picked unit is taken.
        chooseUnit(dialog, title, DialogInterface.BUTTON_POSITIVE);
    }

    /** Touches the units box, picks the unit shown as title (none if null) and presses the button. */
    static void chooseUnit(Dialog dialog, String title, int button) {
        // A single ACTION_UP at (1, 1), with down and event time both now, is sent to the units
        // box. After idling, the picker is read as the latest AlertDialog.
        long now = SystemClock.uptimeMillis();
        dialog.findViewById(R.id.spinnerUnits).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = units.getListView();
        // Each entry whose text equals title is clicked; a null title matches nothing, so the
        // button is pressed with no new pick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        click(units.getButton(button));
    }

    /** Fills the item dialog's fields; a null unit leaves the box as it is. */
    static void fill(Dialog dialog, String name, String quantity, String unit, String price) {
        type(dialog, R.id.edit_name, name);
        type(dialog, R.id.edit_quantity, quantity);
        // Skipping the picker keeps whatever unit the box already shows, which a new item leaves
        // empty, as ShoppingRulesTest checks.
        if (unit != null) {
            chooseUnit(dialog, unit);
        }
        type(dialog, R.id.edit_price, price);
    }

    /**
     * Taps the row first, then clicks the button looked up inside that row's own view, so the
     * button acts on that row.
     */
    void clickButton(ListView list, int position, int buttonId) {
        tap(list, position);
        click(row(list, position).findViewById(buttonId));
    }

}
