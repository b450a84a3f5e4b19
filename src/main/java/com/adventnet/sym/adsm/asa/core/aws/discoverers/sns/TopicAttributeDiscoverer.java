/*
 * For the topics that TopicDiscoverer lists in one region, it fetches each topic's attributes and
 * hands the topic to a new TopicProcessor instead of a data queue. Each topic is requested with
 * GetTopicAttributes on the HTTP client, one after another. parseResult flattens the key/value
 * entries into one object, fetches the topic's tags and adds the naming fields. It also replaces
 * the Policy JSON text with one record per policy statement. A failure on one topic is logged and
 * that topic is skipped, so the others still run.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.sns;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.processors.sns.TopicProcessor;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicAttributeDiscoverer extends AwsResourceDiscoverer {
	
	private final List<String> keyPathsToCheck = Collections.singletonList("entry");
	private final List<String> policyKeyPathsToCheck = Arrays.asList("Statement", "Statement.Action", "Statement.Resource");
	/**
	 * Used once for each parsed topic to fetch its tags as a JSONArray.
	 */
	TopicTagsDiscoverer topicTagsDiscoverer = new TopicTagsDiscoverer();

	/**
	 * The TopicArn of the listed topic selects whose attributes are returned; if the topic lacks
	 * one, this throws and the outer catch skips it.
	 */
	private static AwsHttpRequest buildRequest(AwsDiscovererContext context, String serviceEndpoint, String region, JSONObject topic) throws URISyntaxException{
		
		String endpoint = serviceEndpoint.replace(
				"${REGION}", 
				region
		);

		AwsHttpRequest request = new AwsHttpRequest(endpoint, "POST");

		request.setQueryParameter("Action", SNSConstants.Actions.GetTopicAttributes.name());
		request.setQueryParameter("Version", SNSConstants.API_VERSION);
		request.setQueryParameter("TopicArn",topic.getString("TopicArn"));

		request.setAuthorizationPolicy(new AwsAuthorizationPolicy("sns", region, context.getAccount().getCredential()));
		
		return request;
	}
	
	@Override
	public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {} 


	/*
	 * To discover topic attributes and trigger topic processor for each discovered topic
	 * @param context
	 * @param region
	 * @param topicList
	*/
	public void discoverTopicAttributes(AwsDiscovererContext context, String region, JSONArray topicList){

		logger.info("Discovery Started: SNS Topic Attributes");	

			String serviceEndpoint = SNSConstants.ENDPOINT;

			for (Object function : topicList) {
				try { 	
					AwsHttpRequest request = buildRequest(context, serviceEndpoint, region, (JSONObject)function);

					JSONObject result;
					// Interrupts and runtime errors, a null body included, are logged and passed
					// to handleForUnknownHostException, and the topic is skipped.
					try {
							result = context.getHttpClient().execute(request);
							Objects.requireNonNull(result);
					}
					catch (InterruptedException | RuntimeException e) {
						ErrorUtil.printExceptionMessage(e, "sns", region, SNSConstants.Actions.GetTopicAttributes.name());
							handleForUnknownHostException(e);
							continue;
					}

					JSONObject topic = parseResult(context, result, region, context.getAccount().getAccountId());
				
					addAwsParams(topic, AwsResources.SNS_TOPICS, context.getAccount().getId());

					// The topic goes to the processor; this method has no data queue.
					new TopicProcessor().processResource(topic); 
					
					logger.info("Discovery Ended: SNS Topic Attributes");
				}
				catch (Exception e) {
					logger.error("Failure while discovering resources.", e);
				}
			}
	}

	public JSONObject parseResult(AwsDiscovererContext context, JSONObject result, String region, String ownerId){
		JSONArray attributeList = new JSONArray();
		JSONObject attribute = new JSONObject();
			
		JSONObject attributeSet = result.getJSONObject("GetTopicAttributesResponse").optJSONObject("GetTopicAttributesResult").optJSONObject("Attributes");
		// If set is null then return 
		if (null == attributeSet) {
				// An empty object is returned, and the caller still passes it to addAwsParams and
				// the processor.
				return attribute;
		}	
			
		processJSONByPath(attributeSet, keyPathsToCheck);
		JSONArray topicItems = attributeSet.getJSONArray("entry");
				
		// Each {key, value} entry becomes one field, so an entry with key TopicArn sets
		// attribute.TopicArn to its value.
		for (Object temp : topicItems) {
			JSONObject attrObj = (JSONObject) temp;		
			String key = attrObj.getString("key");
			attribute.put(key, attrObj.get("value"));

			attributeList.put(attrObj);
		}
			
		String topicArn = attribute.getString("TopicArn");
			// arn:aws:sns:us-east-1:111:orders yields orders; if the name has a slash, only the
			// segment after the first slash is kept.
			String topicName = topicArn.substring(topicArn.lastIndexOf(':') + 1);
				topicName = topicName.contains("/")
                        ? topicName.split("/")[1]
                        : topicName;

			JSONArray tagSet = topicTagsDiscoverer.discoverResources(context, region, topicArn);
			
			attribute.put("resourceName", topicName);
			attribute.put("resourceId", topicName);
			attribute.put("awsGenId", topicArn);
			attribute.put("tagSet", tagSet);
			attribute.put("ownerId", ownerId);
			attribute.put("region", region);

			JSONArray policyList = new JSONArray();
		
			// The Policy attribute holds the policy document as JSON text; a topic without it
			// throws here and is skipped by the caller's catch.
			JSONObject policyDocumentJson = new JSONObject(attribute.getString("Policy"));

			// Statement, Action and Resource are read below as arrays, so they must be
			// arrays after this call.
			processJSONByPath(policyDocumentJson, policyKeyPathsToCheck);
		
		JSONArray statementList = policyDocumentJson.getJSONArray("Statement");

			// A statement may have no Sid; an empty one is stored then
			int idx = 0;
			// Each statement becomes one flat record that repeats the document's Version and Id,
			// the topic ARN and the owner; idx counts the statements from 1.
			for (Object temp : statementList) {
				
				idx++;
			JSONObject statementObj = (JSONObject) temp;
				JSONObject policyDetailSet = new JSONObject();
				
				policyDetailSet.put("Version", policyDocumentJson.optString("Version"));
				policyDetailSet.put("Id", policyDocumentJson.optString("Id"));
				policyDetailSet.put("Arn", topicArn);
				policyDetailSet.put("ownerId", ownerId);

				if(!statementObj.has("Sid")){ 
						policyDetailSet.put("Sid", "");
				}	
				else{ 
						policyDetailSet.put("Sid", statementObj.getString("Sid"));
				}

				policyDetailSet.put("Effect", statementObj.getString("Effect"));

				// Action and Resource are copied as arrays. Principal and Condition are copied
				// only when they are JSON objects, so a string Principal is left out.
				JSONArray jsonArray = statementObj.optJSONArray("Action");
				policyDetailSet.put("Action", jsonArray);

				JSONArray resourceArray = statementObj.optJSONArray("Resource");
				policyDetailSet.put("Resource", resourceArray);

				JSONObject principalObj = statementObj.optJSONObject("Principal");
				if (principalObj != null) {
					policyDetailSet.put("Principal", principalObj);
				}

				JSONObject conditionObj = statementObj.optJSONObject("Condition");
				if (conditionObj != null) {
					policyDetailSet.put("Condition", conditionObj);
				}

				// The qualifier appends the statement index to the policy Id, so with Id P the
				// second statement gets P2 and each statement of a topic has its own id.
				String awsGenId = new AwsUniqueIdBuilder()
						.withAccountId(ownerId)
						.withRegion("us-east-1")
						.withService("sns")
						.withResourceType("topic-inline-policy-detail")
						.withResourceName(attribute.getString("resourceName"))
				.withQualifier(policyDocumentJson.getString("Id") + idx)
						.build();

				policyDetailSet.put("awsGenId", awsGenId);
				policyDetailSet.put("region", region);

				policyList.put(policyDetailSet);
			}

			// The JSON text is replaced by the list of statement records.
			attribute.put("Policy", policyList);

		return attribute;
	}
}
