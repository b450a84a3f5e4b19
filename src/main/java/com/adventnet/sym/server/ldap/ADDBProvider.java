/*
 * Serves the AD objects the sync stored in the database, and both the listing and the name search
 * go through one breadth-first walk in collect. The walk starts at the parent's container, or at
 * the domain's root container when no parent GUID is given. It reads that container's child rows
 * through children and keeps rows of the requested type whose name matches. Unless one level was
 * asked for, it queues OUs and containers for the next round. Kept rows become Properties keyed by
 * the caller's attribute names through the column mapping, while getDomainGUID reads the
 * managed-domain record instead of the stored tree.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.factory.DCComputerAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The AD objects as the AD sync stored them: each object a ContainerADObjectRel row (NAME, GUID,
 * DN, LOCATION, RESOURCE_TYPE) in the Container of its parent (Container.GUID is the parent's
 * objectGUID; the domain's own container has CONTAINER_TYPE 5).
 */
public class ADDBProvider implements DCADAccessAPI, DCComputerAccessAPI {

    private static final ADDBProvider INSTANCE = new ADDBProvider();

    protected ADDBProvider() {
    }

    public static ADDBProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public List getADObjects(String domainName, int resourceType, String parentGuid, List attributeList, int level) throws Exception {
        // Level 1 becomes a one-level walk; any other level walks the whole subtree, with no name
        // filter.
        return collect(domainName, parentGuid, resourceType, attributeList, null, level == 1);
    }

    @Override
    public List searchAndFetchADObject(String domainName, String parentGuid, int resourceType, List attributeList, String searchValue, boolean oneLevel)
            throws Exception {
        return collect(domainName, parentGuid, resourceType, attributeList, searchValue, oneLevel);
    }

    @Override
    public String getDomainGUID(String domainName, Long customerID) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, 0, false);
        // Without a customer id the domain is matched by NetBIOS name alone, and the first
        // matching managed domain supplies the GUID.
        if (customerID != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
        }
        DataObject domainDO = SoMCoreUtil.getInstance().getManagedDomainDO(criteria);
        if (domainDO.isEmpty()) {
            throw new Exception("No managed domain " + domainName);
        }
        return (String) domainDO.getFirstValue("ManagedDomain", "GUID");
    }

    /** Walks down from the parent's container, one level or through every OU and container below it. */
    private List<Properties> collect(String domainName, String parentGuid, int resourceType, List attributeList, String searchValue, boolean oneLevel)
            throws Exception {
        List<Properties> objects = new ArrayList<>();
        Deque<String> containers = new ArrayDeque<>();
        // An empty string marks the domain root because ArrayDeque does not accept null elements;
        // it is turned back into null just below.
        containers.add(parentGuid == null ? "" : parentGuid);
        // The search text is lowered once so the match ignores case, e.g. "Sales" matches a row
        // named "EU-Sales-Team".
        String search = searchValue == null ? null : searchValue.toLowerCase();
        while (!containers.isEmpty()) {
            // poll takes the oldest entry, so objects of shallower containers come out before
            // deeper ones.
            String containerGuid = containers.poll();
            Iterator<?> rows = children(domainName, containerGuid.isEmpty() ? null : containerGuid).getRows("ContainerADObjectRel");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Read through Number so the column may come back as any numeric type.
                int type = ((Number) row.get("RESOURCE_TYPE")).intValue();
                String name = (String) row.get("NAME");
                // A row with no name is returned by a plain listing but never by a search.
                if (type == resourceType && (search == null || (name != null && name.toLowerCase().contains(search)))) {
                    objects.add(toProperties(row, attributeList));
                }
                // Only OUs (6) and containers (9) are descended into, and only when they have a
                // GUID to look their children up by. An OU that matches is both returned and
                // queued when OUs are the requested type.
                if (!oneLevel && (type == 6 || type == 9) && row.get("GUID") != null) {
                    containers.add((String) row.get("GUID"));
                }
            }
        }
        return objects;
    }

    private DataObject children(String domainName, String containerGuid) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
        query.addJoin(new Join("ContainerADObjectRel", "Container", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
        // Only ContainerADObjectRel columns are selected; the joined Container serves only to
        // filter.
        query.addSelectColumn(Column.getColumn("ContainerADObjectRel", "*"));
        Criteria criteria = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, 0, false);
        // The root is the domain's own container (type 5); any other container is found by the
        // parent's objectGUID.
        if (containerGuid == null) {
            criteria = criteria.and(new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), 5, 0));
        } else {
            criteria = criteria.and(new Criteria(Column.getColumn("Container", "GUID"), containerGuid, 0));
        }
        query.setCriteria(criteria);
        return SyMUtil.getPersistence().get(query);
    }

    private static Properties toProperties(Row row, List attributeList) {
        Properties props = new Properties();
        for (Object attribute : attributeList) {
            String column = column((String) attribute);
            // Unmapped attributes and null values are left out, since Properties cannot hold null,
            // so a result may have fewer keys than were requested.
            if (column != null && row.get(column) != null) {
                props.put(attribute, row.get(column));
            }
        }
        return props;
    }

    /**
     * Attribute names without a column here map to null.
     */
    private static String column(String attribute) {
        switch (attribute) {
            case "name":
                return "NAME";
            case "objectGUID":
                return "GUID";
            case "distinguishedName":
                return "DN";
            case "canonicalName":
                return "LOCATION";
            default:
                return null;
        }
    }
}
