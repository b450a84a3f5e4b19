package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root-cause analysis across monitors: a child monitor's alarms that no health dependency
 * (AM_RCAMAPPER) ties to its parent still count for the parent's health.
 */
public class AMRCAnalyser
{
    /**
     * The worst alarm (1 critical, 4 warning) of the parent's children of the given types, not tied
     * to it in AM_RCAMAPPER, is applied to the parent's health attribute; nothing when none.
     */
    public void applyRCAforChildMOsNotInHealthDependency(int resourceId, int healthAttributeId, long time, List<String> childTypes)
    {
        if (childTypes.isEmpty())
        {
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add((long) resourceId);
        params.addAll(childTypes);
        String worst = DBUtil.getSingleValue("SELECT MIN(a.SEVERITY) FROM Alert a JOIN AM_PARENTCHILDMAPPER p ON a.SOURCE=CAST(p.CHILDID AS VARCHAR) JOIN AM_ManagedObject m ON m.RESOURCEID=p.CHILDID "//No I18N
                + "WHERE p.PARENTID=? AND a.SEVERITY IN (1,4) AND m.TYPE IN (" + String.join(",", Collections.nCopies(childTypes.size(), "?"))//No I18N
                + ") AND NOT EXISTS (SELECT 1 FROM AM_RCAMAPPER r WHERE r.PARENTRESOURCEID=p.PARENTID AND r.CHILDRESOURCEID=p.CHILDID)", params.toArray());//No I18N
        if (worst != null)
        {
            new AMThresholdApplier().applyThreshold(resourceId, healthAttributeId, Integer.parseInt(worst), time);
        }
    }
}
