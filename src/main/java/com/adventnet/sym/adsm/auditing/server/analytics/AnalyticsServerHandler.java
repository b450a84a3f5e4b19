/*
 * Reads and writes the analytics tables through the persistence layer and runs three post-upgrade
 * tasks. Parameters are keyed by section and name through paramCriteria.
 * createAnalyticConfiguration gives each domain from DomainHandler a reference row per activity,
 * then a settings row that takes the stored reference's generated REF_UNIQUE_ID.
 * normalizeAnalyticsSid and truncateAnalyticsAdminActivityTables issue SQL on a JDBC connection
 * instead, using only table names that pass identifier and SID columns found through database
 * metadata. insertDataInToTable, getAlertRows and getAnalyticsProfileList let exceptions reach the
 * caller; the parameter, deletion and upgrade methods log them and return null, false or nothing.
 */
package com.adventnet.sym.adsm.auditing.server.analytics;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings and storage of the user behaviour analytics: parameters (AUDAnalyticsParams:
 * PARAM_NAME_1 section, PARAM_NAME_2 name, PARAM_VALUE), per-domain settings
 * (AUDAnalyticsSettings), activities (AUDAnalyticsInitialConf) and their alert criteria.
 */
public class AnalyticsServerHandler {

    private static final Logger LOGGER = Logger.getLogger("AnalyticsLogger");
    private static final String PARAMS = "AUDAnalyticsParams";
    private static final AnalyticsServerHandler INSTANCE = new AnalyticsServerHandler();

    private AnalyticsServerHandler() {
    }

    public static AnalyticsServerHandler getInstance() {
        return INSTANCE;
    }

    /** The parameter's value; null when it is not set. */
    public String getAnalyticsParams(String section, String name) {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(PARAMS, paramCriteria(section, name));
            // When several rows match, the first one's value is returned. A failed read also
            // returns null, so callers cannot tell it apart from an unset parameter.
            return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue(PARAMS, "PARAM_VALUE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read analytics parameter " + section + "/" + name, e);
            return null;
        }
    }

    public void insertOrUpdateAnalyticsParams(String section, String name, String value) {
        try {
            // Read, then write: a missing row is added, and an existing one has only its value
            // changed. Failures are only logged.
            DataObject dataObject = CommonUtil.getPersistence().get(PARAMS, paramCriteria(section, name));
            if (dataObject.isEmpty()) {
                Row row = new Row(PARAMS);
                row.set("PARAM_NAME_1", section);
                row.set("PARAM_NAME_2", name);
                row.set("PARAM_VALUE", value);
                dataObject.addRow(row);
                CommonUtil.getPersistence().add(dataObject);
            } else {
                Row row = dataObject.getFirstRow(PARAMS);
                row.set("PARAM_VALUE", value);
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to store analytics parameter " + section + "/" + name, e);
        }
    }

    /** Whether backups include the extra analytics tables (parameter common/backUpExtraAnalytics). */
    public boolean getIsBackUpEnabledForExtraAnalytics() {
        // parseBoolean gives false for null and for any value other than true in any case, so an
        // unset parameter means no.
        return Boolean.parseBoolean(getAnalyticsParams("common", "backUpExtraAnalytics"));
    }

    /** Removes the domain's analytics settings, references, alert criteria and parameters. */
    public void deleteAllAnalyticConfigurations(String domainName) {
        for (String table : new String[] {"AUDAnalyticsSettings", "AUDAnalyticsReference", "AUDAnalyticsAlertCriteria"}) {
            // Each table is deleted in its own try, so a failure on one does not stop the others.
            try {
                CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(table, "DOMAIN_NAME"), domainName, 0, false));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to delete " + table + " of " + domainName, e);
            }
        }
        try {
            // Only parameters whose section equals the domain name are removed; the common section
            // and the others stay.
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(PARAMS, "PARAM_NAME_1"), domainName, 0, false));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to delete the analytics parameters of " + domainName, e);
        }
    }

    public static void insertDataInToTable(Row row) throws Exception {
        // Exceptions from the add reach the caller.
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        CommonUtil.getPersistence().add(dataObject);
    }

    /** A SID in one form: "%{S-1-5-21-...}" and "{S-1-...}" become "S-1-5-21-...", in upper case. */
    public static String sidFormatChecker(String sid) {
        if (sid == null) {
            return null;
        }
        // Example: " %{s-1-5-21-7}" is trimmed, loses "%{" and "}", and becomes "S-1-5-21-7".
        // "{abc}" becomes "abc" and keeps its case, because only values starting with S- are
        // upper-cased.
        String value = sid.trim();
        if (value.startsWith("%{")) {
            value = value.substring(2);
        } else if (value.startsWith("{")) {
            value = value.substring(1);
        }
        if (value.endsWith("}")) {
            value = value.substring(0, value.length() - 1);
        }
        return value.toUpperCase().startsWith("S-") ? value.toUpperCase() : value;
    }

    /** The ids, comma separated, of the domain's monitors that feed the report's analytics. */
    public String getMonitorIdString(String domainName, Long reportId) {
        StringBuilder ids = new StringBuilder();
        // A monitor tied to the report wins. Otherwise every monitor of the domain is listed, e.g.
        // "11,12,15", and no monitors give an empty string.
        Long monitorId = AuditMonitorAPI.getInstance().getMonitorIdForReport(reportId);
        if (monitorId != null) {
            ids.append(monitorId);
        } else {
            for (Long id : AuditMonitorAPI.getInstance().getMonitorsForDomain(domainName, null, null)) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
        }
        return ids.toString();
    }

    /** The analytics activity's configuration (AUDAnalyticsInitialConf row of CONF_ID); null when absent. */
    public Row getAnalyticsConfRowOfActivity(int activityId) {
        try {
            // The int activity id is passed as a long in the CONF_ID criteria.
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAnalyticsInitialConf",
                    new Criteria(Column.getColumn("AUDAnalyticsInitialConf", "CONF_ID"), (long) activityId, 0));
            return dataObject.isEmpty() ? null : dataObject.getFirstRow("AUDAnalyticsInitialConf");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read analytics activity " + activityId, e);
            return null;
        }
    }

    /** The alert's row of the analytics report table as display name to value. */
    public static ArrayList getAlertRows(Long uniqueId, String tableName, AdventNetResourceBundle rb) throws Exception {
        ArrayList<Properties> rows = new ArrayList<>();
        DataObject dataObject = CommonUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, "UNIQUE_ID"), uniqueId, 0));
        // The list always holds one Properties, which is empty when no row has the id.
        Properties properties = new Properties();
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow(tableName);
            for (String column : row.getColumns()) {
                Object value = row.get(column);
                if (value != null) {
                    // Labels are resource keys built from table and column, e.g. adap.T.USER_NAME
                    // for column USER_NAME of table T. Null columns are left out, and when two
                    // columns share a label the later one is kept.
                    properties.put(rb.getString("adap." + tableName + "." + column), value.toString());
                }
            }
        }
        rows.add(properties);
        return rows;
    }

    private static Criteria paramCriteria(String section, String name) {
        // Section and name must both match.
        return new Criteria(Column.getColumn(PARAMS, "PARAM_NAME_1"), section, 0)
                .and(new Criteria(Column.getColumn(PARAMS, "PARAM_NAME_2"), name, 0));
    }

    private static final String REFERENCE = "AUDAnalyticsReference";
    private static final String SETTINGS = "AUDAnalyticsSettings";
    private static final String CONF = "AUDAnalyticsInitialConf";

    /**
     * Post-upgrade task: gives every configured domain a reference row (AUDAnalyticsReference) and an
     * enabled settings row (AUDAnalyticsSettings) for each analytics activity (AUDAnalyticsInitialConf)
     * it does not have yet. The reference takes TABLE_NAME, REPORT_CV_ID and CRUNCH_QUERY_ID from the
     * activity, the monitors of its report and LAST_UPDATED_TIME 0 (crunch from the start).
     */
    public boolean createAnalyticConfiguration() {
        try {
            // Activities are read once and reused for every domain.
            DataObject confDO = CommonUtil.getPersistence().get(CONF, (Criteria) null);
            for (String domainName : configuredDomains()) {
                for (Iterator<?> it = confDO.getRows(CONF); it.hasNext();) {
                    Row conf = (Row) it.next();
                    Criteria existing = new Criteria(Column.getColumn(REFERENCE, "DOMAIN_NAME"), domainName, 0, false)
                            .and(new Criteria(Column.getColumn(REFERENCE, "CONF_ID"), conf.get("CONF_ID"), 0));
                    // A domain that already has a reference for the activity is skipped, so
                    // running the task again adds only the missing pairs.
                    if (!CommonUtil.getPersistence().get(REFERENCE, existing).isEmpty()) {
                        continue;
                    }
                    Row reference = new Row(REFERENCE);
                    reference.set("DOMAIN_NAME", domainName);
                    reference.set("CONF_ID", conf.get("CONF_ID"));
                    reference.set("TABLE_NAME", conf.get("TABLE_NAME"));
                    reference.set("REPORT_CV_ID", conf.get("REPORT_CV_ID"));
                    reference.set("CRUNCH_QUERY_ID", conf.get("CRUNCH_QUERY_ID"));
                    Object reportId = conf.get("REPORT_CV_ID");
                    // A non-numeric REPORT_CV_ID passes null as the report id.
                    reference.set("MONITOR_IDS_STRING", getMonitorIdString(domainName, reportId instanceof Number ? ((Number) reportId).longValue() : null));
                    reference.set("LAST_UPDATED_TIME", 0L);
                    DataObject referenceDO = new WritableDataObject();
                    referenceDO.addRow(reference);
                    // The stored data object is read back because the settings row below needs the
                    // REF_UNIQUE_ID generated on add.
                    referenceDO = CommonUtil.getPersistence().add(referenceDO);
                    Row stored = referenceDO.getFirstRow(REFERENCE);

                    Row settings = new Row(SETTINGS);
                    settings.set("REF_UNIQUE_ID", stored.get("REF_UNIQUE_ID"));
                    settings.set("DOMAIN_NAME", domainName);
                    settings.set("ACTIVITY_ID", conf.get("ACTIVITY_ID"));
                    settings.set("IS_ENABLED", Boolean.TRUE);
                    settings.set("LAST_UPDATED_TIME", 0L);
                    // An exception ends the whole task with false; rows already added for earlier
                    // domains and activities stay.
                    insertDataInToTable(settings);
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to create the analytics configuration", e);
            return false;
        }
    }

    /**
     * Post-upgrade task: rewrites the SID columns of the analytics tables (every column whose name
     * contains SID) to the form sidFormatChecker gives, "S-1-..." in upper case.
     */
    public static boolean normalizeAnalyticsSid() {
        // The connection and statement are closed when the task ends, even on failure.
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            for (String table : analyticsTables()) {
                for (String column : sidColumns(connection, table)) {
                    // The inner REPLACE removes "%{" before "{" so that a percent sign goes with
                    // its brace. Each matched value then loses every such token and is
                    // upper-cased, so '%{s-1-5-21-9}' becomes 'S-1-5-21-9'.
                    statement.executeUpdate("UPDATE " + table + " SET " + column + " = UPPER(REPLACE(REPLACE(REPLACE(" + column
                            + ", '%{', ''), '{', ''), '}', '')) WHERE " + column + " LIKE '%{%' OR " + column + " LIKE '{%' OR "
                            + column + " LIKE 's-%'");
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to normalize the analytics SIDs", e);
            return false;
        }
    }

    /**
     * Post-upgrade task: empties the analytics tables of the administrator activities (activities
     * whose ACTIVITY_TYPE or ANOMALY_TYPE mentions ADMIN) and sets their references back to
     * LAST_UPDATED_TIME 0, so they are crunched again from the start.
     */
    public boolean truncateAnalyticsAdminActivityTables() {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            DataObject confDO = CommonUtil.getPersistence().get(CONF, (Criteria) null);
            for (Iterator<?> it = confDO.getRows(CONF); it.hasNext();) {
                Row conf = (Row) it.next();
                // Both columns are joined with a space, with null printing as "null", and the
                // check ignores case, so an ANOMALY_TYPE of admin_logon alone selects the
                // activity.
                String type = (conf.get("ACTIVITY_TYPE") + " " + conf.get("ANOMALY_TYPE")).toUpperCase(Locale.ROOT);
                if (!type.contains("ADMIN")) {
                    continue;
                }
                DataObject referenceDO = CommonUtil.getPersistence().get(REFERENCE, new Criteria(Column.getColumn(REFERENCE, "CONF_ID"), conf.get("CONF_ID"), 0));
                for (Iterator<?> refs = referenceDO.getRows(REFERENCE); refs.hasNext();) {
                    Row reference = (Row) refs.next();
                    // A TABLE_NAME that fails identifier skips the DELETE, but the reference is
                    // still reset to time 0.
                    String table = identifier((String) reference.get("TABLE_NAME"));
                    if (table != null) {
                        statement.executeUpdate("DELETE FROM " + table);
                    }
                    // Each DELETE runs at once on the connection, while the time resets are stored
                    // through the persistence layer after the loop.
                    reference.set("LAST_UPDATED_TIME", 0L);
                    referenceDO.updateRow(reference);
                }
                // Activities with no reference rows issue no update.
                if (!referenceDO.isEmpty()) {
                    CommonUtil.getPersistence().update(referenceDO);
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to truncate the analytics admin activity tables", e);
            return false;
        }
    }

    /**
     * The domain's analytics profiles for the configuration page: domain name to one map per
     * reference row, holding the reference, its activity and its settings columns by name.
     */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> getAnalyticsProfileList(String domainName) throws Exception {
        HashMap<String, ArrayList<HashMap<String, Object>>> result = new HashMap<>();
        ArrayList<HashMap<String, Object>> profiles = new ArrayList<>();
        // The domain's key is always present, with an empty list when the domain has no
        // references.
        result.put(domainName, profiles);
        DataObject referenceDO = CommonUtil.getPersistence().get(REFERENCE, new Criteria(Column.getColumn(REFERENCE, "DOMAIN_NAME"), domainName, 0, false));
        for (Iterator<?> it = referenceDO.getRows(REFERENCE); it.hasNext();) {
            Row reference = (Row) it.next();
            HashMap<String, Object> profile = new HashMap<>();
            // Columns are copied activity first, then settings, then reference, so a name present
            // in several, such as DOMAIN_NAME, takes the reference's value.
            copy(CommonUtil.getPersistence().get(CONF, new Criteria(Column.getColumn(CONF, "CONF_ID"), reference.get("CONF_ID"), 0)), CONF, profile);
            copy(CommonUtil.getPersistence().get(SETTINGS, new Criteria(Column.getColumn(SETTINGS, "REF_UNIQUE_ID"), reference.get("REF_UNIQUE_ID"), 0)), SETTINGS, profile);
            for (String column : reference.getColumns()) {
                profile.put(column, reference.get(column));
            }
            profiles.add(profile);
        }
        return result;
    }

    /**
     * Turns the analytics profiles (REF_UNIQUE_ID) of the domain on for action "Enable", off for any
     * other action; true when stored.
     */
    public static boolean enableDisableAnalyticProfile(Long[] analyticIds, String action, String domainName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(SETTINGS, "REF_UNIQUE_ID"), analyticIds, 8);
            // A null or empty domain applies the change to the given ids in every domain.
            if (domainName != null && !domainName.isEmpty()) {
                criteria = criteria.and(new Criteria(Column.getColumn(SETTINGS, "DOMAIN_NAME"), domainName, 0, false));
            }
            DataObject settingsDO = CommonUtil.getPersistence().get(SETTINGS, criteria);
            // "Enable" is matched exactly; "enable" or any other text disables.
            boolean enable = "Enable".equals(action);
            for (Iterator<?> it = settingsDO.getRows(SETTINGS); it.hasNext();) {
                Row row = (Row) it.next();
                row.set("IS_ENABLED", enable);
                settingsDO.updateRow(row);
            }
            if (!settingsDO.isEmpty()) {
                CommonUtil.getPersistence().update(settingsDO);
            }
            // True also when no settings row matched.
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to enable/disable analytics profiles", e);
            return false;
        }
    }

    /** Sets the mail recipients of the analytics alert profiles (mail notification on). */
    public static boolean updateAnalyticProfileEMail(Long[] alertProfileIds, String mailIds) {
        // The options string is the recipient list with ",isMailNotification=true" appended.
        return AlertProfileHandler.updateAlertProfileByOptions(alertProfileIds, "mailCheck", mailIds + ",isMailNotification=true");
    }

    private static void copy(DataObject dataObject, String table, HashMap<String, Object> into) throws Exception {
        // Only the first row is copied; an empty data object adds nothing.
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow(table);
            for (String column : row.getColumns()) {
                into.put(column, row.get(column));
            }
        }
    }

    private static Set<String> configuredDomains() {
        Set<String> domains = new LinkedHashSet<>();
        for (Object entry : DomainHandler.getDomainList()) {
            // Domain list entries may be Properties, read by DOMAIN_NAME, or other objects, taken
            // by their string form. The set drops repeats and keeps first-seen order.
            String name = entry instanceof Properties ? ((Properties) entry).getProperty("DOMAIN_NAME") : String.valueOf(entry);
            if (name != null) {
                domains.add(name);
            }
        }
        return domains;
    }

    private static Set<String> analyticsTables() throws Exception {
        // Distinct table names of all references, skipping any that fail identifier.
        Set<String> tables = new LinkedHashSet<>();
        DataObject referenceDO = CommonUtil.getPersistence().get(REFERENCE, (Criteria) null);
        for (Iterator<?> it = referenceDO.getRows(REFERENCE); it.hasNext();) {
            String table = identifier((String) ((Row) it.next()).get("TABLE_NAME"));
            if (table != null) {
                tables.add(table);
            }
        }
        return tables;
    }

    private static Set<String> sidColumns(Connection connection, String table) throws Exception {
        Set<String> columns = new LinkedHashSet<>();
        DatabaseMetaData metaData = connection.getMetaData();
        // The name is tried as given, then in lower and upper case, stopping at the first form
        // that yields SID columns, because databases differ in how metadata lookups treat case.
        for (String name : new String[] {table, table.toLowerCase(Locale.ROOT), table.toUpperCase(Locale.ROOT)}) {
            try (ResultSet rs = metaData.getColumns(null, null, name, null)) {
                while (rs.next()) {
                    String column = rs.getString("COLUMN_NAME");
                    // Any column whose name contains SID in any case counts, e.g. USER_SID.
                    if (column.toUpperCase(Locale.ROOT).contains("SID")) {
                        columns.add(column);
                    }
                }
            }
            if (!columns.isEmpty()) {
                break;
            }
        }
        return columns;
    }

    private static String identifier(String name) {
        // Only a letter or underscore followed by letters, digits or underscores passes, e.g.
        // AUDAnalytics_1; "a b" or "x;y" gives null.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : null;
    }
}
