/*
 * Collects one poll's worth of monitoring data for a single AWS resource and returns it as
 * CONF-style text. callMain reads credentials, type and region from the given properties, loads a
 * per-type constants object by reflection, checks authentication, and then fetches in a fixed
 * order: the main GET API into configMetrics, any additional scalar APIs, resource-level
 * CloudWatch metrics, and then the tables. The steps share state through instance fields: the
 * metric maps, apiResponse, monitorProps and errorBuilder. fetchGETAPIData must run first because
 * every later step reads configMetrics or apiResponse. buildCONFFormatString runs last and writes
 * the scalar values, the tables, the availability line and the collected errors.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonScalarAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonTabularAPIConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.CustomValueCalculator;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is the entry point of the execution of this framework.
 * 
 */
public class AmazonFrameworkDataCollector implements CustomDCInf
{
	/**
	 * Written as script_availability. It is set to "1" on authentication failure, on a deleted
	 * resource unless alerts are stopped for it, and when a resource state is flagged;
	 * script_message is emitted only when it is "1".
	 */
	String availability = "0";
	String accessKey = null;
	String secretAccessKey = null;
	String displayName = null;
	String region = null;
	String monitorType = null;
	String resourceARN;
	/**
	 * Set by fetchGETAPIData when the state metric differs from its expected value. When it is
	 * non-blank, callMain skips all further fetching and buildErrors raises a state alert that
	 * contains this value.
	 */
	String monitorStateForAvailability = null;
	/**
	 * Supplies the default region, the GET API parameters, the scalar and tabular definitions and
	 * the optional util class name, so every fetch step depends on it being loaded first.
	 */
	AmazonAPIConstants monitorConstantClassObject = null; // instance of monitor constant class.
	/**
	 * Poll interval in minutes, used only to compute the %SetEventsCustomStartTime% query window.
	 */
	int pollInterval = -1;
	long monitorResourceID = -1L;
	Properties monitorProps = null;
	ErrorBuilder errorBuilder = null;
	/**
	 * Holds the main GET API result. The GET_API table source reuses it, and every
	 * CustomValueCalculator receives it; setRowValues also places a "tableRow" entry in it for the
	 * length of one custom call.
	 */
	Properties apiResponse = new Properties();

	/**
	 * Accumulates all output; the util class output is appended before the CONF lines that
	 * buildCONFFormatString writes.
	 */
	StringBuilder toReturn = new StringBuilder();
	
	/**
	 * Every configured metric gets an entry, with blank values stored as "N.D". Entries are also
	 * the source for "{name}" placeholders in later API URIs, query parameters and skip
	 * predicates.
	 */
	Map<String, String> configMetrics = new HashMap<>(); // configuration metric and values
																 // for the configuration Metrics fetched
																 //from "Get API"
	Map<String, String> cwMetrics = new HashMap<>(); // CloudWatch metrics
	
	/**
	 * Keyed by table name, then by primary column value (the row key), then by column name.
	 */
	Map<String, Map<String, Map<String, String>>> tabularMetrics = new HashMap<>(); // tabular metrics
	/**
	 * Filled for every table definition, including tables skipped by their predicate.
	 */
	Map<String, Set<String>> tableHeaders = new HashMap<>();

	/**
	 * Delegates to the shared AWSUtil singleton; callMain uses the returned "authentication" and
	 * "error" properties to pick its branch.
	 */
	@Override
	public Properties CheckAuthentication(Properties props)
	{
		return AWSUtil.getInstance().CheckAuthentication(props);
	}

	/**
	 * Runs the whole collection for one poll and returns the accumulated text. Exceptions from any
	 * step reach the catch below.
	 */
	@Override
	public String callMain(Properties props)
	{
		try
		{
			displayName = props.getProperty("displayname");
			accessKey = props.getProperty("accessKey");
			secretAccessKey = props.getProperty("Password");
			monitorType = props.getProperty("RESOURCETYPE");

			// A type-specific key is tried first; a blank result is replaced with the constants
			// default further down, once the constants object exists.
			region = getRegionForMonitor(monitorType, props);
			// A missing or non-numeric interval throws here and ends in the catch block, before
			// any fetch.
			pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));

			// The constants class is chosen by monitor type, so "SimpleQueueService" loads
			// com.calvodex.appmanager.amazon.constants.SimpleQueueServiceConstants. It must be
			// assignable to AmazonAPIConstants.
			String monitorConstantFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType);
			monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(monitorConstantFileName);

			monitorResourceID = Long.parseLong(props.getProperty("resourceid"));
			errorBuilder = new ErrorBuilder(monitorType, monitorResourceID);
			resourceARN = props.getProperty(monitorType + "ARN");
			// Recorded in props, which become monitorProps and are handed to CloudWatch, custom
			// calculators and the util class.
			props.setProperty("DCStartTime", String.valueOf(System.currentTimeMillis()));
			
			region = StringUtils.isNotBlank(region) ? region : monitorConstantClassObject.getDefaultRegion(props);
			// All helper methods read monitorProps, so this assignment must happen before
			// CheckAuthentication and the fetches.
			monitorProps = props;

			Properties checkAuth = CheckAuthentication(props);

			if ("passed".equals(checkAuth.getProperty("authentication")))
			{
				fetchGETAPIData();
				
				// Further fetching happens only when the GET API produced metrics and no
				// unexpected state was detected. A resource in a flagged state therefore reports
				// only its configuration values and the state alert.
				if(!configMetrics.isEmpty() && StringUtils.isBlank(monitorStateForAvailability))
				{
					
					// Fetch data from the additional scalar APIs before the CloudWatch metrics.
					fetchAdditionalScalarAPIData(monitorConstantClassObject.getAdditionalScalarAPIs());
						
					// The table name is null here, so these requests cover the resource-level
					// metrics; their results are merged into cwMetrics.
					CloudWatchAPIRequests cloudWatchAPIRequests =
							new CloudWatchAPIRequests(configMetrics ,null, monitorProps, monitorResourceID, errorBuilder, true);
					cloudWatchAPIRequests.setRegion(region);
					cloudWatchAPIRequests.getMetricData(monitorType, null);
					cwMetrics.putAll(cloudWatchAPIRequests.getCwMetricsOutput());
							
					// Runs after the scalar fetches because table skip predicates and "{name}"
					// placeholders read configMetrics.
					getTabularData();
				}
				
				
				// Runs whether or not data was fetched. The class needs a public constructor
				// taking four Maps, an ErrorBuilder and Properties, plus a public no-arg callMain;
				// its non-null result is appended to the output.
				if (StringUtils.isNotBlank(monitorConstantClassObject.getMonitorUtilClassName()))
				{
					Class<?> utilClass = Class.forName(monitorConstantClassObject.getMonitorUtilClassName());

					Object instance = utilClass.getConstructor(Map.class, Map.class, Map.class,Map.class, ErrorBuilder.class,
							Properties.class)
							.newInstance(configMetrics, cwMetrics, tabularMetrics, tableHeaders, errorBuilder, monitorProps);
					Object output = utilClass.getMethod("callMain").invoke(instance);

					if (output != null)
					{
						toReturn.append(output);
					}
				}
			}
			else if (FormatUtil.getString("am.error.invalid.monitor.arguments").equals(checkAuth.getProperty("error")))
			{
				errorBuilder.addError(3, null, true,
						FormatUtil.getString("am.error.invalid.monitor.arguments"), new String[0]);
			}
			else
			{
				// Any other authentication failure marks the resource unavailable and records the
				// returned error with code 1.
				availability = "1";
				errorBuilder.addError(1, null, checkAuth.getProperty("error"));
			}

			// Called on every authentication outcome, so a failed check still produces the
			// availability and error lines.
			buildCONFFormatString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error",
					new String[0]);
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType + "::callMain()::"
					+ "Error occurred in call Main. Exception: " + e.getMessage());
		}

		return toReturn.toString();
	}

	/**
	 * SQS and Elastic Beanstalk monitors store their region under their own keys. All other types
	 * use REGION; a missing key yields null, which callMain then replaces with the default.
	 */
	private static String getRegionForMonitor(String monitorType, Properties props)
	{
		if ("SimpleQueueService".equals(monitorType))
		{
			return props.getProperty("SQSRegion");
		}
		else if ("ElasticBeanstalk".equals(monitorType))
		{
			return props.getProperty("EnvironmentRegion");
		}

		return props.getProperty("REGION");
	}

	/**
	 * Calls the resource's GET API and fills configMetrics. It has three outcomes: a response gets
	 * its metrics parsed, a deleted resource gets a deletion error, and any other failure gets the
	 * parsed API error.
	 */
	private void fetchGETAPIData()
	{
		try
		{
			// The placeholders in the constants object's GET API parameters are resolved against
			// the resource, its ARN, the region and the props before the request is made.
			Object[] replaceParams = AWSUtil.getReplacedParams(monitorType, String.valueOf(monitorResourceID),
					monitorConstantClassObject.getGetApiParam(), resourceARN, region, monitorProps);
		
			apiResponse = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, replaceParams);
			if (apiResponse.containsKey("response"))
			{				
				// The response format is reported as the string "true" inside the properties, not
				// as a boolean.
				boolean isXMLResponse = "true".equals(apiResponse.get("isXMLResponse"));
				String response = apiResponse.getProperty("response");
				Document document = null;

				if (isXMLResponse)
				{
					// Parsed once and shared by every metric lookup below.
					document = APIRequests.getResponseAsXML(response);
				}
				
				Map<String, String[]> configurationMetrics = monitorConstantClassObject.getConfigurationMetrics();
				String[] stateValues = monitorConstantClassObject.getStateMetricValues();
				
				for(Map.Entry<String, String[]> metric : configurationMetrics.entrySet())
				{
					setValueForConfigurationMetrics(response, metric, isXMLResponse, document);
				}
				
				// stateValues holds the state metric name at index 0 and the expected value at
				// index 1, compared ignoring case. For example, with {"Status","available"} and
				// Status="deleting", the field becomes "deleting".
				if (stateValues.length > 0 && configMetrics.containsKey(stateValues[0]) && 
						!stateValues[1].equalsIgnoreCase(configMetrics.get(stateValues[0]))) {
					monitorStateForAvailability = configMetrics.get(stateValues[0]) != null ?
							configMetrics.get(stateValues[0]).toString() : null;
				}
			}
			else if(AWSUtil.checkIfResourceDeleted(monitorType, apiResponse))
			{
				// A deleted resource gets error code 3 with the display name and type as message
				// arguments.
				errorBuilder.addError(3, null, "am.amazon.framework.resource.deleted",
						new String[] {displayName, monitorType});
				
				// Availability stays "0" only when alerting is stopped for deleted resources.
				availability = AWSUtil.checkIfAlertStoppedForDeletedResource(monitorProps) ? "0"
						: "1";
			}
			else
			{
				String error = AWSUtil.parseErrorMessage(apiResponse);
				errorBuilder.addError(3, null, true, error, new String[0]);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType + "::fetchGETAPIData()::"
					+ "Error while fetching GET API data::Exception::" + e.getMessage());

			errorBuilder.addError(2, null, true, "am.amazon.framework.api.exception.error",
					new String[0]);
		}
	}

	/**
	 * The metric's array holds the value path at index 0 and an optional custom method name at
	 * index 1. The finally block always stores an entry, so a failing lookup or calculation still
	 * yields the key, with value "N.D".
	 */
	private void setValueForConfigurationMetrics(String response, Map.Entry<String, String[]> metric, boolean isXMLResponse,
			Document document) 
	{
		String value = null;
		
		try 
		{
			Object valueObject = null;
			String valuePath = metric.getValue()[0];
			String customMethod = metric.getValue()[1];			
			
			if (isXMLResponse) 
			{
				// On the XML path valueObject stays null, so custom methods must work from the
				// value string or the document.
				value = AWSUtil.getValueForXMLPath(document, valuePath);
			} 
			else 
			{
				valueObject = CloudUtility.getValueFromJSONPath(response, valuePath);
				// A missing JSON value becomes "", which the finally block then turns into "N.D".
				value = valueObject != null ? valueObject.toString() : "";
			}

             // When no custom method is set, or the call fails, getCustomValue hands back the raw
             // value, so the stored value is unchanged.
             Object customValue = getCustomValue(metric.getKey(), value, valueObject, document, customMethod);

             if (customValue != null) 
             {
                value = customValue.toString();
             }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
					+ "::setValueForConfigurationMetrics()::Error while fetching value for metric::" + metric.getKey()+ "::Exception="
							+ e.getMessage());
		}
		finally 
		{
			if (StringUtils.isBlank(value)) 
			{
				value = "N.D";
			}
			
			configMetrics.put(metric.getKey(), value);
		}
	}
	
	/**
	 * Invokes the named public no-arg method of CustomValueCalculator, built with this metric's
	 * inputs and the shared state. It returns that method's result, which may be null. It returns
	 * the passed value when no method is named or when reflection or the method throws.
	 */
	private Object getCustomValue(String key, String value, Object valueObject, Document document, String customMethod) 
	{
		if (StringUtils.isNotBlank(customMethod))
		{
			try 
			{
					Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
					
					Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class, Object.class, Document.class,
							Properties.class, Properties.class, Map.class);
					
					// The calculator receives the live configMetrics and apiResponse, so a custom
					// method can read metrics that were already stored.
					CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat
							.newInstance(key, value, valueObject, document, monitorProps, apiResponse, configMetrics);

					return customClass.getMethod(customMethod).invoke(customValueCalculator);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
						+ "::getCustomValue()::Error while fetching custom value for " + "metric::" + key
						 + "::Exception Message::" + e.getMessage());
			}
		}
		
		return value;
	}
	

	
	/**
	 * Builds each configured table in turn. Headers are recorded before the skip check, so a
	 * skipped table has headers but no entry in tabularMetrics, and nothing is written for it.
	 */
	private void getTabularData() 
	{
		try 
		{
			Map<String, AmazonTabularAPIConstants> tabularMetricsMap = monitorConstantClassObject.getTabularMetrics();
			
			for (Map.Entry<String, AmazonTabularAPIConstants> tabularMetric : tabularMetricsMap.entrySet()) 
			{
				String tableName = tabularMetric.getKey();
				AmazonTabularAPIConstants tableMetrics = tabularMetric.getValue();
				Set<String> headerValues = tableMetrics.getTableHeaders();
				tableHeaders.put(tableName, headerValues);
				
				Predicate<Object[]> predicate = tableMetrics.getSkipTabularAPIData();
				// The predicate receives an array of {monitorProps, configMetrics}.
				boolean skipTabularData = predicate != null && predicate.test(new Object[] { monitorProps, configMetrics });
				
				if (skipTabularData) 
				{
					continue;
				}
				
				Map<String, Map<String, String>> tableValuesMap = new HashMap<String, Map<String, String>>();
				getTabularDataFromConfig(tableValuesMap, tableMetrics, tableName);

				// Stored before the CloudWatch call, which is given the same map. Tables processed
				// after this one can use its rows through "$table#column" query parameters.
				tabularMetrics.put(tableName, tableValuesMap);

				// Fetch CloudWatch data for the rows of this table
				if (tableMetrics.fetchCloudWatchData() && !tableValuesMap.isEmpty()) 
				{
					CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, tableValuesMap,
							monitorProps, monitorResourceID, errorBuilder, false);
					cloudWatchAPIRequests.setRegion(region);
					cloudWatchAPIRequests.getMetricData(monitorType, tableName);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
					+ "::getTabularData()::Error while fetching tabular data. Exception: " + e.getMessage());
		}
	}
		
	/**
	 * Fills one table's rows from the GET API response, from a paged list API, or from a custom
	 * method. It then applies the optional row filter and custom row. Exceptions are logged, and
	 * whatever rows were added remain.
	 */
	private void getTabularDataFromConfig(Map<String, Map<String, String>> tableValuesMap, AmazonTabularAPIConstants tableMetrics, String tableName)
	{
		// Only the GET_API XML path sets this document. For LIST_API and CUSTOM tables, the filter
		// and custom-row methods receive null.
		Document document = null;
		try
		{
			AmazonCustomTypes sourceType = tableMetrics.getSource();
			String sourcePath = tableMetrics.getSourceNodeName();
			AmazonCustomTypes parseType = tableMetrics.getSourceParsingType();
			
			if(sourceType == AmazonCustomTypes.GET_API)
			{

				// No new request is made here; the response already fetched by fetchGETAPIData is
				// reused.
				if(apiResponse.get("response") != null ){
					String response = apiResponse.getProperty("response");

					if ("true".equals(apiResponse.getProperty("isXMLResponse")))
					{
						document = APIRequests.getResponseAsXML(response);
						parseXMLAndSetTabularData(parseType,document, sourcePath, tableMetrics, tableValuesMap, null);
					}
					else
					{
						parseJSONAndSetTabularData(parseType,response, sourcePath, tableMetrics, tableValuesMap);
					}
				}
			}
			else if(sourceType == AmazonCustomTypes.LIST_API)
			{
				String listAPI = tableMetrics.getListAPIURI();
				// The list URI is a MessageFormat pattern whose arguments are configuration metric
				// names. For example, "/queues/{0}" with {"QueueName"} becomes "/queues/" followed
				// by that metric's value.
				Object[] listAPIReplaceValues = setAPIParams(tableMetrics.getListAPIReplaceValues());
				listAPI = MessageFormat.format(listAPI, listAPIReplaceValues);

				// Copied into a sorted map before placeholders are resolved. Replacing the values
				// of existing keys during iteration does not change the map's structure, so the
				// loop can write back into it.
				SortedMap<String,String> queryParams = new TreeMap<>(tableMetrics.getQueryParamsForListAPI());
				String tableNameKey = null;
				
				for(Map.Entry<String, String> param : queryParams.entrySet()){
					String key = param.getKey();
					String value = param.getValue();
					if(value.startsWith("{")){
						// "{name}" is replaced with the configuration metric of that name, or with
						// null if the metric is absent.
						queryParams.put(key, configMetrics.get(value.substring(1, value.length()-1)));
					}
					else if(value.startsWith("$")){
						// For "$Clusters#ClusterName", the loop remembers table "Clusters" and
						// keeps "$ClusterName" as a marker to be filled per row below. Only the
						// last such parameter's table is kept.
						String[] tableArray = value.split("#");
						String table = tableArray[0].substring(1);
						String column = tableArray[1];
						tableNameKey = table;  
						queryParams.put(key, "$" + column);
					}
					else if(value.startsWith("#")){
						queryParams.put(key, monitorProps.getProperty(value.substring(1)));
					}
					else if(value.startsWith("%")){
						if(value.equals("%SetEventsCustomStartTime%")){
							// Starts three poll intervals back, in ISO-8601 format: with
							// pollInterval 5, that is 3*5*60*1000 = 900000 ms, 15 minutes ago. Any
							// other "%" value is left unchanged.
							queryParams.put(key, Instant.ofEpochMilli(System.currentTimeMillis()-(3*(pollInterval*60*1000L))).toString());
						}
					}
					else{
						queryParams.put(param.getKey(), param.getValue());
					}
				}
				
				// The referenced table must already be in tabularMetrics, so it has to be
				// processed earlier and not skipped. One list call, with its own paging, is made
				// for each of its rows.
				if(StringUtils.isNotBlank(tableNameKey)){
					for (Map.Entry<String, Map<String, String>> tableRow : tabularMetrics.get(tableNameKey).entrySet()){
						// Each row works on a fresh copy, so the "$column" markers survive for the
						// next row.
						SortedMap<String,String> tempParams = new TreeMap<>(queryParams);
						for (Map.Entry<String, String> param : tempParams.entrySet())
						{
							if(param.getValue().startsWith("$")){
								// The marker is replaced with that column of the parent row. The
								// row is also passed on, so "$" column paths in setRowValues can
								// read it.
								tempParams.put(param.getKey(),tableRow.getValue().get(param.getValue().substring(1)));
							}
						}

						getTabularListAPIData(tableValuesMap, tableMetrics, tableName, tempParams, listAPI,
								tableRow.getValue());
					}
				}
				else{
					getTabularListAPIData(tableValuesMap, tableMetrics, tableName, queryParams, listAPI, null);
				}
			}
			else if (sourceType == AmazonCustomTypes.CUSTOM)
			{
				getCustomTable(tableMetrics, tableValuesMap, tableName);
			}
			
			if (StringUtils.isNotBlank(tableMetrics.getMethodToFilterRows()))
			{
				// The return value is ignored, so the filter takes effect only through the method
				// changing the table map it receives as valueObject.
				getCustomValue("FilterRows", null, tableValuesMap, document, tableMetrics.getMethodToFilterRows());
			}

			// Applied after filtering, so custom rows are never removed by the filter.
			addCustomRowForTable(tableValuesMap, tableMetrics, tableName, document);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
					+ "::getTabularDataFromConfig()::Error while fetching tabular data. Exception: " + e.getMessage());
		}

	}
	
	/**
	 * Sends the list API request and parses each page into tableValuesMap. It repeats while the
	 * response yields a non-blank next-page marker, reusing the same request object.
	 */
	private void getTabularListAPIData(Map<String, Map<String, String>> tableValuesMap,
			AmazonTabularAPIConstants tableMetrics, String tableName, SortedMap<String,String> queryParams, String listAPI, 
			Map<String, String> tableRow) throws XPathExpressionException{
		Document document = null;
		boolean hasNextPage;
		String sourcePath = tableMetrics.getSourceNodeName();
		AmazonCustomTypes parseType = tableMetrics.getSourceParsingType();
		APIRequests apiRequests = new APIRequests(tableMetrics.getListAPIServiceName(), tableMetrics.getListAPIMethodName(),
				listAPI, tableMetrics.getHeadersForListAPI(), queryParams, listAPI);
		
		if(tableMetrics.getPayload() != null){
			apiRequests.setPayload(tableMetrics.getPayload());
		}
		// Set after the static payload, so a payload function takes precedence over a fixed
		// payload.
		if(tableMetrics.getPayloadBiFunction() != null){
			apiRequests.setPayload(tableMetrics.getPayloadBiFunction().apply(configMetrics, monitorProps));
		}
		apiRequests.setResponseType(tableMetrics.getListAPIResponseType());

		do{
			hasNextPage = false;
			Properties apiResponseTabular = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
			if (apiResponseTabular.containsKey("response"))
			{
					
					if ("true".equals(apiResponseTabular.get("isXMLResponse")))
					{
						document = APIRequests.getResponseAsXML(apiResponseTabular.getProperty("response"));
						parseXMLAndSetTabularData(parseType,document, sourcePath, tableMetrics, tableValuesMap, tableRow);
					}
					else
					{
						parseJSONAndSetTabularData(parseType,apiResponseTabular.getProperty("response"), sourcePath, tableMetrics, tableValuesMap);
					}
					
					// Paging is attempted only when the marker path, the marker parameter name and
					// the response body are all non-blank.
					if(StringUtils.isNoneBlank(new CharSequence[]{tableMetrics.getPaginationValueXPath(),tableMetrics.getPaginationParamName(),apiResponseTabular.getProperty("response")})){

						if ("true".equals(apiResponseTabular.get("isXMLResponse"))){

							String nextMarker = XPathFactory.newInstance().newXPath().
									compile(tableMetrics.getPaginationValueXPath()).evaluate(document);

							if(StringUtils.isNotBlank(nextMarker)){
								apiRequests.addQueryParam(tableMetrics.getPaginationParamName(), nextMarker);
								hasNextPage = true;
							}
						}
						else{
							Object nextMarkerObj = CloudUtility.getValueFromJSONPath(new JSONObject(apiResponseTabular.getProperty("response")), tableMetrics.getPaginationValueXPath());

							if(nextMarkerObj != null && StringUtils.isNotBlank(nextMarkerObj.toString())){
								String nextMarker = nextMarkerObj.toString();
								// With "ReplaceInPayload", the marker is written into the JSON
								// payload, which must be a JSONObject; otherwise it is sent as a
								// query parameter on the next request.
								if ("ReplaceInPayload".equals(tableMetrics.getPaginationDetails())){
									JSONObject payload = (JSONObject) apiRequests.getPayload();
									payload.put(tableMetrics.getPaginationParamName(), nextMarker);
									apiRequests.setPayload(payload);
								}
								else{
									apiRequests.addQueryParam(tableMetrics.getPaginationParamName(), nextMarker);
								}
								hasNextPage = true;
							}
						}
					}
			}
			else{
				// A failed page records error code 4 under the table name and stops paging. Rows
				// parsed from earlier pages stay in the table.
				String error = AWSUtil.parseErrorMessage(apiResponseTabular);
				if (StringUtils.isNotBlank(error))
		        {
		            errorBuilder.addError(4, tableName, error);
		        }
				break;
			}
		}while(hasNextPage);
	}
	
	/**
	 * The custom source method must return a List of strings. Each string becomes one row, built
	 * through the column config and keyed by its primary column value.
	 */
	private void getCustomTable(AmazonTabularAPIConstants tableMetrics, Map<String, Map<String, String>> tableValuesMap, String tableName)
	{
		
		try 
		{
			List<String> list = (List<String>) getCustomValue(tableName, null, null, null, tableMetrics.getSourceCustomMethodName());
			
			for (String item : list) 
			{
				LinkedHashMap<String,String> tableValues = new LinkedHashMap<>();
				parseCustomTabularValues(item, tableMetrics.getTableValuesConfig(), tableValues);
				tableValuesMap.put(tableValues.get(tableMetrics.getPrimaryColumn()), tableValues);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
					+ "::getCustomTable()::Error while fetching custom table. Exception: " + e.getMessage());		
		}
	}
	
	
	/**
	 * A non-null result must be a map of row key to row. It is merged into the table, and rows
	 * with an existing key replace the old ones.
	 */
	private void addCustomRowForTable(Map<String, Map<String, String>> tableValuesMap, AmazonTabularAPIConstants tableMetrics,
			String tableName, Document document)
	{
		try 
		{
			if (StringUtils.isNotBlank(tableMetrics.getCustomMethodForRow())) 
			{
				Object row = getCustomValue(tableName, null, null, document, tableMetrics.getCustomMethodForRow());

	             if (row != null) 
	             {
	            	 tableValuesMap.putAll((Map<String, Map<String, String>>) row);
	             }
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
					+ "::addCustomForTable()::Error while adding custom row for table. Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Overwrites each entry of the given array with the configuration metric it names. A missing
	 * metric becomes null, which MessageFormat renders as "null".
	 */
	private Object[] setAPIParams(Object[] listAPIReplaceValues) {
		for(int i=0;i<listAPIReplaceValues.length;i++)
			listAPIReplaceValues[i] = configMetrics.get(listAPIReplaceValues[i].toString());

		return listAPIReplaceValues;
	}

	/**
	 * A column whose config is "MO" takes the item itself. Every other column passes the item as
	 * the value to its custom method, and String.valueOf turns the result into text.
	 */
	private void parseCustomTabularValues(String item, Map<String, String[]> headerValues, LinkedHashMap<String,String> tableValues)
	{
		for (Map.Entry<String, String[]> header : headerValues.entrySet()) 
		{
			try 
			{
				String metricName = header.getKey();
				String[] metricPath = header.getValue();
	
				if ("MO".equalsIgnoreCase(metricPath[0])) 
				{
					tableValues.put(metricName, item);
					continue;
				}
	
				String value = String.valueOf(getCustomValue(metricName, item, null, null, metricPath[0]));
				tableValues.put(metricName, value);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
						+ "::parseCustomTabularValues()::Error while fetching value for"
						+ " metric: " + header.getKey() + "::Exception Message=" + e.getMessage());
			}
		}
	}
	
	/**
	 * CHILD_XML_NODE finds rows by tag name, and NODE_SET by an XPath node set. Each node must be
	 * an Element. A row that throws is logged and skipped, and the remaining rows continue.
	 */
	private void parseXMLAndSetTabularData(AmazonCustomTypes parseType,Document document, String sourcePath, AmazonTabularAPIConstants tableMetrics, 
			Map<String, Map<String, String>> tableValuesMap, Map<String, String> tableRow)
	{
	
		if (document != null)
		{
			NodeList nodeList = null;
			if(parseType == AmazonCustomTypes.CHILD_XML_NODE)
			{
				nodeList = document.getElementsByTagName(sourcePath);
			}
			else if(parseType == AmazonCustomTypes.NODE_SET)
			{
				nodeList = (NodeList) AWSUtil.getValueForXMLPath(document, sourcePath,XPathConstants.NODESET);
			}
			
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				try
				{
					LinkedHashMap<String,String> tableValues = new LinkedHashMap<>();
					
					Element element = (Element) nodeList.item(i);
					setRowValues(document, tableMetrics.getTableValuesConfig(), element, tableValues, tableRow);
					
					String primaryColumnValue = tableValues.get(tableMetrics.getPrimaryColumn());
					if(tableMetrics.allowDuplicateMOs())
					{
						// The node index is appended to keep same-named rows apart, so "web" at
						// index 2 becomes "web2". Without it, later rows with the same primary
						// value overwrite earlier ones.
						primaryColumnValue = primaryColumnValue + i;
					}
					
					tableValuesMap.put(primaryColumnValue, tableValues);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
							+ "::parseXMLAndSetTabularData()::Error while fetching value for"
							+ " metric. Exception: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Gets the array of JSON resources according to the parse type, then builds one row per
	 * resource from the column config. A column gets "N.D" when its path and custom method yield a
	 * blank value.
	 */
	private void parseJSONAndSetTabularData(AmazonCustomTypes parseType, String response, String sourcePath, AmazonTabularAPIConstants tableMetrics,
			Map<String, Map<String, String>> tableValuesMap)
	{
		if (response != null)
		{
			JSONArray resources = null;
			if(parseType == AmazonCustomTypes.LIST_JSON_OBJECTS)
			{
				resources = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(response), sourcePath);
			}
			else if(parseType == AmazonCustomTypes.DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON)
			{
				// Each list entry is sent to its own describe call, and only successful responses
				// become rows. The array is created lazily, so it stays null when every call
				// fails.
				JSONArray list =  (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(response), sourcePath);
				for(int i = 0; i < list.length(); i++)
				{
					String serviceArn = list.optString(i);
					Properties responseProps = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, new Object[] {serviceArn, monitorProps},
							tableMetrics.getDescribeAPIMethodName());
					if(responseProps.containsKey("response"))
					{
						JSONObject resource = new JSONObject(responseProps.getProperty("response"));
	
						if(resources == null)
						{
							resources = new JSONArray();
						}
						
						resources.put(resource);
					}
				}
			}
			else if(parseType == AmazonCustomTypes.DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON)
			{
				// The whole array goes to a single describe call. On success the rows come from
				// the describe response at the configured path; otherwise resources keeps the
				// listed array.
				resources = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(response), sourcePath);
				Properties responseProps = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, new Object[] {resources, monitorProps},
						tableMetrics.getDescribeAPIMethodName());
				if(responseProps.containsKey("response"))
				{
					JSONObject resource = new JSONObject(responseProps.getProperty("response"));
					resources = (JSONArray) CloudUtility.getValueFromJSONPath(resource, tableMetrics.getDescribeAPIResourcePath());
				}
			}
			
			// A null array, from a missing path or failed describes, yields no rows.
			for (int i = 0; resources != null && i < resources.length(); i++)
			{
				try
				{
					LinkedHashMap<String,String> tableValues = new LinkedHashMap<>();
					JSONObject resource = resources.getJSONObject(i);
					for(Map.Entry<String, String[]> header : tableMetrics.getTableValuesConfig().entrySet()) 
					{
						String metricName = header.getKey();
						String[] metricPath = header.getValue();
						Object metricValueObj = CloudUtility.getValueFromJSONPath(resource, metricPath[0]);
						String metricValue = metricValueObj != null ? metricValueObj.toString() : null;
						if(StringUtils.isNotBlank(metricPath[1]))
						{
							// The custom method receives the whole resource JSONObject as
							// valueObject, so it can read fields beyond the column's own path.
							Object valueObj = getCustomValue(metricName, metricValue, resource, null, metricPath[1]);
							metricValue = valueObj != null ? valueObj.toString() : null;
						}
						if(StringUtils.isBlank(metricValue))
						{
							metricValue = "N.D";
						}
						tableValues.put(metricName, metricValue);
					}
					
					String primaryColumnValue = tableValues.get(tableMetrics.getPrimaryColumn());
					if(tableMetrics.allowDuplicateMOs())
					{
						primaryColumnValue = primaryColumnValue + i;
					}
					
					tableValuesMap.put(primaryColumnValue, tableValues);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
							+ "::parseJSONAndSetTabularData()::Error while fetching value for"
							+ " metric. Exception: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Fills one XML row column by column, and an exception in one column skips only that column.
	 * Paths starting with "$" read the named column of the parent row instead of the element.
	 */
	private void setRowValues(Document document, Map<String, String[]> headerValues, Element element, LinkedHashMap<String,String> tableValues, Map<String, String> tableRow)
	{
		for (Map.Entry<String, String[]> header : headerValues.entrySet()) 
		{
			try 
			{
				String metricName = header.getKey();
				String[] metricPath = header.getValue();
				
				String xpath = metricPath[0];
				String metricValue;
				if(xpath.startsWith("$")){
					metricValue = tableRow.get(xpath.substring(1));
				}
				else{
					metricValue = AWSUtil.getValueForXMLPath(element, xpath);
				}
				if (StringUtils.isNotBlank(metricPath[1])) 
				{
					if(tableRow != null){
						// Exposes the parent row to the calculator through apiResponse for this
						// single call. It is removed afterwards so the next calls do not see it.
						apiResponse.put("tableRow", tableRow);
					}
					metricValue = String.valueOf(getCustomValue(metricName, metricValue, element, document, metricPath[1]));
					if(tableRow != null){
						apiResponse.remove("tableRow");
					}
				}

				if (StringUtils.isBlank(metricValue)) 
				{
					metricValue = "N.D";
				}

				tableValues.put(metricName, metricValue);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
						+ "::setRowValues()::Error while fetching value for" + " metric: " + header.getKey()
						+ "::Exception=" + e.getMessage());
			}
		}
	}
	
	/**
	 * Writes configuration scalars, then CloudWatch scalars, then the tables, and appends the
	 * availability and error lines last.
	 */
	private void buildCONFFormatString()
	{		
		CloudUtility.parseMapToCONFScalarFormat(toReturn, configMetrics);
		CloudUtility.parseMapToCONFScalarFormat(toReturn, cwMetrics);
		buildCONFStringForTabularMetrics();
		buildErrors();
	}
	
	private void buildErrors() {
		// The state alert is raised here, after the fetches, so a flagged state sets availability
		// to "1" just before the line is written.
		if (StringUtils.isNotBlank(monitorStateForAvailability)) {
			availability = "1";
			errorBuilder.addError(3, null, "am.amazon.framework.resource.state.alert",
					new String[]{displayName, monitorType, monitorStateForAvailability});
		}
		
		toReturn.append("script_availability").append("=").append(availability).append("\n");

		if (errorBuilder.hasErrors()) {
			String errors = errorBuilder.getErrorString();

			if (StringUtils.isNotBlank(errors)) {
				// The message line is emitted only for unavailability; the custom_dc_error lines
				// are emitted for any non-blank error text.
				if ("1".equals(availability)) {
					toReturn.append("script_message").append("=").append(errors).append("\n");
				}
				toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
				toReturn.append("custom_dc_error_message").append("=").append(errors).append("\n");
			}
		}

		// The final line always describes monitor errors: code 1 with the collected list, or code
		// 5 when the list is empty.
		if(errorBuilder.hasMonitorErrors()){
			toReturn.append(AWSUtil.getMonitorErrorMessage(1, errorBuilder.getMonitorErrors())).append("\n");
		}
		else{
			// No monitor errors were collected
			toReturn.append(AWSUtil.getMonitorErrorMessage(5, null)).append("\n");
		}
	}
	
	/**
	 * Each table is written with its recorded headers; a failure in one table is logged and the
	 * remaining tables are still written.
	 */
	private void buildCONFStringForTabularMetrics()
	{
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : tabularMetrics.entrySet())
		{
			try
			{
				String tableName = entry.getKey();
				Map<String, Map<String, String>> tableValuesList = entry.getValue();
				CloudUtility.parseMapToCONFTabularFormat(tableName, toReturn, tableHeaders.get(tableName),tableValuesList);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType
						+ "::buildCONFStringForTabularMetrics()::"
								+ "Error while building CONF string for tabular metrics::"
						+ entry + "::Exception::" + e.getMessage());
			}
		}
	}
	
	/**
	 * Calls each additional scalar API that its predicate does not skip, and merges the parsed
	 * values into configMetrics. APIs later in the list can therefore use earlier values through
	 * "{name}". An exception stops the remaining APIs because the catch sits outside the loop.
	 */
	private void fetchAdditionalScalarAPIData(List<AmazonScalarAPIConstants> additionalScalarAPIs)
	{
		try
		{
			for(AmazonScalarAPIConstants scalarAPIObject : additionalScalarAPIs)
			{
				Predicate<Object[]> predicate = scalarAPIObject.getSkipAPIPredicate();
				boolean skipAPI = predicate != null && predicate.test(new Object[] {
						monitorProps, configMetrics
				});

				if(skipAPI)
				{
					continue;
				}
						
				APIRequests apiRequests = getApiRequestsForScalarAPi(scalarAPIObject);
				
				// This local variable hides the field. Custom methods called while parsing this
				// response still receive the GET API response held in the field.
				Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
	            
	            if (apiResponse.containsKey("response"))
	            {
					boolean isXMLResponse = "true".equals(apiResponse.get("isXMLResponse"));
					String response = apiResponse.getProperty("response");
					Document document = null;
	
					if (isXMLResponse)
					{
						document = APIRequests.getResponseAsXML(response);
					}
					
					Map<String, String[]> configurationMetrics = scalarAPIObject.getMetricsConfig();
					
					for(Map.Entry<String, String[]> metric : configurationMetrics.entrySet())
					{
						setValueForConfigurationMetrics(response, metric, isXMLResponse, document);
					}
	            }
	            else
	            {
	            	String error = AWSUtil.parseErrorMessage(apiResponse);
		            
	            	if (StringUtils.isNotBlank(error))
	            	{
	            		AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType + "::fetchAdditionalScalarAPIData()::"
	            				+ scalarAPIObject.getUiGroupName() + "::Error while fetching additional scalar API data. Error response from API::Error=" + error);
	            		
	            		// A failed API is recorded as error code 4 only when it has a UI group
	            		// name; otherwise it is only logged.
	            		if(StringUtils.isNotBlank(scalarAPIObject.getUiGroupName()))
	            		{
	            			errorBuilder.addError(4, FormatUtil.getString(scalarAPIObject.getUiGroupName()), error);
	            			continue;
	            		}
					}
	            }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType + "::fetchAdditionalScalarAPIData()::"
					+ "Error while fetching additional scalar API data. Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Builds the request for one scalar API. "{name}" parameters resolve to configuration metrics
	 * and "#prop" parameters to monitor properties, in both the URI arguments and the query
	 * values. The URI arguments then go through AWSUtil.getReplacedParams and MessageFormat. It
	 * returns null if any step throws.
	 */
	private APIRequests getApiRequestsForScalarAPi(AmazonScalarAPIConstants scalarAPIObject)
	{
		try
		{
			String apiURI = scalarAPIObject.getApiURI();
			Object[] replaceParams = scalarAPIObject.getApiParams();		
			if(replaceParams != null) {
				for(int i=0;i<replaceParams.length;i++){
					if(replaceParams[i] instanceof  String) {
						String paramName = replaceParams[i].toString();
						if (paramName.startsWith("{")) {
							replaceParams[i] = configMetrics.get(paramName.substring(1, paramName.length() - 1));
						}
						else if (paramName.startsWith("#")) {
							replaceParams[i] = monitorProps.get(paramName.substring(1));
						}
					}
				}
				
				replaceParams = AWSUtil.getReplacedParams(monitorType, String.valueOf(monitorResourceID), replaceParams, resourceARN, region, monitorProps);
				apiURI = MessageFormat.format(apiURI, replaceParams);
			}
			
			SortedMap<String, String> queryParams = scalarAPIObject.getQueryParameters();
			queryParams.forEach((key, value) -> {
				if (value.startsWith("{")) {
					queryParams.put(key, configMetrics.get(value.substring(1, value.length() - 1)));
				}
				else if(value.startsWith("#")){
					queryParams.put(key, monitorProps.getProperty(value.substring(1)));
				}
			});
			// The formatted URI is passed in both URI positions, as the list API request above
			// also does.
			APIRequests scalarAPIRequest = new APIRequests(scalarAPIObject.getServiceName(), scalarAPIObject.getHttpMethod(),
					apiURI, scalarAPIObject.getApiHeaders(), queryParams, apiURI);
			
			if(scalarAPIObject.getPayload() != null){
				scalarAPIRequest.setPayload(scalarAPIObject.getPayload());
			}
			// As in the list API request, a payload function takes precedence over a fixed
			// payload.
			if(scalarAPIObject.getPayloadBiFunction() != null){
				scalarAPIRequest.setPayload(scalarAPIObject.getPayloadBiFunction().apply(configMetrics, monitorProps));
			}
			
			return scalarAPIRequest;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AmazonFrameworkDataCollector::" + monitorResourceID + "::" + monitorType + "::getApiRequestsForScalarAPi()::"
					+ "Error while fetching API requests for additional scalar API. Exception: " + e.getMessage());
		}
		
		return null;
	}

}
