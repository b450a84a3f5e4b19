/*
 * Handles a request that turns one named setting on or off and returns a localized JSON message.
 * The set method parses the action from the posted data and passes the parameter name to an enable
 * or disable method. That method records its results in a shared map: a bundle key for the log
 * text, a status code, and optional flags for syncing the agent and for a second alert key. set
 * then reads the map to optionally sync, write an audit entry through addTDHandler, log the
 * message and build the response.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.runquery;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventCollectionUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.MetaTableHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.RunQueryHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class RunQuerySetHandler {

    /**
     * Keys for the response JSON and for the responseParams map that the action methods fill and
     * set reads back.
     */
    static String MESSAGE = "message";
    static String DISABLE = "disable";
    static String ENABLE = "enable";
    static String LOG_TEXT = "logText";
    static String LOG_TEXT2 = "logText2";
    static String STATUS_ID = "statusId";
    static String SYNC_WITH_AGENT = "SyncToAgent";

    /**
     * Kept volatile so the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile RunQuerySetHandler instance = null;
    private static java.util.logging.Logger logger = Logger.getLogger(RunQuerySetHandler.class.getName());

    public static RunQuerySetHandler getInstance() {
        if (instance == null) {
            synchronized (RunQuerySetHandler.class) {
                if (instance == null) {
                    instance = new RunQuerySetHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from parsing, an action, the agent sync or the audit write ends up in the
     * catch below, so the client always gets a JSON reply. On failure it carries the generic error
     * text in place of the action's message.
     */
    public static void set(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String data = request.getParameter("data");
            String parameter = request.getParameter("parameter");
            JSONObject jsonObject = new JSONObject(data);
            // A missing action defaults to "-", which matches neither branch.
            String action = jsonObject.optString("action", "-");

            // Filled only by doEnableAction or doDisableAction. If the action matches neither, no
            // LOG_TEXT key is stored, the toString call below throws, and the catch sends the
            // error message.
            HashMap<String, Object> responseParams = new HashMap<>();
            if (action.equals(DISABLE)) {
                doDisableAction(request, parameter, jsonObject, ret, rb, responseParams);
            } else if (action.equals(ENABLE)) {
                doEnableAction(request, parameter, jsonObject, ret, rb, responseParams);
            }

            // Only the event4648, event4769 and ntlm cases set this flag. The sync runs before the
            // audit entry, so a failing sync means no audit entry is written.
            if (responseParams.containsKey(SYNC_WITH_AGENT)) {
                RunQueryHandler.syncGeneralConfWithAgent();
            }

            // LOG_TEXT holds a resource bundle key, not display text, so it is resolved here
            // before use in the audit entry, the log and the response.
            String logMessage = rb.getString(responseParams.get(LOG_TEXT).toString());
            // Exactly five values, as addTDHandler requires: the module label, the resolved
            // message, 8, the status code chosen by the action method, and an audit-name key.
            addTDHandler(request, rb, new Object[]{"Run Query - " + parameter, logMessage, 8, responseParams.get(STATUS_ID), "adap.ADAPUserAuditSeverities.audit_name.data_updated"});
            logger.log(Level.INFO, "RunQuery::" + parameter + "::" + logMessage);
            
            // Only skipHostName stores LOG_TEXT2, so only that setting adds alertMessage to the
            // reply.
            if (responseParams.containsKey(LOG_TEXT2)) {
                ret.put("alertMessage", rb.getString(responseParams.get(LOG_TEXT2).toString()));
            }
            ret.put("message", logMessage);
        } catch (Exception ex) {
            ex.printStackTrace();
            ret.put(MESSAGE, rb.getString("adap.RunQuery.error_with_request"));
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    /**
     * Each case performs the change and picks a success or failure bundle key from its boolean
     * result. The status stays true for cases that have no result to check. After the switch,
     * status is turned into code 8 for true and 16 for false.
     */
    private static void doEnableAction(HttpServletRequest request, String parameter, JSONObject jsonObject, JSONObject ret, AdventNetResourceBundle rb, HashMap<String, Object> responseParams) throws Exception {
        String logText = "";
        boolean status = true;
        switch (parameter) {
            case "event4648":
                responseParams.put(SYNC_WITH_AGENT, true);
                // The UVH values are looked up by these string patterns and passed along with the
                // event ids to the audit call.
                Long[] uvhvalues = DBObjectUtil.getUVHValues("AUDEventID", new String[]{"AUDEventID:event_id:1269"});
                Long[] eventId = new Long[]{4648L};
                // The return value is not stored, so this case always reports status true and the
                // success key.
                AuditEventAPI.addEventsForAudit(eventId, new String[]{"6"}, false, new Integer[]{0}, 4113L, uvhvalues);
                logText = "adap.RunQuery.Successfully_read_4648_event";
                break;
            case "event4769":
                responseParams.put(SYNC_WITH_AGENT, true);
                Long[] uvhValues = DBObjectUtil.getUVHValues("AUDEventID", new String[]{"AUDEventID:event_id:1612", "AUDEventID:event_id:1613"});
                // Two event ids are passed in one call, each with a matching "6" and 0 in the
                // parallel arrays. The single result decides the key for both.
                status = AuditEventAPI.addEventsForAudit(new Long[]{4769L, 4672L}, new String[]{"6", "6"}, false, new Integer[]{0, 0}, 1L, uvhValues);
                logText = status ? "adap.RunQuery.Successfully_enabled_4769_for_Auditing" : "adap.RunQuery.Failed_to_enable_4769_for_Auditing";
                break;
            case "logonFailure":
                status = ReportUtil.logonFailuresWithThreshold("Enable", rb);
                logText = status ? "adap.RunQuery.Successfully_enabled_Logon_Failure_Threshold" : "adap.RunQuery.Failed_to_enable_Logon_Failure_Threshold";
                break;
            case "largeNetAppSeverSupport":
                // The system parameter is stored only when the scheduler toggle reports success,
                // so a failed toggle leaves the stored value as it was.
                status  = SchedulerUtil.toggleNetappEvtFileCopyScheduleTask(3);
                if(status) {
                    ADSMPersUtil.updateSyMParameter("netapplargeserversupport","true");
                }
                logText = status ? "adap.RunQuery.Successfully_enabled_netapplargeserversupport" : "adap.RunQuery.Failed_to_enable_netapplargeserversupport";
                break;
            case "networkLogon":
                status = AuditEventAPI.addNetworkLogonTypeEventsForAudit();
                // The reset runs whether or not the add call succeeded.
                AuditEventAPI.resetisNetworkLogonEnabled();
                logText = status ? "adap.RunQuery.Successfully_enabled_networkLogonType_for_Auditing" : "adap.RunQuery.Failed_to_enable_networkLogonType_for_Auditing";
                break;
            case "ntlm":
                responseParams.put(SYNC_WITH_AGENT, true);
                status = AuditEventAPI.addNTLMEventsForAudit();
                logText = status ? "adap.RunQuery.Successfully_enabled_NTLM_for_Auditing" : "adap.RunQuery.Failed_to_enable_NTLM_for_Auditing";
                break;
            case "powershellAudit":
                AuditEventAPI.getInstance().setIsPowershellEnabled(true);
                // getString throws if scriptDataLimit is absent, which sends the error response.
                // The PowerShell flag above has already been set by then.
                TableFactory.getCache(TableNames.EVENTCONFIGPARAM).set("PS_SCRIPT_DATA_SIZE", jsonObject.getString("scriptDataLimit"), true);
                logText = "adap.AuditReportAction.Successfully_Saved";
                break;
            case "sqlReset":
                status = MetaTableHandler.resetSQLErrTable();
                logText = status ? "adap.RunQuery.Successfully_reset_sqlerrtemptables" : "adap.RunQuery.Failed_to_disable_sqlerrtemptables";
                break;
            case "rmConfig":
                // The call returns the bundle key itself, so it decides the message without using
                // status.
                logText = EventCollectionUtil.useOwnMsgDll();
                break;
            case "runDML":
                // This throws for anyone but the default admin, stopping the change before the
                // parameter is written.
                allowOnlyDefAdmin(request);
                ADSMPersUtil.updateSyMParameter("IS_DML_QUERY_EXECUTION_ENABLED", "true");
                logText = "adap.RunQuery.Successfully_enabled_dmlquery";
                break;
            case "skipHostName":
                com.adventnet.sym.adsm.common.server.util.ADSMPersUtil.updateFileSyMParameter("SKIP_HOST_NAME_VERIFICATION", "true");
                logText = "adap.common.successfully_enabled";
                // A second key turned into the alertMessage field of the response.
                responseParams.put(LOG_TEXT2,"adap.admin.alertme.servicemonitor_product_restart");
                break;
            default:
                break;
        }
        responseParams.put(LOG_TEXT, logText);
        responseParams.put(STATUS_ID, status ? 8 : 16);
    }

    /**
     * Mirrors doEnableAction, with the same keys and the same 8/16 status mapping. Some cases
     * differ: ntlm deletes events 680 and 4776 directly, and powershellAudit leaves the script
     * data size alone.
     */
    private static void doDisableAction(HttpServletRequest request, String parameter, JSONObject jsonObject, JSONObject ret, AdventNetResourceBundle rb, HashMap<String, Object> responseParams) throws Exception {
        String logText = "";
        boolean status = true;
        switch (parameter) {
            case "event4648":
                responseParams.put(SYNC_WITH_AGENT, true);
                Long[] uvhvalues = DBObjectUtil.getUVHValues("AUDEventID", new String[]{"AUDEventID:event_id:1269"});
                Long[] eventId = new Long[]{4648L};
                // As in enable, the result is ignored and the case always reports success.
                AuditEventAPI.deleteEventsForAudit(eventId, false, uvhvalues);
                logText = "adap.RunQuery.Successfully_not_read_4648_event";
                break;
            case "event4769":
                responseParams.put(SYNC_WITH_AGENT, true);
                Long[] uvhValues = DBObjectUtil.getUVHValues("AUDEventID", new String[]{"AUDEventID:event_id:1612", "AUDEventID:event_id:1613"});
                status = AuditEventAPI.deleteEventsForAudit(new Long[]{4769L, 4672L}, false, uvhValues);
                logText = status ? "adap.RunQuery.Successfully_disabled_4769_for_Auditing" : "adap.RunQuery.Failed_to_disable_4769_for_Auditing";
                break;
            case "logonFailure":
                status = ReportUtil.logonFailuresWithThreshold("Disable", rb);
                logText = status ? "adap.RunQuery.Successfully_disabled_Logon_Failure_Threshold" : "adap.RunQuery.Failed_to_disable_Logon_Failure_Threshold";
                break;
            case "largeNetAppSeverSupport":
                // Uses argument 4 where the enable path uses 3. As there, the parameter is written
                // only after a successful toggle.
                status = SchedulerUtil.toggleNetappEvtFileCopyScheduleTask(4);
                if(status) {
                    ADSMPersUtil.updateSyMParameter("netapplargeserversupport","false");
                }
                logText = status ? "adap.RunQuery.Successfully_disabled_netapplargeserversupport" : "adap.RunQuery.Failed_to_disable_netapplargeserversupport";
                break;
            case "networkLogon":
                status = AuditEventAPI.deleteNetworkLogonTypeEventsAudit();
                AuditEventAPI.resetisNetworkLogonEnabled();
                logText = status ? "adap.RunQuery.Successfully_disabled_networkLogonType_for_Auditing" : "adap.RunQuery.Failed_to_disable_networkLogonType_for_Auditing";
                break;
            case "ntlm":
                responseParams.put(SYNC_WITH_AGENT, true);
                Long[] uvhValues2 = DBObjectUtil.getUVHValues("AUDEventID", new String[]{"AUDEventID:event_id:1403"});
                // Unlike the other delete calls, this one passes true as the second argument.
                status = AuditEventAPI.deleteEventsForAudit(new Long[]{680L, 4776L}, true, uvhValues2);
                logText = status ? "adap.RunQuery.Successfully_disabled_NTLM_for_Auditing" : "adap.RunQuery.Failed_to_disable_NTLM_for_Auditing";
                break;
            case "powershellAudit":
                AuditEventAPI.getInstance().setIsPowershellEnabled(false);
                logText = "adap.AuditReportAction.Successfully_Saved";
                break;
            case "rmConfig":
                // The call returns the bundle key used for the message.
                logText = EventCollectionUtil.useRemoteMessageDLL();
                break;
            case "runDML":
                allowOnlyDefAdmin(request);
                ADSMPersUtil.updateSyMParameter("IS_DML_QUERY_EXECUTION_ENABLED", "false");
                logText = "adap.RunQuery.Successfully_disabled_dmlquery";
                break;
            case "skipHostName":
                com.adventnet.sym.adsm.common.server.util.ADSMPersUtil.updateFileSyMParameter("SKIP_HOST_NAME_VERIFICATION", "false");
                logText = "adap.common.successfully_disabled";
                responseParams.put(LOG_TEXT2,"adap.admin.alertme.servicemonitor_product_restart");
            default:
                break;
        }
        responseParams.put(LOG_TEXT, logText);
        responseParams.put(STATUS_ID, status ? 8 : 16);
    }

    /**
     * The login name comes from the request principal when present, otherwise from the current
     * credential, while the user id always comes from the credential. Both go to personalizeCheck,
     * and a false result throws, so set replies with the generic error.
     */
    private static void allowOnlyDefAdmin(HttpServletRequest request) throws Exception {
        String loginName = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : AuthUtil.getUserCredential().getLoginName();
        Credential cred = AuthUtil.getUserCredential();
        Long loggedOnUserId = cred.getUserId();
        boolean isDefaultAdmin = TechnicianHandler.personalizeCheck(loginName, loggedOnUserId);
        if (!isDefaultAdmin) {
            throw new Exception("Only default admin can change this setting.");
        }
    }

    /**
     * Builds one audit row from the five given values. The row is an eight-element array mapped
     * onto TDConstants.AUDIT_COLUMNS by position: the session CREDENTIAL attribute, 1, the five
     * values with the second turned to a string, and a trailing "-". Any other argument count is
     * rejected before anything is written.
     */
    public static void addTDHandler(HttpServletRequest request, AdventNetResourceBundle rb, Object[] data) throws Exception {
        if (data.length != 5) {
            throw new Exception("Invalid arguments count.");
        }
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
                new Object[]{
                    request.getSession().getAttribute("CREDENTIAL"),
                    1,
                    data[0],
                    data[1].toString(),
                    data[2],
                    data[3],
                    data[4],
                    "-" //No i18n
                }
        ));
    }
}
