/*
 * Passes a Cloud Functions record unchanged to the gcpFunctionInfo mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.function;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class CloudFunctionProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud Function Processor");
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpFunctionInfo");
            dbMapper.map(resourceData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
