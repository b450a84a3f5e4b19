package com.adventnet.sym.server.admin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Scope-of-management helpers on computers (Resource rows: RESOURCE_ID, NAME,
 * DOMAIN_NETBIOS_NAME, CUSTOMER_ID) and on the names users type. The SoM settings
 * (getSoMParameter ...) are those of SoMCoreUtil.
 */
public class SoMUtil extends SoMCoreUtil
{
    private static final Pattern COMPUTER_NAME = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9-]{0,62}$");
    private static final Pattern DOMAIN_NAME = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9-]*(\\.[A-Za-z0-9][A-Za-z0-9-]*)*$");
    private static final Logger LOGGER = Logger.getLogger("SoMLogger");
    private static SoMUtil instance;

    public static synchronized SoMUtil getInstance()
    {
        if (instance == null)
        {
            instance = new SoMUtil();
        }
        return instance;
    }

    /** The list cut into consecutive pieces of at most size elements. */
    public static <T> List<List<T>> partition(List<T> list, int size)
    {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size)
        {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    /** The Resource row of the computer as a column-to-value map, or null when it is unknown. */
    public HashMap getResourceHashMap(long resourceId)
    {
        try
        {
            DataObject dobj = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, 0));
            if (dobj.isEmpty())
            {
                return null;
            }
            Row row = dobj.getFirstRow("Resource");
            HashMap map = new HashMap();
            for (Object column : row.getColumns())
            {
                map.put(column, row.get((String) column));
            }
            return map;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Cannot read computer " + resourceId, e);
            return null;
        }
    }

    /** For each computer id, a map with its id, NAME and CUSTOMER_ID (ids not found are left out). */
    public List<Map<String, Object>> getComputerNameAndCustomerID(List resourceIds) throws Exception
    {
        List<Map<String, Object>> result = new ArrayList<>();
        if (resourceIds == null || resourceIds.isEmpty())
        {
            return result;
        }
        Long[] ids = new Long[resourceIds.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Long.valueOf(resourceIds.get(i).toString());
        }
        DataObject dobj = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), ids, 8));
        Iterator rows = dobj.getRows("Resource");
        while (rows.hasNext())
        {
            Row row = (Row) rows.next();
            Map<String, Object> computer = new HashMap<>();
            computer.put("RESOURCE_ID", row.get("RESOURCE_ID"));
            computer.put("NAME", row.get("NAME"));
            computer.put("CUSTOMER_ID", row.get("CUSTOMER_ID"));
            result.add(computer);
        }
        return result;
    }

    /** A computer (host) name: letters, digits and inner hyphens, at most 63 characters. */
    public boolean isValidComputerName(String name)
    {
        return name != null && COMPUTER_NAME.matcher(name.trim()).matches() && !name.trim().endsWith("-");
    }

    /** A dotted IPv4 address. */
    public boolean isValidIPAddress(String address)
    {
        if (address == null)
        {
            return false;
        }
        String[] parts = address.trim().split("\\.", -1);
        if (parts.length != 4)
        {
            return false;
        }
        for (String part : parts)
        {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255)
            {
                return false;
            }
        }
        return true;
    }

    /** A NetBIOS or DNS domain name. */
    public boolean isValidDomainName(String name)
    {
        return name != null && name.trim().length() <= 255 && DOMAIN_NAME.matcher(name.trim()).matches();
    }
}
