/*
 * Maps each cloud provider constant to its database id. The ids are loaded once, when the enum
 * class initializes, by reading every AsaCloudProvider row and matching CLOUD_PROVIDER_NAME to the
 * constant name, both lower-cased. A database failure or an empty table aborts class
 * initialization, so any later use of the enum fails as well. get(long) turns a stored id back
 * into a constant.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum AsaCloudProvider {
    AWS,
    GCP,
    AZURE,
    ALL;

    /**
     * Stays null for a constant with no row of the same name.
     */
    private Long id;

    // Ids are loaded from the AsaCloudProvider table and matched to constants by lower-cased name.
    static {
        Map<String, Long> cloudProviderIdMapping = new HashMap<>();

        try {
            DataObject dataObject = CommonUtil.getAsaPersistence()
                .get("AsaCloudProvider", (Criteria) null);

            if (dataObject.isEmpty()) {
                throw new IllegalStateException("No rows present in AsaCloudProvider.");
            }

            Iterator<Row> rows = dataObject.getRows("AsaCloudProvider");

            while (rows.hasNext()) {
                Row row = rows.next();
                Long id = row.getLong("CLOUD_PROVIDER_ID");
                String name = row.getString("CLOUD_PROVIDER_NAME").toLowerCase();
                // Two rows whose names match after lower-casing leave only the later id.
                cloudProviderIdMapping.put(name, id);
            }

            for (AsaCloudProvider cloudProvider : values()) {
                cloudProvider.id = cloudProviderIdMapping.get(cloudProvider.name().toLowerCase());
            }
        } catch (DataAccessException e) {
            throw new RuntimeException("Error while initializing id's for AsaCloudProvider constants.", e);
        }
    }

    public static AsaCloudProvider get(long id) {
        for (AsaCloudProvider cloudProvider : values()) {
            if (Long.valueOf(id).equals(cloudProvider.id())) {
                return cloudProvider;
            }
        }

        // An id that matches no constant also yields ALL.
        return ALL;
    }

    public Long id() {
        return id;
    }
}
