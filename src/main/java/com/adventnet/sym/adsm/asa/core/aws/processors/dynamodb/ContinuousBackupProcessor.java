/*
 * Copies two continuous-backup status strings onto existing AwsDynamodbTable rows through an
 * update query, not through a mapper. The row is chosen by matching GEN_ID to the resource's
 * awsGenId. No row is inserted, so only rows that already carry that GEN_ID change.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.dynamodb;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class ContinuousBackupProcessor  extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing : "+resource.getString("awsGenId"));
        String genId = resource.getString("awsGenId");
        UpdateQuery updateQuery = new UpdateQueryImpl("AwsDynamodbTable");
        // The nested path ContinuousBackupsDescription → PointInTimeRecoveryDescription →
        // PointInTimeRecoveryStatus must exist in full; a missing level throws before any update
        // runs.
        updateQuery.setUpdateColumn("PITR_STATUS", resource.getJSONObject("ContinuousBackupsDescription").getJSONObject("PointInTimeRecoveryDescription").getString("PointInTimeRecoveryStatus"));
        // BACKUP_STATUS takes ContinuousBackupsStatus from the same outer object, one level up
        // from the PITR status.
        updateQuery.setUpdateColumn("BACKUP_STATUS", resource.getJSONObject("ContinuousBackupsDescription").getString("ContinuousBackupsStatus"));
        // The GEN_ID equality restricts the update to the table whose generated id matches this
        // resource's awsGenId.
        updateQuery.setCriteria((new Criteria(Column.getColumn("AwsDynamodbTable", "GEN_ID"), genId, QueryConstants.EQUAL)));
        CommonUtil.getAsaPersistence().update(updateQuery);
        logger.debug("Finished Processing : "+resource.getString("awsGenId"));
    }
}
