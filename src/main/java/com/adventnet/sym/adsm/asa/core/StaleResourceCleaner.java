/*
 * Deletes the resource rows that one sync run did not touch, treating as stale any row whose
 * timestamp is older than the moment the cleaner was created. removeOldResources first reads the
 * affected resource IDs and evicts them from ForeignMappingProcessor's ID cache, then deletes the
 * rows from AsaResources. It then does the same for each table that AsaDataMapper marks as virtual
 * for the given cloud provider. A DataAccessException at any step is rethrown as a
 * RuntimeException, which stops the remaining steps.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.orm.ForeignMappingProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaleResourceCleaner {

    private static final Logger LOGGER = LoggerFactory.getLogger(StaleResourceCleaner.class);

    private static final String ASA_RESOURCES = "AsaResources";
    private static final String ASA_DATA_MAPPER = "AsaDataMapper";

    // Criteria comparator codes
    private static final int EQUAL = 0;
    private static final int LESS_THAN = 7;
    private static final int IN = 8;

    /**
     * Fixed at construction, so the instance should be created before the sync writes its rows;
     * rows written before that moment count as stale.
     */
    private final long markerTimeMs;

    public StaleResourceCleaner() {
        this.markerTimeMs = System.currentTimeMillis();
    }

    /**
     * Deletes rows of the given accounts whose LAST_UPDATED is older than the marker, then does
     * the same for virtual-resource tables.
     */
    public void removeOldResources(List<Long> accountIds, AsaCloudProvider cloudProvider) {
        LOGGER.info("Removing stale resources for accounts: {} since {} ms", accountIds, markerTimeMs);
        DeleteQuery deleteQuery = new DeleteQueryImpl(ASA_RESOURCES);

        // LAST_UPDATED is compared in seconds; for example, a marker of 12,345,678 ms removes rows
        // with LAST_UPDATED below 12,345.
        Criteria criteria = new Criteria(Column.getColumn(ASA_RESOURCES, "LAST_UPDATED"), markerTimeMs / 1000L, LESS_THAN);
        criteria = criteria.and(new Criteria(Column.getColumn(ASA_RESOURCES, "ACCOUNT_ID"), accountIds.toArray(), IN));
        deleteQuery.setCriteria(criteria);
        try {
            // IDs are read before the delete, because after it runs those rows, and so the IDs to
            // evict from the cache, are gone.
            Set<String> resources = getResourcesToBeDeleted(accountIds);
            if (AsaConfigurations.getPrintResourcesToBeDeleted()) {
                LOGGER.info("Resources to be deleted: {}", resources);
            }
            ForeignMappingProcessor.INSTANCE.removeIds(resources);
            int count = CommonUtil.getAsaPersistence().delete(deleteQuery);
            LOGGER.info("Finished deleting {} stale resources.", count);
        } catch (DataAccessException e) {
            LOGGER.error("Error while deleting stale resources.", e);
            // Rethrowing here means removeVirtualResources is not reached when this step fails.
            throw new RuntimeException(e);
        }
        removeVirtualResources(accountIds, cloudProvider);
    }

    /**
     * Finds the virtual tables registered for this provider in AsaDataMapper, then for each table
     * evicts the stale rows' IDs from the cache and deletes those rows.
     */
    private void removeVirtualResources(List<Long> accountIds, AsaCloudProvider cloudProvider) {
        SelectQuery query = new SelectQueryImpl(Table.getTable(ASA_DATA_MAPPER));
        query.addSelectColumn(Column.getColumn(ASA_DATA_MAPPER, "MAPPER_ID"));
        query.addSelectColumn(Column.getColumn(ASA_DATA_MAPPER, "TABLE_NAME"));
        query.addSelectColumn(Column.getColumn(ASA_DATA_MAPPER, "UNIQUE_COLUMN"));

        Criteria mapperCriteria = new Criteria(Column.getColumn(ASA_DATA_MAPPER, "IS_VIRTUAL_RESOURCE"), true, EQUAL);
        mapperCriteria = mapperCriteria.and(new Criteria(Column.getColumn(ASA_DATA_MAPPER, "CLOUD_PROVIDER_ID"), cloudProvider.id(), EQUAL));
        query.setCriteria(mapperCriteria);
        LOGGER.info("Removing stale virtual resources for accounts: {} since {} ms", accountIds, markerTimeMs);
        try {
            DataObject mapperDO = CommonUtil.getAsaPersistence().get(query);

            // Table names are collected first, so the per-table queries below run only after the
            // mapper rows have been read.
            List<Pair<String, String>> virtualResources = new ArrayList<>();
            Iterator<?> rowIterator = mapperDO.getRows(ASA_DATA_MAPPER);
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                String tableName = row.getString("TABLE_NAME");
                String uniqueCol = row.getString("UNIQUE_COLUMN");
                virtualResources.add(new ImmutablePair<>(tableName, uniqueCol));
            }

            for (Pair<String, String> virtualResource : virtualResources) {
                String table = virtualResource.getKey();
                String column = virtualResource.getValue();
                DeleteQuery deleteQuery = new DeleteQueryImpl(table);
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(table));
                // Unlike AsaResources, these tables are filtered on ACCOUNT_UID and TIME_MODIFIED,
                // and TIME_MODIFIED is compared in milliseconds, not seconds.
                Criteria criteria = new Criteria(Column.getColumn(table, "ACCOUNT_UID"), accountIds.toArray(), IN);
                criteria = criteria.and(new Criteria(Column.getColumn(table, "TIME_MODIFIED"), markerTimeMs, LESS_THAN));
                selectQuery.addSelectColumn(Column.getColumn(table, "UNIQUE_ID"));
                selectQuery.addSelectColumn(Column.getColumn(table, column));
                selectQuery.setCriteria(criteria);
                DataObject dataObject = CommonUtil.getAsaPersistence().get(selectQuery);
                // The cache is touched only when stale rows exist; the delete below runs in every
                // case.
                if (dataObject != null && !dataObject.isEmpty()) {
                    Set<String> resources = new HashSet<>();
                    Iterator<?> rows = dataObject.getRows(table);
                    while (rows.hasNext()) {
                        Row row = (Row) rows.next();
                        resources.add(row.getString(column).toLowerCase());
                    }
                    LOGGER.info("Removing {} {} resources from ID cache.", resources.size(), table);
                    ForeignMappingProcessor.INSTANCE.removeIds(resources);
                }
                // Reuses the select's criteria, so the rows deleted are the same ones whose IDs
                // were just evicted.
                deleteQuery.setCriteria(criteria);
                int count = CommonUtil.getAsaPersistence().delete(deleteQuery);
                LOGGER.info("Deleted {} virtual resources from {}", count, virtualResource);
            }
        } catch (DataAccessException e) {
            LOGGER.error("Error while deleting stale virtual resources");
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same criteria as the delete in removeOldResources and returns the lower-cased
     * RESOURCE_ID values.
     */
    private Set<String> getResourcesToBeDeleted(List<Long> accountIds) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(ASA_RESOURCES));
        Criteria criteria = new Criteria(Column.getColumn(ASA_RESOURCES, "LAST_UPDATED"), markerTimeMs / 1000L, LESS_THAN);
        criteria = criteria.and(new Criteria(Column.getColumn(ASA_RESOURCES, "ACCOUNT_ID"), accountIds.toArray(), IN));
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(Column.getColumn(ASA_RESOURCES, "UNIQUE_ID"));
        selectQuery.addSelectColumn(Column.getColumn(ASA_RESOURCES, "RESOURCE_ID"));
        DataObject dataObject = CommonUtil.getAsaPersistence().get(selectQuery);
        // No matching rows yields an empty set, which is still passed to removeIds.
        if (dataObject == null || dataObject.isEmpty()) {
            return new HashSet<>();
        }
        Set<String> resources = new HashSet<>();
        Iterator<?> rows = dataObject.getRows(ASA_RESOURCES);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            resources.add(row.getString("RESOURCE_ID").toLowerCase());
        }
        return resources;
    }

}
