package com.adventnet.sym.adsm.common.server.adsync;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads and writes the attributes of synced objects (each value list under its LDAP name) and
 * the sync ids the objects' base table rows hold (UNIQUE_ID).
 */
public class RangedAttributeSyncUtil
{
    /** The first value of the attribute as text; "" when the object lacks it. */
    public static String getSyncProperty(Properties prop, String attribute)
    {
        Object value = prop.get(attribute);
        if (value instanceof List)
        {
            value = ((List) value).isEmpty() ? null : ((List) value).get(0);
        }
        return value == null ? "" : String.valueOf(value);
    }

    public static void addOrUpdateSyncProperty(Properties prop, String attribute, String value)
    {
        ArrayList<String> values = new ArrayList<String>();
        values.add(value);
        prop.put(attribute, values);
    }

    /** The sync id of the object of the type with the GUID, or null when its row holds none. */
    public static Long getFrontLinkObjectIDFromGUID(RangedAttributeSyncImpl.LinkedAttributeType linkedAttributeType, String objectTypeID, String guid)
        throws MetaDataException, DataAccessException
    {
        Row row = getObjectRow(objectTypeID, "OBJECT_GUID", guid);
        Object id = row == null ? null : row.get("UNIQUE_ID");
        return id == null ? null : Long.valueOf(id.toString());
    }

    /** The base table row of the object of the type whose column holds the value (any case). */
    static Row getObjectRow(String objectTypeID, String column, String value) throws DataAccessException
    {
        String table = DirectoryObjectAPI.getInstance().getObjectClass(objectTypeID).getBaseTable();
        DataObject dataObject = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, column), value, 0, false));
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(table);
    }

    /**
     * Stores the sync id in the object's base table row, adding the row (GUID, name, domain) when
     * the object has none yet. It is written at once, not through the sync's queue registration,
     * so that the lookups that follow find it.
     */
    public static void addRowForObjectSpeicifcTable(Long queueRegID, String uniqueID, String guid, String name, String objectTypeID, String domainName)
        throws DataAccessException
    {
        String table = DirectoryObjectAPI.getInstance().getObjectClass(objectTypeID).getBaseTable();
        DataObject dataObject = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "OBJECT_GUID"), guid, 0, false));
        if (dataObject.isEmpty())
        {
            Row row = new Row(table);
            row.set("OBJECT_GUID", guid);
            row.set("UNIQUE_ID", Long.valueOf(uniqueID));
            row.set("NAME", name);
            row.set("DOMAIN_NAME", domainName);
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        }
        else
        {
            Row row = dataObject.getFirstRow(table);
            row.set("UNIQUE_ID", Long.valueOf(uniqueID));
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
    }
}
