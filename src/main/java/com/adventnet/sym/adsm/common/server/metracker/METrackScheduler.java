/*
 * Implements the ZCDataHandler callbacks by handing uploadData to a scheduler class of the same
 * simple name in another package. uploadODData does nothing, and getInstallationDetails returns
 * null.
 */
package com.adventnet.sym.adsm.common.server.metracker;

import com.me.tools.zcutil.ZCDataHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class METrackScheduler implements ZCDataHandler {
	
	private static Logger out = Logger.getLogger("ADSLogger");
	
	/* (non-Javadoc)
	 * @see com.me.tools.zcutil.ZCDataHandler#uploadData()
	 */
	public void uploadData() {
		try {
			com.calvodex.adssp.server.metrack.METrackScheduler scheduler = new com.calvodex.adssp.server.metrack.METrackScheduler();
			scheduler.uploadData();
		}catch (Exception e) {
			// Any exception is logged at INFO with only its message, so it never reaches the
			// caller.
			out.log(Level.INFO, e.getMessage());
		}
	}
	/* (non-Javadoc)
	 * @see com.me.tools.zcutil.ZCDataHandler#uploadODData(long)
	 */
	public void uploadODData(long timeInDays) {
	}

	@Override
	public Properties getInstallationDetails() {
		return null;

	}	
	
}
