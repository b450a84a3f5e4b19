/*
 * REST resource for managed devices: list them, delete them, or validate a list uploaded as a CSV
 * file. Each endpoint resolves the caller's user and login ids from the SecurityContext. The list
 * and delete endpoints also resolve the customer from the X-Customer header. Then each hands off
 * to DevicesService, which builds the response map. Validation picks the upload form field by
 * category and rejects a request with no file before reaching the service.
 */
package com.me.dc.som.api.v1.controller;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.annotations.ProductMatched;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.som.api.v1.service.DevicesService;
import com.me.dc.som.api.v1.utils.SoMCommonUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * Managed Devices Resource
 */
@Path("/devices")
@ProductMatched(value = "OSD", negate = true)
public class DevicesController {

    /**
     * One service instance per controller instance; all three endpoints share it.
     */
    DevicesService devicesService = new DevicesService();
    /**
     * Raw customer header, parsed per request by SoMCoreUtil.getRequestCustomerId; only the list
     * and delete endpoints read it.
     */
    @HeaderParam("X-Customer")
    private String customerIdStr;
    @Context
    private ContainerRequestContext requestContext;
    @Context
    private SecurityContext securityContext;

    /**
     * Get Managed Devices List
     *
     * @param category - category
     * @return ManagedDevices
     * @throws DCAPIException
     */
    @GET
    @CustomerSegmented
    @Produces("application/devicesInfo.v1+json")
    public Map getManagedDevices(@DefaultValue("-1") @QueryParam("limit") Integer limit,
                                 @DefaultValue("-1") @QueryParam("offset") Integer offset,
                                 @DefaultValue("agent") @QueryParam("category") String category,
                                 @Context UriInfo uriInfo) throws DCAPIException {

        // The ids are read fresh on each call from the injected SecurityContext, not cached in
        // fields.
        Long userID = SoMCommonUtil.getUserID(securityContext);
        Long loginID = SoMCommonUtil.getLoginID(securityContext);
        Long customerID = SoMCoreUtil.getRequestCustomerId(customerIdStr);

        // The full query map, including limit, offset and category, goes to the service along with
        // the parsed values.
        MultivaluedMap<String, String> queryParams = uriInfo.getQueryParameters();

        // When limit or offset is absent the service receives -1, the DefaultValue, rather than
        // null.
        return devicesService.getDevicesList(category, queryParams, userID, loginID, customerID, limit, offset);
    }

    /**
     * Delete Managed Devices
     *
     * @param requestParam - Device IDList
     * @return ManagedDevices
     * @throws DCAPIException
     */
    @DELETE
    @CustomerSegmented
    @Consumes("application/devicesIDs.v1+json")
    @Produces("application/devicesDeletedStatus.v1+json")
    public Map deleteManagedDevices(Map requestParam) throws DCAPIException {

        Long userID = SoMCommonUtil.getUserID(securityContext);
        Long loginID = SoMCommonUtil.getLoginID(securityContext);
        Long customerID = SoMCoreUtil.getRequestCustomerId(customerIdStr);

        // A missing request body becomes an empty HashMap, so the service always receives a
        // non-null map.
        requestParam = requestParam == null ? new HashMap() : requestParam;
        // The service call takes the map first, then the customer id, then the user and login ids,
        // an order unlike getDevicesList.
        return devicesService.removeDevicesSoMOSD(requestParam, customerID, userID, loginID);
    }

    /**
     * Validate Managed Devices from an uploaded CSV file
     *
     * @param category - category
     * @return ManagedDevices
     */
    @POST
    @Path("/validate")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/devicesInfo.v1+json")
    public Map validateManagedDevices(@DefaultValue("agent") @QueryParam("category") String category,
                                      @DefaultValue("false") @QueryParam("includeSDPManaged") Boolean includeSDPManaged,
                                      @DefaultValue("false") @QueryParam("isWorkstation") Boolean isWorkstation,
                                      @DefaultValue("false") @QueryParam("isServer") Boolean isServer,
                                      @Context HttpServletRequest request) throws DCAPIException {

        // Unlike the other endpoints, validation reads no customer id.
        Long userID = SoMCommonUtil.getUserID(securityContext);
        Long loginID = SoMCommonUtil.getLoginID(securityContext);
        // Chooses the multipart field: category "agent" in any letter case, or null, reads
        // computerCSVFile; any other value, such as "macos", reads macCSVFile.
        String fieldName = category != null && !category.equalsIgnoreCase("agent") ? "macCSVFile" : "computerCSVFile";

        File csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request, fieldName);
        // A missing upload in the chosen field ends the request with 400 and EMPTY_CSV_FILE; the
        // service is not called.
        if (csvFile == null) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.EMPTY_CSV_FILE, "dc.som.somListPage.RemoteOffice.csv.No_datatoimport");
        }

        // The three Boolean filters default to false when their query parameters are absent.
        return devicesService.validateDevices(category, csvFile, userID, loginID, includeSDPManaged, isWorkstation, isServer);
    }

}
