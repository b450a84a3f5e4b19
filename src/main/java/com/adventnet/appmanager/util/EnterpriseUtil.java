package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The enterprise set-up: one admin server (am.server.type=AAM in conf/AMServer.properties) and
 * managed servers (MAS), each owning the ids of its own range of RANGE ids. Changes that a managed
 * server makes to shared settings are queued in a file for the admin server to pick up.
 */
public class EnterpriseUtil
{
    /** The size of the id range that each managed server owns. */
    public static final int RANGE = 10000000;

    public static boolean isAdminServer = false;
    public static boolean isManagedServer = false;

    public static String updateQueriesFileHomeDir = AMSecurityUtil.AMFolders.UPDATE_QUERY_FOLDER.getFolder().getPath();
    public static String updateQueriesFilename = updateQueriesFileHomeDir + File.separator + "updatequeries";//No I18N
    public static String oldUpdateQueriesFilename = System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + "updatequeries.conf";//No I18N

    private static final Map<String, List<String>> resyncTableDatas = new ConcurrentHashMap<String, List<String>>();
    private static Properties serverProps = null;

    static
    {
        String type = getServerProperties().getProperty("am.server.type", "");//No I18N
        isAdminServer = "AAM".equalsIgnoreCase(type);//No I18N
        isManagedServer = "MAS".equalsIgnoreCase(type);//No I18N
    }

    private static synchronized Properties getServerProperties()
    {
        if (serverProps == null)
        {
            serverProps = new Properties();
            File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "AMServer.properties");//No I18N
            if (file.isFile())
            {
                try (InputStream in = new FileInputStream(file))
                {
                    serverProps.load(in);
                }
                catch (Exception e)
                {
                    AMLog.debug("EnterpriseUtil : unable to read " + file + " : " + e.getMessage());//No I18N
                }
            }
        }
        return serverProps;
    }

    public static boolean isAdminServer()
    {
        return isAdminServer;
    }

    public static boolean isManagedServer()
    {
        return isManagedServer;
    }

    public static String getAdminServerHost()
    {
        return getServerProperties().getProperty("am.adminserver.host");//No I18N
    }

    public static String getAdminServerPort()
    {
        return getServerProperties().getProperty("am.adminserver.port");//No I18N
    }

    /** The index of this managed server (its range is index * RANGE up to the next), 0 elsewhere. */
    public static int getManagedServerIndex()
    {
        if (!isManagedServer)
        {
            return 0;
        }
        return Integer.parseInt(getServerProperties().getProperty("am.managedserver.index", "1").trim());//No I18N
    }

    /** The first id of this server's range (below it on the admin server, 0 on a single server). */
    public static String getDistributedStartResourceId()
    {
        return String.valueOf((long) getManagedServerIndex() * RANGE);
    }

    public static int getDistributedEndResourceId()
    {
        return (getManagedServerIndex() + 1) * RANGE;
    }

    /** The first id of the range that the id lies in. */
    public static String getAllotedRange(String id)
    {
        long value = Long.parseLong(id.trim());
        return String.valueOf((value / RANGE) * RANGE);
    }

    /** Whether the id belongs to the admin server's own range. */
    public static boolean isResourceRunningInAdmin(String id)
    {
        return Long.parseLong(id.trim()) < RANGE;
    }

    public static String getCondition(String column, Collection<?> values)
    {
        return DBUtil.getCondition(column, values);
    }

    /** The comma-separated items of the text, trimmed, the empty ones left out. */
    public static List<String> convertStringToList(String text)
    {
        List<String> list = new ArrayList<String>();
        if (text != null)
        {
            for (String item : text.split(","))
            {
                if (item.trim().length() > 0)
                {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /** Queues the statement for the admin server (managed servers only). */
    public static synchronized void addUpdateQueryToFile(String query)
    {
        if (!isManagedServer || query == null)
        {
            return;
        }
        File folder = new File(updateQueriesFileHomeDir);
        if (!folder.exists() && !folder.mkdirs())
        {
            AMLog.logSyncDebugExt("addUpdateQueryToFile : Failed to create folder for update queries.");//No I18N
            return;
        }
        try (FileWriter writer = new FileWriter(updateQueriesFilename + ".conf", true))//No I18N
        {
            writer.write(query.replace("\n", " ") + System.lineSeparator());
        }
        catch (Exception e)
        {
            AMLog.logSyncDebug("EnterpriseUtil : addUpdateQueryToFile : " + e.getMessage());//No I18N
        }
    }

    /**
     * Queues the statement with its markers filled: each value written as its type says (long, int,
     * short as numbers, others as quoted text).
     */
    public static void addUpdateQueryToFile(String query, String[] values, String[] types)
    {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < query.length(); i++)
        {
            char c = query.charAt(i);
            if (c == '?' && next < values.length)
            {
                String type = types[next].toLowerCase();
                String value = values[next++];
                if (value == null)
                {
                    sb.append("NULL");//No I18N
                }
                else if ("long".equals(type) || "int".equals(type) || "short".equals(type))//No I18N
                {
                    sb.append(Long.parseLong(value.trim()));
                }
                else
                {
                    sb.append('\'').append(value.replace("'", "''")).append('\'');
                }
            }
            else
            {
                sb.append(c);
            }
        }
        addUpdateQueryToFile(sb.toString());
    }

    /** The rows that the table resync found missing, by resync table id. */
    public static Map<String, List<String>> getResyncTableDatas()
    {
        return resyncTableDatas;
    }

    /** HOST, PORT, SSLPORT and NAME of the managed server whose range starts at the id given. */
    public static Properties getManagedServerProperties(String allotedRange, boolean onlyRunning)
    {
        Properties props = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            String query = "SELECT HOST, PORT, SSLPORT, DISPLAYNAME FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE=?";//No I18N
            if (onlyRunning)
            {
                query += " AND SERVERSTATUS=1";//No I18N
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(allotedRange));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                String[] keys = {"HOST", "PORT", "SSLPORT", "NAME"};//No I18N
                for (int i = 0; i < keys.length; i++)
                {
                    if (rs.getString(i + 1) != null)
                    {
                        props.setProperty(keys[i], rs.getString(i + 1));
                    }
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("EnterpriseUtil : getManagedServerProperties : " + allotedRange + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return props;
    }

    /**
     * Posts the parameters to the managed server of the range, signed with its sync key. The answer
     * holds "responsecode" (text) and "response" (the body); null when the server is unknown.
     */
    public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(long range, String requestUri, Map<String, String> params, int timeout)
    {
        Properties mas = getManagedServerProperties(String.valueOf(range), false);
        if (mas.getProperty("HOST") == null)
        {
            return null;
        }
        Map<String, String> form = new HashMap<String, String>(params);
        String syncKey = Constants.getSyncKeyMap(String.valueOf(range / RANGE));
        if (syncKey != null)
        {
            form.put("synckey", syncKey);//No I18N
        }
        String url = "https://" + mas.getProperty("HOST") + ":" + mas.getProperty("SSLPORT", mas.getProperty("PORT")) + requestUri;//No I18N
        return post(url, form, timeout);
    }

    private static HashMap<String, Object> post(String url, Map<String, String> form, int timeout)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        HttpURLConnection con = null;
        try
        {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet())
            {
                if (body.length() > 0)
                {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));//No I18N
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");//No I18N
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//No I18N
            try (OutputStream out = con.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = con.getResponseCode();
            result.put("responsecode", String.valueOf(code));//No I18N
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            result.put("response", in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("EnterpriseUtil : post : " + url + " : " + e.getMessage());//No I18N
            return null;
        }
        finally
        {
            if (con != null)
            {
                con.disconnect();
            }
        }
        return result;
    }

    /** Posts the parameters to the admin server with this managed server's sync key. */
    public static HTTPResponse getResponseFromAdminUsingPostMethod(String requestUri, Map<String, String> params) throws Exception
    {
        List<NVPair> form = new ArrayList<NVPair>();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            form.add(new NVPair(entry.getKey(), entry.getValue()));
        }
        String syncKey = Constants.getSyncKey();
        if (syncKey != null)
        {
            form.add(new NVPair("synckey", syncKey));//No I18N
        }
        HTTPConnection con = new HTTPConnection("https", getAdminServerHost(), Integer.parseInt(getAdminServerPort()));//No I18N
        return con.Post(requestUri, form.toArray(new NVPair[0]));
    }

    /** Posts the JSON to the URL and gives back the answer's body, null on failure. */
    public static String sendRequestAndGetResponse(String url, org.json.JSONObject json)
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String key : json.keySet())
        {
            form.put(key, String.valueOf(json.get(key)));
        }
        HashMap<String, Object> result = post(url, form, 60000);
        return result == null ? null : (String) result.get("response");//No I18N
    }

    /** Widens the name and version columns of the software and hotfix inventory tables. */
    public static void alterSWDetailsHotfixTablesColumn()
    {
        String[][] columns = {{"AM_HOST_SWDETAILS", "NAME"}, {"AM_HOST_SWDETAILS", "VERSION"}, {"AM_HOST_HOTFIXDETAILS", "HOTFIXID"}, {"AM_HOST_HOTFIXDETAILS", "DESCRIPTION"}};//No I18N
        for (String[] column : columns)
        {
            if (!DBUtil.isColumnExists(column[0], column[1]))
            {
                continue;
            }
            try
            {
                AMConnectionPool.executeUpdateStmt(com.adventnet.appmanager.db.DBQueryUtil.getAlterColumnQuery(column[0], column[1], "VARCHAR(1000)"));//No I18N
            }
            catch (Exception e)
            {
                AMLog.debug("EnterpriseUtil : alterSWDetailsHotfixTablesColumn : " + column[0] + "." + column[1] + " : " + e.getMessage());//No I18N
            }
        }
    }
}
