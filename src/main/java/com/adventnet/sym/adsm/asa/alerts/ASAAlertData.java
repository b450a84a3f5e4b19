/*
 * Builds and runs the persistence queries behind alert generation. It fetches a violating resource
 * together with its policies, account, alert profiles and resource type, and reads the resource's
 * detail row for filtering. It then writes or refreshes one ASAAlerts row per alert profile,
 * resource and policy. getResourceTableRow stores its query result in the dataObject field, and
 * addAlertRow reads its policy, account and resource-type rows from that same field, so for a
 * given resource getResourceTableRow must run before addAlertRow. Lookup errors are printed and
 * turned into null, and persistence errors in addAlertRow into false.
 */
package com.adventnet.sym.adsm.asa.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;

public class ASAAlertData {
    /**
     * Result of the last getResourceTableRow query; addAlertRow takes its AsaResources,
     * AsaResourceType, AsaPolicy and AsaAccountConfiguration rows from here instead of querying
     * again.
     */
    private DataObject dataObject;

    protected Row getResourceTableRow(ASAAlertProfile alertProfile, Long resourceId) {
        try {
            // The query is restricted to the profile's policy list and this single resource, so
            // the result holds that resource joined with each of its matching policies.
            SelectQuery query = getSelectQuery(alertProfile.getPolicyId(), null, resourceId);
            dataObject = CommonUtil.getAsaPersistence().get(query);
            // Takes the first AsaResources row of the result; if the query fails, null is returned
            // and the field still holds whatever the previous call stored.
            return dataObject.getRow("AsaResources");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Row getTableDetails(String tableName, Long resourceId) {
        try {
            // tableName is whatever the caller passes (processAlert uses the resource row's
            // TABLE_NAME), and the row is looked up by that table's UNIQUE_ID column.
            final Criteria criteria = new Criteria(Column.getColumn(tableName, "UNIQUE_ID"), resourceId, 0);
            final DataObject dataObject = CommonUtil.getAsaPersistence().get(tableName, criteria);
            // Only the first matching row is returned; this is the row the filters in
            // ASAAlertFilterManager test, and null comes back if the lookup fails.
            return dataObject.getFirstRow(tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when the resource is not in the cached result or a DataAccessException occurs.
     * Other runtime errors, such as a missing policy or account row, propagate to
     * processAlertProfiles, which logs them for that profile and moves on.
     */
    public boolean addAlertRow(ASAAlertProfile alertProfile, Long resourceId, Long policyId) {
        try {
            // An existing alert for the same profile, resource and policy is refreshed in place
            // instead of a second row being added.
            final DataObject updateAlertDO = this.getDOForAlert(alertProfile.getAlertProfileId(), resourceId, policyId);
            DataObject dObject = null;
            Row row;
            boolean isUpate = false;
            if (!updateAlertDO.isEmpty()) {
                isUpate = true;
                row = updateAlertDO.getFirstRow("ASAAlerts");
            } else {
                dObject = CommonUtil.getAsaPersistence().constructDataObject();
                row = new Row("ASAAlerts");
            }
            Long accountId = alertProfile.getAccountId();
            // The resource must match both the ID and the profile's account; if the cached result
            // has no such row, for example because the resource's ACCOUNT_ID differs from the
            // profile's, no alert is written and false is returned.
            Criteria crit = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), resourceId, 0);
            crit = crit.and(new Criteria(Column.getColumn("AsaResources", "ACCOUNT_ID"), accountId, 0));
            Row resourceRow = this.dataObject.getRow("AsaResources", crit);
            if (resourceRow == null) {
                return false;
            }

            row.set("RESOURCE_NAME", resourceRow.getString("RESOURCE_NAME"));
            row.set("REGION_NAME", resourceRow.getString("REGION_CODE"));
            row.set("RESOURCE_ID", resourceRow.getLong("UNIQUE_ID"));
            row.set("CLOUD_PROVIDER_ID", resourceRow.getLong("CLOUD_PROVIDER_ID"));
            // No criteria are needed here: the query covered one resource, so the first
            // resource-type row is that resource's type.
            Row resourceTypeRow = this.dataObject.getRow("AsaResourceType");
            row.set("SERVICE_ID", resourceTypeRow.get("SERVICE_ID"));
            row.set("RESOURCE_TYPE_ID", resourceTypeRow.get("RESOURCE_TYPE_ID"));
            final Criteria criteria = new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), policyId,
                    0);
            // The same variable is reused for the policy row; getSelectQuery selected every
            // AsaPolicy column, which is what lets the getters below find their values.
            resourceRow = this.dataObject.getRow("AsaPolicy", criteria);
            row.set("POLICY_NAME", resourceRow.getString("POLICY_NAME"));
            row.set("POLICY_DESCRIPTION", resourceRow.getString("POLICY_DESCRIPTION"));
            row.set("POLICY_TYPE", resourceRow.getLong("POLICY_TYPE"));
            row.set("POLICY_SEVERITY", alertProfile.getSeverity());
            row.set("POLICY_ID", resourceRow.getLong("POLICY_ID"));
            row.set("ALERT_PROFILE_ID", alertProfile.getAlertProfileId());
            row.set("POLICY_CATEGORY", resourceRow.getLong("POLICY_CATEGORY"));
            row.set("POLICY_CLASS", resourceRow.getLong("POLICY_CLASS"));
            final Criteria crit2 = new Criteria(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_ID"), accountId,
                    0);
            resourceRow = this.dataObject.getRow("AsaAccountConfiguration", crit2);
            row.set("ACCOUNT_NAME", resourceRow.getString("ACCOUNT_NAME"));
            // TIME_GENERATED is set on both insert and update, so an existing alert's timestamp
            // moves to the latest run.
            row.set("TIME_GENERATED", System.currentTimeMillis());
            row.set("ALERT_NAME", alertProfile.getAlertName());
            row.set("ACCOUNT_ID", resourceRow.getLong("ACCOUNT_ID"));
            // Updates go through the fetched DataObject so the existing row is written back; new
            // rows go into the freshly constructed one.
            if (isUpate) {
                updateAlertDO.updateRow(row);
                CommonUtil.getAsaPersistence().update(updateAlertDO);
            } else {
                dObject.addRow(row);
                CommonUtil.getAsaPersistence().add(dObject);
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the join query but does not run it. When resources is non-null, the list is used for
     * the resource criterion and resource is ignored; otherwise the single resource ID is used.
     * policyId must be non-null because its toArray() is always called.
     */
    public SelectQuery getSelectQuery(ArrayList<Long> policyId, ArrayList<Long> resources, Long resource) {
        try {
            // Tables
            Table policyTable = Table.getTable("AsaPolicy");
            Table resourceMappingTable = Table.getTable("PolicyResourceMapping");
            Table resourcesTable = Table.getTable("AsaResources");
            Table accountTable = Table.getTable("AsaAccountConfiguration");
            Table alertPolicyMap = Table.getTable("ASAAlertPolicyMap");
            Table alertTable = Table.getTable("ASAAlertProfiles");
            Table resourceTypeTable = Table.getTable("AsaResourceType");


            // The query is rooted at AsaPolicy and joins three paths: policy to resource mapping
            // to resources to account; policy to alert-policy map to alert profiles; and resources
            // to resource type.
            SelectQuery query = new SelectQueryImpl(policyTable);
            // Joins

            Join policyJoin = new Join(policyTable, resourceMappingTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2);
            Join resourceJoin = new Join(resourceMappingTable, resourcesTable, new String[]{"RESOURCE_ID"}, new String[]{"UNIQUE_ID"}, 2);
            Join accountTableJoin = new Join(resourcesTable, accountTable, new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            Join alertPolicyJoin = new Join(policyTable, alertPolicyMap, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2);
            Join alertTableJoin = new Join(alertPolicyMap, alertTable, new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 2);
            Join resourceTypeJoin = new Join(resourcesTable, resourceTypeTable, new String[]{"RESOURCE_TYPE_ID"}, new String[]{"RESOURCE_TYPE_ID"}, 2);

            // Criteria
            Criteria criteria;
            if (resources != null) {
                criteria = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), resources.toArray(), 8);
            } else {
                criteria = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), resource, 0);
            }
            criteria = criteria.and(new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), policyId.toArray(), 8));
            // addAlertRow reads its policy, resource, resource-type and account values from these
            // selected columns, and processAlert reads TABLE_NAME from the resource columns, so
            // removing one here breaks alert building.
            query.addSelectColumn(Column.getColumn("AsaPolicy", "*"));
            query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_NAME"));
            query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_ID"));
            query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "ALERT_NAME"));
            query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "ALERT_PROFILE_ID"));
            query.addSelectColumn(Column.getColumn("AsaResources", "*"));
            query.addSelectColumn(Column.getColumn("AsaResourceType", "RESOURCE_TYPE_ID"));
            query.addSelectColumn(Column.getColumn("AsaResourceType", "SERVICE_ID"));
            query.setCriteria(criteria);
            query.addJoin(policyJoin);
            query.addJoin(resourceJoin);
            query.addJoin(accountTableJoin);
            query.addJoin(alertPolicyJoin);
            query.addJoin(alertTableJoin);
            query.addJoin(resourceTypeJoin);
            return query;
        } catch (Exception ees) {
            ees.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the ASAAlerts rows matching all three IDs; an empty DataObject means no alert exists
     * yet, and addAlertRow then inserts one.
     */
    private DataObject getDOForAlert(final Long alertProfileId, final Long resourceId, final Long policyId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ASAAlerts", "ALERT_PROFILE_ID"), alertProfileId, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("ASAAlerts", "RESOURCE_ID"), resourceId, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("ASAAlerts", "POLICY_ID"), policyId, 0));
        return CommonUtil.getAsaPersistence().get("ASAAlerts", criteria);
    }
}
