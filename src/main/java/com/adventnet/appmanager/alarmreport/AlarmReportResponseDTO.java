package com.adventnet.appmanager.alarmreport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarms of a scheduled alarm report: the report's properties, column keys with titles, and
 * the rows.
 */
public class AlarmReportResponseDTO
{
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<Map<String, Object>> dataRows = new ArrayList<>();

    public Map<String, String> getProperties() { return properties; }
    public Map<String, String> getHeaders() { return headers; }
    public List<Map<String, Object>> getDataRows() { return dataRows; }

    /** The map that the report file writers read: properties, reportHeading, headers, headerOrder, dataRows. */
    public Map<String, Object> convertToMap()
    {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("properties", properties);//No I18N
        map.put("reportHeading", "am.webclient.reports.alarm.report");//No I18N
        map.put("headers", headers);//No I18N
        map.put("headerOrder", new ArrayList<>(headers.keySet()));//No I18N
        map.put("dataRows", dataRows);//No I18N
        return map;
    }
}
