package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Ties the attributes of monitors that depend on each other (AM_RCAMAPPER), by the attribute
 * dependencies of their types (AM_ATTRIBUTESDEPENDENCY: a parent attribute and a child one).
 */
public class AMAttributesDependencyAdder
{
    /** For a child monitor put under a parent monitor: each dependency between their types' attributes, once. */
    public void addDependentAttributes(int parentId, int childId)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID) "//No I18N
                    + "SELECT ?, d.PARENTID, ?, d.CHILDID FROM AM_ATTRIBUTESDEPENDENCY d JOIN AM_ATTRIBUTES pa ON pa.ATTRIBUTEID=d.PARENTID JOIN AM_ATTRIBUTES ca ON ca.ATTRIBUTEID=d.CHILDID "//No I18N
                    + "WHERE pa.RESOURCETYPE=(SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=?) AND ca.RESOURCETYPE=(SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=?) "//No I18N
                    + "AND NOT EXISTS (SELECT 1 FROM AM_RCAMAPPER r WHERE r.PARENTRESOURCEID=? AND r.PARENT_RESOURCEATTRIBUTEMAPPERID=d.PARENTID AND r.CHILDRESOURCEID=? AND r.CHILD_RESOURCEATTRIBUTEMAPPERID=d.CHILDID)",//No I18N
                    (long) parentId, (long) childId, (long) parentId, (long) childId, (long) parentId, (long) childId);
        }
        catch (Exception e)
        {
            AMLog.debug("AMAttributesDependencyAdder : addDependentAttributes " + parentId + "," + childId + " : " + e.getMessage());//No I18N
        }
    }

    /** Ties the monitor's own dependent attributes (AM_ATTRIBUTESDEPENDENCY within its type), and those with each of its children. */
    public void addInterDependentAttributes(int resourceId)
    {
        addDependentAttributes(resourceId, resourceId);
        for (String child : DBUtil.getChildIdsFromParentChildMapper(resourceId))
        {
            addDependentAttributes(resourceId, Integer.parseInt(child.trim()));
        }
    }

    /** Removes every dependency tie (AM_RCAMAPPER) the monitor has, as parent or child. */
    public void deleteInterDependantAttributes(int resourceId)
    {
        try
        {
            DBUtil.update("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=? OR CHILDRESOURCEID=?", (long) resourceId, (long) resourceId);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("AMAttributesDependencyAdder : deleteInterDependantAttributes " + resourceId + " : " + e.getMessage());//No I18N
        }
    }
}
