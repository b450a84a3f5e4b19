package com.adventnet.sym.server.activedir.connect;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The computers (distribution servers) that reach a domain controller for the server
 * (ADConnectorDetails: RESOURCE_ID, DOMAIN_NETBIOS_NAME).
 */
public final class ADConnectorUtil {

    private ADConnectorUtil() {
    }

    /** The computer no longer connects to AD for the server. */
    public static void removeADConnector(Long resourceID) throws Exception {
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("ADConnectorDetails", "RESOURCE_ID"), resourceID, 0));
    }
}
