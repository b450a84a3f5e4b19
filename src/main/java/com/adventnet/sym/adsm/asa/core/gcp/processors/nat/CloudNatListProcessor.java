/*
 * Passes one resource JSON object to the DBMapper registered under "gcpCloudNat", which does all
 * the mapping. Any exception from the lookup or the mapping is caught and its stack trace printed,
 * so callers never see a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.nat;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class CloudNatListProcessor extends GoogleResourceProcessor {


    @Override
    public void processResource(JSONObject resource) {
        try {
            logger.debug("Started Processing: GCP Cloud NAT Processor");
            DBMapper gCloudNatMapper = DBMapper.Manager.getMapper("gcpCloudNat");
            gCloudNatMapper.map(resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
