/*
 * Maps a SQL database resource with four attached policy collections: backup short-term retention,
 * audit settings, security alert and transparent data encryption. Each array is paired with a
 * mapper name, and its elements are mapped one by one. The database itself is mapped last with
 * AzureDatabaseMapper.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlDatabaseProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureDatabaseMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");

        baseLogger.info("Handling resource {}", resource.getString("id"));

        HashMap<String,  JSONArray> DBMap = new HashMap<String,  JSONArray>();
        // All four arrays are required. getJSONArray throws on a missing one before any mapper
        // runs, while an empty array simply maps nothing.
        DBMap.put("AzureBSTRDBMapper", resource.getJSONArray("DBBackupShortTermRetentionPolicies"));
        DBMap.put("AzureBlobDBMapper", resource.getJSONArray("DBAuditSettings"));
        DBMap.put("AzureSAPDBMapper", resource.getJSONArray("DBSecurityAlertPolicies"));
        DBMap.put("AzureTDEDBMapper", resource.getJSONArray("DBTransparentDataEncryptionPolicies"));

        // HashMap order, not the order of the puts, decides which group runs first.
        for (Map.Entry<String,  JSONArray> entry : DBMap.entrySet()) {
            DBMapper ruleMapper = DBMapper.Manager.getMapper(entry.getKey());
            for (int i = 0; i <entry.getValue().length() ; i++) {
                // Every element must be an object with a string id; otherwise the exception skips
                // the remaining elements and the database itself.
                JSONObject rule = entry.getValue().getJSONObject(i);
                String ruleId = rule.getString("id");
                baseLogger.info("Handling resource {}", ruleId);
                ruleMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        MAPPER.map(resource);

        baseLogger.info("Handling {} finished", resourceId);
    }
}
