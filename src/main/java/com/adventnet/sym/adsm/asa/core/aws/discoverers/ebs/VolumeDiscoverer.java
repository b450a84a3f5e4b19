/*
 * Finds EBS volumes in each region of the account by paging DescribeVolumes calls and adds each
 * parsed volume to the data queue. discoverResources maps each region to its next page token,
 * sends one request per region per round through the context's executor, then waits for the
 * answers in the same map order. parseResult turns one response into volume objects with ids and
 * tags, and parseVolumeAttachment gives each attachment its own generated id. A region leaves the
 * map when its last page arrives or its request fails, and the rounds stop when the map is empty.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ebs;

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

public class VolumeDiscoverer extends AwsResourceDiscoverer {
	/**
	 * Paths handed to processJSONByPath before parseResult reads volumeSet.item as an array; they
	 * cover the volume list and each volume's attachment and tag lists.
	 */
	private final List<String> keyPathsToCheck = Arrays.asList("item", "item.attachmentSet.item", "item.tagSet.item"); //NO I18N

	/**
	 * Builds one signed page request for a region, with up to 500 volumes per page. A null or
	 * empty token means the first page, so NextToken is left out.
	 */
	private static AwsHttpRequest buildRequest(final AwsDiscovererContext context, final String serviceEndpoint, final String region, final String nextToken) throws URISyntaxException {
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		final AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");
		request.setQueryParameter("Action", Ec2Constants.Actions.DescribeVolumes.name());
		request.setQueryParameter("Version", Ec2Constants.API_VERSION);
		request.setQueryParameter("MaxResults", String.valueOf(500)); //NO I18N
		if (nextToken != null && !nextToken.isEmpty()) {
			request.setQueryParameter("NextToken", nextToken);
		}
		request.setAuthorizationPolicy(new AwsAuthorizationPolicy(Ec2Constants.SERVICE_SIGNING_NAME, region, context.getAccount().getCredential()));
		return request;
	}

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue) {
		logger.info("Discovery Started: EBS Volume");
		final String serviceEndpoint = Ec2Constants.ENDPOINT;
		final List<Future<JSONObject>> resultFuturesList = new ArrayList<>();
		try {
			// Region to next page token; null means the first page has not been fetched yet.
			final HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> {
				regionsMap.put(region, null);
			});
			// Regions are only removed after the loop over entrySet, because removing from the
			// HashMap during that iteration would throw ConcurrentModificationException.
			final ArrayList<String> regionToRemove = new ArrayList<>();
			final ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());
			// Each round fetches one page for every region still in the map, so at 500 per page a
			// region with 1200 volumes needs at least three rounds.
			while (!regionsMap.isEmpty()) {
				//Iterating over region and nextToken, if there
				for (final Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					final AwsHttpRequest request = buildRequest(context, serviceEndpoint, regionEntry.getKey(), regionEntry.getValue());
					final Future<JSONObject> resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
					resultFuturesList.add(resultFuture);

				}
				// The second pass walks the same HashMap with no entries added or removed, so its
				// order matches the submit order and idx pairs each region with its own future;
				// setValue does not change that order.
				int idx = 0;
				for (final Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					final JSONObject result;
					try {
						result = resultFuturesList.get(idx++).get();
						Objects.requireNonNull(result);
					} catch (InterruptedException | ExecutionException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, Ec2Constants.SERVICE_SIGNING_NAME, regionEntry.getKey(), Ec2Constants.Actions.DescribeVolumes.name());
						// A failed page drops the region, and its later pages are not fetched in
						// this run.
						regionToRemove.add(regionEntry.getKey());
						continue; //Skip adding to data queue
					}

					// parseResult runs outside the inner try, so a JSON error here, such as a
					// volume with no volumeId, ends the whole discovery in the outer catch.
					final JSONArray volumeList = parseResult(result, regionEntry.getKey(), context.getAccount().getAccountId());
					for (int i = 0; i < volumeList.length(); i++) {
						final JSONObject resource = volumeList.getJSONObject(i);
						addAwsParams(resource, AwsResources.VOLUME, context.getAccount().getId());
						dataQueue.add(resource);
					}

					// optString gives an empty string when nextToken is absent, and that marks the
					// last page.
					final String nextToken = result.getJSONObject("DescribeVolumesResponse").optString("nextToken"); //NO I18N
					//If nextToken is there iterate for next pagination otherwise remove the region from list
					if (!nextToken.isEmpty()) {
						regionEntry.setValue(nextToken);
					} else {
						regionToRemove.add(regionEntry.getKey());
					}
					statusMessages.add("Region: " + regionEntry.getKey() + " Count: " + volumeList.length());
				}
				// Cleared so that the next round's futures start again at index 0.
				resultFuturesList.clear();
				final Iterator<String> iterator = regionToRemove.iterator();
				while (iterator.hasNext()) {
					regionsMap.remove(iterator.next());
					// Emptying the list keeps it to this round's regions.
					iterator.remove();
				}
			}

			logger.info("EBS Volume: " + statusMessages);
			logger.info("Discovery Ended: EBS Volume");
		} catch (final Exception e) {
			logger.error("Failure while discovering resources.", e);
		}
	}

	/**
	 * Changes the volume objects inside result in place and returns them. A response without
	 * volumeSet gives an empty array.
	 */
	public JSONArray parseResult(final JSONObject result, final String region, final String accountId) {
		final JSONArray volumeList = new JSONArray();
		final JSONObject volumeSet = result.getJSONObject("DescribeVolumesResponse").optJSONObject("volumeSet"); //NO I18N
		if (null == volumeSet) {
			return volumeList;
		}
		processJSONByPath(volumeSet, this.keyPathsToCheck);
		final JSONArray volumeSetItems = volumeSet.getJSONArray("item"); //NO I18N
		for (final Object temp : volumeSetItems) {
			final JSONObject volumeObj = (JSONObject) temp;

			volumeObj.put("region", region); //NO I18N
			volumeObj.put("owner", accountId); //NO I18N
			final String volumeId = volumeObj.getString("volumeId"); //NO I18N
			volumeObj.put("resourceId", volumeId); //NO I18N
			volumeObj.put("resourceName", volumeId); //NO I18N

			final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService(Ec2Constants.SERVICE_SIGNING_NAME)
					.withResourceType("volume").withResourceName(volumeId).withType(0).build();
			volumeObj.put("awsGenId", awsGenId); //NO I18N
			parseVolumeAttachment(volumeObj, region, accountId);
			extractAndSetTags(volumeObj);
			volumeList.put(volumeObj);
		}
		return volumeList;
	}

	/**
	 * Sets each attachment's resourceId to the volume id and gives it a generated id qualified by
	 * its 1-based position, because counter is incremented before use. For example, two
	 * attachments get qualifiers 1 and 2 over the same volume id. A volume with no attachmentSet
	 * gets emptyItemArray() in its place.
	 */
	public void parseVolumeAttachment(final JSONObject volumeObj, final String region, final String accountId) {
		final JSONObject attachmentSet = volumeObj.optJSONObject("attachmentSet"); //NO I18N
		if (null == attachmentSet) {
			volumeObj.put("attachmentSet", emptyItemArray()); //NO I18N
			return;
		}
		final JSONArray attachmentSetItems = attachmentSet.getJSONArray("item");  //NO I18N
		int counter = 0;
		for (final Object temp : attachmentSetItems) {
			counter++;
			final JSONObject attachmentObj = (JSONObject) temp;
			final String volumeId = volumeObj.getString("volumeId"); //NO I18N
			attachmentObj.put("resourceId", volumeId); //NO I18N
			final String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion(region).withService(Ec2Constants.SERVICE_SIGNING_NAME)
					.withResourceType("volume-attachment").withResourceName(volumeId).withQualifier(counter).withCustomPrefix(true).build();
			attachmentObj.put("awsGenId", awsGenId); //NO I18N
		}
	}
}
