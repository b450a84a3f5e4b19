/*
 * Resolves the lookup table names recorded in AUDMetaTable for a given base table, either all of
 * them or only those filtered by start and end time. Both methods return null rather than an empty
 * list when nothing matches, and let persistence errors propagate to the caller.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class SMTableUtil {

	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");

	public static ArrayList<String> getMetaTableList(String tableName,Long startTime,Long endTime) throws Exception {
		ArrayList<String> tableList=null;
		// START_TIME is compared with operator code 5 and END_TIME with code 7, and both are
		// combined with an exact TABLE_NAME match.
		Criteria cStartTime = DataObjectUtill.generateCriteria("AUDMetaTable", "START_TIME", startTime, 5);
		cStartTime = cStartTime.and(DataObjectUtill.generateCriteria("AUDMetaTable", "END_TIME", endTime, 7));
		cStartTime = cStartTime.and(DataObjectUtill.generateCriteria("AUDMetaTable", "TABLE_NAME", tableName, 0));
		DataObject dataObject = CommonUtil.getPersistence().get("AUDMetaTable", cStartTime);
		if(!dataObject.isEmpty()) {
			tableList=new ArrayList<String>();
			// Each matching row contributes its LOOKUP_TABLENAME in iteration order, and
			// duplicates are kept.
			Iterator<Row> iterator= dataObject.getRows("AUDMetaTable");
			Row row=null;
			while(iterator.hasNext()) {
				row=iterator.next();
				tableList.add((String) row.get("LOOKUP_TABLENAME")); 
			}
		}
		return tableList;
	}
	
	public static ArrayList<String> getAllMetaTables(String tableName) throws Exception {
		ArrayList<String> tableList=null;
		// Same lookup without any time filter, returning every lookup table recorded for this base
		// table.
		Criteria cStartTime = DataObjectUtill.generateCriteria("AUDMetaTable", "TABLE_NAME", tableName, 0);
		DataObject dataObject = CommonUtil.getPersistence().get("AUDMetaTable", cStartTime);
		if(!dataObject.isEmpty()) {
			tableList=new ArrayList<String>();
			Iterator<Row> iterator= dataObject.getRows("AUDMetaTable");
			Row row=null;
			while(iterator.hasNext()) {
				row=iterator.next();
				tableList.add((String) row.get("LOOKUP_TABLENAME")); 
			}
		}
		return tableList;
	}
}
