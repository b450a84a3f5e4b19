/*
 * Registers NAS servers that report through syslog and reads them back for display.
 * populateTablesforSynology is the entry point. It inserts or re-enables a row in
 * AUDSyslogServerDetails and adds a matching zone row in AUDIsilonZoneDetails. Then, in order, it
 * records the monitored shares, maps the server's resolved IP for the syslog listener and rebuilds
 * the in-memory server map. getConfiguredSynologyServers reads configured servers with raw SQL and
 * builds one client-side map per server from its zone row and share list. The other static helpers
 * look up computers in ADSMCOMPUTERGENERALDETAILS and convert syslog timestamps and user names;
 * the resource bundle is the only shared state.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.synology;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.SaclUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;

public class SynologyHandler {
    /**
     * Resolves the status message keys that are written into the zone row's FETCHING_STATUS.
     */
    private static AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle();
    /**
     * Returns the distinct share names monitored on a server, in row order. The criteria IDs from
     * FileServerHandler are matched as a set (comparator 8). Any failure is printed, and whatever
     * was collected so far is returned, possibly an empty list.
     */
    public static ArrayList<String> getShareStatus(String serverName, String domainName){
	ArrayList<String>shareList = new ArrayList<String>();
	ArrayList<String>shareListCheck = new ArrayList<String>();
	
	
	try{
	    ArrayList<Long> criteriaIdList = FileServerHandler.getShareCriteriaId(serverName, domainName);
	    DataObject dataObject = DataObjectUtill.getDataObject("AUDFileMonitorShares", "CRITERIA_ID", criteriaIdList.toArray( new Long[criteriaIdList.size()] ),8);
	    for(Iterator<?> iterator = dataObject.getRows("AUDFileMonitorShares"); iterator.hasNext();){
		Row row        = (Row)iterator.next();
		String shareName = (String)row.get("SHARE_NAME");

		// The same share can come back under several criteria; rows "docs", "docs", "media" give
		// [docs, media].
		if(!shareListCheck.contains(shareName)){
		    shareList.add(shareName);
		    shareListCheck.add(shareName);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	return shareList;
    }
    
    /**
     * Always returns clusterId unchanged, even when a step fails, because every exception is
     * caught and printed. A server with no matching row gets a new server row, plus a zone row
     * whose ZONE_ID is clusterId if no zone row matched. An existing server is refreshed through
     * updatecluster, and is also enabled and its zone updated when a licence is free.
     */
    public static Long populateTablesforSynology (String domainName, String clusterName,Long clusterId, ArrayList<String> shareUNCNameList) throws Exception{

	try{
	    Criteria crit = new Criteria(Column.getColumn("AUDSyslogServerDetails", "DOMAIN_NAME"), domainName, 0);
	    Criteria criteria = crit.and(new Criteria(Column.getColumn("AUDSyslogServerDetails", "SERVER_NAME"),clusterName , 0));
	    Criteria criteriaZone = crit.and(new Criteria(Column.getColumn("AUDIsilonZoneDetails", "ZONE_NAME"),clusterName , 0));
	    DataObject clusterNameDO = CommonUtil.getPersistence().get("AUDSyslogServerDetails", criteria);
	    DataObject clusterNameZO = CommonUtil.getPersistence().get("AUDIsilonZoneDetails", criteriaZone);
	    Row     clusterNameRow;
	    clusterNameRow = null;

	    Long serverID = null;
	    // 536870912L: Synology machine type, 1073741824L: third-party machine type
	    Integer licenseCount = MSHandler.getLicenseCount(536870912L);
	    // A licence counts as free only when the licence count is strictly greater than the
	    // configured NAS count. For example, 5 licences and 5 configured servers register the new
	    // server with the third-party type, disabled.
	    int enableCount = ServerConfigAPI.getConfiguredNasCount();
	    if(clusterNameDO.isEmpty()){
		String objectGUID = getGUIDFromTable(clusterName, domainName);
		Boolean serverStatus = false;
		Long serverStatusMachineNumber =  1073741824L;
		String fetchingStatus = rb.getString("adap.common.text.status_msg.syslog_listening_stopped");
		if(licenseCount > enableCount){
		    serverStatus = true;
		    serverStatusMachineNumber =  536870912L;
		    fetchingStatus = "adap.common.text.status_msg.listening_syslog";
		}
		// A running listener (status "1") overrides the stopped message chosen above, whatever the
		// licence outcome.
		if(SyslogDataHandler.getInstance().getStatus().equals("1")){
		    fetchingStatus = rb.getString("adap.common.text.status_msg.listening_syslog");
		}
		String[] keyString = new String[]{"SERVER_NAME","PARSER_CLASS","SERVER_TYPE","DOMAIN_NAME","OBJECT_GUID","USERNAME","PASSWORD","IS_CONFIGURED"};
		// Values pair by index with keyString: RFC 5424 parser, the type chosen by the licence
		// check, empty credentials and IS_CONFIGURED 1.
		Object[] valuesForKeys = new Object[]{clusterName,"com.adventnet.sym.adsm.common.server.syslog.parser.Syslog5424Parser",serverStatusMachineNumber,domainName,objectGUID,"","",1};
		clusterNameDO = setValuesForRows("AUDSyslogServerDetails", keyString, valuesForKeys);
		CommonUtil.getPersistence().add(clusterNameDO);
		// SERVER_ID is read back by name after the insert so the zone row can reference it.
		serverID = getServerID(clusterName);
		if(clusterNameZO.isEmpty()){
		    keyString  = null;
		    valuesForKeys = null;
		    keyString = new String[]{"SERVER_ID","ZONE_ID","ZONE_NAME", "ZONE_FQDN","PATH", "IS_CONFIGURED","IS_ENABLED","RECENT_EVENT_TIME", "FETCHING_STATUS"};
		    // The cluster name serves as both ZONE_NAME and ZONE_FQDN. RECENT_EVENT_TIME starts at
		    // 0, and IS_ENABLED follows the licence check.
		    valuesForKeys = new Object[]{serverID, clusterId, clusterName, clusterName,"\\\\volume1", Boolean.parseBoolean("true"), serverStatus, 0, fetchingStatus};
		    clusterNameZO= setValuesForRows("AUDIsilonZoneDetails", keyString, valuesForKeys);
		    CommonUtil.getPersistence().add(clusterNameZO);
		}
	    }else{
		serverID = getServerID(clusterName);
		IsilonHandler.updatecluster(serverID);
		if(licenseCount > enableCount){
		    enableCluster(clusterName);
		    IsilonHandler.updatezone(serverID, clusterName);
		}
	    }

	    // Runs for both new and existing servers. If updateSyslogIPMap throws, initialiseServerMap
	    // is skipped and the exception is caught below.
	    updateSynologyShares(domainName, clusterName, shareUNCNameList);
	    updateSyslogIPMap(serverID,clusterName);
	    IsilonDataHandler.getInstance().initialiseServerMap();
	}catch(Exception e){
	    e.printStackTrace();
	}

	return clusterId;
    }
    /**
     * Switches the first row matching the name to the licensed type, so the server is listed as
     * enabled by getConfiguredSynologyServers.
     */
    private static void enableCluster(String clusterName) {
	try {
	    DataObject dataObject = DataObjectUtill.getDataObject("AUDSyslogServerDetails", "SERVER_NAME", clusterName,0);
	    Row row        = dataObject.getRow("AUDSyslogServerDetails");
	    row.set("SERVER_TYPE",Long.valueOf(536870912L));
	    dataObject.updateRow(row);
	    CommonUtil.getPersistence().update(dataObject);
	}catch(Exception e){
	    e.printStackTrace();
	}
    }
    /**
     * Matches a computer by NAME or DNS_NAME (comparator 2) within the domain. When no row
     * matches, the null row makes row.get throw, the exception is caught, and the initial empty
     * string is returned.
     */
    private static String getGUIDFromTable(String clusterName, String domainName){

	String objectGUID = "";
	try{
	    Criteria c=new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","NAME"),clusterName,2).or(
		    new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","DNS_NAME"),clusterName,2)).and(
			    new Column("ADSMCOMPUTERGENERALDETAILS","DOMAIN_NAME"),domainName,0);
	    DataObject dataObj=CommonUtil.getPersistence().get("ADSMCOMPUTERGENERALDETAILS",c);
	    Row row=dataObj.getRow("ADSMCOMPUTERGENERALDETAILS");
	    objectGUID = (String)row.get("OBJECT_GUID");
	}catch(Exception e){
	    e.printStackTrace();
	}	


	return objectGUID;
    }
    /**
     * Builds an unsaved DataObject holding one row, pairing keys and values by index. If values
     * run out, the caught exception leaves the DataObject returned without the row.
     */
    private static DataObject setValuesForRows(String tablename,String[] keyString, Object[] valuesForKeys){
	DataObject dataObject = null;
	try{
	    dataObject = CommonUtil.getPersistence().constructDataObject();
	    Row row = null;
	    row = new Row(tablename);
	    for(int i = 0 ; i < keyString.length ; i ++){
		row.set(keyString[i], valuesForKeys[i]);
	    }
	    dataObject.addRow(row);
	}catch (Exception e) {
	    e.printStackTrace();
	}
	return dataObject;
    }
    /**
     * Builds one map per configured server of either machine type, optionally filtered by domain
     * and ordered by addSortCriteria. EVENT_FETCH_MODE occurs twice in keyValues, so the "Syslog"
     * at index 11 is overwritten by 3 at index 15.
     */
    public static ArrayList<HashMap<String, Object>> getConfiguredSynologyServers(String domainName,HashMap addnParamsMap,long[] machineTypes,Integer count) {
	ArrayList<HashMap<String,Object>> serverList = new ArrayList<HashMap<String,Object>>();

	// quotes doubled so the domain name stays inside the SQL literal
	String escapedDomainName = domainName != null ? domainName.replace("'", "''") : null;
	String domainNameQuery = "AND DOMAIN_NAME = '" + escapedDomainName + "'";
	String[] keyValues = new String[]{"SERVER_NAME","NAME", "DOMAIN_NAME", "SERVER_ID", "COMPUTER_ID", "OBJECT_GUID","IS_REALTIME", "MACHINE_TYPE", "SERVER_TYPE", "MESSAGE" , "RECENT_EVENT_TIME",  "EVENT_FETCH_MODE","SHARE_LIST","totalCount","IS_ENABLED","EVENT_FETCH_MODE"};
	String query = "SELECT * FROM AUDSYSLOGSERVERDETAILS WHERE (SERVER_TYPE = "+String.valueOf(536870912L) +" OR SERVER_TYPE = "+String.valueOf(1073741824L)+" ) AND IS_CONFIGURED = 1 ";	

	if(domainName != null) {
	    query += domainNameQuery;
	}
	// For any sort column other than SERVER_NAME, this query is replaced by a join, and the domain
	// filter is added again there.
	query = addSortCriteria(query, addnParamsMap, domainName);
	Connection connection  = null;
	Statement statement = null;
	ResultSet resultSet = null;
	Object[] valuesForEmber;
	DataObject dataObj;
	String name = "";
	HashMap<String, Object> msProps;
	try {
	    connection = RelationalAPI.getInstance().getConnection();
	    statement = connection.createStatement();
	    resultSet = QueryUtil.executeQuery("Getting Configured Servers", statement, query);
	    while(resultSet.next()) {
		msProps = new HashMap<String, Object>();
		name = resultSet.getString("SERVER_NAME");
		ArrayList<String> shareList = getShareStatus(name,domainName);
		// Each server's zone row, found by SERVER_ID, supplies FETCHING_STATUS and
		// RECENT_EVENT_TIME. MESSAGE takes the status, and totalCount is the number of shares.
		dataObj = DataObjectUtill.getDataObject("AUDISILONZONEDETAILS", "SERVER_ID", resultSet.getLong("SERVER_ID"), 0);
		Row row = dataObj.getRow("AUDISILONZONEDETAILS");
		valuesForEmber = new Object[]{name ,
			name, resultSet.getString("DOMAIN_NAME"), resultSet.getLong("SERVER_ID"),
			resultSet.getLong("SERVER_ID"), resultSet.getString("OBJECT_GUID"),
			true,resultSet.getString("SERVER_TYPE"),
			resultSet.getString("SERVER_TYPE"), row.get("FETCHING_STATUS"), row.get("RECENT_EVENT_TIME") ,"Syslog"
			,shareList,shareList.size(),true,3};
		// IS_ENABLED is true only for licensed Synology servers
		if(Integer.parseInt(resultSet.getString("SERVER_TYPE")) == 536870912L) {
		    valuesForEmber[14] = true;
		}
		else{
		    valuesForEmber[14] = false;	
		}

		// Index 14 (IS_ENABLED) has already been set from SERVER_TYPE at this point.
		msProps = setValuesForClientSide(msProps, keyValues, valuesForEmber);
		if(domainName != null){
		    // With a domain, adds share SACL filter data, then hides the apply-SACL option inside
		    // its "objects" JSON.
		    msProps =  SaclUtil.getShareSACLFilterBox(msProps,name,domainName, shareList);
		    ((JSONObject)msProps.get("objects")).put("show_apply_sacl", false);
		}
		msProps.put("EVENT_FETCH_MODE", 3);

		serverList.add(msProps);
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	}finally{
	    // Closes in reverse order of opening.
	    try{
		resultSet.close();
		statement.close();
		connection.close();
	    }catch (Exception e) {
		e.printStackTrace();
	    }

	}

	return serverList;
    }
    /**
     * SERVER_NAME appends an ORDER BY clause to the incoming query. Any other column rebuilds the
     * query as a join sorted by the zone's RECENT_EVENT_TIME. Any order except "ASC"
     * (case-insensitive) sorts descending. With a null map or a missing sortColumn, the exception
     * is caught and the query is returned unsorted.
     */
    private static String addSortCriteria(String query,HashMap addnParamsMap,String domainName){
	try{
	    String sortColumn = (String)addnParamsMap.get("sortColumn");
	    String sortOrder = (String)addnParamsMap.get("sortOrder");

	    if(sortColumn.equalsIgnoreCase("SERVER_NAME")){
		query = query + " ORDER BY SERVER_NAME";
		if(sortOrder.equalsIgnoreCase("ASC")){
		    query = query+" ASC" ;
		}else{
		    query = query+" DESC";
		}
	    }
	    else{
		// For example, sortColumn "RECENT_EVENT_TIME" with order "asc" ends the query with "ORDER
		// BY AUDISILONZONEDETAILS.RECENT_EVENT_TIME ASC".
		query = "SELECT * FROM AUDSYSLOGSERVERDETAILS AS AUDSYSLOGSERVERDETAILS JOIN AUDISILONZONEDETAILS AS AUDISILONZONEDETAILS ON AUDSYSLOGSERVERDETAILS .SERVER_ID = AUDISILONZONEDETAILS .SERVER_ID"
			+" WHERE (AUDSYSLOGSERVERDETAILS.SERVER_TYPE = "+String.valueOf(536870912L) +" OR AUDSYSLOGSERVERDETAILS.SERVER_TYPE = "+String.valueOf(1073741824L)+" ) AND AUDSYSLOGSERVERDETAILS.IS_CONFIGURED = 1";
		if(domainName != null) {
		    query += " AND AUDSYSLOGSERVERDETAILS.DOMAIN_NAME = '" + domainName.replace("'", "''") + "'";
		}
		query = query +" ORDER BY AUDISILONZONEDETAILS.RECENT_EVENT_TIME ";
		if(sortOrder.equalsIgnoreCase("ASC")){
		    query = query+" ASC" ;
		}else{
		    query = query+" DESC";
		}

	    }


	}catch(Exception e){
	    e.printStackTrace();
	}

	return query;
    }
    /**
     * Fills the given map in place and returns it, so a key that repeats keeps its last value.
     */
    private static HashMap<String, Object> setValuesForClientSide(HashMap<String, Object> msProps, String[] keyValues, Object[] valuesForEmber) {

	for(int i = 0; i < keyValues.length; i++) {
	    msProps.put(keyValues[i], valuesForEmber[i]);
	}

	return msProps;
    }
    /**
     * Returns true only when no computer in the domain matches by NAME or DNS_NAME. A
     * DataAccessException is printed and reported as false.
     */
    public static Boolean isInvalidServer(String hostName, String domainName)
    {
	try{
	    Criteria c=new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","NAME"),hostName,2).or(
		    new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","DNS_NAME"),hostName,2)).and(
			    new Column("ADSMCOMPUTERGENERALDETAILS","DOMAIN_NAME"),domainName,0);
	    DataObject dataObj=CommonUtil.getPersistence().get("ADSMCOMPUTERGENERALDETAILS",c);
	    Row row=dataObj.getRow("ADSMCOMPUTERGENERALDETAILS");
	    if(row == null){
		return true;
	    }
	}catch(DataAccessException e){
	    e.printStackTrace();
	}
	return false;
    }
    /**
     * Returns [NAME, COMMON_NAME, DNS_NAME] of the first computer whose NAME, DNS_NAME or
     * COMMON_NAME matches. The entries stay null when nothing matches or the lookup fails.
     */
    public static String[] getAllNamesForServer(String hostName, String domainName)
    {
	String      hostNameForServer[]=new String[3];
	try{
	    Criteria c=new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","NAME"),hostName,2).or(
		    new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","DNS_NAME"),hostName,2)).or(
			    new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","COMMON_NAME"),hostName,2)).and(
				    new Column("ADSMCOMPUTERGENERALDETAILS","DOMAIN_NAME"),domainName,0);

	    DataObject dataObj=CommonUtil.getPersistence().get("ADSMCOMPUTERGENERALDETAILS",c);
	    if(!dataObj.isEmpty()){
		Row row=dataObj.getRow("ADSMCOMPUTERGENERALDETAILS");
		hostNameForServer[0]=(String)row.get("NAME");
		hostNameForServer[1]=(String)row.get("COMMON_NAME");
		hostNameForServer[2]=(String)row.get("DNS_NAME");
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}
	return hostNameForServer;
    }
    /**
     * Returns true when a configured server row has a SERVER_NAME equal to any of the host's known
     * names, so a host registered under its DNS name is still found by its short name.
     */
    public static boolean isExistingServer(String hostName, String domainName) {
	try{

	    String[] hostNamesForServer=getAllNamesForServer(hostName,domainName);
	    Criteria c=new Criteria(new Column("AUDSYSLOGSERVERDETAILS","SERVER_NAME"), hostNamesForServer, 8).and(
		    new Column("AUDSYSLOGSERVERDETAILS","IS_CONFIGURED"),1,0);
	    DataObject dataObj=CommonUtil.getPersistence().get("AUDSYSLOGSERVERDETAILS",c);
	    Row row=dataObj.getRow("AUDSYSLOGSERVERDETAILS");
	    if(row == null)
	    {
		return false;
	    }
	    else
		return true;
	}
	catch(Exception e){
	    e.printStackTrace();
	}
	return false;
    }
    /**
     * Uses the same lookup as getGUIDFromTable and likewise returns the empty string when no
     * computer matches.
     */
    public static String getServerGUID(String hostName, String domainName)
    {
	String hostGuid="";
	try{

	    Criteria c = new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","NAME"),hostName,2)
		    .or(new Criteria(new Column("ADSMCOMPUTERGENERALDETAILS","DNS_NAME"),hostName,2))
		    .and(new Column("ADSMCOMPUTERGENERALDETAILS","DOMAIN_NAME"),domainName,0);

	    DataObject dataObj=CommonUtil.getPersistence().get("ADSMCOMPUTERGENERALDETAILS",c);
	    Row row=dataObj.getRow("ADSMCOMPUTERGENERALDETAILS");
	    hostGuid=(String)row.get("OBJECT_GUID");

	}catch(Exception e){
	    e.printStackTrace();
	}
	return hostGuid;
    }
    /**
     * Sends the shares to both handlers in order, first as monitoring criteria and then as file
     * shares, with SACL setting disabled. Hashtable rejects null values, so a null domain, name or
     * list throws NullPointerException from here.
     */
    public static void updateSynologyShares(String domainName,String clusterName, ArrayList<String>shareUNCNameList) {
	Hashtable<String,Object> synoDetails = new Hashtable<String, Object>();
	synoDetails.put("domainName", domainName);
	synoDetails.put("serverName", clusterName);
	synoDetails.put("LOCATIONS", shareUNCNameList);
	synoDetails.put("MACHINE_TYPE", 536870912L);
	synoDetails.put("setSACL", "false");
	AudFileMonitorCriteriaHandler.addFileServersShares(synoDetails,false);
	FileServerHandler.addFileShares(synoDetails,true);	

    }
    /**
     * Stores the address that clusterName resolves to against the server ID. If resolution fails,
     * InetAddress throws before anything is stored. The parser and IP maps are then reloaded, and
     * the current port is re-applied.
     */
    public static void updateSyslogIPMap(Long clusterId,String clusterName)throws Exception{
	DataObject clusterNameDO=CommonUtil.getPersistence().constructDataObject();
	Row     clusterNameRow = new Row("AUDSyslogIpMap");
	clusterNameRow.set("SERVER_ID", clusterId);
	clusterNameRow.set("IP_ADDRESS", InetAddress.getByName(clusterName).getHostAddress());
	clusterNameRow.set("IS_CONFIGURED", true);
	clusterNameDO.addRow(clusterNameRow);
	CommonUtil.getPersistence().add(clusterNameDO);
	String syslogPort=SyslogDataHandler.getInstance().getPort();
	SyslogDataHandler.getInstance().initialiseSyslogParserMap();
	SyslogDataHandler.getInstance().initialiseSyslogIpMap();
	String message=SyslogDataHandler.getInstance().syslogPortUpdate(syslogPort, "1");
	// A message from the port update while the listener status is "0" is written to the zone
	// status and rethrown. Otherwise the port status is recorded as success.
	if(message!=null&&SyslogDataHandler.getInstance().getStatus()!=null&&SyslogDataHandler.getInstance().getStatus().equals("0")){
	    IsilonDataHandler.updateisilonzonestatus(message,null);
	    throw new Exception(message);
	}
	else {
	    SyslogDataHandler.updatePortStatusInDb(syslogPort,"1", "adap.common.text.status_msg.success");
	}

    }
    /**
     * Returns seconds since the epoch. The offset after character 19 becomes the zone, so
     * "2017-08-12T10:14:45+05:30" uses GMT+05:30 and gives 1502513085. A string shorter than 19
     * characters makes substring throw, and the method returns 0.
     */
    public static long getUnixTime(String timeStamp) {

	long unixtime=0;
	try{
	    //time stamp :2017-08-12T10:14:45+05:30
	    DateFormat dfm=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	    String timezone="GMT"+timeStamp.substring(19, timeStamp.length());
	    dfm.setTimeZone(TimeZone.getTimeZone(timezone));
	    unixtime=dfm.parse(timeStamp).getTime();
	    unixtime=unixtime/1000;

	}catch(Exception e){
	    e.printStackTrace();
	}

	return unixtime;
    }
    /**
     * Only a "luser" containing a backslash is resolved through the object cache, using
     * ClientUsername. The LOGON_NAME column is used when luser also contains "@"; otherwise
     * SAM_ACCOUNT_NAME is used. The %, { and } characters are stripped from the result. Any
     * missing map key is caught and yields null.
     */
    public static String getSIDFromName(HashMap<String, Object> eventTbl) {

	String userSID=null;
	try{
	    if(eventTbl.get("luser").toString().contains("\\")) {


		String columnName = "SAM_ACCOUNT_NAME";
		if(eventTbl.get("luser").toString().contains("@")) {
		    columnName = "LOGON_NAME";
		}

		userSID=ADAPObjectCacheAPI.getInstance().getObjectAttrFromLogonName(eventTbl.get("DomainName").toString(), columnName,eventTbl.get("ClientUsername").toString(), "SID_STRING", "user",eventTbl.get("ServerName").toString()).replace("%", "").replace("{", "").replace("}", "");
	    }
	    else
		userSID="S-1-22-1-0";

	}
	catch (Exception e) {
	    e.printStackTrace();
	}

	return userSID;
    }
    /**
     * Returns SERVER_ID of the first row with that name. Only DataAccessException is caught, so
     * when no row matches, the NullPointerException from row.get reaches the caller.
     */
    public static Long getServerID(String clusterName) {
	Long serverID =  null;
	try {
	    DataObject dataObj=DataObjectUtill.getDataObject("AUDSyslogServerDetails","SERVER_NAME",clusterName, 0);
	    Row row=dataObj.getRow("AUDSyslogServerDetails");
	    serverID = (Long)row.get("SERVER_ID");


	}catch(DataAccessException e) {
	    e.printStackTrace();
	}

	return serverID;
    }


}
