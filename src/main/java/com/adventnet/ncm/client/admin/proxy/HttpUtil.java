package com.adventnet.ncm.client.admin.proxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Plain HTTP reads of the vendor feed. */
public class HttpUtil
{
    private static final Logger LOGGER = Logger.getLogger(HttpUtil.class.getName());

    /**
     * The body of a GET of the url, or null when it cannot be read or answers other than 200. The
     * setting ncm.feed.host ("http://127.0.0.1:8080") replaces the url's scheme, host and port.
     */
    public static String connectAndGetValueFromURL(String url)
    {
        try
        {
            String host = System.getProperty("ncm.feed.host");
            if (host != null)
            {
                URL given = new URL(url);
                url = host + given.getFile();
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            if (con.getResponseCode() != 200)
            {
                LOGGER.log(Level.INFO, "{0} answered {1}", new Object[] {url, con.getResponseCode()});
                return null;
            }
            try (InputStream in = con.getInputStream())
            {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Unable to read " + url, e);
            return null;
        }
    }
}
