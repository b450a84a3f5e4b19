/*
 * Shared helpers for the AWS monitors. They cover region selection by account type, normalising
 * the monitor's argument Properties, checking credentials with a caller-identity API request, and
 * running signed API requests through APIRequests. They also turn API error responses into short
 * user messages, substitute placeholder markers in request parameters, query child monitors from
 * the database, and do small date, string and XML conversions. Most methods are static and
 * stateless. The only instance state is a sliding end/start time window, and getInstance returns a
 * fresh object each time, so separate instances never share that window.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonFrameworkConstants;
import com.calvodex.appmanager.amazon.constants.STSGetCallerIdentityConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 *
 *      The purpose of this class is to provide the general methods for all AWS monitors.
 *
 */

public class AWSUtil
{
	/**
	 * Localised texts for a fixed set of error codes; parseErrorMessage compares a response's
	 * "error" value against these texts and, on a match, adds the request host and a proxy hint to
	 * the message.
	 */
	private static final Set<String> HOST_ERRORS = new HashSet<>();
	
	/**
	 * Filled once when the class loads, so the lookups reflect the FormatUtil strings available at
	 * that moment.
	 */
	static
	{
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5000"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5401"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5102"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5101"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5305"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5311"));
		HOST_ERRORS.add(FormatUtil.getString("eum.dc.errorcode.5318"));
	}
	
	/**
	 * Both fields are null until the first call; endTime is reused across calls and only moves
	 * forward when getTime decides the previous window was fully handed out.
	 */
	private Date startTime = null,endTime = null;
	/**
	 * Width of the window in milliseconds; the default is 10 * 60 * 1000 = 600000, that is ten
	 * minutes.
	 */
	private long offsetInMilliseconds = 10 * 60 * 1000;

	/**
	 * Returns the current window end. Call this before getStartTime for a matching pair: the first
	 * pair gives end = now T0 and start = T0 - offset, and the next getEndTime sees that start and
	 * moves the end to a new now.
	 */
	public Date getEndTime()
	{
		getTime();
		return endTime;
	}

	/**
	 * Always derives the start from the current end minus the offset. If this is called before
	 * getEndTime, the following getEndTime finds a matching start and advances the end, so the two
	 * values then belong to different windows.
	 */
	public Date getStartTime()
	{
		getTime();
		startTime = new Date((endTime.getTime() - offsetInMilliseconds));
		return startTime;
	}

	/**
	 * Changing the offset between calls makes getTime's equality test fail, so endTime is not
	 * refreshed on the next call.
	 */
	public void setOffSet(long offset)
	{
		offsetInMilliseconds = offset;
	}

	/**
	 * Sets endTime to now on first use. Afterwards it advances endTime only when startTime equals
	 * endTime minus the current offset, which shows the last start was already computed from this
	 * end.
	 */
	private void getTime()
	{
		if(endTime == null)
		{
			endTime = new Date();
		}
		else
		{
			Date currentStartTime = new Date((endTime.getTime() - offsetInMilliseconds));
			if(currentStartTime.equals(startTime))
			{
				endTime = new Date();
			}
		}
	}

	/**
	 * Loads the stored "Amazon" monitor arguments for this resource id and reads their region
	 * settings.
	 */
	public String[] getAccountBasedRegions(String amazonResourceId)
	{
		Properties props = NewMonitorUtil.getArgsasProps("Amazon", amazonResourceId);
		return getAccountBasedRegions(props);
	}

	/**
	 * Returns the regions of the matching account type, or null when AccountType is missing or not
	 * one of the three known values. Only the whole string is trimmed, so a value such as
	 * "us-east-1, eu-west-1" keeps the space before the second code.
	 */
	public String[] getAccountBasedRegions(Properties props)
	{
		String[] regions = null;
		try
		{
			String accountType = props.getProperty("AccountType");
			if("AwsChina".equalsIgnoreCase(accountType))
			{
				String regionsString = props.getProperty("ChinaRegions");
				if(regionsString != null && !regionsString.isEmpty())
				{
					regions = regionsString.trim().split(",");
				}
				else
				{
					regions = AmazonResourcesConstants.chinaRegions;
				}
			}
			else if("AwsGlobal".equalsIgnoreCase(accountType))
			{
				String regionsString = props.getProperty("GlobalRegions");
				// Only the global type treats "All-Regions" (exact case) as a request for the full
				// built-in list.
				if(regionsString != null && !regionsString.isEmpty() && !"All-Regions".equals(regionsString))
				{
					regions = regionsString.trim().split(",");
				}
				else
				{
					regions = AmazonResourcesConstants.globalRegions;
				}
			}
			else if("AwsGovCloud".equalsIgnoreCase(accountType))
			{
				String regionsString = props.getProperty("AWSGovCloudRegions");
				if(regionsString != null && !regionsString.isEmpty())
				{
					regions = regionsString.trim().split(",");
				}
				else
				{
					regions = AmazonResourcesConstants.awsGovCloudRegions;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Exception occurs while getting account based AWS regions"  , e);
		}
		return regions;
	}
	
	/**
	 * The match is case-sensitive, unlike getAccountBasedRegions; any other value, including null
	 * or "awschina", yields the global list.
	 */
	public static String[] getAllRegionsForAccountType(String accountType) {
		
		if("AwsGovCloud".equals(accountType)) {
			
			return AmazonResourcesConstants.awsGovCloudRegions;
		}
		else if("AwsChina".equals(accountType)){
			
			return AmazonResourcesConstants.chinaRegions;
		}
		
		return AmazonResourcesConstants.globalRegions;
	}

	/**
	 * Returns the built-in default region for China or GovCloud accounts and the global default
	 * for every other value, including a missing AccountType.
	 */
	public static String getDefaultRegion(Properties props)
	{
		String defaultRegion =  "";
		try
		{
			String accountType = props.getProperty("AccountType");
			if("AwsChina".equalsIgnoreCase(accountType))
			{
				defaultRegion= AmazonResourcesConstants.defaultChinaRegion;
			}
			else if("AwsGovCloud".equalsIgnoreCase(accountType))
			{
				defaultRegion= AmazonResourcesConstants.defaultGovCloudRegion;
			}
			else
			{
				defaultRegion= AmazonResourcesConstants.defaultGlobalRegion;
			}
		}
		catch(Exception e)
		{
			defaultRegion = AmazonResourcesConstants.defaultGlobalRegion;
			AMLog.debug("AmazonMonitor::EC2: Exception occurs while getting account based AWS regions"  , e);
			e.printStackTrace();
		}

		return defaultRegion;
	}
	/**
	 * Falls back to the code itself when the lookup table has no display name, so unknown codes
	 * pass through unchanged.
	 */
	public static String getAWSRegionName(String regionCode)
	{
		return (AmazonResourcesConstants.regionWiseCodeAndNames.get(regionCode) != null ? AmazonResourcesConstants.regionWiseCodeAndNames.get(regionCode) : regionCode);
	}

	public static AWSUtil getInstance()
	{
		return new AWSUtil();
	}

	/**
	 * Reads a nested Properties under "DCComponents" whose values must be Boolean. A missing
	 * component key makes the unboxing throw, and a non-Boolean value makes the cast throw; both
	 * are caught, so the method returns false.
	 */
	public static boolean isDcComponentEnabled(Properties props, String dcComponent, int resourceId)
	{
		boolean isDccEnabled = false;
		try {
			Properties dcComponents = (Properties) props.get("DCComponents");
			if (dcComponents != null && (Boolean) dcComponents.get(dcComponent)) {
				AMLog.info("AmazonMonitor::" + dcComponent + "[" + resourceId + "]: DataCollecion initiated for " + dcComponent);
				isDccEnabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::" + dcComponent + "[" + resourceId + "]::" +
					"Exception occurred in DCC validation. ErrMsg="+e.getMessage());
		}
		return isDccEnabled;
	}

	/**
	 * Lets callers iterate a possibly null collection without a null check; the empty list it
	 * returns is immutable.
	 */
	public static <T> Collection<T> nullSafe(Collection<T> c)
	{
		return c == null ? Collections.<T>emptyList() : c;
	}

	/**
	 * Writes one "key=value" line per entry in the map's iteration order, using Double.toString,
	 * so 5 becomes "5.0". A null or empty map gives an empty builder.
	 */
	public StringBuilder parseAndConvertToConfFormat(Map<String, Double> outputMap) {
		StringBuilder toReturn = new StringBuilder();
		if (outputMap != null && !outputMap.isEmpty()) {
			for (Map.Entry<String, Double> entry : outputMap.entrySet()) {
				toReturn.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
			}
		}
		return toReturn;
	}
	
	/**
	 * Props carrying an EKS cluster name but no DCStartTime are handed to the EKS check. Every
	 * other path returns Properties with "authentication" set to "passed" or "failed", plus an
	 * "error" text on failure. On success it also writes AwsAccountId into the caller's props.
	 */
	public Properties CheckAuthentication(Properties props) {
		if (props.containsKey("EKSClusterName") && !props.containsKey("DCStartTime")) {
			return AmazonEKSUtil.checkAuthentication(props);
		}
		Properties authResult = new Properties();
		String authentication = "failed";
		try {
			// Credentials are read before validation, which never changes these two keys.
			String accessKey = props.getProperty("accessKey");
			String secretAccessKey = props.getProperty("Password");
			// Validation rewrites props in place and only writes into authResult when the
			// name-filter regex is rejected; in that case nothing is sent to AWS.
			validateAndSetMonitorArguments(props, authResult);
			if (!authResult.isEmpty() && authResult.getProperty("error") != null) {
				authResult.setProperty("authentication", authentication);
				return authResult;
			}
			
			if (StringUtils.isNoneBlank(accessKey, secretAccessKey)) {

				// The identity call goes to the account type's default region, so it works for
				// China and GovCloud credentials as well as global ones.
				APIRequests apiRequest = (new STSGetCallerIdentityConstants()).getAPIRequestObject();
				Properties apiResponse = getResponseForAPI(apiRequest, getDefaultRegion(props), accessKey, secretAccessKey);
				// Only a "response" key counts as a reply; anything else is read as an error
				// response by parseErrorMessage.
				if (apiResponse.containsKey("response")) {
					String accountId = STSGetCallerIdentityConstants.getAccountIDFromResponse(apiResponse);
					if (StringUtils.isNotBlank(accountId)) {
						authentication = "passed";
						props.setProperty("AwsAccountId", accountId);
					}
					
					else {

						authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.fail"));
						AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::"
								+ "Unable to retrieve Account ID. Blank Account ID received. AccessKey=" + accessKey);
					}
				}
				else {

					// An empty error text leaves authResult without an "error" key while
					// authentication stays "failed".
					String error = parseErrorMessage(apiResponse);
					if (StringUtils.isNotBlank(error)) {

						authResult.setProperty("error", error);
					}
					AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::"
							+ "Unable to retrieve Account ID. Error response from API::AccessKey=" + accessKey + "::Error=" + error);
				}
			}
			else {

				authResult.setProperty("error", FormatUtil.getString("am.error.invalid.monitor.arguments"));
				AMLog.debug("AmazonMainDataCollector::CheckAuthentication()::"
						+ "Invalid Input arguments. AccessKey=" + accessKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
			authResult.setProperty("error", FormatUtil.getString("am.error.check.auth.account.id.exception"));
			AMLog.debug("AmazonFrameworkDataCollector::CheckAuthentication()::Error while retrieving "
					+ "AWS Account ID. Exception=" + e.getMessage());
		}
		
		authResult.setProperty("authentication", authentication);
		return authResult;
	}
	
	/**
	 * Parses the date with the given pattern, adds one day and formats it back with the same
	 * pattern. DAY_OF_YEAR addition rolls over month and year ends, so the last day of a year
	 * becomes the first day of the next. Returns "" when parsing fails.
	 */
	public static String getNextDayDate(String date, String dateFormat) {
		
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		String nextDate = ""; 
		try {
			
			Date dateObj = format.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateObj);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			nextDate = format.format(calendar.getTime());
		} catch (Exception e) {
			
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::AWS::getNextDate() :: Exception in retriving the next day date "
					+ " :: InputDate="+date + ";;dateFormat="+dateFormat + ";;Exception:"+e.getMessage());
		}
		return nextDate;
	}
	
	/**
	 * Moves to the same day next month and then sets the day to the calendar's minimum, which is
	 * 1. The result uses the JVM default time zone and is formatted as yyyy-MM-dd.
	 */
	public static String getNextMonthStartDate() {
		
		String nextMonthFirstDay = "";
		try {
			
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			nextMonthFirstDay = dateFormat.format(calendar.getTime());
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::AWS::getNextMonthStartDate() :: Exception in retriving the next month "
					+ "start date. Exceptin:"+e.getMessage());
		}
		return nextMonthFirstDay;
	}
	
	/**
	 * ARNs are colon-separated, and the region is field 3:
	 * "arn:aws:lambda:eu-west-1:acct:function:f" gives "eu-west-1". Global ARNs such as
	 * "arn:aws:s3:::bucket" give "", as do null and strings with fewer than four fields.
	 */
	public static String parseRegionCodeFromARN(String amazonResourceName) {
		
		String region = "";
		if(amazonResourceName != null) {
			String[] arr = amazonResourceName.split(":");
			if(arr.length > 3) {
				region = arr[3];
			}
		}
		return region;
	}
	
	/**
	 * Expects a UTC timestamp with fractional seconds. Everything from the first "." is cut off,
	 * and the rest is parsed as UTC. Date.toString then renders it in the JVM's default zone.
	 * Input without a "." makes substring throw, and null is returned.
	 */
	public String convertZuluToLocalDate(String rawDate) {
		
		String toReturn = null;
		if(rawDate != null && !rawDate.isEmpty()) {
			try {
				String oldDate = rawDate.substring(0, rawDate.indexOf("."));
				SimpleDateFormat zuluDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				zuluDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				toReturn = zuluDateFormat.parse(oldDate).toString();
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWSUtil.convertZuluToLocalDate() :: Error while formatting date : " + rawDate + " :: Reason : " + e.getMessage());
			}
		}
		return toReturn;
	}

	/**
	 * Rewrites props into a canonical form and reports problems only through authresult. Services
	 * and regions are filtered to known values with full-list defaults, AccountType gets canonical
	 * casing, DiscoverChild is limited to 0, 1 or 2, and the advanced-setting keys always end up
	 * set.
	 */
	public static void validateAndSetMonitorArguments(Properties props, Properties authresult)
	{
		String selectedServices = props.getProperty("AmazonServices");

		// A blank value or "False" means no selection, and the else branch stores the full service
		// list.
		if (StringUtils.isNotBlank(selectedServices) && !"False".equalsIgnoreCase(selectedServices)) {
			StringJoiner services = new StringJoiner(",");
			// Each entry is kept when the comma-separated list of supported services contains it
			// as text; the order of the input is preserved.
			for (String service: selectedServices.split(",")) {
				if (StringUtils.contains("ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS", service)) {
					services.add(service);
				}
			}
			props.setProperty("AmazonServices", services.toString());

			// If no requested service survived the filter, the monitor falls back to all services
			// instead of monitoring none.
			if ((props.getProperty("AmazonServices")).isEmpty()) {
				props.setProperty("AmazonServices", "ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS");
			}
		}
		else {
			props.setProperty("AmazonServices", "ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS");
		}

        // Rewrites any casing of a known type to its canonical form, such as "awschina" to
        // "AwsChina"; unknown or missing types become AwsGlobal.
        if ("AwsGlobal".equalsIgnoreCase(props.getProperty("AccountType"))) {
            props.setProperty("AccountType", "AwsGlobal");
        } else if ("AwsChina".equalsIgnoreCase(props.getProperty("AccountType"))) {
            props.setProperty("AccountType", "AwsChina");
        } else if ("AwsGovCloud".equalsIgnoreCase(props.getProperty("AccountType"))) {
            props.setProperty("AccountType", "AwsGovCloud");
        } else {
			props.setProperty("AccountType", "AwsGlobal");
		}

		// Only the active type's region key is validated; the other two are set to "False" so
		// later readers can tell them apart from an unset key.
		if ("AwsGlobal".equalsIgnoreCase(props.getProperty("AccountType"))) {
			
			validateRegions(props, "GlobalRegions", AmazonResourcesConstants.globalRegions);
			props.setProperty("ChinaRegions", "False");
			props.setProperty("AWSGovCloudRegions", "False");	
		} else if ("AwsChina".equalsIgnoreCase(props.getProperty("AccountType"))) {
			
			validateRegions(props, "ChinaRegions", AmazonResourcesConstants.chinaRegions);
			props.setProperty("GlobalRegions", "False");
			props.setProperty("AWSGovCloudRegions", "False");
		} else if ("AwsGovCloud".equalsIgnoreCase(props.getProperty("AccountType"))) {

			validateRegions(props, "AWSGovCloudRegions", AmazonResourcesConstants.awsGovCloudRegions);
			props.setProperty("GlobalRegions", "False");
			props.setProperty("ChinaRegions", "False");
		}

		// Values other than "0", "1" or "2", including null or empty, are stored as "2".
		String discoverChild = props.getProperty("DiscoverChild");
		if (discoverChild == null || discoverChild.isEmpty()) {
			props.setProperty("DiscoverChild", "2");
		} else if (!"2".equalsIgnoreCase(discoverChild) && !"1".equalsIgnoreCase(discoverChild)
				&& !"0".equalsIgnoreCase(discoverChild)) {
			props.setProperty("DiscoverChild", "2");
		} else {
			props.setProperty("DiscoverChild", discoverChild);
		}

		String nameFilterRegex = props.getProperty("NameFilterRegex");
		if (StringUtils.isNotBlank(nameFilterRegex)) {
			//Regex pattern validation
			DiscoveryFilters discoveryFilter = new DiscoveryFilters(nameFilterRegex, AmazonResourcesConstants.discoveryAttributes);
			// The regex is only checked here. On failure this method still runs the remaining
			// normalisation, and CheckAuthentication reads the error afterwards.
			Properties prop = discoveryFilter.isValidRegexPattern();
			String status = prop.getProperty("Status");

			if ("failed".equalsIgnoreCase(status)) {

				authresult.setProperty("authentication", "failed");
				authresult.setProperty("error", FormatUtil.getString("am.amazon.auth.name.filter.error"));
				AMLog.debug("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::Regex does not match the required format::Regex::"+nameFilterRegex);
			}
		}
		
		String advancedSettings = props.getProperty("AdvancedSettings");
		// The block for any value other than "True" resets all four advanced keys to their
		// defaults, so stale sub-settings never survive.
		if("True".equalsIgnoreCase(advancedSettings)) {
			
			props.setProperty("AdvancedSettings", "True");
			String deletedResourceAction = props.getProperty("DeletedResourceAction");
			
			if(StringUtils.isNotBlank(deletedResourceAction) && (
					"Alert".equalsIgnoreCase(deletedResourceAction) ||
					"Stop".equalsIgnoreCase(deletedResourceAction) ||
					"Unmanage".equalsIgnoreCase(deletedResourceAction) ||
					"Delete".equalsIgnoreCase(deletedResourceAction))) {
				
				// capitalize only upper-cases the first letter, so "delete" becomes "Delete"; any
				// other value, including blank, falls back to "Alert".
				props.setProperty("DeletedResourceAction", WordUtils.capitalize(deletedResourceAction));
			}
			else {
				props.setProperty("DeletedResourceAction", "Alert");
			}

			String stopDiscovery = props.getProperty("StopDiscovery");
			if (StringUtils.isNotBlank(stopDiscovery) && "True".equalsIgnoreCase(stopDiscovery)) {

				props.setProperty("StopDiscovery", "True");
				String servicesToStopDiscovery = props.getProperty("AWSServicesToStopDiscovery");
				// A value of "False" skips the filtering and is left unchanged.
				if (StringUtils.isNotBlank(servicesToStopDiscovery) && !"False".equalsIgnoreCase(servicesToStopDiscovery)) {

					StringJoiner services = new StringJoiner(",");
					for (String service: servicesToStopDiscovery.split(",")) {
						// Same containment test as the service filter above, done here with
						// String.contains.
						if ("ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS".contains(service)) {
							services.add(service);
						}
					}
					props.setProperty("AWSServicesToStopDiscovery", services.toString());
				}
				// When the filter leaves nothing, stop-discovery is switched off as a whole so the
				// two keys stay consistent.
				if (props.getProperty("AWSServicesToStopDiscovery") == null
						|| (props.getProperty("AWSServicesToStopDiscovery")).isEmpty()) {
					props.setProperty("StopDiscovery", "False");
					props.setProperty("AWSServicesToStopDiscovery", "False");
				}
			}
			else {
				props.setProperty("StopDiscovery", "False");
				props.setProperty("AWSServicesToStopDiscovery", "False");
			}
		}
		else {

			props.setProperty("AdvancedSettings", "False");
			props.setProperty("DeletedResourceAction", "Alert");
			props.setProperty("StopDiscovery", "False");
			props.setProperty("AWSServicesToStopDiscovery", "False");
		}
	}

	/**
	 * Normalises the comma-separated region list stored under the key currentRegion against the
	 * allowed codes in regions. Empty or missing means all regions. Unknown codes are dropped by
	 * exact, case-sensitive match. For example, "us-east-1,xx-1" becomes "us-east-1".
	 */
	public static void validateRegions(Properties props, String currentRegion, String[] regions) {

		if (props.getProperty(currentRegion) == null || props.getProperty(currentRegion).isEmpty()) {

			AMLog.debug("AmazonMainDataCollector::CheckAuthentication():: On adding Amazon monitor, '" + currentRegion + "' "
					+ "argument is empty. So we setting default value as all regions. AccessKey=" + props.getProperty("accessKey"));

			props.setProperty(currentRegion, String.join(",", regions));
		} else {

			List<String> regionsList = new ArrayList<>(Arrays.asList(regions));

			StringJoiner validRegions = new StringJoiner(",");
			String[] selectedRegions = new String[0];

			// Only the global key accepts "All-Regions", in any case, and it is kept unchanged.
			if ("GlobalRegions".equals(currentRegion) && "All-Regions".equalsIgnoreCase(props.getProperty(currentRegion))) {
				return;
			}
			selectedRegions = props.getProperty(currentRegion).split(",");

			for (String region : selectedRegions) {
				if (regionsList.contains(region)) {
					validRegions.add(region);
				}
			}

			props.setProperty(currentRegion, validRegions.toString());

			// When every selected code was unknown, the global key becomes "All-Regions" and the
			// other keys get the full joined list.
			if (props.getProperty(currentRegion).isEmpty()) {

				AMLog.debug("AmazonMainDataCollector::CheckAuthentication():: On adding Amazon monitor, '" + currentRegion + "' "
						+ "argument has invalid regions. So we are setting default value as all regions. AccessKey=" + props.getProperty("accessKey"));

				if ("GlobalRegions".equals(currentRegion)) {
					props.setProperty(currentRegion, "All-Regions");
				} else {
					props.setProperty(currentRegion, String.join(",", regions));
				}
			}
		}
	}

	/**
	 * Both conditions are needed: parseBoolean accepts only "true" in any case, and the action
	 * comparison ignores case.
	 */
	public static boolean checkIfAlertStoppedForDeletedResource(Properties props) {

		return Boolean.parseBoolean(props.getProperty("AdvancedSettings")) && "Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction"));
	}

	/**
	 * Returns true unless a filter is present, the regex names this type's "<monitorType>_Name="
	 * attribute, and the filter reports no match. A blank regex, a missing filter, a regex without
	 * that attribute, or an exception all count as a match.
	 */
	@SuppressWarnings("java:S2629")
	public static boolean checkMonitorNameWithRegex(String regex, String displayName, String monitorType,
			DiscoveryFilters discoveryFilters) {

		if (discoveryFilters != null && !StringUtils.isBlank(regex)) {

			if (regex.contains(monitorType + "_Name=")) {
				Map<String, String> attributeValues = new HashMap<>();
				attributeValues.put(monitorType + "_Name", displayName);
				try {
					return discoveryFilters.doesDiscoveryPatternMatches(monitorType, attributeValues);
				} catch (Exception e) {
					AMLog.debug("AmazonMainDataCollector::checkMonitorNameWithRegex()::" +
									"Exception occurred while checking monitor name with regex. Message: " + e.getMessage());
					e.printStackTrace();
					return true;
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Known service names map to fixed metric names; any other name gets "Count" appended, so
	 * "AmazonCloudFront" gives "AmazonCloudFrontCount".
	 */
	public static String getCountMetricName(String service) {
		
		switch (service) {
						
			case "SimpleQueueService": return "NumOfSqsQueues";
			case "Lambda": return "NumOfLambdaFunctions";
			case "ApplicationLoadBalancer": return "NumOfApplnLoadBalancer";
			case "NetworkLoadBalancer": return "NumOfNetworkLoadBalancer";
			case "RDSInstance": return "NumOfRDSInstances";
			case "ElasticBeanstalk": return "NumOfBeanstalkEnvironments";
			case "DynamoDB": return "NumOfDdbTables";
			case "ElasticContainerService": return "NumberOfECSClusters";
			case "ElasticKubernetesService": return "NumberOfEKSClusters";
			case "EC2Instance": return "NumOfEc2Instances";
			default: return service + "Count";
		}
	}
	
	/**
	 * Lists the EC2 instance child monitors under a parent as maps with RESOURCEID, REGION and
	 * INSTANCEID. The list is empty when the type id is unknown ("-1" or null) and holds the rows
	 * read so far if the query fails.
	 */
	public static List<Map<String, String>> getPreviouslyPolledInstances(int resourceID){
		
		List<Map<String, String>> previousList = new ArrayList<>();
		PreparedStatement prdStmt = null;
		ResultSet rs = null;
		
		try {
			String typeIDString = Constants.getTypeId("EC2Instance");
			if(typeIDString == null || "-1".equals(typeIDString)) {
				return previousList;
			}
			int typeId = Integer.parseInt(typeIDString);
			
			// The args table name is built from the numeric type id, for example AM_ARGS_<typeId>.
			// The column names go through escapeDBColumn, and only the parent id is bound as a
			// parameter.
			String argsQuery = "select RESOURCEID, "+DBQueryUtil.escapeDBColumn("REGION")+", "+DBQueryUtil.escapeDBColumn("INSTANCEID")+" from AM_ARGS_"+typeId+" join "
					+ "AM_PARENTCHILDMAPPER on AM_ARGS_"+typeId+".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=?";
			prdStmt = AMConnectionPool.getPreparedStatement(argsQuery);
			prdStmt.setLong(1, resourceID);
			rs = AMConnectionPool.executeQuery(prdStmt);
			
			while(rs.next()) {
				Map<String, String> monitorDetails = new HashMap<>();
				monitorDetails.put("RESOURCEID", rs.getString("RESOURCEID"));
				monitorDetails.put("REGION", rs.getString("REGION"));
				monitorDetails.put("INSTANCEID", rs.getString("INSTANCEID"));
				
				previousList.add(monitorDetails);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early empty return, and closes the result set and
			// statement.
			AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
		}
		
		return previousList;
	}
	
	/**
	 * Selects the id and name of children of the given parent that have a single TYPE. With
	 * appendUnmanageQuery set, ids in AM_UnManagedNodes are left out. Assigning prdStmt does not
	 * change the caller's variable, so only the returned ResultSet reaches the caller.
	 */
	public static ResultSet getResultSetForQuery(PreparedStatement prdStmt, String monitorType, boolean appendUnmanageQuery, int resourceID) throws Exception {
		
		String query = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?"
				+ (appendUnmanageQuery ? " and AM_ManagedObject.RESOURCEID not in (select RESID from AM_UnManagedNodes)" : "");
		prdStmt = AMConnectionPool.getPreparedStatement(query);
		prdStmt.setInt(1, resourceID);
		prdStmt.setString(2, monitorType);
		
		return prdStmt.executeQuery();
	}
	
	/**
	 * Splits on single spaces and rejoins the non-empty pieces, each followed by one space. "a  b"
	 * becomes "a b ", with leading spaces removed and one trailing space added. Other whitespace
	 * such as tabs is untouched, and null input returns null.
	 */
	public static String removeStringSpace(String nodeValue) {

		String toReturn = null;
		try {
			StringBuilder str = new StringBuilder();
			String[] nodeArrayValue = nodeValue.split(" ");
			for(int i = 0; i < nodeArrayValue.length; i++) {
				if(!"".equalsIgnoreCase(nodeArrayValue[i])) {
					str.append(nodeArrayValue[i]+" ");
				}
			}
			toReturn = str.toString();
		} catch(Exception e) {
			AMLog.debug("Amazon::AWSUtil::removeStringSpace()::Error in removing spaces from string from nodeValue::"+nodeValue);
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Builds "monitorError=<severity>##<message>", so severity 1 with "Timeout" gives
	 * "monitorError=1##Timeout". An empty or null message uses severity 5 with nothing after the
	 * "##", ignoring the given severity.
	 */
	public static String getMonitorErrorMessage(int severity, String message) {
		
		StringBuilder monitorErrorMessage = new StringBuilder();
		monitorErrorMessage.append("monitorError");
		monitorErrorMessage.append("=");
			
		if(message != null && message.length() > 0) {
			monitorErrorMessage.append(severity);
			monitorErrorMessage.append("##");
			monitorErrorMessage.append(message);
		} else {
			monitorErrorMessage.append(5);
			monitorErrorMessage.append("##");
		}

		return monitorErrorMessage.toString();
	}
	
	/**
	 * Compiles the expression anew on each call and returns its string value; null means the
	 * expression or evaluation failed.
	 */
	public static String getValueForXMLPath(Object document, String xmlPath) {
		String value = null;		
		try {
			value = XPathFactory.newInstance().newXPath().compile(xmlPath).evaluate(document);
		} catch (Exception e) {
			AMLog.debug("AWSUtil::getValueForXMLPath()::" + xmlPath + "::Error in getting value for XML path::" + e.getMessage());
		}
		
		return value;
	}
	
	/**
	 * The QName picks the result type, such as a node set. The caller must cast the returned
	 * Object to match, and null signals failure.
	 */
	public static Object getValueForXMLPath(Object document, String xmlPath, QName type) {
		Object value = null;
		try {
			value = XPathFactory.newInstance().newXPath().compile(xmlPath).evaluate(document, type);
		} catch (Exception e) {
			AMLog.debug("AWSUtil::getValueForXMLPath()::" + xmlPath + "::QNAME::" + type + "::Error in getting value for XML path::" + e.getMessage());
		}
		
		return value;
	}
	
	/**
	 * The request comes from com.calvodex.appmanager.amazon.constants.<monitorType>Constants.
	 * Any failure gives empty Properties.
	 */
	public static Properties getPropsForGETAPI(Properties props, String monitorType, String region, Object[] replaceParams) {
		
		try {
			APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(
					String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), "getAPIRequestObjectForGetAPI", 
					false, replaceParams);
			return getResponseForAPI(apiRequests, region, props.getProperty("accessKey"), props.getProperty("Password"));
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AWSUtil::getPropsForGETAPI()::Error in getting props for GET API::"+ e.getMessage());
		}
		return new Properties();
	}
	
	/**
	 * Same as the overload above, but the method to call on the constants class is chosen by the
	 * caller.
	 */
	public static Properties getPropsForGETAPI(Properties props, String monitorType, String region, Object[] replaceParams, String methodName) {
		
		try {
			APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(
					String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType), methodName, false, replaceParams);
			return getResponseForAPI(apiRequests, region, props.getProperty("accessKey"), props.getProperty("Password"));
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AWSUtil::getPropsForGETAPI()::Error in getting props for GET API::"+ e.getMessage());
		}
		return new Properties();
	}
	
	/**
	 * Credentials and region must be set before getResponse sends the request; the parsed outcome
	 * is then read with getApiResponse.
	 */
	public static Properties getResponseForAPI(APIRequests apiRequests, String region, String accessKey, String secretAccessKey) {

		try {
			
			apiRequests.setAWSCredentials(accessKey, secretAccessKey);
			apiRequests.setRegion(region);
			apiRequests.getResponse();
			
			return apiRequests.getApiResponse();
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AWSUtil::getResponseForAPI()::Error in getting response for API::"+ e.getMessage());
		}
		// An empty Properties has none of the keys parseErrorMessage looks for, so a failed call
		// there becomes the "no response" message.
		return new Properties();
	}
	
	/**
	 * A resource counts as deleted when the non-blank errorResponse text contains the deletion
	 * code listed for this monitor type.
	 */
	public static boolean checkIfResourceDeleted(String monitorType, Properties apiResponse) {
		
		boolean isDeleted = false;
		if (apiResponse.containsKey("errorResponse") && StringUtils.isNotBlank(apiResponse.getProperty("errorResponse"))) {

			String deletedCode = AmazonFrameworkConstants.RESOURCE_DELETED_CODES.get(monitorType);
			isDeleted = (apiResponse.getProperty("errorResponse").contains(deletedCode));
		}
		return isDeleted;
	}
	
	/**
	 * Turns an API response into one user-facing line. Code or Message keys give the AWS error,
	 * with two credential codes mapped to a fixed text, and errorResponse is used as a fallback.
	 * Otherwise the "error" key is used, with host and proxy hints added for known connection
	 * errors. An empty response gives the generic no-response text.
	 */
	public static String parseErrorMessage(Properties apiResponse) {
	
		StringBuilder errorMessage = new StringBuilder();
		
		try {
			if (apiResponse.containsKey("Code") || apiResponse.containsKey("Message")) {
	
					String code = apiResponse.getProperty("Code");
					String message = apiResponse.getProperty("Message");

					if (StringUtils.isNotBlank(code)) {

						if ("InvalidClientTokenId".equalsIgnoreCase(code) || "SignatureDoesNotMatch".equalsIgnoreCase(code)) {

							errorMessage.append(FormatUtil.getString("am.error.check.auth.invalid.credential"));
						} else {

							// A blank Message still gives "<code> - null" here, since the message
							// is appended without a check.
							errorMessage.append(code).append(" - ").append(message);
						}
					} else if (StringUtils.isNotBlank(message)) {

						errorMessage.append(message);
					}
					
					if(StringUtils.isBlank(errorMessage) && apiResponse.containsKey("errorResponse")) {
						errorMessage.append(apiResponse.get("errorResponse").toString());
					}
					
					if(StringUtils.isNotBlank(errorMessage)) {
						
						// Strips the ARN prefix, keeping only the resource part, and then removes
						// "user/". For example, "arn:aws:iam::<digits>:user/svc" becomes "svc",
						// which hides the account number.
						String maskedMessage = errorMessage.toString()
								.replaceAll("arn:aws:[\\w-]+:[\\w-]*:\\d*:(.+?)(?:/|:)?([\\w-./]*)", "$1$2").replace("user/", "");
						
						// Messages are capped at 200 characters, and "..." is added when longer
						// text is cut.
						if(maskedMessage.length() > 200) {
							
							maskedMessage = maskedMessage.substring(0, 200) + "...";
						}
						errorMessage = new StringBuilder(maskedMessage);
					}
			} else {
	
				if (apiResponse.containsKey("error")) {
					
					errorMessage.append(apiResponse.getProperty("error"));
					
					// An exact match with one of the localised host error texts triggers the host
					// and proxy hints.
					if (HOST_ERRORS.contains(errorMessage.toString())) {

						// RequestHeaders is expected to be a Map; the host is only appended when
						// the "host" value is not blank.
						if (apiResponse.get("RequestHeaders") != null 
								&& StringUtils.isNotBlank((CharSequence) ((Map)apiResponse.get("RequestHeaders")).get("host"))) {

							errorMessage.append(" Host: ").append((String) ((Map)apiResponse.get("RequestHeaders")).get("host")).append(".");
						}
						
						errorMessage.append(" ").append(FormatUtil.getString("am.amazon.authfailed.proxymsg"));
					}
				} else {

					errorMessage.append(FormatUtil.getString("am.error.api.no.response"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AWSUtil::parseErrorMessage()::Error in parsing error message::"+ e.getMessage());
		}
		
		return errorMessage.toString();
	}
	
	/**
	 * Variant of the query above for several TYPE values. One "?" is generated per type, and the
	 * types are bound from index 2 after the parent id. With two types the clause becomes "TYPE IN
	 * (?,?)", and the types fill parameters 2 and 3.
	 */
	public static ResultSet getResultSetForQuery(PreparedStatement prdStmt, List<String> monitorTypes, boolean appendUnmanageQuery, int resourceID) throws Exception {
		
		String query = "select RESOURCEID, RESOURCENAME, TYPE from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE IN (%s)"
				+ (appendUnmanageQuery ? " and AM_ManagedObject.RESOURCEID not in (select RESID from AM_UnManagedNodes)" : "");
		
		StringJoiner monitorTypesJoiner = new StringJoiner(",");
		monitorTypes.forEach(monitorType -> monitorTypesJoiner.add("?"));
		
		prdStmt = AMConnectionPool.getPreparedStatement(String.format(query, monitorTypesJoiner));
		prdStmt.setInt(1, resourceID);
		
		for(int index=0; index<monitorTypes.size(); index++) {
			prdStmt.setString(index+2, monitorTypes.get(index));
		}
		
		return prdStmt.executeQuery();
	}
	
	/**
	 * Replaces AmazonCustomTypes markers in replaceParams in place and returns the same array.
	 * Plain values are left as they are. Monitor arguments are loaded at most once and only when a
	 * marker needs them.
	 */
	public static Object[] getReplacedParams(String monitorType, String resourceID, Object[] replaceParams, 
			String resourceARN, String region, Properties monitorProps) {
		
		for (int i = 0; i < replaceParams.length; i++) {

			if (replaceParams[i] instanceof AmazonCustomTypes) {
	
				if (replaceParams[i] == AmazonCustomTypes.RESOURCE_NAME_FROM_ARN) {
					
					if ("AmazonElasticContainerRegistry".equals(monitorType)) {

						// The 11 added to the index skips the length of "repository/", so the
						// repository name, including any "/" parts, is kept.
						replaceParams[i] = resourceARN.substring(resourceARN.indexOf("repository/") + 11);
					} else if ("AmazonActiveMQ".equals(monitorType) || "AmazonRabbitMQ".equals(monitorType)) {

						// Broker ARNs end in ":<name>", so the text after the last colon is the
						// name; other ARNs take the text after the last slash.
						replaceParams[i] = resourceARN.substring(resourceARN.lastIndexOf(':') + 1);
					} else {

						replaceParams[i] = resourceARN.substring(resourceARN.lastIndexOf('/') + 1);
					}
				} else if (replaceParams[i] == AmazonCustomTypes.ARN) {
					
					replaceParams[i] = resourceARN;
				} else if (replaceParams[i] == AmazonCustomTypes.REGION) {
					
					replaceParams[i] = region;
				} else if (replaceParams[i] == AmazonCustomTypes.MONITOR_PROPS) {
					
					if (monitorProps == null) {

						monitorProps = NewMonitorUtil.getArgsasProps(monitorType, resourceID);
					}

					// MONITOR_PROPS uses the next element as the key, and ++i makes the loop skip
					// that key. If the key is "resourcename" and the arguments lack it, the ARN is
					// stored under it first.
					if ("resourcename".equals(replaceParams[++i]) && !monitorProps.containsKey("resourcename")) {
						
						monitorProps.setProperty("resourcename", resourceARN);
					}

					// The marker slot at i - 1 gets the value; the key element stays in the array.
					// For example, [REGION, MONITOR_PROPS, "resourcename"] with region "eu-west-1"
					// becomes ["eu-west-1", <arn>, "resourcename"].
					replaceParams[i - 1] = monitorProps.get(replaceParams[i]).toString();
				} else if (replaceParams[i] == AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT && replaceParams.length > i + 1) {
					
					String argumentName = replaceParams[++i].toString();

					if (monitorProps == null) {

						monitorProps = NewMonitorUtil.getArgsasProps(monitorType, resourceID);
					}

					// getProperty returns null when the argument is absent, so the slot may end up
					// null.
					replaceParams[i - 1] = monitorProps.getProperty(argumentName);
				}
			}
		}

		return replaceParams;
	}
	
	/**
	 * Maps an interval to a period string at fixed bounds: up to 30 gives "60", up to 60 gives
	 * "300", up to 120 gives "600", and anything larger gives "3600". For example, 45 gives "300"
	 * and 121 gives "3600".
	 */
	public static String getPeriod(Long interval) {
		
		if (interval <= 30) {

			return "60";
		} else if (interval <= 60) {

			return "300";
		} else if (interval <= 120) {
			
			return "600";
		} else {

			return "3600";
		}
	}
}
