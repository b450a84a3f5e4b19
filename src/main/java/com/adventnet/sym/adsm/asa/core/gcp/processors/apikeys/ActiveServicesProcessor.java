/*
 * Passes each active-services JSON record unchanged to the "gcpActiveServices" database mapper.
 * Any exception from the lookup or the mapping is printed and not rethrown, so one bad record does
 * not stop the caller.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.apikeys;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ActiveServicesProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Active Services Processor");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpActiveServices");
            mapper.map(resourceData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
