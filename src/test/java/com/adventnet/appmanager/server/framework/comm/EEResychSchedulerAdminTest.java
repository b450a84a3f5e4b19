package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A managed server takes the central server's mail actions: the ones it lacks are added, the ones the central server no longer has are deleted. */
class EEResychSchedulerAdminTest {

    @Test
    void managedServerTakesTheCentralMailActions() throws Exception {
        DataLayerDb.start();
        HandlerCall.sql("DELETE FROM AM_EMAILACTION WHERE ID BETWEEN 7001 AND 7003", "DELETE FROM AM_ACTIONPROFILE WHERE ID BETWEEN 7001 AND 7003",
                "INSERT INTO AM_ACTIONPROFILE (ID, NAME, TYPE) VALUES (7001, 'kept', 1), (7002, 'stray', 1), (7003, 'new', 1)",
                "INSERT INTO AM_EMAILACTION VALUES (7001, 'apm@x.test', 'ops@x.test', 'disk', 'full', 'mail.x.test', 25, 0, 1),"
                        + " (7002, 'apm@x.test', 'old@x.test', 'cpu', 'high', 'mail.x.test', 25, 0, 1)");
        try {
            Map<String, String> params = Map.of("tableName", "AM_EMAILACTION", "conditionColumn", "ID", "minId", "7000", "maxId", "7999",
                    "columnNames", "ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,SMTPSERVER,SMTPPORT,MAILFORMAT,APPENDMESSAGE",
                    "tableData", "7001##apm@x.test##ops@x.test##disk##full##mail.x.test##25##0##1##$$7003##apm@x.test##dba@x.test##db##down##mail.x.test##25##0##1##");
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                    (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);

            EEResychSchedulerAdmin.getMissingConfigDataFromAdmin(request);

            assertEquals(List.of("ops@x.test", "dba@x.test"), HandlerCall.sql("SELECT TOADDRESS FROM AM_EMAILACTION WHERE ID BETWEEN 7001 AND 7003 ORDER BY ID"));
        } finally {
            HandlerCall.sql("DELETE FROM AM_EMAILACTION WHERE ID BETWEEN 7001 AND 7003", "DELETE FROM AM_ACTIONPROFILE WHERE ID BETWEEN 7001 AND 7003");
        }
    }
}
