/*
 * Collects the CloudWatch agent OS metrics of one EC2 instance and writes them into the maps
 * handed to the constructor. callMain reads the resource ID, type, credentials and region from the
 * monitor properties. It records the instance platform in the OS mapping table and its static
 * cache, then lists the agent metrics the instance publishes. Each listed metric is fetched
 * through its own CloudWatchAPIRequests: memory values go into cwMetrics, and disk values are
 * grouped per disk into a "Cloud Metrics" table. A pass chosen by platform then turns the raw
 * values into used, available and utilization figures in place.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Results are not returned; every method adds to or rewrites entries of the caller's maps, so the
 * caller reads those maps after callMain.
 */
public class EC2InstanceUtil {

	private final Map<String, String> configMetrics;

	private final Map<String, String> cwMetrics;

	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;

	private final Map<String, Set<String>> tableHeaders;

	private final ErrorBuilder errorBuilder;

	private final Properties monitorProps;

	/**
	 * Set by callMain and read when each CloudWatch request is built, so both hold values only
	 * once callMain has started.
	 */
	private long resourceID;

	private String monitorType;

	public EC2InstanceUtil(final Map<String, String> configMetrics, final Map<String, String> cwMetrics, final Map<String, Map<String, Map<String, String>>> tabularMetrics, final Map<String, Set<String>> tableHeaders, final ErrorBuilder errorBuilder, final Properties monitorProps) {
		this.configMetrics = configMetrics;
		this.cwMetrics = cwMetrics;
		this.tabularMetrics = tabularMetrics;
		this.tableHeaders = tableHeaders;
		this.errorBuilder = errorBuilder;
		this.monitorProps = monitorProps;
	}

	/**
	 * Always returns null; the output is only what lands in the constructor maps. Long.parseLong
	 * throws NumberFormatException when resourceid is missing or not numeric, before anything is
	 * written. The OS mapping runs before the metric fetch, so the platform is recorded even when
	 * the instance has no agent metrics.
	 */
	public String callMain() {
		resourceID = Long.parseLong(this.monitorProps.getProperty("resourceid"));
		monitorType = monitorProps.getProperty("RESOURCETYPE");
		final String instanceID= monitorProps.getProperty("INSTANCEID");
		final String accessKey = monitorProps.getProperty("accessKey");
		final String secretKey = monitorProps.getProperty("Password");
		final String region= monitorProps.getProperty("REGION");
		final String platform=this.configMetrics.get("Platform");
		ec2InstanceOSMapper(String.valueOf(resourceID),platform);
		getOSLevelMetricsOfEc2Instance(platform,instanceID, accessKey, secretKey, region);
		return null;
	}

	private void getOSLevelMetricsOfEc2Instance(final String platform, final String instanceID, final String accessKey,final String secretKey, final String region) {
		final List<Map<String, String>> metricList = fetchOSMetricsList(instanceID, accessKey, secretKey, region);
		// An empty list, whether nothing is published or the listing request failed, marks OS
		// metrics disabled and skips all further work.
		if (!metricList.isEmpty()) {
			configMetrics.put("Ec2OsMetrics", "enabled");
			List<String> memoryMetrics;
			List<String> diskMetrics;
			final Map<String,Map<String,String>> osMetricsCONFMap = new HashMap<>();
			// Any platform other than "windows" in any case, a null one included, is handled as
			// Linux.
			if ("windows".equalsIgnoreCase(platform)) {
				configMetrics.put("Ec2InstanceOSType", "windows");
				memoryMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsMemoryMetrics);
				diskMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsDiskMetrics);
			} else {
				configMetrics.put("Ec2InstanceOSType", "linux");
				memoryMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxMemoryMetrics);
				diskMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxDiskMetrics);
			}
			for (final Map<String,String> metricDimensionMap : metricList) {
				try {
					// Removing MetricName leaves only the dimensions, so the key and value arrays
					// built below line up pair by pair in the order the response listed them.
					String metricName = metricDimensionMap.remove("MetricName");
					// A fresh request object per metric keeps each metric's output apart; that
					// output is read right after getMetricData.
					final CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, null, monitorProps, resourceID, errorBuilder, true);
					cloudWatchAPIRequests.setRegion(region);
					cloudWatchAPIRequests.getMetricData(monitorType, metricName, metricDimensionMap.keySet().toArray(new String[0]), metricDimensionMap.values().toArray(new String[0]));
					if (memoryMetrics.contains(metricName)) {
						this.cwMetrics.putAll(cloudWatchAPIRequests.getCwMetricsOutput());
					} else if (diskMetrics.contains(metricName)) {
						final Map<String,String> cwMetric = cloudWatchAPIRequests.getCwMetricsOutput();
						// the first dimension value identifies the disk
						final String diskName = metricDimensionMap.entrySet().iterator().next().getValue();
						// Disk metrics that share a disk name merge into one row map, so each disk
						// ends up as a single table row.
						if(osMetricsCONFMap.containsKey(diskName)) {
							osMetricsCONFMap.get(diskName).putAll(cwMetric);
						}else {
							osMetricsCONFMap.put(diskName, cwMetric);
						}
					}
				} catch (Exception e) {
					// A failure on one metric is logged and the loop goes on with the next metric.
					e.printStackTrace();
					AMLog.debug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID="+ instanceID+"::Exception in getting the OS level metrics for the instance::" + e.getMessage());
				}
			}
			if(!osMetricsCONFMap.isEmpty()) {
				// The same map object is stored, so the per-disk values the parse step writes
				// below still show up in this table.
				this.tabularMetrics.put("Cloud Metrics", osMetricsCONFMap);
				this.tableHeaders.put("Cloud Metrics", new HashSet<String>(Arrays.asList("DiskName","VolumeUtilization",
						"VolumeAvailable","VolumeUsed")));
			}
			
			// The parse step runs even with no disk rows, because it also converts the memory
			// values.
			if ("windows".equalsIgnoreCase(platform)) {
				parseWindowsOSMetrics(instanceID,region,osMetricsCONFMap);
			} else {
				parseLinuxOSMetrics(instanceID,region,osMetricsCONFMap);
			}

		} else {
			configMetrics.put("Ec2OsMetrics", "disabled");
		}
	}

	
		
	  private void parseLinuxOSMetrics(final String instanceID, final String region, final Map<String,Map<String,String>> osMetricsCONFMap) {
		    // Runs only when both raw byte counts are present and not "N.D". Both are removed and
		    // MemoryUsed returns in GB, so TotalMemory is gone from cwMetrics afterwards. Example:
		    // 8589934592 total and 2147483648 used give 8.0 total, 2.0 used, 6.0 available and
		    // 25.0 utilization. A non-numeric value throws out of this method because this block
		    // has no try.
		    if (cwMetrics.containsKey("TotalMemory") && cwMetrics.containsKey("MemoryUsed") && !"N.D".equals(cwMetrics.get("TotalMemory")) && !"N.D".equals(cwMetrics.get("MemoryUsed"))) {// NO I18N
		      // bytes to GB
		      final double totalMemory = Double.parseDouble(cwMetrics.remove("TotalMemory")) / (1024 * 1024 * 1024);// NO I18N
		      final double memoryUsed = Double.parseDouble(cwMetrics.remove("MemoryUsed")) / (1024 * 1024 * 1024);// NO I18N
		      final double memoryAvailable = totalMemory - memoryUsed;
		      final double memoryUsedPercentage = (memoryUsed * 100) / totalMemory;
		      cwMetrics.put("MemoryUtilization", String.valueOf(memoryUsedPercentage));// NO I18N
		      cwMetrics.put("MemoryAvailable", String.valueOf(memoryAvailable));// NO I18N
		      cwMetrics.put("MemoryUsed", String.valueOf(memoryUsed));// NO I18N
		    }
		    osMetricsCONFMap.forEach((disk,values) -> {
		    	try {
				    // DiskTotalUsed serves as the disk total. Example: 107374182400 total and
				    // 32212254720 used give 100.0 total, 30.0 used, 70.0 available and 30.0
				    // utilization. A parse failure is caught per disk, so other disks are still
				    // converted.
				    if (values.containsKey("DiskTotalUsed") && values.containsKey("VolumeUsed") && !"N.D".equals(values.get("DiskTotalUsed")) && !"N.D".equals(values.get("VolumeUsed"))) {// NO I18N
					     final double diskTotal = Double.parseDouble(values.get("DiskTotalUsed")) / (1024 * 1024 * 1024);
					     final double volumeUsed = Double.parseDouble(values.get("VolumeUsed")) / (1024 * 1024 * 1024);// NO I18N
					     final double volumeAvailable=diskTotal - volumeUsed;
					     final double volumeUsedPercentage = (volumeUsed * 100) / diskTotal;
					     // Writes the disk name into the row so it fills the DiskName header of
					     // the table.
					     values.put("DiskName", disk);
					     values.put("VolumeUtilization",String.valueOf(volumeUsedPercentage));// NO I18N
					     values.put("VolumeAvailable", String.valueOf(volumeAvailable));// NO I18N
					     values.put("VolumeUsed", String.valueOf(volumeUsed));// NO I18N
				    }
				}catch(Exception e) {
					e.printStackTrace();
					 AMLog.debug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region
							 + "::InstanceID="+ instanceID+"::Exception in getting the OS level metrics for the instance::" + e.getMessage());
				}
		    });
		  }
		
		private void parseWindowsOSMetrics(final String instanceID, final String region,final Map<String,Map<String,String>> osMetricsCONFMap) {
			// MemoryAvailable is divided by 1024 in place, and other memory values pass through
			// unchanged; a non-numeric value throws out of this method.
			if (this.cwMetrics.containsKey("MemoryAvailable") && !"N.D".equals(this.cwMetrics.get("MemoryAvailable"))) {// NO I18N
				this.cwMetrics.computeIfPresent("MemoryAvailable", (k, v) -> String.valueOf(Double.parseDouble(v) / 1024));// NO I18N
			}
			osMetricsCONFMap.forEach((disk,values) -> {
				try {
					// The total is derived from the free share. Example: VolumeAvailable 20480 and
					// DiskFreePercentage 25 give 20.0 available, a total of 80.0, 60.0 used and
					// 75.0 utilization.
					if (values.containsKey("DiskFreePercentage") && values.containsKey("VolumeAvailable")
							&& !"N.D".equals(values.get("DiskFreePercentage"))
							&& !"N.D".equals(values.get("VolumeAvailable"))) {// NO I18N
						final double diskFreePercentage = Double.parseDouble(values.get("DiskFreePercentage"));// NO I18N
						double volumeAvailable = Double.parseDouble(values.get("VolumeAvailable")); // NO I18N
						volumeAvailable /= 1024; // NO I18N
						final double volumeTotal = (volumeAvailable * 100) / diskFreePercentage; // NO I18N
						final Double volumeUsed = volumeTotal - volumeAvailable; // NO I18N
						final Double volumeUsedPercentage = (100 - diskFreePercentage); // NO I18N
						values.put("DiskName", disk);
						values.put("VolumeUtilization", String.valueOf(volumeUsedPercentage));// NO I18N
					    values.put("VolumeAvailable", String.valueOf(volumeAvailable));// NO I18N
					    values.put("VolumeUsed", String.valueOf(volumeUsed));// NO I18N
					}
				}catch(Exception e) {
					e.printStackTrace();
					 AMLog.debug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region
							 + "::InstanceID="+ instanceID+"::Exception in getting the OS level metrics for the instance::" + e.getMessage());
				}
			});
		}

	/**
	 * Never returns null: after an error response or any exception it returns whatever was
	 * gathered, which can be an empty list.
	 */
	private List<Map<String, String>> fetchOSMetricsList(final String instanceID, final String accessKey,final String secretKey, final String region) {
		final List<Map<String, String>> osMetrics = new ArrayList<>();
		try {
			// Asks ListMetrics only for metrics in the CWAgent namespace that carry this
			// instance's InstanceId dimension; the TreeMap keeps the filter keys sorted.
			final SortedMap<String, String> filtersMap = new TreeMap<>();
			filtersMap.put("Namespace", "CWAgent");// NO I18N
			filtersMap.put("Dimensions.member.1.Name", "InstanceId");// NO I18N
			filtersMap.put("Dimensions.member.1.Value", instanceID);// NO I18N
			final APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
			final Properties apiProperties = AWSUtil.getResponseForAPI(apiRequest, region, accessKey, secretKey);
			if (apiProperties.containsKey("response")) {// NO I18N
				final Document document = APIRequests.getResponseAsXML(apiProperties.getProperty("response"));// NO I18N
				if (document != null) {
					final NodeList metricsList = (NodeList) AWSUtil.getValueForXMLPath(document,"//ListMetricsResult/Metrics/member", XPathConstants.NODESET);// NO I18N
					// A null node set simply ends the loop.
					for (int index = 0; metricsList != null && index < metricsList.getLength(); index++) {
						try {
							final Element metricElement = (Element) metricsList.item(index);
							// getElementsByTagName searches all descendants, so each member found
							// here is one dimension entry nested under this metric.
							final NodeList dimensions = metricElement.getElementsByTagName("member");
							final Map<String, String> dimensionsMap = new LinkedHashMap<>();
							for (int j = 0; j < dimensions.getLength(); j++) {
								final Element dimension = (Element) dimensions.item(j);
								final String name = dimension.getElementsByTagName("Name").item(0).getTextContent();// NO I18N
								final String value = dimension.getElementsByTagName("Value").item(0).getTextContent();// NO I18N
								// Dimensions with a blank name or value are dropped.
								if (StringUtils.isNoneBlank(name,value)) {
									dimensionsMap.put(name, value);
								}
							}
							// A metric is kept only when it has at least one dimension and its
							// name is in the agent metric list. MetricName is added last and is
							// taken back out by the caller.
							if (!dimensionsMap.isEmpty()) {
								final String metricName = metricElement.getElementsByTagName("MetricName").item(0).getTextContent();// NO I18N
								if (StringUtils.isNotBlank(metricName) && Arrays.asList(CloudWatchRequestsConstants.cloudwatchAgentMetrics).contains(metricName)) {
									dimensionsMap.put("MetricName", metricName);// NO I18N
									osMetrics.add(dimensionsMap);
								}
							}
						} catch (Exception e) {
							// A malformed metric element is skipped, and the metrics already
							// collected are kept.
							e.printStackTrace();
							 AMLog.debug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region="
									 + region + "::InstanceID="+ instanceID+"::Exception in getting the list of metrics for the instance::" + e.getMessage());
						}
					}
				}
			} else {
				// Without a response property the call failed; the parsed error is logged and the
				// list stays empty.
				final String error = AWSUtil.parseErrorMessage(apiProperties);
				 AMLog.debug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region="
						 + region + "::InstanceID="+ instanceID+"::Error in getting the list of metrics for the instance::" + error);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			 AMLog.debug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region="
					 + region + "::InstanceID="+ instanceID+"::Exception in getting the list of metrics for the instance::" + e.getMessage());
		}
		return osMetrics;
	}
	 /**
	  * Keeps the AM_Amazon_EC2InstanceOSMAPPING row and the static DBUtil.ec2InstanceOSMapping
	  * cache, keyed by the resource ID string, in step. A known resource is updated only when the
	  * new name differs and is not "-", "NA" in any case, or "N.D". An unknown resource is
	  * inserted with whatever name arrives. The cache changes only after the statement runs, so a
	  * failed write leaves it as it was. Every exception is printed and swallowed.
	  */
	 private void ec2InstanceOSMapper(final String resourceID, final String osName) {
			PreparedStatement ps = null;
			try {
				final long resID = AMSecurityUtil.parseLong(resourceID);
				if (DBUtil.ec2InstanceOSMapping.containsKey(resourceID) ) {
					final String storedOS = DBUtil.ec2InstanceOSMapping.get(resourceID);
                    // A "-" name leaves an existing mapping untouched; the finally block still
                    // runs with no statement opened.
                    if ("-".equals(osName)) {
						return;
					} else if (!osName.equals(storedOS) && !osName.equalsIgnoreCase("NA") &&  !"N.D".equals(osName)) {
						final String updateQuery = "update AM_Amazon_EC2InstanceOSMAPPING set INSTANCEOS=? where RESOURCEID=?";
	                    ps = AMConnectionPool.getPreparedStatement(updateQuery);
	                    ps.setString(1, osName);
	                    ps.setInt(2, (int) resID);
	                    AMConnectionPool.executeUpdateStmt(ps);
	                    DBUtil.ec2InstanceOSMapping.put(resourceID, osName);
						
					}
				} else {
					final String insertQuery = "insert into AM_Amazon_EC2InstanceOSMAPPING values (?,?)";
					ps = AMConnectionPool.getPreparedStatement(insertQuery);
					ps.setInt(1,(int) resID);
					ps.setString(2,osName);
					AMConnectionPool.executeUpdateStmt(ps);
					DBUtil.ec2InstanceOSMapping.put(resourceID, osName);
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(ps);
			}
		}


}
