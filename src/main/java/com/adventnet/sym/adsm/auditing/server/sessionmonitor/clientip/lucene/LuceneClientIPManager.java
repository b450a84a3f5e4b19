/*
 * Holds the single shared Lucene writer and searcher manager for the client-IP index, both created
 * when the class loads. The writer opens the index directory or creates it, and the searcher
 * manager is built on top of that writer, so it must be created after the writer. resetIndexWriter
 * replaces both in that order. The other two methods open separate readers over the committed
 * index only.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene;

import com.adventnet.sym.adsm.common.server.admin.archivesearch.CaseInsensitiveWhitespaceAnalyzer;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Logger;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneClientIPManager
{
    public static IndexSearcher indexSearcher = null;
    public static IndexWriter indexWriter = null;
    public static SearcherManager searcherManager= null;
    /**
     * A path relative to the process working directory, written with Windows separators.
     */
    private static String clientIPIndexDirectory = "..\\index\\clientip";
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");

    static
    {
        try
        {
            indexWriter = createWriter();
            createSearchManager();
            sMonitorLogger.info("Index writer and searcher created");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {
        public static final LuceneClientIPManager INSTANCE = new LuceneClientIPManager();
    }

    public static LuceneClientIPManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static void updateIndexWriter()
    {
        try
        {
            indexWriter = createWriter();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * It create an Index Searcher
     * @return Index Searcher.
     */
    public static IndexSearcher createSearcher1() throws IOException
    {
        Directory dir = FSDirectory.open(Paths.get(clientIPIndexDirectory));
        IndexReader reader = DirectoryReader.open(dir);
        IndexSearcher searcher = new IndexSearcher(reader);
        return searcher;
    }

    /**
     * It reset the index writer
     * @return void.
     */
    public static void resetIndexWriter()
    {
        try
        {
            // The writer must be replaced first, because the new searcher manager binds to
            // whichever writer is current.
            updateIndexWriter();
            createSearchManager();
        }catch (Exception ex) {
            ExceptionUtility.traceCaller(ex,sMonitorLogger);
        }
    }

    /**
     * It create an Index Searcher Manager
     */
    public static void createSearchManager() throws Exception {
        // Built on the writer, so maybeRefresh also exposes documents added but not yet committed;
        // the null factory gives plain IndexSearcher instances.
        searcherManager = new SearcherManager(indexWriter, null);
    }

    /**
     * It create an Index Writer
     * @return Index Writer.
     */
    public static IndexWriter createWriter() throws Exception
    {
        FSDirectory dir = FSDirectory.open(Paths.get(clientIPIndexDirectory));
        IndexWriterConfig config = new IndexWriterConfig(new CaseInsensitiveWhitespaceAnalyzer());
        // CREATE_OR_APPEND keeps existing documents; the 10 MB RAM buffer sets when added
        // documents are flushed to disk.
        config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND).setRAMBufferSizeMB(10);
        IndexWriter writer = new IndexWriter(dir, config);
        // An immediate commit writes a commit point even for a new empty index, so
        // DirectoryReader.open in the reader methods does not fail for lack of an index.
        writer.commit();
        return writer;
    }

    /**
     * It create an Index Reader
     * @return Index Reader.
     */
    public static IndexReader createIndexReader() throws IOException {
        Directory dir = FSDirectory.open(Paths.get(clientIPIndexDirectory));
        return DirectoryReader.open(dir);
    }
}
