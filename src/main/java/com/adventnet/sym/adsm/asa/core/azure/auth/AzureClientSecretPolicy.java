package com.adventnet.sym.adsm.asa.core.azure.auth;

import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.impl.FormUrlEncodedBody;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds a bearer token got with the OAuth 2.0 client-credentials grant (application id and secret of
 * the tenant's app registration) for one scope. The token is cached and fetched again when it comes
 * within the grace period of its expiry.
 */
public class AzureClientSecretPolicy implements AuthorizationPolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(AzureClientSecretPolicy.class);
    private static final long GRACE_TIME_MS = 60 * 1000L;

    private final String oAuthEndpoint;
    private final String scope;
    private final String clientId;
    private final String clientSecret;
    private final HttpClient httpClient;

    private String accessToken;
    private long expiresAtMs;

    public AzureClientSecretPolicy(String oAuthEndpoint, String scope, String clientId, String clientSecret, HttpClient httpClient) {
        this.oAuthEndpoint = oAuthEndpoint;
        this.scope = scope;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.httpClient = httpClient;
    }

    public synchronized String fetchAccessToken() {
        if (accessToken != null && System.currentTimeMillis() + GRACE_TIME_MS < expiresAtMs) {
            return accessToken;
        }
        HttpRequest request = new HttpRequest(oAuthEndpoint, HttpRequest.POST);
        FormUrlEncodedBody body = new FormUrlEncodedBody()
                .add("grant_type", "client_credentials")
                .add("client_id", clientId)
                .add("client_secret", clientSecret)
                .add("scope", scope.endsWith("/.default") ? scope : scope.replaceAll("/+$", "") + "/.default");
        request.addBody(body);
        try (HttpResponse response = httpClient.send(request)) {
            int code = response.getResponseCode();
            String responseBody = response.getResponseBody();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Unable to get oauth token " + code + " - " + responseBody);
            }
            JSONObject json = new JSONObject(responseBody);
            accessToken = json.getString("access_token");
            expiresAtMs = System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000L;
        } catch (Exception e) {
            // The request then goes out with the old (or no) token and fails with the service's
            // own authorization error, which the callers report.
            LOGGER.error("Failed to fetch the access token from {}", oAuthEndpoint, e);
        }
        return accessToken;
    }

    @Override
    public void addAuthorization(HttpRequest request) {
        request.addRequestHeaders("Authorization", "Bearer " + fetchAccessToken());
    }
}
