package com.adventnet.sym.server.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/** Shared steps on the configuration data sent to agents. */
public class ConfigUtilCore {

    /**
     * Doubles every colon in the text values of the configuration rows (a:b becomes a::b), since
     * the agent reads a single colon as a separator. Values without a colon stay as they are.
     */
    public static DataObject checkColonInDO(DataObject dataObject) throws DataAccessException {
        for (Object table : dataObject.getTableNames()) {
            String tableName = (String) table;
            List<Row> changed = new ArrayList<>();
            Iterator rows = dataObject.getRows(tableName);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                boolean rowChanged = false;
                for (String column : row.getColumns()) {
                    Object value = row.get(column);
                    if (value instanceof String && ((String) value).contains(":")) {
                        row.set(column, ((String) value).replace(":", "::"));
                        rowChanged = true;
                    }
                }
                if (rowChanged) {
                    changed.add(row);
                }
            }
            for (Row row : changed) {
                dataObject.updateRow(row);
            }
        }
        return dataObject;
    }
}
