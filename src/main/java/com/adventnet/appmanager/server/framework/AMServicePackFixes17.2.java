package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserScopeUtil;
import com.maverick.util.Arrays;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.apache.commons.lang3.StringUtils;

/**
 * Service pack fix routines, such as adding user tokens, correcting resource
 * group values for Azure Service Bus monitors, and registering Weblogic health
 * state attributes.
 */
public class AMServicePackFixes17
{
    private void insertUserTokenForSite24x7(){
        ResultSet rs = null;
        ArrayList<Long> userDetails = new ArrayList<Long>();
        try {
            // This selects users with no row in AM_USERTOKENDETAILS, other than
            // 'systemadmin_enterprise'. Users given a token are not selected on a later run.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT UPT.USERID, UPT.USERNAME, UGT.GROUPNAME, " +
                    "UPT.RESTRICTEDADMIN FROM AM_USERPASSWORDTABLE UPT LEFT JOIN AM_USERTOKENDETAILS UTD ON " +
                    "UPT.USERID=UTD.USERID LEFT JOIN AM_UserGroupTable UGT ON UPT.USERNAME = UGT.USERNAME WHERE" +
                    " UTD.USERID IS NULL AND UPT.USERNAME NOT IN ('systemadmin_enterprise')");
            while(rs.next()){
                Long userId = rs.getLong("USERID");
                // The LEFT JOIN to the group table returns one row per group, so DISTINCT over
                // four columns can still repeat a user. Only the first row seen for each user is
                // used, and its group name decides the token.
                if(!userDetails.contains(userId)) {
                    UserScopeUtil.userTokenHandler(userId, rs.getString("GROUPNAME"), rs.getString("RESTRICTEDADMIN"), true, UserScopeUtil.SERVICE_DETAILS.Site24x7);
                    userDetails.add(userId);
                }
            }
        } catch (Exception ex){
            // Any error ends the whole loop. Users handled before it keep their tokens, and the
            // rest are picked up on a later run because the query selects only users without a
            // token.
            AMLog.debug("AMServicePackFixes17 :: insertUserTokenForSite24x7() :: Error while removing the adding the UserToken for Site4x7. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public void alterSWDetailsHotfixTablesColumn() {
        AMLog.debug("AMServicePackFixes17 :: Changing  column size for swdetails and hotfix tables");
        EnterpriseUtil.alterSWDetailsHotfixTablesColumn();
    }

    public void updateInvalidResourceGroupForAzureServiceBus() {
        // This global config flag makes the rewrite run at most once after it succeeds.
        if(!DBUtil.hasGlobalConfigValue("am.azure.servicebus.update.resourcegroup")) {
            String azureServiceBusTypeId = null;
            PreparedStatement azureServiceBusMonitorsStmt = null;
            ResultSet azureServiceBusMonitorsRs = null;
            PreparedStatement upadateResourceGroupStmt = null;
            try {
                azureServiceBusTypeId = Constants.getTypeId("AzureARMServiceBus");
                if (azureServiceBusTypeId != null && !"-1".equals(azureServiceBusTypeId)) {
                    // The args table name is built from the type ID, so this only runs for a type
                    // ID that exists and is not "-1".
                    String azureServiceBusMonitorsQuery = "SELECT RESOURCEID, "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+" FROM AM_ARGS_" + azureServiceBusTypeId;

                    azureServiceBusMonitorsStmt = AMConnectionPool.getPreparedStatement(azureServiceBusMonitorsQuery);
                    azureServiceBusMonitorsRs = azureServiceBusMonitorsStmt.executeQuery();

                    while (azureServiceBusMonitorsRs.next()) {
                        String azureServiceBusResID = null;
                        try {
                            String resourceGroupName = azureServiceBusMonitorsRs.getString("ResourceGroupName");
                            azureServiceBusResID = azureServiceBusMonitorsRs.getString("RESOURCEID");
                            // Null, blank or slash-free values are left as they are.
                            if (StringUtils.isNotBlank(resourceGroupName) && resourceGroupName.contains("/")) {
                                // The update statement is created only when the first row needs
                                // rewriting. It stays null when no row does, and then no batch is
                                // run.
                                if (upadateResourceGroupStmt == null) {
                                    upadateResourceGroupStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureServiceBusTypeId + " SET "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+"=? WHERE RESOURCEID=?");
                                }
                                // A value exactly 51 characters long becomes the fixed name
                                // "providers". Any other value keeps only the text after its last
                                // slash, e.g. "subscriptions/x/resourceGroups/rg1" becomes "rg1".
                                // A value ending in a slash becomes an empty string.
                                if (resourceGroupName.length() == 51) {
                                    resourceGroupName = "providers";
                                } else {
                                    int lastSlashIndex = resourceGroupName.lastIndexOf("/");
                                    resourceGroupName = resourceGroupName.substring(lastSlashIndex + 1);
                                }

                                upadateResourceGroupStmt.setString(1, resourceGroupName);
                                // A RESOURCEID that is not an int throws here. The catch below
                                // then skips only this row, and rows already added to the batch
                                // stay in it.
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
                    // The flag is set even when single rows failed in the loop. It is not set when
                    // the type ID is missing or executeBatch throws, so the fix runs again next
                    // time.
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
            // Each of the three stages has its own flag and is marked done separately. An
            // exception in an earlier stage skips the later ones too, because all three share one
            // try, and none of their flags is set.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.availability.state.attributes.created")) {
                // Each check takes the same parent and child IDs as the dependency row inserted in
                // its block. Attributes already present are skipped when the stage is retried.
                if (!DBQueryUtil.checkIfAttributeExists(229, 296)) {
                    // The availability attributes store to AM_ManagedObjectData keyed by RESID.
                    // The state attributes further down use each component's own data table and
                    // MinMaxAvg table.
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
                // State attributes use TYPE 3, while the availability attributes above use TYPE 1.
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
                AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: New Attributes added successfully");
                DBUtil.insertIntoGlobalConfig("am.wls.availability.state.attributes.created", "true");
            }

            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.primary.key.updated")) {
                // These tables are the data tables of the WEBAPP and JDBC state attributes, 75905
                // and 75907, keyed by their ID column plus COLLECTIONTIME.
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_WebAppData", "WEBAPPID, COLLECTIONTIME");
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_JDBCData", "ID, COLLECTIONTIME");
                DBUtil.insertIntoGlobalConfig("am.wls.primary.key.updated", "true");
            }

            if(!DBUtil.getGlobalConfigValueasBoolean("am.wls.rcamapper.mapped.for.new.attributes")) {
                // The attribute lists and parent IDs here must match the IDs inserted above. SAF
                // and EJB got only an availability attribute, so their lists have one entry.
                insertRcaMappingForNewlyAddedAttributes("WEBAPP",new ArrayList<Integer>(Arrays.asList(new Integer[]{296, 75905})), 229);
                insertRcaMappingForNewlyAddedAttributes("THREAD",new ArrayList<Integer>(Arrays.asList(new Integer[]{297, 75906})), 228);
                insertRcaMappingForNewlyAddedAttributes("JDBC",new ArrayList<Integer>(Arrays.asList(new Integer[]{298, 75907})), 227);
                insertRcaMappingForNewlyAddedAttributes("JMS",new ArrayList<Integer>(Arrays.asList(new Integer[]{299, 75908})), 271);
                insertRcaMappingForNewlyAddedAttributes("SAF",new ArrayList<Integer>(Arrays.asList(new Integer[]{300})), 272);
                insertRcaMappingForNewlyAddedAttributes("EJB",new ArrayList<Integer>(Arrays.asList(new Integer[]{75904})), 225);

                // This is set only after all six mapping calls return without throwing.
                DBUtil.insertIntoGlobalConfig("am.wls.rcamapper.mapped.for.new.attributes", "true");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: Exception while creating attributes for weblogic server :: Error message - " + exception.getMessage());
        }
    }

}
