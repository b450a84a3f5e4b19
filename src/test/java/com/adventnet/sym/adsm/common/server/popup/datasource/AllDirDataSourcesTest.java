/*
 * Seeds a test domain mapped to a Microsoft 365 tenant, with AD and cloud groups and users, once
 * before all tests. Each test calls the /Popup/getTableData handler through call(). call() looks
 * up the handler class and method in ADAPRestApiMapping and invokes them reflectively with proxy
 * session, request and response objects, then parses the written output as JSON. The tests check
 * paging and sort order, filtering, OU-based delegation for a technician, and the merging of a
 * user who is present in both directories.
 */
package com.adventnet.sym.adsm.common.server.popup.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The directory pickers as /Popup/getTableData serves them to the admin: AD and Microsoft 365 objects in one paged list. */
public class AllDirDataSourcesTest {

    /**
     * The deletes run first, so a rerun after an interrupted run starts from the same rows. The ON
     * CONFLICT inserts leave shared setup rows in place. ALL_GROUPS is set to report generation 5
     * and ALL_USERS to 7. Alpha is in OU Sales and Delta in HR. Login 9301 is delegated OU Sales
     * for action 77. Anna's cloud IMMUTABLE_ID equals her AD GUID '{pu1}'.
     */
    @BeforeAll
    static void seed() throws Exception {
        DataLayerDb.start();
        HandlerCall.sql(
            "DELETE FROM ADSMGroupGeneralDetails WHERE DOMAIN_NAME = 'popup.test'",
            "DELETE FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME = 'popup.test'",
            "DELETE FROM O365Groups WHERE O365_ACCOUNT_ID = 9201", "DELETE FROM O365Users WHERE O365_ACCOUNT_ID = 9201",
            "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DEFAULT_NAMING_CONTEXT) VALUES ('popup.test', 'DC=popup,DC=test') ON CONFLICT DO NOTHING",
            "INSERT INTO O365WaadDomains VALUES (9101, 'tenant-popup', 9201) ON CONFLICT DO NOTHING",
            "INSERT INTO ADO365DomainMapping VALUES ('popup.test', 9101, 'OBJECT_GUID') ON CONFLICT DO NOTHING",
            "INSERT INTO O365ReportGeneration SELECT 9201, REPORT_ID, CASE REPORT_NAME WHEN 'ALL_GROUPS' THEN 5 ELSE 7 END FROM O365Reports"
                + " WHERE REPORT_NAME IN ('ALL_GROUPS', 'ALL_USERS') ON CONFLICT DO NOTHING",
            "INSERT INTO ADSMGroupGeneralDetails (OBJECT_GUID, GROUP_NAME, GROUP_TYPE, DOMAIN_NAME, OU_NAME, IS_DELETED, DISTINGUISHED_NAME) VALUES"
                + " ('{pg1}', 'Alpha', 'Security', 'popup.test', 'Sales', 1, 'CN=Alpha,OU=Sales,DC=popup,DC=test'),"
                + " ('{pg2}', 'Delta', 'Security', 'popup.test', 'HR', 1, 'CN=Delta,OU=HR,DC=popup,DC=test')",
            "DELETE FROM ADMPTechIamAppAccounts WHERE LOGIN_ID = 9301",
            "INSERT INTO ADMPTechIamAppAccounts VALUES (9301, 'tenant-popup', 3, TRUE, 'popup.test', NULL, NULL)",
            "INSERT INTO ADMPTechActionOUs VALUES (9301, 'popup.test', 77, 'OU=Sales,DC=popup,DC=test', NULL) ON CONFLICT DO NOTHING",
            "INSERT INTO O365Groups (GROUP_ID, O365_ACCOUNT_ID, DISPLAY_NAME, GROUP_TYPE, EMAIL_ADDRESS, REPORT_GENERATION_ID) VALUES"
                + " ('pm1', 9201, 'Bravo', 'Microsoft 365', 'bravo@popup.test', 5), ('pm2', 9201, 'Charlie', 'Microsoft 365', 'c@popup.test', 4)",
            "INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, COMMON_NAME, SAM_ACCOUNT_NAME, DOMAIN_NAME, OU_NAME, IS_DELETED) VALUES"
                + " ('{pu1}', 'Anna', 'anna', 'popup.test', 'Sales', 1), ('{pu2}', 'Ben', 'ben', 'popup.test', 'Sales', 1)",
            "INSERT INTO O365Users (OBJECT_ID, O365_ACCOUNT_ID, DISPLAY_NAME, USER_PRINCIPAL_NAME, IMMUTABLE_ID, REPORT_GENERATION_ID) VALUES"
                + " ('po1', 9201, 'Anna', 'anna@popup.test', '{pu1}', 7), ('po2', 9201, 'Cara', 'cara@popup.test', NULL, 7)");
    }

    @AfterAll
    static void removeDomain() throws Exception {
        // a configured domain would send the daily tasks of later tests to the directory
        HandlerCall.sql("DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'popup.test'", "DELETE FROM ADO365DomainMapping WHERE DOMAIN_NAME = 'popup.test'",
            "DELETE FROM ADSMGroupGeneralDetails WHERE DOMAIN_NAME = 'popup.test'", "DELETE FROM ADSMUserGeneralDetails WHERE DOMAIN_NAME = 'popup.test'",
            "DELETE FROM O365Groups WHERE O365_ACCOUNT_ID = 9201", "DELETE FROM O365Users WHERE O365_ACCOUNT_ID = 9201",
            "DELETE FROM O365ReportGeneration WHERE O365_ACCOUNT_ID = 9201", "DELETE FROM O365WaadDomains WHERE WAAD_DOMAIN_ID = 9101",
            "DELETE FROM ADMPTechIamAppAccounts WHERE LOGIN_ID = 9301", "DELETE FROM ADMPTechActionOUs WHERE LOGIN_ID = 9301");
    }

    /** Calls the URL's handler as the admin's session would. */
    public static JSONObject call(String urlPath, Map<String, Object> sessionAttributes, String... paramPairs) throws Exception {
        // The mapping row is concatenated as "class method", and splitting on the space gives the
        // class name and the method name; get(0) throws if the URL has no mapping.
        String[] target = HandlerCall.sql("SELECT CLASS_NAME || ' ' || METHOD_NAME FROM ADAPRestApiMapping WHERE URL_PATH = '" + urlPath + "'").get(0).split(" ");
        Map<String, String> params = new HashMap<>();
        // paramPairs is read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < paramPairs.length; i += 2) {
            params.put(paramPairs[i], paramPairs[i + 1]);
        }
        // getAttribute reads from the caller's map and setAttribute writes into it, so the caller
        // can see what the handler stores in the session; every other method returns null.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(AllDirDataSourcesTest.class.getClassLoader(), new Class<?>[] {HttpSession.class},
            (p, m, a) -> m.getName().equals("getAttribute") ? sessionAttributes.get(a[0])
                : m.getName().equals("setAttribute") ? sessionAttributes.put((String) a[0], a[1]) : null);
        // The request answers only getParameter from the pairs, getSession (any overload) with the
        // proxy session, and getLocale with English.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(AllDirDataSourcesTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
                : m.getName().equals("getSession") ? session : m.getName().equals("getLocale") ? Locale.ENGLISH : null);
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        // Only getWriter is answered, so everything the handler writes lands in the StringWriter.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(AllDirDataSourcesTest.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
        // getInstance is static and is invoked with a null receiver; the handler method is then
        // invoked on the instance it returns.
        Class<?> handler = Class.forName(target[0]);
        handler.getMethod(target[1], HttpServletRequest.class, HttpServletResponse.class)
            .invoke(handler.getMethod("getInstance").invoke(null), request, response);
        // Flushed so all written text is in the StringWriter before it is parsed as one JSON
        // object.
        writer.flush();
        return new JSONObject(out.toString());
    }

    /**
     * Login id 1 is the admin session used by the tests that don't involve delegation.
     */
    private static JSONObject popup(String popupId, String filter, String range) throws Exception {
        return popup(1L, popupId, filter, range);
    }

    /**
     * domainName is the naming context seeded in ADSMDomainConfiguration, and roleActionId 77
     * matches the delegated action in ADMPTechActionOUs.
     */
    private static JSONObject popup(Long loginId, String popupId, String filter, String range) throws Exception {
        Map<String, Object> session = new HashMap<>();
        session.put("ADMP_SESSION_LOGIN_ID", loginId);
        return call("/Popup/getTableData", session, "popupId", popupId, "domainName", "DC=popup,DC=test", "filterValue", filter, "range", range,
            "roleActionId", "77");
    }

    /**
     * opt returns null for a missing key and String.valueOf renders it as "null", so an absent
     * column shows up in the list instead of throwing.
     */
    private static List<String> values(JSONArray rows, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            out.add(String.valueOf(rows.getJSONObject(i).opt(key)));
        }
        return out;
    }

    @Test
    void groupsOfBothDirectoriesArePagedByNameAndFilteredToOne() throws Exception {
        // A range of "2" returns a page of two rows. The total of 3 counts Alpha, Delta and Bravo,
        // and the name order puts Alpha and Bravo first.
        JSONObject both = popup("AllDirGroups", "", "2");
        // Charlie is of an older report generation than the account's current one.
        assertEquals(3, both.getInt("totalResultCount"));
        assertEquals(List.of("Alpha", "Bravo"), values(both.getJSONArray("tableData"), "NAME"));
        // The icon class tells each row's source: Alpha comes from AD and Bravo from Microsoft
        // 365.
        assertEquals(List.of("icn-active-directory-blue", "icn-microsoft365-blue"), values(both.getJSONArray("tableData"), "IMG_CLASS"));
        assertEquals(List.of("NAME", "GROUP_TYPE", "IAM_APPLICATION"), values(both.getJSONArray("columnList"), "COLUMN_NAME"));

        // The "M365" filter leaves only Bravo, whose seeded address appears in the EMAIL column.
        JSONObject m365 = popup("AllDirGroups", "M365", "10");
        assertEquals(1, m365.getInt("totalResultCount"));
        assertEquals(List.of("bravo@popup.test"), values(m365.getJSONArray("tableData"), "EMAIL"));
    }

    @Test
    void aTechnicianSeesTheGroupsOfTheOUsDelegatedForTheActionAndOfTheDelegatedCloudAccount() throws Exception {
        // The upsert switches on OU-based delegation whether or not the parameter exists, and the
        // finally block deletes it so other tests see the default.
        HandlerCall.sql("INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('OU_BASED_DELEGATION', 'true')"
            + " ON CONFLICT (PARAM_NAME) DO UPDATE SET PARAM_VALUE = 'true'");
        try {
            // Technician 9301 sees Alpha, which is in the delegated Sales OU, and Bravo from the
            // tenant account; Delta, in HR, is excluded, giving a total of 2.
            JSONObject tech = popup(9301L, "AllDirGroups", "", "10");
            assertEquals(2, tech.getInt("totalResultCount"));
            assertEquals(List.of("Alpha", "Bravo"), values(tech.getJSONArray("tableData"), "NAME"));
        } finally {
            HandlerCall.sql("DELETE FROM SystemParams WHERE PARAM_NAME = 'OU_BASED_DELEGATION'");
        }
    }

    @Test
    void aUserInBothDirectoriesIsListedOnceWithBothIcons() throws Exception {
        // The four seeded user rows come back as three, because Anna's cloud row joins her AD row
        // through IMMUTABLE_ID.
        JSONObject users = popup("AllDirUsers", "", "10");
        assertEquals(3, users.getInt("totalResultCount"));
        JSONArray rows = users.getJSONArray("tableData");
        assertEquals(List.of("Anna", "Ben", "Cara"), values(rows, "NAME"));
        // Ben has no cloud row, so his principal name is empty; Cara is listed from the cloud row
        // alone.
        assertEquals(List.of("anna@popup.test", "", "cara@popup.test"), values(rows, "M365_USER_PRINCIPAL_NAME"));
        // Anna's merged row lists two applications, and the single-source users list one each.
        assertEquals(List.of(2, 1, 1), List.of(rows.getJSONObject(0).getJSONArray("APPLICATIONS").length(),
            rows.getJSONObject(1).getJSONArray("APPLICATIONS").length(), rows.getJSONObject(2).getJSONArray("APPLICATIONS").length()));
    }
}
