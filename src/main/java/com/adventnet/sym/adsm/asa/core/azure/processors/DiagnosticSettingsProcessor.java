/*
 * Maps each entry of properties.logs as its own record, then maps the diagnostic setting itself.
 * Before each log entry is delegated to a DiagnosticSettingsLogsProcessor held by this instance,
 * it is stamped in place with the parent id and an id built from its position.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticSettingsProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureDiagnosticSettingMapper");
    DiagnosticSettingsLogsProcessor diagnosticSettingsLogsProcessor = new DiagnosticSettingsLogsProcessor();

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String id = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        JSONTraverser traverser = new JSONTraverser();
        // The cast relies on JSONTraverser returning a JSONArray when asked for PropertyType.ARRAY
        // at this path.
        final JSONArray logs = (JSONArray) traverser.getValue(resource, "$.properties.logs", PropertyType.ARRAY);
        for(int i=0;i<logs.length();i++){
            JSONObject log = logs.getJSONObject(i);
            log.put("diagnosticSettingsId",id);
            // With parent "/s/ds1" and i=2, the log id is "/s/ds1/log/2". Because the id depends
            // on position, reordering the logs changes their ids. Any existing id on the entry is
            // overwritten.
            log.put("id",id+"/log/"+i);
            diagnosticSettingsLogsProcessor.processResource(log);
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", id);
    }
}
