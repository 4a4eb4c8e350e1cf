/*
 * Prepares the app's SQLite database file and upgrades its schema from SQL scripts shipped in the
 * assets. createDb copies a bundled asset into the databases folder when no database file exists
 * yet. migrateDb reads the stored schema version from the settings table through the SQLiteDB
 * given to the two-argument constructor. When that version differs from NEW_DB_SCHEMA_VERSION, it
 * runs the scripts mapped to it in one transaction. open and close manage a separate writable
 * SQLiteDatabase whose helper changes no schema itself.
 */
package com.galrolix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galrolix.utility.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DbHelper {
    private static final String SQL_COMMENT = "--";
    public static String DB_NAME = "FinanceManager.db";
    private static String SOURCE_DB_NAME = "FinanceManager.db.jpg";
    private static final String NEW_DB_SCHEMA_VERSION = "1";
    private final Context mCtx;
    private String fromDbSchemaVersion = null;
    private SQLiteDB mSqliteDb;
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    /**
     * Keys are the version being upgraded from; values are asset scripts run in the listed order,
     * structure before data. Only "0" has scripts, so any other differing version makes
     * needDbMigration true while migrateDb runs nothing.
     */
    private static final Map<String, String[]> DB_MIGRATE_SCRIPT_NAMES_MAP = initializeDbMigrateScriptNamesMap();

    public DbHelper(Context context) {
        mCtx = context;
    }

    public DbHelper(Context context, SQLiteDB sqliteDb) {
        mCtx = context;
        mSqliteDb = sqliteDb;
    }

    /**
     * Get the path to the directory of the database file, the folder of
     * context.getDatabasePath(DB_NAME), eg: "/data/data/MAIN_PACKAGE/databases/"
     *
     * @return String The path to the dir.
     */
    public static String getDatabaseDirPath(Context context) {
        if (context == null) {
            throw new RuntimeException("Didnt' set context for DbHelper!");
        }
        // A null context throws RuntimeException; the trailing "/" lets DB_NAME be appended
        // directly.
        return context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Get the full path to the database file, eg:
     * "/data/data/MAIN_PACKAGE/databases/DB_NAME"
     *
     * @return String The path to the database file.
     */
    public static String getDbFileFullPath(Context context) {
        return DbHelper.getDatabaseDirPath(context) + DB_NAME;
    }

    private static Map<String, String[]> initializeDbMigrateScriptNamesMap() {
        Map<String, String[]> dbMigrateScriptNamesMap = new HashMap<String, String[]>();
        dbMigrateScriptNamesMap.put("0", new String[]{
                "upgrade_structure_of_tables_from_v0_to_v1.sql",
                "upgrade_data_of_tables_from_v0_to_v1.sql"});
        return dbMigrateScriptNamesMap;
    }

    public void createDb() throws IOException {
        if (!isDbExist()) {
            // Make sure the databases directory exists, then copy the bundled
            // database from the assets into it.
            File dbDir = new File(DbHelper.getDatabaseDirPath(mCtx));
            // mkdir creates only the last folder level and just returns false when it already
            // exists.
            dbDir.mkdir();
            try {
                copyDb();
                Log.d("DbHelper", "DATABASE COPPED!");
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }
        }
    }

    public DbHelper open(String DB_NAME) throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx, DB_NAME);
        // Version 3 here is separate from the settings-table version; onCreate and onUpgrade are
        // empty, so opening alters no tables.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
        if (mSqliteDb != null) {
            mSqliteDb.close();
        }
    }

    public void migrateDb() throws IOException {
        if (this.fromDbSchemaVersion == null) {
            this.fromDbSchemaVersion = getOldDbSchemaVersion();
        }

        if (needDbMigration()) {
            migrateDb(fromDbSchemaVersion);
        }
    }

    private void migrateDb(String fromDbSchemaVersion) throws IOException {
        String[] migrateSqlScriptNames = DB_MIGRATE_SCRIPT_NAMES_MAP.get(fromDbSchemaVersion);
        if (migrateSqlScriptNames != null && migrateSqlScriptNames.length > 0) {
            // Statements from every script share one transaction and commit together after the
            // loop.
            mSqliteDb.beginTransaction();
            for (String sqlScriptName : migrateSqlScriptNames) {
                Log.d("migrating db from file", sqlScriptName);
                runSqlScript(sqlScriptName);
            }
            mSqliteDb.setTransactionSuccessful();
            mSqliteDb.endTransaction();
        }
    }

    private void runSqlScript(String scriptFileName) throws IOException {
        BufferedReader br;
        String line;
        br = new BufferedReader(new InputStreamReader(mCtx.getAssets().open("upgrade/" + scriptFileName)));
        String sql = "";
        while ((line = br.readLine()) != null) {
            String tmp = line.trim();
            // Blank lines and lines starting with -- are skipped. Other lines are appended until
            // one whose trimmed text ends with ';', and the collected text then runs as one
            // statement, so a statement may span lines. Text after the last semicolon is never
            // run.
            if (tmp.length() > 0 && !tmp.startsWith(SQL_COMMENT)) {
                sql += (" " + line);
                if (tmp.endsWith(";")) {
                    try {
                        mSqliteDb.execSQL(sql);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    sql = "";
                }
            }
        }
        br.close();
        System.gc();
    }

    public boolean needDbMigration() {
        // Reads the version afresh on each call and keeps it for migrateDb.
        this.fromDbSchemaVersion = getOldDbSchemaVersion();
        return !NEW_DB_SCHEMA_VERSION.equalsIgnoreCase(this.fromDbSchemaVersion);
    }

    private String getOldDbSchemaVersion() {
        String key = null;
        // Stays "0" when the settings table has no DATABASE_VERSION row or the query throws, for
        // example when there is no settings table, so such a file is treated as version 0.
        String dbSchemaVersion = "0";
        try {
            key = "DATABASE_VERSION";
            Cursor cursor = mSqliteDb.query("settings",
                    null,
                    "id = '" + key + "'",
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    dbSchemaVersion = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbSchemaVersion;
    }

    /**
     * Check if the database exist
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean isDbExist() {
        File aFile = new File(DbHelper.getDatabaseDirPath(mCtx) + DB_NAME);
        return aFile.exists();
    }

    private void copyDb() throws IOException {
        FileUtil.copyAssetFile(mCtx, SOURCE_DB_NAME, DbHelper.getDatabaseDirPath(mCtx) + DB_NAME);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 3;

        DatabaseHelper(Context context, String DB_NAME) {
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Do nothing
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Do nothing
        }
    }
}
