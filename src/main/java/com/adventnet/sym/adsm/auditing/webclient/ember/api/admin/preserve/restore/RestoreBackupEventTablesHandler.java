/*
 * Serves the admin screen that lists archived event tables and queues them for loading or
 * unloading. showBackupEventTables reads a JSON request, gathers archive paths with their sizes,
 * categories, the date range and per-status counts, and fetches one sorted page of backup table
 * rows. It passes the page through EmberTableConfig and sends one combined JSON object.
 * loadBackupData hands a file and a load/unload action to RestoreArchivedEventTable's queue,
 * writes an audit entry and replies with the outcome. getDateList supplies the preset date periods
 * shown next to the table.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.preserve.restore;

import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.archive.BackupTableUtil;
import com.adventnet.sym.adsm.common.server.preserve.archive.DataArchiver;
import com.adventnet.sym.adsm.common.server.preserve.restore.RestoreArchivedEventTable;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreBackupEventTablesHandler {

	private Logger logger = Logger.getLogger(RestoreBackupEventTablesHandler.class.getName());
	private volatile static RestoreBackupEventTablesHandler instance = null;

	public static RestoreBackupEventTablesHandler getInstance() {
		if (instance == null) { // First time we enter
			synchronized (RestoreBackupEventTablesHandler.class) {
				if (instance == null) { // Second time
					instance = new RestoreBackupEventTablesHandler();
				}
			}
		}
		return instance;
	}
	/**
	 * Appends one JSON entry per preset period to ja, holding its localised name and its FROM/TO
	 * bounds from TimeUtil.
	 */
	public void getDateList(JSONArray ja, AdventNetResourceBundle rb) throws Exception {
		// list and name are parallel arrays: entry i of one pairs with entry i of the other, so
		// both must keep the same length and order.
		String[] list = { "thisMonth", "Last_30_Days", "Last_Month", "Last_6_Months", "Last_one_year", "Last_Year","This_Year" };
		String[] name = { "adap.AudSelectElementAttr.This_Month", "adap.AudSelectElementAttr.Last_30_Days", "adap.AudSelectElementAttr.Last_Month","adap.AudSelectElementAttr.Last_6_Months", "adap.AudSelectElementAttr.Last_one_year", "adap.AudSelectElementAttr.Last_Year","adap.AudSelectElementAttr.This_Year" };
		for (int i = 0; i < list.length; i++) {
			JSONObject jo = new JSONObject();
			HashMap<String, Long> ele = TimeUtil.getTimePeriod(list[i]);
			jo.put("isCustomPeriod", false);
			jo.put("name", rb.getString(name[i]));
			jo.put("start", ele.get("FROM"));
			jo.put("end", ele.get("TO"));
			jo.put("serverValue", list[i]);
			ja.put(jo);
		}
	}

	/**
	 * Every failure, including bad numbers in the request, is caught and only printed, so the
	 * client then gets no response body from this method.
	 */
	public void showBackupEventTables(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String backupTableDetails = request.getParameter("backupTableDetails");
			JSONObject backupTableObject = new JSONObject(backupTableDetails);

			String sortColumn = backupTableObject.optString("sortColumn");
			String sortOrder = backupTableObject.optString("sortOrder");
			String rangestr = backupTableObject.optString("RANGE");
			String pageNumberStr = backupTableObject.optString("PAGE_NUMBER");
			String fromIndex = backupTableObject.optString("FROM_INDEX");
			boolean isSearch = false;
			JSONObject searchDataObj = new JSONObject();
			JSONObject searchDataObjall = new JSONObject();
			// Three status-only filters, used to count loaded, unloaded and loading tables. Any
			// FILENAME search is copied into them and into searchDataObjall. The "all" filter thus
			// counts by file name alone and ignores a user STATUS filter.
			JSONObject searchDataObjload = JSONUtil.newJsonWith(new String[] {"STATUS"},new Object[] {"loaded"});
			JSONObject searchDataObjunload = JSONUtil.newJsonWith(new String[] {"STATUS"},new Object[] {"unloaded"});
			JSONObject searchDataObjloading = JSONUtil.newJsonWith(new String[] {"STATUS"},new Object[] {"loading"});
			if (backupTableObject.has("searchData")) {
				searchDataObj = backupTableObject.getJSONObject("searchData");
				if (searchDataObj.has("FILENAME") || searchDataObj.has("STATUS")) {
					if(searchDataObj.has("FILENAME")) {
						searchDataObjall.put("FILENAME",searchDataObj.get("FILENAME"));
						searchDataObjload.put("FILENAME",searchDataObj.get("FILENAME"));
						searchDataObjunload.put("FILENAME",searchDataObj.get("FILENAME"));
						searchDataObjloading.put("FILENAME",searchDataObj.get("FILENAME"));
					}
					isSearch = true;
				}
			}

			ArrayList<String> pathList = BackupTableUtil.getArchivePathList();
			// The dataengine folder under the base archive directory is always appended as the
			// last path entry.
			pathList.add(DataArchiver.getBaseArchiveDirectory() + "dataengine");

			JSONArray pathArr = new JSONArray();

			Long overAllSize = 0l;
			for (int i = 0; i < pathList.size(); i++) {

				JSONObject pathObj = new JSONObject();
				String fileName = pathList.get(i);

				// An "all" entry, in any case, gets no icon and no size.
				if(!fileName.equalsIgnoreCase("all")) {
				// Paths starting with two backslashes, which are Windows network shares, get a
				// different folder icon.
				pathObj.put("icon", pathList.get(i).startsWith("\\\\") ? "icn-folder-theme-1" : "icn-folder-theme-3");
				File archiveLocationFile = new File(fileName);
				Path filePath = archiveLocationFile.toPath();
				try {
					String fileSize = RestoreArchivedEventTable.getFolderSize(filePath);
					pathObj.put("size", fileSize);
					// Sizes are summed in bytes. A folder whose size lookup fails adds nothing to
					// the total and shows the error text as its size.
					overAllSize += CommonUtil.getSizeInBytes(fileSize);
				} catch (Exception e) {
					pathObj.put("size", e.getMessage());
					e.printStackTrace();
				}
				}
				if (!fileName.equals("All")) {
				   if (fileName.endsWith("dataengine")) {
				 	  pathObj.put("name", CommonUtil.getCanonicalPathMask(fileName));
				 	  pathObj.put("value", CommonUtil.getCanonicalPathMask(fileName));
				   } else {
				      // Masked paths get a trailing backslash, except the dataengine entry. The
				      // same rule is reapplied to the selected path below, so selectedPath matches
				      // a pathList value.
				      pathObj.put("name", CommonUtil.getCanonicalPathMask(fileName) + "\\");
					  pathObj.put("value", CommonUtil.getCanonicalPathMask(fileName) + "\\");
				   }
				} else {
				   pathObj.put("name", fileName);
					pathObj.put("value", fileName);
				}
				pathArr.put(pathObj);
			} 

			String overAllSizeStr = CommonUtil.getSizeStr(overAllSize);

			ArrayList<String> categoriesList = BackupTableUtil.getCategoriesList();
			// "All" is removed so that the default category is the first real one, or an empty
			// string when there is none.
			categoriesList.remove("All");
			String defaultCategory = (categoriesList.size() > 0) ? categoriesList.get(0) : "";
			JSONArray categoryNames = new JSONArray();
			for (int i = 0; i < categoriesList.size(); i++) {
				JSONObject categoryObject = new JSONObject();
				categoryObject.put("name", categoriesList.get(i));
				categoryObject.put("value", categoriesList.get(i));
				categoryNames.put(categoryObject);
			}

			// With no RANGE or PAGE_NUMBER, a page holds 25 rows and is page 1.
			Integer range = 25;
			Integer pageNumber = 1;

			if (!rangestr.equals("")) {
				range = Integer.valueOf(rangestr);
			}
			if (!pageNumberStr.equals("")) {
				pageNumber = Integer.valueOf(pageNumberStr);
			}

			String loadTypeStr = null;
			String category = null;
			String startDatestr = null;
			String endDatestr = null;
			String pathStr=null;
			boolean isFilterAction = false;

			// A supplied loadType marks the request as a filter action. Without one, load type 0
			// is used.
			if (!backupTableObject.optString("loadType").equals("")) {
				loadTypeStr = (backupTableObject.optString("loadType")).toString();
				isFilterAction = true;
			} else {
				loadTypeStr = "0";
			}
			Integer loadType = Integer.valueOf(loadTypeStr);

			if (!backupTableObject.optString("category").equalsIgnoreCase("")) {
				category = backupTableObject.optString("category");
			} else {
				category = defaultCategory;
			}

			if (!backupTableObject.optString("path").equals("")) {
				// The path arrives masked and is turned back into a real location. An absent path
				// means "All".
				pathStr = CommonUtil.unMaskProductLocation(backupTableObject.optString("path"));
			} else {
				pathStr = "All";
			}

			JSONArray dateList = new JSONArray();
			getDateList(dateList, rb);
			JSONObject dateInfo = new JSONObject();
			long startDate;
			long endDate;
			// A client-sent dateInfo supplies startTime and endTime as numeric strings. Otherwise
			// getMinMaxDate fills dateInfo with the stored range, marked as a custom period that
			// the client did not change.
			if (backupTableObject.has("dateInfo")) {
				dateInfo = backupTableObject.getJSONObject("dateInfo");
				dateInfo.put("isDateChanged", true);

				startDatestr = dateInfo.optString("startTime");
				endDatestr = dateInfo.optString("endTime");
				startDate = Long.parseLong(startDatestr);
				endDate = Long.parseLong(endDatestr);
			} else {
				String chosenServerValue = "customPeriod";
				RestoreArchivedEventTable.getMinMaxDate(dateInfo);
				dateInfo.put("isDateChanged", false);
				dateInfo.put("chosenServerValue", chosenServerValue);
				startDate = dateInfo.getLong("startTime");
				endDate = dateInfo.getLong("endTime");
			}

			JSONObject info = BackupTableUtil.getArchiveInfo();
			// A positive lastArchiveTime is replaced by its formatted date. Otherwise the key is
			// removed, so the client shows no last archive time.
			if ((Long) info.get("lastArchiveTime") > 0) {
				info.put("lastArchiveTime",TimeUtil.getSimpleDateFormat(new Date((Long) info.get("lastArchiveTime"))));
			} else {
				info.remove("lastArchiveTime");
			}
			
			int defaultLoadType=0;
			// All five counts use load type 0, so they do not depend on the selected load type. A
			// result of -1 is treated as 0 below.
			int count =RestoreArchivedEventTable.getBackupMetatableCount(category, defaultLoadType, startDate, endDate, searchDataObj,pathStr);
			int tcount =RestoreArchivedEventTable.getBackupMetatableCount(category, defaultLoadType, startDate, endDate, searchDataObjall,pathStr);
			int loadedCount=RestoreArchivedEventTable.getBackupMetatableCount(category, defaultLoadType, startDate, endDate, searchDataObjload,pathStr);
			int unloadedCount=RestoreArchivedEventTable.getBackupMetatableCount(category, defaultLoadType, startDate, endDate, searchDataObjunload,pathStr);
			int loadingCount=RestoreArchivedEventTable.getBackupMetatableCount(category, defaultLoadType, startDate, endDate, searchDataObjloading,pathStr);
		
			if(count == -1){
				count = 0;
			}
			if(tcount == -1){
				tcount = 0;
			}
			if(loadedCount == -1){
				loadedCount = 0;
			}
			if(unloadedCount == -1){
				unloadedCount = 0;
			}
			if(loadingCount == -1){
				loadingCount = 0;
			}
			
			// The load type chooses which count becomes totalCount. For example, loadType 1 uses
			// loadedCount, 2 uses unloadedCount, and 3 or more uses loadingCount. Type 0 keeps the
			// count filtered by file name only.
			if (loadType == 1) {
				tcount = loadedCount;
			} else if (loadType == 2) {
				tcount = unloadedCount;
			} else if (loadType > 2) {
				tcount = loadingCount;
			}
			// FROM_INDEX has no default, so it must be numeric. The page uses the selected
			// loadType and the full user search, fetching up to range rows from that index.
			ArrayList backupMetaTableSettings = RestoreArchivedEventTable.getDumpEventTableSettings(sortColumn,sortOrder, Integer.valueOf(fromIndex), range, count, category, loadType,true, startDate, endDate, searchDataObj,pathStr);
			
			JSONArray rangeList = new JSONArray();
			// Offers page sizes of 25, 50, 75 and 100 rows.
			for (int i = 0; i < 4; i++) {
				JSONObject rangeItem = new JSONObject();
				rangeItem.put("value", (i + 1) * 25);
				rangeList.put(rangeItem);
			}

			JSONObject tableInputParams = JSONUtil.newJsonWith(new String[] { "startValue", "totalCount", "sortColumn", "sortOrder", "rangeList", "rangeValue", "isSearch","isFilterAction" }, new Object[] { fromIndex, tcount, sortColumn,sortOrder, rangeList, range, isSearch, isFilterAction });

			if (searchDataObj.length() > 0) {
				tableInputParams.put("searchData", searchDataObj);
			}
			JSONObject ret = EmberTableConfig.getInstance().getEmberTableData("16024", backupMetaTableSettings,tableInputParams, rb);
			// tableInputParams is re-read from the EmberTableConfig result before the status
			// counts are added to it.
			tableInputParams = ret.getJSONObject("tableInputParams");
			tableInputParams.put("hideTopDivider", true);
			tableInputParams.put("loadedCount", loadedCount);
			tableInputParams.put("unLoadedCount", unloadedCount);
			tableInputParams.put("loadingCount", loadingCount);
			if(!pathStr.equals("All")){
				   if (pathStr.endsWith("dataengine")) {
						pathStr = CommonUtil.getCanonicalPathMask(pathStr);
					} else {
						pathStr = CommonUtil.getCanonicalPathMask(pathStr) + "\\";
					}
			}
			JSONObject resultantJson = JSONUtil.newJsonWith(new String[] {"size", "tableData", "tableInputParams", "dateInfo", "dateList","RANGE", "FROM_INDEX", "count", "PAGE_NUMBER", "sortColumn", "sortOrder","Category", "categoryNames", "selectedPath", "pathList", "overAllSizeStr","ArchiveInfo","isData","loadType"},
					new Object[] { RestoreArchivedEventTable.getDataBaseSize(),
							ret.getJSONObject("tableData"), tableInputParams,
							dateInfo, dateList, range, fromIndex, count,pageNumber, sortColumn, sortOrder, category, categoryNames, pathStr,pathArr, overAllSizeStr,info,pathArr.length()>1?true:false, loadType });
			JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parsing happens outside the try, so a missing or malformed backupDataDetails throws to the
	 * caller.
	 */
	public void loadBackupData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String backupDataDetails = request.getParameter("backupDataDetails");
		JSONObject backupDataObject = new JSONObject(backupDataDetails);
		JSONObject responseJson = new JSONObject();
		try {
			String fileName = backupDataObject.optString("fileName");
			String action = backupDataObject.optString("action");
			String doAction = backupDataObject.optString("doAction"); // load/unload

			// addToQueue reports whether the file was queued for the given doAction, expected to
			// be "load" or "unload".
			boolean status = RestoreArchivedEventTable.getInstance().addToQueue(fileName, doAction);
			String message = "";
			if (status) {
				message = rb.getString("adap.RestoreBackupEventTables.Started_loading");
				// Action "1" gets its own started message and sets autoClose false in the
				// response.
				if(action.equals("1")){
					message = rb.getString("adap.RestoreBackupEventTables.Started_loading_archived_event_data");
					responseJson.put("autoClose",false);
				}
				
			} else {
				// On failure, any doAction other than "load" or "unload" leaves the message empty.
				if(doAction.equals("load")){
					message = rb.getString("adap.RestoreBackupEventTables.fails_to_Start_loading_archived_event_data");
				} else if(doAction.equals("unload")){
					message = rb.getString("adap.RestoreBackupEventTables.fails_to_Start_unloading_archived_event_data");
				}
			}

			// The audit entry is written whether or not queueing succeeded, with the chosen
			// message and the file name.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Admin",(message + " , " + rb.handleGetObject("adap.RestoreBackupEventTables.audit_entry.FileName",new String[] { fileName })), 8,
					8, "adap.ADAPUserAuditSeverities.audit_name.restore_archived_Settings", "-" }));
			responseJson.put("success", status);
			responseJson.put("message", message);
			JsonResponse.getInstance().sendResponse(response,responseJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception, the audit entry carries the exception message and no response is
			// sent.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Admin", (e.getMessage() + " , " + rb.handleGetObject(
							"adap.RestoreBackupEventTables.audit_entry.FileName",new String[] { backupDataObject.optString("fileName") })), 8,
					8, "adap.ADAPUserAuditSeverities.audit_name.restore_archived_Settings", "-" }));
		}
	}
}
