/*
 * Inserts two layout modules with one component each, plus key-mapper rows that map a key to each
 * module name. It then calls GetDashboardAPI.getAllWidgets with a params JSON naming only the
 * first key. The response text is captured through a proxied writer and must list the first
 * module's component under LHS_COMPONENTS while omitting the second. clean runs before the inserts
 * and in finally, so the ids 9701 and 9702 carry no rows from other runs.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A parent console asks for the widgets of the modules it names by key; it gets the components of those modules only. */
class GetDashboardAPITest {

    @Test
    void allWidgetsOfTheModulesNamedByKey() throws Exception {
        DataLayerDb.start();
        // Removes rows that an interrupted run may have left under the same ids before inserting
        // them again.
        clean();
        HandlerCall.sql("INSERT INTO ADSLayoutModules VALUES (9701, 'Test Module A'), (9702, 'Test Module B')",
                "INSERT INTO ADSModuleVsComponent VALUES (9701, 97011, 'compA', 'Comp A'), (9702, 97021, 'compB', 'Comp B')",
                "INSERT INTO ADSKeyMapper VALUES ('T_MOD_A', 'ADSLayoutModules', 'NAME', 'Test Module A', 'NAME'),"
                        + " ('T_MOD_B', 'ADSLayoutModules', 'NAME', 'Test Module B', 'NAME')");

        try {
            // The params JSON lists only T_MOD_A, so only module 9701's component 97011 is
            // expected under LHS_COMPONENTS.
            JSONObject widgets = new JSONObject(call("{\"REQUIRED_MODULES\":[\"T_MOD_A\"]}")).getJSONObject("LHS_COMPONENTS");

            assertEquals("Test Module A", widgets.getJSONObject("97011").getString("MODULE_NAME"));
            // Component 97021 belongs to module 9702, whose key was not requested, so it must be
            // absent.
            assertFalse(widgets.has("97021"));
        } finally {
            clean();
        }
    }

    private static void clean() throws Exception {
        // Deletes in the reverse order of insertion: key mappings first, then components, then
        // modules.
        HandlerCall.sql("DELETE FROM ADSKeyMapper WHERE UNIQUE_NAME IN ('T_MOD_A', 'T_MOD_B')",
                "DELETE FROM ADSModuleVsComponent WHERE MODULE_PLACEHOLDER IN (9701, 9702)",
                "DELETE FROM ADSLayoutModules WHERE MODULE_PLACEHOLDER IN (9701, 9702)");
    }

    private static String call(String params) throws Exception {
        // The request answers only getParameter for "params" and getLocale; every other call
        // returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") && "params".equals(a[0]) ? params
                        : m.getName().equals("getLocale") ? Locale.ENGLISH : null);
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getLoader(), new Class<?>[]{HttpServletResponse.class},
                (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
        GetDashboardAPI.getInstance().getAllWidgets(request, response);
        // The flush ensures that everything written through the PrintWriter has reached the
        // StringWriter before it is read.
        writer.flush();
        return out.toString();
    }

    private static ClassLoader getLoader() {
        return GetDashboardAPITest.class.getClassLoader();
    }
}
