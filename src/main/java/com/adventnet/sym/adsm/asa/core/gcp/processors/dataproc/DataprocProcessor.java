/*
 * Passes a Dataproc record unchanged to the gcpDataprocInfo mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.dataproc;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DataprocProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud Dataproc Processor");
			DBMapper dbMapper = DBMapper.Manager.getMapper("gcpDataprocInfo");
			dbMapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
