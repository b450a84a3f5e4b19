package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The notice settings of a soon-to-expire schedule (SoonToExpTask): what it notifies of (SSPExpiryNotifySettings NOTIFY_TYPE_ID,
 * 1 password expiry, 2 account expiry; NOTIFY_PWD_EXPIRED_USERS, also those already expired) and the days before expiry the users
 * are told (SSPExpiryNotifyDays).
 */
public class SoonToExpireHandler {
	private static Logger logger = Logger.getLogger(SoonToExpireHandler.class.getName());
	private static SoonToExpireHandler handler = new SoonToExpireHandler();

	public static SoonToExpireHandler getInstance() {
		return handler;
	}

	/**
	 * Puts the schedule's notice settings into props: its columns of SSPExpiryNotifySettings (NOTIFY_TYPE_ID 1 when it has none)
	 * and MAX_CONFIG_DAYS, the most days before expiry it notifies (left out when no day is set).
	 */
	public void setNotifyMailProps(Long scheduleId, Hashtable props) {
		props.put("NOTIFY_TYPE_ID", 1L);
		try {
			DataObject settings = CommonUtil.getPersistence().get("SSPExpiryNotifySettings",
					new Criteria(Column.getColumn("SSPExpiryNotifySettings", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			if (!settings.isEmpty()) {
				Row r = settings.getFirstRow("SSPExpiryNotifySettings");
				for (Object c : r.getColumns()) {
					if (r.get((String) c) != null) {
						props.put(c, r.get((String) c));
					}
				}
			}
			DataObject days = CommonUtil.getPersistence().get("SSPExpiryNotifyDays",
					new Criteria(Column.getColumn("SSPExpiryNotifyDays", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			Integer max = null;
			for (Iterator it = days.getRows("SSPExpiryNotifyDays"); it.hasNext();) {
				int d = ((Number) ((Row) it.next()).get("DAYS_BEFORE_EXPIRY")).intValue();
				max = max == null ? d : Math.max(max, d);
			}
			if (max != null) {
				props.put("MAX_CONFIG_DAYS", max);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Notice settings of schedule " + scheduleId + " not read", e);
		}
	}
}
