/*
 * Singleton that links the app to a Dropbox account through the Dropbox Core API session, keeps
 * the access token in private preferences, and moves the database to and from one server path for
 * the BaseSynHelper backup and restore flow. init must run before the other methods, because it
 * creates mDBApi and stores the context. link starts OAuth2 sign-in, and onResume finishes it and
 * saves the token, which init reads back on the next start. Backup uploads a temporary copy of the
 * database with overwrite. Restore streams the server file into the local download path. The two
 * login methods only check whether the session is already linked.
 */
package com.galrolix.module.syndata.dropboxv1;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.galrolix.database.DbHelper;
import com.galrolix.financemanager.R;
import com.galrolix.module.syndata.BaseSynHelper;
import com.galrolix.utility.AlertUtil;
import com.galrolix.utility.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropboxHelperV1 extends BaseSynHelper {
    private DropboxAPI<AndroidAuthSession> mDBApi;
    final static public String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static public String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Preference keys: for OAuth2 the key entry holds the marker "oauth2:" and the secret entry
     * holds the token; for OAuth1 they hold the key and secret of the token pair.
     */
    final static public String ACCESS_KEY_NAME = "ACCESS_KEY";
    final static public String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final String TAG = DropboxHelperV1.class.getSimpleName();
    private Context mContext;
    private static final String ACCOUNT_PREFS_NAME = DropboxHelperV1.class.getSimpleName() + ".pref";

    private static class DropboxHelperV1Holder {

        /**
         * Holder idiom: the instance is built on the first getInstance() call, and JVM class
         * initialization makes sure it is built only once.
         */
        public static final DropboxHelperV1 SINGLETON = new DropboxHelperV1();
    }

    public static DropboxHelperV1 getInstance() {
        return DropboxHelperV1Holder.SINGLETON;
    }


    public void init(Context context) {
        // We create a new AuthSession so that we can use the Dropbox API.
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        mContext = context;

        // Takes back the link that storeAuth kept, so a new start stays linked.
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        // "oauth2:" marks a saved OAuth2 token. Otherwise an OAuth1 pair is set only when both
        // strings exist, and with no saved entries the session starts unlinked.
        if ("oauth2:".equals(key)) {
            session.setOAuth2AccessToken(secret);
        } else if (key != null && secret != null) {
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    /**
     * Needs init() first, since mDBApi is null until then.
     */
    public boolean isLinked() {
        return mDBApi.getSession().isLinked();
    }

    public void link(Context context) {
        // Only starts the sign-in; the result is picked up later in onResume().
        mDBApi.getSession().startOAuth2Authentication(context);
    }

    public void unlink() {
        // The saved keys are cleared as well, so the next init() does not link the session again.
        mDBApi.getSession().unlink();
        clearKeys();


    }

    /**
     * Meant to be called when the activity resumes after link(); if no authentication has just
     * succeeded, it does nothing.
     */
    public void onResume() {
        AndroidAuthSession session = mDBApi.getSession();

        // Completes a pending Dropbox authentication, if one succeeded.
        if (session.authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();

                // Store it locally in our app for later use
                storeAuth(session);
            } catch (IllegalStateException e) {
                // A failed completion is only logged, and no token is stored.
                Log.i(TAG, "Error authenticating", e);
            }
        }
    }

    private void clearKeys() {
        SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // clear() removes every entry in this preferences file, both the key and the secret.
        edit.clear();
        edit.commit();
    }

    private void storeAuth(AndroidAuthSession session) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        // An OAuth2 token takes precedence, and the return skips the OAuth1 branch.
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, "oauth2:");
            edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
            edit.commit();
            return;
        }
        // Store the OAuth 1 access token, if there is one.
        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        if (oauth1AccessToken != null) {
            SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, oauth1AccessToken.key);
            edit.putString(ACCESS_SECRET_NAME, oauth1AccessToken.secret);
            edit.commit();
        }
    }


    @Override
    protected void backupDataAfterLoggedIn() throws Exception {
        // The upload reads a copy with a fixed name inside the database directory, not the
        // database file itself.
        File tempFile = new File(DbHelper.getDatabaseDirPath(mContext), "financemanager.bkup");
        FileUtil.copyFile(mContext, DbHelper.getDbFileFullPath(mContext), tempFile);

        FileInputStream inputStream = new FileInputStream(tempFile);
        DropboxAPI.Entry putFileResult;
        try {
            // putFileOverwrite replaces any file already at the server path; the length from the
            // copy tells the API how many bytes to send.
            putFileResult = mDBApi.putFileOverwrite(this.getBackupAndRestoreFilePathOnServer(), inputStream,
                    tempFile.length(), null);
        } finally {
            // The stream is closed and the copy deleted whether the upload succeeds or throws.
            inputStream.close();
            tempFile.delete();
        }
        // A null entry from the upload is treated as a failure and turned into an exception.
        if (putFileResult == null) {
            throw new Exception("unknown reason");
        }
    }

    @Override
    protected void restoreDataAfterLoggedIn() throws Exception {
        BufferedOutputStream bufferWrite = null;
        BufferedInputStream bufferRead = null;
        try {
            File localFile = new File(getDowloadFileFullPath());
            if (!localFile.exists()) {
                localFile.createNewFile();
            }

            String dbPath = this.getBackupAndRestoreFilePathOnServer();
            DropboxAPI.DropboxInputStream in = mDBApi.getFileStream(dbPath, null);
            bufferRead = new BufferedInputStream(in);
            bufferWrite = new BufferedOutputStream(new FileOutputStream(localFile));

            int count;
            // Copies in 4096-byte chunks until read() returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            while ((count = bufferRead.read(buffer)) > 0) {
                bufferWrite.write(buffer, 0, count);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "ERROR: Can not restore data now", ex);
            // Rethrown after logging so BaseSynHelper sees the failure. The finally block then
            // closes the writer first, which flushes its buffered bytes to the file, and then the
            // reader.
            throw ex;
        } finally {
            if (bufferWrite != null) {
                try {
                    bufferWrite.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferRead != null) {
                try {
                    bufferRead.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean fileOnServerIsAvailable() throws Exception {
        // Asks only for the entry itself (file limit 1, no listing), to check what is stored at
        // the backup path.
        DropboxAPI.Entry entry = mDBApi.metadata(this.getBackupAndRestoreFilePathOnServer(), 1, null, false, null);
        // Counts as available only if the entry is not deleted, not a folder and not empty; a
        // 0-byte file gives false.
        return (entry.isDeleted == false && entry.isDir == false && entry.bytes > 0);
    }

    @Override
    protected void loginTobackupData(LoginListener listener) {
        Log.d("loginTobackupData", "Begin");
        // The progress bar is closed here only when not linked; on the linked path it stays open
        // for the rest of the flow.
        getCurrentActivity().showProgressBar(R.string.backup, R.string.requesting_server);
        if (isLinked()) {
            // No network login happens; the listener is called right away with the current link
            // state.
            listener.onLoggedIn(true);
        } else {
            listener.onLoggedIn(false);
            getCurrentActivity().closeProgressBar();
            AlertUtil.showAlert(null, R.string.you_must_login_before_you_want_to_backup_data);
        }
        Log.d("loginTobackupData", "End");
    }

    @Override
    protected void loginToRestoreData(LoginListener listener) {
        // Same steps as loginTobackupData, with restore wording in the progress bar and the alert.
        getCurrentActivity().showProgressBar(R.string.restore, R.string.requesting_server);
        if (isLinked()) {
            listener.onLoggedIn(true);
        } else {
            listener.onLoggedIn(false);
            getCurrentActivity().closeProgressBar();
            AlertUtil.showAlert(null, R.string.you_must_login_before_you_want_to_restore_data);
        }
    }

    /**
     * Returns null when accountInfo() throws a DropboxException, so callers must handle null.
     */
    public DropboxAPI.Account getAccount(){
        DropboxAPI.Account account=null;
        try {
            account=mDBApi.accountInfo();
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        return account;
    }
}
