// Stands in for the self-service product's roles (com.calvodex.adssp.server.authorization.ADSSPRoleHandler): a login's roles are its
// accounts' AaaAuthorizedRole rows; the built-in administrator is the login "admin".
package com.calvodex.adssp.server.authorization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.adssp.server.configuration.technician.TechnicianUtil;
import com.calvodex.adssp.server.util.UserUtil;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class ADSSPRoleHandler {
    private static String roleName(Long roleId) throws Exception {
        DataObject d = DataAccess.get("AaaRole", new Criteria(Column.getColumn("AaaRole", "ROLE_ID"), roleId, 0));
        return d.isEmpty() ? null : (String) d.getFirstRow("AaaRole").get("NAME");
    }

    private static List<String> roleNames(Long loginId) throws Exception {
        List<String> names = new ArrayList<>();
        if (loginId == null) {
            return names;
        }
        for (Object id : TechnicianUtil.getRolesForId(loginId)) {
            String n = roleName((Long) id);
            if (n != null) {
                names.add(n);
            }
        }
        return names;
    }

    /** The role names of the user's login; users without an account of their own get the end-user role. */
    public static ArrayList getRoles(HttpServletRequest request, Long policyId, String loginName, String domainName, ArrayList groupGUIDs) throws Exception {
        ArrayList<String> roles = new ArrayList<>(roleNames(UserUtil.getLoginId(loginName, domainName)));
        if (roles.isEmpty()) {
            roles.add("EndUser");
        }
        return roles;
    }

    public static boolean isAdminUser(Long loginId) throws Exception {
        return loginId != null && (loginId.equals(TechnicianUtil.getDefaultAdminLoginId()) || roleNames(loginId).contains("Admin"));
    }

    /** A directory user: a login with a domain. */
    public static boolean isDomainUser(Long loginId) throws Exception {
        DataObject d = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0));
        if (d.isEmpty()) {
            return false;
        }
        Object dom = d.getFirstRow("AaaLogin").get("DOMAINNAME");
        return dom != null && !dom.toString().isEmpty() && !"-".equals(dom);
    }

    /** An end user of the self-service portal: a known login that is neither administrator nor technician. */
    public static boolean isADSSPUser(Long loginId) {
        if (loginId == null) {
            return false;
        }
        try {
            List<String> roles = roleNames(loginId);
            return !isAdminUser(loginId) && !roles.contains("Technician");
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(ADSSPRoleHandler.class.getName()).log(java.util.logging.Level.WARNING, "Roles of login " + loginId + " not read", e);
            return false;
        }
    }

    public static boolean isTechnician(String userName, String domainName) throws Exception {
        Long id = UserUtil.getLoginId(userName, domainName);
        return id != null && (roleNames(id).contains("Technician") || isAdminUser(id));
    }

    /** Whether the session's permitted action ids (ADSSP_ACTION_IDS) hold the action. */
    public static boolean isActionIdPresentForUser(HttpServletRequest request, Long actionId) {
        Object ids = request.getSession().getAttribute("ADSSP_ACTION_IDS");
        return ids instanceof java.util.Collection && ((java.util.Collection<?>) ids).contains(actionId);
    }

    public static void removeFromAvailableTabs(Long tabId, org.json.JSONArray availableTabs) {
        for (int i = availableTabs.length() - 1; i >= 0; i--) {
            if (String.valueOf(tabId).equals(String.valueOf(availableTabs.get(i)))) {
                availableTabs.remove(i);
            }
        }
    }

    /**
     * The signed-in account's details for the session: {"LOGIN_ID", "LOGIN_NAME", "DOMAIN_NAME", "POLICY_ID", "ROLES"}
     * from its AaaLogin row.
     */
    public static java.util.Hashtable getAAADetails(Row loginRow, com.calvodex.adssp.server.i18n.ADSSPResourceBundle rb, Long policyId,
                                                    javax.servlet.http.HttpSession session) throws Exception {
        Long loginId = (Long) loginRow.get("LOGIN_ID");
        java.util.Hashtable h = new java.util.Hashtable();
        h.put("LOGIN_ID", loginId);
        h.put("LOGIN_NAME", loginRow.get("NAME"));
        h.put("DOMAIN_NAME", loginRow.get("DOMAINNAME") == null ? "" : loginRow.get("DOMAINNAME"));
        if (policyId != null) {
            h.put("POLICY_ID", policyId);
        }
        h.put("ROLES", new ArrayList<>(roleNames(loginId)));
        org.json.JSONArray tabs = new org.json.JSONArray();
        for (Long tab : new Long[]{1L, com.calvodex.adssp.server.util.TabCustomization.ENROLLMENT_TAB_ID, 3L, 4L, 5L}) {
            tabs.put(tab);
        }
        h.put("AVAILABLE_SS_TABS", tabs);
        return h;
    }
}
