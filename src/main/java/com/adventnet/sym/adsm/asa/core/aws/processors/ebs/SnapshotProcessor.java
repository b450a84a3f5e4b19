/*
 * Sends one EBS snapshot JSON to the snapshot mapper, logging the snapshot's awsGenId before
 * mapping and again after a successful map.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ebs;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.ec2.Ec2Mappers;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SnapshotProcessor extends AwsResourceProcessor {
       /**
        * The name comes from Ec2Mappers in the ec2 package, because this ebs package keeps no
        * mapper-name class of its own.
        */
       private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.EBS_SNAPSHOT);

    @Override
    public void processResource(JSONObject singleSnapshot) throws Exception {
        logger.debug("Started Processing: "+singleSnapshot.getString("awsGenId"));
        MAPPER.map(singleSnapshot);
        logger.debug("Finished Processing: "+singleSnapshot.getString("awsGenId"));
    }
}
