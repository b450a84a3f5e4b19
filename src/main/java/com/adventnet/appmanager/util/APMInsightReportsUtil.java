package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Static init order matters: derivedAttributes must exist before loadDerivedAttributes() fills it.
 * Both lists are built once at class load, so later database changes are not seen until the class
 * is loaded again.
 */
public final class APMInsightReportsUtil {
	
	private static List<String> derivedAttributes = null; 
	
	/**
	 * Each entry is used as a LOOKUPINFO LIKE prefix in getInsightCurrentTableForReports(). The
	 * list is public and mutable, so additions made elsewhere change that query.
	 */
	public static List<String> reportSupportedTables = null;
	
	static{
		derivedAttributes = new ArrayList<String>();
		// If the query fails, the list stays empty and every derived-attribute check returns
		// false.
		loadDerivedAttributes();
		reportSupportedTables = new ArrayList<String>();
		reportSupportedTables.add("apm_ins_apdex_raw");
		reportSupportedTables.add("apm_jvm_metrics_raw");
	}
	
	/**
	 * This Util class holds the utility methods for APMInsight 
	 * that is in common for archive data and reports
	 * Any attribute that needs to be archived, should be added to the database and this list should be handled to get different graph.
	 */
	private static void loadDerivedAttributes(){
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_EXT WHERE ARCHIVEDDATA_TABLENAME='AM_APM_Insight_MinMaxAvgData' AND CONDITIONS='isDerived'");
			while(rs.next())
				derivedAttributes.add(rs.getString("ATTRIBUTEID"));
		}
		catch(Exception e){
			AMLog.debug("APMInsightReportsUtil :: loadDerivedAttributes() :: Exception occured while loading the derivied attributes list for APM Insight"
					+ " :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * To check if the given attribute is a derived Attribute, the below logic is added.
	 * @param attributeID - attribute to be checked 
	 * @return boolean (whether attribute is derived attribute or not)
	 */
	public static boolean isDerivedAttribute(String attributeID){
		boolean toReturn = false;
		try{
			if(attributeID != null){
				// An exact, case-sensitive string match against the loaded IDs.
				toReturn = (derivedAttributes.contains(attributeID)) ? true : false ;
			}
		}
		catch(Exception ex){
			AMLog.debug("APMInsightReportsUtil :: isDerivedAttribute() :: Error while checking isDerived Attributes :: Attribute Name :: "+attributeID
						+" :: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn ;
	}
	
	/**
	 * Same as isDerivedAttribute, but only the first entry of a comma separated value is checked.
	 * @param attributeID - attribute (or comma separated attributes) to be checked
	 * @return boolean (whether the first attribute is derived attribute or not)
	 */
public static boolean checkForDerivedAttribute(String attributeID){
		
		boolean toReturn = false;
		try{
			if(attributeID != null){
				// "123,456" checks "123". "," splits to an empty array, so indexing throws, the
				// catch logs it and false is returned.
				attributeID = attributeID.split(",")[0];
				toReturn = (derivedAttributes.contains(attributeID)) ? true : false ;
			}
		}
		catch(Exception ex){
			AMLog.debug("APMInsightReportsUtil :: isDerivedAttribute() :: Error while checking isDerived Attributes :: Attribute Name :: "+attributeID
						+" :: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		return toReturn ;
	}
	
	/**
	 * To get the insight table present in the database which requires to execute the report query
	 * @return List - holding the Insight table name
	 */
	public static List<String> getInsightCurrentTableForReports(){
		List<String> toReturn = new ArrayList<String>(); 
		ResultSet rs = null;
		try{
			StringBuffer str = new StringBuffer();
			// Only partitions whose ENDTIME is -1 are returned. With an empty
			// reportSupportedTables no LIKE filter is added, so every such partition matches.
			str.append("SELECT PARTITIONEDTABLE FROM apm_partitioninfo where ENDTIME=-1");
			int size = reportSupportedTables.size();
			for (int counter = 0; counter < size; counter++) 
			{ 
				if(counter == 0)
					str.append(" AND (");
				else 
					str.append(" OR ");
				
				// With the two default entries the built text is: ... ENDTIME=-1 AND (LOOKUPINFO
				// LIKE 'apm_ins_apdex_raw%' OR LOOKUPINFO LIKE 'apm_jvm_metrics_raw%').
				str.append("LOOKUPINFO LIKE '"+reportSupportedTables.get(counter)+"%'");
				
				if(counter == size-1)
					str.append(")");
			}
			rs = AMConnectionPool.executeQueryStmt(str.toString());
			while(rs.next()){
				toReturn.add(rs.getString("PARTITIONEDTABLE"));
			}
		}
		catch(Exception e){
			AMLog.debug("APMInsightReportsUtil :: getInsightCurrentTableForReports() :: Exception occured while getting current Table for APM Insight Reportes :: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * Collects the min,max,avg and count data for each available attributes for APMInsight 
	 * and inserts that data into the archive table.
	 * @param tableName - name of the table from which data needs to be collected
	 * @param attributeID - attribute for which data needs to be collected
	 * @param attributeColumnName - attribute column name in the table
	 * @param resourceColumnName - name of the field holding resource id
	 * @param startTime - start Time
	 * @param endTime - end Time
	 * @param archiveDataTableName - archive table name
	 */
	public static void archiveDataForDerivedAttributes(String tableName, String attributeID, String attributeColumnName,String resourceColumnName, long startTime, long endTime, String archiveDataTableName) {
		//For APDEX Attribute
		try{
			// Dispatch is by exact, case-sensitive column name ("Throughput" is mixed case). Any
			// other name archives nothing.
			if("SATISFIED".equals(attributeColumnName) || "TOLERATING".equals(attributeColumnName) || "FRUSTRATED".equals(attributeColumnName)){
				archiveDataForApdexAttributes(tableName, attributeID, attributeColumnName,
						resourceColumnName, startTime, endTime,
						archiveDataTableName);
			}
			else if("ERRORCOUNT".equals(attributeColumnName)){
				archiveDataForErrorCountAttribute(tableName, attributeID, attributeColumnName,
						resourceColumnName, startTime, endTime,
						archiveDataTableName);
			}
			else if("RESPONSETIME".equals(attributeColumnName)){
				archiveDataForResponseTimeAttribute(tableName, attributeID, attributeColumnName,
						resourceColumnName, startTime, endTime,
						archiveDataTableName);
			}
			else if("Throughput".equals(attributeColumnName)){
				archiveDataForThroughputAttribute(tableName, attributeID, attributeColumnName,
						resourceColumnName, startTime, endTime,
						archiveDataTableName);
			}
			else if ("APDEX".equals(attributeColumnName)) {
				archiveDataForApdexAttribute(tableName, attributeID, attributeColumnName,
						resourceColumnName, startTime, endTime,
						archiveDataTableName);
			}
		}
		catch (Exception ex) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForApdexAttribute() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Attribute Name :: "+attributeColumnName+" Start Time :: "+startTime+" End Time :: "+endTime+":: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * This is used when the APDEX attribute calculated from average is used for query the report data
	 * @param tableName
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	private static void archiveDataForApdexAttribute(String tableName, String attributeID, String attributeColumnName, String resourceColumnName, long startTime, long endTime, String archiveDataTableName) {

		// Tolerating is cast to DECIMAL so half of it is not lost to integer division, e.g. 40
		// satisfied + 15 tolerating gives 47.5.
		String query = "SELECT {0}, (MIN(satisfied) + CAST(MIN(tolerating) AS DECIMAL) / 2) AS minapdexData , (MAX(satisfied) + CAST(MAX(tolerating) AS DECIMAL) / 2) AS maxapdexData , (SUM(satisfied) + CAST(SUM(tolerating) AS DECIMAL) / 2) AS totalapdexdata, NULLIF(SUM(count), 0) AS totalCount  FROM {1} WHERE COLLECTIONTIME between {2} and {3} GROUP BY RESOURCEID";
		// Times are passed as strings because MessageFormat would otherwise format the longs with
		// grouping separators, which would break the SQL. Any quoted literal added to these
		// queries would have to be written as '' for MessageFormat.
		query = MessageFormat.format(query, resourceColumnName, tableName, String.valueOf(startTime), String.valueOf(endTime));

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			long instanceId = 0l;
			while (rs.next()) {
				instanceId = rs.getLong(resourceColumnName);
				long totalCount = rs.getLong("totalCount");
				if (totalCount == 0) {
					continue;
				}
				Object minData = rs.getDouble("minapdexData") / totalCount;
				Object maxdata = rs.getDouble("maxapdexData") / totalCount;
				long totalApdexData = rs.getLong("totalapdexdata");
				insertArchivedData(tableName, archiveDataTableName, attributeID, attributeColumnName, endTime, minData, maxdata, totalApdexData, totalCount, instanceId);
			}
		} catch (Exception e) {
			AMLog.debug("APMInsightReportsUtil :: archiveDataForApdexAttributes() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Attribute Name :: "+attributeColumnName+" Start Time :: "+startTime+" End Time :: "+endTime+":: Error Message :: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	
	}
	
	/**
	 * This is calculating the data based on Satisfied ,tolerating and Forsutrated values
	 * @param tableName
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	private static void archiveDataForApdexAttributes(String tableName,String attributeID, String attributeColumnName,
			String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName) {
		// GROUP BY is fixed to RESOURCEID, so resourceColumnName must name that column for the
		// SELECT to be valid.
		String query = "SELECT {0}, MIN({4}) as minData , MAX({4}) as maxdata ,SUM(SATISFIED) as SATISFIED, SUM(TOLERATING) as TOLERATING, SUM(FRUSTRATED) as FRUSTRATED  FROM {1} WHERE COLLECTIONTIME between {2} and {3} GROUP BY RESOURCEID" ;
		query = MessageFormat.format(query, resourceColumnName, tableName, String.valueOf(startTime), String.valueOf(endTime),attributeColumnName);

		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			long instanceId = 0l;
			while(rs.next()){
				instanceId = rs.getLong(resourceColumnName);
				// The denominator is all three buckets summed over the window, so min and max
				// become percentages of the whole window.
				long totalCount = rs.getLong("SATISFIED") + rs.getLong("TOLERATING") + rs.getLong("FRUSTRATED");
				if(totalCount == 0){
					continue;
				}
				// Integer division happens before rounding, keeping one decimal place: 45 * 1000 /
				// 60 = 750, giving 75.0. A min of 7 out of 9 gives 777, which is 77.7.
				Object minData = Math.round((rs.getLong("mindata") * 1000l /totalCount)) / 10.0;
				Object maxdata = Math.round((rs.getLong("maxdata") * 1000l /totalCount)) / 10.0;
				long attributeColumnValue = rs.getLong(attributeColumnName);
				// Total is stored as sum * 100, so total / count is a percentage: 45 satisfied of
				// 60 gives 4500 / 60 = 75.
				insertArchivedData(tableName, archiveDataTableName,attributeID, attributeColumnName, endTime,minData, maxdata, attributeColumnValue*100l, totalCount, instanceId);
			}
		}
		catch(Exception e){
			AMLog.debug("APMInsightReportsUtil :: archiveDataForApdexAttributes() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Attribute Name :: "+attributeColumnName+" Start Time :: "+startTime+" End Time :: "+endTime+":: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	
	/**
	 * This is calculating the data based on Error count
	 * @param tableName
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	private static void archiveDataForErrorCountAttribute(String tableName,String attributeID, String attributeColumnName,String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName) {
		String query = "SELECT {0}, SUM(count) AS totalcount, SUM(errorcount) AS totalerrorcount , MIN(errorcount) as minerrorcount , MAX(errorcount) as maxerrorcount FROM {1} WHERE COLLECTIONTIME between {2} and {3} GROUP BY RESOURCEID";
		query = MessageFormat.format(query, resourceColumnName, tableName, String.valueOf(startTime), String.valueOf(endTime));
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			long instanceId = 0l;
			while(rs.next()){
				long totalrequestCount = rs.getLong("totalcount");
				long totalerrorCount = rs.getLong("totalerrorcount");
				long minerrorcount = rs.getLong("minerrorcount");
				long maxerrorcount = rs.getLong("maxerrorcount");
				instanceId = rs.getLong(resourceColumnName);
				// Values at or below zero are stored unchanged without dividing. Otherwise the
				// denominator is errors plus requests: 3 * 1000 / 60 = 50, giving 5.0.
				Double minerrorPercentage = (minerrorcount <=0 ? minerrorcount : Math.round(minerrorcount * 1000l/(totalerrorCount+totalrequestCount))/10.0);
				Double maxerrorPercentage = (maxerrorcount <=0 ? maxerrorcount : Math.round(maxerrorcount * 1000l/(totalerrorCount+totalrequestCount))/10.0);
				// Total is stored as errors * 100 and count as errors plus requests, so total /
				// count is the error percentage.
				insertArchivedData(tableName, archiveDataTableName,attributeID, attributeColumnName, endTime,minerrorPercentage, maxerrorPercentage, (totalerrorCount <=0 ? totalerrorCount : Math.round(totalerrorCount*100l)), (totalerrorCount+totalrequestCount), instanceId);
			}
		}
		catch(Exception e){
			AMLog.debug("APMInsightReportsUtil :: archiveDataForErrorCountAttributes() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Attribute Name :: "+attributeColumnName+" Start Time :: "+startTime+" End Time :: "+endTime+":: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * This is calculating the data based on Response Time
	 * @param tableName
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	private static void archiveDataForResponseTimeAttribute(String tableName,String attributeID, String attributeColumnName,String resourceColumnName, long startTime, long endTime,
			String archiveDataTableName) {
		
		// Min, max and the summed response time are stored raw. The average is total divided by
		// count.
		String query = "SELECT {0}, MIN(responsetime) as min , MAX(responsetime) as max , SUM(responsetime) as resp , SUM(count) as count FROM {1} WHERE COLLECTIONTIME between {2} and {3} GROUP BY RESOURCEID";
		query = MessageFormat.format(query, resourceColumnName, tableName, String.valueOf(startTime), String.valueOf(endTime));
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			long instanceId = 0l;
			while(rs.next()){
				instanceId = rs.getLong(resourceColumnName);
				long totalResponseTime = rs.getLong("resp");
				long totalCount = rs.getLong("count");
				long minData = rs.getLong("min");
				long maxData = rs.getLong("max");
				instanceId = rs.getLong(resourceColumnName);
				insertArchivedData(tableName, archiveDataTableName,attributeID, attributeColumnName, endTime,minData, maxData, totalResponseTime, totalCount, instanceId);
			}
		}
		catch(Exception e){
			AMLog.debug("APMInsightReportsUtil :: archiveDataForErrorCountAttributes() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Attribute Name :: "+attributeColumnName+" Start Time :: "+startTime+" End Time :: "+endTime+":: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		
	}
	

	/**
	 * This is calculating the data based on Throughput
	 * @param tableName
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	private static void archiveDataForThroughputAttribute(String tableName, String attributeID, String attributeColumnName,String resourceColumnName, long startTime, long endTime, String archiveDataTableName) {
			
		// Min and max are taken over per-row count + errorcount, whereas the total below is built
		// from the two separate sums.
		String query = "SELECT {0}, MIN(count + errorcount) AS min_total_count_error ,MAX(count + errorcount) AS max_total_count_error ,  SUM(COUNT) as totalreqcount, SUM(ERRORCOUNT) as totalerrorcount FROM {1} WHERE COLLECTIONTIME between {2} and {3} GROUP BY RESOURCEID";
		query = MessageFormat.format(query, resourceColumnName, tableName, String.valueOf(startTime), String.valueOf(endTime));
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			long instanceId = 0l;
			while(rs.next()){
				long requestCount = rs.getLong("totalreqcount");
				long errorCount = rs.getLong("totalerrorcount");
				// JDBC getLong returns 0 for SQL NULL. Negative sums are clamped to 0 as well, but
				// min and max are not.
				requestCount = (requestCount >0 ? requestCount : 0);
				errorCount = (errorCount >0 ? errorCount : 0);
				Double totalthroughput = Double.valueOf(errorCount + requestCount);
				Double minthroughput = rs.getDouble("min_total_count_error");
				Double maxthroughput = rs.getDouble("max_total_count_error");
				instanceId = rs.getLong(resourceColumnName);
				// The count column always receives 60 here, whatever the number of rows read.
				insertArchivedData(tableName, archiveDataTableName,attributeID, attributeColumnName, endTime,minthroughput, maxthroughput, totalthroughput, 60l, instanceId);
			}
		}
		catch(Exception e){
			AMLog.debug("APMInsightReportsUtil :: archiveDataForThroughputAttributes() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Attribute Name :: "+attributeColumnName+" Start Time :: "+startTime+" End Time :: "+endTime+":: Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Inserts the calculated data into the Archive table.
	 * @param tableName - Current table name on which query executed
	 * @param archiveDataTableName - Archive table name 
	 * @param attributeID - attribute id for which data is calculated  
	 * @param attributeColumnName - Actual attribute column name in current data tables 
	 * @param archivedTime - current time to be added 
	 * @param minData - minimum value 
	 * @param maxData - maximum value 
	 * @param totalData - sum value 
	 * @param totalCount - sample count
	 * @param resourceId - instance id to get resource type
	 */
	private static void insertArchivedData(String tableName,String archiveDataTableName, String attributeID, String attributeColumnName, long archivedTime, Object minData, Object maxData, Object totalData, long totalCount, long resourceId) {
		
		// Falls back to "APM-Insight-Instance" when the cache has no type for the attribute.
		// attributeID must parse as a long; this runs outside the try, so a parse failure
		// propagates to the caller's row loop.
		String attrResourceType = AttributesGlobalCache.getResourceType(Long.parseLong(attributeID)) != null ? AttributesGlobalCache.getResourceType(Long.parseLong(attributeID)) : "APM-Insight-Instance";
		try{
			String resourceType = DBUtil.getResourceType(String.valueOf(resourceId));
			// A row is written only when the resource's type equals the attribute's type, ignoring
			// case. Otherwise it is skipped without logging.
			if (attrResourceType.equalsIgnoreCase(resourceType)) {
				// This is a positional insert, so the archive table's column order must be: time,
				// resource id, 1, attribute id, min, max, total, count.
				String query = "INSERT INTO {0} VALUES({1}, {2} , 1, {3} , {4} , {5} , {6} , {7})";
				// String.valueOf prints Doubles with a decimal point, e.g. "75.0", and Longs
				// without, e.g. "75".
				query = MessageFormat.format(query, String.valueOf(archiveDataTableName), String.valueOf(archivedTime), String.valueOf(resourceId), String.valueOf(attributeID), String.valueOf(minData), String.valueOf(maxData), String.valueOf(totalData), String.valueOf(totalCount));
				AMConnectionPool.executeUpdateStmt(query);
			}
		}
		catch(Exception ex){
			AMLog.debug("APMInsightReportsUtil :: insertArchivedData() :: Error while archive for APMInsight attributes :: Table name :: "+tableName
					+" :: Instance Id :: "+resourceId+" :: Attribute Name :: "+attributeColumnName+" :: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
}
