/*
 * Passes one resource JSON object to the DBMapper registered under "gcpRunConditionInfo", which
 * does all the mapping. Exceptions from the lookup or the mapping are caught and their stack
 * traces printed, so callers never see a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.run;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class StatusConditionProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
            DBMapper gCloudRunStatusConditionMapper  = DBMapper.Manager.getMapper("gcpRunConditionInfo");
            gCloudRunStatusConditionMapper.map(resourceData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
