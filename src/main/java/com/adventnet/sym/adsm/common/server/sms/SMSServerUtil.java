/*
 * Reports whether SMS sending is set up by reading SELECTED_PROVIDER from the SMS settings, and
 * returns false when the provider is missing, empty or unreadable.
 */
package com.adventnet.sym.adsm.common.server.sms;

import com.adventnet.sym.adsm.common.server.util.ServerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMSServerUtil
{
    private static Logger logger = Logger.getLogger(SMSServerUtil.class.getName());

    /** Whether an SMS provider is selected in the SMS settings. */
    public static boolean smsServerConfig()
    {
        try {
            JSONObject smsSettings = ServerUtil.getSMSSettings();
            // JSON null and an empty string both count as no provider.
            return !smsSettings.isNull("SELECTED_PROVIDER") && !"".equals(smsSettings.optString("SELECTED_PROVIDER"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to read the SMS settings", e);
        }
        return false;
    }
}
