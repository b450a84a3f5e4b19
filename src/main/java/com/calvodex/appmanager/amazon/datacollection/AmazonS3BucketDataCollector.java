/*
 * Gathers S3 bucket data for one AWS monitor and renders it as a pipe-delimited table block
 * followed by a NumOfS3Buckets line. collectS3BucketsData checks the monitor's service and
 * data-collection settings, lists the account's buckets once into regionWiseBucketsMap, fills each
 * bucket's column map with storage and request figures, and then flattens the map into rows.
 * Storage figures come either from paged object listings or from CloudWatch, and request figures
 * come from CloudWatch. The bucket count, error message and access-denied flag are instance state
 * that nothing here resets, so fetchAllBucketsInAccount must run before the metric methods and
 * convertS3DataToCONF on a given instance.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.S3APIConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AmazonS3BucketDataCollector {
	/**
	 * Stays -1 until the constructor sets it; used in log prefixes and cast to int for the
	 * component check.
	 */
	private long awsMonitorResourceID = -1;
	/**
	 * Counts buckets that pass the region and name filters, or, when collection is skipped, the
	 * existing child monitors; zero is printed as N.D.
	 */
	private int numberOfS3Buckets = 0;
	/**
	 * Maps region code to bucket name to column values; the metric steps add keys to the inner
	 * maps in place.
	 */
	private final Map<String, Map<String, Map<String, String>>> regionWiseBucketsMap = new HashMap<>();
	public String custom_dc_error_s3Msg	= null;
	private int storageDCCTimeInterval = 0;
	/**
	 * Becomes true only when the bucket listing fails with code AccessDenied.
	 */
	private boolean accessDeniedForAPIs = false;
	DiscoveryFilters discoveryFilters;
	String accessKey;
	String secretAccessKey;
	List<String> regions;
	Properties monitorProps;

	public AmazonS3BucketDataCollector(Properties monitorProps,long awsMonitorResourceID,String accessKey,String secretAccessKey,String[] regions,DiscoveryFilters discoveryFilters){
		this.awsMonitorResourceID = awsMonitorResourceID;
		this.discoveryFilters = discoveryFilters;
		this.monitorProps = monitorProps;
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
		// A null array becomes an empty list, so regions.contains cannot throw but then rejects
		// every bucket.
		this.regions = Arrays.asList(regions != null ? regions : new String[0]);
	}

	public String getErrorMessage(){
		// Callers always get a string; an unset message reads as empty rather than null.
		return custom_dc_error_s3Msg	== null ? "" : custom_dc_error_s3Msg;
	}

	private void setErrorMessage(String errorMsg){
		custom_dc_error_s3Msg = errorMsg;
	}

	/**
	 * Returns false only when AdvancedSettings and StopDiscovery are both true and the stop list
	 * contains S3. If that list property is missing, the resulting exception is logged and
	 * discovery stays allowed.
	 */
	private boolean canDiscoverS3(){
		try{
			if(Boolean.parseBoolean(monitorProps.getProperty("AdvancedSettings")) && Boolean.parseBoolean(monitorProps.getProperty("StopDiscovery")) && monitorProps.getProperty("AWSServicesToStopDiscovery").contains("S3")){
				return false;
			}
		}catch(Exception e){
			AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::canDiscoverS3()::Error while checking if S3 can be discovered. Error="+e.getMessage());
		}
		return true;
	}

	/**
	 * The table is written only when S3 is a selected service, discovery is allowed and at least
	 * one of the storage or request components is enabled; the count line is always appended.
	 */
	public StringBuilder collectS3BucketsData() {
		StringBuilder toReturn = new StringBuilder();
		try {
			// A missing AmazonServices property throws here, so the outer catch leaves only the
			// count line in the output.
			if(monitorProps.getProperty("AmazonServices").contains("S3")){
				boolean s3BucketsStorageDCC = AWSUtil.isDcComponentEnabled(monitorProps,"S3BucketTABLEDATA",(int)awsMonitorResourceID);
				boolean s3BucketsRequestDCC = AWSUtil.isDcComponentEnabled(monitorProps,"S3BucketREQUESTDATA",(int)awsMonitorResourceID);
				if(canDiscoverS3() && (s3BucketsStorageDCC || s3BucketsRequestDCC )){
					toReturn.append("<--table S3 Buckets starts-->\n")
							.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n");
					// Kept in a field because getCloudWatchStorageMetrics checks it later; the
					// request interval is only logged.
					storageDCCTimeInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency("S3BucketTABLEDATA", awsMonitorResourceID);
					int requestDCCTimeInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency("S3BucketREQUESTDATA", awsMonitorResourceID);
					fetchAllBucketsInAccount();
					AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::collectS3BucketsData()::StorageDCC="+s3BucketsStorageDCC+"::"+storageDCCTimeInterval+"::RequestDCC="+s3BucketsRequestDCC+"::"+requestDCCTimeInterval+"::Buckets="+regionWiseBucketsMap);
					// With no buckets the header and end marker are still written, around zero
					// rows.
					if(regionWiseBucketsMap.isEmpty()){
						AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::collectS3BucketsData():: No S3 buckets found.");
					}else{
						if(s3BucketsStorageDCC){
							getS3BucketsStorageMetrics();
						}
						if(s3BucketsRequestDCC){
							getCloudWatchRequestsMetrics();
						}
					}
					toReturn.append(convertS3DataToCONF());
					toReturn.append("<--table S3 Buckets ends-->\n");
				}else{
					// Without collection the count comes from the monitor's existing bucket child
					// rows, so NumOfS3Buckets still reflects known buckets.
					Vector<String> moList = DBUtil.getChildMonitorsMatchingType(String.valueOf(awsMonitorResourceID), "Amazon_S3 Buckets_ROW");
					numberOfS3Buckets = moList.size();
				}
			}else{
				// S3 is not selected: an empty table with only the header, and the count stays 0,
				// which prints as N.D.
				toReturn.append("<--table S3 Buckets starts-->\n")
						.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n")
						.append("<--table S3 Buckets ends-->\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::collectS3BucketsData()::Error while collecting S3 Buckets data. Error="+e.getMessage());
		}
		// For example, three matched buckets give "NumOfS3Buckets=3", and none gives
		// "NumOfS3Buckets=N.D".
		toReturn.append("NumOfS3Buckets").append("=").append(numberOfS3Buckets > 0 ? numberOfS3Buckets : "N.D").append("\n");
		return toReturn;
	}

	private void fetchAllBucketsInAccount(){
		APIRequests apiRequests = new S3APIConstants().listAllBuckets();
		// One listing call goes to the monitor's default region; each returned Bucket element
		// carries its own BucketRegion, which decides the map key.
		Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, AWSUtil.getDefaultRegion(monitorProps), accessKey,secretAccessKey);
		if(apiResponse.containsKey("response")){
			Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
			NodeList list = document.getElementsByTagName("Bucket");
			for(int i=0;i< list.getLength() ;i++){
				// The try is per bucket, so a bucket missing Name, BucketRegion or CreationDate
				// (item(0) is null) is skipped without stopping the loop.
				try {
					Element bucketElement = (Element)list.item(i);
					String bucketName = bucketElement.getElementsByTagName("Name").item(0).getTextContent();
					String bucketRegion = bucketElement.getElementsByTagName("BucketRegion").item(0).getTextContent();
					// A bucket is kept only if its region is monitored, its name is not blank and
					// it passes the name regex and discovery filters.
					if(regions.contains(bucketRegion) && StringUtils.isNotBlank(bucketName) && (AWSUtil.checkMonitorNameWithRegex(monitorProps.getProperty("NameFilterRegex"), bucketName, "S3", discoveryFilters))){
						numberOfS3Buckets ++;
						String bucketCreationDate = bucketElement.getElementsByTagName("CreationDate").item(0).getTextContent();
						if(StringUtils.isNotBlank(bucketCreationDate)){
							// A blank creation date is left as is and later prints as N.D.
							bucketCreationDate = CloudUtility.getInstance().convertZuluToLocalDate(bucketCreationDate).toString();
						}
						Map<String,String> bucketDetails = new HashMap<>();
						bucketDetails.put("Creation Time",bucketCreationDate);
						bucketDetails.put("Bucket Location",bucketRegion);
						bucketDetails.put("BucketName",bucketName);
						// Creates the region's inner map for its first bucket; a repeated bucket
						// name replaces the earlier details.
						regionWiseBucketsMap.compute(bucketRegion, (key, valueList) -> {
							if(valueList == null)
								valueList = new HashMap<>();
							valueList.put(bucketName, bucketDetails);
							return valueList;
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::fetchAllBucketsInAccount()::Error while fetching S3 Buckets. Error="+e.getMessage());
				}
			}
		}else{
			// Only AccessDenied sets the flag; any other error is just logged, and the map stays
			// empty, so no rows are produced.
			if(apiResponse.containsKey("Code") && "AccessDenied".equals(apiResponse.get("Code"))){
				accessDeniedForAPIs = true;
			}
			String error = AWSUtil.parseErrorMessage(apiResponse);
			AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::collectS3BucketsData()::Error while collecting S3 Buckets data. Error="+error);
		}
	}
	public void getS3BucketsStorageMetrics(){
		// A global setting picks CloudWatch statistics over listing every object.
		boolean isCloudWatchAPIUsed = DBUtil.getGlobalConfigValueasBoolean("am.awsS3BucketsCloudWatchAPIOption");
		if(isCloudWatchAPIUsed){
			getCloudWatchStorageMetrics();
		}else{
			collectBucketsAPIData();
		}
	}
	private void collectBucketsAPIData(){
		long dcStartTime = System.currentTimeMillis();
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : regionWiseBucketsMap.entrySet()) {
			String regionCode = entry.getKey();
			Map<String,Map<String,String>> bucketsPerRegion = entry.getValue();
			try{
				// Counted per region, not per bucket: once two responses in a region have failed,
				// the region's remaining buckets are skipped and print N.D for size, folders and
				// objects.
				long apiError = 0;
				for (Map.Entry<String, Map<String, String>> buckets : bucketsPerRegion.entrySet()) {
					if(apiError > 1)
						break;
					Map<String, String> bucketDetails = buckets.getValue();
					String bucketName = bucketDetails.get("BucketName");
					long size = 0;
					long virtualFolder = 0;
					long totalObjects = 0;
					// One request object serves every page of the bucket; each page adds the next
					// continuation token to it.
					APIRequests apiRequests = new S3APIConstants().listAllObjectsV2(bucketName,regionCode);
					String continuationToken;
					do {
						// Reset before each call, so a failed response or a parse exception ends
						// the paging loop for this bucket.
						continuationToken = null;
						Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, regionCode, accessKey,secretAccessKey);
						try {
							if(apiResponse.containsKey("response")){
								Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
								// Each page's figures are added to the running totals; for
								// example, pages summing 500 and 300 bytes give 800.
								size += Long.parseLong(AWSUtil.getValueForXMLPath(document, "sum(//Contents/Size)"));
								// Counts zero-size keys that end in "/" or whose last 13
								// characters equal the 13-character "_%24folder%24" suffix; a key
								// "logs/" of size 0 counts, "logs/a.txt" does not.
								virtualFolder += Long.parseLong(AWSUtil.getValueForXMLPath(document, "count(//Contents[(substring(Key, string-length(Key), 1) = '/' or substring(Key, string-length(Key) - 12) = '_%24folder%24') and Size=0])"));
								totalObjects += Long.parseLong(AWSUtil.getValueForXMLPath(document, "count(//Contents)"));
								continuationToken = AWSUtil.getValueForXMLPath(document, "//NextContinuationToken");
								if(StringUtils.isNotBlank(continuationToken)){
									// The token is encoded after being added, since the raw value
									// from the response is placed in the query string.
									apiRequests.addQueryParam("continuation-token",continuationToken);
									apiRequests.encodeQueryParams("continuation-token");
								}
							}else{
								apiError = apiError + 1;
								String error = AWSUtil.parseErrorMessage(apiResponse);
								AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::collectBucketsAPIData()::Error while collecting S3 Buckets data. Error="+error);
							}
						} catch (Exception e) {
							AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::collectBucketsAPIData()::Bucket="+bucketName+"::Error while parsing S3 Buckets data. Error="+e.getMessage());
						}
						AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::"+bucketName+", Size : "+size+" (bytes), Total number of Objects : "+totalObjects+" and Number of Virtual Folder : "+virtualFolder);
					} while (StringUtils.isNotBlank(continuationToken));
					// Written after paging ends, so a failure on a later page still stores the
					// partial totals gathered so far.
					bucketDetails.put("BucketSizeBytes",String.valueOf(size));
					bucketDetails.put("Virtual Folders",String.valueOf(virtualFolder));
					bucketDetails.put("NumberOfObjects",String.valueOf(totalObjects));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		long dcEndTime = System.currentTimeMillis();
		// Integer division truncates to whole seconds; anything above 600 seconds across all
		// regions sets the delayed-collection message.
		long timeTakenInSeconds = (dcEndTime-dcStartTime)/1000;
		if(timeTakenInSeconds > 600){
			setErrorMessage(FormatUtil.getString("am.webclient.amazon.s3.service.delayed.dctime"));
		}
	}
	public void getCloudWatchStorageMetrics(){
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : regionWiseBucketsMap.entrySet()) {
			try {
				// One CloudWatch request set per region receives that region's bucket map, and
				// convertS3DataToCONF reads whatever values end up in it; a failure in one region
				// does not stop the others.
				CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(null,entry.getValue(), monitorProps, awsMonitorResourceID,new ErrorBuilder("S3",awsMonitorResourceID), false);
				cloudWatchAPIRequests.setRegion(entry.getKey());
				cloudWatchAPIRequests.getMetricData("S3","Bucket Statistics");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A poll frequency of -1 is exempt; any other value below 1440 sets the invalid-interval
		// message after CloudWatch collection.
		if(storageDCCTimeInterval != -1 && storageDCCTimeInterval<1440){
			setErrorMessage(FormatUtil.getString("am.webclient.amazon.s3.service.invalid.dcctime"));
		}
	}
	/**
	 * Same per-region pattern as the storage CloudWatch path, asking for request statistics
	 * instead of bucket statistics.
	 */
	public void getCloudWatchRequestsMetrics(){
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : regionWiseBucketsMap.entrySet()) {
			try {
				CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(null,entry.getValue(), monitorProps, awsMonitorResourceID,new ErrorBuilder("S3",awsMonitorResourceID), false);
				cloudWatchAPIRequests.setRegion(entry.getKey());
				cloudWatchAPIRequests.getMetricData("S3","Request Statistics");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Emits one row per bucket with columns in the same order as the header written by
	 * collectS3BucketsData.
	 */
	private String convertS3DataToCONF(){
		StringBuilder toReturn = new StringBuilder();
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : regionWiseBucketsMap.entrySet()) {
			try {
				Map<String, Map<String, String>> s3List = entry.getValue();
				for (Map.Entry<String, Map<String, String>> bucketEntry : s3List.entrySet()) {
					Map<String, String> metricsValueMap = bucketEntry.getValue();
					// No N.D fallback here because fetchAllBucketsInAccount always stores a
					// non-blank name.
					toReturn.append(metricsValueMap.get("BucketName")).append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("Creation Time")) ? metricsValueMap.get("Creation Time") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("BucketSizeBytes")) ? metricsValueMap.get("BucketSizeBytes") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("Bucket Location")) ? metricsValueMap.get("Bucket Location") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("Virtual Folders")) ? metricsValueMap.get("Virtual Folders") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("NumberOfObjects")) ? metricsValueMap.get("NumberOfObjects") : "N.D").append("\t|");
					// From here getOrDefault substitutes N.D only when a key is absent, while the
					// columns above also replace blank values.
					toReturn.append(metricsValueMap.getOrDefault("GetRequests", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("PutRequests", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("AllRequests", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("AllRequestsRate", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("4xxErrors", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("5xxErrors", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("BytesDownloaded", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("BytesUploaded", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("TotalRequestLatency", "N.D")).append("\t|");
					// The last column ends with a tab and a newline instead of "\t|", matching the
					// header's trailing tab.
					toReturn.append(metricsValueMap.getOrDefault("FirstByteLatency", "N.D")).append("\t").append("\n");
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::S3::ResourceID["+awsMonitorResourceID+"]::convertS3DataToCONF()::Error while converting S3 data to CONF format. Error="+e.getMessage());
			}
		}
		return toReturn.toString();
	}

	/**
	 * Lets the caller tell a permission failure apart from an account with no matching buckets.
	 */
	public boolean isAccessDeniedForAPIs(){
		return accessDeniedForAPIs;
	}
}
