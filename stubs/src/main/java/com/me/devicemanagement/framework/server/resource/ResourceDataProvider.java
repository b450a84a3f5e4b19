/* Stand-in for the framework class com.me.devicemanagement.framework.server.resource.ResourceDataProvider: rows of the
   Resource table. */
package com.me.devicemanagement.framework.server.resource;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

public class ResourceDataProvider {

    public static Row getResourceRowAlone(Long resourceId) throws Exception {
        return DBUtil.getRowFromDB("Resource", "RESOURCE_ID", resourceId);
    }

    public static String getResourceName(Long resourceId) throws Exception {
        Object name = DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceId, "NAME");
        return name == null ? null : name.toString();
    }
}
