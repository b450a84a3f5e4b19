/*
 * Runs a long chain of one-time database, file and configuration migrations at server start. Most
 * steps are guarded by their own AM_GLOBALCONFIG key: they test it first, do the work, and write
 * it last, so a step that fails leaves its key unset and is tried again on the next start. Many
 * steps use NmsUtil.isFreshStart() to only record their key on a new database, and EnterpriseUtil
 * admin/managed checks or PluginUtil.isPlugin() to limit where they run. Most steps catch and log
 * their own exceptions, so one failure does not stop the ones after it. A few steps hand their
 * work to background threads. Several public methods are not in the call chain and share state
 * with it, such as the static SSL reports flag read by updateReportsEnabledAttributeForSSLMonitor.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.availability.util.DowntimeInsertionUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.SSLCertificateDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserScopeUtil;
import java.util.Arrays;
import java.util.ArrayList;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.util.MssqlStartupUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.server.messages.AMMessagesProvider;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import org.apache.commons.io.FileUtils;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.util.List;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import java.util.HashMap;
import java.util.Map;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import java.util.Properties;
import java.sql.Statement;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.AttributeReportUtil;
import com.me.apm.actions.service.AMActionsServiceInterfaceImpl;
import com.me.apm.actions.service.SMSGatewayService;
import com.me.apm.actions.service.SMSModemService;
import com.me.apm.actions.util.SMSGatewayUtil;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * Has no instance fields. Every step keeps its progress in AM_GLOBALCONFIG, in files, or in static
 * fields of other classes, so an instance carries nothing between calls and can be created and
 * dropped at will.
 */
public class AMServicePackFixes17 {
    /**
     * Calls every step in sequence on the calling thread. The order matters where steps share
     * state: deprecateSSLAttributeConfiguration must run before any
     * updateReportsEnabledAttributeForSSLMonitor call in the same process, and
     * handleCustomFieldDataCorruption may run handleCustomFieldEncodeIssue before that method's
     * own place in the list. An unchecked exception from a step that has no catch of its own, such
     * as addColumnInMsSQLMemoryDetailsTable, would skip every step after it.
     */
    public void fixIssues () {
    	// Has no guard key in this class and runs on every start. Whether it repeats any work
    	// depends on EnterpriseUtil.alterSWDetailsHotfixTablesColumn.
    	this.alterSWDetailsHotfixTablesColumn();
        updateInvalidResourceGroupForAzureServiceBus();
        DowntimeInsertionUtil.insertDowntime();
        removeUserRoleStrayEntries();
        setBuildDowntimeInReportInclusion();
        addSupportForHealthStateInWeblogic();
        insertAMRCAnalyserConfigurations();
        updateCommandLengthForMSSQLSession();
        insertUserScopeForPluginPersonalizeSettings();
        updateDbScannerScript();
        alterOAuthProviderURIColumnSize();
        deleteQMUnusableOldAttributesThread();
        insertUserScopeForPluginAlarmsAPIReadOperation();
        updateChinaInstallationStatusInGlobalConfig();
        updateServicesAndStopDiscoveryForExistingAzureMonitors();
        renameAdminServerThresholdProfile();
        deleteAdminServerStrayThreshold();
        dropConsecutiveForeignConstraint();
        encryptRestApiKeyOfSdpMonitors();
        updatedWebLogicClusterAlert();
        enableSinchSMSForGlobalUsage();
        addNewAmazonChildMonitorToServices();
        insertUserTokenForSite24x7();
        insertUserScopeForSite24x7();
        insertProbeMaxLimitRestriction();
        updateCustomFieldsMetadataDatatype();
        handleCustomFieldDataCorruption();
        updateMismatchedWindowsMonitorTypes();
        addColumnForRBM_DeviceType_Support();
        addOAuthRequestHeadersColumn();
        migrateWidgetPositionInDashboard();
        migrateSMSMOdemTable();
        addColumnInRUMTables();
        deleteRediscoverytKey();
        addColumnInConsecutiveTable();
        migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus();
        addColumnInMsSQLMemoryDetailsTable("CPUUTILIZATION");
        removeJBossUnusedAttributes();
        migrateProbeServerMaxMonitorCount();
        alterDiskTableToSupportDiskType();
        idMigrationforTicketActionsCreatedinAdmin();
        insertUserScopeForMonitorWriteOperation();
        ibmiSSLSupportMigration();
        updateFloatAttributeTypeForAPICustomAttributes();
        insertEntriesForIBMIServerDiskUtilisationAttribute();
        restrictRCEinExecuteProgram();
        insertUnifiedMoServerSyncKey();
        addProcessTemplateDiscoveryColumn();
        alterScriptArgswithNewColumn();
        handleCustomFieldEncodeIssue();
        alterAMServerConfigTableColumn();
		// Must come before any call to updateReportsEnabledAttributeForSSLMonitor in this process.
		// Only this step, through checkReportsEnabledForDeprecatedAttribute, sets the static flag
		// that method reads.
		deprecateSSLAttributeConfiguration();
        replaceAllSupportedServicesForExistingAzureMonitors();
        insertEnterpriseParamsInQueryReportParamsTable();
        insertDefaultQueryReportParams();
        SyncSMSServerConfigurations();
        addServicesAndScheduleTasksRawTableToSynch();
        dropUnWantedColumnsInReportsTable();
        schemaChangesForPAM();
        handleOldUpdateQueryFileToSync();
        removeUnusedApacheServers();
        updateLatestColumnAM_HOST_CONFIG_INFO();
        addNewOCIChildMonitorToServices();
        deleteStrayInAttributeActionMapper();
        addColumnforDowntimeUserTable();
        alterAMHostInfoForAgent();
        alterProcessInfoForAgent();
        updateSSLCertificateMonitorDescription();
        updateEENamingFromAdmintoCentral();
        updateAmazonServiceRegexPatterns();
    }
    /**
	 * Widens the ACCOUNT_ID columns of the PAM tables and adds the application connection
	 * status columns to CPConnectionStatus. Runs only once, guarded by a global config key.
	 */
	public void schemaChangesForPAM() {
		try {
			// The done key is written only at the very end, after both the widening and the new
			// status columns. Any failure before that point makes the whole block run again on the
			// next start.
			if (!DBUtil.hasGlobalConfigValue("am.pam.integration.schema.changes")) {
				try {
					try {
						// On MSSQL the foreign key from PAMAccountsMapping is dropped first,
						// because SQL Server will not drop a primary key that a foreign key still
						// references. It is created again after both ACCOUNT_ID columns have been
						// widened.
						if(DBQueryUtil.isMssql()) {
							this.dropForeignKeyConstraintPAM();
						}
						// The primary key is dropped before the ALTER and rebuilt on the same
						// column afterwards, because the type of the key column itself changes.
						DBQueryUtil.dropPrimayKeyConstraint("PAMAccounts"); //No I18N
                    	String pamAccountsColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("PAMAccounts", "ACCOUNT_ID", "VARCHAR(250) NOT NULL");
						AMConnectionPool.executeUpdateStmt(pamAccountsColumnAlterQuery);
						DBQueryUtil.addPrimaryKeyConstraint("PAMAccounts", "ACCOUNT_ID"); //No I18N
						// The mapping table's ACCOUNT_ID is widened to the same VARCHAR(250) NOT
						// NULL, so the foreign key re-added on MSSQL links columns of equal type.
						String pamAccountsMapColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("PAMAccountsMapping", "ACCOUNT_ID", "VARCHAR(250) NOT NULL");
						AMConnectionPool.executeUpdateStmt(pamAccountsMapColumnAlterQuery);
						if(DBQueryUtil.isMssql()) {
							this.addForeignKeyConstraintPAM();
						}
					} catch (Exception e) {
						// A failure while widening is logged and rethrown here. The status
						// columns and the done key are then not written, so the widening is
						// retried on a later run.
						e.printStackTrace();
						AMLog.debug("AMservicePackFixes17 :: schemaChangesForPAM() : Error while updating column size");  //No I18N
						throw e;
					}

					// Boolean storage depends on the database. PostgreSQL gets BOOL defaulting to
					// FALSE, and every other database gets BIT defaulting to 0.
					if (!DBQueryUtil.isPgsql()) {
						DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_STATUS", "BIT", "", " default 0", true);
					} else {
						DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_STATUS", "BOOL", "", " default FALSE", true);
					}
					// The message column is added as NOT NULL and has no default clause.
					DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_MESSAGE", "VARCHAR(50)", "", "NOT NULL", true);
					DBUtil.insertIntoGlobalConfig("am.pam.integration.schema.changes", "true"); //No I18N

				} catch (Exception e) {
					// Passes the failure to the outer handler, which prints and logs it. No
					// Exception leaves this method, and the done key stays unset.
					throw e;
				}
			}
		} catch (Exception e) {
			// Also reached when hasGlobalConfigValue itself fails. In that case nothing was
			// changed, and the whole step is attempted on the next start.
			e.printStackTrace();
			AMLog.debug("AMservicePackFixes17 :: schemaChangesForPAM() : Error while updating schema changes"); //No I18N
		}
	}

	/**
	 * Finds the foreign key on PAMAccountsMapping by the prefix of its generated name, because
	 * that name is not known in advance. Only the first matching constraint is dropped. Errors are
	 * logged and swallowed, so schemaChangesForPAM goes on to drop the primary key either way.
	 */
	public void dropForeignKeyConstraintPAM() {
		ResultSet rs = null;
		try {
			String query = "SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='PAMAccountsMapping' and CONSTRAINT_NAME like 'FK__PAMAccoun__ACC%'"; //No I18N
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				// The constraint name read from INFORMATION_SCHEMA passes through
				// AMSecurityUtil.matchTableNamePattern before it is concatenated into the DDL
				// string.
				AMConnectionPool.executeUpdateStmt("ALTER TABLE PAMAccountsMapping DROP CONSTRAINT " + AMSecurityUtil.matchTableNamePattern(rs.getString("CONSTRAINT_NAME"))); //No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMservicePackFixes17 :: dropForeignKeyConstraintPAM() : Error while updating schema changes "+e.getMessage()); //No I18N
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Creates the link again under the constant name FK_PAMAccountsMapping, not the generated name
	 * dropped earlier. An error is only logged, so schemaChangesForPAM still goes on to add its
	 * status columns and write its done key.
	 */
	public void addForeignKeyConstraintPAM() {
		try {
			AMConnectionPool.executeUpdateStmt("ALTER TABLE PAMAccountsMapping ADD CONSTRAINT FK_PAMAccountsMapping FOREIGN KEY (ACCOUNT_ID) REFERENCES PAMAccounts(ACCOUNT_ID)"); //No I18N
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMservicePackFixes17 :: addForeignKeyConstraintPAM() : Error while updating schema changes "+e.getMessage()); //No I18N
		}
	}
    /**
     * Handle deprecation of SSL Defined Attribute with ID 9903 and migrate the configuration to the newly defined attribute
     * Update the new attribute ID configuration for the deprecated attribute present in threshold,action and other configurations
     * */
    private void deprecateSSLAttributeConfiguration(){
        // The same key both marks a fresh install and guards the remapping, so a single
        // AM_GLOBALCONFIG row decides whether any of the following work happens.
        String globalConfigKey = "am.ssl.deprecate.attribute.certDaysLeft";
        try {
            // On a fresh install the key is written before the check, so the remapping block below
            // is skipped on a new database.
            if(NmsUtil.isFreshStart()){
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey,"true");
            }

            if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                // The reports state is read before any row is remapped, while AM_ATTRIBUTES_EXT
                // still has the scalar attribute's setting. The result is kept only in a static
                // field of SSLCertificateDataCollector for this process.
                checkReportsEnabledForDeprecatedAttribute(SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID);

                try {
                    // Each statement moves rows from CERT_DAYS_LEFT_SCALAR_ID to
                    // CERT_DAYS_LEFT_TABULAR_ID. Tables that also hold a resource type are limited
                    // to 'SSLCertificateMonitor', and the mapper tables are matched on the
                    // attribute alone.
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_PREDEFINEDTHRESHOLD SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID+" AND RESOURCETYPE = '"+"SSLCertificateMonitor"+"'", false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_PREDEFINEDACTION SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID+" AND RESOURCETYPE = '"+"SSLCertificateMonitor"+"'", false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_CONSECUTIVE_POLLSDATA SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID+" AND RESOURCETYPE = '"+"SSLCertificateMonitor"+"'",false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_MYPAGE_WIDGET_ATTRIBUTES SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    // The key is set only if none of the eight updates threw. Otherwise the whole
                    // sequence, including the reports check, repeats on the next start, and
                    // updates that already ran then match no rows because their source ID is gone.
                    DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true"); //No I18N
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: deprecateSSLAttributeConfiguration() : Error updating threshold configuration for SSL attribute 9935 , Error: "+e.getMessage()); //No I18N
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Covers failures of the fresh-start insert and of the key lookup itself. When that
            // happens no remapping is attempted in this run.
            AMLog.debug("AMservicePackFixes17 :: deprecateSSLAttributeConfiguration() : Exception in updating global config value for the key 'am.ssl.deprecate.attribute.certDaysLeft' ,"+ " Error :" + e.getMessage()); //No I18N
            e.printStackTrace();
        }
    }

    /**
     * Check if the SSL deprecated attribute has REPORTS_ENABLED set in the previous configurations.
     * If so, set the flag in SSLCertificateDataCollector so that reports get enabled for the new attribute
     * */
    private void checkReportsEnabledForDeprecatedAttribute(long attributeID){
        // The attribute ID is concatenated into the SQL rather than bound. Any matching row with
        // REPORTS_ENABLED = 1 is enough to raise the flag.
        String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = "+attributeID+" AND REPORTS_ENABLED = 1";
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            resultSet = AMConnectionPool.executeQuery(ps);
            // This method only ever sets the flag to true. No matching row, or a failed query,
            // leaves the static field with whatever value it already had.
            if(resultSet.next()){
                SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute = true;
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes :: isReportsEnabledForSSLDeprecatedAttribute() : Exception executing query: "+query);//No i18n
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
    }

    /**
     * Update the REPORTS_ENABLED for the newly added attribute ,if the deprecated attribute has REPORTS_ENABLED set
     * from previous configurations from the user
     * */
    public void updateReportsEnabledAttributeForSSLMonitor(){
        // Acts only if checkReportsEnabledForDeprecatedAttribute found reports enabled earlier in
        // this process. The flag is held in memory only, so a call from a later start does nothing
        // unless the deprecation step also ran in that start.
        if(SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute){
            AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : User has enabled reports for the deprecated attribute 9903 going to "+
                        "update reports configuration for the new attribute "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID);
            // Turns on both REPORTS_ENABLED and ISARCHIVEING for CERT_DAYS_LEFT_TABULAR_ID. The
            // logged row count is 0 when AM_ATTRIBUTES_EXT has no row for that attribute.
            String query = "UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED = 1,ISARCHIVEING= 1 WHERE ATTRIBUTEID= "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID;
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = AMConnectionPool.getPreparedStatement(query);
                int rowCount = AMConnectionPool.executeUpdateStmt(preparedStatement);
                AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : REPORTS_ENABLED and ISARCHIVEING value for the attribute 9935 is "+"updated with the row count : "+rowCount);
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : Exception in updating the configuration " +
                        "value for the attribute 9935,Error : "+e.getMessage());
                e.printStackTrace();
            }finally {
                AMConnectionPool.closePreparedStatement(preparedStatement);
            }
        }
    }
    
    /** 
     * Removes the existing entry for key 'enableRediscoveryOnStartup' from AM_GLOBALCONFIG table.
     */
    private void deleteRediscoverytKey() {
		try {
			// Has no guard key and runs on every start. Once the row has been removed, the DELETE
			// simply affects no rows.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='enableRediscoveryOnStartup'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Removing unused JBoss attributes from AM_ATTRIBUTES_EXT
     **/
    private void removeJBossUnusedAttributes() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.jboss.unused.attribute.cleanup")) { //No I18N
                // The five listed attribute IDs are removed from AM_ATTRIBUTES_EXT only.
                // AM_ATTRIBUTES and the mapper tables are left unchanged by this step.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (310, 311, 312, 313, 314)"); //No I18N
                DBUtil.insertIntoGlobalConfig("am.jboss.unused.attribute.cleanup", "true"); //No I18N
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: removeJBossUnusedAttributes() :: Exception occured while removing JBoss monitor stray entries " + //No i18N
                        "in AM_ATTRIBUTES_EXT table. Error Message: " + e.getMessage()); //No i18N
            e.printStackTrace();
        }
    }
    
    /**
     * Migrating the MAS Monitors count from 500 to 750 for the MAS available in the environment.
     **/
    private void migrateProbeServerMaxMonitorCount() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.max.monitorcount.mas.migration")) {
            	// Long.valueOf throws NumberFormatException when the server config value is
            	// missing or not a number. The catch logs it, and the done key stays unset, so the
            	// step tries again next start.
            	Long maxMonitorsForMAS = Long.valueOf(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
            	// Only the exact value 500 is raised. Any other configured limit is kept as it is,
            	// but the done key is still written so the check is not repeated.
            	if(maxMonitorsForMAS.longValue() == 500L) {
	            	DBUtil.updateServerConfigValue("am.max.monitorcount.mas", "750");
            		// The static field on AMAutomaticPortChanger is updated as well, so code
            		// already running in this process sees 750 without reading the server config
            		// again.
            		AMAutomaticPortChanger.maxMonitorCountForMAS = "750";
            	}
            	DBUtil.insertIntoGlobalConfig("am.max.monitorcount.mas.migration", "true");
				}
		   } catch (Exception e) {
			    AMLog.debug("AMServicePackFixes17 :: migrateProbeServerMaxMonitorCount() :: Exception occured while migrating Probe Server Max Monitor Count from 500 to 750. Error Message: " + e.getMessage()); //No i18N
			    e.printStackTrace();
		     }
    }

    /**
     * Update AM_SessionDetails_RESOURCEID table column length
     **/
    private void updateCommandLengthForMSSQLSession() {
        ResultSet rs = null;
        try {
            // Returns early once done. The finally block still closes rs, which is null at that
            // point.
            if (DBUtil.hasGlobalConfigValue("am.mssql.session.update.commandname.length")) {//No I18N
                return;
            }
            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'"; //No I18N
            rs = AMConnectionPool.executeQueryStmt(query);
            long resID = 0l;
            String tableName = null;
            // Each MSSQL-DB-server monitor has its own session table named after its resource ID;
            // for example resource 123 maps to AM_SESSIONDETAILS_123. Monitors whose table does
            // not exist are skipped.
            while (rs.next()) {
                resID = rs.getLong("RESOURCEID"); //No I18N
                tableName = "AM_SESSIONDETAILS_" + resID; //No I18N
                if (DBUtil.isTableExists(tableName)) {
                    // The default statement uses the ALTER COLUMN ... TYPE form. On MSSQL it is
                    // replaced by the ALTER COLUMN ... NCHAR(52) form that SQL Server accepts.
                    query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME TYPE VARCHAR(52)"; //No I18N
                    if (DBQueryUtil.isMssql()) {
                        query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME NCHAR(52)"; //No I18N
                    }
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
            // Written after the loop. A failure on any one table leaves the key unset, and every
            // table is altered again on the next start.
            DBUtil.insertIntoGlobalConfig("am.mssql.session.update.commandname.length", "true"); //No I18N
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    public void useMySQLJarForExistingMySQLMonitors() {
    	try {
    		if(!DBUtil.hasGlobalConfigValue("am.mysql.dc.driver.update.forppm")) {
    			// Sets the driver to 'mysqldriver' for every MYSQL-DB-server monitor. The subquery
    			// joins AM_RESOURCECONFIG_EXT to AM_ManagedObject by RESOURCEID.
    			AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION = 'mysqldriver' WHERE RESOURCEID IN (SELECT EXT.RESOURCEID FROM AM_RESOURCECONFIG_EXT EXT JOIN AM_ManagedObject AMO ON EXT.RESOURCEID = AMO.RESOURCEID AND AMO.TYPE = 'MYSQL-DB-server')"); //NO I18N
    			Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false); //No I18N
    			// Both a null and a -1 type ID skip the QueryMonitor args update. The done key is
    			// still written afterwards.
    			if(typeID != null && typeID.longValue() != -1l) {
    				// Among MySQL rows of the QueryMonitor args table, rows with HostType 'true'
    				// have their driver type cleared, and rows with HostType 'false' get
    				// 'mysqldriver'.
    				AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("mysqlDriverType")+" = '' WHERE "+DBQueryUtil.escapeDBColumn("HostType")+" = 'true' AND "+DBQueryUtil.escapeDBColumn("Database")+" = 'MySQL'");
    				AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("mysqlDriverType")+" = 'mysqldriver' WHERE "+DBQueryUtil.escapeDBColumn("HostType")+" = 'false' AND "+DBQueryUtil.escapeDBColumn("Database")+" = 'MySQL'");
    			}
    			DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.dc.driver.update.forppm", "true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes17 :: useMySQLJarForExistingMySQLMonitors Error while updating driver for MySQL / MariaDB monitors"); //No I18N
    		e.printStackTrace();
    	}
    }
    
    private void setBuildDowntimeInReportInclusion() {
    	// Writes the key only when it is absent: 'false' on a fresh start and 'true' on an
    	// upgrade. Later starts leave the stored value alone.
    	if (!DBUtil.hasGlobalConfigValue("am.not.include.build.downtime.report")) {
			try {
				if (NmsUtil.isFreshStart()) {
					DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "false");
				} else {
					DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "true");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
	 * This method will remove the stray entries in the table AM_UserGroupTable
	 */
	private void removeUserRoleStrayEntries() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.user.role.stray.entries.removed")) {
				// Deletes group rows whose USERNAME has no row in AM_UserPasswordTable. Rows for
				// users that still exist are kept.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserGroupTable WHERE USERNAME NOT IN (SELECT USERNAME FROM AM_UserPasswordTable)");  //No I18N
				DBUtil.insertIntoGlobalConfig("am.user.role.stray.entries.removed", "true"); // No I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: removeUserRoleStrayEntries() :: Error while removing the AM_UserGroupTable stray entries. "
					+ "Error Message: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}


    private void insertUserTokenForSite24x7(){
        ResultSet rs = null;
        ArrayList<Long> userDetails = new ArrayList<Long>();
        try {
            // Has no guard key and runs on every start. The query only returns users with no
            // AM_USERTOKENDETAILS row, and it leaves out systemadmin_enterprise.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT UPT.USERID, UPT.USERNAME, UGT.GROUPNAME, " +
                    "UPT.RESTRICTEDADMIN FROM AM_USERPASSWORDTABLE UPT LEFT JOIN AM_USERTOKENDETAILS UTD ON " +
                    "UPT.USERID=UTD.USERID LEFT JOIN AM_UserGroupTable UGT ON UPT.USERNAME = UGT.USERNAME WHERE" +
                    " UTD.USERID IS NULL AND UPT.USERNAME NOT IN ('systemadmin_enterprise')");
            // The left join to AM_UserGroupTable gives one row per group a user belongs to. The
            // list of IDs already seen makes sure each user goes through userTokenHandler only
            // once, with the GROUPNAME of the first row read.
            while(rs.next()){
                Long userId = rs.getLong("USERID");
                if(!userDetails.contains(userId)) {
                    UserScopeUtil.userTokenHandler(userId, rs.getString("GROUPNAME"), rs.getString("RESTRICTEDADMIN"), true, UserScopeUtil.SERVICE_DETAILS.Site24x7);
                    userDetails.add(userId);
                }
            }
        } catch (Exception ex){
            AMLog.debug("AMServicePackFixes17 :: insertUserTokenForSite24x7() :: Error while removing the adding the UserToken for Site4x7. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public void alterSWDetailsHotfixTablesColumn() {
        AMLog.debug("AMServicePackFixes17 :: Changing  column size for swdetails and hotfix tables");
        // Only logs and delegates. Any guard or error handling lies in EnterpriseUtil.
        EnterpriseUtil.alterSWDetailsHotfixTablesColumn();
    }

    public void updateInvalidResourceGroupForAzureServiceBus() {
        if(!DBUtil.hasGlobalConfigValue("am.azure.servicebus.update.resourcegroup")) {
            String azureServiceBusTypeId = null;
            PreparedStatement azureServiceBusMonitorsStmt = null;
            ResultSet azureServiceBusMonitorsRs = null;
            PreparedStatement upadateResourceGroupStmt = null;
            try {
                azureServiceBusTypeId = Constants.getTypeId("AzureARMServiceBus");
                // A null or '-1' type ID skips the whole update and leaves the done key unset, so
                // the check repeats on every start.
                if (azureServiceBusTypeId != null && !"-1".equals(azureServiceBusTypeId)) {
                    String azureServiceBusMonitorsQuery = "SELECT RESOURCEID, "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+" FROM AM_ARGS_" + azureServiceBusTypeId;

                    azureServiceBusMonitorsStmt = AMConnectionPool.getPreparedStatement(azureServiceBusMonitorsQuery);
                    azureServiceBusMonitorsRs = azureServiceBusMonitorsStmt.executeQuery();

                    while (azureServiceBusMonitorsRs.next()) {
                        String azureServiceBusResID = null;
                        try {
                            String resourceGroupName = azureServiceBusMonitorsRs.getString("ResourceGroupName");
                            azureServiceBusResID = azureServiceBusMonitorsRs.getString("RESOURCEID");
                            // Only values that contain a slash are rewritten. Plain resource group
                            // names are left as they are.
                            if (StringUtils.isNotBlank(resourceGroupName) && resourceGroupName.contains("/")) {
                                // The UPDATE is prepared on the first row that needs it. If no row
                                // needs rewriting, no statement is prepared and no batch is
                                // executed.
                                if (upadateResourceGroupStmt == null) {
                                    upadateResourceGroupStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureServiceBusTypeId + " SET "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+"=? WHERE RESOURCEID=?");
                                }
                                // A value of exactly 51 characters becomes 'providers'. Any other
                                // value keeps only the text after its last slash; for example
                                // 'a/b/rg-prod' becomes 'rg-prod'.
                                if (resourceGroupName.length() == 51) {
                                    resourceGroupName = "providers";
                                } else {
                                    int lastSlashIndex = resourceGroupName.lastIndexOf("/");
                                    resourceGroupName = resourceGroupName.substring(lastSlashIndex + 1);
                                }

                                upadateResourceGroupStmt.setString(1, resourceGroupName);
                                // RESOURCEID is read as a string and bound as an int. A value that
                                // Integer.parseInt rejects throws inside the per-row try.
                                upadateResourceGroupStmt.setInt(2, Integer.parseInt(azureServiceBusResID));
                                upadateResourceGroupStmt.addBatch();
                            }
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes16::updateInvalidResourceGroupForAzureServiceBus()::Error in fetching and updating args table for azure service bus monitor::Resource ID::" + azureServiceBusResID);
                            e.printStackTrace();
                        }
                    }
                    if (upadateResourceGroupStmt != null) {
                        upadateResourceGroupStmt.executeBatch();
                    }
                    // Written even if some rows failed, so those rows are not tried again.
                    DBUtil.insertIntoGlobalConfig("am.azure.servicebus.update.resourcegroup", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16::updateInvalidResourceGroupForAzureServiceBus()::Error in getting type ID for 'AzureARMServiceBus' monitor type");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureServiceBusMonitorsRs, azureServiceBusMonitorsStmt);
                AMConnectionPool.closePreparedStatement(upadateResourceGroupStmt);
            }
        }
    }

    private static void addSupportForHealthStateInWeblogic() {
        try {
            // Works in three phases, each under its own key: create the attributes, add primary
            // keys, and add RCA mappings. All three share one try, so an exception in one phase
            // skips the phases after it in this run, while keys already written keep finished
            // phases from running again.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.availability.state.attributes.created")) {
                // Each block inserts only when checkIfAttributeExists reports the parent-child
                // pair as absent. It then adds the AM_ATTRIBUTES row, the AM_ATTRIBUTES_EXT row
                // and the AM_ATTRIBUTESDEPENDENCY link.
                if (!DBQueryUtil.checkIfAttributeExists(229, 296)) {
                    // The six Availability children are TYPE 1 and read AVAILABILITY from
                    // AM_ManagedObjectData by RESID. IDs 296 to 300 and 75904 hang under parents
                    // 229, 228, 227, 271, 272 and 225.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (296 , 'WEBAPP', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (296,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 296)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(228, 297)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (297 , 'THREAD', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (297,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 297)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(227, 298)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (298 , 'JDBC', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (298,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 298)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(271, 299)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (299 , 'JMS', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (299,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 299)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(272, 300)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (300 , 'SAF', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (300,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(272, 300)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(225, 75904)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75904 , 'EJB', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75904,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(225, 75904)");
                }
                // The four State children are TYPE 3 and read the STATE column of their
                // component's own data table, archiving to that component's MinMaxAvg table. For
                // example, 75905 uses AM_WLS_WebAppData keyed by WEBAPPID.
                if (!DBQueryUtil.checkIfAttributeExists(229, 75905)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75905 , 'WEBAPP', 'State', 3, 'am.webclient.oracle.state','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75905,'AM_WLS_WebAppData','WEBAPPID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_WLS_WebApp_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 75905)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(228, 75906)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75906 , 'THREAD', 'State', 3, 'am.webclient.oracle.state','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75906,'AM_WLS_ThreadData','ID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_WLS_Thread_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 75906)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(227, 75907)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75907 , 'JDBC', 'State', 3, 'am.webclient.oracle.state','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75907,'AM_WLS_JDBCData','ID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_WLS_JDBC_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 75907)");
                }
                if (!DBQueryUtil.checkIfAttributeExists(271, 75908)) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75908 , 'JMS', 'State', 3, 'am.webclient.oracle.state','')");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75908,'AM_JMSData','ID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_JMS_MinMaxAvgData','','',1)");
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 75908)");
                }
                // Logged and the key written once all six checks have passed. Blocks skipped
                // because the pair already existed count as done.
                AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: New Attributes added successfully");
                DBUtil.insertIntoGlobalConfig("am.wls.availability.state.attributes.created", "true");
            }

            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.primary.key.updated")) {
                // Composite keys pair the row ID with COLLECTIONTIME, so each component can have
                // only one row per collection time.
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_WebAppData", "WEBAPPID, COLLECTIONTIME");
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_JDBCData", "ID, COLLECTIONTIME");
                DBUtil.insertIntoGlobalConfig("am.wls.primary.key.updated", "true");
            }

            if(!DBUtil.getGlobalConfigValueasBoolean("am.wls.rcamapper.mapped.for.new.attributes")) {
                // Each call passes the component type, its new attribute IDs and its parent ID.
                // SAF and EJB get only their Availability attribute, because no State attribute
                // was created for them above.
                insertRcaMappingForNewlyAddedAttributes("WEBAPP",new ArrayList<Integer>(Arrays.asList(new Integer[]{296, 75905})), 229);
                insertRcaMappingForNewlyAddedAttributes("THREAD",new ArrayList<Integer>(Arrays.asList(new Integer[]{297, 75906})), 228);
                insertRcaMappingForNewlyAddedAttributes("JDBC",new ArrayList<Integer>(Arrays.asList(new Integer[]{298, 75907})), 227);
                insertRcaMappingForNewlyAddedAttributes("JMS",new ArrayList<Integer>(Arrays.asList(new Integer[]{299, 75908})), 271);
                insertRcaMappingForNewlyAddedAttributes("SAF",new ArrayList<Integer>(Arrays.asList(new Integer[]{300})), 272);
                insertRcaMappingForNewlyAddedAttributes("EJB",new ArrayList<Integer>(Arrays.asList(new Integer[]{75904})), 225);

                DBUtil.insertIntoGlobalConfig("am.wls.rcamapper.mapped.for.new.attributes", "true");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: Exception while creating attributes for weblogic server :: Error message - " + exception.getMessage());
        }
    }


    
    /**
     * Does nothing when no resource of the given type exists. Otherwise it passes all resources
     * and attributes to DBUtil.addEntriesInRCAMapper, then inserts AM_RCARULESMAPPER rows with
     * ANYCONDITIONVALUE 1. Each insert prepares and closes its own statement, and a failed insert
     * is logged without ending the loop.
     */
    private static void insertRcaMappingForNewlyAddedAttributes(String type, ArrayList attributeIds, int healthId) {
    	String rcaRulesMapperQuery = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES(?, ?, ?)";
    	PreparedStatement ps = null;
    	try {
    		ArrayList<String> moType = new ArrayList<String>();
    		moType.add(type);
    		Vector moList = DBUtil.getResIdsOfGivenResTypes(moType);
    		if(!moList.isEmpty()) {
    			DBUtil.addEntriesInRCAMapper(moList, attributeIds, healthId);
    			Iterator moIterator = moList.iterator();
        		Iterator attIterator = attributeIds.iterator();
        		int moId;
				while (moIterator.hasNext()) {
        			// Resource IDs come back from getResIdsOfGivenResTypes as strings, which the
        			// cast and Integer.parseInt turn into ints.
        			moId = Integer.parseInt((String)moIterator.next());
        			while (attIterator.hasNext()) {
        				try {
        					ps = AMConnectionPool.getPreparedStatement(rcaRulesMapperQuery);
        					ps.setInt(1, moId);
        					ps.setInt(2, (Integer) attIterator.next());
        					ps.setInt(3, 1);
        					AMConnectionPool.executeUpdateStmt(ps);
        				} catch (Exception e) {
        					e.printStackTrace();
        					AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting AM_RCARULESMAPPER entries for newly added attributes :: Error message - " + e.getMessage());
        				} finally {
        					AMConnectionPool.closePreparedStatement(ps);
        				}
        			}
        		}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting RCA mapping for newly added attributes :: Error message - " + e.getMessage());
    	}
    }

    private void insertAMRCAnalyserConfigurations() {
		try {
			// Only the queryByTempTable key guards the step, and it is written after the debug
			// key. If the second insert fails, the debug key insert is attempted again next start.
			if (!DBUtil.hasGlobalConfigValue("am.rca.mapper.queryByTempTable")) {
				DBUtil.insertIntoGlobalConfig("am.rca.debug.resourceid", "-1");
				DBUtil.insertIntoGlobalConfig("am.rca.mapper.queryByTempTable", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG :: Error message: "+ex.getMessage());
			ex.printStackTrace();
		}
    }

	public static void updateSysloadtableAttributeNames() {
		try {
			// Renames six load attributes in place by matching their old ATTRIBUTE text, so
			// running it again after the rename changes no rows.
			if (!DBUtil.hasGlobalConfigValue("am.sysload.attribute.names.updated")) {
				PreparedStatement ps = null;
				String attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 1 minute' WHERE ATTRIBUTE='Jobs in Minute'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 5 minutes' WHERE ATTRIBUTE='Jobs in 5 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 15 minutes' WHERE ATTRIBUTE='Jobs in 15 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 1 minute' WHERE ATTRIBUTE='Average Load in Minute'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 5 minutes' WHERE ATTRIBUTE='Average Load in 5 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				attributeQuery = "UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 15 minutes' WHERE ATTRIBUTE='Average Load in 15 Minutes'";
				AMConnectionPool.executeUpdateStmt(attributeQuery);
				// The done key also records whether users are notified: DONT_NOTIFY on a fresh
				// start, where the rename message is disabled, and NOTIFY on an upgrade, where it
				// is enabled.
				if(NmsUtil.isFreshStart()) {
					AMMessagesProvider.disableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
					DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "DONT_NOTIFY");
				} else {
					AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
					DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "NOTIFY");
				}
			}
			else {
				// On every later start, a stored NOTIFY turns the SYSTEM_LOAD_ATTRIBUTE_RENAMED
				// message on again. DONT_NOTIFY or any other value leaves it unchanged.
				String needToNotify = DBUtil.getGlobalConfigValuesFromDB("am.sysload.attribute.names.updated");
				if(needToNotify!=null && needToNotify.equals("NOTIFY")) {
					AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
				}
			}
		}
        catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateSysloadtableAttributeNames :: Exception occurred while updating the value for am.sysload.attribute.names.updated key. " + "Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void alterOAuthProviderURIColumnSize(){
		try {
			if (!DBUtil.hasGlobalConfigValue("am.oauth.table.uri.length.1000.updated")) { // No I18N
				// VARCHAR(1000) by default and NVARCHAR(1000) on MSSQL. All five URI columns
				// across the three grant tables are widened before the key is written, so a
				// failure repeats all five.
				String column = "VARCHAR(1000)"; // No I18N
				if (DBQueryUtil.isMssql()) {
					column = "NVARCHAR(1000)"; // No I18N
				}
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "AUTHURL", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "REDIRECTURI", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "TOKENENDPOINTURI", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_CLIENTCREDGRANT", "TOKENENDPOINTURI", column)); // No I18N
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_RESOWNERGRANT", "TOKENENDPOINTURI", column)); // No I18N
				DBUtil.insertIntoGlobalConfig("am.oauth.table.uri.length.1000.updated", "true"); // No I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: alterOAuthProviderURIColumnSize() :: Error Occurred while updating the column size of a OAuth Tables :: Error message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	private static void insertUserScopeForPluginPersonalizeSettings() {
        try {
            // Plugin builds only. Grants Settings.Personalize READ and WRITE to each of the four
            // plugin roles, eight rows in all. If an insert fails part way, the key stays unset
            // and the inserts already done are attempted again next start.
            if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.plugin.personalize.settings.user.scope.inserted")) {
                String query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.WRITE')";
                AMConnectionPool.executeUpdateStmt(query);
                DBUtil.insertIntoGlobalConfig("am.plugin.personalize.settings.user.scope.inserted","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: insertUserScopeForPluginPersonalizeSettings :: Exception occurred while inserting the userscopes for personalize settings for the Plugin users. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

    }

	private void updateDbScannerScript() {
		try{
			// The script name depends on the host OS: DBScanner.bat on Windows, DBScanner.sh
			// elsewhere. The JRE path and the AMServer.properties path written into the script are
			// relative paths.
			String fileName = System.getProperty("os.name").toLowerCase().contains("windows") ? "DBScanner.bat" : "DBScanner.sh";  // No I18N
			String jrePath = ".." + File.separator + ".." + File.separator + "jre" + File.separator + "bin" + File.separator + "java";  // No I18N
			String filePath = System.getProperty("webnms.rootdir")+File.separator+"Db_Scanner"+File.separator+"bin"+File.separator+fileName;  // No I18N
			String amserverPropertiesFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";  // No I18N
			File file = new File(filePath);
			// Installations without the scanner script stop here, so updateDBScannerParam is not
			// reached either.
			if(!file.exists()){ 
				return;
			}
			// The current content is read as UTF-8 only to test whether it already mentions
			// 'AMServer.properties'. A rebuild ignores the rest of it.
			String fileContent = FileUtils.readFileToString(file, "UTF-8");  // No I18N
			// Regenerate the script unless it is already up to date or data pre-population is running
			if ((!DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.updated") ||
					!fileContent.contains("AMServer.properties")) && !Boolean.getBoolean("isDataPrePopulationStart")) {  // No I18N
				// The script is rebuilt as a whole and replaces the file. Nothing from the old
				// content is carried over.
				StringBuilder stringBuilder = new StringBuilder("");
				if (fileContent != null) {
					StringBuilder scriptBuilder = new StringBuilder();
					// The shell script counts its arguments in OPTION. With none, and with an
					// AMServer.properties whose am.dbport.check is 'true', it connects as dbuser
					// to localhost on am.db.port using PGPASSWORD. Otherwise it needs exactly
					// eight arguments, as in '-h H -p P -U U -d D', and prompts for the password.
					if (!System.getProperty("os.name").toLowerCase().contains("windows")) {  // No I18N
						scriptBuilder.append("#!/bin/bash\n");  // No I18N
						scriptBuilder.append("DIRNAME=`dirname $0`\n");  // No I18N
						scriptBuilder.append("OPTION=$#\n");  // No I18N
						scriptBuilder.append("SERVER_HOME=$(cd $DIRNAME/..; pwd -P)\n");
						scriptBuilder.append("export SERVER_HOME\n");
						scriptBuilder.append("if [ -f \"$SERVER_HOME/bin/setCommonEnv.sh\" ]; then\n"); // No I18N
						scriptBuilder.append("\t. \"$SERVER_HOME/bin/setCommonEnv.sh\"\n"); // No I18N
						scriptBuilder.append("fi\n"); // No I18N
						scriptBuilder.append("JAVA=" + jrePath + "\n");  // No I18N
						scriptBuilder.append("LD_LIBRARY_PATH=$DB_HOME/lib/:./lib/native:$LD_LIBRARY_PATH\n");  // No I18N
						scriptBuilder.append("export LD_LIBRARY_PATH\n");  // No I18N
						// The classpath names one specific driver jar. updateDBScannerParam later
						// rewrites an older jar name in existing scripts to this one.
						scriptBuilder.append("CLASSPATH=$SERVER_HOME/lib/common.jar:$SERVER_HOME/lib/*:$SERVER_HOME/../classes/postgresql-42.7.3.jar:$SERVER_HOME/../classes/AdvPersistence.jar\n");  // No I18N
						scriptBuilder.append("export CLASSPATH\n");  // No I18N
						scriptBuilder.append("JAVA_OPTS=\"-Dfile.encoding=utf8\"\n");  // No I18N
						scriptBuilder.append("SERVERFILENAME=" + amserverPropertiesFileName + "\n");  // No I18N
						scriptBuilder.append("if [ -f \"$SERVERFILENAME\" -a \"$OPTION\" = '0' ]; then\n");
						scriptBuilder.append("\tIS_BUNDLED=$(grep \"^am.dbport.check=\" \"$SERVERFILENAME\" | cut -d'=' -f2)\n");  // No I18N
						scriptBuilder.append("\tif [ \"$IS_BUNDLED\" = \"true\" ]; then\n");
						scriptBuilder.append("\t\tUSERNAME=dbuser\n");
						scriptBuilder.append("\t\tHOSTNAME=localhost\n");
						scriptBuilder.append("\t\tPORTNUMBER=$(grep \"^am.db.port=\" \"$SERVERFILENAME\" | cut -d'=' -f2)\n");  // No I18N
						// The database name comes from MssqlStartupUtil.getAPMdbName() when the
						// script is generated, and is written into the script as a literal.
						scriptBuilder.append("\t\tDATABASENAME=" + MssqlStartupUtil.getAPMdbName() + "\n");
						// In the bundled case an unset PGPASSWORD makes the script print a hint
						// instead of running the scanner.
						scriptBuilder.append("\t\tif [ -z $PGPASSWORD ]; then\n");
						scriptBuilder.append("\t\t\techo \"Run the DBconfiguration script to set the password for the dbuser.\"\n");
						scriptBuilder.append("\t\telse\n");
						scriptBuilder.append("\t\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $PGPASSWORD -U $USERNAME -h $HOSTNAME -p $PORTNUMBER  -d $DATABASENAME\n");
						scriptBuilder.append("\t\tfi\n");
						scriptBuilder.append("\telse\n");
						// Outside the bundled case the same eight-argument check applies, reading
						// the password silently with read -s and passing all original arguments
						// through with "$@".
						scriptBuilder.append("\tif [ \"$OPTION\" == '8' ]; then\n"); // No I18N
						scriptBuilder.append("\t\techo \"Enter Database Password:\"\n"); // No I18N
						scriptBuilder.append("\t\tread -s password\n"); // No I18N
						scriptBuilder.append("\t\techo\n"); // No I18N
						scriptBuilder.append("\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $password \"$@\"\n");  // No I18N
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\t\techo \"Some arguments are missing.\"\n"); // No I18N
						scriptBuilder.append("\t\techo \"Usage: $0 -h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n"); // No I18N
						scriptBuilder.append("\tfi\n");
						scriptBuilder.append("fi\n");
						scriptBuilder.append("else\n");
						scriptBuilder.append("\tif [ \"$OPTION\" == '8' ]; then\n"); // No I18N
						scriptBuilder.append("\t\techo \"Enter Database Password:\"\n"); // No I18N
						scriptBuilder.append("\t\tread -s password\n"); // No I18N
						scriptBuilder.append("\t\techo\n"); // No I18N
						scriptBuilder.append("\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $password \"$@\"\n");  // No I18N
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\t\techo \"Some arguments are missing.\"\n"); // No I18N
						scriptBuilder.append("\t\techo \"Usage: $0 -h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n"); // No I18N
						scriptBuilder.append("\tfi\n");
						scriptBuilder.append("fi\n");
						stringBuilder.append(scriptBuilder.toString()).append("\n");  // No I18N

					} else {
						// The batch script follows the shell logic. OPTION is counted with a FOR
						// loop over %*, delayed expansion lets the !VAR! values set inside
						// parenthesised blocks be read there, and the password is read through
						// PowerShell as a secure string.
						scriptBuilder.append("@rem Please set your Java path here.\n"); // No I18N
						scriptBuilder.append("@echo off\n"); // No I18N
						scriptBuilder.append("set \"SERVER_HOME=%~dp0%..\"\n"); // No I18N
						scriptBuilder.append("if exist \"%SERVER_HOME%\\bin\\setCommonEnv.bat\" (\n"); // No I18N
						scriptBuilder.append("    call \"%SERVER_HOME%\\bin\\setCommonEnv.bat\"\n"); // No I18N
						scriptBuilder.append(")\n"); // No I18N
						scriptBuilder.append("SET /A OPTION=0    \n"); // No I18N
						scriptBuilder.append("FOR %%A in (%*) DO SET /A OPTION+=1 \n"); // No I18N
						scriptBuilder.append("setlocal enabledelayedexpansion\n"); // No I18N
						scriptBuilder.append("set JAVA=" + jrePath + "\n"); // No I18N
						scriptBuilder.append("set CLASSPATH=%SERVER_HOME%\\lib\\*;%SERVER_HOME%\\..\\classes\\postgresql-42.7.3.jar;%SERVER_HOME%\\..\\classes\\AdvPersistence.jar;\n"); // No I18N
						scriptBuilder.append("set JAVA_OPTS=-Dfile.encoding=\"utf8\" -Dtier-type=BE -Djava.library.path=.\\lib\\native -Dtier-id=BE1 -Xms1024m -Xmx1024m\n"); // No I18N
						scriptBuilder.append("set \"SERVERFILENAME=" + amserverPropertiesFileName + "\"\n"); // No I18N
						scriptBuilder.append("if exist \"%SERVERFILENAME%\" if \"%OPTION%\" EQU \"0\" (\n"); // No I18N
						scriptBuilder.append("    for /F \"tokens=2 delims==\" %%a in ('findstr /r /c:\"^am\\.dbport\\.check=\" \"%SERVERFILENAME%\"') do set \"IS_BUNDLED=%%a\"\n");  // No I18N
						scriptBuilder.append("    if \"!IS_BUNDLED!\" == \"true\" (\n"); // No I18N
						scriptBuilder.append("        set \"USERNAME=dbuser\"\n"); // No I18N
						scriptBuilder.append("        set \"HOSTNAME=localhost\n"); // No I18N
						scriptBuilder.append("        Set \"DATABASENAME=" + MssqlStartupUtil.getAPMdbName() + "\n"); // No I18N
						scriptBuilder.append("        for /F \"tokens=2 delims==\" %%b in ('findstr /r /c:\"^am\\.db\\.port=\" \"%SERVERFILENAME%\"') do set \"PORTNUMBER=%%b\"\n");  // No I18N
						scriptBuilder.append("        if \"%PGPASSWORD%\" == \"\" (\n"); // No I18N
						scriptBuilder.append("            echo Run the DBconfiguration script to set the password for the dbuser.\n"); // No I18N
						scriptBuilder.append("        ) else (\n"); // No I18N
						scriptBuilder.append("            %JAVA% -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P %PGPASSWORD% -U !USERNAME! -h !HOSTNAME! -p !PORTNUMBER! -d !DATABASENAME!\n");  // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append("    ) else (\n"); // No I18N
						scriptBuilder.append("         if \"%OPTION%\" EQU \"8\" (\n"); // No I18N
						scriptBuilder.append("        :: To Prompt the user to enter a password\n"); // No I18N
						scriptBuilder.append("        echo Enter Database Password:\n"); // No I18N
						scriptBuilder.append("        :: To use PowerShell to securely read the password\n"); // No I18N
						scriptBuilder.append("        for /f %%A in ('powershell -command \"$password = Read-Host -AsSecureString; $password = [System.Runtime.InteropServices.Marshal]::PtrToStringAuto([System.Runtime.InteropServices.Marshal]::SecureStringToBSTR($password)); echo $password\"') do (\n");  // No I18N
						scriptBuilder.append("            set \"password=%%A\"\n"); // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append("        :: Reset the input mode\n"); // No I18N
						scriptBuilder.append("        echo.\n"); // No I18N
						scriptBuilder.append("        \"%JAVA%\" -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P !password! %*\n");  // No I18N
						scriptBuilder.append("        )else (\n"); // No I18N
						scriptBuilder.append("          echo Some arguments are missing.\n");  // No I18N
						scriptBuilder.append("          echo Usage: %0 \"-h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n");  // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append("    )\n"); // No I18N
						scriptBuilder.append(") else (\n"); // No I18N
						scriptBuilder.append("    if \"%OPTION%\" EQU \"8\" (\n"); // No I18N
						scriptBuilder.append("    echo Enter Database Password:\n"); // No I18N
						scriptBuilder.append("    :: To use PowerShell to securely read the password\n"); // No I18N
						scriptBuilder.append("    for /f %%A in ('powershell -command \"$password = Read-Host -AsSecureString; $password = [System.Runtime.InteropServices.Marshal]::PtrToStringAuto([System.Runtime.InteropServices.Marshal]::SecureStringToBSTR($password)); echo $password\"') do (\n");  // No I18N
						scriptBuilder.append("        set \"password=%%A\"\n"); // No I18N
						scriptBuilder.append("    )\n"); // No I18N
						scriptBuilder.append("    :: Reset the input mode\n"); // No I18N
						scriptBuilder.append("    echo.\n"); // No I18N
						scriptBuilder.append("    \"%JAVA%\" -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P !password! %*\n");  // No I18N
						scriptBuilder.append("    )else (\n"); // No I18N
						scriptBuilder.append("       echo Some arguments are missing.\n"); // No I18N
						scriptBuilder.append("       echo Usage: %0 \"-h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n"); // No I18N
						scriptBuilder.append("        )\n"); // No I18N
						scriptBuilder.append(")\n"); // No I18N
						scriptBuilder.append("endlocal\n"); // No I18N
						stringBuilder.append(scriptBuilder.toString()).append("\n");  // No I18N
					}

				}
				// FileUtils.writeStringToFile without a charset argument writes in the platform
				// default encoding.
				FileUtils.writeStringToFile(file, stringBuilder.toString());
				// Setting the key does not stop a later rebuild. A script that no longer contains
				// 'AMServer.properties' is generated again on the next start.
				DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.updated", "true");
			}
			// Runs whether or not the script was rebuilt, so the parameter and jar-name updates
			// also reach scripts that were already current.
			updateDBScannerParam();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }


    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Resolve OS name using {@link System#getProperty(String)} (lower-case) and decide script file name as {@code DBScanner.bat} on Windows else {@code DBScanner.sh}; validate the file exists under {@code webnms.rootdir/Db_Scanner/bin}</li>
     *   <li>If param-update global flag is not set and data pre-population is not running, read file via FileUtils.readLines as UTF-8 and append extra param lines/tokens based on OS, then write the content back as UTF-8</li>
     *   <li>If pgsql-jar update flag is not set and data pre-population is not running, read full content and replace {@code postgresql-42.7.1.jar} with {@code postgresql-42.7.3.jar}, then write content back</li>
     *   <li>Set corresponding global flags to {@code true} after applying each update block</li>
     *   <li>Catch exceptions from file I/O or content operations</li>
     *   <li>Print stack trace</li>
     * </ul>
     * <p><b>Preserve:</b></p>
     * <ul>
     *   <li>Do not execute either update block when global flags are already true or data pre-population is active</li>
     * </ul>
     */
    private void updateDBScannerParam() {
        try {
	        // Works out the same file path as updateDbScannerScript, so both steps act on one
	        // script.
	        String osName = System.getProperty("os.name").toLowerCase();
            boolean isWindows = osName.contains("windows");
            String fileName = isWindows ? "DBScanner.bat" : "DBScanner.sh";
            String filePath = System.getProperty("webnms.rootdir") + File.separator + "Db_Scanner" + File.separator + "bin" + File.separator + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            // Each line containing 'AMServer.properties' is followed by a new DBCONFFILE
            // definition, and each line containing 'ScanDB' gets '-f' plus that variable appended.
            // For example, the shell line 'SERVERFILENAME=../../../conf/AMServer.properties' gains
            // a next line 'DBCONFFILE=../../conf/db_scanner.conf'.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.param.updated") && !Boolean.getBoolean("isDataPrePopulationStart")) {
                List<String> lines = FileUtils.readLines(file, "UTF-8");
                StringBuilder updatedContent = new StringBuilder();
                for (String line : lines) {
                    if (line.contains("AMServer.properties")) {
                        line += (isWindows ? "\nset \"DBCONFFILE=..\\..\\conf\\db_scanner.conf\"" : "\nDBCONFFILE=../../conf/db_scanner.conf");
                    }
                    // In the shell script all three ScanDB invocation lines match, so every path
                    // that runs the scanner receives the config file option.
                    if (line.contains("ScanDB")) {
                        line += (isWindows ? " -f %DBCONFFILE%" : " -f $DBCONFFILE");
                    }
                    // Lines are joined again with a newline on every OS, and the file ends with a
                    // newline even if the original did not.
                    updatedContent.append(line).append("\n");
                }

                FileUtils.writeStringToFile(file, updatedContent.toString(), "UTF-8");
                DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.param.updated", "true");
            }
            // Runs after the parameter pass, on the file that pass wrote. The file is rewritten
            // and the key set even when the old jar name is not present.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.pgsqljar.updated") && !Boolean.getBoolean("isDataPrePopulationStart")) {
                String fileContent = FileUtils.readFileToString(file, "UTF-8");
                if (fileContent.contains("postgresql-42.7.1.jar")) {
                    fileContent = fileContent.replace("postgresql-42.7.1.jar", "postgresql-42.7.3.jar");
                }
                FileUtils.writeStringToFile(file, fileContent, "UTF-8");
                DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.pgsqljar.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Skip thread creation on the admin server or if global flag already true</li>
     *   <li>Record start time and start a new thread</li>
     *   <li>In thread: invoke deleteQMUnusableOldAttributes() and log total execution time</li>
     *   <li>In thread: catch Exception; print stack trace</li>
     *   <li>Outer try: wrap thread creation and start</li>
     *   <li>Outer catch: catch Throwable (covers Errors); print stack trace</li>
     * </ul>
     */
    private void deleteQMUnusableOldAttributesThread(){
        // Skipped on the admin server and once the done key is true. The key is written inside
        // deleteQMUnusableOldAttributes, not here.
        if(!EnterpriseUtil.isAdminServer() && !(DBUtil.getGlobalConfigValueasBoolean("am.qm.oldattributes.delete"))){
            try{
                // startTime is captured before the thread starts, so the logged duration includes
                // any wait before the thread is scheduled.
                long startTime = System.currentTimeMillis();
                // The deletion runs on its own thread so the remaining steps do not wait for it.
                // Until that thread writes the done key, a restart would launch it again.
                Thread deleteThread= new Thread(){
                    public void run(){
                        try{
                            deleteQMUnusableOldAttributes();
                            long endTime = System.currentTimeMillis();
    	                    long executionTime = endTime - startTime;
    		                AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributesThread :: Thread execution time: " + executionTime + " milliseconds");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                deleteThread.start();
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Get the QueryMonitor authentication table name and validate it via AMSecurityUtil.matchTableNamePattern</li>
     *   <li>If the table name is valid, collect the script table IDs that have no entry in AM_QUERY_EXETIME_MAPPER</li>
     *   <li>Collect the attribute IDs above EnterpriseUtil.RANGE belonging to those tables</li>
     *   <li>In groups of 50 attribute IDs, build delete queries for the tables related to the attributes</li>
     *   <li>Add delete queries for table attributes and script tables once</li>
     *   <li>If the number of delete queries exceeds 500, execute them immediately and record the admin queries</li>
     *   <li>Execute the remaining delete queries and record the admin queries</li>
     *   <li>Set global configuration parameter am.qm.oldattributes.delete to true</li>
     *   <li>Catch exceptions during delete, log error message</li>
     *   <li>Print stack trace</li>
     *   <li>Always close the ResultSet if it is not null</li>
     * </ul>
     */
    private void deleteQMUnusableOldAttributes() {
        ResultSet rs = null;
        // The QueryMonitor args table name is checked against AMSecurityUtil.matchTableNamePattern
        // before it is used in SQL. A null result skips everything, including the done key.
        String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
        Vector<Integer> tableIDsList = new Vector<Integer>();
        Vector<Long> attIdsList = new Vector<Long>();
        boolean flag = true;
        try {
            queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
            if (queryTable != null) {
                // Selects tables of QueryMonitor scripts that have no AM_QUERY_EXETIME_MAPPER row,
                // using a left join that keeps only rows where the mapper side is null.
                String query = "SELECT st.TABLEID from " + queryTable + " args JOIN AM_SCRIPT_TABLES st ON st.SCRIPTID = args.RESOURCEID  LEFT JOIN AM_QUERY_EXETIME_MAPPER ex on st.SCRIPTID=ex.RESOURCEID and st.TABLEID=ex.TABLEID where ex.RESOURCEID is null";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    tableIDsList.add(rs.getInt("TABLEID"));
                }
                // The first result set is closed before rs is reused for the attribute query. The
                // finally block only closes the second one.
                AMConnectionPool.closeResultSet(rs);

                // Only attribute IDs above EnterpriseUtil.RANGE in those table groups are
                // collected. Lower IDs are left in place.
                String query2 = "SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE " + DBUtil.getCondition("GROUPID", tableIDsList) + " AND ATTRIBUTEID > " + EnterpriseUtil.RANGE;
                rs = AMConnectionPool.executeQueryStmt(query2);
                while (rs.next()) {
                    attIdsList.add(rs.getLong("ATTRIBUTEID"));
                }
                List<String> deleteQueries = new ArrayList<String>();
                List<String> deleteQueriesForAdmin = new ArrayList<String>();
                int groupSize = 50;
                // IDs are split into groups of 50. For example, 120 IDs give ceil(120/50) = 3
                // groups covering positions 0-49, 50-99 and 100-119, so no IN list holds more than
                // 50 IDs.
                int numGroups = (int) Math.ceil((double) attIdsList.size() / groupSize);
                Vector<Long> attids = new Vector<Long>();
                 for (int i = 0; i < numGroups; i++) {
                        int startIndex = i * groupSize;
                        int endIndex = Math.min(startIndex + groupSize, attIdsList.size());
                        attids = new Vector<Long>(attIdsList.subList(startIndex, endIndex));
                        // Thirteen statements per group go to deleteQueriesForAdmin, which are
                        // also recorded with EnterpriseUtil.addUpdateQueryToFile. The five
                        // statements in deleteQueries run only locally.
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE " + DBUtil.getCondition("CHILDID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ArchiverCAMConfig where " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES_EXT WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ArchiverConfig WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_RCAMAPPER WHERE " + DBUtil.getCondition("CHILD_RESOURCEATTRIBUTEMAPPERID", attids));
                        deleteQueriesForAdmin.add("delete from AM_RETRIES_CONFIG WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTETHRESHOLDMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTE", attids));
                        deleteQueriesForAdmin.add("delete from AM_ATTRIBUTEACTIONMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTE", attids));
                        deleteQueriesForAdmin.add("delete from AM_PredefinedThreshold WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_PredefinedAction WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueriesForAdmin.add("delete from AM_CAM_DC_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_ANOMALYTHRESHOLDMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_WIDGET_ALLTYPES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_CONSECUTIVE_POLLSDATA WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                        // The two deletes by table ID are added once, with the first group. With
                        // no attribute IDs there are no groups, so AM_TABLE_ATTRIBUTES and
                        // AM_SCRIPT_TABLES rows are not deleted either.
                        if(flag){
                                deleteQueries.add("delete from AM_TABLE_ATTRIBUTES WHERE " + DBUtil.getCondition("TABLEID", tableIDsList));
                                deleteQueries.add("delete from AM_SCRIPT_TABLES WHERE " + DBUtil.getCondition("TABLEID", tableIDsList));
                                flag = false;
                        }
                        // Sends the batch once more than 500 statements are pending. The first
                        // group adds 20 and each later group 18, so the first send comes after
                        // group 28, with 20 + 18 × 27 = 506 statements.
                        if ((deleteQueries.size() + deleteQueriesForAdmin.size()) > 500) {
                            deleteQueries.addAll(deleteQueriesForAdmin);
                            AMBatchStmtExecutor.executeBatch(deleteQueries);
                            // Only the admin-list statements are written to the update query file,
                            // after the batch has run. The local-only deletes are not recorded.
                            for (String qry : deleteQueriesForAdmin) {
                                EnterpriseUtil.addUpdateQueryToFile(qry);
                            }
                            deleteQueries.clear();
                            deleteQueriesForAdmin.clear();
                        }
                        attids.clear();
                }
                // Sends whatever is left after the loop. With no groups both lists are empty and
                // no batch runs, but the done key below is still written.
                if (!deleteQueries.isEmpty() || !deleteQueriesForAdmin.isEmpty()) {
                    deleteQueries.addAll(deleteQueriesForAdmin);
                    AMBatchStmtExecutor.executeBatch(deleteQueries);
                    for (String qry : deleteQueriesForAdmin) {
                        EnterpriseUtil.addUpdateQueryToFile(qry);
                    }
                }
               DBUtil.insertIntoGlobalConfig("am.qm.oldattributes.delete", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributes() :: Error occured While deleting unusable old attributes present in QueryMonitor :: Error message - " + e.getMessage());
            e.printStackTrace();
        }finally{
            if(rs != null){
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Check plugin detection and global config via {@link PluginUtil#isPlugin()} and {@link DBUtil#hasGlobalConfigValue(String)}</li>
     *   <li>Proceed only when running as plugin and global config {@code am.user.scope.plugin.alarms.read} is absent</li>
     *   <li>For each plugin role (PluginAdmin, PluginDelAdmin, PluginOperator, PluginUser), insert an AppManager.Alarms.READ scope mapping</li>
     *   <li>Insert global config flag {@code am.user.scope.plugin.alarms.read = true}</li>
     *   <li>Catch exceptions during inserts, log error, and print stack trace</li>
     * </ul>
     */
    private void insertUserScopeForPluginAlarmsAPIReadOperation(){
        try{
            // The four inserts come before the key. If one fails, the key stays unset, and the
            // inserts already made are attempted again next start.
            if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.alarms.read")) {
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Alarms.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Alarms.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Alarms.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Alarms.READ')");
                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.alarms.read", "true");
            }
        } catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginAlarmsAPIReadOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Skip update when global flag <code>am.redis.authcred.update</code> is already true</li>
     *   <li>Build target table name from <code>DataCollectionControllerUtil.getAuthenticationTableName("Redis")</code> and validate via <code>AMSecurityUtil.matchTableNamePattern</code>; continue only if not null</li>
     *   <li>Prepare query to select <code>resourceid</code> and decoded <code>password</code> from that table</li>
     *   <li>Prepare update statement to set <code>AuthenticationType</code> (with special char escaping) based on password emptiness (<code>DefaultAuth</code> vs <code>NoAuth</code>) for given resourceid</li>
     *   <li>Execute select on the table within the try block</li>
     *   <li>Get prepared statement for update</li>
     *   <li>For each row from query: read resourceid and password, set statement params accordingly and add to batch</li>
     *   <li>Execute batch update statements</li>
     *   <li>Add <code>am.redis.authcred.update</code> to global config as "true"</li>
     *   <li>Log the exception on error</li>
     *   <li>Close prepared statement and result set</li>
     * </ul>
     */
    public void updateAuthTypeForRedisMonitor(){
        ResultSet rs = null;
        PreparedStatement ps = null;
        String password = "";
        int resid = -1;
        // Uses the boolean value of the key, so a stored value other than true counts as not done.
        if (!DBUtil.getGlobalConfigValueasBoolean("am.redis.authcred.update")) {
            String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("Redis");
            String sc = DBQueryUtil.getSpecialCharToAppend();
            queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
            if (queryTable != null) {
                // The password is decoded in SQL through DBQueryUtil.decode, so the emptiness test
                // below runs on the decoded value.
                String query = "SELECT resourceid," + DBQueryUtil.decode("password") + "as password from " + queryTable;
                String updateAuthType = "UPDATE " + queryTable + " set " + sc+"AuthenticationType"+sc+" = ? where RESOURCEID = ?";
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    ps = AMConnectionPool.getPreparedStatement(updateAuthType);
                    while (rs.next()) {
                        resid = rs.getInt("resourceid");
                        password = rs.getString("password");
                        // A null or empty password maps to NoAuth, and anything else to
                        // DefaultAuth; for example, a row with no stored password gets NoAuth.
                        if (null != password && !"".equals(password)) {
                            ps.setString(1, "DefaultAuth");
                        } else {
                            ps.setString(1, "NoAuth");
                        }
                        ps.setInt(2, resid);
                        ps.addBatch();
                    }
                    // All rows go in one batch. On an exception the key stays unset, and the whole
                    // table is processed again next start.
                    AMConnectionPool.executeBatch(ps);
                    DBUtil.insertIntoGlobalConfig("am.redis.authcred.update", "true");

                }catch(Exception e){
                    AMLog.debug("AMServicePackFixes17 :: updateAuthTypeForRedisMonitor() :: Error occured While updating AuthType for Redis  :: Error message - ",e);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        }
    }

    /**
     * <p><b>Apply fix:</b></p>
     * <ul>
     *   <li>Set the global config key to <code>am.china.installation.setup</code></li>
     *   <li>Skip the update if data pre-population is in progress or the global config already has a value for this key</li>
     *   <li>Fetch installation country via <code>AppManagerUtil.getAPMInstallationCountry()</code></li>
     *   <li>Compute status as <code>true</code> when <code>SecurityUtil.isValid(country)</code> and country equals <code>China</code> ignoring case</li>
     *   <li>Insert global config entry with key and status value as string</li>
     *   <li>On exception, log error message</li>
     *   <li>Print stack trace</li>
     * </ul>
     */
    private void updateChinaInstallationStatusInGlobalConfig() {
        try {
            String globalConfigKey = "am.china.installation.setup";
            // Skipped while data pre-population is running, which is read from a JVM system
            // property through Boolean.getBoolean.
            if (!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
                // 'false' is stored both for other countries and for a country value that fails
                // SecurityUtil.isValid, so either way the key is written once this branch
                // completes.
                Boolean status = SecurityUtil.isValid(apmInstallationCountry) && "China".equalsIgnoreCase(apmInstallationCountry);
                DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(status));
            }
        } catch(Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: updateChinaInstallationStatusInGlobalConfig() :: Error occured While inserting China County Installation Status in AM_GlobalConfig Table. :: Error message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

	/**
	 * Sets the AgentType of existing Azure VM monitors to DiagnosticAgent when the AgentType column exists.
	 */
    public void updateExistingAzureVMMonitorsWithAgentType() {
        if (!DBUtil.hasGlobalConfigValue("am.azure.vm.update.agent.type")) {
            Long azureVMTypeId = -1L;
            PreparedStatement azureVMMonitorsStmt = null;
            ResultSet azureVMMonitorsRs = null;
            PreparedStatement updateAgentTypeStmt = null;
            try {
                // Long.parseLong throws on a null type ID. The catch below logs it as a type-ID
                // error and leaves the key unset.
                azureVMTypeId = Long.parseLong(Constants.getTypeId("AzureVirtualMachine"));
                // The key is written only when the type exists and its args table has an AgentType
                // column. Otherwise the check repeats on every start.
                if (azureVMTypeId != -1 && DBUtil.isColumnExists("AM_ARGS_" + azureVMTypeId, "AgentType")) {
                    String azureVMMonitorsQuery = "SELECT RESOURCEID FROM AM_ARGS_" + azureVMTypeId;
                    azureVMMonitorsStmt = AMConnectionPool.getPreparedStatement(azureVMMonitorsQuery);
                    azureVMMonitorsRs = azureVMMonitorsStmt.executeQuery();
                    // One row is enough to trigger the update, and the UPDATE has no WHERE clause,
                    // so every row of the args table gets 'DiagnosticAgent'. With no rows the key
                    // is still written.
                    if (azureVMMonitorsRs.next()) {
                        try {
                            updateAgentTypeStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureVMTypeId + " SET " + DBQueryUtil.escapeDBColumn("AgentType") + "='DiagnosticAgent'");
                            updateAgentTypeStmt.executeUpdate();
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17::updateExistingAzureVMMonitorsWithAgentType()::Error in fetching and updating args table for azure virtual machine monitors");
                            e.printStackTrace();
                        }
                    }
                    DBUtil.insertIntoGlobalConfig("am.azure.vm.update.agent.type", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateExistingAzureVMMonitorsWithAgentType()::Error in getting type ID for 'AzureVirtualMachine' monitor type");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureVMMonitorsRs, azureVMMonitorsStmt);
                AMConnectionPool.closePreparedStatement(updateAgentTypeStmt);
            }
        }
    }

	/**
	 * Updates AzureAppService/AzureFunctions service and stop discovery for existing azure monitors. When only one of AzureAppService or AzureFunctions is selected, the other one is added to the selected services and to the stop discovery services. The update is done only if child monitors of the missing service are present.
	 */
    public void updateServicesAndStopDiscoveryForExistingAzureMonitors() {
        if (!DBUtil.hasGlobalConfigValue("am.azure.update.app.service.and.functions")) {
            String azureTypeId = null;
            PreparedStatement azureMonitorsStmt = null;
            ResultSet azureMonitorsRs = null;
            PreparedStatement updateServicesStmt = null;
            try {
                azureTypeId = Constants.getTypeId("MicrosoftAzure");
                // A null or '-1' type ID skips everything, including the done key, so the lookup
                // repeats on later starts.
                if (azureTypeId != null && !"-1".equals(azureTypeId)) {
                    String azureMonitorsQuery = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("AzureServices") + ", " + DBQueryUtil.escapeDBColumn("AzureServicesToStopDiscovery") + " FROM AM_ARGS_" + azureTypeId;
                    azureMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
                    azureMonitorsRs = azureMonitorsStmt.executeQuery();
                    while (azureMonitorsRs.next()) {
                        String azureMonitorResID = null;
                        try {
                            String selectedServices = azureMonitorsRs.getString("AzureServices");
                            String stopDiscoveryServices = azureMonitorsRs.getString("AzureServicesToStopDiscovery");
                            azureMonitorResID = azureMonitorsRs.getString("RESOURCEID");
                            // Rows with a blank AzureServices value are left untouched.
                            if (StringUtils.isNotBlank(selectedServices)) {
                                boolean hasAppService = selectedServices.contains("AzureAppService");
                                boolean hasFunctions = selectedServices.contains("AzureFunctions");
                                // serviceToUpdate names the missing service only when exactly one
                                // of the two is selected. With both or neither selected it is
                                // empty, and the row is skipped.
                                String serviceToUpdate = hasAppService && !hasFunctions ? "AzureFunctions" : (hasFunctions && !hasAppService ? "AzureAppService" : "");
                                // For example, services 'AzureAppService,X' give 'AzureFunctions'.
                                // If a child of that type exists, services become
                                // 'AzureAppService,X,AzureFunctions', and stop-discovery becomes
                                // 'AzureFunctions' or the old list plus ',AzureFunctions'.
                                if (StringUtils.isNotBlank(serviceToUpdate) && checkIfChildMonitorIsPresent(azureMonitorResID, serviceToUpdate)) {
                                    if (updateServicesStmt == null) {
                                        // Prepared on the first row that needs it.
                                        // AdvancedSettings is set to 'True' in the same statement
                                        // for every updated row.
                                        updateServicesStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureTypeId + " SET " + DBQueryUtil.escapeDBColumn("AzureServices") + "=?, " + DBQueryUtil.escapeDBColumn("AzureServicesToStopDiscovery") + "=?, " + DBQueryUtil.escapeDBColumn("AdvancedSettings") + "='True' WHERE RESOURCEID=?");
                                    }
                                    updateServicesStmt.setString(1, selectedServices + "," + serviceToUpdate);
                                    updateServicesStmt.setString(2, stopDiscoveryServices != null && !stopDiscoveryServices.isEmpty() ? stopDiscoveryServices + "," + serviceToUpdate : serviceToUpdate);
                                    updateServicesStmt.setInt(3, Integer.parseInt(azureMonitorResID));
                                    updateServicesStmt.addBatch();
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17::updateServicesAndStopDiscoveryForExistingAzureMonitors()::Error in fetching and updating args table for azure monitor::Resource ID::" + azureMonitorResID);
                            e.printStackTrace();
                        }
                    }
                    // With no qualifying rows the statement was never prepared, so no batch runs.
                    // The done key is written either way.
                    if (updateServicesStmt != null) {
                        updateServicesStmt.executeBatch();
                    }
                    DBUtil.insertIntoGlobalConfig("am.azure.update.app.service.and.functions", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateServicesAndStopDiscoveryForExistingAzureMonitors()::Error in getting type ID for 'MicrosoftAzure' monitor type");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureMonitorsRs, azureMonitorsStmt);
                AMConnectionPool.closePreparedStatement(updateServicesStmt);
            }
        }
    }


	private boolean checkIfChildMonitorIsPresent(String parentId, String childMonitorType){
		boolean isChildMonitorPresent = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Returns true when any child under the parent has the requested TYPE. DISTINCT
			// reduces the result to at most one row for that type.
			String query = "SELECT DISTINCT AM_ManagedObject.TYPE FROM AM_ManagedObject "
					+ "JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
					+ "WHERE AM_ManagedObject.TYPE=? AND AM_PARENTCHILDMAPPER.PARENTID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, childMonitorType);
			// A non-numeric parentId throws here. The catch logs it, and the method returns false.
			ps.setInt(2, Integer.parseInt(parentId));
			
			rs = ps.executeQuery();
			if( rs.next() ){
				String childType = rs.getString("TYPE");
				if(StringUtils.isNotBlank(childType)){
					isChildMonitorPresent = true;
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17::checkIfChildMonitorIsPresent()::Error in checking if child monitor is present for parent monitor::Parent ID::"+parentId+"::Child Monitor Type::"+childMonitorType);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isChildMonitorPresent;
	}

	
	private void renameAdminServerThresholdProfile(){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query = null;
		try{
			if(EnterpriseUtil.isManagedServer() && !DBUtil.hasGlobalConfigValue("am.ee.thresholdname.migration.done")) {
				// Managed servers only. IDs strictly between 10000 and EnterpriseUtil.RANGE get '
				// (Central)' appended; for example 'Critical' becomes 'Critical (Central)'.
				rs = AMConnectionPool.executeQueryStmt("SELECT ID,NAME FROM AM_THRESHOLDCONFIG WHERE ID > 10000 and ID < "+EnterpriseUtil.RANGE);
				while(rs.next()) {
					query = "UPDATE AM_THRESHOLDCONFIG SET NAME = ? WHERE ID = "+ rs.getInt("ID");
					// A new statement is prepared for each row because the ID is concatenated into
					// the SQL, so the previous one is closed first. The last one is closed in
					// finally.
					AMConnectionPool.closePreparedStatement(ps);
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, rs.getString("NAME")+" (Central)");
					ps.executeUpdate();
				}
				DBUtil.insertIntoGlobalConfig("am.ee.thresholdname.migration.done", "true");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: renameAdminServerThresholdProfile() :: "
					+ "Exception occurred while updating the Admin server threshold name in the managed server. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
	}

	
	private void deleteAdminServerStrayThreshold(){
		try {
			// Admin server only. Removes pattern-matcher and float threshold definitions with ID
			// below 1000, then writes the key.
			if(EnterpriseUtil.isAdminServer && !DBUtil.hasGlobalConfigValue("am.ee.defaultthresholds.float.delete")) {
				String query = "DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID < 1000";
				AMConnectionPool.executeUpdateStmt(query);
				query = "DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID < 1000";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.ee.defaultthresholds.float.delete", "true");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	/*
	 * Method to change the schema for AM_HOSTNTPDATACOLLECTED table.
	 * Method tries to modify the data type of column SERVER to VARCHAR(300).
	 */
	public void changeSchemaForAmHostNtpDataCollectedTable() throws Exception{

		//check if the modification is already done.
		if(DBUtil.hasGlobalConfigValue("am.servers.ntpdata.table.column.modified")){
			return;
		}
		try{
			//modify the column SERVER to varchar(300)
			String serverColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("AM_HOSTNTPDATACOLLECTED", "SERVER", "VARCHAR(300)");
			// Unlike most steps, this one passes failures up to its caller. The key is written
			// only after the ALTER succeeds.
			AMConnectionPool.executeUpdateStmt(serverColumnAlterQuery);

			DBUtil.insertIntoGlobalConfig("am.servers.ntpdata.table.column.modified", "true");
		}
		catch(Exception e){
			// Rethrows unchanged. The key stays unset, so the ALTER is attempted again on the next
			// call.
			throw e;
		}
	}

	private void dropConsecutiveForeignConstraint() {
	
		// The key is checked before the try, so a failure of the check itself reaches the caller.
		if(!DBUtil.hasGlobalConfigValue("am.am_table_consecutive_pollsdata.drop.constraint")){
			try{
				String tableName = "am_table_consecutive_pollsdata";
				//Drop the constraint only for Upgrades
				if(!NmsUtil.isFreshStart()){
					// Every foreign key that getTableForeignConstraints reports is dropped. With
					// none found, the loop does nothing and the key is still written.
					List<String> constraints = DBUtil.getTableForeignConstraints(tableName);
					for(String con : constraints){
						//Drop the Foreign Key Constraint for existing connection
						StringBuilder dropConstraintsQry = null;
						// PostgreSQL gets the public schema prefix. Other databases use the bare
						// table name.
						if(DBQueryUtil.isPgsql()){
							dropConstraintsQry = new StringBuilder("ALTER TABLE public.").append(tableName).append(" DROP CONSTRAINT ").append(con);
						}
						else{
							dropConstraintsQry = new StringBuilder("ALTER TABLE ");
							dropConstraintsQry.append(tableName);
							dropConstraintsQry.append(" DROP CONSTRAINT ");
							dropConstraintsQry.append(con); 
						}
						int result  = -1;
						result = AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
						AMLog.debug("AMServicePackFixes17 :: dropConsecutiveForeignConstraint() :: DropQuery:: "+dropConstraintsQry.toString()+" - result :: "+result);
					}
				}
				// Also reached on fresh starts, so a new install marks the step done without
				// dropping anything.
				DBUtil.insertIntoGlobalConfig("am.am_table_consecutive_pollsdata.drop.constraint", "true");
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	
	}

	
	private void encryptRestApiKeyOfSdpMonitors() {
		ResultSet rs = null;
		String selectQuery = null;
		String updateQuery = null;
		String alterQuery = null;
		boolean exceptionOccurred = false;
		PreparedStatement ps = null;
		try {
			// The type ID is parsed once and used in both the select and the ALTER. Both
			// statements are only run on an upgrade.
			if(!DBUtil.hasGlobalConfigValue("am.monitor.sdp.apikey.encrypted")) {
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("SDPMonitor"), false);
				selectQuery = "SELECT RESOURCEID, "+DBQueryUtil.escapeDBColumn("restapiKey")+" FROM AM_ARGS_"+typeID+";";
				// On PostgreSQL the column becomes bytea through a USING cast via TEXT, so
				// existing values convert in place before each one is overwritten with its encoded
				// form.
				alterQuery = "ALTER TABLE AM_ARGS_"+typeID+" ALTER COLUMN "+DBQueryUtil.escapeDBColumn("restapiKey")+" TYPE bytea USING "+DBQueryUtil.escapeDBColumn("restapiKey")+"::TEXT::BYTEA;";
				if(!NmsUtil.isFreshStart()) {
					// Current key values are selected before the PostgreSQL type change. Each row
					// is then written back through DBQueryUtil.encode, bound by RESOURCEID.
					rs = AMConnectionPool.executeQueryStmt(selectQuery);
					if(DBQueryUtil.isPgsql()) {
						AMConnectionPool.executeUpdateStmt(alterQuery);
						AMLog.debug("SDP Monitor :: Executed the ARGS Table alter query for encrypting the RestAPIKey.");
					}
					while(rs.next()) {
						long resId = rs.getLong(1);
						updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("restapiKey")+" = "+DBQueryUtil.encode("?")+ " WHERE RESOURCEID = ? ;";
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							ps.setString(1, rs.getString(2));
							ps.setLong(2, resId);
							AMConnectionPool.executeUpdateStmt(ps);
						}catch(Exception e) {
							e.printStackTrace();
							exceptionOccurred = true;
						}finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// The key is written only if every row update succeeded. One failed row leaves
					// it unset, so the step runs again next start.
					if(!exceptionOccurred) {
						DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
					}
				}else {
					// A fresh start only records the key.
					DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	
	private void updateCustomFieldsMetadataDatatype() {
		try {
			// Two keys decide which path applies. A fresh start sets ppmbuild to true and newbuild
			// to false, an upgrade the reverse. Once both are true, the method returns at once.
			if(DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated") &&
					DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				return;
			}
			else {
				if(NmsUtil.isFreshStart()) {
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "false");
				}else {
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "false");
				}
			}
			/*
			 * For new build we will add the text fields to the metadata
			 */
			if(!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				// With newbuild false (a fresh start), text fields 4, 5 and 6 are inserted with
				// the database-specific text data type. Field 6 has FIELDTYPE 3, the others
				// FIELDTYPE 1.
				String dataType = MyFieldUtil.getDataTypeForTextFields();
				String insertquery1 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) values(4,'VALUE','am.myfield.ciid','am.myfield.ciid.desc','"+dataType+"',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery2 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) values(5,'VALUE','am.myfield.department','am.myfield.department.desc','"+dataType+"',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery3 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) values(6,'VALUE','am.myfield.notes','am.myfield.notes.desc','"+dataType+"',3,'AM_MYFIELDS_TEXTDATA',1,'false')";
				AMConnectionPool.executeUpdateStmt(insertquery1);
				AMConnectionPool.executeUpdateStmt(insertquery2);
				AMConnectionPool.executeUpdateStmt(insertquery3);
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated")) {
				/*
				 * For PPM build we will change the metadata datatype for the text fields
				 */
				String dataType  = MyFieldUtil.getDataTypeForTextFields();
				// With ppmbuild false (an upgrade), existing fields of FIELDTYPE 1 and 3 are
				// pointed at AM_MYFIELDS_TEXTDATA with alias VALUE and the same text data type.
				String textUpdateQuery ="UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUE', DATATABLE = 'AM_MYFIELDS_TEXTDATA', DATATYPE = '" + dataType +"' WHERE FIELDTYPE IN (1,3)";
				AMConnectionPool.executeUpdateStmt(textUpdateQuery);
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes17::updateMyFieldsMetaTable::Error::"+e.getMessage());
			// Failures are also reported through metrackCustomFieldsMigration, in addition to the
			// custom-fields client log.
			AMServicePackFixes16.metrackCustomFieldsMigration("Custom Field's DATATYPE Migration failed for AM_MYFIELDS_METADATA", e);
		}
	}

		
	private void handleCustomFieldDataCorruption() {
		ResultSet rs = null;
		try {
			if(EnterpriseUtil.isManagedServer() && NmsUtil.isFreshStart()) { //In fresh installation we will update this
				DBUtil.insertIntoGlobalConfig("am.myfields.textdata.pii.data.handled", "true");
			}
			//below condition will not enter in below 2 cases 1- fresh build user 2- existing user whose pii handling is already done
			if(EnterpriseUtil.isManagedServer() && !DBUtil.getGlobalConfigValueasBoolean("am.myfields.textdata.pii.data.handled")) { 
				//Re-write corrupted PII values; values still corrupted afterwards are set to empty string
				HashMap<Long,String> fields = new HashMap<Long,String>(); 
				// The raw VALUE text of every PII field is loaded first, keyed by RELATIONID. If a
				// RELATIONID appears twice, the last value read is kept.
				String query = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					fields.put(rs.getLong("RELATIONID"), rs.getString("VALUE"));
				}
				
				for (Long relationid: fields.keySet()) {
					// Each corrupted value is written back from its raw text through
					// MyFieldUtil.updatePIIValue and checked again. If it still reads as
					// corrupted, it is replaced by an empty string.
					if(checkIfPIIValueIsCorrupted(relationid)) {
						MyFieldUtil.updatePIIValue(relationid,fields.get(relationid));
						if(checkIfPIIValueIsCorrupted(relationid)){
							MyFieldUtil.updatePIIValue(relationid,"");
						}
					} 
				}
				// Also unescapes custom field data. That method has its own key, so its later
				// place in the step list does nothing once this call succeeds.
				handleCustomFieldEncodeIssue(); 
				DBUtil.checkAndInsertGlobalConfigValue("am.myfields.textdata.pii.data.handled", "true");
			}
		}catch (Exception e) {
			AMServicePackFixes16.metrackCustomFieldsMigration("handleCustomFieldDataCorruption : Exception occurred", e);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	
	private boolean checkIfPIIValueIsCorrupted(Long relationid) { //returns true when the decoded PII value cannot be read or is empty
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isCorrupted = false;
		String value = null;
		try {
			String dataType  = MyFieldUtil.getDataTypeForTextFields();
			// The value is decoded in SQL with the same text data type the fields were stored
			// with, so a value that cannot be decoded makes the query itself fail.
			String query = "select " + DBQueryUtil.decodeToString("VALUE", dataType) + " as VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID = ? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, relationid);
			try {
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					value = rs.getString("VALUE");
				}
			} catch (Exception e) {
				// Only a query error whose message contains 'corrupt data' counts. Other errors
				// leave the flag false, although the empty-value test below still applies.
				if (e.getMessage().toLowerCase().indexOf("corrupt data") != -1) {//no i18n
					isCorrupted = true;
				}
			}
			// No row found leaves value null, which also counts as corrupted, as does the literal
			// text 'null' in any letter case.
			if (StringUtils.isEmpty(value) ||"null".equalsIgnoreCase(value)) {
				isCorrupted = true; //will not handle cases like value as 'abcdef' no need to handle it because it can be a user input data
				}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(AMServicePackFixes17.class.getSimpleName() + " :: checkIfPIIValueIsCorrupted :: Unknown exception occurred : "+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isCorrupted;
	}

	
	private void updatedWebLogicClusterAlert()
    {
        try
        {
            if (!DBUtil.hasGlobalConfigValue("am.update.weblogic.cluster.groupname")){
                    // Moves alerts and events of category '251' from group AppManager_Component to
                    // AppManager. Rows already moved no longer match.
                    AMConnectionPool.executeUpdateStmt("UPDATE ALERT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");
                    AMConnectionPool.executeUpdateStmt("UPDATE EVENT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");

                    DBUtil.insertIntoGlobalConfig("am.update.weblogic.cluster.groupname", "true");
            }
        }
        catch (Exception ex)
        {
            AMLog.debug(AMServicePackFixes17.class.getSimpleName() + " :: updatedWebLogicClusterAlert() :: Error while Group Name for the Weblogic Cluster Health Alert. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

	/**
	 * Enables the Sinch SMS gateway option for non-plugin installations.
	 */
	private void enableSinchSMSForGlobalUsage() {
		String sinchKey = "am.sms.gateway.sinch";
		try {
			// Plugin builds never get this key from this step.
			if (!PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue(sinchKey)) {
				DBUtil.insertIntoGlobalConfig(sinchKey, "true");
			}
		} catch (Exception e) {
			AMLog.debug(AMServicePackFixes17.class.getSimpleName() + " :: enableSinchSMSForGlobalUsage :: Exception : "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	private void addNewAmazonChildMonitorToServices()
	{	
		// Each call carries its own global config key, so each group of services is tracked
		// separately from the others.
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall","am.amazon.update.m4.bulk.support");
		
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonFileTransferFamily","am.amazon.update.services.file.transfer.family");
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonElasticFileSystem","am.amazon.update.services.efs");
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonCloudFront","am.amazon.update.services.cloudfront");
		
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","AmazonGatewayLoadBalancer,AmazonDirectConnect,AmazonAPIGatewayWebSocketAPI,AmazonElasticContainerRegistry,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonRoute53HealthChecks,AmazonVpcNatGateway","am.amazon.update.m2.bulk.support");

	}

	private void insertProbeMaxLimitRestriction(){
		try{
			// Seeds the restriction as 'false' once. An existing value is never overwritten here.
			if(!DBUtil.hasGlobalConfigValue("am.EE.Probe.Max.Monitor.Limit.Restriction")){
				DBUtil.insertIntoGlobalConfig("am.EE.Probe.Max.Monitor.Limit.Restriction", "false");
			}
		}
		catch(Exception ex){
			AMLog.debug("AMServicePackFixes17 :: insertProbeMaxLimitRestriction() :: Error occurred while inserting m.EE.Probe.Max.Monitor.Limit.Restriction key. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	
	/**
	 * For some windows monitor the TYPE column does not have correct monitor type in AM_ManagedObject, whereas the data is available in CollectData.
	 * updating the correct values in AM_ManagedObject for the monitor type starting with "Windows"
	 */
	private void updateMismatchedWindowsMonitorTypes() {
		// Skipped on the admin server. Reads the key straight from the database through the FromDB
		// variant.
		if(!EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.update.motable.collectdata.type.mismatch")) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if(!NmsUtil.isFreshStart()) {
					HashMap<Integer, String> resourceIDVsType = new HashMap<Integer, String>();
					// Matches monitors to CollectData by resource name, keeping HOST rows whose
					// 'Windows %' type differs from the monitor's TYPE. If one ID matches several
					// rows, the map keeps the last type read.
					rs = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCEID, CDATA.RESOURCETYPE FROM AM_ManagedObject AMO, AM_ManagedResourceType MRT, CollectData CDATA WHERE AMO.TYPE=MRT.RESOURCETYPE AND MRT.SUBGROUP='Windows' AND CDATA.COMPONENTNAME='HOST' AND CDATA.RESOURCETYPE LIKE 'Windows %' AND AMO.RESOURCENAME=CDATA.RESOURCENAME AND AMO.TYPE<>CDATA.RESOURCETYPE");
					while(rs.next()) {
						resourceIDVsType.put(rs.getInt(1), rs.getString(2));
					}
					AMLog.debug(AMServicePackFixes17.class.getSimpleName()+" :: updateMismatchedWindowsMonitorTypes :: monitorsToBeUpdated : "+resourceIDVsType);
					if(!resourceIDVsType.isEmpty()) {
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?");
						for(Map.Entry<Integer,String> entry : resourceIDVsType.entrySet()) {
							ps.setString(1, entry.getValue());
							ps.setInt(2, entry.getKey());
							ps.addBatch();
						}
						// All corrections go in one batch, bound by RESOURCEID.
						AMConnectionPool.executeBatch(ps);
						AMLog.debug(AMServicePackFixes17.class.getSimpleName()+" :: updateMismatchedWindowsMonitorTypes :: update completed");
					}
				}
				// Written on fresh starts and after an update alike, so the comparison is not
				// repeated once it has succeeded.
				DBUtil.insertIntoGlobalConfig("am.update.motable.collectdata.type.mismatch", "true");
			} catch(Exception e) {
				AMLog.debug(AMServicePackFixes17.class.getSimpleName()+" :: updateMismatchedWindowsMonitorTypes :: Exeption while update :: "+e.getMessage());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}


    /**
     * Updates the stored RBM user agent for browser types 2 and 4.
     */
    public void updateRBMUserAgents() {
        if (!DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100") && !NmsUtil.isFreshStart()) {
            Long rbmType = -1L;
            PreparedStatement ps = null;
            try {
                rbmType = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);
                if (rbmType != null && rbmType.longValue() != -1l && DBUtil.isColumnExists("AM_ARGS_" + rbmType, "userAgent")) {
                    // Rows whose browserType is '2' or '4' get one user agent string built for the
                    // desktop-medium device type. Both browser types are bound as strings.
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + rbmType + " SET " + DBQueryUtil.escapeDBColumn("userAgent") + "=? WHERE " + DBQueryUtil.escapeDBColumn("browserType") + " in (?,?)");
                    ps.setString(1, RBMConstants.getRbmUserAgent(RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType(), 2));
                    ps.setString(2, Integer.toString(2));
                    ps.setString(3, Integer.toString(4));
                    AMConnectionPool.executeUpdateStmt(ps);
                }
                // Written even when the type or the column is missing, so the check is not
                // repeated.
                DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent - " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else if (NmsUtil.isFreshStart() && !DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100")) {
            try {
                // Fresh starts only record the key.
                DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent in Fresh build - " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the DEVICETYPE column to the AM_SeleniumTestScriptData table, defaulting to the desktop medium device type.
     */
    public void addColumnForRBM_DeviceType_Support() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.rbm.browser.deviceType.column.added.v172100")) {
                // The column check lets a rerun after a failed key insert skip the ALTER.
                if (!DBUtil.isColumnExists("AM_SeleniumTestScriptData", "DEVICETYPE")) {
                    DBUtil.addColumn("AM_SeleniumTestScriptData", "DEVICETYPE", "VARCHAR", "100", "DEFAULT '" + RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType() + "'");
                    AMLog.debug("AMServicePackFixes17 :: addColumnForRBM_DeviceType_Support() | Column DEVICETYPE added successfully to AM_SeleniumTestScriptData ");
                }
                DBUtil.insertIntoGlobalConfig("am.rbm.browser.deviceType.column.added.v172100", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnForRBM_DeviceType_Support() | Exception while adding column DEVICETYPE to AM_SeleniumTestScriptData | Exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addOAuthRequestHeadersColumn() {
        try {
            // Fresh starts only record the key. Upgrades add a 2000-character headers column to
            // each of the three grant tables, NVARCHAR on MSSQL and VARCHAR elsewhere.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
            } else if(!DBUtil.hasGlobalConfigValue("am.oauth.requestheaders.column.added")) {
                if (DBQueryUtil.isMssql()) {
                    DBUtil.addColumn("AM_OAUTH_AUTHCODEGRANT", "ACCTOKENREQHEADERS", "NVARCHAR", "2000", null, false);
                    DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "ACCTOKENREQHEADERS", "NVARCHAR", "2000", null, false);
                    DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "ACCTOKENREQHEADERS", "NVARCHAR", "2000", null, false);
                } else {
                    DBUtil.addColumn("AM_OAUTH_AUTHCODEGRANT", "ACCTOKENREQHEADERS", "VARCHAR", "2000", null, false);
                    DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "ACCTOKENREQHEADERS", "VARCHAR", "2000", null, false);
                    DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "ACCTOKENREQHEADERS", "VARCHAR", "2000", null, false);
                }
                DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addOAuthRequestHeadersColumn() :: Exception while adding columns :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    
    /**
     * To migrate the column based widget position to row/column based position
     * 
     */
    private void migrateWidgetPositionInDashboard() {

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            
            // A fresh start writes the key, so the check right after returns at once.
            if (NmsUtil.isFreshStart()) {
                // Fresh Installation
                DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
            }

            if (DBUtil.hasGlobalConfigValue("am.mypage.widget.position.migration")) {
                return;
            }

            // The first pass builds, for each page, the widths of its columns on a 12-unit grid
            // from the stored percentages, and records the page's column count.
            String columnsquery = "select PAGEID, NOOFCOLUMNS, COLWIDTH_ONE, COLWIDTH_TWO, COLWIDTH_THREE, COLWIDTH_FOUR from AM_MYPAGES";
            ps = AMConnectionPool.getPreparedStatement(columnsquery);
            rs = AMConnectionPool.executeQuery(ps);
            Map<Integer, int[]> pageColumnPercentage = new HashMap<>();
            Map<Integer, Integer> pageNoOfColumns = new HashMap<>();

            while (rs.next()) {
                int pageId = rs.getInt("PAGEID");
                int noofcolumns = rs.getInt("NOOFCOLUMNS");
                List<Integer> percentages = java.util.Arrays.asList(
                rs.getInt("COLWIDTH_ONE"),
                rs.getInt("COLWIDTH_TWO"),
                rs.getInt("COLWIDTH_THREE"),
                rs.getInt("COLWIDTH_FOUR")
                );

                int[] widthOfEachColumns = calculateColumnWidthsFromPercentages(percentages, noofcolumns);
                pageColumnPercentage.put(pageId, widthOfEachColumns);
                pageNoOfColumns.put(pageId, noofcolumns);

            }
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);

            // Every migrated widget gets this height, and widgets in the same column are stacked
            // this many rows apart.
            int widgetDefaultHeight = 14;
            Map<String, List<Integer>> widgetIdListMap = new HashMap<>();
            Map<String, List<Integer>> widgetOrderListMap = new HashMap<>();
            // Ordering by page, user and order ID puts each page_user list in display order, with
            // the order IDs kept in a parallel list at matching positions.
            String query = "SELECT PAGEID, WIDGETID, ORDERID, USERID FROM AM_MYPAGE_LAYOUT ORDER BY PAGEID, USERID, ORDERID";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                int pageId = rs.getInt("PAGEID");
                int widgetId = rs.getInt("WIDGETID");
                int userId = rs.getInt("USERID");
                int orderId = rs.getInt("ORDERID");
                // The key joins page and user with '_'; for example page 3 and user 7 give '3_7',
                // which is split apart again below.
                String key = pageId + "_" + userId;
                widgetIdListMap.computeIfAbsent(key, k -> new ArrayList<>()).add(widgetId);
                widgetOrderListMap.computeIfAbsent(key, k -> new ArrayList<>()).add(orderId);
            }

            for (Map.Entry<String, List<Integer>> entry : widgetIdListMap.entrySet()) {
                int[] widgetStartPosInARow = { 0, 0, 0, 0 };
                int[] rowHeightOfEachColumns = { 0, 0, 0, 0 };
                List<Integer> orderidList = widgetOrderListMap.get(entry.getKey());
                int  orderidIndex = 0;
                String [] key = entry.getKey().split("_");
                int pageid = Integer.parseInt(key[0]);
                int userid = Integer.parseInt(key[1]);
                int noofcolumns = pageNoOfColumns.get(pageid);
                int[] widthOfEachColumns = pageColumnPercentage.get(pageid);

                // Start columns are running sums of widths; widths 4, 4, 4, 0 give starts 0, 4, 8,
                // 12.
                for (int i = 1; i < widgetStartPosInARow.length; i++) {
                    widgetStartPosInARow[i] = widgetStartPosInARow[i - 1] + widthOfEachColumns[i - 1];
                }
                
                String insertWidgetPosQuery = "insert into AM_MYPAGE_WIDGETS_POSITION (PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) values (?, ?, ?, ?, ?, ?, ?)";
                AMConnectionPool.closePreparedStatement(ps);
                // The statement used for the layout query is closed before the insert statement
                // replaces it. Each page_user group prepares its own.
                ps = AMConnectionPool.getPreparedStatement(insertWidgetPosQuery);
                List<Integer> widgetList = entry.getValue();

                for (Integer widgetid : widgetList) {
                    // Widgets are dealt into columns by ORDERID modulo the column count and
                    // stacked 14 rows apart. With 3 columns, order IDs 0, 1, 2, 3 land at row 0
                    // column 0, row 0 column 4, row 0 column 8, and row 14 column 0.
                    int index = (orderidList.get(orderidIndex)) % noofcolumns;
                    int widgetWidth = widthOfEachColumns[index];
                    int rowPosition = rowHeightOfEachColumns[index];
                    rowHeightOfEachColumns[index] = rowPosition + widgetDefaultHeight;
                    ps.setInt(1, pageid);
                    ps.setInt(2, widgetid);
                    ps.setInt(3, rowPosition);
                    ps.setInt(4, widgetStartPosInARow[index]);
                    ps.setInt(5, widgetWidth);
                    ps.setInt(6, widgetDefaultHeight);
                    ps.setInt(7, userid);
                    ps.addBatch();
                    orderidIndex++;
                }
                // Each page_user group is sent as its own batch and cleared before the next group.
                ps.executeBatch();
                ps.clearBatch();
            }
            // The key is written only after every group has been inserted. An exception stops the
            // rest and is reported through meTrackWidgetPositionMigration.
            DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logClientWidgetErr("AMServicePackFixes17::migrateWidgetPositionInDashboard :: Error :: "+ e.getMessage());
            meTrackWidgetPositionMigration("Widget Position Migration Failed", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

    }

    /**
     * Turns column percentages into whole units of a 12-unit grid. Each of the first noofcolumns
     * entries is floored, then the shortfall is handed out one unit at a time to columns still
     * below their rounded-up share. For example, 33, 33, 34 over 3 columns give exact widths 3.96,
     * 3.96, 4.08 and floors 3, 3, 4 (sum 10); the two spare units go to the first two columns,
     * giving 4, 4, 4, 0.
     */
    public static int[] calculateColumnWidthsFromPercentages(List<Integer> percentages, int noofcolumns) {
        int totalColumns = 12;
        int percentageArrLength = percentages.size();
        int[] widths = new int[percentageArrLength];
        double[] exactWidths = new double[percentageArrLength];
        // Entries past noofcolumns keep width 0 and exact width 0, so the loop below never adds to
        // them.
        for (int i = 0; i < noofcolumns; i++) {
            exactWidths[i] = (percentages.get(i) / 100.0) * totalColumns;
            widths[i] = (int) Math.floor(exactWidths[i]);
        }
        int remainder = totalColumns - java.util.Arrays.stream(widths).sum();
        // If every column already sits at its ceiling, the loop stops with the remainder unspent;
        // 25, 25, 25 over 3 columns stay 3, 3, 3, which sums to 9.
        while (remainder > 0) {
            boolean adjusted = false;
            for (int i = 0; i < widths.length; i++) {
                if (remainder > 0 && widths[i] < Math.ceil(exactWidths[i])) {
                    widths[i]++;
                    remainder--;
                    adjusted = true;
                }
            }
            if (!adjusted) break;
        }
        return widths;
    }

    public static void alterAdminMenusTable() {
        try {
            // Fresh starts only record the key. Upgrades add UserRole and OnlySuperAdmin to both
            // menu tables, drop the listed columns only while a TYPE column exists, and drop
            // Admin_HMenuLinks. The key is written last, so a failure repeats the sequence.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
            } else if (!DBUtil.hasGlobalConfigValue("am.admin.menus.user.role.column.added")) {
                DBUtil.addColumn("Admin_VMenu", "UserRole", "VARCHAR", "255", "", true);
                DBUtil.addColumn("Admin_HMenu", "UserRole", "VARCHAR", "255", "", true);

                // OnlySuperAdmin is BIT defaulting to 0 on MSSQL and BOOL defaulting to FALSE
                // elsewhere.
                String booleanColumnType = DBQueryUtil.isMssql() ? "BIT" : "BOOL";
                String defaultValue = DBQueryUtil.isMssql() ? "0" : "FALSE";

                DBUtil.addColumn("Admin_VMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT " + defaultValue, true);
                DBUtil.addColumn("Admin_HMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT " + defaultValue, true);

                // The TYPE column check guards each drop, so a table whose columns are already
                // gone is not altered again.
                if (DBUtil.isColumnExists("Admin_VMenu", "TYPE")) {
                    DBUtil.dropColumns("Admin_VMenu", new String[] { "TYPE", "D_ADMIN" });
                }
                if (DBUtil.isColumnExists("Admin_HMenu", "TYPE")) {
                    DBUtil.dropColumns("Admin_HMenu", new String[] { "IS_MULTIPAGE", "ACT_METHOD", "TYPE", "MENU_TYPE", "D_ADMIN", "SERVICE" });
                }
                AMConnectionPool.executeUpdateStmt("DROP TABLE Admin_HMenuLinks");
                DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug(
                "AMServicePackFixes17 :: alterAdminMenusTable : Exception occured while creating a new columns in Admin_VMenu and Admin_HMenu table. Error Message: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void meTrackWidgetPositionMigration (String message, Exception e) {
        try {
            // Builds the trace text from the message and the exception under the 'Dashboard'
            // category. An empty trace records nothing.
            String traceMessage = DashboardUtil.generateErrorTraceMessage(message, e, 10, "Dashboard");
            if (traceMessage.length() <= 0) {
                return;
            }
            TrackerErrorUtil.insertorUpdateErrorLogDetails(traceMessage, "Dashboard");
        } catch (Exception ex) {
            ex.printStackTrace();
            // If building or recording the trace fails, a plain message with the original
            // exception's text is recorded instead.
            TrackerErrorUtil.insertorUpdateErrorLogDetails("Widget Position METracking Failed for :: " + message + " :: " +e.getMessage(), "Dashboard");
        }
    }

    private void migrateSMSMOdemTable() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.smsmodem.table.altered")) {
                String actionTableAlterQuery = "";
                // Widens AM_SMSMODEMACTION.MOBILENO to varchar(1000), choosing the PostgreSQL or
                // MSSQL form of ALTER COLUMN.
                if (DBQueryUtil.isPgsql()) {
                    actionTableAlterQuery = "ALTER TABLE AM_SMSMODEMACTION ALTER COLUMN MOBILENO TYPE varchar(1000)";
                } else if (DBQueryUtil.isMssql()) {
                    actionTableAlterQuery = "ALTER TABLE AM_SMSMODEMACTION ALTER COLUMN MOBILENO varchar(1000)";
                }
                AMConnectionPool.executeUpdateStmt(actionTableAlterQuery);
                DBUtil.insertIntoGlobalConfig("am.smsmodem.table.altered", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void addColumnInRUMTables (){
        try {
			//freshInstallation
            if (NmsUtil.isFreshStart()) {
			    // Fresh starts mark both column steps done at once.
			    DBUtil.checkAndInsertGlobalConfigValue("am.rum.region.column.added", "true");
                DBUtil.checkAndInsertGlobalConfigValue("am.rum.sslport.column.added", "true");
            }
            
            // REGION and REGIONCODE are added together under one key, so a failure on either
            // repeats both.
            if (!DBUtil.hasGlobalConfigValue("am.rum.region.column.added")) {
                DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGION", "VARCHAR", "255", null, true);
                DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGIONCODE", "VARCHAR", "255", null, true);
                AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.region.column.added", "true");
            }

            if (!DBUtil.hasGlobalConfigValue("am.rum.sslport.column.added")) {
                // SSLPORT is NOT NULL with DEFAULT 7443, so existing agent rows get a value when
                // the column is added.
                DBUtil.addColumn("AM_RUMAGENTDATA", "SSLPORT", "INTEGER", null, "NOT NULL DEFAULT 7443", true);
                AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUMAGENTDATA");
                DBUtil.insertIntoGlobalConfig("am.rum.sslport.column.added", "true");
            }
        } catch(Exception e) {
           AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Exception while adding columns :: "+e.getMessage());
           e.printStackTrace();
        }
        
    }

    
    /**
    * Method to update the pre-existing OracleMonitorBlockedSessions resourceIDs Frequency
    */
    public void updateOracleMonitorBlockedSessionsInPerfPolling() {
        final String key = "am.oracle.blockedsessions.update";
        ResultSet rs = null;
        Vector<String> customPollingOrclResIds = new Vector<>();
        Vector<String> customPollingPDBResIds = new Vector<>();
        Vector<String> pollingDisabledOrclResIds = new Vector<>();
        Vector<String> pollingDisabledPDBResIds = new Vector<>();
        Vector<String> blockedSessionsOrclResIds = new Vector<>();
        Vector<String> blockedSessionsPDBResIds = new Vector<>();
        Map<Integer, Integer> customPollingOrclResIdsVsFreq = new HashMap<>();
        Map<Integer, Integer> customPollingPDBResIdsVsFreq = new HashMap<>();
        // Reads per-resource polling overrides for the lock-and-waits components and
        // BLOCKEDSESSIONS across Oracle and PDB monitor types, templates included.
        String query = "SELECT md.RESOURCEID,md.COMPONENTNAME,md.STATUS,md.POLL_FREQUENCY,mo.TYPE FROM AM_MONITOR_DISABLECOLLECTION md JOIN AM_MANAGEDOBJECT mo ON md.RESOURCEID = mo.RESOURCEID WHERE  md.COMPONENTNAME IN ('LOCKANDWAITS', 'OraclePDBLockAndWaits','BLOCKEDSESSIONS') AND MO.TYPE IN('ORACLE-DB-server','OraclePDB','ORACLE-DB-server-TEMPLATE','OraclePDB-TEMPLATE')";
        try {
            // Skipped on the admin server and once the key exists.
            if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
               rs = AMConnectionPool.executeQueryStmt(query);
               while(rs.next()) {
                   int resourceID = rs.getInt("RESOURCEID");
                   String componentName = rs.getString("COMPONENTNAME");
                   boolean status = rs.getBoolean("STATUS"); // true means custom polling and false means polling disabled.
                   int pollFrequency = rs.getInt("POLL_FREQUENCY");
                   String type = rs.getString("TYPE");
                   // Rows are split by monitor family. BLOCKEDSESSIONS rows are collected
                   // separately, and lock-and-waits rows go to the custom list (STATUS true, with
                   // its frequency) or the disabled list (STATUS false).
                   switch (type) {
                       case "ORACLE-DB-server":
                       case "ORACLE-DB-server-TEMPLATE": {
                           if (componentName.equalsIgnoreCase("BLOCKEDSESSIONS")) {
                               blockedSessionsOrclResIds.add(String.valueOf(resourceID));
                           } else if (status) {
                               customPollingOrclResIds.add(String.valueOf(resourceID));
                               customPollingOrclResIdsVsFreq.put(resourceID, pollFrequency);
                           } else {
                               pollingDisabledOrclResIds.add(String.valueOf(resourceID));
                           }
                           break;
                       }
                       case "OraclePDB":
                       case "OraclePDB-TEMPLATE": {
                           if (componentName.equalsIgnoreCase("BLOCKEDSESSIONS")) {
                               blockedSessionsPDBResIds.add(String.valueOf(resourceID));
                           } else if (status) {
                               customPollingPDBResIds.add(String.valueOf(resourceID));
                               customPollingPDBResIdsVsFreq.put(resourceID, pollFrequency);
                           } else {
                               pollingDisabledPDBResIds.add(String.valueOf(resourceID));
                           }
                           break;
                       }
                   }
                }
               // Leave out resources whose lock and waits component has custom polling or is disabled.
               blockedSessionsOrclResIds.removeAll(customPollingOrclResIds);
               // Vector.removeAll compares the ID strings, so a resource with a custom or disabled
               // lock-and-waits row drops out of the default-polling list.
               blockedSessionsOrclResIds.removeAll(pollingDisabledOrclResIds);

               blockedSessionsPDBResIds.removeAll(customPollingPDBResIds);
               blockedSessionsPDBResIds.removeAll(pollingDisabledPDBResIds);
               
               // Resources whose lock-and-waits polling was disabled are passed -1 for
               // BLOCKEDSESSIONS.
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(pollingDisabledOrclResIds), -1, "ORACLE-DB-server");
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(pollingDisabledPDBResIds), -1, "OraclePDB");

               // Move the remaining blocked sessions resource ids into Default Polling
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(blockedSessionsOrclResIds), 0, "ORACLE-DB-server");
               // Resources left in the blocked-sessions lists are passed 0.
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(blockedSessionsPDBResIds), 0, "OraclePDB");
               // Migrate the lockandwaits/pdblockandwaits custom polling frequency into blockedsessions component of that resourceIDs.
               processPollingFrequencies(customPollingOrclResIdsVsFreq, "ORACLE-DB-server");
               // For example, resource 10 with LOCKANDWAITS custom at frequency 15 and its own
               // BLOCKEDSESSIONS row is removed from the 0 list above and receives frequency 15
               // here.
               processPollingFrequencies(customPollingPDBResIdsVsFreq, "ORACLEPDB");
               // Written only after all bulk updates return. An exception anywhere is printed and
               // leaves the key unset.
               DBUtil.checkAndInsertGlobalConfigValue(key, "true");
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


    /**
     * Method to group the resources by polling frequency and perform one bulk update per frequency.
     *
     * @param pollingMap        A map containing ResourceID vs Polling frequency.
     * @param sourceTableName   Passed on unchanged to the bulk update.
     */
    private void processPollingFrequencies(Map<Integer, Integer> pollingMap, String sourceTableName) {
        // Create a map to group ResourceIDs by their frequencies
        Map<Integer, List<String>> frequencyMap = new HashMap<>();
        // Populate frequencyMap
        for (Map.Entry<Integer, Integer> entry : pollingMap.entrySet()) {
            Integer resourceID = entry.getKey();
            Integer frequency = entry.getValue();
            // For example, {10→15, 11→15, 12→30} groups into {15: [10, 11], 30: [12]}, giving two
            // bulk updates instead of three.
            frequencyMap.computeIfAbsent(frequency, k -> new ArrayList<>()).add(String.valueOf(resourceID));
        }
        // Iterate over frequencies to perform bulk updates
        for (Map.Entry<Integer, List<String>> entry : frequencyMap.entrySet()) {
            Integer frequency = entry.getKey();
            List<String> resourceIDs = entry.getValue();
            // The frequency and the source type are passed unchanged for every resource in the
            // group.
            DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(resourceIDs), frequency.intValue(), sourceTableName);
        }
    }

    /* This method is for adding the new column DELETE_STATUS in AM_TABLE_CONSECUTIVE_POLLSDATA table */
    private void addColumnInConsecutiveTable() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added")) {
                // Existing rows get DELETE_STATUS 1 through the NOT NULL default.
                DBUtil.addColumn("AM_TABLE_CONSECUTIVE_POLLSDATA", "DELETE_STATUS", "SMALLINT", "", "NOT NULL DEFAULT 1");
                AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Columns added successfully to AM_TABLE_CONSECUTIVE_POLLSDATA");
                DBUtil.insertIntoGlobalConfig("am.conf.table.consecutive.delete.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Exception while adding columns :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /* Moves the am.mqdelrow.enabled server config value into the DELETE_STATUS column of AM_TABLE_CONSECUTIVE_POLLSDATA for WebsphereMQ */
    public void migrateIBMWebsphereMQRetainRow() {
        try {
            // Runs only after the DELETE_STATUS column step has written its key, because the
            // update writes to that column.
            if(!DBUtil.hasGlobalConfigValue("am.conf.WebsphereMQ.consecutive.migrate") && DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added")) {
                String baseid = Constants.getTypeId("WebsphereMQ");
                String mqRows = DBUtil.getServerConfigValue("am.mqdelrow.enabled");
                if(SecurityUtil.isValid(mqRows)) {
                    // A trimmed 'true' maps to 1, and any other valid value maps to 0. The rows
                    // matched are those whose RESOURCEID equals the WebsphereMQ type ID.
                    String query  = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+("true".equals(mqRows.trim()) ? 1 : 0)+" WHERE RESOURCEID = "+AMSecurityUtil.parseLong(baseid);
                    AMConnectionPool.executeUpdateStmt(query);
                    // The server config key is removed only after the update succeeds.
                    DBUtil.deleteServerConfigValue("am.mqdelrow.enabled");
                    AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Update Query for migration:: "+query+"Key value (am.mqdelrow.enabled) migrated successfully to AM_TABLE_CONSECUTIVE_POLLSDATA and has been removed from AM_ServerConfig. The key value is:: "+mqRows);
                }
                // The migrated key is written even when no valid server config value exists, so
                // the check is done once.
                DBUtil.insertIntoGlobalConfig("am.conf.WebsphereMQ.consecutive.migrate","true");
            }
        } catch (Exception e) {   
            AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Exception while migrating the key to AM_TABLE_CONSECUTIVE_POLLSDATA :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /* Enables repeated availability actions and copies the actions associated with availability attributes into AM_ATTRIBUTEACTIONSTATUS. */
    public void migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus() {
        // Admin servers are skipped entirely and never get either key from this method.
        if(EnterpriseUtil.isAdminServer())
            return;

        // Fresh starts turn repeated availability actions on and mark the migration done without
        // copying anything.
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
                DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting meam.repeat.availability.actions key in am_globalconfig :: "+e.getMessage());
                e.printStackTrace();
            }
            return;
        }

        if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("repeat.availability.action.migrated")){
            PreparedStatement ps = null;
            ResultSet rs = null;
            // Picks action mappings on availability-type attributes (TYPE 1) at SEVERITY 1. Each
            // becomes an AM_ATTRIBUTEACTIONSTATUS row with ACTIONTRIGGEREDCOUNT 0, with the mapper
            // ID going into RESOURCEID.
            String selectAvailabilityAttributeActionQuery = "SELECT DISTINCT AM_ATTRIBUTEACTIONMAPPER.ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, AM_ATTRIBUTEACTIONMAPPER.SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER "+
                    "JOIN AM_ATTRIBUTES ON AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID "+
                    "WHERE AM_ATTRIBUTES.TYPE = 1 AND AM_ATTRIBUTEACTIONMAPPER.SEVERITY = 1;";
            try{
                rs = AMConnectionPool.executeQueryStmt(selectAvailabilityAttributeActionQuery);
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)");
                int count = 0;
                while(rs.next()){
                    ps.setLong(1, rs.getLong("ID"));
                    ps.setLong(2, rs.getLong("ATTRIBUTE"));
                    ps.setLong(3, rs.getLong("SEVERITY"));
                    ps.setLong(4, 0);
                    ps.addBatch();
                    count++;
                    // Batches are sent every 2000 rows. 4500 rows are sent at 2000 and 4000, with
                    // the last 500 in the final call, while zero rows run no batch at all.
                    if (count % 2000 == 0) {
                        AMConnectionPool.executeBatch(ps);
                    }
                }
                if (count % 2000 != 0) {
                    AMConnectionPool.executeBatch(ps);
                }

                //Storing the configuration of meam.repeat.availability.actions as key meam.repeat.availability.action.count in am_globalconfig
                DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.action.count", DBUtil.getGlobalConfigValueAsBooleanFromDB("meam.repeat.availability.actions") ? "-1" : "1");
                //Updating the configuration key for checking if this method should execute
                DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
                // The repeat flag is forced on only after its old value has been saved in the
                // count key: -1 if it was already true, 1 otherwise.
                DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
            }
            catch(Exception e){
                AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting rows in am_attributeactionstatus :: "+e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }

    /* Adds the CPUUTILIZATION column to AM_MSSQLMEMORYDETAILS once, except on the admin server. */
    private void addColumnInMsSQLMemoryDetailsTable(String columnName) {
        final String key = "am.mssql.cpuutilization.metric";
        // Skipped on the admin server. There is no catch here, so an unchecked exception from
        // addColumn reaches the caller.
        if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
            // The column name is literal here. The parameter only appears in the log line.
            DBUtil.addColumn("AM_MSSQLMEMORYDETAILS", "CPUUTILIZATION", "INTEGER", null, "DEFAULT NULL");
            AMLog.debug("AMServicePackFixes17: Column name " + columnName + " is created in AM_MSSQLMEMORYDETAILS table.");
            DBUtil.checkAndInsertGlobalConfigValue(key,"true");
        }
    }

    //New metrics have been added for Sun Solaris monitor for which entries have to be added in GlobalDcTable and MonitorDC Table. Desc: DiskErrors, NetworkInterface, IPAddress, IPMPGroup, Multipath, HBAPort, Zpool, ServiceFault, SystemFault, Hardware
    public void addEntriesForNewMetricsAddedInSun() {
        try{
            // Written with insertOrUpdate only at the end, so any exception from the ten
            // components or the settings repeats the whole step.
            if(!DBUtil.hasGlobalConfigValue("am.server.sun.new.metrics.added")){
                AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: started");
                String resourceType = "Sun Solaris";
                Properties dcComponentVsStatus = new Properties();
                Properties dcComponentPropsVsIds = new Properties();
                // Each of the ten components is passed to insertGlobalDisableDC with 'false', then
                // collected for every monitor into the two shared Properties objects.
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "DiskErrors", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "DiskErrors", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "NetworkInterface", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "NetworkInterface", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "IPAddress", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "IPAddress", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "IPMPGroup", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "IPMPGroup", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "Multipath", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "Multipath", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "HBAPort", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "HBAPort", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "Zpool", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "Zpool", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "ServiceFault", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "ServiceFault", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "SystemFault", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "SystemFault", false, dcComponentVsStatus, dcComponentPropsVsIds);
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, "Hardware", "false", "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "Hardware", false, dcComponentVsStatus, dcComponentPropsVsIds);
                //global updation of the key
                if(!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()){
                    // One combined update for the whole type, made only when something was
                    // collected.
                    DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
                }
                // update made to monitor DCSettings if not present
                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
                // Template-level settings follow: removal alerts on, delete after a count of 3 and
                // an empty ignore list for seven components, ignore lists for the two fault types,
                // and six hardware checks set to 'true'.
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NetworkInterface_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_DiskErrors_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_IPAddress_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_IPMPGroup_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Multipath_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_HBAPort_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_Zpool_Removed","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskErrors_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskErrors_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "DiskErrors_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NetworkInterface_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPAddress_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPAddress_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPAddress_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPMPGroup_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPMPGroup_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "IPMPGroup_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Multipath_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Multipath_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Multipath_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "HBAPort_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "HBAPort_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "HBAPort_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Zpool_Delete","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Zpool_Delete_Count","3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Zpool_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ServiceFault_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "SystemFault_Ignore","");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Temperature","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Fan","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Voltage","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Leds","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Current","true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Hardware_Chassis","true");
                AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: completed");
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.sun.new.metrics.added", "true");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: Added new entries in GloalDcTable and MonitorDC table");
            e.printStackTrace();
        }
    }

    //Adding the DISKTYPE column to HostDiskUtilDataCollected to support disk types for sun
    public void alterDiskTableToSupportDiskType() {
        if(!DBUtil.hasGlobalConfigValue("am.server.sun.disk.type.column.updated")){
            try {
                // Adds DISKTYPE as VARCHAR(100). A failure leaves the key unset.
                DBUtil.addColumn("HostDiskUtilDataCollected", "DISKTYPE", "VARCHAR(100)", "", "", true);
                DBUtil.insertIntoGlobalConfig("am.server.sun.disk.type.column.updated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16 :: alterDiskTableToSupportDiskType. Exception occured :: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }


	public void idMigrationforTicketActionsCreatedinAdmin(){
		Statement ps = null;
		try{
			// Admin server only. Moves action profiles of TYPE 6, 17 or 19 to new IDs of at least
			// 10000 and rewrites the tables listed below that refer to them.
			if(EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.admin.ticket.action.migration")) {		//NO I18N
				// IDs are taken highest first. The first gets the value from
				// DBQueryUtil.getIncrementedID raised to at least 10000, and each later one the
				// next number; for example IDs 12, 7, 3 with an incremented ID below 10000 become
				// 10000, 10001 and 10002.
				String query = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE IN (6,17,19) ORDER BY ID DESC";		//NO I18N
				ResultSet rs = null,rs1 = null;
				PreparedStatement ps1 = null;		
				// The batch runs on a Statement from AMConnectionPool.getConnection(), while the
				// two lookups use executeQueryStmt.
				ps = AMConnectionPool.getConnection().createStatement();
				try{

					rs = AMConnectionPool.executeQueryStmt(query);
					rs1 = AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='TicketProfileRequesterMapping' AND CONSTRAINT_TYPE = 'FOREIGN KEY'"); //No I18N
					int newMax = -1;  
					// The foreign key from TicketProfileRequesterMapping is dropped at the start
					// of the same batch and added again at its end, so the PROFILEID updates in
					// between are not rejected. PostgreSQL uses the literal name shown, and other
					// databases read the first foreign-key name from INFORMATION_SCHEMA.
					if(DBQueryUtil.isPgsql()){
						ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT ticketprofilerequestermapping_profileid_fkey "); //No I18N
					}else {
						if(rs1.next()){
							ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT "+rs1.getString("CONSTRAINT_NAME")); //No I18N
						}
					}
					while(rs.next()){
						int oldId = rs.getInt("ID");			//NO I18N
						if(newMax == -1){	
							newMax = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE"); 		//NO I18N
							if(newMax < 10000){
								newMax = 10000;
							}
						}else{
							newMax++;
						}
						// Eight statements per profile move the ID in the profile table and in
						// every table that references it.
						ps.addBatch("UPDATE AM_ACTIONPROFILE SET ID ="+newMax+" WHERE ID ="+oldId);			//NO I18N
						ps.addBatch("UPDATE AM_SDESK_TICKET_DETAILS SET ID ="+newMax+" WHERE ID ="+oldId);	//NO I18N
						ps.addBatch("UPDATE AM_EMAILACTION SET ID ="+newMax+" WHERE ID ="+oldId);			//NO I18N
						ps.addBatch("UPDATE AM_PredefinedAction SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);		//NO I18N
						ps.addBatch("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);	//NO I18N
						ps.addBatch("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);		//NO I18N
						ps.addBatch("UPDATE SDP_WORKORDERID SET ACTIONID ="+newMax+" WHERE ACTIONID ="+oldId);			//NO I18N
						ps.addBatch("UPDATE TicketProfileRequesterMapping SET PROFILEID ="+newMax+" WHERE PROFILEID ="+oldId);				//NO I18N
					}
					ps.addBatch("ALTER TABLE TicketProfileRequesterMapping ADD FOREIGN KEY(PROFILEID) REFERENCES AM_ACTIONPROFILE(ID) ON DELETE CASCADE");	//NO I18N
				}catch (Exception ex){
					ex.printStackTrace();
					// Rethrowing skips executeBatch and the key, so nothing queued is applied, and
					// the migration runs again next start.
					throw ex;
				}finally {
					AMConnectionPool.closeResultSet(rs);
					AMConnectionPool.closeStatement(rs1);
				}

				// All statements reach the database in one executeBatch. The key is written only
				// if it returns normally.
				ps.executeBatch();
				DBUtil.insertIntoGlobalConfig("am.admin.ticket.action.migration","true");		//NO I18N
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: idMigrationforTicketActionsCreatedinAdmin() :: Exception occurred while updating the Ticket Action ID in the Admin server. Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(ps);
		}	
	}

	private void insertUserScopeForMonitorWriteOperation() {
		try{
			// Plugin builds only. Grants Monitors.WRITE to PluginAdmin and PluginDelAdmin, and not
			// to the operator or user roles.
			if(PluginUtil.isPlugin()) {
				if(!DBUtil.hasGlobalConfigValue("am.user.scope.monitor.write")) {
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Monitors.WRITE')");		// NO I18N
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Monitors.WRITE')");		// NO I18N
					DBUtil.insertIntoGlobalConfig("am.user.scope.monitor.write","true");		// NO I18N
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForMonitorWriteOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
			e.printStackTrace();
		}			
	}

	private static void updateFloatAttributeTypeForAPICustomAttributes() {
		try{
			if(NmsUtil.isFreshStart()){
				DBUtil.checkAndInsertGlobalConfigValue("am.web.customAttribute.float.update", "true"); 	//NO I18N
			} else if(!DBUtil.hasGlobalConfigValue("am.web.customAttribute.float.update")) {
				// Attributes of types 'RESTAPIMonitor', 'RESTAPISequence_REST API Step_ROW' and
				// 'Web_Service_Operation' that have custom-attribute mapper rows and TYPE 4 are
				// switched to TYPE 7.
				String updateQuery = "UPDATE AM_ATTRIBUTES set TYPE=7 where ATTRIBUTEID in (SELECT AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE IN ('RESTAPIMonitor', 'RESTAPISequence_REST API Step_ROW', 'Web_Service_Operation') and AM_ATTRIBUTES.TYPE=4)";
				AMConnectionPool.executeUpdateStmt(updateQuery);
				DBUtil.insertIntoGlobalConfig("am.web.customAttribute.float.update", "true");
			}
		}catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: updateFloatAttributeTypeForAPICustomAttributes() :: Exception occurred while updating the attribute type for API custom attributes. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	
	/**
	 * Do the data migration to support IBMi SSL.
	 *
	 */
	public void ibmiSSLSupportMigration() {
		// The admin server is skipped before the fresh-start check, so it never gets this key.
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		if(NmsUtil.isFreshStart()){
			try{
				DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while inserting am.ibmi.ssl.migration.completed key in am_globalconfig :: "+e.getMessage());
				e.printStackTrace();
			}
		} else if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ibmi.ssl.migration.completed")) {
			// Adds one AM_IBMI_ARGS row per existing 'AS400/iSeries' monitor, with 0 in the second
			// column.
			String ibmiMigrateQuery="INSERT INTO AM_IBMI_ARGS SELECT DISTINCT(RESOURCEID),0 FROM AM_ManagedObject WHERE TYPE='AS400/iSeries'";
			try{
				AMConnectionPool.executeUpdateStmt(ibmiMigrateQuery);
				DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while IBMi SSL migration :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void insertEntriesForIBMIServerDiskUtilisationAttribute() {
		AMLog.debug("AMServicePackFixes17 :: Getting into insertEntriesForIBMIServerDiskUtilisationAttribute()");
		// Fresh starts only record the key.
		if(NmsUtil.isFreshStart()) {
			DBUtil.checkAndInsertGlobalConfigValue("am.ibmi.existing.disk.attribute.update", "true"); 	//NO I18N
		}
		else if(!DBUtil.hasGlobalConfigValue("am.ibmi.existing.disk.attribute.update")) {
			List<Long> ibmiResourceIdList = getIbmiServersList();
			AMLog.debug("Already existing IBMi resourcelist => "+ibmiResourceIdList);
			List<String> updateQueriesList = new ArrayList<>();
			// With no monitors nothing runs, and the key stays unset, so the lookup repeats on
			// every start.
			if(ibmiResourceIdList.size() > 0) {
				String resIds=ibmiResourceIdList.toString();  
				// List.toString gives '[1, 2, 3]'. Removing the brackets and the spaces after
				// commas gives '1,2,3' for the IN lists.
				resIds=resIds.substring(1,resIds.length()-1).replaceAll(", ", ",");  		//NO I18N
				try {
					// The RCA row links each resource's 2702 to its 2870 on the same resource. The
					// other statements move threshold, anomaly, action and polling rows from
					// attribute 711 to 2870.
					String amRcaMapperInsertQuery = "insert into AM_RCAMAPPER select RESOURCEID,2702,RESOURCEID,2870 from AM_ManagedObject where RESOURCEID in ("+resIds+")";
					String amAttributeThresholdMapperUpdateQuery = "update AM_ATTRIBUTETHRESHOLDMAPPER set ATTRIBUTE=2870 where ID in ("+resIds+") and ATTRIBUTE=711";
					String amConsecutivePollsDataUpdateQuery = "update AM_CONSECUTIVE_POLLSDATA set ATTRIBUTEID=2870 where RESOURCEID in ("+resIds+") and ATTRIBUTEID=711";
					String amAnomalyResourceAttributeMapperUpdateQuery = "update AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER set ATTRIBUTEID=2870 where RESOURCEID in ("+resIds+") and ATTRIBUTEID=711";
					String amAnomalyThresholdMapperUpdateQuery = "update AM_ANOMALYTHRESHOLDMAPPER set ATTRIBUTEID=2870 where ID in ("+resIds+") and ATTRIBUTEID=711";
					String amAttributeActionMapperUpdateQuery = "update AM_ATTRIBUTEACTIONMAPPER set ATTRIBUTE=2870 where ID in ("+resIds+") and ATTRIBUTE=711";
					String amAttributeActionStatusUpdateQuery = "update AM_ATTRIBUTEACTIONSTATUS set ATTRIBUTEID=2870 where RESOURCEID in ("+resIds+") and ATTRIBUTEID=711";

					// Four statements run only on non-admin servers. The threshold,
					// anomaly-resource and action mapper updates run everywhere.
					if(!EnterpriseUtil.isAdminServer()) {
						updateQueriesList.add(amRcaMapperInsertQuery);
						updateQueriesList.add(amConsecutivePollsDataUpdateQuery);
						updateQueriesList.add(amAnomalyThresholdMapperUpdateQuery);
						updateQueriesList.add(amAttributeActionStatusUpdateQuery);
					}
					updateQueriesList.add(amAttributeThresholdMapperUpdateQuery);
					updateQueriesList.add(amAnomalyResourceAttributeMapperUpdateQuery);
					updateQueriesList.add(amAttributeActionMapperUpdateQuery);
					// Events and alerts are moved one resource at a time, with ENTITY rebuilt as
					// '<id>_2870'; for example resource 5 gets '5_2870'.
					for(Long i:ibmiResourceIdList) {
						String newEntity = i+"_2870";		//NO I18N
						String eventUpdateQuery = "UPDATE Event SET CATEGORY='2870', ENTITY='"+newEntity+"' WHERE SOURCE="+i+" AND CATEGORY='711'";			//NO I18N
						String alertUpdateQuery = "UPDATE Alert SET CATEGORY='2870', ENTITY='"+newEntity+"' WHERE SOURCE="+i+" AND CATEGORY='711'";		//NO I18N
						updateQueriesList.add(eventUpdateQuery);
						updateQueriesList.add(alertUpdateQuery);
					}

					// Every statement goes through one AMBatchStmtExecutor call before the key is
					// written.
					AMBatchStmtExecutor.executeBatch(updateQueriesList);
					DBUtil.insertIntoGlobalConfig("am.ibmi.existing.disk.attribute.update", "true");
				}
				catch(Exception e) {
					// Logs without the exception's message or stack trace. The key stays unset, so
					// the whole batch is tried again next start.
					AMLog.debug("AMServicePackFixes17 :: insertEntriesForIBMIServerDiskUtilisationAttribute() :: Exception occured while updating entries for existing IBMi monitors");
				}
			}
		}

	}

	private List<Long> getIbmiServersList()
	{
		// Returns an empty list, not null, when the query fails, so the caller treats an error the
		// same as having no monitors.
		List<Long> monitorList=new ArrayList<>();
		PreparedStatement ibmiServerAddedQueryStmt=null;
		ResultSet ibmiServerAddedQueryRs=null;
		try{ 
			String ibmiServerAddedQuery="select RESOURCEID from AM_ManagedObject where TYPE='AS400/iSeries'"; 									//NO I18N
			ibmiServerAddedQueryStmt=AMConnectionPool.getPreparedStatement(ibmiServerAddedQuery);
			ibmiServerAddedQueryRs=ibmiServerAddedQueryStmt.executeQuery();
			while(ibmiServerAddedQueryRs.next())
			{
				monitorList.add(ibmiServerAddedQueryRs.getLong("resourceid"));			//NO I18N
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(ibmiServerAddedQueryRs, ibmiServerAddedQueryStmt);
		}
		return monitorList;
	}

	private void restrictRCEinExecuteProgram() {
		try{
			// Written once when absent: 'false' on a fresh start and 'true' on an upgrade.
			if(!DBUtil.hasGlobalConfigValue("allowSharedDriveAccess")) {
				if(NmsUtil.isFreshStart()) {
					DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "false");
				} else {
					DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "true");
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: restrictRCEinExecuteProgram() :: Exception occurred while inserting globalconfig key for Execute program action. Error Message: "+e.getMessage());
			e.printStackTrace();
		}		
	}

	private void insertUnifiedMoServerSyncKey() {
		try{
			if(PluginUtil.isPlugin()) {
				// Plugin builds get the sync key as 'false' once. Other builds are left without
				// it.
				if(!DBUtil.hasGlobalConfigValue("am.unifiedmo.sync.server")) {
					DBUtil.insertIntoGlobalConfig("am.unifiedmo.sync.server","false");
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: insertUnifiedMoServerSyncKey :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}

	private static void insertUserScopeForSite24x7() {
		try{
			// Sets the token-view key to 'false', grants MonitorGroups.READ and Monitors.READ to
			// the role named in the inserts, then writes the guard key last.
			if(!DBUtil.hasGlobalConfigValue("am.user.scope.site24x7.framework")) {
				DBUtil.insertIntoGlobalConfig("am.site24x7.user.token.view.enabled", "false"); // No I18N
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.MonitorGroups.READ')"); // No I18N
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.Monitors.READ')"); // No I18N
				DBUtil.insertIntoGlobalConfig("am.user.scope.site24x7.framework","true"); // No I18N
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForSite24x7() :: Exception occurred while inserting user scope mapping for Site24x7 Service. Error Message: "+e.getMessage());
			e.printStackTrace();
		}		
	}

	
	private void addProcessTemplateDiscoveryColumn() {
		if(DBUtil.hasGlobalConfigValue("am.process.template.discovery.changes")) {
			return;
		}
		ResultSet rs  = null;
		try {	
			// DISCOVERY is INTEGER DEFAULT 0 NOT NULL, so existing template rows read 0.
			DBUtil.addColumn("AM_TEMPLATE_PROCESS_DEFINITION", "DISCOVERY", "INTEGER", null, "DEFAULT 0 NOT NULL", true);
			DBUtil.insertIntoGlobalConfig("am.process.template.discovery.changes","true");
			AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation successful");
		}
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation failed in AM_TEMPLATE_PROCESS_DEFINITION ::  MSG: "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	
	/**
	 * This method will handle the custom field xml character formating issue
	 */
	private void handleCustomFieldEncodeIssue() {
		try {
			// Fresh starts only record the key and return.
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.customfields.dataencode.handled","true"); //NO I18N
				return;
			}
			if (!DBUtil.getGlobalConfigValueasBoolean("am.customfields.dataencode.handled")) {
				// Three passes unescape metadata, template data and text data in turn. Each
				// catches its own errors, so the key below is written even if a pass stops part
				// way.
				unescapeXMLCharactersInCFMetaData();
				unescapeXMLCharactersInCFTemplateData(); 
				unescapeXMLCharactersInCFTextData();
				if(EnterpriseUtil.isManagedServer()) {
					// On a managed server a DELETE over the server's RELATIONID range is recorded
					// with addUpdateQueryToFile instead of being run here. Both bounds are
					// exclusive, so with start 100 and end 200 it covers 101 to 199.
					int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
					int endID = EnterpriseUtil.getDistributedEndResourceId();
					String deleteQuery = "DELETE FROM AM_MYFIELDS_TEXTDATA WHERE AM_MYFIELDS_TEXTDATA.RELATIONID > " + startID + " AND AM_MYFIELDS_TEXTDATA.RELATIONID < " + endID; // NO I18N
					EnterpriseUtil.addUpdateQueryToFile(deleteQuery); 
				}
				DBUtil.insertIntoGlobalConfig("am.customfields.dataencode.handled","true"); //NO I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 
	 * Method to unescape the xml characters on AM_MYFIELDS_METADATA table.
	 * 
	 */
	private static void unescapeXMLCharactersInCFMetaData() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int result[] = null;
		try {
			boolean execute = false;
			// Fields 221 to 227 are left out.
			String query = "SELECT FIELDID, DISPLAYNAME, DESCRIPTION FROM AM_MYFIELDS_METADATA WHERE FIELDID NOT IN (221,222,223,224,225,226,227)";
			rs = AMConnectionPool.executeQueryStmt(query);
			ps = AMConnectionPool
					.getPreparedStatement("UPDATE AM_MYFIELDS_METADATA SET DISPLAYNAME = ?, DESCRIPTION = ? WHERE FIELDID = ?");
			// i counts rows, and every 1000th row sends the batch; execute records whether rows
			// are pending. So 2500 rows are sent at 1000 and 2000 with the last 500 after the
			// loop, while exactly 2000 rows leave nothing to send.
			for(int i = 0; rs.next();){
				execute = true;
				
				String displayname = rs.getString(2);
				try {
					// unescapeXMLCharacters catches its own errors, so a null DISPLAYNAME is
					// written back as null.
					displayname = unescapeXMLCharacters(displayname);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String description = rs.getString(3);
				try {
					description = unescapeXMLCharacters(description);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ps.setString(1, displayname);
				ps.setString(2, description);
				ps.setLong(3, rs.getLong(1));
				ps.addBatch();
	            if(++i != 0 && i%1000==0) {
	                result = AMConnectionPool.executeBatch(ps);
	    			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :"+result);	//NO I18N
	                ps.clearBatch();
	                execute = false;
	            }
	        }
			if (execute) {
				result = AMConnectionPool.executeBatch(ps);
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :"+result);	//NO I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : " +
					"Unknown Exception has occurred while unescaping MetaData : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}


	private static void unescapeXMLCharactersInCFTextData()
	{
		PreparedStatement ps1 = null;PreparedStatement ps2 = null;ResultSet rs1 = null;ResultSet rs2=null;
		boolean execute = false;
		try
		{
			// The text data type decides how PII values are decoded in the select and encoded
			// again in the update.
			String datatype = MyFieldUtil.getDataTypeForTextFields();
			int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			String query1 = "";String query2 = "";
			com.adventnet.appmanager.logging.AMLog.debug("AMServicePack : Start Resource ID of a server is : "+startID);
			// On the admin server only RELATIONID values below the distributed start resource ID
			// are handled. Other servers handle every row.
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
			// ps1 re-encodes through DBQueryUtil.encode with Constants.ENCODEKEY, and ps2 writes
			// plain text. Both bind RELATIONID as the second parameter.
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
				if(++i!= 0 && i % 1000 == 0)
				{
					int[] result = ps1.executeBatch();
					ps1.clearBatch();
					execute = false;
					com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :"+result);
				}
			}
			if(execute)
			{
				int[] result = ps1.executeBatch();
				execute = false;
				com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :"+result);
			}
			//Note : DBQueryUtil.encode is used for those data where PII flag is set to 'true' and for others only normal escaping is needed.
			rs2 = AMConnectionPool.executeQueryStmt(query2);
			// The counter restarts for the non-PII pass, so its batches are also sent every 1000
			// rows.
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
			// Both result set and statement pairs are closed, whichever pass failed.
			AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}
	}

	
	private void unescapeXMLCharactersInCFTemplateData()
	{
		PreparedStatement ps = null;ResultSet rs = null;
		boolean execute = false;
		try
		{
			// Every template value goes through the same unescaping, with the same 1000-row
			// batching as the other two passes.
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
			if(!DBUtil.hasGlobalConfigValue("am.serversettings.table.altered.column")) {
				// Adds MINVALUE and MAXVALUE integer columns to AM_SERVERCONFIG. The key is
				// written after both.
				DBUtil.addColumn("AM_SERVERCONFIG", "MINVALUE", "INTEGER", null, null, true);
				DBUtil.addColumn("AM_SERVERCONFIG", "MAXVALUE", "INTEGER", null, null, true);
			    DBUtil.insertIntoGlobalConfig("am.serversettings.table.altered.column","true");
			    // Logs the key value read back after the insert.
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
			if(EnterpriseUtil.isAdminServer() && !(DBUtil.getGlobalConfigValueasBoolean("am.query.report.enterprise.params.inserted"))) {
				// Admin server only. Copies each distinct REPORTID already in
				// AM_REPORT_PARAMS_1002 into one new isAdminSelected = true row in the same table.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_REPORT_PARAMS_1002 SELECT DISTINCT REPORTID, 'isAdminSelected', 'true' FROM AM_REPORT_PARAMS_1002 ");
				DBUtil.insertIntoGlobalConfig("am.query.report.enterprise.params.inserted","true");
			}
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertdefaultEnterpriseParamsInQueryReportParamsTable :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	
	public void insertDefaultQueryReportParams() {
		long startID = 1;
		String query = "SELECT MAX(REPORTID) FROM AM_REPORT_DETAILS_1002";
		PreparedStatement ps = null;PreparedStatement ps1 = null;ResultSet rs = null;
		String defaultReportIds = "";
		try {
			if(DBUtil.getGlobalConfigValueasBoolean("am.query.report.default.params.inserted")) {
				return;
			}
			// New IDs continue from MAX(REPORTID). On an empty table MAX is NULL, getLong returns
			// 0, and the four reports get IDs 1 to 4.
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				startID = rs.getLong(1);
			}
			String detailsQuery = "INSERT INTO AM_REPORT_DETAILS_1002(REPORTID,NAME,DESCRIPTION) VALUES (?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(detailsQuery);
			// Four detail rows at startID+1 to startID+4. Names and descriptions are read from
			// FormatUtil resource strings at insert time.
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
			// Each report stores its SQL under the 'query' key in AM_REPORT_PARAMS_1002.
			ps1.setString(3, "SELECT mo.RESOURCEID as \"Monitor ID\", mo.DISPLAYNAME as \"Monitor name\", mo.TYPE, dmo.DISPLAYNAME as DISK, usedData.VALUE AS \"Used (%)\" from AM_ManagedObject dmo inner join  AM_PARENTCHILDMAPPER pcm ON pcm.CHILDID = dmo.RESOURCEID and dmo.TYPE = 'Disk' INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.PARENTID INNER JOIN AM_ManagedResourceType mrt ON mrt.RESOURCEGROUP = 'SYS' and mo.TYPE = mrt.RESOURCETYPE LEFT JOIN (SELECT free.RESID,free.TOTAL/free.TOTALCOUNT as value from AM_DISK_MinMaxAvgData free  LEFT JOIN AM_DISK_MinMaxAvgData freetemp ON  freetemp.ATTRIBUTEID = free.ATTRIBUTEID AND freetemp.RESID = free.RESID AND free.ARCHIVEDTIME<freetemp.ARCHIVEDTIME where freetemp.RESID is null AND free.ATTRIBUTEID = 711) as usedData ON usedData.RESID = dmo.RESOURCEID where usedData.VALUE > 75  order by 2,4;");
			ps1.addBatch();
			// On the admin server each report also gets isAdminSelected = true and a
			// managedServers entry.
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
			// The second report also stores a '$tablename' entry whose JSON names a lookup query.
			// Its SQL refers to that entry as {{$tablename}}.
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
			// The four IDs are stored joined by '#'; for example a previous maximum of 20 gives
			// '21#22#23#24'.
			defaultReportIds = (startID+1)+"#"+(startID+2)+"#"+(startID+3)+"#"+(startID+4);
			// Both keys are written only after both batches have run.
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

	
	private void alterScriptArgswithNewColumn() {
	  ResultSet rs = null;
	try {
		if(!DBUtil.getGlobalConfigValueasBoolean("am.conf.parent.discover.interval.added"))
		{
            // Existing rows get the column's default of 5.
            DBUtil.addColumn("AM_ScriptArgs", "discoverinterval","INTEGER", "", "DEFAULT '5'", false);
			//On MSSQL, fill the default into rows left without a value.
	     if(DBQueryUtil.isMssql()) {
             // On MSSQL, rows left NULL after the column is added are set to 5 explicitly.
             String updateQuery = "UPDATE AM_ScriptArgs SET discoverinterval=5 WHERE discoverinterval IS NULL";
	         AMConnectionPool.executeUpdateStmt(updateQuery);
          }
		    // Checking for the parent monitors count and Updating the monitor's discover interval accordingly.
	        rs = AMConnectionPool.executeQueryStmt("Select count(TYPE) as ParentMonitor from AM_ManagedObject where TYPE in (Select DISTINCT(PARENTTYPE) from AM_MONITOR_TYPES where PARENTTYPE is not null)");
	    // Intervals are recomputed only when at least one monitor's TYPE is listed as a
	    // PARENTTYPE. They become pollinterval/60 for script args whose monitor is such a parent
	    // type; for example a pollinterval of 300 gives 5.
	    if(rs.next() && rs.getInt("ParentMonitor")>0)
	   {
             AMConnectionPool.executeUpdateStmt("UPDATE AM_ScriptArgs SET discoverinterval=(pollinterval/60) " +
                    "where resourceid in (Select s.RESOURCEID from AM_ScriptArgs s join " +
                    "AM_ManagedObject mo on s.resourceid=mo.RESOURCEID join AM_MONITOR_TYPES mt " +
                    "on mo.TYPE=mt.PARENTTYPE and mt.PARENTTYPE is not null)");
        }
		   // Written after both updates. A failure repeats the whole step, including the addColumn
		   // call.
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
		
		try {
			
			// MicrosoftAzure Monitor Type Id
			String azureTypeId = Constants.getTypeId("MicrosoftAzure");
			
			// If Azure Type Id exists
			if(azureTypeId != null && !"-1".equals(azureTypeId)) {
			
				// Update Query
				String updateServicesQuery = "UPDATE AM_ARGS_"+azureTypeId+" SET " + DBQueryUtil.escapeDBColumn("AzureServices") + "='" + String.join(",",Constants.AZURESUPPORTEDSERVICES) + "' WHERE LOWER("+DBQueryUtil.escapeDBColumn("AzureServices")+")='all-supported-services';";
				// The match lower-cases the stored value, so 'All-Supported-Services' in any
				// letter case is replaced by the comma-joined Constants.AZURESUPPORTEDSERVICES.
				// The key is written even when the type is missing.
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


public void SyncSMSServerConfigurations() {
        try {
            // Admin, non-plugin servers only. The SMS sync switch is seeded once from the
            // customer-setup key and then decides which of two branches runs.
            if (EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin()) {
                if(!DBUtil.hasGlobalConfigValue("am.actions.sms.sync.enabled")){
                    DBUtil.insertIntoGlobalConfig("am.actions.sms.sync.enabled",DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")?"true":"false");
                }
                if (DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing SMS Server Configurations");
                    // The modem override flag is set before overrideSMSModemConfig runs, so that
                    // call happens once.
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "true");
                       SMSModemService.overrideSMSModemConfig("all");
                    }
                    // The gateway override runs whenever its key is absent or equal to 'false'.
                    if (!DBUtil.hasGlobalConfigValue("am.sms.gateway.override.enabled") || "false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "");
                      SMSGatewayService.overrideSMSGatewayConfig("all");
                    }
                    // All SMS actions are synced once, tracked by am.sms.config.synced.
                    if(!DBUtil.getGlobalConfigValueasBoolean("am.sms.config.synced")){
                        AMActionsServiceInterfaceImpl.syncAllSMSActions("all");
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.config.synced", "true");
                    } 
                } else if(DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled") == false) {
                    // When sync is disabled, each override flag still on is set to 'false', and
                    // only the changed keys go into params.
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Disabling override for SMS Gateway and Modem configurations in MAS");
                    HashMap<String, String> params = new HashMap<>();
                    if (DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "false");
                        params.put("am.sms.modem.override.enabled", "false");
                    }
                    if (!"false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "false");
                        params.put("am.sms.gateway.override.enabled", "false");
                    }
                    // The collected keys are passed to SMSGatewayUtil.syncGlobalConfigValue for
                    // 'all'.
                    SMSGatewayUtil.syncGlobalConfigValue(params, "all");
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: SMS Sync is disabled");
                }
                if(!DBUtil.hasGlobalConfigValue("am.actions.webhook.sync.enabled")){
                    DBUtil.insertIntoGlobalConfig("am.actions.webhook.sync.enabled",DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")?"true":"false");
                }
                // Webhook actions follow the same pattern, under their own seeded switch and their
                // own synced key.
                if (DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled") && !DBUtil.getGlobalConfigValueasBoolean("am.webhook.config.synced")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing Webhook Server Configurations");
                    AMActionsServiceInterfaceImpl.syncAllWebhookActions("all");
                    DBUtil.insertOrUpdateGlobalConfigValue("am.webhook.config.synced", "true");
                }
            }
        } catch (Exception e) {
            // The exception object is handed to AMLog.debug rather than printed.
            AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Exception while syncing SMS Server Configurations :: " + e.getMessage(), e);
        }
    }

    
    public void enableAixHardwareErrptErrors(){
        try{
            String key = "am.aix.hardware.errpt.allerrors.changes";
            if(!DBUtil.hasGlobalConfigValue(key)){
                // Enables the hardware errpt setting on the AIX template.
                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId("AIX");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,"AIX","Errpt_HardwareErrors","true");

                // Add a cleanup entry if none exists yet for the errpt data table
                int rowsUpdated = AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=24 WHERE TABLENAME = 'AM_HOSTERRORLOGDATACOLLECTED';");
                // When no cleanup row exists for AM_HOSTERRORLOGDATACOLLECTED, one is inserted
                // with ID one above the current maximum and a schedule interval of 24. Otherwise
                // the existing row's interval is set to 24.
                if(rowsUpdated == 0){
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo select (max(ID)+1) ,'AM_HOSTERRORLOGDATACOLLECTED','COLLECTIONTIME','0','NotExecuted',1,1,24,NULL from AM_DataCleanupInfo;");
                }
                DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
                AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Hardwares enabled, Cleanup configured");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Error while enabling AIX hardware errpt errors :: ExMsg:"+e.getMessage());
            e.printStackTrace();
        }
    }

    public void addMailQEntriesForAixLinuxSun(){
        try{
            if(!DBUtil.hasGlobalConfigValue("am.server.mailq.new.metrics.added")){
                AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: started");
                String[] resourceTypes = { "AIX", "Linux", "Sun Solaris" };
                for(String resourceType:resourceTypes){
                    // Fresh Properties objects for each type keep one type's collected components
                    // out of the next type's update.
                    Properties dcComponentVsStatus = new Properties();
                    Properties dcComponentPropsVsIds = new Properties();
                    PerformancePollingUtil.insertGlobalDisableDC(resourceType, "MailQueue", "false","");
                    PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, "MailQueue", Boolean.valueOf(false), dcComponentVsStatus, dcComponentPropsVsIds);
                    // The per-type component update runs only when that type collected something.
                    if (!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()) {
                        DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
                    }
                }
                AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: completed");
                // Written after all three types. A failure repeats every type next start.
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.mailq.new.metrics.added", "true");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: Added new entries in GloalDcTable and MonitorDC table");
            e.printStackTrace();
        }
    }

    public void updateOracleRACInstanceAllowEdit(){
        if (!DBUtil.hasGlobalConfigValue("updateallowEditOptionForRACInstances")) {
            ArrayList<String> monitorList = new ArrayList<>();
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
                // Collects Oracle database args rows whose parent monitor has TYPE 'ORACLE-RAC'.
                // Only those rows get allowEdit 'false'.
                String queryStr = "SELECT ARG.RESOURCEID FROM AM_ARGS_" + baseid + " ARG " +
                        "JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID " +
                        "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PC.PARENTID " +
                        "AND TYPE='ORACLE-RAC'";
                ps = AMConnectionPool.getPreparedStatement(queryStr);
                rs = ps.executeQuery();

                while (rs.next()) {
                    monitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
                }

                // An empty list skips the update but still writes the key.
                if (monitorList.size() > 0) {
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + baseid + " SET " + DBQueryUtil.escapeDBColumn("allowEdit") + "='false' WHERE " + DBQueryUtil.getConditionWithoutQuotes("RESOURCEID", monitorList));
                    AMConnectionPool.executeUpdateStmt(ps);

                    AMLog.debug("AMServicePackFixes17 :: updateOracleRACInstanceAllowEdit ::: allowEdit option disabled for the monitors : " + monitorList);
                }
                DBUtil.insertIntoGlobalConfig("updateallowEditOptionForRACInstances", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateOracleRACInstanceAllowEdit :: Exception : "+e.getMessage());
            } finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }
    }

    public void dropUnWantedColumnsInReportsTable() {
        // Uses the boolean value of the key, so only a stored 'true' skips the step.
        if(!DBUtil.getGlobalConfigValueasBoolean("am.report.table.unused.columns.dropped")) {
            try {
                AMLog.debug("AMServicePackFixes17 : dropUnWantedColumnsInReportsTable : Dropping unused columns in Reports table");
                // The drop runs on a background thread. A table whose drop fails is skipped so the
                // rest are still done, and the key is written only if every table succeeded;
                // otherwise the list is fetched and worked through again next start.
                new Thread(() -> {
                    // Twelve per-minute columns are removed from each table that
                    // AttributeReportUtil returns.
                    String[] columnsToBeDropped = {"FIFTHMINUTE", "TENTHMINUTE", "FIFTEENTHMINUTE", "TWENTYTHMINUTE", "TWENTYFIFTHMINUTE", "THIRTYTHMINUTE", "THIRTYFIFTHMINUTE", "FORTYTHMINUTE", "FORTYFIFTHMINUTE", "FIFTYTHMINUTE", "FIFTYFIFTHMINUTE", "SIXTYTHMINUTE"};
                    boolean columnDropStatus = true;
                    try {
                        List<String> archivedDataTablesList = AttributeReportUtil.getReportsTableWithUnusedColumnNames();
                        AMLog.debug("AMServicePackFixes17 : dropUnWantedColumnsInReportsTable : number of tables to drop columns : "+archivedDataTablesList.size());
                        for (String archivedDataTable : archivedDataTablesList) {
                            AMLog.debug("Dropping unused columns in Reports table : "+archivedDataTable);
                            if(!DBUtil.dropColumns(archivedDataTable, columnsToBeDropped)){
                                columnDropStatus = false;
                                continue;
                            }
                            AMLog.debug("Unused columns dropped in Reports table : "+archivedDataTable+" : "+columnDropStatus);
                        }
                        if(columnDropStatus){
                            DBUtil.insertOrUpdateGlobalConfigValue("am.report.table.unused.columns.dropped", "true");
                        }
                    }catch (Exception e) {
                        AMLog.debug("AMServicePackFixes17 : dropUnWantedColumnsInReportsTable : Exception occurred while dropping unused columns in Reports table : "+e.getMessage());
                        e.printStackTrace();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

private void addServicesAndScheduleTasksRawTableToSynch() {
    try {
        String key = "am.servers.services.scheduldtasks.raw.table.synch";
        // Admin servers with the customer-setup key only. Two sync-table rows get IDs from
        // MAX(ID)+1 computed in each INSERT's own SELECT, so the second insert sees the first and
        // the IDs differ.
        if (EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_HOST_SERVICE_DC_INFO', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS;");
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_SCHEDULEDTASKSMONITORDATA', 'STATICTABLE', 'COLLECTIONTIME', 'TASKID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS;");
            AMLog.debug("AMServicePackFixes17 :: addServicesAndScheduleTasksRawTableToSynch() :: Entries are inserted for sync for tables AM_HOST_SERVICE_DC_INFO and AM_SCHEDULEDTASKSMONITORDATA");
            DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
        }
        // Runs on every start once the key is true, calling
        // DashboardUtil.addPolledDataSyncedAttributes with (739, 744) and (754, 755).
        if (DBUtil.getGlobalConfigValueasBoolean(key)) {
            DashboardUtil.addPolledDataSyncedAttributes(739,744);
            DashboardUtil.addPolledDataSyncedAttributes(754,755);
        }
    } catch (Exception e) {
        AMLog.debug("AMServicePackFixes17 :: addServicesAndScheduleTasksRawTableToSynch() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:" + e.getMessage());
        e.printStackTrace();
    }
}

private static void handleOldUpdateQueryFileToSync() {
    try {
        File inputFile = new File(EnterpriseUtil.oldUpdateQueriesFilename);
        // Has no guard key. It acts whenever the old file exists, and moving the file removes it,
        // so a later start finds nothing to do.
        if (!inputFile.exists() || !inputFile.isFile()) {
            return;
        }
        try {
            File outputFolder = new File(EnterpriseUtil.updateQueriesFileHomeDir);
            // The target folder is created when missing. If it cannot be created, the file stays
            // where it is and the move is tried again next start.
            if (outputFolder.exists() || outputFolder.mkdirs()) {
                String timestamp = String.valueOf(System.currentTimeMillis());
                // The moved file is named '<updateQueriesFilename>_<currentTimeMillis>.conf'.
                String newFileName = EnterpriseUtil.updateQueriesFilename + "_" + timestamp + ".conf";
                File destinationFile = new File(newFileName);
                // The canonical path of the target must begin with the update query folder's
                // canonical path before the move goes ahead.
                if (destinationFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.UPDATE_QUERY_FOLDER.getCanonicalPath())) {
                    FileUtils.moveFile(inputFile, destinationFile);
                    AMLog.debug("handleOldUpdateQueryFileToSync: File renamed and moved to: " + newFileName);
                } else {
                    AMLog.debug("handleOldUpdateQueryFileToSync : File is not in the same folder. Cannot move the file.");
                }
            } else {
                AMLog.logSyncDebugExt("handleOldUpdateQueryFileToSync : Failed to create folder for update queries.");
            }
        } catch (Exception e) {
            AMLog.debug("handleOldUpdateQueryFileToSync : Error occurred: " + e.getMessage());
        }
    } catch (Exception e) {
        AMLog.debug("handleOldUpdateQueryFileToSync :Error occurred: " + e.getMessage());
    }
}

private void removeUnusedApacheServers() {
    try {
        // The key is written from inside the thread, so until that thread succeeds a restart would
        // start it again.
        if (!DBUtil.hasGlobalConfigValue("am.apache.monitor.remove.invalid")) {
            AMLog.logDiscoveryInfo("AMServicePackFixes17 : Initiated fetching resource ids of the corrupted Apache Servers ");
            try {
                // The deletion runs on an anonymous thread. Its isdeleted field starts true and
                // turns false on any failure, and only a true value writes the key.
                new Thread() {
                    ResultSet rs = null;
                    boolean isdeleted = true;

                    public void run() {
                        try {
                            // Targets 'APACHE:80' monitors whose DESCRIPTION is one of four
                            // discovery texts.
                            String query = "SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE = 'APACHE:80' AND DESCRIPTION IN ('Added via Dependency Mapping discovery', "
                                    + "'Added via Server Discovery', "
                                    + "'Added via Network Discovery',"
                                    + "'Added via Automatic server discovery')";
                            AMLog.logDiscoveryInfo("AMServicePackFixes17 : Initiated fetching resource ids of the corrupted Apache Servers using query " + query);
                            rs = AMConnectionPool.executeQueryStmt(query);
                            Statement stmt = null;
                            PreparedStatement ps = null;
                            try {
                                stmt = AMConnectionPool.getConnection().createStatement();
                                ps = AMConnectionPool.getPreparedStatement("DELETE FROM InetService WHERE NAME=?");
                                // For each monitor, three deletes by ID go into the Statement
                                // batch and an InetService delete by RESOURCENAME goes into the
                                // prepared batch. The two batches run one after the other.
                                while (rs.next()) {
                                    long resID = rs.getLong("RESOURCEID");
                                    String resName = rs.getString("RESOURCENAME");
                                    AMLog.logDiscoveryInfo("AMServicePackFixes17 : Removing the corrupted Apache Servers : ResourceId :" + resID + " Resourcename " + resName);
                                    stmt.addBatch("DELETE FROM DISCOVEREDSERVICESINFO WHERE SERVICE_RESID=" + resID);
                                    stmt.addBatch("DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + resID);
                                    ps.setString(1, resName);
                                    ps.addBatch();
                                    stmt.addBatch("DELETE FROM CREDENTIALTORESOURCEMAPPING WHERE RESOURCEID=" + resID);

                                }
                                stmt.executeBatch();
                                AMConnectionPool.executeBatch(ps);

                            } catch (Exception e) {
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while removing the corrupted Apache Servers : " + e.getMessage());
                                e.printStackTrace();
                                isdeleted = false;
                            } finally {
                                AMConnectionPool.closeStatement(stmt);
                                AMConnectionPool.closePreparedStatement(ps);
                            }
                        } catch (Exception e) {
                            AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while fetching the corrupted Apache servers. Error Message: " + e.getMessage());
                            e.printStackTrace();
                            isdeleted = false;
                        } finally {
                            AMConnectionPool.closeResultSet(rs);
                        }
                        if (isdeleted) {
                            AMLog.logDiscoveryInfo("AMServicePackFixes17 : Removing the corrupted Apache Servers : Completed");
                            try {
                                DBUtil.insertIntoGlobalConfig("am.apache.monitor.remove.invalid", "true");
                            } catch (Exception e) {
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while adding global config key for apache server removal " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } catch (Exception e) {
        AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while fetching global config key. Error Message: " + e.getMessage());
        e.printStackTrace();
    }
}

    public void updateOraclePDBInstanceAllowEdit(){
        if(!DBUtil.hasGlobalConfigValue("updateallowEditOptionForOraclePDBInstances")){
            ArrayList<String> monitorList = new ArrayList<>();
            PreparedStatement ps=null;
            ResultSet rs = null;

            try{
                int baseid=NewMonitorUtil.getBaseId("OraclePDB");

                // Collects PDB args rows whose parent monitor has TYPE 'ORACLE-DB-server', then
                // sets allowEdit to 'false' on the collected rows.
                String queryStr = "SELECT ARG.RESOURCEID FROM AM_ARGS_"+baseid+" ARG "+
                        "JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID "+
                        "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PC.PARENTID "+
                        "AND TYPE='ORACLE-DB-server'";
                ps = AMConnectionPool.getPreparedStatement(queryStr);
                rs = ps.executeQuery();
                while(rs.next()){
                    monitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
                }
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + baseid + " SET " + DBQueryUtil.escapeDBColumn("allowEdit") + "='false' WHERE " + DBQueryUtil.getConditionWithoutQuotes("RESOURCEID", monitorList));
                AMConnectionPool.executeUpdateStmt(ps);

                DBUtil.insertIntoGlobalConfig("updateallowEditOptionForOraclePDBInstances","true");
                AMLog.debug("AMServicePackFixes17 :: updateOraclePDBInstanceAllowEdit ::: allowEdit option disabled for the monitors : "+monitorList);
            }catch(Exception e){
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateOraclePDBInstanceAllowEdit :: Exception : "+e.getMessage());
            }
            finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }

        }
    }


	private void updateLatestColumnAM_HOST_CONFIG_INFO() {
		ResultSet rs = null;
		PreparedStatement updateQuery = null;
		try {
			// Admin server only, and skipped once the key exists.
			if (!(EnterpriseUtil.isAdminServer()) || (DBUtil.hasGlobalConfigValue("am.HOST_CONFIG.latest.column.updated"))) {
				return;
			}
			// For each RESOURCEID and ATTRIBUTEID pair still flagged LATEST=1, the newest
			// COLLECTIONTIME is found, and every other flagged row of that pair is reset to 0. For
			// example, flagged rows at 100, 200 and 300 leave only 300 flagged; rows tied at the
			// newest time all stay flagged.
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, ATTRIBUTEID, max(COLLECTIONTIME) AS LASTCOLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE LATEST=1 GROUP BY RESOURCEID, ATTRIBUTEID");
			updateQuery = AMConnectionPool.getPreparedStatement("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and COLLECTIONTIME != ? and LATEST=1");
			while (rs.next()) {
				updateQuery.setLong(1, rs.getLong("RESOURCEID"));
				updateQuery.setInt(2, rs.getInt("ATTRIBUTEID"));
				updateQuery.setLong(3, rs.getLong("LASTCOLLECTIONTIME"));
				updateQuery.addBatch();
			}
			// All pairs go in one batch before the key is written.
			AMConnectionPool.executeBatch(updateQuery);
			DBUtil.insertIntoGlobalConfig("am.HOST_CONFIG.latest.column.updated", "true");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, updateQuery);
		}
	}

	private void addNewOCIChildMonitorToServices() {
		DBUtil.updateARGSColumnValue ("OracleCloud","OracleServices","OracleCloudLoadBalancer", "am.oci.update.services.load.balancer");
	}

	public void deleteStrayInAttributeActionMapper () {
		// Admin server only. Reads the key straight from the database.
		if((!EnterpriseUtil.isAdminServer()) || (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ee.stray.attribute.action.mapper.delete"))){
			return;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// For each Windows system type that has monitors, deletes action mappings on those
			// monitors whose attribute is not defined for that type. Both placeholders are bound
			// to the same TYPE.
			rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT TYPE FROM AM_MANAGEDOBJECT WHERE TYPE IN (select RESOURCETYPE from AM_ManagedResourceType where RESOURCEGROUP='SYS' AND SUBGROUP='Windows')");
			ps =  AMConnectionPool.getPreparedStatement("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE =?) AND ATTRIBUTE NOT IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?)");
			while(rs.next()){
				ps.setString(1, rs.getString("TYPE"));
				ps.setString(2, rs.getString("TYPE"));
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
			DBUtil.insertIntoGlobalConfig("am.ee.stray.attribute.action.mapper.delete","true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: deleteStrayInAttributeActionMapper() :: Exception: " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public void addColumnforDowntimeUserTable() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.downtime.usergroup.column.added.v174300")) {
				return;
			}
			// USERGROUPID is BIGINT DEFAULT 0 NOT NULL, so existing rows read 0.
			DBUtil.addColumn("AM_DOWNTIME_USER_TABLE", "USERGROUPID", "BIGINT", null, "DEFAULT 0 NOT NULL");
			AMLog.debug("AMServicePackFixes17 :: addColumnforDowntimeUSerTable() | Column USERGROUPID added successfully to addColumnforDowntimeUSerTable ");
			DBUtil.insertIntoGlobalConfig("am.downtime.usergroup.column.added.v174300", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnforDowntimeUSerTable() | Exception while adding column USERGROUPID to AM_DOWNTIME_USER_TABLE | Exception - " +e.getMessage());
			e.printStackTrace();
		}
	}

	private void alterAMHostInfoForAgent() {
		try {
			// Has no global key and runs on every start. The column type follows the database:
			// SMALLINT on PostgreSQL, BIT on MSSQL, BOOL on MySQL, each NOT NULL DEFAULT 0. Other
			// databases are left unchanged.
			if(DBQueryUtil.isPgsql()) {
				DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "SMALLINT", null, "NOT NULL DEFAULT 0",true);
			}else if(DBQueryUtil.isMssql()) {
				DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "BIT", null, "NOT NULL DEFAULT 0",true);
			}else if(DBQueryUtil.isMysql()) {
				DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "BOOL", null, "NOT NULL DEFAULT 0",true);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void alterProcessInfoForAgent() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.server.pathname.column.added")) {
				// PATHNAME is a TEXT column defaulting to NULL.
				DBUtil.addColumn("AM_HOST_PROCESS_INFO", "PATHNAME", "TEXT", null, "DEFAULT NULL", true, true);
				DBUtil.insertIntoGlobalConfig("am.server.pathname.column.added", "true");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateSSLCertificateMonitorDescription() {
		try {
			if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.sslmonitor.modescription.updated.175100")) {
				// Plugin builds only. Appends a constant suffix to the DESCRIPTION of SSL
				// certificate monitors whose display name ends in ' - Plugin'.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DESCRIPTION=CONCAT(DESCRIPTION, '-Plugin added from the OPM server.') WHERE TYPE='SSLCertificateMonitor' AND DISPLAYNAME LIKE '% - Plugin'");
				DBUtil.insertIntoGlobalConfig("am.sslmonitor.modescription.updated.175100", "true");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateEENamingFromAdmintoCentral(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.ee.naming.from.admin.to.central.updated")){
				Map<String, String> tableColumnMapStartAndEndsWithCondition = new HashMap<>();
				tableColumnMapStartAndEndsWithCondition.put("AM_ACTIONPROFILE", "NAME");
				tableColumnMapStartAndEndsWithCondition.put("AM_THRESHOLDCONFIG", "NAME");
				tableColumnMapStartAndEndsWithCondition.put("AM_EMAILACTION", "SUBJECT");

				Map<String, String> tableColumnMapEndsWithCondition = new HashMap<>();
				tableColumnMapEndsWithCondition.put("Event", "TEXT");
				tableColumnMapEndsWithCondition.put("Alert", "MMESSAGE");
				tableColumnMapEndsWithCondition.put("ANNOTATION", "WHO"); 

				Map<String, String> tableColumnMapEndsWithConditionExt = new HashMap<>();
				// Alert needs two columns, and a HashMap holds one value per key, so its WHO
				// column goes in a third map instead of overwriting MMESSAGE.
				tableColumnMapEndsWithConditionExt.put("Alert","WHO");

				// The first map uses the starts-with-and-ends-with query from DBQueryUtil, and the
				// other two use the ends-with query.
				executeUpdate(tableColumnMapStartAndEndsWithCondition,true);
				executeUpdate(tableColumnMapEndsWithCondition,false);
				executeUpdate(tableColumnMapEndsWithConditionExt,false);

				// executeUpdate swallows errors for each table, so the key is written even if some
				// tables were not updated.
				DBUtil.insertIntoGlobalConfig("am.ee.naming.from.admin.to.central.updated", "true");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void executeUpdate(Map<String, String> tableColumnMap, boolean isStartAndEndCheck) {
		PreparedStatement ps = null;
		try{
			for(Map.Entry<String, String> entry : tableColumnMap.entrySet()){
				try{
					// Builds one UPDATE per table and column pair. A null query is skipped.
					String updateQuery = isStartAndEndCheck ? DBQueryUtil.getUpdateQueryForStartsWithEndsWithCondition(entry.getKey(),entry.getValue()) : DBQueryUtil.getUpdateQueryForEndsWithCondition(entry.getKey(),entry.getValue());
					if(updateQuery != null){
						AMLog.debug("AMServicePackFixes17 :: updateEENamingFromAdmintoCentral() :: updateQuery : " + updateQuery);
						// The previous statement is closed before a new one is prepared, and the
						// last one is closed in finally.
						AMConnectionPool.closePreparedStatement(ps);
						ps = AMConnectionPool.getPreparedStatement(updateQuery);
						AMConnectionPool.executeUpdateStmt(ps);
					}
				}catch(Exception ex){
					AMLog.debug("AMServicePackFixes17 :: updateEENamingFromAdmintoCentral() :: Exception while updating table: "+entry.getKey()+" column: "+entry.getValue() +" Error: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public void disableAgentMonitoringForPlugin(){
		try{
			// Acts only on non-plugin servers: when agentMonitoringEnabled is not true, it is
			// updated to 'true'. Plugin servers keep their current value.
			if(!PluginUtil.isPlugin() && !DBUtil.getGlobalConfigValueasBoolean("agentMonitoringEnabled")){
				DBUtil.updateGlobalConfigValue("agentMonitoringEnabled", "true");
				AMLog.debug("AMServicePackFixes17 :: disableAgentMonitoringForPlugin() :: Agent monitoring is enabled except for plugin server");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void updateAzureAndOffice365ClientSecretExpiryLimits() {
		try {			
			if (!DBUtil.hasGlobalConfigValue("am.cloud.client.secret.expiry.limits.updated")) {
				// A stored minimum other than '-10' is copied to both per-service server keys as
				// its absolute value; for example '-5' becomes 5. A non-numeric value makes
				// parseLong throw, and the step runs again next start.
				if(DBUtil.hasGlobalConfigValue("am.cloud.clientsecretexpiry.min") && !"-10".equals(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.min"))) {
					long minExpiry = Long.parseLong(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.min"));
					if(minExpiry < 0) {
						minExpiry = Math.abs(minExpiry);
					}
					DBUtil.updateServerConfigValue("am.azure.clientsecretexpiry.min", String.valueOf(minExpiry));
					DBUtil.updateServerConfigValue("am.office365.clientsecretexpiry.min", String.valueOf(minExpiry));
				}
				// A maximum other than '30' is copied as text, without parsing.
				if(DBUtil.hasGlobalConfigValue("am.cloud.clientsecretexpiry.max") && !"30".equals(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.max"))) {
					String maxExpiry = DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.max");
					DBUtil.updateServerConfigValue("am.azure.clientsecretexpiry.max", maxExpiry);
					DBUtil.updateServerConfigValue("am.office365.clientsecretexpiry.max", maxExpiry);				
				}
				// The done key is written before the two old keys are deleted.
				DBUtil.insertIntoGlobalConfig("am.cloud.client.secret.expiry.limits.updated", "true");
				DBUtil.deleteGlobalConfigValue("am.cloud.clientsecretexpiry.min");
				DBUtil.deleteGlobalConfigValue("am.cloud.clientsecretexpiry.max");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateAzureAndOffice365ClientSecretExpiryLimits() | Exception while updating client secret expiry limit from GLOBAL CONFIG to SERVER CONFIG | Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void updateAmazonServiceRegexPatterns() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.amazon.name.filter.updated")) {
				String AMAZON_SUPPORTEDSERVICES = "ALB,BEANSTALK,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask," +
			            "AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares," +
			            "AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall," +
			            "AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry," +
			            "AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache," +
			            "AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS";
	            // The service list comes from a global key. If it is missing or blank,
	            // updateAmazonRegexKeyOpsDB marks the step done and removes that key without
	            // touching any monitor.
	            String services = DBUtil.getGlobalConfigValue("am.amazon.name.filter.services");
	            AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::AWS services selected for updating name filter regex: " + services);
	            if (services == null || services.trim().isEmpty()) {
	                updateAmazonRegexKeyOpsDB();
	                return;
	            }
	            
	            // Keeping only the selected services that are supported
	            Set<String> servicesSet = new HashSet<>();
	            // Matching ignores case but keeps the supported spelling, and unknown names are
	            // dropped; for example 'ec2,s3,foo' yields EC2 and S3.
	            for (String service : services.split(",")) {
	                for (String supportedService : AMAZON_SUPPORTEDSERVICES.split(",")) {
	                    if (service.equalsIgnoreCase(supportedService)) {
	                        servicesSet.add(supportedService);
	                    }
	                }
	            }
	            if (servicesSet.isEmpty()) {
	                updateAmazonRegexKeyOpsDB();
	                return;
	            }
	            // Short codes are then replaced by the names from getAmazonServiceShortNameMap.
	            // Names without a mapping stay as they are, so EC2 and S3 become EC2Instance and
	            // S3.
	            Map<String, String> serviceMap = getAmazonServiceShortNameMap();
	            servicesSet = servicesSet.stream()
	                    .map(service -> serviceMap.getOrDefault(service, service))
	                    .collect(Collectors.toSet());
	            
	            // Getting RESOURCEIDs and its NameFilterRegex
	            String amazonTypeId = Constants.getTypeId("Amazon");
	            // A missing type ID also marks the step done and stops, leaving every filter
	            // unchanged.
	            if (amazonTypeId == null || amazonTypeId.equals("-1")) {
	                updateAmazonRegexKeyOpsDB();
	                return;
	            }
	            String tableName= "AM_ARGS_" + amazonTypeId;
	            String query = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("NameFilterRegex") +
	            		" FROM " + tableName;
	            Map<String, String> regexMap = new HashMap<>();
	            // Any error reading the table also marks the step done and stops, so the filters
	            // are left as they were.
	            try (ResultSet rs = AMConnectionPool.executeQueryStmt(query)) {
	                while (rs.next()) {
	                    String resourceId = rs.getString("RESOURCEID");
	                    String regex = rs.getString("NameFilterRegex");
	                    // A stored '.*' is treated the same as an empty filter.
	                    if(".*".equals(regex)) {
	                    	regex = "";
	                    }
	                    regexMap.put(resourceId, regex);
	                }
	            } catch (Exception e) {
	                updateAmazonRegexKeyOpsDB();
	                AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::" +
	                        "Exception while retrieving name filter regex in " + tableName);
	                return;
	            }
	            
	            int retryCount = 0;
	            int maxRetries = 1;
	            boolean retry;
	            
	            // Updating NameFilterRegex of each RESOURCEIDs in the map
	            do {
	                String updateQuery = "UPDATE " + tableName + " SET " + DBQueryUtil.escapeDBColumn("NameFilterRegex")
	                        + " = ? WHERE RESOURCEID = ?";

	                try (PreparedStatement pt = AMConnectionPool.getPreparedStatement(updateQuery)) {
	                    for (Map.Entry<String, String> entry : regexMap.entrySet()) {
	                        String regex = entry.getValue();
	                        String nameFilterRegex;
	                        // An empty filter is written back empty. Any other gets one
	                        // '<service>_Name=<regex>' entry per selected service; for example
	                        // regex 'prod-.*' with EC2Instance and S3 gives
	                        // 'EC2Instance_Name=prod-.*,S3_Name=prod-.*', in HashSet iteration
	                        // order.
	                        if (regex == null || regex.isEmpty()) {
	                            nameFilterRegex = "";
	                        } else {
	                            StringJoiner newFilter = new StringJoiner(",");
	                            for (String service : servicesSet) {
	                                newFilter.add(service + "_Name=" + regex);
	                            }
	                            nameFilterRegex = newFilter.toString();
	                        }
	                        String resourceId = String.valueOf(entry.getKey());
	                        pt.setString(1, nameFilterRegex);
	                        pt.setInt(2, Integer.parseInt(resourceId));
	                        pt.addBatch();
	                    }
	                    // All resources go in one batch. The step is marked done only after that
	                    // batch returns.
	                    AMConnectionPool.executeBatch(pt);

	                    // Deleting Key and DataBase entries
	                    retry = false;
	                    updateAmazonRegexKeyOpsDB();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::Exception while updating name filter regex in " + tableName + ". Message: " + e.getMessage() + ". Retrying...");
	                    retry = true;
	                    retryCount++;
	                    // maxRetries of 1 allows two attempts in all. If both fail, the done key
	                    // stays unset, and the whole step runs again next start.
	                    if (retryCount > maxRetries) {
	                        retry = false;
	                    }
	                }
	            } while (retry);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17::updateAmazonServiceRegexPatterns()::Exception while updating Amazon service name filter regex patterns. Message: " + e.getMessage());
		}
	}

	
	public static void updateAmazonRegexKeyOpsDB() {
        try {
            // Marks the step done and then deletes the service list key. It is used both after a
            // successful update and on every early exit.
            DBUtil.insertIntoGlobalConfig("am.amazon.name.filter.updated", "true");
            DBUtil.deleteGlobalConfigValue("am.amazon.name.filter.services");
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17::updateAmazonRegexKeyOpsDB()::Exception while " +
                    "performing key operations. Message: " + e.getMessage());
        }
    }

	
	private static Map<String, String> getAmazonServiceShortNameMap() {
        // Maps eleven short codes from the supported list to longer names. Every other supported
        // service, such as S3, keeps its own name.
        Map<String, String> serviceMap = new HashMap<>();
        serviceMap.put("ALB", "ApplicationLoadBalancer");
        serviceMap.put("BEANSTALK", "ElasticBeanStalk");
        serviceMap.put("DYNAMODB", "DynamoDB");
        serviceMap.put("EC2", "EC2Instance");
        serviceMap.put("ECS", "ElasticContainerService");
        serviceMap.put("EKS", "ElasticKubernetesService");
        serviceMap.put("LAMBDA", "Lambda");
        serviceMap.put("NLB", "NetworkLoadBalancer");
        serviceMap.put("RDS", "RDSInstance");
        serviceMap.put("SNS", "SimpleNotificationService");
        serviceMap.put("SQS", "SimpleQueueService");
        return serviceMap;
    }
}
