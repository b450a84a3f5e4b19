/*
 * Builds a settings table for one of three enrollment reports and hands it to EnrollHandler, which
 * returns the matching rows. The request-based overload reads paging, sorting, search and filter
 * values from the request and bean, and publishes counts and column lists back as request
 * attributes for the page. The Hashtable overload uses fixed export settings (sorted by
 * SAM_ACCOUNT_NAME, ascending). Both overloads print any exception and return the list built so
 * far, which is empty unless the fetch finished.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.reports.enrollment.EnrollHandler;
import com.adventnet.sym.adsm.common.webclient.reports.ReportBean;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * {@link ExportEnrollUtil} retrieves the user lists for the enrolled, non-enrolled and push registered devices reports,
 * selected by the report id.
 *  
 */
public class ExportEnrollUtil {
	/**
	 * Compared by value with equals, so a report id of 104 from the bean or props selects the
	 * enrolled report.
	 */
	public static Integer enrollReportId = 104;
	public static Integer nonEnrollReportId = 105;
	public static final int PUSH_REG_REPORT_ID = 115;

	/**
	 * Fills reportDet step by step, then fetches the row count and fetches rows only when the
	 * count is nonzero. Any report id other than 104 or 105 falls through to the push-registered
	 * devices report.
	 */
	public static ArrayList getUsers(Boolean export, ReportBean bean, HttpServletRequest request) {
		ArrayList list = new ArrayList();
		try {
			Hashtable reportDet = new Hashtable();
			Integer reportId = (Integer) bean.get("reportId");
			Integer previousReportId = (Integer) bean.get("previousReportId");
			String isInit = request.getParameter("isInit");
			if ("true".equalsIgnoreCase(isInit)) {
				bean.set("domainList", new ArrayList());
			}
			if (reportId != null) {
				// The domain and OU selection is cleared only when the report changes. This must
				// run before fillDomainDetails, so a new report does not reuse another report's
				// domains.
				if (!reportId.equals(previousReportId)) {
					bean.set("domainOUList", new Hashtable());
					bean.set("domains", new String[] {});
				}
			}
			ADSSPReportUtil.fillDomainDetails(request, bean, reportDet);
			// Saved after the comparison, so the next call can tell whether the report changed.
			bean.set("previousReportId", reportId);
			String reportFilter = request.getParameter("reportFilter");
			if ((reportFilter == null) || (reportFilter.equals(""))) {
				reportFilter = "all";
			}
			request.setAttribute("reportFilter", reportFilter);
			reportDet.put("FILTER", reportFilter);

			String sortColumn = request.getParameter("sortColumn");
			if (sortColumn == null) {
				sortColumn = "SAM_ACCOUNT_NAME";
			}
			reportDet.put("SORT_COLUMN", sortColumn);
			reportDet.put("EXPORT", export);
			String startIndexStr = request.getParameter("FROM_INDEX");
			// Paging defaults to 0 and 25 when absent. A non-numeric value throws, and the catch
			// then returns an empty list.
			int startIndex = startIndexStr == null ? 0 : Integer.parseInt(startIndexStr);
			reportDet.put("START_INDEX", Integer.valueOf(startIndex));

			String numOfObjectsStr = request.getParameter("RANGE");
			int numOfObjects = numOfObjectsStr == null ? 25 : Integer.parseInt(numOfObjectsStr);
			reportDet.put("NO_OF_OBJECTS", Integer.valueOf(numOfObjects));

			String ascending = bean.getString("ascending");
			if (ascending == null) {
				ascending = "true";
			}
			reportDet.put("ASCENDING", Boolean.valueOf(ascending));

			String search = request.getParameter("search");
			String searchString = "";
			if ((search != null) && (!search.equals(""))) {
				// Keeps the text between the first "(" and the last ")", so "name(smith)" gives
				// "smith". Input with no ")" gives substring(…, -1), which throws and ends in the
				// catch.
				searchString = search.substring(search.indexOf("(") + 1, search.lastIndexOf(")"));
				reportDet.put("SEARCH_STRING", searchString);
			}
			Boolean showNotified = request.getParameter("SHOW_NOTIFIED") != null ? Boolean.TRUE : Boolean.FALSE;
			reportDet.put("SHOW_NOTIFIED", showNotified);

			// Used when the parameter is absent. A non-numeric value makes the Long constructor
			// throw.
			Long selectedEnrollmentTypes = request.getParameter("SELECTED_ENROLLMENT_TYPES") == null ? Long.valueOf(2097152L) : new Long(request.getParameter("SELECTED_ENROLLMENT_TYPES"));

			reportDet.put("SELECTED_ENROLLMENT_TYPES", selectedEnrollmentTypes);
			// A value already on the bean takes precedence over the request parameter. A missing
			// parameter parses as false.
			Boolean showPartiallyEnrolled = bean.get("SELECT_PARTIALLY_ENROLLED_USERS") == null ? Boolean.valueOf(request.getParameter("partiallyEnrolled")).booleanValue()
					: ((Boolean) bean.get("SELECT_PARTIALLY_ENROLLED_USERS")).booleanValue();

			Boolean showFullyEnrolled = bean.get("SELECT_FULLY_ENROLLED_USERS") == null ? Boolean.valueOf(request.getParameter("fullyEnrolled")).booleanValue()
					: ((Boolean) bean.get("SELECT_FULLY_ENROLLED_USERS")).booleanValue();

			// If neither kind is selected, both are selected, so the report is never filtered down
			// to nothing.
			if ((!showPartiallyEnrolled.booleanValue()) && (!showFullyEnrolled.booleanValue())) {
				showFullyEnrolled = Boolean.valueOf(true);
				showPartiallyEnrolled = Boolean.valueOf(true);
			}
			reportDet.put("SELECT_PARTIALLY_ENROLLED_USERS", showPartiallyEnrolled);
			reportDet.put("SELECT_FULLY_ENROLLED_USERS", showFullyEnrolled);
			int records = 0;
			// A null reportId reaches equals here and throws, so the method returns an empty list
			// with no attributes set.
			if (reportId.equals(enrollReportId)) {
				records = EnrollHandler.getEnrolledUsersCount(reportDet);
				if (records != 0) {
					list = EnrollHandler.getEnrolledUsersList(reportDet);
					// Column attributes are set only when rows exist, so an empty result leaves
					// attrList and colList unset.
					request.setAttribute("attrList", EnrollHandler.ENROLL_COLUMNS);
					request.setAttribute("colList", EnrollHandler.ENROLL_COLUMNS_DISPLAY);
				}
			} else if (reportId.equals(nonEnrollReportId)) {
				records = EnrollHandler.getNonEnrolledUsersCount(reportDet);
				if (records != 0) {
					list = EnrollHandler.getNonEnrolledUsersList(reportDet);
					request.setAttribute("attrList", EnrollHandler.DEFAULT_COLUMNS);
					request.setAttribute("colList", EnrollHandler.DEFAULT_COLUMNS_DISPLAY);
				}
			} else {
				records = EnrollHandler.getPushRegisteredDevicesCount(reportDet);
				if (records != 0) {
					list = EnrollHandler.getPushRegisteredDevicesList(reportDet);
					request.setAttribute("attrList", EnrollHandler.PUSH_REG_DEVICE_COLUMNS);
					request.setAttribute("colList", EnrollHandler.PUSH_REG_DEVICE_COLUMNS_DISPLAY);
				}
			}
			// Set only if no step above threw. A count of 0 still publishes Total_Records.
			request.setAttribute("Total_Records", Integer.valueOf(records));
			request.setAttribute("searchString", searchString);
			request.setAttribute("sortColumn", sortColumn);
			request.setAttribute("SHOW_NOTIFIED", showNotified);
			request.setAttribute("SELECTED_ENROLLMENT_TYPES", selectedEnrollmentTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Used for exporting enrollment report details.
	 * 
	 * @param props Hashtable which contains the REPORT_ID and DOMAIN_NAME
	 * @return ArrayList
	 */
	public static ArrayList getUsers(Hashtable props) {
		ArrayList list = new ArrayList();
		try {
			// REPORT_ID must be a numeric String. A missing or non-numeric value throws, and the
			// empty list is returned.
			Integer reportId = Integer.parseInt((String) props.get("REPORT_ID"));

			String domainName = (String) props.get("DOMAIN_NAME");
			ArrayList ouList = (ArrayList) props.get("OU_LIST");
			// An absent SHOW_NOTIFIED means false. Any text other than "true", ignoring case, also
			// gives false.
			Boolean showNotified = props.get("SHOW_NOTIFIED") != null ? Boolean.parseBoolean((String) props.get("SHOW_NOTIFIED")) : false;
			Hashtable reportDetails = new Hashtable();
			reportDetails.put("DOMAIN_NAME", domainName);
			reportDetails.put("OU_LIST", ouList);
			reportDetails.put("SHOW_NOTIFIED", showNotified);
			reportDetails.put("SORT_COLUMN", "SAM_ACCOUNT_NAME");
			reportDetails.put("EXPORT", true);
			reportDetails.put("ASCENDING", true);

			if (reportId.equals(enrollReportId)) {
				// The enrollment filters are copied only for the enrolled report and passed
				// through even when null, with no both-true fallback.
				reportDetails.put("SELECT_FULLY_ENROLLED_USERS", props.get("SELECT_FULLY_ENROLLED_USERS"));
				reportDetails.put("SELECT_PARTIALLY_ENROLLED_USERS", props.get("SELECT_PARTIALLY_ENROLLED_USERS"));
				list = EnrollHandler.getEnrolledUsersList(reportDetails);
			} else if (reportId.equals(nonEnrollReportId)) {
				list = EnrollHandler.getNonEnrolledUsersList(reportDetails);
			} else if (reportId.equals(Integer.parseInt("115"))) {
				list = EnrollHandler.getPushRegisteredDevicesList(reportDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
