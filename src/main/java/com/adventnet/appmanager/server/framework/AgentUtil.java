package com.adventnet.appmanager.server.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Turns what the collectors return (maps of values, with tables as lists of rows) into the text
 * and properties that the data collection reads.
 */
public class AgentUtil
{
    private static final AgentUtil INSTANCE = new AgentUtil();
    private static final String COLUMN_DELIMITER = "\t|";//No I18N

    public static AgentUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * "key=value" lines for the plain values; a list of rows (maps) or a map of rows becomes a
     * table block named by its key, its columns taken from the rows in order of first appearance.
     */
    public String getResultString(Map<?, ?> result)
    {
        StringBuilder values = new StringBuilder();
        StringBuilder tables = new StringBuilder();
        if (result == null)
        {
            return "";
        }
        for (Map.Entry<?, ?> entry : result.entrySet())
        {
            Object value = entry.getValue();
            List<Map<?, ?>> rows = getRows(value);
            if (rows != null)
            {
                appendTable(tables, String.valueOf(entry.getKey()), rows);
            }
            else if (value != null)
            {
                values.append(entry.getKey()).append('=').append(value).append('\n');
            }
        }
        return values.append(tables).toString();
    }

    private static List<Map<?, ?>> getRows(Object value)
    {
        Collection<?> items = null;
        if (value instanceof Collection)
        {
            items = (Collection<?>) value;
        }
        else if (value instanceof Map && !((Map<?, ?>) value).isEmpty())
        {
            items = ((Map<?, ?>) value).values();
        }
        if (items == null || items.isEmpty())
        {
            return null;
        }
        List<Map<?, ?>> rows = new ArrayList<Map<?, ?>>();
        for (Object item : items)
        {
            if (!(item instanceof Map))
            {
                return null;
            }
            rows.add((Map<?, ?>) item);
        }
        return rows;
    }

    private static void appendTable(StringBuilder sb, String name, List<Map<?, ?>> rows)
    {
        Set<Object> columns = new LinkedHashSet<Object>();
        for (Map<?, ?> row : rows)
        {
            columns.addAll(row.keySet());
        }
        sb.append("<--table ").append(name).append(" starts-->\n");//No I18N
        StringBuilder header = new StringBuilder();
        for (Object column : columns)
        {
            header.append(header.length() == 0 ? "" : COLUMN_DELIMITER).append(column);
        }
        sb.append(header).append('\n');
        for (Map<?, ?> row : rows)
        {
            StringBuilder line = new StringBuilder();
            boolean first = true;
            for (Object column : columns)
            {
                Object cell = row.get(column);
                line.append(first ? "" : COLUMN_DELIMITER).append(cell == null ? "" : cell);
                first = false;
            }
            sb.append(line).append('\n');
        }
        sb.append("<--table ").append(name).append(" ends-->\n");//No I18N
    }

    /** The plain values of the result as properties (tables and empty values left out). */
    public Properties getDiscoveryResultAsProps(Map<?, ?> result)
    {
        Properties props = new Properties();
        if (result != null)
        {
            for (Map.Entry<?, ?> entry : result.entrySet())
            {
                if (entry.getKey() != null && entry.getValue() != null && getRows(entry.getValue()) == null)
                {
                    props.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        return props;
    }

    /** The settings with their keys in lower case, as the collectors look them up. */
    public Hashtable getFormattedKeys(Hashtable config)
    {
        Hashtable formatted = new Hashtable();
        for (Object key : config.keySet())
        {
            formatted.put(String.valueOf(key).toLowerCase(), config.get(key));
        }
        return formatted;
    }
}
