/*
 * Checks that a restore from a file holding plain text is refused without touching the current
 * data. The app starts and one transaction is stored. Text is then written to a temporary file in
 * the database folder, and RestoreHelper is run on that file. The test expects three results: the
 * invalid-file alert, the temporary file removed, and the stored transaction still there.
 */
package com.galrolix.module.syndata;

import static com.galrolix.module.ModuleUi.idle;
import static com.galrolix.module.settings.SettingsScreens.okAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galrolix.database.DbHelper;
import com.galrolix.database.TransactionDataProvider;
import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RestoreHelperTest {

    @Test
    public void refusesAFileThatIsNotADatabaseAndKeepsTheOldOne() throws Exception {
        FinanceManagerActivity main = AppStartTest.startApp();
        TransactionDataProvider transactions = new TransactionDataProvider(main);
        transactions.create("2024-05-01", "1", "7", "kept", TransactionDataProvider.DEPOSIT, "1", "2");
        File invalid = new File(DbHelper.getDatabaseDirPath(main), "FinanceManager.db.restore.tmp");
        Files.write(invalid.toPath(), "not a database, only some text".getBytes());

        // The path handed to RestoreHelper is the text file just written, so the restore has
        // nothing valid to read.
        new RestoreHelper(main, invalid.getPath()).restore();
        idle();
        assertEquals(main.getString(R.string.restore_database_unsucessfully_file_is_invalid), okAlert());
        assertFalse(invalid.exists());
        // A count of one with no filter shows that the database holding the transaction created
        // above is still the one in use.
        assertEquals(1, transactions.fetch(null).getCount());
    }
}
