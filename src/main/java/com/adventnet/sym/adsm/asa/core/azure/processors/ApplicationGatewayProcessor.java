/*
 * Maps an application gateway resource, then sends each entry of properties.httpListeners to the
 * listener processor. Each listener is first given the gateway id so its record can be tied to the
 * parent. The gateway is mapped before its listeners.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationGatewayProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureApplicationGatewaysMapper");
    /**
     * An instance field, so every gateway processor creates and keeps its own listener processor.
     */
    HttpListenersProcessor httpListenersProcessor = new HttpListenersProcessor();

    @Override
    public void processResource(JSONObject resource) throws Exception {
        String resourceId = resource.getString("id");
        baseLogger.info("Handling resource {}", resource.getString("id"));

        MAPPER.map(resource);
        JSONTraverser traverser = new JSONTraverser();

        JSONArray httpListener = (JSONArray) traverser.getValue(resource, "$.properties.httpListeners", PropertyType.ARRAY);

        for (int i = 0; i < httpListener.length(); i++) {
            JSONObject listeners = httpListener.getJSONObject(i);
            // Adds the parent link to the listener JSON in place. The listener processor then
            // receives it with applicationGatewaysId already set.
            listeners.put("applicationGatewaysId", resourceId);
            httpListenersProcessor.processResource(listeners);
        }

        baseLogger.info("Handling {} finished", resourceId);
    }
}
