/*
 * Passes one DynamoDB table-backup JSON, which this class's own parameter calls table, to the
 * backup mapper, logging its awsGenId before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.dynamodb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BackupProcessor extends AwsResourceProcessor {

    /**
     * Resolved from DynamoDBMappers.TABLE_BACKUP when the class loads, and shared by every
     * instance.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(DynamoDBMappers.TABLE_BACKUP);

    @Override
    public void processResource(JSONObject table) throws Exception {
        logger.debug("Started Processing: "+table.getString("awsGenId"));
        MAPPER.map(table);
        logger.debug("Finished Processing: "+table.getString("awsGenId"));
    }
}
