package com.adventnet.sym.adsm.common.server.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** A report's export (Exporter/exportObject) goes to the exporter as shipped (ExportParams use_new_export). */
class AdapExporterUtilTest {

    @Test
    void reportExportUsesTheExporter() throws Exception {
        DataLayerDb.start();
        assertTrue(AdapExporterUtil.isNewExport(987654321L, "report", "csv"));
    }
}
