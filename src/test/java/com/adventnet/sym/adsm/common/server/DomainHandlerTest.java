/*
 * Three tests of the domain handler run against a started data layer. Each inserts rows under a
 * prefix built from System.nanoTime so they cannot clash with existing data, and deletes them by
 * that prefix in a finally block. One checks that adding a third domain is refused with the
 * licence message. One checks that a freshly configured domain reports IS_AUTHENTICATION_REQUIRED
 * as "false". The last checks that the restricted list for login 1 yields only the default domain
 * with its controller.
 */
package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * Without a licence (free edition) the super admin is shown the default domain only, and a third domain is refused (the
 * free edition's two domains); the domains page reads whether a domain's account is used.
 */
class DomainHandlerTest {

    @Test
    void freeEditionRefusesAThirdDomain() throws Exception {
        DataLayerDb.start();
        String tag = "jobtest" + System.nanoTime();
        try {
            // Two tagged domains are inserted straight into the table, so at least two are
            // configured before the handler is asked for a third.
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME) VALUES ('" + tag + "-a.local'), ('" + tag + "-b.local')");
            Properties third = new Properties();
            third.setProperty("DOMAIN_NAME", tag + "-c.local");
            Exception refused = assertThrows(Exception.class, () -> DomainHandler.addDomain(third, false, false, null));
            // assertThrows accepts any Exception, so this message check is what ties the failure
            // to the licence limit; String.valueOf turns a null message into "null", so the
            // assertion fails instead of throwing.
            assertTrue(String.valueOf(refused.getMessage()).contains("License_is_applied_to_only_these_domains"), refused.toString());
        } finally {
            HandlerCall.sql("DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME LIKE '" + tag + "%'");
        }
    }

    @Test
    void domainsPageReadsWhetherTheAccountIsUsed() throws Exception {
        DataLayerDb.start();
        String domain = "jobtest" + System.nanoTime() + ".local";
        try {
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME, DEFAULT_NAMING_CONTEXT, MESSAGE)"
                    + " VALUES ('" + domain + "', '" + domain + "', 'X', 'DC=x', 'ok')",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', '" + domain + "', 1)");
            // The third argument selects the one domain to read, so element 0 is the row inserted
            // above.
            ArrayList<?> domains = DomainHandler.getDomainConfig(false, false, domain);
            assertEquals("false", ((Properties) domains.get(0)).getProperty("IS_AUTHENTICATION_REQUIRED"));
        } finally {
            HandlerCall.sql("DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + domain + "'", "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }

    @Test
    void freeEditionListsOnlyTheDefaultDomain() throws Exception {
        DataLayerDb.start();
        String tag = "jobtest" + System.nanoTime();
        try {
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME, DEFAULT_NAMING_CONTEXT, MESSAGE, IS_DEFAULT_DOMAIN)"
                    + " SELECT n, n, 'X', 'DC=x', 'ok', CASE WHEN n LIKE '%-a.local' THEN 'true' ELSE 'false' END FROM (VALUES ('" + tag + "-a.local'), ('" + tag + "-b.local')) v(n)",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', '" + tag + "-a.local', 1), ('dc2', '" + tag + "-b.local', 1)");

            List<String> listed = new ArrayList<>();
            for (Object o : DomainHandler.getRestrictedConfiguredList(1L)) {
                Properties p = (Properties) o;
                // Domains configured outside the test may also be returned, so only this run's
                // tagged names are kept; expecting just "-a"/dc1 means the non-default "-b" domain
                // and its controller are left out.
                if (p.getProperty("DOMAIN_NAME").startsWith(tag)) {
                    listed.add(p.getProperty("DOMAIN_NAME") + "/" + p.getProperty("DOMAIN_CONTROLLER_NAME"));
                }
            }
            assertEquals(List.of(tag + "-a.local/dc1"), listed);
        } finally {
            HandlerCall.sql("DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME LIKE '" + tag + "%'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME LIKE '" + tag + "%'");
        }
    }
}
