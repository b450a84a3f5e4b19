/*
 * Maps an activity log alert resource, then walks the entries under properties.condition.allOf.
 * Each entry that has a field key gets the alert id and a composite id added, and is passed to the
 * field processor. The alert itself is mapped before any of its condition entries.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogAlertsProcessor extends AzureResourceProcessor{
    
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureActivityLogAlertsMapper");
    private static final ActivityLogAlertsFieldProcessor ACTIVITY_LOG_ALERTS_FIELD_PROCESSOR = new ActivityLogAlertsFieldProcessor();

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String id = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        MAPPER.map(resource);
        JSONTraverser traverser = new JSONTraverser();
        JSONArray fields = (JSONArray) traverser.getValue(resource, "$.properties.condition.allOf", PropertyType.ARRAY);
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i); 
            if (field.has("field")) {
            // Links each condition entry back to its alert. The entry JSON is changed in place, so
            // the caller's resource object also holds these keys afterward.
            field.put("activityLogAlertsId", id);
            // The id is built from the alert id, the index and the field name, e.g. alert /a,
            // index 2, field category gives /a/2/category. Entries without a field key are skipped
            // but still use up an index.
            field.put("id", id+"/"+ i + "/"+field.getString("field"));
            ACTIVITY_LOG_ALERTS_FIELD_PROCESSOR.processResource(field);
        }
    }
        baseLogger.info("Handling {} finished", id);
    }
}
