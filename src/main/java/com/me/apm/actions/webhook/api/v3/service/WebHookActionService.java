/*
 * Runs create and update for webhook actions in a fixed order: field validation, building the DTO
 * (which normalizes method and auth type), the prerequisite check, the action-profile step, the
 * DAO writes, and last the sync request rebuilt from the stored DTO. Failures end in one of three
 * answers: an APMAPIException passes through as is, an ActionException is logged and becomes a 400
 * with its error code, and anything else becomes a 500 with the exception's message.
 */
package com.me.apm.actions.webhook.api.v3.service;

import java.util.List;

import javax.ws.rs.core.Response;

import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.service.ActionsService;
import com.me.apm.actions.api.v3.util.AMActionsUtil;
import com.me.apm.actions.webhook.dao.WebHookActionDAO;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.actions.webhook.util.WebHookActionUtil;
import com.me.apm.common.api.constants.SyncAPIConstants;
import com.me.apm.common.api.request.validation.APMRequestValidator;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

/**
 * Validates webhook-action requests, stores the action and, on the admin server with sync on,
 * queues it for the managed servers.
 */
public class WebHookActionService implements ActionsService<WebHookActionRequestParams>
{
    /**
     * Holds no per-call state, since the DAO has no instance fields, so one instance serves every
     * request of this service.
     */
    private final WebHookActionDAO webHookActionDAO = new WebHookActionDAO();

    @Override
    public List<AMActionDTO> listAllActions() throws APMAPIException
    {
        return null;
    }

    @Override
    public WebHookActionDTO getActionDetails(String actionId) throws APMAPIException
    {
        return null;
    }

    @Override
    public WebHookActionDTO createAction(WebHookActionRequestParams actionDetails, APMUser userDetails) throws APMAPIException
    {
        try
        {
            APMRequestValidator.validateParams(actionDetails, WebHookActionRequestParams.MANDATORY_FIELDS, WebHookActionRequestParams.CONDITIONAL_MANDATORY_FIELDS);
            // Validation runs on the raw request first; the DTO then uppercases the HTTP method
            // and turns a missing auth type into "none".
            WebHookActionDTO webHookAction = new WebHookActionDTO(actionDetails);
            WebHookActionUtil.checkPreRequisites(webHookAction, userDetails);
            AMActionsUtil.createActionProfile(webHookAction, actionDetails.isViaSyncKey(), actionDetails.getAdminActionId(), userDetails);
            // The DAO keys its rows on getActionId(), which the DTO constructor leaves unset, so
            // this insert must follow the profile step that receives the DTO.
            webHookActionDAO.addWebHookActionEntry(webHookAction);
            if (WebHookActionUtil.isSyncEnabled())
            {
                // Built from the DTO, the copied request carries viaSyncKey true and this server's
                // action ID as adminActionId.
                AMActionsUtil.syncCreateAction(new WebHookActionRequestParams(webHookAction), SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getUrl());
            }
            return webHookAction;
        }
        catch (APMAPIException e)
        {
            // Rethrown unchanged so a validation error keeps its 400 status and code instead of
            // falling into the generic 500 below.
            throw e;
        }
        catch (ActionException e)
        {
            e.logException();
            // The two-argument constructor answers 400, with the error code's
            // getI18nErrorMessage() as the message.
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
        }
        catch (Exception e)
        {
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR), e.getMessage());
        }
    }

    @Override
    public WebHookActionDTO updateAction(Long actionID, WebHookActionRequestParams updatedDetails, APMUser userDetails) throws APMAPIException
    {
        try
        {
            APMRequestValidator.validateParams(updatedDetails, WebHookActionRequestParams.MANDATORY_FIELDS, WebHookActionRequestParams.CONDITIONAL_MANDATORY_FIELDS);
            WebHookActionDTO webHookAction = new WebHookActionDTO(updatedDetails);
            // The path ID wins because the DTO is built from body fields only, and it must be set
            // before the prerequisite check and the writes that key on it.
            webHookAction.setActionId(actionID);
            WebHookActionUtil.checkPreRequisites(webHookAction, userDetails);
            // The stored name is whatever processAndValidateDisplayName returns for this ID, the
            // requested name and the viaSyncKey flag.
            webHookAction.setDisplayName(AMActionsUtil.processAndValidateDisplayName(actionID, webHookAction.getDisplayName(), updatedDetails.isViaSyncKey()));
            AMActionsUtil.updateActionProfileTable(webHookAction);
            webHookActionDAO.updateWebHookActionEntry(webHookAction);
            if (WebHookActionUtil.isSyncEnabled())
            {
                // The update path is the create URL plus the ID, e.g. ID 42 gives
                // /api/v3/notifications/webhook/42.
                AMActionsUtil.syncUpdateAction(new WebHookActionRequestParams(webHookAction), SyncAPIConstants.ApiUrls.WEBHOOK_ACTION_CREATE.getUrl() + "/" + actionID);
            }
            return webHookAction;
        }
        catch (APMAPIException e)
        {
            throw e;
        }
        catch (ActionException e)
        {
            e.logException();
            throw new APMAPIException(String.valueOf(e.getErrorCode()), e.getErrorCode().getI18nErrorMessage());
        }
        catch (Exception e)
        {
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, String.valueOf(APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR), e.getMessage());
        }
    }
}
