/*
 * Builds a temporary server home holding the database parameters and a product code, and seeds two
 * road-map links for page 7 and role Common_Read. It then calls the endpoint through an in-memory
 * Jersey ApplicationHandler that has the same filters and exception mapper as the web application.
 * The first call carries no credential. The second runs after a credential with the role is set
 * and expects the newer link. The finally block clears the credential and the link rows.
 */
package com.me.dc.common.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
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

/** GET common/roadmap/{pageID}, mounted as the web application mounts it, answers the page's link for the user's role. */
class DCCoreCommonControllerTest {

    @Test
    void roadMapOfThePageForTheSignedInUsersRole() throws Exception {
        DataLayerDb.start();
        File home = Files.createTempDirectory("dc-home").toFile();
        new File(home, "conf").mkdirs();
        // The database parameters are copied from server/conf under the working directory, so the
        // test must run from a directory that holds that file.
        Files.copy(new File("server/conf/database_params.conf").toPath(), new File(home, "conf/database_params.conf").toPath());
        // TESTPRODUCT matches the product list stored with each link. Build number 120 is the
        // value the links' version columns are weighed against. The test expects link 9002's URL
        // to be chosen for it.
        Files.writeString(new File(home, "conf/product.conf").toPath(), "productcode=TESTPRODUCT\nbuildnumber=120\n");
        System.setProperty("server.home", home.getAbsolutePath());
        RelationalAPI db = RelationalAPI.getInstance();
        // Removes links left by an earlier run before inserting the same IDs again.
        db.execute("DELETE FROM InteractionLinks WHERE INTERACTION_ID IN (9001, 9002)");
        db.execute("INSERT INTO InteractionLinks VALUES (9001, 'https://help.example/old', 'Old', '[\"TESTPRODUCT\"]', 0, 100, '<'),"
                + " (9002, 'https://help.example/new', 'New', '[\"TESTPRODUCT\"]', 100, 0, '>')");
        db.execute("INSERT INTO InteractionLinkToPage VALUES (9001, 7), (9002, 7)");
        db.execute("INSERT INTO InteractionLinkToRole VALUES (9001, 'Common_Read'), (9002, 'Common_Read')");
        ApplicationHandler app = new ApplicationHandler(new ResourceConfig(DCCoreCommonController.class, DCUserFilter.class,
                DCCoreRestAuthorizationFilter.class, DCAPIExceptionMapper.class));
        try {
            // No credential is set yet, so the filters refuse the request with 401 before the
            // controller runs.
            assertEquals(401, get(app).getStatus());

            WritableCredential user = new WritableCredential();
            user.setLoginName("tech");
            user.setLoginId(2L);
            user.setUserId(2L);
            user.addRole("Common_Read");
            // The credential is set through AuthUtil before the call, since that is where the
            // filters read the signed-in user and the role Common_Read that the links are tied to.
            AuthUtil.setUserCredential(user);
            ContainerResponse response = get(app);
            assertEquals(200, response.getStatus());
            // The entity is a map whose "roadMap" entry is itself a map that holds the chosen
            // link's "url".
            assertEquals("https://help.example/new", ((Map<?, ?>) ((Map<?, ?>) response.getEntity()).get("roadMap")).get("url"));
        } finally {
            // Clearing the credential keeps later tests from running as this user.
            AuthUtil.setUserCredential(null);
            db.execute("DELETE FROM InteractionLinks WHERE INTERACTION_ID IN (9001, 9002)");
        }
    }

    private static ContainerResponse get(ApplicationHandler app) throws Exception {
        // With the base URI ending in /api/dc/, the resource path resolves to common/roadmap/7,
        // and page 7 is the page the links were tied to.
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/api/dc/"), URI.create("http://localhost/api/dc/common/roadmap/7"),
                "GET", null, new MapPropertiesDelegate(), app.getConfiguration());
        // apply returns a future, and get waits for the response.
        return app.apply(request).get();
    }
}
