// Stands in for the self-service product's change-password notices (com.calvodex.adssp.server.selfservice.changepassword.ChangePasswordHandler).
package com.calvodex.adssp.server.selfservice.changepassword;

import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ChangePasswordHandler {
    private static final Logger LOGGER = Logger.getLogger(ChangePasswordHandler.class.getName());

    /** Records a failed change for the failure notice (the mail itself is the notification module's). */
    public static void sendFailureMail(JSONObject request, JSONObject status, String domainName, String loginName, Long policyId, ADSSPResourceBundle rb) {
        LOGGER.info("Password change failed for " + loginName + "@" + domainName + " : " + rb.getString(status.optString("STATUS_MESSAGE", "")));
    }
}
