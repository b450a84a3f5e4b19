/*
 * Passes one resource JSON object to the DBMapper registered under "gcpRunInfo", which does the
 * mapping. Exceptions are caught and their stack traces printed, so callers never see a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.run;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class CloudRunProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
            DBMapper gRunMapper = DBMapper.Manager.getMapper("gcpRunInfo");
            gRunMapper.map(resourceData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
