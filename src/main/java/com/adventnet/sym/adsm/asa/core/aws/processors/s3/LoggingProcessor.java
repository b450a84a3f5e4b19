/*
 * Records a bucket's access logging target in the AwsS3Buckets rows whose GEN_ID equals awsGenId.
 * It writes the target bucket, the prefix and the grants.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class LoggingProcessor extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery loggingQuery = new UpdateQueryImpl("AwsS3Buckets");
        // optString returns an empty string when a key is absent, so a record without logging
        // leaves TARGET_BUCKET and TARGET_PREFIX empty.
        loggingQuery.setUpdateColumn("TARGET_BUCKET", jsonObject.optString("TargetBucket"));
        loggingQuery.setUpdateColumn("TARGET_PREFIX", jsonObject.optString("TargetPrefix"));
        // Grants are stored as JSON text when TargetGrants is an array. They are stored as null
        // otherwise; for example, an absent TargetGrants sets the column to null.
        loggingQuery.setUpdateColumn("TARGET_GRANTS", jsonObject.optJSONArray("TargetGrants") == null ? null : jsonObject.getJSONArray("TargetGrants").toString());
        loggingQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(loggingQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
