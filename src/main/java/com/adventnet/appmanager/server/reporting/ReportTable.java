/*
 * Turns a loosely typed report map into fixed parts that both file writers use. Absent or mistyped
 * entries become empty collections, and elements that are not maps are dropped. Column order comes
 * from headerOrder (or headersOrder) when it is a list, otherwise from the titles' own order.
 */
package com.adventnet.appmanager.server.reporting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.appmanager.util.FormatUtil;

/**
 * The parts of a report map that the file writers print: heading, properties, column titles in
 * order, rows. Titles come as a map (key to title) or as a list of {key, value} maps.
 */
class ReportTable
{
    final String heading;
    /**
     * Insertion-ordered maps keep the order given, so rows and cells print in that order.
     */
    final Map<String, String> properties = new LinkedHashMap<>();
    final Map<String, String> columns = new LinkedHashMap<>();
    final List<Map<?, ?>> rows = new ArrayList<>();

    ReportTable(Map<String, Object> report)
    {
        Object heading = report.get("reportHeading");//No I18N
        this.heading = heading == null ? "" : FormatUtil.getString(String.valueOf(heading));
        Object props = report.get("properties");//No I18N
        if (props instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) props).entrySet())
            {
                // Keys and values are stringified, so a null value prints as "null".
                properties.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        Map<String, String> titles = new LinkedHashMap<>();
        Object headers = report.get("headers");//No I18N
        if (headers instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) headers).entrySet())
            {
                titles.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        else if (headers instanceof List)
        {
            for (Object h : (List<?>) headers)
            {
                if (h instanceof Map)
                {
                    Map<?, ?> m = (Map<?, ?>) h;
                    // List entries supply the title's key and text as "key" and "value"; a later
                    // entry with the same key replaces the earlier one.
                    titles.put(String.valueOf(m.get("key")), String.valueOf(m.get("value")));//No I18N
                }
            }
        }
        // headerOrder is used whenever the key is present, even if its value is not a list; in
        // that case the titles' order applies.
        Object order = report.containsKey("headerOrder") ? report.get("headerOrder") : report.get("headersOrder");//No I18N
        if (order instanceof List)
        {
            for (Object key : (List<?>) order)
            {
                String k = String.valueOf(key);
                // Example: order [b, x] with titles {b: "B"} gives columns b → B and x → x,
                // because a key without a title uses itself.
                columns.put(k, FormatUtil.getString(titles.getOrDefault(k, k)));
            }
        }
        else
        {
            for (Map.Entry<String, String> e : titles.entrySet())
            {
                columns.put(e.getKey(), FormatUtil.getString(e.getValue()));
            }
        }
        Object data = report.get("dataRows");//No I18N
        if (data instanceof List)
        {
            for (Object row : (List<?>) data)
            {
                if (row instanceof Map)
                {
                    // Rows are kept as given and read by column key through cell().
                    rows.add((Map<?, ?>) row);
                }
            }
        }
    }

    /**
     * Returns "-" for a missing key or a null value, so empty cells still show something.
     */
    String cell(Map<?, ?> row, String column)
    {
        Object value = row.get(column);
        return value == null ? "-" : String.valueOf(value);
    }
}
