/*
 * Passes an instance group record unchanged to the "gcpInstanceGroupList" mapper. Any exception is
 * printed to standard error and not rethrown to the caller.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InstanceGroupProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Compute InstanceGroupProcessor Processor");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpInstanceGroupList");
            mapper.map(resourceData);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
