package com.me.apm.actions.service;

import com.me.apm.actions.ActionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 *
 * Represents Actions Service Operations Supported in APM Insight
 */
public interface AMActionsServiceInterface {


    /**
     *
     * @return action type of the given action id
     */
    public int getActionType(long actionId);


    /**
     * Deletes an action
     * @param actionId
     * @param actionType
     * @param cascade
     * @return result of the delete operation
     */
    public HashMap<String, String> deleteAction(long actionId, int actionType, boolean cascade) throws ActionException;


    /**
     * Returns the actions associated with a resource
     * @param resourceType
     * @param resourceId
     * @return associated action details
     */
    public HashMap<String, ArrayList<String>> getAssociatedActionDetails(String resourceType, long resourceId);


    /**
     * Enable/Disable Actions
     * @param associatedActions
     * @param isEnable
     * @param userId
     * @param userName
     * @return
     * @throws Exception
     */
    public boolean performEnableDisableOperation(Vector<String> associatedActions, boolean isEnable, long userId, String userName) throws Exception;

}
