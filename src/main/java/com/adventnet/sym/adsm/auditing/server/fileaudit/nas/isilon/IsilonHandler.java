/*
 * Configures clustered NAS file servers for auditing. It registers the cluster in the syslog
 * server table, marks its zones configured and enabled within the license limit, and registers the
 * zone shares with the monitor and file-server handlers. It also reads the nodes' IPv4 addresses
 * over SSH so that syslog traffic from them maps to the cluster. For a new cluster that is neither
 * Synology nor QNAP, addIsilonClusterConfig calls updatecluster, updatezone, the share
 * registration and then addSyslogIps, in that order. addIsilonCluster inserts the server row that
 * addSyslogIps later reads for host and credentials, and deleteIsilonResources clears the flags
 * again. After writing the tables, the methods reload the in-memory maps held by IsilonDataHandler
 * and SyslogDataHandler.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.qnap.QnapHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.synology.SynologyHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonParser;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.sshtools.client.SessionChannelNG;
import com.sshtools.client.SshClient;
import com.sshtools.client.shell.ExpectShell;
import com.sshtools.client.shell.ShellProcess;
import com.sshtools.client.shell.ShellTimeoutException;
import com.sshtools.client.tasks.ShellTask;
import com.sshtools.common.ssh.SshException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds static operations only; the single field is the shared message bundle.
 */
public class IsilonHandler {

    /**
     * Supplies every user-visible message and exception text returned or thrown below.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    
    /**
     * Dispatches on operation: "addnew"/"new" sets up a whole cluster, "addCap"/"addcap" adds one
     * zone, and "addShare"/"addshare" adds shares only. Any other operation string does nothing
     * and returns an empty message. The returned text is whichever success or license message the
     * chosen branch produced.
     */
    public static String addIsilonClusterConfig(String domainName, String clusterName, Long clusterId, 
                                                JSONObject clusterConfigInputParams, String clusterResourceName, 
                                                ArrayList<String> shareUNCNameList, String operation) throws Exception {

        String msg = "";
        try {
            // A null clusterId, or an empty or null cluster or domain name, fails before the
            // operation string is read.
            if (clusterId == null || clusterId.equals("") || clusterName == null || clusterName.equals("") || domainName == null
                    || domainName.equals("")) {
                throw new Exception(rb.getString("adap.ClusterHandler.Error_occured_while_adding_cluster"));
            } else if (operation.equals("addnew") || (operation.equals("new"))) {
                // A cluster that is already configured stops a new add. A QNAP machine type gets
                // its own message, and every other type gets the generic one.
                boolean status = ClusterUtil.isClusterConfigured(domainName, clusterName, clusterId, true);
                if (status) {
                     // 4398046511104L is the QNAP NAS machine type
                     if (clusterConfigInputParams.get("machineType").toString().equalsIgnoreCase(String.valueOf(4398046511104L))){
                    	 throw new Exception(rb.getString("adap.qnaphandler.The_QNAP_is_already_configured"));
                     }
                    throw new Exception(rb.getString("adap.ClusterHandler.The_Cluster_is_already_configured"));
                }
                // 536870912L is the Synology machine type
                else if(clusterConfigInputParams.get("machineType").toString().equalsIgnoreCase(String.valueOf(536870912L))){
                	// Synology and QNAP replace clusterId with the value their handler returns.
                	// The Synology branch leaves msg empty.
                	clusterId = SynologyHandler.populateTablesforSynology(domainName,clusterName,clusterId,shareUNCNameList);
                }
                else if(clusterConfigInputParams.get("machineType").toString().equalsIgnoreCase(String.valueOf(4398046511104L))){
                	clusterId = QnapHandler.populateTablesforQnap(domainName,clusterName,clusterId,shareUNCNameList);
                	msg = rb.getString("adap.qnaphandler.The_QNAP_added");
                }               
                else {                
                    // Marks the syslog server row configured before the zone, so both reloads of
                    // the Isilon server map see the new flags. The zone message becomes the
                    // result.
                    updatecluster(clusterId);
                    msg = updatezone(clusterId, clusterResourceName);
                    Hashtable<String, Object> capDetails = new Hashtable<String, Object>();
                    capDetails.put("domainName", domainName);
                    capDetails.put("serverName", clusterResourceName);
                    capDetails.put("LOCATIONS", shareUNCNameList);
                    AudFileMonitorCriteriaHandler.addFileServersShares(capDetails, false);
                    // setSACL is added after the monitor call, so only addFileShares receives it.
                    capDetails.put("setSACL", "false");
                    FileServerHandler.addFileShares(capDetails, true);
                    // Runs last and can throw. The table changes made above are not undone here.
                    addSyslogIps(clusterId.toString());
                }
            } else
            if (operation.equals("addCap") || operation.equals("addcap")) {
                // Adds a zone to an existing cluster without touching the syslog row or the node
                // IP map.
                msg = IsilonHandler.updatezone(clusterId, clusterResourceName);

                Hashtable<String, Object> capDetails = new Hashtable<String, Object>();
                capDetails.put("domainName", domainName);
                capDetails.put("serverName", clusterResourceName);
                capDetails.put("LOCATIONS", shareUNCNameList);
                AudFileMonitorCriteriaHandler.addFileServersShares(capDetails, false);
                capDetails.put("setSACL", "false");
                FileServerHandler.addFileShares(capDetails, true);
            } else if (operation.equals("addShare") || operation.equals("addshare")) {

                Hashtable<String, Object> capDetails = new Hashtable<String, Object>();
                capDetails.put("domainName", domainName);
                capDetails.put("serverName", clusterResourceName);
                capDetails.put("LOCATIONS", shareUNCNameList);
                // get throws if "isIsilon" is absent, and the cast fails if the value is not a
                // Boolean.
                if((boolean)clusterConfigInputParams.get("isIsilon")){
                	// Isilon shares are typed with 16777216L, the same value updatezone uses for
                	// the license lookup. Other NAS types pass their own machineType through.
                	capDetails.put("MACHINE_TYPE", 16777216L);
                }
                else{
                	capDetails.put("MACHINE_TYPE", clusterConfigInputParams.get("machineType"));
                }
                // Only this branch also calls addFileUpdateDetails, and it uses the overload that
                // takes separate arguments instead of the table.
                AudFileMonitorCriteriaHandler.addFileServersShares(domainName, clusterResourceName, shareUNCNameList, false);
                capDetails.put("setSACL", "false");
                FileServerHandler.addFileShares(capDetails, true);
                FileServerHandler.addFileUpdateDetails(capDetails, true);
                msg = rb.getString("adap.ClusterHandler.Successfully_configured_cluster_file_Shares");

            }

        } catch (Exception e) {
            // The exception is printed and rethrown unchanged, so callers still see the original
            // failure.
            e.printStackTrace();
            throw e;
        }
        return msg;
    }

    /**
     * Marks the zone row matching both server id and FQDN as configured. It enables the zone only
     * when the license count is strictly greater than the configured count. Example: license 3 and
     * count 2 enable it; license 3 and count 3 leave it disabled with a message citing 3.
     */
    public static String updatezone(Long clusterId, String zoneName) throws Exception {
        String msg = "";
        UpdateQuery u = new UpdateQueryImpl("AUDIsilonZoneDetails");
        Criteria uC = new Criteria(new Column("AUDIsilonZoneDetails", "SERVER_ID"), clusterId, 0);
        Criteria c2 = uC.and(new Criteria(new Column("AUDIsilonZoneDetails", "ZONE_FQDN"), zoneName, 0));
        u.setCriteria(c2);
        // Adds the configured servers of all the listed type codes to the configured Isilon count.
        // The whole sum is compared against the single license count fetched for 16777216L.
        int enableCount = ServerConfigAPI.getConfiguredServerCount(new long[]{256L, 524288L,
            16777216L, 131072L, 4294967296L, 17179869184L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED}, false) + ServerConfigAPI.getConfiguredIsilonCount();
        Integer licenseCount = MSHandler.getLicenseCount(16777216L);
        // IS_CONFIGURED is set true regardless of the license; only IS_ENABLED depends on the
        // comparison.
        u.setUpdateColumn("IS_CONFIGURED", Boolean.parseBoolean("true"));
        if (licenseCount > enableCount) {
            u.setUpdateColumn("IS_ENABLED", Boolean.parseBoolean("true"));
            msg = rb.getString("adap.ClusterHandler.Successfully_configured_isilon_cluster");
        } else {
            u.setUpdateColumn("IS_ENABLED", Boolean.parseBoolean("false"));
            // A license count of zero or less gets the license-type message instead of the limit
            // message.
            if (licenseCount > 0) {
                // The license count is passed as the substitution argument of the limit message.
                msg = rb.handleGetObject("adap.ClusterHandler.License_Level_Exceed_You_can_enable_only_limited_Cluster_Zones", new String[]{licenseCount.toString()});
            } else {
                msg = rb.getString("adap.LicenseUpgradeAction.You_are_using__licenseType");
            }
        }
        CommonUtil.getPersistence().update(u);
        // Reloads the server map after the write so the in-memory state follows the table.
        IsilonDataHandler.getInstance().initialiseServerMap();
        return msg;
    }

    /**
     * Sets IS_CONFIGURED to 1 on the syslog server row with this id, then reloads the server map.
     */
    public static void updatecluster(Long clusterId) throws Exception {
        UpdateQuery u = new UpdateQueryImpl("AUDSyslogServerDetails");
        Criteria uC = new Criteria(new Column("AUDSyslogServerDetails", "SERVER_ID"), clusterId, 0);
        u.setCriteria(uC);
        u.setUpdateColumn("IS_CONFIGURED", 1);
        CommonUtil.getPersistence().update(u);
        IsilonDataHandler.getInstance().initialiseServerMap();
    }

    /**
     * Returns one map per zone of this cluster whose IS_CONFIGURED is 1. ZONE_ID fills both
     * CLUSTER_CAP_CONFIG_ID and COMPUTER_ID, and ZONE_FQDN fills both name keys. Any exception,
     * including a null getShares on unboxing, is printed and the maps collected so far are
     * returned, possibly none.
     */
    public static ArrayList<HashMap> getIsilonClusterCaps(String domainName, Long clusterId, Boolean getShares) {
        ArrayList<HashMap> clusterCaps = new ArrayList<HashMap>();
        try {

            Criteria criteria = new Criteria(Column.getColumn("AUDIsilonZoneDetails", "SERVER_ID"), clusterId, 0);
            Criteria criteria1 = criteria.and(new Criteria(Column.getColumn("AUDIsilonZoneDetails", "IS_CONFIGURED"), Integer.valueOf(1), 0));
            DataObject capDataObj = CommonUtil.getPersistence().get("AUDIsilonZoneDetails", criteria1);
            Iterator ite = capDataObj.getRows("AUDIsilonZoneDetails", criteria1);

            while (ite.hasNext()) {

                Row rw = (Row) ite.next();
                // Goes through toString so the parse works with whatever numeric type the row
                // holds.
                Long clusterConfigId = Long.parseLong(rw.get("ZONE_ID").toString());
                String clusterCapName = (String) rw.get("ZONE_FQDN");
                HashMap capProps = new HashMap();
                capProps.put("CLUSTER_CAP_CONFIG_ID", clusterConfigId);
                capProps.put("CLUSTER_CAP_NAME", clusterCapName);
                capProps.put("NAME", clusterCapName);
                capProps.put("DOMAIN_NAME", domainName);
                capProps.put("COMPUTER_ID", clusterConfigId);
                capProps.put("IS_ENABLED", rw.get("IS_ENABLED"));
                capProps.put("RECENT_EVENT_TIME", rw.get("RECENT_EVENT_TIME"));
                capProps.put("MESSAGE", rw.get("FETCHING_STATUS"));


                if (getShares) {
                    JSONObject params = new JSONObject();
                    // Requests the first page, start 1 and range 10, of shares. totalCount carries
                    // the full count, so callers can page further.
                    params.put("startValue", Integer.valueOf(1));
                    params.put("rangeValue", Integer.valueOf(10));

                    ArrayList<String> shareList = FileServerHandler.getConfiguredShares(clusterCapName, domainName, params);
                    int sharesCount = FileServerHandler.getConfiguredSharesCount(clusterCapName, domainName, params);
                    capProps.put("totalCount", sharesCount);
                    // The SACL filter call returns a map that replaces capProps before it is
                    // stored.
                    capProps = SaclUtil.getShareSACLFilterBox(capProps, clusterCapName, domainName, shareList);
                }
                clusterCaps.add(capProps);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return clusterCaps;
    }

    /**
     * Inserts one AUDSyslogServerDetails row whose UNIQUE_ID is clusterId. Name, type and domain
     * come from the JSON parameters, not from the method arguments. Always returns null. A
     * non-numeric machineType throws NumberFormatException before anything is written.
     */
    public static String addIsilonCluster(String domainName, String clusterName, Long clusterId, 
                                          JSONObject clusterConfigInputParams, String clusterResourceName, 
                                          ArrayList<String> shareUNCNameList, String operation) throws Exception {
        DataObject clusterNameDO = null;
        clusterNameDO = CommonUtil.getPersistence().constructDataObject();
        Row clusterNameRow = new Row("AUDSyslogServerDetails");
        clusterNameRow.set("UNIQUE_ID", clusterId);
        clusterNameRow.set("SERVER_NAME", clusterConfigInputParams.get("clusterName"));
        clusterNameRow.set("PARSER_CLASS", "com.adventnet.sym.adsm.common.server.syslog.parser.SyslogParser");
        clusterNameRow.set("SERVER_TYPE", Long.parseLong(clusterConfigInputParams.get("machineType").toString()));
        clusterNameRow.set("DOMAIN_NAME", clusterConfigInputParams.get("domainName"));
        clusterNameRow.set("OBJECT_GUID", "NULL");
        clusterNameDO.addRow(clusterNameRow);
        CommonUtil.getPersistence().add(clusterNameDO);
        return null;
    }

    /**
     * Clears IS_CONFIGURED and IS_ENABLED on every zone of the cluster in one bulk update. It then
     * reads those zones back to collect their FQDNs for share deletion. If the cluster has no zone
     * rows, it returns "", and the syslog row and syslog handler are left as they were.
     */
    public static String deleteIsilonResources(String domainName, String clusterName, long clusterId) throws Exception {
        String message = "";

        UpdateQuery u = new UpdateQueryImpl("AUDIsilonZoneDetails");
        Criteria c1 = new Criteria(new Column("AUDIsilonZoneDetails", "SERVER_ID"), Long.valueOf(clusterId), 0);
        u.setCriteria(c1);
        u.setUpdateColumn("IS_CONFIGURED", Boolean.parseBoolean("false"));
        u.setUpdateColumn("IS_ENABLED", Boolean.parseBoolean("false"));
        CommonUtil.getPersistence().update(u);

        Criteria criteria = new Criteria(Column.getColumn("AUDIsilonZoneDetails", "SERVER_ID"), Long.valueOf(clusterId), 0);
        DataObject dataObj = CommonUtil.getPersistence().get("AUDIsilonZoneDetails", criteria);

        if (!dataObj.isEmpty()) {
            ArrayList<String> zoneNames = new ArrayList<String>();

            // The flags are already written by the bulk update; this loop chiefly gathers the zone
            // names. The message is set on each pass, so it is non-empty whenever a zone exists.
            Iterator<Row> iter = dataObj.getRows("AUDIsilonZoneDetails");
            while (iter.hasNext()) {
                Row row = iter.next();
                row.set("IS_CONFIGURED", Boolean.valueOf(Boolean.parseBoolean("false")));
                zoneNames.add((String) row.get("ZONE_FQDN"));
                dataObj.updateRow(row);
                message = "Successfully deleted";
            }
            FileServerHandler.deleteSharesForServer(zoneNames.toArray(new String[zoneNames.size()]), domainName);

            // Clears the server row only where both the id and the name match, so a clusterName
            // that differs from the stored SERVER_NAME leaves the row configured.
            UpdateQuery u1 = new UpdateQueryImpl("AUDSyslogServerDetails");
            Criteria c = new Criteria(new Column("AUDSyslogServerDetails", "SERVER_ID"), Long.valueOf(clusterId), 0);
            c = c.and(new Criteria(new Column("AUDSyslogServerDetails", "SERVER_NAME"), clusterName, 0));
            u1.setCriteria(c);
            u1.setUpdateColumn("IS_CONFIGURED", 0);
            CommonUtil.getPersistence().update(u1);
            // Drops the cluster from the syslog handler by name after the table update.
            SyslogDataHandler.getInstance().removeserver(clusterName);
        }
        return message;
    }

    /**
     * Reads host and credentials from the server row and connects over SSH on port 22. It lists
     * the network interfaces and stores every IPv4 token found as a row in AUDSyslogIpMap. It then
     * reloads the syslog maps and applies the stored syslog port. If the port update reports
     * status "0", it records the message on the zone status and throws. Otherwise it writes the
     * port and SyslogStatus back and records success. The finally block disconnects on every path.
     */
    public static void addSyslogIps(String clusterId) throws Exception {   
        String userName = "";
        String password = "";
        String serverName = "";
        SshClient ssh = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_ID"), clusterId, 0);
            DataObject dob = CommonUtil.getPersistence().get("AUDSyslogServerDetails", crit);
            // If no row matches, user, password and host stay empty and the connection is
            // attempted with them.
            if (!dob.isEmpty()) {
                Row row = dob.getFirstRow("AUDSyslogServerDetails");
                userName = row.get("USERNAME").toString();
                password = row.get("PASSWORD").toString();
                serverName = row.get("SERVER_NAME").toString();
            }
            // The version is fetched before connecting. Any version containing "v7" selects
            // command map "7", and every other version selects "8".
            String version=IsilonParser.getInstance().getOSversion(serverName);
            ssh = new SshClient(serverName, 22, userName, password.toCharArray());
            // A failed login throws the invalid-credentials IOException; the finally block still
            // disconnects.
            boolean isAuthenticated = ssh.isAuthenticated();
            if (!isAuthenticated) {
                throw new IOException(rb.getString("adap.common.text.status_msg.InvalidCredentials"));
            }

            // Final so the anonymous task can append to it; it is read after runTask returns.
            final ArrayList<String> ips = new ArrayList<String>();
            // The callback runs once the session opens. The 30000 passed with the task is the
            // timeout for the task.
            ssh.runTask(new ShellTask(ssh) {
                protected void onOpenSession(SessionChannelNG session) throws IOException, ShellTimeoutException, SshException {

                     HashMap<String, String> paramMap = new HashMap<String, String>();
                     if(version.contains("v7")){
                           paramMap = SyslogDataHandler.getInstance().getVersionMap("7");
                     }
                     else{
                    	 paramMap = SyslogDataHandler.getInstance().getVersionMap("8");
                     }
                    ExpectShell shell = new ExpectShell(this);
                    // The interface command text comes from the INTERFACE_COMMAND entry of the
                    // selected version map.
                    ShellProcess process = shell.executeCommand(paramMap.get("INTERFACE_COMMAND"));
                    // drain waits for the command to finish, so getCommandOutput holds the whole
                    // listing.
                    process.drain();
                    String output = process.getCommandOutput();

                    BufferedReader reader = new BufferedReader(new StringReader(output));

                    // Collect IPv4 addresses from the interface listing, including comma-separated lists
                    Pattern ipPattern = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
                    while (true) {
                        String line = reader.readLine();
                        // Parsing stops at the end of the output or at the first line containing
                        // "Total"; later lines are ignored.
                        if (line == null || (line.contains("Total"))) {
                            break;
                        }
                        // A line with leading whitespace yields an empty first token, which never
                        // matches.
                        String[] columns = line.split("\\s+");

                        for (int iterator = 0; iterator < columns.length; iterator++) {
                            if (columns[iterator].contains(",")) {
                                String[] cols = columns[iterator].split(",");
                                for (int i = 0; i < cols.length; i++) {
                                    Matcher mtch = ipPattern.matcher(cols[i]);
                                    if (mtch.find()) {
                                        ips.add(cols[i]);
                                    }
                                }
                            } else {
                                Matcher mtch = ipPattern.matcher(columns[iterator]);
                                if (mtch.find()) {
                                    ips.add(columns[iterator]);
                                }
                            }
                        }
                    }
                }

            }, 30000);

            DataObject clusterNameDO = null;
            clusterNameDO = CommonUtil.getPersistence().constructDataObject();
            // Builds one row per address. The string id is parsed as an int, so a non-numeric id
            // throws here. With no addresses, an empty data object is added.
            for (int i = 0; i < ips.size(); i++) {
                Row clusterNameRow = new Row("AUDSyslogIpMap");
                clusterNameRow.set("SERVER_ID", Integer.parseInt(clusterId));
                clusterNameRow.set("IP_ADDRESS", ips.get(i));
                clusterNameRow.set("IS_CONFIGURED", Boolean.valueOf(true));
                clusterNameDO.addRow(clusterNameRow);
            }
            CommonUtil.getPersistence().add(clusterNameDO);

            // Loads all SystemParams rows and picks SyslogPort; if that row is absent, row.get
            // throws a NullPointerException.
            DataObject dataObject = CommonUtil.getPersistence().get("SystemParams", (Row) null);
            Criteria criteria1 = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "SyslogPort", 0);
            Row row = dataObject.getRow("SystemParams", criteria1);
            String syslogPort = row.get("PARAM_VALUE").toString();

            // Both maps are reloaded from the rows just inserted before the port update runs.
            SyslogDataHandler.getInstance().initialiseSyslogParserMap();
            SyslogDataHandler.getInstance().initialiseSyslogIpMap();
            String message = SyslogDataHandler.getInstance().syslogPortUpdate(syslogPort, "1");

            // Counts as failure only when a message came back and the handler status is "0". The
            // zone then stores that message, and the thrown exception carries the same text.
            if (message != null && SyslogDataHandler.getInstance().getStatus() != null && SyslogDataHandler.getInstance().getStatus().equals("0")) {
                ssh.disconnect();
                IsilonDataHandler.updateisilonzonestatus(message, Long.parseLong(clusterId));
                throw new Exception(message);
            }

            try {
                // One UpdateQuery is reused by swapping its criteria and value: first SyslogPort,
                // then SyslogStatus "1". A DataAccessException is printed and swallowed, so
                // success is still recorded below.
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                UpdateQuery s = new UpdateQueryImpl("SystemParams");
                Criteria c = new Criteria(new Column("SystemParams", "PARAM_NAME"), "SyslogPort", 0);
                s.setCriteria(c);
                s.setUpdateColumn("PARAM_VALUE", syslogPort);
                per.update(s);

                Criteria c1 = new Criteria(new Column("SystemParams", "PARAM_NAME"), "SyslogStatus", 0);
                s.setCriteria(c1);
                s.setUpdateColumn("PARAM_VALUE", "1");
                per.update(s);
            } catch (DataAccessException e) {
                e.printStackTrace();
            }
            // Stores the success message key as the zone status for this cluster.
            IsilonDataHandler.updateisilonzonestatus("adap.common.text.status_msg.success", Long.parseLong(clusterId));
        } finally {
            if (ssh != null) {
                ssh.disconnect();
            }
        }
    }
}
