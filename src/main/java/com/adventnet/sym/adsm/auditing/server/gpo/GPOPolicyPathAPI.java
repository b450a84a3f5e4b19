/*
 * Caches the path table both ways, id to path and path to id, filling both maps from the database
 * on first use and keeping them in step as new paths are inserted. getLocalizedPolicyPath returns
 * null for an unknown id, while getPolicyPathId numbers an unknown path.
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Group Policy setting paths (e.g. "Computer Configuration/Policies/Windows Settings/Security
 * Settings"), numbered in AUDGPOPolicyPaths (POLICY_PATH_ID, POLICY_PATH) so that changes refer to
 * them by id.
 */
public class GPOPolicyPathAPI {

    private static final String TABLE = "AUDGPOPolicyPaths";
    private static final GPOPolicyPathAPI INSTANCE = new GPOPolicyPathAPI();

    private final ConcurrentHashMap<Long, String> pathsById = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> idsByPath = new ConcurrentHashMap<>();
    /**
     * This field is volatile so that the unsynchronized check in load sees the value written
     * inside the lock.
     */
    private volatile boolean loaded;

    private GPOPolicyPathAPI() {
    }

    public static GPOPolicyPathAPI getInstance() {
        return INSTANCE;
    }

    public String getLocalizedPolicyPath(Long policyPathId) throws Exception {
        load();
        return pathsById.get(policyPathId);
    }

    /** The id of the path, numbering it when it is new. */
    public synchronized Long getPolicyPathId(String policyPath) throws Exception {
        load();
        Long id = idsByPath.get(policyPath);
        if (id == null) {
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            Row row = new Row(TABLE);
            row.set("POLICY_PATH", policyPath);
            dataObject.addRow(row);
            dataObject = CommonUtil.getPersistence().add(dataObject);
            // The id is the one generated for the inserted row, read back from the DataObject that
            // add returns.
            id = (Long) dataObject.getFirstValue(TABLE, "POLICY_PATH_ID");
            pathsById.put(id, policyPath);
            idsByPath.put(policyPath, id);
        }
        return id;
    }

    private void load() throws Exception {
        if (loaded) {
            return;
        }
        synchronized (this) {
            if (!loaded) {
                // No criteria is given, so every row read here is copied into both maps.
                DataObject dataObject = CommonUtil.getPersistence().get(TABLE, (Criteria) null);
                for (Iterator<?> it = dataObject.getRows(TABLE); it.hasNext();) {
                    Row row = (Row) it.next();
                    pathsById.put((Long) row.get("POLICY_PATH_ID"), (String) row.get("POLICY_PATH"));
                    idsByPath.put((String) row.get("POLICY_PATH"), (Long) row.get("POLICY_PATH_ID"));
                }
                // This flag is set only after all rows are in the maps. If the read throws, it
                // stays false and the next call tries again.
                loaded = true;
            }
        }
    }
}
