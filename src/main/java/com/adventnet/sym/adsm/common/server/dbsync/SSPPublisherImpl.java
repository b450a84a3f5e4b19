/*
 * Turns local database row changes into sync events, with special handling for login,
 * role-mapping, role and domain-configuration tables and the base publisher handling every other
 * table. Each event is built in a fixed order: createRow(module, operation), then addColumn(name,
 * value, originalValue) calls, then addRowtoEvent. Domain-configuration events carry column values
 * converted through DBSyncModulesContainer plus a DCList column, a comma-joined list of the
 * domain's controllers read from DomainHandler. Rows for role id 10000 are never published,
 * whether from the role table or the role-mapping table. The table-to-module map is shared static
 * state read once at class load.
 */
package com.adventnet.sym.adsm.common.server.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.calvodex.ads.fw.db.util.DBUtil;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.PublisherImpl;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSPPublisherImpl extends PublisherImpl
{
    private static Logger out = Logger.getLogger("ADSDBSyncLogger");
    private static Map<String, String> tableModuleMap = DBSyncModulesContainer.getTableModuleMap();

    @Override
    public void addRow(Row row) throws Exception
    {
        int operation = row.getOperationIndex();

        String tableName = row.getOriginalTableName();

        // Login deletes (operation 3) become TechnicianSync events carrying only identity columns;
        // other login changes go to the base publisher only for users outside the application
        // domain, compared ignoring case.
        if(tableName.equalsIgnoreCase("AaaLogin")) {
            if(operation == 3) {
                createRow("TechnicianSync", operation);

                String domainName = (String) row.get("DOMAINNAME");

                // IS_PRODUCT_USER is "true" only on an exact, case-sensitive match with the
                // application domain name.
                addColumn("IS_PRODUCT_USER", domainName.equals(CommonUtil.getApplicationDomainName()) ? "true" : "false" , null);
                addColumn("NAME", (String) row.get("NAME"), null);
                addColumn("DOMAINNAME", domainName, null);

                addRowtoEvent();
            } else {
                if(!CommonUtil.getApplicationDomainName().equalsIgnoreCase((String)row.get("DOMAINNAME"))) { //Domain User
                    super.addRow(row);
                }
            }
        } else if(tableName.equalsIgnoreCase("ADMPUsersRoleMapping")) {
            handleTechnicianSync(row);
        } else if(tableName.equalsIgnoreCase("ADMPRoles")) {
            if(canSyncRole(row))
                super.addRow(row);
        } else if(tableName.equalsIgnoreCase("ADSMDomainConfiguration")){
            // Only adds are published from this method; changed columns of updates come through
            // the two-argument addRow, and other operations on this table emit nothing here.
            if(operation == 1) { /* Adds a domain */
                String moduleName = tableModuleMap.get(tableName);
                List<String> columnList = row.getColumns();

                createRow(moduleName, operation);

                // Columns with no sync details configured are left out of the event.
                for(Object columnName: columnList) {

                    JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName.toString());

                    if(columnSyncDetails != null) {

                        JSONObject column = constructColumn(row, columnSyncDetails);

                        addColumn(column.optString("NAME", null), column.optString("VALUE", null), column.optString("ORIGINAL_VALUE", null));
                    }
                }
                // DCList is appended after the mapped columns and is null when the controller
                // lookup fails.
                addColumn("DCList", getDCList(row.get("DOMAIN_NAME").toString()), null);

                addRowtoEvent();

            }

        } else {
            super.addRow(row);
        }
    }

    /**
     * False only for role id 10000; a null ADMP_ROLE_ID fails on unboxing.
     */
    private boolean canSyncRole(Row row)
    {
        return (((Long) row.get("ADMP_ROLE_ID")).longValue() != 10000L);
    }

    /**
     * Builds one event per role-mapping change, identifying the technician through the AaaLogin
     * row found by LOGIN_ID, for both the one- and two-argument addRow.
     */
    private void handleTechnicianSync(Row row) throws Exception{
        if(((Long)row.get("ADMP_ROLE_ID")).longValue() == 10000) {
            return;
        }

        int operation = row.getOperationIndex();

        String tableName = row.getOriginalTableName();

        String moduleName = tableModuleMap.get(tableName);

        createRow(moduleName, operation);

        Row aaaLoginRow = DBUtil.getFirstRow("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), (Long) row.get("LOGIN_ID"), 0));

        String domainName = (String) aaaLoginRow.get("DOMAINNAME");

        addColumn("IS_PRODUCT_USER", domainName.equals(CommonUtil.getApplicationDomainName()) ? "true" : "false" , null);
        addColumn("NAME", (String) aaaLoginRow.get("NAME"), null);
        addColumn("DOMAINNAME", domainName, null);

        // Deletes carry only identity columns; other operations add status, an empty delegation
        // object "{}" and the role name as a one-element array, e.g. role "X" gives ["X"].
        if (operation != 3) {
            JSONArray rolesArray = new JSONArray();

            Row roleNameRow = DBUtil.getFirstRow("ADMPRoles", new Criteria(Column.getColumn("ADMPRoles", "ADMP_ROLE_ID"), (Long) row.get("ADMP_ROLE_ID"), 0));

            rolesArray.put((String) roleNameRow.get("ADMP_ROLE_NAME"));

            Row aaaUserStatus = DBUtil.getFirstRow("AaaUserStatus", new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), (Long) aaaLoginRow.get("USER_ID"), 0));

            addColumn("TECHNICIAN_STATUS", (String) aaaUserStatus.get("STATUS"), null);
            // The original value is the literal string "null", matching how constructColumn
            // encodes absent values.
            addColumn("DelegationDetails", new JSONObject().toString(), "null");
            addColumn("RoleDetails", rolesArray.toString(), null);
        }

        addRowtoEvent();
    }

    @Override
    public void addRow(Row row, List<String> columnList) throws Exception
    {
        int operation = row.getOperationIndex();

        String tableName = row.getOriginalTableName();

        if(tableName.equalsIgnoreCase("ADMPUsersRoleMapping")) {
            handleTechnicianSync(row);
        } else if(tableName.equalsIgnoreCase("ADSMDomainConfiguration")){
            String moduleName = tableModuleMap.get(tableName);

            // Unique columns are appended to the caller's list so the receiver can locate the row
            // even when they did not change.
            List<String> uniqueColumns = DBSyncModulesContainer.getUniqueTableColumnsForModule(moduleName);

            for (String uniqueColumn : uniqueColumns) {
                if (!columnList.contains(uniqueColumn)) {
                    columnList.add(uniqueColumn);
                }
            }

            // If any credential column changed, all three are sent together; e.g. a change to
            // PASSWORD alone also adds IS_AUTHENTICATION_REQUIRED and USER_DISTINGUISHED_NAME.
            String[] authColumns = new String[] {"IS_AUTHENTICATION_REQUIRED" , "USER_DISTINGUISHED_NAME" , "PASSWORD"};
            boolean containsAuthChanges = false;

            for (String authColumn : authColumns) {
                if (columnList.contains(authColumn)) {
                    containsAuthChanges = true;
                    break;
                }
            }

            if(containsAuthChanges) {
                for (String authColumn : authColumns) {
                    if (!columnList.contains(authColumn)) {
                        columnList.add(authColumn);
                    }
                }
            }

            // The row is created only after columnList is complete, because the loop below reads
            // the enlarged list.
            createRow(moduleName, operation);

            for(String columnName: columnList) {

                JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName, columnName);

                if(columnSyncDetails != null) {

                    JSONObject column = constructColumn(row, columnSyncDetails);

                    addColumn(column.optString("NAME", null), column.optString("VALUE", null), column.optString("ORIGINAL_VALUE", null));
                }
            }
            addColumn("DCList", getDCList(row.get("DOMAIN_NAME").toString()), null);

            addRowtoEvent();
        } else {
            super.addRow(row, columnList);
        }
    }

    /**
     * Reads both the current and the original value of the configured table column, converts each
     * through DBSyncModulesContainer.getColumnValue, and stores them under the module column name;
     * a null value becomes the string "null".
     */
    protected JSONObject constructColumn(Row row, JSONObject columnSyncDetails) throws Exception
    {
        JSONObject result = new JSONObject();
        Object value = null;
        Object originalValue = row.getOriginalValue(columnSyncDetails.optString("COLUMN_NAME", null));

        if (columnSyncDetails != null) {
            // Parse the value
            value = row.get(columnSyncDetails.optString("COLUMN_NAME", null));

            String tmpValue = value == null ? null : value.toString();
            value = DBSyncModulesContainer.getColumnValue(row.getOriginalTableName(), columnSyncDetails.optString("COLUMN_NAME", null), tmpValue, columnSyncDetails);

            tmpValue = originalValue == null ? null : originalValue.toString();

            originalValue = DBSyncModulesContainer.getColumnValue(row.getOriginalTableName(), columnSyncDetails.optString("COLUMN_NAME", null), tmpValue, columnSyncDetails);
        }

        result.put("NAME", columnSyncDetails.optString("MODULE_COLUMN_NAME", null));

        if (value != null) {
            result.put("VALUE", value.toString());
        } else {
            result.put("VALUE", "null");
        }

        if (originalValue != null) {
            result.put("ORIGINAL_VALUE", originalValue.toString());
        } else {
            result.put("ORIGINAL_VALUE", "null");
        }

        return result;
    }

    /**
     * Joins the stored controllers with commas, e.g. [dc1, dc2] gives "dc1,dc2", the format
     * SSPExecutorImpl splits on. It returns null for an empty list or when any exception is
     * thrown, which is printed rather than propagated.
     */
    private static String getDCList(String domainName) {
        String result = null;

        try {
            Properties domainProperties = DomainHandler.getConfiguredValuesForModify(domainName);

            List<String> dcList = (List<String>) domainProperties.get("DOMAIN_CONTROLLER_LIST");

            for (String dc : dcList) {
                if (result == null) {
                    result = dc;
                } else {
                    result += "," + dc;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
