/*
 * Writes a bucket's acceleration status into the ACC_STATUS column of the AwsS3Buckets rows whose
 * GEN_ID equals the record's awsGenId. It issues one update query directly and uses no mapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class AccelerationProcessor extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery accelerationQuery = new UpdateQueryImpl("AwsS3Buckets");
        // When the Status key is absent, an empty string is written, so the column is cleared
        // rather than left as it was.
        accelerationQuery.setUpdateColumn("ACC_STATUS", jsonObject.opt("Status") == null ? "" : jsonObject.opt("Status"));
        accelerationQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(accelerationQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
