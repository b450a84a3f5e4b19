/*
 * Describes one link from a resource to other resources through a mapping table. createMapping
 * reads the child ids at the foreignKey path, flattens nested lists and queues one ForeignMapEntry
 * per non-empty id on the given ForeignMappingProcessor, which writes the rows later.
 * deleteAllMappings clears a parent's existing rows first, checking the base and foreign tables
 * that TableMappings supplies for mapTable.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForeignMapping {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForeignMapping.class);
    private final String mapTable;
    private final String foreignKey;
    private final String localKeyColumn;
    private final String foreignKeyColumn;
    private final PropertyType propertyType;

    public ForeignMapping(String mapTable, String localKey, String localKeyColumn, String foreignKey,
            String foreignKeyColumn, PropertyType type) {
        this.mapTable = mapTable;
        this.foreignKey = foreignKey;
        this.localKeyColumn = localKeyColumn;
        this.foreignKeyColumn = foreignKeyColumn;
        this.propertyType = type;
    }

    /**
     * For each foreign value, queries mapTable for a row matching both the local value and that
     * value, and collects the values with no such row; values are cast to String, so a non-String
     * element throws ClassCastException.
     */
    private List<String> findNonExistingValues(Object localValue, List<?> foreignValues) {
        List<String> nonExistingValues = new ArrayList<>();
        Criteria eqLocalValue = new Criteria(new Column(mapTable, localKeyColumn), localValue, 0);

        for (var foreignValue : foreignValues) {
            Criteria eqForeignValue = new Criteria(new Column(mapTable, foreignKeyColumn), foreignValue,
                    0);
            DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria(mapTable, eqLocalValue.and(eqForeignValue));

            if (dataObject == null || dataObject.isEmpty()) {
                nonExistingValues.add((String) foreignValue);
            }
        }
        return nonExistingValues;
    }

    public void createMapping(Object jsonObject, DataTraverser traverser, ForeignMappingProcessor processor,
            long parentId) {
        // The result may be null, a String or a nested List, depending on the traverser and
        // propertyType.
        var foreignValue = traverser.getValue(jsonObject, foreignKey, propertyType);
        // a single value or a (nested) list of values
        var multipleForeignValues = flatten(foreignValue);

        for (var value : multipleForeignValues) {
            if (value != null && !value.isEmpty()) {
                // The child is kept as its raw resource id; the processor resolves it to a unique
                // id once that id has been registered.
                processor.addEntry(new ForeignMapEntry(parentId, value, mapTable));
            }
        }
    }

    public void deleteAllMappings(String baseTable, long resourceId) {
        TableMappings.TableMapping tableMapping = TableMappings.getTableMapping(mapTable);
        // Throws RuntimeException when the mapping table's configured base table differs, ignoring
        // case, from the caller's table.
        if (!tableMapping.baseTable.equalsIgnoreCase(baseTable)) {
            throw new RuntimeException(String.format("Deleting foreign mappings for %s in mapping table %s but table mapping entry's base table is %s.", baseTable, mapTable, tableMapping.baseTable));
        }

        // When the foreign table's mapper is virtual, existing mapping rows are kept and nothing
        // is deleted.
        boolean result = DBMapper.Manager.getMapperByTableName(tableMapping.foreignTable).isVirtualResource();
        if (result) {
            return;
        }

        DeleteQuery deleteQuery;
        Criteria criteria;
        deleteQuery = new DeleteQueryImpl(mapTable);
        // Deletes every row in mapTable whose local key column equals the parent's unique id.
        criteria = new Criteria(Column.getColumn(mapTable, localKeyColumn), resourceId, 0);
        deleteQuery.setCriteria(criteria);
        try {
            CommonUtil.getAsaPersistence().delete(deleteQuery);
        } catch (DataAccessException e) {
            LOGGER.error(String.format("Error while deleting mappings for resource id %d in table %s.", resourceId, mapTable), e);
        }
    }

    /**
     * Recursive: e.g. ["a", ["b", ""], null] yields ["a", "b"]; empty strings and nulls are
     * dropped, and any other type is logged and skipped.
     */
    private List<String> flatten(Object value) {
        List<String> resultList = new ArrayList<>();
        if (value == null) {
            return resultList;
        } else if (value instanceof String) {
            if (!((String) value).isEmpty()) {
                resultList.add((String) value);
            }
        } else if (value instanceof List) {
            for (final var val : (List) value) {
                resultList.addAll(flatten(val));
            }
        } else {
            LOGGER.error("Unsupported type {} in the foreign mapping value {}.", value.getClass(), value);
        }
        return resultList;
    }
}
