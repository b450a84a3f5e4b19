/*
 * Keeps an in-memory cache of alert profiles, each assembled from one joined database read
 * together with its filters, policy ids and notification targets. The shared instance's
 * constructor first loads the visible property-column metadata into columnMap and then builds
 * every profile, because filter building looks up that metadata. setAlertProfilesMap walks the
 * profile rows and, for each one, runs the filter, policy and notification builders against the
 * same DataObject before storing the profile by id. Policy loading also records each
 * policy-to-profile link in ASAAlertProcessManager's static map, so refreshAlertProfilesMap clears
 * both maps together before reloading.
 */
package com.adventnet.sym.adsm.asa.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ASAAlertProfileManager {

    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Profile cache keyed by ALERT_PROFILE_ID; setAlertProfilesMap adds or overwrites entries but
     * never clears it, and only refreshAlertProfilesMap replaces it with an empty map.
     */
    public Map<Long, ASAAlertProfile> alertProfilesMap = new HashMap<>();
    public HashMap<Long, ArrayList<ASAAlertFilter>> alertFilters = new HashMap<>();
    /**
     * Keyed by the UNIQUE_ID of each loaded AsaPropertyColumnMapping row; each value maps the six
     * column names listed in addColumnMap to that row's values.
     */
    public HashMap<Long, HashMap> columnMap = new HashMap<>();
    private Logger logger = Logger.getLogger(ASAAlertProfileManager.class.getName());

    public ASAAlertProfileManager() {
        // addColumnMap must run before the profile load, since addAlertFilter reads columnMap for
        // each filter's column name and property type; passing null makes setAlertProfilesMap read
        // every profile from the database.
        addColumnMap();
        this.setAlertProfilesMap(null);
    }

    /**
     * The holder class creates the instance on first call, so the constructor's database loads
     * happen once, on that call.
     */
    public static ASAAlertProfileManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads profiles joined with their policy map, notification and filter mapping rows; a null id
     * reads every profile, otherwise the query is restricted on ALERT_PROFILE_ID with the given
     * id. Returns null if building or running the query throws.
     */
    public DataObject getAlertDO(Long alertProfileId) {
        try {
            final Table alertNotification = Table.getTable("ASAAlertNotification");
            final Table alertFilterMapping = Table.getTable("ASAAlertProfileFilterMapping");
            final Table alertPolicyMap = Table.getTable("ASAAlertPolicyMap");
            final Table alertProfiles = Table.getTable("ASAAlertProfiles");
            SelectQuery query = new SelectQueryImpl(alertProfiles);

            Join policyJoin = new Join(alertProfiles, alertPolicyMap, new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 2);
            Join alertJoin = new Join(alertProfiles, alertNotification, new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 1);
            Join filterJoin = new Join(alertProfiles, alertFilterMapping, new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 1);

            // Orders the joined result on the filter mapping's PRIORITY_ID.
            SortColumn sortOrder = new SortColumn(Column.getColumn("ASAAlertProfileFilterMapping", "PRIORITY_ID"), true);

            if (alertProfileId != null) {
                Criteria alertId = new Criteria(Column.getColumn("ASAAlertProfiles", "ALERT_PROFILE_ID"), alertProfileId, 0);
                query.setCriteria(alertId);
            }

            query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "*"));
            query.addSelectColumn(Column.getColumn("ASAAlertProfileFilterMapping", "*"));
            query.addSelectColumn(Column.getColumn("ASAAlertNotification", "*"));
            query.addSelectColumn(Column.getColumn("ASAAlertPolicyMap", "*"));

            query.addJoin(policyJoin);
            query.addJoin(alertJoin);
            query.addJoin(filterJoin);
            query.addSortColumn(sortOrder);

            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            return dataObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Merges profiles from dobj into the cache, reading all profiles from the database when dobj
     * is null. Each profile row gets its filters, policies and notifications from the same
     * DataObject, picked out by matching ALERT_PROFILE_ID. An exception while building one profile
     * ends the loop, so rows after it are not cached.
     */
    public void setAlertProfilesMap(DataObject dobj) {
        try {
            if (dobj == null) {
                dobj = this.getAlertDO(null);
            }

            // A null result from getAlertDO or an empty DataObject leaves the cache unchanged.
            if ((dobj != null) && !dobj.isEmpty()) {
                Iterator<?> it = dobj.getRows("ASAAlertProfiles");
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    Long alertProfileId = row.getLong("ALERT_PROFILE_ID");

                    ASAAlertProfile profile = addAlertProfile(row);
                    this.addAlertFilter(profile, dobj);
                    this.addPolicyList(profile, dobj);
                    this.addAlertNotification(profile, dobj);
                    alertProfilesMap.put(alertProfileId, profile);
                }
            }
            logger.log(Level.INFO, "AlertProfile Initialized/Updated successfully......");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects the POLICY_ID of each ASAAlertPolicyMap row for this profile and, for each, records
     * the policy-to-profile link in ASAAlertProcessManager; a profile with no policy rows gets an
     * empty list.
     */
    public void addPolicyList(ASAAlertProfile profile, DataObject dobj) {
        try {
            Criteria policyCriteria = new Criteria(Column.getColumn("ASAAlertPolicyMap", "ALERT_PROFILE_ID"), profile.getAlertProfileId(), 0);
            Row row;
            ArrayList<Long> policyList = new ArrayList<>();
            Iterator<?> it = dobj.getRows("ASAAlertPolicyMap", policyCriteria);
            while (it.hasNext()) {
                row = (Row) it.next();
                Long policyId = row.getLong("POLICY_ID");
                policyList.add(row.getLong("POLICY_ID"));

                ASAAlertProcessManager.setAlertPolicyMap(policyId, row.getLong("ALERT_PROFILE_ID"));
            }
            profile.setPolicyList(policyList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the profile's filter list from its filter-mapping rows, filling each filter's column
     * name and property type from columnMap. Each COLUMN_ID needs an entry loaded by addColumnMap,
     * since a missing entry leaves columnDetail null and the resulting exception is not a
     * DataAccessException, so it passes this catch. An empty dobj leaves the profile's filter list
     * unset.
     */
    public void addAlertFilter(ASAAlertProfile profile, DataObject dobj) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ASAAlertProfileFilterMapping", "ALERT_PROFILE_ID"), profile.getAlertProfileId(), 0);
            Row row;
            Iterator<?> it;
            ArrayList<ASAAlertFilter> filter = new ArrayList<>();
            if (!dobj.isEmpty()) {
                it = dobj.getRows("ASAAlertProfileFilterMapping", criteria);
                while (it.hasNext()) {
                    row = (Row) it.next();
                    Long columnId = row.getLong("COLUMN_ID");
                    ASAAlertFilter alertFilter = new ASAAlertFilter.Builder(columnId, row.getString("VALUE"))
                            .setRelationalOperator(row.getLong("RELATIONAL_OPERATOR"))
                            .setLogicalOperator(row.getString("LOGICAL_OPERATOR"))
                            .build();

                    HashMap<String, Object> columnDetail = columnMap.get(columnId);
                    alertFilter.setColumnName(columnDetail.get("COLUMN_NAME").toString());
                    alertFilter.setPropertyType(columnDetail.get("PROPERTY_TYPE").toString());
                    filter.add(alertFilter);
                }
                profile.serAlertFilter(filter);
            }
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike addAlertFilter, an empty dobj still gives the profile an empty notification list, so
     * the list is set whenever no DataAccessException occurs.
     */
    public void addAlertNotification(ASAAlertProfile profile, DataObject dobj) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ASAAlertNotification", "ALERT_PROFILE_ID"), profile.getAlertProfileId(), 0);
            Row row;
            Iterator<?> it;
            if (!dobj.isEmpty()) {
                ArrayList<AlertNotification> alertNotifications = new ArrayList<>();
                it = dobj.getRows("ASAAlertNotification", criteria);
                while (it.hasNext()) {
                    row = (Row) it.next();
                    addAlertNotification(row, alertNotifications);
                }
                profile.setAlertNotification(alertNotifications);
            } else {
                profile.setAlertNotification(new ArrayList<>());
            }

        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps one ASAAlertNotification row onto an AlertNotification and appends it to the caller's
     * list; ATTACHMENT_NEEDED becomes the config-detail flag.
     */
    public void addAlertNotification(Row row, ArrayList<AlertNotification> alertNotifications) {

        AlertNotification notification = new AlertNotification.Builder(
                row.getString("BODY_CONTENT_TYPE"),
                row.getString("NOTIFICATION_TYPE"))
                .setMailAddress(row.getString("TO_ADDRESS"))
                .setMailSubject(row.getString("MAIL_SUBJECT"))
                .setConfiDetailEnabled(row.getBoolean("ATTACHMENT_NEEDED"))
                .build();
        alertNotifications.add(notification);
    }

    /**
     * ALERT_NAME holds a resource key that is resolved through the bundle, and a null
     * CRITERIA_PATTERN is stored as "-".
     */
    public ASAAlertProfile addAlertProfile(Row row) {
        ASAAlertProfile profile = new ASAAlertProfile.Builder(row.getLong("ALERT_PROFILE_ID"), rb.getString(row.getString("ALERT_NAME")))
                .setSeverity(row.getLong("POLICY_SEVERITY"))
                .setLoginId(row.getLong("LOGIN_ID"))
                .setAccountId(row.getLong("ACCOUNT_ID"))
                .setFilterPattern(row.get("CRITERIA_PATTERN") != null ? row.getString("CRITERIA_PATTERN") : "-")
                .setAlertMessage(row.getString("ALERT_MESSAGE"))
                .setAlertEnabledFlag(row.getBoolean("IS_ENABLED"))
                .setAlertDescription(row.getString("DESCRIPTION"))
                .setAlertIsCustomAlert(row.getBoolean("IS_CUSTOM_ALERT"))
                .build();
        return profile;
    }

    /**
     * Returns null for an id that is not in the cache.
     */
    public ASAAlertProfile getAlertProfile(Long alertId) {
        ASAAlertProfile profile = this.alertProfilesMap.get(alertId);
        return profile;
    }

    /**
     * Loads the AsaPropertyColumnMapping rows filtered on VISIBLE against true and stores the six
     * listed column values of each under its UNIQUE_ID; a later row with the same UNIQUE_ID
     * replaces the earlier one. A failed read leaves columnMap as it was.
     */
    public void addColumnMap() {
        try {
            Criteria visibleCriteria = new Criteria(Column.getColumn("AsaPropertyColumnMapping", "VISIBLE"), Boolean.valueOf(true), 0);
            DataObject dobj = CommonUtil.getAsaPersistence().get("AsaPropertyColumnMapping", visibleCriteria);
            Row row;
            Iterator<?> it = dobj.getRows("AsaPropertyColumnMapping");
            while (it.hasNext()) {
                row = (Row) it.next();
                HashMap<String, Object> info = new HashMap<>();
                String[] columns = {"COLUMN_NAME", "PROPERTY_TYPE", "VISIBLE", "DISPLAY_NAME", "API_NAME", "ALIAS_FROM"};
                for (String column : columns) {
                    info.put(column, row.get(column));
                }
                columnMap.put(row.getLong("UNIQUE_ID"), info);

            }
            logger.log(Level.INFO, "ColumnMap Initialized successfully");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the raw details map for a column id, or null when that id was not loaded.
     */
    public HashMap getColumnMap(Long columnId) {
        HashMap columnDetail = columnMap.get(columnId);
        return columnDetail;
    }

    /**
     * Removes ids from the profile cache only; the policy links in ASAAlertProcessManager and the
     * database rows stay as they are.
     */
    public void deleteAlertProfileFromMap(Long[] alertProfileIds) {
        for (Long alertProfileId : alertProfileIds) {
            alertProfilesMap.remove(alertProfileId);
        }
    }

    /**
     * Both maps are replaced with empty ones before the reload, so profiles removed from the
     * database drop out of the cache; initAlertPolicyMap is then called after the profiles are
     * rebuilt.
     */
    public void refreshAlertProfilesMap() {
        alertProfilesMap = new HashMap<>();
        ASAAlertProcessManager.alertPolicyMap = new HashMap<>();
        this.setAlertProfilesMap(null);
        ASAAlertProcessManager.initAlertPolicyMap();
    }

    private static class SingletonHolder {

        private static final ASAAlertProfileManager INSTANCE = new ASAAlertProfileManager();
    }
}
