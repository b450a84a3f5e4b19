package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AMServicePackFixes17 {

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
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + rbmType + " SET " + DBQueryUtil.escapeDBColumn("userAgent") + "=? WHERE " + DBQueryUtil.escapeDBColumn("browserType") + " in (?,?)");
                    ps.setString(1, RBMConstants.getRbmUserAgent(RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType(), 2));
                    // browserType values are compared as strings.
                    ps.setString(2, Integer.toString(2));
                    ps.setString(3, Integer.toString(4));
                    AMConnectionPool.executeUpdateStmt(ps);
                }
                DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent - " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else if (NmsUtil.isFreshStart() && !DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100")) {
            try {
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
                // The column check keeps this from failing if the column exists but the flag was
                // never written.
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
            // Fresh installs only record the flag. The columns are expected to exist already.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
            } else if(!DBUtil.hasGlobalConfigValue("am.oauth.requestheaders.column.added")) {
                // MSSQL gets NVARCHAR so the headers column can hold Unicode text. Other databases
                // use VARCHAR.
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
            
            // A fresh install has no old layouts, so the flag is set and the method returns at the
            // next check.
            if (NmsUtil.isFreshStart()) {
                // Fresh Installation
                DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
            }

            if (DBUtil.hasGlobalConfigValue("am.mypage.widget.position.migration")) {
                return;
            }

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
            // Closed before rs is reused for the layout query.
            AMConnectionPool.closeResultSet(rs);

            int widgetDefaultHeight = 14;
            Map<String, List<Integer>> widgetIdListMap = new HashMap<>();
            Map<String, List<Integer>> widgetOrderListMap = new HashMap<>();
            // The ORDER BY keeps each page/user's widget list and ORDERID list in the same order.
            // orderidIndex relies on this to pair them, and it also makes widgets stack in ORDERID
            // order.
            String query = "SELECT PAGEID, WIDGETID, ORDERID, USERID FROM AM_MYPAGE_LAYOUT ORDER BY PAGEID, USERID, ORDERID";
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                int pageId = rs.getInt("PAGEID");
                int widgetId = rs.getInt("WIDGETID");
                int userId = rs.getInt("USERID");
                int orderId = rs.getInt("ORDERID");
                // Positions are built separately for each page and user pair, so every user's
                // layout starts from an empty grid.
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

                // Each column's start is the running sum of the widths before it. Widths 4, 4, 4,
                // 0 give starts 0, 4, 8, 12.
                for (int i = 1; i < widgetStartPosInARow.length; i++) {
                    widgetStartPosInARow[i] = widgetStartPosInARow[i - 1] + widthOfEachColumns[i - 1];
                }
                
                String insertWidgetPosQuery = "insert into AM_MYPAGE_WIDGETS_POSITION (PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) values (?, ?, ?, ?, ?, ?, ?)";
                ps = AMConnectionPool.getPreparedStatement(insertWidgetPosQuery);
                List<Integer> widgetList = entry.getValue();

                for (Integer widgetid : widgetList) {
                    // The widget's column is its ORDERID modulo the page's column count. A count
                    // of 0 throws here, and so does a layout row whose page has no AM_MYPAGES row,
                    // because the missing count is unboxed. Either case ends in the catch with the
                    // flag unset.
                    int index = (orderidList.get(orderidIndex)) % noofcolumns;
                    int widgetWidth = widthOfEachColumns[index];
                    // Widgets in the same column stack downwards in steps of the default height.
                    // The third widget in a column gets row 28.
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
                ps.executeBatch();
                ps.clearBatch();
            }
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
     * Converts page column percentages into widths on a 12-unit grid. Each of the first
     * noofcolumns widths is floored, and the units lost to flooring go back, one each, to the
     * leftmost columns that had a fraction. Example: 33, 33, 34, 0 with 3 columns gives exact
     * 3.96, 3.96, 4.08 and floors 3, 3, 4 (sum 10). The remainder of 2 goes to the first two
     * columns, giving 4, 4, 4, 0. Entries at or beyond noofcolumns stay 0. noofcolumns must not
     * exceed the list size.
     */
    public static int[] calculateColumnWidthsFromPercentages(List<Integer> percentages, int noofcolumns) {
        int totalColumns = 12;
        int percentageArrLength = percentages.size();
        int[] widths = new int[percentageArrLength];
        double[] exactWidths = new double[percentageArrLength];
        for (int i = 0; i < noofcolumns; i++) {
            exactWidths[i] = (percentages.get(i) / 100.0) * totalColumns;
            widths[i] = (int) Math.floor(exactWidths[i]);
        }
        int remainder = totalColumns - java.util.Arrays.stream(widths).sum();
        // A column gains at most one unit, because it stops once it reaches the ceiling of its
        // exact width, so the loop ends after one pass plus one. If the percentages add up to more
        // than 100, the remainder is negative and nothing is adjusted.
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
            // Fresh installs only record the flag. The schema change below runs once on upgraded
            // installs.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
            } else if (!DBUtil.hasGlobalConfigValue("am.admin.menus.user.role.column.added")) {
                DBUtil.addColumn("Admin_VMenu", "UserRole", "VARCHAR", "255", "", true);
                DBUtil.addColumn("Admin_HMenu", "UserRole", "VARCHAR", "255", "", true);

                // MSSQL has no BOOL type, so BIT with a default of 0 is used there.
                String booleanColumnType = DBQueryUtil.isMssql() ? "BIT" : "BOOL";
                String defaultValue = DBQueryUtil.isMssql() ? "0" : "FALSE";

                DBUtil.addColumn("Admin_VMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT " + defaultValue, true);
                DBUtil.addColumn("Admin_HMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT " + defaultValue, true);

                // The TYPE column marks whether the old columns are still present. Dropping them
                // again would fail.
                if (DBUtil.isColumnExists("Admin_VMenu", "TYPE")) {
                    DBUtil.dropColumns("Admin_VMenu", new String[] { "TYPE", "D_ADMIN" });
                }
                if (DBUtil.isColumnExists("Admin_HMenu", "TYPE")) {
                    DBUtil.dropColumns("Admin_HMenu", new String[] { "IS_MULTIPAGE", "ACT_METHOD", "TYPE", "MENU_TYPE", "D_ADMIN", "SERVICE" });
                }
                // This drop is not guarded. If it throws, the flag stays unset and the whole block
                // runs again on the next start.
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


    /**
     * Records the migration failure with the Dashboard error tracker. An empty trace message
     * records nothing. If building the trace fails, a shorter message with the original
     * exception's text is recorded instead.
     */
    public static void meTrackWidgetPositionMigration (String message, Exception e) {
        try {
            String traceMessage = DashboardUtil.generateErrorTraceMessage(message, e, 10, "Dashboard");
            if (traceMessage.length() <= 0) {
                return;
            }
            TrackerErrorUtil.insertorUpdateErrorLogDetails(traceMessage, "Dashboard");
        } catch (Exception ex) {
            ex.printStackTrace();
            TrackerErrorUtil.insertorUpdateErrorLogDetails("Widget Position METracking Failed for :: " + message + " :: " +e.getMessage(), "Dashboard");
        }
    }

    private void migrateSMSMOdemTable() {
        ResultSet rs = null;
        try {
            // Runs only until the flag reads true. A failed ALTER leaves the flag unset so the
            // change is tried again.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.smsmodem.table.altered")) {
                String actionTableAlterQuery = "";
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
			    DBUtil.checkAndInsertGlobalConfigValue("am.rum.region.column.added", "true");
                DBUtil.checkAndInsertGlobalConfigValue("am.rum.sslport.column.added", "true");
            }
            
            // Each table has its own flag. A failure on the second change does not undo or repeat
            // the first.
            if (!DBUtil.hasGlobalConfigValue("am.rum.region.column.added")) {
                DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGION", "VARCHAR", "255", null, true);
                DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGIONCODE", "VARCHAR", "255", null, true);
                AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.region.column.added", "true");
            }

            if (!DBUtil.hasGlobalConfigValue("am.rum.sslport.column.added")) {
                // The column is NOT NULL, so the default of 7443 fills it for existing agent rows.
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
        String query = "SELECT md.RESOURCEID,md.COMPONENTNAME,md.STATUS,md.POLL_FREQUENCY,mo.TYPE FROM AM_MONITOR_DISABLECOLLECTION md JOIN AM_MANAGEDOBJECT mo ON md.RESOURCEID = mo.RESOURCEID WHERE  md.COMPONENTNAME IN ('LOCKANDWAITS', 'OraclePDBLockAndWaits','BLOCKEDSESSIONS') AND MO.TYPE IN('ORACLE-DB-server','OraclePDB','ORACLE-DB-server-TEMPLATE','OraclePDB-TEMPLATE')";
        try {
            if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
               rs = AMConnectionPool.executeQueryStmt(query);
               while(rs.next()) {
                   int resourceID = rs.getInt("RESOURCEID");
                   String componentName = rs.getString("COMPONENTNAME");
                   boolean status = rs.getBoolean("STATUS"); // true means custom polling and false means polling disabled.
                   int pollFrequency = rs.getInt("POLL_FREQUENCY");
                   String type = rs.getString("TYPE");
                   // The query's TYPE filter limits type to the four values handled here, so it is
                   // never null.
                   switch (type) {
                       case "ORACLE-DB-server":
                       case "ORACLE-DB-server-TEMPLATE": {
                           // BLOCKEDSESSIONS rows are only collected. Lock-and-waits rows decide
                           // how each resource is treated.
                           if (componentName.equalsIgnoreCase("BLOCKEDSESSIONS")) {
                               // IDs are kept as strings so removeAll below matches them by String
                               // equality.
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
               blockedSessionsOrclResIds.removeAll(pollingDisabledOrclResIds);

               blockedSessionsPDBResIds.removeAll(customPollingPDBResIds);
               blockedSessionsPDBResIds.removeAll(pollingDisabledPDBResIds);
               
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(pollingDisabledOrclResIds), -1, "ORACLE-DB-server");
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(pollingDisabledPDBResIds), -1, "OraclePDB");

               // Move the remaining blocked sessions resource ids into Default Polling
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(blockedSessionsOrclResIds), 0, "ORACLE-DB-server");
               DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList<>(blockedSessionsPDBResIds), 0, "OraclePDB");
               // Migrate the lockandwaits/pdblockandwaits custom polling frequency into blockedsessions component of that resourceIDs.
               processPollingFrequencies(customPollingOrclResIdsVsFreq, "ORACLE-DB-server");
               processPollingFrequencies(customPollingPDBResIdsVsFreq, "ORACLEPDB");
               // The flag is written only after all updates succeed. An exception leaves it unset
               // and the whole migration runs again.
               DBUtil.checkAndInsertGlobalConfigValue(key, "true");
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }


	}
