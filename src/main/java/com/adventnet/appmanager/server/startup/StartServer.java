package com.adventnet.appmanager.server.startup;

import java.util.HashMap;

import com.adventnet.db.api.RelationalAPI;

/**
 * The database connection of the start tools, which run before the server: "connection" holds
 * it, made from conf/database_params.conf.
 */
public class StartServer
{
    public static HashMap getConnection() throws Exception
    {
        HashMap details = new HashMap();
        details.put("connection", RelationalAPI.getInstance().getConnection());//No I18N
        return details;
    }

    public static HashMap getPGSQLConnection() throws Exception
    {
        return getConnection();
    }
}
