/*
 * Hands out one lazily created service object per SoM feature, ten in all, each picked by server
 * role from the class names in SoMFactoryConstant. Every getter follows the same path. If its
 * static field is still null, it asks SyMUtil whether this is a probe server and then whether it
 * is a summary server. It then loads the matching class by name, creates an instance and caches
 * it, and later calls return the cached object without asking again. Load errors are logged and
 * leave the field null, so callers must handle a null return.
 */
package com.me.dc.som.factory;

import com.me.dc.som.api.v1.service.SoMSettingsService;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import static com.me.dc.som.factory.SoMFactoryConstant.*;

public class SoMServiceFactoryProvider {

	private static Logger somLogger = Logger.getLogger("SoMLogger");
	/**
	 * Each field holds the cached instance for one getter and stays null until that getter
	 * succeeds. Nothing clears these fields, so the choice made on the first successful call lasts
	 * for the life of the class.
	 */
	private static SoMDomainService somDomainService = null;
	private static SoMDashboardService somDashboardService = null;
	private static RemoteOfficeService remoteOfficeService = null;	
	private static SoMComputerService somComputerService = null;
	private static SoMPolicyService somPolicyService = null;
	private static AgentSettingsService agentSettingsService = null;
	private static SoMService somService = null;
	private static SoMSettingsService somSettingsService = null;
	private static SoMDomainTreeService somDomainTreeService = null;
	private static SoMSelectedComputerService somSelectedComputerService = null;

	/**
	 * Example: on a summary server the first call loads SSSoMDomainServiceImpl and stores it. A
	 * second call skips the role checks and returns that same object.
	 */
	public static SoMDomainService getSoMDomainService() {
		try {
			if (somDomainService == null) {
				if (SyMUtil.isProbeServer()) {
					somDomainService = (SoMDomainService) Class.forName(PS_SOM_DOMAIN_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somDomainService = (SoMDomainService) Class.forName(SS_SOM_DOMAIN_SERVICE).newInstance();
				} else {
					somDomainService = (SoMDomainService) Class.forName(DC_SOM_DOMAIN_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMDomainServiceObject", e);
		}
		return somDomainService;
	}

	/**
	 * Only the three listed reflection exceptions are caught. A ClassCastException from a class
	 * that does not implement SoMDomainTreeService, or an exception thrown by its constructor,
	 * passes out of this method.
	 */
	public static SoMDomainTreeService getSoMDomainTreeService() {
		try {
			if (somDomainTreeService == null) {
				if (SyMUtil.isProbeServer()) {
					somDomainTreeService = (SoMDomainTreeService) Class.forName(PS_SOM_DOMAIN_TREE_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somDomainTreeService = (SoMDomainTreeService) Class.forName(SS_SOM_DOMAIN_TREE_SERVICE).newInstance();
				} else {
					somDomainTreeService = (SoMDomainTreeService) Class.forName(DC_SOM_DOMAIN_TREE_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMDomainTreeServiceObject", e);
		}
		return somDomainTreeService;
	}

	/**
	 * A failed load is not remembered: the field stays null, so each later call repeats the role
	 * checks and the class lookup and logs again.
	 */
	public static SoMDashboardService getSoMDashboardService() {
		try {
			if (somDashboardService == null) {
				if (SyMUtil.isProbeServer()) {
					somDashboardService = (SoMDashboardService) Class.forName(PS_SOM_DASHBOARD_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somDashboardService = (SoMDashboardService) Class.forName(SS_SOM_DASHBOARD_SERVICE).newInstance();
				} else {
					somDashboardService = (SoMDashboardService) Class.forName(DC_SOM_DASHBOARD_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMDashboardServiceObject", e);
		}
		return somDashboardService;
	}

	/**
	 * Probe is tested before summary, so a server reporting both roles receives the PS
	 * implementation.
	 */
	public static RemoteOfficeService getRemoteOfficeService() {
		try {
			if (remoteOfficeService == null) {
				if (SyMUtil.isProbeServer()) {
					remoteOfficeService = (RemoteOfficeService) Class.forName(PS_SOM_REMOTEOFFICE_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					remoteOfficeService = (RemoteOfficeService) Class.forName(SS_SOM_REMOTEOFFICE_SERVICE).newInstance();
				} else {
					remoteOfficeService = (RemoteOfficeService) Class.forName(DC_SOM_REMOTEOFFICE_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting RemoteOfficeServiceObject", e);
		}
		return remoteOfficeService;
	}	
	
	/**
	 * The cached object is shared by all callers, so any state the computer service keeps is
	 * shared as well.
	 */
	public static SoMComputerService getSoMComputerService() {
		try {
			if (somComputerService == null) {
				if (SyMUtil.isProbeServer()) {
					somComputerService = (SoMComputerService) Class.forName(PS_SOM_COMPUTER_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somComputerService = (SoMComputerService) Class.forName(SS_SOM_COMPUTER_SERVICE).newInstance();
				} else {
					somComputerService = (SoMComputerService) Class.forName(DC_SOM_COMPUTER_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMComputerServiceObject", e);
		}
		return somComputerService;
	}

	/**
	 * Kept separate from getSoMComputerService, because the two getters load different classes and
	 * cache them in different fields.
	 */
	public static SoMSelectedComputerService getSoMSelectedComputerService() {
		try {
			if (somSelectedComputerService == null) {
				if (SyMUtil.isProbeServer()) {
					somSelectedComputerService = (SoMSelectedComputerService) Class.forName(PS_SOM_SELECT_COMPUTER_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somSelectedComputerService = (SoMSelectedComputerService) Class.forName(SS_SOM_SELECT_COMPUTER_SERVICE).newInstance();
				}
                else {
					somSelectedComputerService = (SoMSelectedComputerService) Class.forName(DC_SOM_SELECT_COMPUTER_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMSelectedComputerServiceObject", e);
		}
		return somSelectedComputerService;
	}

	/**
	 * Returns the policy service, which is distinct from the policy DAO that SoMDaoFactoryProvider
	 * supplies from its own constants.
	 */
	public static SoMPolicyService getSoMPolicyService() {
		try {
			if (somPolicyService == null) {
				if (SyMUtil.isProbeServer()) {
					somPolicyService = (SoMPolicyService) Class.forName(PS_SOM_POLICY_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somPolicyService = (SoMPolicyService) Class.forName(SS_SOM_POLICY_SERVICE).newInstance();
				} else {
					somPolicyService = (SoMPolicyService) Class.forName(DC_SOM_POLICY_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMPolicyServiceObject", e);			
		}
		return somPolicyService;
	}
	
	/**
	 * The DC class is the fallback whenever neither role check is true.
	 */
	public static AgentSettingsService getAgentSettingsService() {
		try {
			if (agentSettingsService == null) {
				if (SyMUtil.isProbeServer()) {
					agentSettingsService = (AgentSettingsService) Class.forName(PS_SOM_AGENTSETTINGS_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					agentSettingsService = (AgentSettingsService) Class.forName(SS_SOM_AGENTSETTINGS_SERVICE).newInstance();
				} else {
					agentSettingsService = (AgentSettingsService) Class.forName(DC_SOM_AGENTSETTINGS_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting AgentSettingsServiceObject", e);			
		}
		return agentSettingsService;
	}
	
	/**
	 * The class is chosen once and is not checked again if the server role later changes.
	 */
	public static SoMService getSoMService() {
		try {
			if (somService == null) {
				if (SyMUtil.isProbeServer()) {
					somService = (SoMService) Class.forName(PS_SOM_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somService = (SoMService) Class.forName(SS_SOM_SERVICE).newInstance();
				} else {
					somService = (SoMService) Class.forName(DC_SOM_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMServiceObject", e);			
		}
		return somService;
	}
	
	/**
	 * Unlike the other getters, the probe branch loads DC_SOM_SETTINGS_SERVICE. Since
	 * PS_SOM_SETTINGS_SERVICE names the same class, probe and DC servers get the same
	 * implementation.
	 */
	public static SoMSettingsService getSoMSettingsService() {
		try {
			if (somSettingsService == null) {
				if (SyMUtil.isProbeServer()) {
					somSettingsService = (SoMSettingsService) Class.forName(DC_SOM_SETTINGS_SERVICE).newInstance();
				}
				else if (SyMUtil.isSummaryServer()) {
					somSettingsService = (SoMSettingsService) Class.forName(SS_SOM_SETTINGS_SERVICE).newInstance();
				} else {
					somSettingsService = (SoMSettingsService) Class.forName(DC_SOM_SETTINGS_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			somLogger.log(Level.SEVERE, "Exception in getting SoMServiceObject", e);			
		}
		return somSettingsService;
	}
	
}
