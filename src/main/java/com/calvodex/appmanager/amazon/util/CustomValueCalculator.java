/*
 * Turns raw AWS monitoring data into display or storage values for many resource types, including
 * CloudFront, load balancers, RDS, SQS, Lambda, DynamoDB, MQ, Elastic Beanstalk and EC2. Each
 * instance holds one metric's name and raw value, plus the parsed XML document, the node or object
 * behind the value, the monitor properties, the API response and, optionally, earlier config
 * metrics. A caller picks one public method per metric and reads its return value. Several methods
 * overwrite metricValue before delegating to a shared formatter such as trimStringToColumnLimit or
 * setEnabledDisabledForBoolean. The field therefore keeps that rewritten value for any later call
 * on the same instance.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomValueCalculator {

    /**
     * metricValue is deliberately mutable: addDefaultCacheBehaviorRow, getRoleNameFromUserARN, the
     * FromJSONArray setters, getListWithIdAndStatus and getMqEndpoints all reassign it before
     * calling a formatter that reads the field.
     */
    String metricName, metricValue;
    /**
     * Its runtime type depends on the method called: an org.w3c Element for the XML and XPath
     * helpers, a Double for replaceRoute53HealthStatus and getRDSFreeStorageSpace, and any object
     * whose toString is JSON for getSQSRedrivePolicyMetrics.
     */
    Object valueObject;
    Document document;
    /**
     * apiResponse is read both as string properties ("response" holding JSON text) and as a raw
     * map entry ("tableRow" holding a Map), so it is not limited to string values.
     */
    Properties monitorProps, apiResponse;
    /**
     * Stays null when the six-argument constructor is used. getRDSFreeStorageSpace then logs and
     * returns null, and getBeanstalkInstanceData returns an empty list, because both catch the
     * resulting exception.
     */
    Map<String, String> configMetrics;

    // Constructor without configMetrics
    public CustomValueCalculator(String metricName, String metricValue, Object valueObject, Document document, Properties monitorProps, Properties apiResponse){
        // All references are stored as given, with no null checks, so each method fails or falls
        // back on its own when the value it needs is absent.
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.valueObject = valueObject;
        this.document = document;
        this.monitorProps = monitorProps;
        this.apiResponse = apiResponse;
    }

    public CustomValueCalculator(String metricName, String metricValue, Object valueObject, Document document, Properties monitorProps,Properties apiResponse, Map<String, String> configMetrics) {
        this.metricName = metricName;
        this.metricValue = metricValue;
        this.valueObject = valueObject;
        this.document = document;
        this.monitorProps = monitorProps;
        this.apiResponse = apiResponse;
        this.configMetrics = configMetrics;
    }

    /**
     * Used to Check Origin Type by checking whether CustomOriginConfig Tag is Present or Not
     */
    public String checkOriginType(){
        // A null valueObject yields null. A non-Element valueObject throws ClassCastException
        // here, because this method has no catch.
        if(valueObject != null) {
            Element element = (Element) valueObject;
            // CustomOriginConfig is tested first, so a node containing both configs reports
            // CustomOrigin. getElementsByTagName searches all descendants, not just direct
            // children.
            if (isTagPresent(element, "CustomOriginConfig")) {
                return "CustomOrigin";
            }
            if (isTagPresent(element, "S3OriginConfig")) {
                return "S3Origin";
            }
        }
        // Reached when valueObject is null or neither config tag is found anywhere under the
        // element.
        return null;
    }

    /**
     * Used to set boolean values to Enabled and Disabled String
     */
    public String setEnabledDisabledForBoolean(){
        // equalsIgnoreCase returns false for null, so a null or unrecognised value shows as
        // Disabled.
        return "true".equalsIgnoreCase(metricValue)? FormatUtil.getString("Enabled"):FormatUtil.getString("Disabled");
    }

    /**
     * Used to set boolean values to Enabled and Disabled String (Inverted)
     */
    public String setEnabledDisabledForBooleanInverted(){
        // Same test with the labels swapped: a null or non-"true" value shows as Enabled here.
        return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("Disabled"):FormatUtil.getString("Enabled");
    }

    public String setYesNoForBoolean(){
        // A null or non-"true" value yields No.
        return "true".equalsIgnoreCase(metricValue)?FormatUtil.getString("Yes"):FormatUtil.getString("No");
    }

    /**
     * Used for Adding Default Cache Behavior Row in CloudFront Distribution Page for Viewing Cache Behavior Detail in Table
     * Default Cache Behavior tag and TargetOriginId Values will be present in document
     */
    public Map<String,LinkedHashMap<String,String>> addDefaultCacheBehaviorRow(){
        // Returns a one-entry map keyed "Default (*)", so callers can merge it with the other
        // cache behavior rows keyed by path pattern.
        Map<String,LinkedHashMap<String,String>> defaultCache = new HashMap<>();
        LinkedHashMap<String,String> defaultCacheBehaviorRow = new LinkedHashMap<>();
        try {
            if (document != null) {
                // Add predefined values to default Cache behavior row

                NodeList defaultCacheBehavior = document.getElementsByTagName("DefaultCacheBehavior"); // To get First Occurrence of DefaultCacheBehavior Element
                // Only the first DefaultCacheBehavior in document order is used. With none, or
                // with a null document, the map still gets an empty row under "Default (*)".
                if (defaultCacheBehavior.getLength() > 0) {
                    Element defaultCacheBehaviorElement = (Element) defaultCacheBehavior.item(0);
                    defaultCacheBehaviorRow.put("PathPattern", "Default (*)");
                    // Each item(0) assumes the child exists. A missing child yields null and a
                    // NullPointerException, so control jumps to the catch and the map is returned
                    // without the half-filled row.
                    defaultCacheBehaviorRow.put("TargetOriginId",defaultCacheBehaviorElement.getElementsByTagName("TargetOriginId").item(0).getTextContent());
                    defaultCacheBehaviorRow.put("ViewerProtocolPolicy",defaultCacheBehaviorElement.getElementsByTagName("ViewerProtocolPolicy").item(0).getTextContent());

                    Element allowedMethod = (Element) defaultCacheBehaviorElement.getElementsByTagName("AllowedMethods").item(0);
                    // Only Method nodes under AllowedMethods/Items are joined, with commas and no
                    // spaces. For example, GET and HEAD become "GET,HEAD".
                    NodeList item = ((Element) allowedMethod.getElementsByTagName("Items").item(0)).getElementsByTagName("Method");
                    StringJoiner methodJoiner = new StringJoiner(",");
                    for(int k=0;k<item.getLength();k++){
                        methodJoiner.add(item.item(k).getTextContent());
                    }
                    defaultCacheBehaviorRow.put("AllowedMethods",methodJoiner.toString());
                    // The SmoothStreaming text is written into metricValue because
                    // setEnabledDisabledForBoolean reads the field. It must be assigned before the
                    // next line, and it stays in the field afterwards.
                    metricValue = defaultCacheBehaviorElement.getElementsByTagName("SmoothStreaming").item(0).getTextContent();
                    defaultCacheBehaviorRow.put("SmoothStreaming",setEnabledDisabledForBoolean());
                }
            }

            // Inside the try, so this put is skipped when any lookup above throws, leaving the
            // returned map empty.
            defaultCache.put("Default (*)", defaultCacheBehaviorRow);
        }catch(Exception e){
            AMLog.debug("CustomValueCalculator::addDefaultCacheBehaviorRow()::Error while adding default cache behavior row::Message=" + e.getMessage());
        }
        return defaultCache;
    }


    /**
     * Check whether tag is present in given element
     */
    public static boolean isTagPresent(Element element, String tagName){  // Tag Element , CustomOriginConfig
        try {
            // A null element throws NullPointerException here, which the catch turns into false.
            NodeList nodeList = element.getElementsByTagName(tagName);  // Child:CustomOriginConfig
            return nodeList.getLength() > 0;
        }
        catch (Exception e){
            AMLog.debug("Error while checking node list length::Message=" + e.getMessage());
        }
        return false;
    }

    /**
     * Used to convert given ZULU time to Date Object
     */
    public Date convertZuluToLocalDate(){
        // Delegates the parsing of the Zulu timestamp held in metricValue to CloudUtility.
        // convertDateToAge relies on it returning null when no date can be produced.
        return CloudUtility.convertZuluToLocalDate(metricValue);
    }

    /**
     * Used for CloudFront Distribution's Cloudfront And Lambda Error Metrics
     * Sets Namespace Filter to AWS/CloudFront
     * APIRequest can be used to Construct List Metric Request
     * Then Set AWS Credentials and Region
     * Get resource ARN from Monitor Properties and also extract resource Id
     * Check if APIRequest Response is XML, If Yes Get Regions For Which This Resource is Monitored
     * In Which Resource Id belongs to the resource
     */
    public List<String> getCloudFrontLambdaErrorRegions(){
        List<String> regions = new ArrayList<>();
        try{
            SortedMap<String, String> filtersMap = new TreeMap<>();
            // The TreeMap keeps the filters sorted by key before they are handed to the
            // list-metrics request builder.
            filtersMap.put("Namespace", "AWS/CloudFront");
            APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
            // Credentials and region come from the monitor properties keys accessKey, Password and
            // REGION. The request is built first, then configured, then sent by getResponse.
            apiRequest.setAWSCredentials(monitorProps.getProperty("accessKey"),monitorProps.getProperty("Password"));
            apiRequest.setRegion(monitorProps.getProperty("REGION"));

            String response = apiRequest.getResponse();
            String resourceARN = monitorProps.getProperty("AmazonCloudFrontARN");
            // getResponseAsXML may return null for a non-XML response. In that case the region
            // list stays empty rather than failing.
            Document xmlDoc = APIRequests.getResponseAsXML(response);

            if(xmlDoc!= null) {
                // The distribution id is the text after the last '/' of the stored ARN, so for
                // "a/b/E1" it is "E1". The XPath selects the Region values in every Dimensions
                // entry tagged with that DistributionId, excluding the value Global.
                NodeList regionsList = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//Dimensions[member[" +
                        "Name='DistributionId' and Value='" + resourceARN.substring(resourceARN.lastIndexOf('/')+1)
                        +"']]/member[Name='Region' and Value != 'Global']/Value\n", XPathConstants.NODESET);
                if(regionsList != null) {
                    for (int i = 0; i < regionsList.getLength(); i++) {
                        // Regions are appended in document order, and duplicates across metrics
                        // are kept as they are.
                        regions.add(regionsList.item(i).getTextContent());
                    }
                }
            }
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::getCloudFrontLambdaErrorRegions()::Error while fetching regions::Message=" + e.getMessage());
        }
        // Any failure, including a missing AmazonCloudFrontARN property, is logged and yields
        // whatever regions were gathered so far, usually an empty list.
        return regions;
    }

    /**
     * Used for Convert Region Code to Region Name
     * Uses regionWiseCodeAndNames map present in AmazonResourcesConstants class
     */
    public String regionWiseNames(){
        // A region code missing from the map yields null, not the raw code. getRegionNameForRegion
        // is the variant that falls back to the code.
        return AmazonResourcesConstants.regionWiseCodeAndNames.get(metricValue);
    }

    /**
     * Capitalizes the first letter of the metric value.
     */
    public String changeFirstLetterToUpperCase(){
        // StringUtils.capitalize leaves the rest of the string unchanged and passes null or empty
        // through.
        return StringUtils.capitalize(metricValue);
    }

    public String capitalizeFirstLetterAndRestToLower(){
        // For "rUNNING" this gives "Running". A null or empty metricValue throws, because
        // substring(0,1) needs at least one character.
        return metricValue.substring(0,1).toUpperCase() + metricValue.substring(1).toLowerCase();
    }

    /**
     * Used to get Allowed Methods in Cache Behavior in Cloud Front
     * The Method nodes are joined using comma
     */
    public String getCacheBehaviorMethods(){
        try {
            // The XPath is relative to valueObject, which is expected to be one CacheBehavior
            // node. An empty match gives an empty string.
            NodeList items = (NodeList) AWSUtil.getValueForXMLPath(valueObject, "AllowedMethods/Items/Method", XPathConstants.NODESET);
            return joinNodeList(items);
        }
        catch(Exception e){
            AMLog.debug("CustomValueCalculator::getCacheBehaviorMethods()::Error while getting cache behavior methods::Message=" + e.getMessage());
            // Unlike most methods here, a failure returns the "N.D" marker instead of null.
            return "N.D";
        }
    }

    /**
     * To trim strings to column limit.
     * If length( metricValue ) > 250, we will substring metricValue to 0-250 and use it
     */
    public String trimStringToColumnLimit(){
        // Blank or null values pass through unchanged. A long value is cut to 250 characters plus
        // "...", so the result can be 253 characters.
        return (StringUtils.isNotBlank(metricValue) && metricValue.length() > 250)? metricValue.substring(0,250)+ "...": metricValue;
    }

    public String trimStringToColumnLimit350() {
        // Same rule with a 350-character cut, giving at most 353 characters including the
        // ellipsis.
        return (StringUtils.isNotBlank(metricValue) && metricValue.length() > 350)? metricValue.substring(0,350)+ "...": metricValue;
    }

    public String replaceRoute53HealthStatus(){
        // Unboxes valueObject as a Double. Only exactly 1.0 counts as Healthy, and a null or
        // non-Double value throws.
        return ((Double) valueObject)==1.0?"Healthy":"Unhealthy";
    }

    public String convertDoubleToDate(){
        // Treats the value as epoch milliseconds and drops any fractional part before formatting.
        return convertLongToDateTime((long)Double.parseDouble(metricValue));
    }

    /**
     * Used to Convert a timestamp in seconds To Date String
     */
    public String convertJsTimestampToDate(){
        // The cast applies before the multiplication. For example, "1700000000.7" becomes
        // 1700000000 seconds and then 1700000000000 milliseconds.
        return convertLongToDateTime((long)Double.parseDouble(metricValue)*1000);
    }

    private String convertLongToDateTime(long milliseconds){
        try {
            // Date.toString renders in the JVM's default time zone. Any failure returns null.
            return new Date(milliseconds).toString();
        }
        catch(Exception e){
            AMLog.debug("CustomValueCalculator::convertLongToDateTime()::Error while converting long to date::Message=" + e.getMessage());
        }
        return null;
    }
    /**
     * To get resourceName from the part after the last ":" of an ARN
     * @return resourceName
     */
    public String getResourceNameFromArn(){
        try{
            // Only the text after the last ':' is kept. A value with no ':' returns null, and a
            // null value throws inside the try and also returns null.
            int index=metricValue.lastIndexOf(':');
            if(index>-1) {
                String resourceName=metricValue.substring(index+1);
                if(resourceName.contains("loadbalancer/"))            {
                    // Removes the "loadbalancer/" segment so only the load balancer's own path
                    // remains, e.g. "loadbalancer/app/x/y" becomes "app/x/y".
                    resourceName=resourceName.replace("loadbalancer/","");
                }
                return resourceName;

            }
        }
        catch(Exception e){
            AMLog.debug("CustomValueCalculator::getResourceNameFromArn()::Error while parsing resourceName from Amazon Resource Name (ARN)::Message:" + e.getMessage());
        }
        return null;
    }

    /**
     * To get Availability Zones for Load Balancer
     */
    public String getGLBAvailabilityZones(){
        try {
            // Collects every ZoneName across all load balancers in the describe response,
            // comma-joined. No matches gives an empty string.
            NodeList items = (NodeList) AWSUtil.getValueForXMLPath(document, "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones/member/ZoneName", XPathConstants.NODESET);
            return joinNodeList(items);
        }catch(Exception e){
            AMLog.debug("CustomValueCalculator::getGLBAvailabilityZones()::Error while getting availability zones from LB::Message=" + e.getMessage());
        }
        return null;
    }

    public String convertDateToAge(){
        try {
            Date convertedDate = convertZuluToLocalDate();
            if (convertedDate == null) {
                return null;
            }
            // The parsed instant is moved to the JVM's default zone and reduced to a calendar
            // date, so the time of day is ignored in the count.
            LocalDate givenDate = LocalDateTime.ofInstant(convertedDate.toInstant(), ZoneId.systemDefault()).toLocalDate();
            // Counts whole days from the given date to today. A future date gives a negative age,
            // unlike calculateDaysFromJsTimestamp, which takes the absolute value.
            long days = ChronoUnit.DAYS.between(givenDate, LocalDate.now());
            return Long.toString(days);
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::convertDateToAge()::Error while converting date::Message=" + e.getMessage());
        }
        return null;
    }

    public String getRoleNameFromUserARN(){
        // For "arn:aws:iam::1:role/Admin" the text after the last ':' is "role/Admin", and
        // removing "role/" leaves "Admin". The result replaces metricValue so the trim below
        // applies to it.
        metricValue = StringUtils.isNotBlank(metricValue) ? metricValue.substring(metricValue.lastIndexOf(':')+1).replace("role/","") : null;
        return trimStringToColumnLimit();
    }

    /**
     * To get readable action name as first key from given metric value. Here metric value will be JSON Object
     */
    public String getActionNameInReadableFormat(){
        JSONObject jsonObject = new JSONObject(metricValue);
        // Returns whichever key the JSONObject iterator yields first. An empty object makes next()
        // throw, and this method does not catch it.
        return (String) jsonObject.keys().next();   // For Getting First Key
    }

    /**
     * Check whether MultiRegion is True or False
     */
    public String setRegionalTypesForKMS(){
        return "true".equalsIgnoreCase(metricValue) ? FormatUtil.getString("am.aws.kms.multi.region") : FormatUtil.getString("am.aws.kms.single.region");
    }

    public Long calculateDaysFromJsTimestamp(){
        try {
            // The value is epoch seconds. The fractional part is dropped before the conversion to
            // an Instant.
            double jsTimestamp = Double.parseDouble(metricValue);
            long jsTimestampLong = (long) jsTimestamp;
            Instant givenInstant = Instant.ofEpochSecond(jsTimestampLong);
            LocalDate givenDate = givenInstant.atZone(ZoneId.systemDefault()).toLocalDate();
            // The difference is taken in the JVM's default zone and made absolute, so a date ten
            // days in the past or ten days ahead both give 10.
            long daysBetween = ChronoUnit.DAYS.between(LocalDate.now(), givenDate);
            return Math.abs(daysBetween);
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::ageCalculator()::Error while converting date to age::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * To get first element from String Representation of JSON Array eg. ["X","Y","Z"]
     */
    public String getFirstElementFromJSONArray(){
        try{
            // Null and the literal "[]" short-circuit to null before any parsing. Other empty
            // forms, such as "[ ]", are caught by isEmpty below.
            if(metricValue == null || "[]".equals(metricValue)){
                return null;
            }
            JSONArray array = new JSONArray(metricValue);
            // getString throws for a non-string first element, which is logged and turned into
            // null.
            return array.isEmpty() ? null :array.getString(0);
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::getFirstElementFromJSONArray()::Error while getting first element from array::Message=" + e.getMessage());
        }
        return null;
    }

    public String getJSONArrayElements(){
        try{
            JSONArray array = new JSONArray(metricValue);
            // Elements are joined with commas and no spaces, e.g. ["a","b"] becomes "a,b". A null
            // or non-JSON value is logged and returns null.
            return joinJsonArray(array);
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::getJSONArrayElements()::Error while getting elements from array::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * To get first element from String Representation of JSON Array eg. ["X","Y","Z"]
     * Here result will be prefixed with region
     */
    public String getVolumeIdWithRegion(){
        try {
            JSONArray jsonArray = new JSONArray(metricValue);
            // For ["vol-1"] with REGION "r" the result is "r-vol-1". An empty array throws and
            // returns null, and a missing REGION gives the prefix "null".
            String volumeId =  jsonArray.getString(0);
            String region = monitorProps.getProperty("REGION");
            return region+"-"+volumeId;
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::getVolumeIdWithRegion()::Error while getting first element from array::Message=" + e.getMessage());
        }
        return null;
    }

    // Required When API Response is a JSON and Metric name, metric value pair like{"ClientRequestDate":["2023-03-13T17:00:15.198000+00:00"]}
    public String setYesOrNoForBooleanFromJSONArray(){
        // metricValue is replaced by the array's first element, or null, before the boolean
        // formatter reads it, so an empty array shows as No.
        metricValue = getFirstElementFromJSONArray();
        return setYesNoForBoolean();
    }

    public String setEnabledOrDisabledForBooleanFromJSONArray(){
        // As above, an empty or unparsable array leaves metricValue null, which shows as Disabled.
        metricValue = getFirstElementFromJSONArray();
        return setEnabledDisabledForBoolean();
    }

    public String setACLandDirectoryPermissionsFromJSONArray(){
        metricValue = getFirstElementFromJSONArray();
        // Any first element other than "true", including none at all, maps to the POSIX
        // permissions label.
        return "true".equalsIgnoreCase(metricValue) ? "ACL" : FormatUtil.getString("am.aws.storage.gateway.volumes.posix.permissions");
    }



    /**
     * To get list of outputs with id and status
     */
    public String getListWithIdAndStatus() {
        try {
            JSONArray jsonArray = new JSONArray(metricValue);
            // metricName selects the key pair: VpcSecurityGroups uses VpcSecurityGroupId and
            // Status, and every other name uses the subnet keys.
            boolean isSecurityGroup = "VpcSecurityGroups".equals(metricName);
            String id = isSecurityGroup ? "VpcSecurityGroupId" : "SubnetIdentifier";
            String status = isSecurityGroup ? "Status" : "SubnetStatus";
            metricValue= jsonArray.toList().stream()
                    .map(values -> {
                        Map<String, Object> valueMap = (Map<String, Object>) values;
                        // For [{"SubnetIdentifier":"s1","SubnetStatus":"Active"}] this yields "s1
                        // (Active)". A missing key prints "null", and a non-object element throws
                        // ClassCastException, which is caught below.
                        return valueMap.get(id) + " (" + valueMap.get(status) + ")";
                    })
                    .collect(Collectors.joining(", "));
            // The joined list replaces metricValue so that the 250-character trim applies to it.
            return trimStringToColumnLimit();
        } catch (Exception e) {
            AMLog.debug("CustomValueCalculator:getListWithIdAndStatus()::Error Processing Input: " + e.getMessage());
        }
        return null;
    }


    /**
     * To get MQ Maintenance Window
     */
    public String getMQMaintenanceWindow() {
        // For "{timeOfDay=02:00, dayOfWeek=MONDAY, timeZone=UTC}" this gives "02:00 MONDAY UTC".
        // The three keys must appear in that order, and a string that does not match is returned
        // unchanged.
        return metricValue.replaceAll(".*timeOfDay=(.*?),.*dayOfWeek=(.*?),.*timeZone=(.*?)}", "$1 $2 $3");
    }

    public String convertStringToUppercase() {
        // A null metricValue throws NullPointerException.
        return  metricValue.toUpperCase();
    }

    /**
     * Used to get Mq Endpoints
     */

    public String getMqEndpoints() {
        // metricValue must be a JSON array of broker instance objects. A parse failure propagates,
        // because this method has no catch.
        JSONArray brokerInstances = new JSONArray(metricValue);
        StringBuilder endpoints = new StringBuilder();

        // A null metricName makes the String switch throw NullPointerException.
        switch (metricName) {
            case "ActiveMQWebConsole":
                for (int i = 0; i < brokerInstances.length(); i++) {
                    // The web console URL is read from each broker's consoleURL field, not from
                    // its endpoints list. A broker without that field throws JSONException.
                    String consoleURL = brokerInstances.getJSONObject(i).getString("consoleURL");
                    if (endpoints.length() > 0) {
                        endpoints.append(", ");
                    }
                    endpoints.append(consoleURL);
                }
                break;
            case "OpenWireEndpoint":
                // Each remaining protocol is picked out by the suffix its endpoint strings end
                // with, using the shared filter below.
                endpoints.append(extractEndpointsBySuffix(brokerInstances, "61617"));
                break;
            case "AmqpEndpoint":
                endpoints.append(extractEndpointsBySuffix(brokerInstances, "5671"));
                break;
            case "StompEndpoint":
                endpoints.append(extractEndpointsBySuffix(brokerInstances, "61614"));
                break;
            case "MqttEndpoint":
                endpoints.append(extractEndpointsBySuffix(brokerInstances, "8883"));
                break;
            case "WssEndpoint":
                endpoints.append(extractEndpointsBySuffix(brokerInstances, "61619"));
                break;
            default:
                // An unrecognised metric name returns null before metricValue is touched.
                return null;
        }
        // The joined endpoints replace metricValue so the 250-character trim applies to them.
        metricValue = endpoints.toString();
        return trimStringToColumnLimit();
    }

    private String extractEndpointsBySuffix(JSONArray brokerInstances, String suffix) {
        StringBuilder filteredEndpoints = new StringBuilder();
        for (int i = 0; i < brokerInstances.length(); i++) {
            JSONObject brokerInstance = brokerInstances.getJSONObject(i);
            // Every broker must have an endpoints array, otherwise getJSONArray throws to the
            // caller. Matches from all brokers go into one comma-and-space separated string.
            JSONArray endpointsArray = brokerInstance.getJSONArray("endpoints");
            for (int j = 0; j < endpointsArray.length(); j++) {
                String endpoint = endpointsArray.getString(j);
                if (endpoint.endsWith(suffix)) {
                    if (filteredEndpoints.length() > 0) {
                        filteredEndpoints.append(", ");
                    }
                    filteredEndpoints.append(endpoint);
                }
            }
        }
        return filteredEndpoints.toString();
    }

    private  String updateStorageGatewayType() {
        if (metricValue == null || metricValue.isEmpty()) {
            return null;
        }
        // Matching is case-insensitive through toUpperCase. Any other type is returned exactly as
        // received.
        switch (metricValue.toUpperCase()) {
            case "FILE_S3":
                return FormatUtil.getString("am.aws.storage.gateway.file.gateway");
            case "CACHED":
                return FormatUtil.getString("am.aws.storage.gateway.cached.gateway");
            case "STORED":
                return FormatUtil.getString("am.aws.storage.gateway.stored.gateway");
            default:
                return metricValue;
        }
    }

    // Strips the hour suffix, e.g. 24h -> 24
    private String getSecretsManagerDuration() {
        // replace removes every lowercase 'h' in the string, not only a trailing one. Blank or
        // null input gives null.
        return StringUtils.isNotBlank(metricValue) ? metricValue.replace("h", "") : null;
    }

    /**
     Used for Stop Reason Value of DMS Task
     Removes a leading "Stop Reason" (any case) and replaces underscores with spaces
     Example: Stop Reason FULL_LOAD_ONLY_FINISHED -> FULL LOAD ONLY FINISHED
     * @return String
     */
    private String getStopReasonValueForDMSTask()
    {
    // A null metricValue throws NullPointerException.
    return metricValue.replaceFirst("(?i)^stop reason\\s*", "").replace("_"," ");
    }

    /**
     * To get last part of a given string after the last / eg. Given a/b/c
     * c will be returned
     */
    public String getNameFromLastSlash(){
        // With no '/', lastIndexOf returns -1, so the whole string is returned.
        return metricValue.substring(metricValue.lastIndexOf('/')+1);
    }

    public String getNameFromFirstSlash(){
        // Drops only up to the first '/', so "a/b/c" gives "b/c". With no '/', the whole string is
        // returned.
        return metricValue.substring(metricValue.indexOf('/')+1);
    }

    public String getResourceNameFromProps(){
        // Reads the resourcename key directly from the monitor properties and ignores metricValue.
        return monitorProps.getProperty("resourcename");
    }

    public String getRegionFromProps(){
        String resourceType = monitorProps.getProperty("RESOURCETYPE");
        // A missing RESOURCETYPE makes the switch throw NullPointerException.
        switch (resourceType) {
            case "ApplicationLoadBalancer":
            case "NetworkLoadBalancer":
            case "Lambda":
            case "RDSInstance":
            case "DynamoDB":
            case "EC2Instance":
                // These resource types keep their region under REGION, while Elastic Beanstalk and
                // SQS use their own keys. Any other type yields null.
                return monitorProps.getProperty("REGION");
            case "ElasticBeanstalk":
                return monitorProps.getProperty("EnvironmentRegion");
            case "SimpleQueueService":
                return monitorProps.getProperty("SQSRegion");
        }
        return null;
    }

    public String getRegionNameForRegion(){
        String region = getRegionFromProps();
        // Falls back to the raw region code when it is not in the code-to-name map, and returns
        // blank or null as is.
        return StringUtils.isNotBlank(region) && AmazonResourcesConstants.regionWiseCodeAndNames.containsKey(region) ? AmazonResourcesConstants.regionWiseCodeAndNames.get(region) : region;
    }

    public String convertJsTimeToFormatDT(){
        try {
            // Seconds are truncated to whole seconds and then scaled to milliseconds for
            // FormatUtil.formatDT, e.g. "1700000000.5" becomes "1700000000000".
            long milliSeconds = ((long) Double.parseDouble(metricValue)) * 1000;
            return FormatUtil.formatDT(String.valueOf(milliSeconds));
        }
        catch (NumberFormatException e){
            // Only NumberFormatException is caught. A null metricValue makes Double.parseDouble
            // throw NullPointerException, which reaches the caller.
            AMLog.debug("CustomValueCalculator::convertJsTimeToFormatDT()::Error while converting JS time to DT::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * For getting dead letter target arn or max receive count from SQS redrive policy
     * Returns null when valueObject is null
     */
    public String getSQSRedrivePolicyMetrics() {
        try {
            if(valueObject ==null){
                return null;
            }
            // The policy is parsed from valueObject's string form, not from metricValue. Metric
            // names other than the two handled here return null.
            JSONObject redrivePolicy = new JSONObject(valueObject.toString());
            if ("deadLetterTargetArn".equals(metricName)) {
                return redrivePolicy.getString("deadLetterTargetArn");
            } else if ("maxReceiveCount".equals(metricName)) {
                return redrivePolicy.getString("maxReceiveCount");
            }
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::getSQSRedrivePolicyMetrics()::Error while getting SQS redrive policy metrics::Message=" + e.getMessage());
        }
        return null;
    }

    // Queue Type is FIFO when metric value is true, otherwise Standard
    public String getQueueType(){
        // The comparison is case-sensitive, so "TRUE" or null gives Standard.
        return "true".equals(metricValue) ? "FIFO" : "Standard";
    }

    public String checkIfConcurrencyAvailable(){
        // Any non-blank value, whatever its content, counts as Enabled.
        return StringUtils.isNotBlank(metricValue)? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
    }

    public String getLambdaArrayValues(){
        String jsonPath = null;
        // Only these two metric names set a JSON path, and each selects one array under
        // Configuration.VpcConfig of the response JSON.
        if("SecurityGroupIDs".equals(metricName)){
            jsonPath = "$.Configuration.VpcConfig.SecurityGroupIds";
        }
        else if("SubnetIDs".equals(metricName)){
            jsonPath = "$.Configuration.VpcConfig.SubnetIds";
        }
        try {
            // The JSON text comes from the "response" property of apiResponse. A missing property
            // or a non-array result throws and is logged as null.
            JSONArray items = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), jsonPath);
            return joinJsonArray(items);
        }
        catch(Exception e){
            AMLog.debug("CustomValueCalculator::getLambdaArrayValues()::" + metricName + "::Error while getting Security group IDs from LB::Message=" + e.getMessage());
        }
        return null;
    }

    private static String joinJsonArray(JSONArray items) {
        StringJoiner joinedList = new StringJoiner(",");
        // A null array yields an empty string rather than an exception. getString throws for
        // non-string elements.
        for (int i = 0; items != null && i < items.length(); i++) {
            joinedList.add(items.getString(i));
        }
        return joinedList.toString();
    }

    public String joinJsonArrayFromJsonArray(){
        try {
            JSONArray items = new JSONArray(metricValue);
            // Only the first inner array is joined, so [["a","b"],["c"]] gives "a,b".
            return joinJsonArray(items.getJSONArray(0));
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::joinJsonArrayFromJsonArray()::Error while getting array of array elements::Message=" + e.getMessage());
        }
        return null;
    }

    public  String joinNodeList(NodeList items) {
        StringJoiner joinedList = new StringJoiner(",");
        // Each node is cast to Element and its text joined with commas. A null list gives an empty
        // string.
        for (int i = 0; items != null && i < items.getLength(); i++) {
            Element method = (Element) items.item(i);
            joinedList.add(method.getTextContent());
        }
        return joinedList.toString();
    }

    /**
     * To get Security group IDs for ELB, it uses member nodes inside SecurityGroups tag
     * @return String
     */
    public String getELBSecurityGroupIDs(){
        try {
            // Collects every security group member across all load balancers in the describe
            // response.
            NodeList items = (NodeList) AWSUtil.getValueForXMLPath(document, "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/SecurityGroups/member", XPathConstants.NODESET);
            return joinNodeList(items);
        }
        catch(Exception e){
            AMLog.debug("CustomValueCalculator::getELBSecurityGroupIDs()::Error while getting Security group IDs from LB::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * To get ELB Target Group ID
     * @return String
     */
    public String getELBTargetGroupID(){
        try {
            // For "...:targetgroup/tg/abc" this returns "targetgroup/tg/abc". Without that marker
            // indexOf is -1, substring throws, and the method returns null.
            return metricValue.substring(metricValue.indexOf("targetgroup/"));
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::getELBTargetGroupID()::Error while getting Target Group ID from LB::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * Used to construct Target ID Resource name For having separate Resources
     * Use group name present in table row
     * @return String
     */
    public String constructTargetIDResourceName(){
        try {
            // Expects a Map stored under "tableRow" in apiResponse. With no such entry the get on
            // null throws, and the method returns null.
            Map<String, String> tableRow = (Map<String, String>) apiResponse.get("tableRow");
            // Prefixing the group name keeps the same target id distinct across groups, e.g.
            // "g1_i-1" versus "g2_i-1".
            return tableRow.get("GroupName") + "_" + metricValue;
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::constructTargetIDResourceName()::Error while constructing target ID resource name::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * To get Reason for Load Balancer Target health
     * If Target.PassedHealthChecks, it will not have Target State Reason
     * @return String
     */
    public String getReasonForTargetHealth(){
        // The state is read relative to valueObject, one target health description. A healthy
        // target gets the fixed passed-checks reason in place of its empty reason.
        return "healthy".equalsIgnoreCase((String) AWSUtil.getValueForXMLPath(valueObject, "TargetHealth/State"))
                ? "Target.PassedHealthChecks"
                : metricValue;
    }

    public String getRDSAuroraDBEngine(){
        // "aurora" is treated as MySQL-compatible Aurora. Any other engine, including null, is
        // NonAurora.
        return "aurora-postgresql".equals(metricValue)
                ? "AuroraPgSQL"
                : ("aurora-mysql".equals(metricValue) || "aurora".equals(metricValue))
                ? "AuroraMySQL"
                : "NonAurora";
    }

    public String getRDSDBEngine(){
        // Only the bare "aurora" engine name is normalised. Every other value passes through.
        return "aurora".equals(metricValue) ? "aurora-mysql" : metricValue;
    }

    public String getDBClusterRole(){
        String isWriter = getDBClusterIsWriter();
        // A blank or missing IsClusterWriter yields null, so an instance outside the cluster
        // member list gets no role.
        if(StringUtils.isNotBlank(isWriter)){
            return "true".equalsIgnoreCase(isWriter) ? "WRITER" : "READER";
        }
        return null;
    }

    public String getDBClusterIsWriter(){
        // The instance id from the monitor properties is inserted inside quotes in the predicate,
        // and the first matching member's IsClusterWriter text is returned.
        String xpath = "//DBClusterMember[DBInstanceIdentifier='"+monitorProps.getProperty("INSTANCEID")+"']/IsClusterWriter";
        return AWSUtil.getValueForXMLPath(this.document, xpath);
    }

    public String getRDSReplicationSourceARN(){
        try {
            // The XPath boolean() returns the text "true" only when some
            // ReadReplicaSourceDBInstanceIdentifier exists, so a non-replica instance gets null.
            // getRDSReplicationSourceRegion and getRDSReplicationSourceId use the same check.
            if (!("true".equals(AWSUtil.getValueForXMLPath(this.document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))) {
                return null;
            }
            if (metricValue.contains(":"))  // Arn has multiple ":", So just check by one
            {
                return metricValue;
            } else {
                String instanceARN = (String) AWSUtil.getValueForXMLPath(this.document, "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn");
                // A bare source identifier is turned into an ARN by replacing this instance's id
                // inside its own ARN. This assumes the source is in the same account and region.
                return instanceARN.replace(monitorProps.getProperty("INSTANCEID"), metricValue);
            }
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::getRDSReplicationSourceARN()::Error while getting RDS Read replica source ARN::Message=" + e.getMessage());
        }
        return null;
    }

    public String getRDSReplicationSourceRegion(){
        try {
            if (!("true".equals(AWSUtil.getValueForXMLPath(this.document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))) {
                return null;
            }
            if (metricValue.contains(":"))  // Arn has multiple ":", So just check by one
            {
                // Splitting into at most five parts keeps the region at index 3, e.g.
                // "arn:aws:rds:us-east-1:1:db:x" gives "us-east-1".
                return metricValue.split(":",5)[3];
            } else {
                // A bare identifier means the source is taken to be in this monitor's REGION.
                return monitorProps.getProperty("REGION");
            }
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::getRDSReplicationSourceRegion()::Error while getting RDS Read replica source region::Message=" + e.getMessage());
        }
        return null;
    }

    public String getRDSReplicationSourceId(){
        if (("true".equals(AWSUtil.getValueForXMLPath(this.document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))) {
            // Returns the part after the last ':' of an ARN, or the value itself when it is
            // already a bare identifier. This method has no catch, so a null value throws.
            return metricValue.contains(":") ? metricValue.substring(metricValue.lastIndexOf(":")+1) : metricValue;
        }
        return null;
    }

    /**
     * Used For Fetching Free Storage Space In Percentage Of Allocated Storage
     * Free storage in bytes is divided by 1073741824 to get GB
     * @return String
     */
    public String getRDSFreeStorageSpace(){
        try {
            double allocated = Double.parseDouble(configMetrics.get("AllocatedStorage"));
            double free = (Double) valueObject;
            // Bytes are divided by 1073741824 (1024 cubed) to get GB, then taken as a percentage
            // of the allocated GB. 10737418240 free bytes with 100 allocated gives "10.0".
            return String.valueOf((free/1073741824) / allocated * 100);
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::getRDSFreeStorageSpace()::Error while calculating free storage space::Message=" + e.getMessage());
        }
        return null;
    }

    public String checkBeanstalkOSWindows(){
        // The check is case-sensitive, so "windows" does not match. A null value throws.
        return metricValue.contains("Windows") ? "Yes" : "No";
    }

    /**
     * For getting Load balancer names, Availability Zones and Instance Ids in Elastic Beanstalk
     */
    public String getBeanstalkArrayValues(){
        String xpath = null;
        // Each supported metric name maps to one XPath. Any other name leaves the xpath null for
        // the lookup below.
        if("LoadBalancerName".equals(metricName)){
            xpath = "/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/LoadBalancers/member/Name";
        }
        else if("AutoScalingAvailabilityZones".equals(metricName)){
            xpath = "//AutoScalingGroups/member[1]/AvailabilityZones/member";
        }
        else if("__InstanceIds".equals(metricName)){
            xpath = "/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Instances/member/Id";
        }
        try {
            NodeList items = (NodeList) AWSUtil.getValueForXMLPath(document, xpath, XPathConstants.NODESET);
            return joinNodeList(items);
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::getBeanstalkArrayValues()::" + metricName +"::Error while getting load balancers for elastic beanstalk::Message=" + e.getMessage());
        }
        return null;
    }

    public List<String> getBeanstalkInstanceData(){
        try {
            String instanceIDs = configMetrics.get("__InstanceIds");
            // Splits the comma-joined list that getBeanstalkArrayValues produces for
            // "__InstanceIds". Blank values and the "N.D" marker give an empty list, and the list
            // from Arrays.asList has a fixed size.
            return StringUtils.isNotBlank(instanceIDs) && !"N.D".equals(instanceIDs)
                    ? Arrays.asList(instanceIDs.split(","))
                    : new ArrayList<>();
        }catch (Exception e){
            AMLog.debug("CustomValueCalculator::getBeanstalkInstanceData()::Error while getting instance data for elastic beanstalk::Message=" + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * For combining Table Name and Region To Prevent Resource Duplicate Resource Insert DynamoDB Region Table
     */
    public String combineTableNameWithRegion(){
        // The key is the table name plus the CurrentRegion property, e.g. "T_r", so the same table
        // name in two regions gives two distinct keys.
        return metricValue +"_"+monitorProps.getProperty("CurrentRegion");
    }

    public String getTotalProvisionedReadWrite(){
        String xPath = null;
        // Metric names other than these two leave the JSON path null, and the lookup then fails
        // into the catch.
        if("TotalProvisionedRead".equals(metricName)){
            xPath = "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.ReadCapacityUnits";
        }
        else if ("TotalProvisionedWrite".equals(metricName)){
            xPath = "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.WriteCapacityUnits";
        }
        try {
            long provisioned = Long.parseLong(metricValue);
            JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), xPath);
            for(int i=0;i< values.length();i++){
                // The table's own capacity in metricValue is the starting total, and each global
                // secondary index's units are added, so "5" with indexes of 3 and 2 gives "10".
                provisioned+=values.getLong(i);
            }
            return String.valueOf(provisioned);
        }
        catch (Exception e){
            AMLog.debug("CustomValueCalculator::getTotalProvisionedReadWrite()::" + metricName + "::Error while calculating total provisioned read::Message=" + e.getMessage());
        }
        return null;
    }

    /**
     * Used to Check Whether User selected DynamoDBStreams in DC Selection
     */
    public boolean checkDDBStreamsEnabled(){
        // A missing or non-numeric resourceid property makes parseInt throw, and nothing here
        // catches it.
        return CloudUtility.isDcComponentEnabled(monitorProps, "DynamoDBStreams", Integer.parseInt(monitorProps.getProperty("resourceid")), "DynamoDB");
    }

    public String getDDBStreamStatus(){
        // Each stream method repeats the component check on every call. When streams were not
        // selected the value is null, so the metric is skipped.
        return checkDDBStreamsEnabled() && "true".equals(metricValue)  ? "ACTIVE" : null ;
    }

    public String getDDBStream(){
        // With streams selected, the value "true" (case-sensitive) shows as ENABLED and anything
        // else as DISABLED.
        return checkDDBStreamsEnabled() ? "true".equals(metricValue) ? "ENABLED" : "DISABLED" : null;
    }

    public String checkDDBStreamDCC(){
        return checkDDBStreamsEnabled() ? metricValue : null;
    }

    public String getEKSResourceName(){
        if(monitorProps.containsKey("CurrentRegion")) {
            // The "###" separator joins region and name so the same cluster name in different
            // regions stays distinct.
            return monitorProps.getProperty("CurrentRegion") + "###" + metricValue;
        }
        return metricValue;
    }

    public String getEc2InstanceResourceName(){
        // A global config setting decides whether EC2 resources are keyed by instance id or by
        // Name tag.
        String currentPK = DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey");
        String instanceId = AWSUtil.getValueForXMLPath(valueObject, "instanceId");
        if("instanceId".equals(currentPK)){
            return instanceId;
        }
        String name = AWSUtil.getValueForXMLPath(valueObject, "tagSet/item[key=\"Name\"]/value");
        // An instance without a Name tag, or with a blank one, falls back to its instance id.
        return StringUtils.isBlank(name) ? instanceId : name;
    }

    public String getEc2InstanceDisplayName(){
        if(StringUtils.isBlank(metricValue)){
            // A blank display name is replaced by the instance id read from valueObject.
            return AWSUtil.getValueForXMLPath(valueObject, "instanceId");
        }
        return metricValue;
    }

    public String getPlatformForEC2Instance(){
        if(StringUtils.isBlank(metricValue)){
            String instanceID = monitorProps.getProperty("INSTANCEID");
            // A blank platform is looked up in the shared instance-to-OS mapping by instance id,
            // and "-" is used when the instance is not mapped.
            if(StringUtils.isBlank(metricValue) && DBUtil.ec2InstanceOSMapping.containsKey(instanceID)){
                return DBUtil.ec2InstanceOSMapping.get(instanceID);
            }
            return "-";
        }
        return metricValue;
    }

    public String getEnabledDisabledInLowerCase(){
        if(StringUtils.isNotBlank(metricValue)){
            // Any non-blank value other than "true" (case-insensitive) maps to "disabled". A blank
            // value gives null.
            return "true".equalsIgnoreCase(metricValue) ? "enabled" : "disabled";
        }
        return null;
    }

}
