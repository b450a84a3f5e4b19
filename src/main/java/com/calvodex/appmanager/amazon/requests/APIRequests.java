/*
 * Builds, signs and sends one AWS service API request, then sorts the reply into properties that
 * callers read. A caller sets the service, method, canonical URI, headers, query parameters,
 * credentials, region and payload. It then calls getResponse, which resolves the host, builds the
 * query string, has AmazonRequestsV4Signing produce the signed headers and sends everything
 * through CloudUtility.getResponse. The returned Properties are tagged as XML or JSON and filed
 * either under "response" or as an "errorResponse", with an "EmptyResponse" marker for lookups
 * that found nothing. Any error body is then parsed for Code and Message.
 */
package com.calvodex.appmanager.amazon.requests;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.amazon.constants.AmazonHosts;
import com.calvodex.appmanager.amazon.constants.ElasticContainerServiceConstants;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class APIRequests {

	/*AWS request variables*/
    private String accessKey;
	private String secretAccessKey;
	private String region;
	private String uri;
	private String serviceName;
	private String host;
	private String httpRequestMethodName;
	private Object payload;
	private String canonicalUri;
	private String responseType;
	private Properties apiResponse;
	private SortedMap<String, String> requestHeaders;
	private SortedMap<String, String> requestParameters;
	/**
	 * Keyed by host; updateHostDetails stores the ProxyUtil.proxyCheck result here and getResponse
	 * hands the whole map to CloudUtility.getResponse.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	/**
	 * Matched by substring against each query key in getUri: a key contained in this string gets
	 * its value percent-encoded, and a non-empty value also sets doNotEncodeURL when sending.
	 */
	private String encodedParams = "";
	
	public APIRequests(){
		
	}
	
	/**
	 * Only this constructor fills in defaults. The no-arg constructor and getInstance leave the
	 * header and parameter maps null, so callers must set them before addQueryParam, getUri or
	 * getResponse.
	 */
	public APIRequests(String serviceName, String httpRequestMethodName, String canonicalUri, SortedMap<String, String> requestHeaders, SortedMap<String, String> requestParameters, String uri) {
		this.serviceName = serviceName;
		this.httpRequestMethodName = httpRequestMethodName;
		this.requestHeaders = requestHeaders;
		this.requestParameters = requestParameters;
		this.canonicalUri = canonicalUri;
		this.uri = uri;
		setValuesForOptionalParams();
	}
	
	public static APIRequests getInstance(){
		return new APIRequests();
	}
	
	public void setAWSCredentials(String accessKey, String secretAccessKey){
		this.accessKey = accessKey;
		this.secretAccessKey = secretAccessKey;
	}

	public Properties getApiResponse() {
		return apiResponse;
	}

	public void setApiResponse(Properties apiResponse) {
		this.apiResponse = apiResponse;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
	
	public Object getPayload() {
		return payload;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public void setRequestHeaders(SortedMap<String, String> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}
	
	public void setRequestParameters(SortedMap<String, String> requestParameters) {
		this.requestParameters = requestParameters;
	}
	
	public SortedMap<String, String> getQueryParameters() {
		return requestParameters;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * The map is sorted, so parameters reach the URI and the signature in key order, not in the
	 * order they were added.
	 */
	public void addQueryParam(String key, String value){
		requestParameters.put(key, value);
	}
	
	/**
	 * Defaults the path to "/" and creates empty sorted maps, so later code can iterate and put
	 * without null checks.
	 */
	private void setValuesForOptionalParams(){
		if(StringUtils.isBlank(canonicalUri)){
			canonicalUri = "/";
		}
		if(requestHeaders == null){
			requestHeaders = new TreeMap<>();
		}
		if(requestParameters == null){
			requestParameters = new TreeMap<>();
		}
		if(apiResponse == null){
			apiResponse = new Properties();
		}
	}
	
	/**
	 * An explicitly set host wins; otherwise it is looked up from service and region. This must
	 * run before signing so that "host" is among the signed headers.
	 */
	private void updateHostDetails(){
		if(StringUtils.isBlank(host)){
			host = AmazonHosts.getHost(serviceName, region);
		}
		requestHeaders.put("host", host);
		proxyChecks.put(host, ProxyUtil.proxyCheck(host));
	}
	
	/**
	 * Returns "?k1=v1&k2=v2" in sorted key order, or "" with no parameters. Only keys listed in
	 * encodedParams are encoded, with "+" turned into "%20" and "*" into "%2A". For example,
	 * {Action=Describe, Name=a b} with encodedParams "Name" gives "?Action=Describe&Name=a%20b".
	 * An entry that fails to encode is logged and left out.
	 */
	public String getUri() {
		if (!requestParameters.isEmpty()) {
			StringJoiner path = new StringJoiner("&");
			for (Map.Entry<String, String> entrySet : requestParameters.entrySet()) {
				try {
					if(StringUtils.isNotBlank(encodedParams) && encodedParams.contains(entrySet.getKey())){
						path.add(new StringBuilder().append(entrySet.getKey()).append("=").append(URLEncoder.encode(entrySet.getValue(), "UTF-8").replace("+", "%20").replace("*", "%2A")));
					}else{
						path.add(new StringBuilder().append(entrySet.getKey()).append("=").append(entrySet.getValue()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("Amazon::APIRequests::getUri()::Unable to encode query parameters::" + entrySet.getKey() + "=" + entrySet.getValue() + "::ERROR::" + e);
				}
			}
			return "?" + path;
		}
		return "";
	}
	
	/**
	 * Replaces any uri given to the constructor or the public setter, so the sent path is always
	 * the canonical URI plus the current query string.
	 */
	private void setUri(){
		this.uri = canonicalUri + getUri();
	}

	/**
	 * Returns the raw body, or null if any step throws. The order matters: the host header and the
	 * final URI must exist before the signer reads the headers and parameters.
	 */
	public String getResponse(){
		String response = null;
		try {
			updateHostDetails();
			setUri();
			AmazonRequestsV4Signing signing = new AmazonRequestsV4Signing(accessKey, secretAccessKey)
					.setRegion(region)
					.setServiceName(serviceName)
					.setHttpRequestMethodName(httpRequestMethodName)
					.setCanonicalUri(canonicalUri)
					.setQueryParameters(requestParameters)
					.setRequestHeaders(requestHeaders)
					.setRequestPayload(payload);
			Map<String, String> header = signing.getHeaders();
			Properties apiResponse = new Properties();
			if(StringUtils.isNotBlank(responseType)){
				// Accept is added after signing, so it is sent but is not listed in SignedHeaders.
				header.put("Accept", responseType);
			}
			apiResponse.put("RequestHeaders", header);
			apiResponse.put("isResponseHeadersEnabled", true);
			apiResponse.put("toCheckResponseIfError", true);
			if(payload instanceof String){
				apiResponse.put("urlEncodedPayload", payload);
			}
			// When selected values were already encoded by getUri, this flag tells the sender not
			// to encode the URL again.
			boolean doNotEncodeURL = !encodedParams.isEmpty();
			response = CloudUtility.getResponse(host, getConstantForRequestMethod(httpRequestMethodName), uri, false, -1L, proxyChecks, payload, doNotEncodeURL, apiResponse);
			this.apiResponse.putAll(apiResponse);
			// Classification runs on the local Properties, and parseErrorMessage then makes that
			// object the instance's apiResponse.
			setResponseProperties(apiResponse, response);
			parseErrorMessage(apiResponse);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Amazon::APIRequests::getResponse()::Unable to fetch response for the URI::" + host + uri + "ERROR::" + e);
		}
		return response;
	}
	
	/**
	 * The Content-Type response header decides the flags: XML if it contains "text/xml", JSON if
	 * it is exactly one of CloudConstants.JSON_RESPONSE_LIST. The flags are stored as the strings
	 * "true"/"false", which parseErrorMessage compares against. A blank body sets neither
	 * "response" nor "errorResponse".
	 */
	private void setResponseProperties(Properties apiResponse, String response){
		String responseType = CloudUtility.getValueFromResponseHeader(apiResponse.getProperty("responseHeaders"), "Content-Type");
		boolean isXMLResponse = StringUtils.isNotBlank(responseType) && responseType.contains("text/xml");
		boolean isJSONResponse = StringUtils.isNotBlank(responseType) && CloudConstants.JSON_RESPONSE_LIST.contains(responseType);
		apiResponse.put("isXMLResponse", String.valueOf(isXMLResponse));
		apiResponse.put("isJSONResponse", String.valueOf(isJSONResponse));
		if(StringUtils.isNotBlank(response)){
			// Each branch spots a lookup by ID whose reply is an empty list, such as an rds query
			// filtered by db-instance-id returning "<DBInstances/>", and reports it as
			// "EmptyResponse" instead of a normal body.
			if(checkIfResourceIsDeleted(response)){
				apiResponse.put("errorResponse", "EmptyResponse");
			} else if("rds".equals(serviceName) && "db-instance-id".equals(getQueryParameters().get("Filters.Filter.1.Name"))
					&& response.contains("<DBInstances/>")){
				apiResponse.put("errorResponse", "EmptyResponse");
			} else if("elasticbeanstalk".equals(serviceName) && getQueryParameters().containsKey("EnvironmentNames.member.1") &&
					response.contains("<Environments/>")){
				apiResponse.put("errorResponse", "EmptyResponse");
			}else if("ecs".equals(serviceName) && ElasticContainerServiceConstants.checkIfECSClusterIsDeleted(payload, response)){
				apiResponse.put("errorResponse", "EmptyResponse");
			}else if("ec2".equals(serviceName) &&
					getQueryParameters().containsKey("InstanceId.1") && response.contains("<reservationSet/>")){
				apiResponse.put("errorResponse", "EmptyResponse");
			}else{
				apiResponse.put("response", response);
			}
		}
	}
	
	/**
	 * True only for directconnect or cloudhsm with a non-empty JSONObject payload and a body
	 * exactly equal to the empty list. For these services the payload is cast, so it has to be a
	 * JSONObject.
	 */
	private boolean checkIfResourceIsDeleted(String response){
		return ("directconnect".equals(serviceName) && payload != null && !((JSONObject) payload).keySet().isEmpty() && "{\"connections\":[]}".equals(response)) ||
				("cloudhsm".equals(serviceName) && payload != null && !((JSONObject) payload).keySet().isEmpty() && "{\"Clusters\":[]}".equals(response));
	}
	
	
	/**
	 * Any method other than POST, in any letter case and including null, maps to "G".
	 */
	private static String getConstantForRequestMethod( String httpRequestMethod ){
		if( "POST".equalsIgnoreCase( httpRequestMethod ) ){
			return "P";
		}
		return "G";
	}
	
	/**
	 * Returns null for a blank body or one that fails to parse; the failure is logged, not thrown.
	 */
	public static Document getResponseAsXML(String response){
		Document document = null;
		try {
			if(StringUtils.isNotBlank(response)){
				DocumentBuilder builder  = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
				InputSource inputSource = new InputSource(new StringReader(response));
		        document = builder.parse(inputSource);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Amazon::APIRequests::getResponse()::Unable to parse XML data from response::ERROR::" + e);
		}
		return document;
	}
	
	/**
	 * Returns null for a blank body or invalid JSON.
	 */
	public static JSONObject getResponseAsJSONObject(String response){
		JSONObject jsonObject = null;
		try {
			if(StringUtils.isNotBlank(response)){
				jsonObject = new JSONObject(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Amazon::APIRequests::getResponse()::Unable to parse JSON data from response::ERROR::" + e);
		}
		return jsonObject;
	}
	
	/**
	 * Replaces the instance's apiResponse with the given properties before reading them. For XML,
	 * the first Code and Message elements are copied, and a body containing
	 * "AccessDeniedException" forces Code to "AccessDenied". For JSON, "Message" is preferred over
	 * "message", and text containing "not authorized to perform" sets Code to "AccessDenied".
	 */
	public void parseErrorMessage(Properties properties){
		try {
			setApiResponse(properties);
			String errorResponse = properties.getProperty("errorResponse");
			if(StringUtils.isNotBlank(errorResponse)){
				if("true".equals(properties.get("isXMLResponse"))){
					Document document = getResponseAsXML(errorResponse);
					if(document != null){
						NodeList codeNodes = document.getElementsByTagName("Code");
						String code = null;
						if(codeNodes.getLength() > 0){
							code = codeNodes.item(0).getTextContent();
							properties.put("Code", code);
						}
						String message = null;
						NodeList messageNodes = document.getElementsByTagName("Message");
						if(messageNodes.getLength() > 0){
							message = messageNodes.item(0).getTextContent();
							properties.put("Message", message);
						}
						if(errorResponse.contains("AccessDeniedException")){
							properties.put("Code", "AccessDenied");
						}
						AMLog.info("Amazon::APIRequests::parseErrorMessage()::Error message from response::" + code + "::" +message);
					}
				}else if("true".equals(properties.get("isJSONResponse"))){
					JSONObject jsonObject = getResponseAsJSONObject(errorResponse);
					if(jsonObject != null){
						String message;
						if (jsonObject.has("Message")) {
							message = jsonObject.optString("Message");
						} else {
							message = jsonObject.has("message") ? jsonObject.optString("message") : null;
						}
						if(StringUtils.isNotBlank(message)){
							properties.put("Message", message);
							if(message.contains("not authorized to perform")){
								properties.put("Code", "AccessDenied");
							}
						}
						AMLog.info("Amazon::APIRequests::parseErrorMessage()::Error message from response::" + message);
					}
				}
				AMLog.info("Amazon::APIRequests::parseErrorMessage()::Error response from the request::" + errorResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Amazon::APIRequests::parseErrorMessage()::Unable to parse error message from response::ERROR::" + e);
		}
	}
	
	/**
	 * Takes a string whose substrings name the query keys to encode in getUri, for example
	 * "Filter.1.Value".
	 */
	public void encodeQueryParams(String encodedParams){
		this.encodedParams = encodedParams;
	}
}
