/*
 * Removes the target object from all of its groups through DeleteUtil.removeFromAllGroups, which
 * fills a status map keyed by localized attribute names. The result text is looked up first under
 * the member-of key and then under the remove-from-all-groups key. If text is found it is audited
 * and the block is marked successful. Otherwise the returned error string becomes the status, with
 * a default key when that string is empty. windUp runs on every path.
 */
package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.reports.ReportsUtil;
import com.adventnet.sym.adsm.common.webclient.util.DeleteUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Handles Remove User From All Groups Action.
 */
public class IMRemoveUserFromAllGroupsHandler extends ADMPIMBlockAction {

    /**
     * Executes the orchestration action using the provided input variables and updates the status.
     *
     * @param  input  HashMap containing necessary input data for orchestration.
     * @param  status  Properties object to store the execution status.
     */
    public void execute(HashMap input, Properties status) {
        try {
            this.init(input, status, this.getClass().getName());
            // objectType 2 selects the REMOVE_GROUP_FROM_ALL_GROUPS report id, and every other
            // type uses REMOVE_FROM_ALL_GROUPS.
            if (objectType == 2) {
                reportID = ReportsUtil.REMOVE_GROUP_FROM_ALL_GROUPS;
            } else {
                reportID = ReportsUtil.REMOVE_FROM_ALL_GROUPS;
            }
            // A missing dn stops the run before any directory call and reports an object-not-found
            // message.
            if (dn == null) {
                throw new LocalizedException(rb.getString("admp.mgmt.gpo_mgmt.error_object_not_found"));
            }
            blockAuditProps.put("admp.common.attrib_disp_name.sam_name_ad", sAMAccountName);
            HashMap statusMap = new HashMap();
            // The result text arrives through statusMap; the returned string is used only when no
            // result text is found.
            String errorMsg = DeleteUtil.removeFromAllGroups(dn, sid, "", domainName, executedBy, rb, statusMap);
            // An empty error string is swapped for a generic failure key, so the fallback status
            // message is never blank.
            if ("".equals(errorMsg)) {
                errorMsg = "admp.mgmt.mod_grp_attribs.statmsg.removegroup_operation_failed";
            }
            executionStatusMsg = (String) statusMap.get(rb.getString("admp.common.attrib_disp_name.member_of"));
            // Removed:[] means nothing was removed; it is replaced by the
            // not-in-any-group-but-primary text, and it still counts as success below because it
            // is non-null.
            if ("Removed:[]".equalsIgnoreCase(executionStatusMsg)) {
                executionStatusMsg = rb.getString("admp.workflow.view_request.stat_msg.user_not_part_of_any_group_other_than_primary");
            }
            // When there is no member-of entry, the remove-from-all-groups entry is tried as a
            // second source.
            if (executionStatusMsg == null) {
                executionStatusMsg = (String) statusMap.get(rb.getString("admp.admin.custom_settgs.del_policy.text_remove_from_all_groups"));
            }
            if (executionStatusMsg != null) {
                // The raw result text is saved in blockAuditProps and copied into the member-of
                // audit row before executionStatusMsg is overwritten with the short message.
                blockAuditProps.put("admp.audit.display_text.removed", executionStatusMsg);
                if (objectType == 2) {
                    executionStatusMsg = rb.getString("admp.mgmt.common.statmsg.successfully_modified");
                } else {
                    executionStatusMsg = rb.getString("admp.orchestration.removed_user_from_all_groups");
                }
                executionStatus = 2;
                Properties auditProp = new Properties();
                auditProp.put("ATTRIB_LDAP_NAME", rb.getString("admp.common.attrib_disp_name.member_of"));
                auditProp.put("ATTRIB_VALUE", blockAuditProps.get("admp.audit.display_text.removed"));
                this.auditAttributesList.add(auditProp);
            } else {
                // No result text under either key, so the error from removeFromAllGroups (or its
                // default key) becomes the status and executionStatus stays unset.
                executionStatusMsg = errorMsg;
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
        windUp(status);
    }
}
