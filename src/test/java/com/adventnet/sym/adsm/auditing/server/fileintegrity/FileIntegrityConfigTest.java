/*
 * Posts a file integrity configuration for one domain to the createFIMConfiguration handler and
 * checks what is stored and cached. The payload carries empty enable and disable lists for the
 * three machine kinds and, under ouptutDataMap, one new selected folder and one new selected file
 * type. The test then reads back the domain's IS_CONFIGURED flag, the folder as stored, and the
 * folder and file type lists held by the FileIntegrityManager singleton. Rows for the domain are
 * cleared before and after.
 */
package com.adventnet.sym.adsm.auditing.server.fileintegrity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** FIM settings saved from the page: the domain becomes configured, its folders and file types are stored and cached for the agents. */
class FileIntegrityConfigTest {

    private static final String DOMAIN = "fim.test";

    @Test
    void savedFoldersAndFileTypesAreStoredAndCached() throws Exception {
        DataLayerDb.start();
        clean();
        try {
            // Template for a section with no changed selections and no deletions. Each section
            // gets its own copy through toString, because put changes a JSONObject in place; a
            // shared object would carry the last newValues in both sections.
            JSONObject none = new JSONObject().put("selectionChanged", new JSONObject()).put("deletedValues", new JSONObject());
            JSONObject data = new JSONObject().put("domainName", DOMAIN).put("fimEnabledOnMap", new JSONObject())
                    .put("enableFiMDC", new JSONArray()).put("enableFiMMS", new JSONArray()).put("enableFiMWS", new JSONArray())
                    .put("disablFIMDC", new JSONArray()).put("disablFIMMS", new JSONArray()).put("disablFIMWS", new JSONArray())
                    .put("ouptutDataMap", new JSONObject()
                            .put("folder", new JSONObject(none.toString()).put("newValues", new JSONObject().put("C:\\secure", new JSONObject().put("selected", 1))))
                            .put("fileType", new JSONObject(none.toString()).put("newValues", new JSONObject().put(".conf", new JSONObject().put("selected", 1)))));
            HandlerCall.api("/ConfigureFileIntegrity/createFIMConfiguration", "data", data.toString());

            assertEquals(List.of("1"), HandlerCall.sql("SELECT IS_CONFIGURED FROM AUDFIMDomainConfiguration WHERE DOMAIN_NAME = '" + DOMAIN + "'"));
            JSONArray folders = FileIntegrityManager.getInstance().getConfiguration(DOMAIN, "folder", false);
            // The stored value keeps the case and form the page sent.
            assertEquals("C:\\secure", folders.getJSONObject(0).getString("value"));
            // the cache holds values as events are matched: paths lower-cased, file types without their dot
            assertEquals(List.of("c:\\secure"), FileIntegrityManager.getInstance().getConfiguredFolderList(DOMAIN));
            assertEquals(List.of("conf"), FileIntegrityManager.getInstance().getConfiguredFileTypeList(DOMAIN));
        } finally {
            clean();
        }
    }

    private static void clean() throws Exception {
        HandlerCall.sql("DELETE FROM AUDFIMDomainConfiguration WHERE DOMAIN_NAME = '" + DOMAIN + "'", "DELETE FROM AUDFIMFolderConf WHERE DOMAIN_NAME = '" + DOMAIN + "'",
                "DELETE FROM AUDFIMFileConf WHERE DOMAIN_NAME = '" + DOMAIN + "'", "DELETE FROM AUDFIMSeverConf WHERE DOMAIN_NAME = '" + DOMAIN + "'");
    }
}
