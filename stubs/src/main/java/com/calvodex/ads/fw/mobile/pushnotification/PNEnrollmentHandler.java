// Stands in for the directory products' push notification enrolment (com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler):
// the mobile app's devices are rows of ADSPNEnrolledDevices (LOGIN_ID, APP_TOKEN, PLATFORM, DEVICE_ID, DEVICE_MODEL,
// OS_VERSION, APP_BUNDLE_ID), read and written through the data layer.
package com.calvodex.ads.fw.mobile.pushnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PNEnrollmentHandler {

    private static final Logger LOGGER = Logger.getLogger(PNEnrollmentHandler.class.getName());
    private static final String TABLE = "ADSPNEnrolledDevices";

    private static Criteria by(String column, Object value) {
        return new Criteria(Column.getColumn(TABLE, column), value, 0);
    }

    /** Registers the device of the login under its new app token, replacing the entry of the old token. */
    public static boolean enrollDevice(Long loginId, String oldAppToken, String newAppToken, String platform, String deviceId, String deviceModel, String osVersion, String appBundleId) {
        try {
            if (oldAppToken != null && !oldAppToken.isEmpty()) {
                DataAccess.delete(TABLE, by("APP_TOKEN", oldAppToken));
            }
            DataAccess.delete(TABLE, by("APP_TOKEN", newAppToken));
            Row row = new Row(TABLE);
            row.set("LOGIN_ID", loginId);
            row.set("APP_TOKEN", newAppToken);
            row.set("PLATFORM", platform);
            row.set("DEVICE_ID", deviceId);
            row.set("DEVICE_MODEL", deviceModel);
            row.set("OS_VERSION", osVersion);
            row.set("APP_BUNDLE_ID", appBundleId);
            DataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            DataAccess.add(dataObject);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Device not enrolled for push notifications", e);
            return false;
        }
    }

    /** Moves the app token to the login; true when the login had not held it (a new user of the app). */
    public static boolean updatePushConfigure(Long loginId, String appToken) {
        try {
            DataObject dataObject = DataAccess.get(TABLE, by("APP_TOKEN", appToken));
            if (dataObject.isEmpty()) {
                return false;
            }
            Row row = dataObject.getFirstRow(TABLE);
            if (loginId.equals(row.get("LOGIN_ID"))) {
                return false;
            }
            row.set("LOGIN_ID", loginId);
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Push enrolment not updated", e);
            return false;
        }
    }

    /** Whether a device is enrolled under the new app token, or else the old one. */
    public static boolean isPushConfigured(String oldAppToken, String newAppToken) {
        try {
            for (String token : new String[] {newAppToken, oldAppToken}) {
                if (token != null && !token.isEmpty() && !DataAccess.get(TABLE, by("APP_TOKEN", token)).isEmpty()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Push enrolment not read", e);
        }
        return false;
    }

    public static void removeOldTokenEntry(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        try {
            DataAccess.delete(TABLE, by("DEVICE_ID", deviceId));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Old device entry not removed", e);
        }
    }

    public static JSONObject getMessageBody(String subject, String message, JSONObject customAttributes) {
        return new JSONObject().put("SUBJECT", subject).put("MESSAGE", message).put("CUSTOM_ATTRIBUTES", customAttributes == null ? new JSONObject() : customAttributes);
    }

    public static JSONArray getDeviceTokensFromDeviceIds(String[] deviceIds) throws Exception {
        JSONArray tokens = new JSONArray();
        DataObject dataObject = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "DEVICE_ID"), deviceIds, 8));
        Iterator it = dataObject.getRows(TABLE);
        while (it.hasNext()) {
            tokens.put(((Row) it.next()).get("APP_TOKEN"));
        }
        return tokens;
    }
}
