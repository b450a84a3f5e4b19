/*
 * Lists every AWS WAFv2 web ACL for the account, enriches each one, queues it as a resource and
 * then feeds per-scope, per-region ACL counts to a summary processor. discoverResources drives the
 * paging and calls parseResult for each non-empty page. parseResult makes one extra lookup per ACL
 * through the two helper discoverers. The counts gathered in wafCountMap are turned into summary
 * records by wafSummary only after both scopes have been paged to the end. Any exception that
 * escapes the per-region handling aborts the rest of the run and is only logged.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.waf.wafv2;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.waf.WafSummaryProcessor;

import java.util.ArrayList;
import java.util.Arrays;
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

public class WebACLV2Discoverer extends AwsResourceDiscoverer {

	/**
	 * Key paths handed to processJSONByPath for every page response before its WebACLs array is
	 * read.
	 */
	public final List<String> keyPathsToCheck = Collections.singletonList("WebACLs");

	/**
	 * Helper instances held for the discoverer's lifetime and called once per ACL from
	 * parseResult, never in bulk.
	 */
	ResourceForACLV2Discoverer resourceForACLDiscoverer= new ResourceForACLV2Discoverer();
	GetWebACLV2Discoverer getWebACLV2Discoverer= new GetWebACLV2Discoverer();

	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
		logger.info("Discovery Started: List WebACLs V2");
		String serviceEndpoint = "https://wafv2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> responseFutures = new ArrayList<Future<JSONObject>>();
		// REGIONAL is queried in each of the account's regions, while CLOUDFRONT is queried only
		// through the us-east-1 endpoint.
		List<String> scopeList= Arrays.asList("REGIONAL","CLOUDFRONT");  //Scope:- REGIONAL or CLOUDFRONT
		ArrayList<String> statusMessages = new ArrayList<>();
		HashMap<String, Integer> wafCountMap= new HashMap<>();
		AwsResourceProcessor processor = new WafSummaryProcessor();
		try {
			for(String scope:scopeList) {
				// Maps a region to the NextMarker for its next page; a null value means the first
				// page is still to be fetched, so no marker is sent.
				HashMap<String, String> regionsMap = new HashMap<>();

				if (scope.equals("REGIONAL")){
					context.getAccount().getRegions().forEach((region) -> regionsMap.put(region,null));
				}else {
					regionsMap.put("us-east-1", null);
				}

				ArrayList<String> regionToRemove = new ArrayList<>();

				// Each round submits one page request per pending region, then reads them all. A
				// region leaves the map once it returns no marker or its request fails, so the
				// loop ends when every region is drained.
				while(!regionsMap.isEmpty()){
					for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
						String endpoint = serviceEndpoint.replace("${REGION}", regionEntry.getKey());
						AwsHttpRequest request = new  AwsHttpRequest(endpoint, "POST");
						request.setHeader("X-Amz-Target", "AWSWAF_20190729." + WafV2Constants.Actions.ListWebACLs);
						request.setHeader("Content-Type", "application/x-amz-json-1.1");
						String payload="{\"Limit\":100,\"Scope\": \""+scope+"\"}";
						if(regionEntry.getValue()!=null &&!regionEntry.getValue().isEmpty()) {
							payload = "{\"Limit\":100,\"NextMarker\": \""+regionEntry.getValue()+"\",\"Scope\": \""+scope+"\"}";
						}
						request.setJsonStringAsPayload(payload);
						request.setAuthorizationPolicy(
								new AwsAuthorizationPolicy("wafv2", regionEntry.getKey(), context.getAccount().getCredential()));
						Future<JSONObject> responseFuture = context.getExecutorService()
								.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
						responseFutures.add(responseFuture);

					}
					// Futures are matched to regions by position. This works because both loops
					// walk the same map with no structural change in between; setValue only
					// replaces values and so keeps the order.
					int idx = 0;
					for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
						int count =0;
						JSONObject result;
						try {
							result = responseFutures.get(idx++).get();
							Objects.requireNonNull(result);
						} catch (InterruptedException | ExecutionException | RuntimeException e) {
							ErrorUtil.printExceptionMessage(e, "wafv2", regionEntry.getKey(),
									WafV2Constants.Actions.ListWebACLs.name());
							regionToRemove.add(regionEntry.getKey());
							continue;
						}

						processJSONByPath(result, this.keyPathsToCheck);
						JSONArray webACLList = result.optJSONArray("WebACLs");
						if(webACLList!=null && !webACLList.isEmpty()) {
							JSONArray webACLResult = parseResult( context, webACLList, regionEntry.getKey(), scope);
							for (Object obj : webACLResult) {
								JSONObject resource = (JSONObject) obj;
								addAwsParams(resource, AwsResources.WEB_ACL_V2, context.getAccount().getId());
								dataQueue.add(resource);
							}
							count = webACLList.length();
						}

						// optString yields an empty string when NextMarker is absent, which ends
						// paging for this region.
						String nextToken = result.optString("NextMarker");
						if (nextToken == null || nextToken.isEmpty()) {
							regionToRemove.add(regionEntry.getKey());
						} else {
							regionEntry.setValue(nextToken);
						}
						// Counts are summed across pages under keys such as
						// "wafV2-regional/eu-west-1". For example, pages of 100 and 37 ACLs store
						// 137.
						String key = "wafV2"+"-"+scope.toLowerCase()+"/"+regionEntry.getKey();
						if(wafCountMap.containsKey(key)){
							int value= wafCountMap.get(key);
							value+=count;
							wafCountMap.put(key, value);
						}else {
							wafCountMap.put(key, count);
						}
						statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + count);
					}
					// Futures are cleared and regions are removed only after the read loop, so the
					// entry iteration never sees the map change beneath it.
					responseFutures.clear();
					Iterator<String> iterator = regionToRemove.iterator();
					while (iterator.hasNext()) {
						regionsMap.remove(iterator.next());
						iterator.remove();
					}

				}
			}
			// Built once after both scopes finish, so each summary holds the total over all pages
			// for its key.
			JSONArray wafSummaryList = wafSummary(wafCountMap,context.getAccount().getAccountId());
			for (Object obj : wafSummaryList) {
			JSONObject resource = (JSONObject) obj;
				addAwsParams(resource, AwsResources.WAF_SUMMARY,context.getAccount().getId());
				processor.processResource(resource);
			}
			logger.info("WebACLs: " + statusMessages);
			logger.info("Discovery Ended: List WebACLs V2");
		}catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}

	}
	/**
	 * Turns each count key back into scope and region and builds one summary record per key. The
	 * record's id comes from the account, region and scope, and its value is the counted ACLs.
	 */
	private JSONArray wafSummary(HashMap<String, Integer> wafCountMap, String accountId) {
		JSONArray wafSummaryList = new JSONArray();
		for(Map.Entry<String,Integer> wafEntry: wafCountMap.entrySet()) {
			JSONObject wafSummary= new JSONObject();

			// The scope starts six characters after "wafV2-" and ends at the slash. For
			// "wafV2-cloudfront/us-east-1" this gives scope "cloudfront" and region "us-east-1".
			String scope= wafEntry.getKey().substring((wafEntry.getKey().indexOf("wafV2-"))+6,wafEntry.getKey().indexOf("/"));
			String region= wafEntry.getKey().substring(wafEntry.getKey().indexOf("/")+1);

			String awsGenId = new AwsUniqueIdBuilder()
					.withAccountId(accountId)
					.withRegion(region)
					.withService("wafv2")
					.withResourceType(scope+":wafSummary")
					.withResourceName("count")
					.withType(1)
					.build();
			wafSummary.put("resourceName",wafEntry.getKey());
			wafSummary.put("resourceId",wafEntry.getKey());
			wafSummary.put("awsGenId",awsGenId);
			wafSummary.put("region",region);
			wafSummary.put("ownerId",accountId);
			wafSummary.put("version","2");
			wafSummary.put("value",wafEntry.getValue());
			wafSummaryList.put(wafSummary);
		}
		return wafSummaryList;
	}

	/**
	 * Adds fields to the given ACL objects in place and returns them in a new array in the same
	 * order. The ARN becomes awsGenId, and each ACL triggers a blocking details call; a REGIONAL
	 * ACL triggers one more call that attaches ResourceArns.
	 */
	private JSONArray parseResult(AwsDiscovererContext context, JSONArray webACLList, String region, String scope) {
		JSONArray result= new JSONArray();
		for (Object obj : webACLList) {
			JSONObject webACL = (JSONObject) obj;
			String webACLId = webACL.optString("Id");
			String webACLArn= webACL.optString("ARN");
			String webACLName=webACL.optString("Name");

			if(scope.equals("REGIONAL")){
				JSONObject resourceArns= resourceForACLDiscoverer.discoverResources(context, region, webACLArn);
				JSONArray resource= resourceArns.optJSONArray("ResourceArns");
				webACL.put("ResourceArns",resource);
			}

			JSONObject webACLDesc= getWebACLV2Discoverer.discoverResources( context, region, webACLId,scope, webACLName);

			webACL.put("region", region);
			webACL.put("resourceId", webACLId);
			webACL.put("resourceName", webACLName);
			webACL.put("awsGenId", webACLArn);
			webACL.put("ownerId",context.getAccount().getAccountId());
			webACL.put("WebACLDetails",webACLDesc);
			webACL.put("scope",scope);
			result.put(webACL);
		}

		return result;
	}

}
