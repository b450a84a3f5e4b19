package com.me.apm.tpiservice;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.me.apm.rdb.ConnectedElementsFetcher;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler class for Relationship Database operations.
 * This class implements the RDBSchedulerInterface and TPIHandlerInterface
 * to manage relationship data collection and processing.
 * 
 * The handler follows the singleton pattern to ensure only one instance
 * is used throughout the application.
 */
public class RDBHandler implements RDBSchedulerInterface, TPIHandlerInterface {

	/**
	 * Logger for RDB operations.
	 * Logs messages to com.adventnet.opmanager.tpilogout.
	 */
	private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");

	/**
	 * Singleton instance of the RDBHandler.
	 * Uses double-checked locking for thread safety.
	 */
	private volatile static RDBHandler handler = null;
	
	/**
	 * Reference to the RDB service layer.
	 */
	static RDBService rdbService = null;

	/**
	 * Gets the singleton instance of RDBHandler.
	 * Creates a new instance if one doesn't exist.
	 * 
	 * @return RDBHandler The singleton instance
	 */
	public static RDBHandler getInstance(){
		// The first check skips the lock once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each building an instance. This relies
		// on handler being volatile, so no thread can see a reference to a partly constructed
		// handler.
		if(handler==null){
			synchronized (RDBHandler.class) {
				if(handler==null)
					handler=new RDBHandler();
			}

		}
		return handler;
	}

	/**
	 * Sets the RDB service instance.
	 * 
	 * @param service The RDB service to be set
	 */
	@Override
	public void setService(TPIService service) {
		// The cast throws ClassCastException for any service that is not an RDBService, and the
		// previous value stays in place. The field is static, so every caller of getService shares
		// this value.
		rdbService = (RDBService) service;
	}

	/**
	 * Gets the current RDB service instance.
	 * 
	 * @return TPIService The current RDB service
	 */
	@Override
	public TPIService getService() {
		// Returns null until setService has been called.
		return rdbService;
	}

	/**
	 * Collects relationships from the ITOM modules.
	 * Fetches relationships and converts them to the required format.
	 * 
	 * @return Object The converted relationships
	 */
	public Object collectRelationships() {
		// Log the start of relationship collection
		RDBLOGOUT.log(Level.INFO, "RDBHandler.collectRelationships() | Collecting relationships");

		// Fetch all relationships from the Relationship Database (RDB)
		Map<RDBConstants.ITOMModule, Map<Long, List<Long>>> relationships = ConnectedElementsFetcher.getAllRelationships();
		
		// Convert the fetched relationships to the appropriate format before returning
		return RDBHelper.convertRelationships(relationships);
	}

	/**
	 * Integrated TPI product ID; not provided.
	 * 
	 * @return always null
	 */
	public Object integratedTPIProductID() {
		return null;
	}

	/**
	 * Integrated product service class; not provided.
	 * 
	 * @return always null
	 */
	public Object integratedProductServiceClass() {
		return null;
	}

	/**
	 * Application unique ID to CIID conversion; not supported.
	 * 
	 * @param applicationVsResIdMap Map of applications to their resource IDs
	 * @return always an empty map
	 */
	public Map<RDBConstants.ITOMApplication, Map<Object, Object>> appUniqueIDtoCIIDConversion(Map<RDBConstants.ITOMApplication, Set<Long>> applicationVsResIdMap) {
		// Collections.emptyMap is immutable, so a caller that tries to add to the result gets
		// UnsupportedOperationException.
		return Collections.emptyMap();
	}

	/**
	 * Unmapped elements handling; not supported.
	 * 
	 * @param unmappedElements Map of unmapped elements
	 * @param isDelete Whether this is a delete operation
	 * @param deleteVariables Map of variables for delete operation
	 * @return always an empty map
	 */
	public Map<Object, Object> unmappedElements(Map<RDBConstants.ITOMApplication, Map<String, Set<Object>>> unmappedElements, boolean isDelete,
												Map<String, Long> deleteVariables) {
		return Collections.emptyMap();
	}

	/**
	 * Audit entry; does nothing.
	 * 
	 * @param operationStatus Status of the operation
	 * @param message Message of the operation
	 */
	public void auditEntry(String operationStatus, String message) {}

	/**
	 * Module vs user access map; not provided.
	 * 
	 * @return always an empty map
	 */
	public Map<RDBConstants.ITOMApplication, Boolean> modulevsUserAccess() {
		return Collections.emptyMap();
	}
}
