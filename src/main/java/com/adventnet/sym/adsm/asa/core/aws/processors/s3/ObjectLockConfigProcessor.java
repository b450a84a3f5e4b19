/*
 * Writes a bucket's object lock flag and rule into the AwsS3Buckets rows whose GEN_ID equals
 * awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class ObjectLockConfigProcessor extends AwsResourceProcessor {
 @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        UpdateQuery objLockQuery = new UpdateQueryImpl("AwsS3Buckets");
        // An absent ObjectLockEnabled is stored as an empty string. A present value is stored as
        // whatever type the JSON holds.
        objLockQuery.setUpdateColumn("OBJECT_LOCK_ENABLED", jsonObject.opt("ObjectLockEnabled") == null ? "" : jsonObject.opt("ObjectLockEnabled"));
        // The rule is kept as its JSON text. The column is set to null when Rule is missing or is
        // not an object.
        objLockQuery.setUpdateColumn("OBJECT_LOCK_RULE", (jsonObject.optJSONObject("Rule") == null ? null : jsonObject.getJSONObject("Rule").toString()));
        objLockQuery.setCriteria(new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0));
        CommonUtil.getAsaPersistence().update(objLockQuery);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
    
}
