/*
 * Hands a cluster OAuth scopes record unchanged to the gcpClusterOauthScopes mapping and logs the
 * start through the inherited logger. Any exception is printed and swallowed, so the caller never
 * sees a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.kubernetes;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class OauthScopesProcessor extends GoogleResourceProcessor{
	@Override
	public void processResource(JSONObject clusterData) {
		try {
			logger.debug("Started Processing: GCP Cloud Kubernetes OauthScopes Processor");
			DBMapper dbMapper = DBMapper.Manager.getMapper("gcpClusterOauthScopes");
            dbMapper.map(clusterData);
            
		}catch(Exception e) {
			e.printStackTrace();

		}
		
	}	

}
