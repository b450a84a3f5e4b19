/*
 * Keeps the database records for audited print servers and their printers in step with what the
 * administrator selects and what a server reports, and starts or stops the matching event
 * collection. Server-level state is kept as flag bits in MACHINE_TYPE_LONG of
 * AUDComputerEventRead. Printer-level state is kept in AudPrinterDetails, and the shared printers
 * a host reports are kept in ADSMPrinterGeneralDetails. Several changes end by writing a
 * "print_<server>_<domain>" key into PrintServerEnabled.printServerStatus and calling
 * PrinterAuditingListener.updateEnabledPrinters, so that the shared map and the listener follow
 * the tables. Errors are mostly printed and turned into false, zero, empty or null results instead
 * of being thrown.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentConfUpdateUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PrintHandler {

    /**
     * Parallel to the next two arrays by index: entry i names a property of a reported printer,
     * sharePropColumns[i] names the column it is stored in, and sharePropDataType[i] says how its
     * value is converted. All three arrays must keep the same length and order.
     */
    private static String[] printShareProps = {"PrinterName", "domainName", "PortName", "hComputer", "SharedName"};
    private static String[] sharePropColumns = {"PRINTER_NAME", "DOMAIN_NAME", "PORT_NAME", "HOST_COMPUTER", "IS_SHARED"};
    private static String[] sharePropDataType = {"String", "String", "String", "String", "Boolean"};
    public static final String PRINTER_TABLE_NAME = "AudPrinterDetails";
    public static final String SHARE_TABLE_NAME = "ADSMPrinterGeneralDetails";
    public static final String PRINTER_CLUSTER_NODE = "AUDPrintClusterNode";
    public static final String PRINTER_CLUSTER_GENERAL = "ADSMPrintClusterNodeGeneralDetails";
    /**
     * Resource bundle used to turn stored message keys into display text.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    public static HashMap<String, ArrayList<String>> printerNameList = new HashMap<>();
    private static Logger logger = Logger.getLogger(PrintHandler.class.getName());

    /**
     * Replaces the shared-printer rows recorded for one host with the list in shareProperties. Its
     * "printers" entry holds one Properties per printer, and each property is wrapped in a list.
     * The method returns the data object of the rows it built. That object stays empty when no
     * properties are given or when the old rows could not be deleted. After the rows are stored,
     * the AudPrinterDetails rows of the host are trimmed to the reported names.
     */
    public static DataObject updateSharesForServer(String domainName, Properties shareProperties, String computerName) {
        DataObject shareDO = null;
        try{
            // Local list of reported printer names, separate from the static field of the same
            // name; it decides which AudPrinterDetails rows survive the trim.
            ArrayList printerNameList = new ArrayList();
            shareDO = CommonUtil.getPersistence().constructDataObject();
            // A null or empty shareProperties leaves the existing rows untouched and returns the
            // empty data object.
            if (shareProperties != null && !shareProperties.isEmpty()) {
                //First delete the existing entries
                if (deleteTableRows("\\\\" + computerName, SHARE_TABLE_NAME, "HOST_COMPUTER")) {

                    ArrayList shareList = (ArrayList) shareProperties.get("printers");
                    for (Object object : shareList) {
                        Row shareRow = new Row(SHARE_TABLE_NAME);
                        Properties properties = (Properties) object;
                        for (int i = 0; i < printShareProps.length; i++) {
                            // Only the first element of each property list is used; a missing or
                            // empty list leaves the column unset.
                            ArrayList arrayList = (ArrayList) properties.get(printShareProps[i]);
                            if (arrayList != null && !arrayList.isEmpty()) {
                                String shareProperty = (String) arrayList.get(0);
                                if (sharePropDataType[i].equalsIgnoreCase("Long")) {
                                    shareRow.set(sharePropColumns[i], CommonUtil.getLong(shareProperty));
                                } else if (sharePropDataType[i].equalsIgnoreCase("Boolean")) {
                                    // The share flag is derived from the share name: any non-empty
                                    // SharedName gives true, an empty one gives false.
                                    shareRow.set(sharePropColumns[i], shareProperty.length() > 0);
                                } else {
                                    if (sharePropColumns[i].equalsIgnoreCase("PRINTER_NAME")) {
                                        // Only PRINTER_NAME values are collected, since only they
                                        // are needed for the trim that follows.
                                        printerNameList.add(shareProperty);
                                    }
                                    shareRow.set(sharePropColumns[i], shareProperty);
                                }
                            }
                        }
                        // The domain passed in overrides any domainName value taken from the
                        // printer's own properties.
                        shareRow.set("DOMAIN_NAME", domainName);
                        shareDO.addRow(shareRow);
                    }
                    
                    // All new rows are added in one persistence call after the loop, and only then
                    // is AudPrinterDetails trimmed.
                    CommonUtil.getPersistence().add(shareDO);
                    updatePrinterTable(printerNameList, computerName, domainName);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return shareDO;
    }

    /**
     * Deletes the AudPrinterDetails rows of the host whose printer name is not in printersList, so
     * printers that are no longer reported stop being audited. The host's OBJECT_GUID is resolved
     * by NAME within domainName. When the host belongs to another domain, getComputerName throws
     * ACCESS DENIED, which is caught here and only printed.
     */
    public static void updatePrinterTable(ArrayList printersList, String computerName, String domainName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), getComputerName(computerName, "NAME", "OBJECT_GUID", domainName), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "PRINTER_NAME"), printersList.toArray(), QueryConstants.NOT_IN));
            CommonUtil.getPersistenceLite().delete(criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of tableName whose columnName equals the given value. A true result only
     * means the delete call did not throw; it does not mean any row matched.
     */
    public static boolean deleteTableRows(String computerName, String tableName, String columnName) {
        boolean isDeleted = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn(tableName, columnName),
                    computerName, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria);
            isDeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Removes a print server in order: its configuration in AUDComputerEventRead, then all its
     * printers, then its status key is set to false, then listener state and computer details are
     * refreshed. If the first step throws, the later steps are skipped and false is returned.
     */
    public static boolean deletePrintServer(String guidName, String machineName, String domainName) {
        boolean isDeleted = false;
        try {
            deletePrintServerRow(guidName, machineName, domainName);

            //Delete printers information from AudPrinterDetails table.
            Criteria criteria2 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), guidName, QueryConstants.EQUAL);
            CommonUtil.getPersistenceLite().delete(criteria2);

            // Same key format as in startThread and enableDiablePrintServers; for example, machine
            // "PS1" in domain "EXAMPLE" gives "print_PS1_EXAMPLE".
            String serverStatusKey = "print_" + machineName + "_" + domainName;
            PrintServerEnabled.printServerStatus.put(serverStatusKey, false);
            isDeleted = true;

            PrinterAuditingListener.updateEnabledPrinters();
            EventDataUtil.getComputerDetails(domainName, machineName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Loads the server's AUDComputerEventRead row by GUID and either deletes its collection task
     * or only clears its print flags. It then updates the agents and removes the printer log
     * entries. A non-zero DC id from ComputerAgentUtil marks a server reached through a DC agent;
     * the agent update is then sent for the DC id instead of the server's COMPUTER_ID.
     */
    public static void deletePrintServerRow(String guidName, String machineName, String domainName) throws Exception {
        //Remove the print server configuration of the specified computer.
        Criteria guidCriteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), guidName, QueryConstants.EQUAL);
        DataObject serversDO = CommonUtil.getPersistence().get("AUDComputerEventRead", guidCriteria);

        Row printRow = serversDO.getRow("AUDComputerEventRead");
        ArrayList<Long> computerIdList = new ArrayList<>();
        computerIdList = new ArrayList<>();
        computerIdList.add((Long) printRow.get("COMPUTER_ID"));
        ArrayList<Long> deletedComputerList = new ArrayList<>();
        Long dcId = ComputerAgentUtil.getDcIdFromGuid(guidName);
        boolean isSync = true, isDCAgent = false;
        if (!dcId.equals(0L)) {
            isDCAgent = true;
            computerIdList = new ArrayList<>();
            computerIdList.add(dcId);
        }
        if (printRow != null) {
            
            Long mcType = (Long) printRow.get("MACHINE_TYPE_LONG");
            // When machineTypeEquals matches the type against the print flag or its doubled value,
            // the row's Task_Input entry is deleted. For a server without a DC agent, the agent is
            // uninstalled here using the print flag value, and the later call with 1L is skipped.
            if (MachineTypeUtil.machineTypeEquals(mcType, Arrays.asList(new Long[]{68719476736L, 137438953472L}))) {
                Criteria taskCrit = new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"),(Long) printRow.get("INSTANCE_ID"), QueryConstants.EQUAL);
                if (!isDCAgent) {
                    isSync = false;
                    deletedComputerList.add((Long) printRow.get("COMPUTER_ID"));
                    AgentConfUpdateUtil.uninstallOrSyncUpdatedServers(computerIdList, deletedComputerList, "uninstallAgent", 68719476736L);
                }
                logger.log(Level.INFO, "[MEMBER_SERVER_EVENTS_SCHEDULER] [PrintHandler:173] Delete InstanceId: " + (Long) printRow.get("INSTANCE_ID"));
                CommonUtil.getPersistenceLite().delete(taskCrit);
            } else {
                //clear the print enabled and unlicensed print bits
                Long printerMcType = 68719476736L;
                        // For example, a type of 68719476736 + 16 becomes 16 after both lines, and
                        // a type holding 137438953472 + 16 also becomes 16; all other bits are
                        // untouched.
                        mcType = mcType & ~printerMcType;
                        mcType = mcType & ~(printerMcType * 2);                        

                printRow.set("MACHINE_TYPE_LONG", mcType);
                serversDO.updateRow(printRow);

            }
            // isSync stays true for DC-agent servers and for servers that only had their flags
            // cleared, so their agent configuration is updated with 1L.
            if (isSync) {
                AgentConfUpdateUtil.uninstallOrSyncUpdatedServers(computerIdList, deletedComputerList, "uninstallAgent", 1L);
            }
            // The row change is saved before the printer log entries are removed.
            CommonUtil.getPersistence().update(serversDO);
            NonSecurityLogUtil.deleteLogEntries(guidName, machineName, domainName, NonSecurityLogUtil.PRINTER_LOG_ID);
        }
    }

    /**
     * Strips every two-backslash sequence from the machine name (for example, \\PS1 becomes PS1)
     * and builds the status key from the stripped name. It then constructs a PrinterListenerThread
     * for the server, without keeping a reference to it. The status map records true only when the
     * constructor finishes without an exception, and false otherwise.
     */
    public static boolean startThread(String machineName, String domainName, String guidName) {
        machineName = machineName.replace("\\\\", "");
        boolean isThreadStarted = false;
        String serverStatusKey = "print_" + machineName + "_" + domainName;
        try {
            new PrinterListenerThread(machineName, domainName, guidName);
            isThreadStarted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PrintServerEnabled.printServerStatus.put(serverStatusKey, isThreadStarted);
        return isThreadStarted;
    }

    /**
     * Counts the servers of one domain in AUDComputerEventRead, joined to
     * ADSMComputerGeneralDetails by OBJECT_GUID, whose MACHINE_TYPE_LONG holds either the print
     * flag or its doubled value. Returns 0 when the query fails.
     */
    public static int getConfiguredServerCount(String domainName, String searchCriteria) {

        int count = 0;
        try {

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT COUNT(*) FROM AUDComputerEventRead JOIN ADSMComputerGeneralDetails ON AUDComputerEventRead.OBJECT_GUID = ADSMComputerGeneralDetails.OBJECT_GUID ");
            queryBuilder.append("WHERE ADSMComputerGeneralDetails.DOMAIN_NAME= ? ");
            String dbServerName = CommonUtil.getDBServerName();
            // The SQL text depends on the database: MySQL gets the bitwise AND on the plain
            // literal, and other databases get the literal cast to BIGINT. The domain is bound as
            // the only parameter.
            if (dbServerName.equalsIgnoreCase("mysql")) {
                queryBuilder.append("AND ((MACHINE_TYPE_LONG&68719476736=68719476736) OR (MACHINE_TYPE_LONG&137438953472=137438953472))");
            } else {
                queryBuilder.append("AND ((MACHINE_TYPE_LONG&CAST(68719476736 AS BIGINT)=68719476736) OR (MACHINE_TYPE_LONG&CAST(137438953472 AS BIGINT)=137438953472))");
            }
            count = QueryUtil.getRowsCountPS(queryBuilder.toString(), Arrays.asList(new Object[]{domainName}));
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    /**
     * Enables or disables each server in objectGuidList. For each one it swaps the print flag
     * bits, updates the admin status and schedule, sets IS_ENABLED and MODIFIED_TIME on all its
     * printers, writes its status key, and starts or stops event fetching. Returns true if at
     * least one server was processed; a GUID without both server and printer rows is skipped
     * silently. The domainName argument is replaced by each GUID's own domain.
     */
    public static boolean enableDiablePrintServers(boolean enableOrDiable, ArrayList objectGuidList, String domainName, HashMap guidComputerNameMap) {
        boolean success = false;
        // Names and domains for all GUIDs are read in one query before the loop; in each value
        // list, index 0 is the computer name and index 1 its domain.
        HashMap<String, ArrayList<String>> guidComputerDomainMap = getComputerDomainNameMap(objectGuidList);
        try {
            
            for (int i = 0; i < objectGuidList.size(); i++) {
                String Objectguid = objectGuidList.get(i).toString();
                ArrayList<String> printerData = guidComputerDomainMap.get(Objectguid);
                String serverName = printerData.get(0).toString();
                domainName = printerData.get(1).toString();
                Criteria criteria1 = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), null, QueryConstants.NOT_EQUAL);
                Criteria criteria = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), null, QueryConstants.NOT_EQUAL);
                if (Objectguid != null) {
                    criteria = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), Objectguid, QueryConstants.EQUAL);
                    criteria1 = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), Objectguid, QueryConstants.EQUAL);
                }
                Long time = System.currentTimeMillis();
                // Enabling requires isLicensed to pass for the GUID; disabling is always allowed.
                if ((enableOrDiable && isLicensed(Objectguid)) || !enableOrDiable) {
                    DataObject serverDO = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria1);
                    DataObject printDO = CommonUtil.getPersistence().get(PRINTER_TABLE_NAME, criteria);

                    // Both a server row and at least one printer row must exist.
                    if (!serverDO.isEmpty() && !printDO.isEmpty()) {
                        Row serverRow = serverDO.getFirstRow("AUDComputerEventRead");

                        Long machineType = (Long) serverRow.get("MACHINE_TYPE_LONG");

                        Long mcType = 68719476736L;
                        //disable print servers
                        if (!enableOrDiable) {
                            //disable schedule, if schedule exists.
                            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{8L, 128L}))) {
                                EventSchedulerUtil.enableDisableScheduler((Long) serverRow.get("SCHEDULE_ID"), "Disable");
                            }
                            // Admin status 4 is set only when the type holds none of the listed
                            // values; a type holding any of them keeps its current admin status.
                            if (!MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L, 64L, 128L, 16L, 1024L}))) {
                                MSHandler.updateAdminStatus((Long) serverRow.get("INSTANCE_ID"), 4);
                            }
                            // Disabling sets the doubled value and clears the print flag, so
                            // 68719476736 + 8 becomes 137438953472 + 8. Enabling does the reverse,
                            // so each branch leaves exactly one of the two set.
                            machineType = machineType | (mcType * 2);
                            machineType = machineType & ~mcType;
                        } else {
                            MSHandler.updateAdminStatus((Long) serverRow.get("INSTANCE_ID"), 3);
                             if ((MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{8L, 128L})))) {
                                EventSchedulerUtil.enableDisableScheduler((Long) serverRow.get("SCHEDULE_ID"), "Enable");
                            }
                            machineType = machineType | mcType;
                            machineType = machineType & ~(mcType * 2);
                        }
                        serverRow.set("MACHINE_TYPE_LONG", machineType);
                        serverDO.updateRow(serverRow);
                        //serverStaus change
                        serverName = serverName.replace("\\\\", "");
                        String serverStatusKey = "print_" + serverName + "_" + domainName;
                        PrintServerEnabled.printServerStatus.put(serverStatusKey, enableOrDiable);

                        //printers update
                        Iterator<Row> iterator = printDO.getRows(PRINTER_TABLE_NAME);
                        while (iterator.hasNext()) {
                            Row printRow = iterator.next();
                            printRow.set("IS_ENABLED", enableOrDiable);
                            printRow.set("MODIFIED_TIME", time);
                            printDO.updateRow(printRow);
                        }

                        // The server row is saved before fetching is started or stopped, and the
                        // printer rows only afterwards.
                        CommonUtil.getPersistence().update(serverDO);
                        boolean isAgent = (Boolean) serverRow.get("IS_AGENT");
                        // When enabling, fetch mode 5 starts a PrinterListenerThread and mode 3
                        // starts real-time fetching, both only for servers without an agent. When
                        // disabling, mode 3 fetching is stopped whether or not an agent is used,
                        // and mode 5 listener threads are not touched here.
                        int fetchMode = PrinterEventUtil.getPrintFetchMode(serverName, domainName);
                        if (enableOrDiable) {
                            if (fetchMode == 5 && !isAgent) {
                                startThread(serverName, domainName, Objectguid);
                            } else if (fetchMode == 3 && !isAgent) {
                                PrintEventData.runRealTimePrintEvent(serverName, domainName);
                            }
                        } else {
                            if (fetchMode == 3) {
                                PrintEventData.stopRealTimePrintEventFetch(serverName, domainName, Objectguid);
                            }
                        }
                        CommonUtil.getPersistence().update(printDO);
                        success = true;
                        EventDataUtil.getComputerDetails(domainName, serverName);
                    }
                }

            }
            // Runs once after all GUIDs, even when none was processed.
            PrinterAuditingListener.updateEnabledPrinters();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }
    
     /**
      * Finds a row of ADSMComputerGeneralDetails whose searchColumn equals the given value and
      * returns its receiveColumn, for example mapping NAME to OBJECT_GUID. Throws an exception
      * with the message ACCESS DENIED when the row's domain differs from domainName (compared
      * ignoring case). Any other failure, such as no matching row, is printed and yields the empty
      * string.
      */
     public static String getComputerName(String objectGuid, String searchColumn, String receiveColumn, String domainName) throws Exception{
       String computerName = "";
        try {
            
            Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", searchColumn), objectGuid, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
            Row row = dataObject.getFirstRow("ADSMComputerGeneralDetails");
            computerName = (String)(String) row.get(receiveColumn);
            String domName = (String)(String) row.get("DOMAIN_NAME");
            
            if(!domName.equalsIgnoreCase(domainName)){
                throw new Exception("ACCESS DENIED");
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            if("ACCESS DENIED".equalsIgnoreCase(ex.getMessage())){
                throw ex;
            }
        }
        return computerName;
    }
     /**
      * Maps each OBJECT_GUID to a two-element list [NAME, DOMAIN_NAME]. A null or empty argument
      * selects every computer with a non-null GUID. GUIDs without a row are simply absent from the
      * map, and a failed query yields an empty map.
      */
     public static HashMap<String, ArrayList<String>> getComputerDomainNameMap(ArrayList<String> objectGuidList){
         HashMap<String, ArrayList<String>> guidComputerDomainName = new HashMap<>();
         try{
             Criteria criteria = null;
             if(objectGuidList != null && !objectGuidList.isEmpty()){
                 criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"), objectGuidList.toArray(),QueryConstants.IN);
             }else{
                 criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails","OBJECT_GUID"), null, QueryConstants.NOT_EQUAL);
             }
             DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
             Iterator<Row> iterator = dataObject.getRows("ADSMComputerGeneralDetails");
             while (iterator.hasNext()) {
                 Row row = iterator.next();
                   ArrayList<String> dataList  = new ArrayList();
                   dataList.add((String)row.get("NAME"));
                   dataList.add((String)row.get("DOMAIN_NAME"));
                   guidComputerDomainName.put((String)row.get("OBJECT_GUID"), dataList);
             }                         
                 
         }catch (Exception ex){
             ex.printStackTrace();
         }
         return guidComputerDomainName;
     }

    /**
     * Counts shared-printer rows whose HOST_COMPUTER contains computerName. The asterisks are
     * wildcards in the LIKE criteria, so "PS1" also counts hosts such as \\PS10. Returns 0 on
     * error.
     */
    public static int getPrintersCount(String computerName) {

        int printersCount = 0;
        try {
            Criteria criteria = new Criteria(Column.getColumn(SHARE_TABLE_NAME, "HOST_COMPUTER"), "*" + computerName + "*", QueryConstants.LIKE);
            DataObject dataObject = CommonUtil.getPersistence().get(SHARE_TABLE_NAME, criteria);
            printersCount = dataObject.size(SHARE_TABLE_NAME);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return printersCount;
    }

    /**
     * Returns the audited printer names of one server, HTML-escaped for display; the list is empty
     * when there are no rows or the query fails.
     */
    public static ArrayList<String> getPrinters(String objectGuid) {

        ArrayList<String> printerList = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), objectGuid, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get(PRINTER_TABLE_NAME, criteria);
            Iterator<Row> iterator = dataObject.getRows(PRINTER_TABLE_NAME);
            while (iterator.hasNext()) {
                Row row = iterator.next();
                printerList.add(htmlEscape((String) row.get("PRINTER_NAME")));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return printerList;
    }

    /**
     * Builds one display entry per server that ServerConfigAPI returns for either print flag.
     * ENABLED is true only when the print flag itself is set. MESSAGE holds the resource text for
     * the stored key, or "-" when there is none, and PRINTERS_TOTAL_COUNT is the shared-printer
     * count from getPrintersCount.
     */
    public static ArrayList getConfiguredServers(String domainName, HashMap addnParamsMap) {
        ArrayList serverList = new ArrayList();

        try {
            ArrayList<Properties> list = ServerConfigAPI.getConfiguredServers(domainName, null, null, null, null, new long[]{68719476736L, 137438953472L}, 0);
            for (Properties psProperties : list) {
                Properties msProps = new Properties();
                Long mcType = (Long) psProperties.get("MACHINE_TYPE");
                boolean enabled = MachineTypeUtil.checkMachineTypeExists(mcType, Arrays.asList(new Long[]{68719476736L}));
                msProps.put("COMPUTER_NAME", psProperties.get("COMPUTER_NAME"));
                msProps.put("NAME", psProperties.get("COMPUTER_NAME"));
                msProps.put("ENABLED", enabled);
                msProps.put("OBJECT_GUID", psProperties.get("OBJECT_GUID"));
                msProps.put("PRINTERS_TOTAL_COUNT", getPrintersCount((String) psProperties.get("COMPUTER_NAME")));
                msProps.put("MESSAGE", psProperties.get("MESSAGE") != null ? rb.getString((String) psProperties.get("MESSAGE")) : "-");
                msProps.put("MODIFIED_TIME", psProperties.get("PRINTER_RECENT_EVENT_TIME"));
                serverList.add(msProps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return serverList;
    }

    /**
     * Reads the rows of AUDPrintJObsINqueue with the given UNIQUE_ID through a plain JDBC
     * connection. It returns one Properties per row holding the eight listed columns, with each
     * null column value stored as "-".
     */
    public static ArrayList getRows(Long uniqueId) {
        ArrayList serverList = new ArrayList();
        StringBuilder queryBuilder = new StringBuilder();
        String dbServerName = CommonUtil.getDBServerName();

        queryBuilder.append("SELECT * from AUDPrintJObsINqueue where UNIQUE_ID=" + uniqueId);
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            String query = queryBuilder.toString();
            resultSet = QueryUtil.executeQuery("Getting Configured Servers", statement, query);
            logger.fine("Debug Query : " + query);
            String[] columnNames = new String[]{"PRINTER_NAME", "FILE_NAME", "PAGES", "DOC_SIZE", "MACHINE_NAME", "USERNAME", "SERVERNAME", "COPIES"};
            while (resultSet.next()) {
                Properties msProps = new Properties();
                logger.fine("ResultSet : " + resultSet);
                for (int i = 0; i < columnNames.length; i++) {
                    logger.fine("columnNames : " + columnNames[i]);
                    String value = resultSet.getString(columnNames[i]);
                    msProps.put(columnNames[i], value != null ? value : "-");
                }
                serverList.add(msProps);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Each resource is closed in its own try block, so one failed close does not leave the
            // others open; the closing also runs after a query error.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        return serverList;
    }

    /**
     * Refuses a null GUID, and always grants a synced device or a server already configured for
     * printing. Otherwise it adds the type-16 server count to the print server count, subtracts
     * getPrintMemberServerCount, and adds one more when the GUID is not already an enabled member
     * server. The total is compared with the type-16 license count. For example, 3 + 2 - 1 gives
     * 4, plus 1 gives 5, and a license count of 4 then refuses. Any exception also refuses.
     */
    public static boolean isLicensed(String guid) {
        try {
            if (guid == null) {
                return false;
            }
            if (ServerConfigAPI.isConfiguredSyncedDevice(guid)) {
                logger.info("Requted to configure Synced device : granting permission blindly");
                return true;
            } else if (ServerConfigAPI.isConfiguredPrintServer(guid)) {
                return true;
            }
            int memberServersCount = ServerConfigAPI.getConfiguredServerCount(new long[]{16L});
            memberServersCount += ServerConfigAPI.getPrintServerCount();
            memberServersCount -= ServerConfigAPI.getPrintMemberServerCount(16L, false);
            memberServersCount = ServerConfigAPI.isEnableddMemberServer(guid, false) ? memberServersCount : memberServersCount + 1;
            if (memberServersCount > MSHandler.getLicenseCount(16L).intValue()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Returns null for null input; otherwise each of &, >, < and " is replaced by its entity.
     */
    public static String htmlEscape(String str) {
      if(str==null){
          return null;
      }
      String[] chars = new String[]{"&",">","<","\""};
      String[] vals = new String[]{"&amp;","&gt;","&lt;","&quot;"};
      // "&" must be replaced first. Otherwise the "&" inside entities added for the later
      // characters would be escaped again. Example: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
      for (int i = 0; i < chars.length; i++) {
          String s = chars[i];
          
              if(str != null && str.contains(s)){
                 str = str.replace(s, vals[i]);
              }
      }
      return str;
    }
    /**
     * Turns the four entities back into characters, handling "&amp;" first and the others in array
     * order. replaceAll reads each entity as a regular expression, which here matches literally
     * because none contains a special character.
     */
    public static String escapeRevert(String str) {
      if(str==null){
          return null;
      }
      String[] chars = new String[]{"&",">","<","\""};
      String[] vals = new String[]{"&amp;","&gt;","&lt;","&quot;"};
      for (int i = 0; i < vals.length; i++) {
          String s = vals[i];
          
              if(str != null && str.contains(s)){
                 str = str.replaceAll(s, chars[i]);
              }
      }
      return str;
    }
 
  /**
   * Records the selected printers of one server in AudPrinterDetails, pairing selectedObjectsList
   * and seletedPortList by index, so the port list must be at least as long as the printer list.
   * With action "all", the server is first flagged through addorUpdatePrinters and the fetch mode
   * is fixed at 5; any other action keeps the server's current fetch mode. The result becomes true
   * once every printer is written, so a later failure while starting the listener still returns
   * true.
   */
  public static boolean addUpdatePrintServer(HashMap selectedObjectsMap, boolean isLicensed, String domainName, String action){
        
        boolean isAddedUpdated = false;
        try{    Long time = System.currentTimeMillis();
        
                List SelectedObjectList = (List) selectedObjectsMap.get("selectedObjectsList");
                List seletedPortList =(List) selectedObjectsMap.get("seletedPortList");
                String serverName = (String) selectedObjectsMap.get("serverName");
                String serverGuid = (String) selectedObjectsMap.get("serverGuid");
                int fetchMode = 5;
                if(action.equalsIgnoreCase("all")){
                    addorUpdatePrinters(serverName,domainName,serverGuid,isLicensed);
                }else{
                    fetchMode = PrinterEventUtil.getPrintFetchMode(serverName, domainName);
                }
                
                for(int i=0; i< SelectedObjectList.size(); i++){
                    String printerName = (String) SelectedObjectList.get(i);
                    String portName = (String) seletedPortList.get(i);

                    // A printer is matched by name, port and server GUID together, so the same
                    // name on another port gets its own row.
                    Criteria printercriteria1 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "PRINTER_NAME"), printerName, QueryConstants.EQUAL);
                    Criteria printercriteria2 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "PORT_NAME"), portName, QueryConstants.EQUAL);
                    Criteria printercriteria3 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), serverGuid, QueryConstants.EQUAL);
                    Criteria printercriteria4 = printercriteria1.and(printercriteria2).and(printercriteria3);

                    DataObject printerDO = CommonUtil.getPersistence().get(PRINTER_TABLE_NAME, printercriteria4);
                    Row printerRow = null;
                    // An existing row is updated in place and a missing one is added; either way
                    // the row ends up enabled, with its MESSAGE cleared and the chosen fetch mode
                    // stored.
                    if (printerDO.isEmpty()) {
                        printerRow = new Row(PRINTER_TABLE_NAME);
                    } else {
                        printerRow = printerDO.getFirstRow(PRINTER_TABLE_NAME);
                    }

                    printerRow.set("PRINTER_NAME", printerName);
                    printerRow.set("OBJECT_GUID", serverGuid);
                    printerRow.set("IS_SHARED", true);
                    printerRow.set("PORT_NAME", portName);
                    printerRow.set("IS_ENABLED", true);                    //Enabled
                    printerRow.set("MODIFIED_TIME", time);
                    printerRow.set("MESSAGE", "");
                    printerRow.set("EVENT_FETCH_MODE", fetchMode);

                    if (printerDO.isEmpty()) {
                        printerDO.addRow(printerRow);
                        CommonUtil.getPersistence().add(printerDO);
                    } else {
                        printerDO.updateRow(printerRow);
                        CommonUtil.getPersistence().update(printerDO);
                    }
                    
                }
                isAddedUpdated = true;
                
                // The listener is started only for a newly flagged, licensed server; other actions
                // leave event collection as it is.
                if (action.equalsIgnoreCase("all") && isLicensed) {
                    PrinterEventUtil.startStopEventListener(fetchMode, 0, serverName, domainName, serverGuid);

                }
                PrinterAuditingListener.updateEnabledPrinters();
                EventDataUtil.getComputerDetails(domainName, serverName);
            } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return isAddedUpdated;
    }
  
  
  /**
   * Deletes the selected printer rows, matched by name, port and GUID as in addUpdatePrintServer.
   * Once the server has no printers left, it removes the server's print configuration and sets its
   * status key to false. Returns true when all of this completes without an exception.
   */
  public static boolean deletePrinters(HashMap selectedObjectsMap, boolean isLicensed, String domainName){
        
        boolean isAddedUpdated = false;
        try{    Long time = System.currentTimeMillis();
        
                List SelectedObjectList = (List) selectedObjectsMap.get("selectedObjectsList");
                List seletedPortList =(List) selectedObjectsMap.get("seletedPortList");
                String serverName = (String) selectedObjectsMap.get("serverName");
                String serverGuid = (String) selectedObjectsMap.get("serverGuid");
                
                
                for(int i=0; i< SelectedObjectList.size(); i++){
                    String printerName = (String) SelectedObjectList.get(i);
                    String portName = (String) seletedPortList.get(i);

                    Criteria printercriteria1 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "PRINTER_NAME"), printerName, QueryConstants.EQUAL);
                    Criteria printercriteria2 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "PORT_NAME"), portName, QueryConstants.EQUAL);
                    Criteria printercriteria3 = new Criteria(Column.getColumn(PRINTER_TABLE_NAME, "OBJECT_GUID"), serverGuid, QueryConstants.EQUAL);
                    Criteria printercriteria4 = printercriteria1.and(printercriteria2).and(printercriteria3);

                    CommonUtil.getPersistenceLite().delete(printercriteria4);
                    
                }
                
                //check for is no more printer left in the server
                ArrayList printerList = getPrinters(serverGuid);
                if(printerList.isEmpty()){
                    deletePrintServerRow(serverGuid, serverName, domainName);
            
                    String serverStatusKey = "print_" + serverName + "_" + domainName;
                    PrintServerEnabled.printServerStatus.put(serverStatusKey, false);
                }
                
                isAddedUpdated = true;
                
                PrinterAuditingListener.updateEnabledPrinters();
                
            } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return isAddedUpdated;
    }
  
    /**
     * Adds display fields to each server map that ServerConfigAPI returns for either print flag:
     * enabled state, listening state, printer counts, fetch-mode flags and a status message. The
     * maps are changed in place and added to the returned list. An exception stops the loop and
     * returns the servers built so far.
     */
    public static ArrayList<HashMap<String, Object>> getConfiguredServersEmber(String domainName, HashMap addnParamsMap, String searchCriteria, JSONObject serverInputParams, int count, String action) {
        ArrayList<HashMap<String, Object>> serverList = new ArrayList();

        try {
            ArrayList<HashMap<String, Object>> list = ServerConfigAPI.getConfiguredServersEmber(domainName, addnParamsMap, searchCriteria, null, null, new long[]{137438953472L, 68719476736L}, count, serverInputParams, action);

            for (HashMap<String, Object> printServer : list) {

                Properties msProps = new Properties();

                PrintSystemAPI.fillPrintServerDetails(printServer);
                Long mcType = (Long) printServer.get("MACHINE_TYPE");
                boolean enabled = MachineTypeUtil.checkMachineTypeExists(mcType, Arrays.asList(new Long[]{68719476736L}));
                // A server counts as an agent server if an agent is installed or an install or
                // uninstall is in progress.
                boolean isAgent = (boolean) printServer.get("IS_AGENT_INSTALLED")|| (boolean) printServer.get("AGENT_INSTALL_UNINSTALL_PROGRESS");
                // While an agent install or uninstall is running, the raw MESSAGE is kept.
                // Otherwise the printer message key is resolved through the bundle, or "-" is used
                // when there is none. The result is looked up in the bundle a second time where
                // MESSAGE is stored below.
                String message = ((boolean) printServer.get("AGENT_INSTALL_UNINSTALL_PROGRESS")) ? (String) printServer.get("MESSAGE") : (printServer.get("PRINTER_MESSAGE") != null ? rb.getString((String) printServer.get("PRINTER_MESSAGE")) : "-");
                int fetchMode = PrinterEventUtil.getPrintFetchMode((String) printServer.get("COMPUTER_NAME"), domainName);
                Boolean listening = false;
              
                
               // For fetch mode 5, listening is true for agent servers and otherwise comes from
               // the listener thread's running status. Mode 3 always counts as listening, and any
               // other mode never does.
               if (fetchMode == 5){ 
                
                    if (isAgent) {
                listening = true;
            } else {
                listening = PrinterListenerThread.getRunningStatus((String) printServer.get("COMPUTER_NAME"), domainName);
            }
               }else if (fetchMode == 3){
                   listening = true;
               }
                printServer.put("ENABLED", enabled);
                printServer.put("SERVER_NAME", printServer.get("COMPUTER_NAME"));
                printServer.put("SERVER_GUID", printServer.get("OBJECT_GUID"));
                ArrayList printerList = getPrinters((String) printServer.get("OBJECT_GUID"));
                // Text of the form "<audited> <Printer_Out_Of text> <shared>", for example 2
                // audited printers out of 5 shared; PRINTERS_TOTAL_COUNT1 carries the shared count
                // alone.
                printServer.put("PRINTERS_TOTAL_COUNT", printerList.size() + " " + rb.getString("adap.common.Printer_Out_Of") + " " + getPrintersCount((String) printServer.get("COMPUTER_NAME")));
                printServer.put("PRINTERS_TOTAL_COUNT1",  getPrintersCount((String) printServer.get("COMPUTER_NAME")));
                printServer.put("LISTENING", listening);
                printServer.put("EVENT_FETCH_MODE", printServer.get("PRINTER_EVENT_FETCH_MODE"));
                printServer.put("IS_PRINTLISTENER", fetchMode == 5);
                printServer.put("IS_REALTIME", fetchMode == 3);
                printServer.put("MESSAGE", rb.getString(message));
                // The first matching case sets the message: a running listener without an agent,
                // then a stopped listener on an enabled server whose message was "success", then
                // any disabled server. Otherwise the message set above stays.
                if (!isAgent && listening && fetchMode == 5) {
                    printServer.put("MESSAGE", rb.getString("adap.common.text.status_msg.running"));
                } else if (!isAgent && enabled && fetchMode == 5) {
                    // message still holds the value from before the second bundle lookup, so
                    // "success" is compared against that value.
                    if (message.equalsIgnoreCase("success")) {
                        message = rb.getString("adap.common.printer.UnableServer");
                        printServer.put("MESSAGE", message);
                    }
                }
                else if (!enabled) {
                    printServer.put("MESSAGE", rb.getString("adap.common.text.filter_link.disabled"));
                }
                printServer.put("RECENT_EVENT_TIME", printServer.get("PRINTER_RECENT_EVENT_TIME"));
                serverList.add(printServer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serverList;
    }
    
    /**
     * Joins the server's AudPrinterDetails rows to ADSMPrinterGeneralDetails by PRINTER_NAME.
     * Returns the HTML-escaped HOST_COMPUTER of the first joined row, or null when nothing joins
     * or the query fails.
     */
    public static String getPrintServers (String objectGuid){
        ArrayList<String> printServerList = new ArrayList<>();
        String ServerName = null;
       Table baseTable = Table.getTable(PRINTER_TABLE_NAME);
       Table joinTable = Table.getTable(SHARE_TABLE_NAME);
           
       // Generate a SelectQuery
       SelectQuery sq = null;
      
        
        try {
            sq = new SelectQueryImpl(baseTable);
            Join join;
            join = new Join(baseTable, joinTable, new String[] { "PRINTER_NAME" }, new String[] { "PRINTER_NAME" }, Join.INNER_JOIN);
            Criteria criteria = new Criteria(Column.getColumn("AudPrinterDetails","OBJECT_GUID"), objectGuid, QueryConstants.EQUAL);
            sq.addJoin(join);
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("ADSMPrinterGeneralDetails", "*"));
            sq.addSelectColumn(Column.getColumn("AudPrinterDetails", "*"));            
            DataObject dataObject = CommonUtil.getPersistence().get(sq);          
           
            Iterator iterator = dataObject.getRows("ADSMPrinterGeneralDetails");
            if (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                ServerName = PrintHandler.htmlEscape((String) row.get("HOST_COMPUTER"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
     return ServerName;
                
    }
    
    /**
     * ORs the print flag into the server's AUDComputerEventRead row when licensed, or the doubled
     * value when not. When no row exists, it creates one with a collection schedule. It then
     * creates the printer log entry and pushes the machine type to the agent: through the DC id
     * for a DC agent, otherwise through the row's COMPUTER_ID.
     */
    public static void addorUpdatePrinters(String serverName, String domainName, String serverGuid,Boolean isLicenced) {
        try {
                Criteria guidCriteria = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), serverGuid, QueryConstants.EQUAL);
                DataObject serversDO = CommonUtil.getPersistence().get("AUDComputerEventRead", guidCriteria);
                Row printRow = serversDO.getRow("AUDComputerEventRead");
                Long dcId = ComputerAgentUtil.getDcIdFromGuid(serverGuid);
                Boolean isDCAgent = (!dcId.equals(0L));
                // Unlicensed servers get the doubled value, the same value
                // enableDiablePrintServers sets on disable.
                Long mcType = isLicenced ? 68719476736L : 137438953472L;

                if (printRow != null) {
                    // OR keeps every existing bit, so 16 becomes 68719476736 + 16 for a licensed
                    // server; a value set earlier is never cleared here.
                    mcType = mcType | (Long)printRow.get("MACHINE_TYPE_LONG");
                    printRow.set("MACHINE_TYPE_LONG", mcType);
                    serversDO.updateRow(printRow);
                    CommonUtil.getPersistence().update(serversDO);
                } else {
                    DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
                    printRow = new Row("AUDComputerEventRead");
                    printRow.set("MACHINE_TYPE_LONG", mcType);
                    printRow.set("OBJECT_GUID", serverGuid);                
                    // IS_AGENT on a new row records whether a DC id was found.
                    printRow.set("IS_AGENT", isDCAgent);
                    // getPrintServerRow also adds a Task_Input row to dataObj, so both rows are
                    // stored by the single add below.
                    printRow = getPrintServerRow(printRow, dataObj);
                    dataObj.addRow(printRow);
                    CommonUtil.getPersistence().add(dataObj);
                }
                addPrinterLogEntry(domainName, serverName, serverGuid);
                if (isDCAgent) {
                    AgentUtil.syncFSDCEventFetch(dcId, serverGuid);
                    AgentSyncTaskUtil.syncMachineTypeToAgent(true, Arrays.asList(dcId));
                } else {
                    AgentSyncTaskUtil.syncMachineTypeToAgent(false, Arrays.asList((Long) printRow.get("COMPUTER_ID")));
                }
            } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    /**
     * Fills a new server row with schedule and task details. It sets the schedule id read through
     * DBObjectUtil and a Task_Input row created with the id of the thread pool named
     * MemberServerThreadPool (null if no such pool exists). It also sets a 120-minute period (2 ×
     * 60, unit Minutes), the yet_to_fetch_event_data message and fetch mode 2. If any step throws,
     * the row is returned with only the fields set up to that point.
     */
    public static Row getPrintServerRow(Row printRow, DataObject dataObj) {
        try {
            Long scheduleId = (Long) DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3484");
            Long timePeriod = 2L * 60L;
            String threadPoolName = "MemberServerThreadPool";
            Long poolId = null;
            SelectQuery query = new SelectQueryImpl(Table.getTable("ThreadPool"));
            Criteria threadCriteria = new Criteria(Column.getColumn("ThreadPool", "THREADPOOL_NAME"), threadPoolName, QueryConstants.EQUAL);
            query.setCriteria(threadCriteria);
            query.addSelectColumn(Column.getColumn("ThreadPool", "*"));
            DataObject poolObj = CommonUtil.getPersistence().get(query);
            if (!poolObj.isEmpty()) {
                Row row = poolObj.getRow("ThreadPool");
                poolId = (Long) row.get("THREADPOOL_ID");
            }

            Row taskInputRow = MSHandler.addTaskInstanceID(scheduleId, System.currentTimeMillis(), poolId);
            // 4 is the same status number that enableDiablePrintServers passes to
            // MSHandler.updateAdminStatus when disabling; enabling passes 3.
            taskInputRow.set("ADMIN_STATUS", Integer.valueOf(4));
            dataObj.addRow(taskInputRow);


            printRow.set("SCHEDULE_ID", scheduleId);
            printRow.set("INSTANCE_ID", taskInputRow.get("INSTANCE_ID"));
            printRow.set("TIME_PERIOD", timePeriod);
            printRow.set("UNIT_OF_TIME", "Minutes");
            printRow.set("MESSAGE", rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data"));
            printRow.set("EVENT_FETCH_MODE", Integer.valueOf(2));
        } catch (Exception e) {
                e.printStackTrace();
        }
        return printRow;
    }
     /**
      * Creates the printer log entries for the computer. It passes true as the sixth argument when
      * the computer already has rows in AUDNonSecurityLogComputers, and false otherwise. Failures
      * are only printed.
      */
     public static void addPrinterLogEntry(String domainName, String computerName, String objectGUID) {
      try {
            DataObject dObj = NonSecurityLogUtil.getDataObjects(domainName, null, objectGUID, null);
            if (dObj.size("AUDNonSecurityLogComputers") > 0) {
                NonSecurityLogUtil.createLogEntries(domainName, computerName, objectGUID, NonSecurityLogUtil.PRINTER_LOG_ID, 68719476736L, true, true);
            } else {
                NonSecurityLogUtil.createLogEntries(domainName, computerName, objectGUID, NonSecurityLogUtil.PRINTER_LOG_ID, 68719476736L, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
