/*
 * Replaces the LOGON_TYPE code in the default listener's threat detail row with the text that
 * EventVariablesAPI returns for that code.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.logging.Logger;

public class SilverTicketListener extends DefaultThreatListener {

	private static final Logger LOGGER = Logger.getLogger(SilverTicketListener.class.getName());

	@Override
	public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow) {
		Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
		// Any failure, such as a missing LOGON_TYPE value making toString throw, is only logged,
		// so the superclass row is still returned with its original code.
		try {
			String logonTypeText = EventVariablesAPI.getInstance().getLogonTypeCodeText(threatDetailRow.get("LOGON_TYPE").toString());
			threatDetailRow.set("LOGON_TYPE", logonTypeText);
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, LOGGER);
		}
		return threatDetailRow;
	}
}
