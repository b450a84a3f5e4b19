/*
 * Writes a bucket lifecycle JSON record through the "gcpBucketLifecycle" mapper without altering
 * it. Exceptions are printed to standard error and suppressed, so the caller sees no failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.bucket;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BucketLifecycleProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject bucketLifecycleData) {
        try{
            logger.debug("Started Processing: GCP Cloud Bucket lifecycle Processor");
            DBMapper dbMapper = DBMapper.Manager.getMapper("gcpBucketLifecycle");
            dbMapper.map(bucketLifecycleData);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
