/*
 * Rewrites a resource policy's selfLink, replaces its "region" with getRegionFromSelfLink applied
 * to that field's own value, and then maps the record. Both fields are read with getString, so a
 * record lacking either is skipped through the catch.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ResourcePolicyProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Compute ResourcePolicy Processor");
            resourceData.put("selfLink",getUniqueName(resourceData.getString("selfLink")));
            resourceData.put("region",getRegionFromSelfLink(resourceData.getString("region")));
            DBMapper mapper = DBMapper.Manager.getMapper("gcpResourcePolicy");
            mapper.map(resourceData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
