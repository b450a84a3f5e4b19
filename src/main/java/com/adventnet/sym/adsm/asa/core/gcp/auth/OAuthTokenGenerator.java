/*
 * Sends a GET to the Google OAuth authorization endpoint with the client id and secret taken from
 * tokenParams, and keeps the raw response body for getToken. tokenParams is filled only by calling
 * the method OAuthTokenGenerator, so it must run before OAuthToken, which reads client_id,
 * client_secret and, for a non-empty code, redirect_uri from it. Every parameter is added to the
 * query string, not to a body.
 */
package com.adventnet.sym.adsm.asa.core.gcp.auth;

import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.impl.ApacheHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OAuthTokenGenerator {
    private final String clientCredentials = "client_credentials";
    private final String redirectUri = "redirect_uri";
    private final String oauthUrl = "https://accounts.google.com/o/oauth2/v2/auth";
    private final String oauthTokenUrl = "https://www.googleapis.com/oauth2/v4/token";
    private JSONObject tokenParams;
    private String accessToken;

    public void OAuthTokenGenerator(JSONObject tokenParams){
        this.tokenParams = tokenParams;
    }

    /**
     * A null code throws NullPointerException at the empty check, and a missing tokenParams key
     * throws JSONException; both are caught and only printed, leaving accessToken unchanged.
     */
    public void OAuthToken(String code){
        try {
            // A new ApacheHttpClient is built for each call and is not kept.
            HttpClient httpClient = new ApacheHttpClient();
            HttpRequest httpRequest = new HttpRequest(oauthUrl, "GET");
            Map<String, String> headerData = new LinkedHashMap<>();

            httpRequest.addQueryParams("client_id",tokenParams.getString("client_id"));
            httpRequest.addQueryParams("client_secret",tokenParams.getString("client_secret"));
            // an empty code requests a client-credentials token, otherwise the code is exchanged
            if(code.equalsIgnoreCase("")) {
                httpRequest.addQueryParams("grant_type", "client_credentials");
                httpRequest.addQueryParams("scope", "https://www.googleapis.com/auth/cloud-platform");
            }else {
                httpRequest.addQueryParams("code", code);
                httpRequest.addQueryParams("redirect_uri", tokenParams.getString("redirect_uri"));
            }
            HttpResponse httpResponse = httpClient.send(httpRequest);
            // The whole response body is stored, not a parsed access_token field, and the response
            // code is not checked.
            accessToken = httpResponse.getResponseBody();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns null until an OAuthToken call has completed a send.
     */
    public String getToken(){
        return accessToken;
    }
}
