/*
 * Passes the shared VPC record as it is to the gcpSharedVPCInfo mapper, the value of
 * GCPConstants.SHARED_VPC_MAPPER. Exceptions are printed and swallowed, which leaves the record
 * unstored.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.vpc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SharedVPCProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject sharedVPCData) {
        try {
            logger.debug("Started Processing: GCP Cloud VPC SharedVPC Processor");
            DBMapper mapper = DBMapper.Manager.getMapper("gcpSharedVPCInfo");
            mapper.map(sharedVPCData);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
