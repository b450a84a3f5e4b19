/*
 * Pulls log entries page by page from a GCP logging endpoint and hands each page's entries array
 * to a LogProcessor for the account's project. Each loop pass builds a new request from the fixed
 * URL and method, attaches the authorization policy and sends the shared JSON body, with the
 * latest page token added to that body. A 429 reply is retried after a one-minute pause, up to
 * five times; any other non-200 reply ends collection with a RuntimeException. setBody should be
 * called before executeLoggingAPI, because paging adds the token to the body.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.gcp.processors.logging.logcollections.LogProcessor;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.HttpSendException;
import com.adventnet.sym.adsm.asa.http.impl.JsonBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCPLogCollector {
  private static final Logger LOGGER = LoggerFactory.getLogger(GCPDiscoverResourceTask.class);
  private final String url;
  private final HttpClient client;
  private final AuthorizationPolicy authorizationPolicy;
  private final String requestType;
  private final LogProcessor processor;
  private final GCPClientContext clientContext;
  public JsonBody body = null;
  public String contentType = null;
  public String nextPageToken = null;
  /**
   * HTTP Too Many Requests, the only status code that is retried.
   */
  private static final int THROTTLING_ERROR = 429;

  public GCPLogCollector(String url, HttpClient client, AuthorizationPolicy authorizationPolicy, String requestType,LogProcessor processor,GCPClientContext clientContext) {
    this.url = url;
    this.client = client;
    this.authorizationPolicy = authorizationPolicy;
    this.requestType = requestType;
    this.processor = processor;
    this. clientContext = clientContext;

  }

  public void executeLoggingAPI(){
    LOGGER.info("ActivityLogDiscover Started :: ProjectID :: "+ this.clientContext.getProjectId());
    JSONObject responseObject = null;
    int count =  0;
    try{
      // Declared outside the loop, so the five-retry limit covers the whole run rather than each
      // page.
      int retryCount = 0;
        do {
        HttpRequest request = new HttpRequest(url,requestType);
        request.addAuthorizationPolicy(authorizationPolicy);
          if (nextPageToken != null) {
            body.add("pageToken", nextPageToken);
          }
          request.addBody(body);
        HttpResponse response = client.send(request);
        int code = response.getResponseCode();
        String responseBody = response.getResponseBody();
          if (code != 200) {
            // Example: after five sleeps retryCount is 5, so a sixth 429 fails here, and
            // throttling can delay collection by about five minutes before it gives up.
            if (code != THROTTLING_ERROR || retryCount >= 5) {
              LOGGER.error(
                  "Google Cloud Fetching {} failed with request code {} and message {}.",
                  url,
                  code,
                  responseBody);
              throw new IOException("Exception While Processing api with the url :: " + url);
            } else {
              // Throttled: wait a minute and retry the same page
              try {
                LOGGER.info("Throttling Error Occurred :: Retry count :: " + (retryCount + 1));
                Thread.sleep(60 * 1000);
                retryCount++;
              } catch (InterruptedException e) {
                // An interrupt during the pause aborts collection with an unchecked exception.
                throw new RuntimeException(e);
              }
            }
          } else {
            // A page without an entries key is skipped, but its nextPageToken still drives the
            // loop.
            responseObject = new JSONObject(responseBody);
            if(responseObject.has("entries")){
              process(responseObject);
            }
          }
      } while (responseObject == null
          || (responseObject.has("nextPageToken") && setNextPageToken(responseObject.getString("nextPageToken"))));
        LOGGER.info("LogProcessCompleted :: ProjectId "+this.clientContext.getProjectId());
    }catch (IOException | HttpSendException e) {
      LOGGER.error("Fetching URL {} failed with error {}.", url, e);
      throw new RuntimeException(e);
    }
  }

  public void setBody(JsonBody body) {
    this.body = body;
  }

  /**
   * Always returns true, so it can store the token from inside the loop condition.
   */
  public boolean setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return true;
  }

  private void process(JSONObject response){
    JSONArray responseData = response.getJSONArray("entries");
    processor.processLogs(responseData,this.clientContext,null);
  }
}
