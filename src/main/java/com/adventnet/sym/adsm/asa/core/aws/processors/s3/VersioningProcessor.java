/*
 * Writes a bucket's versioning state, meaning its MFA delete setting and its status, into the
 * AwsS3Buckets rows whose GEN_ID equals awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class VersioningProcessor extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery versQuery = new UpdateQueryImpl("AwsS3Buckets");
        // Both columns fall back to an empty string when their key is absent, so a record with
        // neither key leaves two empty values rather than nulls.
        versQuery.setUpdateColumn("VERSIONING_MFA_DELETE", jsonObject.opt("MfaDelete") == null ? "" : jsonObject.opt("MfaDelete"));
        versQuery.setUpdateColumn("VERSIONING_STATUS", jsonObject.opt("Status") == null ? "" : jsonObject.opt("Status"));

        versQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(versQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
