/*
 * Builds the file-analysis dashboard as a single JSON object. getDashboardData calls one builder
 * per widget: the last scan time, yearly file-creation counts with a stale/non-business summary,
 * storage totals, the file-type distribution, top owners by size, and disk usage per drive. Most
 * builders run SQL produced by ADAPSQLQueryAPI from a view id looked up through DBObjectUtil. They
 * read result cells by position, in the alias order set up by getColumnsList. Each builder except
 * getDashboardData catches its own exceptions and logs them, so one failing widget returns
 * placeholders ("-", zeros or empty arrays) instead of aborting the whole dashboard.
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileAnalysisDashboardUtil {

	private static Logger logger = Logger.getLogger(FileAnalysisDashboardUtil.class.getSimpleName());

	/**
	 * Assembles every widget under a fixed key. getFileCreationByYear returns the year data and
	 * the junk view together, so its result is split into two top-level keys here.
	 */
	public static JSONObject getDashboardData(AdventNetResourceBundle rb) throws Exception {
		JSONObject dashboardData = new JSONObject();
		dashboardData.put("lastUpdated", getLastUpdatedTime());
		JSONObject json = getFileCreationByYear(rb);
		JSONObject fileCreationByYear = json.getJSONObject("fileCreationByYear");
		JSONArray junkView = json.getJSONArray("junkView");
		dashboardData.put("fileCreationByYear", fileCreationByYear);
		dashboardData.put("junkView", junkView);
		dashboardData.put("storageSummary", getStorageSummary());
		dashboardData.put("fileTypeDistributionGraphData", getFileDistributionGraphData());
		dashboardData.put("topUserStorageConsumption", getTopUserStorageConsumption(rb));
		dashboardData.put("diskUsageTable", getDiskUsageTable(rb));
		return dashboardData;
	}

	/**
	 * Returns the formatted LAST_UPDATED value of the first AUDFileAnalysisServer row, after
	 * sorting that column descending. Returns "-" when the table is empty or the lookup fails.
	 */
	public static String getLastUpdatedTime() {
		String lastUpdatedTime = "-";
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
			query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"));
			query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "LAST_UPDATED"));
			query.addSortColumn(new SortColumn(Column.getColumn("AUDFileAnalysisServer", "LAST_UPDATED"), false));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("AUDFileAnalysisServer");
				// LAST_UPDATED is stored in seconds and TimeUtil.formatDate is given milliseconds,
				// hence the multiplication by 1000.
				long lastUpdated = (Long) row.get("LAST_UPDATED");
				lastUpdatedTime = TimeUtil.formatDate(lastUpdated * 1000);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting Dashboard data - getLastUpdatedTime ", e);
		}
		return lastUpdatedTime;
	}

	/**
	 * Produces three per-year file-count arrays and a two-slice stale/non-business summary. The
	 * summary totals are sums of the stale and non-business year arrays.
	 */
	public static JSONObject getFileCreationByYear(AdventNetResourceBundle rb) {
		long startYear = 0;
		long endYear = 0;
		long staleCount = 0;
		long nonBusinessCount = 0;
		JSONObject fileCreationByYear = new JSONObject();
		try {
			// View id for the yearly count query; the CRITERIA parameter below is substituted into
			// it for each of the three passes.
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200300");
			ArrayList<HashMap<String, Object>> columnsList = getColumnsList(new String[] { "YEAR_CREATED", "filecount" });
			long timeLimit = getTimeLimit();
			String nonBusinessExtensions = getNonBusinessExtensions();
			// Filters in the same order as the keys in types: "1=1" applies no filter (all files),
			// the second keeps files last accessed before the configured cutoff, and the third
			// keeps files whose extension is in the media list.
			String criterias[] = {
					"1=1",
					"LAST_ACCESSED_TIME < " + Long.toString(timeLimit),
					"FILE_EXTENSION IN "
					+ nonBusinessExtensions
			};
			String types[] = {
					"totalYearBased",
					"staleYearBased",
					"nonbusinessYearBased"
			};
			// The total pass must run first, because it alone fixes startYear and endYear for all
			// three arrays.
			for (int i = 0; i < criterias.length && i < types.length; i++) {
				HashMap<String, String> inputParamsMap = new HashMap<>();
				inputParamsMap.put("CRITERIA", criterias[i]); 
				String query = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, null, inputParamsMap, new HashMap(), -1);
				ArrayList<ArrayList<HashMap<String, Object>>> resultList = QueryUtil.getRows(query, columnsList, new HashMap<>(), Boolean.FALSE);
				// A TreeMap keeps the years sorted, so firstKey and lastKey are the earliest and
				// latest years that have files.
				TreeMap<Long, Long> map = new TreeMap<Long, Long>();
				resultList.forEach(list -> {
					long yearCreated = Long.parseLong(list.get(0).get("COLUMN_VALUE").toString());
					long fileCount = Long.parseLong(list.get(1).get("COLUMN_VALUE").toString());
					map.put(yearCreated, fileCount);
				});
				// Only the unfiltered pass sets the year range. The stale and non-business arrays
				// then line up index by index with the total array, and any of their years outside
				// that range are dropped. If the total pass returns no rows, the range stays 0..0
				// and every array holds a single 0 entry.
				if (i == 0 && map.size() > 0) {
					startYear = map.firstKey();
					endYear = map.lastKey();
				}
				JSONArray jarr = new JSONArray();
				// Gaps are filled with 0. For example, total rows 2015→3 and 2017→5 give [3, 0, 5]
				// with startYear 2015.
				for (long year = startYear; year <= endYear; year++) {
					jarr.put(map.getOrDefault(year, 0l));
				}
				if (i == 1) {
					// Sums the stale array. The values come back from toList as Objects, so each
					// one is parsed through toString. An empty array gives 0.
					staleCount = (Long) jarr.toList().stream().reduce((a, b) -> Long.parseLong(a.toString()) + Long.parseLong(b.toString())).orElse(0l);
				}
				if (i == 2) {
					nonBusinessCount = (Long) jarr.toList().stream().reduce((a, b) -> Long.parseLong(a.toString()) + Long.parseLong(b.toString())).orElse(0l);
				}
				fileCreationByYear.put(types[i], jarr);
			}
			// startYear is published only when some year was found, so the client can label the
			// array indexes.
			if (startYear > 0) {
				fileCreationByYear.put("startYear", startYear);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting Dashboard data - getFileCreationByYear ", e);
		}
		JSONArray junkView = new JSONArray();
		// Both slices are added together when either count is positive; when both are zero the
		// junk view stays empty.
		if (staleCount > 0 || nonBusinessCount > 0) {
			JSONArray jarr = new JSONArray();
			jarr.put(rb.getString("adap.FileAnalysis.stale"));
			jarr.put(staleCount);
			junkView.put(jarr);

			jarr = new JSONArray();
			jarr.put(rb.getString("adap.BusinessReports.ReportsNonBusiness"));
			jarr.put(nonBusinessCount);
			junkView.put(jarr);
		}
		JSONObject retJson = new JSONObject();
		retJson.put("fileCreationByYear", fileCreationByYear);
		retJson.put("junkView", junkView);
		return retJson;
	}

	/**
	 * Converts the configured INPUT_DAYS into a cutoff in seconds, matching the unit it is
	 * compared with in the LAST_ACCESSED_TIME criterion. For example, 90 days gives the current
	 * millis minus 7,776,000,000, divided by 1000.
	 */
	private static long getTimeLimit() throws Exception {
		JSONObject configs = FileAnalysisServerHandler.getConfigurations();
		long days = Long.parseLong(configs.getString("INPUT_DAYS"));
		long daysInMilliSec = System.currentTimeMillis() - days * 24 * 60 * 60 * 1000;
		return daysInMilliSec / 1000;
	}

	/**
	 * Builds a SQL IN list of the scanned extensions that the JDK content-type table maps to
	 * image, video or audio types. Extensions it cannot map are left out.
	 */
	private static String getNonBusinessExtensions() throws Exception {
		long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200301");
		String query = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, null, new HashMap(), new HashMap(), -1);
		ArrayList<HashMap<String, Object>> columnList = getColumnsList(new String[] { "FILE_EXTENSION" });
		ArrayList<ArrayList<HashMap<String, Object>>> resultList = QueryUtil.getRows(query, columnList, new HashMap<>(), Boolean.FALSE);
		ArrayList<String> nonBusinessExtensions = new ArrayList<String>();
		resultList.forEach(list -> {
			String extension = list.get(0).get("COLUMN_VALUE").toString();
			// guessContentTypeFromName works on a file name, so a dot is prefixed to turn a bare
			// extension like "mp4" into a name it can look up.
			String contentType = URLConnection.guessContentTypeFromName("." + extension);
			if (contentType != null && (contentType.startsWith("image") || contentType.startsWith("video") || contentType.startsWith("audio"))) {
				// Doubling single quotes keeps each extension a valid SQL string literal once it
				// is placed inside the quoted list.
				nonBusinessExtensions.add(extension.replace("'", "''"));
			}
		});
		// For example, jpg and mp4 become ('jpg','mp4'), which is appended directly after
		// "FILE_EXTENSION IN ".
		return "('" + String.join("','", nonBusinessExtensions) + "')";
	}

	/**
	 * Reports total bytes analyzed, the file count and the folder count, plus file and folder
	 * density per 2^40 bytes. Each value is a display string, and "-" stays in place when its
	 * value cannot be computed.
	 */
	public static JSONObject getStorageSummary() {
		JSONObject storageSummary = new JSONObject();
		long totalAnalyzed = 0;
		long fileCount = 0;
		long filePerTB = 0;
		long folderCount = 0;
		long folderPerTB = 0;
		String totalAnalyzedString = "-";
		String fileCountString = "-";
		String filePerTBString = "-";
		String folderCountString = "-";
		String folderPerTBString = "-";
		long tb = 1024l * 1024l * 1024l * 1024l;
		try {
			long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200302");
			ArrayList<HashMap<String, Object>> columnList = getColumnsList(new String[] { "filecount", "sizesum" });
			// The same view runs twice: IS_DIRECTORY 0 supplies the file count and total size, and
			// 1 supplies the folder count. Each run is expected to return exactly one aggregate
			// row.
			for (Integer isDirectory: new Integer[] {0, 1}) {
				HashMap<String, String> inputParamsMap = new HashMap<>();
				inputParamsMap.put("IS_DIRECTORY", isDirectory.toString());
				String query = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, null, inputParamsMap, new HashMap(), -1);
				ArrayList<ArrayList<HashMap<String, Object>>> returnList = QueryUtil.getRows(query, columnList, new HashMap<>(), Boolean.FALSE);
				if (isDirectory.equals(0)) {
					fileCount = Long.parseLong(returnList.get(0).get(0).get("COLUMN_VALUE").toString());
					totalAnalyzed = Long.parseLong(returnList.get(0).get(1).get("COLUMN_VALUE").toString());
				} else if (isDirectory.equals(1)) {
					folderCount = Long.parseLong(returnList.get(0).get(0).get("COLUMN_VALUE").toString());				
				}
			}
			totalAnalyzedString = getSizeString(totalAnalyzed);
			fileCountString = NumberFormat.getInstance().format(fileCount);
			folderCountString = NumberFormat.getInstance().format(folderCount);
			// Density needs a nonzero total size, so with nothing analyzed the per-TB fields stay
			// "-". For example, 2,000,000 files in 2^39 bytes gives 2,000,000 / 2^39 × 2^40 =
			// 4,000,000 files per TB.
			if (totalAnalyzed > 0) {
				filePerTB = (long) (((double) fileCount / totalAnalyzed) * tb); 
				folderPerTB = (long) (((double) folderCount / totalAnalyzed) * tb); 
				filePerTBString = NumberFormat.getInstance().format(filePerTB);
				folderPerTBString = NumberFormat.getInstance().format(folderPerTB);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting Dashboard data - getStorageSummary ", e);
		}
		storageSummary.put("TotalAnalyzed", totalAnalyzedString);
		storageSummary.put("FileCount", fileCountString);
		storageSummary.put("FilePerTB", filePerTBString);
		storageSummary.put("FolderCount", folderCountString);
		storageSummary.put("FolderPerTB", folderPerTBString);
		return storageSummary;
	}

	public static JSONArray getFileDistributionGraphData() {
		JSONArray fileTypeDistributionGraphData = new JSONArray();
		try {
			long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200301");
			String query = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, null, new HashMap(), new HashMap(), -1);
			ArrayList<HashMap<String, Object>> columnList = getColumnsList(new String[] { "FILE_EXTENSION", "filecount" });
			ArrayList<ArrayList<HashMap<String, Object>>> resultList = QueryUtil.getRows(query, columnList, new HashMap<>(), Boolean.FALSE);
			resultList.forEach(list -> {
				String extension = list.get(0).get("COLUMN_VALUE").toString();
				try {
					Long count = Long.parseLong(list.get(1).get("COLUMN_VALUE").toString());
					JSONObject json = new JSONObject();
					json.put("name", extension);
					json.put("y", count);
					fileTypeDistributionGraphData.put(json);
				} catch (Exception e1) {
					logger.log(Level.SEVERE, "Exception while adding file type distribution graph data ", e1);
				}
			});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting Dashboard data - getFileDistributionGraphData ", e);
		}
		return fileTypeDistributionGraphData;
	}

	/**
	 * Builds a three-column table of owner, size in TB and percentage share. The share is taken
	 * over the total of all named owners, not only the rows shown.
	 */
	public static JSONObject getTopUserStorageConsumption(AdventNetResourceBundle rb) {
		JSONObject topUserStorageConsumption = new JSONObject();
		JSONArray tableHeadingList = new JSONArray();
		JSONArray tableDataList = new JSONArray();
		try {
			String headings[] = {
					rb.getString("adap.AUDReportColumns.column_display_name.User_Name"),
					rb.getString("adap.FileAnalysis.size_in_tb"),
					rb.getString("adap.CustomReportBean.Percentage")
			};
			for (String heading: headings) {
				JSONObject json = new JSONObject();
				json.put("is_visible", true);
				json.put("column_heading", true);
				json.put("column_display_name", heading);
				tableHeadingList.put(json);			
			}
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200303");
			ArrayList<HashMap<String, Object>> columnList = getColumnsList(new String[] { "FILE_OWNER", "sizesum" });
			long totalSize = 0;
			ArrayList<HashMap<String, Object>> userSizeList = new ArrayList<>();
			String query = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, null, new HashMap(), new HashMap(), -1);
			ArrayList<ArrayList<HashMap<String, Object>>> returnList = QueryUtil.getRows(query, columnList, new HashMap<>(), Boolean.FALSE);
			for (ArrayList<HashMap<String, Object>> list : returnList) {
				try {
					String owner = list.get(0).get("COLUMN_VALUE").toString();
					// Rows whose owner is "-" are left out of both the table and the total, so
					// they do not dilute the percentages.
					if (!owner.equalsIgnoreCase("-")) {
						long size = Long.parseLong(list.get(1).get("COLUMN_VALUE").toString());
						// Only the first five owners in query order are kept, while every owner's
						// size still adds to totalSize.
						if (userSizeList.size() < 5) {
							HashMap<String, Object> hashMap = new HashMap<>();
							hashMap.put("FILE_OWNER", owner);
							hashMap.put("FILE_SIZE", size);
							userSizeList.add(hashMap);
						}
						totalSize += size;
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception while adding owner list for dashboard data ", e);
				}
			}
			// The kept rows are ordered by ascending size before they are rendered.
			userSizeList.sort(Comparator.comparingLong(a -> Long.parseLong(a.get("FILE_SIZE").toString())));
			DecimalFormat decimalFormat = new DecimalFormat("#.##");
			long byteToTBFact = 1024L * 1024L * 1024L * 1024L;
			for (HashMap<String, Object> hashMap : userSizeList) {
				Long size = (Long) hashMap.get("FILE_SIZE");
				String owner = (String) hashMap.get("FILE_OWNER");
				JSONArray jarr = new JSONArray();
				
				JSONObject json = new JSONObject();
				json.put("is_data", true);
				json.put("column_value", owner);
				jarr.put(json);

				json = new JSONObject();
				json.put("is_data", true);
				// Sizes are converted from bytes to TB (2^40) with at most two decimals; for
				// example, 1.5 × 2^40 bytes shows as "1.5".
				json.put("column_value", decimalFormat.format((double) size / byteToTBFact));
				jarr.put(json);

				json = new JSONObject();
				json.put("is_data", true);
				// The percentage is truncated to a whole number. For example, 3 TB out of a 7 TB
				// total gives 42.
				json.put("column_value", (long) ((double) size / totalSize * 100));
				jarr.put(json);
				
				tableDataList.put(jarr);
			}
		} catch (Exception e) {			
			logger.log(Level.SEVERE, "Exception while getting Dashboard data - getTopUserStorageConsumption ", e);
		}
		topUserStorageConsumption.put("tableHeadingList", tableHeadingList);
		topUserStorageConsumption.put("tableDataList", tableDataList);
		return topUserStorageConsumption;
	}

	/**
	 * Builds a table with up to ten drive rows showing drive, server name, total, free, a
	 * used-space bar and used percent. The server name is resolved by joining each drive to its
	 * file-analysis server and then to that server's computer record.
	 */
	public static JSONObject getDiskUsageTable(AdventNetResourceBundle rb) {
		JSONObject diskUsageTable = new JSONObject();
		JSONArray tableHeadingList = new JSONArray();
		JSONArray tableDataList = new JSONArray();
		try {
			String headings[] = {
					rb.getString("adap.FileAnalysis.disk"),
					rb.getString("adap.Common.Text.ServerName"),
					rb.getString("adap.FileAnalysis.total_space"),
					rb.getString("adap.FileAnalysis.free_space"),
					rb.getString("adap.FileAnalysis.used_space"),
					rb.getString("adap.FileAnalysis.percent")
			};
			for (String heading: headings) {
				JSONObject json = new JSONObject();
				json.put("is_visible", true);
				json.put("column_heading", true);
				json.put("column_display_name", heading);
				tableHeadingList.put(json);			
			}
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDFileAnalysisDrive"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisDrive", "DRIVE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisDrive", "SERVER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisDrive", "FREE_SPACE"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisDrive", "DRIVE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisDrive", "TOTAL_SPACE"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"));
			selectQuery.addJoin(new Join("AUDFileAnalysisDrive", "AUDFileAnalysisServer", new String[] {"SERVER_ID"}, new String[] {"SERVER_ID"}, 2));
			selectQuery.addJoin(new Join("AUDFileAnalysisServer", "ADSMComputerGeneralDetails", new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, 2));
			// Sorting by FREE_SPACE ascending puts the drives with the least free space first, so
			// the ten-row limit keeps those.
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDFileAnalysisDrive", "FREE_SPACE"), true));
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator<?> driveRows = dataObject.getRows("AUDFileAnalysisDrive");
				// The limit counts only rows actually added. A drive without a matching server or
				// computer row is skipped and does not use up one of the ten slots.
				while (driveRows.hasNext() && tableDataList.length() < 10) {
					Row driveRow = (Row) driveRows.next();
					// The joined rows come back per table inside the DataObject, so the matching
					// server and computer rows are looked up again by key for each drive.
					Row serverRow = dataObject.getRow("AUDFileAnalysisServer", new Criteria(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"), driveRow.get("SERVER_ID"), 0));
					if (serverRow != null) {
						Row computerRow = dataObject.getRow("ADSMComputerGeneralDetails", new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), serverRow.get("OBJECT_GUID"), 0));
						if (computerRow != null) {
							String serverName = (String) computerRow.get("NAME");
							String driveName = (String) driveRow.get("DRIVE_NAME") ;
							long totalSpace = (Long) driveRow.get("TOTAL_SPACE");
							long freeSpace = (Long) driveRow.get("FREE_SPACE");
							long usedSpace = totalSpace - freeSpace;
							// Used space as a percentage of total. For example, 500 GB total and
							// 125 GB free gives 75, which is rendered truncated as "width:75%" for
							// the bar style and "75%" for the text.
							double usedSpacePercent = (usedSpace / (double) totalSpace) * 100;
							
							JSONArray jarr = new JSONArray();
							
							JSONObject json = new JSONObject();
							json.put("is_data", true);
							json.put("column_value", driveName);
							jarr.put(json);

							json = new JSONObject();
							json.put("is_data", true);
							json.put("column_value", serverName);
							jarr.put(json);

							json = new JSONObject();
							json.put("is_data", true);
							json.put("column_value", getSizeString(totalSpace));
							jarr.put(json);

							json = new JSONObject();
							json.put("is_data", true);
							json.put("column_value", getSizeString(freeSpace));
							jarr.put(json);

							json = new JSONObject();
							json.put("is_progress_bar", true);
							json.put("column_value", String.format("width:%d%%", (long) usedSpacePercent));
							json.put("column_colour", "progress progress-blue");
							jarr.put(json);

							json = new JSONObject();
							json.put("is_data", true);
							json.put("column_value", String.format("%d%%", (long) usedSpacePercent));
							jarr.put(json);
							
							tableDataList.put(jarr);
						}
					}
				}							
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting Dashboard data - getDiskUsageTable ", e);
		}
		diskUsageTable.put("tableHeadingList", tableHeadingList);
		diskUsageTable.put("tableDataList", tableDataList);
		return diskUsageTable;
	}
	
	/**
	 * Scales a byte count by 1024 at each step until it drops below 1024, stopping at TB, and
	 * prints up to two decimals. For example, 1,572,864 bytes → 1536 KB → "1.5 MB". Zero or
	 * negative input returns "0" with no unit.
	 */
	private static String getSizeString(long sizeLong) {
		double size = (double) sizeLong;
		DecimalFormat decimalFormat = new DecimalFormat("#.##"); 
		if(size <= 0) {
            return "0";
        }
        if(size < 1024) {
        	return decimalFormat.format(size) + " Bytes";
        }
        size /= 1024;
        if(size < 1024) {
        	return decimalFormat.format(size) + " KB";
        }
        size /= 1024;
        if(size < 1024) {
        	return decimalFormat.format(size) + " MB";
        }
        size /= 1024;
        if(size < 1024) {
        	return decimalFormat.format(size) + " GB";
        }
        size /= 1024;
        return decimalFormat.format(size) + " TB";
	}

	/**
	 * Wraps each alias in a map under COLUMNALIAS, preserving the given order. Callers rely on
	 * that order because they read each result row's COLUMN_VALUE cells by index.
	 */
	private static ArrayList<HashMap<String, Object>> getColumnsList(String[] columns) {
		ArrayList<HashMap<String, Object>> columnsList =  new ArrayList<>();
		for (String column: columns) {
			HashMap<String, Object>  hashMap = new HashMap<>();
			hashMap.put("COLUMNALIAS", column);
			columnsList.add(hashMap); 
		}
		return columnsList;
	}
}
