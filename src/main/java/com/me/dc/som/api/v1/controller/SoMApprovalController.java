/*
 * Serves the approval REST endpoints as thin wrappers over SoMApprovalService. Each call reads the
 * customer id from the X-Customer header through SoMCoreUtil.getRequestCustomerId. It reads the
 * user and login id from the principal that DCUserFilter set earlier in the same request. Settings
 * and notification answers pass through SoMAPICoreUtil masking before they leave. The header and
 * security context are injected into fields, so the class depends on JAX-RS making one resource
 * instance per request.
 */
package com.me.dc.som.api.v1.controller;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ProductMatched;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.som.api.v1.service.SoMApprovalService;
import com.me.dc.som.api.v1.utils.SoMCommonUtil;
import com.me.dc.som.core.SoMAPICoreUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

/**
 * Computers waiting for approval before they join the scope of management: approving and
 * declining them, the approval settings, clean-up and notification, and the service desk's side
 * of the approval (sdp/...).
 */
@Path("som/approval")
@ProductMatched(value = "OSD", negate = true)
public class SoMApprovalController {

    /**
     * Both helpers are created with each controller instance, which means once per request under
     * the default lifecycle.
     */
    SoMApprovalService approvalService = new SoMApprovalService();
    SoMAPICoreUtil coreUtil = new SoMAPICoreUtil();

    /**
     * This holds the raw header text. It is converted only when customerId() is called, so
     * endpoints that never call it, such as criteria-columns and sdp/status, do not depend on the
     * header.
     */
    @HeaderParam("X-Customer")
    private String customerIdStr;
    @Context
    private SecurityContext securityContext;

    /**
     * The id is resolved on each call. Conversion can throw DCAPIException, which
     * DCAPIExceptionMapper turns into the JSON error answer.
     */
    private Long customerId() throws DCAPIException {
        return SoMCoreUtil.getRequestCustomerId(customerIdStr);
    }

    /**
     * The user id and login id are read from the same principal; the login id is the one used for
     * the admin check and the approval views.
     */
    private Long userId() {
        return SoMCommonUtil.getUserID(securityContext);
    }

    /**
     * The result is passed to the service by updateSettings, getNotification and
     * updateNotification, which use it in deciding what may be read or changed.
     */
    private boolean isAdminUser() throws Exception {
        return DMUserHandler.isUserInAdminRole(SoMCommonUtil.getLoginID(securityContext));
    }

    /**
     * A PUT with no body reaches the service as an empty map instead of null; for example, an
     * empty PUT /cleanup gives {}.
     */
    private static Map body(Map requestInput) {
        return requestInput == null ? new HashMap() : requestInput;
    }

    @GET
    @CustomerSegmented
    @Produces("application/approvalStatus.v1+json")
    public Map getApprovalSettings() throws DCAPIException {
        // This passes the login id, not the user id, alongside the customer.
        return approvalService.approvalSettings(customerId(), SoMCommonUtil.getLoginID(securityContext));
    }

    @POST
    @Path("/approve")
    @CustomerSegmented
    @Consumes("application/approvalComputers.v1+json")
    @Produces("application/approvalComputers.v1+json")
    public Map approveComputers(Map requestInput) throws DCAPIException {
        // The service checks the body before computerIDs is read and cast to List.
        approvalService.verifyResourceInRequest(requestInput);
        return approvalService.approveComputersToSoM(customerId(), userId(), (List) requestInput.get("computerIDs"));
    }

    @POST
    @Path("/decline")
    @CustomerSegmented
    @Consumes("application/approvalComputers.v1+json")
    @Produces("application/approvalComputers.v1+json")
    public Map declineComputers(Map requestInput) throws DCAPIException {
        approvalService.verifyResourceInRequest(requestInput);
        return approvalService.declineComputersFromSoM(customerId(), userId(), (List) requestInput.get("computerIDs"));
    }

    @POST
    @Path("/license")
    @CustomerSegmented
    @Consumes("application/approvalComputers.v1+json")
    @Produces("application/approvalLicense.v1+json")
    public Map validateLicense(Map requestInput) throws DCAPIException {
        approvalService.verifyResourceInRequest(requestInput);
        // The same computer list is checked against the license before approval; nothing is
        // approved here.
        return approvalService.validateLicenseForApproval(customerId(), userId(), (List) requestInput.get("computerIDs"));
    }

    @GET
    @Path("/computers")
    @CustomerSegmented
    @Produces("application/approvalComputers.v1+json")
    public Map getComputers(@QueryParam("approvalStatus") Integer approvalStatus, @QueryParam("computerName") String computerName,
                            @DefaultValue("1") @QueryParam("pageNo") int pageNo, @DefaultValue("-1") @QueryParam("pageSize") int pageSize) throws DCAPIException {
        // Omitted query parameters arrive as null for approvalStatus and computerName, 1 for
        // pageNo and -1 for pageSize; all are passed on unchanged.
        return approvalService.getDevicesForApprovalComputers(approvalStatus, computerName, SoMCommonUtil.getLoginID(securityContext), customerId(), pageNo, pageSize);
    }

    @GET
    @Path("/criteria-columns")
    @Produces("application/approvalCriteriaColumns.v1+json")
    public List getCriteriaColumns() {
        // The column list is not customer-segmented and reads no header.
        return approvalService.getCriteriaColumns();
    }

    @GET
    @Path("/settings")
    @CustomerSegmented
    @Produces("application/approvalSettings.v1+json")
    public Map getSettings() throws DCAPIException {
        // The settings are masked before return, and the PUT below masks its answer the same way,
        // so both answers have the same shape.
        return coreUtil.maskApprovalSettingsData(approvalService.getDevicesForApprovalSettings(customerId()));
    }

    @PUT
    @Path("/settings")
    @CustomerSegmented
    @Consumes("application/approvalSettings.v1+json")
    @Produces("application/approvalSettings.v1+json")
    public Map updateSettings(Map approvalSettings) throws Exception {
        // Java evaluates the arguments left to right, so a bad X-Customer header fails before the
        // user lookup and the admin-role query run.
        return coreUtil.maskApprovalSettingsData(approvalService.addOrUpdateDevicesForApprovalSettings(customerId(), userId(), body(approvalSettings), isAdminUser()));
    }

    @GET
    @Path("/cleanup")
    @CustomerSegmented
    @Produces("application/approvalCleanup.v1+json")
    public Map getCleanupDays() throws DCAPIException {
        return approvalService.getApprovalCleanupDays(customerId());
    }

    @PUT
    @Path("/cleanup")
    @CustomerSegmented
    @Consumes("application/approvalCleanup.v1+json")
    @Produces("application/approvalCleanup.v1+json")
    public Map updateCleanupDays(Map cleanupSettings) throws Exception {
        return approvalService.updateApprovalCleanupDays(customerId(), body(cleanupSettings));
    }

    @GET
    @Path("/notification")
    @CustomerSegmented
    @Produces("application/approvalNotification.v1+json")
    public Map getNotification() throws Exception {
        // The notification data passes through maskPIIdata before it is returned.
        return coreUtil.maskPIIdata(approvalService.getApprovalNotification(customerId(), userId(), isAdminUser()));
    }

    @PUT
    @Path("/notification")
    @CustomerSegmented
    @Consumes("application/approvalNotification.v1+json")
    @Produces("application/approvalNotification.v1+json")
    public Map updateNotification(Map notificationSettings) throws Exception {
        // This service method takes the customer id as text, for example 5 becomes "5".
        return approvalService.updateApprovalNotification(String.valueOf(customerId()), userId(), body(notificationSettings), isAdminUser());
    }

    @PUT
    @Path("/sdp/status")
    @Consumes("application/sdpApprovalStatus.v1+json")
    @Produces("application/sdpApprovalStatus.v1+json")
    public Map updateSDPStatus(Map requestInput) {
        approvalService.verifyResourceInRequest(requestInput);
        // A JSON status of 1 or "1" both become 1 through toString, a missing status becomes null,
        // and "x" throws NumberFormatException.
        Object status = requestInput.get("status");
        return approvalService.updateSDPStatus((List) requestInput.get("computerIDs"), status == null ? null : Integer.valueOf(status.toString()));
    }

    @PUT
    @Path("/sdp/wfa-status")
    @Consumes("application/sdpApprovalStatus.v1+json")
    @Produces("application/sdpApprovalStatus.v1+json")
    public Map updateSDPWFAStatus(Map requestInput) {
        approvalService.verifyResourceInRequest(requestInput);
        // The whole checked body is handed on, since the service reads computerIDs and their
        // status from it itself.
        return approvalService.updateSDPWFAStatus(requestInput);
    }

    @GET
    @Path("/sdp/mismatch")
    @CustomerSegmented
    @Produces("application/sdpMismatchComputers.v1+json")
    public Map getMismatchComputers(@DefaultValue("1") @QueryParam("pageNo") int pageNo, @DefaultValue("-1") @QueryParam("pageSize") int pageSize) throws DCAPIException {
        // Paging defaults are the same as for /computers: page 1 and a page size of -1 when
        // omitted.
        return approvalService.getMismatchComputers(customerId(), pageNo, pageSize);
    }

    /** X-Customer "-1" turns the sync on or off for every customer. */
    @PUT
    @Path("/sdp/sync")
    @Consumes("application/sdpApprovalSync.v1+json")
    @Produces("application/sdpApprovalSync.v1+json")
    public Map updateApprovalSync(Map approvalSyncSettings) throws DCAPIException {
        // This endpoint has no @CustomerSegmented, yet the customer is still resolved from the
        // header.
        return approvalService.updateApprovalSyncStatus(customerId(), body(approvalSyncSettings));
    }

    @PUT
    @Path("/sdp/settings")
    @CustomerSegmented
    @Consumes("application/approvalSettings.v1+json")
    @Produces("application/approvalSettings.v1+json")
    public Map updateSDPSettings(Map approvalSettings) throws DCAPIException {
        // The service desk settings get the user id and a non-null body, and the answer is not
        // masked here.
        return approvalService.handleSDPApprovalSettings(customerId(), userId(), body(approvalSettings));
    }
}
