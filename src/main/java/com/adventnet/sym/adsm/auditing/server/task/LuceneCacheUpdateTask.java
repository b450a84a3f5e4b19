/*
 * Task-engine job with two stages. First, when the IS_LUCENE_STORE_NEEDED cache parameter is true
 * and ADAPObjectCacheAPI.isLuceneScheduleTaskEnabled is set, it calls returnLuceneSearchCount,
 * with any failure printed and ignored. Second, when the static LuceneDataUtil.isLuceneStoreNeeded
 * is true, it reads each table in LuceneDataUtil.tables from the database into that table's
 * writer.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataIndexWriter;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LuceneCacheUpdateTask implements Task{
	
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		try{
			try {
				if(ADSMPersUtil.getAdObjectCacheParams("IS_LUCENE_STORE_NEEDED").equalsIgnoreCase("true")){
					if(ADAPObjectCacheAPI.isLuceneScheduleTaskEnabled){
						reportLogger.log(Level.INFO,"Lucene Cache Corruption check Started !");
						LuceneDataUtil.getInstance().returnLuceneSearchCount();
						reportLogger.log(Level.INFO,"Lucene Cache Corruption check Ended !");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(LuceneDataUtil.isLuceneStoreNeeded.equalsIgnoreCase("true")){
				reportLogger.log(Level.INFO,"Lucene Cache Update Task Started - Reindexing Lucene Index");
				// The flag stays "false" for the rebuild and returns to "true" afterwards; if a
				// table throws, the outer catch leaves it "false", so later runs skip this stage.
				LuceneDataUtil.isLuceneStoreNeeded = "false";
				for (int i = 0; i < LuceneDataUtil.tables.size(); i++) {
					LuceneDataIndexWriter.getRowFromDB(LuceneDataUtil.tables.get(i), LuceneDataIndexWriter.getWriter(LuceneDataUtil.tables.get(i)));
		  		}
				LuceneDataUtil.isLuceneStoreNeeded = "true";
				ADAPObjectCacheAPI.isLuceneScheduleTaskEnabled = true;
				reportLogger.log(Level.INFO,"Lucene Cache Update Task Finished - Reindexed Lucene Index");
			}	
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

	public void stopTask() throws TaskExecutionException {
		
	}

}
