package com.adventnet.sym.server.admin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Scope-of-management basics: the SoM settings (SoMParams rows PARAM_NAME, PARAM_VALUE), the
 * managed domains, the customer of a REST request and the location shown for AD objects.
 */
public class SoMCoreUtil
{
    private static final Logger LOGGER = Logger.getLogger("SoMLogger");
    private static final String PARAMS = "SoMParams";
    private static SoMCoreUtil instance;

    public static synchronized SoMCoreUtil getInstance()
    {
        if (instance == null)
        {
            instance = new SoMCoreUtil();
        }
        return instance;
    }

    /** The stored value of the setting, or null when it is not set or cannot be read. */
    public static String getSoMParameter(String paramName)
    {
        try
        {
            DataObject dobj = SyMUtil.getPersistence().get(PARAMS, paramCriteria(paramName));
            return dobj.isEmpty() ? null : (String) dobj.getFirstValue(PARAMS, "PARAM_VALUE");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Cannot read SoM parameter " + paramName, e);
            return null;
        }
    }

    public static void updateSoMParameter(String paramName, String paramValue)
    {
        ADSMPersUtil.updateSyMParameter(PARAMS, paramName, paramValue, true);
    }

    public static void deleteSoMParameter(String paramName)
    {
        try
        {
            DeleteQuery delete = new DeleteQueryImpl(PARAMS);
            delete.setCriteria(paramCriteria(paramName));
            SyMUtil.getPersistence().delete(delete);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Cannot delete SoM parameter " + paramName, e);
        }
    }

    private static Criteria paramCriteria(String paramName)
    {
        return new Criteria(Column.getColumn(PARAMS, "PARAM_NAME"), paramName, 0);
    }

    /**
     * Where an AD object sits, shown as NETBIOS\container path: the canonical name
     * (dns.domain/OU/.../Name) without its own name, the DNS domain replaced by the NetBIOS name.
     * For example corp.example.com/Sales/PC1 in CORP gives CORP/Sales.
     */
    public static String getLocation(String canonicalName, String domainNetBIOSName)
    {
        if (canonicalName == null || canonicalName.isEmpty())
        {
            return "--";
        }
        String path = canonicalName.endsWith("/") ? canonicalName.substring(0, canonicalName.length() - 1) : canonicalName;
        int last = path.lastIndexOf('/');
        if (last > 0)
        {
            path = path.substring(0, last);
        }
        int first = path.indexOf('/');
        String rest = first < 0 ? "" : path.substring(first);
        return (domainNetBIOSName != null ? domainNetBIOSName : (first < 0 ? path : path.substring(0, first))) + rest;
    }

    /**
     * The customer named by the X-Customer header; without one (or with "all") the default
     * customer on a single-customer setup, else 400.
     */
    public static Long getRequestCustomerId(String customerIdStr) throws DCAPIException
    {
        Long customerID = null;
        if (!CustomerInfoUtil.getInstance().isMSP())
        {
            try
            {
                customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Cannot read the default customer", e);
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
            }
        }
        if (customerIdStr != null && !customerIdStr.isEmpty() && !customerIdStr.equalsIgnoreCase("all"))
        {
            try
            {
                customerID = Long.parseLong(customerIdStr.trim());
            }
            catch (NumberFormatException e)
            {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INVALID_DATA, "dc.rest.api_header_missing", "X-Customer");
            }
        }
        if (customerID == null)
        {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.rest.api_header_missing", "X-Customer");
        }
        return customerID;
    }

    /** ManagedDomain rows (with their Resource rows) that meet the criteria on either table. */
    public DataObject getManagedDomainDO(Criteria criteria) throws SyMException, DataAccessException
    {
        SelectQuery query = new SelectQueryImpl(new Table("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2));
        query.addSelectColumn(new Column("Resource", "*"));
        query.addSelectColumn(new Column("ManagedDomain", "*"));
        query.setCriteria(criteria);
        return SyMUtil.getPersistence().get(query);
    }

    /** The AD (DNS) name of the managed domain with this NetBIOS name, or null. */
    public String getADDomainName(String domainNetBIOSName) throws Exception
    {
        DataObject dobj = getManagedDomainDO(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, 0, false));
        return dobj.isEmpty() ? null : (String) dobj.getFirstValue("ManagedDomain", "AD_DOMAIN_NAME");
    }

    /** Drops the live status kept for the given computers. */
    public void deleteResourceLiveStatusExt(List<Long> resourceIDs) throws Exception
    {
        DeleteQuery delete = new DeleteQueryImpl("ResourceLiveStatusExt");
        delete.setCriteria(new Criteria(Column.getColumn("ResourceLiveStatusExt", "RESOURCE_ID"), resourceIDs.toArray(new Long[0]), 8));
        SyMUtil.getPersistence().delete(delete);
    }

    /** Domains (ids, the SoM parameter userSyncExcludeDomains) whose users' group memberships are not synced; empty when none. */
    public List<Long> getUserSyncExcludeDomains()
    {
        List<Long> domainIds = new ArrayList<>();
        String value = getSoMParameter("userSyncExcludeDomains");
        if (value != null)
        {
            for (String id : value.split(","))
            {
                if (!id.trim().isEmpty())
                {
                    domainIds.add(Long.valueOf(id.trim()));
                }
            }
        }
        return domainIds;
    }

    /** Records that the customer's domains finished syncing now (customer parameter lastUnifiedSyncTime). */
    public void updateLastUnifiedSyncDetails(Long customerId) throws Exception
    {
        CustomerParamsHandler.getInstance().addOrUpdateParameter("lastUnifiedSyncTime", String.valueOf(System.currentTimeMillis()), customerId);
    }

    /** Whether a full resync of the domain was already tried after its sync failed. */
    public boolean getSoMDomainFullSyncStatus(Long customerId, Long domainID)
    {
        return Boolean.parseBoolean(getSoMParameter("domainFullSyncTried_" + customerId + "_" + domainID));
    }

    public void setSoMDomainFullSyncStatus(Long customerId, Long domainID, boolean tried)
    {
        updateSoMParameter("domainFullSyncTried_" + customerId + "_" + domainID, String.valueOf(tried));
    }
}
