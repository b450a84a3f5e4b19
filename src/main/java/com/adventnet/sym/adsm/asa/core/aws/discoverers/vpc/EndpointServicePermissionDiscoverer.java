/*
 * Discovers the principals allowed on VPC endpoint services in every region of an account and
 * pushes each one onto the data queue as a resource object. discoverResources works in rounds.
 * Each round builds one DescribeVpcEndpointServicePermissions request per pending region with
 * buildRequest, submits them all to the context executor, then awaits the results in the same
 * order and hands each response to parseResult. parseResult stamps the region, the owner and
 * generated ids onto each principal item. A region stays pending while its response carries a
 * nextToken, and drops out once the token is empty or its call fails.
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

/**
 * Relies on members inherited from AwsResourceDiscoverer: the logger, addAwsParams,
 * processJSONByPath and extractAndSetTags.
 */
public class EndpointServicePermissionDiscoverer extends AwsResourceDiscoverer {

	/**
	 * These paths are handed to processJSONByPath before parseResult reads "item" with
	 * getJSONArray, which throws unless the value there is an array.
	 */
	private final List<String> keyPathsToCheck=Arrays.asList("item","item.tagSet.item");
			
	
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String service_endpoint, String region,String nextToken) throws URISyntaxException {
		
		String endpoint = service_endpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVpcEndpointServicePermissions.name());
		request.setQueryParameter("Version", "2016-11-15");
		//Maximum number of results to return in a single call
		int maxResults=1000;
		request.setQueryParameter("MaxResults", String.valueOf(maxResults));
		
		// Every region starts with a null token, so only follow-up pages send NextToken.
		if(nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2",region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC Endpoint Service Permission");
		String service_endpoint = "https://ec2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			HashMap<String,String> regionsMap = new HashMap<>();
			// Keys are regions and values are the nextToken for each region's next page; a region
			// listed twice collapses into one entry.
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region,null));
			//Use to remove completed region in the map
			ArrayList<String> regionToRemove=new ArrayList<>();
			// Gets one message per page fetched, so a region with three pages logs three counts.
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			
			while(!regionsMap.isEmpty()) {
				// All requests of a round are submitted before any is awaited, so the regions are
				// fetched in parallel.
				for(Map.Entry<String,String> regionEntry:regionsMap.entrySet()) {
					AwsHttpRequest request = buildRequest(context, service_endpoint,regionEntry.getKey(),regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}	
				JSONObject result;
				int idx = 0;
				//Parsing results for each region
				for(Map.Entry<String,String> regionEntry:regionsMap.entrySet()) {
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);

					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(
								e,
								"ec2",
								regionEntry.getKey(),
								Ec2Constants.Actions.DescribeVpcEndpointServicePermissions.name()
								);
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// parseResult runs outside the inner try, so a malformed item reaches the
					// outer catch and ends discovery for every region.
					JSONArray espList = parseResult(result,regionEntry.getKey(),context.getAccount().getAccountId());
					for (int i = 0; i < espList.length(); i++) {
						JSONObject resource = espList.getJSONObject(i);
						addAwsParams(resource, AwsResources.ENDPOINT_SERVICE_PERMISSION, context.getAccount().getId());
						dataQueue.add(resource);
					}
					// optString returns an empty string when nextToken is absent, which marks the
					// region done.
					String nextToken=(result.getJSONObject("DescribeVpcEndpointServicePermissionsResponse")).optString("nextToken");
					if(!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					}else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + espList.length());
				}
				resultFuturesList.clear();
				//Removing completed region entry from the map
				Iterator<String> iterator = regionToRemove.iterator();
			    while (iterator.hasNext()) {
			    	regionsMap.remove(iterator.next());
			        iterator.remove(); 
			    }
			}
			logger.info("VPC Endpoint Service Permission: " + statusMessages);
			logger.info("Discovery Ended: VPC Endpoint Service Permission");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Returns an empty array when the response has no allowedPrincipals; otherwise it mutates each
	 * principal item in place and returns those same objects.
	 */
	public JSONArray parseResult(JSONObject result,String region,String accountId) {
		JSONArray permissionList = new JSONArray();
		JSONObject allowedPrincipals = (result.getJSONObject("DescribeVpcEndpointServicePermissionsResponse")).optJSONObject("allowedPrincipals");
		if(null==allowedPrincipals){
			return permissionList;
		}
		processJSONByPath(allowedPrincipals,keyPathsToCheck);

		JSONArray principalItems=allowedPrincipals.getJSONArray("item");
		for (Object temp : principalItems) {
			JSONObject principalObj=(JSONObject)temp;
			
			//Owner falls back to the requesting account when absent from the response
			String ownerId=principalObj.optString("owner",accountId);
			
			principalObj.put("region",region);
			principalObj.put("owner",ownerId);
			
			//Unique id for Endpoint service permission
			String servicePermissionId=principalObj.getString("servicePermissionId");
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("vpc-endpoint-service-permission").withResourceName(servicePermissionId).withType(0).build();
			
			principalObj.put("awsGenId", awsGenId);
			principalObj.put("resourceId",servicePermissionId);
			principalObj.put("resourceName",servicePermissionId);
			
			//Unique id for the parent Endpoint service
			String serviceId=principalObj.getString("serviceId");
			String service_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("vpc-endpoint-service").withResourceName(serviceId).withType(0).build();
			// The parent id reuses the permission's resolved owner and region rather than any
			// value read from the service itself.
			principalObj.put("service_awsGenId", service_awsGenId);
			
			extractAndSetTags(principalObj);
			permissionList.put(principalObj);
		}
		
		
		return permissionList;
	}
}
