/*
 * Pages through the global WAF ListWebACLs call, queueing one record per web ACL and then passing
 * a single count record to a WafSummaryProcessor. Each pass of the loop builds a signed POST for
 * up to 100 ACLs, submits it to the context's executor and waits for the answer. The NextMarker
 * from each response feeds the next request. Paging stops when no marker comes back or when a
 * request fails. parseResult stamps identity fields onto each ACL, and wafSummary builds the count
 * record that is processed after the loop.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafv1;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.waf.WafSummaryProcessor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebACLV1Discoverer extends AwsResourceDiscoverer {

  public final List<String> keyPathsToCheck = Collections.singletonList("WebACLs");

  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    logger.info("Discovery Started: List WebACLs V1");

    String serviceEndpoint = WafV1Constants.ENDPOINT;
    // An empty token marks the first page, so the first request carries no NextMarker.
    String nextToken = "";
    boolean flag = true;
    int webACLCount = 0;

    AwsResourceProcessor processor = new WafSummaryProcessor();

    try {
      while (flag) {
        AwsHttpRequest request = new AwsHttpRequest(serviceEndpoint, "POST");
        request.setHeader("X-Amz-Target", "AWSWAF_20150824." + WafV1Constants.Actions.ListWebACLs);
        request.setHeader("Content-Type", "application/x-amz-json-1.1");

        // Asks for at most 100 ACLs per page; with a token the body becomes
        // {"Limit":100,"NextMarker": "TOKEN"}.
        String payload = "{\"Limit\":100}";
        if (!nextToken.isEmpty())
            payload = "{\"Limit\":100,\"NextMarker\": \"" + nextToken + "\"}";

        request.setJsonStringAsPayload(payload);

        // The endpoint has no region in its host, so the request is signed for us-east-1 with the
        // account credential.
        request.setAuthorizationPolicy(
            new AwsAuthorizationPolicy(
                WafV1Constants.SERVICE_SIGNING_NAME,
                "us-east-1",
                context.getAccount().getCredential()));

        // The task goes to the context executor, but get() below blocks, so pages are fetched
        // strictly one after another.
        Future<JSONObject> responseFuture =
            context.getExecutorService().submitTask(
                new AwsGetResourceTask(request, context.getHttpClient()));

        JSONObject result;
        try {
          // requireNonNull turns a null response into a NullPointerException, which the catch
          // below handles like the other failures.
          result = Objects.requireNonNull(responseFuture.get());
        } catch (InterruptedException | ExecutionException | RuntimeException e) {

          ErrorUtil.printExceptionMessage(
              e,
              WafV1Constants.SERVICE_SIGNING_NAME,
              "us-east-1",
              WafV1Constants.Actions.ListWebACLs.name());
          // break only leaves the paging loop; the summary below is still built from the pages
          // already counted. If page one held 100 ACLs and page two failed, the summary value is
          // 100.
          break;
        }

        // Runs on the raw response before WebACLs is read, so any change it makes under that key
        // is what the code below sees.
        processJSONByPath(result, keyPathsToCheck);

        JSONArray webACLList = result.optJSONArray("WebACLs");
        if (webACLList != null){
        if (!webACLList.isEmpty()) {
          JSONArray webACLResult = parseResult(webACLList, context.getAccount().getAccountId());
          for (Object obj : webACLResult) {
            JSONObject resource = (JSONObject) obj;
            addAwsParams(resource, AwsResources.WEB_ACL_V1, context.getAccount().getId());
            dataQueue.add(resource);
          }
          // Counts the raw page length, which equals the records queued because parseResult maps
          // each input to one output; pages of 100 and 37 give 137.
          webACLCount = webACLCount + webACLList.length();
        }}

        // optString yields an empty string when NextMarker is absent, and that ends the loop.
        nextToken = result.optString("NextMarker");
        flag = nextToken != null && !nextToken.isEmpty();
      }

      // webACL count
      JSONObject wafSummaryList = wafSummary(webACLCount, context.getAccount().getAccountId());
      addAwsParams(wafSummaryList, AwsResources.WAF_SUMMARY, context.getAccount().getId());
      // The summary goes straight to the processor rather than to dataQueue, and it is sent even
      // when no ACLs were found, with value 0.
      processor.processResource(wafSummaryList);

      logger.info("WebACLs V1: " + webACLCount);
      logger.info("Discovery Ended: List WebACLs V1");
    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  private JSONObject wafSummary(int webACLCount, String accountId) {

    JSONObject webSummary = new JSONObject();
    String awsGenId = new AwsUniqueIdBuilder()
        .withAccountId(accountId)
        .withService("waf")
        .withResourceType("wafSummary")
        .withResourceName("count")
        .withType(1)
        .build();

    webSummary.put("awsGenId", awsGenId);
    webSummary.put("resourceName", "wafV1-global");
    webSummary.put("resourceId", "wafV1-global");
    webSummary.put("region", "aws-global");
    webSummary.put("ownerId", accountId);
    webSummary.put("value", webACLCount);
    webSummary.put("version", "1");

    return webSummary;
  }

  /**
   * A missing WebACLId or Name becomes an empty string through optString, so that ACL still gets a
   * record, with an empty id.
   */
  private JSONArray parseResult(JSONArray webACLList, String accountId) {

    JSONArray result = new JSONArray();
    for (Object obj : webACLList) {
      JSONObject webACL = (JSONObject) obj;

      String webACLId = webACL.optString("WebACLId");
      String webACLName = webACL.optString("Name");

      String awsGenId = new AwsUniqueIdBuilder()
          .withAccountId(accountId)
          .withService("waf")
          .withResourceType("webacl")
          .withResourceName(webACLId)
          .withType(0)
          .build();

      webACL.put("awsGenId", awsGenId);
      webACL.put("resourceName", webACLName);
      webACL.put("resourceId", webACLId);
      webACL.put("region", "aws-global");
      webACL.put("ownerId", accountId);

      result.put(webACL);
    }

    return result;
  }
}
