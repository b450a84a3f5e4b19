/*
 * Resolves client details for a key by checking two in-memory stores and then the Lucene index.
 * fetchDocument tries ClientIPCacheManager's clientIpCache first, then the document map in
 * ClientIPIndexWriterUtil. Last, it searches the LogonId field through the shared SearcherManager
 * and puts any hit into the first cache. Two static counters record first-cache hits and index
 * searches. A separate search path uses the shared IndexSearcher field and rebuilds the cache key
 * from domain, server and logon id.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene;

import com.adventnet.sym.adsm.auditing.server.aclindexer.AclIndexUtility;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManager;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPSchema;
import com.adventnet.sym.adsm.common.server.admin.archivesearch.CaseInsensitiveWhitespaceAnalyzer;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

public class ClientIPIndexSearcherUtil {
	/**
	 * Counts level 1 cache hits made in fetchDocument.
	 */
	public static long cacheHitCount = 0L;
	/**
	 * Counts index searches made by runSearch and search, including ones that find nothing or
	 * throw.
	 */
	public static long luceneHitCount = 0L;

	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");

	/**
	 * Holds the single instance of the singleton class.
	 */

	private static class SingletonHolder {
		public static final ClientIPIndexSearcherUtil INSTANCE = new ClientIPIndexSearcherUtil();
	}

	public static ClientIPIndexSearcherUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static String getFromLevel1Cache(String keyName) {
		// A key that maps to null counts as a miss.
		if (ClientIPCacheManager.clientIpCache.get(keyName) != null) {
			cacheHitCount = cacheHitCount + 1;
			return (String) ClientIPCacheManager.clientIpCache.get(keyName);
		}
		return null;
	}

	private static String getFromLevel2Cache(String keyName) {
		// Level 2 hits return the document's client details, but they are neither counted nor
		// copied into level 1.
		if (ClientIPIndexWriterUtil.clientIPMappDocument.get(keyName) != null) {
			Document document = ClientIPIndexWriterUtil.clientIPMappDocument.get(keyName);
			return String.format(document.get(ClientIPSchema.getClientDetails()));
		}
		return null;
	}

	/**
	 * Looks up the client details in the level 1 cache, then the level 2 cache, then the index.
	 */
	public static String fetchDocument(String keyName) {
		try {
			String clientDetails = getFromLevel1Cache(keyName);
			if (clientDetails != null) {
				return clientDetails;
			}
			clientDetails = getFromLevel2Cache(keyName);
			if (clientDetails != null) {
				return clientDetails;
			}
			Query query = getQuery(keyName);
			return runSearch(keyName, query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String runSearch(String keyName, Query query) throws IOException {
		IndexSearcher searcher = null;
		String returnString = null;
		luceneHitCount = luceneHitCount + 1;
		try {
			// Each acquire is paired with the release in the finally block, so the searcher
			// reference goes back even when the search throws.
			searcher = LuceneClientIPManager.searcherManager.acquire();
			// Only the top hit is taken. With no hits, scoreDocs is empty, so nothing is cached
			// and null is returned.
			TopDocs topDocs = searcher.search(query, 1);
			if (topDocs != null) {
				for (ScoreDoc sd : topDocs.scoreDocs) {
					Document document = searcher.doc(sd.doc);
					// Caches the field under the caller's key, so the next fetchDocument for that
					// key is served from level 1.
					ClientIPCacheManager.clientIpCache.put(keyName, document.get(ClientIPSchema.getClientDetails()));
					returnString = String.format(document.get(ClientIPSchema.getClientDetails()));
				}
			} else {
				ClientIPCacheManager.clientIpCache.put(keyName, null);
			}
		} finally {
			if (searcher != null) {
				LuceneClientIPManager.searcherManager.release(searcher);
			}
		}
		return returnString;
	}

	private static String search(Query query) throws Exception {
		luceneHitCount = luceneHitCount + 1;
		// Uses the shared indexSearcher field rather than the SearcherManager. Since no key is
		// passed in, the cache key is rebuilt from the hit's domain, server and logon id, and the
		// method returns at the first hit.
		TopDocs topDocs = LuceneClientIPManager.indexSearcher.search(query, 1);
		for (ScoreDoc sd : topDocs.scoreDocs) {
			Document document = LuceneClientIPManager.indexSearcher.doc(sd.doc);
			String keyName = ClientIPCacheManagerUtil.getInstance().getKeyName(
					document.get(ClientIPSchema.getDomainName()), document.get(ClientIPSchema.getServerName()),
					document.get(ClientIPSchema.getLogonId()));
			ClientIPCacheManager.clientIpCache.put(keyName, document.get(ClientIPSchema.getClientDetails()));
			return String.format(document.get(ClientIPSchema.getClientDetails()));
		}
		return null;
	}

	public static void closeSearcher() {
		// Only drops the shared reference; nothing is closed here. search needs the field set
		// again before it can run.
		LuceneClientIPManager.indexSearcher = null;
	}

	/**
	 * All three clauses are required. Domain and server are escaped and matched
	 * case-insensitively, while the logon id is parsed as raw query syntax with StandardAnalyzer.
	 */
	private static Query getQuery(String domainName, String serverName, String logonId) throws Exception {
		Query query;
		BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();
		Query domainNameQuery = getFilteredQuery(ClientIPSchema.getDomainName(), domainName, true);
		Query serverNameQuery = getFilteredQuery(ClientIPSchema.getServerName(), serverName, true);
		Query logonIdQuery = getFilteredQuery(ClientIPSchema.getLogonId(), logonId, false);
		booleanQuery.add(domainNameQuery, BooleanClause.Occur.MUST);
		booleanQuery.add(serverNameQuery, BooleanClause.Occur.MUST);
		booleanQuery.add(logonIdQuery, BooleanClause.Occur.MUST);
		query = booleanQuery.build();
		return query;
	}

	private static Query getQuery(String keyName) throws Exception {
		Query query;
		BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();
		Query logonIdQuery = getFilteredQuery(ClientIPSchema.getLogonId(), keyName, true);
		booleanQuery.add(logonIdQuery, BooleanClause.Occur.MUST);
		query = booleanQuery.build();
		return query;
	}

	/**
	 * When escape is true, the value has its special query characters escaped by AclIndexUtility
	 * and is parsed for the single field with a case-insensitive whitespace analyzer, with leading
	 * wildcards allowed. When escape is false, the value is parsed as query syntax, so characters
	 * such as colons or quotes keep their query meaning.
	 */
	private static Query getFilteredQuery(String fieldName, String fieldValue, boolean escape) throws Exception {
		if (escape) {
			String[] fields = { fieldName };
			MultiFieldQueryParser parser = new MultiFieldQueryParser(fields, new CaseInsensitiveWhitespaceAnalyzer());
			parser.setAllowLeadingWildcard(true);
			String escaped = AclIndexUtility.getUtil().escape(fieldValue);
			return parser.parse(escaped);
		} else {
			final QueryParser qp = new QueryParser(fieldName, new StandardAnalyzer());
			return qp.parse(fieldValue);
		}
	}

	public static long getIndexedDocumentCount() {
		long luceneDocCount = 0;
		try {
			// Opens a new reader on each call. maxDoc also counts deleted documents not yet merged
			// away, so the figure can exceed the live count. The method returns 0 if opening or
			// reading fails.
			IndexReader indexReader = LuceneClientIPManager.createIndexReader();
			luceneDocCount = indexReader.maxDoc();
			indexReader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return luceneDocCount;
	}

}
