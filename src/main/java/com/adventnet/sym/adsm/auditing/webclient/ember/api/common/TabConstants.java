/*
 * Tab name strings; SubTabHandler.getTabName returns literals with the same values as REPORTS,
 * FILE_AUDIT, CLOUD_DIRECTORY, ENDPOINT_AUDIT and ANALYTICS_REPORT.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

public class TabConstants {

    public static final String REPORTS = "reports";
    public static final String FILE_AUDIT = "fileaudit";
    public static final String CLOUD_DIRECTORY = "azuread";
    public static final String SERVER_AUDIT = "serveraudit";
    public static final String ALERT = "alert";

    /**
     * ALERTS and ALERTS_TAB hold the same value, so string comparisons cannot tell them apart.
     */
    public static final String ALERTS = "alerts";
    public static final String ENDPOINT_AUDIT = "endpoint";
    public static final String CONFIG_TAB = "config";
    public static final String ADMIN_TAB = "admin";
    public static final String ALERTS_TAB = "alerts";
    public static final String ANALYTICS_REPORT = "analytics_reports";
    public static final String RISK_ASSESSMENT = "analytics_riskassessment";
    public static final String COMPLIANCE_REPORT = "analytics_compliance";
    public static final String SEARCH_ARCHIVE = "search-archived-events";
}
