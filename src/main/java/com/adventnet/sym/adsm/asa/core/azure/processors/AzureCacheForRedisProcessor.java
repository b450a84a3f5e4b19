/*
 * Maps an Azure Cache for Redis resource and its children. Entries in properties.instances each
 * get a numbered id and name and go to the instances mapper. Entries in properties.linkedServers
 * go unchanged to the linked servers mapper. The cache resource itself is mapped last, after all
 * of its children.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureCacheForRedisProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureRedisCacheMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));

        // Both child mappers are looked up on every call rather than held in static fields like
        // MAPPER.
        DBMapper Mapper_Instance = DBMapper.Manager.getMapper("AzureRedisCacheInstancesMapper");
        DBMapper Mapper_Linked_servers = DBMapper.Manager.getMapper("AzureRedisCacheLinkedServersMapper");

        JSONArray instances = resource.getJSONObject("properties").optJSONArray("instances");
        // The instance counter starts at 1 and is local to this call, so numbering restarts for
        // each cache.
        int id = 1;
        for (Object obj : instances) {
            JSONObject instance = (JSONObject) obj;
            instance.put("instance-id", resourceId+"/instances"+id);
            instance.put("id", resourceId+"/instances"+id);
            // The post-increment comes after the two puts above, so all three keys share one
            // number. The first instance of cache /c named r gets instance-id and id /c/instances1
            // and name r/instances1; note there is no slash before the number.
            instance.put("name", resource.getString("name")+"/instances"+id++);
            Mapper_Instance.map(instance);
        }

        JSONArray linked_servers = resource.getJSONObject("properties").optJSONArray("linkedServers");
        for (Object obj : linked_servers) {
            JSONObject linked_server = (JSONObject) obj;
            // Linked servers are mapped as they arrive, with no ids or parent keys added.
            Mapper_Linked_servers.map(linked_server);
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }
}
