/*
 * Looks up cached directory rows in a per-table Lucene index and feeds the hits back into the
 * object cache. getReader opens a searcher over the writer that LuceneDataIndexWriter keeps for
 * the table. searchByother runs a single-field keyword query on that searcher. getRowFromLucene
 * turns the hits into a Row, stores it with ADAPObjectCacheAPI and reads the cached entry back.
 */
package com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.adobjectscache.ADObjectsHandler;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateQueue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.TopDocs;

public class LuceneDataIndexReader {

	public static HashMap<Integer, IndexSearcher> luceneSearcherMap = new HashMap();
	public static SearcherManager searchManager = null;

	public static TopDocs searchByother(String field, String id_string, IndexSearcher searcher) throws Exception {
		// Escape the surrounding braces of a GUID value for the query parser.
		if(field.equalsIgnoreCase("OBJECT_GUID")){
			// Drops the first and last characters and wraps the rest in escaped braces, so "{ab}"
			// becomes "\{ab\}"; the value needs at least two characters.
			id_string = "\\{"+id_string.substring(1, id_string.length() - 1)+"\\}";
		
		}
		QueryParser qp = new QueryParser(field, new KeywordAnalyzer());
		Query idQuery = qp.parse(id_string);
		TopDocs hits = searcher.search(idQuery, ADAPObjectCacheAPI.cACHE_MAX_COUNT);
		return hits;
	}

	public static IndexSearcher getReader(String tableName) {
		IndexSearcher reader = null;
		try {
			// The manager reads from the table's writer, so documents it added but has not
			// committed are visible after maybeRefresh; an IOException gives null.
			searchManager =  new SearcherManager(LuceneDataIndexWriter.getWriter(tableName), null);
			searchManager.maybeRefresh();
			reader = searchManager.acquire();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reader;
	}

	public static List<String> getRowFromLucene(String searchField, String idValue, String tableName, String source, IndexSearcher searcher) {
		List<String> retList = null;
		try {
			TopDocs docs = searchByother(searchField, idValue, searcher);
			if (docs.totalHits.value > 0) {
				Row robj = new Row(tableName);
				// All hits write into the same Row, so with several matches the last document's
				// values are kept.
				for (ScoreDoc sd : docs.scoreDocs) {
					Document tempDoc = searcher.doc(sd.doc);
					String collist[] = LuceneDataUtil.getFieldsforTbl(tableName);
					for (int i = 0; i < collist.length; i++) {
						robj.set(collist[i], tempDoc.get(collist[i]));
					}
				}
				ADAPObjectCacheAPI.getInstance().insertIntoCache(robj, "user", robj.get("DOMAIN_NAME").toString());
				// The returned list comes from a cache lookup on the SID column with idValue,
				// whatever searchField was.
				retList = ADObjectsHandler.checkInCache(robj.get("DOMAIN_NAME").toString(), ADAPObjectCacheAPI.ADAttrs.SID.dbColumnName,	idValue, source);
				if (ADAPObjectCacheAPI.iS_Event_print_Needed) {
					ObjectUpdateQueue.reportLogger.log(Level.INFO,"[D] getRowFromLucene ret : " + retList);
				}
			}
		} catch (Exception e) {
			// The result stays null both when nothing matches and after a failure.
			LuceneDataUtil.isLuceneStoreNeeded="false";
			ObjectUpdateQueue.reportLogger.log(Level.INFO, "Exception occured in getRowFromLucene isLuceneStoreNeeded turned to False till corruption schedule occurs");
			e.printStackTrace();
		}
		return retList;
	}
}
