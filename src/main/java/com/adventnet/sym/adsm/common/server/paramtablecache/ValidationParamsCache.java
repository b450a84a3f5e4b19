/*
 * Reads validation parameters lazily from validation_params.conf under the server's conf directory
 * and remembers each looked-up value in a map held by the instance from getInstance. Writing
 * through set always throws.
 */
package com.adventnet.sym.adsm.common.server.paramtablecache;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ValidationParamsCache extends CommonCacheOperations implements ParamTableCache {

	private Map<String, String> validationParams = null;
	private static ValidationParamsCache instance = null;

	
	public ValidationParamsCache() {
		validationParams = new HashMap<>();
	}

	@Override
	public void set(String paramName, String paramValue, Boolean updateInDB) throws Exception {
		throw new Exception("Unimplemented set method");
	}
	

	@Override
	public String get(String paramName) {
		// A key cached with a null value is treated like an uncached key, so it is looked up
		// again.
		String value = validationParams.containsKey(paramName) ? validationParams.get(paramName) : null;
		if (value == null) {
			try {
				// product.home wins over server.home; if neither is set, the path starts with the
				// text null.
				String serverDir = ((System.getProperty("product.home") == null)
						? System.getProperty("server.home") : System.getProperty("product.home"));
				String fileHome = serverDir + File.separator + "conf";
				Properties installProp = new Properties();
				File installFile = new File(fileHome + File.separator + "validation_params.conf");

				if (installFile.exists()) {
					installProp.load(new FileInputStream(installFile));
					// A key absent from an existing file is stored as null, so the file is re-read
					// for it on every call.
					value = installProp.getProperty(paramName);
				} else {
					// A missing file is cached as the empty string, so later calls for that key
					// skip the file.
					value = "";
				}
				validationParams.put(paramName, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The empty string maps back to null, so callers get null both for a missing file and for
		// a missing key.
		return ((value != null && value.equals("")) ? null : value);
	}

	public synchronized static ParamTableCache getInstance() {
		if (instance == null) {
			instance = new ValidationParamsCache();
		}
		return instance;
	}

	

}
