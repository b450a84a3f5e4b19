/*
 * Maps one parsed cloud resource object onto database rows. map reads the resource's id through a
 * DataTraverser, then writes or refreshes the row in the mapper's own table, plus a shared
 * AsaResources row for non-virtual resources. It then replaces the resource's foreign mappings.
 * The unique id from the local step goes to ForeignMappingProcessor.INSTANCE, so foreign entries
 * waiting on that id can be written, and it is also the parent id of this resource's own foreign
 * mappings. DBMapper.Manager keeps the configured mappers in two static lookups, one by mapper
 * name and one by table name.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DBMapper {
    private final Long cloudProviderId;
    private final String mapperName;
    private final String tableName;
    /**
     * Column in tableName that is matched against the value read at the uniqueProperty path to
     * find an existing row.
     */
    private final String uniqueColumn;
    private final String uniqueProperty;
    /**
     * JSON path, chosen in the constructor by cloud provider.
     */
    private final String regionCodePath;
    private final String resourceNamePath;
    private final DataTraverser traverser;
    private final Long resourceTypeId;
    private final boolean isVirtualResource;
    /**
     * Column mappings applied to the local row on every map call; setLocalMappings replaces the
     * list and rejects null, so it is never null.
     */
    private List<LocalMapping> localMappings = new ArrayList<>();
    private List<ForeignMapping> foreignMappings = new ArrayList<>();

    public DBMapper(String mapperName, Long cloudProviderId, String tableName, String uniqueColumn, String uniqueProperty,
            String dataType, boolean isVirtualResource, Long resourceTypeId) {

        this.mapperName = mapperName;
        this.tableName = tableName;
        this.uniqueColumn = uniqueColumn;
        this.uniqueProperty = uniqueProperty;
        this.cloudProviderId = cloudProviderId;
        this.resourceTypeId = resourceTypeId;
        this.isVirtualResource = isVirtualResource;

        // Azure keeps the region in $.location and GCP in $.region, both with the name in $.name;
        // any other provider id, including null, uses $.region and $.resourceName.
        if (Objects.equals(cloudProviderId, AsaCloudProvider.AZURE.id())) {
            regionCodePath = "$.location";
            resourceNamePath = "$.name";
        }
        else if (Objects.equals(cloudProviderId, AsaCloudProvider.GCP.id())) {
            regionCodePath = "$.region";
            resourceNamePath = "$.name";
        }
        else {
            regionCodePath = "$.region";
            resourceNamePath = "$.resourceName";
        }

        // Only "JSON", in any case, is accepted; any other value, including null, throws, so a
        // constructed mapper always has a traverser.
        if ("JSON".equalsIgnoreCase(dataType)) {
            traverser = new JSONTraverser();
        } else {
            throw new IllegalArgumentException("Unknown data type: " + dataType);
        }
    }

    /**
     * Builds a mapper from one configuration row, reading each constructor argument from the
     * column of the same meaning.
     */
    public static DBMapper from(Row row) {
        return new DBMapper(
                row.getString("MAPPER_NAME"),
                row.getLong("CLOUD_PROVIDER_ID"),
                row.getString("TABLE_NAME"),
                row.getString("UNIQUE_COLUMN"),
                row.getString("UNIQUE_PROPERTY"),
                row.getString("DATA_TYPE"),
                row.getBoolean("IS_VIRTUAL_RESOURCE"),
                row.getLong("RESOURCE_TYPE_ID")
        );
    }

    public List<LocalMapping> getLocalMappings() {
        return localMappings;
    }

    public void setLocalMappings(List<LocalMapping> localMappings) {
        // The list is stored as passed, not copied, so later changes the caller makes to it take
        // effect in map.
        Objects.requireNonNull(localMappings, "localMappings must not be null.");
        this.localMappings = localMappings;
    }

    public void setForeignMappings(List<ForeignMapping> foreignMappings) {
        Objects.requireNonNull(foreignMappings, "foreignMappings must not be null.");
        this.foreignMappings = foreignMappings;
    }

    public String getName() {
        return mapperName;
    }

    /**
     * Local mappings must run first, because they produce the unique id that
     * processForeignMappings uses as the parent id.
     */
    public void map(Object o) throws Exception {
        String id = (String)traverser.getValue(o, uniqueProperty, PropertyType.STRING);
        long uid = processLocalMappings(o, id);
        processForeignMappings(o, uid);
    }

    private long processLocalMappings(Object jsonObject, String id) throws Exception {
        boolean addingRow = false;
        Persistence persistence = CommonUtil.getAsaPersistence();

        // Looks up an existing row whose uniqueColumn equals the resource id; a missing row means
        // the resource is new.
        DataObject dataObject = AsaDOUtil.getDataObject(tableName, uniqueColumn, id, 0);
        Row row = dataObject.getRow(tableName);

        if (row == null) {
            row = new Row(tableName);
            addingRow = true;
            // The account is read only for new rows: virtual rows store it directly, and
            // non-virtual rows pass it to AsaResources as ACCOUNT_ID.
            long accountUID = (long)traverser.getValue(jsonObject, "$.accountUID", PropertyType.LONG);
            if (isVirtualResource) {
                row.set("ACCOUNT_UID", accountUID);
                row.set("TIME_MODIFIED", System.currentTimeMillis());
            }
            else {
                String name = (String) traverser.getValue(jsonObject, resourceNamePath, PropertyType.STRING);
                String region = getResourceRegion(jsonObject);
                // For a non-virtual resource, the row's UNIQUE_ID comes from the AsaResources row
                // created here, which links the two tables.
                long uniqueId = createRowInCommonTable(id, name, region, accountUID);
                row.set("UNIQUE_ID", uniqueId);
            }
        }
        else {
            if (isVirtualResource) {
                row.set("TIME_MODIFIED", System.currentTimeMillis());
            }
            else {
                // Existing non-virtual rows keep their UNIQUE_ID; only the name and LAST_UPDATED
                // in AsaResources are refreshed.
                long uniqueId = (long)row.get("UNIQUE_ID");
                String name = (String) traverser.getValue(jsonObject, resourceNamePath, PropertyType.STRING);
                updateResourceNameAndTimestamp(uniqueId, name);
            }
        }
        // Local mappings run after the id columns are set and before the row is persisted, so
        // their values are saved in the same update.
        for (LocalMapping localMapping : localMappings) {
            localMapping.createMapping(jsonObject, row, traverser);
        }
        if (addingRow) {
            dataObject.addRow(row);
        } else {
            dataObject.updateRow(row);
        }
        persistence.update(dataObject);
        // UNIQUE_ID is read after persistence.update, so virtual rows also return the id stored
        // for them.
        long uniqueId = row.getLong("UNIQUE_ID");
        // Registers the id so that foreign entries from other resources naming this id as their
        // child can be queued.
        ForeignMappingProcessor.INSTANCE.addUid(id, uniqueId);
        return uniqueId;
    }

    private void processForeignMappings(Object jsonObject, long parentId) {
        for (var foreignMapping: foreignMappings) {
            // A parent's existing mappings are deleted before they are recreated, so the mapping
            // table follows the current object; deleteAllMappings returns early when the foreign
            // table's mapper is virtual.
            foreignMapping.deleteAllMappings(tableName, parentId);
            foreignMapping.createMapping(jsonObject, traverser, ForeignMappingProcessor.INSTANCE, parentId);
        }
    }

    private long createRowInCommonTable(String resourceId, String resourceName, String regionCode, long accountUID) throws Exception {
        DataObject dataObject = new WritableDataObject();
        Row row = new Row("AsaResources");
        row.set("TABLE_NAME", tableName);
        row.set("RESOURCE_ID", resourceId);
        row.set("CLOUD_PROVIDER_ID", cloudProviderId);
        // LAST_UPDATED is in seconds, unlike TIME_MODIFIED, which holds milliseconds.
        row.set("LAST_UPDATED", System.currentTimeMillis()/1000);
        row.set("REGION_CODE", regionCode);
        row.set("RESOURCE_TYPE_ID", resourceTypeId);
        row.set("RESOURCE_NAME", resourceName);
        row.set("ACCOUNT_ID", accountUID);
        dataObject.addRow(row);
        CommonUtil.getAsaPersistence().add(dataObject);
        // Returns the UNIQUE_ID read back from the row after the add.
        return  (long)row.get("UNIQUE_ID");
    }

    private void updateResourceNameAndTimestamp(long uniqueId, String name) throws Exception {
        DataObject dataObject = AsaDOUtil.getDataObject("AsaResources", "UNIQUE_ID", uniqueId, 0);
        Row row = dataObject.getRow("AsaResources");

        // If there is no AsaResources row for the id, nothing is updated and no error is raised.
        if (row == null) {
            return;
        }

        row.set("LAST_UPDATED", System.currentTimeMillis()/1000);
        row.set("RESOURCE_NAME", name);
        dataObject.updateRow(row);
        CommonUtil.getAsaPersistence().update(dataObject);
    }

    private String getResourceRegion(Object jsonObject) {
        String region = (String)traverser.getValue(jsonObject, regionCodePath, PropertyType.STRING);
        // Spaces are removed and the text is lowercased, e.g. "East US" becomes "eastus"; an empty
        // result, from "" or "   ", is stored as "global".
        region = region.replaceAll(" ", "").toLowerCase();
        if (region.isEmpty()) {
            return "global";
        }
        return region;
    }

    public boolean isVirtualResource() {
        return isVirtualResource;
    }

    /**
     * Registry of DBMapper objects, looked up by mapper name or table name.
     */
    public static final class Manager {
        /**
         * Both maps are updated together in registerMapper; a later registration with the same
         * name or table name replaces the earlier one.
         */
        private static final Map<String, DBMapper> REGISTERED_MAPPERS = new HashMap<>();
        private static final Map<String, DBMapper> REGISTERED_MAPPERS_BY_TABLE_NAME = new HashMap<>();

        static {
            // MapperBuilder.build() runs once, when Manager is first initialised and before any
            // lookup returns.
            MapperBuilder.build();
        }

        public static void registerMapper(String mapperName, DBMapper mapper) {
            REGISTERED_MAPPERS.put(mapperName, mapper);
            REGISTERED_MAPPERS_BY_TABLE_NAME.put(mapper.tableName, mapper);
        }

        /**
         * Returns null when no mapper is registered under the name.
         */
        public static DBMapper getMapper(String mapperName) {
            return REGISTERED_MAPPERS.get(mapperName);
        }

        /**
         * Returns null when no mapper is registered for the table.
         */
        public static DBMapper getMapperByTableName(String tableName) {
            return REGISTERED_MAPPERS_BY_TABLE_NAME.get(tableName);
        }
    }
}
