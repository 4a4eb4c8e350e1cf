/*
 * Runs a shopping list's items through their whole life on the "Groceries" screen from
 * ShoppingItemsScreen. Items are added, marked done, edited, deleted and moved back. After each
 * step the test checks both totals, computed as quantity times price per item. A second test
 * deletes a done item that is already gone from the database and checks that the failed delete
 * removes nothing, including a selected pending item.
 */
package com.galrolix.module.tools.shopping;

import static com.galrolix.module.ModuleUi.click;
import static com.galrolix.module.ModuleUi.dialog;
import static com.galrolix.module.ModuleUi.row;
import static com.galrolix.module.ModuleUi.tap;
import static com.galrolix.module.ModuleUi.text;
import static com.galrolix.module.ModuleUi.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.galrolix.database.BaseRecord;
import com.galrolix.database.ShoppingItemsDataProvider;
import com.galrolix.financemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list's items, pending and done, with their totals. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingItemsTest extends ShoppingItemsScreen {

    @Test
    public void threeItemsOneDoneKeepTheirTotals() {
        assertEquals("0.00 / 0.00", totals());
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        // The same create dialog is used three times: Add saves the item and keeps the dialog open
        // for the next one.
        fill(create, "Milk", "2", "litre", "1.5");
        type(create, R.id.edit_comment, "skimmed");
        click(create, R.id.base_create_dialog_add);
        // Bread gets no quantity and no unit, so it counts as quantity 1 with an empty unit.
        fill(create, "Bread", "", null, "2.25");
        click(create, R.id.base_create_dialog_add);
        fill(create, "Apples", "3", "kg", "4");
        click(create, R.id.base_create_dialog_add);
        click(create, R.id.base_create_dialog_cancel);
        assertEquals(3, pending().getAdapter().getCount());
        // Milk 2 × 1.5 = 3.00, Bread 1 × 2.25 = 2.25 and Apples 3 × 4 = 12.00 give 17.25 pending,
        // none done.
        assertEquals("17.25 / 0.00", totals());
        assertEquals("1. Milk", text(row(pending(), 0), R.id.textViewName));
        assertEquals("litre", text(row(pending(), 0), R.id.textViewUnit));
        // The row amount is quantity times price: 2 × 1.5 = 3.00.
        assertEquals("3.00", text(row(pending(), 0), R.id.textViewAmount));
        assertEquals("skimmed", text(row(pending(), 0), R.id.textViewComment));
        // The empty quantity is shown as 1.
        assertEquals("1", text(row(pending(), 1), R.id.textViewQuantity));

        // Apples done: they move to the done list and its total.
        clickButton(pending(), 2, R.id.buttonDone);
        assertEquals(2, pending().getAdapter().getCount());
        assertEquals("1. Apples", text(row(done(), 0), R.id.textViewName));
        assertEquals("kg", text(row(done(), 0), R.id.textViewUnit));
        // Apples' 12.00 leaves pending for done: 17.25 − 12.00 = 5.25.
        assertEquals("5.25 / 12.00", totals());

        // Milk: 4 litres instead of 2.
        clickButton(pending(), 0, R.id.buttonEdit);
        Dialog modify = dialog();
        // The edit dialog opens with the stored quantity.
        assertEquals("2", text(modify, R.id.edit_quantity));
        type(modify, R.id.edit_quantity, "4");
        // A unit picked, then cancelled, is not taken by a later OK without a pick.
        chooseUnit(modify, "kg", DialogInterface.BUTTON_NEGATIVE);
        chooseUnit(modify, null, DialogInterface.BUTTON_POSITIVE);
        click(modify, R.id.base_modify_dialog_update);
        click(modify, R.id.base_modify_dialog_close);
        // 4 × 1.5 = 6.00, and the unit is still litre because the kg pick was cancelled.
        assertEquals("6.00", text(row(pending(), 0), R.id.textViewAmount));
        assertEquals("litre", text(row(pending(), 0), R.id.textViewUnit));
        // Milk 6.00 plus Bread 2.25 = 8.25 pending.
        assertEquals("8.25 / 12.00", totals());

        // Bread deleted after the confirmation.
        clickButton(pending(), 1, R.id.buttonDelete);
        // Delete asks first; only Yes removes the row.
        click(dialog(), R.id.yes);
        assertEquals(1, pending().getAdapter().getCount());
        // Without Bread, only Milk's 6.00 stays pending.
        assertEquals("6.00 / 12.00", totals());

        // The done item edited, then moved back.
        clickButton(done(), 0, R.id.buttonEdit);
        modify = dialog();
        // Apples' price becomes 5, so 3 × 5 = 15.00 in the done total.
        type(modify, R.id.edit_price, "5");
        click(modify, R.id.base_modify_dialog_update);
        click(modify, R.id.base_modify_dialog_close);
        assertEquals("6.00 / 15.00", totals());
        // Cancel on a done row moves it back to pending and empties the done list.
        clickButton(done(), 0, R.id.buttonCancel);
        assertEquals(0, done().getAdapter().getCount());
        assertEquals("1. Apples", text(row(pending(), 0), R.id.textViewName));
        // Milk 6.00 plus Apples 15.00 = 21.00 pending.
        assertEquals("21.00 / 0.00", totals());

        // Milk done, then deleted from the done list; Hide folds a row's buttons away.
        clickButton(pending(), 1, R.id.buttonDone);
        assertEquals("15.00 / 6.00", totals());
        clickButton(done(), 0, R.id.buttonHide);
        // After Hide, the row's button group is GONE, yet the next clickButton still reaches
        // Delete.
        assertEquals(View.GONE, row(done(), 0).findViewById(R.id.viewGroupButtons).getVisibility());
        clickButton(done(), 0, R.id.buttonDelete);
        click(dialog(), R.id.yes);
        assertEquals(0, done().getAdapter().getCount());
        assertEquals("15.00 / 0.00", totals());
    }

    /** A done item whose delete fails stays, and so does the pending item selected beside it. */
    @Test
    public void failedDeleteOfADoneItemDeletesNothingElse() {
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        fill(create, "Milk", "1", null, "2");
        click(create, R.id.base_create_dialog_add);
        fill(create, "Tea", "1", null, "3");
        click(create, R.id.base_create_dialog_add);
        click(create, R.id.base_create_dialog_cancel);
        // Tea, pending row 1, goes to done; the tap that follows selects Milk in the pending list.
        clickButton(pending(), 1, R.id.buttonDone);
        tap(pending(), 0);
        // Tea is no longer in the database, so the provider's delete fails.
        String tea = ((BaseRecord) done().getAdapter().getItem(0)).values.get("_id");
        // The row is removed straight through the data provider, bypassing the screen, which still
        // lists Tea.
        new ShoppingItemsDataProvider(main).delete(Long.parseLong(tea));
        clickButton(done(), 0, R.id.buttonDelete);
        click(dialog(), R.id.yes);
        // Nothing left either list: Milk 1 × 2 = 2.00 pending, Tea 1 × 3 = 3.00 done.
        assertEquals("2.00 / 3.00", totals());
        assertEquals("1. Milk", text(row(pending(), 0), R.id.textViewName));
    }
}
