/*
 * Enumerates the Azure cloud locations and gives each one the numeric id stored for it in the
 * AzureCloudLocation table. The ids are loaded once, when the enum initializes, by matching rows
 * to constants on lowercased name. from(long) maps a stored id back to its constant.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum AzureCloudLocation {

    US,
    CHINA,
    PUBLIC,
    GERMANY;

    private Long id;

    static {
        final Map<String, Long> cloudLocationIdMapping = new HashMap<>();
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AzureCloudLocation", (Criteria) null);
            // An empty table fails class initialization, which makes the enum unusable.
            if (dataObject.isEmpty()) {
                throw new IllegalStateException("No rows present in AzureCloudLocation");
            }
            for (Iterator<Row> rows = dataObject.getRows("AzureCloudLocation"); rows.hasNext();) {
                Row row = rows.next();
                Long id = row.getLong("CLOUD_LOCATION_ID");
                String name = row.getString("CLOUD_LOCATION_NAME").toLowerCase();
                cloudLocationIdMapping.put(name, id);
            }
            // Set ID for all the fields.
            for (var cloudLocation : AzureCloudLocation.values()) {
                // Unlike AzureApi, a constant without a matching row keeps a null id instead of
                // failing initialization.
                cloudLocation.id = cloudLocationIdMapping.get(cloudLocation.name().toLowerCase());
            }
        } catch (DataAccessException e) {
            throw new RuntimeException("Error while initializing id's for AzureCloudLocation constants.", e);
        }
    }

    public static AzureCloudLocation from(long id) {
        for (AzureCloudLocation location : values()) {
            // Each id is unboxed for this comparison, so a constant with a null id throws
            // NullPointerException if it is reached before a match.
            if (location.id == id) {
                return location;
            }
        }
        // An id that matches no constant is an error rather than a null result.
        throw new RuntimeException("Specified unknown cloud id: " + id);
    }

    public Long id() {
        return id;
    }
}
