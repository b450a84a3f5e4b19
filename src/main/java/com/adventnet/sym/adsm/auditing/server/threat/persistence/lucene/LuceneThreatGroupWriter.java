/*
 * Runs one scheduler thread that commits LuceneGroupManager's shared writer and then refreshes its
 * searcher manager every 10 seconds, so added documents become durable and searchable on that
 * cycle. commit, mayBeRefresh and commitAndClose are also called directly from outside, and
 * commitAndClose leaves the writer unusable until a new one is created.
 */
package com.adventnet.sym.adsm.auditing.server.threat.persistence.lucene;

import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;

public class LuceneThreatGroupWriter {

	private static final ScheduledExecutorService INDEX_WRITER_UPDATE_THREAD = Executors.newScheduledThreadPool(1);

	public static ConcurrentHashMap<String, Document> clientIPMappDocument = new ConcurrentHashMap<String, Document>();

	public static HashMap<String, IndexWriter> indexWriterHashMap = new HashMap<String, IndexWriter>();

	public static boolean indexWriterInProgress = false;

	public static Object indexWriterObject = new Object();

	private static Logger logger = Logger.getLogger(LuceneThreatGroupWriter.class.getName());

	public static void startDumpThread() {
		try {
			// First run is immediate, then every 10 seconds; a second call schedules another task
			// and replaces the stored handle.
			indexWriterHandler = INDEX_WRITER_UPDATE_THREAD.scheduleAtFixedRate(INDEX_WRITER_UPDATE_RUNNER, (long) 0,
					(long) 10, TimeUnit.SECONDS);
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	static final Runnable INDEX_WRITER_UPDATE_RUNNER = new Runnable() {
		@Override
		public void run() {
			try {
				// The commit has its own try so that a failed commit still lets the refresh run.
				try {
					commit();
				} catch (Exception ex) {
					ExceptionUtility.traceCaller(ex, logger);
				}
				// The outer catch keeps an exception from escaping run, since scheduleAtFixedRate
				// stops the task for good once a run throws.
				mayBeRefresh();
			} catch (Exception ex) {
				ExceptionUtility.traceCaller(ex, logger);
			}
		}
	};

	private static void stopCountUpdateSchedule() {
		indexWriterHandler.cancel(true);
	}

	private static ScheduledFuture<?> indexWriterHandler = null;

	private static Object lock = new Object();

	public static LuceneThreatGroupWriter getInstance() {

		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final LuceneThreatGroupWriter INSTANCE = new LuceneThreatGroupWriter();
	}

	public static void commit() throws Exception {
		LuceneGroupManager.indexWriter.commit();
	}

	public static void mayBeRefresh() throws Exception {
		// Returns without reopening when the writer has nothing new; otherwise, searchers acquired
		// later see the current writer state.
		LuceneGroupManager.searcherManager.maybeRefresh();
	}

	public static void commitAndClose() throws Exception {
		LuceneGroupManager.indexWriter.commit();
		// After close, later commit or addDocument calls on this writer throw
		// AlreadyClosedException; updateIndexWriter can open a new one.
		LuceneGroupManager.indexWriter.close();
	}

}
