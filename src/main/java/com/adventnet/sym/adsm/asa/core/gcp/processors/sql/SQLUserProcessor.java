/*
 * Passes one resource JSON object to the DBMapper registered under "gcpSqlUserInfo", which does
 * all the mapping. Any exception from the lookup or the mapping is caught and its stack trace
 * printed, so callers never see a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.sql;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SQLUserProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud SQL User Processor");
            DBMapper userMapper = DBMapper.Manager.getMapper("gcpSqlUserInfo");
            userMapper.map(resourceData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
