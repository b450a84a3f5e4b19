/*
 * Lists SNS subscriptions in every region of the account, page by page, and puts each one on the
 * data queue. Each pass sends one ListSubscriptions request per remaining region through the
 * executor, then reads the replies in the same order. Each region's NextToken is stored for its
 * next request. parseResult turns each page into records that carry the ARN as id and a short name
 * taken from the ARN. A region leaves the loop when it has no further token or its call fails, and
 * the loop ends when no region is left.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sns;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.net.URISyntaxException;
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

public class SubscriptionsDiscoverer extends AwsResourceDiscoverer {
	
	/**
	 * Path that processJSONByPath handles before 'member' is read as an array.
	 */
	private final List<String> keyPathsToCheck = Collections.singletonList("member");

	/**
	 * A null or empty nextToken means the first page, so no NextToken parameter is sent; later
	 * calls pass the token from the previous page.
	 */
	private static AwsHttpRequest  buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException{

		String endpoint = serviceEndpoint.replace(
				"${REGION}", 
				region
		); 

		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

        	request.setQueryParameter("Action", SNSConstants.Actions.ListSubscriptions.name());
        	request.setQueryParameter("Version", SNSConstants.API_VERSION);

        	if (nextToken != null && !nextToken.isEmpty()) {
            	request.setQueryParameter("NextToken", nextToken);
        	}

        	request.setAuthorizationPolicy(new AwsAuthorizationPolicy("sns", region, context.getAccount().getCredential()));
		return request;

	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

			logger.info("Discovery Started: SNS Subscriptions");	

			String serviceEndpoint = SNSConstants.ENDPOINT;

			List<Future<JSONObject>> resultFuturesList = new ArrayList<>();

			try {

				HashMap<String, String> regionsMap = new HashMap<>();
				// Maps each region to the NextToken of its next page, null before the first
				// request.
				context.getAccount().getRegions().forEach((region)-> regionsMap.put(region, null));

				ArrayList<String> regionToRemove = new ArrayList<>();
				ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

				// Each pass sends one page request for every remaining region and then collects
				// all the replies, so regions are fetched in parallel while the pages of one
				// region stay in order.
				while (!regionsMap.isEmpty()) {

					// For each region, prepare and submit request
					for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {

						AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(),
								 regionEntry.getValue());
						Future<JSONObject> resultFuture = context.getExecutorService().submitTask(
								new AwsGetResourceTask(request, context.getHttpClient()));	
						resultFuturesList.add(resultFuture);
					}

					int idx = 0;
					// This walks the same unchanged entry set as the submit loop, so idx pairs
					// each entry with the future it submitted; setValue does not change the map's
					// structure or its order.
					for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {

							JSONObject result;

							try {
									result = resultFuturesList.get(idx++).get();
									Objects.requireNonNull(result);
							}
							catch (InterruptedException | ExecutionException |  RuntimeException e) {
									ErrorUtil.printExceptionMessage(e, "sns", regionEntry.getKey(), SNSConstants.Actions.ListSubscriptions.name());
									// A failed page ends that region's discovery; its remaining
									// pages are not requested.
									regionToRemove.add(regionEntry.getKey());
									continue;
							}

							JSONArray sgList = parseResult(result, regionEntry.getKey());

							// Add discovered resources to data queue
							for (int i = 0; i < sgList.length(); i++) {
								JSONObject resource = sgList.getJSONObject(i);
								addAwsParams(resource, AwsResources.SNS_SUBSCRIPTIONS, context.getAccount().getId());
								dataQueue.add(resource);							
							}
							
							// If response doesn't contains 'NextToken', mark this region to be removed from regions map
							String nextToken = result.getJSONObject("ListSubscriptionsResponse").getJSONObject("ListSubscriptionsResult").optString("NextToken");

							if(!nextToken.isEmpty()){ 
								regionEntry.setValue(nextToken);
							}
							else{
								regionToRemove.add(regionEntry.getKey());
							}
							// One message per page, so a region with three pages gets three
							// entries.
							statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + sgList.length());
					}

					// Regions are removed only after both loops, because removing entries while
					// iterating entrySet throws ConcurrentModificationException; the list is
					// emptied for the next pass.
					resultFuturesList.clear();

					// Remove regions from the regions map for which discovery is completed 
					Iterator<String> iterator = regionToRemove.iterator();

					while (iterator.hasNext()) {
						regionsMap.remove(iterator.next());
						iterator.remove();
					}
				}

				logger.info("SNS Subscriptions: " + statusMessages);
				logger.info("Discovery Ended: SNS Subscriptions");
			}

			catch(Exception e){
				logger.error("Failure while discovering resources.", e);
			} 
	}

	public JSONArray parseResult(JSONObject result, String region) {
		
		JSONArray subscriptionsList = new JSONArray();
		JSONObject subscriptionsSet = result.getJSONObject("ListSubscriptionsResponse").getJSONObject("ListSubscriptionsResult").optJSONObject("Subscriptions");

		if (null == subscriptionsSet) { 
			return subscriptionsList; 
		}

		processJSONByPath(subscriptionsSet, keyPathsToCheck);
		JSONArray subsItems = subscriptionsSet.getJSONArray("member");
			
		for (Object temp : subsItems) {
				JSONObject subsObj = (JSONObject) temp;
	
        			String subsArn = subsObj.getString("SubscriptionArn");
        			// The name is the text after the last colon, cut to the segment between the
        			// first and second slash if it has one. For example, x:a/b/c gives b. A value
        			// with no colon stays whole, because lastIndexOf gives -1.
        			String subsName = subsArn.substring(subsArn.lastIndexOf(':') + 1);

        			subsName = subsName.contains("/")
                    			? subsName.split("/")[1]
                    			: subsName;

        			// The full ARN is the unique id, and the short name serves as both name and
        			// id.
        			subsObj.put("awsGenId", subsArn);
        			subsObj.put("resourceName", subsName);
        			subsObj.put("resourceId", subsName);
        			subsObj.put("region", region);

        			subscriptionsList.put(subsObj);
   			}
		return subscriptionsList;
	}
}
