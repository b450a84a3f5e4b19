/*
 * Stores a VPC network after shortening its selfLink and every subnetwork URL in place with
 * getUniqueName. It also prefixes each peering's name with the short VPC name and sets region to
 * global before mapping via gcpVPCMapper. A record lacking subnetworks throws and is not stored.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPCProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject vpcData) {
        try {
            logger.debug("Started Processing: GCP Cloud VPC Processor");
            vpcData.put("selfLink",getUniqueName(vpcData.getString("selfLink")));
            JSONArray subNetwork = vpcData.getJSONArray("subnetworks");
            for(int index = 0; index<subNetwork.length();++index){
                subNetwork.put(index, getUniqueName(subNetwork.getString(index)));
            }
            if(vpcData.has("peerings")){
                // Read after the shortening above, so peer p1 on VPC vpc-a becomes vpc-a/p1, the
                // same shape VPCPeeringProcessor builds for its selfLink.
                String vpcName = vpcData.getString("selfLink");
                JSONArray peerings = vpcData.optJSONArray("peerings");
                for(int index=0;index<peerings.length();++index){
                    JSONObject peer = peerings.getJSONObject(index);
                    peer.put("name", vpcName + "/" + peer.getString("name"));
                    peerings.put(index, peer);
                }

            }
            vpcData.put("region", "global");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpVPCMapper");
            mapper.map(vpcData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
