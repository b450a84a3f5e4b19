/*
 * Adds an epoch creation time, a rewritten selfLink and a region parsed from the source disk URL
 * to a snapshot record, then maps it. The mapper is fetched first but used only after all three
 * fields are on the JSON.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SnapShotProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
                logger.debug("Started Processing: GCP Cloud Compute SnapShot Processor");
                DBMapper mapper = getMapper("gcpSnapShotList");
                // optString gives an empty string if creationTimestamp is missing; the pattern
                // expects milliseconds and an offset such as -07:00.
                resourceData.put("epochTime",convertZuluToEpoch(resourceData.optString("creationTimestamp"),"yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
                resourceData.put("selfLink", getUniqueName(resourceData.getString("selfLink")));
                resourceData.put("region", parseRegion(resourceData.getString("sourceDisk")));
                mapper.map(resourceData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // In the source disk URL, segment 7 is "zones" or "regions" and segment 8 holds its name
    private String parseRegion(String sourceDisk) {
        String region = "";
        String[] stringArray = sourceDisk.split("/");
        // A URL with fewer than nine segments throws ArrayIndexOutOfBoundsException, which
        // processResource catches; any other word in segment 7 leaves the region empty.
        String name = stringArray[7];
        if (stringArray[7].equals("zones")) {
            // A zone name keeps its first two hyphen-separated parts, so us-central1-a becomes
            // us-central1.
            String[] zone = stringArray[8].split("-");
            region = zone[0] + "-" + zone[1];
        } else if (name.equalsIgnoreCase("regions")) {
            region = stringArray[8];
        }
        return region;
    }

}
