/*
 * Carries a custom query report's definition and result data between layers, filled either through
 * plain setters or through the nested Builder. The Builder collects the same ten fields and copies
 * them into a new instance in build(). It drops the admin-selection and managed-server values
 * unless EnterpriseUtil reports an admin server. convertToMap turns an instance into a map for
 * rendering that exposes only the name, description, a fixed heading key and the query data's
 * headers, header order, rows and, on an admin server, failed servers. The query text,
 * placeholders, id, display query and default flag never reach that map.
 */
package com.adventnet.appmanager.customqueryreport.dto;

import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryReportResponseDTO {

    private String query;
    private QueryReportDataDTO queryData;
    private String reportName;
    private String reportDescription;
    private List<QueryReportPlaceHolder> placeHolders;
    private String reportId;
    private String displayQuery;
    /**
     * Held as a string rather than a boolean; the Builder sets it only on an admin server, so on
     * other servers it stays null when the instance comes from build().
     */
    private String isAdminSelected;
    private String managedServers;
    /**
     * Stays false unless setDefault, here or on the Builder, is called with true.
     */
    private boolean isDefault = false;

    public String getQuery() {
        return query;
    }

    public QueryReportDataDTO getQueryData() {
        return queryData;
    }

    public String getReportName() {
        return reportName;
    }

    public String getReportDescription() {
        return reportDescription;
    }

    public String getIsAdminSelected() {
        return isAdminSelected;
    }

    public String getManagedServers() {
        return managedServers;
    }

    public List<QueryReportPlaceHolder> getPlaceHolders() {
        return placeHolders;
    }

    public String getReportId() {
        return reportId;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setQueryData(QueryReportDataDTO queryData) {
        this.queryData = queryData;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setReportDescription(String reportDescription) {
        this.reportDescription = reportDescription;
    }

    public void setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
        this.placeHolders = placeHolders;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public void setDisplayQuery(String displayQuery) {
        this.displayQuery = displayQuery;
    }

    public void setIsAdminSelected(String isAdminSelected) {
        this.isAdminSelected = isAdminSelected;
    }

    public void setManagedServers(String managedServers) {
        this.managedServers = managedServers;
    }

    public String getDisplayQuery() {
        return displayQuery;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Builds a new map on every call. The nested properties map is a LinkedHashMap, so reportName,
     * when present, comes before reportDescription in iteration order.
     */
    public Map<String, Object> convertToMap() {
        Map<String, Object> dataMap = new HashMap<>();

        // Properties
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        // An empty name is still included, while the description below needs at least one
        // character; for example, name "" and description "" give properties {reportName=""}.
        if (reportName != null) {
            properties.put("reportName", reportName);
        }
        if (reportDescription != null && !reportDescription.isEmpty()) {
            properties.put("reportDescription", reportDescription);
        }
        dataMap.put("properties", properties);

        // Report Data
        dataMap.put("reportHeading", "am.webclient.reports.query.report");
        // Without query data the map holds only properties and reportHeading.
        if (queryData != null) {
            dataMap.put("headers", queryData.getHeaders());
            dataMap.put("headerOrder", queryData.getHeaderOrder());
            dataMap.put("dataRows", queryData.getDataRows());

            // Per-server failure details are added only when running as an admin server; elsewhere
            // the key is absent rather than mapped to null.
            if (EnterpriseUtil.isAdminServer()) {
                dataMap.put("queryFailedServers", queryData.getQueryFailedServers());
            }
        }

        return dataMap;
    }

    /**
     * Each setter stores its value and returns this builder so calls can be chained; nothing is
     * checked until build().
     */
    public static class Builder {

        private String query;
        private QueryReportDataDTO queryData;
        private String reportName;
        private String reportDescription;
        private List<QueryReportPlaceHolder> placeHolders;
        private String reportId;
        private String displayQuery;
        private String isAdminSelected;
        private String managedServers;
        private boolean isDefault = false;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setQueryData(QueryReportDataDTO queryData) {
            this.queryData = queryData;
            return this;
        }

        public Builder setReportName(String reportName) {
            this.reportName = reportName;
            return this;
        }

        public Builder setReportDescription(String reportDescription) {
            this.reportDescription = reportDescription;
            return this;
        }

        public Builder setPlaceHolders(List<QueryReportPlaceHolder> placeHolders) {
            this.placeHolders = placeHolders;
            return this;
        }

        public Builder setReportId(String reportId) {
            this.reportId = reportId;
            return this;
        }

        public Builder setDisplayQuery(String displayQuery) {
            this.displayQuery = displayQuery;
            return this;
        }

        public Builder setIsAdminSelected(String isAdminSelected) {
            this.isAdminSelected = isAdminSelected;
            return this;
        }

        public Builder setManagedServers(String managedServers) {
            this.managedServers = managedServers;
            return this;
        }

        public Builder setDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        /**
         * Creates a fresh DTO on each call, so one builder can produce several instances; the
         * placeholder list and query data are handed over by reference, not copied.
         */
        public QueryReportResponseDTO build() {
            QueryReportResponseDTO responseDTO = new QueryReportResponseDTO();

            responseDTO.setQuery(this.query);
            responseDTO.setQueryData(queryData);
            responseDTO.setReportName(reportName);
            responseDTO.setReportDescription(reportDescription);
            responseDTO.setPlaceHolders(placeHolders);
            responseDTO.setReportId(reportId);
            responseDTO.setDisplayQuery(displayQuery);

            // Outside an admin server these two fields stay null on the result, even if they were
            // set on the builder.
            if (EnterpriseUtil.isAdminServer()) {
                responseDTO.setIsAdminSelected(isAdminSelected);
                responseDTO.setManagedServers(managedServers);
            }

            responseDTO.setDefault(isDefault);

            return responseDTO;
        }
    }
}
