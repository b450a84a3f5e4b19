/*
 * Passes a Filestore instance record unchanged to the gcpFileStoreInstance mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.filestore;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InstanceProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud File Store Instance Processor");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpFileStoreInstance");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
