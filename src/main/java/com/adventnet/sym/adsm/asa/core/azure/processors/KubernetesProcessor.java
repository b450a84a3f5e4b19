/*
 * Maps each agent pool profile in properties.agentPoolProfiles through the profile mapper, then
 * maps the cluster. The map holds a single entry, so the outer loop runs once.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KubernetesProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureAksClustersMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));
        HashMap<String,JSONArray> KUBERNETES_Map = new HashMap<String,JSONArray>();
        // There is no null check, so a resource without properties or agentPoolProfiles throws
        // here before anything is mapped.
        KUBERNETES_Map.put("AzureAksProfileMapper",resource.getJSONObject("properties").getJSONArray("agentPoolProfiles"));
        for(final Map.Entry<String,JSONArray> entry : KUBERNETES_Map.entrySet()){
            DBMapper entryMapper = DBMapper.Manager.getMapper(entry.getKey());
            for(int i = 0;i<entry.getValue().length();i++){
                // A non-object element gives null, and rule.getString then throws
                // NullPointerException.
                JSONObject rule = entry.getValue().optJSONObject(i);
                String ruleId = rule.getString("id");
                // A profile without a name is given the id text after its last slash, stored as a
                // StringBuilder. So "c/agentPools/p1" yields "p1".
                if(!rule.has("name")){
                    StringBuilder stringBuilder = new StringBuilder(ruleId);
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
