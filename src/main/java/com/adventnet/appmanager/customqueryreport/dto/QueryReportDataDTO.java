package com.adventnet.appmanager.customqueryreport.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of a query report: column keys with their titles, the column order, the rows (column
 * key to value) and, on the admin server, the managed servers the query failed on.
 */
public class QueryReportDataDTO
{
    private Map<String, String> headers = new LinkedHashMap<>();
    private List<String> headerOrder = new ArrayList<>();
    private List<Map<String, Object>> dataRows = new ArrayList<>();
    private List<String> queryFailedServers = new ArrayList<>();

    public Map<String, String> getHeaders() { return headers; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }
    public List<String> getHeaderOrder() { return headerOrder; }
    public void setHeaderOrder(List<String> headerOrder) { this.headerOrder = headerOrder; }
    public List<Map<String, Object>> getDataRows() { return dataRows; }
    public void setDataRows(List<Map<String, Object>> dataRows) { this.dataRows = dataRows; }
    public List<String> getQueryFailedServers() { return queryFailedServers; }
    public void setQueryFailedServers(List<String> queryFailedServers) { this.queryFailedServers = queryFailedServers; }
}
