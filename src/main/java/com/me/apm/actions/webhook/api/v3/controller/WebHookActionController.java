/*
 * Exposes JSON REST endpoints under /webhook for creating (POST) and updating (PUT /{id}) webhook
 * actions, open only to the ADMIN, ENTERPRISEADMIN and DELEGATEDADMIN roles. Each handler binds
 * the body to WebHookActionRequestParams, takes the caller as an APMUser from the security context
 * and delegates to WebHookActionService. The returned WebHookActionDTO goes out as the data of an
 * APMAPIResponseDTO, with 201 for create and 200 for update. APMAPIException from the service
 * propagates out of the handler.
 */
package com.me.apm.actions.webhook.api.v3.controller;

import com.me.apm.actions.webhook.api.v3.service.WebHookActionService;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/webhook")
@Produces("application/json")
public class WebHookActionController {
	
	/**
	 * One service instance is created per controller instance and reused by both handlers.
	 */
	WebHookActionService apmWebHookActionService = new WebHookActionService();
	
    @POST
    @Consumes("application/json")
    @Path("")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response createWebHookAction(WebHookActionRequestParams webHookConfig,  
    		@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		// The cast expects the security layer to have installed an APMUser principal; any other
		// Principal type throws ClassCastException.
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		WebHookActionDTO action = apmWebHookActionService.createAction(webHookConfig,userDetails);
		responseDTO.setData(action);
		// 201 Created, with the created action as the data field and no Location header.
		return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }    
    
    @PUT
    @Consumes("application/json")
    @Path("/{id}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response updateWebHookAction(@PathParam("id") Long actionID, WebHookActionRequestParams webHookConfig, 
    		@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		// The id bound from the path selects the webhook action to update, so PUT /webhook/15
		// targets action 15.
		WebHookActionDTO action = apmWebHookActionService.updateAction(actionID, webHookConfig,userDetails);
		responseDTO.setData(action);
		// 200 OK with whatever DTO the service returned.
		return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
    
}
