/*
 * Gathers five child lists, each keyed by the name of the mapper that handles it. The top-level
 * VaultKeys, VaultSecrets and VaultCertificates lists must exist, while
 * properties.privateEndpointConnections and properties.accessPolicies may be absent. Any child
 * without a name gets one cut from its id before it is mapped. The vault itself is mapped after
 * all children. HashMap iteration order decides which group is mapped first.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyVaultProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureKeyVaultMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        HashMap<String,JSONArray> VaultMap = new HashMap<String,JSONArray>();
        // getJSONArray throws a JSONException when any of these three keys is missing, before any
        // child is mapped.
        VaultMap.put("AzureVaultKeysMapper",resource.getJSONArray("VaultKeys"));
        VaultMap.put("AzureVaultSecretMapper",resource.getJSONArray("VaultSecrets"));
        VaultMap.put("AzureVaultCertMapper",resource.getJSONArray("VaultCertificates"));
        VaultMap.put("AzurePvtEndpointConnectionMapper",resource.getJSONObject("properties").optJSONArray("privateEndpointConnections"));
        VaultMap.put("AzureVaultAccessPolicyMapper",resource.getJSONObject("properties").optJSONArray("accessPolicies"));
        for(final Map.Entry<String,JSONArray> entry : VaultMap.entrySet()){
            // Null here means an optional properties list was absent, so its group is skipped.
            if(entry.getValue() == null){
                continue;
            }
            DBMapper entryMapper = DBMapper.Manager.getMapper(entry.getKey());
            for(int i = 0;i<entry.getValue().length();i++){
                // optJSONObject gives null for an element that is not an object, and the getString
                // call that follows then throws NullPointerException.
                JSONObject rule = entry.getValue().optJSONObject(i);
                // Every child in every group, access policies included, must carry an "id".
                // Otherwise a JSONException stops the whole resource.
                String ruleId = rule.getString("id");
                if(!rule.has("name")){
                    StringBuilder stringBuilder = new StringBuilder(ruleId);
                    // For "v/keys/k1" the last slash is at 6, so delete(0,7) leaves "k1". The name
                    // stored is the StringBuilder itself.
                    StringBuilder builder = stringBuilder.delete(0,(ruleId.lastIndexOf("/")+1));
                    rule.put("name",builder);
                }
                baseLogger.info("Handling resource {}", ruleId);
                entryMapper.map(rule);
                baseLogger.info("Handling {} finished", ruleId);
            }
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }

}
