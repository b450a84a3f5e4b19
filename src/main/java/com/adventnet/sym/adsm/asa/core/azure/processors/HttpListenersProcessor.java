/*
 * Passes the given JSON straight to the HTTP listeners mapper. It reads no id, does no logging and
 * makes no changes.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class HttpListenersProcessor extends AzureResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureHttpListenersMapper");

    @Override
    public void processResource(final JSONObject resource) throws Exception {
        MAPPER.map(resource);
    }
}
