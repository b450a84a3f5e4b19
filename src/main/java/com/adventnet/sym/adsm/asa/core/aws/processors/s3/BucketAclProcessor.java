/*
 * Stores a bucket's ACL in two levels. Each grant under
 * AccessControlPolicy.AccessControlList.Grant is passed with the parent record to
 * setAccountIdInChild and then mapped by the ACL list mapper. Only after all grants are handled is
 * the parent record mapped by the ACL mapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BucketAclProcessor extends AwsResourceProcessor {
    public static final DBMapper ACL_MAPPER = DBMapper.Manager.getMapper(S3Mappers.BUCKETACL);
    public static final DBMapper ACL_LIST_MAPPER = DBMapper.Manager.getMapper(S3Mappers.BUCKETACLLIST);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        // AccessControlPolicy is read with optJSONObject and then dereferenced directly, so the
        // record must carry it. When AccessControlList is absent or empty, the grants are skipped
        // but the parent is still mapped.
        JSONObject accessControlList = jsonObject.optJSONObject("AccessControlPolicy").optJSONObject("AccessControlList");
        if ((null != accessControlList) && !accessControlList.isEmpty()) {
            JSONArray grantsArray;
            try {
                // opt returns the value unchanged, so a lone grant object makes this cast throw
                // ClassCastException.
                grantsArray = (JSONArray) accessControlList.opt("Grant");
            } catch (Exception ex) {
                // a single grant is not wrapped in an array
                grantsArray = accessControlList.toJSONArray(accessControlList.names());
            }
            for (Object grant : grantsArray) {
                // Each grant must be a JSON object for this cast to succeed.
                setAccountIdInChild(jsonObject, (JSONObject) grant);
                ACL_LIST_MAPPER.map(grant);
            }
        }
        ACL_MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
