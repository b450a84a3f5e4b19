package com.adventnet.sym.server.tools;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Records of the remote tools: how often each feature is used (METrackParams rows PARAM_NAME,
 * PARAM_VALUE as a count) and when a remote desktop client left (RDSClientDetails).
 */
public class RDSUtil {

	private static final Logger LOGGER = Logger.getLogger("RDSLogger");

	/** Adds one to the use count of the feature. */
	public static synchronized void incrementMETrackParamValues(String paramName) {
		try {
			Criteria crit = new Criteria(Column.getColumn("METrackParams", "PARAM_NAME"), paramName, 0);
			DataObject dobj = SyMUtil.getPersistence().get("METrackParams", crit);
			if (dobj.isEmpty()) {
				Row row = new Row("METrackParams");
				row.set("PARAM_NAME", paramName);
				row.set("PARAM_VALUE", "1");
				dobj.addRow(row);
				SyMUtil.getPersistence().add(dobj);
			} else {
				Row row = dobj.getFirstRow("METrackParams");
				long count = Long.parseLong(String.valueOf(row.get("PARAM_VALUE")));
				row.set("PARAM_VALUE", String.valueOf(count + 1));
				dobj.updateRow(row);
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot count use of " + paramName, e);
		}
	}

	/** Stores now as the time the remote desktop client (agent or viewer) disconnected. */
	public static void updateDisconnectionTime(String clientType, Long clientId) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("RDSClientDetails", "CLIENT_ID"), clientId, 0)
				.and(new Criteria(Column.getColumn("RDSClientDetails", "CLIENT_TYPE"), clientType, 0));
		DataObject dobj = SyMUtil.getPersistence().get("RDSClientDetails", crit);
		Row row;
		if (dobj.isEmpty()) {
			row = new Row("RDSClientDetails");
			row.set("CLIENT_ID", clientId);
			row.set("CLIENT_TYPE", clientType);
			row.set("DISCONNECTED_TIME", System.currentTimeMillis());
			dobj.addRow(row);
			SyMUtil.getPersistence().add(dobj);
		} else {
			row = dobj.getFirstRow("RDSClientDetails");
			row.set("DISCONNECTED_TIME", System.currentTimeMillis());
			dobj.updateRow(row);
			SyMUtil.getPersistence().update(dobj);
		}
	}
}
