/*
 * Buffers client-IP session documents for a Lucene index and runs a background task that saves
 * them every five seconds. Loading the class starts a single-thread scheduler, which first runs
 * immediately. Each run commits the shared writer held by LuceneClientIPManager if the map of
 * pending documents is non-empty, then empties the map and refreshes the shared searcher manager
 * so searches see the new documents. The two addDocument overloads build documents and record them
 * in that map by logon id, so a later document for the same id replaces the earlier one. When the
 * writer is found closed, the task asks LuceneClientIPManager to reopen the writer and searcher
 * manager.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPSchema;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.AlreadyClosedException;

public class ClientIPIndexWriterUtil
{
    /**
     * Pending documents keyed by logon id; the periodic task reads only its size and clears it
     * after each commit attempt.
     */
    public static ConcurrentHashMap<String, Document> clientIPMappDocument = new ConcurrentHashMap<String, Document>();
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    public static HashMap<String, IndexWriter> indexWriterHashMap = new HashMap<String, IndexWriter>();
    private static ScheduledFuture<?> indexWriterHandler = null;
    /**
     * A pool of one thread, so scheduled runs never overlap one another.
     */
    private static final ScheduledExecutorService INDEX_WRITER_UPDATE_THREAD = Executors.newScheduledThreadPool(1);
    private static Object lock=new Object();
    public static boolean indexWriterInProgress = false;
    public static Object indexWriterObject = new Object();

    /**
     * Commits pending documents and refreshes the searcher; reopens the writer if it was closed.
     */
    static final Runnable INDEX_WRITER_UPDATE_RUNNER = new Runnable() {
        @Override
        public void run() {
            try
            {
                // An empty map skips the commit, but the searcher refresh below still runs on
                // every tick.
                if(clientIPMappDocument.size() != 0) {
                    try {
                        // A failed commit is caught here and printed, so the map is still cleared
                        // and those entries are not retried.
                        commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    clientIPMappDocument.clear();
                }
                mayBeRefresh();
            } catch (AlreadyClosedException indexClosed) {
                sMonitorLogger.info("IndexWriter closed -> mayBeRefresh > open");
                ExceptionUtility.traceCaller(indexClosed,sMonitorLogger);
                LuceneClientIPManager.resetIndexWriter();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    static
    {
        try
        {
            //start monitor thread for index writer
            indexWriterHandler = INDEX_WRITER_UPDATE_THREAD.scheduleAtFixedRate(INDEX_WRITER_UPDATE_RUNNER, 0, 5, TimeUnit.SECONDS);
            sMonitorLogger.info("Indexwriter thread started");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Stops the index writer update schedule
     */
    private static void stopCountUpdateSchedule() {
        indexWriterHandler.cancel(true);
    }

    private static class SingletonHolder {
        public static final ClientIPIndexWriterUtil INSTANCE = new ClientIPIndexWriterUtil();
    }

    public static ClientIPIndexWriterUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * It commit the added doucment to lucene index.
     * @return void.
     */
    public static void commit() throws Exception
    {
        LuceneClientIPManager.indexWriter.commit();
    }

    /**
     * It refresh the searcher if the added document is not available.
     * @return void.
     */
    public static void mayBeRefresh() throws Exception
    {
        LuceneClientIPManager.searcherManager.maybeRefresh();
    }

    /**
     * It commit and close the index writer.
     * @return void.
     */
    public static void commitAndClose() throws Exception{
        // Commits before closing so buffered documents are saved; after this, the periodic task's
        // refresh hits the closed writer and triggers a reset.
        LuceneClientIPManager.indexWriter.commit();
        LuceneClientIPManager.indexWriter.close();
    }

    /**
     * Logs hit counters and resets them to zero, so each call reports the counts since the
     * previous call; the useLuceneIndexer flag picks the Lucene counters or the database counters.
     */
    public static void clientIPCacheMetrics() {
        if(ClientIPConstants.useLuceneIndexer) {
            sMonitorLogger.info("Lucene hit count :" + ClientIPIndexSearcherUtil.luceneHitCount + " IndexCount : " + ClientIPIndexSearcherUtil.getIndexedDocumentCount());
            sMonitorLogger.info("Cache hit count : " + ClientIPIndexSearcherUtil.cacheHitCount);
            ClientIPIndexSearcherUtil.luceneHitCount = 0;
            ClientIPIndexSearcherUtil.cacheHitCount = 0;
        } else {
            sMonitorLogger.info("DB hit count :" + ClientIPCacheManagerUtil.dbHitCount);
            sMonitorLogger.info("Cache hit count : " + ClientIPCacheManagerUtil.cacheHitCountByDB);
            ClientIPCacheManagerUtil.dbHitCount = 0;
            ClientIPCacheManagerUtil.cacheHitCountByDB = 0;
        }
    }

    /**
     * It Add new document to Lucene.
     *
     * @param domainName - Client Domain Name
     * @param serverName - Computer Name
     * @param logonId - Logon Id of the User
     * @param timeGenerated - timestamp
     * @param clientDetails - Client IP Address and Geo location
     * @return Document.
     */
    public static Document addDocument(String domainName, String serverName, String logonId, Long timeGenerated, String clientDetails){
        Document document = new Document();
        // StringField indexes the domain as one untokenized term, so it matches only exactly,
        // while the TextField values below are split by the writer's analyzer.
        document.add(new StringField(ClientIPSchema.getDomainName(), domainName, Field.Store.YES));
        document.add(new TextField(ClientIPSchema.getServerName(), serverName, Field.Store.YES));
        document.add(new TextField(ClientIPSchema.getLogonId(), logonId, Field.Store.YES));
        document.add(new TextField(ClientIPSchema.getClientDetails(), clientDetails, Field.Store.YES));
        // LongPoint is indexed for range queries but not stored, so searches can filter on the
        // timestamp but cannot read it back from a hit.
        document.add(new LongPoint(ClientIPSchema.getTimeGenerated(), timeGenerated));
        // This overload does not pass the document to the index writer; it only records it in the
        // map, which makes the next scheduled run commit.
        clientIPMappDocument.put(logonId, document);
        return document;
    }

    /**
     * It Add new document to Lucene.
     *
     * @param keyName - Logon Id of the User
     * @param clientDetails - Client IP Address and Geo location
     * @param timeGenerated - timestamp
     * @return Document.
     */
    public static Document addDocument(String keyName, String clientDetails, Integer timeGenerated) throws Exception {
        Document document = new Document();
        document.add(new TextField(ClientIPSchema.getLogonId(), keyName, Field.Store.YES));
        document.add(new TextField(ClientIPSchema.getClientDetails(), clientDetails, Field.Store.YES));
        // The Integer is unboxed and widened to long, so a null timeGenerated throws
        // NullPointerException before anything is written.
        document.add(new LongPoint(ClientIPSchema.getTimeGenerated(), timeGenerated));
        // The document goes to the writer here, and the map entry makes the next scheduled run
        // commit it.
        LuceneClientIPManager.indexWriter.addDocument(document);
        clientIPMappDocument.put(keyName, document);
        return document;
    }
}
