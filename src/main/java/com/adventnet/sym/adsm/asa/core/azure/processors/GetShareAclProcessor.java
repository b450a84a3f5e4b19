/*
 * Passes one response JSON unchanged to the share ACL mapper and logs its id before and after. If
 * the id is missing, getString throws and nothing is mapped.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class GetShareAclProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureGetShareAclMapper");

    @Override
    public void processResource(final JSONObject response) throws Exception {
        final String resourceId = response.getString("id");
        baseLogger.info("Handling resource {}", response.getString("id"));
        MAPPER.map(response);
        baseLogger.info("Handling {} finished", resourceId);
    }

}
