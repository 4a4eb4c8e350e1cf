/*
 * Tests the rules behind the shopping screens, starting from the open "Groceries" list of
 * ShoppingItemsScreen. One test covers which input check speaks first and the defaults for an
 * empty quantity or price. Another checks that each list reloads its own pending and done items
 * from the database, and that the filter narrows only the pending side. The last checks the unit
 * names shown in the user's language and the order of the units box.
 */
package com.galrolix.module.tools.shopping;

import static com.galrolix.module.ModuleUi.click;
import static com.galrolix.module.ModuleUi.dialog;
import static com.galrolix.module.ModuleUi.row;
import static com.galrolix.module.ModuleUi.text;
import static com.galrolix.module.ModuleUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.database.Cursor;

import com.galrolix.database.UnitLocalizedHelper;
import com.galrolix.database.UnitsDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.widget.HSDropdownItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The rules under the shopping screens: input checks, the pending/done query, unit names. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingRulesTest extends ShoppingItemsScreen {

    /**
     * Fills name, quantity and price with no unit and presses Add; the dialog stays open for the
     * next call.
     */
    void add(Dialog create, String name, String quantity, String price) {
        fill(create, name, quantity, null, price);
        click(create, R.id.base_create_dialog_add);
    }

    @Test
    public void itemDialogsNameTheFirstBadInputAndSaveNothing() {
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        // Name, quantity and price are checked in that order, and "." fails as a number. Each call
        // fixes the earlier field, so the next message shows the next check.
        add(create, "", ".", "2");
        assertEquals(main.getString(R.string.name_must_be_not_empty), text(create, R.id.text_status));
        add(create, "Tea", ".", "2");
        assertEquals(main.getString(R.string.quantity_must_be_a_number), text(create, R.id.text_status));
        add(create, "Tea", "2", ".");
        assertEquals(main.getString(R.string.price_must_be_a_number), text(create, R.id.text_status));
        click(create, R.id.base_create_dialog_cancel);
        // None of the refused adds saved an item.
        assertEquals(0, pending().getAdapter().getCount());

        // No quantity counts as 1, no price as 0.
        click(main, R.id.menu_bar_create);
        create = dialog();
        // Tea 1 × 0 = 0.00 and Rice 1 × 3 = 3.00 give 3.00 pending.
        add(create, "Tea", "", "");
        add(create, "Rice", "", "3");
        click(create, R.id.base_create_dialog_cancel);
        assertEquals("3.00 / 0.00", totals());
        assertEquals("1", text(row(pending(), 0), R.id.textViewQuantity));
        assertEquals("", text(row(pending(), 0), R.id.textViewUnit));

        // In the edit dialog the bad fields are set from last to first: price, then quantity, then
        // name. Each new message shows that the earlier field is checked before the later one.
        clickButton(pending(), 1, R.id.buttonEdit);
        Dialog modify = dialog();
        type(modify, R.id.edit_price, ".");
        click(modify, R.id.base_modify_dialog_update);
        assertEquals(main.getString(R.string.price_must_be_a_number), text(modify, R.id.text_status));
        type(modify, R.id.edit_quantity, ".");
        click(modify, R.id.base_modify_dialog_update);
        assertEquals(main.getString(R.string.quantity_must_be_a_number), text(modify, R.id.text_status));
        type(modify, R.id.edit_name, " ");
        click(modify, R.id.base_modify_dialog_update);
        assertEquals(main.getString(R.string.name_must_be_not_empty), text(modify, R.id.text_status));
        click(modify, R.id.base_modify_dialog_close);
        // Closing after only refused updates leaves Rice's name and the totals as they were.
        assertEquals("2. Rice", text(row(pending(), 1), R.id.textViewName));
        assertEquals("3.00 / 0.00", totals());
    }

    @Test
    public void eachListLoadsItsOwnPendingAndDoneItems() {
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        add(create, "Milk", "1", "2");
        add(create, "Eggs", "1", "3");
        click(create, R.id.base_create_dialog_cancel);
        // Eggs, pending row 1, are marked done before a second list is made.
        clickButton(pending(), 1, R.id.buttonDone);

        openNewList("Hardware");
        // The new list starts with no items on either side.
        assertEquals(0, pending().getAdapter().getCount());
        assertEquals(0, done().getAdapter().getCount());
        click(main, R.id.menu_bar_create);
        create = dialog();
        add(create, "Nails", "10", "0.5");
        click(create, R.id.base_create_dialog_cancel);
        // Nails 10 × 0.5 = 5.00.
        assertEquals("5.00 / 0.00", totals());

        // Loaded again from the database: new items (no status yet) are pending, Eggs are done.
        openList("Groceries");
        assertEquals(1, pending().getAdapter().getCount());
        assertEquals("1. Milk", text(row(pending(), 0), R.id.textViewName));
        assertEquals("1. Eggs", text(row(done(), 0), R.id.textViewName));
        // Milk 1 × 2 = 2.00 pending, Eggs 1 × 3 = 3.00 done.
        assertEquals("2.00 / 3.00", totals());

        // The filter narrows the pending items only.
        click(main, R.id.menu_bar_filter);
        Dialog filter = dialog();
        type(filter, R.id.edit_name, "Eg");
        click(filter, R.id.base_filter_dialog_filter);
        click(filter, R.id.base_filter_dialog_close);
        // "Eg" matches no pending item, yet the done Eggs stay listed, and the pending total
        // follows the filter down to 0.00.
        assertEquals(0, pending().getAdapter().getCount());
        assertEquals(1, done().getAdapter().getCount());
        assertEquals("0.00 / 3.00", totals());
    }

    @Test
    public void unitsShowInTheUsersLanguage() {
        // Known unit keys map to their localized strings, "Kg" comes back as given, and null gives
        // null.
        UnitLocalizedHelper helper = new UnitLocalizedHelper(main);
        assertEquals(main.getString(R.string.lit), helper.getLocalizedString("lit"));
        assertEquals("g", helper.getLocalizedString("gr"));
        assertEquals(main.getString(R.string.package_tag), helper.getLocalizedString("package"));
        assertEquals("Kg", helper.getLocalizedString("Kg"));
        assertNull(helper.getLocalizedString(null));

        // The units box lists every unit of the database by its localized name, sorted, with its id.
        UnitsDataProvider units = (UnitsDataProvider) DataProviderFactory.create(R.layout.units_module, main);
        Vector<HSDropdownItem> items = units.getDropdownItems();
        Cursor all = units.fetchAll();
        // One dropdown item per unit row.
        assertEquals(all.getCount(), items.size());
        List<String> titles = new ArrayList<String>();
        for (HSDropdownItem item : items) {
            // An item's code is its row id as text; its title must equal that row's localized
            // name.
            Cursor unit = units.fetch(Long.parseLong(item.code));
            assertEquals(helper.getLocalizedString(unit.getString(unit.getColumnIndex("name"))), item.title);
            unit.close();
            titles.add(item.title);
        }
        all.close();
        // In the box "litre" comes right after "kg".
        assertEquals("litre", titles.get(titles.indexOf("kg") + 1));
        List<String> sorted = new ArrayList<String>(titles);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        // The titles are in case-insensitive alphabetical order.
        assertEquals(sorted, titles);
    }
}
