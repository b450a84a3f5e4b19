package com.me.dc.configuration.api.v1.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Look-ups on configuration collections. An automated patch deployment (APD) collection is one
 * linked to its schedule task in CollnToAPDTaskRel (COLLECTION_ID, TASK_ID), the same way a WOL
 * task is linked in CollnToWOLTaskRel.
 */
public class ConfigurationUtilCore {

    public boolean isAPDCollection(Long collectionId) throws Exception {
        return !getAPDTaskRel(collectionId).isEmpty();
    }

    /** The schedule task of the APD collection, or null when it has none. */
    public Long getScheduleTaskIdFromCollectionId(Long collectionId) throws Exception {
        DataObject dobj = getAPDTaskRel(collectionId);
        if (dobj.isEmpty()) {
            return null;
        }
        return (Long) dobj.getFirstRow("CollnToAPDTaskRel").get("TASK_ID");
    }

    private DataObject getAPDTaskRel(Long collectionId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("CollnToAPDTaskRel", "COLLECTION_ID"), collectionId, 0);
        return SyMUtil.getPersistence().get("CollnToAPDTaskRel", crit);
    }
}
