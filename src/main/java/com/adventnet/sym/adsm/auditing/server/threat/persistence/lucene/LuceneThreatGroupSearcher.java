/*
 * Builds parsed queries for the threat-group index and runs them on searchers borrowed from
 * LuceneGroupManager.searcherManager. Each borrowed searcher is returned in a finally block.
 * Loading the class commits the shared writer once. A lookup by correlation key goes from
 * fetchDocument to getQuery(field, value) to runSearch, while getIndexedDocumentCount opens its
 * own reader on the last commit.
 */
package com.adventnet.sym.adsm.auditing.server.threat.persistence.lucene;

import com.adventnet.sym.adsm.auditing.server.aclindexer.AclIndexUtility;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManager;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPSchema;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.common.server.admin.archivesearch.CaseInsensitiveWhitespaceAnalyzer;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.IOException;
import java.util.ArrayList;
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

public class LuceneThreatGroupSearcher {

	/**
	 * Raised by getFromLevel1Cache on a cache hit; luceneHitCount is raised by runSearch and
	 * search on each index query.
	 */
	public static long cacheHitCount = 0l;

	public static long luceneHitCount = 0L;

	private static Logger logger = Logger.getLogger(LuceneThreatGroupSearcher.class.getName());

	static {
		try {
			// Commits when the class first loads; if the writer is missing or the commit fails,
			// the error is only logged.
			LuceneThreatGroupWriter.commit();
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
	}

	public static LuceneThreatGroupSearcher getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Only a non-null value counts as a hit, so a key cached with a null value reads as a miss and
	 * is not counted.
	 */
	private static String getFromLevel1Cache(String keyName) {
		if (ClientIPCacheManager.clientIpCache.get(keyName) != null) {
			cacheHitCount++;
			return (String) ClientIPCacheManager.clientIpCache.get(keyName);
		}
		return null;
	}

	private static String getFromLevel2Cache(String keyName) {
		return null;
	}

	/**
	 * Looks up by the correlation-key field and returns runSearch's result, or null if building
	 * the query or searching throws.
	 */
	public static String fetchDocument(String keyValue) {
		try {
			Query query = getQuery(LuceneGroupSchema.getCorrelationKey(), keyValue);
			logger.info(query.toString());
			return runSearch(keyValue, query);

		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
		return null;
	}

	public static String runSearch(String keyName, Query query) throws IOException {
		IndexSearcher searcher = null;
		String returnString = null;
		luceneHitCount++;
		try {
			// acquire pins the current reader; it must be released exactly once, which the finally
			// block does even when search throws.
			searcher = (IndexSearcher) LuceneGroupManager.searcherManager.acquire();
			// At most 10000 hits are collected, in score order.
			TopDocs topDocs = searcher.search(query, 10000);
			if (topDocs != null) {
				logger.info("count :" + topDocs.scoreDocs.length);
				logger.info("scoreDocs :" + topDocs.scoreDocs);
				for (ScoreDoc sd : topDocs.scoreDocs) {
					Document document = searcher.doc(sd.doc);
				}
			} else {
				ClientIPCacheManager.clientIpCache.put(keyName, null);
			}
		} finally {
			if (searcher != null) {
				LuceneGroupManager.searcherManager.release(searcher);
			}
		}
		return returnString;
	}

	/**
	 * The loop overwrites document on every hit, so with hits A, B, C in score order the method
	 * returns C; with no hits it returns null.
	 */
	public static Document searchDocument(String keyName, Query query) throws IOException {
		IndexSearcher searcher = null;
		Document document = null;
		try {
			searcher = (IndexSearcher) LuceneGroupManager.searcherManager.acquire();
			TopDocs topDocs = searcher.search(query, 10000);
			if (topDocs != null) {
				logger.info("count :" + topDocs.scoreDocs.length);
				logger.info("scoreDocs :" + topDocs.scoreDocs);
				for (ScoreDoc sd : topDocs.scoreDocs) {
					document = searcher.doc(sd.doc);
				}
			} else {
				ClientIPCacheManager.clientIpCache.put(keyName, null);
			}
		} finally {
			if (searcher != null) {
				LuceneGroupManager.searcherManager.release(searcher);
			}
		}
		return document;
	}

	public static ArrayList<DefaultSchema> getDocumentAsSchema(Query query) throws IOException {
		ArrayList<DefaultSchema> schemaArrayList = new ArrayList<DefaultSchema>();
		IndexSearcher searcher = null;
		Document document = null;
		try {
			searcher = (IndexSearcher) LuceneGroupManager.searcherManager.acquire();
			TopDocs topDocs = searcher.search(query, 10000);
			if (topDocs != null) {
				logger.info("count :" + topDocs.scoreDocs.length);
				logger.info("scoreDocs :" + topDocs.scoreDocs);
				for (ScoreDoc sd : topDocs.scoreDocs) {
					document = searcher.doc(sd.doc);
				}
			}
		} finally {
			if (searcher != null) {
				LuceneGroupManager.searcherManager.release(searcher);
			}
		}
		return schemaArrayList;
	}

	/**
	 * Uses LuceneGroupManager.indexSearcher directly instead of the searcher manager. Only one hit
	 * is asked for, and the loop returns on its first pass, after caching that document's client
	 * details under a key built from its domain, server and logon id.
	 */
	private static String search(Query query) throws Exception {
		luceneHitCount++;
		TopDocs topDocs = LuceneGroupManager.indexSearcher.search(query, 1);
		for (ScoreDoc sd : topDocs.scoreDocs) {
			Document document = LuceneGroupManager.indexSearcher.doc(sd.doc);
			String keyName = ClientIPCacheManagerUtil.getInstance().getKeyName(
					document.get(ClientIPSchema.getDomainName()), document.get(ClientIPSchema.getServerName()),
					document.get(ClientIPSchema.getLogonId()));
			ClientIPCacheManager.clientIpCache.put(keyName, document.get(ClientIPSchema.getClientDetails()));
			return String.format(document.get(ClientIPSchema.getClientDetails()));
		}
		return null;
	}

	/**
	 * Only drops the reference; no reader is closed here.
	 */
	public static void closeSearcher() {
		LuceneGroupManager.indexSearcher = null;
	}

	private static class SingletonHolder {
		public static final LuceneThreatGroupSearcher INSTANCE = new LuceneThreatGroupSearcher();

	}

	/**
	 * All three clauses are MUST, so a document matches only if domain, server and logon id all
	 * match. The logon id is parsed unescaped with StandardAnalyzer, so query syntax inside it
	 * takes effect.
	 */
	private static Query getQuery(final String domainName, final String serverName, final String logonId)
			throws Exception {
		BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();

		Query domainNameQuery = getFilteredQuery(ClientIPSchema.getDomainName(), domainName, true);
		Query serverNameQuery = getFilteredQuery(ClientIPSchema.getServerName(), serverName, true);
		Query logonIdQuery = getFilteredQuery(ClientIPSchema.getLogonId(), logonId, false);

		booleanQuery.add(domainNameQuery, BooleanClause.Occur.MUST);
		booleanQuery.add(serverNameQuery, BooleanClause.Occur.MUST);
		booleanQuery.add(logonIdQuery, BooleanClause.Occur.MUST);

		return booleanQuery.build();

	}

	/**
	 * Builds a single MUST clause on the correlation-key field; documentType plays no part in the
	 * query.
	 */
	private static Query getQuery(final String correlationKey, final Long documentType) throws Exception {
		BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();
		Query domainNameQuery = getFilteredQuery(LuceneGroupSchema.getCorrelationKey(), correlationKey, true);
		booleanQuery.add(domainNameQuery, BooleanClause.Occur.MUST);
		return booleanQuery.build();
	}

	/**
	 * keyName is the field to search and keyValue is escaped, so characters such as : or * in it
	 * match literally instead of acting as query syntax.
	 */
	public static Query getQuery(final String keyName, final String keyValue) throws Exception {
		BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();
		Query logonIdQuery = getFilteredQuery(keyName, keyValue, true);
		booleanQuery.add(logonIdQuery, BooleanClause.Occur.MUST);
		return booleanQuery.build();

	}

	/**
	 * The escape path analyzes with the same case-insensitive whitespace analyzer the writer uses,
	 * so "ABC" finds a document indexed as "abc"; leading wildcards are allowed. The other path
	 * parses the raw value with StandardAnalyzer, and malformed syntax throws.
	 */
	private static Query getFilteredQuery(final String fieldName, final String fieldValue, boolean escape)
			throws Exception {
		if (escape) {
			String[] fields = new String[] { fieldName };
			MultiFieldQueryParser parser = new MultiFieldQueryParser(fields, new CaseInsensitiveWhitespaceAnalyzer());
			parser.setAllowLeadingWildcard(true);
			String escaped = AclIndexUtility.getUtil().escape(fieldValue);
			return parser.parse(escaped);
		} else {
			QueryParser qp = new QueryParser(fieldName, new StandardAnalyzer());
			return qp.parse(fieldValue);
		}
	}

	public static long getIndexedDocumentCount() {
		long luceneDocCount = 0l;
		try {
			IndexReader indexReader = LuceneGroupManager.createIndexReader();
			// maxDoc reflects the last commit only and still counts deleted documents that have
			// not been merged away; the count stays 0 if opening the reader fails.
			luceneDocCount = indexReader.maxDoc();
			indexReader.close();

		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
		return luceneDocCount;
	}

}
