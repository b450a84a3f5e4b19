package com.me.apm.actions.service;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MASSyncUtil;

/**
 * The SMS modem settings of the admin server (AM_GLOBALCONFIG am.smsmodem.*), pushed to the
 * managed servers in place of their own.
 */
public class SMSModemService
{
    public static void overrideSMSModemConfig(String serverId) throws Exception
    {
        Map<String, String> params = new HashMap<>();
        for (String key : new String[] {"am.smsmodem.port", "am.smsmodem.baudrate"})//No I18N
        {
            String value = DBUtil.getGlobalConfigValue(key);
            if (value != null)
            {
                params.put(key, value);
            }
        }
        params.put("override", "true");//No I18N
        MASSyncUtil.addTasktoSync(params, "/api/v3/notifications/sms/modem", serverId, "PUT", 8, 2);//No I18N
    }
}
