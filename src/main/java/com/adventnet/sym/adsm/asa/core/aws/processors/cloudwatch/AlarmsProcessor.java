/*
 * Splits one CloudWatch alarms response into its composite and metric alarm entries and maps each
 * entry on its own. For each set, the member array is walked, the response's accountUID is copied
 * into the entry, and the entry goes to that kind's mapper. All composite alarms are mapped before
 * any metric alarm.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.cloudwatch;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmsProcessor extends AwsResourceProcessor {

    public static final DBMapper COMPOSITE_MAPPER = DBMapper.Manager.getMapper(CloudWatchMappers.COMPOSITE_ALARM);
    public static final DBMapper METRIC_MAPPER = DBMapper.Manager.getMapper(CloudWatchMappers.METRIC_ALARM);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: CloudWatch Alarms");
        JSONObject compositeAlarmSet  = resource.optJSONObject("CompositeAlarms");
        // A missing or empty CompositeAlarms object skips composite mapping; the metric set is
        // still handled below.
        if(compositeAlarmSet != null && ! compositeAlarmSet.isEmpty()) {
            JSONArray compositeAlarmList = compositeAlarmSet.optJSONArray("member");
            for (Object compositeAlarm : compositeAlarmList) {
                // Copied in before mapping so each entry carries the response's accountUID; e.g. a
                // member array of two alarms gives two copies and two map calls.
                setAccountIdInChild(resource, (JSONObject)compositeAlarm);
                COMPOSITE_MAPPER.map(compositeAlarm);
            }
        }
        JSONObject metricAlarmSet  = resource.optJSONObject("MetricAlarms");
        // Handled the same way as the composite set, with the metric alarm mapper.
        if(metricAlarmSet != null && ! metricAlarmSet.isEmpty()) {
            JSONArray metricAlarmList = metricAlarmSet.optJSONArray("member");
            for (Object metricAlarm : metricAlarmList) {
                setAccountIdInChild(resource, (JSONObject)metricAlarm);
                METRIC_MAPPER.map(metricAlarm);
            }
        }
        logger.debug("Finished Processing: CloudWatch Alarms");
    }
}
