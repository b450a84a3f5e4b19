/*
 * Fetches the list of AWS regions for an account and hands each one, labelled, straight to a
 * RegionProcessor rather than to a data queue. discoverResources first reads region code to
 * display name pairs from the AsaCloudRegion table through getAllRegions, then sends one
 * DescribeRegions request to the us-east-1 endpoint and waits for it. parseResult adds owner, a
 * generated id, the fixed region "aws-global" and a display name to each region item. The boolean
 * result reports whether the request and the processing finished without an exception.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.aws.AwsAccount;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.ec2.RegionProcessor;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.net.URISyntaxException;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionDiscoverer {
	private final Logger logger = LoggerFactory.getLogger(RegionDiscoverer.class);
	/**
	 * Unlike the per-region discoverers, this path is relative to the whole response object.
	 */
	private final List<String> keyPathsToCheck = Collections.singletonList("DescribeRegionsResponse.regionInfo.item");

	public RegionDiscoverer() {
	}

	private static AwsHttpRequest buildRequest(AwsAccount account, String endpoint) throws URISyntaxException {
		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeRegions.name());
		request.setQueryParameter("Version", "2016-11-15");
		// AllRegions=true asks EC2 to include regions not enabled for the account as well as
		// enabled ones.
		request.setQueryParameter("AllRegions", Boolean.TRUE.toString());

		request.setAuthorizationPolicy(
				new AwsAuthorizationPolicy("ec2", "us-east-1", account.getCredential()));

		return request;
	}

	public boolean discoverResources(AwsAccount account, AwsDiscovererContext context) {
		// Loaded before the request so parseResult can name each region; a failed table read
		// leaves the map partly or wholly empty, and names then fall back to region codes.
		Map<String, String> allRegionsMap = getAllRegions();

		logger.info("Discovery started: Region");
		String endpoint = "https://ec2.${REGION}.amazonaws.com";
		endpoint = endpoint.replace("${REGION}", "us-east-1");

		final AwsResourceProcessor processor = new RegionProcessor();

		JSONObject result;
		JSONArray regionsList;
		try {
			final AwsHttpRequest request = buildRequest(account, endpoint);

			final Future<JSONObject> resultFuture = context.getExecutorService()
					.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
			try {
				result = resultFuture.get();
				Objects.requireNonNull(result);
			} catch (InterruptedException | ExecutionException | RuntimeException e) {
				ErrorUtil.printExceptionMessage(e, "ec2", "us-east-1", Ec2Constants.Actions.DescribeRegions.name());
				// A fetch failure returns false without calling the processor for any region.
				return false;
			}

			regionsList = parseResult(result, account.getAccountId(), allRegionsMap);

			for (int i = 0; i < regionsList.length(); i++) {
				JSONObject resource = regionsList.getJSONObject(i);
				// These three fields are set here by hand, where the other discoverers call
				// addAwsParams.
				resource.put("CLOUD_TYPE", "aws");
				resource.put("awsResType", AwsResources.REGION);
				resource.put("accountUID", account.getId());

				// Regions are processed one at a time on this thread; an exception from the
				// processor ends the loop and returns false through the outer catch.
				processor.processResource(resource);
			}

			logger.info("Discovery ended: Region");
			return true;

		} catch (Exception e) {
			logger.error("Failure while discovering resources.", e);
			return false;
		}
	}

	private JSONArray parseResult(JSONObject result, String accountId, Map<String, String> allRegionsMap) {
		AwsResourceDiscoverer.processJSONByPath(result, keyPathsToCheck);
		// Unlike the other discoverers, a missing regionInfo or item throws here instead of
		// yielding an empty list.
		JSONArray regionItems = result.getJSONObject("DescribeRegionsResponse").getJSONObject("regionInfo").getJSONArray("item");

		for (Object regionItem : regionItems) {
			JSONObject regionObj = (JSONObject) regionItem;

			regionObj.put("ownerId", accountId);

			String regionName = regionObj.getString("regionName");
			// For example regionName eu-west-1 gives "eu-west-1:" followed by the account id; no
			// AwsUniqueIdBuilder is used here.
			String awsGenId = regionName + ":" + accountId;
			regionObj.put("awsGenId", awsGenId);

			// Every region item gets this same fixed label in place of a region of its own.
			regionObj.put("region", "aws-global");

			// A code found in the table gets its display name; a code missing from the table keeps
			// the code itself as resourceName.
			String regionFullName = allRegionsMap.getOrDefault(regionName, regionName);
			regionObj.put("resourceName", regionFullName);
		}

		// The items are changed in place, so the returned array is the same one held inside
		// result.
		return regionItems;
	}

	private Map<String, String> getAllRegions() {
		Map<String, String> allRegionsMap = new HashMap<String, String>();
		DataObject dataObject = AsaDOUtil.getDataObject("AsaCloudRegion", "CLOUD_PROVIDER_ID",
				AsaCloudProvider.AWS.id(), 0);

		try {
			Iterator<?> rowIterator = dataObject.getRows("AsaCloudRegion");
			while (rowIterator.hasNext()) {
				Row row = (Row) rowIterator.next();
				// A later row with the same REGION_CODE overwrites the earlier name.
				allRegionsMap.put(row.getString("REGION_CODE"), row.getString("REGION_NAME"));
			}
		} catch (DataAccessException e) {
			logger.error("Failed to get cloud-regions", e);
		}
		return allRegionsMap;
	}
}
