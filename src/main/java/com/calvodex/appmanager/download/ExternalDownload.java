package com.calvodex.appmanager.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Looks up where agent packages are downloaded from: a properties file of links, and a JSON
 * service that names the package for a build and platform. Nothing is found without a network.
 */
public class ExternalDownload
{
    private static String get(String url) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        try (InputStream in = con.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            con.disconnect();
        }
    }

    /** The links listed at the URL (a properties file), empty when it cannot be read. */
    public static Properties getDownloadLinksFromME(String url)
    {
        Properties links = new Properties();
        try
        {
            links.load(new java.io.StringReader(get(url)));
        }
        catch (Exception e)
        {
            AMLog.debug("ExternalDownload : " + url + " : " + e.getMessage());//No I18N
        }
        return links;
    }

    /** The JSON answer of the service for the parameters given, null when it cannot be read. */
    public static JSONObject getDownloadLinkFromCreator(String api, String[] names, String[] values)
    {
        try
        {
            StringBuilder url = new StringBuilder(api).append(api.contains("?") ? "&" : "?");
            for (int i = 0; i < names.length; i++)
            {
                url.append(i > 0 ? "&" : "").append(URLEncoder.encode(names[i], "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));//No I18N
            }
            return new JSONObject(get(url.toString()));
        }
        catch (Exception e)
        {
            AMLog.debug("ExternalDownload : " + api + " : " + e.getMessage());//No I18N
            return null;
        }
    }
}
