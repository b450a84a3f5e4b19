/*
 * Hands each log entry straight to its mapper, with no id read and no logging.
 * DiagnosticSettingsProcessor calls it after it has set the entry's ids.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DiagnosticSettingsLogsProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureDiagnosticSettingLogMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
