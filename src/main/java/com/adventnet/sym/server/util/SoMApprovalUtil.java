/*
 * Reads and writes each customer's approval state for computers: their status rows, the customer
 * parameters for approval, sync, clean-up and the customer-modified mark, the ordered
 * auto-approval criteria and each user's notification row. Parameters are stored as strings
 * through CustomerParamsHandler and read back with Boolean.parseBoolean or Integer.valueOf, so a
 * missing value reads as off or null. Criteria and notification rows are replaced as a whole: the
 * customer's or user's rows are deleted and the given ones added. The settings, clean-up and
 * notification writes answer by reading back what they stored. The computer listing loads every
 * matching row and pages in memory.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.json.JSONArray;

/**
 * Computers waiting for approval before they join the scope of management (ComputerApprovalStatus:
 * RESOURCE_ID, APPROVAL_STATUS 0 waiting, 1 approved, 2 declined), the customer's approval settings
 * (CustomerParams), the auto-approval criteria (ApprovalCustomCriteria on the columns of
 * ApprovalCriteriaColumn) and each user's approval notification (ApprovalNotificationSettings).
 */
public class SoMApprovalUtil {

    /**
     * Status values written to and filtered on APPROVAL_STATUS.
     */
    public static final int WAITING = 0;
    public static final int DECLINED = 2;

    /** Comparators allowed per criteria column kind: the API name and the query comparator. */
    public static final Map<String, Integer> STRING_COMPARATORS = comparators("equal", 0, "not_equal", 1, "contains", 12, "not_contains", 13, "starts_with", 10, "ends_with", 11);
    public static final Map<String, Integer> IP_COMPARATORS = comparators("equal", 0, "not_equal", 1, "between", 14);
    public static final Map<String, Integer> EQUAL_COMPARATORS = comparators("equal", 0, "not_equal", 1);

    /**
     * Table name shared by the status update and the computer listing.
     */
    private static final String STATUS = "ComputerApprovalStatus";
    /**
     * CustomerParams keys, each stored per customer as a string.
     */
    private static final String ENABLED = "SOM_APPROVAL_ENABLED";
    private static final String SYNC = "APPROVAL_SYNC";
    private static final String CLEANUP_DAYS = "APPROVAL_CLEANUP_DAYS";
    /**
     * Only the presence of this key is checked, not its value.
     */
    private static final String MODIFIED = "APPROVAL_MODIFIED_BY_CUSTOMER";

    private static SoMApprovalUtil instance;

    /**
     * Lazily creates one shared instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized SoMApprovalUtil getInstance() {
        if (instance == null) {
            instance = new SoMApprovalUtil();
        }
        return instance;
    }

    /**
     * Takes alternating name and code arguments, such as "equal", 0, "not_equal", 1, into an
     * insertion-ordered map, so the API names keep the order given. An odd count throws
     * ArrayIndexOutOfBoundsException and a name that is not a String or a code that is not an
     * Integer throws ClassCastException. The map is wrapped as unmodifiable, so the public
     * constants cannot be changed by callers.
     */
    private static Map<String, Integer> comparators(Object... pairs) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (Integer) pairs[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }

    private static Persistence db() throws Exception {
        return SyMUtil.getPersistence();
    }

    private static String param(String name, Long customerId) throws Exception {
        return CustomerParamsHandler.getInstance().getParameterValue(name, customerId);
    }

    /**
     * String.valueOf turns a null value into the text "null", which parseBoolean later reads as
     * false.
     */
    private static void setParam(String name, Object value, Long customerId) throws Exception {
        CustomerParamsHandler.getInstance().addOrUpdateParameter(name, String.valueOf(value), customerId);
    }

    /**
     * Parses each element's text into a Long, so "42" and the Integer 42 both give 42L; a
     * non-numeric element throws NumberFormatException and an empty list gives an empty array.
     */
    private static Long[] ids(List computers) {
        Long[] ids = new Long[computers.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.valueOf(computers.get(i).toString());
        }
        return ids;
    }

    /** Off when the customer is unknown or the setting is not stored. */
    public boolean isDevicesForApprovalEnabled(String customerIdStr) {
        try {
            // parseBoolean is true only for "true" in any case, so a missing parameter reads as
            // false; a non-numeric id throws NumberFormatException, which the catch below turns
            // into false.
            return customerIdStr != null && Boolean.parseBoolean(param(ENABLED, Long.valueOf(customerIdStr)));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isApprovalSyncEnabled(Long customerId) {
        // Any failure reading the parameter reads as off rather than reaching the caller.
        try {
            return Boolean.parseBoolean(param(SYNC, customerId));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The licence gives the number of computers that may be managed. No licence is granted on this
     * server (the licence stand-in refuses), so that number is 0 and no computer fits.
     */
    public Map validateLicenseForApproval(List computersToApprove, Long customerId) throws Exception {
        // The licensed count is fixed at 0 here and customerId is not read.
        int licensed = 0;
        DataObject managedComputers = db().get("ManagedComputer", (Criteria) null);
        // Counts every ManagedComputer row, for all customers, because no criteria is given.
        int managed = managedComputers.isEmpty() ? 0 : managedComputers.size("ManagedComputer");
        Map<String, Object> response = new HashMap<>();
        response.put("licensedCount", licensed);
        response.put("managedCount", managed);
        response.put("requestedCount", computersToApprove.size());
        // True only while managed plus requested is at most licensed; with licensed 0 that means
        // no managed computers and an empty request, for example 0 + 0 <= 0, while 3 managed plus
        // 1 requested gives false.
        response.put("status", managed + computersToApprove.size() <= licensed);
        return response;
    }

    /** Sets the waiting computers to status; with checkLicense, refuses (COMPUTER_LIMIT_REACHED) what the licence does not cover. */
    public Map approveComputers(List computersToApprove, int status, boolean checkLicense) throws Exception {
        // The licence check runs before any row is touched, so a refusal changes nothing.
        if (checkLicense && !(Boolean) validateLicenseForApproval(computersToApprove, null).get("status")) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.COMPUTER_LIMIT_REACHED, "dc.som.db.remarks.License_Limit_Reached");
        }
        return setStatus(computersToApprove, status, "approvedComputers");
    }

    public Map declineComputers(List computersToDecline) throws Exception {
        return setStatus(computersToDecline, DECLINED, "declinedComputers");
    }

    /**
     * Updates every status row whose RESOURCE_ID is among the given ids, whatever its current
     * status, and reports which ids had a row.
     */
    private Map setStatus(List computers, int status, String key) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(STATUS, "RESOURCE_ID"), ids(computers), 8);
        List<Long> changed = new ArrayList<>();
        // The matching ids are read before the update, so ids without a status row are left out of
        // the response; status is false when none matched.
        for (Iterator it = db().get(STATUS, criteria).getRows(STATUS); it.hasNext();) {
            changed.add((Long) ((Row) it.next()).get("RESOURCE_ID"));
        }
        UpdateQuery update = new UpdateQueryImpl(STATUS);
        // UPDATED_TIME is set in the same update, to the current epoch milliseconds.
        update.setUpdateColumn("APPROVAL_STATUS", status);
        update.setUpdateColumn("UPDATED_TIME", System.currentTimeMillis());
        update.setCriteria(criteria);
        db().update(update);
        Map<String, Object> response = new HashMap<>();
        response.put("status", !changed.isEmpty());
        response.put(key, changed);
        return response;
    }

    /** Whether approval is on for the customer, and how many of the computers the login may see wait. */
    public Map getApprovalSettings(String customerIdStr, Long loginId) throws Exception {
        Map<String, Object> response = new HashMap<>();
        response.put("somApprovalEnabled", isDevicesForApprovalEnabled(customerIdStr));
        // A non-numeric id throws NumberFormatException here even though the enabled check above
        // swallowed it and answered false.
        Long customerId = customerIdStr == null ? null : Long.valueOf(customerIdStr);
        response.put("approvalSyncStatus", isApprovalSyncEnabled(customerId));
        // Page size -1 asks for all rows, so totalCount is the whole count of waiting computers
        // the login may see; page 1 only satisfies the signature.
        response.put("waitingForApprovalCount", getDevicesForApprovalComputers(WAITING, null, customerId, loginId, -1, 1).get("totalCount"));
        return response;
    }

    public List getCriteriaColumns() throws Exception {
        List<Map<String, Object>> columns = new ArrayList<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("ApprovalCriteriaColumn"));
        query.addSelectColumn(Column.getColumn("ApprovalCriteriaColumn", "*"));
        // Ordered by COLUMN_ID ascending, so clients see a stable column order.
        query.addSortColumn(new SortColumn(Column.getColumn("ApprovalCriteriaColumn", "COLUMN_ID"), true));
        for (Iterator it = db().get(query).getRows("ApprovalCriteriaColumn"); it.hasNext();) {
            Row row = (Row) it.next();
            Map<String, Object> column = new HashMap<>();
            column.put("columnId", row.get("COLUMN_ID"));
            column.put("columnName", row.get("COLUMN_NAME"));
            // DISPLAY_NAME holds a message key, translated for the current locale.
            column.put("displayName", I18N.getMsg((String) row.get("DISPLAY_NAME")));
            columns.add(column);
        }
        return columns;
    }

    /**
     * Looks the column up by COLUMN_ID with the equal comparator and returns the requested field
     * of the first row, or "" when none is stored.
     */
    private String criteriaColumn(Long columnId, String field) throws Exception {
        DataObject dobj = db().get("ApprovalCriteriaColumn", new Criteria(Column.getColumn("ApprovalCriteriaColumn", "COLUMN_ID"), columnId, 0));
        return dobj.isEmpty() ? "" : (String) dobj.getFirstValue("ApprovalCriteriaColumn", field);
    }

    /** "" for a column that is not in the catalogue. */
    public String getCRColumnName(Long columnId) throws Exception {
        return criteriaColumn(columnId, "COLUMN_NAME");
    }

    public String getDisplayName(Long columnId) throws Exception {
        return criteriaColumn(columnId, "DISPLAY_NAME");
    }

    public long ipToNumericalValue(String ipAddress) {
        long value = 0;
        for (String part : ipAddress.trim().split("\\.")) {
            value = (value << 8) + Long.parseLong(part);
        }
        return value;
    }

    /** The customer's settings: somApprovalEnabled and the customCriteria in order. */
    public Map getDevicesForApprovalSettings(Long customerId) throws Exception {
        Map<String, Object> response = new HashMap<>();
        response.put("somApprovalEnabled", isDevicesForApprovalEnabled(String.valueOf(customerId)));
        List<Map<String, Object>> criteria = new ArrayList<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("ApprovalCustomCriteria"));
        query.addSelectColumn(Column.getColumn("ApprovalCustomCriteria", "*"));
        query.setCriteria(new Criteria(Column.getColumn("ApprovalCustomCriteria", "CUSTOMER_ID"), customerId, 0));
        // Sorted by CRITERIA_ORDER so the criteria come back in the order they were stored.
        query.addSortColumn(new SortColumn(Column.getColumn("ApprovalCustomCriteria", "CRITERIA_ORDER"), true));
        for (Iterator it = db().get(query).getRows("ApprovalCustomCriteria"); it.hasNext();) {
            Row row = (Row) it.next();
            Map<String, Object> each = new HashMap<>();
            // columnId is returned as text, while the write below accepts text or a number through
            // toString.
            each.put("columnId", String.valueOf(row.get("COLUMN_ID")));
            each.put("comparator", row.get("COMPARATOR"));
            each.put("logicalOperator", row.get("LOGICAL_OPERATOR"));
            each.put("criteriaOrder", row.get("CRITERIA_ORDER"));
            // SEARCH_VALUE is stored as a JSON array text and turned back into a list.
            each.put("searchValue", new JSONArray((String) row.get("SEARCH_VALUE")).toList());
            criteria.add(each);
        }
        response.put("customCriteria", criteria);
        return response;
    }

    /**
     * Stores somApprovalEnabled, replaces the customCriteria when given and stores the
     * approvalNotificationSettings of the user when the customer made the change (fromCustomer;
     * not when the service desk sync pushed it).
     */
    public Map addOrUpdateDevicesForApprovalSettings(Long customerId, Long userId, Map approvalSettings, boolean fromCustomer, Boolean isAdminUser) throws Exception {
        // Stored before the criteria are replaced, so it persists even when a malformed criterion
        // later throws; a missing flag is stored as "null" and reads as off.
        setParam(ENABLED, approvalSettings.get("somApprovalEnabled"), customerId);
        List customCriteria = (List) approvalSettings.get("customCriteria");
        // A null list leaves the stored criteria untouched; an empty list deletes them all and
        // adds none.
        if (customCriteria != null) {
            // All of the customer's criteria are deleted before the new ones are built.
            db().delete(new Criteria(Column.getColumn("ApprovalCustomCriteria", "CUSTOMER_ID"), customerId, 0));
            WritableDataObject dobj = new WritableDataObject();
            for (Object each : customCriteria) {
                Map criteria = (Map) each;
                Row row = new Row("ApprovalCustomCriteria");
                row.set("CUSTOMER_ID", customerId);
                // Each value is parsed from its text, so a missing criteriaOrder or columnId
                // throws NullPointerException after the old criteria are already deleted.
                row.set("CRITERIA_ORDER", Integer.valueOf(criteria.get("criteriaOrder").toString()));
                row.set("COLUMN_ID", Long.valueOf(criteria.get("columnId").toString()));
                row.set("COMPARATOR", criteria.get("comparator"));
                row.set("LOGICAL_OPERATOR", criteria.get("logicalOperator"));
                row.set("SEARCH_VALUE", new JSONArray((List) criteria.get("searchValue")).toString());
                dobj.addRow(row);
            }
            // The add is skipped for an empty list, which leaves the customer with no criteria.
            if (!customCriteria.isEmpty()) {
                db().add(dobj);
            }
        }
        Map notification = (Map) approvalSettings.get("approvalNotificationSettings");
        if (fromCustomer && notification != null && !notification.isEmpty()) {
            // A null isAdminUser counts as not admin.
            updateApprovalNotification(customerId, userId, notification, Boolean.TRUE.equals(isAdminUser));
        }
        // The answer is read back from storage, so it shows the criteria as stored and in
        // CRITERIA_ORDER.
        Map response = getDevicesForApprovalSettings(customerId);
        response.put("status", Boolean.TRUE);
        return response;
    }

    public boolean isApprovalModifiedByCustomer(Long customerId) throws Exception {
        // Any stored value, even "false", counts as modified.
        return param(MODIFIED, customerId) != null;
    }

    public void updateApprovalModifiedByCustomerStatus(Long customerId) throws Exception {
        setParam(MODIFIED, true, customerId);
    }

    /** cleanupDays is null while no clean-up is set. */
    public Map getApprovalCleanupDays(Long customerId) throws Exception {
        String days = param(CLEANUP_DAYS, customerId);
        Map<String, Object> response = new HashMap<>();
        // A stored value that is not a whole number throws NumberFormatException here.
        response.put("cleanupDays", days == null ? null : Integer.valueOf(days));
        return response;
    }

    /** cleanupDays must be a whole number of days above 0, else 412. */
    public Map updateApprovalCleanupDays(Long customerId, Map cleanupSettings) throws Exception {
        Object days = cleanupSettings == null ? null : cleanupSettings.get("cleanupDays");
        // The pattern admits digits only, so "-3", "2.5" and " 7" are refused and "0" fails the
        // lower bound; a digit string beyond int range, such as "99999999999", passes the pattern
        // but makes parseInt throw NumberFormatException.
        if (days == null || !days.toString().matches("[0-9]+") || Integer.parseInt(days.toString()) < 1) {
            throw new DCAPIException(Response.Status.PRECONDITION_FAILED, DCAPIErrorCodes.APPROVAL_SETTINGS_PARAM_MISSING, "dc.som.approval.settings.param_missing");
        }
        // The text is stored as given, so "007" is stored and read back as 7.
        setParam(CLEANUP_DAYS, days, customerId);
        return getApprovalCleanupDays(customerId);
    }

    /**
     * Selects one user's notification row within one customer; both ids must match.
     */
    private static Criteria userCriteria(Long customerId, Long userId) {
        return new Criteria(Column.getColumn("ApprovalNotificationSettings", "CUSTOMER_ID"), customerId, 0)
                .and(new Criteria(Column.getColumn("ApprovalNotificationSettings", "USER_ID"), userId, 0));
    }

    public Map getApprovalNotification(Long customerId, Long userId) throws Exception {
        DataObject dobj = db().get("ApprovalNotificationSettings", userCriteria(customerId, userId));
        Map<String, Object> response = new HashMap<>();
        Row row = dobj.isEmpty() ? null : dobj.getFirstRow("ApprovalNotificationSettings");
        // Notification is on only when NOTIFY_STATUS holds Boolean true; with no row the lists are
        // empty.
        response.put("approvalNotificationStatus", row != null && Boolean.TRUE.equals(row.get("NOTIFY_STATUS")));
        response.put("alertEmails", row == null ? new ArrayList<>() : new JSONArray((String) row.get("ALERT_EMAILS")).toList());
        response.put("alertMobileUsers", row == null ? new ArrayList<>() : new JSONArray((String) row.get("MOBILE_USERS")).toList());
        return response;
    }

    public Map updateApprovalNotification(Long customerId, Long userId, Map notificationSettings, boolean isAdminUser) throws Exception {
        // The old row is deleted first, so each customer and user keeps at most one row.
        db().delete(userCriteria(customerId, userId));
        Row row = new Row("ApprovalNotificationSettings");
        row.set("CUSTOMER_ID", customerId);
        row.set("USER_ID", userId);
        row.set("NOTIFY_STATUS", Boolean.TRUE.equals(notificationSettings.get("approvalNotificationStatus")));
        Object emails = notificationSettings.get("alertEmails");
        Object mobileUsers = notificationSettings.get("alertMobileUsers");
        // Missing lists are stored as an empty JSON array, so the read above always gets a
        // parsable text.
        row.set("ALERT_EMAILS", new JSONArray(emails == null ? new ArrayList<>() : (List) emails).toString());
        row.set("MOBILE_USERS", new JSONArray(mobileUsers == null ? new ArrayList<>() : (List) mobileUsers).toString());
        WritableDataObject dobj = new WritableDataObject();
        dobj.addRow(row);
        db().add(dobj);
        // Answers with the stored row read back.
        return getApprovalNotification(customerId, userId);
    }

    /**
     * The customer's computers of the approval status (all when null) whose name contains
     * computerName, only those mapped to the login for users without the All_Managed_Computer
     * role; the page pageNo (from 1) of pageSize, all when pageSize is below 1.
     */
    public Map getDevicesForApprovalComputers(Integer approvalStatus, String computerName, Long customerId, Long loginId, int pageSize, int pageNo) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(STATUS));
        // The inner join drops status rows that have no Resource row.
        query.addJoin(new Join(STATUS, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(STATUS, "*"));
        query.addSelectColumn(Column.getColumn("Resource", "*"));
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);
        if (approvalStatus != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(STATUS, "APPROVAL_STATUS"), approvalStatus, 0));
        }
        if (computerName != null && !computerName.isEmpty()) {
            // The name is wrapped with * on both sides to match anywhere in Resource NAME.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), "*" + computerName + "*", 2, false));
        }
        // A null loginId skips the role check and shows every computer of the customer; otherwise
        // users without the role see only computers mapped to their login.
        if (loginId != null && !DMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
            query.addJoin(new Join(STATUS, "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, 0));
        }
        query.setCriteria(criteria);
        DataObject dobj = db().get(query);
        List<Map<String, Object>> computers = new ArrayList<>();
        for (Iterator it = dobj.getRows(STATUS); it.hasNext();) {
            Row status = (Row) it.next();
            // The Resource row is picked out of the loaded result by the status row's RESOURCE_ID.
            Row resource = dobj.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), status.get("RESOURCE_ID"), 0));
            Map<String, Object> computer = new HashMap<>();
            computer.put("resourceID", status.get("RESOURCE_ID"));
            computer.put("computerName", resource.get("NAME"));
            computer.put("domainName", resource.get("DOMAIN_NETBIOS_NAME"));
            computer.put("approvalStatus", status.get("APPROVAL_STATUS"));
            computers.add(computer);
        }
        int total = computers.size();
        // Paging runs in memory over every loaded row: with 25 rows, pageSize 10 and pageNo 3,
        // from is 20 and to is 25; pageNo 0 or below is treated as 1 and a page past the end gives
        // an empty list.
        int from = pageSize < 1 ? 0 : Math.min(total, Math.max(0, pageNo - 1) * pageSize);
        int to = pageSize < 1 ? total : Math.min(total, from + pageSize);
        Map<String, Object> response = new HashMap<>();
        // The page is copied out of the subList so the response holds no view of the full list.
        response.put("computers", new ArrayList<>(computers.subList(from, to)));
        // totalCount is the count before paging.
        response.put("totalCount", total);
        return response;
    }

    /** Turns the service desk approval sync on or off for the customers; the server-wide APPROVAL_SYNC follows the last. */
    public Map updateApprovalSyncStatus(Long[] customerIds, boolean approvalSyncStatus) throws Exception {
        // An empty array updates no customer, but the server-wide parameter below is still set.
        for (Long customerId : customerIds) {
            setParam(SYNC, approvalSyncStatus, customerId);
        }
        // The server-wide parameter is set to the given flag once after the loop.
        SoMCoreUtil.updateSoMParameter(SYNC, String.valueOf(approvalSyncStatus));
        Map<String, Object> response = new HashMap<>();
        response.put("status", Boolean.TRUE);
        response.put("approvalSyncStatus", approvalSyncStatus);
        return response;
    }
}
