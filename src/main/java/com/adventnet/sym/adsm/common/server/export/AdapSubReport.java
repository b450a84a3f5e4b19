/*
 * Builds the nested rows that an export places under each main-report row for one subreport
 * column. The constructor reads that column's settings from the export object, loads the
 * subreport's visible columns and its parameterised query, and, when the exporter's shared
 * export_with_subreport flag is 2, rewrites the query into a bulk IN-list form and loads every
 * mapping id from the main export's temporary file. getSubReportRows then either runs the query
 * once per id (mode 1) or answers from a cache filled by one query per window of cacheSize ids
 * (mode 2). A failure in mode 2 drops the exporter to mode 1. The constructor's order matters:
 * initColumnStrings sets the table alias that the query rewrite uses.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.auditing.server.useractivity.UserActivityUtil;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHReportHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdapSubReport {
	
	private static Logger queryLogger = Logger.getLogger("QueryLogger");
	/**
	 * Carries the resource bundle, column list, input parameters, main SQL string, temp folder and
	 * save-file name that the constructor and the mode-2 setup read.
	 */
	JSONObject exportObject = null;
	/**
	 * Its exporter's export_with_subreport flag selects mode 1 or 2. It is shared with the
	 * exporter, so a change made here also affects the exporter.
	 */
	AdapExporterBgTask exportTask = null;
	/**
	 * Parallel lists in COLUMNINDEX order. The alias at position i is read from the result set
	 * into cell i of each row, and the display string at position i labels that cell.
	 */
	ArrayList<String> columnstrings = null;
	ArrayList<String> columnDisplayStrings = null;
	/**
	 * Subreport query as returned by JRDesignUtil, still holding its $P{...} or $X{...}
	 * placeholder. Mode 1 substitutes into a copy, so this stays unchanged across rows.
	 */
	String subReportQuery = null;
	Long subReportCvId = null;
	String subReportColumnName = null;
	String subReportColumnDataType = null;
	String subReportColumnDisplayName = null;
	/**
	 * Alias of the first visible, non-background column's table. The mode-2 rewrite uses it to
	 * qualify an unqualified select column.
	 */
	String subReportTableName = null;
	AdventNetResourceBundle rb = null;
	HashMap<String, Object> inputParamsMap = null;
	Logger logger = Logger.getLogger("ExportLogger");
	String dbServer = CommonUtil.getDBServerName();
	
	//To Improve Performance
	ArrayList<String> subReportMappingIds = null; 
	Integer cacheStart = null;
	Integer cacheEnd = null;
	/**
	 * Maps unquoted mapping ids to their subreport rows for the current window only. It is
	 * replaced wholesale whenever a lookup misses.
	 */
	HashMap<String, ArrayList<String[]>> rowsCache = new HashMap<String, ArrayList<String[]>>(); 
	
	/**
	 * Mode-2 query holding the literal marker TO_BE_REPLACED where the comma-joined id window is
	 * later spliced in.
	 */
	String editedQuery = null; 
	int cacheSize = 10000;
	
	/**
	 * Scratch state for initQueryForSubReportType2. find counts column insertions so that later
	 * match offsets can be shifted.
	 */
	int index = -1;
	int find = 0;

	Pattern pattern = null;
	Matcher matcher = null;
	
	/**
	 * SubReport Type
	 * 1 = Executes Query on every row
	 * 2 = Caches the data for bulk requests
	 */
	
	@SuppressWarnings("unchecked")
	public AdapSubReport(JSONObject exportObject, AdapExporterBgTask exportTask, int columnIndex) throws Exception{
		this.exportObject = exportObject;		
		this.exportTask = exportTask;
		
		rb = (AdventNetResourceBundle)exportObject.get("rb");
		ArrayList columnList = (ArrayList)exportObject.get("columnList");
		HashMap columnMap = (HashMap)columnList.get(columnIndex);
		subReportCvId = (Long)columnMap.get("SUBREPORT_CV_ID");
		subReportColumnName = (String)columnMap.get("COLUMNALIAS");
		subReportColumnDataType = (String)columnMap.get("SUBREPORT_PARAM_DATATYPE");
		subReportColumnDisplayName = rb.getString((String)columnMap.get("DISPLAYNAME"));
		
		inputParamsMap = (HashMap<String, Object>)exportObject.get("inputParamsMap");
		String searchCriteria = exportObject.optString("searchCriteria");
		// A blank search criteria string is treated the same as having none.
		if(searchCriteria != null && searchCriteria.trim().equals("")){
			searchCriteria = null;
		}
		subReportQuery = JRDesignUtil.getSubreportQuery(subReportCvId, inputParamsMap, new HashMap<String, Object>(), searchCriteria, subReportColumnName);
		
		initColumnStrings();
		
		// For the subreport whose cv id matches the value stored under this fixed key, the shared
		// flag is forced to mode 1. The bulk rewrite is skipped for it, and the mode-1 path
		// handles it with replaceSubQuery.
		if((DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15101")).equals(subReportCvId)){
			exportTask.exporter.export_with_subreport = 1;	
		}
		if(exportTask.exporter.export_with_subreport == 2){
			initQueryForSubReportType2();
		}
		
	}
	
	/**
	 * Turns the per-id query into one that fetches many ids at once and returns the mapping column
	 * first, so that mode 2 can group rows by it. The steps run in order: sort by the mapping
	 * column, replace the placeholder with an IN list, extend any GROUP BY, prefix the SELECT,
	 * then insert the column before visible-column references.
	 */
	public void initQueryForSubReportType2() throws Exception{

		editedQuery = subReportQuery;
		String orderByStr = "";
		
		// Adding the orderby aliases at the index 
		pattern = Pattern.compile("ORDER BY ");
		matcher = pattern.matcher(editedQuery);
		// Leaves index at the start of the last "ORDER BY " in the query.
		while(matcher.find()){
			index = matcher.start();
		}
		
		// Puts the mapping column first in the existing sort. Nine is the length of "ORDER BY ",
		// so "... ORDER BY TIME DESC" with column ID becomes "... ORDER BY ID,TIME DESC". Without
		// an existing sort, a descending sort on the column is appended after the IN list.
		if(index!=-1)
			editedQuery = editedQuery.substring(0, index)+"ORDER BY "+subReportColumnName+","+editedQuery.substring(index+9);
		else
			orderByStr = "ORDER BY "+subReportColumnName+" DESC ";
		
		String selectColumnName = subReportColumnName;
		// Loads all mapping ids before the query text is changed further. A failure here
		// propagates out of the constructor.
		initSubReportMappingIds();
		
		// Removing the $P or $X
		if(editedQuery.contains("$P")){
			// Matches "=", optional spaces, then $P{column}, and turns "X = $P{ID}" into "X IN
			// (TO_BE_REPLACED) ORDER BY ...".
			String replaceKey = "= *\\$P\\{" + subReportColumnName + "\\}"; 
			editedQuery = editedQuery.replaceAll(replaceKey, " IN (TO_BE_REPLACED) " + orderByStr);
			
		} else if(editedQuery.contains("$X")){
			// For an $X{...} placeholder, its text up to the first "}" is cut out, and the parts
			// after the first ";" are split on ";". The first part names the column that is tested
			// with IN. It also becomes the selected column, so rows are keyed on the column
			// actually filtered.
			String jasperQuery = editedQuery.substring(editedQuery.indexOf("$X"));
			jasperQuery = jasperQuery.substring(0, jasperQuery.indexOf("}") + 1);
			String queryParts = jasperQuery.substring(jasperQuery.indexOf(";") + 1, jasperQuery.indexOf("}"));
			String[] inValues = queryParts.split(";");
			editedQuery = editedQuery.replace(jasperQuery, inValues[0] + " IN (TO_BE_REPLACED) " + orderByStr);
			selectColumnName = inValues[0];
		}
		
		// Grouping by
		if(editedQuery.contains("GROUP BY")){
			// Grouping by the mapping column keeps each id's aggregates separate, so the bulk
			// query aggregates per id as the single-id query did.
			editedQuery = editedQuery.replace("GROUP BY ", "GROUP BY " + subReportColumnName + ",");
		}
		
		// Adding Select column Name
		if(editedQuery.contains("GROUP BY")){
			// Under GROUP BY the column must be aggregated to be selectable. MAX of a grouped
			// column just returns its value.
			String replaceStr = "MAX(" + subReportColumnName + ") AS " + subReportColumnName + ", ";
			editedQuery = editedQuery.replaceFirst("SELECT ", "SELECT " + replaceStr);
		} else {
			// Qualifies a bare column with the subreport table alias, for example ID becoming
			// AUDEvents.ID, to avoid ambiguity when joins are present.
			if(subReportTableName != null && !subReportTableName.trim().equals("") && !selectColumnName.contains(".")){
				selectColumnName = subReportTableName + "." + selectColumnName;
			}
			String replaceStr = selectColumnName + " AS " + subReportColumnName + ", ";
			editedQuery = editedQuery.replaceFirst("SELECT ", "SELECT " + replaceStr);
		}
		
		//The column insertion below is skipped for the ad permission and file server permission subreports.
		Long adPermissionCVId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:8090");
		Long filePermissionCVId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:8091");
		
		// The two cv ids read under these fixed keys skip the insertion of the mapping column
		// before visible-column matches.
		if(!adPermissionCVId.equals(subReportCvId) && !filePermissionCVId.equals(subReportCvId)){
		
			// Adding ColumnName before every match of the visible column list (with its table name replaced by a wildcard),
			// so that columns inside subqueries are covered as well.
			String visibleColumnQueryString = ADAPSQLQueryUtil.getVisibleColumnQueryString(subReportCvId);
			// The leading table name in the visible-column string is replaced by a pattern for any
			// identifier and its dots are escaped. A reference like "sub.COL" inside a subquery
			// then matches as well as "Main.COL".
			String mainTableName = visibleColumnQueryString.substring(0, visibleColumnQueryString.indexOf("."));
			String regex = visibleColumnQueryString.replaceAll(mainTableName, "[a-zA-Z0-9\\_]*");
			regex = regex.replaceAll("\\.", "\\\\.");
			String replaceStr = subReportColumnName + ", ";
			pattern = Pattern.compile(regex);
			matcher = pattern.matcher(editedQuery);
			index = -1;
			// The matcher scans the string it was created on, not the growing copy. Each earlier
			// insertion shifts later positions by replaceStr's length. With "ID, " (length 4), a
			// second match found at 50 lands at 54 in the edited text.
			while(matcher.find()){
				index = matcher.start();
				int replaceIndex = index + find++ * replaceStr.length();
				String temp = editedQuery.substring(0, replaceIndex) + replaceStr + editedQuery.substring(replaceIndex);
				editedQuery = temp;
			}
		}
		
		// Removes one pair of parentheses wrapping the whole query, so that it runs as a
		// standalone statement.
		if(editedQuery.charAt(0) == '(' && editedQuery.charAt(editedQuery.length() - 1) == ')'){
			editedQuery = editedQuery.substring(1, editedQuery.length() - 1);
		}
		
		queryLogger.info("EXPORT SUBQUERY IS " + editedQuery);
	}
	
	/**
	 * This method shall get all the column Name of the subreport based on subreport cv_id
	 * @throws Exception
	 */
	public void initColumnStrings() throws Exception{
		columnstrings = new ArrayList<String>();
		columnDisplayStrings = new ArrayList<String>();
		String tableName = "AUDColumnConfiguration";
		Table table = Table.getTable(tableName);
		SelectQuery query = new SelectQueryImpl(table);
		Criteria criteria = new Criteria(Column.getColumn(tableName,"CV_ID"),subReportCvId,QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn(tableName,"VISIBLE"),true,QueryConstants.EQUAL);
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn(tableName, "COLUMNALIAS"));
		query.addSelectColumn(Column.getColumn(tableName, "COLUMN_CONF_ID"));
		query.addSelectColumn(Column.getColumn(tableName, "CV_ID"));
		query.addSelectColumn(Column.getColumn(tableName, "DISPLAYNAME"));
		query.addSelectColumn(Column.getColumn(tableName, "BGCOLUMN"));
		query.addSelectColumn(Column.getColumn(tableName, "TABLEALIAS"));
		query.addSortColumn(new SortColumn(Column.getColumn(tableName,"COLUMNINDEX"),true));
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		Iterator iterator = dataObject.getRows(tableName);  
		while(iterator.hasNext()){
			Row row = (Row) iterator.next();
			if(!(Boolean)row.get("BGCOLUMN")){
				columnstrings.add((String)row.get("COLUMNALIAS"));
				columnDisplayStrings.add(rb.getString((String)row.get("DISPLAYNAME")));
				if(subReportTableName == null){
					subReportTableName = (String) row.get("TABLEALIAS");
				}
			}
		}
	}
	
	/**
	 * Finds the position of the subreport column among the main query's header columns, then reads
	 * that field from each record of the main export's temporary file. If the column is absent,
	 * the index stays null and unboxing it throws.
	 */
	public void initSubReportMappingIds() throws Exception{
		subReportMappingIds = new ArrayList<String>();
		// get the index of the column
		Integer subReportMappingColumnIndex = null;
		String[] headerColumns = AdapExporterUtil.getHeaderColumns(exportObject.optString("sqlString"));
		for(int j = 0; j < headerColumns.length; j++){
			if(headerColumns[j].equals(subReportColumnName)){
				subReportMappingColumnIndex = j;
			}
		}
		
		// Fetch all the Ids
		String line = "";
		String[] lineVariables = null;
		String tempFolder = exportObject.optString("tempFolder");
		String saveFile = exportObject.optString("saveFile");
		Path path = Paths.get(tempFolder, saveFile +  "_temp.csv" );
		Charset charset = Charset.forName("UTF-8");
		// On MSSQL the temp file is read as UTF-16, the variant chosen by whether BCP is in use.
		// All other servers read it as UTF-8 on this path.
		if(dbServer.equals("mssql")){
			MssqlUtil.getInstance();
			if(MssqlUtil.getIsBCPNeeded()){
				charset = Charset.forName("utf16");
			}
			else {
			charset = Charset.forName("utf-16le");
			}
		}
		BufferedReader reader = null;
		FileReader fileReader = null;
		CSVReader csvReader = null;
		try {			
			// Postgres files are plain comma CSV and MySQL files use '^' as the separator. Both
			// are parsed by CSVReader, which handles quoted fields.
			if(dbServer.equals("postgres") || dbServer.equals("mysql")){
				fileReader = new FileReader(path.toString());
				if(dbServer.equals("postgres")){
					csvReader = new CSVReader(fileReader);
				} else if(dbServer.equals("mysql")){
					csvReader = new CSVReader(fileReader,'^');
				}
				while((lineVariables = csvReader.readNext())!= null) {
					String value = lineVariables[subReportMappingColumnIndex];
					// String and Object ids are stored as SQL literals with single quotes doubled,
					// so that O'Brien becomes 'O''Brien'. They are then ready to join straight
					// into an IN list.
					if(subReportColumnDataType.contains("String") || subReportColumnDataType.contains("Object")){
						subReportMappingIds.add("'" + StringUtils.replace(value, "'", "''") + "'");
					} else {
						subReportMappingIds.add(value);
					}					
				}				
				
			} else {
				reader = Files.newBufferedReader(path, charset);
				// Other servers end each record with the marker "|***|". Physical lines are joined
				// until that marker appears, which allows line breaks inside values, and then its
				// five characters are stripped before parsing.
				while((line = reader.readLine()) != null){
					while(!line.endsWith("|***|")) {
						line += reader.readLine();
					}
					line = line.substring(0,line.length()-5);
					lineVariables = AdapExporterUtil.parseLine(line);
					String value = lineVariables[subReportMappingColumnIndex];
					if(subReportColumnDataType.contains("String") || subReportColumnDataType.contains("Object")){
						subReportMappingIds.add("'" + StringUtils.replace(value, "'", "''") + "'");
					} else {
						subReportMappingIds.add(value);
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try{
				if(reader != null){
					reader.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				if(fileReader != null){
					fileReader.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(csvReader != null){
					csvReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * This method will get display values of the subreport columns
	 */
	public ArrayList<String> getColumnDisplayStrings(){
		return this.columnDisplayStrings;
	}
	
	/**
	 * This method will get the column name strings to be queried based on the subreport cv_id
	 */
	public ArrayList<String> getColumnAliasStrings(){
		return this.columnstrings;
	}
	
	/**
	 * This method will get the display name of the subreport column
	 */
	public String getSubreportColumnName(){
		return this.subReportColumnDisplayName;
	}
	
	/**
	 * This method will invoke the other subreport call based on the type
	 * @param subReportUniqueId
	 * @throws Exception
	 */
	public ArrayList<String[]> getSubReportRows(String subReportUniqueId, String[] lineVariables, Long loginId) throws Exception{
		
		ArrayList<String[]> ret = null;
		if(exportTask.exporter.export_with_subreport == 1){
			ret = getSubReportRowsType1(subReportUniqueId, lineVariables, loginId);
		} else if(exportTask.exporter.export_with_subreport == 2){
			try {
				ret = getSubReportRowsType2(subReportUniqueId, loginId);	
			} catch (Exception e) {
				logger.info("Export SubReportType2 Failed. Reverting to type1");
				e.printStackTrace();
				exportTask.exporter.export_with_subreport = 1;
				ret = getSubReportRowsType1(subReportUniqueId, lineVariables, loginId);
			}
		}
		if(ret == null){
			ret = new ArrayList<String[]>();
		}
		return ret;
	}
	
	/**
	 * This method returns the result set of the query based on the column name and type of the processor
	 */
	public ArrayList<String[]> getSubReportRowsType1(String subReportUniqueId, String[] lineVariables, Long loginId) throws Exception{
		
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		String subReportQuery = this.subReportQuery;
		String replaceKey = "$P{"+subReportColumnName+"}";
		String replaceValue = subReportUniqueId;
		if(subReportColumnDataType.contains("String") || subReportColumnDataType.contains("Object")){
			replaceValue = "'"+StringUtils.replace(replaceValue, "'", "''")+"'";
		}
		subReportQuery = subReportQuery.replace(replaceKey, replaceValue);
		// The special subreport also has its date, machine and user placeholders filled from the
		// main row. It is then delegated to UWHReportHandler instead of being run here.
		if((DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15101")).equals(subReportCvId)){
			subReportQuery = replaceSubQuery(subReportQuery,lineVariables);	
			rows = UWHReportHandler.getExportSubreport(subReportQuery,columnstrings,loginId);
			return rows;
		}
		Connection connection = null;
		Statement statement = null;
		ResultSet data = null;
		ArrayList<String> timeGenList = new ArrayList<String>();
		timeGenList.add("TIME_GENERATED");
		try{
			//fetch the subreport records with the query formed
			connection = RelationalAPI.getInstance().getConnection();
			statement = connection.createStatement();
			data = statement.executeQuery(subReportQuery);
			while(data.next()){
				String[] row = new String[columnstrings.size()];
				for(int i = 0; i < columnstrings.size(); i++){
					String value = data.getString(columnstrings.get(i));
					// Empty or null cells become "-".
					if(value != null && !value.trim().equals("")){
						if(timeGenList.contains(columnstrings.get(i))){
							// TIME_GENERATED holds seconds and is scaled to milliseconds, so 5
							// becomes 5000 before formatting in the login's time zone. A zero
							// value shows as "-".
							Long timeStamp = Long.valueOf(value)*1000;
							if(timeStamp==0){
								value="-";
							}else{
								value = TimeUtil.formatDate(timeStamp, "MMM dd,yyyy hh:mm:ss a",loginId);
							}
						} else if(columnstrings.get(i).equalsIgnoreCase("INTIME")) {
							value = value + " "    + UserActivityUtil.getInstance().getRemark(data.getObject("EXTRA_COLUMN1") != null ? data.getObject("EXTRA_COLUMN1").toString() : "");
						} else if(columnstrings.get(i).equalsIgnoreCase("OUTTIME")) {
							value = value + " "    + UserActivityUtil.getInstance().getRemark(data.getObject("EXTRA_COLUMN2") != null ? data.getObject("EXTRA_COLUMN2").toString() : "");
						}
					} else {
						value = "-";
					}
					row[i] = value;
				}
				rows.add(row);
			}
		}catch(Exception e){
			throw e;
		} finally{
			if(data!=null)
				data.close();
			if(connection!=null)
				 connection.close();
			if(statement!=null)
				 statement.close();
		}
		return rows;
	}
	
	/**
	 * This subreport call will iterate through the cached data to return only the unique records for the given subReportMappingId
	 * @param subReportMappingId
	 * @throws Exception
	 */
	public ArrayList<String[]> getSubReportRowsType2(String subReportMappingId, Long loginId) throws Exception{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		if(rowsCache.containsKey(subReportMappingId)){
			rows = rowsCache.get(subReportMappingId);	
		} else {
			rowsCache = new HashMap<String, ArrayList<String[]>>();
			// get the sub List and query for it
			int index = -1;
			// The stored list holds quoted literals for string types, so the id is quoted the same
			// way before the search.
			if(subReportColumnDataType.contains("String") || subReportColumnDataType.contains("Object")){
				index = subReportMappingIds.indexOf("'" + StringUtils.replace(subReportMappingId, "'", "''") + "'");	
			} else {
				index = subReportMappingIds.indexOf(subReportMappingId);
			}
			
			// Integer division aligns the window to multiples of cacheSize. With a size of 10000,
			// position 23456 gives ids 20000 up to 29999, capped at the list size.
			int lowerLimit = (index / cacheSize) * cacheSize;
			int upperLimit = lowerLimit + cacheSize;
			if(upperLimit > subReportMappingIds.size()){
				upperLimit = subReportMappingIds.size();
			}
			
			// Every id in the window is pre-seeded with an empty list, so ids with no subreport
			// rows get an empty result rather than null. String keys are unquoted and have their
			// doubled quotes undone.
			for(int i = lowerLimit; i < upperLimit; i++){
				String key = subReportMappingIds.get(i);
				if(subReportColumnDataType.contains("String") || subReportColumnDataType.contains("Object")){
					key = StringUtils.replace(key.substring(1, key.length()-1), "''", "'");
				}
				rowsCache.put(key, new ArrayList<String[]>());
			}
				
			logger.info("SubReport query :: " + lowerLimit + " " + (upperLimit-1));
			
			String subReportMappingIdsStr = StringUtils.join(subReportMappingIds.subList(lowerLimit, upperLimit), ",");
			String query = editedQuery.replace("TO_BE_REPLACED", subReportMappingIdsStr);
			
			Connection connection = null;
			Statement statement = null;
			ResultSet data = null;
			try{
				//fetch the subreport records with the query formed
				connection = RelationalAPI.getInstance().getConnection();
				statement = connection.createStatement();
				data = statement.executeQuery(query);
				
				String prevId = "";
				ArrayList<String[]> rows2 = new ArrayList<String[]>();
				while(data.next()){
					// Column 1 is the mapping column that the rewrite prepended to SELECT. The
					// result is sorted by it, so each id's rows arrive together and are flushed
					// when the id changes. On the first row, an empty list is stored under the key
					// "".
					String mappingId = String.valueOf(data.getObject(1));
					if(!prevId.equals(mappingId)){
						rowsCache.put(prevId, rows2);
						rows2 = new ArrayList<String[]>();
						prevId = mappingId;
					}
					String[] row = new String[columnstrings.size()];
					for(int i = 0; i < columnstrings.size(); i++){
						String value = data.getString(columnstrings.get(i));
						if(value==null || value.trim().equals("")){
							value = "-";
						} 
						// Placeholder "-" values reach Long.valueOf here as well, since the blank
						// check runs before this branch.
						if(columnstrings.get(i).equals("TIME_GENERATED")){
							Long timeStamp = Long.valueOf(value)*1000;
							if(timeStamp==0){
								value="-";
							}else{
								value = TimeUtil.formatDate(timeStamp, "MMM dd,yyyy hh:mm:ss a", loginId);
							}
						}else if(subReportTableName!=null &&
								(subReportTableName.equalsIgnoreCase("AUDAlertProfileFilterMapping") && columnstrings.get(i).equals("VALUE") || 
								subReportTableName.equalsIgnoreCase("AUDAlertCriteria") && columnstrings.get(i).equals("OBJECT_GUID"))) {
							// For these alert tables, GUID values (";"-separated) are replaced by
							// the NAMEs of matching objects from the object class's base table. A
							// domainDNS class in alert criteria shows as AllObjects, and share
							// objects keep their GUIDs.
							String objectClass = data.getString("OBJECT_CLASS");
							if(subReportTableName.equalsIgnoreCase("AUDAlertCriteria")&&objectClass!=null&&objectClass.equalsIgnoreCase("domainDNS")){
							value = "AllObjects";
							}
							else if(objectClass!=null&&value!=null && !value.isEmpty()){
								ObjectClass objectClas = DirectoryObjectAPI.getInstance().getObjectClass(objectClass);
								String tableName = objectClas.getBaseTable();
								if(!tableName.equalsIgnoreCase("ADSMShareGeneralDetails")){
								Criteria crit = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), value.split(";"), QueryConstants.IN);
								DataObject d = CommonUtil.getPersistence().get(tableName, crit);
								if(!d.isEmpty()){
									value = "";
									Iterator iter = d.getRows(tableName);
									while(iter.hasNext()){
										Row r = (Row) iter.next();
										if(!value.isEmpty()){
											value += ";";
										}
										value += (String) r.get("NAME");
									
									}
									
								}
							}
							}
						}else if(subReportTableName!=null && subReportTableName.equalsIgnoreCase("AUDAlertProfileFilterMapping") && columnstrings.get(i).equals("RELATIONAL_OPERATOR")){
							String columnDataType = data.getString("COLUMN_DATA_TYPE");
							// The relational operator code is looked up in the operator list for
							// this column's data type, and its localized OPERATION_NAME is used
							// when a value matches.
							JSONArray rel = JSONUtil.mapToJSONObject(ActionConstants.getRelationalOperaionsEmber(true)).getJSONArray(columnDataType);
							Integer relOperator = data.getInt("RELATIONAL_OPERATOR");
							for(int j=0;j<rel.length();j++){
								JSONObject relOper = rel.getJSONObject(j);
							if(relOper.getInt("value")==relOperator){
									value = rb.getString(relOper.optString("OPERATION_NAME"));
									break;
								}
							}
						}else if(subReportTableName!=null && subReportTableName.equalsIgnoreCase("AUDAlertProfileFilterMapping") && columnstrings.get(i).equals("LOGICAL_OPERATOR")){
							// Logical operator codes map to AND, OR or NOT, with "-" kept as is.
							String logicalOper = data.getString("LOGICAL_OPERATOR");
							if(logicalOper.equalsIgnoreCase("-")){
								value = "-";
							}else{
							if(logicalOper.equalsIgnoreCase("101")){
								value = "AND";
							}else if(logicalOper.equalsIgnoreCase("102")){
								value = "OR";
							}
							else{
								value = "NOT";
							}
							}
						}else if(subReportTableName!=null && subReportTableName.equalsIgnoreCase("AUDMonitor") && columnstrings.get(i).equals("MONITOR_NAME") || subReportTableName.equalsIgnoreCase("AUDALERTPROFILEFILTERMAPPING") && columnstrings.get(i).equals("COLUMN_DISPLAY_NAME")){
							// Monitor names and filter column display names are stored as resource
							// keys and are localized here.
							value = rb.getString(value);
						}else if(columnstrings.get(i).equals("THRESHOLD_GROUPING_COLUMNS") || columnstrings.get(i).equals("THROTTLE_GROUPING_COLUMNS") || columnstrings.get(i).equals("TICKET_THROTTLE_GROUPING_COLUMNS")){
							String groupingCol  = "";
							if(columnstrings.get(i).equals("THRESHOLD_GROUPING_COLUMNS")){
							groupingCol = data.getString("THRESHOLD_GROUPING_COLUMNS");
							}
							else	if(columnstrings.get(i).equals("TICKET_THROTTLE_GROUPING_COLUMNS")){
								groupingCol = data.getString("TICKET_THROTTLE_GROUPING_COLUMNS");
							}
							else{
								groupingCol = data.getString("THROTTLE_GROUPING_COLUMNS");
							}
							// Comma-separated column ids are turned into their localized display
							// names from AUDReportColumns, joined with commas.
							if(groupingCol!=null && !groupingCol.isEmpty()){
								Criteria crit = new Criteria(Column.getColumn("AUDReportColumns", "COLUMN_ID"), groupingCol.split(","), QueryConstants.IN);
								DataObject d = CommonUtil.getPersistence().get("AUDReportColumns", crit);
								if(!d.isEmpty()){
									value = "";
									Iterator iter = d.getRows("AUDReportColumns");
									while(iter.hasNext()){
										Row r = (Row) iter.next();
										if(!value.isEmpty()){
											value += ",";
										}
										value += rb.getString((String) r.get("COLUMN_DISPLAY_NAME"));
									
									}
								}
							}
						}
						row[i] = value;
					}
					rows2.add(row);
				}
				// Flushes the last id's group, which the loop only writes when a new id starts.
				rowsCache.put(prevId, rows2);
			}catch(Exception e){
				throw e;
			} finally{
				if(data!=null)
					data.close();
				if(connection!=null)
					 connection.close();
				if(statement!=null)
					 statement.close();
			}
			
			// The requested id can be missing only when it was absent from the mapping list and so
			// not in the fetched window. In that case null is returned and getSubReportRows turns
			// it into an empty list.
			rows = rowsCache.get(subReportMappingId);	
			logger.info("SubReport Query Completed");
		}
		return rows;
	}
	
	/**
	 * Fills the ${FROMDATEVALUE}, ${machinName} and ${userName} placeholders with SQL-escaped
	 * values from the main row. The field positions come from the column configuration of the cv
	 * id read under a fixed key, with 1-based COLUMNINDEX shifted to 0-based. The defaults are 1,
	 * 2 and 0 when a column is not configured.
	 */
	public String replaceSubQuery(String subQuery,String[] lineVariables){
		String query="";
		try{
			long cv_id = (DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"));

			Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration","CV_ID"),cv_id,QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDColumnConfiguration",criteria);
			int fromdateValueIndex = 1;
			int machineNameIndex = 2;
			int usernameIndex = 0;
			Iterator iterator = dataObject.getRows("AUDColumnConfiguration");
			while(iterator.hasNext()){
				Row row = (Row) iterator.next();
				int columnindex = (Integer)row.get("COLUMNINDEX");
				String column_alias = row.get("COLUMNALIAS").toString();
				if(column_alias.equals("USER_NAME")){
					usernameIndex = columnindex-1;
				}
				else  if(column_alias.equals("WHEN1")){
					fromdateValueIndex = columnindex-1;
				}
				else if(column_alias.equals("MACHINE_NAME")){
					machineNameIndex = columnindex-1;
				}
			}
			query = subQuery.replace("${FROMDATEVALUE}", EscapeUtil.escSplCharsAsSQL(lineVariables[fromdateValueIndex]));
			query = query.replace("${machinName}", EscapeUtil.escSplCharsAsSQL(lineVariables[machineNameIndex]));
			
			// The user name is substituted only when the input parameters contain objectName.
			// Otherwise ${userName} stays in the query.
			if(inputParamsMap!=null && inputParamsMap.get("objectName")!=null){
				inputParamsMap.get("objectName").toString().replaceAll("'","");	
				query = query.replace("${userName}", EscapeUtil.escSplCharsAsSQL(lineVariables[usernameIndex]));
			}
			
			
			}catch(Exception ex){
				ex.printStackTrace();
			}
		
		return query;
	}
}
