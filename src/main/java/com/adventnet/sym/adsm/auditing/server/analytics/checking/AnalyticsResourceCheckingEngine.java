/*
 * Flags the first time an audit event pairs a reference (a user SID, an event source or a client
 * host) with a resource (a client host, a process name or a source) that has not been seen before
 * for the same domain and report. checkForUnusualResource takes the pair from the audit row,
 * chosen by the row's table name, and checks it against an in-memory cache. The cache is built
 * once, on the first call, by paging through every table listed in
 * AnalyticsCheckingEngine.unusualResourceTableColumns for each configured domain. When a pair is
 * new, sendUnsualResourceAlert stores an AUDUnusualResourceReport row, passes it to the alert
 * listener and adds the pair to the matching usual-baseline table.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertListener;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

//-------------------------------------------------Unusual Resource report checking--------------------------------------------------//

public class AnalyticsResourceCheckingEngine {

    /**
     * Shared cache with three keys: "updationDone" (a Boolean that gates the fast path),
     * "lastUpdatedTime" and "domainTable". The domain table is nested as domain name, then report
     * id (Long), then lowercased reference, then a list of lowercased resources.
     */
    private static Hashtable unusualResourceTable = new Hashtable();
    public static Logger logger = Logger.getLogger("AnalyticsLogger");
    /**
     * Guards only the first insertion of the "updationDone" key, so that only one caller starts
     * the cache load; later reads and writes of the nested tables take no lock.
     */
    private static Object resourceObjLock = new Object();
    /**
     * Bundle used to turn a message key from unusualReportsMessageMap into a localized alert
     * message.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Takes the reference and resource from the audit row and checks them against the cache. After
     * the cache is loaded, an unseen resource is added to the cache and raises an alert. Before
     * that, the first caller builds the cache and checks nothing for its own event. Any exception,
     * such as a null column value reaching toLowerCase, is printed and the event is dropped.
     */
    public static void checkForUnusualResource(Row r, String eventDomainName, Long reportId) {
        try {
            Long timeGenerated = 0L;
            try {
                // If reading TIME_GENERATED throws, for example because this row type lacks the
                // column, the time falls back to CREATION_TIME.
                timeGenerated = (Long) r.get("TIME_GENERATED");
            } catch (Exception e) {
                timeGenerated = (Long) r.get("CREATION_TIME");
            }
            String userOrSource = "";
            String clientOrProcess = "";
            String userOrSourceName = "";
            String processPath = "";
            String rowTableName = r.getTableName();
            // The three table checks pick different column pairs. Logon rows map user SID to
            // client host and also supply a display name. Computer-audit rows map source to
            // application. Logon/logoff rows map client host to source. For any other table both
            // values stay empty.
            if (rowTableName.equalsIgnoreCase("AUDLogonInfo")) {
                userOrSource = (String) r.get("USER_SID");
                clientOrProcess = (String) r.get("CLIENT_HOST_NAME");
                userOrSourceName = (String) r.get("USERNAME");
            }
            if (rowTableName.equalsIgnoreCase("AUDComputerAuditInfo")) {
                userOrSource = (String) r.get("SOURCE");
                clientOrProcess = (String) r.get("APPLICATION_NAME");
                // The full application value is kept as the process path, and clientOrProcess is
                // cut down to the file name.
                processPath = clientOrProcess;
                if (clientOrProcess.contains(".")) {
                    // Keeps the text after the last backslash, so "C:\Windows\System32\cmd.exe"
                    // becomes "cmd.exe". With no backslash, lastIndexOf gives -1, the start index
                    // is 0 and the whole value is kept.
                    clientOrProcess=clientOrProcess.substring(clientOrProcess.lastIndexOf("\\")+1, clientOrProcess.length());
                }else{
                    // A value without a dot is set to null, which later skips the alert for this
                    // event.
                    clientOrProcess=null;
                }
            }
            if (rowTableName.equalsIgnoreCase("AUDLogonLogoffInfo")) {
                userOrSource = (String) r.get("CLIENT_HOST_NAME");
                clientOrProcess = (String) r.get("SOURCE");
            }

            // Both keys are lowercased so they match the cache, which lowercases database values
            // when it loads them.
            userOrSource = userOrSource.toLowerCase();
            clientOrProcess = clientOrProcess != null ? clientOrProcess.toLowerCase() : null;

            // Fast path, taken only after the load loop has set the flag to true.
            if ((unusualResourceTable.get("updationDone") != null) && ((Boolean) unusualResourceTable.get("updationDone"))) {
                Hashtable domainTable = (Hashtable) unusualResourceTable.get("domainTable");
                // Domains and reports that were not present at load time get empty tables here, so
                // their first resource always alerts.
                if(!domainTable.containsKey(eventDomainName)) {
                    domainTable.put(eventDomainName, new Hashtable());
                }
                Hashtable reportTable = (Hashtable) domainTable.get(eventDomainName);
                if (!reportTable.containsKey(reportId)) {
                    reportTable.put(reportId, new Hashtable());
                }
                Hashtable userTable = (Hashtable) reportTable.get(reportId);
                if (!userTable.containsKey(userOrSource)) {
                    userTable.put(userOrSource, new ArrayList());
                }

                ArrayList serverList = (ArrayList) userTable.get(userOrSource);
                // A null or empty resource still creates the reference's empty list but never adds
                // to it or alerts.
                if(clientOrProcess !=null && !clientOrProcess.equals("") ){
                    // A linear contains check on the list; only a resource missing from the list
                    // leads to an alert, so each pair alerts at most once while the cache lives.
                    if (!serverList.contains(clientOrProcess)) {
                        serverList.add(clientOrProcess);
                        sendUnsualResourceAlert(userOrSource, userOrSourceName, reportId, clientOrProcess, timeGenerated,eventDomainName, processPath);
                    }
                }
            } else {
                
                // The check-and-insert happens inside the lock, so of several concurrent first
                // callers only one sees the key as missing and builds the cache. The others take
                // neither branch on later calls until the flag turns true.
                Boolean updationCheck = false;
                synchronized (resourceObjLock) {
                    if (!unusualResourceTable.containsKey("updationDone")) {
                        unusualResourceTable.put("updationDone", false);
                        updationCheck = true;
                    }
                }
                if (updationCheck) {
                    unusualResourceTable.put("updationDone", false);
                    Hashtable domainTable = new Hashtable();
                    unusualResourceTable.put("domainTable", domainTable);
                    // Each entry in the configured domain list is read as Properties, and its
                    // DOMAIN_NAME keys one branch of the cache.
                    ArrayList domainList = DomainHandler.getConfiguredList(1L);
                    for (Object object : domainList) {
                        Properties properties = (Properties) object;
                        String inputDomainName = properties.getProperty("DOMAIN_NAME");
                        if (!domainTable.containsKey(inputDomainName)) {
                            domainTable.put(inputDomainName, new Hashtable());
                        }
                        // Each key is a baseline table name. Its value maps "source" and
                        // "destination" to the column names used as the reference and resource
                        // keys.
                        Set<String> tableNameAllKeys = AnalyticsCheckingEngine.unusualResourceTableColumns.keySet();
                        for (String tableNameKey : tableNameAllKeys) {
                            int valueCount = 0;
                            if (AnalyticsCheckingEngine.analyticsDebuggingLogEnabled) {
                                String extraLog = "unusualResource: for tableName:" + tableNameKey + " ,for domainName:" + inputDomainName;
                                AnalyticsCheckingEngine.printMemoryDetails(extraLog);
                            }
                            String normalTableName = tableNameKey;
                            HashMap cols = (HashMap) AnalyticsCheckingEngine.unusualResourceTableColumns.get(tableNameKey);
                            Column col = Column.getColumn(normalTableName, "DOMAIN_NAME");
                            // Rows are limited to the current domain. The user-computer mapping
                            // table gets an extra condition on USER_SID.
                            Criteria criteria = new Criteria(col, inputDomainName, 0);
                            if (normalTableName.equalsIgnoreCase("AUDUsualUserComputerMapping")) {
                                Column col2 = Column.getColumn(normalTableName, "USER_SID");
                                criteria = criteria.and(new Criteria(col2, null, 1));
                            }
                            
                            // This count sets the upper bound of the paging loop below.
                            int rowCount = AnalyticsCheckingEngineUtil.getRowCountOfAnalyticsTable(normalTableName,inputDomainName, false, false);
                            if (AnalyticsCheckingEngine.analyticsDebuggingLogEnabled) {
                                logger.log(Level.INFO, "unusualResource: rowCount:" + rowCount + " for table:" + tableNameKey);
                            }
                            Table table = Table.getTable(normalTableName);
                            SelectQuery sq = new SelectQueryImpl(table);
                            sq.setCriteria(criteria);
                            sq.addSelectColumn(Column.getColumn(normalTableName, (String) cols.get("source")));
                            sq.addSelectColumn(Column.getColumn(normalTableName, (String) cols.get("destination")));
                            sq.addSelectColumn(Column.getColumn(normalTableName, "REPORT_ID"));
                            // Process baselines use PROCESS_UNIQUE_ID as their id column, and
                            // every other table uses UNIQUE_ID. The same column is both selected
                            // and used for sorting, which keeps the page order fixed from one
                            // query to the next.
                            if (normalTableName.equalsIgnoreCase("AUDUsualProcesses")) {
                                sq.addSelectColumn(Column.getColumn(normalTableName, "PROCESS_UNIQUE_ID"));
                            } else {
                                sq.addSelectColumn(Column.getColumn(normalTableName, "UNIQUE_ID"));
                            }
                            if (normalTableName.equalsIgnoreCase("AUDUsualProcesses")) {
                                sq.addSortColumn(new SortColumn(Column.getColumn(normalTableName, "PROCESS_UNIQUE_ID"), true));
                            } else {
                                sq.addSortColumn(new SortColumn(Column.getColumn(normalTableName, "UNIQUE_ID"), true));
                            }
                            int startRange = 0;
                            // Pages hold at most 50000 rows. With 120000 rows the end bound moves
                            // 50000, then 100000, then is clamped to 120000.
                            int endRange = (rowCount > 50000) ? 50000 : rowCount;
                            while (startRange < rowCount) {
                                int range = endRange - startRange;
                                logger.log(Level.INFO, "Map updation:startRange:" + startRange + ", endRange:" + endRange + " ,range:" + range);
                                // The range for this query is set before the bounds move forward
                                // for the next pass.
                                sq.setRange(new Range(startRange, range));
                                startRange = endRange + 1;
                                endRange = (endRange + 50000) > rowCount ? rowCount : endRange + 50000;
                                DataObject initialDO = CommonUtil.getPersistence().get(sq);
                                if (!initialDO.isEmpty()) {
                                    Iterator<Row> iter = initialDO.getRows(normalTableName);
                                    while (iter.hasNext()) {
                                        Row row = iter.next();
                                        // A null source or destination value makes toLowerCase
                                        // throw here. That ends the whole load through the outer
                                        // catch and leaves "updationDone" false.
                                        String userName = ((String) row.get((String) cols.get("source"))).toLowerCase();
                                        String serverName = ((String) row.get((String) cols.get("destination"))).toLowerCase();
                                        long reportIdTemp = (Long) row.get("REPORT_ID");
                                        // The domain branch always exists at this point, because
                                        // it was created before the table loop.
                                        Hashtable reportTable = (Hashtable) domainTable.get(inputDomainName);
                                        if (!reportTable.containsKey(reportIdTemp)) {
                                            reportTable.put(reportIdTemp, new Hashtable());
                                        }
                                        Hashtable userTable = (Hashtable) reportTable.get(reportIdTemp);
                                        if (!userTable.containsKey(userName)) {
                                            userTable.put(userName, new ArrayList());
                                        }
                                        ArrayList serverList = (ArrayList) userTable.get(userName);
                                        if (!serverList.contains(serverName)) {
                                            serverList.add(serverName);
                                            // The count is used only for the debug log below.
                                            valueCount++;
                                        }
                                    }
                                }
                            }
                            if (AnalyticsCheckingEngine.analyticsDebuggingLogEnabled) {
                                String extraLog = "unusualResource: map updation done for table:" + tableNameKey + " ,count:" + valueCount;
                                AnalyticsCheckingEngine.printMemoryDetails(extraLog);
                            }
                        }
                    }
                    // The timestamp is only stored here. The flag is set last so that the fast
                    // path opens only after every domain and table has loaded.
                    unusualResourceTable.put("lastUpdatedTime", System.currentTimeMillis());
                    unusualResourceTable.put("updationDone", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores one unusual-resource report row, sends it to the alert listener and then writes the
     * pair to the baseline table for its activity. Any failure, such as a null referenceName or a
     * missing activityId, is printed and the remaining steps are skipped.
     */
    public static void sendUnsualResourceAlert(String referenceSid, String referenceName, Long reportId, String unusualResource, Long timeGenerated, String eventDomainName, String processPath) {
        try {

            Row unusualResourceRow = new Row("AUDUnusualResourceReport");

            // If a display name is known, both SID and name are stored. Otherwise the SID is
            // stored as REFERENCE_NAME, so the message always has a reference to show.
            if(!(referenceName.equals(""))) {
                unusualResourceRow.set("REFERENCE_SID", referenceSid);
                unusualResourceRow.set("REFERENCE_NAME", referenceName);
            } else {
                unusualResourceRow.set("REFERENCE_NAME", referenceSid);
            }
            unusualResourceRow.set("REPORT_ID", reportId);
            unusualResourceRow.set("UNUSUAL_RESOURCE", unusualResource);
            unusualResourceRow.set("TIME_GENERATED", timeGenerated);
            unusualResourceRow.set("DOMAIN_NAME", eventDomainName);
            // The activity id and type are looked up from the report id. Unboxing activityId to
            // int throws if the map has no such entry.
            HashMap activityMap = AnalyticsCheckingEngineUtil.getActivityMapFromReferenceTable(reportId);
            int activityId = (Integer) activityMap.get("activityId");
            String activityType = (String) activityMap.get("activityType");
            unusualResourceRow.set("ACTIVITY_ID", activityMap.get("activityId"));
            unusualResourceRow.set("ACTIVITY_TYPE", activityMap.get("activityType"));
            // This plain message is kept unless a localized key exists for the activity and
            // formats without error.
            String message="activity: "+activityMap.get("activityType") + ", reference Object:" + unusualResourceRow.get("REFERENCE_NAME") + " , unsual resource was: "+unusualResource;
            // The message map is filled on first use, and it is checked again afterwards because
            // loading may leave it null or empty.
            if (AnalyticsCheckingEngine.unusualReportsMessageMap == null) {
                AnalyticsCheckingEngineUtil.setunusualReportsMessageMap();
            }
            if (AnalyticsCheckingEngine.unusualReportsMessageMap != null && AnalyticsCheckingEngine.unusualReportsMessageMap.size() > 0) {
                String messageKey = (String) AnalyticsCheckingEngine.unusualReportsMessageMap.get(activityId);
                if (messageKey != null && !messageKey.equals("")) {
                    try{
                        // The message arguments are passed in the order: resource, reference name,
                        // activity type.
                        message = rb.handleGetObject(messageKey,new String[]{unusualResource, (String) unusualResourceRow.get("REFERENCE_NAME"), (String) activityMap.get("activityType")});
                    }catch(Exception ex){
                        logger.log(Level.INFO, "messageKey: "+messageKey+" unusualResource: "+unusualResource+" REFERENCE_NAME: "+(String) unusualResourceRow.get("REFERENCE_NAME")+" activityType: "+(String) activityMap.get("activityType"));
                        ex.printStackTrace();
                    }
                }
            }
            unusualResourceRow.set("MESSAGE", message);
            unusualResourceRow.set("NOTES", "");
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            dataObject.addRow(unusualResourceRow);
            // The report row is written to the database before the listener is called, and the
            // listener receives that same row object.
            CommonUtil.getPersistence().add(dataObject);
            
			AnalyticsAlertListener.getInstance().process(unusualResourceRow);
			
            // update usual table too
            Row toBeAddedUsualRow = null;
            // The baseline row keeps this pair as usual when a later cache load reads the tables
            // again, since the in-memory cache was already updated by the caller. Activity 3
            // writes to AUDUsualUserComputerMapping, 6 to AUDUsualClientServerMapping and 11 to
            // AUDUsualProcesses with the full path. Any other activity writes no baseline row.
            if(activityId == 3) {
                toBeAddedUsualRow = new Row("AUDUsualUserComputerMapping");
                toBeAddedUsualRow.set("USERNAME", referenceName);
                toBeAddedUsualRow.set("USER_SID", referenceSid);
                toBeAddedUsualRow.set("SERVER_NAME", unusualResource);
                toBeAddedUsualRow.set("LAST_ACCESS_TIME", timeGenerated);
                toBeAddedUsualRow.set("REPORT_ID", reportId);
                toBeAddedUsualRow.set("ACTIVITY_ID", activityId);
                toBeAddedUsualRow.set("ACTIVITY_TYPE", activityType);
                toBeAddedUsualRow.set("DOMAIN_NAME", eventDomainName);
            } else if(activityId == 6) {
                toBeAddedUsualRow = new Row("AUDUsualClientServerMapping");
                toBeAddedUsualRow.set("CLIENT_NAME", referenceSid);
                toBeAddedUsualRow.set("SERVER_NAME", unusualResource);
                toBeAddedUsualRow.set("LAST_ACCESS_TIME", timeGenerated);
                toBeAddedUsualRow.set("REPORT_ID", reportId);
                toBeAddedUsualRow.set("ACTIVITY_ID", activityId);
                toBeAddedUsualRow.set("ACTIVITY_TYPE", activityType);
                toBeAddedUsualRow.set("DOMAIN_NAME", eventDomainName);
            } else if(activityId == 11){
                toBeAddedUsualRow = new Row("AUDUsualProcesses");
                toBeAddedUsualRow.set("SOURCE", referenceSid);
                toBeAddedUsualRow.set("PROCESS_NAME", unusualResource);
                toBeAddedUsualRow.set("PROCESS_PATH", processPath);
                toBeAddedUsualRow.set("LAST_ACCESS_TIME", timeGenerated);
                toBeAddedUsualRow.set("REPORT_ID", reportId);
                toBeAddedUsualRow.set("ACTIVITY_ID", activityId);
                toBeAddedUsualRow.set("ACTIVITY_TYPE", activityType);
                toBeAddedUsualRow.set("DOMAIN_NAME", eventDomainName);
            }
            // The baseline write uses its own DataObject, separate from the report row's, and runs
            // only for the three activity ids above.
            if (toBeAddedUsualRow != null) {
                DataObject dataObject2 = CommonUtil.getPersistence().constructDataObject();
                dataObject2.addRow(toBeAddedUsualRow);
                CommonUtil.getPersistence().add(dataObject2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
