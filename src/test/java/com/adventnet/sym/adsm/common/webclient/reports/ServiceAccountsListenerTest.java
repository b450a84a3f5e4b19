/*
 * Registers a uniquely named domain with one domain controller, then runs two
 * ServiceAccountsListener instances against a ReportBean that serves a prepared form. One request
 * has no SELECTED_COMPUTERS parameter, and the other carries a URL-encoded JSON selection. Both
 * are expected to list only the domain root as container, although the form also names an OU.
 * doAction is then called with the listener as its own last argument, and the test only requires
 * that neither call throws. Both configuration rows are deleted in finally.
 */
package com.adventnet.sym.adsm.common.webclient.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The service accounts report reads the whole domain of the page (its naming context), and only when computers were selected asks
 * the directory library, which this machine lacks, for the accounts their services run as.
 */
class ServiceAccountsListenerTest {

    private static HttpServletRequest request(String selectedComputers) {
        // Only getParameter("SELECTED_COMPUTERS") returns a value; every other call and parameter
        // yields null.
        return (HttpServletRequest) Proxy.newProxyInstance(ServiceAccountsListenerTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> "getParameter".equals(m.getName()) && "SELECTED_COMPUTERS".equals(a[0]) ? selectedComputers : null);
    }

    @Test
    void readsTheDomainAndAsksForTheAccountsOfTheSelectedComputers() throws Exception {
        DataLayerDb.start();
        // A nanoTime suffix makes the domain name unique per run, so rows left by an earlier run
        // cannot clash.
        String domain = "sa" + System.nanoTime() + ".local";
        // Builds the root DN from the name: sa123.local gives DC=sa123,DC=local.
        String root = "DC=" + domain.replace(".local", "") + ",DC=local";
        Hashtable<String, Object> form = new Hashtable<>();
        form.put("domainName", domain);
        // The OU list maps the root to one OU under it, yet the expected container list holds only
        // the root.
        form.put("domainOUList", new Hashtable<>(java.util.Map.of(root, new ArrayList<>(Arrays.asList("OU=Sales," + root)))));
        // The anonymous bean overrides only get, which reads from the form table.
        ReportBean bean = new ReportBean() {
            @Override
            public Object get(String name) {
                return form.get(name);
            }
        };
        try {
            // The domain row's DEFAULT_NAMING_CONTEXT is the same root the listener is expected to
            // return.
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME, DEFAULT_NAMING_CONTEXT) VALUES ('" + domain
                    + "', '" + domain + "', 'SA', '" + root + "')",
                    "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1', '" + domain + "', 1)");

            ServiceAccountsListener none = new ServiceAccountsListener();
            assertEquals(Arrays.asList(root), none.getContainerList(request(null), bean));
            none.doAction(domain, 1L, root, new ArrayList<>(), none);

            ServiceAccountsListener listener = new ServiceAccountsListener();
            // The selection maps a computer GUID to its name and is URL-encoded, as a request
            // parameter would carry it.
            String computers = URLEncoder.encode("{\"computer\":{\"guid1\":\"PC1\"}}", "UTF-8");
            assertEquals(Arrays.asList(root), listener.getContainerList(request(computers), bean));
            // the directory's answer (native; its stand-in has no service accounts to deliver)
            listener.doAction(domain, 1L, root, new ArrayList<>(), listener);
        } finally {
            // The controller row is deleted before the domain row it refers to.
            HandlerCall.sql("DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + domain + "'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + domain + "'");
        }
    }
}
