package com.me.apm.actions.util;

import java.util.Map;

import com.adventnet.appmanager.util.MASSyncUtil;

/**
 * SMS settings shared with the managed servers.
 */
public class SMSGatewayUtil
{
    /** Sends the global settings given to the servers (PUT /api/v3/globalconfig). */
    public static void syncGlobalConfigValue(Map<String, String> params, String serverId) throws Exception
    {
        MASSyncUtil.addTasktoSync(params, "/api/v3/globalconfig", serverId, "PUT", 8, 2);//No I18N
    }
}
