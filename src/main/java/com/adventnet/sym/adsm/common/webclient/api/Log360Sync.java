/*
 * Serves device management requests through a single execute method that branches on the
 * "operation" parameter. The operations add devices, delete devices, list allocated devices, read
 * or change inherited-device sync, fetch component details, and list delegated domains. Add and
 * delete first group device GUIDs by machine type through MSHandler. Delete disables inherited
 * computers before deleting the selected ones and judges each handler result by matching localized
 * success texts. Most branches fill responseJson, which is written once at the end, while
 * deleteDevice writes its own status and returns early. Every path returns null.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class Log360Sync {
	private static Logger logger = Logger.getLogger(Log360Sync.class.getName());
	/**
	 * Volatile is what makes the double-checked locking in getInstance publish a fully built
	 * instance.
	 */
	private static volatile Log360Sync instance = null;

	/**
	 * The second null check inside the lock keeps two racing threads from both creating an
	 * instance.
	 */
	public static Log360Sync getInstance() {
		if (instance == null) {
			synchronized (Log360Sync.class) {
				if (instance == null) {
					instance = new Log360Sync();
				}
			}
		}
		return instance;
	}

	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The encoding is set before any branch writes text to the response.
		response.setCharacterEncoding("UTF-8");

		JSONObject responseJson = new JSONObject();

		// These double as the ERROR_CODE values in the delete status; msgType starts as UNDEFINED
		// and is set to SUCCESS once any handler result matches a success text.
		final int SUCCESS = 0, UNDEFINED = 65535; // no i18n

		int msgType = UNDEFINED;

//		Get the locale
		Locale locale = I18NUtil.getLocale(request);

		// Resource keys whose localized text, when found inside a handler's result string, marks
		// that disable or delete call as successful.
		final String[] successStrings = {"adap.MSHandler.Successfully_Disabled", // No I18N
			"adap.MSHandler.Successfully_deleted", // No I18N
			"adap.MSHandler.Successfully_Changed_the_Event_Fetch", // No I18N
			"adap.MSHandler.Successfully_enabled", // No I18N
			"adap.WorkGroupHandler.Successfully_deleted", // No I18N
			"adap.WorkGroupHandler.Successfully_updated_the_Workgroup_server" // No I18N
		};
		// The bundle comes from the request, and its texts are the ones searched for in handler
		// results.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {

			// A missing operation throws inside the try, so the response is then the empty JSON
			// object.
			String operation = request.getParameter("operation"); // No I18N

			// categoryName is passed as the domain to the add and delete handlers.
			String domainName = request.getParameter("categoryName");
			if (operation.equalsIgnoreCase("addDevices")) {// No I18N
				responseJson = new JSONObject();
				JSONArray deviceArr = new JSONArray(request.getParameter("deviceIds"));// No I18N
				logger.log(Level.INFO, " Add Devices.....  count "+ deviceArr.length());
				ArrayList<String> list = new ArrayList<String>();

				for (int i = 0; i < deviceArr.length(); i++) {
					list.add(deviceArr.getString(i));
				}

				// The map groups GUIDs by machine type; each group is added in one
				// addORUpdateServers call with a list of maps keyed OBJECT_GUID.
				HashMap<Long, ArrayList<String>> map = MSHandler.getMachineTypeListMap(list);
				Iterator it = map.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					Long machineType = (Long) pair.getKey();
					ArrayList idList = map.get(machineType);
					ArrayList mapList = new ArrayList<String>();
					for (int i = 0; i < idList.size(); i++) {
						HashMap maps = new HashMap();
						maps.put("OBJECT_GUID", idList.get(i)); // No I18N
						mapList.add(maps);
					}

					MSHandler.addORUpdateServers(domainName, mapList, "no", machineType, "-", false);// No I18N
					logger.log(Level.INFO, " ADD Devices completed.....  response "+ response);
					
				}
				// The status message is a resource key, not localized text; the client resolves
				// it.
				responseJson.put("STATUS_MESSAGE", "log360.device_management.device_added_success");// No I18N
				responseJson.put("STATUS_CLASS", "success");// No I18N
			} else if (operation.equalsIgnoreCase("deleteDevice")) {// No I18N
				JSONObject params = new JSONObject(request.getParameter("params"));// No I18N
				JSONObject status = new JSONObject();
				// Four error flags, one per kind of call, are set on failure and never cleared, so
				// an error in an earlier machine-type group still shows in the final status.
				Boolean compDisableError = false;
				Boolean compDeleteError = false;
				Boolean wgDisableError = false;
				Boolean wgDeleteError = false;
				JSONArray deviceArr = params.getJSONArray("deviceIds");
				logger.log(Level.INFO, " Delete Devices.....  count "+ deviceArr.length());
				ArrayList<String> list = new ArrayList<String>();
				String wgRes = "";
				String domainRes = "";
				if (deviceArr != null) {
					for (int i = 0; i < deviceArr.length(); i++) {
						list.add(deviceArr.getString(i));
					}
				}

				HashMap<Long, ArrayList<String>> map = MSHandler.getMachineTypeListMap(list);
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					Long machineType = (Long) pair.getKey();
					ArrayList<String> guidList = map.get(machineType);
					// The same GUIDs are resolved into four id lists: member computers, workgroup
					// computers, and the inherited ones of each kind.
					ArrayList<Long> idList = MSHandler.getCompIdList(guidList);
					ArrayList<Long> wgList = WorkGroupHandler.getWGCompIdList(WorkGroupHandler.getWGCompIdListId(guidList));
				 	ArrayList<Long> inheritedList = MSHandler.getInheritedCompIdList(guidList);
					ArrayList<Long> inheritedWGCompIdList = WorkGroupHandler
							.getInheritedWGCompIdList(WorkGroupHandler.getWGCompIdListId(guidList));

					logger.log(Level.INFO, " update Devices.....  operation  Disable ");
					for (int i = 0; i < inheritedList.size(); i++) {
						machineType = MSHandler.getCompMachineType(inheritedList.get(i));
						// Inherited computers are disabled one at a time, each with its own
						// machine type looked up first.
						domainRes = MSHandler.updateMemberServers(domainName, "Disable", new ArrayList<>(Arrays.asList(inheritedList.get(i))), null, machineType, 1, false);
						for (int j = 0; j < successStrings.length; j++) {
							// The match stops at the first success text found; msgType is shared
							// by every loop in this branch.
							if (domainRes.contains(rb.getString(successStrings[j]))) {
								msgType = SUCCESS;
								break;
							}
						}
						if (msgType != SUCCESS) {
							compDisableError = true;
						}
					}
					for (int i = 0; i < inheritedWGCompIdList.size(); i++) {
						machineType = WorkGroupHandler.getWGCompMachineType(inheritedWGCompIdList.get(i));
						wgRes = WorkGroupHandler.updateWorkGroup(new ArrayList<>(Arrays.asList(inheritedWGCompIdList.get(i))), "Disable", null, null, null);
						for (int j = 0; j < successStrings.length; j++) {
							if (wgRes.contains(rb.getString(successStrings[j]))) {
								msgType = SUCCESS;
								break;
							}
						}
						if (msgType != SUCCESS) {
							wgDisableError = true;
						}
					}
					try {
						for (int i = 0; i < idList.size(); i++) {
							machineType = MSHandler.getCompMachineType(idList.get(i));
							String action = "Delete";
							// file servers (4) and CIFS servers (8) are removed through the file server handler
							if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L))) {
								domainRes = FileServerHandler.updateFileServers(domainName, action, new ArrayList<Long>(Arrays.asList(idList.get(i))), null, 1);
							} else {
								// All machine types other than file servers and CIFS servers are
								// deleted as member servers.
								domainRes = MSHandler.updateMemberServers(domainName, action, new ArrayList<Long>(Arrays.asList(idList.get(i))), null, machineType, 1, false);
							}
							for (int j = 0; j < successStrings.length; j++) {
								// Unlike the other checks, this comparison lowercases both sides,
								// so it ignores case differences between result and resource text.
								if (domainRes.toLowerCase().contains(rb.getString(successStrings[j]).toLowerCase())) { // No I18N
									msgType = SUCCESS;
									break;
								}
							}
							if (msgType != SUCCESS) {
								compDeleteError = true;
							}
						}
						for (int i = 0; i < wgList.size(); i++) {
							machineType = WorkGroupHandler.getWGCompMachineType(wgList.get(i));
							// Each workgroup computer is deleted through its own call with the
							// request.
							wgRes = WorkGroupHandler.deleteWorkgroup(new ArrayList<>(Arrays.asList(wgList.get(i))), request);
						}
						for (int j = 0; j < successStrings.length; j++) {
							if (wgRes.contains(rb.getString(successStrings[j]))) {
								msgType = SUCCESS;
								break;
							}
						}
						if (msgType != SUCCESS) {
							wgDeleteError = true;
						}
						// The status is rewritten for every machine-type group, so the written
						// object reflects the flags as they stand after the last group.
						if (compDeleteError || wgDeleteError || compDisableError || wgDisableError) {
							status.put("ERROR_CODE", UNDEFINED);
							status.put("STATUS_MESSAGE", "log360.device_management.device_disable_delete_error");
						} else {
							status.put("ERROR_CODE", SUCCESS);
							status.put("STATUS_MESSAGE", "log360.device_management.device_disable_delete_success");
						}
					} catch (Exception e) {
						// An exception during deletion reports UNDEFINED with the exception
						// message as the status text.
						status.put("ERROR_CODE", UNDEFINED);
						status.put("STATUS_MESSAGE", e.getMessage());
					}
				}
				logger.log(Level.INFO, " Delete Devices completed.....  response "+ status );
				// Writing the status here and returning skips the common write at the end of the
				// method.
				CommonUtil.setResponseText(response, status.toString());
				return null;

			} else if (operation.equalsIgnoreCase("getAllocatedDevices")) {// No I18N
				logger.log(Level.INFO, " Get Devices .....  ");
				// Defaults apply when keys are absent: categoryType ALL, STARTFROM 1 and LIMIT 25.
				// For example, {"categoryName":"x","searchQuery":{},"selectedStatusFilter":[]}
				// requests 25 rows starting at 1. searchQuery and selectedStatusFilter must be
				// present or getJSONObject and getJSONArray throw.
				JSONObject params = new JSONObject(request.getParameter("params"));
				String categoryName = params.getString("categoryName");
				String categoryType = params.optString("categoryType", "ALL");
				long startFrom = params.optLong("STARTFROM", 1);
				long limit = params.optLong("LIMIT", 25);
				JSONObject searchQuery = params.getJSONObject("searchQuery");
				JSONArray statusList = params.getJSONArray("selectedStatusFilter");

				responseJson = MSHandler.getComputerDetails(categoryName, categoryType, searchQuery, locale, startFrom, limit);
				logger.log(Level.INFO, " Get Devices completed.....  ");
				
			} else if (operation.equalsIgnoreCase("getInheritedDeviceSyncSettings")) {
				logger.log(Level.INFO, " getInheritedDeviceSyncSettings.....  ");
				responseJson = new JSONObject();
				responseJson.put("IS_ENABLED", InheritedHostHandler.getInheritedDeviceSyncStatus());// No I18N
			} else if (operation.equalsIgnoreCase("updateInheritedDeviceSyncSettings")) {
				logger.log(Level.INFO, " updateInheritedDeviceSyncSettings.....  ");
				// The params JSON must carry a boolean enableSync; the handler's result is
				// returned as IS_SUCCESS.
				responseJson = new JSONObject().put("IS_SUCCESS", InheritedHostHandler.updateInheritedDeviceSyncSettings(Boolean.valueOf(new JSONObject(request.getParameter("params")).getBoolean("enableSync"))));// No I18N
				
			} else if (operation.equalsIgnoreCase("getComponentDetails")) {
				logger.log(Level.INFO, " getComponentDetails.....  ");
				String comp_operation = request.getParameter("comp_operation");// No I18N
				String compIdStr = request.getParameter("component_id");// No I18N
				// An absent component_id or the literal string "null" gives a null compId.
				Long compId = compIdStr != null && !compIdStr.equalsIgnoreCase("null") ? Long.parseLong(compIdStr) : null;
				JSONObject res = MSHandler.getServerDetails();
				logger.log(Level.INFO, " getComponentDetails.....  res " + res);
				responseJson = new JSONObject();
				// The server details are keyed by the raw component_id string.
				responseJson.put(compIdStr, res);
			} else if (operation.equalsIgnoreCase("getDomainData")) {
				logger.log(Level.INFO, " getDomainData.....  ");
				JSONArray domainList = new JSONArray();
				// Only configured domains that appear in the session user's delegated domain list
				// are returned.
				Hashtable domainDetails = DomainHandler.getConfiguredDomains();
				Set<String> keySet = domainDetails.keySet();
				for (String key : keySet) {
					JSONObject domain = new JSONObject();
					Properties props = (Properties) domainDetails.get(key);
					domain.put("DOMAIN_FLAT_NAME", props.get("DOMAIN_FLAT_NAME")); // No I18N
					domain.put("DOMAIN_NAME", props.get("DOMAIN_NAME")); // No I18N
					domain.put("DEFAULT_NAMING_CONTEXT", props.get("DEFAULT_NAMING_CONTEXT")); // No I18N

					// The auth object is read from the session for every domain; if it is missing,
					// the exception is caught and an empty response is written.
					ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ"); // No I18N
					List delegDomains = authObject.getDomainsList();

					if (delegDomains.contains(props.get("DOMAIN_NAME"))) { // No I18N
						domainList.put(domain);
					}
				}
				responseJson.put("domains", domainList);
				logger.log(Level.INFO, " getDomainData..... completed  domain count "+ domainList.length());
				
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "Exception occurred in Log360Sync " + e);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is the only write for every operation except deleteDevice.
		CommonUtil.setResponseText(response, responseJson.toString());
		return null;
	}
}
