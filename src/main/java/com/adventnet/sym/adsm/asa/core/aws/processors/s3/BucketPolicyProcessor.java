/*
 * Stores a bucket policy in three levels. For each Statement entry, its Condition entries are
 * mapped by the condition mapper, then the statement itself by the statement mapper. The whole
 * policy record is mapped last by the policy mapper. Every child is passed with the top-level
 * record to setAccountIdInChild before it is mapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BucketPolicyProcessor extends AwsResourceProcessor {
    public static final DBMapper POLICY_MAPPER = DBMapper.Manager.getMapper(S3Mappers.BUCKETPOLICY);
    public static final DBMapper STATEMENT_MAPPER = DBMapper.Manager.getMapper(S3Mappers.POLICYSTATEMENT);
    public static final DBMapper CONDITION_MAPPER = DBMapper.Manager.getMapper(S3Mappers.POLICY_CONDITION);

    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        // Statement must be a JSON array or absent. When it is absent or empty, the code goes
        // straight to mapping the policy.
        JSONArray statementArray = (JSONArray) jsonObject.opt("Statement");
        if ((null != statementArray) && !statementArray.isEmpty()) {
            for (Object statement : statementArray) {
                // optJSONArray yields null when Condition is missing or is not an array, so such a
                // statement is mapped without conditions.
                JSONArray conditionArray = ((JSONObject) statement).optJSONArray("Condition");
                if ((null != conditionArray) && !conditionArray.isEmpty()) {
                    for (Object condition : conditionArray) {
                        setAccountIdInChild(jsonObject, (JSONObject) condition);
                        CONDITION_MAPPER.map(condition);
                    }
                }
                // The statement is mapped only after all of its conditions.
                setAccountIdInChild(jsonObject, (JSONObject) statement);
                STATEMENT_MAPPER.map(statement);
            }
        }
        POLICY_MAPPER.map(jsonObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
