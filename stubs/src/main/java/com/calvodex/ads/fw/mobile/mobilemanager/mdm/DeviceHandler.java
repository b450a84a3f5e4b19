// Stands in for the directory products' managed devices (com.calvodex.ads.fw.mobile.mobilemanager.mdm.DeviceHandler):
// enrolled devices are rows of ADSMDMDevices (INSTALLATION_ID, LOGIN_NAME, DOMAIN_NAME, MDM_USER_TOKEN, IS_NOTIFIED).
package com.calvodex.ads.fw.mobile.mobilemanager.mdm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import javax.servlet.http.HttpServletRequest;

public class DeviceHandler {

    private static Criteria user(String loginName, String domainName) {
        return new Criteria(Column.getColumn("ADSMDMDevices", "LOGIN_NAME"), loginName, 0, false)
                .and(new Criteria(Column.getColumn("ADSMDMDevices", "DOMAIN_NAME"), domainName, 0, false));
    }

    public static boolean isEnrolledDevice(String installationId) throws Exception {
        return !DataAccess.get("ADSMDMDevices", new Criteria(Column.getColumn("ADSMDMDevices", "INSTALLATION_ID"), installationId, 0)).isEmpty();
    }

    /** Whether the user was sent the notice to enrol with the external MDM server. */
    public static boolean isUserNotified(String loginName, String domainName, HttpServletRequest request) throws Exception {
        DataObject dataObject = DataAccess.get("ADSMDMDevices", user(loginName, domainName));
        return !dataObject.isEmpty() && Boolean.TRUE.equals(dataObject.getFirstValue("ADSMDMDevices", "IS_NOTIFIED"));
    }

    /** The user's token at the external MDM server, or null. */
    public static String getExternalMDMToken(String loginName, String domainName) throws Exception {
        DataObject dataObject = DataAccess.get("ADSMDMDevices", user(loginName, domainName));
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("ADSMDMDevices", "MDM_USER_TOKEN");
    }
}
