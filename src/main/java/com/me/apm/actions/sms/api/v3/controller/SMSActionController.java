/*
 * Exposes JSON REST endpoints under /sms for creating (POST) and updating (PUT /{id}) SMS actions,
 * open only to the ADMIN, ENTERPRISEADMIN and DELEGATEDADMIN roles. Each handler binds the body to
 * SMSActionRequestParams, takes the caller as an APMUser from the security context and calls
 * SMSActionService. It returns the resulting DTO inside an APMAPIResponseDTO, with 201 for create
 * and 200 for update. APMAPIException thrown by the service leaves the handler unchanged.
 */
package com.me.apm.actions.sms.api.v3.controller;

import com.me.apm.actions.sms.api.v3.service.SMSActionService;
import com.me.apm.actions.sms.model.SMSActionDTO;
import com.me.apm.actions.sms.model.SMSActionRequestParams;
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
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/sms")
@Produces("application/json")
public class SMSActionController {
	
	/**
	 * The service declares no fields, so one instance per controller carries no state between
	 * requests.
	 */
	SMSActionService apmSMSActionService = new SMSActionService();
	
    @POST
    @Consumes("application/json")
    @Path("")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response createSMSAction(SMSActionRequestParams smsConfig,  
    		@Context SecurityContext securityContext, @Context ContainerRequestContext crc, @Context HttpServletRequest request) throws APMAPIException{
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		// The cast expects the security layer to have installed an APMUser principal; any other
		// Principal type throws ClassCastException.
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		SMSActionDTO action = apmSMSActionService.createAction(smsConfig,userDetails);
		responseDTO.setData(action);
		// 201 Created with the new action DTO as the data field.
		return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }    
    
    @PUT
    @Consumes("application/json")
    @Path("/{id}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response updateSMSAction(@PathParam("id") Long actionID, SMSActionRequestParams smsConfig, 
    		@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		// The path segment supplies the action id, so PUT /sms/7 updates action 7.
		SMSActionDTO action = apmSMSActionService.updateAction(actionID, smsConfig,userDetails);
		responseDTO.setData(action);
		// 200 OK with the DTO built from the request.
		return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
    
}
