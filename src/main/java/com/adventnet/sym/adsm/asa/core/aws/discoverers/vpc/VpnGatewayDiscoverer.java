/*
 * Discovers EC2 virtual private gateways across all account regions and queues each one as a JSON
 * resource. A signed DescribeVpnGateways request is built per region and submitted to the
 * executor, and only then are the replies collected in the same region order. parseResult adds
 * owner, region, generated id, resource id and name, and tags to each gateway before addAwsParams
 * marks it as VPN_GW for the account. A failed or null reply is logged and that region is left
 * out.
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

public class VpnGatewayDiscoverer extends AwsResourceDiscoverer {

  /**
   * Beyond the gateway items and their tags, each gateway's attachments item list is also passed
   * to processJSONByPath.
   */
  private final List<String> keyPathsToCheck =
      Arrays.asList("item", "item.attachments.item", "item.tagSet.item");

  private static AwsHttpRequest buildRequest(
      final AwsDiscovererContext context, final String serviceEndpoint, final String region)
      throws URISyntaxException {
    final String endpoint = serviceEndpoint.replace("${REGION}", region);
    final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
    request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpnGateways.name());
    request.setQueryParameter("Version", "2016-11-15");
    request.setAuthorizationPolicy(
        new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));
    return request;
  }

  @Override
  public void discoverResources(
      final AwsDiscovererContext context, final DataQueue dataQueue) {
    logger.info("Discovery Started: VPC VPN Gateway");
    final String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
    // Holds one future per region, in the order the regions are iterated.
    final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
    try {
      final ArrayList<String> statusMessages =
          new ArrayList<>(context.getAccount().getRegions().size());
      for (final String region : context.getAccount().getRegions()) {
        final AwsHttpRequest request = buildRequest(context, serviceEndpoint, region);
        final Future<JSONObject> resultFuture =
            context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
        resultFuturesList.add(resultFuture);
      }
      int idx = 0;
      for (final String region : context.getAccount().getRegions()) {
        JSONObject result = null;
        try {
          // idx only works because both loops iterate the same region collection in the same
          // order.
          result = resultFuturesList.get(idx++).get();
          Objects.requireNonNull(result);
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
          ErrorUtil.printExceptionMessage(e, "ec2", region, Ec2Constants.Actions.DescribeVpnGateways.name());
          continue;
        }
        // A missing DescribeVpnGatewaysResponse wrapper throws outside the inner try, which aborts
        // the remaining regions through the outer catch.
        final JSONArray vpnGwList = parseResult(result, region, context.getAccount().getAccountId());
        for (int i = 0; i < vpnGwList.length(); i++) {
          final JSONObject resource = vpnGwList.getJSONObject(i);
          addAwsParams(resource, AwsResources.VPN_GW, context.getAccount().getId());
          dataQueue.add(resource);
        }
        // Skipped regions produce no status message.
        statusMessages.add("Region: " + region + " Count: " + vpnGwList.length());
      }
      logger.info("VPC VPN Gateway: " + statusMessages);
      logger.info("Discovery Ended: VPC VPN Gateway");
    } catch (Exception e) {
      logger.error("Failure while discovering resources.", e);
    }
  }

  /**
   * Returns an empty array when vpnGatewaySet is absent. Otherwise each gateway object is modified
   * in place and collected. resourceId and resourceName both take vpnGatewayId, and getString
   * throws if it is missing.
   */
  public JSONArray parseResult(final JSONObject result, final String region, final String accountId) {
    JSONArray gwList = new JSONArray();
    final JSONObject gwSet =
           result.getJSONObject("DescribeVpnGatewaysResponse").optJSONObject("vpnGatewaySet");
    if (null == gwSet) {
      return gwList;
    }
    processJSONByPath(gwSet, keyPathsToCheck);
    // This throws unless "item" is an array, so it depends on processJSONByPath running first.
    final JSONArray gwItems = gwSet.getJSONArray("item");
    for (Object temp : gwItems) {
      final JSONObject gwObj = (JSONObject) temp;
      gwObj.put("ownerId", accountId);
      gwObj.put("region", region);
      final String vpnGatewayId = gwObj.getString("vpnGatewayId");
      // Built from the account, region, ec2 service, vpn-gateway type and the gateway id.
      final String awsGenId =
          new AwsUniqueIdBuilder()
              .withAccountId(accountId)
              .withRegion(region)
              .withService("ec2")
              .withResourceType("vpn-gateway")
              .withResourceName(vpnGatewayId)
              .withType(0)
              .build();
      gwObj.put("awsGenId", awsGenId);
      gwObj.put("resourceId", vpnGatewayId);
      gwObj.put("resourceName", vpnGatewayId);
      extractAndSetTags(gwObj);
      gwList.put(gwObj);
    }
    return gwList;
  }
}
