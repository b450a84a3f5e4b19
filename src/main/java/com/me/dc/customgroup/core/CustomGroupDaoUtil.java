package com.me.dc.customgroup.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;

/**
 * Stored data of the custom groups: the filter (member query) of each dynamic group
 * (CustomGroupFilter, GROUP_RESOURCE_ID).
 */
public class CustomGroupDaoUtil {

    /** Removes the filters of the groups. */
    public static void deleteFilter(List<Long> cgResourceIDs) throws Exception {
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("CustomGroupFilter", "GROUP_RESOURCE_ID"), cgResourceIDs.toArray(new Long[0]), 8));
    }
}
