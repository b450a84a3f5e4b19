package com.adventnet.appmanager.util;

import com.adventnet.db.api.RelationalAPI;

/**
 * Facts about the server's own database needed by the MS SQL start scripts.
 */
public class MssqlStartupUtil
{
    /** The name of the server's database, from the connection URL of conf/database_params.conf. */
    public static String getAPMdbName()
    {
        String url = RelationalAPI.getDBParams().getProperty("url", "");//No I18N
        int semicolon = url.toLowerCase().indexOf("databasename=");//No I18N
        if (semicolon != -1)
        {
            String rest = url.substring(semicolon + "databasename=".length());//No I18N
            return rest.split(";")[0];
        }
        String path = url.replaceFirst("^jdbc:[^:]+://[^/]+/", "");//No I18N
        return path.split("[?;]")[0];
    }
}
