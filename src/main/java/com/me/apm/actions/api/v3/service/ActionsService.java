/*
 * Generic over T, one action kind's request-parameter type; every method returns AMActionDTO
 * results and reports failure as APMAPIException.
 */
package com.me.apm.actions.api.v3.service;

import java.util.List;

import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

/**
 * The REST operations of one kind of action, taking its request parameters.
 */
public interface ActionsService<T>
{
    List<AMActionDTO> listAllActions() throws APMAPIException;

    /**
     * Takes the id as text, unlike updateAction, which takes a Long.
     */
    AMActionDTO getActionDetails(String actionId) throws APMAPIException;

    AMActionDTO createAction(T actionDetails, APMUser userDetails) throws APMAPIException;

    AMActionDTO updateAction(Long actionID, T actionDetails, APMUser userDetails) throws APMAPIException;
}
