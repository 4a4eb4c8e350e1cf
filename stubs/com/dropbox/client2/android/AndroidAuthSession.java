// Stands in for the Dropbox Core API v1 Android session (com.dropbox.client2.android.AndroidAuthSession).
// Sign-in is a plain stand-in: startOAuth2Authentication counts as a successful sign-in at once,
// finishAuthentication then gives the session an OAuth 2 token, and the linked session keeps its
// files in the folder "dropbox" under the signing-in context's files directory. The token (or a
// stored token pair's secret) is that folder's path, so a stored token links a new session to it.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private boolean authenticated = false;
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;
    private File folder;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        folder = new File(context.getApplicationContext().getFilesDir(), "dropbox");
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!authenticated) {
            throw new IllegalStateException("No authentication in progress");
        }
        authenticated = false;
        oauth2AccessToken = folder.getAbsolutePath();
        return oauth2AccessToken;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setOAuth2AccessToken(String accessToken) {
        oauth2AccessToken = accessToken;
        folder = new File(accessToken);
    }

    /** Sign-in here is OAuth 2 only, so only a stored pair set here is ever given back. */
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
        folder = new File(accessTokenPair.secret);
    }

    public boolean isLinked() {
        return oauth2AccessToken != null || accessTokenPair != null;
    }

    public void unlink() {
        oauth2AccessToken = null;
        accessTokenPair = null;
    }

    /** The local folder that plays the Dropbox account's root; not part of the real API. */
    public File getFolder() {
        return folder;
    }
}
