/*
 * Supplies bearer tokens for outgoing requests: addAuthorization calls fetchAccessToken, which
 * reuses the cached token until ten seconds before its reported lifetime runs out and otherwise
 * sends a JWT-bearer grant to the configured url. The token, its retrieval time and its lifetime
 * are mutable fields shared by every request this instance authorizes. A failed refresh is only
 * printed, so the previous token, or null before any success, is returned.
 */
package com.adventnet.sym.adsm.asa.core.gcp.auth;

import com.adventnet.sym.adsm.asa.core.gcp.views.GCPClientContext;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.HttpSendException;
import com.adventnet.sym.adsm.asa.http.impl.FormUrlEncodedBody;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GCPAuthPolicy extends JWTTokenGenerator implements AuthorizationPolicy {
  //grace time 10 sec
  private static final int GRACE_TIM_MS = 10 * 1000;

  private final HttpClient httpClient;
  private final String clientId;
  private final String clientSecret;
  private final String url;
  private String accessToken = null;
  /**
   * Both this and expireTimeInSecs start at zero, so the first fetchAccessToken call always
   * requests a token.
   */
  private long lastTokenRetrivalTime = 0;
  private long expireTimeInSecs = 0;

  public GCPAuthPolicy(HttpClient httpClient, GCPClientContext gcpClientContext, String url) {
    this(httpClient, gcpClientContext.getClientId(), gcpClientContext.getClientSecret(), url);
  }

  public GCPAuthPolicy(HttpClient httpClient, String clientId, String clientSecret, String url) {
    this.httpClient = httpClient;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.url = url;
  }

  public String fetchAccessToken() {
    long timeSinceRefreshMs = System.currentTimeMillis() - lastTokenRetrivalTime;
    // With expires_in 3600 the cached token is reused while 3,600,000 > elapsed + 10,000, that is
    // until 3,590,000 ms have passed since retrieval.
    if (expireTimeInSecs * 1000 > timeSinceRefreshMs + GRACE_TIM_MS) {
      return accessToken;
    }
    try {
      HttpRequest httpRequest = new HttpRequest(url, "GET");
      // The grant fields travel as a form-urlencoded body, and the assertion comes from the
      // inherited generateJWT using the client id and secret.
      FormUrlEncodedBody body = new FormUrlEncodedBody()
          .add("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer")
          .add("assertion", super.generateJWT(clientId, clientSecret));
      httpRequest.addBody(body);
      HttpResponse httpResponse = httpClient.send(httpRequest);
      int responseCode = httpResponse.getResponseCode();
      String responseBody = httpResponse.getResponseBody();
      if (responseCode != HttpURLConnection.HTTP_OK
          || !httpResponse.getContentType().contains("application/json;")) {
        throw new IOException("Unable to get oauth token " + responseCode + " - " + responseBody);
      }
      // A malformed body or a missing field throws org.json's unchecked JSONException, which the
      // catch below does not handle, so it reaches the caller.
      JSONObject oauthJson = new JSONObject(responseBody);
      accessToken = oauthJson.getString("access_token");
      if (accessToken == null) {
        throw new IOException("Invalid token :::: " + accessToken);
      }
      expireTimeInSecs = oauthJson.getLong("expires_in");
      // The retrieval time is taken after the response arrives, so the lifetime is counted from
      // local receipt.
      lastTokenRetrivalTime = System.currentTimeMillis();
    } catch (IOException | HttpSendException e) {
      e.printStackTrace();
    }
    return accessToken;
  }

  @Override
  public void addAuthorization(HttpRequest httpRequest) {
    // If no token was ever obtained the header value becomes "Bearer null".
    httpRequest.addRequestHeaders("Authorization", "Bearer " + fetchAccessToken());
  }
}
