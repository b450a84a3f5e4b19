/*
 * Configures EC2 instance monitoring around the DescribeInstances call. The constructor fills
 * inherited settings: request parameters, an XPath for each configuration metric, the headers used
 * to build a record per listed instance, a termination-protection scalar API and a volume-details
 * table. The public builders make list, get and volume requests from these settings, and the get
 * request copies the shared parameters instead of changing them.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class EC2InstanceConstants extends AmazonAPIConstants {

	public EC2InstanceConstants() {
		serviceName = "ec2";
		useGlobalRegion = false;

		getAPIURI = "/";
		listAPIURI = "/";
		// The get request reads its instance id from element 0 of the argument array. That matches
		// the "INSTANCEID" name here and the "@Argument-INSTANCEID" header below.
		getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"INSTANCEID"};
		listAPIParsingType = AmazonCustomTypes.NODE_SET;
		queryParameters.put("Action", "DescribeInstances");

		queryParameters.put("Version", "2016-11-15");

		// Selects each instance node inside each reservation of the DescribeInstances reply.
		xmlNodeName = "/DescribeInstancesResponse/reservationSet/item/instancesSet/item";


		//Availability
		stateMetricValues = new String[] {"InstanceState", "running"};

		//Configuration metrics
		configurationMetrics.put("InstanceId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceId", ""});
		configurationMetrics.put("InstanceType", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceType", ""});
		// launchTime is passed through the converter named in the second element. Entries with an
		// empty second element keep the raw text.
		configurationMetrics.put("InstanceLaunchTime", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/launchTime", "convertZuluToLocalDate"});
		configurationMetrics.put("InstanceState", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name", ""});
		configurationMetrics.put("ImageId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/imageId", ""});
		configurationMetrics.put("AMILaunchIndex", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/amiLaunchIndex", ""});
		configurationMetrics.put("PublicDNSName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/dnsName", ""});
		configurationMetrics.put("PrivateDNSName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/privateDnsName", ""});
		configurationMetrics.put("PublicIPAddress", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/ipAddress", ""});
		configurationMetrics.put("PrivateIPAddress", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/privateIpAddress", ""});
		configurationMetrics.put("KeyPairName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/keyName", ""});
		configurationMetrics.put("Platform", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/platform", "getPlatformForEC2Instance"});
		configurationMetrics.put("AvailabilityZone", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/placement/availabilityZone", ""});
		configurationMetrics.put("Architecture", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/architecture", ""});
		configurationMetrics.put("RamDiskId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/ramdiskId", ""});
		configurationMetrics.put("KernalId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/kernelId", ""});
		configurationMetrics.put("RootDeviceType", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/rootDeviceType", ""});
		configurationMetrics.put("RootDeviceName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/rootDeviceName", ""});
		configurationMetrics.put("MonitoringState", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/monitoring/state", ""});
		// Unlike the other entries, this is a descendant search for any item whose key is "Name",
		// not an absolute path under the instance node.
		configurationMetrics.put("NameTag", new String[] {"//item[key=\"Name\"]/value", ""});
		// "REGION" is not an XPath. This entry relies on the named method to take the value from
		// properties.
		configurationMetrics.put("Region", new String[] {"REGION", "getRegionFromProps"});

		// Each value is a path relative to the instance node, the way to read it (XML_PATH or
		// REGION) and, optionally, a method name applied to the result.
		monitorCONFHeaders.put("Resource Name", new Object[] {"instanceId", AmazonCustomTypes.XML_PATH, "getEc2InstanceResourceName"});
		monitorCONFHeaders.put("Display Name", new Object[] {"tagSet/item[key=\"Name\"]/value", AmazonCustomTypes.XML_PATH, "getEc2InstanceDisplayName"});
		monitorCONFHeaders.put("@Argument-INSTANCEID", new Object[] {"instanceId", AmazonCustomTypes.XML_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});
		monitorCONFHeaders.put("__LaunchTime", new Object[] {"launchTime", AmazonCustomTypes.XML_PATH});
		monitorCONFHeaders.put("__InstanceState", new Object[] {"instanceState/name", AmazonCustomTypes.XML_PATH});

		// Both extra APIs put the literal "{InstanceId}" into their query parameters.
		additionalScalarAPIs.add(getTerminationProtectionAPIRequest());
		tabularMetrics.put("Volume Details",getVolumeDetails());
		
		monitorUtilClassName = "com.calvodex.appmanager.amazon.util.EC2InstanceUtil";
	}

	/**
	 * Uses the shared parameter map as is, with no instance filter, so the request describes every
	 * instance in the region.
	 */
	public APIRequests getAPIRequestObjectForListAPI() {
		return new APIRequests(getServiceName(), "POST", getListApiUri(), null, queryParameters, getListApiUri());

	}

	/**
	 * Copies the shared parameters before adding "InstanceId.1", so the list request's map is left
	 * unchanged. The result is sorted as Action, InstanceId.1, Version. Element 0 must be a String
	 * or the cast fails.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] instanceID) {
		SortedMap<String, String> queryParameters = new TreeMap<>(getQueryParameters());
		queryParameters.put("InstanceId.1", (String) instanceID[0]);
		return new APIRequests(getServiceName(), "POST", getGetApiUri(), null, queryParameters, getGetApiUri());
	}

	/**
	 * Lists every volume, with no filter, using the list URI.
	 */
	public APIRequests getAllVolumesAPIRequest() {
		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("Action", "DescribeVolumes");
		queryParameters.put("Version", "2016-11-15");
		return new APIRequests(getServiceName(), "POST", getListApiUri(), null, queryParameters, getListApiUri());
	}
	
	/**
	 * Builds a POST DescribeInstanceAttribute call for disableApiTermination. The single metric
	 * DisableApiTermination is read from "//disableApiTermination/value" and passed to the method
	 * named getEnabledDisabledInLowerCase.
	 */
	public AmazonScalarAPIConstants getTerminationProtectionAPIRequest()
	{
		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("Action", "DescribeInstanceAttribute");
		queryParameters.put("Version", "2016-11-15");
		queryParameters.put("Attribute", "disableApiTermination");
		queryParameters.put("InstanceId", "{InstanceId}");
		
		Map<String, String[]> metricsConfig = new HashMap<>();
		metricsConfig.put("DisableApiTermination", new String[] {"//disableApiTermination/value", "getEnabledDisabledInLowerCase"});
		
		AmazonScalarAPIConstants instanceAttribute = new AmazonScalarAPIConstants();
		instanceAttribute.setServiceName("ec2");
		instanceAttribute.setHttpMethod("POST");
		instanceAttribute.setUseGlobalRegion(false);
		instanceAttribute.setApiURI("/");
		instanceAttribute.setQueryParameters(queryParameters);
		instanceAttribute.setMetricsConfig(metricsConfig);
		
		return instanceAttribute;
	}
	
	public AmazonTabularAPIConstants getVolumeDetails() {
		// A LinkedHashMap keeps the column order as inserted, and the header set below inherits
		// that order.
		Map<String, String[]> volumesMetricConfig = new LinkedHashMap<>();
		volumesMetricConfig.put("VolumeId", new String[] {"volumeId", ""});
		volumesMetricConfig.put("Size", new String[] {"size", ""});
		volumesMetricConfig.put("SnapShotId", new String[] {"snapshotId", ""});
		volumesMetricConfig.put("CreatedTime", new String[] {"createTime", "convertZuluToLocalDate"});
		volumesMetricConfig.put("Status", new String[] {"status", ""});
		// In XPath, item[1] is the first attachment, so only that attachment's time and delete
		// flag are read.
		volumesMetricConfig.put("AttachedTime", new String[] {"attachmentSet/item[1]/attachTime", "convertZuluToLocalDate"});
		volumesMetricConfig.put("DeleteOnTermination", new String[] {"attachmentSet/item[1]/deleteOnTermination", ""});
		
		// Starts with the seven path-backed columns, then adds eight metric columns that have no
		// path entry, giving fifteen headers in total.
		Set<String> headerKeySet = new LinkedHashSet<>(volumesMetricConfig.keySet());
		headerKeySet.add("VolumeIdleTime");
		headerKeySet.add("VolumeQueueLength");
		headerKeySet.add("VolumeWriteLatency");
		headerKeySet.add("VolumeReadLatency");
		headerKeySet.add("VolumeReadBandwidth");
		headerKeySet.add("VolumeWriteBandwidth");
		headerKeySet.add("VolumeReadThroughput");
		headerKeySet.add("VolumeWriteThroughput");
		
		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("Action", "DescribeVolumes");
		queryParameters.put("Version", "2016-11-15");
		// Limits DescribeVolumes to volumes attached to the instance whose id replaces
		// "{InstanceId}".
		queryParameters.put("Filter.1.Name", "attachment.instance-id");
		queryParameters.put("Filter.1.Value.1", "{InstanceId}");
		
		AmazonTabularAPIConstants volumesData = new AmazonTabularAPIConstants();
		volumesData.setSource(AmazonCustomTypes.LIST_API);
		volumesData.setListAPIServiceName("ec2");
		volumesData.setListAPIURI("/");
		volumesData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		volumesData.setSourceNodeName("/DescribeVolumesResponse/volumeSet/item");
		volumesData.setQueryParamsForListAPI(queryParameters);
		volumesData.setTableValuesConfig(volumesMetricConfig);
		volumesData.setTableHeaders(headerKeySet);
		volumesData.setPrimaryColumn("VolumeId");
		
		// The next page's token is read from "//nextToken" and sent back as "NextToken".
		// fetchCloudWatchData is turned on for this table.
		volumesData.setPaginationParamName("NextToken");
		volumesData.setPaginationValueXPath("//nextToken");
		volumesData.fetchCloudWatchData(true);
		return volumesData;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType)
	{
		// Reports the service as supported for every account type.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props)
	{
		return null;
	}

}
