package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The tabs of the self-service portal for end users and their order: the default order, or the order a
 * policy sets (SSPPolicyTabs: POLICY_ID, TAB_ID, PRIORITY, IS_DEFAULT); and the pages of the mobile site.
 */
public class TabCustomization extends com.calvodex.adssp.server.util.TabCustomization
{
    public static final Long MYINFO_TAB_ID = 1L;
    public static final Long CHANGE_PWD_TAB_ID = 3L;
    public static final Long MY_GROUP_TAB_ID = 4L;
    public static final Long LINK_ACCOUNT_TAB_ID = 5L;
    public static final Long PERSONALIZE_TAB_ID = 6L;
    public static final Long UNAVAILABLE_TAB_ID = 7L;

    /** Mobile pages: method name, tab name and URL at the same index (Enrollment and ChangePwd as the tabs). */
    public static final String[] mobileMtdArray = {"Enrollment", "ChangePwd", "Search", "UnAvailable", "BackupCodes"};
    public static final String[] mobileTabArray = {"enrollment", "changePassword", "search", "unAvailable", "backupCodes"};
    public static final String[] mobileUrlArray = {"/m/mEnrollment.do", "/m/mSelfChangePassword.do", "/m/mSearch.do", "/m/mSelfService.do",
            "/m/mMFARecovery.do"};

    /** Per tab id (index): name and text key; the end-user tabs are 1 to 5, in their default order. */
    private static final String[][] TABS = {null, {"myInfo", "adssp.domain_user.tab.my_info"}, {"enrollment", "adssp.domain_user.tab.enrollment"},
            {"changePassword", "adssp.domain_user.tab.change_password"}, {"myGroup", "adssp.domain_user.tab.my_group"},
            {"linkAccounts", "adssp.domain_user.tab.link_accounts"}, {"personalize", "adssp.domain_user.tab.personalize"},
            {"unAvailable", "adssp.domain_user.tab.unavailable"}};

    /** The end-user tabs in the default order, by tab id: TAB_ID, TAB_NAME, TAB_DISPLAY_NAME, DU_TAB_URL, TECHNICIAN_TAB_URL, PRIORITY, IS_DEFAULT. */
    public static JSONObject getDUTabs()
    {
        JSONObject tabs = new JSONObject();
        for (long id = 1; id <= 5; id++) {
            tabs.put(Long.toString(id), tab(id, id, false));
        }
        return tabs;
    }

    /** The policy's own order of the end-user tabs, in the form of getDUTabs; empty when the policy keeps the default. */
    public static JSONObject getTabDetails(Long policyId, HttpServletRequest request) throws Exception
    {
        JSONObject tabs = new JSONObject();
        DataObject d = CommonUtil.getPersistence().get("SSPPolicyTabs", new Criteria(Column.getColumn("SSPPolicyTabs", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        Iterator it = d.getRows("SSPPolicyTabs");
        while (it.hasNext()) {
            Row r = (Row) it.next();
            long id = ((Number) r.get("TAB_ID")).longValue();
            tabs.put(Long.toString(id), tab(id, ((Number) r.get("PRIORITY")).longValue(), Boolean.TRUE.equals(r.get("IS_DEFAULT"))));
        }
        return tabs;
    }

    /** One tab: id, name, displayName (text key), technicianTabUrl. */
    public static Properties getTabDetails(Long tabId)
    {
        JSONObject tab = tab(tabId, tabId, false);
        Properties p = new Properties();
        p.put("id", tabId);
        p.put("name", tab.getString("TAB_NAME"));
        p.put("displayName", tab.getString("TAB_DISPLAY_NAME"));
        p.put("technicianTabUrl", tab.getString("TECHNICIAN_TAB_URL"));
        return p;
    }

    /** The priority (lower first) of each named page under the policy: the Enrollment and ChangePwd tabs' own, the other pages after them. */
    public static JSONObject getPriorityList(String[] names, Long policyId, HttpServletRequest request) throws Exception
    {
        JSONObject tabs = getTabDetails(policyId, request);
        if (tabs.length() == 0) {
            tabs = getDUTabs();
        }
        JSONObject priorities = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            Long tabId = "Enrollment".equals(names[i]) ? ENROLLMENT_TAB_ID : "ChangePwd".equals(names[i]) ? CHANGE_PWD_TAB_ID : null;
            JSONObject tab = tabId == null ? null : tabs.optJSONObject(Long.toString(tabId));
            priorities.put(names[i], tab == null ? 100L + i : tab.getLong("PRIORITY"));
        }
        return priorities;
    }

    private static JSONObject tab(long id, long priority, boolean isDefault)
    {
        String[] t = TABS[(int) id];
        return new JSONObject().put("TAB_ID", Long.toString(id)).put("TAB_NAME", t[0]).put("TAB_DISPLAY_NAME", t[1])
                .put("DU_TAB_URL", "SelfService.do?selectedTab=" + t[0]).put("TECHNICIAN_TAB_URL", "AdminSelfService.do?selectedTab=" + t[0])
                .put("PRIORITY", priority).put("IS_DEFAULT", isDefault);
    }
}
