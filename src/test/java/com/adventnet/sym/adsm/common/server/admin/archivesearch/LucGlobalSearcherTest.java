/*
 * Writes a small Lucene index of three events into a temporary directory and registers it in the
 * database as an indexed archive file of a test category. It then runs the global search for one
 * user over a time range. Only one event both names that user, in either letter case, and falls
 * inside the range, so the category's count must be 1. clean runs before and after, so rows left
 * by an earlier run cannot change the result.
 */
package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.TextField;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The global search counts, per archive log category, the events of its indexed archive files that match within the period. */
class LucGlobalSearcherTest {

    @Test
    void countsTheMatchingArchivedEventsOfEachCategory() throws Exception {
        DataLayerDb.start();
        Path base = Files.createTempDirectory("archidx");
        // The index directory name matches the LOOKUP_TABLENAME of the meta row below; the
        // case-insensitive analyzer is what lets "Alice" match the query "alice".
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(base.resolve("TestArchEvents_1")), new IndexWriterConfig(new CaseInsensitiveWhitespaceAnalyzer()))) {
            // 1500 and 1600 lie inside the searched period 1000 to 2000 and 5000 does not; bob is
            // the wrong user, so only this event counts.
            writer.addDocument(event(1500, "Alice", "logon failed"));
            writer.addDocument(event(1600, "bob", "logon failed"));
            writer.addDocument(event(5000, "alice", "logon failed"));
        }
        clean();
        try {
            // BASE_INDEX_PATH points at the temporary directory, and the meta row gives the file
            // the period 1000 to 2000 and its index state.
            HandlerCall.sql("INSERT INTO AUDArchCategory (CATEGORY_ID, DISPLAY_NAME, CAT_TABLE_NAME, PRIORITY_ID, BASE_INDEX_PATH)"
                    + " VALUES (9901, 'Test archive', 'TestArchEvents', 1, '" + base + "')",
                    "INSERT INTO AUDArchViewCategory (VIEW_CATEGORY_ID, CATEGORY_ID, PRIORITY_ID) VALUES (99011, 9901, 1)",
                    "INSERT INTO AUDBackUpMetaTable (TABLE_NAME, LOOKUP_TABLENAME, START_TIME, END_TIME, LUC_FILE_INDEX_STATE)"
                            + " VALUES ('TestArchEvents', 'TestArchEvents_1', 1000, 2000, 3)");

            JSONArray summary = new LucGlobalSearcher().queryRepo("alice", 1000L, 2000L).getJSONArray("globalSearchSummary");

            // The test category is taken from the end of the summary, and its id is then checked
            // to be sure it is the right entry.
            JSONObject category = summary.getJSONObject(summary.length() - 1);
            assertEquals(9901, category.getInt("gsReportId"));
            assertEquals("Test archive", category.getString("logCategoryName"));
            assertEquals(1, category.getInt("count"));
        } finally {
            clean();
        }
    }

    /**
     * LongPoint indexes TIME_GENERATED for range queries without storing it; the two text fields
     * are analyzed for search and stored.
     */
    private static Document event(long time, String user, String message) {
        Document doc = new Document();
        doc.add(new LongPoint("TIME_GENERATED", time));
        doc.add(new TextField("USER_NAME", user, Store.YES));
        doc.add(new TextField("MESSAGE", message, Store.YES));
        return doc;
    }

    /**
     * Deletes the rows that refer to the category before the category itself: meta row, then view
     * category, then category.
     */
    private static void clean() throws Exception {
        HandlerCall.sql("DELETE FROM AUDBackUpMetaTable WHERE TABLE_NAME = 'TestArchEvents'", "DELETE FROM AUDArchViewCategory WHERE CATEGORY_ID = 9901",
                "DELETE FROM AUDArchCategory WHERE CATEGORY_ID = 9901");
    }
}
