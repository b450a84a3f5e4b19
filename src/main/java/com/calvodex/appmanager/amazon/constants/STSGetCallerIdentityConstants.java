/*
 * Builds the STS GetCallerIdentity POST and reads the account ID back from its response.
 * getAPIRequestObject sends the Action and Version parameters set in the constructor, and the
 * static getAccountIDFromResponse parses the "response" property as XML and evaluates
 * ACCOUNT_ID_XPATH against it.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Properties;

public class STSGetCallerIdentityConstants extends AmazonAPIConstants {
	
	public static final String ACCOUNT_ID_XPATH = "/GetCallerIdentityResponse/GetCallerIdentityResult/Account";

	public STSGetCallerIdentityConstants() {
		this.serviceName = "sts";
		this.getAPIURI = "/";

		this.queryParameters.put("Action", "GetCallerIdentity");
		this.queryParameters.put("Version", "2011-06-15");
	}

	public APIRequests getAPIRequestObject() {
		return new APIRequests(this.serviceName, "POST", this.getGetApiUri(), null, getQueryParameters(), getGetApiUri());
	}
	
	public static String getAccountIDFromResponse(Properties apiResponse) {
		// getProperty returns null when there is no "response" property, and that null is passed
		// on to getResponseAsXML.
		return AWSUtil.getValueForXMLPath(APIRequests.getResponseAsXML(apiResponse.getProperty("response")), ACCOUNT_ID_XPATH);
	}
	
	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}
	
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

}
