// Stands in for the directory products' data sync publisher (com.calvodex.ads.fw.dbsync.Publisher): turns changed rows
// into a sync event for the integrated products.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.persistence.Row;

import java.util.List;

import org.json.JSONObject;

public interface Publisher {

    void addRow(Row row) throws Exception;

    void addRow(Row row, List<String> columnList) throws Exception;

    /** The event of the rows added so far: {ROWS: [{MODULE_NAME, OPERATION, COLUMNS: [{NAME, VALUE, ORIGINAL_VALUE}]}]}. */
    JSONObject getEventToPublish();
}
