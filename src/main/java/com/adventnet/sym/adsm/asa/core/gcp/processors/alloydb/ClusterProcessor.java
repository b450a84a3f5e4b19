/*
 * Routes one AlloyDB JSON resource to a database mapper chosen by its "kind" field. A
 * "alloyDb#cluster" record goes to the cluster mapper, and any other kind is mapped as an
 * instance. Failures are printed and swallowed, so the caller carries on.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.alloydb;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ClusterProcessor extends GoogleResourceProcessor {
    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP AlloyDb Processor");
            // getString throws when "kind" is absent, so such a record lands in the catch below
            // and does not fall through to the instance branch.
            if(resourceData.getString("kind").equals("alloyDb#cluster")) {
                DBMapper mapper = DBMapper.Manager.getMapper("gcpAlloyDbCluster");
                mapper.map(resourceData);
            } else {
                DBMapper mapper = DBMapper.Manager.getMapper("gcpAlloyDbInstance");
                mapper.map(resourceData);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        }
    }
