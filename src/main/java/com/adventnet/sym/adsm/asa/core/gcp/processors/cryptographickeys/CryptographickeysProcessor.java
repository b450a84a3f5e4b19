/*
 * Passes a Cloud KMS cryptographic key record unchanged to the gcpCrytokeysInfo mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.cryptographickeys;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class CryptographickeysProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject cryptographickeys) {
		try {
			logger.debug("Started Processing: GCP Cloud CryptographicKeys Processor");
			DBMapper dbMapper = DBMapper.Manager.getMapper("gcpCrytokeysInfo");
			dbMapper.map(cryptographickeys);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
