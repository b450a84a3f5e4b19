/*
 * Polls one HTTP URL on a shared two-thread daemon scheduler and turns each poll into a row of
 * AM_URLDATA and an availability threshold check. The constructor schedules poll unless onDemand
 * is set. poll builds the request from the final fields and the volatile settings, reads the page,
 * decides up or down, and hands the result to record. record looks up the availability attribute
 * through getMonitorType and raises it on getAlarmResourceId; UrlSequence overrides both to report
 * under its own type and its sequence id. RUNNING is shared by all instances and keeps at most one
 * live schedule per URL id.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;

/**
 * A URL monitor: from its creation it polls the URL at its interval (minutes) with its method,
 * query string, credentials and headers, and records each poll (AM_URLDATA: URLID,
 * COLLECTIONTIME, RESPONSETIME, STATUSCODE, AVAILABILITY 1 up / 0 down) and the availability alarm
 * of the monitor. The URL is down when it cannot be reached, when its status is an error and
 * errors are checked (verifyerror), when the availability text is missing from the page, or when
 * the unavailability text is in it.
 */
public class UrlMonitor
{
    /**
     * The threads are daemons, so pending polls never keep the JVM from exiting. Two threads serve
     * every monitor, so when both are busy with slow polls, other monitors' polls wait.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "AMUrlMonitor");//No I18N
        t.setDaemon(true);
        return t;
    });
    /** The running monitors, by URL id: a new monitor of an id replaces the old one. */
    private static final Map<Integer, ScheduledFuture<?>> RUNNING = new ConcurrentHashMap<>();

    protected final int urlid;
    private final String url;
    private final String userId;
    private final String password;
    private final String queryString;
    private final String method;
    private final String availabilityString;
    private final String customHeaders;
    private volatile String unAvailabilityString;
    /**
     * Seconds, applied separately to connect and to read: the default 30 gives 30000 ms each. It
     * is read at poll time, so setTimeout takes effect from the next poll.
     */
    private volatile int timeout = 30;
    private volatile boolean verifyerror;
    private volatile boolean caseSensitive;
    private volatile boolean regEx;
    private volatile String userAgent;
    private volatile String payloadType;
    private String sslVersion;
    private boolean clientCertEnabled;
    private String clientCertName;
    private String clientCertPassword;
    private long cmValue;
    private String cmType;

    public UrlMonitor(int urlid, String url, String userId, String password, String queryString, String method, String availabilityString, long pollIntervalMinutes, boolean onDemand, String customHeaders)
    {
        this.urlid = urlid;
        this.url = url;
        this.userId = userId;
        this.password = password;
        this.queryString = queryString;
        this.method = method == null ? "G" : method;//No I18N
        this.availabilityString = availabilityString;
        this.customHeaders = customHeaders;
        // onDemand monitors are never scheduled and poll only when poll is called directly.
        if (!onDemand)
        {
            // The interval is in minutes with a floor of one: 0 or a negative value becomes 60
            // seconds, and 5 becomes 300. The first poll runs one second after construction, so
            // setters called later may miss it.
            long period = Math.max(1, pollIntervalMinutes) * 60;
            // put returns the schedule of an earlier monitor with the same id. Cancelling it with
            // false lets a poll already running finish, but no further polls of the old instance
            // start.
            ScheduledFuture<?> old = RUNNING.put(urlid, SCHEDULER.scheduleAtFixedRate(this::poll, 1, period, TimeUnit.SECONDS));
            if (old != null)
            {
                old.cancel(false);
            }
        }
    }

    public void setUnAvailabilityString(String unAvailabilityString) { this.unAvailabilityString = unAvailabilityString; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setVerifyerror(boolean verifyerror) { this.verifyerror = verifyerror; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }
    public void setRegEx(boolean regEx) { this.regEx = regEx; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setPayloadType(String payloadType) { this.payloadType = payloadType; }
    public void setSslVersion(String sslVersion) { this.sslVersion = sslVersion; }
    public void setClientCertEnabled(boolean clientCertEnabled) { this.clientCertEnabled = clientCertEnabled; }
    public void setClientCertName(String clientCertName) { this.clientCertName = clientCertName; }
    public void setClientCertPassword(String clientCertPassword) { this.clientCertPassword = clientCertPassword; }
    public void setCMValue(long cmValue) { this.cmValue = cmValue; }
    public void setCmType(String cmType) { this.cmType = cmType; }

    /** Whether the text of the page holds the expected text (as regular expression when regEx). */
    private boolean contains(String page, String text)
    {
        if (regEx)
        {
            // The pattern is compiled on every call. With caseSensitive off, the match ignores
            // case, so "down|fail" finds "Service DOWN".
            return Pattern.compile(text, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(page).find();
        }
        // Plain text is a substring test that lowers both sides when case does not matter, so "ok"
        // matches "Status: OK".
        return caseSensitive ? page.contains(text) : page.toLowerCase().contains(text.toLowerCase());
    }

    /** Polls the URL once and records the outcome. */
    protected void poll()
    {
        long start = System.currentTimeMillis();
        // Stays -1 when no response code was read, for example when the host could not be reached,
        // and that -1 is what record stores.
        int status = -1;
        boolean up;
        HttpURLConnection con = null;
        try
        {
            // Any method other than P or POST (the default is "G") is sent as GET.
            boolean post = "P".equalsIgnoreCase(method) || "POST".equalsIgnoreCase(method);//No I18N
            String target = url;
            if (!post && queryString != null && !queryString.isEmpty())
            {
                target = url + (url.contains("?") ? "&" : "?") + queryString;
            }
            con = (HttpURLConnection) new URL(target).openConnection();
            con.setConnectTimeout(timeout * 1000);
            con.setReadTimeout(timeout * 1000);
            con.setRequestMethod(post ? "POST" : "GET");//No I18N
            if (userAgent != null && !userAgent.isEmpty())
            {
                con.setRequestProperty("User-Agent", userAgent);//No I18N
            }
            if (userId != null && !userId.isEmpty())
            {
                // Basic authentication from userId and password, with a null password sent as
                // empty: user "u" without a password sends the base64 of "u:".
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((userId + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8)));//No I18N
            }
            if (customHeaders != null)
            {
                // Headers are separated by newline or semicolon, each as "Name: value". "X-A:
                // 1;X-B:2" sets two headers, and a piece with no colon, or one that starts with a
                // colon, is skipped.
                for (String header : customHeaders.split("[\\n;]"))
                {
                    int colon = header.indexOf(':');
                    if (colon > 0)
                    {
                        con.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                    }
                }
            }
            // For POST the query string is sent as the body instead, as UTF-8; a POST without a
            // query string sends no body.
            if (post && queryString != null)
            {
                con.setDoOutput(true);
                if (payloadType != null && !payloadType.isEmpty())
                {
                    con.setRequestProperty("Content-Type", payloadType);//No I18N
                }
                try (OutputStream out = con.getOutputStream())
                {
                    out.write(queryString.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request. Past this point an exception still leaves the
            // real code in status while up becomes false.
            status = con.getResponseCode();
            // Error statuses carry their body on the error stream, which may be null and then
            // gives an empty page.
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            String page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // With verifyerror off, an error status such as 500 still counts as up unless the text
            // checks below fail.
            up = !(verifyerror && status >= 400);
            // The text checks run only while the URL is still up, the availability text first. A
            // page missing that text is down, and a page holding the unavailability text is down
            // even when the first check passed.
            if (up && availabilityString != null && !availabilityString.isEmpty())
            {
                up = contains(page, availabilityString);
            }
            if (up && unAvailabilityString != null && !unAvailabilityString.isEmpty())
            {
                up = !contains(page, unAvailabilityString);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a malformed URL or a timeout, is logged at debug level and
            // counted as down.
            AMLog.debug("UrlMonitor : " + urlid + " " + url + " : " + e.getMessage());//No I18N
            up = false;
        }
        finally
        {
            if (con != null)
            {
                // The connection is disconnected whether or not the poll failed, before record
                // runs.
                con.disconnect();
            }
        }
        // The response time covers the whole attempt, including a failed or timed-out one.
        record(start, System.currentTimeMillis() - start, status, up);
    }

    protected void record(long time, long responseTime, int status, boolean up)
    {
        try
        {
            // A failed insert is only logged; the alarm below is still applied.
            DBUtil.update("INSERT INTO AM_URLDATA (URLID, COLLECTIONTIME, RESPONSETIME, STATUSCODE, AVAILABILITY) VALUES (?,?,?,?,?)", urlid, time, responseTime, status, up ? 1 : 0);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("UrlMonitor : record " + urlid + " : " + e.getMessage());//No I18N
        }
        // The availability attribute is found by monitor type; -1 means the type has none, and
        // then no alarm is applied.
        long availabilityId = AttributesGlobalCache.getAvailabilityId(getMonitorType());
        if (availabilityId != -1)
        {
            // Passes 5 when up and 1 when down, with a down message naming the URL and the status
            // (-1 when none was read).
            new AMThresholdApplier().applyThreshold(getAlarmResourceId(), availabilityId, up ? 5 : 1, time, up ? null : "URL " + url + " is down (status " + status + ")");//No I18N
        }
    }

    /**
     * Hook giving the monitor type used for the attribute lookup; UrlSequence returns its own
     * type.
     */
    protected String getMonitorType()
    {
        return "UrlMonitor";//No I18N
    }

    /**
     * Hook giving the resource the alarm is raised on: here the URL id, for UrlSequence the
     * sequence id.
     */
    protected int getAlarmResourceId()
    {
        return urlid;
    }
}
