/*
 * Stores a VPC peering after shortening its networkLink and network with getUniqueName and
 * deriving a selfLink, then maps it via gcpVPCPeeringInfo. A missing key throws, the exception is
 * printed, and nothing is stored.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VPCPeeringProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject peeringData) {
        try {
            logger.debug("Started Processing: GCP Cloud VPCPeering Processor");
            peeringData.put("networkLink",getUniqueName(peeringData.getString("networkLink")));
            peeringData.put("network",getUniqueName(peeringData.getString("network")));
            // Reads networkLink after it was shortened: a short link vpc-a and name p1 give
            // vpc-a/p1.
            peeringData.put("selfLink",peeringData.getString("networkLink") + "/" + peeringData.getString("name"));
            DBMapper mapper = DBMapper.Manager.getMapper("gcpVPCPeeringInfo");
            mapper.map(peeringData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
