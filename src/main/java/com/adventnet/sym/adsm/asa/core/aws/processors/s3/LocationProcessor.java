/*
 * Copies a bucket's region into two tables. It loads the AwsS3Buckets row whose GEN_ID equals
 * awsGenId, sets REGION_NAME and saves it. It then uses that row's UNIQUE_ID to load the matching
 * AsaResources row and sets REGION_CODE to the same value. The second lookup depends on the first,
 * because the bucket row is the only source of UNIQUE_ID here.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class LocationProcessor extends AwsResourceProcessor {
    @Override
    public void processResource(JSONObject jsonObject) throws Exception {
        logger.debug("Started Processing: " + jsonObject.getString("awsGenId"));
        String genId = jsonObject.getString("awsGenId");
        Criteria criteria = new Criteria(Column.getColumn("AwsS3Buckets", "GEN_ID"), genId, 0);

        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AwsS3Buckets", criteria);
        // Only the first matching row is changed, even if several rows share the GEN_ID.
        Row row = dataObject.getFirstRow("AwsS3Buckets");
        // region is read with getString, so a missing region throws here, before either table is
        // saved.
        row.set("REGION_NAME", jsonObject.getString("region"));
        // Read before the row is saved, because it is the key for the AsaResources lookup below.
        long uniqueId = row.getLong("UNIQUE_ID");
        dataObject.updateRow(row);
        CommonUtil.getAsaPersistence().update(dataObject);

        criteria = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), uniqueId, 0);
        // The AsaResources row is located by the bucket's UNIQUE_ID, not by GEN_ID.
        dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaResources", criteria);
        row = dataObject.getFirstRow("AsaResources");
        row.set("REGION_CODE", jsonObject.getString("region"));
        dataObject.updateRow(row);
        CommonUtil.getAsaPersistence().update(dataObject);
        logger.debug("Finished Processing: " + jsonObject.getString("awsGenId"));
    }
}
