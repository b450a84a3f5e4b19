/*
 * Keeps one process-wide Lucene writer and one searcher manager for the threat-group index under
 * ..\index\threats, and builds documents into that index. The static initializer opens the writer
 * first and then a SearcherManager over it, because the manager is built from the writer. Other
 * classes use the public static fields directly: LuceneThreatGroupWriter commits and refreshes
 * them, LuceneThreatGroupSearcher acquires and releases searchers, and LuceneThreatGroupDeleter
 * deletes through the writer. If setup fails, the error is only logged and the fields stay null.
 */
package com.adventnet.sym.adsm.auditing.server.threat.persistence.lucene;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPSchema;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene.LuceneClientIPManager;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.common.server.admin.archivesearch.CaseInsensitiveWhitespaceAnalyzer;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneGroupManager {
	/**
	 * Relative path, so it resolves against the process working directory; the writer, the
	 * searcher and the reader all open this same directory.
	 */
	private static String clientIPIndexDirectory = "..\\index\\threats";

	public static IndexWriter indexWriter = null;

	/**
	 * Because it is built from indexWriter, a maybeRefresh lets searches see documents the writer
	 * has added even before they are committed.
	 */
	public static SearcherManager searcherManager = null;

	public static IndexSearcher indexSearcher = null;

	private static Logger logger = Logger.getLogger(LuceneGroupManager.class.getName());

	static {
		try {
			// The writer must be assigned before createSearchManager runs, since the
			// SearcherManager is constructed from indexWriter.
			indexWriter = createWriter();

			createSearchManager();
			logger.info("Threats Index writer and searchmanager created successfully");
		} catch (Exception ex) {
			// Errors are traced and not rethrown, so class loading succeeds even when indexWriter
			// or searcherManager is still null.
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	/**
	 * The instance is created lazily by the holder class on the first call; all state lives in
	 * static fields, so every caller shares the same writer.
	 */
	public static LuceneGroupManager getInstance() {

		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		public static final LuceneGroupManager INSTANCE = new LuceneGroupManager();
	}

	/**
	 * Only indexWriter is reassigned here; searcherManager keeps the writer it was built with.
	 */
	public static void updateIndexWriter() {
		try {
			indexWriter = createWriter();
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	/**
	 * Opens a new reader on the last commit at each call; the reader stays open, reachable through
	 * the returned searcher's getIndexReader().
	 */
	public static IndexSearcher createSearcher1() throws IOException {
		Directory dir = FSDirectory.open(Paths.get(clientIPIndexDirectory));
		IndexReader reader = DirectoryReader.open(dir);
		IndexSearcher searcher = new IndexSearcher(reader);
		return searcher;
	}

	/**
	 * Reads indexWriter, so it has to run after createWriter has set it; the null argument selects
	 * the default SearcherFactory.
	 */
	public static void createSearchManager() throws Exception {

		searcherManager = new SearcherManager(indexWriter, null);
	}

	public static IndexWriter createWriter() throws Exception {
		logger.info("Threats indexwriter started");
		FSDirectory dir = FSDirectory.open(Paths.get(clientIPIndexDirectory));
		CaseInsensitiveWhitespaceAnalyzer analyzer = new CaseInsensitiveWhitespaceAnalyzer();
		IndexWriterConfig config = new IndexWriterConfig(analyzer);
		// CREATE_OR_APPEND keeps an existing index or creates an empty one; added documents are
		// buffered in up to 10 MB of RAM before a segment is flushed.
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND).setRAMBufferSizeMB(10);
		// The writer takes the directory's write lock, so a second writer on the same directory
		// fails with LockObtainFailedException while this one is open.
		IndexWriter writer = new IndexWriter(dir, config);
		logger.info("Threats indexwriter finished");
		return writer;
	}

	/**
	 * The reader sees only committed data, and the caller owns it and must close it, as
	 * getIndexedDocumentCount does.
	 */
	public static IndexReader createIndexReader() throws IOException {
		Directory dir = FSDirectory.open(Paths.get(clientIPIndexDirectory));
		return DirectoryReader.open(dir);
	}

	/**
	 * Writes client-IP fields through LuceneClientIPManager.indexWriter, not this class's writer.
	 * The time is a LongPoint, which is indexed for range queries but not stored, so it cannot be
	 * read back from a hit. A null timeGenerated throws when it is unboxed.
	 */
	public static Document addDocument(final String keyName, final String clientDetails, final Integer timeGenerated)
			throws Exception {
		Document document = new Document();
		document.add(new TextField(ClientIPSchema.getLogonId(), keyName, Field.Store.YES));
		document.add(new TextField(ClientIPSchema.getClientDetails(), clientDetails, Field.Store.YES));
		document.add(new LongPoint(ClientIPSchema.getTimeGenerated(), timeGenerated));
		LuceneClientIPManager.indexWriter.addDocument(document);
		return document;
	}

	/**
	 * Stores the source name twice, under the machine-name field and the source field. Text fields
	 * are analyzed by the writer's case-insensitive whitespace analyzer. The record number and the
	 * time are unstored LongPoints, and the time passes through intValue(), so a value such as
	 * 4294967296L is indexed as 0.
	 */
	public static Document addDocument(DefaultSchema defaultSchema,String correlationKey, String groupName, Long documentType) {
		Document document = new Document();
		document.add(new TextField(LuceneGroupSchema.getMachineName(), defaultSchema.getSourceName(), Field.Store.YES));
		document.add(new TextField(LuceneGroupSchema.getCorrelationKey(), correlationKey, Field.Store.YES));
		document.add(new TextField(LuceneGroupSchema.getDomainName(), defaultSchema.getDomainName(), Field.Store.YES));
		document.add(new TextField(LuceneGroupSchema.getSource(), defaultSchema.getSourceName(), Field.Store.YES));
		document.add(new LongPoint(LuceneGroupSchema.getRecordNumber(), defaultSchema.getRecordNumber()));
		document.add(
				new LongPoint(LuceneGroupSchema.getTimeGenerated(), defaultSchema.getTimeGenerated().intValue()));
		document.add(new TextField(LuceneGroupSchema.getGroupName(), groupName, Field.Store.YES));
		try {
			// The add is not committed here; it becomes durable at the next commit. An IOException
			// is logged, and the document is still returned.
			indexWriter.addDocument(document);
		} catch (IOException e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return document;
	}
}
