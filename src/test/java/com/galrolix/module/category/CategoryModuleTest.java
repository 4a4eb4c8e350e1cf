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

    /** Job 4: list with count, create, modify, filter and delete, as a user does them. */
    @Test
    public void categoriesFromTheMenuBar() throws Exception {
        start();
        assertEquals(a.getString(R.string.category_module_title), a.getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.menu_bar_category).getVisibility());
        assertEquals(asList("Bill", "Food"), names());
        assertEquals("Total: 2", status(a));

        click(a.findViewById(R.id.menu_bar_create));
        Dialog d = dialog();
        click(d, R.id.base_create_dialog_add);
        assertEquals(a.getString(R.string.NameOrSubNameMustBeNotEmpty), text(d, R.id.text_status));
        click(d, R.id.base_create_dialog_cancel);
        create("Travel", "Hotel");
        assertEquals(asList("Bill", "Food", "Travel", "Travel:Hotel"), names());
        assertEquals("Total: 4", status(a));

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
        type(d, R.id.edit_name, "trav");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(asList("Travel", "Travel:Motel"), names());
        assertEquals("Total: 2", status(a));
        type(d, R.id.edit_name, "");
        type(d, R.id.edit_subname, "mot");
        click(d, R.id.base_filter_dialog_filter);
        assertEquals(asList("Travel:Motel"), names());
        click(d, R.id.base_filter_dialog_close);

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
     * A sub-name alone makes a main category; names sort without regard to case; a parent's rename
     * shows in its child's full name, and a deleted parent leaves the child under its own name.
     */
    @Test
    public void fullNamesFollowTheParent() throws Exception {
        start();
        create("", "apple");
        create("travel", "Hotel");
        assertEquals(asList("apple", "Bill", "Food", "travel", "travel:Hotel"), names());

        tap(list, 3);
        Dialog d = dialog();
        assertTrue(d instanceof CategoryModifyDialog);
        assertEquals("travel", text(d, R.id.edit_name));
        type(d, R.id.edit_name, "");
        click(d, R.id.base_modify_dialog_update);
        assertEquals(a.getString(R.string.NameOrSubNameMustBeNotEmpty), text(d, R.id.text_status));
        type(d, R.id.edit_name, "Trips");
        click(d, R.id.base_modify_dialog_update);
        click(d, R.id.base_modify_dialog_close);
        assertEquals(asList("apple", "Bill", "Food", "Trips", "Trips:Hotel"), names());

        longPress(list, 3);
        choose("Delete");
        click(dialog(), R.id.yes);
        assertEquals(asList("apple", "Bill", "Food", "Hotel"), names());
        assertEquals("Total: 4", status(a));
    }
}
