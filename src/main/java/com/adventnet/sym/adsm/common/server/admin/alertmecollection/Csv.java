/*
 * Turns each configured alert sheet into a CSV export file in a database-specific temporary
 * folder. CsvBuilder.build first sets the shared static tempfolder, then reads the configured
 * actions joined with their sheet rows, with a filter chosen by the schedule id. It then calls
 * initialise once per sheet, or once per configured domain for the service schedule. initialise
 * fills a fresh builder with the SQL text, file name and export statement, and wraps it in a Csv.
 * Calling copytocsv on that Csv writes the rows to tempfolder + fileName + "_temp.csv": SQL Server
 * goes through AdapExporter, and other servers through a COPY stream. A sheet with zero rows has
 * its file deleted.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

import com.adventnet.cp.WrappedConnection;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.export.AdapExporter;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.zoho.cp.LogicalConnection;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class Csv {

	 Long cvId; //cv config id

	 /**
	  * Chooses the query path in formSqlQuery. A value of -1 makes formSqlQuery substitute the
	  * domain passed to initialise.
	  */
	 Long machineType;

	 /**
	  * Stays null for SQL Server, because constructCopyQuery's default branch sets nothing;
	  * copytocsv then passes sqlString instead.
	  */
	 String copyQuery;

	 /**
	  * Base name only, with no folder and no "_temp.csv" suffix; every path here appends both.
	  */
	 String fileName;

	 String domainName;

	 Boolean isSubSheet; //has subreport or not

	 String reportType; //report type

	 String sqlString; //sql query

	 /**
	  * The constructor overwrites the 0 default with the builder's value, and initialise never
	  * sets that value. So this is null until an export assigns a count.
	  */
	 Integer numberOfRecords = 0; //number of records in csv

	 String sortColumn; //report sortcolumn

	 String sortOrder; //report sort order
	 
	 Integer sheetId; //sheet id
	 
	 /**
	  * Raw SHEET_ID text or, for domain-based sheets, the domain name; it becomes part of
	  * fileName.
	  */
	 String sheetIdString;
	 
	 String sheetHeader; //header for sheet

	 Boolean isDomainBased = null; //domain or product based

	 /**
	  * Filled only for JSON reports, from a reflectively invoked method in initialise.
	  */
	 LinkedHashMap<String,String> reportJson = null; //json map

	protected static Logger logger = Logger.getLogger("ExportLogger");
	
	static Level logLevel = Level.INFO;  
	
	/**
	 * Read once at class load; the code compares it with "mssql", "postgres" and "mysql".
	 */
	static String dbServer = CommonUtil.getDBServerName();
	
	/**
	 * Shared by every Csv and builder; it ends with a separator so that file names can be appended
	 * directly. For MySQL, constructCopyQuery rewrites it in place.
	 */
	static String tempfolder = null;

	/**
	 * Copies every per-sheet field but not csvObjectList, so the Csv keeps no link to the
	 * builder's list.
	 */
	public Csv(CsvBuilder builder){
		 this.cvId = builder.cvId;
		 this.machineType = builder.machineType;	
		 this.copyQuery = builder.copyQuery;
		 this.fileName = builder.fileName;
		 this.domainName = builder.domainName;
		 this.isSubSheet = builder.isSubSheet;
		 this.reportType = builder.reportType;
		 this.sqlString = builder.sqlString;
		 this.numberOfRecords = builder.numberOfRecords;
		 this.sortColumn = builder.sortColumn;
		 this.sortOrder = builder.sortOrder;
		 this.sheetId = builder.sheetId;
		 this.sheetIdString = builder.sheetIdString;
		 this.reportJson = builder.reportJson;
		 this.sheetHeader = builder.sheetHeader;
		 this.isDomainBased = builder.isDomainBased;
	}

	/**
	 * Errors are printed, not thrown, so a failed sheet does not stop the caller. The finally
	 * block removes the temp file whenever the count is zero, which leaves no empty sheet behind.
	 */
	void copytocsv() {
		logger.log(logLevel, "CSV DUMP STARTED");
		try {
			if(dbServer.equals("mssql")) {
				JSONObject exportObject = new JSONObject();
				// The SQL Server exporter takes its folder, file and count through this JSON
				// object and writes the row count back into it.
				exportObject.put("tempFolder", tempfolder);
				exportObject.put("saveFile", fileName);
				exportObject.put("numberOfRecords", numberOfRecords);
				AdapExporter.mssqlCopyToCsv(exportObject, sqlString);
				numberOfRecords=exportObject.getInt("numberOfRecords");
			}
			else {
				copyToCsvPgMy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The null check covers an export that failed before setting a count; unboxing null
			// would throw here.
			if (numberOfRecords != null && numberOfRecords == 0){
				File csvfile = new File(tempfolder+fileName+"_temp"+".csv");
				csvfile.toString().replace("\\", "//");
				if (csvfile.exists())
				{	
					csvfile.delete();  
				}
			}
		}
		logger.log(logLevel, "CSV DUMP COMPLETED :: {0} ",numberOfRecords);
	}

	/**
	 * copyOut returns the number of rows as a long, which is narrowed to int for numberOfRecords.
	 * The writer and the connection are closed in separate try blocks, so a failure closing one
	 * still closes the other.
	 */
	private void copyToCsvPgMy() throws Exception {
		Long count = 0L;
		Connection connection = null;
		CopyManager copyManager = null;
		FileWriter fw = null;
		String tempFolder = tempfolder;
		String saveFile = fileName;
		try {
			connection = RelationalAPI.getInstance().getConnection();
			BaseConnection baseConnection = null;
			// CopyManager needs the driver-level BaseConnection. A wrapped pooled connection holds
			// the logical connection inside it, while an unwrapped one is itself logical; either
			// way the physical connection is pulled out.
			if (connection instanceof WrappedConnection) {
				LogicalConnection logicalConnection = (LogicalConnection) ((WrappedConnection) connection).getConnection(0);
				baseConnection = (BaseConnection)(logicalConnection).getPhysicalConnection();
			} else {
				LogicalConnection logicalConnection  = (LogicalConnection) connection;
				baseConnection = (BaseConnection)(logicalConnection).getPhysicalConnection();
			}
			fw = new FileWriter(tempFolder + saveFile+"_temp"+".csv");
			copyManager = new CopyManager(baseConnection);
			count = copyManager.copyOut(copyQuery, fw);
			numberOfRecords = count.intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(fw != null) {
					fw.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts as both builder and factory. build adds to csvObjectList, so calling build twice on one
	 * instance returns the earlier sheets too. initialise always creates a new builder, so
	 * per-sheet fields never carry over between rows.
	 */
	public static class CsvBuilder{

		Long cvId; //cv config id

		Long machineType;

		String copyQuery;

		String fileName;

		String domainName;

		Boolean isSubSheet; //has subreport or not

		String reportType; //report type

		String sqlString; //sql query

		Integer numberOfRecords; //number of records in csv

		String sortColumn; //report sortcolumn

		String sortOrder; //report sort order
		
		Integer sheetId; //sheet id
		
		String sheetIdString;
		
		String sheetHeader; //header for sheet

		Boolean isDomainBased = null; //domain or product based

		LinkedHashMap<String,String> reportJson = null; //json map
		
		ArrayList<Csv> csvObjectList = new ArrayList<>();

		/**
		 * Appends a recent_event_time filter and stores the result in sqlString; the query
		 * parameter itself is only a local copy. If failureTime has an entry for the type, the
		 * filter is "< entry". Otherwise it is "> now", in milliseconds when isCloud is true and
		 * in seconds when it is false. For example, at now = 1700000000000 ms with no entry and
		 * isCloud false, the filter is "> 1700000000".
		 */
		private void getFailureQuery(String query, Long machineType, boolean isCloud) {
			query += " where recent_event_time";
			query += (EventCollectionFailureAlert.failureTime.containsKey(machineType) ? "<"+EventCollectionFailureAlert.failureTime.get(machineType) : ">"+(isCloud? System.currentTimeMillis() : System.currentTimeMillis()/1000));
			sqlString = query;
		}

		/**
		 * Under the failure condition, the threshold comes from the first of the expanded machine
		 * types that has a failureTime entry. If none has one, time stays 0 and the filter falls
		 * back to "> now in seconds". The configured-server count is only logged. The query is
		 * unpaged from index 1 and sorted by the sheet's sort settings.
		 */
		private void getServersQuery(){
			try {
				long time = 0;
				long[] machineTypes = MSHandler.getMachineTypes(String.valueOf(machineType), "both");
				if(EventCollectionFailureAlert.failureCondition){
					for(int i=0; i<machineTypes.length; i++){
						if(EventCollectionFailureAlert.failureTime.containsKey(machineTypes[i])){
							time = EventCollectionFailureAlert.failureTime.get(machineTypes[i]);
							break;
						}
					}
				}
				int count = ServerConfigAPI.getConfiguredServerCount(domainName, null, null, machineTypes, null, "All");
				if(count == 0){
					logger.log(Level.INFO, "{0} is empty",machineTypes);
				}
				HashMap<String,Object> addnParamsMap = new HashMap<String,Object>();
				addnParamsMap.put("sortColumn",sortColumn);
				addnParamsMap.put("sortOrder",sortOrder);
				addnParamsMap.put("tableName","ADSMComputerGeneralDetails");
				addnParamsMap.put("noOfObjects",null);
				addnParamsMap.put("startIndex",1);
				SelectQuery sq;
				if(EventCollectionFailureAlert.failureCondition)sq = ServerConfigAPI.buildQuery(domainName,addnParamsMap, "AUDComputerEventRead.RECENT_EVENT_TIME "+(time!=0 ? "< "+time : "> "+System.currentTimeMillis()/1000), null, null, machineTypes, null, "All");
				else sq = ServerConfigAPI.buildQuery(domainName,addnParamsMap, null, null, null, machineTypes, null, "All");
				sqlString = RelationalAPI.getInstance().getSelectSQL(sq);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Replaces a "\bin" segment of the working directory with the database's folder. For
		 * example, C:\app\bin becomes C:\app\pgsql\data\adap_export_temp\ for postgres. Any other
		 * dbServer leaves tempfolder unchanged, which stays null if it was never set, and
		 * constructFileName would then fail.
		 */
		public static void constructTempFolder(){
			if(dbServer.equals("postgres")) {
				tempfolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\pgsql")+File.separator+"data"+File.separator+"adap_export_temp"+File.separator;
			}else if(dbServer.equals("mysql")) {
				tempfolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\mysql")+File.separator+"adap_export_temp"+File.separator;
			}else if(dbServer.equals("mssql")) {
				tempfolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\mssql")+File.separator+"adap_export_temp"+File.separator;
			}
		}

		/**
		 * The first replace turns path, wildcard and quote characters, dots and spaces into
		 * underscores; the second drops anything still not alphanumeric or underscore. For
		 * example, domain "corp.local" with sheet "12_3" gives "corp.local_sheet12_3" and then
		 * "corp_local_sheet12_3". The folder is created here because constructFileName is the
		 * first step to touch it.
		 */
		public void constructFileName(){
			File tempFolderPath = new File(tempfolder);
			if(!tempFolderPath.exists()){
				tempFolderPath.mkdirs();
			}
			fileName = domainName!=null? domainName+"_sheet"+sheetIdString :"ADAuditPlus_sheet"+sheetIdString;
			fileName = fileName.replaceAll("[\\\\\\/?%*:|\"<>. ]", "_");
			fileName = fileName.replaceAll("[^a-zA-Z0-9_]", "");
		}

		/**
		 * Gathers every domain controller id for domainName and builds the event-scheduler query
		 * from them. The sort direction is Boolean.parseBoolean(sortOrder), so any value other
		 * than a case-insensitive "true" gives false.
		 */
		private void getDcsQuery(){
			try {
				Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName, 0);
				DataObject dcDataObj = CommonUtil.getPersistence().get("ADSMDCConfiguration",criteria);
				Iterator<?> ite = dcDataObj.getRows("ADSMDCConfiguration",criteria);
				ArrayList<Long> dcIds = new ArrayList<Long>(); 
				while(ite.hasNext()){
					Row rw = (Row)ite.next();
					Long dcId = (Long) rw.get("DOMAIN_CONTROLLER_ID");
					dcIds.add(dcId);
				}
				SelectQuery selectQuery = DCHandler.getDCEventSchedulerDO(dcIds, EventCollectionFailureAlert.failureCondition);
				selectQuery.addSortColumn(new SortColumn(Column.getColumn("ADSMDCConfiguration", sortColumn), Boolean.parseBoolean(sortOrder)));
				RelationalAPI relApi=RelationalAPI.getInstance();
				sqlString = relApi.getSelectSQL(selectQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * For MySQL, backslashes in tempfolder are doubled so that the path survives inside the
		 * quoted OUTFILE literal. A query starting with "(" loses its first and last characters
		 * before INTO OUTFILE is appended, with '^' as the field separator. For postgres, the
		 * query is wrapped in COPY ... TO STDOUT as CSV, with empty text for NULL and every column
		 * quoted. fileName must already be set, because the MySQL statement embeds it.
		 */
		public void constructCopyQuery() {
			switch(dbServer){
			case "mysql":
				tempfolder = tempfolder.replaceAll("\\\\", "\\\\\\\\");
				if (sqlString.startsWith("(")) {
					sqlString = sqlString.substring(1,sqlString.length() - 1);
				}
				copyQuery = sqlString + " INTO OUTFILE " + "\"" + tempfolder +fileName +"_temp"+ ".csv\" FIELDS TERMINATED BY '^' OPTIONALLY ENCLOSED BY '\"' LINES TERMINATED BY '\n' ;";
				break;
			case "postgres":
				copyQuery = "COPY ("+sqlString+") TO STDOUT WITH NULL '' csv escape '\\' force quote *";
				break;
			default : break;
			}
		}

		/**
		 * The filter depends on the schedule id. The service schedule selects the one action found
		 * through a stored unique-value key. The failure schedule selects FAILURE reports whose
		 * sheet machine type is among the configured ones. Every other schedule selects STATUS
		 * reports. The rows are sorted by action id, so the sheets come out in action order. The
		 * domainName parameter shadows the field and is passed on to initialise.
		 */
		public ArrayList<Csv> build(String domainName, Long scheduleId) throws DataAccessException, JSONException {
			constructTempFolder();
			Table configTable = Table.getTable(AlertMeConstants.CONFIGURED_ACTION_TABLE);
			Table sheetTable = Table.getTable(AlertMeConstants.SHEET_INFO);
			Table actionTable = Table.getTable(AlertMeConstants.ACTION_TABLE);
			Join actionJoin = new Join(configTable, actionTable, new String[]{AlertMeConstants.ACTION_ID}, new String[] { AlertMeConstants.ACTION_ID }, 1);
			Join sheetJoin = new Join(configTable, sheetTable, new String[]{AlertMeConstants.ACTION_ID}, new String[] { AlertMeConstants.ACTION_ID }, 1);
			Criteria criteria = null;
			if (scheduleId.longValue() == ServiceHandler.getServiceScheduleId().longValue()) {
				Long actionId = DBObjectUtil.getUVHValues(AlertMeConstants.ACTION_TABLE, AlertMeConstants.ACTION_TABLE+":alert_action_id:17");
				criteria = new Criteria(Column.getColumn(AlertMeConstants.ACTION_TABLE, AlertMeConstants.ACTION_ID),actionId,0);
			}
			else if(scheduleId.longValue() == DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3481").longValue()) {
				Long[] machineType = EventCollectionFailureAlert.getConfiguredMachineType();
				criteria = new Criteria(Column.getColumn(AlertMeConstants.SHEET_INFO, "MACHINE_TYPE"), machineType, 8);
				criteria = criteria.and(new Criteria(Column.getColumn(AlertMeConstants.ACTION_TABLE, AlertMeConstants.REPORT_TYPE), "FAILURE", 0));
			}
			else {
				criteria = new Criteria(Column.getColumn(AlertMeConstants.ACTION_TABLE, AlertMeConstants.REPORT_TYPE), "STATUS", 0);
			}
			SelectQuery query = new SelectQueryImpl(configTable);
			query.addJoin(actionJoin);
			query.addJoin(sheetJoin);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(null, "*"));
			SortColumn sc = new SortColumn(Column.getColumn(AlertMeConstants.CONFIGURED_ACTION_TABLE, "ALERT_ACTION_ID"), true);
			query.addSortColumn(sc);
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(dataObject.size("AUDAlertMeSheetInfo")>0) {
				Iterator<?> iterator = dataObject.getRows("AUDAlertMeSheetInfo");
				while(iterator.hasNext()) {
					@SuppressWarnings("unused")
					JSONObject json = new JSONObject();
					Row row = (Row)iterator.next();
					// For the service schedule, the domain list is read inside the row loop, so
					// each sheet row produces one Csv per configured domain.
					if(scheduleId.longValue() == ServiceHandler.getServiceScheduleId().longValue()) {
						// one sheet per configured domain
						for(String domain : DomainDetailsAPI.getConfiguredDomainList()) {
							csvObjectList.add(new Csv(initialise(row, domain, true)));
						}
					}else {
						csvObjectList.add(new Csv(initialise(row, domainName, false)));
					}
				}
			}

			return csvObjectList;
		}


		/**
		 * A CV_ID_UVH value of "-" gives cvId 0, and any other value is looked up as a
		 * unique-value key. Product-wide rows get the fixed product name instead of domainName.
		 * The steps must run in order: sortColumn must be set before formSqlQuery, which appends
		 * ORDER BY, and fileName before constructCopyQuery. No copy query is built when
		 * formSqlQuery left sqlString null.
		 */
		public CsvBuilder initialise(Row row, String domainName, boolean isDomainBasedSheet){
			CsvBuilder csvobject = new CsvBuilder();
			String uvhString = row.get("CV_ID_UVH").toString();
			csvobject.cvId = !uvhString.equals("-") ? DBObjectUtil.getUVHValues("AUDCVConfig", uvhString) : 0;
			csvobject.machineType = (Long) row.get("MACHINE_TYPE");
			csvobject.isSubSheet = (Boolean) row.get("HAS_SUB_REPORT");
			csvobject.reportType = (String) row.get("REPORT_TYPE");
			Boolean isPdtBased = (Boolean) row.get("IS_PRODUCT_WIDE");
			csvobject.isDomainBased = !isPdtBased;
			csvobject.domainName = isPdtBased?"ADAuditPlus":domainName;
			csvobject.sortColumn = (String) row.get("SORT_COLUMN");
			csvobject.sortOrder = (String) row.get("SORT_ORDER");
			csvobject.sheetHeader = isDomainBasedSheet ? domainName : (String) row.get("SHEET_HEADER");
			String className = (String) row.get("CLASS_NAME");
			String methodName = (String) row.get("METHOD");
			// Only JSON reports with a METHOD use this step. It creates CLASS_NAME through its
			// no-argument constructor and calls the named no-argument method declared on it, then
			// casts the result to the map. Any reflection failure is printed and leaves reportJson
			// null.
			if(csvobject.reportType.equals("JSON") && methodName != null){
				try {
					Class<?> classRef = Class.forName(className);
					Object instance = classRef.newInstance();
					Method method = classRef.getDeclaredMethod(methodName);
					Object value = method.invoke(instance);
					csvobject.reportJson = (LinkedHashMap<String, String>) value;
				} catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException|InvocationTargetException | InstantiationException e) {
					e.printStackTrace();
				}
			}
			String query = (String) row.get("QUERY");
			// Passing null makes formSqlQuery fall back to this builder's domainName, which is the
			// product name for product-wide rows. With -1, the caller's domain is used as given.
			if(query != null && csvobject.machineType != -1){
				csvobject.formSqlQuery(query, (Long) row.get("MACHINE_TYPE"), null);
			} else if (query != null) {
				csvobject.formSqlQuery(query, (Long) row.get("MACHINE_TYPE"), domainName);
			}
			csvobject.sortColumn = (String) row.get("SORT_COLUMN");
			if(!isDomainBasedSheet){
				csvobject.sheetIdString = row.get("SHEET_ID").toString();
				// Only the part of SHEET_ID before the first "_" is parsed, so "12_3" gives
				// sheetId 12; a SHEET_ID with no underscore is parsed whole.
				csvobject.sheetId = Integer.parseInt(csvobject.sheetIdString.indexOf("_")!=-1?csvobject.sheetIdString.substring(0, csvobject.sheetIdString.indexOf("_")):csvobject.sheetIdString);
			} else{
				csvobject.sheetIdString = domainName;
				// Domain-based sheets have no SHEET_ID of their own, so the domain name serves as
				// the string id and its hashCode as the numeric id.
				csvobject.sheetId = domainName.hashCode();
			}
			csvobject.constructFileName();
			if(csvobject.sqlString != null)
				csvobject.constructCopyQuery();
			return csvobject;
		}

		/**
		 * "${SERVER_QUERY}" is dispatched on the machine type's text: "1" builds the
		 * domain-controller query and the listed server types build the server query. Any other
		 * type leaves sqlString null, so initialise then builds no copy query.
		 */
		private void formSqlQuery(String query, Long machineType, String domain){
			if(query.equals("${SERVER_QUERY}")) {
				String machineTyp = machineType.toString();
				switch (machineTyp) {
				case "1":
					getDcsQuery();
					break;
				case "4":
				case "16":
				case "4096":
				case "524288":
				case "131072":
				case "17179869184":
					getServersQuery();
					break;
				default :break;
				}
			}else if(EventCollectionFailureAlert.failureCondition && machineType == 134217728){
				getFailureQuery(query, (long) 134217728, true);
			}else if(EventCollectionFailureAlert.failureCondition && machineType == 4194304){
				getFailureQuery(query, (long) 4194304, false);
			}else if(machineType == 3){
				query +=  " AND  PROPERTY_VALUE<'"+AgentUtil.getAgentSystemParams("AGENT_BUILD_NUMBER")+"'";
				sqlString = query;
			}else{
				// ${domainName} is replaced with a single-quoted value, and the boolean
				// placeholders become 0/1 on SQL Server or FALSE/TRUE elsewhere. For example,
				// "WHERE D=${domainName}" with domain "corp" becomes "WHERE D='corp' ". Each
				// replace appends a space, so the ORDER BY that follows stays separated.
				if(domain!=null){
					sqlString = query.replace("${domainName}", "'"+domain+"'");
				}else{
					sqlString = query.replace("${domainName}", "'"+domainName+"'");
				}
				sqlString = sqlString.replace("${printerLogId}", NonSecurityLogUtil.PRINTER_LOG_ID.toString());
				sqlString = (sqlString.replace("${BOOLEAN_FALSE}", dbServer.equalsIgnoreCase("mssql")?"0":"FALSE"))+" ";
				sqlString = (sqlString.replace("${BOOLEAN_TRUE}", dbServer.equalsIgnoreCase("mssql")?"1":"TRUE"))+ " ";
				if(sortColumn != null){
					sqlString += " ORDER BY "+sortColumn+" "+sortOrder;
				}
			}
		}
	}
}
