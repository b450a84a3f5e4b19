/*
 * Response object built only through its nested Builder. The builder starts each part as an empty
 * list or map. Each with-method replaces one part and returns the builder for chaining. build
 * hands the builder to the private constructor, which keeps the four references as they are, so
 * later changes to a list or map passed in show through the built object.
 */
package com.me.apm.reporting.server.api.v3.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm history of one attribute of a monitor: column keys in order, their titles, the rows
 * and the report's properties.
 */
public class AlarmHistoryReportResponseDTO
{
    private final List<String> headersOrder;
    private final List<?> headers;
    private final List<Map<String, String>> dataRows;
    private final Map<String, String> properties;

    /**
     * Private, so instances come only from Builder.build; a part never set stays the builder's
     * empty default, and is null only if a with-method was given null.
     */
    private AlarmHistoryReportResponseDTO(Builder builder)
    {
        this.headersOrder = builder.headersOrder;
        this.headers = builder.headers;
        this.dataRows = builder.dataRows;
        this.properties = builder.properties;
    }

    public List<String> getHeadersOrder() { return headersOrder; }
    public List<?> getHeaders() { return headers; }
    public List<Map<String, String>> getDataRows() { return dataRows; }
    public Map<String, String> getProperties() { return properties; }

    public static class Builder
    {
        private List<String> headersOrder = new ArrayList<>();
        private List<?> headers = new ArrayList<>();
        private List<Map<String, String>> dataRows = new ArrayList<>();
        private Map<String, String> properties = new HashMap<>();

        public Builder withHeadersOrder(List<String> headersOrder)
        {
            this.headersOrder = headersOrder;
            return this;
        }

        public Builder withHeaders(List<?> headers)
        {
            this.headers = headers;
            return this;
        }

        public Builder withDataRows(List<Map<String, String>> dataRows)
        {
            this.dataRows = dataRows;
            return this;
        }

        public Builder withProperties(Map<String, String> properties)
        {
            this.properties = properties;
            return this;
        }

        /**
         * Each call makes a new object over the builder's current references, so two builds share
         * the same lists and map.
         */
        public AlarmHistoryReportResponseDTO build()
        {
            return new AlarmHistoryReportResponseDTO(this);
        }
    }
}
