// Stands in for the Dropbox Core API v1 client (com.dropbox.client2.DropboxAPI).
// A small working replacement: paths name files under the linked session's local folder
// (see AndroidAuthSession.getFolder), so uploads, downloads and metadata are real file operations.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS extends AndroidAuthSession> {
    private final SESS session;

    public DropboxAPI(SESS session) {
        this.session = session;
    }

    public SESS getSession() {
        return session;
    }

    /** The file's metadata: a missing file reads as deleted, with no bytes. */
    public static class Entry {
        public long bytes;
        public boolean isDir;
        public boolean isDeleted;
    }

    public static class Account {
        public String displayName;
        public String email;
    }

    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    public Account accountInfo() throws DropboxException {
        root();
        Account account = new Account();
        account.displayName = System.getProperty("user.name");
        account.email = account.displayName + "@localhost";
        return account;
    }

    /** The listener is not used; the copy is local and at once. */
    public Entry putFileOverwrite(String path, InputStream is, long length, Object listener)
            throws DropboxException {
        File file = fileOf(path);
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DropboxException("Cannot create folder " + parent);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                long left = length;
                while (left > 0) {
                    int count = is.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (count < 0) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    left -= count;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new DropboxException("Upload of " + path + " failed", e);
        }
        return metadata(path, 1, null, false, null);
    }

    /** rev is not used: only the latest version of a file is kept. */
    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        File file = fileOf(path);
        if (!file.isFile()) {
            throw new DropboxException("Not found: " + path);
        }
        try {
            return new DropboxInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw new DropboxException("Download of " + path + " failed", e);
        }
    }

    /** Only the entry itself is read; fileLimit, hash, list and rev are not used. */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = fileOf(path);
        Entry entry = new Entry();
        entry.isDeleted = !file.exists();
        entry.isDir = file.isDirectory();
        entry.bytes = file.isFile() ? file.length() : 0;
        return entry;
    }

    private File root() throws DropboxException {
        if (!session.isLinked() || session.getFolder() == null) {
            throw new DropboxException("Not linked to Dropbox");
        }
        return session.getFolder();
    }

    private File fileOf(String path) throws DropboxException {
        return new File(root(), path);
    }
}
