/*
 * Builds and keeps the in-memory set of enabled monitors that event processing looks up. Two maps
 * hold the same Monitor objects: the nested domain map and a flat index by id. addMonitor and
 * removeMonitors change both maps together. getMonitors reads AUDMonitor rows and passes each
 * enabled row to buildMonitor, which queries the related tables one by one; loadAction turns
 * action rows into Groups of rules in priority order, with correlation variables. The update
 * methods choose the affected ids and call getMonitors to rebuild only those. getMonitorRow and
 * getMonitorIdsForServer read the database without the cache, and getSANDriveShare works only on
 * the share map it is given.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The monitors (report profiles) that ProcessMonitor runs each event through, read from AUDMonitor
 * with their actions (AUDMonitorActions, AUDAction, AUDGroup, AUDRule, AUDCorrelationRules),
 * selected objects (AUDMonitorCriteria), file-server shares (AUDFileMonitorServers,
 * AUDFileMonitorShares), report (AUDMonitorReportMap) and alert profiles (AUDAlertMonitorMap).
 * They are kept as domain to category id to monitor id to Monitor; disabled monitors (IS_ENABLED
 * false) are left out.
 */
public class MonitorManager {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    /**
     * volatile is needed by the double-checked locking in getInstance, so that other threads never
     * see a half-built manager.
     */
    private static volatile MonitorManager instance;

    /**
     * The outer map is concurrent, but the inner HashMap and LinkedHashMap are plain. The
     * LinkedHashMap keeps each category's monitors in the order their rows were loaded.
     */
    private final ConcurrentHashMap<String, HashMap<Long, LinkedHashMap<Long, Monitor>>> monitorMap = new ConcurrentHashMap<>();
    /**
     * The flat index used by getMonitor, the update methods and removeMonitors.
     */
    private final ConcurrentHashMap<Long, Monitor> monitorsById = new ConcurrentHashMap<>();

    private MonitorManager() {
    }

    /**
     * The first call loads every monitor before the instance is published. A failed load still
     * publishes it, with empty maps.
     */
    public static MonitorManager getInstance() {
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    MonitorManager manager = new MonitorManager();
                    manager.getMonitors(null);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public ConcurrentHashMap<String, HashMap<Long, LinkedHashMap<Long, Monitor>>> getMonitorMap() {
        // Returns the live field, so callers see later reloads and removals.
        return monitorMap;
    }

    public Monitor getMonitor(Long monitorId) {
        return monitorId == null ? null : monitorsById.get(monitorId);
    }

    /**
     * Reads the given monitors again from the database (all monitors when the list is null), so
     * that changes to them take effect; a monitor that no longer exists is dropped.
     */
    public synchronized void getMonitors(ArrayList<Long> monitorIdList) {
        try {
            Criteria criteria = null;
            if (monitorIdList != null) {
                // An empty list returns at once without changing anything, unlike null, which
                // reloads all monitors.
                if (monitorIdList.isEmpty()) {
                    return;
                }
                // The old entries are removed before the query, so a monitor now disabled or
                // deleted in the database stays out.
                criteria = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), monitorIdList.toArray(new Long[0]), 8);
                removeMonitors(monitorIdList);
            } else {
                // A full reload empties both maps before refilling them.
                monitorMap.clear();
                monitorsById.clear();
            }
            DataObject monitorDO = CommonUtil.getPersistence().get("AUDMonitor", criteria);
            // Lives for one call only: an action shared by several monitors is queried once and
            // the same Action object is reused.
            HashMap<Long, Action> actionCache = new HashMap<>();
            Iterator<?> rows = monitorDO.getRows("AUDMonitor");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Only an explicit FALSE is skipped, so a null IS_ENABLED loads the monitor.
                if (Boolean.FALSE.equals(row.get("IS_ENABLED"))) {
                    continue;
                }
                // Each monitor is built on its own, so a failing monitor is logged and left out
                // while the rest still load.
                try {
                    addMonitor(buildMonitor(row, actionCache));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Unable to load monitor " + row.get("MONITOR_ID"), e);
                }
            }
        } catch (Exception e) {
            // A failure outside the per-monitor step keeps whatever removal or clearing already
            // happened.
            LOGGER.log(Level.WARNING, "Unable to load the monitors " + monitorIdList, e);
        }
    }

    private void addMonitor(Monitor monitor) {
        // The flat index is written first and the nested map is created on demand down to the
        // category level.
        monitorsById.put(monitor.getId(), monitor);
        monitorMap.computeIfAbsent(monitor.getDomainName(), d -> new HashMap<>())
                .computeIfAbsent(monitor.getCategoryId(), c -> new LinkedHashMap<>())
                .put(monitor.getId(), monitor);
    }

    private void removeMonitors(List<Long> monitorIds) {
        for (Long monitorId : monitorIds) {
            // Ids that are not cached, because they are disabled or unknown, are skipped.
            Monitor monitor = monitorsById.remove(monitorId);
            if (monitor == null) {
                continue;
            }
            HashMap<Long, LinkedHashMap<Long, Monitor>> domainMap = monitorMap.get(monitor.getDomainName());
            if (domainMap != null) {
                LinkedHashMap<Long, Monitor> categoryMap = domainMap.get(monitor.getCategoryId());
                if (categoryMap != null) {
                    categoryMap.remove(monitorId);
                    // An emptied category entry is dropped; its domain entry stays even when
                    // empty.
                    if (categoryMap.isEmpty()) {
                        domainMap.remove(monitor.getCategoryId());
                    }
                }
            }
        }
    }

    /**
     * Issues separate queries for the report map, actions, criteria, shares and alert profiles;
     * any exception goes up to the per-monitor catch in getMonitors.
     */
    private Monitor buildMonitor(Row row, HashMap<Long, Action> actionCache) throws Exception {
        Long monitorId = (Long) row.get("MONITOR_ID");
        Monitor monitor = new Monitor();
        monitor.setId(monitorId);
        monitor.setCategoryId((Long) row.get("CATEGORY_ID"));
        monitor.setName((String) row.get("MONITOR_NAME"));
        monitor.setDescription((String) row.get("MONITOR_DESCRIPTION"));
        monitor.setDomainName((String) row.get("DOMAIN_NAME"));
        Object type = row.get("MONITOR_TYPE");
        // The type defaults to 1 when missing, as in AuditMonitorAPI.getMonitorsForDomain.
        monitor.setMonitorType(type == null ? 1 : Integer.parseInt(type.toString()));

        DataObject reportDO = CommonUtil.getPersistence().get("AUDMonitorReportMap", monitorCriteria("AUDMonitorReportMap", monitorId));
        // Without a report mapping the report id is simply not set; only the first mapping is
        // used.
        if (!reportDO.isEmpty()) {
            monitor.setAuditReportId((Long) reportDO.getFirstValue("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
        }

        List<Action> actions = new ArrayList<>();
        DataObject actionMapDO = CommonUtil.getPersistence().get("AUDMonitorActions", monitorCriteria("AUDMonitorActions", monitorId));
        for (Iterator<?> it = actionMapDO.getRows("AUDMonitorActions"); it.hasNext();) {
            Long actionId = (Long) ((Row) it.next()).get("ACTION_ID");
            Action action = actionCache.get(actionId);
            if (action == null) {
                // A missing AUDAction gives null, which is not cached. The next monitor that names
                // it queries again, and the action is skipped each time.
                action = loadAction(actionId);
                if (action != null) {
                    actionCache.put(actionId, action);
                }
            }
            if (action != null) {
                actions.add(action);
            }
        }
        monitor.setActionList(actions);

        List<String> objectClasses = new ArrayList<>();
        HashMap<String, ArrayList<String>> criteriaResult = new HashMap<>();
        DataObject criteriaDO = CommonUtil.getPersistence().get("AUDMonitorCriteria", monitorCriteria("AUDMonitorCriteria", monitorId));
        for (Iterator<?> it = criteriaDO.getRows("AUDMonitorCriteria"); it.hasNext();) {
            Row criteriaRow = (Row) it.next();
            String objectClass = (String) criteriaRow.get("OBJECT_CLASS");
            // Object classes are kept distinct, in the order first seen.
            if (objectClass != null && !objectClasses.contains(objectClass)) {
                objectClasses.add(objectClass);
            }
            Object guid = criteriaRow.get("OBJECT_GUID");
            if (guid != null) {
                // a directory object's GUID is braced; a custom user (as ADObjectModalHandler tells them apart) is held by its name
                criteriaResult.computeIfAbsent(guid.toString().contains("{") ? "OBJECT_GUID" : "USERNAME", k -> new ArrayList<>()).add(guid.toString());
            }
            // SIDs are collected apart from GUIDs, so one criteria row can add to both lists.
            Object sid = criteriaRow.get("SID_STRING");
            if (sid != null) {
                criteriaResult.computeIfAbsent("SID_STRING", k -> new ArrayList<>()).add(sid.toString());
            }
        }
        monitor.setCriteriaObjectClass(objectClasses);
        monitor.setCriteriaResult(criteriaResult);
        monitor.setCriteriaServerMap(loadServerShares(monitorId));
        loadAlertProfiles(monitor);
        return monitor;
    }

    private static Criteria monitorCriteria(String tableName, Long monitorId) {
        return new Criteria(Column.getColumn(tableName, "MONITOR_ID"), monitorId, 0);
    }

    private void loadAlertProfiles(Monitor monitor) throws Exception {
        // Replaces the monitor's list on each call, which lets updateAlertProfileInMonitorMap
        // refresh it in place.
        ArrayList<Long> alertProfiles = new ArrayList<>();
        DataObject mapDO = CommonUtil.getPersistence().get("AUDAlertMonitorMap", monitorCriteria("AUDAlertMonitorMap", monitor.getId()));
        for (Iterator<?> it = mapDO.getRows("AUDAlertMonitorMap"); it.hasNext();) {
            Long alertProfileId = (Long) ((Row) it.next()).get("ALERT_PROFILE_ID");
            DataObject profileDO = CommonUtil.getPersistence().get("AUDAlertProfile",
                    new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), alertProfileId, 0));
            // A mapping whose profile row is gone is skipped.
            if (profileDO.isEmpty()) {
                continue;
            }
            Object enabled = profileDO.getFirstValue("AUDAlertProfile", "IS_ENABLED");
            // A null IS_ENABLED counts as enabled, and the value is parsed from its text, so
            // "TRUE" and "true" both enable.
            if (enabled == null || Boolean.parseBoolean(enabled.toString())) {
                alertProfiles.add(alertProfileId);
            }
        }
        monitor.setAlertProfiles(alertProfiles);
        // The flag is true only when at least one enabled profile remains.
        monitor.setAlertProfileEnabled(!alertProfiles.isEmpty());
    }

    /**
     * Server name to share local path (lower case) to the share's paths: 0 the local path, 2 the
     * agent's local path, 8 the share (UNC path).
     */
    private HashMap<String, HashMap<String, HashMap<Integer, String>>> loadServerShares(Long monitorId) throws Exception {
        // Example: a share "\\srv\Data" with local path "E:\Data" and no agent path is stored
        // under the key "e:\data" as {0: "e:\data", 8: "\\srv\data"}. The agent path keeps its
        // case, while the key and the share are lower-cased.
        HashMap<String, HashMap<String, HashMap<Integer, String>>> serverMap = new HashMap<>();
        DataObject serversDO = CommonUtil.getPersistence().get("AUDFileMonitorServers", monitorCriteria("AUDFileMonitorServers", monitorId));
        for (Iterator<?> it = serversDO.getRows("AUDFileMonitorServers"); it.hasNext();) {
            Row serverRow = (Row) it.next();
            String serverName = (String) serverRow.get("SERVERNAME");
            // Several rows for one server add to the same inner map; a later share with the same
            // key replaces the earlier one.
            HashMap<String, HashMap<Integer, String>> shares = serverMap.computeIfAbsent(serverName, s -> new HashMap<>());
            DataObject sharesDO = CommonUtil.getPersistence().get("AUDFileMonitorShares",
                    new Criteria(Column.getColumn("AUDFileMonitorShares", "CRITERIA_ID"), serverRow.get("CRITERIA_ID"), 0));
            for (Iterator<?> shareIt = sharesDO.getRows("AUDFileMonitorShares"); shareIt.hasNext();) {
                Row shareRow = (Row) shareIt.next();
                String shareName = (String) shareRow.get("SHARE_NAME");
                Object localPath = shareRow.get("LOCAL_PATH");
                // A share without a local path is keyed by its own name.
                String key = (localPath == null ? shareName : localPath.toString()).toLowerCase();
                HashMap<Integer, String> paths = new HashMap<>();
                paths.put(0, key);
                Object agentPath = shareRow.get("AGENT_LOCAL_PATH");
                if (agentPath != null) {
                    paths.put(2, agentPath.toString());
                }
                paths.put(8, shareName == null ? null : shareName.toLowerCase());
                shares.put(key, paths);
            }
        }
        return serverMap;
    }

    private Action loadAction(Long actionId) throws Exception {
        DataObject actionDO = CommonUtil.getPersistence().get("AUDAction",
                new Criteria(Column.getColumn("AUDAction", "ACTION_ID"), actionId, 0));
        if (actionDO.isEmpty()) {
            return null;
        }
        Row actionRow = actionDO.getFirstRow("AUDAction");
        // These columns are converted through their text, so values stored as strings or as
        // numbers both work.
        Object adv = actionRow.get("USE_ADV_CORRELATIONS");
        Object interval = actionRow.get("TIME_INTERVAL");
        Object handler = actionRow.get("HANDLER_TYPE");
        Object access = actionRow.get("ACCESS_TYPE");
        Action action = new Action(actionId, (Long) actionRow.get("CATEGORY_ID"), (String) actionRow.get("ACTION_NAME"),
                adv != null && Boolean.parseBoolean(adv.toString()),
                interval == null ? null : Long.valueOf(interval.toString()),
                handler == null ? null : Integer.valueOf(handler.toString()),
                access == null ? null : Integer.valueOf(access.toString()));
        EventVariablesAPI variables = EventVariablesAPI.getInstance();

        DataObject groupDO = CommonUtil.getPersistence().get("AUDGroup",
                new Criteria(Column.getColumn("AUDGroup", "ACTION_ID"), actionId, 0));
        ArrayList<Row> groupRows = new ArrayList<>();
        groupDO.getRows("AUDGroup").forEachRemaining(r -> groupRows.add((Row) r));
        // Groups are sorted by PRIORITY_ID in ascending order, with null counting as 0, so
        // addGroup receives them in priority order.
        groupRows.sort((a, b) -> Integer.compare(toInt(a.get("PRIORITY_ID")), toInt(b.get("PRIORITY_ID"))));
        for (Row groupRow : groupRows) {
            Long groupId = (Long) groupRow.get("GROUP_ID");
            // A null OPERATOR is passed as null so that Group applies its AND default instead of
            // toInt's 0.
            Group group = new Group(groupId, toInt(groupRow.get("PRIORITY_ID")), groupRow.get("OPERATOR") == null ? null : toInt(groupRow.get("OPERATOR")));
            DataObject ruleDO = CommonUtil.getPersistence().get("AUDRule",
                    new Criteria(Column.getColumn("AUDRule", "GROUP_ID"), groupId, 0));
            for (Iterator<?> it = ruleDO.getRows("AUDRule"); it.hasNext();) {
                Row ruleRow = (Row) it.next();
                // A rule whose variable EventVariablesAPI does not know is dropped. If all of a
                // group's rules are dropped, the group matches every event in Group.evaluate.
                RuleVariable variable = variables.getVariable((Long) ruleRow.get("VARIABLE_ID"));
                if (variable != null) {
                    group.addRule(variable.getName(), toInt(ruleRow.get("OPERATOR")), (String) ruleRow.get("VALUE"));
                }
            }
            action.addGroup(group);
        }

        DataObject correlationDO = CommonUtil.getPersistence().get("AUDCorrelationRules",
                new Criteria(Column.getColumn("AUDCorrelationRules", "ACTION_ID"), actionId, 0));
        for (Iterator<?> it = correlationDO.getRows("AUDCorrelationRules"); it.hasNext();) {
            // Correlation variables are kept by name, in the order their rows are read.
            RuleVariable variable = variables.getVariable((Long) ((Row) it.next()).get("VARIABLE_ID"));
            if (variable != null) {
                action.addCorrelationVariable(variable.getName());
            }
        }
        return action;
    }

    private static int toInt(Object value) {
        // Null becomes 0; non-numeric text throws NumberFormatException, which reaches the
        // per-monitor catch in getMonitors.
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    /** Reads again the monitors that use the action. */
    public void updateMonitorMap(Long actionId) {
        ArrayList<Long> monitorIds = new ArrayList<>();
        // Only monitors already cached with this action are found. A monitor that uses the action
        // but is not cached is not reloaded here. If none are found, getMonitors returns at once
        // on the empty list.
        for (Monitor monitor : monitorsById.values()) {
            for (Action action : monitor.getActionList()) {
                if (action.getId().equals(actionId)) {
                    monitorIds.add(monitor.getId());
                    break;
                }
            }
        }
        getMonitors(monitorIds);
    }

    /** After a monitor is enabled or disabled: reads the monitors again, so a disabled one is dropped. */
    public void updateMonitorMap(ArrayList monitorIdList, String action) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Object id : monitorIdList) {
            // Ids are converted through their text, so Long, Integer and numeric String entries
            // all work. Because getMonitors queries the database, a monitor just enabled is loaded
            // even though it was not cached.
            ids.add(Long.valueOf(id.toString()));
        }
        getMonitors(ids);
    }

    /** Reads again the alert profiles of the monitors the alert profiles are mapped to. */
    public void updateAlertProfileInMonitorMap(Long[] alertProfileIds) {
        try {
            // Two sources decide which monitors are refreshed: current mappings in the database,
            // for newly mapped profiles, and cached monitors that held one of the profiles, so
            // that an unmapped profile disappears. Only cached monitors are refreshed.
            List<Long> ids = java.util.Arrays.asList(alertProfileIds);
            DataObject mapDO = CommonUtil.getPersistence().get("AUDAlertMonitorMap",
                    new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"), alertProfileIds, 8));
            ArrayList<Long> mapped = new ArrayList<>();
            mapDO.getRows("AUDAlertMonitorMap").forEachRemaining(r -> mapped.add((Long) ((Row) r).get("MONITOR_ID")));
            for (Monitor monitor : monitorsById.values()) {
                boolean hadProfile = monitor.getAlertProfiles() != null && monitor.getAlertProfiles().stream().anyMatch(ids::contains);
                if (mapped.contains(monitor.getId()) || hadProfile) {
                    loadAlertProfiles(monitor);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to update alert profiles " + java.util.Arrays.toString(alertProfileIds), e);
        }
    }

    /** Drops the monitors of one domain (or tenant). */
    public void clearMonitorCache(String domainName) {
        // Removes the domain's subtree and its ids; the monitors return only when getMonitors
        // reloads them.
        HashMap<Long, LinkedHashMap<Long, Monitor>> domainMap = monitorMap.remove(domainName);
        if (domainMap != null) {
            for (LinkedHashMap<Long, Monitor> categoryMap : domainMap.values()) {
                for (Long monitorId : categoryMap.keySet()) {
                    monitorsById.remove(monitorId);
                }
            }
        }
    }

    public static void deleteMonitorFromMonitorMap(ArrayList monitorIdList) {
        MonitorManager manager = getInstance();
        // Locks the same object that synchronized getMonitors uses, so a removal never interleaves
        // with a reload. Calling getInstance first loads every monitor if none were loaded yet.
        synchronized (manager) {
            ArrayList<Long> ids = new ArrayList<>();
            for (Object id : monitorIdList) {
                ids.add(Long.valueOf(id.toString()));
            }
            manager.removeMonitors(ids);
        }
    }

    /** The file-server monitors that list the server. */
    public static ArrayList<Long> getMonitorIdsForServer(String serverName) {
        ArrayList<Long> monitorIds = new ArrayList<>();
        try {
            DataObject serversDO = CommonUtil.getPersistence().get("AUDFileMonitorServers",
                    new Criteria(Column.getColumn("AUDFileMonitorServers", "SERVERNAME"), serverName, 0, false));
            for (Iterator<?> it = serversDO.getRows("AUDFileMonitorServers"); it.hasNext();) {
                Long monitorId = (Long) ((Row) it.next()).get("MONITOR_ID");
                // Each monitor id is kept once even when it lists the server in several rows.
                // Disabled monitors are included because the cache is not consulted.
                if (!monitorIds.contains(monitorId)) {
                    monitorIds.add(monitorId);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the monitors of server " + serverName, e);
        }
        return monitorIds;
    }

    public static Row getMonitorRow(Long monitorId) {
        try {
            DataObject monitorDO = CommonUtil.getPersistence().get("AUDMonitor", monitorCriteria("AUDMonitor", monitorId));
            // Reads the database directly, so disabled monitors are returned too; the result is
            // null when the row is missing or the query fails.
            return monitorDO.isEmpty() ? null : monitorDO.getFirstRow("AUDMonitor");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read monitor " + monitorId, e);
            return null;
        }
    }

    /**
     * The UNC path of an object on a cluster access point's drive share: the share whose local path
     * the object path starts with, plus the rest of the object path. With wholeDriveOnly, only
     * shares of a whole drive ("e:\") are tried. An object path of a mounted drive has no drive
     * letter, so the share's path is compared without it. Null when no share holds the object.
     */
    public static String getSANDriveShare(String domainName, String capName, String objectName,
                                          HashMap<String, HashMap<Integer, String>> serverShareMap,
                                          HashMap<String, Object> eventTable, Boolean wholeDriveOnly, Boolean isMountedDrive) {
        if (serverShareMap == null || objectName == null) {
            return null;
        }
        // The object path is lowered to match the keys, which loadServerShares already stores in
        // lower case.
        String object = objectName.toLowerCase();
        for (Map.Entry<String, HashMap<Integer, String>> entry : serverShareMap.entrySet()) {
            String localPath = entry.getKey().toLowerCase();
            // True for a bare drive: one letter, a colon and an optional backslash, as in "e:" or
            // "e:\".
            boolean wholeDrive = localPath.matches("^[a-z]:\\\\?$");
            if (Boolean.TRUE.equals(wholeDriveOnly) && !wholeDrive) {
                continue;
            }
            String comparePath = localPath;
            // For a mounted drive the "e:" prefix is cut. Example: the key "e:\data" becomes
            // "\data\", which matches the object "\data\a.txt".
            if (Boolean.TRUE.equals(isMountedDrive) && comparePath.length() >= 2 && comparePath.charAt(1) == ':') {
                comparePath = comparePath.substring(2);
            }
            if (!comparePath.endsWith("\\")) {
                comparePath = comparePath + "\\";
            }
            // The second test matches the share root itself: the object "e:\data" against
            // "e:\data\". The first matching entry in the map's iteration order wins.
            if (object.startsWith(comparePath) || (object + "\\").equals(comparePath)) {
                String share = entry.getValue().get(8);
                if (share == null) {
                    // A share without a stored UNC path is passed over and the next entry is
                    // tried.
                    continue;
                }
                // Example: the key "e:\data", the share "\\srv\data" and the object
                // "e:\data\reports\a.txt" give the rest "reports\a.txt" and the result
                // "\\srv\data\reports\a.txt". The root itself gives "\\srv\data\".
                String rest = object.length() > comparePath.length() ? object.substring(comparePath.length()) : "";
                return share.endsWith("\\") ? share + rest : share + "\\" + rest;
            }
        }
        return null;
    }
}
