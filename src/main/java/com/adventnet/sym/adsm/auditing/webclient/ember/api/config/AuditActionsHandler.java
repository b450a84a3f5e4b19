/*
 * Serves the audit-action configuration screens as JSON over servlet calls: listing action
 * categories, building per-category action tables, loading one action's settings, and copying,
 * deleting, saving or updating actions. Every request method builds a fresh JSONObject, fills it
 * inside a try block, prints any exception, and then always passes the object to
 * JsonResponse.sendResponse, so a failure yields an empty or partly filled reply rather than an
 * error. Input arrives either as plain request parameters or as a JSON string in the "data"
 * parameter. Copy, delete and save write an audit entry through TDHandler.addAuditEntries on both
 * success and failure, using the session's "CREDENTIAL" attribute and localized text from the
 * request's resource bundle.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditActionHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.Category;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All request handlers are static and keep no state between calls; the only fields are the lazily
 * built singleton and the logger.
 */
public class AuditActionsHandler {
	
	private static volatile AuditActionsHandler instance = null;
	private static Logger logger = Logger.getLogger(AuditActionsHandler.class.getName());
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first test see a fully
	 * built instance, and the second test inside the lock stops two threads that both saw null
	 * from each creating one.
	 */
	public static AuditActionsHandler getInstance() {
		if(instance == null) {
			synchronized (AuditActionsHandler.class) {
				if(instance == null) {
					instance = new AuditActionsHandler();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Builds, for every category of the requested type, an object holding its id, localized name,
	 * the "new" item id and the action table data. The result is returned under
	 * auditActions.categories.
	 */
	public static void viewAuditActions(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			String cvid = "15008";
			JSONObject auditActions = new JSONObject();
			JSONArray actionCategories = new JSONArray();
			// Read from a plain request parameter, unlike the other handlers, which read a JSON
			// "data" parameter; a missing value keeps type 1 and a non-numeric one throws into the
			// catch, leaving an empty reply.
			String category = request.getParameter("categoryType");	
			
			int categoryType = 1;
			if (category != null)
			{
				categoryType = Integer.parseInt(category);
			}
			
			LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories(categoryType);
			Set keySet = categories.keySet();
			for (Iterator iterator = keySet.iterator(); iterator.hasNext();)
			{
				Long categoryId = (Long) iterator.next();
				Category categoryObj = (Category) categories.get(categoryId);
				// The ADLDS auditing category is matched by its resource key, case-insensitively,
				// and left out of the listing.
				if (categoryObj.getName().equalsIgnoreCase("adap.AUDCategories.category_name.ADLDS_Auditing"))
				{
					continue;
				}
				String categoryName = rb.getString(categoryObj.getName());
				ArrayList actionsList = AuditCategoryHandler.getInstance().getActionsForCategory(categoryId);
				JSONObject actionCategory = new JSONObject();
				actionCategory.put("categoryId", categoryId);
				actionCategory.put("categoryName", categoryName);
				actionCategory.put("itemId", "new");
				// The table is built from the whole actionsList on each pass and writes the same
				// two keys; with an empty list the category object carries no tableData or
				// tableInputParams.
				for (int i = 0; i < actionsList.size(); i++)
				{
					JSONObject emberTableData = EmberTableConfig.getInstance().getEmberTableData(cvid, actionsList, new JSONObject(), rb);
					JSONObject navigationObject=emberTableData.getJSONObject("tableInputParams");
					JSONObject tableData = emberTableData.getJSONObject("tableData");
					actionCategory.put("tableData", tableData);
					actionCategory.put("tableInputParams", navigationObject);
				}
				actionCategories.put(actionCategory);
			}
			auditActions.put("categories", actionCategories);
			ret.put("auditActions" , auditActions);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Maps a category type to the access value the user holds for it: type 1 looks up
	 * ADV_CONFIG_FS, type 2 CONFIG_FS, and every other type CONFIG_FIM. A key absent from the map
	 * gives 0, which getActionCategories treats as access denied; for example, type 3 with no
	 * CONFIG_FIM entry returns 0.
	 */
	public static int getAuditActionCategoryAccessType( HashMap<Long,Integer> actionAccesses, int categoryType)
	{
		if( categoryType==1 )
		{
			if( actionAccesses.containsKey(TDConstants.ADV_CONFIG_FS)){
				return actionAccesses.get(TDConstants.ADV_CONFIG_FS);
			}
		}
		else if ( categoryType==2 )
		{
			if( actionAccesses.containsKey(TDConstants.CONFIG_FS)){
				return actionAccesses.get(TDConstants.CONFIG_FS);
			}
		}
		else
		{
			if( actionAccesses.containsKey(TDConstants.CONFIG_FIM)){
				return actionAccesses.get(TDConstants.CONFIG_FIM);
			}
		}
		return 0;
	}
	
	
	/**
	 * Returns the category list for the dropdown as name/value pairs, plus the category that
	 * should be preselected.
	 */
	public static void getActionCategories(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			String strData = request.getParameter("data");
			JSONObject data = new JSONObject(strData);
			JSONArray actionCategories = new JSONArray();
			// optString with a null default lets a missing key be told apart from an empty one in
			// the null checks below.
			String cate = data.optString("categoryType", null);
			String selectedCategory = data.optString("selectedCategory", null);
			
			int categoryType = 1;
			if (cate != null)
			{
				categoryType = Integer.parseInt(cate);
			}
			else {
				HttpSession session = request.getSession();
		    	ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
		    	
		    	HashMap<Long, Integer> actionAccesses = authObject.getAccesses();			
				int accessId = getAuditActionCategoryAccessType(actionAccesses,categoryType);
				if ( accessId == 0)
				{
					// The thrown exception lands in the catch below, so after the 401 the empty
					// ret is still passed to sendResponse.
					response.sendError(401);
					throw new Exception("ACCESS DENIED");
				}
			}
			
			// A requested selection is kept only for type 1 and only when it differs from the
			// category_id:20 value; otherwise it is cleared so the loop picks the first listed
			// category. Short-circuiting means parseLong runs only for type 1 with a non-null
			// selection. For example, type 2 with "5" becomes null, then the first non-ADLDS id.
			if ( (categoryType == 1 && selectedCategory!=null && Long.valueOf(Long.parseLong(selectedCategory)).equals(DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:20"))) || (categoryType != 1) ){
				
		         selectedCategory=null;
            }
			
			LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories(categoryType);
			Set keySet = categories.keySet();
			for (Iterator iterator = keySet.iterator(); iterator.hasNext();)
			{
				Long categoryId = (Long) iterator.next();
				Category category = (Category) categories.get(categoryId);
				if (category.getName().equalsIgnoreCase("adap.AUDCategories.category_name.ADLDS_Auditing"))
				{
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("name", rb.getString(category.getName()));
				item.put("value", categoryId);
				actionCategories.put(item);
				// Because the selection is filled only while still null, the first category
				// reached in the map's iteration order wins.
				if (selectedCategory == null)
				{
					selectedCategory = (String.valueOf((Long) categoryId));
				}
			}
			ret.put("actionCategories", actionCategories);
			ret.put("selectedCategory", selectedCategory);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Returns one category's action table, looked up by the categoryId and categoryType in the
	 * data JSON. Both are required: a missing one makes the parse throw and the reply comes back
	 * empty.
	 */
	public static void getActionsForCategory(HttpServletRequest request , HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			String cvid = "15008";
			String strData = request.getParameter("data");
			JSONObject data = new JSONObject(strData);
			String category = data.optString("categoryId", null);
			String categoryTypeStr = data.optString("categoryType", null);
			int categoryType = Integer.parseInt(categoryTypeStr);
			Long categoryId = Long.parseLong(category);
			LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories(categoryType);
			// A categoryId not in this type's map gives null here, and the getName call below then
			// throws into the catch.
			Category categoryObj = (Category) categories.get(categoryId);
			String categoryName = rb.getString(categoryObj.getName());
			
			ArrayList actionsList = AuditCategoryHandler.getInstance().getActionsForCategory(categoryId);
			
			JSONObject actionCategory = new JSONObject();
			actionCategory.put("categoryId", categoryId);
			actionCategory.put("categoryName", categoryName);
			actionCategory.put("categoryType", categoryTypeStr);
			
			// modifyJSON is the same object as actionCategory, not a copy, so itemId and itemName
			// appear in both and both reply keys hold identical content.
			JSONObject modifyJSON = actionCategory;
			modifyJSON.put("itemId", "new");
			modifyJSON.put("itemName", categoryName);
			
			// One shared, initially empty parameter object is passed to every table-building call.
			JSONObject addnParamsMap = new JSONObject();
			for (int i = 0; i < actionsList.size(); i++)
			{
				JSONObject emberTableData = EmberTableConfig.getInstance().getEmberTableData(cvid, actionsList, addnParamsMap, rb);
				JSONObject navigationObject=emberTableData.getJSONObject("tableInputParams");
				JSONObject tableData = emberTableData.getJSONObject("tableData");
				actionCategory.put("tableData", tableData);
				actionCategory.put("tableInputParams", navigationObject);
			}
			ret.put("actionCategory", actionCategory);
			ret.put("modifyJSON", modifyJSON);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Copies the action named by actionId under newName and reports the result; actionId is
	 * required, since getLong throws when it is absent.
	 */
	public static void copyAction(HttpServletRequest request , HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		// Declared before the try so the failure audit entry in the catch can still name the copy,
		// as an empty string when parsing failed first.
		String newActionName = "";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			JSONObject data = new JSONObject(request.getParameter("data"));
			Long id = data.getLong("actionId");
			newActionName = data.optString("newName" , null);
			boolean status = AuditActionHandler.copyAction(id, newActionName);
			if(status)
			{
				ret.put("success" , true);
				ret.put("message" , rb.getString("adap.config.actions.copysuccess"));
				// The values follow the order of TDConstants.AUDIT_COLUMNS; across this class the
				// sixth value is 8 for a successful operation and 16 for a failed one.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Configuration", rb.handleGetObject("adap.CopyAuditAction.audit_entry.copy_action_successfully", new String[]{newActionName} ), 8,
					8, "adap.ADAPUserAuditSeverities.audit_name.copy_audit_actoin", "-" } ) );
			}
			else
			{
				ret.put("message" , rb.getString("adap.config.actions.copyfail"));
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Configuration", rb.handleGetObject("adap.CopyAuditAction.audit_entry.copy_action_failed", new String[]{newActionName} ), 8,
					16, "adap.ADAPUserAuditSeverities.audit_name.copy_audit_actoin", "-" } ) );
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				ret.put("message" , rb.getString("adap.config.actions.copyfail"));
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Configuration", rb.handleGetObject("adap.CopyAuditAction.audit_entry.copy_action_failed", new String[]{newActionName} ), 8,
					16, "adap.ADAPUserAuditSeverities.audit_name.copy_audit_actoin", "-" } ) );
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Runs in two steps chosen by the "action" field: "check" only asks whether the action may be
	 * deleted and returns canDelete or a refusal message, while any other value, including a
	 * missing one read as an empty string, deletes the action.
	 */
	public static void deleteAction(HttpServletRequest request , HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			JSONObject data = new JSONObject(request.getParameter("data"));
			Long actionId = data.getLong("actionId");
			String action = data.optString("action");
			Boolean status = false;
			
			if (action.equals("check"))
			{
				status = AuditActionHandler.deleteEditCheck(actionId);
				if (status)
				{
					ret.put("canDelete", true);
				} else
				{
					ret.put("message", rb.getString("adap.AUDMESSAGE.delete_response_no"));
				}
			} else
			{
				// The row is read before deletion so the action's name is still available for the
				// audit text on either outcome.
				Row row = ReportUtil.getFirstRow("AUDAction", "ACTION_ID", actionId, 0);
				status = AuditActionHandler.deleteAction(actionId);
				if(status)
				{
					ret.put("success" , true);
					ret.put("message" , rb.getString("adap.AUDMESSAGE.delete_response_yes"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object [] { request.getSession().getAttribute("CREDENTIAL"),
						8, "Configuration" , rb.handleGetObject("adap.DeleteAuditAction.audit_entry.Action_Deleted_successfully", new String[]{rb.getString( (String) row.get("ACTION_NAME"))}), 16,
						8, "adap.ADAPUserAuditSeverities.audit_name.deleted_audit_actions" , "-" } ) );
				}
				else
				{
					ret.put("message" , rb.getString("adap.AUDMESSAGE.delete_response_no"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,	new Object [] { request.getSession().getAttribute("CREDENTIAL"),
						8, "Configuration", rb.handleGetObject("adap.DeleteAuditAction.audit_entry.Error_while_Deleting", new String[]{rb.getString( (String) row.get("ACTION_NAME"))}), 16,
						16, "adap.ADAPUserAuditSeverities.audit_name.deleted_audit_actions", "-" } ) );
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The exception path records a failed-delete audit entry but puts no message in the
			// reply.
			try
			{
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,	new Object [] { request.getSession().getAttribute("CREDENTIAL"),
					8, "Configuration", rb.getString( "adap.DeleteAuditAction.audit_entry.Failed_to_delete_action"), 16,
					16, "adap.ADAPUserAuditSeverities.audit_name.deleted_audit_actions", "-" } ) );
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Loads the editable details of one action, or a blank form, for the given category;
	 * categoryId and categoryType must both be present or parsing throws.
	 */
	public static void getActionConfig(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			JSONObject data = new JSONObject(request.getParameter("data"));
			String actionIdStr = data.optString("actionId",null);
			
			Long categoryId = Long.parseLong(data.optString("categoryId", null));
			int categoryType = Integer.parseInt(data.optString("categoryType", null));
			
			LinkedHashMap categories = AuditCatgoryAPI.getInstance().getCategories(categoryType);
			Category categoryObj = (Category) categories.get(categoryId);
			String categoryName = rb.getString(categoryObj.getName());
			
			// A missing actionId or the value "new" passes null to getActionDetails2, which is the
			// case for creating a new action.
			if(actionIdStr != null && !actionIdStr.equals("new"))
			{
				Long actionId = Long.parseLong(actionIdStr);
				JSONObject actionTable = AuditActionHandler.getActionDetails2(actionId, categoryId, rb);
				actionTable.put("categoryName",categoryName);
				ret.put("actionTable",actionTable);
			}
			else
			{
				JSONObject actionTable = AuditActionHandler.getActionDetails2(null, categoryId, rb);
				actionTable.put("categoryName",categoryName);
				ret.put("actionTable",actionTable);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Creates a new action when isSave is true, otherwise updates the one named by actionId,
	 * reading the action's columns from the data JSON turned into a map.
	 */
	public static void saveAction(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		// actionName and isSave live outside the try so the catch can pick the matching audit
		// entry; if parsing fails before isSave is read, it stays false and an update failure is
		// recorded.
		String actionName = "";
		Boolean isSave = false;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			// The failure message is set first, so the early return and any outcome without
			// success carry it unless a success branch replaces it.
			ret.put("message", rb.getString("adap.config.actions.savefail"));
			JSONObject data = new JSONObject(request.getParameter("data"));
			if (data.has("id"))
			{
				// Editing an existing action goes ahead only if deleteEditCheck allows that id or
				// isDefaultModify returns true; otherwise the failure message is sent and the
				// method returns at once.
				if (!AuditActionHandler.deleteEditCheck(data.getLong("id")) && !AuditActionHandler.isDefaultModify())
				{
					JsonResponse.getInstance().sendResponse(response, ret.toString());
					return;
				}
			}
			isSave = data.getBoolean("isSave");
			HashMap actionMap = JSONUtil.JSONObjectToMap(data);
			actionName = (String)actionMap.get("ACTION_NAME");
			if( !isSave )
			{
				Long actionId = data.getLong("actionId");
				boolean status = AuditActionHandler.updateAction(actionMap , actionId);
				// A false status from updateAction adds no audit entry and leaves the failure
				// message in place.
				if(status)
				{
					ret.put("success" , true );
					ret.put("message" , rb.getString("adap.config.actions.updatesuccess"));
					logger.log(Level.INFO , "Action Updated " + actionName );
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
						4, "Configuration", rb.handleGetObject("adap.UpdateAuditAction.audit_entry.successfully_updated_action", new String[]{actionName} ), 8,
						8, "adap.ADAPUserAuditSeverities.audit_name.updated_audit_actions", "-" } ) );
				} 
			}
			else
			{
				// CATEGORY_ID may arrive as a number or a string, so it is turned into text before
				// parsing to a Long.
				Long categoryId = Long.parseLong(String.valueOf(actionMap.get("CATEGORY_ID")));
				Category category = AuditCatgoryAPI.getInstance().getCategoryObject(categoryId);
				category.getCategoryType();
				boolean status = AuditActionHandler.saveAction(actionMap);
				if( status )
				{
					ret.put("success" , true);
					ret.put("message" ,rb.getString("adap.config.actions.savesuccess"));
					logger.log(Level.INFO , "Action Saved " + actionName );
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					2, "Configuration", rb.handleGetObject("adap.SaveAuditAction.audit_entry.successfully_saved_action",new String[]{actionName}), 8,
					8, "adap.ADAPUserAuditSeverities.audit_name.saved_audit_action" , "-" } ) );
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				// The exception text is appended to the localized failure message so the client
				// sees the cause.
				ret.put("message" , rb.getString("adap.config.actions.savefail")+ "  " + e.getMessage());
				if( ! isSave )
				{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
						4, "Configuration", rb.handleGetObject("adap.UpdateAuditAction.audit_entry.failed_to_update_action", new String[]{actionName} ), 8,
						16, "adap.ADAPUserAuditSeverities.audit_name.updated_audit_actions", "-" } ) );
				}
				else
				{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
						2, "Configuration", rb.handleGetObject("adap.SaveAuditAction.audit_entry.Failed_to_save_action", new String[]{actionName} ), 8,
						16, "adap.ADAPUserAuditSeverities.audit_name.saved_audit_action" , "-" } ) );
				}
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
}
