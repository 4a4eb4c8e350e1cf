// Stands in for the Dropbox Core API v1 OAuth 1 access token (com.dropbox.client2.session.AccessTokenPair).
package com.dropbox.client2.session;

public final class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
