/*
 * Hands an App Engine application record unchanged to the "gcpAppsInfo" mapper. Any exception is
 * printed and suppressed rather than passed to the caller.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.appengine;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AppProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud App Engine Processor");
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpAppsInfo");
            dbMapper.map(resourceData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
