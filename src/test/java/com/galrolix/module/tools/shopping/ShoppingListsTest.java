/*
 * Walks the shopping lists screen, reached as item 3 of the options menu's Tools list, through one
 * user session. The session covers a refused blank name, creating two lists, renaming one,
 * filtering by comment and by name, and deleting with a confirmation. The status line's "Total: n"
 * and the numbered row names are checked after each step. The contextMenu helper stands in for a
 * long press followed by a menu pick.
 */
package com.galrolix.module.tools.shopping;

import static com.galrolix.module.ModuleUi.assertTitle;
import static com.galrolix.module.ModuleUi.click;
import static com.galrolix.module.ModuleUi.dialog;
import static com.galrolix.module.ModuleUi.idle;
import static com.galrolix.module.ModuleUi.optionsMenu;
import static com.galrolix.module.ModuleUi.row;
import static com.galrolix.module.ModuleUi.tap;
import static com.galrolix.module.ModuleUi.text;
import static com.galrolix.module.ModuleUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Options menu > Tools > Shopping list: the lists screen. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest {

    FinanceManagerActivity main;

    /**
     * The screen's status line, e.g. "Total: 2".
     */
    String status() {
        return ((TextView) main.findViewById(R.id.text_status)).getText().toString();
    }

    ListView lists() {
        return (ListView) main.findViewById(R.id.category_module_list);
    }

    /** Long-presses a row, then picks the context menu's item. */
    void contextMenu(int position, int itemId) {
        // Calls the list's long-click listener directly with the row view, position and adapter
        // id. It then hands the activity a menu item with the given id, as if that entry were
        // picked from the context menu.
        lists().getOnItemLongClickListener().onItemLongClick(lists(), row(lists(), position), position,
                lists().getAdapter().getItemId(position));
        main.onContextItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Adds one list and checks the success message before Cancel closes the dialog; used only
     * where the add must succeed.
     */
    void create(String name, String note) {
        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        type(create, R.id.edit_name, name);
        type(create, R.id.edit_comment, note);
        click(create, R.id.base_create_dialog_add);
        assertEquals(main.getString(R.string.message_text_add_successfully), text(create, R.id.text_status));
        click(create, R.id.base_create_dialog_cancel);
    }

    @Test
    public void createModifyFilterAndDeleteLists() throws Exception {
        main = AppStartTest.startApp();
        optionsMenu(main, ModuleFactory.MODULE_TOOLS);
        tap((ListView) main.findViewById(R.id.listView), 3);
        assertTitle(main, R.string.shopping_category_module_title);
        assertEquals("Total: 0", status());

        click(main, R.id.menu_bar_create);
        Dialog create = dialog();
        // A name of only spaces counts as empty and is refused with its message.
        type(create, R.id.edit_name, "   ");
        click(create, R.id.base_create_dialog_add);
        assertEquals(main.getString(R.string.name_must_be_not_empty), text(create, R.id.text_status));
        click(create, R.id.base_create_dialog_cancel);

        create("Groceries", "weekly");
        create("Hardware", "nails");
        assertEquals("Total: 2", status());
        // Rows are numbered from 1 in the order the lists were created.
        assertEquals("1. Groceries", text(row(lists(), 0), R.id.textViewName));
        assertEquals("nails", text(row(lists(), 1), R.id.textViewComment));

        // Row 1 is "Hardware"; its edit dialog opens with the stored name.
        contextMenu(1, R.id.update);
        Dialog modify = dialog();
        assertEquals("Hardware", text(modify, R.id.edit_name));
        type(modify, R.id.edit_name, "DIY store");
        click(modify, R.id.base_modify_dialog_update);
        assertEquals(main.getString(R.string.message_text_update_successfully), text(modify, R.id.text_status));
        click(modify, R.id.base_modify_dialog_close);
        // The renamed list keeps its place and number.
        assertEquals("2. DIY store", text(row(lists(), 1), R.id.textViewName));

        click(main, R.id.menu_bar_filter);
        Dialog filter = dialog();
        // A comment part matches: "week" finds "weekly" only.
        type(filter, R.id.edit_comment, "week");
        click(filter, R.id.base_filter_dialog_filter);
        assertEquals("Total: 1", status());
        assertEquals("1. Groceries", text(row(lists(), 0), R.id.textViewName));
        // The filter dialog stays open, so each field keeps its value until typed over; the
        // comment is cleared so that only the name "DIY" applies.
        type(filter, R.id.edit_name, "DIY");
        type(filter, R.id.edit_comment, "");
        click(filter, R.id.base_filter_dialog_filter);
        assertEquals("Total: 1", status());
        assertEquals("1. DIY store", text(row(lists(), 0), R.id.textViewName));
        // Filtering with both fields empty lists every list again before the dialog closes.
        type(filter, R.id.edit_name, "");
        click(filter, R.id.base_filter_dialog_filter);
        click(filter, R.id.base_filter_dialog_close);
        assertEquals("Total: 2", status());

        // Delete asks first: "no" keeps the list, "yes" removes it.
        contextMenu(0, R.id.delete);
        Dialog confirm = dialog();
        // The confirmation names the list about to be deleted.
        assertTrue(text(confirm, R.id.content).contains("Groceries"));
        click(confirm, R.id.no);
        assertEquals(2, lists().getAdapter().getCount());
        contextMenu(0, R.id.delete);
        click(dialog(), R.id.yes);
        assertEquals("Total: 1", status());
        // The remaining list is renumbered as 1.
        assertEquals("1. DIY store", text(row(lists(), 0), R.id.textViewName));
    }
}
