/*
 * Each test seeds Resource, ManagedComputer and UserResourceMapping rows and sets a technician
 * credential. It then calls GET /devices through an in-memory Jersey app that carries the web
 * application's filters and exception mapper, and reads the "devices" list from the answer. The
 * first test uses customer 7001 with two computers, only one of them mapped to the technician. The
 * second sends no X-Customer header and seeds a computer under customer 1. Each test removes its
 * rows in finally.
 */
package com.me.dc.som.api.v1.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.filters.DCCoreRestAuthorizationFilter;
import com.me.dc.common.api.filters.DCUserFilter;
import com.me.dc.common.api.utils.DCAPIExceptionMapper;

import testutil.DataLayerDb;

/** GET /devices, mounted as the web application mounts it, lists the customer's computers that the technician manages. */
class DevicesControllerTest {

    @Test
    void technicianSeesOnlyTheComputersMappedToThem() throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        // Leftovers from an earlier run are removed first so that they can't add entries to the
        // list.
        db.execute("DELETE FROM Resource WHERE RESOURCE_ID IN (7101, 7102)");
        db.execute("DELETE FROM ManagedComputer WHERE RESOURCE_ID IN (7101, 7102)");
        db.execute("DELETE FROM UserResourceMapping WHERE RESOURCE_ID IN (7101, 7102)");
        // Both computers share the customer, the domain and the resource type, so only the user
        // mapping below separates them.
        db.execute("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (7101, 'ws-01', 'CORP', 1, 7001), (7102, 'ws-02', 'CORP', 1, 7001)");
        // Both rows carry the same managed status, so the status can't explain which computer is
        // listed.
        db.execute("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (7101, 61), (7102, 61)");
        // Only 7101 is mapped to login 7201. 7102 is the computer that must be left out.
        db.execute("INSERT INTO UserResourceMapping (LOGIN_ID, RESOURCE_ID) VALUES (7201, 7101)");
        ApplicationHandler app = new ApplicationHandler(new ResourceConfig(DevicesController.class, DCUserFilter.class,
                DCCoreRestAuthorizationFilter.class, DCAPIExceptionMapper.class));
        WritableCredential user = new WritableCredential();
        user.setLoginName("tech");
        user.setLoginId(7201L);
        user.setUserId(7201L);
        // Login ID 7201 matches the mapping row, which is what links this user to ws-01.
        AuthUtil.setUserCredential(user);
        try {
            // The domainName query value CORP matches the DOMAIN_NETBIOS_NAME of both seeded
            // computers.
            ContainerRequest request = new ContainerRequest(URI.create("http://localhost/api/dc/"), URI.create("http://localhost/api/dc/devices?domainName=CORP"),
                    "GET", null, new MapPropertiesDelegate(), app.getConfiguration());
            // The header names customer 7001, the customer both computers belong to.
            request.header("X-Customer", "7001");
            ContainerResponse response = app.apply(request).get();
            assertEquals(200, response.getStatus());
            List<?> devices = (List<?>) ((Map<?, ?>) response.getEntity()).get("devices");
            // Two computers match the customer and domain, but only one is mapped to this login,
            // so exactly one entry is expected: ws-01.
            assertEquals(1, devices.size());
            assertEquals("ws-01", ((Map<?, ?>) devices.get(0)).get("computerName"));
        } finally {
            // The rows are removed in reverse order of their insertion: mapping, then managed
            // computer, then resource.
            AuthUtil.setUserCredential(null);
            db.execute("DELETE FROM UserResourceMapping WHERE RESOURCE_ID IN (7101, 7102)");
            db.execute("DELETE FROM ManagedComputer WHERE RESOURCE_ID IN (7101, 7102)");
            db.execute("DELETE FROM Resource WHERE RESOURCE_ID IN (7101, 7102)");
        }
    }

    /** A request that names no customer (X-Customer) is for this server's one customer. */
    @Test
    void requestWithoutCustomerIsForTheServersCustomer() throws Exception {
        DataLayerDb.start();
        RelationalAPI db = RelationalAPI.getInstance();
        db.execute("DELETE FROM Resource WHERE RESOURCE_ID = 7103");
        // Customer ID 1 is the customer that the test expects a request without the header to
        // resolve to.
        db.execute("INSERT INTO Resource (RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (7103, 'ws-03', 'CORP', 1, 1)");
        db.execute("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS) VALUES (7103, 61)");
        db.execute("INSERT INTO UserResourceMapping (LOGIN_ID, RESOURCE_ID) VALUES (7201, 7103)");
        ApplicationHandler app = new ApplicationHandler(new ResourceConfig(DevicesController.class, DCUserFilter.class,
                DCCoreRestAuthorizationFilter.class, DCAPIExceptionMapper.class));
        WritableCredential user = new WritableCredential();
        user.setLoginName("tech");
        user.setLoginId(7201L);
        user.setUserId(7201L);
        AuthUtil.setUserCredential(user);
        try {
            // Unlike the first test, this request sends neither an X-Customer header nor a
            // domainName filter.
            ContainerResponse response = app.apply(new ContainerRequest(URI.create("http://localhost/api/dc/"), URI.create("http://localhost/api/dc/devices"),
                    "GET", null, new MapPropertiesDelegate(), app.getConfiguration())).get();
            assertEquals(200, response.getStatus());
            List<?> devices = (List<?>) ((Map<?, ?>) response.getEntity()).get("devices");
            // Only the first entry is checked, and the size of the list isn't asserted.
            assertEquals("ws-03", ((Map<?, ?>) devices.get(0)).get("computerName"));
        } finally {
            AuthUtil.setUserCredential(null);
            db.execute("DELETE FROM UserResourceMapping WHERE RESOURCE_ID = 7103");
            db.execute("DELETE FROM ManagedComputer WHERE RESOURCE_ID = 7103");
            db.execute("DELETE FROM Resource WHERE RESOURCE_ID = 7103");
        }
    }
}
