/*
 * Performs one GCP HTTP request and turns its JSON reply into a GCPPagedResponse, as a Callable
 * that can be run on an executor. The first constructor builds a fresh request from a URL and
 * method. The second reuses an existing request and adds a page token, so a later page repeats the
 * earlier call with that token. call attaches the authorization policy, sends the request and
 * wraps either the parsed body or an error, and never throws the checked send or I/O exceptions.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpBody;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.HttpSendException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.httpclient.HttpStatus;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCPDiscoverResourceTask implements Callable<GCPPagedResponse> {
  private static final Logger LOGGER = LoggerFactory.getLogger(GCPDiscoverResourceTask.class);
  private String url;
  private HttpClient client;
  private AuthorizationPolicy authorizationPolicy;
  private String requestType;
  private HttpBody body =  null;
  private String nextPageToken = null;
  private HashMap<String, String> requestHeader;
  private HttpRequest request = null;
  public String contentType = null;

  /**
   * All four arguments are required; the request is built here, so call only adds authorization
   * and sends.
   */
  public GCPDiscoverResourceTask(String url, HttpClient client, AuthorizationPolicy authorizationPolicy, String requestType) {
    Objects.requireNonNull(url, "url must not be null");
    Objects.requireNonNull(client, "http must not be null");
    Objects.requireNonNull(authorizationPolicy, "auth policy must not be null");
    Objects.requireNonNull(requestType, "request type must not be null");
    this.url = url;
    this.client = client;
    this.request = new HttpRequest(url,requestType);
    this.authorizationPolicy = authorizationPolicy;
    this.requestType = requestType;
  }

  /**
   * Used for follow-up pages: url and requestType stay null, and the given request itself is not
   * null-checked.
   */
  public GCPDiscoverResourceTask(String nextPageToken, HttpClient client, HttpRequest request, AuthorizationPolicy authorizationPolicy) {
    Objects.requireNonNull(nextPageToken, "NextPageToken must not be null");
    Objects.requireNonNull(client, "http must not be null");
    Objects.requireNonNull(authorizationPolicy, "auth policy must not be null");
    this.nextPageToken = nextPageToken;
    this.client = client;
    this.request = request;
    this.authorizationPolicy = authorizationPolicy;
  }

  @Override
  public GCPPagedResponse call() {
    try {
      request.addAuthorizationPolicy(authorizationPolicy);
      // Only the paging constructor sets the token, so first-page tasks send the request without a
      // pageToken query parameter.
      if(nextPageToken != null){
        request.addQueryParams("pageToken",nextPageToken);
      }
      HttpResponse response = client.send(request);
      // A 407 proxy authentication reply yields an error response that carries the status text and
      // no cause, and the body is not read.
      if (response.getResponseCode() == 407) {
        return GCPPagedResponse.errorResponse(
            HttpStatus.getStatusText(response.getResponseCode()), null);
      }
      // Every other status code goes on to JSON parsing; try-with-resources closes the stream once
      // parsing ends or fails.
      try (InputStream stream = response.getInputStream()) {
        JSONObject responseBody = new JSONObject(new JSONTokener(stream));
        // The parsed body, the response headers, the client, the policy, the body, the header map
        // and the request are all handed to the paged response.
        return new GCPPagedResponse(responseBody, response.getResponseHeaders(), client, authorizationPolicy, body, requestHeader,request);
      }
    } catch (IOException | HttpSendException e) {
      String error = String.format("Fetching  Google Cloud URL %s  failed..", request.getEndpoint());
      LOGGER.error(error, e);
      return GCPPagedResponse.errorResponse(error, e);
    }
  }

  public void setBody(HttpBody body){
    this.body = body;
  }
}
