/*
 * Holds constants that identify tabs, dashboards, summaries, summary report categories and section
 * keys. Each group is its own numbering space, so the same number recurs across groups. For
 * example, 1 is HOME_TAB, HOME_DASHBOARD and HOME_SUMARY_REPORT_CATEGORY.
 */
package com.adventnet.sym.adsm.common.server;

public class TabList {

    public static final int HOME_TAB = 1;
    public static final int REPORTS_TAB = 2;
    public static final int AZURE_AD = 9;
    public static final int FILE_AUDIT = 3;
    public static final int SERVER_AUDIT = 4;
    public static final int ANALYTICS_TAB = 10;
    public static final int ALERTS_TAB =5;
    public static final int CONFIGURATION_TAB =6;
    public static final int ADMIN_TAB=7;
    public static final int CUSTOM_REPORT=8;
    public static final int RISK_ASSESMENT = 11;
    public static final int COMPLIANCE_REPORT = 13;            
    /**
     * These 401 to 406 values form a separate range beside the small tab numbers, so a new
     * constant should be checked against both.
     */
    public static final int FIM_TAB = 401;
    public static final int PROCESS_TRACKING = 402;
    public static final int NETWORK_SHARE = 403;
    public static final int ENDPOINT_AUDIT = 16;
    /**
     * REPORTS_OVERVIEW and AGGREGATE both hold 101, so they compare equal and cannot both be case
     * labels in one switch.
     */
    public static final int REPORTS_OVERVIEW = 101;
    public static final int WORKSTATION_AUDIT = 404;
    public static final int ACCOUNT_MANAGEMENT = 405;
    public static final int COMPUTER_START_SHUTDOWN  = 406;
    public static final int AGGREGATE = 101;
    
    /**
     * These are boxed Long values, so comparisons with other Long objects need equals rather than
     * ==.
     */
    public static final Long HOME_DASHBOARD = 1L;
    public static final Long FILE_AUDIT_DASHBOARD  = 3L;
    public static final Long AZURE_AD_DASHBOARD = 6L;
    public static final Long SERVER_AUDIT_DASHBOARD = 8L;
    
    public static final Long HOME_SUMMARY = 2L;
    public static final Long FILE_AUDIT_SUMMARY = 4L;
    public static final Long AZURE_AD_SUMMARY = 7L;
    public static final Long SERVER_AUDIT_SUMMARY = 9L;
    
    public static final int HOME_SUMARY_REPORT_CATEGORY = 1;
    public static final int FILE_AUDIT_SUMMARY_CATEGORY = 2;
    public static final int AZURE_AD_SUMMARY_REPORT_CATEGORY = 3;
    public static final int SERVER_AUDIT_SUMMARY_CATEGORY = 4;
    
    /**
     * String section keys are case-sensitive as written; "fileAudit" and "fileaudit" do not match
     * under equals.
     */
    public static final String REPORTS = "reports";
    public static final String FILEAUDIT = "fileAudit";
    public static final String CLOUD_DIRECTORY = "azuread";
    public static final String THREATS = "threats";
    public static final String SERVERAUDIT = "serveraudit";
    
}
