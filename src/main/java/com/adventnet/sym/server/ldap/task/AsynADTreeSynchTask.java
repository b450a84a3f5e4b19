/*
 * Writes one batch of directory objects from an LDAP sync into the database and moves the domain's
 * sync status forward around that write. executeTask reads the batch and its context from the task
 * properties into instance fields and opens a user transaction. It marks the resource in progress,
 * then routes the batch by resource type: users, computers and groups go to relation and
 * membership population, and containers go to container population. After that it commits. Every
 * helper reads the shared fields (adQueueList, customerId, nResType, groupName, groupSyncTime and
 * the flags), so executeTask must set them first. On the last batch of the completing resource it
 * links deferred sub-groups, marks the domain finished and notifies the listener; on failure it
 * rolls back and records failure status.
 */
package com.adventnet.sym.server.ldap.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.ldap.ADTreeSyncEvent;
import com.adventnet.sym.server.ldap.ADTreeSyncHandler;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.ldap.LDAPConstructor;
import com.adventnet.sym.server.ldap.LDAPErrorHandler;
import com.adventnet.sym.server.ldap.LDAPException;
import com.adventnet.sym.server.ldap.LDAPFilter;
import com.adventnet.sym.server.ldap.LDAPQueryData;
import com.adventnet.sym.server.ldap.LDAPRequestData;
import com.adventnet.sym.server.ldap.LDAPRequestHandler;
import com.adventnet.sym.server.ldap.SoMADTreeHandler;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.orglock.FairLockImpAPI;
import com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;

/**
 * The current batch's state lives in instance fields that executeTask overwrites at its start, and
 * the private helpers read those fields directly instead of taking them as arguments.
 */
public class AsynADTreeSynchTask implements SchedulerExecutionInterface {

    /**
     * SoMLogger receives detailed progress and errors; SoMDomainSyncLogger receives the task
     * banners, the queue properties of each batch and the list of added computers.
     */
    Logger somLogger = Logger.getLogger("SoMLogger");
    Logger soMDomainSyncLogger = Logger.getLogger("SoMDomainSyncLogger");
    /**
     * Minutes, set by fetchADSyncTransactionTimeout; setADSyncTransactionTimeout multiplies it by
     * 60. If parsing the stored parameter throws, the value is not assigned and stays at whatever
     * it held, 0 on a fresh instance.
     */
    int adSyncTransactionTimeoutInMin;
	
	/**
	 * Written as SYNCH_TYPE for status rows keyed by group name, and also used through
	 * lastResource as the resource type whose last batch completes the sync when the user-sync
	 * exclude list is empty or contains this domain.
	 */
	private static final int MEMBERS_FETCH = 1;
	/**
	 * Written as SYNCH_TYPE for status rows keyed by objectGUID, and in every other case the
	 * resource type whose last batch completes the sync.
	 */
	private static final int MEMBER_OF_FETCH = 2;
	/**
	 * The batch is itself a list of attribute maps (keys such as objectGUID, parentGUID, name,
	 * memberOf, member). It also carries its position flags isFirstList and isLastList, the domain
	 * NetBIOS name, the contained resource type, the service ID and the isGroupMembersGUID mode
	 * flag.
	 */
	private ADQueueList adQueueList;
	private long customerId;
	/**
	 * Drives nearly every branch. executeTask switches it to 13 around status updates when the
	 * batch reports member resource type 13, and switches it back to the contained type before
	 * anything that routes on it.
	 */
	private int nResType;
	private String groupName;
	/**
	 * Assigned only for type 7 batches: 0 on a full sync, otherwise the stored last sync time.
	 * populateGroupDetails writes per-group status rows only when it is nonzero, and executeTask
	 * clears sub-group status when it is 0.
	 */
	private long groupSyncTime;
	private boolean isLastGroup;
    /**
     * Defaults to false. A full sync skips child member collection, the rebuild of group member
     * lists from the member attribute and the SYNCH_TYPE 1 sub-group linking.
     */
    private boolean isFullSync = false;

    /**
     * Order matters: stop check, timeout setup, domain lookup, transaction begin, status marking,
     * routed write, end-of-resource steps, commit, then any member fetch request. The finally
     * block always runs the listener completion and the cleanup steps. Completion is gated
     * everywhere on the same triple: last batch, nResType equal to lastResource, and no owed
     * member fetches.
     */
    public void executeTask(Properties taskProps) {
		somLogger.log(Level.INFO, " ************* Executing the AsynADTreeSynchTask **************** ");
        soMDomainSyncLogger.log(Level.INFO,"****************** Start of Aysn AD Tree Synch task in AsynADTreeSynchTask ****************");
		// The listener is optional; without one the batch is still written, but no start or
		// completion callback fires.
		LDAPSynchListener listener = (LDAPSynchListener)taskProps.get("listener");
		adQueueList = (ADQueueList)taskProps.get("adQueueList");
        // customerId and lastSynchTime are unboxed directly, so both must be present. A missing
        // one throws here, before the try block, so none of the finally logic runs.
        customerId = (Long)taskProps.get("customerId");
		groupName = (String)taskProps.get("groupName");
		isFullSync = (Boolean) taskProps.getOrDefault("isFullSync", false);
		isLastGroup = (Boolean) taskProps.getOrDefault("isLastGroup", false);
		// Only the value 13 changes behaviour: it makes the resource status updates below be
		// recorded under 13 instead of under the batch's contained type.
		Integer memberResourceType = (Integer) taskProps.get("membersResourceType");
		memberResourceType = memberResourceType == null ? 0 : memberResourceType;
		// needSync set to true means group member fetches are still owed, and that holds back
		// every completion step; isMemberSync marks that this batch belonged to a named group.
		Boolean needSync = false, isMemberSync = false;
		// The timeout is read and applied before begin() further down, because a JTA transaction
		// timeout only affects transactions started after it is set.
		fetchADSyncTransactionTimeout();
		setADSyncTransactionTimeout();
		long lastSynchTime = (Long) taskProps.get("lastSynchTime");
		soMDomainSyncLogger.log(Level.INFO, "ADQueue List Properties");
		soMDomainSyncLogger.log(Level.INFO, "isFullSync: {0}, \t ResourceType: {1}, \t isFirstList: {2}, \t isLastList: {3}, StartIndex: {4}, \t EndIndex: {5}, \t TotalSize: {6}",
		new Object[]{isFullSync, adQueueList.containedResourceType, adQueueList.isFirstList, adQueueList.isLastList, adQueueList.startIndex, adQueueList.endIndex, adQueueList.totalSize});

		// A stopped task drops the batch without calling taskInitiated or touching the database.
		// Because this return comes before the try, the finally block does not run either.
		if (listener != null && listener.getTaskStopped()) {
			somLogger.log(Level.SEVERE, "Task has been stopped, hence dropping the data obtained {0}",
					new Object[]{adQueueList});
			return;
		}
		
		if (listener != null) {
			listener.taskInitiated(taskProps);
		}
		// Stays -1 if the method returns before the computation. No resource type equals -1, so
		// the completion and listener steps in finally are skipped in that case.
		int lastResource = -1;

		DomainSynchExecutor dSynchExecutor= new DomainSynchExecutor();
		LDAPErrorHandler ldapErrHandler = new LDAPErrorHandler();
        try {
			this.nResType = adQueueList.containedResourceType ;

			// Without a matching managed domain the method returns before the transaction begins.
			// finally still runs clearInvalidADObjects, and the GUID mismatch update is skipped
			// because lastResource is -1.
			Long domainID = getDomainID();
			if (domainID == null) {
				return;
			}
			List<Long> excludedDomainIds = SoMCoreUtil.getInstance().getUserSyncExcludeDomains();
			// An empty exclude list, or one that contains this domain, gives 1; a non-empty list
			// without it, or a null list, gives 2. Only the last batch of that resource type
			// finishes the whole sync.
			lastResource = excludedDomainIds != null && (excludedDomainIds.isEmpty() || excludedDomainIds.contains(domainID)) ? MEMBERS_FETCH : MEMBER_OF_FETCH;
            // Everything from here up to commit, including every write made by the helpers, is one
            // user transaction, so an exception anywhere rolls back the whole batch.
            SyMUtil.getUserTransaction().begin();
			// Incremental type 7 batches keep the previous sync time. A zero value later decides
			// whether per-group status rows are written and whether sub-group status is reset.
			if (nResType == 7) {
				groupSyncTime = isFullSync ? 0 : dSynchExecutor.getLastSynchTime(domainID, nResType);
			}
			// For a batch whose member resource type is 13, status is recorded under 13, while the
			// switch below still routes on the contained type. That is why nResType is toggled
			// around each status step.
			if (memberResourceType == 13) {
				nResType  = memberResourceType;
			}
			// The first batch marks the resource with status 2 and keeps its previous sync time;
			// the last batch later writes status 1 with the new lastSynchTime.
			if (adQueueList.isFirstList) {
			    Long lastSynchTimeForResource = dSynchExecutor.getLastSynchTime(domainID, nResType);
				dSynchExecutor.updateResourceSynchStatus(domainID, nResType, lastSynchTimeForResource, 2);
			}
			// Every batch refreshes the domain task properties with update type 5004 and the
			// current time as its last activity.
			dSynchExecutor.updateDomainTaskProps(domainID, null, null, nResType, 5004, System.currentTimeMillis(), null);
			if (memberResourceType == 13) {
				nResType  = adQueueList.containedResourceType;
			}
			switch (nResType) {
				case 1:
				case 2:
				case 4:
				case 7:
					// && binds tighter than ||. Status is cleared when the batch has no member
					// GUIDs and either it is the first full-sync batch of type 1, 2 or 7, or it is
					// the last group's batch. The null argument deletes every SYNCH_TYPE for this
					// customer and domain.
					if (!adQueueList.isGroupMembersGUID && ((nResType == 7 || nResType == 1 ||
							nResType == 2) && adQueueList.isFirstList && isFullSync || isLastGroup)) 
					{
						deleteSyncStatus(null);
					}
					// In member-GUID mode, the first batch of a type 7 sync whose groupSyncTime is
					// 0 clears pending sub-group status, so unresolved GUIDs from an earlier run
					// are not linked later.
					if(adQueueList.isGroupMembersGUID && nResType == 7 && adQueueList.isFirstList &&
							groupSyncTime == 0){
						deleteSubGroupSyncStatus(null);
					}
					// A groupName means the batch lists the members of that one group. Those
					// members are linked to it rather than upserted as objects.
					if (groupName != null) {
						addOrUpdateGroupMembers();
					} else {
						addOrUpdateADObject();
					}
					// Applies only to incremental type 2 batches without member GUIDs on MSP or
					// SAS. Pending SYNCH_TYPE 1 status rows mean member fetches are still owed, so
					// lastResource becomes -1 to hold back completion.
					if (!adQueueList.isGroupMembersGUID && CustomerInfoUtil.getInstance().isMSPorSAS() && !isFullSync && nResType == 2) {
						if (groupName == null) {
							needSync = needGroupMembersSync(1);
						} else {
							// For a named group's batch, fetches are still owed while any status
							// row remains or until the last group arrives.
							needSync = groupMembersSyncCompleted(1) || !isLastGroup;
							isMemberSync = true;
						}

						if (needSync) {
							lastResource = -1;
						} else {
							// Without owed fetches, completion is tied to the second value
							// whatever the exclude list said.
							lastResource = MEMBER_OF_FETCH;
						}
					}
					// On the last batch of the completing resource, the end time is recorded with
					// update type 5002 and the domain's stored error codes are cleared.
					if (adQueueList.isLastList && nResType == lastResource && !needSync) {
						dSynchExecutor.updateDomainTaskProps(domainID, null, System.currentTimeMillis(), nResType, 5002, null, null);
						ldapErrHandler.removeErrorCodeFromDB(domainID);
					}
					break;
				// There is no break, so type 5 sets a start time and error code 70005 on its first
				// batch and then falls into container population like types 6 and 9.
				case 5:
					if(adQueueList.isFirstList) {
						dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, nResType, 5004, null, null);
						ldapErrHandler.updateErrorCodeInDB(domainID, 70005);
					}
				case 6:
				case 9:
					addOrUpdateContainerObject();
					break;
				// Any other resource type writes no objects but still passes through the status
				// updates before and after the switch.
				default:
			}
			if (memberResourceType == 13) {
				nResType  = memberResourceType;
			}
			
			// Deferred sub-group links are resolved only after all batches of the completing
			// resource are stored, so referenced groups have their relation rows. SYNCH_TYPE 1
			// rows are written only by incremental runs, while type 2 rows come from both kinds.
			if(nResType == lastResource && adQueueList.isLastList && !needSync) {
				if(!isFullSync){
					populateSubGroupMemberRelation(adQueueList.domainNetBIOSName, customerId, 1);	
				}
				populateSubGroupMemberRelation(adQueueList.domainNetBIOSName, customerId, 2);	
			}

			// Every last batch writes status 1 with the task's lastSynchTime for the current
			// resource, even when completion is held back.
			if (adQueueList.isLastList) {
				dSynchExecutor.updateResourceSynchStatus(domainID, nResType, lastSynchTime, 1);
			}

			if (memberResourceType == 13) {
				nResType  = adQueueList.containedResourceType;
			}
			// fullSyncDomains is a comma-separated list of domain IDs, and this domain's full sync
			// is now finished. For example, "11,12" with domain 12 becomes "11", while "12" alone
			// deletes the parameter.
			if (nResType == lastResource && adQueueList.isLastList && !needSync) {
				if (isFullSync) {
					SoMCoreUtil.getInstance();
					String domainListStr = SoMCoreUtil.getSoMParameter("fullSyncDomains");
					if (domainListStr != null) {
						ArrayList<String> fullSyncDomains = new ArrayList<String>(Arrays.asList(domainListStr.split(",")));
						if (!fullSyncDomains.isEmpty()) {
							fullSyncDomains.remove(domainID.toString());
							if (fullSyncDomains.isEmpty()) {
								SoMCoreUtil.deleteSoMParameter("fullSyncDomains");
							} else {
								domainListStr = String.join(",", fullSyncDomains);
								SoMCoreUtil.updateSoMParameter("fullSyncDomains", domainListStr);
							}
						}
					}
				}
			}
            // The commit comes before the member fetch request, so the request is sent only after
            // this batch's data and status rows are stored.
            SyMUtil.getUserTransaction().commit();
			// Only a plain type 2 batch that left fetches owed sends the request; a named group's
			// batch never sends it.
			if (CustomerInfoUtil.getInstance().isMSPorSAS() && nResType == 2 && !isMemberSync && needSync) {
				requestGroupMembersSyncRequest(domainID, 5004);
			}
		} catch (Exception ex) {
			somLogger.log(Level.SEVERE, "Exception in adding the AD Tree Data to DB..", ex);
			somLogger.log(Level.SEVERE, "Data Obtained AD Queue List is {0}", new Object[]{adQueueList});
			try {
				SyMUtil.getUserTransaction().rollback();
			} catch (Exception e) {
				somLogger.log(Level.SEVERE, "Exception in Asyn AD Tree synch task roll back..", e);
			}
            // The domain ID is looked up again here because the variable from the try block is out
            // of scope.
            Long domainID = getDomainID();
			Long lastSynchTimeForResource = dSynchExecutor.getLastSynchTime(domainID, nResType);

			dSynchExecutor.updateAllDomainsTaskProps(domainID, null, null, nResType, 5006,
					70007, null, null);
			ldapErrHandler.updateErrorCodeInDB(domainID, 70007);

			dSynchExecutor.updateResourceSynchStatus(domainID, nResType, lastSynchTimeForResource, 3);

			dSynchExecutor.updateServiceInfoFailure(adQueueList.serviceId);
			dSynchExecutor.removeDomainTaskProps(domainID);
			// On MSP or SAS the listeners get a failure event. A named group's batch reports 13;
			// any other batch reports lastResource, which can still be -1 if the failure came
			// before it was computed.
			if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
				if (groupName == null) {
					handleADTreeSyncCompletedListener(false, lastResource, domainID);
				} else {
					handleADTreeSyncCompletedListener(false, 13, domainID);
				}
			}
			// populateContainerObjectRel throws this message when a type 6 or 9 object has no
			// parent GUID. It starts a full sync unless the domain's full-sync flag is already
			// set.
			if (ex.getMessage() != null && ex.getMessage().equalsIgnoreCase("No Parent GUID Found")) {
				inititateFullADSync(domainID);
			}
		} finally {
			somLogger.log(Level.INFO, "Successfully processed AD Queueu data of size : {0} domain name {1} customer id {2}", 
					new Object[]{adQueueList.size(), adQueueList.domainNetBIOSName, customerId});
            somLogger.log(Level.INFO, " ************* Completed the AsynADTreeSynchTask **************** ");
            soMDomainSyncLogger.log(Level.INFO,"*************** End of Aysn AD Tree Synch task *******************");
			// The unified-sync flag is cleared only when no full AD sync is still running. A
			// failure while updating that parameter is logged and does not stop the listener
			// callback or the completion event.
			if (listener != null && adQueueList.isLastList && nResType == lastResource && !needSync) {
				if(!dSynchExecutor.isFullADSynchInProgress()) {
					try {
						CustomerParamsHandler.getInstance().addOrUpdateParameter("isUnifiedSyncInProgress",
								Boolean.FALSE.toString(), customerId);
						SoMCoreUtil.getInstance().updateLastUnifiedSyncDetails(customerId);
					} catch (Exception e) {
						soMDomainSyncLogger.log(Level.SEVERE, "Exception occurred while updating last sync status");
					}
				}
				listener.taskCompleted(taskProps);
				if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
					// The domain ID is queried again because the try block's variable is out of
					// scope in finally.
					handleADTreeSyncCompletedListener(true, lastResource, getDomainID());
				}
			}
			
			// Invalid GUIDs need to be cleared only for devices
			if (!CustomerInfoUtil.getInstance().isRAP()) {
				// Runs after every batch that reached the try block, including failed ones, as a
				// separate delete after the transaction has ended.
				clearInvalidADObjects();
			}
		
			/**
			* Once the last list of the last resource is synced, update the mismatched GUIDs in MANAGEDCOMPUTER for the domain
			*/
			Boolean isUpdateGuidMismatchDisabled = Boolean.parseBoolean(SoMCoreUtil.getSoMParameter("IS_UPDATE_GUID_MISMATCH_DISABLED"));
			if (!isUpdateGuidMismatchDisabled && adQueueList.isLastList && nResType == lastResource && !needSync) {
				updateMismatchGUIDsInManagedComputer();
			}
                        
		}
	}
	
	// Update the mismatched GUIDs in the ManagedComputer table
	private void updateMismatchGUIDsInManagedComputer() {
		// Builds a single UPDATE on ManagedComputer. It joins Resource by RESOURCE_ID, Container
		// by customer and domain name matched against Resource, and ContainerADObjectRel by
		// container ID, name and resource type. Rows of Resource type 1 for this customer and
		// domain whose GUID differs from the relation's GUID receive that GUID. Failures are only
		// logged and do not change the sync outcome.
		try {
			somLogger.log(Level.INFO, "Going to update GUID mismatch in MANAGEDCOMPUTER , DOMAIN_NETBIOS_NAME : {0}, CUSTOMER_ID : {1}", new Object[]{adQueueList.domainNetBIOSName, customerId});
			UpdateQuery guidMismatchUpdateQuery = new UpdateQueryImpl("ManagedComputer");
			// Add join between ManagedComputer and Resource table
			Column mResourceIDColumn = Column.getColumn("ManagedComputer", "RESOURCE_ID");
			Column rResourceIDColumn = Column.getColumn("Resource", "RESOURCE_ID");
			Criteria resourceCriteria = new Criteria(mResourceIDColumn, rResourceIDColumn, QueryConstants.EQUAL);
			Join managedCompJoin = new Join("ManagedComputer", "Resource", resourceCriteria, Join.INNER_JOIN);
			guidMismatchUpdateQuery.addJoin(managedCompJoin);

			// Add join between Container and Resource table

			Column cCustomerIdColumn = Column.getColumn("Container", "CUSTOMER_ID");
			Column rCustomerIdColumn = Column.getColumn("Resource", "CUSTOMER_ID");
			Criteria customerIDCriteria = new Criteria(cCustomerIdColumn, rCustomerIdColumn, QueryConstants.EQUAL);

			Column cDomainColumn = Column.getColumn("Container", "DOMAIN_NETBIOS_NAME");
                        Column rDomainColumn = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
			Criteria domainCriteria = new Criteria(cDomainColumn, rDomainColumn, QueryConstants.EQUAL, Boolean.FALSE);

			Join containerJoin = new Join("ManagedComputer", "Container", customerIDCriteria.and(domainCriteria), Join.INNER_JOIN);
			guidMismatchUpdateQuery.addJoin(containerJoin);


			// Add join Condition between ManagedComputer and ContainerADObjectRel
			Column crContainerIdColumn = Column.getColumn("ContainerADObjectRel", "CONTAINER_ID");
			Column cContainerIdColumn = Column.getColumn("Container", "CONTAINER_ID");
			Criteria containerIdCriteria = new Criteria(crContainerIdColumn, cContainerIdColumn, QueryConstants.EQUAL);

                        Column crNameColumn = Column.getColumn("ContainerADObjectRel", "NAME");
			Column rNameColumn = Column.getColumn("Resource", "NAME");
                        Criteria containerNameCriteria = new Criteria(crNameColumn, rNameColumn, QueryConstants.EQUAL, Boolean.FALSE);

			Column rResourceTypeColumn = Column.getColumn("Resource", "RESOURCE_TYPE");
                        Column crResourceTypeColumn = Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE");
                        Criteria resourceTypeCriteria = new Criteria(rResourceTypeColumn, crResourceTypeColumn, QueryConstants.EQUAL);

			Join crelJoin = new Join("ManagedComputer", "ContainerADObjectRel", containerIdCriteria.and(containerNameCriteria).and(resourceTypeCriteria), Join.INNER_JOIN);
			guidMismatchUpdateQuery.addJoin(crelJoin);

			Column mGUID = Column.getColumn("ManagedComputer", "GUID");
			Column crelGUID = Column.getColumn("ContainerADObjectRel", "GUID");

			// The new GUID comes from the joined column rather than a constant, so each computer
			// receives the GUID of its own matching relation row; MODIFIED_TIME is one timestamp
			// shared by all updated rows.
			guidMismatchUpdateQuery.setUpdateColumn("GUID", crelGUID);
			Long modifiedTime = System.currentTimeMillis();
			guidMismatchUpdateQuery.setUpdateColumn("MODIFIED_TIME", modifiedTime);

			// Where customer_id,domain_netbios_name,mGUID <> crelGUID
			Criteria customerCriteria = new Criteria(rCustomerIdColumn, customerId, QueryConstants.EQUAL);
			Criteria domainNBiosCriteria = new Criteria(rDomainColumn, adQueueList.domainNetBIOSName, QueryConstants.EQUAL, Boolean.FALSE);
			Criteria mismatchCriteria = new Criteria(mGUID, crelGUID, QueryConstants.NOT_EQUAL, Boolean.FALSE);
			Criteria resTypeCommonCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL);
			Criteria finalCriteria = customerCriteria.and(domainNBiosCriteria).and(mismatchCriteria).and(resTypeCommonCriteria);

			guidMismatchUpdateQuery.setCriteria(finalCriteria);

			// The SQL text is built on every call, even though it is only logged at FINE.
			somLogger.log(Level.FINE, "Update Query : {0}", new Object[]{RelationalAPI.getInstance().getUpdateSQL(guidMismatchUpdateQuery)});
			// The update runs inside a lambda so that FairLockInvocationHandler can execute it
			// under SoMHandler.MANAGED_COMPUTER_TABLE_LOCK. The lambda ignores the object passed
			// to it and returns null.
			FairLockImpAPI fairLockImpAPI = objectToBeLocked -> {
				Long startTime = System.currentTimeMillis();
				int noOfRowsUpdated = SyMUtil.getPersistenceLite().update(guidMismatchUpdateQuery);
				Long endTime = System.currentTimeMillis();
				somLogger.log(Level.INFO, "Successfully updated the mismatched GUIDs in MANAGEDCOMPUTER noOfRowsUpdated : {0}, Total Time taken for update : {1} milliseconds", new Object[]{noOfRowsUpdated, (endTime - startTime)});
				return null;
			};
			FairLockInvocationHandler.execute(SoMHandler.MANAGED_COMPUTER_TABLE_LOCK, fairLockImpAPI);
		} catch (Exception e) {
			somLogger.log(Level.SEVERE, "Update GUID Mismatch computers failed ", e);
		}
	}

	/**
	 * Deletes every ContainerADObjectRel row of resource type 1 whose GUID is the "--"
	 * placeholder. The criteria have no customer or domain filter, so the delete reaches all
	 * domains. Failures are logged at INFO and not rethrown.
	 */
	private void clearInvalidADObjects() {
            DeleteQuery containerObjDeleteQuery = new DeleteQueryImpl("ContainerADObjectRel");
            Criteria criteria = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), "--", QueryConstants.EQUAL,
                            false);
            Criteria compCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL,
                                false);
            criteria = criteria.and(compCriteria);

            containerObjDeleteQuery.setCriteria(criteria);
            try {
                int deletedObjects = DataAccess.delete(containerObjDeleteQuery);
                if (deletedObjects > 0) {
                    somLogger.log(Level.INFO, "Invalid Objects cleaned {0}", deletedObjects);
                }
            } catch (DataAccessException ex) {
                somLogger.log(Level.INFO, "Exception occurred while deleting Invalid AD OBJECTS", ex);
            }

        }

	private void addOrUpdateADObject() throws Exception {
		// Plain object batches go straight to relation population, because adQueueList is itself
		// the list of attribute maps.
		List<Map<Object, Object>> objectList = adQueueList;
		populateContainerObjectRel(objectList);
	}

	/**
	 * Upserts a Container row for each map, matched by objectGUID among all containers loaded for
	 * this customer and domain. It saves them in one update, then gives the same maps
	 * ContainerADObjectRel rows and may fill the managed domain's GUID. Any failure is logged with
	 * its map and rethrown, which aborts the batch.
	 */
	private void addOrUpdateContainerObject() throws Exception {
		DataObject adContainerDO = getADContainerDO(null);
		List<Map<Object, Object>> containerList = adQueueList;
		for (Map<Object, Object> containerMap : containerList) {
			try {
				// The match runs against the preloaded DataObject, so no query is issued per
				// container.
				Row containerRow = adContainerDO.getRow("Container",
						new Criteria(Column.getColumn("Container", "GUID"), containerMap.get("objectGUID"), QueryConstants.EQUAL));
				if (containerRow != null) {
					containerRow = constructContainerRow(containerRow, containerMap);
					adContainerDO.updateRow(containerRow);
				} else {
					containerRow = constructContainerRow(new Row("Container"), containerMap);
					adContainerDO.addRow(containerRow);
				}
			} catch (Exception ex) {
				somLogger.log(Level.SEVERE, "ADSync DB Exception in addOrUpdateContainerObject ->{0}", containerMap);
				throw ex;
			}
		}
		// Containers are saved before populateContainerObjectRel runs, because that method reloads
		// containers from the database to resolve parents, including parents delivered in this
		// same batch.
		SyMUtil.getPersistenceLite().update(adContainerDO);
		populateContainerObjectRel(containerList);
		populateDomainGUID();
	}

	/**
	 * Works in two passes. The first pass collects every GUID the batch refers to and checks
	 * container parents, and it throws before any database access if one is missing. Related rows
	 * are then loaded in bulk into DataObjects. The second pass upserts each object's relation row
	 * under its parent container and, for users, computers and groups, updates group details and
	 * memberships. Any failure for one object is rethrown, which aborts the whole batch.
	 */
	private void populateContainerObjectRel(List<Map<Object, Object>> objectList) throws Exception {
		somLogger.log(Level.INFO, "----------------- START OF POPULATE_CONTAINER_OBJECT_REL -----------------");
		
		// Fetch all , parent, child containerObjects - for the running batch

		somLogger.log(Level.FINE, "fetching Container and adgroup DOs...");
		// curMemberGUID ends up holding the batch objects plus their parent and child groups, so a
		// single batched lookup covers every relation row the second pass reads.
		Set<String> curMemberGUID = new HashSet();
		Set<String> parentGroupList = new HashSet();
		Set<String> childGroupList = new HashSet();
		Set<String> parentContainerGUID = new HashSet();

		String containerObjColumn = "GUID";
		for (Map<Object, Object> objectMap : objectList) {
			curMemberGUID.add((String) objectMap.get("objectGUID"));
			String containerGUID = (String) objectMap.get("parentGUID");
			// A missing parent is stored as "--", and in the second pass such an object falls back
			// to the domain container.
			containerGUID = containerGUID == null ? "--" : containerGUID;
			parentContainerGUID.add(containerGUID);
			// For container types 6 and 9 a missing parent aborts the batch before any query runs;
			// executeTask recognises the message and may start a full sync.
			if (containerGUID.equalsIgnoreCase("--") && (nResType == 9 || nResType == 6)) {
				somLogger.log(Level.SEVERE, "No parent ID for an object for Parent ID=[{0}]. {ResourceType = {1}, nameOfObject = {2}}",
						new Object[]{containerGUID, nResType, objectMap.get("name")});
				throw new Exception("No Parent GUID Found");
			}

			if (nResType == 1 || nResType == 7 || nResType == 2) {
				// memberOf and member arrive either as a ";"-separated string or as a list, and a
				// blank string or "--" adds nothing. For example, "g1;g2" adds g1 and g2.
				if (adQueueList.isGroupMembersGUID) {
					if (objectMap.containsKey("memberOf")) {
						if (objectMap.get("memberOf") instanceof String) {
							String guidListStr = (String) objectMap.get("memberOf");
							if (guidListStr != null && !guidListStr.trim().isEmpty() && !guidListStr.trim().equals("--")) {
								parentGroupList.addAll(Arrays.asList(guidListStr.split(";")));
							}
						} else {
							parentGroupList.addAll((List)objectMap.get("memberOf"));
						}
					}
					// Child member GUIDs are collected only on incremental runs, the same
					// condition under which populateGroupMembersRelViaGroupProperties reads them.
					if(!isFullSync && objectMap.containsKey("member")){
						if (objectMap.get("member") instanceof String) {
							String guidListStr = (String) objectMap.get("member");
							if (guidListStr != null && !guidListStr.trim().isEmpty() && !guidListStr.trim().equals("--")) {
								childGroupList.addAll(Arrays.asList(guidListStr.split(";")));
							}
						} else {
							childGroupList.addAll((List)objectMap.get("member"));
						}
					}
				} else {
					// Without member GUIDs, memberOf holds group DNs instead of GUIDs.
					containerObjColumn = "DN";
					String groupDNList = (String) objectMap.get("memberOf");
					if (groupDNList != null && !groupDNList.trim().isEmpty() && !groupDNList.trim().equals("--")) {
						parentGroupList.addAll(Arrays.asList(groupDNList.split(";")));
					}
				}
			}
		}
		somLogger.log(Level.INFO,"Batch Objects Size curMemberGUID : {0}, parentGroupList : {1}, childGroupList : {2}, parentContainerGUID : {3}",
			new Object[]{curMemberGUID.size(), parentGroupList.size(), childGroupList.size(), parentContainerGUID.size()});
		// Merging the parent and child groups makes their relation rows part of the same batched
		// lookup.
		curMemberGUID.addAll(parentGroupList);
		curMemberGUID.addAll(childGroupList);

		long initialDoStart = System.currentTimeMillis();
		Criteria domainCri = new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), 5, QueryConstants.EQUAL);
		
		// The container lookup always includes the domain container, plus every referenced parent
		// GUID when there is one; a non-empty batch always has at least "--".
		Criteria parentContainerGuidCri = !parentContainerGUID.isEmpty() ? new Criteria(Column.getColumn("Container", "GUID"), parentContainerGUID.toArray(new String[0]), QueryConstants.IN) : null;
		Criteria adContainerCri = parentContainerGuidCri !=null ?  domainCri.or(parentContainerGuidCri) : domainCri;
		
		// Empty DataObjects stand in for types that never read them, so the calls below need no
		// null checks.
		DataObject groupMembersSyncStatusDO = new WritableDataObject();
		DataObject adGroupDetailsDO = new WritableDataObject();
		DataObject adContainerDO = getADContainerDO(adContainerCri);
		DataObject containerADObjRelDO = getContainerADObjectRelDObyBatch(curMemberGUID, parentContainerGUID);
		if (nResType == 1 || nResType == 7 || nResType == 2) {
			adGroupDetailsDO = getADGroupDetailsDOByBatch(curMemberGUID);
			if(nResType == 7){
				// Type 7 loads all group member sync status rows of this customer and domain once,
				// for the per-group upserts in populateGroupDetails.
				groupMembersSyncStatusDO = getADGroupMembersSyncStatusDO(null);
			}
		}
		somLogger.log(Level.INFO, "Time taken to get initial DataObjects : {0} sec", (double) ((System.currentTimeMillis() - initialDoStart) / 1000.0));
		somLogger.log(Level.FINE, "Obtained Container and adgroup DOs...");

		Row domainContainerRow = adContainerDO.getRow("Container",
                new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), 5, QueryConstants.EQUAL));
		// Null when no domain container row is loaded; an object with an unknown parent then gets
		// a null CONTAINER_ID.
		Long domainContainerId = domainContainerRow == null ? null : (Long)domainContainerRow.get("CONTAINER_ID");
		for (Map<Object, Object> objectMap : objectList) {
			try {
				String parentGUID = (String) objectMap.get("parentGUID");
				parentGUID = (parentGUID == null) ? "--" : parentGUID;
				// The parent is resolved against the preloaded containers, not by a new query.
				Row parentRow = adContainerDO.getRow("Container", new Criteria(Column.getColumn("Container", "GUID"), parentGUID, QueryConstants.EQUAL));
				Long curParentContainerID=null;
				if (parentRow != null) {
					curParentContainerID = (Long)parentRow.get("CONTAINER_ID");
				} else { 
					// Parent container is not known in DB, so the domain container is used as parent
					curParentContainerID = domainContainerId;					
					somLogger.log(Level.SEVERE, "No parent ID for an object for Parent ID=[{0}]. Making Domain as parent in ContainerADObjectRel Domain ID=[{1}] - Data - {ResourceType = {2}, nameOfObject = {3}}", 
							new Object[]{parentGUID,curParentContainerID,nResType,objectMap.get("name")});
				}
				Criteria guidCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), objectMap.get("objectGUID"), QueryConstants.EQUAL);
				// An existing relation row is found in the preloaded DataObject by objectGUID.
				Row adObjectRelRow = containerADObjRelDO.getRow("ContainerADObjectRel", guidCriteria);
				Long dbParentContainerID = adObjectRelRow != null ? (Long)adObjectRelRow.get("CONTAINER_ID") : null;

				// For RAP, fall back to matching the object by name under the domain container
				if(dbParentContainerID ==null && nResType == 1 && CustomerInfoUtil.getInstance().isRAP()){
					Criteria containerIdCri = new Criteria(Column.getColumn("ContainerADObjectRel", "CONTAINER_ID"), domainContainerId, QueryConstants.EQUAL);
					Criteria adObjNameCri = new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), objectMap.get("name"), QueryConstants.EQUAL,false);
					Criteria adObjRowCri = containerIdCri.and(adObjNameCri);
					adObjectRelRow = containerADObjRelDO.getRow("ContainerADObjectRel", adObjRowCri);
					// A name match under the domain container reuses that row, and the update path
					// below overwrites its GUID and other attributes with the incoming values.
					dbParentContainerID = adObjectRelRow !=null ? domainContainerId : null;
				}
				// No stored row means an insert. Otherwise the row is updated, and CONTAINER_ID is
				// overwritten with the current parent even when it differs from the stored one;
				// the difference is only logged.
				if (dbParentContainerID == null) {
					adObjectRelRow = constructADObjectRelRow(new Row("ContainerADObjectRel"), curParentContainerID, objectMap);
					containerADObjRelDO.addRow(adObjectRelRow);
				} else {
					if (!curParentContainerID.equals(dbParentContainerID)) {
						somLogger.log(Level.INFO, "Diff in container ID..Current parent container id: {0} DB parent container ID: {1} ",
								new Object[]{curParentContainerID, dbParentContainerID});
					}
					adObjectRelRow = constructADObjectRelRow(adObjectRelRow, curParentContainerID, objectMap);
					somLogger.log(Level.FINEST, "Going to update the Row -> {0} ", new Object[]{adObjectRelRow});
					containerADObjRelDO.updateRow(adObjectRelRow);
				}

				// The DataObject is saved once per object, and ADOBJECT_ID is read from the row
				// only after that save. The group details and membership writes below key on that
				// ID.
				SyMUtil.getPersistenceLite().update(containerADObjRelDO);
				long adObjectId = (Long) adObjectRelRow.get("ADOBJECT_ID");
				// Groups get their details upserted. When an incremental batch carries member
				// GUIDs, the group's member list is also rebuilt from its member attribute.
				if (nResType == 7) {
					populateGroupDetails(adObjectId, objectMap, adGroupDetailsDO, groupMembersSyncStatusDO);
					if (adQueueList.isGroupMembersGUID && !isFullSync) {
						populateGroupMembersRelViaGroupProperties(adObjectId, objectMap, containerADObjRelDO);
					}
				}
				// Users, computers and groups then have their own group memberships reconciled
				// from memberOf.
				if ((nResType == 1) || (nResType == 2) || (nResType == 7)) {
					somLogger.log(Level.FINE, "Populating Group MemberRel for {1}, restype-{0}", new Object[]{objectMap.get("name"),nResType});
					populateGroupMembersRel(adObjectId, objectMap);
					somLogger.log(Level.FINE, "Group MemberRel population completed..");
				}
			} catch (Exception ex) {
				somLogger.log(Level.SEVERE, "ADSync DB Exception in populateContainerObjectRel -> {0}", new Object[]{objectMap});
				throw ex;
			}
		}
		try {
			// Failures while building the log entry are caught, so logging the added-computers
			// list cannot fail the batch.
			if(!isFullSync && nResType == 1) {
				soMDomainSyncLogger.log(Level.INFO, "Computers that are added to AD are {0}", objectList.stream().map(objectMap -> {
					Map<Object, Object> map = new HashMap();
					map.put("NAME", objectMap.get("name"));
					map.put("GUID", objectMap.get("objectGUID"));
					return map;
				}).collect(Collectors.toList()));
			}
		} catch (Exception e) {
			soMDomainSyncLogger.log(Level.WARNING, "Exception while printing added computer list log", e);
		}
		somLogger.log(Level.INFO, "----------------- END OF POPULATE_CONTAINER_OBJECT_REL -----------------");
	}

	/**
	 * Upserts the group's ADGroupDetails row, keyed by objectGUID, in the preloaded DataObject and
	 * saves it right away. Failures are logged with the group's map and rethrown.
	 */
	private void populateGroupDetails(Long adObjectId, Map<Object, Object> objectMap, DataObject adGroupDetailsDO, DataObject groupMembersSyncStatusDO) throws Exception {
		try {
			Criteria guidCriteria = new Criteria(Column.getColumn("ADGroupDetails", "GUID"), objectMap.get("objectGUID"), QueryConstants.EQUAL);
			Row adGroupRow = adGroupDetailsDO.getRow("ADGroupDetails", guidCriteria);
			if (adGroupRow == null) {
				adGroupRow = constructADGroupDetailsRow(new Row("ADGroupDetails"), adObjectId, objectMap);
				adGroupDetailsDO.addRow(adGroupRow);
			} else {
				adGroupRow = constructADGroupDetailsRow(adGroupRow, adObjectId, objectMap);
				adGroupDetailsDO.updateRow(adGroupRow);
			}
			SyMUtil.getPersistenceLite().update(adGroupDetailsDO);
			
			// In DN mode during an incremental group sync, each group gets a SYNCH_TYPE 1 status
			// row holding its name. needGroupMembersSync and requestGroupMembersSyncRequest later
			// read these rows to fetch members by group name.
			if (!adQueueList.isGroupMembersGUID && groupSyncTime != 0) {
				Criteria criteria = new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "GROUP_ID"), adObjectId, QueryConstants.EQUAL);
				Row memberSyncStatusRow = groupMembersSyncStatusDO.getRow("ADGroupMembersSyncStatus", criteria);
				if (memberSyncStatusRow == null) {
					memberSyncStatusRow = constructADGroupMembersSyncStatusRow(new Row("ADGroupMembersSyncStatus"), adObjectId, objectMap, MEMBERS_FETCH);
					groupMembersSyncStatusDO.addRow(memberSyncStatusRow);
				} else {
					memberSyncStatusRow = constructADGroupMembersSyncStatusRow(memberSyncStatusRow, adObjectId, objectMap, MEMBERS_FETCH);
					groupMembersSyncStatusDO.updateRow(memberSyncStatusRow);
				}
				SyMUtil.getPersistenceLite().update(groupMembersSyncStatusDO);
			}
		} catch (Exception ex) {
			somLogger.log(Level.SEVERE, "ADSync DB Exception in populateGroupDetails -> {0}", objectMap);
			throw ex;
		}
	}
	
	/**
	 * Rebuilds one group's member relations from its member attribute. It first deletes the
	 * group's existing member status and relations, then links each member whose relation row is
	 * in the batch DataObject. Members without such a row are left as sub-group status for linking
	 * later. Errors are logged and not rethrown, so the caller's object loop continues.
	 */
	private void populateGroupMembersRelViaGroupProperties(Long groupId, Map<Object, Object> objectMap, DataObject adGroupDetailsDO) throws Exception {
		try {
			List<String> guidList = null;
			if (objectMap.get("member") instanceof String) {
				String guidListStr = (String) objectMap.get("member");
				if (guidListStr != null && !guidListStr.trim().isEmpty() && !guidListStr.trim().equals("--")) {
					guidList = new ArrayList<String>(Arrays.asList(guidListStr.split(";")));
				}
			} else {
				guidList = (List<String>) objectMap.get("member");
			}

			// Deleting before the empty-list check means a missing or empty member list leaves the
			// group with no members at all.
			DeleteQuery deleteQuery = new DeleteQueryImpl("ADGroupMembersSyncStatus");
	        deleteQuery.setCriteria(new Criteria(new Column("ADGroupMembersSyncStatus", "GROUP_ID"), groupId, QueryConstants.EQUAL));
			SyMUtil.getPersistence().delete(deleteQuery);
	        deleteQuery = new DeleteQueryImpl("ADGroupMembersRel");
	        deleteQuery.setCriteria(new Criteria(new Column("ADGroupMembersRel", "GROUP_ID"), groupId, QueryConstants.EQUAL));
			SyMUtil.getPersistence().delete(deleteQuery);
	
			if (guidList == null || guidList.isEmpty()) {
				return;
			}
			// Members are processed 500 at a time to keep each IN criteria bounded. For example,
			// 1200 GUIDs give the ranges 0-500, 500-1000 and 1000-1200, after which start equals
			// size and the loop ends.
			int start = 0;
			int end = 500;
			int size = guidList.size();
			do {
				end = Math.min(end, size);
				List<String> subGUIDList = guidList.subList(start, end);
				List<String> notExists = new ArrayList<String>(subGUIDList);
				List<Long> currentGroups = new ArrayList<Long>();
				Criteria guidCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), subGUIDList.toArray(new String[0]), QueryConstants.IN);
				// The third argument is the batch's preloaded ContainerADObjectRel DataObject,
				// which already holds rows for the member GUIDs gathered in the first pass, so
				// members are resolved in memory.
				DataObject adGroupGuidDetailsDO = adGroupDetailsDO != null ? adGroupDetailsDO.getDataObject("ContainerADObjectRel", guidCriteria) : null;
				Iterator adGroupRows = (adGroupGuidDetailsDO != null) ? adGroupGuidDetailsDO.getRows("ContainerADObjectRel") : null;
			
				while (adGroupRows != null && adGroupRows.hasNext()) {
					Row adRow = (Row) adGroupRows.next();
					if (adRow != null) {
						currentGroups.add((Long) adRow.get("ADOBJECT_ID"));
						// Each GUID that is found is removed from notExists; what remains are
						// members that have no relation row yet.
						notExists.remove(adRow.get("GUID"));
					}
				}
				somLogger.log(Level.INFO, "NOT EXIST List {0} - {1} ", new Object[]{objectMap.get("name"), notExists});

				if (!currentGroups.isEmpty()) {
					DataObject adGroupMbrRelDo = new WritableDataObject();
					// Each member's relation is checked in the database before the insert, and the
					// shared DataObject is saved after every addition.
					for (Long memberId : currentGroups) {
						Criteria groupIdCri = new Criteria(new Column("ADGroupMembersRel", "GROUP_ID"), groupId, QueryConstants.EQUAL);
						groupIdCri = groupIdCri.and(new Criteria(new Column("ADGroupMembersRel", "MEMBER_ID"), memberId, QueryConstants.EQUAL));
						DataObject adGroupRelDo = getADGroupMembersRelDO(groupIdCri);
						Row adGroupRel = adGroupRelDo.getRow("ADGroupMembersRel");
						if (adGroupRel == null) {
							adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId,groupId);
							adGroupMbrRelDo.addRow(adGroupRel);
							SyMUtil.getPersistence().update(adGroupMbrRelDo);
							somLogger.log(Level.FINE, "Member ID's {0} is member of Group ID -> {1} as per AD", new Object[]{currentGroups, groupId});
						}
					}
				}
				// Unresolved members become SYNCH_TYPE 1 sub-group status rows for this group,
				// upserted against rows already stored, so that populateSubGroupMemberRelation can
				// link them after the last batch.
				Criteria criteria = new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "GROUP_ID"), groupId, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_TYPE"), 1, QueryConstants.EQUAL));
				criteria = criteria.and(new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_DATA"),
													notExists.toArray(new String[notExists.size()]), QueryConstants.IN));
				DataObject subGroupMembersSyncStatusDO = getADSubGroupMembersSyncStatusDO(criteria);
				subGroupMembersSyncStatusDO = subGroupMembersSyncStatusDO != null ? subGroupMembersSyncStatusDO : new WritableDataObject();

				for (String guid : notExists) {
					Map<Object, Object> memberObject = new HashMap();
					memberObject.put("objectGUID", guid);
					Criteria subGrpMbrSyncStatusCri = new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_DATA"), guid, QueryConstants.EQUAL);
					subGrpMbrSyncStatusCri = criteria.and(subGrpMbrSyncStatusCri);
					Row subGroupMemberSyncStatusRow = subGroupMembersSyncStatusDO.getRow("ADSubGroupMembersSyncStatus", subGrpMbrSyncStatusCri);
					if (subGroupMemberSyncStatusRow == null) {
						subGroupMemberSyncStatusRow = constructADSubGroupMembersSyncStatusRow(new Row("ADSubGroupMembersSyncStatus"), groupId, memberObject, 1);
						subGroupMembersSyncStatusDO.addRow(subGroupMemberSyncStatusRow);
					} else {
						subGroupMemberSyncStatusRow = constructADSubGroupMembersSyncStatusRow(subGroupMemberSyncStatusRow, groupId, memberObject, 1);
						subGroupMembersSyncStatusDO.updateRow(subGroupMemberSyncStatusRow);
					}
				}
				SyMUtil.getPersistence().update(subGroupMembersSyncStatusDO);

				start = end;
				end += 500;
			} while(start < size);
		} catch (Exception ex) {
			somLogger.log(Level.SEVERE, "ADSync DB Exception in populateGroupMembersRel via Members Column -> {0}", objectMap);
		}
	}

	/**
	 * Reconciles the groups an object belongs to. It collects the group IDs named in memberOf,
	 * reads the object's current ADGroupMembersRel rows, and then inserts, deletes or diffs
	 * depending on which side is empty. Failures are logged with the map and rethrown.
	 */
	private void populateGroupMembersRel(Long memberId, Map<Object, Object> objectMap) throws Exception {
		try {
			List<Long> currentGroups = new LinkedList();
			List<Long> dbGroups = new LinkedList();
			Boolean status = Boolean.FALSE;

			// Splitting an empty string yields one empty element, so groupDNs is never empty and
			// status is always true in this DN branch.
			if (CustomerInfoUtil.getInstance().isMSPorSAS() && !adQueueList.isGroupMembersGUID) {
				String groupDNList = (String) objectMap.get("memberOf");
				if (groupDNList == null) {
					somLogger.log(Level.FINE, "Not part of any group for properties -> {0}", objectMap);
					groupDNList = "";
				}
				List<String> groupDNs = Arrays.asList(groupDNList.split(";"));
				if (!groupDNs.isEmpty()) {
					DataObject adGroupDetailsDO = getADGroupDetailsDO(new Criteria(Column.getColumn("ContainerADObjectRel", "DN"), groupDNs.toArray(new String[groupDNs.size()]), QueryConstants.IN));

					Iterator<Row> adGroupRows = adGroupDetailsDO.getRows("ADGroupDetails");
					if (adGroupRows != null) {
						while (adGroupRows.hasNext()) {
							Row adRow = adGroupRows.next();
							if (adRow != null) {
								currentGroups.add((Long) adRow.get("ADGROUP_ID"));
							}
						}
					}
					status = Boolean.TRUE;
				} else {
					somLogger.log(Level.INFO, "Currently not member any group based on AD -> {0}", objectMap);
				}
			} else {
				// In this branch status becomes true only when memberOf lists at least one GUID;
				// with none, any stored memberships are deleted further down.
				List<String> memberGUIDs = null;
				if (objectMap.get("memberOf") instanceof String) {
					String guidListStr = (String) objectMap.get("memberOf");
					if (guidListStr != null && !guidListStr.trim().isEmpty() && !guidListStr.trim().equals("--")) {
						memberGUIDs = new ArrayList<String>(Arrays.asList(guidListStr.split(";")));
					}
				} else {
					memberGUIDs = (List<String>) objectMap.get("memberOf");
				}
				if (memberGUIDs == null) {
					somLogger.log(Level.FINE, "Not part of any group for properties -> {0}", objectMap);
					memberGUIDs = new ArrayList<>();
				}
				List<String> notExists = new ArrayList<String>(memberGUIDs);

				if (!memberGUIDs.isEmpty()) {
					DataObject adGroupDetailsDO = getADGroupDetailsDO(new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), memberGUIDs.toArray(new String[memberGUIDs.size()]), QueryConstants.IN));

					Iterator<Row> adGroupRows = adGroupDetailsDO.getRows("ADGroupDetails");
					if (adGroupRows != null) {
						while (adGroupRows.hasNext()) {
							Row adRow = adGroupRows.next();
							if (adRow != null) {
								currentGroups.add((Long) adRow.get("ADGROUP_ID"));
								notExists.remove(adRow.get("GUID"));
							}
						}
					}
					status = Boolean.TRUE;
				}
				if(!notExists.isEmpty()){
					somLogger.log(Level.INFO, "GUIDs which is not exist in DB at the time of population {0} - {1} - {2}", new Object[]{new JSONArray(notExists).toString(), groupName, memberId});
					// For a group, memberOf GUIDs without an ADGroupDetails row become SYNCH_TYPE
					// 2 sub-group status rows under this group's ID, which
					// populateSubGroupMemberRelation(…, 2) resolves later.
					if(nResType == 7){
						Long groupId = memberId;
						Criteria criteria = new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "GROUP_ID"), groupId, QueryConstants.EQUAL);
						criteria = criteria.and(new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_TYPE"), MEMBER_OF_FETCH, QueryConstants.EQUAL));
						criteria = criteria.and(new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_DATA"), notExists.toArray(new String[0]), QueryConstants.IN));

						DataObject subGroupMembersSyncStatusDO = getADSubGroupMembersSyncStatusDO(criteria);
						subGroupMembersSyncStatusDO = subGroupMembersSyncStatusDO != null ? subGroupMembersSyncStatusDO : new WritableDataObject();

						for(String guid: notExists) {
							Map<Object, Object> memberObject = new HashMap();
							memberObject.put("objectGUID", guid);
							Row subGroupMemberSyncStatusRow = subGroupMembersSyncStatusDO.getRow("ADSubGroupMembersSyncStatus", new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_DATA"), guid, QueryConstants.EQUAL));
							if (subGroupMemberSyncStatusRow == null) {
								subGroupMemberSyncStatusRow = constructADSubGroupMembersSyncStatusRow(new Row("ADSubGroupMembersSyncStatus"), groupId, memberObject, MEMBER_OF_FETCH);
								subGroupMembersSyncStatusDO.addRow(subGroupMemberSyncStatusRow);
							} else {
								subGroupMemberSyncStatusRow = constructADSubGroupMembersSyncStatusRow(subGroupMemberSyncStatusRow, groupId, memberObject, MEMBER_OF_FETCH);
								subGroupMembersSyncStatusDO.updateRow(subGroupMemberSyncStatusRow);
							}
						}
						SyMUtil.getPersistenceLite().update(subGroupMembersSyncStatusDO);
					}
				}
			}

			// There are four outcomes. With no stored rows all current groups are inserted; with
			// no current list all stored rows are deleted; when both exist only the differences
			// are written; otherwise nothing changes.
			DataObject dbGroupDetailsDO = getADGroupMembersRelDO(new Criteria(Column.getColumn("ADGroupMembersRel", "MEMBER_ID"), memberId, QueryConstants.EQUAL));
			Iterator<Row> dbGroupRows = dbGroupDetailsDO.getRows("ADGroupMembersRel");
			if (dbGroupRows != null) {
				while (dbGroupRows.hasNext()) {
					Row dbRow = dbGroupRows.next();
					if (dbRow != null) {
						dbGroups.add((Long) dbRow.get("GROUP_ID"));
					}
				}
			}
			if (dbGroups.isEmpty() && status) {
				for (Long groupId : currentGroups) {
					Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId,groupId);
					dbGroupDetailsDO.addRow(adGroupRel);
				}
				SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
				somLogger.log(Level.FINE, "Member ID {0} is new member of Group ID's -> {1} as per AD", new Object[]{memberId, currentGroups});
			} else if (!dbGroups.isEmpty() && !status) {
				dbGroupDetailsDO.deleteRows("ADGroupMembersRel", new Criteria(Column.getColumn("ADGroupMembersRel", "GROUP_ID"), dbGroups.toArray(new Long[dbGroups.size()]), QueryConstants.IN));
				SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
				somLogger.log(Level.FINE, "Member ID {0} no more member of Group ID's -> {1} as per AD", new Object[]{memberId, dbGroups});
			} else if (!dbGroups.isEmpty() && status) {
				// For example, stored [10, 11] against current [11, 12]: dbGroups becomes [10] and
				// is deleted, and currentGroups becomes [12] and is inserted, so 11 stays
				// untouched.
				if (!dbGroups.equals(currentGroups)) {
					List<Long> dbDuplicateGroups = new LinkedList<>(dbGroups);
					dbGroups.removeAll(currentGroups);
					currentGroups.removeAll(dbDuplicateGroups);
					somLogger.log(Level.FINE, "Member ID {0} no more member of Group ID's -> {1} as per AD", new Object[]{memberId, dbGroupRows});
					somLogger.log(Level.FINE, "Member ID {0} is new member of Group ID's -> {1} as per AD", new Object[]{memberId, currentGroups});
					dbGroupDetailsDO.deleteRows("ADGroupMembersRel", new Criteria(Column.getColumn("ADGroupMembersRel", "GROUP_ID"), dbGroups.toArray(new Long[0]), QueryConstants.IN));
					SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
					for (Long groupId : currentGroups) {
						Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId,groupId);
						dbGroupDetailsDO.addRow(adGroupRel);
					}
					SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
				} else {
					// No change for groups members relation
					somLogger.log(Level.FINE, "No change for groups members relation for object: {0}", objectMap);
				}
			} else {
				somLogger.log(Level.FINE, "No Group member relation found in AD for properties -> {0}", objectMap);
			}
		} catch (Exception ex) {
			somLogger.log(Level.SEVERE, "ADSync DB Exception in populateGroupMembersRel -> {0}", objectMap);
			throw ex;
		}
	}

	/**
	 * Links the members of the group named groupName. Each member must already have a
	 * ContainerADObjectRel row of the batch's resource type that matches both its name and GUID. A
	 * group missing from ADGroupDetails is logged and the batch is skipped without error.
	 */
	private void addOrUpdateGroupMembers() throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("ADGroupDetails", "NAME"), groupName, QueryConstants.EQUAL);
		DataObject dbGroupDO = getADGroupDetailsDO(criteria);
		Row groupDetail = dbGroupDO.getRow("ADGroupDetails");
		if (groupDetail == null) {
			somLogger.log(Level.SEVERE, "Group not found in ADGroupDetails table cant map [Group Name = {0}]", new Object[]{groupName});
			return;
		}
		Long groupId = (Long) groupDetail.get("ADGROUP_ID");

		// Only a group's first batch clears its member status and relations, so later batches of
		// the same group add to what is already there.
		if (adQueueList.isFirstList) {
			DeleteQuery deleteQuery = new DeleteQueryImpl("ADGroupMembersSyncStatus");
	        deleteQuery.setCriteria(new Criteria(new Column("ADGroupMembersSyncStatus", "GROUP_ID"), groupId, QueryConstants.EQUAL));
			SyMUtil.getPersistence().delete(deleteQuery);
			deleteQuery = new DeleteQueryImpl("ADGroupMembersRel");
	        deleteQuery.setCriteria(new Criteria(new Column("ADGroupMembersRel", "GROUP_ID"), groupId, QueryConstants.EQUAL));
			SyMUtil.getPersistence().delete(deleteQuery);
		}

		// All relation rows of the batch's resource type are loaded once, and members are matched
		// in memory. A member without a row matching both name and GUID is logged and skipped.
		DataObject adObjectsDO = getContainerADObjRelDO(
				new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), nResType, QueryConstants.EQUAL));
		List<Long> adMembers = new LinkedList();
		List<Map<Object, Object>> membersList = adQueueList;
		long currentTime = System.currentTimeMillis();
		for (Map<Object, Object> memberMap : membersList) {
			try {
				criteria = new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), memberMap.get("name"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), memberMap.get("objectGUID"), QueryConstants.EQUAL));

				Row currentRow = adObjectsDO.getRow("ContainerADObjectRel", criteria);
				if (currentRow == null) {
					somLogger.log(Level.INFO, "ADSync DB in Group Members Sync.. ADObject not found in ContainerADObjectRel [{0},{1}]",
							new Object[]{memberMap.get("name"), memberMap.get("objectGUID")});
					continue;
				}

				// Add the ADOBJECT_ID for building the group-member relation and mark the object as updated.
				adMembers.add((Long) currentRow.get("ADOBJECT_ID"));
				// UPDATED_TIME is refreshed for each matched member, and all of them are saved in
				// one update after the loop.
				currentRow.set("UPDATED_TIME", currentTime);
				adObjectsDO.updateRow(currentRow);
			} catch (Exception ex) {
				somLogger.log(Level.SEVERE, "ADSync DB Exception in Group Members Sync ->{0}", membersList);
				throw ex;
			}
		}
		SyMUtil.getPersistence().update(adObjectsDO);

		// New relations are inserted without checking for existing ones; on a group's first batch
		// the earlier delete has removed any that existed.
		if (!adMembers.isEmpty()) {
			DataObject dbGroupMembersDO = new WritableDataObject();
			for (Long memberId : adMembers) {
				Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId,groupId);
				dbGroupMembersDO.addRow(adGroupRel);
			}
			SyMUtil.getPersistenceLite().update(dbGroupMembersDO);
			somLogger.log(Level.FINE, "Member ID's {0} is member of Group ID -> {1} as per AD", new Object[]{adMembers, groupId});

		}
	}

	/**
	 * Returns true when any ADGroupMembersSyncStatus row of the given SYNCH_TYPE exists for this
	 * customer and domain.
	 */
	private Boolean needGroupMembersSync(int syncType) throws DataAccessException {
		DataObject membersSyncStatusDO = getADGroupMembersSyncStatusDO(new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "SYNCH_TYPE"), syncType, QueryConstants.EQUAL));
		Iterator<Row> membersSyncStatusRows = membersSyncStatusDO.getRows("ADGroupMembersSyncStatus");
		if (membersSyncStatusRows != null && membersSyncStatusRows.hasNext()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Performs the same existence check as needGroupMembersSync, except that a null syncType
	 * matches rows of every type.
	 */
	private Boolean groupMembersSyncCompleted(Integer syncType) throws DataAccessException {
		Criteria criteria = null;
		if(syncType != null) {
			criteria = new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "SYNCH_TYPE"), syncType, QueryConstants.EQUAL);
		}
		DataObject membersSyncStatusDO = getADGroupMembersSyncStatusDO(criteria);
		Iterator<Row> membersSyncStatusRows = membersSyncStatusDO.getRows("ADGroupMembersSyncStatus");
		if (membersSyncStatusRows != null && membersSyncStatusRows.hasNext()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes ADGroupMembersSyncStatus rows whose group belongs to this customer and domain,
	 * joined through ADGroupDetails; a null syncType removes rows of all types.
	 */
	private void deleteSyncStatus(Integer syncType) throws DataAccessException {
		DeleteQuery deleteQuery = new DeleteQueryImpl("ADGroupMembersSyncStatus");
		deleteQuery.addJoin(new Join("ADGroupMembersSyncStatus", "ADGroupDetails", new String[]{"GROUP_ID"}, new String[]{"ADGROUP_ID"}, Join.INNER_JOIN));
	
		Criteria cri = new Criteria(Column.getColumn("ADGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("ADGroupDetails", "DOMAIN_NETBIOS_NAME"), adQueueList.domainNetBIOSName, QueryConstants.EQUAL,false));
		if(syncType != null) {
			cri = cri.and(new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "SYNCH_TYPE"), syncType, QueryConstants.EQUAL));
		}
		deleteQuery.setCriteria(cri);
		SyMUtil.getPersistence().delete(deleteQuery);
	}
	
	/**
	 * Performs the same scoped delete for ADSubGroupMembersSyncStatus;
	 * populateSubGroupMemberRelation calls it with its own type once the links are built.
	 */
	private void deleteSubGroupSyncStatus(Integer syncType) throws DataAccessException {
		DeleteQuery deleteQuery = new DeleteQueryImpl("ADSubGroupMembersSyncStatus");
		deleteQuery.addJoin(new Join("ADSubGroupMembersSyncStatus", "ADGroupDetails", new String[]{"GROUP_ID"}, new String[]{"ADGROUP_ID"}, Join.INNER_JOIN));
	
		Criteria cri = new Criteria(Column.getColumn("ADGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("ADGroupDetails", "DOMAIN_NETBIOS_NAME"), adQueueList.domainNetBIOSName, QueryConstants.EQUAL,false));
		if(syncType != null) {
			cri = cri.and(new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_TYPE"), syncType, QueryConstants.EQUAL));
		}
		deleteQuery.setCriteria(cri);
		SyMUtil.getPersistence().delete(deleteQuery);
	}

	/**
	 * This lookup and the ones below it pass this task's customerId and the batch's domain name to
	 * SoMADTreeHandler, together with the extra criteria.
	 */
	private DataObject getADGroupMembersSyncStatusDO(Criteria criteria) throws DataAccessException {
		return new SoMADTreeHandler().getADGroupMembersSyncStatus(customerId, adQueueList.domainNetBIOSName, criteria);
	}

	private DataObject getADSubGroupMembersSyncStatusDO(Criteria criteria) throws DataAccessException {
		return new SoMADTreeHandler().getADSubGroupMembersSyncStatus(customerId, adQueueList.domainNetBIOSName, criteria);
	}

	private DataObject getADGroupMembersRelDO(Criteria criteria) throws DataAccessException {
		return new SoMADTreeHandler().getADGroupMembersRel(customerId, adQueueList.domainNetBIOSName, criteria);
	}

	/**
	 * Loads the members of one group, restricted to the current nResType.
	 */
	private DataObject getDBGroupMembersDObyGroupID(Long groupID) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("ADGroupMembersRel", "GROUP_ID"), groupID, QueryConstants.EQUAL);
		Integer[] resourceTypes = {nResType};
		return new SoMADTreeHandler().getADGroupMembersByResourceType(customerId, adQueueList.domainNetBIOSName, resourceTypes, criteria);
	}

	private DataObject getADGroupDetailsDO(Criteria criteria) throws DataAccessException {
		return new SoMADTreeHandler().getADGroupDetailsDO(customerId, adQueueList.domainNetBIOSName, criteria);
	}

	private DataObject getContainerADObjRelDO(Criteria criteria) throws DataAccessException {
		return new SoMADTreeHandler().getADObjectRelDO(customerId, adQueueList.domainNetBIOSName, criteria);
	}

	/**
	 * Fills a relation row from the attribute maps. Type 2 objects are named by sAMAccountName
	 * rather than name. DN, DNS name and OS name are overwritten only when present, so older
	 * stored values survive batches that omit them.
	 */
	private Row constructADObjectRelRow(Row adObjectRow, Long containerID, Map<Object, Object> containerMap) throws Exception {
		adObjectRow.set("CONTAINER_ID", containerID);
		String containerName = (String) containerMap.get("name");
		if (nResType == 2) {
			containerName = (String) containerMap.get("sAMAccountName");
		}
		adObjectRow.set("NAME", containerName);
		adObjectRow.set("GUID", containerMap.get("objectGUID"));
		adObjectRow.set("RESOURCE_TYPE", nResType);

		String distinguishedName = (String) containerMap.get("distinguishedName");
		if (distinguishedName != null) {
			adObjectRow.set("DN", distinguishedName);
		}
		// createTimeStamp may be a string or a number, and String.valueOf normalises it. "--"
		// leaves the column unset, while any other non-numeric text throws NumberFormatException
		// and aborts the batch.
		Object adCreatedTime = containerMap.get("createTimeStamp");
		if (adCreatedTime != null) {
			adCreatedTime = String.valueOf(adCreatedTime);
			if(!adCreatedTime.equals("--")) {
				adObjectRow.set("AD_CREATED_TIME", Long.parseLong((String)adCreatedTime));
			}
		}
		String dnsName = (String) containerMap.get("dNSHostName");
		if (dnsName != null && !dnsName.trim().isEmpty()) {
			adObjectRow.set("DNS_NAME", dnsName);
		}
			String osName = (String) containerMap.get("operatingSystem");
			if(osName != null) {
				adObjectRow.set("OS_NAME", osName);
			}
		// A canonical name is converted by SoMCoreUtil.getLocation. Without one, an existing
		// LOCATION is kept and a new row gets "--".
		String location = (String) containerMap.get("canonicalName");
	
		String locationInDb = (String) adObjectRow.get("LOCATION");
		if(location != null) {
			adObjectRow.set("LOCATION", SoMCoreUtil.getLocation(location, adQueueList.domainNetBIOSName));
		} else if(locationInDb == null) {
			adObjectRow.set("LOCATION", "--");
		}

		adObjectRow.set("UPDATED_TIME", System.currentTimeMillis());
		return adObjectRow;
	}

	/**
	 * Type 5 containers are named after the batch's NetBIOS domain name instead of their AD name.
	 * CONTAINER_TYPE takes nResType, so rows written from type 5 batches are the ones later looked
	 * up with CONTAINER_TYPE 5 as the domain container.
	 */
	private Row constructContainerRow(Row conRow, Map<Object, Object> containerMap) throws Exception {
		String containerName = (String) containerMap.get("name");

		if (containerName != null) {
			if (nResType == 5) {
				conRow.set("NAME", adQueueList.domainNetBIOSName);
			} else {
				conRow.set("NAME", containerName);
			}
		}
		conRow.set("DOMAIN_NETBIOS_NAME", adQueueList.domainNetBIOSName);
		String guid = (String) containerMap.get("objectGUID");
		if(guid != null) {
			conRow.set("GUID", guid);
		}
		conRow.set("UPDATED_TIME", System.currentTimeMillis());
		conRow.set("CONTAINER_TYPE", nResType);
		conRow.set("CUSTOMER_ID", customerId);
		return conRow;
	}

	/**
	 * SYNCH_DATA holds the name for type 1 and the objectGUID for type 2; any other type leaves it
	 * unchanged.
	 */
	private Row constructADGroupMembersSyncStatusRow(Row membersSyncStatusRow, Long adGroupId, Map<Object, Object> objectMap, int typeOfSync) {
		membersSyncStatusRow.set("GROUP_ID", adGroupId);
		if (typeOfSync == MEMBERS_FETCH) {
			membersSyncStatusRow.set("SYNCH_DATA", objectMap.get("name"));
		} if (typeOfSync == MEMBER_OF_FETCH) {
			membersSyncStatusRow.set("SYNCH_DATA", objectMap.get("objectGUID"));
		}

		membersSyncStatusRow.set("SYNCH_TYPE", typeOfSync);
		return membersSyncStatusRow;
	}

	/**
	 * Applies the same type-to-SYNCH_DATA mapping to ADSubGroupMembersSyncStatus rows.
	 */
	private Row constructADSubGroupMembersSyncStatusRow(Row membersSyncStatusRow, Long adGroupId, Map<Object, Object> objectMap, int typeOfSync) {
		membersSyncStatusRow.set("GROUP_ID", adGroupId);
		if (typeOfSync == MEMBERS_FETCH) {
			membersSyncStatusRow.set("SYNCH_DATA", objectMap.get("name"));
		} if (typeOfSync == MEMBER_OF_FETCH) {
			membersSyncStatusRow.set("SYNCH_DATA", objectMap.get("objectGUID"));
		}

		membersSyncStatusRow.set("SYNCH_TYPE", typeOfSync);
		return membersSyncStatusRow;
	}

	/**
	 * ADGROUP_ID is set to the group's ADOBJECT_ID, so group details, relation rows and
	 * ADGroupMembersRel share a single ID per group.
	 */
	private Row constructADGroupDetailsRow(Row adGroupDetailsRow, Long adGroupId, Map<Object, Object> containerMap) {
		String containerName = (String) containerMap.get("name");
		adGroupDetailsRow.set("ADGROUP_ID", adGroupId);
		adGroupDetailsRow.set("NAME", containerName);
		adGroupDetailsRow.set("DOMAIN_NETBIOS_NAME", adQueueList.domainNetBIOSName);
		String guid = (String) containerMap.get("objectGUID");
		if(guid != null) {
			adGroupDetailsRow.set("GUID", guid);
		}

		String location = (String) containerMap.get("canonicalName");
		String locationInDb = (String) adGroupDetailsRow.get("LOCATION");
		if(location != null) {
			adGroupDetailsRow.set("LOCATION", SoMCoreUtil.getLocation(location, adQueueList.domainNetBIOSName));
		} else if(locationInDb == null) {
			adGroupDetailsRow.set("LOCATION", "--");
		} 

		adGroupDetailsRow.set("UPDATED_TIME", System.currentTimeMillis());
		adGroupDetailsRow.set("CUSTOMER_ID", customerId);
		return adGroupDetailsRow;
	}

	/**
	 * MEMBER_ID is the first ID argument; populateSubGroupMemberRelation swaps the arguments to
	 * reverse the direction of the link.
	 */
	private Row constructADGroupMembersRelRow(Row adGroupMemberRelRow, Long memberId, Long groupId) {
		adGroupMemberRelRow.set("MEMBER_ID", memberId);
		adGroupMemberRelRow.set("GROUP_ID", groupId);
		return adGroupMemberRelRow;
	}

	private DataObject getADContainerDO(Criteria criteria) throws DataAccessException {
		return new SoMADTreeHandler().getADContainerDO(customerId, adQueueList.domainNetBIOSName, criteria);
	}

	/**
	 * Returns the CONTAINER_ID of the first CONTAINER_TYPE 5 container for this customer and
	 * domain, or null when there is none.
	 */
	private Long getDomainContainerID() throws DataAccessException {
		Long containerID = null;
		DataObject domainDO = new SoMADTreeHandler().getADContainerDO(customerId, adQueueList.domainNetBIOSName,
				new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), 5, QueryConstants.EQUAL));
		Row domainRow = domainDO.getFirstRow("Container");
		if (domainRow != null) {
			containerID = (Long) domainRow.get("CONTAINER_ID");
		}
		return containerID;
	}

	/**
	 * Looks up the managed domain's Resource row by the batch's NetBIOS name and customer. Lookup
	 * errors are logged and give null, the same as no match, and every call runs the query again.
	 */
	public Long getDomainID() {
		Long domainID = null;
		String domainName = adQueueList.domainNetBIOSName;
		try {
			Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			DataObject domainDO = SoMCoreUtil.getInstance().getManagedDomainDO(criteria);
			if (!domainDO.isEmpty()) {
				domainID = (Long) domainDO.getFirstValue("Resource", "RESOURCE_ID");
			}
		} catch (SyMException | DataAccessException e) {
			somLogger.log(Level.SEVERE, "Domain not found in DB -> {0}", domainName);
		}
		return domainID;
	}

	/**
	 * Sends member fetches for every group that has a SYNCH_TYPE 1 status row. It collects their
	 * names, builds one LDAP request with two queries per group and sends it. It stores the
	 * returned service ID under resource type 13 and only then saves the rows with SYNCH_TYPE -1.
	 * It runs after commit, outside the batch transaction.
	 */
	private void requestGroupMembersSyncRequest(Long domainID, int updateType) throws SyMException {
		Properties domainProps = DomainHandler.getInstance().getDomainInfo(domainID);
		if (domainProps == null) {
			somLogger.log(Level.SEVERE, "Domain Details not available in DB for resource id {0}", domainID);
			return;
		}

		Criteria cri = new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "SYNCH_TYPE"), MEMBERS_FETCH, QueryConstants.EQUAL);
		DataObject membersSyncStatusDO = null;
		List<String> groupNames = new LinkedList();
		try {
			membersSyncStatusDO = getADGroupMembersSyncStatusDO(cri);
			Iterator<Row> membersSyncStatusRows = membersSyncStatusDO.getRows("ADGroupMembersSyncStatus");
			// Rows are marked -1 only in memory here. They are saved after the request is sent, so
			// an LDAP failure leaves them as type 1 for a later attempt.
			if (!membersSyncStatusDO.isEmpty() && membersSyncStatusRows != null) {
				while (membersSyncStatusRows.hasNext()) {
					Row memberRow = membersSyncStatusRows.next();
					groupNames.add((String) memberRow.get("SYNCH_DATA"));
					memberRow.set("SYNCH_TYPE", -1);
					membersSyncStatusDO.updateRow(memberRow);
				}
			}
			if (groupNames.isEmpty()) {
				somLogger.log(Level.INFO, "No Groups Members Sync Status Data for domain ID {0}", domainID);
				return;
			}
		} catch (Exception ex) {
			somLogger.log(Level.SEVERE, "Error on Getting Member Sync Status Data for domain ID {0} {1}",
					new Object[]{domainID, ex});
			return;
		}
		DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
		try {
			List<LDAPQueryData> ldapQueryDataList = new LinkedList();
			LDAPConstructor ldapConstructor = new LDAPConstructor();
			String guid;
			// A "--" GUID means none is stored, so the search base is built from the AD domain
			// name instead; for example, "ad.local" becomes "DC=ad,DC=local".
			if (domainProps.getProperty("GUID").equals("--")) {
				guid = "DC=" + domainProps.getProperty("AD_DOMAIN_NAME").replace(".", ",DC=");
			} else {
				guid = domainProps.getProperty("GUID");
			}

			// Each group produces two queries, one built with filter type 1 and one with type 2,
			// both with LastSynchTime "0" and the group's name, and all of them go into a single
			// request.
			for (String groupName : groupNames) {
				LDAPFilter computerMembersFilter = ldapConstructor.createLDAPFilter(1, 54);
				computerMembersFilter.addFilterParam("LastSynchTime", "0");
				computerMembersFilter.addFilterParam("GroupName", groupName);
				LDAPQueryData computerMembersQuery = ldapConstructor.createLDAPQueryData(201, guid, domainProps, computerMembersFilter);
				ldapQueryDataList.add(computerMembersQuery);
				LDAPFilter userMembersFilter = ldapConstructor.createLDAPFilter(2, 54);
				userMembersFilter.addFilterParam("LastSynchTime", "0");
				userMembersFilter.addFilterParam("GroupName", groupName);
				LDAPQueryData userMembersQuery = ldapConstructor.createLDAPQueryData(201, guid, domainProps, userMembersFilter);
				ldapQueryDataList.add(userMembersQuery);
			}

			LDAPRequestData ldapReqData = ldapConstructor.createLDAPRequestData(200, ldapQueryDataList);
			Long serviceID = new LDAPRequestHandler().sendLDAPRequest(ldapReqData, (Long) domainProps.get("CUSTOMER_ID"));
			somLogger.log(Level.INFO, "LDAP Requested for request {0}", new Object[]{ldapReqData});
			// The service ID is stored in the domain task props under resource type 13 with the
			// given update type and the current time.
			dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 13, updateType, null, serviceID);
			if (membersSyncStatusDO != null) {
				SyMUtil.getPersistenceLite().update(membersSyncStatusDO);
			}
		} catch (LDAPException ex) {
			somLogger.log(Level.SEVERE, "Exception in requesting the data to AD Connector..", ex);
			// An LDAP failure records update type 5006 with the exception's error code; any other
			// failure is only logged.
			dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 13, 5006, ex.getErrorCode(), null, null);
		} catch (Exception ex) {
			somLogger.log(Level.SEVERE, "Exception in constructing the request..", ex);
		}
	}

	/**
	 * Sends a sync-finished or sync-failed event to ADTreeSyncHandler. A customerId of 0 is
	 * resolved from the domain, a null domainId is looked up by the batch's NetBIOS name, and a
	 * null batch gives an empty domain name.
	 */
	public void handleADTreeSyncCompletedListener(Boolean syncCompletedOrError, int resourceType, Long domainId) {
		ADTreeSyncEvent adTreeSyncEvent = new ADTreeSyncEvent();
		adTreeSyncEvent.customerId = customerId == 0 ? CustomerInfoUtil.getInstance().getCustomerIDForResID(domainId) : customerId;
		adTreeSyncEvent.resourceType = resourceType;
		adTreeSyncEvent.domainId = domainId == null ? getDomainID() : domainId;
		adTreeSyncEvent.domainNetbiosName = adQueueList == null ? "" : adQueueList.domainNetBIOSName;
		adTreeSyncEvent.syncStatus = syncCompletedOrError;
		ADTreeSyncHandler.getInstance().invokeADTreeSyncCompletedListener(adTreeSyncEvent);
	}
	
     /**
      * A per-domain full-sync flag limits automatic retries: if it is already set, the attempt is
      * only logged. Otherwise it sets the flag, deletes the domain's DomainSynchStatus rows and
      * starts an immediate sync with update type 5000 and isGUIDEmpty set. Errors are logged at
      * INFO.
      */
     private void inititateFullADSync(Long domainID) {
        try {
            if (SoMCoreUtil.getInstance().getSoMDomainFullSyncStatus(customerId, domainID)) {
                somLogger.log(Level.SEVERE, "Full Sync tried and its still failed due to parent GUID");
                return;
            }

            SoMCoreUtil.getInstance().setSoMDomainFullSyncStatus(customerId, domainID, true);
            somLogger.log(Level.INFO, "Deleting sync status for Domain ID : {0}, Domain Name: {1}", new Object[]{domainID, adQueueList.domainNetBIOSName});
            DataAccess.delete("DomainSynchStatus", new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_ID"), domainID, QueryConstants.EQUAL));
            somLogger.log(Level.INFO, "Initiating Full sync for Domain ID : {0}, Domain Name: {1}", new Object[]{domainID, adQueueList.domainNetBIOSName});

            DomainSynchExecutor domainSynchExecutor = new DomainSynchExecutor();
            Properties taskProperties = new Properties();
            taskProperties.put("operationType", 50);
            taskProperties.put("domainIDs", Collections.singletonList(domainID));
            taskProperties.put("userID", SyMUtil.getInstance().getLoggedInUserID());
            taskProperties.put("updateType", 5000);
            taskProperties.put("isGUIDEmpty", Boolean.TRUE);
            domainSynchExecutor.executeNow(taskProperties);

        } catch (Exception ex) {
            somLogger.log(Level.INFO, "Exception in Initiating Full sync for Domain ID : {0}, Domain Name: {1} {2}", new Object[]{domainID, adQueueList.domainNetBIOSName, ex});
        }

    }
     
        /**
         * Only on MSP or SAS and only for type 5 batches, this copies an incoming container GUID
         * into the ManagedDomain row. The domain is queried again for each map, and each map's
         * failure is logged without stopping the loop.
         */
        private void populateDomainGUID() {

        if (CustomerInfoUtil.getInstance().isMSPorSAS() && adQueueList.containedResourceType == 5) {

            List<Map<Object, Object>> containerList = adQueueList;
            for (Map<Object, Object> containerMap : containerList) {
                try {
                    Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), adQueueList.domainNetBIOSName, QueryConstants.EQUAL, false);
                    criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                    DataObject domainDO = SoMCoreUtil.getInstance().getManagedDomainDO(criteria);
                    String managedDomainGUID = null;
                    if (!domainDO.isEmpty()) {
                       Row managedRow = domainDO.getFirstRow("ManagedDomain");
                       managedDomainGUID = (String) managedRow.get("GUID");
                    }

                    String guid = (String) containerMap.get("objectGUID");

					// The stored GUID must be non-null and empty, "-" or "--", and the incoming
					// GUID must be none of those, so a stored GUID with a real value is never
					// overwritten.
					if (managedDomainGUID != null
							&& (managedDomainGUID.isEmpty() || managedDomainGUID.equals("-") || managedDomainGUID.equals("--"))
							&& (guid != null && !guid.isEmpty() && !guid.equals("-") && !guid.equals("--"))) {
                        somLogger.log(Level.INFO, "Going to update Domain GUID for Domain: {0}, Customer ID {1}, GUID {2}", new Object[]{adQueueList.domainNetBIOSName, customerId, guid});

                        Row managedRow = domainDO.getFirstRow("ManagedDomain");
                        managedRow.set("GUID", guid);
                        domainDO.updateRow(managedRow);
                        SyMUtil.getPersistence().update(domainDO);

                    } else {
                        managedDomainGUID = managedDomainGUID == null ? "--" : managedDomainGUID;
                        guid = guid == null ? "--" : guid;
                        somLogger.log(Level.INFO, "Already Domain GUID Updated/Invalid for Domain: {0}, Customer ID {1}, Domain GUID {2}, Container GUID{3}", new Object[]{adQueueList.domainNetBIOSName, customerId, managedDomainGUID, guid});
                    }
                } catch (Exception ex) {
                    somLogger.log(Level.SEVERE, "Exception in updating Managed Domain GUID", ex);
                }
            }

        }
    }

     /**
      * Turns deferred sub-group status rows of one SYNCH_TYPE into ADGroupMembersRel rows. Rows
      * are grouped by SYNCH_DATA, each key is resolved to its ADOBJECT_ID, and a relation is
      * inserted when none is found. All rows of that type are deleted at the end. It runs inside
      * executeTask's transaction, but its own errors are logged at WARNING and not rethrown.
      */
     public void populateSubGroupMemberRelation(String domainName, Long customerId, int syncType){
		try {
			Criteria criteria = new Criteria(Column.getColumn("ADSubGroupMembersSyncStatus", "SYNCH_TYPE"), syncType, QueryConstants.EQUAL);
			DataObject memberSyncDO = new SoMADTreeHandler().getADSubGroupMembersSyncStatus(customerId, domainName, criteria);

			Map<String, List<Long>> parentChildMap = new HashMap<>();
			if(memberSyncDO != null && !memberSyncDO.isEmpty()) {
				Iterator iterator = memberSyncDO.getRows("ADSubGroupMembersSyncStatus");
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Long memberId = (Long)row.get("GROUP_ID");
					String memberGuid = (String)row.get("SYNCH_DATA");
					// For example, rows (GROUP_ID 40, SYNCH_DATA g) and (41, g) produce the map
					// entry g → [40, 41], so g is resolved only once.
					List<Long> memberIds = parentChildMap.getOrDefault(memberGuid, new ArrayList<>());
					memberIds.add(memberId);
					parentChildMap.put(memberGuid, memberIds);
				}
			}

			for(String guid: parentChildMap.keySet()) {
				List<Long> memberIds = parentChildMap.get(guid);
				Criteria groupGuidCri = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), guid, QueryConstants.EQUAL);
				DataObject containerADObjRelDO = getContainerADObjRelDO(groupGuidCri);
				Row containerAdObjRow = containerADObjRelDO.getRow("ContainerADObjectRel");
				if(containerAdObjRow != null) {
					Long groupId = containerAdObjRow.getLong("ADOBJECT_ID");
					for(Long memberId: memberIds) {
						Criteria groupIdCri = new Criteria(new Column("ADGroupMembersRel", "GROUP_ID"), groupId, QueryConstants.EQUAL);
						groupIdCri = groupIdCri.and(new Criteria(new Column("ADGroupMembersRel", "MEMBER_ID"), memberId, QueryConstants.EQUAL));
						DataObject adGroupRelDo = getADGroupMembersRelDO(groupIdCri);
						Row adGroupRel = adGroupRelDo.getRow("ContainerADObjectRel");
						if (adGroupRel == null) {
							adGroupRelDo = new WritableDataObject();
							// If g resolves to 90, type 2 inserts MEMBER_ID 40 and 41 under
							// GROUP_ID 90, while type 1 inserts MEMBER_ID 90 under GROUP_IDs 40
							// and 41.
							if(syncType == 2){
								adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId, groupId);
							} else {
								adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), groupId, memberId);
							}
							adGroupRelDo.addRow(adGroupRel);							
							SyMUtil.getPersistenceLite().update(adGroupRelDo);
						}
					}
				}
			}
			// Deletes every status row of this type for the customer and domain, including keys
			// that still found no relation row.
			deleteSubGroupSyncStatus(syncType);
		} catch(Exception ex) {
			somLogger.log(Level.WARNING, "Exception in populating member relation for group", ex);
		}
	}
     
     /**
      * Converts minutes to seconds for the JTA timeout; for example, 10 minutes gives 600. A
      * failure is logged, and the transaction then starts with whatever timeout is in effect.
      */
     private void setADSyncTransactionTimeout() {
         int transactionTimeOut = 60 * adSyncTransactionTimeoutInMin;
         try {
			SyMUtil.getUserTransaction().setTransactionTimeout(transactionTimeOut);
		} catch (Exception e) {
			somLogger.log(Level.WARNING, "Exception in setTransactionTimeout for AD Synch",e);
		}
     }
     
     /**
      * A stored AD_SYNC_TRANSACTION_TIMEOUT_IN_MIN overrides the defaults of 5 minutes on SAS and
      * 10 otherwise. A value that fails to parse is logged and leaves the field unchanged.
      */
     private void fetchADSyncTransactionTimeout() {
    	try {
			String timeoutValueStr = SoMCoreUtil.getSoMParameter("AD_SYNC_TRANSACTION_TIMEOUT_IN_MIN");
			if (timeoutValueStr != null && !timeoutValueStr.isEmpty()) {
				adSyncTransactionTimeoutInMin = Integer.parseInt(timeoutValueStr);
			} else {
				if(CustomerInfoUtil.isSAS()) {
					adSyncTransactionTimeoutInMin = 5;
				} else {
					adSyncTransactionTimeoutInMin = 10;
				}
			}
		} catch (Exception e) {
			somLogger.log(Level.SEVERE, "Exception in fetchADSyncTransactionTimeout()", e);
		}
    	
    }
     
    /**
     * Fetches ADGroupDetails for the given GUIDs in partitions of 1000 and merges the results into
     * one DataObject. Partitions that fail, or that return nothing, are left out, and merge errors
     * are logged without stopping the remaining partitions.
     */
    private DataObject getADGroupDetailsDOByBatch(Set<String> relGUIDs) {
        SoMADTreeHandler handler = new SoMADTreeHandler();
        DataObject mainDO = new WritableDataObject();

        List<List<String>> batches = SoMUtil.partition(new ArrayList<>(relGUIDs), 1000);

        batches.stream().map((List<String> batch) -> {
            return getADGroupDetailsDO(batch, handler);
        }).filter((DataObject resulDO) -> {
            return resulDO != null && !resulDO.isEmpty();
        }).forEach((DataObject resultDO) -> {
            try {
                mainDO.merge(resultDO);
            } catch (DataAccessException ex) {
                somLogger.log(Level.SEVERE, "Unable to merge the getADGroupDetailsDO", ex);
                somLogger.log(Level.INFO, "Result DO {0}", new Object[]{resultDO});
            }
        });

        return mainDO;
    }

    /**
     * Returns null after logging the partition, so the caller's filter drops it.
     */
    private DataObject getADGroupDetailsDO(List<String> batch, SoMADTreeHandler handler) {
        try {
            Criteria guidCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), batch.toArray(new String[0]), QueryConstants.IN);
            DataObject groupDetailsCriDO = handler.getADGroupDetailsDO(customerId, adQueueList.domainNetBIOSName, guidCriteria);
            return groupDetailsCriDO;
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in groupDetailsCriDO getting DO by batch", e);
            somLogger.log(Level.INFO, " Batch data : {0}", new Object[]{batch});
        }

        return null;

    }

    /**
     * Builds the relation DataObject that the second pass of populateContainerObjectRel searches
     * in memory. It starts with the domain container's rows, adds rows for the parent container
     * GUIDs, then merges the batch GUIDs in partitions of 1000. The first two queries propagate
     * DataAccessException, while partition failures are logged and skipped.
     */
    private DataObject getContainerADObjectRelDObyBatch(Set<String> relGUIDs, Set<String> containerGUIDs) throws DataAccessException {
        Criteria domainCri = new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), 5, QueryConstants.EQUAL);
        SoMADTreeHandler handler = new SoMADTreeHandler();
        DataObject mainDO = handler.getADObjectRelDO(customerId, adQueueList.domainNetBIOSName, domainCri);
        // Get parent containers from the DB
        if (containerGUIDs.size() > 0) {
            Criteria containerGUIDCri = new Criteria(Column.getColumn("Container", "GUID"), containerGUIDs.toArray(new String[0]), QueryConstants.IN);
            DataObject containerCriDO = handler.getADObjectRelDO(customerId, adQueueList.domainNetBIOSName, containerGUIDCri);
            if (containerCriDO != null && !containerCriDO.isEmpty()) {
                mainDO.merge(containerCriDO);
            }
        }
        // Get other GUIDs
        List<List<String>> batches = SoMUtil.partition(new ArrayList<>(relGUIDs), 1000);

        batches.stream().map((List<String> batch) -> {
            return getContainerADObjectRelDO(batch, handler);
        }).filter((DataObject resultDO) -> {
            return resultDO != null && !resultDO.isEmpty();
        }).forEach((DataObject resultDO) -> {
            try {
                mainDO.merge(resultDO);
            } catch (DataAccessException e) {
                somLogger.log(Level.SEVERE, "Unable to merge the getContainerADObjectRelDO", e);
                somLogger.log(Level.INFO, "Result DO {0}", new Object[]{resultDO});
            }
        });

        return mainDO;
    }

    /**
     * Uses the same per-partition pattern as getADGroupDetailsDO: on failure it logs the partition
     * and returns null so the caller skips it.
     */
    private DataObject getContainerADObjectRelDO(List<String> batch, SoMADTreeHandler handler) {
        try {
            Criteria guidCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), batch.toArray(new String[0]), QueryConstants.IN);
            DataObject containerCriDO = handler.getADObjectRelDO(customerId, adQueueList.domainNetBIOSName, guidCriteria);
            return containerCriDO;
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getting  containerCriDO by batch", e);
            somLogger.log(Level.INFO, " Batch data : {0}", new Object[]{batch});
        }
        return null;
    }
	
}
