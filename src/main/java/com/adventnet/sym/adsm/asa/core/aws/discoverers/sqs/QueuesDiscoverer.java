/*
 * Discovers SQS queues in every region the account lists and pushes one enriched attribute record
 * per queue onto the data queue. Each round submits one ListQueues request per pending region to
 * the executor, then walks the same regions in the same order to collect the futures. For every
 * returned queue URL it calls GetQueueAttributes synchronously, and parseResult flattens the
 * attributes and derives the name and ids from the ARN. A region stays in the loop, holding its
 * NextToken as its map value, until a page has no token or a call fails.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sqs;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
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

import org.json.JSONObject;

public class QueuesDiscoverer extends AwsResourceDiscoverer
{

	/**
	 * Path passed to processJSONByPath on ListQueuesResult before QueueUrl is read with
	 * getJSONArray.
	 */
	public final List<String> keyPathsToCheckList = Arrays.asList(
		"QueueUrl"
	);

	/**
	 * Path passed to processJSONByPath on GetQueueAttributesResult before parseResult reads
	 * Attribute as an array.
	 */
	public final List<String> keyPathsToCheckDescribe = Arrays.asList(
		"Attribute"
	);

	private static String getPaginationToken(JSONObject result)
	{
		// Gives an empty string when the page has no NextToken, which discoverResources treats as
		// the last page.
		return result.optString("NextToken");
	}

	private static AwsHttpRequest buildRequest(
		AwsDiscovererContext context,
		String region,
		String action,
		Map<String,String> attributes,
		String nextToken
	) throws URISyntaxException {
		String serviceEndpoint = SqsConstants.ENDPOINT;
		final String endpoint = serviceEndpoint.replace("${REGION}", region);
		AwsHttpRequest request = new AwsHttpRequest(endpoint,"GET");
		request.setQueryParameter("Action", action);

		// Each entry becomes a query parameter, e.g. MaxResults=1000 for ListQueues, or
		// AttributeName.1=All plus QueueUrl for GetQueueAttributes.
		if (!attributes.isEmpty())
		{
			for (String key : attributes.keySet())
			{
				request.setQueryParameter(key, attributes.get(key));
			}
		}
		// Null on a region's first ListQueues page and for every GetQueueAttributes call, so
		// NextToken is sent only for later pages.
		if (nextToken !=null && !nextToken.isEmpty())
		{
			request.setQueryParameter("NextToken", nextToken);
		}
		request.setAuthorizationPolicy(
			new AwsAuthorizationPolicy(
				"sqs",
				region,
				context.getAccount().getCredential()
			)
		);
		return request;
	}

	@Override
	public void discoverResources(final AwsDiscovererContext context, final DataQueue dataQueue)
	{
		logger.info("Discovery Started : Sqs Queues");

		List<Future<JSONObject>> totalregionsFuturesList = new ArrayList<>();
		try
		{
			HashMap<String, String> regionsMap = new HashMap<>();
			context.getAccount().getRegions().forEach(region -> regionsMap.put(region, null));
			ArrayList<String> regionToRemove = new ArrayList<>();

			ArrayList<String> statusMessages = new ArrayList<>(context.getAccount().getRegions().size());

			while(!regionsMap.isEmpty()) {
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()) {
					final AwsHttpRequest request = buildRequest(context,
							regionEntry.getKey(),
							SqsConstants.Actions.ListQueues.name(),
							SqsConstants.marker,
							regionEntry.getValue());

					Future<JSONObject> resultFuture = context.getExecutorService()
							.submitTask(new AwsGetResourceTask(request, context.getHttpClient()));

					totalregionsFuturesList.add(resultFuture);
				}

				// Futures were added in the map's iteration order, and the map is not structurally
				// changed before this loop (setValue keeps the order), so idx pairs each region
				// with its own future.
				int idx = 0;
				for (Map.Entry<String, String> regionEntry : regionsMap.entrySet()){
					JSONObject queueUrlHolder;
					try
					{
						queueUrlHolder = totalregionsFuturesList.get(idx++).get();
						Objects.requireNonNull(queueUrlHolder);
					}
					catch (InterruptedException | ExecutionException | RuntimeException e)
					{
						ErrorUtil.printExceptionMessage(e, "sqs", regionEntry.getKey(), SqsConstants.Actions.ListQueues.name());
						// A failed or null response drops the region after this round; the other
						// regions keep going.
						regionToRemove.add(regionEntry.getKey());
						continue;
					}

					// A response without these objects is recorded with a fetch count of 0, and
					// the region is dropped.
					try
					{
						queueUrlHolder = queueUrlHolder.getJSONObject("ListQueuesResponse").getJSONObject("ListQueuesResult");
					}
					catch (Exception e)
					{
						statusMessages.add("Region : " +  regionEntry.getKey() + " : FetchCount : 0 ");
						regionToRemove.add(regionEntry.getKey());
						continue;
					}
					processJSONByPath(queueUrlHolder, keyPathsToCheckList);
					for (Object qUrl : queueUrlHolder.getJSONArray("QueueUrl"))
					{
						// Writes the URL into the static SqsConstants.attributes map shared by all
						// callers; the request is built from it right after, together with
						// AttributeName.1=All.
						SqsConstants.attributes.put("QueueUrl",(String) qUrl);
						final AwsHttpRequest request = buildRequest(context, regionEntry.getKey(),
								SqsConstants.Actions.GetQueueAttributes.name(),
								SqsConstants.attributes,
								null);

						JSONObject describeQueue;
						try
						{
							describeQueue = context.getHttpClient().execute(request);
							Objects.requireNonNull(describeQueue);
						}
						catch (RuntimeException e)
						{
							// A failed call skips only this queue, but the region is still marked
							// for removal after this round.
							ErrorUtil.printExceptionMessage(e, "sqs", regionEntry.getKey(), SqsConstants.Actions.GetQueueAttributes.name());
							regionToRemove.add(regionEntry.getKey());
							continue;
						}

						describeQueue = describeQueue.getJSONObject("GetQueueAttributesResponse").getJSONObject("GetQueueAttributesResult");
						processJSONByPath(describeQueue, keyPathsToCheckDescribe);
						describeQueue = parseResult(describeQueue, regionEntry.getKey(), context);
						addAwsParams(describeQueue, AwsResources.DESCRIBE_QUEUES,context.getAccount().getId());
						dataQueue.add(describeQueue);
					}

					// A non-empty token becomes the region's map value, so the next round asks for
					// the following page.
					String token = getPaginationToken(queueUrlHolder);
					if(!token.isEmpty()) {
						regionEntry.setValue(token);
					}
					else
					{    // Reached the last page
						regionToRemove.add(regionEntry.getKey());
					}

					statusMessages.add("Region : " + regionEntry.getKey() + " : FetchCount : " + queueUrlHolder.getJSONArray("QueueUrl").length());
				}

				// Futures are cleared for the next round, and finished regions are removed only
				// after both entry loops, so the HashMap is never changed while it is iterated.
				totalregionsFuturesList.clear();
				for (Iterator<String> iterator = regionToRemove.iterator();
					 iterator.hasNext(); )
				{
					regionsMap.remove(iterator.next());
					iterator.remove();
				}

			}
			logger.info("Sqs Queues discovery :: "+statusMessages);
			logger.info("Discovery Ended : Sqs Queues");
		}
		catch (Exception e)
		{
			logger.error("Failure while discovering Sqs Queues resources.", e);
		}
	}

	public JSONObject parseResult(
		JSONObject result,
		String region,
		AwsDiscovererContext context
	){
		// Adds region and owner, then copies each Name/Value pair of Attribute to a top-level key,
		// so {Name: VisibilityTimeout, Value: 30} becomes VisibilityTimeout=30.
		result.put("region", region);
		result.put("ownerId", context.getAccount().getAccountId());
		for(Object attr: result.getJSONArray("Attribute"))
		{
			JSONObject attribute = (JSONObject) attr;
			String name = attribute.getString("Name");
			Object value = attribute.get("Value");
			// These two values are JSON text with &quot; entities; they are unescaped and stored
			// as objects.
			if (name.equalsIgnoreCase("Policy") || name.equalsIgnoreCase("RedrivePolicy")){
				value = ((String) value).replaceAll("&quot;","\"");
				result.put(name, new JSONObject((String) value));
			}
			else
			{
				result.put(name, value);
			}
		}
		// When the attributes include KmsMasterKeyId, keyAliasArn is built from the account, the
		// region, service kms, an empty resource type and that key id.
		if(result.has("KmsMasterKeyId"))
		{
			String awsGenId_Alias = new AwsUniqueIdBuilder()
					.withAccountId(context.getAccount().getAccountId())
					.withRegion(region)
					.withService("kms")
					.withResourceType("")
					.withResourceName((String) result.get("KmsMasterKeyId"))
					.build();
			result.put("keyAliasArn",awsGenId_Alias);
		}
		String arn = result.getString("QueueArn");
		// The text after the last colon of the ARN is the name, so
		// arn:aws:sqs:us-east-1:123456789012:orders gives orders; it also becomes resourceId and
		// resourceName, while awsGenId keeps the full ARN.
		result.put("QueueName",arn.substring(arn.lastIndexOf(":")+1));
		result.put("resourceId",arn.substring(arn.lastIndexOf(":") + 1));
		result.put("resourceName",arn.substring(arn.lastIndexOf(":") + 1));
		result.put("awsGenId",result.getString("QueueArn"));

		return result;
	}
}
