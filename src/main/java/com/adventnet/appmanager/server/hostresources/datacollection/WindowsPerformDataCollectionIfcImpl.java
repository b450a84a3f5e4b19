/*
 * Adapts WMI script runs to the data collection interface. Each named script runs through
 * WMIDataCollector against the host in the given properties, or in those passed to initialize when
 * null, and its non-blank output lines are returned under the script name. The first script that
 * reports an error stops the run, leaving the earlier results plus "ErrorMsg" in the table.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs a Windows host's configuration scripts over WMI (WMIDataCollector) and gives each script's
 * output lines under its name; "ErrorMsg" holds the first failure, "scriptExecutionTime" the time
 * taken (ms).
 */
public class WindowsPerformDataCollectionIfcImpl implements PerformDataCollectionIfc
{
    /**
     * Used only when doAndGetResult gets null properties; empty until initialize is called.
     */
    private Properties hostProps = new Properties();
    WMIDataCollector wmiDataCollector = new WMIDataCollector();

    public void initialize(Properties hostProps)
    {
        this.hostProps = hostProps;
    }

    public Hashtable doAndGetResult(Properties hostProps, Hashtable<String, Vector> commands)
    {
        // Only the keys of commands are used, as script names, in the table's key order, which
        // Hashtable does not define.
        return doAndGetResult(hostProps, String.join(",", commands.keySet()));
    }

    /** The scripts, comma separated ("conf-os-info.vbs,conf-proc-info.vbs"). */
    public Hashtable doAndGetResult(Properties props, String scripts)
    {
        Properties host = props != null ? props : hostProps;
        Hashtable outputs = new Hashtable();
        long start = System.currentTimeMillis();
        for (String script : scripts.split(","))
        {
            script = script.trim();
            if (script.isEmpty())
            {
                continue;
            }
            Vector args = new Vector();
            // When kerberos is "true", the script gets "true" as an extra argument after the
            // query.
            if ("true".equalsIgnoreCase(host.getProperty("kerberos")))//No I18N
            {
                args.add("true");//No I18N
            }
            // Host, user and password each take the first non-empty value among the listed keys;
            // no WMI query is passed.
            Properties result = wmiDataCollector.getData(value(host, "HostName", "hostname", "resourceName"), value(host, "UserName", "username"), value(host, "Password", "password"), null, args, script);//No I18N
            if (result.getProperty("ErrorMsg") != null)
            {
                outputs.put("ErrorMsg", result.getProperty("ErrorMsg"));
                break;
            }
            Vector<String> lines = new Vector<String>();
            for (String line : result.getProperty("Output", "").split("\r?\n"))
            {
                if (!line.trim().isEmpty())
                {
                    lines.add(line);
                }
            }
            outputs.put(script, lines);
        }
        // Always put, even after an error, and it times every script that ran.
        outputs.put("scriptExecutionTime", String.valueOf(System.currentTimeMillis() - start));
        return outputs;
    }

    private static String value(Properties props, String... keys)
    {
        for (String key : keys)
        {
            if (props.getProperty(key) != null && !props.getProperty(key).isEmpty())
            {
                return props.getProperty(key);
            }
        }
        return null;
    }
}
