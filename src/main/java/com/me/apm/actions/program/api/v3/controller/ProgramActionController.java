/*
 * Exposes JSON REST endpoints under /execute-program for creating (POST) and updating (PUT /{id})
 * program actions, open only to the ADMIN, ENTERPRISEADMIN and DELEGATEDADMIN roles. Each handler
 * reads the body as ProgramActionRequestParams, takes the caller from the security context and
 * passes both to ProgramActionService. It then wraps the returned DTO as the data of an
 * APMAPIResponseDTO. Any APMAPIException from the service propagates out of the handler unchanged.
 */
package com.me.apm.actions.program.api.v3.controller;

import com.me.apm.actions.program.api.v3.service.ProgramActionService;
import com.me.apm.actions.program.model.ProgramActionDTO;
import com.me.apm.actions.program.model.ProgramActionRequestParams;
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

@Path("/execute-program")
@Produces("application/json")
public class ProgramActionController {
	
	/**
	 * One service instance per controller instance; the service declares no fields, so it carries
	 * no state between requests.
	 */
	ProgramActionService apmProgramActionService = new ProgramActionService();
	
    @POST
    @Consumes("application/json")
    @Path("")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response createProgramAction(ProgramActionRequestParams programConfig,  
    		@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		// The cast expects the security layer to have installed an APMUser principal; any other
		// Principal type fails here with ClassCastException.
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		ProgramActionDTO action = apmProgramActionService.createAction(programConfig,userDetails);
		responseDTO.setData(action);
		// Create answers 201 Created with the DTO in the body, and sets no Location header.
		return Response.status(Response.Status.CREATED).entity(responseDTO).build();
    }    
    
    @PUT
    @Consumes("application/json")
    @Path("/{id}")
    @RolesAllowed({"ADMIN", "ENTERPRISEADMIN", "DELEGATEDADMIN"})
    public Response updateProgramAction(@PathParam("id") Long actionID, ProgramActionRequestParams programConfig, 
    		@Context SecurityContext securityContext, @Context HttpServletRequest request) throws APMAPIException{
		APMAPIResponseDTO responseDTO = new APMAPIResponseDTO();
		APMUser userDetails = (APMUser) securityContext.getUserPrincipal();
		// The id comes from the path, so a request to /execute-program/42 updates action 42.
		ProgramActionDTO action = apmProgramActionService.updateAction(actionID, programConfig,userDetails);
		responseDTO.setData(action);
		// Update answers 200 OK with the DTO built from the request body.
		return Response.status(Response.Status.OK).entity(responseDTO).build();
    }
    
}
