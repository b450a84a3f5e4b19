/*
 * Adds the SNMP v3 columns to the MSSQL monitoring tables, and records in the global config that
 * this has been done. startSNMPV3RelatedChanges decides whether to run and writes the
 * "SNMPV3RelatedModifications" flag. performDatabaseChanges does the schema work. It alters
 * AM_HOSTINFO and AM_SNMP_EXT_INFO only when a check suggests the columns are not yet there. It
 * swaps COMMUNITY for CONTEXTNAME in AM_V3_TRAPACTION on every run.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SNMPV3RelatedModifications {

	public void startSNMPV3RelatedChanges(){
		try{
			// Runs only on MSSQL and only while the flag is not yet true. The flag is written
			// after performDatabaseChanges returns, so an exception there skips it and the changes
			// are attempted again on the next call.
			if (DBQueryUtil.isMssql() && !DBUtil.getGlobalConfigValueasBoolean("SNMPV3RelatedModifications")) {
				performDatabaseChanges();
					
			DBUtil.insertIntoGlobalConfig("SNMPV3RelatedModifications","true");
			AMLog.debug("SNMPV3RelatedModifications :: modifications completed successfully");
			
		}
		}catch(Exception e){
			// Failures are only logged; the caller gets no exception and no result.
			AMLog.debug("SNMPV3RelatedModifications :: modifications failed ::msg : "+e.getMessage());
			e.printStackTrace();
		}
		
	}
		
	private void performDatabaseChanges() throws SQLException
		{
					//Alter Table Modifications
		String sizeQuery = "select * from AM_HOSTINFO";
				ResultSet rs = null;
				// Starts true so that, if reading the table metadata fails, the ALTER is still
				// attempted.
				boolean alterHostInfo = true;
				try {
						rs = AMConnectionPool.executeQueryStmt(sizeQuery);
						ResultSetMetaData rsMetaData = rs.getMetaData();
						// The column count stands in for a check on each column: seven or more
						// columns is taken to mean the SNMP v3 columns already exist, so the ALTER
						// is skipped.
						if (rsMetaData.getColumnCount() > 6) {
							alterHostInfo= false;
						}
				}catch(Exception ex){
						ex.printStackTrace();
				}finally {
					// The result set is closed here, before any ALTER runs, including when reading
					// it failed.
					AMConnectionPool.closeResultSet(rs);
					}
				if (alterHostInfo) {
					
					String query_AMHOSTINFO = "Alter Table AM_HOSTINFO add SNMPVERSION VARCHAR(10) DEFAULT NULL,USERNAME VARCHAR(100) DEFAULT NULL, "
							+ "CONTEXTNAME VARCHAR(100) DEFAULT NULL, SECURITYLEVEL VARCHAR(50) DEFAULT NULL, AUTHPROTOCOL VARCHAR(20) DEFAULT NULL,"
							+ "AUTHPASSWORD VARCHAR(255) DEFAULT NULL,PRIVPROTOCOL VARCHAR(20) DEFAULT NULL,PRIVPASSWORD VARCHAR(255) DEFAULT NULL;";
						
						AMConnectionPool.executeQueryStmt( query_AMHOSTINFO);
				}
				
				// These two calls do not depend on the checks above and run on every call to this
				// method.
				DBUtil.addColumn("AM_V3_TRAPACTION", "CONTEXTNAME", "VARCHAR", "100", "");
				DBUtil.dropColumn("AM_V3_TRAPACTION", "COMMUNITY");
				// Only VERSION is checked, yet it stands for all nine columns that this single
				// ALTER adds.
				if(!DBUtil.isColumnExists("AM_SNMP_EXT_INFO", "VERSION")){
						String query_AM_SNMP_EXT_INFO = "Alter Table AM_SNMP_EXT_INFO add VERSION VARCHAR(10) DEFAULT NULL, SNMPPORT INTEGER DEFAULT NULL, "
								+ "USERNAME VARCHAR(100) DEFAULT NULL,CONTEXTNAME VARCHAR(100) DEFAULT NULL,SECURITYLEVEL VARCHAR(30) DEFAULT NULL, "
								+ "AUTHPROTOCOL VARCHAR(10) DEFAULT NULL, AUTHPASSWORD VARCHAR(255) DEFAULT NULL, PRIVPROTOCOL VARCHAR(10) DEFAULT NULL, "
								+ "PRIVPASSWORD VARCHAR(255) DEFAULT NULL;";
					
						AMConnectionPool.executeQueryStmt(query_AM_SNMP_EXT_INFO);
				}			
		}
	
}
