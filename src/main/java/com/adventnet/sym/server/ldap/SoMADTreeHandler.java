/*
 * Builds select queries over the stored AD tree tables and runs them through the persistence
 * layer, returning the rows as a DataObject. Each public method narrows its rows to one customer
 * and domain through scope, applied to the table that carries CUSTOMER_ID and DOMAIN_NETBIOS_NAME.
 * For the group tables that table is ADGroupDetails; for containers and their objects it is
 * Container. A caller's extra criteria is ANDed onto that scope, and null adds no condition.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Reads the AD tree that the sync stored, always within one customer's domain: containers
 * (Container), the objects in them (ContainerADObjectRel), groups (ADGroupDetails), group
 * members (ADGroupMembersRel) and the pending member fetches (ADGroupMembersSyncStatus,
 * ADSubGroupMembersSyncStatus).
 */
public class SoMADTreeHandler {

    /**
     * Both columns are compared with comparator code 0. The caller's criteria is ANDed after the
     * scope, so with null only customer and domain apply.
     */
    private static Criteria scope(String table, Long customerId, String domainName, Criteria criteria) {
        Criteria scope = new Criteria(Column.getColumn(table, "CUSTOMER_ID"), customerId, 0)
                .and(new Criteria(Column.getColumn(table, "DOMAIN_NETBIOS_NAME"), domainName, 0, false));
        return criteria == null ? scope : scope.and(criteria);
    }

    /**
     * Selects all columns of the named tables only; a joined table that is not named limits the
     * rows but adds no columns. The criteria given here replaces any criteria set on the query
     * before.
     */
    private static DataObject get(SelectQuery query, Criteria criteria, String... tables) throws DataAccessException {
        for (String table : tables) {
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        query.setCriteria(criteria);
        return SyMUtil.getPersistence().get(query);
    }

    /** Rows of the table joined to the group (GROUP_ID to ADGroupDetails.ADGROUP_ID) of the customer's domain. */
    private static DataObject getByGroup(String table, Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        // With this inner join, rows whose GROUP_ID matches no ADGroupDetails row are never
        // returned, and the scope is tested on the group's columns.
        query.addJoin(new Join(table, "ADGroupDetails", new String[]{"GROUP_ID"}, new String[]{"ADGROUP_ID"}, Join.INNER_JOIN));
        return get(query, scope("ADGroupDetails", customerId, domainName, criteria), table);
    }

    public DataObject getADGroupMembersSyncStatus(Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        return getByGroup("ADGroupMembersSyncStatus", customerId, domainName, criteria);
    }

    public DataObject getADSubGroupMembersSyncStatus(Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        return getByGroup("ADSubGroupMembersSyncStatus", customerId, domainName, criteria);
    }

    public DataObject getADGroupMembersRel(Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        return getByGroup("ADGroupMembersRel", customerId, domainName, criteria);
    }

    /** The group member rows whose member (ContainerADObjectRel.ADOBJECT_ID) is of one of the types. */
    public DataObject getADGroupMembersByResourceType(Long customerId, String domainName, Integer[] resourceTypes, Criteria criteria)
            throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADGroupMembersRel"));
        query.addJoin(new Join("ADGroupMembersRel", "ADGroupDetails", new String[]{"GROUP_ID"}, new String[]{"ADGROUP_ID"}, Join.INNER_JOIN));
        // The second inner join ties each member to its object row so that RESOURCE_TYPE can be
        // tested; members with no ContainerADObjectRel row drop out.
        query.addJoin(new Join("ADGroupMembersRel", "ContainerADObjectRel", new String[]{"MEMBER_ID"}, new String[]{"ADOBJECT_ID"}, Join.INNER_JOIN));
        Criteria typeCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), resourceTypes, 8);
        // The type condition is ANDed with the caller's criteria before scoping, and both the
        // member rows and their object rows are returned.
        return get(query, scope("ADGroupDetails", customerId, domainName, criteria == null ? typeCriteria : criteria.and(typeCriteria)),
                "ADGroupMembersRel", "ContainerADObjectRel");
    }

    public DataObject getADGroupDetailsDO(Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        return get(new SelectQueryImpl(Table.getTable("ADGroupDetails")), scope("ADGroupDetails", customerId, domainName, criteria), "ADGroupDetails");
    }

    /** The objects with their containers. */
    public DataObject getADObjectRelDO(Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
        query.addJoin(new Join("ContainerADObjectRel", "Container", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
        // Objects are limited by their container's customer and domain, and the columns of both
        // tables are returned.
        return get(query, scope("Container", customerId, domainName, criteria), "ContainerADObjectRel", "Container");
    }

    public DataObject getADContainerDO(Long customerId, String domainName, Criteria criteria) throws DataAccessException {
        return get(new SelectQueryImpl(Table.getTable("Container")), scope("Container", customerId, domainName, criteria), "Container");
    }
}
