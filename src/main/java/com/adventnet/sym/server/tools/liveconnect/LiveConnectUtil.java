package com.adventnet.sym.server.tools.liveconnect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live-connect status reported by each computer's agent (kept in memory by computer id) and
 * the parts of the messages the tools send to the web client.
 */
public class LiveConnectUtil {

	private static LiveConnectUtil instance;
	private final Map<Long, LiveConnectToolStatus> statusCache = new ConcurrentHashMap<>();

	public static synchronized LiveConnectUtil getInstance() {
		if (instance == null) {
			instance = new LiveConnectUtil();
		}
		return instance;
	}

	public void updateToolStatus(Long resourceId, LiveConnectToolStatus status) {
		statusCache.put(resourceId, status);
	}

	/** The last status the computer reported, or null when none is known. */
	public LiveConnectToolStatus getToolStatusFromCache(Long resourceId) {
		return statusCache.get(resourceId);
	}

	/** The users signed in on the computer at its last report. */
	public JSONArray getUserNames(Long resourceId) {
		LiveConnectToolStatus status = statusCache.get(resourceId);
		return status == null ? new JSONArray() : new JSONArray(status.getUserNames());
	}

	/** The header of a message: its id, a status code and the tool it belongs to. */
	public JSONObject getJSONHeaderObject(String msgId, int status, String toolName) throws JSONException {
		JSONObject header = new JSONObject();
		header.put("MsgId", msgId);
		header.put("Status", status);
		header.put("Tool", toolName);
		return header;
	}

	/** The notice shown with a message: title, icon and text. */
	public JSONObject getMessageSettings(String title, String image, String message) throws JSONException {
		JSONObject settings = new JSONObject();
		settings.put("Title", title);
		settings.put("Image", image);
		settings.put("Message", message);
		return settings;
	}
}
