package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The audit policy ("Event Audit" settings) of a domain's group policies as last read from the
 * domain, kept in AUDDomainAuditPolicy (DOMAIN_NAME, GPO_GUID, POLICY_NAME, POLICY_VALUE), and
 * the event log details of audited machines (AUDDCEventLogProps by DOMAIN_CONTROLLER_ID,
 * AUDCompEventLogProps by OBJECT_GUID).
 */
public class PolicyHandler
{
    private static final Logger LOGGER = Logger.getLogger(PolicyHandler.class.getName());
    private static final String POLICY_TABLE = "AUDDomainAuditPolicy";
    /** The Default Domain Policy and the Default Domain Controllers Policy. */
    public static final String DEFAULT_DOMAIN_POLICY = "{31B2F340-016D-11D2-945F-00C04FB984F9}";
    public static final String DEFAULT_DC_POLICY = "{6AC1786C-016F-11D2-945F-00C04fB984F9}";
    /** The status stored for machines whose event log details can't be read from this host. */
    public static final String EVENT_LOG_PROPS_UNAVAILABLE = "adap.PolicyHandler.event_log_props_unavailable";

    public PolicyHandler()
    {
    }

    /** Reads the audit policy of the domain's default policies from the domain and stores it. */
    public static void addAuditPolicy(String domainName)
    {
        addAuditPolicy(domainName, DEFAULT_DOMAIN_POLICY);
        addAuditPolicy(domainName, DEFAULT_DC_POLICY);
    }

    /** Reads the audit policy of the group policy from the domain and stores it. */
    public static void addAuditPolicy(String domainName, String gpoGuid)
    {
        try
        {
            Hashtable status = ADHandler.getPolicyStatus(domainName, "Event Audit", "GET", gpoGuid, AuditGPOCsvWriter.getInstance(), "true");
            store(domainName, gpoGuid, status);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the audit policy " + gpoGuid + " of " + domainName, e);
        }
    }

    private static void store(String domainName, String gpoGuid, Hashtable status) throws Exception
    {
        Criteria crit = new Criteria(Column.getColumn(POLICY_TABLE, "DOMAIN_NAME"), domainName, 0, false)
            .and(new Criteria(Column.getColumn(POLICY_TABLE, "GPO_GUID"), gpoGuid, 0, false));
        DataAccess.delete(crit);
        if (status == null)
        {
            return;
        }
        DataObject dobj = DataAccess.constructDataObject();
        for (Object entryObj : status.entrySet())
        {
            Map.Entry entry = (Map.Entry) entryObj;
            if ("Errors".equals(entry.getKey()))
            {
                continue;
            }
            Row row = new Row(POLICY_TABLE);
            row.set("DOMAIN_NAME", domainName);
            row.set("GPO_GUID", gpoGuid);
            row.set("POLICY_NAME", String.valueOf(entry.getKey()));
            row.set("POLICY_VALUE", String.valueOf(entry.getValue()));
            dobj.addRow(row);
        }
        if (!dobj.isEmpty())
        {
            DataAccess.add(dobj);
        }
    }

    /** Writes the audit policy the product needs into the group policy of the domain. */
    public void writeAuditPolicy(String domainName, String gpoGuid) throws Exception
    {
        Hashtable result = ADHandler.getPolicyStatus(domainName, "Event Audit", "PUT", gpoGuid, AuditGPOCsvWriter.getInstance(), "true");
        if (result != null && result.get("Errors") != null)
        {
            throw new Exception(String.valueOf(result.get("Errors")));
        }
    }

    /**
     * Whether every audit category of the group policy audits something (a value other than 0
     * or "No Auditing"), as stored; read again from the domain when refresh is set.
     */
    public boolean getAuditPolicy(String domainName, String gpoGuid, boolean refresh)
    {
        if (refresh)
        {
            addAuditPolicy(domainName, gpoGuid);
        }
        try
        {
            Criteria crit = new Criteria(Column.getColumn(POLICY_TABLE, "DOMAIN_NAME"), domainName, 0, false)
                .and(new Criteria(Column.getColumn(POLICY_TABLE, "GPO_GUID"), gpoGuid, 0, false));
            DataObject dobj = DataAccess.get(POLICY_TABLE, crit);
            if (dobj.isEmpty())
            {
                return false;
            }
            Iterator rows = dobj.getRows(POLICY_TABLE);
            while (rows.hasNext())
            {
                String value = String.valueOf(((Row) rows.next()).get("POLICY_VALUE")).trim();
                if (value.isEmpty() || value.equals("0") || value.equalsIgnoreCase("No Auditing"))
                {
                    return false;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the stored audit policy of " + domainName, e);
            return false;
        }
    }

    /** getAuditPolicy for the default domain. */
    public boolean getDefaultAuditPolicy(String gpoGuid, boolean refresh)
    {
        try
        {
            String domainName = DomainDetailsAPI.getDefaultDomainName();
            return domainName != null && !domainName.isEmpty() && getAuditPolicy(domainName, gpoGuid, refresh);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the default domain", e);
            return false;
        }
    }

    /** The DOMAIN_CONTROLLER_ID of the domain controller, or -1. */
    public static long getDCID(String dcName, String domainName)
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_CONTROLLER_NAME"), dcName, 0, false)
                .and(new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_NAME"), domainName, 0, false));
            DataObject dobj = DataAccess.get(DomainHandler.tableDCName, crit);
            if (!dobj.isEmpty())
            {
                return Long.parseLong(dobj.getFirstValue(DomainHandler.tableDCName, "DOMAIN_CONTROLLER_ID").toString());
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to find domain controller " + dcName, e);
        }
        return -1L;
    }

    /**
     * Refreshes the stored event log details of the domain's domain controllers (type 1) or of
     * its other audited machines, one machine by name or "all". The details come only from the
     * machines' own event log service; where that can't be reached the row records so in
     * ERROR_CODE and the shown values stay empty.
     */
    public static void addEventLogPropsToDB(String domainName, String machineName, long machineType) throws Exception
    {
        boolean dc = machineType == 1L;
        String source = dc ? DomainHandler.tableDCName : "ADSMComputerGeneralDetails";
        String key = dc ? "DOMAIN_CONTROLLER_ID" : "OBJECT_GUID";
        String props = dc ? DomainHandler.tableEventDCProps : DomainHandler.tableComputerEventProps;
        Criteria crit = new Criteria(Column.getColumn(source, "DOMAIN_NAME"), domainName, 0, false);
        if (machineName != null && !"all".equalsIgnoreCase(machineName))
        {
            crit = crit.and(new Criteria(Column.getColumn(source, dc ? "DOMAIN_CONTROLLER_NAME" : "NAME"), machineName, 0, false));
        }
        Iterator machines = DataAccess.get(source, crit).getRows(source);
        while (machines.hasNext())
        {
            Object id = ((Row) machines.next()).get(key);
            DataObject existing = DataAccess.get(props, new Criteria(Column.getColumn(props, key), id, 0));
            Row row = existing.isEmpty() ? new Row(props) : existing.getFirstRow(props);
            row.set(key, id);
            row.set("ERROR_CODE", EVENT_LOG_PROPS_UNAVAILABLE);
            if (existing.isEmpty())
            {
                existing.addRow(row);
                DataAccess.add(existing);
            }
            else
            {
                existing.updateRow(row);
                DataAccess.update(existing);
            }
        }
    }
}
