/*
 * Holds the outcome of one Azure fetch: either a parsed JSON body with its headers, or a failure.
 * Azure bodies carrying an "error" key are stored as failures with the inner error object as body,
 * while errorResponse builds a failure around a message and the causing exception. nextPage
 * follows the body's nextLink by running another AzureGetResourceTask with the kept client and
 * policy, so callers can loop until it returns null.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzurePagedResponse {
  private final boolean isFailure;
  private final Throwable throwable;
  private final JSONObject responseBody;
  private final Map<String, List<String>> responseHeaders;
  private final HttpClient client;
  private final AuthorizationPolicy authPolicy;

  /**
   * Requires a non-null body. For example {"error":{"code":"X"}} yields isFailure true and body
   * {"code":"X"}.
   */
  public AzurePagedResponse(JSONObject responseBody, Map<String, List<String>> responseHeaders, HttpClient client,
      AuthorizationPolicy authPolicy) {
    if (responseBody.has("error")) {
      // for azure error response, we are setting error as response body.
      // to give more details about failure, we have getErrorBody() method.
      this.isFailure = true;
      this.responseBody = responseBody.getJSONObject("error");
    } else {
      this.isFailure = false;
      this.responseBody = responseBody;
    }
    this.client = client;
    this.throwable = null;
    this.authPolicy = authPolicy;
    this.responseHeaders = responseHeaders;
  }

  /**
   * Failure form: the body is {"message": errorMessage}, and client, policy and headers stay null.
   */
  public AzurePagedResponse(String errorMessage, Throwable throwable) {
    this.isFailure = true;
    this.throwable = throwable;
    this.responseBody = new JSONObject();
    this.responseBody.put("message", errorMessage);
    this.client = null;
    this.authPolicy = null;
    this.responseHeaders = null;
  }

  public static AzurePagedResponse errorResponse(String errorMessage, Throwable throwable) {
    return new AzurePagedResponse(errorMessage, throwable);
  }

  /**
   * Throws JSONException when the body has no "value" array, which is the case for failures.
   */
  public JSONArray getValue() {
    return this.responseBody.getJSONArray("value");
  }

  public JSONObject getBody() {
    return this.responseBody;
  }

  public AzurePagedResponse nextPage() {
    // optString gives an empty string when the key is absent, so one isEmpty check covers both a
    // missing and an empty link.
    String nextLink = this.responseBody.optString("nextLink");
    if (nextLink.isEmpty()) {
      return null;
    } else {
      // Runs synchronously on the caller's thread. Results of errorResponse never get here with
      // their null client, since their body holds only "message".
      return new AzureGetResourceTask(nextLink, this.client, this.authPolicy).call();
    }
  }

  public boolean isFailure() {
    return this.isFailure;
  }

  public Throwable getThrowable() {
    return this.throwable;
  }

  public String getErrorBody() {
    // for failed response, we don't have value
    return this.responseBody.toString();
  }

  public Map<String, List<String>> getResponseHeaders() {
    return this.responseHeaders;
  }
}
