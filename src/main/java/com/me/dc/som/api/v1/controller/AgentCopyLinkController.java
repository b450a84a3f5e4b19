/*
 * REST resource for a branch office's agent download link, serving three endpoints: get the URL,
 * expire it, and read its status. Each one first checks, through SoMApiFactoryProvider, that the
 * calling DCUser manages the given branch office, and rejects the request with 401 otherwise. Work
 * is delegated to AgentCopyLinkService. The URL and expire endpoints also send an audit line to
 * SecurityOneLineLogger whether the call succeeds or fails, and route failures to
 * SoMAPICoreUtil.handleException.
 */
package com.me.dc.som.api.v1.controller;

import com.me.dc.common.api.annotations.ProductMatched;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.api.v1.service.AgentCopyLinkService;
import com.me.dc.som.core.SoMAPICoreUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;

import java.util.Map;
import java.util.logging.Level;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.JSONObject;

/**
 * ProductMatched restricts this resource to the listed product codes.
 */
@Path("som/copy-link")
@ProductMatched(value = {"DCODEE","PMPODEE","RAPODEE","DCODMSP"})
public class AgentCopyLinkController {

	// Helpers are created once per controller instance rather than being injected.
	AgentCopyLinkService agentCopyLinkService = new AgentCopyLinkService();
    SoMAPICoreUtil coreUtil = new SoMAPICoreUtil();

    @Context
    private SecurityContext securityContext;

    @GET
    @Path("/getDownloadUrl")
    @Produces("application/downloadURL.v1+json")
    public Map getDownloadURL(@QueryParam("branchOfficeId") Long branchOfficeId) throws DCAPIException {

        // The principal is cast to DCUser, so any other principal type fails here with
        // ClassCastException before the access check runs.
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();

        // The access check comes before any service call, so an unauthorized caller never reaches
        // the service. A missing branchOfficeId query parameter is passed on as null.
        if (!SoMApiFactoryProvider.getSoMDependenciesApi().isUserManagingRemoteOffice(dcUser.getLoginID(), branchOfficeId)) {
            String message = "dc.rest.authentication.unauthorized";
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, message));
        }
        // Stays null and is returned as null only if handleException returns without throwing.
        Map downloadURL = null;
        JSONObject logData = new JSONObject();
        try {
            // The branch id is logged before the service call, so a failed request still records
            // which branch it targeted.
            logData.put("BRANCH_ID", branchOfficeId);
            downloadURL = agentCopyLinkService.getDownloadURL(branchOfficeId);
            // Set only after the call returns; the catch block replaces it with a failure remark.
            logData.put("REMARKS", "Get Agent Download URL");
        } catch (Exception exception) {
            logData.put("REMARKS", "Failed to Get Agent Download URL");
            coreUtil.handleException(exception);
        } finally {
            // Runs on success and on failure, so each authorized request writes exactly one audit
            // line, even when handleException rethrows.
            SecurityOneLineLogger.log("Scope_of_Management", "DOWNLOAD_URL", logData.toString(), Level.INFO);
        }
        return downloadURL;
    }

    @POST
    @Path("/expire")
    @Produces("application/ExpireDownloadURL.v1+json")
    public Map expireDownloadURL(@QueryParam("branchOfficeId") Long branchOfficeId) throws DCAPIException {

        // Same access check and logging pattern as getDownloadURL, here around expiring the link.
        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();

        if (!SoMApiFactoryProvider.getSoMDependenciesApi().isUserManagingRemoteOffice(dcUser.getLoginID(), branchOfficeId)) {
            String message = "dc.rest.authentication.unauthorized";
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, message));
        }
        Map expireDownloadURL = null;
        JSONObject logData = new JSONObject();
        try {
            logData.put("BRANCH_ID", branchOfficeId);
            expireDownloadURL = agentCopyLinkService.expireDownloadURL(branchOfficeId);
            logData.put("REMARKS", "Expired Agent Download URL");
        } catch (Exception exception) {
            logData.put("REMARKS", "Failed to Expire Agent Download URL");
            coreUtil.handleException(exception);
        } finally {
            SecurityOneLineLogger.log("Scope_of_Management", "DOWNLOAD_URL", logData.toString(), Level.INFO);
        }
        return expireDownloadURL;
    }

    @GET
    @Path("/status")
    @Produces("application/ROAgentLinkStatus.v1+json")
    public Map getROAgentLinkStatus(@QueryParam("branchOfficeId") Long branchOfficeId) {

        DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
        if (!SoMApiFactoryProvider.getSoMDependenciesApi().isUserManagingRemoteOffice(dcUser.getLoginID(), branchOfficeId)) {
            String message = "dc.rest.authentication.unauthorized";
            throw new WebApplicationException(DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, message));
        }
        // Unlike the other two endpoints, this one has no try/catch and writes no audit line, so
        // service exceptions propagate unchanged.
        return agentCopyLinkService.getAgentROLinkStatus(branchOfficeId);
    }
}
