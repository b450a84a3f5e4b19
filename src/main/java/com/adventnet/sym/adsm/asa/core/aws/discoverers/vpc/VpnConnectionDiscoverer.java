/*
 * Finds the VPN connections of an account with one EC2 DescribeVpnConnections call per region and
 * adds each connection to the data queue as a JSON record. discoverResources first submits every
 * region's request to the context's executor and then waits for them in the same region order, so
 * the calls can run in parallel. parseResult gives each connection the account as owner, the
 * region, and generated ids for the connection and for any transit, customer or VPN gateway it
 * names. addAwsParams then marks the record before it is queued. There is no paging, so each
 * region is queried once.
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

public class VpnConnectionDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths inside vpnConnectionSet given to processJSONByPath before item is read as an array:
	 * the connections, each tunnel's option sets, the routes, the telemetry entries and the tags.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList(
			"item",
			"item.options.tunnelOptionSet.item",
            "item.options.tunnelOptionSet.item.ikeVersionSet.item",
            "item.options.tunnelOptionSet.item.phase1DHGroupNumberSet.item",
            "item.options.tunnelOptionSet.item.phase1EncryptionAlgorithmSet.item",
            "item.options.tunnelOptionSet.item.phase1IntegrityAlgorithmSet.item",
            "item.options.tunnelOptionSet.item.phase2DHGroupNumberSet.item",
            "item.options.tunnelOptionSet.item.phase2EncryptionAlgorithmSet.item",
            "item.options.tunnelOptionSet.item.phase2IntegrityAlgorithmSet.item",
            "item.routes.item",
            "item.vgwTelemetry.item",
            "item.tagSet.item");
	
	/**
	 * The request carries no MaxResults or NextToken, and discoverResources reads a single
	 * response per region.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint,
			String region) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);

		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpnConnections.name());
		request.setQueryParameter("Version", "2016-11-15");
		AwsAuthorizationPolicy authorizationPolicy = new AwsAuthorizationPolicy("ec2", region,
				context.getAccount().getCredential());
		request.setAuthorizationPolicy(authorizationPolicy);
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC VPN Connection");
		String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
		// Contains the list of results provided by the AwsGetResourceTask object.
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			// Sized by region count, but only regions whose call succeeds add an entry.
			ArrayList<String> statusMessages = new ArrayList<String>(context.getAccount().getRegions().size());
			// Regions are walked here and again below with an index into resultFuturesList, so
			// getRegions must yield the same order both times; a region listed twice is requested
			// and reported twice.
			for (String region : context.getAccount().getRegions()) {
				AwsHttpRequest request = buildRequest(context, serviceEndpoint, region);
				Future<JSONObject> resultFuture = context.getExecutorService()
						.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
				resultFuturesList.add(resultFuture);
			}
			int idx = 0;
			for (String region : context.getAccount().getRegions()) {
				JSONObject result;
				try {
					result = resultFuturesList.get(idx++).get();
					Objects.requireNonNull(result);
				} catch (InterruptedException | ExecutionException | RuntimeException e) {
					ErrorUtil.printExceptionMessage(e, "ec2", region,
							Ec2Constants.Actions.DescribeVpnConnections.name());
					// A failed region is logged and skipped, and the next region still reads its
					// own future.
					continue;
				}

				// A parsing exception is outside the inner try and stops the remaining regions
				// through the outer catch.
				JSONArray vpnConnList = parseResult(result, region, context.getAccount().getAccountId());

				for (int i = 0; i < vpnConnList.length(); i++) {
					JSONObject resource = vpnConnList.getJSONObject(i);
					addAwsParams(resource, AwsResources.VPN_CONNECTION, context.getAccount().getId());
					dataQueue.add(resource);
				}
				statusMessages.add("Region: " + region + " Count: " + vpnConnList.length());
			}
			logger.info("VPC VPN Connection: " + statusMessages);
			logger.info("Discovery Ended: VPC VPN Connection");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns an empty array when there is no vpnConnectionSet. ownerId is always set to
	 * accountId, whatever the item holds, and the returned objects are the response's own items,
	 * changed in place.
	 */
	public JSONArray parseResult(JSONObject result, String region, String accountId) {
		JSONArray vpnConnList = new JSONArray();
		JSONObject connSet = result.getJSONObject("DescribeVpnConnectionsResponse").optJSONObject("vpnConnectionSet");
		if (null == connSet) {
			return vpnConnList;
		}
		processJSONByPath(connSet, keyPathsToCheck);
		JSONArray connItems = connSet.getJSONArray("item");
		for (Object temp : connItems) {
			JSONObject connObj = (JSONObject) temp;
			connObj.put("ownerId", accountId);
			connObj.put("region", region);
			String vpnConnectionId = connObj.getString("vpnConnectionId");
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2")
					.withResourceType("vpn-connection").withResourceName(vpnConnectionId).withType(0).build();
			connObj.put("awsGenId", awsGenId);
			connObj.put("resourceId", vpnConnectionId);
			connObj.put("resourceName", vpnConnectionId);
			// optString gives an empty string for an absent gateway id, so tgw_awsGenId,
			// cgw_awsGenId and vgw_awsGenId are added only for gateways the connection names, each
			// with the connection's account and region. For example, a connection with only
			// vpnGatewayId set gets vgw_awsGenId alone.
			String transitGatewayId = connObj.optString("transitGatewayId");
			if(!"".equalsIgnoreCase(transitGatewayId)) {
				String transit_awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2")
						.withResourceType("transit-gateway").withResourceName(transitGatewayId).withType(0).build();
				connObj.put("tgw_awsGenId", transit_awsGenId);
			}
			String customerGatewayId = connObj.optString("customerGatewayId");
			if(!"".equalsIgnoreCase(customerGatewayId)) {
				String customer_awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2")
						.withResourceType("customer-gateway").withResourceName(customerGatewayId).withType(0).build();
				connObj.put("cgw_awsGenId", customer_awsGenId);
			}
			String vpnGatewayId = connObj.optString("vpnGatewayId");
			if(!"".equalsIgnoreCase(vpnGatewayId)) {
				String gw_awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService("ec2")
						.withResourceType("vpn-gateway").withResourceName(vpnGatewayId).withType(0).build();
				connObj.put("vgw_awsGenId", gw_awsGenId);
			}
			extractAndSetTags(connObj);
			vpnConnList.put(connObj);
		}
		return vpnConnList;
	}
}
