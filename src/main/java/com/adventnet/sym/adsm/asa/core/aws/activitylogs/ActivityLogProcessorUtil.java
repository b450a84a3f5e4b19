/*
 * Static helpers that turn a CloudTrail event, given as the SDK Event and as its parsed JSON, into
 * display values: a user name, the identity type and ARN, and a comma-separated resource list. For
 * resources, getResourceAndSetType uses configured paths from EventResourcePathCache when the
 * event has any, and otherwise the event's own resource lists. Its helpers also write a
 * "resourceType" field into the passed JSON, so callers read that field only after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.activitylogs;

import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;
import com.amazonaws.services.cloudtrail.model.Event;
import com.amazonaws.services.cloudtrail.model.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityLogProcessorUtil {  
	private static final Logger LOGGER = LoggerFactory.getLogger(ActivityLogProcessorUtil.class);
	
	/**
	 * Order of choice: the SDK username if non-empty, then "-" when there is no userIdentity, then
	 * a choice by identity type. Nested optString defaults apply only to absent keys, so Directory
	 * tries userName, then principalId, then arn.
	 */
	public static String getUserName(Event event, JSONObject eventJSON) {
		// Prefer the username reported directly on the event.
		if(event.getUsername() != null && !event.getUsername().isEmpty()) {
			return event.getUsername();
		}
		
		JSONObject userIdentity = eventJSON.optJSONObject("userIdentity");
		if(userIdentity == null) return "-";
		
		String type = getUserIdentityType(eventJSON);
		
		switch (type) {
			case "Root": 
				String userName = userIdentity.optString("userName");
				// Example: userName "admin" gives "Root ( admin ) " with its trailing space, and
				// no userName gives "Root".
				return userName.isEmpty() ? "Root" : "Root ( " + userName + " ) " ;
			
			case "IAMUser":
				return userIdentity.optString("userName");
			
			case "AssumedRole":
			case "Role": 
			case "FederatedUser": 
				// getJSONObject throws when sessionContext or sessionIssuer is missing, and this
				// method does not catch it.
				JSONObject sessionIssuer = userIdentity.getJSONObject("sessionContext").getJSONObject("sessionIssuer");
				return sessionIssuer.optString("userName",sessionIssuer.optString("arn"));
				
			case "Directory": 
				return userIdentity.optString("userName",userIdentity.optString("principalId",userIdentity.optString("arn")));
				
			case "AWSAccount": 
				return userIdentity.optString("accountId");
				
			case "AWSService": 
				return userIdentity.optString("invokedBy");
				
			case "IdentityCenterUser":
				String userId = userIdentity.getJSONObject("onBehalfOf").getString("userId");
				return userIdentity.getString("accountId") + " ( on behalf of " +  userId + " ) " ;
			
			case "SAMLUser":
			case "WebIdentityUser":
				return userIdentity.optString("userName",userIdentity.optString("principalId"));
			
			// Reached when userIdentity has no type, since getUserIdentityType then returns
			// "Unknown"; types not listed here go to default.
			case "Unknown": 
				return userIdentity.optString("arn", userIdentity.optString("invokedBy",userIdentity.optString("accountId")));
				
			default:
				return "Unknown";
		} 
	}
	
	public static String getUserIdentityType(JSONObject eventJSON) {
		JSONObject userIdentity = eventJSON.optJSONObject("userIdentity");
		if(userIdentity == null) return "Unknown";

		return userIdentity.optString("type","Unknown");
	}
	
	/**
	 * Always a String despite the Object return type: the arn, or "-" when userIdentity or its arn
	 * is absent.
	 */
	public static Object getUserIdentityARN(JSONObject eventJSON) {
		JSONObject userIdentity = eventJSON.optJSONObject("userIdentity");
		if(userIdentity == null) return "-";
		
		return userIdentity.optString("arn","-");
	}
	
	/**
	 * Returns resource names joined by ", " and sets eventJSON's "resourceType". Sources in order:
	 * configured paths for the key, then the SDK resource list, then the JSON "resources" array,
	 * else "" with type "-". Any exception, such as getString on a missing eventSource, is logged
	 * and gives "".
	 */
	public static String getResourceAndSetType(JSONObject eventJSON, List<Resource> eventResources) {
		try{
			String sourceUrl = eventJSON.getString("eventSource"), eventName = eventJSON.getString("eventName");
			String key = sourceUrl + ":" + eventName;
			
			List<AwsResourcePath> resourcePathList = EventResourcePathCache.getInstance().get(key);
			
			// An empty list, stored for an event with no configured path rows, counts as no entry.
			if(resourcePathList == null || resourcePathList.isEmpty()) {
				if(eventResources.isEmpty()) {
					
					JSONArray resourcesObj = eventJSON.optJSONArray("resources");
					if(resourcesObj == null || resourcesObj.isEmpty()) { //If no resources found at all, return empty
						eventJSON.put("resourceType","-");
						return "";
					}
					else {
						return getAsTypeNamePair(resourcesObj, eventJSON);
					}
				}
				else {
					return getAsTypeNamePair(eventResources, eventJSON);
				}
			}
			else {
				return parseResources(resourcePathList, eventJSON);
			}
		}
		catch(Exception e) {
			LOGGER.error("Error processing resource details for event: {}", eventJSON, e);
		}
		return "";
	}
	
	private static String getAsTypeNamePair(List<Resource> eventResources, JSONObject eventJSON) {
		List <String> names = new ArrayList<>(eventResources.size());
		List <String> types = new ArrayList<>(eventResources.size());
		for(Resource resource : eventResources) {
			names.add(resource.getResourceName());
			types.add(resource.getResourceType());
		}
		eventJSON.put("resourceType", String.join(", ", types));

		return String.join(", ", names);
	}
	
	private static String getAsTypeNamePair(JSONArray resources, JSONObject eventJSON) {
		List <String> names = new ArrayList<>(resources.length());
		List <String> types = new ArrayList<>(resources.length());
		
		for(int i = 0; i < resources.length(); i++) {
			JSONObject resource = resources.getJSONObject(i);
			// Entries without ARN are skipped, and an absent type adds "", so types stay aligned
			// with names.
			if(resource.has("ARN")) {
				names.add(resource.getString("ARN"));
				types.add(resource.optString("type"));	//No guarantee of having this.
			}
		}
		eventJSON.put("resourceType", String.join(", ", types));
		return String.join(", ", names);
	}

	/**
	 * Resolves each configured path and joins the non-empty values. A separator is written before
	 * a value only if the previous value was non-empty, and a trailing one is cut after the loop.
	 * Example with values "a", "", "b": "a", then ", " before the empty value, then "b" with no
	 * separator, giving "a, b". With "a", "" the builder holds "a, ", trim leaves "a," and the
	 * comma is dropped.
	 */
	private static String parseResources(List<AwsResourcePath> resourcePathList, JSONObject eventJSON) {
		JSONTraverser traverser = new JSONTraverserExtended();
		StringBuilder resourcesCSVBuilder = new StringBuilder();
		List<String> types = new ArrayList<>(); 
		boolean appendComma = false;
		for (AwsResourcePath resourcePath : resourcePathList) {
			if (appendComma) {
				resourcesCSVBuilder.append(", ");
			}
	
			String path = resourcePath.getPath();
			String valueStr = "";
	
			Object value = traverser.getValue(eventJSON, path, PropertyType.STRING);
	
			if (value != null) {
				if (value instanceof List) {
					valueStr = String.join(", ", flattenList((List<?>) value));
				} else {
					valueStr = value.toString();
				}
			}
	
			String type;
			// An ARN value with several configured types is narrowed by inferType, and a single
			// configured type is used as is; otherwise several types give "-".
			if(resourcePath.isArn() && !valueStr.isEmpty()) {
				if(resourcePath.getResourceTypes().contains(",")) {
					type = inferType(valueStr, resourcePath);
				}
				else {
					type = resourcePath.getResourceTypes();
				}
			}
			else {
				type = resourcePath.getResourceTypes().contains(",") ? "-" : resourcePath.getResourceTypes();
			}
				
			if(valueStr.isEmpty()) {
				appendComma = false;
			}
			else {
				appendComma = true;
				
				// Each type is kept once, in first-seen order, and only for paths that produced a
				// value.
				if(!type.isEmpty() && !type.equalsIgnoreCase("-") && !types.contains(type)) {
					types.add(type);
				}
				resourcesCSVBuilder.append(valueStr);
			}
		}
		String resourcesCSV = resourcesCSVBuilder.toString().trim(); 

		if (!resourcesCSV.isEmpty() && resourcesCSV.charAt(resourcesCSV.length() - 1) == ',') {
			resourcesCSV = resourcesCSV.substring(0, resourcesCSV.length() - 1);
		}
		
		if(types.isEmpty()) {
			eventJSON.put("resourceType","-");
		}
		else {
			eventJSON.put("resourceType", String.join(", ", types));
		}
		
		if (resourcesCSV.isEmpty() && !eventJSON.optString("errorCode").isEmpty()) {
			LOGGER.debug("Paths: {} for eventID: {} returned empty",resourcePathList.stream().map(AwsResourcePath::getPath).collect(Collectors.toList()), eventJSON.getString("eventID"));
		}

		return resourcesCSV;
	}
	
	private static List<String> flattenList(List<?> valueList) {
		List<String> returnList = new ArrayList<>();
		for (Object value : valueList) {
			if (value instanceof List) {
				returnList.addAll(flattenList((List<?>) value));
			} else {
				returnList.add(value.toString()); 
			}
		}
		return returnList;
	}
	
	/**
	 * Takes the resource part, the sixth piece of a split on ':' with a limit of six, and cuts it
	 * at whichever of ':' or '/' comes first. Example: "arn:aws:ec2:us-east-1:123:instance/i-1"
	 * gives "instance/i-1", then "instance", which validateAndGetType maps. Fewer than six pieces,
	 * or a part with neither separator, gives "-". For joined ARNs only the first one decides.
	 */
	private static String inferType(String arn, AwsResourcePath resourcePath) {
		String type = "-";
		String[] arnParts = arn.split(":", 6);
		if (arnParts.length < 6 || arnParts[5].isEmpty()) {
			LOGGER.error("Failed to parse ARN: {}", arn);
		}
		else {
			
			String resourcePart = arnParts[5];
			
			// Index of the first ':' in the resource part; the next line finds the first '/'.
			int firstIndexOfSlash = resourcePart.indexOf(':');
			int firstIndexOfColon = resourcePart.indexOf('/');
			String inferredType;

			if (firstIndexOfColon != -1 || firstIndexOfSlash != -1) {
				if (firstIndexOfColon == -1) {
					inferredType = resourcePart.substring(0, firstIndexOfSlash);
				} else if (firstIndexOfSlash == -1) {
					inferredType = resourcePart.substring(0, firstIndexOfColon);
				} else {
					int idx = Math.min(firstIndexOfColon, firstIndexOfSlash);
					inferredType = resourcePart.substring(0, idx);
				}
				
				type = validateAndGetType(resourcePath, inferredType);
			}
		}

		return type;
	}

	/**
	 * Pairs two comma-separated lists by position: the index of inferredType in
	 * resourceTypesToCheck selects the entry of resourceTypes. Example: check list
	 * "instance,volume", types "Instance,Volume" and inferred "volume" give "Volume". Matching is
	 * exact and case-sensitive, and entries are not trimmed; no match or a null check list gives
	 * "-".
	 */
	private static String validateAndGetType(AwsResourcePath resourcePath, String inferredType) {
		String type = "-";
		String resourceTypes = resourcePath.getResourceTypes();
		String resourceTypesToCheck = resourcePath.getResourceTypesToCheck();
		if(resourceTypesToCheck != null) {
			String[] typesToCheckArr = resourceTypesToCheck.split(",");
			String[] typesArr = resourceTypes.split(",");

			int idx = -1;
			for(int i=0; i<typesToCheckArr.length; i++) {
				if(typesToCheckArr[i].equals(inferredType)) {
					idx = i;
					break;
				}
			}
			if(idx != -1) {
				type = typesArr[idx];
			}
			
		 }
		return type;
	}
}
