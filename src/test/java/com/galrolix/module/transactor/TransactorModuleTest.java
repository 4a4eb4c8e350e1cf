/*
 * Drives the transactor screen of the running app through its views, as a user would, using the
 * shared ModuleUi helpers to click, type, pick from menus and read list columns and the status
 * line. Each test starts the app afresh and stores the activity in a field that the list and names
 * helpers read. The first test follows one transactor through create, modify, filter and delete.
 * The second ties the transactor and category screens to the transaction dialog's pickers and
 * list.
 */
package com.galrolix.module.transactor;

import static com.galrolix.module.ModuleUi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.galrolix.bases.ConfirmDialog;
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactorModuleTest {
    /**
     * Set at the start of each test; list() and names() read it, so they may only run after
     * startApp.
     */
    private FinanceManagerActivity a;

    private ListView list() {
        return a.findViewById(R.id.transactor_module_list);
    }

    /**
     * The asserts compare whole lists, so the order the rows are shown in matters, not just which
     * names are present.
     */
    private List<String> names() {
        return column(list(), R.id.transactor_module_list_field_name);
    }

    /** List with count, create, modify, filter and delete, as a user does them. */
    @Test
    public void transactorsFromTheModulesMenu() throws Exception {
        a = AppStartTest.startApp();
        modulesMenu(a, ModuleFactory.MODULE_TRANSACTOR);
        assertTitle(a, R.string.transactor_module_title);
        // On the transactor screen its own menu-bar button is hidden while the transaction one
        // stays visible.
        assertEquals(View.GONE, a.findViewById(R.id.menu_bar_transactor).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_bar_transaction).getVisibility());
        // The two transactors the app starts with.
        assertEquals(asList("Jane Doe", "SampleUser"), names());
        assertEquals("Total: 2", status(a));

        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        assertTrue(d instanceof TransactorCreateDialog);
        // A name made only of spaces is refused with the not-null message, so blanks count as
        // empty; the dialog stays open for the retry below.
        type(d, R.id.edit_name, "  ");
        click(d, R.id.base_create_dialog_add);
        assertEquals(a.getString(R.string.name_is_not_null), text(d, R.id.text_status));
        type(d, R.id.edit_name, "Acme Shop");
        // The address is not typed here but picked from a list the address field opens.
        click(d, R.id.txtAddress);
        choose("Sample City");
        type(d, R.id.edit_phone, "555");
        click(d, R.id.base_create_dialog_add);
        assertEquals(a.getString(R.string.message_text_add_successfully), text(d, R.id.text_status));
        click(d, R.id.base_create_dialog_cancel);
        assertEquals(asList("Acme Shop", "Jane Doe", "SampleUser"), names());
        assertEquals("Sample City", column(list(), R.id.transactor_module_list_field_address).get(0));
        assertEquals("Total: 3", status(a));

        // Tapping a row opens the modify dialog filled from that row, here the new first row.
        tap(list(), 0);
        d = dialog();
        assertTrue(d instanceof TransactorModifyDialog);
        assertEquals("Acme Shop", text(d, R.id.edit_name));
        assertEquals("555", text(d, R.id.edit_phone));
        type(d, R.id.edit_name, "Acme Store");
        // In the modify dialog the address is a plain text field, unlike the create dialog's
        // picker.
        type(d, R.id.edit_address, "Main Street 1");
        click(d, R.id.base_modify_dialog_update);
        assertEquals(a.getString(R.string.message_text_update_successfully), text(d, R.id.text_status));
        click(d, R.id.base_modify_dialog_close);
        assertEquals(asList("Acme Store", "Jane Doe", "SampleUser"), names());
        assertEquals("Main Street 1", column(list(), R.id.transactor_module_list_field_address).get(0));

        click(a.findViewById(R.id.menu_bar_filter));
        d = dialog();
        assertTrue(d instanceof TransactorFilterDialog);
        // Lower-case "acme" matches "Acme Store", so the name filter ignores case and matches part
        // of the name.
        type(d, R.id.edit_name, "acme");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(asList("Acme Store"), names());
        assertEquals("Total: 1", status(a));
        type(d, R.id.edit_name, "");
        // Acme Store's address is now "Main Street 1", so only the two starting transactors match
        // "city".
        type(d, R.id.edit_address, "city");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(asList("Jane Doe", "SampleUser"), names());
        // The filter stays in force after the dialog closes: the rows below are still the filtered
        // two.
        click(d, R.id.base_filter_dialog_close);

        // The long-press menu's Create opens the same create dialog as the menu bar.
        longPress(list(), 0);
        choose("Create");
        d = dialog();
        assertTrue(d instanceof TransactorCreateDialog);
        click(d, R.id.base_create_dialog_cancel);

        // Position 1 of the filtered list is SampleUser, and the confirm text names it.
        longPress(list(), 1);
        choose("Delete");
        d = dialog();
        assertTrue(d instanceof ConfirmDialog);
        assertTrue(text(d, R.id.content).contains("SampleUser"));
        click(d, R.id.yes);
        // Acme Store is still hidden by the filter, so only Jane Doe is listed and counted.
        assertEquals(asList("Jane Doe"), names());
        assertEquals("Total: 1", status(a));
    }

    /** The transaction dialog's pickers read new transactors and sub-categories from the database. */
    @Test
    public void newTransactorAndSubCategoryArePickedForATransaction() throws Exception {
        a = AppStartTest.startApp();
        // The menu bar switches modules directly, without the modules menu.
        click(a.findViewById(R.id.menu_bar_transactor));
        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        type(d, R.id.edit_name, "Zed");
        click(d, R.id.base_create_dialog_add);
        click(d, R.id.base_create_dialog_cancel);
        click(a.findViewById(R.id.menu_bar_category));
        click(a.findViewById(R.id.menu_bar_create));
        d = dialog();
        type(d, R.id.edit_name, "Travel");
        // A category with a sub-category; the transaction picker lists it as "Travel:Hotel".
        type(d, R.id.edit_subname, "Hotel");
        click(d, R.id.base_create_dialog_add);
        click(d, R.id.base_create_dialog_cancel);

        click(a.findViewById(R.id.menu_bar_transaction));
        click(a.findViewById(R.id.menu_bar_create));
        d = dialog();
        type(d, R.id.edit_amount, "50");
        // The pickers offer the transactor and category created just above.
        click(d, R.id.txtTransactor);
        choose("Zed");
        click(d, R.id.txtCategory);
        choose("Travel:Hotel");
        click(d, R.id.base_create_dialog_add);
        click(d, R.id.base_create_dialog_cancel);
        ListView tran = a.findViewById(R.id.transaction_module_list);
        assertEquals(asList("Zed"), column(tran, R.id.transaction_module_list_field_transactor));
        assertEquals(asList("Travel:Hotel"), column(tran, R.id.transaction_module_list_field_category));
        // The amount typed as 50 is listed negative with two decimals.
        assertEquals(asList("-50.00"), column(tran, R.id.transaction_module_list_field_amount));

        click(a.findViewById(R.id.menu_bar_transactor));
        // indexOf finds Zed's row wherever the list places it.
        tap(list(), names().indexOf("Zed"));
        d = dialog();
        type(d, R.id.edit_name, "Zed Ltd");
        click(d, R.id.base_modify_dialog_update);
        click(d, R.id.base_modify_dialog_close);
        click(a.findViewById(R.id.menu_bar_transaction));
        tran = a.findViewById(R.id.transaction_module_list);
        // After the rename the transaction list shows the transactor's current name, not the one
        // it had when the transaction was made.
        assertEquals(asList("Zed Ltd"), column(tran, R.id.transaction_module_list_field_transactor));
    }
}
