// Stands in for the directory products' OAuth token (com.calvodex.ads.fw.oauth.token.Token): an access token with its
// refresh token and expiry (ms since the epoch).
package com.calvodex.ads.fw.oauth.token;

public class Token {

    private final String accessToken;
    private final String refreshToken;
    private final long expiryTime;

    public Token(String accessToken, String refreshToken, long expiryTime) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiryTime = expiryTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiryTime() {
        return expiryTime;
    }
}
