package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;
import org.json.JSONObject;

/**
 * The global search over archived logs: one report per archive log category (ArchLogCategoryManager), counted over the search
 * indexes of the category's indexed archive files (AUDBackUpMetaTable rows of its table in state INDEXED; each index in the
 * sub-folder named by the file's LOOKUP_TABLENAME under the category's index folder, events timed by TIME_GENERATED in seconds).
 */
public class ArchReportManager {

    private static final ArchReportManager INSTANCE = new ArchReportManager();

    public static ArchReportManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<Integer> getGSReportList() {
        return new ArrayList<Integer>(ArchLogCategoryManager.getInstance().getArchCategoryIdList());
    }

    public String getGSReportName(int gsReportId) {
        return ArchLogCategoryManager.getInstance().getArchCategoryName(gsReportId);
    }

    /**
     * {count}: the category's archived events generated from fromTime to toTime that match searchStr (query syntax over every
     * field, case ignored; empty for all) and searchCriteria (a further query, null for none); {noIndex, count 0} when no file of
     * the period is indexed; {failure, text} when the search fails, an OutOfMemoryError among the failures.
     */
    public JSONObject getReportCount(int gsReportId, String searchCriteria, String searchStr, Long fromTime, Long toTime) {
        JSONObject result = new JSONObject();
        try {
            ArrayList<File> indexes = getIndexFolders(ArchLogCategoryManager.getInstance().getArchCategoryHandler(gsReportId), fromTime, toTime);
            long count = 0;
            for (File folder : indexes) {
                try (FSDirectory dir = FSDirectory.open(folder.toPath()); DirectoryReader reader = DirectoryReader.open(dir)) {
                    String[] fields = FieldInfos.getIndexedFields(reader).toArray(new String[0]);
                    BooleanQuery.Builder query = new BooleanQuery.Builder();
                    query.add(LongPoint.newRangeQuery("TIME_GENERATED", fromTime, toTime), BooleanClause.Occur.FILTER);
                    query.add(parse(fields, searchStr), BooleanClause.Occur.MUST);
                    if (searchCriteria != null) {
                        query.add(parse(fields, searchCriteria), BooleanClause.Occur.MUST);
                    }
                    count += new IndexSearcher(reader).count(query.build());
                }
            }
            if (indexes.isEmpty()) {
                result.put("noIndex", true);
            }
            result.put("count", count);
        } catch (Throwable e) {
            result.put("failure", true);
            result.put("text", e.toString());
        }
        return result;
    }

    private static Query parse(String[] fields, String text) throws Exception {
        if (text == null || text.trim().isEmpty()) {
            return new MatchAllDocsQuery();
        }
        return new MultiFieldQueryParser(fields, new CaseInsensitiveWhitespaceAnalyzer()).parse(text);
    }

    /** The index folders of the category's indexed archive files whose time span meets the period. */
    private static ArrayList<File> getIndexFolders(ArchLogCategoryHandler handler, Long fromTime, Long toTime) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "TABLE_NAME"), handler.getTableName(), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "LUC_FILE_INDEX_STATE"), ArchFileIndexState.INDEXED.ordinal(), QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "START_TIME"), toTime, QueryConstants.LESS_EQUAL))
                .and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), fromTime, QueryConstants.GREATER_EQUAL));
        DataObject files = CommonUtil.getPersistence().get("AUDBackUpMetaTable", crit);
        File base = new File(handler.getBaseIndexDirPath());
        if (!base.isAbsolute()) {
            base = new File(System.getProperty("server.home"), handler.getBaseIndexDirPath());
        }
        ArrayList<File> folders = new ArrayList<File>();
        for (Iterator<?> it = files.getRows("AUDBackUpMetaTable"); it.hasNext();) {
            File folder = new File(base, (String) ((Row) it.next()).get("LOOKUP_TABLENAME"));
            if (folder.isDirectory()) {
                folders.add(folder);
            }
        }
        return folders;
    }
}
