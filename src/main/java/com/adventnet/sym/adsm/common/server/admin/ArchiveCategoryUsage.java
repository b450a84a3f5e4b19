/*
 * Measures how much disk space archived audit data takes per category and over what time span, and
 * builds JSON summaries for display. Building the singleton runs updateStorageType, which reads
 * the backup configuration table and records two things for each lower-cased table name: whether
 * its data sits in relational tables or in a data repository, and its localized display name.
 * getCategoryInfo then gathers per-table rows, either from the main, restored and frozen metadata
 * tables or from repository block metadata. formOverAllData folds each row's size and time range
 * into a shared map of running totals. Static helpers count rows, group column values and look for
 * repeated records in a single table.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.preserve.archive.BackupTableUtil;
import com.adventnet.sym.adsm.common.server.sql.DumpFileToDB;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveCategoryUsage {
	
	/**
	 * Where a category's data lives. DB_TYPE rows are read from the relational metadata tables,
	 * and DE_TYPE rows from the block metadata of a repository returned by
	 * getDataRepositoryIfExists.
	 */
	public static enum DataStorageType {
		DB_TYPE,
		DE_TYPE;
	}
	
	/**
	 * Keyed by lower-cased table name and filled only by updateStorageType, which the constructor
	 * runs. Until the first instance exists these static maps are empty. They are plain HashMaps
	 * written without locking.
	 */
	private static final Map<String, String> CATEGORY_DISPLAY_NAME = new HashMap<String, String>();
	private static final Map<String, DataStorageType> DATA_STORAGE_TYPE = new HashMap<String, DataStorageType>();
	/**
	 * Pseudo table name for imported events. It has no config row, is always mapped to DB_TYPE,
	 * and its metadata rows are picked by the IMPORT_TABLE flag instead of by TABLE_NAME.
	 */
	public static final String IMPORTS = "importedevt";
	
	/**
	 * Keys of the running-totals map that formOverAllData updates and its callers read back. Min
	 * and max are epoch seconds; the two sizes are bytes.
	 */
	private static final String OVERALL_MAX = "overAllmax";
	private static final String OVERALL_MIN = "overAllmin";
	private static final String OVERALL_SIZE = "overAllSize";
	private static final String OVERALL_ZIP_SIZE = "overAllZipSize";
	
	private static Logger logger = Logger.getLogger(ArchiveCategoryUsage.class.getSimpleName());
	
	/**
	 * Holder-based singleton: the first call builds the instance, and that fills the static maps.
	 */
	public static ArchiveCategoryUsage getInstance()
	{
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * The lookup is case-insensitive because keys are stored lower-cased. Any name that is not
	 * configured falls back to DB_TYPE, including every name asked for before the maps are filled.
	 * A null tableName throws NullPointerException.
	 */
	public static DataStorageType getStorageType(String tableName)
	{
		if(DATA_STORAGE_TYPE.containsKey(tableName.toLowerCase()))
		{
			return DATA_STORAGE_TYPE.get(tableName.toLowerCase());
		}
		return DataStorageType.DB_TYPE;
	}
	
	/**
	 * Only config rows whose IMPORTLOG_TABLE is false are read. A table counts as DE_TYPE when a
	 * repository exists for its lower-cased name, and as DB_TYPE otherwise. CATEGORY_DISPLAY_NAME
	 * holds a resource-bundle key that is resolved through the current bundle. An exception is
	 * printed and ends the loop, which leaves the maps partly filled and skips the IMPORTS
	 * entries.
	 */
	private static void updateStorageType(){
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDBackupDataConfig"));
			Criteria crit = new Criteria(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"), false, 0);
			selectQuery.setCriteria(crit);
			selectQuery.addSelectColumn(Column.getColumn("AUDBackupDataConfig", "TABLE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AUDBackupDataConfig", "CATEGORY_DISPLAY_NAME"));
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			Iterator<Row> iterator = dataObject.getRows("AUDBackupDataConfig");
			while(iterator.hasNext()){
				Row row = iterator.next();
				String tableName = row.get("TABLE_NAME").toString().toLowerCase();
				CtlrDataRepository repo = DE.DR().getDataRepositoryIfExists(tableName);
				if(repo == null){
					DATA_STORAGE_TYPE.put(tableName, DataStorageType.DB_TYPE);
				}else{
					DATA_STORAGE_TYPE.put(tableName, DataStorageType.DE_TYPE);
				}
				String categoryName = rb.getString((String) row.get("CATEGORY_DISPLAY_NAME"));
				CATEGORY_DISPLAY_NAME.put(tableName, categoryName);
			}
			// The IMPORTS entries are added after the loop, so they are present even when no
			// config row matched.
			CATEGORY_DISPLAY_NAME.put(IMPORTS, rb.getString("adap.AUDCategories.category_name.imported.evt"));
			DATA_STORAGE_TYPE.put(IMPORTS, DataStorageType.DB_TYPE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes both static maps. Since getInstance hands out one shared instance, this normally
	 * runs once, but every further construction rebuilds the entries.
	 */
	public ArchiveCategoryUsage (){
		updateStorageType();
	}
	
	/**
	 * START_TIME and END_TIME must parse as longs, or a NumberFormatException reaches the caller
	 * and ends its row loop. A TABLE_SIZE of "-" is replaced by "0.0 Bytes" so that getSizeInBytes
	 * still receives a size string.
	 */
	private void formDBTypeOverAllData(Row row, Map<String, Long> overAllData, JSONArray tableList) throws Exception {
		String tableName = row.get("LOOKUP_TABLENAME").toString();
		Long tableStartTime = Long.parseLong(row.get("START_TIME").toString());
		Long tableEndTime = Long.parseLong(row.get("END_TIME").toString());
		String tableSize = "0.0 Bytes";
		if(!row.get("TABLE_SIZE").toString().equals("-")){
			tableSize = row.get("TABLE_SIZE").toString();
		}
		
		JSONObject tableMap = formOverAllData(overAllData, tableName, tableSize, tableStartTime, tableEndTime);
		tableList.put(tableMap);
	}
	
	/**
	 * Block entries carry a byte count in size. It is first turned into a display string so that
	 * both storage types go through formOverAllData. getLong throws JSONException when a range or
	 * size key is missing.
	 */
	private void formDETypeOverAllData(JSONObject rowObj, Map<String, Long> overAllData, JSONArray tableList) throws Exception{
		String tableName = rowObj.optString("block_name");
		Long tableStartTime = rowObj.getLong("range_from");
		Long tableEndTime = rowObj.getLong("range_to");
		Long sizeInBytes = rowObj.getLong("size");
		String tableSize = CommonUtil.getSizeStr(sizeInBytes);
		
		JSONObject tableMap = formOverAllData(overAllData, tableName, tableSize, tableStartTime, tableEndTime);
		tableList.put(tableMap);
	}
	
	/**
	 * Builds the entry for one table and updates the totals in overAllData in place. Calls that
	 * share one map therefore accumulate across main, restored and block rows. The size is parsed
	 * back to bytes from the display string, so the total carries whatever rounding that string
	 * has.
	 */
	private JSONObject formOverAllData(Map<String, Long> overAllData, String name, String size, Long from, Long to) throws Exception{
		JSONObject tableMap = new JSONObject();
		Long overAllSize = overAllData.containsKey(OVERALL_SIZE) ? overAllData.get(OVERALL_SIZE) : 0L;
		Long overAllmin = overAllData.containsKey(OVERALL_MIN) ? overAllData.get(OVERALL_MIN) : 0L;
		Long overAllmax = overAllData.containsKey(OVERALL_MAX) ? overAllData.get(OVERALL_MAX) : 0L;
		
		String fromTime = "-";
		String toTime = "-";
		
		// Times are epoch seconds, multiplied by 1000 for Date. An end time of zero or less leaves
		// both displayed times as "-".
		if(to > 0L){
			try{
			fromTime = TimeUtil.getSimpleDateFormat(new Date(from*1000L));
			toTime = TimeUtil.getSimpleDateFormat(new Date(to*1000L));
			}catch(ArrayIndexOutOfBoundsException ae){
				logger.info("DEBUG dateFormat :: "+TimeUtil.getDateFormat());
				logger.info("DEBUG timeZone :: "+TimeUtil.getTimeZoneId());
				logger.info("DEBUG from date :: "+new Date(from*1000L));
				logger.info("DEBUG to date :: "+new Date(to*1000L));
				throw ae;
			}
		}
		// Zero means "unset" for the minimum, so the first non-zero start replaces it, and a zero
		// start is never taken. Example: a stored min of 0 followed by rows starting at 500 and
		// then 300 gives 500, then 300.
		if((overAllmin > from ||overAllmin.equals(0L)) && !from.equals(0L) ){
			overAllmin = from;
		}
		// The maximum takes any larger end and also replaces a stored zero, even with another
		// zero.
		if(overAllmax < to || overAllmax.equals(0L) ){
			overAllmax = to;
		}
		
		overAllSize = overAllSize + CommonUtil.getSizeInBytes(size);
		tableMap.put("table_name", name);
		tableMap.put("table_size", size);
		tableMap.put("fromTime", fromTime);
		tableMap.put("toTime", toTime);
		
		overAllData.put(OVERALL_SIZE, overAllSize);
		overAllData.put(OVERALL_MIN, overAllmin);
		overAllData.put(OVERALL_MAX, overAllmax);
		
		return tableMap;
	}

	/**
	 * Builds the display object for one category. For DB_TYPE it reads the filtered table list, an
	 * unfiltered total and the frozen backup size. For DE_TYPE it reads only the filtered and
	 * unfiltered block lists, so frozenData stays empty and total_frozen_size is "". tablePrefix
	 * should be the lower-cased map key, otherwise category_name is absent. On any exception the
	 * trace is printed and the keys put so far are returned.
	 */
	public JSONObject getCategoryInfo(String tablePrefix, Long totalAuditAndImportSize, JSONObject searchData,
			Long startTime, Long endTime) {
		JSONObject categoryMap = new JSONObject();
		try{
			JSONObject tableData = new JSONObject();
			JSONObject totalData = new JSONObject();
			JSONObject frozenData = new JSONObject();
			if(getStorageType(tablePrefix).equals(DataStorageType.DB_TYPE)){
				tableData = getInfoFromDBModule(tablePrefix, searchData, startTime, endTime);
				totalData = getInfoFromDBModule(tablePrefix, null, null, null);
				frozenData = getFrozenInfoFromDBModule(tablePrefix, null, null, null);
			}else if(getStorageType(tablePrefix).equals(DataStorageType.DE_TYPE)){
				tableData = getInfoFromDEModule(tablePrefix, startTime, endTime);
				totalData = getInfoFromDEModule(tablePrefix, null, null);
			}
			String overAllMinStr = "-";
			// A zero minimum means no row had a start time, and it is shown as "-".
			if(tableData.getLong(OVERALL_MIN) > 0l){
				overAllMinStr = TimeUtil.getSimpleDateFormat(new Date(tableData.getLong(OVERALL_MIN)*1000L));
			}
			String overAllMaxStr ="-";
			if(tableData.getLong(OVERALL_MIN) > 0l){
				overAllMaxStr = TimeUtil.getSimpleDateFormat(new Date(tableData.getLong(OVERALL_MAX)*1000L));
			}
			// The range label is added only when both bounds are given. It passes the seconds
			// converted to milliseconds to formatDate.
			if(startTime != null && endTime != null){
				AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
				String timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(startTime*1000L), TimeUtil.formatDate(endTime*1000L)});
				categoryMap.put("timeString", timeString);
			}
			String overAllSizeStr = tableData.optString(OVERALL_SIZE);
			
			categoryMap.put("category_name", CATEGORY_DISPLAY_NAME.get(tablePrefix));
			categoryMap.put("overAllminTime", overAllMinStr);
			categoryMap.put("overAllmaxTime", overAllMaxStr);
			categoryMap.put("category_size", overAllSizeStr);
			categoryMap.put("total_category_size", totalData.optString(OVERALL_SIZE));
			categoryMap.put("total_frozen_size", frozenData.optString(OVERALL_ZIP_SIZE));
			categoryMap.put("table_data", tableData.get("dataList"));
			// The sizes are parsed back to bytes from the display strings. The percent uses
			// integer division, which rounds down: 300 bytes out of a 1000-byte total gives 30. A
			// total of zero leaves the percent at 0 instead of dividing by zero.
			Long categorySize = CommonUtil.getSizeInBytes(overAllSizeStr);
			Long percent = 0L;
			if(totalAuditAndImportSize > 0L){
				percent = categorySize*100l/totalAuditAndImportSize;
			} 
			Long totCategorySize = CommonUtil.getSizeInBytes(totalData.optString(OVERALL_SIZE));
			Long totalPercent = 0L;
			if(totalAuditAndImportSize > 0L){
				totalPercent = totCategorySize*100l/totalAuditAndImportSize;
			}
			// Percentages are blank and hidden unless the category is DB_TYPE.
			// getTotalCategorySize adds only DB_TYPE categories and imports into the total passed
			// in.
			categoryMap.put("category_percentage", "");
			categoryMap.put("show_category_percentage", false);
			if(getStorageType(tablePrefix).equals(DataStorageType.DB_TYPE)){
				categoryMap.put("total_audit_and_import_size", CommonUtil.getSizeStr(totalAuditAndImportSize));
				categoryMap.put("show_category_percentage", true);
				categoryMap.put("category_percentage", percent+"%");
				categoryMap.put("total_category_percentage", totalPercent+"%");
			}
			// The class comes from the filtered percent. That percent stays 0 for DE_TYPE, which
			// gives "progress-bar-success".
			categoryMap.put("category_class", getPercentClass(percent));
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return categoryMap;
	}
	
	/**
	 * Below 40 gives success, 40 to 79 gives warning, and 80 or more gives danger; for example 79
	 * is warning and 80 is danger. A null percent throws when unboxed.
	 */
	private static String getPercentClass(Long percent){
		if(percent < 40) return "progress-bar-success";
		if(percent < 80) return "progress-bar-warning";
		return "progress-bar-danger";
	}
	
	/**
	 * Maps display name to size string for every configured category except IMPORTS. The loop runs
	 * over a copy of the key set in HashMap order, so the result's order does not follow the
	 * configuration order. updateDBSizeHistory runs first, and an exception there or in any
	 * category returns the entries gathered so far.
	 */
	public LinkedHashMap<String, String> getCategorySizeLinkedHashMap() {
		LinkedHashMap<String,String> archiveMap = new LinkedHashMap<String,String>();
		try{
			DiskSpaceAnalysis.updateDBSizeHistory();
			for (String tablePrefix: DATA_STORAGE_TYPE.keySet().toArray(new String[0])) {
					if(tablePrefix.equals(IMPORTS)){
						continue;
					}
					DataStorageType storagetype = getStorageType(tablePrefix);
					if(storagetype.equals(DataStorageType.DB_TYPE)){
						// The grand total is recomputed for every DB_TYPE category, rescanning all
						// DB categories each time. Only the category_size of the result is kept
						// here.
						Long totalAuditAndImportSizeFromDB =ArchiveCategoryUsage.getInstance().getTotalAuditAndImportSize();
						JSONObject categoryMap = getCategoryInfo(tablePrefix, totalAuditAndImportSizeFromDB, null, null, null);
						archiveMap.put(CATEGORY_DISPLAY_NAME.get(tablePrefix), categoryMap.optString("category_size"));
					}else if(storagetype.equals(DataStorageType.DE_TYPE)){
						// A DE_TYPE size comes directly from the repository's disk size, keyed by
						// repository name, not from its block metadata.
						CtlrDataRepository repo = DE.DR().getDataRepositoryIfExists(tablePrefix.toLowerCase());
						JSONArray nodeArray = new JSONArray().put(repo.getRepositoryName());
						JSONObject mainDRSizeJsn = DE.DR().nodeActions().fetchMainDRBlocksDiskSize(nodeArray);
						Long categorySize = mainDRSizeJsn.getJSONObject("dr_disk_size").getLong(repo.getRepositoryName());
						archiveMap.put(CATEGORY_DISPLAY_NAME.get(tablePrefix), CommonUtil.getSizeStr(categorySize));
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return archiveMap;
	}
	
	/**
	 * Adds two row sets into one totals map. The first is restored backup rows whose DUMP_TIME
	 * passes the test against the limit derived from the archive's noOfDays. The second is main
	 * metadata rows bounded by an end time noOfDays before now; for example, 30 days gives now
	 * minus 2,592,000 seconds. The archive value is cast from Object, so it must be a Long. Only
	 * JSONException is caught.
	 */
	private Long getDBRetensionData(String tablePrefix, Long noOfDays){
		Long retensionSize = 0l;
		try{
			JSONObject info = BackupTableUtil.getArchiveInfo();
			long dumpDays = (long)info.get("noOfDays");
			Long dumpTime = System.currentTimeMillis()/1000l - (dumpDays * 24l*60l*60l);
			Long endTime = System.currentTimeMillis()/1000l - (noOfDays * 24l*60l*60l);
			Map<String, Long> overAllData = new HashMap<String, Long>();
			getInfoFromRestoredDBModule(overAllData, tablePrefix, null, null, null, dumpTime);
			// includeMainTable is false here, so the live table named tablePrefix is not pulled in
			// through the LOOKUP_TABLENAME clause.
			getInfoFromMainDBModule(overAllData, tablePrefix, null, null, endTime, false);
			retensionSize = overAllData.containsKey(OVERALL_SIZE) ? overAllData.get(OVERALL_SIZE) : 0L;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return retensionSize;
	}
	
	/**
	 * Asks for the disk size of the repository's blocks older than noOfDays and reads the answer
	 * keyed by repository name. Any exception, including one from a missing repository, is printed
	 * and the size stays 0.
	 */
	private Long getDERetensionData(String tablePrefix, Long noOfDays){
		Long retensionSize = 0l;
		try{
			CtlrDataRepository repo = DE.DR().getDataRepositoryIfExists(tablePrefix.toLowerCase());
			JSONArray drList = new JSONArray();
			JSONObject daysJson = new JSONObject();
			daysJson.put("dr_name", repo.getRepositoryName());
			daysJson.put("retention_days", noOfDays);
			drList.put(daysJson);
			JSONObject mainDRRetensionJsn = DE.DR().nodeActions().fetchMainDRBlocksDiskSizeOlderThan(drList);
			retensionSize = mainDRRetensionJsn.getJSONObject("dr_disk_size").getLong(repo.getRepositoryName());
		}catch(Exception e){
			e.printStackTrace();
		}
		return retensionSize;
	}
	
	/**
	 * Main-table rows come first in dataList, followed by restored backup rows, each set in its
	 * query order. Both share one totals map, so the size and time range span both sets. The size
	 * is stored as a display string and min and max as seconds, each 0 when no row set them.
	 */
	private JSONObject getInfoFromDBModule(String tablePrefix, JSONObject searchData, Long startTime, Long endTime){
		JSONObject tableData = new JSONObject();
		Long overAllSize = 0L;
		try {
			Map<String, Long> overAllData = new HashMap<String, Long>();
			JSONArray metaInfoList = getInfoFromMainDBModule(overAllData, tablePrefix, searchData, startTime, endTime, true);
			JSONArray backupMetaInfoList = getInfoFromRestoredDBModule(overAllData, tablePrefix, searchData, startTime, endTime, null);
			for(int i=0;i<backupMetaInfoList.length();i++){
				metaInfoList.put(backupMetaInfoList.get(i));
			}
			overAllSize = overAllData.containsKey(OVERALL_SIZE) ? overAllData.get(OVERALL_SIZE) : 0L;
			Long overAllmax = overAllData.containsKey(OVERALL_MAX) ? overAllData.get(OVERALL_MAX) : 0L;
			Long overAllmin = overAllData.containsKey(OVERALL_MIN) ? overAllData.get(OVERALL_MIN) : 0L;
			tableData.put("dataList", metaInfoList);
			tableData.put(OVERALL_MIN, overAllmin);
			tableData.put(OVERALL_MAX, overAllmax);
			tableData.put(OVERALL_SIZE, CommonUtil.getSizeStr(overAllSize));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tableData;
	}
	
	/**
	 * Only OVERALL_ZIP_SIZE is returned, as a display string. The array built by
	 * getInfoFromFrozenDBModule is not used.
	 */
	private JSONObject getFrozenInfoFromDBModule(String tablePrefix, JSONObject searchData, Long startTime, Long endTime){
		JSONObject tableData = new JSONObject();
		Long overAllSize = 0L;
		try {
			Map<String, Long> overAllData = new HashMap<String, Long>();
			getInfoFromFrozenDBModule(overAllData, tablePrefix, searchData, startTime, endTime, null);
			overAllSize = overAllData.containsKey(OVERALL_ZIP_SIZE) ? overAllData.get(OVERALL_ZIP_SIZE) : 0L;
			
			tableData.put(OVERALL_ZIP_SIZE, CommonUtil.getSizeStr(overAllSize));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tableData;
	}
	
	/**
	 * Null bounds become 0 because getInfoFromMainDEModule unboxes them and treats 0 as "no
	 * range". Main blocks are followed by defrosted blocks, and both feed one totals map. The
	 * totals are copied without defaults, unlike the DB path.
	 */
	private JSONObject getInfoFromDEModule(String tablePrefix, Long startTime,
			Long endTime) {
		JSONObject tableData = new JSONObject();
		try {
			Map<String, Long> overAllData = new HashMap<String, Long>();
			if(startTime == null){
				startTime = 0L;
			}
			if(endTime == null){
				endTime = 0L;
			}
			JSONArray mainDEInfoList = getInfoFromMainDEModule(overAllData, tablePrefix, startTime, endTime);
			JSONArray restoredDEInfoList = getInfoFromRestoredDEModule(overAllData, tablePrefix, startTime, endTime);
			for(int i=0;i<restoredDEInfoList.length();i++){
				mainDEInfoList.put(restoredDEInfoList.get(i));
			}
			tableData.put("dataList", mainDEInfoList);
			tableData.put(OVERALL_MIN, overAllData.get(OVERALL_MIN));
			tableData.put(OVERALL_MAX, overAllData.get(OVERALL_MAX));
			tableData.put(OVERALL_SIZE, CommonUtil.getSizeStr(overAllData.get(OVERALL_SIZE)));
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tableData;
	}

	/**
	 * Selects AUDMetaTable rows for the category, by TABLE_NAME equal to tablePrefix or, for
	 * IMPORTS, by the IMPORT_TABLE flag. A time clause is ANDed on when a bound is non-zero. The
	 * rows are ordered by START_TIME and fed to formDBTypeOverAllData with the shared totals map.
	 * An exception ends the loop and returns the rows gathered so far.
	 */
	private JSONArray getInfoFromMainDBModule(Map<String, Long> overAllData, String tablePrefix, JSONObject searchData, Long startTime, Long endTime, Boolean includeMainTable) {
		JSONArray tableList = new JSONArray();
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMetaTable"));
			Criteria criteria = null;
			if(tablePrefix.equalsIgnoreCase(IMPORTS)){
				 criteria = new Criteria(Column.getColumn("AUDMetaTable", "IMPORT_TABLE"), true, 0); 
			}else{
				criteria = new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"), tablePrefix, 0);
			}
			Criteria crit1 = null;
			Criteria crit2 = null;
			// The clauses are built only for a non-null, non-zero bound; a null or zero bound
			// leaves that side unfiltered.
			if(startTime != null && !startTime.equals(0L)){
				crit1 = new Criteria(Column.getColumn("AUDMetaTable", "START_TIME"), startTime, 6);
				crit1 = crit1.and(new Criteria(Column.getColumn("AUDMetaTable", "END_TIME"), startTime, 4));
				crit2 = new Criteria(Column.getColumn("AUDMetaTable", "START_TIME"), startTime, 4);
			}
			// With both bounds, crit2 is rebuilt as two START_TIME tests, one against each bound,
			// and ORed with crit1. With only an end bound, crit2 becomes two END_TIME tests,
			// against endTime and against 0. Without an end bound, crit1 is dropped and only the
			// start-only crit2 is applied.
			if(endTime != null && !endTime.equals(0L)){
				if(crit1 != null){
					crit2 = new Criteria(Column.getColumn("AUDMetaTable", "START_TIME"), startTime, 4);
					crit2 = crit2.and(crit2 = new Criteria(Column.getColumn("AUDMetaTable", "START_TIME"), endTime, 6));
				}else{
					crit2 = new Criteria(Column.getColumn("AUDMetaTable", "END_TIME"), endTime, 6);
					crit2 = crit2.and(new Criteria(Column.getColumn("AUDMetaTable", "END_TIME"), 0L, 5));
				}
			}else{
				crit1 = null;
			}
			if(crit2 != null){
				if(crit1 != null){
					crit2 = crit2.or(crit1);
				}
				criteria = criteria.and(crit2);
			}
			// This is ORed on after the time clause, so the row whose LOOKUP_TABLENAME equals
			// tablePrefix is returned whatever its times are.
			if(includeMainTable && !tablePrefix.equalsIgnoreCase(IMPORTS)){
				criteria = criteria.or(new Criteria(Column.getColumn("AUDMetaTable", "LOOKUP_TABLENAME"), tablePrefix, 0));
			}
			
			query.setCriteria(criteria);
			SortColumn sortcolumn = new SortColumn(Column.getColumn("AUDMetaTable", "START_TIME"), true);
			query.addSortColumn(sortcolumn);
			query.addSelectColumn(Column.getColumn("AUDMetaTable", "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			
			
			Iterator<Row> rowIterator = dataObject.getRows("AUDMetaTable");
			while(rowIterator.hasNext()){
				Row row = rowIterator.next();
				formDBTypeOverAllData(row, overAllData, tableList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return tableList;
	}
	
	/**
	 * Fetches up to 20000 block entries for the range, in descending RANGE_FROM order. When both
	 * bounds are non-zero, one more entry is fetched with no range in ascending order, which is
	 * the block with the lowest RANGE_FROM. It is appended, so it always enters the list and the
	 * totals, and it can appear twice when it also falls in the range. The bounds must be non-null
	 * because the comparison unboxes them.
	 */
	private JSONArray getInfoFromMainDEModule(Map<String, Long> overAllData, String tablePrefix,
			Long startTime, Long endTime) {
		JSONArray tableList = new JSONArray();
		try{
			CtlrDataRepository repo = DE.DR().getDataRepositoryIfExists(tablePrefix.toLowerCase());
			JSONObject nodesRespObj = DE.DR().nodeActions().fetchDRBlocksMetaInfo(repo, startTime, endTime, 0, 20000, "RANGE_FROM", "DESC", null, true);
			JSONArray rowList = nodesRespObj.getJSONArray("dr_blocks_meta");
			
			if(startTime != 0 && endTime != 0){
				nodesRespObj = DE.DR().nodeActions().fetchDRBlocksMetaInfo(repo, 0L, 0L, 0, 1, "RANGE_FROM", "ASC", null, true);
				JSONArray temp = nodesRespObj.getJSONArray("dr_blocks_meta");
				for(int i=0;i<temp.length();i++){
					rowList.put(temp.getJSONObject(i));
				}
			}
			for(int i=0;i<rowList.length();i++){
				JSONObject rowObj = rowList.getJSONObject(i);
				formDETypeOverAllData(rowObj, overAllData, tableList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return tableList;
	}
	
	/**
	 * Uses the same range logic as the main-table query, but on AUDBackUpMetaTable and only for
	 * rows whose IS_REGENERATE_DATA is true. A non-zero dumpTime adds two DUMP_TIME tests, against
	 * 0 and against dumpTime. There is no LOOKUP_TABLENAME clause here.
	 */
	private JSONArray getInfoFromRestoredDBModule(Map<String, Long> overAllData, String tablePrefix, JSONObject searchData, Long startTime, Long endTime, Long dumpTime){
		JSONArray tableList = new JSONArray();
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDBackUpMetaTable"));
			Criteria criteria = new Criteria(Column.getColumn("AUDBackUpMetaTable", "IS_REGENERATE_DATA"), true, 0);
			if(tablePrefix.equalsIgnoreCase(IMPORTS)){
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "IMPORT_TABLE"), true, 0);
			}else{
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "TABLE_NAME"), tablePrefix, 0);
			}
			Criteria crit1 = null;
			Criteria crit2 = null;
			if(startTime != null && !startTime.equals(0L)){
				crit1 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), startTime, 6);
				crit1 = crit1.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), startTime, 4));
				crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), startTime, 4);
			}
			if(endTime != null && !endTime.equals(0L)){
				if(crit1 != null){
					crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), startTime, 4);
					crit2 = crit2.and( crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), endTime, 6));
				}else{
					crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), endTime, 6);
					crit2 = crit2.and(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), 0L, 5);
				}
			}else{
				crit1 = null;
			}
			if(crit2 != null){
				if(crit1 != null){
					crit2 = crit2.or(crit1);
				}
				criteria = criteria.and(crit2);
			}
			if(dumpTime != null && !dumpTime.equals(0L)){
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "DUMP_TIME"), 0L, 5);
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "DUMP_TIME"), dumpTime, 7);
			}
			query.setCriteria(criteria);
			SortColumn sortcolumn = new SortColumn(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), true);
			query.addSortColumn(sortcolumn);
			query.addSelectColumn(Column.getColumn("AUDBackUpMetaTable", "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			Iterator<Row> rowIterator = dataObject.getRows("AUDBackUpMetaTable");
			while(rowIterator.hasNext()){
				Row row = rowIterator.next();
				formDBTypeOverAllData(row, overAllData, tableList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return tableList;
	}
	
	/**
	 * Works like the restored query, but requires IS_REGENERATE_DATA to be false and adds a
	 * STATUS_CODE test against 5. A ZIP_SIZE of "-" counts as zero bytes. Each row adds its bytes
	 * to OVERALL_ZIP_SIZE in the shared map, and that map is what the caller reads.
	 */
	private JSONArray getInfoFromFrozenDBModule(Map<String, Long> overAllData, String tablePrefix, JSONObject searchData, Long startTime, Long endTime, Long dumpTime){
		JSONArray tableList = new JSONArray();
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDBackUpMetaTable"));
			Criteria criteria = new Criteria(Column.getColumn("AUDBackUpMetaTable", "IS_REGENERATE_DATA"), false, 0);
			if(tablePrefix.equalsIgnoreCase(IMPORTS)){
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "IMPORT_TABLE"), true, 0);
			}else{
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "TABLE_NAME"), tablePrefix, 0);
			}
			Criteria crit1 = null;
			Criteria crit2 = null;
			if(startTime != null && !startTime.equals(0L)){
				crit1 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), startTime, 6);
				crit1 = crit1.and(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), startTime, 4);
				crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), startTime, 4);
			}
			if(endTime != null && !endTime.equals(0L)){
				if(crit1 != null){
					crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), startTime, 4);
					crit2 = crit2.and(crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), endTime, 6));
				}else{
					crit2 = new Criteria(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), endTime, 6);
					crit2 = crit2.and(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), 0L, 5);
				}
			}else{
				crit1 = null;
			}
			if(crit2 != null){
				if(crit1 != null){
					crit2 = crit2.or(crit1);
				}
				criteria = criteria.and(crit2);
			}
			if(dumpTime != null && !dumpTime.equals(0L)){
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "DUMP_TIME"), 0L, 5);
				criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "DUMP_TIME"), dumpTime, 7);
			}
			criteria = criteria.and(Column.getColumn("AUDBackUpMetaTable", "STATUS_CODE"), 5, 1);
			query.setCriteria(criteria);
			SortColumn sortcolumn = new SortColumn(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), true);
			query.addSortColumn(sortcolumn);
			query.addSelectColumn(Column.getColumn("AUDBackUpMetaTable", "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			Iterator<Row> rowIterator = dataObject.getRows("AUDBackUpMetaTable");
			while(rowIterator.hasNext()){
				String zipSize = "0.0 Bytes";
				Row row = rowIterator.next();
				if(!row.get("ZIP_SIZE").toString().equals("-")){
					zipSize = row.get("ZIP_SIZE").toString();
				}
				Long overAllZipSize = overAllData.containsKey(OVERALL_ZIP_SIZE) ? overAllData.get(OVERALL_ZIP_SIZE) : 0L;
				overAllZipSize = overAllZipSize + CommonUtil.getSizeInBytes(zipSize);
				overAllData.put(OVERALL_ZIP_SIZE, overAllZipSize);
				tableList.put(overAllData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return tableList;
	}
	
	/**
	 * Fetches up to 20000 blocks of the repository for the range, in descending RANGE_FROM order,
	 * narrowed by the state clause passed as text. Each block goes through formDETypeOverAllData
	 * with the shared totals map.
	 */
	private JSONArray getInfoFromRestoredDEModule(Map<String, Long> overAllData, String tablePrefix,
			Long startTime, Long endTime) {
		JSONArray tableList = new JSONArray();
		try{
			CtlrDataRepository repo = DE.DR().getDataRepositoryIfExists(tablePrefix.toLowerCase());
			JSONObject nodesRespObj = DE.DR().nodeActions().fetchDRBlocksMetaInfo(repo, startTime, endTime, 0, 20000, "RANGE_FROM","DESC", "STATE like '%DEFROST%'", false);
			JSONArray rowList = nodesRespObj.getJSONArray("dr_blocks_meta");
			for(int i=0;i<rowList.length();i++){
				JSONObject rowObj = rowList.getJSONObject(i);
				formDETypeOverAllData(rowObj, overAllData, tableList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return tableList;
	}
	

	/**
	 * Each map needs TABLE_NAME and TIME_PERIOD. A TIME_PERIOD of -1 is stored as "-" and adds
	 * nothing. Any other value is measured by storage type and added to the total; for example,
	 * 1024 and 2048 bytes give a 3072-byte total, formatted by getSizeStr. A repeated TABLE_NAME
	 * overwrites its earlier entry, but both sizes are counted. A non-numeric period ends the
	 * loop, and then totalSizeprediction is not written.
	 */
	public JSONObject getPrediction(List<HashMap<String, Object>> catSize) {
		JSONObject prediction = new JSONObject();
		try{
			Long totalRetensionSize = 0l;
			for(int i=0;i<catSize.size();i++){
				HashMap<String, Object> tableAndPeriodMap = catSize.get(i);
				String tablePrefix = (String) tableAndPeriodMap.get("TABLE_NAME");
				long noOfDays = Long.parseLong(tableAndPeriodMap.get("TIME_PERIOD").toString());
				if(noOfDays != -1){
					Long retensionSize = 0l;
					if(getStorageType(tablePrefix).equals(DataStorageType.DB_TYPE))
						retensionSize = getDBRetensionData(tablePrefix, noOfDays);
					else if(getStorageType(tablePrefix).equals(DataStorageType.DE_TYPE))
						retensionSize = getDERetensionData(tablePrefix, noOfDays);
					totalRetensionSize = totalRetensionSize + retensionSize;
					String overAllSizeStr = CommonUtil.getSizeStr(retensionSize);
					prediction.put(tablePrefix, overAllSizeStr);
				}else{
					prediction.put(tablePrefix, "-");
				}
			}
			prediction.put("totalSizeprediction", CommonUtil.getSizeStr(totalRetensionSize));
		}catch(Exception e){
			e.printStackTrace();
		}
		return prediction;
	}
	
	/**
	 * Asks the database server for one table's size in bytes. Only mysql binds parameters: the
	 * configured database name and the lower-cased table name. Postgres and mssql return readable
	 * size strings that getSizeInBytes parses. If several rows come back, the last one wins. Any
	 * exception passes its message to chkExAndRecreateTable and returns 0, and the finally block
	 * closes the resources on both paths.
	 */
	public Long getTableSizefromDB(String tableName) {
		Long tableSize = 0L;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstatement = null;
		try{
			conn = RelationalAPI.getInstance().getConnection();
			String dbServer= CommonUtil.getDBServerName();  
			String sizeQuery = getTableSizeQuery(dbServer, tableName);
			pstatement = conn.prepareStatement(sizeQuery);
			HashMap<String,String> dbdetail = ChangeDBServer.getDBDetails(dbServer);
			if(dbServer.equals("mysql")){
				pstatement.setString(1, dbdetail.get("DATABASE"));
				pstatement.setString(2, tableName.toLowerCase());
			}
					
			rs = pstatement.executeQuery();
			// The mssql branch reads the reserved column from the sp_spaceused output.
			while(rs.next()){
				if(dbServer.equals("postgres")){
					String size = rs.getString("Table_Size");
					tableSize = CommonUtil.getSizeInBytes(size);
				} else if(dbServer.equals("mssql")){
					String size = rs.getString("reserved");
					tableSize = CommonUtil.getSizeInBytes(size);
				} else if(dbServer.equals("mysql")){
					// mysql reports kilobytes rounded to four decimals. The fraction is dropped
					// before multiplying by 1024, so 12.75 gives 12288.
					String size = rs.getString("Table_Size");
					Double dTableSize = Double.parseDouble(size);
					tableSize = dTableSize.longValue() * 1024;
				}
			}
		}catch(Exception e){
			String message = e.getMessage();
			DumpFileToDB.getInstance().chkExAndRecreateTable(message, tableName);
			e.printStackTrace();
			return 0L;
		}finally{
			QueryUtil.closePrep(rs, pstatement, conn);
		}
		return tableSize;
	}

	/**
	 * For postgres and mssql the lower-cased name is written into the query text; for mysql the
	 * text has two placeholders that the caller binds. Any other server name gives an empty
	 * string.
	 */
	private String getTableSizeQuery(String dbServer, String tableName) throws Exception {
		StringBuilder querybuilder = new StringBuilder();
		if(dbServer.equals("postgres")){
			querybuilder.append("select pg_size_pretty(pg_total_relation_size('");
			querybuilder.append(tableName.toLowerCase()).append("')) AS Table_Size");
		} else if(dbServer.equals("mssql")){
			querybuilder.append("exec sp_spaceused ").append(tableName.toLowerCase());
		} else if(dbServer.equals("mysql")){
			querybuilder.append("select round(((data_length + index_length) / 1024), 4) 'Table_Size'");
			querybuilder.append(" from information_schema.TABLES where table_schema = ");
			querybuilder.append("?").append(" AND table_name = ");
			querybuilder.append("?").append(";");
		}
		return querybuilder.toString();
	}
	
	/**
	 * Returns the last computed total and computes it only when none is cached yet. It changes
	 * again only through getTotalAuditAndImportSize.
	 */
	public Long getTotalAuditAndImportSizeFromCache() {
		if (totalAuditAndImportSize == null) {
			getTotalAuditAndImportSize();
		}
		return totalAuditAndImportSize;
	}
	
	/**
	 * Cached grand total in bytes. It is written by getTotalAuditAndImportSize without locking.
	 */
	private Long totalAuditAndImportSize = null;
	
	/**
	 * Recomputes the total and overwrites the cache: every non-import DB_TYPE category plus
	 * imports.
	 */
	public Long getTotalAuditAndImportSize(){
		totalAuditAndImportSize = getTotalCategorySize(false) + getTotalCategorySize(true);
		return totalAuditAndImportSize;
	}
	
	/**
	 * When isImport is true, only the IMPORTS category is read. When false, every DB_TYPE category
	 * except IMPORTS is summed and DE_TYPE categories are skipped. Each size is parsed back from a
	 * display string. On an exception the sum so far is returned.
	 */
	private Long getTotalCategorySize(boolean isImport){
		Long sizeINBytes = 0L;
		try{
			if(isImport){
				JSONObject tableData = getInfoFromDBModule(IMPORTS, null, null, null);
				sizeINBytes = CommonUtil.getSizeInBytes((String)tableData.get(OVERALL_SIZE));
			}else{
				for (String tablePrefix: DATA_STORAGE_TYPE.keySet().toArray(new String[0])) {
					if(tablePrefix.equals(IMPORTS)){
						continue;
					}
					DataStorageType storagetype = getStorageType(tablePrefix);
					if(storagetype.equals(DataStorageType.DB_TYPE)){
						JSONObject tableData = getInfoFromDBModule(tablePrefix, null, null, null);
						Long categorySize = CommonUtil.getSizeInBytes((String)tableData.get(OVERALL_SIZE));
						sizeINBytes = sizeINBytes + categorySize;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return sizeINBytes;
	}

	/**
	 * The JVM loads this holder on the first getInstance call and initializes INSTANCE exactly
	 * once.
	 */
	private static class InstanceHolder{
		public static final ArchiveCategoryUsage INSTANCE = new ArchiveCategoryUsage();
	}
	
	/**
	 * The name is cut at its first underscore to look up a repository; for example, "audlogon_123"
	 * looks up "audlogon". With a repository, a one-row search gives the entry count from
	 * totalHits, and averageEntries is the hot block rotation size. Without one, averageEntries is
	 * the configured maximum row count, and rows are counted only when showEntries is true.
	 * Summary columns are then read for the name cut at its first underscore. Any exception prints
	 * and returns what was built so far.
	 */
	public static JSONObject getSummaryList(String tableName, Boolean showEntries) {
		JSONObject summary = new JSONObject();
		Connection connection = null;
		 PreparedStatement pstatement = null;
		 ResultSet resultSet = null;
		 try{
			Integer entries=0;
			String newTableName;
			if(tableName.indexOf("_")!= -1){
				newTableName  = tableName.substring(0,tableName.indexOf("_"));
			} else {
				newTableName = tableName;
			}
			CtlrDataRepository deDataRepo = DE.DR().getDataRepositoryIfExists(newTableName);
			Integer averageEntries;
			if(deDataRepo != null) {
				String legacyTableName = deDataRepo.getLegacyTableName();
				String repositoryName = deDataRepo.getRepositoryName();
				newTableName =legacyTableName;
				if(newTableName.equalsIgnoreCase("")){
					newTableName = repositoryName;
				}
				DEParams deParams = new DEParams();
				DRQuery drQuery = DRQuery.build("*:*", "", repositoryName); 
				// The search is narrowed to the given block only when the name differs from the
				// legacy name, or from the repository name when the legacy name is blank.
				if(!newTableName.equalsIgnoreCase(tableName)) drQuery.setRefDataRepositoryBlockNameList(tableName);
				deParams.viw.query.obj = drQuery;
				deParams.viw.from_time = 0L;
				deParams.viw.to_time = System.currentTimeMillis()/1000;
				deParams.viw.rtable.page_size =1;
				deParams.viw.rtable.row_from = 1;
				deParams.viw.query.obj.setQueryType(DRQueryType.SEARCH_ONLY);
				HashMap res = DE.DR().nodeActions().executeSearchQuery(deParams);
				entries =  ((Integer)res.get("totalHits")).intValue();
				averageEntries = DE.DR().getDataRepository(repositoryName).getHotBlockRotationSize();
				// tableName becomes the legacy or repository name, so the column lookup below uses
				// that name.
				tableName=newTableName;
			} else {
			String query = "select count(*) from "+tableName;
			DumpFileToDB.getInstance();
			 averageEntries = Integer.parseInt(DumpFileToDB.getMaxTableRowCount().toString());
			 // When showEntries is false, entries stays 0 and no connection is opened.
			 if(showEntries){
			    RelationalAPI relationalAPI = RelationalAPI.getInstance();
		        connection = relationalAPI.getConnection();
		        pstatement = connection.prepareStatement(query);
		        resultSet = pstatement.executeQuery();
		        
			    if(resultSet.next()){
			    entries=resultSet.getInt(1);
			    }
			  }
			}
			if(tableName.indexOf("_")!= -1){
			 tableName = tableName.substring(0,tableName.indexOf("_"));
			}
		    Criteria crit = new Criteria(Column.getColumn("AUDArchiveSummaryColumns", "TABLE_NAME"), (Object)tableName, 0);
		    DataObject d = CommonUtil.getPersistence().get("AUDArchiveSummaryColumns", crit);
		    JSONArray summaryColumns = new JSONArray();
		    JSONArray summaryObj = new JSONArray();
		    // Pairs columns into rows of two. An odd position starts a pair marked left, and an
		    // even position is marked right and closes it. When the count is odd, the last column
		    // is marked singleTable and closes its row alone. Example: three columns give [[c1,
		    // c2], [c3]].
		    int i=1;
		    if(!d.isEmpty()){
		    	int size = d.size("AUDArchiveSummaryColumns");
		    	Iterator<Row> iter = d.getRows("AUDArchiveSummaryColumns");
		    	boolean newRow = false;
		    	while(iter.hasNext()){
		    		Row r = iter.next();
		    		String columnName= (String)r.get("COLUMN_NAME");
		    		JSONObject columnObj = new JSONObject();
		    		columnObj.put("columnName", columnName);
		    		if(i%2 !=0){
		    			if(size == i){
		    				columnObj.put("singleTable", true);
		    				newRow = true;
		    			}
		    			columnObj.put("left", true);
		    			summaryObj.put(columnObj);
		    		} else {
		    			summaryObj.put(columnObj);
		    			newRow = true;
		    			columnObj.put("right", true);
		    		}
		    		i++;
		    		if(newRow){
		    			summaryColumns.put(summaryObj);
		    			summaryObj = new JSONArray();
		    			newRow = false;
		    		}
		    	}
		    }
		    summary.put("summaryColumns", summaryColumns);
		    summary.put("entries", entries);
		    summary.put("averageEntries", averageEntries);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
	        QueryUtil.closePrep(resultSet, pstatement, connection);
	     }
		return summary;
	}

	
	/**
	 * When getAll is false, the result holds only tableName. Otherwise it collects
	 * LOOKUP_TABLENAME from main metadata rows and from restored backup rows whose
	 * IS_REGENERATE_DATA is true, both matched on TABLE_NAME. The StartTime and EndTime in
	 * searchData, when present, filter both tables. When nothing is found, tableName alone is
	 * returned so that callers always get at least one name.
	 */
	public static ArrayList getColumnSummaryTableList(String tableName, Boolean getAll, JSONObject searchData){
		ArrayList tableList = new ArrayList();
		try{
			
			if(!getAll){
				tableList.add(tableName);
			}
			else{
				String[] tables = {"AUDMetaTable", "AUDBackupMetaTable"};
				for(int i=0;i<tables.length;i++){
					Criteria  cr = new Criteria(Column.getColumn(tables[i], "TABLE_NAME"), tableName, 0);
					if(i==1){
						cr = cr.and(new Criteria(Column.getColumn(tables[i], "IS_REGENERATE_DATA"), true, 0));	
					}
					if(searchData != null){
						Criteria cr1 = null;
						if(searchData.has("StartTime") && searchData.get("StartTime") != null){
							cr1 = new Criteria(Column.getColumn(tables[i], "START_TIME"), searchData.get("StartTime"), 4);
						}
						if(searchData.has("EndTime") && searchData.get("EndTime") != null){
							if(cr1 != null){
								cr1 = cr1.and(new Criteria(Column.getColumn(tables[i], "END_TIME"), searchData.get("EndTime"), 6));
							}else{
								cr1 = new Criteria(Column.getColumn(tables[i], "END_TIME"), searchData.get("EndTime"), 6);
							}
						}
						if(cr1 != null){
							if(i==0){
								// In the main table, rows whose STATUS is DEFAULT pass the time
								// filter whatever their times are.
								cr1 = cr1.or(new Criteria(Column.getColumn("AUDMetaTable", "STATUS"), "DEFAULT", 0));
							}
							cr = cr.and(cr1);
						}
									
					}
					DataObject d = CommonUtil.getPersistence().get(tables[i], cr);
					if(!d.isEmpty()){
						Iterator<Row> iter = d.getRows(tables[i]);
						while(iter.hasNext()){
							Row r = iter.next();
							tableList.add( r.get("LOOKUP_TABLENAME"));
						}
					} 
					
				}
			
			}
			if(tableList.size() == 0){
				tableList.add(tableName);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return tableList;
	}	

/**
 * Returns up to ten values of groupByColumn with their counts. The first list entry, cut at its
 * first underscore, decides whether a repository is queried with a GROUP aggregation, whose terms
 * array is returned. Otherwise every listed table is unioned into one grouped query ordered by
 * count, highest first. An empty list throws on get(0) and is caught, giving an empty array.
 */
public static JSONArray getColumnSummary(ArrayList tableList, String groupByColumn){
		
		JSONArray summaryList = new JSONArray();
		Connection connection = null;
		
		PreparedStatement pstatement = null;
		ResultSet resultSet = null;
		try{
			String newTableName;
			if(((String)tableList.get(0)).indexOf("_")!= -1){
				newTableName  = ((String)tableList.get(0)).substring(0,((String)tableList.get(0)).indexOf("_"));
			} else {
				newTableName = ((String)tableList.get(0));
			}
			CtlrDataRepository deDataRepo = DE.DR().getDataRepositoryIfExists(newTableName);
			if(deDataRepo != null) {
				String legacyTableName = deDataRepo.getLegacyTableName();
				String repositoryName = deDataRepo.getRepositoryName();
				newTableName =legacyTableName;
				if(newTableName.equalsIgnoreCase("")){
					newTableName = repositoryName;
				}
				DEParams deParams = new DEParams();
				DRQuery drQuery = DRQuery.build("*:*", "GROUP("+groupByColumn+")", repositoryName);
				if(!newTableName.equalsIgnoreCase((String)tableList.get(0))) drQuery.setRefDataRepositoryBlockNameList((String)tableList.get(0));
				deParams.viw.query.obj = drQuery;
				deParams.viw.from_time =0L;
				deParams.viw.to_time = System.currentTimeMillis()/1000;
				deParams.viw.rtable.page_size =10;
				deParams.viw.rtable.row_from = 1;
				HashMap res = DE.DR().nodeActions().executeSearchQuery(deParams);
				summaryList =  ((JSONObject)res.get("aggrResult")).getJSONArray("terms");
				
			} else {
				String query = "select tabl.col,count(tabl.col) from ( ";
				for(int i=0;i<tableList.size();i++){
					query = query+"select "+groupByColumn+" as col from "+tableList.get(i);
					if(i !=tableList.size()-1){
						query = query+" union all ";
					}
				}
				query = query+")as tabl group by tabl.col order by 2 desc";
				RelationalAPI relationalAPI = RelationalAPI.getInstance();
				connection = relationalAPI.getConnection();
				pstatement = connection.prepareStatement(query);
				resultSet = pstatement.executeQuery();
				int i=1;
				// resultSet.next() is checked before i, so at most ten [value, count] pairs are
				// added, at the cost of one extra row read.
				while(resultSet.next() && i <= 10){
					i++;
					JSONArray obj = new JSONArray();
					obj.put(resultSet.getString(1));
					obj.put(resultSet.getInt(2));
					summaryList.put(obj);
				}
			} 
		    
		}catch(Exception e){
			e.printStackTrace();
		}finally {
	        QueryUtil.closePrep(resultSet, pstatement, connection);
	     }
		return summaryList;
	}

/**
 * Returns false without querying for repository-backed names and for the four listed table
 * prefixes. Otherwise it counts groups of rows that share time_generated, record_number and source
 * and occur more than twice, and returns true only when there are 50 or more such groups; 49 gives
 * false. Exceptions are printed and give false.
 */
public static Boolean isDuplicateEntryPresent(String tableName) {
	Boolean duplicatePresent= false;
	String newTableName;
	if(tableName.indexOf("_")!= -1){
		newTableName  = tableName.substring(0,tableName.indexOf("_"));
	} else {
		newTableName = tableName;
	}
	CtlrDataRepository deDataRepo = DE.DR().getDataRepositoryIfExists(newTableName);
	if(deDataRepo != null || tableName.toLowerCase().startsWith("audcdsaccountmgmt") || tableName.toLowerCase().startsWith("audcdslogoninfo") || tableName.toLowerCase().startsWith("auduseractivetimeinfo") || tableName.toLowerCase().startsWith("audprintjobsinqueue")){
		return duplicatePresent;
	} 
	Connection conn = null;
	PreparedStatement pstatement = null;
	ResultSet rs = null;
	 try{
		 	conn = RelationalAPI.getInstance().getConnection();
		 	String	query = "select count(*) from (select count(*) as c from "+tableName+" group by time_generated,record_number,source having count(*)>2) as counttable";
	        pstatement = conn.prepareStatement(query);
   	    	rs = pstatement.executeQuery();
        while(rs.next()){
        	int count = rs.getInt(1);
        	if(count >=50){
        		duplicatePresent = true;
        	}
        }
	 } catch(Exception e){
		 e.printStackTrace();
	 } finally{
		QueryUtil.closePrep(rs, pstatement, conn); 
	 }
	return duplicatePresent;

}
	
}
