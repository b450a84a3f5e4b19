// Stands in for the directory products' push notification sender (com.calvodex.ads.fw.mobile.pushnotification.SendPushNotification),
// which hands messages to the phone makers' push services. Those services cannot be reached from here: every device's
// delivery is reported as not sent (STATUS failed, with one DELIVERY_DETAILS entry per device saying so).
package com.calvodex.ads.fw.mobile.pushnotification;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendPushNotification {

    private static final SendPushNotification INSTANCE = new SendPushNotification();
    private static final String NOT_SENT = "ads.push_notification.pn_sent_failure_txt";

    public static SendPushNotification getInstance() {
        return INSTANCE;
    }

    public JSONObject sendNotification(Long[] loginIds, JSONObject messagesByLogin, JSONArray deviceTokens, String source) {
        JSONArray details = new JSONArray();
        for (Long loginId : loginIds) {
            details.put(new JSONObject().put("LOGIN_ID", loginId).put("STATUS", NOT_SENT));
        }
        return new JSONObject().put("STATUS", "failed").put("DELIVERY_DETAILS", details);
    }

    public JSONObject sendBulkNotificationToDevices(String subject, String message, JSONObject customAttributes, List devices, String domainName) {
        JSONArray details = new JSONArray();
        for (Object device : devices) {
            details.put(new JSONObject().put("DEVICE", String.valueOf(device)).put("STATUS", NOT_SENT));
        }
        return new JSONObject().put("STATUS", "failed").put("DELIVERY_DETAILS", details);
    }
}
