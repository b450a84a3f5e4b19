/*
 * Tracks the state of two auto-configuration schedules, a computer schedule and a share schedule,
 * per domain in the AudAutoAddDeleteSchedule table, keyed by domain name and schedule name.
 * updateScheduleTable records each status change and saves the prior status in OLD_STATUS unless
 * that status was 2. updateScheduleStatusFlag later uses OLD_STATUS to put rows still at 2 back to
 * what they held before. getScheduleInfo reports the interval text, message, status and last run
 * for display, and creates a tracking row on first request. runScheduleNow starts a run on a
 * background thread and answers at once with status 2, whose label comes from getStatus.
 */
package com.adventnet.sym.adsm.common.server.autoconfig;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainProcess;
import com.adventnet.sym.adsm.common.server.adsync.ADSyncUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;

public class AutoConfigScheduleHandler {

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * A null message keeps the stored one. Errors are printed and swallowed, so callers get no
	 * sign of a failed write.
	 */
	public static void updateScheduleTable(String domainName,String scheduleName,String message,Integer status)
	{
		try{
			Criteria crit = DataObjectUtill.generateSingleTableMultipleCriteria("AudAutoAddDeleteSchedule",new String[]{"DOMAIN_NAME","SCHEDULE_NAME"},new Object[]{domainName,scheduleName},new int[]{0,0},"AND");
			DataObject d = DataObjectUtill.getDataObjectFromCriteria("AudAutoAddDeleteSchedule",crit);
			Row r = new Row("AudAutoAddDeleteSchedule");
			Boolean flag = false;

 			if(!d.isEmpty())
				r = d.getFirstRow("AudAutoAddDeleteSchedule");
			else
			{
				r.set("DOMAIN_NAME",domainName);
				r.set("SCHEDULE_NAME",scheduleName);
				flag = true;
			}
			if(message != null)
			  r.set("MESSAGE",message);
			// Remember the last non-running status so it can be restored later
			if((Integer)r.get("STATUS") != 2)
				r.set("OLD_STATUS",r.get("STATUS"));
			r.set("STATUS",status);

			// Only status 3 stamps LAST_RUN, as local date-time text in the server's default time
			// zone.
			if(status.equals(new Integer(3)))
				r.set("LAST_RUN",TimeUtil.formatDateLocale(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss",java.util.TimeZone.getDefault().getID()));

			// New rows are added and existing ones updated, then both are saved in one persistence
			// write.
			if(flag)
				d.addRow(r);
			else
				d.updateRow(r);
			CommonUtil.getPersistence().update(d);
		}catch(Exception e)
		{	e.printStackTrace(); }
	}

	/**
	 * Computer_Schedule reads its period and unit from the Periodic row, and any other name gets
	 * the run-once text. On error, returns whatever keys were filled so far.
	 */
	public static JSONObject getScheduleInfo(String domainName,String scheduleName)
	{
		JSONObject scheduleInfo = new JSONObject();
		try{
			Row r = null;
			Long scheduleId = -1L;

			if(scheduleName.equalsIgnoreCase("Computer_Schedule"))
			{
				scheduleId = DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3563");
				r = DataObjectUtill.getRowFromCrit("Periodic","SCHEDULE_ID",scheduleId,0);
				if(r != null)
					scheduleInfo.put("interval",rb.handleGetObject("adap.autoconfig_comp_update_schedule_run_",new String[]{(((Long)r.get("TIME_PERIOD")).toString()),(String)r.get("UNIT_OF_TIME")}));
			}
			else
			{
				scheduleId = DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3567");
				scheduleInfo.put("interval",rb.getString("adap.autoconfig_share_update_schedule_run_once"));
			}

			Criteria crit = DataObjectUtill.generateSingleTableMultipleCriteria("AudAutoAddDeleteSchedule",new String[]{"DOMAIN_NAME","SCHEDULE_NAME"},new Object[]{domainName,scheduleName},new int[]{0,0},"AND");
			DataObject  d = DataObjectUtill.getDataObjectFromCriteria("AudAutoAddDeleteSchedule",crit);

			// Creates and saves a tracking row on first request.
			if(!d.isEmpty())
              r = d.getFirstRow("AudAutoAddDeleteSchedule");
			else
			  r = setScheduleRow(domainName,scheduleName,scheduleId,d);

			scheduleInfo.put("message",r.get("MESSAGE"));
			scheduleInfo.put("status",(Integer)r.get("STATUS"));
			Object lastRunTime = r.get("LAST_RUN");

			// Epoch milliseconds, or "-" if the schedule has never run.
			if(lastRunTime == null)
			  lastRunTime = "-";
			else
			  lastRunTime = ((Timestamp)lastRunTime).getTime();
            
			scheduleInfo.put("lastRunTime",lastRunTime);
		}catch(Exception e)
		{  e.printStackTrace(); }
		return scheduleInfo;

	}

	/**
	 * Seeds the row at status 3 with the Task_Input row's EXECUTION_START_TIME as its last run, or
	 * null if that row is absent.
	 */
	private static Row setScheduleRow(String domainName,String scheduleName,Long scheduleId,DataObject d) throws Exception
	{
		Row r = new Row("AudAutoAddDeleteSchedule");
		Row scheduleRow = DataObjectUtill.getRowFromCrit("Task_Input","SCHEDULE_ID",scheduleId,0);
        Object lastRunTime = null;
        if(scheduleRow != null)
           lastRunTime = scheduleRow.get("EXECUTION_START_TIME");
		r.set("SCHEDULE_NAME",scheduleName);
		r.set("DOMAIN_NAME",domainName);
		r.set("STATUS",3);
		r.set("LAST_RUN",lastRunTime);
 		d.addRow(r);
		CommonUtil.getPersistence().update(d);
		return r;
	}

	/**
	 * Codes 1 to 3 pick the labels in order, so 2 gives index 1; any other code throws an uncaught
	 * index exception.
	 */
	public static String getStatus(Integer statusCode)
	{
		String[] statusList = {rb.getString("adap.agent.job.failure"),rb.getString("adap.ADSMStatus.Running"),rb.getString("adap.agent.action_success")};
		return statusList[statusCode - 1];
	}

	/**
	 * Status 2 only means the thread started; failures inside it are printed and never reach the
	 * caller.
	 */
	public static JSONObject runScheduleNow(final String scheduleType,final String domainName,final Long loginId)
	{
		JSONObject result = new JSONObject();
		try
		{
			Thread t = new Thread(new Runnable() {
				public void run()
				{
					try
					{
						// comp resyncs the domain's computers from its default naming context,
						// then passes an update listing Computers to DomainProcess; anything else
						// refreshes shares for the domain's servers.
						if(scheduleType.equalsIgnoreCase("comp"))
						{
							Row r = DataObjectUtill.getRowFromCrit("ADSMDomainConfiguration","DOMAIN_NAME",domainName,0);
							String dn = (String)r.get("DEFAULT_NAMING_CONTEXT");
							ADSyncUtil.runADSync(domainName,dn,"computer");
							ArrayList updates = new ArrayList();
							updates.add("Computers");
							Hashtable props = new Hashtable();
							props.put("actionList",updates);
							DomainProcess.getInstance().process(new Long(System.currentTimeMillis()).toString(), domainName,loginId,"update",(Hashtable)props);
						}
						else
						{	
       						AutoUpdateShare.getInstance().updateSharesForServers(domainName);
						}
					}catch(Exception e)
					{	e.printStackTrace(); }
				}
			});
			t.start();
			result.put("statusTxt",getStatus(2));
			result.put("status",2);
		}catch(Exception e)
		{	e.printStackTrace(); }

		return result;
	}

	// Restores schedules still marked as running to their previous status
	public static void updateScheduleStatusFlag()
	{
		try
		{
			// Only rows at status 2 are read, and nothing is written if none match.
			Criteria crit = new Criteria(Column.getColumn("AudAutoAddDeleteSchedule","STATUS"),2,0);
			DataObject d = CommonUtil.getPersistence().get("AudAutoAddDeleteSchedule",crit);
			if(!d.isEmpty())
			{
				Iterator it = d.getRows("AudAutoAddDeleteSchedule");
				while(it.hasNext())
				{
					Row r = (Row)it.next();
					// OLD_STATUS holds the status saved by updateScheduleTable before the row went
					// to 2.
					r.set("STATUS",r.get("OLD_STATUS"));
					d.updateRow(r);
				}
				CommonUtil.getPersistenceLite().update(d);
			}
		}catch(Exception e)
		{  e.printStackTrace(); }
	}
}
