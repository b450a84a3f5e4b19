/*
 * Keeps one Lucene IndexWriter per cached table under server.home/index/ObjectCache/<table> and
 * loads, updates and deletes documents through it. Writers live in luceneWriterMap, keyed by the
 * table's position in LuceneDataUtil.tables. isWriterEnabledList marks which positions already
 * have a writer, and LuceneDataUtil.setDefaultFlags must fill it before getWriter is called.
 * getRowFromDB rebuilds an index from the database in pages per domain. The update methods read
 * the current document through LuceneDataIndexReader, rebuild it as a Row and write it back under
 * a term.
 */
package com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateQueue;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

public class LuceneDataIndexWriter {

	/**
	 * Built from the server.home system property; if that property is unset the path starts with
	 * "null".
	 */
	public static String iNDEXDIR = System.getProperty("server.home") + File.separator + "index" + File.separator + "ObjectCache" + File.separator;
	public static HashMap<Integer, IndexWriter> luceneWriterMap = new HashMap();
	public static ArrayList<Boolean> isWriterEnabledList = new ArrayList<Boolean>();

	public static IndexWriter createWriter(String tableName) throws IOException {
		FSDirectory dir = FSDirectory.open(Paths.get(iNDEXDIR + tableName + File.separator));
		// KeywordAnalyzer indexes each field value as one token, so lookups must match the whole
		// stored value.
		IndexWriterConfig config = new IndexWriterConfig(new KeywordAnalyzer());
		IndexWriter writer = new IndexWriter(dir, config);
		return writer;
	}

	public static IndexWriter getORsetWriter(String tableName, int indexOftable) throws IOException {

		tableName = tableName.toUpperCase();
		// Once a position is enabled, its cached writer is returned as is; setDefaultFlags resets
		// the flags so this branch runs again.
		if (!isWriterEnabledList.get(indexOftable)) {
			// During a scheduled rebuild the old writer is closed and the map emptied, so a new
			// writer opens on the directory; clearing isSchedule limits this to the first table
			// reached.
			if(LuceneDataUtil.isSchedule){
				ObjectUpdateQueue.reportLogger.log(Level.INFO,"LuceneWriterMap cleared");		
				if(luceneWriterMap.containsKey(indexOftable) && luceneWriterMap.get(indexOftable) != null &&  luceneWriterMap.get(indexOftable).isOpen()){
					luceneWriterMap.get(indexOftable).close();
				}
				luceneWriterMap.clear();
				LuceneDataUtil.isSchedule=false;		
			}
			if (!luceneWriterMap.containsKey(indexOftable)) {
				luceneWriterMap.put(indexOftable, createWriter(tableName));
				isWriterEnabledList.set(indexOftable, true);
			}

		}
		return luceneWriterMap.get(indexOftable);
	}


	public static IndexWriter getWriter(String tableName) {
		IndexWriter retWriter = null;
		try {
			// isContainTableName gives -1 for an unknown table, and isWriterEnabledList.get(-1)
			// then throws IndexOutOfBoundsException, which this catch does not handle.
			retWriter = getORsetWriter(tableName, LuceneDataUtil.getInstance().isContainTableName(tableName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retWriter;
	}


	public static void setWriter() {

		try {
			for (int i = 0; i < LuceneDataUtil.tables.size(); i++) {
				getWriter(LuceneDataUtil.tables.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void getRowFromDB(String tableName, IndexWriter writer) {
		try {
			// Empties the index and commits before reloading, so afterwards it holds only what
			// this run reads from the database.
			writer.deleteAll();
			writer.commit();
			writer.forceMergeDeletes();
			writer.commit();
			/*Collect the names of the domains whose type is DOMAIN */	
			ArrayList<String> domainList = new ArrayList<String>();
			Criteria criteria1 = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_TYPE"), "DOMAIN", 0);  
			DataObject dataObject = CommonUtil.getPersistence().get("ADSMDomainConfiguration", criteria1); 
			Iterator<Row> iterator = dataObject.getRows("ADSMDomainConfiguration");
			while (iterator.hasNext()) {  
				Row row = iterator.next();
				String name = (String) row.get("DOMAIN_NAME");
				domainList.add(name);
			} 
			// count is the running total logged across domains; domainCount restarts for each
			// domain.
			int count = 0; 
			for (int i = 0; i < domainList.size(); i++) {
				Table table = Table.getTable(tableName);
				SelectQuery  sq  = new SelectQueryImpl(table);   
				Column col = Column.getColumn(tableName, "OBJECT_GUID");
				Criteria criteria = new Criteria(col, null, 1);
				criteria = criteria.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"),
						domainList.get(i).toString(), 0));
				sq.setCriteria(criteria);
				sq.addSelectColumn(Column.getColumn(tableName, "*"));
				sq.addSortColumn(new SortColumn(Column.getColumn(tableName,"DOMAIN_NAME"), Boolean.FALSE));
				// setRange gets startRange and range, and startRange advances by 10000 each pass:
				// 1, 10001, 20001.
				int startRange=1;
				int endRange =10000;
				int range = 10000;
				int domainCount = 0;
				while (Boolean.TRUE) {
					int batchCount = 0;
					sq.setRange(new Range(startRange,range));
					startRange = endRange + 1;
					endRange = endRange + range;
					DataObject initialDO = CommonUtil.getPersistence().get(sq);
					if(initialDO.isEmpty()) {
						ObjectUpdateQueue.reportLogger.log(Level.INFO, "Reindexing Lucene : All rows are processed for domain:"+domainList.get(i)+" Count is: "+count+" Domain Count:"+domainCount);
						break;
					} else {

						Iterator<Row> iter = initialDO.getRows(tableName);
						while(iter.hasNext()){
							Row row = iter.next();
							count++;
							domainCount++;
							batchCount++;
							setLuceneIndexFromRow(writer, tableName,row);
						}
						// Commits after each page, so pages already written survive a later
						// failure.
						writer.commit();
						// A short page ends the domain without another query: 25000 rows give
						// pages of 10000, 10000 and 5000 and stop at the third, while exactly
						// 20000 rows need a third, empty query.
						if(batchCount != range){
							ObjectUpdateQueue.reportLogger.log(Level.INFO, "Reindexing Lucene : All rows are processed for domain:"+domainList.get(i)+": Lucene Document count:"+count);
							count = 0;
							break;
						}
					}

				}

			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLuceneIndexFromRow(IndexWriter writerUser, String tableName, Row r){
		try {

			// An exception from addDocument is printed and that row skipped, so reloading goes on
			// with the next row.
			writerUser.addDocument(LuceneDataUtil.getLucDocument(LuceneDataUtil.getFieldsforTbl(tableName), r));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void deleteLuceneIndex1(String field, String value, String tableName, IndexWriter writerUser) {
		try {
			ObjectUpdateQueue.reportLogger.log(Level.INFO, "Deleting "+tableName+ " with field : "+ field);
			// TermQuery matches the exact indexed token, which with KeywordAnalyzer is the whole
			// stored value; no GUID escaping is applied here.
			Query query = new TermQuery(new Term(field, value));
			writerUser.deleteDocuments(query);
			writerUser.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	public static void updateLuceneIndexFieldbyCondition(String updateFieldName, String updateFieldValue, String tableName, String searchField, String idValue, String searchConditionField, String searchConditionValue, IndexWriter writerUser, IndexSearcher searcher) {

		try {

			// The searcher argument is replaced by one opened fresh for the table, so changes made
			// through the writer are seen.
			searcher = LuceneDataIndexReader.getReader(tableName);
			TopDocs docs = LuceneDataIndexReader.searchByother(searchField, idValue, searcher);
			Row robj = new Row(tableName);
			for (ScoreDoc sd : docs.scoreDocs) {
				Document tempDoc = searcher.doc(sd.doc);
				String collist[] = LuceneDataUtil.getFieldsforTbl(tableName);
				for (int i = 0; i < collist.length; i++) {
					// Other columns are copied; the update column is set only when it is also the
					// condition column, taking updateFieldValue if its stored value equals
					// searchConditionValue ignoring case, else keeping the stored value.
					if(!updateFieldName.equalsIgnoreCase(collist[i])) {
						robj.set(collist[i], tempDoc.get(collist[i]));
					} else {
						if (searchConditionField.equalsIgnoreCase(collist[i])) {
							if (tempDoc.get(collist[i]).equalsIgnoreCase(searchConditionValue)) {
								robj.set(collist[i], updateFieldValue);
							} else {
								robj.set(collist[i], tempDoc.get(collist[i]));
							}
						}
					}

				}
				// Each matched document is replaced under its OBJECT_GUID term; nothing here
				// commits.
				writerUser.deleteDocuments(new TermQuery(new Term("OBJECT_GUID",robj.get("OBJECT_GUID").toString())));
				writerUser.updateDocument(new Term("OBJECT_GUID",robj.get("OBJECT_GUID").toString()), LuceneDataUtil.getLucDocument(LuceneDataUtil.getFieldsforTbl(tableName), robj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateLuceneIndexField(String updateFieldName, String updateFieldValue, String tableName, String searchField, String idValue, IndexWriter writerUser, IndexSearcher searcher) {

		try {

			searcher = LuceneDataIndexReader.getReader(tableName);
			TopDocs docs = LuceneDataIndexReader.searchByother(searchField, idValue, searcher);
			// One Row collects all hits, so with several matches it carries the last one's values
			// and only one document is written back.
			Row robj = new Row(tableName);
			for (ScoreDoc sd : docs.scoreDocs) {
				Document tempDoc = searcher.doc(sd.doc);
				String collist[] = LuceneDataUtil.getFieldsforTbl(tableName);
				for (int i = 0; i < collist.length; i++) {
					if(!updateFieldName.equalsIgnoreCase(collist[i])) {
						robj.set(collist[i], tempDoc.get(collist[i]));
					} else {
						robj.set(collist[i], updateFieldValue);
					}

				}
			}
			// Replaced under the raw searchField and idValue term, without the brace escaping
			// searchByother applies; nothing here commits.
			writerUser.deleteDocuments(new TermQuery(new Term(searchField,idValue)));
			writerUser.updateDocument(new Term(searchField,idValue), LuceneDataUtil.getLucDocument(LuceneDataUtil.getFieldsforTbl(tableName), robj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
