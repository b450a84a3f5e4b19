/*
 * Passes one resource JSON object to the DBMapper registered under "gcpSpannerInstance", which
 * does all the mapping. Any exception from the lookup or the mapping is caught and its stack trace
 * printed, so callers never see a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.spanner;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SpannerInstanceProcessor extends GoogleResourceProcessor {

    @Override
    public void processResource(JSONObject resourceData) {
        try {
		logger.debug("Started Processing: GCP Cloud Spanner Instance Processor");
        DBMapper spannerMapper = DBMapper.Manager.getMapper("gcpSpannerInstance");
        spannerMapper.map(resourceData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
