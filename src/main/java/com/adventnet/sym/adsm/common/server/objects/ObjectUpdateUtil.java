/*
 * Refreshes single directory objects in the stored tables, and catches and logs every failure.
 * updateObjectFromGUID, updateObjectFromSID and updateComputerFromName each build an LDAP filter
 * and pass it to update. update creates the ObjectListener named by the report's CLASS_NAME,
 * searches the domain for the listener's attributes and stores each match. store has the listener
 * build two tables of rows, then replace deletes the stored rows that have the same
 * listener.tableKey values and adds the new rows. updateObjects skips the directory search when
 * the properties are already at hand.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Refreshes single directory objects in the product's object tables: the object is read from
 * the domain (by GUID, SID or name) with the attributes of its class's report, turned into rows
 * by the report's listener, and the rows replace the object's stored ones.
 */
public class ObjectUpdateUtil
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");

    private ObjectUpdateUtil()
    {
    }

    /** The value of the first RDN of a DN, or null. */
    public static String getRDN(String dn)
    {
        // Text without '=' is treated as not a DN and gives null without calling StrUtil. For
        // example, "Bob" gives null, while "CN=Bob,OU=Staff" is passed on.
        if (dn == null || dn.indexOf('=') < 0)
        {
            return null;
        }
        return StrUtil.getNameFromDN(dn);
    }

    /**
     * The values of the attribute as a list for its column: DOMAIN_NAME is the domain the object
     * was read from; other values come as the directory gave them.
     */
    public static ArrayList<Object> getDBCustomizedValues(String domainName, String columnName, String ldapName, Properties props)
    {
        ArrayList<Object> values = new ArrayList<Object>();
        // A DOMAIN_NAME column, matched in any case, always gets the domain name, whatever the
        // properties hold.
        if ("DOMAIN_NAME".equalsIgnoreCase(columnName))
        {
            values.add(domainName);
            return values;
        }
        Object value = props.get(ldapName);
        // Collections and arrays are flattened into the list, one element per value. A single
        // value gives one element, and a missing attribute gives an empty list.
        if (value instanceof Collection)
        {
            values.addAll((Collection<?>) value);
        }
        else if (value instanceof Object[])
        {
            for (Object item : (Object[]) value)
            {
                values.add(item);
            }
        }
        else if (value != null)
        {
            values.add(value);
        }
        return values;
    }

    /** The LDAP filter value of a GUID text: its 16 bytes, in directory byte order, escaped. */
    public static String guidFilterValue(String guid)
    {
        // Braces and hyphens are removed, so the 36-character "{...}" form becomes 32 hex digits.
        String hex = guid.replace("{", "").replace("}", "").replace("-", "");
        if (hex.length() != 32)
        {
            // Text that does not have 32 hex digits left, such as a value already escaped, is used
            // as it is.
            return guid;
        }
        int[] order = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};
        StringBuilder sb = new StringBuilder();
        for (int index : order)
        {
            // Each index selects the two hex digits that start at index * 2, so index 3 takes
            // characters 6 and 7, and a backslash goes before each pair. The result is 16 escaped
            // pairs, 48 characters in all.
            sb.append('\\').append(hex, index * 2, index * 2 + 2);
        }
        return sb.toString();
    }

    private static ArrayList find(String domainName, String dcName, ArrayList<String> attributes, String filter) throws Exception
    {
        // The domain details are read again on every search. A given domain controller replaces
        // SERVER_NAME, and the search always starts at the domain's DEFAULT_NAMING_CONTEXT.
        Properties domainDetails = ADHandler.getDomainDetails(domainName, 1L);
        if (dcName != null)
        {
            domainDetails.put("SERVER_NAME", dcName);
        }
        return ADHandler.getObjectsWithOutListener(domainDetails, (String) domainDetails.get("DEFAULT_NAMING_CONTEXT"), attributes, filter);
    }

    /** The object of the GUID with its cn, dc, canonicalName, distinguishedName and class; null when absent. */
    public static Properties getObjectFromGuid(String domainName, String guid, String dcName)
    {
        try
        {
            ArrayList<String> attributes = new ArrayList<String>();
            for (String attribute : new String[]{"cn", "dc", "canonicalName", "distinguishedName", "objectClass", "objectGUID"})
            {
                attributes.add(attribute);
            }
            ArrayList list = find(domainName, dcName, attributes, "(objectGUID=" + guidFilterValue(guid) + ")");
            // Only the first match is used. Both no match and a failure give null.
            return list == null || list.isEmpty() ? null : (Properties) list.get(0);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read object " + guid + " of " + domainName, e);
            return null;
        }
    }

    public static void updateObjectFromGUID(String domainName, String guid, ObjectClass objectClass, String dcName, boolean allMembers)
    {
        // A null class stores nothing. Otherwise the class's report id picks the listener, and so
        // the attributes read and the tables written.
        if (objectClass == null)
        {
            return;
        }
        update(domainName, objectClass.getReportId(), dcName, "(objectGUID=" + guidFilterValue(guid) + ")", allMembers);
    }

    public static void updateObjectFromSID(String domainName, String sid, String objClassName)
    {
        ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objClassName);
        if (objectClass != null)
        {
            // Refreshing by SID uses no domain controller override and no nested members.
            update(domainName, objectClass.getReportId(), null, "(objectSid=" + sid + ")", false);
        }
    }

    public static void updateComputerFromName(String domainName, String name, boolean allMembers)
    {
        ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass("computer");
        if (objectClass != null)
        {
            // The name is matched against sAMAccountName with a trailing "$", against dNSHostName,
            // or against name. For example, "PC1" also matches sAMAccountName=PC1$. Every match is
            // stored.
            update(domainName, objectClass.getReportId(), null,
                "(&(objectClass=computer)(|(sAMAccountName=" + name + "$)(dNSHostName=" + name + ")(name=" + name + ")))", allMembers);
        }
    }

    static void update(String domainName, Integer reportId, String dcName, String filter, boolean allMembers)
    {
        try
        {
            ObjectListener listener = newListener(reportId);
            // Without a usable listener the directory is never searched.
            if (listener == null)
            {
                return;
            }
            // The attributes searched for are the ones the listener asks for, so the values read
            // fit the rows it builds.
            ArrayList list = find(domainName, dcName, listener.getAttributeList(null), filter);
            if (list != null)
            {
                for (Object props : list)
                {
                    // Matches are stored one by one. A failure while storing ends the loop,
                    // because the catch is outside it, so later matches are not stored.
                    store(listener, (Properties) props, domainName);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to refresh object " + filter + " of " + domainName, e);
        }
    }

    /** Stores the object (its directory properties) in the tables of the report. */
    public static void updateObjects(Integer reportId, Properties props, String domainName, boolean allMembers)
    {
        try
        {
            ObjectListener listener = newListener(reportId);
            if (listener != null)
            {
                store(listener, props, domainName);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to store an object of report " + reportId, e);
        }
    }

    private static ObjectListener newListener(Integer reportId) throws Exception
    {
        // Each missing piece gives null: no report id, no report row, no CLASS_NAME, or a class
        // that is not an ObjectListener. A report whose class is only an ObjectUpdateTask
        // therefore cannot be refreshed here.
        if (reportId == null)
        {
            return null;
        }
        DataObject report = ObjectUpdateHandler.getReportDetails(reportId);
        if (report.isEmpty())
        {
            return null;
        }
        Row row = report.getFirstRow("ADSMReports");
        if (row.get("CLASS_NAME") == null)
        {
            return null;
        }
        Object task = Class.forName(((String) row.get("CLASS_NAME")).trim()).getDeclaredConstructor().newInstance();
        if (!(task instanceof ObjectListener))
        {
            return null;
        }
        ObjectListener listener = (ObjectListener) task;
        listener.init(row);
        return listener;
    }

    private static void store(ObjectListener listener, Properties props, String domainName) throws Exception
    {
        // The listener's domainName is set to the domain being refreshed before addRow is called.
        listener.domainName = domainName;
        Hashtable<String, ArrayList<Row>> tableRows = new Hashtable<String, ArrayList<Row>>();
        Hashtable<String, ArrayList<Row>> relationalRows = new Hashtable<String, ArrayList<Row>>();
        Object sid = props.get("objectSid");
        // objectSid can come as a collection. Its first element is used, and the SID goes to
        // addRow as text, or as null when it is absent.
        if (sid instanceof Collection && !((Collection) sid).isEmpty())
        {
            sid = ((Collection) sid).iterator().next();
        }
        // addRow fills both table maps. A new Integer-to-String table is made for each object.
        listener.addRow(props, sid == null ? null : sid.toString(), tableRows, relationalRows, new Hashtable<Integer, String>());
        // Both maps are replaced through the same listener.tableKey column.
        replace(tableRows, listener.tableKey);
        replace(relationalRows, listener.tableKey);
    }

    /** Replaces the stored rows of each object (by its key column) with the new ones. */
    private static void replace(Map<String, ArrayList<Row>> rowsByTable, String keyColumn) throws Exception
    {
        for (Map.Entry<String, ArrayList<Row>> entry : rowsByTable.entrySet())
        {
            String table = entry.getKey();
            ArrayList<Object> keys = new ArrayList<Object>();
            for (Row row : entry.getValue())
            {
                Object key = row.get(keyColumn);
                // Each key is collected once, and rows without a key are skipped.
                if (key != null && !keys.contains(key))
                {
                    keys.add(key);
                }
            }
            if (!keys.isEmpty())
            {
                // Stored rows whose key matches any new row are deleted before the add. If the
                // order were reversed, the new rows would be deleted too. When no row of a table
                // has a key, nothing is deleted and the rows are only added.
                DataAccess.delete(new Criteria(Column.getColumn(table, keyColumn), keys.toArray(), 8));
            }
            DataObject dobj = DataAccess.constructDataObject();
            for (Row row : entry.getValue())
            {
                dobj.addRow(row);
            }
            // A table with no new rows gets no add call, even though its matching stored rows may
            // already have been deleted.
            if (!dobj.isEmpty())
            {
                DataAccess.add(dobj);
            }
        }
    }
}
