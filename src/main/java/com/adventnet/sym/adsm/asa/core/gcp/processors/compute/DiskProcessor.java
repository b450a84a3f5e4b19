/*
 * Reshapes a Compute Engine disk record before mapping it. The selfLink goes through
 * getUniqueName, the zone is replaced by getLastStringFromSelfLink's result, and a region is
 * derived from that zone. List fields are flattened to strings under the same keys, each only when
 * its key exists. All rewrites change diskData in place, so the mapper at the end sees only the
 * flattened values.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject diskData) {
        try {
            logger.debug("Started Processing: GCP Cloud Compute Compute Disk Processor");
            diskData.put("selfLink", getUniqueName(diskData.getString("selfLink")));
            // optString gives an empty string when "zone" is missing, so its absence does not
            // throw here.
            String zone = getLastStringFromSelfLink(diskData.optString("zone"));
            diskData.put("zone", zone);
            diskData.put("region", getRegionFromZone(zone));
            if(diskData.has("resourcePolicies")){
                 diskData.put("resourcePolicies",jsonTOString(diskData.getJSONArray("resourcePolicies")));
            }
            if(diskData.has("users")){
                diskData.put("users",jsonTOString(diskData.getJSONArray("users")));
            }
            if(diskData.has("replicaZones")){
                diskData.put("replicaZones",jsonTOString(diskData.getJSONArray("replicaZones")));
            }
            if(diskData.has("guestOsFeatures")){
                // Unlike the other lists, guestOsFeatures holds objects, so it uses the
                // comma-joining helper rather than jsonTOString.
                diskData.put("guestOsFeatures",jsonArrayToString(diskData.getJSONArray("guestOsFeatures")));
            }
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpDiskInfo");
            dbMapper.map(diskData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Concatenates getUniqueName of each element with no separator, so an empty array gives an
     * empty string.
     */
    private String jsonTOString(JSONArray resourcePolicies) {
        String ret = "";
        for(int index =0; index<resourcePolicies.length(); index++){
            ret+= getUniqueName(resourcePolicies.getString(index));
        }
        return ret;
    }

    /**
     * Joins each feature's "type" with commas and then drops the final comma, so types A and B
     * give "A,B". An empty array returns before substring, which would otherwise be called with an
     * end index of -1 and throw.
     */
    private String jsonArrayToString(JSONArray guestOSFeatures) {
        String result = "";
        for (int index = 0; index < guestOSFeatures.length(); index++) {
            result = result + guestOSFeatures.getJSONObject(index).get("type") + ",";
        }
        if (result.isEmpty()) {
            return result;
        }
        return result.substring(0, result.length() - 1);
    }
}
