/*
 * Deletes threat-group documents by correlation key through LuceneGroupManager's shared writer and
 * commits right away, so the deletion is durable at once. Searchers acquired afterwards miss the
 * documents only after the searcher manager is refreshed.
 */
package com.adventnet.sym.adsm.auditing.server.threat.persistence.lucene;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPSchema;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.calvodex.dataengine.commons.lucene.LuceneQueryConstructor;

import java.util.logging.Logger;

import org.apache.lucene.search.Query;

public class LuceneThreatGroupDeleter {
	private static Logger logger = Logger.getLogger(LuceneThreatGroupDeleter.class.getName());

	public static LuceneThreatGroupDeleter getInstance() {

		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final LuceneThreatGroupDeleter INSTANCE = new LuceneThreatGroupDeleter();

	}

	/**
	 * The key is escaped and analyzed like the indexed text, so every document whose
	 * correlation-key tokens match it is removed, not only exact duplicates. Any failure,
	 * including an unset writer, is logged and not thrown.
	 */
	public static void deleteDocumentByKey(String correlationKey) {
		try {
			Query query = LuceneThreatGroupSearcher.getQuery(LuceneGroupSchema.getCorrelationKey(), correlationKey);
			LuceneGroupManager.indexWriter.deleteDocuments(new Query[] {query});
			// Commits at once instead of waiting for the writer thread's 10-second cycle.
			LuceneGroupManager.indexWriter.commit();
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
	}

	private static Query getQuery(Long aliveTime) throws Exception {
		return LuceneQueryConstructor.longRangeQuery(ClientIPSchema.getTimeGenerated(), null, aliveTime, false, true);
	}
}
