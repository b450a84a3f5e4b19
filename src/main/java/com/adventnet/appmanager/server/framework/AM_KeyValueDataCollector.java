package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.util.DBUtil;

import java.util.Properties;

/**
 * One poll of a key-value monitor: the collector class that its type names in
 * AM_MONITOR_DC_SETTINGS (NAME DCCLASS) gets the monitor's settings and answers "key=value"
 * lines; script_availability 0 records the monitor up (health clear), else down (critical).
 */
public class AM_KeyValueDataCollector implements Runnable
{
    private final String resourceId;
    private final String resourceName;
    private final String type;
    private int dcStarted = 1;

    public AM_KeyValueDataCollector(String resourceId, String resourceName, String type)
    {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.type = type;
    }

    /** 2 once the monitor's settings are complete and its collection may start. */
    public void setDCStarted(int dcStarted)
    {
        this.dcStarted = dcStarted;
    }

    public void run()
    {
        String dcClass = DBUtil.getSingleValue("SELECT VALUE FROM AM_MONITOR_DC_SETTINGS WHERE RESOURCETYPE=? AND NAME='DCCLASS'", type);//No I18N
        if (dcClass == null)
        {
            AMLog.debug("AM_KeyValueDataCollector : no collector for type " + type + " (" + resourceId + ")");//No I18N
            return;
        }
        try
        {
            Properties props = NewMonitorUtil.getArgsasProps(type, resourceId);
            props.setProperty("resourceid", resourceId);//No I18N
            props.setProperty("resourcename", resourceName);//No I18N
            props.setProperty("dcstarted", String.valueOf(dcStarted));//No I18N
            props.setProperty("RESOURCETYPE", type);//No I18N
            CustomDCInf dc = (CustomDCInf) Class.forName(dcClass.trim()).getDeclaredConstructor().newInstance();
            String data = dc.callMain(props);
            boolean up = data != null && ("\n" + data).contains("\nscript_availability=0");//No I18N
            AMDataCollectionHandler.getInstance().insertAvailandHealth(Integer.parseInt(resourceId), up ? 1 : 0, up ? 5 : 1, 0L, System.currentTimeMillis());
        }
        catch (Exception e)
        {
            AMLog.debug("AM_KeyValueDataCollector : " + resourceId + " : " + e.getMessage());//No I18N
        }
    }
}
