/*
 * Implements the SMS flavour of ActionsService by validating request parameters, building an
 * SMSActionDTO and passing it to AMActionsServiceInterfaceImpl for persistence. Validation always
 * runs before the DTO is built, so invalid input never reaches the persistence call. Every failure
 * leaves as APMAPIException: validation errors unchanged, ActionException mapped to its error code
 * and localised message, and any other exception mapped to an internal server error carrying the
 * original message.
 */
package com.me.apm.actions.sms.api.v3.service;

import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.service.AMActionsServiceInterfaceImpl;
import com.me.apm.actions.api.v3.service.ActionsService;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;
import com.me.apm.common.api.request.validation.APMRequestValidator;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.List;

import javax.ws.rs.core.Response;

public class SMSActionService implements ActionsService<SMSActionRequestParams> {
	
	
	@Override
	public List<AMActionDTO> listAllActions() throws APMAPIException {
		return null;
	}

	@Override
	public SMSActionDTO getActionDetails(String actionId) throws APMAPIException {
		return null;
	}

	@Override
	public SMSActionDTO createAction(SMSActionRequestParams actionDetails, APMUser userDetails) throws APMAPIException {
		try {
			// Enforces the mandatory and conditionally mandatory field lists declared on
			// SMSActionRequestParams.
			APMRequestValidator.validateParams(actionDetails,SMSActionRequestParams.MANDATORY_FIELDS,SMSActionRequestParams.CONDITIONAL_MANDATORY_FIELDS);
			SMSActionDTO smsAction = new SMSActionDTO(actionDetails);
			// Creation receives the sync-key flag, the admin action id and the calling user along
			// with the DTO.
			AMActionsServiceInterfaceImpl.createSMSAction(smsAction, actionDetails.isViaSyncKey(),actionDetails.getAdminActionId(), userDetails);
			// The DTO passed to createSMSAction is the object returned to the controller.
			return smsAction;
			
		} 
		catch(APMAPIException e)
		{
			// Placed first so validation errors keep their own code instead of being wrapped as
			// 500 by the last catch.
			throw e;
		}
		catch (ActionException e) {
			e.logException();
			// Builds the API error from the ActionException's error code and its localised
			// message; no HTTP status is given.
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Any other exception maps to 500 with its message.
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR),e.getMessage());
		}
	}

	@Override
	public SMSActionDTO updateAction(Long actionID, SMSActionRequestParams requestParams, APMUser userDetails) throws APMAPIException {
		try {
			APMRequestValidator.validateParams(requestParams,SMSActionRequestParams.MANDATORY_FIELDS,SMSActionRequestParams.CONDITIONAL_MANDATORY_FIELDS);
			SMSActionDTO updatedSMSAction = new SMSActionDTO(requestParams);
			// The update call takes only the path id, the sync-key flag and the DTO; the calling
			// user is not among its arguments.
			AMActionsServiceInterfaceImpl.updateSMSAction(actionID,requestParams.isViaSyncKey(),updatedSMSAction);
			// Returns the DTO built from the request parameters.
			return updatedSMSAction;
			
		} 
		catch(APMAPIException e)
		{
			throw e;
		}
		catch (ActionException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR),e.getMessage());
		}
	}
}
