/*
 * Saves a bucket's policy public status into the POLICY_STATUS column of the AwsS3Buckets rows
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

public class PolicyStatusProcessor extends AwsResourceProcessor{
 @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery policyStatusQuery = new UpdateQueryImpl("AwsS3Buckets");
        // When IsPublic is absent, the string NO_POLICY is written instead. The column therefore
        // holds either the IsPublic value or that marker.
        policyStatusQuery.setUpdateColumn("POLICY_STATUS", jsonObject.opt("IsPublic") == null ? "NO_POLICY" : jsonObject.opt("IsPublic"));
        policyStatusQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(policyStatusQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
    
}
