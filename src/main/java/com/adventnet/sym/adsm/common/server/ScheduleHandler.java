/*
 * Detects whether the JVM crashed just before this start, and repairs scheduler state left behind
 * by an interrupted run. The crash check looks for recently written hs_err_pid logs under the home
 * bin directory. checkSchedulerStatus first collects the task input IDs of every Schedule_Audit
 * row still marked PROCESSING and closes that connection. It then loads the matching Task_Input
 * rows, moves each SCHEDULE_TIME forward past the current time using that task's schedule, and
 * marks those audit rows SKIPPED. Both methods print exceptions and swallow them, so callers never
 * see a failure.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.adventnet.taskengine.util.ScheduleUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ScheduleHandler {

	/**
	 * Returns true if any regular file in the bin directory whose name starts with hs_err_pid was
	 * modified less than 40 seconds ago. For example, a log modified 30000 ms before the check
	 * gives 30000 < 40000 and returns true, while one from 41000 ms before does not count.
	 */
	public static boolean isCrashOccuredOnPreviousStart() {
		boolean ret = false;
		// product.home wins when set; server.home is read only as a fallback.
		String productHome = System.getProperty("product.home");
		if (productHome == null) {
			productHome = System.getProperty("server.home");
		}
		final String dirStr = productHome + File.separator + "bin";
		File dirName = new File(dirStr);
		FilenameFilter filter = null;
		final String fileFilter = "hs_err_pid";
		if (fileFilter != null) {
			filter = new FilenameFilter() {
				@Override
				public boolean accept(final File dir, final String name) {
					return name.startsWith(fileFilter);
				}
			};
		}
		String[] children = dirName.list(filter);
		for (int i = 0; i < children.length; i++) {
			String filename = children[i];
			File file = new File(dirStr + File.separatorChar + filename);
			// The filter matches only by name prefix, so this test keeps directories with that
			// prefix from counting.
			if (file.isFile()) {
				long modTime = file.lastModified();
				new Date(modTime).toString();
				long curTime = System.currentTimeMillis();
				new Date(curTime).toString();
				// a JVM crash log written within the last 40 seconds
				if ((curTime - modTime) < 40000) {
					// The loop does not stop here; any one recent file is enough for the result to
					// be true.
					ret = true;
					System.out.println("HS Error Pid log found Crashed ....");
				}
			}
		}
		return ret;
	}

	/**
	 * Reads stuck audit rows through a raw connection and closes it before any writes, so the
	 * updates below go through DataAccess on their own.
	 */
	public static void checkSchedulerStatus() {
		SelectQuery sq = new SelectQueryImpl(new Table("Schedule_Audit"));
		Column col = new Column("Schedule_Audit", "TASK_INPUT_ID");
		sq.addSelectColumn(col);
		sq.addSelectColumn(new Column("Schedule_Audit", "SCHEDULE_ID"));
		sq.setCriteria(new Criteria(new Column("Schedule_Audit", "TASK_EXECUTION_STATUS"), "PROCESSING", QueryConstants.EQUAL, false));
		Connection c = null;
		DataSet ds = null;
		RelationalAPI r = RelationalAPI.getInstance();
		List taskInputIDs = new ArrayList();
		try {
			c = r.getConnection();
			ds = r.executeQuery(sq, c);
			while (ds.next()) {
				Long taskInputID = (Long) ds.getValue("TASK_INPUT_ID");
				taskInputIDs.add(taskInputID);
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception ex) {
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
				}
			}
		}
		System.out.println("taskInputIDs: "+taskInputIDs);
		try {
			// The IN criteria below takes a primitive long array, so each boxed Long is unboxed
			// into it in query order.
			long[] taskIds = new long[taskInputIDs.size()];
			for(int i = 0; i < taskIds.length; i++){
				taskIds[i] = (Long)taskInputIDs.get(i);
			}
			// DataAccess.get loads whole Task_Input rows, which supply SCHEDULE_ID and
			// SCHEDULE_TIME for each stuck task.
			DataObject taskInputsDO = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "INSTANCE_ID"), taskIds,QueryConstants.IN));
			System.out.println("taskInputRows: "+taskInputsDO);
			if(!taskInputsDO.isEmpty()){
				Iterator iterator = taskInputsDO.getRows("Task_Input", (Criteria) null);
				while(iterator.hasNext()){
					Row taskRow = (Row)iterator.next();
					Long taskInputID = (Long) taskRow.get("INSTANCE_ID");
					Long scheduleID = (Long) taskRow.get("SCHEDULE_ID");
					Long nextScheduleTime = new Long(((Timestamp) taskRow.get("SCHEDULE_TIME")).getTime());
					String nextScheduleTimeStr = ((Timestamp) taskRow.get("SCHEDULE_TIME")).toString();
					System.out.println("nextScheduleTime String :"+ nextScheduleTimeStr);
					DataObject schedule = PersistenceUtil.getSchedule(scheduleID, true);
					try {
						// Steps through the schedule until the time is no longer in the past. For
						// a daily 09:00 task last due yesterday, with the check at 10:00, the
						// first step gives today 09:00, which is still earlier. The second step
						// gives tomorrow 09:00, and the loop ends. If a step throws, the last
						// value reached is still written below.
						while (nextScheduleTime < System.currentTimeMillis()) {
							nextScheduleTime = ScheduleUtil.calculateNextScheduleTime(schedule, nextScheduleTime, true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					System.out.println("updating nextScheduleTimeStr: " + new Timestamp(nextScheduleTime.longValue()).toString());
					// Writes the advanced time back to the one Task_Input row with this
					// INSTANCE_ID.
					UpdateQuery uq = new UpdateQueryImpl("Task_Input");
					uq.setUpdateColumn("SCHEDULE_TIME",new Timestamp(nextScheduleTime.longValue()));
					Criteria cri = new Criteria(new Column("Task_Input", "INSTANCE_ID"), taskInputID, QueryConstants.EQUAL);
					uq.setCriteria(cri);
					DataAccess.update(uq);
					System.out.println("updating current schedule status to skipped");
					uq = new UpdateQueryImpl("Schedule_Audit");
					uq.setUpdateColumn("TASK_EXECUTION_STATUS", "SKIPPED");
					cri = new Criteria(new Column("Schedule_Audit", "TASK_INPUT_ID"), taskInputID, QueryConstants.EQUAL);
					// The extra PROCESSING condition leaves the other audit rows of the same task
					// input with their existing status.
					cri = cri.and(new Criteria(new Column("Schedule_Audit", "TASK_EXECUTION_STATUS"), "PROCESSING", QueryConstants.EQUAL, false));
					uq.setCriteria(cri);
					DataAccess.update(uq);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
