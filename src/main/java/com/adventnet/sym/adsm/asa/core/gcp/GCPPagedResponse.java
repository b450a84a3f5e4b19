/*
 * Wraps one page of a GCP list response or a failure. A body with an "error" member counts as a
 * failure and keeps only that member's object; otherwise the whole body is kept. nextPage reads
 * "nextPageToken" and issues the next request through GCPDiscoverResourceTask with the stored
 * client, request and auth policy, returning null once no token remains.
 */
package com.adventnet.sym.adsm.asa.core.gcp;

import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpBody;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GCPPagedResponse {

  private final boolean isFailure;
  private final Throwable throwable;
  private final JSONObject responseBody;
  private final Map<String, List<String>> responseHeaders;
  private final HttpClient client;
  private final HttpRequest request;
  private final AuthorizationPolicy authPolicy;
  private HttpBody body = null;
  private HashMap<String, String> requestHeader;

  public GCPPagedResponse(final JSONObject responseBody,final Map<String, List<String>> responseHeaders,final HttpClient client, final AuthorizationPolicy authPolicy, final HttpBody body, final HashMap<String, String> requestHeader,final HttpRequest request) {
    // For an error response the stored body is the error object, so nextPage and getErrorBody both
    // work on that object.
    if (responseBody.has("error")) {
      this.isFailure = true;
      this.responseBody = responseBody.getJSONObject("error");
    } else {
      this.isFailure = false;
      this.responseBody = responseBody;
    }
    this.client = client;
    this.request = request;
    this.throwable = null;
    this.authPolicy = authPolicy;
    this.responseHeaders = responseHeaders;
    this.body = body;
    this.requestHeader = requestHeader;
  }

  /**
   * Failure with no HTTP exchange: the body holds only the message under "message" and the client,
   * request and policy are null; nextPage returns null since no token is present.
   */
  public GCPPagedResponse(final String errorMessage, final Throwable exception) {
    this.isFailure = true;
    this.throwable = exception;
    this.responseBody = new JSONObject();
    this.responseBody.put("message", errorMessage);
    this.client = null;
    this.request = null;
    this.authPolicy = null;
    this.responseHeaders = null;
  }

  public static GCPPagedResponse errorResponse(final String message, final Throwable exception) {
    return new GCPPagedResponse(message, exception);
  }

  public JSONObject getValue() {
    return responseBody;
  }

  public GCPPagedResponse nextPage() {
    // A missing token gives optString's default, which ends paging.
    String nextToken = responseBody.optString("nextPageToken");
    if (nextToken.isEmpty()) {
      return null;
    }
    return new GCPDiscoverResourceTask(nextToken, client, request, authPolicy).call();
  }

  public boolean isFailure() {
    return isFailure;
  }

  public Throwable getThrowable() {
    return throwable;
  }

  /**
   * For failures this is the error object or the message wrapper as JSON text.
   */
  public String getErrorBody() {
    return this.responseBody.toString();
  }

  public Map<String, List<String>> getResponseHeaders() {
    return responseHeaders;
  }

}
