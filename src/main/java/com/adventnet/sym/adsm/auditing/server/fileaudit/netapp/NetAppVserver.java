/*
 * Holds the connection and audit-log settings for one CIFS server on a NetApp storage system, and
 * drives its file-audit configuration through the netapp.manage API. An instance is built from an
 * HTTP request, a JSON payload or stored database properties. Callers then apply a policy with
 * applyAuditPolicyInDevice (create the log volume, create or modify the audit config, enable
 * auditing), read it back with syncAuditPolicyWithDevice, or list volume junction paths. Every
 * device call goes through executeNaServerCommand, which uses one lazily built NaServer handle.
 * Each operation reports its outcome through the public errMessage field, and a netapp.conf file
 * under server.home can override some values per host.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.netapp;

import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetAppVserver
{

    /**
     * CIFS host name of the server; every netapp.conf lookup and the cifs-server match in
     * fetchNaVserverName compare against it ignoring case.
     */
    String cifsHostName;

    /**
     * vserverName is not filled by any constructor; getNaServerObj resolves it when the management
     * IP type is "cluster".
     */
    String vserverName, guid, username, password, mgntIp, mgntIpType, domainName;

    /**
     * Chooses the transport type passed to the NaServer handle; false picks the non-HTTP option.
     */
    Boolean isHttp;

    Integer portNo;

    /**
     * Set to the same constant by all three constructors and published under MACHINE_TYPE in
     * getHashtable.
     */
    long machineType;

    /**
     * isApplyDefaultAuditPolicy together with isLogPathCreate decides whether initLogPath creates
     * a volume; isFileAuditEnabled is only filled by a device sync.
     */
    Boolean isLogPathCreate, isApplyDefaultAuditPolicy, isApplyDefaultSaclPolicy, isFileAuditEnabled;

    /**
     * Volume and event-file settings; the volume fields are filled from the default config only
     * when the default audit policy is applied, and otherwise stay null.
     */
    String volumeName, volumeSize, aggrName, shareAction, evtFileNamePattern, evtFileUncPath, evtFileJunctionPath, evtMsgDllFileName, evtFileFormat, evtFileSize;

    /**
     * Rotation schedule and basis, filled only by updateAuditParams from the values read back from
     * the device.
     */
    String evtRotateMonth, evtRotateDay, evtRotateDayOfWeek, evtRotateHour, evtRotateMinute, evtRotateBasedOn;

    /**
     * Share names without duplicates when parsed from a request, or the selected shares from a
     * JSON payload.
     */
    ArrayList<String> shareLocations;

    int evtFileRotateLimit;

    /**
     * Created on first use by getNaServerObj and kept for the object's lifetime; it is closed
     * after each command but never reset to null, so later commands reuse the same object.
     */
    NaServer naServerHandle;

    /**
     * Outcome text of the last device operation; each public operation clears it first, then sets
     * a localized success text, the raw device reply or an error text.
     */
    public String errMessage;

    /**
     * When netapp.conf sets this for the host, fetchVolumeJuncPaths reads junction paths from that
     * file instead of asking the device.
     */
    boolean isFetchVolumeInfoFromFile = false;

    /**
     * Reused by every getHashtable call; the constructors that create it create it empty.
     */
    Hashtable<String, Object> hTable;

    private Logger logger = Logger.getLogger(NetAppVserver.class.getName());

    private AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    public NetAppVserver(HttpServletRequest request)
    {
        // Builds the object from request parameters; missing boolean parameters default to false,
        // except isLogPathCreate, which defaults to true.
        this.guid = (String) request.getParameter("hostGuid");
        this.cifsHostName = (String) request.getParameter("hostName");
        this.domainName = (String) request.getParameter("domain");
        // Fills shareLocations from a comma-separated list, for example "a,b,a" gives [a, b].
        parseShareLocation((String) request.getParameter("SHARE_LOCATIONS"));
        this.machineType = 524288L;
        this.shareAction = (String) request.getParameter("shareAction");
        this.username = (String) request.getParameter("UserName");
        this.password = (String) request.getParameter("Password");
        this.isApplyDefaultAuditPolicy = request.getParameter("IsPolicy") == null ? Boolean.FALSE : Boolean.valueOf(Boolean.parseBoolean((String) request.getParameter("IsPolicy")));
        this.isApplyDefaultSaclPolicy = request.getParameter("IsSACL") == null ? Boolean.FALSE : Boolean.valueOf(Boolean.parseBoolean((String) request.getParameter("IsSACL")));
        // A missing PortNo gives 0; a non-numeric value makes parseInt throw out of the
        // constructor.
        this.portNo = request.getParameter("PortNo") == null ? 0 : Integer.valueOf(Integer.parseInt(request.getParameter("PortNo")));
        this.isHttp = request.getParameter("IsHttp") == null ? Boolean.FALSE : Boolean.valueOf(Boolean.parseBoolean((String) request.getParameter("IsHttp")));
        this.mgntIp = (String) request.getParameter("mgntIp");
        this.mgntIpType = (String) request.getParameter("cifsVserverMgntIpType");
        this.isLogPathCreate = request.getParameter("isLogPathCreate") == null ? Boolean.TRUE : Boolean.valueOf(Boolean.parseBoolean((String) request.getParameter("isLogPathCreate")));
        HashMap<String, String> defaultSettings = NetAppHandler.getNaVserverDefaultAuditConfig();
        // With host "fs01" the prefix becomes \\fs01\c$, the administrative share on which every
        // event-file UNC path is built.
        String evtUncSharePath = "\\\\" + this.cifsHostName + "\\c$";
        this.evtFileNamePattern = (String) defaultSettings.get("EVT_FILE_NAME");
        this.evtMsgDllFileName = (String) defaultSettings.get("MSG_DLL_FILE");
        this.evtFileFormat = (String) defaultSettings.get("EVT_FILE_FORMAT");
        // Volume, size and rotation values come only from the default audit config; without the
        // default policy they stay null and initLogPath skips volume creation.
        if (this.isApplyDefaultAuditPolicy.booleanValue())
        {
            this.volumeName = (String) defaultSettings.get("EVT_VOLUME_NAME");
            this.volumeSize = (String) defaultSettings.get("EVT_VOLUME_SIZE");
            this.evtFileRotateLimit = Integer.parseInt((String) defaultSettings.get("ROTATE_LIMIT"));
            this.evtFileSize = ((String) defaultSettings.get("ROTATE_SIZE"));
            if (this.isLogPathCreate.booleanValue())
            {
                this.evtFileJunctionPath = ((String) defaultSettings.get("EVT_FILE_JUNCTION_PATH"));
                // Default path: with volume name "auditvol" on host "fs01" this gives
                // \\fs01\c$\auditvol\.
                this.evtFileUncPath = (evtUncSharePath + "\\" + (String) defaultSettings.get("EVT_VOLUME_NAME") + "\\");
                this.aggrName = ((String) request.getParameter("aggrName"));
            }
            else
            {
                // logPathName must be present in this branch, because the UNC path is derived from
                // it on the next line.
                this.evtFileJunctionPath = ((String) request.getParameter("logPathName"));
                // Converts the junction path into a UNC path. "/audit/logs" gives
                // \\fs01\c$\audit\logs\; "logs" gets a leading backslash, giving \\fs01\c$\logs\;
                // a trailing "/" becomes the closing backslash instead of adding a second one.
                this.evtFileUncPath = (evtUncSharePath + (this.evtFileJunctionPath.startsWith("/") ? "" : "\\") + this.evtFileJunctionPath.replaceAll("/", "\\\\") + (this.evtFileJunctionPath.endsWith("/") ? "" : "\\"));
            }
        }
        // Must run after cifsHostName is set, because the file lookup matches lines by host name.
        fetchVolumeInfoQuerySettingFromFile();
        this.hTable = new Hashtable();
    }

    /**
     * Builds the object from a JSON payload. getBoolean and getInt throw when isAuditPolicy,
     * isSACL or portNo is missing. The catch below then only prints the error, leaving the later
     * fields, hTable included, unset.
     */
    public NetAppVserver(JSONObject serverInputParams, String hostGuid, String hostName, String domainName, String shareAction)
    {
        try
        {
            this.guid = hostGuid;
            this.cifsHostName = hostName;
            this.domainName = domainName;
            ArrayList shareLocations = new ArrayList();
            // Without selectedShares the share list stays empty instead of null.
            if (serverInputParams.has("selectedShares"))
            {
                JSONArray selectedShares = serverInputParams.getJSONArray("selectedShares");
                shareLocations = (ArrayList) JSONUtil.JSONArrayToList(selectedShares);
            }
            this.shareLocations = shareLocations;
            this.machineType = 524288L;
            this.shareAction = shareAction;
            // optString yields an empty string rather than null for a missing key.
            this.username = serverInputParams.optString("userName");
            this.password = serverInputParams.optString("password");
            this.isApplyDefaultAuditPolicy = Boolean.valueOf(serverInputParams.getBoolean("isAuditPolicy"));
            this.isApplyDefaultSaclPolicy = Boolean.valueOf(serverInputParams.getBoolean("isSACL"));
            this.portNo = Integer.valueOf(serverInputParams.getInt("portNo"));
            String isHttp = serverInputParams.optString("protocol");
            // Only the exact value "http" selects HTTP; a missing or different protocol means
            // false.
            if (isHttp.equals("http"))
            {
                this.isHttp = Boolean.valueOf(true);
            }
            else
            {
                this.isHttp = Boolean.valueOf(false);
            }
            this.mgntIp = serverInputParams.optString("mgntIp");
            this.mgntIpType = serverInputParams.optString("cifsVserverMgntIpType");
            // Defaults to true when the key is absent, as the request constructor does.
            this.isLogPathCreate = serverInputParams.has("isLogPathCreate") ? Boolean.valueOf(serverInputParams.getBoolean("isLogPathCreate")) : Boolean.valueOf(true);
            HashMap<String, String> defaultSettings = NetAppHandler.getNaVserverDefaultAuditConfig();
            String evtUncSharePath = "\\\\" + this.cifsHostName + "\\c$";
            this.evtFileNamePattern = ((String) defaultSettings.get("EVT_FILE_NAME"));
            this.evtMsgDllFileName = ((String) defaultSettings.get("MSG_DLL_FILE"));
            this.evtFileFormat = ((String) defaultSettings.get("EVT_FILE_FORMAT"));
            if (this.isApplyDefaultAuditPolicy.booleanValue())
            {
                this.volumeName = ((String) defaultSettings.get("EVT_VOLUME_NAME"));
                this.volumeSize = ((String) defaultSettings.get("EVT_VOLUME_SIZE"));
                this.evtFileRotateLimit = Integer.parseInt((String) defaultSettings.get("ROTATE_LIMIT"));
                this.evtFileSize = ((String) defaultSettings.get("ROTATE_SIZE"));
                if (this.isLogPathCreate.booleanValue())
                {
                    this.evtFileJunctionPath = ((String) defaultSettings.get("EVT_FILE_JUNCTION_PATH"));
                    this.evtFileUncPath = (evtUncSharePath + "\\" + (String) defaultSettings.get("EVT_VOLUME_NAME") + "\\");
                    // Unlike the request constructor, a missing aggrName here becomes an empty
                    // string rather than null.
                    this.aggrName = ((String) serverInputParams.optString("aggrName"));
                }
                else
                {
                    this.evtFileJunctionPath = ((String) serverInputParams.optString("logPathName"));
                    // Same junction-to-UNC conversion as the request constructor; "/audit" on host
                    // "fs01" gives \\fs01\c$\audit\.
                    this.evtFileUncPath = (evtUncSharePath + (this.evtFileJunctionPath.startsWith("/") ? "" : "\\") + this.evtFileJunctionPath.replaceAll("/", "\\\\") + (this.evtFileJunctionPath.endsWith("/") ? "" : "\\"));
                }
            }
            fetchVolumeInfoQuerySettingFromFile();
            this.hTable = new Hashtable();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a known device from stored properties; when no GUID is given it is looked up from
     * domain and host. The domainName argument is used only for that lookup and is not stored, and
     * the default policy stays off, so initLogPath creates no volume.
     */
    public NetAppVserver(String hostGuid, String domainName, String hostName)
            throws Exception
    {
        if (hostGuid == null)
        {
            HashMap computerDetails = EventDataUtil.getComputerProperties(domainName, hostName);
            hostGuid = (String) computerDetails.get("OBJECT_GUID");
        }
        Properties prop = NetAppVserverDBHandler.getProperties(hostGuid);
        this.guid = hostGuid;
        this.cifsHostName = hostName;
        this.machineType = 524288L;
        this.username = prop.getProperty("USER_NAME");
        this.password = prop.getProperty("PASSWORD");
        this.isApplyDefaultAuditPolicy = Boolean.valueOf(false);
        // The stored properties are expected to hold PORT_NO as an Integer and IS_HTTP as a
        // Boolean; other types fail the casts here.
        this.portNo = ((Integer) prop.get("PORT_NO"));
        this.isHttp = ((Boolean) prop.get("IS_HTTP"));
        this.mgntIp = prop.getProperty("MANAGEMENT_IP");
        this.mgntIpType = prop.getProperty("MANAGEMENT_IP_TYPE");

        this.hTable = new Hashtable();

        fetchVolumeInfoQuerySettingFromFile();
    }

    public void setShareLocations(ArrayList<String> shareLocations)
    {
        this.shareLocations = shareLocations;
    }

    public String getEvtFileUncPath()
    {
        return this.evtFileUncPath;
    }

    /**
     * Publishes the settings under fixed keys into the reused table. Hashtable throws on a null
     * value, so every field put unconditionally must be set when this is called. The three path
     * and aggregate keys are guarded for that reason. Because the table is reused, an optional key
     * written earlier stays even if its field later becomes null.
     */
    public Hashtable<String, Object> getHashtable()
    {
        this.hTable.put("OBJECT_GUID", this.guid);
        this.hTable.put("serverName", this.cifsHostName);
        this.hTable.put("domainName", this.domainName);
        this.hTable.put("SHARE_ACTION", this.shareAction);
        this.hTable.put("MACHINE_TYPE", this.machineType);
        this.hTable.put("LOCATIONS", this.shareLocations);
        this.hTable.put("USER_NAME", this.username);
        this.hTable.put("PASSWORD", this.password);
        this.hTable.put("PORT_NO", this.portNo);
        this.hTable.put("IS_HTTP", this.isHttp);
        // The policy flags are stored as the strings "true" or "false", not as Boolean objects.
        this.hTable.put("IS_POLICY", this.isApplyDefaultAuditPolicy.toString());
        this.hTable.put("IS_SACL", this.isApplyDefaultSaclPolicy.toString());
        this.hTable.put("EVT_FILE_NAME", this.evtFileNamePattern);
        this.hTable.put("MSG_DLL_FILE", this.evtMsgDllFileName);
        this.hTable.put("MANAGEMENT_IP", this.mgntIp);
        this.hTable.put("MANAGEMENT_IP_TYPE", this.mgntIpType);
        if (this.evtFileUncPath != null)
        {
            this.hTable.put("EVT_FILE_UNC_PATH", this.evtFileUncPath);
        }
        if (this.evtFileJunctionPath != null)
        {
            this.hTable.put("EVT_FILE_JUNCTION_PATH", this.evtFileJunctionPath);
        }
        if (this.aggrName != null)
        {
            this.hTable.put("EVT_AGGREGATE_NAME", this.aggrName);
        }
        return this.hTable;
    }

    /**
     * Serializes the event-file and rotation settings. org.json drops a key whose value is null,
     * so unset fields such as a never-synced rotation schedule are omitted, while ROTATE_LIMIT, a
     * primitive, is always written, as 0 when unset.
     */
    public String getJSONString()
    {
        org.json.JSONObject params = null;
        try
        {
            params = new org.json.JSONObject();
            params.put("OBJECT_GUID", this.guid);
            params.put("hostName", this.cifsHostName);
            params.put("MANAGEMENT_IP", this.mgntIp);
            params.put("MANAGEMENT_IP_TYPE", this.mgntIpType);
            params.put("EVT_FILE_UNC_PATH", this.evtFileUncPath);
            params.put("EVT_FILE_JUNCTION_PATH", this.evtFileJunctionPath);
            params.put("EVT_AGGREGATE_NAME", this.aggrName);
            params.put("EVT_FILE_FORMAT", this.evtFileFormat);
            params.put("IS_FILE_AUDIT_ENABLED", this.isFileAuditEnabled);
            params.put("ROTATE_LIMIT", this.evtFileRotateLimit);
            params.put("ROTATE_SIZE", this.evtFileSize);
            params.put("ROTATE_SCHEDULE_MONTH", this.evtRotateMonth);
            params.put("ROTATE_SCHEDULE_DAYOFWEEK", this.evtRotateDayOfWeek);
            params.put("ROTATE_SCHEDULE_DAY", this.evtRotateDay);
            params.put("ROTATE_SCHEDULE_HOUR", this.evtRotateHour);
            params.put("ROTATE_SCHEDULE_MINUTE", this.evtRotateMinute);
            params.put("ROTATE_BASED_ON", this.evtRotateBasedOn);
        }
        catch (JSONException je)
        {
            // The message is kept for the caller.
            this.errMessage = je.getMessage();
            je.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Splits on commas, and StringTokenizer skips empty tokens, so "a,,b" gives [a, b]. On an
     * MSSQL database each token is escaped before the duplicate check, so two names that escape to
     * the same text are kept only once.
     */
    private void parseShareLocation(String locationStr)
    {
        ArrayList<String> shareLocationList = new ArrayList();
        if (locationStr != null)
        {
            StringTokenizer st = new StringTokenizer(locationStr, ",");
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                this.logger.log(Level.INFO, "Sharename  in ConfiguredNetAppVserver is : " + token);
                if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql"))
                {
                    token = EscapeUtil.escSplCharsAsMSSQL(token);
                }
                if (!shareLocationList.contains(token))
                {
                    shareLocationList.add(token);
                }
            }
        }
        this.shareLocations = shareLocationList;
    }

    /**
     * Copies a device-read map into the fields. A missing ROTATE_LIMIT makes the Integer parse
     * throw, and a missing IS_FILE_AUDIT_ENABLED parses as false.
     */
    private void updateAuditParams(HashMap<String, String> auditParams)
    {
        this.evtFileJunctionPath = ((String) auditParams.get("EVT_FILE_JUNCTION_PATH"));
        this.evtFileUncPath = ((String) auditParams.get("EVT_FILE_UNC_PATH"));
        this.evtFileFormat = ((String) auditParams.get("EVT_FILE_FORMAT"));
        this.isFileAuditEnabled = Boolean.valueOf(Boolean.parseBoolean((String) auditParams.get("IS_FILE_AUDIT_ENABLED")));
        this.evtFileRotateLimit = new Integer((String) auditParams.get("ROTATE_LIMIT")).intValue();
        this.evtFileSize = ((String) auditParams.get("ROTATE_SIZE"));
        this.evtRotateMonth = ((String) auditParams.get("ROTATE_SCHEDULE_MONTH"));
        this.evtRotateDayOfWeek = ((String) auditParams.get("ROTATE_SCHEDULE_DAYOFWEEK"));
        this.evtRotateDay = ((String) auditParams.get("ROTATE_SCHEDULE_DAY"));
        this.evtRotateHour = ((String) auditParams.get("ROTATE_SCHEDULE_HOUR"));
        this.evtRotateMinute = ((String) auditParams.get("ROTATE_SCHEDULE_MINUTE"));
        this.evtRotateBasedOn = ((String) auditParams.get("ROTATE_BASED_ON"));
    }

    /**
     * action selects the prefix: 0 for the enable-audit error text, 1 for the sync error text; any
     * other value throws ArrayIndexOutOfBoundsException. The result is HTML: prefix, two spaces,
     * msg, then a link whose onclick opens the layer named updateNetAppDetails_ followed by the
     * GUID.
     */
    private String getDivErrMessage(int action, String msg)
    {
        String[] actionStr = {rb.getString("adap.NetAppHandler.Error_while_enabling_netapp_audit_options"), rb.getString("adap.NetAppVserver.Err_Sync_Device")};
        String divErrMsg = "<div id=\"commentForm\" style=\"display:block\"> <a class=\"greenlinktxt\" href=\"javascript:void(0)\" onclick=\"yreg_popLayer('updateNetAppDetails_";

        String divErrMsg1 = "',this, -75, 18) \">" + this.rb.getString("adap.common.text.policy_update_link.click_here") + "</a></div>";

        return actionStr[action] + "  " + msg + divErrMsg + this.guid + divErrMsg1;
    }

    public Boolean updateEntryInDB()
    {
        return NetAppVserverDBHandler.updateEntry(this);
    }

    /**
     * Prepares the log path, sends a create or modify audit-config request with destination,
     * format, rotate-limit and rotate-size, then enables auditing. On "audit configuration already
     * exists" with isModifyIfExist set, auditing is disabled and this method is called again with
     * both flags false. That call modifies the config, and because both flags are false it cannot
     * recurse further.
     */
    public boolean applyAuditPolicyInDevice(boolean isCreate, boolean isModifyIfExist)
    {
        this.errMessage = null;
        boolean isSuccess = false;
        try
        {
            // Runs first so the destination volume exists before the config points at it; a
            // failure here skips every device change below.
            initLogPath();
            NaElement elmtIn = new NaElement(isCreate ? "fileservice-audit-config-create" : "fileservice-audit-config-modify");

            elmtIn.addNewChild("destination", this.evtFileJunctionPath);
            elmtIn.addNewChild("format", this.evtFileFormat);
            elmtIn.addNewChild("rotate-limit", "" + this.evtFileRotateLimit);
            elmtIn.addNewChild("rotate-size", this.evtFileSize);

            NaElement elmtOut = executeNaServerCommand(elmtIn);

            // Retry while the device is still consolidating audit logs
            int execCount = 10;
            // execCount is decremented before each call, so there are at most 10 attempts and at
            // most 9 waits of 3 s (27 s). On the tenth failure the count is 0, so the exception is
            // rethrown even for the consolidation message.
            while (execCount > 0)
            {
                elmtIn = new NaElement("fileservice-audit-enable");
                try
                {
                    execCount--;
                    elmtOut = executeNaServerCommand(elmtIn);
                    // A reply containing "passed" maps to the localized success text; any other
                    // reply is kept raw.
                    this.errMessage = (elmtOut.toString().contains("passed") ? this.rb.getString("adap.NetAppVserver.Success_Audit_Policy_Enabled") : elmtOut.toString());
                    break;
                }
                catch (Exception e)
                {
                    if ((execCount > 0) && (e.toString().contains("Final consolidation is in progress")))
                    {
                        this.logger.log(Level.INFO, "Cannot enable auditing for Vserver. Final consolidation is in progress. Retrying after 3 Secs..");
                        this.errMessage = elmtOut.toString();
                        Thread.sleep(3000L);
                    }
                    else
                    {
                        throw e;
                    }
                }
            }
            // Reached only after the enable loop breaks on a successful call.
            isSuccess = true;
        }
        catch (NaAuthenticationException na)
        {
            this.errMessage = this.rb.getString("adap.NetAppHandler.Bad_username_or_password");
            isSuccess = false;
        }
        catch (SocketException se)
        {
            this.errMessage = this.rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            isSuccess = false;
        }
        catch (NaProtocolException nap)
        {
            this.errMessage = this.rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol");
            isSuccess = false;
        }
        catch (Exception ex)
        {
            // This branch needs both the "already exists" text and isModifyIfExist; otherwise the
            // generic enable error below is used.
            if ((ex.toString().contains("audit configuration already exists")) && (isModifyIfExist))
            {
                if (isModifyIfExist)
                {
                    try
                    {
                        if (disableAuditPolicyInDevice())
                        {
                            // The result of the modify-only retry becomes this call's result, and
                            // that retry also sets errMessage.
                            isSuccess = applyAuditPolicyInDevice(false, false);
                        }
                    }
                    catch (Exception e)
                    {
                        isSuccess = false;
                        this.errMessage = this.rb.getString("adap.NetAppVserver.Err_Disable_Audit");
                        e.printStackTrace();
                    }
                }
                else
                {
                    isSuccess = false;
                    this.errMessage = this.rb.getString("adap.NetAppVserver.Err_Audit_Exist_Unable_To_Disable");
                }
            }
            else
            {
                isSuccess = false;
                this.errMessage = (this.rb.getString("adap.NetAppHandler.Error_while_enabling_netapp_audit_options") + "  " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Sends a disable request with the same 10-attempt, 3-second consolidation retry as the enable
     * step. "Auditing is already disabled" counts as success. Any other error is stored in
     * errMessage and rethrown, so this returns true or throws.
     */
    public boolean disableAuditPolicyInDevice()
            throws Exception
    {
        this.errMessage = null;
        boolean isSuccess = true;
        NaElement elmtOut = null;
        int execCount = 10;
        while (execCount > 0)
        {
            try
            {
                execCount--;
                NaElement elmtIn = new NaElement("fileservice-audit-disable");
                elmtOut = executeNaServerCommand(elmtIn);
                this.errMessage = (elmtOut.toString().contains("passed") ? this.rb.getString("adap.NetAppVserver.Success_Audit_Policy_Disabled") : elmtOut.toString());
                break;
            }
            catch (Exception ex)
            {
                if ((execCount > 0) && (ex.toString().contains("Final consolidation is in progress")))
                {
                    this.logger.log(Level.INFO, "Cannot disable auditing for Vserver. Final consolidation is in progress. Retrying after 3 Secs..");
                    // Before any successful reply elmtOut is still null, so the exception text is
                    // kept instead.
                    this.errMessage = (elmtOut != null ? elmtOut.toString() : ex.toString());
                    Thread.sleep(3000L);
                }
                else if (ex.toString().contains("Auditing is already disabled"))
                {
                    this.errMessage = this.rb.getString("adap.NetAppVserver.Success_Audit_Policy_Disabled");
                    break;
                }
                else
                {
                    this.errMessage = ex.toString();
                    isSuccess = false;
                    throw ex;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Reads the single audit config from the device into a map keyed by the database column names,
     * copies it into the fields and, if asked, into the database. It then refreshes the stored
     * volume junction paths. Any failure ends in errMessage as the sync error text, " :: " and the
     * cause, with false returned.
     */
    public boolean syncAuditPolicyWithDevice(boolean isUpdateDb)
    {
        this.errMessage = null;
        boolean isSuccess = false;
        HashMap<String, String> map = null;
        // keyList and dbKeyList run in parallel: the device attribute at position i is stored
        // under the column name at the same position, so both arrays must keep the same order and
        // length.
        String[] keyList = {"destination", "format", "is-enabled", "rotate-limit", "rotate-size", "rotate-schedule-month", "rotate-schedule-dayofweek", "rotate-schedule-day", "rotate-schedule-hour", "rotate-schedule-minute"};

        String[] dbKeyList = {"EVT_FILE_JUNCTION_PATH", "EVT_FILE_FORMAT", "IS_FILE_AUDIT_ENABLED", "ROTATE_LIMIT", "ROTATE_SIZE", "ROTATE_SCHEDULE_MONTH", "ROTATE_SCHEDULE_DAYOFWEEK", "ROTATE_SCHEDULE_DAY", "ROTATE_SCHEDULE_HOUR", "ROTATE_SCHEDULE_MINUTE"};

        // Index 0 is January, so device month value "11" maps to December.
        List<String> monthStr = Arrays.asList(new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" });

        // Index 0 is Sunday, so device weekday value "6" maps to Saturday.
        List<String> dayStr = Arrays.asList(new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" });

        try
        {
            NaElement elmtIn = new NaElement("fileservice-audit-config-get-iter");
            NaElement elmtOut = executeNaServerCommand(elmtIn);
            // Exactly one config record is required; zero or several records go to the else branch
            // and end as a sync error.
            if (elmtOut.getChildIntValue("num-records", 0) == 1)
            {
                map = new HashMap();
                NaElement auditInfo = elmtOut.getChildByName("attributes-list").getChildByName("fileservice-audit-config");
                int index = 0;
                for (String key : keyList)
                {
                    NaElement attrElmt = auditInfo.getChildByName(key);
                    String value = null;
                    if (attrElmt != null)
                    {
                        if (attrElmt.hasChildren())
                        {
                            // Multi-valued attribute: join child values, mapping month/day indexes to names
                            value = "";
                            ArrayList<NaElement> attrList = new ArrayList(attrElmt.getChildren());
                            for (NaElement attrChildElmt : attrList)
                            {
                                if (key.equals("rotate-schedule-month"))
                                {
                                    value = value + "," + (String) monthStr.get(Integer.parseInt(attrChildElmt.getContent()));
                                }
                                else if (key.equals("rotate-schedule-dayofweek"))
                                {
                                    value = value + "," + (String) dayStr.get(Integer.parseInt(attrChildElmt.getContent()));
                                }
                                else
                                {
                                    value = value + "," + attrChildElmt.getContent();
                                }
                            }
                            value = value.substring(1);
                        }
                        else
                        {
                            value = attrElmt.getContent();
                        }
                    }
                    // An attribute absent from the reply is stored as null, which later decides
                    // the rotation basis.
                    map.put(dbKeyList[(index++)], value);
                    if (key.equals("destination"))
                    {
                        // Derives the UNC path from the device destination; "/audit/logs" on host
                        // "fs01" gives \\fs01\c$\audit\logs\.
                        map.put("EVT_FILE_UNC_PATH", "\\\\" + this.cifsHostName + "\\c$" + value.replaceAll("/", "\\\\") + "\\");
                    }
                }
                // A rotate size means size-based rotation; no size and none of the five schedule
                // fields gives "-"; any schedule field without a size gives "time".
                if (map.get("ROTATE_SIZE") != null)
                {
                    map.put("ROTATE_BASED_ON", "size");
                }
                else if ((map.get("ROTATE_SCHEDULE_MINUTE") == null) && (map.get("ROTATE_SCHEDULE_MONTH") == null) && (map.get("ROTATE_SCHEDULE_DAYOFWEEK") == null) && (map.get("ROTATE_SCHEDULE_HOUR") == null) && (map.get("ROTATE_SCHEDULE_DAY") == null))
                {
                    map.put("ROTATE_BASED_ON", "-");
                }
                else
                {
                    map.put("ROTATE_BASED_ON", "time");
                }
            }
            else
            {
                throw new Exception(this.rb.getString("adap.NetAppVserver.Err_Fetch_Audit"));
            }
            if (map != null)
            {
                updateAuditParams(map);
                if (isUpdateDb)
                {
                    NetAppVserverDBHandler.updateEntry(this.guid, map);
                }
                // The volume list is refreshed on every successful sync, read from the device or
                // from netapp.conf depending on the per-host setting.
                NetAppHandler.setNaVserverVolPaths(this.domainName, this.cifsHostName, fetchVolumeJuncPaths());
            }
            this.errMessage = this.rb.getString("adap.NetAppVserver.Success_Sync_Device");
            isSuccess = true;
        }
        catch (NaAuthenticationException na)
        {
            this.errMessage = (this.rb.getString("adap.NetAppVserver.Err_Sync_Device") + " :: " + this.rb.getString("adap.NetAppHandler.Bad_username_or_password"));

            isSuccess = false;
        }
        catch (SocketException se)
        {
            this.errMessage = (this.rb.getString("adap.NetAppVserver.Err_Sync_Device") + " :: " + this.rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol"));

            isSuccess = false;
        }
        catch (NaProtocolException nap)
        {
            this.errMessage = (this.rb.getString("adap.NetAppVserver.Err_Sync_Device") + " :: " + this.rb.getString("adap.NetAppHandler.Unable_to_connect_the_netapp_filer_through_mentioned_port_protocol"));

            isSuccess = false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.errMessage = (this.rb.getString("adap.NetAppVserver.Err_Sync_Device") + " :: " + ex.getMessage());

            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Asks the device to rotate the audit log. It returns true whenever the call does not throw;
     * the reply text or a fixed success message is left in errMessage.
     */
    public boolean rotateLog()
            throws Exception
    {
        this.errMessage = null;

        NaElement elmtIn = new NaElement("fileservice-audit-rotate-log");
        NaElement elmtOut = executeNaServerCommand(elmtIn);
        this.errMessage = (elmtOut.toString().contains("passed") ? "Rotated logs successfully" : elmtOut.toString());
        return true;
    }

    /**
     * Pages through volume-get-iter 100 records at a time and maps each volume name to its
     * junction path. The empty starting tag means no tag on the first request. Paging stops when
     * the reply is null, has zero records or has no next-tag. On an error the volumes collected so
     * far are still returned.
     */
    public HashMap<String, String> fetchVolumeJuncPaths()
    {
        if (this.isFetchVolumeInfoFromFile)
        {
            return fetchVolumeJuncPathsFromFile();
        }
        this.errMessage = null;
        boolean isSuccess = true;
        HashMap<String, String> map = null;
        String tag = "";
        try
        {
            map = new HashMap();
            // Page through the volumes until the device returns no next-tag
            while (tag != null)
            {
                NaElement elmtIn = new NaElement("volume-get-iter");
                elmtIn.addNewChild("max-records", "100");
                if (!tag.equals(""))
                {
                    elmtIn.addNewChild("tag", tag);
                }
                NaElement elmtOut = executeNaServerCommand(elmtIn);
                if ((elmtOut == null) || (elmtOut.getChildIntValue("num-records", 0) == 0))
                {
                    break;
                }
                // A null next-tag ends the outer loop after this page is processed.
                tag = elmtOut.getChildContent("next-tag");
                List volList = elmtOut.getChildByName("attributes-list").getChildren();
                Iterator volIter = volList.iterator();
                while (volIter.hasNext())
                {
                    NaElement volInfo = (NaElement) volIter.next();
                    NaElement volIdAttrs = volInfo.getChildByName("volume-id-attributes");
                    // Volumes without identity attributes are skipped.
                    if (volIdAttrs != null)
                    {
                        map.put(volIdAttrs.getChildContent("name"), volIdAttrs.getChildContent("junction-path"));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            this.errMessage = ("Error while getting junction paths of volumes  :: " + ex.getMessage());

            isSuccess = false;
        }
        this.logger.log(Level.INFO, "Volume paths for netapp server '" + this.cifsHostName + "' :: " + (map == null ? null : map.toString()));

        return map;
    }

    /**
     * Reads netapp.conf lines of the form volume_junction_path, host, volume name and junction
     * path, separated by tabs, and keeps every line for this host, matched ignoring case. Returns
     * null when the file does not exist, and an empty map when no line matches.
     */
    public HashMap<String, String> fetchVolumeJuncPathsFromFile()
    {
        String sh = System.getProperty("server.home");
        String absFileName = sh + File.separator + "conf" + File.separator + "netapp.conf";
        File confFile = new File(absFileName);
        HashMap<String, String> map = null;
        if (confFile.exists())
        {
            String line = null;
            try
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(absFileName)));
                Throwable primaryError = null;
                try
                {
                    map = new HashMap();
                    while ((line = br.readLine()) != null)
                    {
                        // Each line is parsed in its own try, so a bad line is printed and skipped
                        // without stopping the read.
                        try
                        {
                            String[] str = line.split("\t");
                            if (line.startsWith("volume_junction_path"))
                            {
                                // Exactly four tab-separated fields are required; any other count
                                // is logged and ignored.
                                if (str.length == 4)
                                {
                                    if (str[1].equalsIgnoreCase(this.cifsHostName))
                                    {
                                        map.put(str[2], str[3]);
                                    }
                                }
                                else
                                {
                                    this.logger.log(Level.SEVERE, "Parameter mismatch while parsing line : " + line);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Throwable readError)
                {
                    primaryError = readError;
                    throw readError;
                }
                finally
                {
                    if (br != null)
                    {
                        if (primaryError != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (Throwable closeError)
                            {
                                primaryError.addSuppressed(closeError);
                            }
                        }
                        else
                        {
                            br.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        this.logger.log(Level.INFO, "Volume paths for netapp server[from netapp.conf] '" + this.cifsHostName + "' :: " + (map == null ? null : map.toString()));

        return map;
    }

    /**
     * Builds the handle on first use with the management IP, port, transport and credentials. For
     * management IP type "cluster" the handle must be scoped to a vserver, resolved first from the
     * device and then from netapp.conf. If no name is found, the call fails with an error naming
     * the host.
     */
    private NaServer getNaServerObj()
            throws Exception
    {
        if (this.naServerHandle == null)
        {
            this.naServerHandle = new NaServer(this.mgntIp, 1, 21);
            this.naServerHandle.setServerType(1);
            this.naServerHandle.setTransportType(this.isHttp.booleanValue() ? 1 : 2);
            this.naServerHandle.setPort(this.portNo.intValue());
            this.naServerHandle.setStyle(1);
            this.naServerHandle.setAdminUser(this.username, this.password);
            if ((this.mgntIpType != null) && (this.mgntIpType.equals("cluster")))
            {
                if ((this.vserverName == null) || (this.vserverName.length() == 0))
                {
                    // The handle is already stored in the field, so the lookup's own command
                    // reuses this handle without a vserver set, which makes the cifs-server query
                    // run at the cluster level.
                    fetchNaVserverName(this.naServerHandle);
                }
                if ((this.vserverName == null) || (this.vserverName.length() == 0))
                {
                    throw new Exception(this.rb.getString("adap.NetAppVserver.Err_Vserver_Name_Fetch") + " '" + this.cifsHostName + "'");
                }
                this.naServerHandle.setVserver(this.vserverName);
            }
        }
        return this.naServerHandle;
    }

    /**
     * Lists up to 500 CIFS servers and takes the vserver whose cifs-server matches this host name,
     * ignoring case. If the query fails, netapp.conf is tried, and the original error is rethrown
     * only when the file gives no name either. A successful query with no match leaves the name
     * empty, and the caller then fails.
     */
    private void fetchNaVserverName(NaServer server)
            throws Exception
    {
        try
        {
            NaElement elmtIn = new NaElement("cifs-server-get-iter");
            elmtIn.addNewChild("max-records", "500");
            NaElement elmtOut = executeNaServerCommand(elmtIn);
            if (elmtOut.getChildIntValue("num-records", 0) != 0)
            {
                List myVservers = elmtOut.getChildByName("attributes-list").getChildren();
                Iterator vserverIter = myVservers.iterator();
                while (vserverIter.hasNext())
                {
                    NaElement vserverInfo = (NaElement) vserverIter.next();
                    if (vserverInfo.getChildContent("cifs-server").equalsIgnoreCase(this.cifsHostName))
                    {
                        this.vserverName = vserverInfo.getChildContent("vserver");
                        this.logger.log(Level.INFO, "Vserver name for server '" + this.cifsHostName + "' is '" + this.vserverName + "'");
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fetchNaVserverNameFromFile();
            if ((this.vserverName == null) || (this.vserverName.length() == 0))
            {
                throw e;
            }
        }
    }

    /**
     * Sets evtFileUncPath from the first netapp.conf line of the form evt_file_unc_path, host and
     * path for this host, adding the platform file separator when the path lacks it. A missing
     * file or an unmatched host leaves the field unchanged.
     */
    public void fetchEvtFileUncPathFromFile()
            throws Exception
    {
        String sh = System.getProperty("server.home");
        String absFileName = sh + File.separator + "conf" + File.separator + "netapp.conf";
        File confFile = new File(absFileName);
        if (confFile.exists())
        {
            String line = null;
            try
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(absFileName)));
                Throwable primaryError = null;
                try
                {
                    while ((line = br.readLine()) != null)
                    {
                        try
                        {
                            String[] str = line.split("\t");
                            if (line.startsWith("evt_file_unc_path"))
                            {
                                // Exactly three tab-separated fields are required; other counts
                                // are logged and skipped.
                                if (str.length == 3)
                                {
                                    if (str[1].equalsIgnoreCase(this.cifsHostName))
                                    {
                                        this.evtFileUncPath = str[2];
                                        if (!this.evtFileUncPath.endsWith(File.separator))
                                        {
                                            this.evtFileUncPath += File.separator;
                                        }
                                        this.logger.log(Level.INFO, "From File : evt_file_unc_path for server '" + this.cifsHostName + "' is '" + this.evtFileUncPath + "'");

                                        break;
                                    }
                                }
                                else
                                {
                                    this.logger.log(Level.SEVERE, "Parameter mismatch while parsing line : " + line);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Throwable readError)
                {
                    primaryError = readError;
                    throw readError;
                }
                finally
                {
                    if (br != null)
                    {
                        if (primaryError != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (Throwable closeError)
                            {
                                primaryError.addSuppressed(closeError);
                            }
                        }
                        else
                        {
                            br.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets vserverName from the first netapp.conf line of the form vserver_name, host and name for
     * this host; read errors are printed and leave the name as it was.
     */
    private void fetchNaVserverNameFromFile()
            throws Exception
    {
        String sh = System.getProperty("server.home");
        String absFileName = sh + File.separator + "conf" + File.separator + "netapp.conf";
        File confFile = new File(absFileName);
        if (confFile.exists())
        {
            String line = null;
            try
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(absFileName)));
                Throwable primaryError = null;
                try
                {
                    while ((line = br.readLine()) != null)
                    {
                        try
                        {
                            String[] str = line.split("\t");
                            if (line.startsWith("vserver_name"))
                            {
                                if (str.length == 3)
                                {
                                    if (str[1].equalsIgnoreCase(this.cifsHostName))
                                    {
                                        this.vserverName = str[2];
                                        this.logger.log(Level.INFO, "From File : Vserver name for server '" + this.cifsHostName + "' is '" + this.vserverName + "'");

                                        break;
                                    }
                                }
                                else
                                {
                                    this.logger.log(Level.SEVERE, "Parameter mismatch while parsing line : " + line);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Throwable readError)
                {
                    primaryError = readError;
                    throw readError;
                }
                finally
                {
                    if (br != null)
                    {
                        if (primaryError != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (Throwable closeError)
                            {
                                primaryError.addSuppressed(closeError);
                            }
                        }
                        else
                        {
                            br.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets isFetchVolumeInfoFromFile from the first is_fetch_volume_info_from_file line for this
     * host; the value is parsed with parseBoolean, so anything but "true" (in any case) gives
     * false. Without the file or a matching line the flag stays false.
     */
    private void fetchVolumeInfoQuerySettingFromFile()
    {
        String sh = System.getProperty("server.home");
        String absFileName = sh + File.separator + "conf" + File.separator + "netapp.conf";
        File confFile = new File(absFileName);
        if (confFile.exists())
        {
            String line = null;
            try
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(absFileName)));
                Throwable primaryError = null;
                try
                {
                    while ((line = br.readLine()) != null)
                    {
                        try
                        {
                            String[] str = line.split("\t");
                            if (line.startsWith("is_fetch_volume_info_from_file"))
                            {
                                if (str.length == 3)
                                {
                                    if (str[1].equalsIgnoreCase(this.cifsHostName))
                                    {
                                        this.isFetchVolumeInfoFromFile = Boolean.parseBoolean(str[2]);
                                        this.logger.log(Level.INFO, "From File : Vserver '" + this.cifsHostName + "' || is_fetch_volume_info_from_file : " + this.isFetchVolumeInfoFromFile);

                                        break;
                                    }
                                }
                                else
                                {
                                    this.logger.log(Level.SEVERE, "Parameter mismatch while parsing line : " + line);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Throwable readError)
                {
                    primaryError = readError;
                    throw readError;
                }
                finally
                {
                    if (br != null)
                    {
                        if (primaryError != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (Throwable closeError)
                            {
                                primaryError.addSuppressed(closeError);
                            }
                        }
                        else
                        {
                            br.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        this.logger.log(Level.INFO, "is_fetch_volume_info_from_file for '" + this.cifsHostName + "' :: " + this.isFetchVolumeInfoFromFile);
    }

    /**
     * Creates the audit log volume only when both the default policy and isLogPathCreate are on;
     * otherwise the success text is set directly. In either case errMessage must end up containing
     * "created successfully", or an initialization error is thrown, which blocks the audit config
     * steps in the caller.
     */
    private boolean initLogPath()
            throws Exception
    {
        this.errMessage = null;
        boolean isSuccess = false;
        // 0: first attempt with snapshot policy, 1: retry without it, 2: done
        int disableSS = 0;
        NaElement elmtOut = null;
        if ((this.isApplyDefaultAuditPolicy.booleanValue()) && (this.isLogPathCreate.booleanValue()))
        {
            do
            {
                try
                {
                    NaElement elmtIn = new NaElement("volume-create");
                    elmtIn.addNewChild("containing-aggr-name", this.aggrName);
                    elmtIn.addNewChild("volume", this.volumeName);
                    elmtIn.addNewChild("junction-path", this.evtFileJunctionPath);
                    elmtIn.addNewChild("size", this.volumeSize);
                    if (disableSS == 0)
                    {
                        elmtIn.addNewChild("snapshot-policy", null);
                    }
                    // The snapshot reserve is set to 0 on every attempt, including the retry.
                    elmtIn.addNewChild("percentage-snapshot-reserve", "0");
                    elmtOut = executeNaServerCommand(elmtIn);
                    this.errMessage = (elmtOut.toString().contains("passed") ? this.rb.getString("adap.NetAppVserver.Success_Volume_Created") : elmtOut.toString());
                    isSuccess = true;
                    disableSS = 2;
                }
                catch (NaException e)
                {
                    // An existing volume with the same name counts as success and is reused as the
                    // log destination.
                    if (e.toString().contains("Duplicate volume name"))
                    {
                        disableSS = 2;
                        this.logger.log(Level.INFO, "Volume '" + this.volumeName + "' already exist, hence using the existing volume...");
                        this.errMessage = this.rb.getString("adap.NetAppVserver.Success_Volume_Created");
                        isSuccess = true;
                    }
                    else if (e.toString().contains("Snapshot policy  not found"))
                    {
                        // The first snapshot-policy failure moves the counter to 1 and the loop
                        // retries. A second one moves it to 2, which ends the loop with isSuccess
                        // still false while errMessage already holds the success text.
                        disableSS++;
                        this.logger.log(Level.INFO, "Error while creating volume with snapshot disabled, hence trying without snapshot configuration...");
                        this.errMessage = this.rb.getString("adap.NetAppVserver.Success_Volume_Created");
                    }
                    else
                    {
                        // Any other device error ends the loop and propagates to
                        // applyAuditPolicyInDevice.
                        disableSS = 2;
                        throw e;
                    }
                }
            }
            while (disableSS == 1);
        }
        else
        {
            this.errMessage = this.rb.getString("adap.NetAppVserver.Success_Volume_Created");
            isSuccess = true;
        }
        // A raw device reply kept in errMessage lacks the success phrase, so it ends here as an
        // initialization error.
        if ((this.errMessage == null) || (!this.errMessage.contains("created successfully")))
        {
            throw new Exception(this.rb.getString("adap.NetAppVserver.Err_Init_Log_path"));
        }
        return isSuccess;
    }

    /**
     * Every device request goes through here: get or build the handle, invoke the request, and
     * close the handle in finally, whether the call succeeds or throws.
     */
    private NaElement executeNaServerCommand(NaElement elmtIn)
            throws Exception
    {
        NaElement elmtOut = null;
        try
        {
            elmtOut = getNaServerObj().invokeElem(elmtIn);
        }
        finally
        {
            this.naServerHandle.close();
        }
        return elmtOut;
    }
}
