package com.galrolix.module.settings;

import static com.galrolix.module.ModuleUi.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the Settings screen like a user, for the settings, password and backup tests. */
public class SettingsScreens {

    /** AsyncTasks run their background part at once; their results come with the next idle(). */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Options menu > Settings; returns its list. */
    public static ListView open(FinanceManagerActivity main) {
        shadowOf(main).clickMenuItem(ModuleFactory.MODULE_SETTINGS);
        idle();
        return main.findViewById(R.id.listView);
    }

    public static int position(ListView list, int titleId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RowMenuItem) list.getAdapter().getItem(i)).title == titleId) {
                return i;
            }
        }
        throw new AssertionError("no row " + list.getResources().getString(titleId));
    }

    public static View row(ListView list, int titleId) {
        return list.getAdapter().getView(position(list, titleId), null, list);
    }

    public static String label(ListView list, int titleId) {
        View row = row(list, titleId);
        TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.textView);
        return text.getText().toString();
    }

    public static void click(ListView list, int titleId) {
        int position = position(list, titleId);
        list.performItemClick(row(list, titleId), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The screen goes to the background (another screen, the sign-in) and comes back. */
    public static void leaveAndReturn(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** The spinner of the default transaction display row, as the list shows it. */
    public static Spinner displaySpinner(ListView list) {
        View row = list.getChildAt(position(list, R.string.Transaction_of) - list.getFirstVisiblePosition());
        return row.findViewById(R.id.spinner);
    }

    /** The message of the latest alert, after pressing its OK button. */
    public static String okAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }
}
