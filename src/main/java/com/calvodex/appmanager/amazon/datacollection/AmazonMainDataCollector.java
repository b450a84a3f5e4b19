/*
 * Runs one poll of an AWS account monitor and renders the results as newline-separated key=value
 * lines and as table blocks between "<--table ... starts-->" and "<--table ... ends-->" markers.
 * callMain checks authentication and loads settings through validateAndSetArguments. It then
 * appends billing costs, then either fresh child discovery or cached inventory counts, then the
 * EBS volume count and EC2 reconciliation, then the DynamoDB limits, S3 and SNS sections, and last
 * the error and availability lines. Discovery starts one asynchronous task per region, and every
 * task writes into the synchronized discoveredMonitorsMap. The KMS alias, ActiveMQ, EC2 and
 * DynamoDB steps read that map only after the tasks are joined. A static cache keeps the count
 * lines per resource ID between discovery polls.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonFrameworkConstants;
import com.calvodex.appmanager.amazon.constants.AmazonGatewayLoadBalancerConstants;
import com.calvodex.appmanager.amazon.constants.CostExplorerConstants;
import com.calvodex.appmanager.amazon.constants.DynamoDBConstants;
import com.calvodex.appmanager.amazon.constants.EC2InstanceConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonDiscoveryUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as both the poll entry point (callMain) and the discovery entry point (discover). All
 * settings, messages and discovered monitors live in instance fields, which callMain's steps fill
 * and read in a fixed order, so no step should be moved without checking what it reads.
 */
public class AmazonMainDataCollector implements CustomDCInf, DiscoveryInterface{
    
    /**
     * Gathers the user-facing data collection errors added through setErrorMessage, joined with
     * "<br>". appendMonitorErrorAndCustomDCMessage writes them out as custom_dc_error_message, and
     * also as script_message when the monitor is down.
     */
    private StringJoiner monitorCustomDCErrorMessage = new StringJoiner("<br>");
    /**
     * Holds the EC2 autoscaling alert text, one message per setMonitorErrorMessage call, each
     * ending in "<br>". It is emitted only when the global autoscaling alert setting is on.
     */
    private StringBuilder monitorErrorMessage = new StringBuilder();
    /**
     * Starts as "Alert" and is overwritten from the DeletedResourceAction property. Only
     * "Unmanage" or "Delete" (case ignored), together with advanced settings, switch on removal of
     * deleted children. unmanageOrDeleteResource treats every value other than "Unmanage" as
     * delete.
     */
    private String deletedResourceAction = "Alert"; //NO I18N
    private boolean advancedSettings = false;
    /**
     * Set only in validateAndSetArguments, when advanced settings are on and the action is
     * Unmanage or Delete. It gates EC2 removal, checkMOList, and the suppression of
     * deleted-instance alerts.
     */
    private boolean unmanageOrDeleteDeletedChild = false;
    /**
     * Holds -1 until it is parsed from DiscoverChild. A value above zero turns on
     * discoverChildMonitors, and the raw value is passed on to the CONF conversion.
     */
    int childDiscovery = -1;
    /**
     * The first condition in canDiscoverMonitor. While it is false, every per-service discovery,
     * the EBS count, the EC2 checks and the DynamoDB limits fall back to "N.D" or empty output.
     */
    private boolean discoverChildMonitors = false;
    private boolean stopDiscovery = false;  //advanced settings - service not required to discover or get data
    /**
     * A comma-separated service list, tested with String.contains. A service is blocked when its
     * name appears anywhere in the list as a substring.
     */
    private String servicesToStopDiscovery = null;
    private String nameFilterRegex = null;
    /**
     * Instance IDs reported as deleted, built from three sources: discovery state, a describe call
     * for instances missing from discovery, and the removal check. The joined text goes into the
     * autoscaling alert.
     */
    private StringJoiner deletedInstances = new StringJoiner(","); //NO i18N
    /**
     * Instance IDs whose launch time is later than the last discovery time, used for the "created"
     * autoscaling alert.
     */
    private StringJoiner createdInstances = new StringJoiner(","); //NO i18N
    /**
     * Built from nameFilterRegex in validateAndSetArguments. It is handed to every name check and
     * to the S3 and SNS collectors.
     */
    private DiscoveryFilters discoveryFilters = null;
    /**
     * A synchronized set because discoverMonitorsInRegion adds to it from parallel regional tasks.
     * Its contents become one access-denied message at the end of the poll.
     */
    private Set<String> accessDeniedServices = Collections.synchronizedSet(new HashSet<>());


    /**
     * A static cache shared by every instance, keyed by the monitor's resource ID. It holds count
     * lines in key=value form, which are reused on polls that do no child discovery. It is filled
     * either from the latest discovery or from the database.
     */
    private static HashMap<Integer, StringBuilder> amazonInventoryData = new HashMap<>();
    /**
     * Collects a copy of every count line written during discovery, but only when the poll and
     * discovery intervals differ. callMain stores this builder in the static cache under the
     * resource ID.
     */
    StringBuilder amazonInventoryDataInConfFormat = new StringBuilder();

    /**
     * Compares the raw property strings pollintervalinmin and discoveryinterval. For example, "5"
     * and "5" give true, and then no inventory copy or cache is kept. "5" and "60" give false, and
     * counts are cached for the polls in between.
     */
    private boolean isAmazonPIandDIAreSame;


    /**
     * Discovery only checks the credentials. The returned properties carry the same
     * "authentication" and "error" entries that callMain reads.
     */
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    /**
     * Maps a monitor type name, such as "EC2Instance", to one row per discovered resource, each
     * row mapping a CONF header to its value. The map and every list are synchronized because
     * regional tasks add to them at the same time. Once a type has a key,
     * discoverFrameworkMonitors does not discover that type again.
     */
    Map<String, List<Map<String, String>>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<>());
    
    /**
     * Returns the full output text of one poll. Authentication failures and exceptions still
     * produce the error and availability lines at the end, because they are appended after the try
     * block.
     */
    @Override
    public String callMain(Properties props) {
        StringBuilder toReturn = new StringBuilder();
        // "0" reports the monitor as available. It becomes "1" when authentication fails or when
        // any exception escapes the collection steps.
        String availability = "0";
        int resourceID = -1;
        int pollInterval = -1;
        String awsServicesSelected = null;
        Properties checkAuthProps = CheckAuthentication(props);
        // This must be set before the cache check below, and before any step appends to
        // amazonInventoryDataInConfFormat, because every one of those appends is guarded by this
        // flag.
        isAmazonPIandDIAreSame = props.getProperty("pollintervalinmin").equals(props.getProperty("discoveryinterval"));
        boolean allowChildDiscovery = "true".equalsIgnoreCase(props.getProperty("allowChildDiscovery"));

        if("passed".equals(checkAuthProps.getProperty("authentication"))) { //NO I18N
            try {
                String accessKey = props.getProperty("accessKey"); //NO I18N
                String secretAccessKey = props.getProperty("Password"); //NO I18N
                resourceID = Integer.parseInt(props.getProperty("resourceid"));
                pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
                awsServicesSelected = props.getProperty("AmazonServices");


                props.setProperty("DCStartTime", String.valueOf(System.currentTimeMillis()));
                // This has to run before any canDiscoverMonitor call. It sets
                // discoverChildMonitors, the advanced settings, the name filter and the removal
                // mode that all later steps rely on.
                validateAndSetArguments(props, resourceID);
                /**
                 * Fetch inventory data from DB only when
                 *  - PI and DI interval are different
                 *  - the cache is empty (Like AppManager Restart)
                 *  - child discovery is not allowed in this poll
                 */
                if(!isAmazonPIandDIAreSame && amazonInventoryData.get(resourceID) == null && !allowChildDiscovery) {
                    // Fills the static cache from the database, so that the non-discovery branch
                    // further down has count lines to append. When no row is found, the cache
                    // stays empty and the next poll tries again.
                    fetchAmazonInventoryData(props);
                }

                // All five inputs must be present. Otherwise the invalid-arguments branch reports
                // script_health=1 and the poll collects nothing.
                if(accessKey != null && secretAccessKey != null &&
                        resourceID > -1 && pollInterval > -1 && awsServicesSelected != null) {
                    AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Authenticated and data collection is initiated::Chosen aws services="+awsServicesSelected);


                    // The account's region list is used by every per-region step below, so each of
                    // those steps covers the same set of regions.
                    String[] regions = AWSUtil.getInstance().getAccountBasedRegions(props);

                    // Billing comes first and does not depend on discovery. It returns nothing
                    // unless the account type is AwsGlobal and the billing component is enabled.
                    toReturn.append(fetchAWSBillingStatistics(props, accessKey, secretAccessKey, resourceID));

                    if (allowChildDiscovery) {
                        // The old cache entry is dropped before discovery, so counts from an
                        // earlier discovery cannot linger if this run stores nothing.
                        amazonInventoryData.remove(resourceID);
                        // This order matters: discoverFrameworkMonitors fills
                        // discoveredMonitorsMap and the inventory copy, and checkEC2MOList then
                        // reads the "EC2Instance" rows that discovery put in the map.
                        toReturn.append(discoverFrameworkMonitors(awsServicesSelected, props, regions, resourceID));
                        getEBSVolumesCount(awsServicesSelected, regions, accessKey, secretAccessKey, toReturn);
                        checkEC2MOList(resourceID,accessKey,secretAccessKey, awsServicesSelected);

                        if (!isAmazonPIandDIAreSame)
                            amazonInventoryData.put(resourceID, amazonInventoryDataInConfFormat);
                    } else {
                        // On polls without child discovery, the count lines come from the cache
                        // rather than from AWS.
                        toReturn.append(amazonInventoryData.get(resourceID));
                        AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::callMain():: Child discovery is disabled. So, fetched amazon inventory data from cache. Cache: \n" + amazonInventoryData.get(resourceID));
                    }

                    // Runs after discovery because the provisioned capacity totals are computed
                    // from the "DynamoDB" rows in discoveredMonitorsMap.
                    toReturn.append(getDynamoDBAccountLimits(awsServicesSelected, resourceID, accessKey, secretAccessKey, regions, props));

                    // S3 is collected on every poll, whatever the discovery settings. The
                    // collector reports back its error message and whether access was denied.
                    toReturn.append(discoverS3BucketsData(props, resourceID, accessKey, secretAccessKey, regions));

                    toReturn.append(discoverSNSTopics(props, resourceID, accessKey, secretAccessKey, regions, pollInterval));

                    AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Data collection is completed");
                }
                else {
                    AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Invalid input monitor arguments.");
                    // script_health=1 together with a localized message marks the arguments as
                    // invalid. Availability stays "0" in this case.
                    toReturn.append("script_health").append("=").append("1").append("\n"); //NO I18N
                    toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");  //NO I18N
                    setErrorMessage(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs"));  //NO I18N
                }

            }
            catch(Exception e){
                AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Exception occurred in Amazon DC. Exp="+e.getMessage());
                e.printStackTrace();
                // The exception text is wrapped in a localized message. availability "1" then
                // marks the whole poll as down.
                setErrorMessage(FormatUtil.getString("am.aws.eks.dc.failed",new String[]{e.getMessage()}));
                availability = "1";
            }
        }
        else {
            AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Authentication failed.");
            availability = "1";
            // The failure reason comes from the "error" entry that CheckAuthentication returned.
            setErrorMessage(checkAuthProps.getProperty("error"));
        }

        // Must run after every collection step, because those steps add messages and access-denied
        // services along the way.
        toReturn.append(appendMonitorErrorAndCustomDCMessage(resourceID, availability));

        toReturn.append("script_availability").append("=").append(availability).append("\n"); //NO I18N

        return toReturn.toString();
    }

    /**
     * Counts EBS volumes across all regions and appends one NumOfEBSVolumes line, plus a copy to
     * the inventory when the intervals differ. It writes "N.D" when the service string has no
     * "EC2" or discovery is not allowed for "EC2Instance".
     */
    private void getEBSVolumesCount(String awsServicesSelected, String[] regions, String accessKey, String secretAccessKey, StringBuilder toReturn) {
        // This is a substring check on the selected list, so any token containing "EC2" qualifies.
        if(awsServicesSelected.contains("EC2") && canDiscoverMonitor("EC2Instance")) { //NO I18N

            int totalVolumes = 0;
            EC2InstanceConstants ec2InstanceConstants = new EC2InstanceConstants();
            for (String region : regions) {
                try {
                    // A fresh volume request is built for each region. AWSUtil sends it to that
                    // region with the account keys.
                    APIRequests volumeRequest = ec2InstanceConstants.getAllVolumesAPIRequest();
                    Properties apiResponseProps = AWSUtil.getResponseForAPI(volumeRequest, region, accessKey, secretAccessKey);
                    String response = apiResponseProps.getProperty("response");  //NO I18N
                    if(response != null) {
                        Document document = APIRequests.getResponseAsXML(response);
                        // The XPath count() returns the number of volumeSet items in the whole
                        // response. For example, 3 volumes in one region and 2 in another give 5
                        // in total.
                        String volumeCount = AWSUtil.getValueForXMLPath(document, "count(//volumeSet/item)");  //NO I18N
                        if(StringUtils.isNotBlank(volumeCount)){
                            totalVolumes += Integer.parseInt(volumeCount);
                        }
                    }
                }
                catch (Exception e) {
                    // A failing region is logged and skipped. The total then covers only the
                    // regions that answered.
                    e.printStackTrace();
                    AMLog.debug("AmazonMainDataCollector::getEBSVolumesCount():: "
                            + "Exception occurred during discovery of EBS volumes in region:"+region+"::Message="+e.getMessage());
                }
            }
            // Emitted after the loop, so this line always appears, even if every region failed
            // (the total is then 0).
            toReturn.append("NumOfEBSVolumes").append("=").append(totalVolumes).append("\n");
            if(!isAmazonPIandDIAreSame){
                amazonInventoryDataInConfFormat.append("NumOfEBSVolumes").append("=").append(totalVolumes).append("\n");
            }
        }
        else {
            toReturn.append("NumOfEBSVolumes").append("=").append("N.D").append("\n");
            if(!isAmazonPIandDIAreSame){
                amazonInventoryDataInConfFormat.append("NumOfEBSVolumes").append("=").append("N.D").append("\n");
            }
        }
    }


    /**
     * Performs general discovery on all AWS services
     *
     * @param awsServicesSelected - Selected AWS Services for discovery
     * @param props - Properties passed
     * @param regions - Regions list
     * @param resourceID - Resource ID
     * @return discovery result
     */
    private String discoverFrameworkMonitors(String awsServicesSelected, Properties props, String[] regions, int resourceID) {
        StringBuilder toReturn = new StringBuilder();
        try {
            // Gathers each monitor type's CONF header names. The KMS, ActiveMQ and conversion
            // steps below use them to shape the output.
            Map<String, Set<String>> monitorHeaders = new HashMap<>();
            for (String service : awsServicesSelected.split(",")) {
                try {
                    // "S3,SNS".contains(service) is a substring test. It skips S3 and SNS, which
                    // have their own collectors, and also skips an empty token, since every string
                    // contains "".
                    if (!"S3,SNS".contains(service)) {   //S3 and SNS are handled seperately
                        // The service code becomes a type name, and that name becomes a constants
                        // class loaded by reflection. For example, "SQS" gives SimpleQueueService
                        // and then SimpleQueueServiceConstants. If the class cannot be loaded, the
                        // outer per-service catch logs it and moves on.
                        String monitorType = getMonitorTypeName(service);
                        String constantsFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType);
                        AmazonAPIConstants monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(constantsFileName);
                        // Services that this account type does not support get a "N.D" count
                        // instead of discovery.
                        if (monitorConstantClassObject.isServiceSupportedForAccountType(props.getProperty("AccountType"))) {
                            Map<String, Object[]> monitorCONFHeaders = monitorConstantClassObject.getMonitorCONFHeaders();

                            // A type that already has a key is skipped. setDiscoveredServices adds
                            // keys for sibling types, so selecting both ALB and NLB discovers
                            // through the ALB pass only.
                            if (canDiscoverMonitor(service) && !discoveredMonitorsMap.containsKey(monitorType)) {
                                //discover the monitors
                                try {
                                    // Services tied to a global region are queried once, in their
                                    // default region, instead of once in every account region.
                                    String[] tempRegions = monitorConstantClassObject.useGlobalRegion() ? new String[]{monitorConstantClassObject.getDefaultRegion(props)} : regions;

                                    List<CompletableFuture<Void>> futures = new ArrayList<>();

                                    for (String region : tempRegions) {
                                        // One task per region runs on the common fork-join pool.
                                        // Each task fills discoveredMonitorsMap directly, which is
                                        // why the map and its lists are synchronized.
                                        futures.add(CompletableFuture.runAsync(() ->
                                                discoverMonitorsInRegion(props, service, region, constantsFileName, monitorConstantClassObject, monitorCONFHeaders, "getAPIRequestObjectForListAPI")
                                        ));
                                    }
                                    // The web application firewall gets one more task in
                                    // us-east-1, built from the CloudFront request method, in
                                    // addition to the regional ones.
                                    if (service.equals("AmazonWebApplicationFirewall")) {
                                        futures.add(CompletableFuture.runAsync(() ->
                                                discoverMonitorsInRegion(props, service, "us-east-1", constantsFileName, monitorConstantClassObject, monitorCONFHeaders, "getAPIRequestObjectForCloudFront")
                                        ));
                                    }

                                    // join() blocks until every regional task is done, so
                                    // setDiscoveredServices and the later steps see all the
                                    // results. An exception in any task comes back out of join and
                                    // is caught below.
                                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

                                    // The sibling keys are added only after this service's tasks
                                    // finish.
                                    setDiscoveredServices(service);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AMLog.debug("AmazonMainDataCollector::discoverFrameworkMonitors()::[" + resourceID + "]:: "
                                            + "Exception occurred during discovery of service:" + service + "::Message=" + e.getMessage());
                                }
                            }
                            // Headers are recorded even when discovery was skipped.
                            // computeIfAbsent also leaves an empty list for the type, so the
                            // conversion still sees the type and can emit its count.
                            monitorHeaders.put(monitorType, monitorCONFHeaders.keySet());
                            discoveredMonitorsMap.computeIfAbsent(monitorType, k -> Collections.synchronizedList(new ArrayList<>()));
                        } else {
                            // This covers the unsupported-account-type case: the service gets its
                            // count metric name with "N.D", and the inventory copy gets the same
                            // line when the intervals differ.
                            toReturn.append(AWSUtil.getCountMetricName(monitorType)).append("=").append("N.D").append("\n");
                            if (!isAmazonPIandDIAreSame)
                                amazonInventoryDataInConfFormat.append(AWSUtil.getCountMetricName(monitorType)).append("=").append("N.D").append("\n");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AmazonMainDataCollector::discoverFrameworkMonitors()::[" + resourceID + "]:: "
                            + "Exception occurred during iterating service:" + service + "::Message=" + e.getMessage());
                }
            }

            //At last we need to check if KMS is selected or not
            if (awsServicesSelected.contains("AmazonKeyManagementService")) {
                // KMS display names are rewritten in place in discoveredMonitorsMap. This must
                // happen before performPostDiscoveryOps converts the map to CONF text.
                setAliasNameAsDisplayNamesForKMSKeys(resourceID, props, regions);
            }

            //split ActiveMQ brokers into one child per broker instance based on the deployment mode
            if (awsServicesSelected.contains("AmazonActiveMQ")) {
                // Must run before the conversion too. It removes the DeploymentMode header and
                // adds one extra row for each active/standby broker.
                updateDiscoveredActiveMQMonitors(monitorHeaders);
            }

            // Conversion, deleted-child handling and cleanup of unselected services all run after
            // every service has been processed.
            performPostDiscoveryOps(awsServicesSelected, props, resourceID, toReturn, monitorHeaders);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverFrameworkMonitors():: " + "Exception occurred during discovery. Message=" + e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * Once either API Gateway type, or any of the three load balancer types, has been discovered,
     * this makes sure all of its sibling types have keys. That way the containsKey check skips
     * them for the rest of the run. putIfAbsent keeps any rows already present.
     */
    private void setDiscoveredServices(String service) {
        if (("AmazonAPIGatewayHTTPAPI".equals(service) || "AmazonAPIGatewayWebSocketAPI".equals(service))) {
            discoveredMonitorsMap.putIfAbsent("AmazonAPIGatewayHTTPAPI", Collections.synchronizedList(new ArrayList<>()));
            discoveredMonitorsMap.putIfAbsent("AmazonAPIGatewayWebSocketAPI", Collections.synchronizedList(new ArrayList<>()));
        } else if ("ALB".equals(service) || "NLB".equals(service) || "AmazonGatewayLoadBalancer".equals(service)) {
            discoveredMonitorsMap.putIfAbsent("ApplicationLoadBalancer", Collections.synchronizedList(new ArrayList<>()));
            discoveredMonitorsMap.putIfAbsent("NetworkLoadBalancer", Collections.synchronizedList(new ArrayList<>()));
            discoveredMonitorsMap.putIfAbsent("AmazonGatewayLoadBalancer", Collections.synchronizedList(new ArrayList<>()));
        }
    }

    /**
     * Turns short service codes into the type names used for constants classes, map keys and count
     * metrics. Any other value passes through unchanged; for example, "AmazonCloudFront" stays
     * "AmazonCloudFront".
     */
    private static String getMonitorTypeName(String service) {
        return switch (service) {
            case "SQS" -> "SimpleQueueService";
            case "LAMBDA" -> "Lambda";
            case "ALB" -> "ApplicationLoadBalancer";
            case "NLB" -> "NetworkLoadBalancer";
            case "RDS" -> "RDSInstance";
            case "BEANSTALK" -> "ElasticBeanstalk";
            case "DYNAMODB" -> "DynamoDB";
            case "ECS" -> "ElasticContainerService";
            case "EKS" -> "ElasticKubernetesService";
            case "EC2" -> "EC2Instance";
            default -> service;
        };
    }

    private void performPostDiscoveryOps(String awsServicesSelected, Properties props, int resourceID, StringBuilder toReturn, Map<String, Set<String>> monitorHeaders) {
        Map<String, List<String>> listOfChildMonitors = new HashMap<>();
        // The conversion appends the child monitors and counts to toReturn and the inventory copy.
        // It also fills listOfChildMonitors, which checkMOList uses next.
        AmazonDiscoveryUtil.convertDiscoveredMonitorsToCONFFormat(discoveredMonitorsMap, toReturn, monitorHeaders, childDiscovery, listOfChildMonitors, isAmazonPIandDIAreSame, amazonInventoryDataInConfFormat);
        // Deleted children are unmanaged or deleted only in removal mode. Otherwise checkMOList is
        // not called at all.
        if (advancedSettings && unmanageOrDeleteDeletedChild) {
            AmazonDiscoveryUtil amazonDiscoveryUtil = new AmazonDiscoveryUtil(props, resourceID);
            amazonDiscoveryUtil.checkMOList(listOfChildMonitors, deletedResourceAction);
        }

        // The selected codes are turned into type names so they can be compared with
        // FRAMEWORK_MONITORS, which uses type names. For example, "SQS" becomes
        // SimpleQueueService.
        List<String> monitorTypeNames = Arrays.stream(awsServicesSelected.split(","))
                .map(AmazonMainDataCollector::getMonitorTypeName)
                .collect(Collectors.toList());

        for (String service : AmazonFrameworkConstants.FRAMEWORK_MONITORS) {
            // Each framework type that was not selected gets an "N.D" count, and its existing
            // child monitors are deleted. This runs on every discovery, regardless of the advanced
            // settings.
            if (!monitorTypeNames.contains(service)) {
                toReturn.append(AWSUtil.getCountMetricName(service)).append("=").append("N.D").append("\n");
                if (!isAmazonPIandDIAreSame)
                    amazonInventoryDataInConfFormat.append(AWSUtil.getCountMetricName(service)).append("=").append("N.D").append("\n");
                deleteMonitorsOfServiceNotSelected(resourceID, service);
            }
        }
    }

    /**
     * Lists one service's resources in one region, page by page, and adds a row to
     * discoveredMonitorsMap for each resource that passes the filters. The request comes from a
     * method on the constants class called by name, so listAPIMethodName must match a method that
     * class has.
     */
    private void discoverMonitorsInRegion(Properties props, String service, String region, String constantsFileName, AmazonAPIConstants monitorConstantClassObject, Map<String, Object[]> monitorCONFHeaders, String listAPIMethodName) {
        // Starts as false, so a failure on the first page, or a response without a "response"
        // entry, ends the loop after one request.
        boolean hasNextPage = false;
        // One request object is used for every page and is handed to the next-page check after
        // each response.
        APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(constantsFileName, listAPIMethodName, false);

        do {
            try {
                Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props.getProperty("accessKey"), props.getProperty("Password"));
                if (apiResponse.containsKey("response")) {
                    // The default type name for this call. A BiFunction may replace it for each
                    // item further down.
                    String monitorTypeName = getMonitorTypeName(service);

                    // AWSUtil marks which format came back. XML responses are walked as DOM nodes
                    // and JSON responses as array items, but both paths build rows the same way.
                    if ("true".equals(apiResponse.get("isXMLResponse"))) {
                        Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
                        NodeList nodeList = (NodeList) AmazonDiscoveryUtil.getListOfResources(monitorConstantClassObject, document);

                        for (int index = 0; index < nodeList.getLength(); index++) {
                            Element node = (Element) nodeList.item(index);
                            // When the constants class supplies a BiFunction, it names the service
                            // for each item, so one list call can yield monitors of several types
                            // (for example, load balancer kinds). The map key then follows that
                            // item's service.
                            BiFunction<Object, Object, String> biFunction = monitorConstantClassObject.getBiFunction();
                            String currentService = service;

                            if (biFunction != null) {
                                currentService = biFunction.apply(node, props);
                                monitorTypeName = getMonitorTypeName(currentService);
                            }

                            // The display name is computed from the "Display Name" metadata before
                            // anything else, because the filter in canDiscoverCurrentService needs
                            // it.
                            String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), node, region, props);

                            if (canDiscoverCurrentService(props, currentService, monitorTypeName, displayNameValue)) {
                                Map<String, String> monitorDetails = new LinkedHashMap<>();
                                // The headers are iterated in map order, and the LinkedHashMap
                                // keeps that order in the row. Gateway load balancer items switch
                                // to their own header set.
                                for (Map.Entry<String, Object[]> entry : getMonitorCONFHeaders(monitorCONFHeaders, currentService)) {
                                    Object[] metadata = entry.getValue();
                                    String value = AmazonDiscoveryUtil.getValueForMonitorArguments(metadata, node, region, props);
                                    monitorDetails.put(entry.getKey(), value);
                                }
                                // computeIfAbsent on a synchronized map and add on a synchronized
                                // list each hold the map's lock, so rows from parallel regional
                                // tasks are not lost.
                                discoveredMonitorsMap.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails);
                            }
                        }
                        // Whether another page exists is decided from this response by
                        // AmazonDiscoveryUtil, using the same request object.
                        hasNextPage = AmazonDiscoveryUtil.hasNextPageInXMLResponse(monitorConstantClassObject, document, apiRequests);

                    } else if ("true".equals(apiResponse.get("isJSONResponse"))) {
                        JSONObject jsonObject = APIRequests.getResponseAsJSONObject(apiResponse.getProperty("response"));
                        JSONArray jsonArray = (JSONArray) AmazonDiscoveryUtil.getListOfResources(monitorConstantClassObject, jsonObject);

                        // A null array, when the resource path is absent from the JSON, is treated
                        // as a page with no resources.
                        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            BiFunction<Object, Object, String> biFunction = monitorConstantClassObject.getBiFunction();
                            String currentService = service;

                            if (biFunction != null) {
                                currentService = biFunction.apply(item, props);
                                monitorTypeName = getMonitorTypeName(currentService);
                            }

                            String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), item, region, props);

                            if (canDiscoverCurrentService(props, currentService, monitorTypeName, displayNameValue)) {
                                Map<String, String> monitorDetails = new LinkedHashMap<>();
                                for (Map.Entry<String, Object[]> entry : getMonitorCONFHeaders(monitorCONFHeaders, currentService)) {
                                    Object[] metadata = entry.getValue();
                                    String value = AmazonDiscoveryUtil.getValueForMonitorArguments(metadata, item, region, props);
                                    monitorDetails.put (entry.getKey(), value);
                                }
                                discoveredMonitorsMap.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails);
                            }
                        }
                        hasNextPage = AmazonDiscoveryUtil.hasNextPageInJSONResponse(monitorConstantClassObject, jsonObject, apiRequests);
                    }
                } else if (apiResponse.containsKey("Code") && "AccessDenied".equals(apiResponse.get("Code"))) {
                    // An AccessDenied code records the service name, so the poll reports it once.
                    // hasNextPage keeps its value, so a first-page denial ends the loop.
                    accessDeniedServices.add(service);
                }
            } catch (Exception e) {
                // Errors in a region are logged only. The other regions' tasks keep running, and
                // join does not see this failure.
                e.printStackTrace();
                AMLog.debug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::" + region + "::discoverMonitorsInRegion():: "
                        + "Exception occurred during discovery. Message=" + e.getMessage());
            }
        } while (hasNextPage);
    }

    /**
     * A resource is kept only if all four checks pass. First, the service, type and display name
     * must all be non-blank. Second, the display name must pass the name regex and filters. Third,
     * the service must appear as a substring of AmazonServices. Fourth, the service must not be
     * blocked for discovery. For example, an NLB found through the ALB call is dropped when
     * AmazonServices is "ALB,EC2".
     */
    private boolean canDiscoverCurrentService(Properties props, String currentService, String monitorTypeName, String displayNameValue) {
        return StringUtils.isNoneBlank(currentService, monitorTypeName, displayNameValue) &&
                AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, displayNameValue, monitorTypeName, discoveryFilters) &&
                props.getProperty("AmazonServices").contains(currentService) &&
                canDiscoverMonitor(currentService);
    }

    /**
     * Gateway load balancer rows use the headers from a fresh AmazonGatewayLoadBalancerConstants.
     * Every other service uses the headers of the constants class being discovered.
     */
    private static Set<Map.Entry<String, Object[]>> getMonitorCONFHeaders(Map<String, Object[]> monitorCONFHeaders, String currentService) {
        if ("AmazonGatewayLoadBalancer".equals(currentService)) {
            return new AmazonGatewayLoadBalancerConstants().getMonitorCONFHeaders().entrySet();
        }
        return monitorCONFHeaders.entrySet();
    }

    private StringBuilder fetchAWSBillingStatistics(Properties props, String accessKey, String secretAccessKey, int resourceId) {
        StringBuilder toReturn = new StringBuilder();
        // Outside AwsGlobal accounts, or with the AWSBilling component off, the method returns an
        // empty builder and no billing lines are written.
        if ("AwsGlobal".equals(props.getProperty("AccountType")) &&
                AWSUtil.isDcComponentEnabled(props, "AWSBilling", resourceId)) {
            StringBuilder awsServicesAndCost = new StringBuilder();
            String forecastAmount = null;
            // -1.0 marks "no data" for the three totals and is written out as is when nothing was
            // collected.
            double totalCostByServices = -1.0;
            double totalTaxAccured = -1.0;
            double totalExpenditure = -1.0;

            // A new SimpleDateFormat is made on each call, so no formatter instance is shared
            // between calls.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //NO I18N

            String currentDate = "";
            String nextDate = "";
            String monthStartDate = "";
            String monthEndDate = "";

            boolean isBillingAPIsAccessible = true;

            // The table header is written before any API call, so the service cost table is
            // present even when the calls fail.
            awsServicesAndCost.append("<--table Month-to-Date Spend by Service starts-->\n");//NO I18N
            awsServicesAndCost.append("AWSService").append("\t|").append("MTDCostByService").append("\n");  //NO I18N
            try {
                currentDate = dateFormat.format(new Date());
                nextDate = AWSUtil.getNextDayDate(currentDate, "yyyy-MM-dd");

                // Takes the year-month prefix (the first 8 characters, up to and including the
                // dash) of the next day's date and appends "01", giving a month start date.
                monthStartDate = nextDate.substring(0, 8) + "01"; //NO I18N
                monthEndDate = AWSUtil.getNextMonthStartDate();

                // When today is itself the month start, the range would be empty, so the cost
                // query is skipped and all three totals stay at -1.0.
                if (!currentDate.equals(monthStartDate)) {
                    String pageToken = null;
                    List<JSONObject> result = new ArrayList<>();
                    APIRequests apiRequests = null;
                    do {
                        try {
                            // Reset at the start of each pass, so an exception or an error
                            // response ends the loop instead of repeating the request.
                            pageToken = null;
                            apiRequests = new CostExplorerConstants().getCostAndUsage(monthStartDate, currentDate);
                            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, AWSUtil.getDefaultRegion(props), accessKey, secretAccessKey);

                            if (apiResponse.containsKey("response")) { //NO i18N
                                JSONObject jsonObject = APIRequests.getResponseAsJSONObject(apiResponse.getProperty("response")); //NO i18N
                                if (jsonObject != null) {
                                    JSONArray results = jsonObject.optJSONArray("ResultsByTime");
                                    for (int i = 0; results != null && i < results.length(); i++) {
                                        JSONObject resultObject = results.optJSONObject(i);
                                        if (resultObject != null) {
                                            result.add(resultObject);
                                        }
                                    }
                                    pageToken = jsonObject.optString("NextPageToken"); //NO i18N
                                    if (StringUtils.isNotBlank(pageToken)) {
                                        ((JSONObject) apiRequests.getPayload()).put("NextPageToken", pageToken); //NO i18N
                                    }
                                }
                            } else {
                                String error = AWSUtil.parseErrorMessage(apiResponse);
                                AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching the output of getCostAndUsage API :: ResourceId =" + resourceId + "::Error=" + error); //NO ii18N
                                // An authorization error stops both the paging loop and the
                                // forecast call, and it is reported as an information-level error
                                // below.
                                if (error.contains("not authorized")) {
                                    isBillingAPIsAccessible = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the output of getCostAndUsage API :: ResourceId =" + resourceId + ";;Billing List=" + result); //NO ii18N
                        }
                    } while (StringUtils.isNotBlank(pageToken) && isBillingAPIsAccessible);

                    // Only the Groups of the first ResultsByTime entry are read. Service costs
                    // come from that one period.
                    JSONArray groups = result.iterator().hasNext() ? result.iterator().next().optJSONArray("Groups") : null;

                    if (groups != null && !groups.isEmpty()) {
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject serviceGroup = groups.optJSONObject(i);

                            // Stays -1.0 when the group has no Metrics, no UnblendedCost, a blank
                            // Amount, or an Amount that does not parse.
                            Double amount = -1.0;
                            String key = null;
                            String tempValue = null;
                            try {
                                if (serviceGroup != null) {
                                    key = serviceGroup.has("Keys") ? serviceGroup.optJSONArray("Keys").optString(0) : null;
                                    JSONObject costMap = serviceGroup.optJSONObject("Metrics"); //NO I18N
                                    if (costMap != null && costMap.has("UnblendedCost")) { //NO I18N
                                        JSONObject unblendedObj = costMap.optJSONObject("UnblendedCost"); //NO I18N
                                        if (unblendedObj != null) {
                                            tempValue = unblendedObj.optString("Amount"); // NO I18N
                                            if (StringUtils.isNotBlank(tempValue)) {
                                                amount = Double.valueOf(tempValue);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the services cost from getCostAndUsage result :: ResourceId =" + resourceId + ";;Key=" + key + ";;TempValue=" + tempValue); //NO ii18N
                            }

                            if (StringUtils.isNotBlank(key)) {
                                // A valid Tax group goes into totalTaxAccured and is left out of
                                // the per-service table. Every other key is listed, even with
                                // -1.0.
                                if ("Tax".equals(key) && amount != -1.0) { //NO i18N
                                    totalTaxAccured = amount;
                                } else {
                                    awsServicesAndCost.append(key).append("|").append(amount).append("\n");
                                    if (amount != -1.0) {
                                        // The first valid amount replaces the -1.0 sentinel
                                        // instead of being added to it. For example, 10.5 and 2.0
                                        // give 12.5, and a Tax of 1.25 then makes the total
                                        // expenditure 13.75.
                                        totalCostByServices = (totalCostByServices == -1.0 ? 0.0 : totalCostByServices) + amount;
                                    }
                                }
                            }
                        }
                        if (totalCostByServices != -1.0) {
                            // With no valid tax, the total equals the services sum. When no
                            // service amount is valid, the total stays -1.0.
                            totalExpenditure = totalTaxAccured == -1.0 ? totalCostByServices : totalCostByServices + totalTaxAccured;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching Month-to-Date Spend by Service list :: ResourceId =" + resourceId); //NO ii18N
            }

            toReturn.append("MTDServicesCosts").append("=").append(totalCostByServices).append("\n");
            toReturn.append("MTDTax").append("=").append(totalTaxAccured).append("\n");
            toReturn.append("TotalExpenditure").append("=").append(totalExpenditure).append("\n");

            awsServicesAndCost.append("<--table Month-to-Date Spend by Service ends-->\n");  //NO I18N

            try {
                // The forecast runs from the next day to monthEndDate. It is skipped when those
                // two dates are equal, or once billing access has been denied.
                if (!nextDate.equals(monthEndDate) && isBillingAPIsAccessible) {
                    APIRequests forecastRequest = new CostExplorerConstants().getCostForecast(nextDate, monthEndDate);
                    Properties forecastResponse = AWSUtil.getResponseForAPI(forecastRequest, AWSUtil.getDefaultRegion(props), accessKey, secretAccessKey);
                    if (forecastResponse.containsKey("response")) { //NO i18N
                        JSONObject forecastResult = APIRequests.getResponseAsJSONObject(forecastResponse.getProperty("response")); //NO i18N
                        if (forecastResult != null && forecastResult.has("Total")) { //NO i18N
                            JSONObject getForecastResult = forecastResult.getJSONObject("Total"); //NO i18N
                            forecastAmount = getForecastResult.getString("Amount"); //NO i18N
                        }
                    } else {
                        String error = AWSUtil.parseErrorMessage(forecastResponse);
                        AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching the output of getCostForecast API :: ResourceId =" + resourceId + "::Error=" + error); //NO ii18N
                        if (error.contains("not authorized")) {
                            isBillingAPIsAccessible = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching current month forecast data :: ResourceId =" + resourceId + ";;forecastAmount=" + forecastAmount); //NO ii18N
            }
            toReturn.append("Forecast").append("=").append(forecastAmount).append("\n");
            if (!isBillingAPIsAccessible) {
                // custom_dc_error_code=information, together with the access message, tells the
                // user that billing permissions are missing without marking the monitor as down.
                toReturn.append("custom_dc_error_code").append("=").append("information").append("\n"); //NO I18N
                setErrorMessage(FormatUtil.getString("am.webclient.aws.billing.api.access"));
            }

            // The service cost table is appended after the scalar billing lines and the forecast
            // line.
            toReturn.append(awsServicesAndCost);
        }
        return toReturn;
    }

    /**
     * Produces the SNS section. When SNS is selected but blocked or its DC component is disabled,
     * only a topic count is written, taken from the existing child monitors. When SNS is not
     * selected, empty table headers are written instead.
     */
    private StringBuilder discoverSNSTopics(Properties props, int resourceId,String accessKey, String secretAccessKey, String[] regions, int pollInterval) {
        StringBuilder toReturn = new StringBuilder();
        if(props.getProperty("AmazonServices").contains("SNS")){ //NO I18N
            // Besides being selected, SNS needs advanced settings with stop discovery listing
            // "SNS", or else a disabled SNSMetrics component, to fall back to the database count.
            if((advancedSettings && stopDiscovery && servicesToStopDiscovery.contains("SNS"))
                    || !AWSUtil.isDcComponentEnabled(props, "SNSMetrics", resourceId)){
                // The count is the number of existing child monitors of the topic row type under
                // this parent, so it reflects the last discovery rather than AWS.
                Vector<String> moList = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceId), "Amazon_Topic wise metrics_ROW");
                toReturn.append("NumberOfSNSTopics").append("=").append(moList.size()).append("\n");
            }
            else {
                AmazonSNSDataCollection snsDc = new AmazonSNSDataCollection(props, resourceId, accessKey, secretAccessKey, regions, discoveryFilters);
                toReturn.append(snsDc.collectSNSData());
                // numberOfSNSTopics is read after collectSNSData, which is the call that sets it.
                toReturn.append("NumberOfSNSTopics").append("=").append(snsDc.numberOfSNSTopics).append("\n");
                if(snsDc.isAccessDeniedAPI()) {
                    setAccessDeniedForService("SNS"); //NO i18N
                }
            }
        }
        else {
            //if SNS is unselected, the empty tables are still added in toReturn
            toReturn.append("<--table Topic wise metrics starts-->\n");
            toReturn.append("TopicARN").append("\t|").append("TopicName").append("\t|").append("TopicRegion").append("\t|");
            toReturn.append("MsgPublishedPerTopic").append("\t|").append("NotificationsDeliveredPerTopic").append("\t|");
            toReturn.append("NotificationsFailedPerTopic").append("\t|").append("PublishSizePerTopic").append("\t|");
            toReturn.append("SubscriptionCount").append("\n");
            toReturn.append("<--table Topic wise metrics ends-->\n");

            toReturn.append("<--table Region wise metrics starts-->\n");
            toReturn.append("Region").append("\t|").append("NumOfTopicsPerRegion").append("\t|").append("MsgPublishedPerRegion").append("\t|");
            toReturn.append("NotificationsDeliveredPerRegion").append("\t|").append("NotificationsFailedPerRegion").append("\t|");
            toReturn.append("PublishSizePerRegion").append("\t|").append("SMSMonthToDateUSDPerRegion").append("\n");
            toReturn.append("<--table Region wise metrics ends-->\n");
        }
        return toReturn;
    }

    /**
     * Delegates to the AWSUtil singleton. callMain relies on the "authentication" value being
     * "passed" and on "error" describing a failure.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        return AWSUtil.getInstance().CheckAuthentication(props);
    }

    /**
     * Builds the EC2 autoscaling alerts by comparing this discovery with the instances stored from
     * the previous poll. It runs only when am.awsEnableAutoscalingAlertEC2 is true, and raises
     * alerts only when the previous list is not empty.
     */
    private void alertCreatedOrDeletedInstances(String accessKey, String secretAccessKey, int resourceID) {
        List<Map<String, String>> previousList = null;
        List<Map<String, String>> discoveredEC2List = discoveredMonitorsMap.get("EC2Instance");
        boolean ec2AutoscalingAlertEnabled = DBUtil.getGlobalConfigValueasBoolean("am.awsEnableAutoscalingAlertEC2");
        if(ec2AutoscalingAlertEnabled) {
            // The last discovery time, in epoch milliseconds, is converted to UTC so it can be
            // compared with each instance's launch time.
            ZonedDateTime lastDCTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(ConfMonitorUtil.getLastDiscoveredTime(resourceID)), ZoneOffset.UTC);
            previousList = AWSUtil.getPreviouslyPolledInstances(resourceID);
            // am.awsAutoscalingAlert set to "created", "deleted" or "both" (case ignored) decides
            // which alert kinds are active. Any other value turns both off.
            boolean createdAlert = "created".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")) || "both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")); // NO I18N
            boolean deletedAlert = "deleted".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")) || "both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")); // NO I18N
            if((createdAlert || deletedAlert) && !previousList.isEmpty()){
                List<String> discoveredInstanceIDs = new ArrayList<>();
                if(discoveredEC2List != null && !discoveredEC2List.isEmpty()) {

                    for(Map<String, String> discoveredInstance : discoveredEC2List){
                        String instanceIDTemp = discoveredInstance.get("@Argument-INSTANCEID");
                        discoveredInstanceIDs.add(instanceIDTemp);
                        // In removal mode, deleted instances are handled by the removal logic, so
                        // they are not alerted here. A terminated or shutting-down instance that
                        // is still listed counts as deleted.
                        if(!unmanageOrDeleteDeletedChild && deletedAlert && ("Terminated".equalsIgnoreCase(discoveredInstance.get("__InstanceState")) || "Shutting-down".equalsIgnoreCase(discoveredInstance.get("__InstanceState")))) { // NO I18N
                            deletedInstances.add(instanceIDTemp);
                        }
                        else if(createdAlert) {
                            String launchTimeString = discoveredInstance.get("__LaunchTime");
                            // The launch time must parse as an ISO date-time with a zone. An
                            // instance counts as created only when it started after the last
                            // discovery.
                            ZonedDateTime launchTime = ZonedDateTime.parse(launchTimeString);
                            if(launchTime.isAfter(lastDCTime)){
                                createdInstances.add(instanceIDTemp);
                            }
                        }
                    }

                }
                // Previously polled instances missing from this discovery are checked one by one
                // with a describe call in their stored region.
                if (!unmanageOrDeleteDeletedChild && deletedAlert) {
                    for(Map<String,String> instanceDetails: previousList) {
                        String region = instanceDetails.get("REGION");
                        String instanceId = instanceDetails.get("INSTANCEID");
                        try {
                            if(discoveredInstanceIDs.contains(instanceId)){
                                continue;
                            }
                            APIRequests apiRequests = new EC2InstanceConstants().getAPIRequestObjectForGetAPI(new String[]{instanceId});
                            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
                            // A response that AWSUtil judges to mean the resource is gone marks
                            // the instance as deleted without reading its state.
                            boolean deleted = AWSUtil.checkIfResourceDeleted("EC2Instance", apiResponse);
                            if(deleted) {
                                deletedInstances.add(instanceId);
                                continue;
                            }
                            if(apiResponse.containsKey("response")) {
                                Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
                                String state = AWSUtil.getValueForXMLPath(document, "/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name");
                                // Otherwise the instance counts as deleted only if the describe
                                // response shows it terminated or shutting down.
                                if (StringUtils.isNotBlank(state) && ("Terminated".equalsIgnoreCase(state) || "Shutting-down".equalsIgnoreCase(state))) { // NO I18N
                                    deletedInstances.add(instanceId);
                                }
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Each kind of alert becomes one message listing the comma-joined instance IDs.
            if(deletedAlert && deletedInstances.length() > 0) {
                setMonitorErrorMessage(FormatUtil.getString("am.amazon.alert.autoscaling.ec2.deleted", new String[]{deletedInstances.toString()}));
            }
            if(createdAlert && createdInstances.length() > 0) {
                setMonitorErrorMessage(FormatUtil.getString("am.amazon.alert.autoscaling.ec2.created", new String[]{createdInstances.toString()}));
            }
        }
    }

    /**
     * In removal mode, looks up each candidate child's region and instance ID and asks AWS whether
     * the instance still exists. Only instances reported as deleted are passed on for unmanage or
     * delete. Terminated or shutting-down instances are only added to the alert list.
     */
    private void checkAndDeleteEC2TerminatedInstance(List<String> terminatedEC2Instances,int resourceID,String accessKey,String secretAccessKey) {
        if(advancedSettings && unmanageOrDeleteDeletedChild && terminatedEC2Instances != null && !terminatedEC2Instances.isEmpty()) {
            AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: terminatedEC2Instances list="+terminatedEC2Instances.toString());
            try {
                if (Constants.getTypeId("EC2Instance") != null) {
                    ArrayList<String> terminatedInstanceToBeRemoved = new ArrayList<>();
                    int typeId = Integer.parseInt(Constants.getTypeId("EC2Instance"));
                    String resourceId = null,region = null, instanceId = null;
                    ResultSet rset = null;
                    PreparedStatement preparedStatement = null;
                    try {
                        StringJoiner deletedListJoiner = new StringJoiner(",");
                        // One placeholder per candidate. For example, three IDs give "in (?,?,?)",
                        // bound at indexes 2 to 4 after the parent ID at index 1.
                        terminatedEC2Instances.forEach(terminatedResourceID -> deletedListJoiner.add("?"));

                        // The EC2 argument table is joined with the parent-child mapper, so only
                        // children of this AWS monitor are matched, even if an ID belongs to
                        // another parent.
                        String argsQuery = "select RESOURCEID, "+ DBQueryUtil.escapeDBColumn("REGION") + ", " + DBQueryUtil.escapeDBColumn("INSTANCEID") +" from AM_ARGS_" +
                                typeId + " join AM_PARENTCHILDMAPPER on " + "AM_ARGS_" + typeId + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID" +
                                " where AM_PARENTCHILDMAPPER.PARENTID=? and RESOURCEID in (" + deletedListJoiner.toString() + ")";
                        preparedStatement = AMConnectionPool.getPreparedStatement(argsQuery);
                        preparedStatement.setLong(1, resourceID);
                        for(int i=0;i<terminatedEC2Instances.size();i++){
                            // Each candidate must be a numeric resource ID. A non-numeric value
                            // makes parseLong throw, and the whole query is skipped.
                            preparedStatement.setLong(i+2,Long.parseLong(terminatedEC2Instances.get(i)));
                        }
                        rset = preparedStatement.executeQuery();
                        while (rset.next()) {
                            region = rset.getString("REGION");
                            instanceId = rset.getString("INSTANCEID");
                            resourceId = rset.getString("RESOURCEID");
                            try {
                                APIRequests apiRequests = new EC2InstanceConstants().getAPIRequestObjectForGetAPI(new String[]{instanceId});
                                Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
                                boolean deleted = AWSUtil.checkIfResourceDeleted("EC2Instance", apiResponse);
                                if (deleted) {
                                    deletedInstances.add(instanceId);
                                    // Only API-confirmed deletions are queued for removal, by
                                    // resource ID. The alert list uses the instance ID.
                                    terminatedInstanceToBeRemoved.add(resourceId);
                                    continue;
                                }
                                if (apiResponse.containsKey("response")) {
                                    Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
                                    String state = AWSUtil.getValueForXMLPath(document, "/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name");
                                    if (StringUtils.isNotBlank(state) && ("Terminated".equalsIgnoreCase(state) || "Shutting-down".equalsIgnoreCase(state))) { // NO I18N
                                        deletedInstances.add(instanceId);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: Exception occurred :: InstanceId="+instanceId+";Region="+region+";ResourceId="+resourceId+"::Message="+e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The result set and statement are closed before the removal call, so no
                        // query is held open while resources are unmanaged or deleted.
                        AMConnectionPool.closeResultSetandPrepStmt(rset, preparedStatement);
                    }
                    if(!terminatedInstanceToBeRemoved.isEmpty()) {
                        AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkAndDeleteEC2TerminatedInstance():: list of terminated ec2 instances to be deleted::" + terminatedInstanceToBeRemoved.toString());
                        // The configured action decides whether the queued children are unmanaged
                        // or deleted.
                        unmanageOrDeleteResource(resourceID, terminatedInstanceToBeRemoved, "EC2Instance");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks each stored EC2 child against this run's discovered instances. It updates merged
     * instance IDs in one batch, passes unmatched children to checkAndDeleteEC2TerminatedInstance,
     * and then builds the autoscaling alerts.
     */
    private void checkEC2MOList(int resourceID, String accessKey, String secretAccessKey, String awsServicesSelected) {
        if(awsServicesSelected.contains("EC2") && canDiscoverMonitor("EC2")) { //NO I18N
            List<Map<String,String>> discoveredEC2List = discoveredMonitorsMap.get("EC2Instance");
            ResultSet rs = null;
            PreparedStatement prdStmt =null;
            List<String> terminatedEC2Instances = new ArrayList<>();
            try {
                // am.amazonEC2PrimaryKey decides whether stored children are matched by instance
                // ID ("instanceId") or by name tag ("nameTag").
                String currentPK = DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey"); // NO I18N
                boolean isMergeEnabled = DBUtil.getGlobalConfigValueasBoolean("am.amazonEC2.mergeEnabled"); // NO I18N
                // With merging off and removal mode off, there is nothing to reconcile. Returning
                // here also skips the autoscaling alerts at the end of the method.
                if (!isMergeEnabled && !unmanageOrDeleteDeletedChild) {
                    return;
                }
                long typeId = AMSecurityUtil.parseLong(DBUtil.getBaseId("EC2Instance"));
                if (typeId != -1) {
                    // AWSUtil supplies the stored EC2 children of this monitor. The flag is true
                    // only when the action is Unmanage and merging is off.
                    rs = AWSUtil.getResultSetForQuery(prdStmt, "EC2Instance", "Unmanage".equalsIgnoreCase(deletedResourceAction) && !isMergeEnabled, resourceID);
                    // One prepared update is reused for every merge, each row being added as a
                    // batch entry that is run once after the loop.
                    PreparedStatement toUpdate = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ARGS_" + typeId + " SET " + DBQueryUtil.escapeDBColumn("INSTANCEID") + "=? WHERE RESOURCEID=? AND " + DBQueryUtil.escapeDBColumn("REGION") + "=?;", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE); // NO I18N
                    while (rs.next()) {
                        String instanceIdFromDB = rs.getString("RESOURCENAME"); // NO i18N // ID OR NAME
                        String resourceId = rs.getString("RESOURCEID");  //NO I18N
                        boolean ec2InstancePresent = false;
                        try {
                            // A stored child is present when any discovered row matches its key.
                            // In nameTag mode, a match counts as present even when no merge
                            // happens.
                            for (Map<String, String> ec2Instance : discoveredEC2List) {
                                String discoveredInstanceId = ec2Instance.get("@Argument-INSTANCEID");
                                String discoveredInstanceName = ec2Instance.get("Display Name"); //NO I18N
                                // we need to check name exists also in new list:
                                if(("instanceId".equals(currentPK) && instanceIdFromDB.equals(discoveredInstanceId)) ) { // NO I18N
                                    ec2InstancePresent = true;
                                    break;
                                } else if("nameTag".equals(currentPK) && instanceIdFromDB.equals(discoveredInstanceName) ) { // NO I18N
                                    ec2InstancePresent = true;
                                    if(isMergeEnabled) {
                                        // To only update the same instance ID of only that resource region.
                                        if(!AppManagerUtil.getInstanceId(Long.toString(typeId), resourceId).equals(discoveredInstanceId)) {
                                            try {
                                                String regionOfInstance = ec2Instance.get("@Argument-REGION"); // NO I18N
                                                String instanceState = ec2Instance.get("__InstanceState");
                                                String updateQuery ="";
                                                // merge only into an instance that is still running
                                                if(StringUtils.isNotBlank(instanceState) && !"N.D".equals(instanceState) && !"Terminated".equalsIgnoreCase(instanceState) && !"Shutting-down".equalsIgnoreCase(instanceState)) { // NO I18N
                                                    toUpdate.setString(1, discoveredInstanceId);  // instance id could have changed.
                                                    toUpdate.setLong(2,Long.parseLong(resourceId));
                                                    toUpdate.setString(3, regionOfInstance);
                                                    toUpdate.addBatch();

                                                    AMLog.debug("AmazonMonitor::AWS::["+ resourceID +"]::checkEC2MOList():: Merge instance's updateQuery for running instance ::" + updateQuery);
                                                    // A merged child that had been unmanaged is managed
                                                    // again, because its name now maps to a live
                                                    // instance.
                                                    if (DBUtil.isUnManaged(resourceId)) {
                                                        DataCollectionControllerUtil.updateManageMonitors(null, resourceId);
                                                    }
                                                    // Leaves the discovered list after the first merge,
                                                    // so a name matched by several instances updates the
                                                    // stored child only once.
                                                    break;
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::checkEC2MOList()::Exception occurred while merging the instances::" +
                                                        "Instance from DB::"+instanceIdFromDB+"::Discovered instance::"+discoveredInstanceId+"::"+e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::checkEC2MOList()::Exception occurred while iterating the current list of Ec2 instances. InstanceId="+instanceIdFromDB+"::ResourceId::"+resourceId);
                        }
                        if(!ec2InstancePresent) {
                            // Children with no match are removal candidates.
                            // checkAndDeleteEC2TerminatedInstance checks them with AWS before
                            // anything is removed.
                            terminatedEC2Instances.add(resourceId);
                        }
                    }
                    try {
                        // All merge updates are sent in one batch. A batch failure is logged, and
                        // the removal and alert steps still run.
                        AMConnectionPool.executeBatch(toUpdate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(toUpdate != null) {
                            try {
                                toUpdate.clearBatch();
                                AMConnectionPool.closePreparedStatement(toUpdate);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                    checkAndDeleteEC2TerminatedInstance(terminatedEC2Instances,resourceID,accessKey,secretAccessKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::checkEC2MOList():: Exception occurred while checking EC2 MO list::" + e.getMessage());
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
            }
            alertCreatedOrDeletedInstances(accessKey, secretAccessKey, resourceID);
        }
     }

    /**
     * Discovers one service across regions, as discoverFrameworkMonitors does, but without the
     * discovery-allowed and already-discovered checks. It always leaves a list for the type in the
     * map, even when the account type is unsupported or discovery fails.
     */
    private void discoverAndAddToDiscoveredMonitorsMap(String monitorType, String service, Properties props, String[] regions, int resourceID) {
        try {
            String constantsFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType);
            AmazonAPIConstants monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(constantsFileName);
            if (monitorConstantClassObject.isServiceSupportedForAccountType(props.getProperty("AccountType"))) {
                //discover the monitors
                try {
                    String[] tempRegions = monitorConstantClassObject.useGlobalRegion() ? new String[]{monitorConstantClassObject.getDefaultRegion(props)} : regions;

                    List<CompletableFuture<Void>> futures = new ArrayList<>();

                    for (String region : tempRegions) {
                        // Headers are read from the constants object inside each task. The results
                        // land in the same synchronized map as normal discovery.
                        futures.add(CompletableFuture.runAsync(() ->
                                discoverMonitorsInRegion(props, service, region, constantsFileName, monitorConstantClassObject, monitorConstantClassObject.getMonitorCONFHeaders(), "getAPIRequestObjectForListAPI")
                        ));
                    }

                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AmazonMainDataCollector::discoverAndAddToDiscoveredMonitorsMap()::[" + resourceID + "]:: "
                            + "Exception occurred during discovery of service:" + service + "::Message=" + e.getMessage());
                }
            }
            discoveredMonitorsMap.computeIfAbsent(monitorType, k -> Collections.synchronizedList(new ArrayList<>()));
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::discoverAndAddToDiscoveredMonitorsMap():: Exception=" + e.getMessage() + ";ResourceId=" + resourceID );
        }
    }

    /**
     * Writes the DynamoDB account limits table, one row per region. The row holds the account
     * limits from the limits API and the summed provisioned capacity of the discovered tables.
     * Missing values are written as "N.D".
     */
    private StringBuilder getDynamoDBAccountLimits(String awsServicesSelected, int resourceID, String accessKey, String secretAccessKey, String[] regions, Properties props) {
        StringBuilder toReturn = new StringBuilder();
        Properties dcComponents = (Properties) props.get("DCComponents"); //NO I18N
        if(awsServicesSelected.contains("DYNAMODB") && canDiscoverMonitor("DYNAMODB")) { //NO I18N
            // When DCComponents is present and DynamoDBAccountLimitsDcc is false, nothing at all
            // is appended, not even the empty table.
            if(dcComponents != null && !((Boolean) dcComponents.get("DynamoDBAccountLimitsDcc"))) {
                AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::getDynamoDBAccountLimits():: DataCollecion disabled for DynamoDB Account limits");
            }
            else {
                if("false".equalsIgnoreCase(props.getProperty("allowChildDiscovery"))) {
                    // Without child discovery this poll, the DynamoDB tables are discovered here,
                    // so the provisioned totals below have a table list to read.
                    discoverAndAddToDiscoveredMonitorsMap("DynamoDB", "DYNAMODB", props, regions, resourceID);
                }
                toReturn.append("<--table DynamoDB Account Limits starts-->\n");
                toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n");
                
                try {
                    // Per-region read and write sums are computed once, before the region loop,
                    // from the discovered table rows.
                    Map<String, Long[]> ddbTableLimits = getProvisionedUnitsForDiscoveredMonitors(resourceID, accessKey, secretAccessKey, dcComponents);
                    
                    for(String region : regions) {
                        Long accountMaxReadCU = null;
                        Long accountWriteCU = null;
                        Long tableMaxReadCU = null;
                        Long tableMaxWriteCU = null;
                        Long regionWiseUsedReadCU = null;
                        Long regionWiseUsedWrite = null;
                        try {
                            APIRequests apiRequests = new DynamoDBConstants().getDDBAccountLimits();
                            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
                            if(apiResponse.containsKey("response")) {
                                JSONObject responseObject = new JSONObject(apiResponse.getProperty("response"));
                                // getLong throws if any limit key is missing. The catch then
                                // leaves the remaining values in that region's row as "N.D".
                                accountMaxReadCU = responseObject.getLong("AccountMaxReadCapacityUnits"); //NO I18N
                                accountWriteCU = responseObject.getLong("AccountMaxWriteCapacityUnits"); //NO I18N
                                tableMaxReadCU = responseObject.getLong("TableMaxReadCapacityUnits"); //NO I18N
                                tableMaxWriteCU = responseObject.getLong("TableMaxWriteCapacityUnits"); //NO I18N
                            }
                            
                            Long[] provisioned = ddbTableLimits.get(region);
                            // A region with discovered tables reports their sums. A region whose
                            // limits call succeeded but has no tables reports 0 and 0. Otherwise
                            // both stay "N.D".
                            if(provisioned!= null && provisioned.length == 2) {
                                regionWiseUsedReadCU = provisioned[0];
                                regionWiseUsedWrite = provisioned[1];
                            }
                            else if(accountMaxReadCU != null) { //if get account limit api succeeded then zero
                                regionWiseUsedReadCU = 0L;
                                regionWiseUsedWrite = 0L;
                            }
                            
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::getDynamoDBAccountLimits():: Exception Occurred. ResourceID="+resourceID+";Region="+region+"");
                        }
                        
                        // The region name comes from the static code-to-name map. A code missing
                        // from that map is written as "null".
                        toReturn.append(region).append("\t|").append(AmazonResourcesConstants.regionWiseCodeAndNames.get(region)).append("\t|")
                          .append((accountMaxReadCU != null) ? accountMaxReadCU : "N.D").append("\t|")
                          .append((accountWriteCU != null) ? accountWriteCU : "N.D").append("\t|")
                          .append((regionWiseUsedReadCU != null) ? regionWiseUsedReadCU : "N.D").append("\t|")
                          .append((regionWiseUsedWrite != null) ? regionWiseUsedWrite : "N.D").append("\t|")
                          .append((tableMaxReadCU != null) ? tableMaxReadCU : "N.D").append("\t|")
                          .append((tableMaxWriteCU != null) ? tableMaxWriteCU : "N.D")
                          .append("\n");
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::getDynamoDBAccountLimits():: Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents+";toReturn="+toReturn);
                }
                toReturn.append("<--table DynamoDB Account Limits ends-->\n");
            }
        }
        else {
            // When DynamoDB is unselected or blocked, the table is still written with only its
            // header row, so the table layout stays the same.
            toReturn.append("<--table DynamoDB Account Limits starts-->\n");
            toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n");
            toReturn.append("<--table DynamoDB Account Limits ends-->\n");
        }
        return toReturn;
    }
    
    /**
     * Sums provisioned read and write capacity per region over every discovered table, including
     * the capacity of its global secondary indexes. For example, a table with 5 read units and two
     * indexes with 2 and 3 adds 10 to its region.
     */
    private Map<String, Long[]> getProvisionedUnitsForDiscoveredMonitors(int resourceID, String accessKey, String secretAccessKey, Properties dcComponents) {
        Map<String, Long[]> ddbTableLimits = new HashMap<>();
        for(Map<String, String> ddbTable : discoveredMonitorsMap.get("DynamoDB")) {
            try {
                String region = ddbTable.get("@Argument-REGION"); //NO I18N
                APIRequests apiRequests = new DynamoDBConstants().getAPIRequestObjectForGetAPI(new String[]{ddbTable.get("@Argument-TABLENAME")}); //NO I18N
                Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, accessKey, secretAccessKey);
                if(apiResponse.containsKey("response")) {
                    long provisionedRead = 0;
                    long provisionedWrite = 0;
                    // Earlier totals for the same region are carried forward, so each region's sum
                    // accumulates over all of its tables.
                    if(ddbTableLimits.containsKey(region)) {
                        Long[] provisioned = ddbTableLimits.get(region);
                        provisionedRead = provisioned[0];
                        provisionedWrite = provisioned[1];
                    }
                    JSONObject responseObject = new JSONObject(apiResponse.getProperty("response"));
                    Integer currentReadInt = (Integer) CloudUtility.getValueFromJSONPath(responseObject, "$.Table.ProvisionedThroughput.ReadCapacityUnits");
                    // Index capacity is added only when the table itself reports a provisioned
                    // read value. The same rule applies to writes below.
                    if(currentReadInt != null) {
                        provisionedRead += currentReadInt;
                        JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.ReadCapacityUnits");
                        for(int i=0;i<values.length();i++) {
                            provisionedRead += values.getLong(i);
                        }
                    }
                    Integer currentWriteInt = (Integer) CloudUtility.getValueFromJSONPath(responseObject, "$.Table.ProvisionedThroughput.WriteCapacityUnits");
                    if(currentWriteInt != null) {
                        provisionedWrite += currentWriteInt;
                        JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.WriteCapacityUnits");
                        for(int i=0;i<values.length();i++) {
                            provisionedWrite += values.getLong(i);
                        }
                    }
                    Long[] provisioned = new Long[]{provisionedRead,provisionedWrite};
                    // A region entry is replaced, not added, because it already includes the
                    // previous totals read at the start of this iteration.
                    ddbTableLimits.put(region, provisioned);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::getProvisionedUnitsForDiscoveredMonitors():: Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents);
            }
        }
        return ddbTableLimits;
    }

    private StringBuilder discoverS3BucketsData(Properties props, int resourceId,String accessKey, String secretAccessKey, String[] regions) {
        StringBuilder toReturn = new StringBuilder();
        
        // The S3 collector gets the same keys, regions and discovery filters as the rest of the
        // poll.
        AmazonS3BucketDataCollector s3DCObj = new AmazonS3BucketDataCollector(props, resourceId, accessKey, secretAccessKey, regions, discoveryFilters);
        toReturn.append(s3DCObj.collectS3BucketsData());
        String customDCMessage = s3DCObj.getErrorMessage();
        // A non-empty collector error is added to the poll's error messages.
        if (!customDCMessage.isEmpty()) {
            setErrorMessage(customDCMessage);
        }
        if(s3DCObj.isAccessDeniedForAPIs()) {
            setAccessDeniedForService("S3"); //NO i18N
        }
        return toReturn;
    }
    
    /**
     * Each message becomes one "<br>"-joined part of the final error text.
     */
    private void setErrorMessage(String currentMessage) {
        monitorCustomDCErrorMessage.add(currentMessage);
    }
    private void setMonitorErrorMessage(String message) {
        // The trailing "<br>" separates the created and deleted alerts inside the one monitor
        // error line.
        monitorErrorMessage.append(message).append("<br>");
    }
    
    /**
     * Copies the monitor settings from props into fields. Any exception, such as a missing or
     * non-numeric DiscoverChild, stops the parsing, and every later field keeps its default, so
     * child discovery stays off.
     */
    private void validateAndSetArguments(Properties props, int resourceID) {
        try {
            childDiscovery = Integer.valueOf(props.getProperty("DiscoverChild"));
            advancedSettings = Boolean.valueOf(props.getProperty("AdvancedSettings"));
            deletedResourceAction = props.getProperty("DeletedResourceAction");
            nameFilterRegex = props.getProperty("NameFilterRegex");
            // The discovery filters are built from the same regex that is passed to every name
            // check.
            discoveryFilters = new DiscoveryFilters(nameFilterRegex, AmazonResourcesConstants.discoveryAttributes);
            discoveryFilters.isValidRegexPattern();
            if(advancedSettings) {
                // Removal mode requires advanced settings together with the action Unmanage or
                // Delete (case ignored).
                if("Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction)) {
                    unmanageOrDeleteDeletedChild = true;
                    AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::validateAndSetArguments():: Unmanage or Delete child action is enabled::Value="+deletedResourceAction);
                }
                stopDiscovery = Boolean.valueOf(props.getProperty("StopDiscovery"));
                // servicesToStopDiscovery is set only when stop discovery is on and the list
                // property exists.
                if(stopDiscovery && props.getProperty("AWSServicesToStopDiscovery") != null){ //NO I18N
                    servicesToStopDiscovery = props.getProperty("AWSServicesToStopDiscovery"); //NO I18N
                }
            }
            // Only a DiscoverChild value above zero lets canDiscoverMonitor return true.
            if(childDiscovery > 0) {
                discoverChildMonitors = true;
            }
        }
        catch(Exception e) {
            AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::validateAndSetArguments():: Error in validating arguments::ErrMsg="+e.getMessage());
        }
    }

    /**
     * Builds the trailing error lines. It adds the autoscaling monitor error line when enabled,
     * then one access-denied message, then the custom DC error code and message whenever any error
     * text has been collected.
     */
    private String appendMonitorErrorAndCustomDCMessage(int resourceID, String availability) {
        StringBuilder toReturn = new StringBuilder();
        try {
            if(DBUtil.getGlobalConfigValueasBoolean("am.awsEnableAutoscalingAlertEC2")) {
                // am.awsMonitorError must be an integer. A non-integer value is logged and the
                // autoscaling line is left out.
                int monitorError = Integer.parseInt(DBUtil.getGlobalConfigValue("am.awsMonitorError")); // NO I18N
                toReturn.append(AWSUtil.getMonitorErrorMessage(monitorError, monitorErrorMessage.toString())).append("\n");
            }
        }catch(Exception e) {
            AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::appendMonitorErrorAndCustomDCMessage():: Error in parsing 'am.awsMonitorError' value="+DBUtil.getGlobalConfigValue("am.awsMonitorError")); //NO I18N
        }
        if(!accessDeniedServices.isEmpty()){
            // The denied services are reported in a single message, joined by ", ". Iteration over
            // the set is unordered, so the order of names can vary.
            monitorCustomDCErrorMessage.add(FormatUtil.getString("am.amazon.access.denied.services", new String[]{String.join(", ", accessDeniedServices)})); //No i18N
        }
        if(monitorCustomDCErrorMessage.length() > 0) {
            // script_message is written only when the monitor is down. The custom DC error lines
            // are written either way.
            if(availability.equals("1")) {
                toReturn.append("script_message").append("=").append(monitorCustomDCErrorMessage).append("\n"); //NO i18N
            }
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n"); //NO I18N
            toReturn.append("custom_dc_error_message").append("=").append(monitorCustomDCErrorMessage).append("\n"); //NO i18N
        }
        return toReturn.toString();
    }

    /**
     * Returns true when child discovery is on and the service is not blocked. A service is blocked
     * only when advanced settings and stop discovery are both on and the name appears in the stop
     * list. For example, with the list "DYNAMODB,EC2", "EC2" is blocked and "SQS" is not.
     */
    private boolean canDiscoverMonitor(String serviceName) {
        return discoverChildMonitors && (!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains(serviceName)); //NO I18N
    }

    private void unmanageOrDeleteResource(int resourceID, ArrayList<String> deletedResourcesToBeRemoved, String serviceName) {
        try {
            String[] deletedResources = new String[deletedResourcesToBeRemoved.size()];
            // Unmanage keeps the children but stops their data collection. Any other action goes
            // through the audited delete.
            if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
                DataCollectionControllerUtil.updateUnManageMonitors(deletedResourcesToBeRemoved.toArray(deletedResources), null);
            } else {
                AmazonDiscoveryUtil.auditAndDeleteMonitors(resourceID, serviceName, deletedResourcesToBeRemoved, deletedResources);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::unmanageOrDeleteResource()::servicename="+serviceName+"::Exception in unmanaging or deleting resource::"+ deletedResourcesToBeRemoved);
        }
    }

    private void deleteMonitorsOfServiceNotSelected(int resourceID, String monitorType) {
        try {
            // All existing children of the given type under this parent are deleted. An empty list
            // skips the delete call.
            ArrayList<String> deletedResourcesToBeRemoved = ParentChildRelationalUtil.getListOfChildMonitors(resourceID, monitorType);
            if(!deletedResourcesToBeRemoved.isEmpty()) {
                String[] deletedResources = new String[deletedResourcesToBeRemoved.size()];
                AmazonDiscoveryUtil.auditAndDeleteMonitors(resourceID, monitorType, deletedResourcesToBeRemoved, deletedResources);
                AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::deleteMonitorsOfServiceNotSelected()::monitorType="+monitorType+"::Service is not selected so deleteing resources::List::"+deletedResources.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::deleteMonitorsOfServiceNotSelected()::monitorType="+monitorType+"::Error in deleting monitors.");
        }
    }

    /**
     * At last we are giving display name from Alias as discovered from listAliases API
     *
     * @param resourceID - Resource ID
     * @param props - properties received from DiscoveryFramework
     * @param regions - regions list
     */
    private void setAliasNameAsDisplayNamesForKMSKeys(Integer resourceID, Properties props, String[] regions) {
        try {
            String service = "AmazonKeyManagementService";
            String constantsFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", service);
            AmazonAPIConstants monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(constantsFileName);
            // Points the resource path at the Aliases array, so getListOfResources returns alias
            // entries instead of key entries.
            monitorConstantClassObject.setXmlNodeName("$.Aliases[*]"); //NO I18N
            String[] tempRegions = monitorConstantClassObject.useGlobalRegion() ? new String[]{monitorConstantClassObject.getDefaultRegion(props)} : regions;

            // Each alias row holds three values: its target key ID, its alias name as the display
            // name, and its region.
            LinkedHashMap<String, Object[]> monitorCONFHeaders = new LinkedHashMap<>();
            monitorCONFHeaders.put("Target Key ID", new Object[]{"TargetKeyId", AmazonCustomTypes.JSON_PATH});
            monitorCONFHeaders.put("Display Name", new Object[]{"AliasName", AmazonCustomTypes.JSON_PATH});
            monitorCONFHeaders.put("Region", new Object[]{"Region", AmazonCustomTypes.REGION});
            List<Map<String, String>> allMonitorDetails = new ArrayList<>();

            for (String region : tempRegions) {
                boolean hasNextPage = false;
                // Aliases are listed per region with their own request object, page by page. Any
                // exception aborts the whole renaming step.
                APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(constantsFileName, "listAliasesFromMainDC", false);
                do{
                    Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props.getProperty("accessKey"), props.getProperty("Password"));

                    if (apiResponse.containsKey("response")) {

                        JSONObject jsonObject = APIRequests.getResponseAsJSONObject(apiResponse.getProperty("response"));
                        JSONArray jsonArray = (JSONArray) AmazonDiscoveryUtil.getListOfResources(monitorConstantClassObject, jsonObject);

                        for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), item, region, props);
                            // Aliases pass through the same name regex and filters as keys, and
                            // they are kept only while KMS is still selected.
                            if (displayNameValue != null && AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, displayNameValue, service, discoveryFilters) && (props.getProperty("AmazonServices").contains(service))) {
                                Map<String, String> monitorDetails = new LinkedHashMap<>();
                                for (Map.Entry<String, Object[]> entry : monitorCONFHeaders.entrySet()) {
                                    Object[] metadata = entry.getValue();
                                    String value = AmazonDiscoveryUtil.getValueForMonitorArguments(metadata, item, region, props);
                                    monitorDetails.put(entry.getKey(), value);
                                }
                                allMonitorDetails.add(monitorDetails);
                            }
                        }
                        hasNextPage = AmazonDiscoveryUtil.hasNextPageInJSONResponse(monitorConstantClassObject, jsonObject, apiRequests);
                    }
                }while (hasNextPage);
            }
            // Filter out entries where Target Key ID is null
            allMonitorDetails.removeIf(details -> details.get("Target Key ID") == null);

            //now update displayName
            if(discoveredMonitorsMap.containsKey(service)) {
                List<Map<String, String>> kmsList = discoveredMonitorsMap.get(service);
                for (Map<String, String> monitorDetails : allMonitorDetails) {
                    String targetKeyIdValue = monitorDetails.get("Target Key ID");
                    String region = monitorDetails.get("Region"); //NO I18N

                    if (targetKeyIdValue != null && region != null) {
                        for (Map<String, String> innerMap : kmsList) {
                            if (innerMap.containsKey("Display Name") && 
                               targetKeyIdValue.equals(innerMap.get("Display Name")) &&
                               region.equals(innerMap.get("@Argument-REGION"))) {
                                //Alias Names will start with "alias/"
                                innerMap.put("Display Name", monitorDetails.get("Display Name").replaceFirst("alias/", ""));   //NO I18N
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::setAliasNameAsDisplayNamesForKMSKeys():: Exception thrown while setting display name with Alias Name for KMS keys. Reason: "+e.getMessage()); //No i18N
        }
    }

    /**
     * Splits ActiveMQ brokers into one monitor per broker instance. A single-instance broker keeps
     * one row, renamed with the suffix "-1". An active/standby broker gets a copied row with the
     * suffix "-2". Rows in any other mode, or with a missing value, are left as discovered.
     */
    private void updateDiscoveredActiveMQMonitors(Map<String, Set<String>> monitorHeaders) {
        List<Map<String, String>> monitorsList = discoveredMonitorsMap.get("AmazonActiveMQ");
        // DeploymentMode is used only for the split here, so it is removed from the header set and
        // is not written as a column.
        monitorHeaders.get("AmazonActiveMQ").remove("DeploymentMode");
        if (monitorsList != null) {
            List<Map<String, String>> newMonitorsToAdd = new ArrayList<>();

            for (Map<String, String> monitor : monitorsList) {
                String arn = monitor.get("@Argument-AmazonActiveMQARN");  // NO I18N
                String deploymentMode = monitor.get("DeploymentMode"); // NO I18N
                String region = monitor.get("@Argument-REGION"); // NO I18N

                if (arn != null && deploymentMode != null && region != null) {
                    String[] arnParts = arn.split(":"); // NO I18N
                    // The broker name is the second-to-last colon-separated part of the ARN. For
                    // example, "...:broker:orders:b-1" gives "orders".
                    String brokerName = arnParts[arnParts.length - 2];  // NO I18N
                    if (deploymentMode.equals("SINGLE_INSTANCE") || deploymentMode.equals("ACTIVE_STANDBY_MULTI_AZ")) { // NO I18N
                        // update current monitor id and display name
                        monitor.put("@Argument-CloudWatchBrokerName", brokerName+"-1"); // NO I18N
                        monitor.put("Display Name", brokerName+"-1");   // NO I18N
                        // Every occurrence of the broker name in the ARN is replaced with
                        // region_name-1, which gives a distinct resource name for each broker
                        // instance.
                        monitor.put("Resource Name", arn.replace(brokerName, region+"_"+brokerName+"-1")); // NO I18N
                        monitor.remove("DeploymentMode");   // NO I18N

                        if (deploymentMode.equals("ACTIVE_STANDBY_MULTI_AZ")) { // NO I18N
                            LinkedHashMap<String, String> newMonitor = new LinkedHashMap<>(monitor);
                            newMonitor.put("@Argument-CloudWatchBrokerName", brokerName+"-2");   // NO I18N
                            newMonitor.put("Display Name", brokerName+"-2");   // NO I18N
                            newMonitor.put("Resource Name", arn.replace(brokerName, region+"_"+brokerName+"-2"));    // NO I18N
                            newMonitor.remove("DeploymentMode"); // NO I18N
                            newMonitorsToAdd.add(newMonitor);
                        }
                    }
                }
            }
            // New rows are added after the loop, because adding to the list during the for-each
            // would throw ConcurrentModificationException.
            monitorsList.addAll(newMonitorsToAdd);
        }
    }

    /**
     * When AMAZON DC PI and DI interval are different, some of the metrics in Amazon are counts based on discovery,
     * so these counts are collected only during discovery.
     * For the polls in between, the counts of those services are read from DB.
     *
     * @param props - Properties to get the resource id of Amazon MO
     */
    public static void fetchAmazonInventoryData(Properties props) {
        // Reads the count values stored with the latest discovery from the database and caches
        // them as key=value lines for polls in between. Every failure is logged and leaves the
        // cache unchanged.
        try {
            // Fetch AmazonInventoryDetails from DB for the count metrics and insert in AmazonInventoryData HashMap
            // This Map will be emptied on AppManager Restart
            int resourceID = Integer.parseInt(props.getProperty("resourceid"));
            ConfMonitorUtil confMonitorUtil = new ConfMonitorUtil();
            // The count columns live in the monitor's current scalar table, which may not exist
            // yet.
            String tableName = confMonitorUtil.getCurrentScalarTableName("Amazon");
            if (!DBUtil.isTableExists(tableName)) {
                AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::fetchAmazonInventoryData():: Table " + tableName
                        + " does not exist. Skipping inventory data fetch.");
                return;
            }
            StringJoiner services = new StringJoiner(",");
            List<String> awsInventories = new ArrayList<>();
            // If new services having count data need to be added then add here
            services.add(DBQueryUtil.escapeDBColumn("NumOfEBSVolumes"));
            // awsInventories keeps the same names, in the same order, as the selected columns, so
            // each value can be found by name in the result.
            awsInventories.add("NumOfEBSVolumes");
            // Codes are mapped to type names and then to count metric names, as discovery does. S3
            // and SNS are skipped because their counts come from their own collectors.
            for (String service : "ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS".split(",")) {
                try {
                    if (!service.equals("S3") && !service.equals("SNS")) {
                        String monitorType = getMonitorTypeName(service);
                        services.add(DBQueryUtil.escapeDBColumn(AWSUtil.getCountMetricName(monitorType)));
                        awsInventories.add(AWSUtil.getCountMetricName(monitorType));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::fetchAmazonInventoryData():: Exception occurred while fetching inventory data for " + service + ". Exp=" + e.getMessage());
                }
            }

            // Only the row collected at the latest discovery time for this resource is read, and
            // both placeholders take the resource ID.
            String inventoriesQuery = "SELECT " + services + " FROM " + tableName + " WHERE RESOURCEID=? AND " +
                    "COLLECTIONTIME IN (SELECT DISCOVEREDTIME FROM AM_MONITOR_DISCOVER_INFO WHERE LATEST=1 AND RESOURCEID=?);";

            try (PreparedStatement pt = AMConnectionPool.getPreparedStatement(inventoriesQuery)){
                pt.setLong(1, resourceID);
                pt.setLong(2, resourceID);
                try(ResultSet rs = pt.executeQuery()) {
                    // Only the first matching row is used. When nothing matches, no cache entry is
                    // made and the next poll tries the database again.
                    if (rs.next()) {
                        StringBuilder inventoryData = new StringBuilder();
                        for (String inventory : awsInventories) {
                            try {
                                int columnIndex = rs.findColumn(inventory);
                                inventoryData.append(inventory).append("=");
                                // Blank or null values are written as "N.D". A column missing from
                                // the table throws on its own, and only that line is left out.
                                if (StringUtils.isNotBlank(rs.getString(columnIndex))) {
                                    inventoryData.append(rs.getString(columnIndex)).append("\n");
                                } else {
                                    inventoryData.append("N.D").append("\n");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.debug("AmazonMonitor::AWS::[" + resourceID + "]::fetchAmazonInventoryData():: Exception occurred while fetching inventory data for " + inventory + ". Exp=" + e.getMessage());
                            }
                        }
                        // The cache entry holds the same key=value lines that discovery would have
                        // produced for these counts.
                        amazonInventoryData.put(resourceID, inventoryData);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                AMLog.debug("AmazonMonitor::AWS::["+resourceID+"]::fetchAmazonInventoryData():: Exception occurred while fetching inventory data. Exp="+e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::fetchAmazonInventoryData():: Error in fetching Amazon inventory data. Exp="+e.getMessage());
        }
    }

    /**
     * Both the S3 and SNS collectors report denial through this method. The set merges repeated
     * names.
     */
    private void setAccessDeniedForService(String service) {
        accessDeniedServices.add(service);
    }
}
