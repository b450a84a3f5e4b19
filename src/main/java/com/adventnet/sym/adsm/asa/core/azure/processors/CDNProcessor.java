/*
 * Maps a CDN resource together with the endpoints and custom domains already attached to it. Each
 * endpoint's custom domains are mapped before the endpoint, and every endpoint is mapped before
 * the resource itself. Any resource whose kind is not cdn is left alone.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDNProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureCDNMapper");

    @Override
    public void processResource(JSONObject resource) throws Exception {

        // A resource whose kind is anything other than exactly cdn produces no logging and no
        // mapping. The kind key must still be present as a string, or getString throws.
        if (resource.getString("kind").equals("cdn")){
            String resourceId = resource.getString("id");
            baseLogger.info("Handling resource {}", resourceId);
            DBMapper endpointMapper = DBMapper.Manager.getMapper("AzureCDNEndpointMapper");
            DBMapper customDomainMapper = DBMapper.Manager.getMapper("AzureCDNCustomDomainMapper");

            // Endpoints are read from a CDNEndpoints array on the resource, and each endpoint must
            // hold a CDNCustomDomains array. getJSONArray throws if either array is missing, even
            // when it would be empty.
            JSONArray endpoints = resource.getJSONArray("CDNEndpoints");
            for (int i=0; i<endpoints.length(); i++){
                JSONObject endpoint = endpoints.getJSONObject(i);
                String endpointId = endpoint.getString("id");
                baseLogger.info("Handling resource {}", endpointId);

                JSONArray customDomains = endpoint.getJSONArray("CDNCustomDomains");
                for (int j=0; j<customDomains.length();j++){
                    JSONObject customDomain = customDomains.getJSONObject(j);
                    String customDomainId = customDomain.getString("id");
                    baseLogger.info("Handling resource {}", customDomainId);
                    customDomainMapper.map(customDomain);
                    baseLogger.info("Handling {} finished", customDomainId);
                }

                // An endpoint is mapped only after all of its custom domains. Neither level has
                // parent ids added; both rely on the id each one already carries.
                endpointMapper.map(endpoint);
                baseLogger.info("Handling {} finished", endpointId);
            }
            // The CDN resource is mapped last, after every endpoint and domain has been mapped.
            MAPPER.map(resource);
            baseLogger.info("Handling {} finished", resourceId);
        }
    }
}
