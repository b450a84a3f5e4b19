/*
 * Reads a group's stored members and refreshes groups from the directory; both methods are static
 * and share no state. getChildObjects makes two queries: it first collects the member GUIDs stored
 * for the group, then reads the rows with those GUIDs from the base table of the requested child
 * class and turns each row into a map. updateGroups hands each SID to
 * ObjectUpdateUtil.updateObjectFromSID, which reads the group from the domain and replaces its
 * stored rows.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Group members as stored (ADSMGroupMembers: OBJECT_GUID of the group,
 * GROUP_MEMBER_OBJECTGUID of the member), and refreshing groups from the directory.
 */
public class GroupHandler
{
    private static final Logger LOGGER = Logger.getLogger("ReportLogger");

    private GroupHandler()
    {
    }

    /**
     * The stored members of the group (found by the column, OBJECT_GUID) that are of the child
     * class, as maps shaped like OUHandler.getChildObjects gives.
     */
    public static ArrayList getChildObjects(String domainName, String childObjectClass, String groupValue, String columnName)
    {
        ArrayList objectsList = new ArrayList();
        try
        {
            // The caller chooses the ADSMGroupMembers column that the group value is matched
            // against, so the same lookup works for any identifying column of the group.
            DataObject members = DataAccess.get("ADSMGroupMembers", new Criteria(Column.getColumn("ADSMGroupMembers", columnName), groupValue, 0));
            ArrayList<Object> memberGuids = new ArrayList<Object>();
            Iterator rows = members.getRows("ADSMGroupMembers");
            while (rows.hasNext())
            {
                memberGuids.add(((Row) rows.next()).get("GROUP_MEMBER_OBJECTGUID"));
            }
            ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(childObjectClass);
            // An unknown child class and a group with no stored members both give an empty list,
            // and the second query is never made.
            if (memberGuids.isEmpty() || objectClass == null)
            {
                return objectsList;
            }
            String tableName = objectClass.getBaseTable();
            // All the member GUIDs go into one criteria, so a single query reads every child row.
            // The result follows the table's order, not the order of the member list.
            DataObject children = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), memberGuids.toArray(), 8));
            Iterator childRows = children.getRows(tableName);
            while (childRows.hasNext())
            {
                Row row = (Row) childRows.next();
                HashMap objectMap = new HashMap();
                objectMap.put("OBJECT_GUID", row.get("OBJECT_GUID"));
                objectMap.put("SID_STRING", row.get("SID_STRING"));
                // Users keep their own SAM_ACCOUNT_NAME. For groups, NAME fills both
                // SAM_ACCOUNT_NAME and NAME, so callers can read SAM_ACCOUNT_NAME for either
                // class. Any other class gets neither key.
                if (childObjectClass.equalsIgnoreCase("user"))
                {
                    objectMap.put("SAM_ACCOUNT_NAME", row.get("SAM_ACCOUNT_NAME"));
                }
                else if (childObjectClass.equalsIgnoreCase("group"))
                {
                    objectMap.put("SAM_ACCOUNT_NAME", row.get("NAME"));
                    objectMap.put("NAME", row.get("NAME"));
                }
                objectMap.put("DISTINGUISHED_NAME", row.get("DISTINGUISHED_NAME"));
                objectsList.add(objectMap);
            }
        }
        catch (Exception e)
        {
            // On a failure the error is logged and the maps built before it are still returned.
            LOGGER.log(Level.WARNING, "Unable to read the members of group " + groupValue, e);
        }
        return objectsList;
    }

    /** Reads the groups of the SIDs from the domain and stores them. */
    public static void updateGroups(String domainName, String[] groupSIDs)
    {
        if (groupSIDs == null)
        {
            return;
        }
        // Each SID is refreshed on its own, so a SID that is not found does not stop the others.
        for (String sid : groupSIDs)
        {
            ObjectUpdateUtil.updateObjectFromSID(domainName, sid, "group");
        }
    }
}
