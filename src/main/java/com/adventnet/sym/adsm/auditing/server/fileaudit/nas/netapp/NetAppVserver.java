/*
 * Represents one CIFS server hosted on a storage virtual server and drives its file-audit setup
 * through the netapp.manage API. One of three constructors fills the fields from a servlet
 * request, from a JSON payload, or from stored properties for a known host. getHashtable and
 * getJSONString then hand that state to storage and UI code. Every device call goes through
 * executeNaServerCommand, which builds a cached NaServer handle lazily and closes it after each
 * request. Public operations reset errMessage at the start and leave a status or error text in it,
 * so callers read errMessage after each call.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaException;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

import org.json.JSONException;
import org.json.JSONObject;

public class NetAppVserver {

    String cifsHostName;//Can be an NAS-Filer Name or Vserver Name
    String vserverName;//Used when the management IP is a cluster management IP
    String guid;
    String username;
    String password;
    String mgntIp;
    String mgntIpType;
    /**
     * Selects the transport code given to the NaServer handle; the request constructor treats a
     * missing IsHttp parameter as false.
     */
    Boolean isHttp;
    Integer portNo;
    String domainName;
    /**
     * Every constructor sets this to the same fixed constant, and it is only passed on through
     * getHashtable.
     */
    long machineType;
    /**
     * When this and isApplyDefaultAuditPolicy are both true, initLogPath creates a dedicated
     * volume for the audit logs; when false, the user's logPathName is used as the destination.
     */
    Boolean isLogPathCreate;
    String volumeName;
    String volumeSize;
    String aggrName;
    /**
     * The constructors load volume, rotation and log-path settings only when this is true; the
     * stored-properties constructor forces it false, so initLogPath then creates nothing.
     */
    Boolean isApplyDefaultAuditPolicy;
    Boolean isApplyDefaultSaclPolicy;
    ArrayList<String> shareLocations;
    String shareAction;

    // Audit Policy Params -- >
    String evtFileNamePattern;
    /**
     * UNC form of the log destination, reached through the server's c$ admin share, built from the
     * junction path by a constructor or from the device destination during a sync.
     */
    String evtFileUncPath;
    /**
     * Path on the virtual server where audit logs are written; it is sent as the destination of
     * the audit configuration and as the junction path of a created volume.
     */
    String evtFileJunctionPath;
    String evtMsgDllFileName;
    String evtFileFormat;
    /**
     * Being an int, it stays 0 until a default-policy constructor or a sync sets it, and
     * getJSONString always emits it.
     */
    int evtFileRotateLimit;
    String evtFileSize;

    Boolean isFileAuditEnabled;
    /**
     * The rotation schedule and mode are filled only by updateAuditParams during a device sync;
     * month and day-of-week hold comma-separated names.
     */
    String evtRotateMonth;
    String evtRotateDay;
    String evtRotateDayOfWeek;
    String evtRotateHour;
    String evtRotateMinute;
    String evtRotateBasedOn;

    /**
     * getNaServerObj creates this on first use and then reuses it; its settings are fixed at
     * creation, so later changes to address, port or credentials do not reach it.
     */
    NaServer naServerHandle;
    public String errMessage; //has the status message/error message while applying audit policy/disabling

    /**
     * Shared by every getHashtable call, so entries put earlier stay in it.
     */
    Hashtable<String, Object> hTable;

    private Logger logger = Logger.getLogger(NetAppVserver.class.getName());
    private AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Reads the host, credentials and connection settings from request parameters, and the default
     * audit config from the database. Missing boolean parameters become false, except
     * isLogPathCreate, which becomes true. A non-numeric PortNo throws NumberFormatException.
     */
    public NetAppVserver(HttpServletRequest request) {
        String evtUncSharePath;

        guid = request.getParameter("hostGuid");
        Properties prop = NetAppVserverDBHandler.getProperties(guid);

        cifsHostName = request.getParameter("hostName");
        domainName = request.getParameter("domain");
        parseShareLocation(request.getParameter("SHARE_LOCATIONS"));
        machineType = 524288L;
        shareAction = request.getParameter("shareAction");
        username = request.getParameter("UserName");
        password = request.getParameter("Password");
        isApplyDefaultAuditPolicy = ((request.getParameter("IsPolicy") == null) ? Boolean.FALSE : Boolean.valueOf(request.getParameter("IsPolicy")));
        isApplyDefaultSaclPolicy = ((request.getParameter("IsSACL") == null) ? Boolean.FALSE : Boolean.valueOf(request.getParameter("IsSACL")));
        portNo = (request.getParameter("PortNo") == null) ? 0 : new Integer(request.getParameter("PortNo")).intValue();
        isHttp = ((request.getParameter("IsHttp") == null) ? Boolean.FALSE : Boolean.valueOf(request.getParameter("IsHttp")));
        mgntIp = request.getParameter("mgntIp");
        mgntIpType = request.getParameter("cifsVserverMgntIpType");
        isLogPathCreate = ((request.getParameter("isLogPathCreate") == null) ? Boolean.TRUE : Boolean.valueOf(request.getParameter("isLogPathCreate"))).booleanValue();

        //From DB
        HashMap defaultSettings = NetAppHandler.getNaVserverDefaultAuditConfig();
        // Admin share root for the log path; for host name fs1 this is \\fs1\c$.
        evtUncSharePath = "\\\\" + cifsHostName + "\\c$";
        evtFileNamePattern = (String) defaultSettings.get("EVT_FILE_NAME");
        evtMsgDllFileName = (String) defaultSettings.get("MSG_DLL_FILE");
        evtFileFormat = (String) defaultSettings.get("EVT_FILE_FORMAT");
        if (isApplyDefaultAuditPolicy) {
            volumeName = (String) defaultSettings.get("EVT_VOLUME_NAME");
            volumeSize = (String) defaultSettings.get("EVT_VOLUME_SIZE");
            // Integer.parseInt throws NumberFormatException when ROTATE_LIMIT is absent or not
            // numeric, so the default config must hold it whenever IsPolicy is true.
            evtFileRotateLimit = Integer.parseInt((String) defaultSettings.get("ROTATE_LIMIT"));
            evtFileSize = (String) defaultSettings.get("ROTATE_SIZE");
            if (isLogPathCreate) {
                evtFileJunctionPath = (String) defaultSettings.get("EVT_FILE_JUNCTION_PATH");
                // The new volume is mounted under its own name, so with volume name auditvol on
                // host fs1 the UNC path becomes \\fs1\c$\auditvol\.
                evtFileUncPath = evtUncSharePath + "\\" + (String) defaultSettings.get("EVT_VOLUME_NAME") + "\\";
                // Aggregate in which initLogPath creates the volume; only this branch needs it.
                aggrName = request.getParameter("aggrName");
            } else {
                evtFileJunctionPath = request.getParameter("logPathName");
                // Converts the user's junction path to UNC form, adding a leading or trailing
                // backslash only when one is missing. For example, /vol/audit gives
                // \\fs1\c$\vol\audit\ and audit/ gives \\fs1\c$\audit\.
                evtFileUncPath = evtUncSharePath + (evtFileJunctionPath.startsWith("/") ? "" : "\\") + evtFileJunctionPath.replaceAll("/", "\\\\") + (evtFileJunctionPath.endsWith("/") ? "" : "\\");
            }
        }

        hTable = new Hashtable();

        // A stored vserver name spares getNaServerObj a lookup when the management IP is a cluster
        // address.
        vserverName = (String)prop.getProperty("VSERVER_NAME");
    }

    /**
     * Same setup as the request constructor, but read from JSON. Any exception is only printed,
     * including one from a missing isAuditPolicy, isSACL or portNo key. The fields assigned before
     * the failure keep their values and the rest stay unset.
     */
    public NetAppVserver(JSONObject serverInputParams, String hostGuid, String hostName, String domainName, String shareAction) {
        try {
            String evtUncSharePath;

            guid = hostGuid;
            Properties prop = NetAppVserverDBHandler.getProperties(hostGuid);

            this.cifsHostName = hostName;
            this.domainName = domainName;
            // Without selectedShares the share list is empty, not null.
            ArrayList shareLocations = new ArrayList();
            if (serverInputParams.has("selectedShares")) {
                shareLocations = (ArrayList) (JSONUtil.JSONArrayToList(serverInputParams.getJSONArray("selectedShares")));
            }
            this.shareLocations = shareLocations;
            machineType = 524288L;
            this.shareAction = shareAction;
            this.username = serverInputParams.optString("userName");
            this.password = serverInputParams.optString("password");
            this.isApplyDefaultAuditPolicy = serverInputParams.getBoolean("isAuditPolicy");
            this.isApplyDefaultSaclPolicy = serverInputParams.getBoolean("isSACL");
            this.portNo = serverInputParams.getInt("portNo");
            String isHttp = serverInputParams.optString("protocol");
            // optString yields an empty string for a missing protocol key, so anything other than
            // exactly http selects the non-HTTP transport.
            if (isHttp.equals("http")) {
                this.isHttp = true;
            } else {
                this.isHttp = false;
            }
            this.mgntIp = serverInputParams.optString("mgntIp");
            this.mgntIpType = serverInputParams.optString("cifsVserverMgntIpType");
            this.isLogPathCreate = (serverInputParams.has("isLogPathCreate") ? serverInputParams.getBoolean("isLogPathCreate") : true);

            HashMap defaultSettings = NetAppHandler.getNaVserverDefaultAuditConfig();
            evtUncSharePath = "\\\\" + cifsHostName + "\\c$";
            evtFileNamePattern = (String) defaultSettings.get("EVT_FILE_NAME");
            evtMsgDllFileName = (String) defaultSettings.get("MSG_DLL_FILE");
            evtFileFormat = (String) defaultSettings.get("EVT_FILE_FORMAT");
            if (isApplyDefaultAuditPolicy) {
                volumeName = (String) defaultSettings.get("EVT_VOLUME_NAME");
                volumeSize = (String) defaultSettings.get("EVT_VOLUME_SIZE");
                evtFileRotateLimit = Integer.parseInt((String) defaultSettings.get("ROTATE_LIMIT"));
                evtFileSize = (String) defaultSettings.get("ROTATE_SIZE");
                if (isLogPathCreate) {
                    evtFileJunctionPath = (String) defaultSettings.get("EVT_FILE_JUNCTION_PATH");
                    evtFileUncPath = evtUncSharePath + "\\" + (String) defaultSettings.get("EVT_VOLUME_NAME") + "\\";
                    // optString gives an empty string rather than null when aggrName is absent, so
                    // getHashtable still puts the EVT_AGGREGATE_NAME entry.
                    aggrName = serverInputParams.optString("aggrName");
                } else {
                    // An absent logPathName becomes an empty string, which makes the UNC path
                    // \\fs1\c$\\ on host fs1.
                    evtFileJunctionPath = serverInputParams.optString("logPathName");
                    evtFileUncPath = evtUncSharePath + (evtFileJunctionPath.startsWith("/") ? "" : "\\") + evtFileJunctionPath.replaceAll("/", "\\\\") + (evtFileJunctionPath.endsWith("/") ? "" : "\\");
                }
            }

            hTable = new Hashtable();

            vserverName = (String)prop.getProperty("VSERVER_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a server for device operations from the stored properties; when hostGuid is null,
     * the GUID is looked up by domain and host name. Audit-file fields stay unset and
     * isApplyDefaultAuditPolicy is false, so applyAuditPolicyInDevice creates no volume for an
     * instance built here.
     */
    public NetAppVserver(String hostGuid, String domainName, String hostName) throws Exception {
        if (hostGuid == null) {
            HashMap computerDetails = EventDataUtil.getComputerProperties(domainName, hostName);
            hostGuid = (String) computerDetails.get("OBJECT_GUID");
        }
        this.domainName = domainName;
        Properties prop = NetAppVserverDBHandler.getProperties(hostGuid);

        guid = hostGuid;
        cifsHostName = hostName;
        machineType = 524288L;
        username = (String)prop.getProperty("USER_NAME");
        password = (String)prop.getProperty("PASSWORD");
        isApplyDefaultAuditPolicy = false;
        // PORT_NO and IS_HTTP are read with get and cast, so the stored properties must hold
        // Integer and Boolean objects under these keys, not strings.
        portNo = (Integer)prop.get("PORT_NO");
        isHttp = (Boolean)prop.get("IS_HTTP");
        mgntIp = (String)prop.getProperty("MANAGEMENT_IP");
        mgntIpType = (String)prop.getProperty("MANAGEMENT_IP_TYPE");

        hTable = new Hashtable();

        vserverName = (String)prop.getProperty("VSERVER_NAME");
    }

    public void setShareLocations(ArrayList<String> shareLocl) {
        this.shareLocations = shareLocl;
    }

    public String getEvtFileUncPath() {
        return this.evtFileUncPath;
    }

    /**
     * Hashtable rejects null values with a NullPointerException, so the optional entries below are
     * put only when set, and the unguarded entries must be non-null. Because hTable is reused, an
     * optional key put by an earlier call stays even if its field has since become null.
     */
    public Hashtable<String, Object> getHashtable() {
        hTable.put("OBJECT_GUID", guid);
        hTable.put("serverName", cifsHostName);
        hTable.put("domainName", domainName);
        hTable.put("SHARE_ACTION", shareAction);
        hTable.put("MACHINE_TYPE", machineType);
        hTable.put("LOCATIONS", shareLocations);
        hTable.put("USER_NAME", username);
        hTable.put("PASSWORD", password);
        hTable.put("PORT_NO", portNo);
        hTable.put("IS_HTTP", isHttp);
        // The policy flags are stored as strings, while IS_HTTP stays a Boolean.
        hTable.put("IS_POLICY", isApplyDefaultAuditPolicy.toString());
        hTable.put("IS_SACL", isApplyDefaultSaclPolicy.toString());
        //Audit Policy Config
        hTable.put("EVT_FILE_NAME", evtFileNamePattern); //From Default Config
        hTable.put("MSG_DLL_FILE", evtMsgDllFileName);
	hTable.put("MANAGEMENT_IP", mgntIp);
        hTable.put("MANAGEMENT_IP_TYPE", mgntIpType);
        if (vserverName != null) {
            hTable.put("VSERVER_NAME", vserverName);
        }
        if (evtFileUncPath != null) {
            hTable.put("EVT_FILE_UNC_PATH", evtFileUncPath);
        }
        if (evtFileJunctionPath != null) {
            hTable.put("EVT_FILE_JUNCTION_PATH", evtFileJunctionPath);
        }
        if (aggrName != null) {
            hTable.put("EVT_AGGREGATE_NAME", aggrName);
        }
        return hTable;
    }

    /**
     * Serialises the audit settings, mostly those filled by a sync. org.json drops a key whose
     * value is null, so unset fields are left out, while ROTATE_LIMIT is always present because it
     * is an int. A JSONException is recorded in errMessage, and the partly built object is still
     * returned.
     */
    public String getJSONString(){
        JSONObject params = null;
        try{
            params = new JSONObject();
            params.put("OBJECT_GUID",this.guid);
            params.put("hostName",this.cifsHostName);
            params.put("MANAGEMENT_IP",this.mgntIp);
            params.put("MANAGEMENT_IP_TYPE",this.mgntIpType);
            //Audit Policy Config
            params.put("EVT_FILE_UNC_PATH",this.evtFileUncPath);
            params.put("EVT_FILE_JUNCTION_PATH", this.evtFileJunctionPath);
            params.put("EVT_AGGREGATE_NAME", this.aggrName);
            params.put("EVT_FILE_FORMAT", this.evtFileFormat);
            params.put("IS_FILE_AUDIT_ENABLED", this.isFileAuditEnabled);
            params.put("ROTATE_LIMIT", this.evtFileRotateLimit);
            params.put("ROTATE_SIZE",this.evtFileSize);
            //Time Based Rotation Values
            params.put("ROTATE_SCHEDULE_MONTH", this.evtRotateMonth);
            params.put("ROTATE_SCHEDULE_DAYOFWEEK", this.evtRotateDayOfWeek);
            params.put("ROTATE_SCHEDULE_DAY", this.evtRotateDay);
            params.put("ROTATE_SCHEDULE_HOUR", this.evtRotateHour);
            params.put("ROTATE_SCHEDULE_MINUTE", this.evtRotateMinute);

            params.put("ROTATE_BASED_ON", this.evtRotateBasedOn);
        }catch(JSONException je){
            this.errMessage = je.getMessage();
            je.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Splits a comma-separated share list into unique entries in input order; StringTokenizer
     * skips empty tokens, so a,,b,a gives [a, b]. On an MS SQL database each token is escaped
     * first, so duplicates are compared in escaped form. A null string gives an empty list.
     */
    private void parseShareLocation(String locationStr) {
        ArrayList<String> shareLocationList = new ArrayList();
        if (locationStr != null) {
            StringTokenizer st = new StringTokenizer(locationStr, ",");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                logger.log(Level.INFO, "Sharename  in ConfiguredNetAppVserver is : " + token);
                if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
                    token = EscapeUtil.escSplCharsAsMSSQL(token);
                }
                if (!shareLocationList.contains(token)) {
                    shareLocationList.add(token);
                }
            }
        }
        this.shareLocations = shareLocationList;
    }

    /**
     * Copies synced values into the fields. A missing ROTATE_LIMIT makes new Integer throw
     * NumberFormatException, and a missing IS_FILE_AUDIT_ENABLED reads as false.
     */
    private void updateAuditParams(HashMap<String, String> auditParams) {
        this.evtFileJunctionPath = auditParams.get("EVT_FILE_JUNCTION_PATH");
        this.evtFileUncPath = auditParams.get("EVT_FILE_UNC_PATH");
        this.evtFileFormat = auditParams.get("EVT_FILE_FORMAT");
        this.isFileAuditEnabled = Boolean.valueOf(auditParams.get("IS_FILE_AUDIT_ENABLED"));
        this.evtFileRotateLimit = new Integer(auditParams.get("ROTATE_LIMIT"));
        this.evtFileSize = auditParams.get("ROTATE_SIZE");

        this.evtRotateMonth = auditParams.get("ROTATE_SCHEDULE_MONTH");
        this.evtRotateDayOfWeek = auditParams.get("ROTATE_SCHEDULE_DAYOFWEEK");
        this.evtRotateDay = auditParams.get("ROTATE_SCHEDULE_DAY");
        this.evtRotateHour = auditParams.get("ROTATE_SCHEDULE_HOUR");
        this.evtRotateMinute = auditParams.get("ROTATE_SCHEDULE_MINUTE");
        this.evtRotateBasedOn = auditParams.get("ROTATE_BASED_ON");
    }

    /**
     * Builds an HTML message: action 0 picks the enabling error text, 1 picks the sync error text,
     * and any other value throws ArrayIndexOutOfBoundsException. The link's popup id is
     * updateNetAppDetails_ followed by the GUID.
     */
    private String getDivErrMessage(int action, String msg) {
        String[] actionStr = {rb.getString("adap.NetAppHandler.Error_while_enabling_netapp_audit_options"), rb.getString("adap.NetAppVserver.Err_Sync_Device")};
        String divErrMsg = "<div id=\"commentForm\" style=\"display:block\"> <a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"yreg_popLayer('updateNetAppDetails_";
        String divErrMsg1 = "',this, -75, 18) \">" + rb.getString("adap.common.text.policy_update_link.click_here") + "</a></div>";
        return actionStr[action] + "  " + msg + divErrMsg + guid + divErrMsg1;

    }

    //Fetches the vserver name and the volume details and stores them in DB
    public void updateVserverDetails() throws Exception {
        // updateVserverName swallows errors from the name lookup, so the volume update still runs;
        // only updateVolumeDetails can make this method throw.
        updateVserverName();
        updateVolumeDetails();
    }

    private void updateVserverName() {
        try {
            fetchNaVserverName();
            // Runs only when the lookup returns normally. It reads the name from this object,
            // which keeps its old value when no CIFS server matched.
            NetAppVserverDBHandler.updateVserverName(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Applies Auditing to Vserver with rotate and format config
    public boolean applyAuditPolicyInDevice(boolean isCreate, boolean isModifyIfExist) {
        errMessage = null;
        boolean isSuccess = false;
        try {
            // The log destination must exist before the audit config points at it. initLogPath
            // throws when it cannot confirm that, and the handlers below deal with the failure.
            initLogPath();
            NaElement elmtIn, elmtOut;
            elmtIn = new NaElement(isCreate?"fileservice-audit-config-create":"fileservice-audit-config-modify");
            elmtIn.addNewChild("destination", evtFileJunctionPath);
            elmtIn.addNewChild("format", evtFileFormat);
            elmtIn.addNewChild("rotate-limit" , ""+evtFileRotateLimit);
            elmtIn.addNewChild("rotate-size" , evtFileSize);
            // A failed create or modify throws here and skips enabling; the output is kept only so
            // the retry branch can report it.
            elmtOut = executeNaServerCommand(elmtIn);
            //Enable Auditing
            int execCount = 10;
            while (execCount > 0) {
                elmtIn = new NaElement("fileservice-audit-enable");
                try {
                    execCount--;
                    elmtOut = executeNaServerCommand(elmtIn);
                    // errMessage gets the success text when the response contains passed,
                    // otherwise the raw response; either way the loop stops and the method reports
                    // success.
                    errMessage = elmtOut.toString().contains("passed")?rb.getString("adap.NetAppVserver.Success_Audit_Policy_Enabled"):elmtOut.toString();
                    break;
                } catch (Exception e) {
                    // This is applicable only for Vserver.
                    if (e.toString().contains("Final consolidation is in progress") && execCount > 0) {
                        logger.log(Level.INFO, "Cannot enable auditing for Vserver. Final consolidation is in progress. Retrying after 3 Secs..");
                        // elmtOut still holds the response from the config command here, because
                        // the failed enable call assigned nothing.
                        errMessage = elmtOut.toString();
                        Thread.sleep(3000);
                    } else {
                        throw e;
                    }
                }
            }
            isSuccess = true;
        } catch (NaAuthenticationException na) {
            errMessage = rb.getString("adap.NetAppHandler.Bad_username_or_password");
            isSuccess = false;
        } catch (SocketException se) {
            errMessage = rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            isSuccess = false;
        } catch (NaProtocolException nap) {
            errMessage = rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            isSuccess = false;
        } catch (Exception ex) {
            // Matched by message text. The existing config is disabled first and then modified
            // rather than created.
            if (ex.toString().contains("audit configuration already exists") && isModifyIfExist) {
                if (isModifyIfExist) {
                    try {
                        disableAuditPolicyInDevice();
                        isSuccess = applyAuditPolicyInDevice(false,false);
                    } catch (Exception e) {
                        isSuccess = false;
                        errMessage = rb.getString("adap.NetAppVserver.Err_Disable_Audit");
                        e.printStackTrace();
                    }
                } else {
                    isSuccess = false;
                    errMessage = rb.getString("adap.NetAppVserver.Err_Audit_Exist_Unable_To_Disable");
                }
            }else {
                isSuccess = false;
                errMessage = ex.getMessage();
                ex.printStackTrace();
            }
        }
        return isSuccess;
    }

    //Handles errors while disabling policy
    public boolean disableAuditPolicyInDevice() throws Exception {
        errMessage = null;
        boolean isSuccess = true;
        NaElement elmtIn, elmtOut = null;

        //Disable Auditing
        int execCount = 10;
        while (execCount > 0) {
            try {
                execCount--;
                elmtIn = new NaElement("fileservice-audit-disable");
                elmtOut = executeNaServerCommand(elmtIn);
                errMessage = elmtOut.toString().contains("passed")?rb.getString("adap.NetAppVserver.Success_Audit_Policy_Disabled"):elmtOut.toString();
                break;
            } catch (Exception ex) {
                if (ex.toString().contains("Final consolidation is in progress") && execCount > 0) {
                    logger.log(Level.INFO, "Cannot disable auditing for Vserver. Final consolidation is in progress. Retrying after 3 Secs..");
                    // On the first attempt elmtOut is still null, so the exception text is used
                    // instead.
                    errMessage = (elmtOut != null) ? elmtOut.toString() : ex.toString();
                    Thread.sleep(3000);
                }else if (ex.toString().contains("Auditing is already disabled")) {
                    errMessage = rb.getString("adap.NetAppVserver.Success_Audit_Policy_Disabled");
                    break;
                } else {
                    errMessage = ex.toString();
                    isSuccess = false;
                    throw ex;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Reads the device's audit config into the fields and, when isUpdateDb is true, into the
     * database. Exactly one config record is expected; zero or several raise the fetch error. Like
     * every other failure, that error is reported through errMessage with a false return.
     */
    public boolean syncAuditPolicyWithDevice(boolean isUpdateDb) {
        errMessage = null;
        boolean isSuccess = false;
        HashMap<String, String> map = null;
        // keyList and dbKeyList are parallel: the device attribute at each index is stored under
        // the database key at the same index, so both arrays must keep the same order and length.
        String[] keyList = {"destination", "format", "is-enabled", "rotate-limit", "rotate-size","rotate-schedule-month", "rotate-schedule-dayofweek", "rotate-schedule-day", "rotate-schedule-hour", "rotate-schedule-minute"};
        String[] dbKeyList = {"EVT_FILE_JUNCTION_PATH","EVT_FILE_FORMAT","IS_FILE_AUDIT_ENABLED","ROTATE_LIMIT","ROTATE_SIZE","ROTATE_SCHEDULE_MONTH","ROTATE_SCHEDULE_DAYOFWEEK","ROTATE_SCHEDULE_DAY","ROTATE_SCHEDULE_HOUR","ROTATE_SCHEDULE_MINUTE"};
        // The device sends months and weekdays as zero-based numbers, so month 0 is January and 11
        // is December, and weekday 0 is Sunday and 6 is Saturday.
        List monthStr = Arrays.asList("January", "February", "March", "April", "May", "June", "July", "August", "September","October","November","December");
        List dayStr = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday","Friday","Saturday");
        try {
            NaElement elmtIn = new NaElement("fileservice-audit-config-get-iter");
            NaElement elmtOut = executeNaServerCommand(elmtIn);
            if (elmtOut.getChildIntValue("num-records", 0) != 1) {
                //Exactly one audit configuration is expected
                throw new Exception(rb.getString("adap.NetAppVserver.Err_Fetch_Audit"));
            }
            map = new HashMap<String, String>();
            NaElement auditInfo = elmtOut.getChildByName("attributes-list").getChildByName("fileservice-audit-config");
            int index=0;
            for (String key : keyList) {
                NaElement attrElmt = auditInfo.getChildByName(key);
                //Attribute may be absent
                String value = null;
                if (attrElmt != null) {
                    // Multi-valued attributes are joined with commas: month children 0 and 6 build
                    // ,January,July, and substring(1) then drops the leading comma to leave
                    // January,July.
                    if (attrElmt.hasChildren()) {
                        //Returns attribute values as comma separated..
                        value = "";
                        for (NaElement attrChildElmt : new ArrayList<NaElement>(attrElmt.getChildren())) {
                            if (key.equals("rotate-schedule-month")) {
                                value = value + "," + monthStr.get(Integer.parseInt(attrChildElmt.getContent()));
                            } else if (key.equals("rotate-schedule-dayofweek")) {
                                value = value + "," + dayStr.get(Integer.parseInt(attrChildElmt.getContent()));
                            } else {                               
                                value = value + "," + attrChildElmt.getContent();
                            }
                        }
                        value = value.substring(1);
                    } else {
                        value = attrElmt.getContent();
                    }
                }
                map.put(dbKeyList[index++], value);
                if (key.equals("destination")) {
                    // Derives the UNC path from the device destination, so /audit on host fs1
                    // gives \\fs1\c$\audit\.
                    map.put("EVT_FILE_UNC_PATH","\\\\"+cifsHostName + "\\c$" + value.replaceAll("/", "\\\\") + "\\");
                }
            }
            //To indicate how file audit logs rotation is done..            
            if(map.get("ROTATE_SIZE") != null)
            {
                map.put("ROTATE_BASED_ON", "size");
            }
            else if(map.get("ROTATE_SCHEDULE_MINUTE") == null && map.get("ROTATE_SCHEDULE_MONTH") == null && map.get("ROTATE_SCHEDULE_DAYOFWEEK") == null  && map.get("ROTATE_SCHEDULE_HOUR") == null && map.get("ROTATE_SCHEDULE_DAY") == null)
            {
                map.put("ROTATE_BASED_ON","-");
            }
            else
            {
                map.put("ROTATE_BASED_ON","time");
            }
            if (map != null) {
                // The fields are updated even when isUpdateDb is false, so getJSONString reflects
                // the device afterwards.
                updateAuditParams(map);
                if (isUpdateDb) {
                    NetAppVserverDBHandler.updateEntry(guid, map);
                }
            }
            errMessage = rb.getString("adap.NetAppVserver.Success_Sync_Device");
            isSuccess = true;
        } catch (NaAuthenticationException na) {
            errMessage = rb.getString("adap.NetAppVserver.Err_Sync_Device")+" :: "+rb.getString("adap.NetAppHandler.Bad_username_or_password");
            isSuccess = false;
        } catch (SocketException se) {
            errMessage = rb.getString("adap.NetAppVserver.Err_Sync_Device")+" :: "+rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            isSuccess = false;
        } catch (NaProtocolException nap) {
            errMessage = rb.getString("adap.NetAppVserver.Err_Sync_Device")+" :: "+rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            isSuccess = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMessage = rb.getString("adap.NetAppVserver.Err_Sync_Device") + " :: " + ex.getMessage();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Asks the device to rotate the audit log now. The method returns true whenever the call
     * completes; a reply without passed shows only in errMessage, and connection or API errors
     * propagate.
     */
    public boolean rotateLog() throws Exception {
        errMessage = null;
        NaElement elmtIn, elmtOut;
        elmtIn = new NaElement("fileservice-audit-rotate-log");
        elmtOut = executeNaServerCommand(elmtIn);
        errMessage = (elmtOut.toString().contains("passed"))?"Rotated logs successfully":elmtOut.toString();
        return true;
    }

    /**
     * Collects every volume's name and junction path page by page, then replaces the stored
     * volumes for this GUID. Any device error is rethrown as a plain Exception whose message is
     * the text also put in errMessage; a database failure is only recorded in errMessage.
     */
    private void updateVolumeDetails() throws Exception {
        logger.log(Level.INFO, "Going to update volume details for the vserver:" + cifsHostName);
        java.util.HashMap<String, java.util.HashMap<String, Object>> volumeDetails = new java.util.HashMap<String, java.util.HashMap<String, Object>>();
        errMessage = null;
        // An empty tag means the first page. The tag is reset to null before each request and set
        // again only from next-tag, so the loop ends when the device returns no next-tag, no
        // records, or a status other than passed.
        String tag = "";
        try {
            while (tag != null) {
                NaElement elmtIn = new NaElement("volume-get-iter");
                elmtIn.addNewChild("max-records", "100");
                if (!tag.equals("")) {
                    elmtIn.addNewChild("tag", tag);
                }
                tag = null; //Reset tag

                NaElement elmtOut = executeNaServerCommand(elmtIn);

                if ((elmtOut != null) && (elmtOut.getChildIntValue("num-records", 0) != 0) && elmtOut.getAttr("status").equalsIgnoreCase("passed")) {
                    tag = elmtOut.getChildContent("next-tag");
                    List volList = elmtOut.getChildByName("attributes-list").getChildren();
                    Iterator volIter = volList.iterator();
                    while (volIter.hasNext()) {
                        NaElement volInfo = (NaElement) volIter.next();
                        NaElement volIdAttrs = volInfo.getChildByName("volume-id-attributes");

                        if (volIdAttrs != null) {
                            java.util.HashMap<String, Object> tmp = new java.util.HashMap<String, Object>();
                            try {
                                // A volume without a junction path makes toLowerCase throw; the
                                // NullPointerException is logged and that volume is skipped.
                                tmp.put("JUNCTION_PATH", volIdAttrs.getChildContent("junction-path").toLowerCase());
                            } catch (NullPointerException e) {                                
                                logger.log(Level.WARNING, e.getMessage());
                                continue;
                            }
                            // Keyed by lower-cased name, so names that differ only by case
                            // collapse into one entry and the last one read wins; junction paths
                            // are lower-cased too.
                            volumeDetails.put(volIdAttrs.getChildContent("name").toLowerCase(), tmp);
                        }
                    }
                }
            }

        } catch (NaAuthenticationException na) {
            errMessage = rb.getString("adap.NetAppVserver.Err_Volume")+" :: "+rb.getString("adap.NetAppHandler.Bad_username_or_password");
            throw new Exception(errMessage);
        } catch (SocketException se) {
            errMessage = rb.getString("adap.NetAppVserver.Err_Volume")+" :: "+rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            throw new Exception(errMessage);
        } catch (NaProtocolException nap) {
            errMessage = rb.getString("adap.NetAppVserver.Err_Volume")+" :: "+rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            throw new Exception(errMessage);
        } catch (Exception ex) {
            errMessage = "Error while getting volume details  :: " + ex.getMessage();
            throw new Exception(errMessage);
        }
        errMessage = "Successfully retrieved volume details";
        logger.log(Level.INFO, "Retrieved volumes for Netapp server: " + this.cifsHostName);
        // An empty result leaves the stored volumes untouched rather than clearing them.
        if (!volumeDetails.isEmpty()) {
            try {
                NetAppVserverDBHandler.updateVolumes(this.guid, volumeDetails);
                logger.log(Level.INFO, "Updated volumes in DB for Netapp server: " + this.cifsHostName);
            } catch (DataAccessException e) {
                e.printStackTrace();
                errMessage = "Could not update volume details in DB: " + e.getMessage();
            }
        }
    }

    /**
     * Builds the API handle once from the management address, transport, port and credentials, and
     * returns the cached handle on later calls.
     */
    private NaServer getNaServerObj() throws Exception {
        if (naServerHandle == null) {
            naServerHandle = new NaServer(mgntIp, 1, 21);
            naServerHandle.setServerType(1);
            naServerHandle.setTransportType(isHttp ? 1 : 2);
            naServerHandle.setPort(portNo);
            naServerHandle.setStyle(1);
            naServerHandle.setAdminUser(username, password);
            //With a cluster management IP, requests are directed to the vserver
            if (mgntIpType != null && mgntIpType.equals("cluster")) {
                // The handle is already stored in naServerHandle, so the lookup's own
                // executeNaServerCommand call reuses it. That call runs against the cluster, since
                // no vserver is set yet, and does not re-enter this setup.
                if(vserverName == null || vserverName.length() == 0) {
                    fetchNaVserverName();
                }

                // Still empty after the lookup means no CIFS server matched cifsHostName.
                if(vserverName == null || vserverName.length() == 0) {
                    throw new Exception(rb.getString("adap.NetAppVserver.Err_Vserver_Name_Fetch") + " '" + cifsHostName + "'");
                }
                naServerHandle.setVserver(vserverName);
            }
        }
        return naServerHandle;
    }

    /*
     * Looks up the vserver hosting the CIFS server named cifsHostName. The first match is kept.
     */
    private void fetchNaVserverName() throws Exception {
        try {
            String vserverName = null;
            String tag = "";

            while (tag != null && vserverName == null) {
                NaElement elmtIn = new NaElement("cifs-server-get-iter");
                elmtIn.addNewChild("max-records", "500");

                if (!tag.equals("")) {
                    elmtIn.addNewChild("tag", tag);
                }

                tag = null; //Reset tag

                NaElement elmtOut = executeNaServerCommand(elmtIn);

                if (elmtOut.getChildIntValue("num-records", 0) != 0) {
                    tag = elmtOut.getChildContent("next-tag");
                    Iterator vserverIter = elmtOut.getChildByName("attributes-list").getChildren().iterator();
                    while (vserverIter.hasNext()) {
                        NaElement vserverInfo = (NaElement)vserverIter.next();
                        if (vserverInfo.getChildContent("cifs-server").equalsIgnoreCase(this.cifsHostName)) {
                            vserverName = vserverInfo.getChildContent("vserver");
                            logger.log(Level.INFO, "Vserver name for server '" + this.cifsHostName + "' is '" + this.vserverName + "'");
                            // Clearing the tag together with finding the name ends the paging
                            // loop.
                            tag = null;
                            break;
                        }
                    }
                }
            }

            if (vserverName != null) {
                this.vserverName = vserverName;
                errMessage = "Successfully retrieved vserver name";
            }
        } catch (Exception e) {
            errMessage = e.getMessage();
            throw e;
        }
    }

    /*
     * If the log path does not exist it is created
     *
     * @return  true: if volume intializiation was success
     */
    private boolean initLogPath() throws Exception {
        errMessage = null;
        boolean isSuccess = false;
        int disableSS = 0;
        NaElement elmtIn, elmtOut = null;

        if (isApplyDefaultAuditPolicy && isLogPathCreate) {
            do {
                try {
                    elmtIn = new NaElement("volume-create");
                    elmtIn.addNewChild("containing-aggr-name", aggrName);
                    elmtIn.addNewChild("volume", volumeName);
                    elmtIn.addNewChild("junction-path", evtFileJunctionPath);
                    elmtIn.addNewChild("size", volumeSize);
                    if (disableSS == 0) {
                        elmtIn.addNewChild("snapshot-policy", null);
                    }
                    elmtIn.addNewChild("percentage-snapshot-reserve", "0");

                    elmtOut = executeNaServerCommand(elmtIn);
                    errMessage = (elmtOut.toString().contains("passed"))?rb.getString("adap.NetAppVserver.Success_Volume_Created"):elmtOut.toString();
                    isSuccess = true;
                    disableSS = 2;
                } catch (NaException e) {
                    // An existing volume with that name is reused as the log volume.
                    if (e.toString().contains("Duplicate volume name")) {
                        disableSS = 2;
                        logger.log(Level.INFO, "Volume '" + volumeName + "' already exist, hence using the existing volume...");
                        errMessage = rb.getString("adap.NetAppVserver.Success_Volume_Created");
                        isSuccess = true;
                    } else if (e.toString().contains("Snapshot policy  not found")) {
                        disableSS++;
                        logger.log(Level.INFO, "Error while creating volume with snapshot disabled, hence trying without snapshot configuration...");
                        errMessage = rb.getString("adap.NetAppVserver.Success_Volume_Created");
                    } else {
                        disableSS = 2;
                        throw e;
                    }
                }
            } while (disableSS == 1);
        } else {
            errMessage = rb.getString("adap.NetAppVserver.Success_Volume_Created");
            isSuccess = true;
        }
        // Success is judged by the text in errMessage, so the resource text for
        // Success_Volume_Created must contain created successfully. A raw device reply stored
        // after a response without passed fails this check unless it happens to contain that
        // phrase.
        if (errMessage == null || !errMessage.contains("created successfully")) {
            throw new Exception(rb.getString("adap.NetAppVserver.Err_Init_Log_path"));
        }

        return isSuccess;
    }

    /**
     * Every device call goes through here. The handle is closed in finally after each request,
     * whether it succeeded or failed, while the object stays cached for the next call.
     */
    private NaElement executeNaServerCommand(NaElement elmtIn) throws Exception {
        NaElement elmtOut = null;
        try {
            elmtOut = getNaServerObj().invokeElem(elmtIn);
        } finally {
            naServerHandle.close();
        }
        return elmtOut;
    }
}
