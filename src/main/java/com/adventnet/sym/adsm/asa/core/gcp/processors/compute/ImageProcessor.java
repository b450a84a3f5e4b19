/*
 * Rewrites an image record's selfLink with getUniqueName, adds a region taken from the same link,
 * and then maps the record. The original link is held in a local first, so the region comes from
 * the full value and not from the rewritten one.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ImageProcessor extends GoogleResourceProcessor {
    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Compute Image Processor");
            String selfLink = resourceData.getString("selfLink");
            resourceData.put("selfLink", getUniqueName(selfLink));
            resourceData.put("region", getRegionFromSelfLink(selfLink));
            DBMapper mapper = DBMapper.Manager.getMapper("gcpImageList");
            mapper.map(resourceData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
