package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help desk's configuration database, over its JSON REST API: relationship types, and the
 * relationships of a configuration item (CI). Requests carry the API key in the authtoken header and
 * their input as the input_data parameter.
 */
public class SDPService implements TPIService {

	private final String serverUrl;
	private final String apiKey;
	private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

	/** @param serverUrl e.g. https://helpdesk:8080, without a trailing slash */
	public SDPService(String serverUrl, String apiKey) {
		this.serverUrl = serverUrl;
		this.apiKey = apiKey;
	}

	/** The relationship types, each with its id, name and inverse_type. */
	public JSONArray getRelationshipTypes(JSONObject input) throws TPIException {
		JSONObject response = new JSONObject(send("GET", "/api/v3/cmdb/relationship_types", input));
		return response.optJSONArray("relationship_types") == null ? new JSONArray() : response.getJSONArray("relationship_types");
	}

	/** The parent CI's relationships: "childCIID_relationshipTypeID" to the relationship ID. */
	public Map<String, String> getRelationships(String parentCIID) throws TPIException {
		JSONObject response = new JSONObject(send("GET", "/api/v3/cmdb/" + parentCIID + "/relationships", null));
		Map<String, String> relationships = new HashMap<>();
		JSONArray list = response.optJSONArray("ci_relationships");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject relationship = list.getJSONObject(i);
			relationships.put(relationship.getJSONObject("child_ci").get("id") + "_" + relationship.getJSONObject("type").get("id"),
					String.valueOf(relationship.get("id")));
		}
		return relationships;
	}

	/** The response text of adding the relationships in input (ci_relationships) to the parent CI. */
	public String addRelationship(JSONObject input, String parentCIID) throws TPIException {
		return send("POST", "/api/v3/cmdb/" + parentCIID + "/relationships", input);
	}

	/**
	 * Deletes the relationship of the parent CI; the relationship ID when the help desk reports
	 * success, else null. The third argument (empty from every caller) is not sent.
	 */
	public String deleteRelationship(String relID, String parentCIID, String unused) {
		try {
			JSONObject response = new JSONObject(send("DELETE", "/api/v3/cmdb/" + parentCIID + "/relationships/" + relID, null));
			JSONObject status = response.optJSONObject("response_status");
			return status != null && "success".equalsIgnoreCase(status.optString("status")) ? relID : null;
		} catch (Exception e) {
			return null;
		}
	}

	private String send(String method, String path, JSONObject input) throws TPIException {
		String query = input == null ? "" : "?input_data=" + URLEncoder.encode(input.toString(), StandardCharsets.UTF_8);
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(serverUrl + path + query)).header("authtoken", apiKey)
					.header("Accept", "application/json").method(method, HttpRequest.BodyPublishers.noBody()).timeout(Duration.ofSeconds(60)).build();
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			// A refused request (4xx) still carries its response_status, which the callers read.
			if (response.statusCode() >= 500 || response.statusCode() == 401 || response.statusCode() == 403) {
				throw new TPIException(method + " " + path + " answered " + response.statusCode());//No I18N
			}
			return response.body();
		} catch (TPIException e) {
			throw e;
		} catch (Exception e) {
			throw new TPIException(method + " " + path + " failed: " + e.getMessage(), e);//No I18N
		}
	}
}
