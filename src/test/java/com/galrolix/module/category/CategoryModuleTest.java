/*
 * Drives the category module as a user would. start opens the module from the menu bar, create
 * fills and submits the create dialog and checks its success message, and names reads the name
 * column of the shown list. The first test walks through the count, the empty-name check, editing
 * through the long-press menu, filtering by name and sub-name, and deleting. The second covers how
 * a name and a sub-name combine into a full name shown as "Name:SubName", how renaming or
 * reparenting moves children, and what deleting a parent leaves behind. Both start from the two
 * categories the app begins with, Bill and Food.
 */
package com.galrolix.module.category;

import static com.galrolix.module.ModuleUi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.galrolix.bases.ConfirmDialog;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryModuleTest {
    /**
     * Set by start, which each test calls first.
     */
    private FinanceManagerActivity a;
    private ListView list;

    private void start() throws Exception {
        a = AppStartTest.startApp();
        click(a.findViewById(R.id.menu_bar_category));
        list = a.findViewById(R.id.category_module_list);
    }

    private List<String> names() {
        return column(list, R.id.category_module_list_field_name);
    }

    /**
     * The add is confirmed by the dialog's status text before Cancel closes it, so callers read
     * the list with the dialog gone.
     */
    private void create(String name, String subName) {
        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        assertTrue(d instanceof CategoryCreateDialog);
        type(d, R.id.edit_name, name);
        type(d, R.id.edit_subname, subName);
        click(d, R.id.base_create_dialog_add);
        assertEquals(a.getString(R.string.message_text_add_successfully), text(d, R.id.text_status));
        click(d, R.id.base_create_dialog_cancel);
    }

    /** List with count, create, modify, filter and delete, as a user does them. */
    @Test
    public void categoriesFromTheMenuBar() throws Exception {
        start();
        assertTitle(a, R.string.category_module_title);
        assertEquals(View.GONE, a.findViewById(R.id.menu_bar_category).getVisibility());
        assertEquals(asList("Bill", "Food"), names());
        assertEquals("Total: 2", status(a));

        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        // Add with both fields empty is refused with the must-not-be-empty message while the
        // dialog stays open.
        click(d, R.id.base_create_dialog_add);
        assertEquals(a.getString(R.string.NameOrSubNameMustBeNotEmpty), text(d, R.id.text_status));
        click(d, R.id.base_create_dialog_cancel);
        create("Travel", "Hotel");
        assertEquals(asList("Bill", "Food", "Travel", "Travel:Hotel"), names());
        assertEquals("Total: 4", status(a));

        // Row 3 is Travel:Hotel in the sorted list above; Edit in its long-press menu opens the
        // modify dialog with the name and sub-name split apart again.
        longPress(list, 3);
        choose("Edit");
        d = dialog();
        assertTrue(d instanceof CategoryModifyDialog);
        assertEquals("Travel", text(d, R.id.edit_name));
        assertEquals("Hotel", text(d, R.id.edit_subname));
        type(d, R.id.edit_subname, "Motel");
        click(d, R.id.base_modify_dialog_update);
        assertEquals(a.getString(R.string.message_text_update_successfully), text(d, R.id.text_status));
        click(d, R.id.base_modify_dialog_close);
        assertEquals(asList("Bill", "Food", "Travel", "Travel:Motel"), names());

        click(a.findViewById(R.id.menu_bar_filter));
        d = dialog();
        assertTrue(d instanceof CategoryFilterDialog);
        // The name filter matches "trav" regardless of case, keeping Travel and its child
        // Travel:Motel, so the count drops to 2.
        type(d, R.id.edit_name, "trav");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(asList("Travel", "Travel:Motel"), names());
        assertEquals("Total: 2", status(a));
        type(d, R.id.edit_name, "");
        // With the name cleared, the sub-name filter "mot" keeps only Travel:Motel.
        type(d, R.id.edit_subname, "mot");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(asList("Travel:Motel"), names());
        click(d, R.id.base_filter_dialog_close);

        // The filter is still in force after its dialog closes, so row 0 is Travel:Motel, which
        // the confirm text names before Yes deletes it.
        longPress(list, 0);
        choose("Delete");
        d = dialog();
        assertTrue(d instanceof ConfirmDialog);
        assertTrue(text(d, R.id.content).contains("Motel"));
        click(d, R.id.yes);
        assertEquals(0, names().size());
        assertEquals("Total: 0", status(a));
    }

    /**
     * Every way to create (both names, a sub-name alone, a sub-category under a suggested
     * category) and to modify; names sort without regard to case, full names follow the parent,
     * a deleted parent leaves its child under its own name, and an edited suggestion is forgotten.
     */
    @Test
    public void fullNamesFollowTheParent() throws Exception {
        start();
        // A sub-name alone creates a main category named "apple", which sorts before "Bill"
        // because case is ignored.
        create("", "apple");
        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        // Picking the suggestion for "Foo" fills in Food, so Fruit is added under the existing
        // Food rather than under a new main category.
        pickSuggestion(d, R.id.edit_name, "Foo");
        assertEquals("Food", text(d, R.id.edit_name));
        type(d, R.id.edit_subname, "Fruit");
        click(d, R.id.base_create_dialog_add);
        click(d, R.id.base_create_dialog_cancel);
        assertEquals(asList("apple", "Bill", "Food", "Food:Fruit"), names());

        // Row 2 is Food; renaming it to Meals also changes its child's full name to Meals:Fruit.
        tap(list, 2);
        d = dialog();
        assertTrue(d instanceof CategoryModifyDialog);
        assertEquals("Food", text(d, R.id.edit_name));
        type(d, R.id.edit_name, "");
        click(d, R.id.base_modify_dialog_update);
        assertEquals(a.getString(R.string.NameOrSubNameMustBeNotEmpty), text(d, R.id.text_status));
        type(d, R.id.edit_name, "Meals");
        click(d, R.id.base_modify_dialog_update);
        click(d, R.id.base_modify_dialog_close);
        assertEquals(asList("apple", "Bill", "Meals", "Meals:Fruit"), names());

        // Row 3 is Meals:Fruit; picking the Bill suggestion as its name moves it under Bill, and
        // sorting puts Bill:Fruit right after Bill.
        tap(list, 3);
        d = dialog();
        assertEquals("Meals", text(d, R.id.edit_name));
        assertEquals("Fruit", text(d, R.id.edit_subname));
        pickSuggestion(d, R.id.edit_name, "Bil");
        click(d, R.id.base_modify_dialog_update);
        click(d, R.id.base_modify_dialog_close);
        assertEquals(asList("apple", "Bill", "Bill:Fruit", "Meals"), names());

        // Deleting Bill at row 1 leaves its child listed under its own name, Fruit, and the total
        // drops from 4 to 3.
        longPress(list, 1);
        choose("Delete");
        click(dialog(), R.id.yes);
        assertEquals(asList("apple", "Fruit", "Meals"), names());
        assertEquals("Total: 3", status(a));

        // A suggestion edited to another name before Add: the typed name is created.
        click(a.findViewById(R.id.menu_bar_create));
        d = dialog();
        pickSuggestion(d, R.id.edit_name, "Mea");
        type(d, R.id.edit_name, "Pets");
        type(d, R.id.edit_subname, "Dog");
        click(d, R.id.base_create_dialog_add);
        click(d, R.id.base_create_dialog_cancel);
        assertEquals(asList("apple", "Fruit", "Meals", "Pets", "Pets:Dog"), names());
    }
}
