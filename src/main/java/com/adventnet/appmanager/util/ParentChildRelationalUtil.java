package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Walks the monitor tree (AM_PARENTCHILDMAPPER): groups hold monitors and sub-groups, monitors hold
 * their components.
 */
public class ParentChildRelationalUtil
{
    /** The children of the monitor that are of the type given. */
    public static ArrayList<String> getListOfChildMonitors(int resourceId, String resourceType)
    {
        return new ArrayList<>(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceId), resourceType));
    }

    /**
     * Adds to ids every monitor below the group, sub-groups walked down; with includeGroups the
     * sub-groups themselves too.
     */
    public static void getAllChildMapper(Vector<String> ids, String groupId, boolean includeGroups)
    {
        walk(ids, groupId, includeGroups, new HashSet<String>());
    }

    private static void walk(Vector<String> ids, String parentId, boolean includeGroups, Set<String> seen)
    {
        if (!seen.add(parentId))
        {
            return;
        }
        for (List<String> row : DBUtil.getRows("SELECT mo.RESOURCEID, mo.TYPE FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo ON mo.RESOURCEID=pcm.CHILDID WHERE pcm.PARENTID=" + Long.parseLong(parentId.trim())))//No I18N
        {
            boolean group = "HAI".equals(row.get(1));//No I18N
            if ((!group || includeGroups) && !ids.contains(row.get(0)))
            {
                ids.add(row.get(0));
            }
            if (group)
            {
                walk(ids, row.get(0), includeGroups, seen);
            }
        }
    }

    /** Adds to ids every component below the monitor (children, their children ...). */
    public static void getAllChildwithParentMonitors(Vector<String> ids, String resourceId)
    {
        Set<String> seen = new HashSet<>();
        List<String> pending = new ArrayList<>();
        pending.add(resourceId);
        while (!pending.isEmpty())
        {
            String parent = pending.remove(0);
            if (!seen.add(parent))
            {
                continue;
            }
            for (String child : DBUtil.getChildMonitors(Integer.parseInt(parent.trim())))
            {
                if (!ids.contains(child))
                {
                    ids.add(child);
                }
                pending.add(child);
            }
        }
    }
}
