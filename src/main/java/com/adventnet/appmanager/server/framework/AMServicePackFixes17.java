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

public class AMServicePackFixes17 {
    /**
     * Steps are run in this order on every call. Steps guarded by a global config key do their
     * work once, and the rest repeat each time.
     */
    public void fixIssues () {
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
			if (!DBUtil.hasGlobalConfigValue("am.pam.integration.schema.changes")) {
				try {
					try {
						// On MSSQL the mapping table's foreign key points at
						// PAMAccounts.ACCOUNT_ID, so it is dropped before the primary key is
						// dropped and the column widened. It is re-added only after the primary
						// key is restored.
						if(DBQueryUtil.isMssql()) {
							this.dropForeignKeyConstraintPAM();
						}
						DBQueryUtil.dropPrimayKeyConstraint("PAMAccounts"); //No I18N
                    	String pamAccountsColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("PAMAccounts", "ACCOUNT_ID", "VARCHAR(250) NOT NULL");
						AMConnectionPool.executeUpdateStmt(pamAccountsColumnAlterQuery);
						// The primary key must exist again before the foreign key below can
						// reference it.
						DBQueryUtil.addPrimaryKeyConstraint("PAMAccounts", "ACCOUNT_ID"); //No I18N
						String pamAccountsMapColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("PAMAccountsMapping", "ACCOUNT_ID", "VARCHAR(250) NOT NULL");
						AMConnectionPool.executeUpdateStmt(pamAccountsMapColumnAlterQuery);
						if(DBQueryUtil.isMssql()) {
							this.addForeignKeyConstraintPAM();
						}
					} catch (Exception e) {
						// A failure while widening is logged and swallowed here. The status
						// columns and the done key are still written, so the widening is not
						// retried on a later run.
						e.printStackTrace();
						AMLog.debug("AMservicePackFixes17 :: schemaChangesForPAM() : Error while updating column size");  //No I18N
					}

					if (!DBQueryUtil.isPgsql()) {
						// PostgreSQL has no BIT flag type here, so it gets BOOL with FALSE as the
						// default.
						DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_STATUS", "BIT", "", " default 0", true);
					} else {
						DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_STATUS", "BOOL", "", " default FALSE", true);
					}
					DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_MESSAGE", "VARCHAR(50)", "", "NOT NULL", true);
					DBUtil.insertIntoGlobalConfig("am.pam.integration.schema.changes", "true"); //No I18N

				} catch (Exception e) {
					// Any failure adding the status columns reaches the outer catch before the
					// done key at the end of the try is written, so the whole method runs again
					// next time.
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMservicePackFixes17 :: schemaChangesForPAM() : Error while updating schema changes"); //No I18N
		}
	}

	public void dropForeignKeyConstraintPAM() {
		ResultSet rs = null;
		try {
			// MSSQL names this constraint itself, so it is found by a LIKE prefix on
			// INFORMATION_SCHEMA. Only the first match is dropped, and nothing is dropped when
			// none matches.
			String query = "SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='PAMAccountsMapping' and CONSTRAINT_NAME like 'FK__PAMAccoun__ACC%'"; //No I18N
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE PAMAccountsMapping DROP CONSTRAINT " + AMSecurityUtil.matchTableNamePattern(rs.getString("CONSTRAINT_NAME"))); //No I18N
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMservicePackFixes17 :: dropForeignKeyConstraintPAM() : Error while updating schema changes "+e.getMessage()); //No I18N
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	public void addForeignKeyConstraintPAM() {
		try {
			// This re-creates the constraint under a fixed name rather than the generated one that
			// was dropped.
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
        String globalConfigKey = "am.ssl.deprecate.attribute.certDaysLeft";
        try {
            // A fresh install has no old attribute configuration, so the key is set up front and
            // the check below skips the migration.
            if(NmsUtil.isFreshStart()){
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey,"true");
            }

            if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                // This sets an in-memory flag only and stores nothing.
                // updateReportsEnabledAttributeForSSLMonitor reads it later in the same process.
                // When the done key is already set, this is skipped and the flag stays false.
                checkReportsEnabledForDeprecatedAttribute(SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID);

                try {
                    // Each update moves rows from the scalar attribute ID to the tabular one.
                    // After a partial failure a rerun is harmless, because moved rows no longer
                    // match the WHERE clause. Tables that carry RESOURCETYPE are limited to
                    // SSLCertificateMonitor rows.
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_PREDEFINEDTHRESHOLD SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID+" AND RESOURCETYPE = '"+"SSLCertificateMonitor"+"'", false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_PREDEFINEDACTION SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID+" AND RESOURCETYPE = '"+"SSLCertificateMonitor"+"'", false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTE = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_CONSECUTIVE_POLLSDATA SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID+" AND RESOURCETYPE = '"+"SSLCertificateMonitor"+"'",false);
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration("UPDATE AM_MYPAGE_WIDGET_ATTRIBUTES SET ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID+" WHERE ATTRIBUTEID = "+SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID, false);
                    // The key is written only after all eight updates succeed, so any failure
                    // leaves the migration to run again.
                    DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true"); //No I18N
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: deprecateSSLAttributeConfiguration() : Error updating threshold configuration for SSL attribute 9935 , Error: "+e.getMessage()); //No I18N
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMservicePackFixes17 :: deprecateSSLAttributeConfiguration() : Exception in updating global config value for the key 'am.ssl.deprecate.attribute.certDaysLeft' ,"+ " Error :" + e.getMessage()); //No I18N
            e.printStackTrace();
        }
    }

    /**
     * Check if the SSL deprecated attribute has REPORTS_ENABLED set in the previous configurations.
     * If so, set the flag in SSLCertificateDataCollector so that reports get enabled for the new attribute
     * */
    private void checkReportsEnabledForDeprecatedAttribute(long attributeID){
        String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = "+attributeID+" AND REPORTS_ENABLED = 1";
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            resultSet = AMConnectionPool.executeQuery(ps);
            // One matching row is enough to set the flag. This method never sets it back to false.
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
        // This is true only if checkReportsEnabledForDeprecatedAttribute found a row earlier in
        // this process. Otherwise the method does nothing.
        if(SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute){
            AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : User has enabled reports for the deprecated attribute 9903 going to "+
                        "update reports configuration for the new attribute "+SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID);
            // Archiving is switched on together with reports for the new attribute.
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
			// There is no one-time guard, so this runs on every call. Once the row is gone it
			// deletes nothing.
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
                // The delete is guarded by the key below, so these attribute rows are removed only
                // once.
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
            	// A missing or non-numeric value throws here. The exception is caught and the key
            	// stays unset, so the step is retried next time.
            	Long maxMonitorsForMAS = Long.valueOf(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
            	// Only the exact old default of 500 is raised. Any other value already configured
            	// is kept, and the done key is still written.
            	if(maxMonitorsForMAS.longValue() == 500L) {
	            	DBUtil.updateServerConfigValue("am.max.monitorcount.mas", "750");
            		// This updates the in-memory copy as well, so the running server uses 750
            		// without re-reading the config.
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
            if (DBUtil.hasGlobalConfigValue("am.mssql.session.update.commandname.length")) {//No I18N
                return;
            }
            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'"; //No I18N
            rs = AMConnectionPool.executeQueryStmt(query);
            long resID = 0l;
            String tableName = null;
            while (rs.next()) {
                resID = rs.getLong("RESOURCEID"); //No I18N
                // Each MSSQL monitor has its own table named from its resource ID, for example
                // resource 10000031 gives AM_SESSIONDETAILS_10000031.
                tableName = "AM_SESSIONDETAILS_" + resID; //No I18N
                // A monitor with no session table is skipped.
                if (DBUtil.isTableExists(tableName)) {
                    // The default form is PostgreSQL syntax, while MSSQL needs ALTER COLUMN
                    // without TYPE. The widened length is 52 either way.
                    query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME TYPE VARCHAR(52)"; //No I18N
                    if (DBQueryUtil.isMssql()) {
                        query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME NCHAR(52)"; //No I18N
                    }
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
            // This is reached only if every table was altered. A failure part-way leaves the key
            // unset, so all tables are altered again on the next run, which repeats the same type
            // change.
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
    			AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION = 'mysqldriver' WHERE RESOURCEID IN (SELECT EXT.RESOURCEID FROM AM_RESOURCECONFIG_EXT EXT JOIN AM_ManagedObject AMO ON EXT.RESOURCEID = AMO.RESOURCEID AND AMO.TYPE = 'MYSQL-DB-server')"); //NO I18N
    			Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false); //No I18N
    			// A null or -1 type ID means there is no QueryMonitor args table, so only the
    			// resource config update applies.
    			if(typeID != null && typeID.longValue() != -1l) {
    				// Rows with HostType 'true' get an empty driver type, and rows with 'false'
    				// get 'mysqldriver'.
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
    	// The value is decided once: "false" on a fresh install and "true" on an upgrade. Because
    	// of the guard, later runs never overwrite it, even if it is changed afterwards.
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
				// This deletes group rows whose user no longer has a password entry.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserGroupTable WHERE USERNAME NOT IN (SELECT USERNAME FROM AM_UserPasswordTable)");  //No I18N
				DBUtil.insertIntoGlobalConfig("am.user.role.stray.entries.removed", "true"); // No I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: removeUserRoleStrayEntries() :: Error while removing the AM_UserGroupTable stray entries. "
					+ "Error Message: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}
}
