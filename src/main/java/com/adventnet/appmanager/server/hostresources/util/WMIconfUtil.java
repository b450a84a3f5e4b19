package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

/** Collection of the Windows configuration monitors over WMI: the script gives the data as one JSON object. */
public class WMIconfUtil
{
    WMIDataCollector wmiDataCollector = new WMIDataCollector();

    /** {"Output": the JSON text} or {"ErrorMsg": why it failed}, for the props' host and monitor type. */
    public HashMap<String, String> collectWMIData(Properties props)
    {
        Vector args = new Vector();
        args.add(props.getProperty("monitorType"));
        args.add("True".equalsIgnoreCase(props.getProperty("kerberos")) ? "true" : "false");//No I18N
        Properties output = wmiDataCollector.getData(props.getProperty("HostName"), credential(props, "UserName", "username"), credential(props, "Password", "password"), null, args, "wmiconfdata.vbs");//No I18N
        HashMap<String, String> result = new HashMap<String, String>();
        for (String key : output.stringPropertyNames())
        {
            result.put(key, output.getProperty(key));
        }
        return result;
    }

    /** The monitor's values as "key=value" lines, its lists of rows as table blocks. */
    public String jsontoConfData(JSONObject data, String monitorType, Properties props)
    {
        String conf = AgentUtil.getInstance().getResultString(data.toMap());
        AMLog.debug("WMIconfUtil : " + monitorType + " data of resourceid " + props.getProperty("resourceid") + " : " + conf);//No I18N
        return conf;
    }

    /** Reads the host's error and warning events logged since the given time (epoch seconds; 0: one poll interval, pollInterval seconds, ago). */
    public Properties getEventLogs(Properties props, long sinceSeconds)
    {
        long since = sinceSeconds > 0 ? sinceSeconds : System.currentTimeMillis() / 1000 - pollInterval(props);
        SimpleDateFormat dmtf = new SimpleDateFormat("yyyyMMddHHmmss'.000000+000'");//No I18N
        dmtf.setTimeZone(TimeZone.getTimeZone("UTC"));//No I18N
        String query = "select * from Win32_NTLogEvent where EventType <= 2 and TimeGenerated >= '" + dmtf.format(new Date(since * 1000)) + "'";//No I18N
        Properties events = wmiDataCollector.getData(props.getProperty("HostName"), credential(props, "UserName", "username"), credential(props, "Password", "password"), query, new Vector(), "wmieventlog.vbs");//No I18N
        AMLog.debug("WMIconfUtil : event logs of resourceid " + props.getProperty("resourceid") + " : " + events);//No I18N
        return events;
    }

    private static long pollInterval(Properties props)
    {
        try
        {
            return Long.parseLong(props.getProperty("pollInterval", "300").trim());//No I18N
        }
        catch (NumberFormatException e)
        {
            return 300;
        }
    }

    private static String credential(Properties props, String key, String lowerKey)
    {
        String value = props.getProperty(key);
        return value != null && !value.isEmpty() ? value : props.getProperty(lowerKey);
    }
}
