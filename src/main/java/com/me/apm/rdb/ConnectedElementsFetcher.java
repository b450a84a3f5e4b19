package com.me.apm.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains methods to fetch elements connected to each other. This
 * file will be used in fetching elements which have relation between them in
 * different entities in various places.
 */
public class ConnectedElementsFetcher {

	private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

	/**
	 * This method calls the get relationship methods of all the ITOM Modules.
	 * 
	 * @return the consolidated relationship from all the modules
	 */
	public static Map<ITOMModule, Map<Long, List<Long>>> getAllRelationships() {
		// A module is left out, not mapped to null, when its fetch fails or returns null, so
		// callers must read a missing key as no data for that module.
		Map<ITOMModule, Map<Long, List<Long>>> relationships = new HashMap<>();

		/*
		 * Get all the relationships from ADDM
		 */
		Map<Long, List<Long>> addmRelationships = getRelationshipsFromADDM();
		if (addmRelationships != null) {
			relationships.put(ITOMModule.ITOM_APM_ADDM, addmRelationships);
		}

		/*
		 * Relationships from dependent devices
		 */
		Map<Long, List<Long>> dependentDevicesRelationships = getRelationshipsFromDependentDevices();
		if (dependentDevicesRelationships != null) {
			relationships.put(ITOMModule.ITOM_APM_DEPENDENT_DEVICES, dependentDevicesRelationships);
		}

		/*
		 * Configuration Applications Running On Host
		 */
		Map<Long, List<Long>> confApplicationsRunningOnHost = getConfApplicationsRunningOnHost();
		if (confApplicationsRunningOnHost != null) {
			relationships.put(ITOMModule.ITOM_APM_CONF_APPS, confApplicationsRunningOnHost);
		}

		/*
		 * Parent Child mapper
		 */

		Map<Long, List<Long>> parentChildMapper = getRelationshipsFromParentChildMapper();
		if (parentChildMapper != null) {
			relationships.put(ITOMModule.ITOM_APM_PARENT_CHILD_MAPPER, parentChildMapper);
		}
		
		return relationships;
	}
	
	/**
	 * This method is to get the relationships from Application Dependency Mapping.
	 * It makes use of apps on servers relationships and apps to apps relationships.
	 * 
	 * @return a consolidated list of relationships from ADDM
	 */
	private static Map<Long, List<Long>> getRelationshipsFromADDM() {
		// Starts empty, so when both DAO maps are empty the result is an empty map, not null, and
		// the module is still included.
		Map<Long, List<Long>> addmRelationships = new HashMap<>();
		try {
			
			/*
			 * APPLICATION to SERVERS
			 */
			Map<Long, List<Long>> appsOnServers = RelationshipDAO.getAppsOnServersMapping();
			addmRelationships.putAll(appsOnServers);
			
			/*
			 * APPLICATION to APPLICATION
			 */
			Map<Long, List<Long>> appsToAppsRelation = RelationshipDAO.getAppsToAppsMapping();
			// Both sources land in one map through putAll, so an app-to-app entry replaces an
			// app-on-server entry with the same key instead of merging lists: if key 5 maps to
			// [10] and then to [20], only [20] remains.
			addmRelationships.putAll(appsToAppsRelation);
			
		} catch (Exception e) {
			// A failure in either fetch also discards what the first fetch added, so ADDM data is
			// all or nothing.
			addmRelationships = null;
			RDBLOGERR.log(Level.SEVERE, "ConnectedElementsFetcher.getRelationshipsFromADDM() | Error while fetching relationships from ADDM", e);
		}
		return addmRelationships;
	}

	/**
	 * This method is to fetch relationships from Dependency Devices.
	 * 
	 * @return relationships from Dependent Devices or null in case of exception
	 */
	private static Map<Long, List<Long>> getRelationshipsFromDependentDevices() {
		// Stays null if the DAO throws; the exception is only logged, never rethrown.
		Map<Long, List<Long>> dependentDevicesRelationships = null;
		try {
			dependentDevicesRelationships = RelationshipDAO.getRelationshipsFromDependentDevices();
		} catch (Exception e) {
			RDBLOGERR.log(Level.SEVERE, "ConnectedElementsFetcher.getRelationshipsFromDependentDevices() | Error while fetching relationships from dependent devices", e);
		}
		return dependentDevicesRelationships;
	}
	
	
	/**
	 * 
	 * This method gets all configuration applications running on host.
	 * 
	 * @return mapping between host and configuration applications running on it
	 */
	private static Map<Long, List<Long>> getConfApplicationsRunningOnHost(){
		Map<Long, List<Long>> confApplicationsRunningOnHost = null;
		try {
			confApplicationsRunningOnHost = RelationshipDAO.getConfApplicationsRunningOnHost();
		} catch(Exception e) {
			RDBLOGERR.log(Level.SEVERE, "ConnectedElementsFetcher.getConfApplicationsRunningOnHost() | Error while fetching configuration applications running on host", e);
		}
		return confApplicationsRunningOnHost;
	}
	
	/**
	 * This method is to get all the relationships from parent child mapper
	 * 
	 * @return mapping between parent elements and sub level child elements
	 */
	public static Map<Long, List<Long>> getRelationshipsFromParentChildMapper() {
		// Null on failure; the exception is logged and not rethrown, so direct callers of this
		// public method must check for null.
		Map<Long, List<Long>> parentChildMapper = null;
		try {
			parentChildMapper = RelationshipDAO.getRelationshipsFromParentChildMapper();
		} catch(Exception e) {
			RDBLOGERR.log(Level.SEVERE, "ConnectedElementsFetcher.getRelationshipsFromParentChildMapper() | Error while fetching relationships from parent child mapper", e);
		}
		return parentChildMapper;
	}
}
