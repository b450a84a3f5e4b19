/*
 * Replaces an instance group manager's selfLink with getUniqueName's result and maps the record
 * through the base class's getMapper lookup. A missing selfLink throws before mapping, and any
 * exception is printed and swallowed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InstanceGroupManagerProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Compute InstanceGroupManager Processor");
            resourceData.put("selfLink", getUniqueName(resourceData.getString("selfLink")));
            DBMapper mapper = getMapper("gcpInstanceGroupManager");
            mapper.map(resourceData);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
