/*
 * Rebuilds the stored schema of one domain from its schema objects in two passes over the same
 * list. The first pass maps each attribute's lowercased lDAPDisplayName to its normalized
 * schemaIDGUID. The second pass writes one row per object that has a GUID; for classes that row
 * includes the comma-joined GUIDs of the attributes named in the four must/may lists. Rows are
 * inserted or updated by GUID in store, and SchemaAPI is reloaded only after every row is written.
 * Any exception ends the run with a warning, and rows already stored stay as written.
 */
package com.adventnet.sym.adsm.common.server.schema;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the schema of a domain (classSchema and attributeSchema objects) and stores it for
 * SchemaAPI; run as a thread with start(), or directly with updateSchema.
 */
public class SchemaUpdate extends Thread
{
    private static final Logger LOGGER = Logger.getLogger(SchemaUpdate.class.getName());
    /**
     * Read in this order into an insertion-ordered set, so a class's stored list holds mandatory
     * attributes before optional ones, with the system lists first within each kind.
     */
    private static final String[] ATTRIBUTE_LISTS = {"systemMustContain", "mustContain", "systemMayContain", "mayContain"};
    private final String domainName;

    public SchemaUpdate(String domainName)
    {
        super("SchemaUpdate_" + domainName);
        this.domainName = domainName;
    }

    @Override
    public void run()
    {
        // The thread always updates the domain given to the constructor, while updateSchema can
        // also be called directly with any domain.
        updateSchema(domainName);
    }

    public void updateSchema(String domainName)
    {
        try
        {
            // A null or empty result returns early, leaving both the stored rows and SchemaAPI's
            // loaded schema untouched.
            ArrayList objects = ADHandler.getSchemaObjects(domainName, 1L);
            if (objects == null || objects.isEmpty())
            {
                return;
            }
            // Keys are lowercased so names from the class lists match whatever their case; if two
            // attributes share a name, the later GUID wins.
            HashMap<String, String> attributeGuids = new HashMap<String, String>();
            for (Object obj : objects)
            {
                Properties props = (Properties) obj;
                if (!isClass(props))
                {
                    attributeGuids.put(StrUtil.getString(props, "lDAPDisplayName").toLowerCase(), SchemaAPI.normalize(StrUtil.getString(props, "schemaIDGUID")));
                }
            }
            for (Object obj : objects)
            {
                Properties props = (Properties) obj;
                String guid = SchemaAPI.normalize(StrUtil.getString(props, "schemaIDGUID"));
                if (guid == null || guid.isEmpty())
                {
                    continue;
                }
                // The set drops an attribute named in more than one list (say both mustContain and
                // mayContain) and keeps the position of its first appearance.
                LinkedHashSet<String> attributes = new LinkedHashSet<String>();
                if (isClass(props))
                {
                    for (String listName : ATTRIBUTE_LISTS)
                    {
                        for (String name : values(props.get(listName)))
                        {
                            // A name with no attributeSchema object among the fetched objects is
                            // skipped; a class listing "cn" and an unmatched name stores one GUID.
                            String attributeGuid = attributeGuids.get(name.toLowerCase());
                            if (attributeGuid != null)
                            {
                                attributes.add(attributeGuid);
                            }
                        }
                    }
                }
                // For attribute objects the set stays empty, and store writes null rather than
                // this empty string.
                store(guid, StrUtil.getString(props, "lDAPDisplayName"), StrUtil.getString(props, "cn"), isClass(props), String.join(",", attributes));
            }
            // The reload comes after the loop so SchemaAPI sees every class together with the
            // attributes it points to.
            SchemaAPI.getInstance().reload();
            LOGGER.log(Level.INFO, "Schema of {0} updated: {1} objects", new Object[]{domainName, objects.size()});
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to update the schema of " + domainName, e);
        }
    }

    /**
     * Any object without a classSchema value in objectClass counts as an attribute here, and its
     * name goes into the map.
     */
    private static boolean isClass(Properties props)
    {
        for (String value : values(props.get("objectClass")))
        {
            if ("classSchema".equalsIgnoreCase(value))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a property of any shape into strings: arrays and collections element by element, any
     * other non-null value split on ';' and trimmed ("cn; name" gives "cn" and "name"), and null
     * gives an empty list.
     */
    private static List<String> values(Object value)
    {
        ArrayList<String> list = new ArrayList<String>();
        if (value instanceof Object[])
        {
            for (Object item : (Object[]) value)
            {
                list.add(String.valueOf(item));
            }
        }
        else if (value instanceof Collection)
        {
            for (Object item : (Collection<?>) value)
            {
                list.add(String.valueOf(item));
            }
        }
        else if (value != null)
        {
            for (String item : value.toString().split(";"))
            {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * Upsert keyed on SCHEMA_ID_GUID: when no row matches, a new row is added; otherwise the first
     * matching row is overwritten field by field.
     */
    private static void store(String guid, String ldapName, String cn, boolean isClass, String attributes) throws Exception
    {
        Criteria crit = new Criteria(Column.getColumn(SchemaAPI.TABLE, "SCHEMA_ID_GUID"), guid, 0);
        DataObject dobj = DataAccess.get(SchemaAPI.TABLE, crit);
        Row row = dobj.isEmpty() ? new Row(SchemaAPI.TABLE) : dobj.getFirstRow(SchemaAPI.TABLE);
        row.set("SCHEMA_ID_GUID", guid);
        row.set("LDAP_DISPLAY_NAME", ldapName);
        row.set("COMMON_NAME", cn);
        row.set("IS_CLASS", isClass);
        // Only classes keep an attribute list.
        row.set("ATTRIBUTES", isClass ? attributes : null);
        if (dobj.isEmpty())
        {
            dobj.addRow(row);
            DataAccess.add(dobj);
        }
        else
        {
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }
}
