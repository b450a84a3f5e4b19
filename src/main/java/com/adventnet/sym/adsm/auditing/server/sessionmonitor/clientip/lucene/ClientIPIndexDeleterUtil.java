/*
 * Deletes client IP documents whose generated time is at or before a cutoff in seconds. It deletes
 * through LuceneClientIPManager's shared writer and then commits, so the deletion is persisted.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPSchema;
import com.calvodex.dataengine.commons.lucene.LuceneQueryConstructor;

import java.util.logging.Logger;

import org.apache.lucene.search.Query;

public class ClientIPIndexDeleterUtil {

	private static Logger logger = Logger.getLogger(ClientIPIndexDeleterUtil.class.getName());

	/**
	 * Holds the single instance of the singleton class.
	 */

	private static class SingletonHolder {
		public static final ClientIPIndexDeleterUtil INSTANCE = new ClientIPIndexDeleterUtil();
	}

	public static ClientIPIndexDeleterUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}


	/**
	 * aliveTime must be in seconds to match the stored time field. A failure while building the
	 * query, deleting or committing is only printed.
	 */
	public static void deleteLongTermLogons(Long aliveTime) {
		try {
			Query query = getQuery(aliveTime);
			LuceneClientIPManager.indexWriter.deleteDocuments(query);
			LuceneClientIPManager.indexWriter.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Matches documents generated at or before aliveTime
	private static Query getQuery(Long aliveTime) throws Exception {
		return LuceneQueryConstructor.longRangeQuery(ClientIPSchema.getTimeGenerated(), null, aliveTime, false, true);
	}
}
