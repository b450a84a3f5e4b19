/*
 * Discovers network ACLs in every region of an account and pushes each one onto the data queue as
 * a resource object. discoverResources runs rounds of DescribeNetworkAcls calls, one per pending
 * region, which are submitted together to the context executor and awaited in the same order. Each
 * response is handed to parseResult. parseResult stamps the region, the owner and generated ids on
 * each ACL, links it to its VPC and to each associated subnet, and gives every rule entry its own
 * id. A region leaves the loop when its response has no nextToken or its call fails.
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

public class NACLDiscoverer extends AwsResourceDiscoverer {

	/**
	 * These paths are handed to processJSONByPath; parseResult reads "item", "associationSet.item"
	 * and "entrySet.item" with getJSONArray, which throws unless each holds an array.
	 */
	private final List<String> keyPathsToCheck=Arrays.asList("item", "item.associationSet.item", "item.entrySet.item","item.tagSet.item");
	
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String service_endpoint, String region,String nextToken) throws URISyntaxException {
		
		String endpoint = service_endpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeNetworkAcls.name());
		request.setQueryParameter("Version", "2016-11-15");
		//Maximum number of results to return in a single call
		int maxResults=500;
		request.setQueryParameter("MaxResults", String.valueOf(maxResults));
		
		// Every region starts with a null token, so the first request for each region omits
		// NextToken.
		if(nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2",region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: VPC NACL");
		String service_endpoint = "https://ec2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			HashMap<String,String> regionsMap = new HashMap<>();
			// Each value is the token for that region's next page.
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region,null));
			//Use to remove completed region in the map
			ArrayList<String> regionToRemove=new ArrayList<>();
			// Grows by one entry per page fetched.
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			
			while(!regionsMap.isEmpty()) {
				// Submits every pending region before awaiting any, so one round fetches all
				// regions in parallel.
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
								Ec2Constants.Actions.DescribeNetworkAcls.name()
								);
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					// The account id is passed as the owner fallback for ACLs that have no
					// ownerId.
					JSONArray naclList = parseResult(result,regionEntry.getKey(),context.getAccount().getAccountId());
					for (int i = 0; i < naclList.length(); i++) {
						JSONObject resource = naclList.getJSONObject(i);
						addAwsParams(resource, AwsResources.NACL, context.getAccount().getId());
						dataQueue.add(resource);
					}
					// An empty token, including an absent one, marks the region done.
					String nextToken=(result.getJSONObject("DescribeNetworkAclsResponse")).optString("nextToken");
					if(!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					}else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + naclList.length());
				}
				resultFuturesList.clear();
				//Removing completed region entry from the map
				Iterator<String> iterator = regionToRemove.iterator();
			    while (iterator.hasNext()) {
			    	regionsMap.remove(iterator.next());
			        iterator.remove(); 
			    }
			}
			logger.info("VPC NACL: " + statusMessages);
			logger.info("Discovery Ended: VPC NACL");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	public JSONArray parseResult(JSONObject result,String region,String accountId) {
		JSONArray naclList = new JSONArray();
		JSONObject naclSet = (result.getJSONObject("DescribeNetworkAclsResponse")).optJSONObject("networkAclSet");
		if(null==naclSet){
			return naclList;
		}
		processJSONByPath(naclSet,keyPathsToCheck);
		
		JSONArray naclItems=naclSet.getJSONArray("item");
		for (Object temp : naclItems) {
			JSONObject naclObj=(JSONObject)temp;
						
			// The owner is kept as sent, unlike the zero-padded owner in the internet gateway
			// parser; it is stored under "owner" while "ownerId" is left in place.
			String ownerId=naclObj.optString("ownerId",accountId);
			
			naclObj.put("region",region);
			naclObj.put("owner",ownerId);
			
			//NACL Id is used as resourceId and resourceName
			String networkAclId=naclObj.getString("networkAclId");			
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("network-acl").withResourceName(networkAclId).withType(0).build();
			naclObj.put("awsGenId", awsGenId);
			naclObj.put("resourceId",networkAclId);
			naclObj.put("resourceName",networkAclId);
			
			//Unique id for the parent VPC
			String vpcId=naclObj.getString("vpcId");
			String vpc_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("vpc").withResourceName(vpcId).withType(0).build();
			naclObj.put("vpc_awsGenId", vpc_awsGenId);
			
			//Unique id for each associated subnet
			JSONObject associationSet=naclObj.optJSONObject("associationSet");
			// Without an associationSet, the ACL is queued with no subnet ids.
			if(null!=associationSet) {
				JSONArray associationItems=associationSet.getJSONArray("item");
				for (Object association : associationItems) {
					String subnetId=((JSONObject)association).getString("subnetId");
					String subnet_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("subnet").withResourceName(subnetId).withType(0).build();
					((JSONObject)association).put("subnet_awsGenId", subnet_awsGenId);
				}
			}
			
			//NACL rules get a unique id from the NACL Id with the entry's position as the qualifier
			JSONObject entrySet=naclObj.optJSONObject("entrySet");
			if(null!=entrySet) {
				JSONArray entryItems=entrySet.getJSONArray("item");
				// Qualifiers are 1-based in response order: with three entries, the rules get
				// qualifiers 1, 2 and 3, so reordering the entries changes which id each rule
				// gets.
				int ruleCount=1;
				for (Object entry : entryItems) {
					// Rule ids use withQualifier and withCustomPrefix instead of withType, unlike
					// every other id in this parser. After that, get throws if protocol is
					// missing, and toString stores the protocol as a string, so a numeric 6
					// becomes "6".
					String entry_awsGenId = new AwsUniqueIdBuilder().withAccountId(ownerId).withRegion(region).withService("ec2").withResourceType("network-acl-rule").withResourceName(networkAclId).withQualifier(ruleCount).withCustomPrefix(true).build();
					((JSONObject)entry).put("awsGenId", entry_awsGenId);
					((JSONObject)entry).put("protocol", ((JSONObject)entry).get("protocol").toString());
					ruleCount++;
				}
			}
			
			
			extractAndSetTags(naclObj);
			naclList.put(naclObj);
		}
		return naclList;
	}
}
