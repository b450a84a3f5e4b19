/*
 * Stores a subnet after shortening its selfLink with getUniqueName and reducing its region link
 * through getLastStringFromSelfLink, then maps it via gcpVPCSubnetMapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VPCSubnetProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject subnetInfo) {
        try {
            logger.debug("Started Processing: GCP Cloud VPC Subnet Processor");
            subnetInfo.put("selfLink", getUniqueName(subnetInfo.getString("selfLink")));
            // Unlike the processors that write a fixed global value, here region comes from the
            // record itself.
            subnetInfo.put("region", getLastStringFromSelfLink(subnetInfo.getString("region")));
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpVPCSubnetMapper");
            dbMapper.map(subnetInfo);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
