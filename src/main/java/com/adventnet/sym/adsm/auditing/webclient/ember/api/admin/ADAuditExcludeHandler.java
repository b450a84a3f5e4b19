/*
 * Serves and saves, per domain, the list of user accounts excluded as service accounts, kept as
 * rows of the AUDServiceAccountFilter table matched on DOMAIN_NAME. getData reads the rows for the
 * domain named in the request's data parameter and returns their user names and GUIDs as JSON.
 * setData replaces the domain's whole list with the posted one, then calls AuditEventAPI and
 * writes an audit entry. Both methods send a response even when parsing or persistence fails, and
 * the handler keeps no per-request state, so one shared instance serves every call.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADAuditExcludeHandler {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile ADAuditExcludeHandler instance = null;
    private static Logger logger = Logger.getLogger(ADAuditExcludeHandler.class.getName());

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from building two instances.
     */
    public static ADAuditExcludeHandler getInstance() {
        if (instance == null) {
            synchronized (ADAuditExcludeHandler.class) {
                if (instance == null) {
                    instance = new ADAuditExcludeHandler();
                }
            }
        }
        return instance;
    }

    public void getData(HttpServletRequest request, HttpServletResponse response){
        String ret = "";
        ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String strData = request.getParameter("data");
            // If the data parameter is missing or is not a JSON object, this throws. The catch
            // below only prints the trace, and the response then carries the unchanged initial
            // value of ret.
            JSONObject data = new JSONObject(strData);
            String domainName = data.optString("domainName");

            Criteria crit = new Criteria(Column.getColumn("AUDServiceAccountFilter", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence().get("AUDServiceAccountFilter", crit);
            ArrayList excludeUsersDetails = new ArrayList();
            // With no matching rows the list stays empty, but the domain name is still returned
            // with it.
            if(!dObj.isEmpty()){
                Iterator iter = dObj.getRows("AUDServiceAccountFilter");
                while (iter.hasNext()){
                    Row row = (Row)iter.next();
                    HashMap<String,String> map = new HashMap<>();
                    map.put("USER_NAME",(String)row.get("USER_NAME"));
                    map.put("OBJECT_GUID",(String)row.get("OBJECT_GUID"));
                    excludeUsersDetails.add(map);
                }

            }

            HashMap excludeInfo = new HashMap();
            excludeInfo.put("excludeUsersDetails",excludeUsersDetails);
            excludeInfo.put("domainName",domainName);
            ret = APIUtil.getInstance().mapToJSONString(excludeInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response,ret);



    }

    public void setData(HttpServletRequest request, HttpServletResponse response){
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            // The failure message is set first, so any exception before the success lines leaves
            // it in place. On success it is overwritten at the end.
            ret.put("message" , rb.getString("adap.ConfigureServiceAccounts.Exception_While_adding_Removing_Users"));
            String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
            JSONArray excludeUsersDetails = data.optJSONArray("excludeUsersDetails");
            String domainName = data.optString("domainName");

            Criteria crit = new Criteria(Column.getColumn("AUDServiceAccountFilter", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence().get("AUDServiceAccountFilter", crit);
            // The domain's existing rows are marked for deletion before the new ones are added, so
            // the posted array replaces the list instead of merging with it. An empty array clears
            // the domain's exclusions. Both changes go out in the single update call below.
            dObj.deleteRows("AUDServiceAccountFilter",crit);
            String newlyAddedUserNames = "";
            // optJSONArray returns null when excludeUsersDetails is absent, and length() then
            // throws, which leads to the failure branch.
            for(int i = 0; i < excludeUsersDetails.length(); i++){
                JSONObject obj = excludeUsersDetails.getJSONObject(i);
                Row userRow = new Row("AUDServiceAccountFilter");
                userRow.set("OBJECT_GUID",obj.get("OBJECT_GUID"));
                userRow.set("USER_NAME",obj.get("USER_NAME"));
                userRow.set("DOMAIN_NAME",domainName);
                // Builds a list with a trailing separator for the log and audit detail. For
                // example, users a and b give "a ,b ,".
                newlyAddedUserNames = newlyAddedUserNames + obj.get("USER_NAME") + " ,";

                dObj.addRow(userRow);
            }

            CommonUtil.getPersistence().update(dObj);

            // Reached only after the update has returned without throwing.
            AuditEventAPI.getInstance();
            AuditEventAPI.getServiceAccountDetails();

            logger.log(Level.INFO,rb.getString("adap.ConfigureServiceAccounts.audit_entry.Successfully_excluded") + " Users : " + newlyAddedUserNames);

            ret.put("success" , true);
            ret.put("message" , rb.getString("adap.AlertsSettings.Successfully_saved_the_settings"));

            // The success entry carries the accumulated user names as its detail. The failure
            // entry below differs only in its description, its sixth value and a detail of "-".
            TDHandler.addAuditEntries(
                    ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
                            new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.ConfigureServiceAccounts.audit_entry.Successfully_excluded"), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.service_account_settings_changed", rb.handleGetObject("adap.ConfigureServiceAccounts.audit_entryaddn.users_are", new String[]{newlyAddedUserNames})}));

        } catch (Exception e) {
            e.printStackTrace();
            // The nested try prints a failure from writing the failure audit entry instead of
            // letting it escape, so the response below is still sent. That response has no success
            // key.
            try {
                ret.put("message" , rb.getString("adap.ConfigureServiceAccounts.Exception_While_adding_Removing_Users"));
                TDHandler.addAuditEntries(
                        ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
                                new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.ConfigureServiceAccounts.audit_entry.Failed_to_exclude_users"), 8, 16, "adap.ADAPUserAuditSeverities.audit_name.service_account_settings_changed", "-"}));
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

        JsonResponse.getInstance().sendResponse(response,ret.toString());
    }
}
