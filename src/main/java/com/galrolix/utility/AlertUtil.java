/*
 * Builds every dialog through getContext, so a caller without a screen at hand can pass null; the
 * confirm overloads take no context at all. The shorter confirm overloads fill in defaults and
 * call the next one, first the platform OK text, then no title and the platform Cancel text.
 */
package com.galrolix.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrolix.financemanager.FinanceManagerApp;

import java.util.List;

/**
 * Alerts, confirmations and single-choice lists. A null context means the current screen
 * (FinanceManagerApp.currentContext).
 */
public class AlertUtil {

	public interface ConfirmAlertListener {
		void onOkClicked(int requiestedCode);
	}

	public interface SingleChooseDialogListener<T> {
		String getDisplayTitle(T item);

		void onSelectedItem(int selectedPositionId, T item);
	}

	private static Context getContext(Context context) {
		return context != null ? context : FinanceManagerApp.currentContext;
	}

	public static void showAlert(Context context, int messageId) {
		// The context is resolved once, so the string lookup and the dialog use the same one.
		Context ctx = getContext(context);
		showAlert(ctx, ctx.getString(messageId));
	}

	public static void showAlert(Context context, String message) {
		new AlertDialog.Builder(getContext(context))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showConfirmAlert(String message, ConfirmAlertListener listener, int requestCode) {
		showConfirmAlert(message, getContext(null).getString(android.R.string.ok), listener, requestCode);
	}

	/** okText names the button that confirms, e.g. "Yes". */
	public static void showConfirmAlert(String message, String okText, ConfirmAlertListener listener, int requestCode) {
		showConfirmAlert(null, message, getContext(null).getString(android.R.string.cancel), okText, listener,
				requestCode);
	}

	public static void showConfirmAlert(String title, String message, String cancelText, String okText,
			final ConfirmAlertListener listener, final int requestCode) {
		new AlertDialog.Builder(getContext(null))
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(cancelText, null)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// requestCode is handed back unchanged, so one listener can tell several
						// confirmations apart.
						listener.onOkClicked(requestCode);
					}
				})
				.show();
	}

	public static <T> void showSingleChooseDialog(Context context, int titleId, final List<T> items,
			final SingleChooseDialogListener<T> listener) {
		// All titles are computed before the dialog opens, and the clicked position indexes items
		// directly, so the list must not change while the dialog is shown.
		String[] titles = new String[items.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = listener.getDisplayTitle(items.get(i));
		}
		new AlertDialog.Builder(getContext(context))
				.setTitle(titleId)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelectedItem(which, items.get(which));
					}
				})
				.show();
	}
}
