// Stands in for the self-service product's bulk enrollment (com.calvodex.adssp.server.usermanagement.profile.ProfileBuilder): the
// enrollment itself is the product's own (com.adventnet.sym.adsm.common.server.admin.ProfileBuilder), which this calls.
package com.calvodex.adssp.server.usermanagement.profile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

public class ProfileBuilder {
    private final Long policyId;
    private final Hashtable<String, ArrayList> users;
    private final Boolean overwrite;
    private final Map<String, String> failedUsers;
    private final Hashtable enrollProperties;
    private Locale locale = Locale.getDefault();

    /** users: for each account name, its rows to enroll (each a Hashtable of NAME, QUESTION, ANSWER, MAIL ...). */
    public ProfileBuilder(Long policyId, Hashtable<String, ArrayList> users, Boolean overwrite, Map<String, String> failedUsers, Hashtable enrollProperties) {
        this.policyId = policyId;
        this.users = users;
        this.overwrite = overwrite;
        this.failedUsers = failedUsers;
        this.enrollProperties = enrollProperties;
    }

    public void setDefaultLocale(Locale locale) {
        this.locale = locale;
    }

    /** Enrolls the users; those that could not be go into failedUsers. */
    public void buildProfile() {
        JSONObject audit = new JSONObject(enrollProperties == null ? new Hashtable() : enrollProperties);
        ArrayList rows = new ArrayList();
        for (ArrayList l : users.values()) {
            rows.addAll(l);
        }
        ArrayList failed = com.adventnet.sym.adsm.common.server.admin.ProfileBuilder.buildProfile(audit, rows, policyId, overwrite);
        for (Object f : failed) {
            failedUsers.put(String.valueOf(f), "adssp.config.quick_enroll.error.enrollment_failed");
        }
    }

    public static boolean isValidMailAddress(String mail) {
        return mail != null && mail.matches("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    public static boolean isValidMobileNumber(String mobile) {
        return mobile != null && mobile.replaceAll("[\\s()-]", "").matches("\\+?\\d{7,15}");
    }
}
