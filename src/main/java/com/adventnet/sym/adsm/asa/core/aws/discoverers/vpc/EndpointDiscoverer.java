/*
 * Lists VPC endpoints in every configured region via DescribeVpcEndpoints, up to 1000 per page.
 * Each endpoint is sent to the data queue with generated ids and a parsed copy of its policy
 * document. discoverResources pages through the regions in rounds: it submits one request per
 * unfinished region, reads the futures back in the same map order, and keeps a region only while
 * its response carries a nextToken. Failed regions are dropped. parseResult shapes a single page
 * and shares no state with the loop beyond its arguments.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.vpc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.Ec2Constants;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndpointDiscoverer extends AwsResourceDiscoverer {

  /**
   * Paths under the endpoint set that are passed to processJSONByPath. parseResult reads "item"
   * with getJSONArray right afterwards, so that node must be an array by then.
   */
  private final List<String> keyPathsToCheck =  Arrays.asList(
      "item",
      "item.dnsEntrySet.item",
      "item.groupSet.item",
      "item.networkInterfaceIdSet.item",
      "item.routeTableIdSet.item",
      "item.subnetIdSet.item",
      "item.tagSet.item"
  );

  /**
   * Same request shape as the gateway discoverer's, but for DescribeVpcEndpoints with pages of up
   * to 1000. A null or empty token means the first page.
   */
  private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
    String endpoint = serviceEndpoint.replace("${REGION}", region);
    AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
    request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpcEndpoints.name());
    request.setQueryParameter("Version", "2016-11-15");
    request.setQueryParameter("MaxResults", String.valueOf(1000));
    if (nextToken != null && !nextToken.isEmpty()) {
      request.setQueryParameter("NextToken", nextToken);
    }
    request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
    return request;
  }

  /**
   * Per-region request failures are logged, and that region is dropped. Anything thrown outside
   * the per-future try stops discovery for every region and is logged once; one example is a
   * policyDocument string that is not valid JSON.
   */
  @Override
  public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
    logger.info("Discovery Started: VPC Endpoint");
    String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
    List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
    try {
      // Initializing the Nexttoken for each region
      HashMap<String, String> regionsMap = new HashMap<>();
      // Every region starts with a null token, so its first request carries no NextToken.
      context.getAccount().getRegions().forEach(region -> {String s = regionsMap.put(region, null); });
      // Regions that are finished or failed
      ArrayList<String> regionToRemove = new ArrayList<>();
      ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
      while(!regionsMap.isEmpty()) {
        for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
          AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
          Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
          resultFuturesList.add(resultFuture);
        }
        int idx = 0;
        JSONObject result;
        // The index order matches the submit loop because the map is not structurally changed
        // between the two loops; setValue on an entry keeps the order.
        for (Map.Entry<String, String> regionEntry: regionsMap.entrySet()) {
          try {
            result = resultFuturesList.get(idx++).get();
            Objects.requireNonNull(result);
          } catch (InterruptedException | ExecutionException | RuntimeException e) {
            ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeVpcEndpoints.name());
            regionToRemove.add(regionEntry.getKey());
            continue;
          }

          JSONArray enpList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());

          for (int i = 0; i < enpList.length(); i++) {
            JSONObject resource = enpList.getJSONObject(i);
            addAwsParams(resource, AwsResources.ENDPOINT, context.getAccount().getId());
            dataQueue.add(resource);
          }
          // An empty token (field absent) marks the region finished; otherwise the token is stored
          // for the next round's request.
          String nextToken = result.getJSONObject("DescribeVpcEndpointsResponse").optString("nextToken");
          if(!nextToken.isEmpty()) {
            regionEntry.setValue(nextToken);
          } else {
            regionToRemove.add(regionEntry.getKey());
          }
          statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + enpList.length());
        }
        resultFuturesList.clear();
        Iterator<String> iterator = regionToRemove.iterator();
        while (iterator.hasNext()) {
          regionsMap.remove(iterator.next());
          iterator.remove();
        }
      }
      logger.info("VPC Endpoint: " + statusMessages);
      logger.info("Discovery Ended: VPC Endpoint");
    }
    catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Returns one object per endpoint, carrying region, owner, awsGenId, resourceId and resourceName
   * (both the endpoint id), tags and policyDocumentObj. Returns an empty array when the page lacks
   * vpcEndpointSet.
   */
  public JSONArray parseResult(JSONObject result, String region, String accountId) {
    JSONArray endpointList = new JSONArray();
    JSONObject endpointSet = result.getJSONObject("DescribeVpcEndpointsResponse").optJSONObject("vpcEndpointSet");

    if (null == endpointSet) {
      return endpointList;
    }

    processJSONByPath(endpointSet, keyPathsToCheck);

    JSONArray endpointItems = endpointSet.getJSONArray("item");
    for(Object temp : endpointItems) {
      JSONObject endpointObj = (JSONObject) temp;

      // Uses the endpoint's own ownerId when present and falls back to the queried account id.
      // That owner, not the queried account, goes into awsGenId.
      String ownerId = endpointObj.optString("ownerId", accountId);
      endpointObj.put("region", region);
      endpointObj.put("owner", ownerId);

      String vpcEndpointId = endpointObj.getString("vpcEndpointId");
      String awsGenId = new AwsUniqueIdBuilder()
              .withAccountId(ownerId)
              .withRegion(region)
              .withService("ec2")
              .withResourceType("vpc-endpoint")
              .withResourceName(vpcEndpointId)
              .withType(0)
              .build();
      endpointObj.put("awsGenId", awsGenId);

      endpointObj.put("resourceId", vpcEndpointId);
      endpointObj.put("resourceName", vpcEndpointId);

      // Process PolicyDocument Object
      String policyDoc = endpointObj.optString("policyDocument");
      // A missing policyDocument (optString gives "") becomes an object with an empty Statement
      // array, so the loop below runs zero times. Any other value is parsed as JSON text and must
      // contain a Statement array, or getJSONArray throws.
      JSONObject documentObj = "".equalsIgnoreCase(policyDoc) ? (new JSONObject().put("Statement", new JSONArray())) : new JSONObject(policyDoc);
      JSONArray statementArr = documentObj.getJSONArray("Statement");
      // Each statement gets an awsGenId built from the same inputs for every statement of this
      // endpoint, with a custom prefix instead of a type. The endpoint's own awsGenId was stored
      // above, before this variable is reused.
      for(Object statement : statementArr) {
        awsGenId = new AwsUniqueIdBuilder()
                .withAccountId(ownerId)
                .withRegion(region)
                .withService("ec2")
                .withResourceType("vpc-endpoint-policy-statement")
                .withResourceName(vpcEndpointId)
                .withCustomPrefix(true)
                .build();
        ((JSONObject)statement).put("awsGenId", awsGenId);
      }
      // The parsed object is stored beside the original policyDocument string, which stays as
      // returned.
      endpointObj.put("policyDocumentObj", documentObj);

      // Process TagSet
      extractAndSetTags(endpointObj);

      // add to list
      endpointList.put(endpointObj);
    }

    return endpointList;
  }
}
