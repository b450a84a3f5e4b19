/*
 * Discovers internet gateways in every region of an account and pushes each one onto the data
 * queue as a resource object. discoverResources issues one DescribeInternetGateways call per
 * pending region in each round through the context executor. It collects the results in submit
 * order and passes each to parseResult. parseResult pads the owner id and stamps the region and
 * generated ids on each gateway and on each of its VPC attachments. A region drops out when its
 * response has no nextToken or its call fails, and the loop ends when no region remains.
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

public class InternetGatewayDiscoverer extends AwsResourceDiscoverer {

	/**
	 * These paths are normalized by processJSONByPath; parseResult then reads "item" and
	 * "attachmentSet.item" with getJSONArray, which throws unless each holds an array.
	 */
	private final List<String> keyPathsToCheck=Arrays.asList("item","item.attachmentSet.item", "item.tagSet.item");
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String service_endpoint, String region,String nextToken) throws URISyntaxException {
		
		String endpoint = service_endpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeInternetGateways.name());
		request.setQueryParameter("Version", "2016-11-15");
		//Maximum number of results to return in a single call
		int maxResults=500;
		request.setQueryParameter("MaxResults", String.valueOf(maxResults));
		
		// The token is null on the first round for every region, so NextToken is sent only for
		// later pages.
		if(nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2",region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC Internet Gateway");
		String service_endpoint = "https://ec2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			HashMap<String,String> regionsMap = new HashMap<>();
			// Maps each region to its pending nextToken; a region appears once even if it is
			// listed twice.
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region,null));
			//Use to remove completed region in the map
			ArrayList<String> regionToRemove=new ArrayList<>();
			// Gets one entry per page fetched, not one per region.
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			
			while(!regionsMap.isEmpty()) {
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
								Ec2Constants.Actions.DescribeInternetGateways.name()
								);
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// parseResult runs outside the inner try, so a JSON error here reaches the
					// outer catch and stops all regions.
					JSONArray igwList = parseResult(result,regionEntry.getKey());
					for (int i = 0; i < igwList.length(); i++) {
						JSONObject resource = igwList.getJSONObject(i);
						addAwsParams(resource, AwsResources.IGW, context.getAccount().getId());
						dataQueue.add(resource);
					}
					String nextToken=(result.getJSONObject("DescribeInternetGatewaysResponse")).optString("nextToken");
					if(!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					}else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + igwList.length());
				}
				// Cleared so that idx restarts at zero against the next round's futures.
				resultFuturesList.clear();
				//Removing completed region entry from the map
				Iterator<String> iterator = regionToRemove.iterator();
			    while (iterator.hasNext()) {
			    	regionsMap.remove(iterator.next());
			        iterator.remove(); 
			    }
			}
			logger.info("VPC Internet Gateway: " + statusMessages);
			logger.info("Discovery Ended: VPC Internet Gateway");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Unlike the other parsers in this package, it takes no account id, because ownerId is always
	 * read from the item and is required.
	 */
	public JSONArray parseResult(JSONObject result,String region) {
		JSONArray igwList = new JSONArray();
		// optJSONObject yields null when internetGatewaySet is absent, which gives an empty list.
		JSONObject igwSet = (result.getJSONObject("DescribeInternetGatewaysResponse")).optJSONObject("internetGatewaySet");
		if(null==igwSet){
			return igwList;
		}
		processJSONByPath(igwSet,keyPathsToCheck);
		
		JSONArray igwItems=igwSet.getJSONArray("item");
		for (Object temp : igwItems) {
			JSONObject igwObj=(JSONObject)temp;
						
			// ownerId must be present and numeric, or getLong throws. It is stored back as a
			// 12-digit string, so 23456789012 becomes "023456789012".
			String ownerId=String.format("%012d", igwObj.getLong("ownerId"));
			// Overwrites the numeric value with the padded string under "ownerId", not under
			// "owner" as the other parsers do.
			igwObj.put("ownerId",ownerId);
			
			igwObj.put("region",region);
			
			//Internet Gateway Id is used as resourceId and resourceName
			String internetGatewayId=igwObj.getString("internetGatewayId");			
			// Because the owner is parsed as a number and re-padded, "023456789012" and
			// 23456789012 both produce the same id.
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("internet-gateway").withResourceName(internetGatewayId).withType(0).build();
			
			igwObj.put("awsGenId", awsGenId);
			igwObj.put("resourceId",internetGatewayId);
			igwObj.put("resourceName",internetGatewayId);
			
			//Unique id for each attached VPC
			JSONObject attachmentSet=igwObj.optJSONObject("attachmentSet");
			// When attachmentSet is absent, the gateway is queued with no vpc_awsGenId entries.
			if(attachmentSet!=null) {
				JSONArray attachmentItems=attachmentSet.getJSONArray("item");
				for (Object attachment : attachmentItems) {
					// getString throws when an attachment lacks vpcId; the generated id is written
					// into the attachment object in place.
					String vpcId=((JSONObject)attachment).getString("vpcId");
					String vpc_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("vpc").withResourceName(vpcId).withType(0).build();
					((JSONObject)attachment).put("vpc_awsGenId", vpc_awsGenId);
				}
			}
			extractAndSetTags(igwObj);
			igwList.put(igwObj);
		}
		return igwList;
	}
}
