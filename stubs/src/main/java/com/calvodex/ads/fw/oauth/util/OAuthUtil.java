// Stands in for the directory products' OAuth credentials (com.calvodex.ads.fw.oauth.util.OAuthUtil): a credential is a
// row of ADSOAuthCredentials (CREDENTIAL_ID, TOKEN_URL, CLIENT_ID, CLIENT_SECRET, ACCESS_TOKEN, REFRESH_TOKEN,
// EXPIRY_TIME); an expired access token is renewed at TOKEN_URL with the refresh token (grant_type=refresh_token) and
// stored again.
package com.calvodex.ads.fw.oauth.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.oauth.token.Token;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class OAuthUtil {

    private static final long EARLY_RENEWAL_MS = 60000L;

    public static Token getTokenUsingCredentialId(long credentialId) throws Exception {
        DataObject dataObject = DataAccess.get("ADSOAuthCredentials", new Criteria(Column.getColumn("ADSOAuthCredentials", "CREDENTIAL_ID"), credentialId, 0));
        if (dataObject.isEmpty()) {
            throw new IllegalArgumentException("No OAuth credential " + credentialId);
        }
        Row row = dataObject.getFirstRow("ADSOAuthCredentials");
        long expiry = row.get("EXPIRY_TIME") == null ? 0L : ((Number) row.get("EXPIRY_TIME")).longValue();
        String access = (String) row.get("ACCESS_TOKEN");
        String refresh = (String) row.get("REFRESH_TOKEN");
        if (access != null && expiry - EARLY_RENEWAL_MS > System.currentTimeMillis()) {
            return new Token(access, refresh, expiry);
        }
        if (refresh == null) {
            throw new IllegalStateException("OAuth credential " + credentialId + " has expired and has no refresh token");
        }
        String form = "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refresh, "UTF-8")
                + "&client_id=" + URLEncoder.encode(String.valueOf(row.get("CLIENT_ID")), "UTF-8")
                + "&client_secret=" + URLEncoder.encode(String.valueOf(row.get("CLIENT_SECRET")), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(row.get("TOKEN_URL"))).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("The token server refused the renewal: HTTP " + connection.getResponseCode());
        }
        JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        access = answer.getString("access_token");
        refresh = answer.optString("refresh_token", refresh);
        expiry = System.currentTimeMillis() + answer.optLong("expires_in", 3600L) * 1000L;
        row.set("ACCESS_TOKEN", access);
        row.set("REFRESH_TOKEN", refresh);
        row.set("EXPIRY_TIME", expiry);
        dataObject.updateRow(row);
        DataAccess.update(dataObject);
        return new Token(access, refresh, expiry);
    }
}
