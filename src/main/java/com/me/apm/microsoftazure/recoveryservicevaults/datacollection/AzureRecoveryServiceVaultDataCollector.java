/*
 * Collects metrics for one Azure Recovery Services vault from the Azure management REST API and
 * renders them as monitor text. The constructor reads the monitor properties once.
 * fetchRecoveryServiceVaultMetrics then makes two scalar calls that emit key=value lines, for
 * usages and replication health, and builds a pipe-delimited BackupJobs table. The backup jobs are
 * time-filtered, sorted by status and capped in count. Failures are logged and added to the
 * caller's errorMessages set instead of being thrown, so whatever parts succeeded are still
 * returned.
 */
package com.me.apm.microsoftazure.recoveryservicevaults.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.resources.constants.AzureRecoveryServiceVaultConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves a single vault monitor; the fields below are filled once during
 * construction and only read afterwards.
 */
public class AzureRecoveryServiceVaultDataCollector {

	/**
	 * Default host, replaced in setMonitorProps with the host for the account type; it stays as
	 * shown if setMonitorProps fails before that step.
	 */
	private String azureManagementAPIHost = "management.azure.com";
	/**
	 * "N.D" here is the same marker the output uses for a missing value.
	 */
	private String resourceName = "N.D";
	private String azureResourceID = "N.D";
	/**
	 * Proxy settings keyed by API host, passed unchanged to every CloudUtility.getResponse call.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();

	/**
	 * Stays -1 until setMonitorProps parses it; it is also the prefix of every log line.
	 */
	private long resourceID = -1L;
	private long providerID = -1L;
	/**
	 * In minutes; becomes 5 when the pollintervalinmin property is not numeric.
	 */
	private long pollInterval = -1L;
	private String subscriptionID = null;
	private String resourceGroupName = null;
	private Properties props = null;
	private Properties accessToken = null;
	private boolean isOAuthMode = false;
	/**
	 * Owned by the caller; failed API calls add localized messages here instead of raising.
	 */
	private Set<String> errorMessages = null;

	/**
	 * Fields are assigned before setMonitorProps runs because it reads props and isOAuthMode; in
	 * OAuth mode it replaces the providerID given here.
	 */
	public AzureRecoveryServiceVaultDataCollector(Properties props, Properties accessToken,boolean isOAuthMode,long providerID,Set<String> errorMessages) {
		this.providerID = providerID;
		this.props = props;
		this.isOAuthMode = isOAuthMode;
		this.accessToken = accessToken;
		this.errorMessages = errorMessages;
		this.setMonitorProps();
	}

	/**
	 * The result is the concatenation of usages lines, replication-health lines and the
	 * backup-jobs table, in that order; it is empty if everything fails.
	 */
	public String fetchRecoveryServiceVaultMetrics() {
		StringBuilder toReturn = new StringBuilder();
		try {
			// One apiProps object is reused for all three requests; the error and errorResponse
			// keys are read from it after each call returns no response.
			Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
			apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));
			// Usage values have brackets stripped (true) because a JSONPath match can come back as
			// a list, e.g. "[12]" becomes "12"; replication-health values are kept as returned.
			toReturn.append(getVaultScalarMetrics(apiProps, azureResourceID + "/usages?api-version=2023-04-01", AzureRecoveryServiceVaultConstants.getVaultUsageMetricsMap(), true));
			toReturn.append(getVaultScalarMetrics(apiProps, azureResourceID + "/replicationVaultHealth?api-version=2023-04-01", AzureRecoveryServiceVaultConstants.getSiteRecoveryMetricsMap(), false));
			toReturn.append(getBackupJobs(apiProps));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::"+this.resourceID+"::fetchRecoveryServiceVaultMetrics()::Monitorname="+props.getProperty("displayname")+"::Exception occurred while recovery service vault data::Message="+e.getMessage());
		}
		return toReturn.toString();
	}

	/**
	 * Issues a GET to urlPath and emits one "key=value" line per mapping entry, evaluating each
	 * entry's JSONPath against the response.
	 */
	private String getVaultScalarMetrics(Properties apiProps, String urlPath, Map<String, String> metricsMapping, boolean removeSquareBrackets) {
		StringBuilder toReturn = new StringBuilder();
		try {
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", urlPath, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
			if (response != null) {
				for (String key : metricsMapping.keySet()) {
					Object list = AzureResourcesUtil.getValueFromJSONPath(response, metricsMapping.get(key));
					// A path that matches nothing yields "N.D", so every mapped key always gets a
					// line when a response exists.
					String value = (list == null) ? "N.D" : String.valueOf(list);
					value = removeSquareBrackets ? value.replace("[", "").replace("]", "") : value;
					toReturn.append(key).append("=").append(value).append("\n");
				}
			} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureRecoveryServiceVault");
				errorMessages.add(FormatUtil.getString("am.azure.dc.vault.usages.failed",new String[] {errorMsg})); 
				AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::"+resourceID+"::getVaultScalarMetrics()::Error occurred while getting recovery service vault usages::Error::"+errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::"+this.resourceID+"::getVaultScalarMetrics()::SubscriptionID="+this.subscriptionID+"::Monitorname="+props.getProperty("displayname")+"::Exception occurred while recovery service vault usages::Message="+e.getMessage());
		}
		return toReturn.toString();
	}

	private String getBackupJobs(Properties apiProps) {
		StringBuilder toReturn = new StringBuilder();
		boolean includeEndsHeader = false;
		try {
	        // The resource ID is narrowed to int for the component check.
	        boolean backupJobsEnabled = CloudUtility.isDcComponentEnabled(props, "BackupJobs", (int) this.resourceID,"AzureRecoveryServiceVault");
            if(backupJobsEnabled) {
                long dccBackupJobsPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(this.resourceID),"BackupJobs");
                // Look-back window in minutes: monitor poll interval when unset, otherwise capped at one day
                long timeStampDurationInMins = 240L;
                // Example: a value of 0 uses the monitor interval (e.g. 5), 30 stays 30, and 2000
                // becomes 1440; a negative value also falls through to 1440.
                if (dccBackupJobsPollInterval == 0L) {
                	timeStampDurationInMins = this.pollInterval;
                }else if(dccBackupJobsPollInterval >= 0L && dccBackupJobsPollInterval <= 1440L) {
                	timeStampDurationInMins = dccBackupJobsPollInterval;
                }else {
                	timeStampDurationInMins = 1440L;
                }

                // The header is written before the request, so a failed or empty call still yields
                // a table with only start and end markers.
                toReturn.append("<--table BackupJobs starts-->\n");
                toReturn.append("BackupJobWorkloadName|BackupJobOperation|BackupJobStatus|BackupJobType|BackupJobStartTime|BackupJobEndTime|BackupJobTotalDuration|\n");
                includeEndsHeader = true;
                String apiFilter = getStartAndEndTimeFilter(timeStampDurationInMins);
		        String response = CloudUtility.getResponse(azureManagementAPIHost, "G", this.azureResourceID + "/backupJobs?api-version=2023-04-01"+apiFilter, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
		        if(StringUtils.isNotBlank(response)) {
		        	JSONObject jsonObject = new JSONObject(response);
                    // The job entries are gathered through AzureResourcesUtil, which reuses the
                    // same host, proxy and auth settings as the first request.
                    JSONArray backupJobsArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerID, proxyChecks, resourceID);
                    // Sorting comes before the limit below so that failed and in-progress jobs are
                    // kept first when the list is cut.
                    response = sortResponseBasedOnState(backupJobsArray);
                    // Each match is a map holding those six job properties; a missing property is
                    // simply absent from the map.
                    String query = "$.value.[*].properties.['entityFriendlyName','operation','status','jobType','startTime','endTime']";
                    List<Map<String,Object>> backupJobsList =  JsonPath.read(response,query);
                    // A missing or non-numeric config value throws here and ends in the catch
                    // below, leaving only the table header.
                    int topResponses = Integer.parseInt(DBUtil.getServerConfigValue("am.azure.rsv.top.jobs.responses"));
                    // Example: with a limit of 10 and 25 sorted jobs, only the first 10 are
                    // considered.
                    backupJobsList = backupJobsList.stream().limit(topResponses).collect(Collectors.toList());
                    for(Map<String,Object> obj : backupJobsList) {
                    	// Each field falls back to "N.D" when it is null or empty.
                    	String workloadName = obj.get("entityFriendlyName") != null && StringUtils.isNotEmpty(obj.get("entityFriendlyName").toString()) ? obj.get("entityFriendlyName").toString() : "N.D";
                    	String operation = obj.get("operation") != null && StringUtils.isNotEmpty(obj.get("operation").toString()) ? obj.get("operation").toString() : "N.D";
                    	String status = obj.get("status") != null && StringUtils.isNotEmpty(obj.get("status").toString()) ? obj.get("status").toString() : "N.D";
                    	String jobType = obj.get("jobType") != null && StringUtils.isNotEmpty(obj.get("jobType").toString()) ? obj.get("jobType").toString() : "N.D";
                    	String startTime = obj.get("startTime") != null && StringUtils.isNotEmpty(obj.get("startTime").toString()) ? obj.get("startTime").toString() : "N.D";
                    	String endTime = obj.get("endTime") != null && StringUtils.isNotEmpty(obj.get("endTime").toString()) ? obj.get("endTime").toString() : "N.D";
                    	
						// The duration in minutes is computed only when both times are present; a
						// result of -1 is shown as "N.D".
						String duration = (!startTime.equalsIgnoreCase("N.D") && !endTime.equalsIgnoreCase("N.D")) ? String.valueOf(CloudUtility.calculateDifferenceInMinsForZuluDate(startTime, endTime)) : "N.D";
                    	duration = duration.equals("-1") ? "N.D" : duration;
                    	// Zulu timestamps are converted to a local Date and rendered through
                    	// Date.toString.
                    	Date startDate = !startTime.equalsIgnoreCase("N.D") ? CloudUtility.convertZuluToLocalDate(startTime) : null;
                    	startTime = startDate != null ? startDate.toString() : "N.D";
                    	Date endDate = !endTime.equalsIgnoreCase("N.D") ? CloudUtility.convertZuluToLocalDate(endTime) : null;
                    	endTime = endDate != null ? endDate.toString() : "N.D";
                    	
                    	// Rows without a workload name or job type are skipped after the limit, so
                    	// the table can hold fewer rows than the limit.
                    	if(!"N.D".equalsIgnoreCase(workloadName) && !"N.D".equalsIgnoreCase(jobType)) {
                    		toReturn.append(workloadName).append("|");
                            toReturn.append(operation).append("|");
                            toReturn.append(status).append("|");
                            // Known job types are shown by display name; others are printed as
                            // returned.
                            toReturn.append((AzureRecoveryServiceVaultConstants.BACKUPJOBS_DISPLAYNAMES.getOrDefault(jobType, jobType))).append("|");
                            toReturn.append(startTime).append("|");
                            toReturn.append(endTime).append("|");
                            toReturn.append(duration).append("|");
                            toReturn.append("\n");
                    	}
                    }
		        }else if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, this.resourceID, this.resourceName, this.resourceGroupName, this.subscriptionID, this.azureResourceID, "AzureRecoveryServiceVault");
					errorMessages.add(FormatUtil.getString("am.azure.dc.vault.backup.jobs.failed",new String[] {errorMsg}));
	                AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::"+resourceID+"::getBackupJobs()::Error occurred while getting backup jobs for recovery service vaults::Error::"+errorMsg);
	            }
            }
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::"+this.resourceID+"::getBackupJobs()::SubscriptionID="+this.subscriptionID+"::Monitorname="+this.props.getProperty("displayname")+"::Exception occurred while fetching backup jobs::Message="+e.getMessage());
		}
		// The closing marker is written only when the header was, so a disabled component
		// contributes an empty string.
		if(includeEndsHeader) {
			toReturn.append("<--table BackupJobs ends-->\n").append("\n");
		}
		return toReturn.toString();
	}

	/**
	 * Rebuilds the jobs as {"value":[...]} so that the JSONPath query in getBackupJobs applies
	 * unchanged; returns "" if this fails.
	 */
	private String sortResponseBasedOnState(JSONArray jobsArray) {
		String response = "";
		try {
			// Entries that cannot be read as objects are logged and dropped rather than failing
			// the whole sort.
			List<JSONObject> jobsList = IntStream.range(0, jobsArray.length())
                    .mapToObj(i -> {
                        try {
                            return jobsArray.getJSONObject(i);
                        } catch (JSONException e) {
                        	AMLog.info("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::sortResponseBasedOnState()::SubscriptionID="+ subscriptionID +"::Monitorname="+ props.getProperty("displayname") + "::Exception occurred while converting Jobs JSONArray to List for sorting based on status::Message=" + e.getMessage());
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
 
			// Failed jobs first, then in-progress, unknown states, cancelled, completed with warnings and completed
			Comparator<JSONObject> jobComparator = Comparator
				    .comparing(job -> {
				        try {
				            String state = job.getJSONObject("properties").getString("status");
				            if ("Failed".equalsIgnoreCase(state)) {
				                return 0;
				            } else if ("InProgress".equalsIgnoreCase(state)) {
				                return 1;
				            } else if ("Cancelled".equalsIgnoreCase(state)) {
				                return 3; 
				            } else if ("CompletedWithWarnings".equalsIgnoreCase(state)) {
				                return 4;
				            } else if ("Completed".equalsIgnoreCase(state)) {
				                return 5;
				            } else {
				                return 2;
				            }
				        } catch (Exception e) {
				        	e.printStackTrace();
				            AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::sortResponseBasedOnState()::SubscriptionID="+ subscriptionID +"::Monitorname="+ props.getProperty("displayname") + "::Exception occurred while sorting jobs based on state::Message=" + e.getMessage());
				            // A job whose properties or status cannot be read ranks as 1,
				            // alongside in-progress jobs.
				            return 1;
				        }
				    });
			
			// Stream.sorted is stable for this ordered list, so jobs with equal rank keep the
			// order the API returned.
			List<JSONObject> sortedJobsList = jobsList.stream().sorted(jobComparator).collect(Collectors.toList());
			JSONArray sortedJobsArray = new JSONArray(sortedJobsList);
			JSONObject backupJobs = new JSONObject();
			backupJobs.put("value", sortedJobsArray);
			response = backupJobs.toString();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::sortResponseBasedOnState()::SubscriptionID="+ subscriptionID +"::Monitorname="+ props.getProperty("displayname") + "::Exception occurred while sorting jobs based on state::Message=" + e.getMessage());
		}
		return response;
	}

	
	/**
	 * Builds the query suffix bounding jobs to the last timeStampDurationInMins minutes up to now;
	 * it returns "" on error, so the request then has no filter.
	 */
	private String getStartAndEndTimeFilter(long timeStampDurationInMins) {
		String filter = "";
		try {
			// The pattern uses a 12-hour clock with an AM/PM marker in UTC. Example: at 14:30 UTC
			// with 60 minutes, the times render as 01:30:00 PM and 02:30:00 PM after the date.
			DateTimeFormatter UTC_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a").withZone(ZoneId.of("UTC"));
			Instant endTime = Instant.now();
			String formattedStartTime = UTC_FORMATTER.format(endTime.minus(Duration.ofMinutes(timeStampDurationInMins)));
			String formattedEndTime = UTC_FORMATTER.format(endTime);
			filter = "&$filter=startTime eq '"+formattedStartTime+"' and endTime eq '"+formattedEndTime+"'";
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getStartAndEndTimeFilter()::SubscriptionID="+ subscriptionID +"::Monitorname="+ props.getProperty("displayname") + "::Exception occurred while setting start and end time filter::Message=" + e.getMessage());
		}
		return filter;
	}

	/**
	 * Steps run in order inside one try, so an exception leaves every later field at its default.
	 */
	private void setMonitorProps() {
		try {
			this.resourceID = AzureResourcesUtil.parseResourceID(this.props);
			String azureAccountType = AzureResourcesUtil.getAzureAccountType(this.props);
			this.azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
			// The proxy settings are resolved once here for the chosen host and reused by every
			// request.
			this.proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
			this.subscriptionID = this.props.getProperty("SubscriptionID");
			this.azureResourceID = this.props.getProperty("AzureRecoveryServiceVaultID");
			// Example: "15" gives 15, while null, "" or "abc" give 5.
			this.pollInterval = StringUtils.isNumeric(this.props.getProperty("pollintervalinmin")) ? Long.parseLong(this.props.getProperty("pollintervalinmin")) : 5L;
			Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(this.azureResourceID);
			this.resourceGroupName = resourceProps.getProperty("ResourceGroupName");
			this.resourceName = resourceProps.getProperty("ResourceName");
			if(this.isOAuthMode) {
				// In OAuth mode the provider ID comes from props and must be a Long; any other
				// type throws into the catch below.
				this.providerID = (Long) props.get("providerId");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Azure::AzureRecoveryServiceVault::ResID::"+this.resourceID+"::setMonitorProps()::SubscriptionID="+this.subscriptionID+"::Monitorname="+this.props.getProperty("displayname")+"::Exception occurred while setting recovery service vault data from props::Message="+e.getMessage());
		}
	}
}
