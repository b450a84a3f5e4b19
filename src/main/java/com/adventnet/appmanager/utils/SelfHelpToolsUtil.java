package com.adventnet.appmanager.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The first steps of the self-help connection tools: the host's details, a ping and a port check.
 * Timeouts are in seconds.
 */
public class SelfHelpToolsUtil
{
    /** The host ("targetAddress") and its resolved "IpAddress" ("" when it does not resolve), with the tool's settings. */
    public static JSONObject getHostDetails(Properties props)
    {
        JSONObject details = new JSONObject();
        String host = props.getProperty("targetAddress");//No I18N
        details.put("HostName", host);//No I18N
        String ip = "";
        try
        {
            ip = InetAddress.getByName(host).getHostAddress();
        }
        catch (Exception e)
        {
            details.put("Error", e.getMessage());//No I18N
        }
        details.put("IpAddress", ip);//No I18N
        details.put("ResourceType", props.getProperty("resourceType", ""));//No I18N
        details.put("Mode", props.getProperty("MODE", ""));//No I18N
        details.put("Timeout", props.get("TIMEOUT"));//No I18N
        details.put("UserName", props.getProperty("userName", ""));//No I18N
        return details;
    }

    /** "Result" Passed when the host answers an echo request within the timeout, else Failed. */
    public static JSONObject getPingResult(String host, int timeout)
    {
        Date start = new Date();
        boolean reached = false;
        String error = "-";
        try
        {
            reached = InetAddress.getByName(host).isReachable(timeout * 1000);
        }
        catch (Exception e)
        {
            error = e.getMessage();
        }
        return timed(start, reached, error);
    }

    /** "Result" [Passed] when a TCP connection to the port opens within the timeout, else [Failed]. */
    public static JSONObject getOverallPortResult(String host, int port, int timeout)
    {
        Date start = new Date();
        boolean open = false;
        String error = "-";
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(host, port), timeout * 1000);
            open = true;
        }
        catch (Exception e)
        {
            error = e.getMessage();
        }
        JSONObject result = timed(start, open, error);
        result.put("Port", port);//No I18N
        result.put("Result", new JSONArray().put(open ? "Passed" : "Failed"));//No I18N
        return result;
    }

    private static JSONObject timed(Date start, boolean passed, String error)
    {
        Date end = new Date();
        JSONObject result = new JSONObject();
        result.put("Result", passed ? "Passed" : "Failed");//No I18N
        result.put("Error", error);//No I18N
        result.put("StartDate", start);//No I18N
        result.put("EndDate", end);//No I18N
        result.put("ExecutionTime", (end.getTime() - start.getTime()) + " ms");//No I18N
        return result;
    }
}
