/*
 * Backs up the database file to a timestamped file on external storage and restores from a
 * fixed-name file there. All three paths are worked out once in the constructor, so one instance
 * always reuses the same backup name. A restore first asks for confirmation. It then copies the
 * fixed-name file next to the database under a temporary name and passes that copy to
 * RestoreHelper, which does the key check and the file swap.
 */
package com.galrolix.module.syndata;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.galrolix.bases.ConfirmDialog;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.database.DbHelper;
import com.galrolix.financemanager.R;
import com.galrolix.utility.DateUtil;
import com.galrolix.utility.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SDCardBackupRestoreHelper {
    String databaseFile = "";
    String newBackupFile = "";
    String restoreFile = "";
    Context context;

    public SDCardBackupRestoreHelper(Context context) {
        this.context = context;
        databaseFile = DbHelper.getDbFileFullPath(context);
        // Because the name is fixed here, repeated backup() calls on the same instance write to
        // the same file.
        newBackupFile = getNewBackupFile();
        this.restoreFile = getRestoreFile();
    }

    public String getOutputFileName() {
        return newBackupFile;
    }

    public String getInputFileName() {
        return restoreFile;
    }

    private String getNewBackupFile() {
        File sd = Environment.getExternalStorageDirectory();
        Date time = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // With the pattern yyyyMMdd_HHmmss, backup names differ only down to the second.
        return sd.getAbsolutePath() + String.format("/Backup_FinanceManager%s.db", df.format(time));
    }

    private String getRestoreFile() {
        File sd = Environment.getExternalStorageDirectory();
        // Formatting with an empty string gives "/Backup_FinanceManager.db", the name without a
        // timestamp, so a timestamped backup is only restored if it carries this name.
        return sd.getAbsolutePath() + String.format("/Backup_FinanceManager%s.db", "");
    }

    public void restore() {
        ConfirmDialog.confirmYes(context.getString(R.string.do_you_want_to_overwrite_your_old_data),
                new OnOverWriteOldData(), context);
    }

    public void backup() {
        try {
            // Any failure while copying is caught and reported through an error dialog rather than
            // thrown.
            FileUtil.copyFile(context, databaseFile, new File(newBackupFile));
            showToast("Backup success");
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorMsgDialog.showError("Can not backup", context);

        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void onOverWriteOldData() {
        // The temporary name has the form "<database path>.<current time>.new.tmp", in the same
        // directory as the database.
        String tempRestoreFile = String.format("%s.%s.%s", databaseFile, DateUtil.getCurrentTime(), "new.tmp");
        try {
            // The restore works on a copy, so the file on external storage is left untouched
            // whatever RestoreHelper later renames or deletes.
            FileUtil.copyFile(context, restoreFile, new File(tempRestoreFile));

            RestoreHelper restoreHelper = new RestoreHelper(context, tempRestoreFile);
            restoreHelper.restore();


        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorMsgDialog.showError("Can not restore", context);

        }
    }

    /**
     * Passes the confirm button's click on to onOverWriteOldData.
     */
    private class OnOverWriteOldData implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onOverWriteOldData();
        }
    }
}
