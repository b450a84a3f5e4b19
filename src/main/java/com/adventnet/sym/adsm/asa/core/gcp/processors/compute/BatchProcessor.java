/*
 * Sends a Batch record to one of two mappers by its "kind": "batch#job" goes to the job mapper and
 * every other kind to the task-group task mapper. A missing "kind" throws before either mapper
 * runs and is printed, not rethrown.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.compute;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BatchProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try{
            logger.debug("Started Processing: GCP Cloud Compute Batch Job Processor");
            if(resourceData.getString("kind").equals("batch#job")) {
                DBMapper mapper = DBMapper.Manager.getMapper("gcpBatchJob");
                mapper.map(resourceData);
            } else {
                DBMapper mapper = DBMapper.Manager.getMapper("gcpBatchJobTaskGroupsTask");
                mapper.map(resourceData);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
