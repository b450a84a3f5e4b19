/*
 * Merges incoming AD group maps into the customer's SoMSelectedADGroups rows. One read loads the
 * customer's rows, and each group is matched by GUID, then updated in place or added as a new row.
 * One update writes them all back.
 */
package com.me.dc.som.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.som.factory.SoMPolicyDao;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

/**
 * The AD groups chosen for the scope of management of a customer (SoMSelectedADGroups: CUSTOMER_ID,
 * GUID, NAME, DOMAIN_NETBIOS_NAME, DN, LOCATION), kept once per group GUID.
 */
public class SoMPolicyDAOUtil implements SoMPolicyDao {

    @Override
    public void addOrUpdateSelectedGroups(Long customerID, List selectedGroups, MultivaluedMap params) throws Exception {
        // A null or empty list returns before any database access.
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            return;
        }
        DataObject selected = SyMUtil.getPersistence().get("SoMSelectedADGroups",
                new Criteria(Column.getColumn("SoMSelectedADGroups", "CUSTOMER_ID"), customerID, 0));
        for (Object entry : selectedGroups) {
            Map<?, ?> group = (Map<?, ?>) entry;
            // The GUID is looked up only among rows already loaded for this customer, so another
            // customer's row with the same GUID is never touched.
            Row row = selected.getRow("SoMSelectedADGroups", new Criteria(Column.getColumn("SoMSelectedADGroups", "GUID"), group.get("guid"), 0));
            boolean exists = row != null;
            if (!exists) {
                row = new Row("SoMSelectedADGroups");
                row.set("CUSTOMER_ID", customerID);
                row.set("GUID", group.get("guid"));
            }
            // Descriptive fields are overwritten each time, so an absent key stores null.
            row.set("NAME", group.get("groupName"));
            row.set("DOMAIN_NETBIOS_NAME", group.get("domainName"));
            row.set("DN", group.get("distinguishedName"));
            row.set("LOCATION", group.get("canonicalPath"));
            if (exists) {
                selected.updateRow(row);
            } else {
                selected.addRow(row);
            }
        }
        SyMUtil.getPersistence().update(selected);
    }
}
