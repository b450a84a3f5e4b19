/*
 * Converts an autoscaler record's CPU utilization target from a fraction to a percentage and then
 * maps the record. The mapper is fetched first but used only after the JSON has been changed, so
 * the percentage is what gets stored.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AutoScalerProcessor extends GoogleResourceProcessor {
    
    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Compute AutoScale Processor");
            DBMapper mapper = getMapper("gcpAutoScalerList");
            setUtilizationValue(resourceData);
            mapper.map(resourceData);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setUtilizationValue(JSONObject resourceData) {
        if(resourceData.has("autoscalingPolicy")){
            JSONObject autoScallingPolicy = resourceData.getJSONObject("autoscalingPolicy");
            if(autoScallingPolicy.has("cpuUtilization")) {
                JSONObject cpuUtilization = autoScallingPolicy.getJSONObject("cpuUtilization");
                // Multiplies the value in place, so 0.6 becomes about 60; a second call on the
                // same object would scale it again. A cpuUtilization with no utilizationTarget
                // throws and skips mapping.
                cpuUtilization.put("utilizationTarget",cpuUtilization.getFloat("utilizationTarget")*100);
            }
        }

    }

}
