/*
 * Hands a Kubernetes cluster record unchanged to the gcpClusterInfo mapping and logs the start
 * through the inherited logger. Any exception is printed and swallowed, so the caller gets no
 * signal of failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.kubernetes;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ClusterProcessor extends GoogleResourceProcessor{

	@Override
	public void processResource(JSONObject clusterData) {
		try {
			logger.debug("Started Processing: GCP Cloud Kubernetes Cluster Processor");
			DBMapper dbMapper = DBMapper.Manager.getMapper("gcpClusterInfo");
            dbMapper.map(clusterData);
           
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
