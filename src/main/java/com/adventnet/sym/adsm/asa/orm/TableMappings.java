/*
 * Caches the rows of AsaTableMapping when the class is first loaded, keyed by MAPPING_TABLE in
 * lower case. Later lookups through getTableMapping then need no database access and ignore case.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TableMappings {
  private static final Map<String, TableMapping> CACHE = new HashMap<>();

  static {
    try {
      DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaTableMapping", null);
      Iterator<?> rows = dataObject.getRows("AsaTableMapping");
      while (rows.hasNext()) {
        TableMapping tableMapping = null;
        Row row = (Row) rows.next();
        // A value of 3 marks the stored FOREIGN_TABLE as the base side: the two table names are
        // swapped and the indexes become 3 and 2. Any other value keeps BASE_TABLE as the base
        // side, with indexes 2 and 3.
        if (row.getInt("BASE_COLUMN_MAP_IDX") == 3) {
          tableMapping = new TableMapping(row.getString("MAPPING_TABLE"),
              row.getString("FOREIGN_TABLE"), row.getString("BASE_TABLE"), 3, 2);
        } else {
          tableMapping = new TableMapping(row.getString("MAPPING_TABLE"), row.getString("BASE_TABLE"), row.getString("FOREIGN_TABLE"), 2, 3);
        }
        CACHE.put(row.getString("MAPPING_TABLE").toLowerCase(), tableMapping);
      }
    } catch (Exception e) {
      // Thrown from a static initializer, this surfaces as ExceptionInInitializerError and leaves
      // the class unusable; the original exception is not attached as the cause.
      throw new RuntimeException("Error while populating table mappings cache.");
    }
  }

  public static TableMapping getTableMapping(String mapTable) {
    // Returns null for an unknown table; a null name throws NullPointerException.
    return CACHE.get(mapTable.toLowerCase());
  }

  public static final class TableMapping {
    final String mapTable;
    final String baseTable;
    final String foreignTable;
    final int baseTableColumnIdx;
    final int foreignTableColumnIdx;

    public TableMapping(String mapTable, String baseTable, String foreignTable, int baseTableColumnIdx, int foreignTableColumnIdx) {
      this.mapTable = mapTable;
      this.baseTable = baseTable;
      this.foreignTable = foreignTable;
      this.baseTableColumnIdx = baseTableColumnIdx;
      this.foreignTableColumnIdx = foreignTableColumnIdx;
    }
  }
}
