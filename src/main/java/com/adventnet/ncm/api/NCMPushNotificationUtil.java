package com.adventnet.ncm.api;

import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Notices to the administrators' open sessions. No push channel to browser sessions runs in this
 * server, so a notice is written to the server log.
 */
public class NCMPushNotificationUtil
{
    private static final Logger LOGGER = Logger.getLogger(NCMPushNotificationUtil.class.getName());
    private static final NCMPushNotificationUtil INSTANCE = new NCMPushNotificationUtil();

    public static NCMPushNotificationUtil getInstance()
    {
        return INSTANCE;
    }

    public void alertAllAdminsInstantly(String event, Map data)
    {
        LOGGER.info("Notice to administrators: " + event + " " + new JSONObject(data));
    }
}
