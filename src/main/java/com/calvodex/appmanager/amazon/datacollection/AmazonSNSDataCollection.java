package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.constants.SNSAPIConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class is used to collect Amazon SNS data
 */
public class AmazonSNSDataCollection {

	/* Monitor Resource ID*/
	private final long awsMonitorResourceID;
	
	/* Access Key*/
	private final String accessKey;
	
	/* Secret Access Key*/
	private final String secretAccessKey;

	/* Regions to collect Topics from*/
	private final List<String> regions;
	
	/* Monitor properties*/
	private final Properties monitorProps;
	
	/* Discovery DiscoveryFilters*/
	private final DiscoveryFilters discoveryFilters;
	
	/*No of Topics*/
	public int numberOfSNSTopics = 0;
	
	/*Boolean used to check whether access_denied error occurs or not*/
	private boolean accessDeniedAPI = false;

	/**
	 * This is the constructor used to initialize monitor properties, AWS account credentials and discovery DiscoveryFilters.
	 * 
	 * @param monitorProps
	 * @param awsMonitorResourceID
	 * @param accessKey
	 * @param secretAccessKey
	 * @param regions
	 * @param discoveryFilters
	 */
	public AmazonSNSDataCollection(Properties monitorProps, long awsMonitorResourceID, String accessKey, String secretAccessKey, String[] regions, DiscoveryFilters discoveryFilters) {
		this.awsMonitorResourceID = awsMonitorResourceID;
		this.discoveryFilters = discoveryFilters;
		this.monitorProps = monitorProps;
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
		// A null regions array becomes an empty fixed-size list, so collectSNSData then emits only
		// table headers, end tags and zero totals.
		this.regions = Arrays.asList((regions != null) ? regions : new String[0]);
	}

	/**
	 * This method collects SNS topics data and returns collected data
	 * @return collected data
	 */
	protected StringBuilder collectSNSData() {
		StringBuilder toReturn = new StringBuilder();
		StringBuilder topicWiseData = new StringBuilder();
		StringBuilder regionWiseData = new StringBuilder();
		//Add table start tag
		topicWiseData.append("<--table Topic wise metrics starts-->\n")
				.append("TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|" +
						"NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|" +
						"PublishSizePerTopic\t|SubscriptionCount\n");
		regionWiseData.append("<--table Region wise metrics starts-->\n")
				.append("Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|" +
						"NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n");
		// Map to store Active Topics
		Map<String, Double> activeTopicsMap = new HashMap<>();
		// Variables used to collect sum of metrics region wise and store in .conf file
		double totalMessagesPublished = 0.0;
		double totalNotificationsDelivered = 0.0;
		double totalNotificationsFailed = 0.0;
		double totalPublishSize = 0.0;
		double totalSMSMonthToDateSpentUSD = 0.0;
		//Loop to get data in all regions
		for (String region : regions) {
			// The list and map are rebuilt for each region, so topic rows never carry over between
			// regions.
			List<String> regionWiseTopics = new ArrayList<>();
			// Map to store topic wise data
			Map<String, Map<String, String>> topicsMap = new HashMap<>();
			try {
				getAllTopicsRegionWise(region, regionWiseTopics);
				// Skipping here leaves a region with no listed topics out of the region table
				// entirely. The same happens when listing fails, since errors are only logged. No
				// SMS spend is fetched for it and it adds nothing to the totals.
				if (regionWiseTopics.isEmpty()) {
					AMLog.info("AmazonMonitor::SNS[" + awsMonitorResourceID + "]: No topic is available in " + region + " region");
				continue;
				}
				//To get the monthly spend on SMS messages in Region
				String smsMonthToDateSpentUSD = getSmsMonthToDateSpentUSD(region);
				// Looping the topics and to get the subscription count
				for (String topicARN : regionWiseTopics) {
					try {
							// The name is the text after the last ':'. For example,
							// "arn:aws:sns:us-east-1:1234:orders" gives "orders". An ARN with no
							// colon gives the whole string.
							String topicName = topicARN.substring(topicARN.lastIndexOf(":") + 1);
							//To filter topics using name filter regex
							if (StringUtils.isNotBlank(topicName) && AWSUtil.checkMonitorNameWithRegex(monitorProps.getProperty("NameFilterRegex"), topicName, "SimpleNotificationService", discoveryFilters)) {
								// Rows are keyed by name plus region, so equal topic names in
								// different regions stay separate. Only the topics that pass the
								// filter get a row, a count and a subscription lookup.
								String topicName_Region = topicName + "_" + region;
								Map<String, String> row = new HashMap<>();
								row.put("TopicName", topicName);
								//Storing topic wise data in MAP
								topicsMap.put(topicName_Region,row);
								// This is never reset, so calling collectSNSData again on the same
								// instance keeps adding to the count.
								numberOfSNSTopics++;
								// To get subscription count of Topic
								getSubscriptionsData(region, topicARN, row);
							}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Exception Occurred while iterating topics::Topic=" + topicARN + "Region=" + region + ";Exception=" + e.getMessage());
					}
				}
				// To get Topic wise metrics using Cloudwatch API
				getTopicCloudWatchMetrics(region, topicsMap);
				// Variables used to store region wise sum of metrics
				double messagesPublished = 0.0;
				double notificationsDelivered = 0.0;
				double notificationsFailed = 0.0;
				double publishSizeRegion = 0.0;

				//Looping the Map to append topic wise data
				for (String topicName_Region : topicsMap.keySet()) {
					try {
						Map<String, String> row = topicsMap.get(topicName_Region);
						String numberOfMessagesPublished = row.get("NumberOfMessagesPublished");
						String numberOfNotificationsDelivered = row.get("NumberOfNotificationsDelivered");
						String numberOfNotificationsFailed = row.get("NumberOfNotificationsFailed");
						String publishSize = row.get("PublishSize");

						// The first column, headed TopicARN, holds the name_region key, not the
						// ARN.
						topicWiseData.append(topicName_Region).append("\t|");
						// Append topic name
						topicWiseData.append(row.get("TopicName")).append("\t|");
						// Append Region
						topicWiseData.append(region).append("\t|");
						// Append Message published
						topicWiseData.append(!"N.D".equals(numberOfMessagesPublished) ? numberOfMessagesPublished : 0).append("\t|");
						// Append Notifications delivered
						topicWiseData.append(!"N.D".equals(numberOfMessagesPublished) ? numberOfNotificationsDelivered : 0).append("\t|");
						// Append Notifications failed
						topicWiseData.append( !"N.D".equals(numberOfMessagesPublished) ? numberOfNotificationsFailed : 0).append("\t|");
						// Append Topic Publish Size
						topicWiseData.append(!"N.D".equals(numberOfMessagesPublished) ? publishSize : 0).append("\t|");
						// Append subscription Count
						topicWiseData.append(row.get("SubscriptionCount")).append("\n");
						// The topic row has already been written by this point. A null metric
						// makes parseDouble throw, so the remaining sums and the activeTopicsMap
						// entry for this topic are skipped, while the sums updated before the
						// throw are kept.
						messagesPublished = messagesPublished + ( (!"N.D".equals(numberOfMessagesPublished)) ? Double.parseDouble(row.get("NumberOfMessagesPublished")) : 0.0);
						notificationsDelivered = notificationsDelivered + ((!"N.D".equals(numberOfNotificationsDelivered) ) ? Double.parseDouble(row.get("NumberOfNotificationsDelivered")) : 0.0);
						notificationsFailed = notificationsFailed + (( !"N.D".equals(numberOfNotificationsFailed)) ? Double.parseDouble(row.get("NumberOfNotificationsFailed")): 0.0);
						publishSizeRegion = publishSizeRegion + ((!"N.D".equals(publishSize) )? Double.parseDouble(row.get("PublishSize")) : 0.0);
						// Adding region:TopicName as key and NotificationsDelivered as values to activeTopicsMap
						if (!"N.D".equals(numberOfNotificationsDelivered)) {
							// The key is "region:TopicName", so the same name in two regions
							// yields two ranking entries.
							activeTopicsMap.put(region + ":"  + row.get("TopicName"), Double.parseDouble(numberOfNotificationsDelivered));
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Exception Occurred while iterating topics::Topic=" + topicName_Region + "Region=" + region + ";Exception=" + e.getMessage());
					}
				}
				// Appending Region wise Metrics
				regionWiseData.append(region).append("\t|");
				// This counts every ARN listed in the region, including topics rejected by the
				// name filter. numberOfSNSTopics counts only the accepted ones.
				regionWiseData.append(regionWiseTopics.size()).append("\t|");
				regionWiseData.append(messagesPublished).append("\t|");
				regionWiseData.append(notificationsDelivered).append("\t|");
				regionWiseData.append(notificationsFailed).append("\t|");
				regionWiseData.append(publishSizeRegion).append("\t|");
				regionWiseData.append(smsMonthToDateSpentUSD).append("\n");
				// Lifetime Master Metrics
				totalPublishSize = totalPublishSize + publishSizeRegion;
				totalMessagesPublished = totalMessagesPublished + messagesPublished;
				totalNotificationsDelivered = totalNotificationsDelivered + notificationsDelivered;
				totalNotificationsFailed = totalNotificationsFailed + notificationsFailed;
				// An "N.D" spend counts as 0. A null spend makes parseDouble throw into the region
				// catch after this region's row and other totals are already added, so only the
				// SMS total misses it.
				totalSMSMonthToDateSpentUSD = totalSMSMonthToDateSpentUSD + ((!"N.D".equals(smsMonthToDateSpentUSD)) ? Double.parseDouble(smsMonthToDateSpentUSD) : 0.0);
				AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Region=" + region + "::TopicWiseData=" + topicsMap);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Exception Occurred while iterating regions::Region=" + region + ";Exception=" + e.getMessage());
			}
		}
		// Table end tag
		regionWiseData.append("<--table Region wise metrics ends-->\n");
		// Table end tag
		topicWiseData.append("<--table Topic wise metrics ends-->\n");
		// Appending Topic wise and region wise metrics
		toReturn.append(topicWiseData);
		// The output order is the topic table, the region table, the active topics table, then
		// key=value totals.
		toReturn.append(regionWiseData);
		//Get conf formated top 10 configurations sorting based on NotificationsDeliveredMetricValue
		toReturn.append(getConfFormatedTopTopics(activeTopicsMap));
		//Adding Lifetime Master Metrics
		toReturn.append("NumberOfMessagesPublished").append("=").append(totalMessagesPublished).append("\n");
		toReturn.append("NumberOfNotificationsDelivered").append("=").append(totalNotificationsDelivered).append("\n");
		toReturn.append("NumberOfNotificationsFailed").append("=").append(totalNotificationsFailed).append("\n");
		toReturn.append("PublishSize").append("=").append(totalPublishSize).append("\n");
		toReturn.append("SMSMonthToDateSpentUSD").append("=").append(totalSMSMonthToDateSpentUSD).append("\n");
		return toReturn;
	}
	
	/**
	 * This method collects metrics by using CloudWatch API
	 *
	 * @param region
	 * @param topicsMap
	 */
	private void getTopicCloudWatchMetrics(String region, Map<String, Map<String, String>> topicsMap) {
		// The topic rows are passed in by reference. collectSNSData reads the metric values back
		// from these same row maps afterwards.
		CloudWatchAPIRequests tableAPIRequests = new CloudWatchAPIRequests(null, topicsMap,monitorProps, awsMonitorResourceID, new ErrorBuilder("SNS",awsMonitorResourceID),false);
		tableAPIRequests.setRegion(region);
		tableAPIRequests.getMetricData("SNS", "Topic Metrics");
	}

	/**
	 * This method is used to get subscriptions data for specified region and Topic Arn
	 * 
	 * @param region
	 * @param topicARN
     * @param row
     */
	private void getSubscriptionsData(String region, String topicARN, Map<String, String> row) {
		try {
			APIRequests listSubscriptionsByTopic = new SNSAPIConstants().listSubscriptionsByTopic(topicARN);
			Properties apiResponseSubscriptions = AWSUtil.getResponseForAPI(listSubscriptionsByTopic, region,accessKey, secretAccessKey);
			if (apiResponseSubscriptions.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponseSubscriptions.getProperty("response"));
				NodeList subscriptions = document.getElementsByTagName("SubscriptionArn");
				// If the call fails, SubscriptionCount is never put, and the topic row later
				// prints "null" in that column.
				row.put("SubscriptionCount", String.valueOf(subscriptions.getLength()));
			} else {
				if(apiResponseSubscriptions.containsKey("Code")) {
					if("AccessDenied".equals(apiResponseSubscriptions.get("Code"))) {
						// Once set, this flag is never cleared. One denied call anywhere marks the
						// whole instance as denied.
						accessDeniedAPI = true;
					}
				}
				String error = AWSUtil.parseErrorMessage(apiResponseSubscriptions);
				AMLog.debug("AmazonMonitor::S3::ResourceID[" + awsMonitorResourceID + "]::collectS3BucketsData()::Error while collecting S3 Buckets data. Error=" + error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Exception Occurred while getting subscriptions data::TopicARN=" + topicARN + ";Region=" + region + ";Exception=" + e.getMessage());
		}
	}

	/**
	 * This method is used to get Monthly Spend on SMS messages in each region
	 * @param region
	 * @return
	 */
	private String getSmsMonthToDateSpentUSD(String region) {
		String smsMonthToDateSpentUSD = "N.D";
		try{
			Map<String,String> map = new HashMap<>();
			map.put("Region", region);
			// Here the Region is passed as the first map and no topic map is given, unlike the
			// topic-metrics request. Only the SMSMonthToDateSpentUSD value is read back.
			CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(map, null,monitorProps, awsMonitorResourceID, new ErrorBuilder("SNS",awsMonitorResourceID),true);
			cloudWatchAPIRequests.setRegion(region);
			cloudWatchAPIRequests.getMetricData("SNS",null);
			// When the key is absent this yields null rather than "N.D". The "N.D" default only
			// survives if an exception is thrown before this assignment.
			smsMonthToDateSpentUSD = (String) cloudWatchAPIRequests.getCwMetricsOutput().get("SMSMonthToDateSpentUSD");
		}catch (Exception e){
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Exception Occurred while getting SMS Month to date spent in USD::Region=" + region + ";Exception=" + e.getMessage());
		}
		return smsMonthToDateSpentUSD;
	}

	/**
	 *This method is used to get all topics in specified region by using ListTopics API in AWS SNS
	 * @param region
	 * @param regionWiseTopics
	 */
	private void getAllTopicsRegionWise(String region, List<String> regionWiseTopics) {
		try {
			APIRequests apiRequests = new SNSAPIConstants().listAllTopics();
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region,accessKey, secretAccessKey);
			if (apiResponse.containsKey("response")) {
				Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
				NodeList topicsARNs = document.getElementsByTagName("TopicArn");
				for (int i = 0; i < topicsARNs.getLength(); i++) {
					regionWiseTopics.add(topicsARNs.item(i).getTextContent());
				}
				// The same request object is reused with NextToken added, and the second page's
				// ARNs are appended to the same list.
				NodeList tokenList = document.getElementsByTagName("NextToken");
				if (tokenList.getLength() > 0) {
					String nextToken = tokenList.item(0).getTextContent();
					apiRequests.addQueryParam("NextToken", nextToken);
					apiResponse = AWSUtil.getResponseForAPI(apiRequests, region,accessKey, secretAccessKey);
					if (apiResponse.containsKey("response")) {
						document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
						topicsARNs = document.getElementsByTagName("TopicArn");
						for (int i = 0; i < topicsARNs.getLength(); i++) {
							regionWiseTopics.add(topicsARNs.item(i).getTextContent());
						}
					}else{
						if(apiResponse.containsKey("Code")) {
							if("AccessDenied".equals(apiResponse.get("Code"))) {
								accessDeniedAPI = true;
							}
						}
						String error = AWSUtil.parseErrorMessage(apiResponse);
						AMLog.debug("AmazonMonitor::S3::ResourceID[" + awsMonitorResourceID + "]::collectS3BucketsData()::Error while collecting S3 Buckets data. Error=" + error);
					}
				}
			} else {
				if(apiResponse.containsKey("Code")) {
					if("AccessDenied".equals(apiResponse.get("Code"))) {
						accessDeniedAPI = true;
					}
				}
				String error = AWSUtil.parseErrorMessage(apiResponse);
				AMLog.debug("AmazonMonitor::S3::ResourceID[" + awsMonitorResourceID + "]::collectS3BucketsData()::Error while collecting S3 Buckets data. Error=" + error);
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::SNS[" + awsMonitorResourceID + "]::Exception Occurred while getting all topics in region::Region=" + region + ";Exception=" + e.getMessage());
		}
	}

	/**
	 * This Method is used to get top 10 Active Topics in conf format
	 * @param topicsMap
	 * @return
	 */
	private StringBuilder getConfFormatedTopTopics(Map<String, Double> topicsMap) {
		StringBuilder sb = new StringBuilder();
		sb.append("<--table Active Topics starts-->\n");
		sb.append("TopicARN\t|NotificationsDeliveredByActiveTopics\n");
		// An empty map still produces the header and end tag, so the table is always present.
		if(!topicsMap.isEmpty()){
			try{
				Set<Map.Entry<String, Double>> entries = topicsMap.entrySet();
				List<Map.Entry<String, Double>> listOfEntries = new ArrayList<>(entries);
				//value is numeric and has double or float kind of values. So, to sort in descending order store the value in Double type and use compareTo()
				Comparator<Map.Entry<String, Double>> valComparator = (o1, o2) -> {
					Double d1 = o1.getValue();
					Double d2 = o2.getValue();
					// Comparing d2 to d1 sorts in descending order. For example, 5.0, 12.0, 0.0
					// becomes 12.0, 5.0, 0.0. List.sort is stable, so ties keep their HashMap
					// iteration order.
					return d2.compareTo(d1);
				};
				listOfEntries.sort(valComparator);
				// this list will contain top 10 topics
				List<Map.Entry<String, Double>> topList = new ArrayList<>(listOfEntries.subList(0, Math.min(listOfEntries.size(), 10)));
				for(Map.Entry<String, Double> top : topList) {
					sb.append(top.getKey()).append("\t|").append(top.getValue()).append("\n");
				}
			}catch (Exception e){
				// Unlike the other handlers, this one prints no stack trace. The table is then
				// closed with whatever rows were appended before the failure.
				AMLog.debug("AmazonMonitor::SNS: ExceptionMsg="+ e.getMessage() + "Error occurred while calculating active topics based on notifications delivered. Total topics Map="+ topicsMap.toString());
			}
		}
		sb.append("<--table Active Topics ends-->\n");
		return sb;
	}

	/**
	 * This method is used to know whether access denied is for API request(s)
	 * @return
	 */
	public boolean isAccessDeniedAPI(){
		return accessDeniedAPI;
	}


}
