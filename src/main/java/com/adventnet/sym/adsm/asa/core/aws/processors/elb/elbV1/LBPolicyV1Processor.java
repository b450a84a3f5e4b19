/*
 * Maps a load balancer policy JSON resource along with its attribute descriptions. Each entry of
 * PolicyAttributeDescriptions.member is passed with the policy to setAccountIdInChild and then
 * mapped with ATTRIBUTE. The policy is mapped with POLICY only after every attribute, so an
 * exception from any attribute leaves the policy unmapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV1;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBPolicyV1Processor extends AwsResourceProcessor {

    public static final DBMapper POLICY = DBMapper.Manager.getMapper(ElbV1Mappers.LB_POLICIES);
    public static final DBMapper ATTRIBUTE = DBMapper.Manager.getMapper(ElbV1Mappers.LB_POLICY_ATTRIBUTE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        JSONObject attribute = resource.optJSONObject("PolicyAttributeDescriptions");
        // A missing, non-object or empty PolicyAttributeDescriptions skips the attribute loop, and
        // then only the policy is mapped.
        if (null != attribute && !attribute.isEmpty()){
            JSONArray attributeList = attribute.optJSONArray("member"); //No I18N
            Iterator<?> success= attributeList.iterator();
            while (success.hasNext())
            {
                // Each member entry must be a JSON object, because any other element makes the
                // cast throw before the policy is mapped.
                JSONObject obj = (JSONObject) success.next();
                setAccountIdInChild(resource, obj);

                ATTRIBUTE.map(obj);
            }
        }
        POLICY.map(resource);
        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
