/*
 * Builds the step headers and button bar of a three-step QNAP file-server wizard: select server,
 * select shares, review summary. Each get...PageInputParams method writes its step list, its
 * buttons and its controller action names into the caller's pageInputParams, and also returns the
 * step list, so callers must pass an object they read afterwards. The action value "new" shows all
 * three steps, while "addshare" leaves out the server step. One shared instance is handed out by
 * getInstance.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.nas.qnap;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnapConfigHandler {

	/**
	 * Volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
	 * sees the fully constructed object.
	 */
	private volatile static QnapConfigHandler instance = null;

	/**
	 * Double-checked locking: the second null check inside the lock stops two threads that both
	 * passed the first check from each creating an instance.
	 */
	public static QnapConfigHandler getInstance() {
		if(instance == null) {
			synchronized (QnapConfigHandler.class) {
				if(instance == null) {
					instance = new QnapConfigHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * First wizard step. optLong yields 0 when cvId is absent, so a missing or zero cvId falls
	 * back to the id read through DBObjectUtil. The chosen id is written back into pageInputParams
	 * as a string.
	 */
	public JSONArray getServerPageInputParams(Long machineType,JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
		JSONArray pageList = new JSONArray();
		Long cvId = pageInputParams.optLong("cvId");
		if(cvId == null || cvId == 0L) {
			cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55200");
		}
		// The current step gets the tick icon markup as its pageNo and the active class. Later
		// steps show their plain numbers and get no class.
		JSONObject page1 = new JSONObject();
		page1.put("displayName", rb.getString("adap_ServerConfig.select_server"));
		page1.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
		page1.put("headingClass", "active");
		
		JSONObject page2 = new JSONObject();
		page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
		page2.put("pageNo", "2");
		
		JSONObject page3 = new JSONObject();
		page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
		page3.put("pageNo", "3");
		
		pageList.put(page1);
		pageList.put(page2);
		pageList.put(page3);

		// Quit and Next buttons. Each actionName names a key that is put into pageInputParams
		// below, and that key's value matches the button's controllerAction; for example
		// nextAction maps to getFileShares.
		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button2 = new JSONObject();	
		button1.put("displayName" , rb.getString("adap.NetAppDetails.Quit"));
		button1.put("actionName" , "cancelAction");
		button1.put("controllerAction" , "quitFSModal");
		button2.put("displayName" , rb.getString("adap.common.button.Next"));
		button2.put("actionName" , "nextAction");
		button2.put("controllerAction" , "getFileShares");
		buttonList.put(button1);
		buttonList.put(button2);

		pageInputParams.put("buttonList",buttonList);
		pageInputParams.put("pageList" ,pageList);
		pageInputParams.put("cvId" ,cvId.toString());
		pageInputParams.put("modalName" ,"fileServerWizard");
		pageInputParams.put("changeAction", "getADFileServersData");
		pageInputParams.put("refreshAction", "refreshADFileServers");
		pageInputParams.put("emptyTableAction", "getADFileServersData");
		pageInputParams.put("nextAction", "getFileShares");
		pageInputParams.put("cancelAction", "quitFSModal");
		
		return pageList;
	}

	/**
	 * Second step. For "new", the server step is marked completed and shares is active. For
	 * "addshare", only the shares step is listed. Any other action leaves pageList empty but still
	 * builds buttons through the else branch below.
	 */
	public JSONArray getSharePageInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
		JSONArray pageList = new JSONArray();
		String action = pageInputParams.optString("action");
		if(action.equals("new")) {
			JSONObject page1 = new JSONObject();
			page1.put("displayName", rb.getString("adap_ServerConfig.select_server"));
			page1.put("pageNo", "1");
			page1.put("headingClass", "completed");
			
			JSONObject page2 = new JSONObject();
			page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
			page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
			page2.put("headingClass", "active");
			
			JSONObject page3 = new JSONObject();
			page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
			page3.put("pageNo", "3");
			
			pageList.put(page1);
			pageList.put(page2);
			pageList.put(page3);

		}
		else if (action.equals("addshare")) {
			JSONObject page2 = new JSONObject();
			page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
			page2.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
			page2.put("headingClass", "active");

			pageList.put(page2);
		}
		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button2 = new JSONObject();
		JSONObject button3 = new JSONObject();
		button1.put("displayName" , rb.getString("adap.NetAppDetails.Quit"));
		button1.put("actionName" , "cancelAction");
		button1.put("controllerAction" , "quitFSModal");
		button2.put("displayName" , rb.getString("adap.common.button.Next"));
		button2.put("actionName" , "nextAction");
		// In "new" mode, Next leads to the QNAP summary, and a Back button returning to server
		// selection is added first, giving Back, Quit, Next. Otherwise the same button is
		// relabelled OK, because put replaces the earlier displayName, and it submits
		// addQnapServer directly, giving Quit, OK.
		if(action.equals("new")) {
			button2.put("controllerAction" , "showQnapSummary");
			pageInputParams.put("nextAction", "showQnapSummary");
			button3.put("displayName" , rb.getString("adap.common.button.Back"));
			button3.put("actionName" , "backAction");
			button3.put("controllerAction" , "getADFileServers");
			buttonList.put(button3);
		}
		else {
			button2.put("displayName" , rb.getString("adap.common.button.ok"));
			button2.put("controllerAction" , "addQnapServer");
			pageInputParams.put("nextAction", "addQnapServer");
		}
		
		buttonList.put(button1);
		buttonList.put(button2);

		pageInputParams.put("buttonList",buttonList);
		pageInputParams.put("pageList" ,pageList);
		pageInputParams.put("modalName" ,"fileServerWizard");
		pageInputParams.put("changeAction", "getFileSharesData");
		pageInputParams.put("refreshAction", "refreshFileShares");
		pageInputParams.put("emptyTableAction", "getFileSharesData");
		pageInputParams.put("cancelAction", "quitFSModal");
		// backAction is written for every action value, while the Back button itself is added only
		// for "new".
		pageInputParams.put("backAction", "getADFileServers");
		
		return pageList;
	}

	/**
	 * Last step. For "new", both earlier steps are completed and the summary is active. For
	 * "addshare", the shares step is renumbered 1 and sits ahead of the summary. Other actions
	 * leave pageList empty.
	 */
	public JSONArray getSummaryPageInputParams(Long machineType, JSONObject pageInputParams, AdventNetResourceBundle rb) throws Exception {
		JSONArray pageList = new JSONArray();
		String action = pageInputParams.optString("action");
		if(action.equals("new")) {
			JSONObject page1 = new JSONObject();
			page1.put("displayName", rb.getString("adap_ServerConfig.select_server"));
			page1.put("pageNo", "1");
			page1.put("headingClass", "completed");
			
			JSONObject page2 = new JSONObject();
			page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
			page2.put("pageNo", "2");
			page2.put("headingClass", "completed");
			
			JSONObject page3 = new JSONObject();
			page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
			page3.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
			page3.put("headingClass", "active");
			
			pageList.put(page1);
			pageList.put(page2);
			pageList.put(page3);
		}
		else if (action.equals("addshare")) {
			JSONObject page2 = new JSONObject();
			page2.put("displayName", rb.getString("adap_ServerConfig.select_shares"));
			page2.put("pageNo", "1");
			page2.put("headingClass", "completed");
			
			JSONObject page3 = new JSONObject();
			page3.put("displayName", rb.getString("adap_ServerConfig.review_summary"));
			page3.put("pageNo", "<i class=\"inline-icon icn-tick\"></i>");
			page3.put("headingClass", "active");
			
			pageList.put(page2);
			pageList.put(page3);
		}
		
		// The buttons are Back (to getFileShares), Quit, and OK (addQnapServer), in that order,
		// whatever the action.
		JSONArray buttonList = new JSONArray();
		JSONObject button1 = new JSONObject();
		JSONObject button3 = new JSONObject();
		JSONObject button2 = new JSONObject();	
		button1.put("displayName" , rb.getString("adap.NetAppDetails.Quit"));
		button1.put("actionName" , "cancelAction");
		button1.put("controllerAction" , "quitFSModal");
		button3.put("displayName" , rb.getString("adap.common.button.Back"));
		button3.put("actionName" , "backAction");
		button3.put("controllerAction" , "getFileShares");
		button2.put("displayName" , rb.getString("adap.common.button.ok"));
		button2.put("actionName", "okAction");
		button2.put("controllerAction" , "addQnapServer");
		buttonList.put(button3);
		buttonList.put(button1);
		buttonList.put(button2);

		pageInputParams.put("buttonList",buttonList);
		pageInputParams.put("pageList" ,pageList);
		pageInputParams.put("modalName" ,"fileServerWizard");
		pageInputParams.put("cancelAction", "quitFSModal");
		pageInputParams.put("backAction", "getFileShares");
		pageInputParams.put("okAction", "addQnapServer");
		
		return pageList;
	}
}
