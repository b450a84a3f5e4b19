package com.adventnet.appmanager.cloud.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JsonOrgJsonProvider;
import com.jayway.jsonpath.spi.mapper.JsonOrgMappingProvider;

/**
 * What the cloud monitors share: HTTPS requests to the cloud APIs (through the configured proxy),
 * JSONPath reads over org.json answers, cloud time stamps, the data-collection text, and loading
 * the monitor definitions by name.
 */
public class CloudUtility
{
    private static final CloudUtility INSTANCE = new CloudUtility();
    private static final Configuration JSON_CONFIG = Configuration.builder().jsonProvider(new JsonOrgJsonProvider()).mappingProvider(new JsonOrgMappingProvider()).options(Option.SUPPRESS_EXCEPTIONS).build();
    private static final String COLUMN_DELIMITER = "\t|";//No I18N

    public static CloudUtility getInstance()
    {
        return INSTANCE;
    }

    /** The value at the JSONPath (org.json types), null when there is none. */
    public static Object getValueFromJSONPath(Object json, String path)
    {
        if (json == null || path == null)
        {
            return null;
        }
        Object document = json instanceof String ? new JSONObject((String) json) : json;
        return JsonPath.using(JSON_CONFIG).parse(document).read(path);
    }

    /** A cloud time stamp ("2024-05-01T10:15:30Z", fractions allowed) as a date. */
    public static Date convertZuluToLocalDate(String zulu)
    {
        return Date.from(Instant.parse(zulu.trim()));
    }

    /** Minutes between two cloud time stamps, -1 when either is unreadable. */
    public static long calculateDifferenceInMinsForZuluDate(String start, String end)
    {
        try
        {
            return Duration.between(Instant.parse(start.trim()), Instant.parse(end.trim())).toMinutes();
        }
        catch (RuntimeException e)
        {
            return -1L;
        }
    }

    /** A new object of the class named. */
    public static Object getClassObject(String className) throws Exception
    {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * Calls the method of the class named (on a new object unless isStatic) with the arguments given.
     * Callers treat it as unchecked: a missing class or method, or a failure inside the method, comes
     * out as a RuntimeException (the method's own RuntimeException as it is).
     */
    public static Object invokeReflectionMethod(String className, String methodName, boolean isStatic, Object... args)
    {
        try
        {
            return invoke(className, methodName, isStatic, args);
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
            {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(className + "." + methodName + " failed", cause);//No I18N
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(className + "." + methodName + " can't be called", e);//No I18N
        }
    }

    private static Object invoke(String className, String methodName, boolean isStatic, Object... args) throws ReflectiveOperationException
    {
        Class<?> cls = Class.forName(className);
        for (Method method : cls.getMethods())
        {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length)
            {
                if (method.isVarArgs() && args.length == 1 && !(args[0] instanceof Object[]) && method.getParameterTypes()[0].isArray())
                {
                    continue;
                }
                return method.invoke(isStatic ? null : cls.getDeclaredConstructor().newInstance(), args);
            }
        }
        if (args.length > 0)
        {
            for (Method method : cls.getMethods())
            {
                if (method.getName().equals(methodName) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isArray())
                {
                    return method.invoke(isStatic ? null : cls.getDeclaredConstructor().newInstance(), new Object[] {args});
                }
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    /** A fresh file name in the folder. */
    public static String getRandomFileName(AMSecurityUtil.AMFolders folder)
    {
        folder.getFolder().mkdirs();
        return UUID.randomUUID().toString();
    }

    /** The value of the header in the "Name: value" lines given (name case ignored), null when absent. */
    public static String getValueFromResponseHeader(String headers, String name)
    {
        if (headers == null)
        {
            return null;
        }
        for (String line : headers.split("\n"))
        {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
            {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Whether the group of figures is collected for the monitor: as its settings say
     * (DCComponents), else unless its polling is switched off (-1).
     */
    public static boolean isDcComponentEnabled(Properties props, String component, long resourceId, String resourceType)
    {
        Object components = props == null ? null : props.get("DCComponents");//No I18N
        if (components instanceof Properties && ((Properties) components).containsKey(component))
        {
            return Boolean.parseBoolean(((Properties) components).getProperty(component));
        }
        return DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceId), component) != -1;
    }

    /** Whether the condition "name=value" (or "name!=value") holds for the figures. */
    public static boolean validateCondition(String condition, Map<String, String> metrics)
    {
        boolean negate = condition.contains("!=");
        String[] parts = condition.split(negate ? "!=" : "=", 2);
        if (parts.length < 2)
        {
            return metrics.containsKey(condition.trim());
        }
        boolean equal = parts[1].trim().equalsIgnoreCase(String.valueOf(metrics.get(parts[0].trim())));
        return negate != equal;
    }

    /** Appends the figures as "name=value" lines. */
    public static void parseMapToCONFScalarFormat(StringBuilder out, Map<String, String> metrics)
    {
        for (Map.Entry<String, String> metric : metrics.entrySet())
        {
            out.append(metric.getKey()).append('=').append(metric.getValue()).append('\n');
        }
    }

    /** Appends a table block: its header and one line per row ("-" for a missing cell). */
    public static void parseMapToCONFTabularFormat(String tableName, StringBuilder out, Collection<String> headers, Map<String, Map<String, String>> rows)
    {
        if (headers == null || rows == null || rows.isEmpty())
        {
            return;
        }
        List<String> columns = new ArrayList<>(headers);
        out.append("<--table ").append(tableName).append(" starts-->\n");//No I18N
        out.append(String.join(COLUMN_DELIMITER, columns)).append('\n');
        for (Map<String, String> row : rows.values())
        {
            List<String> cells = new ArrayList<>();
            for (String column : columns)
            {
                String cell = row.get(column);
                cells.add(cell == null ? "-" : cell);
            }
            out.append(String.join(COLUMN_DELIMITER, cells)).append('\n');
        }
        out.append("<--table ").append(tableName).append(" ends-->\n");//No I18N
    }

    /** The output of the command line tool (the resource id only names the log lines), "" when it fails. */
    public String getOutputForCommand(String command, long timeoutSeconds, Map<String, String> environment, List<String> args, Object resourceId, boolean withErrors)
    {
        List<String> arguments = new ArrayList<>();
        for (String arg : args)
        {
            if (!arg.isEmpty())
            {
                arguments.add(arg);
            }
        }
        ProcessBuilderUtil process = new ProcessBuilderUtil(command, arguments, null, timeoutSeconds);
        process.setEnvironment(environment);
        if (!process.runProcess())
        {
            AMLog.debug("CloudUtility : " + resourceId + " : " + command + " : " + process.getErrorMsg());//No I18N
            return "";
        }
        StringBuilder output = new StringBuilder(String.valueOf(process.getOutputBuff()));
        if (withErrors && process.getErrorBuff() != null)
        {
            output.append(process.getErrorBuff());
        }
        return output.toString();
    }

    /**
     * Sends the request (method "G" GET, "P" POST, "U" PUT, "D" DELETE) to https://host/uri and
     * gives back the body of a successful answer. The answer's headers go into apiResponse as
     * "responseHeaders" ("Name: value" lines) and its status as "responsecode"; a failed answer's
     * body goes in as "errorResponse" and null is returned; a request that could not be made puts
     * its reason in "error". Request headers come from apiResponse's "RequestHeaders" map; the
     * proxy from proxyChecks for the host.
     */
    public static String getResponse(String host, String method, String uri, boolean isOAuth, long providerId, Map<String, Properties> proxyChecks, Object payload, boolean doNotEncodeURL, Properties apiResponse)
    {
        return getResponse(host, method, uri, isOAuth, providerId, proxyChecks, payload, doNotEncodeURL, apiResponse, false);
    }

    /** As above; the last flag is kept for callers that follow redirects of the cloud's resource manager. */
    public static String getResponse(String host, String method, String uri, boolean isOAuth, long providerId, Map<String, Properties> proxyChecks, Object payload, boolean doNotEncodeURL, Properties apiResponse, boolean followRedirects)
    {
        HttpURLConnection con = null;
        try
        {
            String scheme = DBUtil.getGlobalConfigValueasBoolean("am.cloud.api.http") ? "http://" : "https://";//No I18N
            String path = uri == null ? "/" : uri;
            if (!doNotEncodeURL)
            {
                path = path.replace(" ", "%20");
            }
            URL url = new URL(scheme + host + path);
            Proxy proxy = Proxy.NO_PROXY;
            Properties proxyProps = proxyChecks == null ? null : proxyChecks.get(host);
            if (proxyProps != null && proxyProps.getProperty("host") != null)
            {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProps.getProperty("host"), Integer.parseInt(proxyProps.getProperty("port", "80"))));//No I18N
            }
            con = (HttpURLConnection) url.openConnection(proxy);
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            con.setInstanceFollowRedirects(followRedirects);
            con.setRequestMethod("P".equals(method) ? "POST" : "U".equals(method) ? "PUT" : "D".equals(method) ? "DELETE" : "GET");//No I18N
            Object headers = apiResponse.get("RequestHeaders");//No I18N
            if (headers instanceof Map)
            {
                for (Map.Entry<?, ?> header : ((Map<?, ?>) headers).entrySet())
                {
                    if (!"host".equalsIgnoreCase(String.valueOf(header.getKey())))//No I18N
                    {
                        con.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                    }
                }
            }
            if (isOAuth && apiResponse.getProperty("accessToken") != null)//No I18N
            {
                con.setRequestProperty("Authorization", "Bearer " + apiResponse.getProperty("accessToken"));//No I18N
            }
            if (payload != null && !"GET".equals(con.getRequestMethod()))//No I18N
            {
                byte[] body = payload instanceof byte[] ? (byte[]) payload : String.valueOf(payload).getBytes(StandardCharsets.UTF_8);
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream())
                {
                    out.write(body);
                }
            }
            int code = con.getResponseCode();
            StringBuilder responseHeaders = new StringBuilder();
            for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet())
            {
                if (header.getKey() != null)
                {
                    responseHeaders.append(header.getKey()).append(": ").append(String.join(",", header.getValue())).append('\n');
                }
            }
            apiResponse.setProperty("responseHeaders", responseHeaders.toString());//No I18N
            apiResponse.setProperty("responsecode", String.valueOf(code));//No I18N
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 200 && code < 300)
            {
                return body;
            }
            apiResponse.setProperty("errorResponse", body);//No I18N
            return null;
        }
        catch (Exception e)
        {
            AMLog.debug("CloudUtility : getResponse " + host + uri + " : " + e);//No I18N
            apiResponse.setProperty("error", String.valueOf(e.getMessage()));//No I18N
            return null;
        }
        finally
        {
            if (con != null)
            {
                con.disconnect();
            }
        }
    }
}
