/*
 * Backs up and restores the app's database file against a server, leaving login, the existence
 * check and the transfer to subclasses. backup() and restore() mark the helper busy, ask the
 * subclass to log in, and on success start AsyncTasks. For a backup, the tasks first check whether
 * a file already exists on the server, then upload directly or ask the user to confirm the
 * replacement. For a restore, they download the file and pass the local copy to RestoreHelper. The
 * activity is held weakly, and task results are dropped once it is gone.
 */
package com.galrolix.module.syndata;

import android.os.AsyncTask;

import com.galrolix.bases.BaseActivity;
import com.galrolix.database.DbHelper;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;

import java.lang.ref.WeakReference;

public abstract class BaseSynHelper {

	/**
	 * The ordinal of REQUEST_CODE_REPLACE_SERVER_DATA_FILE is the confirm alert's request code, so
	 * reordering the constants changes the code onOkClicked matches.
	 */
	enum RequestCode {
		REQUEST_CODE_REPLACE_SERVER_DATA_FILE, REQUEST_CODE_LINK_DROPBOX
	};

	public enum ActionType {
		ACTION_NONE, ACTION_CANCE, ACTION_OK, ACTION_ITEM_UPDATED, ACTION_CATE_UPDATED, ACTION_BACKUP, ACTION_RESTORE, ACTION_UNKNOW
	}

	// ================================================
	// Constants
	// ================================================
	protected final String CON_BACKUP_DIRECTORY_ON_DROPBOX_SERVER = "/AppVendor";
	protected final String CON_BACKUP_FILE_ON_DROPBOX_SERVER = "financemanager";
	/**
	 * getBackupAndRestoreFilePathOnServer joins these as directory + "/" + name + extension.
	 */
	protected final String CON_BACKUP_EXTENTION_ON_DROPBOX_SERVER = ".bkup";

	// ================================================
	// Fields
	// ================================================

	private WeakReference<BaseActivity> mCurrentActivity;
	/**
	 * Busy flag. backup() and restore() do nothing unless it is ACTION_NONE; a failed or refused
	 * login and each task's onPostExecute reset it.
	 */
	ActionType mCurrentTaskAction = ActionType.ACTION_NONE;
	/**
	 * doInBackground writes the exception message here on a worker thread, and onPostExecute reads
	 * it for the failure alert. It is null when the exception had no message.
	 */
	private String mErrorMsg;
	InputMasterPasswordDialog mPasswordDialog;

	// ================================================
	// Public methods
	// ================================================

	public void backup(BaseActivity currentActivity) {

		// The reference is replaced even while a task is running, so the running task's progress
		// and alerts go to the newer activity.
		mCurrentActivity = new WeakReference<BaseActivity>(currentActivity);

		// While busy, the call does nothing beyond updating the activity reference; nothing is
		// queued.
		if (mCurrentTaskAction == ActionType.ACTION_NONE) {
			mCurrentTaskAction = ActionType.ACTION_BACKUP;
			loginTobackupData(new LoginListener() {

				@Override
				public void onLoggedInError() {
					mCurrentTaskAction = ActionType.ACTION_NONE;
					getCurrentActivity().closeProgressBar();
				}

				@Override
				public void onLoggedIn(boolean success) {
					if (success) {
						// The existence check runs first, and its onPostExecute chooses between a
						// direct upload and a confirmation.
						CheckAvailableOfBackupFileAsyncTask asynTask = new CheckAvailableOfBackupFileAsyncTask();
						asynTask.execute();
					} else {
						mCurrentTaskAction = ActionType.ACTION_NONE;
						getCurrentActivity().closeProgressBar();
					}
				}
			});

		}
	}

	public void restore(BaseActivity currentActivity) {

		mCurrentActivity = new WeakReference<BaseActivity>(currentActivity);

		if (mCurrentTaskAction == ActionType.ACTION_NONE) {
			mCurrentTaskAction = ActionType.ACTION_RESTORE;

			loginToRestoreData(new LoginListener() {

				@Override
				public void onLoggedInError() {
					mCurrentTaskAction = ActionType.ACTION_NONE;
					getCurrentActivity().closeProgressBar();
				}

				@Override
				public void onLoggedIn(boolean success) {
					if (success) {
						getCurrentActivity().changeMessageOfProgressBar(R.string.download_in_progress);
						RestoreAsyncTask restoreAsyTask = new RestoreAsyncTask();
						restoreAsyTask.execute();
					} else {
						mCurrentTaskAction = ActionType.ACTION_NONE;
						getCurrentActivity().closeProgressBar();
					}
				}
			});
		}
	}

	/**
	 * Subclasses report the login outcome through the listener, and the busy flag stays set until
	 * they do.
	 */
	protected abstract void loginTobackupData(LoginListener listener);

	protected abstract void loginToRestoreData(LoginListener listener);

	/**
	 * Called on the AsyncTask worker thread, so it may block. Any exception it throws becomes the
	 * message shown to the user.
	 */
	protected abstract boolean fileOnServerIsAvailable() throws Exception;

	protected abstract void restoreDataAfterLoggedIn() throws Exception;

	protected abstract void backupDataAfterLoggedIn() throws Exception;

	// ================================================
	// Helper Method
	// ================================================
	protected BaseActivity getCurrentActivity() {
		// Returns null both before any backup or restore call and after the activity has been
		// collected.
		return mCurrentActivity != null ? mCurrentActivity.get() : null;
	}

	protected String getDowloadFileFullPath() {
		// The download is saved in the database directory as financemanager.bkup, the path
		// RestoreHelper later reads.
		String path = DbHelper.getDatabaseDirPath(getCurrentActivity()) + "/financemanager.bkup";
		return path;
	}

	protected String getBackupAndRestoreFilePathOnServer() {
		// With the constants above, this yields "/AppVendor/financemanager.bkup".
		return CON_BACKUP_DIRECTORY_ON_DROPBOX_SERVER + "/" + CON_BACKUP_FILE_ON_DROPBOX_SERVER
				+ CON_BACKUP_EXTENTION_ON_DROPBOX_SERVER;
	}

	// ================================================
	// Inner Classes
	// ================================================

	public interface LoginListener {
		void onLoggedIn(boolean success);

		void onLoggedInError();
	}

	private class RestoreAsyncTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * These codes are returned from doInBackground and compared with == against the Integer
		 * result, which unboxes because the other side is an int.
		 */
		final int NO_ERRORR = 0;
		final int ERRORR = 1;
		final int ERRORR_NO_FILE = 2;

		@Override
		protected Integer doInBackground(Void... params) {
			int error = NO_ERRORR;

			try {
				// A missing file gets its own code, so the user sees "no backup available" rather
				// than a generic download failure.
				if (fileOnServerIsAvailable())
					restoreDataAfterLoggedIn();
				else
					error = ERRORR_NO_FILE;
			} catch (Exception e) {
				error = ERRORR;
				mErrorMsg = e.getMessage();
				e.printStackTrace();
			}

			return error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The flag is reset before the null check, so a new backup or restore can start even
			// when the activity is gone and the method returns early.
			mCurrentTaskAction = ActionType.ACTION_NONE;
			if (getCurrentActivity() == null) {
				return;
			}
			if (result == NO_ERRORR) {
				getCurrentActivity().changeMessageOfProgressBar(R.string.download_completed);
				// The restore works on the local copy that restoreDataAfterLoggedIn downloaded to
				// getDowloadFileFullPath.
				RestoreHelper restoreHelper = new RestoreHelper(getCurrentActivity(), getDowloadFileFullPath());
				restoreHelper.restore();
			} else if (result == ERRORR_NO_FILE) {
				AlertUtil.showAlert(null, R.string.no_backup_available);
			} else {
				AlertUtil.showAlert(null, R.string.download_failed);
			}
			getCurrentActivity().closeProgressBar();
		}
	}

	private class BackupAsyncTask extends AsyncTask<Void, Void, Integer> {

		final int NO_ERRORR = 0;
		final int ERRORR = 1;

		@Override
		protected Integer doInBackground(Void... params) {
			int error = NO_ERRORR;

			try {
				backupDataAfterLoggedIn();
			} catch (Exception e) {
				error = ERRORR;
				mErrorMsg = e.getMessage();
				e.printStackTrace();
			}

			return error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mCurrentTaskAction = ActionType.ACTION_NONE;
			if (getCurrentActivity() == null) {
				return;
			}
			getCurrentActivity().closeProgressBar();
			if (result == NO_ERRORR) {
				AlertUtil.showAlert(null, R.string.backup_completed);
			} else {
				// On failure, the alert shows the exception message captured in doInBackground.
				AlertUtil.showAlert(null, mErrorMsg);
			}
		}
	}

	private class CheckAvailableOfBackupFileAsyncTask extends AsyncTask<Void, Void, Integer> {

		final int NO_ERRORR = 0;
		final int ERRORR = 1;
		final int ERRORR_NO_FILE = 2;
		/**
		 * ERRORR_HAVE_FILE is not a failure; it means a backup already exists on the server.
		 */
		final int ERRORR_HAVE_FILE = 3;

		@Override
		protected Integer doInBackground(Void... params) {
			int error = NO_ERRORR;

			try {
				if (fileOnServerIsAvailable() == false)
					error = ERRORR_NO_FILE;
				else
					error = ERRORR_HAVE_FILE;

			} catch (Exception e) {
				error = ERRORR;
				mErrorMsg = e.getMessage();
				e.printStackTrace();
			}

			return error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The flag is reset before the next step is chosen, even when an upload follows.
			mCurrentTaskAction = ActionType.ACTION_NONE;
			if (getCurrentActivity() == null) {
				return;
			}
			if (result == ERRORR_NO_FILE) {
				// With no existing file, the upload starts at once and the open progress bar only
				// changes its message.
				getCurrentActivity().changeMessageOfProgressBar(R.string.upload_in_progress);
				BackupAsyncTask backupAsyTask = new BackupAsyncTask();
				backupAsyTask.execute();
			} else if (result == ERRORR_HAVE_FILE) {
				// The progress bar is closed while the confirmation is shown, and onOkClicked
				// reopens it only if the user confirms.
				getCurrentActivity().closeProgressBar();
				AlertUtil.showConfirmAlert(

						getCurrentActivity().getString(R.string.confirm_replacing_data_file_on_server),
						new AlertUtil.ConfirmAlertListener() {

							@Override
							public void onOkClicked(int requiestedCode) {
								// Only the request code passed with this alert starts the upload.
								if (requiestedCode == RequestCode.REQUEST_CODE_REPLACE_SERVER_DATA_FILE.ordinal()) {
									getCurrentActivity().showProgressBar(R.string.backup,
											R.string.upload_in_progress);
									BackupAsyncTask backupAsyTask = new BackupAsyncTask();
									backupAsyTask.execute();
								}
							}
						}, RequestCode.REQUEST_CODE_REPLACE_SERVER_DATA_FILE.ordinal());
			} else {
				// Reached only through an exception in doInBackground, so mErrorMsg holds its
				// message.
				getCurrentActivity().closeProgressBar();
				AlertUtil.showAlert(null, mErrorMsg);
			}
		}
	}

}
