package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMServicePackFixes17 {

	/**
	 * Rewrites every custom-field text value with the XML entities turned back into characters.
	 * PII rows are read through decodeToString and written back through DBQueryUtil.encode with
	 * Constants.ENCODEKEY. Other rows are read and written as plain values. Errors are printed and
	 * swallowed, so batches already executed stay applied.
	 */
	private static void unescapeXMLCharactersInCFTextData()
	{
		// Declared outside the try so the finally block can close whatever was opened.
		PreparedStatement ps1 = null;PreparedStatement ps2 = null;ResultSet rs1 = null;ResultSet rs2=null;
		boolean execute = false;
		try
		{
			String datatype = MyFieldUtil.getDataTypeForTextFields();
			// A non-numeric start id throws here, before any query runs, so nothing is changed.
			int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			String query1 = "";String query2 = "";
			com.adventnet.appmanager.logging.AMLog.debug("AMServicePack : Start Resource ID of a server is : "+startID);
			// On the admin server only rows with RELATIONID below the distributed start resource
			// id are touched. Other servers rewrite all rows.
			if(EnterpriseUtil.isAdminServer())
			{
				query1 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, "+DBQueryUtil.decodeToString("AM_MYFIELDS_TEXTDATA.VALUE", datatype) +" FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID < "+startID;
				query2 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'false' AND AM_MYFIELDS_TEXTDATA.RELATIONID < "+startID;
			}
			else
			{
				query1 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, "+DBQueryUtil.decodeToString("AM_MYFIELDS_TEXTDATA.VALUE", datatype) +" FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true'";
				query2 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'false'";
			}
			// The encode wrapper sits around the first placeholder, so parameter 1 is the clear
			// value and parameter 2 is the RELATIONID.
			ps1 = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = "+ DBQueryUtil.encode("?",Constants.ENCODEKEY, null,false,datatype)+" WHERE RELATIONID = ?");
			ps2 = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = ? WHERE RELATIONID = ?");
			rs1 = AMConnectionPool.executeQueryStmt(query1);
			int i = 0;
			while(rs1.next())
			{
				execute = true;
				String value = rs1.getString(2);
				value = unescapeXMLCharacters(value);
				DBQueryUtil.setNString(ps1,1, value);
				ps1.setLong(2, rs1.getLong(1));
				ps1.addBatch();
				// Flushes every 1000 rows. For 2500 rows, two batches of 1000 run here and the
				// last 500 run after the loop.
				if(++i!= 0 && i % 1000 == 0)
				{
					int[] result = ps1.executeBatch();
					ps1.clearBatch();
					// Cleared after a flush so that an exact multiple of 1000 rows does not run an
					// empty batch after the loop.
					execute = false;
					com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :"+result);
				}
			}
			// True only if rows were added since the last flush.
			if(execute)
			{
				int[] result = ps1.executeBatch();
				execute = false;
				com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :"+result);
			}
			//Note : DBQueryUtil.encode is used for those data where PII flag is set to 'true' and for others only normal escaping is needed.
			rs2 = AMConnectionPool.executeQueryStmt(query2);
			// Restarts the count so the second pass flushes on its own 1000-row boundaries.
			i = 0;
			while(rs2.next())
			{
				execute = true;
				String value = rs2.getString(2);
				value = unescapeXMLCharacters(value);
				DBQueryUtil.setNString(ps2,1, value);
				ps2.setLong(2, rs2.getLong(1));
				ps2.addBatch();
				if(++i!= 0 && i % 1000 == 0)
				{
					int[] result = ps2.executeBatch();
					ps2.clearBatch();
					execute = false;
					com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :"+result);
				}
			}
			if(execute)
			{
				int[] result = ps2.executeBatch();
				execute = false;
				com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :"+result);
			}
			com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 :: unescapeXMLCharactersInCFTextData : Query execute successfully");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Both pairs are closed, even when the second pass never started.
			AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
	}
	
	/**
	 * Same 1000-row batching as the text-data pass, but over all template values, with no PII
	 * split and no encoding.
	 */
	private void unescapeXMLCharactersInCFTemplateData()
	{
		PreparedStatement ps = null;ResultSet rs = null;
		boolean execute = false;
		try
		{
			String query1 = "SELECT VALUEID, VALUE FROM AM_MYFIELDS_TEMPLATEDATA";
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEMPLATEDATA SET VALUE = ? WHERE VALUEID = ?");
			rs = AMConnectionPool.executeQueryStmt(query1);
			int i = 0;
			while(rs.next())
			{
				execute = true;
				String value = rs.getString(2);
				value = unescapeXMLCharacters(value);
				ps.setString(1, value);
				ps.setLong(2, rs.getLong(1));
				ps.addBatch();
				if(++i!= 0 && i % 1000 == 0)
				{
					int[] result = ps.executeBatch();
					ps.clearBatch();
					execute = false;
					com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTemplateData : UPDATE AM_MYFIELDS_TEMPLATEDATA : No. of rows affected :"+result);
				}
			}
			if(execute)
			{
				int[] result = ps.executeBatch();
				execute = false;
				com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTemplateData : UPDATE AM_MYFIELDS_TEMPLATEDATA : No. of rows affected :"+result);
			}
			com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 :: unescapeXMLCharactersInCFTemplateData : Query execute successfully : "+ps.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}
	
	/**
	 * Each replacement runs on the result of the one before, so "&lt;b&gt;" becomes "<b>". The
	 * patterns hold no regex metacharacters, so they match literally. "&amp;" is left as it is. A
	 * null value throws inside the try, is logged, and null is returned.
	 */
	private static String unescapeXMLCharacters(String value)
	{
		try
		{
			value = value.replaceAll("&quot;", "\"")
					.replaceAll("&#39;", "'")
					.replaceAll("&#96;", "`")
					.replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharacters : Exception occurred while unescaping string : error : "+e.getMessage());
		}
		return value;
	}
	
	private void alterAMServerConfigTableColumn()
	{
		try {
			// The flag is written only after both columns are added, so a failure in either
			// addColumn retries both on the next run.
			if(!DBUtil.hasGlobalConfigValue("am.serversettings.table.altered.column")) {
				DBUtil.addColumn("AM_SERVERCONFIG", "MINVALUE", "INTEGER", null, null, true);
				DBUtil.addColumn("AM_SERVERCONFIG", "MAXVALUE", "INTEGER", null, null, true);
			    DBUtil.insertIntoGlobalConfig("am.serversettings.table.altered.column","true");
			    AMLog.debug("am.serversettings.table.altered.column :: "+DBUtil.getGlobalConfigValue("am.serversettings.table.altered.column"));
			}
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: alterAMServerConfigTableColumn() :: Exception while adding columns :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void insertEnterpriseParamsInQueryReportParamsTable() {
		try {
			// Admin server only, and once by flag. Each existing report gets exactly one
			// isAdminSelected=true row, because REPORTID is selected with DISTINCT.
			if(EnterpriseUtil.isAdminServer() && !(DBUtil.getGlobalConfigValueasBoolean("am.query.report.enterprise.params.inserted"))) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_REPORT_PARAMS_1002 SELECT DISTINCT REPORTID, 'isAdminSelected', 'true' FROM AM_REPORT_PARAMS_1002 ");
				DBUtil.insertIntoGlobalConfig("am.query.report.enterprise.params.inserted","true");
			}
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertdefaultEnterpriseParamsInQueryReportParamsTable :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds four default query reports with ids MAX(REPORTID)+1 to +4. If MAX is 20, the ids are 21
	 * to 24 and "21#22#23#24" is stored. An empty table gives a NULL maximum, read as 0, so the
	 * ids are 1 to 4.
	 */
	public void insertDefaultQueryReportParams() {
		long startID = 1;
		String query = "SELECT MAX(REPORTID) FROM AM_REPORT_DETAILS_1002";
		PreparedStatement ps = null;PreparedStatement ps1 = null;ResultSet rs = null;
		String defaultReportIds = "";
		try {
			// Runs at most once per install, keyed on this global config flag.
			if(DBUtil.getGlobalConfigValueasBoolean("am.query.report.default.params.inserted")) {
				return;
			}
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				startID = rs.getLong(1);
			}
			String detailsQuery = "INSERT INTO AM_REPORT_DETAILS_1002(REPORTID,NAME,DESCRIPTION) VALUES (?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(detailsQuery);
			ps.setLong(1, startID +1);
			ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.firstquery"));
			ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.firstdescription"));
			ps.addBatch();
			ps.setLong(1, startID +2);
			ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.secondquery"));
			ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.seconddescription"));
			ps.addBatch();
			ps.setLong(1, startID +3);
			ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.thirdquery"));
			ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.thirddescription"));
			ps.addBatch();
			ps.setLong(1, startID +4);
			ps.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.name.text"));
			ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.fourthdescription"));
			ps.addBatch();
			AMConnectionPool.executeBatch(ps);
			String paramsQuery = "INSERT INTO AM_REPORT_PARAMS_1002(REPORTID,KEYCOLUMN,VALUECOLUMN) VALUES (?,?,?)";
			ps1 = AMConnectionPool.getPreparedStatement(paramsQuery);
			ps1.setLong(1, startID +1);
			ps1.setString(2, "query");
			ps1.setString(3, "SELECT mo.RESOURCEID as \"Monitor ID\", mo.DISPLAYNAME as \"Monitor name\", mo.TYPE, dmo.DISPLAYNAME as DISK, usedData.VALUE AS \"Used (%)\" from AM_ManagedObject dmo inner join  AM_PARENTCHILDMAPPER pcm ON pcm.CHILDID = dmo.RESOURCEID and dmo.TYPE = 'Disk' INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.PARENTID INNER JOIN AM_ManagedResourceType mrt ON mrt.RESOURCEGROUP = 'SYS' and mo.TYPE = mrt.RESOURCETYPE LEFT JOIN (SELECT free.RESID,free.TOTAL/free.TOTALCOUNT as value from AM_DISK_MinMaxAvgData free  LEFT JOIN AM_DISK_MinMaxAvgData freetemp ON  freetemp.ATTRIBUTEID = free.ATTRIBUTEID AND freetemp.RESID = free.RESID AND free.ARCHIVEDTIME<freetemp.ARCHIVEDTIME where freetemp.RESID is null AND free.ATTRIBUTEID = 711) as usedData ON usedData.RESID = dmo.RESOURCEID where usedData.VALUE > 75  order by 2,4;");
			ps1.addBatch();
			// Only the admin server stores these two extra parameters for each report, with an
			// empty managedServers list.
			if(EnterpriseUtil.isAdminServer()) {
				ps1.setLong(1, startID +1);
				ps1.setString(2, "isAdminSelected");
				ps1.setString(3, "true");
				ps1.addBatch();
				ps1.setLong(1, startID +1);
				ps1.setString(2, "managedServers");
				ps1.setString(3, "");
				ps1.addBatch();
			}
			ps1.setLong(1, startID +2);
			ps1.setString(2, "$tablename");
			// Defines $tablename as the result of a lookup query. The next query's {{$tablename}}
			// placeholders refer to it.
			ps1.setString(3, "{\"name\":\"$tablename\",\"type\":\"\",\"value\":\"select DATATABLE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = 2403\"}");
			ps1.addBatch();
			ps1.setLong(1, startID +2);
			ps1.setString(2, "query");
			ps1.setString(3, "SELECT mo.DISPLAYNAME as Monitor,ddata.\"DatabaseSize\" FROM AM_ManagedObject mo INNER  JOIN (SELECT data.RESOURCEID,data.\"DatabaseSize\" FROM {{$tablename}} data  LEFT JOIN {{$tablename}} data1 ON data.RESOURCEID = data1.RESOURCEID AND data.COLLECTIONTIME < data1.COLLECTIONTIME WHERE data1.RESOURCEID is null) as ddata on ddata.RESOURCEID = mo.RESOURCEID order by 1");
			ps1.addBatch();
			if(EnterpriseUtil.isAdminServer()) {
				ps1.setLong(1, startID +2);
				ps1.setString(2, "isAdminSelected");
				ps1.setString(3, "true");
				ps1.addBatch();
				ps1.setLong(1, startID +2);
				ps1.setString(2, "managedServers");
				ps1.setString(3, "");
				ps1.addBatch();
			}
			ps1.setLong(1, startID +3);
			ps1.setString(2, "query");
			ps1.setString(3, "SELECT mo.RESOURCEID, mo.DISPLAYNAME,mo.TYPE,CASE modt.TYPE WHEN 3 then 'Scheduled Maintenance' else 'UnManaged' end as STATE FROM AM_MO_DOWNTIMEDATA modt INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = modt.RESID inner JOIN AM_ManagedResourceType mrt on mo.TYPE = mrt.RESOURCETYPE and mo.TYPE <> 'HAI' and modt.TYPE IN (2,3) and modt.UPTIME = 0 order by 3,2");
			ps1.addBatch();
			if(EnterpriseUtil.isAdminServer()) {
				ps1.setLong(1, startID +3);
				ps1.setString(2, "isAdminSelected");
				ps1.setString(3, "true");
				ps1.addBatch();
				ps1.setLong(1, startID +3);
				ps1.setString(2, "managedServers");
				ps1.setString(3, "");
				ps1.addBatch();
			}
			ps1.setLong(1, startID +4);
			ps1.setString(2, "query");
			ps1.setString(3, "SELECT mo.RESOURCEID,mo.DISPLAYNAME as MONITOR,mo.RESOURCENAME,mrt.DISPLAYNAME as RESOURCETYPE,mrt.RESOURCEGROUP,CASE When umn.RESID IS NULL THEN 'Managed' ELSE 'UnManaged' END as STATE FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mrt.RESOURCEGROUP IN ('SYS','APP','DBS','SER','MS','ERP','MOM','CLD','VIR','CAM','URL','EMO','NWD','CIF') LEFT JOIN AM_UnManagedNodes umn ON umn.RESID = mo.RESOURCEID ORDER BY RESOURCEGROUP");
			ps1.addBatch();
			if(EnterpriseUtil.isAdminServer()) {
				ps1.setLong(1, startID +4);
				ps1.setString(2, "isAdminSelected");
				ps1.setString(3, "true");
				ps1.addBatch();
				ps1.setLong(1, startID +4);
				ps1.setString(2, "managedServers");
				ps1.setString(3, "");
				ps1.addBatch();
			}
			AMConnectionPool.executeBatch(ps1);
			defaultReportIds = (startID+1)+"#"+(startID+2)+"#"+(startID+3)+"#"+(startID+4);
			// The flags are written last, so an exception in either batch leaves the step to run
			// again.
			DBUtil.insertIntoGlobalConfig("am.query.report.default.params.inserted","true");
			DBUtil.insertIntoGlobalConfig("am.query.report.default.ids",defaultReportIds);
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertDefaultQueryReportParams :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}
	
	/**
	 * Adds discoverinterval with a default of 5, then derives it from pollinterval for monitors
	 * whose type is a parent type. Runs once by flag.
	 */
	private void alterScriptArgswithNewColumn() {
	  ResultSet rs = null;
	try {
		if(!DBUtil.getGlobalConfigValueasBoolean("am.conf.parent.discover.interval.added"))
		{
            DBUtil.addColumn("AM_ScriptArgs", "discoverinterval","INTEGER", "", "DEFAULT '5'", false);
			//On MSSQL, fill the default into rows left without a value.
	     if(DBQueryUtil.isMssql()) {
             String updateQuery = "UPDATE AM_ScriptArgs SET discoverinterval=5 WHERE discoverinterval IS NULL";
	         AMConnectionPool.executeUpdateStmt(updateQuery);
          }
		    // Checking for the parent monitors count and Updating the monitor's discover interval accordingly.
	        rs = AMConnectionPool.executeQueryStmt("Select count(TYPE) as ParentMonitor from AM_ManagedObject where TYPE in (Select DISTINCT(PARENTTYPE) from AM_MONITOR_TYPES where PARENTTYPE is not null)");
	    // The derivation is skipped when no managed object has a type listed as a PARENTTYPE.
	    if(rs.next() && rs.getInt("ParentMonitor")>0)
	   {
             // The interval is pollinterval divided by 60, so a pollinterval of 300 gives 5.
             AMConnectionPool.executeUpdateStmt("UPDATE AM_ScriptArgs SET discoverinterval=(pollinterval/60) " +
                    "where resourceid in (Select s.RESOURCEID from AM_ScriptArgs s join " +
                    "AM_ManagedObject mo on s.resourceid=mo.RESOURCEID join AM_MONITOR_TYPES mt " +
                    "on mo.TYPE=mt.PARENTTYPE and mt.PARENTTYPE is not null)");
        }
		   // Set whether or not any parent monitors were found, so the step does not repeat.
		   DBUtil.insertIntoGlobalConfig("am.conf.parent.discover.interval.added","true");
		}
	 }
	catch(Exception e)
	  {
		e.printStackTrace();
		AMLog.debug("alterScriptArgswithNewColumn : Exception occur in adding new column in AM_ScriptArgs table with error "+e.getMessage());
	}
	finally
	 {
		AMConnectionPool.closeResultSet(rs);
	  }
	}

	/**
	 * Replace the existing 'All-Supported-Services' value present in AzureServices column
	 * with the list of all supported services.
	 */
	public void replaceAllSupportedServicesForExistingAzureMonitors() {
		
		// Return if the operation has been already done
		if(DBUtil.hasGlobalConfigValue("am.azure.replace.all.supported.services")) {
			// Operation already performed and don't do again
			return;
		}
		
		// Declaring SQL statement
		PreparedStatement azureMonitorsStmt = null;
		
		// A null or "-1" type id means there is no Azure args table to update. The flag is still
		// written, so the check is not retried.
		try {
			
			// MicrosoftAzure Monitor Type Id
			String azureTypeId = Constants.getTypeId("MicrosoftAzure");
			
			// If Azure Type Id exists
			if(azureTypeId != null && !"-1".equals(azureTypeId)) {
			
				// Update Query
				String updateServicesQuery = "UPDATE AM_ARGS_"+azureTypeId+" SET " + DBQueryUtil.escapeDBColumn("AzureServices") + "='" + String.join(",",Constants.AZURESUPPORTEDSERVICES) + "' WHERE LOWER("+DBQueryUtil.escapeDBColumn("AzureServices")+")='all-supported-services';";
				azureMonitorsStmt = AMConnectionPool.getPreparedStatement(updateServicesQuery);
				azureMonitorsStmt.executeUpdate();
			}
			
			// Update global config
			DBUtil.insertIntoGlobalConfig("am.azure.replace.all.supported.services", "true");
			
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17::replaceAllSupportedServicesForExistingAzureMonitors()::Error occurred when updating 'All-Supported-Services' with services name for existing Azure monitors");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(azureMonitorsStmt);
		}
	}

}
