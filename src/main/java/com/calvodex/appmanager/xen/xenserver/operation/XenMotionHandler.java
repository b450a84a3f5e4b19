package com.calvodex.appmanager.xen.xenserver.operation;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Map;

/**
 * Follows VMs that XenMotion moved between hosts: a VM monitor (named by its UUID) that a host
 * now reports leaves the other host of the same type it was under and goes under this one.
 */
public class XenMotionHandler
{
    public static void handleVMMotion(String hostResourceId, Map<String, String> uuidVMNameMap)
    {
        int hostId = Integer.parseInt(hostResourceId.trim());
        String hostType = DBUtil.getResourceType(hostResourceId);
        for (Map.Entry<String, String> vm : uuidVMNameMap.entrySet())
        {
            String vmResId = DBUtil.getResourceIdForResourceName(vm.getKey());
            if (vmResId == null || DBUtil.isParentChildMapped(hostId, Integer.parseInt(vmResId)))
            {
                continue;
            }
            try
            {
                DBUtil.update("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=? AND PARENTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?)", Long.parseLong(vmResId), hostType);//No I18N
                DBUtil.insertParentChildMapper(hostId, Integer.parseInt(vmResId));
                AMLog.debug("[XenMotionHandler] VM " + vm.getValue() + " (" + vmResId + ") moved to host " + hostResourceId);//No I18N
            }
            catch (Exception e)
            {
                AMLog.debug("[XenMotionHandler] VM " + vmResId + " : " + e.getMessage());//No I18N
            }
        }
    }
}
