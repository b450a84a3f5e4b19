/*
 * Tracks and drives the AD sync of managed domains. The status readers go through getSynchStatus
 * and hasStatus or the stored-object query, and they turn read failures into false or 0, so
 * callers see no status instead of an exception. The writers upsert one row per domain and
 * resource type and only log their own failures. executeNow starts a sync by sending one LDAP
 * request per domain that holds a query for each resource type. It stores the returned service id
 * on the domain's type-5 task row, which updateServiceInfoFailure later uses to fail those tasks.
 * ADComputerSyncExecutor reuses the package-private hasStatus and hasSyncData with resource type
 * 1.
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
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * State of the AD sync of the managed domains, kept per domain and resource type in
 * DomainSynchStatus (RESOURCE_ID is the domain, RESOURCE_TYPE, LAST_SYNCH_TIME, SYNCH_STATUS:
 * 1 completed, 2 in progress, 3 failed), and the state of the running sync task in
 * DomainSynchTaskProps (RESOURCE_ID, RESOURCE_TYPE, SYNCH_START_TIME, SYNCH_END_TIME, TASK_STATUS:
 * 5000 requested, 5002 completed, 5004 in progress, 5006 failed, ERROR_CODE, LAST_UPDATED_TIME,
 * SERVICE_ID of the LDAP request).
 */
public class DomainSynchExecutor {

    /**
     * Values of DomainSynchStatus.SYNCH_STATUS, package-private so ADComputerSyncExecutor can pass
     * them to hasStatus.
     */
    static final int SYNC_COMPLETED = 1;
    static final int SYNC_IN_PROGRESS = 2;
    static final int SYNC_FAILED = 3;

    private static final Logger LOGGER = Logger.getLogger("SoMLogger");

    /** The domain's sync rows of the resource type (every type when null) with the status (any when null). */
    DataObject getSynchStatus(Long domainID, Integer resourceType, Integer status) throws Exception {
        // The domain is always matched; each non-null filter narrows the result with an extra and.
        Criteria criteria = new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_ID"), domainID, 0);
        if (resourceType != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_TYPE"), resourceType, 0));
        }
        if (status != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("DomainSynchStatus", "SYNCH_STATUS"), status, 0));
        }
        return SyMUtil.getPersistence().get("DomainSynchStatus", criteria);
    }

    /**
     * True when at least one row matches. A read error is logged and reads as false, so
     * isDomainsFirstSync then answers true.
     */
    boolean hasStatus(Long domainID, Integer resourceType, int status) {
        try {
            return !getSynchStatus(domainID, resourceType, status).isEmpty();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the AD sync status of domain " + domainID, ex);
            return false;
        }
    }

    /** True until a sync of the domain has completed once. */
    public boolean isDomainsFirstSync(Long domainID) {
        // With no type filter, one completed resource type is enough. For example, a domain whose
        // computers completed and whose users failed is not on its first sync, and it also counts
        // as failed.
        return !hasStatus(domainID, null, SYNC_COMPLETED);
    }

    public boolean isADSynchInProgress(Long domainID) {
        return hasStatus(domainID, null, SYNC_IN_PROGRESS);
    }

    public boolean isADSynchFailed(Long domainID) {
        return hasStatus(domainID, null, SYNC_FAILED);
    }

    /** Whether the sync has stored objects of the domain (NetBIOS name). */
    public boolean hasSyncData(String domainName) {
        return hasSyncData(domainName, null);
    }

    boolean hasSyncData(String domainName, Integer resourceType) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
            // Stored objects are tied to the domain through the NetBIOS name of the joined
            // Container.
            query.addJoin(new Join("ContainerADObjectRel", "Container", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ContainerADObjectRel", "*"));
            Criteria criteria = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, 0, false);
            if (resourceType != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), resourceType, 0));
            }
            query.setCriteria(criteria);
            return !SyMUtil.getPersistence().get(query).isEmpty();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the AD objects stored for domain " + domainName, ex);
            return false;
        }
    }

    /** When the resource type of the domain was last synced; 0 when never. */
    public Long getLastSynchTime(Long domainID, int resourceType) {
        try {
            DataObject status = getSynchStatus(domainID, resourceType, null);
            // A missing row and a null LAST_SYNCH_TIME both give 0.
            Object time = status.isEmpty() ? null : status.getFirstValue("DomainSynchStatus", "LAST_SYNCH_TIME");
            return time == null ? 0L : ((Number) time).longValue();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the last sync time of domain " + domainID, ex);
            return 0L;
        }
    }

    public void updateResourceSynchStatus(Long domainID, int resourceType, Long lastSynchTime, int status) {
        try {
            // The existing row is looked up regardless of status so that one row per domain and
            // type is kept. All four values are overwritten, or a new row is added when none
            // exists.
            DataObject statusDO = getSynchStatus(domainID, resourceType, null);
            boolean exists = !statusDO.isEmpty();
            Row row = exists ? statusDO.getFirstRow("DomainSynchStatus") : new Row("DomainSynchStatus");
            row.set("RESOURCE_ID", domainID);
            row.set("RESOURCE_TYPE", resourceType);
            row.set("LAST_SYNCH_TIME", lastSynchTime);
            row.set("SYNCH_STATUS", status);
            if (exists) {
                statusDO.updateRow(row);
                SyMUtil.getPersistence().update(statusDO);
            } else {
                statusDO.addRow(row);
                SyMUtil.getPersistence().add(statusDO);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to store the sync status of domain " + domainID, ex);
        }
    }

    public void updateDomainTaskProps(Long domainID, Long startTime, Long endTime, int resourceType, int taskStatus, Long lastUpdatedTime,
                                      Long serviceID) {
        // Passes a null error code, so ERROR_CODE keeps whatever is stored.
        updateDomainTaskProps(domainID, startTime, endTime, resourceType, taskStatus, null, lastUpdatedTime, serviceID);
    }

    /** Sets the given values (null ones are left as they are) on the task row of the domain and resource type. */
    public void updateDomainTaskProps(Long domainID, Long startTime, Long endTime, int resourceType, int taskStatus, Integer errorCode,
                                      Long lastUpdatedTime, Long serviceID) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("DomainSynchTaskProps", "RESOURCE_ID"), domainID, 0)
                    .and(new Criteria(Column.getColumn("DomainSynchTaskProps", "RESOURCE_TYPE"), resourceType, 0));
            DataObject props = SyMUtil.getPersistence().get("DomainSynchTaskProps", criteria);
            boolean exists = !props.isEmpty();
            Row row = exists ? props.getFirstRow("DomainSynchTaskProps") : new Row("DomainSynchTaskProps");
            row.set("RESOURCE_ID", domainID);
            row.set("RESOURCE_TYPE", resourceType);
            // TASK_STATUS is always overwritten; the other values change only when given, and a
            // new row gets only the given ones.
            setTaskValues(row, startTime, endTime, taskStatus, errorCode, lastUpdatedTime, serviceID);
            if (exists) {
                props.updateRow(row);
                SyMUtil.getPersistence().update(props);
            } else {
                props.addRow(row);
                SyMUtil.getPersistence().add(props);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to store the sync task of domain " + domainID, ex);
        }
    }

    /** As updateDomainTaskProps, and the same values on the task rows of the domain's other resource types. */
    public void updateAllDomainsTaskProps(Long domainID, Long startTime, Long endTime, int resourceType, int taskStatus, Integer errorCode,
                                          Long lastUpdatedTime, Long serviceID) {
        // This first upserts the given type's row, creating it if needed, then rereads every task
        // row of the domain and sets the same values again. Rows of other types are only updated,
        // never created. For example, with rows for types 5 and 1 and a call for type 2, a row for
        // 2 is added and then rows 1, 2 and 5 all get the values.
        updateDomainTaskProps(domainID, startTime, endTime, resourceType, taskStatus, errorCode, lastUpdatedTime, serviceID);
        try {
            DataObject props = SyMUtil.getPersistence().get("DomainSynchTaskProps",
                    new Criteria(Column.getColumn("DomainSynchTaskProps", "RESOURCE_ID"), domainID, 0));
            for (Iterator<?> it = props.getRows("DomainSynchTaskProps"); it.hasNext();) {
                Row row = (Row) it.next();
                setTaskValues(row, startTime, endTime, taskStatus, errorCode, lastUpdatedTime, serviceID);
                props.updateRow(row);
            }
            // One update after the loop writes every changed row together.
            SyMUtil.getPersistence().update(props);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to store the sync tasks of domain " + domainID, ex);
        }
    }

    private static void setTaskValues(Row row, Long startTime, Long endTime, int taskStatus, Integer errorCode, Long lastUpdatedTime, Long serviceID) {
        row.set("TASK_STATUS", taskStatus);
        if (startTime != null) {
            row.set("SYNCH_START_TIME", startTime);
        }
        if (endTime != null) {
            row.set("SYNCH_END_TIME", endTime);
        }
        if (errorCode != null) {
            row.set("ERROR_CODE", errorCode);
        }
        if (lastUpdatedTime != null) {
            row.set("LAST_UPDATED_TIME", lastUpdatedTime);
        }
        if (serviceID != null) {
            row.set("SERVICE_ID", serviceID);
        }
    }

    public void removeDomainTaskProps(Long domainID) {
        try {
            // Deletes the task rows of all resource types of the domain.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("DomainSynchTaskProps", "RESOURCE_ID"), domainID, 0));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to remove the sync task of domain " + domainID, ex);
        }
    }

    /** Whether a full sync still runs for some domain (the SoM parameter fullSyncDomains lists them). */
    public boolean isFullADSynchInProgress() {
        String domains = SoMCoreUtil.getSoMParameter("fullSyncDomains");
        // A blank or whitespace-only parameter counts as no full sync running.
        return domains != null && !domains.trim().isEmpty();
    }

    /** The LDAP request (service) failed: its sync tasks fail. */
    public void updateServiceInfoFailure(Long serviceId) {
        // Without a service id no task row can be matched.
        if (serviceId == null) {
            return;
        }
        try {
            DataObject props = SyMUtil.getPersistence().get("DomainSynchTaskProps",
                    new Criteria(Column.getColumn("DomainSynchTaskProps", "SERVICE_ID"), serviceId, 0));
            for (Iterator<?> it = props.getRows("DomainSynchTaskProps"); it.hasNext();) {
                Row row = (Row) it.next();
                // Only the status turns to failed (5006); times, error code and service id stay as
                // stored.
                row.set("TASK_STATUS", 5006);
                props.updateRow(row);
            }
            SyMUtil.getPersistence().update(props);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to mark the AD request " + serviceId + " failed", ex);
        }
    }

    /**
     * Syncs the domains (domainIDs) now: one request per domain reads its domain object, OUs,
     * containers, groups, computers and users (all of them when updateType is 5000, else what changed
     * since the last sync). A domain whose controller can't be reached gets its task failed with the
     * error code.
     */
    public void executeNow(Properties taskProperties) {
        List<?> domainIDs = (List<?>) taskProperties.get("domainIDs");
        Object updateType = taskProperties.get("updateType");
        // A missing updateType makes a full sync (5000), which sends 0 as every type's
        // LastSynchTime.
        int taskStatus = updateType == null ? 5000 : ((Number) updateType).intValue();
        LDAPConstructor constructor = new LDAPConstructor();
        for (Object id : domainIDs) {
            Long domainID = ((Number) id).longValue();
            try {
                Properties domainProps = DomainHandler.getInstance().getDomainInfo(domainID);
                // Searches start at the domain's GUID unless it is missing ("--") or isGUIDEmpty
                // is set. In that case the DN is built from the DNS name: "corp.example.com"
                // becomes "corp,DC=example,DC=com" after the replace and
                // "DC=corp,DC=example,DC=com" with the prefix.
                String guid = domainProps.getProperty("GUID", "--");
                String base = guid.equals("--") || Boolean.TRUE.equals(taskProperties.get("isGUIDEmpty"))
                        ? "DC=" + domainProps.getProperty("AD_DOMAIN_NAME", "").replace(".", ",DC=") : guid;
                List<LDAPQueryData> queries = new LinkedList<>();
                // One query per type in this order: domain, OU, container, group, computer, user.
                // Each carries its own last sync time, and a type that never synced gets 0.
                for (int resourceType : new int[]{5, 6, 9, 7, 1, 2}) {
                    LDAPFilter filter = constructor.createLDAPFilter(resourceType, 0);
                    filter.addFilterParam("LastSynchTime", taskStatus == 5000 ? "0" : String.valueOf(getLastSynchTime(domainID, resourceType)));
                    queries.add(constructor.createLDAPQueryData(201, base, domainProps, filter));
                }
                Object customer = domainProps.get("CUSTOMER_ID");
                // Read through toString so any stored type converts; a missing customer gives
                // null.
                Long customerId = customer == null ? null : Long.valueOf(customer.toString());
                Long serviceID = new LDAPRequestHandler().sendLDAPRequest(constructor.createLDAPRequestData(200, queries), customerId);
                // The task is recorded under type 5 only, with the start time now and end time,
                // error code and last-updated time left as they are. The service id lets
                // updateServiceInfoFailure find this row later.
                updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 5, taskStatus, null, serviceID);
            } catch (LDAPException ex) {
                LOGGER.log(Level.WARNING, "AD sync of domain " + domainID + " failed: " + ex.getMessage());
                // An unreachable controller fails the domain's type-5 task with the error code,
                // which LDAPErrorHandler also stores. The loop then goes on to the next domain.
                updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 5, 5006, ex.getErrorCode(), null, null);
                new LDAPErrorHandler().updateErrorCodeInDB(domainID, ex.getErrorCode());
            } catch (Exception ex) {
                // Any other failure is only logged; no task row is written, so the domain's task
                // state stays unchanged.
                LOGGER.log(Level.SEVERE, "AD sync of domain " + domainID + " could not start", ex);
            }
        }
    }
}
