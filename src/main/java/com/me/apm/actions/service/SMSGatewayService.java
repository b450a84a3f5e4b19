package com.me.apm.actions.service;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.appmanager.util.MASSyncUtil;
import com.me.apm.action.util.SMSGatewayDAO;

/**
 * The SMS gateways of the admin server, pushed to the managed servers in place of their own.
 */
public class SMSGatewayService
{
    public static void overrideSMSGatewayConfig(String serverId) throws Exception
    {
        Map<String, String> params = new HashMap<>();
        params.put("providers", String.join(",", SMSGatewayDAO.getAllSMSProviders()));//No I18N
        params.put("override", "true");//No I18N
        MASSyncUtil.addTasktoSync(params, "/api/v3/notifications/sms/gateway", serverId, "PUT", 8, 2);//No I18N
    }
}
