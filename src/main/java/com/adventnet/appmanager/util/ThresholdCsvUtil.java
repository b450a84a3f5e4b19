/*
 * Builds a report of threshold and action settings for monitored resources, written either as a
 * CSV file in the reports folder or as lists of row maps for a REST response.
 * createThresholdConfCSV checks the options under a class lock, loads lookup tables from the
 * database into instance maps in a fixed order, and prebuilds condition text per threshold
 * profile. It then walks the parent-child graph from top-level groups and monitors to collect
 * resource IDs in three categories, and writeOutput emits them in batches of 2000 with actions
 * queried per batch. The walks also write names and group links into cached objects that later
 * categories read, so categories must run in the order shown. A static flag lets only one run be
 * in progress per JVM, and nothing resets an instance's maps, so each instance serves one run.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.HashSetValuedHashMap;

public class ThresholdCsvUtil {
	
	/**
	 * Resource ID to sorted attribute IDs that have a threshold profile loaded by
	 * initThresholdConfig or any action mapping row; a resource being a key is exactly what
	 * isAlarmConfigured tests.
	 */
	HashMap<Integer, TreeSet<Integer>> configuredAttrs = new HashMap<Integer, TreeSet<Integer>>();
	/**
	 * Key is "resourceID_attrID", for example "1001_205", mapping to a profile ID; filled only for
	 * profiles present in thresholdProfiles.
	 */
	HashMap<String, Integer> entityVsProfile = new HashMap<>();
	/**
	 * Set-valued multimap, so duplicate parent-child rows collapse; get on an unknown parent
	 * returns an empty collection, which the walkers also check for.
	 */
	MultiValuedMap<Integer, Integer> parentVsChilds = new HashSetValuedHashMap<>();

	/**
	 * Group resources that appear as no resource's child; the TreeSet makes group output follow
	 * ascending ID.
	 */
	TreeSet<Integer> topLevelGroups = new TreeSet<>();
	/**
	 * Filled with every permitted resource of a monitor-level type; no parent check is made when
	 * adding.
	 */
	TreeSet<Integer> topLevelMonitors = new TreeSet<>();
	/**
	 * Every resource found directly under a group during the group walk; handleMonitorsNotInMG
	 * relies on handleMonitorGroups having filled it first.
	 */
	HashSet<Integer> monitorsInGroups = new HashSet<>();

	
	/**
	 * Localized attribute names, loaded only for attributes referenced in configuredAttrs.
	 */
	HashMap<Integer, String> attributeIDVsDisplayName = new HashMap<>();
	/**
	 * Its keys also decide what counts as a monitor-level type in isMonitorLevelResource.
	 */
	HashMap<String, String> resTypeVsDisplayName = new HashMap<>();
	/**
	 * The walkers write monitorName, parentMoId and group info into these entries, so output read
	 * from them is only complete after the walks.
	 */
	HashMap<Integer, ManagedObject> moCache = new HashMap<>();
	/**
	 * Every resource ID that passed the type filters and the user filter, cached or not; isValidMO
	 * tests membership here.
	 */
	HashSet<Integer> allResIds = new HashSet<>();
	/**
	 * Profile ID to its row keyed by upper-case column name; the text builders later add
	 * CSV_THRESHOLD_TEXT or CRITICAL_TEXT, WARNING_TEXT and CLEAR_TEXT to the same map.
	 */
	HashMap<Integer, HashMap<String, String>> thresholdProfiles = new HashMap<>();
	/**
	 * Also acts as a filter: getActionMappingForResIDs drops mapping rows whose action ID is not a
	 * key here.
	 */
	HashMap<Integer, String> actionIdVsName = new HashMap<>(); 
	
	/**
	 * Opened only in CSV mode by initBufferedWriter and closed in the finally block of
	 * createThresholdConfCSV.
	 */
	BufferedWriter csvWriter= null;
	private String fileName = null;
	public static final int CSV_OUTPUT = 1;
	public static final int REST_API_OUTPUT = 2;

	/**
	 * Category codes passed to writeOutput; category 1 fills the group and sub-group cells from
	 * the walk, category 3 skips the per-batch action query.
	 */
	private static final int ALARM_CONFIGURED_MONITORS_IN_GROUPS = 1;
	private static final int ALARM_CONFIGURED_MONITORS_UNASSOCIATED = 2;
	private static final int NO_ALARM_CONFIGURED_MONITORS = 3;
	
	/**
	 * Each heading is written once per instance even though appendCsvHeaders runs before every CSV
	 * row.
	 */
	private boolean columnHeaderAppended;
	private boolean unassociatedHeaderAppended;
	private boolean unconfiguredHeaderAppended;
	/**
	 * Keys "ConfiguredMonitors", "UnCategorizedMonitors" and "unAssociatedMonitors" point at the
	 * three lists below, which grow across batches.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> restAPIOutput = new HashMap<>();
	private ArrayList<HashMap<String, String>> configuredMonitorsInMG = new ArrayList<>();
	private ArrayList<HashMap<String, String>> configuredMonitorsNotInMG = new ArrayList<>();
	private ArrayList<HashMap<String, String>> unConfiguredMonitors = new ArrayList<>();
	/**
	 * Must be set to CSV_OUTPUT or REST_API_OUTPUT before createThresholdConfCSV, or validate
	 * rejects the run.
	 */
	private int outputType;
	/**
	 * When true, only resources whose IDs are in resIdsForUser are loaded and walked.
	 */
	private boolean isPrivilegedUser = false;
	private HashSet<Integer> resIdsForUser = new HashSet<>();
	/**
	 * Static and volatile so every instance in the JVM sees the same in-progress state.
	 */
	private static volatile boolean reportGenerationInProgress = false;
	/**
	 * Built once per run; used both in the CSV file name and in the title row.
	 */
	private String reportGenerationTime = null;
	/**
	 * Reads the shared static flag, so it reports a run started by any instance.
	 */
	public boolean isReportGenerationInProgress() {
		return reportGenerationInProgress;
	}
	
	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the live map, which is filled only in REST mode and only for categories that
	 * produced at least one ID.
	 */
	public HashMap<String, ArrayList<HashMap<String, String>>> getRestAPIOutput() {
		return restAPIOutput;
	}

	public void setPrivilegedUser(boolean isPrivilegedUser) {
		this.isPrivilegedUser = isPrivilegedUser;
	}

	/**
	 * Adds to the existing set; a non-numeric entry throws NumberFormatException from parseInt.
	 */
	public void setResIdsForUser(Vector<String> resIdsForUser) {
		resIdsForUser.forEach(value -> this.resIdsForUser.add(Integer.parseInt(value)));
	}

	/**
	 * Throws when a run is already in progress, when no valid output type is set, or when none of
	 * the three report options is true; each of the three keys must be present, since a missing
	 * one fails while unboxing.
	 */
	private void validate(Map<String, Object> params) throws Exception {
		AMLog.debug("ThresholdCsvUtil :: Params => " + params+", OutputType="+outputType);
		if(reportGenerationInProgress) {
			throw new Exception("Already a report generation is in progress.");
		}
		if(outputType != CSV_OUTPUT && outputType != REST_API_OUTPUT) {
			throw new Exception("No proper output type was selected. Selected type="+outputType);
		}
		// "showConfiguredMonitors" selects category 1, "unCatMonitors" category 2 and
		// "unAssociatedMonitors" category 3.
		boolean showMonitorsInMG = (Boolean) params.get("showConfiguredMonitors");
		boolean showMonitorsNotInMG = (Boolean) params.get("unCatMonitors");
		boolean showMonitorsNotConfiguredAlarms = (Boolean) params.get("unAssociatedMonitors");
		if(!showMonitorsInMG && !showMonitorsNotInMG && !showMonitorsNotConfiguredAlarms) {
			throw new Exception("No proper option was selected");
		}
		
	}
	
	/**
	 * Exceptions from the loading and writing steps are printed and logged here, so a caller sees
	 * only exceptions from validate or from closing the writer.
	 */
	public void createThresholdConfCSV(Map<String, Object> params) throws Exception {
		// Checking and setting the flag under one class lock stops two concurrent callers from
		// both passing validate.
		synchronized (ThresholdCsvUtil.class) {
			validate(params);
			reportGenerationInProgress = true;
		}
		try {
			boolean showMonitorsInMG = (Boolean) params.get("showConfiguredMonitors");
			boolean showMonitorsNotInMG = (Boolean) params.get("unCatMonitors");
			boolean showMonitorsNotConfiguredAlarms = (Boolean) params.get("unAssociatedMonitors");
			reportGenerationInProgress = true;
			// Time-of-day suffix appended to the FormatUtil timestamp so reports made on the same
			// day get distinct names.
			SimpleDateFormat simpledateformat = new SimpleDateFormat("-HH-mm-ss", Locale.getDefault());
			reportGenerationTime = FormatUtil.getCurrentTimeForFileName()
					+ simpledateformat.format(new Date(System.currentTimeMillis()));
			long cacheStart = System.currentTimeMillis();
			// Order matters: resource types feed isMonitorLevelResource, parent-child rows feed
			// isTopLevelGroup, profiles must exist before initThresholdMapping keeps them, and
			// both mappings fill configuredAttrs, which initAttributes and the caching choice in
			// initRequriedManagedObjectEntries read.
			initManagedResourceTypes();
			initParentChildMapping();
			initThresholdConfig();
			initActionProfileNames();
			initThresholdMapping();
			initActionMapping();
			initAttributes();
			initRequriedManagedObjectEntries(showMonitorsNotConfiguredAlarms);
			// Stays null when no selection was sent, which handleMonitorGroups treats as all
			// groups.
			ArrayList<Integer> selectedGroups = null;

			if (showMonitorsInMG) {
				Vector<String> grpIdVec = (Vector) params.get("selectedGroups");
				if (grpIdVec != null) {
					selectedGroups = new ArrayList<>();
					for (String groupID : grpIdVec) {
						// Blank entries are skipped; a non-numeric entry throws and ends the run
						// through the catch below.
						if (!groupID.trim().isEmpty()) {
							selectedGroups.add(Integer.valueOf(Integer.parseInt(groupID)));
						}
					}
				}
			}

			// Profile text is prebuilt here, before any row is written, in the form the chosen
			// output needs.
			if (outputType == CSV_OUTPUT) {
				initThresholdConfigText();
				String dirName = (String) params.get("dirName");
				initBufferedWriter(dirName);
			} else if (outputType == REST_API_OUTPUT) {
				initThresholdConfigRestAPIText();
			}
			long cacheEnds = System.currentTimeMillis();
			AMLog.debug("Time taken for for load cache => " + (cacheEnds - cacheStart) + "ms");
			long wstart = System.currentTimeMillis();
			// Always called, even when group rows are not wanted, because its walk fills
			// monitorsInGroups and sets names and group info on cached objects that the later
			// categories read; with a false flag it only walks.
			handleMonitorGroups(selectedGroups, showMonitorsInMG);
			// Also called for category 3 alone, so the walk sets monitorName and parentMoId on
			// monitor children before unconfigured rows are built.
			if (showMonitorsNotInMG || showMonitorsNotConfiguredAlarms) {
				handleMonitorsNotInMG(showMonitorsNotInMG);
			}
			if (showMonitorsNotConfiguredAlarms) {
				handleUnConfiguredMOs(true);
			}
			long wend = System.currentTimeMillis();
			AMLog.debug(
					"Time taken for processing => " + (wend - wstart) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occurred while threshold report generation::"+e.getMessage());
		}finally {
			// Cleared on success and failure alike, so a failed run does not block the next one.
			reportGenerationInProgress = false;
			if(outputType == CSV_OUTPUT) {
				if(csvWriter != null) {
					csvWriter.close();
				}
			}
		}
	}
	
	private void initBufferedWriter(String dirName) throws Exception {
		// For a host "apphost" on port 9090 the name is
		// "ThresholdConfiguration-(apphost-9090)-<time>.csv", with "-MASID-<index>" inserted
		// before ")" on a managed server.
		fileName=new StringBuilder()
				.append("ThresholdConfiguration")
				.append("-")
				.append("(")
				.append(Constants.getAppHostName())
				.append("-")
				.append(System.getProperty("webserver.port"))
				.append(EnterpriseUtil.isManagedServer() ? "-MASID-".concat(EnterpriseUtil.getManagedServerIndex()+"") : "")
				.append(")")
				.append("-")
				.append(reportGenerationTime)
				.append(".csv")
				.toString();
		String filePath = fileName;
		// dirName is placed before the file name and the result is resolved inside the reports
		// folder by getSecureFile.
		if (dirName != null) {
			filePath = dirName + File.separator + fileName;
		}
		// mkdir creates only the last folder level, so its parent must already exist.
		File reportsFolder = new File(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER.getCanonicalPath());
		if (!reportsFolder.exists()) {
			reportsFolder.mkdir();
		}
		File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER,
				filePath);
		csvWriter = new BufferedWriter(new FileWriter(file));
		StringBuilder csvHeaders = new StringBuilder();
		// Category -1 matches neither section heading, so this first call writes only the title
		// row and the column row.
		appendCsvHeaders(csvHeaders, -1);
		csvWriter.append(csvHeaders.toString()).flush();
		
	}

	/**
	 * A query failure is printed and leaves the map partly filled; the walks then just see fewer
	 * children.
	 */
	private void initParentChildMapping() {
		ResultSet rs = null;
		try {
			String query = "SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				parentVsChilds.put(rs.getInt(1), rs.getInt(2));
			}
			AMLog.debug("parentVsChilds completed => " + parentVsChilds.keySet().size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Columns are read by position: 1 resource, 2 attribute, 3 profile; rows pointing at a profile
	 * not loaded by initThresholdConfig are dropped and do not mark the resource as configured.
	 */
	private void initThresholdMapping() {
		ResultSet rs = null;
		try {
			String query = "SELECT * FROM AM_ATTRIBUTETHRESHOLDMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Integer resourceID = rs.getInt(1);
				Integer attrID = rs.getInt(2);
				int profileID = rs.getInt(3);
				if(thresholdProfiles.containsKey(profileID)) {
					entityVsProfile.put(resourceID + "_" + attrID, profileID);
					TreeSet<Integer> attrsConfiguredForMO = configuredAttrs.get(resourceID);
					if (attrsConfiguredForMO == null) {
						attrsConfiguredForMO = new TreeSet();
						configuredAttrs.put(resourceID, attrsConfiguredForMO);
					}
					attrsConfiguredForMO.add(attrID);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Every action row marks its resource and attribute as configured, whether or not its action
	 * ID is known; DISTINCT keeps one row per resource and attribute.
	 */
	private void initActionMapping() {
		ResultSet rs = null;
		try {
			String query = "SELECT DISTINCT ID, ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int resourceID = rs.getInt(1);
				int attrID = rs.getInt(2);
				TreeSet<Integer> attrsConfiguredForMO = configuredAttrs.get(resourceID);
				if (attrsConfiguredForMO == null) {
					attrsConfiguredForMO = new TreeSet();
					configuredAttrs.put(resourceID, attrsConfiguredForMO);
				}
				attrsConfiguredForMO.add(attrID);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Must run after both mapping loaders, since it asks only for attributes they collected.
	 */
	private void initAttributes() {
		ResultSet rs = null;
		try {
			Set<Integer> attrList = new HashSet<>();
			configuredAttrs.values().forEach(set -> attrList.addAll(set));
			// An empty set returns early because "IN ()" is not valid SQL.
			if(attrList.isEmpty()) {
				return;
			}
			// Set.toString gives "[3, 17]", and stripping the brackets leaves "3, 17" for the IN
			// list.
			String attrIds = attrList.toString();
			attrIds = attrIds.substring(1, attrIds.length() - 1);
			String query = "SELECT ATTRIBUTEID, DISPLAYNAME FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (" + attrIds + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				attributeIDVsDisplayName.put(rs.getInt(1), FormatUtil.getString(rs.getString(2)));
			}
			AMLog.debug("attributeIDVsDisplayName completed => " + attributeIDVsDisplayName.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void initManagedResourceTypes() {
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCETYPE, DISPLAYNAME FROM AM_ManagedResourceType";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				resTypeVsDisplayName.put(rs.getString(1), rs.getString(2));
			}
			AMLog.debug("Cached Entries from AM_ManagedResourceType => " + resTypeVsDisplayName.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Loads resource rows except the listed types, types named as a resource group other than the
	 * group type, and types containing "-TEMPLATE"; cacheAll is true when the unconfigured
	 * category is requested, since that category reports resources that are otherwise not cached.
	 */
	private void initRequriedManagedObjectEntries(boolean cacheAll) {
		ResultSet rs = null;
		try {
			String allMOs = "SELECT RESOURCEID, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject WHERE TYPE NOT IN ('Network','Interface','DUMMY','Script Monitors') "
					+ "AND TYPE NOT IN (SELECT DISTINCT(RESOURCEGROUP) FROM AM_ManagedResourceType WHERE RESOURCEGROUP <> 'HAI') AND TYPE NOT LIKE '%-TEMPLATE%'";
			rs = AMConnectionPool.executeQueryStmt(allMOs);
			while (rs.next()) {
				int resID = rs.getInt(1);
				String moType = rs.getString(2);
				// For a restricted user, resources outside resIdsForUser are left out of every
				// structure, so they are neither walked nor written.
				if (isPrivilegedUser) {
					if (!resIdsForUser.contains(resID)) {
						continue;
					}
				}
				allResIds.add(resID);
				boolean isMonitor = isMonitorLevelResource(moType);
				if (isMonitor) {
					topLevelMonitors.add(resID);
				}
				if ("HAI".equals(moType)) {
					// isTopLevelGroup scans every parent entry, so this costs one pass over
					// parentVsChilds per group.
					if (isTopLevelGroup(resID)) {
						topLevelGroups.add(resID);
					}
				}

				// Without cacheAll only monitors, groups and configured resources are cached;
				// isAlarmConfigured here depends on the mapping loaders having run.
				if (cacheAll || isMonitor || "HAI".equals(moType) || isAlarmConfigured(resID)) {
					ManagedObject mo = new ManagedObject();
					mo.type = moType;
					mo.displayName = rs.getString(3);
					mo.creationTime = rs.getLong(4);
					moCache.put(resID, mo);
				}
			}
			AMLog.debug("Cached Entries from AM_ManagedObject => " + moCache.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Each profile row is stored as a column map; the two left joins add float and pattern
	 * columns, which are simply absent from the map when the join finds nothing.
	 */
	private void initThresholdConfig() {
		ResultSet rs = null;
		try {
			String query = "SELECT TC.ID, TC.TYPE, TC.NAME, TC.CRITICALTHRESHOLDCONDITION, TC.WARNINGTHRESHOLDCONDITION, "
					+ "TC.INFOTHRESHOLDCONDITION, TC.CRITICALTHRESHOLDVALUE, TC.WARNINGTHRESHOLDVALUE, TC.INFOTHRESHOLDVALUE, FC.*, PC.* FROM AM_THRESHOLDCONFIG TC LEFT JOIN AM_FLOAT_THRESHOLDCONFIG FC ON TC.ID=FC.ID LEFT JOIN AM_PATTERNMATCHERCONFIG PC ON TC.ID=PC.ID WHERE TC.ID > 2";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// Columns sharing a name, such as the three ID columns, collapse into one key
				// where the last non-null value wins.
				thresholdProfiles.put(rs.getInt(1), getHashMapfromResultSetRow(rs));
			}
			AMLog.debug("Cached Entries from AM_THRESHOLDCONFIG => " + thresholdProfiles.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void initActionProfileNames() {
		ResultSet rs = null;
		try {
			String query = "SELECT ID, NAME FROM AM_ACTIONPROFILE";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				actionIdVsName.put(rs.getInt(1), rs.getString(2));
			}
			AMLog.debug("Cached Entries from AM_ACTIONPROFILE => " + actionIdVsName.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Fills CRITICAL_TEXT, WARNING_TEXT and CLEAR_TEXT on each cached profile for the REST rows.
	 */
	private void initThresholdConfigRestAPIText() {
		for (Integer profileId : thresholdProfiles.keySet()) {
			HashMap<String, String> profile = thresholdProfiles.get(profileId);
			String profileType = profile.get("TYPE");

			String criticalCondition = profile.get("CRITICALTHRESHOLDCONDITION");
			String warningCondition = profile.get("WARNINGTHRESHOLDCONDITION");
			String clearCondition = profile.get("INFOTHRESHOLDCONDITION");
			String criticalValue = profile.get("CRITICALTHRESHOLDVALUE");
			String warningValue = profile.get("WARNINGTHRESHOLDVALUE");
			String clearValue = profile.get("INFOTHRESHOLDVALUE");

			// Adaptive custom-expression profiles take their three texts from the cache handler
			// and skip the condition parsing below.
			if (AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileId)) {

				HashMap<String, String> customExp = AMCacheHandler.getAdaptiveDetailsFromCache(profileId);
				profile.put("CRITICAL_TEXT", "Value " + customExp.get("critical"));
				profile.put("WARNING_TEXT", "Value " + customExp.get("warning"));
				profile.put("CLEAR_TEXT", "Value " + customExp.get("info"));

				continue;
			}
			// Type "3" profiles always use a single operator word and value for all three levels.
			if ("3".equals(profileType)) {
				profile.put("CRITICAL_TEXT", "Value " + getCondition(criticalCondition) + " " + criticalValue);
				profile.put("WARNING_TEXT", "Value " + getCondition(warningCondition) + " " + warningValue);
				profile.put("CLEAR_TEXT", "Value " + getCondition(clearCondition) + " " + clearValue);
			} else {
				// A compound condition such as "GT10ANDLT20" matches and is rendered by
				// parseAndGetCondition; anything else uses the single operator and its value, so
				// "GT" with "90" becomes "Value > 90".
				if (AMRegexUtil.matches(
						"(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",
						criticalCondition)) {
					String parsedCondition = parseAndGetCondition(criticalCondition);
					profile.put("CRITICAL_TEXT", "Value " + parsedCondition);
				} else {
					profile.put("CRITICAL_TEXT", "Value " + getCondition(criticalCondition) + " " + criticalValue);
				}

				if (AMRegexUtil.matches(
						"(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",
						warningCondition)) {
					String parsedCondition = parseAndGetCondition(warningCondition);
					profile.put("WARNING_TEXT", "Value " + parsedCondition);
				} else {
					profile.put("WARNING_TEXT", "Value " + getCondition(warningCondition) + " " + warningValue);
				}

				if (AMRegexUtil.matches(
						"(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",
						clearCondition)) {
					String parsedCondition = parseAndGetCondition(clearCondition);
					profile.put("CLEAR_TEXT", "Value " + parsedCondition);
				} else {
					profile.put("CLEAR_TEXT", "Value " + getCondition(clearCondition) + " " + clearValue);
				}
			}
		}

	}

	/**
	 * Builds one CSV fragment per profile holding exactly three quoted cells, critical, warning
	 * and clear, so it fills three columns where appendCsvContent puts it.
	 */
	private void initThresholdConfigText() {
		String csvQuote = "\"";
		String escapeQuotes = "\"\"";
		for (Integer profileId : thresholdProfiles.keySet()) {
			HashMap<String, String> profile = thresholdProfiles.get(profileId);
			String profileType = profile.get("TYPE");

			String criticalCondition = profile.get("CRITICALTHRESHOLDCONDITION");
			String warningCondition = profile.get("WARNINGTHRESHOLDCONDITION");
			String clearCondition = profile.get("INFOTHRESHOLDCONDITION");
			String criticalValue = profile.get("CRITICALTHRESHOLDVALUE");
			String warningValue = profile.get("WARNINGTHRESHOLDVALUE");
			String clearValue = profile.get("INFOTHRESHOLDVALUE");

			// Adaptive custom-expression profiles take their three expressions from the cache
			// handler.
			if (AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileId)) {
				StringBuilder sb = new StringBuilder();
				HashMap<String, String> customExp = AMCacheHandler.getAdaptiveDetailsFromCache(profileId);
				sb.append(csvQuote).append("Value ").append(customExp.get("critical"));
				sb.append(csvQuote).append(",");
				sb.append(csvQuote).append("Value ").append(customExp.get("warning"));
				sb.append(csvQuote).append(",");
				sb.append(csvQuote).append("Value ").append(customExp.get("info"));
				sb.append(csvQuote);
				profile.put("CSV_THRESHOLD_TEXT", sb.toString());
			} else {
				// For type "3" profiles each double quote in a value is doubled so it stays inside
				// its quoted cell.
				if ("3".equals(profileType)) {
					StringBuilder sb = new StringBuilder();
					sb.append(csvQuote).append("Value ").append(getCondition(criticalCondition)).append(" ")
							.append(criticalValue.replaceAll("\"", escapeQuotes));
					sb.append(csvQuote).append(",");
					sb.append(csvQuote).append("Value ").append(getCondition(warningCondition)).append(" ")
							.append(warningValue.replaceAll("\"", escapeQuotes));
					sb.append(csvQuote).append(",");
					sb.append(csvQuote).append("Value ").append(getCondition(clearCondition)).append(" ")
							.append(clearValue.replaceAll("\"", escapeQuotes));
					sb.append(csvQuote);
					profile.put("CSV_THRESHOLD_TEXT", sb.toString());
				} else {
					// Per level, a compound condition goes through parseAndGetCondition; otherwise
					// a fragment like "Value > 90" is built from the operator and value, and the
					// last cell carries no trailing comma.
					StringBuilder sb = new StringBuilder();
					if (AMRegexUtil.matches(
							"(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",
							criticalCondition)) {
						String parsedCondition = parseAndGetCondition(criticalCondition);
						sb.append(csvQuote).append("Value ").append(parsedCondition).append(csvQuote).append(",");
					} else {
						sb.append(csvQuote).append("Value ").append(getCondition(criticalCondition)).append(" ")
								.append(criticalValue);
						sb.append(csvQuote).append(",");
					}

					if (AMRegexUtil.matches(
							"(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",
							warningCondition)) {
						String parsedCondition = parseAndGetCondition(warningCondition);
						sb.append(csvQuote).append("Value ").append(parsedCondition).append(csvQuote).append(",");
					} else {
						sb.append(csvQuote).append("Value ").append(getCondition(warningCondition)).append(" ")
								.append(warningValue);
						sb.append(csvQuote).append(",");
					}

					if (AMRegexUtil.matches(
							"(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",
							clearCondition)) {
						String parsedCondition = parseAndGetCondition(clearCondition);
						sb.append(csvQuote).append("Value ").append(parsedCondition).append(csvQuote);
					} else {
						sb.append(csvQuote).append("Value ").append(getCondition(clearCondition)).append(" ")
								.append(clearValue);
						sb.append(csvQuote);
					}
					profile.put("CSV_THRESHOLD_TEXT", sb.toString());
				}
			}
		}

	}

	/**
	 * Walks every permitted top-level group, even unselected ones, so monitorsInGroups and the
	 * group info on cached objects cover all groups; only IDs under selected groups are queued.
	 */
	private void handleMonitorGroups(ArrayList<Integer> selectedGroups, boolean toWriteGroupInfo) throws IOException {
		ArrayList<Integer> moIDsToWrite = new ArrayList<>();
		try {
			// Kept parallel to moIDsToWrite: position i names the top-level group under which ID i
			// was found, so an ID under two top groups is queued once per group.
			ArrayList<Integer> groupForMOs = new ArrayList<>();
			for (Integer groupId : topLevelGroups) {
				if (isPrivilegedUser) {
					if (!resIdsForUser.contains(groupId)) {
						continue;
					}
				}
				// A TreeSet per group removes repeats within that group and orders its IDs
				// ascending.
				Set<Integer> configuredIDs = new TreeSet<>();
				getMOIDsUnderResource(groupId.intValue(), configuredIDs);
				if (selectedGroups == null || selectedGroups.contains(groupId)) {
					for (Integer moID : configuredIDs) {
						moIDsToWrite.add(moID);
						groupForMOs.add(groupId);
					}
				}
			}
			// A write failure is logged and swallowed below, so the later categories still run.
			if (toWriteGroupInfo) {
				writeOutput(moIDsToWrite, ALARM_CONFIGURED_MONITORS_IN_GROUPS, groupForMOs);
			}
			
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: handleMonitorGroups :: Exception for monitor groups handling: "+ selectedGroups+":: ExMsg:"+e.getMessage());
		}
		AMLog.debug("MOs having thresholdconfiguration and in Groups => " + moIDsToWrite.size());
	}

	/**
	 * Monitors never found directly under a group are walked for configured descendants; depends
	 * on handleMonitorGroups having filled monitorsInGroups.
	 */
	private void handleMonitorsNotInMG(boolean toWriteGroupInfo) throws IOException {
		ArrayList<Integer> moIDsToWrite = new ArrayList<>();
		try {
			for (Integer resID : topLevelMonitors) {
				if (isPrivilegedUser) {
					if (!resIdsForUser.contains(resID)) {
						continue;
					}
				}
				if (!monitorsInGroups.contains(resID)) {
					Set<Integer> configuredIDs = new TreeSet<>();
					getMOIDsUnderResource(resID.intValue(), configuredIDs);
					moIDsToWrite.addAll(configuredIDs);
				}
			}
			if (toWriteGroupInfo) {
				writeOutput(moIDsToWrite, ALARM_CONFIGURED_MONITORS_UNASSOCIATED);
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: handleMonitorsNotInMG :: Exception for monitors not in groups:: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MOs having thresholdconfiguration and not in Groups => " + moIDsToWrite.size());
	}


	/**
	 * Collects top-level groups with no configuration, then each permitted monitor and its
	 * descendants that have none; topLevelGroups already holds only permitted groups.
	 */
	private void handleUnConfiguredMOs(boolean toWrite) throws IOException {
		ArrayList<Integer> moIDsToWrite = new ArrayList<>();
		try {
			for (Integer haid : topLevelGroups) {
				if (!isAlarmConfigured(haid)) {
					moIDsToWrite.add(haid);
				}
			}

			for (Integer resID : topLevelMonitors) {
				if (isPrivilegedUser) {
					if (!resIdsForUser.contains(resID)) {
						continue;
					}
				}
				// A fresh TreeSet per monitor orders each monitor's unconfigured IDs with the
				// monitor ahead of higher-numbered children.
				Set<Integer> unConfiguredIDs = new TreeSet<>();
				if (!isAlarmConfigured(resID)) {
					unConfiguredIDs.add(resID);
				}
				getUnConfiguredMOs(resID, unConfiguredIDs);
				moIDsToWrite.addAll(unConfiguredIDs);
			}
			if (toWrite) {
				writeOutput(moIDsToWrite, NO_ALARM_CONFIGURED_MONITORS);
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: handleUnConfiguredMOs :: Exception for monitors not associated with thresholds:: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MOs not having thresholdconfiguration => " + moIDsToWrite.size());

	}

	/**
	 * Recursively adds cached descendants with no threshold or action mapping; monitor-level
	 * children, and datastore rows under any parent other than the named host type, are skipped
	 * together with their subtrees.
	 */
	private void getUnConfiguredMOs(int resourceID, Set<Integer> unConfiguredIDs) {
		try {
			Collection<Integer> childIDs = parentVsChilds.get(resourceID);
			if (childIDs != null && !childIDs.isEmpty()) {
				String parentMOType = getMOType(resourceID);
				for (Integer childID : childIDs) {
					try {
						if (moCache.containsKey(childID)) {
							String resType = getMOType(childID);
							if (isMonitorLevelResource(resType) || "VMWare ESX/ESXi_DataStore Details_ROW".equals(resType)
									&& !"VMWare ESX/ESXi".equals(parentMOType)) {
								continue;
							}

							if (!isAlarmConfigured(childID)) {
								unConfiguredIDs.add(childID);
							}
						}
						// The equality check stops only a resource listed as its own child;
						// children not cached are still descended into when valid.
						if (resourceID != childID.intValue() && isValidMO(childID)) {
							getUnConfiguredMOs(childID, unConfiguredIDs);
						}
					} catch (Exception e) {
						AMLog.info("ThresholdCsvUtil :: getUnConfiguredMOs :: Exception on unconfigured child resource "+childID+":parent:"+resourceID+":: ExMsg:"+e.getMessage());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.info("ThresholdCsvUtil :: getUnConfiguredMOs :: Exception recursing for unconfigured resource "+resourceID+":: ExMsg:"+e.getMessage());
		}
	}

	private void writeOutput(ArrayList<Integer> ids, int category) throws IOException {
		writeOutput(ids, category, null);
	}

	/**
	 * Batches IDs by 2000: 4500 IDs give batches of 2000, 2000 and 500, a batch closing when the
	 * count is a multiple of 2000 or reaches the list size.
	 */
	private void writeOutput(ArrayList<Integer> ids, int category, ArrayList<Integer> groupForMOs) throws IOException {
		try {
			int moCount = 0;
			int limit = 2000;
			int startIndex = 0;
			ArrayList<Integer> batchedIDs = new ArrayList<>();
			for (Integer moID : ids) {
				moCount++;
				batchedIDs.add(moID);
				// An empty list never closes a batch, so its REST key is not added and its CSV
				// section heading is not written.
				if (moCount % limit == 0 || (moCount == ids.size())) {
					HashMap<Integer, HashMap<Integer, ActionConfig>> actionConfigurations = null;
					// Category 3 passes null action data; its resources have no configuredAttrs
					// entry, so the row builders never read the null.
					if (category != NO_ALARM_CONFIGURED_MONITORS) {
						actionConfigurations = getActionMappingForResIDs(batchedIDs);
					}

					if (outputType == CSV_OUTPUT) {
						writeCSVOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex);
					} else if (outputType == REST_API_OUTPUT) {
						if (category == ALARM_CONFIGURED_MONITORS_IN_GROUPS) {
							writeRestAPIOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex,
									configuredMonitorsInMG);
							restAPIOutput.put("ConfiguredMonitors", configuredMonitorsInMG);
						} else if (category == ALARM_CONFIGURED_MONITORS_UNASSOCIATED) {
							writeRestAPIOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex,
									configuredMonitorsNotInMG);
							restAPIOutput.put("UnCategorizedMonitors", configuredMonitorsNotInMG);
						} else if (category == NO_ALARM_CONFIGURED_MONITORS) {
							writeRestAPIOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex,
									unConfiguredMonitors);
							restAPIOutput.put("unAssociatedMonitors", unConfiguredMonitors);
						}
					}
					// startIndex advances by one batch so the second batch reads groupForMOs from
					// position 2000 and stays aligned with its IDs.
					startIndex += limit;
					batchedIDs.clear();
				}
			}
		}catch(Exception e) {
			AMLog.info("ThresholdCsvUtil :: writeOutput :: Exception while writing output of type "+category+":: ExMsg:"+e.getMessage());
		}
		
	}

	/**
	 * groupIdIndex starts at the batch's offset into groupForMOs and moves one step per ID.
	 */
	private void writeCSVOutput(ArrayList<Integer> ids, int category,
			HashMap<Integer, HashMap<Integer, ActionConfig>> actionConfigurations, ArrayList<Integer> groupForMOs,
			int groupIdIndex) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Integer moID : ids) {
			int groupId = -1;
			if (groupForMOs != null) {
				groupId = groupForMOs.get(groupIdIndex);
			}
			appendCsvContent(moID, sb, category, actionConfigurations, groupId);
			groupIdIndex++;
		}
		csvWriter.append(sb);
		csvWriter.flush();
	}

	/**
	 * Adds one map per configured attribute of each resource, or a single map with empty threshold
	 * fields when the resource has none.
	 */
	private void writeRestAPIOutput(ArrayList<Integer> ids, int category,
			HashMap<Integer, HashMap<Integer, ActionConfig>> actionConfigurations, ArrayList<Integer> groupForMOs,
			int groupIdIndex, ArrayList<HashMap<String, String>> monitorsList) {

		for (Integer resourceID : ids) {
			try {
				// A resource missing from moCache throws here and is skipped by the catch, without
				// stopping the batch.
				ManagedObject mo = moCache.get(resourceID);
				String moType = mo.type;
				if (resTypeVsDisplayName.containsKey(moType)) {
					moType = resTypeVsDisplayName.get(moType);
				}
				// Commas in the formatted time are replaced with two spaces, the same text used in
				// CSV cells.
				String creationTime = FormatUtil.formatDT(mo.creationTime + "").replaceAll(",", "  ");

				int groupId = -1;
				if (groupForMOs != null) {
					groupId = groupForMOs.get(groupIdIndex);
					groupIdIndex++;
				}
				int childGroupId = -1;
				// For category 2 groupId stays -1, which getMODisplayName turns into an empty
				// string when no resource has that ID.
				String mgName = getMODisplayName(groupId);
	
				if(category == ALARM_CONFIGURED_MONITORS_IN_GROUPS) {
					// Rows below a monitor read their sub-group from the parent monitor's entry,
					// since the walk records group info only on monitor-level objects.
					if (isTabularMO(resourceID)) {
						ManagedObject parentMO = moCache.get(mo.parentMoId);
						childGroupId = parentMO.getSubGroupId(groupId);
					}else {
						childGroupId = mo.getSubGroupId(groupId);
					}
				}else if (category == NO_ALARM_CONFIGURED_MONITORS) {
					// Unconfigured rows list the names of all groups recorded on the object, while
					// a group row shows its own name.
					mgName = getMGInfoText(mo.getAllGroupIDs());
					if ("HAI".equals(mo.type)) {
						mgName = mo.displayName;
					}
				}

				HashMap<String, String> monitorInfo = new HashMap<>();
				monitorInfo.put("MonitorGroup", mgName);
				monitorInfo.put("SubGroup", getMODisplayName(childGroupId));
				monitorInfo.put("ParentMonitor", getMODisplayName(mo.parentMoId));
				monitorInfo.put("MonitorName", getEmptyIfNull(mo.monitorName));
				monitorInfo.put("moType", moType);
				monitorInfo.put("CreationTime", creationTime);
				monitorInfo.put("Attribute", "");
				monitorInfo.put("ThresholdProfile", "");
				monitorInfo.put("CriticalIf", "");
				monitorInfo.put("WarningIf", "");
				monitorInfo.put("ClearIf", "");
				monitorInfo.put("CriticalAction", "");
				monitorInfo.put("WarningAction", "");
				monitorInfo.put("ClearAction", "");

				if (configuredAttrs.get(resourceID) != null) {

					for (Integer attrID : configuredAttrs.get(resourceID)) {
						HashMap<String, String> moWithThresholdInfo = new HashMap<>();
						moWithThresholdInfo.putAll(monitorInfo);
						String entity = resourceID + "_" + attrID;
						// -1 marks an attribute with only action mappings, which leaves the
						// profile and condition fields empty.
						int profileID = entityVsProfile.getOrDefault(entity, -1);

						if (profileID != -1) {
							HashMap<String, String> profile = thresholdProfiles.get(profileID);
							moWithThresholdInfo.put("ThresholdProfile", profile.get("NAME"));
							moWithThresholdInfo.put("CriticalIf", profile.get("CRITICAL_TEXT"));
							moWithThresholdInfo.put("WarningIf", profile.get("WARNING_TEXT"));
							moWithThresholdInfo.put("ClearIf", profile.get("CLEAR_TEXT"));
						}

						String attrName = attributeIDVsDisplayName.get(attrID);
						moWithThresholdInfo.put("Attribute", attrName);

						// An attribute can be configured without an action entry here, because
						// unknown action IDs were filtered out per batch.
						if (actionConfigurations.containsKey(resourceID)) {
							ActionConfig config = actionConfigurations.get(resourceID).get(attrID);
							if (config != null) {
								moWithThresholdInfo.put("CriticalAction",
										getActionConfigurationText(config.criticalActions));
								moWithThresholdInfo.put("WarningAction",
										getActionConfigurationText(config.warningActions));
								moWithThresholdInfo.put("ClearAction", getActionConfigurationText(config.clearActions));
							}
						}
						monitorsList.add(moWithThresholdInfo);
					}
				} else {
					monitorsList.add(monitorInfo);
				}
			} catch (Exception e) {
				AMLog.info("ThresholdCsvUtil :: writeRestAPIOutput :: Exception on constructing RESTAPI response for "+resourceID+"::Category:"+category+":: ExMsg:"+e.getMessage());
			}
			
		}

	}

	/**
	 * Appends one CSV line per configured attribute of the resource, or one line with empty
	 * attribute, profile, condition and action cells when it has none.
	 */
	private void appendCsvContent(int resourceID, StringBuilder csv, int category,
			HashMap<Integer, HashMap<Integer, ActionConfig>> actionConfigurations, int groupId) {
		try {
			// Called before every row so a section heading lands just before the first row of its
			// category; the in-groups category has no heading of its own.
			appendCsvHeaders(csv, category);
			ManagedObject mo = moCache.get(resourceID);
			String moType = mo.type;
			if (resTypeVsDisplayName.containsKey(moType)) {
				moType = resTypeVsDisplayName.get(moType);
			}
			String creationTime = FormatUtil.formatDT(mo.creationTime + "").replaceAll(",", "  ");
			StringBuilder moData = new StringBuilder();
			int childGroupId = -1;
			// Category 2 gets -1 here, so its group cell is empty when no resource has that ID.
			String mgName = getMODisplayName(groupId);

			if(category == ALARM_CONFIGURED_MONITORS_IN_GROUPS) {
				// Rows below a monitor read their sub-group from the parent monitor's entry, since
				// group info is recorded only on monitor-level objects.
				if (isTabularMO(resourceID)) {
					ManagedObject parentMO = moCache.get(mo.parentMoId);
					childGroupId = parentMO.getSubGroupId(groupId);
				}else {
					childGroupId = mo.getSubGroupId(groupId);
				}
			} else if (category == NO_ALARM_CONFIGURED_MONITORS) {
				mgName = getMGInfoText(mo.getAllGroupIDs());
				if ("HAI".equals(mo.type)) {
					mgName = mo.displayName;
				}
			}

			// Names go through escapeQuotesForCSV, which doubles quotes; type and time are only
			// wrapped in quotes.
			moData.append(escapeQuotesForCSV(mgName)).append(",");
			moData.append(escapeQuotesForCSV(getMODisplayName(childGroupId))).append(",");
			moData.append(escapeQuotesForCSV(getMODisplayName(mo.parentMoId))).append(",");
			moData.append(escapeQuotesForCSV(mo.monitorName)).append(",");
			moData.append(addQuotes(moType)).append(",");
			moData.append(addQuotes(creationTime)).append(",");

			// Unconfigured resources get commas for all the remaining columns.
			if (configuredAttrs.get(resourceID) == null) {
				csv.append(moData);
				csv.append(",").append(",").append(",").append(",").append(",").append(",").append(",").append(",");
				csv.append(System.lineSeparator());
			} else {
				for (Integer attrID : configuredAttrs.get(resourceID)) {
					csv.append(moData);
					String entity = resourceID + "_" + attrID;
					int profileID = entityVsProfile.getOrDefault(entity, -1);
					String profileName = "";
					// Two commas stand for three empty condition cells when no profile maps this
					// attribute.
					String thresholdConfigText = ",,";
					if (profileID != -1) {
						profileName = thresholdProfiles.get(profileID).get("NAME");
						thresholdConfigText = thresholdProfiles.get(profileID).get("CSV_THRESHOLD_TEXT");
					}

					String attrName = attributeIDVsDisplayName.get(attrID);
					csv.append(addQuotes(attrName)).append(",");
					csv.append(addQuotes(profileName)).append(",");
					csv.append(thresholdConfigText).append(",");

					// Without an action entry, two commas leave the three action cells empty,
					// matching the three cells written otherwise.
					if (actionConfigurations.containsKey(resourceID)
							&& actionConfigurations.get(resourceID).containsKey(attrID)) {
						ActionConfig config = actionConfigurations.get(resourceID).get(attrID);
						csv.append(addQuotes(getActionConfigurationText(config.criticalActions))).append(",");
						csv.append(addQuotes(getActionConfigurationText(config.warningActions))).append(",");
						csv.append(addQuotes(getActionConfigurationText(config.clearActions)));
						config = null;

					} else {
						csv.append(",,");
					}

					csv.append(System.lineSeparator());
				}
			}
		}catch(Exception e) {
			AMLog.info("ThresholdCsvUtil :: appendCsvContent :: Exception on constructing CSV row for "+resourceID+":: ExMsg:"+e.getMessage());
			
		}
		
	}

	/**
	 * The first call writes the title row with reportGenerationTime and the column row; later
	 * calls add each category's section heading once.
	 */
	private void appendCsvHeaders(StringBuilder csv, int category) {
		if (!columnHeaderAppended) {
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.title"))).append(",");
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.creationtime",new String[] {reportGenerationTime})));
			csv.append("\n");
			String[] columns = { "\"Monitor Group\"", "\"Sub Group\"", "\"Parent Monitor\"", "\"Monitor Name\"",
					"\"Monitor Type\"", "\"Creation Time\"", "\"Attribute Name\"", "\"Threshold Profile\"",
					"\"Critical Condition\"", "\"Warning Condition\"", "\"Clear Condition\"", "\"Critical Action\"",
					"\"Warning Action\"", "\"Clear Action\"" };
			csv.append(String.join(",", columns) + "\n");
			columnHeaderAppended = true;
		}
		// Only one section heading can be added per call, which suffices since each call handles
		// one category.
		if (!unassociatedHeaderAppended && category == ALARM_CONFIGURED_MONITORS_UNASSOCIATED) {
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.mg.notassociated")) + "\n");
			unassociatedHeaderAppended = true;
		} else if (!unconfiguredHeaderAppended && category == NO_ALARM_CONFIGURED_MONITORS) {
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.no.alarms.configured")) + "\n");
			unconfiguredHeaderAppended = true;
		}
	}

	/**
	 * Starts a walk: a valid root is added when configured, a monitor root gets its own name as
	 * monitorName, and a group hierarchy list is started only for a group root.
	 */
	private void getMOIDsUnderResource(int resourceID, Set<Integer> configuredIDs) {
		try {
			if (isValidMO(resourceID)) {
				if (isAlarmConfigured(resourceID)) {
					configuredIDs.add(resourceID);
				}
				ManagedObject mo = moCache.get(resourceID);
				if (isMonitor(resourceID)) {
					mo.monitorName = mo.displayName;
				}
				ArrayList<Integer> groupHeirarchy = null;
				if (isMonitorGroup(resourceID)) {
					groupHeirarchy = new ArrayList<>();
				}
				getMOIDsUnderResource(resourceID, configuredIDs, null, null, 0, groupHeirarchy);
			}
		}catch(Exception e) {
			AMLog.info("ThresholdCsvUtil :: getMOIDsUnderResource :: Exception before recursing for resource "+resourceID+":: ExMsg:"+e.getMessage());
		}
	}

	/**
	 * parentGroupId is the top group, fixed at level 0; parentId is the nearest monitor ancestor;
	 * groupOrder lists the groups from the top down to the current resource.
	 */
	private void getMOIDsUnderResource(int resourceID, Set<Integer> configuredIDs, Integer parentGroupId,
			Integer parentId, int level, ArrayList<Integer> groupOrder) {
		try {
			Collection<Integer> childIDs = parentVsChilds.get(resourceID);
			if (childIDs != null && !childIDs.isEmpty()) {
				String parentMOType = getMOType(resourceID);
				ArrayList<Integer> groupInfoForNextLevel = null;
				// Each group adds itself and hands its children a clone, so siblings do not share
				// additions: under G1, subgroup G2's children see [G1, G2] and G3's see [G1, G3].
				if (isMonitorGroup(resourceID)) {
					if (level == 0) {
						parentGroupId = resourceID;
					}
					groupOrder.add(resourceID);
					groupInfoForNextLevel = (ArrayList<Integer>) groupOrder.clone();
				} else if (isMonitor(resourceID)) {
					parentId = resourceID;
				}
				for (Integer childID : childIDs) {
					try {
						if (moCache.containsKey(childID)) {
							String resType = getMOType(childID);
							boolean isTopLevelMO = isMonitorLevelResource(resType);
							// Datastore rows are followed only under the named host type;
							// monitor-level children are followed only under a group, since they
							// are walked as monitors of their own through topLevelMonitors.
							if ("VMWare ESX/ESXi_DataStore Details_ROW".equals(resType)
									&& !"VMWare ESX/ESXi".equals(parentMOType)
									|| level + 1 > 0 && isTopLevelMO && !"HAI".equals(parentMOType)) {
								continue;
							}
							ManagedObject mo = moCache.get(childID);
							boolean isMonitorGroup = "HAI".equals(mo.type);
							String childDisplayName = mo.displayName;
							// Monitor children under a group record the top group and the group
							// chain; other non-group children take their own name and the nearest
							// monitor ancestor as parent.
							if (isTopLevelMO) {
								mo.monitorName = childDisplayName;
								if ("HAI".equals(parentMOType)) {
									mo.addGroupInfo(parentGroupId, groupOrder);
								}
							} else if (!isMonitorGroup) {
								mo.monitorName = childDisplayName;
								mo.parentMoId = parentId;
							}

							// Any resource sitting directly under a group counts as in a group,
							// monitor or not.
							if ("HAI".equals(parentMOType)) {
								monitorsInGroups.add(childID);
							}

							if (isAlarmConfigured(childID)) {
								configuredIDs.add(childID);
							}
						}
						// Only a resource listed as its own child is excluded from recursion;
						// children not cached are still descended into when valid.
						if (resourceID != childID.intValue() && isValidMO(childID)) {
							getMOIDsUnderResource(childID.intValue(), configuredIDs, parentGroupId, parentId, level + 1,
									groupInfoForNextLevel);
						}
					} catch (Exception e) {
						AMLog.info("ThresholdCsvUtil :: getMOIDsUnderResource :: Exception while iterating childs of "+resourceID+"::childID:"+childID+":: ExMsg:"+e.getMessage());
					}
				}
			}
			
		}catch(Exception e) {
			AMLog.info("ThresholdCsvUtil :: getMOIDsUnderResource :: Exception while fetching childs info of "+resourceID+":: ExMsg:"+e.getMessage());
		}
		
	}

	/**
	 * Queries action mappings for one batch; columns by position are 1 resource, 2 attribute, 3
	 * severity and 4 action.
	 */
	private HashMap<Integer, HashMap<Integer, ActionConfig>> getActionMappingForResIDs(ArrayList<Integer> ids) {
		HashMap<Integer, HashMap<Integer, ActionConfig>> resourceVsActionConfig = new HashMap<>();
		ResultSet rs = null;
		try {
			String resourceIDs = "(" + joinAll(ids) + ")";
			rs = AMConnectionPool
					.executeQueryStmt("SELECT * FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN " + resourceIDs);
			while (rs.next()) {
				int id = rs.getInt(1);
				int actionID = rs.getInt(4);
				// Rows with an unknown action or a resource outside allResIds are dropped.
				if(actionIdVsName.containsKey(actionID) && isValidMO(id)) {
					int attrID = rs.getInt(2);
					int severity = rs.getInt(3);
					HashMap<Integer, ActionConfig> attrVsConfig = resourceVsActionConfig.get(id);
					if (attrVsConfig == null) {
						attrVsConfig = new HashMap<>();
						// The map for a new resource starts with an empty config for the first
						// attribute, which the lookup just below then finds and fills.
						attrVsConfig.put(attrID, new ActionConfig());
						resourceVsActionConfig.put(id, attrVsConfig);
					}

					ActionConfig config = attrVsConfig.get(attrID);
					if (config == null) {
						config = new ActionConfig();
						attrVsConfig.put(attrID, config);
					}
					config.addAction(actionID, severity);
				}

			}
			AMLog.debug("Resids count "+ids.size()+". Cached ActionMapping Entries:" + resourceVsActionConfig.size());
		}catch(Exception e) {
			// Rethrown unchecked; writeOutput catches it, logs it and writes no further batches
			// for that category.
			throw new RuntimeException("Exception while fetching ID speficic actions", e);
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resourceVsActionConfig;
	}

	/**
	 * Joins action names with spaces in the order the config holds their IDs; null or empty gives
	 * an empty string.
	 */
	private String getActionConfigurationText(ArrayList<Integer> actionIDs) {
		if (actionIDs == null || actionIDs.isEmpty()) {
			return "";
		}
		StringJoiner joiner = new StringJoiner(" ");
		actionIDs.forEach(actionID -> joiner.add(actionIdVsName.get(actionID)));
		return joiner.toString();
	}

	/**
	 * Joins group display names with spaces; an uncached group contributes an empty name.
	 */
	private String getMGInfoText(Set<Integer> groupIDs) {
		if (groupIDs == null || groupIDs.isEmpty()) {
			return "";
		}
		StringJoiner joiner = new StringJoiner(" ");
		groupIDs.forEach(groupId -> joiner.add(getMODisplayName(groupId)));
		return joiner.toString();
	}

	/**
	 * True unless the group appears in some child list, including when no mappings were loaded.
	 */
	private boolean isTopLevelGroup(int groupID) {
		boolean isTopLevel = true;
		for (Integer resourceID : parentVsChilds.keySet()) {
			Collection<Integer> childIDs = parentVsChilds.get(resourceID);
			if (childIDs.contains(groupID)) {
				isTopLevel = false;
				break;
			}
		}
		return isTopLevel;
	}

	/**
	 * True when the resource has any threshold or action mapping row loaded by the two mapping
	 * loaders.
	 */
	private boolean isAlarmConfigured(int resourceID) {
		return configuredAttrs.keySet().contains(resourceID);
	}

	private boolean isMonitorGroup(int resourceID) {
		return moCache.containsKey(resourceID) && "HAI".equals(moCache.get(resourceID).type);
	}

	/**
	 * Any type listed in AM_ManagedResourceType except the group type "HAI"; an unknown type is
	 * false.
	 */
	private boolean isMonitorLevelResource(String resourceType) {
		return !"HAI".equals(resourceType) && resTypeVsDisplayName.containsKey(resourceType);
	}

	/**
	 * Returns an empty string for any ID not in moCache, including -1.
	 */
	private String getMODisplayName(int resourceID) {
		String displayName = "";
		if (moCache.containsKey(resourceID)) {
			displayName = moCache.get(resourceID).displayName;
		}
		return displayName;
	}

	private String getMOType(int resourceID) {
		String resType = "";
		if (moCache.containsKey(resourceID)) {
			resType = moCache.get(resourceID).type;
		}
		return resType;
	}

	/**
	 * False for uncached resources, so isMonitor alone cannot tell an uncached monitor from a
	 * missing one.
	 */
	private boolean isMonitor(int resourceID) {
		if (moCache.containsKey(resourceID)) {
			String type = moCache.get(resourceID).type;
			return isMonitorLevelResource(type);
		}
		return false;
	}

	/**
	 * Cached objects that are neither groups nor monitor-level types, treated as rows below a
	 * monitor.
	 */
	private boolean isTabularMO(int resourceID) {
		if (moCache.containsKey(resourceID)) {
			String type = moCache.get(resourceID).type;
			return !"HAI".equals(type) && !isMonitorLevelResource(type);
		}
		return false;
	}
	
	/**
	 * True only for resources that passed the type filters and the user filter while loading.
	 */
	private boolean isValidMO(int resourceID) {
		return allResIds.contains(resourceID);
	}


	/**
	 * Null columns are left out, so callers get null for them; on failure the columns read so far
	 * are returned.
	 */
	private static HashMap<String, String> getHashMapfromResultSetRow(ResultSet rs) {
		HashMap<String, String> row = new HashMap<String, String>();
		try {
			ResultSetMetaData rsMeta = rs.getMetaData();
			int i = rsMeta.getColumnCount();
			for (int j = 1; j <= i; j++) {
				String columnValue = rs.getString(j);
				if (columnValue != null) {
					row.put(rsMeta.getColumnName(j).toUpperCase(), columnValue);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return row;
	}

	/**
	 * Maps operator codes to words, for example "GE" to ">=" and "CT" to "contains"; null or an
	 * unknown code gives an empty string.
	 */
	private String getCondition(String s) {
		if (s == null) {
			return "";
		}
		switch (s) {
		case "GT":
			return ">";
		case "GE":
			return ">=";
		case "LT":
			return "<";
		case "LE":
			return "<=";
		case "EQ":
			return "=";
		case "NE":
			return "!=";
		case "CT":
			return "contains";
		case "DC":
			return "does not contain";
		case "QL":
			return "equal to";
		case "NQ":
			return "not equal to";
		case "SW":
			return "starts with";
		case "EW":
			return "ends with";
		default:
			return "";
		}
	}

	/**
	 * Joins entries 0, 1, 4, 5 and 6 of AMRegexUtil.getThresholdGroups with spaces; it is called
	 * only after the compound regex matched, and a list shorter than seven entries throws.
	 */
	private String parseAndGetCondition(String condtionStr) {
		List<String> matchingGroups = AMRegexUtil.getThresholdGroups(condtionStr, true);
		StringBuilder sb = new StringBuilder();
		sb.append(matchingGroups.get(0)).append(" ");
		sb.append(matchingGroups.get(1)).append(" ");
		sb.append(matchingGroups.get(4)).append(" ");
		sb.append(matchingGroups.get(5)).append(" ");
		sb.append(matchingGroups.get(6));
		return sb.toString();
	}

	/**
	 * Produces a comma list such as "1,2,3" for the SQL IN clause.
	 */
	private String joinAll(List<Integer> values) {
		StringJoiner joiner = new StringJoiner(",");
		values.forEach(value -> joiner.add(value.toString()));
		return joiner.toString();
	}

	
	/**
	 * Doubles each quote and wraps the value, so a"b becomes "a""b"; null or empty yields an empty
	 * cell.
	 */
	private String escapeQuotesForCSV(String str) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		str = str.replaceAll("\"", "\"\"");
		return "\"" + str + "\"";
	}

	/**
	 * Wraps without doubling inner quotes; null or empty yields an empty cell.
	 */
	private String addQuotes(String str) {
		if (str == null || str.isEmpty()) {
			return "";
		}
		return "\"" + str + "\"";
	}

	private String getEmptyIfNull(String str) {
		return str == null ? "" : str;
	}

}
