package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.PasswordGenerator;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.notifications.PolicyNotifications;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.CustomPolicyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The self-service scheduled reports. A run generates, per domain of the schedule, the report's users (SSPReportGeneration and
 * SSPReportGenerationUsers); the tasks then act on a generation. Report 1 is the locked-out users: the domain's users whose
 * lockout time is set; report 3 the users whose password is older than the maximum age of their password settings object, else
 * of their domain.
 */
public class ReportHandler {
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	public static final int LOCKED_OUT_USERS = 1;
	public static final int PASSWORD_EXPIRED_USERS = 3;

	/**
	 * Generates each report of SCHEDULED_REPORT_IDS for each domain of DOMAIN_LIST under schedule SCHEDULE_ID. The result holds,
	 * by domain name, the Properties of its generation (GENERATION_ID, REPORT_ID, USER_COUNT; the last report's when several).
	 */
	public static Hashtable executeReport(Hashtable props) {
		Hashtable result = new Hashtable();
		Long scheduleId = (Long) props.get("SCHEDULE_ID");
		ArrayList domains = props.get("DOMAIN_LIST") == null ? new ArrayList() : (ArrayList) props.get("DOMAIN_LIST");
		ArrayList repIds = props.get("SCHEDULED_REPORT_IDS") == null ? new ArrayList() : (ArrayList) props.get("SCHEDULED_REPORT_IDS");
		for (Object repId : repIds) {
			int reportId = ((Number) repId).intValue();
			for (Object d : domains) {
				String domainName = (String) d;
				try {
					ArrayList<Row> users = getReportUsers(reportId, domainName);
					if (users == null) {
						reportLogger.log(Level.WARNING, "Report " + reportId + " is not a generated report");
						continue;
					}
					Row generation = new Row("SSPReportGeneration");
					generation.set("SCHEDULE_ID", scheduleId);
					generation.set("REPORT_ID", reportId);
					generation.set("DOMAIN_NAME", domainName);
					generation.set("GENERATED_TIME", System.currentTimeMillis());
					DataObject gdo = DataAccess.constructDataObject();
					gdo.addRow(generation);
					Long generationId = (Long) DataAccess.add(gdo).getFirstValue("SSPReportGeneration", "GENERATION_ID");

					DataObject udo = DataAccess.constructDataObject();
					int count = 0;
					for (Row listed : users) {
						Row user = new Row("SSPReportGenerationUsers");
						user.set("GENERATION_ID", generationId);
						user.set("OBJECT_GUID", listed.get("OBJECT_GUID"));
						udo.addRow(user);
						count++;
					}
					if (count > 0) {
						DataAccess.add(udo);
					}
					Properties p = new Properties();
					p.put("GENERATION_ID", generationId);
					p.put("REPORT_ID", reportId);
					p.put("USER_COUNT", count);
					result.put(domainName, p);
				} catch (Exception e) {
					reportLogger.log(Level.SEVERE, "Report " + reportId + " of " + domainName + " not generated", e);
				}
			}
		}
		return result;
	}

	/**
	 * The OUs (DNs) of the domain that the login's reports are limited to: the OUs delegated to the technician, the same for
	 * every report; empty when none is, and the report then takes the OUs chosen on it.
	 */
	public static ArrayList getUserVsReportOUMapping(Long loginId, Integer reportId, String domainName) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("ADAPTechOUBasedDelegation"));
		query.addJoin(new Join("ADAPTechOUBasedDelegation", "AaaLogin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("ADAPTechOUBasedDelegation", "ADSMOUDetails", new String[] {"OU_GUID"}, new String[] {"OBJECT_GUID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("ADSMOUDetails", "*"));
		query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("ADAPTechOUBasedDelegation", "DELEGATED_DOMAIN"), domainName, QueryConstants.EQUAL, false)));
		ArrayList ouList = new ArrayList();
		for (Iterator it = DataAccess.get(query).getRows("ADSMOUDetails"); it.hasNext();) {
			ouList.add(((Row) it.next()).get("DISTINGUISHED_NAME"));
		}
		return ouList;
	}

	/** The users' rows of the domain that the report lists now; null for a report this handler does not generate. */
	public static ArrayList<Row> getReportUsers(int reportId, String domainName) throws Exception {
		Criteria users = reportCriteria(reportId, domainName);
		if (users == null) {
			return null;
		}
		String table = CommonUtil.getDomainUserTableName(domainName);
		Hashtable maxAges = new Hashtable();
		ArrayList<Row> listed = new ArrayList<Row>();
		for (Iterator it = DataAccess.get(table, users).getRows(table); it.hasNext();) {
			Row user = (Row) it.next();
			if (reportId != PASSWORD_EXPIRED_USERS || isPasswordExpired(user, domainName, maxAges)) {
				listed.add(user);
			}
		}
		return listed;
	}

	/** The users of the domain that the report lists; null for a report this handler does not generate. */
	private static Criteria reportCriteria(int reportId, String domainName) {
		String table = CommonUtil.getDomainUserTableName(domainName);
		Criteria domain = new Criteria(Column.getColumn(table, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn(table, "IS_DELETED"), 0, QueryConstants.EQUAL));
		if (reportId == LOCKED_OUT_USERS) {
			return domain.and(new Criteria(Column.getColumn(table, "LOCKOUT_TIME"), 0L, QueryConstants.GREATER_THAN));
		}
		if (reportId == PASSWORD_EXPIRED_USERS) {
			return domain.and(new Criteria(Column.getColumn(table, "PWD_LAST_SET"), 0L, QueryConstants.GREATER_THAN));
		}
		return null;
	}

	/** Whether the user's pwdLastSet (directory time) lies more than the maximum password age ago; a maximum age of 0 never expires. */
	private static boolean isPasswordExpired(Row user, String domainName, Hashtable maxAges) throws Exception {
		String pso = user.get("RESULTANT_PSO") == null ? "" : (String) user.get("RESULTANT_PSO");
		Long maxAge = (Long) maxAges.get(pso);
		if (maxAge == null) {
			ArrayList psoList = new ArrayList();
			if (!pso.isEmpty()) {
				psoList.add(pso);
			}
			maxAge = CustomPolicyUtil.getMaxPwdAge(psoList, domainName);
			maxAges.put(pso, maxAge);
		}
		long pwdLastSet = ((Number) user.get("PWD_LAST_SET")).longValue() / 10000L - 11644473600000L;
		return maxAge > 0 && pwdLastSet + maxAge < System.currentTimeMillis();
	}

	/**
	 * Unlocks each user of the generation under the schedule's policy (its UPDATE_ALL_DC setting) and sends the policy's
	 * unlock notifications to the users unlocked. A user that fails is logged and the others go on.
	 */
	public static void unlockUser(Long generationId, Long scheduleId) {
		forEachUser(generationId, scheduleId, "unlocked", (userDetails, updateAllDC) -> {
			SelfServiceHandler.unlockUser(0L, updateAllDC, userDetails);
			Hashtable keyPairValue = new Hashtable();
			keyPairValue.put("userName", userDetails.get("USER_NAME"));
			PolicyNotifications.sendNotification((String) userDetails.get("DOMAIN_NAME"), (String) userDetails.get("USER_NAME"), (Long) userDetails.get("POLICY_ID"),
					new ArrayList(Arrays.asList(PolicyNotifications.UNLOCK_ACCOUNT_MAIL, PolicyNotifications.UNLOCK_ACCOUNT_SMS, PolicyNotifications.ADMIN_NOTIFICATION_ID)),
					keyPairValue);
		});
	}

	/**
	 * Resets the password of each user of the generation to a generated one under the schedule's policy and sends it to the
	 * user as the policy's reset notifications allow. A user that fails is logged and the others go on.
	 */
	public static void resetPassword(Long generationId, Long scheduleId) {
		forEachUser(generationId, scheduleId, "reset", (userDetails, updateAllDC) -> {
			String password = PasswordGenerator.generatePassword();
			userDetails.put("PASSWORD", password);
			SelfServiceHandler.resetPassword(0L, userDetails, updateAllDC, 0L);
			Hashtable keyPairValue = new Hashtable();
			keyPairValue.put("userName", userDetails.get("USER_NAME"));
			keyPairValue.put("password", password);
			PolicyNotifications.sendPassword((String) userDetails.get("DOMAIN_NAME"), (String) userDetails.get("USER_NAME"), (Long) userDetails.get("POLICY_ID"),
					keyPairValue);
		});
	}

	private interface UserAction {
		void run(Hashtable userDetails, String updateAllDC) throws Exception;
	}

	/** Runs the action for each user of the generation still in the user table, with the user's details and the schedule's policy. */
	private static void forEachUser(Long generationId, Long scheduleId, String done, UserAction action) {
		try {
			DataObject schedule = DataAccess.get("SSPScheduler", new Criteria(Column.getColumn("SSPScheduler", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			Long policyId = schedule.isEmpty() ? null : (Long) schedule.getFirstValue("SSPScheduler", "POLICY_ID");
			DataObject gen = DataAccess.get("SSPReportGeneration",
					new Criteria(Column.getColumn("SSPReportGeneration", "GENERATION_ID"), generationId, QueryConstants.EQUAL));
			if (policyId == null || gen.isEmpty()) {
				reportLogger.log(Level.WARNING, "Schedule " + scheduleId + " has no policy or generation " + generationId + " is gone");
				return;
			}
			String domainName = (String) gen.getFirstValue("SSPReportGeneration", "DOMAIN_NAME");
			String updateAllDC = (String) APCUtil.getRequiredPCValues(policyId, new ArrayList(Arrays.asList("UPDATE_ALL_DC")), "SSPPolicyGeneral").get("UPDATE_ALL_DC");
			DataObject members = DataAccess.get("SSPReportGenerationUsers",
					new Criteria(Column.getColumn("SSPReportGenerationUsers", "GENERATION_ID"), generationId, QueryConstants.EQUAL));
			String table = CommonUtil.getDomainUserTableName(domainName);
			for (Iterator it = members.getRows("SSPReportGenerationUsers"); it.hasNext();) {
				Object guid = ((Row) it.next()).get("OBJECT_GUID");
				DataObject u = DataAccess.get(table, new Criteria(Column.getColumn(table, "OBJECT_GUID"), guid, QueryConstants.EQUAL));
				if (u.isEmpty()) {
					continue;
				}
				Row user = u.getFirstRow(table);
				String userName = (String) user.get("SAM_ACCOUNT_NAME");
				try {
					Hashtable userDetails = new Hashtable();
					userDetails.put("USER_NAME", userName);
					userDetails.put("DOMAIN_NAME", domainName);
					userDetails.put("POLICY_ID", policyId);
					if (user.get("SID_STRING") != null) {
						userDetails.put("USER_SID", user.get("SID_STRING"));
					}
					if (user.get("DISTINGUISHED_NAME") != null) {
						userDetails.put("USER_DN", user.get("DISTINGUISHED_NAME"));
					}
					action.run(userDetails, updateAllDC);
				} catch (Exception e) {
					reportLogger.log(Level.WARNING, "Account of " + userName + " in " + domainName + " not " + done + ": " + e.getMessage());
				}
			}
		} catch (Exception e) {
			reportLogger.log(Level.SEVERE, "Users of generation " + generationId + " not " + done, e);
		}
	}
}
