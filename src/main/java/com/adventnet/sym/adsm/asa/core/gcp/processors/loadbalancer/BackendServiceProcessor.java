/*
 * Routes a backend service record by its kind field. An exact compute#backendService goes to the
 * load balancer backend service mapping, and every other kind goes to the CDN policy mapping. A
 * record without kind makes getString throw, which is printed, and nothing is stored.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.loadbalancer;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BackendServiceProcessor extends GoogleResourceProcessor{
	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud BackendService Processor");
			if(resourceData.getString("kind").equals("compute#backendService")) {
			DBMapper mapper=DBMapper.Manager.getMapper("gcploadbalancerbackendservice");
			mapper.map(resourceData);
			}
			else
			{
			DBMapper cdnmapper=DBMapper.Manager.getMapper("gcpbackendservicecdnpolicy");
			cdnmapper.map(resourceData);
                        }
		} catch (Exception e) {
			e.printStackTrace();
		    }
	}
}
