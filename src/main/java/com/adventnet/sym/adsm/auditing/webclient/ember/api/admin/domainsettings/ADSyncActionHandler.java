/*
 * Saves the AD sync schedule chosen in the domain settings screen and replies with a messageType
 * and a localized message. saveADSyncFrequency enables, disables or re-times the periodic sync
 * schedule. It then calls setScheduleFrequency to rewrite the repeat frequency, and for "Daily"
 * the next run time, of a second schedule found by a different lookup key. Failures are turned
 * into a "failure" reply rather than thrown.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.domainsettings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ADSyncActionHandler
{

    private static volatile ADSyncActionHandler instance = null;

    /**
     * Double-checked locking on a volatile field, so all callers share one instance built at most
     * once.
     */
    public static ADSyncActionHandler getInstance() {
       if (instance == null) {
           synchronized (ADSyncActionHandler.class) {
                if (instance == null) {
                    instance = new ADSyncActionHandler();
                }
            }
        }
        return instance;
    }

    private ADSyncActionHandler()
    {
    	
    }

    public void saveADSyncFrequency(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String message = "";
		String messageType = "success";
		try
		{
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			Boolean isADSyncEnabled = reportReqData.getBoolean("isADSyncEnabled");
			// Defaults to false, so the scheduler is re-enabled only when the client reports that
			// the toggle changed.
			Boolean syncToggled = reportReqData.optBoolean("syncToggled",false);
			Long scheduleId = DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3563");

			if(isADSyncEnabled)
			{
				if(syncToggled)
				{
					SchedulerUtil.enableDisableScheduler(scheduleId,"Enable");
				}
				Long hour = reportReqData.getLong("selectedHourValue");
				Long minute = reportReqData.getLong("selectedMinValue");
				// Hours and minutes become one period in minutes, for example hour 2 and minute 30
				// give 2*60+30 = 150.
				Long timePeriod = hour*60 + minute;
				Long[] scheduleIdList = new Long[]{scheduleId};
				HashMap map = new HashMap();
					map.put("TIME_PERIOD",timePeriod);
					map.put("UNIT_OF_TIME","Minutes");
					// The schedule ID is passed as a one-element Long array under SCHEDULE_ID.
					map.put("SCHEDULE_ID",(Object)scheduleIdList);
				SchedulerUtil.updatePeriodicScheduler(map);
				message = rb.getString("adap.DomainAction.ad_sync_schedule_set_successfully");
				// Runs after the periodic update succeeds. An exception before this point skips
				// it.
				setScheduleFrequency("Weekly");
			}
			else
			{
				SchedulerUtil.enableDisableScheduler(scheduleId,"Disable");
				message = rb.getString("adap.DomainAction.ad_sync_schedule_disabled_successfully");
				setScheduleFrequency("Daily");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			messageType = "failure";
			// If the exception has no message, getMessage gives null, and org.json's put removes
			// the key instead of storing null.
			message = e.getMessage();
		}
		JSONObject messageJson = new JSONObject();
		messageJson.put("messageType",messageType);
		messageJson.put("message",message);

		JsonResponse.getInstance().sendResponse(response, messageJson.toString());
    }

    /**
     * Updates the Calendar rows for the schedule found by its own lookup key. Exceptions are only
     * printed, so the caller still reports success.
     */
    private void setScheduleFrequency(String repeatFrequency){
        try{
            Long scheduleId = DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3568");
            Criteria crit = new Criteria(Column.getColumn("Calendar", "SCHEDULE_ID"), scheduleId, 0);
            UpdateQuery query = new UpdateQueryImpl("Calendar");
            query.setCriteria(crit);
            query.setUpdateColumn("REPEAT_FREQUENCY", repeatFrequency);
            CommonUtil.getPersistence().update(query);

            if(repeatFrequency.equalsIgnoreCase("Daily")){
                // Adds 86,400,000 ms (24*60*60*1000, which fits in an int) to now, then uses the
                // date part of that moment in the JVM's default time zone.
                Date date = new Date(System.currentTimeMillis()+24*60*60*1000);
                // The year is offset by 1900 and the zero-based month by 1, with no zero padding.
                // A month index of 2 and a day of 5 give "-3-5 01:00:00" after the year.
                String setDate =  (date.getYear()+1900)+"-"+(date.getMonth()+1)+"-"+(date.getDate())+" 01:00:00";
                // The next run moves to 01:00 tomorrow only for "Daily". For "Weekly" the
                // Task_Input time is left as it is.
                crit = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
                query = new UpdateQueryImpl("Task_Input");
                query.setCriteria(crit);
                query.setUpdateColumn("SCHEDULE_TIME", setDate);
                CommonUtil.getPersistence().update(query);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
