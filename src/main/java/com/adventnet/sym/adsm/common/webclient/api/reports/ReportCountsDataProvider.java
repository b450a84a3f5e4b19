/*
 * Builds the counts of one home-page report container. The container's component id in params
 * leads, through LayoutBean, to its component name. The name's suffix picks one of three groups of
 * counts: enrollment, audit, or, for any other name, user reports. Each group is gathered in a
 * JSON object keyed by display label and wrapped as GRAPH_DATA.REPORT_COUNTS.
 */
package com.adventnet.sym.adsm.common.webclient.api.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.common.server.reports.AuditQueryGenerator;
import com.adventnet.sym.adsm.common.server.reports.ReportHandler;
import com.adventnet.sym.adsm.common.server.reports.enrollment.EnrollHandler;
import com.adventnet.sym.adsm.common.server.util.DBUtil;
import com.calvodex.ads.fw.layout.ComponentDataProvider;
import com.calvodex.ads.fw.layout.LayoutBean;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The report counts of the self-service home page (the DATA_PROVIDER_CLASS of its report containers, which
 * GetReportDataModel reads): GRAPH_DATA.REPORT_COUNTS holds each self-service report of the container's kind (its
 * component's name: user, enrollment or audit reports) with how many rows it lists now for the domain.
 */
public class ReportCountsDataProvider implements ComponentDataProvider
{
	public JSONObject getDataModel(HttpServletRequest request, JSONObject params) throws Exception
	{
		// getString throws when domainName is missing, so domainName is never null below.
		String domainName = params.getString("domainName");
		// optString gives an empty string when COMPONENT_NAME is absent. That name matches neither
		// suffix and falls to the user-report branch.
		String kind = new LayoutBean(request).getComponentDetails(params.getLong("componentId")).optString("COMPONENT_NAME");
		JSONObject counts = new JSONObject();
		// Only the ending is compared, so any component name ending in "enrollment_reports" takes
		// this branch.
		if (kind.endsWith("enrollment_reports")) {
			counts.put("Enrolled Users", EnrollHandler.getEnrolledUsersCount(domain(domainName)));
			counts.put("Non Enrolled Users", EnrollHandler.getNonEnrolledUsersCount(domain(domainName)));
			counts.put("Push Registered Devices", EnrollHandler.getPushRegisteredDevicesCount(domain(domainName)));
		} else if (kind.endsWith("audit_reports")) {
			// auditCount has no domain criterion. These two counts cover the whole audit table,
			// whatever domainName is.
			counts.put("Password Reset", auditCount(AuditQueryGenerator.RESET_PASSWORD_ACTION));
			counts.put("Account Unlock", auditCount(AuditQueryGenerator.UNLOCK_ACCOUNT_ACTION));
		} else {
			// Each count is the size of the fetched user list, so every listed user is loaded just
			// to be counted.
			counts.put("Locked Out Users", ReportHandler.getReportUsers(ReportHandler.LOCKED_OUT_USERS, domainName).size());
			counts.put("Password Expired Users", ReportHandler.getReportUsers(ReportHandler.PASSWORD_EXPIRED_USERS, domainName).size());
		}
		// The result has the shape {"GRAPH_DATA":{"REPORT_COUNTS":{label: count, ...}}}.
		return new JSONObject().put("GRAPH_DATA", new JSONObject().put("REPORT_COUNTS", counts));
	}

	/**
	 * Wraps the domain name in a one-entry Hashtable under DOMAIN_NAME, the form the EnrollHandler
	 * count methods take.
	 */
	private static Hashtable domain(String domainName)
	{
		Hashtable reportDet = new Hashtable();
		reportDet.put("DOMAIN_NAME", domainName);
		return reportDet;
	}

	/** The users' successful self-service actions of that kind in the audit trail. */
	private static int auditCount(String action) throws Exception
	{
		// Builds a COUNT(AUDIT_ID) over SSPAuditLog rows whose ACTION equals the given action and
		// whose STATUS is 1.
		SelectQuery query = new SelectQueryImpl(Table.getTable("SSPAuditLog"));
		query.addSelectColumn(Column.getColumn("SSPAuditLog", "AUDIT_ID").count());
		query.setCriteria(new Criteria(Column.getColumn("SSPAuditLog", "ACTION"), action, QueryConstants.EQUAL)
				.and(new Criteria(Column.getColumn("SSPAuditLog", "STATUS"), Integer.valueOf(1), QueryConstants.EQUAL)));
		return DBUtil.getCount(query);
	}
}
