/*
 * Reacts to computer agents moving between branch offices by posting work items to the
 * um-listener-data queue. For each moved resource it queues a scope-change entry with the old and
 * new branch ids. It then compares the user lists of the two branches and queues a user-scope
 * entry when they differ. After the loop it queues one inventory-post entry listing every resource
 * id and whether any event had an old branch id. The UM_SCOPE_CHANGED, UM_SCOPE_CHANGED_INV_POST
 * and USER_SCOPE_CHANGED type codes tell the three entry kinds apart.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RBCASoMListener extends AbstractSoMListenerImpl {

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    public static final int UM_SCOPE_CHANGED = 1;
    public static final int UM_SCOPE_CHANGED_INV_POST = 2;
    public static final int USER_SCOPE_CHANGED = 3;
    
    @Override
    public void computerAgentMoved(SoMEvent[] somevent) {
    	// Becomes true once any event carries an OLD_BRANCH_OFFICE_ID and then stays true; it is
    	// sent in the final inventory-post entry.
    	Boolean agentMoved = false;
        try {
        	for(SoMEvent so : somevent){
        		JSONObject qData = new JSONObject();
        		Object oldBranchId, branchId;
		        try {
		        	Properties props = so.resourceProperties;
		            oldBranchId = props.get("OLD_BRANCH_OFFICE_ID");
		            branchId = props.get("BRANCH_OFFICE_ID");
		            agentMoved = agentMoved || (oldBranchId != null);
		            qData.put("OLD_BRANCH_OFFICE_ID", oldBranchId);
		            qData.put("BRANCH_OFFICE_ID", branchId);
		        	qData.put("resource_id", so.resourceID);
		        } catch (Exception e) {
		        	logger.log(Level.SEVERE, "RBCASoMListener: Exception while getting data", e);
		        	// Stops handling the remaining events, but the inventory-post entry below is
		        	// still queued for all of them.
		        	break;
		        }
		        DCQueue queue = DCQueueHandler.getQueue("um-listener-data");
		        DCQueueData queueData = new DCQueueData();
		        Long postedTime = System.currentTimeMillis();
		        queueData.postTime = postedTime;
		        // The name joins the resource id and the post time in milliseconds, so resource 42
		        // gives 42-moved-<millis>.txt.
		        queueData.fileName = so.resourceID + "-moved-" + postedTime + ".txt";
		        queueData.queueDataType = UM_SCOPE_CHANGED;
		        queueData.queueData = qData.toString();
		        queue.addToQueue(queueData);
		        // Branch ids are cast from the event properties to Long; any failure here or in
		        // queuing reaches the outer handler, which ends the loop.
		        ArrayList<Long> oldBranchLoginIDs = SoMUserHandler.getUserListForRO((Long)oldBranchId);
		        ArrayList<Long> newBranchLoginIDs = SoMUserHandler.getUserListForRO((Long)branchId);
		        triggerUserScopeChangeEvent(oldBranchLoginIDs,newBranchLoginIDs);
        	}
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RBCASoMListener: Exception while creating queue", e);
        }
        
        // Queue one inv-post entry covering all resources of the event.
        List resourceIDs = new ArrayList();
        // Runs even when the loop above failed, so every resource in the event array is listed.
        for(int i=0; i<somevent.length; i++){
        	resourceIDs.add(somevent[i].resourceID);
        }
        JSONArray resourceIDsArr = new JSONArray(resourceIDs);
        JSONObject qData = new JSONObject();
    	try {
			qData.put("resource_ids", resourceIDsArr);
			qData.put("agent_moved", agentMoved);
    	
    		DCQueue queue = DCQueueHandler.getQueue("um-listener-data");
            DCQueueData queueData = new DCQueueData();
            Long postedTime = System.currentTimeMillis();
            queueData.postTime = postedTime;
            queueData.fileName = "resource-moved-invpost-" + postedTime + ".txt";
            queueData.queueDataType = UM_SCOPE_CHANGED_INV_POST;
            queueData.queueData = qData.toString();
            queue.addToQueue(queueData);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "RBCASoMListener: Exception with invPost queue", e);
		}
        
    }

	/**
	 * Queues one entry with the login ids found in exactly one of the two branches' user lists.
	 * Example: old [1,2,3] and new [2,4] become old [1,3] and new [4], giving [1,3,4]; user 2 is
	 * in both branches and is left out. Both argument lists are changed in place.
	 */
	private void triggerUserScopeChangeEvent(ArrayList<Long> oldBranchLoginIDs, ArrayList<Long> newBranchLoginIDs) {
		// The copy is needed because the next line shrinks oldBranchLoginIDs before
		// newBranchLoginIDs is filtered against the full old list.
		ArrayList<Long> oldBranchLoginIDsCopy = new ArrayList<Long>(oldBranchLoginIDs);
		oldBranchLoginIDs.removeAll(newBranchLoginIDs);
		newBranchLoginIDs.removeAll(oldBranchLoginIDsCopy);
		oldBranchLoginIDs.addAll(newBranchLoginIDs);
		if(!oldBranchLoginIDs.isEmpty()){
			try {
				JSONObject qDataJSON = new JSONObject();
	            JSONArray oldBranchLoginIDsJSON = new JSONArray(oldBranchLoginIDs);
	            qDataJSON.put("user_scope_changed",true);
	            qDataJSON.put("login_ids",oldBranchLoginIDsJSON);
	            DCQueue queue = DCQueueHandler.getQueue("um-listener-data");
	            DCQueueData queueData = new DCQueueData();
	            Long postedTime = System.currentTimeMillis();
	            queueData.postTime = postedTime;
	            queueData.fileName = "user-scope-changed-" + postedTime + ".txt";
	            queueData.queueDataType = USER_SCOPE_CHANGED;
	            queueData.queueData = qDataJSON.toString();
	            queue.addToQueue(queueData); 
				logger.log(Level.INFO,"Users scope changed for loginIDs: {0}",new Object[]{oldBranchLoginIDs});
			} catch(Exception e) {
				logger.log(Level.SEVERE, "RBCASoMListener: Exception occured in triggerUserScopeChangeEvent()", e);
			}
		}else{
			logger.log(Level.INFO, "Computers moved but user scope not changed.");
		}
	}
}
