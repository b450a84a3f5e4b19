/*
 * Hands a Bigtable instance JSON record unchanged to its database mapper. Unlike the processors
 * that print and swallow errors, any failure here is wrapped in a RuntimeException and propagated
 * to the caller.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.bigtable;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BigTableInstanceProcessor extends GoogleResourceProcessor {
    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud BigTable Instance Processor");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpBigTableInstance");
            mapper.map(resourceData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
