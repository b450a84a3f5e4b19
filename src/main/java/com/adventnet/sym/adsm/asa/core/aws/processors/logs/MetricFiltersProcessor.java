/*
 * Saves one CloudWatch Logs metric filter record through the metric filter mapper, with a debug
 * line before and after that shows its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.logs;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class MetricFiltersProcessor extends AwsResourceProcessor {

    /**
     * Resolved once, when the class initializes, from LogsMappers.METRIC_FILTER and reused for
     * every record.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(LogsMappers.METRIC_FILTER);


    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
