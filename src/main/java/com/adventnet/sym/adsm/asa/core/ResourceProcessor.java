/*
 * Contract for handling one resource configuration given as a JSON object.
 */
package com.adventnet.sym.adsm.asa.core;

import org.json.JSONObject;

public interface ResourceProcessor {

	void processResource(JSONObject resourceConfig) throws Exception;

}
