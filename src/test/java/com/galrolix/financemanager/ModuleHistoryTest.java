/*
 * Drives the main activity through the menu bar, the Modules submenu and the Back key. After each
 * step it checks which module's title shows and which of the three menu-bar buttons is hidden.
 * This pins down that Back retraces the modules that were opened and finishes the activity once it
 * reaches the root.
 */
package com.galrolix.financemanager;

import static com.galrolix.module.ModuleUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galrolix.factory.ModuleFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleHistoryTest {
    /**
     * The activity under test; each test sets it from AppStartTest.startApp before assertModule
     * reads it.
     */
    private FinanceManagerActivity a;

    /**
     * Each module hides its own menu-bar button and shows the other two, so one hidden id
     * identifies the module; e.g. the category module gives GONE for menu_bar_category and VISIBLE
     * for the transaction and transactor buttons.
     */
    private void assertModule(int title, int hiddenButton) {
        assertTitle(a, title);
        for (int b : new int[] {R.id.menu_bar_transaction, R.id.menu_bar_transactor, R.id.menu_bar_category}) {
            assertEquals(b == hiddenButton ? View.GONE : View.VISIBLE, a.findViewById(b).getVisibility());
        }
    }

    /** Back returns through the modules opened, then leaves the app from the root. */
    @Test
    public void backWalksTheModuleHistory() throws Exception {
        a = AppStartTest.startApp();
        click(a.findViewById(R.id.menu_bar_transactor));
        modulesMenu(a, ModuleFactory.MODULE_CATEGORY);
        assertModule(R.string.category_module_title, R.id.menu_bar_category);

        back(a);
        assertModule(R.string.transactor_module_title, R.id.menu_bar_transactor);
        // The transactor module's status line shows its row count.
        assertEquals("Total: 2", status(a));
        back(a);
        assertModule(R.string.transaction_module_title, R.id.menu_bar_transaction);
        assertTrue(a.findViewById(R.id.transaction_module_list) != null);
        // Unlike the transactor module, the transaction module keeps the status line hidden.
        assertEquals(View.GONE, a.findViewById(R.id.text_status).getVisibility());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /** Opening the root module again starts the history afresh, so Back from it exits. */
    @Test
    public void backFromTheRootModuleExits() throws Exception {
        a = AppStartTest.startApp();
        click(a.findViewById(R.id.menu_bar_transactor));
        // Opening the transaction module after the transactor module returns to the root rather
        // than stacking on it, so the next Back finishes instead of showing transactors again.
        click(a.findViewById(R.id.menu_bar_transaction));
        back(a);
        assertModule(R.string.transaction_module_title, R.id.menu_bar_transaction);
        assertTrue(a.isFinishing());
    }
}
