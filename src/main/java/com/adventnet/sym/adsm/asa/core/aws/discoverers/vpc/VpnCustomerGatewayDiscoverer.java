/*
 * Discovers EC2 customer gateways in every region of the account and adds each one to the data
 * queue as a JSON resource. discoverResources builds a signed DescribeCustomerGateways request per
 * region with buildRequest and submits them all to the executor. It then waits on the futures in
 * the same region order. Each reply goes through parseResult, which sets owner, region, ids and
 * tags on every gateway, and then addAwsParams marks the resource type and account id. A region
 * whose call fails is logged and skipped, and the other regions continue.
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
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class VpnCustomerGatewayDiscoverer extends AwsResourceDiscoverer {

  /**
   * Paths handed to processJSONByPath before the gateway list and each gateway's tag list are
   * read.
   */
  private final List<String> keyPathsToCheck = Arrays.asList("item", "item.tagSet.item");

  private static AwsHttpRequest buildRequest(
      final AwsDiscovererContext context, final String serviceEndpoint, final String region)
      throws URISyntaxException {
    final String endpoint = serviceEndpoint.replace("${REGION}", region);
    final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
    request.setQueryParameter("Action", Ec2Constants.Actions.DescribeCustomerGateways.name());
    request.setQueryParameter("Version", "2016-11-15");
    request.setAuthorizationPolicy(
        new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
    return request;
  }

  @Override
  public void discoverResources(
      final AwsDiscovererContext context, final DataQueue dataQueue) {
    logger.info("Discovery Started: VPC VPN Customer Gateway");
    final String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
    // Futures are stored in region order, so the second loop can pair each future with its region
    // by a running index.
    final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
    try {
      final ArrayList<String> statusMessages =
          new ArrayList<>(context.getAccount().getRegions().size());
      for (final String region : context.getAccount().getRegions()) {
        final AwsHttpRequest request = buildRequest(context, serviceEndpoint, region);
        // Every region's request is submitted before any result is awaited, so the calls run at
        // the same time.
        final Future<JSONObject> resultFuture =
            context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
        resultFuturesList.add(resultFuture);
      }
      int idx = 0;
      for (final String region : context.getAccount().getRegions()) {
        JSONObject result = null;
        try {
          result = resultFuturesList.get(idx++).get();
          // A null result throws here and is handled like a failed call: it is logged and the
          // region is skipped.
          Objects.requireNonNull(result);
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
          ErrorUtil.printExceptionMessage(
              e, "ec2", region, Ec2Constants.Actions.DescribeCustomerGateways.name());
          continue;
        }
        // A reply without DescribeCustomerGatewaysResponse throws outside the inner try, and the
        // outer catch then ends discovery for the remaining regions.
        final JSONArray cgwList = parseResult(result, region, context.getAccount().getAccountId());
        for (int i = 0; i < cgwList.length(); i++) {
          final JSONObject resource = cgwList.getJSONObject(i);
          addAwsParams(resource, AwsResources.VPN_CGW, context.getAccount().getId());
          dataQueue.add(resource);
        }
        // Adds one message per handled region; skipped regions get none.
        statusMessages.add("Region: " + region + " Count: " + cgwList.length());
      }
      logger.info("VPC VPN Customer Gateway: " + statusMessages);
      logger.info("Discovery Ended: VPC VPN Customer Gateway");
    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Returns an empty array when customerGatewaySet is absent. Otherwise each item is changed in
   * place: it gets ownerId, region, awsGenId, resourceId and resourceName (both set to
   * customerGatewayId), plus tags from extractAndSetTags. getString throws if an item has no
   * customerGatewayId.
   */
  public JSONArray parseResult(final JSONObject result, final String region, final String accountId) {
    JSONArray cgwList = new JSONArray();
    final JSONObject cgwSet =
           result.getJSONObject("DescribeCustomerGatewaysResponse").optJSONObject("customerGatewaySet");
    if (null == cgwSet) {
      return cgwList;
    }
    processJSONByPath(cgwSet, keyPathsToCheck);
    // getJSONArray throws unless "item" is an array at this point, so processJSONByPath has to run
    // first.
    final JSONArray cgwItems = cgwSet.getJSONArray("item");
    for (Object temp : cgwItems) {
      final JSONObject cgwObj = (JSONObject) temp;
      cgwObj.put("ownerId", accountId);
      cgwObj.put("region", region);
      final String customerGatewayId = cgwObj.getString("customerGatewayId");
      // Built from the account, region, ec2 service, customer-gateway type and gateway id.
      final String awsGenId =
          new AwsUniqueIdBuilder()
              .withAccountId(accountId)
              .withRegion(region)
              .withService("ec2")
              .withResourceType("customer-gateway")
              .withResourceName(customerGatewayId)
              .withType(0)
              .build();
      cgwObj.put("awsGenId", awsGenId);
      cgwObj.put("resourceId", customerGatewayId);
      cgwObj.put("resourceName", customerGatewayId);
      extractAndSetTags(cgwObj);
      cgwList.put(cgwObj);
    }
    return cgwList;
  }
}
