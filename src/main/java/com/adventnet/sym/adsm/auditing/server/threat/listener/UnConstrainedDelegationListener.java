/*
 * Converts OBJECT_ATTRIBUTE_VALUE in the default listener's threat detail row into the flag string
 * that UserAttributeUtil.getUserFlagString builds from it.
 */
package com.adventnet.sym.adsm.auditing.server.threat.listener;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class UnConstrainedDelegationListener extends DefaultThreatListener {

	private static final Logger LOGGER = Logger.getLogger(UnConstrainedDelegationListener.class.getName());
	
	@Override
	public Row getThreatDetailsRow(HashMap<String, Object> eventData, Row threatRow) {
		Row threatDetailRow = super.getThreatDetailsRow(eventData, threatRow);
		// If the value is missing or the conversion throws, the exception is only logged and the
		// row keeps the superclass's value.
		try {		
			String attributeValue = UserAttributeUtil.getUserFlagString(threatDetailRow.get("OBJECT_ATTRIBUTE_VALUE").toString());
			threatDetailRow.set("OBJECT_ATTRIBUTE_VALUE", attributeValue);
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, LOGGER);
		}
		return threatDetailRow;
	}
	
	
}
