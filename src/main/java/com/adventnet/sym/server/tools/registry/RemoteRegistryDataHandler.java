package com.adventnet.sym.server.tools.registry;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Map;

import org.json.JSONObject;

/** Server side of the remote registry tool. */
public class RemoteRegistryDataHandler {

	private static RemoteRegistryDataHandler instance;

	public static synchronized RemoteRegistryDataHandler getInstance() {
		if (instance == null) {
			instance = new RemoteRegistryDataHandler();
		}
		return instance;
	}

	/** Counts the use of the registry operation (by its request code). */
	public void incrementMETrackValues(Integer requestCode) {
		RDSUtil.incrementMETrackParamValues("Registry_" + requestCode);
	}

	/**
	 * Records a registry export the web client started (RegistryExportDetails: session, computer,
	 * customer, web client, the key exported from requestData, start time).
	 */
	public void addExportEntrytoDB(Map dataHash, JSONObject jsonData) throws Exception {
		JSONObject requestData = new JSONObject(jsonData.getString("requestData"));
		DataObject dobj = SyMUtil.getPersistence().constructDataObject();
		Row row = new Row("RegistryExportDetails");
		row.set("SESSION_ID", String.valueOf(dataHash.get("SESSION_ID")));
		row.set("RESOURCE_ID", dataHash.get("RESOURCE_ID"));
		row.set("CUSTOMER_ID", dataHash.get("CUSTOMER_ID"));
		row.set("WEBCLIENT_ID", dataHash.get("WEBCLIENT_ID"));
		row.set("ROOT_KEY", requestData.optString("ROOT_KEY", null));
		row.set("SUB_KEY", requestData.optString("SUB_KEY", null));
		row.set("START_TIME", System.currentTimeMillis());
		dobj.addRow(row);
		SyMUtil.getPersistence().add(dobj);
	}
}
