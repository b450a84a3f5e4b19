/*
 * Supplies one SoMPolicyDao per process, choosing among three implementations named in
 * SoMFactoryConstant and loading the chosen class by name. The probe-server check runs before the
 * summary-server check, and any other role gets the DC class.
 */
package com.me.dc.som.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import static com.me.dc.som.factory.SoMFactoryConstant.DC_SOM_POLICY_DAO_IMPL;
import static com.me.dc.som.factory.SoMFactoryConstant.PS_SOM_POLICY_DAO_IMPL;
import static com.me.dc.som.factory.SoMFactoryConstant.SS_SOM_POLICY_DAO_IMPL;

public class SoMDaoFactoryProvider {

	private static Logger somLogger = Logger.getLogger("SoMLogger");
	private static SoMPolicyDao somPolicyDao = null;

	public static SoMPolicyDao getSoMPolicyDao() {
		try {
			// The server role is checked only while nothing is cached. If loading fails, the error
			// is logged, null is returned and the next call tries again.
			if (somPolicyDao == null) {
				if (SyMUtil.isProbeServer()) {
					somPolicyDao = (SoMPolicyDao) Class.forName(PS_SOM_POLICY_DAO_IMPL).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somPolicyDao = (SoMPolicyDao) Class.forName(SS_SOM_POLICY_DAO_IMPL).newInstance();
				} else {
					somPolicyDao = (SoMPolicyDao) Class.forName(DC_SOM_POLICY_DAO_IMPL).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMPolicyDaoObject", e);			
		}
		return somPolicyDao;
	}
}
