/*
 * Holds the shared switches and table list for the Lucene object cache and converts table rows to
 * Lucene documents. When IS_LUCENE_STORE_NEEDED is "true", building the singleton runs the first
 * setup: table names, then per-table writer flags, then writers. returnLuceneSearchCount checks
 * each index. When an index is empty or cannot be read, it resets the writers, deletes the
 * directory if needed and brings LuceneCacheUpdateTask forward.
 */
package com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateQueue;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.internal.SchedulerBean;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;

public class LuceneDataUtil {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile LuceneDataUtil luceneDataUtil = null;
	private static Boolean isDirDelNeeded = false;
	public static ArrayList<String> tables = new ArrayList<String>();
	public static String isLuceneStoreNeeded = ADSMPersUtil.getAdObjectCacheParams("IS_LUCENE_STORE_NEEDED");
	public static Boolean isSchedule = false;

	private LuceneDataUtil() {
		DumpToLucene();
	}

	public static LuceneDataUtil getInstance() {
		if (luceneDataUtil == null) {
			synchronized (LuceneDataUtil.class) {
				if (luceneDataUtil == null) {
					luceneDataUtil = new LuceneDataUtil();
				}
			}
		}
		return luceneDataUtil;
	}

	private void DumpToLucene() {
		// The flag is dropped to "false" while writers are created and set back afterwards.
		if(isLuceneStoreNeeded.equalsIgnoreCase("true")) {
			isLuceneStoreNeeded = "false";
			addTableNames();
			setDefaultFlags();
			LuceneDataIndexWriter.setWriter();
			isLuceneStoreNeeded = "true";
			ObjectUpdateQueue.reportLogger.log(Level.INFO, "Lucene Writer for Tables : "+tables+" initialized Successfully ! ");
		}
	}

	private void preponeLuceneTask() {
		try {
			ADAPObjectCacheAPI.isLuceneScheduleTaskEnabled = false;
			// isSchedule makes setDefaultFlags start a new flag list and the next getORsetWriter
			// close and drop existing writers, so setWriter opens new ones.
			isSchedule = true;
			if (isDirDelNeeded){
				deleteLucDir();
				isDirDelNeeded = false;
			}
			setDefaultFlags();
			LuceneDataIndexWriter.setWriter();
			ObjectUpdateQueue.reportLogger.log(Level.INFO, "Initialized writer for the newly created directory");
			SchedulerBean sb = new SchedulerBean();
			// The task is found through its TASK_INPUT row; without that row the writers are still
			// reset but nothing is brought forward.
			Long taskId = SchedulerUtil.getTaskID("LuceneCacheUpdateTask");
			DataObject dataObject = DataObjectUtill.getDataObject("TASK_INPUT","TASK_ID",taskId,0);
			if (!dataObject.isEmpty()) {
				Row taskInputRow = dataObject.getFirstRow("TASK_INPUT");
				Long temp = (Long) taskInputRow.get("INSTANCE_ID");
				sb.preponeTask(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void returnLuceneSearchCount() {
		try {
			isLuceneStoreNeeded = "false";
			for (int i  = 0 ; i < tables.size() ; i++){
				// Field and text "*" parse to a query matching every document, so totalHits is the
				// size of the index.
				QueryParser qp = new QueryParser("*", new KeywordAnalyzer());
				Query query = qp.parse("*");
				IndexSearcher searcher = LuceneDataIndexReader.getReader(tables.get(i));
				TopDocs hits1 = searcher.search(query, ADAPObjectCacheAPI.cACHE_MAX_COUNT);
				ObjectUpdateQueue.reportLogger.log(Level.INFO, "TableName : "+tables.get(i)+"Total Records in Lucene :  " + hits1.totalHits);
				// An empty index is rebuilt without deleting the directory; any exception, such as
				// failing to open a corrupted index, reaches the catch, which deletes it first.
				if(hits1.totalHits.value==0) {
					isDirDelNeeded = false;
					preponeLuceneTask();
				} else {
					ADAPObjectCacheAPI.isLuceneScheduleTaskEnabled = true;
				}
			}
		} catch (Exception e) {
			ObjectUpdateQueue.reportLogger.log(Level.INFO, "Lucene index corrupted !!!!! preponding the LuceneCacheUpdateTask scheduler ");
			isDirDelNeeded = true;
			preponeLuceneTask();
		}
		// Runs whether or not a rebuild was started, so lookups resume and the cache counts as
		// initialized.
		isLuceneStoreNeeded = "true";
		ADAPObjectCacheAPI.isLuceneInitialized = true;
	}


	public static void deleteLucDir() {
		try {
			isLuceneStoreNeeded = "false";
			File file = new File(LuceneDataIndexWriter.iNDEXDIR);
			FileUtils.deleteDirectory(file);
			isLuceneStoreNeeded = "true";
		} catch (Exception e) {
			e.printStackTrace();
		}
		ObjectUpdateQueue.reportLogger.log(Level.INFO, "Deleted "+ LuceneDataIndexWriter.iNDEXDIR +" Directory ! ");
	}


	public static String[] getFieldsforTbl(String tableName) {
		// Column names come from the table's Row definition; this order decides document field
		// order and which columns are copied back.
		Row tableRow = new Row(tableName);
		tableRow.getColumns();
		String[] columns1 = (String[]) tableRow.getColumns().toArray(new String[tableRow.getColumns().size()]);
		return columns1;
	}

	public static void addTableNames() {
		/*for AD UserGeneralDetails*/
		tables.add("ADSMUSERGENERALDETAILS");
	}

	public static void setDefaultFlags() {
		try {
			// Inside a scheduled rebuild a new list replaces the old one; otherwise the false
			// entries are added to the current list, one per table in tables order.
			if(isSchedule){
				LuceneDataIndexWriter.isWriterEnabledList = new ArrayList<Boolean>();
			}
			for (int i = 0; i < tables.size(); i++) {
				LuceneDataIndexWriter.isWriterEnabledList.add(i, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public int isContainTableName(String tableName) {
		if (tableName == null) {
			return -1;
		} else {
			// Upper-cased because tables holds upper-case names; null or an unknown name gives -1.
			tableName = tableName.toUpperCase();
			return tables.indexOf(tableName);
		}
	}


	public static Document getLucDocument(String[] fields, Row row) {
		Document doc = null;
		try {
			doc = new Document();
			for (String fieldName : fields) {
				Object fieldVal = row.get(fieldName);
				// Every value is stored as text, so a null column becomes the string "null".
				doc.add(new TextField(fieldName, (fieldVal + ""), Field.Store.YES));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}


	public static void shutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					// Closes writers only when the store is on and initialized; closing an
					// IndexWriter commits its pending changes by default.
					if (isLuceneStoreNeeded.equalsIgnoreCase("true") && ADAPObjectCacheAPI.isLuceneInitialized) {
						ObjectUpdateQueue.reportLogger.log(Level.INFO,"Shutdown Hook is running for Lucene - ObjectCache!");
						isLuceneStoreNeeded="false";
						for (int i = 0; i < tables.size(); i++) {
							LuceneDataIndexWriter.getWriter(tables.get(i)).close();
						}
						ObjectUpdateQueue.reportLogger.log(Level.INFO,"Closed writer for Lucene - ObjectCache!");
						isLuceneStoreNeeded = "true";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}
}
