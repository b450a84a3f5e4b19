/*
 * Lists SNS topics in every region of the account, page by page, and hands each page to
 * TopicAttributeDiscoverer, which fetches and processes each topic. Each pass sends one ListTopics
 * request per remaining region through the executor and reads the replies in submission order.
 * Each region's NextToken is kept for its next request. A region drops out when there are no more
 * pages or its call fails. Topics are not put on the data queue here; the count of each page is
 * only logged.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sns;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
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

public class TopicDiscoverer extends AwsResourceDiscoverer {
	
	private final List<String> keyPathsToCheck = Collections.singletonList("member");

	/**
	 * Same paging rule as the subscription listing: a null or empty token sends no NextToken
	 * parameter.
	 */
	private static AwsHttpRequest  buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException{

		String endpoint = serviceEndpoint.replace(
				"${REGION}", 
				region
		); 

		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

        	request.setQueryParameter("Action", SNSConstants.Actions.ListTopics.name());
        	request.setQueryParameter("Version", SNSConstants.API_VERSION);

        	if (nextToken != null && !nextToken.isEmpty()) {
            	request.setQueryParameter("NextToken", nextToken);
        	}

        	request.setAuthorizationPolicy(new AwsAuthorizationPolicy("sns", region, context.getAccount().getCredential()));
		return request;

	}

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {

			// One attribute discoverer, and so one TopicTagsDiscoverer, serves every region and
			// page.
			TopicAttributeDiscoverer topicAttributeDiscoverer = new TopicAttributeDiscoverer();

			logger.info("Discovery Started: SNS Topics");	

			String serviceEndpoint = SNSConstants.ENDPOINT;

			List<Future<JSONObject>> resultFuturesList = new ArrayList<>();

			try {

				HashMap<String, String> regionsMap = new HashMap<>();
				// Maps each region to its pending NextToken, null before the first page.
				context.getAccount().getRegions().forEach((region)-> regionsMap.put(region, null));

				ArrayList<String> regionToRemove = new ArrayList<>();
				ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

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
					// Futures are read in the order they were added; the order matches because the
					// entry set is iterated again, unchanged, in between.
					for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {

							JSONObject result;

							try {
									result = resultFuturesList.get(idx++).get();
									Objects.requireNonNull(result);
							}
							catch (InterruptedException | ExecutionException |  RuntimeException e) {
									ErrorUtil.printExceptionMessage(e, "sns", regionEntry.getKey(), SNSConstants.Actions.ListTopics.name());
									regionToRemove.add(regionEntry.getKey());
									continue;
							}

							JSONArray topicList = parseResult(result);
							// Attributes are fetched one at a time for every topic on this page
							// before the next region's reply is read, so a large page delays the
							// rest of the pass.
							topicAttributeDiscoverer.discoverTopicAttributes( context, regionEntry.getKey(), topicList);
							
							// If response doesn't contains 'NextToken', mark this region to be removed from regions map
							String nextToken = result.getJSONObject("ListTopicsResponse").getJSONObject("ListTopicsResult").optString("NextToken");

							if(!nextToken.isEmpty()){ 
								regionEntry.setValue(nextToken);
							}
							else{
								regionToRemove.add(regionEntry.getKey());
							}
							// The message names no region; there is one entry per page.
							statusMessages.add("Count: " + topicList.length());
					}

					// Cleared so that the next pass's futures start again at index 0.
					resultFuturesList.clear();

					// Remove regions from the regions map for which discovery is completed 
					Iterator<String> iterator = regionToRemove.iterator();

					// Removal waits until after the entry loops, since changing the map while
					// iterating entrySet would throw ConcurrentModificationException.
					while (iterator.hasNext()) {
						regionsMap.remove(iterator.next());
						iterator.remove();
					}
				}

				logger.info("SNS Topics: " + statusMessages);
				logger.info("Discovery Ended: SNS Topics");
			}

			catch(Exception e){
				logger.error("Failure while discovering resources.", e);
			} 
	}

	/*
	 * To parse the result to get all the topics data from result 
	 * @param result
	 * @return JSONArray
	*/
	public JSONArray parseResult(JSONObject result) {
		JSONArray topicList = new JSONArray();
			
		// The member entries of Topics are returned unchanged. An absent Topics element gives an
		// empty array, and paging still follows NextToken.
		JSONObject topicSet = result.getJSONObject("ListTopicsResponse").getJSONObject("ListTopicsResult").optJSONObject("Topics");

		if (null == topicSet) { 
			return topicList; 
		}

		processJSONByPath(topicSet, keyPathsToCheck);
		JSONArray topicItems = topicSet.getJSONArray("member");
			
		for (Object temp : topicItems) {
				JSONObject topicObj = (JSONObject) temp;
				topicList.put(topicObj);
   			}
		return topicList;
	}
}
