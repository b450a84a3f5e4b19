/*
 * Finds VPC route tables in each region with paged EC2 DescribeRouteTables calls. One request per
 * open region is sent to the executor in each pass, and the results are awaited in the same order.
 * parseResult gives each table and each of its routes a generated unique id and links the table to
 * its VPC. The tables are then stamped and put on the data queue. A region stops once it returns
 * no next token or its request fails.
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

public class RouteTableDiscoverer extends AwsResourceDiscoverer {
	/**
	 * The top-level item list plus the nested route, association, propagating gateway and tag item
	 * lists, all passed to processJSONByPath before parseResult reads them.
	 */
	private final List<String> keyPathsToCheck= Arrays.asList("item", "item.routeSet.item", "item.associationSet.item", "item.propagatingVgwSet.item", "item.tagSet.item");

	/**
	 * Asks for 100 route tables per page and adds NextToken only when the caller supplies a token
	 * that is not empty.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeRouteTables.name());
		request.setQueryParameter("Version", "2016-11-15");
		request.setQueryParameter("MaxResults", String.valueOf(100));

		if(nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC Route Table");
		String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> resultFuturesList= new ArrayList<>();
		try {
			HashMap<String, String> regionsMap = new HashMap<>();
			// Every region starts with a null token, so the first pass fetches page one for all of
			// them at once.
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

			ArrayList<String> regionToRemove= new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while(!regionsMap.isEmpty()) {
				for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()){
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}

				int idx = 0;
				// This loop must visit entries in the same order as the submit loop above, because
				// idx pairs futures to regions by position alone.
				for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()){
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						// The region is logged and dropped, and the other regions go on paging.
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeRouteTables.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					JSONArray rtList = parseResult(result, regionEntry.getKey());

					for(int i = 0 ; i < rtList.length() ; i++){
						JSONObject resource = rtList.getJSONObject(i);
						addAwsParams(resource, AwsResources.ROUTE_TABLE, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// A token that is not empty replaces the stored one so the next pass fetches
					// that page. Otherwise the region is marked for removal.
					String nextToken= result.getJSONObject("DescribeRouteTablesResponse").optString("nextToken");
					if(!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					}
					else{
						regionToRemove.add(regionEntry.getKey());
					}

					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + rtList.length());
				}
				// Clearing the list lets the next pass start its idx at zero again.
				resultFuturesList.clear(); // clear the result for the next call
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("VPC Route Table: "+ statusMessages);
			logger.info("Discovery Ended: VPC Route Table");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Reshapes one response into route table objects. If routeTableSet is absent, it returns an
	 * empty array.
	 */
	public JSONArray parseResult(JSONObject result, String region){
		JSONArray rtList = new JSONArray();
		JSONObject rtSet= result.getJSONObject("DescribeRouteTablesResponse").optJSONObject("routeTableSet");
		if (null==rtSet) {
			return rtList;
		}
		processJSONByPath(rtSet, keyPathsToCheck);
		JSONArray rtItems= rtSet.getJSONArray("item");
		for(Object temp: rtItems) {
			JSONObject rtObj= (JSONObject)temp;
			// ownerId must be present and numeric, and it is stored back as a 12-digit string, e.g.
			// 23456789012 becomes "023456789012".
			String ownerId= String.format("%012d", rtObj.getLong("ownerId"));
			rtObj.put("ownerId", ownerId);
			rtObj.put("region", region);
			String routeTableId= rtObj.getString("routeTableId");
			// The table's id is built from the zero-padded ownerId, so the same account always
			// yields the same account part.
			String awsGenId= new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("route-table").withResourceName(routeTableId).withType(0).build();
			rtObj.put("awsGenId", awsGenId);
			rtObj.put("resourceId", routeTableId);
			rtObj.put("resourceName", routeTableId);
			String vpcId= rtObj.getString("vpcId");
			// The same builder inputs SubnetDiscoverer uses for its vpc id, so a route table and a
			// subnet in one VPC get their VPC reference from identical values.
			String vpc_awsGenId= new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("vpc").withResourceName(vpcId).withType(0).build();
			rtObj.put("vpc_awsGenId", vpc_awsGenId);
			// A route table without routeSet.item throws here.
			JSONArray routes= rtObj.getJSONObject("routeSet").getJSONArray("item");
			// Each route's qualifier is its 1-based position within this table, e.g. the third
			// route gets 3. Reordering the routes changes which id each route gets.
			int counter= 1;
			for(Object route: routes) {
				JSONObject routeObj = (JSONObject)route;
				// optLong yields 0 when instanceOwnerId is absent. Only a nonzero owner is
				// rewritten as a 12-digit string, so an absent owner stays absent.
				long instanceOwnerId = routeObj.optLong("instanceOwnerId");
				if (instanceOwnerId != 0) {
					routeObj.put("instanceOwnerId", String.format("%012d", instanceOwnerId));
				}
				String route_awsGenId= new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("route-table-route").withResourceName(routeTableId).withQualifier(counter++).withCustomPrefix(true).build();
				routeObj.put("awsGenId", route_awsGenId);
			}
			extractAndSetTags(rtObj);
			rtList.put(rtObj);
		}
		return rtList;
	}
}
