/*
 * Handles the admin requests to add, edit, delete and inspect Azure AD Domain Services domains.
 * Each method reads a JSON string from the "JSONString" parameter, pulls out the fields that
 * operation needs, calls a fresh AADDSConfigHandlerAPI and sends its JSON result back unchanged.
 * The API object is built with the request's resource bundle, so its messages follow the caller's
 * locale. A missing "JSONString" parameter gets a localized field-missing message, is logged and
 * ends the request early.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.domainsettings;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.adds.client.AADDSConfigHandlerAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AADDSConfigHandler {
	private static final Logger LOGGER = Logger.getLogger(AADDSConfigHandler.class.getName());

	/**
	 * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
	 * initialization makes that creation happen once even under concurrent calls.
	 */
	private static class SingletonHolder {
	 	public static final AADDSConfigHandler INSTANCE = new AADDSConfigHandler();
	}

	public static AADDSConfigHandler getInstance() {
	 	return SingletonHolder.INSTANCE;
	}

	public void addAzureADDS(HttpServletRequest request, HttpServletResponse response){

		// These stay empty strings for collection types other than the event hub collector and are
		// passed on as they are.
		String eventhubName = "";
		String consumerGroup = "";

		JSONObject responseData = new JSONObject();
		AdventNetResourceBundle resourceBundle = ResourceBundleMgr.getInstance().getBundle(request);
		AADDSConfigHandlerAPI aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(resourceBundle);

		// The three-step reply here (message, log, early return) is repeated in every handler of
		// this class.
		if(request.getParameter("JSONString") == null){
			responseData.put("message", resourceBundle.handleGetObject("adap.azureadds.field_missing", new String[] {"JSONString"}));
			LOGGER.severe("addAzureADDS: 'JSONString' missing in request");
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
			return;
		}
		
		JSONObject requestData = new JSONObject(request.getParameter("JSONString"));
		
		// getString and getLong throw JSONException when a key is absent, and nothing here catches
		// it, so the caller receives the exception.
		String domainName = requestData.getString("domainName");
		Long collectionType = requestData.getLong("EVENT_COLLECTION_TYPE");
		String connectionString;

		// The event hub collector needs a hub name, a consumer group and the event hub connection
		// string. Any other type uses only the storage connection string.
		if(collectionType.equals(AzureConstants.EVENTHUB_COLLECTOR)){
			eventhubName = requestData.getString("EVENTHUB_NAME");
			consumerGroup = requestData.getString("EVENTHUB_CONSUMER_GROUP");
			connectionString = requestData.getString("EVENTHUB_CONNECTION_STRING");	
		} else {
			connectionString = requestData.getString("STORAGE_CONNECTION_STRING");
		}

		// The local response object is replaced by the API's result, and the trailing true is
		// passed only on add.
		responseData = aaddsConfigHandlerAPI.addAzureADDSDomain(domainName, eventhubName, consumerGroup, connectionString, collectionType, true);
		JsonResponse.getInstance().sendResponse(response, responseData.toString());
	}

	public void editAzureADDS(HttpServletRequest request, HttpServletResponse response){

		AdventNetResourceBundle resourceBundle = ResourceBundleMgr.getInstance().getBundle(request);
		AADDSConfigHandlerAPI aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(resourceBundle);
		JSONObject responseData = new JSONObject();
		
		String eventhubName = "";
		String consumerGroup = "";

		if(request.getParameter("JSONString") == null){
			responseData.put("message", resourceBundle.handleGetObject("adap.azureadds.field_missing", new String[] {"JSONString"}));
			LOGGER.severe("editAzureADDS: 'JSONString' missing in request");
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
			return;
		}
		
		JSONObject requestData = new JSONObject(request.getParameter("JSONString"));
		
		String domainName = requestData.getString("domainName");
		Long collectionType = requestData.getLong("EVENT_COLLECTION_TYPE");
		String connectionString;

		if(collectionType.equals(AzureConstants.EVENTHUB_COLLECTOR)){
			eventhubName = requestData.getString("EVENTHUB_NAME");
			consumerGroup = requestData.getString("EVENTHUB_CONSUMER_GROUP");
			connectionString = requestData.getString("EVENTHUB_CONNECTION_STRING");	
		} else {
			connectionString = requestData.getString("STORAGE_CONNECTION_STRING");
		}

		// Edit takes the same fields as add but passes no trailing flag.
		responseData = aaddsConfigHandlerAPI.editAzureADDSDomain(domainName, eventhubName, consumerGroup, connectionString, collectionType);

		JsonResponse.getInstance().sendResponse(response, responseData.toString());
	}

	public void deleteAzureADDS(HttpServletRequest request, HttpServletResponse response){

		AdventNetResourceBundle resourceBundle = ResourceBundleMgr.getInstance().getBundle(request);
		AADDSConfigHandlerAPI aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(resourceBundle);
		JSONObject responseData = new JSONObject();

		if(request.getParameter("JSONString") == null){
			responseData.put("message", resourceBundle.handleGetObject("adap.azureadds.field_missing", new String[] {"JSONString"}));
			LOGGER.severe("deleteAzureADDS: 'JSONString' missing in request");
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
			return;
		}
		
		JSONObject requestData = new JSONObject(request.getParameter("JSONString"));
		
		String domainName = requestData.getString("domainName");

		// Only the domain name is needed to delete.
		responseData = aaddsConfigHandlerAPI.deleteAzureADDSDomain(domainName);
		JsonResponse.getInstance().sendResponse(response, responseData.toString());
	}

	public void getAzureADDSDetails(HttpServletRequest request, HttpServletResponse response){

		AdventNetResourceBundle resourceBundle = ResourceBundleMgr.getInstance().getBundle(request);
		AADDSConfigHandlerAPI aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(resourceBundle);
		JSONObject responseData = new JSONObject();

		if(request.getParameter("JSONString") == null){
			responseData.put("message", resourceBundle.handleGetObject("adap.azureadds.field_missing", new String[] {"JSONString"}));
			LOGGER.severe("getAzureADDSDetails: 'JSONString' missing in request");
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
			return;
		}

		JSONObject requestData = new JSONObject(request.getParameter("JSONString"));
		String domainName = requestData.getString("domainName");

		// Returns the stored details for one domain, keyed by its name.
		responseData = aaddsConfigHandlerAPI.getAzureADDSDomainDetails(domainName);
		JsonResponse.getInstance().sendResponse(response, responseData.toString());
	}

	public void getAzureADDSDomainStatus(HttpServletRequest request, HttpServletResponse response){

		JSONObject responseData = new JSONObject();
		AdventNetResourceBundle resourceBundle = ResourceBundleMgr.getInstance().getBundle(request);
		AADDSConfigHandlerAPI aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(resourceBundle);

		if(request.getParameter("JSONString") == null){
			responseData.put("message", resourceBundle.handleGetObject("adap.azureadds.field_missing", new String[] {"JSONString"}));
			LOGGER.severe("getAzureADDSDomainStatus: 'JSONString' missing in request");
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
			return;
		}

		JSONObject requestData = new JSONObject(request.getParameter("JSONString"));
		String domainName = requestData.getString("domainName");

		// Status is looked up by domain name alone, and the API's object is sent as is.
		responseData = aaddsConfigHandlerAPI.getAzureADDSDomainStatus(domainName);
		JsonResponse.getInstance().sendResponse(response, responseData.toString());
	}
}
