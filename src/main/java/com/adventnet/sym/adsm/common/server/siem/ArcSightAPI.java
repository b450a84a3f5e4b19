/*
 * Formats event rows as CEF lines and supplies the ArcSight-specific state that
 * SIEMTextForwarder's buffering and sending work on: the temp folder, the server list, the current
 * text buffer, the file writer and the failure counter. getInstance creates the single instance
 * and, at that moment, queues any .dmp files already in the temp folder with SIEMFileProcessor.
 * Send results reset or raise failureCount. The enable and stop flags are read by
 * SIEMFileProcessor, SIEMForwarder and SIEMScheduler.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Forwards events to ArcSight connectors as CEF lines over syslog transport.
 */
public class ArcSightAPI extends SIEMTextForwarder
{
    public static String tempFolderName = "arcsight_temp";
    /**
     * Computed once, when the class loads, from the server.home system property.
     */
    public static String tempFolderPath = System.getProperty("server.home") + File.separator + tempFolderName + File.separator;
    public static ArrayList<String> tempDataList = new ArrayList<String>();
    public static FileWriter writer = null;
    public static int failureCount = 0;
    public static long folderSizeThreshold = 2048;
    public static long folderSize = 0;
    public static Boolean isArcsightEnabled = false;
    /**
     * With these defaults nothing is forwarded: SIEMFileProcessor sends only while the tool is
     * enabled and not stopped, and SIEMScheduler clears the stop flag after a successful check.
     */
    public static Boolean isArcsightStopForward = true;
    public static Boolean isArcsightDisable = false;
    private static List<String> servers = new ArrayList<String>();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ArcSightAPI instance = null;

    private ArcSightAPI()
    {
    }

    public static ArcSightAPI getInstance()
    {
        if (instance == null)
        {
            synchronized (ArcSightAPI.class)
            {
                if (instance == null)
                {
                    instance = new ArcSightAPI();
                    // Inside the lock, so the folder is scanned only when the instance is first
                    // created.
                    SIEMFileProcessor.getInstance().readTmpFileList(tempFolderPath, "arcsight");
                }
            }
        }
        return instance;
    }

    /** The comma-separated servers events go to. */
    public static void setServerDetails(String serverNames)
    {
        // Replaces the whole list at once; getServers hands out whatever list is current.
        servers = splitServers(serverNames);
    }

    @Override
    public String getFolderPath()
    {
        return tempFolderPath;
    }

    @Override
    protected String getType()
    {
        return "arcsight";
    }

    @Override
    protected List<String> getServers()
    {
        return servers;
    }

    @Override
    protected ArrayList<String> swapBuffer(boolean swap)
    {
        // With swap set, later events go into a fresh list, and the returned list is no longer
        // referenced by tempDataList.
        ArrayList<String> current = tempDataList;
        if (swap)
        {
            tempDataList = new ArrayList<String>();
        }
        return current;
    }

    @Override
    protected void setWriter(FileWriter fileWriter)
    {
        writer = fileWriter;
    }

    @Override
    protected void queueFile(String fileName)
    {
        SIEMFileProcessor.getInstance().addFileToArcsightTempFileList(fileName);
    }

    @Override
    protected void sent(boolean ok)
    {
        if (ok)
        {
            // failureCount therefore counts the failures since the last successful send.
            failureCount = 0;
            isArcsightDisable = false;
        }
        else
        {
            failureCount++;
        }
    }

    /**
     * The event as a CEF line: header (category as signature and name, syslog severity scaled
     * to 0-10) and the fields as extension.
     */
    @Override
    protected String format(Row row, String category, JSONObject fields) throws Exception
    {
        // The severity column maps syslog severity 0 to 7 onto CEF's 0 to 10, reversed, with
        // integer division: 0 (emergency) gives 10, 3 gives 40/7 = 5, and 7 (debug) gives 0.
        StringBuilder sb = new StringBuilder("CEF:0|")
            .append(header(System.getProperty("product.vendor", "-"))).append('|')
            .append(header(System.getProperty("product.name", "-"))).append('|')
            .append(header(System.getProperty("product.version", "-"))).append('|')
            .append(header(row.getTableName())).append('|')
            .append(header(category)).append('|')
            .append((7 - severity(row)) * 10 / 7).append('|');
        Iterator<String> keys = fields.keys();
        boolean first = true;
        while (keys.hasNext())
        {
            String key = keys.next();
            // Keys lose every character outside letters, digits and underscore ("User Name"
            // becomes "UserName"); values are escaped; pairs are joined by single spaces in the
            // key order JSONObject yields.
            sb.append(first ? "" : " ").append(key.replaceAll("[^A-Za-z0-9_]", "")).append('=').append(extension(fields.optString(key)));
            first = false;
        }
        return sb.toString();
    }

    private static String header(String value)
    {
        // Backslashes are doubled before pipes are escaped, so the added backslashes are not
        // doubled again: a|b\c becomes a\|b\\c; null becomes empty.
        return value == null ? "" : value.replace("\\", "\\\\").replace("|", "\\|");
    }

    private static String extension(String value)
    {
        // Same order for extension values, with '=' escaped in place of '|'.
        return value == null ? "" : value.replace("\\", "\\\\").replace("=", "\\=");
    }
}
