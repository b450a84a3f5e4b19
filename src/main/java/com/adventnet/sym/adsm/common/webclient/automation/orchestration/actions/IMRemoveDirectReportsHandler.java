/*
 * Removes the direct reports of the target object and records which users lost their manager. init
 * fills the inherited fields (dn, domainName, executedBy, rb, sAMAccountName).
 * DeleteUtil.removeDirectReports returns a message and a JSON object of affected users. After the
 * try block, each entry of that object becomes one audit attribute, followed by a final success or
 * failed row; these audit rows are added even when the operation throws.
 */
package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.reports.ReportsUtil;
import com.adventnet.sym.adsm.common.webclient.util.DeleteUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Handles Remove Direct Reports Action.
 */
public class IMRemoveDirectReportsHandler extends ADMPIMBlockAction {

    /**
     * Executes the orchestration action using the provided input variables and updates the status.
     *
     * @param  input  HashMap containing necessary input data for orchestration.
     * @param  status  Properties object to store the execution status.
     */
    public void execute(HashMap input, Properties status) {
        String usersList = "-";
        // Starts as an empty object, so the audit loop below still runs safely if anything fails
        // before the result is parsed.
        JSONObject usersListObject = new JSONObject();
        try {
            // reportID is set before init, so it is already in place even if init throws.
            reportID = ReportsUtil.REMOVE_DIRECT_REPORTS;
            this.init(input, status, this.getClass().getName());
            blockAuditProps.put("admp.common.attrib_disp_name.sam_name_ad", sAMAccountName);
            Properties errorMessages = DeleteUtil.removeDirectReports(dn, domainName, executedBy, rb);
            executionStatusMsg = errorMessages.getProperty("message");
            usersList = errorMessages.getProperty("manager_removed_from");
            // manager_removed_from must be a JSON object string; a malformed value throws, is
            // reported with the generic failure key and leaves the audit object empty.
            usersListObject = new JSONObject(usersList);
            // Success is decided by comparing against the localized unable-to-modify text: any
            // other returned message counts as success and is replaced by the success key.
            if (!executionStatusMsg.equalsIgnoreCase(rb.getString("client.usermanagement.ModifyOrganizationAttributeListener.unable_to_modify_the_user"))) {
                executionStatus = 2;
                executionStatusMsg = "admp.admin.custom_settgs.del_policy.remove_direct_reports_success";
            }
        } catch (LocalizedException ex) {
            ex.printStackTrace();
            sIMFLogger.log(Level.SEVERE, "Exception - " + ex.getMessage());
            executionStatusMsg = ex.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            sIMFLogger.log(Level.SEVERE, "Exception - " + ex.getMessage());
            executionStatusMsg = "admp.admin.custom_settgs.title_dep.statmsg.exception_occured_in_operation";
        }
        Properties auditProp = null;
        Iterator<String> it = usersListObject.keys();
        int i = 0;
        // Each key of the result becomes an attribute name, with its value as text; i counts the
        // rows so the empty case can be detected.
        while (it.hasNext()) {
            i++;
            auditProp = new Properties();
            String key = it.next();
            auditProp.put("ATTRIB_LDAP_NAME", key);
            auditProp.put("ATTRIB_VALUE", usersListObject.get(key).toString());
            this.auditAttributesList.add(auditProp);
        }
        // With no entries, which is also the case after any failure, a placeholder Users row with
        // "-" is recorded instead.
        if (i == 0) {
            auditProp = new Properties();
            auditProp.put("ATTRIB_LDAP_NAME", rb.getString("admp.common.attrib_disp_name.users"));
            auditProp.put("ATTRIB_VALUE", "-");
            this.auditAttributesList.add(auditProp);
        }
        auditProp = new Properties();
        auditProp.put("ATTRIB_LDAP_NAME", rb.getString("admp.admin.custom_settgs.del_policy.remove_direct_reports"));
        // Only status 2 is audited as success; every other value is shown as failed.
        auditProp.put("ATTRIB_VALUE", rb.getString((this.executionStatus == 2) ? "admp.common.text.success" : "admp.common.attrib_disp_name.failed"));
        this.auditAttributesList.add(auditProp);
        this.windUp(status);
    }
}
