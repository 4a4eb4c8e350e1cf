/*
 * Replaces the app's live database file with a restore file, checking the file's key first and
 * putting the old database back when a later step fails. restore() picks the first key to try. For
 * an encrypted database it tries the literal "nopassword", and if that is rejected it asks the
 * user through InputMasterPasswordDialog. The dialog's dismiss listener retries with the typed
 * key, and its cancel listener deletes the restore file. For an unencrypted database it uses the
 * current master password. restoreDataFromFileWithPassword closes the shared SQLiteDB singleton,
 * moves the old file aside, moves the restore file into its place, reopens and migrates it, and
 * records the time of the change in shared preferences.
 */
package com.galrolix.module.syndata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.galrolix.database.DbHelper;
import com.galrolix.database.SQLiteDB;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;
import com.galrolix.utility.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RestoreHelper {
    /**
     * Path of the restore file; on success the file is renamed onto the database path, and on
     * cancel or an unencrypted key failure it is deleted.
     */
    String mRestoreFilePath;
    Context mContext;
    /**
     * Used both as the preferences file name and as the key under which the time of the last
     * restore is written.
     */
    public static final String CON_DATABASE_CHANGED = "CON_DATABASE_CHANGED";
    /**
     * Created on first need and then reused, so its listeners are attached once and each retry
     * shows the same dialog again.
     */
    InputMasterPasswordDialog mPasswordDialog;

    public RestoreHelper(Context context, String restoreFile) {
        this.mRestoreFilePath = restoreFile;
        this.mContext = context;
    }


    /**
     * Runs only after the restored file has opened; an IOException here reaches the caller's catch
     * block, which rolls back to the old database.
     */
    private void migrateDbIfNeeded() throws IOException {
        DbHelper db = new DbHelper(mContext, SQLiteDB.getInstance());
        if (db.needDbMigration()) {
            db.migrateDb();
        }
    }

    /**
     * Writes the current time in milliseconds under CON_DATABASE_CHANGED with commit(), so the
     * value is stored before the method returns.
     */
    private void informThatIHaveJustChangedDatabase() {
        Log.d("informThatIUpdatedDatabase", "BEGIN");
        Context appContext = mContext.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(CON_DATABASE_CHANGED,
                Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = preferences.edit();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        editor.putLong(CON_DATABASE_CHANGED, currentTime);
        editor.commit();
        Log.d("informThatIUpdatedDatabase", "END");
    }

    /**
     * After a restore with the "nopassword" key, sets "noPassword" in WISeID_Prefs to true; no
     * write happens when the flag is already true.
     */
    private void onRestore_nopassword_EncryptedDb() {
        SharedPreferences prefs = mContext.getSharedPreferences("WISeID_Prefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("noPassword", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("noPassword", true);
            editor.commit();
        }
    }

    /**
     * The opposite of onRestore_nopassword_EncryptedDb: after a restore with a real key, sets the
     * flag back to false, writing only if it is currently true.
     */
    private void onRestoreEncryptedDb() {
        SharedPreferences prefs = mContext.getSharedPreferences("WISeID_Prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("noPassword", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("noPassword", false);
            editor.commit();
        }
    }

    private void askBackupMasterPassword() {

        if (mPasswordDialog == null) {
            mPasswordDialog = new InputMasterPasswordDialog(mContext);
            mPasswordDialog.setOnCancelListener(new OnInputPasswordCancelListener());
            mPasswordDialog.setOnDismissListener(new OnInputPasswordOkListener());
        }
        mPasswordDialog.show();
    }
    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
    /**
     * Encrypted database: "nopassword" is tried first, and a rejected key opens the password
     * dialog instead of failing. Unencrypted database: the current master password is the only key
     * tried, and a rejection shows an alert and deletes the restore file.
     */
    public void restore() {
        if (SQLiteDB.getInstance().isEncryptedDabase()) {
            if (!restoreDataFromFileWithPassword("nopassword")) {
                askBackupMasterPassword();
            }
        } else {
            String masterKey = SQLiteDB.getInstance().getMasterPassword();
            if (!restoreDataFromFileWithPassword(masterKey)) {
                AlertUtil.showAlert(null, R.string.restore_database_unsucessfully_file_is_invalid);
                deleteDownloadedFile();
            }
        }

    }

    /**
     * The boolean result of delete() is ignored, so a file that cannot be deleted stays on disk
     * without notice.
     */
    private void deleteDownloadedFile() {
        File restoreFile = new File(mRestoreFilePath);
        restoreFile.delete();
    }

    /**
     * Returns false only when testKey rejects the key. Every later failure shows its own alert,
     * puts the old database back and still returns true, so callers do not retry with another key.
     */
    private boolean restoreDataFromFileWithPassword(String masterRestoreKey) {
        boolean result = true;
        File restoreFile = new File(mRestoreFilePath);

        String restoreFileName;
        // testKey gets the absolute path when the current database is encrypted and only the bare
        // file name otherwise.
        if (SQLiteDB.getInstance().isEncryptedDabase()) {
            restoreFileName = restoreFile.getAbsolutePath();
        } else {
            restoreFileName = restoreFile.getName();
        }
        if (SQLiteDB.getInstance().testKey(masterRestoreKey, restoreFileName)) {
            // The current master password is read before close() so that every rollback branch can
            // reopen the old database with it.
            String masterKey = SQLiteDB.getInstance().getMasterPassword();
            SQLiteDB.getInstance().close();

            // Builds a suffix of the form ".<current time>.old.tmp", which keeps the old database
            // beside the database path until the restore is complete.
            String tmpExt = String.format(".%s.%s.tmp", DateUtil.getCurrentTime(), "old");
            File oldDatabaseFile = new File(DbHelper.getDbFileFullPath(mContext));
            File tmpOldDatabaseFile = new File(DbHelper.getDbFileFullPath(mContext) + tmpExt);

            // The old file must leave the database path first, because the restore file is renamed
            // onto that same path next.
            if (oldDatabaseFile.renameTo(tmpOldDatabaseFile)) {
                if (restoreFile.renameTo(oldDatabaseFile)) {
                    // The restored file is opened with the key that passed testKey, not with the
                    // old master password.
                    if (!SQLiteDB.getInstance().open(masterRestoreKey)) {
                        AlertUtil.showAlert(null, R.string.can_not_open_new_database_file);
                        // The old database is put back and opened again.
                        SQLiteDB.getInstance().close();
                        // Removes the restored file that failed to open so the kept old file can
                        // be renamed back onto the database path.
                        oldDatabaseFile.delete();
                        tmpOldDatabaseFile.renameTo(oldDatabaseFile);
                        SQLiteDB.getInstance().open(masterKey);
                    } else {
                        try {
                            migrateDbIfNeeded();
                            informThatIHaveJustChangedDatabase();
                            // The literal comparison with "nopassword" picks both the success
                            // message and which way the noPassword flag is set.
                            if ("nopassword".equals(masterRestoreKey)) {
                                AlertUtil.showAlert(null, R.string.restore_database_encrypted_with_nopassword_sucessfully);
                                onRestore_nopassword_EncryptedDb();
                            } else {
                                AlertUtil.showAlert(null, R.string.restore_database_sucessfully);
                                onRestoreEncryptedDb();
                            }
                            // The kept old database is deleted only after opening, migration and
                            // the flag update have all succeeded.
                            tmpOldDatabaseFile.delete();
                        } catch (Exception ex) {
                            // Any exception from migration or the later steps leads to the same
                            // rollback as a failed open.
                            ex.printStackTrace();
                            AlertUtil.showAlert(null, R.string.restore_database_unsucessfully_file_is_invalid);

                            //close database file
                            SQLiteDB.getInstance().close();
                            //delete it
                            oldDatabaseFile.delete();
                            //restore old db
                            tmpOldDatabaseFile.renameTo(oldDatabaseFile);
                            //open database old db
                            SQLiteDB.getInstance().open(masterKey);
                        }

                    }
                } else {
                    AlertUtil.showAlert(null, R.string.can_not_rename_new_db_file_to_old_db_file);
                    // The restore file is still at its own path here; only the old database has
                    // moved, so it is renamed back before reopening.
                    tmpOldDatabaseFile.renameTo(oldDatabaseFile);
                    SQLiteDB.getInstance().open(masterKey);
                }

            } else {
                AlertUtil.showAlert(null, R.string.can_not_delete_old_database_file);
                // Nothing was moved, so the old database only needs to be reopened with its own
                // key.
                SQLiteDB.getInstance().open(masterKey);
            }

        } else {
            result = false;
        }
        return result;
    }

    /**
     * Cancelling the password dialog gives up the restore and removes the restore file.
     */
    class OnInputPasswordCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            deleteDownloadedFile();
        }
    }

    class OnInputPasswordOkListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast is valid because this listener is attached only to the
            // InputMasterPasswordDialog in askBackupMasterPassword.
            InputMasterPasswordDialog passDialog = (InputMasterPasswordDialog) dialog;
            String masterRestoreKey = passDialog.getMasterPassword();
            // When the key is rejected, the same dialog is shown again with a toast, so the user
            // can keep retrying until a key passes or they cancel.
            if (!restoreDataFromFileWithPassword(masterRestoreKey)) {
                passDialog.show();
                showToast(mContext.getString(R.string.invalid_restore_key));
            }
        }
    }

}
