// Stands in for the directory products' enrolment through an external MDM server
// (com.calvodex.ads.fw.mobile.mobilemanager.enrollment.DeviceEnrollHandler). That server cannot be reached from here:
// a profile request answers failed with the reason, enrolment through it is never recorded, and the failures are
// logged.
package com.calvodex.ads.fw.mobile.mobilemanager.enrollment;

import java.util.logging.Logger;

import org.json.JSONObject;

public class DeviceEnrollHandler {

    private static final Logger LOGGER = Logger.getLogger(DeviceEnrollHandler.class.getName());

    public static boolean isEnrolledExternalMDM(String installationId) {
        return false;
    }

    public static JSONObject getExternalMDMProfile(String mdmUserToken, String verificationCode) {
        return new JSONObject().put("status", "failed").put("reason", "ads.mdm.external_server_not_reachable");
    }

    public static void addNotificationAudit(JSONObject response, String mdmUserToken) {
        LOGGER.info("External MDM profile request failed: " + response);
    }
}
