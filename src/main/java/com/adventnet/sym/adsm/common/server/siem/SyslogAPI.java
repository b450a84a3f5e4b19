/*
 * Supplies the syslog side of SIEMTextForwarder. The buffer, writer, failure counter and server
 * list are static fields, so they are shared by the single instance. The first getInstance creates
 * that instance and re-queues temp files left in the folder. format builds each line from the
 * syslog priority (facility 13 times 8 plus the row's severity), a header chosen by the standard
 * stored in CONFIG_4, and one bracketed group that holds the category and every mapped field.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Forwards events to syslog servers (RFC 5424 lines, or RFC 3164 when the data format says so):
 * "<PRI>... [field="value" ...] ".
 */
public class SyslogAPI extends SIEMTextForwarder
{
    public static String tempFolderName = "syslog_temp";
    /**
     * Built from the server.home system property; a trailing separator is included.
     */
    public static String tempFolderPath = System.getProperty("server.home") + File.separator + tempFolderName + File.separator;
    /**
     * The live event buffer, replaced wholesale by swapBuffer(true).
     */
    public static ArrayList<String> tempDataList = new ArrayList<String>();
    public static FileWriter writer = null;
    /**
     * Consecutive processFile failures; a success resets it to 0.
     */
    public static int failureCount = 0;
    public static long folderSizeThreshold = 2048;
    public static long folderSize = 0;
    public static Boolean isSyslogEnabled = false;
    public static Boolean isSyslogStopForward = true;
    public static Boolean isSyslogDisable = false;
    /**
     * Replaced as a whole by setServerDetails, never edited in place.
     */
    private static List<String> servers = new ArrayList<String>();
    private static volatile SyslogAPI instance = null;
    /** The facility of the messages: 13 (log audit). */
    private static final int FACILITY = 13;

    private SyslogAPI()
    {
    }

    /**
     * Double-checked creation on the volatile field, so only one thread builds the instance and
     * runs the file reload.
     */
    public static SyslogAPI getInstance()
    {
        if (instance == null)
        {
            synchronized (SyslogAPI.class)
            {
                if (instance == null)
                {
                    instance = new SyslogAPI();
                    // Files left in the folder are queued again when the instance is created.
                    SIEMFileProcessor.getInstance().readTmpFileList(tempFolderPath, "syslog");
                }
            }
        }
        return instance;
    }

    /** The comma-separated servers events go to. */
    public static void setServerDetails(String serverNames)
    {
        servers = splitServers(serverNames);
    }

    /** The stored data format (CONFIG_4) as the object the settings page edits. */
    public static JSONObject getSyslogVariables(String token)
    {
        JSONObject format = new JSONObject();
        // Example: null or a non-JSON token gives {"standard":"RFC5424"}; a stored object keeps
        // its own keys and only gets the standard added when it lacks one.
        if (token != null && token.trim().startsWith("{"))
        {
            format = new JSONObject(token);
        }
        if (!format.has("standard"))
        {
            format.put("standard", "RFC5424");
        }
        return format;
    }

    /** The data format object as stored in CONFIG_4. */
    public static String getSyslogDataFormat(JSONObject format)
    {
        // A null format is stored as the default object.
        return format == null ? getSyslogVariables(null).toString() : format.toString();
    }

    @Override
    public String getFolderPath()
    {
        return tempFolderPath;
    }

    @Override
    protected String getType()
    {
        return "syslog";
    }

    @Override
    protected List<String> getServers()
    {
        return servers;
    }

    @Override
    protected ArrayList<String> swapBuffer(boolean swap)
    {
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
        SIEMFileProcessor.getInstance().addFileToSyslogTempFileList(fileName);
    }

    @Override
    protected void sent(boolean ok)
    {
        if (ok)
        {
            // A success also clears isSyslogDisable; a failure only counts.
            failureCount = 0;
            isSyslogDisable = false;
        }
        else
        {
            failureCount++;
        }
    }

    @Override
    protected String format(Row row, String category, JSONObject fields) throws Exception
    {
        JSONObject config = SIEMConfigUtil.getInstance().getEnabledSIEMConfig().get("syslog");
        // With no enabled syslog config or no CONFIG_4, the standard defaults to RFC5424.
        String standard = getSyslogVariables(config == null ? null : config.optString("CONFIG_4", null)).optString("standard");
        // Example: 13 * 8 + severity 6 gives PRI 110, so the line starts "<110>".
        int pri = FACILITY * 8 + severity(row);
        String host = InetAddress.getLocalHost().getHostName();
        StringBuilder sb = new StringBuilder("<").append(pri).append('>');
        Date now = new Date();
        if ("RFC3164".equalsIgnoreCase(standard))
        {
            // The RFC 3164 header is the local time as "MMM dd HH:mm:ss", then the host name,
            // without a version field.
            sb.append(new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(now)).append(' ').append(host).append(' ');
        }
        else
        {
            // The RFC 5424 header is version 1, an ISO timestamp with offset and the host, and "-
            // - -" leaves the app name, process id and message id empty.
            sb.append("1 ").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(now)).append(' ')
                .append(host).append(" - - - ");
        }
        // The group has no SD-ID of its own; it opens with the category, and a null category is
        // written as an empty value.
        sb.append("[category=\"").append(escape(category)).append('"');
        Iterator<String> keys = fields.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // Spaces in field names become underscores, so "Client IP" is written as Client_IP.
            sb.append(' ').append(key.replace(' ', '_')).append("=\"").append(escape(fields.optString(key))).append('"');
        }
        // The line ends with "] " and a trailing space.
        return sb.append("] ").toString();
    }

    private static String escape(String value)
    {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again.
        // Example: a"b] becomes a\"b\].
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"").replace("]", "\\]");
    }
}
