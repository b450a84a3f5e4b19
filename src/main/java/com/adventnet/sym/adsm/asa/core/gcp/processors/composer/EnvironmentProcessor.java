/*
 * Writes a Composer environment record unchanged through the "gcpEnvironmentInfo" mapper.
 * Exceptions are printed to standard error and not rethrown, so the caller continues.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.composer;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EnvironmentProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Environment Processor");
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpEnvironmentInfo");
            dbMapper.map(resourceData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
