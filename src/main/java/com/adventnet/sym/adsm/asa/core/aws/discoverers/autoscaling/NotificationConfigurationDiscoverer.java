/*
 * Finds Auto Scaling notification configurations in each region of the account, paging through
 * DescribeNotificationConfigurations responses. Each round first submits one request per region
 * still in regionsMap to the executor. It then reads the futures back in the same map order. Each
 * entry is tagged with ids, owner and region and added to the data queue. A region leaves the map
 * when its request fails or its page has no NextToken, and the loop ends once the map is empty.
 * entriesSeen holds a running count per region, so qualifiers keep rising across pages.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.autoscaling;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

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

public class NotificationConfigurationDiscoverer extends AwsResourceDiscoverer
{
	/**
	 * Path list handed to processJSONByPath in parseResult just before "member" is read as an
	 * array; it holds only that one key.
	 */
	public final List<String>ketPathsToCheck = Collections.singletonList("member"); 

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: Get Notification Configuration");
		// The ${REGION} placeholder is replaced for each region, so one template serves every
		// request in a round.
		String serviceEndpoint = "https://autoscaling.${REGION}.amazonaws.com";
		// Reused across rounds: a future's index matches the position of its region in the map
		// iteration, and the list is cleared at the end of each round.
		List<Future<JSONObject>> responseFutures = new ArrayList<Future<JSONObject>>(); 
		try {
			// region -> NextToken of the page still to fetch (null for the first page)
			HashMap<String, String> regionsMap = new HashMap<>();
			// Every region starts with a null token, so its first request carries no NextToken
			// parameter.
			context.getAccount().getRegions().forEach((region) -> {
				regionsMap.put(region, null);
			});
			// Regions are collected here and removed only after iteration, because removing from a
			// HashMap while looping over its entrySet with for-each throws
			// ConcurrentModificationException.
			ArrayList<String> regionToRemove = new ArrayList<>();
			// Gets one entry per region per page, and all entries are logged once at the end.
			ArrayList<String> statusMessages = new ArrayList<>();
			// region -> number of entries already qualified on earlier pages
			HashMap<String, Integer> entriesSeen = new HashMap<>();
			
			// Each pass is one round: one page for every region that still has more to fetch.
			while(!regionsMap.isEmpty()) {
				
				for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
					AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
					request.setQueryParameter("Action", AutoScalingConstants.Actions.DescribeNotificationConfigurations.name());
					request.setQueryParameter("Version", "2011-01-01");
					// At most 100 records per page; larger result sets need further rounds with
					// NextToken.
					request.setQueryParameter("MaxRecords", String.valueOf(100));
					// An empty token is treated like null, so no empty NextToken parameter is
					// sent.
					if(regionEntry.getValue()!=null && !regionEntry.getValue().isEmpty()) {
						request.setQueryParameter("NextToken", regionEntry.getValue());
					}
					// Signed with service name "autoscaling" for the region being queried.
					request.setAuthorizationPolicy(new AwsAuthorizationPolicy("autoscaling", regionEntry.getKey(), context.getAccount().getCredential()));
					// All requests of the round are in flight before any response is read.
					Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					responseFutures.add(responseFuture);
				}
				
				// futures were added in the same order the map is iterated here
				int idx = 0;
				// The map is not structurally changed between the two loops, so a HashMap iterates
				// in the same order and index idx lines up with the future submitted for this
				// region.
				for(Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					JSONObject result;
					try {
						result = responseFutures.get(idx++).get();
						Objects.requireNonNull(result);
					}catch(InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "autoscaling", regionEntry.getKey(), AutoScalingConstants.Actions.DescribeNotificationConfigurations.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					
					// Example: a first page of 100 entries uses qualifiers 1 to 100 and stores
					// 100, so the second page starts at 101.
					int firstQualifier = entriesSeen.getOrDefault(regionEntry.getKey(), 0) + 1;
					JSONArray notificationList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId(), firstQualifier);
					entriesSeen.put(regionEntry.getKey(), firstQualifier - 1 + notificationList.length());
					for (Object obj : notificationList) {
						JSONObject resource = (JSONObject) obj;
						addAwsParams(resource, AwsResources.NOTIFICATION_CONFIG, context.getAccount().getId());
						dataQueue.add(resource);
					}
					// A non-empty NextToken keeps the region for another round with that token;
					// otherwise the region is marked for removal.
					String nextToken = result.optJSONObject("DescribeNotificationConfigurationsResponse").optJSONObject("DescribeNotificationConfigurationsResult").optString("NextToken");
					if(!nextToken.isEmpty()) {
						// setValue on the entry is allowed during iteration because it does not
						// change the map's structure.
						regionEntry.setValue(nextToken);
					}else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: "+regionEntry.getKey()+" Count: "+notificationList.length());
				}
				
				// Cleared so that the next round's futures start again at index 0.
				responseFutures.clear();
				
				// Removing through the iterator also empties regionToRemove, so the next round
				// starts with an empty list.
				Iterator<String> iterator = regionToRemove.iterator();
				while(iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			
			logger.info("Notification Configuration: "+statusMessages);
			logger.info("Discovery Ended: Get Notification Configuration");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}
	
	/**
	 * Returns the entries of one response page, each given a position-based awsGenId, an
	 * awsGenId_ASG for its group, ownerId and region.
	 */
	private JSONArray parseResult(JSONObject result, String region, String accountId, int firstQualifier) {
		JSONArray notificationList = new JSONArray();
		JSONObject notificationSet = result.optJSONObject("DescribeNotificationConfigurationsResponse").optJSONObject("DescribeNotificationConfigurationsResult").optJSONObject("NotificationConfigurations");
		// A page with no NotificationConfigurations yields an empty array, so the caller adds 0 to
		// entriesSeen.
		if (notificationSet == null) {
			return notificationList;
		}
		processJSONByPath(notificationSet, ketPathsToCheck);
		JSONArray notificationSetList = notificationSet.getJSONArray("member");
		// The qualifier numbers entries from firstQualifier in response order. Two entries for the
		// same group therefore get distinct ids.
		int idx = firstQualifier;
		for (Object obj : notificationSetList) {
			JSONObject notificationObj = (JSONObject) obj;
			String asgName = notificationObj.optString("AutoScalingGroupName");
			// With firstQualifier 101, the third member of the page gets qualifier 103.
			String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region)
					.withService("autoscaling").withResourceType("notification_configuration").withResourceName(asgName).withQualifier(idx++)
					.build();
			// Built like awsGenId but with resource type autoScalingGroup and no qualifier, so
			// every entry for one group gets the same value.
			String awsGenId_ASG = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region)
					.withService("autoscaling").withResourceType("autoScalingGroup").withResourceName(asgName)
					.build();
			notificationObj.put("awsGenId", awsGenId);
			notificationObj.put("awsGenId_ASG", awsGenId_ASG);
			notificationObj.put("ownerId", accountId);
			notificationObj.put("region", region);
			notificationList.put(notificationObj);
		}
		return notificationList;
	}

}
