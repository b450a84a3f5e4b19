/*
 * Builds a search result with two archived-file rows, one whose last element is the INDEXED
 * ordinal and one with 0. It turns them into table data with the US bundle and checks the action
 * flags of the third column and the status value of the eighth. findRows walks the nested JSON to
 * the row array, so the test does not rely on where the table layout places it.
 */
package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The archived file list offers unindexing for indexed files and indexing for the others, by LUC_FILE_INDEX_STATE. */
class ArchEmberUtilTest {

    @Test
    void indexActionsFollowTheStoredIndexState() throws Exception {
        // Each row is positional: a number, category name, file name, two longs and the index
        // state as an ordinal; only the file name, the longs and the state differ between the two
        // rows.
        JSONArray files = new JSONArray()
            .put(new JSONArray().put(1).put("Logon").put("logon_1.zip").put(10L).put(20L).put(ArchFileIndexState.INDEXED.ordinal()))
            .put(new JSONArray().put(1).put("Logon").put("logon_2.zip").put(30L).put(40L).put(0));
        JSONObject result = new JSONObject().put("archIndexFileList", files).put("archIndexFileCount", new JSONObject().put("archIndexedFileCount", 1).put("archTotalFileCount", 2))
            .put("totalCount", 2).put("startValue", 1).put("rangeValue", 25);

        JSONObject table = ArchEmberUtil.getArchIndexFileTableData(result, ResourceBundleMgr.getInstance().getBundle(Locale.US));

        JSONArray rows = findRows(table);
        JSONObject indexed = rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(2);
        JSONObject fresh = rows.getJSONObject(1).getJSONArray("columnValues").getJSONObject(2);
        assertEquals("true", indexed.optString("unindexAction"));
        assertFalse(indexed.has("indexAction"));
        assertEquals("true", fresh.optString("indexAction"));
        // The state 0 of the second row must come out as UN_INDEXED in the status column.
        assertEquals("UN_INDEXED", rows.getJSONObject(1).getJSONArray("columnValues").getJSONObject(7).get("columnValue"));
    }

    private static JSONArray findRows(Object node) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (String key : object.keySet()) {
                Object value = object.get(key);
                // The row array is recognised by shape: exactly two elements, the first an object
                // holding columnValues; any other value is searched further or skipped.
                if (value instanceof JSONArray && ((JSONArray) value).length() == 2 && ((JSONArray) value).optJSONObject(0) != null
                        && ((JSONArray) value).getJSONObject(0).has("columnValues")) {
                    return (JSONArray) value;
                }
                // Recursion only descends into objects, so a non-matching array returns null here
                // and rows nested inside other arrays are not found.
                JSONArray found = findRows(value);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match in this subtree; the caller tries the next key, and the test fails
        // on a null at the top.
        return null;
    }
}
