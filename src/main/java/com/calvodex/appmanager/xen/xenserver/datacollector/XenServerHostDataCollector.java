/*
 * Authenticates against a Xen host for discovery. On each poll it runs the host agent collector,
 * parses the agent's XML reply and returns the result as key=value text. discover delegates to
 * CheckAuthentication, which opens a test connection, closes it when one was opened, and maps
 * failures to localized messages. callMain collects data only when dcstarted is 2 and both
 * credentials are non-empty, then reads pool attributes and child VM rows from the XML. When
 * availability is 0 it may register or refresh a resource pool through discoverResourcePool and
 * then passes the VM name map to the motion handler.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.XmlUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.xen.xenserver.operation.XenMotionHandler;
import com.calvodex.eum.xen.xenserver.client.XenConnection;
import com.calvodex.eum.xen.xenserver.datacollector.XenServerHostAgentDataCollector;
import com.xensource.xenapi.Types;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcException;
import org.dom4j.Document;
import org.dom4j.Element;

public class XenServerHostDataCollector implements CustomDCInf, DiscoveryInterface {

    public static final int AVAILABILITY_ID=15000;
    public static final int HEALTH_ID=15001;

    /**
     * Discovery entry point. It returns the CheckAuthentication result unchanged, so callers read
     * authentication=passed or failed and an optional error key.
     */
    public Properties discover(Properties config) {
          Properties toreturn = CheckAuthentication(config);
          return toreturn;
    }
   
    /**
     * Builds a result with authentication set to passed or failed, and adds an error entry only
     * when a non-empty message was produced. A HostIsSlave exception still counts as passed,
     * matching its log text, while credential failures and XmlRpc transport errors are turned into
     * localized messages.
     */
    public Properties CheckAuthentication(Properties connectionProps) {
        Properties toRet = new Properties();
        boolean isAuthenticated = false;
        String errorMsg = "";
        XenConnection connection      = null;
        String host = connectionProps.getProperty("HostName");
        // Port defaults to 443 when absent. A non-numeric value throws NumberFormatException
        // before any connection is tried, so no properties are returned in that case.
        int port = Integer.parseInt(connectionProps.getProperty("Port", "443"));
        String userName = connectionProps.getProperty("UserName");
        String password = connectionProps.getProperty("Password");
        AMLog.debug("[XenServerHostDataCollector]::checkAuthentication() HostName:"+host+"\tport:"+port+"\tUserName:"+userName);
        try{
            connection = new XenConnection(host, port, userName, password);
            // Reaching this line means the constructor finished without throwing, which is the
            // only test of the credentials.
            isAuthenticated = true;
            AMLog.debug("[XenServerHostDataCollector] HostName:"+host+" authenticated Successfully...");
        }catch (Exception ex) {
            ex.printStackTrace();
            // Checked first, so a slave host is reported as passed even though the constructor
            // threw.
            if (ex instanceof Types.HostIsSlave) {
                AMLog.debug("[XenServerHostDataCollector] HostName:"+host+" given is a slave and authenticated Successfully...");
                isAuthenticated=true;
            }else if (ex instanceof Types.SessionAuthenticationFailed) {
                isAuthenticated = false;
                errorMsg = FormatUtil.getString("am.webclient.xen.host.discovery.userPassInvalid.errormsg");
            }else if(ex instanceof XmlRpcException){
                isAuthenticated = false;
                String msg = ex.getMessage();
                // A null message leaves errorMsg empty, so the result then carries
                // authentication=failed with no error key.
                if (msg != null) {
                    // The substring checks run top to bottom and the first match wins. For
                    // example, a message containing both Connection reset and Connection refused
                    // is reported as unreachable, not refused.
                    if (msg.contains("No route to host") || msg.contains("Connection reset") || msg.contains("Connection timed out")) {
                        errorMsg = FormatUtil.getString("am.citrix.error.host_unrechable",new String[]{host});
                    } else if (msg.contains("Connection refused")) {
                        errorMsg = FormatUtil.getString("am.citrix.error.connection_refused", new String[]{host,String.valueOf(port)});
                    }else if(msg.toLowerCase().contains("unrecognized ssl message")){
                        errorMsg = FormatUtil.getString("am.citrix.error.unsupported_port_type", new String[]{String.valueOf(port)});
                    }else if(msg.contains("server selected protocol version")){
                        // Passes the protocol-version text through with the read-failure prefix
                        // stripped. It must stay ahead of the generic Failed to read servers
                        // response branch below, which would otherwise catch it first.
                        errorMsg = msg.replace("Failed to read servers response: ", "");
                    }else if(msg.contains("Failed to create input stream") || msg.contains("Failed to read servers response") || msg.contains("Failed to parse servers response")) {
                        errorMsg = FormatUtil.getString("am.citrix.error.invalid_connection", new String[]{host});
                    }else{
                        errorMsg=msg;
                    }
                }
            }else{
                isAuthenticated = false;
                // getMessage may return null, and the check before the error key is set then
                // leaves the key out.
                errorMsg = ex.getMessage();
            }
            AMLog.debug("[XenServerHostDataCollector] Exception occurred with message : "+ex.getMessage()+", Check Auth Message : "+errorMsg);
        }finally {
            // connection stays null if the constructor threw, so only a session that was actually
            // opened gets closed.
            if (connection != null)
            {
                connection.close();
            }
        }
        toRet.setProperty("authentication", isAuthenticated ? "passed" : "failed");
        if (errorMsg != null && !errorMsg.equals("")) {
            toRet.setProperty("error", errorMsg);
        }
        AMLog.debug("[XenServerHostDataCollector] HostName:"+host+" the properties returned after CheckAuthentication is : "+toRet);
        return toRet;
    }

    /**
     * Returns the key=value text built either from the agent's result map or from a two-line
     * fallback holding custom_dc_error_message and script_availability.
     */
    public String callMain(Properties connectionProps) {

        String toRet = null;
        int availabilty = 0;
        int dcStarted = 1;
        String resourceId = connectionProps.getProperty("resourceid");
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] inside callMain method");
        String hostName = connectionProps.getProperty("HostName");
        int port = Integer.parseInt(connectionProps.getProperty("Port", "443"));
        String userName = connectionProps.getProperty("UserName", "");
        String password = connectionProps.getProperty("Password", "");
        // Cached config details may supply a UUID under key 15019. When present and non-empty, it
        // is copied into connectionProps as UUID before the agent collector reads them.
        HashMap<String,String> confDetails                     = DBUtil.configdetailsCache.get(resourceId);
        if(confDetails != null)
        {
            String uuid = confDetails.get("15019");
            if((uuid != null) && (!uuid.equals("")))
            {
                connectionProps.setProperty("UUID",uuid);
            }
        }
        // Parsed without a guard, so a non-numeric dcstarted throws out of callMain.
        dcStarted = Integer.parseInt(connectionProps.getProperty("dcstarted", "1"));
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] hostName=" + hostName +"\tuserName:"+userName+ "\tport:" + port+ "\tdcStarted:" + dcStarted);
        XenServerHostAgentDataCollector dc = new XenServerHostAgentDataCollector();
        boolean isResourcePoolDiscoveryEnabled = AMAutomaticPortChanger.isResourcePoolDiscoveryEnabled();
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] RESOURCE POOL DISCOVERY ENABLED :::: " + isResourcePoolDiscoveryEnabled);
        // Any dcstarted other than 2, or an empty user name or password, skips collection entirely
        // and returns the not-configured message with availability still 0.
        if ((dcStarted==2)&&(!("".equals(userName)||"".equals(password)))) {
            List<Element> elementList = null;
            Element childResourceElement = null;
            Element dcElement = null;
            HashMap<String, String> uuidVMNameMap = new HashMap<String, String>();
            try {
                String poolName = "";
                String poolUuid = "";
                String masterIpAddress = "";
                String masterUuid = "";
                String hostUuid = "";
                HashMap<String,String> resultMap=dc.startDatacollection(connectionProps);
                String xmlStr = resultMap.get("xmlResponse") ;
                // An absent or empty xmlResponse leaves dcElement and elementList null. Pool
                // fields then stay empty strings, availability stays 0, no child rows are read,
                // and discoverResourcePool returns early because poolName is empty.
                if(xmlStr!=null&&!xmlStr.equals("")) {
                    Document doc = XmlUtil.parseXml(xmlStr);
                    dcElement = doc.getRootElement();
                    elementList = doc.getRootElement().elements("TABULAR");
                }
                if (dcElement != null) {
                    String errMsg="";
                    try{
                        // A non-numeric script_availability keeps availability at 0.
                        // Integer.parseInt also throws NumberFormatException for a missing
                        // attribute, since attributeValue then gives null.
                        availabilty = Integer.parseInt(dcElement.attributeValue("script_availability"));
                    }catch(NumberFormatException nfe)
                    {
                        nfe.printStackTrace();
                    }
                    poolName = dcElement.attributeValue("PoolName");
                    poolUuid = dcElement.attributeValue("PoolUuid");
                    masterIpAddress = dcElement.attributeValue("MasterIpAddress");
                    masterUuid = dcElement.attributeValue("MasterUuid");
                    hostUuid = dcElement.attributeValue("UUID");
                    errMsg=dcElement.attributeValue("custom_dc_error_message");
                    if(availabilty==0&&errMsg!=null&&errMsg.indexOf("6104")!=-1) {// Error 6104: return the result without pool discovery or VM motion
                        poolName = "";
                        hostUuid = "";
                        toRet = AgentUtil.getInstance().getResultString(resultMap);
                        return toRet;
                    }
                    AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] errMsg:"+errMsg+" availability:" + availabilty + " poolName:" + poolName+ " poolUuid:" + poolUuid);
                }
                // The labeled block lets the loop stop at the first TABULAR element whose Type is
                // ChildResource, so any later match is ignored.
                findChildResource:
                if (elementList != null) {
                    for (Element element : elementList) {
                        if (element.attributeValue("Type").equals("ChildResource")) {
                            childResourceElement = element;
                            break findChildResource;
                        }
                    }
                }
                if (childResourceElement != null) {
                    List<Element> rowList = childResourceElement.elements("Row");
                    if (rowList != null) {
                        int size = rowList.size();
                        // Starts at index 1, so the first Row is skipped. Each later row maps its
                        // first Value (uuid) to its second (display name), and a repeated uuid
                        // keeps the last name seen.
                        for (int i = 1; i < size; i++ ) {
                            Element rowNode = rowList.get(i);
                            if (rowNode != null) {
                                List<Element> valueList = rowNode.elements("Value");
                                if (valueList !=null && !valueList.isEmpty()) {
                                    String uuid = valueList.get(0).getTextTrim();
                                    String displayName = valueList.get(1).getTextTrim();
                                    uuidVMNameMap.put(uuid, displayName);
                                }
                            }
                        }
                    }
                }
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] isResourcePoolDiscoveryEnabled:" + isResourcePoolDiscoveryEnabled);
                // Pool discovery and VM motion run only when availability is 0. Any non-zero value
                // returns the agent result without them.
                if(availabilty == 0 && isResourcePoolDiscoveryEnabled) {
                    discoverResourcePool( poolName, poolUuid, masterIpAddress, masterUuid, hostUuid, resourceId);
                }
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] Calling VM Motion if there are any vm's to be moved to this Host. The Availability of the Host is :" + availabilty);
                if(availabilty == 0) {
                    // Receives the uuid-to-name map, which is empty when no ChildResource rows
                    // were found.
                    XenMotionHandler.handleVMMotion(resourceId, uuidVMNameMap);
                }
                toRet = AgentUtil.getInstance().getResultString(resultMap);
            } catch(Exception e) {
                e.printStackTrace();
                availabilty = 1;
                StringBuffer toReturn = new StringBuffer();
                toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.xenserverhost.down.errormsg")+"\n");
                toReturn.append("script_availability="+availabilty+"\n");
                toRet = toReturn.toString();
            }
        }else{
            StringBuffer toReturn = new StringBuffer();
            toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.mg.vi.xennotconf.text")+"\n");
            toReturn.append("script_availability="+availabilty+"\n");
            toRet = toReturn.toString();
        }
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] the collected data : " + toRet);
        return toRet;
    }

    /**
     * Only a host whose UUID equals the master UUID, with a non-empty pool name, acts here. A new
     * pool gets a managed application, this host as its child, an args row with a poll interval of
     * 300, and a key-value task scheduled one minute from now. For an existing pool, only the
     * master fields may be filled in.
     */
    private void discoverResourcePool(String poolName, String poolUuid, String masterIpAddress, String masterUuid, String hostUuid, String resourceId) {
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] inside discoverResourcePool");
        AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] poolName:" + poolName+ "\tpoolUuid:"+ poolUuid + "\thostUuid:" + hostUuid+ "\tmasterUuid:"+masterUuid);
        if(!poolName.equals("") && hostUuid.equals(masterUuid)) {
            boolean poolAlreadyExists = false;
            ResultSet rs =null;
            String query=null;
            try {
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "]  Getting connection to get the pool details.");
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "]  poolName="+poolName+"\tpoolUuid:"+poolUuid);
                String type= "ResourcePool";
                // The pool UUID is used as the resource name, so a non-null id means a pool with
                // that UUID is already registered.
                String poolResID = DBUtil.getResourceIdForResourceName(poolUuid);
                if  (poolResID != null  ) {
                    poolAlreadyExists = true;
                }
                AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "]  poolAlreadyExists="+poolAlreadyExists);
                Vector<String> vec=new Vector<String>();
                vec.add(resourceId);
                if( !poolAlreadyExists ) {
                    int pollInterval = 300;
                    AMManagedObject ammo = MGUtil.createManagedApplication(poolName, poolUuid,"The resources used by Xen Resource Pool","",null,null,false,1013);
                    int id = ammo.getRESOURCEID();
                    AppManagerUtil.logMonitorAdditon(String.valueOf(id),"System Operation");
                    // Links this host under the new pool. vec holds only the current host's
                    // resource id.
                    MGUtil.associateMonitor(id,vec,false, true);
                    query = "INSERT INTO AM_RESOURCEPOOL_ARGS(RESOURCEID, MASTER_IPADDRESS, MASTER_UUID, POLLINTERVAL) VALUES('"+id+"','"+quoteSqlText(masterIpAddress)+"','"+quoteSqlText(masterUuid)+"','"+pollInterval+"')";
                    AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] RESOURCE POOL inserting query :"+query);
                    AMConnectionPool.executeUpdateStmt(query);
                    // Each write is passed to addUpdateQueryToFile right after it executes, and
                    // the update path below repeats this pairing.
                    EnterpriseUtil.addUpdateQueryToFile(query);
                    AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(id), poolUuid, type);
                    if(amkv != null)
                    {
                        Scheduler sch = Scheduler.getScheduler("KeyValue_Monitor");
                        // The delay is in milliseconds, so 60 * 1000 means the first key-value
                        // collection runs 60 seconds after registration.
                        sch.scheduleTask(amkv,System.currentTimeMillis()+(60 * 1000));
                    }
                }else if (poolResID != null  ) {
                    query = "SELECT MASTER_IPADDRESS,MASTER_UUID FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID='"+poolResID+"'";
                    String tmpMasterIpAddr = null;
                    String tmpMasterUuid   = null;
                    rs=AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        tmpMasterIpAddr = rs.getString(1);
                        tmpMasterUuid   = rs.getString(2);
                    }
                    // Closed here because rs is reassigned to the mapper query below. The finally
                    // block then closes whichever result set rs holds last.
                    AMConnectionPool.closeStatement(rs);
                    AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId+ "] tmpMasterIpAddr="+tmpMasterIpAddr+"\ttmpMasterUuid:"+tmpMasterUuid);
                    AMLog.debug("[XenServerHostDataCollector]::[RESOURCE ID:" + resourceId + "] masterIPAddress:"+masterIpAddress+"\tmasterUuid:"+masterUuid);
                    if ((tmpMasterIpAddr != null && tmpMasterIpAddr.equals("")) &&(tmpMasterUuid !=null && tmpMasterUuid.equals("")) ) {
                        query="UPDATE AM_RESOURCEPOOL_ARGS SET MASTER_IPADDRESS='"+quoteSqlText(masterIpAddress)+"', MASTER_UUID='"+quoteSqlText(masterUuid)+"' WHERE RESOURCEID='"+poolResID+"'";
                        AMConnectionPool.executeUpdateStmt(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);
                        query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID='"+poolResID+"' AND CHILDID='"+resourceId+"'";
                        rs= AMConnectionPool.executeQueryStmt(query);
                            if (!rs.next()) {
                                // The flags passed here differ from the new-pool association
                                // above, where the third argument is false.
                                MGUtil.associateMonitor(Integer.parseInt(poolResID),vec,true,true);
                            }
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Escapes text for a single-quoted SQL literal by doubling backslashes first and then single
     * quotes. For example, a'b\c becomes a''b\\c. A null value becomes the text null through
     * String.valueOf.
     */
    private static String quoteSqlText(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
