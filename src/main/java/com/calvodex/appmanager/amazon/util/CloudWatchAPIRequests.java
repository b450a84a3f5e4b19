/*
 * Builds CloudWatch GetMetricData requests for one monitored resource, sends them and turns the
 * returned datapoints into one value per metric. Query groups are read from a per-monitor-type XML
 * file, with SCALAR and TABULAR sections, and kept in a static cache shared by every instance.
 * Control runs from getMetricData through interval and condition checks and getMetricDataValues to
 * the scalar or tabular builder. Each builder fills numbered MetricDataQueries.member.N parameters
 * and calls getAPIResponseForGetMetricData, which parses the response and hands each series to
 * calculateValuesForCWMetrics. Scalar results land in cwMetricsOutput and tabular results are
 * written into the caller's row maps. The region used for the call is whatever setRegion stored
 * before getMetricData ran, null otherwise.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.google.common.collect.Lists;
import com.calvodex.appmanager.amazon.constants.CloudWatchGetMetricData;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloudWatchAPIRequests {
	/**
	 * Keyed by monitor type for the SCALAR section and by monitor type plus "Tabular" for the
	 * TABULAR section; each value is a list of query groups holding "Id", "MetricDataQuery" (the
	 * group's XML attributes) and "Metrics" (one attribute map per metric).
	 */
	private static final Map<String, Object> CLOUDWATCHMETRICSCACHE = new HashMap<>();
	/**
	 * Used to evaluate each group's Condition, to fill {name} dimension placeholders and as input
	 * to the custom value calculator.
	 */
	private final Map<String, String> configMetrics;
	/**
	 * Rows keyed by primary column; their values fill $name dimension placeholders, and the
	 * tabular results are written back into these same row maps.
	 */
	private final Map<String, Map<String, String>> tabularMetrics;
	/**
	 * Scalar results keyed by MappingName and, where set, RateMetricName; exposed through
	 * getCwMetricsOutput.
	 */
	private final Map<String, String> cwMetricsOutput = new HashMap<>();
	private final Properties monitorProps;
	private final long resourceID;
	private final ErrorBuilder errorBuilder;
	private final boolean isScalar;
	private final long pollInterval;
	private String region = null;
	
	/**
	 * Base parameters for every request of this instance: the GetMetricData defaults plus
	 * StartTime and EndTime, which each query group overwrites; builders work on copies so
	 * per-metric members never collect here.
	 */
	SortedMap<String, String> apiQueryParameters = new TreeMap<>();

	public CloudWatchAPIRequests(Map<String, String> configMetrics, Map<String, Map<String, String>> tabularMetrics, Properties monitorProps, long resourceID, ErrorBuilder errorBuilder, boolean isScalar) {
		this.configMetrics = configMetrics;
		this.tabularMetrics = tabularMetrics;
		this.monitorProps = monitorProps;
		this.resourceID = resourceID;
		this.errorBuilder = errorBuilder;
		this.isScalar = isScalar;
		// A missing or non-numeric pollintervalinmin property makes the constructor throw
		// NumberFormatException; the value is in minutes.
		this.pollInterval = Long.parseLong(monitorProps.getProperty("pollintervalinmin"));
	}

	/**
	 * With null dimension arrays each query group supplies its own dimensions from its
	 * DimensionsName and DimensionsValue attributes.
	 */
	public void getMetricData(String monitorType, String groupName) {
		getMetricData(monitorType, groupName, null, null);
	}
	public void getMetricData(String monitorType, String groupName, String[] dimensionsNames, String[] dimensionsValues) {
		// The cache is checked under the plain monitor type before the Tabular suffix is added,
		// because parsing stores both sections under names derived from it.
		if (CLOUDWATCHMETRICSCACHE.get(monitorType) == null) {
			parseCloudWatchXML(monitorType, monitorType + "Framework.xml");
		}
		if (!isScalar) {
			monitorType = monitorType + "Tabular";
		}
		// Re-adds the default GetMetricData parameters on every call; StartTime and EndTime are
		// set later per group.
		apiQueryParameters.putAll(new CloudWatchGetMetricData().getQueryParameters());
		List<Map<String, Object>> metricGroupDataList = (List<Map<String, Object>>) CLOUDWATCHMETRICSCACHE.get(monitorType);
		if(metricGroupDataList != null) {
			for (Map<String, Object> metricGroupData : metricGroupDataList) {
				try {
					Map<String, String> metricDataQuery = (Map<String, String>) metricGroupData.get("MetricDataQuery");
					Long interval = getInterval(monitorType, metricDataQuery);
					String condition = metricDataQuery.get("Condition");
					// A group is skipped when its Condition is false for configMetrics, or when a
					// group filter is given and differs from the group's raw Id attribute, not the
					// whitespace-stripped Id stored in the cache.
					if ((StringUtils.isNotBlank(condition) && !CloudUtility.validateCondition(condition, configMetrics)) || (StringUtils.isNotBlank(groupName) && !groupName.equals(metricDataQuery.get("Id")))) {
						continue;
					}
					// A null interval means the group's data collection component is disabled or
					// has a poll frequency of -1, so no request is built.
					if(interval != null) {
						getMetricDataValues(metricGroupData, interval, metricDataQuery, dimensionsNames, dimensionsValues);
					}
				} catch (Exception e) {
					AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::" + monitorType + "::getMetricData()::Exception occurred while building query parameters for CloudWatch metrics::Exception::" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reads the file from the Amazon configurations folder; only the first SCALAR and the first
	 * TABULAR element are used, and a missing file leaves the cache untouched so a later call
	 * tries again.
	 */
	public void parseCloudWatchXML(String monitorType, String fileName) {
		try {
			DocumentBuilder documentBuilder = AMSecurityUtil.getDocumentBuilder(false,false,false,false);
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AMAZON_CONFIGURATIONS, fileName);
			if (file.exists()) {
				Document document = documentBuilder.parse(file);
				NodeList scalarList = document.getElementsByTagName("SCALAR");
				if (scalarList.getLength() > 0) {
					storeParsedXMLInCache(monitorType, (Element) scalarList.item(0));
				}
				NodeList tabularList = document.getElementsByTagName("TABULAR");
				if (tabularList.getLength() > 0) {
					storeParsedXMLInCache(monitorType + "Tabular", (Element) tabularList.item(0));
				}
			}
		} catch (Exception e) {
			AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::" + monitorType + "::parseCloudWatchXML()::Exception occurred while parsing cloudwatch xml::Exception::" + e.getMessage());
		}
	}

	private static void storeParsedXMLInCache(String monitorType, Element rootElement) {
		// getElementsByTagName searches all descendants, so every MetricDataQueries element under
		// the section becomes one query group.
		NodeList metricDataQueries = rootElement.getElementsByTagName("MetricDataQueries");
		List<Map<String, Object>> metricGroupDataList = new ArrayList<>();
		for (int i = 0; i < metricDataQueries.getLength(); i++) {
			try {
				Map<String, Object> metricGroupData = new HashMap<>();
				Element metricDataQuery = (Element) metricDataQueries.item(i);
				NamedNodeMap attributes = metricDataQuery.getAttributes();
				Map<String, String> metricDataAttributes = new HashMap<>();
				for (int j = 0; j < attributes.getLength(); j++) {
					String nodeName = attributes.item(j).getNodeName();
					String nodeValue = attributes.item(j).getNodeValue();
					metricDataAttributes.put(nodeName, nodeValue);
				}
				List<Map<String, String>> metricList = getMetricList(metricDataQuery);
				// StaticDimension expansion: with items Stage=a,b and Env=x, the cartesian product
				// is [a,x] and [b,x], so a metric with MappingName CPU becomes two copies with
				// DimensionsName "Stage,Env", DimensionsValue "a,x" or "b,x" and MappingName
				// "CPUa_x" or "CPUb_x".
				NodeList staticDimensions = (NodeList) AWSUtil.getValueForXMLPath(metricDataQuery,"StaticDimension/item",XPathConstants.NODESET);
				if (staticDimensions != null && staticDimensions.getLength() > 0) {
					List<List<String>> staticDimList = new ArrayList<>();
					List<String> staticDimNames = new ArrayList<>();
					for (int k = 0; k < staticDimensions.getLength(); k++) {
						Element staticDimension = (Element) staticDimensions.item(k);
						// Only the first MetricName and MetricValues child of each item are read;
						// MetricValues is split on commas into the values for that dimension.
						String metricName = staticDimension.getElementsByTagName("MetricName").item(0).getTextContent();
						String metricValues = staticDimension.getElementsByTagName("MetricValues").item(0).getTextContent();
						staticDimNames.add(metricName);
						staticDimList.add(Arrays.asList(metricValues.split(",")));
					}
					List<List<String>> combinations = Lists.cartesianProduct(staticDimList);
					// The copy is needed because metricList is cleared and refilled in place with
					// the expanded metrics.
					List<Map<String, String>> metricListCopy = new ArrayList<>(metricList);
					metricList.clear();
					for (Map<String, String> metric : metricListCopy) {
						for (List<String> combination : combinations) {
							Map<String, String> metricCopy = new HashMap<>(metric);
							metricCopy.put("DimensionsName", String.join(",", staticDimNames));
							metricCopy.put("DimensionsValue", String.join(",", combination));
							if(metricCopy.containsKey("MappingNameFormat")){
								// MappingNameFormat replaces the ${Replace} token, so
								// "CPU_${Replace}" with combination [a,x] gives "CPU_a_x"; without
								// it the joined values are appended directly to MappingName.
								metricCopy.put("MappingName", metricCopy.get("MappingNameFormat").replace("${Replace}", String.join("_", combination)));
							}else {
								metricCopy.put("MappingName", metricCopy.get("MappingName")+String.join("_", combination));
							}
							metricList.add(metricCopy);
						}
					}
				}
				// A group without an Id attribute throws here, is logged by the catch below and is
				// left out of the cached list.
				metricGroupData.put("Id", metricDataAttributes.get("Id").replaceAll("\\s|%", ""));
				metricGroupData.put("MetricDataQuery", metricDataAttributes);
				metricGroupData.put("Metrics", metricList);
				metricGroupDataList.add(metricGroupData);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CloudWatchAPIRequests::" + monitorType + "::storeParsedXMLInCache()::Exception occurred while storing parsed XML in cache::Exception::" + e.getMessage());
			}
		}
		// The entry is stored even when the list is empty, so such a section is not parsed again.
		CLOUDWATCHMETRICSCACHE.put(monitorType, metricGroupDataList);
	}

	/**
	 * Each element child other than StaticDimension becomes one metric described only by its
	 * attributes; text, comments and nested content are ignored.
	 */
	private static List<Map<String, String>> getMetricList(Element metricDataQuery) {
		NodeList metricNodes = metricDataQuery.getChildNodes();
		List<Map<String, String>> metricList = new ArrayList<>();
		for (int j = 0; j < metricNodes.getLength(); j++) {
			try {
				if (metricNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element metricNode = (Element) metricNodes.item(j);
					if(!"StaticDimension".equals(metricNode.getNodeName())) {
						NamedNodeMap metricAttributes = metricNode.getAttributes();
						Map<String, String> metricAttributesMap = new HashMap<>();
						for (int k = 0; k < metricAttributes.getLength(); k++) {
							String attributeName = metricAttributes.item(k).getNodeName();
							String attributeValue = metricAttributes.item(k).getNodeValue();
							metricAttributesMap.put(attributeName, attributeValue);
						}
						metricList.add(metricAttributesMap);
					}
				}
			} catch (DOMException e) {
				AMLog.debug("CloudWatchAPIRequests::getMetricList()::Exception occurred while getting metric list::Exception::" + e.getMessage());
			}
		}
		return metricList;
	}

	private void getMetricDataValues(Map<String, Object> metricGroupData, Long interval, Map<String, String> metricDataQuery, String[] dimensionsNames, String[] dimensionsValues) {
		// The Period for every metric in the group comes from the interval chosen by getInterval,
		// through AWSUtil.getPeriod.
		String period = AWSUtil.getPeriod(interval);

		// Calculate time range based on 'DCStartTime' and 'Interval' or 'pollInterval'
		long currentMillis = Long.parseLong(this.monitorProps.getProperty("DCStartTime"));
		// The window ends at DCStartTime and starts Interval minutes earlier, or pollInterval
		// minutes when the group has no Interval attribute; with pollInterval 5 the start is
		// 300,000 ms before the end.
		long startMillis = metricDataQuery.containsKey("Interval") ? currentMillis - (Long.parseLong(metricDataQuery.get("Interval")) * 60 * 1000) : currentMillis - (pollInterval * 60 * 1000);
		String startTime = String.valueOf(Instant.ofEpochMilli(startMillis));
		// Instant.toString writes the times in ISO-8601 UTC form.
		apiQueryParameters.put("StartTime", startTime);
		apiQueryParameters.put("EndTime", String.valueOf(Instant.ofEpochMilli(currentMillis)));

		// Get namespace
		String namespace = metricDataQuery.get("Namespace");

		// Prepare dimensions names and values
		if (dimensionsNames == null && dimensionsValues == null) {
			dimensionsNames = metricDataQuery.get("DimensionsName").split(",");
			dimensionsValues = replaceDimensionValues(metricDataQuery);
		}
		// Maps each generated query Id to its metric's attributes so the results in the response
		// can be matched back to MappingName, Statistic and the other settings.
		Map<String, Map<String, String>> metricMap = new HashMap<>();
		if (this.isScalar) {
			getScalarMetricData(metricGroupData, metricDataQuery, namespace, dimensionsNames, dimensionsValues, period, metricMap);
		} else {
			getTabularMetricData(metricGroupData, dimensionsValues, metricDataQuery, namespace, dimensionsNames, period, metricMap);
		}
	}

	/**
	 * An entry written as {name} takes configMetrics' value for name, one written as #name takes
	 * the monitor property name, and any other entry stays literal; an unknown name leaves null in
	 * that slot.
	 */
	private String[] replaceDimensionValues(Map<String, String> metricDataQuery) {
		String[] dimensionsValues = metricDataQuery.get("DimensionsValue").split(",");
		for (int j = 0; j < dimensionsValues.length; j++) {
			if (dimensionsValues[j].startsWith("{") && dimensionsValues[j].endsWith("}")) {
				dimensionsValues[j] = configMetrics.get(dimensionsValues[j].substring(1, dimensionsValues[j].length() - 1));
			} else if (dimensionsValues[j].startsWith("#")) {
				dimensionsValues[j] = monitorProps.getProperty(dimensionsValues[j].substring(1));
			}
		}
		return dimensionsValues;
	}

	/**
	 * Requests are batched so that one request holds at most 255 metric queries: with 4 metrics
	 * per row, j runs to 63, so 100 rows go out as 63 rows (252 queries) and then 37 rows. counter
	 * carries across batches while metricNumber restarts at 1.
	 */
	private void getTabularMetricData(Map<String, Object> metricGroupData, String[] dimensionsValues, Map<String, String> metricDataQuery, String namespace, String[] dimensionsNames, String period, Map<String, Map<String, String>> metricMap) {
		int counter = 0;
		SortedMap<String, String> queryParameters = new TreeMap<>(this.apiQueryParameters);
		int metricsCountPerMO = ((List<Map<String, String>>) metricGroupData.get("Metrics")).size();

		// The loop body always runs once, so a request is sent even when there are no rows.
		do {
			// Row order is the map's iteration order, and counter indexes into this array.
			String[] tableKeys = tabularMetrics.keySet().toArray(new String[0]);
			int metricNumber = 1;
			for (int j = 1; counter < tabularMetrics.size() && j * metricsCountPerMO <= 255; j++, counter++) {
				try {
					String[] tempDimension = replaceTabularDimensions(dimensionsValues, tableKeys, counter);
					for (int k = 0; k < ((List<Map<String, String>>) metricGroupData.get("Metrics")).size(); k++) {
						try {
							// The query Id joins the group Id, row index and metric index,
							// lowercased and stripped of spaces and %: group Id "CPU", row 2,
							// metric 0 gives "cpu20".
							String id = (metricDataQuery.get("Id") + counter + k).toLowerCase().replaceAll("\\s|%", "");
							Map<String, String> metric = setQueryParamForMetric(metricGroupData, k, queryParameters, metricNumber, id, namespace, dimensionsNames, tempDimension, period);
							// The copy keeps PrimaryColumn out of the cached metric map while
							// still telling setCloudWatchMetricValue which row receives the value.
							Map<String, String> tempMetric = new HashMap<>(metric);
							tempMetric.put("PrimaryColumn", tableKeys[counter]);
							metricMap.put(id, tempMetric);
						} catch (Exception e) {
							AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getTabularMetricData()::Exception occurred while iterating metric group data for tabular metrics::Exception::" + e.getMessage());
						}
						// Member numbers advance for every metric, including one whose parameters
						// failed.
						metricNumber++;
					}
				} catch (Exception e) {
					AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getTabularMetricData()::Exception occurred while building query parameters for tabular metrics::Exception::" + e.getMessage());
				}
			}
			// One API call per batch; queryParameters is then reset to the base parameters so the
			// next batch starts numbering members from scratch.
			getAPIResponseForGetMetricData(queryParameters, metricMap, this.pollInterval, false);
			queryParameters.clear();
			queryParameters.putAll(this.apiQueryParameters);
		} while (counter < tabularMetrics.size());
	}

	/**
	 * Each $name entry is replaced by the current row's value for column name; the array is cloned
	 * so the group's placeholders stay intact for the next row. A null entry throws, is logged and
	 * stays null.
	 */
	private String[] replaceTabularDimensions(String[] dimensionsValues, String[] tableKeys, int counter) {
		String[] tempDimension = dimensionsValues.clone();
		for (int k = 0; k < tempDimension.length; k++) {
			try {
				if (tempDimension[k].startsWith("$")) {
					tempDimension[k] = tabularMetrics.get(tableKeys[counter]).get(tempDimension[k].substring(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::replaceTabularDimensions()::Exception occurred while replacing tabular dimensions with actual values::Exception::" + e.getMessage());
			}
		}
		return tempDimension;
	}

	/**
	 * Sends every metric of the group in one request, numbering members from 1, without the
	 * 255-query batching used for tabular data.
	 */
	private void getScalarMetricData(Map<String, Object> metricGroupData, Map<String, String> metricDataQuery, String namespace, String[] dimensionsNames, String[] dimensionsValues, String period, Map<String, Map<String, String>> metricMap) {
		SortedMap<String, String> queryParameters = new TreeMap<>(this.apiQueryParameters);
		for (int j = 0; j < ((List<Map<String, String>>) metricGroupData.get("Metrics")).size(); j++) {
			try {
				String id = (metricDataQuery.get("Id") + j).toLowerCase().replaceAll("\\s|%", "");
				Map<String, String> metric = ((List<Map<String, String>>) metricGroupData.get("Metrics")).get(j);
				String metricName = metric.get("Name");
				String statistic = metric.get("Statistic");
				String returnData = metric.getOrDefault("ReturnData", "true");
				queryParameters.put("MetricDataQueries.member." + (j + 1) + ".Id", id);
				queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Metric.Namespace", namespace);
				queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Metric.MetricName", metricName);
				// Group dimensions are added until the first blank name.
				for (int a = 0; a < dimensionsNames.length && StringUtils.isNotBlank(dimensionsNames[a]); a++) {
					queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Metric.Dimensions.member." + (a + 1) + ".Name", dimensionsNames[a]);
					queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Metric.Dimensions.member." + (a + 1) + ".Value", dimensionsValues[a]);
				}
				// Dimensions from static expansion follow the group dimensions, numbered after
				// them: with 2 group dimensions the first added one is member 3.
				String dimensionName = metric.get("DimensionsName");
				if (StringUtils.isNotBlank(dimensionName)) {
					String[] dimensionNames = dimensionName.split(",");
					String[] dimensionValues = metric.get("DimensionsValue").split(",");
					for (int a = 0; a < dimensionNames.length && StringUtils.isNotBlank(dimensionNames[a]); a++) {
						queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Metric.Dimensions.member." + (a + dimensionsNames.length + 1) + ".Name", dimensionNames[a]);
						queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Metric.Dimensions.member." + (a + dimensionsNames.length + 1) + ".Value", dimensionValues[a]);
					}
				}
				queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Period", period);
				queryParameters.put("MetricDataQueries.member." + (j + 1) + ".MetricStat.Stat", statistic);
				queryParameters.put("MetricDataQueries.member." + (j + 1) + ".ReturnData", returnData);
				metricMap.put(id, metric);
			} catch (Exception e) {
				AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getScalarMetricData()::Exception occurred while building query parameters for scalar metrics::Exception::" + e.getMessage());
			}
		}
		// The request is sent even if every metric failed, with only the base parameters left.
		getAPIResponseForGetMetricData(queryParameters, metricMap, this.pollInterval, true);
	}

	/**
	 * Writes the Id, namespace, metric name, dimensions, Period, Stat and ReturnData (default
	 * "true") for one member and returns that metric's attribute map.
	 */
	private static Map<String, String> setQueryParamForMetric(Map<String, Object> metricGroupData, int mapIndex, SortedMap<String, String> queryParameters, int metricNumber, String id, String namespace, String[] dimensionsNames, String[] dimensionValues, String period) {
		Map<String, String> metric = ((List<Map<String, String>>) metricGroupData.get("Metrics")).get(mapIndex);
		String metricName = metric.get("Name");
		String statistic = metric.get("Statistic");
		String returnData = metric.getOrDefault("ReturnData", "true");
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".Id", id);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Namespace", namespace);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.MetricName", metricName);
		for (int a = 0; a < dimensionsNames.length; a++) {
			queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Dimensions.member." + (a + 1) + ".Name", dimensionsNames[a]);
			queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Dimensions.member." + (a + 1) + ".Value", dimensionValues[a]);
		}
		// CustomDimensions is a comma-separated list of name=value pairs appended after the given
		// dimensions; a pair without "=" throws, and the caller logs it.
		if(metric.containsKey("CustomDimensions")){
			String[] customDimensions = metric.get("CustomDimensions").split(",");
			for(int a=0;a<customDimensions.length;a++){
				String[] keyValue = customDimensions[a].split("=");
				queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Dimensions.member." + (a + dimensionsNames.length+1) + ".Name", keyValue[0]);
				queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Metric.Dimensions.member." + (a + dimensionsNames.length+1) + ".Value", keyValue[1]);
			}
		}
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Period", period);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".MetricStat.Stat", statistic);
		queryParameters.put("MetricDataQueries.member." + metricNumber + ".ReturnData", returnData);
		return metric;
	}

	/**
	 * Starts from the larger of pollInterval and the group's Interval. With a DCC group, a
	 * disabled component or frequency -1 returns null. A positive frequency at or below that
	 * interval records an error but keeps the interval, and a larger one replaces it: with poll 5
	 * and Interval 10, frequency 10 gives an error and 10, while 30 gives 30. Zero or other
	 * negatives leave it unchanged.
	 */
	private Long getInterval(String monitorType, Map<String, String> metricDataQuery) {
		long interval = pollInterval;
		if (metricDataQuery.get("Interval") != null) {
			interval = Math.max(pollInterval, Long.parseLong(metricDataQuery.get("Interval")));
		}
		String dccGroupName = metricDataQuery.get("DCCGroupName");
		if (StringUtils.isNotBlank(dccGroupName)) {
			if (!CloudUtility.isDcComponentEnabled(this.monitorProps, dccGroupName, this.resourceID, monitorType)) {
				return null;
			}
			int dccPollInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency(dccGroupName, this.resourceID);
			if(dccPollInterval == -1) return null;
			if (dccPollInterval > 0) {
				if (dccPollInterval <= interval) {
					errorBuilder.addError(5, null, "am.amazon.framework.dcc.invalid.value", new String[]{dccGroupName});
				}
				interval = dccPollInterval < interval ? interval : dccPollInterval;
			}
		}
		return interval;
	}

	/**
	 * The pollInterval argument is this instance's poll interval, passed on to the rate
	 * calculation.
	 */
	private void getAPIResponseForGetMetricData(SortedMap<String, String> queryParameters, Map<String, Map<String, String>> metricMap, long pollInterval, boolean isScalar) {
		try {
			APIRequests apiRequests = new CloudWatchGetMetricData().getAPIRequestObject();
			// Merges the request object's own parameters into a copy so the caller's map is not
			// changed; the merged map is turned into the payload and the request parameters are
			// left empty.
			SortedMap<String, String> queryParametersCopy = new TreeMap<>(queryParameters);
			queryParametersCopy.putAll(apiRequests.getQueryParameters());
			String payload = CloudWatchGetMetricData.getQueryParamsAsPayload(queryParametersCopy);
			apiRequests.setPayload(payload);
			apiRequests.setRequestParameters(new TreeMap<>());
			// Credentials are the accessKey and Password monitor properties, sent with the region
			// set by setRegion.
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, this.region, this.monitorProps.getProperty("accessKey"), this.monitorProps.getProperty("Password"));
			if (apiResponse.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
				if(document != null) {
					// Only the first MetricDataResults element is read; a response without one
					// throws and is logged by the outer catch, so no metric is written.
					NodeList members = document.getElementsByTagName("MetricDataResults").item(0).getChildNodes();
					Map<String, Map<String, String>> metricDataMap = new HashMap<>();
					Map<String, Element> metricDetails = new HashMap<>();
					for (int i = 0; i < members.getLength(); i++) {
						parseGetMetricData(members, i, metricDataMap, metricDetails);
					}
					calculateValuesForCWMetrics(metricMap, pollInterval, isScalar, metricDataMap);
				}
			} else {
				for (Map.Entry<String, Map<String, String>> metric : metricMap.entrySet()) {
					try {
						Map<String, String> metricData = metric.getValue();
						String metricName = metricData.get("MappingName");
						String primaryColumn = metricData.get("PrimaryColumn");
						setCloudWatchMetricValue(isScalar, metricName, getValue(null), metricData, getValue(null), primaryColumn);
					} catch (Exception e) {
						AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getAPIResponseForGetMetricData()::No data received from CloudWatch API response::Exception::" + e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::getAPIResponseForGetMetricData()::Exception occurred while getting API response for GetMetricData API::Exception::" + e.getMessage());
		}
	}

	/**
	 * Pairs the j-th Timestamps child with the j-th Values child; blank pairs, including
	 * whitespace-only text nodes, are dropped. The TreeMap orders datapoints by timestamp text,
	 * which is chronological for ISO timestamps in one format. Only DOMException is caught here,
	 * so other failures end parsing of the whole response in the caller's catch.
	 */
	private static void parseGetMetricData(NodeList members, int index, Map<String, Map<String, String>> metricDataMap, Map<String, Element> metricDetails) {
		try{
			Node member = members.item(index);
			if (member.getNodeType() == Node.ELEMENT_NODE) {
				Element memberElement = (Element) member;
				String id = memberElement.getElementsByTagName("Id").item(0).getTextContent();
				NodeList timestampList = memberElement.getElementsByTagName("Timestamps").item(0).getChildNodes();
				NodeList valueList = memberElement.getElementsByTagName("Values").item(0).getChildNodes();
				SortedMap<String, String> keyValueMap = new TreeMap<>();
				for (int j = 0; j < timestampList.getLength(); j++) {
					String timestamp = timestampList.item(j).getTextContent();
					String value = valueList.item(j).getTextContent();
					if (StringUtils.isNotBlank(timestamp) && StringUtils.isNotBlank(value)) {
						keyValueMap.put(timestamp, value);
					}
				}
				metricDataMap.put(id, keyValueMap);
				metricDetails.put(id, memberElement);
			}
		}catch (DOMException e){
			AMLog.debug("CloudWatchAPIRequests::parseGetMetricData()::Exception occurred while parsing metric data::Exception::" + e.getMessage());
		}
	}


	/**
	 * Reduces each requested query's datapoints to one value. An Id missing from the response, or
	 * one with no datapoints, is recorded as "N.D" or its DefaultValue.
	 */
	private void calculateValuesForCWMetrics(Map<String, Map<String, String>> metricMap, long pollInterval, boolean isScalar, Map<String, Map<String, String>> metricDataMap) {
		for (Map.Entry<String, Map<String, String>> metric : metricMap.entrySet()) {
			try {
				String id = metric.getKey();
				Map<String, String> metricData = metric.getValue();
				String metricName = metricData.get("MappingName");
				String statistic = metricData.get("Statistic");
				String rdp = metricData.get("RDP");
				String primaryColumn = metricData.get("PrimaryColumn");
				Map<String, String> metricValues = metricDataMap.get(id);
				Double value = null;
				Double rateValue = null;
				if (metricValues != null) {
					Map<String, String> datapoints = metricDataMap.get(id);
					List<Double> values = datapoints.values().stream().map(Double::parseDouble).collect(Collectors.toList());
					// RDP "Yes" takes the latest datapoint as it is, with no statistic, rate or
					// rounding.
					if (StringUtils.isNotBlank(rdp) && "Yes".equalsIgnoreCase(rdp)) {
						value = !values.isEmpty() ? values.get(values.size() - 1) : null;
					} else if (!values.isEmpty()) {
						// Example with Sum, datapoints 30, 60 and 90 and pollInterval 5: value 180
						// and per-minute rate 36. With no RateMetricName the stored value becomes
						// 36, otherwise 180 is stored and 36 goes under RateMetricName.
						value = getValueFromDataPoints(values, statistic);
						String rate = metricData.get("Rate");
						rateValue = getRateValue(pollInterval, rate, value);
						value = calculateRateAndDecimalValue(rate, metricData, value, rateValue);
					}

					// Negative values and rates are stored as 0.
					if(value != null && value < 0){
						value = 0D;
					}
					if(rateValue != null && rateValue < 0){
						rateValue = 0D;
					}
				}

				String valueString;
				// ReplaceValues names a method on the custom value calculator; its result replaces
				// the value.
				if(metricData.get("ReplaceValues") != null){
					Object valueObj = this.getCustomValue(metricName, null, value, null, metricData.get("ReplaceValues"));
					valueString = valueObj != null ? String.valueOf(valueObj) : null;
				}else{
					valueString = value != null ? String.valueOf(value) : null;
				}

				setCloudWatchMetricValue(isScalar, metricName, getValue(valueString), metricData, getValue(rateValue), primaryColumn);
			} catch (Exception e) {
				AMLog.debug("CloudWatchAPIRequests::" + resourceID + "::calculateValuesForCWMetrics()::Exception occurred while calculating values for CloudWatch metrics::Exception::" + e.getMessage());
			}
		}
	}

	/**
	 * Loads CustomValueCalculator by name, builds it through reflection with the key, value,
	 * object, document, monitor properties, a null second property set and configMetrics, then
	 * calls its no-argument method named customMethod and returns that result. A blank method name
	 * or any failure returns the value argument instead, which is null from
	 * calculateValuesForCWMetrics.
	 */
	private Object getCustomValue(String key, String value, Object valueObject, Document document, String customMethod) {
		if(StringUtils.isNotBlank(customMethod)){
			try {
				Class<?> customClass = Class.forName("com.calvodex.appmanager.amazon.util.CustomValueCalculator");
				Constructor<?> constructorFormat = customClass.getConstructor(String.class, String.class, Object.class, Document.class, Properties.class, Properties.class, Map.class);
				CustomValueCalculator customValueCalculator = (CustomValueCalculator) constructorFormat.newInstance(key, value, valueObject, document, this.monitorProps, null, this.configMetrics);

				return customClass.getMethod(customMethod).invoke(customValueCalculator);

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonFrameworkDataCollector::" + monitorProps.getProperty("resourceid") + "::" + monitorProps.getProperty("RESOURCETYPE") + "::getCustomValue()::Error while fetching custom value for metric::" + key + "::Exception Message::" + e.getMessage());
			}
		}
		return value;
	}


	/**
	 * When a rate is configured and has no separate RateMetricName, the rate replaces the value.
	 * Decimal "false" rounds with Math.round, so 36.5 becomes 37.0; the rate itself is not
	 * rounded.
	 */
	private static Double calculateRateAndDecimalValue(String rate, Map<String, String> metricData, Double value, Double rateValue) {
		if (rate != null && metricData.get("RateMetricName") == null) {
			value = rateValue;
		}
		if ("false".equalsIgnoreCase(metricData.get("Decimal")) && value != null) {
			value = (double) Math.round(value);
		}
		return value;
	}

	/**
	 * pollInterval is in minutes, so with value 600 and pollInterval 5, "min" gives 120 and "sec"
	 * gives 2; any other rate text gives null.
	 */
	private static Double getRateValue(long pollInterval, String rate, Double value) {
		Double rateValue = null;
		if (rate != null) {
			if ("min".equalsIgnoreCase(rate)) {
				rateValue = value / pollInterval;
			} else if ("sec".equalsIgnoreCase(rate)) {
				rateValue = value / (pollInterval * 60);
			}
		}
		return rateValue;
	}

	/**
	 * Average is the plain mean of the returned datapoints, and SampleCount is summed like Sum.
	 * Minimum and Maximum sort the list in place, and any other statistic gives null.
	 */
	private static Double getValueFromDataPoints(List<Double> values, String statistic) {
		Double value = null;
		if ("Average".equalsIgnoreCase(statistic)) {
			value = values.stream().mapToDouble(Double::doubleValue).sum() / values.size();
		} else if ("Minimum".equalsIgnoreCase(statistic)) {
			Collections.sort(values);
			value = values.get(0);
		} else if ("Maximum".equalsIgnoreCase(statistic)) {
			Collections.sort(values);
			value = values.get(values.size() - 1);
		} else if ("Sum".equalsIgnoreCase(statistic) || "SampleCount".equalsIgnoreCase(statistic)) {
			value = values.stream().mapToDouble(Double::doubleValue).sum();
		}
		return value;
	}

	/**
	 * "N.D" is swapped for DefaultValue, but the rate value is stored as received. Tabular output
	 * expects primaryColumn to be a key of tabularMetrics.
	 */
	private void setCloudWatchMetricValue(boolean isScalar, String metricName, String value, Map<String, String> metricData, String rateValue, String primaryColumn) {
		if (metricData.containsKey("DefaultValue") && "N.D".equals(value)) {
			value = metricData.get("DefaultValue");
		}
		if (isScalar) {
			cwMetricsOutput.put(metricName, value);
			if (metricData.get("RateMetricName") != null) {
				cwMetricsOutput.put(metricData.get("RateMetricName"), rateValue);
			}
		} else {
			tabularMetrics.get(primaryColumn).put(metricName, value);
			if (metricData.get("RateMetricName") != null) {
				tabularMetrics.get(primaryColumn).put(metricData.get("RateMetricName"), rateValue);
			}
		}
	}

	/**
	 * "N.D" marks a metric with no value and is what DefaultValue replaces.
	 */
	private static String getValue(Object value) {
		return value != null ? value.toString() : "N.D";
	}

	/**
	 * Returns the instance's own map, holding only results from scalar requests.
	 */
	public Map<String, String> getCwMetricsOutput() {
		return cwMetricsOutput;
	}

	/**
	 * The region must be set before getMetricData for it to be used in the API calls.
	 */
	public void setRegion(String region) {
		this.region = region;
	}

}
