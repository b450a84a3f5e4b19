/*
 * Reads and saves the connection settings of an add-on product integration, taking them from the
 * addOnsDetails request parameter as JSON. execute returns the stored properties for the named
 * product, with PASSWORD blanked. saveIntegration deletes the product's stored row and calls save
 * to test the connection and store new settings. It then reads the row back into the response
 * together with save's message. save writes an audit entry for each outcome and deletes the
 * product row when building or storing the settings throws. openConnection prepares an
 * HttpURLConnection for a given URL.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AddOnIntegrationHandler {
	private static Logger logger = Logger.getLogger(AddOnIntegrationHandler.class.getName());
	private static volatile AddOnIntegrationHandler instance = null;

	/**
	 * Lazy singleton. The volatile field and the second check inside the lock keep concurrent
	 * first calls from creating two instances.
	 */
	public static AddOnIntegrationHandler getInstance()
	{
		if(instance==null){

			synchronized (AddOnIntegrationHandler.class){
				if(instance==null){
					instance = new AddOnIntegrationHandler();
				}
			}
		}
		return instance;
	}


	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject responseJson = new JSONObject();

		try {
			String requestString = request.getParameter("addOnsDetails");
			JSONObject requestJson = new JSONObject(requestString);

			String message = "";
			String pdtName = requestJson.optString("productName");
			requestJson.optString("operation");

			// A null result means nothing is stored for the product, and the response then holds
			// only PASSWORD and errMsg.
			Properties p = AdminHandler.getAddOnRow(pdtName);
			if (p != null) {
				Enumeration e=p.keys();
				while(e.hasMoreElements())
				{
					String key=(String)e.nextElement();

					// Each key is copied in its own try, so a value that JSONObject.put rejects is
					// skipped without losing the rest.
					try {

						responseJson.put(key,p.get(key));

					}catch(Exception ex)
					{
						ex.printStackTrace();
					}

				}

			}

			// Set after the copy, so it replaces any stored PASSWORD value in what is sent back.
			// errMsg is always empty in this method.
			responseJson.put("PASSWORD","");
			responseJson.put("errMsg",message);
		}catch (Exception e){
			e.printStackTrace();
		}

		JsonResponse.getInstance().sendResponse(response,responseJson.toString());
	}


	public void saveIntegration(HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject responseJson = new JSONObject();

		try {
			String requestString = request.getParameter("addOnsDetails");
			JSONObject requestJson = new JSONObject(requestString);

			String message = "";
			String pdtName = requestJson.optString("productName");
			requestJson.optString("operation");
			// The product's row is deleted before save writes a new one. The delete's message is
			// discarded because save's result overwrites it.
			message = deleteProduct(pdtName);
			message = save(requestJson,request,pdtName);

			// Reads back what is stored after save, so the client sees the saved settings. If save
			// deleted the row after an error, the client sees none.
			Properties p = AdminHandler.getAddOnRow(pdtName);
			if (p != null) {
				Enumeration e=p.keys();
				while(e.hasMoreElements())
				{
					String key=(String)e.nextElement();

					try {

						responseJson.put(key,p.get(key));

					}catch(Exception ex)
					{
						ex.printStackTrace();
					}

				}

			}

			responseJson.put("errMsg",message);
		}catch (Exception e){
			e.printStackTrace();
		}

		JsonResponse.getInstance().sendResponse(response,responseJson.toString());
	}

	public static String deleteProduct(String productName) {

		String message = AdminHandler.deleteAddOnRow(productName);
		return message;

	}

	public static String save(JSONObject requestJson,HttpServletRequest request,String pdtName) {

		AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle(request);
		HttpURLConnection connection = null;
		BufferedInputStream is = null;
		ByteArrayOutputStream bos = null;
		String message = "";
		boolean connected = false;
		try {
			// An exception during the test is handled like a failed test, so the settings are
			// built but not stored, and a failure is audited below.
			if(JumpToHandler.testConnection(requestJson, false))
			{
				connected = true;
			}
			else
			{
				connected = false;
			}
		}catch (Exception e){
			e.printStackTrace();
			connected = false;

		}

		try {

			String hostName=requestJson.optString("HOST");
			// getInt throws when PORT is missing or not a number. Control then goes to the catch,
			// which audits the failure and deletes the product row.
			Integer portNo=requestJson.getInt("PORT");

			String protocol=requestJson.optString("PROTOCOL");

			Properties p = new Properties();
			p.put("PRODUCT_NAME",pdtName);
			p.put("HOST",hostName);

			p.put("PORT",portNo);

			// Only the user name goes through scriptEscape. The password is stored exactly as
			// given.
			p.put("USERNAME",ClientUtil.scriptEscape(requestJson.optString("USERNAME")));

			p.put("PASSWORD",requestJson.optString("PASSWORD"));

			p.put("PROTOCOL",protocol);


			// Settings are stored only when the connection test passed. Otherwise only the failure
			// message and a failure audit entry result.
			if (connected) {
				AdminHandler.addProductDetails("ADManagerPlus",p);
				message = (String) rb.handleGetObject("adap.AddOnIntegration.Successfully_connected_and_updated");
				String serverhost = request.getServerName();
				// A request addressed to localhost is recorded under the local machine's host name
				// instead, so the audit entry names the machine rather than localhost.
				if(serverhost.equals("localhost"))
					serverhost = InetAddress.getLocalHost().getHostName();
				int serverport = request.getServerPort();
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Admin",rb.handleGetObject("adap.AddOnIntegration.configured_jump_to_admp",new String[]{serverhost, String.valueOf(serverport)}),8,8,"adap.ADAPUserAuditSeverities.audit_name.Uumpto_Configured","-"}));
			} else {
				message =  (String) rb.handleGetObject("adap.AddOnIntegration.Unable_to_connect_to_the");
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Admin","Problem while Configured Jump To settings , Server Name : "+hostName+" , Port :"+portNo,8,16,"adap.ADAPUserAuditSeverities.audit_name.Uumpto_Configured","-"}));
			}
		} catch (Exception e) {
			try {
				// Host and port are read again from the request JSON. If PORT caused the first
				// exception, getInt throws again and the inner catch only prints it.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Admin",rb.handleGetObject("adap.AddOnIntegration.unable_configured_jump_to_admp",new String[]{requestJson.optString("HOST"),Integer.toString(requestJson.getInt("PORT"))}),8,16,"adap.ADAPUserAuditSeverities.audit_name.Uumpto_Configured","-"}));
			}catch (Exception ex){
				ex.printStackTrace();
			}
			e.printStackTrace();
			// Runs for any exception in building or storing the settings, including one thrown
			// before anything was stored.
			AdminHandler.deleteAddOnRow(pdtName);
			message =  (String) rb.handleGetObject("adap.AddOnIntegration.Unable_to_connect_to_the");
		}

		return message;
	}




	/**
	 * URL.openConnection does not contact the server. The connection is only prepared, with input
	 * enabled for reading the reply and output enabled for writing a request body.
	 */
	public static HttpURLConnection openConnection(String urlStr) throws Exception {

		URL urlObj = new URL(urlStr);
		HttpURLConnection connection= (HttpURLConnection) urlObj.openConnection();

		connection.setDoInput(true);

		connection.setDoOutput(true);

		return connection;
	}





}
