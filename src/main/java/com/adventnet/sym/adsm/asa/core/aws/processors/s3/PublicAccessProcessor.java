/*
 * Writes a bucket's public access block flags into five boolean columns of the AwsS3Buckets rows
 * whose GEN_ID equals awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class PublicAccessProcessor extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery accessQuery = new UpdateQueryImpl("AwsS3Buckets");
        // Each flag is read with getBoolean, so all five keys are required. getBoolean accepts a
        // JSON boolean or the strings true and false in any case, and throws on anything else,
        // which stops the method before the update runs.
        accessQuery.setUpdateColumn("BLOCK_ACL", jsonObject.getBoolean("BlockPublicAcls"));
        accessQuery.setUpdateColumn("IGNORE_ACL", jsonObject.getBoolean("IgnorePublicAcls"));
        accessQuery.setUpdateColumn("BLOCK_POLICY", jsonObject.getBoolean("BlockPublicPolicy"));
        accessQuery.setUpdateColumn("RESTRICT_PUBLIC_BUCKETS", jsonObject.getBoolean("RestrictPublicBuckets"));
        // The fifth flag comes from the key publicAccessEnabled rather than from a Block or
        // Restrict key.
        accessQuery.setUpdateColumn("PUBLIC_ACCESS_BLOCK_ENABLED", jsonObject.getBoolean("publicAccessEnabled"));
        accessQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(accessQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
