/* Stand-in for the framework class com.me.devicemanagement.framework.server.admin.DomainHandler: the managed domains
   (table ManagedDomain joined to Resource by RESOURCE_ID). */
package com.me.devicemanagement.framework.server.admin;

import com.me.devicemanagement.framework.server.util.DBUtil;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;

public class DomainHandler {

    private static final DomainHandler INSTANCE = new DomainHandler();

    public static DomainHandler getInstance() {
        return INSTANCE;
    }

    /** The columns of the domain's ManagedDomain row (GUID, AD_DOMAIN_NAME ...) and its Resource NAME. */
    public Properties getDomainInfo(Long domainId) throws SyMException {
        Properties p = new Properties();
        Row domain;
        Object name;
        try {
            domain = DBUtil.getRowFromDB("ManagedDomain", "RESOURCE_ID", domainId);
            name = DBUtil.getValueFromDB("Resource", "RESOURCE_ID", domainId, "NAME");
        } catch (Exception e) {
            throw new SyMException(1002, "Reading domain " + domainId + " failed", e);
        }
        if (domain != null) {
            for (Object col : domain.getColumns()) {
                Object v = domain.get((String) col);
                if (v != null) {
                    p.put(col, v.toString());
                }
            }
        }
        if (name != null) {
            p.setProperty("NAME", name.toString());
        }
        return p;
    }
}
