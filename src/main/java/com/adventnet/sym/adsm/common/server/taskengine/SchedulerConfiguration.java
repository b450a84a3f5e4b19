package com.adventnet.sym.adsm.common.server.taskengine;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The policy a scheduled self-service report acts under, per domain of the schedule.
 */
public class SchedulerConfiguration {

	/**
	 * Puts "POLICY_CONTAINERS" into props: each domain of the schedule (DOMAIN_LIST, from SchedulerHandler.getSchedulerProps)
	 * with the schedule's POLICY_ID; a schedule without a policy gets none.
	 */
	public static void fillPolicyContainers(Long scheduleId, Hashtable props) {
		Hashtable containers = new Hashtable();
		ArrayList domains = (ArrayList) props.get("DOMAIN_LIST");
		Object policyId = props.get("POLICY_ID");
		if (domains != null && policyId != null) {
			for (Object domain : domains) {
				containers.put(domain, policyId);
			}
		}
		props.put("POLICY_CONTAINERS", containers);
	}
}
