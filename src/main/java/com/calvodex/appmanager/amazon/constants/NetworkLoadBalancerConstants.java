/*
 * Describes the Elastic Load Balancing v2 service to the shared Amazon API framework: the
 * constructor fills inherited fields with the DescribeLoadBalancers query, XPath mappings for
 * configuration values, monitor header sources, a response classifier and two chained tables. The
 * list request and the get request both use the one inherited query map, and the get request adds
 * the ARN filter to it. The target-group table is filled by DescribeTargetGroups keyed by the load
 * balancer argument, and the target-health table takes each group ARN from a column of that first
 * table, so the two must keep their names in step.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class NetworkLoadBalancerConstants extends AmazonAPIConstants {

	public NetworkLoadBalancerConstants() {
		this.serviceName = "elasticloadbalancing";
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";

		this.queryParameters.put("Version", "2015-12-01");
		this.queryParameters.put("Action", "DescribeLoadBalancers");

		// The name "LOADBALANCERARN" also appears in the @Argument-LOADBALANCERARN header below
		// and in the "#LOADBALANCERARN" value of the target-group query; keep all three identical
		// when changing it.
		this.getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "LOADBALANCERARN" };

		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		this.xmlNodeName = "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member";

		// Pairs the "State" configuration key below, which is read from State/Code, with the value
		// "active".
		this.stateMetricValues = new String[] { "State", "active" };

		// Each entry pairs an absolute XPath into the DescribeLoadBalancers response with a helper
		// name, or with an empty string where no helper is named.
		this.configurationMetrics.put("Type", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/Type", "" });
		this.configurationMetrics.put("VpcId", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/VpcId", "" });
		this.configurationMetrics.put("State", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/State/Code", "" });
		this.configurationMetrics.put("DNSName", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/DNSName", "" });
		this.configurationMetrics.put("AvailabilityZones", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones", "getGLBAvailabilityZones" });
		this.configurationMetrics.put("CreatedTime", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/CreatedTime", "convertZuluToLocalDate" });
		this.configurationMetrics.put("Scheme", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/Scheme", "" });
		this.configurationMetrics.put("IPAddressType", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/IpAddressType", "" });
		// LoadBalancerId and Region are both derived from the same LoadBalancerArn element,
		// through different helpers.
		this.configurationMetrics.put("LoadBalancerId", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/LoadBalancerArn", "getNameFromFirstSlash" });
		this.configurationMetrics.put("Region", new String[] { "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/LoadBalancerArn", "getRegionFromProps" });

		this.monitorCONFHeaders.put("Resource Name", new Object[] { "LoadBalancerArn", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("Display Name", new Object[] { "LoadBalancerName", AmazonCustomTypes.XML_PATH });
		// The argument is read from the LoadBalancerArn element, while REGION takes the REGION
		// custom type rather than an XML path.
		this.monitorCONFHeaders.put("@Argument-LOADBALANCERARN", new Object[] { "LoadBalancerArn", AmazonCustomTypes.XML_PATH });
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });

		// Classifies a load balancer from its Type element: "application" gives "ALB", "gateway"
		// gives "AmazonGatewayLoadBalancer", and any other value, including "network" or a missing
		// one, gives "NLB". Because the constant is on the left of equals, a null type does not
		// throw.
		this.biFunction = (response, props) -> {
			String type = AWSUtil.getValueForXMLPath(response, "Type");
			if ("application".equals(type)) {
				return "ALB";
			} else if ("gateway".equals(type)) {
				return "AmazonGatewayLoadBalancer";
			}
			return "NLB";
		};

		// The "Target Groups" key is quoted by name in the target-health query ("$Target
		// Groups#__TargetGroupTargetGroupArn"), so it must stay exactly as written.
		this.tabularMetrics.put("Target Groups", getTargetGroupDetails());
		this.tabularMetrics.put("Targets Details", getTargetHealthDetailsData());

		this.paginationDetails.put("Marker", "/DescribeLoadBalancersResponse/NextMarker");
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		return new APIRequests(getServiceName(), "GET", getListApiUri(), null, this.queryParameters, getListApiUri());
	}

	/**
	 * Writes the ARN from object[0] into this instance's own query map rather than into a copy, so
	 * the ARN stays there for every later request this object builds, list requests included. An
	 * empty array or a null first element throws.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		this.queryParameters.put("LoadBalancerArns.member.1", object[0].toString());
		return new APIRequests(getServiceName(), "GET", getGetApiUri(), null, this.queryParameters, getGetApiUri());
	}

	/**
	 * Builds the target-group table with one row per TargetGroups/member of a DescribeTargetGroups
	 * call filtered by the load balancer argument, paging on Marker with the value read from
	 * NextMarker.
	 */
	private static AmazonTabularAPIConstants getTargetGroupDetails(){
		final Map<String, String[]> targetGroupDetailsHeaderValues = new LinkedHashMap<>();
		targetGroupDetailsHeaderValues.put("GroupName", new String[]{"TargetGroupName", ""});
		targetGroupDetailsHeaderValues.put("Type", new String[]{"TargetType", ""});
		targetGroupDetailsHeaderValues.put("Protocol", new String[]{"Protocol", ""});
		targetGroupDetailsHeaderValues.put("Port", new String[]{"Port", ""});
		targetGroupDetailsHeaderValues.put("HealthTimeout", new String[]{"HealthCheckTimeoutSeconds", ""});
		targetGroupDetailsHeaderValues.put("HealthInterval", new String[]{"HealthCheckIntervalSeconds", ""});
		// Both double-underscore columns read TargetGroupArn. One passes through
		// getELBTargetGroupID, and the other keeps the raw ARN, which the target-health query
		// refers to by this exact column name.
		targetGroupDetailsHeaderValues.put("__TargetGroupID", new String[]{"TargetGroupArn", "getELBTargetGroupID"});
		targetGroupDetailsHeaderValues.put("__TargetGroupTargetGroupArn", new String[]{"TargetGroupArn", ""});
		// Copies the keys into a new set because a map's keySet view rejects add. LinkedHashSet
		// keeps insertion order, so the two host-count headers come after the eight configured
		// columns.
		Set<String> headerKeySet=new LinkedHashSet<>(targetGroupDetailsHeaderValues.keySet());
		// These two headers have no entry in the values map, so no XPath is configured for them
		// here.
		headerKeySet.add("HealthyHostCount");
		headerKeySet.add("UnHealthyHostCount");
		AmazonTabularAPIConstants targetGroupDetails=new AmazonTabularAPIConstants();
		targetGroupDetails.setSource(AmazonCustomTypes.LIST_API);
		targetGroupDetails.setListAPIServiceName("elasticloadbalancing");
		targetGroupDetails.setListAPIURI("/");
		targetGroupDetails.setPaginationParamName("Marker");
		targetGroupDetails.setPaginationValueXPath("/DescribeTargetGroupsResponse/NextMarker");
		// The TreeMap keeps parameters sorted by key, giving Action, LoadBalancerArn, Version.
		SortedMap<String, String> targetGroupQueryParams = new TreeMap<>();
		targetGroupQueryParams.put("Action", "DescribeTargetGroups");
		targetGroupQueryParams.put("Version", "2015-12-01");
		targetGroupQueryParams.put("LoadBalancerArn","#LOADBALANCERARN");
		targetGroupDetails.setQueryParamsForListAPI(targetGroupQueryParams);
		targetGroupDetails.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		targetGroupDetails.setSourceNodeName("DescribeTargetGroupsResponse/DescribeTargetGroupsResult/TargetGroups/member");
		targetGroupDetails.setTableValuesConfig(targetGroupDetailsHeaderValues);
		targetGroupDetails.setTableHeaders(headerKeySet);
		targetGroupDetails.setPrimaryColumn("GroupName");
		// This is the only table in the class that enables fetchCloudWatchData.
		targetGroupDetails.fetchCloudWatchData(true);
		return  targetGroupDetails;
	}

	/**
	 * Builds the target-health table with one row per TargetHealthDescriptions/member of a
	 * DescribeTargetHealth call. Unlike the target-group table, it sets no pagination parameter.
	 */
	private  static AmazonTabularAPIConstants getTargetHealthDetailsData(){
		final Map<String, String[]> targetHealthDetailsHeaderValues = new LinkedHashMap<>();
		targetHealthDetailsHeaderValues.put("TargetID", new String[]{"Target/Id", "constructTargetIDResourceName"});
		targetHealthDetailsHeaderValues.put("TargetGroupName", new String[]{"$GroupName", ""});
		targetHealthDetailsHeaderValues.put("Port", new String[]{"Target/Port", ""});
		targetHealthDetailsHeaderValues.put("Status", new String[]{"TargetHealth/State", ""});
		targetHealthDetailsHeaderValues.put("Reason", new String[]{"TargetHealth/Reason", "getReasonForTargetHealth"});
		// Display Name and TargetID read the same Target/Id element, but only TargetID passes
		// through constructTargetIDResourceName.
		targetHealthDetailsHeaderValues.put("Display Name", new String[]{"Target/Id", ""});

		AmazonTabularAPIConstants targetHealthDetailsData=new AmazonTabularAPIConstants();
		targetHealthDetailsData.setSource(AmazonCustomTypes.LIST_API);
		targetHealthDetailsData.setListAPIServiceName("elasticloadbalancing");
		SortedMap<String, String> targetHealthQueryParams = new TreeMap<>();
		targetHealthQueryParams.put("Action", "DescribeTargetHealth");
		targetHealthQueryParams.put("Version", "2015-12-01");
		// Takes its value from the __TargetGroupTargetGroupArn column of the table registered
		// under "Target Groups", which ties each DescribeTargetHealth query to target groups that
		// have already been read.
		targetHealthQueryParams.put("TargetGroupArn","$Target Groups#__TargetGroupTargetGroupArn");
		targetHealthDetailsData.setQueryParamsForListAPI(targetHealthQueryParams);
		targetHealthDetailsData.setListAPIURI("/");
		targetHealthDetailsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		targetHealthDetailsData.setSourceNodeName("DescribeTargetHealthResponse/DescribeTargetHealthResult/TargetHealthDescriptions/member");
		targetHealthDetailsData.setTableValuesConfig(targetHealthDetailsHeaderValues);
		// Passes the map's own keySet view, so the headers follow LinkedHashMap insertion order,
		// starting with TargetID.
		targetHealthDetailsData.setTableHeaders(targetHealthDetailsHeaderValues.keySet());
		targetHealthDetailsData.setPrimaryColumn("TargetID");
		return targetHealthDetailsData;
	}

	/**
	 * Returns null whatever properties are passed.
	 */
	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}

	/**
	 * Accepts every account type.
	 */
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}
}
