/*
 * Loads every data-mapper definition from the database and registers each one by name. build runs
 * a single query over AsaDataMapper left-joined to AsaLocalMapping and AsaForeignMapping on
 * MAPPER_ID. For each mapper row it picks that mapper's child rows out of the same DataObject to
 * build its local and foreign mappings, then registers the DBMapper with DBMapper.Manager. The
 * INITIALIZED flag makes the work run once per process, unless reading the mapper rows fails.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapperBuilder {
  private static final Logger LOGGER = LoggerFactory.getLogger(MapperBuilder.class);
  /**
   * Set at the start of build, not at the end, so a concurrent second caller returns at once even
   * while the first is still loading.
   */
  private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);


  /**
   * Static-only utility; the private constructor prevents instances.
   */
  private MapperBuilder() {

  }


  public static void build() {
    // getAndSet claims the build atomically: only the first caller sees false and goes on.
    if (INITIALIZED.getAndSet(true)) {
      return;
    }
    LOGGER.info("Started building mappers.");
    SelectQuery mapperQuery = new SelectQueryImpl(Table.getTable("AsaDataMapper")); // No I18N
    mapperQuery.addSelectColumn(Column.getColumn("AsaDataMapper", "*")); // No I18N
    mapperQuery.addSelectColumn(Column.getColumn("AsaLocalMapping", "*")); // No I18N
    mapperQuery.addSelectColumn(Column.getColumn("AsaForeignMapping", "*")); // No I18N

    // Left joins keep mappers that have no local or no foreign rows; such mappers get empty lists.
    Join localMappingJoin = new Join("AsaDataMapper", "AsaLocalMapping", new String[] {"MAPPER_ID"}, new String[] {"MAPPER_ID"}, Join.LEFT_JOIN); // No I18N
    Join foreignMappingJoin = new Join("AsaDataMapper", "AsaForeignMapping", new String[] {"MAPPER_ID"}, new String[] {"MAPPER_ID"}, Join.LEFT_JOIN); // No I18N

    mapperQuery.addJoin(localMappingJoin);
    mapperQuery.addJoin(foreignMappingJoin);

    // All three tables arrive in this one DataObject, and the helpers below filter it rather than
    // issuing further queries.
    DataObject mappersDO = AsaDOUtil.getDataObjectByQuery(mapperQuery);

    try {
      Iterator<?> allDataMappers = mappersDO.getRows("AsaDataMapper"); // No I18N
      while (allDataMappers.hasNext()) {
        Row row = (Row) allDataMappers.next();
        Long mapperId = row.getLong("MAPPER_ID"); // No I18N
        DBMapper dbMapper = DBMapper.from(row);
        LOGGER.debug("Building DBMapper name: {}", dbMapper.getName());
        // The helpers select child rows by this MAPPER_ID, so it must come from the current mapper
        // row.
        List<LocalMapping> localMappings = buildLocalMappings(mapperId, mappersDO);
        dbMapper.setLocalMappings(localMappings);
        List<ForeignMapping> foreignMappings = buildForeignMappings(mapperId, mappersDO);
        dbMapper.setForeignMappings(foreignMappings);
        DBMapper.Manager.registerMapper(dbMapper.getName(), dbMapper);
      }
    } catch (DataAccessException e) {
      // Clearing the flag lets a later call retry. RuntimeExceptions thrown by the helper methods
      // are not caught here and leave the flag set.
      INITIALIZED.set(false);
      LOGGER.error("Error while building DB Mappers.", e);
      throw new RuntimeException(e);
    }
    LOGGER.info("Finished building mappers.");
  }

  /**
   * Builds one LocalMapping per AsaLocalMapping row of the mapper. Each constructor call resolves
   * the type and transformer names, so an unknown PROPERTY_TYPE throws IllegalArgumentException
   * here, and a null one throws NullPointerException.
   */
  private static List<LocalMapping> buildLocalMappings(Long mapperId, DataObject mappersDO) {
    LOGGER.debug("Building LocalMapping's for mapper_id: {}", mapperId);
    List<LocalMapping> localMappings = new ArrayList<>();
    // Selects only child rows for this mapper; for example, mapper 5 collects only rows whose
    // MAPPER_ID is 5.
    Criteria criteria = new Criteria(new Column("AsaLocalMapping", "MAPPER_ID"), mapperId, QueryConstants.EQUAL);
    try {
      Iterator<?> rows = mappersDO.getRows("AsaLocalMapping", criteria); // No I18N
      while (rows.hasNext()) {
        Row row = (Row) rows.next();
        String columnName = (String) row.get("COLUMN_NAME");
        String transformer = (String) row.get("TRANSFORMER");
        String propertyPath = (String) row.get("PROPERTY_PATH");
        String propertyType = (String) row.get("PROPERTY_TYPE");
        LOGGER.debug( "Building LocalMapping columnName: {} transformer: {} propertyPath: {} propertyType: {}", columnName, transformer, propertyPath, propertyType);
        localMappings.add(new LocalMapping(columnName, propertyPath, propertyType, transformer));
      }
      return localMappings;
    } catch (DataAccessException e) {
      // Wrapped unchecked, so the loop in build stops; build's catch does not handle it because it
      // catches only DataAccessException.
      LOGGER.error("Error while building local mappings for mapper {}", mapperId, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Same pattern for AsaForeignMapping rows. PROPERTY_TYPE is resolved with
   * PropertyType.fromValue, which accepts only the five enum names, ignoring case.
   */
  private static List<ForeignMapping> buildForeignMappings(Long mapperId, DataObject mappersDO) {
    LOGGER.debug("Building ForeignMapping's for mapper_id: {}", mapperId);
    List<ForeignMapping> foreignMappings = new ArrayList<>();
    Criteria criteria = new Criteria(new Column("AsaForeignMapping", "MAPPER_ID"), mapperId, QueryConstants.EQUAL); // No I18N
    try {
      Iterator<?> rows = mappersDO.getRows("AsaForeignMapping", criteria); // No I18N
      while (rows.hasNext()) {
        Row row = (Row) rows.next();
        String mapTable = (String)row.get("MAP_TABLE");
        String type = (String)row.get("PROPERTY_TYPE");
        String localKey = (String)row.get("LOCAL_KEY");
        String localKeyColumn = (String)row.get("LOCAL_KEY_COLUMN");
        String foreignKey = (String)row.get("FOREIGN_KEY");
        String foreignKeyColumn = (String)row.get("FOREIGN_KEY_COLUMN");
        LOGGER.debug("Building ForeignMapping mapTable: {} type: {} localKey: {} localKeyColumn: {} foreignKey: {} foreignKeyColumn: {}",
            mapTable, type, localKey, localKeyColumn, foreignKey, foreignKeyColumn);
        foreignMappings.add(new ForeignMapping(mapTable, localKey, localKeyColumn, foreignKey, foreignKeyColumn, PropertyType.fromValue(type)));
      }
      return foreignMappings;
    } catch (DataAccessException e) {
      LOGGER.error("Error while building foreign mappings for mapper {}", mapperId, e);
      throw new RuntimeException(e);
    }
  }
}
