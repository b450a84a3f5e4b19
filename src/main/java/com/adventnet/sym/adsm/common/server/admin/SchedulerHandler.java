package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The self-service schedules: a schedule's SSPScheduler row, its TASK_INPUT (the report's input parameters) and the domains
 * mapped to it in SSPSchedulerDomainMapping.
 */
public class SchedulerHandler {
	private static Logger logger = Logger.getLogger(SchedulerHandler.class.getName());
	private static SchedulerHandler handler = new SchedulerHandler();

	public static SchedulerHandler getInstance() {
		return handler;
	}

	/**
	 * Puts the schedule's columns into props, its TASK_INPUT as the Hashtable "inputParams" (left out when the schedule has none)
	 * and, withDomains, the schedule's domains as the ArrayList "DOMAIN_LIST": the mapped ones, else its DOMAIN_NAME.
	 */
	public static void getSchedulerProps(Long scheduleId, Hashtable props, boolean withDomains) {
		try {
			JSONObject columns = new JSONObject();
			com.calvodex.adssp.server.scheduler.SchedulerHandler.getSchedulerProps(scheduleId, columns, withDomains);
			for (String key : columns.keySet()) {
				props.put(key, columns.get(key));
			}
			JSONObject taskInput = com.calvodex.adssp.server.scheduler.SchedulerHandler.getSchedulerDefaultTaskInputs(scheduleId);
			if (taskInput.length() > 0) {
				Hashtable inputs = new Hashtable();
				for (String key : taskInput.keySet()) {
					if (!taskInput.isNull(key)) {
						inputs.put(key, taskInput.get(key));
					}
				}
				props.put("inputParams", inputs);
			}
			if (withDomains) {
				ArrayList domains = new ArrayList();
				DataObject dobj = DataAccess.get("SSPSchedulerDomainMapping",
						new Criteria(Column.getColumn("SSPSchedulerDomainMapping", "SCHEDULE_ID"), scheduleId, 0));
				for (Iterator it = dobj.getRows("SSPSchedulerDomainMapping"); it.hasNext();) {
					domains.add(((Row) it.next()).get("DOMAIN_NAME"));
				}
				if (domains.isEmpty() && props.get("DOMAIN_NAME") != null) {
					domains.add(props.get("DOMAIN_NAME"));
				}
				props.put("DOMAIN_LIST", domains);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Settings of schedule " + scheduleId + " not read", e);
		}
	}

	/**
	 * Removes the schedule's runs started apart from its timetable (Scheduler.executeAsynchronously, the schedule id given as the
	 * SCHEDULE_ID task input) that are still queued.
	 */
	public void removeAsyncSchedulerEntry(String scheduleId) {
		try {
			DataObject inputs = DataAccess.get("Default_Task_Input", new Criteria(Column.getColumn("Default_Task_Input", "VARIABLE_NAME"), "SCHEDULE_ID", 0)
					.and(new Criteria(Column.getColumn("Default_Task_Input", "VARIABLE_VALUE"), scheduleId, 0)));
			ArrayList ids = new ArrayList();
			for (Iterator it = inputs.getRows("Default_Task_Input"); it.hasNext();) {
				ids.add(((Row) it.next()).get("INSTANCE_ID"));
			}
			if (!ids.isEmpty()) {
				DataAccess.delete("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), ids.toArray(), 8)
						.and(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), null, 0)));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Queued runs of schedule " + scheduleId + " not removed", e);
		}
	}

	public static void deleteScheduleDomainMapping(Long scheduleId) {
		try {
			com.calvodex.adssp.server.scheduler.SchedulerHandler.deleteScheduleDomainMapping(scheduleId);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Domains of schedule " + scheduleId + " not removed", e);
		}
	}
}
