package com.adventnet.appmanager.util;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The OAuth providers that webhook actions may sign in through (AM_OAUTH_PROVIDERS: ID, NAME).
 */
public class OAuthProviderUtil
{
    /** Id to name of every provider. */
    public static Map<Long, String> getAllOAuthProviders()
    {
        Map<Long, String> providers = new LinkedHashMap<>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT ID, NAME FROM AM_OAUTH_PROVIDERS");//No I18N
            while (rs.next())
            {
                providers.put(rs.getLong(1), rs.getString(2));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("OAuthProviderUtil : getAllOAuthProviders : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return providers;
    }
}
