/*
 * Saves a bucket's tag set as JSON text in the TAG_SET column of the AwsS3Buckets rows whose
 * GEN_ID equals awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class BucketTagProcessor extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery updateQuery = new UpdateQueryImpl("AwsS3Buckets");
        // getJSONArray throws when tagSet is missing or not an array, so the tag set is required
        // here. The stored value is the array's compact JSON text; for example, a two-tag set
        // becomes one string of the form [{...},{...}].
        updateQuery.setUpdateColumn("TAG_SET", jsonObject.getJSONArray("tagSet").toString());
        updateQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(updateQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
