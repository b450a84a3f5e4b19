/*
 * Stores a Cloud DNS policy record after replacing its networks array with one comma-joined string
 * of names and setting region to global. Exceptions are printed and swallowed, so a failed record
 * is not mapped.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSPolicyProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud VPC DNSPolicy Processor");
            // Both checks guard the rewrite, so a missing or empty array stays as it is and the
            // key still holds an array when mapped.
            if(resourceData.has("networks") && !resourceData.getJSONArray("networks").isEmpty()) {
                resourceData.put("networks", setVPCDetails(resourceData.getJSONArray("networks")));
            }
            resourceData.put("region", "global");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpDNSPoliciesList");
            mapper.map(resourceData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Joins the short names of the attached networks into a comma separated list
    private String setVPCDetails(JSONArray networks){
        String networkName = "";
        for(int index = 0; index < networks.length(); ++index ){
            JSONObject object = networks.getJSONObject(index);
            if(object.length() > 0){
                networkName += getUniqueName(object.getString("networkUrl"))+ ",";
            }
        }
        // Drops the trailing comma: if getUniqueName gives n1 and n2, the string builds as
        // "n1,n2," and becomes "n1,n2". If every entry is an empty object, nothing is appended and
        // substring(0, -1) throws; processResource catches that, so the policy is not stored.
        return networkName.substring(0, networkName.length() - 1);
    }
}
