package com.adventnet.sym.adsm.common.server.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The schedules that import security answers from an external database (SQAFetcher), one per SSPSQAVerification row. */
public class ScheduleQAFetcher {
	private static final Logger LOGGER = Logger.getLogger(ScheduleQAFetcher.class.getName());

	/** "Enabled" or "Disabled" as the verification's schedule stands; "Disabled" when it has none. */
	public static String getAdminStatus(Long verId) {
		try {
			DataObject dObj = CommonUtil.getPersistence().get("SSPSQAVerification",
					new Criteria(Column.getColumn("SSPSQAVerification", "VERIFICATION_ID"), verId, QueryConstants.EQUAL));
			Object scheduleId = dObj.isEmpty() ? null : dObj.getFirstValue("SSPSQAVerification", "SCHEDULE_ID");
			String status = scheduleId == null ? null : SchedulerUtil.getStatus((Long) scheduleId);
			if (status != null) {
				return status;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, " :: Exception in getAdminStatus :: " + e.getMessage(), e);
		}
		return "Disabled";
	}
}
