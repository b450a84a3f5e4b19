package com.adventnet.sym.adsm.common.server.queue;

import java.util.ArrayList;

/**
 * The row text of the object queues: the column values in the order the registration names
 * them, split by COPY_FILE_TO_DB_DELIMITER; a value may be quoted, with a quote inside doubled
 * (CSV, as the database copies files).
 */
public class QueueUtil
{
    public static final String COPY_FILE_TO_DB_DELIMITER = ",";

    /** The values of a row text, quotes removed. */
    public static ArrayList<String> getValues(String row)
    {
        ArrayList<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < row.length(); i++)
        {
            char c = row.charAt(i);
            if (quoted)
            {
                if (c == '"' && i + 1 < row.length() && row.charAt(i + 1) == '"')
                {
                    value.append(c);
                    i++;
                }
                else if (c == '"')
                {
                    quoted = false;
                }
                else
                {
                    value.append(c);
                }
            }
            else if (c == '"')
            {
                quoted = true;
            }
            else if (row.startsWith(COPY_FILE_TO_DB_DELIMITER, i))
            {
                values.add(value.toString());
                value.setLength(0);
            }
            else
            {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }
}
