/*
 * Fully qualified class names that SoMServiceFactoryProvider and SoMDaoFactoryProvider load by
 * reflection. Each feature has three entries: PS is loaded on a probe server, SS on a summary
 * server, and DC when the server is neither, with the PS and SS classes kept under the
 * summaryserver.probe and summaryserver.summary packages. Because the names are plain strings,
 * renaming or moving a class without updating its entry only shows up at runtime, as a logged
 * ClassNotFoundException and a null result.
 */
package com.me.dc.som.factory;

public class SoMFactoryConstant {

	/**
	 * Each name must resolve to a class with a public no-argument constructor that implements the
	 * matching service type, because the providers call newInstance and cast the result.
	 */
	public static final String DC_SOM_DOMAIN_SERVICE = "com.me.dc.som.api.v1.service.SoMDomainServiceImpl";
	public static final String PS_SOM_DOMAIN_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMDomainServiceImpl";
	public static final String SS_SOM_DOMAIN_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMDomainServiceImpl";
	
	/**
	 * Domain tree services form a group separate from the domain services above, and the provider
	 * looks each group up through its own getter.
	 */
	public static final String DC_SOM_DOMAIN_TREE_SERVICE = "com.me.dc.som.api.v1.service.SoMDomainTreeServiceImpl";
	public static final String PS_SOM_DOMAIN_TREE_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMDomainTreeServiceImpl";
	public static final String SS_SOM_DOMAIN_TREE_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMDomainTreeServiceImpl";
	
	public static final String DC_SOM_DASHBOARD_SERVICE = "com.me.dc.som.api.v1.service.SoMDashboardServiceImpl";
	public static final String PS_SOM_DASHBOARD_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMDashboardServiceImpl";
	public static final String SS_SOM_DASHBOARD_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMDashboardServiceImpl";
	
	public static final String DC_SOM_REMOTEOFFICE_SERVICE = "com.me.dc.som.api.v1.service.RemoteOfficeServiceImpl";
	public static final String PS_SOM_REMOTEOFFICE_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSRemoteOfficeServiceImpl";
	public static final String SS_SOM_REMOTEOFFICE_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSRemoteOfficeServiceImpl";
	
	/**
	 * Computer and selected-computer services are separate entries, and the provider caches them
	 * in separate fields.
	 */
	public static final String DC_SOM_COMPUTER_SERVICE = "com.me.dc.som.api.v1.service.SoMComputerServiceImpl";
	public static final String PS_SOM_COMPUTER_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMComputerServiceImpl";
	public static final String SS_SOM_COMPUTER_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMComputerServiceImpl";
	
	public static final String DC_SOM_SELECT_COMPUTER_SERVICE = "com.me.dc.som.api.v1.service.SoMSelectedComputerServiceImpl";
	public static final String PS_SOM_SELECT_COMPUTER_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMSelectedComputerServiceImpl";
	public static final String SS_SOM_SELECT_COMPUTER_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMSelectedComputerServiceImpl";
	
	public static final String DC_SOM_POLICY_SERVICE = "com.me.dc.som.api.v1.service.SoMPolicyServiceImpl";
	public static final String PS_SOM_POLICY_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMPolicyServiceImpl";
	public static final String SS_SOM_POLICY_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMPolicyServiceImpl";
	
	/**
	 * Like the other groups, the three names here differ in package and in a PS or SS prefix added
	 * to the simple class name.
	 */
	public static final String DC_SOM_AGENTSETTINGS_SERVICE = "com.me.dc.som.api.v1.service.AgentSettingsServiceImpl";
	public static final String PS_SOM_AGENTSETTINGS_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSAgentSettingsServiceImpl";
	public static final String SS_SOM_AGENTSETTINGS_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSAgentSettingsServiceImpl";
	
	public static final String DC_SOM_SERVICE = "com.me.dc.som.api.v1.service.SoMServiceImpl";
	public static final String PS_SOM_SERVICE = "com.me.dc.som.summaryserver.probe.api.v1.service.PSSoMServiceImpl";
	public static final String SS_SOM_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMServiceImpl";
	
	/**
	 * The PS entry names the same class as the DC entry, so a probe server runs the DC settings
	 * implementation.
	 */
	public static final String DC_SOM_SETTINGS_SERVICE = "com.me.dc.som.api.v1.service.SoMSettingsServiceImpl";
	public static final String PS_SOM_SETTINGS_SERVICE = "com.me.dc.som.api.v1.service.SoMSettingsServiceImpl";
	public static final String SS_SOM_SETTINGS_SERVICE = "com.me.dc.som.summaryserver.summary.api.v1.service.SSSoMSettingsServiceImpl";
	
	/**
	 * These DAO entries are read by SoMDaoFactoryProvider rather than by the service provider, and
	 * each class must implement SoMPolicyDao.
	 */
	public static final String DC_SOM_POLICY_DAO_IMPL = "com.me.dc.som.core.SoMPolicyDAOUtil";
	public static final String PS_SOM_POLICY_DAO_IMPL = "com.me.dc.som.summaryserver.probe.core.PSSoMPolicyDAOUtil";
	public static final String SS_SOM_POLICY_DAO_IMPL = "com.me.dc.som.summaryserver.summary.core.SSSoMPolicyDAOUtil";
}
