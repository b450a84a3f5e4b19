/*
 * Turns a batch of policy violation rows into stored alerts and notifications. Violations are
 * grouped by policy, and each policy is looked up in a static policy-to-alert-profile map loaded
 * from ASAAlertPolicyMap when the class loads. Every qualifying profile is run over that policy's
 * resources: each resource is fetched, optionally filtered on its detail row and written as an
 * alert row, and the written resources are handed to AlertActionManager. The static map is shared
 * by every caller and is kept in step with profile edits through setAlertPolicyMap and
 * updateAlertPolicyMap.
 */
package com.adventnet.sym.adsm.asa.alerts;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ASAAlertProcessManager extends ASAAlertData {
    
    private static Logger logger = Logger.getLogger(ASAAlertProcessManager.class.getName());
    /**
     * Start time of the latest processAlertProfiles run, set before any profile is processed;
     * because it is static, each later run overwrites it.
     */
    public static long timeRange;
    public HashMap<Long, String> accountNames;
    /**
     * Maps a policy ID to the IDs of the alert profiles attached to it, with no duplicates within
     * a list.
     */
    protected static HashMap<Long, ArrayList<Long>> alertPolicyMap = null;
    
    static {
        // Loaded at class load; database changes made later are seen only if initAlertPolicyMap
        // runs again or the map is updated through its setters.
        ASAAlertProcessManager.initAlertPolicyMap();
    }

    public ASAAlertProcessManager() {
        accountNames = new HashMap<>();
        // The returned instance is discarded; the call only makes sure the profile manager
        // singleton has been created.
        ASAAlertProfileManager.getInstance();
    }

    public static ASAAlertProcessManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void initAlertPolicyMap() {
        try {
            // A fresh map replaces the old one before loading, so a failed load leaves a partly
            // filled map rather than the previous one.
            alertPolicyMap = new HashMap<>();
            final DataObject dataObject = CommonUtil.getAsaPersistence().get("ASAAlertPolicyMap", (Criteria) null);
            final Iterator iterator = dataObject.getRows("ASAAlertPolicyMap");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long policyId = row.getLong("POLICY_ID");
                setAlertPolicyMap(policyId, row.getLong("ALERT_PROFILE_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the profile to the policy's list unless it is already present; for example, adding
     * profile 7 to policy 3 twice leaves [7].
     */
    public static void setAlertPolicyMap(Long policyId, Long alertProfileId) {
        ArrayList<Long> alertProfileList = alertPolicyMap.get(policyId);
        if (alertProfileList == null) {
            alertProfileList = new ArrayList<>();
            alertProfileList.add(alertProfileId);
        } else if (!alertProfileList.contains(alertProfileId)) {
            alertProfileList.add(alertProfileId);
        }
        alertPolicyMap.put(policyId, alertProfileList);
    }
    
    
    
    /**
     * Groups violating resource IDs by policy ID; for example, rows (P1,R1), (P1,R2), (P2,R1) give
     * {P1=[R1,R2], P2=[R1]}. Repeated rows keep repeated IDs.
     */
    private HashMap<Long, ArrayList<Long>> getMisconfigurationMap(List<Row> rowList) {
        HashMap<Long, ArrayList<Long>> policies = new HashMap<Long, ArrayList<Long>>();
        for (Row row : rowList) {
            Long policyId = row.getLong("POLICY_ID");
            ArrayList<Long> resourceId = policies.get(policyId);
            if (resourceId == null) {
                resourceId = new ArrayList<>();
                resourceId.add(row.getLong("RESOURCE_ID"));
                policies.put(policyId, resourceId);
            } else {
                resourceId.add(row.getLong("RESOURCE_ID"));
            }
            policies.put(policyId, resourceId);
        }
        return policies;
    }

    /**
     * For each violated policy, runs every mapped profile that exists, is enabled and belongs to
     * one of the given accounts. An exception in one profile is logged and the run continues.
     */
    public void processAlertProfiles(List<Row> rowList, long startTime, List<Long> accountIds) {
        logger.log(Level.INFO, "AlertProcessing Starts :: AccountId :: "+accountIds+" :: StartTime :: "+startTime+" :: Total Rows :: "+rowList.size());
        try {
            HashMap<Long, ArrayList<Long>> misconfigurationMap = getMisconfigurationMap(rowList);
            timeRange = startTime;
            ASAAlertProfileManager profileManager = ASAAlertProfileManager.getInstance();
            for (Long policyId : misconfigurationMap.keySet()) {
                // A policy with no attached profile gets an empty list (and an empty entry in the
                // shared map), so the inner loop does nothing.
                final ArrayList<Long> alertIdList = getAlertIdList(policyId);
                for (Long alertId : alertIdList) {
                    final ASAAlertProfile alertProfile = profileManager.getAlertProfile(alertId);
                    if (alertProfile != null && alertProfile.isEnabled() && accountIds.contains(alertProfile.getAccountId())) {
                        try {
                            processAlert(misconfigurationMap, alertProfile, policyId, accountIds);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "Alert processing failed :: AlertId :: " + alertId + " :: PolicyId :: " + policyId, e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log(Level.INFO, "Alert Processing completed.....");
    }

    /**
     * Builds alerts for every violating resource of one policy under one profile and collects the
     * resources whose alert row was written, so notifications cover only stored alerts.
     */
    private void processAlert(HashMap<Long, ArrayList<Long>> misconfigurationMap, ASAAlertProfile alertProfile, Long policyId, List<Long> accountIds) {
        ArrayList<Long> resources = new ArrayList<>();
        for (Long resourceId : misconfigurationMap.get(policyId)) {
            // This call must come before addAlertRow, since it loads the cached query result that
            // addAlertRow reads.
            final Row resourceTableRow = getResourceTableRow(alertProfile, resourceId);
            if (alertProfile.getAlertFilters() != null && alertProfile.getAlertFilters().size() > 0) {
                // With filters, the resource's detail row is read from the table named by its
                // TABLE_NAME, and the alert is written only if the filter pattern holds.
                final Row row = this.getTableDetails(resourceTableRow.getString("TABLE_NAME"), resourceId);
                Boolean filterCondition = ASAAlertFilterManager.getInstance().checkFilterCondition(row, alertProfile);
                if (filterCondition) {
                    if (addAlertRow(alertProfile, resourceId, policyId)) {
                        resources.add(resourceId);
                    }
                }
            } else {
                if (addAlertRow(alertProfile, resourceId, policyId)) {
                    resources.add(resourceId);
                }
            }
        }
        // Notifications run once per profile and policy with all written resources, and only when
        // the profile has at least one notification and at least one alert was written.
        if (alertProfile.getAlertNotification() != null && alertProfile.getAlertNotification().size() > 0 && !resources.isEmpty()) {
            AlertActionManager.getInstance().processActions(alertProfile, resources, accountIds, policyId);
        }
    }

    private ArrayList<Long> getAlertIdList(Long policyId) {
        // computeIfAbsent stores the new empty list in the shared map, so the returned list is the
        // live entry and changes to it change the map.
        return ASAAlertProcessManager.alertPolicyMap.computeIfAbsent(policyId, list -> new ArrayList<>());
    }

    /**
     * Attaches the profile to each policy ID in the JSON array through the static single-policy
     * overload.
     */
    public void setAlertPolicyMap(JSONArray policyList, Long alertProfileId) {
        for (int index = 0; index < policyList.length(); index++) {
            setAlertPolicyMap(policyList.getLong(index), alertProfileId);
        }
    }

    /**
     * Detaches the profile from policies it had but the request no longer lists; for example, with
     * current policies [1,2,3] and request [2,4], it is removed from 1 and 3, and 4 is not added
     * here. The profile must exist and have a policy list.
     */
    public void updateAlertPolicyMap(JSONObject requestData) {
        Long alertProfileId = requestData.getLong("alertProfileId");
        ASAAlertProfile alertProfile = ASAAlertProfileManager.getInstance().getAlertProfile(alertProfileId);
        ArrayList<Long> policyIdList = new ArrayList<>(alertProfile.getPolicyId());
        JSONArray policyList = requestData.getJSONArray("policyList");
        for (int i = 0; i < policyList.length(); i++) {
            Long policyId = policyList.getLong(i);
            if (policyIdList.contains(policyId)) {
                // remove is called with a Long, so it removes by value rather than by index; the
                // same holds for the profile removal below.
                policyIdList.remove(policyId);
            }
        }
        for (Long policyId : policyIdList) {
            ArrayList<Long> listOfAlertProfiles = getAlertIdList(policyId);
            if (listOfAlertProfiles.contains(alertProfileId)) {
                listOfAlertProfiles.remove(alertProfileId);
                alertPolicyMap.put(policyId, listOfAlertProfiles);
            }
        }
    }

    private static class SingletonHolder {
        private static final ASAAlertProcessManager INSTANCE= new ASAAlertProcessManager();
    }
}
