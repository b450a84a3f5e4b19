/*
 * Discovers regional WAF web ACLs page by page in every account region. Each ACL is queued
 * together with the ARNs of the resources it covers, and at the end a per-region count summary
 * goes to WafSummaryProcessor. discoverResources keeps a map from each region to its next page
 * marker. Each round sends one ListWebACLs request per region still in the map, in parallel, and
 * then reads the replies in the same map order. parseResult makes one ResourceForACLDiscoverer
 * call per ACL, and wafSummary turns the summed counts into summary records. A region leaves the
 * map when its call fails or no further marker comes back.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafregional;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebACLDiscoverer extends AwsResourceDiscoverer {
  /**
   * Passed to processJSONByPath on each reply before WebACLs is read.
   */
  public final List<String> keyPathsToCheck = Collections.singletonList("WebACLs");
  ResourceForACLDiscoverer resourceForACLDiscoverer = new ResourceForACLDiscoverer();

  @Override
  public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
    logger.info("Discovery Started: List WebACLs Regional");
    final String serviceEndpoint = "https://waf-regional.${REGION}.amazonaws.com";
    List<Future<JSONObject>> responseFutures = new ArrayList<>();
    // Keys are "wafRegional/<region>"; each value sums the ACL counts over all pages of that
    // region.
    HashMap<String, Integer> wafCountMap = new HashMap<>();
    AwsResourceProcessor processor = new WafSummaryProcessor();

    try {
      final HashMap<String, String> regionsMap = new HashMap<>();
      // A null value marks a region whose first page has not been requested yet.
      context.getAccount().getRegions().forEach(region -> regionsMap.put(region,null));
      ArrayList<String> statusMessages = new ArrayList<>();
      // Regions to drop are collected here and removed only after the round, because removing from
      // regionsMap while iterating its entry set would throw ConcurrentModificationException.
      ArrayList<String> regionToRemove = new ArrayList<>();

      // Each pass is one round with one request per region still in the map, so a region with
      // three pages takes part in three rounds.
      while (!regionsMap.isEmpty()) {
        for (final Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          final String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
          final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
          request.setHeader(
              "X-Amz-Target",
              "AWSWAF_Regional_20161128." + WafRegionalConstants.Actions.ListWebACLs);
          request.setHeader("Content-Type", "application/x-amz-json-1.1");
          String payload = "{\"Limit\":100}";
          // A marker is sent only when it is non-empty; the first page asks for up to 100 ACLs
          // with no marker.
          if (regionEntry.getValue() != null && !regionEntry.getValue().isEmpty())
            payload = "{\"Limit\":100,\"NextMarker\": " + JSONObject.quote(regionEntry.getValue()) + "}";
          request.setJsonStringAsPayload(payload);
          request.setAuthorizationPolicy(
              new AwsAuthorizationPolicy(
                  "waf-regional", regionEntry.getKey(), context.getAccount().getCredential()));

          final Future<JSONObject> responseFuture =
              context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
          responseFutures.add(responseFuture);
        }
        int idx = 0;
        // This loop walks the same HashMap as the submit loop, with no insertions or removals in
        // between, so the order matches the futures list and idx pairs each future with its
        // region. setValue does not change that order.
        for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          JSONObject result = null;
          int count = 0;
          try {
            result = responseFutures.get(idx++).get();
            Objects.requireNonNull(result);
          } catch (InterruptedException | ExecutionException | RuntimeException e) {
            ErrorUtil.printExceptionMessage(
                e, "waf-regional", regionEntry.getKey(), WafRegionalConstants.Actions.ListWebACLs.name());
            // A failed region is dropped with no retry, but any count from its earlier pages stays
            // in wafCountMap.
            regionToRemove.add(regionEntry.getKey());
            continue;
          }

          processJSONByPath(result, keyPathsToCheck);
          JSONArray webACLList = result.optJSONArray("WebACLs");

          if (webACLList != null && !webACLList.isEmpty()) {
            JSONArray webACLResult =
                parseResult(context, webACLList, regionEntry.getKey(), context.getAccount().getAccountId());
            for (Object obj : webACLResult) {
              final JSONObject resource = (JSONObject) obj;
              addAwsParams(resource, AwsResources.WEB_ACL_REGIONAL, context.getAccount().getId());
              dataQueue.add(resource);
            }
            // count is the number of ACLs on this page, and it stays zero for an empty or missing
            // WebACLs array.
            count = webACLList.length();
          }
          // optString returns an empty string when NextMarker is absent, which ends paging for the
          // region.
          final String nextToken = result.optString("NextMarker");
          if (nextToken != null && !nextToken.isEmpty()) {
            regionEntry.setValue(nextToken);
          } else {
            regionToRemove.add(regionEntry.getKey());
          }
          String key = "wafRegional/" + regionEntry.getKey();
          // For example, pages of 100 and 37 ACLs in us-east-1 leave "wafRegional/us-east-1" at
          // 137.
          if (wafCountMap.containsKey(key)) {
            int value = wafCountMap.get(key);
            value += count;
            wafCountMap.put(key, value);
          } else {
            wafCountMap.put(key, count);
          }

          // Adds one message per page, so a region with several pages is logged several times.
          statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + count);
        }

        // Clearing the list lets the next round's index start from zero again.
        responseFutures.clear();
        final Iterator<String> iterator = regionToRemove.iterator();
        while (iterator.hasNext()) {
          regionsMap.remove(iterator.next());
          iterator.remove();
        }
      }
      // Only regions with at least one successful page have an entry, so a region that fails on
      // its first call gets no summary.
      JSONArray wafSummaryList = wafSummary(wafCountMap, context.getAccount().getAccountId());
      for (Object obj : wafSummaryList) {
        final JSONObject resource = (JSONObject) obj;
        addAwsParams(resource, AwsResources.WAF_SUMMARY, context.getAccount().getId());
        processor.processResource(resource);
      }
      logger.info("WebACLs: " + statusMessages);
      logger.info("Discovery Ended: List WebACLs regional");

    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Builds one summary record per wafCountMap entry. The region is the text after the first "/",
   * so "wafRegional/eu-west-1" gives "eu-west-1", while resourceId and resourceName keep the full
   * key.
   */
  private JSONArray wafSummary(HashMap<String, Integer> wafCountMap, String accountId) {
    JSONArray wafSummaryList = new JSONArray();
    for (Map.Entry<String, Integer> wafEntry : wafCountMap.entrySet()) {
      JSONObject wafSummary = new JSONObject();
      String region = wafEntry.getKey().substring(wafEntry.getKey().indexOf("/") + 1);
      final String awsGenId =
          new AwsUniqueIdBuilder()
              .withAccountId(accountId)
              .withRegion(region)
              .withService("waf-regional")
              .withResourceType("wafSummary")
              .withResourceName("count")
              .withType(1)
              .build();
      wafSummary.put("resourceName", wafEntry.getKey());
      wafSummary.put("resourceId", wafEntry.getKey());
      wafSummary.put("awsGenId", awsGenId);
      wafSummary.put("region", region);
      wafSummary.put("ownerId", accountId);
      wafSummary.put("version", "regional");
      wafSummary.put("value", wafEntry.getValue());
      wafSummaryList.put(wafSummary);
    }
    return wafSummaryList;
  }

  /**
   * For each ACL, makes one blocking ListResourcesForWebACL call. It then sets awsGenId,
   * resourceId from WebACLId, resourceName from Name, ownerId, region and ResourceArns on the ACL
   * object in place.
   */
  private JSONArray parseResult(
      AwsDiscovererContext context, JSONArray webACLList, String region, String accountId) {
    JSONArray result = new JSONArray();
    for (Object obj : webACLList) {
      JSONObject webACL = (JSONObject) obj;
      String webACLId = webACL.optString("WebACLId");
      String webACLName = webACL.optString("Name");
      JSONObject resourceArns = resourceForACLDiscoverer.discoverResources(context, region, webACLId);
      // When the lookup failed, the empty object gives null here, so no resource ARNs are recorded
      // for that ACL.
      JSONArray resource = resourceArns.optJSONArray("ResourceArns");
      String awsGenId =
          new AwsUniqueIdBuilder()
              .withAccountId(accountId)
              .withRegion(region)
              .withService("waf-regional")
              .withResourceType("webacl")
              .withResourceName(webACLId)
              .withType(0)
              .build();
      webACL.put("awsGenId", awsGenId);
      webACL.put("resourceId", webACLId);
      webACL.put("resourceName", webACLName);
      webACL.put("ownerId", accountId);
      webACL.put("region", region);
      webACL.put("ResourceArns", resource);
      result.put(webACL);
    }
    return result;
  }
}
