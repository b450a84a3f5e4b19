package com.adventnet.sym.adsm.common.server.validation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The domain controllers of a domain that are not configured for auditing: those the directory
 * names that the domain's DC configuration (ADSMDCConfiguration) lacks. The lists are kept per
 * domain until reset or refreshed. Also the server's own health details for support: heap,
 * threads and the sizes of its folders.
 */
public class NonConfiguredDCDetails
{
    private static final Logger LOGGER = Logger.getLogger(NonConfiguredDCDetails.class.getName());
    private static final NonConfiguredDCDetails INSTANCE = new NonConfiguredDCDetails();
    private static final Map<String, Hashtable<String, ArrayList<String>>> DC_NAME_MAP = new ConcurrentHashMap<String, Hashtable<String, ArrayList<String>>>();

    private NonConfiguredDCDetails()
    {
    }

    public static NonConfiguredDCDetails getInstance()
    {
        return INSTANCE;
    }

    /** Logs the heap in use against its limit, at start. */
    public void heapManage()
    {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        LOGGER.log(Level.INFO, "Heap used {0} MB of {1} MB", new Object[]{heap.getUsed() >> 20, heap.getMax() >> 20});
    }

    /**
     * "validDCNames" (the DCs the directory names) and "nonConfiguredDCNames" (those of them not
     * configured), read again when refresh is set.
     */
    public static Hashtable getDomainControllerList(String domainName, boolean refresh)
    {
        if (domainName == null)
        {
            return null;
        }
        Hashtable<String, ArrayList<String>> lists = DC_NAME_MAP.get(domainName);
        if (lists != null && !refresh)
        {
            return lists;
        }
        lists = new Hashtable<String, ArrayList<String>>();
        ArrayList<String> valid = new ArrayList<String>();
        ArrayList<String> nonConfigured = new ArrayList<String>();
        try
        {
            ArrayList names = ADHandler.GetDCName(domainName);
            if (names != null)
            {
                for (Object name : names)
                {
                    valid.add(String.valueOf(name));
                }
            }
            DataObject configured = DataAccess.get(DomainHandler.tableDCName, new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_NAME"), domainName, 0, false));
            ArrayList<String> configuredNames = new ArrayList<String>();
            Iterator rows = configured.getRows(DomainHandler.tableDCName);
            while (rows.hasNext())
            {
                Object name = ((Row) rows.next()).get("DOMAIN_CONTROLLER_NAME");
                if (name != null)
                {
                    configuredNames.add(shortName(name.toString()));
                }
            }
            for (String name : valid)
            {
                if (!configuredNames.contains(shortName(name)))
                {
                    nonConfigured.add(name);
                }
            }
        }
        catch (Throwable e)
        {
            LOGGER.log(Level.WARNING, "Unable to list the domain controllers of " + domainName, e);
            return null;
        }
        lists.put("validDCNames", valid);
        lists.put("nonConfiguredDCNames", nonConfigured);
        DC_NAME_MAP.put(domainName, lists);
        return lists;
    }

    private static String shortName(String name)
    {
        String value = name.startsWith("\\\\") ? name.substring(2) : name;
        int dot = value.indexOf('.');
        return (dot > 0 ? value.substring(0, dot) : value).toLowerCase();
    }

    /** How many DCs of the domain are not configured (0 when that can't be told). */
    public static Integer getDCCount(String domainName, Boolean refresh)
    {
        Hashtable lists = getDomainControllerList(domainName, Boolean.TRUE.equals(refresh));
        if (lists == null)
        {
            return 0;
        }
        return ((ArrayList) lists.get("nonConfiguredDCNames")).size();
    }

    /** Forgets the domain's lists, after DCs were added or removed. */
    public static void resetDCNameMap(String domainName)
    {
        if (domainName != null)
        {
            DC_NAME_MAP.remove(domainName);
        }
    }

    /**
     * The sizes (bytes) of the folders under the server home ("" for the home itself, else a
     * path under it), logged; the folder names are added to fileList.
     */
    public static HashMap<String, Long> getFolderSizeDetails(String path, ArrayList<String> fileList)
    {
        HashMap<String, Long> sizes = new HashMap<String, Long>();
        File base = new File(System.getProperty("server.home", "."), path == null ? "" : path);
        File[] children = base.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                long size = size(child);
                sizes.put(child.getName(), size);
                fileList.add(child.getName());
            }
        }
        LOGGER.log(Level.INFO, "Folder sizes under {0}: {1}", new Object[]{base, sizes});
        return sizes;
    }

    private static long size(File file)
    {
        if (file.isFile())
        {
            return file.length();
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                total += size(child);
            }
        }
        return total;
    }

    /** The stacks of all threads of the server. */
    public static String getThreadDump()
    {
        StringBuilder sb = new StringBuilder();
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
        {
            sb.append(info.toString());
        }
        return sb.toString();
    }
}
