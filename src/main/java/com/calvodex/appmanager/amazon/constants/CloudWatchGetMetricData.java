/*
 * Builds CloudWatch GetMetricData calls. The constructor fills the inherited service name, URI,
 * Action/Version parameters and a form content type. getAPIRequestObject wraps them in a POST
 * request, and the static helper turns a sorted parameter map into a URL-encoded form body.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;

public class CloudWatchGetMetricData extends AmazonAPIConstants{

	public CloudWatchGetMetricData() {
		serviceName = "monitoring";
		getAPIURI = "/";
		queryParameters.put("Action", "GetMetricData");
		queryParameters.put("Version", "2010-08-01");
		requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
	}
	
	public APIRequests getAPIRequestObject() {
		// Always POST. The inherited URI is passed in two argument positions.
		return new APIRequests(serviceName, "POST", getGetApiUri(), getRequestHeaders(), getQueryParameters(), getGetApiUri());
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}

	/**
	 * Encodes each key and value as UTF-8 and joins them as key=value pairs separated by "&", in
	 * the map's sorted key order. For example, {Action=GetMetricData, Version=2010-08-01} becomes
	 * "Action=GetMetricData&Version=2010-08-01".
	 */
	public static String getQueryParamsAsPayload(SortedMap<String, String> queryParameters) {
		StringJoiner payload = new StringJoiner("&");
		try {
			for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
				StringJoiner keyValueJoiner = new StringJoiner("=");
				keyValueJoiner.add(URLEncoder.encode(entry.getKey(), "UTF-8"));
				keyValueJoiner.add(URLEncoder.encode(entry.getValue(), "UTF-8"));
				payload.add(keyValueJoiner.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CloudWatchGetMetricData::getQueryParamsAsPayload()::Exception while encoding the query parameters::" + e.getMessage());
		}
		finally {
			// The caller's map is emptied even when encoding fails, so it cannot be reused
			// afterwards. On failure, the pairs joined before the error are still returned.
			queryParameters.clear();
		}
		return payload.toString();
	}
}
