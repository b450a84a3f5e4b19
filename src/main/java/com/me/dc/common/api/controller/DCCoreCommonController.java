/*
 * Exposes a JSON GET endpoint that returns a page's road map for the calling user. It reads the
 * user and their roles from the request's security context and passes them to the service
 * singleton. The result is wrapped in a map under the key "roadMap".
 */
package com.me.dc.common.api.controller;

import com.me.dc.common.api.service.DCCoreCommonService;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.HashMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

@Path("common")
public class DCCoreCommonController 
{
	
	/**
	 * Returns the road map of the given page for the roles of the requesting user.
	 */
	@GET
    @Path("/roadmap/{pageID}")
    @Produces({MediaType.APPLICATION_JSON})
    public HashMap getRoadMap(@PathParam("pageID") Long pageID,@Context ContainerRequestContext requestContext) throws Exception
    {
		HashMap <String,Object>interactionLink=new HashMap();
		// The cast expects an earlier stage to have placed a DCUser as the principal. If no
		// principal is present, the role lookup fails and the exception leaves the method.
		DCUser dcUser = (DCUser)requestContext.getSecurityContext().getUserPrincipal();
		interactionLink.put("roadMap", DCCoreCommonService.getInstance().getRoadMap(pageID,dcUser.getAllRoles()));
        return interactionLink;
    }
}
