/*
 * Maps a load balancer JSON resource and its listener descriptions. Each entry of
 * ListenerDescriptions.member is passed with the load balancer to setAccountIdInChild and then
 * mapped with LISTENER. The load balancer itself is mapped with MAPPER only after every listener,
 * so a failing listener leaves it unmapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elb.elbV1;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBalancerV1Processor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(ElbV1Mappers.LOAD_BALANCER);
    public static final DBMapper LISTENER = DBMapper.Manager.getMapper(ElbV1Mappers.LB_LISTENER);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        JSONObject listenerDescription = resource.optJSONObject("ListenerDescriptions");
        // Listener mapping is skipped when ListenerDescriptions is missing, not an object or
        // empty, and then only the load balancer is mapped.
        if (null != listenerDescription && !listenerDescription.isEmpty()){
            JSONArray listenerDescriptionMember = listenerDescription.optJSONArray("member"); //No I18N
            Iterator<?> success= listenerDescriptionMember.iterator();
            while (success.hasNext())
            {
                // Each member entry must be a JSON object, because any other element makes the
                // cast throw and stops processing before the load balancer is mapped.
                JSONObject obj = (JSONObject) success.next();
                setAccountIdInChild(resource, obj);
                LISTENER.map(obj);
            }
        }
        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));

    }


}
