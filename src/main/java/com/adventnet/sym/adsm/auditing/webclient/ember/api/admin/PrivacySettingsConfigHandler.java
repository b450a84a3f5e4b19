/*
 * Reads and saves the privacy settings page as JSON: the GDPR and anonymize flags, whether export
 * and database passwords are set, usage statistics and the instant-notification toggles.
 * viewPrivacySettings gathers these from PrivacySettingsHandler, the USAGE_STATISTICS parameter
 * and getNotificationSettings. savePrivacySettings takes the posted object in the same shape and
 * stores it. It then pushes the privacy flag, usage statistics and per-type notification states,
 * and brings the InstaNotification scheduler task in line with the toggles. Both methods send a
 * response even after an exception.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.instanotification.InstaNotificationHandler;
import com.calvodex.ads.fw.onpremise.scheduler.util.SchedulerUtil;
import com.calvodex.ads.fw.privacy.PrivacyHandler;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettingsConfigHandler {

    private static Logger logger = java.util.logging.Logger.getLogger(PrivacySettingsConfigHandler.class.getName());

    private static volatile PrivacySettingsConfigHandler instance = null;


    public static PrivacySettingsConfigHandler getInstance() {

        if (instance == null) {
            synchronized (PrivacySettingsConfigHandler.class) {
                if (instance == null) {
                    instance = new PrivacySettingsConfigHandler();
                }
            }
        }
        return instance;

    }

    public static void viewPrivacySettings(HttpServletRequest request, HttpServletResponse response){
        ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject ret = new JSONObject();

        try {

            Boolean isEnabled = PrivacySettingsHandler.getInstance().isEnabled("IS_GDPR_ENABLED");
            ret.put("isEnabled", isEnabled);
            ret.put("isDisabled", !isEnabled);

            String exportPass = PrivacySettingsHandler.getInstance().getPassword("EXPORT_PASSWORD");
            String dbPass = PrivacySettingsHandler.getInstance().getPassword("DB_PASSWORD");

            // The passwords are not sent back. Only whether each is non-empty goes out, as both a
            // *Disabled and an is*Enabled flag, and the password fields are blanked.
            ret.put("exportPassDisabled", exportPass.length() != 0);
            ret.put("dbPassDisabled", dbPass.length() != 0);

            ret.put("isDBPassEnabled", dbPass.length() != 0);
            ret.put("exportPass","");
            ret.put("dbPass", "");
            ret.put("isExportPassEnabled", exportPass.length() != 0);

            ret.put("isAnonymizeEnabled", PrivacySettingsHandler.getInstance().isEnabled("IS_ANONYMIZE_ENABLED"));
            ret.put("isTechBasedEnabled", PrivacySettingsHandler.getInstance().isEnabled("IS_TECH_BASED_PASS_ENABLED"));

            String usageStatisticsText = ADSMPersUtil.getSyMParameter("USAGE_STATISTICS");

			// A missing USAGE_STATISTICS parameter counts as ENABLE. Any value other than ENABLE
			// (case ignored) counts as off.
			if(usageStatisticsText == null)
				usageStatisticsText = "ENABLE";

			boolean usageStatistics = false;

			if(usageStatisticsText.equalsIgnoreCase("ENABLE"))
				usageStatistics = true;
			
			ret.put("usageStatisticsEnabled", usageStatistics);

            // The status maps keep the keys prodctNotifyStatus and eventNotifyStatus, which
            // savePrivacySettings reads back.
            JSONObject notificationDetails = getNotificationSettings();

            ret.put("isProductNotifyEnabled", notificationDetails.getBoolean("isProductNotifyEnabled"));
            ret.put("isEventNotifyEnabled", notificationDetails.getBoolean("isEventNotifyEnabled"));

            ret.put("productNotificationSettings", notificationDetails.getJSONArray("productNotifyTypes"));
            ret.put("eventNotificationSettings", notificationDetails.getJSONArray("eventNotifyTypes"));

            ret.put("prodctNotifyStatus", notificationDetails.getJSONObject("prodctNotifyStatus"));
            ret.put("eventNotifyStatus", notificationDetails.getJSONObject("eventNotifyStatus"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    public static void savePrivacySettings(HttpServletRequest request, HttpServletResponse response) {

        JSONObject ret = new JSONObject();

        try {

            String data = request.getParameter("privacySettings");
            // The posted object replaces ret, so the response echoes the submitted settings with
            // the edits below. If parsing fails, ret holds only errorMessage.
            ret = new JSONObject(data);

            // isAnonymizeEnabled is always stored as false, whatever the client sent.
            ret.put("isAnonymizeEnabled", false);

            PrivacySettingsHandler.getInstance().setPrivacySettingsValue(ret);

			// optBoolean gives false when isEnabled is absent, so a missing flag turns privacy
			// off.
			PrivacyHandler.getInstance().updatePrivacyDetails(new JSONObject().put("IS_PRIVACY_ENABLED", ret.optBoolean("isEnabled")));

			// getBoolean throws when usageStatisticsEnabled is missing, which skips every later
			// step even though the privacy settings are already stored.
			boolean usageStatistics = ret.getBoolean("usageStatisticsEnabled");

			String usageStatisticsText = "DISABLE";

			if(usageStatistics)
				usageStatisticsText = "ENABLE";
			
			ADSMPersUtil.updateSyMParameter("USAGE_STATISTICS",usageStatisticsText);

            // A *Disabled flag that is already true leaves that password entry alone. Otherwise
            // the typed value is removed and its emptiness sets both flags: exportPass "abc" gives
            // true for both, "" gives false. All of this runs after setPrivacySettingsValue, so it
            // only shapes the response.
            Boolean exportPassDisabled = ret.optBoolean("exportPassDisabled", false);
            Boolean dbPassDisabled = ret.optBoolean("dbPassDisabled", false);

            //remove the password fields from the JSON object and set their flags
            if (!exportPassDisabled) {
                String exportPass = (String) ret.remove("exportPass");
                ret.put("exportPassDisabled", exportPass.length() != 0);
                ret.put("isExportPassEnabled", exportPass.length() != 0);
            }
            if (!dbPassDisabled) {
                String dbPass = (String) ret.remove("dbPass");
                ret.put("dbPassDisabled", dbPass.length() != 0);
                ret.put("isDBPassEnabled", dbPass.length() != 0);
            }

            ret.put("exportPass","");
            ret.put("dbPass", "");

            // Each status map of ID to enabled is handed to InstaNotificationHandler. A missing
            // map throws before the scheduler step.
            JSONObject eventObj = ret.getJSONObject("eventNotifyStatus");
            InstaNotificationHandler.updateNotificationTypeDetails(eventObj);
            JSONObject productObj = ret.getJSONObject("prodctNotifyStatus");
            InstaNotificationHandler.updateNotificationTypeDetails(productObj);

//            Modify notification task in the scheduler
            boolean isSchedulerEnabled = SchedulerUtil.getTaskInputAdminStatus("InstaNotification") == 3;

            // The task is wanted when either group is on. Its admin status is written only when
            // the current check against 3 differs, and it is set to 3 if either group is on and 4
            // if both are off.
            boolean currentStatus = ret.getBoolean("isProductNotifyEnabled") || ret.getBoolean("isEventNotifyEnabled");

            if(isSchedulerEnabled != currentStatus){
                SchedulerUtil.setTaskInputAdminStatus("InstaNotification", currentStatus ? 3 : 4);
            }

        } catch (Exception e) {
            // The inner try lets the response still be sent if recording errorMessage fails.
            try {
                ret.put("errorMessage", e.getMessage());
            }catch (Exception ee){
                ee.printStackTrace();
            }
            e.printStackTrace();
        }

        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    /**
     * Types whose NOTIFICATION_PARENT_NAME is Instant Notification (case ignored) go to the
     * product group. Other named parents go to the event group, and types without the key are
     * skipped. Each group gets its list of types and an ID to IS_ENABLED map, and it reads as
     * enabled if any one of its types is. Both group flags are forced false unless the
     * InstaNotification task status is 3. After an exception keys may be missing, and the caller's
     * getBoolean then throws.
     */
    private static JSONObject getNotificationSettings() {
        JSONObject notificationDetails = new JSONObject();

        try {
            JSONArray allNotificationTypes = InstaNotificationHandler.getAllNotificationTypes();

            JSONArray productNotifyTypes = new JSONArray();
            JSONArray eventNotifyTypes = new JSONArray();

            JSONObject prodctNotifyStatus = new JSONObject();
            JSONObject eventNotifyStatus = new JSONObject();

            boolean isProductNotifyEnabled = false, isEventNotifyEnabled = false;

            for (int i = 0; i < allNotificationTypes.length(); i++) {
                JSONObject notifyObj = allNotificationTypes.getJSONObject(i);

                if (!notifyObj.has("NOTIFICATION_PARENT_NAME"))
                    continue;

                if (notifyObj.optString("NOTIFICATION_PARENT_NAME").equalsIgnoreCase("Instant Notification")) {

                    if (notifyObj.getBoolean("IS_ENABLED"))
                        isProductNotifyEnabled = true;

                    productNotifyTypes.put(notifyObj);
                    prodctNotifyStatus.put(notifyObj.optString("ID"), notifyObj.getBoolean("IS_ENABLED"));
                } else {

                    if (notifyObj.getBoolean("IS_ENABLED"))
                        isEventNotifyEnabled = true;

                    eventNotifyTypes.put(notifyObj);
                    eventNotifyStatus.put(notifyObj.optString("ID"), notifyObj.getBoolean("IS_ENABLED"));
                }

            }

            boolean isSchedulerEnabled = SchedulerUtil.getTaskInputAdminStatus("InstaNotification") == 3;

            notificationDetails.put("prodctNotifyStatus", prodctNotifyStatus);
            notificationDetails.put("eventNotifyStatus", eventNotifyStatus);

            notificationDetails.put("isProductNotifyEnabled", isSchedulerEnabled ? isProductNotifyEnabled : false);
            notificationDetails.put("isEventNotifyEnabled", isSchedulerEnabled ? isEventNotifyEnabled : false);

            notificationDetails.put("productNotifyTypes", productNotifyTypes);
            notificationDetails.put("eventNotifyTypes", eventNotifyTypes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationDetails;
    }

}
