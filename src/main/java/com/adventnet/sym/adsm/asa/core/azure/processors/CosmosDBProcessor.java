/*
 * Breaks one Azure resource JSON into child records, then maps the resource itself. Each entry of
 * properties.virtualNetworkRules is given a generated genRuleId and passed to the virtual network
 * rule mapper. Each entry of properties.privateEndpointConnections is given a name cut from its id
 * and passed to the private endpoint mapper. The whole resource goes to the main mapper last, and
 * it still holds the child objects that were changed in place. A missing list counts as empty, so
 * a resource with neither list is still mapped.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CosmosDBProcessor extends AzureResourceProcessor {

    /**
     * The three mappers are looked up once, when the class loads, and every instance shares them.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureCosmosDBMapper");
    private static final DBMapper PVT_ENDPOINT_MAPPER = DBMapper.Manager.getMapper("AzurePvtEndpointConnectionMapper");
    private static final DBMapper VIRTUAL_NETWORK_RULE_MAPPER = DBMapper.Manager.getMapper("AzureCosmosDBVNMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        final String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resourceId);
        JSONObject properties = resource.getJSONObject("properties");
        JSONArray virtualNetworkRules = optJSONArray(properties, "virtualNetworkRules");
        for ( int i = 0;i < virtualNetworkRules.length();i++) {
            JSONObject rule = virtualNetworkRules.getJSONObject(i);
            String subnetId = rule.getString("id");
            // The generated id joins the resource id with three segments of the subnet id (see
            // genUniqueIdFromVirtualNetworkId).
            String uniqueId = genUniqueIdFromVirtualNetworkId(resourceId,subnetId);
            rule.put("genRuleId",uniqueId);
            baseLogger.info("Handling resource {}", uniqueId);
            VIRTUAL_NETWORK_RULE_MAPPER.map(rule);
            baseLogger.info("Handling {} finished", uniqueId);
        }

        JSONArray pvtEndpointConnection = optJSONArray(properties, "privateEndpointConnections");
        for ( int i = 0;i < pvtEndpointConnection.length();i++) {
            JSONObject pvtEndpoint = pvtEndpointConnection.getJSONObject(i);
            String uniqueId = pvtEndpoint.getString("id");
            // The name is the text after the last slash, so "a/b/pe1" gives "pe1". An id with no
            // slash keeps its whole text, because lastIndexOf returns -1 and substring(0) returns
            // the whole string.
            pvtEndpoint.put("name",uniqueId.substring(uniqueId.lastIndexOf("/")+1));
            baseLogger.info("Handling resource {}", uniqueId);
            PVT_ENDPOINT_MAPPER.map(pvtEndpoint);
            baseLogger.info("Handling {} finished", uniqueId);
        }
        MAPPER.map(resource);
        baseLogger.info("Handling {} finished", resourceId);
    }

    /**
     * Returns an empty array in place of null, so the loops above run zero times when the key is
     * absent or is not an array.
     */
    private JSONArray optJSONArray(JSONObject object ,String key){
        JSONArray array = object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * Splitting an id that starts with "/" puts "" at index 0. For "/a/b/c/d/e/f/g/h/i/j" the
     * parts are "", a … j, so the result is "<resourceId>-c-h-j". An id with fewer than eleven
     * parts throws ArrayIndexOutOfBoundsException and stops the whole resource.
     */
    private String genUniqueIdFromVirtualNetworkId(String cosmosdDbId, String virtualNetworkId) {
        String[] parts = virtualNetworkId.split("/");
        return String.format("%s-%s-%s-%s", cosmosdDbId, parts[3], parts[8], parts[10]);
    }

}
