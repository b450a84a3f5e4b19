/*
 * Passes a Dataflow job record unchanged to the gcpdataflowjob mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.dataflow;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class JobProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud Dataflow Job Processor");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpdataflowjob");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
