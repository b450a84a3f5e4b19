package com.adventnet.sym.adsm.asa.policyengine.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.NoSuchElementException;

/**
 * This class is responsible for resolving the mapping between two relational tables.
 * It retrieves the mapping details from `AsaTableMapping` table.
 */
public class TableMappingResolver {

    /**
     * This method fetches the mapping details for the given base-table and foreign-table from the
     * `AsaTableMapping` table.
     *
     * @param baseTable		name of the base table
     * @param foreignTable	name of the foreign table
     *
     * @return	the corresponding mapping details from `AsaTableMapping` table
     */
    public TableMapping getTableMapping(String baseTable, String foreignTable) throws DataAccessException {
        // first perform a base -> foreign match
        Criteria criteria = new Criteria(new Column("AsaTableMapping", "BASE_TABLE"), baseTable, 0, false);
        // Both names must match exactly in the requested direction first.
        criteria = criteria.and(new Criteria(new Column("AsaTableMapping", "FOREIGN_TABLE"), foreignTable, 0, false));
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaTableMapping", criteria);

        // No row in the requested direction; the pair may be stored the other way round.
        if (dataObject.isEmpty()) {
            // now perform a foreign -> base match
            criteria = new Criteria(new Column("AsaTableMapping", "BASE_TABLE"), foreignTable, 0, false);
            criteria = criteria.and(new Criteria(new Column("AsaTableMapping", "FOREIGN_TABLE"), baseTable, 0, false));
            dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaTableMapping", criteria);
            if (dataObject.isEmpty()) {
                // Fails only when neither direction has a row.
                throw new NoSuchElementException(String.format("No mapping b/w %s -> %s", baseTable, foreignTable));
            }
            // A foreign -> base match; so we need to swap the base-column-index and the foreign-column-index.
            Row row = dataObject.getFirstRow("AsaTableMapping");
            String mappingTable = (String) row.get("MAPPING_TABLE");
            // The indexes are swapped so the returned base index always belongs to the caller's
            // base table. For example, a row stored as A to B with base 1 and foreign 2, requested
            // as (B, A), returns base 2 and foreign 1. Unboxing throws NullPointerException if
            // either index column is null.
            int baseColumnIdx = (Integer) row.get("FOREIGN_COLUMN_MAP_IDX");
            int foreignColumnIdx = (Integer) row.get("BASE_COLUMN_MAP_IDX");
            return new TableMapping(mappingTable, baseColumnIdx, foreignColumnIdx);
        }
        // When several rows match, only the first is used.
        Row row = dataObject.getFirstRow("AsaTableMapping");
        String mappingTable = (String) row.get("MAPPING_TABLE");
        int baseColumnIdx = (Integer) row.get("BASE_COLUMN_MAP_IDX");
        int foreignColumnIdx = (Integer) row.get("FOREIGN_COLUMN_MAP_IDX");
        return new TableMapping(mappingTable, baseColumnIdx, foreignColumnIdx);
    }

    /**
     * This class contains the mapping table and the column indexes of the base and foreign tables.
     */
    public static final class TableMapping {

        /**
         * Name of the table linking the two tables, plus the indexes of its columns that match the
         * base and foreign tables.
         */
        private final String mappingTable;
        private final int baseColumnIdx;
        private final int foreignColumnIdx;

        public TableMapping(String mappingTable, int baseColumnIdx, int foreignColumnIdx) {
            this.mappingTable = mappingTable;
            this.baseColumnIdx = baseColumnIdx;
            this.foreignColumnIdx = foreignColumnIdx;
        }

        public String getMappingTable() {
            return mappingTable;
        }

        public int getForeignColumnIdx() {
            return foreignColumnIdx;
        }

        public int getBaseColumnIdx() {
            return baseColumnIdx;
        }
    }
}
