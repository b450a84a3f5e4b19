/*
 * Serves the web calls behind a directory-object picker: listing, paging and searching objects,
 * running custom LDAP queries in the background, and starting a domain object refresh.
 * executeQuery starts a report task for an LDAP query and records it in the static
 * listenerGenerationId map under its generation id. viewObjects later polls that map to report
 * whether the task is still running, reads rows either from the directory or from that task's
 * generated results, and removes the entry once the task reports completion. stopQuery only marks
 * a recorded task complete. updateObjects starts a refresh of one object kind and writes an audit
 * entry whether it succeeds or fails.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateTask;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton with no instance fields; all shared state is static, so every request thread works on
 * the same map and query id.
 */
public class ADObjectModalHandler {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile ADObjectModalHandler instance = null;
	private static Logger logger = Logger.getLogger(ADObjectModalHandler.class.getName());

	/**
	 * Maps a Long generation id to its ObjectUpdateTask; executeQuery adds entries and only
	 * viewObjects removes them, after the task reports completed, so stopQuery alone leaves the
	 * entry in place.
	 */
	private static HashMap listenerGenerationId = new HashMap();

	/**
	 * Read once at class load; viewObjects collapses every custom-query view id onto this value.
	 */
	private static Long ldapQueryId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15");

	/**
	 * The null check runs again inside the lock, so two threads racing past the first check still
	 * create only one instance.
	 */
	public static ADObjectModalHandler getInstance() {
		if (instance == null) {

			synchronized (ADObjectModalHandler.class) {
				if (instance == null) {
					instance = new ADObjectModalHandler();
				}
			}
		}

		return instance;
	}

	private ADObjectModalHandler() {

	}

	// Derives the object class and table view id from the object class named in an LDAP query
	public HashMap setObjClass(String ldapQuery) {
		String objClass = null;
		Long cvIDD = null;
		ObjectClass dirObjectClass = null;
		HashMap result = new HashMap();
		// Checks run in order and the first match wins; matching is a lower-cased substring test,
		// so "(&(objectCategory=person)(objectClass=user))" gives "user" with cv_id:1, while
		// "objectClass=user" without objectCategory=person matches no branch here.
		if (ldapQuery.toLowerCase().indexOf("objectcategory=person") != -1
				&& ldapQuery.toLowerCase().indexOf("objectclass=user") != -1) {

			dirObjectClass = DirectoryObjectAPI.getInstance().getObjectClass("user");
			objClass = "user";
			cvIDD = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:1");
		} else if (ldapQuery.toLowerCase().indexOf("objectcategory=group") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=group") != -1) {

			dirObjectClass = DirectoryObjectAPI.getInstance().getObjectClass("group");
			objClass = "group";
			cvIDD = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:5");
		} else if (ldapQuery.toLowerCase().indexOf("objectcategory=organizationalunit") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=organizationalunit") != -1) {

			dirObjectClass = DirectoryObjectAPI.getInstance().getObjectClass("organizationalUnit");
			objClass = "organizationalUnit";
			cvIDD = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7");
		} else if (ldapQuery.toLowerCase().indexOf("objectcategory=computer") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=computer") != -1) {

			dirObjectClass = DirectoryObjectAPI.getInstance().getObjectClass("computer");
			objClass = "computer";
			cvIDD = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:2");
		} else if (ldapQuery.toLowerCase().indexOf("objectcategory=container") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=container") != -1) {

			// Containers reuse the organizational unit class name and view id but leave
			// dirObjectClass null.
			objClass = "organizationalUnit";
			cvIDD = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7");
		}
		// All three keys are always present; when no branch matches, each holds null.
		result.put("dirObjectClass", dirObjectClass);
		result.put("cvIDD", cvIDD);
		result.put("objClass", objClass);
		return result;
	}

	
	public void executeQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Placeholder only; it is replaced by the id of the task started below.
		Long generationId = -1L;
		JSONObject reportReqData = new JSONObject(request.getParameter("data"));
		String ldapQuery = reportReqData.optString("query");
		String base_DN = reportReqData.optString("base_dn");
		// The escaped DN is what the task receives and what is echoed back to the client.
		base_DN = CommonUtil.escapeDN(base_DN);
		String domainName = reportReqData.optString("domainName");
		String CVID = reportReqData.optString("cvId");
		JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
		// Throws NumberFormatException when cvId is missing or not numeric, so the request fails
		// before any task starts.
		Long.valueOf(CVID);

		// Unlike setObjClass these tests are independent, so a query naming several classes
		// collects several ids, e.g. "(|(objectClass=user)(objectClass=group))" yields [15, 109];
		// user matching here needs no objectCategory=person.
		ArrayList report_id = new ArrayList();
		if (ldapQuery.toLowerCase().indexOf("objectclass=user") != -1
				|| ldapQuery.toLowerCase().indexOf("objectcategory=user") != -1) {
			report_id.add(15);
		}
		if (ldapQuery.toLowerCase().indexOf("objectcategory=group") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=group") != -1) {
			report_id.add(109);
		}
		if (ldapQuery.toLowerCase().indexOf("objectcategory=organizationalunit") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=organizationalunit") != -1) {
			report_id.add(701);
		}
		if (ldapQuery.toLowerCase().indexOf("objectcategory=computer") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=computer") != -1) {
			report_id.add(210);
		}

		if (ldapQuery.toLowerCase().indexOf("objectcategory=container") != -1
				|| ldapQuery.toLowerCase().indexOf("objectclass=container") != -1) {
			report_id.add(1501);
		}
		ObjectUpdateTask taskListener = ObjectUpdateHandler.runDailyReport(domainName, Long.valueOf(1L), report_id, false,
				null, null, null, ldapQuery, base_DN);
		generationId = ObjectUpdateHandler.getGenerationID(taskListener);
		// Registered before the response goes out, so a later viewObjects or stopQuery call
		// carrying this id can find the task.
		listenerGenerationId.put(generationId, taskListener);
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		// The client receives the completion flag and generation id it must send back when polling
		// viewObjects.
		reportInputParams.put("completed", ObjectUpdateHandler.getCompleted(taskListener));
		reportInputParams.put("generationId", generationId);
		reportInputParams.put("base_DN", base_DN);
		reportInputParams.put("ldapQuery", ldapQuery);
		returnListMap.put("inputParams", reportInputParams);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}

	
	public void stopQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Reads the "JSONString" parameter, whereas executeQuery and viewObjects read "data".
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject reportInputParams = null;
		reportInputParams = reportReqData.getJSONObject("inputParams");
		// A missing id defaults to -1 and is looked up like any other key; when nothing is
		// registered under it, the call changes nothing.
		Long generationId = reportInputParams.optLong("generationId", -1);
		ObjectUpdateTask taskListener = (ObjectUpdateTask) listenerGenerationId.get(generationId);

		if (taskListener != null) {
			ObjectUpdateHandler.setCompleted(taskListener);
		}
		// The response body is always the string "0", whether or not a task was found.
		Long a = 0L;

		JsonResponse.getInstance().sendResponse(response, a.toString());
	}

	
	public void viewObjects(HttpServletRequest request, HttpServletResponse response) throws Exception {

		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportInputParams = new JSONObject(request.getParameter("data"));
			String objectClass = reportInputParams.optString("objectClass");
			String domainName = reportInputParams.optString("domainName");
			Long generationId = reportInputParams.optLong("generationId");
			String ldapQuery = reportInputParams.optString("ldapQuery");
			String base_DN = reportInputParams.optString("base_DN");
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext(domainName);
			HashMap inputParamsMap = ReportHandler.addOUDelegation(authObject, domainName, new HashMap());
			// Any non-null value is normalized to the string "true".
			if (inputParamsMap.get("IS_CHILD_OU_OBJ_INCLUEDED") != null) {
				inputParamsMap.put("IS_CHILD_OU_OBJ_INCLUEDED", "true");
			}

			ObjectClass dirObjectClass = null;
			// The client's cvId is first used as a lookup key; when no mapping exists it is parsed
			// as the id itself, e.g. "5" gives the value stored for cv_id:5, or 5 if none.
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:" + reportInputParams.optString("cvId"));
			cvId = cvId == null ? Long.parseLong(reportInputParams.optString("cvId")) : cvId;

			// These keys define the custom-query views; any of them is remapped to ldapQueryId
			// below, and since cv_id:15 is among them, cvIds.contains(cvId) stays true after the
			// remap.
			Long[] cvIdArray = DBObjectUtil.getUVHValues("AUDCVConfig",
					new String[] { "AUDCVConfig:cv_id:9", "AUDCVConfig:cv_id:10", "AUDCVConfig:cv_id:11",
							"AUDCVConfig:cv_id:12", "AUDCVConfig:cv_id:15", "AUDCVConfig:cv_id:18", "AUDCVConfig:cv_id:19",
							"AUDCVConfig:cv_id:20", "AUDCVConfig:cv_id:21", "AUDCVConfig:cv_id:23", "AUDCVConfig:cv_id:25", });
			ArrayList<Long> cvIds = new ArrayList<Long>(Arrays.asList(cvIdArray));

			String searchCriteria = null;
			JSONArray allowedQueries = new JSONArray();
			// With org.json, putting null removes the key, so "completed" reaches the client only
			// if the polling branch sets it.
			reportInputParams.put("completed", (String) null);
			String invalidMessage = "Invalid objectClass or objectCategory(It should be ";
			if (cvIds.contains(cvId)) {
				cvId = ldapQueryId;
			}
			Long objectType = -1L;
			Long cvIDD = -1L;
			String objClass = null;
			if (cvId == ldapQueryId) {

				String ldap = reportInputParams.optString("ldap");
				// "ldap=true" marks a first load: the task lookup is skipped, generation id 0 is
				// used and the base DN is reset to the domain's default naming context.
				if (ldap.equalsIgnoreCase("true")) {
					generationId = 0L;
					base_DN = defaultNamingContext;
				} else {
					// An id with no registered task is treated as completed.
					String completed = "true";
					if (listenerGenerationId.containsKey(generationId)) {
						ObjectUpdateTask taskListener = (ObjectUpdateTask) listenerGenerationId.get(generationId);
						completed = ObjectUpdateHandler.getCompleted(taskListener);
					}

					// While the task runs, "false" is echoed so the client keeps polling; once it
					// finishes, the entry is dropped, and later calls with that id are treated as
					// completed.
					if (completed.equalsIgnoreCase("false")) {
						reportInputParams.put("completed", completed);
					} else {
						listenerGenerationId.remove(generationId);
					}
				}
				String type = reportInputParams.optString("type");
				Criteria crit = new Criteria(Column.getColumn("AUDCustomQuery", "TYPE"), type, 0);
				// Each type adds one more filter column parsed from the request; a missing or
				// non-numeric value throws NumberFormatException.
				if (type.equalsIgnoreCase("report")) {
					int elementId = Integer.parseInt(reportInputParams.optString("elementId"));
					crit = crit.and(new Criteria(Column.getColumn("AUDCustomQuery", "ELEMENT_ID"), elementId, 0));
				} else if (type.equalsIgnoreCase("machine_type")) {
					long machine_type = Long.parseLong(reportInputParams.optString("machineType"));
					crit = crit
							.and(new Criteria(Column.getColumn("AUDCustomQuery", "MACHINE_TYPE"), machine_type, 0));
				} else if (type.equalsIgnoreCase("reportprofile")) {
					int report_category_id = Integer.parseInt(reportInputParams.optString("report_category_id"));
					crit = crit.and(
							new Criteria(Column.getColumn("AUDCustomQuery", "REPORT_CATEGORY_ID"), report_category_id, 0));
				}
				DataObject dataObj = CommonUtil.getPersistence().get("AUDCustomQuery", crit);
				String allowedType = null;
				Long defaultType = -1L;
				ArrayList allowedTypes = new ArrayList();
				// Only the first matching row is used; ALLOWED_TYPES is a semicolon list of ints,
				// e.g. "1;3" gives [1, 3].
				if (!dataObj.isEmpty()) {
					Row row = dataObj.getRow("AUDCustomQuery");
					allowedType = (String) row.get("ALLOWED_TYPES");
					defaultType = (Long) row.get("DEFAULT_TYPE");

					StringTokenizer allowed = new StringTokenizer(allowedType, ";");
					while (allowed.hasMoreTokens()) {
						int id = Integer.parseInt(allowed.nextToken());
						allowedTypes.add(id);
					}
				}
				// Loads the object type rows whose ID is in the allowed list built above.
				crit = new Criteria(Column.getColumn("AUDObjectType", "ID"), allowedTypes.toArray(), 8);
				dataObj = CommonUtil.getPersistence().get("AUDObjectType", crit);
				String displayText = null;
				if (!dataObj.isEmpty()) {
					Iterator iterator = dataObj.getRows("AUDObjectType");
					if (iterator != null) {
						// objectType ends as the ID of the last row iterated; the query is swapped
						// for the default type's query only on a first load.
						while (iterator.hasNext()) {
							Row row = (Row) iterator.next();
							objectType = (Long) row.get("ID");
							if (ldap.equalsIgnoreCase("true") && objectType.equals(defaultType)) {
								ldapQuery = (String) row.get("QUERY");
								displayText = rb.getString((String) row.get("TYPE"));
							}
							allowedQueries.put((String) row.get("QUERY"));
							// Builds the list of accepted classes, e.g. rows user and group give
							// "...be user(objectCategory should be person) or group or ".
							invalidMessage = invalidMessage + (String) row.get("OBJECT_CLASS");
							if (((String) row.get("OBJECT_CLASS")).equalsIgnoreCase("user")) {
								invalidMessage = invalidMessage + "(objectCategory should be person)";
							}
							invalidMessage = invalidMessage + " or ";
						}

					}
				}
				// Class, view id and directory class come from the final query, which is either
				// the client's query or the default type's query.
				HashMap result = setObjClass(ldapQuery);
				objClass = (String) result.get("objClass");
				cvIDD = (Long) result.get("cvIDD");
				dirObjectClass = (ObjectClass) result.get("dirObjectClass");

				reportInputParams.put("ldapQuery", ldapQuery);
				reportInputParams.put("base_DN", base_DN);
				reportInputParams.put("tableHeight", 350);

				// Drops the trailing " or " before closing the message with " )".
				invalidMessage = invalidMessage.substring(0, invalidMessage.length() - 4);
				invalidMessage = invalidMessage + " )";
				reportInputParams.put("allowedQueries", allowedQueries);
				reportInputParams.put("objectType", objectType);
				reportInputParams.put("invalidMessage", invalidMessage);
				reportInputParams.put("displayText", displayText);
			}
			if (objectClass.equals("share")) {
				reportInputParams.put("showUncLink", true);

			}

			Criteria crit = null;
			// Custom-query views read the table config of the view derived from the query; other
			// views read their own.
			if (cvIds.contains(cvId)) {
				crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvIDD, 0);
			} else {
				crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			}

			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if (!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List al = r.getColumns();
				for (int i = 0; i < al.size(); i++) {
					String key = String.valueOf(al.get(i));
					String value = String.valueOf(r.get((String) al.get(i)));
					tableDetails.put(key, value);
				}
			}
			// When no config row matches, parseLong receives null and throws, which the outer
			// catch swallows, so no response is written.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));

			ArrayList<HashMap<String, Object>> tableAllColumnList = null;

			if (!cvIds.contains(cvId)) {
				tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
			} else {
				tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvIDD, true, true, true, null, null, rb);
			}
			Boolean isSearch = false;
			searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(reportInputParams, tableAllColumnList, true,
					!cvIds.contains(cvId), true, true);
			if (searchCriteria != null) {
				// '#' becomes a space for every search; only custom queries also get the wildcard
				// change below.
				searchCriteria = searchCriteria.replace('#', ' ');
				isSearch = true;
				// convert '%' to '*' for the LDAP search of custom queries
				if (cvIds.contains(cvId)) {
					searchCriteria = searchCriteria.replace('%', '*');
				}
			}
			logger.log(Level.INFO, "objectClass: " + objectClass + " cvid: " + cvId);
			Long count = 0L;
			// Normal views count directly in the directory under the default naming context;
			// custom queries count the rows generated by the task for this generation id.
			if (!cvIds.contains(cvId)) {
				count = (long) DirectoryObjectAPI.getInstance().getObjectsCount(domainName, defaultNamingContext, objectClass,
						searchCriteria, cvId, inputParamsMap);
			} else {
				count = (long) DirectoryObjectAPI.getInstance().getObjectsCountGenerationId(objClass, searchCriteria, generationId,
						objectType, true, inputParamsMap);
			}
			// Sort defaults come from the table config only when the client sent no sort column.
			if (!reportInputParams.has("sortColumn")) {
				reportInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				reportInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				reportInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			reportInputParams.put("selObjNameIndex", "1");
			String custom = rb.getString("adap.common.text.custom");
			reportInputParams.put("custom", custom);

			ReportHandlerUtil.getInstance().getReportTableRangeList(reportInputParams);
			reportInputParams.put("totalCount", count);
			reportInputParams.put("isSearch", isSearch);
			reportInputParams.put("tabId", "tabId_" + cvId);
			reportInputParams.put("tabIdh", "#tabId_" + cvId);
			reportInputParams.put("tabName", "tabName_" + cvId);

			ArrayList reportsList = new ArrayList();
			ArrayList rowList = new ArrayList();

			// Select-all fetches every matching object (range -1, 0 on the directory path), fills
			// the id and name lists, and resets the flag so the next request does not select all
			// again.
			if (reportInputParams.has("isSelectAll")) {
				Boolean isSelectAll = reportInputParams.getBoolean("isSelectAll");
				if (isSelectAll) {

					if (!cvIds.contains(cvId)) {
						reportsList = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, objectClass,
								searchCriteria, -1, 0, cvId, 0L, inputParamsMap);
					} else {
						reportsList = DirectoryObjectAPI.getInstance().getObjectsGenerationId(objClass, searchCriteria, generationId,
								objectType, true, inputParamsMap);
					}
					JSONArray selectedIdList = new JSONArray();
					JSONArray selectedNameList = new JSONArray();
					HashMap obj;
					for (int i = 0; i < reportsList.size(); i++) {
						obj = (HashMap) reportsList.get(i);
						selectedIdList.put(obj.get("OBJECT_GUID").toString());
						selectedNameList.put(obj.get("NAME").toString());
					}
					reportInputParams.put("selectedObjectIdList", selectedIdList);
					reportInputParams.put("selectedObjectNameList", selectedNameList);
					reportInputParams.put("isSelectAll", false);
				}
			}

			reportInputParams.put("customQueryToggle", false);

			// A range equal to the localized "custom" label means the client's customRangeValue is
			// used; otherwise the range must parse as an int.
			String range = reportInputParams.optString("rangeValue");
			int rangeValue = 0;
			if (range.equalsIgnoreCase(rb.getString("adap.common.text.custom"))) {
				rangeValue = reportInputParams.getInt("customRangeValue");
			} else {
				rangeValue = Integer.parseInt(range);
			}

			if (count > 0) {
				if (!cvIds.contains(cvId)) {
					// startValue, rangeValue and count are passed through, so the directory call
					// returns just the requested page.
					reportsList = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, objectClass,
							searchCriteria, Integer.parseInt(reportInputParams.optString("startValue")), rangeValue, cvId, count,
							inputParamsMap);
				} else {
					// For custom queries every generated row is fetched and the page is cut in
					// memory.
					rowList = DirectoryObjectAPI.getInstance().getObjectsGenerationId(objClass, searchCriteria, generationId,
							objectType, true, inputParamsMap);
					// When fewer rows come back than were counted, the count shrinks to match and
					// reportsList stays empty for this request.
					if (rowList.size() < count) {
						count = (long) rowList.size();
					} else {
						// startValue is 1-based: with startValue 11, range 10 and count 25, i runs
						// 11 to 20 and takes rowList entries 10 to 19; with startValue 21, i stops
						// at 25.
						int c = Integer.parseInt(reportInputParams.optString("startValue")) + rangeValue;
						reportsList = new ArrayList();
						for (int i = Integer.parseInt(reportInputParams.optString("startValue")); i < c && i <= count; i++) {
							reportsList.add(rowList.get(i - 1));

						}
					}
				}
			}

			// Search misses offer a follow-up link; refresh is offered only for non-custom views
			// other than cv_id:100005.
			if (count == 0L) {
				reportInputParams.put("emptyTableMessage", rb.getString("adap_common.no_ad_objects_available"));
				if (isSearch) {
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", rb.getString("adap.common.text.policy_update_link.click_here"));
				} else if (!cvIds.contains(cvId) && !cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:100005")) ) {
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
				}
			}
			reportInputParams.put("defaultNamingContext", defaultNamingContext);

			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, reportsList, tableAllColumnList,
					reportInputParams, rb);

			// showRefresh is only written onto inputParams for the response; the table data was
			// already built above.
			if (cvIds.contains(cvId)) {
				reportInputParams.put("showRefresh", false);
			}

			JSONObject tableData = resultObj.getJSONObject("tableData");

			Boolean showCustomUser = false;
			Boolean showSelectedView = false;
			if (reportInputParams.has("showCustomUser")) {
				showCustomUser = reportInputParams.getBoolean("showCustomUser");
			}
			if (reportInputParams.has("showSelectedView")) {
				showSelectedView = reportInputParams.getBoolean("showSelectedView");
			}

			// Selected ids with no '{' are appended as extra rows that are cloned from the first
			// table row, so at least one row must exist or get(0) throws.
			if (showCustomUser && showSelectedView) {
				JSONArray selectedObjectIdList = reportInputParams.getJSONArray("selectedObjectIdList");
				int customUsersAdded = 0;
				for (int g = 0; g < selectedObjectIdList.length(); g++) {
					String selectedId = selectedObjectIdList.getString(g);
					if (!selectedId.contains("{")) {
						String customUser = selectedId;
						JSONObject userToAdd1 = (JSONObject) ((JSONArray) ((JSONArray) tableData.get("tableDataList"))).get(0);
						// Round-tripping through toString gives an independent copy, so the first
						// row itself is not changed.
						JSONObject userToAdd = new JSONObject(userToAdd1.toString());
						Set<String> keys = userToAdd.keySet();
						// Every top-level field and every column value of the copy is set to the
						// selected string, and the columns are flagged as custom.
						for (String key : keys) {
							if (!key.equalsIgnoreCase("columnValues")) {
								userToAdd.put(key, customUser);
							} else {
								JSONArray columnValues = (JSONArray) userToAdd.get("columnValues");
								for (int k = 0; k < columnValues.length(); k++) {
									((JSONObject) columnValues.get(k)).put("isCustomUser", true);
									((JSONObject) columnValues.get(k)).put("columnValue", customUser);
								}
								userToAdd.put(key, columnValues);
							}
						}
						((JSONArray) tableData.get("tableDataList")).put(userToAdd);
						customUsersAdded++;
						// totalCount grows by one for each custom row added.
						reportInputParams.put("totalCount", count + customUsersAdded);
						reportInputParams.put("isCustomUserThere", true);
					}
				}
			}

			returnListMap.put("reportData", tableData.get("tableDataList"));
			returnListMap.put("reportColumnList", tableAllColumnList);
			returnListMap.put("inputParams", reportInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

		} catch (Exception ex) {
			// Failures are only printed; no error response is sent, so the client gets no body
			// from this call.
			ex.printStackTrace();
		}
	}

	
	public void updateObjects(HttpServletRequest request, HttpServletResponse response) throws Exception {

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject reportInputParams = null;
		reportInputParams = reportReqData.getJSONObject("inputParams");
		// optString never returns null, so the null check always passes, and any class not listed,
		// including an empty one, falls through to the group policy branch.
		String objectClass = reportInputParams.optString("objectClass");
		String domainName = reportReqData.optString("domainName");
		String message = "";
		String argObjectVal = "";
		String statusVal = "";
		HttpSession session = request.getSession();
		Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");

		if (objectClass != null) {
			if (objectClass.equalsIgnoreCase("user")) {
				argObjectVal = "Users";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.users");
			} else if (objectClass.equalsIgnoreCase("group")) {
				argObjectVal = "Group";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.groups");
			} else if (objectClass.equalsIgnoreCase("computer")) {
				argObjectVal = "Computers";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.computers");
			} else if (objectClass.equalsIgnoreCase("organizationalUnit")) {
				argObjectVal = "OU";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.organizational_units");
			} else if (objectClass.equalsIgnoreCase("share")) {
				argObjectVal = "Share";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.shares");
			} else {
				argObjectVal = "GPO";
				statusVal = rb.getString("adap.domain_settings.update_domain_details.actionname.group_policy_objects");
			}
		}

		// Only the one object kind chosen above is refreshed.
		String[] selectedUpdates = { argObjectVal };
		// The status label chosen above is formatted into the user-facing notice.
		message = rb.handleGetObject("adap.ViewObjects.Reload_page_after_sometime_to", new String[] { statusVal });
		try {
			// On success the notice is audited; on failure the notice is replaced by the exception
			// message and a failure entry is written instead.
			DomainHandler.updateDomain(domainName, loginId, selectedUpdates);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Admin", message + " , "+rb.handleGetObject("adap.audit_entry_addn.Domain", new String[] { domainName }), 8,
					8, "adap.ADAPUserAuditSeverities.audit_name.Objects_updated_manually", "-" }));
		} catch (Exception ex) {
			message = ex.getMessage();
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "Admin",
							rb.handleGetObject("adap.ViewObjects.audit_entry.problem_updating_domain_objects",
									new String[] { domainName, message }),
							8, 16,
							"adap.ADAPUserAuditSeverities.audit_name.Objects_updated_manually", "-" }));
			ex.printStackTrace();
		}

		// The client receives whichever message was set, success notice or exception text.
		reportInputParams.put("filterText", message);
		HashMap<String, Object> returnListMap = new HashMap<String, Object>();
		returnListMap.put("inputParams", reportInputParams);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));

	}
}
