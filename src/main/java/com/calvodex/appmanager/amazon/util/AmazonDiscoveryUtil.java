/*
 * Helpers for AWS discovery that read values out of XML or JSON API responses according to a
 * metadata type, turn list responses into iterable node lists or JSON arrays, and follow
 * pagination markers by adding them to the next request. It also renders discovered child monitors
 * into a delimited text format. The only stateful path, which uses props and resourceID, finds
 * child monitors stored in the database whose resources no longer answer a GET call, and deletes
 * or unmanages them. checkMOList reads the stored monitors, checkAndAddDeletedMonitors resolves
 * each one's region and probes it, and deleteOrUnmanageMonitors acts on the collected ids per
 * service type.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonFrameworkConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.me.apm.server.audit.AuditUtil;

import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AmazonDiscoveryUtil {

	
	/**
	 * Request properties passed to AWSUtil.getPropsForGETAPI when probing whether a stored child
	 * resource still exists.
	 */
	Properties props;
	/**
	 * Parent monitor id; it scopes the stored-monitor query, the audit entry and every log line of
	 * the deletion path.
	 */
	int resourceID;

	public AmazonDiscoveryUtil(Properties props, int resourceID) {
		this.props = props;
		this.resourceID = resourceID;
	}

	/**
	 * metadata[0] holds a path or literal and metadata[1] says how to read it; an optional
	 * metadata[2] names a CustomValueCalculator method that post-processes the result. An
	 * unmatched type leaves null for that step. On an exception it logs and returns whatever was
	 * resolved before the failure, so a failing first step yields null.
	 */
	public static String getValueForMonitorArguments(Object[] metadata, Object object, String region, Properties monitorProps) {
		String toReturn = null;
		try {
			String value = metadata[0].toString();
			AmazonCustomTypes type = (AmazonCustomTypes) metadata[1];
			if (type == AmazonCustomTypes.XML_PATH) {
				XPathExpression expr = XPathFactory.newInstance().newXPath().compile(value);
				// With no return type given, XPath evaluates to a string, which is empty when
				// nothing matches.
				toReturn = (String) expr.evaluate(object);
			} 
			else if (type == AmazonCustomTypes.CONSTANT) {
				toReturn = value;
			} 
			else if (type == AmazonCustomTypes.MONITOR_PROPS) {
				toReturn = monitorProps.getProperty(value);
			} 
			else if (type == AmazonCustomTypes.REGION) {
				toReturn = region;
			} 
			else if (type == AmazonCustomTypes.JSON_PATH) {
				toReturn = (String) CloudUtility.getValueFromJSONPath(object, value);
			}
			// The region is written into the caller's monitorProps, so it stays visible after this
			// call returns. The custom method gets both the raw path and the value already
			// resolved above.
			if (metadata.length > 2) {
				// must be a custom value calculation
				monitorProps.put("CurrentRegion", region);
				toReturn = getCustomValue((String) metadata[2], object, monitorProps, value, toReturn);
			}
		} catch (Exception e) {
			AMLog.debug("AmazonFrameworkDCUtil::getValueForMonitorArguments()::Exception while getting value for monitor arguments::" + "metadata=" + Arrays.toString(metadata) + "::" + e.getMessage());
		}

		return toReturn;
	}

	/**
	 * Builds a CustomValueCalculator through its six-argument constructor, with null for the
	 * Document and the second Properties, then invokes the public no-argument method named
	 * methodName and casts its result to String. If any step fails, the incoming value is returned
	 * unchanged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String getCustomValue(String methodName, Object object, Properties monitorProps, String path, String value) {
		String toReturn = value;
		try {

			Class customFormatClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
			Constructor constructorFormat = customFormatClass.getConstructor(String.class, String.class, Object.class, Document.class, Properties.class, Properties.class);
			CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(path, value, object, null, monitorProps, null);
			toReturn = (String) customFormatClass.getMethod(methodName).invoke(customValueCalculator);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::" + monitorProps.getProperty("resourceid") + "::" + monitorProps.getProperty("RESOURCETYPE") + "::getCustomValue()::Error while fetching custom value for path::" + value + "::Exception Message::" + e.getMessage());
		}

		return toReturn;
	}

	/**
	 * The return type depends on the list parsing type: XML types give a NodeList, and JSON types
	 * give whatever the JSON path yields. Unknown types and exceptions give null.
	 */
	public static Object getListOfResources(AmazonAPIConstants monitorConstantClassObject, Object object) {
		try {

			AmazonCustomTypes type = monitorConstantClassObject.getListAPIParsingType();
			String nodeName = monitorConstantClassObject.getXmlNodeName();

			if (type == AmazonCustomTypes.CHILD_XML_NODE) {
				// getElementsByTagName matches elements of that name at any depth, not only direct
				// children.
				return ((Document) object).getElementsByTagName(nodeName);
			}
			else if (type == AmazonCustomTypes.NODE_SET) {
				return (NodeList) AWSUtil.getValueForXMLPath(object, nodeName, XPathConstants.NODESET);
			}
			else if (type == AmazonCustomTypes.LIST_JSON_OBJECTS) {
				return CloudUtility.getValueFromJSONPath(object, nodeName);

			} 
			else if (type == AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT) {
				// A lone object is wrapped so callers can always iterate an array; for example
				// {"a":1} becomes [{"a":1}].
				Object value = CloudUtility.getValueFromJSONPath(object, nodeName);
				if (value instanceof JSONObject) {
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(value);
					return jsonArray;
				}
				return value;

			} 
			else if (type == AmazonCustomTypes.JSON_ARRAY_LIST) {
				// Scalar arrays are wrapped per element, so ["x","y"] becomes
				// [{"value":"x"},{"value":"y"}] and each entry can be read with the path "value".
				JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(object, nodeName);
				if (values == null) {
					return null;
				}
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < values.length(); i++) {
					jsonArray.put(new JSONObject().put("value", values.get(i)));
				}
				return jsonArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::getListOfResources()::Exception while getting list of resources::" + e.getMessage());
		}

		return null;
	}
	
	/**
	 * listOfChildMonitors maps each service type to the resource names found in the current
	 * discovery. Stored monitors of framework types, excluding EC2Instance, are scanned, and the
	 * query flag is true only when the action is "Unmanage" (case-insensitive). Any exception ends
	 * the scan and skips the delete/unmanage step.
	 */
	public void checkMOList(Map<String, List<String>> listOfChildMonitors, String deletedResourceAction) {
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		Map<String, List<String>> deletedMonitors = new HashMap<>();
		try {
			// The list is copied so that removing EC2Instance does not alter the shared constant
			// list.
			List<String> monitorsWithoutEC2 = new ArrayList<>(AmazonFrameworkConstants.FRAMEWORK_MONITORS);
			monitorsWithoutEC2.remove("EC2Instance");
			resultSet = AWSUtil.getResultSetForQuery(preparedStatement, monitorsWithoutEC2, "Unmanage".equalsIgnoreCase(deletedResourceAction), resourceID);
	        while(resultSet.next()) {
	        	checkAndAddDeletedMonitors(listOfChildMonitors, resultSet, deletedMonitors);
	        }
	        deleteOrUnmanageMonitors(deletedResourceAction, deletedMonitors);
		} catch (Exception e) {
			AMLog.debug("AmazonDiscoveryUtil::" + resourceID + "::checkMOList()::Exception while checking MO list for deleted resources::" + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		}
	}

	/**
	 * A stored monitor becomes a candidate only if its name is missing from this discovery's list
	 * for its type. It is then probed with a GET call and recorded only if AWSUtil reports it
	 * deleted, so a resource that is merely absent from the list but still answers is left alone.
	 * Only SQLException is caught here, so other exceptions reach checkMOList.
	 */
	private void checkAndAddDeletedMonitors(Map<String, List<String>> listOfChildMonitors, ResultSet resultSet, Map<String, List<String>> deletedMonitors) {
		try {
			String monitorType = resultSet.getString("TYPE");
			String resourceName = resultSet.getString("RESOURCENAME");
			String resourceId = resultSet.getString("RESOURCEID");

			if (!listOfChildMonitors.containsKey(monitorType) || !listOfChildMonitors.get(monitorType).contains(resourceName)) {
				String region = getRegionForResource(resourceName, monitorType, resourceId);
				Object[] replaceParams = getReplaceableParams(monitorType, resourceName, resourceId, region);
				Properties apiResponse = AWSUtil.getPropsForGETAPI(props, monitorType, region, replaceParams);
				boolean deleted = AWSUtil.checkIfResourceDeleted(monitorType, apiResponse);
				if (deleted) {
					if (deletedMonitors.containsKey(monitorType)) {
						deletedMonitors.get(monitorType).add(resourceId);
					} else {
						// The list is wrapped in an ArrayList because Collections.singletonList is
						// immutable and later ids of the same type are appended.
						deletedMonitors.put(monitorType, new ArrayList<>(Collections.singletonList(resourceId)));
					}
				}
			}
		} catch (SQLException e) {
			AMLog.debug("AmazonDiscoveryUtil::" + resourceID + "::checkAndAddDeletedMonitors()::Exception while getting resource name and resource id for deleted resources::" + e.getMessage());
		}
	}

	/**
	 * For SimpleQueueService the region is the second dot-separated part of the name (for example
	 * "a.b.c" gives "b"). For an ARN the region is parsed from the ARN, and the per-type args
	 * table is the fallback for a blank result or a name that is not an ARN.
	 */
	private String getRegionForResource(String resourceName, String monitorType, String resourceId) {
		if ("SimpleQueueService".equals(monitorType)) {
			return StringUtils.isNotBlank(resourceName) ? resourceName.split("\\.")[1] : null;
		}
		if(resourceName.startsWith("arn")) {
			String region = AWSUtil.parseRegionCodeFromARN(resourceName);
			if(StringUtils.isBlank(region)) {
				return getRegionFromArgs(monitorType, resourceId);
			}
			return region;
		}
		return getRegionFromArgs(monitorType, resourceId);
	}

	/**
	 * Looks up REGION in the per-type table AM_ARGS_<typeId>, where a type id of -1 skips the
	 * query. The table name is built only from an int and the resource id is bound as a parameter.
	 * No row or an exception yields null.
	 */
	private String getRegionFromArgs(String monitorType, String resourceID) {
		String region = null;
		PreparedStatement prdStmt1 = null;
		ResultSet rs = null;
		try {
			int typeID = Integer.parseInt(Constants.getTypeId(monitorType));
			if (typeID != -1) {
				String regionQuery = "SELECT " + DBQueryUtil.escapeDBColumn("REGION") + " FROM AM_ARGS_" + typeID + " WHERE "
						+ DBQueryUtil.escapeDBColumn("resourceid") + "=?";
				prdStmt1 = AMConnectionPool.getPreparedStatement(regionQuery);
				prdStmt1.setInt(1, Integer.parseInt(resourceID));
				rs = AMConnectionPool.executeQuery(prdStmt1);
				if (rs.next()) {
					region = rs.getString("REGION");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::getDefaultRegion()::Exception while getting default region for monitor type::" + monitorType + "::" + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt1);
		}
		return region;
	}
	
	/**
	 * Reflectively calls getGetApiParam on the matching constants class, for example
	 * "SimpleQueueService" maps to ...constants.SimpleQueueServiceConstants. It then fills those
	 * parameters with the resource's id, name and region.
	 */
	private static Object[] getReplaceableParams(String monitorType, String resourceName, String resourceID, String region) {
		Object[] replaceParams = (Object[])CloudUtility.invokeReflectionMethod("com.calvodex.appmanager.amazon.constants." + monitorType + "Constants", "getGetApiParam", false);
		return AWSUtil.getReplacedParams(monitorType, resourceID, replaceParams, resourceName, region, null);
	}

	/**
	 * Only "Delete" (case-insensitive) audits and deletes. Any other action unmanages. A failure
	 * for one service is logged and the remaining services are still processed.
	 */
	private void deleteOrUnmanageMonitors(String deletedResourceAction, Map<String, List<String>> deletedMonitors) {
		if (!deletedMonitors.isEmpty()) {
			for (Entry<String, List<String>> deletedMonitorsEntry : deletedMonitors.entrySet()) {
				String service = deletedMonitorsEntry.getKey();
				List<String> deletedMonitorsList = deletedMonitorsEntry.getValue();
				try {
					// The array is pre-sized so that toArray fills it in place instead of
					// allocating a new one.
					String[] deletedResources = new String[deletedMonitorsList.size()];

					if ("Delete".equalsIgnoreCase(deletedResourceAction)) {
						AmazonDiscoveryUtil.auditAndDeleteMonitors(resourceID, service, deletedMonitorsList, deletedResources);
					} else {
						DataCollectionControllerUtil.updateUnManageMonitors(deletedMonitorsList.toArray(deletedResources) , null);
					}
				} catch (Exception e) {
					AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::unmanageOrDeleteResource()::servicename=" + service + "::Exception in unmanaging or deleting resource::" + deletedMonitors);
				}
			}
		}
	}
	
	public static void auditAndDeleteMonitors(int resourceID, String serviceName, List<String> deletedResourcesToBeRemoved, String[] deletedResources) {
		// The audit entry records the type, parent id and count before deletion, so it is written
		// even if the delete then fails.
		auditDeletedMonitors(resourceID, serviceName, deletedResourcesToBeRemoved.size());
		DataCollectionDBUtil.deleteMonitor(deletedResourcesToBeRemoved.toArray(deletedResources), new Properties(), serviceName);
	}

	public static void auditDeletedMonitors(int resourceId, String monitorType, int size) {
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(10, resourceId, "am.webclient.awsservices.audit.ondeletion", new String[] { monitorType, String.valueOf(resourceId), String.valueOf(size) }, System.currentTimeMillis());
	}

	
	/**
	 * Writes, for each service, a start marker, a '|'-separated header row ending in "Monitor
	 * VMS", and one row per monitor whose last column is true only when childDiscovery is 2. Then
	 * come an end marker and a "<count metric>=<size>" line. For example, headers [Resource Name,
	 * State] give "Resource Name|State|Monitor VMS" and "r1|ok|true". Headers starting with "__"
	 * are internal and are skipped in both rows, keeping the columns aligned.
	 */
	public static void convertDiscoveredMonitorsToCONFFormat(Map<String, List<Map<String, String>>> discoveredMonitorsMap, StringBuilder toReturn, Map<String, Set<String>> monitorHeaders, int childDiscovery, Map<String, List<String>> listOfChildMonitors, boolean isAmazonPIandDIAreSame, StringBuilder amazonInventoryDataInConfFormat) {
		// retainAll on the key set prunes the caller's map itself, and it guarantees that
		// monitorHeaders.get(serviceName) is non-null below.
		discoveredMonitorsMap.keySet().retainAll(monitorHeaders.keySet());
		for (Entry<String, List<Map<String, String>>> serviceEntries : discoveredMonitorsMap.entrySet()) {
			String serviceName = serviceEntries.getKey();
			toReturn.append(MessageFormat.format("<--childresource {0} starts-->", serviceName)).append("\n");
			for (String header : monitorHeaders.get(serviceName)) {
				if (header.startsWith("__")) {
					continue;
				}
				toReturn.append(header).append("|");
			}
			toReturn.append("Monitor VMS").append("\n");
			List<String> childMonitors = new ArrayList<>();
			for (Map<String, String> monitorDetails : serviceEntries.getValue()) {
				// The names collected here replace any earlier list for this service in
				// listOfChildMonitors.
				childMonitors.add(monitorDetails.get("Resource Name"));
				for (String header : monitorHeaders.get(serviceName)) {
					if (header.startsWith("__")) {
					continue;
				}
				// A header with no value in this monitor prints as "null".
				toReturn.append(monitorDetails.get(header)).append("|");
				}
				toReturn.append(childDiscovery == 2).append("\n");
			}
			listOfChildMonitors.put(serviceName, childMonitors);
			toReturn.append(MessageFormat.format("<--childresource {0} ends-->", serviceName)).append("\n");
			toReturn.append(AWSUtil.getCountMetricName(serviceName)).append("=").append(serviceEntries.getValue().size()).append("\n");
			if (!isAmazonPIandDIAreSame) {
				// When the two data sets differ, the count line is also written to the inventory
				// builder.
				amazonInventoryDataInConfFormat.append(AWSUtil.getCountMetricName(serviceName)).append("=").append(serviceEntries.getValue().size()).append("\n");
			}

		}

	}

	/**
	 * Uses the first pagination entry: the key is the query parameter name and the value is an
	 * XPath to the next marker. A non-blank marker is added to apiRequests and true is returned,
	 * so the caller can reissue the request. No details, a blank marker or an exception give
	 * false.
	 */
	public static boolean hasNextPageInXMLResponse(AmazonAPIConstants monitorConstantClassObject, Document document, APIRequests apiRequests) {
		try {
			Map<String, String> paginationMap = monitorConstantClassObject.getPaginationDetails();
			if (paginationMap == null || paginationMap.isEmpty()) {
				return false;
			}
			Entry<String, String> paginationDetails = paginationMap.entrySet().iterator().next();
			String paginationParamName = paginationDetails.getKey();
			String paginationParamPath = paginationDetails.getValue();
			XPathExpression expr = XPathFactory.newInstance().newXPath().compile(paginationParamPath);
			String nextMarker = (String)expr.evaluate(document);
			
			// The double negation makes this an isBlank check: null, empty or whitespace markers
			// end paging.
			if(!StringUtils.isNotBlank(nextMarker)) {
				return false;
			}
			
			apiRequests.addQueryParam(paginationParamName,nextMarker);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::hasNextPage()::Exception while checking if there is a next page::" + e.getMessage());
		}

		return false;
	}
	
	/**
	 * Entries are read in the map's iteration order, so the marker entry must come first and an
	 * optional mode entry second. The modes are: ReplaceInPayload=true sends {name: marker} as the
	 * payload, ParseValue=X extracts query parameter X from a marker URL, and decodeValue=true
	 * URL-decodes the marker. Null pagination details throw inside the try, so the method returns
	 * false.
	 */
	public static boolean hasNextPageInJSONResponse(AmazonAPIConstants monitorConstantClassObject, JSONObject jsonObject, APIRequests apiRequests) {
		try {
			
			Iterator<Entry<String, String>> iterator = monitorConstantClassObject.getPaginationDetails().entrySet().iterator();
			Entry<String, String> paginationDetails = iterator.next();
			String paginationParamName = paginationDetails.getKey();
			String paginationParamPath = paginationDetails.getValue();
			String nextMarker = (String)CloudUtility.getValueFromJSONPath(jsonObject, paginationParamPath);
			
			if(!StringUtils.isNotBlank(nextMarker)) {
				return false;
			}
			
			if(iterator.hasNext()) {
				Entry<String, String> nextParams = iterator.next();
				String value = nextParams.getValue();
				if("ReplaceInPayload".equals(nextParams.getKey()) && "true".equalsIgnoreCase(value)) {
					JSONObject payload = new JSONObject();
					payload.put(paginationParamName, nextMarker);
					apiRequests.setPayload(payload);
				}else if("ParseValue".equals(nextParams.getKey()) && StringUtils.isNotBlank(value)){
					String paginationValue = getQueryParameter(nextMarker, value);
					apiRequests.addQueryParam(paginationParamName,paginationValue);
					
				}else if ("decodeValue".equals(nextParams.getKey()) && "true".equalsIgnoreCase(value)) {
					apiRequests.addQueryParam(paginationParamName,URLDecoder.decode(nextMarker, "UTF-8"));
				}
			}else {
				apiRequests.addQueryParam(paginationParamName,nextMarker);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonDiscoveryUtil::hasNextPage()::Exception while checking if there is a next page::" + e.getMessage());
		}

		return false;
	}
	
	/**
	 * Only the text between the first and second '?' is searched. A pair must split into exactly
	 * two parts on '=', so a value that contains '=' is skipped. Returns the decoded value of the
	 * first matching key, or null when there is no query or no match.
	 */
	public static String getQueryParameter(String url, String parameterName) throws Exception { 
		String[] parts = url.split("\\?");
		if (parts.length > 1) {
		String query = parts[1];
		String[] pairs = query.split("&");
		for (String pair : pairs) {
		String[] keyValue = pair.split("="); 
		if (keyValue.length == 2 && keyValue[0].equals(parameterName)) {
		return URLDecoder.decode(keyValue[1],"UTF-8" ); 
				} }
		
		} 	
		return null;
	}
}
