/*
 * Stores a bucket's ownership controls in the OWNERSHIP_CONTROLS column of the AwsS3Buckets rows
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

public class OwnershipControlsProcessor extends AwsResourceProcessor {
 @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery ownershipControlsQuery = new UpdateQueryImpl("AwsS3Buckets");
        // The value under the lower-case key rule is written as is, with no default, so a record
        // without it sets the column to null.
        ownershipControlsQuery.setUpdateColumn("OWNERSHIP_CONTROLS", jsonObject.opt("rule"));
        ownershipControlsQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(ownershipControlsQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
    
}
