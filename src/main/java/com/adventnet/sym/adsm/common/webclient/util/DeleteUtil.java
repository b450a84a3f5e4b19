/*
 * Detaches a retiring account from its direct reports and its groups, in the directory and then in
 * the synced rows. removeDirectReports clears the manager of each user whose synced MANAGER is dn
 * in the domain, nulls those rows and writes them all at once; a failure for one user is recorded,
 * not thrown. removeFromAllGroups finds the object's GUID in the user or group table, asks
 * ADHandler to remove dn from each group listed in ADSMGroupMembers, and deletes the membership
 * rows only for groups where that call returned a result.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Clean-up of an account being retired: its direct reports lose it as manager, and it leaves
 * every group it is a member of. The directory is changed first, then the synced rows
 * (ADSMUserGeneralDetails.MANAGER, ADSMGroupMembers).
 */
public class DeleteUtil {

    private static final Logger LOGGER = Logger.getLogger("IMFLogger");

    /**
     * Clears the manager of every user whose manager is dn. Gives "message" (the text
     * client.usermanagement.ModifyOrganizationAttributeListener.unable_to_modify_the_user when a
     * user could not be changed) and "manager_removed_from" (JSON: user name to outcome text).
     */
    public static Properties removeDirectReports(String dn, String domainName, Long loginId, AdventNetResourceBundle rb) throws Exception {
        Properties result = new Properties();
        JSONObject removedFrom = new JSONObject();
        boolean failed = false;
        Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "MANAGER"), dn, 0, false)
                .and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0, false));
        DataObject reports = CommonUtil.getPersistence().get("ADSMUserGeneralDetails", crit);
        Iterator it = reports.getRows("ADSMUserGeneralDetails");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            String name = (String) row.get("SAM_ACCOUNT_NAME");
            try {
                // manager is sent with an empty value and a value count of zero; the other change
                // lists passed to modifyUser are empty.
                ArrayList attributes = new ArrayList();
                Properties manager = new Properties();
                manager.put("DATA_HANDLER_TYPE", Long.valueOf(1L));
                manager.put("ATTRIB_VALUE_COUNT", Long.valueOf(0L));
                manager.put("ATTRIB_LDAP_NAME", "manager");
                manager.put("ATTRIB_VALUE", "");
                attributes.add(manager);
                ADHandler.modifyUser(domainName, loginId, (String) row.get("SID_STRING"), name, attributes, new ArrayList(), null, new ArrayList(), null);
                // The synced row changes only after modifyUser returns without throwing, so a user
                // whose directory change failed keeps its MANAGER value.
                row.set("MANAGER", null);
                reports.updateRow(row);
                removedFrom.put(name, rb.getString("admp.common.text.success"));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to clear the manager of " + name, e);
                removedFrom.put(name, rb.getString("admp.common.attrib_disp_name.failed"));
                failed = true;
            }
        }
        // All row changes are written in one update after the loop; if it throws, the method
        // throws even though the directory changes were already made.
        CommonUtil.getPersistence().update(reports);
        result.setProperty("message", rb.getString(failed ? "client.usermanagement.ModifyOrganizationAttributeListener.unable_to_modify_the_user"
                : "admp.admin.custom_settgs.del_policy.remove_direct_reports_success"));
        result.setProperty("manager_removed_from", removedFrom.toString());
        return result;
    }

    /**
     * Takes the object (dn) out of every group it is a member of. On success statusMap holds,
     * under the text of admp.common.attrib_disp_name.member_of, "Removed:[group, ...]"; the
     * returned text is the error ("" when there is none).
     */
    public static String removeFromAllGroups(String dn, String sid, String primaryGroupId, String domainName, Long loginId, AdventNetResourceBundle rb,
            HashMap statusMap) {
        try {
            String memberGuid = null;
            // The user table is searched before the group table and the first hit supplies the
            // GUID; a dn found in neither gives the object-not-found text.
            for (String table : new String[] {"ADSMUserGeneralDetails", "ADSMGroupGeneralDetails"}) {
                DataObject obj = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "DISTINGUISHED_NAME"), dn, 0, false));
                if (!obj.isEmpty()) {
                    memberGuid = (String) obj.getFirstValue(table, "OBJECT_GUID");
                    break;
                }
            }
            if (memberGuid == null) {
                return rb.getString("admp.mgmt.gpo_mgmt.error_object_not_found");
            }
            DataObject memberships = CommonUtil.getPersistence().get("ADSMGroupMembers",
                    new Criteria(Column.getColumn("ADSMGroupMembers", "GROUP_MEMBER_OBJECTGUID"), memberGuid, 0));
            ArrayList<String> removed = new ArrayList<>();
            Properties domainDetails = null;
            ArrayList<Row> rows = new ArrayList<>();
            // The rows are copied into a list first, so the loop does not walk the DataObject's
            // own iterator while deleteRow removes rows from it.
            memberships.getRows("ADSMGroupMembers").forEachRemaining(r -> rows.add((Row) r));
            for (Row membership : rows) {
                String groupGuid = (String) membership.get("OBJECT_GUID");
                DataObject group = CommonUtil.getPersistence().get("ADSMGroupGeneralDetails",
                        new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "OBJECT_GUID"), groupGuid, 0));
                // A group with no synced details row is named by its GUID in the status.
                String groupName = group.isEmpty() ? groupGuid : (String) group.getFirstValue("ADSMGroupGeneralDetails", "NAME");
                // Domain details are fetched once, on the first membership, so an object in no
                // group makes no directory call for them.
                if (domainDetails == null) {
                    domainDetails = ADHandler.getDomainDetails(domainName, loginId);
                }
                ArrayList members = new ArrayList();
                Properties member = new Properties();
                member.put("DISTINGUISHED_NAME", dn);
                member.put("ACTION", "remove");
                members.add(member);
                ArrayList result = ADHandler.addOrRemoveMembers(domainDetails, groupGuid, members, 2, 2);
                // A null or empty result is not treated as an error: that group is left out of the
                // list and its membership row is kept.
                if (result != null && !result.isEmpty()) {
                    removed.add(groupName);
                    memberships.deleteRow(membership);
                }
            }
            CommonUtil.getPersistence().update(memberships);
            // The list is rendered by ArrayList.toString, e.g. "Removed:[Sales, HR]", or
            // "Removed:[]" when the object was in no group.
            statusMap.put(rb.getString("admp.common.attrib_disp_name.member_of"), "Removed:" + removed);
            return "";
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to remove " + dn + " from its groups", e);
            return e.getMessage() != null ? e.getMessage() : "";
        }
    }
}
