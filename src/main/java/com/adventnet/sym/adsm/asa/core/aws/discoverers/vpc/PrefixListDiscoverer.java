/*
 * Finds the managed prefix lists in each region of the account by paging EC2
 * DescribeManagedPrefixLists calls. Each pass sends one request for every region still open to the
 * context's executor, then waits for the results in the same order. parseResult reshapes each
 * returned list. Each list then gets a cidrBlocks array from its own paged
 * GetManagedPrefixListEntries calls, is stamped by addAwsParams and goes onto the data queue. A
 * region leaves the loop when it has no next token or when its call fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.vpc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2.Ec2Constants;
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

public class PrefixListDiscoverer extends AwsResourceDiscoverer {
	/**
	 * processJSONByPath gets these paths before "item" is read as an array. The same single path
	 * serves both the prefix list set and each entry set.
	 */
	private final List<String> keyPathsToCheck= Collections.singletonList("item");

	/**
	 * Builds one signed page request for a region. A null or empty nextToken requests the first
	 * page, so this serves the first pass and every later one.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, String nextToken) throws URISyntaxException {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeManagedPrefixLists.name());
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
		logger.info("Discovery Started: VPC Prefix List");
		String serviceEndpoint = "https://ec2.${REGION}.amazonaws.com";
		List<Future<JSONObject>> resultFuturesList= new ArrayList<>();
		try{
			// Holds each region's next-page token. null means the region's first page has not been
			// fetched yet.
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));

			// Regions are removed only after a pass ends, because removing entries from regionsMap
			// while looping over its entry set would throw ConcurrentModificationException.
			ArrayList<String> regionToRemove= new ArrayList<>();
			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while(!regionsMap.isEmpty()) {
				for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()){
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
					Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);
				}

				// Futures were added in entry-set order, and setValue is not a structural change.
				// The second loop over the HashMap therefore sees the same order, so idx matches
				// each region to its own future.
				int idx = 0;
				for(Map.Entry<String, String> regionEntry: regionsMap.entrySet()){
					JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						// A null result is turned into an exception so it follows the failure
						// path: it is logged and the region is dropped with no more pages.
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "ec2", regionEntry.getKey(), Ec2Constants.Actions.DescribeManagedPrefixLists.name());
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					JSONArray prefixList = parseResult(result, regionEntry.getKey());
					for (Object prefix: prefixList) {
						// This runs before addAwsParams so that queued objects already carry
						// cidrBlocks. An exception here is not caught per region, so the outer
						// catch ends discovery for every region.
						fetchPrefixListCidrBlocks((JSONObject)prefix, regionEntry.getKey(), serviceEndpoint, context);
					}

					for(int i = 0 ; i < prefixList.length() ; i++){
						JSONObject resource = prefixList.getJSONObject(i);
						addAwsParams(resource, AwsResources.PREFIX_LIST, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// optString gives an empty string when there is no token, which ends paging
					// for this region. A token that is not empty is stored, and the next pass
					// requests that page.
					String nextToken= result.getJSONObject("DescribeManagedPrefixListsResponse").optString("nextToken");
					if(!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					}
					else{
						regionToRemove.add(regionEntry.getKey());
					}

					// One message is added per page, so a region with three pages logs three
					// counts.
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + prefixList.length());
				}
				resultFuturesList.clear(); // clear the result for the next call
				for (Iterator<String> iterator = regionToRemove.iterator(); iterator.hasNext(); ) {
					regionsMap.remove(iterator.next());
					iterator.remove();
				}
			}
			logger.info("VPC Prefix List: "+ statusMessages);
			logger.info("Discovery Ended: VPC Prefix List");
		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Gathers the cidr of every entry across all pages and stores the result as cidrBlocks on the
	 * prefix object passed in.
	 */
	private void fetchPrefixListCidrBlocks(JSONObject prefix, String region, String serviceEndpoint, AwsDiscovererContext context) throws Exception {
		String endpoint = serviceEndpoint.replace("${REGION}", region);
		// An empty string means "first page" and null stops the loop. For that reason, an empty
		// token from the response is turned into null below.
		String nextToken= "";
		JSONArray cidrBlocks= new JSONArray();
		while(nextToken!=null) {
			AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
			request.setQueryParameter("Action", Ec2Constants.Actions.GetManagedPrefixListEntries.name());
			request.setQueryParameter("Version", "2016-11-15");
			request.setQueryParameter("PrefixListId", prefix.getString("prefixListId"));
			request.setQueryParameter("MaxResults", String.valueOf(100));
			if(!nextToken.isEmpty()) {
				request.setQueryParameter("NextToken", nextToken);
			}
			request.setAuthorizationPolicy(new AwsAuthorizationPolicy("ec2", region, context.getAccount().getCredential()));

			Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

			JSONObject result;
			try {
				result= resultFuture.get();
				Objects.requireNonNull(result);
			} catch (InterruptedException | ExecutionException | RuntimeException e) {
				ErrorUtil.printExceptionMessage(e, "ec2", region, Ec2Constants.Actions.GetManagedPrefixListEntries.name());
				// A failed page stops paging, but the blocks gathered so far are still stored at
				// the end.
				break;
			}
			JSONObject entrySet= result.getJSONObject("GetManagedPrefixListEntriesResponse").optJSONObject("entrySet");
			if (entrySet==null) {
				break;
			}
			processJSONByPath(entrySet, keyPathsToCheck);
			JSONArray entries= entrySet.getJSONArray("item");
			for (Object entry: entries) {
				cidrBlocks.put(((JSONObject)entry).getString("cidr"));
			}
			nextToken= result.getJSONObject("GetManagedPrefixListEntriesResponse").optString("nextToken");
			if(nextToken.isEmpty()) {
				nextToken=null;
			}
		}
		prefix.put("cidrBlocks", cidrBlocks);
	}

	/**
	 * Turns one response into prefix objects, adding region, a string ownerId, and awsGenId,
	 * resourceId and resourceName taken from the ARN, ID and name. If prefixListSet is absent, the
	 * result is an empty array.
	 */
	public JSONArray parseResult(JSONObject result, String region){
		JSONArray prefixLists = new JSONArray();
		JSONObject prefixSet= result.getJSONObject("DescribeManagedPrefixListsResponse").optJSONObject("prefixListSet");
		if (null==prefixSet) {
			return prefixLists;
		}
		processJSONByPath(prefixSet, keyPathsToCheck);
		JSONArray prefixItems= prefixSet.getJSONArray("item");
		for(Object temp: prefixItems) {
			JSONObject prefixObj= (JSONObject)temp;
			Object owner= prefixObj.get("ownerId");
			String prefixId= prefixObj.optString("prefixListId");
			String prefixName= prefixObj.optString("prefixListName");
			String awsGenId= prefixObj.optString("prefixListArn");
			String ownerId;
			// A Long owner becomes its plain decimal digits with no zero padding, e.g.
			// 123456789012 gives "123456789012". Any other type uses toString.
			if (owner instanceof Long) {
				ownerId= Long.toString((Long)owner);
			} else {
				ownerId= owner.toString();
			}
			prefixObj.put("ownerId", ownerId);
			prefixObj.put("region", region);
			prefixObj.put("awsGenId", awsGenId);
			prefixObj.put("resourceId", prefixId);
			prefixObj.put("resourceName", prefixName);
			extractAndSetTags(prefixObj);
			prefixLists.put(prefixObj);
		}
		return prefixLists;
	}
}
