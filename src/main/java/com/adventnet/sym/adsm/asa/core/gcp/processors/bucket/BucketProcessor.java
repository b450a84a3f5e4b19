/*
 * Writes a storage bucket JSON record unchanged through the "gcpBucketInfo" mapper. Any exception
 * is printed and suppressed, so the caller is never told of a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.bucket;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BucketProcessor extends GoogleResourceProcessor {
    @Override
    public void processResource(JSONObject bucketData) {
        try{
            logger.debug("Started Processing: GCP Cloud Bucket Processor");
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpBucketInfo");
            dbMapper.map(bucketData);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
