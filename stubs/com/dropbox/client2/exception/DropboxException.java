// Stands in for the Dropbox Core API v1 error (com.dropbox.client2.exception.DropboxException),
// thrown by the local-folder DropboxAPI stand-in.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
