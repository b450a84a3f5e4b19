/*
 * Performs one authorized GET against an Azure endpoint and turns the JSON reply into an
 * AzurePagedResponse. call() stamps the stored request with an x-ms-date header and the
 * authorization policy, sends it through the client, then parses the body. Any failure along the
 * way is logged and returned as an error response rather than thrown. The same client and policy
 * are passed into the result so it can fetch further pages.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches an Azure API resource and wraps it in an {@link AzurePagedResponse}.
 * <p>
 * Response body could be json object or array of objects.
 * An array body is stored under "value", like the page data array of a paged response.
 */

public class AzureGetResourceTask implements Callable<AzurePagedResponse> {
  private static final Logger LOGGER = LoggerFactory.getLogger(AzureGetResourceTask.class);
  /**
   * Shared by every task; gives the day-name, day, month-name, year, time and zone form that the
   * x-ms-date header carries.
   */
  private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");

  private final HttpClient client;
  private final HttpRequest request;
  private final AuthorizationPolicy authorizationPolicy;

  public AzureGetResourceTask(HttpRequest request, HttpClient client, AuthorizationPolicy authorizationPolicy) {
    Objects.requireNonNull(request, "request must not be null.");
    Objects.requireNonNull(client, "http must not be null.");
    Objects.requireNonNull(authorizationPolicy, "authorization policy must not be null.");
    this.client = client;
    this.request = request;
    this.authorizationPolicy = authorizationPolicy;

  }

  /**
   * Used for next-page links: wraps the URL in a plain GET request.
   */
  public AzureGetResourceTask(String url, HttpClient client, AuthorizationPolicy authorizationPolicy) {
    this(new HttpRequest(url, "GET"), client, authorizationPolicy);
  }

  @Override
  public AzurePagedResponse call() {
    // Headers go onto the stored request itself, so the date reflects send time rather than
    // construction time.
    request.addRequestHeaders("x-ms-date", DATE_FORMATTER.format(new Date()));
    request.addAuthorizationPolicy(authorizationPolicy);
    try (HttpResponse response = client.send(request);
         InputStream stream = response.getInputStream()) {
      JSONTokener tokener = new JSONTokener(stream);
      // Reads only the first JSON value in the stream; its top-level type picks the branch below.
      Object responses = tokener.nextValue();
      JSONObject responseBody = new JSONObject();
      if (responses instanceof JSONArray) {
        // For example a body [{"id":1}] becomes {"value":[{"id":1}]}, so getValue() reads it like
        // a page.
        responseBody.put("value", responses); // to make it consistent
      } else if (!(responses instanceof JSONObject)) {
        // Thrown inside the try, so the catch below turns it into an error response as well.
        if (responses != null) {
          throw new RuntimeException(String.format("Unexpected response %s with type %s.", responses,
              responses.getClass().getName()));
        } else {
          throw new RuntimeException("response is null.");
        }
      } else
        responseBody = (JSONObject) responses;
      return new AzurePagedResponse(responseBody, response.getResponseHeaders(), client, authorizationPolicy);
    } catch (Exception e) {
      String message = String.format("Fetching URL %s failed.", request.getEndpoint());
      LOGGER.error(message, e);
      return AzurePagedResponse.errorResponse(message, e);
    }
  }

  @Override
  public String toString() {
    return String.format("AzureGetResourceTask(%s)", request.getEndpoint());
  }
}
