/*
 * Hands the compute project record unchanged to the gcpComputeProjectInfo mapper, the same name as
 * GCPConstants.COMPUTE_PROJECT_MAPPER. Any exception is printed and swallowed, so the caller never
 * sees a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ProjectComputeProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject sharedVPCData) {
        try {
            logger.debug("Started Processing: GCP Cloud VPC ProjectCompute Processor");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpComputeProjectInfo");
            mapper.map(sharedVPCData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
