package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stores a host's collected attribute values: CPU cores (AM_HOST_CPUCORE_DATA) and kernel counters (AM_HOST_KERNEL_DATA). */
public class HostAttrbOutputProcess
{
    /**
     * Stores each CPU core of the mapping (core name to its attribute values) as a "CPU Core" child
     * of the host and holds its usage against its thresholds.
     */
    public static void update(int resourceId, String resourceType, String resourceName, String group, HashMap attributeValueMapping, String collectionTime)
    {
        ArrayList moCores = HostUtil.getMODetails(resourceName, "CPU Core");//No I18N
        List<String> queries = new ArrayList<>();
        AMThresholdApplier apply = new AMThresholdApplier();
        for (String core : getCpuCoreDisplayId(attributeValueMapping))
        {
            if (core.startsWith("###TextDispCore###"))//No I18N
            {
                continue;
            }
            int moId = HostUtil.getMOId(String.valueOf(resourceId), resourceName, "CPU Core", core, moCores, core);//No I18N
            if (moId == -1)
            {
                continue;
            }
            HashMap values = (HashMap) attributeValueMapping.get(core);
            queries.add(getInsertQuery(group, moId, values, collectionTime));
            Object usage = values.get(HostAttrbOutputParser.cpuCoreAttributes[0]);
            String attributeId = DBUtil.getSingleValue("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE=? AND RESOURCETYPE=?", group, resourceType);//No I18N
            if (usage != null && attributeId != null)
            {
                apply.applyThreshold(moId, Long.parseLong(attributeId), ((Number) usage).doubleValue(), Long.parseLong(collectionTime));
            }
        }
        AMBatchStmtExecutor.executeBatch(queries);
    }

    /**
     * The cores of the mapping in order of their number ("CPU_2" before "CPU_10"); cores whose name
     * has no number after the separator come last, after a "###TextDispCore###" marker.
     */
    public static ArrayList<String> getCpuCoreDisplayId(Map<?, ?> attributeValueMapping)
    {
        ArrayList<String> numbered = new ArrayList<>();
        ArrayList<String> text = new ArrayList<>();
        for (Object core : attributeValueMapping.keySet())
        {
            (number(String.valueOf(core)) < 0 ? text : numbered).add(String.valueOf(core));
        }
        numbered.sort((a, b) -> Long.compare(number(a), number(b)));
        if (!text.isEmpty())
        {
            text.sort(null);
            numbered.add("###TextDispCore###");//No I18N
            numbered.addAll(text);
        }
        return numbered;
    }

    private static long number(String core)
    {
        try
        {
            return Long.parseLong(core.substring(core.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator) + 1));
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /** The INSERT of one core's values (only numbers, of the known core attributes) at the collection time. */
    public static String getInsertQuery(String group, int moId, Map<?, ?> values, String collectionTime)
    {
        StringBuilder columns = new StringBuilder("RESOURCEID, COLLECTIONTIME");//No I18N
        StringBuilder data = new StringBuilder().append(moId).append(", ").append(Long.parseLong(collectionTime));
        for (String attribute : HostAttrbOutputParser.cpuCoreAttributes)
        {
            Object value = values == null ? null : values.get(attribute);
            if (value instanceof Number)
            {
                columns.append(", ").append(attribute.toUpperCase());
                data.append(", ").append(((Number) value).longValue());
            }
        }
        return "INSERT INTO AM_HOST_CPUCORE_DATA (" + columns + ") VALUES (" + data + ")";//No I18N
    }

    /** Stores the kernel counters (-1 where unknown); 1 when stored, -1 on error. */
    public static int insertKernelData(long resourceId, Long majorPageFaults, Long contextSwitches, long collectionTime)
    {
        try
        {
            return DBUtil.update("INSERT INTO AM_HOST_KERNEL_DATA (RESOURCEID, MAJORPAGEFAULTS, CONTEXTSWITCHES, COLLECTIONTIME) VALUES (?,?,?,?)", resourceId, majorPageFaults, contextSwitches, collectionTime);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("HostAttrbOutputProcess : insertKernelData " + resourceId + " : " + e.getMessage());//No I18N
            return -1;
        }
    }

    /** Holds the known (not negative) kernel counters against the thresholds of the type's attributes. */
    public static void applyThresholdsForKernel(int resourceId, Long majorPageFaults, Long contextSwitches, long collectionTime, String resourceType)
    {
        AMThresholdApplier apply = new AMThresholdApplier();
        Object[][] counters = {{"Major page faults", majorPageFaults}, {"Context Switches", contextSwitches}};//No I18N
        for (Object[] counter : counters)
        {
            String attributeId = DBUtil.getSingleValue("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE=? AND RESOURCETYPE=?", counter[0], resourceType);//No I18N
            if (attributeId != null && counter[1] != null && (Long) counter[1] >= 0)
            {
                apply.applyThreshold(resourceId, Long.parseLong(attributeId), (Long) counter[1], collectionTime);
            }
        }
    }
}
