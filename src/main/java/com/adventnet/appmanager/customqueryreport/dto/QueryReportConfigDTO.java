/*
 * A plain data holder for one stored query report: every field is a String with a matching getter
 * and setter, and no method checks or converts a value, so a null or empty value is stored and
 * returned exactly as given.
 */
package com.adventnet.appmanager.customqueryreport.dto;

/**
 * A stored query report: its name, description, query and, on the admin server, whether it runs
 * there and on which managed servers.
 */
public class QueryReportConfigDTO
{
    private String reportId;
    private String reportName;
    private String reportDescription;
    private String query;
    /**
     * Held as text rather than a boolean, like managedServers below; nothing here parses either
     * one, so their form is set by the code that writes and reads them.
     */
    private String isAdminSelected;
    private String managedServers;

    public String getReportId() { return reportId; }
    public void setReportId(String reportId) { this.reportId = reportId; }
    public String getReportName() { return reportName; }
    public void setReportName(String reportName) { this.reportName = reportName; }
    public String getReportDescription() { return reportDescription; }
    public void setReportDescription(String reportDescription) { this.reportDescription = reportDescription; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public String getIsAdminSelected() { return isAdminSelected; }
    public void setIsAdminSelected(String isAdminSelected) { this.isAdminSelected = isAdminSelected; }
    public String getManagedServers() { return managedServers; }
    public void setManagedServers(String managedServers) { this.managedServers = managedServers; }
}
