/*
 * Registers a storage cluster and discovers its access zones. validateIsilon opens an SSH session
 * with the supplied credentials and checks that the host's computer row belongs to the domain
 * before it stores new cluster details or updates the stored credentials. getClusterZoneInfoSsh
 * reads those stored credentials back, picks a shell command set by the reported OS version, and
 * parses the tabular text output into zone names, paths, IDs and FQDNs. It then inserts rows into
 * AUDIsilonZoneDetails for FQDNs not already present, and getClusterZoneInfo later lists the
 * unconfigured rows for the GUI. containsIgnoreCase and checkDomainName decide whether a zone's
 * directory-provider domain is accepted.
 */
package com.adventnet.sym.adsm.common.server.ntfs.nas.isilon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * API to handle operations related to ISILON
 */
public class IsilonConfigAPI {

    /**
     * Supplies the localized error texts that validateIsilon throws to its caller.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * SERVER_TYPE values that getClusterZoneInfo accepts when it lists zones.
     */
    private static Long[] isilonMachineNumbers = new Long[] {16777216L, 33554432L};
    private static Logger logger = Logger.getLogger(IsilonConfigAPI.class.getName());
    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static IsilonConfigAPI api = null;

    /**
     * Creates singleton IsilonConfigAPI instance
     * @return the shared instance
     */
    public synchronized static IsilonConfigAPI getInstance(){
        // Because the method is synchronized, concurrent first calls cannot create two instances.
        if(api==null){
            api = new IsilonConfigAPI();
        }
        return api;
    }
    
    
    /**
     * Validates if the isilon node entered is a part of the given domain.
     * Opening the SSH client checks the credentials.
     * @param serverName
     * @param domainName
     * @param userName
     * @param password
     * @param action
     * @return the new cluster id when adding, otherwise 1
     * @throws Exception
     */
    public static Long validateIsilon(String serverName, String domainName, String userName, String password, String action) throws Exception{
    	// The computer row is looked up by domain and host name before any connection is
    	// attempted; a null result is rejected below.
    	Row row = ReportUtil.getComputerObjRow(domainName, serverName, null, "computer");
    	SshClient ssh = null;
    	try{

    		// If constructing the client throws, the method ends here, before the domain check and
    		// any database write, and ssh stays null for the finally block.
    		ssh = new SshClient(serverName, 22, userName, password.toCharArray());

            // The stored DOMAIN_NAME must equal domainName exactly, so a difference in letter case
            // is also rejected.
            if(row==null || !row.get("DOMAIN_NAME").toString().equals(domainName)){
            	throw new Exception(rb.getString("adap.ClusterConfigAPI.The_Cluster_is_not_part_of_the_domain"));
            }
            
            // Only the exact string "addnew" takes the insert path; every other action value
            // updates the credentials instead.
            if(action.equals("addnew")) {
                boolean status = ClusterUtil.isClusterConfigured(domainName, serverName, 1L, true);
                if(status){
                    throw new Exception(rb.getString("adap.ClusterConfigAPI.The_cluster_is_already_configured"));
                }
            
               // The new cluster id is returned directly, and the finally block still disconnects
               // the session.
               Long clusterId =  IsilonUtil.addIsilonDetails(domainName, serverName, userName, password);
               return clusterId;
            }
            // On this update path the method falls through to return the fixed value 1.
            IsilonUtil.updateIsilonCredential(serverName, userName, password, domainName);

    	} finally{
    		if(ssh!=null){
    			ssh.disconnect();
    		}
    	}
        return 1L;
    }

    /**
     * To get the cluster zone info from the database and send it to GUI
     * @param domainName
     * @param serverName
     * @param clusterId
     * @param searchTxt
     * @param refresh
     * @return the unconfigured zone rows under "Nodes" and an error under "message"
     */
    public Hashtable<String, Object> getClusterZoneInfo(String domainName, String serverName, Long clusterId, String searchTxt, String refresh){
        // Errors are not propagated: the caller always gets a "Nodes" list, which may be empty,
        // plus a "message" entry only when the query failed.
        Hashtable<String, Object> result = new Hashtable<>();
        ArrayList<Row> clusterNodeList = new ArrayList<>();
        String message = null;
        try{

            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDSyslogServerDetails"));

            query.addSelectColumn(Column.getColumn(null, "*"));

            // Joins each server row to its zone rows through SERVER_ID, so only zones of the
            // requested cluster can match.
            Join clusterNameJoin = new Join("AUDSyslogServerDetails", "AUDIsilonZoneDetails", new String[] { "SERVER_ID" }, new String[] { "SERVER_ID" }, 2);
            query.addJoin(clusterNameJoin);
            Criteria cri = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_ID"), clusterId, 0);

            // The FQDN search filter is added only when searchTxt is non-null and non-empty;
            // otherwise every zone of the cluster is a candidate.
            if(searchTxt!=null && !"".equalsIgnoreCase(searchTxt)){
                Criteria cri2 = new Criteria(Column.getColumn("AUDIsilonZoneDetails", "ZONE_FQDN"), searchTxt, 12, false);
                cri = cri.and(cri2);
            }
            // Only zones with IS_CONFIGURED false, on servers whose SERVER_TYPE is one of
            // isilonMachineNumbers, are returned.
            cri = cri.and(new Criteria(Column.getColumn("AUDIsilonZoneDetails", "IS_CONFIGURED"), Boolean.valueOf(Boolean.parseBoolean("false")), 0));
            cri = cri.and(new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_TYPE"), isilonMachineNumbers, 8));

            query.setCriteria(cri);

            DataObject dataObject = CommonUtil.getPersistence().get(query);
            // Only the zone-side rows of the joined result are collected for the GUI.
            Iterator<Row> r = dataObject.getRows("AUDIsilonZoneDetails");
            while(r.hasNext()){
                Row clusterNodeRow = (Row) r.next();
                clusterNodeList.add(clusterNodeRow);
            }

        }catch(Exception e){
        	e.printStackTrace();
            message = e.getMessage();
        }
        if(message!=null){
            result.put("message", message);
        }
        result.put("Nodes", clusterNodeList);
        return result;

    }


    /**
     * Fetches the access zone info from the isilon cluster via SSH and stores
     * the zones whose FQDN is not yet in the database
     * @param clusterId
     * @return the newly added zone rows
     * @throws Exception
     */
    public ArrayList<Row> getClusterZoneInfoSsh(final Long clusterId) throws Exception{

        // These stay empty when no server row exists for clusterId; the SSH connection then fails,
        // the exception is caught below and an empty list is returned.
        String userName = "";
    	String password = "";
        String serverName = "";
        String domainMap = "";
        // zoneFqdn, zones, path and zoneids are filled in matching order in the v7 branch and
        // later read together by the same index i.
        ArrayList<Row> zoneRows = new ArrayList<>();
        ArrayList<String> zoneFqdn = new ArrayList<>();
        ArrayList<String> zones = new ArrayList<>();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<String> groupnets = new ArrayList<>();
        // Maps a zone name to its path; it is used only in the non-v7 branch to attach a path to
        // each pool.
        HashMap<String,String> zonePathMap = new HashMap<>();

        SshClient ssh = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_ID"), clusterId,0);
            DataObject dob = CommonUtil.getPersistence().get("AUDSyslogServerDetails",crit);

            if(!dob.isEmpty()){
                Row row = dob.getFirstRow("AUDSyslogServerDetails");
                userName = row.get("USERNAME").toString();
                password = row.get("PASSWORD").toString();
                serverName = row.get("SERVER_NAME").toString();
                domainMap = row.get("DOMAIN_NAME").toString();
            }
            // A version string containing "v7" selects the "7" command map; every other version
            // uses the "8" map.
            String version=IsilonParser.getInstance().getOSversion(serverName);
            logger.log(Level.FINE,"osversionmap="+IsilonDataHandler.getInstance().getOSversion(serverName));

            ssh = new SshClient(serverName, 22, userName, password.toCharArray());
            // The anonymous task can capture only final or effectively final locals, and domainMap
            // is reassigned above, so a final copy is taken.
            final String domainnameInDb=domainMap;
            // zoneids and data are filled inside the shell callback and read after runTask
            // returns.
            final ArrayList<String> zoneids = new ArrayList<>();
            final HashMap<String,JSONObject> data=new HashMap<>();

            // runTask blocks until the shell task finishes or the given timeout expires, so all
            // parsing is done before the database steps below.
            ssh.runTask(new ShellTask(ssh) {
                @Override
                protected void onOpenSession(SessionChannelNG session) throws IOException, ShellTimeoutException, SshException {
                    ShellProcess process = null;
                    // Each executeCommand is followed by drain so that getCommandOutput holds the
                    // complete output before it is parsed line by line.
                    ExpectShell shell = new ExpectShell(this);
                    String output=null;
                    BufferedReader in = null;
                    String[] keys = null;
                    if(version.contains("v7")){
                        HashMap<String,String> paramMap=SyslogDataHandler.getInstance().getVersionMap("7");
                        process = shell.executeCommand(paramMap.get("POOL_COMMAND"));
                        process.drain();
                        String line = null;
                        int index=0;
                        ArrayList<Integer> validIndexes=new ArrayList<>();
                        int zoneIndex=0;
                        output = process.getCommandOutput();
                        in = new BufferedReader(new StringReader(output));

                        while ((line = in.readLine()) != null) {

                            logger.log(Level.FINE, "line="+line+"cmd"+paramMap.get("POOL_COMMAND"));

                            // Splits on runs of whitespace, so a column heading made of two words
                            // takes up two tokens.
                            keys = line.split("\\s+");

                            // On the header line, the position of the token containing
                            // "SmartConnect" or "SC" is saved as the FQDN column; when several
                            // tokens match, the last one wins. For example, if "SC" is the fourth
                            // token, index becomes 3 and each data row's fourth field is read.
                            if(line.contains("SmartConnect Zone") || line.contains("SC Zone")){
                                for(int i = 0; i < keys.length; i++) {
                                    if(keys[i].contains("SmartConnect") || keys[i].contains("SC")) {
                                        index=i;
                                    }
                                }
                            } else if(line.contains("---") || line.contains("Total")){
                                continue;
                            } else{
                                zoneIndex++;
                                if(keys.length==5) {
                                    validIndexes.add(zoneIndex);
                                    groupnets.add(keys[index]);
                                    data.put(keys[index], null);
                                    zoneFqdn.add(keys[index]);
                                }
                            }
                        }
                        // The zone listing is read until its "Total" line, skipping the header and
                        // dashed separator lines.
                        process = shell.executeCommand(paramMap.get("ZONE_COMMAND"));
                        process.drain();
                        output = process.getCommandOutput();
                        in = new BufferedReader(new StringReader(output));
                        zoneIndex=0;
                        while ((line = in.readLine()) != null) {
                            if(line.contains("Total")){
                                break;
                            } else if(line.contains("Name") && line.contains("Path") || line.contains("----") ){
                                continue;
                            } else{
                                zoneIndex++;
                                // Only zone lines at the same ordinal as a kept pool line are
                                // recorded, which keeps zones and path aligned with zoneFqdn.
                                if(validIndexes.contains(zoneIndex)) {
                                    keys = line.split("\\s+");
                                    zones.add(keys[0]);
                                    // The second field is used when it contains a slash, otherwise
                                    // the third; "zoneA /ifs/a" yields "/ifs/a", while "zoneA 2
                                    // /ifs/a" also yields "/ifs/a".
                                    path.add(keys[1].contains("/")?keys[1]:keys[2]);
                                }
                            }
                        }
                        zoneIndex=0;
                        // One view command runs per recorded zone, and the text after "Zone ID:"
                        // is appended, so zoneids follows the order of zones.
                        for(int i=0;i<zones.size();i++){
                            process = shell.executeCommand(paramMap.get("ZONE_VIEW") + zones.get(i));
                            process.drain();
                            output = process.getCommandOutput();
                            in = new BufferedReader(new StringReader(output));

                            while ((line = in.readLine()) != null) {
                                if (line.contains("Zone ID")) {
                                    keys = line.split(":\\s+");
                                    zoneids.add(keys[1]);
                                }
                            }
                        }

                    } else {
                        HashMap<String,String> paramMap=SyslogDataHandler.getInstance().getVersionMap("8");
                        process = shell.executeCommand(paramMap.get("POOL_COMMAND"));
                        process.drain();
                        String line = null;
                        output = process.getCommandOutput();
                        in = new BufferedReader(new StringReader(output));
                        while ((line = in.readLine()) != null) {
                            keys = line.split("\\s+");
                            // Header, separator and total lines carry no pool data and are
                            // skipped.
                            if(line.contains("SmartConnect Zone") || line.contains("SC Zone")){
                                continue;
                            } else if(line.contains("---") || line.contains("Total")){
                                continue;
                            } else{
                                // A pool name is taken from the first field only for versions
                                // starting with v8 or v9, or starting with 9 when the line has
                                // exactly four fields; for any other version groupnets stays empty
                                // and no zones are added.
                                if (version.startsWith("v8") || version.startsWith("v9") || (version.startsWith("9") && keys.length==4)) {
                                    groupnets.add(keys[0]);
                                    // A null placeholder marks the pool as found; it is later
                                    // replaced by its details or removed.
                                    data.put(keys[0], null);
                                }
                            }   
                        }
                        process = shell.executeCommand(paramMap.get("ZONE_COMMAND"));
                        process.drain();
                        output = process.getCommandOutput();
                        in = new BufferedReader(new StringReader(output));
                        while ((line = in.readLine()) != null) {
                            if(line.contains("Total")){
                                break;
                            } else if(line.contains("Name") && line.contains("Path") || line.contains("----") ){
                                continue;
                            } else{
                                keys = line.split("\\s+");
                                // The path is picked with the same slash rule as in the v7 branch.
                                zonePathMap.put(keys[0],keys[1].contains("/")?keys[1]:keys[2]);
                            }
                        }
                        // For each pool, the pool view gives its access zone and FQDN, and the
                        // zone view gives the zone ID and auth providers; obj collects these as
                        // Zone, Path, Fqdn and Id.
                        for(int i=0;i<groupnets.size();i++){
                            Boolean isRemoved = false;
                            JSONObject obj=new JSONObject();
                            process = shell.executeCommand(paramMap.get("POOL_VIEW") +" "+groupnets.get(i));
                            process.drain();
                            output = process.getCommandOutput();
                            in = new BufferedReader(new StringReader(output));
                            while ((line = in.readLine()) != null) {
                                // Key and value are separated at a colon followed by whitespace.
                                keys = line.split(":\\s+");
                                if (keys[0].trim().equals("Access Zone")){
                                    obj.put("Zone",keys[1]);
                                    if(zonePathMap.containsKey(keys[1])){
                                        obj.put("Path",zonePathMap.get(keys[1]));
                                    }
                                } else if(keys[0].trim().equals("SC Zone")){
                                    // When nothing follows the separator, split returns a single
                                    // element, so the pool has no FQDN and is dropped.
                                    if(keys.length >= 2){
                                        obj.put("Fqdn",keys[1]);
                                    } else {
                                        data.remove(groupnets.get(i));
                                        isRemoved = true;
                                    }
                                }
                            }

                            
                            // The zone name found in the pool view selects which zone is inspected
                            // here.
                            process = shell.executeCommand(paramMap.get("ZONE_VIEW") + obj.get("Zone"));
                            process.drain();
                            output = process.getCommandOutput();
                            in = new BufferedReader(new StringReader(output));

                            while ((line = in.readLine()) != null) {
                                if (line.contains("Zone ID")) {
                                    keys = line.split(":\\s+");                                    
                                    obj.put("Id", keys[1]);
                                } else if(line.contains("Auth Providers:")) {
                                    if(line.contains("lsa-activedirectory-provider:")){
                                        keys = line.split(" ");
                                        for(int j=0;j<keys.length;j++) {
                                            if (keys[j].contains("lsa-activedirectory-provider:")) {
                                                String[] params=keys[j].split("lsa-activedirectory-provider:");
                                                String domain=params[1];
                                                String comma=domain.replace(",","");
                                                logger.log(Level.FINE, "params=" + params[1]+"domain"+ domainnameInDb);
                                                if(containsIgnoreCase(comma, domainnameInDb) || containsIgnoreCase(domainnameInDb, comma) ||checkDomainName(comma)) {
                                                    logger.log(Level.FINE,"validdomain");
                                                }else {
                                                    logger.log(Level.FINE,"first remove"+data+"groupnet"+groupnets.get(i));
                                                    data.remove(groupnets.get(i));
                                                    isRemoved = true;
                                                }
                                            }
                                        }
                                    } else {
                                        // An auth-provider line without any such provider also
                                        // drops the pool.
                                        logger.log(Level.FINE,"second remove"+data+"groupnet"+groupnets.get(i));
                                        data.remove(groupnets.get(i));
                                        isRemoved = true;
                                    }
                                }
                            }
                            // isRemoved is never reset within one pool, so a removal from any
                            // check wins even if later lines would have matched.
                            if(isRemoved != true){
                                data.put(groupnets.get(i),obj);
                            }
                            logger.log(Level.FINE,"data at last"+data+"groupnet"+groupnets.get(i));
                        }
                    }
                }
            }, 30000);

            ArrayList<String> tableZones=new ArrayList<>();
            Criteria criteria = new Criteria(new Column("AUDIsilonZoneDetails","SERVER_ID"), clusterId, 0);
            DataObject ZoneDO= CommonUtil.getPersistence().get("AUDIsilonZoneDetails",criteria);
            Iterator r = ZoneDO.getRows("AUDIsilonZoneDetails");
            while (r.hasNext()) {
                Row clusterNodeRow = (Row) r.next();
                tableZones.add(clusterNodeRow.get("ZONE_NAME").toString());
            }
            DataObject ZoneNameDO=CommonUtil.getPersistence().constructDataObject();
            Criteria criteria1=null;
            // Candidate rows are built here but not yet stored; in the v7 branch the parallel
            // lists are read by index i, and an out-of-range index is caught below, so nothing is
            // added.
            for(int i=0;i<groupnets.size();i++){
                Row zoneNameRow = new Row("AUDIsilonZoneDetails");
                if (version.contains("v7")) {
                    zoneNameRow = new Row("AUDIsilonZoneDetails");
                    zoneNameRow.set("SERVER_ID", clusterId);
                    zoneNameRow.set("ZONE_ID", zoneids.get(i));
                    zoneNameRow.set("ZONE_NAME", zones.get(i));
                    zoneNameRow.set("PATH", path.get(i));
                    zoneNameRow.set("IS_CONFIGURED", Boolean.valueOf(Boolean.parseBoolean("false")));
                    zoneNameRow.set("IS_ENABLED", Boolean.valueOf(Boolean.parseBoolean("false")));
                    zoneNameRow.set("ZONE_FQDN", zoneFqdn.get(i));
                    // Newly discovered zones start as not configured and not enabled, with
                    // FETCHING_STATUS set to true.
                    zoneNameRow.set("FETCHING_STATUS", Boolean.valueOf(Boolean.parseBoolean("true")));
                    ZoneNameDO.addRow(zoneNameRow);
                } else {
                    JSONObject dataList = new JSONObject();
                    dataList = data.get(groupnets.get(i));
                    // A null entry means the pool was removed by the checks above, so no row is
                    // built for it.
                    if (dataList != null) {
                        zoneNameRow.set("SERVER_ID", clusterId);
                        zoneNameRow.set("ZONE_ID", dataList.get("Id"));
                        zoneNameRow.set("ZONE_NAME", dataList.get("Zone"));
                        zoneNameRow.set("PATH", dataList.get("Path"));
                        zoneNameRow.set("IS_CONFIGURED", Boolean.valueOf(Boolean.parseBoolean("false")));
                        zoneNameRow.set("IS_ENABLED", Boolean.valueOf(Boolean.parseBoolean("false")));
                        zoneNameRow.set("ZONE_FQDN", dataList.get("Fqdn"));
                        zoneNameRow.set("FETCHING_STATUS", Boolean.valueOf(Boolean.parseBoolean("true")));
                        ZoneNameDO.addRow(zoneNameRow);
                    }
                }
            }

            DataObject newZoneNameDO=CommonUtil.getPersistence().constructDataObject();
            DataObject testDo=CommonUtil.getPersistence().constructDataObject();
            Iterator rIterator = ZoneNameDO.getRows("AUDIsilonZoneDetails");
            while (rIterator.hasNext()) {
                Row clusterNodeRow = (Row) rIterator.next();
                // Duplicates are checked by ZONE_FQDN across the whole table, not only within this
                // cluster, so an FQDN already stored for any server is skipped.
                criteria1=new Criteria(new Column("AUDIsilonZoneDetails","ZONE_FQDN"), clusterNodeRow.get("ZONE_FQDN"), 0);
                testDo = CommonUtil.getPersistence().get("AUDIsilonZoneDetails",criteria1);
                if(testDo.isEmpty()){
                    zoneRows.add(clusterNodeRow);
                    newZoneNameDO.addRow(clusterNodeRow);
                }
            }
            // All new rows are written in one add, and the same rows are returned to the caller.
            CommonUtil.getPersistence().add(newZoneNameDO);


        } catch (Exception e) {
            // Failures are logged with the partially parsed lists and then swallowed; the caller
            // receives zoneRows as filled so far, which is empty when the failure happens before
            // the final loop.
            logger.log(Level.FINE,"FQDN="+zoneFqdn.toString()+"ZONES="+zones.toString()+"PATH="+path);
            e.printStackTrace();
        } finally{
            if(ssh!=null){
                ssh.disconnect();
            }
        }
        return zoneRows;
    }
    /**
     * Lowercases both strings before the substring test; the caller checks both directions, so
     * "ad" against "ad.example.com" matches either way round.
     */
    public static boolean containsIgnoreCase(String str, String searchStr){
        return str.toLowerCase().contains(searchStr.toLowerCase());
    }
    /**
     * Returns true when an ADSMDomainConfiguration row matches the lowercased DNS name; on any
     * query error the exception is printed and false is returned.
     */
    public static boolean checkDomainName(String domainname){
        Boolean temp = false;
        try
        {
            Criteria criteria =
            new Criteria(
                    Column.getColumn("ADSMDomainConfiguration", "DOMAIN_DNS_NAME"),
                    domainname.toLowerCase(), 0);
            DataObject domainDO = CommonUtil.getPersistence().get("ADSMDomainConfiguration", criteria);
            Row row = domainDO.getRow("ADSMDomainConfiguration");
            if (row != null) {
                temp = true;
            } else {
                temp = false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

}
