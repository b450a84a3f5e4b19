package com.adventnet.sym.adsm.start.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks whether the product's web server answers.
 */
public class SDClientUtil
{
    private static final int TIMEOUT_MILLIS = 10000;

    /** True when the URL answers any HTTP status. */
    public boolean isServerAlreadyRunning(String productUrl)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(productUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        }
        catch (javax.net.ssl.SSLException e)
        {
            // A server that answers with a certificate this JVM does not trust still runs.
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
