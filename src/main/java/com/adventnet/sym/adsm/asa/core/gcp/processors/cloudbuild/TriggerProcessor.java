/*
 * Hands a Cloud Build trigger record unchanged to the "gcpBuildTrigger" mapper. Any failure is
 * wrapped in a RuntimeException and thrown on to the caller instead of being swallowed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.cloudbuild;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class TriggerProcessor extends GoogleResourceProcessor {
    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud Build Trigger Processor");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpBuildTrigger");
            mapper.map(resourceData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
