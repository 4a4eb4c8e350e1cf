package com.galrolix.module;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's hands for the module tests: clicks, typing, pickers, list rows, menus and Back. The
 * modules of these tests load their lists on the main thread, so idling the main looper after
 * each action is all the waiting they need.
 */
public final class ModuleUi {
    private ModuleUi() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    public static void click(Dialog d, int id) {
        click(d.findViewById(id));
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The dialog in front. */
    public static Dialog dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    public static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    public static String text(Dialog d, int id) {
        return String.valueOf(((TextView) d.findViewById(id)).getText());
    }

    public static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    public static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    /** Picks the entry titled title in the list dialog in front, and confirms it if it has OK. */
    public static void choose(String title) {
        AlertDialog list = (AlertDialog) dialog();
        ListView lv = list.getListView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (title.equals(String.valueOf(a.getItem(i)))) {
                lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
                idle();
                View ok = list.getButton(AlertDialog.BUTTON_POSITIVE);
                if (list.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE) {
                    click(ok);
                }
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /**
     * Types prefix into a completing field, waits for its one suggestion and picks it from the
     * drop-down, which Robolectric does not open by itself.
     */
    public static void pickSuggestion(Dialog d, int id, String prefix) throws InterruptedException {
        AutoCompleteTextView field = d.findViewById(id);
        field.requestFocus();
        field.setText(prefix);
        for (int i = 0; i < 50 && field.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        field.showDropDown();
        idle();
        field.setListSelection(0);
        field.performCompletion();
        idle();
    }

    /** Touches a date field and sets the date (month from 1) in the picker it opens. */
    public static void pickDate(View dateSpinner, int year, int month, int day) {
        long t = SystemClock.uptimeMillis();
        dateSpinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    private static View laidOutRow(ListView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    public static void tap(ListView list, int pos) {
        list.performItemClick(laidOutRow(list, pos), pos, list.getAdapter().getItemId(pos));
        idle();
    }

    /** Long-presses a row, which opens the list's context menu. */
    public static void longPress(ListView list, int pos) {
        assertTrue(laidOutRow(list, pos).performLongClick());
        idle();
    }

    /** Row pos as the list shows it now. */
    public static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** The text of view id in every row of the list. */
    public static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(String.valueOf(((TextView) a.getView(i, null, list).findViewById(id)).getText()));
        }
        return out;
    }

    /** The position of the row whose view id shows text. */
    public static int row(ListView list, int id, String text) {
        int pos = column(list, id).indexOf(text);
        assertTrue("no row " + text, pos >= 0);
        return pos;
    }

    /** Picks a module in the options menu's Modules submenu. */
    public static void modulesMenu(Activity a, int module) {
        shadowOf(a).getOptionsMenu().findItem(ModuleFactory.MODULE_UNKNOW).getSubMenu()
                .performIdentifierAction(module, 0);
        idle();
    }

    /** Picks an item of the options menu itself, such as Tools. */
    public static void optionsMenu(Activity a, int item) {
        shadowOf(a).getOptionsMenu().performIdentifierAction(item, 0);
        idle();
    }

    public static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The window title is the module's, followed by an ad's location once AdsManager shows one. */
    public static void assertTitle(Activity a, int titleId) {
        String title = a.getTitle().toString();
        String module = a.getString(titleId);
        assertTrue(title, title.equals(module) || title.startsWith(module + "   \u2234   "));
    }

    /** The main screen's status line. */
    public static String status(Activity a) {
        return text(a, R.id.text_status);
    }
}
