package com.adventnet.sym.adsm.common.server.reports;

/**
 * Ids of the management actions, under which their audit and result rows are kept (12xxx, as
 * the orchestration run 12011 and the bulk orchestration 12099 that name them).
 */
public class ReportsUtil {

    public static final Integer RESET_PASSWORD_USER_MGMT_REPORT_ID = 12003;
    public static final Integer REMOVE_FROM_ALL_GROUPS = 12013;
    public static final Integer REMOVE_DIRECT_REPORTS = 12014;
    public static final Integer REMOVE_GROUP_FROM_ALL_GROUPS = 12207;
    public static final Integer REVOKE_O365_LICENSE = 12501;
}
