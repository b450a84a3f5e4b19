package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.service.DataEngineService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** Reports that other pages open (file analysis, threats), run as the report page runs them: its inputs, then its rows. */
class ShippedReportPagesTest {

    private Map<String, Object> session;

    @BeforeEach
    void signIn() throws Exception {
        DataLayerDb.start();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        admin.setUserId(1L);
        AuthUtil.setUserCredential(admin);
        session = new HashMap<>(Map.of("ADAP_AUTH_OBJ", new ADAPAuthObject(1L, 1L), "ADAP_SESSION_LOGIN_ID", 1L));
    }

    @AfterEach
    void signOut() {
        AuthUtil.setUserCredential(null);
    }

    @Test
    void fileAnalysisReportsListTheDomainsScannedFiles() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('fa43.test', 'fa43.test', 'FA43') ON CONFLICT DO NOTHING",
                "INSERT INTO AUDFileAnalysisFile (FILE_NAME, FILE_SIZE, FILE_OWNER, CREATED_TIME, LAST_MODIFIED_TIME, LAST_ACCESSED_TIME, FILE_EXTENSION, IS_DIRECTORY, DOMAIN_NAME)"
                        + " VALUES ('old.doc', 10, 'ann', 0, 0, " + (now - 200 * 86400) + ", 'doc', FALSE, 'fa43.test'), ('new.doc', 20, 'ann', 0, 0, " + now
                        + ", 'doc', FALSE, 'fa43.test'), ('dir', 0, 'ann', 0, 0, " + now + ", '', TRUE, 'fa43.test')");
        try {
            JSONObject ids = new JSONObject(api(session, "/FileAnalysis/getFileAnalysisReportIds"));
            List<Object> firstCells = new ArrayList<>();
            for (Object id : ids.getJSONArray("reportIds")) {
                firstCells.add(reportRows(((Number) id).longValue(), "fa43.test", new JSONObject()).get(0));
            }
            assertEquals(List.of("old.doc", "ann", "doc", 1970, "dir"), firstCells);
        } finally {
            sql("DELETE FROM AUDFileAnalysisFile WHERE DOMAIN_NAME = 'fa43.test'");
        }
    }

    @Test
    void threatSearchAndABruteForcesRelatedActivityListTheirRows() throws Exception {
        File home = DataLayerDb.home("threat-reports-home", "conf/dataengine");
        Files.copy(new File("server/conf/dataengine/data_repositories.json").toPath(), new File(home, "conf/dataengine/data_repositories.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        DataEngineService dataEngine = new DataEngineService();
        dataEngine.create(null);
        dataEngine.start();
        long now = System.currentTimeMillis() / 1000;
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('th43.test', 'th43.test', 'TH43') ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN, IP_ADDRESS) VALUES (4771, 16, " + (now - 60)
                        + ", 'th43user', 'th43.test', '::ffff:10.43.0.1'), (4771, 16, " + (now - 60) + ", 'th43other', 'th43.test', '10.43.0.2')");
        String threatId = sql("INSERT INTO AdapThreat (THREAT_NAME, ACCOUNT_NAME, DOMAIN_NAME, THREAT_SEVERITY, TIME_GENERATED) VALUES"
                + " ('Bruteforce password detection', '10.43.0.1', 'th43.test', 'High', " + (now - 60) + ") RETURNING THREAT_ID").get(0);
        try {
            long searchId = new JSONObject(api(session, "/Threat/getThreatSearchReportIds")).getJSONArray("reportIds").getLong(0);
            JSONObject related = new JSONObject(api(session, "/Threat/getRelatedActivityReportIds", "JSONString", new JSONObject().put("threatId", threatId).toString()));
            assertEquals(List.of(List.of(Integer.valueOf(threatId)), List.of("th43user")), List.of(reportRows(searchId, "th43.test", new JSONObject()),
                    reportRows(related.getJSONArray("reportIds").getLong(0), "th43.test", new JSONObject().put("chosenServerValue", "customPeriod")
                            .put("startDate", related.get("startDate")).put("endDate", related.get("endDate")).put("threatMachineName", related.get("threatMachineName")))));
        } finally {
            sql("DELETE FROM AdapThreat WHERE THREAT_ID = " + threatId, "DELETE FROM AUDLogonInfo WHERE DOMAIN = 'th43.test'");
        }
    }

    /** The first cell of each row of the report's first tab, its inputs as getReportInputParams gives them, with the given ones put over them. */
    private List<Object> reportRows(long reportId, String domainName, JSONObject inputs) throws Exception {
        JSONObject page = new JSONObject(api(session, "/Report/getReportInputParams", "data",
                new JSONObject().put("reportId", reportId).put("domainName", domainName).toString()));
        JSONObject input = page.getJSONObject("inputParams").put("domainName", domainName);
        input.remove("isSelectAllSelected");
        for (String key : inputs.keySet()) {
            input.put(key, inputs.get(key));
        }
        JSONObject data = new JSONObject(api(session, "/Report/getReportData", "data", new JSONObject().put("reportId", reportId).put("domainName", domainName)
                .put("reportInputParams", input).put("tabInputParams", page.getJSONArray("tabList").getJSONObject(0).getJSONObject("tabInputParams")).toString()));
        List<Object> cells = new ArrayList<>();
        for (Object row : data.getJSONArray("reportData")) {
            cells.add(((JSONObject) row).getJSONArray("columnValues").getJSONObject(0).get("columnValue"));
        }
        return cells;
    }
}
