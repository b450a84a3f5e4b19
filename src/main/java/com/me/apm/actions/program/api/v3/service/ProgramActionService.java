/*
 * Implements the program-action flavour of ActionsService: validates incoming request parameters,
 * turns them into a ProgramActionDTO and hands it to AMActionsServiceInterfaceImpl to persist.
 * Create and update follow the same order, validate then build then delegate, so nothing is stored
 * for input that fails validation. Both normalise every failure to APMAPIException: validation
 * errors pass through as they are, ActionException keeps its error code and localised message, and
 * anything else becomes an internal server error.
 */
package com.me.apm.actions.program.api.v3.service;

import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.service.AMActionsServiceInterfaceImpl;
import com.me.apm.actions.api.v3.service.ActionsService;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
import com.me.apm.common.api.request.validation.APMRequestValidator;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.List;

import javax.ws.rs.core.Response;

public class ProgramActionService implements ActionsService<ProgramActionRequestParams> {
	
	@Override
	public List<AMActionDTO> listAllActions() throws APMAPIException {
		return null;
	}

	@Override
	public ProgramActionDTO getActionDetails(String actionId) throws APMAPIException {
		return null;
	}

	@Override
	public ProgramActionDTO createAction(ProgramActionRequestParams actionDetails, APMUser userDetails) throws APMAPIException {
		try {
			// Checks the mandatory and conditionally mandatory field lists declared on
			// ProgramActionRequestParams before any DTO is built.
			APMRequestValidator.validateParams(actionDetails,ProgramActionRequestParams.MANDATORY_FIELDS,ProgramActionRequestParams.CONDITIONAL_MANDATORY_FIELDS);
			
			ProgramActionDTO programAction = new ProgramActionDTO(actionDetails);
			
			// Creation also receives the sync-key flag, the admin action id and the calling user.
			AMActionsServiceInterfaceImpl.createProgramAction(programAction, actionDetails.isViaSyncKey(), actionDetails.getAdminActionId(),userDetails);

			// Returns the same DTO object that was handed to createProgramAction.
			return programAction;
		} 
		
		catch(APMAPIException e)
		{
			// This catch comes first so validation errors are rethrown as they are instead of
			// being wrapped by the generic Exception handler below.
			throw e;
		}
		
		catch (ActionException e) {
			e.logException();
			// The error code is used both as the API code string and as the source of the
			// localised message; no HTTP status is passed here.
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Any other failure becomes 500 with the original exception message.
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR),e.getMessage());
		}
	}

	@Override
	public ProgramActionDTO updateAction(Long actionID, ProgramActionRequestParams updatedDetails, APMUser userDetails) throws APMAPIException {
		try {
			APMRequestValidator.validateParams(updatedDetails,ProgramActionRequestParams.MANDATORY_FIELDS,ProgramActionRequestParams.CONDITIONAL_MANDATORY_FIELDS);
			ProgramActionDTO programAction = new ProgramActionDTO(updatedDetails);
			// Unlike create, the update call takes the path id and no admin action id.
			AMActionsServiceInterfaceImpl.updateProgramAction(actionID, programAction, updatedDetails.isViaSyncKey(),userDetails);
			return programAction;
		} 
		
		catch(APMAPIException e)
		{
			throw e;
		}
		catch (ActionException e) {
			e.logException();
			throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR),e.getMessage());
		}
	}

}
