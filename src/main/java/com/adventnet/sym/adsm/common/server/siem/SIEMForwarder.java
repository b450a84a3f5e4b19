/*
 * Every path leads to the single-row method: the list method loops over it and the data-object
 * method gathers each table's rows into a list first. For each configured tool, the row goes to
 * that tool's send only while the tool's stop flag is clear; a tool name other than the three
 * known ones counts as stopped. A failure of one tool is logged and does not keep the row from the
 * others.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Hands event rows to every enabled SIEM tool, when forwarding is on and the row's table is one
 * of the enabled categories.
 */
public class SIEMForwarder
{
    private static final Logger REPORTLOGGER = Logger.getLogger("ReportLogger");
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SIEMForwarder instance = null;

    private SIEMForwarder()
    {
    }

    public static SIEMForwarder getInstance()
    {
        if (instance == null)
        {
            synchronized (SIEMForwarder.class)
            {
                if (instance == null)
                {
                    instance = new SIEMForwarder();
                }
            }
        }
        return instance;
    }

    public void sendToSIEMTool(List<Row> rows)
    {
        // A null list is ignored; null rows inside it are skipped by the single-row method.
        if (rows == null)
        {
            return;
        }
        for (Row row : rows)
        {
            sendToSIEMTool(row);
        }
    }

    public void sendToSIEMTool(Row row)
    {
        if (row == null || !SIEMConfigUtil.isEnabled)
        {
            return;
        }
        SIEMConfigUtil config = SIEMConfigUtil.getInstance();
        // Categories are matched by the exact table name of the row.
        if (config.getEnabledCategories() == null || !config.getEnabledCategories().containsKey(row.getTableName()))
        {
            return;
        }
        Map<String, JSONObject> tools = config.getEnabledSIEMConfig();
        if (tools == null)
        {
            return;
        }
        for (String type : tools.keySet())
        {
            // The type is lowercased first, so the configured keys may be in any case.
            if (isStopped(type))
            {
                continue;
            }
            try
            {
                SIEMConfigUtil.getEnabledSIEMInstance(type).send(row);
            }
            catch (Exception e)
            {
                REPORTLOGGER.log(Level.WARNING, "Unable to forward an event of " + row.getTableName() + " to " + type, e);
            }
        }
    }

    /** Forwards the rows of every table of the group policy data object. */
    public void sendToSIEMGPOTool(DataObject dataObject)
    {
        try
        {
            for (Object table : dataObject.getTableNames())
            {
                ArrayList<Row> rows = new ArrayList<Row>();
                // Rows are gathered per table and forwarded table by table; an exception ends the
                // remaining tables, while tables already handled stay forwarded.
                Iterator iterator = dataObject.getRows((String) table);
                while (iterator.hasNext())
                {
                    rows.add((Row) iterator.next());
                }
                sendToSIEMTool(rows);
            }
        }
        catch (Exception e)
        {
            REPORTLOGGER.log(Level.WARNING, "Unable to forward group policy changes", e);
        }
    }

    private static boolean isStopped(String type)
    {
        switch (type.toLowerCase())
        {
            case "splunk":
                return SplunkAPI.isSplunkStopForward;
            case "syslog":
                return SyslogAPI.isSyslogStopForward;
            case "arcsight":
                return ArcSightAPI.isArcsightStopForward;
            default:
                return true;
        }
    }
}
