/*
 * Checks TechnicianUtil.setReportOUMapping on a report form held in a Hashtable. A domain with two
 * OUs is seeded, and one technician login is delegated only the first of them. After the call, the
 * form's domainOUList must map the domain's DEFAULT_NAMING_CONTEXT to that OU's distinguished name
 * alone. clean() runs before the seed and in finally.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.adsm.common.webclient.reports.ReportBean;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A technician's report is limited to the OUs delegated to the technician in the report's domain, keyed by the domain's DN. */
class TechnicianUtilTest {

    @Test
    void reportOUsAreTheTechniciansDelegatedOUs() throws Exception {
        DataLayerDb.start();
        clean();
        Hashtable<String, Object> form = new Hashtable<>();
        form.put("domainName", "techou.test");
        form.put("reportId", 105);
        form.put("domainOUList", new Hashtable<>());
        // The bean's get and set read and write the form table directly, so whatever
        // setReportOUMapping stores can be inspected in form afterwards.
        ReportBean bean = new ReportBean() {
            @Override
            public Object get(String name) {
                return form.get(name);
            }

            @Override
            public void set(String name, Object value) {
                form.put(name, value);
            }
        };
        try {
            // Only tou-1 (Sales) is delegated. tou-2 (Staff) belongs to the same domain and must
            // stay out of the result.
            HandlerCall.sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME, DEFAULT_NAMING_CONTEXT)"
                    + " VALUES ('techou.test', 'techou.test', 'TECHOU', 'DC=techou,DC=test')",
                    "INSERT INTO ADSMOUDetails (OBJECT_GUID, DOMAIN_NAME, DISTINGUISHED_NAME) VALUES ('tou-1', 'techou.test', 'OU=Sales,DC=techou,DC=test'),"
                            + " ('tou-2', 'techou.test', 'OU=Staff,DC=techou,DC=test')",
                    "INSERT INTO AaaUser (FIRST_NAME) VALUES ('touTech')",
                    "INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, FIRST_NAME, 'techou.test' FROM AaaUser WHERE FIRST_NAME = 'touTech'",
                    "INSERT INTO ADAPTechOUBasedDelegation (USER_ID, DELEGATED_DOMAIN, OU_GUID) SELECT USER_ID, 'techou.test', 'tou-1' FROM AaaLogin"
                            + " WHERE DOMAINNAME = 'techou.test'");
            // The login id is that of the AaaLogin row created from touTech, the only login seeded
            // in techou.test.
            Long loginId = Long.valueOf(HandlerCall.sql("SELECT LOGIN_ID FROM AaaLogin WHERE DOMAINNAME = 'techou.test'").get(0));

            TechnicianUtil.setReportOUMapping(bean, loginId, null);

            // The key is 'DC=techou,DC=test', the DEFAULT_NAMING_CONTEXT seeded above, not the
            // domain name.
            assertEquals(List.of("OU=Sales,DC=techou,DC=test"), ((Hashtable) form.get("domainOUList")).get("DC=techou,DC=test"));
        } finally {
            clean();
        }
    }

    private static void clean() throws Exception {
        // The delegation rows go first. The AaaUser delete finds its rows through AaaLogin.
        HandlerCall.sql("DELETE FROM ADAPTechOUBasedDelegation WHERE DELEGATED_DOMAIN = 'techou.test'",
                "DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE DOMAINNAME = 'techou.test')",
                "DELETE FROM ADSMOUDetails WHERE OBJECT_GUID LIKE 'tou-%'",
                "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'techou.test'");
    }
}
