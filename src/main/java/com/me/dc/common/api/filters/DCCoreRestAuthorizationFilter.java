/*
 * Runs as a JAX-RS request filter before resource methods and checks methods annotated with
 * ManagedComputer. For each such method, it reads the resource id from the path parameter the
 * annotation names and looks it up in the ManagedComputer table. The lookup can also filter by
 * managed status and, for users without full access, by the user-to-resource mapping. If no row
 * matches, or the check throws, the request is aborted with a JSON error built by DCAPIResponse.
 * Requests to methods without the annotation pass untouched.
 */
package com.me.dc.common.api.filters;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.dc.common.api.annotations.ManagedComputer;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(2200)
public class DCCoreRestAuthorizationFilter implements ContainerRequestFilter {
	private static Logger logger=Logger.getLogger(DCCoreRestAuthorizationFilter.class.getName());

	/**
	 * Injected by the runtime for each request so the filter can see which resource method was
	 * matched and read its annotations.
	 */
	@Context
	private ResourceInfo resourceInfo;

	@Override
	public void filter(ContainerRequestContext containerRequestContext) throws IOException {
		Method resourceMethod = resourceInfo.getResourceMethod();
		ManagedComputer managedComputer = resourceMethod.getAnnotation(ManagedComputer.class);
		// Built before the try block so that the catch path can also use it: HTTP 403 with
		// NOT_A_VALID_RESOURCE.
		Response ERROR_RESPONSE = DCAPIResponse.dcErrorResponse(Response.Status.FORBIDDEN,
				DCAPIErrorCodes.NOT_A_VALID_RESOURCE,
				"ems.util.resource.not.managed");
		try
		{
			// Methods without the annotation count as managed, so they are never aborted here.
			boolean isResourceManaged = resourceMethod.isAnnotationPresent(ManagedComputer.class) ? this.isResourceManaged(containerRequestContext, managedComputer) : true;
			if(!isResourceManaged)
			{
				try
				{
					logger.log(Level.INFO,"DCCoreRestAuthFilter: Precondition failed for method: {0}",new Object[]{resourceMethod.getName()});
				}
				catch(Exception e)
				{
					logger.log(Level.INFO,"DCCoreRestAuthFilter: Precondition failed for method: {0}",new Object[]{resourceMethod});
				}
				logger.log(Level.INFO,"DCCoreRestAuthFilter: isResourceManaged: {0}",new Object[]{isResourceManaged});
			}
			if(!isResourceManaged)
			{
				// When the annotation asks for a status check, a failed lookup becomes 412 with
				// NOT_A_MANAGED_RESOURCE. Otherwise the default 403 is sent.
				if(managedComputer.validateManagedStatus())
				{
					ERROR_RESPONSE = DCAPIResponse.dcErrorResponse(Response.Status.PRECONDITION_FAILED,
							DCAPIErrorCodes.NOT_A_MANAGED_RESOURCE,
							"ems.util.resource.not.managed");
				}
				containerRequestContext.abortWith(ERROR_RESPONSE);
			}
		}
		catch(Exception ex)
		{
			// A DCAPIException carries its own status, code and message, which are sent as they
			// are. Any other exception, such as a bad number in the path, gets the default 403.
			if(!(ex instanceof DCAPIException)){
				logger.log(Level.INFO,"DCCoreRestAuthFilter generic exception" , ex);
				containerRequestContext.abortWith(ERROR_RESPONSE);

			}else{
				logger.log(Level.INFO,"DCCoreRestAuthFilter DCAPI exception: " , ex);
				containerRequestContext.abortWith(DCAPIResponse.dcErrorResponse((DCAPIException) ex));
			}
		}
	}

	/**
	 * Returns false only when the annotated path parameter is present and no ManagedComputer row
	 * matches the built criteria. If the parameter is missing from the path, the check passes.
	 */
	private boolean isResourceManaged(ContainerRequestContext containerRequestContext, ManagedComputer managedComputer) throws Exception
	{
		MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();

		DCUser dcUser = (DCUser)containerRequestContext.getSecurityContext().getUserPrincipal();
		Long loginID = dcUser.getLoginID();
		// Users in this role skip the per-user mapping restriction, so any existing resource id
		// can match for them.
		boolean isAdminUser = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
		SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
		if (pathParameters.containsKey(managedComputer.pathParam()))
		{
			// Only the first value of the path parameter is used. A non-numeric value throws
			// NumberFormatException, which the filter turns into the default 403.
			Long resourceID = Long.parseLong(((List<String>)pathParameters.get((managedComputer.pathParam()))).toArray()[0].toString());
			String[] mgdStsCritList = managedComputer.managedStatus();
			Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceID, 0);
			// The status criterion uses the list of allowed statuses from the annotation, so a row
			// must match both the id and one of those statuses.
			if(managedComputer.validateManagedStatus())
			{
				crit = crit.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),mgdStsCritList,8));
			}
			// Non-admin users must also have a mapping row tying their login id to the resource.
			if(!isAdminUser)
			{
				query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
				crit = crit.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0));
			}
			query.setCriteria(crit);
			DataObject dataObject = SyMUtil.getPersistence().get("ManagedComputer", crit);
			// An empty result means the resource is unknown, outside the allowed statuses, or not
			// mapped to this user.
			if(dataObject.isEmpty())
			{
				logger.log(Level.INFO,"DCCoreRestAuthFilter isResourceManaged failed(not present in mc). ResourceId: {0}",new Object[]{resourceID});
				return Boolean.FALSE;
			} 
		}
		return Boolean.TRUE;
	}
	
}
