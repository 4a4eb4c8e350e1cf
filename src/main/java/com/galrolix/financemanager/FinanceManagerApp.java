package com.galrolix.financemanager;

import android.app.Application;
import android.content.Context;

import com.galrolix.database.DbHelper;
import com.galrolix.database.SQLiteDB;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.syndata.dropboxv1.DropboxHelperV1;

import java.io.IOException;

/**
 * The application: opens and migrates the database, then starts the Dropbox and billing helpers.
 */
public class FinanceManagerApp extends Application {

	/** The application context, for preferences that outlive any screen. */
	public static Context rootContext;

	/** The screen in front, set by BaseActivity; alerts without a context show on it. */
	public static Context currentContext;

	@Override
	public void onCreate() {
		super.onCreate();
		rootContext = getApplicationContext();

		SQLiteDB sqliteDb = SQLiteDB.getInstance();
		sqliteDb.setContext(rootContext);
		try {
			DbHelper dbHelper = new DbHelper(rootContext, sqliteDb);
			dbHelper.createDb();
			sqliteDb.initWithFile(DbHelper.getDbFileFullPath(rootContext));
			dbHelper.migrateDb();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		DropboxHelperV1.getInstance().init(rootContext);
		InAppBillingHelper.getInstance().init(rootContext);
	}
}
